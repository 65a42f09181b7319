/*
 * Finds blocking chains of TX and TM locks across an Oracle RAC cluster and reports, per instance,
 * how many sessions take part and their average wait. Every instance in gv$instance is first
 * seeded with the marker "-5#0". Each lock-tree row then adds its wait to an "sum#count" string
 * for its instance and appends a formatted detail line to the public ddHash. The detail lines are
 * read back by OraRacTrnLckTest_DD when it uploads detailed diagnosis. After all rows are read,
 * each instance is reported as its count and the integer average of its waits. ddHash keeps
 * growing across passes until freeTest replaces it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class OraRacTrnLckTest extends GenericTest {
  private String oraSid = "";
  private String userName = "";
  private String userPasswd = "";
  private boolean service = true;
  private String serviceName = "";
  /**
   * Shared by all instances and filled once, on first construction, from EgTesterInfo. The
   * detail-line fields are joined with it.
   */
  private static String fieldSep = new String("");
  private static String sync0 = new String("x");
  /**
   * Maps an instance name such as "DB01" to the list of detail lines for that instance.
   * OraRacTrnLckTest_DD reads it by the same key.
   */
  public Hashtable ddHash = new Hashtable();
  ArrayList ddList = null;
  /**
   * Rebuilt on every computeMeasures call. Its values are strings of the form
   * "sumOfWaits#rowCount".
   */
  Hashtable measureHash = null;

  /**
   * Parameter handling is the same as for the temp-space test: "user" and "sid" are fallbacks, and
   * "NULL", "none" or empty become "". Measure count 2 matches the count and average reported per
   * instance.
   */
  public OraRacTrnLckTest(String[] args) {
    super(args);
    setMeasureCount(2);
    isDynamicInfoTest = true;
    oraSid = getValueForParam("orasid");
    userName = getValueForParam("username");
    if (userName == null) {
      userName = getValueForParam("user");
    }
    userPasswd = getValueForParam("password");
    serviceName = getValueForParam("servicename");
    String debugTemp = getValueForParam("debug");
    if (debugTemp == null) {
      debug = false;
    }
    if (debugTemp != null && (debugTemp.equalsIgnoreCase("true") || debugTemp.equalsIgnoreCase("yes"))) {
      debug = true;
    }
    if (oraSid == null) {
      oraSid = getValueForParam("sid");
    }
    if ((userName == null) || (userName.equalsIgnoreCase("NULL")) || (userName.equalsIgnoreCase("none")) ||
        (userName.length() == 0)) {
      userName = "";
    }
    if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none")) ||
        (oraSid.length() == 0)) {
      oraSid = "";
    }
    if ((userPasswd == null) || (userPasswd.equalsIgnoreCase("NULL")) || (userPasswd.equalsIgnoreCase("none")) ||
        (userPasswd.length() == 0)) {
      userPasswd = "";
    }
    if ((serviceName == null) || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none")) ||
        (serviceName.length() == 0)) {
      service = false;
    }

    // Double-checked under sync0, so concurrent constructors fetch the separator only once. Later
    // constructions skip the lookup because the length is no longer 0.
    if (fieldSep.length() == 0) {
      synchronized (sync0) {
        if (fieldSep.length() == 0) {
          fieldSep = new EgTesterInfo("agent").getDDSeparator1();
        }
      }
    }
    needAgentlessDD = true;
  }

  /**
   * Uses one connection for two queries in order: first the instance list that seeds measureHash,
   * then the lock tree that fills measureHash and ddHash. After that it reports each measureHash
   * entry.
   */
  public void computeMeasures(Hashtable hashtable) {
    StringBuffer queryString = new StringBuffer("select lpad(\' \', (LVL/2))||LVL/2 \"Level\",");
    queryString.append("\'DB0\'||l.inst_id inst_id,");
    queryString.append("l.sid \"DB-SID\", ");
    queryString.append("s.machine,s.process,");
    queryString.append("l.ctime waits,");
    queryString.append("substr(s.status,1,3) session_status,");
    queryString.append("decode(l.request, 0, \'H\', \'W\') lock_status,");
    queryString.append("decode(l.lmode, 1, \'None\', 2, \'RS\', 3, \'RX\',4, \'S\', 5, \'SRX\', 6, \'X\', \'\') mod ,");
    queryString.append("decode(l.request, 1, \'None\', 2, \'RS\', 3, \'RX\', 4, \'S\', 5, \'SRX\', 6, \'X\', \'\') req,");
    queryString.append("o.object_name \"Curr Table\",");
    queryString.append("l.type ,");
    queryString.append("substr(s.event,1,10) event,");
    queryString.append("substr(trim(s.module),1,20) module,");
    queryString.append("s.sql_id \"Curr SQLID\",");
    queryString.append("decode(ROW_WAIT_OBJ#,-1,\'\',\'(1,\'||ROW_WAIT_OBJ#||\',\'||ROW_WAIT_FILE#||\',\'||ROW_WAIT_BLOCK#||\',\'||ROW_WAIT_ROW#||\')\')  WAIT_ROWID,");
    queryString.append("(select substr(sql_text,1,20) from dba_hist_sqltext where  sql_id = s.sql_id) \"Curr SQLTEXT\" ");
    queryString.append(" from (select /*+ no_merge(v) */");
    queryString.append("who,inst_id,sid,id1,id2,lmode,request,type,ctime,2*level LVL ");
    // Holder rows get the locked resource (id1-id2) as id and their own inst-sid as pid; waiter
    // rows are swapped. A waiter therefore hangs under the holder of its resource, and a holder
    // row hangs under the waiter session that holds it.
    queryString.append("from (select decode(request, 0, \'Holder\', \'Waiter\') who,");
    queryString.append("decode(request, 0, id1||\'-\'||id2, inst_id||\'-\'||sid) id,");
    queryString.append("decode(request, 0, inst_id||\'-\'||sid, id1||\'-\'||id2) pid,");
    queryString.append("inst_id ,sid ,id1 ,id2,lmode,request,type,ctime ");
    // Only TX and TM lock rows on resources that at least one session is requesting, so a resource
    // with holders but no waiters is left out.
    queryString.append("from  gv$lock where  (id1,id2,type) in ");
    queryString.append("(select id1,id2,type from  gv$lock where  request> 0) and type in (\'TX\',\'TM\')) V ");
    // Trees start at holders. LVL is twice the tree depth, and the outer select shows LVL/2
    // indented by as many spaces, so depth 2 prints as "  2".
    queryString.append("start with request = 0 connect by prior id = pid ");
    queryString.append(" and (request > 0 or (request=0 and prior id <> pid))) L ,");
    queryString.append("gv$session S ,");
    queryString.append("dba_objects O ");
    // The outer join to dba_objects keeps sessions whose row_wait_obj# matches no object, leaving
    // their table name null. Background sessions are dropped.
    queryString.append("where  l.inst_id = s.inst_id and l.sid = s.sid and s.row_wait_obj# = o.object_id (+) ");
    queryString.append(" and s.type != ");
    queryString.append("\'BACKGROUND\'");

    String query = queryString.toString();
    Connection conn = null;
    Statement instanceStatement = null;
    Statement lockStatement = null;
    ResultSet locks = null;
    ResultSet instanceSet = null;
    String instanceQuery = "select \'DB0\'||inst_id from gv$instance";
    if (debug) {
      System.out.println("OraRacTrnLckTest[QueryStarted].............".concat(String.valueOf(String.valueOf(query))));
    }
    try {
      conn =
          ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);

      if (conn == null) {
        System.out.println("Connection is null ");
      } else {
        instanceStatement = conn.createStatement();
        // Seeding every instance means an instance with no lock rows is still reported, with count
        // 0 and average 0.
        measureHash = new Hashtable();
        instanceSet = instanceStatement.executeQuery(instanceQuery);
        while (instanceSet.next()) {
        	String instanceName = instanceSet.getString(1).trim();
          // values are "sumOfWaits#lockCount"; "-5#0" marks an instance without locks
          String instCount = "-5#0";
          measureHash.put(instanceName, instCount);
        }
        closeRS(instanceSet);
        closeST(instanceStatement);

        lockStatement = conn.createStatement();

        locks = lockStatement.executeQuery(query);
        while (locks.next()) {
          // Used only for an instance's first row. Later rows append to the list already stored in
          // ddHash.
          ddList = new ArrayList();
          String level = locks.getString(1);
          String info = locks.getString(2).trim();
          String sid = locks.getString(3).trim();
          String machine = locks.getString(4);
          String programName = locks.getString(5);
          String waits = locks.getString(6);
          String sessionStatus = locks.getString(7);
          String lockStatus = locks.getString(8);
          String mode = locks.getString(9);
          String request = locks.getString(10);
          String table = locks.getString(11);
          String type = locks.getString(12);
          String event = locks.getString(13);
          String module = locks.getString(14);
          String sqlID = locks.getString(15);
          String waitRowID = locks.getString(16);
          String currSQLText = locks.getString(17);

          // Null or the literal text "null" becomes "-" for every detail field except waits. level
          // is not trimmed, so its indentation survives into the detail line.
          if (level == null || (level.equalsIgnoreCase("null"))) {
             level = "-";
          }
          if (sid != null && !sid.equalsIgnoreCase("null")) {
            sid = sid.trim();
          } else {
            sid = "-";
          }
          if (machine != null && !machine.equalsIgnoreCase("null")) {
             machine = machine.trim();
          } else {
            machine = "-";
          }
          if (programName != null && !programName.equalsIgnoreCase("null")) {
            programName = programName.trim();
          } else {
            programName = "-";
          }
          if (sessionStatus != null && !sessionStatus.equalsIgnoreCase("null")) {
            sessionStatus = sessionStatus.trim();
          } else {
            sessionStatus = "-";
          }
          if (lockStatus != null && !lockStatus.equalsIgnoreCase("null")) {
             lockStatus = lockStatus.trim();
          } else {
            lockStatus = "-";
          }
          if (mode != null && !mode.equalsIgnoreCase("null")) {
             mode = mode.trim();
          } else {
            mode = "-";
          }
          if (request != null && !request.equalsIgnoreCase("null")) {
             request = request.trim();
          } else {
            request = "-";
          }
          if (table != null && !table.equalsIgnoreCase("null")) {
             table = table.trim();
          } else {
            table = "-";
          }
          if (type != null && !type.equalsIgnoreCase("null")) {
              type = type.trim();
          } else {
            type = "-";
          }
          if (event != null && !event.equalsIgnoreCase("null")) {
             event = event.trim();
          } else {
            event = "-";
          }
          if (module != null && !module.equalsIgnoreCase("null")) {
              module = module.trim();
          } else {
            module = "-";
          }
          if (sqlID != null && !sqlID.equalsIgnoreCase("null")) {
              sqlID = sqlID.trim();
          } else {
            sqlID = "-";
          }
          if (waitRowID == null || (waitRowID.equalsIgnoreCase("null"))) {
              waitRowID = "-";
          }
          if (currSQLText != null && !currSQLText.equalsIgnoreCase("null")) {
             currSQLText = currSQLText.trim();
          } else {
            currSQLText = "-";
          }

          // Detail line is level, sid, machine, process, waits, session status, lock status, mode,
          // request, table, lock type, event, module, SQL id, wait rowid and SQL text, joined by
          // fieldSep. The instance name is left out because it is the ddHash key.
          StringBuffer infoStringBuf = new StringBuffer(level);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(sid);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(machine);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(programName);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(waits);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(sessionStatus);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(lockStatus);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(mode);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(request);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(table);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(type);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(event);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(module);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(sqlID);
          infoStringBuf.append(fieldSep);
          
          infoStringBuf.append(waitRowID);
          infoStringBuf.append(fieldSep);
          infoStringBuf.append(currSQLText);
          String infoString = infoStringBuf.toString();
          // There are three cases. A seeded instance still at "-5#0" starts at waits#1. An
          // instance that already has rows is added to. An instance not returned by gv$instance
          // falls through to a fresh entry.
          if (measureHash.containsKey(info)) {
            String oldCount = (String)measureHash.get(info);
            if (oldCount.equalsIgnoreCase("-5#0")) {
              oldCount = waits + "#" + "1";
              measureHash.put(info, oldCount);
              ddList.add(infoString);
              ddHash.put(info, ddList);
              continue;
            }
            // Example: stored "30#1" and a row with waits 12 give sum 42 and count 2, stored as
            // "42#2". waits must parse as an int, or the exception ends the whole pass.
            String sum = oldCount.substring(0, oldCount.indexOf("#"));
            String count = oldCount.substring(oldCount.indexOf("#") + 1);
            int counter = 1;
            counter = Integer.parseInt(count) + counter;
            int sumInt = 0;
            sumInt = Integer.parseInt(sum) + Integer.parseInt(waits);
            oldCount = Integer.toString(sumInt) + "#" + Integer.toString(counter);
            measureHash.put(info, oldCount);
            ddList = (ArrayList)ddHash.get(info);
            ddList.add(infoString);
            ddHash.put(info, ddList);
            continue;
          }
          String count = waits + "#" + "1";
          measureHash.put(info, count);
          ddList.add(infoString);
          ddHash.put(info, ddList);
        }
        closeRS(locks);
        closeST(lockStatement);
        // The connection is no longer needed once all rows are read. The finally block closes it
        // again, which the helpers tolerate.
        closeConn(conn);
        if (measureHash != null && measureHash.size() > 0) {
          Iterator keys = measureHash.keySet().iterator();
          while (keys.hasNext()) {
           
        	  String info = (String)keys.next();
        	  String commaSep = (String)measureHash.get(info);
        	  String countStr = commaSep.substring(0, commaSep.indexOf("#"));
        	  String listStr = commaSep.substring(commaSep.indexOf("#") + 1);
            // Integer division: "42#2" reports average 21, and "45#2" reports 22. A count of "0"
            // only comes from a seeded instance without locks and reports 0 rather than dividing.
            int temp = -5;
            if (!(listStr.equals("0"))) {
              temp = Integer.parseInt(countStr) / Integer.parseInt(listStr);
            } else {
              temp = 0;
            }

            // Count first, then average; this is the order of the two measures.
            ArrayList tempList = new ArrayList();
            tempList.add(new Double(listStr));
            tempList.add(new Double(temp));
            if (debug) {
              System.out.println("[OraRacTrnLckTest]==>info=====".concat(String.valueOf(String.valueOf(info))));
              System.out.println("[OraRacTrnLckTest]==>count=====".concat(String.valueOf(String.valueOf(listStr))));
              System.out.println("[OraRacTrnLckTest]==>average=====".concat(String.valueOf(String.valueOf(temp))));
              System.out.println("[OraRacTrnLckTest]==>tempList=====".concat(String.valueOf(String.valueOf(tempList))));
            }
            addNewMeasure(info, tempList);
          }
        }

      }
    } catch (Exception e) {
      System.out.println(e.toString());
      e.printStackTrace();
    } finally {
      closeRS(instanceSet);
      closeST(instanceStatement);
      closeRS(locks);
      closeST(lockStatement);
      closeConn(conn);
    }
  }

  /**
   * Replaces the detail map so lines from earlier passes are not uploaded again.
   */
  public void freeTest() {
    ddHash = new Hashtable();
  }
  /**
   * Null-tolerant close helpers that swallow exceptions, so the repeated closes in computeMeasures
   * and its finally block are harmless.
   */
  void closeRS ( ResultSet res) {
  try {
  if ( res != null ) res.close();
  res = null;
  } catch ( Exception e ){}
  }
    void closeST ( Statement st ) {
    try {
    if ( st != null ) st.close();
    st = null;
    } catch ( Exception e ){}
    }
    void closeConn ( Connection c) {
    try {
    if ( c != null ) c.close();
    c = null;
    } catch ( Exception e ){}
    }
  
  /**
   * Runs one standalone pass with the command-line args as parameters.
   */
  public static void main(String[] args) {
    OraRacTrnLckTest test = new OraRacTrnLckTest(args);
    test.computeMeasures(new Hashtable());
  }
}
