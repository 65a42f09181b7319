/*
 * Collects performance figures for each volume folder as JSON over HTTP and turns them into twelve
 * measures per folder for each measure cycle. debugComputeMeasures gets the folder list from
 * getVolumeFolders and pulls ten raw values per folder through getVolumeFolderData. It then
 * reports one list per folder through addNewMeasure. prevHash carries the raw lists from one cycle
 * that had data to the next. The first such cycle yields only the six values read directly, and
 * later cycles add rates and averages taken from counter deltas. computeMeasures reports results;
 * main runs four test cycles that report nothing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class XIOVolFoldTest extends XtremIOBase {
	/**
	 * Maps each folder name to its raw ten-value list from the last cycle that returned data. It
	 * is replaced as a whole at the end of each such cycle, so a folder missing from that cycle
	 * drops out of it.
	 */
	private Hashtable prevHash = new Hashtable(); // hold previous value of the
													// computeMeasure call

	// variables for synchronization
	private static String fieldSep = new String(""); // separator is read once
														// and shared by all
														// instances
	private static String sync0 = new String("x");
	/**
	 * Width of every reported list: six values copied as read plus six derived from deltas. The
	 * all -5 lists use the same width.
	 */
	private static final int XTREM_IO_VOLUME_FOLDERS_MEASURE_COUNT = 12;

	// Constructor
	public XIOVolFoldTest(String[] args) {
		super(args);
		try {
			setMeasureCount(XTREM_IO_VOLUME_FOLDERS_MEASURE_COUNT);

			// Double-checked initialisation. The unlocked test skips the lock once the static is
			// set, and the second test inside the lock stops two constructors that both passed the
			// first test from each reading the separator.
			if (fieldSep.length() == 0) {
				synchronized (sync0) {
					if (fieldSep.length() == 0)
						fieldSep = new EgTesterInfo("agent")
								.getDDSeparator1();
				}
			} // end if

		} catch (Exception e) {
			// A failure here is only logged, so the object is still built, possibly without the
			// measure count or separator set.
			printOut("Error in constructor " + e.toString());
			putErrorMessageToLogfile("Error in constructor " + e.toString());
		}

	}

	// compute measures
	public void debugComputeMeasures(Hashtable ht, boolean test) {

		try {
			long startTime = System.currentTimeMillis();

			// Folder data is gathered only for API version 1.0 or lower. Above that, the cycle
			// adds one unnamed list of twelve -5 values and returns without touching prevHash.
			if (xioAPIVersion > 1.0) {
				String msg = "Volume folder not available XIO API version above  "
						+ "1.0" + "  ";
				printOut(msg);
				putWarningMessageToLogfile(msg);
				ArrayList alList = new ArrayList();
				for (int i = 0; i < XTREM_IO_VOLUME_FOLDERS_MEASURE_COUNT; i++) {
					alList.add(new Double(-5));
				}
				if(!test)
					addNewMeasure(alList);
				return;
			}

			// Maps each folder name to the URL path its data is read from.
			Hashtable volumeFolderHashtable = getVolumeFolders();
			Hashtable measureHashtable = new Hashtable();
			Hashtable volumeFolderDataHashtable = new Hashtable();
			double newBandWidth = 0, newReadBandWidth = 0, newWriteBandWidth = 0;
			double newIops = -5, newReadIops = 0, newWriteIops = 0;
			double newCurrentReads = -5, newCurrentWrites = 0, newCurrentReadSize = 0;
			double newCurrentWriteSize = -5, newReadSize = 0, newWriteSize = 0;
			double newCurrentReadsKB = -5, newCurrentWritesKB = 0;
			double prevBandWidth = -5, prevReadBandWidth = 0, prevWriteBandWidth = 0;
			double prevIops = -5, prevReadIops = 0, prevWriteIops = 0;
			double prevCurrentReads = -5, prevCurrentWrites = 0, prevCurrentReadSize = 0;
			double prevCurrentWriteSize = -5, prevReadSize = 0, prevWriteSize = 0;
			double prevCurrentReadsKB = -5, prevCurrentWritesKB = 0;
			double currentReads = -5, currentWrites = 0, currentReadSize = 0;
			double currentWriteSize = -5, currentReadsKB = 0, currentWritesKB = 0;
			double avgSizeOfRead = -5, avgSizeOfWrite = -5;
			printOut("volumeFolderHashtable" + volumeFolderHashtable, false);
			Enumeration volumeFolderNameEnum = volumeFolderHashtable.keys();
			ArrayList volumeFolderDataArrayList = new ArrayList();
			while (volumeFolderNameEnum != null
					&& volumeFolderNameEnum.hasMoreElements()) {
				String volumeFolderName = (String) volumeFolderNameEnum
						.nextElement();
				String volumeFolderURLPath = (String) volumeFolderHashtable
						.get(volumeFolderName);
				printOut("Volume folder Name  :" + volumeFolderName + " href  :"
						+ volumeFolderURLPath);
				// A folder whose fetch yields no values is left out of this cycle, so it gets no
				// measure here.
				volumeFolderDataArrayList = getVolumeFolderData(volumeFolderURLPath);
				if (volumeFolderDataArrayList != null
						&& !volumeFolderDataArrayList.isEmpty()
						&& volumeFolderDataArrayList.size() > 0) {
					volumeFolderDataHashtable.put(volumeFolderName,
							volumeFolderDataArrayList);
				}
			}
			printOut("volumeFolderDataHashtable" + volumeFolderDataHashtable,true);
			if (volumeFolderDataHashtable != null
					&& !volumeFolderDataHashtable.isEmpty()
					&& volumeFolderDataHashtable.size() > 0) {

				// Stays true only until a cycle returns data, since prevHash is only ever replaced
				// by a non-empty table. With no baseline to subtract from, the current lists
				// become the baseline and only entries 0-5 carry values.
				if (prevHash == null || prevHash.isEmpty()
						|| prevHash.size() == 0) {
					prevHash = volumeFolderDataHashtable;
					volumeFolderNameEnum = volumeFolderDataHashtable.keys();
					volumeFolderDataArrayList = new ArrayList();
					while (volumeFolderNameEnum != null
							&& volumeFolderNameEnum.hasMoreElements()) {
						ArrayList alList = new ArrayList();
						String volumeFolderName = (String) volumeFolderNameEnum
								.nextElement();
						volumeFolderDataArrayList = (ArrayList) volumeFolderDataHashtable
								.get(volumeFolderName);
						// Entries 0-5 are copied as read. A list shorter than six makes get throw,
						// and the catch fills -5 for that slot.
						for (int i = 0; i < 6; i++) {
							try {
								alList.add((Double) volumeFolderDataArrayList
										.get(i));
							} catch (Exception e) {
								alList.add(new Double(-5));
							}
						}
						for (int i = 6; i < 12; i++) {
							alList.add(new Double(-5));
						}
						measureHashtable.put(volumeFolderName, alList);
					}
					printOut("prevHashtable is null ");
					putWarningMessageToLogfile("prevHashtable is null ");
				} else {

					volumeFolderNameEnum = volumeFolderDataHashtable.keys();

					volumeFolderDataArrayList = new ArrayList();
					while (volumeFolderNameEnum != null
							&& volumeFolderNameEnum.hasMoreElements()) {
						ArrayList alList = new ArrayList();
						String volumeFolderName = (String) volumeFolderNameEnum
								.nextElement();
						// A folder that had no data in the previous cycle gets null here and falls
						// to the all -5 branch below.
						ArrayList prevDataArrayList=(ArrayList)prevHash.get(volumeFolderName);
						volumeFolderDataArrayList = (ArrayList) volumeFolderDataHashtable
								.get(volumeFolderName);
						if(prevDataArrayList!= null && !prevDataArrayList.isEmpty() && prevDataArrayList.size()!=0 ){
							for (int i = 0; i < 6; i++) {
								try {
									alList.add((Double) volumeFolderDataArrayList
											.get(i));
								} catch (Exception e) {

									alList.add(new Double(-5));
								}
							}

							try {
								// Entries 6 to 9 hold running counters. Each pair of reads below
								// takes the previous and current value at one index, using -5 when
								// it is absent or not a Double.
								prevBandWidth = ((Double) prevDataArrayList
										.get(6)).doubleValue();
							} catch (Exception e) {
								prevBandWidth = -5;
							}
							try {
								newBandWidth = ((Double) volumeFolderDataArrayList
										.get(6)).doubleValue();
							} catch (Exception e) {
								newBandWidth = -5;
							}
							// A delta is taken only when both samples are zero or more. Otherwise it
							// is -5, so a missing value never turns into a large difference.
							// Example: previous 1000 and current 1600 give 600.
							if (prevBandWidth >= 0 && newBandWidth >= 0) {
								// The index 6 delta is kept in currentWrites; it is later the
								// divisor for the index 8 size delta.
								currentWrites = newBandWidth - prevBandWidth;
							} else {
								currentWrites = -5;
							}

							try {
								prevReadBandWidth = ((Double) prevDataArrayList
										.get(7)).doubleValue();
							} catch (Exception e) {
								prevReadBandWidth = -5;
							}
							try {
								newReadBandWidth = ((Double) volumeFolderDataArrayList
										.get(7)).doubleValue();
							} catch (Exception e) {
								newReadBandWidth = -5;
							}
							// The index 7 delta is kept in currentReads; it is later the divisor
							// for the index 9 size delta.
							if (prevReadBandWidth >= 0 && newReadBandWidth >= 0) {
								currentReads = newReadBandWidth
										- prevReadBandWidth;
							} else {
								currentReads = -5;
							}

							try {
								prevWriteBandWidth = ((Double) prevDataArrayList
										.get(8)).doubleValue();
							} catch (Exception e) {
								prevWriteBandWidth = -5;
							}
							try {
								newWriteBandWidth = ((Double) volumeFolderDataArrayList
										.get(8)).doubleValue();
							} catch (Exception e) {
								newWriteBandWidth = -5;
							}
							// The index 8 delta is divided by 1024 below, both for its
							// per-interval rate and for its average.
							if (prevWriteBandWidth >= 0
									&& newWriteBandWidth >= 0) {
								currentWriteSize = newWriteBandWidth
										- prevWriteBandWidth;
							} else {
								currentWriteSize = -5;
							}

							try {
								prevReadSize = ((Double) prevDataArrayList
										.get(9)).doubleValue();
							} catch (Exception e) {
								prevReadSize = -5;
							}
							try {
								newReadSize = ((Double) volumeFolderDataArrayList
										.get(9)).doubleValue();
							} catch (Exception e) {
								newReadSize = -5;
							}
							// The index 9 delta is paired with the index 7 count delta below.
							if (prevReadSize >= 0 && newReadSize >= 0) {
								currentReadSize = newReadSize - prevReadSize;
							} else {
								currentReadSize = -5;
							}

							// Each derived value defaults to -5 and is replaced only when its
							// inputs pass the checks below. They are appended in this order as
							// entries 6 to 11.
							double kbpers1 = -5;
							double kbpers2 = -5;
							double kbpers3 = -5;
							double kbpers4 = -5;
							double kbavg = -5;
							double kbwavg = -5;

							// The rates divide each delta by timeSinceLastTest. They stay -5 when
							// the interval is not positive or the delta is negative. Example: a delta of 600
							// over 60 gives 10.
							if (timeSinceLastTest > 0) {
								if (currentWrites >= 0) {
									kbpers1 = currentWrites / timeSinceLastTest;
								}
								if (currentReads >= 0) {
									kbpers2 = currentReads / timeSinceLastTest;
								}
								if (currentWriteSize >= 0) {
									// Example: an index 8 delta of 2048000 gives 2000 after /1024,
									// and over an interval of 60 gives 33.33 after rounding to two
									// places.
									currentWritesKB = currentWriteSize / 1024;
									kbpers3 = roundDouble(currentWritesKB
											/ timeSinceLastTest, 2);
								}
								if (currentReadSize >= 0) {
									currentReadsKB = currentReadSize / 1024;
									kbpers4 = roundDouble(currentReadsKB
											/ timeSinceLastTest, 2);
								}

							}

							// Average per operation: the index 8 size delta in 1024ths over the
							// index 6 count delta. It is computed only when both are strictly
							// positive, which also rules out dividing by zero. Example: 2048000 /
							// 1024 = 2000, over 500 gives 4.0.
							if (currentWrites > 0) {
								if (currentWriteSize > 0) {
									kbavg = roundDouble((currentWriteSize / 1024)
											/ currentWrites, 4);
								}
							}

							// The same average for the index 9 size delta over the index 7 count
							// delta, rounded to four places.
							if (currentReads > 0) {
								if (currentReadSize > 0) {
									kbwavg = roundDouble((currentReadSize / 1024)
											/ currentReads, 4);
								}
							}

							alList.add(new Double(kbpers1));
							alList.add(new Double(kbpers2));
							alList.add(new Double(kbpers3));
							alList.add(new Double(kbpers4));
							alList.add(new Double(kbavg));
							alList.add(new Double(kbwavg));
							measureHashtable.put(volumeFolderName, alList);
						}else{
							// A folder new in this cycle has no baseline, so all twelve entries
							// are -5. This differs from the very first cycle, which still reports
							// the six direct values.
							putErrorMessageToLogfile("  key :["+volumeFolderName+"] missing this measure cycle so assinging default values ");      
							for (int i = 0; i < XTREM_IO_VOLUME_FOLDERS_MEASURE_COUNT; i++) {
								alList.add(new Double(-5));
							}
							measureHashtable.put(volumeFolderName, alList);
						}


					}
					// Replacing prevHash only after every folder is processed keeps each lookup in
					// the loop against the previous cycle's data.
					prevHash = volumeFolderDataHashtable;
				}

			} else {
				// prevHash is left unchanged here, so the next cycle with data takes its deltas
				// against the last cycle that had data.
				printOut("Could not collect the data  ");
				putWarningMessageToLogfile("Could not collect the data  ");
			}

			// Only logged; the loop below then adds nothing.
			if (measureHashtable == null || measureHashtable.isEmpty()
					|| measureHashtable.size() == 0) {
				putWarningMessageToLogfile("measureHashtable value null ,So could not send measure data for this measure cycle  ");

			}
			Enumeration measureHashtableEnum = measureHashtable.keys();
			while (measureHashtableEnum != null
					&& measureHashtableEnum.hasMoreElements()) {

				String volumeFolderName = (String) measureHashtableEnum
						.nextElement();
				ArrayList measureDataArrayList = (ArrayList) measureHashtable
						.get(volumeFolderName);
				if (debug) {
					printOut("Key   :" + volumeFolderName);
					printOut("Value :" + measureDataArrayList);
				}
				// In test mode the measures are computed and logged but never passed to
				// addNewMeasure.
				if(!test)
					addNewMeasure(volumeFolderName, measureDataArrayList);
			}

			long endTime = System.currentTimeMillis();
			printOut("Total time(millis) took to this computeMeasure call :"
					+ (endTime - startTime));
		} catch (Exception e) {
			// Any unexpected failure ends the cycle after logging. Measures already added earlier
			// in the loop stay added.
			printOut("Error in debugComputeMeasure " + e.toString());
			putErrorMessageToLogfile("Error in debugComputeMeasure "
					+ e.toString());
		}

	}

	// compute measures
	public void computeMeasures(Hashtable ht) {
		boolean test = false;
		// Same as a test run, except that the results are reported.
		debugComputeMeasures(ht, test);
	}

	// main
	public static void main(String[] qw) {
		XIOVolFoldTest xiovf = new XIOVolFoldTest(qw);
		int count =0;
		// Runs four cycles (count 1 to 4) two seconds apart in test mode. The first cycle with
		// data sets the baseline, and later cycles exercise the delta path.
		while(++count < 5){
			Hashtable ht = new Hashtable();
			boolean test = true;
			xiovf.debugComputeMeasures(ht,test);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private ArrayList getVolumeFolderData(String volumeFolderURLPath) {

		// Returned even on failure, so the caller gets an empty or partial list, never null. The
		// caller then skips an empty list and fills -5 for the slots a partial list lacks.
		ArrayList alPerformanceData = new ArrayList();

		try {
			String jsonVolumeFolderData = getJSONDataFromURL(volumeFolderURLPath);
			JSONParser parser = new JSONParser();
			JSONObject jsonObject = null;

			if (jsonVolumeFolderData != null
					&& jsonVolumeFolderData.length() > 0) {
				try {
					// If parsing fails, the trace is printed and jsonObject stays null. The get
					// below then throws, and the outer catch logs it and returns the still-empty
					// list.
					jsonObject = (JSONObject) parser.parse(jsonVolumeFolderData);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				JSONObject contentJsonObject = (JSONObject) jsonObject
						.get("content");

				// Values are appended in a fixed order that the caller reads by index. Entries 0-5
				// are bw, rd-bw, wr-bw, iops, rd-iops and wr-iops, and entries 6-9 are the acc-num
				// and acc-size counters for reads, then writes.
				double bandWidth = getValueFromJSONObject(contentJsonObject,"bw");
				printOut("Bandwidth :" + bandWidth);
				alPerformanceData.add(new Double(bandWidth));

				double readBandWidth = getValueFromJSONObject(contentJsonObject,"rd-bw");
				printOut("Read bandwidth :" + readBandWidth);
				alPerformanceData.add(new Double(readBandWidth));

				double writeBandWidth = getValueFromJSONObject(contentJsonObject,"wr-bw");
				printOut("Write bandwidth :" + writeBandWidth);
				alPerformanceData.add(new Double(writeBandWidth));

				double iops = getValueFromJSONObject(contentJsonObject,"iops");
				printOut("IOPS :" + iops);
				alPerformanceData.add(new Double(iops));

				double readIops = getValueFromJSONObject(contentJsonObject,"rd-iops");
				printOut("Read IOPS :" + readIops);
				alPerformanceData.add(new Double(readIops));

				double writeIops = getValueFromJSONObject(contentJsonObject,"wr-iops");
				printOut("Write IOPS :" + writeIops);
				alPerformanceData.add(new Double(writeIops));

				double currentReads = getValueFromJSONObject(contentJsonObject,"acc-num-of-rd");
				printOut("Current reads :" + currentReads);
				alPerformanceData.add(new Double(currentReads));

				double currentWrites = getValueFromJSONObject(contentJsonObject,"acc-num-of-wr");
				printOut("Current writes :" + currentWrites);
				alPerformanceData.add(new Double(currentWrites));

				double currentReadSize = getValueFromJSONObject(contentJsonObject,"acc-size-of-rd");
				printOut("Current read size :" + currentReadSize);
				alPerformanceData.add(new Double(currentReadSize));

				double currentWriteSize = getValueFromJSONObject(contentJsonObject,"acc-size-of-wr");
				printOut("Current write size :" + currentWriteSize);
				alPerformanceData.add(new Double(currentWriteSize));

			}

		} catch (Exception e) {
			printOut("Error in getVolumeFolderData " + e.toString());
			putErrorMessageToLogfile("Error in getVolumeFolderData "
					+ e.toString());
		}

		return alPerformanceData;
	}
}
