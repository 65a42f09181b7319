/*
 * Runs one SNMP walk and picks four values out of it by index prefix, reporting them together as a
 * single measure list. That is why the constructor sets the measure count to 4. A value that is
 * not found or not numeric stays at -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class UPSLineTest extends EgSnmpGenericTest {
  private static String oid = ".1.3.6.1.2.1.33.1";

  public UPSLineTest(String[] args1) {
    super(args1);
    setMeasureCount(4);
  }

  /**
   * Null or non-numeric text yields -5, and parse errors are ignored.
   */
  private double getValue(String txt) {
    if (txt == null)
      return -5;

    double val = -5;
    try {
      val = Double.parseDouble(txt);
    } catch (Exception inne) {
    }
    return val;
  }

  public void computeMeasures(Hashtable params) {
    System.out.println("Inside compute method");
    int tempOid = 0;
    double val1 = -5;
    double val2 = -5;
    double val3 = -5;
    double val4 = -5;
    try {
      // When the walk fails, the method returns without adding any measure.
      if (!runSnmpCmdForOid(oid))
        return;
      for (int i = 0; i < lhs.length; i++) {
        // If several rows share a prefix, the last one read wins.
        if (lhs[i].startsWith("3.1.")) {
          val1 = getValue(rhs[i]);
        } else if (lhs[i].startsWith("3.2.")) {
          val2 = getValue(rhs[i]);
        } else if (lhs[i].startsWith("4.2.")) {
          val3 = getValue(rhs[i]);
          // Scaled by a tenth only when positive, so 2305 becomes 230.5 while -5 and 0 pass
          // through unchanged.
          if (val3 > 0)
            val3 = .1 * val3;

        } else if (lhs[i].startsWith("4.3.")) {
          val4 = getValue(rhs[i]);
        }
      }

      ArrayList currentValues = new ArrayList();
      currentValues.add(new Double(val1));
      currentValues.add(new Double(val2));
      currentValues.add(new Double(val3));
      currentValues.add(new Double(val4));
      System.out.println("[" + getClass().getName() + "]-FInal - MeasureList ==>" + currentValues);
      addNewMeasure(currentValues);
    } catch (Exception snmpe) {
      snmpe.printStackTrace();
    }
  }

  public static void main(String s[]) {
    Hashtable oldHashtable = new Hashtable();
    UPSLineTest tl = new UPSLineTest(s);
    tl.computeMeasures(oldHashtable);
  }
}
