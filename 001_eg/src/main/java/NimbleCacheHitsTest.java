/*
 * Polls one SNMP counter and reports how fast it changes per second between runs. computeMeasures
 * reads the counter through getMeasure and compares it with the value kept in prevCacheHits. It
 * divides the difference by timeSinceLastTest and passes a one-element list to addNewMeasure; main
 * repeats this every second.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NimbleCacheHitsTest extends EgSnmpGenericTest
{
	/**
	 * A negative value means there is no earlier reading, so the first run reports -5.
	 */
	private double prevCacheHits = -5;


	public NimbleCacheHitsTest(String[] args)
    {
    	super(args);
    	setMeasureCount(1);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

		isNewDynamicInfoTest = true;

	}

	/*!
	* The method computes the cache hits per second since the last run & adds the measure to measureList.
	*/
    public void computeMeasures(Hashtable params)
    {
		try{
			double cacheHits1 = getMeasure(".1.3.6.1.4.1.37447.1.3.16.0");

			double diff_CacheHits = -5;

			if (prevCacheHits >= 0 && cacheHits1 >= 0){
				diff_CacheHits = cacheHits1 - prevCacheHits;
			}
			//difference  per second
			if (timeSinceLastTest > 0 && diff_CacheHits >= 0){
				diff_CacheHits = diff_CacheHits /timeSinceLastTest;
			}

			ArrayList measureList = new ArrayList();
			measureList.add(new Double( diff_CacheHits));

			System.out.println("[NimbleCacheHitsTest]  measureList===>"+measureList);
			addNewMeasure(measureList);
			// Stored even when the read failed, so the run after a failed read also reports -5.
			prevCacheHits = cacheHits1;
		}catch(Exception e){
			e.printStackTrace();
		}

    }

    public double getMeasure(String OID){

		// When several values come back, only the one in the last rhs entry is returned; a failed
		// command or an unparsable last value gives -5.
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

        NimbleCacheHitsTest nimCachetest = new NimbleCacheHitsTest(args1);

 		try{
			while(true){
				Hashtable<Object,Object> extinfo = new Hashtable<Object,Object>();
				 nimCachetest.computeMeasures(extinfo);
				Thread.sleep(1000);
			}
        }catch(Exception e){
            e.printStackTrace();
        }
	}
}
