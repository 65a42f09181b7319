/*
 * Reads three agent-wide counters by SNMP walk and reports them as one measure of three values. It
 * also stores the strings from a fourth walk in ddList, which the detailed-diagnosis class reads
 * after computeMeasures has run. Each counter comes from getMeasure, which keeps only the last row
 * of its walk.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class BBerryAgtConTest extends EgSnmpGenericTest {

  public ArrayList ddList = new ArrayList();

  public BBerryAgtConTest(String[] args) {
    super(args);
    isNewDynamicInfoTest = true;
    String debugFlg;

    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    community = getValueForParam("snmpCommunity");

    // Debug output is on only when the debug parameter is "true" or "yes" in any case; when the
    // parameter is absent it is forced off.
    debugFlg = getValueForParam("debug");
    if (debugFlg == null) {
      debug = false;
    }

    if ((debugFlg != null) && ((debugFlg.equalsIgnoreCase("true"))
        || (debugFlg.equalsIgnoreCase("yes")))) {
      debug = true;
    }
    setMeasureCount(3);
  }



  public void computeMeasures(Hashtable ht) {
    String no_of_users = "";
    String failed_connections = "";
    String ResTime = "";
    double val = -5.0;

    no_of_users = getMeasure(".1.3.6.1.4.1.3530.6.7.10.80.10.1.4");
    failed_connections = getMeasure(".1.3.6.1.4.1.3530.6.7.10.80.15.1.6");
    ResTime = getMeasure(".1.3.6.1.4.1.3530.6.7.10.80.20.1.6");

    if ((ResTime != null) && (ResTime.length() > 0)) {
      // The walked response time is divided by 1000, so "2500" gives 2.5.
      val = Double.parseDouble(ResTime) / 1000;
    }

    // ddList is replaced on every run, so the diagnosis class sees only the rows of the latest
    // walk.
    ddList = getDDList(".1.3.6.1.4.1.3530.6.7.10.70.10.1.2");

    if (debug) {
      System.out.println("[BBerryAgtConTest] No BB Usrs==>" + no_of_users);
      System.out.println("[BBerryAgtConTest] Failed_Connections ===>" +
                         failed_connections);
      System.out.println("[BBerryAgtConTest] Avg Res Time===>" + ResTime);
    }

    ArrayList value = new ArrayList();
    // A failed walk for users or failed connections returns "", which is reported as -5.0,
    // the same value used for a missing response time.
    value.add(new Double(no_of_users.length() > 0 ? Double.parseDouble(no_of_users) : -5.0));
    value.add(new Double(failed_connections.length() > 0 ? Double.parseDouble(failed_connections) : -5.0));
    value.add(new Double(val));

    if (debug) {
      System.out.println("[BBerryAgtConTest] value====>" + value);
    }
    addNewMeasure(value);
  }

  public void freetest() {
    // Empties ddList so rows from a previous run are not reused.
    ddList = new ArrayList();
  }


  public ArrayList getDDList(String oid) {
    String val = "";
    String sVal = "";
    ArrayList ddValues = new ArrayList();
    boolean success = false;
    success = runSnmpCmdForOid(oid);
    if (success) {
      // Keeps every row's value in walk order, nulls included; a failed walk gives an empty list.
      for (int p = 0; p < lhs.length; p++) {
        val = rhs[p];
        ddValues.add(val);
      }
    }
    return ddValues;
  }

  public String getMeasure(String oid) {

    String val = "";
    String sVal = "";

    boolean success = false;
    success = runSnmpCmdForOid(oid);
    if (success) {
      // Each row overwrites val, so the result is the last row's value, or "" when the walk fails
      // or has no rows.
      for (int p = 0; p < lhs.length; p++) {
        val = rhs[p];
      }
    }
    return val;
  }


  public static void main(String[] args) {
    new BBerryAgtConTest(args).computeMeasures(new Hashtable());


  }

}
