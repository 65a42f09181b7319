/*
 * Polls a storage system for FCP and iSCSI performance counters and turns each pair of consecutive
 * samples into eleven measures per counter instance. computeMeasures fetches both counter sets and
 * checks each protocol's service status through checkStatus. It then divides differences between
 * the current sample and the one kept in prevPerf. prevPerf is shared across calls, so the first
 * call, or the call after an empty sample, reports only the status with -5 placeholders. main
 * repeats the cycle every ten seconds.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDBlkPrtclIOTest extends NAUSDBase {
  /**
   * Twelve FCP counter names passed to getPerfInstance; the iSCSI array below lists the same
   * twelve metrics in the same order.
   */
  private static String[] fcpcounters = {
      "fcp_ops",
      "fcp_latency",
      "fcp_read_ops",
      "fcp_read_latency",
      "fcp_read_data",
      "fcp_write_ops",
      "fcp_write_latency",
      "fcp_write_data",
      "fcp_partner_read_latency",
      "fcp_partner_write_latency",
      "fcp_partner_read_ops",
      "fcp_partner_write_ops"
  };

  private static String[] iscsicounter = {
      "iscsi_ops",
      "iscsi_latency",
      "iscsi_read_ops",
      "iscsi_read_latency",
      "iscsi_read_data",
      "iscsi_write_ops",
      "iscsi_write_latency",
      "iscsi_write_data",
      "iscsi_partner_read_latency",
      "iscsi_partner_write_latency",
      "iscsi_partner_read_ops",
      "iscsi_partner_write_ops"
  };

  /**
   * Set to false after the first unlicensed-protocol message for that protocol, so each message is
   * logged at most once per instance.
   */
  private boolean fcpflag = true;
  private boolean iscsiflag = true;

  /**
   * Eleven values per instance: the service status followed by ten ratios, the size of both the
   * first-run list and FinalList.
   */
  private static final int measureCount = 11;

  private ArrayList prevlist = new ArrayList();

  public NAUSDBlkPrtclIOTest(String[] a_args) {
    super(a_args);
    setMeasureCount(measureCount);
  }

  /**
   * Sample from the previous computeMeasures call, keyed by instance name, with each value being
   * that instance's counter list.
   */
  public Hashtable prevPerf = new Hashtable();

  /**
   * Collects the FCP and iSCSI counters and reports the values computed
   * from the difference to the previous run.
   */
  public void computeMeasures(Hashtable params) {
    NaServer server;

    // Without a connection nothing is reported for this cycle, and prevPerf keeps the older
    // sample.
    if ((server = getConnection()) == null) {
      return;
    }

    Hashtable perf = new Hashtable();

    Hashtable perffcp = getPerfInstance(server, fcpcounters, "fcp", null);

    Hashtable perfiscsi = getPerfInstance(server, iscsicounter, "iscsi", null);

    // Both protocols must return data; if either set is null or empty, perf stays empty, the loop
    // reports nothing, and prevPerf becomes that empty table, so the next call is treated as a
    // first run.
    if (perffcp != null && perffcp.size() > 0 && perfiscsi != null && perfiscsi.size() > 0) {
      perf.putAll(perffcp);
      perf.putAll(perfiscsi);
    }

    if (perf == null) {
      return;
    }

    Enumeration iterator = perf.keys();

    while (iterator.hasMoreElements()) {
      String name = (String) (iterator.nextElement());
      // One service-status request per instance name; -5 means the request failed, 1 means
      // available and 0 means not available.
      int status = checkStatus(server, name);
      if (status == -5) {
        defaultMeasure(name);
        continue;
      }
      if (prevPerf == null || prevPerf.size() == 0) {
        // first run: no previous values to compare against yet
        ArrayList tmpList = new ArrayList();
        // Status goes first; the ten ratio slots are filled with -5 because no differences can be
        // formed yet.
        tmpList.add(Double.valueOf(status));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        tmpList.add(Double.valueOf(-5));
        System.out.println("From 1st measure=======>" + name + "   measure=======>"
            + tmpList);
        addNewMeasure(name, tmpList);
        continue;
      }
      ArrayList newlist = (ArrayList) perf.get(name);
      ArrayList oldlist = (ArrayList) prevPerf.get(name);
      // An instance present in only one of the two samples is skipped and reports nothing this
      // cycle.
      if (oldlist == null || newlist == null) {
        continue;
      }
      ArrayList diffList = getDiffList(newlist, oldlist);

      double nfsread = ((Double) diffList.get(11)).doubleValue();
      double nfswrite = ((Double) diffList.get(12)).doubleValue();

      ArrayList FinalList = new ArrayList();
      Double readLatency;
      Double writeLatency;
      Double avgReadIO;
      Double readData;
      Double avgreadData;
      Double totalWrite;
      Double avgWriteData;
      Double wreadLatency;
      Double avgpReadOps;
      Double avgpWriteOps;
      // Each measure is one diff entry divided by another through divide; for example, entries 1
      // and 0 of 40 and 20 give 2.0. Five measures divide by entry 0, and the rest divide by
      // entries 1, 3, 6, 11 and 12.
      readLatency = divide(diffList.get(1), diffList.get(0));
      avgReadIO = divide(diffList.get(2), diffList.get(1));
      readData = divide(diffList.get(3), diffList.get(0));
      avgreadData = divide(diffList.get(4), diffList.get(3));
      totalWrite = divide(diffList.get(5), diffList.get(0));
      writeLatency = divide(diffList.get(6), diffList.get(0));
      avgWriteData = divide(diffList.get(7), diffList.get(6));
      wreadLatency = divide(diffList.get(8), diffList.get(0));
      avgpReadOps = divide(diffList.get(9), diffList.get(11));
      avgpWriteOps = divide(diffList.get(10), diffList.get(12));
      // Status first, then the ten ratios in the order computed above, for eleven values in total.
      FinalList.add(Double.valueOf(status));
      FinalList.add(readLatency);
      FinalList.add(avgReadIO);
      FinalList.add(readData);
      FinalList.add(avgreadData);
      FinalList.add(totalWrite);
      FinalList.add(writeLatency);
      FinalList.add(avgWriteData);
      FinalList.add(wreadLatency);
      FinalList.add(avgpReadOps);
      FinalList.add(avgpWriteOps);
      System.out.println("From 2nd measure=======>" + name + "   measure=======>"
          + FinalList);
      addNewMeasure(name, FinalList);
    }
    // The current sample becomes the baseline for the next call, even when some instances were
    // skipped.
    prevPerf = (Hashtable)perf.clone();
    closeConnection(server);
  }

  /**
   * Reports all eleven values as -5 for an instance whose service status could not be read.
   */
  private void defaultMeasure(String name) {
    ArrayList defaultList = new ArrayList();
    for (int i = 0; i < measureCount; i++) {
      defaultList.add(Double.valueOf(-5));
    }
    addNewMeasure(name, defaultList);
  }

  /**
   * Returns -5 whenever execONTAPIlog yields an exception, 1 when the reply's is-available child
   * is exactly "true", and 0 for any other value.
   */
  private int checkStatus(NaServer server, String name) {
    int flag = -5;
    NaElement in = null;
    // Any name not starting with fcp is treated as iSCSI.
    if (name.startsWith("fcp")) {
      in = new NaElement("fcp-service-status");
    } else {
      in = new NaElement("iscsi-service-status");
    }
    // execONTAPIlog returns either the reply element or an exception object, so the two are told
    // apart with instanceof.
    Object out = execONTAPIlog(server, in);
    NaElement statusout = null;
    if (out instanceof Exception) {
      if (out instanceof NaAPIFailedException) {
        NaAPIFailedException e = (NaAPIFailedException) out;
        // 13008 is reported when the protocol is not licensed
        if (13008 == (e.getErrno())) {
          if (name.startsWith("fcp")) {
            if (fcpflag) {
              logToErrorFile("INFO", "NAUSDBlkPrtclIOTest",
                  "NaAPIFailedException This test cannot be monitored without FCP License");
              fcpflag = false;
            }
          } else {
            if (iscsiflag) {
              logToErrorFile("INFO", "NAUSDBlkPrtclIOTest",
                  "NaAPIFailedException This test cannot be monitored without ISCSI License");
              iscsiflag = false;
            }

          }
        } else {
          logToErrorFile("INFO", "NAUSDBlkPrtclIOTest",
              "NaAPIFailedException API is not Executing" + e.toString());
        }

      } else {
        logToErrorFile("INFO", "NAUSDBlkPrtclIOTest", "Exception" + out.toString());
      }
    } else {
      statusout = (NaElement) out;
      String value = statusout.getChildContent("is-available");
      if ("true".equals(value)) {
        flag = 1;
      } else {
        flag = 0;
      }
    }
    return flag;
  }

  /**
   * Runs forever, one collection every ten seconds; any exception, including an interrupted sleep,
   * is swallowed and the loop continues.
   */
  public static void main(String[] args) {
    NAUSDBlkPrtclIOTest blkPrtP = new NAUSDBlkPrtclIOTest(args);
    while (true) {
      try {
        blkPrtP.computeMeasures(new Hashtable());
        Thread.currentThread().sleep(10000);
      } catch (Exception e) {
      }
    }
  }
}
