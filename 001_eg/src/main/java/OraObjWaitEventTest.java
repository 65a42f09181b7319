/*
 * Samples Oracle's active session history over the minutes since the previous call. For each wait
 * event on objects not owned by SYS, SYSTEM or SYSMAN, it reports the average wait in seconds per
 * sampled row and the number of rows. The constructor reads credentials and the SID.
 * computeMeasures then probes version and Data Guard state, runs the query, groups rows by event
 * name and turns them into two measures per event. The first call that gets past the Data Guard
 * check only records a baseline time, so measures appear from the next call on. Per-event detail
 * rows are kept in DDhash, which OraObjWaitEventTest_DD reads from this same instance.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraObjWaitEventTest extends GenericTest {
    public String username = "";
    public String password = "";
    public String oraSid = "";
    public long duration = -1;
    /**
     * UTC time of the last run in milliseconds; -1 or any value not above zero means no baseline
     * yet.
     */
    private long prev_time = -1;
    public com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
    /**
     * Maps each event name to a list of '#'-joined detail strings, rebuilt on every run that
     * reaches aggregation.
     */
    public Hashtable DDhash;
    /**
     * Empties the detail map, so detail lookups find no rows until computeMeasures fills it again.
     */
    public void freeTest()
    {
        DDhash = new Hashtable();
    }
    public OraObjWaitEventTest(String[] samplingArgs) {
        super(samplingArgs);
        setMeasureCount(i_measureCount);
        // "username" is preferred, and "user" is read only when it is absent.
        username = getValueForParam("username");
	if(username == null)
        	username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        // Null, "NULL" and "none" (any case) all become an empty value.
        if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
            username = "";
        if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
            password = "";
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";
	setSid(oraSid);
	isNewDynamicInfoTest = true;
    }
public void computeMeasures(Hashtable params)
    {
	 // The version check is repeated on every call until the version detail has at least three
	 // entries: major version, CDB flag, multitenant flag. The Data Guard probe is repeated with
	 // it.
	 if(isInitCheckNeeded)
         {	
                isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
             	ArrayList oraVersionInfo = new ArrayList();
                oraVersionInfo = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
                if(oraVersionInfo!=null && oraVersionInfo.size()>2)
                {
                	int majorVer = ((Integer) oraVersionInfo.get(0)).intValue();
                   	String isCDBStr = (String) oraVersionInfo.get(1);
                    if(isCDBStr.equalsIgnoreCase("true"))
                     	isCDB =true;         
                     
                    if(majorVer >= 12)
                    {
                      	isOracle12c = true;
                       	if(((String)oraVersionInfo.get(2)).equalsIgnoreCase("true"))
                     		    isMultitenantDb=true;
                    }
                    isInitCheckNeeded=false; 
                }
                else
                {
                	logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                }	    
         }    
         // In the status list, index 2 holds the role and index 3 the open mode. A mounted
         // non-primary database returns with no measures and leaves the baseline time untouched.
         if(isDataguardEnabled)
         {
                Hashtable dgCheckStatusTable = new Hashtable();   
                dgCheckStatusTable = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
                if(dgCheckStatusTable == null || dgCheckStatusTable.size() == 0)
                        return;
                ArrayList dgCheckStatusValue = new ArrayList();   
                dgCheckStatusValue=(ArrayList )dgCheckStatusTable.get(reportingName+":"+oraSid);
                if(dgCheckStatusValue==null || dgCheckStatusValue.size() <= 0)
                        return;
                String strRole=(String)dgCheckStatusValue.get(2);
                String strOpenMode=(String)dgCheckStatusValue.get(3);
                if(!strRole.equalsIgnoreCase("PRIMARY") && strOpenMode.equalsIgnoreCase("MOUNTED"))
                	return;
         }
        Connection conn = null;
        java.sql.Statement stmt = null;
        ResultSet result = null;
        String sql="";
	    // The first pass only stores the baseline time, so it yields no measures.
	    if(prev_time <= 0) {
            prev_time = dateInfo.egetUTCDate();
            return;
        }
	    long cur_time=dateInfo.egetUTCDate();
	    // A negative clock reading clears the baseline, so the next call starts over as a first
	    // pass.
	    if(cur_time<0)
	    {
		prev_time =-1;
		return;
	    }
        // Integer division gives whole minutes. For example, 330000 ms between runs gives 5, and
        // the query then looks back 5/1440 of a day, which is five minutes before sysdate.
        duration = (cur_time - prev_time)/(60*1000);
        prev_time = cur_time;
        // time_waited is summed and divided by 1,000,000 to get seconds. Grouping by sample_time
        // makes each row one sample of one object and event. Rows are sorted by the fifth column,
        // the event name.
        sql= "select to_char(ash.sample_time,'dd-mon-yyyy hh24:mi:ss')  SAMPLE_TIME,o.object_name  OBJECT_NAME,"+
	     " o.object_type OBJECT_TYPE,o.owner OWNER, nvl(ash.event,'0') EVENT_NAME, (sum(ash.time_waited)/(1000*1000)) TOTAL_WAIT_TIME"+
	     " from v$active_session_history ash, dba_objects o"+
	     " where ash.sample_time between sysdate - "+duration+"/1440 and sysdate and ash.current_obj# = o.object_id and "+
	     "ash.event > '0' and ash.time_waited > '0' and owner not in ('SYS','SYSTEM','SYSMAN') "+
	     "group by o.object_name, o.object_type, ash.event,ash.sample_time,o.owner order by 5 ";
        try {
	   // A multitenant CDB root is not queried. The info message is logged when the counter is 0
	   // or above 3, so it appears on the 1st, 5th, 9th skipped call and so on. A non-CDB
	   // multitenant database connects through the service connection.
	   if(isMultitenantDb)
	   {
	       		if(isCDB)
            	       {
			    	if(msgLogCounter > 3 || msgLogCounter == 0){
					logToErrorFile("INFO","OraObjWaitEventTest doesnot run for CDB : ","targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter=0;
	    		    	}
			    	msgLogCounter++;
	        	    return;
	           	}
		   	else
	    	    		conn = ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);
	   	}
           else
	    	conn = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
        if(conn == null)  
	{
		logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
		return;
        }
        try
        {
            // If the statement cannot be created, the connection is closed and the run ends
            // without measures.
            stmt = conn.createStatement();
        }
	catch(Exception exp)
        {
           logToErrorFile("Error :","OraObjWaitEventTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,exp.toString());
        	exp.printStackTrace();
        	 try {
                 if(conn != null)
                         conn.close();
             } 
        	 catch (Exception ex) {
             }
        	 return;
        }    
        result = stmt.executeQuery(sql);
	String sampleTime = "", objectName="", objectType = "",owner="",eventName="";
	double totWaitTime=0.0;
	Hashtable rowWiseHash = new Hashtable();
	ArrayList rowWiseData = new ArrayList();
	ArrayList returnData = new ArrayList();
	// Each row becomes six values in a fixed order: time, object, type, owner, event, seconds.
	// Rows are collected in a list under their event name.
	while(result.next())
  	{
	    rowWiseData = new ArrayList();
	    sampleTime = result.getString("SAMPLE_TIME");
	    objectName = result.getString("OBJECT_NAME");
	    objectType = result.getString("OBJECT_TYPE");
	    owner = result.getString("OWNER");
	    eventName = result.getString("EVENT_NAME");
	    totWaitTime = result.getDouble("TOTAL_WAIT_TIME");
            rowWiseData.add(sampleTime);	
            rowWiseData.add(objectName);
            rowWiseData.add(objectType);
            rowWiseData.add(owner);
            rowWiseData.add(eventName);	
	    rowWiseData.add(new Double(totWaitTime));
	    if(!rowWiseHash.containsKey(eventName))
	   {
		    ArrayList tempData = new ArrayList();
		    tempData.add(rowWiseData);
		    rowWiseHash.put(eventName,tempData);
	   }
	    else
 	   {
		    ArrayList tempData=(ArrayList)rowWiseHash.get(eventName);
		    tempData.add(rowWiseData);
		    rowWiseHash.put(eventName,tempData);
	   } 
	}
  	// Closes the resources as soon as all rows are read; the finally block closes them again, and
  	// any error here is ignored.
  	try
        {
             if(result != null)
             result.close();
             if(stmt != null)
              stmt.close();
             if(conn != null)
	     {
                  conn.close();
	     }
        }
	catch(Exception ex)
	{
	}
	double avgTotalWaitTime=-5.0,totWTime=0.0,eventWiseWCount = 0.0;
	ArrayList eventWiseData = new ArrayList();
	// Replaced on every run that gets this far, so detail from the previous run is dropped even
	// when the query returns no rows. In that case no measures are added either.
	DDhash = new Hashtable();
	Enumeration en = rowWiseHash.keys();
	String rowWiseDataStr = "";
	Hashtable eventWaitHash = new Hashtable();
	while(en.hasMoreElements())
        {
            String key=(String)en.nextElement();
 	    ArrayList rowWiseData2 = (ArrayList)rowWiseHash.get(key);
	    int eventWiseCount = rowWiseData2.size();
	    if(rowWiseData2 != null && eventWiseCount > 0)
	    {
	    	eventWiseData = new ArrayList();
	    	rowWiseDataStr = "";
		totWTime=0.0;
		avgTotalWaitTime=-5.0;
	    	eventWiseWCount = 0.0;
		ArrayList storeData = new ArrayList();
		// Sums the wait seconds of every row for the event and counts the rows. Each row is also
		// joined with '#' into the six-field string the detail class splits back apart.
		for(int j=0;j<eventWiseCount;j++)
	    	{
			eventWiseWCount++;
			storeData = (ArrayList)rowWiseData2.get(j);		
		        sampleTime =(String)storeData.get(0);
        		objectName =(String)storeData.get(1);
        		objectType =(String)storeData.get(2);
        		owner =(String)storeData.get(3);
        		eventName =(String)storeData.get(4);
        		totWaitTime =(Double)storeData.get(5);
        		totWTime+=totWaitTime;
        		rowWiseDataStr=sampleTime+"#"+objectName+"#"+objectType+"#"+owner+"#"+eventName+"#"+totWaitTime;	
        		eventWiseData.add(rowWiseDataStr);
	    	}
		// total wait time and wait count of the event
		ArrayList eventWaitData = new ArrayList();
		eventWaitData.add(new Double(totWTime));
		eventWaitData.add(new Double(eventWiseWCount));
		eventWaitHash.put(key,eventWaitData);
	      	DDhash.put(key,eventWiseData); 
	    }
	   else
           {
              // A key whose list is empty is reported with -5 for both measures.
              ArrayList eventResetArray=new ArrayList();
              eventResetArray.add(new Double(-5)); //monitor group reset code  
              eventResetArray.add(new Double(-5)); //monitor group reset code
              addNewMeasure(key,eventResetArray);
	   } 
	}
	Enumeration en1 = eventWaitHash.keys();
	String tempKey="";
	double tempTot=0;
	// The average is total divided by count. For example, rows of 0.2, 0.5 and 0.8 seconds give
	// 1.5 / 3 = 0.5. Each event is added as [average, count], matching the measure count of 2.
	while(en1.hasMoreElements())
	{
	  tempKey = (String)en1.nextElement();
		ArrayList eventWaitData = (ArrayList)eventWaitHash.get(tempKey);
		tempTot = (Double)eventWaitData.get(0);
		double tempWCount = (Double)eventWaitData.get(1);
		double avgEventWaitTime=-5.0;
		if(tempWCount > 0)
			avgEventWaitTime=(tempTot/tempWCount);
		ArrayList avgEventData = new ArrayList();
	        avgEventData.add(new Double(avgEventWaitTime));
        	avgEventData.add(new Double(tempWCount));
        	addNewMeasure(tempKey,avgEventData);
       }   	  
     }
       catch(Exception e)
        {
       	    logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
            e.printStackTrace();
        	errorMsg = new String("Exception while executing  OraObjWaitEventTest for target: " + targetHost);
        }
	finally
        {
            try
            {
                if(result != null)
                result.close();
                if(stmt != null)
                stmt.close();
                if(conn != null)
		{
                conn.close();
		}
            }
            catch(Exception ex)
            {
                System.out.println("Exception Occured in ["+this.getClass().getName()+"].computeMeasures() in finally block :"+ex.toString());
            }
        }
    }
    /**
     * A single call reaches at most the baseline step, so this run records no measures.
     */
    public static void main(String[] args) {
        OraObjWaitEventTest oraObjWaitEventTest = new OraObjWaitEventTest(args);
        Hashtable Objdtset_num = new Hashtable();
        oraObjWaitEventTest.computeMeasures(Objdtset_num);
    }
    private static final int i_measureCount = 2;
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Counts skipped CDB runs to throttle the info log.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled  = false;
    private boolean isInitCheckNeeded = true;
}
