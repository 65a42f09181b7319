/*
 * Polls servlet monitoring data over AMX and reports five values per servlet name: requests since
 * the last poll, average service time per request, the maximum time, errors since the last poll
 * and the error percentage. serverVersionFlag selects the AMX pattern and the matching attribute
 * list, whose entries 1 to 4 are read by index into cc1 to cc4. Request, service time and error
 * counters are kept per name in lastMeasure so the next call can compute deltas. The maximum time
 * is reported from the current reading only.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;

public class GfServletInstancesTest extends GlassFishBase_F {
  /**
   * Attribute names for the query used when serverVersionFlag is false, in the index order read
   * below: name, requests, service time, maximum time, errors.
   */
  String measureList2[] = {"Name", "requestcount:count", "servicetime:count", "maxtime:count", "errorcount:count"};
  /**
   * Same layout as measureList2, for the query used when serverVersionFlag is true.
   */
  String measureList1[] = {"Name", "RequestCount_Count", "ServiceTime_Count", "MaxTime_Count", "ErrorCount_Count"};
  /**
   * Maps a servlet name to three Doubles: the raw cc1, cc2 and cc4 counters from the last call.
   */
  Hashtable lastMeasure = new Hashtable();

  public GfServletInstancesTest(String args[]) {
    super(args);
    this.needAgentlessDD = true;
    this.isNewDynamicInfoTest = true;
    // isAuto is set only when the autoDiscovery parameter equals true, ignoring case. Any other
    // value, or none, leaves the inherited value.
    String auto = getValueForParam("autoDiscovery");
    if (auto != null && auto.equalsIgnoreCase("true")) {
      this.isAuto = true;
    }    
    // Five measures, matching the five values passed to addNewMeasure.
    setMeasureCount(5);
  }

  public void computeMeasures(Hashtable params) { 
    Hashtable result = null;
    double cc1,cc2,cc3,cc4,cc5,cc6,cc7 = -5.0;
    String name = "";

    if (serverVersionFlag == true) {
      result = this.getResults("amx:j2eeType=X-ServletMonitor,*", Arrays.asList(measureList1));
    } else {
      result = this.getResults("amx:type=servlet-instance-mon,*", Arrays.asList(measureList2));
    }	

    if (result != null && result.size() > 0) {
      Hashtable r;
      ArrayList arrayList;
      double deltaCc1 = 0;
      double deltaCc2 = 0;
      double deltaCc3 = 0;
      
      // The try is per row, so one failing row is logged and the rest are still processed.
      for (String key : (Set<String>)result.keySet()) {
        r = (Hashtable) result.get(key);
        try {
          // Empty rows are skipped as well as null ones.
          if (r != null && r.size() > 0) {
            name = "";
            if (serverVersionFlag == true) {
              name = (String) r.get(measureList1[0]);
            } else {
              name = (String) r.get(measureList2[0]);
            }
            deltaCc1 = -1;
            deltaCc2 = -1;
            deltaCc3 = -1;
            
            // raw counters stored on the previous run for this servlet
            if (lastMeasure != null && lastMeasure.containsKey(name)) {
              arrayList = (ArrayList) lastMeasure.get(name);
              if (arrayList != null && arrayList.size() >= 3) {
                deltaCc1 = ((Double)arrayList.get(0)).doubleValue();
                deltaCc2 = ((Double)arrayList.get(1)).doubleValue();
                deltaCc3 = ((Double)arrayList.get(2)).doubleValue();
              }
            }

            // -5.0 stays for any attribute missing from the row. Stored on the next call, it
            // forces that delta to -1.
            cc1 = -5.0;
            cc2 = -5.0;
            cc3 = -5.0;
            cc4 = -5.0;
            if (serverVersionFlag == true) {
              if (r.containsKey(measureList1[1])) {
                cc1 = 0;
                if (r.get(measureList1[1]) != null) {
                  cc1 = convertToDouble(r.get(measureList1[1]).toString());
                }
                if (cc1 < 0) {
                  cc1 = 0;
                }
              }
              if (r.containsKey(measureList1[2])) {
                cc2 = 0;
                if (r.get(measureList1[2]) != null) {
                  cc2 = convertToDouble(r.get(measureList1[2]).toString());
                }
                if (cc2 < 0) {
                  cc2 = 0;
                }
              }
              if (r.containsKey(measureList1[3])) {
                cc3 = 0;
                if (r.get(measureList1[3]) != null) {
                  cc3 = convertToDouble(r.get(measureList1[3]).toString());
                }
                if (cc3 < 0) {
                  cc3 = 0;
                }
              }
              if (r.containsKey(measureList1[4])) {
                cc4 = 0;
                if (r.get(measureList1[4]) != null) {
                  cc4 = convertToDouble(r.get(measureList1[4]).toString());
                }
                if (cc4 < 0) {
                  cc4 = 0;
                }
              }
            } else { // serverVersionFlag = false
              if (r.containsKey(measureList2[1])) {
                cc1 = 0;
                if (r.get(measureList2[1]) != null) {
                  cc1 = convertToDouble(r.get(measureList2[1]).toString());
                }
                if (cc1 < 0) {
                  cc1 = 0;
                }
              }
              if (r.containsKey(measureList2[2])) {
                cc2 = 0;
                if (r.get(measureList2[2]) != null) {
                  cc2 = convertToDouble(r.get(measureList2[2]).toString());
                }
                if (cc2 < 0) {
                  cc2 = 0;
                }
              }
              if (r.containsKey(measureList2[3])) {
                cc3 = 0;
                if (r.get(measureList2[3]) != null) {
                  cc3 = convertToDouble(r.get(measureList2[3]).toString());
                }
                if (cc3 < 0) {
                  cc3 = 0;
                }
              }
              if (r.containsKey(measureList2[4])) {
                cc4 = 0;
                if (r.get(measureList2[4]) != null) {
                  cc4 = convertToDouble(r.get(measureList2[4]).toString());
                }
                if (cc4 < 0) {
                  cc4 = 0;
                }
              }   
            }
            cc5 = -5.0; 
            cc6 = -5.0; 
            cc7 = -5.0;
            
            if (timeSinceLastTest < 0 || deltaCc1 < 0) {
              deltaCc1 = -1;
            } else {
              deltaCc1 = cc1 - deltaCc1;
            }

            if (timeSinceLastTest < 0 || deltaCc2 < 0) {
              deltaCc2 = -1;
            } else {
              deltaCc2 = cc2 - deltaCc2;
            }
            
            if (timeSinceLastTest < 0 || deltaCc3 < 0) {
              deltaCc3 = -1;
            } else {
              // The third delta uses cc4, the error count, not cc3. cc3 is the maximum time and is
              // reported without a delta.
              deltaCc3 = cc4 - deltaCc3;
            }

            // Only pv5 starts at 0.0. pv2, pv3 and pv4 are each assigned on every path below.
            double pv2,pv3,pv4,pv5 = 0.0;
            // 12000 of service time over 40 requests gives 300, which becomes 0.3 after the
            // division below. No new requests gives 0.
            if (deltaCc1 > 0 && deltaCc2 >= 0) {
              pv2 = deltaCc2 / deltaCc1;
            } else {
              pv2 = 0.0;
            }
            if (pv2 > 0) {
              pv2 = pv2/1000;
            }
            // The maximum time is divided by 1000 when positive. A value of 0, or the -5.0 marker,
            // passes through unchanged.
            if (cc3 > 0) {
              pv3 = cc3/1000;
            } else {
              pv3 = cc3;
            }
            
            double currentErrCount = deltaCc3;
            pv4 = currentErrCount;
            // error percentage of requests
            if (currentErrCount >= 0 && deltaCc1 > 0) {
              pv5 = (currentErrCount / deltaCc1) * 100;
            }
            
            arrayList = new ArrayList();
            arrayList.add(new Double(deltaCc1));
            arrayList.add(new Double(pv2));
            arrayList.add(new Double(pv3));
            arrayList.add(new Double(pv4));
            arrayList.add(new Double(pv5));
            addNewMeasure(name, arrayList);
            
            // Stores cc4, not cc3, at index 2, to match the third delta above.
            arrayList = new ArrayList();
            arrayList.add(new Double(cc1));
            arrayList.add(new Double(cc2));
            arrayList.add(new Double(cc4));
            lastMeasure.put(name, arrayList);
          }
        } catch (Exception e) {
          System.err.println("Exception occur in GfServletTest : " + e.getMessage());
        }
      }
    }
  }
}
