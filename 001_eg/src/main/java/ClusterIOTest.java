/*
 * Polls a cluster table over SNMP and reports nine values for each discovered cluster: two raw
 * readings and seven per-poll differences of counters. computeMeasures rebuilds the cluster names
 * through discoverClusters on the first call and on every twelfth call after it. It then walks the
 * table, sends each row into one branch by the prefix of its lhs entry, and emits one value list
 * per cluster name through addNewMeasure. The prev*Map fields carry raw counter readings from one
 * call to the next, keyed by full row OID, so calls must come in sequence on one instance, and
 * main drives them about once a second. A value of -5 throughout marks a reading or difference
 * that could not be produced.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClusterIOTest extends EgSnmpGenericTest {
    /**
     * Walked by discoverClusters; each lhs entry it returns becomes a key of indexToName, with the
     * returned value as the cluster name.
     */
    private static final String OID_clusterName = ".1.3.6.1.4.1.6213.2.4.2.5.1.2";
    private static final String OID_clusterIndex = ".1.3.6.1.4.1.6213.2.4.2.5.1.1";
    /**
     * Walked on every poll in computeMeasures; each lhs entry is sorted by its leading prefix
     * ("1.2." through "1.10.") and joined to a cluster by its last dotted component.
     */
    private static final String OID_clusterTable = ".1.3.6.1.4.1.6213.2.4.2.1";
    /**
     * Must equal the nine values computeMeasures appends per cluster; adding a branch means
     * changing both this count and the value list.
     */
    private static int numMeasures = 9;
    private int numClusters;
    /**
     * Discovery runs whenever count is 0, and count wraps back to 0 on reaching this value, so
     * with 12 discovery happens on calls 1, 13, 25 and so on.
     */
    private int discCount = 12;
    private int count = 0;
    /**
     * Byte-counter differences are divided by this, so growth from 1,048,576 to 3,145,728 bytes
     * between polls reports 2.0.
     */
    private static double MB = 1024*1024;
    
    /**
     * These maps persist between polls and hold the last raw reading per full row OID. The prev
     * maps supply the baseline for the next poll's difference, and each map is replaced by an
     * empty one when a poll sees no row of its kind.
     */
    private Hashtable ListenSessionsActiveMap = new Hashtable();
    private Hashtable prevListenSessionsTotalMap = new Hashtable();
    private Hashtable prevListenSessionsRefusedMap = new Hashtable();
    private Hashtable ListenReqActiveMap = new Hashtable();
    private Hashtable prevListenReqTotalMap = new Hashtable();
    private Hashtable prevListenBytesInMap = new Hashtable();
    private Hashtable prevListenBytesOutMap = new Hashtable();
    private Hashtable prevTargetBytesInMap = new Hashtable();
    private Hashtable prevTargetBytesOutMap = new Hashtable();
    // hashmap that relates oid index to name
    private Hashtable indexToName = new Hashtable();
    
    public ClusterIOTest(String[] args) {
	super(args);
	
	isSnmpV2 =  true;
	setMeasureCount(numMeasures);
	isDynamicInfoTest = true;
    }

    /**
     * Any failure returns -5.0, so a bad reading takes the same -5 path as a missing one. Failures
     * include a non-numeric string, a null entry or an index past the end of rhs.
     */
    private double getValue(int i) {
	double value = -5.0;
	try {
	    value = Double.parseDouble(rhs[i]);
	}
	catch (Exception e){
	}
	return value;
    } 
    
    // discover all cluster names in an snmp table if some clusters are added in a monitored system
    private void discoverClusters() {

	// Replacing the map instead of updating it drops clusters that are no longer listed. A failed
	// or empty walk leaves the map empty, and computeMeasures then clears its state and reports
	// nothing until the next discovery.
	indexToName = new Hashtable();
	if(runSnmpCmdForOid(OID_clusterName) == true)
	{
	    if(!(rhs == null || rhs.length == 0)) {
		for (int i = 0; i < rhs.length; i++) {
		    // Quote characters become spaces and the ends are trimmed, so a name wrapped in double
		    // quotes loses them, while a quote inside a name leaves a space in its place.
		    rhs[i] = rhs[i].replace('\"',' ').trim();
			rhs[i] = rhs[i].replace('\'',' ').trim();
			// computeMeasures looks these keys up against the last dotted component of each table
			// row, so the two forms must match for a cluster to receive values other than -5.
			indexToName.put(lhs[i], rhs[i]);
		}
	    }
	}
	// Prints the discovered index-to-name map to standard output each time discovery runs.
	System.out.println(indexToName);
    }
    
    /**
     * The params argument is not read. Each call is one poll; rates are differences from the
     * previous call's raw counter stored per full OID, so the first poll after start or after a
     * reset reports -5 for every rate.
     */
    public void computeMeasures(Hashtable params) {
        
	double ListenSessionsActive = -5, ListenSessionsTotalRate = -5, ListenSessionsRefusedRate = -5, ListenReqActive = -5, ListenReqTotalRate = -5, ListenBytesInRate = -5, ListenBytesOutRate = -5, TargetBytesInTmp = -5, TargetBytesOutTmp = -5,ListenSessionsActiveTmp = -5, ListenSessionsTotalTmp = -5, ListenSessionsRefusedTmp = -5, ListenReqActiveTmp = -5, ListenReqTotalTmp = -5, ListenBytesInTmp = -5, ListenBytesOutTmp = -5, TargetBytesInRate = -5, TargetBytesOutRate = -5;
	double ListenSessionsTotal = 0, ListenSessionsRefused = 0, ListenReqTotal = 0, ListenBytesIn = 0, ListenBytesOut = 0, TargetBytesIn = 0, TargetBytesOut = 0;
	// Each flag records whether at least one row of its kind appeared in this poll; after the
	// walk, the flags decide which persistent maps get wiped.
	int ListenSessionsTotalFlag = 0, ListenSessionsRefusedFlag = 0, ListenReqTotalFlag = 0, ListenBytesInFlag = 0, ListenBytesOutFlag = 0, TargetBytesInFlag = 0, TargetBytesOutFlag = 0, ListenSessionsActiveFlag = 0, ListenReqActiveFlag = 0;

	// These per-poll results are keyed by shortName and rebuilt on every call, so a cluster whose
	// row is absent this poll gets -5 in that slot below.
	Hashtable ListenSessionsActiveHash = new Hashtable();
	Hashtable ListenSessionsTotalRateHash = new Hashtable();
	Hashtable ListenSessionsRefusedRateHash = new Hashtable();
	Hashtable ListenReqActiveHash = new Hashtable();
	Hashtable ListenReqTotalRateHash = new Hashtable();
	Hashtable ListenBytesInRateHash = new Hashtable();
	Hashtable ListenBytesOutRateHash = new Hashtable();
	Hashtable TargetBytesInRateHash = new Hashtable();
	Hashtable TargetBytesOutRateHash = new Hashtable();
	String shortName;
	
	// Discovery comes before the counter advances, so the first call on a new instance always
	// discovers before it walks the table.
	if(count == 0) {
	    discoverClusters();
	}
	count++;
	if(count == discCount) {
	    count = 0;
	}
	
	// After an empty discovery this return repeats on every call until count is back to 0, up to
	// twelve polls later, because indexToName is rebuilt only then.
	if(indexToName.size() == 0) // no clusters discovered
	{
	    // clean up so that there will not be discovery of old data
	    ListenSessionsActiveMap = new Hashtable();
	    prevListenSessionsTotalMap = new Hashtable();
	    prevListenSessionsRefusedMap = new Hashtable();
	    ListenReqActiveMap = new Hashtable();
	    prevListenReqTotalMap = new Hashtable();
	    prevListenBytesInMap = new Hashtable();
	    prevListenBytesOutMap = new Hashtable();
	    prevTargetBytesInMap = new Hashtable();
	    prevTargetBytesOutMap = new Hashtable();
	    
	    return;
	}

	// If the walk fails, no branch runs and every flag stays 0, so this poll reports -5 for each
	// value and all persistent maps are wiped. The following poll then reports -5 for every
	// difference as well.
	if(runSnmpCmdForOid(OID_clusterTable) == true) {
	    for(int k = 0; k < lhs.length; k++) {
		// shortName is the text after the last dot, so an entry ending in ".7" yields "7"; it
		// stays empty when the only dot is at position 0 or there is none.
		int index = lhs[k].lastIndexOf('.');
		shortName = "";
		if(index > 0) shortName = lhs[k].substring(index+1, lhs[k].length());
		// Rows whose lhs entry starts with none of the prefixes tested in this chain fall through
		// every branch and are ignored.
		if(lhs[k].startsWith("1.2."))
		{
		    ListenSessionsActive = getValue(k);
		    ListenSessionsActiveFlag = 1;
		    // Negative raw readings, including the -5.0 returned for an unparsable value, are
		    // reported as -5.
		    if(ListenSessionsActive < 0) ListenSessionsActive = -5;
		    ListenSessionsActiveMap.put(lhs[k], new Double(ListenSessionsActive));
		    ListenSessionsActiveHash.put(shortName, new Double(ListenSessionsActive));
		}
		else 
        if(lhs[k].startsWith("1.3.")) // for change rate
        {
            ListenSessionsTotal = getValue(k);
            ListenSessionsTotalFlag = 1;
            
            // The try guards the cast of the stored value; anything other than a Double found
            // there is treated like having no previous reading.
            try{
                Double z = (Double) prevListenSessionsTotalMap.get(lhs[k]);
                if(z != null) {
                    ListenSessionsTotalTmp = z.doubleValue();
                } else {
                    ListenSessionsTotalTmp = -5;
                }
            } catch(Exception e) {
                ListenSessionsTotalTmp = -5;
            }
            
            // A rate is computed only when a previous non-negative counter exists; otherwise the
            // rate for this row stays -5.
            ListenSessionsTotalRate = -5;
            if(ListenSessionsTotalTmp >= 0) {
                // Worked trace: a stored 100 and a current 130 give 30. If the counter drops to
                // 20, the negative difference becomes -5, yet 20 is still stored below, so the
                // next poll measures from 20.
                ListenSessionsTotalRate = ListenSessionsTotal - ListenSessionsTotalTmp;
                if(ListenSessionsTotalRate < 0) ListenSessionsTotalRate = -5;
            }
            // The current reading is stored even when no difference was produced, so a row seen
            // for the first time can report a difference on the next poll. A stored -5 from a
            // failed parse instead yields -5 again.
            ListenSessionsTotalTmp = ListenSessionsTotal;
            prevListenSessionsTotalMap.put(lhs[k], new Double(ListenSessionsTotalTmp));
            ListenSessionsTotalRateHash.put(shortName, new Double(ListenSessionsTotalRate));   
        }else             
        if(lhs[k].startsWith("1.4.")) // for change rate
        {
            ListenSessionsRefused = getValue(k);
            ListenSessionsRefusedFlag = 1;
            
            try{
                Double z = (Double) prevListenSessionsRefusedMap.get(lhs[k]);
                if(z != null) {
                    ListenSessionsRefusedTmp = z.doubleValue();
                } else {
                    ListenSessionsRefusedTmp = -5;
                }
            } catch(Exception e) {
                ListenSessionsRefusedTmp = -5;
            }
            
            ListenSessionsRefusedRate = -5;
            if(ListenSessionsRefusedTmp >= 0) {
                ListenSessionsRefusedRate = ListenSessionsRefused - ListenSessionsRefusedTmp;
                if(ListenSessionsRefusedRate < 0) ListenSessionsRefusedRate = -5;
            }
            ListenSessionsRefusedTmp = ListenSessionsRefused;
            prevListenSessionsRefusedMap.put(lhs[k], new Double(ListenSessionsRefusedTmp));
            ListenSessionsRefusedRateHash.put(shortName, new Double(ListenSessionsRefusedRate));   
        }
        else
                if(lhs[k].startsWith("1.5."))
				{
					ListenReqActive = getValue(k);
					ListenReqActiveFlag = 1;
					// As with the session reading, negative values and parse failures are reported
					// as -5.
					if(ListenReqActive < 0) ListenReqActive = -5;
					ListenReqActiveMap.put(lhs[k], new Double(ListenReqActive));
					ListenReqActiveHash.put(shortName, new Double(ListenReqActive));
				}				
                else // for change rate
                    if(lhs[k].startsWith("1.6.")) {
                        ListenReqTotal = getValue(k);
                        ListenReqTotalFlag = 1;
                        
                        try{
                            Double z = (Double) prevListenReqTotalMap.get(lhs[k]);
                            if(z != null) {
                                ListenReqTotalTmp = z.doubleValue();
                            } else {
                                ListenReqTotalTmp = -5;
                            }
                        } catch(Exception e) {
                            ListenReqTotalTmp = -5;
                        }
                        
                        ListenReqTotalRate = -5;
                        if(ListenReqTotalTmp >= 0) {
                            ListenReqTotalRate = ListenReqTotal - ListenReqTotalTmp;
                            if(ListenReqTotalRate < 0) ListenReqTotalRate = -5;
                        }
                        ListenReqTotalTmp = ListenReqTotal;
                        // This follows the same baseline rule as the session totals: the reading
                        // is stored per full row OID whether or not a difference was produced.
                        prevListenReqTotalMap.put(lhs[k], new Double(ListenReqTotalTmp));
                        ListenReqTotalRateHash.put(shortName, new Double(ListenReqTotalRate));
                    }
                    else
                    if(lhs[k].startsWith("1.7.")) // for change rate
                    {
                        ListenBytesIn = getValue(k);
                        ListenBytesInFlag = 1;
                        
                        try{
                            Double z = (Double) prevListenBytesInMap.get(lhs[k]);
                            if(z != null) {
                                ListenBytesInTmp = z.doubleValue();
                            } else {
                                ListenBytesInTmp = -5;
                            }
                        } catch(Exception e) {
                            ListenBytesInTmp = -5;
                        }
                        
                        ListenBytesInRate = -5;
                        if(ListenBytesInTmp >= 0) {
                            ListenBytesInRate = ListenBytesIn - ListenBytesInTmp;
                            if(ListenBytesInRate < 0) ListenBytesInRate = -5;
                            // Only a positive difference is converted to MB; a zero difference
                            // stays 0, and the -5 marker is never divided.
                            if(ListenBytesInRate > 0) ListenBytesInRate = ListenBytesInRate/MB;
                        }
                        ListenBytesInTmp = ListenBytesIn;
                        prevListenBytesInMap.put(lhs[k], new Double(ListenBytesInTmp));
                        ListenBytesInRateHash.put(shortName, new Double(ListenBytesInRate));   
                    }
                    else
                        if(lhs[k].startsWith("1.8.")) // for change rate
                        {
                            ListenBytesOut = getValue(k);
                            ListenBytesOutFlag = 1;
                            
                            try{
                                Double z = (Double) prevListenBytesOutMap.get(lhs[k]);
                                if(z != null) {
                                    ListenBytesOutTmp = z.doubleValue();
                                } else {
                                    ListenBytesOutTmp = -5;
                                }
                            } catch(Exception e) {
                                ListenBytesOutTmp = -5;
                            }
                            
                            ListenBytesOutRate = -5;
                            if(ListenBytesOutTmp >= 0) {
                                ListenBytesOutRate = ListenBytesOut - ListenBytesOutTmp;
                                if(ListenBytesOutRate < 0) ListenBytesOutRate = -5;
                                if(ListenBytesOutRate > 0) ListenBytesOutRate = ListenBytesOutRate/MB;
                            }
                            ListenBytesOutTmp = ListenBytesOut;
                            prevListenBytesOutMap.put(lhs[k], new Double(ListenBytesOutTmp));
                            ListenBytesOutRateHash.put(shortName, new Double(ListenBytesOutRate));   
                        }
                		else	
					if(lhs[k].startsWith("1.9."))
					{
						TargetBytesIn = getValue(k);
						TargetBytesInFlag = 1;
						
						try{
						    Double z = (Double) prevTargetBytesInMap.get(lhs[k]);
						    if(z != null) {
							TargetBytesInTmp = z.doubleValue();
						    } else {
							TargetBytesInTmp = -5;
						    }
						} catch(Exception e) {
						    TargetBytesInTmp = -5;
						}
						
						TargetBytesInRate = -5;
						if(TargetBytesInTmp >= 0) {
						    TargetBytesInRate = TargetBytesIn - TargetBytesInTmp;
						    if(TargetBytesInRate < 0) TargetBytesInRate = -5;
						    // Target byte counters use the same positive-only MB conversion as the
						    // listen byte counters.
						    if(TargetBytesInRate > 0) TargetBytesInRate = TargetBytesInRate/MB;
						}
						TargetBytesInTmp = TargetBytesIn;
						prevTargetBytesInMap.put(lhs[k], new Double(TargetBytesInTmp));
						TargetBytesInRateHash.put(shortName, new Double(TargetBytesInRate));   
					}
                	else	
					if(lhs[k].startsWith("1.10."))
					{
						TargetBytesOut = getValue(k);
						TargetBytesOutFlag = 1;
						
						try{
						    Double z = (Double) prevTargetBytesOutMap.get(lhs[k]);
						    if(z != null) {
						    TargetBytesOutTmp = z.doubleValue();
						    } else {
						    TargetBytesOutTmp = -5;
						    }
						} catch(Exception e) {
							TargetBytesOutTmp = -5;
						}
					
						TargetBytesOutRate = -5;
						if(TargetBytesOutTmp >= 0) {
						    TargetBytesOutRate = TargetBytesOut - TargetBytesOutTmp;
						    if(TargetBytesOutRate < 0) TargetBytesOutRate = -5;
						    if(TargetBytesOutRate > 0) TargetBytesOutRate = TargetBytesOutRate/MB;
						}
						TargetBytesOutTmp = TargetBytesOut;
						prevTargetBytesOutMap.put(lhs[k], new Double(TargetBytesOutTmp));
						TargetBytesOutRateHash.put(shortName, new Double(TargetBytesOutRate));  
					} 
	    }
	}
	
	// A kind of row absent from the whole walk empties its map. When those rows return they have
	// no baseline, report -5 once, and then differences resume.
	if(ListenSessionsActiveFlag == 0) ListenSessionsActiveMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(ListenSessionsTotalFlag == 0) prevListenSessionsTotalMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(ListenSessionsRefusedFlag == 0) prevListenSessionsRefusedMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(ListenReqActiveFlag == 0) ListenReqActiveMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(ListenReqTotalFlag == 0) prevListenReqTotalMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(ListenBytesInFlag == 0) prevListenBytesInMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(ListenBytesOutFlag == 0) prevListenBytesOutMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(TargetBytesInFlag == 0) prevTargetBytesInMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(TargetBytesOutFlag == 0) prevTargetBytesOutMap = new Hashtable(); // clean up so that there will not be discovery of old data
	
	// add a new measure for each cluster
	String mbeanShortName;
	// Hashtable enumeration order is unspecified, so clusters are added in no fixed order from one
	// poll to the next.
	for(Enumeration e = indexToName.keys(); e.hasMoreElements(); ) {
	    mbeanShortName = null;
	    String indexPart = (String) e.nextElement();
	    mbeanShortName = (String) indexToName.get(indexPart);
	    // Values are appended in a fixed order: sessions active, sessions total, sessions refused,
	    // requests active, requests total, listen bytes in and out, then target bytes in and out.
	    ArrayList values = new ArrayList();
	    
	    // A missing entry gets -5 rather than being skipped, which keeps every list at nine
	    // entries with each value in its own slot.
	    Double dblListenSessionsActive = (Double) ListenSessionsActiveHash.get(indexPart);
	    if(dblListenSessionsActive == null) {
		values.add(new Double(-5));
	    }    
	    else {
		values.add(new Double(dblListenSessionsActive.doubleValue()));
	    }	
	    
	    Double dblListenSessionsTotalRate = (Double)ListenSessionsTotalRateHash.get(indexPart); 
	    if(dblListenSessionsTotalRate == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblListenSessionsTotalRate.doubleValue()));
	    }

	    Double dblListenSessionsRefusedRate = (Double)ListenSessionsRefusedRateHash.get(indexPart);
	    if(dblListenSessionsRefusedRate == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblListenSessionsRefusedRate.doubleValue()));
	    }
	    
	    Double dblListenReqActive = (Double) ListenReqActiveHash.get(indexPart);
	    if(dblListenReqActive == null) {
		values.add(new Double(-5));
	    }	
	    else {
		values.add(new Double(dblListenReqActive.doubleValue()));
	    }				  
	    
	    Double dblListenReqTotalRate = (Double)ListenReqTotalRateHash.get(indexPart);
	    if(dblListenReqTotalRate == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblListenReqTotalRate.doubleValue()));
	    }   
	    
	    Double dblListenBytesInRate = (Double)ListenBytesInRateHash.get(indexPart);
	    if(dblListenBytesInRate == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblListenBytesInRate.doubleValue()));
	    } 
	    
	    Double dblListenBytesOutRate = (Double)ListenBytesOutRateHash.get(indexPart);
	    if(dblListenBytesOutRate == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblListenBytesOutRate.doubleValue()));
	    } 
	     
	    Double dblTargetBytesInRate = (Double)TargetBytesInRateHash.get(indexPart);
	    if(dblTargetBytesInRate == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblTargetBytesInRate.doubleValue()));
	    }
	    
	    Double dblTargetBytesOutRate = (Double)TargetBytesOutRateHash.get(indexPart);	     
	    if(dblTargetBytesOutRate == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblTargetBytesOutRate.doubleValue()));
	    }
	    
	    // Called once per cluster in indexToName, labelled with the name found at discovery.
	    addNewMeasure(mbeanShortName, values);
	}    
    }
    
    public static void main(String[] args) {
	ClusterIOTest test = new ClusterIOTest(args);
	
	// Polls without end; each pass takes one poll plus a one-second sleep. An exception during the
	// sleep is ignored and polling continues.
	while(true) {
	    test.computeMeasures(new Hashtable());
	    try {
		Thread.sleep(1000);
	    }
	    catch(Exception e) {}
	}
    }
}
