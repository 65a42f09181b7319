/*
 * Polls per-cluster HTTP response counters over SNMP and reports, for each discovered cluster, the
 * 3xx, 404, 4xx and 5xx responses seen since the previous poll. computeMeasures rebuilds the
 * cluster map through discoverClusters on the first call and on every twelfth call after it. It
 * then walks the response table once and turns each counter row into a delta against the raw value
 * kept from the last poll. Those baselines and the poll counter are instance state, so successive
 * polls must use the same object. A value that cannot be computed is reported as -5.0.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TrgtSvrRspTest extends EgSnmpGenericTest{

  private static final String OID_clusterName = ".1.3.6.1.4.1.6213.2.4.5.1.1.2";
  private static final String OID_clusterIndex = ".1.3.6.1.4.1.6213.2.4.5.1.1.1";
  /**
   * Walked once per poll; lhs prefixes 1.9., 1.10., 1.11. and 1.12. pick the 3xx, 404, 4xx and 5xx
   * columns.
   */
  private static final String OID_clusterTable = ".1.3.6.1.4.1.6213.2.4.5.2";

  /**
   * Four values per cluster, which computeMeasures adds in the order 3xx, 404, 4xx, 5xx.
   */
  private static int numMeasures = 4; //3xx,404,4xx,5xx

  private int numClusters; //# clusters in target server
  private int count = 0;
  /**
   * Rediscovery period: with 12, calls 1, 13, 25 and so on rebuild indexToName, and the calls
   * between reuse it.
   */
  private int discCount = 12;

  /**
   * Its keys decide which clusters get a measure list and serve as the lookup key into each delta
   * map.
   */
  private Hashtable indexToName = new Hashtable(); //mapping from cluster index to name
  private Hashtable prevTargetRespCode3xxMap = new Hashtable();
  /**
   * One baseline map per column, each holding the last raw counter keyed by the row's full lhs, so
   * 404 rows are tracked apart from the 4xx rows.
   */
  private Hashtable prevTargetRespCode404Map = new Hashtable();
  private Hashtable prevTargetRespCode4xxMap = new Hashtable();
  private Hashtable prevTargetRespCode5xxMap = new Hashtable();

  /**
   * Only sets inherited flags and the measure count; no SNMP request happens until computeMeasures
   * is called.
   */
  public TrgtSvrRspTest(String[] args){
        super(args);
        isSnmpV2 = true;

        setMeasureCount(numMeasures);
        isDynamicInfoTest = true;
  }

  /**
   * A null, missing or non-numeric rhs entry yields -5.0. Stored as a baseline, it makes the row
   * report -5.0 on this poll and on the next one.
   */
  private double getValue(int ii) {
    double retValue = -5.0;
    try {
      retValue = Double.parseDouble(rhs[ii]);
    } catch (Exception e) {}

    return retValue;
  }
    /**
     * Rebuilds the map from scratch and prints it; a failed or empty walk leaves it empty, which
     * makes computeMeasures drop all baselines and return.
     */
    private void discoverClusters() {
      /** reset any current clusters */
      indexToName = new Hashtable();
      if(runSnmpCmdForOid(OID_clusterName)) {

        /**
         * only need to do this if one or more clusters were returned
         */
        if(rhs != null && rhs.length > 0){

          for(int i = 0; i < rhs.length; i++){
              // Quotes become spaces and the ends are trimmed, e.g. 'app' becomes app, while
              // quotes inside a name stay as spaces.
              rhs[i] = rhs[i].replace('"',' ').trim();
              rhs[i] = rhs[i].replace('\'',' ').trim();
              // Pairs rhs[i] with lhs[i], so both arrays from the walk must line up.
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
        double value404 = -5.0;
        double value4xx = -5.0;
        double value5xx = -5.0;

        int hasTargetRespCode3xx= 0;
        int hasTargetRespCode404= 0;
        int hasTargetRespCode4xx= 0;
        int hasTargetRespCode5xx= 0;

        Hashtable target3xxValueMap = new Hashtable(); //current delta per cluster
        Hashtable target404ValueMap = new Hashtable();
        Hashtable target4xxValueMap = new Hashtable();
        Hashtable target5xxValueMap = new Hashtable();

        // Discovery is checked before the increment, so the first call always discovers.
        if (count == 0) {
          discoverClusters();
        }
        count++;
        if (count == discCount) {
          count = 0;
        }

        // With no clusters there are no measures this poll, and all four baseline maps are cleared
        // so no delta spans the gap.
        if (indexToName.size() == 0) {
          /**
           * we have no servers so be sure to reset any remembered values
           */
          prevTargetRespCode3xxMap = new Hashtable();
          prevTargetRespCode404Map = new Hashtable();
          prevTargetRespCode4xxMap = new Hashtable();
          prevTargetRespCode5xxMap = new Hashtable();

          return; //if we do not have any servers then there's nothing to monitor
        }

        if(runSnmpCmdForOid(OID_clusterTable)){
            for(int i = 0; i < lhs.length; i++){
                int lastDot = lhs[i].lastIndexOf('.');
                String name = "";
                if(lastDot > 0){
                  // The trailing OID component is taken as the cluster index, e.g. 1.10.7 gives 7;
                  // with no usable dot the name stays empty.
                  name = lhs[i].substring(lastDot+1, lhs[i].length());
                }

                /** Get HTTP Request information for 3xx Redirection */
                if(lhs[i].startsWith("1.9.")){
                    // Only rows under the four prefixes are used, and the else-if chain puts each
                    // row in one column at most.
                    double currValue3xx = getValue(i);
                    value3xx = -5.0;
                    hasTargetRespCode3xx = 1;
                    double prev3xx = -5.0;
                    try{
                      // A null or non-Double baseline leaves prev3xx at -5.0, so the first poll of
                      // a row reports -5.0.
                      Double currVal = (Double)prevTargetRespCode3xxMap.get(lhs[i]);
                      if(currVal != null)
                        prev3xx = currVal.doubleValue();
                    }catch(Exception ie){
                      prev3xx = -5.0;
                    }
                    // E.g. prev 40 and current 47 give 7; prev 47 and current 3 is read as a
                    // counter reset and gives -5.0.
                    if(prev3xx >= 0.0){
                      double diff3xx = currValue3xx-prev3xx;
                      if(diff3xx < 0.0)
                          value3xx = -5.0; //wraparound
                      else
                        value3xx = diff3xx;
                    }
                    // Stored even without a delta, so the next poll has a baseline.
                    prevTargetRespCode3xxMap.put(lhs[i],new Double(currValue3xx));
                    target3xxValueMap.put(name, new Double(value3xx));
                }
                /** Get HTTP Request information for 404 */
               else if(lhs[i].startsWith("1.10.")){
                 double currValue404 = getValue(i);
                  value404 = -5.0;
                  hasTargetRespCode404 = 1;
                  double prev404 = -5.0;
                  try{
                    Double currVal = (Double)prevTargetRespCode404Map.get(lhs[i]);
                    if(currVal != null)
                      prev404 = currVal.doubleValue();
                  }catch(Exception ie){
                    prev404 = -5.0;
                  }
                  // value404 is reset for each row, so a row without a baseline reports
                  // -5.0.
                  if(prev404 >= 0.0){
                    // E.g. prev 12 and current 12 give 0, a real zero that differs from the -5.0
                    // marker.
                    double diff404 =  currValue404-prev404;
                    if(diff404 < 0.0)
                        value404 = -5.0; //wraparound
                    else
                      value404 = diff404;
                  }
                  // Keyed by the full lhs while the delta below is keyed by the trailing index
                  // only.
                  prevTargetRespCode404Map.put(lhs[i],new Double(currValue404));
                  target404ValueMap.put(name, new Double(value404));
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
                  // Same rule: only a present, non-negative baseline and a non-negative difference
                  // produce a delta.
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
                  // A current value of -5.0 from a parse failure makes the diff negative, so it
                  // reports -5.0 as well.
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

      // Columns missing from this walk lose their baselines, so on return their first poll reports
      // -5.0.
      if(hasTargetRespCode3xx == 0) {
        prevTargetRespCode3xxMap = new Hashtable();
      }
      if(hasTargetRespCode404 == 0){
          prevTargetRespCode404Map = new Hashtable();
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
            // Hashtable enumeration order is unspecified, so clusters are added in no set order.
            String clusterIdx = (String)clusters.nextElement();
            String clusterName = (String)indexToName.get(clusterIdx);
            ArrayList myVector = new ArrayList();

            Object attr;
            Double d;

            // Delta maps are keyed by trailing row index; when the discovery key differs or a
            // column was absent, -5.0 fills the slot and keeps the list at four values.
            d = (Double)target3xxValueMap.get(clusterIdx);
            if(d == null)
            {
              attr = new Double(-5.0);
            } else {
              attr = new Double(d.doubleValue());
            }
            myVector.add(attr);

            d = (Double)target404ValueMap.get(clusterIdx);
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

            // One measure list per discovered cluster, labelled by its cleaned name.
            addNewMeasure(clusterName,myVector);
        }
    }

   /**
    * Runs a single poll with an unused empty params table; being the first call, it discovers
    * clusters and, lacking baselines, adds only -5.0 values.
    */
   public static void main(String[] args) {
      TrgtSvrRspTest trgt= new TrgtSvrRspTest(args);
      Hashtable ht_meminfo = new Hashtable();
      trgt.computeMeasures(ht_meminfo);
  }

}
