import java.util.Hashtable;

public class PgDBStatsTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private PgDBStatsTest longRun = null;

	public PgDBStatsTest_DD(String key)
	{
		super(key);
	}
	
	/**
	 * Uploads the diagnosis line that computeMeasures stored for the database named by parameter,
	 * if there is one.
	 */
	public void Cache_hit_ratio_dd(String eservername, String testName, String siteName, String current_date, String current_time, String category, String parameter, String host, String reporting_name, String runNumber, EgTest testObj)
	{
		try
		{
			longRun = (PgDBStatsTest) testObj;
			// the info key carries a one-character prefix
			String infoKey=parameter.substring(1,parameter.length());
			Hashtable dataHash=longRun.ddHash;
			if(dataHash==null)
				return;
			String addLineVal=(String)dataHash.get(infoKey);
			System.out.println("[PgDBStatsTest_DD].Cache_hit_ratio_dd() addLine value ==> " + addLineVal);
			if(addLineVal != null)
				this.addLine(addLineVal);
			uploadStatus = this.uploadResults(eservername, testName, current_date, current_time, category, parameter, host, reporting_name, runNumber);
			if(uploadStatus)
				return;	
		}
		catch(Exception avg)
		{
			this.logToErrorFile("[PgDBStatsTest_DD].Cache_hit_ratio_dd()", "Exception while uploading " + avg.toString());
		}
	}
}
