/*
 * Builds detailed-diagnosis lines for the lock test. It takes the stored measure strings for the
 * given info key from the calling WLEJBLockTest, rewrites each as a name plus four numbers rounded
 * to four places and separated by fieldSep, and uploads them. Strings containing "-1.0", and those
 * whose four numbers are all zero or below, are dropped.
 */
import java.util.Iterator;
import java.util.Vector;

public class WLEJBLockTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	public WLEJBLockTest_DD(String testName) {
	super(testName);
	}

    public void Threads_waiting_rate_dd(String methodName, String measureName,
				String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		if (!(test instanceof WLEJBLockTest)) {
			logToErrorFile("Error", "WLEJBLockTest_DD.Threads_waiting_rate_dd: WLEJBLockTest_DD is called by a test other than WLEJBLockTest");
			return;
		}
                // Auto-mode tests produce no diagnosis lines.
                if (((WLEJBLockTest)test).isAuto)
                  return;
		Vector v = ((WLEJBLockTest)test).getMeasuresForDD(info);

		if (v==null || v.size()==0) return;

		boolean hasNonZero =false;
		String s;
		for (Iterator it=v.iterator(); it.hasNext(); ) {
			hasNonZero =false;
			s=(String)it.next();
			// The check is a plain substring match, so the whole string is skipped wherever "-1.0"
			// appears in it.
			if (s.indexOf("-1.0") > -1)continue;
                        StringBuffer line = new StringBuffer();
                        // Each string is expected as "name,n1,n2,n3,n4": the name becomes the
                        // first column, and each number is peeled off at the next comma.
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
			// The flag is checked before the last value is appended, so a line whose four values
			// are all zero or negative is never added.
			if (!hasNonZero) continue;
			line.append(round(resourceMetrics,4));
			addLine(line.toString());
		}

		try {
			// The upload runs even when no line was added. Both a false result and an exception
			// end the method.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (!uploadStatus)
				return;
		} catch (Exception e) {
			logToErrorFile("Error", "WLEJBLockTest_DD.Threads_waiting_rate_dd: " + e.toString());
			e.printStackTrace();
		}
	}
}
