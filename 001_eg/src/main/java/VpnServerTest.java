import java.util.ArrayList;
import java.util.Hashtable;

// Reports CPU, session and throughput values of a VPN device read over SNMP.

public class VpnServerTest extends EgSnmpGenericTest {
  private static String cpu = ".1.3.6.1.4.1.3076.2.1.2.25.1.2";
  private static String sessions = ".1.3.6.1.4.1.3076.2.1.2.25.1.3";
  private static String throughput = ".1.3.6.1.4.1.3076.2.1.2.25.1.4";

  // Total number of measures
  private static int numMeasures = 3;

  /**
   * The canonical constructor of the VpnServerTest class.
   * @param cmdLine array containing the command line for the constructor
   */
  public VpnServerTest(String[] cmdLine) {
    super(cmdLine);
    setMeasureCount(numMeasures);
  }

    private double getValue() {
	// With no rows returned the result is -1, not the -5 that a failed parse or an unrun query
	// leaves.
	if ((lhs == null) || (lhs.length == 0)) return -1.0;
	double value = -5.0;
	try {
	    value = Double.parseDouble(rhs[0]);
	} catch (Exception e) {
	}
	return value;

    }

    /**
   * Retrieves the  data, adds this new instance to the list of the
   * measures of this test.
   * @param parms not used.
   */
  public void computeMeasures(Hashtable parms) {
      // Each measure stays -5 when its query fails, so one failed OID does not stop the other two
      // from being reported.
      double c = -5.0;
      double s = -5.0;
      double t = -5.0;

      if (runSnmpCmdForOid(cpu)) 
	  c = getValue();

      if (runSnmpCmdForOid(sessions)) 
	  s = getValue();

      if (runSnmpCmdForOid(throughput)) 
	  t = getValue();

      // fill in the output object
      ArrayList thisMeasure = new ArrayList();
      // The order here (cpu, sessions, throughput) must match the order the measures are defined
      // in; there are numMeasures of them.
      thisMeasure.add(new Double(c));
      thisMeasure.add(new Double(s));
      thisMeasure.add(new Double(t));
      addNewMeasure(thisMeasure);

  }
}
