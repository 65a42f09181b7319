/*
 * Samples Oracle's v$system_event on each call and turns the growth of each event's counters since
 * the previous call into measures per wait class. computeMeasures first settles the version and
 * Data Guard flags and picks a connection. It then reads every row into classVsEvents (wait class
 * to event name to value list) and compares that against the snapshot held in previous. Events
 * whose wait count and wait time both grew are kept per class in DDhash, which
 * OraSysWaitEventTest_DD reads afterwards to print detail lines. Each class seen in both snapshots
 * gets one measure through addNewMeasure. The first call, and the call after any exception, only
 * store a baseline.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraSysWaitEventTest extends GenericTest
{
	public String username="",password="",oraSid="";

	/**
	 * Snapshot of the last successful read, mapping wait class to (event name to value list); when
	 * it is empty, the next run only records a baseline.
	 */
	Hashtable previous = new Hashtable();
	/**
	 * Maps wait class to (event name to detail list) for the latest run, holding only classes with
	 * at least one event whose waits and time both grew. The detail list holds name, class, wait
	 * delta, time delta divided by 100, their ratio, and event id.
	 */
	public Hashtable DDhash;
	
	 private double defValue = -1.0;
	 /**
	  * Two values per measure: the summed per-event average and the count of events that
	  * contributed.
	  */
	 private static final int i_measureCount=2;
	 private boolean isOracle12c = false;
	 private boolean isCDB = false;
	 private boolean isMultitenantDb=false;
	 private boolean isDataguardEnabled = false;
	 /**
	  * Stays true until the version lookup succeeds, so a failed lookup is tried again on the next
	  * run.
	  */
	 private boolean  isInitCheckNeeded = true;

	 /**
	  * Replaces the detail table with an empty one, so the detail writer prints nothing until the
	  * next computeMeasures.
	  */
	 public void freeTest(){
		 DDhash = new Hashtable();
	 }
	 
	/**
	 * Reads credentials and the SID from the test arguments, falling back from username to user. A
	 * null value, or the text NULL or none in any letter case, becomes an empty string.
	 */
	public OraSysWaitEventTest(String[] args)
	{
		super(args);
		setMeasureCount(i_measureCount);
		username=getValueForParam("username");
		if(username==null)
			username=getValueForParam("user");
		password=getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest=true;
		
		if(username==null || username.equalsIgnoreCase("NULL") ||username.equalsIgnoreCase("none"))
			username="";
		if(password==null || password.equalsIgnoreCase("NULL") ||password.equalsIgnoreCase("none"))
			password="";
		if(oraSid==null || oraSid.equalsIgnoreCase("NULL") ||oraSid.equalsIgnoreCase("none"))
			oraSid="";
		setSid(oraSid);
	}

	public void computeMeasures(Hashtable params)
	{
		if(isInitCheckNeeded){
			isDataguardEnabled  = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
			
			 new ArrayList();
			 // Index 0 is read as an Integer version, and indexes 1 and 2 as strings compared with
			 // true. With fewer than three entries the flags stay false and the run goes on with
			 // the plain connection.
			 ArrayList result = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			
			 if(result != null && result.size() > 2){
				 int version = (Integer) result.get(0);
				 String strCdb = (String) result.get(1);
				 if(strCdb.equalsIgnoreCase("true")){
					 isCDB = true;
				 }
				 if(version >=12){
					 isOracle12c = true;
					 String strMultitenant = (String) result.get(2);
					 if(strMultitenant.equalsIgnoreCase("true")){
						 isMultitenantDb = true;
					 }
				 }
				 isInitCheckNeeded = false;
			 }else{
		    			logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
		     }
		}
		 // The status is looked up on every run. The run ends without measures when the map is
		 // empty, has no entry for reportingName:oraSid, or that entry has other than PRIMARY at
		 // index 2 together with MOUNTED at index 3.
		 if(isDataguardEnabled){
    			Hashtable mappingVsDataGuard = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
    			if(mappingVsDataGuard == null || mappingVsDataGuard.size() == 0){
    				return;
    			}else{
    				ArrayList line = (ArrayList) mappingVsDataGuard.get(reportingName+":"+oraSid);
    				if(line != null && line.size() > 0){
    					String openMode = (String) line.get(2);
    	    			String databaseRole = (String) line.get(3);
    	    			if(!(openMode.equalsIgnoreCase("PRIMARY")) && databaseRole.equalsIgnoreCase("MOUNTED")){
    	    				return;
    	    			}
    				}else{
    					return;
    				}
    				
    			}
    		}
		
		
		Connection connection=null;
		Statement stmt = null;
		ResultSet rs = null;
		// Rows whose wait_class# is 6 are left out.
		String query = "select event_id,event,total_waits,time_waited,wait_class from v$system_event where wait_class# <> 6 order by wait_class# desc";
	    try{
	    	// A multitenant database that is not a CDB is reached through the service connection;
	    	// every other case uses the plain one.
	    	if(isMultitenantDb == true && isCDB == false)
	    		connection = ConnectionManager.getOraServiceConn(entity,targetHost, portNo, oraSid, username, password,debug);
	    	else
	    		connection = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid, username, password,debug);
	    		
	    	if(connection==null)
	    	{
	    		logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
	    		return ;
	    	}
	    	try{
	    		stmt = connection.createStatement();
	    		
	    	}catch(Exception exe){
	    		logToErrorFile("Error :","OraSysWaitEventTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,exe.toString());
	    		exe.printStackTrace();
	    		try{
	    			if(connection!=null)
	    				connection.close();
	    			return ;
	    		}catch(Exception exp){return ;}
	    	}

	    	rs=stmt.executeQuery(query);

	    	String eventName="";
	    	String waitClass="";
	    	String eventId="";
	    	double totalWaits=0.0;
	    	double timeWaited=0.0;
	    	Hashtable classVsEvents = new Hashtable();
	    	ArrayList values = new  ArrayList();
	    	// Builds classVsEvents as wait class to (event name to [event, wait class, total
	    	// waits, time waited, event id]); a repeated event name within one class keeps the
	    	// last row.
	    	while(rs.next())
	    	{
	    		values = new ArrayList();
	    		eventName=rs.getString("event");
	    		waitClass=rs.getString("wait_class");
	    		totalWaits=rs.getDouble("total_waits");
	    		timeWaited=rs.getDouble("time_waited");
	    		eventId = rs.getString("event_id");
	    		values.add(eventName);
	    		values.add(waitClass);
	    		values.add(new Double(totalWaits));
	    		values.add(new Double(timeWaited));
	    		values.add(eventId);
	    		if(!classVsEvents.containsKey(waitClass)){
	    			Hashtable eventVsValue = new Hashtable();
	    			eventVsValue.put(eventName, values);
	    			classVsEvents.put(waitClass, eventVsValue);
	    		}else{
	    			Hashtable eventVsValue = (Hashtable)classVsEvents.get(waitClass);
	    			eventVsValue.put(eventName, values);
	    			classVsEvents.put(waitClass, eventVsValue);
	    		}
	    	}
	    	try{
	    		if(rs!=null)
	    			rs.close();
	    		if(stmt!=null)
	    			stmt.close();
	    		if(connection!=null)
	    			connection.close();
	    	}catch(Exception e){}
	    	
	    	// DDhash is replaced rather than cleared, so the detail writer sees only this run's
	    	// events.
	    	DDhash = new Hashtable();
	    	Enumeration enumCurClass = classVsEvents.keys();
	    	Hashtable waitClassVsValue = new Hashtable();
	    while(enumCurClass.hasMoreElements())
	    {
	    	String curWaitClass = (String)enumCurClass.nextElement(); 
	    	Hashtable eventVsValueCur = (Hashtable)classVsEvents.get(curWaitClass);
	    	// A class absent from the last snapshot yields no measure on this run.
	    	Hashtable eventVsValuePre = (Hashtable)previous.get(curWaitClass);
	    	if(eventVsValuePre == null)
	    		continue;
	    	
	    	double timeWaitTotal = 0.0;
	    	double avgTimePerWaitTotal = 0.0;
	    	double waitClassNoCount = 0.0;
	    	Hashtable printMap = new Hashtable();
	    	Enumeration enumEvent = eventVsValueCur.keys();
	    	while(enumEvent.hasMoreElements())
	    	{
	    		String curEventName = (String) enumEvent.nextElement();
	    		ArrayList currVals = (ArrayList)eventVsValueCur.get(curEventName);
	    		ArrayList preVals = (ArrayList)eventVsValuePre.get(curEventName);
	    		// Events that are new since the last snapshot are skipped until they have a
	    		// baseline.
	    		if(preVals == null)
	    			continue;
	    		
	    		double waitDelta = 0.0;
			    double timeDelta = 0.0;
			    double endValueWait = 0.0;
			    double startValueWait = 0.0;
			    double endValueTime = 0.0;
			    double startValueTime = 0.0;
			    
				if(preVals != null)
				{
					endValueWait = ((Double)currVals.get(2)).doubleValue();
					startValueWait = ((Double)preVals.get(2)).doubleValue();
					endValueTime = ((Double)currVals.get(3)).doubleValue();
					startValueTime = ((Double)preVals.get(3)).doubleValue();
					// a counter that went backwards leaves the delta at zero
				    if(endValueWait>= 0 && startValueWait >= 0)
				    	{
				    		if(endValueWait >= startValueWait)
				    		{
				    			waitDelta = endValueWait - startValueWait;
				    		}
				    	}
				    if(endValueTime>= 0 && startValueTime >= 0)
				    	{
				    		if(endValueTime >= startValueTime)
				    		{
				    			timeDelta = endValueTime - startValueTime;
				    		}
				    	}
				
					ArrayList printValues = new ArrayList();
					String curWaitClas = (String) currVals.get(1);
					String curEventId = (String) currVals.get(4);
					// Only events whose waits and time both grew are counted. Example: total_waits
					// going from 100 to 130 and time_waited from 500 to 800 give waitDelta 30,
					// timeWT 3.0 and an average of 0.1. That adds 1 to the count and 0.1 to the
					// class total.
					if(waitDelta > 0.0 && timeDelta > 0.0)
					{
						
						waitClassNoCount++;
						double timeWT = timeDelta/100.0;
						timeWaitTotal+=timeWT;
						
						printValues.add(curEventName);
						printValues.add(curWaitClas);
					    printValues.add(new Double(waitDelta));
					    printValues.add(new Double(timeWT));
					    double averageTimePerWait = timeWT/waitDelta;
						avgTimePerWaitTotal+=averageTimePerWait;
					    printValues.add(new Double(averageTimePerWait));
					    printValues.add(curEventId);
						printMap.put(curEventName, printValues);
					    
					}
					}
	    	}
	    	if(printMap.size()>0)
	    		DDhash.put(curWaitClass,printMap);
	    	// Every class present in both snapshots gets an entry, with zeros when no event
	    	// qualified.
	    	ArrayList vals = new ArrayList();
	    	vals.add(new Double(avgTimePerWaitTotal));
	    	vals.add(new Double(timeWaitTotal));
	    	vals.add(new Double(waitClassNoCount));
	    	
	    	waitClassVsValue.put(curWaitClass, vals);
	    	
	    }
	    
	    Enumeration enumWaitClass = waitClassVsValue.keys();
	    ArrayList finalValues=null;
	    // Each measure is keyed by wait class and carries the summed average first, then the event
	    // count.
	    while(enumWaitClass.hasMoreElements()){
    		finalValues = new ArrayList();
    		String wClass = (String)enumWaitClass.nextElement();
    		ArrayList value = (ArrayList)waitClassVsValue.get(wClass);
    		double  avgTimeWiat = ((Double)value.get(0)).doubleValue();
    		double timeWaitT = ((Double)value.get(1)).doubleValue();
    		double  waitClassNo = ((Double)value.get(2)).doubleValue();
    		finalValues.add(new Double(avgTimeWiat));
    		finalValues.add(new Double(waitClassNo));
    		addNewMeasure(wClass,finalValues);
	    }
	    // The snapshot is stored only after a full pass. A shallow copy is enough because
	    // classVsEvents is built new on each run.
	    previous = (Hashtable)classVsEvents.clone();
	    }
	    catch(Exception err)
	    {
	    	logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,err.toString());
	    	err.printStackTrace();
	    	errorMsg=new String("Exception while executing  OraSysWaitTest for target: "+targetHost);
	    	// Emptying the snapshot makes the next run rebuild a baseline instead of comparing
	    	// against an older one.
	    	previous = new Hashtable();
	    	return;
	    }
	    finally{
			 try{
				 if(rs!=null)
					 rs.close(); 
				 if(stmt!=null)
					 stmt.close();
				 if(connection!=null)
					 connection.close();
			 }catch(Exception e){
				 System.out.println("Exception Occured in ["+this.getClass().getName ()+"].computeMeasures() in finally block :"+ e.toString());
			 }
		}
	}


	/**
	 * Runs one measurement with empty parameters; with no earlier snapshot it stores a baseline
	 * and reports nothing.
	 */
	public static void main(String args[])
	{
		OraSysWaitEventTest Test=new OraSysWaitEventTest(args);
		Test.computeMeasures(new Hashtable());
	}
}
