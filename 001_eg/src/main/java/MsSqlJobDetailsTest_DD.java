/*
 * Turns the success, failed and cancelled detail lines kept by MsSqlJobDetailsTest into formatted
 * detail rows and uploads each set. Each list method splits a line on ";" into seven fields and
 * rewrites the run date from yyyyMMdd to "MMM dd yyyy". It passes the run time through timeFormat,
 * and the duration through timeFormat and then elapTimeToSecs to get seconds. It then joins the
 * fields with fieldSep, adds the row, and uploads after the loop even when the list is null or
 * empty.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

public class MsSqlJobDetailsTest_DD extends EgTest_DD
{
	public MsSqlJobDetailsTest_DD(String testName) {
		super(testName);
		
	}

	public boolean uploadStatus = false;

	/**
	 * Reads objSpace's list directly, so it shows what the last computeMeasures cycle left; when
	 * successDD turned success lines off the list is empty and only the upload runs.
	 */
	public void Successful_jobs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest objectStateTest) 
{
		MsSqlJobDetailsTest objSpace = (MsSqlJobDetailsTest)objectStateTest;
		ArrayList dd_successList = objSpace.dd_successList;
		int sucJobListSize = 0;
		String jobName = "", status = "", elapsedTime = "", completionTime = "", runDate = "",execBy= "",failureMsg="";
		
		if(dd_successList !=null)
			sucJobListSize = dd_successList.size();
		
		// A null list leaves the size at 0, so the loop body never runs and only the upload
		// follows.
		if(dd_successList  != null || sucJobListSize > 0)   
		{					
		 
			for(int i=0 ; i< sucJobListSize ;  i++)
			{
				String jobListLine =  (String)dd_successList.get(i);
				
				// Each field was itself a token when the line was built, so every line has exactly
				// seven non-empty, ";"-free fields. The names here follow the query's column
				// order.
				StringTokenizer linetokenizer = new StringTokenizer(jobListLine,";");
				jobName =linetokenizer.nextToken();
				status=linetokenizer.nextToken();
				elapsedTime=linetokenizer.nextToken();
				runDate=linetokenizer.nextToken();
				completionTime=linetokenizer.nextToken();
				execBy=linetokenizer.nextToken();
				failureMsg =linetokenizer.nextToken();
				String objectDetails = null;
				String date = null,time= null;
				if(runDate != null)
				{
					try{
						// A run date that fails to parse is printed and leaves date null, which
						// the concatenation below writes as "null".
						Date d = new SimpleDateFormat("yyyyMMdd").parse(runDate);
						date = new SimpleDateFormat("MMM dd yyyy").format(d);
					}catch(Exception ne){ne.printStackTrace();}
				}
				
				time = timeFormat(completionTime);
				// A run_duration of 130 becomes "00:01:30" and then 90.0 seconds.
				elapsedTime =  Double.toString(elapTimeToSecs(timeFormat(elapsedTime)));
								
				objectDetails = jobName+this.fieldSep+""+status+this.fieldSep+""+elapsedTime+""+this.fieldSep+""+date+this.fieldSep+""+time+""+this.fieldSep+""+execBy+this.fieldSep+""+failureMsg;
				
				addLine(objectDetails);				
			}			
		}
		
		try{
			this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			}
			catch(Exception e)
			{
			
				e.printStackTrace();
				
			} 
}

	/**
	 * Same steps as Successful_jobs_dd for the failed list, which computeMeasures fills for every
	 * failed run regardless of successDD.
	 */
	public void Failed_jobs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest objectStateTest) 
{

		MsSqlJobDetailsTest objSpace = (MsSqlJobDetailsTest)objectStateTest;

								
		ArrayList dd_failedList = objSpace.dd_failedList;
		
	int failJobListSize = 0;
	

	
	String jobName = "", status = "", elapsedTime = "", completionTime = "", runDate = "",execBy= "",failureMsg="";

	
	if(dd_failedList !=null)
		failJobListSize = dd_failedList.size();
	
	if(dd_failedList  != null || failJobListSize > 0)   
	{					
	 
		for(int i=0 ; i< failJobListSize ;  i++)
		{
		String sysdbQuery =  (String)dd_failedList.get(i);


			StringTokenizer linetokenizer = new StringTokenizer(sysdbQuery,";");
			jobName =linetokenizer.nextToken();
			status=linetokenizer.nextToken();
			elapsedTime=linetokenizer.nextToken();
			runDate=linetokenizer.nextToken();
			completionTime=linetokenizer.nextToken();
			execBy=linetokenizer.nextToken();
			failureMsg =linetokenizer.nextToken();
			String objectDetails = null;
			String date = null,time= null;
			if(runDate != null)
			{
				try{
					Date d = new SimpleDateFormat("yyyyMMdd").parse(runDate);
					date = new SimpleDateFormat("MMM dd yyyy").format(d);
				}catch(Exception ne){ne.printStackTrace();}
			}
			time = timeFormat(completionTime);
			elapsedTime =  Double.toString(elapTimeToSecs(timeFormat(elapsedTime)));
			
			objectDetails = jobName+this.fieldSep+""+status+this.fieldSep+""+elapsedTime+""+this.fieldSep+""+date+this.fieldSep+""+time+""+this.fieldSep+""+execBy+this.fieldSep+""+failureMsg;
			
			addLine(objectDetails);
			
		}
			
	}
	
	try{
		this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch(Exception e)
		{
		
			e.printStackTrace();
			
 }
}	

	/**
	 * Same steps for the cancelled list, which also holds runs whose status text was ".".
	 */
	public void Canceled_jobs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest objectStateTest) 
{

		MsSqlJobDetailsTest objSpace = (MsSqlJobDetailsTest)objectStateTest;

								
		ArrayList dd_canceledList = objSpace.dd_canceledList;
		
	int canelJobListSize = 0;
	

	
	String jobName = "", status = "", elapsedTime = "", completionTime = "", runDate = "",execBy= "",failureMsg="";

	
	if(dd_canceledList !=null)
		canelJobListSize = dd_canceledList.size();
	
	if(dd_canceledList  != null || canelJobListSize > 0)   
	{					
	 
		for(int i=0 ; i< canelJobListSize ;  i++)
		{
		String sysdbQuery =  (String)dd_canceledList.get(i);


			StringTokenizer linetokenizer = new StringTokenizer(sysdbQuery,";");
			jobName =linetokenizer.nextToken();
			status=linetokenizer.nextToken();
			elapsedTime=linetokenizer.nextToken();
			runDate=linetokenizer.nextToken();
			completionTime=linetokenizer.nextToken();
			execBy=linetokenizer.nextToken();
			failureMsg =linetokenizer.nextToken();
			String objectDetails = null;
			String date = null,time= null;
			if(runDate != null)
			{
				try{
					Date d = new SimpleDateFormat("yyyyMMdd").parse(runDate);
					date = new SimpleDateFormat("MMM dd yyyy").format(d);
				}catch(Exception ne){ne.printStackTrace();}
			}
			time = timeFormat(completionTime);
			elapsedTime =  Double.toString(elapTimeToSecs(timeFormat(elapsedTime)));
			
			objectDetails = jobName+this.fieldSep+""+status+this.fieldSep+""+elapsedTime+""+this.fieldSep+""+date+this.fieldSep+""+time+""+this.fieldSep+""+execBy+this.fieldSep+""+failureMsg;
			
			addLine(objectDetails);
			
		}
			
	}
	
	try{
		this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch(Exception e)
		{
		
			e.printStackTrace();
			
 }
}	


	/**
	 * Needs at least three colon-separated parts and reads the first three as hours, minutes and
	 * seconds, so "01:02:03" gives 3600 + 120 + 3 = 3723.0. Fewer parts, such as the "-" from
	 * timeFormat, give 0.
	 */
	public double elapTimeToSecs(String val)
{
StringTokenizer st = new StringTokenizer(val,":");
double Hrs=0,Mins=0,Secs=0;
if(st.countTokens()>2)
{
Hrs=Double.parseDouble(st.nextToken());
Mins=Double.parseDouble(st.nextToken());
Secs=Double.parseDouble(st.nextToken());
double secs=3600d*Hrs+Mins*60d+Secs;
return secs;
}
else
return 0;
}
// turns an HHmmss value with leading zeros dropped into HH:mm:ss
public String timeFormat(String dateS)
{
// The length picks the pattern, and each abutting numeric field takes its letter count as its
// width. "93015" parses as h=9, mm=30, ss=15 and prints "09:30:15", while "1530" prints
// "00:15:30".
int tLen=dateS.length();
Date d = null;
String date = null;
try
{
if(dateS!=null && tLen>0)
{
if(tLen==6)
{
	 d = new SimpleDateFormat("HHmmss").parse(dateS);
	 date = new SimpleDateFormat("HH:mm:ss").format(d);	
}
else if(tLen==5)
{
	 d = new SimpleDateFormat("hmmss").parse(dateS);
	 date = new SimpleDateFormat("HH:mm:ss").format(d);
}
else if(tLen==4)
{
	 d = new SimpleDateFormat("mmss").parse(dateS);
	 date = new SimpleDateFormat("HH:mm:ss").format(d);
}
else if(tLen==3)
{
	 d = new SimpleDateFormat("mss").parse(dateS);
	 date = new SimpleDateFormat("HH:mm:ss").format(d);
}
else if(tLen==2)
{
	 d = new SimpleDateFormat("ss").parse(dateS);
	 date = new SimpleDateFormat("HH:mm:ss").format(d);
}
else if(tLen==1)
{
	 d = new SimpleDateFormat("s").parse(dateS);
	 date = new SimpleDateFormat("HH:mm:ss").format(d);
}
else
date="-";
}
}
catch(Exception e){e.printStackTrace();}
// The result is "-" for lengths above six, and null when dateS is empty or a parse fails.
return date;
}
}
