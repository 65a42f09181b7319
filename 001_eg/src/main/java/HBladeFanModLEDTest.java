/*
 * Reports LED status and color for each LED of each fan module, with the module count read from
 * one scalar SNMP value. For module numbers 1 through that count, computeMeasures walks the
 * module's LED name, status and color columns and joins them by row key. Each instance is named
 * from the module number and LED name. getMeasure and getMeasures wrap runSnmpCmdForOid for scalar
 * and table reads.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HBladeFanModLEDTest extends EgSnmpGenericTest {
	
	public HBladeFanModLEDTest(String [] ss_args) {
	       super(ss_args);
	       snmpPortNo = getValueForParam("snmpPort");
	       // The version comes from the lowercase "snmpversion" parameter.
	       snmpVersion = getValueForParam("snmpversion");
	       community = getValueForParam("snmpCommunity");
	       setMeasureCount(measureCount);
	       isNewDynamicInfoTest=true;
}
	public void computeMeasures(Hashtable ht) {
		String s_ledname="";
		String s_ledstatus="";
		String s_ledcolor="";		
		
		
		double d_fancount=getMeasure(".1.3.6.1.4.1.116.5.52.1.1.2.4.0");
		ArrayList a_instanceData = new ArrayList();
		// A count of -5 from a failed read, or a count of 0, skips the loop; a count of 2 walks
		// modules 1 and 2.
		for(int i=1;i<=d_fancount;i++){

			Hashtable ledName =  getMeasures(".1.3.6.1.4.1.116.5.52.1.2.4."+i+".4.6.1.2");
		
			Hashtable ledStatus = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.4."+i+".4.6.1.3");

			Hashtable ledColor = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.4."+i+".4.6.1.4");
			String location = "";
			System.out.println("ledName::"+ledName);
			System.out.println("ledStatus::"+ledStatus);
			System.out.println("ledColor::"+ledColor);
			if(ledName !=null){
				if(ledName.size()>0){
					Enumeration enumt=ledName.keys();	
					
					while(enumt.hasMoreElements())
				    {
						String key = (String)enumt.nextElement();
						s_ledname = (String)ledName.get(key);
						s_ledstatus = (String)ledStatus.get(key);
						s_ledcolor = (String)ledColor.get(key);
						
						// Gaps become -5, and a color value of "5" is reported as 0.
						if(s_ledstatus == null  || s_ledstatus.length() == 0 ){
							s_ledstatus = "-5";
						}
						if(s_ledcolor == null  || s_ledcolor.length() == 0 ){
							s_ledcolor = "-5";
						}
						
						if(s_ledcolor != null && s_ledcolor.equalsIgnoreCase("5")){
							s_ledcolor = "0";
						}
						ArrayList am_instanceData = new ArrayList();
						
						// A non-numeric status or color throws here and is not caught, which ends
						// the call.
						am_instanceData.add(new Double(s_ledstatus));
						am_instanceData.add(new Double(s_ledcolor));
						
						// Module 1 with LED name "Fault" gives "Fan Module -1_Fault"; the module
						// number keeps same-named LEDs of different modules apart.
						String s_instanceName = "Fan Module -"+i+"_"+s_ledname ;
						System.out.println("info :"+s_instanceName+" measureList::"+am_instanceData);
						addNewMeasure(s_instanceName,am_instanceData);
						
	    
					}			
				}
			}
		}
	}		
	/**
	 * Returns the last row's numeric value, or -5 on a failed read or a non-numeric value.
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
	/**
	 * Returns keys not starting with a dot, with their values; the table is empty on failure and
	 * partial, with a logged error, on exception.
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

	
  /**
   * Builds a tester from the command-line arguments and runs one computeMeasures pass with an
   * empty table.
   */
  public static void main(String [] args) {
		  String [] ss_args={"-host","192.168.8.247", "-port","NULL",
			          "-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
		  HBladeFanModLEDTest hft = new HBladeFanModLEDTest(args);
		  hft.computeMeasures(new Hashtable());
}
}
