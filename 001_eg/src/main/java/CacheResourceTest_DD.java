import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 *  The class Contains Method to generate and send to DD related to 
 * 	Cache Resource Usage
 */
public class CacheResourceTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

	public CacheResourceTest_DD(String testName) {
		super(testName);
	}

	/**
	 * The Method generates and uploads the Drill Down related to
	 * Resource and this Drill Down is destined for the respective Metric
	 * specified in the parameters
	 */
	public void Seize_count_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost,
			String msmtTime, String state, EgTest test) {
		// The stored keys have no "+", so it is stripped for the match and added back only for the
		// upload.
		if (info.startsWith("+"))
			info = info.substring(1);
		try {
			CacheResourceTest unixPsTest = (CacheResourceTest) test;
			if (unixPsTest.ddHash == null || unixPsTest.ddHash.size() <= 0)
				return;

			Hashtable htTable = unixPsTest.ddHash;

			if (htTable == null || htTable.size() <= 0)
				return;

			Enumeration e = htTable.keys();

			String paramName = "";

			while (e.hasMoreElements()) {
				paramName = (String) e.nextElement();

				// Only the entry whose key equals the requested name, ignoring case, is used.
				if (!info.equalsIgnoreCase(paramName))
					continue;

				ArrayList arrList = (ArrayList) htTable.get(info);

				if (arrList == null || arrList.size() == 0)
					continue;
				// The list always holds four values from CacheResourceTest: percent in use, peak
				// percent, max blocked and contentions seen.
				String param1 = (String) arrList.get(0);
				String param2 = (String) arrList.get(1);
				String param3 = (String) arrList.get(2);
				String param4 = (String) arrList.get(3);
				addLine(param1 + fieldSep + param2 + fieldSep + param3
						+ fieldSep + param4);
				// After a match the name carries "+", so a second matching key would fail the
				// case-insensitive compare and upload only once.
				info = "+" + info;
				uploadStatus = uploadResults(methodName, measureName, reportingName,
						portNo, siteName, info, msmtHost, msmtTime,
						state);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
