/*
 * Builds detailed-diagnosis output for file monitoring from lines that an earlier test run stored
 * per info key, then uploads them as one set. It relies on the invoking test being a FileMonTest,
 * and on its h_patternsAL table being filled first.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FileMonTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	public FileMonTest_DD(String testName) {
		super(testName);
	}
	
	/**
	 * Collects every non-blank trimmed line stored for info in the invoking test's pattern
	 * map, then uploads them as one detail set.
	 */
	public void Num_recent_errors_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName,  String info, String msmtHost, String msmtTime,String state, EgTest invokingTest) {
		// A caller passing any other test type makes this cast throw ClassCastException.
		FileMonTest fileMonTest = (FileMonTest) invokingTest;
		Hashtable h = fileMonTest.h_patternsAL;
		
		if (h == null || h.size() == 0)
			return;

		if ( !fileMonTest.h_patternsAL.containsKey(info)) {
			return;
		}
		
		// Each value is a list of lists of strings, one inner list per matched pattern; null inner
		// lists are skipped.
		ArrayList lines = (ArrayList)fileMonTest.h_patternsAL.get(info);
		
		if ( lines == null)
			return;

		int numPatternsMatched = lines.size();
		
		for (int i=0;i < numPatternsMatched;i++) {
			ArrayList eachEntry  = (ArrayList)lines.get(i);
			if ( eachEntry == null )
				continue;
			int numEntries = eachEntry.size();
			for (int j=0;j < numEntries;j++) {
				String l = (String) eachEntry.get(j);
				l = l.trim();
				if ( l.length() > 0) {
					addLine(l);
				}
			}
		}
		
		try {
			// Upload happens even when no non-blank line was added; failures are only logged.
			uploadStatus = uploadResults(methodName, measureName, reportingName,portNo,siteName,info, msmtHost,msmtTime, state);
			if(uploadStatus)
			{
			}	
		} 
		catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}
}
