/*
 * Looks up the lines that the main trend-log test gathered under the given info key. It passes
 * each trimmed, non-blank line to addLine, then uploads them with the measurement context. Whether
 * the upload succeeded is kept in uploadStatus.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class EgTrendLogTest_DD extends EgTest_DD
{

	/**
	 * Set only once uploadResults returns; if it throws, the value from the previous call stays.
	 */
	boolean uploadStatus = false;

	public EgTrendLogTest_DD(String args)
	{
		super(args);
	}

		 public void Num_recent_messages_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest mainTest)
	{
		// mainTest must really be an EgTrendLogTest, or this cast throws ClassCastException.
		EgTrendLogTest trendLogTest = (EgTrendLogTest) mainTest;
		Hashtable hm_patternALs = trendLogTest.h_patternsAL;

		if (null == hm_patternALs || hm_patternALs.size() == 0)
			return;

		if (trendLogTest.h_patternsAL.containsKey(info) == false)
			return;
			
		ArrayList allLinesAL = (ArrayList) trendLogTest.h_patternsAL.get(info);

		if(allLinesAL == null) return;
		
		int size = allLinesAL.size();
		
		
		for(int i=0; i < size; i++)
		{
			ArrayList linesAL = (ArrayList)allLinesAL.get(i);
			
			// Null inner lists are skipped; lines holding only whitespace are dropped by the
			// length check below.
			if(null == linesAL) continue;
			int lineALSize = linesAL.size();


			for(int j=0;j < lineALSize;j++)
			{
				String line = ((String)linesAL.get(j)).trim();
				if(line.length()>0)addLine(line);
			}
		}
		try
		{
			if(uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state))
			{
				uploadStatus = true;
				return;
			}
			else
			{
				uploadStatus = false;
				return;
			}	
		}
		catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}

	}

	

}
