import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Concrete class that computes the values of the measures of the 
 * CacheInfo test
 */

public class CacheInfoTest extends IPlanetBaseTest {

    int enabled; 
    int cacheEntry ; 
    int totalentry; 
    int maximumAge;
    float hitRatio=-5;
    private int measureCount=5;
    boolean firstTime=true;
    int prevCacheEntry = -5;


    /**
     * Constructor that sets the 5 measures specific to this test
	 * @param parameters String array containing command line args.
     */
    public CacheInfoTest(String[] parameters) {
	super( parameters);
	isDynamicInfoTest = true;
	enabled=-5; 
	cacheEntry=-5;
	totalentry=-5;
	maximumAge = -5;
	hitRatio=-5;
	setMeasureCount(measureCount);
    }

  /**
	 * Computes the values for each measure and sets it into the measures array
	 */
    public void computeMeasures(Hashtable params) {
    ArrayList measureVal = new ArrayList();
	Vector infoT= null;
	computeValues();
	// Nothing is reported when the CacheInfo values could not be read, so the previous state is
	// left unchanged.
	if ( ! perfline.isEmpty()){
			
	    infoT = (Vector) perfline.get( "CacheInfo" );
	    
	    enabled = ((Integer) infoT.get( 0)).intValue() ; 
	    cacheEntry =  ((Integer) (infoT.get(1))).intValue(); 
	    int chgCacheEntry  = -5;
        if(firstTime){
	    	firstTime=false;
	    	prevCacheEntry = cacheEntry;
	    } else{ 
	    	//See if the Cache was flushed.
	    	
	    	    chgCacheEntry  = cacheEntry - prevCacheEntry;
	    	    // A drop in entries is taken as a flush, so the next poll starts over as a first
	    	    // poll and reports -5 rather than a negative change.
	    	    if(chgCacheEntry<0){
	    	    	firstTime = true;
	    	    	prevCacheEntry = -5;
	    	    	
	    	    }else
	    	    	prevCacheEntry = cacheEntry;
	    }
	    totalentry = ((Integer) (infoT.get(2)) ).intValue() ;
	    hitRatio = ((Float) ( infoT.get(3))).floatValue() ; 
	    maximumAge= ((Integer) infoT.get(4)).intValue();
	    measureVal.add(new Double(enabled));
	    // The second measure is the change in cache entries, not the raw count read above.
	    measureVal.add(new Double(chgCacheEntry));	    
	    measureVal.add(new Double(totalentry));
	    measureVal.add(new Double(hitRatio));
	    measureVal.add(new Double(maximumAge));
	    addNewMeasure(measureVal);
	}
    }

}
