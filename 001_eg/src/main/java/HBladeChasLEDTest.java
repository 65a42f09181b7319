/*
 * Reports two measures per LED row, status and color, from three SNMP table columns that share row
 * keys. computeMeasures walks the name column through getMeasures and looks up the same key in the
 * status and color tables; the LED name becomes the measure instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HBladeChasLEDTest extends EgSnmpGenericTest {
	
	public HBladeChasLEDTest(String [] ss_args) {
	       super(ss_args);
	       snmpPortNo = getValueForParam("snmpPort");
	       snmpVersion = getValueForParam("snmpVersion");
	       community = getValueForParam("snmpCommunity");
	       setMeasureCount(measureCount);
	       isNewDynamicInfoTest=true;
	}
	public void computeMeasures(Hashtable ht) {
		String s_ledname="";
		String s_ledstatus="";
		String s_ledcolor="";		

			Hashtable ledName =  getMeasures(".1.3.6.1.4.1.116.5.52.1.1.4.8.1.2");
		
			Hashtable ledStatus = getMeasures(".1.3.6.1.4.1.116.5.52.1.1.4.8.1.3");

			Hashtable ledColor = getMeasures(".1.3.6.1.4.1.116.5.52.1.1.4.8.1.4");
			
			if(ledName !=null){
				if(ledName.size()>0){
					System.err.println("crossing ledname loop");
					Enumeration enumt=ledName.keys();	
					
					while(enumt.hasMoreElements())
				    {
						ArrayList am_instanceData = new ArrayList();
						String key = (String)enumt.nextElement();
						s_ledname = (String)ledName.get(key);
						s_ledstatus = (String)ledStatus.get(key);
						s_ledcolor = (String)ledColor.get(key);
						
						// Absent or empty values are reported as -5 so each instance still gets
						// two numbers, and a color of "5" is sent as 0.
						if(s_ledstatus == null  || s_ledstatus.length() == 0 ){
							s_ledstatus = "-5";
						}
						if(s_ledcolor == null  || s_ledcolor.length() == 0 ){
							s_ledcolor = "-5";
						}
						
						if(s_ledcolor != null && s_ledcolor.equalsIgnoreCase("5")){
							s_ledcolor = "0";
						}
						// new Double throws NumberFormatException on a non-numeric reply; it is
						// not caught, so the remaining LEDs in this call are not reported.
						am_instanceData.add(new Double(s_ledstatus));
						am_instanceData.add(new Double(s_ledcolor));
						
						System.out.println("[HBladeChasLEDTest]:Non Info====================>"+am_instanceData);
						addNewMeasure(s_ledname,am_instanceData);	   
					}			
				}
			}
	}		
	/**
	 * Returns left-side-to-value pairs from one walk, skipping keys that start with a dot. A
	 * failed read gives an empty table, and an exception is logged and leaves whatever was
	 * collected so far.
	 */
	public Hashtable getMeasures(String oid){
		boolean isSuccess = runSnmpCmdForOid(oid);
		Hashtable ht_result = new Hashtable();
		try{
		if(isSuccess) {
			    for(int i=0;i<lhs.length;i++) {
			    	
			        if(!lhs[i].startsWith(".")) {
			          ht_result.put(lhs[i],rhs[i]);
			        }
			        
		    	}
		    }  		
		}catch(Exception ex)
	      {
		        logToErrorFile("Error :","HitachiChasStatTest_ex error occured in "+
	           "getMeasure",ex.toString());
	          ex.printStackTrace();
	      }
		return ht_result;
	}
	
	
  public static void main(String [] args) {

  }
}
