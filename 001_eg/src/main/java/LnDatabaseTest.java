/*
 * Polls one SNMP subtree on each computeMeasures call and reports sixteen numbers through
 * addNewMeasure in a fixed order. Once runSnmpCmdForOid returns true, rows are read from the base
 * class arrays lhs (keys) and rhs (value text), and each key picks one measure. Five keys are
 * running counters: a prev field keeps the last raw reading between calls, so these measures
 * report the growth since the previous poll. -5.0 is the starting value of every measure and every
 * prev field and stands for no usable reading.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class LnDatabaseTest extends EgSnmpGenericTest {
    private static String lnServerOid1 = ".1.3.6.1.4.1.334.72.1.1.10";

    /**
     * Must equal the sixteen values appended in computeMeasures.
     */
    private static int numMeasures = 16;

    /**
     * Divisor of 1,048,576: a key 1.0 reading of 268,435,456 becomes 256.0.
     */
    private static int mb = 1024 * 1024;
    
    

    /**
     * Baselines from the previous poll; a negative value means there is none, so the next reading
     * only becomes the baseline.
     */
    private double prevBufPoolReads = -5.0;
    private double prevBufPoolWrites = -5.0;
    
    private double prevDbCacheHits = -5.0;
    private double prevDbCacheMisses = -5.0;
    private double prevDbCacheRejects = -5.0;

    /**
     * Set when the matching counter key shows up in the current poll; unset counters lose their
     * baseline after the loop.
     */
    boolean bfPReadsRunStatus;
    boolean bfPWritesRunStatus;
    boolean dbCHitsRunStatus;
    boolean dbCMissesRunStatus;
    boolean dbCRejectsRunStatus;


    public LnDatabaseTest(String[] args) {
	super(args);

	setMeasureCount(numMeasures);
    }


    /**
     * Any exception while parsing rhs[i] yields -5.0.
     */
    private double getValue(int i) {
	double x = -5.0;
	try {
	    x = Double.parseDouble(rhs[i]);
	} catch(Exception e) {
	}

	return x;
    }


    public void computeMeasures(Hashtable params) {
	// Cleared on every call, so a failed SNMP command leaves all five flags false.
	bfPReadsRunStatus = false;
	bfPWritesRunStatus = false;
        dbCHitsRunStatus = false;
        dbCMissesRunStatus = false;
        dbCRejectsRunStatus = false;


	double bufPoolBufferSizeMb = -5.0;
	double bufPoolSizeMb = -5.0;
	double bufPoolMinKb = -5.0;
	double bufPoolMaxKb = -5.0;
	double dbCacheTargetSizeMb = -5.0;
        double dbCacheMinSizeKb = -5.0;
	double dbCacheMaxSizeKb = -5.0;

	double bufPoolReads = -5.0;
	double bufPoolPctFree = -5.0;
        double bufPoolWrites = -5.0;
        double dbPctFree = -5.0;
	double dbCacheHits = -5.0;
	double dbCacheMisses = -5.0;
	double dbCacheHitRatio = -5.0;
        double enableDddTrans = -5.0;
	double dbCacheRejects = -5.0;

	if (runSnmpCmdForOid(lnServerOid1)) {
	    for (int i = 0; i < lhs.length; i++) {
		// Row keys are compared as exact strings such as "1.0". Rows with no matching key are
		// ignored.
		if (lhs[i].equals("1.0")) {
		    bufPoolBufferSizeMb = getValue(i);
		    bufPoolBufferSizeMb = bufPoolBufferSizeMb / mb;
		} else if (lhs[i].equals("2.0")) {
		    bufPoolSizeMb = getValue(i);
		    bufPoolSizeMb = bufPoolSizeMb / mb;
		} else if (lhs[i].equals("3.0")) {
		    bufPoolMinKb = getValue(i);
		    bufPoolMinKb = bufPoolMinKb / mb;
		} else if (lhs[i].equals("4.0")) {
		    bufPoolMaxKb = getValue(i);
		    bufPoolMaxKb = bufPoolMaxKb / mb;
		} else if (lhs[i].equals("5.0")) {
		    dbCacheTargetSizeMb = getValue(i);
		    dbCacheTargetSizeMb = dbCacheTargetSizeMb / mb;
		} else if (lhs[i].equals("6.0")) {
		    dbCacheMinSizeKb = getValue(i);
		    // Keys 6.0 and 7.0 are divided by 1024, not by mb: 2,048,000 becomes 2000.0.
		    dbCacheMinSizeKb = dbCacheMinSizeKb / 1024;
		} else if (lhs[i].equals("7.0")) {
		    dbCacheMaxSizeKb = getValue(i);
		    dbCacheMaxSizeKb = dbCacheMaxSizeKb / 1024;
		} else if (lhs[i].equals("8.0")) {
		    bufPoolPctFree = getValue(i);
		} else if (lhs[i].equals("9.0")) {
		    bfPReadsRunStatus = true;
		    double x = getValue(i);
		    // Baseline 1000 and reading 1250 give 250. With no baseline, or a reading below it,
		    // the measure stays -5.0.
		    if (prevBufPoolReads >= 0.0) {
			bufPoolReads = x - prevBufPoolReads;
			if (bufPoolReads < 0.0)
			    bufPoolReads = -5.0;
		    }
		    // The baseline is replaced even when the delta was rejected, so the next poll measures
		    // from the lower value.
		    prevBufPoolReads = x;
		} else if (lhs[i].equals("10.0")) {
		    bfPWritesRunStatus = true;
		    double x = getValue(i);
		    if (prevBufPoolWrites >= 0.0) {
			bufPoolWrites = x - prevBufPoolWrites;
			if (bufPoolWrites < 0.0)
			    bufPoolWrites = -5.0;
		    }
		    prevBufPoolWrites = x;
		} else if (lhs[i].equals("15.0")) {
		    dbPctFree = getValue(i);
		} else if (lhs[i].equals("17.0")) {
		    dbCHitsRunStatus = true;
		    double x = getValue(i);
		    if (prevDbCacheHits >= 0.0) {
			dbCacheHits = x - prevDbCacheHits;
			if (dbCacheHits < 0.0)
			    dbCacheHits = -5.0;
		    }
		    prevDbCacheHits = x;
		} else if (lhs[i].equals("18.0")) {
		    dbCMissesRunStatus = true;
		    double x = getValue(i);
		    if (prevDbCacheMisses >= 0.0) {
			dbCacheMisses = x - prevDbCacheMisses;
			if (dbCacheMisses < 0.0)
			    dbCacheMisses = -5.0;
		    }
		    prevDbCacheMisses = x;
		} else if (lhs[i].equals("20.0")) {
		    enableDddTrans = getValue(i);

		    
		} else if (lhs[i].equals("21.0")) {
		    dbCRejectsRunStatus = true;
		    double x = getValue(i);
		    if (prevDbCacheRejects >= 0.0) {
			dbCacheRejects = x - prevDbCacheRejects;
			if (dbCacheRejects < 0.0)
			    dbCacheRejects = -5.0;
		    }
		    prevDbCacheRejects = x;
		}
	    }
	    // 300 hits and 100 misses give 300.0, and both zero gives 100.0. If neither is above zero
	    // and they are not both zero, as on a first poll where both are -5.0, the ratio stays
	    // -5.0.
	    if (dbCacheHits > 0.0 || dbCacheMisses > 0.0) {
		dbCacheHitRatio = dbCacheHits / dbCacheMisses * 100.0;
	    } else if (dbCacheHits == 0.0 && dbCacheMisses == 0.0) {
		dbCacheHitRatio = 100.0;
	    }
	}

	// Runs after the SNMP block, so a failed command clears every baseline.
	if (!bfPReadsRunStatus) prevBufPoolReads = -5.0;
	if (!bfPWritesRunStatus) prevBufPoolWrites = -5.0;
	if (!dbCHitsRunStatus) prevDbCacheHits = -5.0;
	if (!dbCMissesRunStatus) prevDbCacheMisses = -5.0;
        if  (!dbCRejectsRunStatus) prevDbCacheRejects = -5.0;


	// Append order fixes each measure's position.
	ArrayList newMeasure = new ArrayList();
	
	newMeasure.add(new Double(bufPoolBufferSizeMb));
	newMeasure.add(new Double(bufPoolSizeMb));
	newMeasure.add(new Double(bufPoolMinKb));
	newMeasure.add(new Double(bufPoolMaxKb));
	newMeasure.add(new Double(dbCacheTargetSizeMb));
	newMeasure.add(new Double(dbCacheMinSizeKb));
	newMeasure.add(new Double(dbCacheMaxSizeKb));
	newMeasure.add(new Double(bufPoolPctFree));
	newMeasure.add(new Double(bufPoolReads));
	newMeasure.add(new Double(bufPoolWrites));
	newMeasure.add(new Double(dbPctFree));
	newMeasure.add(new Double(dbCacheHits));
	newMeasure.add(new Double(dbCacheMisses));
	newMeasure.add(new Double(dbCacheHitRatio));
	newMeasure.add(new Double(enableDddTrans));
	newMeasure.add(new Double(dbCacheRejects));
	
	addNewMeasure(newMeasure);

	return;
    }

    
}
