import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Class BobiPSSrvcTest.
 */
public class BobiPSSrvcTest extends BobiBase {

  /** The Constant PLATFORM_SEARCH_SERVICE_MEASURE_COUNT. */
  private static final int PLATFORM_SEARCH_SERVICE_MEASURE_COUNT = 5;

  /** Server Type. */
  private final static String SERVER_TYPE = "aps";
  /** Store Previous values of Hash table on which current cycle value as calculated. **/
  public Hashtable prevHash = new Hashtable();

  // Instantaneous info names
  /** Attribute names. */
  private static final String SERVICE_AVAILBANLITY = "Service Available";

  /** The index running attribute name. */
  private final static String INDEX_RUNNING = "Indexing Running";

  /** The Number of Successful Extraction  Attempts attribute  name. */
  private final static String SUCCESSFULTRACTION = "Number of Successful Extraction Attempts since the Service Start";

  /** The Number of failed Extraction  Attempts attribute  name. */
  private final static String FAILEDTRACTION = "Number of failed extraction attempts since the service start";

  /** The Number of document indexed attribute name. */
  private final static String DOCUMENT_INDEXED = "Number of Documents Indexed";

  /** The attr array list. */
  private final static ArrayList attrArrayList = new ArrayList();

  static {
    // Attributes to be measured
    attrArrayList.add(SERVICE_AVAILBANLITY);
    // Measures 1 and 2 are the raw service and indexing values. Measures 3 to 5 are per-interval
    // rates built from the last three counters in this list.
    attrArrayList.add(INDEX_RUNNING);
    attrArrayList.add(SUCCESSFULTRACTION);
    attrArrayList.add(FAILEDTRACTION);
    attrArrayList.add(DOCUMENT_INDEXED);

  }

  /**
   * Instantiates a new bobi ps srvc test.
   * 
   * @param args
   *          the args
   */
  public BobiPSSrvcTest(String[] args) {
    super(args);
    setMeasureCount(PLATFORM_SEARCH_SERVICE_MEASURE_COUNT);
    isDynamicInfoTest = true;
  }

  /**
   * used to debug the test locally with the debug flag set to true.
   * 
   * @param obj
   *          Hashtable class
   * @param debug
   *          boolean value
   */
  public void debugComputeMeasures(Hashtable obj, boolean debug) {
    // 1.Map has Entity names as Key and Hashtable of Info Value-Value pair as
    // Value
    // 2.ArrayList contains Measures - in order in which given at test creation
    // 3.addNewMeasure(FriendlyName, MeasureArray);
    Enumeration serverNames;
    ArrayList MeasureArrayList;

    String entityName;
    Hashtable map = null;

    String queryFilterName = null;

    double successfulExtraction, failedExtraction, successfulExtractionRate = -5, failedExtractionRate = -5;
    double documentIndexed, documentIndexedRate = -5;
    Hashtable curr;

    printOut("Node name :" + nodeName);

    queryFilterName = "Servers:name=" + nodeName + "*" + ",type="
        + SERVER_TYPE;
    printOut("Query Filter :" + queryFilterName);

    // getAttrs() executes the query and returns the entity names as keys and
    // a Hashtable of attribute values as values
    map = getAttrs(queryFilterName, attrArrayList);

    if (map != null && map.size() != 0) {
      if (map.isEmpty() != true) {
        serverNames = map.keys();

        while (serverNames.hasMoreElements()) {
          MeasureArrayList = new ArrayList();
          entityName = (String) serverNames.nextElement();

          printOut("Info  :" + entityName);

          // Get the attribute value hashtable
          // associated with the single entry from the Map hashtable
          curr = (Hashtable) map.get(entityName);

          Double currServiceGoodDbl = (Double) curr.get(SERVICE_AVAILBANLITY);
          Double currIndexRunningDbl = (Double) curr.get(INDEX_RUNNING);
          // The rates need a sample from the previous call. On the first call all three rates stay
          // at -5.
          if (prevHash == null || prevHash.size() <= 0 || prevHash.isEmpty()) {
            // first run: no previous values, rates stay at -5
          } else {
            // get the values from the previous run and compare them with the
            // current ones
            Hashtable prev = (Hashtable) prevHash.get(entityName);

            // An entity that was absent from the previous sample is skipped entirely in this
            // cycle, so it adds no measure. It will have a baseline on the next call.
            if (prev == null || prev.size() == 0 || prev.isEmpty()) {
              // no previous values for this entity: report nothing for it
              continue;
            } else if (curr == null || curr.size() == 0 || curr.isEmpty()) {
              continue;
            } else {
              // We have both the hashtables, compute the rates
              // currentHashtable
              double successfulExtractionCur = getHashtableData(curr,
                  SUCCESSFULTRACTION);
              // previous Hash table
              double successfulExtractionPre = getHashtableData(prev,
                  SUCCESSFULTRACTION);
              // currentHashtable
              double failedExtractionCur = getHashtableData(curr, FAILEDTRACTION);
              // previous Hash table
              double failedExtractionPre = getHashtableData(prev, FAILEDTRACTION);
              // currentHashtable
              double documentIndexedCur = getHashtableData(curr, DOCUMENT_INDEXED);
              // previous Hash table
              double documentIndexedPre = getHashtableData(prev, DOCUMENT_INDEXED);
              // The counters are cumulative since the service started, so the rate is the
              // difference divided by the interval. For example, 130 minus 100 over an interval of
              // 10 gives 3.0. A service restart can make the difference negative.
              successfulExtraction = successfulExtractionCur
                  - successfulExtractionPre;
              failedExtraction = failedExtractionCur - failedExtractionPre;
              documentIndexed = documentIndexedCur - documentIndexedPre;

              // In local debug runs use an interval of 1
              if (debug) {
                // With the interval set to 1, a debug run reports raw differences instead of
                // rates.
                timeSinceLastTest = 1;
              }

              if (this.debug) {// counters
                printOut("currSuccessfulExtration  :" + successfulExtractionCur);
                printOut("prevSuccessfulExtration  :" + successfulExtractionPre);
                printOut("currFailedExtration  :" + failedExtractionCur);
                printOut("prevFailedExtration  :" + failedExtractionPre);
                printOut("currDocumentIndexed  :" + documentIndexedCur);
                printOut("prevDocumentIndexed  :" + documentIndexedPre);
                printOut("successfulExtration :" + successfulExtraction);
                printOut("failedExtration  :" + failedExtraction);
                printOut("documentIndexed   :" + documentIndexed);

              }

              successfulExtractionRate = successfulExtraction
                  / timeSinceLastTest;
              // The rate is rounded to 2 decimals before it is reported.
              successfulExtractionRate = roundDouble(successfulExtractionRate, 2);

              failedExtractionRate = failedExtraction / timeSinceLastTest;
              failedExtractionRate = roundDouble(failedExtractionRate, 2);

              documentIndexedRate = documentIndexed / timeSinceLastTest;
              documentIndexedRate = roundDouble(documentIndexedRate, 2);

              if (debug || this.debug) {
                printOut("documentIndexed Rate  :" + documentIndexedRate);
                printOut("failedExtrationRate   :" + failedExtractionRate);
                printOut("documentIndexedRate   :" + documentIndexedRate);
              }

            }// end of else curr and prev hashtable not empty
          }

          // Measure 1
          MeasureArrayList.add(currServiceGoodDbl);

          // Measure 2
          MeasureArrayList.add(currIndexRunningDbl);

          // Measure 3
          MeasureArrayList.add(new Double(successfulExtractionRate));

          // Measure 4
          MeasureArrayList.add(new Double(failedExtractionRate));

          // Measure 5
          MeasureArrayList.add(new Double(documentIndexedRate));
          printOut("Info :" + entityName + "  MeasureArrayList  :"
              + MeasureArrayList);
          if (!debug) {
            addNewMeasure(entityName, MeasureArrayList);
          }

          // The values are reset so the next entity never inherits this entity's rates.
          currServiceGoodDbl = NaDbl;
          currIndexRunningDbl = NaDbl;
          successfulExtractionRate = -5;
          failedExtractionRate = -5;
          documentIndexedRate = -5;

        }// end of serverNames loop
        // The whole map becomes the baseline for the next call. This also covers entities that
        // were skipped above.
        prevHash = map;
      }// end map.isEmpty condition

    } else {
      logToErrorFile("WARNING", reportingName + ":" + entity,
          "Attributes data hashtable value is null");
    }
  }

  /**
   * used to add new measure in the running set of test cases.
   * 
   * @param obj
   *          Hashtable class
   */
  public void computeMeasures(Hashtable obj) {
    // This function shall in-turn call the below function
    debugComputeMeasures(obj, false);
  }

  public static void main(String[] args) {
    BobiPSSrvcTest pp = new BobiPSSrvcTest(args);
    int count = 0;
    int max = 3;
    while (true) {
      if (count >= max) {
        break;
      }
      count++;
      // Three calls are made 5 seconds apart, so the second and third calls can compute rates.
      pp.debugComputeMeasures(new Hashtable(), true);
      try {
        Thread.sleep(1000 * 5);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

  }

}
