/*
 * Supplies detail lines for the health state measure of the job server status test. It looks up
 * the PID text that BobiAJSvrStTest stored for the instance, adds each entry as a line, then
 * uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BobiAJSvrStTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	Hashtable aJobServerHealthStHT = new Hashtable();

	public BobiAJSvrStTest_DD(String testName) {
		super(testName);

	}

	public void healthState_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test) {
		try {
			BobiAJSvrStTest test2 = (BobiAJSvrStTest) test;
			this.aJobServerHealthStHT = test2.aJobServerHealthStHT;
			String actualInstance = "";
			// A leading + is stripped, so +JS1 becomes JS1; without it the lookup uses the empty
			// string as the key.
			if (info.startsWith("+")) {
				actualInstance = info.substring(1, info.length());
			}
			ArrayList alist = (ArrayList) aJobServerHealthStHT
					.get(actualInstance);
			// With no stored entry the method returns before anything is uploaded.
			if (alist == null || alist.size() < 1) {
				return;
			}
			for (int i = 0; i < alist.size(); i++) {
				String str = (String) alist.get(i);
				super.addLine(str);
			}
		} catch (Exception e) {
			System.out.println("Exception in " + getClass().getName() + " :"
					+ e.toString());
			e.printStackTrace();
		}

		// This upload is still reached when the block above threw, for example when test is not a
		// BobiAJSvrStTest.
		try {
			uploadStatus = super.uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info, msmtHost, msmtTime,
					state);
		} catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading " + getClass().getName());
		}
	}
}
