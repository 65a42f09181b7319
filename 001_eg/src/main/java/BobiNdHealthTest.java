import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to capture the nodehealth state.
 * 
 * 
 * The Class BobiNdHealthTest.
 */
public class BobiNdHealthTest extends BobiBase {

  /** The Constant NODE_HEALTH_STATUS_MEASURE_COUNT. */
  private final static int NODE_HEALTH_STATUS_MEASURE_COUNT = 1;

  /** The Constant TOPOLOGY_TYPE. */
  private final static String TOPOLOGY_TYPE = "EnterpriseNodes";

  // Instantaneous info names
  /** The Constant HEALTH_STATE_MEASURE_INFO. */
  private final static String HEALTH_STATE_MEASURE_INFO = "Health State";

  /** The Constant attrArrayList. */
  private final static ArrayList attrArrayList = new ArrayList();

  static {
    // Attributes to be measured
    attrArrayList.add(HEALTH_STATE_MEASURE_INFO);
  }

  public BobiNdHealthTest(final String[] args) {
    super(args);
    // There is one measure, the health state, and it is not marked as a dynamic-info test.
    setMeasureCount(NODE_HEALTH_STATUS_MEASURE_COUNT);
  }

  /**
   * Debug compute measures.
   * 
   * @param obj
   *          the obj
   * @param debug
   *          the debug
   */
  public void debugComputeMeasures(final Hashtable obj, final boolean debug) {
    Enumeration serverNames;
    ArrayList measureArrayList;
    String entityName;
    Hashtable attrValueHashTable;
    Hashtable map = null;
    String queryFilterName = null;

    printOut("Node name :" + nodeName);

    // There is no wildcard here, so the query targets exactly the topology entry for this node.
    queryFilterName = "Topology:name=" + nodeName + "," + "type="
        + TOPOLOGY_TYPE;
    printOut("Query Filter :" + queryFilterName);

    map = getAttrs(queryFilterName, attrArrayList);
    if (map != null && map.size() != 0) {
      if (map.isEmpty() == false) {
        serverNames = map.keys();
        while (serverNames.hasMoreElements()) {
          entityName = (String) serverNames.nextElement();
          attrValueHashTable = (Hashtable) map.get(entityName);
          measureArrayList = new ArrayList();
          printOut("Info :" + entityName);
          for (int attrIndex = 0; attrIndex < attrArrayList.size(); attrIndex++) {
            final String attrName = (String) attrArrayList.get(attrIndex);
            double attrValue = -5.0;
            // missing, non-numeric or negative values are reported as -5
            try {
              attrValue = (Double) attrValueHashTable.get(attrName);
              // A negative health state is folded into the same -5 used for missing values.
              if (attrValue < 0.0) {
                attrValue = -5.0;
              }
            } catch (Exception e) {
              attrValue = -5.0;
            }
            measureArrayList.add(new Double(attrValue));
          }
          if (!debug) {
            // Unlike the per-server tests, the measure is added without an entity name.
            addNewMeasure(measureArrayList);
          }
          printOut("Info  :" + entityName + "  ,Measure ArrayList  :"
              + measureArrayList);
        }
      }
    }

    else {
      logToErrorFile("WARNING", reportingName + ":" + entity,
          "Attributes data hashtable value is null");
    }
  }

  /**
   * Compute measures.
   * 
   * @param obj
   *          the obj
   */
  public void computeMeasures(final Hashtable obj) {
    // This function shall in-turn call the below function
    debugComputeMeasures(obj, false);
  }

  /**
   * Main entry point.
   * 
   * @param args
   *          the command line arguments
   */
  public static void main(final String[] args) {
    final BobiNdHealthTest pp = new BobiNdHealthTest(args);
    pp.debugComputeMeasures(new Hashtable(), true);
  }

}
