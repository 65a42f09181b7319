/*
 * Reports five Data Federation Service figures for aps-type objects whose names start with the
 * node name, one measure per attribute in attrArrayList order. Before the values are read, the
 * availability entry in each object's result table is rewritten: a Double keeps its value and
 * anything else is replaced with -5.0. The loop then converts each attribute the same way, so any
 * value that is not a Double becomes -5.0. computeMeasures passes the lists to addNewMeasure; main
 * runs one print-only pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiDataFSvcTest extends BobiBase {
  /***************************************************************************
    CLASS VARIABLES
   ***************************************************************************/
  private static final int DATA_FEDERATION_SERVICE_MEASURE_COUNT = 5;
  private static final String SERVER_TYPE = "aps";
  /***************************************************************************
    ATTRIBUTE NAMES
   ***************************************************************************/
  private static final String DFS_AVAILABILITY     = "Data Federation Service is available";
  /**
   * The availability attribute comes first, so it is always the first measure in each list.
   */
  private static final ArrayList attrArrayList = new ArrayList();
  static {
    attrArrayList.add(DFS_AVAILABILITY);
    attrArrayList.add("Number of Connections");
    attrArrayList.add("Number of Active Threads");
    attrArrayList.add("Number of Loaded Connectors");
    attrArrayList.add("Number of Active Connections to Loaded Connectors");
  }

  /*****************************************************************************
    CONSTRUCTOR
   *****************************************************************************/
  public BobiDataFSvcTest(String[] args ) {
    super(args);
    setMeasureCount(DATA_FEDERATION_SERVICE_MEASURE_COUNT);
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
    ArrayList measureAR = null;
    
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
      double dfsValue      = -5.0;
      double tempAttrVal   = -5.0 ;
      while (enumKeys.hasMoreElements()) {
        // A fresh list per object, so each object's five values stay separate.
        measureAR = new ArrayList();
        String objName  = (String)enumKeys.nextElement();
                Hashtable currData = (Hashtable)ht.get(objName);
        printOut("Info :" + objName);
        
                /*
                 * normalize availability: a missing or non-numeric value becomes -5
                 */
                try{
                        // This write-back changes the table returned by getAttrs; a Double is
                        // stored again as a new Double of the same value.
                        dfsValue = ((Double) currData.get(DFS_AVAILABILITY)).doubleValue();
                        currData.put(DFS_AVAILABILITY, new Double(dfsValue));
                }
                catch(Exception e)
                {
                        // Example: a stored String or a missing key leaves -5.0 under the
                        // availability name, which the loop below then reads as the first measure.
                        currData.put(DFS_AVAILABILITY,new Double(-5.0));
                }

                // Measures follow attrArrayList index order, so adding an attribute there also
                // needs a matching DATA_FEDERATION_SERVICE_MEASURE_COUNT.
                for(int x1=0;x1<attrArrayList.size();x1++)
                {
                        String tempAttr = (String)attrArrayList.get(x1);

                /*
                 * get current values 
                 */
                try {
                        // A null from a missing key or a value of another type throws and is
                        // caught, giving -5.0 for that position.
                        tempAttrVal =((Double) currData.get(tempAttr)).doubleValue();
                }
                catch(Exception e)
                {
                        tempAttrVal = -5.0;
                }

                            // Adding measures to commmon ArrayList
                measureAR.add(new Double(tempAttrVal));
                } //attrArrayList

        // In test mode the list is only printed.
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
    BobiDataFSvcTest dsp = new BobiDataFSvcTest(args);  
    dsp.debugComputeMeasures(new Hashtable(),true);
  }
}
