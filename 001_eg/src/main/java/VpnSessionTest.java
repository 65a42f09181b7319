import java.util.ArrayList;
import java.util.Hashtable;

// Reports session counts of a VPN device read over SNMP.

public class VpnSessionTest extends EgSnmpGenericTest {
  private static String active = ".1.3.6.1.4.1.3076.2.1.2.17.1.1";
  private static String total = ".1.3.6.1.4.1.3076.2.1.2.17.1.2";
  private static String max = ".1.3.6.1.4.1.3076.2.1.2.17.1.4";
  private static String lan2lan = ".1.3.6.1.4.1.3076.2.1.2.17.1.7";
  private static String mgmt = ".1.3.6.1.4.1.3076.2.1.2.17.1.8";
  private static String remote = ".1.3.6.1.4.1.3076.2.1.2.17.1.9";

  // Total number of measures
  private static int numMeasures = 7;
  /**
   * Negative means there is no earlier total to compare with, so the first run after start or
   * after a failed read reports no new sessions.
   */
  private double prevTot = -1.0;

  /**
   * The canonical constructor of the VpnSessionTest class.
   * @param cmdLine array containing the command line for the constructor
   */
  public VpnSessionTest(String[] cmdLine) {
    super(cmdLine);
    setMeasureCount(numMeasures);
  }

    private double getValue() {
	if ((lhs == null) || (lhs.length == 0)) return -5.0;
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
      double a = -5.0;
      double t = -5.0;
      double m = -5.0;
      double l2l = -5.0;
      double mgmtV = -5.0;
      double remV = -5.0;
      double perUsed = -1.0;
      double newSess = -1.0;

      if (runSnmpCmdForOid(active)) 
	  a = getValue();

      if (runSnmpCmdForOid(total)) 
	  t = getValue();

      if (runSnmpCmdForOid(max)) 
	  m = getValue();

      if (runSnmpCmdForOid(lan2lan)) 
	  l2l = getValue();

      if (runSnmpCmdForOid(mgmt)) 
	  mgmtV = getValue();

      if (runSnmpCmdForOid(remote)) 
	  remV = getValue();

      // totals are cumulative
      if (t < 0.0) {
	  // if the measure failed; reset the prev value
	  // so we start counting again the next time around
	  prevTot = -1.0;
      } else {
	  // A first reading only sets the baseline. For example, totals of 120 then 135 give 15 new
	  // sessions on the second run.
	  if (prevTot < 0.0) newSess = -1.0;
	  else newSess = t-prevTot;
	  prevTot = t;
	  // A total lower than the last one, as after a counter reset, is reported as -5 rather than
	  // as a negative count.
	  if (newSess < 0.0) newSess= -5.0;
      }

      // compute the percent used
      if (m == 0) perUsed = 0.0;
      else if (m > 0.0) {
	  if (a >= 0.0)
	      perUsed = (a * 100. / m);
      }

      // fill in the output object
      ArrayList thisMeasure = new ArrayList();
      // These seven values must stay in the order the measures are defined in.
      thisMeasure.add(new Double(a));
      thisMeasure.add(new Double(newSess));
      thisMeasure.add(new Double(m));
      thisMeasure.add(new Double(perUsed));
      thisMeasure.add(new Double(l2l));
      thisMeasure.add(new Double(mgmtV));
      thisMeasure.add(new Double(remV));
      addNewMeasure(thisMeasure);
      
  }
}
