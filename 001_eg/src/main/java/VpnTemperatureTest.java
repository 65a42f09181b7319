import java.util.ArrayList;
import java.util.Hashtable;

// Reports CPU and cage temperatures of a VPN device read over SNMP.

public class VpnTemperatureTest extends EgSnmpGenericTest {
  private static String cpuTemp = ".1.3.6.1.4.1.3076.2.1.2.22.1.29";
  private static String cpuTempStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.30";
  private static String cageTemp = ".1.3.6.1.4.1.3076.2.1.2.22.1.33";
  private static String cageTempStatus = ".1.3.6.1.4.1.3076.2.1.2.22.1.34";

  // Total number of measures
  private static int numMeasures = 4;

  /**
   * The canonical constructor of the VpnTemperatureTest class.
   * @param cmdLine array containing the command line for the constructor
   */
  public VpnTemperatureTest(String[] cmdLine) {
    super(cmdLine);
    setMeasureCount(numMeasures);
  }

    /**
     * No rows gives -5, while a value that does not parse gives -1.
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
     * With mapStatus the status codes become 1 for 2 and 0 for 1. Any other code is passed through
     * unchanged, so an unparsed value stays -1.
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
      // Unlike the other tests, the defaults here are -1, so a failed query and an unparsable
      // value cannot be told apart.
      double a = -1.0;
      double b = -1.0;
      double c = -1.0;
      double d = -1.0;

      if (runSnmpCmdForOid(cpuTemp)) 
	  a = getValue();

      if (runSnmpCmdForOid(cpuTempStatus)) 
	  b = getValue(true);

      if (runSnmpCmdForOid(cageTemp)) 
	  c = getValue();

      if (runSnmpCmdForOid(cageTempStatus)) 
	  d = getValue(true);

      // fill in the output object
      ArrayList thisMeasure = new ArrayList();
      // Temperatures and their statuses alternate: cpu, cpu status, cage, cage status.
      thisMeasure.add(new Double(a));
      thisMeasure.add(new Double(b));
      thisMeasure.add(new Double(c));
      thisMeasure.add(new Double(d));
      System.out.println("Measures "+thisMeasure);
      addNewMeasure(thisMeasure);
      
  }
}
