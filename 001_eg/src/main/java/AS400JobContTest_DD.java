/*
 * Turns the status buckets that AS400JobContTest put in ddHash into uploaded detail lines. Each of
 * the three methods casts eg to AS400JobContTest, reads one bucket ("Warning", "Clear" or
 * "Critical"), adds every non-blank trimmed line through addLine, then calls uploadResults. They
 * must run after computeMeasures in the same run, because computeMeasures replaces ddHash at its
 * start.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AS400JobContTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the last uploadResults call made by any of the three methods.
	 */
	boolean uploadStatus = false;
    public AS400JobContTest_DD(String testName)
	{
    	super(testName);
	}
		
	/*
	 * Adds the jobs in warning state as detail lines and uploads them
	 */
	public void Jobs_in_warning_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest eg)
	{
		try
		{
			// A ClassCastException here is caught below, and the method returns without uploading.
			AS400JobContTest as400JobContTest = (AS400JobContTest)eg;
			Hashtable ddTableSar = as400JobContTest.ddHash;
			if(AS400JobContTest.debug)
				System.out.println("AS400JobContTest_DD Warning htTable == "+ddTableSar);
			// A missing or empty bucket returns before uploadResults, so nothing is uploaded for
			// this measure.
			if(ddTableSar == null || ddTableSar.size() == 0 || !ddTableSar.containsKey("Warning"))
				return;
			{
				ArrayList alUserList = (ArrayList) ddTableSar.get("Warning");
				if(alUserList == null || alUserList.size() == 0)
					return;
				int size = alUserList.size();
					for(int i = 0; i < size; i++)
					{
						String lin = (String) alUserList.get(i);
						// Blank entries are skipped, and each line is trimmed before it is added.
						if(lin != null && lin.trim().length() != 0)
						{
							
							lin = lin.trim();
							if(AS400JobContTest.debug)
								System.out.println("DDLine from AS400JobContTest_DD = "+lin);
							addLine(lin);
						}
					}
				}
		}
		catch (Exception e)
		{
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
			eg.logToErrorFile("ERROR", eg.entity, exceptionStr);
			return;
		}
		try
		{
			// Called only after every line has been added; a failure is logged and not retried.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}
		catch (Exception e)
		{
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
			eg.logToErrorFile("ERROR", eg.entity, exceptionStr);
		}
	}
	
	
	/*
	 * Adds the jobs in clear state as detail lines and uploads them
	 */
	public void Jobs_in_clear_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest eg)
	{
		try
		{
			// Same steps as Jobs_in_warning_dd, reading the "Clear" bucket instead.
			AS400JobContTest as400JobContTest = (AS400JobContTest)eg;
			Hashtable ddTableSar = as400JobContTest.ddHash;
			if(AS400JobContTest.debug)
				System.out.println("AS400JobContTest_DD Clear htTable == "+ddTableSar);
			if(ddTableSar == null || ddTableSar.size() == 0 || !ddTableSar.containsKey("Clear"))
				return;
			{
				ArrayList alUserList = (ArrayList) ddTableSar.get("Clear");
				if(alUserList == null || alUserList.size() == 0)
					return;
				int size = alUserList.size();
					for(int i = 0; i < size; i++)
					{
						String lin = (String) alUserList.get(i);
						if(lin != null && lin.trim().length() != 0)
						{
							
							lin = lin.trim();
							if(AS400JobContTest.debug)
								System.out.println("DDLine Clear AS400JobContTest_DD = "+lin);
							addLine(lin);
						}
					}
				}
		}
		catch (Exception e)
		{
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
			eg.logToErrorFile("ERROR", eg.entity, exceptionStr);
			return;
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}
		catch (Exception e)
		{
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
			eg.logToErrorFile("ERROR", eg.entity, exceptionStr);
		}
	}
	
	
	/*
	 * Adds the jobs in critical state as detail lines and uploads them
	 */
	public void Jobs_in_critical_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest eg)
	{
		try
		{
			// Same steps as Jobs_in_warning_dd, reading the "Critical" bucket that getJobStatus
			// fills for END, LCKW and MSGW jobs.
			AS400JobContTest as400JobContTest = (AS400JobContTest)eg;
			Hashtable ddTableSar = as400JobContTest.ddHash;
			if(AS400JobContTest.debug)
				System.out.println("AS400JobContTest_DD Critical htTable == "+ddTableSar);
			if(ddTableSar == null || ddTableSar.size() == 0 || !ddTableSar.containsKey("Critical"))
				return;
			{
				ArrayList alUserList = (ArrayList) ddTableSar.get("Critical");
				if(alUserList == null || alUserList.size() == 0)
					return;
				int size = alUserList.size();
					for(int i = 0; i < size; i++)
					{
						String lin = (String) alUserList.get(i);
						if(lin != null && lin.trim().length() != 0)
						{
							
							lin = lin.trim();
							if(AS400JobContTest.debug)
								System.out.println("DDLine from Critical AS400JobContTest_DD = "+lin);
							addLine(lin);
						}
					}
				}
		}
		catch (Exception e)
		{
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
			eg.logToErrorFile("ERROR", eg.entity, exceptionStr);
			return;
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}
		catch (Exception e)
		{
			String exceptionStr = EgInstallInfo.getStackTraceAsString(e);
			eg.logToErrorFile("ERROR", eg.entity, exceptionStr);
		}
	}	
   }
