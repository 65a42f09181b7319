import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Discovers the RFC destinations of one SAP system and reports, per destination, whether
 * RFC_GET_SYSTEM_INFO reached it, keeping detail lines for the ones that failed.
 */
public class AsAbapRfcDnJco3Test extends AsAbapJco3Base {

	// --------------------------------------------------------------
	private static String syncLock = new String("x");

	protected ArrayList Jco3MeasureArrayList = new ArrayList();
	public static final ArrayList debugMeasureNames = new ArrayList();
	static {
		debugMeasureNames.add("is Available?");
	}
	/**
	 * Once this many destinations have been kept, refreshRfcDestinations stops reading the table;
	 * the limit counts kept destinations, not rows.
	 */
	public static final int MAX_DESTINATIONS = 150;

	public ArrayList inclDestList = new ArrayList();
	public ArrayList exclDestList = new ArrayList();

	/** The destinations grouped by type. Key is the RFC destination type, value is an
	 * ArrayList containing the names of the destinations of this type
	 * */
	public Hashtable destinationTbl = new Hashtable();

	/** A Hashtable indicating if destinations with a certain type flag should be monitored.
	 * Key is the RFCTYPE value as returned in the RSSEM_RFC_DESTINATIONS_GET
	 * table. The value is a {@link Boolean} indicating if this is type of destination should be
	 * monitored 
	 */
	public Hashtable destTypeFlagTbl = new Hashtable();

	/** A hashtable indicating the unavailable remote destinations.
	 * Key is the measured destination name. Value is a string in DD format appropriate for the Upload
	 * program */
	public Hashtable unreachableDestDDTbl = new Hashtable();

	/** The time interval (in ms) at which we'll check for new destinations 
	 * 60*60*24*1000 = once a day
	 * */
	public static final long destRefreshCutoff = 60 * 60 * 24 * 1000;
	/** The time of the last query for destinations. */
	public long lastMillis = 0;

	/** A table containing the valid codes for RFC destination types.
	 * The key is the type code (field RFCTYPE) and the value is the type name */
	public static final Hashtable destTypeCodeTbl = new Hashtable();
	static {
		destTypeCodeTbl.put("3", "ABAP connections");
		destTypeCodeTbl.put("I", "Internal connections");
		destTypeCodeTbl.put("L", "Logical connections");
		destTypeCodeTbl.put("S", "SNA/CPI-C connections");
		destTypeCodeTbl.put("T", "TCP/IP connections");
		destTypeCodeTbl.put("X", "ABAP driver connections");
	} // end static
	// ------------------------------------------------------------------------

	public AsAbapRfcDnJco3Test(String[] args) {
		super(args);
		// measureCount is read here after super(args) has run, so any value set by the superclass
		// constructor is the one passed on.
		setMeasureCount(measureCount);

		// Get the value of Include_destination_patterns
		String inclPatterns = getValueForParam("Include_destination_patterns");
		// A missing parameter and "none" both leave the list empty, which disables include
		// matching. Tokens are not trimmed, so "A, B" yields the pattern " B" with its leading
		// space.
		if (inclPatterns != null && inclPatterns.equalsIgnoreCase("none") == false) {
			StringTokenizer strTok = new StringTokenizer(inclPatterns, ",");
			while (strTok.hasMoreTokens()) {
				String s = strTok.nextToken();
				inclDestList.add(s);
			} // end while
		} // end if
		printOut("Destination patterns to include by default : " + inclDestList.toString());

		String exclPatterns = getValueForParam("Exclude_destinations_patterns");
		if (exclPatterns != null && exclPatterns.equalsIgnoreCase("none") == false) {
			StringTokenizer strTok = new StringTokenizer(exclPatterns, ",");
			while (strTok.hasMoreTokens()) {
				String s = strTok.nextToken();
				exclDestList.add(s);
			} // end while
		} // end if
		printOut("Destination patterns to exclude by default : " + exclDestList.toString());

		// Include ABAP connections ?
		String optionValue = getValueForParam("Monitor_ABAP_connections");
		// Only an explicit "no" (any case) turns a type off; an absent or unrecognised value
		// leaves it monitored.
		if (optionValue != null && optionValue.equalsIgnoreCase("no")) {
			destTypeFlagTbl.put("3", Boolean.FALSE);
		} else {
			// Default
			destTypeFlagTbl.put("3", Boolean.TRUE);
		}

		// Include Internal connections ?
		optionValue = getValueForParam("Monitor_internal_connections");
		if (optionValue != null && optionValue.equalsIgnoreCase("no")) {
			destTypeFlagTbl.put("I", Boolean.FALSE);
		} else {
			// Default
			destTypeFlagTbl.put("I", Boolean.TRUE);
		}

		// Include logical connections ?
		optionValue = getValueForParam("Monitor_logical_connections");
		if (optionValue != null && optionValue.equalsIgnoreCase("no")) {
			destTypeFlagTbl.put("L", Boolean.FALSE);
		} else {
			// Default
			destTypeFlagTbl.put("L", Boolean.TRUE);
		}

		// Include SNA/CPI-C connections ?
		optionValue = getValueForParam("Monitor_SNA/CPI-C_connections");
		if (optionValue != null && optionValue.equalsIgnoreCase("no")) {
			destTypeFlagTbl.put("S", Boolean.FALSE);
		} else {
			// Default
			destTypeFlagTbl.put("S", Boolean.TRUE);
		}

		// Include TCP/IP connections ?
		optionValue = getValueForParam("Monitor_TCPIP_connections");
		if (optionValue != null && optionValue.equalsIgnoreCase("no")) {
			destTypeFlagTbl.put("T", Boolean.FALSE);
		} else {
			// Default
			destTypeFlagTbl.put("T", Boolean.TRUE);
		}

		// Include ABAP driver connections ?
		optionValue = getValueForParam("Monitor_ABAP_driver_connections");
		if (optionValue != null && optionValue.equalsIgnoreCase("no")) {
			destTypeFlagTbl.put("X", Boolean.FALSE);
		} else {
			// Default
			destTypeFlagTbl.put("X", Boolean.TRUE);
		}

		printOut("destTypeFlagTbl is " + destTypeFlagTbl.toString());

		// Initialize the DD separator (used in the unreachableDestDDTbl)
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo eInfo = new EgTesterInfo("agent");
					fieldSep = eInfo.getDDSeparator1();
				}
			} // end synchronized
		} // end if
	} // end constructor

	/* Clears out the unreachable destinations so the next cycle will 
	 * have fresh data
	 */
	public void freeTest() {
		// A new table is assigned rather than cleared, so a caller still holding the old reference
		// keeps the previous cycle's data.
		unreachableDestDDTbl = new Hashtable();
	}

	/** Queries the system's RFC destinations
	 * and groups them by type */
	public void refreshRfcDestinations() {
		// lastMillis is never updated in this method, so after the first call the gap always
		// exceeds one day and the list is re-queried on every call.
		long diffMillis = System.currentTimeMillis() - lastMillis;
		if (diffMillis <= destRefreshCutoff) {
			// Refresh not needed
			return;
		} else {
			// Refresh needed
			printOut("Querying list of RFC destinations. Diff millis is " + diffMillis);
			// The old grouping is dropped before the queries below; if either fails, the method
			// returns with an empty table and no destinations are pinged this cycle.
			destinationTbl = new Hashtable();
		} // end if

		// Destination
		String destination = null;

		try {
			// The returned destination is not kept; the call only checks that destName resolves,
			// returning early if it does not.
			JCoDestinationManager.getDestination(destName);

			printOut("DEBUG : Got destination " + destName);
		} catch (Exception e) {
			printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
			return;
		} // end try/catch

		JCoFunction function = getFunction("RSSEM_RFC_DESTINATIONS_GET");

		if (function == null) {
			return;
		} // end if

		// No import parameters are set for RSSEM_RFC_DESTINATIONS_GET

		try {
			setSessID();
			executeFunction(function, false);
		} catch (Exception e) {
			printOut("Error : Exception while executing RSSEM_RFC_DESTINATIONS_GET : " + e.toString());
			logToErrorFile("ERROR", entity + " : " + reportingName, 
					"Exception while executing RSSEM_RFC_DESTINATIONS_GET : " + e.toString());
			e.printStackTrace();
			endSession();
			return;
		}
		// The session is ended on both the success and the failure path before the result table is
		// read.
		endSession();

		JCoTable rfcDestTbl = function.getTableParameterList().getTable("ET_RFCDEST");
		int destCtr = 0;
		String destType = null;
		Boolean typeFlag = null;
		ArrayList destTypeList = null;
		boolean skipDest;

		skipDest = false; // init

		StringBuffer skippedDest = new StringBuffer();

		for (int i = 0; i < rfcDestTbl.getNumRows(); i++) {

			skipDest = false;
			rfcDestTbl.setRow(i);
			destination = rfcDestTbl.getString("RFCDEST");
			// RFCTYPE is trimmed before the empty-type check, so a type made only of blanks is
			// skipped as untyped.
			destType = rfcDestTbl.getString("RFCTYPE").trim();

			// Skip destinations of type G or H, or which do not have a type
			if (destType == null || destType.length() <= 0 || destType.equals("G") || destType.equals("H")) {
				skippedDest.append(destType + "/ " + destination);
				continue;
			} // end if

			// See if we already encountered an RFC destination of this type
			destTypeList = (ArrayList) destinationTbl.get(destType);

			// The type's list is created even when its destinations are then excluded, so
			// destinationTbl can hold empty lists.
			if (destTypeList == null) {
				destTypeList = new ArrayList();
				destinationTbl.put(destType, destTypeList);
			} // end if

			// destTypeFlagTbl specifies for which type of destination we should store destinations
			typeFlag = (Boolean) destTypeFlagTbl.get(destType);

			// A type code with no flag configured is monitored by default.
			if (typeFlag == null) {
				printOut("Unknown RFC destination type " + destType);
				typeFlag = Boolean.TRUE;
			} // end if

			// See which destinations match the include patterns
			if (inclDestList.size() > 0 && this.includeDestination(destination)) {
				skipDest = false;
			} else if (exclDestList.size() > 0) {
				skipDest = this.excludeDestination(destination);
			} else if (typeFlag.booleanValue() == true) {
				skipDest = false;
			} else {
				// We found an RFC destination which should be excluded
				skipDest = true;
			} // end if

			// Store destinations according to their type
			if (skipDest == false) {
				destTypeList.add(destination);
				destCtr++;

				// Example: with 150 kept, the 150th is added and the loop ends, leaving later rows
				// unread.
				if (destCtr >= MAX_DESTINATIONS) {
					printOut("Warning! Too many RFC destinations : " + destCtr + " encountered. Skipping any remaining destinations");
					logToErrorFile("warning", entity, "Too many RFC destinations : " + destCtr + " encountered. Skipping any remaining destinations");
					printOut("DEBUG : RFM output : " + rfcDestTbl.toString());
					break;
				} // end if

			} // end if

		} // end for i
		printOut("Destinations skipped : " + skippedDest.toString());

		printOut("Got " + destCtr + " destinations");
		printOut("DEBUG : destinations collected by type : " + destinationTbl.toString());

	} // end refresh destinations method

	/* Returns true if the destination name matches at least one pattern in the include patterns list.
	 * If there is no include patterns this method returns always true */
	boolean includeDestination(String destName) {
		String destPattern = null;
		boolean match = false;

		if (inclDestList.size() == 0) {
			return true;
		} // end if

		for (int i = 0; i < inclDestList.size(); i++) {
			destPattern = (String) inclDestList.get(i);
			// Plain substring test, case-sensitive: pattern "PRD" matches "XPRD01" but not
			// "prd01".
			if (destName.indexOf(destPattern) > -1) {
				match = true;
				break;
			} // end if
		} // end for i

		return match;
	} // end includeDestination method

	/* Returns true if the destination name matches at least one pattern in the exclude patterns list.
	 *  */
	boolean excludeDestination(String destName) {
		String destPattern = null;
		boolean match = false;

		if (exclDestList.size() == 0) {
			return false;
		} // end if

		for (int i = 0; i < exclDestList.size(); i++) {
			destPattern = (String) exclDestList.get(i);
			if (destName.indexOf(destPattern) > -1) {
				match = true;
				break;
			} // end if
		} // end for i

		return match;
	} // end excludeDestination method

	/** Pings remote systems and returns a TreeMap of <destination name, measure value>.
	 * The destination is prepended with the RFC destination's type name
	 */
	TreeMap getDestinationMeasures() {
		// Refreshes the destination grouping (subject to the daily cutoff) before pinging.
		refreshRfcDestinations();

		String dest = null;
		TreeMap returnTbl = new TreeMap();
		try {
			JCoDestinationManager.getDestination(destName);
		} catch (Exception e) {
			printOut("ERROR :getDestinationMeasures :  Exception while getting destination with name " + destName + " : " + e.toString());
			logToErrorFile("ERROR", entity, "getDestinationMeasures : Exception while getting destination with name " + destName + " : "
					+ e.toString());
			return returnTbl;
		} // end try/catch

		printOut("DEBUG : Got destination " + destName);
		JCoFunction function = null;

		Enumeration enumKeys = null;
		String destTypeCode = null;
		String destTypeName = null;
		String rfcHost = null;
		String rfcIpAddr = null;
		JCoStructure rfcStruct = null;
		String rfcSysId = null;
		String rfcDbSys = null;
		String rfcKernelRelease = null;
		String destCommMess = null;
		String destSysMess = null;
		ArrayList destTypeArrList = null;
		String measuredDestinationName = null;
		ArrayList tempList = null;

		// Hashtable key order is unspecified, but results go into a TreeMap, so the returned map
		// is sorted by "<type name>:<destination>".
		enumKeys = destinationTbl.keys();
		while (enumKeys.hasMoreElements()) {

			destTypeCode = (String) enumKeys.nextElement();
			destTypeArrList = (ArrayList) destinationTbl.get(destTypeCode);
			destTypeName = (String) destTypeCodeTbl.get(destTypeCode);

			if (destTypeName == null) {
				destTypeName = "Type " + destTypeCode;
			} // end if

			if (destTypeArrList.size() > 0) {
				printOut("Monitoring destinations for type " + destTypeName);
			} // end if

			// Iterate all destinations for this type
			for (int iDest = 0; iDest < destTypeArrList.size(); iDest++) {

				dest = (String) destTypeArrList.get(iDest);

				// Ping the destination
				function = getFunction("RFC_GET_SYSTEM_INFO");
				// A failed function lookup or execution abandons the remaining destinations of the
				// current type only; the other types are still tried.
				if (function == null) {
					// Skip the remaining destinations of this type
					break;
				} // end if

				function.getImportParameterList().setValue("DESTINATION", dest);

				try {
					setSessID();
					executeFunction(function, false);
				} catch (Exception e) {
					printOut("Error : Exception while executing RFC_GET_SYSTEM_INFO : " + e.toString());
					logToErrorFile("ERROR", entity + " : " + reportingName, "Exception while executing RFC_GET_SYSTEM_INFO : " + e.toString());
					e.printStackTrace();
					endSession();
					// Skip the remaining destinations of this type
					break;
				}
				endSession();

				destCommMess = function.getExportParameterList().getString("DEST_COMMUNICATION_MESSAGE");
				destSysMess = function.getExportParameterList().getString("DEST_SYSTEM_MESSAGE");
				destCommMess = destCommMess.trim();
				destSysMess = destSysMess.trim();

				// 	Read data about the remote system from the remote RFM
				rfcStruct = function.getExportParameterList().getStructure("RFCSI_EXPORT");
				rfcHost = getDDColumn(rfcStruct, "RFCHOST");
				rfcSysId = getDDColumn(rfcStruct, "RFCSYSID");
				rfcDbSys = getDDColumn(rfcStruct, "RFCDBSYS");
				rfcKernelRelease = getDDColumn(rfcStruct, "RFCKERNRL");
				rfcIpAddr = getDDColumn(rfcStruct, "RFCIPADDR");

				// Example: type "3" and destination "PRD" give the key "ABAP connections:PRD";
				// isReachable_dd looks up unreachable rows by this same key.
				measuredDestinationName = destTypeName + ":" + dest;

				tempList = new ArrayList();

				// Determine if we got error messages communicating with the remote server
				if (destCommMess.length() == 0 && destSysMess.length() == 0) {
					// Successful connection
					tempList.add(new Double(1));
					printOut("DEEP_DEBUG : Destination " + measuredDestinationName + " reachable.");
				} else {
					// Unsuccessful connection.
					

					if (destCommMess.length() == 0) {
						// Empty messages become "-" so that each field in the detail line is
						// non-empty.
						destCommMess = "-";
					}
					
					if (destSysMess.length() == 0) {
						destSysMess = "-";
					}
					
					printOut("DEEP_DEBUG : Destination " + measuredDestinationName + " unreachable");
					printOut("DEEP_DEBUG : Communication message :  " + destCommMess);
					printOut("DEEP_DEBUG : System message : " + destSysMess);

					tempList.add(new Double(0));

					// Field order is host, IP, communication message, system message, system id,
					// database, kernel release: seven fields joined by fieldSep, with no trailing
					// separator.
					StringBuffer tempString = new StringBuffer();
					
					tempString.append(rfcHost).append(this.fieldSep);
					tempString.append(rfcIpAddr).append(this.fieldSep);
					tempString.append(destCommMess).append(this.fieldSep);
					tempString.append(destSysMess).append(this.fieldSep);
					tempString.append(rfcSysId).append(this.fieldSep);
					tempString.append(rfcDbSys).append(this.fieldSep);
					tempString.append(rfcKernelRelease);

					// Add this destination to the hashtable of unreachable destinations
					unreachableDestDDTbl.put(measuredDestinationName, tempString.toString());
				} // end if

				returnTbl.put(measuredDestinationName, tempList);

			} // end for iDest

		} // end while enumKeys

		printOut("Got destination measures " + returnTbl.toString());
		printOut("Got Unreachable DD : " + unreachableDestDDTbl.toString());
		return returnTbl;
	} // end getDestinationMeasures method

	/** Returns the contents of an RFC structure's column.
	 * Returns "-" if the column is empty 
	 */
	String getDDColumn(JCoStructure rfcStruct, String colName) {
		// trim() runs before the null test, so a null column value would throw here rather than
		// map to "-".
		String temp = rfcStruct.getString(colName).trim();
		if (temp == null || temp.length() == 0) {
			temp = "-";
		} // end if
		return temp;
	} // end getDDColumn method

	protected ArrayList getMeasureArrayList() {
		return Jco3MeasureArrayList;
	}

	// **************************************************************************************************
	public static void main(String[] args) {
		// decrypt password if arg entered from commandline
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				// The argument after -password is replaced with its decrypted form before the test
				// is built; a trailing -password with no value would go past the array end.
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}

		AsAbapRfcDnJco3Test test = new AsAbapRfcDnJco3Test(args);
		long startMillis = System.currentTimeMillis();

		test.getDestinationMeasures();

		System.out.println("getDestinationMeasures took " + (System.currentTimeMillis() - startMillis) + " ms.");

	} // end main

} // end AsAbapRfcDnJco3Test class
