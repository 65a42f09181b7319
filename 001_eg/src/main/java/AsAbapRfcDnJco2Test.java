/*
 * Probes the RFC destinations of an ABAP system and reports each one as reachable (1) or
 * unreachable (0). refreshRfcDestinations reads the destination list through
 * RSSEM_RFC_DESTINATIONS_GET at most once a day and groups the selected names by type code in
 * destinationTbl. getDestinationMeasures calls that refresh first, then runs RFC_GET_SYSTEM_INFO
 * against each stored destination over one pooled connection. For unreachable destinations it also
 * records a separator-joined row of host and error data in unreachableDestDDTbl, which keeps
 * growing until freeTest replaces it. The constructor's parameter parsing fixes the
 * include/exclude patterns and per-type flags that the refresh uses for every later selection.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Monitors the availability of the RFC destinations of an ABAP system.
 * Each destination is probed by executing RFC_GET_SYSTEM_INFO against it.
 */
public class AsAbapRfcDnJco2Test extends AsAbapJco2Base {

    /**
     * Returned unchanged by getMeasureArrayList; nothing in this class adds to it.
     */
    protected ArrayList jCo2MeasureArrayList = new ArrayList();
	public static final ArrayList debugMeasureNames = new ArrayList();
	static {
		// Debugging measures
		debugMeasureNames.add("is Available?");
    }
	
	/**
	 * Cap on destinations kept per refresh, counted across all types; the destination that reaches
	 * the cap is still kept, so at most 150 are stored.
	 */
	public static final int MAX_DESTINATIONS = 150;

	/**
	 * Substring patterns from Include_destination_patterns; a destination matching any of them is
	 * monitored whatever its type flag or the exclude list says.
	 */
	public ArrayList inclDestList = new ArrayList();
	/**
	 * Substring patterns from Exclude_destinations_patterns; when this list is non-empty, it alone
	 * decides for destinations not matched by an include pattern, and the per-type flags are
	 * ignored.
	 */
	public ArrayList exclDestList = new ArrayList();
	/**
	 * Maps an RFC type code to the ArrayList of destination names selected for it; replaced
	 * wholesale on each refresh.
	 */
	public Hashtable destinationTbl = new Hashtable(); // Store RFC list plus type
	/**
	 * Maps a type code to Boolean.TRUE or FALSE from the Monitor_* parameters; used only when both
	 * pattern lists are empty.
	 */
	public Hashtable destTypeFlagTbl = new Hashtable();
	/**
	 * Keys are "typeName:destination", values are the separator-joined detail row of an
	 * unreachable destination.
	 */
	public Hashtable unreachableDestDDTbl = new Hashtable();
	
	public static final long destRefreshCutoff = 0x5265c00L; // = 24 * 60 * 60 *1000; A long time = 1 day.
	/**
	 * Zero at start, so the first refresh always runs; it is updated only after a refresh
	 * succeeds.
	 */
	public long lastMillis = 0;
	
	/**
	 * Display names for known type codes; getDestinationMeasures uses "Type <code>" for any code
	 * missing here.
	 */
	public static final Hashtable destTypeCodeTbl;
	static {
		destTypeCodeTbl = new Hashtable();
		destTypeCodeTbl.put("3", "ABAP connections");
		destTypeCodeTbl.put("I", "Internal connections");
		destTypeCodeTbl.put("L", "Logical connections");
		destTypeCodeTbl.put("S", "SNA/CPI-C connections");
		destTypeCodeTbl.put("T", "TCP/IP connections");
		destTypeCodeTbl.put("X", "ABAP driver connections");
	}
	
	/**
	 * Shared lock for the one-time lookup of fieldSep across all instances.
	 */
	private static String syncLock = new String("x");
	

	////////////////////////////////////////////////////       CONSTRUCTOR        ///////////////////////////////////////////////
	/**
	 * Construct an instance of AsAbapRfcDnJco2Test.
	 * @param initArgs  String[] list of parameters to options.
	 */
	public AsAbapRfcDnJco2Test(String[] initArgs) {
		super(initArgs);
		setMeasureCount(measureCount);
		
		String plainString = null;
		
		// --- Parse destination names to include by default -------------------		
		
		plainString = this.getValueForParam("Include_destination_patterns");
		// The literal "none", in any case, means no patterns, the same as a missing parameter.
		if (plainString != null && !plainString.equalsIgnoreCase("none")) {
			StringTokenizer st = new StringTokenizer(plainString, ",");
			while (st.hasMoreTokens()) {
				String destnName = st.nextToken();
		        this.inclDestList.add(destnName);
		    }
		}
		this.printOut("Destination patterns to include by default : "+this.inclDestList.toString());
		
		// --- Parse destination names to exclude by default -------------------		
		plainString = this.getValueForParam("Exclude_destinations_patterns");
		if (plainString != null && !plainString.equalsIgnoreCase("none")) {
			StringTokenizer st = new StringTokenizer(plainString, ",");
			while (st.hasMoreTokens()) {
				String destnName = st.nextToken();
		        this.exclDestList.add(destnName);
		    }
		}
		this.printOut("Destination patterns to exclude by default : "+this.exclDestList.toString());
		
		// --- Check whether ABAP connections should be monitored. Default = YES -------------------
		plainString = this.getValueForParam("Monitor_ABAP_connections");
		// Only an explicit "no" disables a type; a missing or any other value leaves it enabled,
		// and the same holds for the five checks below.
		if (plainString != null && plainString.equalsIgnoreCase("no")) {
			this.destTypeFlagTbl.put("3", Boolean.FALSE);
		}
		else {
			this.destTypeFlagTbl.put("3", Boolean.TRUE);
		}
		
		// --- Check whether INTERNAL connections should be monitored. Default = YES -------------------
		plainString = this.getValueForParam("Monitor_internal_connections");
		if (plainString != null && plainString.equalsIgnoreCase("no")) {
			this.destTypeFlagTbl.put("I", Boolean.FALSE);
		}
		else {
			this.destTypeFlagTbl.put("I", Boolean.TRUE);
		}
		
		// --- Check whether LOGICAL connections should be monitored. Default = YES -------------------
		plainString = this.getValueForParam("Monitor_logical_connections");
		if (plainString != null && plainString.equalsIgnoreCase("no")) {
			this.destTypeFlagTbl.put("L", Boolean.FALSE);
		}
		else {
			this.destTypeFlagTbl.put("L", Boolean.TRUE);
		}
		
		// --- Check whether SNA/CPI-C connections should be monitored. Default = YES -------------------
		plainString = this.getValueForParam("Monitor_SNA/CPI-C_connections");
		if (plainString != null && plainString.equalsIgnoreCase("no")) {
			this.destTypeFlagTbl.put("S", Boolean.FALSE);
		}
		else {
			this.destTypeFlagTbl.put("S", Boolean.TRUE);
		}
		
		// --- Check whether TCP/IP connections should be monitored. Default = YES -------------------
		plainString = this.getValueForParam("Monitor_TCPIP_connections");
		if (plainString != null && plainString.equalsIgnoreCase("no")) {
			this.destTypeFlagTbl.put("T", Boolean.FALSE);
		}
		else {
			this.destTypeFlagTbl.put("T", Boolean.TRUE);
		}
		
		// --- Check whether ABAP driver connections should be monitored. Default = YES -------------------
		plainString = this.getValueForParam("Monitor_ABAP_driver_connections");
		if (plainString != null && plainString.equalsIgnoreCase("no")) {
			this.destTypeFlagTbl.put("X", Boolean.FALSE);
		}
		else {
			this.destTypeFlagTbl.put("X", Boolean.TRUE);
		}
		
		//---------------------------------------------------------------------------
		
		this.printOut("destTypeFlagTbl is "+this.destTypeFlagTbl.toString());

		// Checked again inside the lock so that, when two instances race, only the first fetches
		// the separator from EgTesterInfo.
		if (fieldSep.length() == 0) {
	    	synchronized (syncLock) {
	    		if (fieldSep.length() == 0) {
					 EgTesterInfo eti = new EgTesterInfo("agent");
					 fieldSep = eti.getDDSeparator1(); // value is NOT instance specific...
				}
			}
		 }


	}// END : void constructor
	
    
    ////////////////////////////////////////////////////       free test        ///////////////////////////////////////////////
	/**
	 * Resets unreachableDestDDTbl so that it will be rebuilt.
	 */
	public void freeTest() {
		// getDestinationMeasures only adds entries, so this is the only place where entries of
		// destinations that later recover are dropped.
		this.unreachableDestDDTbl = new Hashtable();
		return;
	}

	////////////////////////////////////////////////////       refreshRfcDestinations        ///////////////////////////////////////////////
	/**
	 * Queries the latest list of RFC destinations.
	 * Stores it in <code> destinationTbl </code> for future use.
	 */
	public void refreshRfcDestinations() {
		
		// Refresh only if one day has elapsed since the last refresh
		long thisMillis = System.currentTimeMillis();
		long diffMillis = thisMillis - this.lastMillis;
		
		// With the one-day cutoff, two calls an hour apart give diffMillis of about 3,600,000,
		// which is below the cutoff, so the cached destinationTbl is kept.
		if (diffMillis <= destRefreshCutoff) {
			return;
		}
		
		this.printOut("Querying list of RFC destinations. Diff millis is "+diffMillis);
		// The table is cleared before the connection and the call can fail; on those early returns
		// it stays empty and lastMillis is unchanged, so the next call retries.
		this.destinationTbl = new Hashtable();
		
		JCO.Client connClient = null;
		try {
			connClient = this.getConnection();
		}
		catch (Exception ex) {
			this.printOut("ERROR : Exception while getting connection from pool "+this.thisServer+" : "+ex.toString());
			this.logToErrorFile("ERROR", this.entity+"  "+this.thisServer, "Exception while getting connection from pool "+this.thisServer+" : "+ex.toString());
			// connClient is still null here; releasing it keeps the error path the same as the
			// others.
			this.releaseClient(connClient);
			return;
		}

		String rfmName = "RSSEM_RFC_DESTINATIONS_GET";
		JCO.Function fn = this.createFunction(rfmName);
		if (fn == null) {
			this.releaseClient(connClient);
			return;
		}
		try {
			this.executeFunction(fn, connClient, false);
		}
		catch (Exception ex) {
			this.printOut("Error : Exception while executing "+rfmName+" : "+ex.toString());
			this.logToErrorFile("ERROR", this.entity+" : "+this.reportingName, "Exception while executing "+rfmName+" : "+ex.toString());
			ex.printStackTrace();
			this.releaseClient(connClient);
			return;
		}

		JCO.Table tbl = fn.getTableParameterList().getTable("ET_RFCDEST");
		String destnName = null;
		String destnType = null;	
		String nextDestn = null;
		int usefulDestinations = 0;
		StringBuffer skippedDestinationsBuf = new StringBuffer();
		
		for (int i = 0; i < tbl.getNumRows(); i++) {
			boolean skipProcessing = false;
			tbl.setRow(i);
			destnName = tbl.getString("RFCDEST");
			destnType = tbl.getString("RFCTYPE").trim();
			
			// Blank types and types G and H are never monitored; they only appear in the skipped
			// list that is printed.
			if (destnType != null && destnType.length() > 0 && (!destnType.equals("G") && !destnType.equals("H")) ) {
				ArrayList destnArrlist = (ArrayList) this.destinationTbl.get(destnType);
				if (destnArrlist == null) {
					destnArrlist = new ArrayList();
					this.destinationTbl.put(destnType, destnArrlist);
				}
				Boolean destFlagObj = (Boolean) this.destTypeFlagTbl.get(destnType);
				if (destFlagObj == null) {
					// Unknown destination type; don't know what to do here. Printing it out should be enough.
					this.printOut("Unknown RFC destination type "+destnType);
					destFlagObj = Boolean.TRUE;
				}
				
				// Selection order, e.g. with include "PRD" and exclude "TEST": "PRD_TEST" is kept
				// by the include, "QA_TEST" is skipped, and "QA1" is kept even if its type flag is
				// FALSE, because a non-empty exclude list takes over from the flags.
				if (this.inclDestList.size() > 0 && includeDestination(destnName)) {
					// Explicitly INCLUDED in inclDestList; therefore, processed.
				}
				else if (this.exclDestList.size() > 0) {
						// Excluded via exclDestList are skipped; all others are processed.
						skipProcessing = excludeDestination(destnName);
				}
				else if (destFlagObj.booleanValue()) {	// Not explicitly excluded or included, so use destnType level.
					// Flagged for default inclusion, so processed.
				}
				else {
					// This destination type is flagged for default exclusion, and no pattern selected this destination, so skip..
					skipProcessing = true;				
				}
				
				if (!skipProcessing) {
					nextDestn = destnName;
					destnArrlist.add(nextDestn);
					usefulDestinations++;
				    // usefulDestinations counts across all types, so one large type can use up the
				    // whole cap and leave later rows unread.
				    if (usefulDestinations >= MAX_DESTINATIONS) {
						this.printOut("Warning! Too many RFC destinations : "+usefulDestinations+" encountered. Skipping any remaining destinations");
						this.logToErrorFile("warning", this.entity, "Too many RFC destinations : "+usefulDestinations+" encountered. Skipping any remaining destinations");
						this.printOut("DEBUG : RFM output : "+ tbl.toString());
						break; // out of For loop !!
				    }
				}
			}
			else {
				skippedDestinationsBuf.append(destnType+"/ "+destnName);
			}
		}  // END : loop through the destinations
		this.printOut("Destinations skipped : "+skippedDestinationsBuf.toString());
		this.printOut("Got "+usefulDestinations+" destinations");
		this.printOut("DEBUG : destinations collected by type : "+this.destinationTbl.toString());
		
		// Set only after the whole table has been read, so a refresh that fails partway is retried
		// on the next call.
		this.lastMillis = thisMillis;
		this.releaseClient(connClient);
		
	}// END : refreshRfcDestinations()
	
	
	/**
	 * Substring match: pattern "PRD" selects both "PRD100" and "XPRD"; an empty list accepts
	 * everything, though the refresh only calls this when the list is non-empty.
	 */
	boolean includeDestination(String destn) {
		String nextDestn = null;
		if (this.inclDestList.size() == 0) {
			return true;
		}
	    for (int i=0; i< this.inclDestList.size(); i++) {
	   		nextDestn = (String) this.inclDestList.get(i);
	   		if (destn.indexOf(nextDestn) > -1) {
	   			return true;
	   		}
	    }
	    return false;
	}

	
	/**
	 * Mirror of includeDestination with the opposite default: an empty list excludes nothing.
	 */
	boolean excludeDestination(String destn) {
		if (this.exclDestList.size() == 0) {
			return false;
		}
		String nextDestn = null;
	    for (int i=0; i< this.exclDestList.size(); i++) {
	   		nextDestn = (String) this.exclDestList.get(i);
	   		if (destn.indexOf(nextDestn) > -1) {
	   			return true;
	   		}
	    }
	    return false;
	}

	//////////////////////////////////////////        getDestinationMeasures        ///////////////////////////////////////////////
	/**
	 * Returns a TreeMap of Measure Names to ArrayList of Measures.
	 * Each measure is a Double object.
	 */
	TreeMap getDestinationMeasures() {

		// May do nothing if the last refresh was under a day ago, in which case the cached
		// destinationTbl drives the probes.
		this.refreshRfcDestinations();
		String funnName = null;
		String commMsg = null;
		String sysMsg = null;
		ArrayList measureArrayList = null;
		String nextDestn = null;
		JCO.Function fn = null;
		JCO.Client connClient = null;
		String typeName = null;
		String dest = null;
		TreeMap tMap = new TreeMap();
		  
		try {
			connClient = this.getConnection();
		}
		catch (Exception ex) {
			this.printOut("ERROR : Exception while getting connection from pool for monitoring RFC destinations : "+this.thisServer+" : "+ex.toString());
			this.logToErrorFile("ERROR", this.entity+"  "+this.thisServer, "Exception while getting connection from pool for monitoring RFC destinations : "+this.thisServer+" : "+ex.toString());
			this.releaseClient(connClient);
			return tMap;
		}
				
		// --- Loop through the destination Types hashtable  -------------------
		for (Enumeration e = this.destinationTbl.keys() ; e.hasMoreElements() ;) {
			
			measureArrayList = null;
			nextDestn = null;
			fn = null;
			commMsg = null;
			sysMsg = null;
			typeName = null;
			dest = null;
			
			String nextDestType = (String) e.nextElement();
			
			ArrayList destnArrlist = (ArrayList) this.destinationTbl.get(nextDestType);
			
		    typeName = (String) this.destTypeCodeTbl.get(nextDestType);
		    if (typeName == null) {
		    	typeName = "Type "+nextDestType;
		    }
		    
			if (destnArrlist.size() > 0) {
				this.printOut("Monitoring destinations for type "+typeName);
			}
		    
			// --- Loop through the destinations in the List -------------------
			
		    for (int dstCtr = 0; dstCtr < destnArrlist.size(); dstCtr++) {
		    	measureArrayList = null;
				fn = null;
				funnName = null;
		    	commMsg = null;
		    	sysMsg = null;
		    					
		    	nextDestn = (String) destnArrlist.get(dstCtr);
		    	
		        funnName = "RFC_GET_SYSTEM_INFO";
			    fn = this.createFunction(funnName);
			    // A break here or in the catch below ends only the current type's loop; the
			    // remaining types are still probed on the same connection.
			    if (fn == null) {
			    	break;
			    }
				// RFC_GET_SYSTEM_INFO runs on the monitored system and is pointed at the
				// destination to test, so the outcome shows in its export messages rather than in
				// an exception.
				fn.getImportParameterList().setValue(nextDestn, "DESTINATION");
			  
				try {
					this.executeFunction(fn, connClient, false);
				}
				catch (Exception ex) {
					// Log Message
					this.printOut("Error : Exception while executing "+funnName+" : "+ex.toString());
					this.logToErrorFile("ERROR", this.entity+" : "+this.reportingName, "Exception while executing "+funnName+" : "+ex.toString());
					ex.printStackTrace();
					break;
				}
				  
				String commMessage = fn.getExportParameterList().getString("DEST_COMMUNICATION_MESSAGE");
				String sysMessage = fn.getExportParameterList().getString("DEST_SYSTEM_MESSAGE");
				commMsg = commMessage.trim();
				sysMsg = sysMessage.trim();
				
				// Get DD information 
				JCO.Structure strut = fn.getExportParameterList().getStructure("RFCSI_EXPORT");
				String rfcHost = this.getDDColumn(strut, "RFCHOST");

				// sid
				String rfcSid = this.getDDColumn(strut, "RFCSYSID");
				String dbFlavor = this.getDDColumn(strut, "RFCDBSYS");
				String kernRel = this.getDDColumn(strut, "RFCKERNRL");
				String rfcIpAddr = this.getDDColumn(strut, "RFCIPADDR");
				
			    dest = typeName+":"+nextDestn;

				measureArrayList = new ArrayList();
			    // Both messages empty means the call through the destination worked, so 1 is
			    // recorded; any text in either one marks it unreachable with 0.
			    if (commMsg.length() == 0 && sysMsg.length() == 0) {
					measureArrayList.add(new Double(1));
					this.printOut("DEEP_DEBUG : Destination "+dest+" reachable.");
			    }
			    else {
			    	StringBuffer buf = null;
			    	// Blank messages become "-" so the detail row below never holds an empty
			    	// field.
			    	if (commMsg.length() == 0) {
			    		commMsg = "-";
			    	}
			    	if (sysMsg.length() == 0) {
			    		sysMsg = "-";
			    	}
					this.printOut("DEEP_DEBUG : Destination "+dest+" unreachable");
					this.printOut("DEEP_DEBUG : Communication message :  " + commMsg);
					this.printOut("DEEP_DEBUG : System message : " + sysMsg);
					measureArrayList.add(new Double(0));
					buf = new StringBuffer();
					// Row layout is host, IP address, communication message, system message, SID,
					// database system, kernel release, separated by fieldSep with no trailing
					// separator.
					buf.append(rfcHost).append(this.fieldSep);
					buf.append(rfcIpAddr).append(this.fieldSep);
					buf.append(commMsg).append(this.fieldSep);
					buf.append(sysMsg).append(this.fieldSep);
					buf.append(rfcSid).append(this.fieldSep);
					buf.append(dbFlavor).append(this.fieldSep);
					buf.append(kernRel);
					// A later failure for the same key overwrites the row, but success does not
					// remove it.
					this.unreachableDestDDTbl.put(dest, buf.toString());
			    }
			    // One single-element list per destination, e.g. "TCP/IP connections:MYDEST" ->
			    // [0.0].
			    tMap.put(dest, measureArrayList);
			} // END :  for (int dstCtr = 0; dstCtr < destnArrlist.size(); dstCtr++). Loop for Destinations of one type
		}	   // END :  for (Enumeration e = this.destinationTbl.keys() ; e.hasMoreElements() ;)  // Loop for Destination Types
		
		this.printOut("Got destination measures "+tMap.toString());
		this.printOut("Got Unreachable DD : " + this.unreachableDestDDTbl.toString());

		this.releaseClient(connClient);
		return tMap;
	}//------------ End method : getDestinationMeasures() ---------------

	
	/**
	 * Returns the trimmed field value, or "-" when it is blank, so the detail rows always have a
	 * value in every column.
	 */
	String getDDColumn(JCO.Structure strut, String keyField) {
		String keyStr = strut.getString(keyField).trim();
		if (keyStr != null && keyStr.length() != 0) {
			return keyStr;
		}
		else {
			return "-";
		}
	}
	
	protected ArrayList getMeasureArrayList() {
		return this.jCo2MeasureArrayList;
	}

	/**
	 * Command-line entry point that runs one probe pass and prints how long it took.
	 */
	public static void main(String[] args) {
		// Decrypt the password argument
		String encrPass = null;
		for (int i = 0; i < args.length; i++) {
			// The value after -password is replaced by its EgCrypt.decrypt result before the
			// arguments reach the constructor; only the first occurrence is handled.
			if (args[i].equalsIgnoreCase("-password") ) {
				encrPass = args[i+1];
				String decryptedPass = EgCrypt.decrypt( encrPass);
				args[i+1] = decryptedPass;
				break;
			}
		}
		AsAbapRfcDnJco2Test impl = new AsAbapRfcDnJco2Test(args );
		long startMillis =  System.currentTimeMillis();
		impl.getDestinationMeasures();
		long endMillis =  System.currentTimeMillis();
		System.out.println("getDestinationMeasures took "+(endMillis-startMillis)+" ms.");
	}

}
