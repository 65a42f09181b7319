import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class GfEjbBeanCacheTest
      extends GlassFishBase {
   /**
    * Attribute names used when serverVersionFlag is false. Index 0 is the name key.
    */
   String[] measureList2 = {"Name", "numbeansincache:current", "cachehits:current", "cachemisses:current",
                            "numpassivationsuccess:count", "numpassivationerrors:count", "numpassivations:count",
                            "numexpiredsessionsremoved:count"};

   /**
    * Attribute names used when serverVersionFlag is true, in the same order as measureList2.
    */
   String[] measureList1 = {"Name", "BeansInCache_Current", "CacheHits_Current", "CacheMisses_Current",
                            "PassivationSuccesses_Count", "PassivationErrors_Count", "Passivations_Count",
                            "ExpiredSessionsRemoved_Count"};

   /**
    * This maps cache name to the previous raw counters. Entries are never removed.
    */
   Hashtable lastMeasure = new Hashtable();

   public GfEjbBeanCacheTest(String[] args) {
      super(args);

      // add this to need agentless deployment descriptor
      this.needAgentlessDD = true;

      // this test use new mechanism to get their dynamic info
      // so we need set this flag to true
      this.isNewDynamicInfoTest = true;

      // reset measure count to 8
      setMeasureCount(8);
   }

   /**
    * This emits one 8-value measure per bean cache and keeps the raw counters for computing deltas
    * on the next call.
    */
   public void computeMeasures(Hashtable params) {

      Hashtable ejbMeasures = null;

      //       aggregate statistic on ejb-cache
      if (serverVersionFlag)
         ejbMeasures = getResults("amx:j2eeType=X-BeanCacheMonitor,*", Arrays.asList(measureList1));
      else
         ejbMeasures = getResults("amx:type=bean-cache-mon,*", Arrays.asList(measureList2));

      // Nothing is emitted and lastMeasure is untouched when the query returns null or no caches.
      if ((ejbMeasures != null) && (ejbMeasures.size() > 0)) {

         // Unlike the pool test, one try block wraps the whole loop. An exception on one cache
         // therefore stops processing of every cache after it in this cycle.
         try {
            // iterate each ejb-cache resource
            Iterator cache = ejbMeasures.keySet().iterator();
            while (cache.hasNext()) {

               // initialize measure here
               double beansInCache = -5;
               double cacheHits = -5;
               double cacheMisses = -5;
               double passivationSuccess = -5;
               double passivationErrors = -5;
               double passivations = -5;
               double expiredSessionsRemoved = -5;

               Hashtable htCurrenteCache = (Hashtable) ejbMeasures.get((String) cache.next());

               // The name comes from the "Name" attribute and keys lastMeasure. If it is null,
               // Hashtable.get throws and processing stops through the catch below.
               String name = "";
               if (htCurrenteCache != null) {
                  // get attribute list
                  if (serverVersionFlag)
                     name = (String) htCurrenteCache.get(measureList1[0]);
                  else
                     name = (String) htCurrenteCache.get(measureList2[0]);

                  // default value for lastXxXx is -1 (never started before)
                  double lastCacheHits = -1;
                  // -1 means this cache name has no earlier snapshot, so its deltas come out as
                  // -1.
                  double lastCacheMisses = -1;
                  double lastPassivationSuccess = -1;
                  double lastPassivationErrors = -1;
                  double lastPassivations = -1;
                  double lastExpiredSessionRemoved = -1;

                  // look for last measure
                  ArrayList lastMeasureImplList = (ArrayList) lastMeasure.get(name);
                  // found it
                  if (lastMeasureImplList != null && lastMeasureImplList.size() >= 6) {
                     // mapping index and aMeasureList
                     // 0 last CacheHits
                     // 1 last CacheMissed
                     // 2 last PassivationSuccess
                     // 3 last PassivationErrors
                     // 4 last Passivations
                     // 5 last ExpiredSessionRemoved
                     lastCacheHits = ((Double) lastMeasureImplList.get(0)).doubleValue();
                     // Entries are read by position and must match the order written at the end of
                     // this method.
                     lastCacheMisses = ((Double) lastMeasureImplList.get(1)).doubleValue();
                     lastPassivationSuccess = ((Double) lastMeasureImplList.get(2)).doubleValue();
                     lastPassivationErrors = ((Double) lastMeasureImplList.get(3)).doubleValue();
                     lastPassivations = ((Double) lastMeasureImplList.get(4)).doubleValue();
                     lastExpiredSessionRemoved = ((Double) lastMeasureImplList.get(5)).doubleValue();
                  }

                  // Both branches read the same seven attributes under the naming that matches the
                  // query pattern chosen by serverVersionFlag.
                  if (serverVersionFlag) {
                     // get beansInCache
                     if (htCurrenteCache.containsKey("BeansInCache_Current")) {
                        Object value = htCurrenteCache.get("BeansInCache_Current");
                        // A null value falls through to the clamp, so a key that is present maps
                        // to 0 and a missing key keeps -5.
                        if (value != null) {  // if null default to 0
                           beansInCache = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (beansInCache < 0)
                           beansInCache = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get cache hits
                     if (htCurrenteCache.containsKey("CacheHits_Current")) {
                        Object value = htCurrenteCache.get("CacheHits_Current");
                        if (value != null) {  // if null default to 0
                           cacheHits = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (cacheHits < 0)
                           cacheHits = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get cache misses
                     if (htCurrenteCache.containsKey("CacheMisses_Current")) {
                        Object value = htCurrenteCache.get("CacheMisses_Current");
                        if (value != null) {  // if null default to 0
                           cacheMisses = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (cacheMisses < 0)
                           cacheMisses = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get passivation success
                     if (htCurrenteCache.containsKey("PassivationSuccesses_Count")) {
                        Object value = htCurrenteCache.get("PassivationSuccesses_Count");
                        if (value != null) {  // if null default to 0
                           passivationSuccess = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (passivationSuccess < 0)
                           passivationSuccess = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get passivation errors
                     if (htCurrenteCache.containsKey("PassivationErrors_Count")) {
                        Object value = htCurrenteCache.get("PassivationErrors_Count");
                        if (value != null) {  // if null default to 0
                           passivationErrors = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (passivationErrors < 0)
                           passivationErrors = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get Passivations
                     if (htCurrenteCache.containsKey("Passivations_Count")) {
                        Object value = htCurrenteCache.get("Passivations_Count");
                        if (value != null) {  // if null default to 0
                           passivations = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (passivations < 0)
                           passivations = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get expired sessions removed
                     if (htCurrenteCache.containsKey("ExpiredSessionsRemoved_Count")) {
                        Object value = htCurrenteCache.get("ExpiredSessionsRemoved_Count");
                        if (value != null) {  // if null default to 0
                           expiredSessionsRemoved = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (expiredSessionsRemoved < 0)
                           expiredSessionsRemoved = 0;

                     } // end if(htCurrenteCache.containsKey(...))
                  } // end if(serverVersionFlag)
                  else {

                     // get beansInCache
                     if (htCurrenteCache.containsKey("numbeansincache:current")) {
                        Object value = htCurrenteCache.get("numbeansincache:current");
                        if (value != null) {  // if null default to 0
                           beansInCache = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (beansInCache < 0)
                           beansInCache = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get cache hits
                     if (htCurrenteCache.containsKey("cachehits:current")) {
                        Object value = htCurrenteCache.get("cachehits:current");
                        if (value != null) {  // if null default to 0
                           cacheHits = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (cacheHits < 0)
                           cacheHits = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get cache misses
                     if (htCurrenteCache.containsKey("cachemisses:current")) {
                        Object value = htCurrenteCache.get("cachemisses:current");
                        if (value != null) {  // if null default to 0
                           cacheMisses = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (cacheMisses < 0)
                           cacheMisses = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get passivation success
                     if (htCurrenteCache.containsKey("numpassivationsuccess:count")) {
                        Object value = htCurrenteCache.get("numpassivationsuccess:count");
                        if (value != null) {  // if null default to 0
                           passivationSuccess = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (passivationSuccess < 0)
                           passivationSuccess = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get passivation errors
                     if (htCurrenteCache.containsKey("numpassivationerrors:count")) {
                        Object value = htCurrenteCache.get("numpassivationerrors:count");
                        if (value != null) {  // if null default to 0
                           passivationErrors = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (passivationErrors < 0)
                           passivationErrors = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get Passivations
                     if (htCurrenteCache.containsKey("numpassivations:count")) {
                        Object value = htCurrenteCache.get("numpassivations:count");
                        if (value != null) {  // if null default to 0
                           passivations = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (passivations < 0)
                           passivations = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                     // get expired sessions removed
                     if (htCurrenteCache.containsKey("numexpiredsessionsremoved:count")) {
                        Object value = htCurrenteCache.get("numexpiredsessionsremoved:count");
                        if (value != null) {  // if null default to 0
                           expiredSessionsRemoved = convertToDouble(value.toString());
                        } // end if(value != null)

                        // if value is negative default it to 0
                        if (expiredSessionsRemoved < 0)
                           expiredSessionsRemoved = 0;

                     } // end if(htCurrenteCache.containsKey(...))

                  } // end else if(serverVersionFlag)
                  // initialize measure here
                  double cacheHitsCount = -5;
                  // Each interval count is the current cumulative value minus the stored one. For
                  // example, 500 hits now and 450 before gives 50. The count is -1 without an
                  // earlier snapshot or when timeSinceLastTest is negative.
                  double cacheMissesCount = -5;
                  double passivationSuccessCount = -5;
                  double passivationErrorsCount = -5;
                  double passivationsCount = -5;
                  double expiredSessionsRemovedCount = -5;

                  // These spare values are set but never used.
                  double spare1 = -5;
                  double spare2 = -5;
                  double spare3 = -5;
                  double spare4 = -5;
                  double spare5 = -5;
                  double spare6 = -5;

                  // update cacheHitsCount
                  if ((timeSinceLastTest < 0) || (lastCacheHits < 0))
                     // if lastCacheHits less than 0 mean it is not started
                     cacheHitsCount = -1;
                  else
                     cacheHitsCount = cacheHits - lastCacheHits;

                  // update cacheMisesCount
                  if ((timeSinceLastTest < 0) || (lastCacheMisses < 0))
                     // if lastCacheMisses less than 0 mean it is not started
                     cacheMissesCount = -1;
                  else
                     cacheMissesCount = cacheMisses - lastCacheMisses;

                  // update passivation success
                  if ((timeSinceLastTest < 0) || (lastPassivationSuccess < 0))
                     // if lastPassivationSuccess less than 0 mean it is not started
                     passivationSuccessCount = -1;
                  else
                     passivationSuccessCount = passivationSuccess
                                               - lastPassivationSuccess;

                  // update passivation errors
                  if ((timeSinceLastTest < 0) || (lastPassivationErrors < 0))
                     // if lastPassivationErrors less than 0 mean it is not started
                     passivationErrorsCount = -1;
                  else
                     passivationErrorsCount = passivationErrors
                                              - lastPassivationErrors;

                  // update passivations
                  if ((timeSinceLastTest < 0) || (lastPassivations < 0))
                     // if lastPassivations less than 0 mean it is not started
                     passivationsCount = -1;
                  else
                     passivationsCount = passivations
                                         - lastPassivations;

                  // update expiredSessionsRemoved
                  if ((timeSinceLastTest < 0) || (lastExpiredSessionRemoved < 0))
                     // if lastExpiredSessionRemoved less than 0 mean it is not started
                     expiredSessionsRemovedCount = -1;
                  else
                     expiredSessionsRemovedCount = expiredSessionsRemoved
                                                   - lastExpiredSessionRemoved;

                  // calculate cache hit percent
                  double cchPercent = 0;
                  // The hit percent uses the interval counts, not the cumulative totals. For
                  // example, 30 hits and 10 misses since the last run gives 30 / 40 * 100 = 75. If
                  // either count is -1 (first run) or there was no traffic, the percent stays 0.
                  if (cacheMissesCount >= 0 && cacheHitsCount >= 0
                      && (cacheHitsCount + cacheMissesCount) > 0)
                     cchPercent = (cacheHitsCount / (cacheHitsCount + cacheMissesCount)) * 100;

                  // The order defines the 8 outputs and must match setMeasureCount(8). The first
                  // value is the current bean count, and the others are interval counts and the
                  // percent.
                  ArrayList measureList = new ArrayList();  // measureList size 8
                  measureList.add(new Double(beansInCache));
                  measureList.add(new Double(cacheHitsCount));
                  measureList.add(new Double(cacheMissesCount));
                  measureList.add(new Double(cchPercent));
                  measureList.add(new Double(passivationSuccessCount));
                  measureList.add(new Double(passivationErrorsCount));
                  measureList.add(new Double(passivationsCount));
                  measureList.add(new Double(expiredSessionsRemovedCount));

                  // add new measure
                  addNewMeasure(name, measureList);

                  //  update or put a new one in lastMeasureList
                  // 6 items
                  ArrayList aLastMeasureList = new ArrayList();
                  // The raw values are stored in the order of the index mapping above. Six entries
                  // are required for them to be reused next cycle. beansInCache is a current
                  // value, not a counter, so it is not stored.
                  aLastMeasureList.add(new Double(cacheHits));
                  aLastMeasureList.add(new Double(cacheMisses));
                  aLastMeasureList.add(new Double(passivationSuccess));
                  aLastMeasureList.add(new Double(passivationErrors));
                  aLastMeasureList.add(new Double(passivations));
                  aLastMeasureList.add(new Double(expiredSessionsRemoved));

                  // put collected value in lastMeasure
                  lastMeasure.put(name, aLastMeasureList);
               } // end if(htCurrenteCache != null)
            }
         } // end try

         catch (Exception e) {
            // Only the exception message is logged. Caches not yet processed get no measure this
            // cycle.
            System.err.println("Exception occur in GfEjbBeanCacheTest : " + e.getMessage());
         }
      } // end if(ejbMeasures != null && ejbMeasures.size() > 0)
   } // end method
}
