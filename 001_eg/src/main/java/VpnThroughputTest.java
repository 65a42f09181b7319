/*
 * Each run finds the rows of the device's user table whose status column reads "1", maps those
 * indexes to user names, then walks the other columns and keeps only rows with those indexes. The
 * sent and received octet totals become per-run differences against the totals saved by the
 * previous run, scaled to megabytes. For each user, a list of connect time, MB sent and MB
 * received is added under the user name. The public tables stay filled after computeMeasures, and
 * VpnThroughputTest_DD reads them to build its upload line, so both classes depend on these field
 * names and on the index keys.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VpnThroughputTest extends EgSnmpGenericTest { 
    // VPN user table column OIDs
    public static String status            = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.1";
    public static String user              = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.3";
    public static String ip                = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.4";
    public static String protocol          = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.5";
    public static String encryption        = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.6";
    public static String starttime         = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.7";
    public static String connecttime       = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.8";
    public static String octetssent        = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.9";
    public static String octetsrcvd        = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.10";
    public static String groupname        = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.12";
    public static String publicip        = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.14";
    public static String logintime        = ".1.3.6.1.4.1.3076.2.1.2.17.3.1.16";

    /**
     * Divisor from octet differences to megabytes, e.g. a difference of 2097152 octets gives 2.0.
     */
    private static double bToMb = 1048576.0;	// divide by 1024*1024

    // Total number of measures = 3 (connect time, MB sent, MB received)
    private static int numMeasures = 3;
    // The program computes the difference between two runs for
    // octetssent and octetsrcvd. Since the values are absolute (number 
    // of octets sent/rcvd since last boot; we have to compute diff)

    public ArrayList validIndexes = new ArrayList();
    /**
     * Maps a row index to its user name; discIds rebuilds it each run and fills it only for
     * indexes in validIndexes.
     */
    public Hashtable validUser = new Hashtable();
    /**
     * Unlike the other tables, this one is not recreated at the start of a run, so entries put in
     * by earlier runs remain.
     */
    public Hashtable connectTime = new Hashtable();
    /**
     * Holds each index's raw octet total from the last run; it is replaced as a whole, so indexes
     * missing from this run have no previous value next time.
     */
    public Hashtable prevOctetsSent = new Hashtable();
    public Hashtable prevOctetsRcvd = new Hashtable();
    public Hashtable ipHash = new Hashtable();
    public Hashtable protoHash = new Hashtable();
    public Hashtable groupHash = new Hashtable();
    public Hashtable encryptHash = new Hashtable();
    public Hashtable startTimeHash = new Hashtable();
    /**
     * Stays 0 when no active row is found; computeMeasures then returns early and Data_sent_dd in
     * VpnThroughputTest_DD adds no line.
     */
    public int numIds = 0;

/**
 * Canonical constructor for the VpnThroughputTest test.
 */
  public VpnThroughputTest(String cmdLine[]) {  
    super(cmdLine);
    setMeasureCount(numMeasures);
    isDynamicInfoTest = true; 
  }

    /**
     * Runs one pass with a fixed argument list and prints the intermediate tables, for running the
     * test by hand.
     */
    public static void main(String args[]) {
	String[] s = {"-host", "10.178.82.17", "-port", "NULL", "-snmpCommunity", "SNMP_COMMUNITY", "-snmpPort", "161"};
	VpnThroughputTest test = new VpnThroughputTest(s);
	test.computeMeasures(new Hashtable());
    }

    /**
     * A failed parse, including a null argument, is caught and gives -1.0, so callers treat any
     * negative result as no value.
     */
    private double getValue(String rhs) {
	double value = -1.0;
	try {
	    value = Double.parseDouble(rhs);
	} catch (Exception e) {
	}
	return value;
    }

    private void discIds() {
	numIds = 0;
	validIndexes = new ArrayList();
	// Figure out how many active connections are there
	if (runSnmpCmdForOid(status)) {
	    // rhs[i] is read as the value for index lhs[i]; an index already in the list is not added
	    // twice.
	    for (int i = 0; i < lhs.length; i++) {
		if (rhs[i].equals("1")) {
		    if (!validIndexes.contains(lhs[i]))
			validIndexes.add(lhs[i]);
		}
	    }
	}
	numIds = validIndexes.size();
	System.out.println("Valid Indexes "+validIndexes);
	// have to get the usernames.
	validUser = new Hashtable();
	// The user-name walk is skipped when no active index was found, which leaves validUser empty.
	if ((numIds > 0) && runSnmpCmdForOid(user)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    validUser.put(lhs[i], rhs[i]);
		}
	    }
	}   
	System.out.println("Valid User "+validUser);
    }

    public void computeMeasures(Hashtable parms) {
	// first get the list of valid ids.
	discIds();
	// Returning here also leaves prevOctetsSent and prevOctetsRcvd unchanged, so the next run with
	// active rows compares against older totals.
	if (numIds == 0) return;
	System.out.println("Num IDs "+numIds);

	Hashtable octetsSent = new Hashtable();
	Hashtable octetsRcvd = new Hashtable();
	Hashtable mbSent = new Hashtable();
	Hashtable mbRcvd = new Hashtable();

	ipHash = new Hashtable();
	protoHash = new Hashtable();
	groupHash = new Hashtable();
	encryptHash = new Hashtable();
	startTimeHash = new Hashtable();

	if (runSnmpCmdForOid(connecttime) && (lhs != null) && (lhs.length > 0)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    // The raw value is divided by 60 before it is stored, e.g. 300 gives 5.0; a failed
		    // parse puts nothing, so the last loop skips that index unless an older entry is still
		    // present.
		    double minutes = getValue(rhs[i]); // convert to minutes
		    if (minutes >= 0.0)
			connectTime.put(lhs[i], new Double(minutes/60.0));
		}
	    }
	}
	System.out.println("Connect time "+connectTime);

	if (runSnmpCmdForOid(octetssent) && (lhs != null) && (lhs.length > 0)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    double csent = getValue(rhs[i]);
		    // -5.0 marks that there is no previous total, so the first run for an index reports
		    // -5.0.
		    double psent = -5.0;
		    System.out.println("PrevOctets = "+prevOctetsSent);
		    System.out.println("LHS "+lhs[i]);
		    if (prevOctetsSent.containsKey(lhs[i])) {
			psent = ((Double)prevOctetsSent.get(lhs[i])).doubleValue();
			System.out.println("Prev is "+psent);
		    }

		    double mbSentNow = -5.0;

		    // Example: previous 1048576 and current 3145728 give a difference of 2097152, reported
		    // as 2.0; a total that went down gives -5.0, and a difference of zero stays 0.0
		    // because only positive values are divided.
		    if ((csent >= 0.0) && (psent >= 0.0)) {
			double curr = csent -psent;
			if (curr < 0.0) mbSentNow = -5.0;
			else mbSentNow = curr;
			if (mbSentNow > 0.0)
			    mbSentNow = mbSentNow / bToMb;
		    }
		    // Only a non-negative current total is kept for the next run, but mbSent gets an entry
		    // even when it holds -5.0.
		    if (csent >= 0)
			octetsSent.put(lhs[i], new Double(csent));
		    mbSent.put(lhs[i], new Double(mbSentNow));
		}
	    }
	}
	System.out.println("Curr Sent "+mbSent);
	// Same steps as for sent octets, with prevOctetsRcvd and octetsRcvd; the variables keep the
	// sent names.
	if (runSnmpCmdForOid(octetsrcvd) && (lhs != null) && (lhs.length > 0)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    double csent = getValue(rhs[i]);
		    double psent = -5.0;
		    if (prevOctetsRcvd.containsKey(lhs[i])) {
			psent = ((Double)prevOctetsRcvd.get(lhs[i])).doubleValue();
		    }
		    
		    double mbSentNow = -5.0;
		    if ((csent >= 0.0) && (psent >= 0.0)) {
			double curr = csent -psent;
			if (curr < 0.0) mbSentNow = -5.0;
			else mbSentNow = curr;
			if (mbSentNow > 0.0)
			    mbSentNow= mbSentNow / bToMb;
		    }
		    if (csent >= 0)
			octetsRcvd.put(lhs[i], new Double(csent));
		    mbRcvd.put(lhs[i], new Double(mbSentNow));
		}
	    }
	}
	
	// keep the current totals so the next run can compute the diff
	prevOctetsSent = octetsSent;
	// This must come after both counter loops have read the old totals; if a walk failed, its new
	// table is empty and every index reports -5.0 on the next run.
	prevOctetsRcvd = octetsRcvd;

	// The descriptive columns are stored as raw strings keyed by index, for use by
	// VpnThroughputTest_DD.
	if (runSnmpCmdForOid(ip) && (lhs != null) && (lhs.length > 0)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    ipHash.put(lhs[i], rhs[i]);
		}
	    }
	}
	System.out.println("IPs "+ipHash);

	if (runSnmpCmdForOid(protocol) && (lhs != null) && (lhs.length > 0)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    protoHash.put(lhs[i], rhs[i]);
		}
	    }
	}
	System.out.println("protos "+protoHash);

	if (runSnmpCmdForOid(groupname) && (lhs != null) && (lhs.length > 0)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    groupHash.put(lhs[i], rhs[i]);
		}
	    }
	}
	System.out.println("groups "+groupHash);

	if (runSnmpCmdForOid(encryption) && (lhs != null) && (lhs.length > 0)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    encryptHash.put(lhs[i], rhs[i]);
		}
	    }
	}

	if (runSnmpCmdForOid(starttime) && (lhs != null) && (lhs.length > 0)) {
	    for (int i = 0; i < lhs.length; i++) {
		if (validIndexes.contains(lhs[i])) {
		    startTimeHash.put(lhs[i], rhs[i]);
		}
	    }
	}

	// A measure is added only when the user name, connect time, MB sent and MB received all exist
	// for the index.
	for (int i = 0; i < validIndexes.size(); i++) {
	    String id = (String)validIndexes.get(i);
	    String uName = (String)validUser.get(id);
	    if (uName == null) continue;
	    Double cT = (Double)connectTime.get(id);
	    if (cT == null) continue;
	    Double mbutcomeSent = (Double)mbSent.get(id);
	    if (mbutcomeSent == null) continue;
	    Double mbutcomeRcvd = (Double)mbRcvd.get(id);
	    if (mbutcomeRcvd == null) continue;
	    ArrayList thisMeasure = new ArrayList();
	    // The order must match the measure order: connect time, then MB sent, then MB received.
	    thisMeasure.add(cT);
	    thisMeasure.add(mbutcomeSent);
	    thisMeasure.add(mbutcomeRcvd); 
	    System.out.println(uName+" "+thisMeasure);
	    addNewMeasure(uName, thisMeasure);
	}
    }
}
