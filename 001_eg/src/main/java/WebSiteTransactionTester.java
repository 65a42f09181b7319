/*
 * Runs a loop that executes web-site transaction tests each measure period, keeps only results
 * whose site and transaction exist in the agent topology, and sends them as tab-separated lines to
 * the manager. startTester builds one test per spec through generateTest, which resolves the host
 * to an IP and appends it as "-hostIp", then starts the thread that runs run. Three hashtables
 * cache topology lookups and are replaced whenever the topology reports an update. Results from
 * each valid test are also reported under the invalid tests that isMultiPortServer ties to it.
 */
import com.eg.EgAgentTopoInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WebSiteTransactionTester extends WebAdapterTester {
  private boolean debug = false;
  private EgAgentTopoInfo topoInfo = new EgAgentTopoInfo("agent");
  /**
   * Maps a "reportingName:port" key to the web sites the topology lists for that server;
   * getWebSitesForServer fills it lazily.
   */
  private Hashtable serverSiteMapping = new Hashtable();
  /**
   * Holds only sites already found in the topology, so each later check is one hash lookup.
   */
  private Hashtable validWebSites = new Hashtable();
  /**
   * Keyed by site name followed directly by the transaction string as it arrives in results,
   * separator included.
   */
  private Hashtable validWebTransactions = new Hashtable();

  /**
   * The manager address and port kept here are the destination passed to outputResults at the end
   * of each cycle.
   */
  public WebSiteTransactionTester(ThreadGroup thrdGrp, String instance,
    EgMainAgent agent, String ip, String port, Long id) {
    super(thrdGrp, instance, "WebSiteTransactionTest", agent);
    mgrIp = ip;
    mgrPortNo = port;
  }

  /**
   * generateTest passes measurePeriod / 1000 as "-period", so period is in milliseconds: 300000
   * becomes "-period 300". A spec lacking "-port" or "-host" leaves a null slot in tests, which
   * run skips.
   */
  public void startTester(String testSpecs[], Integer period) {
    measurePeriod = period;
    tests = new WebSiteTransactionTest[testSpecs.length];
    for (int i = 0; i < testSpecs.length; i++) {
      tests[i] = generateTest(testSpecs[i]);
    }
    start();
  }

  public EgTest generateTest(String testSpec) {
    EgTest test = null;
    // The period is appended before tokenizing, so every test gets a "-period" argument without
    // the spec carrying one.
    String ts = new String(testSpec + " -period " + measurePeriod / 1000);
    StringTokenizer st = new StringTokenizer(ts, " ");
    int len = st.countTokens();
    // two extra slots for the "-hostIp <address>" pair appended below
    String args[] = new String[len + 2];
    for (int i = 0; i < len; i++) {
      args[i] = st.nextToken();
    }
    String port = null;
    for (int i = 0; i < len; i++) {
      if (args[i].equals("-port")) {
        port = new String(args[i + 1]);
        break;
      }
    }
    if (port == null) {
      return null;
    }
    String host = null;
    for (int i = 0; i < len; i++) {
      if (args[i].equals("-host")) {
        host = args[i + 1];
        break;
      }
    }
    if (host == null) {
      return null;
    }
    InetAddress addr = null;
    String ip = null;
    // Names are resolved through DNS. An unresolvable name is logged and yields no test.
    if (!isIpAddress(host)) {
      try {
        addr = InetAddress.getByName(host);
      }
      catch (UnknownHostException e) {
        logToErrorFile("ERROR", entity, host + " is not a valid" +
          " Host Name or IpAddress ");
        return null;
      }
      ip = addr.getHostAddress();
    }
    else {
      ip = host;
    }
    args[len] = "-hostIp";
    args[len + 1] = ip;
    test = new WebSiteTransactionTest(args);
    ( (WebSiteTransactionTest) test).host = ip;
    ( (WebSiteTransactionTest) test).port = port;
    return test;
  }

  public void run() {
    long lastMapPop = -1;
    initializeEgTester();
    reinitOnMeasurePeriodChange = true;
    boolean sitesExist = true;
    boolean sitesAndTrans = true;

    String[] webSites = topoInfo.getWebSites();
    if (webSites == null || webSites.length == 0) {
      sitesExist = false;
    }
    // Caches start empty on each run so entries from an earlier topology are not reused.
    validWebSites = new Hashtable();
    validWebTransactions = new Hashtable();
    serverSiteMapping = new Hashtable();

    // check if sitesAndTrans should be set to false
    if (sitesExist) {
      // Stays false unless at least one configured site has a transaction. With no transactions at
      // all the loop only sleeps.
      sitesAndTrans = false;
      for (int k = 0; k < webSites.length; k++) {
        String[] transactions = topoInfo.getTransactionsForWebSite(webSites[k]);
        if (transactions != null && transactions.length != 0) {
          sitesAndTrans = true;
          break;
        }
      }
    }

    String multiPortServers[] = null;
    ArrayList reportingNames = new ArrayList();
    ArrayList oldReportingNames = new ArrayList();
    for (; ; ) {
      // A null return from updateTester is the signal to leave the loop and end the thread.
      tests = updateTester(tests);
      if (tests == null) {
        System.out.println(entity + ": STOPPING TESTER!");
        return;
      }
      // Repeats the startup scan against the new topology and clears all three caches, so lookups
      // made after the change are read afresh.
      if (topoInfo.checkForUpdate()) {
        // topology changed: drop the caches and recheck sites and transactions
        String[] webSitesLoc = topoInfo.getWebSites();
        validWebSites = new Hashtable();
        validWebTransactions = new Hashtable();
        serverSiteMapping = new Hashtable();
        if (webSitesLoc == null || webSitesLoc.length == 0) {
          sitesExist = false;
        }
        else {
          sitesExist = true;
        }

        // check if sitesAndTrans should be set to false
        if (sitesExist) {
          sitesAndTrans = false;
          for (int k = 0; k < webSitesLoc.length; k++) {
            String[] transactionsLoc = topoInfo.getTransactionsForWebSite(
              webSitesLoc[k]);
            if (transactionsLoc != null && transactionsLoc.length != 0) {
              sitesAndTrans = true;
              break;
            }
          }
        }
        multiPortServers = null;
      }
      if (!sitesExist || !sitesAndTrans) {
        suspendTesterForPeriod(measurePeriod);
        continue;
      }
      checkForUniqueTests(tests);
      ArrayList validMsgs = new ArrayList();
      // Collects each distinct reportingName of the non-null tests, valid or not, in test order.
      oldReportingNames = reportingNames;
      reportingNames = new ArrayList();
      for (int i1 = 0; i1 < tests.length; i1++) {
        if (tests[i1] == null) {
          continue;
        }
        if (reportingNames.contains(tests[i1].reportingName)) {
          continue;
        }
        reportingNames.add(tests[i1].reportingName);
      }
      boolean reread = false;
      // Any change in the set of names, ignoring order, asks the tests to reread. The |= below
      // keeps a flag set in an earlier cycle from being cleared here.
      reread = isDiff(reportingNames, oldReportingNames);
      for (int i1 = 0; i1 < tests.length; i1++) {
        if (tests[i1] == null) {
          continue;
        }
        // Invalid tests never execute. They only receive copies of results in the inner loop
        // below.
        if (!tests[i1].isValid) {
          continue;
        }
        ( (WebSiteTransactionTest) tests[i1]).reportingNames = reportingNames;
        ( (WebSiteTransactionTest) tests[i1]).reread |= reread;
        if (!tests[i1].executeTest()) {
          logToErrorFile("ERROR", entity, tests[i1].errorMsg);
        }
        Enumeration keys = tests[i1].results.keys();
        while (keys.hasMoreElements()) {
          String key = (String) keys.nextElement();
          EgResultSet res = (EgResultSet) tests[i1].results.get(key);
          // Elements 0 and 1 are used as the site and the transaction. A result whose index yields
          // null is left in place and not reported.
          String[] siteInfo = getSiteAndInfo(res.index);
          if (siteInfo == null) {
            continue;
          }
          // check if site exists
          if (!isWebSiteValid(siteInfo[0])) {
            // Results for sites or transactions missing from the topology are removed from the
            // test's result table as well as skipped.
            tests[i1].results.remove(key);
            continue;
          }
          // check if transaction exists
          if (!isWebTransactionValid(siteInfo[0], siteInfo[1])) {
            tests[i1].results.remove(key);
            continue;
          }
          // Line layout: name, port, site, transaction, measurement host, time, then a value and
          // threshold state for each measure.
          String msg = tests[i1].reportingName + "\t" + tests[i1].portNo +
            "\t" + siteInfo[0] + "\t" + siteInfo[1] +
            "\t" + tests[i1].measurementHost +
            "\t" + tests[i1].testDateAndTime;
          String vals = "";
          // For values {12, 3} this yields "\t12\t<state0>\t3\t<state1>", where each state comes
          // from the matching threshold.
          for (int j = 0; j < res.values.length; j++) {
            vals += "\t" + res.values[j] + "\t" +
              res.thresholds[j].state;
          }
          // The line is sent only if the topology maps this server:port to the site.
          if (isWebSiteInList(getWebSitesForServer(tests[i1].reportingName + ":" +
            tests[i1].portNo), siteInfo[0])) {
            validMsgs.add(msg + vals);
          }
          // report the same values for the other ports of a multi-port server
          for (int k = 0; k < tests.length; k++) {
            if (tests[k] == null) {
              continue;
            }
            if (k == i1) {
              continue;
            }
            if (tests[k].isValid) {
              continue;
            }
            if ( ( (WebSiteTransactionTest) tests[k]).host == null ||
                ( (WebSiteTransactionTest) tests[k]).port == null) {
              continue;
            }
            if (!isMultiPortServer( ( (WebSiteTransactionTest) tests[k]).host,
                ( (WebSiteTransactionTest) tests[k]).port,
                (WebSiteTransactionTest) tests[i1])) {
              continue;
            }

            if (!isWebSiteInList(getWebSitesForServer(tests[k].reportingName + ":" +
                ( (WebSiteTransactionTest) tests[k]).port), siteInfo[0])) {
              continue;
            }

            String msg1 = tests[k].reportingName + "\t" +
              ( (WebSiteTransactionTest) tests[k]).port + "\t" + siteInfo[0] + "\t" + siteInfo[1] +
              "\t" + tests[k].measurementHost + "\t" + tests[i1].testDateAndTime;
            validMsgs.add(msg1 + vals);
          }
        }
      }
      String msgs[] = new String[validMsgs.size()];
      for (int i1 = 0; i1 < validMsgs.size(); i1++) {
        msgs[i1] = (String) validMsgs.get(i1);
      }
      outputResults(msgs, mgrIp, mgrPortNo);
      suspendTesterForPeriod(measurePeriod);
    }
  }

  /**
   * Only true answers are cached. A missing transaction is looked up in the topology again on
   * every call.
   */
  private boolean isWebTransactionValid(String site, String trans) {
    if (validWebTransactions.containsKey(site + trans)) {
      return true;
    }
    String[] transLoc = topoInfo.getTransactionsForWebSite(site);
    if (transLoc == null || transLoc.length == 0) {
      return false;
    }
    for (int m = 0; m < transLoc.length; m++) {
      // Topology transaction names lack the leading infoFieldSeparator that result transactions
      // carry, so it is prepended before comparing.
      if ( (EgConfigInfo.infoFieldSeparator + transLoc[m]).equals(trans)) {
        Boolean b = new Boolean(true);
        validWebTransactions.put(site + trans, b);
        return true;
      }
    }
    return false;
  }

  /**
   * A null or empty site list never matches.
   */
  private boolean isWebSiteInList(String[] sites, String site) {
    if (sites == null) {
      return false;
    }
    for (int i = 0; i < sites.length; i++) {
      if (sites[i].equals(site)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Misses are not cached, so an unknown site costs a topology call each time.
   */
  private boolean isWebSiteValid(String site) {
    if (validWebSites.containsKey(site)) {
      return true;
    }
    String sites[] = topoInfo.getWebSites();
    if (sites == null) {
      return false;
    }
    for (int i = 0; i < sites.length; i++) {
      if (sites[i].equals(site)) {
        Boolean b = new Boolean(true);
        validWebSites.put(site, b);
        return true;
      }
    }
    return false;
  }

  /**
   * A null answer from the topology is cached too, as an empty list, so the lookup is not retried
   * until the next topology update.
   */
  public String[] getWebSitesForServer(String s) {
    // The first lookup may return null while later ones return the cached empty array.
    // isWebSiteInList treats both as no match.
    if (serverSiteMapping.containsKey(s)) {
      return (String[]) serverSiteMapping.get(s);
    }
    String[] v = topoInfo.getWebSitesForServer(s);
    serverSiteMapping.put(s, v == null ? new String[0] : v);
    return v;
  }

  /**
   * Compares the lists as sets, each size and membership in both directions: [a,b] against [b,a]
   * is no difference, and [a] against [b] is one.
   */
  private boolean isDiff(ArrayList newList, ArrayList olList) {
    if (newList == null && olList == null) {
      return false;
    }
    if (newList == null || olList == null) {
      return true;
    }
    if (newList.size() != olList.size()) {
      return true;
    }
    for (int i = 0; i < newList.size(); i++) {
      if (!olList.contains( (String) newList.get(i))) {
        return true;
      }
    }
    for (int i = 0; i < olList.size(); i++) {
      if (!newList.contains( (String) olList.get(i))) {
        return true;
      }
    }
    return false;
  }
}
