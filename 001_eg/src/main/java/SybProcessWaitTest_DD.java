/*
 * Writes the detail rows for one wait description, then uploads results. No_of_waits_dd takes the
 * description from info, drops a leading "+", and looks it up in the DDhash of the given
 * SybProcessWaitTest. It adds one line per stored row: SPID, KPID, login, database, wait event id,
 * description, wait-time increase and wait-count increase, joined by fieldSep.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SybProcessWaitTest_DD.java class does the write operation and upload results
 * into the datastore.
 * 
 */

public class SybProcessWaitTest_DD extends EgTest_DD {

	/**
	 * Used to store upload status.
	 */
	boolean uploadStatus = false;

	/**
	 * Hook to the SybProcessWaitTest instance.
	 */
	private SybProcessWaitTest obj = null;

	/**
	 * Sole constructor which just passes its argument to the super class
	 * constructor.
	 */
	public SybProcessWaitTest_DD(String testName) {
		super(testName);
	}

	/**
	 * Called by test to upload the measures for this object.
	 */
	public void No_of_waits_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info,
			String msmtHost, String msmtTime, String state,
			EgTest eg_test) {
		try {
			// If eg_test is of another class the cast fails. That error, like any error while
			// building lines, is only logged, and the upload below still runs.
			obj = (SybProcessWaitTest) eg_test;
			Hashtable dd = obj.DDhash;
			StringBuffer ddLine = new StringBuffer();
			String key = new String(info);
			// An info of "+X" looks up key "X"; other values are used as given.
			if (info.startsWith("+")) {
				key = info.substring(1, info.length());
			}
			Hashtable base = null;
			ArrayList dl = null;
			if (dd != null && dd.size() > 0) {
				base = (Hashtable) dd.get(key);
			}
			if (base != null && base.size() > 0) {
				Enumeration bEn = base.keys();
				while (bEn.hasMoreElements()) {
					dl = (ArrayList) base.get((String) bEn.nextElement());
					if (dl != null) {
						String spid = (String) dl.get(0);
						String kpid = (String) dl.get(1);
						String login = (String) dl.get(2);
						String dbname = (String) dl.get(3);
						String wid = (String) dl.get(4);
						String descr = (String) dl.get(5);
						double wtime = ((Double) dl.get(6)).doubleValue();
						double wait = ((Double) dl.get(7)).doubleValue();
						double perc = ((Double) dl.get(8)).doubleValue();
						ddLine.append(spid).append(fieldSep).append(kpid)
						.append(fieldSep).append(login).append(fieldSep)
						.append(dbname).append(fieldSep).append(wid)
						.append(fieldSep).append(descr).append(fieldSep)
						.append(wtime).append(fieldSep).append(wait);
						addLine(ddLine.toString());
						// A fresh buffer for each row, so each line holds exactly one row.
						ddLine = new StringBuffer();
					}
				}
			}
			base = null;
			dl = null;

		} catch (Exception e) {
			logToErrorFile("Error", new StringBuffer().append(
					" SybProcessWaitTest_DD ").append(e.toString()).toString());

		}
		try {
			// Runs even when no detail lines were added.
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost,
					msmtTime, state);
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
