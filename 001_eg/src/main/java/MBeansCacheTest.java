/*
 * Reports the MBean name-cache hit rate by comparing successive samples of one JMX adapter key.
 * The first computeMeasures call only tokenizes the fetched lists and stores them in prevHash as a
 * baseline, so it reports nothing. Each later call diffs the current lists against that baseline
 * with returnDiffMeasures, turns each pair of results into a percentage in convertMeasures,
 * reports it per descriptor, and makes the current list the new baseline. displayMeasures follows
 * the same path but only prints. main picks between them with the debug parameter.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**  
 *  This class queries and displays the MBean cache performance details.
 *  Cache hit rate indicates the percentage calls to MBeans raised in the server
 *  which were handled by the cache.
 *
 *  -5 will be returned if the hit rate cannot be computed
**/

public class MBeansCacheTest extends SapWasGenericTest {


  /**
   * The key string carries its own embedded double quotes.
   */
  private static final String HIT_RATE = "\"/Services/JMX Adapter/ObjectNameCache/HitRate\"";


  private static final double SECS = 1000.0;

  ArrayList keysList;
  
  
  /**
   * Null until the first cycle. After that it maps each descriptor to its tokenized list from the
   * last cycle.
   */
  private Hashtable prevHash;

  public MBeansCacheTest(String[] args) {
    
    super(args);

    setMeasureCount(1);
    isDynamicInfoTest = true;

    //
    // this is a dynamic infrastructure test. 
    //
    
    if ( keysList == null )
    {
    	keysList = new ArrayList();
    	
       keysList.add(HIT_RATE);
    }
  }


  public void computeMeasures(Hashtable params) {

    ArrayList aList = new ArrayList();
    double value = -5.0;
    
    double tempHR = value;
    

    storeMeasures();
    
    Hashtable currMeasures = getMeasures(keysList,0);
    
    // First cycle: the lists are tokenized in place and kept as the baseline, and no measure is
    // added.
    if ( prevHash == null )
    {
    	Enumeration ke = currMeasures.keys();

        while( ke.hasMoreElements() )
        {
            String key = (String)ke.nextElement();
          ArrayList currList = (ArrayList)currMeasures.get(key);
          
          currList = tokenizeAndProcList(currList,'#',false);
    			
    			printOut("processed Measures : "+currList);

                currMeasures.put(key,currList);
        }
        
    	prevHash = currMeasures;
        printOut("Created previous hash. Returning.");
    	
    	return;
    }
    
    
    Enumeration ke = currMeasures.keys();
    
  	while( ke.hasMoreElements() )
  	{
  		String testDesc = (String)ke.nextElement();
    	
    	ArrayList oldValuesList = (ArrayList)prevHash.get(testDesc);

        // A descriptor that first appears in a later cycle is stored as its baseline and reported
        // only from the next cycle on. Unlike the other calls, tokenizeAndProcList gets true here.
        if ( oldValuesList == null )
        {
            ArrayList valList = (ArrayList)currMeasures.get(testDesc);
      		
    		valList = tokenizeAndProcList(valList,'#',true);
    		prevHash.put(testDesc,valList);
    		
    		
      		printOut("Stored first measure for new descriptor : "+testDesc);
      		
      		continue;
        }
        
        // we already have this measure stored.
        // print details.
        
        ArrayList valList = (ArrayList)currMeasures.get(testDesc);
  		
		valList = tokenizeAndProcList(valList,'#',false);
		
		
		ArrayList resultsList = returnDiffMeasures(oldValuesList,valList);
		
		aList = convertMeasures(resultsList);
		
    	addNewMeasure(testDesc,aList);

    	// The current list replaces the baseline, so each report covers only the interval since
    	// the previous cycle.
    	prevHash.put(testDesc,valList);
                
		printOut("Added new measure for descriptor "+testDesc+" measures : "+aList);
  	}
  	

  }
  
  
    /**
     * Reads the diffs two at a time, element i as hits and i+1 as the total. For example, 30 and
     * 120 give 30/120*100 = 25.0. A zero total gives -5.0, so there is no division by zero.
     */
    private ArrayList convertMeasures(ArrayList resultsList)
    {
        ArrayList retVal = new ArrayList();
        
        for ( int i = 0 ; i < resultsList.size() ; i+=2 )
        {
            double hitVal = ((Double)resultsList.get(i)).doubleValue();
            double resultsVal = ((Double)resultsList.get(i+1)).doubleValue();
            
            double value = -5.0;
            
            if ( resultsVal != 0 )
            {
                value = (hitVal*1.0)/resultsVal * 100.0;
            }
            
            retVal.add(new Double(value));
        }
        
        return retVal;
    }
    
    
  public void displayMeasures()
  {

    ArrayList aList = new ArrayList();
    double value = -5.0;
    
    double tempHR = value;
    

    storeMeasures();
    
    Hashtable currMeasures = getMeasures(keysList,0);
    
    if ( prevHash == null )
    {
    	Enumeration ke = currMeasures.keys();

        while( ke.hasMoreElements() )
        {
            String key = (String)ke.nextElement();
          ArrayList currList = (ArrayList)currMeasures.get(key);
          
          currList = tokenizeAndProcList(currList,'#',false);
    			
    			printOut("processed Measures : "+currList);

                currMeasures.put(key,currList);
        }
        
    	prevHash = currMeasures;
        printOut("Created previous hash. Returning.");
    	
    	return;
    }
    
    
    Enumeration ke = currMeasures.keys();
    
  	while( ke.hasMoreElements() )
  	{
  		String testDesc = (String)ke.nextElement();
    	
    	ArrayList oldValuesList = (ArrayList)prevHash.get(testDesc);

        // This path neither stores new descriptors nor updates prevHash, so every later display
        // call diffs against the first call's baseline.
        if ( oldValuesList == null )
        {
      		printOut("Storing data for new descriptor "+testDesc);
      		
      		
      		continue;
        }
        
        // we already have this measure stored.
        // print details.
        
        printOut("Old Measures : "+oldValuesList);

        ArrayList valList = (ArrayList)currMeasures.get(testDesc);

		printOut("new Measures : "+valList);
		valList = tokenizeAndProcList(valList,'#',false);
  		
		
		ArrayList resultsList = returnDiffMeasures(oldValuesList,valList);
		
		printOut("Measure diffs : "+resultsList);
		
		aList = convertMeasures(resultsList);
		
				
		printOut("Got new measure for descriptor "+testDesc+" measures : "+aList);
  	}
  	

    
  }
  
    

  /**
   * With debug true, three display passes run with forceRepoll between them: the first sets the
   * baseline and the next two print diffs. Otherwise a single computeMeasures runs, which only
   * sets the baseline.
   */
  public static void main(String[] args){
    MBeansCacheTest mbTest = new MBeansCacheTest(args);
    mbTest.decryptPassword();
    
    int count = 0;
    String testDone  = "false";
    boolean debug = Boolean.valueOf( mbTest.getValueForParam("debug") ).booleanValue();
    mbTest.printOut("debug value is "+debug);
    if ( debug )
    {
    	mbTest.displayMeasures();
    	mbTest.forceRepoll();
    	mbTest.displayMeasures();
    	mbTest.forceRepoll();
    	mbTest.displayMeasures();

    mbTest.printOut("Keys : "+mbTest.keysList);

    }else
    {
    	mbTest.computeMeasures(new Hashtable());
    }

  }
}
