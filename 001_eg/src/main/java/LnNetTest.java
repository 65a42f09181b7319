/*
 * Polls an SNMP agent for a table of network ports and reports six values per port on each
 * computeMeasures call. discIds walks the name column every fourth call, decodes each name through
 * removeSpace and convert, and clears the stored baselines when the raw name set changes. Received
 * and sent kilobyte counters are differenced against the prev maps and scaled by
 * timeSinceLastTest. Inbound, outbound and dropped session counters are reported as plain
 * differences, and the concurrent session value is read as is. Columns are joined to names through
 * the shared row key, with -5 marking missing or invalid values.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LnNetTest extends EgSnmpGenericTest {
  // NET OIDs
  // --------
  // ln notes net table
  // 1.3.6.1.4.1.334.72.1.1.7.6.1.2 = Net Name
  // 1.3.6.1.4.1.334.72.1.1.7.6.1.3 = bytes received (kb)
  // 1.3.6.1.4.1.334.72.1.1.7.6.1.4 = bytes sent (kb)
  // 1.3.6.1.4.1.334.72.1.1.7.6.1.5 = Inbound session
  // 1.3.6.1.4.1.334.72.1.1.7.6.1.6 = Outbound session
  // 1.3.6.1.4.1.334.72.1.1.7.6.1.11 = Session dropped
  // 1.3.6.1.4.1.334.72.1.1.7.6.1.7 = CC session

  private static String id = ".1.3.6.1.4.1.334.72.1.1.7.6.1.2";

  private static String kbytesRcvdOid            = ".1.3.6.1.4.1.334.72.1.1.7.6.1.3";
  private static String kbytesSentOid            = ".1.3.6.1.4.1.334.72.1.1.7.6.1.4";
  private static String inboundSessionOid        = ".1.3.6.1.4.1.334.72.1.1.7.6.1.5";
  private static String outboundSessionOid       = ".1.3.6.1.4.1.334.72.1.1.7.6.1.6";
  private static String dropSessionOid           = ".1.3.6.1.4.1.334.72.1.1.7.6.1.11";
  private static String concurrSessionLimitOid   = ".1.3.6.1.4.1.334.72.1.1.7.6.1.7";

  // ------------------------------------
  private static int numMeasures = 6;   // no. of NET data


  /**
   * Starting at -1 makes discovery run on the first call; afterwards it cycles 1, 2, 3, 0 with
   * maxRediscPeriod 4, so discovery repeats every fourth call.
   */
  private int rediscCount = -1;   // re-discover Nets once on a while
  private static int maxRediscPeriod = 4;

  /**
   * Holds the raw, undecoded names and serves only to detect a change in the set of ports between
   * discoveries.
   */
  ArrayList idNames = new ArrayList();   // list of net names
  /**
   * Values are the decoded, trimmed names that label each row's measures.
   */
  private Hashtable idMap = new Hashtable();   // map oid to net names

  /**
   * These baselines persist across calls and store every reading, including the -1 that getValue
   * returns for unparsable text.
   */
  private Hashtable prevRcvdKb = new Hashtable();
  private Hashtable prevSentKb = new Hashtable();
  private Hashtable prevInSession = new Hashtable();
  private Hashtable prevOutSession = new Hashtable();
  private Hashtable prevDropSession = new Hashtable();

  private Hashtable rcvdKb;
  private Hashtable sentKb;
  private Hashtable inboundSession;
  private Hashtable outboundSession;
  private Hashtable dropSession;
  private Hashtable ccSession;

  /**
   * Unchanged when discovery is skipped or fails, so it stays 0 until the first successful walk
   * and computeMeasures returns early until then.
   */
  private int numIds = 0;


  public LnNetTest(String [] args) {
    super(args);
    setMeasureCount(numMeasures);
  }

  private void initAll() {
    rcvdKb = new Hashtable();
    sentKb = new Hashtable();
    inboundSession = new Hashtable();
    outboundSession = new Hashtable();
    dropSession = new Hashtable();
    ccSession = new Hashtable();
  }

  private void initPrev() {
    prevRcvdKb = new Hashtable();
    prevSentKb = new Hashtable();
    prevInSession = new Hashtable();
    prevOutSession = new Hashtable();
    prevDropSession = new Hashtable();
  }

/**
 * re-discover Ids
 */
  private void discIds() {
    rediscCount++;

    if (rediscCount >= maxRediscPeriod)  rediscCount = 0;

    if (rediscCount != 0)   return;

      // On a failed or empty walk the counter goes back to -1 so the next call retries, and the
      // previous idMap and names keep being used.
      if (runSnmpCmdForOid(id)) {
        if ((lhs == null) || (lhs.length <= 0))  {
          rediscCount = -1;
          return;
        }
      } else {
        rediscCount = -1;
        return;
      }

      idMap = new Hashtable();
      boolean shouldReset = false;
      ArrayList tempIdNames = new ArrayList();

      for (int i = 0; i < lhs.length; i++) {
        // The decoded name goes into idMap while the raw text goes into tempIdNames, so change
        // detection compares the agent's raw strings.
        idMap.put(lhs[i], convert(removeSpace(rhs[i])).trim());
        tempIdNames.add(rhs[i]);
      }

      // Sets are compared both ways plus size: a reordering alone keeps the baselines, and any
      // added, dropped or changed name clears them.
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

      // Clearing the baselines makes every delta on the next computeMeasures -5.
      if (shouldReset) initPrev();

      idNames = tempIdNames;

      numIds = lhs.length;
      return;

  }  // end discIds

/**
 * get a valid NET data
 *
 * @param str string
 * @return double value if valid data, otherwise, invalid data
 */
  private double getValue(String str) {
    // Parse failures here yield -1 rather than -5; both are negative, so the delta code treats
    // them alike.
    double val = -1;  // data invalid

    try {
      val = Double.parseDouble(str);
    } catch (Exception e) {}
    return val;
  }


/**
 * collect computeMeasures data
 */
  public void computeMeasures(Hashtable arg) {
    initAll();
    double diffValue = 0;

   // Must follow initAll and precede the column walks, since it refreshes idMap and may reset the
   // baselines read below.
   discIds();

   if (numIds == 0) return;  // no nets

   ////////////////
   // compute deltas
   ////////////////

   // --- rcvdKb
   if (runSnmpCmdForOid(kbytesRcvdOid)) {
     if ((lhs != null) && (lhs.length > 0)) {
       for (int i=0; i<lhs.length; i++) {
         double val = getValue(rhs[i]);

         double prevVal = -1;

         if (prevRcvdKb.containsKey(lhs[i]))
           prevVal = ((Double) prevRcvdKb.get(lhs[i])).doubleValue();

         double finalVal = -5;

         // Example: baseline 5000 and current 15240 give 10240; a smaller current value, a first
         // sighting with prevVal -1, or an invalid reading gives -5.
         if ((val >= 0) && (prevVal >= 0)) {
           diffValue = val - prevVal;
           finalVal = (diffValue >= 0) ? diffValue  : -5;  //data invalid if diffValue < 0
         }
         // The baseline is overwritten even with -1, so after an unparsable sample the next good
         // sample only re-seeds it and reports -5.
         prevRcvdKb.put(lhs[i], new Double(val));
         rcvdKb.put(lhs[i], new Double(finalVal));
       }  // end for
     }  // end if
   } else {
     // A failed walk drops all baselines, so the first successful walk afterwards reports -5 for
     // every row.
     prevRcvdKb = new Hashtable();
   }

   // --- sentKb
   if (runSnmpCmdForOid(kbytesSentOid)) {
     if ((lhs != null) && (lhs.length > 0)) {
       for (int i=0; i<lhs.length; i++) {
         double val = getValue(rhs[i]);

         double prevVal = -1;

         if (prevSentKb.containsKey(lhs[i]))
           prevVal = ((Double) prevSentKb.get(lhs[i])).doubleValue();

         double finalVal = -5;

         if ((val >= 0) && (prevVal >= 0)) {
           diffValue = val - prevVal;
           finalVal = (diffValue >= 0) ? diffValue  : -5;  //data invalid if diffValue < 0
         }
         prevSentKb.put(lhs[i], new Double(val));
         sentKb.put(lhs[i], new Double(finalVal));
       }  // end for
     }  // end if
   } else {
     prevSentKb = new Hashtable();
   }

   // --- dropSession
   if (runSnmpCmdForOid(dropSessionOid)) {
     if ((lhs != null) && (lhs.length > 0)) {
       for (int i=0; i<lhs.length; i++) {
         double val = getValue(rhs[i]);

         double prevVal = -1;

         if (prevDropSession.containsKey(lhs[i]))
           prevVal = ((Double) prevDropSession.get(lhs[i])).doubleValue();

         double finalVal = -5;

         if ((val >= 0) && (prevVal >= 0)) {
           diffValue = val - prevVal;
           finalVal = (diffValue >= 0) ? diffValue  : -5;
         }
         prevDropSession.put(lhs[i], new Double(val));
         dropSession.put(lhs[i], new Double(finalVal));
       }  // end for
     }  // end if
   } else {
     prevDropSession = new Hashtable();
   }

   // cc session
   if (runSnmpCmdForOid(concurrSessionLimitOid)) {
     if ((lhs != null) && (lhs.length > 0)) {
       for (int i = 0; i < lhs.length; i++) {
         double val = getValue(rhs[i]);
         // Concurrent sessions are read as a gauge with no baseline; negative or unparsable values
         // become -5.
         val = (val >= 0) ? val : -5;
         ccSession.put(lhs[i], new Double(val));

       }
     }  // end if
   }  // end if



    // inboundSession

    if (runSnmpCmdForOid(inboundSessionOid)) {
      if ((lhs != null) && (lhs.length > 0)) {
        for (int i = 0; i < lhs.length; i++) {
          double val = getValue(rhs[i]);

          double prevVal = -1;

          if (prevInSession.containsKey(lhs[i]))
            prevVal = ((Double) prevInSession.get(lhs[i])).doubleValue();

          double finalVal = -5;

          if ((val >= 0) && (prevVal >= 0)) {
            diffValue = val - prevVal;
            finalVal = (diffValue >= 0) ? diffValue  : -5;  // data invalid if diffValue < 0
          }
          prevInSession.put(lhs[i], new Double(val));
          inboundSession.put(lhs[i], new Double(finalVal));
        }  // end for
      }  // end if
    } else {
      prevInSession = new Hashtable();
    }

    // outboundSession

    if (runSnmpCmdForOid(outboundSessionOid)) {
      if ((lhs != null) && (lhs.length > 0)) {
        for (int i = 0; i < lhs.length; i++) {
          double val = getValue(rhs[i]);

          double prevVal = -1;

          if (prevOutSession.containsKey(lhs[i]))
            prevVal = ((Double) prevOutSession.get(lhs[i])).doubleValue();

          double finalVal = -5;

          if ((val >= 0) && (prevVal >= 0)) {
            diffValue = val - prevVal;
            finalVal = (diffValue >= 0) ? diffValue : -5;  // data invalid if diffValue < 0
          }
          prevOutSession.put(lhs[i], new Double(val));
          outboundSession.put(lhs[i], new Double(finalVal));
        }  // end for
      }  // end if
    } else {
      prevOutSession = new Hashtable();
    }

    ////////////////
    // add result to arg table
    ////////////////

    String key;
    String name;
    // add to arg

    Enumeration enumeration = idMap.keys();

    // Rows are visited in unspecified Hashtable key order; a key missing from a column map leaves
    // that column at -5.
    while (enumeration.hasMoreElements()) {
      key = (String) enumeration.nextElement();
      name = (String) idMap.get(key);

      double rcvd = -5;
      double sent = -5;
      double inSession = -5;
      double outSession = -5;
      double drp = -5;
      double cc = -5;

      // if there is no entry for name, use -5 default

      if ((rcvdKb != null) && rcvdKb.containsKey(key)) {
        rcvd = ((Double) rcvdKb.get(key)).doubleValue();
        // Only a positive difference with a positive timeSinceLastTest is scaled: 10240 with
        // timeSinceLastTest 10 gives 10240 / (10 * 1024) = 1; when timeSinceLastTest is not
        // positive the raw difference is reported.
        if ((rcvd > 0) && (timeSinceLastTest > 0))
          rcvd = rcvd/(timeSinceLastTest * 1024);  // in Kb
      }

      if ((sentKb != null) && sentKb.containsKey(key)) {
        sent = ((Double) sentKb.get(key)).doubleValue();
        if ((sent > 0) && (timeSinceLastTest > 0))
          sent = sent/(timeSinceLastTest * 1024);
      }

      // Session values are plain differences since the last call and are not divided by elapsed
      // time.
      if ((inboundSession != null) && inboundSession.containsKey(key)) {
        inSession = ((Double) inboundSession.get(key)).doubleValue();
      }

      if ((outboundSession != null) && outboundSession.containsKey(key)) {
        outSession = ((Double) outboundSession.get(key)).doubleValue();
      }

      if ((dropSession != null) && dropSession.containsKey(key)) {
        drp = ((Double) dropSession.get(key)).doubleValue();
      }

      if ((ccSession != null) && ccSession.containsKey(key)) {
        cc = ((Double) ccSession.get(key)).doubleValue();
      }

      // The order must match numMeasures and the position each value is stored at: received, sent,
      // inbound, outbound, dropped, concurrent.
      ArrayList temps = new ArrayList();
      temps.add(new Double(rcvd));
      temps.add(new Double(sent));
      temps.add(new Double(inSession));
      temps.add(new Double(outSession));
      temps.add(new Double(drp));
      temps.add(new Double(cc));

      addNewMeasure(name, temps);  // add this to the arg
    }  // end while
  }

// hack to convert 0x30 0x30 .... to string
  public String convert(String str) {
    // Reads the text two characters at a time as hexadecimal byte values, so "4142" becomes "AB".
    // A non-hex pair, or an odd length that leaves one trailing character, throws and the input is
    // returned unchanged, so ordinary names pass through as given.
    byte [] bytes = str.getBytes();
    StringBuffer sb = new StringBuffer();

    int i = 0;
    while (i < bytes.length) {
      try {
        sb.append((char) Integer.parseInt(new String(bytes, i, 2), 16));
        i = i+2;
      } catch (Exception e) {
        return str;
      }
    }
    return sb.toString();
  }

  private String removeSpace(String str) {
    // Joins the space-separated tokens, so "a b" becomes "ab"; because convert then gets this
    // joined text, a plain name that fails hex decoding still comes back without its spaces.
    StringTokenizer tokens = new StringTokenizer(str, " ");
    StringBuffer  line = new StringBuffer();

    while (tokens.hasMoreTokens()) {
      line.append(tokens.nextToken());
    }
    return line.toString();
  }
}
