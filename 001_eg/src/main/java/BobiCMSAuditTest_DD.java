import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This DD Test Class is for the purpose of populating the document detail
 * values for the <code>Central Management Server Audit </code> DD method
 * calls.
 */

public class BobiCMSAuditTest_DD extends EgTest_DD {

	// For Documentation Activity Alive the Status of the upload.

	boolean uploadStatus = false;

	// This hashtable will have the info name as key and its DD lines

	Hashtable cmsAuditConnDBHT = new Hashtable();

	/**
	 * Constructer of a Bobi Central Management Server Audit Test DD Class
	 * 
	 * @param testName
	 *            String
	 */

	public BobiCMSAuditTest_DD(String testName) {

		super(testName);

	} // end of Constructer

	/**
	 * To populate the Measure values for Auditing Database Connection Name,
	 * Auditing Database User Name and Auditing Database Last Updated On in
	 * Document Details
	 * 
	 * @param methodName
	 *            String
	 * @param measureName
	 *            String
	 * @param targetHost
	 *            String
	 * @param reportingName
	 *            String
	 * @param portNo
	 *            String
	 * @param siteName
	 *            String
	 * @param info
	 *            String
	 * @param msmtHost
	 *            String
	 * @param msmtTime
	 *            String
	 * @param state
	 *            String
	 * @param x
	 *            EgTest
	 */

	public void connToAuditDB_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest x) {

		try {

			// created a local object to the BobiCMSAuditTest in order
			// to get the data
			cmsAuditConnDBHT = ((BobiCMSAuditTest) x).cmsAuditConnDBHT;

			// The key stays empty unless the measure key starts with "+". Then only that first
			// character is dropped, e.g. "+node1" gives "node1".
			String cktak = new String("");

			if (info.startsWith("+")) {

				cktak = info.substring(1, info.length());
			}

			ArrayList DD_AList = (ArrayList) cmsAuditConnDBHT
					.get(cktak);

			if (DD_AList == null || DD_AList.size() < 1) {

				// Returning here skips the upload too, so nothing is uploaded when there are no DD
				// lines.
				return;
			}

			for (int k = 0; k < DD_AList.size(); k++) {

				String str1 = (String) DD_AList.get(k);

				addLine(str1);
			}

		} catch (Exception e) {

			// Any failure in the lookup, such as x not being a BobiCMSAuditTest, is only printed.
			// The upload below still runs.
			System.out.println("Exception in " + getClass().getName() + " :"
					+ e.toString());
			e.printStackTrace();

		}

		try {

			// This runs only after every DD line has been added with addLine.
			uploadStatus = uploadResults(methodName,
					measureName, reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);

			if (!uploadStatus) {

				return;
			}

		} catch (Exception e) {

			// Upload failures are logged, not rethrown, so the caller sees a normal return.
			logToErrorFile("Error", new StringBuffer().append(
					"Exception while uploading ").append(
					getClass().getName()).toString());

			return;

		} // end of catch
	} // end of connToAuditDB_dd()

} // end of Class
