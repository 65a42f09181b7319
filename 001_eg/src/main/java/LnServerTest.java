/*
 * Walks one SNMP subtree and picks values by their index suffix, such as "19.0" or "5.0". It turns
 * the counters at suffixes "1.0" and "5.0" into the change since the previous call. It then reads
 * the first value of a second OID and reports seven values in a fixed order through addNewMeasure.
 * The previous counter values are kept in instance fields between calls, so each delta needs an
 * earlier call that stored a non-negative baseline.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
* Gathers Domino server statistics over SNMP and reports them as seven measures.
**/
public class LnServerTest extends EgSnmpGenericTest {
  private static String lnServerOid1 = ".1.3.6.1.4.1.334.72.1.1.6.3";
  private static String lnServerOid2 = ".1.3.6.1.4.1.334.72.1.1.7.1";
  private static int numMeasures = 7;
  /**
   * Raw value last seen at suffix "5.0". A negative value means there is no baseline, so the next
   * call reports no delta for this counter.
   */
  private double prevTransactions = -5;
  private double prevCurrentSessionDrops = -5;


	public LnServerTest(String args[]) {
	  super(args);
	  setMeasureCount(numMeasures);
	}

  /**
   * Parses the value text rhs[indx]. Any failure (unparsable text, null, or an index out of range)
   * is swallowed and leaves -5.
   */
  private double getValue(int indx) {
    double val = -5.0;
    try {
      val = Double.parseDouble(rhs[indx]);
    } catch (Exception e) {}
    return val;
  }
  public void computeMeasures(Hashtable params) {
    double mailTransactions = -5.0;
    double imapTransactions = -5.0;
    double droppingSessions = -5.0;
    double currentSessionDrops = -5.0;
    double abortCurrent = -5.0;
    double currentSessions = -5.0;
	double sessionDrops = -5.0;
    double transactions = -5.0;
    double dominoServerResponses = -5.0;
	
	boolean sessionDropsExist = false;
	boolean transactionsExist = false;
	
    //run the snmpwalk command for all numbers
    if(runSnmpCmdForOid(lnServerOid1)) {
      for (int i = 0; i < lhs.length; i++) {
        // lhs holds each row's suffix relative to the walked OID, compared by exact string match.
        if (lhs[i].equals("19.0")) {
          mailTransactions = getValue(i);
          if (mailTransactions < 0) {
            mailTransactions = -5.0;
          }
        } else if (lhs[i].equals("25.0")) {
          imapTransactions = getValue(i);
          if (imapTransactions < 0) {
            imapTransactions = -5.0;
          }
        } else if (lhs[i].equals("6.0")) {
          abortCurrent = getValue(i);
          if (abortCurrent < 0) {
            abortCurrent = -5.0;
          }
        }
        // This starts a separate if-chain, but the suffixes are distinct, so each row still
        // matches at most one branch.
        if (lhs[i].equals("1.0")) { // Current Sessions in Drop Mode
          sessionDrops = getValue(i);
		  sessionDropsExist = true;
          // Example: previous 10 and current 14 give 4. If the counter went down, such as after a
          // restart, the negative difference becomes -5.
          if (prevCurrentSessionDrops >= 0.0) {
            currentSessionDrops = sessionDrops - prevCurrentSessionDrops;
            if (currentSessionDrops < 0.0) {
              currentSessionDrops = -5.0;
            }
          }
          prevCurrentSessionDrops = sessionDrops;

        } else if (lhs[i].equals("2.0")) {
          currentSessions = getValue(i);
          if (currentSessions < 0) {
            currentSessions = -5.0;
          }
        } else if (lhs[i].equals("5.0")) {
          transactions = getValue(i);
		  transactionsExist = true;
          // Same delta rule as for "1.0". For example, previous 200 and current 230 give 30.
          if (prevTransactions >= 0) {
            droppingSessions = transactions - prevTransactions;
            if (droppingSessions < 0) {
              droppingSessions = -5;
            }
          }
          prevTransactions = transactions;
        }
      } // loop ends - for
    }
		
	// If a suffix was missing from this walk, its baseline is dropped, so no later delta spans the
	// gap.
	if (!sessionDropsExist) prevCurrentSessionDrops = -5.0;
	if (!transactionsExist) prevTransactions = -5.0;
		

    //-last OID required to calculate the dominoServerResponse metric
    if(runSnmpCmdForOid(lnServerOid2)) {
      // Only the first row returned for the second OID is used.
      dominoServerResponses = getValue(0);
      if (dominoServerResponses < 0) {
        dominoServerResponses = -5.0;
      }
    }

    // Position i in this list is measure i, so the order of the add calls must not change.
    ArrayList measures = new ArrayList(); //all measures
    measures.add(new Double(mailTransactions));
    measures.add(new Double(imapTransactions));
    measures.add(new Double(abortCurrent));
    measures.add(new Double(currentSessionDrops));
    measures.add(new Double(currentSessions));
    measures.add(new Double(droppingSessions));
    measures.add(new Double(dominoServerResponses));
    addNewMeasure(measures);
  }
}
