import java.util.ArrayList;
import java.util.Hashtable;

public class EgThreshLogTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;//flag to chk status of uploadResults method

	public EgThreshLogTest_DD(String tstname)
	{
		super(tstname);
	}

	/**
	 * Adds the trimmed, non-blank lines of every pattern list stored under info and uploads
	 * them; returns early when nothing is stored.
	 */
	public void Num_recent_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		EgThreshLogTest _test = (EgThreshLogTest) test;
		Hashtable ht_patterns = _test.h_patternsAL;

		if (ht_patterns == null || ht_patterns.size() == 0)
			return;
		
		if(!_test.h_patternsAL.containsKey(info))
			return;
		
		ArrayList _patterns = (ArrayList)_test.h_patternsAL.get(info);

		if(_patterns == null)
			return;

		// _patterns holds one list of lines per entry
		int patternSz = _patterns.size();
		ArrayList patternLine;
		for(int i=0;i<patternSz;i++)
		{
			patternLine = (ArrayList) _patterns.get(i);
			if(patternLine != null)
			{
				int pnSz = patternLine.size();
				for(int j=0; j<pnSz; j++)
				{
					String patternLog = (String) patternLine.get(j);
					patternLog = patternLog.trim();
					if(patternLog.length() > 0)
								addLine(patternLog);
				}
			}
		}

		try
		{
			// The result is kept in uploadStatus; an exception is logged and leaves it unchanged.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
