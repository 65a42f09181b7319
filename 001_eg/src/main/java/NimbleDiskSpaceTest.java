/*
 * Reads two SNMP byte counts, converts them to gigabytes and reports them as two measures on each
 * run. It keeps no state between runs, and main polls once a second.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NimbleDiskSpaceTest extends EgSnmpGenericTest
{


	/**
	 * For example, 2147483648 bytes divided by this gives 2.0.
	 */
	public double byteToGB = 1024*1024*1024;


	public NimbleDiskSpaceTest(String[] args)
    {
    	super(args);
    	setMeasureCount(2);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

		isNewDynamicInfoTest = true;

	}

	/*!
	* The method reads the two space values, converts them to GB & adds the measures to measureList.
	*/
    public void computeMeasures(Hashtable params)
    {
		try{
			double activeBytes = getMeasure(".1.3.6.1.4.1.37447.1.3.12.0");
			double freeBytes = getMeasure(".1.3.6.1.4.1.37447.1.3.14.0");
			// Only positive values are converted, so 0 and the -5 from a failed read are reported
			// unchanged.
			if (activeBytes > 0) activeBytes = activeBytes/byteToGB;
			if (freeBytes > 0) freeBytes = freeBytes/byteToGB;

			ArrayList measureList = new ArrayList();
			measureList.add(new Double( activeBytes));
			measureList.add(new Double( freeBytes));
			System.out.println("[NimbleDiskSpaceTest]  measureList===>"+measureList);

			addNewMeasure(measureList);
		}catch(Exception e){
			e.printStackTrace();
		}

    }

    public double getMeasure(String OID){

		// The value from the last rhs entry is returned; a failed command or an unparsable value
		// gives -5.
		boolean status = runSnmpCmdForOid(OID);

		String agentName="",string="";
		double oidResult = -5;
		if (status){
			for(int i=0; i < lhs.length;i++)
			{
				string = rhs[i];
				try{
					oidResult = Double.parseDouble(string);
				}catch(Exception e){
					oidResult = -5;
					e.printStackTrace();
				}
			}
		}
		return oidResult;
	}







	public static void main(String[] args){

		String[] args1 = {"-host", "192.168.10.170", "-port", "NULL",
                        "-snmpPort", "161" , "-snmpversion","v1","-snmpCommunity","public"};

        NimbleDiskSpaceTest nimActiveTest = new NimbleDiskSpaceTest(args1);

 		try{
			while(true){
				Hashtable<Object,Object> extinfo = new Hashtable<Object,Object>();
				 nimActiveTest.computeMeasures(extinfo);
				Thread.sleep(1000);
			}
        }catch(Exception e){
            e.printStackTrace();
        }
	}
}
