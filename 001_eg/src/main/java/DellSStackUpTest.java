/*
 * Polls the uptime of each stack unit by SNMP and reports, per unit, a reboot flag, a reboot time
 * and the uptime in minutes. Uptime strings come either as words ("2 days 3 hours") or as
 * "days:hours:minutes:seconds.fraction" and are reduced to seconds. These readings are then
 * compared with the previous poll, which is kept in preHash. Because of this, each call to
 * computeMeasures depends on the call before it: on the first poll every unit reports -5 for all
 * three values.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DellSStackUpTest extends EgSnmpGenericTest  {
	
	/**
	 * Holds the per-unit uptime lists from the last successful poll, keyed by measure name; it is
	 * replaced at the end of each computeMeasures that found at least one unit.
	 */
	public Hashtable preHash = new Hashtable();
	
	/**
	 * Three values per unit: reboot flag, reboot time in seconds, and current uptime in minutes.
	 */
	private static final int DELLSSTACKUPTIMETEST_MEASURECOUNT =3;
	
		
	
	public DellSStackUpTest(String[] args) {
		super(args);		
		this.setMeasureCount(DELLSSTACKUPTIMETEST_MEASURECOUNT);
		this.snmpPortNo = this.getValueForParam("snmpPort" );
		this.snmpVersion =  this.getValueForParam("snmpVersion");
		this.community =  this.getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest =true;
					
	}

	public void computeMeasures(Hashtable params) {
		Hashtable info_final  = new Hashtable();
		try {
						
			// Maps each row key of the stack-unit uptime column to its raw uptime text.
			Hashtable upTimeHash = this.getMeasure(".1.3.6.1.4.1.6027.3.26.1.3.4.1.12");
			// An empty walk returns before preHash is touched, so the next successful poll still
			// compares against older data.
			if(upTimeHash == null || upTimeHash .isEmpty()==true  || upTimeHash.size() ==0){
				 this.logToErrorFile("Info:",entity+",Error occur for get Info Value", this.targetHost);
				 return ;
			}
			
			Enumeration upTimeEnum = upTimeHash.keys();
			 
			int days = 0;
			int hours = 0;
		    int minutes =0;
		    int seconds =0;
		    String total = null;	
		    String fraction=null;
		    int millisecond=0;	
		    double dCheckUptime = 0;
		    while(upTimeEnum!=null &&upTimeEnum.hasMoreElements()){
		    
		    	String val = "";
		    	String key = (String)upTimeEnum.nextElement();
		    	if(key == null || key.trim().length() ==0) continue;
		    	
		    	// The measure name is the row key with "Unit-" in front, and it is also the key
		    	// used in preHash.
		    	String measureName = "Unit-"+key;
		    	
		    	String dDuration = (String)upTimeHash.get(key);
		    	if(dDuration == null || dDuration.trim().length() ==0) continue;
		    	
		    	// Uptime given as words, e.g. "2 days 3 hours 4 minutes 5 seconds"
		    	if(dDuration.trim().indexOf("day") >-1 || dDuration.trim().indexOf("days") >-1 || dDuration.trim().indexOf("hour") >-1
		    			|| dDuration.trim().indexOf("hours") >-1 || dDuration.trim().indexOf("minute") >-1 || dDuration.trim().indexOf("minutes") >-1
		    			|| dDuration.trim().indexOf("second") >-1 || dDuration.trim().indexOf("seconds") >-1 || dDuration.trim().indexOf("millisecond") >-1 || dDuration.trim().indexOf("milliseconds") >-1 ){
		    		
	    			// The counters are reset for each row so that values from the previous unit do
	    			// not carry over.
	    			dCheckUptime = 0;
	    			days = 0;
	    			hours = 0;
	    		    minutes =0;
	    		    seconds =0;		    		    	
	    		    millisecond=0;   
	    			StringTokenizer st = new StringTokenizer(dDuration);
	    		     ArrayList stArry = new ArrayList();
	    		     while(st!=null && st.hasMoreTokens()) {
	    		    	 stArry.add(st.nextToken());
	    		    }	   
	    		    
	    		    // each number is followed by its unit token
	    		    for(int i=0;i<stArry.size();i++) {
	    		    	// A clock-style hours:minutes:seconds token has no unit token after it.
	    		    	String clockTok = (String)stArry.get(i);
	    		    	// The tokenizer also splits on '.', so "3:04:05.12" gives four tokens; the
	    		    	// first three set hours 3, minutes 4 and seconds 5, and the fraction is
	    		    	// dropped. A token with fewer than three parts changes nothing.
	    		    	if (clockTok.indexOf(":") > -1) {
	    		    		StringTokenizer hms = new StringTokenizer(clockTok, ":.");
	    		    		if (hms.countTokens() >= 3) {
	    		    			hours = this.changeMyValue(hms.nextToken());
	    		    			minutes = this.changeMyValue(hms.nextToken());
	    		    			seconds = this.changeMyValue(hms.nextToken());
	    		    		}
	    		    		continue;
	    		    	}
	    		    	// Reads the token after i as the unit of the number at i; a trailing
	    		    	// number with no unit after it is ignored.
	    		    	if (i+1 >= stArry.size()) break;
	    		    	String typTok = (String)stArry.get(i+1);
	    		    	// startsWith also accepts plural and suffixed unit words. For example, "2
	    		    	// days 3 hours" sets days=2 at i=0, skips "days", then sets hours=3 at
	    		    	// i=2.
	    		    	if (typTok.startsWith("day") || typTok.startsWith("days") ) {
	    		    		
	    		    		String dayStr = (String)stArry.get(i);
	    		    		try {
	    		    			 days = Integer.parseInt(dayStr);
	    		    		} catch(Exception exp) {
	    		    			exp.printStackTrace();
	    		    		}
	    		    		// Skips the unit token that was just used. A token that matches no
	    		    		// unit advances by one only, so the unit word is then tried as a
	    		    		// number.
	    		    		i++;
	    		    		continue;
	    		    	}	    		    	
	    		    	else if (typTok.startsWith("hour") || typTok.startsWith("hours") ) {
	    		    		
	    		    		String hourStr = (String)stArry.get(i);
	    		    		try {
	    		    			 hours = Integer.parseInt(hourStr);
	    		    		} catch(Exception exp) {
	    		    			exp.printStackTrace();
	    		    		}
	    		    		i++;
	    		    		continue;
	    		    		
	    		    	}	    		    
	    		    	else if (typTok.startsWith("minute") || typTok.startsWith("minutes") ) {
	    		    		
	    		    		String minuteStr = (String)stArry.get(i);
	    		    		try {
	    		    			 minutes = Integer.parseInt(minuteStr);
	    		    		} catch(Exception exp) {
	    		    			exp.printStackTrace();
	    		    		}
	    		    		i++;
	    		    		continue;
	    		    		
	    		    	}	    		    
	    		    	else if (typTok.startsWith("second") || typTok.startsWith("seconds") ) {
	    		    		
	    		    		String secondStr = (String)stArry.get(i);
	    		    		try {
	    		    			 seconds = Integer.parseInt(secondStr);
	    		    		} catch(Exception exp) {
	    		    			exp.printStackTrace();
	    		    		}
	    		    		i++;
	    		    		continue;
	    		    		
	    		    	}	    		    
	    		    	else if (typTok.startsWith("millisecond") || typTok.startsWith("milliseconds") ) {
	    		    		
	    		    		String msecondStr = (String)stArry.get(i);
	    		    		try {
	    		    			millisecond = Integer.parseInt(msecondStr);
	    		    		} catch(Exception exp) {
	    		    			exp.printStackTrace();
	    		    		}
	    		    		i++;
	    		    		continue;
	    		    	}
	    	    }
	    		    
	    		    // Example: 2 days 3 hours 4 minutes 5 seconds gives 172800 + 10800 + 240 + 5 =
	    		    // 183845 seconds. Milliseconds are not added.
	    		    int total_seconds = days*24*60*60+hours*60*60+minutes*60+seconds;
	    			
	    			// A negative sum, such as one from int overflow, becomes -5.
	    			if (total_seconds < 0) total_seconds = -5;
	    			dCheckUptime = total_seconds;		    
		    		
		    		
		    	}else{
		    		// Uptime given as "days:hours:minutes:seconds.fraction"
		    		 dCheckUptime =0;
		    		 days = 0;
		    		 hours = 0;
		    		 minutes =0;
		    		 seconds =0;
		    		   millisecond=0;			    	
			    	
			    	// Both a '.' and a ':' are needed. For example, "1:02:03:04.56" splits into
			    	// "1:02:03:04" and "56", which gives 86400 + 7200 + 180 + 4 = 93784 seconds.
			    	if(dDuration != null && dDuration.length()>0 && dDuration.indexOf(".")>-1 && dDuration.indexOf(":")>-1){
			  			StringTokenizer st =null;    		
			  			st = new StringTokenizer(dDuration,".");
			  			if(st!=null && st.countTokens()==2){
			  				total = st.nextToken();
			  				fraction = st.nextToken();
			  			}
			  			
			  			if(total!=null){
			  				
			  				st = new StringTokenizer(total,":");
			  				// Without exactly four colon fields, days to seconds stay 0 and the
			  				// uptime comes out as 0.
			  				if(st!=null && st.countTokens()==4){
			  					String sdays = st.nextToken();
			  					String shour = st.nextToken();
			  					String sminutes = st.nextToken();
			  					String sseconds = st.nextToken();
			  					
			  					
			  					days    = this.changeMyValue(sdays);
			  					hours    = this.changeMyValue(shour);
			  					minutes    = this.changeMyValue(sminutes);
			  					seconds    = this.changeMyValue(sseconds);
			  					
			  					
			  				}
			  				dCheckUptime = (days)*24*60*60+hours*60*60+minutes*60+seconds;
			  				
			  			}
			  			
			  			if(fraction!=null){
			  				millisecond=this.changeMyValue(fraction);
			  			}else{
			  				millisecond=0;
			  			}
			  			 
			  		}else{
			  			// Text that matches neither format gets -5.
			  			dCheckUptime = -5;
			  		}		    	
		    	}	
		    	
		    			    	
		    	
		    	// Every negative uptime is reported as -5. The one-element list is what the next
		    	// poll reads back from preHash.
		    	if(dCheckUptime < 0 ) dCheckUptime = -5; 
		    	ArrayList checkList = new ArrayList();
		    	checkList.add(new Double(dCheckUptime));		    	
		    	info_final.put(measureName,checkList);
			   
		    }//end while
			
			if(info_final != null && info_final.size() >0){
				
				Enumeration unitEnum = info_final.keys();
				 
				while(unitEnum != null && unitEnum.hasMoreElements()){
					 
						String key1 = (String)unitEnum.nextElement();
						 
						// compare with the previous poll to detect a reboot
						if(this.preHash != null && this.preHash.size() >0 && this.preHash.get(key1) != null){
							
							double upTime_cur=-5;
							double upTime_pre=-5;
							double rebootTime = -5;
							double minute =-5;
							double reboot_Instace=-5;		
							
							double upTime_difference=-5;
							
							 ArrayList curList_1 =(ArrayList)info_final.get(key1);
							 // Only units present in the previous poll reach here; a new unit is
							 // reported with -5 values below.
							 ArrayList preList_1 =(ArrayList)this.preHash.get(key1);
							 double dcurUpTime =(Double)curList_1.get(0);
							 double dpreUpTime =(Double)preList_1.get(0);
							 // A gap is computed only when the previous uptime is positive.
							 if(dpreUpTime<=0) upTime_difference=-5;
							 else upTime_difference = dcurUpTime-dpreUpTime;
							 
							 if(dcurUpTime > 0 && dpreUpTime > 0){
								 
								 // A lower uptime than before means the unit restarted. For
								 // example, previous 5000 and current 120 gives flag 0, reboot
								 // time 120, and minutes round(2.0) = 2.
								 if(dcurUpTime < dpreUpTime ){
									 	 reboot_Instace=0;
										 rebootTime = dcurUpTime;
										 double upTime_1 = dcurUpTime/60;
										 minute=(double)Math.round(upTime_1);	 
										 System.out.println(this.entity+",reboot yes"); 
								 }
								 else{
									 
										 // No restart: flag 1 and the reboot time is the gap. For
										 // example, previous 5000 and current 5300 gives 300, and
										 // minutes round(88.33) = 88.
										 reboot_Instace=1;
										 rebootTime = upTime_difference;
										 double upTime_1 = dcurUpTime/60;
										 minute=(double)Math.round(upTime_1);	
										 System.out.println(this.entity+",reboot no"); 
									
								 }				
											 
							 }else{
								 // If either uptime is not positive, all three values stay -5.
								 rebootTime=-5;
							 }
							
							 ArrayList measureList_1 = new ArrayList();
							 measureList_1.add(new Double(reboot_Instace));
							 measureList_1.add(new Double(rebootTime));
							 measureList_1.add(new Double(minute));
							 
							 System.out.println(this.entity+",info_final1==>"+key1+",measureList_1==>"+measureList_1);
							 
							this.addNewMeasure(key1,measureList_1);
							// Skips the all -5 fallback that follows, which is only for units
							// missing from the previous poll.
							continue;
					  }
						
					// Used on the first poll and for units that were absent last time.
					ArrayList measureList_2 = new ArrayList();
					 measureList_2.add(new Double(-5));
					 measureList_2.add(new Double(-5));
					 measureList_2.add(new Double(-5));
					 System.out.println(this.entity+",info_final2==>"+key1+",measureList_2==>"+measureList_2);
					 
					this.addNewMeasure(key1,measureList_2);
					
				 }
				 
				// A shallow copy of this poll's map becomes the baseline, so units missing now
				// drop out of the comparison next time.
				this.preHash = (Hashtable)info_final.clone();
			}

		} catch (Exception e) {
			this.logToErrorFile("Error :",entity+",Error occured in computeMeasures", e.toString());
			e.printStackTrace();
		}
	}//end method
	
	/**
	 * Blank text gives 0. Text that Integer.parseInt rejects, including text with spaces around
	 * it, is logged and also gives 0; "04" gives 4.
	 */
	private int changeMyValue(String dynPartVal){
		int val=0;
		try{
			if(dynPartVal!=null && dynPartVal.trim().length() >0) {				
				val  = Integer.parseInt(dynPartVal);				
			}	
			
		}
		catch(Exception exp) {
			
			this.logToErrorFile("Error :",entity+",Error occured in changeMyValue", exp.toString());
			exp.printStackTrace();
		}
		return val;
	}


	
	/**
	 * Walks the OID and keeps each lhs/rhs pair whose key does not start with '.'. lhs and rhs are
	 * read as parallel arrays by index, and a failed command gives an empty map.
	 */
	public Hashtable getMeasure(String oid){		
		boolean isRunCommand=this.runSnmpCmdForOid(oid);
		String getValCheck1= "";
		String getValCheck2= "";
		Hashtable tempt = new Hashtable();
		try{
			if(isRunCommand==true){
			for(int rowSize=0; rowSize<this.lhs.length; rowSize++) {
				if(this.lhs[rowSize].startsWith(".")==false){
					tempt.put(this.lhs[rowSize],this.rhs[rowSize]);
				}
		   }
			
		}
	}
	catch(Exception exp) {
		
		this.logToErrorFile("Error :",entity+",Error occured in getMeasures", exp.toString());
		exp.printStackTrace();
	}
		
		return tempt;
	}

	/**
	 * Runs a single poll with a fixed argument array.
	 */
	public static void main(String agrs[])	{
		String[] test_12= {"-host","192.168.8.206","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
		DellSStackUpTest test = new DellSStackUpTest(test_12);
		try{
			test.computeMeasures(new Hashtable());
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
	}
}// end main class
