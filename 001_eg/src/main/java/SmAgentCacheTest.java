/*
 * Turns cache counters read over SNMP into two percentages per agent on each call to
 * computeMeasures. discIds refreshes the id-to-name table every fourth call, or on the very next
 * call after a failed or empty lookup. When the set of names changes, it also clears the stored
 * previous counters. computeMeasures reads four counter OIDs and turns each value into a
 * difference against the previous-value tables, then combines hits and misses into ratios per id.
 * Results go to addNewMeasure under the agent name, and the per-call tables are emptied at the end
 * while the previous-value tables persist across calls.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SmAgentCacheTest extends EgSnmpGenericTest {

    /**
     * Querying this OID yields ids in lhs and names in rhs for discIds. Values from the four OIDs
     * below are joined to names only where their lhs entries equal the keys stored from this
     * query.
     */
    private static String agentName = ".1.3.6.1.4.1.2552.200.300.2.1.1.7" ;
    private static String cacheHits = ".1.3.6.1.4.1.2552.200.300.2.1.1.19"  ;
    private static String cacheMiss = ".1.3.6.1.4.1.2552.200.300.2.1.1.21" ;
    private static String sessCacheHits = ".1.3.6.1.4.1.2552.200.300.2.1.1.23"  ;
    private static String sessCacheMiss = ".1.3.6.1.4.1.2552.200.300.2.1.1.25" ;

    /**
     * Passed to setMeasureCount, and each list given to addNewMeasure holds this many values: the
     * cache percentage, then the session cache percentage.
     */
    private static int numMeasures = 2 ;
    
    /**
     * Starting at -1 makes the first call to discIds discover, and setting it back to -1 anywhere
     * forces discovery on the next call.
     */
    private int rediscCount = -1 ;
    /**
     * With 4, the counter runs -1→0 (discover), 1, 2, 3, then 4 wraps to 0, so discovery happens
     * on calls 1, 5, 9 and so on while lookups succeed.
     */
    private static int maxRediscPeriod = 4 ;
    /**
     * Maps each id from lhs to its name from rhs. It is replaced wholesale on each successful
     * discovery, and its keys drive the output loop in computeMeasures.
     */
    private Hashtable idToNameMap = new Hashtable () ;
    
    /**
     * Per-call differences keyed by id, rebuilt at the start of computeMeasures and emptied again
     * by emptyAll at its end.
     */
    private Hashtable htCacheHits = null ;
    private Hashtable htCacheMiss = null ;
    private Hashtable htSessCacheHits = null ;
    private Hashtable htSessCacheMiss = null ;
    
    /**
     * Last non-negative raw counter per id, kept across calls. These stay null until discIds
     * detects a change and calls initPrev, which happens on the first non-empty discovery because
     * idNames starts empty.
     */
    private Hashtable prevCacheHits = null ;
    private Hashtable prevCacheMiss = null ;
    private Hashtable prevSessCacheHits = null ;
    private Hashtable prevSessCacheMiss = null ;
    
    /**
     * Names from the last successful discovery, used for change detection; computeMeasures reports
     * nothing while this is empty.
     */
    ArrayList idNames = new ArrayList () ;

   public SmAgentCacheTest (String [] args) {    
       super (args) ;
       setMeasureCount (numMeasures) ;
   }
   
   /**
    * Discards every stored baseline, so on the next read every id gets -5 until a second reading
    * exists.
    */
   private void initPrev () {
       prevCacheHits = new Hashtable () ;
       prevCacheMiss = new Hashtable () ;
       prevSessCacheHits = new Hashtable () ;
       prevSessCacheMiss = new Hashtable () ;   
   }
   
   /**
    * Refreshes idToNameMap and idNames on the cadence set by rediscCount, and resets the delta
    * baselines when names appear or disappear.
    */
   private void discIds () {
       rediscCount++ ;
       if (rediscCount >= maxRediscPeriod ) rediscCount = 0 ;        
       if (rediscCount != 0) return ;
       // After a successful query the code reads lhs and rhs as parallel arrays, with entry i of
       // each belonging to the same row.
       if (runSnmpCmdForOid (agentName)) {
           // An empty answer keeps the old map and names but forces another attempt on the next
           // call.
           if ( lhs == null || lhs.length <= 0) {
               rediscCount = -1 ;
               return ;
           }
           idToNameMap = new Hashtable () ;
           boolean changed = false ;
           ArrayList curIdNames = new ArrayList () ;
           for (int i=0; i<lhs.length; i++) {
               idToNameMap.put (lhs[i], rhs[i]) ;
               curIdNames.add (rhs[i]) ;
           }
           // Equal sizes alone do not prove the same set, so membership is checked both ways using
           // contains, and order does not matter. Example: old [a,b] and new [b,c] differ at c.
           if (curIdNames.size() == idNames.size()) {
               for (int i=0; i<curIdNames.size(); i++) {
                   String curName = (String ) curIdNames.get(i) ;
                   if (! idNames.contains (curName)) { changed = true; break;} ;
               }
               if (! changed) {
                   for (int i=0; i<idNames.size(); i++) {
                       if (!curIdNames.contains ((String) idNames.get(i))) {
                           changed = true ; break ;
                       }
                   }
               }
           }
           else {
               // A different count always counts as a change, including the first discovery when
               // idNames is still empty.
               changed = true ;
           }
           if (changed) {
               initPrev () ;
           }
           idNames = curIdNames ;
           return ;
       }
       rediscCount = -1;// Rediscover fast as possible on next run.
      
   }
   
   /**
    * Clears only the per-call difference tables; the previous-value tables keep their baselines
    * for the next call.
    */
   private void emptyAll () {
       htCacheHits = new Hashtable () ;
       htCacheMiss = new Hashtable () ;    
       htSessCacheHits = new Hashtable () ;
       htSessCacheMiss = new Hashtable () ;        
   }
   
   /**
    * Anything that fails to parse returns -5. Callers treat this as unavailable because they only
    * use values that are 0 or more.
    */
   private double getValue (String val) {
       double vd = -5 ;
       try {
           vd = Double.parseDouble (val) ;
       }
       catch (Exception ne) {
       }
       return vd ;

   }
   
   public void computeMeasures (Hashtable dummy) {
       
       htCacheHits = new Hashtable () ;
       htCacheMiss = new Hashtable () ;    
       htSessCacheHits = new Hashtable () ;
       htSessCacheMiss = new Hashtable () ;
       
       discIds () ;
       
       // Without discovered names nothing is queried; this also covers the state where the
       // previous-value tables were never created.
       if (idNames == null || idNames.size() == 0) return ;
       
       // A gap is computed only when both the current and stored values are 0 or more. Example:
       // stored 120 and current 150 give 30, while a current value of 10 gives -110, which becomes
       // -5.
       if (runSnmpCmdForOid (cacheHits)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curCacheHits = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevCacheHit = -5 ;
                   if (prevCacheHits.containsKey (lhs[i])) {
                       prevC = (Double) prevCacheHits.get (lhs[i]) ;
                       prevCacheHit = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curCacheHits>=0 && prevCacheHit >= 0) {
                       gap = curCacheHits - prevCacheHit ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   // The baseline moves only on a good read, so after a failed parse the next gap
                   // spans two intervals.
                   if (curCacheHits>=0) {
                       prevCacheHits.put (lhs[i], new Double (curCacheHits)) ;
                   }
                   htCacheHits.put (lhs[i], new Double (gap)) ;
               }
           }
       }
       else {
           // With the query failed this table stays empty, so every id gets -5 for hits in the
           // output loop.
           htCacheHits = new Hashtable () ;
       }
       
        // Misses follow the same difference rules, against prevCacheMiss.
        if (runSnmpCmdForOid (cacheMiss)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curCacheMisses = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevMissCount = -5 ;
                   if (prevCacheMiss.containsKey (lhs[i])) {
                       prevC = (Double) prevCacheMiss.get (lhs[i]) ;
                       prevMissCount = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curCacheMisses>=0 && prevMissCount >= 0) {
                       gap = curCacheMisses - prevMissCount ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   if (curCacheMisses>=0) {
                       prevCacheMiss.put (lhs[i], new Double (curCacheMisses)) ;
                   }
                   htCacheMiss.put (lhs[i], new Double (gap)) ;
               }
           }
        }
        else {
            htCacheMiss = new Hashtable () ;
        }
        
        // Session hits and misses repeat the same steps against their own previous-value tables.
        if (runSnmpCmdForOid (sessCacheHits)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curSessCacheHits = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevSessCacheHit = -5 ;
                   if (prevSessCacheHits.containsKey (lhs[i])) {
                       prevC = (Double) prevSessCacheHits.get (lhs[i]) ;
                       prevSessCacheHit = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curSessCacheHits>=0 && prevSessCacheHit >= 0) {
                       gap = curSessCacheHits - prevSessCacheHit ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   if (curSessCacheHits>=0) {
                       prevSessCacheHits.put (lhs[i], new Double (curSessCacheHits)) ;
                   }
                   htSessCacheHits.put (lhs[i], new Double (gap)) ;
               }
           }
        }
        else {
            htSessCacheHits = new Hashtable () ;
        }
        
        if (runSnmpCmdForOid (sessCacheMiss)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curSessCacheMisses = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevSessMissCount = -5 ;
                   if (prevSessCacheMiss.containsKey (lhs[i])) {
                       prevC = (Double) prevSessCacheMiss.get (lhs[i]) ;
                       prevSessMissCount = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curSessCacheMisses>=0 && prevSessMissCount >= 0) {
                       gap = curSessCacheMisses - prevSessMissCount ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   if (curSessCacheMisses>=0) {
                       prevSessCacheMiss.put (lhs[i], new Double (curSessCacheMisses)) ;
                   }
                   htSessCacheMiss.put (lhs[i], new Double (gap)) ;
               }
           }
        }
        else {
            htSessCacheMiss = new Hashtable () ;
        }
        
        // Output is driven by the discovered ids, not by ids returned from the counter queries, so
        // counter rows whose id has no name are never reported.
        Enumeration keys =idToNameMap.keys () ;
        while (keys.hasMoreElements ()) {
            String curName = (String ) keys.nextElement() ;
            String curObjName = (String ) idToNameMap.get (curName) ;
            // A missing name forces rediscovery on the next call.
            if (curObjName == null) {
                rediscCount = -1 ;
                continue ;
            }
            ArrayList als = new ArrayList () ;
            // Each counter absent for this id keeps the value -5.
            double ch = -5 ;
            Double chObj = (Double ) htCacheHits.get (curName) ;
            if (chObj != null) ch = chObj.doubleValue () ;
            double cm = -5 ;
            Double cmObj = (Double ) htCacheMiss.get (curName) ;
            if (cmObj != null) cm = cmObj.doubleValue () ;
            double sch = -5 ;
            Double schObj = (Double ) htSessCacheHits.get (curName) ;
            if (schObj != null) sch = schObj.doubleValue () ;
            double scm = -5 ;
            Double scmObj = (Double ) htSessCacheMiss.get (curName) ;
            if (scmObj != null) scm = scmObj.doubleValue () ;
            double cacheP = -5 ;
            // Hits/(hits+misses)*100, so 30 hits and 10 misses give 75. Zero hits give 0 if misses
            // are positive and 100 otherwise, including misses of -5. Hits of -5, or positive hits
            // with misses of -5, leave -5.
            if (ch > 0 && cm >=0) {
                cacheP = ch / (ch +cm) * 100 ;
            }
            else 
               if (ch == 0) {
                cacheP = (cm > 0) ? 0 : 100 ;
            }
            double sessCacheP = -5 ;
            // The session ratio applies the same rules to the session counters.
            if (sch > 0 && scm >=0) {
                sessCacheP = sch / (sch +scm) * 100 ;
            }
            else 
               if (sch == 0) {
                sessCacheP = (scm > 0) ? 0 : 100 ;
            }
            als.add (new Double (cacheP)) ;
            als.add (new Double (sessCacheP)) ;
            // The value order must match the measure count set in the constructor.
            this.addNewMeasure (curObjName, als) ;
        }
       
        // Clears the per-call tables once every agent has been reported.
        emptyAll () ;
    }


}
