/*
 * Reads four DSL service metrics from objects of type aps whose names start with the node name and
 * reports them as four measures per object, in attrArrayList order. Each value must be stored as a
 * Double; anything else, including a missing key, becomes -5.0. computeMeasures passes each list
 * to addNewMeasure, while main runs one test call that only prints them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiDSLSrvcTest extends BobiBase {
  /***************************************************************************
    CLASS VARIABLES
   ***************************************************************************/
  private static final int DSL_BRIDGE_SERVICE_MEASURE_COUNT = 4;
  private static final String SERVER_TYPE = "aps";
  /***************************************************************************
    ATTRIBUTE NAMES
   ***************************************************************************/
  private static final ArrayList attrArrayList = new ArrayList();
  static {
    attrArrayList.add("DSLServiceMetrics.activeConnectionCount");
    attrArrayList.add("DSLServiceMetrics.activeOLAPConnectionCount");
    attrArrayList.add("DSLServiceMetrics.activeSessionCount");
    attrArrayList.add("DSLServiceMetrics.queryCount");
  }

  /*****************************************************************************
    CONSTRUCTOR
   *****************************************************************************/
  public BobiDSLSrvcTest(String[] args ) {
    super(args);
    setMeasureCount(DSL_BRIDGE_SERVICE_MEASURE_COUNT);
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

    /* 1.1 Generate query filter */
    
    printOut("Node name :" + nodeName);
    // Example: node name srv1 gives Servers:name=srv1*,type=aps.
    queryFilter =  "Servers:name=" + nodeName + "*,type=" + SERVER_TYPE;
    printOut("Query Filter :" + queryFilter);

    /* 1.2 Query raw data */

    ht = this.getAttrs(queryFilter,attrArrayList);

    /* 1.3 Build measures per object */

    if ( ht == null || ht.size() == 0 || ht.isEmpty() ){
      // With no data the call only logs this warning and produces no measures.
      super.logToErrorFile("WARNING",this.reportingName + ":" + this.entity,"Attributes data hashtable value is null");
    }    
    else { 
      enumKeys = ht.keys();
      ArrayList measureAR = null;
      double tempAttrVal = -5.0;
      while (enumKeys.hasMoreElements()) {
        // A fresh list per object, so each object's four values stay separate.
        measureAR = new ArrayList();
        String objName  = (String)enumKeys.nextElement();
                Hashtable currData = (Hashtable)ht.get(objName);
        printOut("Info :" + objName);

        // Measures follow attrArrayList index order, so adding an attribute there also adds a
        // measure and needs a matching DSL_BRIDGE_SERVICE_MEASURE_COUNT.
        for(int x1=0;x1<attrArrayList.size();x1++)
        {
                String tempAttr = (String)attrArrayList.get(x1);
    
                
                /*
                 * get current values 
                 */
                try {
                        // Any exception falls to the catch, whether from a null for a missing key
                        // or from a value of another type; example: a stored Integer 3 throws
                        // ClassCastException and is reported as -5.0, not 3.
                        tempAttrVal =((Double) currData.get(tempAttr)).doubleValue();
                }
                catch(Exception e)
                {
                        tempAttrVal = -5.0;
                }
                
                // Adding measures to commmon ArrayList  
                measureAR.add(new Double(tempAttrVal)); 
                
        } //attrArrayList          

        // In test mode the list is only printed below.
        if(!testFlag){ addNewMeasure(objName,measureAR);  }

        printOut("Info  :" + objName + "  ,Measure ArrayList  :" + measureAR);        
      } /*- end of while loop*/ 
    }
  }

  /*****************************************************************************
    computeMeasures()
   *****************************************************************************/
  public void computeMeasures(Hashtable data) {
    // Scheduled path: same computation with testFlag false, so measures reach addNewMeasure.
    debugComputeMeasures(data, false);
  }

  /****************************************************************************
    main()
   ****************************************************************************/
  public static void main(String[] args) {
    BobiDSLSrvcTest dsp = new BobiDSLSrvcTest(args);  
    // One print-only pass with testFlag true.
    dsp.debugComputeMeasures(new Hashtable(),true);
  }
}
