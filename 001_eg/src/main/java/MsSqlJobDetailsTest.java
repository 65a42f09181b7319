/*
 * Counts SQL Server Agent job outcomes recorded since the previous poll and keeps the matching
 * rows for detail output. The constructor normalises the parameters and builds a query over msdb
 * that returns up to ten job-level history rows per job. computeMeasures runs that query on a
 * fresh connection each cycle and compares each row against the run date and time stored per job
 * in the last cycle, so a first cycle with rows only sets that baseline and reports -5. It adds
 * four measures in order: jobs run, succeeded, failed and cancelled, and fills the three lists
 * that MsSqlJobDetailsTest_DD reads.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MsSqlJobDetailsTest extends GenericTest
{
	public MsSqlDbStats sp = null;
	/**
	 * delim must stay ";" because MsSqlJobDetailsTest_DD splits the detail lines built here on a
	 * literal ";".
	 */
	public String user, password, instance = null, domain = "none", ssl = "false", delim = ";";
	protected String  successDD = "true"; 
 
 	/**
 	 * Detail lines of the current cycle, seven delim-separated fields each in query column order:
 	 * name, status, duration, run date, run time, server, message; computeMeasures replaces all
 	 * three at its start.
 	 */
 	ArrayList dd_successList = null, dd_failedList = null, dd_canceledList = null;
 
	/**
	 * Reported for every measure when the query returns null or, for a passive test only, when the
	 * cycle throws; becomes -5 when passive.
	 */
	private double defValue = -1;
	private boolean debug = false;
	private boolean isNTLMv2 = false;
 
  	private String jobDetailQuery ="";
	/**
	 * Maps a job name to a two-element list of Doubles (run date, run time) from the last
	 * completed cycle; it is empty after a cycle whose query returned null.
	 */
	private Hashtable prevJobDetailHash = new Hashtable();
 
	private static final int numMeasures = 4;

	/**
	 * Replaces the three detail lists with empty ones and leaves prevJobDetailHash untouched.
	 */
	public void freeTest()
	{
		this.dd_successList = new ArrayList();
		this.dd_failedList = new ArrayList();
		this.dd_canceledList = new ArrayList();
	}
	
	public MsSqlJobDetailsTest(String args[])
	{
		super(args);
		setMeasureCount(numMeasures);

		this.user = getValueForParam("user");
		this.password = getValueForParam("password");
		this.instance = getValueForParam("instance");
		
		this.domain = getValueForParam("domain");
		this.ssl = getValueForParam("ssl"); 
		
		// Null or "yes" becomes "true"; any other value is kept, and only a case-insensitive
		// "true" later enables success detail lines, so "y" and "no" both turn them off.
		successDD = getValueForParam("ddforsuccess");
		
		if(domain == null)
			domain = "none";
		
		// A password given as "NULL" or "none", in any case, means an empty password.
		if(password== null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
				password="";	
			
		if(successDD == null || successDD.equalsIgnoreCase("yes"))
				successDD = "true";
			
		if(isPassive)
			defValue = -5;
		
		String isntlmV2 = getValueForParam("isntlmv2");
		if(isntlmV2!=null)
		{
			if(isntlmV2.trim().equalsIgnoreCase("true") || isntlmV2.trim().equalsIgnoreCase("yes") || isntlmV2.trim().equalsIgnoreCase("y"))
					this.isNTLMv2 = true;
			else
					this.isNTLMv2 = false;
		}else
				this.isNTLMv2 = false;
		
		// Only "y" and "yes" are rewritten; other values, including null, are passed on unchanged.
		if(ssl!=null)
		{
			if(ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes"))
				ssl = "true";
		}
		
		StringBuffer Jobquery = new StringBuffer();
		
		Jobquery.append("select * from (");
		
		Jobquery.append("select ");
		Jobquery.append("sj.name as Job_Name,");
		
		// A run_status other than 1, 0 or 3 matches no WHEN branch and gives a NULL status.
		Jobquery.append("case sjh.run_status ");
		Jobquery.append("when 1 then 'Success' ");
		Jobquery.append("when 0 then 'Failed' ");
		Jobquery.append("when 3 then 'Cancelled' ");
		Jobquery.append("end as Job_Status, ");
		
		Jobquery.append("sjh.run_duration as ");
		Jobquery.append("Elapsed_Time,");
		Jobquery.append("sjh.run_date as Job_Run_Date,");
		Jobquery.append("sjh.run_time as Job_Run_Time,");
		Jobquery.append("sjh.server as Job_Run_Server,");
		Jobquery.append("sjh.message as Message,");
		Jobquery.append("isnull(ss.next_run_date,0) as next_run_date, isnull(ss.next_run_time,0) as next_run_time ");
		Jobquery.append(",");
		

		Jobquery.append("row_number() ");
		// Numbers each job's history newest first, so the outer filter a.row <= 10 keeps at most
		// ten runs per job; step_id = 0 limits rows to whole-job outcomes rather than single
		// steps.
		Jobquery.append("over(partition by sj.name order by sjh.run_date desc,sjh.run_time desc) as row ");
		
		Jobquery.append("from msdb.dbo.sysjobhistory sjh ");
		Jobquery.append("inner join msdb.dbo.sysjobs sj on sjh.job_id=sj.job_id ");
		// Takes the earliest next run among a job's schedules; outer apply keeps jobs that have
		// none, and isnull turns their missing values into 0.
		Jobquery.append("outer apply (select top 1 s.next_run_date, s.next_run_time from msdb.dbo.sysjobschedules s where s.job_id=sj.job_id order by s.next_run_date, s.next_run_time) ss ");	
		Jobquery.append("where sjh.step_id=0 ");
		Jobquery.append(") as a where a.row <=10 ");
		
		this.jobDetailQuery = Jobquery.toString();		
		 
		this.needAgentlessDD = true;
	}

	public void computeMeasures(Hashtable ht){

		// A new connection to msdb is opened every cycle; the finally block closes it.
		this.sp = new MsSqlDbStats(targetHost,portNo, "msdb", user, password, domain, instance, ssl, true, isNTLMv2);
		this.sp.setConnection();

		double jobsRun = 0;
		double successcount = 0, failureCount = 0, canceledCount = 0;
		String elapsedTime = null, runDate = null;
		String jobName = null, status = null, runTime = null;
		String server = null, message = null;
		
		try{
			
			dd_successList = new ArrayList();
			dd_failedList = new ArrayList();
			dd_canceledList = new ArrayList();
			
			Hashtable currentJobDetailsHash = new Hashtable();
			ArrayList jobList = this.sp.executeQuery(jobDetailQuery, delim, -1);
			
			// With a null result every measure becomes defValue, and the else branch below reports
			// them. The empty hash stored at the end then makes the next cycle act as a first run.
			if(jobList == null)
			{
				jobsRun = defValue;
				successcount = defValue;
				failureCount = defValue;
				canceledCount = defValue;
			}
			
			if(jobList  != null && jobList.size() > 0)
			{	
				// The first pass stores the date and time of the first usable line seen for each
				// job; the stored pairs become prevJobDetailHash for the next cycle.
				for(int i=0 ; i< jobList.size();  i++)
				{
					String jobBackupLine = (String)jobList.get(i);
					if(jobBackupLine != null && jobBackupLine.length() > 0)
					{
						StringTokenizer linetokenizer = new StringTokenizer(jobBackupLine,delim);
						// StringTokenizer skips empty fields, so a line with an empty column
						// yields fewer than ten tokens and is dropped. The last three columns are
						// never read.
						if(linetokenizer.countTokens() == 10)
						{
							jobName =linetokenizer.nextToken();
							status=linetokenizer.nextToken();
							runDate=linetokenizer.nextToken();
							// The third column is run_duration and the fourth is run_date, so
							// runDate holds the duration and elapsedTime holds the run date here;
							// the stored pair is therefore (run date, run time).
							elapsedTime=linetokenizer.nextToken();
							runTime=linetokenizer.nextToken();
							server=linetokenizer.nextToken();
							message=linetokenizer.nextToken();
							
							if(jobName == null || jobName.length() == 0)
								continue;

							if(elapsedTime == null || elapsedTime.length() ==0)
								elapsedTime = "-5";
							if(runTime == null || runTime.length() ==0)
								runTime = "-5";
							
							ArrayList currentrTimeAndElaspedTime = new ArrayList();
							currentrTimeAndElaspedTime.add(new Double(elapsedTime));
							currentrTimeAndElaspedTime.add(new Double(runTime));
							
							if(currentJobDetailsHash != null && !currentJobDetailsHash.containsKey(jobName))
									currentJobDetailsHash.put(jobName,currentrTimeAndElaspedTime);
						}
					}
				}
				
				if(prevJobDetailHash != null && prevJobDetailHash.size() > 0)
				{
					// This pass checks every usable line, not only the first per job, against the
					// previous cycle's stored pair.
					for(int i=0 ; i< jobList.size(); i++) 
					{
						String jobBackupLine = (String)jobList.get(i);
						if(jobBackupLine != null && jobBackupLine.length() > 0)
						{
							
							StringTokenizer tokenizer = new StringTokenizer(jobBackupLine,delim);
							if(tokenizer.countTokens() == 10)
							{								
								jobName =tokenizer.nextToken();
								status=tokenizer.nextToken();
								runDate=tokenizer.nextToken();
								elapsedTime=tokenizer.nextToken();
								runTime=tokenizer.nextToken();
								server=tokenizer.nextToken();
								message=tokenizer.nextToken();
								
								if(jobName == null || jobName.length() == 0)
									continue;
								
								if(status == null || status.length() ==0)
									status = "-";
								if(elapsedTime == null || elapsedTime.length() ==0)
									elapsedTime = "-5";
								if(runTime == null || runTime.length() ==0)
									runTime = "-5";
								if(server == null || server.length() ==0)
									server = "-";
								if(message == null || message.length() ==0)
									message = "-";
								
								// A job absent from the previous cycle has no stored pair, so all
								// of its returned lines are counted.
								ArrayList currentrTimeAndElaspedTime = (ArrayList) prevJobDetailHash.get(jobName);
								if(currentrTimeAndElaspedTime != null && currentrTimeAndElaspedTime.size() == 2)
								{
									double storedElapsedTime = ((Double)currentrTimeAndElaspedTime.get(0)).doubleValue();
									double storedRunTime = ((Double)currentrTimeAndElaspedTime.get(1)).doubleValue();

									double currentElaspedTimeValue = Double.parseDouble(elapsedTime);
									double currentRuntimeValue = Double.parseDouble(runTime);
									
									// skip runs that are not newer than the ones seen in the previous cycle
									if(	(currentElaspedTimeValue < storedElapsedTime ) ||
										(currentElaspedTimeValue < storedElapsedTime && currentRuntimeValue >= storedRunTime) ||		
										(currentElaspedTimeValue <=storedElapsedTime && currentRuntimeValue <= storedRunTime))
									{
										// The net effect is that a line counts only when its (run
										// date, run time) is later than the stored pair. With
										// stored (100, 50), the lines (100, 60) and (101, 10)
										// count, while (100, 50) and (99, 70) are skipped.
										continue ;
									}
									
								} 
								// Statuses other than Success, Failed, Cancelled or "." are
								// neither counted nor listed.
								if(status.trim().equalsIgnoreCase("Success"))
								{
									// Success lines are counted even when successDD turns their
									// detail lines off.
									if(successDD !=null && successDD.equalsIgnoreCase("true"))
									{
										String detailedLine = jobName+delim+status+delim+runDate+delim+elapsedTime+delim+runTime+delim+server+delim+message;
										dd_successList.add(detailedLine);
									}
									successcount++;
								}
								else if(status.trim().equalsIgnoreCase("Failed"))
								{
									String detailedLine = jobName+delim+status+delim+runDate+delim+elapsedTime+delim+runTime+delim+server+delim+message;
									dd_failedList.add(detailedLine);
									failureCount++;
								}
								else if(status.trim().equalsIgnoreCase("Cancelled") || status.trim().equalsIgnoreCase("."))
								{
									String detailedLine = jobName+delim+status+delim+runDate+delim+elapsedTime+delim+runTime+delim+server+delim+message;
									dd_canceledList.add(detailedLine);
									canceledCount++;
								}
							}
						}						
					}
					
					// Jobs run is the sum of the three status counts, so lines with other statuses
					// add nothing to it.
					jobsRun = successcount + failureCount + canceledCount;				
					
					ArrayList measureList = new ArrayList();
					measureList.add(new Double(jobsRun));
					measureList.add(new Double(successcount));					
					measureList.add(new Double(failureCount));
					measureList.add(new Double(canceledCount));										
					addNewMeasure(measureList);
				}
				else
				{
					// first run: no previous cycle to compare against
					ArrayList measureList = new ArrayList();
					measureList.add(new Double(-5));
					measureList.add(new Double(-5));					
					measureList.add(new Double(-5));
					measureList.add(new Double(-5));										
					addNewMeasure(measureList);
				}
			}		
			else
			{
				// Reached for an empty result, which reports zeros, or a null one, which reports
				// the defValue set above.
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(jobsRun));
				measureList.add(new Double(successcount));					
				measureList.add(new Double(failureCount));
				measureList.add(new Double(canceledCount));										
				addNewMeasure(measureList);
			}
			
			// Replaced only when the cycle completes; an exception skips this line and keeps the
			// old baseline for the next cycle.
			prevJobDetailHash = (Hashtable)currentJobDetailsHash.clone();
			
		}
		catch(Exception e)
		{
			logToErrorFile("Error :",entity+" computeMeasures targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance,e.toString());
			System.out.println("Exception occured in ComputeMeasures() ["+this.getClass().getName()+"]==>"+e.toString());			
    			e.printStackTrace();
    			// Only a passive test reports defValue measures after an error; otherwise nothing
    			// is added for this cycle.
    			if(this.isPassive)
    			{
    				ArrayList al = new ArrayList();
    				
					al.add(new Double(defValue));
					al.add(new Double(defValue));
					al.add(new Double(defValue));
					al.add(new Double(defValue));
	    				
					System.out.println("MeasureList isPassive part ["+this.getClass().getName()+"]==>"+al);
	    				
					addNewMeasure(al);
	    			
					// Closed and nulled here so the finally block does not close it again.
					this.sp.close();
					this.sp= null;
		    }
		}
		finally
		{
			if(this.sp != null)
				this.sp.close();
			this.sp= null;
		}	
	}
	
	public static void main(String[] args)
	{
		  MsSqlJobDetailsTest x=new MsSqlJobDetailsTest(args);
		  
		  
		  // Two cycles: when rows come back, the first only sets the baseline and reports -5, and
		  // the second counts runs newer than it.
		  for(int i=0;i< 2;i++)
		  {
			  try{
				  x.computeMeasures(new Hashtable());
			  }catch(Exception e){};
		  }  
		  
		  
	}
}
