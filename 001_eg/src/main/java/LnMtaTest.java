/*
 * Polls an SNMP agent for a table of mail transfer agents and reports six values per agent on each
 * computeMeasures call. discIds walks the name column only on every fourth call. It rebuilds the
 * row-key-to-name map and clears the stored counter baselines when the set of names changes. Three
 * cumulative counters become per-call differences against the prev maps, which persist across
 * calls, while three gauges are read as they are. Each column walk is joined to the names through
 * the shared row key, and any value that is missing, unparsable or negative becomes -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class LnMtaTest extends EgSnmpGenericTest {
  // MTA OIDs
  // --------
  // 1.3.6.1.4.1.334.72.1.1.12.1.1.2 = MTA name
  // 1.3.6.1.4.1.334.72.1.1.12.1.1.3 = No. of dead messages
  // 1.3.6.1.4.1.334.72.1.1.12.1.1.4 = No. of pending recpts
  // 1.3.6.1.4.1.334.72.1.1.12.1.1.5 = No. of waiting messages
  // 1.3.6.1.4.1.334.72.1.1.12.1.1.6 = No. of mail transmission failures
  // 1.3.6.1.4.1.334.72.1.1.12.1.1.7 = No. of data transmitted
  // 1.3.6.1.4.1.334.72.1.1.12.1.1.8 = No. of messages transmitted

  private static String mtaName = ".1.3.6.1.4.1.334.72.1.1.12.1.1.2";
  private static String deadMsgs = ".1.3.6.1.4.1.334.72.1.1.12.1.1.3";
  private static String pendingRecpts = ".1.3.6.1.4.1.334.72.1.1.12.1.1.4";
  private static String waitingMsgs = ".1.3.6.1.4.1.334.72.1.1.12.1.1.5";
  private static String mailTxFails = ".1.3.6.1.4.1.334.72.1.1.12.1.1.6";
  private static String dataTxd = ".1.3.6.1.4.1.334.72.1.1.12.1.1.7";
  private static String txdMsgs = ".1.3.6.1.4.1.334.72.1.1.12.1.1.8";

  // ------------------------------------
  private static int numMeasures = 6;   // no. of MTA data


  /**
   * Starting at -1 means the first call to discIds rolls it to 0 and discovers at once; with
   * maxRediscPeriod 4 it then runs 1, 2, 3, 0, so discovery repeats on calls 1, 5, 9 and so on.
   */
  private int rediscCount = -1;   // re-discover MTAs once every maxRediscPeriod runs
  private static int maxRediscPeriod = 4;

  ArrayList idNames = new ArrayList();   // list of mta names
  /**
   * Rebuilt only by a successful discovery, so between discoveries the last known row keys are
   * reused and a newly added agent is not reported until the next one.
   */
  private Hashtable mtaNameMap = new Hashtable();   // map oid to mta names

  /**
   * Hold the last non-negative raw counter per row key across calls; a key with no entry makes
   * that row's delta -5 on the next call.
   */
  private Hashtable prevMailTxFails = new Hashtable();
  private Hashtable prevDataTxd = new Hashtable();
  private Hashtable prevTxdMsgs = new Hashtable();

  private Hashtable deadMsgsMap;
  private Hashtable pendingRecptsMap;
  private Hashtable waitingMsgsMap;
  private Hashtable mailTxFailsMap;
  private Hashtable dataTxdMap;
  private Hashtable txdMsgsMap;

  /**
   * Keeps its last value when discovery is skipped or fails, so it stays 0 until the first
   * successful walk and computeMeasures reports nothing until then.
   */
  private int numMtaName = 0;


  public LnMtaTest(String[] args) {
    super(args);
    setMeasureCount(numMeasures);
    isDynamicInfoTest = true;
  }


  private void initAll() {
    deadMsgsMap       = new Hashtable();
    pendingRecptsMap  = new Hashtable();
    waitingMsgsMap    = new Hashtable();
    mailTxFailsMap    = new Hashtable();
    dataTxdMap        = new Hashtable();
    txdMsgsMap        = new Hashtable();
  }

  private void initPrev() {
    prevMailTxFails = new Hashtable();
    prevDataTxd = new Hashtable();
    prevTxdMsgs = new Hashtable();
  }

/**
 * re-discover Mta Ids periodically
 */
  private void discIds() {
    // With period 4 the counter goes -1 to 0 and discovery runs; the next three calls see 1, 2, 3
    // and return early; the fourth sees 4, is reset to 0 and discovers again.
    rediscCount++;

    if (rediscCount >= maxRediscPeriod)  rediscCount = 0;

    if (rediscCount != 0)   return;

    // A failed or empty walk sets the counter back to -1 so the very next call retries instead of
    // waiting a full period, and the old map and names stay in use.
    if (runSnmpCmdForOid(mtaName)) {
      if ((lhs == null) || (lhs.length <= 0))  {
        rediscCount = -1;
        return;
      }
    } else {
      rediscCount = -1;
      return;
    }

    mtaNameMap = new Hashtable();
    boolean shouldReset = false;
    ArrayList tempIdNames = new ArrayList();

    for (int i = 0; i < lhs.length; i++) {
      mtaNameMap.put(lhs[i], rhs[i]);
      tempIdNames.add(rhs[i]);
    }

    // Names are compared as sets in both directions plus size, so a pure reordering keeps the
    // baselines while an added, removed or renamed agent clears them.
    if (tempIdNames.size() == idNames.size()) {
      for (int i = 0; i < tempIdNames.size(); i++) {
        String s = (String) tempIdNames.get(i);
        if (!idNames.contains(s)) {  //may have re-ordered
          shouldReset = true;
          break;
        }
      }
      if (!shouldReset) {
        for (int i = 0; i < idNames.size(); i++) {
          if (!tempIdNames.contains((String) idNames.get(i))) {
            shouldReset = true;
            break;
          }
        }
      }
    } else {
      shouldReset = true;
    }

    // With the baselines cleared, every delta on the next computeMeasures comes out -5 because no
    // row has a previous value to subtract.
    if (shouldReset) initPrev();

    idNames = tempIdNames;

    numMtaName = lhs.length;
    return;
  }  // end discIds

/**
 * get a valid MTA data
 *
 * @param str string
 * @return double value if valid data, otherwise, invalid data
 */
  private double getValue(String str) {
    // Any parse failure, including a null string, leaves -5, which every caller treats as invalid
    // because it is negative.
    double val = -5;  // data invalid

    try {
      val = Double.parseDouble(str);
    } catch (Exception e) {}
    return val;
  }


/**
 * collect Mta data
 */
  public void computeMeasures(Hashtable params) {
    double diffValue = 0;

    initAll();

    // Must run after initAll and before the column walks, since it refreshes mtaNameMap and may
    // clear the baselines the deltas below read.
    discIds();

    if (numMtaName == 0)  return;   // no MTA for the node

    ////////////////
    // compute deltas
    ////////////////

    // --- mailTxFails
    if (runSnmpCmdForOid(mailTxFails)) {
      if ((lhs != null) && (lhs.length > 0)) {
        for (int i = 0; i < lhs.length; i++) {
          double val = getValue(rhs[i]);

          double prevVal = -5;

          if (prevMailTxFails.containsKey(lhs[i]))
            prevVal = ((Double) prevMailTxFails.get(lhs[i])).doubleValue();

          double finalVal = -5;

          // Example: previous 100 and current 120 give 20; current 90 after 100 gives a negative
          // difference and reports -5; a row seen for the first time has prevVal -5 and also
          // reports -5.
          if ((val >= 0) && (prevVal >= 0)) {
            diffValue = val - prevVal;
            finalVal = (diffValue >= 0) ? diffValue  : -5;  //data invalid if diffValue < 0
          }
          // Only a valid reading replaces the baseline, so one unparsable sample does not erase
          // the last good value and the next good sample is still differenced against it.
          if (val >= 0)   prevMailTxFails.put(lhs[i], new Double(val));
          mailTxFailsMap.put(lhs[i], new Double(finalVal));
        }  // end for
      }  // end if
    } else {
      // When the walk fails all baselines are dropped, so the first successful walk afterwards
      // only re-seeds them and reports -5 for every row.
      prevMailTxFails = new Hashtable();
    }

    // --- dataTxd (KB)
    if (runSnmpCmdForOid(dataTxd)) {
      if ((lhs != null) && (lhs.length > 0)) {
        for (int i = 0; i < lhs.length; i++) {
          double val = getValue(rhs[i]);

          double prevVal = -5;

          if (prevDataTxd.containsKey(lhs[i]))
            prevVal = ((Double) prevDataTxd.get(lhs[i])).doubleValue();

          double finalVal = -5;

          if ((val >= 0) && (prevVal >= 0)) {
            diffValue = val - prevVal;
            finalVal = (diffValue >= 0) ? diffValue  : -5;  //data invalid if diffValue < 0
          }
          if (val >= 0)   prevDataTxd.put(lhs[i], new Double(val));
          dataTxdMap.put(lhs[i], new Double(finalVal));
        }  // end for
      }  // end if
    } else {
      prevDataTxd = new Hashtable();
    }

    // --- txdMsgs
    if (runSnmpCmdForOid(txdMsgs)) {
      if ((lhs != null) && (lhs.length > 0)) {
        for (int i = 0; i < lhs.length; i++) {
          double val = getValue(rhs[i]);

          double prevVal = -5;

          if (prevTxdMsgs.containsKey(lhs[i]))
            prevVal = ((Double) prevTxdMsgs.get(lhs[i])).doubleValue();

          double finalVal = -5;

          if ((val >= 0) && (prevVal >= 0)) {
            diffValue = val - prevVal;
            finalVal = (diffValue >= 0) ? diffValue  : -5;  // data invalid if diffValue < 0
          }
          if (val >= 0)   prevTxdMsgs.put(lhs[i], new Double(val));
          txdMsgsMap.put(lhs[i], new Double(finalVal));
        }  // end for
      }  // end if
    } else {
      prevTxdMsgs = new Hashtable();
    }

    ////////////////
    // retrieve MTA data
    ////////////////

    // dead Msgs
    if (runSnmpCmdForOid(deadMsgs)) {
      if ((lhs != null) && (lhs.length > 0)) {
        for (int i = 0; i < lhs.length; i++) {
          double val = getValue(rhs[i]);
          // Gauges need no baseline; any negative value, including the -5 parse result, is stored
          // as -5.
          val = (val >= 0) ? val : -5;
          deadMsgsMap.put(lhs[i], new Double(val));

        }
      }  // end if
    }  // end if

    // pending Recpts
    if (runSnmpCmdForOid(pendingRecpts)) {
      if ((lhs != null) && (lhs.length > 0)) {
        for (int i = 0; i < lhs.length; i++) {
          double val = getValue(rhs[i]);
          val = (val >= 0) ? val : -5;
          pendingRecptsMap.put(lhs[i], new Double(val));

        }
      }  // end if
    }  // end if

    // msgs waiting to be transmitted
    if (runSnmpCmdForOid(waitingMsgs)) {
      if ((lhs != null) && (lhs.length > 0)) {
        for (int i = 0; i < lhs.length; i++) {
          double val = getValue(rhs[i]);
          val = (val >= 0) ? val : -5;
          waitingMsgsMap.put(lhs[i], new Double(val));

        }
      }  // end if
    }  // end if

    String key;
    String id;
    // add to arg

    Enumeration enumeration = mtaNameMap.keys();

    // Rows come out in Hashtable key order, which is unspecified, and a row key absent from a
    // column map keeps that column's -5 default.
    while (enumeration.hasMoreElements()) {
      key = (String) enumeration.nextElement();
      id = (String) mtaNameMap.get(key);

      double dead = -5;
      double pendingRecpt = -5;
      double waitingMsg = -5;
      double mailTxFail = -5;
      double dataTx = -5;
      double msgTx = -5;

      // if there is no entry for id, use -5 default

      if ((deadMsgsMap != null) && deadMsgsMap.containsKey(key)) {
        dead = ((Double) deadMsgsMap.get(key)).doubleValue();
      }

      if ((pendingRecptsMap != null) && pendingRecptsMap.containsKey(key)) {
        pendingRecpt = ((Double) pendingRecptsMap.get(key)).doubleValue();
      }

      if ((waitingMsgsMap != null) && waitingMsgsMap.containsKey(key)) {
        waitingMsg = ((Double) waitingMsgsMap.get(key)).doubleValue();
      }

      if ((mailTxFailsMap != null) && mailTxFailsMap.containsKey(key)) {
        mailTxFail = ((Double) mailTxFailsMap.get(key)).doubleValue();
      }

      if ((dataTxdMap != null) && dataTxdMap.containsKey(key)) {
        dataTx = ((Double) dataTxdMap.get(key)).doubleValue();
        // Only positive differences are divided, so 0 and -5 pass through unchanged; a difference
        // of 2048 becomes 2.
        if (dataTx > 0) dataTx = dataTx/1024;  // in Kb
      }

      if ((txdMsgsMap != null) && txdMsgsMap.containsKey(key)) {
        msgTx = ((Double) txdMsgsMap.get(key)).doubleValue();
      }

      // The six values must stay in this order, matching numMeasures, because they are added by
      // position under the MTA name.
      ArrayList temps = new ArrayList();
      temps.add(new Double(dead));
      temps.add(new Double(pendingRecpt));
      temps.add(new Double(waitingMsg));
      temps.add(new Double(mailTxFail));
      temps.add(new Double(dataTx));
      temps.add(new Double(msgTx));

      addNewMeasure(id, temps);  // add this to the arg
    }  // end while

  } // end compute measures
}
