/*
 * Reads three load values from a UPS over SNMP, on the OIDs ending .7, .11 and .15, and publishes
 * them unscaled, in that order, as one measure list.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DeltaUpsIOLoadTest extends EgSnmpGenericTest 
{
    public DeltaUpsIOLoadTest (String args []) {
        super (args);
        setMeasureCount (3);
        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures (Hashtable input_map) {
      try {
			String oid1 = ".1.3.6.1.4.1.2254.2.4.5.7";
			double load1 = getMeasure(oid1);
			String oid2 = ".1.3.6.1.4.1.2254.2.4.5.11";
			double load2 = getMeasure(oid2);
			String oid3 = ".1.3.6.1.4.1.2254.2.4.5.15";
			double load3 = getMeasure(oid3);
			
			ArrayList alarmList = new ArrayList();
			alarmList.add(new Double(load1));
			alarmList.add(new Double(load2));
			alarmList.add(new Double(load3));
			System.out.println("[DeltaUpsIOLoadTest]  value===>"+alarmList);
			
			addNewMeasure(alarmList);
        }
		catch(Exception e){
			e.printStackTrace();  
        }
    }
	
	public double getMeasure(String oid) {
		boolean gotResult = runSnmpCmdForOid(oid);
		String message ="";
		double val = -5;
		if (gotResult) {				
			// The result is the parse of the last row's rhs; a parse failure resets it to -5 and
			// is printed, and no result or zero rows also leave -5, so one failed query never
			// stops the other two.
			for (int i = 0; i < lhs.length; i++) {
				String Nexthost = rhs[i];
				try {
					val = Double.parseDouble(Nexthost);
				} catch (Exception ce){
						val = -5;
					ce.printStackTrace(); 
				}
			}
			
		}
		return val;
	}
}
