/*
 * Reads two counters over SNMP, the users OID and then the processes OID, and reports them as a
 * two-value measure list in that order; either value is reported as -5 when its query fails or its
 * reply is not numeric.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HostSystemTest extends EgSnmpGenericTest {

  private static String usersOid = ".1.3.6.1.2.1.25.1.5";
  private static String processesOid = ".1.3.6.1.2.1.25.1.6";

  public HostSystemTest(String[] testargs) {
    super(testargs);
    setMeasureCount(2);
    isNewDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable params) {
    try {
      // Both start at -5 so a reply that fails to parse keeps -5 rather than some partial value.
      long logonusersJustNow = -5, processesJustNow = -5;
      ArrayList al_measures;

      if (runSnmpCmdForOid(usersOid) && lhs != null && lhs.length >= 1) {
        try {
          logonusersJustNow = Long.parseLong(rhs[0]);
        } catch (Exception eeii) {
        }
      } else {
        logonusersJustNow = -5;
      }

      if (runSnmpCmdForOid(processesOid) && lhs != null && lhs.length >= 1) {
        try {
          processesJustNow = Long.parseLong(rhs[0]);
        } catch (Exception eeii) {
        }
      } else {
        processesJustNow = -5;
      }

      al_measures = new ArrayList();

      // The order must match the measure count of 2 set in the constructor: users first, processes
      // second.
      al_measures.add(new Double(logonusersJustNow));
      al_measures.add(new Double(processesJustNow));

      System.out.println("HostSystem al_measures: " + al_measures);
      // this will add the measures & attributes to global arraylist
      addNewMeasure(al_measures);
    } catch (Exception ee) {
      ee.printStackTrace();
    }

  }
}
