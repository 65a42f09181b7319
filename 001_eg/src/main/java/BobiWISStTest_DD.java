import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the detailed diagnosis lines collected by BobiWISStTest.
 */
public class BobiWISStTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	Hashtable wIServerHealthStHT = new Hashtable();

	public BobiWISStTest_DD(String reportingName) {
		super(reportingName);
	}

	public void healthState_dd(String category, String subCategory, String objectName, String attrName, String reportId, String attrId, String attribute3,
			String attribute4, String attribute5, String attribute6, EgTest parent) {
		try {
			// Shares the parent's table rather than copying it, so lines added by the parent are
			// seen here.
			wIServerHealthStHT =((BobiWISStTest)parent).wIServerHealthStHT;

				String attrNameStr = "";
				// The server name is attribute3 without a leading "+"; without the "+" the lookup
				// key is "".
				if (attribute3.startsWith("+"))
					attrNameStr = attribute3.substring(1, attribute3.length());
			
				ArrayList wIServerHealth = (ArrayList) wIServerHealthStHT.get(attrNameStr);
				
				// No lines for this server means nothing is uploaded, since this return also skips
				// the upload below.
				if (wIServerHealth == null || wIServerHealth.size() < 1) {
					return;
				}
				for (int i = 0; i < wIServerHealth.size(); i++) {
					addLine((String) wIServerHealth.get(i));
				}
		} catch (Exception e) {
			System.out.println("Exception in " + this.getClass().getName()
					+ " :" + e.toString());
			e.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults(category, subCategory, attrName,
					reportId, attrId, attribute3, attribute4, attribute5, attribute6);
			if (uploadStatus) {
			} else {
			}
		} catch (Exception uploadException) {
			logToErrorFile("Error", "Exception while uploading "
					+ this.getClass().getName());
		}
	}
}
