/*
 * Polls stateless session bean monitoring data over AMX and reports three values per bean name:
 * how many beans were created, how many are method-ready and how many were removed since the
 * previous poll. The constructor declares three measures. Each computeMeasures call queries one of
 * two AMX patterns, chosen by serverVersionFlag, with the matching attribute list, turns each
 * returned row into three doubles and hands them to addNewMeasure. Raw counters are kept in
 * lastMeasure between calls, so a name gets real deltas only from its second call on.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class GfEjbSLSBeanTest extends GlassFishBase {
  /**
   * Attribute names for the query used when serverVersionFlag is false. Entry 0 is read as the
   * row's name, and the other three are the counters, in the same order as measureList1.
   */
  String measureList2[] = {"Name", "createcount:count", "methodreadycount:current", "removecount:count"};
  String measureList1[] = {"Name", "CreateCount_Count", "MethodReadyCount_Current", "RemoveCount_Count"};
  /**
   * Maps a bean name to a list of three Doubles holding its raw create, method-ready and remove
   * counters from the last call. It lives as long as the object, so deltas span calls.
   */
  Hashtable lastMeasure = new Hashtable();
   
  public GfEjbSLSBeanTest(String args[]) {
    super(args);
    needAgentlessDD = true;
    this.isNewDynamicInfoTest = true;
    // Three measures, matching the three values passed to addNewMeasure for each bean.
    setMeasureCount(3);
  }

  /**
   * The params argument is not read; all data comes from getResults on the AMX query picked by
   * serverVersionFlag.
   */
  public void computeMeasures(Hashtable params) {
    Hashtable result = null;
    double cc = 0;
    double cc2 = 0;
    double cc3 = 0;
    double cc4 = 0;
    double cc5 = 0;
    double cc6 = 0;

    if (serverVersionFlag == true) {
      result = this.getResults("amx:j2eeType=X-StatelessSessionBeanMonitor,*", Arrays.asList(measureList1));
    } else {
      result = this.getResults("amx:type=stateless-session-bean-mon,*", Arrays.asList(measureList2));
    }	

    String name = "";
    double deltaCc1 = 0;
    double deltaCc2 = 0;
    double deltaCc3 = 0;
    
    ArrayList arrayList;
    
    // A null or empty result reports nothing and leaves lastMeasure unchanged. The try wraps the
    // whole loop, so an exception on one row skips every row after it. One such exception is a
    // NullPointerException from Hashtable.get when a row has no name.
    if (result != null && result.size() > 0) {
      try {
        Iterator iterator = result.keySet().iterator();
        while (iterator.hasNext()) {
          // -5.0 marks a counter whose attribute is absent from the row. It is stored as is, and
          // on the next call that negative stored value forces the delta to -1.
          cc = -5.0;
          cc2 = -5.0;
          cc3 = -5.0;
          String key = (String) iterator.next();
          Hashtable r = (Hashtable) result.get(key);
          if (r != null) {
            name ="";
            if (serverVersionFlag == true) {
              name = (String) r.get(measureList1[0]);
            } else {
              name = (String) r.get(measureList2[0]);
            }
            
            // -1 means no usable previous value. It stays so unless lastMeasure holds at least
            // three entries for this name.
            deltaCc1 = -1;
            deltaCc2 = -1;
            deltaCc3 = -1;
            
            // raw counters stored on the previous run for this bean
            arrayList = (ArrayList) lastMeasure.get(name);
            if (arrayList != null && arrayList.size() >= 3) {
              deltaCc1 = ((Double)arrayList.get(0)).doubleValue();
              deltaCc2 = ((Double)arrayList.get(1)).doubleValue();
              deltaCc3 = ((Double)arrayList.get(2)).doubleValue();
            }
            
            if (serverVersionFlag == true) {
              if (r.containsKey("CreateCount_Count")) {
                cc = 0;
                if (r.get("CreateCount_Count") != null) {
                  cc = convertToDouble(r.get("CreateCount_Count").toString());
                }
                if (cc < 0) {
                  cc = 0;
                }
              }
              
              if (r.containsKey("MethodReadyCount_Current")) {
                cc2 = 0;
                if (r.get("MethodReadyCount_Current") != null) {
                  cc2 = convertToDouble(r.get("MethodReadyCount_Current").toString());
                }
                if (cc2 < 0) {
                  cc2 = 0;
                }
              }

              if (r.containsKey("RemoveCount_Count")) {
                cc3 = 0;
                if (r.get("RemoveCount_Count") != null) {
                  cc3 = convertToDouble(r.get("RemoveCount_Count").toString());
                }
                if (cc3 < 0) {
                  cc3 = 0;
                }
              }
            } else {
              if (r.containsKey("createcount:count")) {
                cc = 0;
                if (r.get("createcount:count") != null) {
                  cc = convertToDouble(r.get("createcount:count").toString());
                }
                if (cc < 0) {
                  cc = 0;
                }
              }
              
              if (r.containsKey("methodreadycount:current")) {
                cc2 = 0;
                if (r.get("methodreadycount:current") != null) {
                  cc2 = convertToDouble(r.get("methodreadycount:current").toString());
                }
                if (cc2 < 0) {
                  cc2 = 0;
                }
              }

              if (r.containsKey("removecount:count")) {
                cc3 = 0;
                if (r.get("removecount:count") != null) {
                  cc3 = convertToDouble(r.get("removecount:count").toString());
                }
                if (cc3 < 0) {
                  cc3 = 0;
                }
              }
            }

            cc4 = -5;
            cc5 = -5;
            cc6 = -5;
            
            // Each delta is the current value minus the previous one: a create count of 14 after
            // 10 gives 4. It is -1 when timeSinceLastTest is negative or there was no valid
            // previous value. The method-ready value is read from a current gauge, so its delta
            // can be negative.
            if (timeSinceLastTest < 0 || deltaCc1 < 0) {
              deltaCc1 = -1;
            } else {
              deltaCc1 = cc - deltaCc1;
            }

            if (timeSinceLastTest < 0 || deltaCc2 < 0) {
              deltaCc2 = -1;
            } else {
              deltaCc2 = cc2 - deltaCc2;
            }
            
            if (timeSinceLastTest < 0 || deltaCc3 < 0) {
              deltaCc3 = -1;
            } else {
              deltaCc3 = cc3 - deltaCc3;
            }

            // The order is creates, method-ready, removes, the same as the counters stored below.
            arrayList = new ArrayList();
            arrayList.add(new Double(deltaCc1));
            arrayList.add(new Double(deltaCc2));
            arrayList.add(new Double(deltaCc3));
            addNewMeasure(name, arrayList);
            
            arrayList = new ArrayList();
            arrayList.add(new Double(cc));
            arrayList.add(new Double(cc2));
            arrayList.add(new Double(cc3));
            // Stored after the deltas are computed, so a later row with the same name in this same
            // result is compared against this row's counts.
            lastMeasure.put(name, arrayList);
          }
        }
      } catch (Exception ee) {
        System.err.println("Exception occur in GfEjbStatelessSessionBeanTest : " + ee.getMessage());
      }
    }
  }
}
