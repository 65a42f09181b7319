/*
 * Reports seven values per agent each time computeMeasures runs, read over SNMP and keyed by agent
 * id. discIds refreshes the id-to-name table every fourth call, or on the next call after a failed
 * or empty lookup, and clears the previous-value tables when the set of names changes. Six
 * counters become per-interval differences against those tables, while the timing value is divided
 * by 1000 and reported as read. Each agent's seven values go to addNewMeasure under its name in a
 * fixed order, and the per-call tables are reset at the end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SmAgentTransTest extends EgSnmpGenericTest {

    /**
     * Divisor for the timing column: a positive raw value of 2500 becomes 2.5, and zero or the -5
     * parse sentinel pass through unchanged.
     */
    private static final double SECS = 1000.0 ;
    /**
     * The ids in lhs and names in rhs from this query become idToNameMap. The other OIDs are
     * joined to names only where their lhs entries equal those keys.
     */
    private static String agentName = ".1.3.6.1.4.1.2552.200.300.2.1.1.7" ;
    private static String protectCount = ".1.3.6.1.4.1.2552.200.300.2.1.1.26"  ;
    private static String protectErrors = ".1.3.6.1.4.1.2552.200.300.2.1.1.27" ;
    private static String protectTime = ".1.3.6.1.4.1.2552.200.300.2.1.1.28"  ;
    private static String crossSiteHits = ".1.3.6.1.4.1.2552.200.300.2.1.1.41" ;    
    private static String badUrlCharHits = ".1.3.6.1.4.1.2552.200.300.2.1.1.42"  ;
    private static String badCookieHits = ".1.3.6.1.4.1.2552.200.300.2.1.1.43" ;
    private static String expireCookieHits = ".1.3.6.1.4.1.2552.200.300.2.1.1.44"  ;
    
    /**
     * Passed to setMeasureCount, and it matches the seven values added per agent in
     * computeMeasures.
     */
    private static int numMeasures = 7 ;
    
    /**
     * -1 makes the next discIds call discover. Any failure sets it back to -1 so discovery is
     * retried at once.
     */
    private int rediscCount = -1 ;
    /**
     * The counter cycles 0, 1, 2, 3, and only 0 triggers discovery. So with 4, successful lookups
     * repeat on every fourth call.
     */
    private static int maxRediscPeriod = 4 ;
    /**
     * Id-to-name table, replaced only by a successful non-empty discovery. Its keys decide which
     * agents get measures.
     */
    private Hashtable idToNameMap = new Hashtable () ;
    
    /**
     * Current-call values keyed by id: differences for six counters and the scaled timing in
     * htProtectTime.
     */
    private Hashtable htCrossSiteHits = null ;
    private Hashtable htBadUrlCharHits = null ;
    private Hashtable htBadCookieHits = null ;
    private Hashtable htExpireCookieHits = null ;
    private Hashtable htProtectCount = null ;
    private Hashtable htProtectErrors= null ;
    private Hashtable htProtectTime = null ;
    
    /**
     * Last good raw reading per id, kept across calls. There is no table for the timing column
     * because it is not differenced. These remain null until the first discovery that sees a
     * change calls initPrev.
     */
    private Hashtable prevProtectCount = null ;
    private Hashtable prevProtectErrors= null ;
    private Hashtable prevCrossSiteHits = null ;
    private Hashtable prevBadUrlCharHits = null ;
    private Hashtable prevBadCookieHits = null ;
    private Hashtable prevExpireCookieHits = null ;
    
     /**
      * Besides gating computeMeasures when empty, this list is the baseline for detecting changes
      * in the agent set.
      */
     ArrayList idNames = new ArrayList () ; //Which agents to process.
     
   public SmAgentTransTest (String [] args) {
       super (args) ;
       setMeasureCount (numMeasures) ;
   }
   
   /**
    * Drops every baseline, so each counter yields -5 for every id on the next read and differences
    * resume on the read after.
    */
   private void initPrev () {
       prevProtectCount = new Hashtable () ;
       prevProtectErrors= new Hashtable () ;
       prevCrossSiteHits = new Hashtable () ;
       prevBadUrlCharHits = new Hashtable () ;
       prevBadCookieHits = new Hashtable () ;
       prevExpireCookieHits = new Hashtable () ;
   }
   
   /**
    * Runs discovery only when the cadence counter lands on 0. It replaces the id-to-name table on
    * success and resets baselines if the name set differs.
    */
   private void discIds () {
       rediscCount++ ;
       if (rediscCount >= maxRediscPeriod ) rediscCount = 0 ;        
       if (rediscCount != 0) return ;
       if (runSnmpCmdForOid (agentName)) {
           // An empty answer leaves the previous table and names in place but retries on the next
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
           // With equal sizes, the names are compared both ways by membership, so a reordered list
           // counts as unchanged while a swapped name counts as changed.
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
               // Any difference in count is a change; this is also how the first discovery
               // triggers initPrev.
               changed = true ;
           }
           if (changed) {
               initPrev () ;
           }
           // Always adopts the latest list, even when unchanged, so the next comparison uses it.
           idNames = curIdNames ;
           return ;
       }
       rediscCount = -1;// Rediscover fast as possible on next run.  
   }
   
   /**
    * Resets all seven per-call tables after reporting; baselines in the prev tables are kept.
    */
   private void emptyAll () {
       htCrossSiteHits = new Hashtable () ;
       htBadUrlCharHits = new Hashtable () ;    
       htBadCookieHits = new Hashtable () ;
       htExpireCookieHits = new Hashtable () ;
       htProtectCount = new Hashtable () ;
       htProtectErrors = new Hashtable () ;
       htProtectTime = new Hashtable () ;
   }
   
   /**
    * Returns -5 for any value that cannot be parsed, and every caller treats negative values as
    * unavailable.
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
   
   /**
    * Order per call: discovery if due, six differenced counters plus the timing column, then one
    * list of seven values per named id.
    */
   public void computeMeasures (Hashtable dummy) {
       
       htCrossSiteHits = new Hashtable () ;
       htBadUrlCharHits = new Hashtable () ;    
       htBadCookieHits = new Hashtable () ;
       htExpireCookieHits = new Hashtable () ;
       htProtectCount = new Hashtable () ;
       htProtectErrors = new Hashtable () ;
       htProtectTime = new Hashtable () ;
       
       discIds () ;
       
       // No names means no queries, and the prev tables may not exist yet, so the method stops
       // here.
       if (idNames == null || idNames.size() == 0) return ;
        
       // Differences need both readings to be 0 or more. Stored 500 with current 520 gives 20,
       // while a drop to 3 gives -497, which is replaced by -5.
       if (runSnmpCmdForOid (protectCount)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curProtCount = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevProtCount = -5 ;
                   if (prevProtectCount.containsKey (lhs[i])) {
                       prevC = (Double) prevProtectCount.get (lhs[i]) ;
                       prevProtCount = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curProtCount >=0 && prevProtCount >= 0) {
                       gap = curProtCount - prevProtCount ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   // The baseline is updated only by a parsable reading, so a bad read does not
                   // erase it.
                   if (curProtCount >=0) {
                       prevProtectCount.put (lhs[i], new Double (curProtCount)) ;
                   }
                   htProtectCount.put (lhs[i], new Double (gap)) ;
               }
           }
       }
       else {
           // A failed query leaves no entry for any id in this table.
           htProtectCount = new Hashtable () ;
       }
       
       // Protection errors use the same difference rules, with their own baseline table.
       if (runSnmpCmdForOid (protectErrors)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curProtErrCount = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevProtErrCount = -5 ;
                   if (prevProtectErrors.containsKey (lhs[i])) {
                       prevC = (Double) prevProtectErrors.get (lhs[i]) ;
                       prevProtErrCount = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curProtErrCount >=0 && prevProtErrCount >= 0) {
                       gap = curProtErrCount - prevProtErrCount ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   if (curProtErrCount >=0) {
                       prevProtectErrors.put (lhs[i], new Double (curProtErrCount)) ;
                   }
                   htProtectErrors.put (lhs[i], new Double (gap)) ;
               }
           }
       }
       else {
           htProtectErrors= new Hashtable () ;
       }
            
        // The timing value is stored as read and not differenced. If this query fails,
        // htProtectTime stays the empty table built at the top of the method.
        if (runSnmpCmdForOid (protectTime)) {
           if ( lhs != null && lhs.length > 0) {
               double vdup = 0 ;
               for (int i=0; i<lhs.length; i++) {
                   double vd = getValue (rhs[i]) ;
                   // Example: 1500 becomes 1.5. The -5 from a bad parse is not divided, so it
                   // keeps its sentinel value.
                   if (vd>0) vd /= SECS ;
                   htProtectTime.put (lhs[i], new Double (vd)) ;
               }
           }
        }
        
        // The four hit counters from here on repeat the difference rules, each against its own
        // prev table.
        if (runSnmpCmdForOid (crossSiteHits)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curCrossSiteHits = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevCrossSiteHit = -5 ;
                   if (prevCrossSiteHits.containsKey (lhs[i])) {
                       prevC = (Double) prevCrossSiteHits.get (lhs[i]) ;
                       prevCrossSiteHit = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curCrossSiteHits>=0 && prevCrossSiteHit >= 0) {
                       gap = curCrossSiteHits - prevCrossSiteHit ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   if (curCrossSiteHits>=0) {
                       prevCrossSiteHits.put (lhs[i], new Double (curCrossSiteHits)) ;
                   }
                   htCrossSiteHits.put (lhs[i], new Double (gap)) ;
               }
           }
        }
        else {
            htCrossSiteHits = new Hashtable () ;
        }
        
        // Bad URL character hits, differenced the same way.
        if (runSnmpCmdForOid (badUrlCharHits)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curBadUrlCharHits = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevBadUrlCharHit = -5 ;
                   if (prevBadUrlCharHits.containsKey (lhs[i])) {
                       prevC = (Double) prevBadUrlCharHits.get (lhs[i]) ;
                       prevBadUrlCharHit = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curBadUrlCharHits>=0 && prevBadUrlCharHit >= 0) {
                       gap = curBadUrlCharHits - prevBadUrlCharHit ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   if (curBadUrlCharHits>=0) {
                       prevBadUrlCharHits.put (lhs[i], new Double (curBadUrlCharHits)) ;
                   }
                   htBadUrlCharHits.put (lhs[i], new Double (gap)) ;
               }
           }
        }
        else {
            htBadUrlCharHits = new Hashtable () ;
        }
        
        // Bad cookie hits, differenced the same way.
        if (runSnmpCmdForOid (badCookieHits)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curBadCookieHits = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevBadCookieHit = -5 ;
                   if (prevBadCookieHits.containsKey (lhs[i])) {
                       prevC = (Double) prevBadCookieHits.get (lhs[i]) ;
                       prevBadCookieHit = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curBadCookieHits>=0 && prevBadCookieHit >= 0) {
                       gap = curBadCookieHits - prevBadCookieHit ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   if (curBadCookieHits>=0) {
                       prevBadCookieHits.put (lhs[i], new Double (curBadCookieHits)) ;
                   }
                   htBadCookieHits.put (lhs[i], new Double (gap)) ;
               }
           }
        }
        else {
            htBadCookieHits = new Hashtable () ;
        }
        
        // Expired cookie hits, differenced the same way.
        if (runSnmpCmdForOid (expireCookieHits)) {
           if ( lhs != null && lhs.length > 0) {
               for (int i=0; i<lhs.length; i++) {
                   double curExpireCookieHits = getValue (rhs[i]) ;
                   Double prevC = null ;
                   double prevExpireCookieHit = -5 ;
                   if (prevExpireCookieHits.containsKey (lhs[i])) {
                       prevC = (Double) prevExpireCookieHits.get (lhs[i]) ;
                       prevExpireCookieHit = prevC.doubleValue() ;
                   }
                   double gap = -5 ;
                   if (curExpireCookieHits>=0 && prevExpireCookieHit >= 0) {
                       gap = curExpireCookieHits - prevExpireCookieHit ;
                       if (gap < 0) { // Counter initialising to 0
                          gap = -5 ;
                       }
                   }
                   if (curExpireCookieHits>=0) {
                       prevExpireCookieHits.put (lhs[i], new Double (curExpireCookieHits)) ;
                   }
                   htExpireCookieHits.put (lhs[i], new Double (gap)) ;
               }
           }
        }
        else {
            htExpireCookieHits = new Hashtable () ;
        }  
        
        // Only ids found by discovery are reported; counter rows for other ids are dropped.
        Enumeration keys =idToNameMap.keys () ;
        while (keys.hasMoreElements ()) {
            String curName = (String ) keys.nextElement() ;
            String curObjName = (String ) idToNameMap.get (curName) ;
            // A missing name sets up rediscovery on the next call and skips this id.
            if (curObjName == null) {
                rediscCount = -1 ;
                continue ;
            }
            // Hashtable.get returns null for an id absent from a table, so a failed or missing
            // counter adds null here instead of -5.
            ArrayList als = new ArrayList () ;
            // The adds must stay in this order: protection count, errors, time, then cross-site,
            // bad URL, bad cookie and expired cookie hits.
            als.add ((Double) htProtectCount.get(curName)) ;
            als.add ((Double) htProtectErrors.get(curName)) ;
            als.add ((Double) htProtectTime.get(curName)) ;
            als.add ((Double) htCrossSiteHits.get(curName)) ;
            als.add ((Double) htBadUrlCharHits.get(curName)) ;
            als.add ((Double) htBadCookieHits.get(curName)) ;
            als.add ((Double) htExpireCookieHits.get(curName)) ;
            this.addNewMeasure (curObjName, als) ;
        }
        
        // Per-call results are cleared after every agent has been reported.
        emptyAll () ;



    }


}
