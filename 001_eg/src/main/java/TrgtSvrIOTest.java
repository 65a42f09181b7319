/*
 * Polls per-cluster byte counters over SNMP and reports, for each discovered cluster, the
 * megabytes received and sent since the previous poll. computeMeasures rediscovers clusters on the
 * first call and on every twelfth call after it. It then walks the cluster table once and turns
 * each input or output counter into a delta against the raw value kept from the last poll.
 * Baselines live in instance fields, so repeated polls must use the same object, and -5.0 marks
 * values that cannot be computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TrgtSvrIOTest extends EgSnmpGenericTest{

  private static final String OID_clusterName = ".1.3.6.1.4.1.6213.2.4.5.1.1.2";
  private static final String OID_clusterIndex = ".1.3.6.1.4.1.6213.2.4.5.1.1.1";
  /**
   * Walked once per poll; its rows whose lhs starts with 1.5. and 1.6. hold the input and output
   * byte counters.
   */
  private static final String OID_clusterTable = ".1.3.6.1.4.1.6213.2.4.5.1";

  private static int numMeasures = 2; //input & output bytes

  private int numClusters; //# clusters in target server
  private int count = 0;
  /**
   * Calls 1, 13, 25 and so on rediscover clusters; the others reuse indexToName.
   */
  private int discCount = 12;

  private Hashtable indexToName = new Hashtable(); //mapping from cluster index to name
  /**
   * Raw counters from the last poll, keyed by the row's full lhs, one map per direction.
   */
  private Hashtable prevTargetBytesInMap = new Hashtable();
  private Hashtable prevTargetBytesOutMap = new Hashtable();
  /**
   * Bytes per megabyte, 1048576.
   */
  private static final double MB = 1024*1024;

  public TrgtSvrIOTest(String[] args){
        super(args);

        isSnmpV2 = true;
        setMeasureCount(numMeasures);
        isDynamicInfoTest = true;
  }
  /**
   * Returns -5.0 when rhs[ii] is null, missing or not numeric. That value is stored as a baseline,
   * so the row also reports -5.0 on the next poll.
   */
  private double getValue(int ii) {
    double retValue = -5.0;
    try {
      retValue = Double.parseDouble(rhs[ii]);
    } catch (Exception e) {}
    return retValue;
  }

  /**
   * Starts from an empty map so clusters no longer returned drop out; quote characters in names
   * become spaces and are trimmed off the ends.
   */
  private void discoverClusters() {
    /** reset any current clusters */
    indexToName = new Hashtable();
    if(runSnmpCmdForOid(OID_clusterName)) {
      /**
       * only need to do this if one or more clusters were returned
       */
      if (rhs != null && rhs.length > 0) {
        for (int i = 0; i < rhs.length; i++) {
          rhs[i] = rhs[i].replace('"', ' ').trim();
          rhs[i] = rhs[i].replace('\'', ' ').trim();
          indexToName.put(lhs[i], rhs[i]);
        }
      }
    }
  }
    public void computeMeasures(Hashtable params) {
        /**
         * DECLARE LOCAL VARIABLES
         */
        double valueIn = -5.0;
        double valueOut = -5.0;
        int hasBytesIn = 0;
        int hasBytesOut = 0;

        Hashtable targetBytesInMap = new Hashtable(); //current delta per cluster
        Hashtable targetBytesOutMap = new Hashtable();
        if (count == 0) {
          discoverClusters();
        }
        count++;
        if (count == discCount) {
          count = 0;
        }

        // With no clusters nothing is reported and both baseline maps are dropped, so deltas
        // restart from scratch once clusters reappear.
        if (indexToName.size() == 0) {
          /**
           * we have no servers so be sure to reset any remembered values
           */
          prevTargetBytesInMap = new Hashtable();
          prevTargetBytesOutMap = new Hashtable();
          return; //if we do not have any servers then there's nothing to monitor
        }

        if(runSnmpCmdForOid(OID_clusterTable)){
            for(int i = 0; i < lhs.length; i++){
                int lastDot = lhs[i].lastIndexOf('.');
                String name = "";
                if(lastDot > 0){
                  // The last OID component is taken as the cluster index, e.g. 1.5.2 gives 2.
                  name = lhs[i].substring(lastDot+1, lhs[i].length());
                }

                if(lhs[i].startsWith("1.5.")){ //gets input bytes info
                    double currValueIn = getValue(i);
                    hasBytesIn = 1;
                    double prevIn = -5.0;
                    valueIn = -5.0;
                    try{
                      Double currVal = (Double)prevTargetBytesInMap.get(lhs[i]);
                      if(currVal != null)
                        prevIn = currVal.doubleValue();
                    }catch(Exception ie){
                      prevIn = -5.0;
                    }
                    // Prev 1000 and current 3146728 give 3145728 bytes; a negative diff is read as
                    // a counter reset and reported as -5.0.
                    if(prevIn >= 0.0){
                      double diffIn =  currValueIn-prevIn;
                      if(diffIn < 0.0)
                        valueIn = -5.0; //wraparound
                      else
                        valueIn = diffIn;
                    }
                    // Stored before the MB conversion, so the next delta is taken on raw bytes.
                    prevTargetBytesInMap.put(lhs[i],new Double(currValueIn));
                    // Only positive deltas are scaled: 3145728 bytes becomes 3.0, while 0 stays 0
                    // and the -5.0 marker is left intact.
                    if(valueIn > 0.0)
                      valueIn = valueIn/MB; //convert to MB
                    targetBytesInMap.put(name, new Double(valueIn));
                }
                else if(lhs[i].startsWith("1.6.")){ //gets output bytes info
                  double currValueOut = getValue(i);
                  hasBytesOut = 1;
                  double prevOut = -5.0;
                  valueOut = -5.0;
                  try{
                    Double currVal = (Double)prevTargetBytesOutMap.get(lhs[i]);
                    if(currVal != null)
                      prevOut = currVal.doubleValue();
                  }catch(Exception ie){
                    prevOut = -5.0;
                  }
                  if(prevOut >= 0.0){
                    double diffOut =  currValueOut-prevOut;
                    if(diffOut < 0.0)
                        valueOut = -5.0; //wraparound
                    else
                      valueOut = diffOut;
                  }
                  prevTargetBytesOutMap.put(lhs[i],new Double(currValueOut));
                  if(valueOut > 0.0)
                    valueOut = valueOut/MB; //convert to MB
                  targetBytesOutMap.put(name, new Double(valueOut));
                }

            }
        }

        // A direction absent from this walk loses its baselines, so its first poll after returning
        // reports -5.0.
        if(hasBytesIn == 0) {
          prevTargetBytesInMap = new Hashtable();
        }
        if(hasBytesOut == 0){
            prevTargetBytesOutMap = new Hashtable();
        }

        /****END OF SNMP FETCH****/

        /**
         * iterate through all the remembered servers and generate metrics
         */
        for(Enumeration clusters=indexToName.keys();clusters.hasMoreElements();)
        {
            String clusterIdx = (String)clusters.nextElement();
            String clusterName = (String)indexToName.get(clusterIdx);
            ArrayList myVector = new ArrayList();

            Object attr;
            Double d;

            // The discovery key is looked up against the trailing row index; with no match the
            // slot gets -5.0, which keeps the list at two values, in then out.
            d = (Double)targetBytesInMap.get(clusterIdx);
            if(d == null)
            {
              attr = new Double(-5.0);
            } else {
              attr = new Double(d.doubleValue());
            }
            myVector.add(attr);

            d = (Double)targetBytesOutMap.get(clusterIdx);
            if(d == null)
            {
              attr = new Double(-5.0);
            } else {
              attr = new Double(d.doubleValue());
            }
            myVector.add(attr);

            addNewMeasure(clusterName,myVector);
        }
    }

   /**
    * Runs one poll with an empty params table that is never read; as the first call it discovers
    * clusters and, lacking baselines, adds only -5.0 values.
    */
   public static void main(String[] args) {
      TrgtSvrIOTest trgt= new TrgtSvrIOTest(args);
      Hashtable ht_meminfo = new Hashtable();
      trgt.computeMeasures(ht_meminfo);
  }

}
