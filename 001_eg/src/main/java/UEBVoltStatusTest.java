/*
 * Collects voltage readings over SNMP by walking four columns that share row index keys, then
 * joining them per row. Each row in the name column becomes one named measure with three values:
 * the parsed reading, a status code taken from the status text, and the first number in the sixth
 * column. The constructor reads the SNMP connection parameters and computeMeasures performs one
 * collection pass. The private helpers turn text into doubles and use -5 whenever a value is
 * missing or cannot be parsed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class UEBVoltStatusTest extends EgSnmpGenericTest {

  /**
   * Cleared after the first empty name table, so the no-data message is logged once per instance
   * rather than on every pass.
   */
  boolean isFirst = true;

  public UEBVoltStatusTest(String[] args) {
    super(args);
    isNewDynamicInfoTest = true;
    // Three values per row, in the order computeMeasures adds them: reading, status code, version
    // voltage.
    setMeasureCount(3);
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    community = getValueForParam("snmpCommunity");
  }

  public void computeMeasures(Hashtable params) {
    try {
      // Each table maps a trimmed row index to its trimmed text, so the same key joins the four
      // columns below.
      Hashtable voltNameTable = getMeasures(".1.3.6.1.4.1.21865.1.4.30.2.1.3");
      Hashtable voltStatusTable = getMeasures(".1.3.6.1.4.1.21865.1.4.30.2.1.4");
      Hashtable voltValueTable = getMeasures(".1.3.6.1.4.1.21865.1.4.30.2.1.5");
      Hashtable voltVersionTable = getMeasures(".1.3.6.1.4.1.21865.1.4.30.2.1.6");

      // The name column drives the loop, so without it there are no rows to report.
      if ((voltNameTable == null) || (voltNameTable.size() == 0)) {
        if (isFirst) {
          logToErrorFile("Info", "UEBVoltStatusTest No Temperature probes are available for the targetHost", targetHost);
          isFirst = false;
        }
        return;
      }
      double voltValue1 = -5;
      double voltName1 = -5;
      double voltStatus1 = -5;
      Enumeration e = voltNameTable.keys();
      while (e.hasMoreElements()) {
        // Reset for each row so that a row with no status match reports -5 instead of the previous
        // row's code.
        voltValue1 = -5;
        voltName1 = -5;
        voltStatus1 = -5;
        String tempKey = (String) e.nextElement();
        String measureName = (String) voltNameTable.get(tempKey);
        // Another column may lack this key, in which case get returns null and the helpers fall
        // back to -5.
        String statusVal = (String) voltStatusTable.get(tempKey);
        String voltVal = (String) voltValueTable.get(tempKey);
        String versionVal = (String) voltVersionTable.get(tempKey);

        if (statusVal != null) {
          // Checks run in a fixed order and the first match wins, so text containing both "Init"
          // and "OK" maps to 1; text matching none stays -5.
          if (statusVal.indexOf("Init") > -1)
            voltStatus1 = 1;
          else if (statusVal.indexOf("Unknown") > -1)
            voltStatus1 = 0;
          else if (statusVal.indexOf("OK") > -1)
            voltStatus1 = 2;
          else if (statusVal.indexOf("Degraded") > -1)
            voltStatus1 = 3;
          else if (statusVal.indexOf("Error") > -1)
            voltStatus1 = 4;
        }

        // For example "12.5" gives 12.5, and the "-5" placeholder from getMeasures parses back to
        // -5.
        double tempMV = getDoubleVal(voltVal);

        double tempVValue = getVoltage(versionVal);

        ArrayList currentValues = new ArrayList();
        currentValues.add(new Double(tempMV));
        currentValues.add(new Double(voltStatus1));
        currentValues.add(new Double(tempVValue));
        System.out.println(entity + " MeasureList == >" + currentValues);
        // The row's name text becomes the key under which its three values are stored.
        addNewMeasure(measureName, currentValues);
      }
    } catch (Exception e) {
      logToErrorFile("Error", "UEBVoltStatusTest error occured in getMeasure for targetHost", targetHost);
      e.printStackTrace();
    }
  }

  /**
   * Returns -5 for null input and also when parsing fails, logging the failure.
   */
  private double getDoubleVal(String str) {
    double value = -5;
    try {
      if (str != null) {
        double temp = Double.parseDouble(str);
        value = temp;
      } else
        value = -5;
    } catch (Exception e) {
      logToErrorFile("Error", "UEBVoltStatusTest error occured in getMeasure for targetHost", targetHost);
      e.printStackTrace();
    }
    return value;
  }

  private double getVoltage(String str) {
    // Uses the first whitespace-separated token as the value
    double value = -5;
    int temp = 1;
    try {
      if (str != null) {
        StringTokenizer st = new StringTokenizer(str);
        while (st.hasMoreTokens()) {
          String elem = st.nextToken();
          // Later tokens only advance the counter, so "3.3 V" gives 3.3; an empty string gives -5,
          // and a non-numeric first token throws and leaves -5.
          if (temp == 1)
            value = Double.parseDouble(elem);

          temp++;

        }
      } else
        value = -5;
    } catch (Exception e) {
      logToErrorFile("Error", "UEBVoltStatusTest error occured in getMeasure for targetHost", targetHost);
      e.printStackTrace();
    }
    return value;
  }

  /**
   * Runs the SNMP command for the given oid and maps each index to its trimmed value
   */

  private Hashtable getMeasures(String object_id) {
    boolean isWalkSucess = runSnmpCmdForOid(object_id);
    Hashtable returnHashtable = new Hashtable();
    String key;
    String value;
    try {
      if (isWalkSucess) {
        for (int j = 0; j < lhs.length; j++) {
          key = lhs[j].trim();
          // Null or blank responses are stored as "-5" so that callers parse them back to the same
          // -5 sentinel.
          if ((rhs[j] == null) || (rhs[j].trim().length() <= 0)) {
            value = "-5";
          } else {
            value = (rhs[j]).trim();
          }
          returnHashtable.put(key, value);
        }

      }
    } catch (Exception e) {
      logToErrorFile("Error", "UEBVoltStatusTest Error occured in getMeasures", targetHost);
      e.printStackTrace();
    }
    return returnHashtable;
  }

  /**
   * Standalone run performs a single collection pass with an empty parameter table.
   */
  public static void main(String s[]) {
    Hashtable oldHashtable = new Hashtable();
    UEBVoltStatusTest c = new UEBVoltStatusTest(s);
    c.computeMeasures(oldHashtable);
  }
}
