import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the values matched for a log pattern, as collected by LogMonitorTest.
 */
public class LogMonitorTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	public LogMonitorTest_DD(String test) { super(test); }


	/* Adds every non-empty matched value stored for the pattern key
	   and uploads the results.
	*/
	public void Num_messages_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {
		// The caller passes the LogMonitorTest that collected the matches; any other EgTest type
		// fails this cast with a ClassCastException.
		LogMonitorTest lmt = (LogMonitorTest) test;
		
		// No patterns collected, or no entry for this key, means nothing is added and no upload is
		// attempted.
		if(lmt.h_patternsAL == null || lmt.h_patternsAL.size() == 0)
			return;

		if(!lmt.h_patternsAL.containsKey(info))
			return;

		ArrayList al_patterns = (ArrayList)lmt.h_patternsAL.get(info);
		if(al_patterns == null)
			return;
		int patternsSize = al_patterns.size();
		for(int i = 0; i < patternsSize; i++) {
			// Each entry is a list of matched strings; a null entry is skipped, while a non-String
			// element would fail the cast.
			ArrayList al_values = (ArrayList)al_patterns.get(i);
			if(al_values == null)
				continue;
			int valuesSize = al_values.size();
			for(int j = 0; j < valuesSize; j++) {
				String msg = ((String)al_values.get(j)).trim();
				// Values that are empty after trimming are dropped, so blank matches never reach
				// addLine.
				if(msg.length() <= 0)
					continue;
				addLine(msg);
			}
		}
		
			try	{
				// Upload runs even when no line was added; a failure is logged and not rethrown to
				// the caller.
				uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

				if(uploadStatus)
					return;
			}
			catch (Exception e)	{
				e.printStackTrace();
				logToErrorFile("Error", "Exception while uploading");
			}	
	}

} // END CLASS LogMonitorTest_DD
