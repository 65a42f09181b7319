/*
 * Collects Cache performance counters for each instance over SNMP and reports eighteen measures
 * per instance. computeMeasures first walks the name column to map each row suffix to an instance
 * name, then walks the counter table and splits it into eighteen column tables with getFromRows.
 * For each instance the first twelve columns become differences against the values kept from the
 * previous run in the prevperf tables, and the last six are reported as read. The prevperf tables
 * persist between calls, keyed by instance name, and are replaced with empty tables whenever
 * either walk returns nothing, so history restarts on the next run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collects the Cache performance counters per instance over snmp.
 */

public class CachePerfTest extends EgSnmpGenericTest {

    /**
     * Base oid of the counter table; getFromRows expects each returned key to start with the
     * column number and a dot, followed by the row suffix.
     */
    private static String cachePerfRowOid = ".1.3.6.1.4.1.16563.1.1.2.1";
    /**
     * Name column, whose values give the instance name for each row suffix that also keys the
     * counter table.
     */
    private static String cacheNameOid = ".1.3.6.1.4.1.16563.1.1.1.1.2"; 
    /**
     * Twelve differenced counters followed by six values passed through unchanged.
     */
    private static int    numMeasures     = 18;
    private String        instance        = "none";

    //Hashtables holding the previous counter values per instance
    private Hashtable prevperfLines=new Hashtable();
    private Hashtable prevperfRtnLoad =new Hashtable();
    private Hashtable prevperfGloRef =new Hashtable();
    private Hashtable prevperfGloSets =new Hashtable();
    private Hashtable prevperfGloKills =new Hashtable();
    private Hashtable prevperfLogReads =new Hashtable();
    private Hashtable prevperfPhyReads =new Hashtable();
    private Hashtable prevperfPhyWrites =new Hashtable();
    private Hashtable prevperfJtnEntry =new Hashtable();
    private Hashtable prevperfLockCom =new Hashtable();
    private Hashtable prevperfLockSucc=new Hashtable();
    private Hashtable prevperfLockFal=new Hashtable();

    /**
     * Constructor that sets the num of Measures and the monitored instance
     */
    public CachePerfTest( String argz[] ) {
	super( argz );
	setMeasureCount( numMeasures );
	// A missing or empty instanceName means every row is reported.
	instance = getValueForParam("instanceName");
	if(instance==null||instance.equals("")) 
	    instance="all";
    }

    /**
     * MUST run snmp query and get data to continue
     */
    public void computeMeasures(Hashtable params) {
	Hashtable dgLnStCHW = new Hashtable();
	Hashtable tranCmpHW = new Hashtable();
	Hashtable dgLnStCLW = new Hashtable();
	Hashtable tranCmpLW = new Hashtable();
	Hashtable dgLnSMapF = new Hashtable();
	Hashtable journalF = new Hashtable();
	Hashtable dgLnSMapT = new Hashtable();
	Hashtable journalT = new Hashtable();
	Hashtable prgAdWhTx = new Hashtable();
	Hashtable InputQHW = new Hashtable();
	Hashtable prgAdWlTx = new Hashtable();
	Hashtable InputQLW = new Hashtable();
	Hashtable configure = new Hashtable();
	Hashtable completeMapP = new Hashtable();
	Hashtable mapsMA = new Hashtable();
	Hashtable leadFLK = new Hashtable();
	Hashtable dataAvailability = new Hashtable();
	Hashtable datalinkStatus = new Hashtable();
	

	// When the name walk fails, all history is dropped so stale baselines are not subtracted from
	// counters seen after the outage.
	if (!runSnmpCmdForOid(cacheNameOid)) {
	    // reset the dynamic parts
	    prevperfLines=new Hashtable();
	    prevperfRtnLoad =new Hashtable();
	    prevperfGloRef=new Hashtable();
	    prevperfGloSets=new Hashtable();
	    prevperfGloKills=new Hashtable();
	    prevperfLogReads=new Hashtable();
	    prevperfPhyReads =new Hashtable();
	    prevperfPhyWrites=new Hashtable();
	    prevperfJtnEntry=new Hashtable();
	    prevperfLockCom=new Hashtable();
	    prevperfLockSucc=new Hashtable();
	    prevperfLockFal=new Hashtable();
	    return;
	} else {
	    // For this device get all the devices available
	    Hashtable deviceName = new Hashtable();
	    
	    // Maps row suffix to instance name from the lhs and rhs arrays left by runSnmpCmdForOid;
	    // rhs must be at least as long as lhs.
	    for( int i = 0; i < lhs.length; i ++ ) {
		deviceName.put(lhs[i], rhs[i]);
	    }
	    
	    // For the monitored instance get data from table
	    Hashtable data = getFromSnmp(cachePerfRowOid);
	    // An empty counter table also clears history, for the same reason as a failed name walk.
	    if ( data == null || data.size() == 0 ) {
		// reset the dynamic parts
		prevperfLines=new Hashtable();
		prevperfRtnLoad =new Hashtable();
		prevperfGloRef=new Hashtable();
		prevperfGloSets=new Hashtable();
		prevperfGloKills=new Hashtable();
		prevperfLogReads=new Hashtable();
		prevperfPhyReads =new Hashtable();
		prevperfPhyWrites=new Hashtable();
		prevperfJtnEntry=new Hashtable();
		prevperfLockCom=new Hashtable();
		prevperfLockSucc=new Hashtable();
		prevperfLockFal=new Hashtable();
		return;
	    } else {
		// For each instance fetch required data
		Hashtable perfLines = getFromRows("1.", data);
 		Hashtable perfRtnLoad = getFromRows("2.", data);
		Hashtable perfGlorefM = getFromRows("3.", data);
		Hashtable perfGlosetsS = getFromRows("4.", data);
		Hashtable perfGlokillK = getFromRows("5.", data);
		Hashtable perfLogReads = getFromRows("6.", data);
 		Hashtable perfPhyReads = getFromRows("7.", data);
 		Hashtable perfPhyWrites = getFromRows("8.", data);
 		Hashtable perfJtnEntry = getFromRows("9.", data);
 		Hashtable perfLockCTa = getFromRows("10.", data);
 		Hashtable perfLockSuc = getFromRows("11.", data);
 		Hashtable perfLockFa = getFromRows("12.", data);
 		Hashtable perfCprocR = getFromRows("13.", data);
 		Hashtable perfCprocW = getFromRows("14.", data);
 		Hashtable perfDev32R = getFromRows("15.", data);
 		Hashtable perfDev32W = getFromRows("16.", data);
 		Hashtable perfDevDevR = getFromRows("17.", data);
 		Hashtable perfDevDevW = getFromRows("18.", data);
 		// get Data for Right now
		Enumeration enum1 = perfLines.keys();
		while (enum1.hasMoreElements()) {
		    String instanc = (String)enum1.nextElement();
		    String instName =instanc;
		    // When a specific instance was configured, only the row whose snmp name matches it is
		    // reported, under that name; with "all" or "none" the snmp name table supplies the name.
		    if((!instance.equalsIgnoreCase("all"))&&(!instance.equalsIgnoreCase("none")))
			instName=instance.equalsIgnoreCase((String)deviceName.get(instanc))?instance:null;
		    else
			instName=(String)deviceName.get(instanc);
		    // Rows with no matching name are skipped, which also drops rows when a specific
		    // instance was configured and this row is a different one.
		    ArrayList measureVal = new ArrayList();
	 	    if( instName == null) continue;
		    Double[] measures = new Double[numMeasures];
		    measures[0] = (Double) perfLines.get( instanc );
		    measures[1] = (Double) perfRtnLoad.get( instanc );
		    measures[2] = (Double) perfGlorefM.get( instanc );
		    measures[3] = (Double) perfGlosetsS.get( instanc );
		    measures[4] = (Double) perfGlokillK.get( instanc );
		    measures[5] = (Double) perfLogReads.get( instanc );
		    measures[6] = (Double) perfPhyReads.get( instanc );
		    measures[7] = (Double) perfPhyWrites.get( instanc );
		    measures[8] = (Double) perfJtnEntry.get( instanc );
		    measures[9] = (Double) perfLockCTa.get( instanc );
		    measures[10] = (Double) perfLockSuc.get( instanc );
		    measures[11] = (Double) perfLockFa.get( instanc );
		    measures[12] = (Double) perfCprocR.get( instanc );
		    measures[13] = (Double) perfCprocW.get( instanc );
		    measures[14] = (Double) perfDev32R.get( instanc );
		    measures[15] = (Double) perfDev32W.get( instanc );
		    measures[16] = (Double) perfDevDevR.get( instanc );
		    measures[17] = (Double) perfDevDevW.get( instanc );

		    // With no elapsed time there is nothing to divide by, so the current counters only
		    // seed the baselines and the twelve differenced measures report -5.
		    if( timeSinceLastTest <= 0) {
			prevperfLines.put(instName, measures[0]);
			prevperfRtnLoad.put(instName, measures[1]);
			prevperfGloRef.put(instName, measures[2]);
			prevperfGloSets.put(instName,measures[3]);
			prevperfGloKills.put(instName,measures[4]);
			prevperfLogReads.put(instName,measures[5]);
			prevperfPhyReads.put(instName,measures[6]);								
			prevperfPhyWrites.put(instName,measures[7]);
			prevperfJtnEntry.put(instName,measures[8]);								
			prevperfLockCom.put(instName,measures[9]);					
			prevperfLockSucc.put(instName,measures[10]);					
			prevperfLockFal.put(instName,measures[11]);								

			//Put a -5 for the first twelve of them
			for (int i = 0; i < 12; i++)
			    measureVal.add(new Double(-5));
		    }
		    else{
			// The first eight are rates per unit of timeSinceLastTest; the last four are plain
			// differences between runs.
			measureVal.add(getDiff(instName,prevperfLines,measures[0], true));
			measureVal.add(getDiff(instName,prevperfRtnLoad,measures[1], true));
			measureVal.add(getDiff(instName,prevperfGloRef,measures[2], true));
			measureVal.add(getDiff(instName,prevperfGloSets,measures[3], true));
			measureVal.add(getDiff(instName,prevperfGloKills,measures[4], true));
			measureVal.add(getDiff(instName,prevperfLogReads,measures[5], true));
			measureVal.add(getDiff(instName,prevperfPhyReads,measures[6], true));
			measureVal.add(getDiff(instName,prevperfPhyWrites,measures[7], true));
			measureVal.add(getDiff(instName,prevperfJtnEntry,measures[8]));
			measureVal.add(getDiff(instName,prevperfLockCom,measures[9]));
			measureVal.add(getDiff(instName,prevperfLockSucc,measures[10]));
			measureVal.add(getDiff(instName,prevperfLockFal,measures[11]));
			// Stored after the differences are computed so the next run compares against this
			// run's values.
			prevperfLines.put(instName, measures[0]);
			prevperfRtnLoad.put(instName, measures[1]);			
			prevperfGloRef.put(instName, measures[2]);
			prevperfGloSets.put(instName,measures[3]);
			prevperfGloKills.put(instName,measures[4]);
			prevperfLogReads.put(instName,measures[5]);
			prevperfPhyReads.put(instName,measures[6]);								
			prevperfPhyWrites.put(instName,measures[7]);
			prevperfJtnEntry.put(instName,measures[8]);								
			prevperfLockCom.put(instName,measures[9]);					
			prevperfLockSucc.put(instName,measures[10]);					
			prevperfLockFal.put(instName,measures[11]);								
		    }
		    
		    // Measures 12 to 17 are added as read and are null when their column is absent for
		    // this row.
		    for (int i=12;i<numMeasures;i++)
			measureVal.add(measures[i]);

		    addNewMeasure(instName, measureVal);
		}
	    }
	}
    }

    /**
     * Returns (current - prev) / timeSinceLastTest; for example prev 100, current 160 and
     * timeSinceLastTest 30 give 2.0. A drop, as after a counter reset, gives -5, and with no
     * previous value the current one is stored and -5 returned.
     */
    private Double getDiff( String inst, Hashtable h, Double current, boolean convert) {
	Double prev = ( Double ) h.get( inst );
	double rate = 0.0;
	if( prev != null ) {
	    rate = current.doubleValue() - prev.doubleValue();		
	    if(rate<0)
		rate = -5;
	    else
	    rate /= timeSinceLastTest;
	    return new Double( rate );
	} else {
	    if( current != null ) h.put( inst, current );
	    return new Double( -5 );
	}
    }

    /**
     * Same as the rate form but without dividing by the elapsed time, so prev 100 and current 160
     * give 60; a drop or a missing baseline gives -5.
     */
    private Double getDiff( String inst, Hashtable h, Double current) {
		Double prev = ( Double ) h.get( inst );
		if( prev != null ) {
		    double rate = current.doubleValue() - prev.doubleValue();		
		    if(rate<0)
			rate = -5;
		    return new Double( rate );
		} else {
		    if( current != null ) h.put( inst, current );
		    return new Double( -5 );
		}
    }
    
    // For a given row prefix, collect the values keyed by the rest of the oid
    private Hashtable getFromRows(String row, Hashtable allRows) {
	// A null input gives null, while an input with no matching keys gives an empty table.
	if(allRows == null) return null;
	Hashtable rowsOnly = new Hashtable();
	Enumeration rowKeys = allRows.keys();

	while(rowKeys.hasMoreElements()){
	    String instance = (String)rowKeys.nextElement();
	    if(!instance.startsWith(row)) continue;
	    Double row1 = (Double) allRows.get(instance); 
	    // Strips the column prefix, so "3.42" with row "3." is keyed as "42", the same suffix used
	    // in the name table.
	    String instance1 = instance.substring(row.length());
 System.out.println("Get From Rows : " + instance1);
	    rowsOnly.put(instance1,row1);  
	}
	return rowsOnly;
    }

    // For a given instance pick up the general data only
    private double getDouble( Hashtable h, String oid ) {
	// Yields -5 for an empty table, a missing oid or a value that is not a Double.
	if(h == null || h.size() == 0) return -5;
	try{
	    Double d = (Double) h.get( oid );
	    if( d == null ) return -5;
	    else return d.doubleValue();
	} catch (Exception e) {
	    return -5;
	}
    }

    private Hashtable getFromSnmp(String oid) {
		Hashtable ret = new Hashtable();
	
		// An empty table, not null, is returned when the walk fails or returns no rows, so the
		// caller's size check covers both.
		if( !runSnmpCmdForOid(oid) || lhs == null || lhs.length == 0 ) {
			return ret;
		} else {
		    for( int i = 0; i < lhs.length; i ++ ) {
		    	try {
					// Values that do not parse as numbers are kept as -5, so the row remains
					// present.
					double rhs_val = Double.parseDouble( rhs[ i ] );
					ret.put( lhs[ i ], new Double( rhs_val ) );
		    	} catch (Exception e) {
					ret.put( lhs[i], new Double( -5 ) );					
		    	}
		    }
			return ret;
		}
    }
    
    /**
     * Runs one collection against a fixed SNMP agent; the table passed in is not read by
     * computeMeasures.
     */
    public static void main( String[] args ) {
        String str[] = {  "-host", "192.168.10.53",
                            "-port", "161",
                            "-snmpPort", "161",
                            "-snmpversion", "v1",
                            "-snmpCommunity", "public"};
		
		Hashtable lhsRhs = new Hashtable();
	    CachePerfTest ets = new CachePerfTest(str);
	
		ets.computeMeasures( lhsRhs );
    }
}
