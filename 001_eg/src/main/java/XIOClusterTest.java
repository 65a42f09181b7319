/*
 * Reads per-cluster statistics from a storage cluster's JSON interface and turns them into 12
 * numeric measures per cluster, plus two detail tables of joined text values. Each cycle,
 * debugComputeMeasures takes the cluster name-to-href map from getClusters and calls
 * getClustersData for each cluster, which returns a list of up to 17 values. Accumulated counters
 * are compared with the previous cycle's list, kept in prevHash, to produce rates, so the first
 * cycle with data only records a baseline. getClustersData uses clusterHealthStatus,
 * clusterManagerConnectionStatus, consistencyState and stringToBytes to turn text fields into
 * numbers. Throughout, -5 marks a value that could not be obtained.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOClusterTest extends XtremIOBase {
	/**
	 * Holds the per-cluster lists from the last cycle that produced data, keyed by cluster name.
	 * While it is empty, the next cycle only sets the baseline and reports default rates.
	 */
	private Hashtable prevHash = new Hashtable();

	/**
	 * Keyed by cluster name. Each value is a one-element list holding the stopped reason, stop
	 * type and manager connection error reason, joined with fieldSep. Rows persist across cycles
	 * until freeTest runs, so a cluster skipped in one cycle keeps its older row.
	 */
	public Hashtable clusterHealthDDHT = new Hashtable();

	/**
	 * Keyed by cluster name. Each value is a one-element list holding the SSD count, useful space
	 * per SSD, space in use and total space, joined with fieldSep. Rows persist across cycles in
	 * the same way as clusterHealthDDHT.
	 */
	public Hashtable clusterFreeSSDSpaceDDHT = new Hashtable();

	/**
	 * Stays empty until the first successful constructor loads it, and that emptiness is the test
	 * for "not loaded yet".
	 */
	private static String fieldSep = new String("");

	/**
	 * Serves only as the lock object for loading fieldSep. Its text is never read.
	 */
	private static String sync0 = new String("x");

	/**
	 * Six values copied from the cluster data plus six computed rates.
	 */
	private static final int XTREM_IO_CLUSTER_MEASURE_COUNT = 12;

	/**
	 * Any failure here is logged, not thrown. fieldSep then stays empty, and a later construction
	 * tries to load it again.
	 */
	public XIOClusterTest(String[] args) {
		super(args);
		try {

			setMeasureCount(XTREM_IO_CLUSTER_MEASURE_COUNT);
			// the field separator is read once and shared by all instances
			if (fieldSep.length() == 0) {
				synchronized (sync0) {
					// The check is repeated under the lock so that a thread which waited for the
					// lock does not reload the separator after another thread has set it.
					if (fieldSep.length() == 0) {
						EgTesterInfo info1;
						info1 = new EgTesterInfo("agent");
						fieldSep = info1.getDDSeparator1();
					}
				}
			}

		} catch (Exception e) {
			this.printOut("Error in constructor " + e.toString());
			this.putErrorMessageToLogfile("Error in constructor " + e.toString());
		}
	}

	/**
	 * Replaces both detail tables with empty ones, which drops rows kept from earlier cycles.
	 */
	public void freeTest() {
		clusterHealthDDHT = new Hashtable();
		clusterFreeSSDSpaceDDHT = new Hashtable();
	}

	/**
	 * With dryRun set, measures are computed and logged but not passed to addNewMeasure. An
	 * exception anywhere is logged and ends the cycle before any measure is sent.
	 */
	public void debugComputeMeasures(Hashtable data, boolean dryRun) {
		try {

			long startTime = System.currentTimeMillis();
			Hashtable clusterDDHT = getClusters();
			Hashtable measureHashtable = new Hashtable();
			Hashtable clusterDataHashtable = new Hashtable();

			// accumulated counters of the previous and the current cycle
			double previousReads = 0.00;
			double currentReads = 0.00;
			double readsDelta = -5.00;

			double previousWrites = 0.00;
			double currentWrites = 0.00;
			double writesDelta = -5.00;

			double previousReadSize = 0.00;
			double currentReadSize = 0.00;
			double readSizeDelta = -5.00;

			double previousWriteSize = 0.00;
			double currentWriteSize = 0.00;
			double writeSizeDelta = -5.00;

			String exception = "";
			printOut("clusterDataHashtable" + clusterDDHT, false);
			// Keys are cluster names and values are hrefs, both read as strings.
			Enumeration e = clusterDDHT.keys();
			ArrayList list = new ArrayList();
			while (e != null && e.hasMoreElements()) {
				String key = (String) e.nextElement();
				String href = (String) clusterDDHT.get(key);
				// On an API version above 1.0, only the cluster whose name matches
				// monitoredCluster, ignoring case, is processed.
				if (xioAPIVersion > 1.0) {
					if (!key.equalsIgnoreCase(monitoredCluster)) {
						continue;
					}
				}
				// The last path segment is replaced by a name query. For example, href "a/b/3"
				// with key "c1" becomes "a/b?name=c1".
				if (href.lastIndexOf("/") > -1) {
					String tempHref = href.substring(0, href.lastIndexOf("/"));
					href = tempHref + "?name=" + key;
				}
				printOut("Cluster Name  :" + key + " href  :" + href);
				list = getClustersData(href);
				// Only non-empty lists are stored. A cluster whose fetch failed therefore gets no
				// measures this cycle and is missing from the next baseline.
				if (list != null && !list.isEmpty() && list.size() > 0) {
					clusterDataHashtable.put(key, list);
				}
			}
			printOut("clusterDataHashtable" + clusterDataHashtable, true);
			// When no cluster returned data, prevHash is left as it was, so the next cycle's
			// deltas are measured against the last good sample.
			if (clusterDataHashtable == null
					|| clusterDataHashtable.isEmpty()
					|| clusterDataHashtable.size() <= 0) {
				printOut("Could not collect the data  ");
				putWarningMessageToLogfile("Could not collect the data  ");
			} else if (prevHash == null || prevHash.isEmpty()
					|| prevHash.size() == 0) {
				// First cycle with data: this sample becomes the baseline, and no rate can be
				// computed yet.
				prevHash = clusterDataHashtable;
				e = clusterDataHashtable.keys();
				list = new ArrayList();
				while ((e != null) & e.hasMoreElements()) {
					ArrayList measures = new ArrayList();
					String key = (String) e.nextElement();
					ArrayList dataValue = (ArrayList) clusterDataHashtable
							.get(key);
					// Indexes 0 to 5 are up time, health, connection, consistency, used % and free
					// %. A missing or non-Double entry becomes -5.
					for (int i = 0; i < 6; i++) {
						try {

							measures.add((Double) dataValue.get(i));
						} catch (Exception e1) {
							measures.add(new Double(-5.00));

						}
					}
					// no previous values yet, so the rate measures get default values
					for (int i = 6; i < XTREM_IO_CLUSTER_MEASURE_COUNT; i++) {
						measures.add(new Double(-5.00));
					}
					measureHashtable.put(key, measures);

					// health details: stopped reason, stop type, manager connection error reason
					String stoppedReason = "-";
					// The "-" fallback applies only when the index is out of range or the element
					// is not a String. A null element is kept and joins as the text "null".
					try {
						stoppedReason = (String) dataValue.get(10);
					} catch (Exception e1) {
						stoppedReason = "-";

					}
					String stopType = "-";
					try {
						stopType = (String) dataValue.get(11);
					} catch (Exception e1) {
						stopType = "-";

					}
					String msError = "-";
					try {
						msError = (String) dataValue.get(12);
					} catch (Exception e1) {
						msError = "-";

					}
					// For example, with a fieldSep of ";", the values "r", "t" and "e" become
					// "r;t;e".
					String healthDDValue = stoppedReason + fieldSep + stopType
							+ fieldSep + msError;
					ArrayList valueList = new ArrayList();
					valueList.add(healthDDValue);
					clusterHealthDDHT.put(key, valueList);

					// SSD details: number of SSDs, useful space per SSD, space in use, total space
					String numOfSSDs = "-";
					try {
						// A Double turns into text such as "24.0".
						Double numOfSSDsDouble = (Double) dataValue.get(13);
						numOfSSDs = numOfSSDsDouble + "";
					} catch (Exception e1) {
						numOfSSDs = "-";

					}
					String usefulSSDSpacePerSSD = "-";
					try {
						Double usefulSSDSpacePerSSDDouble = (Double) dataValue
								.get(14);
						usefulSSDSpacePerSSD = usefulSSDSpacePerSSDDouble
								+ "";
					} catch (Exception e1) {
						usefulSSDSpacePerSSD = "-";

					}
					String udSSDSpaceInUse = "-";
					try {
						Double udSSDSpaceInUseDouble = (Double) dataValue
								.get(15);
						udSSDSpaceInUse = udSSDSpaceInUseDouble
								+ "";
					} catch (Exception e1) {
						udSSDSpaceInUse = "-";

					}
					String udSSDSpace = "-";
					try {
						Double udSSDSpaceDouble = (Double) dataValue
								.get(16);
						udSSDSpace = udSSDSpaceDouble + "";
					} catch (Exception e1) {
						udSSDSpace = "-";

					}
					String clusterFreeSSDSpaceDDValue = "";
					ArrayList freeSSDCapacityDDValue = new ArrayList();
					freeSSDCapacityDDValue
							.add(numOfSSDs
									+ fieldSep
									+ usefulSSDSpacePerSSD
									+ fieldSep
									+ udSSDSpaceInUse
									+ fieldSep
									+ udSSDSpace);
					clusterFreeSSDSpaceDDHT.put(key, freeSSDCapacityDDValue);
				}
				// This warning is logged on every cycle that sets the baseline.
				printOut("prevHashtable is null ");
				putWarningMessageToLogfile("prevHashtable is null ");
			} else {
				e = clusterDataHashtable.keys();
				while (e != null && e.hasMoreElements()) {
					ArrayList measures = new ArrayList();
					String key = (String) e.nextElement();
					ArrayList previousValue = (ArrayList) prevHash.get(key);
					ArrayList dataValue = (ArrayList) clusterDataHashtable
							.get(key);
					// A cluster missing from the previous sample takes the else branch, which
					// gives it 12 defaults and leaves its detail rows unchanged.
					if (previousValue != null && !previousValue.isEmpty()
							&& previousValue.size() != 0) {
						// Copies the same first six values as the baseline path does.
						for (int i = 0; i < 6; i++) {
							try {

								measures.add((Double) dataValue.get(i));
							} catch (Exception e1) {
								measures.add(new Double(-5.00));

							}
						}

						// reads
						try {
							previousReads = ((Double) previousValue.get(6))
									.doubleValue();
						} catch (Exception e1) {
							previousReads = -5.00;

						}
						try {
							currentReads = ((Double) dataValue.get(6))
									.doubleValue();
						} catch (Exception e1) {
							currentReads = -5.00;

						}
						// A delta is taken only when both samples are zero or more. If either read
						// failed it is -5, and the delta falls back to -5 too. For example, 5000
						// then 8000 reads gives a delta of 3000.
						if (previousReads >= 0 && currentReads >= 0) {
							readsDelta = currentReads - previousReads;
						} else {
							readsDelta = -5.00;
						}

						// writes
						try {
							previousWrites = ((Double) previousValue.get(7))
									.doubleValue();
						} catch (Exception e1) {
							previousWrites = -5.00;

						}
						try {
							currentWrites = ((Double) dataValue.get(7))
									.doubleValue();
						} catch (Exception e1) {
							currentWrites = -5.00;

						}
						if (previousWrites >= 0 && currentWrites >= 0) {
							writesDelta = currentWrites - previousWrites;
						} else {
							writesDelta = -5.00;
						}

						// read size
						try {
							previousReadSize = ((Double) previousValue.get(8))
									.doubleValue();
						} catch (Exception e1) {
							previousReadSize = -5.00;

						}
						try {
							currentReadSize = ((Double) dataValue.get(8))
									.doubleValue();
						} catch (Exception e1) {
							currentReadSize = -5.00;

						}
						if (previousReadSize >= 0 && currentReadSize >= 0) {
							readSizeDelta = currentReadSize - previousReadSize;
						} else {
							readSizeDelta = -5.00;
						}

						// write size
						try {
							previousWriteSize = ((Double) previousValue.get(9))
									.doubleValue();
						} catch (Exception e1) {
							previousWriteSize = -5.00;

						}
						try {
							currentWriteSize = ((Double) dataValue.get(9))
									.doubleValue();
						} catch (Exception e1) {
							currentWriteSize = -5.00;

						}
						if (previousWriteSize >= 0 && currentWriteSize >= 0) {
							writeSizeDelta = currentWriteSize - previousWriteSize;
						} else {
							writeSizeDelta = -5.00;
						}

						// Each rate stays at -5 whenever its guard below fails.
						double readsPerSecond = -5.00;
						double writesPerSecond = -5.00;
						double readSizePerReadMB = -5.00;
						double writeSizePerWriteMB = -5.00;
						double readSpeedMB = -5.00;
						double writeSpeedMB = -5.00;
						// Rates divide by the seconds since the last test. They are computed only
						// for a positive interval and a delta of zero or more, so a counter reset or a
						// missing sample reports -5 and not a negative rate.
						if (timeSinceLastTest > 0) {
							if (readsDelta >= 0) {
								readsPerSecond = readsDelta / timeSinceLastTest;
							}
							if (writesDelta >= 0) {
								writesPerSecond = writesDelta / timeSinceLastTest;
							}
							if (readSizeDelta >= 0) {
								// For example, a read size delta of 20480 over a timeSinceLastTest
								// of 10 gives 20480 / 1024 = 20, then 20 / 10 = 2.0.
								readSpeedMB = roundDouble(
										(readSizeDelta / 1024 / timeSinceLastTest), 2);
							}
							if (writeSizeDelta >= 0) {
								writeSpeedMB = roundDouble(
										(writeSizeDelta / 1024 / timeSinceLastTest), 2);
							}
						}
						// Both deltas must be strictly positive, which rules out dividing by zero
						// reads. For example, a size delta of 3072 over 3 reads gives 3072 / 1024
						// / 3 = 1.0, rounded to 4 places.
						if (readsDelta > 0) {
							if (readSizeDelta > 0) {
								readSizePerReadMB = roundDouble(
										(readSizeDelta / 1024 / readsDelta), 4);
							}
						}
						if (writesDelta > 0) {
							if (writeSizeDelta > 0) {
								writeSizePerWriteMB = roundDouble(
										(writeSizeDelta / 1024 / writesDelta), 4);
							}
						}
						// These fill indexes 6 to 11 in this order: reads/s, writes/s, read speed,
						// write speed, size per read, size per write. The order must match the
						// order of the measures.
						measures.add(new Double(readsPerSecond));
						measures.add(new Double(writesPerSecond));
						measures.add(new Double(readSpeedMB));
						measures.add(new Double(writeSpeedMB));
						measures.add(new Double(readSizePerReadMB));
						measures.add(new Double(writeSizePerWriteMB));
						measureHashtable.put(key, measures);

						// health details: stopped reason, stop type, manager connection error reason
						String stoppedReason = "-";
						try {
							stoppedReason = (String) dataValue.get(10);
						} catch (Exception e1) {
							stoppedReason = "-";

						}
						String stopType = "-";
						try {
							stopType = (String) dataValue.get(11);
						} catch (Exception e1) {
							stopType = "-";

						}
						String msError = "-";
						try {
							msError = (String) dataValue.get(12);
						} catch (Exception e1) {
							msError = "-";

						}
						String healthDDValue = stoppedReason + fieldSep + stopType
								+ fieldSep + msError;
						ArrayList valueList = new ArrayList();
						valueList.add(healthDDValue);
						clusterHealthDDHT.put(key, valueList);

						// SSD details: number of SSDs, useful space per SSD, space in use, total space
						String numOfSSDs = "-";
						try {
							Double numOfSSDsDouble = (Double) dataValue.get(13);
							numOfSSDs = numOfSSDsDouble + "";
						} catch (Exception e1) {
							numOfSSDs = "-";

						}
						String usefulSSDSpacePerSSD = "-";
						try {
							Double usefulSSDSpacePerSSDDouble = (Double) dataValue
									.get(14);
							usefulSSDSpacePerSSD = usefulSSDSpacePerSSDDouble
									+ "";
						} catch (Exception e1) {
							usefulSSDSpacePerSSD = "-";

						}
						String udSSDSpaceInUse = "-";
						try {
							Double udSSDSpaceInUseDouble = (Double) dataValue
									.get(15);
							udSSDSpaceInUse = udSSDSpaceInUseDouble
									+ "";
						} catch (Exception e1) {
							udSSDSpaceInUse = "-";

						}
						String udSSDSpace = "-";
						try {
							Double udSSDSpaceDouble = (Double) dataValue
									.get(16);
							udSSDSpace = udSSDSpaceDouble + "";
						} catch (Exception e1) {
							udSSDSpace = "-";

						}
						String clusterFreeSSDSpaceDDValue = "";
						ArrayList freeSSDCapacityDDValue = new ArrayList();
						freeSSDCapacityDDValue
								.add(numOfSSDs
										+ fieldSep
										+ usefulSSDSpacePerSSD
										+ fieldSep
										+ udSSDSpaceInUse
										+ fieldSep
										+ udSSDSpace);
						clusterFreeSSDSpaceDDHT.put(key, freeSSDCapacityDDValue);
					} else {
						// Every measure for this cluster becomes -5, but the cluster's current
						// data still becomes part of the new baseline.
						this.putErrorMessageToLogfile("  key :[" + key
								+ "] missing this measure cycle so assinging default values ");
						for (int i = 0; i < XTREM_IO_CLUSTER_MEASURE_COUNT; i++) {
							measures.add(new Double(-5.00));
						}
						measureHashtable.put(key, measures);
					}
				}
				// The current sample becomes the baseline only after every cluster is processed.
				// An exception inside the loop leaves the old baseline in place.
				prevHash = clusterDataHashtable;
			}
			// This is reached with an empty table after the no-data path, or when every cluster
			// was filtered out.
			if (measureHashtable == null || measureHashtable.isEmpty()
					|| measureHashtable.size() == 0) {
				putWarningMessageToLogfile("measureHashtable value null"+
                           " ,So could not send measure data for this measure cycle  ");
			}
			// Makes one addNewMeasure call per cluster key. The order follows the Hashtable
			// enumeration, which is not sorted.
			e = measureHashtable.keys();
			while (e != null && e.hasMoreElements()) {
				String key = (String) e.nextElement();
				ArrayList value = (ArrayList) measureHashtable.get(key);
				if (debug) {
					printOut("Key   :" + key);
					printOut("Value :" + value);
				}
				if (!dryRun) {
					addNewMeasure(key, value);
				}
			}

			// The detail tables are only printed here. Nothing in this method sends them.
			if (debug) {
				printOut("clusterHealthDDHT DD data ");
				e = clusterHealthDDHT.keys();
				while (e != null && e.hasMoreElements()) {
					String key = (String) e.nextElement();
					ArrayList value = (ArrayList) clusterHealthDDHT.get(key);
					printOut("Key   :" + key);
					printOut("Value :" + value);
				}
			}
			if (debug) {
				printOut("clusterFreeSSDSpaceDDHT DD data ");
				e = clusterFreeSSDSpaceDDHT.keys();
				while (e != null && e.hasMoreElements()) {
					String key = (String) e.nextElement();
					ArrayList value = (ArrayList) clusterFreeSSDSpaceDDHT
							.get(key);
					printOut("Key   :" + key);
					printOut("Value :" + value);
				}
			}

			// The elapsed time covers both the HTTP fetches and the computation.
			long endTime = System.currentTimeMillis();
			printOut("Total time(millis) took to this computeMeasure call :"
					+ (endTime - startTime));
		} catch (Exception e) {
			printOut("Error in debugComputeMeasure " + e.toString());
			putErrorMessageToLogfile("Error in debugComputeMeasure "
					+ e.toString());

		}
	}

	/**
	 * The live entry point. It runs with dryRun false, so the measures are sent.
	 */
	public void computeMeasures(Hashtable data) {
		debugComputeMeasures(data, false);
	}

	/**
	 * Runs four cycles (i goes from 1 to 4) in dry-run mode, two seconds apart. The first cycle
	 * only sets the baseline, so rates appear from the second cycle on.
	 */
	public static void main(String[] args) {

		XIOClusterTest test = null;

		test = new XIOClusterTest(args);

		int i = 0;
		while (++i < 5) {
			test.debugComputeMeasures(new Hashtable(), true);
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	// Returns, in this order: up time, health, manager connection and
	// consistency status, used and free %, accumulated reads, writes,
	// read size and write size, the three stop reasons and the SSD values.
	private ArrayList getClustersData(String href) {
		// The list is returned even after a failure, holding whatever was added before the
		// exception.
		ArrayList list2 = new ArrayList();
		try {
			String jsonData = getJSONDataFromURL(href);
			double upTimeHours = -5.0;
			double healthStatus = 0.0;
			double connectionStatus = 0.0;
			double consistencyStatus = 0.0;
			double totalCapacity = 0.0;
			double usedCapacity = -5.0;
			double freeCapacity = -5.0;
			double usedPCT = -5.0;
			double freePCT = -5.0;
			double currReads = 0.0;
			double currWrites = 0.0;

			double readSize = 0.0;
			double writeSize = 0.0;

			double clusterStartTimeStamp = 0.0;

			double nowTimeDate = 0.0;
			String stoppedReason = "";
			String stopType = "";
			String mgtConnErrReason = "";
			JSONObject jsonObject = null;
			// Null or empty JSON gives an empty list, and the caller then skips this cluster.
			if (jsonData != null && jsonData.length() > 0) {
				JSONParser parser = new JSONParser();
				try {
					// When parsing fails, jsonObject stays null, the get on "content" throws, and
					// the outer catch returns the list, which is still empty.
					jsonObject = (JSONObject) parser.parse(jsonData);
				} catch (ParseException e) {
					e.printStackTrace();

				}

				// All the fields read below sit under the "content" object.
				jsonObject = (JSONObject) jsonObject.get("content");
				// Current time in whole seconds. The long division truncates before the value is
				// widened to double.
				nowTimeDate = System.currentTimeMillis() / (1000);

				clusterStartTimeStamp = getValueFromJSONObject(jsonObject,
						"sys-start-timestamp", true);
				
				// Up time
				
				if (clusterStartTimeStamp > 0) {
					double upTimeInSec = (nowTimeDate - clusterStartTimeStamp);
					upTimeHours = upTimeInSec / 3600;
					upTimeHours = roundDouble(upTimeHours,2);
				}
				
				printOut("Up Time in hours  :" + upTimeHours);
				list2.add(new Double(upTimeHours));
				// end up time

				// Health status
				String status = (String) jsonObject.get("sys-health-state");
				// Maps to 0 for healthy, 1 for any other text, and -5 for a missing value.
				healthStatus = clusterHealthStatus(status);
				printOut("Health state  :" + status);
				list2.add(new Double(healthStatus));
				// end health status

				// Manager connection
				status = (String) jsonObject.get("sys-mgr-conn-state");
				connectionStatus = clusterManagerConnectionStatus(status);
				printOut("Cluster Manager Connection  State :" + status);
				list2.add(new Double(connectionStatus));
				// end manager connection

				// consistency state
				status = (String) jsonObject.get("consistency-state");

				consistencyStatus = consistencyState(status);
				printOut("Consistency State :" + status);
				list2.add(new Double(consistencyStatus));
				// end consistency state

				// capacity  & capacity %
				status = (String) jsonObject.get("size-and-capacity");

				// This is 0 when the string cannot be parsed, and the guard below then keeps both
				// percentages at -5.
				totalCapacity = stringToBytes(status);
				printOut("TotalCapacity in KB  :" + totalCapacity);
				usedCapacity = getValueFromJSONObject(jsonObject,
						"space-in-use");
				printOut("spaceInUse in KB  :" + usedCapacity);
				// For example, a total of 1000 with 250 in use gives 25.0 % used and 75.0 % free.
				// The division treats space-in-use and the parsed total as being in the same unit.
				if (totalCapacity > 0) {
					freePCT = 100.00 * ((totalCapacity - usedCapacity) / totalCapacity);
					freePCT = roundDouble(freePCT,2);
					usedPCT = 100.00 * (usedCapacity / totalCapacity);
					usedPCT = roundDouble(usedPCT,2);
				}

				printOut("used PCT :" + usedPCT);
				printOut("Free PCT :" + freePCT);
				list2.add(new Double(usedPCT));
				list2.add(new Double(freePCT));

				//end capacity  & capacity %

				// current reads & writes

				currReads = getValueFromJSONObject(jsonObject, "acc-num-of-rd");
				printOut("Current reads :" + currReads);
				list2.add(new Double(currReads));

				currWrites = getValueFromJSONObject(jsonObject, "acc-num-of-wr");
				printOut("Current writes :" + currWrites);
				list2.add(new Double(currWrites));

				//end current reads & writes

				// current reads size & writes size

				readSize = getValueFromJSONObject(jsonObject, "acc-size-of-rd");
				printOut("Current read size :" + readSize);
				list2.add(new Double(readSize));

				writeSize = getValueFromJSONObject(jsonObject, "acc-size-of-wr");
				printOut("Current write size :" + writeSize);
				list2.add(new Double(writeSize));

				
				//end current reads size & writes size

				// stop reason

				stoppedReason = (String) jsonObject.get("stopped-reason");
				stopType = (String) jsonObject.get("sys-stop-type");
				mgtConnErrReason = (String) jsonObject
						.get("sys-mgr-conn-error-reason");

				list2.add(stoppedReason);
				list2.add(stopType);
				list2.add(mgtConnErrReason);

				//end stop reason
				// SSD space
				double numOfSSDS = getValueFromJSONObject(
						jsonObject, "num-of-ssds",true);
				double usefulSSDSpacePerSSD = getValueFromJSONObject(jsonObject,
						"useful-ssd-space-per-ssd");
				// Divided by 1024 twice. For example, 2097152 becomes 2.0.
				usefulSSDSpacePerSSD = usefulSSDSpacePerSSD / 1024 / 1024;

				usefulSSDSpacePerSSD = roundDouble(usefulSSDSpacePerSSD,2);

				double udSSDSpaceInUseInMB = getValueFromJSONObject(jsonObject,
						"ud-ssd-space-in-use");
				udSSDSpaceInUseInMB = udSSDSpaceInUseInMB / 1024 / 1024;
				udSSDSpaceInUseInMB = roundDouble(udSSDSpaceInUseInMB,2);

				double udSSDSpaceInMB = getValueFromJSONObject(jsonObject,
						"ud-ssd-space");
				udSSDSpaceInMB = udSSDSpaceInMB / 1024 / 1024;
				udSSDSpaceInMB = roundDouble(udSSDSpaceInMB,2);

				// These fill positions 13 to 16, after the three text fields at 10 to 12.
				list2.add(new Double(numOfSSDS));
				list2.add(new Double(usefulSSDSpacePerSSD));
				list2.add(new Double(udSSDSpaceInUseInMB));
				list2.add(new Double(udSSDSpaceInMB));
			}

		} catch (Exception e) {
			printOut("Error in getClustersData  " + e.toString());
			this.putErrorMessageToLogfile("Error in getClustersData  "
					+ e.toString());
		}

		return list2;
	}

	/**
	 * Returns 0 for "healthy" in any case, 1 for any other non-blank text, and -5 for null or
	 * blank input.
	 */
	private double clusterHealthStatus(String key) {
		double value = -5;
		try {
			if (key != null && (key.trim().length()) != 0) {
				if (key.equalsIgnoreCase("healthy")) {
					value = 0;
				} else {
					value = 1;
				}
			} else {
				value = -5;
			}
		} catch (Exception e) {
			printOut("Error in clusterHealthStatus " + e.toString());
			this.putErrorMessageToLogfile("Error in clusterHealthStatus "
					+ e.toString());
		}
		return value;
	}

	/**
	 * Same rule as the health mapping, but keyed on "connected".
	 */
	private double clusterManagerConnectionStatus(String key) {
		double value = -5;
		try {
			if (key != null && (key.trim().length()) != 0) {
				if (key.equalsIgnoreCase("connected")) {
					value = 0;
				} else {
					value = 1;
				}
			} else {
				value = -5;
			}
		} catch (Exception e) {
			printOut("Error in clusterManagerConnectionStatus " + e.toString());
			this.putErrorMessageToLogfile("Error in clusterManagerConnectionStatus "
					+ e.toString());
		}
		return value;
	}

	/**
	 * Same rule as the health mapping: "healthy" gives 0, other text gives 1, and null or blank
	 * gives -5.
	 */
	private double consistencyState(String key) {
		double value = -5;
		try {
			if (key != null && (key.trim().length()) != 0) {
				if (key.equalsIgnoreCase("healthy")) {
					value = 0;
				} else {
					value = 1;
				}
			} else {
				value = -5;
			}
		} catch (Exception e) {
			printOut("Error in consistencyState " + e.toString());
			this.putErrorMessageToLogfile("Error in consistencyState "
					+ e.toString());
		}
		return value;
	}

	/**
	 * Parses a value of the form count, uppercase X, number, two-letter unit. For example,
	 * "2X10TB" splits into 2, "10" and "TB", giving 2 * 10 * 1073741824 = 21474836480. A null
	 * value, a missing X or an unparsable number is caught and returns 0.
	 */
	private double stringToBytes(String sizeAndCapacity) {
		double sizeAndCapacityInBytes = 0.0;
		try {
			String sizeString = sizeAndCapacity.substring(0, sizeAndCapacity
					.indexOf("X"));
			String sizeAndCapacityStr = sizeAndCapacity.substring(
					sizeAndCapacity.indexOf("X") + 1,
					sizeAndCapacity.length());
			String capacityStr = sizeAndCapacityStr.substring(0,
					sizeAndCapacityStr.length() - 2).toUpperCase();
			// The unit is always the last two characters of the text after the X.
			String capacityUnitStr = sizeAndCapacityStr.substring(
					sizeAndCapacityStr.length() - 2, sizeAndCapacityStr.length());

			double size = Double.parseDouble(sizeString);
			double capacity = Double.parseDouble(capacityStr);
			double capacityUnit = 0.0;
			// TB uses 1024^3 and GB uses 1024^2. Both products fit in an int. Any other unit gives
			// 0, which makes the whole result 0.
			if (capacityUnitStr.equalsIgnoreCase("TB")) {
				capacityUnit = 1024 * 1024 * 1024;
			} else if (capacityUnitStr.equalsIgnoreCase("GB")) {
				capacityUnit = 1024 * 1024;
			} else {
				capacityUnit = 0;
			}

			sizeAndCapacityInBytes = size * capacity * capacityUnit;

		} catch (Exception e) {
			printOut("Error in stringToBytes " + e.toString());
			this.putErrorMessageToLogfile("Error in stringToBytes "
					+ e.toString());
		}
		return sizeAndCapacityInBytes;
	}
}
