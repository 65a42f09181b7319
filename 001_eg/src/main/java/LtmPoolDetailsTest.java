import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Test used to check the different details of an F5 Pool
 * <p>
 * Parameters:<br>
 * snmpPort = 161<br>
 * snmpVersion = v1
 * <br>snmpCommunity = public<br>
 */
class LtmPoolDetailsTest extends EgSnmpGenericTest {

  // To store the Bytes in of the ltm between runs
  private Hashtable prevBytesIn = new Hashtable();

  // To store the Bytes out of the ltm between runs
  private Hashtable prevBytesOut = new Hashtable();

  // To store the packets received by the ltm between runs
  private Hashtable prevPktsIn = new Hashtable();

  // To store the packets sent by the ltm between runs
  private Hashtable prevPktsOut = new Hashtable();

  // To store the total connections of the ltm between runs
  private Hashtable prevTotConns = new Hashtable();

  /**
   * Divisor that turns a byte delta into MB, so 3145728 bytes becomes 3.0 MB.
   */
  private static final double BYTE_TO_MB = 1048576;

  /**
   * Class constructor
   *
   */
  public LtmPoolDetailsTest(String[] args) {
    super(args);

    // The three parameters are fixed for SNMP tests here
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    community = getValueForParam("snmpCommunity");

    // Must match the 9 values added to each pool's measure list below.
    setMeasureCount(9);
    // This is a dynamic test. The table columns are not fixed.
    isDynamicInfoTest = true;

  } // LtmPoolDetailsTest

  public void computeMeasures(Hashtable params) {
    try {
        Hashtable bytesInTable;
        Hashtable bytesOutTable;
        Hashtable pktsInTable;
        Hashtable pktsOutTable;
        Hashtable curConnsTable;
        Hashtable totConnsTable;
        Hashtable availTable;
        Hashtable bytesInRate;
        Hashtable bytesOutRate;
        Hashtable pktsInRate;
        Hashtable pktsOutRate;
        Hashtable poolNames;
        double percent = -5.0;

        /**
        * OID's used for getting the ltm specific properties
        * .1.3.6.1.4.1.3375.2.2.5.2.3.1.1 -- pool names
        * ...... .1.3.6.1.4.1.3375.2.2.5.2.3.1.3 -- ltm bytes in details
        * ...... .1.3.6.1.4.1.3375.2.2.5.2.3.1.5 -- ltm bytes out details
        * ...... .1.3.6.1.4.1.3375.2.2.5.2.3.1.2 -- ltm packets in details
        * ...... .1.3.6.1.4.1.3375.2.2.5.2.3.1.4 -- ltm packets out details
        * ...... .1.3.6.1.4.1.3375.2.2.5.2.3.1.8 -- ltm current conn's details
        * ...... .1.3.6.1.4.1.3375.2.2.5.2.3.1.7 -- ltm total conn's details
        * ...... .1.3.6.1.4.1.3375.2.2.5.2.3.1.6 -- ltm availabilityStatus
        */
        poolNames = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.1");
        bytesInTable = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.3");
        bytesOutTable = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.5");
        pktsInTable = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.2");
        pktsOutTable = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.4");
        curConnsTable = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.8");
        totConnsTable = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.7");
        availTable = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.6");

        // To handle any connection errors
        if (((poolNames == null) || (poolNames.size() == 0))) {
           logToErrorFile("Error :","LtmPoolDetailsTest error occured in Compute Measures for ",targetHost);
        }

      // Calculate the rates of bytes and packets in and out here.
      bytesInRate = getDiff(bytesInTable, prevBytesIn, true);
      bytesOutRate = getDiff(bytesOutTable, prevBytesOut, true);
      pktsInRate = getDiff(pktsInTable, prevPktsIn, false);
      pktsOutRate = getDiff(pktsOutTable, prevPktsOut, false);

      // Create lists of each ltm's bytesOut, bytesIn, pktsOut,
      // pktsIn, currentConns and totalConns
      Enumeration poolList = poolNames.keys();

        double countConnections = -5.0;
        String availServer = "";
        String totServer = "";
        String curConnServer = "";
        double totConnPrev = 0;

     while (poolList.hasMoreElements()) {
         String poolKey = (String) poolList.nextElement();
         String poolInfo = (String) poolNames.get(poolKey);

         totServer = (String) totConnsTable.get(poolKey);
         curConnServer = (String) curConnsTable.get(poolKey);
         availServer = (String) availTable.get(poolKey);

         if (totServer == null || totServer.length() == 0)
            totServer = "-5";

         if (curConnServer == null || curConnServer.length() == 0)
            curConnServer = "-5";

         if (availServer == null || availServer.length() == 0)
            availServer = "-5";

         // Percentage of the current connections over the connections
         // made since the last run:
         // (curCons / (new totCons - prev totCons)
         percent = -5.0;
         countConnections = -5.0;
         double currentConn = getDoubleValue(curConnServer);
         double totalConn = getDoubleValue(totServer);
         // With no earlier sample for this pool the lookup is null, which parses to -5.0, so no
         // connection delta is produced on the first run.
         totConnPrev = getDoubleValue((String)prevTotConns.get(poolKey));

         // The delta is taken only when both totals are valid, non-negative values.
         if( totalConn >= 0.0 && totConnPrev >=0.0)
             countConnections = totalConn - totConnPrev;

         // For example, 40 current out of 200 new connections gives 20.0. A count of zero or fewer
         // new connections than current ones leaves -5.
         if(countConnections > 0.0 && countConnections >= currentConn)
             percent = (currentConn /  countConnections) * 100.0;

         if( percent < 0.0)
             percent = -5.0;

       // These 9 entries define the column order for each pool. Unlike the node test, availability
       // is the last column. A non-numeric availability string is reported as -5.
       ArrayList measure = new ArrayList();
       measure.add(getValue(bytesOutRate, poolKey));
       measure.add(getValue(bytesInRate, poolKey));
       measure.add(getValue(pktsOutRate, poolKey));
       measure.add(getValue(pktsInRate, poolKey));
       measure.add(new Double(currentConn));
       measure.add(new Double(totalConn));
       measure.add(new Double(countConnections));
       measure.add(new Double(percent));
       measure.add(new Double(getDoubleValue(availServer)));

       // Log the measures of the pool
       System.out.println("[LtmPoolDetailsTest]info===>" + poolInfo + "  measure===>" + measure);

       // A new measure is added after calculating the deltas properly.
       addNewMeasure(poolInfo, measure);
     }

     // Saving the current totalBytesIn value to the prevBytesIn value
     prevBytesIn = bytesInTable;

     // Saving the current totalBytesOut value to the prevBytesOut value
     prevBytesOut = bytesOutTable;

     // Saving the current totalPktsIn value to the prevPktsIn value
     prevPktsIn = pktsInTable;

     // Saving the current totalPktsOut value to the prevPktsOut value
     prevPktsOut = pktsOutTable;

     // Saving the current total connections to the prevTotConns value
     prevTotConns = totConnsTable;

      } catch (Exception e) {
             e.printStackTrace();
      } // try
  } // computeMeasures


  /**
   * This method can be used to return the differences of the values between
   * the current and the previous measures.
   *
   * @param  current   The current measured values
   * @param  previous  The previous measured values
   * @param  mb        Whether the difference is converted from bytes to MB
   *
   * @return  Values of the difference of the current and previous measures
   */
  private Hashtable getDiff(Hashtable current, Hashtable previous, boolean mb) {
    String cKey, val, pVal;
    Hashtable outList = new Hashtable();

    if ( (current == null) || (previous == null)) {
      return outList;
    }

    Enumeration keys = current.keys();

    while (keys.hasMoreElements()) {
      cKey = (String) keys.nextElement();
      val = (String) current.get(cKey);
      pVal = (String) previous.get(cKey);

      // The first sample of a pool has nothing to compare against and gets -5. A current key whose
      // value is null is skipped entirely and has no entry in the result.
      if (pVal == null) {
        outList.put(cKey, new Double(-5.0));
        continue;
      } else if (val == null) {
        continue;
      }

      try {
        double value;
        value = -5.0;
        double curVal = getDoubleValue(val);
        double prevVal = getDoubleValue(pVal);

        // A -5 from an unparseable value on either side blocks the subtraction, and the result
        // stays -5.
        if ((curVal >= 0.0) && (prevVal >= 0.0)) {
          double dummy = (curVal - prevVal);

          if (mb == true)
            dummy = dummy / BYTE_TO_MB;

          // A counter reset gives a negative delta and a zero interval would divide by zero; both
          // report -5. For example, 500 packets over 10 gives 50.0.
          if (timeSinceLastTest > 0 && dummy >= 0){
            value = (dummy / timeSinceLastTest);
          }
          else {
            value = -5.0;
          }
        }

        outList.put(cKey, new Double(value));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return outList;
  } // getDiff


  public Hashtable getMeasure(String deviceOid) {
    // To get the measures for the given agent variable
    // and assign the lhs and rhs from the result
    boolean success = runSnmpCmdForOid(deviceOid);
    Hashtable oidValues = new Hashtable();
    String outputVal, outputError;
    outputVal   = "";
    outputError = "";

    try {
      if (success) {
        // Only entries whose key does not start with "." are kept. A failed SNMP command yields an
        // empty table, never null.
        for (int i=0; i < lhs.length; i++) {
          if (!(lhs[i].startsWith(".")))
          oidValues.put(lhs[i], rhs[i]);
      }
      }


    } catch (Exception e) {
     logToErrorFile("Error :","LtmPoolDetailsTest error occured in getMeasures",e.toString());
      e.printStackTrace();
    }
    return oidValues;
  } // getMeasure

  /**
   * Returns -5.0 for null, empty or non-numeric text, so callers can test for "< 0" instead of
   * catching exceptions.
   */
  private double getDoubleValue(String val) {
    double dummy;
    dummy = -5.0;
    try{
      dummy = Double.parseDouble(val);
    } catch(Exception e) {
      System.out.println("Exception in getDoubleValueMethod:" + e);
      e.printStackTrace();
    }
    return dummy;
  }

  /**
   * Defaults to -5.0 when the table is null, the key is absent, or the stored value is not a
   * Double.
   */
  private Double getValue(Hashtable hash, String key) {
        Double var;
        var = new Double(-5.0);

        if (hash == null)
          return var;

        try {
          Object tmp = hash.get(key);

          if (tmp != null)
            var = (Double) hash.get(key);

        } catch (Exception e) {
            e.printStackTrace();
        }

       return var;
  } // getValue

  public static void main(String args[]) {
    // Runs a single pass only. Since previous tables start empty, all rates and the connection
    // delta come out as -5.
    LtmPoolDetailsTest Test = new LtmPoolDetailsTest(args);
    Test.computeMeasures(new Hashtable());
  } // main
} // LtmPoolDetailsTest
