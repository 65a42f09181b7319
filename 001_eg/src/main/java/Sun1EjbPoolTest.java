/*
 * Collects EJB bean-pool statistics for one application server instance by running the asadmin
 * command's "list" and "get" subcommands and turning their output into eight measures per bean.
 * computeMeasures picks one of two command layouts once, through checkVersion. It then either
 * rediscovers beans (getEjbNames or getEjbNames5, which fill ejbDetails and ejbNamesToBeMonitored)
 * or takes the bean names from getGroups. For each bean, populateLastMeasures loads the previous
 * created and destroyed counters into shared fields so the two counts can be reported as deltas,
 * and saveLastMeasures stores the new counters after addNewMeasure; populate must run before
 * parsing and save after it.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Sun1EjbPoolTest extends SunOneAppServerBaseTest_F {
	private String userName = null;
	private String password = null;
	private String adminPort = null;
	/**
	 * Cleared once discovery has run; together with needToPopulateAgain and isAuto it decides
	 * whether computeMeasures rediscovers beans or reads them from getGroups.
	 */
	private boolean isThisFirstTime = true;
	/**
	 * Set when a monitored name has no ejbDetails entry or a bean's measure list is not exactly
	 * eight long.
	 */
	private boolean needToPopulateAgain = false;
	private Hashtable ejbGroups;
	/**
	 * Maps a bean name to "application:module:type". Keys are bare bean names, so equal names in
	 * different modules share one entry and the last one written wins.
	 */
	private Hashtable ejbDetails = new Hashtable();
	/**
	 * Maps a bean name to "created,destroyed", the counters saved after that bean's last
	 * successful measurement.
	 */
	private Hashtable lastMeasures = new Hashtable();
	private Vector ejbNamesToBeMonitored = new Vector();
	/**
	 * Previous counter values for the bean being processed; -1 means no earlier value, and the
	 * delta measure is then reported as -1.
	 */
	double total_beans_created_last;
	double total_beans_destroyed_last;

	public static void main(String[] args) {
		Sun1EjbPoolTest test = new Sun1EjbPoolTest(args);
		test.executeTest();

	}

	/**
	 * Fewer than ten arguments prints the usage and returns before autoDiscovery is read, so
	 * isAuto keeps its inherited value.
	 */
	public Sun1EjbPoolTest(String argv[]) {
		super(argv);
		setMeasureCount(8);
		if (argv.length < 10) {
			System.err
					.println("Usage: Sun1EjbPoolTest -appserverdir <appserver root dir> -user <userName> -password <password> -host <host> -adminport <portNo> "
							+ "-server <instanceName>");
			return;
		}
		String isAutoDiscovery = getValueForParam("autoDiscovery");
		if (isAutoDiscovery != null && isAutoDiscovery.equalsIgnoreCase("true"))
			isAuto = true;
	}

	public void computeMeasures(Hashtable params) {

		double numthreads_waiting_current;
		double numbeans_in_pool_current;
		// These two stay at -4 and fill the first two measure slots in the newer layout.
		double numbeans_in_pool_uppperbound_max = -4;
		double numbeans_in_pool_lowerbound_min = -4;
		double total_beans_created;
		double total_beans_destroyed;
		ArrayList output_lines = null;
		ArrayList nextLine = null;
		ArrayList measureList = null;

		// checkVersion runs only on the first call; its result picks the command layout for every
		// later call.
		if (isFirstTimeCheckVersion) {
			isSunJavaEnterpriseSystem5 = checkVersion(params);
			isFirstTimeCheckVersion = false;
		}
		if (isSunJavaEnterpriseSystem5) {
			if (isThisFirstTime || needToPopulateAgain || isAuto) {
				userName = (String) params.get("user");
				password = (String) params.get("password");
				adminPort = (String) params.get("adminport");
				server = (String) params.get("server");
				rootDirName = (String) params.get("appserverdir");
				// Shared by every asadmin call until the next rediscovery.
				options = new String[] { "--user", userName, "--password", password,
						"--host", targetHost, "--port", adminPort };
				isThisFirstTime = false;
				// Chains application names to modules to beans; getEjbNames5 fills ejbDetails and
				// ejbNamesToBeMonitored as side effects, which is why its return value can be
				// dropped.
				getEjbNames5(getEjbModules5(getApplicationNames5()));
				// the result is not used in this mode
				verifyServerName(server);
			} else {
				ejbNamesToBeMonitored.clear();
				// Each group value is an ArrayList of bean names, flattened here into the
				// monitored list.
				ejbGroups = getGroups();
				for (Enumeration e = ejbGroups.elements(); e.hasMoreElements();) {
					ArrayList ejbs = (ArrayList) e.nextElement();
					for (int j = 0; j < ejbs.size(); j++) {
						ejbNamesToBeMonitored.add((String) ejbs.get(j));
					}
				}
			}
			try {

				// With nothing to monitor, no measures are added for this call.
				if (ejbNamesToBeMonitored.size() == 0) {
					System.out
							.println("There are no EJBs to monitor for "
									+ server);
					return;
				}

				// Labelled so the attribute loop and the completeness check can skip straight to
				// the next bean.
				ejbLoop: for (Enumeration e = ejbNamesToBeMonitored.elements(); e
						.hasMoreElements();) {
					measureList = new ArrayList();
					String ejbName = (String) e.nextElement();
					String ejbNameFromHash = (String) ejbDetails.get(ejbName);
					// A name from getGroups that discovery never saw: flag a rediscovery for the
					// next call and skip this bean.
					if (ejbNameFromHash == null) {
						needToPopulateAgain = true;
						continue;
					}

					StringTokenizer st = new StringTokenizer(ejbNameFromHash,
							":");
					String apName = st.nextToken();
					String modName = st.nextToken();
					// The third token is the type, which the newer pattern does not use.
					st.nextToken();
					// Must come before parsing, because each delta below subtracts the *_last
					// fields this sets.
					populateLastMeasures(ejbName);

					// For server s, application A, module M and bean B, the pattern is
					// "s.applications.A.M.B.bean-pool.*", with options placed before "-m".
					ArrayList exeCmd = new ArrayList(Arrays.asList(os_specific_option));
					exeCmd.add(asadminPath);
					exeCmd.add("get");
					exeCmd.addAll(Arrays.asList(options));
					exeCmd.add("-m");
					exeCmd.add(server + ".applications." + apName + "." + modName
							+ "." + ejbName + ".bean-pool.*");

					output_lines = EgUtilities.createInstance()
							.getExecOutputLines((String[]) exeCmd.toArray(new String[0]));

					// Only the first list in the output is read, but at least two entries are
					// required; otherwise this bean is skipped.
					if (output_lines == null || output_lines.size() < 2) {
						continue;
					}

					nextLine = (ArrayList) output_lines.get(0);

					if (nextLine == null || nextLine.size() == 0) {
						continue;
					}

					int msize = nextLine.size();
					// Fixed slots: 0 destroyed count, 1 threads waiting, 2 beans in pool, 3 pool
					// upper bound, 4 created count.
					String str_attr[] = new String[5];
					for (int k = 0; k < msize; k++) {
						String afterTrim = (String) nextLine.get(k);

						// no statistics for this bean, go on with the next one
						if (afterTrim.indexOf("No matches resulted") > -1) {
							continue ejbLoop;
						}

						else if (afterTrim.indexOf("totalbeansdestroyed-count") > -1) {
							str_attr[0] = afterTrim;
						}

						else if (afterTrim
								.indexOf("numthreadswaiting-current") > -1) {
							str_attr[1] = afterTrim;
						}

						else if (afterTrim.indexOf("numbeansinpool-current") > -1) {
							str_attr[2] = afterTrim;
						}

						else if (afterTrim.indexOf("numbeansinpool-upperbound") > -1) {
							str_attr[3] = afterTrim;
						}

						else if (afterTrim
								.indexOf("totalbeanscreated-count") > -1) {
							str_attr[4] = afterTrim;
						}
					}

					// If any of the five attributes is missing, the bean is skipped and its saved
					// counters stay as they were.
					for (int k = 0; k < str_attr.length; k++)
						if (str_attr[k] == null)
							continue ejbLoop;
					// Resulting order: -4, -4, destroyed delta, threads waiting, beans in pool,
					// upper bound, -4, created delta, which gives eight values.
					measureList.add(new Double(
							numbeans_in_pool_lowerbound_min));
					measureList.add(new Double(
							numbeans_in_pool_uppperbound_max));

					// Each line reads "name = value"; the token after the first '=' is parsed, and
					// parseDouble tolerates the surrounding spaces.
					StringTokenizer val = new StringTokenizer(str_attr[0], "=");
					val.nextToken();
					total_beans_destroyed = Double
							.parseDouble(val.nextToken());
					// Example: last 10, now 15 gives 5; with no saved value the slot gets -1.
					if (total_beans_destroyed_last == -1) {
						measureList.add(new Double(-1));

					} else {
						measureList.add(new Double(total_beans_destroyed
								- total_beans_destroyed_last));
					}
					// The current value becomes the baseline that saveLastMeasures writes for this
					// bean.
					total_beans_destroyed_last = total_beans_destroyed;

					val = new StringTokenizer(str_attr[1], "=");
					val.nextToken();
					numthreads_waiting_current = Double.parseDouble(val
							.nextToken());
					measureList.add(new Double(numthreads_waiting_current));

					val = new StringTokenizer(str_attr[2], "=");
					val.nextToken();
					numbeans_in_pool_current = Double
							.parseDouble(val.nextToken());
					measureList.add(new Double(numbeans_in_pool_current));

					val = new StringTokenizer(str_attr[3], "=");
					val.nextToken();
					double numbeans_in_pool_uppperbound = Double
							.parseDouble(val.nextToken());
					measureList.add(new Double(numbeans_in_pool_uppperbound));

					val = new StringTokenizer(str_attr[4], "=");
					val.nextToken();
					total_beans_created = Double.parseDouble(val.nextToken());
					measureList.add(new Double(-4));

					if (total_beans_created_last == -1) {
						measureList.add(new Double(-1));

					} else {
						measureList
								.add(new Double(total_beans_created
										- total_beans_created_last));
					}
					total_beans_created_last = total_beans_created;

					if (measureList.size() != 8) {
						needToPopulateAgain = true;
						return;
					}
					// Counters are saved only after a full set of measures, so a skipped bean
					// keeps its older baseline.
					addNewMeasure(ejbName, measureList);
					saveLastMeasures(ejbName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (isThisFirstTime || needToPopulateAgain || isAuto) {
				userName = (String) params.get("user");
				password = (String) params.get("password");
				adminPort = (String) params.get("adminport");
				server = (String) params.get("server");
				rootDirName = (String) params.get("appserverdir");
				options = new String[] { "--user", userName, "--password", password,
						"--host", targetHost, "--port", adminPort };

				// In this layout an unknown server stops the call before discovery, and
				// isThisFirstTime stays set so the next call tries again.
				if (!verifyServerName(server))
					return;
				getEjbNames(getEjbModules(getApplicationNames()));
				isThisFirstTime = false;
			} else {
				ejbNamesToBeMonitored.clear();
				ejbGroups = getGroups();
				for (Enumeration e1 = ejbGroups.elements(); e1
						.hasMoreElements();) {
					ArrayList ejbs = (ArrayList) e1.nextElement();
					for (int j = 0; j < ejbs.size(); j++) {
						ejbNamesToBeMonitored.add((String) ejbs.get(j));
					}
				}
			}

			try {

				if (ejbNamesToBeMonitored.size() == 0) {
					System.out
							.println("There are no EJBs to monitor for "
									+ server);
					return;
				}

				for (Enumeration e = ejbNamesToBeMonitored.elements(); e
						.hasMoreElements();) {
					measureList = new ArrayList();
					String ejbName = (String) e.nextElement();
					String ejbDetail = (String) ejbDetails.get(ejbName);
					if (ejbDetail == null) {
						needToPopulateAgain = true;
						continue;
					}

					StringTokenizer st = new StringTokenizer(ejbDetail, ":");
					String apName = st.nextToken();
					String modName = st.nextToken();
					String typeName = st.nextToken();
					populateLastMeasures(ejbName);

					ArrayList exeCmd = new ArrayList(Arrays.asList(os_specific_option));
					exeCmd.add(asadminPath);
					exeCmd.add("get");
					exeCmd.add("-m");
					// The older pattern adds "application", "ejb-module" and the bean type, and
					// options come after it.
					exeCmd.add(server + ".application." + apName + ".ejb-module."
							+ modName + "." + typeName + "." + ejbName + ".bean-pool.*");
					exeCmd.addAll(Arrays.asList(options));

					output_lines = EgUtilities.createInstance()
							.getExecOutputLines((String[]) exeCmd.toArray(new String[0]));

					// Unlike the newer branch, an empty output ends the whole call, so the
					// remaining beans get no measures this time.
					if (output_lines == null || output_lines.size() < 2) {
						return;
					}

					nextLine = (ArrayList) output_lines.get(0);

					if (nextLine == null || nextLine.size() == 0) {
						return;
					}

					int msize = nextLine.size();
					// Created and destroyed become deltas at the point they appear,
					// jms-max-messages-load is dropped, and every other attribute is appended in
					// output order, so the measure order follows the command's output order.
					for (int k = 0; k < msize; k++) {
						String afterTrim = (String) nextLine.get(k);
						StringTokenizer st1 = new StringTokenizer(afterTrim,
								"=");
						String attrName = st1.nextToken();

						if (attrName.trim().equals("total-beans-created")) {
							total_beans_created = Double.parseDouble(st1
									.nextToken());
							if (total_beans_created_last == -1) {
								measureList.add(new Double(-1));

							} else {
								measureList
										.add(new Double(total_beans_created
												- total_beans_created_last));
							}
							total_beans_created_last = total_beans_created;
						} else if (attrName.trim().equals(
								"total-beans-destroyed")) {
							total_beans_destroyed = Double.parseDouble(st1
									.nextToken());
							if (total_beans_destroyed_last == -1) {
								measureList.add(new Double(-1));

							} else {
								measureList
										.add(new Double(total_beans_destroyed
												- total_beans_destroyed_last));
							}
							total_beans_destroyed_last = total_beans_destroyed;

						} else if (!(attrName.trim()
								.equals("jms-max-messages-load"))) {
							double measNum = Double.parseDouble(st1
									.nextToken());
							measureList.add(new Double(measNum));
						}
					}// end of for

					// On a count other than eight, rediscovery is flagged and the remaining beans
					// are abandoned; beans already added keep their measures.
					if (measureList.size() != 8) {
						needToPopulateAgain = true;
						return;
					}
					addNewMeasure(ejbName, measureList);
					saveLastMeasures(ejbName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}// end of computeMeasures

	/**
	 * Takes "application:module" entries, lists each module's beans as "type.name" lines, and
	 * records every bean that is not a stateful-session-bean. ejbNamesToBeMonitored is cleared
	 * first but ejbDetails is not, so older entries remain. It returns
	 * "application:module:type:name" strings, or null after an exception.
	 */
	private Vector getEjbNames(Vector modules) {

		ArrayList output_lines = null;
		ArrayList nextLine = null;
		Vector ejbs = new Vector();
		ejbNamesToBeMonitored.clear();
		try {
			String ejbName = null;
			for (Enumeration e = modules.elements(); e.hasMoreElements();) {
				String moduleName = (String) e.nextElement();
				StringTokenizer st = new StringTokenizer(moduleName, ":");
				String apName = st.nextToken();
				String modName = st.nextToken();
				ArrayList exeCmd = new ArrayList(Arrays.asList(os_specific_option));
				exeCmd.add(asadminPath);
				exeCmd.add("list");
				exeCmd.add("-m");
				exeCmd.add(server + ".application." + apName + ".ejb-module." + modName);
				exeCmd.addAll(Arrays.asList(options));

				output_lines = EgUtilities.createInstance()
						.getExecOutputLines((String[]) exeCmd.toArray(new String[0]));

				if (output_lines == null || output_lines.size() < 2) {
					continue;
				}

				nextLine = (ArrayList) output_lines.get(0);

				if (nextLine == null || nextLine.size() == 0) {
					continue;
				}

				int msize = nextLine.size();
				for (int k = 0; k < msize; k++) {
					String afterTrim = (String) nextLine.get(k);
					StringTokenizer st1 = new StringTokenizer(afterTrim, ".");
					String typeName = st1.nextToken();
					ejbName = st1.nextToken();
					if (!typeName.equals("stateful-session-bean")) {
						ejbs.add(apName + ":" + modName + ":" + typeName + ":"
								+ ejbName);
						ejbDetails.put(ejbName, apName + ":" + modName + ":"
								+ typeName);
						ejbNamesToBeMonitored.add(ejbName);
					}
				}
			}

			return ejbs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}// end of getEjbNames

	private Vector getEjbNames5(Vector modules) {

		ArrayList output_lines = null;
		ArrayList nextLine = null;
		Vector ejbs = new Vector();
		ejbNamesToBeMonitored.clear();
		try {
			String ejbName = null;
			for (Enumeration e = modules.elements(); e.hasMoreElements();) {
				String moduleName = (String) e.nextElement();
				// Module entries here are separated by '.', not ':' as in getEjbNames.
				StringTokenizer st = new StringTokenizer(moduleName, ".");
				String apName = st.nextToken();
				String modName = st.nextToken();
				ArrayList exeCmd = new ArrayList(Arrays.asList(os_specific_option));
				exeCmd.add(asadminPath);
				exeCmd.add("list");
				exeCmd.addAll(Arrays.asList(options));
				exeCmd.add("-m");
				exeCmd.add(server + ".applications." + apName + "." + modName);

				output_lines = EgUtilities.createInstance()
						.getExecOutputLines((String[]) exeCmd.toArray(new String[0]));

				if (output_lines == null || output_lines.size() < 2) {
					continue;
				}

				nextLine = (ArrayList) output_lines.get(0);

				if (nextLine == null || nextLine.size() == 0) {
					continue;
				}

				int msize = nextLine.size();
				for (int k = 0; k < msize; k++) {
					String afterTrim = (String) nextLine.get(k);
					// Lines containing "WARNING:" are not bean entries and are skipped.
					if (afterTrim.indexOf("WARNING:") > -1)
						continue;
					// the bean name is the fifth dot-separated part
					StringTokenizer st1 = new StringTokenizer(afterTrim, ".");
					st1.nextToken();
					st1.nextToken();
					st1.nextToken();
					st1.nextToken();
					// The type is always recorded as entity-bean; the newer branch of
					// computeMeasures discards it anyway.
					String typeName = "entity-bean";
					ejbName = st1.nextToken();
					ejbs.add(apName + ":" + modName + ":" + typeName + ":"
							+ ejbName);
					ejbDetails.put(ejbName, apName + ":" + modName + ":"
							+ typeName);
					ejbNamesToBeMonitored.add(ejbName);

				}
			}

			return ejbs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}// end of getEjbNames5

	/**
	 * Accepts a saved value only if it has exactly two comma-separated tokens, for example
	 * "12.0,3.0" gives created 12 and destroyed 3. Any other value, or no entry at all, resets
	 * both counters to -1.
	 */
	private void populateLastMeasures(String ename) {
		if (lastMeasures.isEmpty() == false
				&& lastMeasures.containsKey(ename) == true) {
			String value = (String) lastMeasures.get(ename);
			StringTokenizer st = new StringTokenizer(value, ",");
			if (st.countTokens() == 2) {
				total_beans_created_last = Double.parseDouble(st.nextToken());
				total_beans_destroyed_last = Double.parseDouble(st.nextToken());
				return;
			}
		}

		total_beans_created_last = -1;
		total_beans_destroyed_last = -1;

	}

	private void saveLastMeasures(String ename) {
		// Written as created then destroyed, the same order populateLastMeasures reads back.
		String value = total_beans_created_last + ","
				+ total_beans_destroyed_last;
		lastMeasures.put(ename, value);
	}
}
