/*
 * Reports one fan-speed measure per fan, across a number of fan modules read first from a scalar
 * SNMP value. For each module number from 1 up to that count, computeMeasures walks the module's
 * name and speed columns, joins them by row key and names the instance from the module number and
 * key. The constructor also fills the static fieldSep from EgTesterInfo the first time any
 * instance is built.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HBladeFModFanTest extends EgSnmpGenericTest {
	/**
	 * Empty until the first instance sets it, and shared by all instances.
	 */
	private static String fieldSep = new String("");
	/*
	 * sync0 is used for the EgTesterInfo
	 */
	private static String sync0 = new String("x");
	
	public HBladeFModFanTest(String [] ss_args) {
	       super(ss_args);
	       snmpPortNo = getValueForParam("snmpPort");
	       snmpVersion = getValueForParam("snmpversion");
	       community = getValueForParam("snmpCommunity");
	       setMeasureCount(measureCount);
	       isNewDynamicInfoTest=true;
	       // The outer test skips locking once the value is set; the inner test stops a thread
	       // that waited on sync0 from building a second EgTesterInfo.
	       if(fieldSep.length() == 0) {
	            synchronized(sync0) {
	              /*
	               *set the fieldsep
	               */
	              if(fieldSep.length()==0) {
	                EgTesterInfo eTI = new EgTesterInfo("agent");
	                fieldSep = eTI.getDDSeparator1();
	              }
	            }
	          }
	}
	public void computeMeasures(Hashtable ht) {
		String s_fanname="";
		String s_speed="";
		
		
		double d_fancount=getMeasure(".1.3.6.1.4.1.116.5.52.1.1.2.4.0");
		ArrayList a_instanceData = new ArrayList();
		// The loop runs while i <= count, so a failed count read of -5, or a count of 0, reports
		// nothing; a count of 3 walks modules 1, 2 and 3.
		for(int i=1;i<=d_fancount;i++){
			
			Hashtable fanName =  getMeasures(".1.3.6.1.4.1.116.5.52.1.2.4."+i+".4.10.1.2");
		
			Hashtable fanSpeed = getMeasures(".1.3.6.1.4.1.116.5.52.1.2.4."+i+".4.10.1.3");
			String location = "";
			if(fanName !=null){
				if(fanName.size()>0){
					Enumeration enumt=fanName.keys();	
					
					while(enumt.hasMoreElements())
				    {
						String key = (String)enumt.nextElement();
						s_fanname = (String)fanName.get(key);
						s_speed = (String)fanSpeed.get(key);
						
						// A missing or empty speed is reported as -5.
						if(s_speed == null  || s_speed.length() == 0 ){
							s_speed = "-5";
						}
						
						ArrayList am_instanceData = new ArrayList();
						
						am_instanceData.add(new Double(s_speed));
						// Module 2 with row key "5" gives "Fan Module-2_fan-5".
						String s_instanceName = "Fan Module-"+i+"_"+"fan-"+key;
						
						System.out.println("info :"+s_instanceName+" measureList::"+am_instanceData);
						addNewMeasure(s_instanceName,am_instanceData);
						
	    
					}			
				}
			}
		}
	}		
	/**
	 * Returns the last row's value from the walk, or -5 on a failed read or a non-numeric value.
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
	 * Collects keys not starting with a dot, with their values, from one walk; the table is empty
	 * on failure and partial, with a logged error, on exception.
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
		  HBladeFModFanTest hft = new HBladeFModFanTest(args);
		  hft.computeMeasures(new Hashtable());
  }
}
