/*
 * Polls per-cluster HTTP response counters over SNMP and reports, for each discovered cluster, how
 * many 3xx, 4xx and 5xx responses arrived since the previous poll. computeMeasures drives the
 * work: on the first call and on every twelfth call after it, discoverClusters rebuilds the
 * index-to-name map. One walk of the cluster table then turns each counter row into a delta
 * against the raw value kept from the last poll. Those baselines and the poll counter are instance
 * fields, so repeated polls must go through the same object, and -5.0 marks any value that cannot
 * be computed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TrgtSvrHttpTest extends EgSnmpGenericTest{
    private static final String OID_clusterName = ".1.3.6.1.4.1.6213.2.4.5.1.1.2";
    private static final String OID_clusterIndex = ".1.3.6.1.4.1.6213.2.4.5.1.1.1";
    private static final String OID_clusterTable = ".1.3.6.1.4.1.6213.2.4.5.2";
    /**
     * Passed to setMeasureCount, and it matches the three values computeMeasures adds for each
     * cluster, in the order 3xx, 4xx, 5xx.
     */
    private static int numMeasures = 3; //3xx, 4xx,5xx

    private int numClusters; //# clusters in target server
    /**
     * Poll counter that cycles from 0 to discCount-1; discovery runs whenever it is 0 at the start
     * of computeMeasures.
     */
    private int count = 0;
    /**
     * With 12, calls 1, 13, 25 and so on rediscover clusters, and the eleven calls in between
     * reuse indexToName.
     */
    private int discCount = 12;

    /**
     * Keys come from lhs of the cluster-name walk; the final loop uses them to choose which
     * clusters get measures and as the lookup key into the delta maps.
     */
    private Hashtable indexToName = new Hashtable(); //mapping from cluster index to name
    /**
     * Last raw 3xx counter per table row, keyed by the row's full lhs string, so each cluster
     * keeps its own baseline across polls.
     */
    private Hashtable prevTargetRespCode3xxMap = new Hashtable();
    private Hashtable prevTargetRespCode4xxMap = new Hashtable();
    private Hashtable prevTargetRespCode5xxMap = new Hashtable();

    /**
     * Only sets inherited flags and the measure count; no SNMP request happens until
     * computeMeasures is called.
     */
    public TrgtSvrHttpTest(String[] args){
        super(args);
        isSnmpV2 = true;
        setMeasureCount(numMeasures);
        isDynamicInfoTest = true;
    }
  /**
   * A null, missing or non-numeric rhs entry falls back to -5.0. That value is stored as a
   * baseline, so the row reports -5.0 on this poll and on the next one.
   */
  private double getValue(int ii) {
    double retValue = -5.0;
    try {
      retValue = Double.parseDouble(rhs[ii]);
    } catch (Exception e) {}
    return retValue;
  }

  /**
   * Starts from a fresh map so clusters no longer returned drop out; a failed or empty walk leaves
   * the map empty, and computeMeasures then clears its baselines and returns.
   */
  private void discoverClusters() {
    /** reset any remebered servers */

    indexToName = new Hashtable();
    if(runSnmpCmdForOid(OID_clusterName)) {

      /**
       * only need to do this if one or more servers were returned
       */
      if (rhs != null && rhs.length > 0) {

        /**
         * build a map from host index to host name
         */
        for (int i = 0; i < rhs.length; i++) {
          // Quote characters become spaces and the ends are trimmed, so "web" becomes web, while a
          // quote inside a name stays as a space.
          rhs[i] = rhs[i].replace('"', ' ').trim();
          rhs[i] = rhs[i].replace('\'', ' ').trim();
          // Pairs rhs[i] with lhs[i], so the walk is expected to return both arrays in step.
          indexToName.put(lhs[i], rhs[i]);
        }
      }
    }
    System.out.println(indexToName);
  }

    public void computeMeasures(Hashtable params) {
        /**
         * DECLARE LOCAL VARIABLES
         */
        double value3xx = -5.0;
        double value4xx = -5.0;
        double value5xx = -5.0;

        int hasTargetRespCode3xx= 0;
        int hasTargetRespCode4xx= 0;
        int hasTargetRespCode5xx= 0;

        Hashtable target3xxValueMap = new Hashtable(); //current delta per cluster
        Hashtable target4xxValueMap = new Hashtable();
        Hashtable target5xxValueMap = new Hashtable();
        // Discovery is checked before the increment, so the very first call always builds the map.
        if(count == 0){
          discoverClusters();
        }
        count++;
        if (count == discCount) {
          count = 0;
        }

        // With an empty map no measures are added this poll and every baseline is dropped, so no
        // delta spans the gap once clusters return.
        if (indexToName.size() == 0) {
          /**
           * we have no servers so be sure to reset any remembered values
           */
          prevTargetRespCode3xxMap = new Hashtable();
          prevTargetRespCode4xxMap = new Hashtable();
          prevTargetRespCode5xxMap = new Hashtable();

          return; //if we do not have any servers then there's nothing to monitor
        }


        if(runSnmpCmdForOid(OID_clusterTable)){
            for(int i = 0; i < lhs.length; i++){
                // The text after the last dot is taken as the cluster index, e.g. lhs 1.9.4 gives
                // name 4; an lhs with no dot, or only a leading one, keeps the name empty.
                int lastDot = lhs[i].lastIndexOf('.');
                String name = "";
                if(lastDot > 0){
                  name = lhs[i].substring(lastDot+1, lhs[i].length());
                }

                // The row prefix selects the counter column; rows under any other prefix are
                // skipped, and the else-if chain puts each row in one column at most.
                if(lhs[i].startsWith("1.9.")){
                  double currValue3xx = getValue(i);
                  value3xx = -5.0;
                  hasTargetRespCode3xx = 1;
                  double prev3xx = -5.0;
                  // A missing or non-Double baseline leaves prev3xx at -5.0, which skips the
                  // subtraction below.
                  try{
                    Double currVal = (Double)prevTargetRespCode3xxMap.get(lhs[i]);
                    if(currVal != null)
                      prev3xx = currVal.doubleValue();
                  }catch(Exception ie){
                    prev3xx = -5.0;
                  }
                  // value3xx is reset for each row, so a row with no baseline reports -5.0.
                  if(prev3xx >= 0.0){
                    // For example, prev 120 and current 150 give 30; prev 150 and current 10 give
                    // a negative diff, which is read as a counter reset and reported as -5.0.
                    double diff3xx = currValue3xx-prev3xx;
                    if(diff3xx < 0.0)
                        value3xx = -5.0; //wraparound
                    else
                      value3xx = diff3xx;
                  }
                  // The raw value is stored even when no delta could be computed, so the next poll
                  // has a baseline.
                  prevTargetRespCode3xxMap.put(lhs[i],new Double(currValue3xx));
                  target3xxValueMap.put(name, new Double(value3xx));
                }

                /** Get HTTP Request information for 4xx */
                else if(lhs[i].startsWith("1.11.")){
                  double currValue4xx = getValue(i);
                  value4xx = -5.0;
                  hasTargetRespCode4xx = 1;
                  double prev4xx = -5.0;
                  try{
                    Double currVal = (Double)prevTargetRespCode4xxMap.get(lhs[i]);
                    if(currVal != null)
                      prev4xx = currVal.doubleValue();
                  }catch(Exception ie){
                    prev4xx = -5.0;
                  }
                  if(prev4xx >= 0.0){
                    double diff4xx =  currValue4xx-prev4xx;
                    if(diff4xx < 0.0)
                        value4xx = -5.0; //wraparound
                    else
                      value4xx = diff4xx;
                  }
                  prevTargetRespCode4xxMap.put(lhs[i],new Double(currValue4xx));
                  target4xxValueMap.put(name, new Double(value4xx));
                }

                /** Get HTTP Request information for 5xx */
                else if(lhs[i].startsWith("1.12.")){
                  double currValue5xx = getValue(i);
                  value5xx = -5.0;
                  hasTargetRespCode5xx = 1;
                  double prev5xx = -5.0;
                  try{
                    Double currVal = (Double)prevTargetRespCode5xxMap.get(lhs[i]);
                    if(currVal != null)
                      prev5xx = currVal.doubleValue();
                  }catch(Exception ie){
                    prev5xx = -5.0;
                  }
                  if(prev5xx >= 0.0){
                    double diff5xx =  currValue5xx-prev5xx;
                    if(diff5xx < 0.0)
                        value5xx = -5.0; //wraparound
                    else
                      value5xx = diff5xx;
                  }
                  prevTargetRespCode5xxMap.put(lhs[i],new Double(currValue5xx));
                  target5xxValueMap.put(name, new Double(value5xx));
                }

            }
        }

        // A column absent from this walk loses all its baselines, so when it comes back its first
        // poll reports -5.0 rather than a delta across the missing polls.
        if(hasTargetRespCode3xx == 0) {
          prevTargetRespCode3xxMap = new Hashtable();
        }
        if (hasTargetRespCode4xx == 0){
            prevTargetRespCode4xxMap = new Hashtable();
        }
        if (hasTargetRespCode5xx == 0) {
          prevTargetRespCode5xxMap = new Hashtable();
      }


        /****END OF SNMP FETCH****/

        /**
         * iterate through all the remembered servers and generate metrics
         */
        for(Enumeration clusters=indexToName.keys();clusters.hasMoreElements();)
        {
            // Hashtable enumeration order is unspecified, so clusters are added in no fixed order.
            String clusterIdx = (String)clusters.nextElement();
            String clusterName = (String)indexToName.get(clusterIdx);
            ArrayList myVector = new ArrayList();

            Object attr;
            Double d;

            // Delta maps are keyed by the trailing index of each table row, so a cluster gets a
            // real value only when its discovery key equals that index; otherwise -5.0 fills the
            // slot and keeps the list at three values.
            d = (Double)target3xxValueMap.get(clusterIdx);
            if(d == null)
            {
              attr = new Double(-5.0);
            } else {
              attr = new Double(d.doubleValue());
            }
            myVector.add(attr);

            d = (Double)target4xxValueMap.get(clusterIdx);
            if(d == null)
            {
              attr = new Double(-5.0);
            } else {
              attr = new Double(d.doubleValue());
            }
            myVector.add(attr);

            d = (Double)target5xxValueMap.get(clusterIdx);
            if(d == null)
            {
              attr = new Double(-5.0);
            } else {
              attr = new Double(d.doubleValue());
            }
            myVector.add(attr);

            // Each discovered cluster gets one measure list, labelled with its cleaned name.
            addNewMeasure(clusterName,myVector);
        }
    }



   /**
    * Runs a single poll with an empty params table, which computeMeasures never reads; as the
    * first call it discovers clusters, and with no baselines yet every value it adds is -5.0.
    */
   public static void main(String[] args) {
      TrgtSvrHttpTest trgt= new TrgtSvrHttpTest(args);
      Hashtable ht_meminfo = new Hashtable();
      trgt.computeMeasures(ht_meminfo);
   }
}
