/*
 * Connects to an IBM i system through AS400Helper, lists the jobs that match three selection
 * criteria, and reports the list length as its single measure. For each job it reads name, status,
 * CPU used, description, user, auxiliary I/O, type, response time and a CPU percentage. It stores
 * these as an eight-item list in ddHash under a CpuTimeKey, and AS400JobTest_DD later sorts those
 * keys to emit the top jobPref rows. freeTest resets ddHash and ddList between runs, and
 * computeMeasures replaces ddHash once a connection exists.
 */
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.JobList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AS400JobTest extends GenericTest
{
	private String userID = null;
	private String password = null;
	private String system = null;
	/**
	 * Maximum number of detail rows, taken from the "count" parameter; it falls back to 10 when
	 * the parameter is missing or is not an integer.
	 */
	public int jobPref = 10;
	public Hashtable ddHash = null;
	private ArrayList ddList = null;	
	private boolean isDebug=false;
	
	public AS400JobTest(String[] params)
	{
		super(params);
		isNewDynamicInfoTest=true;
		needAgentlessDD=true;
		system = getValueForParam("ServerName");
		userID = getValueForParam("UserID");
		password = getValueForParam("Password");
		String jobCount = getValueForParam("count");
		try
		{
			jobPref = Integer.parseInt(jobCount);
		}
		catch(Exception e)
		{
			jobPref = 10;
		}
		setMeasureCount(measureCount);		
	}
	public void freeTest()
	{
		ddHash = new Hashtable();
		ddList = new ArrayList();		
	}
	public static void main(String args[])
	{
		Hashtable context = new Hashtable();
		AS400JobTest obj = new AS400JobTest(args);
		obj.computeMeasures(context);
	}

	public void computeMeasures(Hashtable context)
	{
		AS400  jobObj = null;
		
		if(isDebug)
			System.out.println("From AS400JobTest:computeMeasures "+"For target = "+targetHost+" system "+system+" UserID = "+userID+" password = ******");

		try
		{			
			// A null instance ends the run with no measure and leaves ddHash as it was.
			jobObj  = AS400Helper.getAS400Instance(system, userID, password,this);
			if(jobObj == null)
			{
				return;
			}

			ddHash = new Hashtable();

			// selection criteria 5, 6 and 7: active, job queue and output queue status
			JobList jlist = new JobList(jobObj);
			jlist.addJobSelectionCriteria(5,Boolean.TRUE);
			jlist.addJobSelectionCriteria(6,Boolean.TRUE);
			jlist.addJobSelectionCriteria(7,Boolean.FALSE);

			// The measure is the list length, so jobs that are skipped below because their
			// attributes cannot be read are still counted.
			double jobCount = jlist.getLength();
			if(isDebug)
				System.out.println(" Total no of jobs = "+jobCount);

			Enumeration jobs = jlist.getJobs();
			while (jobs.hasMoreElements())
			{
				
				double jobAuxIO = 0;
				double jobCPUPct = 0D;
				double jobCPUTime = 0;
				double jobResponseTime = 0;
				String jobName = "";
				String jobStatus = "";
				String jobType = "";
				String jobUser = "";
				String jobDescription = "";
				
				
				try
				{
					
					Job jobObject = (Job)jobs.nextElement();
					try
					{
						jobName = jobObject.getName();
						jobStatus = jobObject.getStatus();
						// The value divided by 1000 becomes the ddHash key, so it is the CPU time
						// that detail rows sort by and print.
						jobCPUTime = jobObject.getCPUUsed()/1000;					
						jobDescription = jobObject.getJobDescription();
						jobUser = jobObject.getUser();
						jobAuxIO = jobObject.getAuxiliaryIORequests();
						jobType = jobObject.getType();
						jobResponseTime = jobObject.getTotalResponseTime();
						
						// Attribute 314 is read as an object and parsed through its string form; a
						// value that does not parse as a double throws, and the job is skipped.
						String cpupct = ""+jobObject.getValue(314);
						jobCPUPct = new Double(cpupct).doubleValue();
					}
					catch(Exception e)
					{
						// skip jobs whose attributes cannot be read
						continue;
					}
					
					System.out.println("[AS400JobTest]"+"Jobname="+jobName+" Status="+jobStatus+" jobtype ="+jobType+" CPUPct="+jobCPUPct);

					
					// Index order matters: AS400JobTest_DD reads positions 0 to 5 and 7 by number,
					// so inserting or reordering items shifts its columns.
					ddList = new ArrayList();
					ddList.add(jobName);
					ddList.add(jobStatus);
					ddList.add(jobUser);					
					ddList.add(new Double(jobAuxIO));					
					ddList.add(jobType);
					ddList.add(jobDescription);
					ddList.add(new Double(jobResponseTime));					
					ddList.add(new Double(jobCPUPct));

					if(isDebug)
						System.out.println("Adding into Hash = CPUPCT "+jobCPUPct+" List - "+ddList);
					
					// Jobs are keyed by CPU time, each job under its own key.
					ddHash.put(new CpuTimeKey(jobCPUTime),ddList);
					
				}
				catch(Exception e)
				{
					e.printStackTrace();				
				}

			}
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(jobCount));
			addNewMeasure(measureList);			
			// Disconnects only after the loop and the measure; the catch below also disconnects
			// when any step throws.
			jobObj.disconnectService(2);					
		}
		catch (Exception e)
		{
			String emsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error",emsg);
			if(jobObj != null)
				jobObj.disconnectService(2);
		}

	}

	/**
	 * A ddHash key: keys sort and print as their CPU time, and two jobs with the same CPU time
	 * keep two entries.
	 */
	static class CpuTimeKey implements Comparable
	{
		double cpuTime;
		CpuTimeKey(double cpuTime) { this.cpuTime = cpuTime; }
		/**
		 * compareTo orders keys by cpuTime through Double.compare. equals and hashCode come from
		 * Object, so a Hashtable lookup needs the very key instance returned by keys().
		 */
		public int compareTo(Object o) { return Double.compare(cpuTime, ((CpuTimeKey)o).cpuTime); }
		public String toString() { return new Double(cpuTime).toString(); }
	}
}
