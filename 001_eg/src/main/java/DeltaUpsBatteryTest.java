/*
 * Reads eight scalar values from a UPS over SNMP and publishes them as one measure list.
 * getMeasure performs each query and returns a number or -5. computeMeasures scales two of the
 * values and adds all eight in a fixed order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DeltaUpsBatteryTest extends EgSnmpGenericTest 
{
    public DeltaUpsBatteryTest (String args []) {
        super (args);
        setMeasureCount (8);
        snmpPortNo = this.getValueForParam("snmpPort");
        snmpVersion = this.getValueForParam("snmpVersion");
        community = this.getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
    }

    public void computeMeasures (Hashtable input_map) {
      try {
		   String oid1 = ".1.3.6.1.4.1.2254.2.4.7.2";
		   double BatRemain = getMeasure(oid1);
		   
		   String oid6 = ".1.3.6.1.4.1.2254.2.4.7.1";
		   double Audio = getMeasure(oid6);
		   
		   String oid = ".1.3.6.1.4.1.2254.2.4.7.4";
		   double BatRun = getMeasure(oid);
		   
		   String oid2 = ".1.3.6.1.4.1.2254.2.4.7.5";
		   double Temp = getMeasure(oid2);
		   
		   String oid3 = ".1.3.6.1.4.1.2254.2.4.7.8";
		   double AcUtil = getMeasure(oid3);
		   
		   String oid4 = ".1.3.6.1.4.1.2254.2.4.7.6";
		   double BatFTCurrent = getMeasure(oid4);
		   
		   String oid5 = ".1.3.6.1.4.1.2254.2.4.7.7";
		   double BatFloatVolt = getMeasure(oid5);
		   
		   String oid7 = ".1.3.6.1.4.1.2254.2.4.7.9";
		   double BatNumber = getMeasure(oid7);
		   
		   // Only positive values are multiplied by 10 (for example, 23 becomes 230), so the -5
		   // marker and zero pass through unchanged.
		   if(BatFTCurrent > 0){
			   BatFTCurrent = 10 * BatFTCurrent;
		   }
		   if(BatFloatVolt > 0){
			   BatFloatVolt = 10 * BatFloatVolt;
		   }
			
		   ArrayList alarmList = new ArrayList();
		   alarmList.add(new Double(BatRemain));
		   alarmList.add(new Double(BatRun));
		   alarmList.add(new Double(Temp));
		   alarmList.add(new Double(AcUtil));
		   alarmList.add(new Double(BatFTCurrent));
		   alarmList.add(new Double(BatFloatVolt));
		   alarmList.add(new Double(BatNumber));
		   // Audio is fetched second but placed last; list order, not fetch order, decides which
		   // slot each value fills.
		   alarmList.add(new Double(Audio));
		   
		   System.out.println("[DeltaUpsBatteryTest]  value===>"+alarmList);
		   addNewMeasure (alarmList);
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
			// Returns the parse of the last row's rhs; a row that fails to parse resets the result
			// to -5, and no result or zero rows also leave -5.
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
