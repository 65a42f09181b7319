/*
 * Counts, for each configured CCMS monitor, how many of its tree rows carry a value (class 100)
 * and how many of those are in red, yellow, green or grey alert, by running BAPIs over a JCo
 * client. The constructor turns the Sets and Monitors parameters into detHT, and getMeasures walks
 * that table. For each monitor, prepMonitorTree fetches the tree and template tables, collects
 * plain node names into ddlist and, for value rows, chains getMTEVal, formatVal and getMetrics.
 * The counters, ddlist and the date fields are instance state that prepMonitorTree resets per
 * monitor and getMeasures reads back, so one monitor must be fully processed before the next
 * starts.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This is a sample implementation of the SapMon Xmi eg.
 */
public class SapMonPerfJco2Test extends AsAbapJco2Base
{
	public ArrayList monSetsList = new ArrayList();

	/**
	 * Per-monitor counters: zeroed by prepMonitorTree, raised by getMetrics and copied into the
	 * measure list by getMeasures; perfAtr counts every value row handed to getMetrics, so it is
	 * at least the sum of the four colour counts.
	 */
	public int perfAtr = 0;
	public int red = 0;
	public int yellow = 0;

	public int green = 0;
	public int inactive = 0;

	/**
	 * Indented names of the non-value rows of the monitor being processed; prepMonitorTree assigns
	 * a new list per monitor, so the reference stored in ddhash for an earlier monitor is not
	 * changed later.
	 */
	public ArrayList ddlist = new ArrayList();
	/**
	 * Value list of the last value row read, with the row's short name appended as the seventh
	 * element before it goes to getMetrics.
	 */
	public ArrayList mteVal = new ArrayList();

	/**
	 * Monitor name to its ddlist for the latest getMeasures run.
	 */
	protected Hashtable ddhash = new Hashtable();

	/**
	 * Set name to list of monitor names, built once by the constructor through parseMonDetails and
	 * read on every getMeasures call.
	 */
	public Hashtable detHT;
	public String monSets = "";
	public String mons = "";
	public String MonitorName = "";
	public String MonitorSetName = "";

	// Date and time of the previously collected alert value
	public String prevDt = "";
	public String prevTime = "";

	/**
	 * Date and time of the value row just read by formatVal; once a date has been seen, formatVal
	 * moves them into prevDt and prevTime before reading the next row.
	 */
	public String currValTime = "";
	public String currValDt = "";

	public static final String MON_SET_NAME = "SAP CCMS Monitor Templates";

	// Array list for Performance attribute monitors.
	private static final ArrayList perfAttrList = new ArrayList();

	/**
	 * Monitor names tested in getTreeNodesTblForMonitor.
	 */
	static
	{

		perfAttrList.add("Entire System");
		perfAttrList.add("Communications");
		perfAttrList.add("Background Processing");
		perfAttrList.add("Database");
		perfAttrList.add("Buffers");
		perfAttrList.add("System Configuration");
		perfAttrList.add("Spool System");
	}

	public SapMonPerfJco2Test(String args[])
	{
		super(args);
		// The two parameters must list sets and monitor entries in matching order; see
		// parseMonDetails.
		monSets = getValueForParam("Sets");
		mons = getValueForParam("Monitors");
		printOut("INFO    :monitor sets are " + monSets + " and monitors are " + mons);
		detHT = parseMonDetails(monSets, mons);
		// Five measures per monitor, matching the five values built in getMeasures and
		// addNotAvailableMeasure.
		setMeasureCount(5);
	}

	public synchronized Hashtable getDDData()
	{
		return ddhash;
	}

	/**
	 * Replaces the table instead of clearing it, so a Hashtable already handed out by getDDData
	 * keeps its entries while the next run fills a fresh one.
	 */
	public void resetDDData()
	{
		if (ddhash.size() == 0)
		{

			return;
		}
		else
		{
			ddhash = new Hashtable();
		}
	}

	/**
	 * Main method that is called to get the measures. For each configured
	 * monitor it collects the number of performance attributes and the
	 * red, yellow, green and inactive alert counts.
	 *
	 * @return monitor names mapped to their measure lists.
	 */
	public synchronized Hashtable getMeasures(Hashtable fullMetricNames)
	{
		// Both result tables are keyed by monitor name alone, so a monitor listed under two sets
		// keeps only the values of whichever set the Hashtable enumeration reaches last.
		Hashtable metricData = new Hashtable();

		resetDDData();
		// One client serves every monitor of the run; if it is null, every monitor gets the -5.0
		// placeholder list.
		JCO.Client jco = getConnection();

		String setName;
		String monName;

		Enumeration iter = detHT.keys();
		while (iter.hasMoreElements())
		{

			setName = (String) iter.nextElement();

			ArrayList monsList = (ArrayList) detHT.get(setName);
			printOut("INFO    :setName is " + setName + " monsList is " + monsList.toString());

			for (int i = 0; i < monsList.size(); i++)
			{
				monName = (String) monsList.get(i);
				// prepMonitorTree leaves the counters and ddlist as instance state, so they are
				// read right after it returns and before the next monitor overwrites them.
				if (jco == null || !prepMonitorTree(setName, monName, jco))
				{
					addNotAvailableMeasure(metricData, monName);
					continue;
				}
				ddhash.put(monName, ddlist);
				ArrayList measureList = new ArrayList();
				// Order is perfAtr, red, yellow, green, inactive; e.g. three value rows, two red
				// and one green, give 3, 2, 0, 1, 0.
				measureList.add(new Double(perfAtr));
				measureList.add(new Double(red));
				measureList.add(new Double(yellow));
				measureList.add(new Double(green));
				measureList.add(new Double(inactive));
				System.out
						.println("monitorName   :" + monName + "  :  measurelist   :" + measureList);
				metricData.put(monName, measureList);

			}

		}
		// The client is released once after all monitors, not per monitor.
		if (jco != null)
		{
			logoffAndReleaseClient(jco);
		}

		return metricData;

	}

	/**
	 * Fills all five measures with -5.0, in the same slots as a real list, to mark a monitor whose
	 * client or tables could not be obtained.
	 */
	void addNotAvailableMeasure(Hashtable metricData, String monName)
	{
		ArrayList measureList = new ArrayList();
		measureList.add(new Double(-5.0));
		measureList.add(new Double(-5.0));
		measureList.add(new Double(-5.0));
		measureList.add(new Double(-5.0));
		measureList.add(new Double(-5.0));
		metricData.put(monName, measureList);
	}

	/**
	 * Returns false only when the tree or template table cannot be fetched; after that, an
	 * exception in the row loop is printed and ends the loop, and true is still returned with the
	 * counts gathered up to that row.
	 */
	boolean prepMonitorTree(String setName, String monName, JCO.Client jco)
	{
		JCO.Table TreeNodesTbl = null;

		JCO.Table TmplNodesTbl = null;
		String mtSysId = "";
		String mcName = "";
		String numRange = "";
		String uid = "";

		StringBuffer attrName = null;
		printOut("INFO    :Getting tree for monitor " + monName + " in set " + setName);
		try
		{
			// The tree call is the one that logs on to XMI; the template call does no logon, so it
			// runs second on the same client.
			if ((TreeNodesTbl = getTreeNodesTblForMonitor(setName, monName, jco)) == null)
			{
				System.out.println("(TreeNodesTbl= getTreeNodesTblForMonitor(setName, monitorName)) == null");
				return false;

			}
			if ((TmplNodesTbl = getTemplateNodesTblForMonitor(setName, monName, jco)) == null)
			{
				System.out.println("Second (TmplNodesTbl= getTemplateNodesTblForMonitor(setName, monitorName)) == null");
				return false;

			}

			// Reset per monitor so the date fallback in getMetrics and the counters never carry
			// over from the previous monitor.
			prevDt = "N/A";
			prevTime = "N/A";

			// Initialize values used for determining if data collected
			currValTime = "";
			currValDt = "";
			red = 0;
			yellow = 0;
			green = 0;
			inactive = 0;
			perfAtr = 0;
			ddlist = new ArrayList();

			printOut("INFO    :Num rows is " + TreeNodesTbl.getNumRows());

			for (int k = 0; k < TreeNodesTbl.getNumRows(); k++)
			{
				TreeNodesTbl.setRow(k);
				String className = TreeNodesTbl.getString("MTCLASS");
				// Rows whose class is one of the attribute classes but not 100 are dropped without
				// a value or a name.
				if (isAttribute(className) && !isPerfAttr(className))
				{
					printOut("INFO    :Skipping  . Since possible shutdown app server");
					continue;
				}

				String mteName = TreeNodesTbl.getString("MTNAMESHRT");
				// Rows whose short name contains " Segment " are dropped the same way.
				if (mteName.indexOf(" Segment ") != -1)
				{
					printOut("INFO    :Skipping " + mteName + " . Since possible shutdown app server");
					continue;
				}

				// From here, class 100 rows take the value path below; every other row only
				// contributes an indented name to ddlist.
				if (!isPerfAttr(className))
				{

					attrName = new StringBuffer();
					// The string "/t" is prepended once per ALLEVINTRE level, e.g. level 2 and
					// name X give "/t/tX"; a non-numeric level throws and ends the row loop.
					int LevIntValue =
							Integer.parseInt(TreeNodesTbl.getString("ALLEVINTRE"));
					for (int i = 0; i < LevIntValue; i++)
					{
						attrName.append("/t");
					}
					boolean isLongMTEReq = false;
					// A name containing " : MTE class " is cut at its first comma and given a
					// fixed suffix instead of a looked-up long name; without a comma, substring
					// throws and the outer catch ends the row loop.
					if (mteName.indexOf(" : MTE class ") != -1)
					{

						isLongMTEReq = false;
						int index = mteName.indexOf(',');
						mteName = mteName.substring(0, index) + " : No MTEs currently available";
					}
					else
					{
						isLongMTEReq = isLongMTENameNeeded(TreeNodesTbl);
					}
					if (isLongMTEReq)
					{
						// The lookup reads MSEGNAME and MTUID from the current tree row, which is
						// why isLongMTENameNeeded restores the cursor; on no match the short name
						// is used.
						String longMTEName = getNameFromTemplateNode(TreeNodesTbl, TmplNodesTbl, TreeNodesTbl.getString("MSEGNAME"));
						if (longMTEName != null)
						{
							attrName.append(longMTEName);
						}
						else
						{
							attrName.append(mteName);
						}
					}
					else
					{
						attrName.append(mteName);
					}

					String tmpString = attrName.toString();

					ddlist.add(tmpString);
					continue; // attributes without MTE value
				}

				// A null or empty result, from a failed BAPI or a parse error, skips the row so it
				// is not counted in perfAtr.
				mteVal = getMTEVal(TreeNodesTbl, TmplNodesTbl, jco);
				System.out.println("mteVal  :" + mteVal);
				if (mteVal == null || mteVal.size() == 0)
				{
					continue;
				}
				// Appended as index 6, after the six values from formatVal.
				mteVal.add(mteName);
				getMetrics(mteVal);

			} // end row loop

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * True only when the row has a parent (ALPARINTRE minus one is the parent row, so 0 means
	 * none), the row itself is not class 199 and its parent is class 199; e.g. ALPARINTRE 4 checks
	 * row 3.
	 */
	boolean isLongMTENameNeeded(JCO.Table mteTable)
	{
		boolean isLongMTENameRequired = false;

		int mteRow = mteTable.getRow();
		int parRow;
		try
		{
			parRow = mteTable.getInt("ALPARINTRE") - 1;

			if (parRow < 0)
			{
				return isLongMTENameRequired;
			}

			if (isVirtualNode(mteTable.getString("MTCLASS")))
			{
				return false;
			}

			mteTable.setRow(parRow);
			if (isVirtualNode(mteTable.getString("MTCLASS")))
			{
				isLongMTENameRequired = true;
			}
		}
		catch (Exception e)
		{
			// Any exception leaves the result false; the finally block then overrides every
			// earlier return.
			logToErrorFile("ERROR",
					entity,
					"Exception while determining if long MTE name is " +
							"needed for MTE " + mteTable.getString("MTNAMESHRT") + " : " +
							e.toString());

		}
		finally
		{
			// restore the cursor; the result is always returned from here
			mteTable.setRow(mteRow);
			return isLongMTENameRequired;
		}
	}

	/**
	 * Searches the template table forward from the row after its current cursor for a row whose
	 * MTUID equals the tree row's MTUID and whose MTMCNAME equals childName, both compared without
	 * a leading SAP_CCMS_. The cursor is left on the last row visited, so later calls continue
	 * from there instead of from the top.
	 */
	String getNameFromTemplateNode(JCO.Table mteTreeNodesTable,
	                               JCO.Table tmplNodesTbl,
	                               String childName)
	{
		int savedRow = tmplNodesTbl.getRow();
		int numRows = tmplNodesTbl.getNumRows();
		int firstRow = savedRow + 1;
		// A firstRow equal to numRows passes this check but runs no loop, so it also ends with
		// null.
		if (firstRow > numRows)
		{
			printOut("ERROR   :Curser in Template Nodes Table exceeded table size even before lookup");
			return null;
		}
		String parMTUID = "";
		if (childName.startsWith("SAP_CCMS_"))
		{
			childName = childName.substring("SAP_CCMS_".length());
		}
		String longName = null;
		boolean foundRow = false;
		String currMTUID = "";
		String currMTMCName = "";

		try
		{
			parMTUID = mteTreeNodesTable.getString("MTUID");
			for (int i = firstRow; i < numRows; i++)
			{
				// nextRow keeps the cursor in step with i: starting on savedRow, the first call
				// lands on firstRow.
				tmplNodesTbl.nextRow();
				currMTUID = tmplNodesTbl.getString("MTUID");
				currMTMCName = tmplNodesTbl.getString("MTMCNAME");
				if (currMTMCName.startsWith("SAP_CCMS_"))
				{
					currMTMCName = currMTMCName.substring("SAP_CCMS_".length());
				}
				if (currMTUID.equals(parMTUID) &&
						currMTMCName.equals(childName))
				{
					foundRow = true;
					break;
				}
			}

			if (foundRow)
				longName = tmplNodesTbl.getString("NAME");
		}
		catch (Exception e)
		{
			printOut("ERROR   :Exception while getting template node name for MT " +
					"ROW UID " + parMTUID + " : " + e.toString());
			logToErrorFile("ERROR",
					entity,
					"Exception while getting template node name for MT " +
							"ROW UID " + parMTUID + " : " + e.toString());
			return null;
		}

		if (longName == null)
		{
			printOut("ERROR   :Could not find template node name for MT ROW UID " +
					parMTUID + " and mtName " + mteTreeNodesTable.getString("MTNAMESHRT"));
			return null;
		}
		else
			return longName;
	}

	/*****************************************************************************************
	 * Note:
	 * No real metrics in this monitor service so only counting all different alerts (e.g. red / yellow etc).
	 ******************************************************************************************/
	void getMetrics(ArrayList alertList)
	{
		// Only the colour at index 2 and the perfAtr increment change state; the other entries are
		// read into locals, with an empty date or time replaced by the previous row's value or
		// N/A.
		System.out.println("Calling getMetrics ...");
		String base = null;
		String unit = null;
		String val = null;
		String alrtVal = "N/A";

		base = (String) alertList.get(0);
		unit = (String) alertList.get(1);
		if (unit == null || unit.length() == 0)
			unit = "N/A";

		/**
		 * Counting alerts needed for the metric members
		 */
		alrtVal = (String) alertList.get(2);
		// A colour other than the four names, such as the empty string formatVal leaves for an
		// indicator outside 0 to 3, raises no colour counter but still raises perfAtr.
		if (alrtVal.equalsIgnoreCase("red"))
			red++;
		else if (alrtVal.equalsIgnoreCase("yellow"))
			yellow++;
		else if (alrtVal.equalsIgnoreCase("green"))
			green++;
		else if (alrtVal.equalsIgnoreCase("grey"))
			inactive++;
		val = (String) alertList.get(3);

		String lastcolldate = null;
		lastcolldate = (String) alertList.get(4);
		if (lastcolldate == null || lastcolldate.length() == 0)
			if (prevDt.equals("N/A"))
			{
				lastcolldate = "N/A";
			}
			else
			{
				lastcolldate = prevDt;
			}
		String feedDate = (String) alertList.get(5);
		if (feedDate == null || feedDate.length() == 0)
		{
			if (prevTime.equals("N/A"))
			{
				feedDate = "N/A";
			}
			else
			{
				feedDate = prevTime;
			}

		}

		String endOfAlert = (String) alertList.get(6);

		perfAtr += 1;
		return;
	}

	/**
	 * Accepts exactly the five class codes listed; isPerfAttr and isVirtualNode each accept one
	 * code.
	 */
	boolean isAttribute(String className)
	{
		return className.equals("100") ||
				className.equals("101") ||
				className.equals("102") ||
				className.equals("110") ||
				className.equals("111");
	}

	boolean isPerfAttr(String className)
	{
		return className.equals("100");
	}

	boolean isVirtualNode(String className)
	{
		return className.equals("199");
	}

	/**
	 * Runs BAPI_SYSTEM_MON_GETTEMPLATE for the set and monitor as the configured external user and
	 * returns its TEMPLATE_NODES table, or null when the function, its input structure, its
	 * execution or the output table fails; it does no logon itself and is called after
	 * getTreeNodesTblForMonitor, which does.
	 */
	JCO.Table getTemplateNodesTblForMonitor(String setName, String monName, JCO.Client jco)
	{
		JCO.Function func = createFunction("BAPI_SYSTEM_MON_GETTEMPLATE");

		if (func == null)
		{
			logToErrorFile("ERROR", entity, " Could not find function " + "BAPI_SYSTEM_MON_GETTREE\n");
			return null;

		}
		JCO.ParameterList imp = func.getImportParameterList();
		imp.setValue(this.eGSapXMIUser, "EXTERNAL_USER_NAME");
		JCO.Structure strut = null;
		try
		{
			strut = imp.getStructure("MONITOR_NAME");
		}
		catch (Exception e)
		{
			logToErrorFile("ERROR",
					entity,
					"Could not get MONITOR_NAME JCO structure " +
							"for BAPI_SYSTEM_MON_GETTEMPALTE input : " +
							e.toString());
			return null;
		}

		strut.setValue(setName, "MS_NAME");
		strut.setValue(monName, "MONI_NAME");
		try
		{
			executeFunction(func, jco, true);
		}
		catch (Exception e)
		{
			logToErrorFile("ERROR",
					entity,
					"Exception while executing BAPI_SYSTEM_MON_GETTEMPLATE " +
							"function : " + e.toString());
			return null;

		}

		JCO.Table treeNodes = null;
		JCO.ParameterList tables = func.getTableParameterList();
		treeNodes = null;
		try
		{
			treeNodes = tables.getTable("TEMPLATE_NODES");
		}
		catch (Exception excp)
		{
			logToErrorFile("ERROR",
					entity,
					"Could not get TREE_NODES JCO table " +
							"for BAPI_SYSTEM_MON_GETTEMPALTE output : " +
							excp.toString());
			return null;
		}
		System.out.println("JTable template " + treeNodes);
		return treeNodes;

	}

	/**
	 * Runs three BAPIs on the identity of the current tree row: GETPERFCURVAL for CURRENT_VALUE,
	 * GETPERFPROP for PROPERTIES and GETGENPROP for ACTUAL_ALERT_DATA, then hands the three
	 * structures to formatVal. Returns null when a function cannot be created, a structure is null
	 * or anything throws.
	 */
	ArrayList getMTEVal(JCO.Table mteTblRw, JCO.Table templTbl, JCO.Client jco)
	{
		try
		{
			String psId = mteTblRw.getString("MTSYSID");
			String mcName = mteTblRw.getString("MTMCNAME");
			String numRange = mteTblRw.getString("MTNUMRANGE");
			String uid = mteTblRw.getString("MTUID");
			String mtClass = mteTblRw.getString("MTCLASS");
			String index = mteTblRw.getString("MTINDEX");
			String extInd = mteTblRw.getString("EXTINDEX");

			JCO.Function func = createFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
			if (func == null)
			{
				return null;
			}

			JCO.ParameterList imp = func.getImportParameterList();

			// The TID structure is filled from the tree row's fields; each of the three calls
			// rebuilds it the same way on a new function.
			JCO.Structure mt = imp.getStructure("TID");

			mt.setValue(psId, "MTSYSID");
			mt.setValue(mcName, "MTMCNAME");
			mt.setValue(numRange, "MTNUMRANGE");
			mt.setValue(uid, "MTUID");
			mt.setValue(mtClass, "MTCLASS");

			mt.setValue(index, "MTINDEX");
			mt.setValue(psId, "MTSYSID");

			JCO.ParameterList param = func.getImportParameterList();
			param.setValue(this.eGSapXMIUser, "EXTERNAL_USER_NAME");
			try
			{
				executeFunction(func, jco, true);
			}
			catch (Exception e)
			{
				// An execution failure is only logged; the export structure is still read and
				// checked for null below.
				logToErrorFile("ERROR",
						entity,
						"Exception while executing BAPI_SYSTEM_MTE_GETPERFCURVAL " +
								"function : " + e.toString());
			}
			JCO.ParameterList params = func.getExportParameterList();

			JCO.Structure curVal = params.getStructure("CURRENT_VALUE");
			if (curVal == null)
			{

				printOut("INFO    :CURRENT_VAL struct from getperfcurVal is null");
				return null;
			}

			func = createFunction("BAPI_SYSTEM_MTE_GETPERFPROP");
			if (func == null)
			{
				return null;
			}

			imp = func.getImportParameterList();
			mt = imp.getStructure("TID");

			mt.setValue(psId, "MTSYSID");
			mt.setValue(mcName, "MTMCNAME");
			mt.setValue(numRange, "MTNUMRANGE");
			mt.setValue(uid, "MTUID");
			mt.setValue(mtClass, "MTCLASS");

			mt.setValue(index, "MTINDEX");
			mt.setValue(psId, "MTSYSID");

			param = func.getImportParameterList();

			param.setValue(this.eGSapXMIUser, "EXTERNAL_USER_NAME");
			try
			{
				executeFunction(func, jco, true);
			}
			catch (Exception e)
			{
				logToErrorFile("ERROR",
						entity,
						"Exception while executing BAPI_SYSTEM_MTE_GETPERFPROP " +
								"function : " + e.toString());
			}
			params = func.getExportParameterList();
			JCO.Structure propStruct = params.getStructure("PROPERTIES");
			if (propStruct == null)
			{
				printOut("INFO    :PROPERTIES struct from getperfprop is null");
				return null;
			}

			func = createFunction("BAPI_SYSTEM_MTE_GETGENPROP");
			if (func == null)
			{
				return null;
			}

			imp = func.getImportParameterList();
			mt = imp.getStructure("TID");

			mt.setValue(psId, "MTSYSID");
			mt.setValue(mcName, "MTMCNAME");
			mt.setValue(numRange, "MTNUMRANGE");
			mt.setValue(uid, "MTUID");
			mt.setValue(mtClass, "MTCLASS");

			mt.setValue(index, "MTINDEX");
			mt.setValue(psId, "MTSYSID");

			param = func.getImportParameterList();

			param.setValue(this.eGSapXMIUser, "EXTERNAL_USER_NAME");
			try
			{
				executeFunction(func, jco, true);
			}
			catch (Exception e)
			{
				logToErrorFile("ERROR",
						entity,
						"Exception while executing BAPI_SYSTEM_MTE_GETGENPROP " +
								"function : " + e.toString());
			}
			params = func.getExportParameterList();
			JCO.Structure alrtData = params.getStructure("ACTUAL_ALERT_DATA");
			if (alrtData == null)
			{
				printOut("INFO    :ACTUAL_ALERT_DATA struct from getgenprop is null");
				return null;
			}

			return formatVal(curVal, propStruct, alrtData);

		}
		catch (Exception e)
		{

			logToErrorFile("ERROR",
					entity,
					" Exception while printing mte Value : " +
							e.toString());

			return null;
		}
	}

	/**
	 * Returns the value with decimals inserted and a trailing space, then the unit, colour, alert
	 * VALUE text, date and time, or null if any field read or number parse fails. Before reading,
	 * it shifts the previous row's date and time into prevDt and prevTime.
	 */
	ArrayList formatVal(JCO.Structure curVal,
	                    JCO.Structure propStruct,
	                    JCO.Structure alrtData)
	{

		String attrStrucGrp = null;

		String alertVal = null;

		try
		{
			if (currValDt.length() != 0)
			{
				prevDt = currValDt;
				prevTime = currValTime;
			}
			ArrayList rl = new ArrayList();

			String alrtVal = "";
			alertVal = curVal.getString("ALRELEVVAL");
			currValDt = curVal.getString("ALRELVALDT");
			currValTime = curVal.getString("ALRELVALTI");
			String unit = propStruct.getString("VALUNIT");
			String decimals = propStruct.getString("DECIMALS");
			attrStrucGrp = propStruct.getString("ATTRGROUP");
			String alertStatus = alrtData.getString("VALUE");
			// Indicator 0 to 3 maps to grey, green, yellow, red; any other number leaves the
			// colour empty.
			int alertIndicator = Integer.parseInt(alertStatus);
			if (alertIndicator == 0)
			{
				alrtVal = "grey";
			}
			else if (alertIndicator == 1)
			{
				alrtVal = "green";
			}
			else if (alertIndicator == 2)
			{
				alrtVal = "yellow";
			}
			else if (alertIndicator == 3)
			{
				alrtVal = "red";
			}

			int dec = Integer.parseInt(decimals);
			// here adding 0 worth decimals at front of string value
			StringBuffer tempVal = new StringBuffer();
			// The raw value is a digit string, and DECIMALS digits are moved behind a point. E.g.
			// "12345" with 2 gives "123.45 ". "5" with 2 is first padded to "005" (zeroCnt = 2 - 1
			// + 1 = 2), giving "0.05 ".
			if (dec > 0)
			{
				int alrtLen = alertVal.length();
				if (dec > (alrtLen - 1))
				{
					StringBuffer zeroBfr = new StringBuffer();
					int zeroCnt = dec - alrtLen + 1;
					for (int j = 0; j < zeroCnt; j++)
					{
						zeroBfr.append("0");
					}

					zeroBfr.append(alertVal);
					alertVal = zeroBfr.toString();
					alrtLen = alertVal.length();
				}

				int alertLen = alrtLen - dec;

				tempVal.append(alertVal.substring(0, alertLen)).append(".").append(alertVal.substring(alertLen)).append(" ");
			}
			else
			{
				tempVal.append(alertVal).append(" ");
			}

			rl.add(tempVal.toString());
			rl.add(unit);
			rl.add(alrtVal);
			rl.add(alertStatus);
			rl.add(currValDt);
			rl.add(currValTime);

			return rl;
		}
		catch (Exception e)
		{
			logToErrorFile("ERROR",
					entity,
					" Exception while printing node data : " +
							e.toString());
			return null;
		}
	}

	/**
	 * Decrypts only the first value following -password, in place, before the arguments reach the
	 * base class.
	 */
	public static void main(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-password"))
			{
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		// Construction parses Sets and Monitors once; one getMeasures call then prints the
		// monitor-to-measures table.
		SapMonPerfJco2Test test = new SapMonPerfJco2Test(args);

		Hashtable fullMetricNames = new Hashtable();
		System.out.println(test.getMeasures(fullMetricNames));
	}

	/*
	 * Monitor sets and monitors are comma separated lists; the monitors of
	 * one entry are separated by '~' or '#', e.g.
	 *
	 * Sets:     Set1, Set2
	 * Monitors: monitor1~#~monitor2, monitor3~#~monitor4
	 *
	 * Hashtable with key = setName and value =  ArrayList
	 */
	public Hashtable parseMonDetails(String monSetsToDisplay, String monsToDisplay)
	{

		// Pairs the i-th comma-separated set with the i-th comma-separated monitor entry, up to
		// the shorter count; extra entries on either side are dropped. E.g. Sets "A, B, C" and
		// Monitors "m1~#~m2, m3" give {A=[m1, m2], B=[m3]}. A repeated set name keeps only its
		// last entry.
		StringTokenizer st1 = new StringTokenizer(monSetsToDisplay, ",");
		StringTokenizer st2 = new StringTokenizer(monsToDisplay, ",");

		StringTokenizer mons = null;
		Hashtable sets = new Hashtable();

		int len1 = st1.countTokens();
		int len2 = st2.countTokens();
		int len = len1;
		if (len1 > len2)
		{
			len = len2;
		}

		printOut("INFO    :Number of valid iterations of monitor details is " + len);

		for (int i = 0; i < len; i++)
		{
			String sName = st1.nextToken().trim();
			// StringTokenizer treats each of ~ and # as a separate delimiter and merges runs of
			// them, so "m1~m2", "m1#m2" and "m1~#~m2" all split into m1 and m2; monitor names
			// therefore cannot contain those characters or commas.
			mons = new StringTokenizer(st2.nextToken(), "~#~");
			ArrayList monslist = new ArrayList();
			while (mons.hasMoreTokens())
			{
				monslist.add(mons.nextToken().trim());

			}
			sets.put(sName, monslist);
		}
		printOut("INFO    :Parsed monitor details : " + sets.toString());
		return sets;
	}

	/**
	 * Logs on to XMI with the client, runs BAPI_SYSTEM_MON_GETTREE for the set and monitor as the
	 * external user and returns the TREE_NODES table. Returns null when logon or function creation
	 * fails; a later exception is logged and whatever table had been read, possibly null, is
	 * returned.
	 */
	protected JCO.Table getTreeNodesTblForMonitor(String setName, String monName, JCO.Client jco)
	{
		JCO.Function func = null;
		long startTime = System.currentTimeMillis();
		if (!logonToXMI(jco))
		{
			return null;

		}
		String msg = "BAPI_SYSTEM_MON_GETTREE not found in SAP.";
		JCO.Function function = null;
		try
		{
			func = createFunction("BAPI_SYSTEM_MON_GETTREE");
		}
		catch (Exception e)
		{

			printOut("Error while executing BAPI_SYSTEM_MON_GETTREE : " + e.toString());
			logToErrorFile("ERROR", entity, "Error while executing BAPI_SYSTEM_MON_GETTREE : " + e.toString());
			e.printStackTrace();
			return null;

		}

		if (func == null)
		{
			printOut("Error : Could not create function BAPI_SYSTEM_MON_GETTREE");
			return null;

		}

		ArrayList TblHeadList = new ArrayList();
		ArrayList TblRowsList = new ArrayList();
		JCO.Table TreeNodes = null;
		JCO.Structure moniData = null;
		boolean isLeaf = false;
		String isLeafValue = "";
		String val = "";
		int childrenCnt = 0;

		try
		{

			JCO.ParameterList params = func.getImportParameterList();
			params.setValue(this.eGSapXMIUser, "EXTERNAL_USER_NAME");
			JCO.Structure name = params.getStructure("MONITOR_NAME");
			name.setValue(monName, "MONI_NAME");
			name.setValue(setName, "MS_NAME");

			executeFunction(func, jco, true);
			JCO.ParameterList tables = func.getTableParameterList();

			TreeNodes = tables.getTable("TREE_NODES");

			boolean checkForIsLeafRequired = true;
			if (perfAttrList.contains(monName))
			{
				checkForIsLeafRequired = false;
			}

			int treeNodesCnt = TreeNodes.getNumRows();

			if (debug)
			{
				printOut(TreeNodes.toString());
			}

		}
		catch (Exception excp)
		{
			printOut("Exception while trying to get monitor tree: " +
					excp.toString());
			logToErrorFile("ERROR",
					entity,
					"Exception while trying to get monitor tree: " +
							excp.toString());
			excp.printStackTrace();
		}
		return TreeNodes;

	} // end getTreeNodesTblForMonitor
}
