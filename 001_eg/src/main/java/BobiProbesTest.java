import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * The Class BobiProbesTest.
 */
public class BobiProbesTest extends BobiBase {

  /** The Constant PROBES_MEASURE_COUNT. */
  private final static int PROBES_MEASURE_COUNT = 2;

  /** The Constant EXECUTION_TIME_INFO. */
  // Instantaneous info names
  private final static String EXECUTION_TIME_INFO = "executiontime";

  /** The Constant PASSED_INFO. */
  private final static String PASSED_INFO = "passed";

  /** The info list. */
  private final static ArrayList attrArrayList = new ArrayList();

  /** The Constant defaultMeasuresList. */
  private final static ArrayList defaultMeasuresList = new ArrayList();
  static {
    attrArrayList.add(EXECUTION_TIME_INFO);
    attrArrayList.add(PASSED_INFO);
    // There are two NaDbl placeholders, one per measure, which keeps entities with no attributes
    // the same length as the others.
    defaultMeasuresList.add(NaDbl);
    defaultMeasuresList.add(NaDbl);
  }

  /**
   * Instantiates a new bobi probes test.
   * 
   * @param args
   *          the args
   */
  public BobiProbesTest(String[] args) {
    super(args);
    setMeasureCount(PROBES_MEASURE_COUNT);
  }

  /**
   * Debug compute measures.
   * 
   * @param obj
   *          the obj
   * @param debug
   *          the debug
   */
  public void debugComputeMeasures(Hashtable obj, boolean debug) {
    ArrayList MeasureinfoList;
    String entityName;
    Hashtable map = null;
    String queryFilterName = null;

    printOut("Node name :" + nodeName);

    // The wildcards match every probe name that starts with nodeName, of any type.
    queryFilterName = "Probes:name=" + nodeName + "*" + ",type=" + "*";
    printOut("Query Filter : " + queryFilterName);

    map = getAttrs(queryFilterName, attrArrayList);

    // Pick the entities from the map in sorted order
    if (map != null && map.size() != 0) {
      if (map.isEmpty() != true) {
        // The keys are sorted so entities are reported in a stable order, which Hashtable
        // enumeration does not give.
        List sorted_keys = new ArrayList(map.keySet());
        Collections.sort(sorted_keys);

        for (int i = 0; i < sorted_keys.size(); i++) {
          entityName = (String) sorted_keys.get(i);

          // Get the Entity associated Message from Map hashtable
          Hashtable messageHashTable = (Hashtable) map.get(entityName);

          if (messageHashTable != null) {

            printOut("Measure name  :" + entityName);

            MeasureinfoList = new ArrayList();

            Double excutionTime = (Double) messageHashTable
                .get(EXECUTION_TIME_INFO);
            // Divide positive execution times by 1000
            if (excutionTime > 0) {
              // Dividing by 1000 turns 2500 into 2.5, for example.
              excutionTime = new Double(excutionTime.doubleValue() / 1000);
            }
            Double passed = (Double) messageHashTable.get(PASSED_INFO);

            // Measure 1
            MeasureinfoList.add(excutionTime);

            // Measure 2
            MeasureinfoList.add(passed);

            if (!debug) {
              addNewMeasure(entityName, MeasureinfoList);
            }

            printOut("Info  :" + entityName + " Measure ArrayList  :"
                + MeasureinfoList);
          } else {
            if (!debug) {
              // The same shared default list is passed for every entity that has no attribute
              // table.
              addNewMeasure(entityName, defaultMeasuresList);
            }

            printOut("Info  :" + entityName + " default Measures ArrayList  :"
                + defaultMeasuresList);
          }

        }
      }
    } else {
      printOut("Attributes data hashtable value is null or empty");
      logToErrorFile("WARNING", reportingName + ":" + entity,
          "Attributes data hashtable value is null or empty");
    }

  }

  /**
   * Compute measures.
   * 
   * @param obj
   *          the obj
   */
  public void computeMeasures(Hashtable obj) {
    // This function shall in-turn call the below function
    debugComputeMeasures(obj, false);
  }

  /**
   * Main entry point.
   * 
   * @param args
   *          the command line arguments
   */
  public static void main(String[] args) {
    BobiProbesTest pp = new BobiProbesTest(args);
    pp.debugComputeMeasures(new Hashtable(), true);
  }

}
