/*
 * Turns the drive section of a storage-array report into one set of seven numeric measures per
 * drive. computeMeasures asks the EgHitachiSanHelper to load its data and walks the returned text
 * lines. Header lines starting with CTL switch between an I/O-rate section and a command-count
 * section. Rows are gathered in drivehash under a key built from the controller, unit and HDU
 * columns. displayDriveInfo then parses seven columns of each row and hands them to addNewMeasure.
 * The I/O-rate section has to come before the command-count section, because command-count rows
 * only extend lists that I/O-rate rows created.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HitachiDriveTest extends GenericTest {

	/**
	 * Rebuilt on each computeMeasures call; maps a key such as CTL0_Unit0_HDU3 to the row's
	 * tokens, the ten I/O-rate columns first and then five command-count values appended at
	 * indices 10 to 14.
	 */
	public Hashtable drivehash = null;
	public ArrayList values = null;
	EgHitachiSanHelper hitAms = null;

	/**
	 * Header of the I/O-rate section in the form getRowHead produces; a header matches only if its
	 * uppercased words, joined with underscores, equal this string exactly.
	 */
	String iorate = "CTL_UNIT_HDU_IO_RATE(IOPS)_READ_RATE(IOPS)_WRITE_RATE(IOPS)_TRANS._RATE(MB/S)_READ_TRANS._RATE(MB/S)_WRITE_TRANS._RATE(MB/S)_ONLINE_VERIFY_RATE(IOPS)";

	/**
	 * Header of the command-count section in the same underscore-joined form; any other CTL header
	 * leaves both flags as they were, so following rows stay in the previous section.
	 */
	String readcmd = "CTL_UNIT_HDU_READ_CMD_COUNT_WRITE_CMD_COUNT_READ_TRANS._SIZE_WRITE_TRANS._SIZE_ONLINE_VERIFY_CMD_COUNT";

	public HitachiDriveTest(String a[]) {

		super(a);

		hitAms = new EgHitachiSanHelper(a);
		// Seven values per drive, matching the seven columns displayDriveInfo reads from each
		// list.
		this.setMeasureCount(7);

	}// end of the constructor

	public void computeMeasures(Hashtable params) {

		// setData runs before getDriveData so the helper holds the report lines; a null or empty
		// result logs an error and nothing is reported.
		hitAms.setData();
		ArrayList<?> driveData = hitAms.getDriveData();

		if (driveData == null || driveData.size() < 1) {
			logToErrorFile("Error", "HitachiDriveTest.computeMeasures", "Drive Information not available");
			return;
		}// end of not success

		String line = "";
		String ctlUnit = "";
		String hdu = "";
		String ioRate = "";
		String readRate = "";
		String writeRate = "";
		String transferRate = "";
		String readTransfer = "";
		String writeTransfer = "";
		String onLineVerifyRate = "";
		String readCmdCount = "";
		String writeCmdCount = "";
		String onLineCmdCount = "";
		String tagName = "";
		String lastText = "";
		String restLine = "";
		boolean ioFlag = false;
		boolean readFlag = false;
		drivehash = new Hashtable<String, ArrayList<String>>();

		// Key CTL<ctl>_Unit<unit>_HDU<hdu>
		// Value the column values of the drive row

		for (int i = 0; i < driveData.size(); i++) {
			line = "";
			lastText = (String) driveData.get(i);

			// Blank lines are skipped; the rest are trimmed and uppercased so headers compare
			// against the uppercase constants whatever case the report uses.
			if (lastText == null || lastText.length() == 0)
				continue;
			else
				line = lastText.trim().toUpperCase();

			// Starting Of Section
			if (line.startsWith("CTL")) {
				// For example the header 'CTL Unit HDU IO Rate(IOPS) ...' becomes
				// 'CTL_UNIT_HDU_IO_RATE(IOPS)_...' here.
				tagName = getRowHead(line);
				if (tagName.equals(iorate)) {
					ioFlag = true;
					readFlag = false;
				} else if (tagName.equals(readcmd)) {
					readFlag = true;
					ioFlag = false;

				}
			} else if (!line.startsWith("CTL")) {

				if (ioFlag) {
					values = new ArrayList<String>();
					StringTokenizer local = new StringTokenizer(line, " ");
					// An I/O-rate row must have exactly ten space-separated tokens, three key
					// columns and seven rates; any other count is logged and the row dropped.
					if (local == null || local.countTokens() != 10) {
						logToErrorFile("Error", "HitachiDriveTest.computeMeasures", "ioRate No Of Coloumn is less than 10 for " + iorate);
					} // end of countTokens

					else {
						try {

							while (local.hasMoreTokens()) {
								restLine = local.nextToken();
								values.add(restLine);
							} // end of token
							ctlUnit = (String) values.get(0);
							tagName = (String) values.get(1);
							hdu = (String) values.get(2);
									
							 // Tokens 0, 1 and 2 form the key, so the row '0 0 3 ...' is stored as
							 // CTL0_Unit0_HDU3; a repeated key replaces the earlier row.
							 tagName = "CTL" + ctlUnit + "_" + "Unit" +tagName+"_"+"HDU"+hdu;
							drivehash.put(tagName, values);
						} // end of try
						catch (Exception eq) {
							logToErrorFile("Error", "HitachiDriveTest.computeMeasures", eq.toString());
						} // end of the catch
					} // end of else
				} // end of ioFlag
				else if (readFlag) {
					values = new ArrayList<String>();
					StringTokenizer local = new StringTokenizer(line, " ");
					// Command-count rows need exactly eight tokens: the same three key columns
					// followed by five counts.
					if (local.countTokens() != 8) {
						logToErrorFile("Error", "HitachiDriveTest.computeMeasures", "readCmd No Of Coloumn is less than 8 for " + readcmd);
					} // end of countTokens
					else {
						try {
							while (local.hasMoreTokens()) {
								restLine = local.nextToken();
								values.add(restLine);
							} // end of token

							ctlUnit = (String) values.get(0);
							tagName = (String) values.get(1);
							hdu = (String) values.get(2);
							readCmdCount = (String) values.get(3);
							writeCmdCount = (String) values.get(4);
							readTransfer = (String) values.get(5);
							writeTransfer = (String) values.get(6);
							onLineCmdCount = (String) values.get(7);
							
							 tagName = "CTL" + ctlUnit + "_" + "Unit" +tagName+"_"+"HDU"+hdu;
							// If no I/O-rate row created this key, tmpLst is null, the first add
							// throws, and the catch logs it, so this count row is lost.
							ArrayList<String> tmpLst = (ArrayList<String>) drivehash.get(tagName);
							tmpLst.add(readCmdCount);
							tmpLst.add(writeCmdCount);
							tmpLst.add(readTransfer);
							tmpLst.add(writeTransfer);
							tmpLst.add(onLineCmdCount);
							drivehash.put(tagName, tmpLst);

						} // end of try
						catch (Exception eq) {
							logToErrorFile("Error", "HitachiDriveTest.computeMeasures", eq.toString());
						} // end of the catch
					} // end of else
				} // end of readFlag

			} // end of data row
		} // end of Drive Data

		// Reports whatever was collected, even when some rows were rejected above.
		displayDriveInfo(drivehash);

	}// end of the compute measure

	/**
	 * Joins the space-separated words of a header with underscores and cuts the trailing one; with
	 * no words, substring(0, -1) throws and the catch returns an empty string, which matches no
	 * section.
	 */
	private String getRowHead(String IO) {

		String result = "";
		try {
			StringTokenizer st = new StringTokenizer(IO, " ");
			while (st.hasMoreTokens()) {
				result += st.nextToken() + "_";
			}// end of while
			result = result.substring(0, result.length() - 1);
			return result;
		}// end of try
		catch (Exception e) {
			result = "";
			return result;
		}// end of the catch
	}// end of getRowHead

	/**
	 * Each drive key becomes one addNewMeasure call with seven doubles taken from list indices 3
	 * to 9; Hashtable enumeration has no fixed order, so drives are reported in no set sequence.
	 */
	public void displayDriveInfo(Hashtable drivehash) {
		String temp = "-5";
		String temp1 = "-5";
		String temp2 = "-5";
		String temp3 = "-5";
		String temp4 = "-5";
		String temp5 = "-5";
		String temp6 = "-5";

		if (drivehash == null) {
			logToErrorFile("Error", "HitachiDriveTest.displayDriveInfo", "Drive Info measures not available");
			return;
		}

		else if (drivehash != null) {
			Enumeration<String> testNames = drivehash.keys();
			while (testNames.hasMoreElements()) {
				ArrayList<Double> measures = new ArrayList<Double>();
				String testName = testNames.nextElement();
				ArrayList<String> tmpList = (ArrayList<String>) drivehash.get(testName);

				// A list without all ten I/O-rate columns is skipped; drives not yet visited are
				// still reported.
				if (tmpList == null || tmpList.size() <= 9) {
					logToErrorFile("Error", "HitachiDriveTest.displayDriveInfo", "Drive Info measures is less than 10");
					continue;
				} // end of check for no data

				// Each column is parsed on its own so one unparseable or missing value becomes -5
				// without affecting the others; for example '12.5' yields 12.5 while '-' yields
				// -5.
				try {
					temp = tmpList.get(3);
					measures.add(new Double(temp));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp1 = tmpList.get(4);
					measures.add(new Double(temp1));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp2 = tmpList.get(5);
					measures.add(new Double(temp2));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp3 = tmpList.get(6);
					measures.add(new Double(temp3));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp4 = tmpList.get(7);
					measures.add(new Double(temp4));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp5 = tmpList.get(8);
					measures.add(new Double(temp5));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp6 = tmpList.get(9);
					measures.add(new Double(temp6));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}
                // Debug output shows the drive key and its parsed list before it is reported.
                if(debug)	
			    System.out.println("["+getClass().getName()+"]"+"=Drive Information=> "+testName+"==>"+measures);
				addNewMeasure(testName, measures);

			}// end of while

		} // end of else if

	}// end of the method displayDriveInfo

	/**
	 * Runs a single collection pass with the command-line arguments; computeMeasures does not read
	 * the empty table passed to it.
	 */
	public static void main(String a[]) {
		HitachiDriveTest getFiler = new HitachiDriveTest(a);
		getFiler.computeMeasures(new Hashtable<String, Object>());
	} // end of main

}// end of the class HitachiDriveTest
