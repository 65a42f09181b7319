/*
 * Turns cumulative CMP counters for one server and port into per-interval values. computeMeasures
 * keeps the statistics entries keyed server-port-entry, parses seven numbers from each, and
 * reports each column's growth since the previous run divided by 1000. Previous readings live in a
 * static table keyed by server-port-entry. For each entry they are loaded into the *_last fields
 * before it is processed and written back after, so the fields hold one entry's history at a time.
 * An entry with no stored record reports -1 for all seven columns.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This class handles CMP performance tests.
*/
class CMPTest extends BaseClass4BESTests {
    /**
     * Maps server-port-entry to the seven previous readings joined by commas, in the order
     * saveLastMeasures writes them; being static, it outlives each instance and is shared by every
     * CMPTest in the JVM.
     */
    private static Hashtable lastMeasures = new Hashtable ();
        
    /* some information are recorded for the 7 columns,
       used to compute the throughput and the respond time */
    private double entityHome_last = -1;
    private double cmp_last        = -1;
    private double cmpInit_last    = -1;
    private double cmpQuery_last   = -1;
    private double cmpUpdate_last  = -1;
    private double cmpGetConn_last = -1;
    /**
     * Holds the previous prepare-statement reading; computeMeasures declares a local of the same
     * name, so there this field is reached only as this.cmpPrepareStmt.
     */
    private double cmpPrepareStmt = -1;
    private double begin_last      = -1;

    public CMPTest(String str[]) {
	super(str);

	// number of measures to be tracked
	this.setMeasureCount(7);
    }

    public void computeMeasures(Hashtable params) {
	// Called before cmpStatistics is read below.
	getTheMeasures();

	Vector vect = new Vector ();
	Enumeration e;
	String str;

	// keys have the form server-port-entry; keep only this server's entries
	String portNo = this.portNo;
	String ipPort = targetHost + "-" + portNo;
	
	// A key must start with this server-port; an entry name that contains a dash is skipped.
	for (e = cmpStatistics.keys(); e.hasMoreElements();) {
	    str = (String) e.nextElement();
	    // Example: with host h and port 80, key h-80-Order passes and yields Order, while
	    // h-81-Order fails here and h-80-Order-x is dropped by the token count.
	    if (!str.startsWith(ipPort + "-")) continue;
	    StringTokenizer k_st = new StringTokenizer(str.substring(ipPort.length() + 1), "-");

	    // only care the timing balance and throughput
	    if (k_st.countTokens() != 1) continue;
	    
	    // removed the server-port from the string
	    vect.add(k_st.nextToken() +"," + cmpStatistics.get(str));
	}

	for (e = vect.elements(); e.hasMoreElements();) {
	    ArrayList al = new ArrayList ();
	    
	    String tmp = (String) e.nextElement();
	    StringTokenizer t_st = new StringTokenizer(tmp, ",");
	    
	    String entryName = null;
	    // Each line must be the entry name plus exactly seven comma-separated values; any other
	    // count skips the entry.
	    if (t_st.countTokens() != 8) continue;

	    entryName = t_st.nextToken();

	    // recording different ipPort-entryName
	    String meatKey = ipPort + "-" + entryName;

	    // Loads this entry's previous readings into the *_last fields, or resets them all to -1
	    // when none are stored.
	    populateLastMeasures(meatKey);
	
	    double entityHome = 0.0;
	    double cmp = 0.0;
	    double cmpInit = 0.0;
	    double cmpQuery = 0.0;
	    double cmpUpdate = 0.0;
	    double cmpGetConn = 0.0;
	    double cmpPrepareStmt = 0.0;
	    
	    try {
		entityHome   = Double.parseDouble(t_st.nextToken());
		cmp          = Double.parseDouble(t_st.nextToken());
		cmpInit      = Double.parseDouble(t_st.nextToken());
		cmpQuery     = Double.parseDouble(t_st.nextToken());
		cmpUpdate    = Double.parseDouble(t_st.nextToken());
		cmpGetConn   = Double.parseDouble(t_st.nextToken());
		cmpPrepareStmt = Double.parseDouble(t_st.nextToken());
	    } catch (NumberFormatException ee) {
		// A value that does not parse skips the entry without saving, so its stored readings stay
		// as they were for the next run.
		continue;
	    }
	    
	    /* first time, just remember the statistics, but not
	       calculate any average per sec */
	    if (entityHome_last == -1) {
		// Only entityHome_last is tested as the no-history marker; all seven columns then get -1.
		al.add(new Double (-1));
		al.add(new Double (-1));
		al.add(new Double (-1));
		al.add(new Double (-1));
		al.add(new Double (-1));
		al.add(new Double (-1));
		al.add(new Double (-1));
	    } else {
		// Example: previous 5000 and current 8000 give (8000 - 5000) / 1000 = 3.0; a current value
		// below the previous one yields -1 instead of a negative figure.
		al.add(new Double (((entityHome < entityHome_last) ? -1 :
				    ((entityHome - entityHome_last) /
				     1000))));
		al.add(new Double(((cmp < cmp_last) ? -1 :
				   ((cmp - cmp_last) / 1000))));
		al.add(new Double(((cmpInit < cmpInit_last) ? -1 :
				   ((cmpInit - cmpInit_last) / 1000))));
		al.add(new Double(((cmpQuery < cmpQuery_last) ? -1 :
				   ((cmpQuery - cmpQuery_last) / 1000))));
		al.add(new Double(((cmpUpdate < cmpUpdate_last) ? -1 :
				   ((cmpUpdate - cmpUpdate_last) / 1000))));
		al.add(new Double(((cmpGetConn < cmpGetConn_last) ? -1 :
				   ((cmpGetConn - cmpGetConn_last) / 1000))));
		al.add(new Double(((cmpPrepareStmt < this.cmpPrepareStmt) ? -1 :
				   ((cmpPrepareStmt - this.cmpPrepareStmt) / 1000))));
	    }
	    addNewMeasure(entryName, al);
	    
	    // over-write the last_measurement
	    entityHome_last = entityHome;
	    cmp_last = cmp;
	    cmpInit_last = cmpInit;
	    cmpQuery_last = cmpQuery;
	    cmpUpdate_last = cmpUpdate;
	    cmpGetConn_last = cmpGetConn;
	    this.cmpPrepareStmt = cmpPrepareStmt;
	    
	    // Must follow the overwrite above so the stored record holds this run's readings rather
	    // than the loaded ones.
	    saveLastMeasures(meatKey);
	}
    }

    private void populateLastMeasures(String meatKey ) {
	if (!lastMeasures.isEmpty()
	    && lastMeasures.containsKey(meatKey)) {
	    String record = (String) lastMeasures.get(meatKey);

	    // single entity bean measurements
	    // entityHome, cmp, cmpInit, cmpQuery, cmpUpdate, cmpGetConn, cmpPrepareStmt;
	
	    int index = record.indexOf(",");
	    // The record must hold seven comma-separated numbers in saveLastMeasures order; with fewer
	    // commas indexOf returns -1 and substring throws.
	    entityHome_last = Double.parseDouble(record.substring(0, index));
	    record = record.substring(index + 1);
	
	    index = record.indexOf(",");
	    cmp_last = Double.parseDouble(record.substring(0, index));
	    record = record.substring(index + 1);
	    
	    index = record.indexOf(",");
	    cmpInit_last = Double.parseDouble(record.substring(0, index));
	    record = record.substring(index + 1);
	    
	    index = record.indexOf(",");
	    cmpQuery_last = Double.parseDouble(record.substring(0, index));
	    record = record.substring(index + 1);
	    
	    index = record.indexOf(",");
	    cmpUpdate_last = Double.parseDouble(record.substring(0, index));
	    record = record.substring(index + 1);
	    
	    index = record.indexOf(",");
	    cmpGetConn_last = Double.parseDouble(record.substring(0, index));
	    record = record.substring(index + 1);
	    
	    cmpPrepareStmt = Double.parseDouble(record);
	} else {
	    entityHome_last = -1;
	    cmp_last = -1;
	    cmpInit_last = -1;
	    cmpQuery_last = -1;
	    cmpUpdate_last = -1;
	    cmpGetConn_last = -1;
	    cmpPrepareStmt = -1;
	}
    }

    private void saveLastMeasures(String meatKey) {
	lastMeasures.put(meatKey,
			 entityHome_last + "," 	+ cmp_last + "," +
			 cmpInit_last + "," + cmpQuery_last + "," +
			 cmpUpdate_last + "," + cmpGetConn_last + "," +
			 cmpPrepareStmt);
    }
}
