/*
 * Reads seven voltage values, each followed by its status column, and adds them as one list of
 * fourteen values per run. Each OID gets its own walk and only the first returned row is used. A
 * walk that fails, or one that returns no rows, gives -5.0. A value that cannot be parsed gives
 * -1.0. Status values are mapped, so 2 becomes 1 and 1 becomes 0, and any other status passes
 * through unchanged.
 */
import java.util.ArrayList;
import java.util.Hashtable;

// Reports CPU, power supply and board voltages of a VPN device read over SNMP.

public class VpnVoltageTest extends EgSnmpGenericTest {
  // voltages.
  private static String cpuVoltage = ".1.3.6.1.4.1.3076.2.1.2.22.1.1";
  /**
   * Each status OID comes right after the value it goes with, and this pairing sets the order of
   * the output list.
   */
  private static String cpuVoltageStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.2";
  private static String ps1Voltage3v = ".1.3.6.1.4.1.3076.2.1.2.22.1.5";
  private static String ps1Voltage3vStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.6";
  private static String ps1Voltage5v = ".1.3.6.1.4.1.3076.2.1.2.22.1.9";
  private static String ps1Voltage5vStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.10";
  private static String ps2Voltage3v = ".1.3.6.1.4.1.3076.2.1.2.22.1.13";
  private static String ps2Voltage3vStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.14";
  private static String ps2Voltage5v = ".1.3.6.1.4.1.3076.2.1.2.22.1.17";
  private static String ps2Voltage5vStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.18";
  private static String boardVoltage3v = ".1.3.6.1.4.1.3076.2.1.2.22.1.21";
  private static String boardVoltage3vStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.22";
  private static String boardVoltage5v = ".1.3.6.1.4.1.3076.2.1.2.22.1.25";
  private static String boardVoltage5vStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.26";

  // Total number of measures
  private static int numMeasures = 14;

  /**
   * The canonical constructor of the VpnVoltageTest class.
   * @param cmdLine array containing the command line for the constructor
   */
  public VpnVoltageTest(String[] cmdLine) {
    super(cmdLine);
    // The count of 14 must equal the number of entries computeMeasures adds to its list.
    setMeasureCount(numMeasures);
  }

    /**
     * Only lhs is checked for emptiness, and only rhs[0] is parsed, so the result is -5.0 for an
     * empty reply and -1.0 for an unparsable one.
     */
    private double getValue() {
	if ((lhs == null) || (lhs.length == 0)) return -5.0;
	double value = -1.0;
	try {
	    value = Double.parseDouble(rhs[0]);
	} catch (Exception e) {
	}
	return value;
    }

    /**
     * Example: "2" gives 1.0, "1" gives 0.0, "3" gives 3.0, and an unparsable value stays -1.0.
     * With false it acts like getValue().
     */
    private double getValue(boolean mapStatus) {
	if ((lhs == null) || (lhs.length == 0)) return -5.0;
	double value = -1.0;
	try {
	    value = Double.parseDouble(rhs[0]);
	} catch (Exception e) {
	}
	if (!mapStatus) return value;
	else {
	    // status 2 maps to 1, status 1 maps to 0
	    if (value == 2.0) value = 1.0;
	    else if (value == 1.0) value = 0.0;
	    return value;
	}
    }

    /**
   * Retrieves the  data, adds this new instance to the list of the
   * measures of this test.
   * @param parms not used.
   */
  public void computeMeasures(Hashtable parms) {
      // -5.0 stays in place when a walk fails, so a value is -5.0 for no reply and -1.0 for a
      // reading that could not be parsed.
      double a = -5.0;
      double a1 = -5.0;
      double b = -5.0;
      double b1 = -5.0;
      double c = -5.0;
      double c1 = -5.0;
      double d = -5.0;
      double d1 = -5.0;
      double e = -5.0;
      double e1 = -5.0;
      double f = -5.0;
      double f1 = -5.0;
      double g = -5.0;
      double g1 = -5.0;

      if (runSnmpCmdForOid(cpuVoltage)) 
	  a = getValue();
      if (runSnmpCmdForOid(cpuVoltageStatus)) 
	  a1 = getValue(true);

      if (runSnmpCmdForOid(ps1Voltage3v)) 
	  b = getValue();
      if (runSnmpCmdForOid(ps1Voltage3vStatus)) 
	  b1 = getValue(true);

      if (runSnmpCmdForOid(ps1Voltage5v)) 
	  c = getValue();
      if (runSnmpCmdForOid(ps1Voltage5vStatus)) 
	  c1 = getValue(true);

      if (runSnmpCmdForOid(ps2Voltage3v)) 
	  d = getValue();
      if (runSnmpCmdForOid(ps2Voltage3vStatus)) 
	  d1 = getValue(true);

      if (runSnmpCmdForOid(ps2Voltage5v)) 
	  e = getValue();
      if (runSnmpCmdForOid(ps2Voltage5vStatus)) 
	  e1 = getValue(true);

      if (runSnmpCmdForOid(boardVoltage3v)) 
	  f = getValue();
      if (runSnmpCmdForOid(boardVoltage3vStatus)) 
	  f1 = getValue(true);

      if (runSnmpCmdForOid(boardVoltage5v)) 
	  g = getValue();
      if (runSnmpCmdForOid(boardVoltage5vStatus)) 
	  g1 = getValue(true);

      // fill in the output object
      ArrayList thisMeasure = new ArrayList();
      // Each value is followed by its status, in this order: cpu, supply 1 3v and 5v, supply 2 3v
      // and 5v, board 3v and 5v.
      thisMeasure.add(new Double(a));
      thisMeasure.add(new Double(a1));
      thisMeasure.add(new Double(b));
      thisMeasure.add(new Double(b1));
      thisMeasure.add(new Double(c));
      thisMeasure.add(new Double(c1));
      thisMeasure.add(new Double(d));
      thisMeasure.add(new Double(d1));
      thisMeasure.add(new Double(e));
      thisMeasure.add(new Double(e1));
      thisMeasure.add(new Double(f));
      thisMeasure.add(new Double(f1));
      thisMeasure.add(new Double(g));
      thisMeasure.add(new Double(g1));
      // One list with all fourteen entries is added per run, even when every walk failed.
      addNewMeasure(thisMeasure);
      
  }
}
