/*
 * Reports eight cache measures for each server matched by a name filter built from the node name
 * with type webiserver. Cache size, document counts and two percentages come from the current
 * attribute values alone. Two rates come from the change in cumulative counters since the previous
 * call, whose whole result is kept in prevHash. On the first call prevHash is empty, so both rates
 * stay -5. From then on, a server missing from the previous result is skipped and gets no measures
 * for that call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// This test reports the cache measures of the
// Web Intelligence servers of a node

public class BobiWISCacheTest extends BobiBase
{
    /**
     * Must equal the eight values added per server. Two measures are percentages computed from
     * other attributes, and the high-mark and out-of-date counts are reported only as rates.
     */
    private static final int    WEB_INTELLIGENCE_SERVER_CACHE_MEASURE_COUNT          = 8;
    private static final String SERVER_TYPE                                          = "webiserver";
    /**
     * Result of the last call that returned data; its initial empty table makes the first call
     * report -5 for both rates.
     */
    public Hashtable            prevHash                                             = new Hashtable();

    // Attribute names
    private static final String CACHE_SIZE_KB                                        = "Cache size _Kb_";
    private static final String OUT_DATE_DOCS_IN_CACHE                               = "Number of out_of_date documents in cache";
    private static final String CACHE_HIGH_MARK                                      = "Cache high mark count";
    private static final String DOCS_OPENED_FROM_CACHE                               = "Number of documents opened from cache";
    private static final String NO_OF_DOCS                                           = "Number of documents";
    private static final String NO_OF_DOCS_WITH_SWAP_REQUESTS                        = "Number of document swap";
    private static final String SWAPPED_DOCUMENTS                                    = "Number of swapped documents";



    // list of all the attributes
    private static final ArrayList  attrArrayList = new ArrayList();

    /**
     * Seven attribute names are requested; SWAPPED_DOCUMENTS is used only as a divisor and is
     * never reported itself.
     */
    static 
    {      
        attrArrayList.add(CACHE_SIZE_KB);
        attrArrayList.add(OUT_DATE_DOCS_IN_CACHE);
        attrArrayList.add(CACHE_HIGH_MARK);
        attrArrayList.add(DOCS_OPENED_FROM_CACHE);
        attrArrayList.add(NO_OF_DOCS);
        attrArrayList.add(NO_OF_DOCS_WITH_SWAP_REQUESTS);
        attrArrayList.add(SWAPPED_DOCUMENTS);
        
    }

    // constructor
    public BobiWISCacheTest(String[] args)
    {
        super(args);
        setMeasureCount(WEB_INTELLIGENCE_SERVER_CACHE_MEASURE_COUNT);
        isDynamicInfoTest = true;
    } // end of the constructor


    // computes the measures of all servers; a test run does not report them
    public void debugComputeMeasures(Hashtable data, boolean isTestRun)
    {
        Enumeration serverNames;
        String serverName;
        ArrayList measureArrayList = new ArrayList();
        double cacheSizeKbValue = -5;
        double proOutOfDateDocsCacheValue = -5;
        double proMaxCacheReachedValue = -5;
        double currDocsInCacheValue = -5;
        double currDocsNotInCacheValue = -5;
        double docsFromCachePercentage = -5;
        double currDocsSwapReqValue = -5;
        double currSwappedDocsValue = -5;
        double swapPercentage = -5;
        Hashtable hash = null;

        // For node "n1" the filter becomes Servers:name=n1*,type=webiserver.
        printOut("Node name :"+nodeName);

        // query filter for all the servers
        String queryFilter = "Servers:name=" + nodeName + "*," + "type=" + SERVER_TYPE;
        
        printOut("Query Filter :"+queryFilter);
        								
        // getting all the attributes for this query
        hash = getAttrs(queryFilter, attrArrayList);

        // No data only logs a warning; prevHash is left unchanged because its assignment is in the
        // else branch.
        if (hash == null || hash.size() == 0 || (hash.isEmpty()))
        {
           logToErrorFile("WARNING", reportingName + ":" + entity,
                          "Attributes data hashtable value is null");
        }
        else
        {
            serverNames = hash.keys();

            // loop for each server
            while (serverNames.hasMoreElements())
            {
                // A new list per server, so values never carry over between servers.
                measureArrayList = new ArrayList();
                serverName = (String) serverNames.nextElement();
                printOut("Info  :"+serverName);

                Hashtable restOfData = (Hashtable) hash.get(serverName);

                // computed values stay -5 unless they can be computed for this server
                proOutOfDateDocsCacheValue = -5;
                proMaxCacheReachedValue = -5;
                docsFromCachePercentage = -5;
                swapPercentage  = -5;
                
                // getting values
                cacheSizeKbValue = getHashtableData(restOfData, CACHE_SIZE_KB);
                // The value kept as documents in cache is the number of documents opened from
                // cache, and the one kept as documents not in cache is the number of documents.
                currDocsInCacheValue = getHashtableData(restOfData,
                                                        DOCS_OPENED_FROM_CACHE);
                currDocsNotInCacheValue  = getHashtableData(restOfData, NO_OF_DOCS);
                currDocsSwapReqValue = getHashtableData(restOfData,
                                                        NO_OF_DOCS_WITH_SWAP_REQUESTS);
                currSwappedDocsValue = getHashtableData(restOfData, SWAPPED_DOCUMENTS);
                // Percentage of documents opened from cache; it needs a positive total, so 30 of
                // 120 gives 25.0, while a total of 0 or -5 keeps -5.
                if (currDocsNotInCacheValue > 0)
                    docsFromCachePercentage = roundDouble((currDocsInCacheValue/currDocsNotInCacheValue)*100, 2);
                // Divides the swap-request count by the swapped-document count; 5 and 20 give
                // 25.0, and a divisor of 0 or below keeps -5.
                if (currSwappedDocsValue > 0)
                    swapPercentage = roundDouble((currDocsSwapReqValue/currSwappedDocsValue)*100, 2);

                // getting previous iteration values
                if (prevHash != null && prevHash.size() > 0 && !prevHash.isEmpty()) 
                {
                    // Looked up by server name, so a server not in the previous result has no
                    // baseline.
                    Hashtable prevRestOfData = (Hashtable) prevHash.get(serverName);
                    // a server without previous or current data is skipped
                    if (prevRestOfData == null || prevRestOfData.size() == 0 
                         || prevRestOfData.isEmpty() || restOfData == null
                         || restOfData.size() == 0 || restOfData.isEmpty())
                    {
                        // Skips the server before its measure list is built, so even the
                        // percentages computed above are not reported in this call.
                        continue;
                    }

                    // measure 2 : Out of Date Documents In Cache Rate
                    double currOutOfDateDocsInCache = getHashtableData(restOfData,
                                                                        OUT_DATE_DOCS_IN_CACHE);
                    double prevOutOfDateDocsInCache = getHashtableData(prevRestOfData,
                                                                        OUT_DATE_DOCS_IN_CACHE);
                    double currCacheHighMark = getHashtableData(restOfData,
                                                                CACHE_HIGH_MARK);
                    double prevCacheHighMark = getHashtableData(prevRestOfData,
                                                                CACHE_HIGH_MARK);
                    // Both counters become per-interval rates from their difference; for example,
                    // out-of-date counts 40 and then 52 over timeSinceLastTest 60 give 0.2.
                    double outOfDateDocsInCache = currOutOfDateDocsInCache -     
                                                      prevOutOfDateDocsInCache;
                    double cacheHighMark = currCacheHighMark - prevCacheHighMark; 
                    // In a test run the interval is 1, so each rate is the raw difference.
                    if (isTestRun)
                        timeSinceLastTest = 1;
                    
                   
                if (debug)
                {
                    printOut("currOutOfDateDocsInCache  :"+currOutOfDateDocsInCache);
                    printOut("prevOutOfDateDocsInCache  :"+prevOutOfDateDocsInCache);
                    printOut("currCacheHighMark  :"+currCacheHighMark);
                    printOut("prevCacheHighMark  :"+prevCacheHighMark);
                    printOut("outOfDateDocsInCache :"+outOfDateDocsInCache);             
                    printOut("cacheHighMark  :"+cacheHighMark);
                                            
                    }                
                    // A fall in the counter, for example from 52 to 3, leaves the rate at -5
                    // rather than a negative number.
                    if ( (outOfDateDocsInCache < 0) )
                    {
                        outOfDateDocsInCache = -5;
                        proOutOfDateDocsCacheValue = -5;
                    }
                    else
                    {
                        proOutOfDateDocsCacheValue = 
                        outOfDateDocsInCache / timeSinceLastTest;
                        proOutOfDateDocsCacheValue = 
                        roundDouble(proOutOfDateDocsCacheValue, 2);
                    }
                    
                    // Same rule for the high-mark count.
                    if ( (cacheHighMark < 0) )
                    {
                        cacheHighMark = -5;
                        proMaxCacheReachedValue = -5;
                    }
                    else
                    {
                        proMaxCacheReachedValue =  
                        cacheHighMark / timeSinceLastTest;
                        proMaxCacheReachedValue = 
                        roundDouble(proMaxCacheReachedValue, 2);
                    }      
                    
                    if (isTestRun || debug)
                {
                    printOut("Out Of Date Docs In Cache Rate  :"+proOutOfDateDocsCacheValue);
                    printOut("Max Cache Reached Rate   :"+proMaxCacheReachedValue);
                }
                   
                }
                   
                                
                // adding the values to the array list                              
                measureArrayList.add(new Double(cacheSizeKbValue));
                // With the line above, the order is: cache size, out-of-date rate, high-mark rate,
                // documents opened from cache, number of documents, percentage from cache, swap
                // requests, swap percentage.
                measureArrayList.add(new Double(proOutOfDateDocsCacheValue));
                measureArrayList.add(new Double(proMaxCacheReachedValue));
                measureArrayList.add(new Double(currDocsInCacheValue));
                measureArrayList.add(new Double(currDocsNotInCacheValue));
                measureArrayList.add(new Double(docsFromCachePercentage));
                measureArrayList.add(new Double(currDocsSwapReqValue));
                measureArrayList.add(new Double(swapPercentage));
                
                // Test runs print the list but do not add it.
                printOut("Info :"+serverName+  "  MeasureArrayList  :"+measureArrayList);
                    
                // adding the new array list to the outer hash table
                if (isTestRun == false)                                              
                    addNewMeasure(serverName, measureArrayList);
            } // end of hash loop for each server
            // The whole current result becomes the baseline for the next call.
            prevHash = hash;
            
        }
    }


    public void computeMeasures(Hashtable hashtable){
      debugComputeMeasures(hashtable, false);
    }

    // test main function
    public static void main(String[] args)
    {
        BobiWISCacheTest egt = new BobiWISCacheTest(args);
        int n=3;
        // Three test runs five seconds apart; only the second and third have a baseline for the
        // two rates.
        for (int i=0;i<n;i++){
        egt.debugComputeMeasures(new Hashtable(), true);
            try {
                Thread.sleep(5*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    } // end of main

}
