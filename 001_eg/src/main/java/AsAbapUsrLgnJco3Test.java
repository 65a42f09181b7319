/*
 * Gathers per-connection-type logon statistics for one application server instance by calling
 * TH_USER_LIST through JCo and comparing each run's user list with the previous run's. Each run,
 * populateUserInfo reads the user rows and builds a key from terminal id, client and user name. It
 * adds counts into one measure table per type key and into an all-types table through
 * incrementTableByDblVal. On the first run only, it loads USR41 logon dates so users already
 * present get a start time. computeMeasures turns the tables into ordered value lists, and
 * freeTest must run between calls because the previous-users set ends each run as the same object
 * as the current set.
 */
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 * Collects user login measures (logged in, active, new, logged out users,
 * sessions, internal connections, average duration) per connection type
 * from TH_USER_LIST, using USR41 for the logon times found on the first run.
 */

public class AsAbapUsrLgnJco3Test
        extends AsAbapTblJco3Base
{

    // in minutes
    long cutoffMins = 10;

    /**
     * Result of the last computeMeasures call: type descriptor (or "ALL") mapped to a list of nine
     * measure values in measNames order; left empty when populateUserInfo fails.
     */
    protected Hashtable jCo3MeasureHashtable = new Hashtable();;

    /**
     * Shared formatter for login timestamps: month/day/year, then hour:minute, then seconds after
     * a space.
     */
    protected static final SimpleDateFormat eGSDF;


    /**
     * Maps a type key to its descriptor; type 32 rows become "32_" plus the RFC_TYPE letter, so
     * RFC_TYPE "E" gives "32_E", "RFC Client". Only keys listed here get their own entry in the
     * result, while rows of any other type still count toward the all-types totals.
     */
    public static final Hashtable typeTable;
    static
    {
        typeTable = new Hashtable();
        typeTable.put("4", "GUI");
        typeTable.put("202", "Plugin");
        typeTable.put("32_R", "RFC Server");
        typeTable.put("32_B", "Load Balanced RFC");
        typeTable.put("32_A", "RFC to App Server");
        typeTable.put("32_2", "RFC to R/2");
        typeTable.put("32_E", "RFC Client");
        typeTable.put("32_I", "RFC Internal");

        eGSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm ss");

    } // static


    public static final String  NUM_LOGGED_IN = "NUM_LOGGED_IN";
    public static final String  NUM_ACTIVE = "NUM_ACTIVE";
    public static final String  ACTIVE_PCT = "ACTIVE_PCT";
    public static final String  NUM_UNSUCCESSFUL = "NUM_UNSUCCESSFUL";
    public static final String  NUM_NEW_USERS = "NUM_NEW_USERS";

    public static final String  NUM_LOGOUTS = "NUM_LOGOUTS";
    public static final String  NUM_SESSIONS = "NUM_SESSIONS";
    public static final String  NUM_INTERNAL = "NUM_INTERNAL";
    public static final String  AVG_DURATION = "AVG_DURATION";


    /**
     * True until the first populateUserInfo call reads USR41; it is cleared there and never set
     * again.
     */
    private boolean isFirstTime = true;


    //<measure, value(double)>
    public static final Hashtable defaultTypeMeasTbl;
    static
    {
        // Template cloned for each type's measure table. Hashtable.clone is shallow, but the
        // Double values cannot change, so clones do not affect each other.
        defaultTypeMeasTbl = new Hashtable();
        defaultTypeMeasTbl.put(NUM_LOGGED_IN, new Double(0));
        defaultTypeMeasTbl.put(NUM_ACTIVE, new Double(0));
        defaultTypeMeasTbl.put(ACTIVE_PCT, new Double(0));
        defaultTypeMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));
        defaultTypeMeasTbl.put(NUM_NEW_USERS, new Double(0));
        defaultTypeMeasTbl.put(NUM_LOGOUTS, new Double(0));
        defaultTypeMeasTbl.put(NUM_SESSIONS, new Double(0));
        defaultTypeMeasTbl.put(NUM_INTERNAL, new Double(0));
        defaultTypeMeasTbl.put(AVG_DURATION, new Double(0));

    };

    public static final ArrayList measNames;
    static
    {
        // Fixes the output order used by getOrderedMeasures; the positions must line up with
        // defaultMeas.
        measNames = new ArrayList();
        measNames.add(NUM_LOGGED_IN);
        measNames.add(NUM_ACTIVE);
        measNames.add(ACTIVE_PCT);
        measNames.add(NUM_UNSUCCESSFUL);
        measNames.add(NUM_NEW_USERS);

        measNames.add(NUM_LOGOUTS);
        measNames.add(NUM_SESSIONS);
        measNames.add(NUM_INTERNAL);
        measNames.add(AVG_DURATION);
    }

    /**
     * Fallback value list for a type with no table in the run; one shared instance is reused for
     * every such type.
     */
    public static final ArrayList defaultMeas;
    static
    {
        // Position by position this follows measNames, so index 3 (NUM_UNSUCCESSFUL) and index 8
        // (AVG_DURATION) hold -5 while the rest are 0.
        defaultMeas = new ArrayList();
        defaultMeas.add(new Double(0));
        defaultMeas.add(new Double(0));
        defaultMeas.add(new Double(0));
        defaultMeas.add(new Double(-5));
        defaultMeas.add(new Double(0));

        defaultMeas.add(new Double(0));
        defaultMeas.add(new Double(0));
        defaultMeas.add(new Double(0));
        defaultMeas.add(new Double(-5));
    }

    // <tidClientUser, login time (Long) in milliseconds>
    // if it is -1, implies non gui user
    Hashtable typeLoginTimeTbl = new Hashtable();

    // <tidClientUser, termName>
    Hashtable typeTermTbl = new Hashtable();

    /**
     * <tidClientUser, type key> recorded at login, so a logout found later can be charged to the
     * right per-type table after the row itself is gone.
     */
    Hashtable typeTypeTbl = new Hashtable();

    // {<tid><fieldSep><clnt><fieldSep><uname>}
    // These are keys for the above tables
    HashSet  loggedInUsersSet = new HashSet();
    /**
     * Keys seen in the previous run. When it is empty, the run is treated as the first one: no new
     * users or logouts are counted, and start times come from USR41.
     */
    HashSet  prevLoggedInUsersSet = new HashSet();

    // key is tid:clnt:uname
    // Hashtable will be initiated in populateUserInfo
    //<key, value(ArrayList) >  where value is LoginDT:Duration:terminal:type
    Hashtable ht_DDLogouts = new Hashtable();


    // this will have users for all types
    ArrayList loggedInDDList = new ArrayList();

    // initiated in populateUserInfo
    // <typeKey, {outerHahstable}>
    // where outerhastable is <key (measures names), value(double)>
    Hashtable ht_MeasTbl = new Hashtable();

    // This will be the total across all user types
    Hashtable allTypesMeasTbl = null;

    // rows read from USR41
    ArrayList logonDateArrayList = new ArrayList();



    // one time per test
    // Hashtable<termid:client:uname11, logon_date_logon_time>
    Hashtable logonDataHashtable = new Hashtable();

    // this is the field separator. Empty String initially.
    private static String fieldSep;

    /**
     * Lock object for the one-time, class-wide setup of fieldSep shared by all instances.
     */
    private static String sync0;
    static {
        // fieldSep starts empty so the constructor can tell it has not yet been filled in.
        fieldSep = new String("");
        sync0 = new String("x");

    }

    //As the function being used to get user login data does not contain the server details, we need to use a custom
    //whereclause in the function which gets the measure data from USR41 table.
    ArrayList whereList = new ArrayList();

    /**
     * Set from the configuration flag; when false, rows whose user name matches the connecting
     * user are skipped.
     */
    boolean monitorEGSAPUser = false;
    /**
     * When true, one display row per logged-in user is added to loggedInDDList on each run.
     */
    boolean showLoggedInDD = false;


    /***************** CONSTRUCTOR ************************************/
    public AsAbapUsrLgnJco3Test(String[] argsIn)
    {
        // cutoffMins falls back to 10 when the parameter is missing or not a number, because
        // parsing null also throws here.
        super(argsIn);

        String cutoffMinsStr = getValueForParam("cutoffMins");
        try
        {
            cutoffMins = Long.parseLong(cutoffMinsStr);
            printOut("cutoffmins is " + this.cutoffMins);

        } catch (Exception e)
        {
            printOut("ERROR : cutoffMins value "
                + cutoffMinsStr
                + " could not be parsed : " + e.toString()
                + ". Set to 10");
            cutoffMins = 10;
        }


        String optionStr = getValueForParam("Include_eG_SAP_User");
        if ((optionStr != null) && (optionStr.equalsIgnoreCase("yes")
                                    || optionStr.equalsIgnoreCase("true")))
        {
            monitorEGSAPUser = true;
        }

        printOut("INFO : Include_eG_SAP_User = " + monitorEGSAPUser);



        optionStr = getValueForParam("Show_logged_in_user_dd");
        if ((optionStr != null) && (optionStr.equalsIgnoreCase("yes")
                                    || optionStr.equalsIgnoreCase("true")))
        {
            showLoggedInDD = true;
        }

        printOut("INFO : Show_logged_in_user_dd = " + showLoggedInDD);

        // only the first time, others just read the value
        if (fieldSep.length() == 0)
        {
            // The length is checked again inside the lock, so only one constructor running at the
            // same time fetches the separator from EgTesterInfo.
            synchronized(sync0)
            {
                if (fieldSep.length() == 0)
                {
                    EgTesterInfo egInfo = new EgTesterInfo("agent");
                    fieldSep = egInfo.getDDSeparator1();
                }
            } // sync

        }

        // The where clause limits USR41 rows to this server instance, because the user list rows
        // carry no server field to filter on.
        instanceName = getInstanceName();
        whereList.add("SERVER = '" + instanceName + "'");
    }

    /****************** END CONSTRUCTOR *******************************/

    boolean populateUserInfo()
    {

        // Reused as the row buffer for both display tables; a new list is created before each row
        // so rows that were already stored are not changed.
        ArrayList nullArrayList = new ArrayList();

        if (isFirstTime)
        {
            logonDateArrayList = null;
            // Fetches columns in the order client, user, terminal id, logon date, logon time; the
            // loop below reads each row's entries by those positions.
            logonDateArrayList = getTblData("USR41",
                                                "MANDT,BNAME,TERMID,LOGON_DATE,LOGON_TIME",
                                                whereList);
            int logonDateArrayListLength = 0;
            ArrayList innerLogDateArrList = new ArrayList();
            String clnt = null;
            String uname11 = null;
            String item = null;
            String logDate = null;
            String logTime = null;


            logonDateArrayListLength = logonDateArrayList.size();

            for(int i =0; i< logonDateArrayListLength; i++)
            {
                innerLogDateArrList = (ArrayList)logonDateArrayList.get(i);

                clnt = (String)innerLogDateArrList.get(0);
                uname11 = (String)innerLogDateArrList.get(1);
                item = (String)innerLogDateArrList.get(2);
                logDate = (String)innerLogDateArrList.get(3);
                logTime = (String)innerLogDateArrList.get(4);

                String key = "";
                String value = "";
                // Builds the key in the same form as tidClientUser below: for terminal "T1",
                // client "001" and user "USER1" it is "T1" quoted, separator, "001" quoted,
                // separator, USER1. A user-list row only finds its USR41 time if TID equals TERMID
                // exactly.
                key = "\"" + item + "\"" + fieldSep + "\"" + clnt + "\"" + fieldSep + uname11;
                // Joined with "_" so timeStampToMillsecond gets the same date_time form it
                // receives for the system timestamp.
                value = logDate + "_" + logTime;

                logonDataHashtable.put(key, value);


            } // for

            printOut("DEBUG   : GUI users Logon data hashtable : " + logonDataHashtable);
            isFirstTime = false;

        } // if is first time


        try
        {
            // The result is discarded; the call only serves to stop the run early if the
            // destination cannot be resolved.
            JCoDestinationManager.getDestination(destName);
        } catch (Exception e)
        {
            printOut("ERROR : Exception while getting destination with name "
                        + destName  + " : " + e.toString());
            logToErrorFile("ERROR", entity, "Exception while getting destination with name "
                        + destName  + " : " + e.toString());
            return false;
        }

        JCoFunction function = getFunction("TH_USER_LIST");
        if (function == null)
        {
            return false;
        }

        // Per-run results are reset only once the function was found. Earlier returns leave the
        // previous run's tables in place, while later failures leave them empty.
        allTypesMeasTbl = new Hashtable();
        ht_MeasTbl = new Hashtable();
        ht_DDLogouts = new Hashtable();
        loggedInDDList = new ArrayList();

        try
        {
            // From setSessID on, endSession is called on every way out: after a failed execution,
            // after a failed timestamp read, and on success.
            setSessID();
            executeFunction(function, false);
        } catch (Exception e)
        {
            printOut("Error : Exception while executing TH_USER_LIST : "
                + e.toString());
            endSession();
            logToErrorFile("ERROR", entity, "Exception while executing TH_USER_LIST : "
                + e.toString());
            return false;
        }

        ArrayList systemTS = getSystemTimestamp();
        if (systemTS == null)
        {
            printOut("ERROR: Unable to get system time stamp. Will not be able to determine active users");
            endSession();
            return false;
        }
        endSession();

        String type = "";

        // Server time in milliseconds; it is used as the login time of new users and as the end
        // point for every duration.
        long nowMilliSec = timeStampToMillsecond((String)systemTS.get(0) + "_" + (String)systemTS.get(1));
        String loginTimeStampStr = null;
        Long logoutLongTime = null;
        long numMins = 0;
        JCoTable usrList = null;
        // fall back to the LIST table if USRLIST is not available
        try
        {
            // Reads the USRLIST table; if that lookup throws, the LIST table of the same function
            // is used instead.
            usrList = function.getTableParameterList().getTable("USRLIST");
        } catch (Exception e)
        {
            printOut("Exception while trying to get USRLIST table. : " + e.toString()
                + ". Trying LIST table instead");
            usrList = function.getTableParameterList().getTable("LIST");
        } // catch
        printOut("Number of records in USRLIST table : " + usrList.getNumRows());

        //bname = uname, ID,MANDT,statNum, TERM
        String bname = null;
        String tid = null; // 8
        String clnt = null;  //"001"
        String tcode = null;
        String zeit = null;
        String activeStr = null;
        String termStr;
        int extendedMode = 0;
        int internalMode = 0;
        int statNum;

        // login time in milliseconds last recorded for a new or first time user
        long logTime = 0;

        for (int i = 0; i < usrList.getNumRows(); i++)
        {
            usrList.setRow(i);

            bname = usrList.getString("BNAME").trim();
            if (bname.length() == 0)
            {
                // An empty user name becomes "Unknown", so the row still gets a key and is
                // counted.
                bname = "Unknown";
            }

            // skip the monitoring user unless configured otherwise
            if (! monitorEGSAPUser && bname.equalsIgnoreCase(user))
            {
                continue;
            }

            // user logged in
            type = usrList.getString("TYPE").trim();

            // if type is 32, check the RFC_TYPE also
            if (type.equals("32"))
            {
                // Type 32 is split by RFC type so each RFC kind gets its own entry in typeTable.
                String rfcType = usrList.getString("RFC_TYPE").trim();
                type = type + "_" + rfcType;
            }

            tid = usrList.getString("TID");
            clnt = usrList.getString("MANDT").trim();
            // for precaution only
            if (clnt.length() == 0)
            {
                // "-" keeps the key well formed when the client is blank, and the quotes added
                // next match the quoted client in USR41 keys.
                clnt = "-";
            }

            // this is to match with the auto generated key
            clnt = "\"" + clnt + "\"";

            tcode = usrList.getString("TCODE");
            zeit = usrList.getString("ZEIT");
            termStr = usrList.getString("TERM");
            if (termStr.trim().length() ==0)
            {
                // A blank terminal is shown as "-" in both display tables.
                termStr = "-";
            }

            // Per-type tables are created lazily from the template the first time a row of that
            // type appears in the run.
            Hashtable innerTbl = (Hashtable)ht_MeasTbl.get(type);
             if (innerTbl == null)
            {
                innerTbl = (Hashtable)defaultTypeMeasTbl.clone();
                ht_MeasTbl.put(type, innerTbl);
            }


              // Each row adds its EXTMODI and INTMODI counts to the session and internal totals,
              // both per type and across all types.
              extendedMode = getIntFromTable(usrList, "EXTMODI");
            incrementTableByDblVal(innerTbl,
                                   allTypesMeasTbl,
                            NUM_SESSIONS,
                            extendedMode);

            internalMode = getIntFromTable(usrList, "INTMODI");
            incrementTableByDblVal(innerTbl,
                                   allTypesMeasTbl,
                            NUM_INTERNAL,
                            internalMode);

            // Adding 0 only makes sure NUM_LOGGED_IN exists in both tables, so the later division
            // and lookups find it even if no row is counted.
            incrementTableByDblVal(innerTbl,
                                   allTypesMeasTbl,
                                    NUM_LOGGED_IN, 0);


            // tid is not trimmed, unlike the client and user name, so any padding in TID becomes
            // part of the key.
            String tidClientUser = "\"" + tid + "\"" + fieldSep + clnt + fieldSep + bname;

            // assuming that only 32 will return true
            if (type.startsWith("32"))
            {
                // RFC rows are counted on every occurrence, even when the key is already in the
                // set. Other types are counted only when add reports the key as new.
                loggedInUsersSet.add(tidClientUser);
                incrementTableByDblVal(innerTbl,
                               allTypesMeasTbl,
                            NUM_LOGGED_IN, 1);
            }
            else if (loggedInUsersSet.add(tidClientUser))
            {
                printOut ("Non RFC user " + tidClientUser
                          + " found to be logged in for this type for the"
                          + " first time this measure period");

                 incrementTableByDblVal(innerTbl,
                               allTypesMeasTbl,
                            NUM_LOGGED_IN, 1);

            }
            else
            {
                printOut("WARNING : Unforeseen case: Non RFC user key is not unique. Key is "
                         + tidClientUser);
            }

            // detect new users
            if (prevLoggedInUsersSet.size() > 0 )
            {
                // A key missing from the previous run's set is a new login: it is counted and
                // given the current server time as its start, plus its terminal and type for a
                // later logout.
                if (! prevLoggedInUsersSet.contains(tidClientUser))
                {
                    printOut("New user " + tidClientUser + " of type " + type + " has logged in from terminal "
                                        + termStr + " at millisecond time " + logTime);


                    // this is a new user
                    incrementTableByDblVal(innerTbl,
                                           allTypesMeasTbl,
                                NUM_NEW_USERS, 1);

                    logTime = nowMilliSec;

                    typeLoginTimeTbl.put(tidClientUser, new Long(logTime));
                    typeTermTbl.put(tidClientUser, termStr);
                    typeTypeTbl.put(tidClientUser, type);
                }
                else
                {
                    // this is NOT a new user
                    incrementTableByDblVal(innerTbl,
                                           allTypesMeasTbl,
                                NUM_NEW_USERS, 0);
                }
            }
            else if (prevLoggedInUsersSet.size() == 0)  // first time
            {
                printOut("DEBUG : First time : " +  tidClientUser + "'s time has been recorded");
                // On the first run, keys found in the USR41 map get that logon time, and all
                // others get -1. Later, -1 means no duration or timestamp can be shown for that
                // user.
                String usr41Time = (String)logonDataHashtable.get(tidClientUser);
                if (usr41Time == null)
                {
                    printOut ("non gui user " + tidClientUser + " logged in");
                    logoutLongTime = new Long(-1);
                    typeLoginTimeTbl.put(tidClientUser, logoutLongTime);
                }
                else
                {
                    printOut("DEBUG : Got USR41 time " + usr41Time);
                    logTime = timeStampToMillsecond(usr41Time);
                    logoutLongTime = new Long(logTime);
                    typeLoginTimeTbl.put(tidClientUser, logoutLongTime);
                    printOut ("DEBUG : logTime is " + logTime + " and converted is " + logoutLongTime.toString());
                }

                typeTermTbl.put(tidClientUser, termStr);
                typeTypeTbl.put(tidClientUser, type);

                 // this is NOT a new user
                 incrementTableByDblVal(innerTbl,
                                        allTypesMeasTbl,
                                NUM_NEW_USERS, 0);
            }
            else
            {
                 // this is NOT a new user
                 incrementTableByDblVal(innerTbl,
                                        allTypesMeasTbl,
                                NUM_NEW_USERS, 0);

            }

            // isClassifiedActive gets the server timestamp, the row's ZEIT value and the cutoff;
            // each row adds 1 or 0 to NUM_ACTIVE.
            boolean classifiedAsActive = isClassifiedActive(systemTS, zeit, cutoffMins);
            activeStr = classifiedAsActive ? "Yes" : "No";

            if (classifiedAsActive)
            {
                incrementTableByDblVal(innerTbl,
                                       allTypesMeasTbl,
                                NUM_ACTIVE, 1);
            }
            else
            {
                incrementTableByDblVal(innerTbl,
                                allTypesMeasTbl,
                                NUM_ACTIVE, 0);
            }

            // loging time in mulliseconds. Returns null no entry
            logoutLongTime = (Long)typeLoginTimeTbl.get(tidClientUser);
            // if it is said to already have logged in before, it is supposed to be in the table
            if (logoutLongTime == null)
            {
                printOut ("DEEP_DEBUG: unexpectedly, login time is null!!");
                printOut ("DEEP_DEBUG: tidClientUser = " + tidClientUser );
                printOut ("DEEP_DEBUG: typeLoginTimeTbl = " + typeLoginTimeTbl.toString());
                printOut ("DEEP_DEBUG: prevLoggedInUsersSet = " + prevLoggedInUsersSet.toString());
                printOut ("DEEP_DEBUG: loggedInUsersSet = " + loggedInUsersSet.toString());
            }

            // -2 is a marker meaning unknown. It stays when the start time is -1, and then both
            // the timestamp and the minutes are shown as "-".
            numMins = -2;
            loginTimeStampStr = null;
            if (logoutLongTime >= 0)
            {
                // Integer division truncates to whole minutes: a start at 10:00:00 and a server
                // time of 10:45:59 give 2,759,000 ms / 60,000 = 45.
                numMins = (nowMilliSec - logoutLongTime.longValue()) / (1000 * 60);
                loginTimeStampStr = eGSDF.format(new Date(logoutLongTime.longValue()));
            }

            statNum = getIntFromTable(usrList, "STAT");

            if (this.showLoggedInDD)
            {

                nullArrayList = new ArrayList();
                nullArrayList.add(tid);
                nullArrayList.add(clnt);
                nullArrayList.add(bname);
                nullArrayList.add(tcode);


                // Inserts colons after the second and fourth characters, so "093015" becomes
                // "09:30:15"; ZEIT must have at least four characters.
                zeit = zeit.substring(0,2) + ":" + zeit.substring(2,4) + ":" + zeit.substring(4);
                nullArrayList.add(zeit);
                // Row columns: terminal id, quoted client, user, transaction code, time, pool
                // state, login timestamp, minutes online, terminal, type descriptor, and active
                // Yes/No.
                nullArrayList.add(getStatMapping(statNum));

                if (loginTimeStampStr != null)
                {
                    nullArrayList.add(loginTimeStampStr);
                }
                else
                {
                    nullArrayList.add("-");
                }
                if (numMins > -1)
                {
                    nullArrayList.add(Long.toString(numMins));
                }
                else
                {
                    nullArrayList.add("-");
                }
                nullArrayList.add(termStr);
                nullArrayList.add((String)typeTable.get(type));
                nullArrayList.add(activeStr);

                loggedInDDList.add(nullArrayList);
            } // dd

        } // for

        // Now as for logouts.

        if (prevLoggedInUsersSet.size() > 0 )
        {
            // Logouts are checked only when there is a previous run to compare with. Each earlier
            // key then adds to NUM_LOGOUTS and AVG_DURATION for its recorded type, with 0 when the
            // user is still present.
            Iterator prevLgnIter = prevLoggedInUsersSet.iterator();
            while (prevLgnIter.hasNext())
            {
                String tidClientUser = (String)prevLgnIter.next();

                // -1 implies non gui user
                logoutLongTime = (Long)typeLoginTimeTbl.get(tidClientUser);
                termStr = (String)typeTermTbl.get(tidClientUser);
                type = (String)typeTypeTbl.get(tidClientUser);

                if (type == null)
                {
                    printOut ("DEEP_DEBUG: ERROR : typekey found to be null for tidClientUser = "
                                        + tidClientUser );
                    printOut ("DEEP_DEBUG: typeLoginTimeTbl = " + typeLoginTimeTbl.toString());
                    printOut ("DEEP_DEBUG: typeTermTbl = " + typeTermTbl.toString());
                    printOut ("DEEP_DEBUG: typeTypeTbl = " + typeTypeTbl.toString());
                }


                // The type comes from the login record, so a type that has no rows in this run
                // still gets a table here for its logouts.
                Hashtable innerTbl = (Hashtable)ht_MeasTbl.get(type);
                 if (innerTbl == null)
                {
                    innerTbl = (Hashtable)defaultTypeMeasTbl.clone();
                    ht_MeasTbl.put(type, innerTbl);
                }

                // If the current run found no users at all, no earlier user is counted as logged
                // out.
                if (loggedInUsersSet.size() > 0 )
                {
                    // if it is in prevlogged in but not in logged in, he has logged out
                    if (! loggedInUsersSet.contains(tidClientUser))
                    {
                        printOut("DEBUG : logout trace : detected that user " + tidClientUser
                                 + " of type " + type + " logged in at " + logoutLongTime
                                 + " from terminal " + termStr + " has logged out");

                        // A logout is counted whether or not a start time is known. AVG_DURATION
                        // grows only for users with a start time, and that total is later divided
                        // by this count.
                        incrementTableByDblVal(innerTbl,
                                               allTypesMeasTbl,
                                        NUM_LOGOUTS, 1);

                          loginTimeStampStr = null;
                        if (logoutLongTime >= 0)
                        {
                            // The duration added here goes into AVG_DURATION as a running sum of
                            // minutes, not as an average yet.
                            Date lgnDt = new Date(logoutLongTime.longValue());
                            printOut ("lgnDt = " + lgnDt);

                            loginTimeStampStr = eGSDF.format(lgnDt);

                            printOut("loginTimeStampStr = " + loginTimeStampStr);

                            // detected logged out user
                            numMins = (nowMilliSec - logoutLongTime.longValue()) / (1000 * 60);

                            printOut("DEBUG : logout trace : user " + tidClientUser
                                        + " logged in at " + loginTimeStampStr
                                        + " and stayed online for " + numMins
                                        + " minutes at terminal " + termStr);

                            incrementTableByDblVal(innerTbl,
                                                   allTypesMeasTbl,
                                            AVG_DURATION, numMins);
                            // Logout display row: login timestamp, minutes online, terminal, type
                            // descriptor; the row for a user without a start time has "-" and -5
                            // in the first two columns.
                            nullArrayList = new ArrayList();
                            nullArrayList.add(loginTimeStampStr);
                            nullArrayList.add(new Long(numMins));
                            nullArrayList.add(termStr);
                            nullArrayList.add((String)typeTable.get(type));

                        }
                        else
                        {
                            // non gui user
                            printOut("DEBUG : logout trace : user " + tidClientUser
                                        + " logged out from terminal " + termStr);

                            nullArrayList = new ArrayList();
                            nullArrayList.add("-");
                            nullArrayList.add(new Long(-5));
                            nullArrayList.add(termStr);
                            nullArrayList.add((String)typeTable.get(type));

                            incrementTableByDblVal(innerTbl,
                                                   allTypesMeasTbl,
                                            AVG_DURATION, 0);
                        }

                        // Keyed by tidClientUser, so each user who logged out has one entry per
                        // run.
                        ht_DDLogouts.put(tidClientUser, nullArrayList);

                        // Drop the recorded data of the logged out user
                        typeLoginTimeTbl.remove(tidClientUser);
                        // The login records are removed so they do not grow over time and a later
                        // login with the same key starts fresh.
                        typeTermTbl.remove(tidClientUser);
                        typeTypeTbl.remove(tidClientUser);

                    }  // entry not in logged in
                    else
                    {
                        // still logged in: no logout, add 0 duration
                        incrementTableByDblVal(innerTbl,
                                                   allTypesMeasTbl,
                                            NUM_LOGOUTS, 0);

                        incrementTableByDblVal(innerTbl,
                                               allTypesMeasTbl,
                                        AVG_DURATION, 0);
                    } // still logged in user

                } // if
                else
                {
                    // no logged in users: no logout, add 0 duration
                    incrementTableByDblVal(innerTbl,
                                               allTypesMeasTbl,
                                        NUM_LOGOUTS, 0);

                    incrementTableByDblVal(innerTbl,
                                               allTypesMeasTbl,
                                        AVG_DURATION, 0);
                }

            } // while
        } // if
        //else if first time : do nothing..for logouts


        printOut("DEEP_DEBUG : After post processing 1 : ht_MeasTbl = " + ht_MeasTbl.toString());
        // Update last logged in list
        prevLoggedInUsersSet= loggedInUsersSet;

        // Now do post processing on using ht_MeasTbl

        Enumeration keyEnum = typeTable.keys();
        // Post-processing runs only over the types in typeTable; any other type keeps just its raw
        // counts in ht_MeasTbl.
        String typeKey = null;
        Hashtable typeMeasTbl;
        Double numLoggedIn;
        Double numActiveDbl;

        double numActive = 0;
        // number logged out, then the total duration when there are logouts
        Double numLoggedOutDbl;
        double numLoggedOut = 0;
        double activePercent;
        Double avgDuration;

        while (keyEnum.hasMoreElements())
        {
            printOut("-----------------------------------------------------------------");
            typeKey = (String)keyEnum.nextElement();
            printOut("Post processing part 2 for type " + typeKey);
            typeMeasTbl = (Hashtable)ht_MeasTbl.get(typeKey);
            if (typeMeasTbl == null)
            {
                printOut("Possbily no measures for type " + typeKey + ". continuing with next...");
                // This clone is not stored back into ht_MeasTbl, so computeMeasures still finds no
                // table for the type and uses defaultMeas.
                typeMeasTbl = (Hashtable)defaultTypeMeasTbl.clone();
            }

            // num unsuccessful logins :note that this is at user level
            typeMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));

            // ATTENTION : This is double always, even though I have initialized  it as int
            numLoggedIn = (Double)typeMeasTbl.get(NUM_LOGGED_IN);

             // A missing count is treated as 0 active users.
             numActiveDbl = (Double)typeMeasTbl.get(NUM_ACTIVE);

            if (numActiveDbl == null)
            {
                numActive = 0;
            }
            else
            {
                numActive = numActiveDbl.doubleValue();
            }

            printOut("Number of logged in users " + numLoggedIn
                + " and number of active users " + numActive);

            // Guards the division: with no one logged in the percentage is 0. Otherwise 3 active
            // out of 4 logged in gives (3 / 4) * 100 = 75.0.
            if (numLoggedIn.doubleValue() == 0)
            {
                activePercent = 0;
            }
            else
            {

                activePercent = (numActive / numLoggedIn.doubleValue()) * 100;
            }

            printOut("Active percentage users for type " + typeKey + " is " + activePercent);

            incrementTableByDblVal(typeMeasTbl,
                                   allTypesMeasTbl,
                            ACTIVE_PCT, activePercent);

            // This will be used for average duration
            numLoggedOutDbl = (Double)typeMeasTbl.get(NUM_LOGOUTS);

            // so that average will be -5 also

            if (numLoggedOutDbl == null)
            {
                // With no logouts the average is reported as -5 rather than 0.
                printOut("Null logged out users for type " + typeKey);
                avgDuration = new Double(-5);
            }
            else if (numLoggedOutDbl.doubleValue() <= 0)
            {
                printOut ("NO logged out users for type " + typeKey);

                avgDuration = new Double(-5);
            }
            else
            {
                numLoggedOut = numLoggedOutDbl.doubleValue();
                numLoggedOutDbl = (Double)typeMeasTbl.get(AVG_DURATION);
                // Total minutes divided by logout count: logouts after 30 and 50 minutes give 80 /
                // 2 = 40. A logout without a start time adds to the count but not to the total, so
                // 60 minutes and one such logout give 30.
                avgDuration = new Double(numLoggedOutDbl.doubleValue() / numLoggedOut);
            }

            printOut ("For type " + typeKey + ", num logged out is " + numLoggedOut
                      + ", total duration = " + numLoggedOutDbl
                      + " and avg duration = " + avgDuration);

            // Replaces the running sum, so AVG_DURATION holds the average only after this step.
            typeMeasTbl.put(AVG_DURATION, avgDuration);

            printOut("----------------------------------------------------");
        } // while


        //----------------------------------------

        // now the all types table
        // will have a hashtable with names as NUM_LOGGED_IN, NUM_ACTIVE, etc
        Double allNumActiveDbl;
        Double allNumLoggedInDbl;
        double allNumActive;
        double allNumLoggedIn;
        Double activePercentDbl;

        // The all-types percentage is recomputed from the summed counts; it stays 0 when either
        // count is missing or no one is active.
        allNumActiveDbl = (Double)allTypesMeasTbl.get(NUM_ACTIVE);
        allNumLoggedInDbl = (Double)allTypesMeasTbl.get(NUM_LOGGED_IN);
        if ((allNumActiveDbl == null) || (allNumLoggedInDbl == null))
        {
            activePercentDbl = new Double(0);
        }
        else
        {
            allNumActive = allNumActiveDbl.doubleValue();
            allNumLoggedIn = allNumLoggedInDbl.doubleValue();

            printOut("Num logged in " + allNumLoggedIn
                 + " and num Active = " + allNumActive);

            if (allNumActive > 0)
            {
                activePercentDbl = new Double((allNumActive / allNumLoggedIn) * 100);
            }
            else
            {
                activePercentDbl = new Double(0);
            }
        } // else


        // These entries are set directly because the all-types table has no average duration or
        // unsuccessful count of its own; -5 is the value used for measures that are not computed.
        allTypesMeasTbl.put("ACTIVE_PCT", activePercentDbl);
        allTypesMeasTbl.put("AVG_DURATION", new Double(-5));
        allTypesMeasTbl.put("NUM_UNSUCCESSFUL", new Double(-5));

        printOut("Final all types Meas Tbl is " + allTypesMeasTbl);

        //----------------------------------------

        printOut("===========================================================");

        return true;

    } // populateUserInfo



    // adds the @param toIncrement value to the key value in the passed hahstables
    // Handles the cases when on of them is null
    void incrementTableByDblVal(Hashtable targetTbl,
                                Hashtable allTypesTbl,
                                String key,
                                double toIncrement)
    {
        // Adds toIncrement to key in both tables. A missing key is created with toIncrement as it
        // stands, even if that is 0 or negative. A key that already exists changes only for
        // positive amounts, so calls with 0 only make sure the key exists.
        Double valObj = (Double)targetTbl.get(key);
        double valToUse;

        if (valObj == null)
        {
            targetTbl.put(key, new Double(toIncrement));
        }
        else
        {
            valToUse = valObj.doubleValue();
            // Adding 2 to a stored 3.0 gives 5.0, while adding 0 or a negative value leaves 3.0
            // unchanged.
            if (toIncrement > 0)
            {
                valToUse = valToUse + toIncrement;
                targetTbl.put(key, new Double(valToUse));
            }
        }


        // same proc for AllType table
        valObj = (Double)allTypesTbl.get(key);
        // The all-types table follows the same rule separately, so a key can be new there while it
        // already exists in the per-type table.
        if (valObj == null)
        {
            allTypesTbl.put(key, new Double(toIncrement));
        }
        else
        {
            if (toIncrement > 0)
            {
                valToUse = valObj.doubleValue() + toIncrement;
                allTypesTbl.put(key, new Double(valToUse));
            }
        }
    }



    // Post-processes the gathered metrics
    public void computeMeasures(Hashtable t)
    {
        // Starts from an empty table, so callers see nothing for a run where populateUserInfo
        // failed.
        jCo3MeasureHashtable = new Hashtable();
        // get values
        boolean status = populateUserInfo();

        if (status)
        {
            // actual processing of measures
            Enumeration typeKeyEnum = typeTable.keys();
            String type = null;
            Hashtable _meas = null;
            ArrayList measures = null;
            while (typeKeyEnum.hasMoreElements())
            {
                type = (String)typeKeyEnum.nextElement();
                _meas = (Hashtable)ht_MeasTbl.get(type);
                // A type with no table this run is reported with the shared defaultMeas list under
                // its descriptor.
                if (_meas == null)
                {

                    printOut("No data for typeKey " + type + " descriptor "
                                + (String)typeTable.get(type) + ". Adding defaults");
                    jCo3MeasureHashtable.put((String)typeTable.get(type), defaultMeas);
                }
                else
                {
                    printOut("Data for typeKey " + type + " descriptor "
                                + (String)typeTable.get(type));
                    System.out.println();
                    // Converts the per-type table into the fixed nine-value order of measNames.
                    measures = getOrderedMeasures(_meas);

                    jCo3MeasureHashtable.put((String)typeTable.get(type), measures);
                } // if (_meas == null)
            } // while
            // The all-types totals go under "ALL", next to the per-type descriptors.
            measures = getOrderedMeasures(allTypesMeasTbl);
            jCo3MeasureHashtable.put("ALL", measures);

        } // if status
        printOut("===========================================================");
    }

    protected Hashtable getMeasureHashtable()
    {
        return jCo3MeasureHashtable;
    }



    //Gets the measures and returns them in an order
    public ArrayList getOrderedMeasures(Hashtable measTbl)
    {
        // Walks measNames in order, so every result has nine entries in the same positions
        // whatever the table holds.
        ArrayList measures = new ArrayList();
        Double mVal = null;
        String measName = null;
        Double value = new Double(0);
        printOut("Measures : ");
        for (int i = 0; i < measNames.size(); i++)
        {
            measName = (String)measNames.get(i);
            mVal = (Double)measTbl.get(measName);
            if (mVal == null)
            {
                // A missing measure is filled with NaDbl instead of 0 so it is not reported as a
                // real zero.
                printOut("DEBUG : Null value found for measure " + measName);
                // do not add zero, should create a no data problem
                measures.add(NaDbl);
            }
            else
            {
                measures.add(mVal);
            }
            printOut(measName + " = " + mVal);
        } // for
        printOut("/////////////////////////////////////////////");

        return measures;
    } // getOrderedMeasures


    // looks up the type key in typeTable for a descriptor
    public String getTypeKeyForDescriptor(String typeDescr)
    {
         // Reverse lookup matching descriptors without regard to case, for example "gui" gives
         // "4"; returns null when no descriptor matches.
         Set entrySet = typeTable.entrySet();
         Map.Entry rent;
         Iterator entryIter = entrySet.iterator();

         while (entryIter.hasNext())
         {
             rent = (Map.Entry)entryIter.next();
             if (((String)rent.getValue()).equalsIgnoreCase(typeDescr))
             {
                 return (String)rent.getKey();
             }
         }
         return null;
     }




    public String getStatMapping(int statIn)
    {
       // STAT value 2 maps to "connected" and every other value to "pooled".
       String ret ="pooled";

        if (statIn == 2)
        {
            ret = "connected";
        }

        return ret;
    }

    public void freeTest()
    {
        // Must run between computeMeasures calls. After each run the previous and current user
        // sets are the same object, so only this fresh set lets the next run's users be compared
        // with this run's.
        ht_DDLogouts = new Hashtable();
        loggedInDDList = new ArrayList();
        loggedInUsersSet = new HashSet();
    }

    public static void main(String args[])
    {
        // The argument after "-password" is replaced by its EgCrypt.decrypt result before the
        // constructor reads the arguments.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equalsIgnoreCase("-password"))
            {
                args[i + 1] = EgCrypt.decrypt(args[i + 1]);
                break;
            }
        }

        AsAbapUsrLgnJco3Test asAbapUsrLgnTestObj = new AsAbapUsrLgnJco3Test(args);
        // Runs nine passes on one object so the later passes can detect new users and logouts
        // against the earlier ones.
        for (int i = 1; i < 10; i++)
        {
            asAbapUsrLgnTestObj.printOut(" /////////// RUN NUMBER " + i + " ///////////////");
            try
            {
                // populate measure and DD tables
                {
                    asAbapUsrLgnTestObj.computeMeasures(null);
                    asAbapUsrLgnTestObj.printOut("Measures : ");
                    asAbapUsrLgnTestObj.printOut(asAbapUsrLgnTestObj.getMeasureHashtable() + "");


                    // print DD tables
                    asAbapUsrLgnTestObj.printOut("DD tables : ");
                    asAbapUsrLgnTestObj.printOut("Logouts DD : ");
                    asAbapUsrLgnTestObj.printOut(asAbapUsrLgnTestObj.ht_DDLogouts.toString());

                    asAbapUsrLgnTestObj.printOut("logged in DD : ");
                    asAbapUsrLgnTestObj.printOut(asAbapUsrLgnTestObj.loggedInDDList.toString());
                }
                asAbapUsrLgnTestObj.printOut("** -------------------------------------- ** ");
                // Waits five seconds, then resets the display tables and the current-user set for
                // the next pass.
                Thread.sleep(5000);
                // free for next call
                asAbapUsrLgnTestObj.freeTest();

            } catch (Exception e)
            {
                // A failed pass is printed and the loop goes on with the next pass.
                e.printStackTrace();
                asAbapUsrLgnTestObj.printOut(e.toString());
            }
        } // for
    } // main
}
