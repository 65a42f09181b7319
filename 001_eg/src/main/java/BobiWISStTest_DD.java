/*
 * Takes the diagnosis lines a BobiWISStTest stored for one server, adds them to this upload, and
 * then uploads the result. The server name is info without its leading "+".
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the detailed diagnosis lines collected by BobiWISStTest.
 */
public class BobiWISStTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	/**
	 * Set to the parent's table on each call; a parent that is not a BobiWISStTest makes the cast
	 * throw, and the exception is caught below.
	 */
	Hashtable wIServerHealthStHT = new Hashtable();

	public BobiWISStTest_DD(String testName) {
		super(testName);
	}

	public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest parent) {
		try {
			wIServerHealthStHT =((BobiWISStTest)parent).wIServerHealthStHT;

				String attrNameStr = "";
				// The server name is info without a leading "+"; without the "+" the lookup
				// key is "".
				if (info.startsWith("+"))
					attrNameStr = info.substring(1, info.length());
			
				// No stored lines means an early return here, so nothing is uploaded for this
				// call.
				ArrayList wIServerHealth = (ArrayList) wIServerHealthStHT.get(attrNameStr);
				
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
		
		// This block is reached even after an exception in the copy block above, so the upload
		// then goes ahead with whatever lines were added before the failure.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
			} else {
			}
		} catch (Exception uploadException) {
			logToErrorFile("Error", "Exception while uploading "
					+ this.getClass().getName());
		}
	}
}
