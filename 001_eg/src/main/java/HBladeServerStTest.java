/*
 * Polls a blade chassis over SNMP and reports one row of six numeric values per blade.
 * computeMeasures reads the blade count from one OID, then builds six OIDs from each blade number
 * from 1 up to that count. It reads each of them with getMeasure and passes the list, named "Blade
 * Server-N", to addNewMeasure. Both lookup methods call runSnmpCmdForOid and then read the
 * inherited lhs and rhs arrays by the same index.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HBladeServerStTest extends EgSnmpGenericTest {

	
	public HBladeServerStTest(String[] args) {
		super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpversion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
	
	}
	
	public void computeMeasures(Hashtable dummy) {
		
		String bladeCntoId = ".1.3.6.1.4.1.116.5.52.1.1.2.1";
		double numBlades = getMeasure(bladeCntoId);
		
		ArrayList bladeValueList = new ArrayList();
		String bladeName = "";
		
		// The count is a double, so a failed read of -5 runs no blade, while a count of 3 runs
		// blades 1, 2 and 3. Each blade number is placed after the ".1.2.1." part of the OID; for
		// example, blade 2 reads ".1.3.6.1.4.1.116.5.52.1.2.1.2.4.2.0".
		for(int server = 1; server <= numBlades; server++){
			bladeValueList = new ArrayList();
			double cpuDiskUsage = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.1."+server+".4.3.0");
			double cpuUsageutilization = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.1."+server+".4.2.0");
			double cpuNetUtil = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.1."+server+".4.4.0");
			double cpuInletTemp = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.1."+server+".4.20.1.0");
			double cpuHeapVal = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.1."+server+".4.5.0");
			double cpuMemUtil = getMeasure(".1.3.6.1.4.1.116.5.52.1.2.1."+server+".4.7.0");
			
			// A first value of exactly 3.0 is reported as 0.5; every other value, including -5,
			// passes through unchanged.
			if(cpuDiskUsage != 0 && cpuDiskUsage == 3.0){
				cpuDiskUsage = 0.5;
			}
			bladeValueList.add(new Double(cpuDiskUsage));//0
			bladeValueList.add(new Double(cpuUsageutilization));//1
			bladeValueList.add(new Double(cpuNetUtil));//2
			bladeValueList.add(new Double(cpuInletTemp));//3
			bladeValueList.add(new Double(cpuHeapVal));//4
			bladeValueList.add(new Double(cpuMemUtil));//5
			bladeName = "Blade Server-"+server;
			System.out.println("HBladeServerStTest,"+bladeName+","+cpuUsageutilization);
			System.out.println("info :"+bladeName+" measureList::"+bladeValueList);
			// Each blade gets its own fresh list, so the list handed over here is not reused by
			// the next pass of the loop.
			addNewMeasure(bladeName,bladeValueList);
			
		}
	}
	
	
	
	/**
	 * Each row overwrites the previous result, so this returns the value parsed from the last row
	 * of the reply. A failed command or an unparseable row gives -5, though a later row that
	 * parses still replaces it.
	 */
	public double getMeasure(String oid){		
		double dblReturn = -5;			 
		String strTemp = "";
		System.out.println("oid::"+oid);
		boolean status = runSnmpCmdForOid(oid);
		if (status) {
			for (int i = 0; i < this.lhs.length; i++) {
				strTemp = this.rhs[i];
				try {
					dblReturn = Double.parseDouble(strTemp);
				} catch (Exception e) {
					dblReturn = -5;
					e.printStackTrace();
				}
			}
		}
		return dblReturn;
	}

	/**
	 * Builds a table of rhs values under their lhs keys. An exception is logged, and the rows
	 * stored before it are still returned.
	 */
	public Hashtable getMeasures(String oid) {
		boolean status = runSnmpCmdForOid(oid);
		Hashtable retHt = new Hashtable();
		String vTemp = "";
		String vmGuest = "";		
		try {
			if (status) {
				for (int i = 0; i < this.lhs.length; i++) {
						if(!this.lhs[i].startsWith(".")) // only keys without a leading dot are kept
			    			retHt.put(this.lhs[i], this.rhs[i]);
				}
			}
		} catch (Exception e) {
			this.logToErrorFile("Error :", "HitachiChasStatTest_ex error occured in getMeasure",e.toString());
			e.printStackTrace();
		}
		return retHt;
	}
	
	public static void main(String[] args) {
		String[] sampleArgs = new String[] { "-host", "192.168.8.247", "-port",
				"NULL", "-snmpPort", "161",
				"-snmpversion", "v1", "-snmpCommunity",
					"public"};
		HBladeServerStTest objHBladeServerStTest = new HBladeServerStTest(args);
		objHBladeServerStTest.computeMeasures(new Hashtable());
	}

}
