/*
 * Turns the stored process lines for one instance into drill-down rows and uploads them for a
 * metric. The instance name arrives in info, possibly with a leading "+", and keys the
 * CacheProcessTest ddHash. Each row is escaped and queued by addLine before uploadResults sends
 * it.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CacheProcessTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;

	public CacheProcessTest_DD(String testName)
	{
		super(testName);
	}

	public void Num_processes_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost
			,String msmtTime, String state, EgTest test)
	{
		// The hash is keyed by the bare instance name, so the "+" marker is removed here and put
		// back at the upload call.
		if(info.startsWith("+"))
			info = info.substring(1);
		try
		{
		Hashtable ddHash = ((CacheProcessTest)test).ddHash;
		if ((ddHash == null) || (ddHash.size() <= 0))
			return;
		ArrayList processList = (ArrayList)ddHash.get(info);

		if (processList == null)
			return;


		for(int i = 0; i < processList.size(); i++)
		{
			String process = (String)processList.get(i);
			if (process == null)
				continue;
			
			StringTokenizer st = new StringTokenizer(process," ");
			// Lines with fewer than five space-separated tokens are skipped, so each nextToken
			// call below always has a token to read.
			if (st.countTokens() < 5)
			{
				continue;
			}
			else
			{
				String job = st.nextToken();
				String operatingTask = "";;
				// A "%SYS" job has no separate task token, so the job itself becomes the task. For
				// "%SYS ns path status x" only four tokens are read.
				if (job.equalsIgnoreCase("%SYS"))
				{
					operatingTask = job;
				}
				else 
				{
					operatingTask	= st.nextToken();
				}
				 
				String namespace = st.nextToken();
				String path = st.nextToken();
				String status = st.nextToken();
				addLine(operatingTask + fieldSep + namespace + fieldSep + path + fieldSep + status);
			}
			
		}
		


		// The upload expects the instance name with its "+" prefix, which was stripped above.
		String DDNameCli = "+" + info;
		System.out.println("info " + DDNameCli);
		uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,DDNameCli,msmtHost,msmtTime,state);
		if(uploadStatus)
		{
			System.out.println("uploadStatus true");		
		}

		if(uploadStatus)
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading For CacheProcessTest");
		}
	}

	public void addLine(String line)
	{
		// Apostrophes and pipes become HTML entities so they cannot clash with the field
		// separators; each row then ends with resultSep.
		line = findAndReplace(line, "'", "&acute;");
		line = findAndReplace(line, "|", "&#124;");
		String tmpStr = line + resultSep;
		output.add(tmpStr);
	}
}
