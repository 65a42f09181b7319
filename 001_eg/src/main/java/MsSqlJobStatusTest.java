/*
 * Measures SQL Server Agent jobs named in the jobname parameter. The constructor turns the comma
 * separated names into quoted SQL literals and builds one query for the newest outcome rows of
 * each job. Each computeMeasures call opens a connection to msdb, runs that query through
 * executeQuery and closes the connection. executeQuery compares every row with the run date and
 * time kept from the previous call in previousJobHash, so only newer runs count. For each job it
 * reports the run count, the average elapsed seconds and a status code, and it fills ddHash with
 * one record per new run for MsSqlJobStatusTest_DD. The first call only seeds previousJobHash and
 * reports default measures, so real measures appear from the second call on.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/*
Reports the status of user given SQL Server Agent jobs. It works against the DB msdb and reads
msdb.dbo.sysjobhistory, msdb.dbo.sysjobs and msdb.dbo.sysjobschedules.
*/
public class MsSqlJobStatusTest extends GenericTest {
    /**
     * Connection helper, created fresh in each computeMeasures call and closed and cleared before
     * that call returns.
     */
    public MsSqlDbStats sp = null;
    /**
     * Connection parameters read in the constructor; handleMultipleJobList rewrites userJobName
     * from raw names into quoted SQL literals.
     */
    public String user,password,userJobName,instance = null,domain = "none",ssl="false";
    // Column delimiter of the query results and of the drill-down records
    public String delim = ";";
    /**
     * Trimmed, unquoted job names in input order. Reporting matches measures against this list and
     * gives default measures to any name without new runs.
     */
    public ArrayList userJobList = new ArrayList();
    /**
     * Maps a job name to a two-element list [run date, run time] as Doubles, taken from the
     * previous successful executeQuery, or to an empty list when that call got no rows. While the
     * map is empty, no real measures or drill-down records are produced.
     */
    private Hashtable previousJobHash = new Hashtable();
    private ArrayList currentDtList = null; //date,time
    /**
     * True when the jobname parameter contains a comma, which switches the query from '=' to an IN
     * list.
     */
    private boolean isMultipleJobs = false; 
    /**
     * Maps a job name to a list of drill-down records of seven delim-separated fields. It is
     * rebuilt on each executeQuery and read by MsSqlJobStatusTest_DD.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Three measures per job, in this order: number of new runs, average elapsed seconds, status
     * code (1 Success, 0 Failed, 3 Cancelled).
     */
    private static final int numMeasures = 3;
    //For passive and error conditions
    private double defValue = -1; 
    /**
     * Gates the extra console output in handleMultipleJobList and addDefaultMeasures.
     */
    private boolean debug = false;
    private boolean isNTLMv2 = false;

    //Query for the recent runs of the configured jobs
    private String jobStatsQuery = ""; 
    
    /**
     * Resets the drill-down map and the date/time list to new empty collections.
     */
    public void freeTest() 
    {
        ddHash = new Hashtable();
        currentDtList = new ArrayList();
    }  

    /**
     * Order matters here: handleMultipleJobList must run before the query is built, because it
     * quotes userJobName and sets isMultipleJobs, which choose between '=' and IN.
     */
    public MsSqlJobStatusTest(String args[]) {
        // Invoke the superclass constructor
        super(args);

        //Set the number of measures
        setMeasureCount(numMeasures);

        user = getValueForParam("user");
        password = getValueForParam("password");
        userJobName = getValueForParam("jobname");
        instance = getValueForParam("instance");
        domain = getValueForParam("domain");
        ssl=getValueForParam("ssl");
        
        if (domain == null) {
            domain = "none";
        }
        
        // The job name parameter may hold comma separated job names
        handleMultipleJobList();

        // A missing password, or the word NULL or none in any case, becomes an empty password.
        if ((password == null) || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }

        // Passive tests report -5 instead of -1 for values that could not be taken.
        if (isPassive) {
            defValue = -5;
        }
        String isntlmv2_str = getValueForParam("isntlmv2");
        // Only true, yes or y (trimmed, any case) turn NTLMv2 on; any other value, including a
        // missing one, leaves it off.
        if((isntlmv2_str!=null)&&((isntlmv2_str.trim().equalsIgnoreCase("true"))||(isntlmv2_str.trim().equalsIgnoreCase("yes"))||(isntlmv2_str.trim().equalsIgnoreCase("y")))){
            this.isNTLMv2=true;
        }
        else{
            this.isNTLMv2=false;
        }
        // y or yes becomes true; any other value, including null, is passed to MsSqlDbStats as
        // given.
        if(ssl!=null){
            if((ssl.trim().equalsIgnoreCase("y"))||(ssl.trim().equalsIgnoreCase("yes"))){
                ssl="true";
            }
        }
        String clsName = "";
        String jobNameStr = "";
        
        // userJobName is already quoted at this point, so the names A and B's give sj.name in
        // ('A','B''s'), and a single A gives sj.name = 'A'.
        if (isMultipleJobs) {
            jobNameStr = "sj.name in ("+userJobName+")"; 
        }
        else {
            jobNameStr = "sj.name = "+userJobName+""; 
        }

        //Query to get last runs of user specified jobs that Agent has created
        StringBuffer query_stats = new StringBuffer();
        query_stats.append("select * from "); 
        // The CASE leaves Job_Status NULL for any run_status other than 1, 0 and 3.
        query_stats.append("(select sj.name as Job_Name,case sjh.run_status when 1 "); //Job_Name is job name
        query_stats.append("then 'Success' when 0 then 'Failed' when 3 then 'Cancelled' end as Job_Status, "); // Job_Status is job status
        query_stats.append("sjh.run_duration as "); // run_duration is job elapsed time
        query_stats.append("Elapsed_Time,sjh.run_date as "); // run_date is job date
        query_stats.append("Job_Run_Date,sjh.run_time as "); // run_time is job time
		query_stats.append("Job_Run_Time,sjh.server as "); // Job_Run_Server is ddhash field
        query_stats.append("Job_Run_Server,sjh.message as "); //Message is ddhash field
        query_stats.append("Message,ss.next_run_date, ss.next_run_time ,"); 
        // Numbers each job's rows from the newest date and time downward, so the outer filter can
        // keep a fixed count per job.
        query_stats.append("row_number() over(partition by sj.name order by sjh.run_date desc,sjh.run_time desc) as row from "); 
        query_stats.append("msdb.dbo.sysjobhistory sjh inner join msdb.dbo.sysjobs sj on sjh.job_id=sj.job_id left join "); 
        // Each minimum is taken separately over the job's schedules. These columns reach the
        // result, but executeQuery does not read them.
        query_stats.append("(select job_id,min(next_run_date) as next_run_date,min(next_run_time) as next_run_time "); 
        query_stats.append("from msdb.dbo.sysjobschedules group by job_id) ss on sjh.job_id=ss.job_id "); 
        // Rows with step_id 0 are the job outcome rows, one per job run, not the per-step rows.
        query_stats.append("where sjh.step_id=0 "); 
        // The outer filter keeps at most ten rows per job.
        query_stats.append("and "+jobNameStr+" ) as a where a.row <=10 "); 
		jobStatsQuery = query_stats.toString();                             
        needAgentlessDD = true;
    }

    //If more than one jobname is entered, then separate a string into individual   
    //jobs for further processing

    private void handleMultipleJobList() {
        try {
            
        	// A missing jobname leaves userJobName null and userJobList empty.
        	if (userJobName == null) {
		       return;
		    }

        	// Any comma selects list mode, even a single name with a trailing comma, such as A,
        	// which gives sj.name in ('A').
        	int commaIndex = userJobName.indexOf(",");
        	
        	if (commaIndex != -1) {

                isMultipleJobs = true;
                StringTokenizer st = new StringTokenizer(userJobName,",");
                userJobName = "";
                String jobName = "";
                while (st.hasMoreTokens()) {
                    jobName = st.nextToken();
                    // Empty tokens from doubled or trailing commas are skipped, so they add
                    // neither a literal nor a list entry.
                    if (jobName == null || jobName.trim().length() == 0) continue;
                    jobName = jobName.trim();
                    // Quotes inside a job name are doubled for the SQL literal
                    userJobName = userJobName+"'"+jobName.replace("'", "''")+"',";
                    userJobName = userJobName.trim();
                    userJobList.add(jobName);
                    if (debug) {
                        System.out.println("[MsSqlJobStatusTest]inside tokenizer=====>"+jobName);
                    }
                }
                // Drops the trailing comma left by the loop, so 'A','B', becomes 'A','B'.
                if (userJobName != null && userJobName.indexOf(",") > 0) {
                    int lastIndex = userJobName.lastIndexOf(",");
                    userJobName = userJobName.substring(0,lastIndex);
                }
                if (debug) {
                    System.out.println("["+this.getClass().getName()+"]"+"-handleMultipleJobList()"+"-userJobName ==>"+userJobName);
                }    
            }
            else {
            	// For a single name, the trimmed text goes unquoted into userJobList and quoted
            	// into userJobName, so Job's becomes 'Job''s'.
            	userJobName = userJobName.trim();
                String user = userJobName;
                userJobName = "'"+userJobName.replace("'", "''")+"'";
                System.out.println("["+this.getClass().getName()+"]"+"-handleMultipleJobList() else"+"-userJobName ==>"+userJobName);
                userJobList.add(user);
                
            }
        }
        catch (Exception e) {
            // Errors are only logged; the constructor still builds the query from whatever
            // userJobName holds.
            logToErrorFile("Error : ", entity+"handleMultipleJobList() Incorrect Job Name string"
                    + " targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo +" Instance : "+instance,e.toString());
        }
    }

    //Adds default measures for every configured job

    private void addDefaultMeasures(ArrayList dateTimeList) {
        // With no configured jobs nothing is reported and only an error is logged.
        if (userJobList == null || userJobList.size() == 0) {
            logToErrorFile("Error :", entity, 
                    " addDefaultMeasures() Incorrect Job Name string"
                    + " targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo +" Instance : "+instance);
            return;
        }
        int len = userJobList.size();
        if (debug) {
            System.out.println("[MsSqlJobStatusTest]"+" addDefaultMeasures() Length ==>"+len);
        }
        for(int i = 0;i < len;i++) {
            ArrayList newMeasure = new ArrayList();
            // A non-null list, even an empty one, sets defValue to -5 for this call and all later
            // ones. With null, the current defValue is used: -1, or -5 when passive.
            if (dateTimeList != null) {
                defValue = -5;
            }
            
            // The default measure is [0 runs, defValue, defValue], for example [0.0, -1.0, -1.0]
            // for a non-passive test called with a null result.
            newMeasure.add(new Double(0.0));
            newMeasure.add(new Double(defValue));
            newMeasure.add(new Double(defValue));
            if (debug) {
                System.out.println("[MsSqlJobStatusTest]"+" addDefaultMeasures() INFO -->"+
                        (String)userJobList.get(i)+"- measurement==>"+newMeasure);
            }
            addNewMeasure((String)userJobList.get(i),newMeasure);
        }
        return;
    }

    public void computeMeasures(Hashtable params) {
        // A new msdb connection for every call, built from the parameters read in the constructor.
        sp = new MsSqlDbStats(targetHost, portNo, "msdb", user, password, domain, instance, ssl,true,isNTLMv2);
        sp.setConnection();
        try {
            executeQuery(jobStatsQuery);
        }
        catch (Exception e) {
            logToErrorFile("Error :", entity+" computeMeasures" +
                " targetHost :" + targetHost + " reportingName :"
                + reportingName + " Port :" + portNo,e.toString());
            System.out.println("Exception occured in computeMeasures()==>"+e.toString());
            e.printStackTrace();
            sp.close(); sp = null; 
            return;
        }
        finally {
            // Runs after executeQuery, which catches its own exceptions and adds default measures
            // after an error only when the test is passive.
            sp.close(); sp = null; 
        }
    }

    /**
     * Parses the rows twice. The first pass builds per-job measures and the second builds
     * drill-down records, and both count only runs newer than those kept in previousJobHash. The
     * first row seen for each job becomes the baseline for the next call.
     */
    public void executeQuery(String query) {
        ArrayList result = null;
        StringTokenizer st = null;
        String jobName,runTime,runDate,elapTime,status,jobRunServer,message;
        // Starts at -5 and changes only for a recognized status, so a row with an unrecognized
        // status keeps the value from the previous row.
        double jobStatus = -5;
        jobName = null;runDate = null;runTime = null;elapTime = null;status = null;
        jobRunServer = null;message = null;
        String strTime = "";
        String strElapTime = "";
        // Cleared on each call, so drill-down shows only the new runs found by the latest call.
        ddHash = new Hashtable();

        //Run date and time of the latest run of each job, kept for the next call
        Hashtable currentJobHash = new Hashtable();
        //The order is set to 'desc' so we would get the latest run first
        
        try {
            result = sp.executeQuery(query,delim,-1);
            //If there is no data then add default measures
            if (result == null || result.size() == 0) {
                // Reached for a null or empty result. An empty but non-null list makes the
                // defaults [0, -5, -5].
                addDefaultMeasures(result);
                //Update currentJobHash for all the user jobs provided
            	for(int k = 0;k < userJobList.size();k++) {
            		// Empty lists make the next call measure every job without a date check,
            		// because that check needs two elements.
            		currentJobHash.put((String)userJobList.get(k),new ArrayList());
            	}
            }
            if (result != null && result.size() > 0) {
                Hashtable measureHash = new Hashtable();
                Hashtable measureTempHash = new Hashtable();
                String temp = "";
                for (int i = 0;i < result.size();i++) {
                	temp = (String) result.get(i); 
                	if (temp != null && temp.length() > 0) {
                		//Tokenize by the delimiter and get the individual columns
                		String[] cols = splitRow(temp);
                		// The query yields ten columns; only the first seven are read, and
                		// next_run_date, next_run_time and row are ignored. A row with fewer
                		// columns is skipped.
                		if (cols != null) {
	                		jobName = cols[0];
	                		status = cols[1];
		                	elapTime = cols[2];
		                   	runDate= cols[3];
		                	runTime = cols[4];
		                	jobRunServer = cols[5];
		                	message = cols[6];
		                	strElapTime = timeFormat(elapTime);
		                	
		                	// Rows without a job name are dropped before any measure is taken.
		                	if (jobName == null || jobName.length() == 0) continue;
		                	//Defaults for empty columns
		                	if (status == null || status.length() == 0) status="-5";
		                	if (runDate == null || runDate.length() == 0) runDate="-5";
		                	if (runTime == null || runTime.length() == 0) runTime="-5";
		                	if (jobRunServer == null || jobRunServer.length() == 0) jobRunServer="-";
		                	if (message == null || message.length() == 0) message="-";
                		}
                		else continue;
                		// Elapsed time goes from the HHMMSS number through timeFormat to seconds;
                		// for example, run_duration 130 becomes 00:01:30 and then 90.0.
                		double elapSecs = elapTimeToSecs(strElapTime);
                		
				    	// Maps status text to the status measure: Success is 1, Failed is 0, and
				    	// Cancelled, '.' or NULL is 3.
				    	if (status.trim().equalsIgnoreCase("Success")) {
				    		jobStatus = 1;
				    	}
				    	else if (status.trim().equalsIgnoreCase("Failed")) {
				    		jobStatus = 0;
				    	}
				    	else if (status.trim().equalsIgnoreCase("Cancelled") || status.trim().
				    			equalsIgnoreCase(".") || status.trim().equalsIgnoreCase("NULL")) {
				    		jobStatus = 3;
				    	}
                    	// Save the run date and time of the latest run of the job into currentJobHash
            			if (currentJobHash != null && !currentJobHash.containsKey(jobName)) {
            				ArrayList dataList = new ArrayList();
	                		// Non-numeric date or time text throws here. The call then ends in the
	                		// catch block without reaching the assignment of previousJobHash, so
	                		// the old baseline stays.
	                		dataList.add(new Double(runDate));
	                		dataList.add(new Double(runTime));
	                		currentJobHash.put(jobName,dataList);
        				}
        				
        				// Take measures only for runs newer than the last seen run
						
    					 if (previousJobHash != null && !previousJobHash.isEmpty() && previousJobHash.size() > 0) {
							// On the first call previousJobHash is empty, so no row is measured. A
							// job missing from it, or stored with an empty list, is measured
							// without a date check.
							ArrayList dateTime = (ArrayList)previousJobHash.get(jobName);
							if (dateTime != null && dateTime.size() == 2) {
								double prevDate = ((Double)dateTime.get(0)).doubleValue();
								double prevTime = ((Double)dateTime.get(1)).doubleValue();
								double curDate = Double.parseDouble(runDate);
								double curTime = Double.parseDouble(runTime);
								
								// The net effect is that a row is kept only when it is strictly
								// newer than the stored run: a later date, or the same date with a
								// later time. For a stored (D, 93000), the row (D, 100000) is kept
								// and (D, 93000) is skipped.
								if (curDate < prevDate || ((curDate < prevDate) && curTime >= prevTime) || 
									((curDate <= prevDate) && (curTime <= prevTime))) {
									//Last Job Run is repeated so do no processing and continue the for loop  
									continue;	
								}
							}
							// measureTempHash holds, per job, [runs, summed elapsed seconds,
							// status]. The status comes from the first counted row, and later rows
							// never change it.
							if (measureTempHash != null && !measureTempHash.isEmpty() && measureTempHash.size() > 0) { 
								if (measureTempHash.containsKey(jobName)) {

									ArrayList dataList = (ArrayList) measureTempHash.get(jobName);
									if ( dataList != null && dataList.size() > 0) {

										double total_job_runs = ((Double)dataList.get(0)).doubleValue();
										double total_elap_secs = ((Double)dataList.get(1)).doubleValue();
										// For example, new runs of 60, 90 and 120 seconds leave
										// [3, 270, status].
										total_job_runs++;
										total_elap_secs += elapSecs;
										
										dataList.set(0, new Double(total_job_runs));
										dataList.set(1,new Double(total_elap_secs));
										measureTempHash.put(jobName,dataList);
									}
								}
								else {

									ArrayList dataList = new ArrayList();
										
									dataList.add(new Double(1));
									dataList.add(new Double(elapSecs));
									dataList.add(new Double(jobStatus));
									measureTempHash.put(jobName, dataList);
								}
							}
							else {
								       ArrayList dataList = new ArrayList();
										
									   dataList.add(new Double(1));
									   dataList.add(new Double(elapSecs));
									   dataList.add(new Double(jobStatus));
									   measureTempHash.put(jobName, dataList);
							}
    					 }
                	}
                	
            	}
				if (measureTempHash != null && !measureTempHash.isEmpty() && measureTempHash.size() > 0) { 
					Enumeration enu = measureTempHash.keys();
					String key1 = "";
					ArrayList dataList = null;
					while(enu.hasMoreElements()) {
						 dataList = null;
						 key1 = (String)enu.nextElement();
						dataList = (ArrayList) measureTempHash.get(key1);
						double total_job_runs = ((Double)dataList.get(0)).doubleValue();
						double total_elap_secs = ((Double)dataList.get(1)).doubleValue();
						double jobStatus1 = ((Double)dataList.get(2)).doubleValue();
						if(total_job_runs >= 0 && total_elap_secs >= 0){
							// Averages elapsed time per run. Every stored entry has at least one
							// run, so 270 over 3 runs gives 90.
							total_elap_secs = total_elap_secs/total_job_runs;
						}
						else{
							total_elap_secs = -5;
						}
						
						ArrayList newMeasure = new ArrayList();
						newMeasure.add(new Double(total_job_runs)); 
						newMeasure.add(new Double(total_elap_secs));
						newMeasure.add(new Double(jobStatus1));
						measureHash.put(key1,newMeasure);
					}
				}
				
				System.out.println("[MsSqlJobStatusTest]"+" measureHash :"+measureHash+
                        " targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo);
                
				//Now the dd hash has to be populated so parse the result obtained from query
                if (previousJobHash != null && !previousJobHash.isEmpty() && previousJobHash.size() > 0) {
                	for(int i = 0;i < result.size();i++) {
                		String tempString = (String) result.get(i); 
                		if (tempString != null && tempString.length() > 0) {
                			
                			String[] cols1 = splitRow(tempString);
                			if (cols1 != null) {
                				jobName = cols1[0];
                				status = cols1[1];
                				elapTime = cols1[2];
                				
                				runDate= cols1[3];
                				runTime = cols1[4];
                				jobRunServer = cols1[5];
                				message = cols1[6];
                				strElapTime = timeFormat(elapTime);
                				if (jobName == null || jobName.length() == 0) continue;
                				if (status  == null || status.length() == 0) status="-5";
                				if (runDate == null || runDate.length() == 0) runDate="-5";
                				if (runTime == null || runTime.length() == 0) runTime="-5";
                				if (jobRunServer == null || jobRunServer.length() == 0) jobRunServer="-";
                				if (message == null || message.length() == 0) message="-";
                			}
                			else continue;

                			ArrayList dateTime = (ArrayList)previousJobHash.get(jobName);
                			if (dateTime != null && dateTime.size() == 2) {
                				double prevDate1 = ((Double)dateTime.get(0)).doubleValue();
                				double prevTime1 = ((Double)dateTime.get(1)).doubleValue();
                				double curDate1 = Double.parseDouble(runDate);
                				double curTime1 = Double.parseDouble(runTime);

                				if (curDate1 < prevDate1 || ((curDate1 < prevDate1) && curTime1 >= prevTime1) || ((curDate1 <= 
                							prevDate1) && (curTime1 <= prevTime1))) {
                					//Last Job Run is repeated so do no processing and continue the for loop  
                					continue;	
                				}
                			}

                			if (status.trim().equalsIgnoreCase("Success")) {
                				jobStatus = 1;
                			}
                			else if (status.trim().equalsIgnoreCase("Failed")) {
                				jobStatus = 0;
                			}
                			else if (status.trim().equalsIgnoreCase("Cancelled") || status.trim().
                							equalsIgnoreCase(".") || status.trim().equalsIgnoreCase("NULL")) {
                				jobStatus = 3;
                				// In the record, '.' and NULL are shown as Cancelled; any other
                				// unmatched status text is shown as received.
                				status = "Cancelled";
                			}
                			// For example, run_time 93000 and run_duration 130 give the time
                			// 09:30:00 and the duration 90.0 in the record.
                			strTime = timeFormat(runTime);
                			String strDuration = Double.toString(elapTimeToSecs(timeFormat(elapTime)));
                			// Fields are joined with delim in the order MsSqlJobStatusTest_DD
                			// reads them: name, status, seconds, date, time, server, message.
                			String ddInfo = jobName + delim + status + delim + strDuration + delim + runDate + delim + 
                					strTime + delim + jobRunServer + delim + message;

                			// Appends to the job's list, creating the list on the job's first
                			// record.
                			if (ddHash != null && !ddHash.isEmpty() && ddHash.size() > 0) { 
                				if (ddHash.containsKey(jobName)) {

                					ArrayList ddList = (ArrayList)ddHash.get(jobName);
                					ddList.add(ddInfo);
                					ddHash.put(jobName,ddList);
                				}
                				else {
                					ArrayList ddList = new ArrayList();
                					ddList.add(ddInfo);
                					ddHash.put(jobName,ddList);
                				}
                			}
                			else {
                				ArrayList ddList = new ArrayList();
                				ddList.add(ddInfo);
                				ddHash.put(jobName,ddList);  
                			}
                		}
                	}
                }

                //Report the measures of each job; jobs without new runs get default measures
				if (previousJobHash != null && !previousJobHash.isEmpty() && previousJobHash.size() > 0 && measureHash != null && !measureHash.isEmpty() && measureHash.size() > 0) {                	
                    // When measureHash holds as many jobs as userJobList, every key is reported as
                    // is. Otherwise only keys that match a configured job, ignoring case, are
                    // reported, and those jobs are removed from the copy userList.
                    Enumeration enu = measureHash.keys();
                    ArrayList userList = (ArrayList)userJobList.clone();
                    int length = 0;
                    while(enu.hasMoreElements()) {
                        String key = (String)enu.nextElement();
                        length = userJobList.size();
                        if (measureHash.size() != length){
                        	for(int i = 0;i < length;i++) {
                        		String userJob = (String)userJobList.get(i);
                        		if (key.equalsIgnoreCase(userJob)) {
                        			// remove compares exactly, so the copy ends up holding only
                        			// jobs still lacking a measure.
                        			userList.remove(userJob);
                        			addNewMeasure(key,(ArrayList)measureHash.get(key));	
                        		}
                        	}
                        }
                        else {
                        	System.out.println("Measurement ["+this.getClass().getName()+"]"+
                                    "INFO ==>"+key+"---"+(ArrayList)measureHash.get(key)+
                                    " targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+ portNo );
                        	addNewMeasure(key,(ArrayList)measureHash.get(key));
                        }
                        
                    }
                    // This loop runs once after all keys of measureHash, so each job without
                    // new runs gets one default measure.
                    if (measureHash.size() != userJobList.size()) {
                    	for(int i = 0;i < userList.size();i++) {
                    		ArrayList newMeasure = new ArrayList();
                    		String jobName1 = (String)userList.get(i);
                    		// Jobs without new runs get [0, -5, -5] whatever defValue is.
                    		newMeasure.add(new Double(0));
                    		newMeasure.add(new Double(-5));
                    		newMeasure.add(new Double(-5));
                    		addNewMeasure(jobName1,newMeasure);
                    	}
                    }
                }
                else {
                    // Reached on the first call, or when no row is newer than the baseline. result
                    // is non-null here, so the defaults are [0, -5, -5].
                    addDefaultMeasures(result);
                }
            }
            else {
            	System.out.println("[MsSqlJobStatusTest]  query return empty results"
                     + " targetHost:" + targetHost +" reportingName:"
                    +reportingName+" currentTime:"+new Date());
            }
        	// Reached only without an exception. Jobs missing from this result drop out of the
        	// baseline, so their next rows are measured without a date check.
        	previousJobHash = (Hashtable) currentJobHash.clone();
        }
        catch (Exception e) {
            logToErrorFile("Error :", entity+" executeQuery()" +
                " targetHost :" + targetHost + " reportingName :"
                + reportingName + " Port :" + portNo,e.toString());
            e.printStackTrace();
            // After an error only passive tests get default measures; non-passive tests add
            // nothing more.
            if (isPassive) {
                addDefaultMeasures(result);
            }
        }
    }

    //Splits a result row into its first seven columns, keeping empty columns and delimiters inside the message
    private String[] splitRow(String row) {
        // Limit -1 keeps trailing empty fields, so an empty last column still counts, and the
        // quoted pattern treats delim as literal text.
        String[] f = row.split(Pattern.quote(delim), -1);
        // Fewer than the ten query columns marks a row as unusable.
        if (f.length < 10) return null;
        StringBuffer msg = new StringBuffer(f[6]);
        // Fields between index 7 and the last three are pieces of a message that contained delim;
        // with 11 fields, f[6] and f[7] are joined back together.
        for (int j = 7; j < f.length - 3; j++) msg.append(delim).append(f[j]);
        return new String[] {f[0], f[1], f[2], f[3], f[4], f[5], msg.toString()};
    }

    /**
     * Converts hh:mm:ss to seconds, so 01:02:03 gives 3600 + 120 + 3 = 3723. Fewer than three
     * parts, such as the '-' from timeFormat, give 0. A null input or a non-numeric part is logged
     * and also gives 0.
     */
    public double elapTimeToSecs(String strElapTime) {

    	String elapTime = strElapTime;
    	//time is like hh:mm:ss
    	try {
    		StringTokenizer st = new StringTokenizer(elapTime,":");
    		if (st.countTokens() <= 2 ) return 0;
    		String hour = st.nextToken();
    		String minutes = st.nextToken();
    		String seconds = st.nextToken();
    		double sec1 = Double.parseDouble(hour)*3600;
    		double sec2 = Double.parseDouble(minutes)*60;
    		double sec = sec1+sec2+Double.parseDouble(seconds);
    		return sec;
    	}
    	catch(Exception e) {
    		logToErrorFile("Error :", entity+" elapTimeToSecs()" +
                    " targetHost :" + targetHost + " reportingName :"
                    + reportingName + " Port :" + portNo,e.toString());
    		e.printStackTrace();
    	}
    	return 0;
    }
    
    //Convert a numeric time like HHMMSS (leading zeros dropped) to hh:mm:ss
    public String timeFormat(String time) {

    	String timeStr = time;
    	int len = 0;
    	Date timeStampFormat = null;
	    	try {
	    		// A null or empty input returns null.
	    		if (timeStr != null) {
	    			len = timeStr.length();
	    		}
	    		else {
	    			return null;
	    		}
	    		if (len <= 0) {
	    			return null;
	    		}
	    		// Each length gets a pattern whose leading field takes the single leftover digit,
	    		// so 93000 parses as 9:30:00 and 130 as 0:01:30, both printed as HH:mm:ss. Values
	    		// longer than six digits give '-'.
	    		if (len == 6) {

	    			timeStampFormat = new SimpleDateFormat("HHmmss").parse(timeStr);
	    			timeStr = new SimpleDateFormat("HH:mm:ss").format(timeStampFormat);
	    		}
	    		else if (len == 5) {

	    			timeStampFormat = new SimpleDateFormat("hmmss").parse(timeStr);
	    			timeStr = new SimpleDateFormat("HH:mm:ss").format(timeStampFormat);
	    		}
	    		else if (len == 4) {

	    			timeStampFormat = new SimpleDateFormat("mmss").parse(timeStr);
	    			timeStr = new SimpleDateFormat("HH:mm:ss").format(timeStampFormat);
	    		}
	    		else if (len == 3) {
	    			timeStampFormat = new SimpleDateFormat("mss").parse(timeStr);
	    			timeStr = new SimpleDateFormat("HH:mm:ss").format(timeStampFormat);
	    		}
	    		else if (len == 2) {
	    			timeStampFormat = new SimpleDateFormat("ss").parse(timeStr);
	    			timeStr = new SimpleDateFormat("HH:mm:ss").format(timeStampFormat);

	    		}

	    		else if (len == 1) {
	    			timeStampFormat = new SimpleDateFormat("s").parse(timeStr);
	    			timeStr = new SimpleDateFormat("HH:mm:ss").format(timeStampFormat);
	    		}
	    		else 	timeStr = "-";
	    	}
	    	catch (Exception e) {
	    		e.printStackTrace();
	    		// Parse failures return null, which elapTimeToSecs turns into 0.
	    		timeStr = null;
	    	}
    	return timeStr;
    }
    
    public static void main(String args[]) {
        MsSqlJobStatusTest obj = new MsSqlJobStatusTest(args);
        //Call computeMeasures twice so that a previous run is available for the second call
        for (int i = 0; i < 2; i++) {
            try {
                // Exceptions from either call are ignored, so the second call still runs.
                obj.computeMeasures(new Hashtable());
            }
            catch (Exception e) {
            }
        }
    }
}
