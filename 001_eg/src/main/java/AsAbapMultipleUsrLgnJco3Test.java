/*
 * Counts, across every application server instance of a remote ABAP system reached through JCo,
 * the users logged on more than once, and builds detail lines for each of their sessions. The
 * constructor calls TH_SERVER_LIST to get instance keys of the form instanceNo_host and sets up
 * one destination per instance, recording its name in destTable. computeMeasures clears earlier
 * results and runs getMultiLgnInfo. That method calls TH_USER_LIST on each instance and groups
 * session rows by user and client across all instances. It then fills jCo3MeasureList with three
 * counts and the two detail lists with separator-joined lines.
 */
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Test class to test JCo Functions.
 */
public

class AsAbapMultipleUsrLgnJco3Test extends AsAbapJco3Base {

  private static DecimalFormat dformat = new DecimalFormat("#");
  // time in minutes used to decide whether a session is classified as active
  private long cutoffMins = 0;
  /**
   * Holds three Doubles in a fixed order: users with more than one session, their total sessions,
   * and how many of those sessions are active; addDummyMeasures puts -5 in all three.
   */
  protected ArrayList jCo3MeasureList = new ArrayList();

  /**
   * One line per user with more than one session, in the same 18-field layout as the session
   * lines, with the session and active counts in the last two fields.
   */
  protected ArrayList multipleLogonsDDList = new ArrayList();
  /**
   * One line per session of each such user, 18 fields joined by fieldSep.
   */
  protected ArrayList multipleSessionsDDList = new ArrayList();
  protected Hashtable multipleSessionsDDhash = new Hashtable();

  private ArrayList tempList = new ArrayList();
  /**
   * Static and shared by every instance of the class; it stays empty until the first constructor
   * fills it, and every detail line is joined with it.
   */
  private static String fieldSep = "";
  private static String fieldSepLock = new String("x");

  /**
   * Instance keys such as "00_host1", the two-digit instance number and the host joined by an
   * underscore, in the order TH_SERVER_LIST returned them.
   */
  private ArrayList instances = new ArrayList();


  /**
   * Maps an instance key to the destination name made for it; keys whose destination setup threw
   * have no entry.
   */
  private Hashtable destTable = new Hashtable();

  String instanceDestName = null;
  /**
   * Passed as the connection limits for each per-instance destination, each of which serves a
   * single TH_USER_LIST call per run.
   */
  private static final String MAX_CONCURRENT_CONNS = "2";
  private static final String MAX_IDLE_CONNS = "1";

  public

  AsAbapMultipleUsrLgnJco3Test(String[] params) {
    // Must run first: the fields read below, such as entity, user, pass, clt, saprouter and
    // destName, are not assigned in this class.
    super(params);

    // Any parse failure, including a missing parameter, since Long.parseLong throws
    // NumberFormatException on null, falls back to 10 minutes.
    String valueForParam = getValueForParam("cutoffMins");
    try {
      cutoffMins = Long.parseLong(valueForParam);
      printOut("cutoffmins is " + cutoffMins);
    } catch (Exception ex) {
      printOut("ERROR : cutoffMins value " + valueForParam + " could not be parsed : " + ex.toString() + ". Set to 10");
      cutoffMins = 10;
    }

    // Double-checked initialisation: the outer test skips the lock once the separator is set, and
    // the inner test stops two constructors that both saw it empty from both loading it.
    if (fieldSep.length() == 0) {
      synchronized (fieldSepLock) {
        if (fieldSep.length() == 0) {
          fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
        }
      }
    }

    //step 1 of getting multiple user logons. get the list of inastances to see if it is possible to get them.
    //If not, no point going forward.
    instances = getInstancesList();

    // With no instances, the constructor sets the -5 measures and creates no destinations;
    // getMultiLgnInfo repeats this check on every run.
    if (instances == null || instances.size() == 0) {
      printOut("ERROR : " + entity +
          " Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
      logToErrorFile("ERROR : ", entity, " Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");

      addDummyMeasures();

      return;
    }
    else {
      String instanceKey, instanceNo, host;
      for (int i = 0; i < instances.size(); i++) {
        instanceKey = instances.get(i).toString();
        // Splits at the first underscore, so "00_host1" gives instance number "00" and host
        // "host1".
        instanceNo = instanceKey.substring(0, instanceKey.indexOf("_"));
        host = instanceKey.substring(instanceKey.indexOf("_") + 1, instanceKey.length());
        printOut("DEBUG : " + entity + " Creating destination for Host " + host + "with instance no " + instanceNo);
        // The current time in milliseconds makes the name unique, so each new test object gets its
        // own destinations instead of reusing a name made earlier.
        instanceDestName = reportingName + ":" + portNo + "_" + instanceKey + "_" + System.currentTimeMillis();
        try {
          DestDataPrvdr.checkAndUpdateDestination(instanceDestName, user, pass, instanceNo, clt, host, saprouter, MAX_CONCURRENT_CONNS, idle_close_time, idle_chk_period, MAX_IDLE_CONNS, max_conn_wait);
        }
        catch (Exception e) {
          printOut("ERROR : " + entity + " Exception in checkandupdateDestination = " + e.toString());
          logToErrorFile("ERROR : ", entity, " Exception in checkandupdateDestination = " + e.toString());
          // Skipping leaves this key out of destTable, so the later lookup for it in
          // getMultiLgnInfo returns null.
          continue;
        }
        destTable.put(instances.get(i), instanceDestName);
      }
      printOut("DEBUG : Destinations hashtable in AsAbapMultUsrLgnTest >> ===>" + destTable);
    }

  }


  /**
   * Per instance, it gets the destination and TH_USER_LIST, runs the call between setSessID and
   * endSession, and reads the system timestamp before the session ends. Any failure to get the
   * destination or function, or to run the call, returns from the whole method. The measures then
   * stay as freeTest left them, empty, so getMeasureHashtable returns null. Rows from every
   * instance go into one table keyed by user and client, and the counts are made only after all
   * instances are read.
   */
  private

  void getMultiLgnInfo() {
    JCoDestination destination = null;
    JCoFunction function = null;

    String instance, instanceKey, instanceNo, host;
    String destName;

    ArrayList rowsOfData = new ArrayList();
    ArrayList alOfEntries = new ArrayList();

    //key of hashtable = BNAME_MANDANT -> all instances where the user has a session will be added in the arraylist which
    // will be a member of the hashtable
    Hashtable mandtUsernameHash = new Hashtable();
    // Doubles because they are stored as Double measures; each stays 0 when no user has more than
    // one session.
    double multiple_logons = 0;
    double multiple_sessions = 0;
    double active_sessions_count = 0;
    ArrayList userEntries = null;
    if (instances == null || instances.size() == 0) {
      addDummyMeasures();
      return;
    }
    for (int k = 0; k < instances.size(); k++) {
      instanceKey = instances.get(k).toString();
      instanceNo = instanceKey.substring(0, instanceKey.indexOf("_"));
      host = instanceKey.substring(instanceKey.indexOf("_") + 1, instanceKey.length());
      // Kept per row as the instance column, so sessions of the same user on different instances
      // can be told apart in the detail lines.
      instance = instanceNo;
      destName = (String) destTable.get(instanceKey);
      printOut("destname = " + destName);

      if (instance == null || instance.trim().length() == 0) {
        printOut("ERROR : " + entity + "Instance no is null or empty");
        logToErrorFile("ERROR : ", entity, "Instance no is null or empty");
        continue;
      }

      try {
        destination = JCoDestinationManager.getDestination(destName);
      }
      catch (Exception e) {
        printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
        logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
        return;
      }

      try {
        function = destination.getRepository().getFunction("TH_USER_LIST");
      }
      catch (Exception e) {
        printOut("ERROR : Exception while getting TH_USER_LIST function for destination name " + destName + " : " + e.toString());
        return;
      }

      if (function == null) {
        return;
      }

      long startTime = System.currentTimeMillis();
      try {
        // The timestamp below is read before endSession, inside the same session as the
        // TH_USER_LIST call; the failure paths also call endSession before returning.
        setSessID();
        executeFunction(function, false, destName);
      }
      catch (Exception ex) {
        printOut("Error : Exception while executing TH_USER_LIST : " + ex.toString());
        endSession();
        logToErrorFile("ERROR", entity, "Exception while executing TH_USER_LIST : " + ex.toString());

        return;
      }
      // the SAP system time stamp is used to identify which of the session
      // information is 'active'.
      ArrayList sysTimeStampList = getSystemTimestamp();
      // Without the system time no row can be classed active or inactive, so the run stops with no
      // measures.
      if (sysTimeStampList == null) {
        printOut("ERROR: Unable to get system time stamp. Will not be able to determine active users");
        endSession();
        return;
      }
      endSession();
      String tid, bname, mandt, trcount, term, hostAddr, guiVersion, zeit, activeString, intmodi, extmodi, tcode, trace, stat, protocol, master;
      String userKey;
      int status;
      boolean activeFlag;
      JCoTable usrListTable = null;
      // Falls back to the LIST table; if that lookup also throws, the exception leaves the method
      // uncaught.
      try {
       usrListTable = function.getTableParameterList().getTable("USRLIST");
      }
      catch(Exception e) {
        printOut("Exception while trying to get USRLIST table. : " + e.toString() + ". Trying LIST table instead");
        usrListTable = function.getTableParameterList().getTable("LIST");
      }
      String currLine = null;

      ArrayList currSessionList = null;
      String currdate = null;
      String timeforDD = null;
      ArrayList currInstUserDetails = null;
      tid = null;
      bname = null;
      mandt = null;
      trcount = null;
      term = null;
      hostAddr = null;
      guiVersion = null;
      zeit = null;
      activeString = null;
      intmodi = null;
      extmodi = null;
      tcode = null;
      trace = null;
      stat = null;
      activeFlag = false;
      status = 0;

      for (int i = 0; i < usrListTable.getNumRows(); i++) {
        currInstUserDetails = new ArrayList();
        usrListTable.setRow(i);
        // Only rows of TYPE "4" are treated as sessions; every other row type is skipped.
        if (usrListTable.getString("TYPE").trim().equals("4")) {

        }
        else {
          //this is for listing logging on and off and other non-session details
          continue;
        }

        //for USRLIST, the time is in the format 131324. for those times it has to be converted to 13:13:24
        //or else it would not be possible to parse onward for further conversions to datetime and so on.
        zeit = usrListTable.getString("ZEIT").trim();
        // "131324" becomes "13:13:24"; any other length is passed on unchanged.
        if (zeit.trim().length() == 6) {
          timeforDD = zeit.substring(0, 2) + ":" + zeit.substring(2, 4) + ":" + zeit.substring(4, 6);
        }
        else {
          //if for some stupid reason it is not of the required length, keep as is
          printOut("DEBUG : ZEIT time is lessthan 6 chars. So passing same string to DD");
          timeforDD = zeit;
        }
        mandt = usrListTable.getString("MANDT").trim();
        bname = usrListTable.getString("BNAME").trim();
        // Key joins user and client with an underscore, e.g. "A_B" in client 100 gives "A_B_100";
        // the split below uses the last underscore for this reason.
        userKey = bname + "_" + mandt;
        // Element positions that later code reads by index: 0 TID, 1 BNAME, 2 MANDT, 3 formatted
        // time, 4 TERM, 5 HOSTADDR, 6 active Boolean, 7 instance, 8 TCODE, 9 MASTER, 10 TRACE, 11
        // EXTMODI, 12 INTMODI, 13 STAT, 14 PROTOCOL, 15 GUIVERSION.
        currInstUserDetails.add(usrListTable.getString("TID").trim());
        currInstUserDetails.add(bname);
        currInstUserDetails.add(mandt);
        currInstUserDetails.add(timeforDD);
        currInstUserDetails.add(usrListTable.getString("TERM").trim());
        currInstUserDetails.add(usrListTable.getString("HOSTADDR").trim());
        // The raw six-digit ZEIT is passed, not the colon-formatted value, along with the system
        // timestamp and the cutoff in minutes.
        activeFlag = isClassifiedActive(sysTimeStampList, zeit, cutoffMins);
        currInstUserDetails.add(new Boolean(activeFlag));
        currInstUserDetails.add(instance);

        tcode = usrListTable.getString("TCODE").trim();
        // Blank fields become "-" so that no column of a detail line is empty; StringTokenizer, as
        // used in ddLineToArrayList, merges adjacent separators and would shift the columns.
        if (tcode == null || tcode.trim().length() == 0) {
          tcode = "-";
        }
        currInstUserDetails.add(tcode);

        master = usrListTable.getString("MASTER").trim();
        if (master == null || master.trim().length() == 0) {
          master = "-";
        }
        currInstUserDetails.add(master);

        trace = usrListTable.getString("TRACE").trim();
        if (trace == null || trace.trim().length() == 0) {
          trace = "-";
        }
        currInstUserDetails.add(trace);

        extmodi = usrListTable.getString("EXTMODI").trim();
        if (extmodi == null || extmodi.trim().length() == 0) {
          extmodi = "-";
        }
        currInstUserDetails.add(extmodi);

        intmodi = usrListTable.getString("INTMODI").trim();
        if (intmodi == null || intmodi.trim().length() == 0) {
          intmodi = "-";
        }
        currInstUserDetails.add(intmodi);

        stat = usrListTable.getString("STAT").trim();
        if (stat == null || stat.trim().length() == 0) {
          stat = "-";
        }
        if (!stat.equals("-")) {
          // Only non-blank status codes are mapped; "2" becomes "connected" and any other code
          // "pooled".
          stat = getStatMapping(stat);
        }

        currInstUserDetails.add(stat);

        protocol = usrListTable.getString("PROTOCOL").trim();
        if (protocol == null || protocol.trim().length() == 0) {
          protocol = "-";
        }
        currInstUserDetails.add(protocol);

        guiVersion = usrListTable.getString("GUIVERSION").trim();
        if (guiVersion == null || guiVersion.trim().length() == 0) {
          guiVersion = "-";
        }
        currInstUserDetails.add(guiVersion);

        // Rows from all instances share this table, so a user with one session on each of two
        // instances counts as one user with two sessions.
        userEntries = (ArrayList) mandtUsernameHash.get(userKey);
        if (userEntries == null) {
          userEntries = new ArrayList();
          mandtUsernameHash.put(userKey, userEntries);
        }
        //if the current entry is active, add as the first entry than other active entries of this user already added
        //for ex. if user A has 5 entries 2,3,4 were active and 1,5 were inactive, the order in which they came
        //is 1,2,3,4,5. but while creating report, since the report following a grouping order, results in active session
        // info to be eliminated, the report looks at the first item only for active session(active flag column will always be the last entry for this user)
        //hence multiple active entries would get lost from final report. to eliminate that i add
        //have the condition where if there is another entry for this user, i put the active entry as the
        // first one, so that no active entry gets eliminated and the higest
        //active session count would always be equal to number of rows present in the report with active as yes
        if (activeFlag) {
          userEntries.add(0, currInstUserDetails);
        }
        else {
          userEntries.add(currInstUserDetails);
        }
      }
    }

    ArrayList multipleLogonsList = new ArrayList();
    ArrayList multipleSessionsList = new ArrayList();

    // Hashtable enumeration order is not defined, so the order of users in the detail lists can
    // change from run to run.
    Enumeration enumForList = mandtUsernameHash.keys();
    while (enumForList.hasMoreElements()) {
      userEntries = new ArrayList();
      ArrayList currSessionList = null;
      String userKey = enumForList.nextElement().toString();
      // Split at the last "_", since BNAME may hold an underscore; "A_B" with client 100 comes
      // back as bname "A_B" and mandt "100".
      String bname = userKey.substring(0, userKey.lastIndexOf("_"));
      String mandt = userKey.substring(userKey.lastIndexOf("_") + 1, userKey.length());
      userEntries = (ArrayList) mandtUsernameHash.get(userKey);
      // Only users with two or more entries count. For example, three entries of which one is
      // active add 1 to multiple_logons, 3 to multiple_sessions and 1 to active_sessions_count.
      if (userEntries.size() > 1) {
        multiple_logons++;
        int noOfActive_sessions = 0;
        String activeSessionFlag;
        for (int i = 0; i < userEntries.size(); i++) {
          multiple_sessions++;
          currSessionList = (ArrayList) userEntries.get(i);
          boolean activeFlag = false;
          try {
            // Index 6 holds the Boolean active flag; a missing or non-Boolean value is treated as
            // inactive.
            activeFlag = (Boolean) ( (Boolean) currSessionList.get(6)).booleanValue();
          }
          catch (Exception e) {
            activeFlag = false;
          }
          if (activeFlag) {
            noOfActive_sessions++;
            activeSessionFlag = "Active";
          }
          else {
            // Each session line holds TID, BNAME, MANDT, TERM, HOSTADDR, instance, TCODE, time,
            // MASTER, TRACE, EXTMODI, INTMODI, STAT, PROTOCOL, GUIVERSION and the flag, then two
            // "-" columns that fill the count positions of the per-user line.
            activeSessionFlag = "Inactive";
          }

          //the instance number is added as a separate column after the host address,
          //to differentiate the sessions of the different instances.
          multipleSessionsList.add(currSessionList.get(0) + fieldSep +
                                   currSessionList.get(1) + fieldSep +
                                   currSessionList.get(2) + fieldSep +
                                   currSessionList.get(4) + fieldSep +
                                   currSessionList.get(5) + fieldSep +
                                   currSessionList.get(7) + fieldSep +
                                   currSessionList.get(8) + fieldSep +
                                   currSessionList.get(3) + fieldSep +
                                   currSessionList.get(9) + fieldSep +
                                   currSessionList.get(10) + fieldSep +
                                   currSessionList.get(11) + fieldSep +
                                   currSessionList.get(12) + fieldSep +
                                   currSessionList.get(13) + fieldSep +
                                   currSessionList.get(14) + fieldSep +
                                   currSessionList.get(15) + fieldSep +
                                   activeSessionFlag + fieldSep +
                                   "-" + fieldSep + "-");
        }
        active_sessions_count = active_sessions_count+ noOfActive_sessions;

        //this should happen for only for those usernames which have multiple_sessions
        multipleLogonsList.add(
            "-" + fieldSep +
            bname + fieldSep +
            mandt + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            "-" + fieldSep +
            userEntries.size() + fieldSep + noOfActive_sessions);

      }
    }

    // Order matters to readers of the list: multiple logons, then multiple sessions, then active
    // sessions.
    jCo3MeasureList = new ArrayList();
    jCo3MeasureList.add(new Double(multiple_logons));
    jCo3MeasureList.add(new Double(multiple_sessions));
    jCo3MeasureList.add(new Double(active_sessions_count));

    // Replaces both lists whole rather than adding to them, so a run never mixes its lines with an
    // earlier run's.
    this.multipleLogonsDDList = multipleLogonsList;
    this.multipleSessionsDDList = multipleSessionsList;

    printOut("DEBUG : " + entity + "multiple_logons = " + multiple_logons);
    printOut("DEBUG : " + entity + "multiple_sessions = " + multiple_sessions);
    printOut("DEBUG : " + entity + "active_sessions_count = " + active_sessions_count);
    printOut("======================END===================");

  }


  /**
   * Used when no instance list is available; also called by the constructor and by
   * getMultiLgnInfo.
   */
  public

  void addDummyMeasures() {
    printOut("DEBUG : " + entity + " Adding dummy measures");
    jCo3MeasureList = new ArrayList();
    jCo3MeasureList.add(new Double( -5));
    jCo3MeasureList.add(new Double( -5));
    jCo3MeasureList.add(new Double( -5));
  }


  /**
   * Uses the main destination named by destName and returns instance keys, or null if the
   * destination, the function, the call or the rows are missing. Callers treat null and an empty
   * list the same way.
   */
  private

  ArrayList getInstancesList() {
    JCoDestination destination = null;
    JCoFunction function = null;
    try {
      destination = JCoDestinationManager.getDestination(destName);
    }
    catch (Exception e) {
      printOut("ERROR : " + entity + "Exception while getting destination with name " + destName + " : " + e.toString());
      logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
      return null;
    }

    printOut("DEBUG : Got destination " + destName);

    try {
      JCoRepository repo = destination.getRepository();
      function = repo.getFunction("TH_SERVER_LIST");
    }
    catch (Exception ex) {
      printOut("ERROR : " + entity + "Exception while getting TH_SERVER_LIST function for destination name " + destName + " : " + ex.toString());
      return null;
    }

    if (function == null) {
      return null;
    }

    long startTime = System.currentTimeMillis();
    try {
      setSessID();
      // The two-argument form runs on the main destination; the per-instance calls pass the
      // destination name as a third argument.
      executeFunction(function, false);
    }
    catch (Exception ex) {
      printOut("Error : " + entity + "Exception while executing TH_SERVER_LIST : " + ex.toString());
      logToErrorFile("ERROR : ", entity, "Exception while executing TH_SERVER_LIST : " + ex.toString());
      endSession();
      return null;
    }

    endSession();

    printOut("DEBUG : " + entity + "TH_SERVER_LIST successfully executed in " + (System.currentTimeMillis() - startTime) + " ms.");

    ArrayList instances = new ArrayList();

    JCoTable servListTable = null;

    try {
    // Tries LIST first and falls back to LIST_IPV6; a failure of the second lookup is not caught.
    servListTable = function.getTableParameterList().getTable("LIST");
    }
    catch(Exception e) {
      printOut("ERROR : " + entity + "Exception while trying to get LIST table. : " + e.toString() + ". Trying LIST_IPV6 table instead");
      servListTable = function.getTableParameterList().getTable("LIST_IPV6");
    }

    String instanceNo, serv, host;
    String instanceKey;

    // An empty server list returns null, so the constructor treats it like a failed call.
    if (servListTable.getNumRows() == 0) {
      return null;
    }

    for (int i = 0; i < servListTable.getNumRows(); i++) {
      servListTable.setRow(i);
      serv = servListTable.getString("SERV");
      host = servListTable.getString("HOST");
      // Takes the last two characters of SERV as the instance number, e.g. a SERV ending in "01"
      // gives key "01_" plus HOST; a SERV shorter than two characters throws.
      instanceNo = serv.substring(serv.length() - 2, serv.length());
      instanceKey = instanceNo + "_" + host;
      if (instanceKey == null || instanceKey.trim().length() == 0) {
        printOut("ERROR : " + entity + " Instance no is null or empty ");
        logToErrorFile("ERROR : ", entity, "Instance no is null or empty");
      }
      instances.add(instanceKey);
    }

    return instances;
  }


  /**
   * Turns one separator-joined line into a list: the first token as a String, the next two as
   * Doubles, and the rest as Strings. A line with fewer than three tokens throws
   * NoSuchElementException, and a non-numeric second or third token throws NumberFormatException.
   */
  private

  ArrayList ddLineToArrayList(String ddLine) {
    ArrayList alForLine = new ArrayList();
    StringTokenizer strTokenForDDLine = new StringTokenizer(ddLine, fieldSep);
    double multiple_logons, multiple_sessions, active_sessions_count;
    alForLine.add(strTokenForDDLine.nextToken());
    multiple_logons = Double.parseDouble(strTokenForDDLine.nextToken());
    alForLine.add(new Double(multiple_logons));
    multiple_sessions = Double.parseDouble(strTokenForDDLine.nextToken());
    alForLine.add(new Double(multiple_sessions));
    while (strTokenForDDLine.hasMoreTokens()) {
      alForLine.add(strTokenForDDLine.nextToken());
    }
    return alForLine;
  }


  public
  String getStatMapping(String status) {
    //|2|=|connected|;|3|=|pooled|
    if (status.equals("2")) {
      // Any other code, not only "3", maps to "pooled".
      return "connected";
    }

    return "pooled";
  }


  /**
   * Recomputes the measures.
   *
   * @param params not used
   */
  public
  void computeMeasures(Hashtable params) {
    // Clearing first means a run that fails partway leaves empty results rather than values from
    // the run before.
    freeTest();
    getMultiLgnInfo();
  }


  /**
   * Resets the measure list and the detailed diagnosis lists.
   */
  public
  void freeTest() {
    // Does not touch destTable or instances, so the destinations made in the constructor serve
    // every later run.
    jCo3MeasureList = new ArrayList();
    multipleLogonsDDList = new ArrayList();
    multipleSessionsDDList = new ArrayList();

  }


  public
  ArrayList getMeasureHashtable() {
    // Returns the internal list itself, not a copy, and returns null when a run produced no
    // measures.
    if (jCo3MeasureList != null && jCo3MeasureList.size() > 0) {
      return jCo3MeasureList;
    }
    else {
      return null;
    }
  }


  /**
   * main method.
   *
   * @param args the arguments to the main method
   */
  public static
  void main(String[] args) {
    // Only the first -password flag is handled: the value after it is replaced with the result of
    // EgCrypt.decrypt before the arguments reach the constructor.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equalsIgnoreCase("-password")) {
        args[i + 1] = EgCrypt.decrypt(args[i + 1]);
        break;
      } ;
    }

    // The constructor lists instances and sets up destinations; computeMeasures then performs one
    // measurement run.
    AsAbapMultipleUsrLgnJco3Test objAsAbapJCo3 = new AsAbapMultipleUsrLgnJco3Test(args);
    objAsAbapJCo3.computeMeasures(null);
  }

}
