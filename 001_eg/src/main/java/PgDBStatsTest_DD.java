/*
 * Serves the detailed diagnosis for the cache hit ratio measure: it casts the test object to
 * PgDBStatsTest, looks up the line that computeMeasures stored in ddHash under the database name,
 * adds that line when present, then uploads.
 */
import java.util.Hashtable;

public class PgDBStatsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private PgDBStatsTest longRun = null;

	public PgDBStatsTest_DD(String testName)
	{
		super(testName);
	}
	
	public void Cache_hit_ratio_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj)
	{
		try
		{
			longRun = (PgDBStatsTest) testObj;
			// the info key carries a one-character prefix
			String infoKey=info.substring(1,info.length());
			Hashtable dataHash=longRun.ddHash;
			if(dataHash==null)
				return;
			String addLineVal=(String)dataHash.get(infoKey);
			System.out.println("[PgDBStatsTest_DD].Cache_hit_ratio_dd() addLine value ==> " + addLineVal);
			if(addLineVal != null)
				this.addLine(addLineVal);
			// The upload runs even when no line was found; any exception, including a failed cast
			// or an empty info string, is only logged.
			uploadStatus = this.uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;	
		}
		catch(Exception avg)
		{
			this.logToErrorFile("[PgDBStatsTest_DD].Cache_hit_ratio_dd()", "Exception while uploading " + avg.toString());
		}
	}
}
