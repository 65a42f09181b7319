/*
 * Polls a device over SNMP for its event log and counts, per severity level, the events raised
 * since the previous run under the same reporting name. computeMeasures reads the device clock and
 * looks up the prior run's time in the static ht_lastTime table. It then fetches the index, level,
 * time and description columns through the private helpers, matching rows by their lhs key. Events
 * inside the window are counted into five measures and also stored as key, description and time
 * triples in per-level lists that FaEventStatusTest_DD later turns into detail lines. The current
 * device time is saved only after the measures are added.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class  FaEventStatusTest extends EgSnmpGenericTest {
	/**
	 * These are SNMP OIDs polled by computeMeasures; the first four are read as columns keyed by
	 * lhs, while currDateOid is used only through rhs[0].
	 */
	private static String eventIndexOid = ".1.3.6.1.4.1.1588.2.1.1.1.8.5.1.1";
	private static String eventLevelOid = ".1.3.6.1.4.1.1588.2.1.1.1.8.5.1.3";
	private static String eventDescOid = ".1.3.6.1.4.1.1588.2.1.1.1.8.5.1.5";
	private static String eventDateTimeOid = ".1.3.6.1.4.1.1588.2.1.1.1.8.5.1.2";
	private static String currDateOid = ".1.3.6.1.4.1.1588.2.1.1.1.1.1.0";
	
	/**
	 * Each list holds three entries per counted event, in the order lhs key, description, time
	 * string, and FaEventStatusTest_DD reads them in steps of three. freeTest replaces the lists
	 * at the start of every computeMeasures call, so they describe only the latest run.
	 */
	ArrayList critical_eventDD = new ArrayList();
	ArrayList error_eventDD = new ArrayList();
	ArrayList warn_eventDD = new ArrayList();
	ArrayList info_eventDD = new ArrayList();
	ArrayList debug_eventDD = new ArrayList();	
	
	String rptName = "xx"; 
	boolean start = false;
	
	/**
	 * This table is static, so the last device time per reporting name is shared by every instance
	 * in the JVM; a name with no entry makes the next run a baseline run.
	 */
	public static Hashtable ht_lastTime = new Hashtable();
	
	public FaEventStatusTest(String[] argv) {
		super(argv);
		// Five measures, matching the five counts computeMeasures adds in the order critical,
		// error, warning, information, debug.
		setMeasureCount(5); 
	}
	
	public void freeTest(){
		critical_eventDD = new ArrayList();
		error_eventDD = new ArrayList();
		warn_eventDD = new ArrayList();
		info_eventDD = new ArrayList();
		debug_eventDD = new ArrayList();
	}
	
	public void computeMeasures(Hashtable params) {		
		freeTest();
		rptName = reportingName;
		long lastTime = 0;
		long currentTime = 0;
		// The device clock sets the window's upper bound; if it cannot be read, nothing is
		// reported and ht_lastTime is left as it is, so the next good run covers a longer span.
		if(!runSnmpCmdForOid(currDateOid))
			return;
		if(lhs ==null || lhs.length == 0)
			return;
		
		String systemTime = rhs[0].trim();
		// If the string is five characters or shorter, currentTime stays 0; a parse failure
		// returns -5, which stops the run at the next check.
		if(systemTime != null && systemTime.length() > 5){ // GET CURRENT TIME MILLISEC LONG REPRESENTATION			
			currentTime = getCurrentTime(systemTime);
		}
		if(currentTime < 0)
			return; //DONT COMPUTE MEASURES IF CURRENT TIME SERVICE IS NOT AVAILABLE
		System.out.println("[FaEventStatusTest] ===> System(SAN Switch) current time ==>"+systemTime);
		System.out.println("[FaEventStatusTest] ===> System(SAN Switch) current time in millisecs ==>"+currentTime);
		
		
		try{
			// An entry means a previous run finished, so events between its time and now can be
			// counted; without one, start is false, no event columns are fetched and five zeros
			// are reported.
			Long ex_time = (Long)ht_lastTime.get(rptName);
			if(ex_time != null){
				lastTime = ex_time.longValue();
				start = true;
			}
			else
				start = false;
		}catch(Exception ex){return;}		
		
		int critical = 0;
		int error = 0;
		int warn =0;
		int info = 0;
		int debug = 0;
		Hashtable eventIndexHash = new Hashtable();
		Hashtable levelHash = new Hashtable();
		Hashtable datetimeHash = new Hashtable();
		Hashtable descHash = new Hashtable();
		long eventTime = 0;
		if(start){
		if(!runSnmpCmdForOid(eventIndexOid)) 
			return;
		if(lhs==null || lhs.length==0) 
			return;
				
		// The index rows must be copied out before the helper calls below, because each
		// runSnmpCmdForOid call refills lhs and rhs.
		for (int i = 0;i< lhs.length ; i++){		
	        	eventIndexHash.put(lhs[i],rhs[i]);
	    	}
		levelHash   = getFromSnmp(eventLevelOid);
		datetimeHash =  getDateTimeFromSnmp(eventDateTimeOid);
		descHash	  =  getDDInfoFromSnmp(eventDescOid);
		System.out.println("Event Status Hash : "+levelHash);
		System.out.println("Event time hash : "+datetimeHash);
		System.out.println("Event Desc hash : "+descHash);
		
		//COLLECT EVENTS RAISED BETWEEN THE LAST AND THE CURRENT RUN
		Enumeration eventEnum = eventIndexHash.keys();
		while(eventEnum.hasMoreElements()){ 
			String event = (String)eventEnum.nextElement();
			String str_eventTime = (String)datetimeHash.get(event);
		
			if(str_eventTime != null && str_eventTime.length() > 5){
				eventTime = getEventTime(str_eventTime);					
			}
			// The window is inclusive at both ends: with lastTime 1000 and currentTime 5000,
			// events at 1000 and at 5000 are counted and one at 5001 is skipped. A parse failure
			// gives -5, which lies below any non-negative lastTime.
			if(eventTime < lastTime || eventTime > currentTime)
				continue;
			
			System.out.println("FaEventStatusTest ==> Event Occurence Time : "+eventTime);
			System.out.println("FaEventStatusTest ==> Previous Time : "+lastTime);
			System.out.println("FaEventStatusTest ==> Current Time : "+currentTime);
		        Double level = (Double)levelHash.get(event);
			if(level == null)
				continue;
			// A missing description is stored as null in the detail list.
			String desc = (String)descHash.get(event);				    
		        
			// Double.toString gives "3.0" for a device value of 3, so that event lands in the
			// warning branch; anything other than the whole numbers 1 to 5, including -5 from a
			// failed parse, is not counted.
			String st_level = level.toString();
			if(st_level.equals("1.0")){
				critical++;
				critical_eventDD.add(event);
				critical_eventDD.add(desc);
				critical_eventDD.add(str_eventTime);
		        }else if(st_level.equals("2.0")){
			    	error++;
				error_eventDD.add(event);
				error_eventDD.add(desc);
				error_eventDD.add(str_eventTime);
		        }else if(st_level.equals("3.0")){
			    	warn++;
				warn_eventDD.add(event);
				warn_eventDD.add(desc);
				warn_eventDD.add(str_eventTime);
		        }else if(st_level.equals("4.0")){
			    	info++;
				info_eventDD.add(event);
				info_eventDD.add(desc);
				info_eventDD.add(str_eventTime);
			}else if(st_level.equals("5.0")){
				debug++;
				debug_eventDD.add(event);
				debug_eventDD.add(desc);
				debug_eventDD.add(str_eventTime);
			}		

			}// WHILE ENDS
		} // IF CHECKS
		//no events are collected on the first run, so all counts are zero
	
		ArrayList mList = new ArrayList();
		mList.add(new Double(critical)); 
		mList.add(new Double(error));
		mList.add(new Double(warn));
		mList.add(new Double(info));
		mList.add(new Double(debug));
		System.out.println("No of Critical Events : "+critical);
		System.out.println("No of Error Events : "+ error);
		System.out.println("No of Warning Events : "+warn);
		System.out.println("No of Information Events : "+info);
		System.out.println("No of Debug Events : "+debug);
		
		System.out.println("Critical DD Contents :"+critical_eventDD);
		System.out.println("Error DD Contents :"+error_eventDD);
		System.out.println("Warning DD Contents :"+warn_eventDD);
		System.out.println("Info DD Contents :"+info_eventDD);
		System.out.println("Debug DD Contents :"+debug_eventDD);
		System.out.println("Measures  : "+mList);
		// addNewMeasure runs before ht_lastTime is updated, and the early returns above skip both,
		// so a failed run never moves the window start.
		addNewMeasure(mList);
		ht_lastTime.put(rptName, new Long(currentTime));		
	}	
	
	//CONVERT STRING RPESENTATION OF EVENT TIME TO LONG REPRESENTATION FOR COMPARING
	private long getEventTime(String str_evtTime){
		long result = 0;
		try{
			// The text passes through replace with '-' and ' ' before it reaches the Date(String)
			// constructor; formatting and reparsing with a pattern that has no milliseconds trims
			// the result to whole seconds. Any failure returns -5, which computeMeasures treats as
			// outside the window.
			str_evtTime = replace(str_evtTime,"-"," ");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date_ = formatter.parse(formatter.format(new Date(str_evtTime)));
			result = date_.getTime();
		}catch(Exception ex){							
			ex.printStackTrace();
			return -5;
		}
		return result;			
	}
	
	//CONVERT STRING RPESENTATION OF CURRENT TIME OF SYSTEM TO LONG REPRESENTATION
	private long getCurrentTime(String systemTime){
		// A single trailing period is dropped before parsing, and -5 on failure tells
		// computeMeasures to stop without reporting.
		if(systemTime.endsWith("."))
			systemTime = systemTime.substring(0,systemTime.length()-1);
		try{		
			// This uses the same format-and-reparse round trip as getEventTime, so both window
			// bounds are whole seconds in the JVM's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
			Date date_ = formatter.parse(formatter.format(new Date(systemTime)));
			return date_.getTime();							
		}catch(Exception ex){
			ex.printStackTrace();
			return -5;
		}
	}
	
	/**
	 * Maps each lhs key to its rhs value as a Double; a value that does not parse becomes -5,
	 * which matches no severity level. The table comes back empty if the query fails or yields no
	 * rows.
	 */
	private Hashtable getFromSnmp(String Oid){
		Hashtable nameOidTable = new Hashtable();
		if(runSnmpCmdForOid(Oid) && 
					(lhs != null && lhs.length != 0))
		{	
			for(int i =0; i<lhs.length ;i++){
				try{
					double d_val = Double.parseDouble(rhs[i]);
					nameOidTable.put(lhs[i], new Double(d_val));
				}catch (Exception e){
					nameOidTable.put(lhs[i], new Double(-5));
				}
		
			}
		}
		return nameOidTable;
	}// METHOD ENDS
	
	/**
	 * Keeps raw time strings keyed by lhs; a row whose put throws is stored as "0", which is too
	 * short for computeMeasures to parse.
	 */
	private Hashtable getDateTimeFromSnmp(String Oid){
		Hashtable nameOidTable = new Hashtable();
		if(runSnmpCmdForOid(Oid) && 
					(lhs != null && lhs.length != 0))
		{ 
			for(int i =0; i<lhs.length ;i++){
				try{					
					nameOidTable.put(lhs[i], rhs[i]);
				}catch (Exception e){
					nameOidTable.put(lhs[i], "0");
				}
		
			}
		}
		return nameOidTable;
	}// METHOD ENDS
	//COLLECT EVENT DESCRIPTIONS FOR DD GENERATION
		private Hashtable getDDInfoFromSnmp(String Oid){
			// Unlike the other helpers, this one leaves out a row whose put throws, so that
			// event's description is later null.
			Hashtable nameOidTable = new Hashtable();
			if(runSnmpCmdForOid(Oid) && 
						(lhs != null && lhs.length != 0))
			{
				for(int i =0; i<lhs.length ;i++){
					try{
						nameOidTable.put(lhs[i], rhs[i]);
					}catch (Exception e){
					}
			
				}
			}
			return nameOidTable;
		}// METHOD ENDS

	
	
	
	/**
	 * Runs computeMeasures twice, two seconds apart: the first call only records the device time
	 * in a fresh JVM, so only the second can count events.
	 */
	public static void main(String argv[]){
 	    FaEventStatusTest fptest = new FaEventStatusTest(argv);
	    Hashtable env = new Hashtable();
	    fptest.computeMeasures(env);
	    try{
	      Thread.sleep(2000);
	      fptest.computeMeasures(env);
	    }catch(Exception ex){}
	}


  	
  	

}
