import com.eg.EgInstallInfo;
import com.sap.mw.jco.JCO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class SapAlertsJco2Test extends AsAbapJco2Base   {
	/** 
	 * Represents the separator between the fields in each element of the ArrayList
	 * that we return as the data corresponding to a Hashtable key in the
	 * detailed data table of SAPAlerts from getDDData(). Note - of course, 
	 * this must match what is specified in the DD's userdefs.txt file.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x");
	
	// Alert counts are initialized and returned in this order
	private int alert=0;
	private int redAlert=0;
	private int yellowAlert=0;
	private int greenAlert=0;
	private int active=0;
	private int completed=0;
	private int autocompleted=0;
	
	public Hashtable ddHash = new Hashtable();
	public String monSets ="";
	public String mons ="";
	protected static final TimeZone UTCTZ = TimeZone.getTimeZone("UTC");
	public String MonitorName="";;
	public String MonitorSetName="";
	public Hashtable detHT;
	public int testFreqMins=0;
	
	// The following are used to increment SAP user time
	private long lastUpdateMillis; 
	protected SimpleDateFormat fixedParamSDF= new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * A Hashtable used to construct SimpleDateFormats that can parse a SAP
	 * user's date-time from the SAP Server in the expected format,
	 * depending on the date format chosen by the user in the SAP system.
	 * The keys of this Hashtable will be Strings representing integers.
	 * Users are associated with a 'date format' value, which has 
	 * integer value. This value from the defaults structure of the 
	 * BAPI_USER_GET_DETAIL function is used as the key. The value is
	 * a String, which can be used to construct a java.text.SimpleDateFormat
	 * via the SimpleDateFormat(String pattern) constructor.
	 */
	private static Hashtable timestampFormatsTbl = new Hashtable();
	
	/**
	 * A Hashtable used to get the java.util.TimeZone Id from the Id
	 * of the user's TimeZone, as returned by BAPI_USER_GET_DETAIL. See the setDatePatternAndTimeZone
	 * method for how these values are retrieved from SAP.
	 * The keys of this Hashtable will be the Strings like 'EST' as returned by the SAP API
	 * call. The value will be a String, which is a java.util.TimeZone Id.
	 */
	private static Hashtable SAPJavaTZTbl;
	
	boolean isFirstTime=true;
	
	private String auditLvlStr=null;
	
	protected TimeZone userTZ;
	private Calendar SAPUserCal = new GregorianCalendar();
	
	/**
	 * SimpleDateFormat used to get java.util.Date from SAP Server date and time.
	 * Note that the TimeZone would always be UTC. Depending on the SAP Server configuration,
	 * the time part could actually be UTC or SAP System Time. But the zone of the 
	 * time value that SAP returns is always UTC.
	 */
	public static final SimpleDateFormat APISDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public SimpleDateFormat userSDF; // Is not static!
	private static final ArrayList perfAttrList;
	public static final String MON_SET_NAME = "SAP CCMS Monitor Templates";
	
	static {
		
		timestampFormatsTbl.put("1", "dd.MM.yyyy HH:mm:ss");
		timestampFormatsTbl.put("2", "MM/dd/yyyy HH:mm:ss");
		timestampFormatsTbl.put("3", "MM-dd-yyyy HH:mm:ss");
		timestampFormatsTbl.put("4", "yyyy.MM.dd HH:mm:ss");
		timestampFormatsTbl.put("5", "yyyy/MM/dd HH:mm:ss");
		timestampFormatsTbl.put("6", "yyyy-MM-dd HH:mm:ss");
		
		SAPJavaTZTbl = new Hashtable();
		
		// Initialize the Timezone table
		SAPJavaTZTbl = new Hashtable();
		SAPJavaTZTbl.put("ALA","US/Alaska");
		SAPJavaTZTbl.put("ALAW","US/Aleutian");
		SAPJavaTZTbl.put("AST","America/Halifax");
		SAPJavaTZTbl.put("AUSACT","Australia/ACT");
		SAPJavaTZTbl.put("AUSNSW","Australia/NSW");
		SAPJavaTZTbl.put("AUSQLD","Australia/Queensland");
		SAPJavaTZTbl.put("AUSTAS","Australia/Tasmania");
		SAPJavaTZTbl.put("AUSVIC","Australia/Victoria");
		SAPJavaTZTbl.put("AUSWA","Australia/West");
		SAPJavaTZTbl.put("AZOREN","Atlantic/Cape_Verde");
		SAPJavaTZTbl.put("BRAZIL","BET");
		SAPJavaTZTbl.put("BRZLAN","America/Panama");
		SAPJavaTZTbl.put("BRZLEA","Brazil/East");
		SAPJavaTZTbl.put("BRZLWE","Brazil/West");
		SAPJavaTZTbl.put("CAT","CAT");
		SAPJavaTZTbl.put("CET","CET");
		SAPJavaTZTbl.put("CHILE","Chile/Continental");
		SAPJavaTZTbl.put("CHILEE","Chile/EasterIsland");
		SAPJavaTZTbl.put("CST","CST");
		SAPJavaTZTbl.put("CSTNO","Chile/EasterIsland");
		SAPJavaTZTbl.put("CYPRUS","Israel");
		SAPJavaTZTbl.put("EET","EET");
		SAPJavaTZTbl.put("EGYPT","Egypt");
		SAPJavaTZTbl.put("EST","America/New_York");
		SAPJavaTZTbl.put("EST_","America/Montreal");
		SAPJavaTZTbl.put("ESTNO","America/Indiana/Indianapolis");
		SAPJavaTZTbl.put("FLKLND","Chile/Continental");
		SAPJavaTZTbl.put("GST","America/Godthab");
		SAPJavaTZTbl.put("GSTE","America/Scoresbysund");
		SAPJavaTZTbl.put("GSTW","America/Thule");
		SAPJavaTZTbl.put("HAW","US/Hawaii");
		SAPJavaTZTbl.put("IRAQ","EAT");
		SAPJavaTZTbl.put("ISRAEL","Israel");
		SAPJavaTZTbl.put("JAPAN","Japan");
		SAPJavaTZTbl.put("JORDAN","Asia/Amman");
		SAPJavaTZTbl.put("LBANON","Asia/Beirut");
		SAPJavaTZTbl.put("MST","America/Denver");
		SAPJavaTZTbl.put("MSTNO","America/Phoenix");
		SAPJavaTZTbl.put("NZST","NZ");
		SAPJavaTZTbl.put("PARAGY","Chile/Continental");
		SAPJavaTZTbl.put("PIERRE","America/Miquelon");
		SAPJavaTZTbl.put("PST","America/Los_Angeles");
		SAPJavaTZTbl.put("RUS03","Europe/Moscow");
		SAPJavaTZTbl.put("SYRIA","Asia/Damascus");
		SAPJavaTZTbl.put("UTC+1","Etc/GMT-1");
		SAPJavaTZTbl.put("UTC+2","Etc/GMT-2");
		SAPJavaTZTbl.put("UTC+3","Etc/GMT-3");
		SAPJavaTZTbl.put("UTC+4","Etc/GMT-4");
		SAPJavaTZTbl.put("UTC+5","Etc/GMT-5");
		SAPJavaTZTbl.put("UTC+6","Etc/GMT-6");
		SAPJavaTZTbl.put("UTC+7","Etc/GMT-7");
		SAPJavaTZTbl.put("UTC+8","Etc/GMT-8");
		SAPJavaTZTbl.put("UTC+9","Etc/GMT-9");
		SAPJavaTZTbl.put("UTC+10","Etc/GMT-10");
		SAPJavaTZTbl.put("UTC+11","Etc/GMT-11");
		SAPJavaTZTbl.put("UTC+12","Etc/GMT-12");
		SAPJavaTZTbl.put("UTC+13","Etc/GMT-13");
		SAPJavaTZTbl.put("UTC+14","Etc/GMT-14");
		SAPJavaTZTbl.put("UTC-1","Etc/GMT+1");
		SAPJavaTZTbl.put("UTC-2","Etc/GMT+2");
		SAPJavaTZTbl.put("UTC-3","Etc/GMT+3");
		SAPJavaTZTbl.put("UTC-4","Etc/GMT+4");
		SAPJavaTZTbl.put("UTC-5","Etc/GMT+5");
		SAPJavaTZTbl.put("UTC-6","Etc/GMT+6");
		SAPJavaTZTbl.put("UTC-7","Etc/GMT+7");
		SAPJavaTZTbl.put("UTC-8","Etc/GMT+8");
		SAPJavaTZTbl.put("UTC-9","Etc/GMT+9");
		SAPJavaTZTbl.put("UTC-10","Etc/GMT+10");
		SAPJavaTZTbl.put("UTC-11","Etc/GMT+11");
		SAPJavaTZTbl.put("UTC-12","Etc/GMT+12");
		SAPJavaTZTbl.put("WAT","Etc/GMT-1");
		SAPJavaTZTbl.put("WDFT","CET");
		SAPJavaTZTbl.put("NFDL","Canada/Newfoundland");
		SAPJavaTZTbl.put("NST","Canada/Newfoundland");
		SAPJavaTZTbl.put("IRAN","Asia/Tehran");
		SAPJavaTZTbl.put("AFGHAN","Asia/Kabul");
		SAPJavaTZTbl.put("INDIA","Asia/Calcutta");
		SAPJavaTZTbl.put("UTC+53","Asia/Calcutta");
		SAPJavaTZTbl.put("UTC+63","Indian/Cocos");
		SAPJavaTZTbl.put("AUSNT","Australia/North");
		SAPJavaTZTbl.put("AUSSA","Australia/South");
		SAPJavaTZTbl.put("AUSLHI","Australia/Lord_Howe");
		SAPJavaTZTbl.put("NORFLK","Pacific/Norfolk");
		SAPJavaTZTbl.put("NZCHA","Pacific/Chatham");
		SAPJavaTZTbl.put("NEPAL","Asia/Katmandu");
		SAPJavaTZTbl.put("UTC","UTC");
		
		perfAttrList = new ArrayList();
		
		perfAttrList.add("Entire System");
		perfAttrList.add("Communications");
		perfAttrList.add("Background Processing");
		perfAttrList.add("Database");
		perfAttrList.add("Buffers");
		perfAttrList.add("System Configuration");
		perfAttrList.add("Spool System");
		
		
	}
	
	
	public SapAlertsJco2Test(String[] args) {
		super(args);
		
		lastUpdateMillis = System.currentTimeMillis();		
		setMeasureCount(7); 
		monSets =getValueForParam("Sets");
		mons =getValueForParam("Monitors");
		this.printOut("INFO  : monitor sets are "+monSets+" and monitors are "+mons);
		detHT =parseMonDetails(monSets,mons);
		// The separator is static and shared by all instances; an empty value means it has not
		// been read yet.
		if(fieldSep.length() == 0){
			//Get the field separator used for the backend data in the detailed data table
			//during the first instance of the test being run	
			synchronized(syncLock){
				// The length is checked a second time inside the lock so that only the first
				// instance to get the lock reads the separator, even when several instances start
				// together.
				if(fieldSep.length() == 0){

					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}
		String fr=getValueForParam("egMeasPeriod");
		try{
		// The measure period is divided by 60 with integer division, so 300 gives 5 minutes and
		// any value under 60 gives 0, which makes the start and end of the alert window equal.
		this.testFreqMins = Integer.parseInt(fr)/60;
		
		}catch(NumberFormatException nfe){
		  this.printOut("ERROR : Could not parse measure period "+fr+" : "+nfe.toString());
		  logToErrorFile("ERROR",thisServer,"Could not parse measure period "+fr+". Using 5 mintes. Exception : "+nfe.toString());
		  // A period that is not a number falls back to 5 minutes, so the alert window is never
		  // left undefined.
		  this.testFreqMins = 5;
		}
		auditLvlStr = getValueForParam("XMI_Audit_Level");
		
	}
	
	/**
	 * Access method for detailed data that can be sent to a DD table.
	 * This is different from the data put into the Hashtable returned by
	 * getMeasures.
	 * @return Detailed data keyed by monitor name. The Object
	 *  in the Hashtable will be an ArrayList. Each element of the ArrayList
	 *  represents a single instance of the entity, in this case an Alert.
	 *  
	 * 	The contents of each element of the ArrayList should be a String which
	 * consists of field values separated by some delimiter like '~~'.
	 * The delimiter that you use must match the separator that you have
	 * specified in the DD and Health Rules XML files.
	 */
	public synchronized Hashtable getDDData() {
		
		return ddHash;
	}
	
	public void resetDDData(){
		// A new table is created instead of clearing the old one, so a caller still holding the
		// Hashtable from getDDData keeps the previous run's data intact.
		if(ddHash.size() != 0){
			ddHash = new Hashtable();
		}
	}
	/**
	 * After performing any initialization if necessary, populates the
	 * Hashtable <code>results</code> with measure names as keys
	 * and a Collection of individual measure values as the values.
	 * Should populate the detailed data Hashtable with data as described
	 * in the getDDData method above.
	 * In this implementation, all the monitor names are listed as keys
	 * of the measure value Hashtable and the alert counts are returned for each
	 * monitor. The Hashtable containing Detailed data dd will contain alert details in an ArrayList.
	 * If a specific monitor data could not be retrieved, -5 values are returned for that 
	 * monitor name. 
	 * Should not throw any exceptions, errors must be logged to an error file.
	 * @return A Hashtable as described above.
	 */
	public synchronized  Hashtable getMeasures(Hashtable measureParams) {
		
		Hashtable results = new Hashtable();
		// The detailed data is reset before any monitor is processed, so monitors that fail in
		// this run do not keep alert details from an earlier run.
		resetDDData();
		JCO.Client client = getConnection();
		// Without a connection every configured monitor still gets a result, filled with -5
		// values, so no monitor disappears from the output.
		if(client == null){
			
			Enumeration setIt = detHT.keys();
			while(setIt.hasMoreElements()){
				String set = (String)setIt.nextElement();
				ArrayList specificMons =  (ArrayList)detHT.get(set);
				for(int j=0; j < specificMons.size();j++){
				    MonitorName = (String)specificMons.get(j);
				    getNotAvailableMeasure(results, MonitorName);
				}
			}
			return results;
		}
		String[] nodes;
		nodes = getUTCRangeFromTestFreq();
		
		// If the XMI logon fails the same -5 values are returned for every monitor and the client
		// is released.
		if(!logonToXMI("XAL","1.0",client)){
			Enumeration setIt = detHT.keys();
			while(setIt.hasMoreElements()){
				String set = (String)setIt.nextElement();
				ArrayList specificMons =  (ArrayList)detHT.get(set);
				for(int j=0; j < specificMons.size();j++){
				    MonitorName = (String)specificMons.get(j);
				    getNotAvailableMeasure(results, MonitorName);
				}
			}
			releaseClient(client);
			return results;
		}
		
		setXMIAuditLevel(auditLvlStr,client);
		// The user's date pattern and time zone are read only on the first successful run; userSDF
		// and userTZ are needed by convJCOTime2UserTime before any alert row is converted.
		if(isFirstTime){
			setDatePatternAndTimeZone(client);
			isFirstTime=false;
		}
		
		Enumeration i = detHT.keys();
		while(i.hasMoreElements()){

			String set = (String)i.nextElement();
			ArrayList l =  (ArrayList)detHT.get(set);
			for(int j=0; j < l.size();j++){
				MonitorName = (String)l.get(j);
				// A monitor whose alerts could not be read is given -5 values in place of the
				// seven counts.
				if(!processAlerts(set,MonitorName,nodes,client,results))
				{
					getNotAvailableMeasure(results, MonitorName);
				}
				
			}
		}
		
		if(client != null){
			logoffAndReleaseClient(client);
		}
		return results;
	}

	/**
	 * The main method to get all the alerts for a specific monitor.
	 * After fetching the alerts for a specific monitor in a Table object, this
	 * method populates an ArrayList with the following items:
	 * 		0 - Number of alerts
	 * 		1 - Number of red alerts
	 * 		2 - Number of yellow alerts
	 * 		3 - Number of green alerts
	 * 		4 - Number of active alerts
	 * 		5 - Number of completed alerts
	 * 		6 - Number of auto-completed alerts 
	 */
		boolean processAlerts (String MonitorSetName,String MonitorName,String nodes[],JCO.Client client,Hashtable results ){
		    
			
			ArrayList avg = new ArrayList();
			ArrayList dd = new ArrayList();
			

			JCO.Table alertTab = getTreeNodesTblForMonitor(MonitorSetName,MonitorName,client);
		    if(alertTab == null){
				   return false;
			   }
		    
		    
		    JCO.Function fun = createFunction("BAPI_SYSTEM_MT_GETALERTDATA");

		    // Sanity check, in case the above function is ever unavailable
		    if(fun == null) return false;
		    
		    // Executing BAPI_SYSTEM_MT_GETALERTDATA
		    fun.getImportParameterList().setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
		    fun.getImportParameterList().setValue("X", "GET_ALERT_HISTORY");
		    fun.getImportParameterList().setValue(nodes[0], "START_TIMESTAMP");
		    fun.getImportParameterList().setValue(nodes[1], "END_TIMESTAMP");
		    JCO.ParameterList tableParameterList = fun.getTableParameterList();
		    tableParameterList.setValue(alertTab,"TREE_NODES");
		    
		    try{
		        this.executeFunction(fun,client,false);
		    }catch (Exception ex) {
		      printOut("ERROR : Exception while executing BAPI_SYSTEM_MT_GETALERTDATA function : "+ex.toString());
		      logToErrorFile("ERROR",this.entity,"Exception while executing BAPI_SYSTEM_MT_GETALERTDATA function : "+ex.toString());
		      return false;
		    }
		    JCO.Table tree = tableParameterList.getTable("ALERT_DATA");
		    // VALUE: 0 - grey (no value), 1 - green, 2 - yellow, 3 - red.
		    // STATUS: 40 - active, 200 - done, 205 - auto-completed.
		   
		String daleTime = "";
		String altime = "";
		String aleyData = "";
		String actlyTime = "";
		String mesg ="";
		String altUnqNum = "";
		String altInxCode ="";
		String sid = "";
		String mtcontRxt = "";
		String monobj = "";
		String mbckform = "";
		String altStat = "No";
		String altColr ="NO";
		String actvStatus = "No";
		
		alert=0;
		redAlert=0;
		yellowAlert=0;
		greenAlert=0;
		active=0;
		completed=0;
		autocompleted=0;
		printOut("INFO : Number of alerts for monitor "+MonitorName+" = "+tree.getNumRows() );
		// Each row of ALERT_DATA adds to the total and, according to VALUE and STATUS, to at most
		// one colour count and at most one status count; unknown codes are counted only in the
		// total.
		for(int row=0; row < tree.getNumRows(); row++){
			tree.setRow(row);
			altStat = "No";
			String date_Time[] = {"",""};
			daleTime =tree.getString("ALERTDATE");
			altime =tree.getString("ALERTTIME");
			date_Time = convJCOTime2UserTime(daleTime, altime);
		
			aleyData = date_Time[0];
			actlyTime =date_Time[1];
			
			
			mesg = tree.getString("MSG");
			sid = tree.getString("ALSYSID");		
			
			
			mtcontRxt = tree.getString("MTMCNAME");
			monobj = tree.getString("OBJECTNAME");
			mbckform = tree.getString("FIELDNAME");
			String altVal =tree.getString("VALUE");
			String altLevel =tree.getString("SEVERITY");
			String altCrtTime = tree.getString("STATUS");
			String msegName =tree.getString("MSEGNAME");
			altUnqNum =tree.getString("ALUNIQNUM");
			altInxCode =tree.getString("ALINDEX");
			
			alert+=1;
			altColr ="";
			// VALUE and STATUS are parsed as integers, so a row with an empty or non-numeric value
			// throws NumberFormatException out of this method.
			int x = Integer.parseInt(altVal);
			int st = Integer.parseInt(altCrtTime);
			
			
			if(x == 0){altColr = "grey";
			}
			else if(x == 1){altColr = "green";greenAlert +=1;
			}
			else if(x == 2){altColr = "yellow";yellowAlert+=1;
			}
			else if(x == 3){altColr = "red";redAlert +=1;
			}
			
			
			// actvStatus is set to "Yes" on the first active alert and is never reset for later
			// rows.
			if(st == 40){altCrtTime = "Active";actvStatus = "Yes";active +=1;}
			else if(st == 200){altCrtTime = "Done";completed +=1;}
		else if(st == 205){altCrtTime = "AutoCompleted";autocompleted +=1;}
			
			
			// The field order here must match the columns expected for the detailed data table:
			// date, time, system id, context, object, field, status, severity, colour and message,
			// joined by fieldSep.
			StringBuffer detl = new StringBuffer(aleyData);
			detl.append(fieldSep);detl.append(actlyTime);
			detl.append(fieldSep);detl.append(sid);
			detl.append(fieldSep);detl.append(mtcontRxt);
			detl.append(fieldSep);detl.append(monobj);
			detl.append(fieldSep);detl.append(mbckform);
			detl.append(fieldSep);detl.append(altCrtTime);
			detl.append(fieldSep);detl.append(altLevel);
			detl.append(fieldSep);detl.append(altColr);
			detl.append(fieldSep);detl.append(mesg);
			
			dd.add(detl.toString());
		}
		// The counts are added in the fixed order described above, and getNotAvailableMeasure
		// returns the same seven positions, so both lists line up with the seven measures.
		avg.add(new Double(alert));
		avg.add(new Double(redAlert));
		avg.add(new Double(yellowAlert));avg.add(new Double(greenAlert));
		avg.add(new Double(active));
		avg.add(new Double(completed));
		avg.add(new Double(autocompleted));
		printOut("INFO  : Adding alert summary for monitor : "+MonitorName+" : "+avg.toString());
		// Results are keyed by monitor name, so the same monitor name under two monitor sets keeps
		// only the last set's data.
		ddHash.put(MonitorName,dd);
		results.put(MonitorName,avg);
		return true;
	}
	public String[] getUTCRangeFromTestFreq (){
		
		updateSAPUserCal();
		Date d = SAPUserCal.getTime();
		fixedParamSDF.setTimeZone(UTCTZ);
		String to = this.fixedParamSDF.format(d);
		// The window start is found by moving the shared calendar back by the test period and then
		// forward again, so SAPUserCal keeps its current value for the next run. With a 5 minute
		// period and a current time of 20240101120000 the range sent is 20240101115500 to
		// 20240101120000, both formatted in UTC.
		SAPUserCal.add(Calendar.MINUTE,-testFreqMins);
		d = SAPUserCal.getTime();
		SAPUserCal.add(Calendar.MINUTE, testFreqMins);//reset
		
		String from = this.fixedParamSDF.format(d);
		String interval[] = new String[2];
		
		interval[0] = from;
		interval[1] = to;
		printOut("INFO : testFrequency "+testFreqMins+" minutes converted to range: "+from+" to "+
				 to);
		
		return interval;	
	
	}
	
	private void addMillis2Cal(long milliseconds){
		
		if(milliseconds < 0) return;
		
		if(milliseconds <= Integer.MAX_VALUE){
			SAPUserCal.add(Calendar.MILLISECOND, (int)milliseconds);
		}else{
			// The add is done in steps of at most Integer.MAX_VALUE milliseconds because
			// Calendar.add takes an int amount; a larger long would overflow when cast. For
			// example 3,000,000,000 ms is added as 2,147,483,647 and then the remaining
			// 852,516,353. Negative differences are ignored so the calendar never moves backwards.
			SAPUserCal.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
			addMillis2Cal(milliseconds-Integer.MAX_VALUE);
		}
		
	}
	
	/**
	 * Advances the user specific SAP Server time by the time elapsed
	 * since the last update.
	 */
	public void updateSAPUserCal(){
		
		long curr = System.currentTimeMillis();
		
		// The difference is measured from the last update, not from construction, so each call
		// advances the calendar only by the time elapsed since the previous call.
		long diff = curr - this.lastUpdateMillis;
		this.addMillis2Cal(diff);
		// Storing the current time here is what keeps the next increment from counting the same
		// interval twice.
		this.lastUpdateMillis = curr; 
		this.printOut("INFO  : Incremented user specific SAP Server time with "+diff+" ms");
		
	}

	protected void setDatePatternAndTimeZone(JCO.Client client){
		
		String sapTimeZone = "";
		String compCode="";
		String com="";
		String testUS="";
		String usdf ="";
		 JCO.Function fun = createFunction("BAPI_USER_GET_DETAIL");
		 this.printOut("Setting date pattern and timezone");
		 if(fun == null){ 
			 sapTimeZone = "UTC";
		     usdf = (String) timestampFormatsTbl.get("1");
		    this.printOut("Set usertimezone to UTC");
		 }else{
			 try{
				// Executing BAPI_USER_GET_DETAIL
				fun.getImportParameterList().setValue(this.sapUser, "USERNAME");

				this.executeFunction(fun,client,false);

				
				JCO.Table retTab = fun.getTableParameterList().getTable("RETURN");
				String tp= retTab.getString("TYPE");


				// An empty type, "S" or "I" is treated as success; any other type is logged and
				// falls back to UTC and pattern "1", but the export structures below are still
				// read and can override these values.
				if(!(tp.length() == 0 || tp.equals("S") || tp.equals("I"))){ //None or Success or Information
					logToErrorFile("ERROR",entity,thisServer+
									" : "+"Exec error");
					this.printOut("ERROR   :Error while executing BAPI_USER_GET_DETAIL");
		        	this.printOut("ERROR   :Type : "+retTab.getString("TYPE"));
		        	this.printOut("ERROR   :Message : "+retTab.getString("MESSAGE"));
		        	sapTimeZone = "UTC";
		            usdf = (String) timestampFormatsTbl.get("1");
				}

				 JCO.Structure defaultsData = fun.getExportParameterList().getStructure("DEFAULTS");
		         if(defaultsData != null){
		          	 
		         String d1 = defaultsData.getString("DATFM");
		         // A DATFM code missing from the table falls back to pattern "1".
		         usdf  = (String) timestampFormatsTbl.get(d1);
		         if(usdf == null){
		           usdf  = (String) timestampFormatsTbl.get("1");
		         }
		         	 
		         }else{
		           usdf  = (String) timestampFormatsTbl.get("1");
		         } 

		         JCO.Structure logonData = fun.getExportParameterList().getStructure("LOGONDATA");
		         if(logonData != null){
		          sapTimeZone =  logonData.getString("TZONE").trim();
		         }
			
				if(sapTimeZone.length() == 0){
		          this.printOut("INFO    :Timezone could not be obtained from logondata structure. Trying the address structure");
		          // The address structure is used only when the logon data gives no time zone; if
		          // it is empty too the zone falls back to UTC.
		          sapTimeZone = fun.getExportParameterList().getStructure("ADDRESS").getString("TIME_ZONE");
			
		         	 if(sapTimeZone == null || sapTimeZone.trim().length() == 0){
		         		 this.printOut("ERROR   :User's timezone information unavailable. Defaulting to UTC and dd/MM/yyyy HH:mm:ss");
		         		 sapTimeZone = "UTC";            
		         	 }
				}
			}catch(Exception e){

				logToErrorFile("ERROR",entity,thisServer+
						" : "+"Exception while executing BAPI_USER_GET_DETAIL : "+e.toString());
				logToErrorFile("ERROR",entity,EgInstallInfo.getStackTraceAsString(e));
				this.printOut("ERROR   :Exception while executing BAPI_USER_GET_DETAIL : "+e.toString());
	       		sapTimeZone = "UTC";
	           	 usdf = (String) timestampFormatsTbl.get("1");
			}

		 
		 	// A SAP zone code not found in the table is replaced with UTC, so an unknown zone
		 	// never stops the run.
		 	String jdkTZId = (String)SAPJavaTZTbl.get(sapTimeZone);

			if(jdkTZId != null){
		   		this.printOut("INFO    :Got timezone "+sapTimeZone
		   				+" from address structure"); 
		   	}else{
		   		this.printOut("ERROR   :Could not retrieve TimeZone" +
		   					" (JDK) Id time for SAP timezone "+sapTimeZone+". Using UTC instead.");
		   		jdkTZId = "UTC";
		   	}
			this.printOut("INFO    :JDK Timezone Id for SAP user is "+ jdkTZId);
			this.printOut("INFO    :User date pattern is "+ usdf);
			
			this.userSDF = new SimpleDateFormat(usdf);
	   		this.userTZ = TimeZone.getTimeZone(jdkTZId);
		
		 }

	}
	
	void getNotAvailableMeasure(Hashtable results, String mon){
		ArrayList vals = new ArrayList();
		vals.add(new Double(-5));
		vals.add(new Double(-5));
		vals.add(new Double(-5));
		vals.add(new Double(-5));
		vals.add(new Double(-5));
		vals.add(new Double(-5));
		vals.add(new Double(-5));
		results.put(mon, vals);
	}
	
	
    public Hashtable parseMonDetails (String mS , String ms){
    	
    	StringTokenizer mST = new StringTokenizer(mS,",");
		StringTokenizer msT = new StringTokenizer(ms,",");
		Hashtable monObjsHT = null;
		monObjsHT = new Hashtable();
		
		int setCnt = mST.countTokens();
		int mssCnt = msT.countTokens();
		
		// Monitor sets and monitor groups are paired by position, and only as many pairs as the
		// shorter list holds are used; extra entries in the longer list are ignored.
		int effCnt =setCnt<mssCnt?setCnt:mssCnt;  
		String s =  "INFO   : Number of valid iterations of monitor details is ";
		printOut(s+effCnt);
		for(int i = 0; i<effCnt;i++){
				String set  =mST.nextToken();
				set =set.trim();
				String mons=msT.nextToken();
				// StringTokenizer treats each character of "~#~" as a separate delimiter, so
				// monitors are split on any "~" or "#", not only on the full sequence.
				StringTokenizer t = new StringTokenizer(mons,"~#~");
				ArrayList monList = new ArrayList();
				while(t.hasMoreTokens()){
					String m  =t.nextToken();
					m =m.trim();
					monList.add(m);
				}
				
				// A monitor set listed twice keeps only the monitors of its last occurrence.
				monObjsHT.put(set, monList);
					
			}
		
		printOut("INFO  : Parsed monitor details : "+monObjsHT.toString());
    	return monObjsHT;
    }
	
	public String[] convJCOTime2UserTime(String date, String time) {
		
		synchronized(APISDF){
			return convDateTime(date, time, 
								APISDF, UTCTZ,
								userSDF, userTZ);
		}
		
	}
	
	/**
	 * 
	 * @param date A String representing SAP date
	 * @param time A String representing SAP time
	 * @param fromSDF The SimpleDateFormat used by SAP to give date and time
	 * @param fromTZ TimeZone from which time is to be converted
	 * @param toSDF The SimpleDateFormat used to output the date and time
	 * 	after conversion
	 * @param toTZ TimeZone in which we want to convert the time value.
	 * @return The converted date and time parts, or "???" for both if the
	 * 	conversion failed.
	 */
	public String[] convDateTime(String date, String time,
						SimpleDateFormat fromSDF, TimeZone fromTZ,
						SimpleDateFormat toSDF, TimeZone toTZ){
	
		String dtStr = null;
		dtStr = date + " " + time;
		// Setting the time zone on the passed formats changes shared objects; APISDF is static, so
		// its zone is always set again here before parsing.
		fromSDF.setTimeZone(fromTZ);
		
		String date_Time[] = new String[2];
		
		Date d=null;
		try{
			d = fromSDF.parse(dtStr);
		}catch(ParseException pe){
			this.printOut("ERROR  :Error while trying to convert SAP timestamp "+dtStr);
			// A timestamp that cannot be parsed gives "???" for both parts instead of failing the
			// whole monitor.
			date_Time[0] = "???";
			date_Time[1]= "???";
			return date_Time;
		}
		
		toSDF.setTimeZone(toTZ);
		dtStr = toSDF.format(d);	
		// The converted text is split at its first space into a date part and a time part; all
		// user patterns in timestampFormatsTbl contain exactly one space, so "31.12.2023 23:59:59"
		// becomes "31.12.2023" and "23:59:59".
		int b = dtStr.indexOf(" ");
		if(b > 0){
			date_Time[0] = dtStr.substring(0, b);
			date_Time[1] = dtStr.substring(b+1);
		}else{
			this.printOut("INFO  : Could not split converted timestamp '"+dtStr+"'");
			date_Time[0] = "???";
			date_Time[1]= "???";
			return date_Time;
		}
		
		return date_Time;
		
	}
	
	protected JCO.Table getTreeNodesTblForMonitor(String monitorSet, String monitor,
													JCO.Client client){
		
		String methodName = null;
		long n = System.currentTimeMillis();
		
		JCO.Function fun = null;
		
		methodName = "BAPI_SYSTEM_MON_GETTREE";
		String NOT_FOUND_MSG = methodName+" not found in SAP.";
		
		try{
			fun = this.createFunction(methodName);
		}catch(Exception fne){
			this.printOut("Error while executing "+methodName+" : "+fne.toString());
			logToErrorFile("ERROR",this.entity,
						   "Error while executing "+methodName+" : "+fne.toString());
			fne.printStackTrace();
			return null;
		}
		
		if(fun == null) {
			this.printOut("Error : Could not create function "+methodName);
			return null;
		}
		ArrayList list = new ArrayList();
		ArrayList tim= new ArrayList();
		JCO.Table alerttables = null;
			
		String monList = "";
		String altSid="";
		String recLSID = "";
		int rowCountLimt = 0;
		
		try{
			fun.getImportParameterList().setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
			JCO.Structure name = fun.getImportParameterList().getStructure("MONITOR_NAME");
			name.setValue(monitor,"MONI_NAME");
			name.setValue(monitorSet,"MS_NAME");
			// If execution or reading the table throws, the error is logged and the method returns
			// whatever table was set so far, which may be null.
			this.executeFunction(fun,client,true);
			alerttables = fun.getTableParameterList().getTable("TREE_NODES");
			boolean  atrExist =perfAttrList.contains(monitor);
			
			rowCountLimt =alerttables.getNumRows();
			
			if(debug){this.printOut(alerttables.toString());}
		}catch(Exception e){
			
			this.printOut("Exception while trying to get monitor tree: "+e.toString());
			logToErrorFile("ERROR",this.entity,
						   "Exception while trying to get monitor tree: "+e.toString());
			e.printStackTrace();
		}
		return alerttables;
	}
	
	public static void main(String[] args){
		
		// Running three times in one process shows that the time window moves forward by the
		// elapsed time and that the date pattern and time zone are read only once.
		SapAlertsJco2Test mm = new SapAlertsJco2Test(args);
		
		int runCount = 3;
		mm.printOut("Will run "+runCount+" times.");
		for(int i = 0; i < runCount; i++){
			mm.printOut("getMeasures : "+(i+1));
			System.out.println("Got measures : "+
								mm.getMeasures(new Hashtable()));
			
			
		}

		
	}
		
}
