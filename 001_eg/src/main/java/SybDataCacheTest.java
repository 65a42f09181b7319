import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//////////////////////////////////////////////////////////////
//This class collects the data cache statistics used by the Data Cache Size report.
//It functions as a normal test; per-cache details are kept in ht_caches and
//ht_lastExecTime for use by SybDataCacheTest_DD.
//
public class SybDataCacheTest extends EgSybaseTest {
    private static final int measureCount = 7;
    private final static String testName = "DataCacheTest";
    public Hashtable ht_caches = new Hashtable(); //< caches (key=cacheName value=cacheDetails)
    public Hashtable ht_lastExecTime = new Hashtable(); //< cacheName value=lastExecTime
    /**
     * Registers this test under the fixed name and declares seven values per cache, the length
     * each cache list is padded to in computeMeasures.
     */
    public SybDataCacheTest(String[] args) {
        super(args, testName);
        this.setMeasureCount(measureCount);
    }

    //compute the measures
    public void computeMeasures(Hashtable params) {
        //get the statistics of the current caches on the system
        Hashtable dataCaches = this.getDataCacheStats();

        //if no data caches retrieved then just return
        if (dataCaches == null || dataCaches.size() == 0)
            return;

        String cacheName = "";
        Enumeration e = dataCaches.keys();
        ArrayList cacheVals;    //store the cache statistics
        while (e.hasMoreElements()) {   //for each data cache
            // Hashtable enumeration has no defined order, so caches are added in no particular
            // order.
            cacheName = (String)e.nextElement();
            //get the cache fields
            cacheVals = (ArrayList)dataCaches.get(cacheName);
            //missing or short lists are replaced by -1 placeholders
            if (cacheVals == null || cacheVals.size() < measureCount) {
                // A missing list, or one shorter than seven entries, is replaced whole by seven -1
                // values, so any real values in a short list are dropped.
                cacheVals = new ArrayList(measureCount);
                for (int i=0; i < measureCount; i++)
                    cacheVals.add(new Double(-1));
            }
            //store data
            this.addNewMeasure(cacheName, cacheVals);
        }//while
    }//computeMeasures

}//SybDataCacheTest
