/*
 * Collects performance counters for processing servers of type xcproc whose names start with the
 * node name, and turns them into nine measures per server. debugComputeMeasures queries the
 * attributes through getAttrs and reads six gauge values as they are. It derives three rates
 * (requests served, requests failed, data transferred) from the difference between this sample and
 * the one kept in prevHash. prevHash is replaced by each non-empty query result at the end of the
 * call, so rates appear from the second call onward. computeMeasures runs the same path with
 * testFlag false so results reach addNewMeasure, while main drives three print-only calls five
 * seconds apart.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiDPSPerfTest extends BobiBase {
  /***************************************************************************
    CLASS VARIABLES
   ***************************************************************************/
  private static final int DASHBOARDS_PROCESSING_SERVER_PERF_MEASURE_COUNT = 9;
  private static final String SERVER_TYPE = "xcproc";
  /**
   * Raw attribute table from the previous call, keyed by object name, with one inner Hashtable per
   * object; it starts empty, so the first call computes no rates.
   */
  public Hashtable prevHash = new Hashtable();

  /***************************************************************************
    ATTRIBUTE NAMES
   ***************************************************************************/
  private static final String REQUESTS_SERVED       = "Number of Requests Served";
  private static final String OPEN_JOPBS            = "Number of Open Jobs";
  private static final String AVG_PROCESSING_TIME   = "Average Processing Time _msec_";
  private static final String MAX_PROCESSING_TIME   = "Maximum Processing Time _msec_";
  private static final String MIN_PROCESSING_TIME   = "Minimum Processing Time _msec_";
  private static final String QUEUED_REQUESTS       = "Number of Queued Requests";
  private static final String OPEN_CONNECTIONS      = "Number of Open Connections";
  private static final String REQUESTS_FAILED       = "Number of Requests Failed";
  private static final String DATA_TRANSFERRED      = "Data Transferred _KB_";     

  /**
   * Attribute names requested from getAttrs; the measure list built for each object follows this
   * same order.
   */
  private static final ArrayList attrArrayList = new ArrayList();
  static {
    attrArrayList.add(REQUESTS_SERVED); 
    attrArrayList.add(OPEN_JOPBS); 
    attrArrayList.add(AVG_PROCESSING_TIME); 
    attrArrayList.add(MAX_PROCESSING_TIME); 
    attrArrayList.add(MIN_PROCESSING_TIME); 
    attrArrayList.add(QUEUED_REQUESTS); 
    attrArrayList.add(OPEN_CONNECTIONS); 
    attrArrayList.add(REQUESTS_FAILED); 
    attrArrayList.add(DATA_TRANSFERRED);        
  }

  /*****************************************************************************
    CONSTRUCTOR
   *****************************************************************************/
  public BobiDPSPerfTest(String[] args ) {
    super(args);
    setMeasureCount(DASHBOARDS_PROCESSING_SERVER_PERF_MEASURE_COUNT);
    isDynamicInfoTest = true;
  }

  /*****************************************************************************
    debugComputeMeasures()
    
      1. Collect attribute values for each object which name begins with nodeName.
      2. Compute Measures based upon current data
      3. Add measures to upload.
   *****************************************************************************/
  public void debugComputeMeasures(Hashtable data, boolean testFlag) {
    Hashtable ht = null;
    String  queryFilter = null;
    Enumeration enumKeys = null;
        ArrayList measureAR = new ArrayList();

    /* 1.1 Generate query filter */
    
    printOut("Node name :" + nodeName);
    // Example: node name srv1 gives the filter Servers:name=srv1*,type=xcproc.
    queryFilter =  "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;
    printOut("Query Filter :" + queryFilter);

    /* 1.2 Query raw data */

    ht = this.getAttrs(queryFilter,attrArrayList);

    /* 1.3 Fill prevHash */

    if ( ht == null || ht.size() == 0 || ht.isEmpty() ){
      // An empty or missing result only logs a warning and leaves prevHash as it was, so the next
      // successful call still compares against the last good sample.
      super.logToErrorFile("WARNING",this.reportingName + ":" + this.entity,"Attributes data hashtable value is null");
    }    
    else { 
      enumKeys = ht.keys();
      // The three rate variables start at -5.0, so while prevHash is still empty every object is
      // uploaded with -5.0 in its three rate positions.
      double reqServed        = -5.0;
      double openJobs           = -5.0;
      double avgProcTime        = -5.0;
      double maxProcTime        = -5.0;
      double minProcTime        = -5.0;
      double queuedReqs         = -5.0;
      double openConnections    = -5.0;
      double requestsFailed     = -5.0;
      double dataTransferred    = -5.0;  

      while (enumKeys.hasMoreElements() ) {
                // A fresh list per object keeps one object's values out of the next object's
                // measures.
                measureAR = new ArrayList();
        String objName  = (String)enumKeys.nextElement();
        printOut("Info  :" + objName );
        
        /* CURRENT
         * get current values 
         */
        Hashtable currData = (Hashtable)ht.get(objName);
                
                // The six gauges come from the current sample only; the served, failed and
                // transferred counters are read further down as differences between two samples.
                openJobs      = getHashtableData(currData,OPEN_JOPBS);
        avgProcTime   = getHashtableData(currData,AVG_PROCESSING_TIME);
        maxProcTime   = getHashtableData(currData,MAX_PROCESSING_TIME);
        minProcTime   = getHashtableData(currData,MIN_PROCESSING_TIME);
        queuedReqs    = getHashtableData(currData,QUEUED_REQUESTS);
        openConnections   = getHashtableData(currData,OPEN_CONNECTIONS);

        /* PREVIOUS
         * get previous values; rates are only computed when a previous sample exists
         */
        if(prevHash != null && prevHash.size() > 0 && !prevHash.isEmpty() ) {
          // Once any previous sample exists, an object missing from it, or with an empty current
          // entry, hits continue: it gets no measures at all this round, not even the gauges.
          Hashtable prevData = (Hashtable)prevHash.get(objName);        
          if(prevData == null || prevData.size() ==0 || prevData.isEmpty() ) { continue ; }

          /*
           * If data does not exist, then skip
           */
          if(currData == null || currData.size() ==0 || currData.isEmpty() ) { continue ; }

          /* NOW COMPUTE */
          if(testFlag) { timeSinceLastTest = 1.0 ; }
         
          // Each rate starts as current counter minus previous counter; example: 150 served now
          // and 100 before gives a delta of 50.
          double requestServed        = getHashtableData(currData,REQUESTS_SERVED) 
                                                  - getHashtableData(prevData,REQUESTS_SERVED);         

          double requestFailed      = getHashtableData(currData,REQUESTS_FAILED) 
            - getHashtableData(prevData,REQUESTS_FAILED);          
         
          double dataTransferredKB    = getHashtableData(currData,DATA_TRANSFERRED)
                                                  - getHashtableData(prevData,DATA_TRANSFERRED);
        
        
          // Applying the spec 

          if( requestServed < 0) {
            // A negative delta, where the current counter is below the previous one, is reported
            // as -5.0 rather than as a negative rate.
            requestServed       = -5.0 ;
            reqServed = -5.0;
          } else {
            // The delta is divided by timeSinceLastTest and passed to roundDouble with 2; example:
            // a delta of 50 over 10 gives 5.0, and in test mode, where timeSinceLastTest is 1.0,
            // the rate equals the delta.
            reqServed = roundDouble(requestServed / timeSinceLastTest, 2);
          }  
                                                
          
          if( requestFailed < 0 ) {                        
            requestFailed       = -5.0 ;
            requestsFailed = -5.0;
          } else {
            requestsFailed = roundDouble(requestFailed / timeSinceLastTest, 2);
          }

          if( dataTransferredKB < 0 ) {  
            dataTransferredKB   = -5.0 ;
            dataTransferred = -5.0;
          } else {
            dataTransferred = roundDouble(dataTransferredKB / timeSinceLastTest, 2);
          }
       
          // Debug output of raw values and computed rates
          if ( testFlag || this.debug ) {  
            printOut("currRequestServed  :" + getHashtableData(currData,REQUESTS_SERVED));               
            printOut("prevRequestServed  :" + getHashtableData(prevData,REQUESTS_SERVED)); 
            printOut("currRequestFailed  :" + getHashtableData(currData,REQUESTS_FAILED));            
            printOut("prevRequestFailed  :" + getHashtableData(prevData,REQUESTS_FAILED)); 
            printOut("currDataTransferred  :" + getHashtableData(currData,DATA_TRANSFERRED));            
            printOut("prevDataTransferred :" + getHashtableData(prevData,DATA_TRANSFERRED));          
            
            printOut("requestedServed  :" + requestServed);
            printOut("requestFailed :" + requestFailed);
            printOut("dataTransferred  :" + dataTransferredKB);
            printOut("requestServedRate :" + reqServed);
            printOut("requestFailureRate :" + requestsFailed);
            printOut("dataTransferRateKB   :" + dataTransferred);
          }
        }

        /* NOW upload measure values */         
        measureAR.add(new Double(reqServed)); 
        // Values are added in attrArrayList order, so the three rates sit in the first, eighth and
        // ninth positions, where their counters are listed.
        measureAR.add(new Double(openJobs)); 
        measureAR.add(new Double(avgProcTime)); 
        measureAR.add(new Double(maxProcTime)); 
        measureAR.add(new Double(minProcTime)); 
        measureAR.add(new Double(queuedReqs)); 
        measureAR.add(new Double(openConnections)); 
        measureAR.add(new Double(requestsFailed)); 
        measureAR.add(new Double(dataTransferred)); 
        
        printOut("Info :" + objName + "  MeasureArrayList  :" + measureAR);        

                // Update measures array
        if(!testFlag){ addNewMeasure(objName,measureAR); }

                //reset rates
        reqServed = -5.0;
        requestsFailed = -5.0;
        dataTransferred = -5.0;
      } /*- end of while loop*/
     
      /*
       * Saving current data set as old data set
       */
      prevHash = ht;
    }//end of else
  }

  /*****************************************************************************
    computeMeasures()
   *****************************************************************************/
  public void computeMeasures(Hashtable data) {
    // Scheduled path: same computation with testFlag false, so timeSinceLastTest keeps its value
    // and measures are passed to addNewMeasure.
    debugComputeMeasures(data, false);
  }

  /****************************************************************************
    main()
   ****************************************************************************/
  public static void main(String[] args) {
    BobiDPSPerfTest dsp = new BobiDPSPerfTest(args);  
    int i = 0;
    // Three passes: the first only fills prevHash, and the second and third print rates computed
    // with timeSinceLastTest forced to 1.0; nothing is passed to addNewMeasure.
    int j = 3;

    while ( i < j ) {
      i++;
      /* Execute */
      dsp.debugComputeMeasures(new Hashtable(),true);
      
      /* 
       * Wait 5 seconds before next capture.
       */
      try{
        // Pause of 5000 ms between captures; the printed rates still divide by 1.0, not by 5, in
        // this mode.
        Thread.sleep(5000);
      }catch(InterruptedException e){
        e.printStackTrace();
      }
    }
  }
}
