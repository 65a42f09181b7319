import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This Test is used to find the CPU Utilization For Async OS
 * 
 * The OIDS used are .1.3.6.1.4.1.15497.1.1.1.2.0 
 * 
 * generic OIDS - that gives single value are used
 * 
 * 
 * The Result that was fetched are: 
 * 1)CPUUtilization:CPU Utilization in percentage
 * 
 */
public class AsyncosCpuTest extends EgSnmpGenericTest {

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsyncosCpuTest(String[] args) {
		super(args);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		// A single measure: CPU utilization as a percentage.
		setMeasureCount(1);
	}

	/**
	 * This method is the one that computes the measures and adds it to the
	 * framework
	 * 
	 * @param params
	 *            The results received as a param
	 */
	public void computeMeasures(Hashtable params) {
		// Stays 0 if the query fails or the value cannot be parsed, so a failed poll looks the
		// same as an idle CPU.
		double cpuPrecent=0;
		//.1.3.6.1.4.1.15497.1.1.1.2.0
		cpuPrecent=getMeasure(".1.3.6.1.4.1.15497.1.1.1.2.0");
		ArrayList cpuList=new ArrayList();
		// The raw device value is reported without any scaling.
		cpuList.add(new Double(cpuPrecent));
		//adding the result to the framework
		addNewMeasure(cpuList);
	}

	/**
	 * This method is the one that actually executes the snmptest and fetches
	 * the result
	 * 
	 * @return The computed Measure is returned.
	 * @param oidBase
	 *            The OID that has to be queried
	 */
	public double getMeasure(String oidBase) {
		// runs the snmptest for the given OID
		boolean success=runSnmpCmdForOid(oidBase);
		
		String snmpdata="";
		double OID1CMD=0;
		if(success){
			// Only the last row's value is kept. A row that cannot be parsed resets the result to
			// 0.
			for (int i=0;i<rhs.length;i++){
				snmpdata=rhs[i];
				//to handle null pointer exception
				try{
					OID1CMD=Double.parseDouble(snmpdata);
				}catch(Exception e){
					OID1CMD=0;
				}
				
			 }
			}
			return OID1CMD;	
		
	}

	/**
	 * This method is used to test this test
	 * 
	 */
	public static void main(String[] args) {
		Hashtable hash = new Hashtable();
		AsyncosCpuTest test = new AsyncosCpuTest(args);
		test.computeMeasures(hash);
	}
}
