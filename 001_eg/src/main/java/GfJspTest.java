/*
 * Polls JSP monitoring data over AMX and reports four values per row name: one current JSP count
 * and the changes since the previous poll in three counters. serverVersionFlag picks the AMX
 * pattern and attribute list. In the true branch only three counters are read, into cc2 to cc4,
 * while the false branch also reads jspcount:current into cc. Each row's values go to
 * addNewMeasure, and the three counters behind the deltas are saved in lastMeasure for the next
 * call.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class GfJspTest extends GlassFishBase {
  /**
   * Attribute names for the query used when serverVersionFlag is false. Entry 0 names the row,
   * entry 1 is reported as read, and entries 2 to 4 are turned into deltas.
   */
  String measureList2[] = {"Name", "jspcount:current", "totaljspcount:count", "jspreloadedcount:count", "jsperrorcount:count"};
  /**
   * Attribute names for the query used when serverVersionFlag is true. Entry 0 names the row, and
   * entries 1 to 3 become the three deltas.
   */
  String measureList1[] = {"Name", "JSPCount_Count", "JSPReloadCount_Count", "JSPErrorCount_Count"};
  /**
   * Maps a row name to a list of three Doubles: the raw cc2, cc3 and cc4 counters from the last
   * call.
   */
  Hashtable lastMeasure = new Hashtable();
   
  public GfJspTest(String args[]) {
    super(args);
    this.needAgentlessDD = true;
    this.isNewDynamicInfoTest = true;
    // Four measures: the raw cc value followed by three deltas.
    setMeasureCount(4);
  }

  public void computeMeasures(Hashtable params) {
    Hashtable result = null;
    double cc = 0;
    double cc2 = 0;
    double cc3 = 0;
    double cc4 = 0;
    double cc5 = 0;
    double cc6 = 0;
    double cc7 = 0;

    if (serverVersionFlag == true) {
      result = this.getResults("amx:j2eeType=X-WebModuleVirtualServerMonitor,*", Arrays.asList(measureList1));
    } else {
      result = this.getResults("amx:type=jsp-mon,*", Arrays.asList(measureList2));
    }	

    String name = "";
    double deltaCc1 = 0;
    double deltaCc2 = 0;
    double deltaCc3 = 0;
    
    ArrayList arrayList;
    
    // The try encloses the whole loop, so an exception on one row ends processing of that row and
    // of all later rows for this call.
    if (result != null && result.size() > 0) {
      try {
        Iterator iterator = result.keySet().iterator();
        while (iterator.hasNext()) {
          // -5.0 stays in place for any attribute the row lacks. In the true branch cc is never
          // assigned, so the first reported value there is -5.0.
          cc = -5.0;
          cc2 = -5.0;
          cc3 = -5.0;
          cc4 = -5.0;
          String key = (String) iterator.next();
          Hashtable r = (Hashtable) result.get(key);
          if (r != null) {
            name ="";
            if (serverVersionFlag == true) {
              name = (String) r.get(measureList1[0]);
            } else {
              name = (String) r.get(measureList2[0]);
            }
            
            deltaCc1 = -1;
            deltaCc2 = -1;
            deltaCc3 = -1;
            
            // raw counters stored on the previous run for this module
            arrayList = (ArrayList) lastMeasure.get(name);
            // Fewer than three stored values, or none, leave each previous value at -1, which
            // later yields a delta of -1.
            if (arrayList != null && arrayList.size() >= 3) {
              deltaCc1 = ((Double)arrayList.get(0)).doubleValue();
              deltaCc2 = ((Double)arrayList.get(1)).doubleValue();
              deltaCc3 = ((Double)arrayList.get(2)).doubleValue();
            }
            // Both branches end with the three delta counters in cc2, cc3 and cc4, so the delta
            // and storage steps below need no branch.
            if (serverVersionFlag == true) {
              if (r.containsKey("JSPCount_Count")) {
                cc2 = 0;
                if (r.get("JSPCount_Count") != null) {
                  cc2 = convertToDouble(r.get("JSPCount_Count").toString());
                }
                if (cc2 < 0) {
                  cc2 = 0;
                }
              }
              if (r.containsKey("JSPReloadCount_Count")) {
                cc3 = 0;
                if (r.get("JSPReloadCount_Count") != null) {
                  cc3 = convertToDouble(r.get("JSPReloadCount_Count").toString());
                }
                if (cc3 < 0) {
                  cc3 = 0;
                }
              }
              
              if (r.containsKey("JSPErrorCount_Count")) {
                cc4 = 0;
                if (r.get("JSPErrorCount_Count") != null) {
                  cc4 = convertToDouble(r.get("JSPErrorCount_Count").toString());
                }
                if (cc4 < 0) {
                  cc4 = 0;
                }
              }
            } else {
              if (r.containsKey("jspcount:current")) {
                cc = 0;
                if (r.get("jspcount:current") != null) {
                  cc = convertToDouble(r.get("jspcount:current").toString());
                }
                if (cc < 0) {
                  cc = 0;
                }
              }
                
              if (r.containsKey("totaljspcount:count")) {
                cc2 = 0;
                if (r.get("totaljspcount:count") != null) {
                  cc2 = convertToDouble(r.get("totaljspcount:count").toString());
                }
                if (cc2 < 0) {
                  cc2 = 0;
                }
              }
              if (r.containsKey("jspreloadedcount:count")) {
                cc3 = 0;
                if (r.get("jspreloadedcount:count") != null) {
                  cc3 = convertToDouble(r.get("jspreloadedcount:count").toString());
                }
                if (cc3 < 0) {
                  cc3 = 0;
                }
              }
              if (r.containsKey("jsperrorcount:count")) {
                cc4 = 0;
                if (r.get("jsperrorcount:count") != null) {
                  cc4 = convertToDouble(r.get("jsperrorcount:count").toString());
                }
                if (cc4 < 0) {
                  cc4 = 0;
                }
              }
            }

            cc5 = -5;
            cc6 = -5;
            cc7 = -5;
            
            // Deltas pair cc2 with stored index 0, cc3 with index 1 and cc4 with index 2. A total
            // of 30 after 25 gives 5, while a negative timeSinceLastTest gives -1.
            if (timeSinceLastTest < 0 || deltaCc1 < 0) {
              deltaCc1 = -1;
            } else {
              deltaCc1 = cc2 - deltaCc1;
            }

            if (timeSinceLastTest < 0 || deltaCc2 < 0) {
              deltaCc2 = -1;
            } else {
              deltaCc2 = cc3 - deltaCc2;
            }
            
            if (timeSinceLastTest < 0 || deltaCc3 < 0) {
              deltaCc3 = -1;
            } else {
              deltaCc3 = cc4 - deltaCc3;
            }

            // The order must match the declared count of four measures: cc, then the three deltas.
            arrayList = new ArrayList();
            arrayList.add(new Double(cc));
            arrayList.add(new Double(deltaCc1));
            arrayList.add(new Double(deltaCc2));
            arrayList.add(new Double(deltaCc3));
            addNewMeasure(name, arrayList);
            
            // Overwrites the entry for this name, so rows that share a name within one result are
            // compared against each other.
            arrayList = new ArrayList();
            arrayList.add(new Double(cc2));
            arrayList.add(new Double(cc3));
            arrayList.add(new Double(cc4));
            lastMeasure.put(name, arrayList);
          }
        }
      } catch (Exception ee) {
        System.err.println("Exception occur in GfEjbBeanMethodTest : " + ee.getMessage());
      }
    }
  }
}
