/*
 * turns the job rows collected by OraRacJobsTest into detail lines, one method per measure. Each
 * method reads the matching list from the test instance and splits every '#' entry back into
 * fields. It rejoins the fields with fieldSep, adds each line with addLine, then uploads them all
 * with uploadResults. An empty or missing list uploads nothing.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

public class OraRacJobsTest_DD extends EgTest_DD 
{
	/**
	 * holds the result of the latest upload; it is only checked right after being set.
	 */
	boolean uploadStatus = false;

	public OraRacJobsTest_DD(String tName)
	{
		super(tName);
	}

	public void Num_failed_jobs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		// the cast is outside the try, so a test object of another type throws out of this method.
		ArrayList  failedJobsList_dd = ((OraRacJobsTest)test).failedJobsList_dd;

		int count = 0;
		if (failedJobsList_dd != null)
		{
			count = failedJobsList_dd.size();
		}
		try
		{
			// no rows means no lines and no upload call.
			if (count <= 0)
			{
				return;
			}
			for (int kount  = 0; kount < count; kount++)
			{
				String temp = (String)failedJobsList_dd.get(kount);
				StringTokenizer st2 = new StringTokenizer(temp,"#");

				String curline = "";
				// StringTokenizer skips empty tokens, so "a##b" yields two tokens, not three; a
				// row with an empty field fails this check, and an empty line is still added for
				// it.
				if (st2.countTokens() == 6)
				{
					String username = st2.nextToken();
					String job = st2.nextToken();
					String lastdate = st2.nextToken();
					String nextdate = st2.nextToken();
					String failures = st2.nextToken();
					String jobname = st2.nextToken();
					curline = username + fieldSep + job + fieldSep + lastdate + fieldSep + nextdate + fieldSep + failures + fieldSep + jobname;
				}
				addLine(curline);
			}
			
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus)
				return ;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void Num_broken_jobs_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		ArrayList  brokenJobsList_dd = ((OraRacJobsTest)test).brokenJobsList_dd;
		
		int count = 0;
		if (brokenJobsList_dd != null)
		{
			count = brokenJobsList_dd.size();
		}
		try
		{
			if (count <= 0)
			{
				return;
			}
			for (int kount  = 0; kount < count; kount++)
			{
				String temp = (String)brokenJobsList_dd.get(kount);
				StringTokenizer st2 = new StringTokenizer(temp,"#");

				String curline = "";
				// broken rows carry 5 fields: user, job, last date, broken flag, job name.
				if (st2.countTokens() == 5)
				{
					String username = st2.nextToken();
					String job = st2.nextToken();
					String lastdate = st2.nextToken();
					String broken = st2.nextToken();
					// Y becomes Yes and N becomes No; anything else shows as "-".
					if (broken.trim().equalsIgnoreCase("Y"))
						broken = "Yes";
					else if (broken.trim().equalsIgnoreCase("N"))
                  			broken = "No";
	            	else
                    	broken = "-";
					String jobname = st2.nextToken();

					curline = username + fieldSep + job + fieldSep + lastdate + fieldSep + broken + fieldSep + jobname;
				}
				addLine(curline);
			}
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus)
				return ;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
