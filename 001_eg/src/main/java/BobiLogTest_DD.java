import java.util.ArrayList;
import java.util.Hashtable;

public class BobiLogTest_DD extends EgTest_DD {

	// True if upload is successful; false if upload failed
	boolean uploadStatus = false;

	public BobiLogTest_DD(String testName) {
		// The file name is handed unchanged to the data-driven base, and uploads later report
		// success or failure through uploadStatus.
		super(testName);
	}

	/**
	 * Uploads the high importance lines of a log stored for the given
	 * data-driven test.
	 */
	public void highImportance_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		// cast the test object to the log test
		BobiLogTest t = (BobiLogTest) test;

		// Get the ArrayList from the Hashtable for a particular test
		Hashtable ddTbl = t.highImpDDTbl;
		// There is nothing to upload when the table for this category is missing or empty. The
		// method then returns without calling uploadResults, and uploadStatus keeps its old value.
		if (ddTbl == null || ddTbl.size() == 0)
			return;
		// Only data-driven runs whose distinct name was recorded for this category are uploaded.
		// An unknown name returns silently.
		if (!t.highImpDDTbl.containsKey(info))
			return;
		ArrayList lines = (ArrayList) t.highImpDDTbl.get(info);
		// A key can exist with a null list. That case is treated the same as having no lines.
		if (lines == null)
			return;
		int size = lines.size();
		String[] lastRec = null;
		for (int i = 0; i < size; i++) {
			addLine((String) lines.get(i));
		}

		// try to upload the log messages
		try {
			// uploadResults takes no host name. The targetHost argument is accepted for a uniform
			// signature but is not used.
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			// A failed upload is reported and swallowed, so callers never see an exception. The
			// only signal left is uploadStatus, which keeps the value it had before the exception.
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	} // end of highImportance_dd()

	/**
	 * Uploads the highest importance lines of a log stored for the given
	 * data-driven test.
	 */
	public void highestImportance_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest test) {

		// cast the test object to the log test
		BobiLogTest t = (BobiLogTest) test;

		// Get the ArrayList from the Hashtable for a particular test
		Hashtable ddTbl = t.highestImpDDTbl;
		// The highest importance lines follow the same null, empty and missing-key rules as the
		// other categories.
		if (ddTbl == null || ddTbl.size() == 0)
			return;
		if (!t.highestImpDDTbl.containsKey(info))
			return;
		ArrayList lines = (ArrayList) t.highestImpDDTbl.get(info);
		if (lines == null)
			return;
		int size = lines.size();
		String[] lastRec = null;
		for (int i = 0; i < size; i++) {
			addLine((String) lines.get(i));
		}

		// try to upload the log messages
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	} // end of highestImportance_dd()

	/**
	 * Uploads the error lines of a log stored for the given data-driven test.
	 */
	public void errors_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {

		// cast the test object to the log test
		BobiLogTest t = (BobiLogTest) test;

		// Get the ArrayList from the Hashtable for a particular test
		Hashtable ddTbl = t.errorsDDTbl;
		// The error lines follow the same null, empty and missing-key rules. Each line is added
		// once.
		if (ddTbl == null || ddTbl.size() == 0)
			return;
		if (!t.errorsDDTbl.containsKey(info))
			return;
		String[] lastRec = null;
		ArrayList lines = (ArrayList) t.errorsDDTbl.get(info);
		if (lines == null)
			return;
		int size = lines.size();
		for (int i = 0; i < size; i++) {
			addLine((String) lines.get(i));
		}

		// try to upload the log messages
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	} // end of errors_dd()

	/**
	 * Uploads the assert lines of a log stored for the given data-driven test.
	 */
	public void asserts_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {

		// cast the test object to the log test
		BobiLogTest t = (BobiLogTest) test;

		// Get the ArrayList from the Hashtable for a particular test
		Hashtable ddTbl = t.assertsDDTbl;
		// The assert lines follow the same guards, so a missing or empty table skips the upload
		// entirely.
		if (ddTbl == null || ddTbl.size() == 0)
			return;
		if (!t.assertsDDTbl.containsKey(info))
			return;
		ArrayList lines = (ArrayList) t.assertsDDTbl.get(info);
		if (lines == null)
			return;
		int size = lines.size();
		String[] lastRec = null;
		for (int i = 0; i < size; i++) {
			addLine((String) lines.get(i));
		}

		// try to upload the log messages
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	} // end of asserts_dd()

	/**
	 * Uploads the fatal lines of a log stored for the given data-driven test.
	 */
	public void fatals_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {

		// cast the test object to the log test
		BobiLogTest t = (BobiLogTest) test;

		// Get the ArrayList from the Hashtable for a particular test
		Hashtable ddTbl = t.fatalsDDTbl;
		// The fatal lines follow the same guards, so a missing or empty table skips the upload
		// entirely.
		if (ddTbl == null || ddTbl.size() == 0)
			return;
		if (!t.fatalsDDTbl.containsKey(info))
			return;
		ArrayList lines = (ArrayList) t.fatalsDDTbl.get(info);
		if (lines == null)
			return;
		int size = lines.size();
		String[] lastRec = null;
		for (int i = 0; i < size; i++) {
			addLine((String) lines.get(i));
		}

		// try to upload the log messages
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	} // end of fatals_dd()

	/**
	 * Uploads the new lines of a log stored for the given data-driven test.
	 */
	public void newMsgs_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {

		// cast the test object to the log test
		BobiLogTest t = (BobiLogTest) test;

		// Get the ArrayList from the Hashtable for a particular test
		Hashtable ddTbl = t.allLinesDDTbl;
		// New messages are read from the all-lines table for this distinct name.
		if (ddTbl == null || ddTbl.size() == 0)
			return;
		if (!t.allLinesDDTbl.containsKey(info))
			return;
		ArrayList lines = (ArrayList) t.allLinesDDTbl.get(info);
		if (lines == null)
			return;
		int size = lines.size();
		String[] lastRec = null;
		for (int i = 0; i < size; i++) {
			addLine((String) lines.get(i));
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	} // end of newMsgs_dd()

} // end of class
