/*
 * Collects job statistics from an AS400 system through the com.ibm.as400.access JobList API, for a
 * comma-separated set of job filters read from test parameters. The constructor splits each filter
 * into a list indexed by position. computeMeasures then makes three passes over the job-name list:
 * one for active jobs, one for job-queue jobs and one for output-queue jobs. Each matching job
 * becomes a detail record that getJobDetailsForDD appends to ddHash under a state-suffixed key,
 * while active-job totals build up in measureHash per key. A final sweep joins both tables per key
 * into six values for addNewMeasure.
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
import java.util.StringTokenizer;

/**
 * The include and state flags and both hashtables are instance fields that computeMeasures
 * rewrites as it runs, so overlapping calls on one instance would share them.
 */
public class AS400JobMntrTest extends GenericTest {
	
	private String userID 						=	null;
	private String password 					=	null;
	private String system 						=	null;
	/**
	 * Maps a key plus "$Active", "$JobQ" or "$OutQ" to a list of detail strings; the size of each
	 * list is later read as the job count for that state.
	 */
	public Hashtable ddHash						=	null;
	/**
	 * Maps a key to a list of three Integers in fixed order: the sum of attribute 2008, the sum of
	 * CPU used, and the sum of attribute 2009.
	 */
	public Hashtable measureHash				=	null;
	private static final String[] jobTypes		=	{"A","B","I","M","R","S","W","X","Warning","Clear","Critical"};
	/**
	 * "none" means no filter for that field, and it still tokenizes to a one-element list holding
	 * "none".
	 */
	private String job_name						=	"none";
	private String user_name					=	"none";
	private String job_type						=	"none";
	private String sub_system					=	"none";
	boolean includeJobname						=	false;
	boolean includeUsername						=	false;
	boolean includeJobtype						=	false;
	boolean includeSubsystem					=	false;
	boolean isActive							=	true;
	boolean isJobQ								=	false;
	boolean isOutQ								=	false;
	/**
	 * Set when the name pattern has a leading or trailing star; matching jobs are then filtered
	 * here by patternMatch instead of on the server.
	 */
	boolean isJobWithAsterick					=	false;
	/**
	 * Passed as the length to getJobs, so each query returns at most this many jobs.
	 */
	int job_limit								=	100;
	
	/**
	 * These lists are paired by index with jobNameList; the other three lists are only used when
	 * they are at least as long as it.
	 */
	ArrayList jobNameList						=	null;
	ArrayList userNameList						=	null;
	ArrayList jobTypeList						=	null;
	ArrayList subSystemList						=	null;

	public AS400JobMntrTest(String args[]) {

		super(args);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		String tempStr				=	null;
		system						=	getValueForParam("ServerName");
		userID						=	getValueForParam("UserID");
		password					=	getValueForParam("Password");
		// A missing or blank parameter keeps the "none" default.
		tempStr						=	getValueForParam("Job_name");
		if(tempStr!=null && tempStr.trim().length()>0){
			job_name				=	tempStr.trim();			
		}
		
		tempStr						=	getValueForParam("User_name");
		if(tempStr!=null && tempStr.trim().length()>0){
			user_name				=	tempStr.trim();			
		}
		
		tempStr						=	getValueForParam("Job_type");
		if(tempStr!=null && tempStr.trim().length()>0){
			job_type				=	tempStr.trim();			
		}
		
		tempStr						=	getValueForParam("Sub_system");
		if(tempStr!=null && tempStr.trim().length()>0){
			sub_system				=	tempStr.trim();			
		}
		tempStr						=	getValueForParam("Job_limit");
		if(tempStr!=null && tempStr.trim().length()>0){
			// A non-numeric value throws NumberFormatException out of the constructor.
			job_limit				=	Integer.parseInt(tempStr.trim());
		}
		// For example, "QZDA*, QSYS" becomes ["QZDA*", "QSYS"] after trimming.
		jobNameList					=	myTokenizer(job_name,",");
		userNameList				=	myTokenizer(user_name,",");
		jobTypeList					=	myTokenizer(job_type,",");
		subSystemList				=	myTokenizer(sub_system,",");
		setMeasureCount(measureCount);
	}

	 public void freeTest() {
		 // Replaces both tables with empty ones; computeMeasures also does this at its start.
		 ddHash						=	new Hashtable();
		 measureHash				=	new Hashtable();
	 }
	
	public static void main(String[] args){
				
		Hashtable props = new Hashtable();
		new AS400JobMntrTest(args).computeMeasures(props);
		
	}


	public void computeMeasures(Hashtable params) {
		Object ms 									=	null;
		String result								=	"";
		String errorData							=	"";
		AS400 sys	 								=	null;
		ArrayList jobNameInfoList					=	null;
		// The tables and state flags are reset on every run so results never carry over, and every
		// run starts with the active-job pass.
		measureHash								=	new Hashtable();
		ddHash									=	new Hashtable();
		isActive								=	true;
		isJobQ									=	false;
		isOutQ									=	false;
		try {
			sys 				= 	AS400Helper.getAS400Instance(system,userID,password,this);		
			
			// One JobList is reused for every query; it is cleared at the top of each iteration.
			JobList jobList 	= 	new JobList(sys);
			// Only the job-name list sets the number of queries; with the default "none" it holds
			// one entry, so one unfiltered query runs per state.
			int len 			= 	(jobNameList!=null)?jobNameList.size():0;
			if(len==0)
				return;
			if(debug) System.out.println("[AS400JobMntrTest]len--> "+len);
			for(int cnt=0;cnt<len;cnt++){
				String key									=	"";
				String regExp								=	"";
				includeJobname								=	false;
				includeUsername								=	false;
				includeJobtype								=	false;
				includeSubsystem							=	false;
				isJobWithAsterick 							= 	false;
				
				// Without these clears, criteria from the previous entry or state would stack onto
				// this query.
				jobList.clearJobSelectionCriteria();
				jobList.clearJobAttributesToRetrieve();
				jobList.clearJobAttributesToSortOn();
				if(debug) System.out.println("[AS400JobMntrTest]isActive--> "+isActive);
				if(debug) System.out.println("[AS400JobMntrTest]isJobQ--> "+isJobQ);
				if(debug) System.out.println("[AS400JobMntrTest]isOutQ--> "+isOutQ);
				// selection keys 5, 6 and 7: jobs that are active, on a job queue, on an output queue
				if(isActive){
					jobList.addJobSelectionCriteria(5 ,Boolean.TRUE );
					jobList.addJobSelectionCriteria(6 ,Boolean.FALSE);
					jobList.addJobSelectionCriteria(7 ,Boolean.FALSE );
				}else if(isJobQ){
					jobList.addJobSelectionCriteria(5 ,Boolean.FALSE );
					jobList.addJobSelectionCriteria(6 ,Boolean.TRUE);
					jobList.addJobSelectionCriteria(7 ,Boolean.FALSE );
				}else if(isOutQ){
					jobList.addJobSelectionCriteria(5 ,Boolean.FALSE );
					jobList.addJobSelectionCriteria(6 ,Boolean.FALSE);
					jobList.addJobSelectionCriteria(7 ,Boolean.TRUE );
				}
				
				int[] list 				=	{
													1906
													,304
													,401
													,1004
													,101
													,2008
													,1802
													,1907
													,601
													,1307
												};
				for (int i = 0; i < list.length; i++){
					jobList.addJobAttributeToRetrieve(list[i]);
				}
				String jobName								=	"none";
				String userName								=	"none";
				String jobType								=	"none";
				String subSystem							=	"none";
				jobName										=	(String)jobNameList.get(cnt);
				// Example: with Job_name "A,B" and User_name "U", the user list size is 1, which
				// is less than 2, so neither entry gets a user filter.
				if(userNameList.size()>=len)
					userName								=	(String)userNameList.get(cnt);
				if(jobTypeList.size()>=len)
					jobType									=	(String)jobTypeList.get(cnt);
				if(subSystemList.size()>=len)
					subSystem								=	(String)subSystemList.get(cnt);
					
				// An entry acts as a filter only when it is non-blank and not "none" in any letter
				// case.
				if(jobName!=null && jobName.trim().length()>0 && !jobName.equalsIgnoreCase("none")){
					includeJobname							=	true;						
				}
				if(userName!=null && userName.trim().length()>0 && !userName.equalsIgnoreCase("none")){
					includeUsername							=	true;
				}
				if(jobType!=null && jobType.trim().length()>0 && !jobType.equalsIgnoreCase("none")){
					includeJobtype							=	true;
				}
				if(subSystem!=null && subSystem.trim().length()>0 && !subSystem.equalsIgnoreCase("none")){
					includeSubsystem						=	true;
				}
				
				if(debug) System.out.println("[AS400JobMntrTest]includeJobname--> "+includeJobname);
				if(debug) System.out.println("[AS400JobMntrTest]includeUsername--> "+includeUsername);
				if(debug) System.out.println("[AS400JobMntrTest]includeJobtype--> "+includeJobtype);
				if(debug) System.out.println("[AS400JobMntrTest]includeSubsystem--> "+includeSubsystem);
				
				String jn									=	jobName.trim();				
				String un									=	userName.trim();				
				String jt									=	jobType.trim();
				String ss									=	subSystem.trim();
				
				if(debug) System.out.println("[AS400JobMntrTest]jobName--> "+jn);
				if(debug) System.out.println("[AS400JobMntrTest]userName--> "+un);
				if(debug) System.out.println("[AS400JobMntrTest]jobType--> "+jt);
				if(debug) System.out.println("[AS400JobMntrTest]subSystem--> "+ss);
				
				if(includeJobname){
					String partB							=	"";
					String partA							=	"";
					// "LABEL:PATTERN" splits at the first colon: partA labels the key and partB
					// selects jobs; with no colon, both parts are the whole text.
					if(jn.indexOf(":")>-1){
						int ind								=	jn.indexOf(":");
						partB 								= 	jn.substring(ind + 1, jn.length());
						partA								=	jn.substring(0, ind);						
					}else{
						partA								=	jn;
						partB								=	jn;
					}
					
					// Example: "*:QZ*" gives regExp "QZ*" and key "QZ", because stars become
					// spaces and are trimmed off. "X:QZ*" keeps key "X". "QZ*" with no colon also
					// gives key "QZ".
					if(partA.indexOf("*")>-1 && (partB.startsWith("*") || partB.endsWith("*"))){
						isJobWithAsterick 					= 	true;
						regExp								=	partB;
						partA								=	partB.replace('*',' ').trim(); 
					}else if(partA.indexOf("*")<0 &&  (partB.startsWith("*") || partB.endsWith("*"))){
						isJobWithAsterick 					= 	true;
						regExp								=	partB;
					}else{					
						// With no leading or trailing star, partB goes to the server as the
						// job-name selection.
						jobList.setName(partB);						
					}				
					key								=	key+partA;
				}
				if(includeUsername){
					if(key!=null && key.trim().length()>0){
						key							=	key+":"+un;
					}else{
						key							=	key+un;
					}
					jobList.setUser(un);
				}
				if(includeJobtype){
					String desc							=	jt;
					// Converts a description such as "Batch" into its letter; an unknown
					// description returns "", so no type criterion is added and the key omits the
					// type.
					jt 									= 	getJobType(jt);
					if(jt!=null && jt.trim().length()>0){
						jobList.addJobSelectionCriteria(4, jt.trim() );
						if(key!=null && key.trim().length()>0){
							key							=	key+":"+desc;
						}else{
							key							=	key+desc;
						}
					}
				}
				jobList.addJobAttributeToSortOn(304,false);
				// Get the list of job objects
				Job jobs[] 			= 	jobList.getJobs(0, job_limit);
				int toReturn_cpu	=	0;
				int toReturn_pool	=	0;
				int toReturn_mec	=	0;
				int cpuPer			=	0;
				int cpuTot			=	0;
				int cachePer		=	0;
				long cpuTime		=	0;
				// keyFinal stays "" if no job passes the filters; its totals are then stored under
				// "", which the final sweep skips.
				String keyFinal		=	"";
				String stateStatus	=	"";
				
				for(int i=0;i<jobs.length;i++){
					if(jobs[i]==null)
						continue;
					String js			=	null;
					String statusKey	=	"";
					js					=	jobs[i].getName();//JOB NAME
					if(js == null || js.trim().length() == 0)
						continue;
					js 					= 	js.trim();
					if(isJobWithAsterick){
						boolean jobNameIsOK 		= 	patternMatch(js, regExp);
						if(!jobNameIsOK){
							continue;
						}
					}
					js					=	jobs[i].getSubsystem();//Controlling subsystem						
					if(js == null || js.trim().length() == 0){
						js				=	"";
					}
					// Reduces the subsystem path to its object name; a value not containing .SBSD
					// or .JOBQ becomes "".
					String ss1			=	getAbsoluteName(js);
					// With no subsystem filter, every job passes under the plain key. With a
					// filter, only a case-insensitive name match passes, and the subsystem name is
					// appended to the key.
					if(!includeSubsystem || (includeSubsystem && ss.equalsIgnoreCase(ss1))){
						if(includeSubsystem && ss.equalsIgnoreCase(ss1)){
							if(key!=null && key.trim().length()>0){
								keyFinal							=	key+":"+ss1;
							}else{
								keyFinal							=	ss1;
							}						
						}else{
							keyFinal							=	key;
						}
						// Totals are summed only on the active pass, so the job-queue and
						// output-queue passes add zeros to the same key. The attribute 2009 sum is
						// narrowed to int on each addition.
						if(isActive){
							cpuTot								=	cpuTot+(jobs[i].getCPUUsed());
							toReturn_pool						=	toReturn_pool+((Integer)jobs[i].getValue(2008)).intValue();
							toReturn_mec						=	(int)(toReturn_mec+((Long)jobs[i].getValue(2009)).longValue());
						}							
						if(isActive){
							statusKey						=	keyFinal+"$Active";
						}else if(isJobQ){
							statusKey						=	keyFinal+"$JobQ";
						}else if(isOutQ){
							statusKey						=	keyFinal+"$OutQ";
						}							
						// Each record lands under its state-suffixed key, so the final sweep can
						// count jobs per state from list sizes.
						getJobDetailsForDD(jobs[i],statusKey,isActive);
					}
				}
				if(debug) System.out.println("[AS400JobMntrTest]key--> "+keyFinal);
					
				// When a key recurs, from a later pass or a repeated entry, totals are added
				// element-wise. Example: the active pass stores [10, 4000, 7], and the job-queue
				// pass adds [0, 0, 0], leaving it unchanged.
				if(measureHash!=null && measureHash.containsKey(keyFinal)){
					ArrayList oldVal=(ArrayList)measureHash.get(keyFinal);
					if(oldVal!=null && oldVal.size()==3 ){
						int ov_pool	=	 ((Integer)oldVal.get(0)).intValue();
						int ov_cpu	=	 ((Integer)oldVal.get(1)).intValue();
						int ov_mec	=	 ((Integer)oldVal.get(2)).intValue();
						toReturn_pool	=	toReturn_pool+ov_pool;
						cpuTot			=	cpuTot+ov_cpu;
						toReturn_mec	=	toReturn_mec+ov_mec;
					}
					ArrayList newVal=new ArrayList();
					newVal.add(new Integer(toReturn_pool));
					newVal.add(new Integer(cpuTot));
					newVal.add(new Integer(toReturn_mec));
					
					measureHash.put(keyFinal,newVal);
				}else{
					ArrayList vals=new ArrayList();
					vals.add(new Integer(toReturn_pool));
					vals.add(new Integer(cpuTot));
					vals.add(new Integer(toReturn_mec));
					measureHash.put(keyFinal,vals);
				}
				// after the last job name, run the whole list again for the next queue state
				int lmt=jobNameList.size()-1;
				// Setting cnt to -1 makes the loop increment bring it back to 0, which restarts
				// the list. After the output-queue pass, isActive is set true without a reset, so
				// the loop ends. Two entries give six iterations in total.
				if(isActive && cnt==lmt){
					isActive				=	false;
					isJobQ					=	true;
					cnt						=	-1;
				}else if(isJobQ && cnt==lmt){
					isJobQ					=	false;
					isOutQ					=	true;
					cnt						=	-1;
				}else if(isOutQ && cnt==lmt){
					isOutQ					=	false;
					isActive				=	true;
				}
			}
			
			if(debug) System.out.println("[AS400JobMntrTest]measureHash--> "+measureHash);
			// Each measureHash key yields one measure row; ddHash is read through that key with
			// each of the three state suffixes.
			Enumeration en 					= 	measureHash.keys();			
			int cnt							=	0;
			double cpPages					=	0;
			double cpTime					=	0;
			double mecPages					=	0;
			double cPages					=	0;
			double jobCount					=	0;
			double jobQCount				=	0;
			double outQCount				=	0;
			String tmp						=	"";
			while(en.hasMoreElements()){
				double measureValue			=	0;
				int jobNo					=	0;
				int jobNoInJobQ				=	0;
				int jobNoInOutQ				=	0;
				int temp_toReturn_pool1		=	0;
				int temp_cpuTot				=	0;
				int temp_toReturn_mec1		=	0;
				int cpSec					=	0;
				tmp							=	(String)en.nextElement();
				if(tmp==null || tmp.trim().length()==0)
					continue;
						
				ArrayList vals 			= 	(ArrayList)measureHash.get(tmp);
				if(vals==null || vals.size()==0)
					continue;
				// Slot 0 of the stored list, the attribute 2008 sum, fills jobCount; slot 1 holds
				// the CPU sum and slot 2 holds mecPages.
				jobCount				=	((Integer)vals.get(0)).intValue();
				temp_cpuTot				=	((Integer)vals.get(1)).intValue();
				mecPages				=	((Integer)vals.get(2)).intValue();
				// Integer division drops the remainder; for example, 2500 becomes 2.
				cpSec					=	temp_cpuTot/1000;
				// A state with no stored list counts as zero jobs.
				ArrayList temp			=	(ArrayList)ddHash.get(tmp+"$Active");
				if(temp==null)
					temp				=	new ArrayList();
				jobNo					=	temp.size();
				temp					=	(ArrayList)ddHash.get(tmp+"$JobQ");
				if(temp==null)
					temp				=	new ArrayList();
				jobNoInJobQ				=	temp.size();						
				
				temp					=	(ArrayList)ddHash.get(tmp+"$OutQ");
				if(temp==null)
					temp				=	new ArrayList();
				jobNoInOutQ				=	temp.size();						
				
				// The six values keep a fixed order, marked by the position comments, and
				// addNewMeasure receives them under the key.
				jobNameInfoList			=	new ArrayList();
				jobNameInfoList.add(new Double(jobNo));				//0
				jobNameInfoList.add(new Double(jobNoInJobQ));		//1
				jobNameInfoList.add(new Double(jobNoInOutQ));		//2				
				jobNameInfoList.add(new Double(jobCount));			//3
				jobNameInfoList.add(new Double(cpSec));				//4
				jobNameInfoList.add(new Double(mecPages));			//5

				if(debug) System.out.println("[AS400JobMntrTest]info1--> "+tmp+" measureLIst -->"+jobNameInfoList);
				
				addNewMeasure(tmp,jobNameInfoList);
			}

		} catch (Exception e) {
			// Any exception ends the whole run after logging; measures already added by
			// addNewMeasure stay in place.
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", stackTrace);
		}
	}
	
	/**
	 * Builds one "~!~"-separated record of thirteen fields for a job and appends it to the list
	 * stored under statusKey. A null job or blank key adds nothing, and any exception while
	 * reading the job is logged and drops only that record.
	 */
	public void getJobDetailsForDD(Job jobObject,String statusKey,boolean isActive){
		String jobName								=	"";
		String jobUser								=	"";				
		String jobNumber							=	"";				
		String jobType								=	"";				
		String jobStatus							=	"";				
		String poolIdentifier						=	"";				
		String functionName							=	"";				
		String runPriority							=	"";				
		String description							=	"";				
		String queue								=	"";				
		String subsystem							=	"";
		int cpuUsed									=	0;				
		long jobUptime								=	0;											
		int jobValue2008							=	-5;									
		try{
			if(jobObject==null || statusKey==null || statusKey.trim().length()==0)
				return;
			String data								=	"";	
			if(isActive){
				
				jobStatus					=	jobObject.getStatus();
				jobName						=	jobObject.getName();
				jobUser						=	jobObject.getUser();
				jobNumber					=	jobObject.getNumber();
				jobType						=	jobObject.getType();
				jobType						=	getJobType1(jobType);
				poolIdentifier				=	String.valueOf(jobObject.getPoolIdentifier());
				functionName				=	jobObject.getFunctionName();
				runPriority					=	String.valueOf(jobObject.getRunPriority());
				jobValue2008				=	((Integer)jobObject.getValue(2008)).intValue();
				queue						=	jobObject.getQueue();
				queue						=	getAbsoluteName(queue);
				subsystem					=	jobObject.getSubsystem();
				subsystem					=	getAbsoluteName(subsystem);
				cpuUsed						=	jobObject.getCPUUsed();
				jobUptime					=	getUptimeValue(jobObject.getJobActiveDate());
				// If the description value is null, trim throws, and this job gets no record.
				description					=	(String)jobObject.getValue(101);
				description					=	description.trim();				
				data						=	jobName+"~!~"+jobUser+"~!~"+jobNumber+"~!~"+jobType+"~!~"+description+"~!~"+poolIdentifier+"~!~"+functionName+"~!~"+runPriority+"~!~"+jobValue2008+"~!~"+queue+"~!~"+subsystem+"~!~"+cpuUsed+"~!~"+jobUptime;
			}else{
				jobName						=	jobObject.getName();
				jobUser						=	jobObject.getUser();
				jobNumber					=	jobObject.getNumber();
				jobType						=	jobObject.getType();
				jobType						=	getJobType1(jobType);
				// jobs that are not active have no runtime details
				data						=	jobName+"~!~"+jobUser+"~!~"+jobNumber+"~!~"+jobType+"~!~"+(-5)+"~!~"+(-5.0)+"~!~"+(-5.0)+"~!~"+(-5.0)+"~!~"+(-5.0)+"~!~"+(-5.0)+"~!~"+(-5.0)+"~!~"+(-5.0)+"~!~"+(-5.0);			
			}			
			// Appends to the existing list under the key, or replaces a null or empty one; a first
			// sighting creates a new one-element list.
			if(ddHash!=null && ddHash.containsKey(statusKey)){
				ArrayList olV						=	(ArrayList)ddHash.get(statusKey);
				if(olV==null || olV.size()==0){
					olV 							= 	new ArrayList();
				}
				olV.add(data);
				ddHash.put(statusKey,olV);
			}else{					
				ArrayList vals						=	new ArrayList();
				vals.add(data);
				ddHash.put(statusKey,vals);
			}			
		} catch (Exception e) {
			String errorData 									= 	EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", errorData);			
		}
	}
	
	/**
	 * Returns whole minutes between the given date and now, truncated; for example, 90 seconds
	 * gives 1. Any exception is logged and 0 is returned.
	 */
	public long getUptimeValue(Date jobActiveDate){
		long timeleft			=	0;
		try{
			Calendar cal 			= 	Calendar.getInstance();
			cal.setTime(jobActiveDate);
			long time		= 	cal.getTime().getTime();
			timeleft				=	(System.currentTimeMillis()-time)/(1000*60);
			
		}catch(Exception e){
			String errorData 		= 	EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", errorData);			
		}
		return timeleft;		
	}
	
	/**
	 * Returns the object name from a path containing .JOBQ or .SBSD. Null, empty or any other text
	 * returns "", and a parse failure is logged and also returns "".
	 */
	public String getAbsoluteName(String queue){
		if(queue==null || queue.length()==0)
			return "";
		String absoluteData			=	"";
		try{
			if(queue.indexOf(".JOBQ")>-1){
				QSYSObjectPathName q1		=	new QSYSObjectPathName(queue);
				absoluteData				=	q1.getObjectName();
			}else if(queue.indexOf(".SBSD")>-1){
				QSYSObjectPathName q2		=	new QSYSObjectPathName(queue);
				absoluteData				=	q2.getObjectName();				
			}
			absoluteData						=	absoluteData.trim();
		}catch(Exception e){
			String stackTrace 	= 	EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", stackTrace);
			
		}
		if(debug) System.out.println("[AS400JobMntrTest] absoluteData-->"+absoluteData);
		return absoluteData;
	}
	/**
	 * Maps a description to its one-letter code, ignoring case. "Not Valid" and any unrecognized
	 * text return "", and "System job" from getJobType1 is not mapped back.
	 */
	public String getJobType(String jobType){
		if(jobType==null || jobType.trim().length()==0)
			return "";
		String jobNo			=	"";
		try{
			if(jobType.equalsIgnoreCase("Autostart")){
				jobNo				=	"A";
			}else if(jobType.equalsIgnoreCase("Batch")){
				jobNo				=	"B";				
			}else if(jobType.equalsIgnoreCase("Interactive")){
				jobNo				=	"I";				
			}else if(jobType.equalsIgnoreCase("Subsystem")){
				jobNo				=	"M";				
			}else if(jobType.equalsIgnoreCase("Spooled Reader")){
				jobNo				=	"R";				
			}else if(jobType.equalsIgnoreCase("System")){
				jobNo				=	"S";				
			}else if(jobType.equalsIgnoreCase("Spooled Writer")){
				jobNo				=	"W";				
			}else if(jobType.equalsIgnoreCase("Source PF System") || jobType.equalsIgnoreCase("SCPF")){
				jobNo				=	"X";				
			}else if(jobType.equalsIgnoreCase("Not Valid")){
				jobNo				=	"";				
			}
		}catch(Exception e){
			String stackTrace 	= 	EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", stackTrace);
			
		}
		return jobNo;
	}
	/**
	 * Maps a one-letter code to a description, ignoring case; an unknown letter returns "", and
	 * the empty-string branch is reached only after the blank check above.
	 */
	public String getJobType1(String jobType){
		if(jobType==null || jobType.trim().length()==0)
			return "";
		String jobNo			=	"";
		try{
			if(jobType.equalsIgnoreCase("A")){
				jobNo				=	"Autostart";
			}else if(jobType.equalsIgnoreCase("B")){
				jobNo				=	"Batch";				
			}else if(jobType.equalsIgnoreCase("I")){
				jobNo				=	"Interactive";				
			}else if(jobType.equalsIgnoreCase("M")){
				jobNo				=	"Subsystem";				
			}else if(jobType.equalsIgnoreCase("R")){
				jobNo				=	"Spooled Reader";				
			}else if(jobType.equalsIgnoreCase("S")){
				jobNo				=	"System job";				
			}else if(jobType.equalsIgnoreCase("W")){
				jobNo				=	"Spooled Writer";				
			}else if(jobType.equalsIgnoreCase("X")){
				jobNo				=	"SCPF";				
			}else if(jobType.equals("")){
				jobNo				=	"Not Valid";				
			}
		}catch(Exception e){
			String stackTrace 	= 	EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error", stackTrace);
			
		}
		return jobNo;
	}
	/**
	 * Splits on the literal delimiter, trims each piece and keeps empty pieces. For example, "a,
	 * b,,c" gives ["a", "b", "", "c"] and "a," gives ["a", ""]. Null or empty input gives an empty
	 * list.
	 */
	public ArrayList myTokenizer(String str,String delimiter){
		if(str==null || str.length()==0){
			return new ArrayList();
		}
		ArrayList al						=	new ArrayList();
		String mac							=	null;
		String errorData					=	"";
		try{				
			int index							=	0;
			int newIndex						=	str.indexOf(delimiter);
			while(newIndex >= 0){
			
				mac									=	str.substring(index,newIndex);
				mac									=	mac.trim();
				al.add(mac);						
				index								=	newIndex + delimiter.length();
				newIndex							=	str.indexOf(delimiter, index);
			}
		
			mac									=	str.substring(index);
			mac									=	mac.trim();
			al.add(mac);		
		}catch(Exception e){
			errorData		=	EgInstallInfo.getStackTraceAsString(e);
			System.err.println("["+entity+"] error message ->"+errorData);
			
		}
		return al;
	}
	/**
	 * A lone star matches everything, and a pattern with no star must equal the text ignoring
	 * case; any other pattern is matched case-sensitively.
	 */
	private boolean patternMatch(String text,String pattern){
     if(pattern.equals("*")){
       return true;
     }else if(pattern.indexOf("*") < 0)
     {
      return(text.equalsIgnoreCase(pattern));
     }
     boolean stat 		 = false;
     boolean startsWithStar, 
     	 	 endsWithStar;
    
     // The flag is true when the pattern lacks a leading star, meaning the first token must be a
     // prefix of the text; endsWithStar works the same way for the last token and the suffix.
     if(pattern.startsWith("*")){
	  startsWithStar=false;
     }else{
	  startsWithStar=true;
     }
     if(pattern.endsWith("*")){
	  endsWithStar=false;
     }else{
      endsWithStar=true;
     }
     // Consecutive stars produce no empty tokens; a pattern of only stars, such as "**", has zero
     // tokens and returns false.
     StringTokenizer stringTokenizer = new StringTokenizer(pattern, "*");
     int tokenCount 				 =  stringTokenizer.countTokens();
     String checkString 			 = new String(text);
     String[] patternArray 			 = null;
     if( tokenCount > 0 ) {
	  patternArray 		 = new String[tokenCount];
      for(int tkc = 0; tkc < tokenCount; tkc++ ) {
	    patternArray[tkc] = stringTokenizer.nextToken();
      }
     }else{
	  return false;
     }
     int matchingPosition = 0;
     if(startsWithStar){
	  if(!checkString.startsWith(patternArray[0]))
	  {
		 return false;
	  }
     }
     if(endsWithStar){
      if(!checkString.endsWith(patternArray[tokenCount-1]))
      {
		return false;
      }
     }
     // Each token is searched for in the text left after the previous match, so tokens must appear
     // in order. Example: "QZ*DB" against "QZXDB" finds "QZ" at 0, leaving "XDB", then finds "DB"
     // at 1, so the result is true.
     for( int tkc = 0; tkc < tokenCount; tkc++ ) {
      String checkPattern 	= patternArray[tkc];
      if((matchingPosition = checkString.indexOf(checkPattern)) == -1)
      {
	   stat = false;
	   break;
      }else{
	   stat = true;
      }
      matchingPosition = matchingPosition + checkPattern.length();
      String nextCheckString = new String(checkString.substring(matchingPosition));
      checkString = nextCheckString; 
     }
     return stat;
	}
}
