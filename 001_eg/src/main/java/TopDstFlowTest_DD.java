/*
 * Writes the detail lines for one destination measure. Total_Flow_Data_dd takes the destination
 * from info and fetches the rows TopDstFlowTest stored for it. It sends them through EgSorter and
 * adds one fieldSep-joined line per row. The results are uploaded whether or not any rows were
 * found.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;

public class TopDstFlowTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public TopDstFlowTest_DD(String testName) {
		super(testName);
	}

	/**
	 * test must be a TopDstFlowTest, or the cast throws inside the first try and only the trace is
	 * printed; the upload still runs.
	 */
	public void Total_Flow_Data_dd(
			String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state, EgTest test) {

		Object Val = null;
		try {
			String targetToCollect = null;
			// Info of one character or less leaves targetToCollect null, so no lines are added and
			// only the upload runs.
			if (info != null && info.length() > 1) {
				targetToCollect = info.substring(1); // skip the leading character
			}
			Hashtable htDD_TopDstFlowTest = ((TopDstFlowTest) test).htDD_TopDstFlowTest;
			if (htDD_TopDstFlowTest != null
					&& targetToCollect != null
					&& htDD_TopDstFlowTest.containsKey(targetToCollect)) {
				ArrayList tArry = (ArrayList) htDD_TopDstFlowTest
						.get(targetToCollect);

				ArrayList tmpArry = new ArrayList();
				if (tArry != null) {
					tmpArry = (ArrayList) new EgSorter(tArry, 6).sort(5,
							"Double", "desc");

				}
				if (tmpArry != null && tmpArry.size() > 0) {

					for (int i = 0; i < tmpArry.size(); i++) {

						ArrayList t = (ArrayList) tmpArry.get(i);

						// Each row needs six fields: source, group-10 value, destination, group-11
						// value, kilobytes and packets.
						if (t != null && t.size() > 5) {
							String srcName = (String) t.get(0);

							String Net10val = (String) t.get(1);

							String tempDstAddr = (String) t.get(2);

							String Net11val = (String) t.get(3);

							double NetFlowTotalAddr = ((Double) t
									.get(4)).doubleValue();

							double NumPktsArryList_size = ((Double) t
									.get(5)).doubleValue();
							addLine(
									srcName
											+ fieldSep +
											Net10val
											+ fieldSep +

											tempDstAddr
											+ fieldSep +
											Net11val
											+ fieldSep +
											round(NetFlowTotalAddr, 4)
											+ fieldSep +
											round(NumPktsArryList_size, 4));
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs in its own try so a failure while building lines doesn't stop the upload; an upload
		// exception is written to the error log.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName,
					portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus) {
			} else {
			}

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
