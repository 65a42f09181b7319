import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Test is used to find the Memory Utilization For Cisco ASA devices
 * 
 * The OIDS that were used for calculating the result are are:
 * 1)MemoryType :. 1.3.6.1.4.1.9.9.48.1.1.1.2 
 * 2)MemoryUsed :. 1.3.6.1.4.1.9.9.48.1.1.1.5
 * 3)MemoryFree :. 1.3.6.1.4.1.9.9.48.1.1.1.6 
 * 
 * MemoryTotal = MemoryUsed + MemoryFree 
 * MemoryUtilization=(MemoryUsed/MemoryTotal)*100
 * 
 * The Result that was fetched are: 1)MemoryType: The type of Memory
 * 2)MemoryTotal: total size of memory 3)MemoryUsed: memoryUsed
 * 4)MemoryFree: MemoryFree 5)MemoryUtilization: The Utilization of Memory for
 * Each instance.
 * 
 */

class AsaMemoryTest extends EgSnmpGenericTest {

	/**
	 * The Constructor of this Test
	 * 
	 * @param args
	 *            The set of parameters for which the test has to be done
	 * 
	 */
	public AsaMemoryTest(String[] args) {
		super(args);
		// The port, version and community are read from the test parameters here, so every later
		// getMeasure call uses them.
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		// Four measures per memory type: total, used, free and utilization, in the order they are
		// added below.
		setMeasureCount(4);
	}

	/**
	 * This method is the one that computes the measures and adds it to the
	 * framework
	 * 
	 * @param params
	 *            The results received as a param
	 */
	public void computeMeasures(Hashtable params) {
		//1.3.6.1.4.1.9.9.48.1.1.1.2
		Hashtable memoryTypeH = getMeasure(".1.3.6.1.4.1.9.9.48.1.1.1.2");
		//1.3.6.1.4.1.9.9.48.1.1.1.5
		Hashtable memoryUsedH = getMeasure(".1.3.6.1.4.1.9.9.48.1.1.1.5");
		//1.3.6.1.4.1.9.9.48.1.1.1.6
		Hashtable memoryFreeH = getMeasure(".1.3.6.1.4.1.9.9.48.1.1.1.6");
		double usedBytes=0;
		double totalBytes=0;
		double freeBytes=0;
		double usedKB=0;
		double freeKB=0;
		double totalKB=0;
		double usedMB=0;
		double freeMB=0;
		double totalMB=0;
		double util=0;
		// Instances come from the memory type table. If an instance has no used or free value,
		// parseDouble gets null and throws for that row.
		Enumeration e = memoryTypeH.keys();
		while (e.hasMoreElements()) {
			ArrayList mList = new ArrayList();
			String instance = (String) e.nextElement();
			String memType = (String) memoryTypeH.get(instance);
			String memUsed = (String) memoryUsedH.get(instance);
			String memFree = (String) memoryFreeH.get(instance);
			usedBytes = Double.parseDouble(memUsed);
			freeBytes = Double.parseDouble(memFree);
			// Total is used plus free. For example, used 3221225472 and free 1073741824 bytes give
			// 4294967296 bytes, which is 4096 MB at a utilization of 75.
			totalBytes=usedBytes+freeBytes;
			//converting units into Mbytes
			usedKB=usedBytes/1024;
			freeKB=freeBytes/1024;
			totalKB=totalBytes/1024;
			usedMB=usedKB/1024;
			freeMB=freeKB/1024;
			totalMB=totalKB/1024;
			//calculating utilization
			util=(usedMB/totalMB)*100;
			// This order must match the measure order: total MB, used MB, free MB, utilization.
			mList.add(new Double(totalMB));
			mList.add(new Double(usedMB));
			mList.add(new Double(freeMB));
			mList.add(new Double(util));
		
			//for logging the results
			System.out.println("[ASAmemoryTest]" + "key====>" + memType + "value :: " + mList);
			//adding the measures to the framework
			addNewMeasure(memType, mList);
		}
	}

	/**
	 * This method is the one that actually executes the snmptest and fetches
	 * the result
	 * 
	 * @return The computed Measure is returned.
	 * @param oidBase
	 *            The OID that has to be queried
	 */
	public Hashtable getMeasure(String oidBase) {
		//runs the snmptest for the given OID
		boolean success=runSnmpCmdForOid(oidBase);
        
		String output="";
		String snmpdata="";
		Hashtable h=new Hashtable();
		//looping in lhs to get all instances 
		if(success){
		// runSnmpCmdForOid fills lhs and rhs, with lhs[i] the instance and rhs[i] its value. If
		// the query fails, an empty table is returned.
		for (int i=0;i<lhs.length;i++){
			h.put(lhs[i],rhs[i]);
		}
	  }
		return h;
	}

	/**
	 * This method is used to test this test
	 * 
	 */
	public static void main(String[] args) {
		// Entry point for running the test by hand; computeMeasures does not read the table passed
		// to it.
		Hashtable hash = new Hashtable();
		AsaMemoryTest test = new AsaMemoryTest(args);
		test.computeMeasures(hash);
	}
}
