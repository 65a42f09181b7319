/*
 * Polls SNMP tables for every interface whose operational status is up, and reports one row of
 * measures per interface, named by interface name or alias. executeTest drives each run:
 * discoverInterfaces rebuilds v_idOfInterfaces and ifName, then runCiscoStats fetches each table
 * and writes the values with addValueToResultSet. Counter tables go through getDiffValue, which
 * keeps the previous sample of each interface in one of the last* tables, so rates need two runs
 * in a row. When a fetch fails or the set of up interfaces changes, initHashtables drops every
 * baseline. A measure that can't be computed is reported as -5.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Cisco Interface status tests.
 * This test identifies interfaces whose operational status is up, and then fetches
 * various Cisco specific enterprise MIB objects for those interfaces.
 * <p>
 * For each interface the following measures are reported: reliability, delay, load,
 * in and out bandwidth, in queue drops, out queue drops, interface resets, interface
 * restarts, input CRC errors, input abort errors and collisions.  If more measures are
 * configured, the serial input and output rates and the link protocol are reported too.
 */
public class CiscoInterfaceTest extends EgSnmpTest{
    /**
     * Status values that count as up: the numeric form "1" or the text "up", matched without
     * regard to case.
     */
    private static String s_operable = "1";
    private static String s_upoperable = "up";
    /**
     * Divisor of 1048576 that turns bits per unit of timeSinceLastTest into the bandwidth figures.
     */
    private static double MbTob = 1024*1024;

    private static String locInQDrop = ".1.3.6.1.4.1.9.2.2.1.1.26";	
    private static String locOutQDrop = ".1.3.6.1.4.1.9.2.2.1.1.27"; 
    private static String locIfResets = ".1.3.6.1.4.1.9.2.2.1.1.17"; 
    private static String locIfRestarts = ".1.3.6.1.4.1.9.2.2.1.1.18";	
    private static String locInCrc = ".1.3.6.1.4.1.9.2.2.1.1.12"; 
    private static String locInAbort = ".1.3.6.1.4.1.9.2.2.1.1.16"; 
    private static String locIfCollisions = ".1.3.6.1.4.1.9.2.2.1.1.25"; 
    private static String locIfLoad = ".1.3.6.1.4.1.9.2.2.1.1.24"; 

    private static String locIfReliab = ".1.3.6.1.4.1.9.2.2.1.1.22"; 
    private static String locIfDelay = ".1.3.6.1.4.1.9.2.2.1.1.23"; 

    /**
     * Interface indexes, as the SNMP index strings, that were up at the last discovery; getValue
     * and getDiffValue drop rows for any other index.
     */
    private Vector v_idOfInterfaces = new Vector();
    /**
     * Maps interface index to the display name used in the measure string; with -useAlias it holds
     * the merged alias or name.
     */
    private Hashtable ifName;

    private static String nwIfdevOid = ".1.3.6.1.2.1.2.2.1.1";
    private static String nwIfdevnameOid = ".1.3.6.1.2.1.2.2.1.2";
    private static String nwIfdevOperStatOid = ".1.3.6.1.2.1.2.2.1.8";
    private static String nwIfdevSpeedOid = ".1.3.6.1.2.1.2.2.1.5";
    private static String locIn = ".1.3.6.1.2.1.2.2.1.10";
    private static String locOut = ".1.3.6.1.2.1.2.2.1.16";
    private static String nwIfAliasOid = ".1.3.6.1.2.1.31.1.1.1.18";

    private static String locSlowin = ".1.3.6.1.4.1.9.2.2.1.1.30"; /* Input rate of serial interface */
    private static String locSlowout = ".1.3.6.1.4.1.9.2.2.1.1.31"; /* Output rate of serial interface */
    private static String linkprotocol = ".1.3.6.1.4.1.9.2.2.1.1.2";

    private double reliab;
    private double delay;
    private double load;

    /**
     * Previous raw counter value per interface index, one table per counter; getDiffValue reads
     * and replaces them and initHashtables discards them all.
     */
    private Hashtable lastIn = new Hashtable();
    private Hashtable lastInQ = new Hashtable();
    private Hashtable lastOut = new Hashtable();
    private Hashtable lastOutQ = new Hashtable();
    private Hashtable lastReset = new Hashtable();
    private Hashtable lastRestart = new Hashtable();
    private Hashtable lastInCrc = new Hashtable();
    private Hashtable lastInAbort = new Hashtable();
    private Hashtable lastCollision = new Hashtable();

    private Hashtable lastInslow = new Hashtable();
    private Hashtable lastOutslow = new Hashtable();
    
    /**
     * Result column of each measure; columns 13 to 15 are written only when more than 13 output
     * fields are configured.
     */
    private static int reliabIndex = 0;
    private static int reliabPctIndex = 1;
    private static int delayIndex = 2;
    private static int loadIndex = 3;
    private static int inBwIndex = 4;
    private static int outBwIndex = 5;
    private static int inQIndex = 6;
    private static int outQIndex = 7;
    private static int resetIndex = 8;
    private static int restartIndex = 9;
    private static int crcIndex = 10;
    private static int abortIndex = 11;
    private static int collisionIndex = 12;
    private static int slowinIndex = 13;
    private static int slowoutIndex = 14;
    private static int protocolindex = 15;
    
    /**
     * Static, so the count read by the first instance is shared by every later instance.
     */
    private static int numMeasures = 13;
    
    /**
     * Static flag that lets only the first constructed instance query the configured measurement
     * list.
     */
    public static boolean ft = true;
    
    // ------------------------------------------------------------------------
    private boolean useAlias = false;

    // ------------------------------------------------------------------------

    /**
     * The constructor for CiscoInterfaceTest.  Sets the number of measures
     * and parses the optional -useAlias parameter.
     */
    public CiscoInterfaceTest(String[] args) {
	super(args);
	// -------------------------------------------------------
	if(ft) {
	    ft = false;
	    // An empty list still sets the count, to zero; a null list keeps the default of 13.
	    String[] mList = new EgThresholdInfo("agent").
		getMeasurementsForTest("CiscoInterfaceTest");
	    if(mList != null) {
		numMeasures = mList.length;
		mList = null;
	    }
	}
	numOutputFields = numMeasures;
	// --------------------------------------------------------
	// -useAlias True         - use alias
	// -useAlias Yes          - alternate to true
	// -useAlias False        - default use name 
	for(int i = 2; i < args.length; i++)  {
	    if(args[i].equalsIgnoreCase("-useAlias")) {
		i++;
		if(i < args.length) {
		    String valStr = args[i];
		    // Only True or Yes, in any case, turn aliases on; any other value turns them off.
		    if(valStr.equalsIgnoreCase("True")||
		       valStr.equalsIgnoreCase("Yes")) {
			useAlias = true;
		    } else {
			useAlias = false;
		    }
		} // else use last value
	    } 
	}
	// --------------------------------------------------------
    }

    public boolean executeTest() {
	// initTest runs before discovery, since each run rebuilds the interface list before reading
	// any counters.
	initTest();
	discoverInterfaces();
	// With no up interfaces the result sets are still updated, so the run reports nothing rather
	// than stale rows.
	if(v_idOfInterfaces == null || v_idOfInterfaces.size() == 0) {
	    updateAllResultSets(true);
	    return true;
	}
	boolean stats = runCiscoStats();
	updateAllResultSets(true);
	// After a failed fetch every baseline is dropped, so the next run reports -5 for all deltas
	// and then reseeds.
	if(!stats) {
	    initHashtables();
	}
	return true;
    }

    private boolean runCiscoStats() {
	// No names means discovery found nothing usable, which counts as success with nothing to
	// report.
	if(ifName == null || ifName.size() <= 0) {
	    return true;
	}
	// Each fetch returns null when its SNMP walk fails or is empty, and one failure abandons the
	// whole run, so no interface gets partial rows.
	Hashtable rel = getValue(locIfReliab);
	if(rel == null) {
	    return false;
	}
	Hashtable rel2= getValue(locIfLoad);
	if(rel2 == null) {
	    return false;
	}
	Hashtable rel3= getValue(locIfDelay);
	if(rel3 == null) {
	    return false;
	}
	Hashtable inh= getDiffValue(locIn, lastIn);
	if(inh == null) {
	    return false;
	}
	Hashtable outh= getDiffValue(locOut, lastOut);
	if(outh == null) {
	    return false;
	}
	Hashtable inqh= getDiffValue(locInQDrop, lastInQ);
	if(inqh == null) {
	    return false;
	}
	Hashtable outqh= getDiffValue(locOutQDrop, lastOutQ); 
	if(outqh == null) {
	    return false;
	}
	Hashtable resh= getDiffValue(locIfResets, lastReset); 
	if(resh == null) {
	    return false;
	}
	Hashtable resr= getDiffValue(locIfRestarts, lastRestart);
	if(resr == null) {
	    return false;
	}
	Hashtable incrc= getDiffValue(locInCrc, lastInCrc); 
	if(incrc == null) {
	    return false;
	}
	Hashtable inab= getDiffValue(locInAbort, lastInAbort); 
	if(inab == null) {
	    return false;
	}
	Hashtable collision= getDiffValue(locIfCollisions, lastCollision); 
	if(collision == null) {
	    return false;
	}
	Hashtable linkProtocol = getValue(linkprotocol);
	if(linkProtocol == null) {
	    return false;
	}

	// In this order the serial rate counters are fetched even when their columns won't be written,
	// so their baselines stay current.
	Hashtable inslow=getDiffValue(locSlowin, lastInslow); 
	if(inslow == null) {
	    return false;
	}
	Hashtable outslow=getDiffValue(locSlowout, lastOutslow); 
	if(outslow == null) {
	    return false;
	}

	for(int i = 0; i < v_idOfInterfaces.size(); i++) {
	    double inbw = 0, outbw = 0, linkprotoval = 0;
	    String ifidx = (String)v_idOfInterfaces.get(i);
	    String ifidxName = (String)ifName.get(ifidx);
	    // An index missing from ifName is skipped, for example when the name walk had no row for
	    // it.
	    if(ifidxName == null) {
		continue;
	    }
	    // findVal returns -1 for an interface missing from a table, and getDiffValue stores -1 for
	    // a first sample or a counter that went down; both end up as -5 here.
	    double reli = findVal(rel, ifidx);
	    if(reli < 0) {
		reli = -5;
	    }
	    double reli2 = findVal(rel2, ifidx);
	    if(reli2 < 0) {
		reli2 = -5;
	    }
	    double reli3 = findVal(rel3, ifidx);
	    if(reli3 < 0) {
		reli3 = -5;
	    }

	    double ibyte = findVal(inh, ifidx);
	    double obyte = findVal(outh, ifidx);
	    if(ibyte >= 0) {
		// Byte delta times 8, divided by timeSinceLastTest and by 1048576; for example 15728640
		// bytes over a timeSinceLastTest of 60 gives 125829120 bits, 2097152 per unit, and 2.0.
		inbw = (ibyte * 8)/timeSinceLastTest/MbTob;
	    } else {
		inbw = -5;
	    }
	    if(obyte >= 0) {
		outbw = (obyte * 8)/timeSinceLastTest/MbTob;
	    } else {
		outbw = -5;
	    }
	    double inq = findVal(inqh, ifidx);
	    if(inq < 0) {
		inq = -5;
	    }
	    double outq = findVal(outqh, ifidx);
	    if(outq < 0) {
		outq = -5;
	    }

	    double inrs = findVal(resh, ifidx);
	    if(inrs < 0) {
		inrs = -5;
	    }
	    double outrst = findVal(resr, ifidx);
	    if(outrst < 0) {
		outrst = -5;
	    }
	    double inc = findVal(incrc, ifidx);
	    if(inc < 0) {
		inc = -5;
	    }
	    double ina = findVal(inab, ifidx);
	    if(ina < 0) {
		ina = -5;
	    }
	    double col = findVal(collision, ifidx);
	    if(col < 0) {
		col = -5;
	    }

	    double ifinrate = findVal(inslow, ifidx);
	    if(ifinrate >= 0) {
		// Serial rates are raw deltas divided by timeSinceLastTest, with no bit or 1048576
		// scaling.
		ifinrate = ifinrate/timeSinceLastTest;
	    } else {
		ifinrate = -5;
	    }
	    double ifoutrate= findVal(outslow, ifidx);
	    if(ifoutrate >= 0) {
		ifoutrate = ifoutrate/timeSinceLastTest;
	    } else {
		ifoutrate = -5;
	    }
	    linkprotoval= findVal(linkProtocol, ifidx);
	    if(linkprotoval < 0) {
		linkprotoval= -5;
	    }


	    String ifMeasureString = siteName +
		siteAndInfoSeparator +
		infoFieldSeparator + 
		ifidxName;
	    // True when any counter-based value is usable; load and link protocol are not checked, and
	    // reliability and delay are checked separately below.
	    boolean ifNonZero = false;
	    if(inbw >= 0) {
		ifNonZero = true;
	    } else if(outbw >= 0) {
		ifNonZero = true;
	    } else if(inq >= 0) {
		ifNonZero = true;
	    } else if(outq >= 0) {
		ifNonZero = true;
	    } else if(inrs >= 0) {
		ifNonZero = true;
	    } else if(outrst >= 0) {
		ifNonZero = true;
	    } else if(inc >= 0) {
		ifNonZero = true;
	    } else if(ina >= 0) {
		ifNonZero = true;
	    } else if(col >= 0) {
		ifNonZero = true;
	    } 
	
	    if(ifNonZero) {
		if(inbw < 0) {
		    inbw = -5;
		}
		if(outbw < 0) {
		    outbw = -5;
		}
		if(inq < 0) {
		    inq = -5;
		}
		if(outq < 0) {
		    outq = -5;
		}
		if(inrs < 0) {
		    inrs = -5;
		}
		if(outrst < 0) {
		    outrst = -5;
		}
		if(inc < 0) {
		    inc = -5;
		}
		if(ina < 0) {
		    ina = -5;
		}
		if(col < 0) {
		    col = -5;
		}
	    }
	    // skip interfaces with no counters, no reliability and no delay
	    if(!ifNonZero && (reli < 0) && (reli3 < 0)) {
		continue;
	    }
	    // Raw reliability is written as fetched, and the percentage is derived from it on a 0 to
	    // 255 scale: 255 gives 100.0, 128 gives about 50.2.
	    addValueToResultSet(ifMeasureString, reliabIndex, reli);
	    if(reli >= 0) {
		addValueToResultSet(ifMeasureString, reliabPctIndex, 
				    reli/255.0*100.0);
	    } else {
		addValueToResultSet(ifMeasureString, reliabPctIndex, -5);
	    }
	    if(reli3 >= 0) {
		// Delay is divided by 1000000; a raw value of 2000 gives 0.002.
		addValueToResultSet(ifMeasureString, delayIndex, 
				    reli3/1000000);
	    } else {
		addValueToResultSet(ifMeasureString, delayIndex, -5);
	    }
	    if(reli2 >= 0) {
		// Load uses the same 0 to 255 scale as reliability, so 64 gives about 25.1 percent.
		addValueToResultSet(ifMeasureString, loadIndex, reli2/255.0*100.0);
	    } else {
		addValueToResultSet(ifMeasureString, loadIndex, -5);
	    }

	    addValueToResultSet(ifMeasureString, inBwIndex, inbw); 
	    addValueToResultSet(ifMeasureString, outBwIndex, outbw);
	    addValueToResultSet(ifMeasureString, inQIndex, inq);
	    addValueToResultSet(ifMeasureString, outQIndex, outq);
	    addValueToResultSet(ifMeasureString, resetIndex, inrs);
	    addValueToResultSet(ifMeasureString, restartIndex, outrst);
	    addValueToResultSet(ifMeasureString, crcIndex, inc);
	    addValueToResultSet(ifMeasureString, abortIndex, ina);
	    addValueToResultSet(ifMeasureString, collisionIndex, col);
	    // Columns 13 to 15 exist only when the configured measurement list is longer than 13
	    // entries.
	    if(numOutputFields > 13) {
		addValueToResultSet(ifMeasureString, slowinIndex, ifinrate);
		addValueToResultSet(ifMeasureString, slowoutIndex, ifoutrate);
		addValueToResultSet(ifMeasureString, protocolindex, linkprotoval);
	    }
	}
	return true;
    }

    private boolean discoverInterfaces() {
	// runSnmpCmdForOid leaves index and value pairs in lhs and rhs, which later calls overwrite,
	// so each walk's rows are used before the next walk.
	if(!runSnmpCmdForOid(nwIfdevOperStatOid) || lhs.length <= 0) {
	    return false; 
	}
	
	Vector newCollection = new Vector();
	for(int i = 0; i < lhs.length; i++){
	    String lhsVal = lhs[i];
	    String rhsVal = rhs[i];
	    // Keeps only interfaces whose status is "1" or "up"; any other status leaves the interface
	    // out of this run.
	    if(rhsVal.equals(s_operable) || rhsVal.equalsIgnoreCase(s_upoperable)) { // it is up and running
		newCollection.addElement(lhsVal);
	    }
	}		

	if(v_idOfInterfaces.size() == 0 || newCollection.equals(v_idOfInterfaces) ||
	   !newCollection.equals(v_idOfInterfaces)) {
	    // When the set of up interfaces differs from the last run, every counter baseline is
	    // dropped so deltas aren't taken against a different interface set.
	    boolean changed = !newCollection.equals(v_idOfInterfaces);
	    // A clone is stored, so later changes to newCollection don't change the saved list.
	    v_idOfInterfaces = (Vector)newCollection.clone();
	    if(changed) {
		initHashtables();
	    }
	    ifName = new Hashtable();
	    // If the name walk fails, ifName stays empty and runCiscoStats reports nothing for this
	    // run.
	    if(!runSnmpCmdForOid(nwIfdevnameOid)) {
		return false; 
	    }
	    // Only indexes from the up list get a name, so down interfaces never get a row.
	    for(int i =0 ; i < lhs.length; i++) {
		if(v_idOfInterfaces.contains(lhs[i])) {
		    ifName.put(lhs[i], rhs[i]);
		}
	    }
	    if(useAlias) {
		Hashtable nhash = new Hashtable(); //alias
		// If the alias walk fails, nhash stays empty and every interface keeps its plain name.
		if(runSnmpCmdForOid(nwIfAliasOid)) {
		    for(int i =0 ; i < lhs.length; i++) {
			String lkey = lhs[i];
			// check for null or zero length string
			if(lkey == null || lkey.trim().length() == 0) {
			    continue;
			}
			String alias = rhs[i];
			// check for null or zero length string
			if(alias == null || alias.trim().length() == 0) {
			    continue;
			}
			if(v_idOfInterfaces.contains(lhs[i])) {
			    nhash.put(lhs[i], rhs[i]);
			}
		    }
		}

		// ---------------------------------------------------------
		// merge the alias and ifDescr
		Enumeration keys = ifName.keys();
		// rtm hashtable keys=ifIndex and values=ifName
		Hashtable rtm = new Hashtable();

		// Hashtable.contains tests values, not keys, so a repeated alias or name gets its index as
		// a prefix; if interfaces 3 and 7 are both named Serial0, one keeps Serial0 and the other
		// becomes 7:Serial0, depending on enumeration order.
		while(keys.hasMoreElements()) {
		    String key = (String)keys.nextElement();
		    String alias = (String)nhash.get(key);
		    String name = (String)ifName.get(key);

		    if(name == null) {
			continue;
		    }

		    // An interface with no non-blank alias falls back to its name.
		    if(alias == null || alias.length() == 0) {
			if(rtm.contains(name)) {
			    // name in use; allow non-unique measures via key
			    rtm.put(key, key + ":" +name);
			} else {
			    rtm.put(key, name);
			}
		    } else {
			if(rtm.contains(alias)) {
			    // alias in use; allow non-unique measures via key
			    rtm.put(key, key + ":" +alias);
			} else {
			    rtm.put(key, alias);
			}
		    }

		} // all done generate new measure names F(key, alias, name)
		// The merged names replace ifName, so runCiscoStats labels rows with aliases where they
		// exist.
		ifName = rtm;  // use the new hash table to pass params
		if(ifName.size() > 0) {
		    return true;
		}
	    } //------------------------------------------------
	}
	return true;
    }

    /**
     * Starts every counter baseline afresh, so the next getDiffValue call for each counter returns
     * -1 for every interface.
     */
    private void initHashtables() {
	lastIn = new Hashtable();
	lastInQ = new Hashtable();
	lastOut = new Hashtable();
	lastOutQ = new Hashtable();
	lastReset = new Hashtable();
	lastRestart = new Hashtable();
	lastInCrc = new Hashtable();
	lastInAbort = new Hashtable();
	lastCollision = new Hashtable();
	lastInslow = new Hashtable(); 
	lastOutslow = new Hashtable(); 
    }
    
    private Hashtable getValue(String oid) {
	// Returns null on a failed or empty walk, which runCiscoStats treats as failure of the whole
	// run.
	if(!runSnmpCmdForOid(oid) || rhs.length < 1) {
	    return null;
	}
	Hashtable newvalues= new Hashtable();
	for(int i = 0; i < lhs.length; i++) {
	    int indx = v_idOfInterfaces.indexOf(lhs[i]);
	    if(indx < 0) {
		continue;
	    }	    
	    // Values must be numeric text, since parseDouble is not guarded here.
	    double val = Double.parseDouble(rhs[i]);
	    newvalues.put(lhs[i], new Double(val));
	    
	}	    
	return newvalues;
    }

    private Hashtable getDiffValue(String oid,  Hashtable oldvalues) {
	// On failure the baseline table for this counter is cleared, so the next successful call
	// starts from a new first sample.
	if(!runSnmpCmdForOid(oid) || rhs.length < 1) { 
	    oldvalues.clear();
	    return null;
	}
	Hashtable newvalues = new Hashtable();
	for(int i = 0; i < lhs.length; i++) {
	    int indx = v_idOfInterfaces.indexOf(lhs[i]);
	    if(indx < 0) {
		continue;
	    }
	    double val = Double.parseDouble(rhs[i]);
	    if(oldvalues == null) {
		oldvalues = new Hashtable();
	    }
	    // First sample of an interface: report -1 and store the raw value as the baseline.
	    if(!oldvalues.containsKey(lhs[i])) {
		newvalues.put(lhs[i],new Double(-1));
		oldvalues.put(lhs[i],new Double(val));
	    } else {
		double olddepth = ((Double)oldvalues.get(lhs[i])).doubleValue();
		// Delta against the stored value; old 1000 and new 1500 give 500, while new 200 gives -1
		// because the counter went down, and 200 still becomes the baseline.
		double newdepth = val - olddepth;
		if(newdepth < 0) {
		    newdepth = -1;
		}	    
		newvalues.put(lhs[i], new Double(newdepth));
		oldvalues.put(lhs[i],new Double(val));
	    }
	}
	return newvalues;
    }

    /**
     * Returns -1 when the interface has no entry, the same marker getDiffValue uses for no delta.
     */
    private double findVal(Hashtable table, String key) {
    	Double res = (Double)table.get(key);
	if ( res == null ) 
	    return -1; 
	else
	    return ((Double)table.get(key)).doubleValue();
    }
}
