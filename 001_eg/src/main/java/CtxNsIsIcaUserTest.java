/*
 * Turns the per-user ICA figures available after collectMetrics into one measure row per user, and
 * builds the per-session detail rows that CtxNsIsIcaUserTest_DD later prints. computeMeasures
 * looks up this test's reportingName in three inherited tables: user rows, HDX desktop session
 * rows and ICA app session rows, each keyed by user key. It walks every user once. For each user
 * it converts the user row to doubles, adds a 22-entry row for each desktop session and for each
 * app session with no desktop session of the same id, counts those sessions and passes the values
 * to addNewMeasure. Start times are kept across polls in two hashes keyed by session id, and
 * unseen ids are swept out at the end of each poll.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsIcaUserTest extends CtxNsIsTestBase{

    /**
     * Maps a user key to the user name from column 10 of that user's row, and is public so
     * CtxNsIsIcaUserTest_DD can read it. computeMeasures only adds or overwrites entries, so keys
     * from earlier polls remain until freeTest replaces the table.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Maps a user key to the list of 22-entry session rows built in the current poll. It is
     * rebuilt at the start of each computeMeasures call, so CtxNsIsIcaUserTest_DD sees only the
     * latest poll's sessions.
     */
    public Hashtable activeSessionsDDHash = new Hashtable();
    
    /**
     * These two lists hold the app and desktop session ids reported in the current poll. The
     * sweeps after the user loop use them to drop stored start times of sessions that were not
     * reported.
     */
    private ArrayList currentAppSessionsList = new ArrayList();
    private ArrayList currentDesktopSessionsList = new ArrayList();
    
    /*   App sessions previous  Hash for start time computation :
     *        key:  appSessionId
     *        values :  sessionStartTime
     */
    private Hashtable previousAppSessionsHash = new Hashtable();

    /*   Desktop sessions previous  Hash for start time computation :
     *        key:  desktopSessionId
     *        values :  sessionStartTime
     */
    private Hashtable previousDesktopSessionsHash = new Hashtable();

    
    /**
     * Hands args to CtxNsIsTestBase, then passes the inherited measureCount to setMeasureCount and
     * sets the inherited isNewDynamicInfoTest flag.
     */
    public CtxNsIsIcaUserTest(String []args)
    {
    	super(args);
    	setMeasureCount(measureCount);
    	isNewDynamicInfoTest = true;
    }

   /**
    * Replaces both public tables with empty ones, and is the only place ddHash is emptied. The
    * start-time hashes and the session id lists are left as they are.
    */
   public void freeTest(){
	   ddHash = new Hashtable();
	   activeSessionsDDHash = new Hashtable();
    }



	/**
	 * Runs one poll. Any exception, such as a ClassCastException from a column holding an
	 * unexpected type, ends the poll at that point: later users get no measures and the start-time
	 * sweeps do not run.
	 */
	public void computeMeasures(Hashtable params){
        
        try {

        	// Reset per poll. The sweeps after the user loop rely on these lists holding only ids
        	// seen in this call.
        	currentAppSessionsList = new ArrayList();
        	currentDesktopSessionsList = new ArrayList();
        	activeSessionsDDHash = new Hashtable();
 		    
            // Called first in every poll; the inherited tables are read only after it returns.
            collectMetrics();


            Hashtable userHash = null;
            if((icaUserHash != null) && (icaUserHash.containsKey(reportingName))){
            	userHash = (Hashtable) icaUserHash.get(reportingName);
            }
            // With no user rows for this reportingName the method returns here. This also skips
            // the sweeps at the end, so stored start times survive a poll that reports no users.
            if((userHash == null) || (userHash.size() == 0)){
            	return;
            }
            
            // Both session tables map a user key to a list of session rows. When a table has no
            // entry for this reportingName, an empty table is used instead, so the per-user
            // lookups below yield null rather than failing.
            Hashtable icaSessionHash_IcaUserTest = null;
        	if((icaSessionHash != null) && (icaSessionHash.containsKey(reportingName))){
        		icaSessionHash_IcaUserTest = (Hashtable) icaSessionHash.get(reportingName);
        	}
        	if(icaSessionHash_IcaUserTest == null){
        		icaSessionHash_IcaUserTest = new Hashtable();
        	}
            

            Hashtable hdxSessionHash_IcaUserTest = null;
        	if((hdxDesktopSessionHash != null) && (hdxDesktopSessionHash.containsKey(reportingName))){
        		hdxSessionHash_IcaUserTest = (Hashtable) hdxDesktopSessionHash.get(reportingName);
        	}
        	if(hdxSessionHash_IcaUserTest == null){
        		hdxSessionHash_IcaUserTest = new Hashtable();
        	}
        	
            Enumeration  userKeys = userHash.keys();
            String userKey = null;
            // Each user key leads to one addNewMeasure call, unless its row is null or has fewer
            // than 14 entries. Column 0 is never read; columns 1 to 13 are.
            while (userKeys.hasMoreElements()) {
            	userKey = (String)userKeys.nextElement();
            	
		    	ArrayList userList = (ArrayList)userHash.get(userKey);
		    	if((userList == null) || (userList.size() < 14)){
		    		continue;
		    	}
		    	
		    	// desktop sessions plus app sessions not backed by a desktop session
		    	int sessionCount_curr = 0;

		    	
		    	Double avgClientDelay_ObjVal = (Double)userList.get(1);
				Double avgServerDelay_ObjVal = (Double)userList.get(2);
				Double dataReceived_ObjVal = (Double)userList.get(3);
				Double dataSent_ObjVal = (Double)userList.get(4);
				Double dataTotal_ObjVal = (Double)userList.get(5);
		    	Integer ddCount_ObjVal = (Integer)userList.get(6);
				Integer appCount_ObjVal = (Integer)userList.get(7);
				Double userAvgBW_ObjVal = (Double)userList.get(8);
				Double userBWLimit_ObjVal = (Double)userList.get(9);
		    	String userName = (String)userList.get(10);
				Integer userWSCount_ObjVal = (Integer)userList.get(11);
				Integer userSSCount_ObjVal = (Integer)userList.get(12);
				Double avgSessionBW_ObjVal = (Double)userList.get(13);
		    	
			 	// A null name, or "App Not Launched" in any letter case, is kept out of ddHash. An
			 	// entry stored for the key in an earlier poll is not removed.
			 	if((userName != null) && (!userName.equalsIgnoreCase("App Not Launched"))){
					ddHash.put(userKey, userName);
				}

			 	
			 	// Missing numeric columns default to -5, except the client delay and the two
			 	// counts, which default to 0. A value of -1 in any of those three columns is also
			 	// turned into 0.
			 	double avgClientDelay = 0;
				double avgServerDelay = -5;
				double dataReceived = -5;
				double dataSent = -5;
				double dataTotal = -5;
		    	double ddCount = -5;
				double appCount = -5;
				double userAvgBW = -5;
				double userBWLimit = -5;
		    	double userWSCount = 0;
				double userSSCount = 0;
				double avgSessionBW = -5;
			 	
	            if(avgClientDelay_ObjVal != null){
	            	avgClientDelay = avgClientDelay_ObjVal.doubleValue();
	            	if(avgClientDelay == -1){
	            		avgClientDelay = 0;
	            	}
	            }
	            
	            if(avgServerDelay_ObjVal != null){
	            	avgServerDelay = avgServerDelay_ObjVal.doubleValue();
	            	// Only positive values are scaled, so 2500 becomes 2.5, while 0, -1 and other
	            	// non-positive values pass through unchanged.
	            	if(avgServerDelay > 0){
	            		avgServerDelay = avgServerDelay / (double)1000;
	            	}
	            }
	            
	            if(dataReceived_ObjVal != null){
	            	dataReceived = dataReceived_ObjVal.doubleValue();
	            }
	            if(dataSent_ObjVal != null){
	            	dataSent = dataSent_ObjVal.doubleValue();
	            }
	            if(dataTotal_ObjVal != null){
	            	dataTotal = dataTotal_ObjVal.doubleValue();
	            }
	            if(ddCount_ObjVal != null){
	            	ddCount = ddCount_ObjVal.intValue();
	            }
	            if(appCount_ObjVal != null){
	            	appCount = appCount_ObjVal.intValue();
	            }
	            if(userAvgBW_ObjVal != null){
	            	userAvgBW = userAvgBW_ObjVal.doubleValue();
	            }
	            if(userBWLimit_ObjVal != null){
	            	userBWLimit = userBWLimit_ObjVal.doubleValue();
	            }
	            if(userWSCount_ObjVal != null){
	            	userWSCount = userWSCount_ObjVal.intValue();
	            	if(userWSCount == -1){
	            		userWSCount = 0;
	            	}
	            }
	            if(userSSCount_ObjVal != null){
	            	userSSCount = userSSCount_ObjVal.intValue();
	            	if(userSSCount == -1){
	            		userSSCount = 0;
	            	}
	            }
	            
	           if(avgSessionBW_ObjVal != null){
	        	   avgSessionBW = avgSessionBW_ObjVal.doubleValue();
					// Positive values are divided by 1024, so 2048 becomes 2.0; non-positive
					// values stay as read.
					if(avgSessionBW > 0){
						avgSessionBW = avgSessionBW / (double)1024;
					}
				}
	            
	            // add DD_active_sessions data
    			ArrayList icaSessionList_UserTest = (ArrayList)hdxSessionHash_IcaUserTest.get(userKey);
    			// Desktop session rows come from the HDX desktop table. sessionCount_curr takes
    			// the size of the whole list before any row is checked for length.
    			if((icaSessionList_UserTest != null) && (icaSessionList_UserTest.size() != 0)){
    				int icaSessionListCount = icaSessionList_UserTest.size();
    				sessionCount_curr =  icaSessionListCount; // dynamic info metric
    				
    				for(int i = 0 ; i < icaSessionListCount ; i++) {
    					ArrayList activeSessionsList = (ArrayList)icaSessionList_UserTest.get(i);
    					// Rows need at least 38 entries because column 37 is the last one read.
    					if((activeSessionsList == null) || (activeSessionsList.size() < 38)){
    						continue;
    					}
    					
    		            String desktopId = (String)activeSessionsList.get(0);
	    		        String userName_DD = (String)activeSessionsList.get(1);
	    		        Double avgNetworkDelay_ObjVal = (Double)activeSessionsList.get(15);
	    		        Integer anyActiveSession_ObjVal = (Integer)activeSessionsList.get(21);
	    		        Integer AppCount_ObjVal = (Integer)activeSessionsList.get(22);
	    		        String lastClientname = (String)activeSessionsList.get(16);
	    		        String operatingSystem = (String)activeSessionsList.get(17);
	    		        String desktopIp = (String)activeSessionsList.get(18);
	    		        String connectionmode = (String)activeSessionsList.get(25);
	    		        String flash = (String)activeSessionsList.get(26);
	    		        String screenResolution = (String)activeSessionsList.get(27);
	    		        Integer dpiFactor_ObjVal = (Integer)activeSessionsList.get(28);
	    		        Integer deviceTypeFlashVersion_ObjVal = (Integer)activeSessionsList.get(29);
	    		        Integer sessionTime_ObjVal = (Integer)activeSessionsList.get(30);
	    		        Integer reconnectCount_ObjVal = (Integer)activeSessionsList.get(31);
	    		        String citrixCenter = (String)activeSessionsList.get(32);
	    		        String citrixDesktop = (String)activeSessionsList.get(33);
	    		        String domain = (String)activeSessionsList.get(34);
	    		        String launchTime = (String)activeSessionsList.get(35);
	    		        Double panningMetric_ObjVal = (Double)activeSessionsList.get(36);
	    		        Double graphicsMetric_ObjVal = (Double)activeSessionsList.get(37);

	    		        double avgNetworkDelay = -5;
	    		        double anyActiveSession = -5;
	    		        double appCount_desktop = -5;
	    		        double deviceTypeFlashVersion = -5;
	    		        double panningMetric = -5;
	    		        double graphicsMetric = -5;

	    		        // Numeric columns that are null stay -5 in the output row. String and
	    		        // Integer columns are copied as read, nulls included.
	    		        if(avgNetworkDelay_ObjVal != null){
	    		        	avgNetworkDelay = avgNetworkDelay_ObjVal.doubleValue();
	    		        }
	    		        if(anyActiveSession_ObjVal != null){
	    		        	anyActiveSession = anyActiveSession_ObjVal.intValue();
	    		        }
	    		        if(AppCount_ObjVal != null){
	    		        	appCount_desktop = AppCount_ObjVal.intValue();
	    		        }
	    		        if(deviceTypeFlashVersion_ObjVal != null){
	    		        	deviceTypeFlashVersion = deviceTypeFlashVersion_ObjVal.intValue();
	    		        }
	    		        if(panningMetric_ObjVal != null){
	    		        	panningMetric = panningMetric_ObjVal.doubleValue();
	    		        }
	    		        if(graphicsMetric_ObjVal != null){
	    		        	graphicsMetric = graphicsMetric_ObjVal.doubleValue();
	    		        }
	    		        
	    		        // The desktop id serves as the session id. It is added to the current list
	    		        // before the start-time lookup, so the end-of-poll sweep keeps its stored
	    		        // start time.
	    		        String sessionId = desktopId;  // dynamic info metric
	    		        currentDesktopSessionsList.add(sessionId);
	    		        // keep the start time first seen for this session
	    		        String startTime = (String)previousDesktopSessionsHash.get(sessionId);  // dynamic info metric
	    		        // Only a session missing from the hash gets a new start time, from
	    		        // getSessionStartTime applied to the network delay column. Later polls
	    		        // reuse the stored string until the sweep drops the id.
	    		        if(startTime == null){
	    		        	startTime = getSessionStartTime(avgNetworkDelay);
	    		        	previousDesktopSessionsHash.put(sessionId, startTime);
	    		        }
	    		        double workTime = avgNetworkDelay;  // dynamic info metric

	    		        String anyattribute = "-"; // dynamic info metric
	    		        // Only an exact 0 gives "No". Any other value, including the -5 left when
	    		        // the column is null, gives "Yes", so the "-" initial value is never kept.
	    		        // The two checks below follow the same rule.
	    		        if(anyActiveSession == 0){
	    		        	anyattribute = "No"; // dynamic info metric
	    		        }else{
	    		        	anyattribute = "Yes"; // dynamic info metric
	    		        }
	    		        String networkAssessorVisible = "-"; // dynamic info metric
	    		        if(appCount_desktop == 0){
	    		        	networkAssessorVisible = "No"; // dynamic info metric
	    		        }else{
	    		        	networkAssessorVisible = "Yes"; // dynamic info metric
	    		        }
	    		        String connectedViaAIOCA = "-"; // dynamic info metric
	    		        if(deviceTypeFlashVersion == 0){
	    		        	connectedViaAIOCA = "No"; // dynamic info metric
	    		        }else{
	    		        	connectedViaAIOCA = "Yes"; // dynamic info metric
	    		        }
	    		        
	    		        // CtxNsIsIcaUserTest_DD reads this 22-entry row by position. The
	    		        // app-session loop builds its rows in the same order, so both builders and
	    		        // the reader must change together.
	    		        ArrayList activeSessionList = new ArrayList();
	    		        activeSessionList.add(userName_DD);
	    		        activeSessionList.add(sessionId);
	    		        activeSessionList.add(startTime);
	    		        activeSessionList.add(new Double(workTime));
	    		        activeSessionList.add(lastClientname);
	    		        activeSessionList.add(operatingSystem);
	    		        activeSessionList.add(desktopIp);
	    		        activeSessionList.add(connectionmode);
	    		        activeSessionList.add(flash);
	    		        activeSessionList.add(anyattribute);
	    		        activeSessionList.add(networkAssessorVisible);
	    		        activeSessionList.add(screenResolution);
	    		        activeSessionList.add(dpiFactor_ObjVal);
	    		        activeSessionList.add(connectedViaAIOCA);
	    		        activeSessionList.add(sessionTime_ObjVal);
	    		        activeSessionList.add(reconnectCount_ObjVal);
	    		        activeSessionList.add(citrixCenter);
	    		        activeSessionList.add(citrixDesktop);
	    		        activeSessionList.add(domain);
	    		        activeSessionList.add(launchTime);
	    		        activeSessionList.add(new Double(panningMetric));
	    		        activeSessionList.add(new Double(graphicsMetric));

	    		        // Gets or creates the user's row list. The put is what stores a newly
	    		        // created list; for an existing list it puts the same list back.
	    		        ArrayList activeSessionDDUserList = (ArrayList)activeSessionsDDHash.get(userKey);
	    		        if(activeSessionDDUserList == null){
	    		        	activeSessionDDUserList = new ArrayList();
	    		        }
	    		        activeSessionDDUserList.add(activeSessionList);
	    		        activeSessionsDDHash.put(userKey, activeSessionDDUserList);
    				}
    				
    			}
    			
    			// add DD_active_sessions data
    			ArrayList icaSessionList = (ArrayList)icaSessionHash_IcaUserTest.get(userKey);
    			// App session rows come from the ICA session table. This loop runs whether or not
    			// the user had any desktop rows.
    			if((icaSessionList != null) && (icaSessionList.size() != 0)){

    				
	    			int sessionCount = icaSessionList.size();
	    			
	    			for(int i = 0 ; i < sessionCount ; i++) {
	    				ArrayList activeSessionsList = (ArrayList)icaSessionList.get(i);
	    				// App rows need at least 37 entries because column 36 is the last one
	    				// read.
	    				if((activeSessionsList == null) || (activeSessionsList.size() < 37)){
	    					continue;
	    				}

	    				String appSessionId = (String)activeSessionsList.get(0);
	    				
	    				// verify whether the desktop session with the same session id exists, if it is exists igonore this app session
	    				boolean desktopSessionFound = false;
	    				// Scans the same user's desktop rows, skipping short ones as the desktop
	    				// loop does. With m app rows and n desktop rows, this makes up to m × n id
	    				// comparisons.
	    				if((icaSessionList_UserTest != null) && (icaSessionList_UserTest.size() > 0)){
							int desktopCount = icaSessionList_UserTest.size();
							for(int z = 0 ; z < desktopCount ; z++){
								ArrayList desktopList = (ArrayList)icaSessionList_UserTest.get(z);
								if((desktopList == null) || (desktopList.size() < 38)){
									continue;
								}
								String desktopSessionId = (String)desktopList.get(0);
								if(appSessionId.equals(desktopSessionId)){
									desktopSessionFound = true;
									break;
								}
							}
						}
	    				
	    				// A matching app session is skipped before its id reaches
	    				// currentAppSessionsList. Any start time stored for that id as an app
	    				// session is therefore removed by the sweep.
	    				if(desktopSessionFound){
							continue;
						}

	    				// For example, 3 desktop rows and 2 app rows, one of which shares a
	    				// desktop id, give a session count of 4.
	    				sessionCount_curr++;
	    				
    		            // App rows have no user name column, so the first entry of the output row
    		            // is "-".
    		            String userName_DD = "-"; // dynamic info metric
    		            Double launchTime_ObjVal = (Double)activeSessionsList.get(14);
    		            Integer anyActiveSession_ObjVal = (Integer)activeSessionsList.get(17);
    		            Integer AppCount_ObjVal = (Integer)activeSessionsList.get(18);
    		            String lastClientname = (String)activeSessionsList.get(21);
    		            String operatingSystem = (String)activeSessionsList.get(22);
    		            String desktopIp = (String)activeSessionsList.get(23);
    		            String connectionmode = (String)activeSessionsList.get(24);
    		            String flash = (String)activeSessionsList.get(25);
    		        	String screenResolution = (String)activeSessionsList.get(26);
    		        	Integer dpiFactor_ObjVal = (Integer)activeSessionsList.get(27);
    		        	Integer deviceTypeFlashVersion_ObjVal = (Integer)activeSessionsList.get(28);
    		        	Integer sessionTime_ObjVal = (Integer)activeSessionsList.get(29);
    		        	Integer reconnectCount_ObjVal = (Integer)activeSessionsList.get(30);
    		        	String citrixCenter = (String)activeSessionsList.get(31);
    		        	String citrixDesktop = (String)activeSessionsList.get(32);
    		        	String domain = (String)activeSessionsList.get(33);
    		        	String launchTime_1 = (String)activeSessionsList.get(34);
    		        	Double panningMetric_ObjVal = (Double)activeSessionsList.get(35);
    		        	Double graphicsMetric_ObjVal = (Double)activeSessionsList.get(36);
    		        	
    		        	double launchTime = -5;
    		        	double anyActiveSession = -5;
    		        	double appCount_desktop = -5;
    		        	double deviceTypeFlashVersion = -5;
	    		        double panningMetric = -5;
	    		        double graphicsMetric = -5;
    		        	
    		            if(launchTime_ObjVal != null){
    		            	launchTime = launchTime_ObjVal.doubleValue();
    		            }
    		            if(anyActiveSession_ObjVal != null){
    		            	anyActiveSession = anyActiveSession_ObjVal.intValue();
    		            }
    		            if(AppCount_ObjVal != null){
    		            	appCount_desktop = AppCount_ObjVal.intValue();
    		            }
    		            if(deviceTypeFlashVersion_ObjVal != null){
    		            	deviceTypeFlashVersion = deviceTypeFlashVersion_ObjVal.intValue();
    		            }
    		            if(panningMetric_ObjVal != null){
    		            	panningMetric = panningMetric_ObjVal.doubleValue();
    		            }
    		            if(graphicsMetric_ObjVal != null){
    		            	graphicsMetric = graphicsMetric_ObjVal.doubleValue();
    		            }
    		            
    		            String sessionId = appSessionId;  // dynamic info metric
    		            // keep the start time first seen for this session
    		            String startTime = (String)previousAppSessionsHash.get(sessionId);  // dynamic info metric
    		            // The start time here comes from column 14, read as launchTime. The id is
    		            // added to currentAppSessionsList after the lookup rather than before it,
    		            // which has the same effect because the sweeps run only after all users.
    		            if(startTime == null){
    		            	startTime = getSessionStartTime(launchTime);
    		            	previousAppSessionsHash.put(sessionId, startTime);
    		            }
    		            currentAppSessionsList.add(sessionId);
	    		        double workTime = launchTime;  // dynamic info metric

	    		        String anyattribute = "-"; // dynamic info metric
	    		        if(anyActiveSession == 0){
	    		        	anyattribute = "No"; // dynamic info metric
	    		        }else{
	    		        	anyattribute = "Yes"; // dynamic info metric
	    		        }
	    		        
	    		        String networkAssessorVisible = "-"; // dynamic info metric
	    		        if(appCount_desktop == 0){
	    		        	networkAssessorVisible = "No"; // dynamic info metric
	    		        }else{
	    		        	networkAssessorVisible = "Yes"; // dynamic info metric
	    		        }
	    		        
	    		        String connectedViaAIOCA = "-"; // dynamic info metric
	    		        if(deviceTypeFlashVersion == 0){
	    		        	connectedViaAIOCA = "No"; // dynamic info metric
	    		        }else{
	    		        	connectedViaAIOCA = "Yes"; // dynamic info metric
	    		        }
	    		        
	    		        ArrayList activeSessionList = new ArrayList();
	    		        activeSessionList.add(userName_DD);
	    		        activeSessionList.add(sessionId);
	    		        activeSessionList.add(startTime);
	    		        activeSessionList.add(new Double(workTime));
	    		        activeSessionList.add(lastClientname);
	    		        activeSessionList.add(operatingSystem);
	    		        activeSessionList.add(desktopIp);
	    		        activeSessionList.add(connectionmode);
	    		        activeSessionList.add(flash);
	    		        activeSessionList.add(anyattribute);
	    		        activeSessionList.add(networkAssessorVisible);
	    		        activeSessionList.add(screenResolution);
	    		        activeSessionList.add(dpiFactor_ObjVal);
	    		        activeSessionList.add(connectedViaAIOCA);
	    		        activeSessionList.add(sessionTime_ObjVal);
	    		        activeSessionList.add(reconnectCount_ObjVal);
	    		        activeSessionList.add(citrixCenter);
	    		        activeSessionList.add(citrixDesktop);
	    		        activeSessionList.add(domain);
	    		        activeSessionList.add(launchTime_1);
	    		        activeSessionList.add(new Double(panningMetric));
	    		        activeSessionList.add(new Double(graphicsMetric));

	    		        ArrayList activeSessionDDUserList = (ArrayList)activeSessionsDDHash.get(userKey);
	    		        if(activeSessionDDUserList == null){
	    		        	activeSessionDDUserList = new ArrayList();
	    		        }
	    		        activeSessionDDUserList.add(activeSessionList);
	    		        activeSessionsDDHash.put(userKey, activeSessionDDUserList);
	    			}
	    			
    				
    			}
	    		        
    			
    			// The first nine values are always sent. A measureCount above 9 adds the two
    			// counts and the session count, and above 12 adds the session bandwidth, giving 9,
    			// 12 or 13 values.
    			ArrayList retList = new ArrayList();
	        	retList.add(new Double(avgClientDelay));
	        	retList.add(new Double(avgServerDelay));
	        	retList.add(new Double(dataReceived));
	        	retList.add(new Double(dataSent));
	        	retList.add(new Double(dataTotal));
	        	retList.add(new Double(ddCount));
	        	retList.add(new Double(appCount));
	        	retList.add(new Double(userAvgBW));
	        	retList.add(new Double(userBWLimit));

	  	    	if(measureCount > 9){
	  	    		retList.add(new Double(userWSCount));
	  	    		retList.add(new Double(userSSCount));
	  	    		retList.add(new Double(sessionCount_curr));
				
			    	if(measureCount > 12){
			    		retList.add(new Double(avgSessionBW));
			    	}
	            }
	        	

	        	// Called once per user key, after that user's session rows are already in
	        	// activeSessionsDDHash.
	        	addNewMeasure(userKey, retList);
            }
            // Once every user is done: removing through Hashtable.keys() while iterating is
            // tolerated because that Enumeration does not fail fast. It drops ids absent from
            // this poll.
            Enumeration previousDesktopSessionsKeys = previousDesktopSessionsHash.keys();
            // A start time survives only while its id is reported in every poll. For example, an
            // id missing from one poll and reported again later gets a fresh start time from
            // getSessionStartTime.
            while (previousDesktopSessionsKeys.hasMoreElements()) {
            	String tempKey = (String)previousDesktopSessionsKeys.nextElement();
            	if(!currentDesktopSessionsList.contains(tempKey)){
            		previousDesktopSessionsHash.remove(tempKey);
            	}
            }
            Enumeration previousAppSessionsKeys = previousAppSessionsHash.keys();
            while (previousAppSessionsKeys.hasMoreElements()) {
            	String tempKey = (String)previousAppSessionsKeys.nextElement();
            	if(!currentAppSessionsList.contains(tempKey)){
            		previousAppSessionsHash.remove(tempKey);
            	}
            }
        }catch(Exception e){
			// Reported three ways: a console line, the error file with the full stack trace, and
			// standard error.
			System.out.println("[CtxNsIsIcaUserTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR", "CtxNsIsIcaUserTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
    }
}
