/*
 * Computes eleven job counts for an IBM i system and keeps per-status detail lines for later
 * upload. computeMeasures connects through AS400Helper, lists the active jobs, and files a short
 * entry for each one in ddHash under its trimmed job type code. It then calls getJobStatus, which
 * lists the active jobs again with extra attributes and files one detailed line per job under
 * "Warning", "Clear" or "Critical". Both passes write to the same ddHash, so the size of each
 * jobTypes key's list gives its count. The counts are passed to addNewMeasure in jobTypes order,
 * and AS400JobContTest_DD later reads the three status lists.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;
import com.ibm.as400.access.QSYSObjectPathName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class AS400JobContTest extends GenericTest
{	
	private String userID = null;
	private String password = null;
	private String system = null;
	/**
	 * Shared with AS400JobContTest_DD. Keys are job type codes from the first pass and status
	 * buckets from the second; each value is an ArrayList of "~!~"-joined strings. It is replaced
	 * with a new map at the start of every computeMeasures.
	 */
	public Hashtable ddHash = null; 
	/**
	 * Name of an extra sort column passed to getSortValue; "none" means no extra sort.
	 */
	private String sort_value = "";
	/**
	 * True only when the Sort_order parameter is "ASC" in any case; otherwise sorting is
	 * descending.
	 */
	private boolean sort_order = false;
	/**
	 * Maximum number of jobs getJobStatus asks for; it defaults to 100.
	 */
	private int job_limit = 0;
    /**
     * Order fixes both the measure order sent to addNewMeasure and which ddHash keys are counted.
     * The entries are literals, which the language interns, so the == tests in computeMeasures
     * match them.
     */
    private static final String[] jobTypes = {"A", "B", "I", "M", "R", "S", "W", "X", "Warning", "Clear", "Critical"};
	
	public AS400JobContTest(String[] str)
	{
		super(str);
		isNewDynamicInfoTest = true; 
		needAgentlessDD = true;	  

		system = getValueForParam("ServerName");
		userID = getValueForParam("UserID");
		password = getValueForParam("Password");
		String s_value = getValueForParam("Sort_value");   
		// A missing, empty or "none" value all become "none", so getJobStatus can test one
		// sentinel.
		if(s_value != null && s_value.length() > 0 && !s_value.equalsIgnoreCase("none"))
			sort_value = s_value;			
		else
			sort_value = "none";
		String s_order = getValueForParam("Sort_order");
		if(s_order != null && s_order.length() > 0 && s_order.equalsIgnoreCase("ASC"))
			sort_order = true;
		else
			sort_order = false;  
		String s_limit = getValueForParam("Job_limit");
		// A non-numeric Job_limit other than "none" makes Integer.parseInt throw here, in the
		// constructor.
		if(s_limit != null && s_limit.length() > 0 && !s_limit.equalsIgnoreCase("none"))
			job_limit = Integer.parseInt(s_limit);
		else
			job_limit = 100;	
		setMeasureCount(measureCount);   
	}
	
	/**
	 * Drops the detail lines from the last run by replacing the map rather than clearing it.
	 */
	public void freeTest() {
		ddHash = new Hashtable();
	}
	
	public static void main(String[] args) {
		new AS400JobContTest(args).computeMeasures(new Hashtable());
	}
	
	public void computeMeasures(Hashtable htTable)
	{
		// One counter per jobTypes entry; each stays 0 when its key is missing or its list is
		// empty.
		double aCount = 0,bCount = 0,iCount = 0,mCount = 0,rCount = 0, sCount = 0,wCount = 0, obCount = 0, cCount = 0,clCount = 0, clrCount = 0;
		AS400 as400ToUse = null;
		try
		{
			// A fresh map for each run, so counts and detail lines never carry over from the
			// previous run.
			ddHash = new Hashtable();
			
			as400ToUse = AS400Helper.getAS400Instance(system, userID, password, this);
			// Without a connection no measure is added for this run.
			if (as400ToUse == null) {
				return;
			}
			
			// Collect the active jobs grouped by job type
			JobList list; 
			Enumeration jobEnum;
			list = new JobList(as400ToUse);
			// Only active jobs are selected; jobs on job queues or output queues are excluded.
			list.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_ACTIVE, Boolean.TRUE);
			list.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_JOBQ, Boolean.FALSE);
			list.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_OUTQ, Boolean.FALSE);
			jobEnum = list.getJobs();
			String strJobname= "", strStatus= "", jobDesc= "", user= "", jType= "";	
			double cpuTime = 0;
			 Job j;
			 while (jobEnum.hasMoreElements())
			 {	
				 try {
					 // Reset per job, so a failed getter cannot leave the previous job's values in
					 // this entry.
					 strJobname = ""; strStatus = ""; jobDesc = ""; user= ""; jType= "";	cpuTime = 0;
					 j = (Job) jobEnum.nextElement();
					 try {
						 strJobname = j.getName();
						 strStatus = j.getStatus();
						 jobDesc	= j.getJobDescription(); 
						 user = j.getUser();
						 jType	= j.getType();
					 }catch(Exception exp) {
						 // Skips the job if any getter fails, so a job is filed only when all five
						 // values were read.
						 continue;
					 }
					 jType = jType.trim();
				
					 if(debug) System.out.println("[AS400JobContTest]" + "Jobname=" + strJobname + " Status=" + strStatus + " jobtype ="+ jType+ " strUser =" + user);
				 
					 // Only the number of these entries per type is used; the type lists are not
					 // read by the detail-line methods.
					 String strEntry = strJobname + "~!~" + strStatus + "~!~" + jType;

					 // Appends to the existing list for this type or starts a new one. Example:
					 // two batch jobs give "B" a list of size 2, so bCount becomes 2.
					 if(ddHash != null && ddHash.containsKey(jType))
					 {
						 ArrayList alUserList = (ArrayList) ddHash.get(jType);
						 if(alUserList == null || alUserList.size() == 0)
							 alUserList = new ArrayList();
						 alUserList.add(strEntry);
						 ddHash.put(jType, alUserList);
					 }
					 else
					 {
						 ArrayList alUserList = new ArrayList();
						 alUserList.add(strEntry);
						 ddHash.put(jType, alUserList);
					 }
				 }catch(Exception e1) {
					 e1.printStackTrace();
				 }
			 }
			 
			 // Get the complete status list for the jobs
			 getJobStatus(as400ToUse);
			 
				if(debug)
				{
					System.out.println("[AS400JobContTest]"+"ddHash="+ddHash);
					System.out.println("ADDED3 Size of hash = " + ddHash.size());
				}

				// Walks jobTypes in order, so each counter takes the size of the list under the
				// matching key.
				int jobTypeslength = jobTypes.length;
				for(int i = 0; i < jobTypeslength; i++)
				{
					String bKey = jobTypes[i];
					if(bKey == null || bKey.length() == 0)
						continue;
					
					if(ddHash != null && ddHash.containsKey(bKey))
					{
						ArrayList llist = (ArrayList)ddHash.get(bKey);
						if(llist == null || llist.size() == 0)
							continue;
						
						int size = llist.size();
						
					    // == works because bKey and the literal are the same interned string;
					    // replacing jobTypes entries with built strings would stop every branch
					    // matching.
					    if(bKey == "A") {
					    	aCount = size;
					    	continue;
					    }

					    if(bKey == "B") {
					    	bCount = size;
					    	continue;
					    }

					    if(bKey == "I") {
					    	iCount = size;
					    	continue;
					    }

					    if(bKey == "M") {
					    	mCount = size;
					    	continue;
					    }

					    if(bKey == "R") {
					    	rCount = size;
					    	continue;
					    }

					    if(bKey == "S") {
					    	sCount = size;
					    	continue;
					    }

					    if(bKey == "W") {
					    	wCount = size;
					    	continue;
					    }

					    if(bKey == "X") {
					    	obCount = size;
					    	continue;
					    }

					    if(bKey == "Warning") {
					    	cCount = size;
					    	continue;
					    }

					    if(bKey == "Clear") {
					    	clCount = size;
					    	continue;
					    }
					    
					    if(bKey == "Critical") {
					    	clrCount = size;
					    }
					}
				}
	 			// Eleven values in jobTypes order: the eight type counts, then the Warning, Clear
	 			// and Critical counts that come from getJobStatus.
	 			ArrayList measureList = new ArrayList();
	 			measureList.add(new Double(aCount));
	 			measureList.add(new Double(bCount));
	 			measureList.add(new Double(iCount));
	 			measureList.add(new Double(mCount)); 
	 			measureList.add(new Double(rCount));
	 			measureList.add(new Double(sCount));
	 			measureList.add(new Double(wCount));
	 			measureList.add(new Double(obCount));
	 			measureList.add(new Double(cCount));
	 			measureList.add(new Double(clCount));
	 			measureList.add(new Double(clrCount));
	 			
				if(debug)
				{
					System.out.println("[AS400JobContTest]"+"measureList="+measureList);
				}
	 			
				addNewMeasure(measureList);
	
			 // Closes the command service on the normal path; the catch below does the same after
			 // a failure.
			 as400ToUse.disconnectService(AS400.COMMAND);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (as400ToUse != null) {
				as400ToUse.disconnectService(AS400.COMMAND);
			}
		}
	}
	
	
	/**
	 * Lists the active jobs with the attributes needed for detail lines and sorts each one into a
	 * status bucket in ddHash. It must run after computeMeasures has created ddHash, because
	 * computeMeasures counts the buckets once it returns. Every exception is logged, and the jobs
	 * already filed stay in place.
	 */
	public void getJobStatus(AS400 as400)
	{
		try {

			JobList jlist = new JobList(as400);
			// Starts from an empty selection, attribute and sort setup before adding the criteria
			// below.
			jlist.clearJobSelectionCriteria();
			jlist.clearJobAttributesToRetrieve();
			jlist.clearJobAttributesToSortOn();
			jlist.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_ACTIVE, Boolean.TRUE);
			jlist.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_JOBQ, Boolean.FALSE);
			jlist.addJobSelectionCriteria(JobList.SELECTION_PRIMARY_JOB_STATUS_OUTQ, Boolean.FALSE);	
			// attribute keys retrieved for each job
			int attributesOfInterest[] = {1906, 304, 401, 1004, 101, 2008, 1802, 1907, 601, 1307};
			// Each listed attribute key is requested up front so the getters below can read it
			// from the list.
			for (int i = 0; i < attributesOfInterest.length; i++)
				 jlist.addJobAttributeToRetrieve(attributesOfInterest[i]);
			

			// The primary sort is fixed; an optional sort chosen through Sort_value is added after
			// it as a secondary key.
			jlist.addJobAttributeToSortOn(1307, false);

			if (null != sort_value && sort_value.trim().length()>0 && !sort_value.equalsIgnoreCase("none"))	
				jlist.addJobAttributeToSortOn(getSortValue(as400,sort_value), sort_order);

			Job[] jobs;
			// Returns at most job_limit jobs starting from the first one, in the sorted order.
			jobs = jlist.getJobs(0,job_limit);		
			int CPU_TIME_USED = 0;
	        String JOB_NUMBER = "";
	        String JOB_TYPE = "";
	        String JOB_STATUS = "";
	        String CURRENT_USER_PROFILE = "";
	        String JOB_QUEUE = "";
	        int SHARED_POOL_IDENTIFIER = 0;
	        String JOB_NAME = "";
	        String SUBSYSTEM = "";
	        String FUNCTION = "";
	        String STATUS = "";
	        String JOB_STATUSTEMP  = "";
	        String REASON = "";
	        String MESSAGE_REPLY ="";
	        String PREVIOUS_SIGNAL = "";
	        int CURRENT_SIGNAL = 0;
	        String SIGNALS = "";
	        int RUN_PRIORITY = 0;
	        long UPTIME = 0;
	        String jobEvStatus = "";
			// A failure on any job ends the loop for all remaining jobs, because the only catch
			// wraps the whole method.
			for (int i = 0; i < jobs.length; i++) {
				Job j = jobs[i];

				if(debug)
				{
					System.out.println("Job name ->"+j.getName()+"   and user ->"+j.getUser());
				}

				if (j != null) {
					String stateTemp = j.getStatus();
					JOB_STATUSTEMP = "";
					// The selection already asks for active jobs; this check also drops any job
					// whose status reads otherwise.
					if (stateTemp.equals("*ACTIVE")) {

						JOB_NAME = j.getName();
						CURRENT_USER_PROFILE = j.getUser();
						JOB_NUMBER = j.getNumber();
						JOB_TYPE = getJobType(j.getType());
						SHARED_POOL_IDENTIFIER = j.getPoolIdentifier();
						JOB_STATUS =(String)j.getValue(101);
						FUNCTION = j.getFunctionName();
						RUN_PRIORITY = (j.getRunPriority());
						CURRENT_SIGNAL = (Integer)j.getValue(2008);
						JOB_QUEUE = getAbsoluteName(j.getQueue());
						SUBSYSTEM = getAbsoluteName(j.getSubsystem());
						CPU_TIME_USED = j.getCPUUsed();
						UPTIME = getUptimeValue(j.getJobActiveDate());

						//concatenate the attributes to get output line
						String rawLine = JOB_NAME + "~!~"+ CURRENT_USER_PROFILE + "~!~"	+ JOB_NUMBER  + "~!~" + JOB_TYPE + "~!~" +
										JOB_STATUS + "~!~"+ SHARED_POOL_IDENTIFIER+ "~!~"+ FUNCTION + "~!~" + 
										RUN_PRIORITY + "~!~"+ CURRENT_SIGNAL + "~!~" + JOB_QUEUE +  "~!~" +		
										SUBSYSTEM + "~!~" + CPU_TIME_USED + "~!~" + UPTIME;	
						
				        // A blank status becomes "NONE", which the first list puts under
				        // "Warning".
				        String strStatus = (String)j.getValue(101);
						strStatus = strStatus.trim();
						if(strStatus.equals("") || strStatus.length() < 1 )
							strStatus = "NONE";
						// Statuses are matched case-insensitively against three fixed lists.
						// Example: "MSGW" goes to "Critical" and "RUN" goes to "Clear". A status
						// in none of the lists stays an empty string and is filed under that key,
						// which is neither counted nor uploaded.
						if (strStatus.equalsIgnoreCase("DSC") || strStatus.equalsIgnoreCase("DSPA") || strStatus.equalsIgnoreCase("DSPW") || strStatus.equalsIgnoreCase("HLD") || strStatus.equalsIgnoreCase("HLFT") || strStatus.equalsIgnoreCase("SIGW") || strStatus.equalsIgnoreCase("NONE") )
						{
					    	    JOB_STATUSTEMP = "Warning";
						}
						else if (strStatus.equalsIgnoreCase("BSCA") || strStatus.equalsIgnoreCase("CMNA") || strStatus.equalsIgnoreCase("CMNW") || strStatus.equalsIgnoreCase("CMTW") || strStatus.equalsIgnoreCase("CNDW") || strStatus.equalsIgnoreCase("CPCW") || strStatus.equalsIgnoreCase("DEQA") || strStatus.equalsIgnoreCase("DEQW") || strStatus.equalsIgnoreCase("DKTA") || strStatus.equalsIgnoreCase("DKTW") || strStatus.equalsIgnoreCase("DLYW") || strStatus.equalsIgnoreCase("EOFA") || strStatus.equalsIgnoreCase("EOFW") || strStatus.equalsIgnoreCase("EOJ") || strStatus.equalsIgnoreCase("EVTW") || strStatus.equalsIgnoreCase("GRP") || strStatus.equalsIgnoreCase("ICFA") || strStatus.equalsIgnoreCase("ICFW") || strStatus.equalsIgnoreCase("INEL") || strStatus.equalsIgnoreCase("JVAA") || strStatus.equalsIgnoreCase("JVAW") || strStatus.equalsIgnoreCase("LSPA") || strStatus.equalsIgnoreCase("LSPW") || strStatus.equalsIgnoreCase("MLTA") || strStatus.equalsIgnoreCase("MLTW") || strStatus.equalsIgnoreCase("MTXW") || strStatus.equalsIgnoreCase("MXDW") || strStatus.equalsIgnoreCase("OPTA") || strStatus.equalsIgnoreCase("OPTW") || strStatus.equalsIgnoreCase("OSIW") || strStatus.equalsIgnoreCase("PRTA") || strStatus.equalsIgnoreCase("PRTW") || strStatus.equalsIgnoreCase("PSRW") || strStatus.equalsIgnoreCase("RUN") || strStatus.equalsIgnoreCase("SELW") || strStatus.equalsIgnoreCase("SEMW") || strStatus.equalsIgnoreCase("SIGS") || strStatus.equalsIgnoreCase("SRQ") || strStatus.equalsIgnoreCase("SVFA") || strStatus.equalsIgnoreCase("SVFW") || strStatus.equalsIgnoreCase("TAPA") || strStatus.equalsIgnoreCase("TAPW") || strStatus.equalsIgnoreCase("THDW") || strStatus.equalsIgnoreCase("TIMA") || strStatus.equalsIgnoreCase("TIMW"))
						{
					    	 JOB_STATUSTEMP = "Clear";
						}
						else if (strStatus.equalsIgnoreCase("END") || strStatus.equalsIgnoreCase("LCKW") || strStatus.equalsIgnoreCase("MSGW"))
						{
					    	 JOB_STATUSTEMP = "Critical";
						}
						
						// Same append-or-create step as the first pass, here keyed by the status
						// bucket.
						if(ddHash != null && ddHash.containsKey(JOB_STATUSTEMP))
						 {
							 ArrayList alUserList = (ArrayList) ddHash.get(JOB_STATUSTEMP);
							 if(alUserList == null || alUserList.size() == 0)
								 alUserList = new ArrayList();
							 alUserList.add(rawLine);
							 ddHash.put(JOB_STATUSTEMP, alUserList);
						 }
						 else
						 {
							 ArrayList alUserList = new ArrayList();
							 alUserList.add(rawLine);
							 ddHash.put(JOB_STATUSTEMP, alUserList);
						 }
					}
				
				}
			}
						
			} catch (Exception e1) {
				
				// Only logged; detail lines already added in this run remain in ddHash.
				String exceptionStr = EgInstallInfo.getStackTraceAsString(e1);
			    logToErrorFile(entity, "Error", exceptionStr);
			}	
	 }


	/**
	 * Returns the whole minutes since date. Example: a job active 90 minutes ago gives 5,400,000
	 * ms / 60,000 = 90. A null date makes setTime throw, and the result is 0.
	 */
	public long getUptimeValue(Date date)
	{
		Calendar cal = null;
		long uptime = 0;
		JobEvent jobEvent = null;
		try
		{ 
			cal = Calendar.getInstance();
			cal.setTime(date);
			long dateinmillis = cal.getTime().getTime();
			uptime = (System.currentTimeMillis() - dateinmillis) / (1000 * 60);
		} 
		catch (Exception e)
		{		
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
		    logToErrorFile(entity, "Error", exceptionStr);
		}
		return uptime;
	}
	/*
	 * Function returns sorting criteria.
	 */
	
	public int getSortValue(AS400 as400, String sort_order)
	{
		// Maps a Sort_value name, compared case-insensitively, to a sort key; an unrecognised name
		// returns 0.
		Job job 			= null;
		int essentialValue  = 0;
			
		try{
				
				job = new Job(as400);
					
				if (sort_order.equalsIgnoreCase("CPU_TIME_USED"))
					essentialValue = 304;	
				else if (sort_order.equalsIgnoreCase("JOB_NUMBER"))
					essentialValue = 11002;
				else if (sort_order.equalsIgnoreCase("JOB_NAME"))
					essentialValue = 11001;
				else if (sort_order.equalsIgnoreCase("USER_NAME"))
					essentialValue = 11006;
				else if (sort_order.equalsIgnoreCase("JOB_TYPE"))
					essentialValue = 11005;
			}
					catch (Exception e)
					{
						String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
				        logToErrorFile(entity, "Error", exceptionStr);
					}
				return essentialValue;	
			}

	/**
	 * Function returns absolute qualified path of the jobqueue.
	 */
	public String getAbsoluteName(String path)
	{
		// Stays empty for paths that are neither a job queue nor a subsystem description, or when
		// parsing fails.
		String absoluteData = "";
		QSYSObjectPathName pathObj = null;
		if( null == path || path.length() == 0)
			return "";	
		try
		{		
			if(path.indexOf(".JOBQ") > -1)
			{
				// A job queue gives only its object name, e.g. "/QSYS.LIB/QGPL.LIB/QBATCH.JOBQ"
				// becomes "QBATCH".
				pathObj = new QSYSObjectPathName(path);
				absoluteData = pathObj.getObjectName();
			}
			else if (path.indexOf(".SBSD") > -1)
			{
				// A subsystem gives the object name and library joined by a hyphen, e.g.
				// "/QSYS.LIB/QSYS.LIB/QCTL.SBSD" becomes "QCTL-QSYS".
				pathObj = new QSYSObjectPathName(path);
				absoluteData = pathObj.getObjectName() + "-" + pathObj.getLibraryName();
			}
		}
		catch (Exception e)
		{
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
		    logToErrorFile(entity, "Error", exceptionStr);
		}
		if(AS400JobContTest.debug)
			System.out.println("[AS400JobContTest] absoluteData-->" + absoluteData );
		
		return absoluteData;
	 }
	
	/**
	 * Converts job type codes to readable names.
	 */
	
	public String getJobType(String type)
	{
		// Unknown or null codes give an empty string, which then appears as an empty field in the
		// detail line.
		String ret = "";
		if( null == type || type.length() == 0)
			return "";
		try
		{
			if(Job.JOB_TYPE_AUTOSTART.equals(type))
				ret =  "Autostart";
			else if(Job.JOB_TYPE_BATCH.equals(type))
				ret =  "Batch";
			else if(Job.JOB_TYPE_INTERACTIVE.equals(type))
				ret =  "Interactive";
			else if(Job.JOB_TYPE_SUBSYSTEM_MONITOR.equals(type))
				ret =  "Subsystem";
			else if(Job.JOB_TYPE_SPOOLED_READER.equals(type))
				ret =  "Spooled Reader";
			else if(Job.JOB_TYPE_SYSTEM.equals(type))
				ret =  "System job";
			else if(Job.JOB_TYPE_SPOOLED_WRITER.equals(type))
				ret =  "Spooled Writer";
			else if(Job.JOB_TYPE_SCPF_SYSTEM.equals(type))
				ret =  "SCPF";
		}
		catch (Exception e)
		{
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
		    logToErrorFile(entity, "Error", exceptionStr); 

		}
		return ret;
	}
}
