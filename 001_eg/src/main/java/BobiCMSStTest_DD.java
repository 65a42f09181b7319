import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This DD Test Class is for the purpose of populating the document detail
 * values for the <code>Central Management Server Status </code> DD method
 * calls.
 */

public class BobiCMSStTest_DD extends EgTest_DD {

	// For Documentation Activity Alive the Status of the upload.

	boolean uploadStatus = false;

	// This hashtable will have the info name as key and its DD lines

	Hashtable cmsHealthStHT = new Hashtable();

	/**
	 * Constructer of a Bobi Central Management Server Status Test DD Class
	 * 
	 * @param testName
	 *            String
	 */

	public BobiCMSStTest_DD(String testName) {

		super(testName);

	} // end of Constructer

	/**
	 * To populate the Measure values for Resource Version and PID in Document
	 * Details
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

	public void healthState_dd(String methodName,
			String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest x) {

		try {

			// created a local object to the BobiCMSStTest in order
			// to get the data
			cmsHealthStHT = ((BobiCMSStTest) x).cmsHealthStHT;

			// The key stays empty unless the measure key starts with "+". Then only that character
			// is dropped.
			String cktak = new String("");

			if (info.startsWith("+")) {

				cktak = info.substring(1, info.length());
			}

			ArrayList DD_AList = (ArrayList) cmsHealthStHT
					.get(cktak);

			if (DD_AList == null || DD_AList.size() < 1) {

				// Returning here skips the upload, so nothing is uploaded without DD lines.
				return;
			}

			for (int k = 0; k < DD_AList.size(); k++) {

				String str1 = (String) DD_AList.get(k);

				addLine(str1);
			}

		} catch (Exception e) {

			// A lookup failure, such as x not being a BobiCMSStTest, is only printed. The upload
			// still runs.
			System.out.println("Exception in " + getClass().getName() + " :"
					+ e.toString());
			e.printStackTrace();

		}

		try {

			// The upload happens only after all DD lines are added.
			uploadStatus = uploadResults(methodName,
					measureName, reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);

			if (!uploadStatus) {

				return;
			}

		} catch (Exception e) {

			// Upload failures are logged and swallowed.
			logToErrorFile("Error", new StringBuffer().append(
					"Exception while uploading ").append(
					getClass().getName()).toString());

			return;

		} // end of catch
	} // end of healthState_dd()

} // end of Class
