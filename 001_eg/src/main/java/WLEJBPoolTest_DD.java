/*
 * Builds detailed-diagnosis lines for the pool test. Each stored measure string for the info key
 * is taken from the calling WLEJBPoolTest, split into a name and four numbers, rounded to four
 * places, joined with fieldSep and uploaded. Threads_timeout_rate_dd reuses the same routine, so
 * both produce identical lines for the same test and info key.
 */
import java.util.Iterator;
import java.util.Vector;

public class WLEJBPoolTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	public WLEJBPoolTest_DD(String testName) {
	super(testName);
	}

    public void Waiting_threads_dd(String methodName, String measureName,
				String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		if (!(test instanceof WLEJBPoolTest)) {
			logToErrorFile("Error", "WLEJBPoolTest_DD.Beans_in_use_dd: WLEJBPoolTest_DD is called by a test other than WLEJBPoolTest");
			return;
		}
                // Tests in auto mode produce no diagnosis.
                if (((WLEJBPoolTest)test).isAuto)
                  return;
		Vector v = ((WLEJBPoolTest)test).getMeasuresForDD(info);

		if (v==null || v.size()==0) return;
		boolean hasNonZero =false;
		for (Iterator it=v.iterator(); it.hasNext(); ) {
			hasNonZero =false;
			String s=(String)it.next();
			// A string containing "-1.0" anywhere is skipped whole.
			if (s.indexOf("-1.0") > -1)continue;
                        StringBuffer line = new StringBuffer();
                        // Each string is expected as "name,n1,n2,n3,n4", with the name written
                        // first and each number cut off at the next comma.
                        int temp = s.indexOf(",");
                        line.append(s.substring(0, temp));
                        line.append(fieldSep);
                        s=s.substring(temp+1);
                        temp = s.indexOf(",");
                        double resourceMetrics = Double.parseDouble(s.substring(0, temp));
		if (resourceMetrics >0) hasNonZero = true;
			line.append(round(resourceMetrics,4));
			line.append(fieldSep);
                        s=s.substring(temp+1);
                        temp = s.indexOf(",");
                        resourceMetrics = Double.parseDouble(s.substring(0, temp));
 			if (resourceMetrics > 0) hasNonZero = true;
			line.append(round(resourceMetrics,4));
                        line.append(fieldSep);
                        s=s.substring(temp+1);
                        temp = s.indexOf(",");
                        resourceMetrics = Double.parseDouble(s.substring(0, temp));
			if (resourceMetrics > 0) hasNonZero = true;
			line.append(round(resourceMetrics,4));
			line.append(fieldSep);
                        s=s.substring(temp+1);
                        resourceMetrics = Double.parseDouble(s);
			if (resourceMetrics > 0) hasNonZero = true;
			// Tested before the last value is appended, so a line whose four values are all zero
			// or negative is dropped.
			if (!hasNonZero) continue;
			line.append(round(resourceMetrics,4));
			addLine(line.toString());
		}

		try {
			// The upload is attempted even when no line was added. A false result or an exception
			// just ends the method.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus)
				return;
		} catch (Exception e) {
			logToErrorFile("Error", "WLEJBPoolTest_DD.Beans_in_use_dd: " + e.toString());
			e.printStackTrace();
		}
	}

    public void Threads_timeout_rate_dd(String methodName, String measureName,
				String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		if (!(test instanceof WLEJBPoolTest)) {
			logToErrorFile("Error", "WLEJBPoolTest_DD.Idle_beans_dd: WLEJBPoolTest_DD is called by a test other than WLEJBPoolTest");
			return;
		}
		// Runs its own type check and then delegates; Waiting_threads_dd repeats the check and
		// also skips auto mode.
		Waiting_threads_dd(methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, test);
	}
}
