/*
 * Polls a second cluster table over SNMP and reports, for each discovered cluster, the per-poll
 * growth of four session counters. computeMeasures rebuilds the names through discoverClusters on
 * the first call and on every twelfth call after it, walks the table, and sorts each row into one
 * of four branches by the prefix of its lhs entry. It then emits four values per cluster name
 * through addNewMeasure. The prev*Map fields keep the last raw counter per full row OID between
 * calls, and -5 marks any value that could not be computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ClusterSSLTest extends EgSnmpGenericTest {
    /**
     * The lhs entries from this walk become the keys of indexToName, and each must equal the last
     * dotted component of a table row for values to attach to that cluster.
     */
    private static final String OID_clusterName = ".1.3.6.1.4.1.6213.2.4.2.3.1.2";
    private static final String OID_clusterIndex = ".1.3.6.1.4.1.6213.2.4.2.3.1.1";
    private static final String OID_clusterTable = ".1.3.6.1.4.1.6213.2.4.2.3";
    /**
     * Must equal the four values appended per cluster in computeMeasures.
     */
    private static int numMeasures = 4;
    private int numClusters;
    /**
     * Discovery runs whenever count is 0, so with discCount 12 it happens on calls 1, 13, 25 and
     * so on.
     */
    private int count = 0, discCount = 12;
    // indexToName is the hashmap that relates oid index to name
    private Hashtable indexToName = new Hashtable();
    
    /**
     * Each map keeps the last raw counter per full row OID as the next poll's baseline, and is
     * replaced by an empty map when a poll sees no row of its kind.
     */
    private Hashtable prevListenNewSessionsMap = new Hashtable();
    private Hashtable prevListenReusedSessionsMap = new Hashtable();
    private Hashtable prevTargetNewSessionsMap = new Hashtable();
    private Hashtable prevTargetReusedSessionsMap = new Hashtable();
    
    public ClusterSSLTest(String[] args) {
	super(args);
	
	isSnmpV2 =  true;
	setMeasureCount(numMeasures);
	isDynamicInfoTest = true;
    }

    /**
     * Any parse failure, null entry or out-of-range index returns -5.0.
     */
    private double  getValue(int i) {
	double  value = -5.0;
	try {
	    value = Double.parseDouble(rhs[i]);
	}
	catch (Exception e){
	}
	return value;
    }  
    
    // discover all cluster names in an snmp table if some clusters are added in a monitored system
    private void discoverClusters() {
	
	// A fresh map drops clusters that vanished, and a failed walk leaves it empty, which makes
	// computeMeasures return early until the next discovery.
	indexToName = new Hashtable();
	if(runSnmpCmdForOid(OID_clusterName) == true)
	{
	    if(!(rhs == null || rhs.length == 0)) {
		for (int i = 0; i < rhs.length; i++) {
		    // Quotes become spaces and the ends are trimmed, so a name wrapped in quotes loses
		    // them.
		    rhs[i] = rhs[i].replace('\"',' ').trim();
			rhs[i] = rhs[i].replace('\'',' ').trim();
			indexToName.put(lhs[i], rhs[i]);
		}
	    }
	}
	System.out.println(indexToName);
    }

    public void computeMeasures(Hashtable params) {
        
	double ListenNewSessions = -5, ListenReusedSessions = -5, TargetNewSessions = -5, TargetReusedSessions = -5, ListenNewSessionsTmp = -5, ListenReusedSessionsTmp = -5, TargetNewSessionsTmp = -5, TargetReusedSessionsTmp = -5;
	double ListenNewSessionsRate = -5, ListenReusedSessionsRate = -5, TargetNewSessionsRate = -5, TargetReusedSessionsRate = -5;
	int ListenNewSessionsFlag = 0, ListenReusedSessionsFlag = 0, TargetNewSessionsFlag = 0, TargetReusedSessionsFlag = 0;

	// Despite their names, these tables hold per-poll differences rather than raw counters; they
	// are keyed by shortName and rebuilt on every call.
	Hashtable ListenNewSessionsHash = new Hashtable();
	Hashtable ListenReusedSessionsHash = new Hashtable();
	Hashtable TargetNewSessionsHash = new Hashtable();
	Hashtable TargetReusedSessionsHash = new Hashtable();
	String shortName;
	
	if(count == 0) {
	    discoverClusters();
	}
	count++;
	if(count == discCount) {
	    count = 0;
	}
	
	// After an empty discovery this return repeats until the next discovery, up to twelve polls
	// later.
	if(indexToName.size() == 0) // no clusters discovered
	{
	    // clean up so that there will not be discovery of old data
	    prevListenNewSessionsMap = new Hashtable();
	    prevListenReusedSessionsMap = new Hashtable();
	    prevTargetNewSessionsMap = new Hashtable();
	    prevTargetReusedSessionsMap = new Hashtable();
	    return;
	}

	if(runSnmpCmdForOid(OID_clusterTable) == true) {
	    for(int k = 0; k < lhs.length; k++) {
		int index = lhs[k].lastIndexOf('.');
		shortName = "";
		// shortName is the last dotted component of the row OID, or empty when the only dot is at
		// position 0 or there is none.
		if(index > 0) shortName = lhs[k].substring(index+1, lhs[k].length());
		// Rows are sorted by the prefixes "1.3.", "1.4.", "1.10" and "1.11"; any other row is
		// skipped.
		if(lhs[k].startsWith("1.3.")) 
		{
		    ListenNewSessions = getValue(k);
		    ListenNewSessionsFlag = 1;
		    
		    try{
			Double z = (Double) prevListenNewSessionsMap.get(lhs[k]);
			if(z != null) {
			    ListenNewSessionsTmp = z.doubleValue();
			} else {
			    ListenNewSessionsTmp = -5;
			}
		    } catch(Exception e) {
			ListenNewSessionsTmp = -5;
		    }
		    
		    if(ListenNewSessionsTmp >= 0) {
			// Worked trace: a stored 40 and a current 55 give 15. A drop to 10 gives -5, but 10 is
			// still stored as the next baseline, and a missing or negative baseline also gives -5.
			ListenNewSessionsRate = ListenNewSessions - ListenNewSessionsTmp;
			if(ListenNewSessionsRate < 0) ListenNewSessionsRate = -5;
		    } else ListenNewSessionsRate = -5;
		    ListenNewSessionsTmp = ListenNewSessions;
		    prevListenNewSessionsMap.put(lhs[k], new Double(ListenNewSessionsTmp));
		    ListenNewSessionsHash.put(shortName, new Double(ListenNewSessionsRate));   
		}
		else	
		    if(lhs[k].startsWith("1.4.")) 
		    {
			ListenReusedSessions = getValue(k);
			ListenReusedSessionsFlag = 1;
			
			try{
			    Double z = (Double) prevListenReusedSessionsMap.get(lhs[k]);
			    if(z != null) {
				ListenReusedSessionsTmp = z.doubleValue();
			    } else {
				ListenReusedSessionsTmp = -5;
			    }
			} catch(Exception e) {
			    ListenReusedSessionsTmp = -5;
			}
			
			if(ListenReusedSessionsTmp >= 0) {
			    ListenReusedSessionsRate = ListenReusedSessions - ListenReusedSessionsTmp;
			    if(ListenReusedSessionsRate < 0) ListenReusedSessionsRate = -5;
			} else ListenReusedSessionsRate = -5;
			ListenReusedSessionsTmp = ListenReusedSessions;
			prevListenReusedSessionsMap.put(lhs[k], new Double(ListenReusedSessionsTmp));
			ListenReusedSessionsHash.put(shortName, new Double(ListenReusedSessionsRate)); 
		    }	
		else
			if(lhs[k].startsWith("1.10")) {
		    TargetNewSessions = getValue(k);
		    TargetNewSessionsFlag = 1;
		    
		    try{
			Double z = (Double) prevTargetNewSessionsMap.get(lhs[k]);
			if(z != null) {
			    TargetNewSessionsTmp = z.doubleValue();
			} else {
			    TargetNewSessionsTmp = -5;
			}
		    } catch(Exception e) {
		    	TargetNewSessionsTmp = -5;
		    }
		
		    if(TargetNewSessionsTmp >= 0) {
			TargetNewSessionsRate = TargetNewSessions - TargetNewSessionsTmp;
			if(TargetNewSessionsRate < 0) TargetNewSessionsRate = -5;
		    } else TargetNewSessionsRate = -5;
		    TargetNewSessionsTmp = TargetNewSessions;
		    prevTargetNewSessionsMap.put(lhs[k], new Double(TargetNewSessionsTmp));
		    TargetNewSessionsHash.put(shortName, new Double(TargetNewSessionsRate));  
		} 
		else    if(lhs[k].startsWith("1.11"))
		{
		    TargetReusedSessions = getValue(k);
		    TargetReusedSessionsFlag = 1;
		    
		    try{
			Double z = (Double) prevTargetReusedSessionsMap.get(lhs[k]);
			if(z != null) {
			    TargetReusedSessionsTmp = z.doubleValue();
			} else {
			    TargetReusedSessionsTmp = -5;
			}
		    } catch(Exception e) {
		    	TargetReusedSessionsTmp = -5;
		    }
		
		    if(TargetReusedSessionsTmp >= 0) {
			TargetReusedSessionsRate = TargetReusedSessions - TargetReusedSessionsTmp;
			if(TargetReusedSessionsRate < 0) TargetReusedSessionsRate = -5;
		    } else TargetReusedSessionsRate = -5;
		    TargetReusedSessionsTmp = TargetReusedSessions;
		    prevTargetReusedSessionsMap.put(lhs[k], new Double(TargetReusedSessionsTmp));
		    TargetReusedSessionsHash.put(shortName, new Double(TargetReusedSessionsRate));  
		} 
	    }
	}
	
	// Wiping the map of an absent kind makes that kind's next appearance report -5 once before
	// differences resume.
	if(ListenNewSessionsFlag == 0) prevListenNewSessionsMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(ListenReusedSessionsFlag == 0) prevListenReusedSessionsMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(TargetNewSessionsFlag == 0) prevTargetNewSessionsMap = new Hashtable(); // clean up so that there will not be discovery of old data
	if(TargetReusedSessionsFlag == 0) prevTargetReusedSessionsMap = new Hashtable(); // clean up so that there will not be discovery of old data
	
	// add a new measure for each cluster
	String mbeanShortName;
	// Hashtable enumeration order is unspecified, so clusters are reported in no fixed order.
	for(Enumeration e = indexToName.keys(); e.hasMoreElements(); ) {
	    mbeanShortName = null;
	    String indexPart = (String) e.nextElement();
	    mbeanShortName = (String) indexToName.get(indexPart);
	    ArrayList values = new ArrayList();
	    
	    // A slot with no row this poll gets -5, so every list has four entries in this order:
	    // listen new, listen reused, target new, target reused.
	    Double dblListenNewSessions = (Double) ListenNewSessionsHash.get(indexPart);
	    if(dblListenNewSessions == null) {
		values.add(new Double(-5));
	    }    
	    else {
		values.add(new Double(dblListenNewSessions.doubleValue()));
	    }	
	    
	    Double dblListenReusedSessions = (Double)ListenReusedSessionsHash.get(indexPart);
	    if(dblListenReusedSessions == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblListenReusedSessions.doubleValue()));
	    }

	    Double dblTargetNewSessions = (Double)TargetNewSessionsHash.get(indexPart);
	    if(dblTargetNewSessions == null) {
		values.add(new Double(-5));
	    }
	    else
	    {
		values.add(new Double(dblTargetNewSessions.doubleValue()));
	    }
	    
	    Double dblTargetReusedSessions = (Double) TargetReusedSessionsHash.get(indexPart);
	    if(dblTargetReusedSessions == null) {
		values.add(new Double(-5));
	    }	
	    else {
		values.add(new Double(dblTargetReusedSessions.doubleValue()));
	    }  
	    
	    addNewMeasure(mbeanShortName, values);
	}    
    }
    
    /**
     * Runs a single poll; with no baselines stored yet, every value it reports is -5.
     */
    public static void main(String[] args) {
	ClusterSSLTest test = new ClusterSSLTest(args);
	test.computeMeasures(new Hashtable());
    }
}
