/*
 * Reads an access point ID column and an uptime column over SNMP, turns each text uptime into
 * hundredths of a second and compares it with the value kept from the previous call. The
 * comparison gives a reboot flag and two uptime figures per AP. computeMeasures fills curHash
 * keyed by AP ID using getMeasure and ConvertStringToInt, reports three values per AP through
 * addNewMeasure and then promotes curHash to preHash, so the first call yields only -5 values.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class RZDApUpTimeTest extends EgSnmpGenericTest {

	private Hashtable curHash = new Hashtable();
	private Hashtable preHash = new Hashtable();

	/**
	 * Three values per AP: the reboot flag, an uptime figure, and the current uptime divided by
	 * 60.
	 */
	private static final int RUCKUS_APUptime_MEASURE_COUNT = 3;

	public RZDApUpTimeTest(String[] args) {
		super(args);
		setMeasureCount(RUCKUS_APUptime_MEASURE_COUNT);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	/**
	 * One poll with fixed arguments; because preHash is empty, all three values come out as -5.
	 */
	public static void main(String[] argv) {
		Hashtable measureHash = new Hashtable();
		String cmdArgs[] = { "-host", "192.168.8.247", "-port", "NULL",
				"-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity",
				"public", };
		RZDApUpTimeTest dsnmp = new RZDApUpTimeTest(cmdArgs);
		dsnmp.computeMeasures(measureHash);

	}

	public void computeMeasures(Hashtable params) {
		try {

			Hashtable apIdIndexTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.1");
			Hashtable uptimeIndexTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.2.1.1.6");

			// Entries are keyed by the AP ID value rather than the row index, so of two rows with
			// the same ID only the last one is kept.
			for (Enumeration e = apIdIndexTable.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				String apId = (String) apIdIndexTable.get(key);
				String uptime = (String) uptimeIndexTable.get(key);
				String measureDays = null;
				String measureMiliSec = null;
				double timemilisec = 0;
				// The uptime needs both a "." and a ":", and anything else, including a missing
				// row, becomes -5. Text that passes this check but does not split into exactly two
				// dot parts and four colon parts leaves the whole-second part at 0.
				if (uptime != null && uptime.length() > 0
						&& uptime.indexOf(".") > -1 && uptime.indexOf(":") > -1) {

					// whole time i.e. 181:3:43:10 is assigned to measureDays
					// fraction i.e. 30 is assigned to measureMiliSec
					StringTokenizer stk = new StringTokenizer(uptime, ".");
					int tkcount = stk.countTokens();
					if (tkcount == 2) {
						measureDays = stk.nextToken();
						measureMiliSec = stk.nextToken();
					}

					if (measureDays != null) {
						stk = new StringTokenizer(measureDays, ":");
						tkcount = stk.countTokens();
						if (tkcount == 4) {
							String daysStr = stk.nextToken();
							String hourStr = stk.nextToken();
							String minStr = stk.nextToken();
							String secStr = stk.nextToken();
							// For the example 181:3:43:10 this gives 15638400 + 10800 + 2580 + 10
							// = 15651790 seconds; with the fraction 30, the step below makes it
							// 1565179030.
							timemilisec = ConvertStringToInt(daysStr)
									* 24
									* 60
									* 60
									+ ConvertStringToInt(hourStr)
									* 60
									* 60 + ConvertStringToInt(minStr) * 60
									+ ConvertStringToInt(secStr);
						}

					}
					int milligetsec = 0;
					if (measureMiliSec != null) {
						milligetsec = ConvertStringToInt(measureMiliSec);
					}

					// converting time to hundredths of a second
					timemilisec = timemilisec * 100 + milligetsec;

				} else {
					timemilisec = -5;
				}

				ArrayList metricList = new ArrayList();
				metricList.add(new Double(timemilisec));
				curHash.put(apId, metricList);
			}
			// When nothing was read, both tables stay unchanged, so the previous baseline survives
			// an empty poll.
			if (curHash != null && curHash.size() > 0) {
				for (Enumeration e = curHash.keys(); e.hasMoreElements();) {
					String apId = (String) e.nextElement();
					if (preHash != null && preHash.size() > 0
							&& preHash.get(apId) != null) {

						ArrayList metrics = (ArrayList) curHash.get(apId);
						ArrayList prevMetrics = (ArrayList) preHash.get(apId);
						double upTime = ((Double) metrics.get(0))
								.doubleValue();
						double preUpTime = ((Double) prevMetrics.get(0))
								.doubleValue();

						double upTimediff = upTime - preUpTime;
						double rebooted = -5;
						double upTimeprint = -5;
						double upTimesec = -5;
						if (upTime == -5 || preUpTime == -5) {
							// An unreadable uptime leaves all three values at -5.
						} else if (upTime < preUpTime) {
							// A drop in uptime counts as a reboot, and the second value is then
							// the new uptime itself rather than the negative difference.
							rebooted = 1;
							upTimediff = upTime;
							upTimeprint = upTime;
							upTimesec = upTime / 60;
						} else {
							// Otherwise the second value is the growth since the last poll, e.g.
							// 1565179030 followed by 1565209030 reports 30000.
							rebooted = 0;
							upTimeprint = upTimediff;
							upTimesec = upTime / 60;
						}

						ArrayList newmetrics = new ArrayList();
						newmetrics.add(new Double(rebooted));
						newmetrics.add(new Double(upTimeprint));
						newmetrics.add(new Double(upTimesec));
						addNewMeasure(apId, newmetrics);
					} else {
						// When this AP has no baseline (the first call, or an AP newly seen), it
						// gets three -5 values.
						ArrayList defalutmetrics = new ArrayList();
						defalutmetrics.add(new Double(-5));
						defalutmetrics.add(new Double(-5));
						defalutmetrics.add(new Double(-5));

						addNewMeasure(apId, defalutmetrics);

					}

				}// end for
				// The table is replaced wholesale, so an AP absent from one poll loses its
				// baseline.
				preHash = curHash;
				curHash = new Hashtable();
			}

		} catch (Exception ie) {
			logToErrorFile("Error :", entity
					+ "error occured in computeMeasures", ie.toString());
			ie.printStackTrace();
		}

	}

	/**
	 * Returns 0 for null or blank text, and also for unparseable text after logging it, so a bad
	 * field adds nothing to the total instead of failing the row.
	 */
	private int ConvertStringToInt(String daysStr) {
		int Int = 0;
		try {
			if (daysStr == null || daysStr.trim().length() <= 0) {
				Int = 0;
			} else {
				Int = Integer.parseInt(daysStr);
			}
		} catch (Exception ie) {
			logToErrorFile("Error :", entity
					+ "error occured in ConertStringToInt", ie.toString());
			ie.printStackTrace();
		}
		return Int;
	}

	/**
	 * Maps each lhs entry to its rhs entry after the query, skipping lhs entries that start with
	 * "."; on failure it returns an empty table.
	 */
	public Hashtable getMeasure(String query) {
		boolean isSuccess = false;
		String measureStr = "";
		String cStr = "";

		Hashtable map = new Hashtable();
		isSuccess = runSnmpCmdForOid(query);

		try {
			if (isSuccess) {
				for (int i = 0; i < lhs.length; i++) {
					if (!lhs[i].startsWith(".")) {
						map.put(lhs[i], rhs[i]);
					}
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :", entity + "error occured in getMeasure",
					e.toString());
			e.printStackTrace();
		}

		return map;

	}
}
