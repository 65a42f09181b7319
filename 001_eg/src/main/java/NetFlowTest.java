/*
 * Turns the flow tables found in totalHash into one measure per network flow, plus per-interface
 * flow lists shared through a static table. The constructor reads its parameters once. Each
 * computeMeasures call then takes six Hashtables stored for reportingName and splits the
 * prefix-keyed entries of the third one into per-flow maps. When a flow limit is set it sorts
 * flows by traffic value and keeps the largest. It sums traffic per interface key and emits
 * shares, rates and speeds through addNewMeasure. Results go to htDD_NetFlowTest and to
 * htDD_networkinterface under reportingName, and main repeats the computation once a second.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NetFlowTest extends NetFlowBase {

  /**
   * Flow details from the latest computeMeasures run: maps the reported flow key to a list of
   * source interface name, source speed in Mb, destination interface name and destination speed in
   * Mb. Each run and freeTest replace it with a new table rather than clearing it.
   */
  protected Hashtable htDD_NetFlowTest = new Hashtable();

  /**
   * Multiplier from bytes to megabytes of 2^20 bytes; 2097152 bytes times this gives 2.0.
   */
  private static final double bytesPerMB = 1.0 / 1048576.0;
  /**
   * Multiplier from bytes to megabits, one megabit being 2^20 bits or 131072 bytes; 2097152 bytes
   * times this gives 16.0.
   */
  private static final double bytesPerMb = 1.0 / (1048576.0 / 8.0);
  /**
   * Multiplier from bits to megabits; the per-interface values of the second table are scaled with
   * it, so 104857600 gives 100.0.
   */
  private static final double bitsPerMb = 1.0 / 1048576.0;

  private String reportHostnames = null;
  private boolean isReportHostnames = false;
  private String reportBWLimit = null;
  /**
   * Minimum share in percent that a flow must reach on at least one side to be reported; 0.0 turns
   * the filter off.
   */
  private double bandwidthLimit = 0.0;
  /**
   * Raw limit text: null or "all" reports every flow, and anything else is parsed as an integer
   * count in computeMeasures.
   */
  private String reportNoOfFlows = null;
  private String ignoreLocalTraffic = null;
  private boolean isIgnoreLocalTraffic = false;
  /**
   * When false, the interface bandwidth rate and both utilisation percentages are sent as -5.0
   * instead of their computed values.
   */
  private boolean reportIfBandwidth = false;

  /**
   * Public and static, so every instance shares it: maps each reportingName to a Hashtable from
   * interface name to a flat list of flow entries. The end of each complete computeMeasures run
   * replaces that entry.
   */
  public static Hashtable htDD_networkinterface = new Hashtable();

  /**
   * Mirrors reportNoOfFlows; false makes computeMeasures sort the flows and cap how many are
   * reported.
   */
  private boolean isAllFlows = true;

  /**
   * Static port-to-service tables used by findPort. The first constructor that finds them empty
   * fills them, and all instances share them afterwards.
   */
  private static Hashtable tcpPortMap = new Hashtable();
  private static Hashtable udpPortMap = new Hashtable();

  public NetFlowTest(String[] args) {
    super(args);
    // Keys are port numbers as text because findPort looks them up with the raw port string from
    // the flow data.
    if(tcpPortMap.size() == 0) {
      tcpPortMap.put("80", "http");
      tcpPortMap.put("443", "https");
      tcpPortMap.put("110", "pop3");
      tcpPortMap.put("143", "imap");
      tcpPortMap.put("25", "smtp");
      tcpPortMap.put("995", "spop3");
      tcpPortMap.put("993", "simap4");
      tcpPortMap.put("465", "ssmtp");
      tcpPortMap.put("23", "telnet");
    }
    if(udpPortMap.size() == 0) {
      udpPortMap.put("8200", "gotomeeting");
    }
    // SNMP settings are taken straight from the parameters, with no checks or defaults applied
    // here.
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    community = getValueForParam("snmpCommunity");

    String valueForParam = getValueForParam("Report_Interface_Bandwidth");

    // Boolean parameters accept "true" or "yes" in any case; any other value, including a missing
    // one, leaves the flag false.
    if(valueForParam != null &&
       (valueForParam.equalsIgnoreCase("true") ||
        valueForParam.equalsIgnoreCase("yes"))) {
      reportIfBandwidth = true;
    }
    reportHostnames = getValueForParam("Report_Hostnames");

    if((reportHostnames != null) &&
       ((reportHostnames.equalsIgnoreCase("true")) ||
        (reportHostnames.equalsIgnoreCase("yes")))) {
      isReportHostnames = true;
    }

    setReportNames(isReportHostnames);

    ignoreLocalTraffic = getValueForParam("Ignore_Local_Traffic");

    if((ignoreLocalTraffic != null) &&
       ((ignoreLocalTraffic.equalsIgnoreCase("true")) ||
        (ignoreLocalTraffic.equalsIgnoreCase("yes")))) {
      isIgnoreLocalTraffic = true;
    }
    reportBWLimit = getValueForParam("Minimum_flow_percent");

    // "none", a missing value and a malformed number all leave the limit at 0.0, which turns the
    // filter off; the malformed case also prints a stack trace.
    if((reportBWLimit != null) && (!reportBWLimit.equalsIgnoreCase("none"))) {

      try {
        bandwidthLimit = Double.parseDouble(reportBWLimit);
      } catch(NumberFormatException nfe) {
        bandwidthLimit = 0.0;
        nfe.printStackTrace();
      }
    }

    reportNoOfFlows = getValueForParam("Report_No_Of_Flows_limit");

    // Only the keyword is checked here. A non-numeric limit is found later in computeMeasures,
    // where it falls back to reporting all flows.
    if((reportNoOfFlows == null) ||
       (reportNoOfFlows.equalsIgnoreCase("all"))) {
      isAllFlows = true;
    } else {
      isAllFlows = false;
    }

    isNewDynamicInfoTest = true;
  }

  //Method for freeing any data used by the test.
  public void freeTest() {
    // Replacing the table drops the last run's flow details; htDD_networkinterface is left as it
    // is.
    htDD_NetFlowTest = new Hashtable();
  }

  //Method for computing the new values for the measures specific to the monitor  
  public void computeMeasures(Hashtable options) {
    // Each table starts empty, so when no usable entry exists the emptiness checks below end the
    // run rather than a null dereference.
    Hashtable ipAddresses = new Hashtable();
    Hashtable ipAddresses2 = new Hashtable();
    Hashtable pktsHt = new Hashtable();
    Hashtable macHt = new Hashtable();
    Hashtable bytesHt = new Hashtable();
    Hashtable protocolHt = new Hashtable();

    ArrayList totalHashAL = null;

    Hashtable tmpDD_networkinterfaceHt =
      (Hashtable)htDD_networkinterface.get(reportingName);

    // A new table is used whether or not one was stored before, so interface lists never carry
    // over between runs. On the first run for a reportingName, the empty table is published at
    // once.
    Hashtable ddHt;
    if(tmpDD_networkinterfaceHt == null) {

      ddHt = new Hashtable();
      htDD_networkinterface.put(reportingName, ddHt);
    } else {
      ddHt = new Hashtable();
    }

    // totalHash is read only after this call returns, so the data collectMetrics leaves there is
    // what this run reports.
    collectMetrics();

    int size = 0;
    if((totalHash != null) && (reportingName != null)) {

      totalHashAL = (ArrayList)totalHash.get(reportingName);

      if(totalHashAL != null) {
        size = totalHashAL.size();
      } else {
        // Returning here, before htDD_NetFlowTest is reset, keeps the previous run's flow details
        // and interface table in place.
        return;
      }

      // The list needs at least six tables; with five or fewer the locals stay empty and the
      // checks below return after clearing htDD_NetFlowTest. By position the tables are: key to
      // interface name, key to a speed value scaled by bitsPerMb, prefix-keyed flow values, flow
      // key to source address, flow key to destination address, and address to hostname.
      if(totalHashAL != null && size > 5) {

        ipAddresses = (Hashtable)totalHashAL.get(0);
        ipAddresses2 = (Hashtable)totalHashAL.get(1);
        pktsHt = (Hashtable)totalHashAL.get(2);
        macHt = (Hashtable)totalHashAL.get(3);
        bytesHt = (Hashtable)totalHashAL.get(4);
        protocolHt = (Hashtable)totalHashAL.get(5);
      }
    }

    // Cleared only once a list was found for reportingName, so both early returns below leave this
    // run with no flow details.
    htDD_NetFlowTest = new Hashtable();

    if((ipAddresses == null) || (ipAddresses.size() == 0)) {
      return;
    }

    if((ipAddresses2 == null) || (ipAddresses2.size() == 0)) {
      return;
    }

    int unique_instance_count = 0;

    if(ipAddresses != null) {
      unique_instance_count = ipAddresses.size();
    }
    // Hashtable enumeration order is arbitrary, so index positions in these arrays carry no
    // meaning.
    String[] unique_instance_id = new String[unique_instance_count];
    String[] unique_instance_mapping = new String[unique_instance_count];
    int k = 0;

    if((ipAddresses != null) && (unique_instance_count > 0)) {
      Enumeration e = ipAddresses.keys();
      while(e.hasMoreElements()) {
        String unique_instance = (String)e.nextElement();
        unique_instance_mapping[k] = unique_instance;

        String unique_instance_name = (String)ipAddresses.get(unique_instance);

        if(unique_instance_name == null) {
          continue;
        }
        unique_instance_id[k] = unique_instance_name;
        k++;
      }
    }

    int unique_instance_count2 = 0;

    if(ipAddresses2 != null) {
      unique_instance_count2 = ipAddresses2.size();
    }
    // Parallel arrays of the second table's keys and values; later loops scan them linearly to
    // find the speed value for an interface key.
    String[] unique_instance_id2 = new String[unique_instance_count2];
    String[] unique_instance_mapping2 = new String[unique_instance_count2];
    int k2 = 0;

    if((ipAddresses2 != null) && (unique_instance_count2 > 0)) {
      Enumeration e = ipAddresses2.keys();
      while(e.hasMoreElements()) {
        String unique_instance2 = (String)e.nextElement();
        unique_instance_mapping2[k2] = unique_instance2;

        String unique_instance_name2 =
          (String)ipAddresses2.get(unique_instance2);

        unique_instance_id2[k2] = unique_instance_name2;
        k2++;

      }
    }

    Hashtable bytesOutMapHt = new Hashtable();
    Hashtable macOutMapHt = new Hashtable();
    Hashtable macInMapHt = new Hashtable();
    Hashtable bytesInMapHt = new Hashtable();
    Hashtable protocolOutMapHt = new Hashtable();
    Hashtable pktInMapHt = new Hashtable();
    Hashtable pktOutMapHt = new Hashtable();

    // Keys here have the form "<prefix>.<flow key>". The leading digits choose the target map, and
    // the text after the first dot becomes the key, so "24.abc" stores its value in pktOutMapHt
    // under "abc"; other prefixes are ignored. Later code uses bytesOutMapHt and bytesInMapHt
    // values as source and destination ports, pktOutMapHt values as byte counts, protocolOutMapHt
    // values as the protocol number, and macOutMapHt and macInMapHt values as interface keys.
    if(pktsHt != null) {
      Enumeration enum_instance_mapping = pktsHt.keys();
      while(enum_instance_mapping.hasMoreElements()) {
        String key3 = (String)enum_instance_mapping.nextElement();

        if(key3.startsWith("10")) {
          String val3 = (String)pktsHt.get(key3);
          bytesOutMapHt.put(key3.substring(key3.indexOf(".") + 1), val3);
        } else if(key3.startsWith("11")) {
          String val3 = (String)pktsHt.get(key3);
          bytesInMapHt.put(key3.substring(key3.indexOf(".") + 1), val3);
        } else if(key3.startsWith("24")) {
          String val3 = (String)pktsHt.get(key3);
          pktOutMapHt.put(key3.substring(key3.indexOf(".") + 1), val3);
        } else if(key3.startsWith("25")) {
          String val3 = (String)pktsHt.get(key3);
          pktInMapHt.put(key3.substring(key3.indexOf(".") + 1), val3);
        } else if(key3.startsWith("19")) {
          String val3 = (String)pktsHt.get(key3);
          protocolOutMapHt.put(key3.substring(key3.indexOf(".") + 1), val3);
        } else if(key3.startsWith("14")) {
          String val3 = (String)pktsHt.get(key3);
          macOutMapHt.put(key3.substring(key3.indexOf(".") + 1), val3);
        } else if(key3.startsWith("15")) {
          String val3 = (String)pktsHt.get(key3);
          macInMapHt.put(key3.substring(key3.indexOf(".") + 1), val3);
        }

      }
    }

    int top20_unique_instance_count = 0;
    int top20_unique_instance_count2 = 0;

    if(pktOutMapHt != null) {
      top20_unique_instance_count = pktOutMapHt.size();
    }
    // Flow keys and their pktOutMapHt values held in parallel arrays. A value that is not a number
    // throws NumberFormatException out of computeMeasures, since this parse is not caught.
    String[] top20_unique_instance_id = new String[top20_unique_instance_count];
    double[] top20_unique_instance_id2 = new double[top20_unique_instance_count];
    int k3 = 0;

    if(pktOutMapHt != null) {
      Enumeration e = pktOutMapHt.keys();
      while(e.hasMoreElements()) {
        String top20_unique_instance = (String)e.nextElement();
        top20_unique_instance_id[k3] = top20_unique_instance;
        top20_unique_instance_id2[k3] =
            Double.parseDouble((String)pktOutMapHt.get(top20_unique_instance));
        k3++;
      }
    }

    int top20_unique_instance_length = top20_unique_instance_id2.length;
    if(!isAllFlows) {

      // Sort flows by descending value so the largest come first
      for(int i = 0; i < (top20_unique_instance_length); i++) {
        double v1 = 0.0;
        String k1 = null;
        for(int j = i + 1; j < (top20_unique_instance_length); j++) {
          // Both arrays swap together so each key stays with its value; values 3, 9, 5 become 9,
          // 3, 5 after the first pass and 9, 5, 3 after the second.
          if(top20_unique_instance_id2[i] < top20_unique_instance_id2[j]) {
            v1 = top20_unique_instance_id2[i];
            top20_unique_instance_id2[i] = top20_unique_instance_id2[j];
            top20_unique_instance_id2[j] = v1;

            k1 = top20_unique_instance_id[i];
            top20_unique_instance_id[i] = top20_unique_instance_id[j];
            top20_unique_instance_id[j] = k1;
          }
        }
      }
    }

    int top20_unique_instance_count_reduced = top20_unique_instance_id.length;

    int top20_slice_index_counter = 0;

    if(!isAllFlows) {
      try {
        // The limit is clamped to the number of flows, so 20 with 7 flows gives 7. A non-integer
        // limit falls back to all flows, and 0 or a negative number lets the reporting loop emit
        // nothing.
        top20_slice_index_counter = Integer.parseInt(reportNoOfFlows);

        if(top20_slice_index_counter > top20_unique_instance_count) {
          top20_slice_index_counter = top20_unique_instance_count;
        }
      } catch(NumberFormatException nfe) {
        top20_slice_index_counter = top20_unique_instance_count;
        nfe.printStackTrace();
      }
    } else {
      top20_slice_index_counter = top20_unique_instance_count;
    }

    //total hashtable
    Hashtable totalHashMap = new Hashtable();

    boolean assignZero = true;

    // macHt and bytesHt come from totalHash and may be null there. Without them no flow is summed
    // or reported, though the interface table is still stored at the end.
    if((pktOutMapHt == null) || (macHt == null) || (bytesHt == null)) {
      assignZero = false;
    }

    // Sum the flow values per "in:"/"out:" interface key
    if(assignZero) {

      // Totals cover every flow, not only the reported ones, so the shares below are fractions of
      // all traffic on an interface key. Flows missing a port, having port "0" or lacking an
      // interface key are skipped, the same tests the reporting loop applies.
      for(int pp = 0; pp < top20_unique_instance_id.length; pp++) {

        String srcIpNoStr = null;
        if(bytesOutMapHt != null) {
          srcIpNoStr = (String)bytesOutMapHt.get(top20_unique_instance_id[pp]);
        }
        if(srcIpNoStr == null) {
          continue;
        }

        String dstIpNoStr = null;
        if(bytesInMapHt != null) {
          dstIpNoStr = (String)bytesInMapHt.get(top20_unique_instance_id[pp]);
        }

        if(dstIpNoStr == null) {
          continue;
        }

        if(((srcIpNoStr != null) && (srcIpNoStr.equals("0"))) ||
           ((dstIpNoStr != null) && (dstIpNoStr.equals("0")))) {
          continue;
        }

        String srcMACtmp = null;
        if(macOutMapHt != null) {
          srcMACtmp = (String)macOutMapHt.get(top20_unique_instance_id[pp]);
        }

        String dstMACtmp = null;
        if(macInMapHt != null) {
          dstMACtmp = (String)macInMapHt.get(top20_unique_instance_id[pp]);
        }

        if(((srcMACtmp == null) || (dstMACtmp == null)) ||
           (srcMACtmp.length() == 0) || (dstMACtmp.length() == 0)) {
          continue;
        }

        String key1 = "in:" + srcMACtmp;
        String key2 = "out:" + dstMACtmp;

        if(pktOutMapHt != null) {
          String bytesStr = (String)pktOutMapHt.get(top20_unique_instance_id[pp]);
          if(bytesStr != null) {

            double bytesData = -5.0;
            try {
              bytesData = Double.parseDouble(bytesStr);
            } catch(NumberFormatException nfe) {
              continue;
            }

            // Merge rule: a missing or non-positive total is replaced by the new value, a positive
            // total grows by a non-negative value, and a negative value replaces the total. Values
            // 300 then 200 give 500, a following -1 gives -1, and a following 50 gives 50.
            Double tempEntry = (Double)totalHashMap.get(key1);
            if(tempEntry == null) {
              totalHashMap.put(key1, new Double(bytesData));
            } else {
              double temp = tempEntry.doubleValue();
              if(temp <= 0.0) {
                totalHashMap.put(key1, new Double(bytesData));
              } else {
                if(bytesData >= 0.0) {
                  totalHashMap.put(key1, new Double(temp + bytesData));
                } else {
                  totalHashMap.put(key1, new Double(bytesData));
                }
              }
            }

            // The same rule applied to the destination side, keyed by "out:" plus the destination
            // interface key.
            tempEntry = (Double)totalHashMap.get(key2);
            if(tempEntry == null) {
              totalHashMap.put(key2, new Double(bytesData));
            } else {
              double temp = tempEntry.doubleValue();
              if(temp <= 0.0) {
                totalHashMap.put(key2, new Double(bytesData));
              } else {
                if(bytesData >= 0.0) {
                  totalHashMap.put(key2, new Double(temp + bytesData));
                } else {
                  totalHashMap.put(key2, new Double(bytesData));
                }
              }
            }
          }
        }
      }
    }

    // Build one measure per flow, up to the configured number of flows
    int flowID = 1;
    // flowID counts reported flows from 1 and rises only after a flow is stored. The loop
    // therefore stops after top20_slice_index_counter flows have been emitted, and skipped flows
    // don't use up the limit.
    if(assignZero) {

      for(int index = 0;
          (index < top20_unique_instance_id.length) && (flowID <= top20_slice_index_counter);
          index++) {

        String srcName = null;
        String dstName = null;
        String srcNameIPAddr = null;
        String dstNameIPAddr = null;
        String srcNameHostName = null;
        String dstNameHostName = null;

        // With hostnames on, the source address is looked up in the address-to-hostname table, and
        // the hostname is used when present, else the address. Without hostnames the address is
        // used as is. A flow with no source address is skipped either way.
        if(isReportHostnames) {
          String srcIp = (String)macHt.get(top20_unique_instance_id[index]);

          if(srcIp == null) {
            continue;
          }
          srcNameHostName = (String)protocolHt.get(srcIp);
          if(srcNameHostName != null) {
            srcName = srcNameHostName;
          } else {
            srcName = srcIp;
          }
        } else {
          srcName = (String)macHt.get(top20_unique_instance_id[index]);
          if(srcName == null) {
            continue;
          }

        }

        String dstIp = null;
        if(isReportHostnames) {
          dstIp = (String)bytesHt.get(top20_unique_instance_id[index]);
          if(dstIp == null) {
            continue;
          }
          dstNameHostName = (String)protocolHt.get(dstIp);
          if(dstNameHostName != null) {
            dstName = dstNameHostName;
          } else {
            dstName = dstIp;
          }
        } else {
          dstName = (String)bytesHt.get(top20_unique_instance_id[index]);

          if(dstName == null) {
            continue;
          }
        }

        String protocolInNo = null;
        String protocolOutNo = null;

        if((srcName != null) && (dstName != null)) {
          if(bytesOutMapHt != null) {
            protocolInNo =
                (String)bytesOutMapHt.get(top20_unique_instance_id[index]);
          }
          if(bytesInMapHt != null) {
            protocolOutNo =
                (String)bytesInMapHt.get(top20_unique_instance_id[index]);
          }
          // The ports become part of the flow name; a flow with either port missing or "0" is
          // skipped, matching the summing pass.
          if((protocolInNo == null) || (protocolOutNo == null) ||
             (protocolInNo.equals("0")) || (protocolOutNo.equals("0"))) {
            continue;
          }

          double ifBandwidth = 0;
          String pktData = null;

          double pktInBytes = 0;
          double pktInMb = 0;

          double outMbIn = 0;
          String mbInStr = null;

          if(pktOutMapHt != null) {
            pktData = (String)pktOutMapHt.get(top20_unique_instance_id[index]);
          }

          if(pktData != null) {
            try {
              // A malformed byte count prints a stack trace and leaves 0, so the flow is still
              // reported with zero traffic. For 2097152 bytes, pktInMb is 2.0 and ifBandwidth 16.0
              // Mb.
              pktInBytes = Double.parseDouble(pktData);
            } catch(NumberFormatException nfe) {
              nfe.printStackTrace();
            }
            pktInMb = pktInBytes * bytesPerMB;
            ifBandwidth = pktInBytes * bytesPerMb;

            srcNameIPAddr = srcName + ":" + protocolInNo;
            dstNameIPAddr = dstName + ":" + protocolOutNo;

            String protocolData = null;
            if(pktInMapHt != null) {
              protocolData =
                  (String)pktInMapHt.get(top20_unique_instance_id[index]);
            }
            // The flow goes on only when a pktInMapHt value and a protocolOutMapHt value exist and
            // both interface keys are non-empty. Otherwise it is dropped without counting toward
            // the limit.
            if(protocolData != null) {
              String ifSpeedData = null;

              if(protocolOutMapHt != null) {
                ifSpeedData =
                    (String)protocolOutMapHt.get(top20_unique_instance_id[index]);
              }

              if(ifSpeedData != null) {
                String srcMACtmp = null;
                if(macOutMapHt != null) {
                  srcMACtmp =
                      (String)macOutMapHt.get(top20_unique_instance_id[index]);
                }

                if(srcMACtmp != null && (srcMACtmp.length() != 0)) {
                  try {
                    Double.parseDouble(srcMACtmp);
                  } catch(NumberFormatException nfe) {
                    nfe.printStackTrace();
                  }
                  String name11 = "in:" + srcMACtmp;

                  String dstMACtmp = null;
                  if(macInMapHt != null) {
                    dstMACtmp =
                        (String)macInMapHt.get(top20_unique_instance_id[index]);
                  }
                  if(dstMACtmp != null && (dstMACtmp.length() != 0)) {
                    String ifSpeed2_in = "out:" + dstMACtmp;
                    try {
                      Double.parseDouble(dstMACtmp);
                    } catch(NumberFormatException nfe) {
                      nfe.printStackTrace();
                    }

                    String srcIfName = null;
                    String dstIfName = null;
                    String srcSpeedInData = null;
                    String dstSpeedOutData = null;

                    // Linear scan of the second table's keys. On a match the interface name comes
                    // from the first table and the speed value from the second; with no match
                    // srcSpeedInData stays null and the flow is dropped.
                    for(int index2 = 0; index2 < unique_instance_count2; index2++) {
                      if(srcMACtmp.equals(unique_instance_mapping2[index2])) {
                        srcIfName = (String)ipAddresses.get(srcMACtmp);
                        srcSpeedInData = unique_instance_id2[index2];
                        break;
                      }
                    }

                    double srcSpeedBytes = 0;
                    if(srcSpeedInData != null) {
                      try {
                        srcSpeedBytes = Double.parseDouble(srcSpeedInData);
                      } catch(NumberFormatException nfe) {
                        nfe.printStackTrace();
                      }
                      // Source utilisation is ifBandwidth as a percentage of the interface speed
                      // in Mb, left at 0 when the speed is 0. For example, 16 Mb over 104857600
                      // bits (100 Mb) gives 16.0.
                      double srcSpeedMb = srcSpeedBytes * bitsPerMb;
                      mbInStr = new Double(srcSpeedMb).toString();
                      double srcSpeedIn = 0;
                      if(srcSpeedMb != 0.0) {
                        srcSpeedIn = ifBandwidth * 100.0 / srcSpeedMb;
                      }

                      // The destination lookup mirrors the source one. With isIgnoreLocalTraffic
                      // on, the test below drops a flow only when the source name is non-null and
                      // equals the destination name.
                      for(int index2 = 0; index2 < unique_instance_count2; index2++) {
                        if(dstMACtmp.equals(unique_instance_mapping2[index2])) {
                          dstIfName = (String)ipAddresses.get(dstMACtmp);
                          dstSpeedOutData = unique_instance_id2[index2];
                          break;
                        }
                      }

                      // Skip flows between two ports of the same interface when configured
                      if(!isIgnoreLocalTraffic || (srcIfName == null) ||
                         !srcIfName.equals(dstIfName)) {
                        double dstSpeedBytes = 0;
                        if(dstSpeedOutData != null) {
                          try {
                            dstSpeedBytes = Double.parseDouble(dstSpeedOutData);
                          } catch(NumberFormatException nfe) {
                            nfe.printStackTrace();
                          }
                          double dstSpeedMb = dstSpeedBytes * bitsPerMb;
                          String mbOutStr = new Double(dstSpeedMb).toString();
                          double dstSpeedOut = 0;
                          if(dstSpeedMb != 0.0) {
                            dstSpeedOut = ifBandwidth * 100.0 / dstSpeedMb;
                          }
                          // Both percentages are capped at 100, so 150 Mb of traffic on a 100 Mb
                          // interface reports 100.
                          if(srcSpeedIn > 100.0) {
                            srcSpeedIn = 100.0;
                          }
                          if(dstSpeedOut > 100.0) {
                            dstSpeedOut = 100.0;
                          }

                          // Positive megabyte values are multiplied by 1024, so 2.0 is reported as
                          // 2048.0; zero passes through unchanged.
                          outMbIn = pktInMb;
                          if(outMbIn > 0) {
                            outMbIn = outMbIn * 1024;
                          }

                          ArrayList data2 = new ArrayList();

                          // Measure values in order: traffic, the pktInMapHt value, source share,
                          // destination share, interface bandwidth rate, protocol value, source
                          // utilisation and destination utilisation. -5.0 marks a value that is
                          // missing or could not be parsed from text.
                          try {
                            data2.add(new Double(outMbIn));
                          } catch(Exception e1) {
                            data2.add(new Double(-5.0));
                          }
                          try {
                            data2.add(new Double(protocolData));
                          } catch(Exception e12) {
                            data2.add(new Double(-5.0));
                          }

                          double v1 = -5.0;
                          double temp_double = -5.0;
                          // Share of the source interface total taken by this flow, in percent and
                          // capped at 100. It stays -5.0 when the total is missing or not
                          // positive; for example, 2 MB of an 8 MB total gives 25.0.
                          Double tempEntry = (Double)totalHashMap.get(name11);
                          if(tempEntry != null) {
                            temp_double = tempEntry.doubleValue() * bytesPerMB;
                          }
                          if((pktInMb >= 0.0) && (temp_double > 0.0)) {
                            v1 = (pktInMb / temp_double) * 100;
                            if(v1 > 100.0) {
                              v1 = 100.0;
                            }
                          }

                          double ifSpeedBytes2 = -5.0;

                          double temp_double2 = -5.0;
                          // The same share computed against the total summed under "out:" plus the
                          // destination interface key.
                          tempEntry = (Double)totalHashMap.get(ifSpeed2_in);
                          if(tempEntry != null) {
                            temp_double2 = tempEntry.doubleValue() * bytesPerMB;
                          }
                          if((pktInMb >= 0.0) && (temp_double2 > 0.0)) {
                            ifSpeedBytes2 = (pktInMb / temp_double2) * 100;
                            if(ifSpeedBytes2 > 100.0) {
                              ifSpeedBytes2 = 100.0;
                            }
                          }
                          // The limit drops a flow only when both shares are valid and both fall
                          // below it. With a limit of 10, shares of 5 and 20 keep the flow, and a
                          // -5.0 share on either side always keeps it.
                          if(bandwidthLimit > 0) {
                            if((bandwidthLimit > v1) && (bandwidthLimit > ifSpeedBytes2) &&
                               (v1 >= 0.0) && (ifSpeedBytes2 >= 0.0)) {
                              continue;
                            }
                          }

                          data2.add(new Double(v1));
                          data2.add(new Double(ifSpeedBytes2));

                          if(reportIfBandwidth) {
                            try {
                              data2.add(new Double(ifBandwidth));
                            } catch(Exception e1) {
                              data2.add(new Double(-5.0));
                            }
                          } else {
                            data2.add(new Double(-5.0));
                          }

                          try {
                            data2.add(new Double(ifSpeedData));
                          } catch(Exception e1) {
                            data2.add(new Double(-5.0));
                          }

                          // findPort turns port numbers into service names using the protocol
                          // value, so a key reads like "src:https to dst:52000".
                          String name1 = findPort(ifSpeedData, protocolInNo);
                          String name2 = findPort(ifSpeedData, protocolOutNo);
                          name1 = srcName + ":" + name1;
                          name2 = dstName + ":" + name2;

                          if(reportIfBandwidth) {
                            try {
                              data2.add(new Double(srcSpeedIn));
                            } catch(Exception e14) {
                              data2.add(new Double(-5.0));
                            }

                            try {
                              data2.add(new Double(dstSpeedOut));
                            } catch(Exception e153) {
                              data2.add(new Double(-5.0));
                            }
                          } else {
                            data2.add(new Double(-5.0));
                            data2.add(new Double(-5.0));
                          }

                          String newKey = name1 + " to " + name2;

                          // Keys over 120 characters are cut to their first 120 plus "...", 123
                          // characters in all.
                          if((newKey != null) && (newKey.length() > 120)) {
                            String tempData = newKey.substring(0, 120);
                            newKey = tempData + "...";
                          }
                          addNewMeasure(newKey, data2);

                          ArrayList data = new ArrayList();
                          data.add(srcIfName);
                          data.add(mbInStr);
                          data.add(dstIfName);
                          data.add(mbOutStr);

                          ArrayList flowInfo = new ArrayList();
                          ArrayList alIn = new ArrayList();
                          ArrayList alOut = new ArrayList();

                          if((data2 != null) && (data2.size() > 0)) {
                            // flowSrcDst is the text before the first space and flowProtocol the
                            // text after the last one. These are the source and destination
                            // "name:port" parts when the names hold no spaces.
                            String flowSrcDst = newKey.substring(0, newKey.indexOf(" "));
                            String flowProtocol =
                              newKey.substring(newKey.lastIndexOf(" "), newKey.length());

                            flowInfo.add(flowSrcDst);
                            flowInfo.add(flowProtocol.trim());
                            flowInfo.add((Double)data2.get(0));
                            flowInfo.add((Double)data2.get(1));

                            // Per-interface lists accumulate all flows seen in this run
                            alIn = (ArrayList)ddHt.get(srcIfName);
                            if(alIn == null) {
                              alIn = new ArrayList();
                            }
                            alOut = (ArrayList)ddHt.get(dstIfName);
                            if(alOut == null) {
                              alOut = new ArrayList();
                            }
                            // Each flow appends six entries to the source interface list, ending
                            // in the source share and "IN". It appends six to the destination
                            // list, ending in the destination share and "OUT", so each flow fills
                            // a fixed block of six.
                            alIn.addAll(flowInfo);
                            alOut.addAll(flowInfo);

                            alIn.add((Double)data2.get(2));
                            alIn.add("IN");

                            alOut.add((Double)data2.get(3));
                            alOut.add("OUT");
                          }

                          if(newKey != null && (newKey.length() > 0) && (data != null)) {
                            htDD_NetFlowTest.put(newKey, data);
                            // Storing the lists back makes a list created for this flow visible to
                            // later flows on the same interface in this run.
                            ddHt.put(srcIfName, alIn);
                            ddHt.put(dstIfName, alOut);
                          }
                          flowID = flowID + 1;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }

      }

    }

    // Publishes this run's interface lists under reportingName, replacing the previous table. The
    // early returns above skip this step.
    htDD_networkinterface.put(reportingName, ddHt);
  }

  /**
   * Runs computeMeasures every second without end, passing an empty options table. Any exception
   * is dropped and the loop continues.
   */
  public static void main(String args[]) {
    NetFlowTest obj = new NetFlowTest(args);

    while(true) {
      try {
        Thread.sleep(1000);
        obj.computeMeasures(new Hashtable());
      } catch(Exception er) {}
    }
  }

  // Protocol numbers: 6 = TCP, 17 = UDP
  private String findPort(String protocol, String port) {
    // Unknown ports, and protocols other than "6" and "17", come back unchanged. ("17", "53")
    // gives "53", while ("17", "8200") gives "gotomeeting".
    if(protocol.equals("6")) {
      String retVal = (String)tcpPortMap.get(port);
      if(retVal == null) {
        return port;
      }
      return retVal;
    } else if(protocol.equals("17")) {
      String retVal = (String)udpPortMap.get(port);
      if(retVal == null) {
        return port;
      }
      return retVal;
    }
    return port;
  }
}
