/*
 * Reads ten input values from a UPS over SNMP, one query per OID ending .1 to .10, and publishes
 * them in that order as one measure list. getMeasure turns each query into a number, with -5 for a
 * failed or non-numeric answer. computeMeasures scales nine of the ten values before publishing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DeltaUpsInputTest extends EgSnmpGenericTest 
{
    public DeltaUpsInputTest (String args []) {
        super (args);
        setMeasureCount (10);
        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures (Hashtable input_map) {
      try {
				String oid0 = ".1.3.6.1.4.1.2254.2.4.4.1";
				double voltline1 = getMeasure(oid0);
				String oid1 = ".1.3.6.1.4.1.2254.2.4.4.2";
				double voltline2 = getMeasure(oid1);
				String oid2 = ".1.3.6.1.4.1.2254.2.4.4.3";
				double voltline3 = getMeasure(oid2);
				String oid3 = ".1.3.6.1.4.1.2254.2.4.4.4";
				double Actline1 = getMeasure(oid3);
				String oid4 = ".1.3.6.1.4.1.2254.2.4.4.5";
				double Actline2 = getMeasure(oid4);
				
				String oid5 = ".1.3.6.1.4.1.2254.2.4.4.6";
				double Amps = getMeasure(oid5);
				String oid6 = ".1.3.6.1.4.1.2254.2.4.4.7";
				double Ampsline1 = getMeasure(oid6);
				String oid7 = ".1.3.6.1.4.1.2254.2.4.4.8";
				double Ampsline2 = getMeasure(oid7);
				String oid8 = ".1.3.6.1.4.1.2254.2.4.4.9";
				double Ampsline3 = getMeasure(oid8);
				String oid9 = ".1.3.6.1.4.1.2254.2.4.4.10";
				double Freq = getMeasure(oid9);

				// Every value except voltline1 is multiplied by 10, and only when positive, so -5
				// and zero are published as read; a reading of 22 becomes 220.
				if(voltline2 > 0){
				   voltline2 = 10 * voltline2;
				}
				if(voltline3 > 0){
				   voltline3 = 10 * voltline3;
				}
				if(Actline1 > 0){
				   Actline1 = 10 * Actline1;
				}
				if(Actline2 > 0){
				   Actline2 = 10 * Actline2;
				}
				if(Amps > 0){
				   Amps = 10 * Amps;
				}
				if(Ampsline1 > 0){
				   Ampsline1 = 10 * Ampsline1;
				}
				if(Ampsline2 > 0){
				   Ampsline2 = 10 * Ampsline2;
				}
				if(Ampsline3 > 0){
				   Ampsline3 = 10 * Ampsline3;
				}
				if(Freq > 0){
				   Freq = 10 * Freq;
				}
				
				// The slot order here is what setMeasureCount(10) counts; adding or moving a value
				// shifts every later slot.
				ArrayList alarmList = new ArrayList();
				alarmList.add(new Double(voltline1));
				alarmList.add(new Double(voltline2));
				alarmList.add(new Double(voltline3));
				alarmList.add(new Double(Actline1));
				alarmList.add(new Double(Actline2));
				alarmList.add(new Double(Amps));
				alarmList.add(new Double(Ampsline1));
				alarmList.add(new Double(Ampsline2));
				alarmList.add(new Double(Ampsline3));
				alarmList.add(new Double(Freq));
				
				System.out.println("[DeltaUpsInputTest]  value===>"+alarmList);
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
			// Parse failures are caught per row and reset the value to -5, so the catch in
			// computeMeasures is reached only by failures outside these calls; with several rows,
			// the last row's rhs wins.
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
