import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * BobiMDASrvcTest extends BobiBase.
 * 
 * 
 * The Class BobiMDASrvcTest.
 */
public class BobiMDASrvcTest extends BobiBase {

  /** The Constant MDA_SERVICE_MEASURE_COUNT. */
  private static final int MDA_SERVICE_MEASURE_COUNT = 3;

  /** Server type. */
  private static final String SERVER_TYPE = "aps";

  /** The attr array list. */
  private static final ArrayList attrArrayList = new ArrayList();

  static {
    // The order here fixes the order of the three measures and must match
    // MDA_SERVICE_MEASURE_COUNT.
    attrArrayList.add("Session Count");
    attrArrayList.add("Cube Count");
    attrArrayList.add("Query Count");
  }

  /**
   * Instantiates a new bobi mda srvc test.
   * 
   * @param args
   *          the args
   */
  public BobiMDASrvcTest(String[] args) {
    super(args);
    setMeasureCount(MDA_SERVICE_MEASURE_COUNT);
    // This is marked as a dynamic-info test because each matching server is reported as its own
    // entity.
    isDynamicInfoTest = true;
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
    // 1.Map has Entity names as Key and Hashtable of Info Value-Value pair as
    // Value
    // 2.ArrayList contains Measures - in order in which given at test creation
    // 3.addNewMeasure(FriendlyName, MeasureArray);
    Enumeration serverNames;
    ArrayList MeasureArrayList;
    String entityName;
    Hashtable attrValueHashTable;
    Hashtable map = null;
    String queryFilterName = null;

    printOut("Node name :" + nodeName);

    // The trailing "*" matches every server name that starts with nodeName, so one query can
    // return several entities.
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
          entityName = (String) serverNames.nextElement();
          attrValueHashTable = (Hashtable) map.get(entityName);
          MeasureArrayList = new ArrayList();
          printOut("Info :" + entityName);
          for (int attrIndex = 0; attrIndex < attrArrayList.size(); attrIndex++) {
            String attrName = (String) attrArrayList.get(attrIndex);
            double attrValue = -5.0;
            // missing or non-numeric values are reported as -5
            try {
              // A missing attribute unboxes null, and a value of another type fails the cast. Both
              // are caught, and -5 is reported instead.
              attrValue = (Double) attrValueHashTable.get(attrName);
            } catch (Exception e) {
              attrValue = -5.0;
            }
            MeasureArrayList.add(new Double(attrValue));
          }
          if (!debug) {
            // In debug mode the values are only printed and nothing is recorded.
            addNewMeasure(entityName, MeasureArrayList);
          }
          printOut("Info  :" + entityName + "  ,Measure ArrayList  :"
              + MeasureArrayList);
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
    BobiMDASrvcTest pp = new BobiMDASrvcTest(args);
    pp.debugComputeMeasures(new Hashtable(), true);
  }

}
