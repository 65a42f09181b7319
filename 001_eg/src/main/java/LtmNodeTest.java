import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Test used to check the availability of an F5 Node
 * <p>
 * Parameters:<br>
 * snmpPort = 161<br>
 * snmpVersion = v1
 * <br>snmpCommunity = public<br>
 */
class LtmNodeTest extends EgSnmpGenericTest {

  // To store the Bytes in of the node between runs
  private Hashtable prevBytesIn = new Hashtable();

  // To store the Bytes out of the node between runs
  private Hashtable prevBytesOut = new Hashtable();

  // To store the packets received by the node between runs
  private Hashtable prevPktsIn = new Hashtable();

  // To store the packets sent by the node between runs
  private Hashtable prevPktsOut = new Hashtable();

  // To store the total connections of the node between runs
  private Hashtable prevTotConns = new Hashtable();

  // To store the total requests of the node between runs
  private Hashtable prevTotReq = new Hashtable();

  /**
   * Divisor that turns a byte delta into MB, so 2097152 bytes becomes 2.0 MB.
   */
  private static final double BYTE_TO_MB = 1048576;

  /**
   * Class constructor
   *
   */
  public LtmNodeTest(String setParams[]) {
    // Get the parameters
    super(setParams);

    // The three parameters are fixed for SNMP tests here
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    community = getValueForParam("snmpCommunity");

    // Must match the number of values added to each node's measure list below; every branch adds
    // exactly 12.
    setMeasureCount(12);
    // This is a dynamic test. The table columns are not fixed.
    isDynamicInfoTest = true;

  } // LtmNodeTest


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
      Hashtable totReqRate;
      Hashtable nodeNames;
      Hashtable enabledTable;
      Hashtable availabilityTable;
      Hashtable totReqTable;

      String enabled = "";
      String availability = "";

      double percent = -5.0;

      /**
       * OID's used for getting the node specific properties
       * .1.3.6.1.4.1.3375.2.2.4.2.3.1.20 -- node names
       * ...... .1.3.6.1.4.1.3375.2.2.4.2.3.1.6 -- node bytes out details
       * ...... .1.3.6.1.4.1.3375.2.2.4.2.3.1.4 -- node bytes in details
       * ...... .1.3.6.1.4.1.3375.2.2.4.2.3.1.5 -- node packets out details
       * ...... .1.3.6.1.4.1.3375.2.2.4.2.3.1.3 -- node packets in details
       * ...... .1.3.6.1.4.1.3375.2.2.4.2.3.1.9 -- node current conn's details
       * ...... .1.3.6.1.4.1.3375.2.2.4.2.3.1.8 -- node total conn's details
       * ...... .1.3.6.1.4.1.3375.2.2.4.2.3.1.7 -- node availabilityStatus
       * ...... .1.3.6.1.4.1.3375.2.2.4.2.3.1.17 -- node total requests
       */
      nodeNames = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.20");
      bytesOutTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.6");
      bytesInTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.4");
      pktsOutTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.5");
      pktsInTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.3");
      curConnsTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.9");
      totConnsTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.8");
      availTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.7");
      totReqTable   = getMeasure(".1.3.6.1.4.1.3375.2.2.4.2.3.1.17");

      // Enabled and availability states of the nodes
      enabledTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.3.2.1.4");
      availabilityTable = getMeasure(".1.3.6.1.4.1.3375.2.2.4.3.2.1.3");

      // To handle any connection errors
      if (((nodeNames == null) || (nodeNames.size() == 0))) {
        logToErrorFile("Error :","LtmNodeTest error occured in Compute Measures for ",targetHost);
      }

      // Calculate the rates of bytes and packets in and out here.
      bytesOutRate = getDiff(bytesOutTable, prevBytesOut, true);
      bytesInRate = getDiff(bytesInTable, prevBytesIn, true);
      pktsOutRate = getDiff(pktsOutTable, prevPktsOut, false);
      pktsInRate = getDiff(pktsInTable, prevPktsIn, false);
      totReqRate = getDiff(totReqTable, prevTotReq, false);

      // Create lists of each node's bytesOut, bytesIn, pktsOut,
      // pktsIn, currentConns and totalConns
      Enumeration nodeList = nodeNames.keys();

      double countConnections = -5.0;
      String availServer = "";
      String totServer = "";
      String curConnServer = "";
      double totConnPrev = 0;

      while (nodeList.hasMoreElements()) {
        String nodeKey = (String) nodeList.nextElement();
        String nodeInfo = (String) nodeNames.get(nodeKey);
        availability = (String)availabilityTable.get(nodeKey);
        enabled = (String)enabledTable.get(nodeKey);

		if (availability == null || availability.length() == 0) {
          availability = "-5";
        }

		if (enabled == null || enabled.length() == 0) {
          enabled = "-5";
        }

        // Create an ArrayList object to store the measures of the node.
        ArrayList measure = new ArrayList();

        // Availability states 0, 2, 3, 4 and 5 report only the availability, and this check wins
        // over the enabled state. Any other value, including the "-5" placeholder, falls through
        // to the enabled check.
        if(availability.equalsIgnoreCase("0") || availability.equalsIgnoreCase("2") || availability.equalsIgnoreCase("3") || availability.equalsIgnoreCase("4") || availability.equalsIgnoreCase("5")) {

          // For these availability states only the availability is reported,
          // -5 is set for the remaining node details.
          measure.add(new Double(availability));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));

          addNewMeasure(nodeInfo, measure);

        } else if(enabled.equalsIgnoreCase("0") || enabled.equalsIgnoreCase("2") || enabled.equalsIgnoreCase("3")){

          // For these enabled states only availability and enabled are reported,
          // -5 is set for the remaining node details.
          measure.add(new Double(getDoubleValue(availability)));
          measure.add(new Double(enabled));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));
          measure.add(new Double(-5.0));

          addNewMeasure(nodeInfo, measure);

        }else{

          // Full details are read only here. A node missing from a table gets "-5", which parses
          // to -5.0 and marks the value as unavailable.
          totServer = (String) totConnsTable.get(nodeKey);
          curConnServer = (String) curConnsTable.get(nodeKey);
          availServer = (String) availTable.get(nodeKey);

          if (totServer == null || totServer.length() == 0) {
            totServer = "-5";
          }

          if (curConnServer == null || curConnServer.length() == 0) {
            curConnServer = "-5";
          }

          if (availServer == null || availServer.length() == 0) {
            availServer = "-5";
          }

          // Percentage of the current connections over the connections
          // made since the last run:
          // (curCons / (new totCons - prev totCons)
          percent = -5.0;
          countConnections = -5.0;
          double currentConn = getDoubleValue(curConnServer);
          double totalConn = getDoubleValue(totServer);
          // On the first run prevTotConns is empty, so the null lookup fails to parse and yields
          // -5.0. The delta then stays at -5.
          totConnPrev = getDoubleValue((String)prevTotConns.get(nodeKey));

          // Both totals must be valid (non-negative) before the delta is taken. A counter that
          // went backwards gives a negative delta, and no percent is computed from it.
          if(totalConn >= 0.0 && totConnPrev >= 0.0)
            countConnections = totalConn - totConnPrev;

          // Percent is only taken when the new-connection count covers the current connections.
          // For example, 30 current out of 120 new gives 25.0; 150 current out of 120 new gives
          // -5.
          if(countConnections > 0.0 && countConnections >= currentConn)
            percent = (currentConn / countConnections) * 100.0;

          if(percent < 0.0)
            percent = -5.0;

          // The order of this list is the column order of the 12 measures and must stay in step
          // with the two reduced branches above. A non-numeric state string is reported as -5.
          measure.add(new Double(getDoubleValue(availability)));
          measure.add(new Double(getDoubleValue(enabled)));
          measure.add(getValue(bytesOutRate, nodeKey));
          measure.add(getValue(bytesInRate, nodeKey));
          measure.add(getValue(pktsOutRate, nodeKey));
          measure.add(getValue(pktsInRate, nodeKey));
          measure.add(new Double(currentConn));
          measure.add(new Double(totalConn));
          measure.add(new Double(countConnections));
          measure.add(new Double(percent));
          measure.add(new Double(getDoubleValue(availServer)));
          measure.add(getValue(totReqRate, nodeKey));

          // Log the measures of the node
          System.out.println("[LtmNodeTest_x]nodeName===>" + nodeInfo + "  measure===>" + measure);

          // A new measure is added after calculating the deltas properly.
          addNewMeasure(nodeInfo, measure);
        }
      }

      // Saving the current totalBytesIn value to the prevBytesIn value
      prevBytesIn = bytesInTable;

      // Saving the current totalBytesOut value to the prevBytesOut value
      prevBytesOut = bytesOutTable;

      // Saving the current totalPktsIn value to the prevPktsIn value
      prevPktsIn = pktsInTable;

      // Saving the current totalPktsOut value to the prevPktsOut value
      prevPktsOut = pktsOutTable;

      // Saving the current total connections and total requests
      prevTotConns = totConnsTable;
      prevTotReq = totReqTable;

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

      // A key with no previous sample yet, such as the first run or a new node, gets -5 instead of
      // a rate.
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

        // A negative value means "unavailable" (-5 from a failed parse), so no rate is computed
        // and -5 is kept.
        if ((curVal >= 0.0) && (prevVal >= 0.0)) {
          double dummy = (curVal - prevVal);

          // A byte delta is converted to MB before dividing by time. For example, 10485760 bytes
          // over 5 gives 2.0 MB per unit of timeSinceLastTest.
          if (mb == true)
            dummy = dummy / BYTE_TO_MB;

          // A zero elapsed time would divide by zero, and a negative delta means the counter reset
          // or wrapped. Both report -5.
          if (timeSinceLastTest > 0 && dummy >= 0)
          {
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
    // To get the measures for the given agent variable and assign the lhs and rhs from the result
    boolean success = runSnmpCmdForOid(deviceOid);
    Hashtable oidValues = new Hashtable();
    String outputVal, outputError;
    outputVal   = "";
    outputError = "";

    try {
      if (success) {
        // lhs and rhs are read as parallel arrays. Entries whose key starts with "." are skipped;
        // all others are kept with their rhs value. A failed command returns an empty table, not
        // null.
        for (int i=0; i < lhs.length; i++) {
         if (!(lhs[i].startsWith("."))) {
            oidValues.put(lhs[i], rhs[i]);
          }
        }
      }
    } catch (Exception e) {
      logToErrorFile("Error :","LtmNodeTest error occured in getMeasures",e.toString());
      e.printStackTrace();
    }

    return oidValues;
  } // getMeasure

  /**
   * Null, empty or non-numeric input returns -5.0, the marker this test uses for "no value". The
   * failure is also printed.
   */
  private double getDoubleValue(String val) {
    double dummy;
    dummy = -5.0;
    try
    {
      dummy = Double.parseDouble(val);
    } catch(Exception e) {
      System.out.println("Exception in getDoubleValueMethod:" + e);
      e.printStackTrace();
    }
    return dummy;
  }

  /**
   * Returns -5.0 when the table or the key is missing. A value that is not a Double makes the cast
   * throw, which is caught, so -5.0 is kept.
   */
  private Double getValue(Hashtable hash, String key) {
    Double var;
    var = new Double(-5.0);

    if (hash == null) {
      return var;
    }

    try
    {
      Object tmp = hash.get(key);

      if (tmp != null) {
        var = (Double) hash.get(key);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return var;
  } // getValue

  public static void main(String[] args) {
  // argumentsList is built but never passed; the constructor receives args.
  String[] argumentsList = {"-host", "192.168.8.49","-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1","-snmpCommunity", "public"};
   LtmNodeTest test = new LtmNodeTest(args);
   try   {
       // Polls forever, every 500 ms, until an exception escapes computeMeasures or the sleep.
       while (true)  {
         Hashtable runTotals = new Hashtable();
         test.computeMeasures(runTotals);
         Thread.sleep(500);
       }
     } catch (Exception e) {
       e.printStackTrace();
     } // try

  } // main
} // LtmNodeTest
