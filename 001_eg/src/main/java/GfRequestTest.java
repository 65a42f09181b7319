/*
 * Polls web request monitoring data over one AMX pattern and reports four values per row name: the
 * requests since the last poll, the average processing time per request, the errors since the last
 * poll and the error percentage. Request count, processing time and error count are read as raw
 * counters and turned into deltas against lastMeasure. Those deltas are then combined into the two
 * derived values and passed to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class GfRequestTest extends GlassFishBase {
  /**
   * Entry 0 names the row. The requestcount, processingtime and errorcount entries are the
   * counters read below.
   */
  String measureList[] = {"Name", "requestcount:count", "processingtime:count", "maxtime:count", "errorcount:count"};
  Hashtable lastMeasure = new Hashtable();
   
  public GfRequestTest(String args[]) {
    super(args);
    this.needAgentlessDD = true;
    this.isNewDynamicInfoTest = true;
    // Four measures, matching the four values passed to addNewMeasure.
    setMeasureCount(4);
  }

  public void computeMeasures(Hashtable params) {
    // Only cc7 gets -5.0 here. The others are assigned before use inside the loop.
    double cc1,cc2,cc3,cc4,cc5,cc6,cc7 = -5.0;
    String name = "";
    Hashtable result = this.getResults("amx:type=web-request-mon,*", Arrays.asList(measureList));
    if (result != null) {
      String key = "";
      Iterator iterator = result.keySet().iterator();
      while (iterator.hasNext()) {
        cc1 = -5.0;
        cc2 = -5.0;
        cc3 = -5.0;
        cc4 = -5.0;
        
        // The try sits inside the loop, so a failing row is logged and the next row is still
        // processed.
        try {
          key = (String) iterator.next();
          Hashtable r = (Hashtable) result.get(key);
          if (r != null) {
            name = (String) r.get(measureList[0]);
          
            double deltaCc1 = -1;
            double deltaCc2 = -1;
            double deltaCc3 = -1;
            
            // raw counters stored on the previous run for this name
            ArrayList arrayList = (ArrayList) lastMeasure.get(name);
            // With no earlier entry for the name, all three previous values stay -1 and every
            // delta below becomes -1.
            if (arrayList != null && arrayList.size() >= 3) {
              deltaCc1 = ((Double)arrayList.get(0)).doubleValue();
              deltaCc2 = ((Double)arrayList.get(1)).doubleValue();
              deltaCc3 = ((Double)arrayList.get(2)).doubleValue();
            }
            
            if (r.containsKey("requestcount:count")) {
              cc1 = 0;
              if (r.get("requestcount:count") != null) {
                cc1 = convertToDouble(r.get("requestcount:count").toString());
              }
              if (cc1 < 0) {
                cc1 = 0;
              }
            }
            if (r.containsKey("processingtime:count")) {
              cc2 = 0;
              if (r.get("processingtime:count") != null) {
                cc2 = convertToDouble(r.get("processingtime:count").toString());
              }
              if (cc2 < 0) {
                cc2 = 0;
              }
            }
            if (r.containsKey("errorcount:count")) {
              cc3 = 0;
              if (r.get("errorcount:count") != null) {
                cc3 = convertToDouble(r.get("errorcount:count").toString());
              }
              if (cc3 < 0) {
                cc3 = 0;
              }
            }

            cc4 = -5;
            cc5 = -5;
            cc6 = -5;
            cc7 = 0;
            
            // A delta is the current counter minus the stored one. 150 requests after 100 gives
            // 50.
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
              deltaCc3 = cc3 - deltaCc3;
            }

            // average processing time per request, in seconds
            if (deltaCc1 > 0 && deltaCc2 >= 0) {
              cc4 = deltaCc2 / deltaCc1;
            } else {
              cc4 = 0;
            }
            if (cc4 > 0) {
              cc4 = cc4/1000;
            }
            
            // error percentage of requests
            if (deltaCc3 > 0 && deltaCc1 > 0) {
              cc7 = (deltaCc3 / deltaCc1) * 100;
            }
            
            arrayList = new ArrayList();
            arrayList.add(new Double(deltaCc1));     
            arrayList.add(new Double(cc4));
            arrayList.add(new Double(deltaCc3));
            arrayList.add(new Double(cc7));
            addNewMeasure(name, arrayList);
            
            // Stores the raw counters, not the deltas, so the next call subtracts from real
            // totals.
            arrayList = new ArrayList();
            arrayList.add(new Double(cc1));
            arrayList.add(new Double(cc2));
            arrayList.add(new Double(cc3));
            lastMeasure.put(name, arrayList);
          }
        } catch (Exception e) {
          System.err.println("Exception occur in GfRequestTest : " + e.getMessage());
        }
      }
    }
  } 
}
