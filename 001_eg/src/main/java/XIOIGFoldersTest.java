/*
 * Reports thirteen measures per XtremIO initiator group folder, on API version 1.0 and below only.
 * Each cycle fetches the folder name-to-href table, and getIGFoldersData turns each folder's JSON
 * content into eleven numbers: a subfolder count, six bandwidth and IOPS values, and four
 * accumulated counters. The first seven pass through unchanged. The other six come from how far
 * the counters moved since the previous cycle, kept in prevHash, divided by timeSinceLastTest or
 * by each other. -5 marks any value that could not be read or computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 *
 * 
 *         This test computes measures for the XtremIO initiator
 *         group folders based on the API calls to the XtremIO Management
 *         Server (MS)
 *
 *
 */

public class XIOIGFoldersTest extends XtremIOBase {

	/**
	 * Folder data from the last cycle that collected any, keyed by folder name with the same
	 * eleven-value lists. While it is empty, the next cycle takes the first-cycle path.
	 */
	private Hashtable prevHash = new Hashtable();
	private static final int XTREM_IO_INITIATOR_GROUP_FOLDERS_MEASURE_COUNT = 13;

	/******************** Constructor ***************************/
	public XIOIGFoldersTest(String[] commandArgs) {
		super(commandArgs);
		try {
			setMeasureCount(XTREM_IO_INITIATOR_GROUP_FOLDERS_MEASURE_COUNT);
		} catch (Exception e) {
			printOut("Error in constructor " + e.toString());
			putErrorMessageToLogfile("Error in constructor " + e.toString());
		}
	}// End Constructor

	public void debugComputeMeasures(Hashtable params, boolean print) {
		try {
			long beforeCallInMillis = System.currentTimeMillis();
			// Only supported on API version 1
			if (xioAPIVersion > 1.0) {
				String inString = "Initiator group folder not available XIO API version above  1.0 ";
				printOut(inString);
				putWarningMessageToLogfile(inString);
				// No folder is fetched. A single row of thirteen -5 values goes to the
				// addNewMeasure overload that takes no key.
				ArrayList arrayList_ = new ArrayList();
				for (int i = 0; i < XTREM_IO_INITIATOR_GROUP_FOLDERS_MEASURE_COUNT; i++) {
					arrayList_.add(new Double(-5.0));
				}
				if (!print) {
					addNewMeasure(arrayList_);
				}
				return;
			}
			// Maps folder name to href, and each href is fetched as it stands.
			Hashtable igFoldersHashtable = getIGFolders();
			Hashtable measureHashTable = new Hashtable();
			Hashtable igFolderDataHashtable = new Hashtable();
			double timageBWdouble = 0;
			double timageRBWDouble = 0;
			double timageWBWDouble = 0;
			double timageBWV2double = -5;
			double timageIOPSDouble = 0;
			double timageRIOPSDouble = 0;
			double timageWIOPSDouble = 0;
			double timageIOPSV2double = -5;
			double timageNoOfSubDouble = 0;
			double timageRAccReadsDouble = 0;
			double timageWAccWritesDouble = 0;
			double timageAccReadsWritesV2double = -5;
			double timageRAccReadSizeDouble = 0;
			double timageWAccWriteSizeDouble = 0;
			double timageAccReadWriteSizeV2double = -5;
			printOut("igFoldersHashtable  :" + igFoldersHashtable, false);
			Enumeration enum1 = igFoldersHashtable.keys();
			ArrayList oldArrayList = new ArrayList();
			while (enum1 != null && enum1.hasMoreElements()) {
				String key = (String) enum1.nextElement();
				String value = (String) igFoldersHashtable.get(key);
				printOut("IG Folder Name  :" + key + " href  :" + value);
				ArrayList igFolderDataArrayList = getIGFoldersData(value);
				// A folder whose fetch or parse gave nothing is left out of this cycle. On the
				// next cycle it has no previous entry, so it gets thirteen -5 values.
				if (igFolderDataArrayList == null || igFolderDataArrayList.isEmpty() || igFolderDataArrayList.size() <= 0) {
					continue;
				}
				igFolderDataHashtable.put(key, igFolderDataArrayList);
			}
			printOut("igFolderDataHashtable" + igFolderDataHashtable, true);
			// When no folder returned data, prevHash keeps the older table and nothing is sent.
			if (igFolderDataHashtable == null || igFolderDataHashtable.isEmpty() || igFolderDataHashtable.size() <= 0) {
				printOut("Could not collect the data  ");
				putWarningMessageToLogfile("Could not collect the data  ");
			} else {
				// First cycle: the current table becomes the baseline. Each folder sends its seven
				// pass-through values followed by six -5 values, since no delta exists yet.
				if (prevHash == null || prevHash.isEmpty() || prevHash.size() == 0) {
					prevHash = igFolderDataHashtable;
					Enumeration enum2 = igFolderDataHashtable.keys();
					ArrayList asetofarray = new ArrayList();
					while (enum2 != null && enum2.hasMoreElements()) {
						asetofarray = new ArrayList();
						String igfolderName = (String) enum2.nextElement();
						ArrayList currIgFolderDataArrayList = (ArrayList) igFolderDataHashtable.get(igfolderName);
						// add the values into arraylist from index 0 to 6
						for (int i = 0; i < 7; i++) {
							// A short list from a partly failed parse makes get throw. The catch
							// puts -5 in that slot so the row still has thirteen entries.
							try {
								asetofarray.add((Double) currIgFolderDataArrayList.get(i));
							} catch (Exception e) {
								asetofarray.add(new Double(-5));
							}
						}
						// add the default values from index 7 to 12 to fill the array list it should have 13 elements
						for (int j = 7; j < 13; j++) {
							asetofarray.add(new Double(-5));
						}
						measureHashTable.put(igfolderName, asetofarray);
					}
					printOut("prevHashtable is null ");
					putWarningMessageToLogfile("prevHashtable is null ");
				} else {
					Enumeration enum2 = igFolderDataHashtable.keys();
					ArrayList currentArrayList = new ArrayList();
					while (enum2 != null && enum2.hasMoreElements()) {
						// Calculations for Bandwidth,iops, reads , write fro each key i.e igfolderName
						currentArrayList = new ArrayList();
						String igfolderName = (String) enum2.nextElement();
						ArrayList oldIgFolderDataArrayList = (ArrayList) prevHash.get(igfolderName);
						ArrayList currIgFolderDataArrayList = (ArrayList) igFolderDataHashtable.get(igfolderName);
						// A folder that is new since the previous cycle has no baseline, so every
						// measure is -5 for it this time.
						if (oldIgFolderDataArrayList == null || oldIgFolderDataArrayList.isEmpty() || oldIgFolderDataArrayList.size() == 0) {
							putErrorMessageToLogfile("  key :[" + igfolderName + "] missing this measure cycle so assinging default values ");
							for (int i = 0; i < XTREM_IO_INITIATOR_GROUP_FOLDERS_MEASURE_COUNT; i++) {
								currentArrayList.add(new Double(-5.0));
							}
							measureHashTable.put(igfolderName, currentArrayList);
							continue;
						}
						// add the values into arraylist from index 0 to 6
						for (int i = 0; i < 7; i++) {
							try {
								currentArrayList.add((Double) currIgFolderDataArrayList.get(i));
							} catch (Exception e) {
								currentArrayList.add(new Double(-5));
							}
						}
						// current reads
						double currentReads = -5;
						// Indexes 7 to 10 hold the accumulated read count, write count, read size
						// and write size. A missing index gives -5.
						try {
							currentReads = ((Double) currIgFolderDataArrayList.get(7)).doubleValue();
						} catch (Exception e) {
							currentReads = -5;
						}
						double oldReads = -5;
						try {
							oldReads = ((Double) oldIgFolderDataArrayList.get(7)).doubleValue();
						} catch (Exception e) {
							oldReads = -5;
						}
						double readsDoublebetweenLastandCurrentflow = -5;
						// A delta is kept only when both counters are zero or more; -5 marks a missing
						// read or an unusable delta.
						if (oldReads >= 0 && currentReads >= 0) {
							// For example, 100 reads last cycle and 160 now give a delta of 60.
							readsDoublebetweenLastandCurrentflow = (currentReads - oldReads);
						}
						// current writes
						double currentWrites = -5;
						try {
							currentWrites = ((Double) currIgFolderDataArrayList.get(8)).doubleValue();
						} catch (Exception e) {
							currentWrites = -5;
						}
						double oldWrites = -5;
						try {
							oldWrites = ((Double) oldIgFolderDataArrayList.get(8)).doubleValue();
						} catch (Exception e) {
							oldWrites = -5;
						}
						double writesDoublebetweenLastandCurrentflow = -5;
						if (oldWrites >= 0 && currentWrites >= 0) {
							writesDoublebetweenLastandCurrentflow = (currentWrites - oldWrites);
						}
						// current read size
						double currentReadSize = -5;
						try {
							currentReadSize = ((Double) currIgFolderDataArrayList.get(9)).doubleValue();
						} catch (Exception e) {
							currentReadSize = -5;
						}
						double oldReadsSize = -5;
						try {
							oldReadsSize = ((Double) oldIgFolderDataArrayList.get(9)).doubleValue();
						} catch (Exception e) {
							oldReadsSize = -5;
						}
						double readsSizeDoublebetweenLastandCurrentflow = -5;
						if (oldReadsSize >= 0 && currentReadSize >= 0) {
							readsSizeDoublebetweenLastandCurrentflow = (currentReadSize - oldReadsSize);
						}
						// current write size
						double currentWriteSize = -5;
						try {
							currentWriteSize = ((Double) currIgFolderDataArrayList.get(10)).doubleValue();
						} catch (Exception e) {
							currentWriteSize = -5;
						}
						double oldWritesSize = -5;
						try {
							oldWritesSize = ((Double) oldIgFolderDataArrayList.get(10)).doubleValue();
						} catch (Exception e) {
							oldWritesSize = -5;
						}
						double writesSizeDoublebetweenLastandCurrentflow = -5;
						if (oldWritesSize >= 0 && currentWriteSize >= 0) {
							writesSizeDoublebetweenLastandCurrentflow = (currentWriteSize - oldWritesSize);
						}
						double readsPerSec = -5;
						double writePerSec = -5;
						double testercmtc_readMBPerSec = -5;
						double testercmtc_writeMBPerSec = -5;
						double testercmtc_KBperRead = -5;
						double testercmtc_KBperWrite = -5;
						double testercmtc_totalIOsPerSec = 0;
						double testercmtc_totalDataRateMBPerSec = 0;
						double testercmtc_writePercentage = 0;

						// Per-second rates need a positive interval and a delta of zero or more; a
						// counter reset that makes the delta negative leaves the rate at
						// -5.
						if (timeSinceLastTest > 0) {
							// With that delta of 60 and a timeSinceLastTest of 30, readsPerSec is
							// 2.0. A delta of 0 gives 0 rather than -5.
							if (readsDoublebetweenLastandCurrentflow >= 0) {
								readsPerSec = (readsDoublebetweenLastandCurrentflow) / (timeSinceLastTest);//readsPerSec
							}
							if (writesDoublebetweenLastandCurrentflow >= 0) {
								writePerSec = (writesDoublebetweenLastandCurrentflow) / (timeSinceLastTest);//writePerSec
							}
							if (readsSizeDoublebetweenLastandCurrentflow >= 0) {
								// The size delta is divided by 1024, then by the interval, and
								// rounded to two places. For example, 3072 over an interval of 30
								// gives 0.1.
								testercmtc_readMBPerSec = roundDouble((((readsSizeDoublebetweenLastandCurrentflow) / 1024D) / timeSinceLastTest), 2);//testercmtc_readMBPerSec
							}
							if (writesSizeDoublebetweenLastandCurrentflow >= 0) {
								testercmtc_writeMBPerSec = roundDouble((((writesSizeDoublebetweenLastandCurrentflow) / 1024D) / timeSinceLastTest), 2);//testercmtc_writeMBPerSec
							}
						}
						// Size per operation needs both deltas above zero. So an interval with no
						// reads keeps KB per read at -5 while reads per second is 0. For example,
						// a size delta of 2048 over 4 reads gives 2048 / 1024 / 4 = 0.5, rounded
						// to four places.
						if (readsDoublebetweenLastandCurrentflow > 0) {
							if (readsSizeDoublebetweenLastandCurrentflow > 0) {
								testercmtc_KBperRead = roundDouble(((readsSizeDoublebetweenLastandCurrentflow / 1024D) / readsDoublebetweenLastandCurrentflow), 4);//testercmtc_KBperRead
							}
						}
						if (writesDoublebetweenLastandCurrentflow > 0) {
							if (writesSizeDoublebetweenLastandCurrentflow > 0) {
								testercmtc_KBperWrite = roundDouble(((writesSizeDoublebetweenLastandCurrentflow / 1024D) / writesDoublebetweenLastandCurrentflow), 4);//testercmtc_KBperWrite
							}
						}
						// The order here fixes measure positions 7 to 12: reads per second, writes
						// per second, read and write size rates, then size per read and size per
						// write.
						currentArrayList.add(new Double(readsPerSec));
						currentArrayList.add(new Double(writePerSec));
						currentArrayList.add(new Double(testercmtc_readMBPerSec));
						currentArrayList.add(new Double(testercmtc_writeMBPerSec));
						currentArrayList.add(new Double(testercmtc_KBperRead));
						currentArrayList.add(new Double(testercmtc_KBperWrite));
						measureHashTable.put(igfolderName, currentArrayList);
					} // end while
					// The current table becomes the baseline only after every folder is processed,
					// so all deltas in this cycle compare against the same earlier snapshot.
					// Folders missing now drop out of the baseline.
					prevHash = igFolderDataHashtable;
				}// End else Calculations keys of prevhashtable and current hash
			}// End else
			// Only a warning is logged, and the loop below then adds nothing.
			if (measureHashTable == null || measureHashTable.isEmpty() || measureHashTable.size() == 0) {
				putWarningMessageToLogfile("measureHashtable value null ,So could not send measure data for this measure cycle  ");
			}
			Enumeration enum5 = measureHashTable.keys();
			while (enum5 != null && enum5.hasMoreElements()) {
				String key = (String) enum5.nextElement();
				ArrayList arraylist_ = (ArrayList) measureHashTable.get(key);
				if (debug) {
					printOut("Key   :" + key);
					printOut("Value :" + arraylist_);
				}
				// With print set, rows are only printed, and only when debug is on.
				if (!print) {
					addNewMeasure(key, arraylist_);
				}
			}
			long afterCallInMillis = System.currentTimeMillis();
			printOut("Total time(millis) took to this computeMeasure call :" + (afterCallInMillis - beforeCallInMillis));
		} catch (Exception e) {
			// An exception anywhere ends the cycle after logging, and rows not yet added are not
			// sent.
			printOut("Error in debugComputeMeasure  " + e.toString());
			putErrorMessageToLogfile("Error in debugComputeMeasure " + e.toString());
		}
	}

	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}                         //  End computeMeasures

	public static void main(String args[]) {
		XIOIGFoldersTest xiotest = new XIOIGFoldersTest(args);
		int i = 0;
		// Runs four print-only cycles with a 2000 ms sleep after each, so cycles two to four take
		// the prevHash path.
		while (++i < 5) {
			xiotest.debugComputeMeasures(new Hashtable(), true);
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * @param igFolderHref
	 * @return
	 */
	private ArrayList getIGFoldersData(String igFolderHref) {
		String response;
		// Builds the eleven-value list in a fixed order. Index 0 is the subfolder count, and 1 to
		// 6 are bandwidth and IOPS as total, read and write. Indexes 7 to 10 are the accumulated
		// read count, write count, read size and write size. An empty response returns an empty
		// list.
		ArrayList IGFoldersArrayList = new ArrayList();
		try {
			response = getJSONDataFromURL(igFolderHref);
			JSONObject jsonObj = null;// Parsed JSON Object
			if (response != null && response.length() > 0) {
				// First Parse the JSON Object
				JSONParser parser = new JSONParser();
				try {
					jsonObj = (JSONObject) parser.parse(response);
				} catch (ParseException pe) {
					// A parse failure leaves jsonObj null, so the get below throws. The outer
					// catch then returns the list, still empty at that point.
					pe.printStackTrace();
				}
				// Second get content data
				JSONObject contentObj = (JSONObject) jsonObj.get("content");
				//No Of Sub Folders
				double noOfSubFolderDouble = getValueFromJSONObject(contentObj, "num-of-subfolders", true);

				printOut("No Of Sub Folders :" + noOfSubFolderDouble);
				IGFoldersArrayList.add(new Double(noOfSubFolderDouble));
				// Variable for Bandwidth
				double strBandWidthString = getValueFromJSONObject(contentObj, "bw");
				printOut("Bandwidth :" + strBandWidthString);
				IGFoldersArrayList.add(new Double(strBandWidthString));
				// Variable for Rread bandwidth :
				double strReadBWidthString = getValueFromJSONObject(contentObj, "rd-bw");
				printOut("Read bandwidth :" + strReadBWidthString);
				IGFoldersArrayList.add(new Double(strReadBWidthString));
				// Variable for Write bandwidth
				double strWriteBWidthString = getValueFromJSONObject(contentObj, "wr-bw");
				printOut("Write bandwidth :" + strWriteBWidthString);
				IGFoldersArrayList.add(new Double(strWriteBWidthString));
				// Variable for IOPS
				double strIopsSring = getValueFromJSONObject(contentObj, "iops");
				printOut("IOPS :" + strIopsSring);
				IGFoldersArrayList.add(new Double(strIopsSring));
				// Variable for Read IOPS
				double strReadIopsSring = getValueFromJSONObject(contentObj, "rd-iops");
				printOut("Read IOPS :" + strReadIopsSring);
				IGFoldersArrayList.add(new Double(strReadIopsSring));
				// Variable for Write IOPS
				double strWriteIopsSring = getValueFromJSONObject(contentObj, "wr-iops");
				printOut("Write IOPS :" + strWriteIopsSring);
				IGFoldersArrayList.add(new Double(strWriteIopsSring));
				// Variable for (Accumulated number of read operations.)
				double strCurrReadSring = getValueFromJSONObject(contentObj, "acc-num-of-rd");
				printOut("Current reads :" + strCurrReadSring);
				IGFoldersArrayList.add(new Double(strCurrReadSring));
				double strCurrWriteSring = getValueFromJSONObject(contentObj, "acc-num-of-wr");
				printOut("Current writes :" + strCurrWriteSring);
				IGFoldersArrayList.add(new Double(strCurrWriteSring));
				double strCurrReadSizeSring = getValueFromJSONObject(contentObj, "acc-size-of-rd");
				printOut("Current read size :" + strCurrReadSizeSring);
				IGFoldersArrayList.add(new Double(strCurrReadSizeSring));
				double strCurrWriteSizeSring = getValueFromJSONObject(contentObj, "acc-size-of-wr");
				printOut("Current write size :" + strCurrWriteSizeSring);
				IGFoldersArrayList.add(new Double(strCurrWriteSizeSring));
			} //End main if
		} catch (Exception e) {
			// An exception partway returns the values added before it, and the caller fills the
			// missing indexes with -5.
			printOut("Error in getIGFoldersData  " + e.toString());
			putErrorMessageToLogfile("Error in getIGFoldersData " + e.toString());
		}
		return IGFoldersArrayList;
	}
}
