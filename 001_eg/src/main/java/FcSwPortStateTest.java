/*
 * Polls per-port state, status, speed and error counters through two SNMP walks and reports one
 * 12-value sample per port through addNewMeasure. The constructor reads the debug and discovery
 * parameters and the manager version, and that version picks one of two code mappings in
 * computeMeasures. Each cycle runs start(), then the two walks, whose rows are split into
 * per-column tables keyed by row index. getDiff then compares the counter tables with the previous
 * cycle's tables, and finish() keeps the current tables as the next baseline. Counter deltas
 * therefore need two completed cycles; until then they are -5.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FcSwPortStateTest extends EgSnmpGenericTest {

    /**
     * Root of the first walk. computeMeasures sorts its rows by their first suffix component into
     * the state, status, name, port, speed, control and hardware tables.
     */
    private static String startOid1 = ".1.3.6.1.3.94.1.10.1";

    /**
     * Root of the second walk. Its rows with column numbers 3, 9, 39, 40, 41, 43 and 44 feed the
     * seven counter tables.
     */
    private static String startOid2 = ".1.3.6.1.3.94.4.5.1";

    /**
     * Counter tables from the last cycle that got past both walks. finish() replaces them and
     * getDiff compares against them. They start empty, so the first cycle's deltas are all -5.
     */
    private Hashtable  prevErrors               =  new Hashtable();
    private Hashtable  prevInputBuffFull        =  new Hashtable();
    private Hashtable  prevLinkFail		=  new Hashtable();
    private Hashtable  prevCrc			=  new Hashtable();
    private Hashtable  prevInTxWord		=  new Hashtable();
    private Hashtable  prevSigLoss		=  new Hashtable();
    private Hashtable  prevSyncLoss		=  new Hashtable();
    /**
     * Every port key reported so far. It only grows. With discoverByState on, a port whose raw
     * state is 3 is skipped unless its key is already here.
     */
    private ArrayList  discoverList		=  new ArrayList();
    /**
     * State of the port being built in the newer-manager branch. getVal reads it and forces every
     * counter to -5 when it is 0. The older branch never assigns it, so there it stays -5.
     */
    private int state = -5;
    /**
     * Manager version as a number, set once in the constructor. computeMeasures takes the newer
     * mapping when it is above 5.2.
     */
    private double version_d                    =  5.6;

	/**
	 * Per-port text labels for the raw state, status, control and hardware codes, keyed by the
	 * reported port key. Only the older-manager branch fills them, and freeTest empties them each
	 * cycle.
	 */
	public Hashtable ddState = null, ddStatus = null, ddControl = null, ddHardware = null;
	/**
	 * The same four columns as the raw strings from the walk, keyed the same way as the labels.
	 */
	public Hashtable ddStateId = null, ddStatusId = null, ddContId = null, ddHwId = null;

    /**
     * Raw counter values of the current cycle, keyed by row index. start() replaces them before
     * the walks, and finish() hands them to the prev tables.
     */
    Hashtable errors		= new Hashtable();
    Hashtable buffFull	= new Hashtable();
    Hashtable linkFails	= new Hashtable();
    Hashtable crcs		= new Hashtable();
    Hashtable inTxWord	= new Hashtable();
    Hashtable sigLoss	= new Hashtable();
    Hashtable syncLoss	= new Hashtable();
    boolean debug                               = false;
    private boolean discoverState=false;

    /**
     * New tables are needed each cycle because finish() made the prev fields point at the old
     * ones. Refilling the old tables would overwrite the baseline that getDiff compares against.
     */
    private void start() {
	errors		= new Hashtable();
	buffFull	= new Hashtable();
	linkFails	= new Hashtable();
	crcs		= new Hashtable();
	inTxWord	= new Hashtable();
	sigLoss		= new Hashtable();
	syncLoss	= new Hashtable();
    }

    /**
     * Text label for a raw state code, used only for ddState. Any code outside 1 to 5, including
     * the -5 from getInteger, gives "-".
     */
    private String getState(int state) {
		switch(state) {
			case 1	:	return "unknown";
			case 2	:	return "online";
			case 3	:	return "offline";
			case 4	:	return "bypassed";
			case 5	:	return "diagnostics";
			default	:	{ return "-"; }
		}
    }

    /**
     * Text label for a raw status code, used only for ddStatus. Codes outside 1 to 9 give "-".
     */
    private String getStatus(int status) {
		switch (status) {
			case 1 : return "Unknown";
			case 2	: return "Unused";
			case 3	: return "Ready";
			case 4	: return "Warning";
			case 5	: return "Failure";
			case 6	: return "Not participating";
			case 7	: return "Initializing";
			case 8	: return "Bypass";
			case 9	: return "Ols";
			default	: return "-";
		}
    }

    /**
     * Text label for a raw control code, used only for ddControl. Codes outside 1 to 8 give "-".
     */
    private String getControlStatus(int status) {
		switch (status) {
			case 1 : return "Unknown";
			case 2	: return "Invalid";
			case 3	: return "Reset connection unit Port";
			case 4	: return "Bypass connection unit Port";
			case 5	: return "UnBypass connection unit Port";
			case 6	: return "Offline connection unit Port";
			case 7	: return "Online connection unit Port";
			case 8	: return "Reset connection unit Port Counters";
			default	: return "-";
		}
    }

    /**
     * Text label for a raw hardware code, used only for ddHardware. Codes outside 1 to 8 give "-".
     */
    private String getHardwareStatus(int status) {
		switch (status) {
			case 1 : return "Unknown";
			case 2	: return "Failed";
			case 3	: return "Bypassed";
			case 4	: return "Active";
			case 5	: return "Loopback";
			case 6	: return "Txfault";
			case 7	: return "NoMedia";
			case 8	: return "LinkDown";
			default	: return "-";
		}
    }

     /**
      * Returns, for each index in current, how much its counter rose since previous, as a Double.
      * An index absent from previous gets -5, and so does a drop: converted values of 90 now and
      * 100 before give -10, stored as -5, while 120 and 100 give 20. A null table gives an empty
      * result. An index whose conversion throws is left out, and getVal then reports -5 for it.
      */
     private Hashtable getDiff(Hashtable current, Hashtable previous) {
	Hashtable diff = new Hashtable();
	if (current == null || previous == null) return diff;
	String key, val, prevVal;
	for (Enumeration e = current.keys(); e.hasMoreElements();) {
	    key = (String) e.nextElement();
	    val = (String) current.get(key);
	    prevVal = (String) previous.get(key);
	    if (prevVal == null) {
		diff.put(key, new Double(-5));
		continue;
	    }
	    if(val == null) {
		continue;
	    }
	    try {
		double lType = OctetToInteger(val) - OctetToInteger(prevVal);
		if (debug) System.out.println("[FcSwPortStateTest] Differential Value ===>" + lType);
		if (lType < 0 ) {
		    lType = -5;
		}
		diff.put(key, new Double (lType) );
	    }
	    catch (Exception ex) {
		ex.printStackTrace();
	    }
	}

	return diff;
    }

    /**
     * Keeps this cycle's tables as the baseline for the next getDiff. It runs after the catch, so
     * a caught exception still moves the baseline. An early return, when a walk fails or is empty,
     * skips it and leaves the old baseline in place.
     */
    private void finish() {
	prevErrors		= errors;
	prevInputBuffFull	= buffFull;
	prevCrc			= crcs;
	prevLinkFail		= linkFails;
	prevInTxWord		= inTxWord;
	prevSigLoss		= sigLoss;
	prevSyncLoss		= syncLoss;
    }

    /**
     * Declares 12 measures, matching the 12 values computeMeasures adds per port. The debug and
     * discoverByState parameters turn on only for true or yes in any letter case; any other value
     * leaves them off.
     */
    public FcSwPortStateTest(String[] input) {
	super(input);
	setMeasureCount(12);
	isDynamicInfoTest = true;

	String dbg  = getValueForParam("debug");
      String discover = getValueForParam("discoverByState");
      if(discover!=null && (discover.equalsIgnoreCase("true") || discover.equalsIgnoreCase("yes"))){
          discoverState =true;
       }
	if (dbg == null) debug = false;
	if (dbg != null && (dbg.equalsIgnoreCase("true") || dbg.equalsIgnoreCase("yes"))) debug = true;

	// Determine manager version
	IniFile ini1=new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
	String  version=ini1.getValue("MANAGER_SETTINGS", "ManagerVersion");
	if (debug) System.out.println("[FcSwPortStateTest] version :"+version);
	if((version != null) && !version.equals(""))
	{
		// Drops the last dot-separated part, so "5.6.1" becomes "5.6" and parses to 5.6; a value
		// with no dot is parsed as it is. A result that does not parse falls back to 5.6. If the
		// ini value is absent, version_d keeps its initial value of 5.6.
		String versionStringd=version;
		if(version.lastIndexOf(".") >= 0)
			versionStringd=version.substring(0,version.lastIndexOf("."));
		if (debug) System.out.println("[FcSwConnUnitTest] Manager Version After substring :"+versionStringd);
		try
		{
			version_d=Double.parseDouble(versionStringd);
		}catch(Exception e)
		{
			version_d=Double.parseDouble("5.6");
			System.out.println("[FcSwPortStateTest] Exception e:"+e);
		}
	}
    }

    /**
     * Parses a code taken from the walk. Null, empty or non-numeric text gives -5, which none of
     * the mapping cases in computeMeasures match.
     */
    private int getInteger(String str){
        if(str==null || str.length()==0) return -5;
        int      state = -5  ;
        try{
            state = Integer.parseInt(str);
        }catch(Exception e){
            state = -5;
        }

        return state;
    }

    /**
     * Replaces the eight dd tables with empty ones at the start of each cycle, so they hold only
     * ports seen in the current cycle.
     */
    public void freeTest(){
		ddState = new Hashtable();
		ddStatus = new Hashtable();
		ddControl = new Hashtable();
		ddHardware = new Hashtable();

		ddStateId = new Hashtable();
		ddStatusId = new Hashtable();
		ddContId = new Hashtable();
		ddHwId = new Hashtable();
	}

    /**
     * Both branches share the walk, split and diff steps. They differ in the column that holds the
     * port number (2 or 18), in how codes are mapped, and in filling the dd tables. As an example
     * of the gate, ManagerVersion 5.3.0 gives 5.3 and the first branch, while 5.2.1 gives 5.2,
     * which is not above 5.2, so the second.
     */
    public void computeMeasures(Hashtable inputs) {
        if(version_d > 5.2)
		{
			start();
			Hashtable			state			=  new Hashtable();
			Hashtable			status			=  new Hashtable();
			Hashtable			names			=  new Hashtable();
			Hashtable			ports			=  new Hashtable();
			Hashtable			speeds			=  new Hashtable();
			Hashtable			contStatus		=  new Hashtable();
			Hashtable			hwStatus		=  new Hashtable();
			freeTest();
			if(debug)System.out.println("[FcSwPortStateTest] in  GT 5.3 manager Loop");
			// A failed walk returns before finish(), so the baseline keeps the last good cycle.
			if(!runSnmpCmdForOid(startOid1 )) return ;
			try
			{
				if(lhs == null || lhs.length == 0 ) return;

				for(int i = 0; i < lhs.length; i++)
				{
					// Each suffix starts with a column number. Cutting that prefix and its dot
					// leaves the row index shared by all columns, so "7.16.0" is stored in status
					// under "16.0". The trailing dot keeps "2." from matching "23." rows. lhs is
					// rewritten in place.
					if(lhs[i].startsWith("6.")) {
					    lhs[i] = lhs[i].substring(2);
					    state.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("7.")) {
					    lhs[i] = lhs[i].substring(2);
					    status.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("17.")) {
					    lhs[i] = lhs[i].substring(3);
					    names.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("2.")) {
					    lhs[i] = lhs[i].substring(2);
					    ports.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("15.")) {
					    lhs[i] = lhs[i].substring(3);
					    speeds.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("16.")) {
					    lhs[i] = lhs[i].substring(3);
					    contStatus.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("23.")) {
					    lhs[i] = lhs[i].substring(3);
					    hwStatus.put(lhs[i], rhs[i]);
					}
				}

				if (debug) {
					System.out.println("[FcSwPortStateTest] Snmpwalk state ===> " + state.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Status ===> " + status.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Port Name ===> " + names.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Port Number ===> " + ports.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Speed ===> " + speeds.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Control Status ===> " + contStatus.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Hardware Status ===> " + hwStatus.size() );
				}

				// The second walk reuses lhs and rhs, so the first walk's rows must already be
				// copied into the tables above.
				if(!runSnmpCmdForOid(startOid2 )) return ;

				if(lhs == null || lhs.length == 0 ) return;


				for(int i = 0; i < lhs.length; i++)
				{
					// Counter columns are split the same way. Rows from any other column are
					// ignored.
					if(lhs[i].startsWith("3.")) {
					    lhs[i] = lhs[i].substring(2);
					    errors.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("9.")) {
					    lhs[i] = lhs[i].substring(2);
					    buffFull.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("39.")) {
					    lhs[i] = lhs[i].substring(3);
					    linkFails.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("40.")) {
					    lhs[i] = lhs[i].substring(3);
					    crcs.put(lhs[i], rhs[i]);
					}else if(lhs[i].startsWith("41.")) {
					    lhs[i] = lhs[i].substring(3);
					    inTxWord.put(lhs[i], rhs[i]);
					}
					else if(lhs[i].startsWith("43.")) {
					    lhs[i] = lhs[i].substring(3);
					    sigLoss.put(lhs[i], rhs[i]);
					}
					else if(lhs[i].startsWith("44.")) {
					    lhs[i] = lhs[i].substring(3);
					    syncLoss.put(lhs[i], rhs[i]);
					}
				}

				if (debug) {
					System.out.println("[FcSwPortStateTest] Snmpwalk No of Errors ===> " + errors.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of Buffers Full ===> " + buffFull.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of link Failed ===> " + linkFails.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No Invalid CRC frames rcvd ===> " + crcs.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of invalid words transmitted ===> " + inTxWord.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of Signal Loss ===> " + sigLoss.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of Synchronization Loss ===> " + syncLoss.size() );
				}

				// Each delta table uses the same row index as names, so getVal can look up each
				// port's deltas below.
				Hashtable diffErrors = getDiff(errors, prevErrors);
				Hashtable diffBuffFull = getDiff(buffFull, prevInputBuffFull);
				Hashtable diffCrc = getDiff(crcs, prevCrc);
				Hashtable diffLinkFail = getDiff(linkFails, prevLinkFail);
				Hashtable diffInTxWord = getDiff(inTxWord, prevInTxWord);
				Hashtable diffSigLoss = getDiff(sigLoss, prevSigLoss);
				Hashtable diffSyncLoss = getDiff(syncLoss, prevSyncLoss);
				if(debug)System.out.println("[FcSwPortStateTest ] Name hashTable Content:"+names);
				// The name column drives the loop. A row missing any of the other six columns, or
				// with a blank port number, is skipped. An empty name is allowed and is left out
				// of the key.
				for(Enumeration e=names.keys(); e.hasMoreElements(); ) {
					String index = (String)e.nextElement();
					if(debug)System.out.println("[FcSwPortStateTest ] Index Content:"+index);
					String name = (String)names.get(index);
					String portStr = (String) ports.get(index);
					if(debug)System.out.println("[FcSwPortStateTest ] portNum Content:"+portStr);
					String stat = (String)status.get(index);
					String stt = (String)state.get(index);
					String speedStr = (String)speeds.get(index);
					String cntStatus = (String)contStatus.get(index);
					String hwStat = (String)hwStatus.get(index);
					if(portStr == null || portStr.trim().length() == 0 ||  stat == null || stt == null || name == null || speedStr == null || cntStatus == null || hwStat == null) {
					    continue;
					}
					// Port "5" with name "uplink" becomes key "5:uplink"; with an empty name it
					// stays "5".
					if(name.length() > 0) portStr = portStr + ":" + name;
                                        if(debug)System.out.println(" Port Number  : " + portStr);
					int sttusInt = getInteger(stt);
                       			// The raw code is stored first so the discovery check below sees
                       			// it; the mapping comes only after that check.
                       			this.state             = sttusInt ;

                   			// offline ports are only reported once they have been discovered
                   			if(discoverState && this.state==3 ) {
                       				if(!discoverList.contains(portStr))
                				 	continue;
                    			 }
					// Maps state 1 or 2 to 100 and 3 to 0, and passes any other code, -5 included,
					// through unchanged. A 0 here also makes getVal return -5 for all seven
					// counters of this port.
					if ((sttusInt == 1)		||
					(sttusInt == 2) )
                                                 this.state= 100;
					else if(sttusInt == 3) this.state= 0;

					int statusInt = getInteger(stat);
					// Status 1 becomes 3, 2 becomes 4, 3 becomes 100, 4 becomes 1 and 5 becomes 2;
					// any other code passes through unchanged.
					if (statusInt ==  1) statusInt = 3;
					else if (statusInt ==  2) statusInt = 4;
					else if (statusInt ==  3) statusInt = 100;
					else if (statusInt ==  4) statusInt = 1;
					else if (statusInt ==  5) statusInt = 2;

					int contInt = getInteger(cntStatus);

					// Control 6 becomes 0 and 7 becomes 100; any other code passes through
					// unchanged.
					if (contInt == 6) contInt = 0;
					else if (contInt == 7) contInt = 100;

					int hwInt = getInteger(hwStat);

					// Hardware codes 1 to 6 become 4, 3, 5, 100, 6 and 1, and 8 becomes 2; 7 and
					// any other code pass through unchanged.
					if (hwInt == 1) hwInt = 4;
					else if (hwInt == 2) hwInt = 3;
					else if (hwInt == 3) hwInt = 5;
					else if (hwInt == 4) hwInt = 100;
					else if (hwInt == 5) hwInt = 6;
					else if (hwInt == 6) hwInt = 1;
					else if (hwInt == 8) hwInt = 2;

					// The sample order must match the measure order: four mapped codes, then
					// speed, then deltas for errors, buffer full, CRC, link failure, invalid
					// words, signal loss and sync loss. CRC comes before link failure here, unlike
					// the walk's column order.
					ArrayList sample = new ArrayList();
					sample.add(new Double(this.state));
                    sample.add(new Double(statusInt));
                    sample.add(new Double(contInt));
                    sample.add(new Double(hwInt));
                    try {
						// A speed that does not parse as a number is reported as -5.
						sample.add(new Double(speedStr));
					}catch (Exception e2) {
							sample.add(new Double(-5));
					}
                    sample.add(getVal(diffErrors, index));
                    sample.add(getVal(diffBuffFull, index));
                    sample.add(getVal(diffCrc, index));
                    sample.add(getVal(diffLinkFail, index));
                    sample.add(getVal(diffInTxWord, index));
                    sample.add(getVal(diffSigLoss, index));
                    sample.add(getVal(diffSyncLoss, index));

                    if (debug) System.out.println("[FcSwPortStateTest] ===> " + portStr + " ===> " +sample);
                    addNewMeasure(portStr, sample);
                    // Only ports that were actually reported are remembered, which is what later
                    // lets a state-3 port through the discovery check.
                    if(!discoverList.contains(portStr))
                	 discoverList.add(portStr);
				}

			}
			catch(Exception e)
			{
				logToErrorFile("[FcSwPortStateTest].computeMeasures()", "Exception ", e.toString());
			}
			finish();
		}else
		{
			// Older-manager branch: the same walks and diffs, but the port number comes from
			// column 18, codes are folded to 1, 0 or 2, and the dd tables are filled.
			if(debug)System.out.println("[FcSwPortStateTest] Else block in  5.2 manager Loop");
			start();
			Hashtable			state			=  new Hashtable();
			Hashtable			status			=  new Hashtable();
			Hashtable			names			=  new Hashtable();
			Hashtable			ports			=  new Hashtable();
			Hashtable			speeds			=  new Hashtable();
			Hashtable			contStatus		=  new Hashtable();
			Hashtable			hwStatus		=  new Hashtable();
			freeTest();
			if(!runSnmpCmdForOid(startOid1 )) return ;
			try
			{
				if(lhs == null || lhs.length == 0 ) return;

				for(int i = 0; i < lhs.length; i++)
				{
					if(lhs[i].startsWith("6.")) {
					    lhs[i] = lhs[i].substring(2);
					    state.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("7.")) {
					    lhs[i] = lhs[i].substring(2);
					    status.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("17.")) {
					    lhs[i] = lhs[i].substring(3);
					    names.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("18.")) {
					    lhs[i] = lhs[i].substring(3);
					    ports.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("15.")) {
					    lhs[i] = lhs[i].substring(3);
					    speeds.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("16.")) {
					    lhs[i] = lhs[i].substring(3);
					    contStatus.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("23.")) {
					    lhs[i] = lhs[i].substring(3);
					    hwStatus.put(lhs[i], rhs[i]);
					}
				}

				if (debug) {
					System.out.println("[FcSwPortStateTest] Snmpwalk state ===> " + state.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Status ===> " + status.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Port Name ===> " + names.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Port Number ===> " + ports.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Speed ===> " + speeds.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Control Status ===> " + contStatus.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk Hardware Status ===> " + hwStatus.size() );
				}

				if(!runSnmpCmdForOid(startOid2 )) return ;

				if(lhs == null || lhs.length == 0 ) return;


				for(int i = 0; i < lhs.length; i++)
				{
					if(lhs[i].startsWith("3.")) {
					    lhs[i] = lhs[i].substring(2);
					    errors.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("9.")) {
					    lhs[i] = lhs[i].substring(2);
					    buffFull.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("39.")) {
					    lhs[i] = lhs[i].substring(3);
					    linkFails.put(lhs[i], rhs[i]);
					} else if(lhs[i].startsWith("40.")) {
					    lhs[i] = lhs[i].substring(3);
					    crcs.put(lhs[i], rhs[i]);
					}else if(lhs[i].startsWith("41.")) {
					    lhs[i] = lhs[i].substring(3);
					    inTxWord.put(lhs[i], rhs[i]);
					}
					else if(lhs[i].startsWith("43.")) {
					    lhs[i] = lhs[i].substring(3);
					    sigLoss.put(lhs[i], rhs[i]);
					}
					else if(lhs[i].startsWith("44.")) {
					    lhs[i] = lhs[i].substring(3);
					    syncLoss.put(lhs[i], rhs[i]);
					}
				}

				if (debug) {
					System.out.println("[FcSwPortStateTest] Snmpwalk No of Errors ===> " + errors.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of Buffers Full ===> " + buffFull.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of link Failed ===> " + linkFails.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No Invalid CRC frames rcvd ===> " + crcs.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of invalid words transmitted ===> " + inTxWord.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of Signal Loss ===> " + sigLoss.size() );
					System.out.println("[FcSwPortStateTest] Snmpwalk No of Synchronization Loss ===> " + syncLoss.size() );
				}

				Hashtable diffErrors = getDiff(errors, prevErrors);
				Hashtable diffBuffFull = getDiff(buffFull, prevInputBuffFull);
				Hashtable diffCrc = getDiff(crcs, prevCrc);
				Hashtable diffLinkFail = getDiff(linkFails, prevLinkFail);
				Hashtable diffInTxWord = getDiff(inTxWord, prevInTxWord);
				Hashtable diffSigLoss = getDiff(sigLoss, prevSigLoss);
				Hashtable diffSyncLoss = getDiff(syncLoss, prevSyncLoss);
				for(Enumeration e=names.keys(); e.hasMoreElements(); ) {
					String index = (String)e.nextElement();
					String name = (String)names.get(index);
					String portStr = (String) ports.get(index);
					String stat = (String)status.get(index);
					String stt = (String)state.get(index);
					String speedStr = (String)speeds.get(index);
					String cntStatus = (String)contStatus.get(index);
					String hwStat = (String)hwStatus.get(index);
					if(portStr == null || portStr.trim().length() == 0 ||
											   stat == null || stt == null || name == null || speedStr == null || cntStatus == null || hwStat == null) {
					    continue;
					}
					if(name.length() > 0) portStr = portStr + ":" + name;
					int sttusInt = getInteger(stt);
					// State 2 gives 1, 3 gives 0 and anything else gives 2. The text label is kept
					// for ddState.
					String strngStt = getState(sttusInt);

					int finalStt = 2;
					if ( sttusInt == 2) {
						finalStt = 1;
					}
					else if ( sttusInt ==  3) {
						finalStt = 0;
					}

					int statusInt = getInteger(stat);
					String strngStatus = getStatus(statusInt);

					// Status 3 gives 1, 4 or 5 give 0, and anything else gives 2.
					int finalStatus = 2;
					if (statusInt == 3) finalStatus = 1;
					else if (statusInt == 4 ||  statusInt == 5)  finalStatus = 0 ;

					int contInt = getInteger(cntStatus);
					String strngCont = getControlStatus(contInt);
					// Control 2 or 6 give 0, 7 gives 1, and anything else gives 2.
					int finalCont = 2;
					if (contInt == 2 || contInt == 6)	finalCont = 0;
					else if (contInt == 7) finalCont = 1;

					int hwInt = getInteger(hwStat);
					String strngHw = getHardwareStatus(hwInt);
					// Hardware 4 gives 1; 2, 6 or 8 give 0; anything else gives 2.
					int finalHw = 2;
					if ( hwInt == 4 ) {
					    finalHw = 1;
					} else if ((hwInt == 2) || (hwInt == 6) || (hwInt == 8) ){
					    finalHw = 0;
					}

					// Uses the same 12-value order as the other branch. this.state is not set
					// here, so getVal does not force counters to -5 by state in this branch.
					ArrayList sample = new ArrayList();
					sample.add(new Double(finalStt));
                    sample.add(new Double(finalStatus));
                    sample.add(new Double(finalCont));
                    sample.add(new Double(finalHw));
                     try {
						sample.add(new Double(speedStr));
					}catch (Exception e2) {
							sample.add(new Double(-5));
					}
                    sample.add(getVal(diffErrors, index));
                    sample.add(getVal(diffBuffFull, index));
                    sample.add(getVal(diffCrc, index));
                    sample.add(getVal(diffLinkFail, index));
                    sample.add(getVal(diffInTxWord, index));
                    sample.add(getVal(diffSigLoss, index));
                    sample.add(getVal(diffSyncLoss, index));

                    if (debug) System.out.println("[FcSwPortStateTest] ===> " + portStr + " ===> " +sample);
                    addNewMeasure(portStr, sample);
                    // Labels and raw codes are stored under the same port key as the measure, so
                    // they line up with it.
                    ddState.put(portStr,strngStt);
                    ddStatus.put(portStr,strngStatus);
                    ddControl.put(portStr,strngCont);
                    ddHardware.put(portStr,strngHw);
                    ddStateId.put(portStr,stt);
                    ddStatusId.put(portStr,stat);
                    ddContId.put(portStr,cntStatus);
                    ddHwId.put(portStr,hwStat);
				}

			}
			catch(Exception e)
			{
				logToErrorFile("[FcSwPortStateTest].computeMeasures()", "Exception ", e.toString());
			}
			finish();
		}

    }

    /**
     * Looks up one port's delta. A null table, a missing key or a value that is not a Double gives
     * -5. Every key also gives -5 while this.state is 0, which in the newer branch means the
     * current port's state mapped to 0.
     */
    private Double getVal(Hashtable table, String key) {
	Double retVal = new Double(-5);
	try {
	    if(table == null) return retVal;
	    retVal = (Double) table.get(key);
	    if (retVal == null) {
		retVal = new Double(-5);
		return retVal;
	    }
	    if(state==0){
	    	retVal = new Double(-5);
	    }

	}
	catch (Exception e) {
	    return retVal;
	}
	return retVal;
    }

    /**
     * Builds the test from command-line parameters and runs one cycle. With no previous cycle,
     * every counter delta comes out -5.
     */
    public static void main(String[] args) {
		FcSwPortStateTest shmt = new FcSwPortStateTest(args);
		shmt.computeMeasures(new Hashtable());
    }
}
