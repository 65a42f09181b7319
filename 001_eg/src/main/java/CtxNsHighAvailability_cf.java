/*
 * Emits high-availability configuration rows for reportingName. Each entry of the collected table
 * maps a Long index to a list of six strings. Null or empty strings are replaced with "-", and
 * each non-negative index produces one row keyed by its decimal string. Any exception ends the
 * pass and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * High availability configuration
 */
public class CtxNsHighAvailability_cf extends CtxNsConfigTestBase {


  /**
   * Constructor.
   */
  public CtxNsHighAvailability_cf(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    setConfigInfoTestFlag(true);
  }

  public void computeMeasures(Hashtable params) {
    try {
      collectMetrics();
      Hashtable serverData = null;
      if (highAvailabilityHash != null && highAvailabilityHash.containsKey(reportingName)) {
        serverData = (Hashtable)highAvailabilityHash.get(reportingName);
      }
      if (serverData == null || serverData.size() == 0) {
        return;    
      }

      // Immediately get all the values
      // There are six values in each entry
      Enumeration keyEnum = serverData.keys();
      
      while (keyEnum.hasMoreElements()) {
        // Keys must be Long; any other key type throws, which sets configError and abandons the
        // remaining entries.
        Long key = (Long) keyEnum.nextElement();
        // Now get values as string array list
        ArrayList narrayList = (ArrayList)serverData.get(key);
        // Entries with fewer than six values are skipped.
        if (narrayList == null || narrayList.size() < 6) {
          continue;
        }
        String errorstr = "-";
        long intKey = key.longValue();
        // Negative indexes are skipped.
        if (intKey < 0) {
          // Undefined key. Dont process
          continue;
        }
        // Now get the key
        String indexKey = intKey + "";
        // Get original values now
        String id = (String)narrayList.get(0);
        String ipaddress = (String)narrayList.get(1);
        String master = (String)narrayList.get(2);
        String state = (String)narrayList.get(3);
        String inctx = (String)narrayList.get(4);
        String confipaddr = (String)narrayList.get(5);
       
        if (id == null || id.length() <= 0) {
          id = errorstr;
        } 

        if (ipaddress == null || ipaddress.length() <= 0) {
          ipaddress = errorstr;
        }

        if (master == null || master.length() <= 0) {
          master = errorstr;
        }

        if (state == null || state.length() <= 0) {
          state = errorstr;
        }
        
        if (inctx == null || inctx.length() <= 0) {
          inctx = errorstr;
        }

        if (confipaddr == null || confipaddr.length() <= 0) {
          confipaddr = errorstr;
        }
        
        // Now process values
        ArrayList nList = new ArrayList();
        //'Data points[ID,IPAddress,Master State,State,In Context,Configured Ip Address]
        nList.add(id);
        nList.add(ipaddress);
        nList.add(master);
        nList.add(state);
        nList.add(inctx);
        nList.add(confipaddr);
        
        // The row keeps the input order of the six values.
        addNewMeasure(indexKey, nList);
      }
    } catch (Exception ex) {
      // The exception is not logged; only the configError flag records it.
      configError = true;
    }
  }

  /**
   * Runs one collection cycle with empty parameters.
   */
  public static void main(String[] argv) {
    CtxNsHighAvailability_cf hp = new CtxNsHighAvailability_cf(argv);
    hp.computeMeasures(new Hashtable());
  }

}
