/*
 * Reads five scalar SNMP values and reports them as one five-entry measure list in fixed order:
 * chassis status, alarm status, fan count, status count and type count. Each value is -5 when its
 * read fails or its reply is not numeric.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HBladeChassisTest extends EgSnmpGenericTest {
	
	public HBladeChassisTest(String [] ss_args) {
	       super(ss_args);
	       snmpPortNo = getValueForParam("snmpPort");
	       snmpVersion = getValueForParam("snmpVersion");
	       community = getValueForParam("snmpCommunity");
	       setMeasureCount(measureCount);
	       isNewDynamicInfoTest=true;
	}
	public void computeMeasures(Hashtable ht) {		
		ArrayList a_info = new ArrayList();		
		double chassis_status =  getMeasure(".1.3.6.1.4.1.116.5.52.1.1.4.1");

		double alarm_status = getMeasure(".1.3.6.1.4.1.116.5.52.1.1.4.2");

		double fan_count = getMeasure(".1.3.6.1.4.1.116.5.52.1.1.4.4");
		
		double amm_status_count = getMeasure(".1.3.6.1.4.1.116.5.52.1.1.4.5");		
		
		double type_cnt = getMeasure(".1.3.6.1.4.1.116.5.52.1.1.4.20.1");
		
		a_info.add(new Double(chassis_status));
		a_info.add(new Double(alarm_status));
		a_info.add(new Double(fan_count));
		a_info.add(new Double(amm_status_count));
		a_info.add(new Double(type_cnt));

		System.out.println("[HitachiChStatTst1_ex]:Non Info====================>"+a_info);
		System.err.println("[HitachiChStatTst1_ex]:Non Info====================>"+a_info);

		addNewMeasure(a_info);
	}
	/**
	 * Walks the OID and keeps the value of the last row, so a non-numeric earlier row is
	 * overwritten by later ones; the result is -5 when the read fails or the last row is not
	 * numeric.
	 */
	public double getMeasure(String  oid){
		
		String s_ss_tmp="";
		double d_ret=-5;
		boolean isSuccess = runSnmpCmdForOid(oid);	
		if(isSuccess) {				
			for(int i=0;i<lhs.length;i++) {
				s_ss_tmp=rhs[i];
				try{  					
					d_ret=Double.parseDouble(s_ss_tmp);
				}catch(Exception ex)
				{   
					d_ret=-5;
					ex.printStackTrace();
				} 			    	
			}
		} 
		
		return d_ret;
	}	
	
  public static void main(String [] args) {
	  
  }
}
