/*
 * Turns two polled lists of connection records into per-poll session counts. For each record type
 * it builds a keyed table of current sessions, compares it with the table kept from the previous
 * call, and reports the total, the newly seen sessions, their percentage share and the logouts.
 * computeMeasures drives each poll: it calls setVPNConnections for the VPN records before handling
 * the ICA records itself, and each pass ends by handing a four-value list to addNewMeasure under
 * its label. State carried between calls lives in the previous-session tables, the start-time
 * tables and the isFirstTime flag, which computeMeasures clears only after the VPN pass has run.
 */
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * reportingName, the connection hashes, collectMetrics, round, addNewMeasure and logToErrorFile
 * are inherited, not declared here.
 */
public class CtxNsLoginTest extends CtxNsTestBase {

	/**
	 * ICA sessions of the latest poll, replaced by a copy of the current table only when that
	 * table is non-empty; the lists inside are the same objects held in previousSessions.
	 */
	public Hashtable currentSessionsDDHash = new Hashtable();

	/**
	 * ICA sessions first seen in the latest poll, keyed like the current table.
	 */
	public Hashtable newSessionsDDHash = new Hashtable();

	/**
	 * ICA sessions that vanished since the previous poll; each list has the logout time and the
	 * duration in minutes appended.
	 */
	public Hashtable sessionsLogoutDDHash = new Hashtable();

	/**
	 * Formatted first-seen time per session key, filled on first sight by both passes; the string
	 * is appended to each record, so a session keeps the same start time across polls.
	 */
	public Hashtable sessionStartTimeHash = new Hashtable();

	/**
	 * VPN counterparts of the three ICA tables above, filled by setVPNConnections.
	 */
	public Hashtable vpnCurrentSessionsDDHash = new Hashtable();

	public Hashtable vpnNewSessionsDDHash = new Hashtable();

	public Hashtable vpnSessionsLogoutDDHash = new Hashtable();

	/**
	 * VPN sessions of the previous call, compared with the current ones to find new and ended
	 * sessions.
	 */
	private Hashtable previousVPNSessions = new Hashtable();

	/**
	 * Start time in epoch milliseconds per tracked VPN key; its size is the reported VPN total and
	 * its values give logout durations.
	 */
	private Hashtable previousVPNSessionStartTime = new Hashtable();

	/**
	 * ICA sessions of the previous call, the baseline for the next comparison.
	 */
	private Hashtable previousSessions = new Hashtable();

	/**
	 * Start time in epoch milliseconds per tracked ICA key; its size is the reported ICA total.
	 */
	private Hashtable previousSessionStartTime = new Hashtable();

	/**
	 * True until the end of the first computeMeasures call; that call and the VPN pass inside it
	 * report -5 for new sessions, percentage and logouts, as there is no earlier poll to compare
	 * with.
	 */
	private boolean isFirstTime = true;

	/**
	 * Labels under which the ICA and VPN value lists are handed to addNewMeasure.
	 */
	public String icaInfo = "ICA";

	public String vpnInfo = "VPN";

	public CtxNsLoginTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Empties the six result tables but keeps the previous-session tables, the start-time tables
	 * and isFirstTime, so tracking carries on into the next poll.
	 */
	public void freeTest() {
		currentSessionsDDHash = new Hashtable();
		newSessionsDDHash = new Hashtable();
		sessionsLogoutDDHash = new Hashtable();

		vpnCurrentSessionsDDHash = new Hashtable();
		vpnNewSessionsDDHash = new Hashtable();
		vpnSessionsLogoutDDHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {
		// Result tables are rebuilt on each call, so a table stays empty when no branch below
		// fills it; currentSessionsDDHash keeps this empty table when no session is present.
		currentSessionsDDHash = new Hashtable();
		newSessionsDDHash = new Hashtable();
		sessionsLogoutDDHash = new Hashtable();

		vpnCurrentSessionsDDHash = new Hashtable();
		vpnNewSessionsDDHash = new Hashtable();
		vpnSessionsLogoutDDHash = new Hashtable();

		try {
			double icaSessions = 0;
			double icaNS = 0;
			double icaNSPercentage = 0;
			double icaSessionLogout = 0;

			// The connection hashes are read only after collectMetrics returns.
			collectMetrics();

			ArrayList vpnSessionsList = null;

			// A missing hash, a missing entry or a null entry all leave an empty list, so an
			// absent device is handled as having no sessions.
			if (vpnICAConnectionHash != null
					&& vpnICAConnectionHash.containsKey(reportingName)) {
				vpnSessionsList = (ArrayList) vpnICAConnectionHash
						.get(reportingName);
			}

			if (vpnSessionsList == null) {
				vpnSessionsList = new ArrayList();
			}

			ArrayList sessionsList = null;

			// The list under reportingName in aaaSessionHash feeds the VPN pass, while the list
			// from vpnICAConnectionHash above feeds the ICA pass below.
			if (aaaSessionHash != null && aaaSessionHash.containsKey(reportingName)) {
				sessionsList = (ArrayList) aaaSessionHash.get(reportingName);
			}

			if (sessionsList == null) {
				sessionsList = new ArrayList();
			}

			// Runs before any isFirstTime handling here, so on the first call the VPN pass also
			// sees isFirstTime as true; its failures are printed and do not stop the ICA pass.
			try {
				setVPNConnections(sessionsList);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// One formatted timestamp serves as the start time of every session first seen in this
			// poll.
			long mtime = System.currentTimeMillis();
			Date currDate = new Date(mtime);
			String currentTime = convertInstallDate(currDate);

			Hashtable currentSessionsHash = new Hashtable();
			int size = vpnSessionsList.size();
			for (int i = 0; i < size; i++) {
				ArrayList currentSessionList = (ArrayList) vpnSessionsList
						.get(i);

				// Records with fewer than six fields are skipped; the casts on fields 3 and 5
				// require Integer values.
				if (currentSessionList == null
						|| currentSessionList.size() < 6) {
					continue;
				}

				String ipAddress = (String) currentSessionList.get(0);
				String privateIpAddress = (String) currentSessionList.get(1);
				String sessionType = (String) currentSessionList.get(2);
				Integer privatePort = (Integer) currentSessionList.get(3);
				String publicIpAddress = (String) currentSessionList.get(4);
				Integer publicPort = (Integer) currentSessionList.get(5);

				// Six fields joined with "#~#" form the session identity; two records with equal
				// fields collapse into one entry.
				String key = ipAddress + "#~#" + privateIpAddress + "#~#"
						+ sessionType + "#~#" + privatePort + "#~#"
						+ publicIpAddress + "#~#" + publicPort;

				String sessionStartTime = (String) sessionStartTimeHash
						.get(key);

				// The first time a key appears its start time is stored; later polls reuse it.
				// Either way the string is appended to the record, so it ends up at index 6.
				if (sessionStartTime == null
						|| sessionStartTime.trim().length() == 0) {
					sessionStartTimeHash.put(key, currentTime);
					currentSessionList.add(currentTime);
				} else {
					currentSessionList.add(sessionStartTime);
				}
				currentSessionsHash.put(key, currentSessionList);
			}

			// Steady state: both this poll and the last one have sessions, so ended and new
			// sessions are found by comparing keys.
			if (previousSessions != null && previousSessions.size() > 0
					&& currentSessionsHash != null
					&& currentSessionsHash.size() > 0) {
				icaNS = 0;
				Enumeration keysEnum = previousSessions.keys();
				while (keysEnum.hasMoreElements()) {
					Long sessionStartTime = new Long(0);
					String key = (String) keysEnum.nextElement();
					ArrayList arrayList = (ArrayList) previousSessions
							.get(key);

					//check if the session is removed from currentSessionsHash, remove from sessionStartTime and add to sessionLogout
					if (!currentSessionsHash.containsKey(key)) {

						double logoutTime = System.currentTimeMillis();
						Date logOutDate = new Date((long) logoutTime);
						String logoutTimeStr = convertInstallDate(logOutDate);

						if (previousSessionStartTime != null
								&& previousSessionStartTime.containsKey(key)) {
							sessionStartTime = (Long) previousSessionStartTime
									.get(key);

							if (sessionStartTime == null) {
								continue;
							}

							long startTime = sessionStartTime.longValue();

							// The start entry is removed before the duration check, so a key whose
							// duration comes out negative leaves tracking without being counted as
							// a logout.
							previousSessionStartTime.remove(key);

							if (arrayList != null && arrayList.size() > 0) {
								// Milliseconds to minutes: a session started 150000 ms before
								// logout gives 2.5, stored rounded to two places after the logout
								// time string.
								double sessionDuration = (logoutTime - startTime) / 60000;
								if (sessionDuration < 0) {
									continue;
								}

								arrayList.add(logoutTimeStr);
								arrayList.add(round(sessionDuration, 2));
								icaSessionLogout++;

								sessionsLogoutDDHash.put(key, arrayList);
							}
						}
					}
				}

				//Start of logic to Check for new session and add to DD

				Enumeration keysEnum2 = currentSessionsHash.keys();
				while (keysEnum2.hasMoreElements()) {
					String key = (String) keysEnum2.nextElement();

					// A key without a start time is new this poll; its start is stamped now, which
					// also makes it count in the total below.
					if (previousSessionStartTime != null
							&& !previousSessionStartTime.containsKey(key)) {
						long startTime = System.currentTimeMillis();

						icaNS++;
						ArrayList arrayList = (ArrayList) currentSessionsHash
								.get(key);
						if (arrayList != null)
							newSessionsDDHash.put(key, arrayList);

						previousSessionStartTime.put(key, new Long(startTime));
					}
				}

				// The total is the number of keys still tracked after removals and additions. For
				// example, 8 tracked keys with 2 new gives a share of 2*100/8 = 25.
				if (previousSessionStartTime != null) {
					icaSessions = previousSessionStartTime.size();
				}

				if (icaSessions > 0) {
					icaNSPercentage = (icaNS * 100) / icaSessions;
				}

			}

			// After the first call, if the previous poll had no sessions, every current key counts
			// as new and logouts stay 0.
			if (!isFirstTime && (previousSessions == null || previousSessions.size() == 0)) {
				icaNSPercentage = icaNS = icaSessions = icaSessionLogout = 0;

				if (currentSessionsHash != null && currentSessionsHash.size() > 0) {
					Enumeration keysEnum = currentSessionsHash.keys();
					while (keysEnum.hasMoreElements()) {
						String key = (String) keysEnum.nextElement();

						if (previousSessions.containsKey(key)) {
							continue;
						}

						if (previousSessionStartTime != null) {
							long startTime = System.currentTimeMillis();

							icaNS++;
							ArrayList arrayList = (ArrayList) currentSessionsHash
									.get(key);
							if (arrayList != null)
								newSessionsDDHash.put(key, arrayList);

							previousSessionStartTime.put(key, new Long(startTime));
						}
					}
				}

				if (previousSessionStartTime != null) {
					icaSessions = previousSessionStartTime.size();
				}

				if (icaSessions > 0) {
					icaNSPercentage = (icaNS * 100) / icaSessions;
				}
			}

			// After the first call, if this poll has no sessions, every previous key with a start
			// time is closed as a logout, and the new-session count and share stay 0.
			if (!isFirstTime && (currentSessionsHash == null || currentSessionsHash.size() == 0)) {
				icaNSPercentage = icaNS = icaSessions = icaSessionLogout = 0;

				if (previousSessions != null && previousSessions.size() > 0) {
					Enumeration keysEnum = previousSessions.keys();
					while (keysEnum.hasMoreElements()) {
						Long sessionStartTime = new Long(0);
						String key = (String) keysEnum.nextElement();
						ArrayList arrayList = (ArrayList) previousSessions
								.get(key);

						double logoutTime = System.currentTimeMillis();
						Date logOutDate = new Date((long) logoutTime);
						String logoutTimeStr = convertInstallDate(logOutDate);

						if (previousSessionStartTime != null
								&& previousSessionStartTime.containsKey(key)) {
							sessionStartTime = (Long) previousSessionStartTime
									.get(key);

							if (sessionStartTime == null) {
								continue;
							}

							long startTime = sessionStartTime.longValue();

							previousSessionStartTime.remove(key);

							if (arrayList != null && arrayList.size() > 0) {
								double sessionDuration = (logoutTime - startTime) / 60000;
								if (sessionDuration < 0) {
									continue;
								}

								arrayList.add(logoutTimeStr);
								arrayList.add(round(sessionDuration, 2));
								icaSessionLogout++;

								sessionsLogoutDDHash.put(key, arrayList);
							}
						}

					}
					// The total is whatever keys remain tracked after the removals.
					if (previousSessionStartTime != null) {
						icaSessions = previousSessionStartTime.size();
					}

				}
			}

			// With no sessions in either poll all four values are reported as 0, overriding the
			// two branches above, both of which run in this case.
			if (!isFirstTime
					&& (currentSessionsHash == null || currentSessionsHash
							.size() == 0)
					&& (previousSessions == null || previousSessions.size() == 0)) {
				icaNSPercentage = icaNS = icaSessions = icaSessionLogout = 0;

			}

			// First call: there is nothing to compare, so the total is the current count and the
			// other three values are -5. Every current key gets the same start time so that later
			// polls can find logouts.
			if (isFirstTime) {
				isFirstTime = false;
				if (previousSessionStartTime == null) {
					previousSessionStartTime = new Hashtable();
				}

				icaSessions = 0;
				icaNS = icaSessionLogout = icaNSPercentage = -5;

				if (currentSessionsHash != null
						&& currentSessionsHash.size() > 0) {
					icaSessions = currentSessionsHash.size();
					Enumeration keysEnum = currentSessionsHash.keys();
					long startTime = System.currentTimeMillis();
					while (keysEnum.hasMoreElements()) {
						String key = (String) keysEnum.nextElement();
						previousSessionStartTime.put(key,
								new Long(startTime));

					}
				}
			}

			// The current table becomes the baseline for the next call, or an empty baseline when
			// there are no sessions; Hashtable.clone copies only the table, so both copies share
			// the session lists.
			if (currentSessionsHash != null && currentSessionsHash.size() > 0) {
				previousSessions = (Hashtable) currentSessionsHash.clone();
				currentSessionsDDHash = (Hashtable) currentSessionsHash.clone();
			} else {
				previousSessions = new Hashtable();
			}

			// Value order: total sessions, new sessions, new-session percentage, logouts.
			ArrayList invMsrmnt = new ArrayList();

			invMsrmnt.add(new Double(icaSessions));
			invMsrmnt.add(new Double(icaNS));
			invMsrmnt.add(new Double(icaNSPercentage));
			invMsrmnt.add(new Double(icaSessionLogout));

			addNewMeasure(icaInfo, invMsrmnt);

		} catch (Exception e) {
			// Any failure in the ICA pass is printed, logged with its stack trace and swallowed,
			// so no ICA values are added for this poll.
			System.out
					.println("[CtxNsLoginTest] Exception occurred while calling the computeMeasures method "
							+ e);
			logToErrorFile(
					"ERROR",
					"CtxNsLoginTest",
					EgInstallInfo
							.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

	/**
	 * Applies the ICA logic of computeMeasures to VPN records, with its own previous-session and
	 * start-time tables but the shared sessionStartTimeHash; it reads isFirstTime but never
	 * changes it.
	 */
	public void setVPNConnections(ArrayList vpnICAConnectionArrayList) {

		try {
			long mtime = System.currentTimeMillis();
			Date currDate = new Date(mtime);
			String currentTime = convertInstallDate(currDate);

			Hashtable currentVPNSessionsHash = new Hashtable();
			int size = vpnICAConnectionArrayList.size();
			for (int i = 0; i < size; i++) {
				ArrayList vpnCurrentSessionList = (ArrayList) vpnICAConnectionArrayList
						.get(i);

				// Records need at least twelve fields; fields 7 and 11 must be Integer or null.
				if (vpnCurrentSessionList == null
						|| vpnCurrentSessionList.size() < 12) {
					continue;
				}

				String componentType = (String) vpnCurrentSessionList.get(0);
				String clientProtocol = (String) vpnCurrentSessionList.get(6);
				Integer clientPort = (Integer) vpnCurrentSessionList.get(7);
				String serverProtocol = (String) vpnCurrentSessionList.get(8);
				String peerProtocol = (String) vpnCurrentSessionList.get(10);
				Integer peerPort = (Integer) vpnCurrentSessionList.get(11);

				// -5 marks a missing port, so such a record fails the zero-port test below.
				int clientPortValue = -5;
				int peerPortValue = -5;

				if (clientPort != null) {
					clientPortValue = clientPort.intValue();
				}

				if (peerPort != null) {
					peerPortValue = peerPort.intValue();
				}

				if (clientProtocol == null || clientProtocol.trim().equals("0.0.0.0")) {
					clientProtocol = "-";
				}

				if (peerProtocol == null || peerProtocol.trim().equals("0.0.0.0")) {
					peerProtocol = "-";
				}

				if (clientPortValue == 0 &&
				peerPortValue == 0
						&& clientProtocol.trim().equals("-") &&
						peerProtocol.trim().equals("-")
						&& !serverProtocol.trim().equals("0.0.0.0")) {
					// Given the filter above, the client and peer parts of the key are always "-"
					// and 0, so keys differ only by component type and server address.
					String key = componentType + "#~#" + clientProtocol + "#~#"
							+ clientPortValue + "#~#" + peerProtocol + "#~#"
							+ peerPortValue + "#~#" + serverProtocol;

					String sessionStartTime = (String) sessionStartTimeHash
							.get(key);

					if (sessionStartTime == null
							|| sessionStartTime.trim().length() == 0) {
						sessionStartTimeHash.put(key, currentTime);
						vpnCurrentSessionList.add(currentTime);
					} else {
						vpnCurrentSessionList.add(sessionStartTime);
					}
					currentVPNSessionsHash.put(key, vpnCurrentSessionList);
				}
			}

			// Locals, so each call starts from zero before the branches below set them.
			double vpnSessions = 0;
			double vpnNS = 0;
			double vpnNSPercentage = 0;
			double vpnSessionLogout = 0;

			// Steady state: both calls saw VPN sessions, so ended and new keys are found by
			// comparison as in the ICA pass.
			if (previousVPNSessions != null && previousVPNSessions.size() > 0
					&& currentVPNSessionsHash != null
					&& currentVPNSessionsHash.size() > 0) {
				vpnNS = 0;
				Enumeration keysEnum = previousVPNSessions.keys();
				while (keysEnum.hasMoreElements()) {
					Long sessionStartTime = new Long(0);
					String key = (String) keysEnum.nextElement();
					ArrayList arrayList = (ArrayList) previousVPNSessions
							.get(key);

					//check if the session is removed from currentVPNSessionsHash, remove from sessionStartTime and add to sessionLogout
					if (!currentVPNSessionsHash.containsKey(key)) {

						double logoutTime = System.currentTimeMillis();
						Date logOutDate = new Date((long) logoutTime);
						String logoutTimeStr = convertInstallDate(logOutDate);

						if (previousVPNSessionStartTime != null
								&& previousVPNSessionStartTime
										.containsKey(key)) {
							sessionStartTime = (Long) previousVPNSessionStartTime
									.get(key);

							if (sessionStartTime == null) {
								continue;
							}

							long startTime = sessionStartTime.longValue();

							// Removed before the duration check, as in the ICA pass, so a negative
							// duration drops the key without a logout count.
							previousVPNSessionStartTime.remove(key);

							if (arrayList != null && arrayList.size() > 0) {
								double sessionDuration = (logoutTime - startTime) / 60000;
								if (sessionDuration < 0) {
									continue;
								}

								arrayList.add(logoutTimeStr);
								arrayList.add(round(sessionDuration, 2));
								vpnSessionLogout++;

								vpnSessionsLogoutDDHash.put(key, arrayList);
							}
						}
					}
				}

				//Start of logic to Check for new session and add to DD

				Enumeration keysEnum2 = currentVPNSessionsHash.keys();
				while (keysEnum2.hasMoreElements()) {
					String key = (String) keysEnum2.nextElement();

					if (previousVPNSessionStartTime != null
							&& !previousVPNSessionStartTime.containsKey(key)) {
						long startTime = System.currentTimeMillis();

						vpnNS++;
						ArrayList arrayList = (ArrayList) currentVPNSessionsHash
								.get(key);
						if (arrayList != null)
							vpnNewSessionsDDHash.put(key, arrayList);

						previousVPNSessionStartTime.put(key, new Long(startTime));
					}
				}

				if (previousVPNSessionStartTime != null) {
					vpnSessions = previousVPNSessionStartTime.size();
				}

				if (vpnSessions > 0) {
					vpnNSPercentage = (vpnNS * 100) / vpnSessions;
				}

			}

			// After the first call, if the previous call had no VPN sessions, all current keys
			// count as new.
			if (!isFirstTime
					&& (previousVPNSessions == null || previousVPNSessions.size() == 0)) {
				vpnNSPercentage = vpnNS = vpnSessions = vpnSessionLogout = 0;

				if (currentVPNSessionsHash != null
						&& currentVPNSessionsHash.size() > 0) {
					Enumeration keysEnum = currentVPNSessionsHash.keys();
					while (keysEnum.hasMoreElements()) {
						String key = (String) keysEnum.nextElement();

						if (previousVPNSessions.containsKey(key)) {
							continue;
						}

						if (previousVPNSessionStartTime != null) {
							long startTime = System.currentTimeMillis();

							vpnNS++;
							ArrayList arrayList = (ArrayList) currentVPNSessionsHash
									.get(key);
							if (arrayList != null)
								vpnNewSessionsDDHash.put(key, arrayList);

							previousVPNSessionStartTime.put(key,
									new Long(startTime));
						}
					}
				}

				if (previousVPNSessionStartTime != null) {
					vpnSessions = previousVPNSessionStartTime.size();
				}

				if (vpnSessions > 0) {
					vpnNSPercentage = (vpnNS * 100) / vpnSessions;
				}
			}

			// After the first call, if no VPN session is present now, every tracked previous key
			// is closed as a logout.
			if (!isFirstTime && (currentVPNSessionsHash == null || currentVPNSessionsHash.size() == 0)) {
				vpnNSPercentage = vpnNS = vpnSessions = vpnSessionLogout = 0;

				if (previousVPNSessions != null && previousVPNSessions.size() > 0) {
					Enumeration keysEnum = previousVPNSessions.keys();
					while (keysEnum.hasMoreElements()) {
						Long sessionStartTime = new Long(0);
						String key = (String) keysEnum.nextElement();
						ArrayList arrayList = (ArrayList) previousVPNSessions
								.get(key);

						double logoutTime = System.currentTimeMillis();
						Date logOutDate = new Date((long) logoutTime);
						String logoutTimeStr = convertInstallDate(logOutDate);

						if (previousVPNSessionStartTime != null
								&& previousVPNSessionStartTime.containsKey(key)) {
							sessionStartTime = (Long) previousVPNSessionStartTime
									.get(key);

							if (sessionStartTime == null) {
								continue;
							}

							long startTime = sessionStartTime.longValue();

							previousVPNSessionStartTime.remove(key);

							if (arrayList != null && arrayList.size() > 0) {
								double sessionDuration = (logoutTime - startTime) / 60000;
								if (sessionDuration < 0) {
									continue;
								} arrayList.add(logoutTimeStr); arrayList.add(round(sessionDuration, 2));
								vpnSessionLogout++;

							vpnSessionsLogoutDDHash.put(key, arrayList);}
						}

					}
					if (previousVPNSessionStartTime != null) {
					vpnSessions = previousVPNSessionStartTime.size();
					}

				}
			}

			// With no VPN sessions in either call, all four values are 0, overriding the two
			// branches above.
			if (!isFirstTime && (currentVPNSessionsHash == null || currentVPNSessionsHash.size() == 0) && (previousVPNSessions == null || previousVPNSessions.size() == 0)) {
				vpnNSPercentage = vpnNS = vpnSessions = vpnSessionLogout = 0;

			}

			// Unlike the ICA branch, this one leaves isFirstTime set; computeMeasures clears the
			// flag after this method returns.
			if (isFirstTime) {

				if (previousVPNSessionStartTime == null) {
					previousVPNSessionStartTime = new Hashtable();
				}

				vpnSessions = 0;
				vpnNS = vpnSessionLogout = vpnNSPercentage = -5;

				if (currentVPNSessionsHash != null
						&& currentVPNSessionsHash.size() > 0) {
					vpnSessions = currentVPNSessionsHash.size();
					Enumeration keysEnum = currentVPNSessionsHash.keys();
					long startTime = System.currentTimeMillis();
					while (keysEnum.hasMoreElements()) {
						String key = (String) keysEnum.nextElement();
						previousVPNSessionStartTime.put(key, new Long(startTime));
					}
				}
			}

			// Baseline for the next call, with the same shared session lists as in the ICA pass.
			if (currentVPNSessionsHash != null
					&& currentVPNSessionsHash.size() > 0) {
				previousVPNSessions = (Hashtable) currentVPNSessionsHash.clone();
				vpnCurrentSessionsDDHash = (Hashtable) currentVPNSessionsHash
						.clone();
			} else {
				previousVPNSessions = new Hashtable();
			}

			ArrayList invMsrmnt = new ArrayList();

			invMsrmnt.add(new Double(vpnSessions));
			invMsrmnt.add(new Double(vpnNS));
			invMsrmnt.add(new Double(vpnNSPercentage));
			invMsrmnt.add(new Double(vpnSessionLogout));

			addNewMeasure(vpnInfo, invMsrmnt);

		} catch (Exception e) {
			// Failures are printed and logged here, not rethrown, so computeMeasures continues
			// with the ICA pass.
			System.out
					.println("[CtxNsLoginTest] Exception occurred while calling the setVPNConnections method "
							+ e);
			logToErrorFile(
					"ERROR",
					"CtxNsLoginTest",
					EgInstallInfo
							.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	/**
	 * Formats a Date as US-locale "MM/dd/yyyy" then, after one space, 24-hour "HH:mm" from the
	 * same formatter with its pattern changed; any exception yields "-" instead.
	 */
	private String convertInstallDate(Date sessionDate) {
		try {
			SimpleDateFormat formatter = null;
			formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			StringBuffer finalDateTime = new StringBuffer("");
			finalDateTime.append(formatter.format(sessionDate));
			formatter.applyPattern("HH:mm");
			finalDateTime.append(" ");
			finalDateTime.append(formatter.format(sessionDate));

			return finalDateTime.toString();
		} catch (Exception e) {
			System.out.println(e);
			return "-";
		}
	}
}
