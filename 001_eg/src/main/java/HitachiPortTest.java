/*
 * Turns the port section of a storage-array report into one set of eight numeric measures per
 * port. computeMeasures loads the report through EgHitachiSanHelper and walks its lines. Header
 * lines starting with CTL select one of five sections: I/O rate, read/write commands, control
 * commands, data commands and timeouts. The data rows beneath them are gathered in porthash under
 * a CTL<controller>_Port<port> key. The I/O-rate section must come first, since it creates each
 * port's list and the other four sections only append to it. displayPortInfo then parses eight
 * I/O-rate columns per port and passes them to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HitachiPortTest extends GenericTest {

	/**
	 * Rebuilt on each computeMeasures call; for a port found in all five sections the list holds
	 * the ten I/O-rate tokens at 0 to 9, then six read/write counts, six control-command values,
	 * six data-command values and one timeout count, 29 entries in all.
	 */
	public Hashtable porthash = null;
	public ArrayList values = null;
	EgHitachiSanHelper hitAms = null;

	/**
	 * Compared with the header after getRowHead joins its words with underscores; rows in this
	 * section carry the two key columns plus eight rates.
	 */
	String ioRate = "CTL_PORT_IO_RATE(IOPS)_READ_RATE(IOPS)_WRITE_RATE(IOPS)_READ_HIT(%)_WRITE_HIT(%)_TRANS._RATE(MB/S)_READ_TRANS._RATE(MB/S)_WRITE_TRANS._RATE(MB/S)";

	String readCmd = "CTL_PORT_READ_CMD_COUNT_WRITE_CMD_COUNT_READ_CMD_HIT_COUNT_WRITE_CMD_HIT_COUNT_READ_TRANS._SIZE(MB)_WRITE_TRANS._SIZE(MB)";

	String ctlCmd = "CTL_PORT_CTL_CMD_IO_RATE(IOPS)_CTL_CMD_TRANS._RATE(KB/S)_CTL_CMD_COUNT_CTL_CMD_TRANS._SIZE(KB)_CTL_CMD_TIME(MICROSEC.)_CTL_CMD_MAX_TIME(MICROSEC.)";

	String dataCmd = "CTL_PORT_DATA_CMD_IO_RATE(IOPS)_DATA_CMD_TRANS._RATE(MB/S)_DATA_CMD_COUNT_DATA_CMD_TRANS._SIZE(MB)_DATA_CMD_TIME(MICROSEC.)_DATA_CMD_MAX_TIME(MICROSEC.)";

	/**
	 * Unrecognised CTL headers change no flag, so rows after them are parsed under whichever
	 * section was last selected.
	 */
	String timeOut = "CTL_PORT_TIMEOUT_ERROR_COUNT";

	public HitachiPortTest(String[] a) {

		super(a);
		hitAms = new EgHitachiSanHelper(a);
		// Eight values per port, the eight I/O-rate columns that displayPortInfo reads at indices
		// 2 to 9.
		this.setMeasureCount(8);

	}// end of the constructor

	public void computeMeasures(Hashtable params) {

		// setData loads the report before getPortData returns its lines; a null or empty list logs
		// an error and nothing is reported.
		hitAms.setData();
		ArrayList<?> portData = hitAms.getPortData();

		if (portData == null || portData.size() < 1) {
			logToErrorFile("Error", "HitachiPortTest.computeMeasures", "Port Information not available");
			return;
		}// end of not success

		String line = "";
		String ctlPort = "";
		String portNo = "";
		String readRate = "";
		String writeRate = "";
		String readHit = "";
		String writeHit = "";
		String transferRate = "";
		String readTransfer = "";
		String writeTransfer = "";
		String readCmdCount = "";
		String writeCmdCount = "";
		String readCmdHitCount = "";
		String writeCmdHitCount = "";
		String ctlRate = "";
		String ctlTrans = "";
		String ctlCount = "";
		String ctlTransSize = "";
		String ctlTime = "";
		String ctlTimeMax = "";
		String dataRate = "";
		String dataTrans = "";
		String dataCount = "";
		String dataTransSize = "";
		String dataTime = "";
		String dataTimeMax = "";
		String timeoutErrCount = "";
		String tagName = "";
		String lastText = "";
		String restLine = "";
		boolean ioFlag = false;
		boolean readFlag = false;
		boolean ctlFlag = false;
		boolean dataFlag = false;
		boolean timeoutFlag = false;
		porthash = new Hashtable<String, ArrayList<String>>();

		// Key CTL<ctl>_Port<port>
		// Value the column values of the port row

		for (int i = 0; i < portData.size(); i++) {
			line = "";
			lastText = (String) portData.get(i);

			if (lastText == null || lastText.length() == 0)
				continue;
			else
				line = lastText.toUpperCase().trim();

			// Starting Of Section
			if (line.startsWith("CTL")) {
				// Each recognised header sets exactly one flag and clears the other four, so a
				// data row is handled by at most one branch below.
				tagName = getRowHead(line);
				if (tagName.equals(ioRate)) {
					ioFlag = true;
					readFlag = false;
					ctlFlag = false;
					dataFlag = false;
					timeoutFlag = false;
				} else if (tagName.equals(readCmd)) {
					ioFlag = false;
					readFlag = true;
					ctlFlag = false;
					dataFlag = false;
					timeoutFlag = false;
				} else if (tagName.equals(ctlCmd)) {
					ioFlag = false;
					readFlag = false;
					ctlFlag = true;
					dataFlag = false;
					timeoutFlag = false;
				} else if (tagName.equals(dataCmd)) {
					ioFlag = false;
					readFlag = false;
					ctlFlag = false;
					dataFlag = true;
					timeoutFlag = false;
				} else if (tagName.equals(timeOut)) {
					ioFlag = false;
					readFlag = false;
					ctlFlag = false;
					dataFlag = false;
					timeoutFlag = true;
				}
			} else if (!line.startsWith("CTL")) {

				if (ioFlag) {
					values = new ArrayList<String>();
					StringTokenizer local = new StringTokenizer(line, " ");
					// An I/O-rate row needs exactly ten tokens, for example '0 0A 150 100 50 ...';
					// any other count is logged and the row dropped.
					if (local == null || local.countTokens() != 10) {
						logToErrorFile("Error", "HitachiPortTest.computeMeasures", "IoRate No Of Coloumn is less than 10 for " + ioRate);
					} // end of countTokens

					else {
						try {

							while (local.hasMoreTokens()) {
								restLine = local.nextToken();
								values.add(restLine);
							} // end of token
							ctlPort = (String) values.get(0);
							portNo = (String) values.get(1);
							// That example row is stored under CTL0_Port0A; a second I/O-rate row
							// for the same port replaces the first one.
							tagName = "CTL" + ctlPort + "_" + "Port" + portNo;
							porthash.put(tagName, values);
						} // end of try
						catch (Exception eq) {
							logToErrorFile("Error", "HitachiPortTest.computeMeasures", eq.toString());
						} // end of the catch
					} // end of else
				} // end of ioFlag
				else if (readFlag) {
					values = new ArrayList<String>();
					StringTokenizer local = new StringTokenizer(line, " ");
					// Read/write command rows need exactly eight tokens: two key columns and six
					// counts appended after the I/O-rate columns.
					if (local == null || local.countTokens() != 8) {
						logToErrorFile("Error", "HitachiPortTest.computeMeasures", "readCmd No Of Coloumn is less than 8 for " + readCmd);
					} // end of countTokens
					else {
						try {
							while (local.hasMoreTokens()) {
								restLine = local.nextToken();
								values.add(restLine);
							} // end of token

							ctlPort = (String) values.get(0);
							portNo = (String) values.get(1);
							readCmdCount = (String) values.get(2);
							writeCmdCount = (String) values.get(3);
							readCmdHitCount = (String) values.get(4);
							writeCmdHitCount = (String) values.get(5);
							readTransfer = (String) values.get(6);
							writeTransfer = (String) values.get(7);
							tagName = "CTL" + ctlPort + "_" + "Port" + portNo;
							// The list has to exist from the I/O-rate section; otherwise the add
							// on a null list throws, the catch logs it, and the row is lost.
							ArrayList<String> tmpLst = (ArrayList<String>) porthash.get(tagName);
							tmpLst.add(readCmdCount);
							tmpLst.add(writeCmdCount);
							tmpLst.add(readCmdHitCount);
							tmpLst.add(writeCmdHitCount);
							tmpLst.add(readTransfer);
							tmpLst.add(writeTransfer);
							porthash.put(tagName, tmpLst);

						} // end of try
						catch (Exception eq) {
							logToErrorFile("Error", "HitachiPortTest.computeMeasures", eq.toString());
						} // end of the catch
					} // end of else
				} // end of readFlag
				else if (ctlFlag) {
					values = new ArrayList<String>();
					StringTokenizer local = new StringTokenizer(line, " ");
					// Control-command rows also carry two key columns and six values; where these
					// land in the list depends on which earlier sections already appended values
					// for this port.
					if (local == null || local.countTokens() != 8) {
						logToErrorFile("Error", "HitachiPortTest.computeMeasures", "CtlCmd No Of Coloumn is less than 8 for " + ctlCmd);
					} // end of countTokens
					else {
						try {
							while (local.hasMoreTokens()) {
								restLine = local.nextToken();
								values.add(restLine);
							} // end of token

							ctlPort = (String) values.get(0);
							portNo = (String) values.get(1);
							ctlRate = (String) values.get(2);
							ctlTrans = (String) values.get(3);
							ctlCount = (String) values.get(4);
							ctlTransSize = (String) values.get(5);
							ctlTime = (String) values.get(6);
							ctlTimeMax = (String) values.get(7);
							tagName = "CTL" + ctlPort + "_" + "Port" + portNo;
							ArrayList<String> tmpLst = (ArrayList<String>) porthash.get(tagName);
							tmpLst.add(ctlRate);
							tmpLst.add(ctlTrans);
							tmpLst.add(ctlCount);
							tmpLst.add(ctlTransSize);
							tmpLst.add(ctlTime);
							tmpLst.add(ctlTimeMax);
							porthash.put(tagName, tmpLst);

						} // end of try
						catch (Exception eq) {
							logToErrorFile("Error", "HitachiPortTest.computeMeasures", eq.toString());
						} // end of the catch
					} // end of else
				} // end of ctlFlag
				else if (dataFlag) {
					values = new ArrayList<String>();
					StringTokenizer local = new StringTokenizer(line, " ");
					// Data-command rows follow the same eight-token layout and append six more
					// values to the port's list.
					if (local == null || local.countTokens() != 8) {
						logToErrorFile("Error", "HitachiPortTest.computeMeasures", "dataCmd No Of Coloumn is less than 8 for " + dataCmd);
					} // end of countTokens
					else {
						try {
							while (local.hasMoreTokens()) {
								restLine = local.nextToken();
								values.add(restLine);
							} // end of token

							ctlPort = (String) values.get(0);
							portNo = (String) values.get(1);
							dataRate = (String) values.get(2);
							dataTrans = (String) values.get(3);
							dataCount = (String) values.get(4);
							dataTransSize = (String) values.get(5);
							dataTime = (String) values.get(6);
							dataTimeMax = (String) values.get(7);
							tagName = "CTL" + ctlPort + "_" + "Port" + portNo;
							ArrayList<String> tmpLst = (ArrayList<String>) porthash.get(tagName);
							tmpLst.add(dataRate);
							tmpLst.add(dataTrans);
							tmpLst.add(dataCount);
							tmpLst.add(dataTransSize);
							tmpLst.add(dataTime);
							tmpLst.add(dataTimeMax);
							porthash.put(tagName, tmpLst);

						} // end of try
						catch (Exception eq) {
							logToErrorFile("Error", "HitachiPortTest.computeMeasures", eq.toString());
						} // end of the catch
					} // end of else
				} // end of dataFlag
				else if (timeoutFlag) {
					values = new ArrayList<String>();
					StringTokenizer local = new StringTokenizer(line, " ");
					// Timeout rows hold only the two key columns and one error count.
					if (local == null || local.countTokens() != 3) {
						logToErrorFile("Error", "HitachiPortTest.computeMeasures", "timeOut No Of Coloumn is less than 3 for " + timeOut);
					} // end of countTokens
					else {
						try {
							while (local.hasMoreTokens()) {
								restLine = local.nextToken();
								values.add(restLine);
							} // end of token

							ctlPort = (String) values.get(0);
							portNo = (String) values.get(1);
							timeoutErrCount = (String) values.get(2);
							tagName = "CTL" + ctlPort + "_" + "Port" + portNo;
							ArrayList<String> tmpLst = (ArrayList<String>) porthash.get(tagName);
							tmpLst.add(timeoutErrCount);
							porthash.put(tagName, tmpLst);
						} // end of try
						catch (Exception eq) {
							logToErrorFile("Error", "HitachiPortTest.computeMeasures", eq.toString());
						} // end of the catch
					} // end of else
				} // end of timeoutFlag

			} // end of data row
		} // end of Port Data

		// Reports the collected ports even if some rows were rejected along the way.
		displayPortInfo(porthash);

	}// end of the compute measure

	/**
	 * Converts an uppercased header such as 'CTL PORT TIMEOUT ERROR COUNT' into
	 * 'CTL_PORT_TIMEOUT_ERROR_COUNT' by joining words with underscores and cutting the last one; a
	 * header with no words makes substring throw and yields an empty string that matches no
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
			result = result.trim();
			return result;
		}// end of try
		catch (Exception e) {
			result = "";
			return result;
		}// end of the catch
	}// end of getRowHead

	/**
	 * One addNewMeasure call per port key, with eight doubles from indices 2 to 9; Hashtable
	 * enumeration gives no fixed port order, and values appended by the other four sections are
	 * not read here.
	 */
	public void displayPortInfo(Hashtable porthash) {
		String temp = "-5";
		String temp1 = "-5";
		String temp2 = "-5";
		String temp3 = "-5";
		String temp4 = "-5";
		String temp5 = "-5";
		String temp6 = "-5";
		String temp7 = "-5";

		if (porthash == null) {
			logToErrorFile("Error", "HitachiPortTest.displayPortInfo", "Port Info measures not available");
			return;
		}

		else if (porthash != null) {
			Enumeration<String> testNames = porthash.keys();
			while (testNames.hasMoreElements()) {
				ArrayList<Double> measures = new ArrayList<Double>();
				String testName = testNames.nextElement();
				ArrayList<String> tmpList = (ArrayList<String>) porthash.get(testName);

				// Needs all ten I/O-rate columns. Failing that, this port is skipped and the
				// remaining ports are still reported.
				if (tmpList == null || tmpList.size() < 10) {
					logToErrorFile("Error", "HitachiPortTest.displayPortInfo", "Port Info measures is less than 8");
					continue;
				} // end of check for no data

				// Each column is parsed separately so one bad value becomes -5 alone; for example
				// an entry of 'N/A' makes that measure -5 while the remaining columns still parse.
				try {
					temp = tmpList.get(2);
					measures.add(new Double(temp));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp1 = tmpList.get(3);
					measures.add(new Double(temp1));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp2 = tmpList.get(4);
					measures.add(new Double(temp2));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp3 = tmpList.get(5);
					measures.add(new Double(temp3));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp4 = tmpList.get(6);
					measures.add(new Double(temp4));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp5 = tmpList.get(7);
					measures.add(new Double(temp5));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp6 = tmpList.get(8);
					measures.add(new Double(temp6));
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}

				try {
					temp7 = tmpList.get(9);
					measures.add(new Double(temp7)); 
				} catch (Exception e1) {
					measures.add(new Double("-5"));
				}
                // Debug trace of the port key and its eight parsed values.
                if(debug)	
			    System.out.println("["+getClass().getName()+"]"+"=Port FINAL=> "+testName+"==>"+measures);
				
				addNewMeasure(testName, measures);

			}// end of while

		} // end of else if

	}// end of the method displayPortInfo

	/**
	 * Runs one collection pass with the command-line arguments; computeMeasures does not read the
	 * empty parameter table.
	 */
	public static void main(String a[]) {
		HitachiPortTest getPort = new HitachiPortTest(a);
		getPort.computeMeasures(new Hashtable<String, Object>());
	} // end of main

}// end of class HitachiPortTest
