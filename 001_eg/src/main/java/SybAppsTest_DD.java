/*
 * Builds detail lines for the CPU rate measure of SybAppsTest from the per-session rows that the
 * test stored in appsDD. A row is left out when its element 4 equals that of the first lastDD row
 * with the same first three fields; with no lastDD, every row is kept. The kept rows in actualDD
 * are filtered by the param value, formatted with fieldSep and passed to uploadResults.
 */
import java.util.ArrayList;

public class SybAppsTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	public SybAppsTest_DD(String testName) {
		super(testName);
	}

	public void Cpu_cycles_rate_dd(String dbName, String siteId, String seqNo,
			String testTime, String hostId, String targethost, String param,
			String totalLine, String fileName, String tid, EgTest test) {
		clear();
		SybAppsTest _test = (SybAppsTest) test;
		System.err
				.println("Inside of SybAppsTest_DD  Info :: " + param);
		try {
			// When there are no current rows, actualDD is left empty and nothing is uploaded.
			if (_test.appsDD == null || _test.appsDD.size() == 0) {
				_test.actualDD = new ArrayList();
				return;
			}

			if (_test.appsDD != null) {
				if (_test.lastDD != null) {
					ArrayList appsL = _test.appsDD;
					for (int i = 0; i < appsL.size(); i++) {
						ArrayList temp = (ArrayList) appsL.get(i);
						String db = (String) temp.get(0);
						String user = (String) temp.get(1);
						String domain = (String) temp.get(2);
						double cpu_rate = ((Double) temp.get(4)).doubleValue();
						boolean flag = false;

						for (int j = 0; j < _test.lastDD.size(); j++) {
							ArrayList lastTemp = (ArrayList) _test.lastDD
									.get(j);
							String dbN = (String) lastTemp.get(0);
							String userN = (String) lastTemp.get(1);
							String domainN = (String) lastTemp.get(2);
							if (dbN.equals(db) && userN.equals(user)
									&& domainN.equals(domain)) {
								double cpu_ratelast = ((Double) lastTemp
										.get(4)).doubleValue();
								// Only the first row with the same three keys is compared, because
								// of the break.
								if (cpu_rate == cpu_ratelast)
									flag = true;
								break;
							}
						}
						// if cpu_rate is same as previous do not include
						// these details for Detail DD.
						if (!flag) {
							_test.actualDD.add(temp);
						}
					}

				} else {
					// This shares the appsDD list rather than copying it.
					_test.actualDD = _test.appsDD;
				}
			}
			if (_test.appsDD == null || _test.appsDD.size() == 0
					|| _test.actualDD == null || _test.actualDD.size() == 0) {
				return;
			}

			ArrayList detailL = _test.actualDD;
			String allPname = "+all";

			for (int j = 0; j < detailL.size(); j++) {

				ArrayList tempDL = (ArrayList) detailL.get(j);
				String programName = (String) tempDL.get(3);
				boolean flag = false;
				// Param "all" or "+all" selects every row; otherwise the param must equal the
				// program name in element 3, with or without a leading "+", as in "+isql" or
				// "isql".
				if (param.equals("all") || param.equals(allPname)) {
					flag = true;
				} else if (param.equals("+" + programName)
						|| param.equals(programName)) {
					flag = true;
				}

				if (flag) {
					String info = (String) tempDL.get(0) + fieldSep
							+ (String) tempDL.get(1) + fieldSep
							+ (String) tempDL.get(2) + fieldSep
							+ (String) tempDL.get(3);
					String count = round((Double) tempDL.get(4), 4);
					String score = round((Double) tempDL.get(5), 4);
					String mpc = round((Double) tempDL.get(6), 4);

					String textLine = info + fieldSep + count + fieldSep
							+ score + fieldSep + mpc;
					String msg = (String) tempDL.get(7);
					// An empty message is sent as "-", and a message starting with "null" drops
					// the whole line.
					if (msg.length() == 0)
						msg = "-";
					if (msg != null && !msg.startsWith("null")) {
						textLine += fieldSep + msg;
						addLine(textLine);
					}

				}

			}

			uploadStatus = uploadResults(dbName, siteId, seqNo, testTime,
					hostId, targethost, param, totalLine, fileName);

			if (!uploadStatus) {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

}
