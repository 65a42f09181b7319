/*
 * Polls one SNMP table per call and packs seventeen values into a measure. computeMeasures fills
 * the array ar2 by matching each key in lhs by prefix. It leaves slots 0 to 6 as raw readings and
 * turns slots 7 to 16 into per-poll deltas against prev fields kept on the instance. Slots 9 and
 * 10 are further divided by bToMb, giving megabytes. Any failed walk calls reinit, which drops
 * every baseline, so the first poll after a failure reports -5.0 for all delta slots.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NsTcpTest extends EgSnmpGenericTest {
  private static String runOid = ".1.3.6.1.4.1.5951.4.1.1.46";
  private static int numMeasures = 17;
  /**
   * Bytes per megabyte: 1024 times 1024, or 1,048,576.
   */
  private static double bToMb = (1024.0*1024.0);


  /**
   * Last raw reading per delta counter; -1 means no baseline. An invalid reading leaves these
   * unchanged; only reinit resets them.
   */
  private double prevRxBytes = -1;
  private double prevTxBytes = -1;
  private double prevServerConns = -1;
  private double prevClientConns = -1;
  private double prevSynGiveUps = -1;
  private double prevSynRetry = -1;
  private double prevClientRetries = -1;
  private double prevServerRetries = -1;
  private double prevReXmits = -1;
  private double prevRexmitGiveups = -1;

    public NsTcpTest(String [] inputs) {
	super(inputs);
	setMeasureCount(numMeasures);
    isDynamicInfoTest = true;
    }
  
  /**
   * Parses the first rhs entry, with the same -5.0 rules as the indexed form.
   */
  private double getValue() {
    if (lhs == null || lhs.length == 0)
        return -5.0;
    double val;
    try {
      val = Double.parseDouble(rhs[0]);
    } catch (Exception e) {
      val = -5.0;
    }
    return val;
  }

  
  /**
   * Only a null or empty lhs is checked up front; an idx beyond rhs throws inside the try and
   * yields -5.0.
   */
  private double getValue(int idx) {
    if (lhs == null || lhs.length == 0)
        return -5.0;
    double val;
    try {
      val = Double.parseDouble(rhs[idx]);
    } catch (Exception e) {
      val = -5.0;
    }
    return val;
  }
  
  /**
   * Clears all ten baselines so that no delta is ever taken across a failed poll.
   */
  private void reinit() {
      prevRxBytes = -1;
      prevTxBytes = -1;
      prevServerConns = -1;
      prevClientConns = -1;
      prevSynGiveUps = -1;
      prevSynRetry = -1;
      prevClientRetries = -1;
      prevServerRetries = -1;
      prevReXmits = -1;
      prevRexmitGiveups = -1;
  }  
  @Override
  public void computeMeasures(Hashtable params) {


    ArrayList<Double> newMeasure = new ArrayList<Double>();
    
    // Starts all seventeen slots at -5.0, the value kept by any slot whose key is absent.
    double []ar2 = new double[numMeasures];
    for (int i = 0; i < ar2.length; ++i) {
        ar2[i] = -5.0;
    }
    
    // A failed walk resets every baseline and records nothing for this poll.
    if (!runSnmpCmdForOid(runOid)) {
        reinit();
        return;
    }

    if (rhs == null || lhs == null) {
        reinit();
        return;
    }
    // If two entries share a prefix, the later one overwrites the slot.
    for (int i = 0; i < lhs.length; ++i) {
        // The trailing dot keeps prefixes apart: 10.5 does not start with 1. and so reaches the
        // 10. branch.
        if (lhs[i].startsWith("1.")) {
            ar2[0] = getValue(i);
        }
        else if (lhs[i].startsWith("2.")) {
            ar2[1] = getValue(i);
        }
        else if (lhs[i].startsWith("8.")) {
            ar2[2] = getValue(i);
        }
        else if (lhs[i].startsWith("10.")) {
            ar2[3] = getValue(i);
        }
        else if (lhs[i].startsWith("12.")) {
            ar2[4] = getValue(i);
        }
        else if (lhs[i].startsWith("14.")) {
            ar2[5] = getValue(i);
        }
	else if (lhs[i].startsWith("15.")) {
	    ar2[6] = getValue(i);
	}
	else if (lhs[i].startsWith("17.")) {
            ar2[7] = getValue(i);
        }
        else if (lhs[i].startsWith("19.")) {
            ar2[8] = getValue(i);
        }
	else if (lhs[i].startsWith("62.")) {
            ar2[9] = getValue(i);
        }
	else if (lhs[i].startsWith("64.")) {
            ar2[10] = getValue(i);
        }
	else if (lhs[i].startsWith("37.")) {
            ar2[11] = getValue(i);
        }
	else if (lhs[i].startsWith("39.")) {
            ar2[12] = getValue(i);
        }
	else if (lhs[i].startsWith("48.")) {
            ar2[13] = getValue(i);
        }
	else if (lhs[i].startsWith("47.")) {
            ar2[14] = getValue(i);
        }
	else if (lhs[i].startsWith("59.")) {
            ar2[15] = getValue(i);
        }
 	else if (lhs[i].startsWith("60.")) {
            ar2[16] = getValue(i);
        }
    }  
    
    // The baseline is saved before ar2[9] is overwritten with the delta. With a baseline of
    // 10,485,760 and a reading of 15,728,640, the difference of 5,242,880 divided by bToMb gives
    // 5.0; a negative difference becomes -5.0 and skips the division.
    if (ar2[9] >= 0) {
        if (prevRxBytes >= 0) {
            double diff = ar2[9] - prevRxBytes;
            prevRxBytes = ar2[9];
            ar2[9] = (diff >= 0 ? diff : -5.0);
            if (ar2[9] > 0) {
                ar2[9] = (ar2[9])/bToMb;
            }
        }
        else {
            prevRxBytes = ar2[9];
            ar2[9] = -5.0;
        }
    }

    if (ar2[10] >= 0) {
        if (prevTxBytes >= 0) {
            double diff = ar2[10] - prevTxBytes;
            prevTxBytes = ar2[10];
            ar2[10] = (diff >= 0 ? diff : -5.0);
            if (ar2[10] > 0) {
                ar2[10] = ar2[10]/bToMb;
            }
        }
        else {
            prevTxBytes = ar2[10];
            ar2[10] = -5.0;
        }
    }

    // Slots 7, 8 and 11 to 16 follow the same baseline steps as slots 9 and 10 but keep their
    // deltas as plain counts.
    if (ar2[7] >= 0) {
        if (prevServerConns >= 0) {
            double diff = ar2[7] - prevServerConns;
            prevServerConns = ar2[7];
            ar2[7] = (diff >= 0 ? diff : -5.0);
        }
        else {
            prevServerConns = ar2[7];
            ar2[7] = -5.0;
        }
    }

    if (ar2[8] >= 0) {
        if (prevClientConns >= 0) {
            double diff = ar2[8] - prevClientConns;
            prevClientConns = ar2[8];
            ar2[8] = (diff >= 0 ? diff : -5.0);
        }
        else {
            prevClientConns = ar2[8];
            ar2[8] = -5.0;
        }
    }

    if (ar2[11] >= 0) {
        if (prevSynGiveUps >= 0) {
            double diff = ar2[11] - prevSynGiveUps;
            prevSynGiveUps = ar2[11];
            ar2[11] = (diff >= 0 ? diff : -5.0);
        }
        else {
            prevSynGiveUps = ar2[11];
            ar2[11] = -5.0;
        }
    }

    if (ar2[12] >= 0) {
        if (prevSynRetry >= 0) {
            double diff = ar2[12] - prevSynRetry;
            prevSynRetry = ar2[12];
            ar2[12] = (diff >= 0 ? diff : -5.0);
        }
        else {
            prevSynRetry = ar2[12];
            ar2[12] = -5.0;
        }
    }

    if (ar2[13] >= 0) {
        if (prevClientRetries >= 0) {
            double diff = ar2[13] - prevClientRetries;
            prevClientRetries = ar2[13];
            ar2[13] = (diff >= 0 ? diff : -5.0);
        }
        else {
            prevClientRetries = ar2[13];
            ar2[13] = -5.0;
        }
    }

    if (ar2[14] >= 0) {
        if (prevServerRetries >= 0) {
            double diff = ar2[14] - prevServerRetries;
            prevServerRetries = ar2[14];
            ar2[14] = (diff >= 0 ? diff : -5.0);
        }
        else {
            prevServerRetries = ar2[14];
            ar2[14] = -5.0;
        }
    }

    if (ar2[15] >= 0) {
        if (prevReXmits >= 0) {
            double diff = ar2[15] - prevReXmits;
            prevReXmits = ar2[15];
            ar2[15] = (diff >= 0 ? diff : -5.0);
        }
        else {
            prevReXmits = ar2[15];
            ar2[15] = -5.0;
        }
    }

    if (ar2[16] >= 0) {
        if (prevRexmitGiveups >= 0) {
            double diff = ar2[16] - prevRexmitGiveups;
            prevRexmitGiveups = ar2[16];
            ar2[16] = (diff >= 0 ? diff : -5.0);
        }
        else {
            prevRexmitGiveups = ar2[16];
            ar2[16] = -5.0;
        }
    }
        
    // Slot order in ar2 is the measure order; the seventeen values match numMeasures.
    for (int i = 0; i < ar2.length; ++i) {
        newMeasure.add(new Double(ar2[i]));
    }
    addNewMeasure(newMeasure);    
    
    }
}
