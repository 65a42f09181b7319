/*
 * Writes one detail line for each blocker that SybBlockersTest stored, then uploads the lines.
 * Each entry supplies four text fields and two numbers rounded to four places, all joined with
 * fieldSep.
 */
import java.util.ArrayList;

public class SybBlockersTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public SybBlockersTest_DD(String testName) {
		super(testName);
	}

	public void Num_blockers_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test) {
		try {
			SybBlockersTest _test = (SybBlockersTest) test;

			// Nothing is uploaded when the last run found no blockers or left the list null.
			if (_test.numBlockers == 0)
				return;
			ArrayList blockersList = _test.blockers;
			if (blockersList == null)
				return;
			for (int i = 0; i < blockersList.size(); i++) {
				ArrayList spidTemp = (ArrayList) blockersList.get(i);
				String tempStr = (String) spidTemp.get(0) + fieldSep
						+ (String) spidTemp.get(1) + fieldSep
						+ (String) spidTemp.get(2) + fieldSep
						+ (String) spidTemp.get(3);
				String o_spid = round((Double) spidTemp.get(4), 4);
				String spid = round((Double) spidTemp.get(5), 4);
				String strLine = tempStr + fieldSep + o_spid + fieldSep + spid;
				addLine(strLine);
			}
			// The upload result is recorded in uploadStatus, and both outcomes return the same
			// way.
			uploadStatus = uploadResults(methodName, measureName, targetHost, reportingName,
					portNo, siteName, info, msmtHost, msmtTime);
			if (uploadStatus) {
				return;
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

	}

}
