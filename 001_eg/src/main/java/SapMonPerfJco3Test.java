/*
 * Connects to an SAP system through JCo and, for each configured monitor set and monitor, reads
 * the CCMS monitor tree and counts alert colours into a five-number measure list per monitor. The
 * constructor parses the "Sets" and "Monitors" parameters into detHT. getMeasures walks detHT and
 * calls prepMonitorTree for each monitor. prepMonitorTree opens a context and XMI logon, fetches
 * the tree and template tables, and sends each performance node through getMTEVal, formatVal and
 * getMetrics to raise the counters. The counters, ddlist and date/time fields are instance state
 * that prepMonitorTree resets and getMeasures reads right after it returns, so calls for different
 * monitors must not interleave.
 */
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapMonPerfJco3Test extends AsAbapJco3Base {
	public ArrayList monSetsList = new ArrayList();

	/**
	 * Number of performance nodes in the current monitor whose values were read. getMetrics
	 * increments it, prepMonitorTree resets it to 0 for each monitor, and it is the first entry of
	 * each measure list.
	 */
	public int perfAtr = 0;

	/**
	 * Red, yellow, green and inactive hold per-monitor colour counts from getMetrics; inactive
	 * counts the "grey" colour, which formatVal gives to alert value 0.
	 */
	public int red = 0;

	public int yellow = 0;

	public int green = 0;

	public int inactive = 0;

	/**
	 * Names of the non-performance nodes of the monitor just walked, each prefixed with "/t" once
	 * per tree level. prepMonitorTree assigns a new list for every monitor, so each list stored in
	 * ddhash stays separate.
	 */
	public ArrayList ddlist = new ArrayList();

	/**
	 * Last list returned by getMTEVal; the short node name is appended to it before it goes to
	 * getMetrics.
	 */
	public ArrayList mteVal = new ArrayList();

	/**
	 * Maps monitor name to that monitor's ddlist; getMeasures fills it after each successful
	 * prepMonitorTree.
	 */
	protected Hashtable ddhash = new Hashtable();

	/**
	 * Maps set name to its list of monitor names; built once in the constructor and iterated by
	 * getMeasures.
	 */
	public Hashtable detHT;

	public String monSets = "";

	public String mons = "";

	public String MonitorName = "";

	public String MonitorSetName = "";

	/**
	 * prevDt and prevTime hold the date and time of the previous value read in the current
	 * monitor, or "N/A" until a second value arrives; formatVal shifts them forward.
	 */
	public String prevDt = "";

	public String prevTime = "";

	/**
	 * Date and time of the most recent value from formatVal; the next formatVal call moves them
	 * into prevDt and prevTime before overwriting them.
	 */
	public String currValTime = "";

	public String currValDt = "";

	public static final String MON_SET_NAME = "SAP CCMS Monitor Templates";

	private static final ArrayList perfAttrList;

	static {
		perfAttrList = new ArrayList();
		perfAttrList.add("Entire System");
		perfAttrList.add("Communications");
		perfAttrList.add("Background Processing");
		perfAttrList.add("Database");
		perfAttrList.add("Buffers");
		perfAttrList.add("System Configuration");
		perfAttrList.add("Spool System");
	}

	/**
	 * The i-th comma-separated token of Sets pairs with the i-th token of Monitors.
	 * setMeasureCount(5) matches the five entries in every measure list that getMeasures builds.
	 */
	public SapMonPerfJco3Test(String apData[]) {
		super(apData);
		monSets = getValueForParam("Sets");
		mons = getValueForParam("Monitors");
		printOut((new StringBuffer())
				.append("INFO    :monitor sets are ")
				.append(monSets)
				.append(" and monitors are ")
				.append(mons)
				.toString());
		detHT = parseMonDetails(monSets, mons);
		setMeasureCount(5);
	}

	/**
	 * Returns the field itself. resetDDData replaces the table rather than clearing it, so a table
	 * returned earlier keeps its old contents.
	 */
	public synchronized Hashtable getDDData() {
		return ddhash;
	}

	public void resetDDData() {
		// An empty table is kept as is; a non-empty one is swapped for a new instance.
		if (ddhash.size() != 0) {
			ddhash = new Hashtable();
		}
	}

	/**
	 * Builds a table from each monitor name to five Doubles: performance-node count, red, yellow,
	 * green and inactive. For example, a monitor with three performance nodes, one red and two
	 * green, gives [3.0, 1.0, 0.0, 2.0, 0.0]. If the same monitor name appears under two sets, the
	 * later entry overwrites the earlier one.
	 */
	public synchronized Hashtable getMeasures(Hashtable mainMonHT) {
		Hashtable measureListHashtable = new Hashtable();
		resetDDData();
		for (Enumeration detKeyElements = detHT.keys(); detKeyElements
				.hasMoreElements();) {
			String setName = (String) detKeyElements.nextElement();
			ArrayList monsList = (ArrayList) detHT.get(setName);
			printOut((new StringBuffer())
					.append("INFO    :setName is ")
					.append(setName)
					.append(" monsList is ")
					.append(monsList.toString())
					.toString());
			for (int i = 0; i < monsList.size(); i++) {
				String monitorName = (String) monsList.get(i);
				// prepMonitorTree leaves its results in the shared fields that the else branch
				// reads immediately afterwards.
				if (!prepMonitorTree(setName, monitorName)) {
					addNotAvailableMeasure(measureListHashtable, monitorName);
				} else {
					ddhash.put(monitorName, ddlist);
					ArrayList measureList = new ArrayList();
					measureList.add(Double.valueOf(perfAtr));
					measureList.add(Double.valueOf(red));
					measureList.add(Double.valueOf(yellow));
					measureList.add(Double.valueOf(green));
					measureList.add(Double.valueOf(inactive));
					System.out.println((new StringBuffer())
							.append("monitorName   :")
							.append(monitorName)
							.append("  :  measurelist   :")
							.append(measureList)
							.toString());
					measureListHashtable.put(monitorName, measureList);
				}
			}

		}

		return measureListHashtable;
	}

	/**
	 * Marks a monitor whose tree could not be prepared with five -5 entries, keeping the same five
	 * positions as a normal measure list.
	 */
	void addNotAvailableMeasure(Hashtable measureListHashtable,
			String monitorName) {
		ArrayList measureList = new ArrayList();
		measureList.add(Double.valueOf(-5D));
		measureList.add(Double.valueOf(-5D));
		measureList.add(Double.valueOf(-5D));
		measureList.add(Double.valueOf(-5D));
		measureList.add(Double.valueOf(-5D));
		measureListHashtable.put(monitorName, measureList);
	}

	/**
	 * Call order: set the session ID, begin the context (mode 1), log on to XMI, then fetch the
	 * tree table and then the template table. Each early failure does its own logoff, end-context
	 * (mode 2) and endSession, and then returns false. An exception while walking the tree is
	 * printed, and the method still returns true with the counts gathered up to that point.
	 */
	boolean prepMonitorTree(String setName, String monitorName) {
		printOut((new StringBuffer())
				.append("INFO    :Getting tree for monitor ")
				.append(monitorName).append(" in set ").append(setName)
				.toString());
		setSessID();
		boolean ret = true;
		try {
			runThread(new AsAbapJco3Base.ContextManager(this, sessID,
					destName, 1), "Begin Context");
			if (!logonToXMI("XAL", "1.0")) {
				logoffFromXMI();
				runThread(new AsAbapJco3Base.ContextManager(this, sessID,
						destName, 2), "End Context");
				endSession();
				return false;
			}
			JCoTable treeNodesTblForMonitor;
			if ((treeNodesTblForMonitor = getTreeNodesTblForMonitor(setName,
					monitorName)) == null) {
				System.out
						.println("(TreeNodesTbl= getTreeNodesTblForMonitor(setName, monitorName)) == null");
				logoffFromXMI();
				runThread(new AsAbapJco3Base.ContextManager(this, sessID,
						destName, 2), "End Context");
				endSession();
				return false;
			}
			JCoTable templateNodesTblForMonitor;
			if ((templateNodesTblForMonitor = getTemplateNodesTblForMonitor(
					setName, monitorName)) == null) {
				System.out
						.println("Second (TmplNodesTbl= getTemplateNodesTblForMonitor(setName, monitorName)) == null");
				logoffFromXMI();
				runThread(new AsAbapJco3Base.ContextManager(this, sessID,
						destName, 2), "End Context");
				endSession();
				return false;
			}
			String unitName = "";
			String decimal = "";
			String typeName = "";
			String MTEName = "";
			// Per-monitor state is reset only once both tables are fetched; without this, counts
			// and dates from the previous monitor would carry over.
			prevDt = "N/A";
			prevTime = "N/A";
			currValTime = "";
			currValDt = "";
			red = 0;
			yellow = 0;
			green = 0;
			inactive = 0;
			perfAtr = 0;
			ddlist = new ArrayList();
			printOut((new StringBuffer())
					.append("INFO    :Num rows is ")
					.append(treeNodesTblForMonitor.getNumRows())
					.toString());
			// setRow moves the JCo cursor, so every getString below reads row i.
			// isLongMTENameNeeded restores the cursor before returning, so this loop is not
			// disturbed.
			for (int i = 0; i < treeNodesTblForMonitor.getNumRows(); i++) {
				treeNodesTblForMonitor.setRow(i);
				String monClass = treeNodesTblForMonitor.getString("MTCLASS");
				// Class codes 101, 102, 110 and 111 are skipped here. Code 100 goes to the
				// performance branch, and any other code, including 199, becomes a name entry in
				// ddlist.
				if (isAttribute(monClass) && !isPerfAttr(monClass)) {
					printOut("INFO    :Skipping  . Since possible shutdown app server");
				} else {
					String monNameShort = treeNodesTblForMonitor
							.getString("MTNAMESHRT");
					// A short name containing " Segment " is skipped, whatever its class.
					if (monNameShort.indexOf(" Segment ") != -1) {
						printOut((new StringBuffer())
								.append("INFO    :Skipping ")
								.append(monNameShort)
								.append(" . Since possible shutdown app server")
								.toString());
					} else if (isPerfAttr(monClass)) {
						// getMTEVal returns six entries. The short name is appended as the
						// seventh, which getMetrics reads at index 6.
						mteVal = getMTEVal(treeNodesTblForMonitor,
								templateNodesTblForMonitor);
						System.out.println((new StringBuffer())
								.append("mteVal  :").append(mteVal).toString());
						if (mteVal != null && mteVal.size() != 0) {
							mteVal.add(monNameShort);
							getMetrics(mteVal);
						}
					} else {
						StringBuffer propertyName = new StringBuffer();
						// ALLEVINTRE must parse as an int; a value of 2 gives the prefix "/t/t". A
						// non-numeric value throws, and the outer catch stops the walk.
						int virtualLevel = Integer
								.parseInt(treeNodesTblForMonitor
										.getString("ALLEVINTRE"));
						for (int j = 0; j < virtualLevel; j++) {
							propertyName.append("/t");
						}

						boolean longMTENeededFlag;
						// Example: "Foo, bar : MTE class X" becomes "Foo : No MTEs currently
						// available". A name without a comma makes substring throw, which the
						// outer catch handles.
						if (monNameShort.indexOf(" : MTE class ") != -1) {
							longMTENeededFlag = false;
							int beginIndex = monNameShort.indexOf(',');
							monNameShort = (new StringBuffer()).append(
									monNameShort.substring(0, beginIndex))
									.append(" : No MTEs currently available")
									.toString();
						} else {
							longMTENeededFlag = isLongMTENameNeeded(treeNodesTblForMonitor);
						}
						if (longMTENeededFlag) {
							// The template lookup advances the template table cursor, so lookups
							// succeed only when nodes come in the same order as their template
							// rows.
							String templateNodeName = getNameFromTemplateNode(
									treeNodesTblForMonitor,
									templateNodesTblForMonitor,
									treeNodesTblForMonitor.getString("MSEGNAME"));
							if (templateNodeName != null) {
								propertyName.append(templateNodeName);
							} else {
								propertyName.append(monNameShort);
							}
						} else {
							propertyName.append(monNameShort);
						}
						String propNameStr = propertyName.toString();
						ddlist.add(propNameStr);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			logoffFromXMI();
			try {
				runThread(new AsAbapJco3Base.ContextManager(this, sessID,
						destName, 2), "End Context");
			} catch (Exception e) {
				printOut((new StringBuffer())
						.append("Exception while ending context : ")
						.append(e.toString()).toString());
				logToErrorFile("ERROR",
						(new StringBuffer()).append(reportingName).append(" : ")
								.append(entity).toString(), (new StringBuffer())
								.append("Exception while ending context : ")
								.append(e.toString()).toString());
			}
			endSession();
		}
		return ret;
	}

	/**
	 * Returns true only when the current row's class is not 199 and its parent row's class is 199.
	 * ALPARINTRE is treated as 1-based: for example, 5 selects row 4. A value of 0 or less means
	 * no parent and gives false. The finally block puts the cursor back on the caller's row.
	 */
	boolean isLongMTENameNeeded(JCoTable monitorTree) {
		boolean longMTENameNeeded = false;
		int currentNode = monitorTree.getRow();
		try {
			int parentNode = -1;
			parentNode = monitorTree.getInt("ALPARINTRE") - 1;
			if (parentNode < 0) {
				parentNode = 1;
			} else {
				String monClass = monitorTree.getString("MTCLASS");
				if (isVirtualNode(monClass)) {
					longMTENameNeeded = false;
				} else {
					monitorTree.setRow(parentNode);
					monClass = monitorTree.getString("MTCLASS");
					if (isVirtualNode(monClass)) {
						longMTENameNeeded = true;
					}
				}
			}
		} catch (Exception ex) {
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append("Exception while determining if long MTE name is needed for MTE ")
							.append(monitorTree.getString("MTNAMESHRT"))
							.append(" : ").append(ex.toString()).toString());
		} finally {
			monitorTree.setRow(currentNode);
			return longMTENameNeeded;
		}
	}

	/**
	 * Searches the template table forward from the row after its current cursor. It matches on
	 * equal MTUID and on MTMCNAME equal to mtNodeName, with a leading "SAP_CCMS_" removed from
	 * both sides. Returns the matching row's NAME, or null when nothing is found or an error
	 * occurs. The cursor is not reset, so the next search starts after the last match.
	 */
	String getNameFromTemplateNode(JCoTable monitorTree,
			JCoTable templateTree, String mtNodeName) {
		int numRows;
		// Stops at once if the cursor is already at or past the last row.
		if ((numRows = templateTree.getNumRows()) < (templateTree.getRow() + 1)) {
			printOut("ERROR   :Curser in Template Nodes Table exceeded table size even before lookup");
			return null;
		}
		String mtUID = "";
		if (mtNodeName.startsWith("SAP_CCMS_")) {
			// 9 is the length of "SAP_CCMS_", so "SAP_CCMS_Dialog" becomes "Dialog".
			mtNodeName = mtNodeName.substring(9);
		}
		String templateName = null;
		boolean found = false;
		try {
			mtUID = monitorTree.getString("MTUID");
			int startRow = templateTree.getRow() + 1;
			for (int i = startRow; i < numRows; i++) {
				// nextRow runs before each read, so the first row examined is startRow. If nothing
				// matches, the cursor is left on the last row.
				templateTree.nextRow();
				String uID = templateTree.getString("MTUID");
				String mcName = templateTree.getString("MTMCNAME");
				if (mcName.startsWith("SAP_CCMS_")) {
					mcName = mcName.substring(9);
				}
				if (uID.equals(mtUID) && mcName.equals(mtNodeName)) {
					found = true;
					break;
				}
			}

			if (found) {
				templateName = templateTree.getString("NAME");
			}
		} catch (Exception ex) {
			printOut((new StringBuffer())
					.append("ERROR   :Exception while getting template node name for MT ROW UID ")
					.append(mtUID).append(" : ").append(ex.toString())
					.toString());
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append("Exception while getting template node name for MT ROW UID ")
							.append(mtUID).append(" : ").append(ex.toString())
							.toString());
			return null;
		}
		if (templateName == null) {
			printOut((new StringBuffer())
					.append("ERROR   :Could not find template node name for MT ROW UID ")
					.append(mtUID).append(" and mtName ")
					.append(monitorTree.getString("MTNAMESHRT")).toString());
			return null;
		}
		return templateName;
	}

	/**
	 * Counts one performance node: the colour at index 2 raises one colour counter, and perfAtr is
	 * always raised. A colour of "" (alert value outside 0 to 3) raises no colour counter but
	 * still counts the node. Example: alert value 3 maps to "red", so red and perfAtr each go up
	 * by one.
	 */
	void getMetrics(ArrayList mteValue) {
		System.out.println("Calling getMetrics ...");
		String curVal = (String) mteValue.get(0);
		String unit = (String) mteValue.get(1);
		if (unit == null || unit.length() == 0) {
			unit = "N/A";
		}
		String val = (String) mteValue.get(2);
		if (val.equalsIgnoreCase("red")) {
			red++;
		} else if (val.equalsIgnoreCase("yellow")) {
			yellow++;
		} else if (val.equalsIgnoreCase("green")) {
			green++;
		} else if (val.equalsIgnoreCase("grey")) {
			inactive++;
		}
		String valText = (String) mteValue.get(3);
		String dt = (String) mteValue.get(4);
		if (dt == null || dt.length() == 0) {
			if (prevDt.equals("N/A")) {
				dt = "N/A";
			} else {
				dt = prevDt;
			}
		}
		String time = (String) mteValue.get(5);
		if (time == null || time.length() == 0) {
			if (prevTime.equals("N/A")) {
				time = "N/A";
			} else {
				time = prevTime;
			}
		}
		String name = (String) mteValue.get(6);
		perfAtr++;
	}

	/**
	 * Codes treated as attributes; isPerfAttr accepts only "100", and prepMonitorTree skips the
	 * other four.
	 */
	boolean isAttribute(String MonClass) {
		return MonClass.equals("100") || MonClass.equals("101")
				|| MonClass.equals("102") || MonClass.equals("110")
				|| MonClass.equals("111");
	}

	boolean isPerfAttr(String MonClass) {
		return MonClass.equals("100");
	}

	/**
	 * Code "199" is the only class that isLongMTENameNeeded treats as virtual.
	 */
	boolean isVirtualNode(String MonClass) {
		return MonClass.equals("199");
	}

	/**
	 * Resolving the destination first only checks that destName is usable, so a bad destination
	 * fails before any function lookup. The method then runs BAPI_SYSTEM_MON_GETTEMPLATE for the
	 * set and monitor and returns its TEMPLATE_NODES table, or null after logging if any step
	 * fails.
	 */
	JCoTable getTemplateNodesTblForMonitor(String setName,
			String monitorName) {
		JCoTable templateNodesTbl = null;
		try {
			JCoDestinationManager.getDestination(destName);
		} catch (Exception e) {
			printOut((new StringBuffer())
					.append("ERROR : Exception while getting destination with name ")
					.append(destName).append(" : ").append(e.toString())
					.toString());
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append("Exception while getting destination with name ")
							.append(destName).append(" : ").append(e.toString())
							.toString());
			return null;
		}
		printOut((new StringBuffer()).append("DEBUG : Got destination ")
				.append(destName).toString());
		JCoFunction bapiMonGetTreeFunction = getFunction("BAPI_SYSTEM_MON_GETTEMPLATE");
		if (bapiMonGetTreeFunction == null) {
			logToErrorFile("ERROR", entity,
					" Could not find function BAPI_SYSTEM_MON_GETTREE\n");
			return null;
		}
		JCoParameterList importParams = bapiMonGetTreeFunction
				.getImportParameterList();
		importParams.setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
		JCoStructure monName;
		try {
			monName = importParams.getStructure("MONITOR_NAME");
		} catch (Exception e) {
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append("Could not get MONITOR_NAME JCO structure for BAPI_SYSTEM_MON_GETTEMPALTE input : ")
							.append(e.toString()).toString());
			return null;
		}
		monName.setValue("MS_NAME", setName);
		monName.setValue("MONI_NAME", monitorName);
		try {
			executeFunction(bapiMonGetTreeFunction, true);
		} catch (Exception e) {
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append("Exception while executing BAPI_SYSTEM_MON_GETTEMPLATE function : ")
							.append(e.toString()).toString());
			return null;
		}
		JCoParameterList tblParams = bapiMonGetTreeFunction
				.getTableParameterList();
		templateNodesTbl = null;
		try {
			templateNodesTbl = tblParams.getTable("TEMPLATE_NODES");
		} catch (Exception e) {
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append("Could not get TREE_NODES JCO table for BAPI_SYSTEM_MON_GETTEMPALTE output : ")
							.append(e.toString()).toString());
			return null;
		}
		System.out
				.println((new StringBuffer()).append("JTable template ")
						.append(templateNodesTbl).toString());
		return templateNodesTbl;
	}

	/**
	 * Copies the node identity from the current tree row into the TID of three BAPIs, called in
	 * order: GETPERFCURVAL for CURRENT_VALUE, GETPERFPROP for PROPERTIES and GETGENPROP for
	 * ACTUAL_ALERT_DATA. formatVal then combines the three structures. Returns null if a function
	 * is not found, a structure is null or an exception escapes.
	 */
	ArrayList getMTEVal(JCoTable currRow, JCoTable templateTbl) {
		try {
			String sysID = currRow.getString("MTSYSID");
			String mcName = currRow.getString("MTMCNAME");
			String nrange = currRow.getString("MTNUMRANGE");
			String MTUID = currRow.getString("MTUID");
			String Class = currRow.getString("MTCLASS");
			String MTIndex = currRow.getString("MTINDEX");
			String exIndex = currRow.getString("EXTINDEX");
			JCoFunction bapiGetperfMteVal = getFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
			if (bapiGetperfMteVal == null) {
				return null;
			}
			JCoParameterList importParams = bapiGetperfMteVal
					.getImportParameterList();
			JCoStructure tIDParam = importParams.getStructure("TID");
			tIDParam.setValue("MTSYSID", sysID);
			tIDParam.setValue("MTMCNAME", mcName);
			tIDParam.setValue("MTNUMRANGE", nrange);
			tIDParam.setValue("MTUID", MTUID);
			tIDParam.setValue("MTCLASS", Class);
			tIDParam.setValue("MTINDEX", MTIndex);
			tIDParam.setValue("MTSYSID", sysID);
			importParams.setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
			// An execution failure is only logged; the method goes on to read the export
			// structure, and the null checks below decide whether to continue.
			try {
				executeFunction(bapiGetperfMteVal, true);
			} catch (Exception e) {
				logToErrorFile(
						"ERROR",
						entity,
						(new StringBuffer())
								.append("Exception while executing BAPI_SYSTEM_MTE_GETPERFCURVAL function : ")
								.append(e.toString()).toString());
			}
			JCoParameterList exportParams = bapiGetperfMteVal
					.getExportParameterList();
			JCoStructure curVal = exportParams.getStructure("CURRENT_VALUE");
			if (curVal == null) {
				printOut("INFO    :CURRENT_VAL struct from getperfcurVal is null");
				return null;
			}
			JCoFunction bapiGetperfPropFunction = getFunction("BAPI_SYSTEM_MTE_GETPERFPROP");
			if (bapiGetperfPropFunction == null) {
				return null;
			}
			importParams = bapiGetperfPropFunction.getImportParameterList();
			JCoStructure tIDPropParam = importParams.getStructure("TID");
			tIDPropParam.setValue("MTSYSID", sysID);
			tIDPropParam.setValue("MTMCNAME", mcName);
			tIDPropParam.setValue("MTNUMRANGE", nrange);
			tIDPropParam.setValue("MTUID", MTUID);
			tIDPropParam.setValue("MTCLASS", Class);
			tIDPropParam.setValue("MTINDEX", MTIndex);
			tIDPropParam.setValue("MTSYSID", sysID);
			importParams.setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
			try {
				executeFunction(bapiGetperfPropFunction, true);
			} catch (Exception e) {
				logToErrorFile(
						"ERROR",
						entity,
						(new StringBuffer())
								.append("Exception while executing BAPI_SYSTEM_MTE_GETPERFPROP function : ")
								.append(e.toString()).toString());
			}
			JCoParameterList exportParamsprop = bapiGetperfPropFunction
					.getExportParameterList();
			JCoStructure curprop = exportParamsprop
					.getStructure("PROPERTIES");
			if (curprop == null) {
				printOut("INFO    :PROPERTIES struct from getperfprop is null");
				return null;
			}
			JCoFunction bapiGetMTEProp = getFunction("BAPI_SYSTEM_MTE_GETGENPROP");
			if (bapiGetMTEProp == null) {
				return null;
			}
			importParams = bapiGetMTEProp.getImportParameterList();
			JCoStructure tIDgenprop = importParams.getStructure("TID");
			tIDgenprop.setValue("MTSYSID", sysID);
			tIDgenprop.setValue("MTMCNAME", mcName);
			tIDgenprop.setValue("MTNUMRANGE", nrange);
			tIDgenprop.setValue("MTUID", MTUID);
			tIDgenprop.setValue("MTCLASS", Class);
			tIDgenprop.setValue("MTINDEX", MTIndex);
			tIDgenprop.setValue("MTSYSID", sysID);
			importParams.setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
			try {
				executeFunction(bapiGetMTEProp, true);
			} catch (Exception e) {
				logToErrorFile(
						"ERROR",
						entity,
						(new StringBuffer())
								.append("Exception while executing BAPI_SYSTEM_MTE_GETGENPROP function : ")
								.append(e.toString()).toString());
			}
			JCoParameterList exportParamsgenprop = bapiGetMTEProp
					.getExportParameterList();
			JCoStructure curperf = exportParamsgenprop
					.getStructure("ACTUAL_ALERT_DATA");
			if (curperf == null) {
				printOut("INFO    :ACTUAL_ALERT_DATA struct from getgenprop is null");
				return null;
			} else {
				return formatVal(curVal, curprop, curperf);
			}
		} catch (Exception ex) {
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append(" Exception while printing mte Value : ")
							.append(ex.toString()).toString());
		}
		return null;
	}

	/**
	 * Returns six entries: the value with its decimal point placed and a trailing space, the unit,
	 * the colour, the raw alert value, the date and the time. Any parse failure is logged and
	 * returns null, which getMTEVal passes on, so prepMonitorTree skips the node.
	 */
	ArrayList formatVal(JCoStructure curVal, JCoStructure curprop,
			JCoStructure curperf) {
		try {
			// The shift happens only once a current date exists, so prevDt stays "N/A" for the
			// first value of each monitor.
			if (currValDt.length() != 0) {
				prevDt = currValDt;
				prevTime = currValTime;
			}
			ArrayList mteVal = new ArrayList();
			String color = "";
			String curValue = curVal.getString("ALRELEVVAL");
			currValDt = curVal.getString("ALRELVALDT");
			currValTime = curVal.getString("ALRELVALTI");
			String unit = curprop.getString("VALUNIT");
			String dec = curprop.getString("DECIMALS");
			String type = curprop.getString("ATTRGROUP");
			String valInd = curperf.getString("VALUE");
			int val = Integer.parseInt(valInd);
			// Alert value 0 maps to grey, 1 to green, 2 to yellow and 3 to red; any other value
			// leaves the colour empty.
			if (val == 0) {
				color = "grey";
			} else if (val == 1) {
				color = "green";
			} else if (val == 2) {
				color = "yellow";
			} else if (val == 3) {
				color = "red";
			}
			// ALRELEVVAL holds digits with an implied decimal point. "12345" with 2 decimals gives
			// lowerLen 3 and "123.45 ". "5" with 2 decimals is padded with 2 zeros to "005",
			// giving "0.05 ", so at least one digit always precedes the point.
			int dec_len = Integer.parseInt(dec);
			StringBuffer curValModified = new StringBuffer();
			if (dec_len > 0) {
				int len = curValue.length();
				if (dec_len > len - 1) {
					int toppad = 0;
					toppad = dec_len - len + 1;
					StringBuffer tempCurVal = new StringBuffer();
					for (int x = 0; x < toppad; x++) {
						tempCurVal.append("0");
					}

					tempCurVal.append(curValue);
					curValue = tempCurVal.toString();
					len = curValue.length();
				}
				int lowerLen = len - dec_len;
				curValModified.append(curValue.substring(0, lowerLen))
						.append(".")
						.append(curValue.substring(lowerLen))
						.append(" ");
			} else {
				curValModified.append(curValue).append(" ");
			}
			mteVal.add(curValModified.toString());
			mteVal.add(unit);
			mteVal.add(color);
			mteVal.add(valInd);
			mteVal.add(currValDt);
			mteVal.add(currValTime);
			return mteVal;
		} catch (Exception ex) {
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append(" Exception while printing node data : ")
							.append(ex.toString()).toString());
		}
		return null;
	}

	public static void main(String args[]) {
		for (int i = 0; i < args.length; i++) {
			// The value after -password is replaced by its decrypted form before the constructor
			// reads the arguments, so -password must be followed by a value. A single getMeasures
			// pass is then printed.
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}

		SapMonPerfJco3Test eg = new SapMonPerfJco3Test(args);
		Hashtable measures = new Hashtable();
		measures = eg.getMeasures(measures);
		System.out.println(measures);

	}

	/**
	 * Example: sets "S1,S2" and monitors "A~#~B,C" give {S1=[A,B], S2=[C]}. StringTokenizer treats
	 * "~#~" as a set of delimiter characters, so a lone '~' or '#' also splits and empty tokens
	 * are dropped. Set names and monitor names are trimmed, and a repeated set name keeps only its
	 * last monitor list.
	 */
	public Hashtable parseMonDetails(String sets, String MonitorName) {
		StringTokenizer setUnit = new StringTokenizer(sets, ",");
		StringTokenizer monUnit = new StringTokenizer(MonitorName, ",");
		StringTokenizer groupUnit = null;
		Hashtable retHT = new Hashtable();
		int setsTokCount = setUnit.countTokens();
		int monTokCount = monUnit.countTokens();
		// Only as many pairs as the shorter list has are used; extra tokens on the longer side are
		// ignored.
		int iter = setsTokCount >= monTokCount ? monTokCount : setsTokCount;
		printOut((new StringBuffer())
				.append("INFO    :Number of valid iterations of monitor details is ")
				.append(iter).toString());
		for (int i = 0; i < iter; i++) {
			String set = setUnit.nextToken().trim();
			String groupNames = monUnit.nextToken();
			ArrayList monsOfSet = new ArrayList();
			groupUnit = new StringTokenizer(groupNames, "~#~");
			for (; groupUnit.hasMoreTokens(); monsOfSet.add(groupUnit
					.nextToken().trim()))
				;
			retHT.put(set, monsOfSet);
		}

		printOut((new StringBuffer())
				.append("INFO    :Parsed monitor details : ")
				.append(retHT.toString()).toString());
		return retHT;
	}

	/**
	 * Runs BAPI_SYSTEM_MON_GETTREE for the set and monitor and returns its TREE_NODES table.
	 * Returns null if the function cannot be found or if execution or the table read throws; each
	 * of these is logged.
	 */
	protected JCoTable getTreeNodesTblForMonitor(String setName,
			String MonitorName) {
		JCoTable treeNodesTbl = null;
		long sT = System.currentTimeMillis();
		String errStr = "BAPI_SYSTEM_MON_GETTREE not found in SAP.";
		JCoFunction function;
		try {
			function = getFunction("BAPI_SYSTEM_MON_GETTREE");
		} catch (Exception ex) {
			printOut((new StringBuffer())
					.append("Error while executing BAPI_SYSTEM_MON_GETTREE : ")
					.append(ex.toString()).toString());
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append("Error while executing BAPI_SYSTEM_MON_GETTREE : ")
							.append(ex.toString()).toString());
			ex.printStackTrace();
			return null;
		}
		if (function == null) {
			printOut("Error : Could not create function BAPI_SYSTEM_MON_GETTREE");
			return null;
		}
		ArrayList epNames = new ArrayList();
		ArrayList epUnc = new ArrayList();
		JCoTable outTbl = null;
		JCoParameterList importParams = null;
		int i = 0;
		String Name = new String();
		String ds = "";
		String dt = "";
		try {
			importParams = function.getImportParameterList();
			importParams.setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
			JCoStructure monName = importParams
					.getStructure("MONITOR_NAME");
			monName.setValue("MONI_NAME", MonitorName);
			monName.setValue("MS_NAME", setName);
			executeFunction(function, true);
			treeNodesTbl = null;
			treeNodesTbl = function.getTableParameterList().getTable(
					"TREE_NODES");
			if (perfAttrList.contains(MonitorName)) {
			}
			int cnt = treeNodesTbl.getNumRows();
			cnt = 0;
			// In debug mode the whole tree table is printed.
			if (debug) {
				printOut(treeNodesTbl.toString());
			}
		} catch (Exception ex) {
			printOut((new StringBuffer())
					.append("Exception while trying to get monitor tree: ")
					.append(ex.toString()).toString());
			logToErrorFile(
					"ERROR",
					entity,
					(new StringBuffer())
							.append("Exception while trying to get monitor tree: ")
							.append(ex.toString()).toString());
			ex.printStackTrace();
			i = -1;
		}
		return treeNodesTbl;
	}

}
