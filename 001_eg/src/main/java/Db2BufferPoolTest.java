/*
 * Computes per-database DB2 buffer pool and catalog cache hit ratios from cumulative counters held
 * in a Properties object per port. executeTest waits for a newer performance file and reads six
 * counters for each listed database. It takes each ratio from the difference against the counters
 * stored on the previous run, so every ratio covers one interval. The databases list and the six
 * counter lists share one index per database, so entries must be added and removed in all of them
 * together. A database missing from a run has its result index invalidated and its stored counters
 * dropped.
 */
import java.util.ArrayList;
import java.util.Properties;

public class Db2BufferPoolTest extends EgDb2Test {

    /**
     * Holds the modification time of the performance data last consumed; it is compared with the
     * file's time to tell whether new data has arrived.
     */
    private long lastPropReadTime = 0;
    /**
     * Database names in first-seen order; a name's position here is its position in every counter
     * list below.
     */
    private ArrayList databases = new ArrayList();
    private ArrayList arrPoolPReads = new ArrayList();
    private ArrayList arrPoolIndexPReads = new ArrayList();
    private ArrayList arrPoolDataLReads = new ArrayList();
    private ArrayList arrPoolIndexLReads = new ArrayList();
    private ArrayList arrCatCacheInserts = new ArrayList();
    private ArrayList arrCatCacheLookups = new ArrayList();
    /**
     * Positions of the three ratios inside each result set.
     */
    private int pctBufPoolHitRatioIndex=0;
    private int pctBufPoolHitRatioIdxIndex=1;
    private int pctCatCacheHitRatioIndex=2;
    private String instanceName,index;
    /**
     * Previous counter values for the database being processed; they are only meaningful within
     * one loop pass.
     */
    private double prevPoolDataPReads = 0;
    private double prevPoolIndexPReads = 0;
    private double prevPoolDataLReads = 0;
    private double prevPoolIndexLReads = 0;
    private double prevCatCacheInserts = 0;
    private double prevCatCacheLookups = 0;

    public static void main(String[] args){
	//for testing
	System.out.println("Starting test ........");
	// Runs ten passes ten seconds apart, so the second and later passes have a previous sample to
	// take differences against.
	Db2BufferPoolTest test = new Db2BufferPoolTest(args);
	int numTests=10;
	for(int i =0;i < numTests; i++){
	    test.executeTest();
	    try{
		Thread.sleep(10000);
	    }catch(Exception e1){}
	}
    }

    public Db2BufferPoolTest(String[] args) {
	super(args);
	numOutputFields = 3;
    }
 
    public boolean executeTest(){
	boolean success=false;
	boolean tempStatus;
	ArrayList dbsFound = new ArrayList();
	int j,k;
	// Starts with one false flag per known database; a flag becomes true when its database appears
	// in this run. New databases append their own true flag, which keeps this list aligned with
	// databases.
	for ( int i=0; i<databases.size() ; i++ ) {
	    dbsFound.add( new Boolean(false) );
	}
	initTest();

        double pctBufPoolHitRatio=-1;
        double pctBufPoolHitRatioIdx=-1;
        double pctCatCacheHitRatio=-1;

        double dataPReads=0;
        double indexPReads=0;
        double dataLReads=0;
        double indexLReads=0;
        double catCacheInserts=0;
        double catCacheLookups=0;

        double deltaDataPReads=0;
        double deltaIndexPReads=0;
        double deltaDataLReads=0;
        double deltaIndexLReads=0;
        double deltaCatCacheInserts=0;
        double deltaCatCacheLookups=0;
	double total=0;

        String resultsKey="";
	Properties astProps = new Properties();

        String propPropName="";
        String propVALRead="";
        String property="";
        String propDatabase="";
        int i=0;

        long lastPropFileCheckTime=0;
        long lastPropFileLastModTime=0;

	// Times are kept per port in shared tables; when an entry is absent, the time stays at 0.
	if(lastModifiedTimeHash.get(portNo) != null)
	    lastPropFileLastModTime= ((Long)lastModifiedTimeHash.get(portNo)).longValue();
	if(timeSinceLastReadHash.get(portNo) != null)
	    lastPropFileCheckTime= ((Long)timeSinceLastReadHash.get(portNo)).longValue();

        // Wait for the performance data to be refreshed
        int maxRetries = 5;

        // Polls up to five times, one second apart, for data newer than the data last consumed.
        for (int retries=0; retries < maxRetries; retries++ ) {
            getLatestMeasures(targetHost, portNo);

	    if(lastModifiedTimeHash.get(portNo) != null)
	        lastPropFileLastModTime= ((Long)lastModifiedTimeHash.get(portNo)).longValue();

            // If the last read is later than the file, no newer data is available, so the previous
            // results are published again.
            if ( lastPropReadTime > lastPropFileLastModTime ) 
	    {
                updateAllResultSets();
                return true;
            }
            // A newer file stops the polling and is processed below.
            if ( lastPropReadTime < lastPropFileLastModTime ) 
                break;
            suspendForPeriod( 1000 );
            continue;
        }

        // If the times are still equal after every retry, there is no fresh data, so the previous
        // results are published again instead of recomputed.
        if ( lastPropReadTime == lastPropFileLastModTime ) {     
            updateAllResultSets();
            return true;
        }
	// The time is recorded before parsing, so if this file fails to parse, the next call treats it
	// as already consumed.
	lastPropReadTime = lastPropFileLastModTime;

        // Each result key is this prefix followed by the instance name, a colon and the database
        // name.
        index=siteName+siteAndInfoSeparator+infoFieldSeparator;

        if ( perfdataHash != null )
            astProps = (Properties)perfdataHash.get( portNo );


	// With 15 or fewer properties, the data is treated as absent: results are published again and
	// the test reports success.
	if ( (astProps != null) && (astProps.size() > 15) ){
	    propPropName="numdb";
	    propVALRead = astProps.getProperty( propPropName );
            if ( propVALRead == null || propVALRead.equals("") ) {
                return false;
            }
	    // numdb gives how many "<n>dbName" keys to read, starting at "0dbName". A non-numeric
	    // value here is outside the per-database try block.
	    int numdb = Integer.parseInt(propVALRead);
	    propPropName="instanceName";
	    instanceName = astProps.getProperty( propPropName );
            if ( instanceName == null || instanceName.equals("") )
                instanceName = "NULL";

        for ( i=0; i<numdb; i++ ) 
	{
	  try {
	    propDatabase = i + "dbName";
	    property = astProps.getProperty( propDatabase );
            // A missing name or counter ends the whole loop, not just this database. Databases
            // after it go unseen in this run and are dropped by the cleanup below.
            if ( property == null || property.equals("") ) 
	    {
                break;
            }
	    resultsKey=index+instanceName+":"+property;

	    //Read all counters of this database
            propPropName= property+"Bufferpooldataphysical"+"reads";
            propVALRead = astProps.getProperty( propPropName );
            if ( propVALRead == null ||propVALRead.equals("") ) {
                break;
            }
	    dataPReads = Double.parseDouble( propVALRead );

            propPropName= property+"Bufferpoolindexphysicalreads";
            propVALRead = astProps.getProperty( propPropName );
            if ( propVALRead == null ||propVALRead.equals("") ) {
                break;
            }
	    indexPReads = Double.parseDouble( propVALRead );
            propPropName= property+"Bufferpooldatalogicalreads";
            propVALRead = astProps.getProperty( propPropName );
            if ( propVALRead == null ||propVALRead.equals("") ) {
                break;
            }
	    dataLReads = Double.parseDouble( propVALRead );
            propPropName= property+"Bufferpoolindexlogicalreads";
            propVALRead = astProps.getProperty( propPropName );
            if ( propVALRead == null ||propVALRead.equals("") ) {
                break;
            }
	    indexLReads = Double.parseDouble( propVALRead );
            propPropName= property+"Catalogcacheinserts";
            propVALRead = astProps.getProperty( propPropName );
            if ( propVALRead == null ||propVALRead.equals("") ) {
                break;
            }
	    catCacheInserts = Double.parseDouble( propVALRead );
            propPropName= property+"Catalogcachelookups";
            propVALRead = astProps.getProperty( propPropName );
            if ( propVALRead == null ||propVALRead.equals("") ) {
                break;
            }
	    catCacheLookups = Double.parseDouble( propVALRead );
            //Now check if database found or add it.
            tempStatus=true;
            // A database seen for the first time stores its counters as the baseline and reports
            // -1 for every ratio, because no interval exists yet.
            if ( (j=databases.indexOf( property)) == -1 ) {
                tempStatus=false; 
                dbsFound.add( new Boolean(true) );
                databases.add( property );
                arrPoolPReads.add( new Double(dataPReads) );
                arrPoolIndexPReads.add( new Double(indexPReads) );
                arrPoolDataLReads.add( new Double(dataLReads) );
                arrPoolIndexLReads.add( new Double(indexLReads) );
                arrCatCacheInserts.add( new Double(catCacheInserts) );
                arrCatCacheLookups.add( new Double(catCacheLookups) );
                addValueToResultSet( resultsKey, pctBufPoolHitRatioIndex, pctBufPoolHitRatio );
                addValueToResultSet( resultsKey, pctBufPoolHitRatioIdxIndex, pctBufPoolHitRatioIdx );
                addValueToResultSet( resultsKey, pctCatCacheHitRatioIndex, pctCatCacheHitRatio );
            }

            //Now that database found or added, proceed with rest of analysis
            if ( tempStatus ) {
                //It means it is already there
                k=0;
                dbsFound.set( j, new Boolean(true) );
                // A negative timeSinceLastTest is handled like a first run: the baselines are
                // refreshed and the ratios are reported as -1. k then marks that this pass has
                // already reported, so the difference branch is skipped.
                if ( timeSinceLastTest < 0 ) {
                    //No previous interval: only store the current values
                    arrPoolPReads.set( j, new Double(dataPReads) );
                    arrPoolIndexPReads.set( j, new Double(indexPReads) );
                    arrPoolDataLReads.set( j, new Double(dataLReads) );
                    arrPoolIndexLReads.set( j, new Double(indexLReads) );
                    arrCatCacheInserts.set( j, new Double(catCacheInserts) );
                    arrCatCacheLookups.set( j, new Double(catCacheLookups) );
                    addValueToResultSet( resultsKey, pctBufPoolHitRatioIndex, pctBufPoolHitRatio );
                    addValueToResultSet( resultsKey, pctBufPoolHitRatioIdxIndex, pctBufPoolHitRatioIdx );
                    addValueToResultSet( resultsKey, pctCatCacheHitRatioIndex, pctCatCacheHitRatio );
	 	    k=1;
                }
		if ( k==0 ) {
                    prevPoolDataPReads = ((Double)(arrPoolPReads.get(j))).doubleValue();
                    prevPoolIndexPReads = ((Double)arrPoolIndexPReads.get(j)).doubleValue();
                    prevPoolDataLReads = ((Double)arrPoolDataLReads.get(j)).doubleValue();
                    prevPoolIndexLReads = ((Double)arrPoolIndexLReads.get(j)).doubleValue();
                    prevCatCacheInserts = ((Double)arrCatCacheInserts.get(j)).doubleValue();
                    prevCatCacheLookups = ((Double)arrCatCacheLookups.get(j)).doubleValue();
                    deltaDataPReads = dataPReads - prevPoolDataPReads;
                    deltaIndexPReads = indexPReads - prevPoolIndexPReads;
                    deltaDataLReads = dataLReads - prevPoolDataLReads;
                    deltaIndexLReads = indexLReads - prevPoolIndexLReads;
                    deltaCatCacheInserts = catCacheInserts - prevCatCacheInserts;
                    deltaCatCacheLookups = catCacheLookups - prevCatCacheLookups;

                    // The overall hit ratio is the share of logical reads (data plus index) that
                    // needed no physical read. Example: logical deltas 800 + 200 = 1000 and
                    // physical deltas 30 + 20 = 50 give (1 - 50/1000) * 100 = 95.
                    total = deltaDataLReads + deltaIndexLReads;
                    if ( total != 0)
		    {
                        pctBufPoolHitRatio = (1- (deltaDataPReads + deltaIndexPReads)/total ) * 100 ;
		    }
		    else
		    {
                        // An interval with no logical reads counts as 100 instead of dividing by
                        // zero; the same holds for the two ratios below.
                        pctBufPoolHitRatio = 100;
		    }

                    total = deltaIndexLReads ;
                    if ( total != 0)
		    {
                        // Example: 200 index logical reads with 20 index physical reads give (1 -
                        // 20/200) * 100 = 90.
                        pctBufPoolHitRatioIdx = (1- (deltaIndexPReads)/total ) * 100 ;
		    }
		    else
		    {
                        pctBufPoolHitRatioIdx = 100;
		    }

                    total = deltaCatCacheLookups ;
                    if ( total != 0)
		    {
                        // Each catalog cache insert counts as a miss among the lookups: 5 inserts
                        // over 100 lookups give 95.
                        pctCatCacheHitRatio = (1- (deltaCatCacheInserts)/total ) * 100 ;
		    }
		    else
		    {
                        pctCatCacheHitRatio = 100;
		    }
                    //Insert the values into the Measurement Results
                    addValueToResultSet( resultsKey, pctBufPoolHitRatioIndex, pctBufPoolHitRatio );
                    addValueToResultSet( resultsKey, pctBufPoolHitRatioIdxIndex, pctBufPoolHitRatioIdx );
                    addValueToResultSet( resultsKey, pctCatCacheHitRatioIndex, pctCatCacheHitRatio );
                    //Store the new values for use in future reference
                    arrPoolPReads.set( j, new Double(dataPReads) );
                    arrPoolIndexPReads.set( j, new Double(indexPReads) );
                    arrPoolDataLReads.set( j, new Double(dataLReads) );
                    arrPoolIndexLReads.set( j, new Double(indexLReads) );
                    arrCatCacheInserts.set( j, new Double(catCacheInserts) );
                    arrCatCacheLookups.set( j, new Double(catCacheLookups) );
                }
            }
	  } catch (Exception e) {
                // Any failure, such as a non-numeric counter, reports -1 for all three ratios
                // under the current key and ends the run with an error message. The stale-database
                // cleanup is skipped in that case.
                addValueToResultSet( resultsKey, pctBufPoolHitRatioIndex, -1 );
                addValueToResultSet( resultsKey, pctBufPoolHitRatioIdxIndex, -1 );
                addValueToResultSet( resultsKey, pctCatCacheHitRatioIndex, -1 );
                updateAllResultSets();
                errorMsg = new String("Performance output file corrupted");
                return false;
	  }
        }//End of for loop

        // Results are published before stale databases are invalidated.
        updateAllResultSets();
        // Removing an entry shifts later entries down, so i is decremented to check the same
        // position again. Example: flags [true, false, false] remove index 1 twice.
        for ( i=0; i<dbsFound.size() ; i++ ) {
            if ( ((Boolean)dbsFound.get(i)).booleanValue() == false ) {
                property = (String) databases.get(i);                
                invalidateIndex( index+instanceName+":"+property );
                databases.remove(i);
                dbsFound.remove(i);
                arrPoolPReads.remove(i);
                arrPoolIndexPReads.remove(i);
                arrPoolDataLReads.remove(i);
                arrPoolIndexLReads.remove(i);
                arrCatCacheInserts.remove(i);
                arrCatCacheLookups.remove(i);
                i--;
            }//End if Boolean.FALSE
        }//End of for loop
        success=true;

	}//End of astProps not empty
	else{
            updateAllResultSets();
	    return true;
	}

	return success;
    }
}
