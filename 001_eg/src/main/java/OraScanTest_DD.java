/*
 * Uploads the detail rows that OraScanTest left in its public ddList. Each string becomes one
 * line, and uploadResults then sends the lines with the measurement context. Nothing is sent when
 * the list is null or empty.
 */
import java.util.ArrayList;

public class OraScanTest_DD
		extends EgTest_DD
{
	boolean uploadStatus = false;

	public OraScanTest_DD(String name)
	{
		super(name);
	}

	public void Full_table_scans_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
	{
		// The test passed in must be an OraScanTest, or the cast throws ClassCastException.
		ArrayList ddList = ((OraScanTest)test).ddList;
		if ((ddList == null) || (ddList.size() == 0)) {
			return;
		}
		for (int i = 0; i < ddList.size(); i++) {
			addLine((String)ddList.get(i));
		}
		try {
			// The third argument is not passed on
			this.uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

			if (this.uploadStatus) return;
		}
		catch (Exception e)
		{
			logToErrorFile("Error: OraScanTest_DD", new StringBuffer().append("Exception while uploading").append(e.toString()).toString());

			e.printStackTrace();
		}
	}
}
