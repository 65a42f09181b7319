/*
 * Counts the active user sessions on each cluster instance and reports each count as the one
 * measure, keyed by the label 'DB0' followed by the instance id. One gv$session/gv$process query
 * returns USER sessions whose wait events are not excluded by its filters. Each row is both
 * counted and joined into a detail string kept per instance in ddHash, which OraRacActSesTest_DD
 * reads to upload detailed diagnosis. When the query returns no rows, gv$instance is read instead
 * and every instance reports zero. Connection settings come from parameters read once in the
 * constructor.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Counts the active user sessions per RAC instance.
 */
public class OraRacActSesTest extends GenericTest {

    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";
    private boolean service = true;
    private String serviceName = "";
    ArrayList measureList = null;
    Hashtable measureHash = null;
    /**
     * Maps an instance label to its list of joined session strings; it is public so the
     * detailed-diagnosis class can read it.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Static and shared by every instance of this class; an empty value means the separator has
     * not been loaded yet.
     */
    private static String fieldSep = new String("");
    private static String lock = new String("x");

    public OraRacActSesTest(String[] parms) {
	super(parms);
	// The one measure is the active session count for each instance.
	setMeasureCount(1);
	isDynamicInfoTest = true;

	oraSid = getValueForParam("orasid");
	userName = getValueForParam("username");
	if (userName == null) {
	    // "user" is read only when "username" is absent.
	    userName = getValueForParam("user");
	}

	userPasswd = getValueForParam("password");
	serviceName = getValueForParam("servicename");
	String t = getValueForParam("debug");
	if (t == null)
	    debug = false;
	// Only "true" or "yes" switch debug on; any other given value leaves debug as the superclass
	// set it.
	if (t != null
		&& (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes")))
	    debug = true;

	if (oraSid == null) {
	    oraSid = getValueForParam("sid");
	}

	// The literal strings "NULL" and "none" are treated the same as an unset value.
	if (userName == null || userName.equalsIgnoreCase("NULL")
		|| userName.equalsIgnoreCase("none") || userName.length() == 0) {
	    userName = "";
	}
	if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
		|| oraSid.equalsIgnoreCase("none") || oraSid.length() == 0) {
	    oraSid = "";
	}
	if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL")
		|| userPasswd.equalsIgnoreCase("none")
		|| userPasswd.length() == 0) {
	    userPasswd = "";
	}
	if (serviceName == null || serviceName.equalsIgnoreCase("NULL")
		|| serviceName.equalsIgnoreCase("none")
		|| serviceName.length() == 0) {
	    // Without a usable service name the flag goes false, and it is passed with serviceName to
	    // the connection call.
	    service = false;
	}

	if (fieldSep.length() == 0) {
	    synchronized (lock) {
		// The inner re-check stops a thread that waited on the lock from loading the separator a
		// second time.
		if (fieldSep.length() == 0) {
		    EgTesterInfo ins = new EgTesterInfo("agent");
		    fieldSep = ins.getDDSeparator1();

		}

	    }
	}

	needAgentlessDD = true;
    }

    public void computeMeasures(Hashtable params) {

	StringBuffer entire_sql = new StringBuffer();
	// Column 1 is the instance label, so inst_id 2 gives 'DB02'; it keys both the counts and the
	// detail lists.
	entire_sql
		.append("select 'DB0'||b.inst_id db,");
	entire_sql
		.append("b.sid sessionId,p.spid sessionPid,b.machine,substr(b.process, 1, 7) processId,substrb(decode(instrb(b.module, '@'), 0, b.module, substrb(b.module, 1, instrb(b.module, '@') - 1)), 1, 16) module_name,");
	// waits is seconds_in_wait only while the state is WAITING, else 0; object_name comes from a
	// subquery on dba_objects by row_wait_obj#.
	entire_sql
		.append("sql_id,decode(b.state, 'WAITING', b.seconds_in_wait, 0) waits,substrb(b.event, 1, 22) event_name,substrb((select object_name from dba_objects c where c.object_id = b.row_wait_obj# ),1,15) object_name");
	// The parameter column joins up to three "name=value" pairs from p1text..p3text, leaving out
	// each pair whose text is null.
	entire_sql
		.append(",decode(p1text,null,null,substr(p1text,1,6)||'='||rpad(substr(p1,1,8),5))||decode(p2text,null,null,','||substr(p2text,1,6)||'='||rpad(substr(p2,1,8),8))||decode(p3text,null,null,");
	entire_sql
		.append("','||substr(p3text,1,6)||'='||substr(p3,1,10)) parameter from gv$session b,gv$process p where b.event not like '%message%' and b.event not like '%SQL*Net%'");
	entire_sql
		.append(" and b.event not like '%timer%' and b.event not like '%null event%' and b.event not like 'PX%'");
	// Only USER sessions are kept, and each is joined to its process on the same instance through
	// paddr.
	entire_sql
		.append(" and b.event <> 'jobq slave wait' and b.type = 'USER' and p.inst_id = b.inst_id and p.addr = b.paddr");
	entire_sql.append(" order by event, p1, p2");
	String sql = entire_sql.toString();
	// Read only when the session query returns no rows.
	String sqlInst = "select 'DB0'||inst_id from gv$instance";
	if (debug) {
	    System.out.println("OraRacActSesTest.............." + sql);
	}
	Connection connection = null;
	Statement statement = null;
	Statement statementInst = null;
	ResultSet rs = null;
	ResultSet rsInst = null;
	boolean isDBAvailable = false;
	try {
	    connection = ConnectionManager.getOraClstrConn(entity,
		    targetHost, portNo, oraSid, service, serviceName,
		    userName, userPasswd, debug);
	    if (connection != null) {
		statement = connection.createStatement();
		rs = statement.executeQuery(sql);
		// Counts are stored as strings and rebuilt on every run.
		measureHash = new Hashtable();
		while (rs.next()) {
		    isDBAvailable = true;
		    String db = rs.getString(1).trim();
		    String sessionId = rs.getString(2);
		    String sessionPid = rs.getString(3);
		    String machine = rs.getString(4);
		    String processId = rs.getString(5);
		    String moduleName = rs.getString(6);
		    String sqlId = rs.getString(7);
		    String waits = rs.getString(8);
		    String eventName = rs.getString(9);
		    String objectName = rs.getString(10);
		    String parameter = rs.getString(11);

		    // Null or the text "null" becomes "-" so every field keeps its position in the joined
		    // string.
		    if (sessionId == null || sessionId.equalsIgnoreCase("null"))
			sessionId = "-";
		    else
			sessionId = sessionId.trim();
		    if (sessionPid == null
			    || sessionPid.equalsIgnoreCase("null"))
			sessionPid = "-";
		    else
			sessionPid = sessionPid.trim();
		    if (machine == null || machine.equalsIgnoreCase("null"))
			machine = "-";
		    else
			machine = machine.trim();
		    if (processId == null
			    || processId.equalsIgnoreCase("null"))
			processId = "-";
		    else
			processId = processId.trim();
		    if (moduleName == null
			    || moduleName.equalsIgnoreCase("null"))
			moduleName = "-";
		    else
			moduleName = moduleName.trim();
		    if (sqlId == null || sqlId.equalsIgnoreCase("null"))
			sqlId = "-";
		    else
			sqlId = sqlId.trim();
		    if (waits == null || waits.equalsIgnoreCase("null"))
			waits = "-";
		    else
			waits = waits.trim();
		    if (eventName == null || eventName.equalsIgnoreCase("null"))
			eventName = "-";
		    else
			eventName = eventName.trim();
		    if (objectName == null
			    || objectName.equalsIgnoreCase("null"))
			objectName = "-";
		    else
			objectName = objectName.trim();
		    if (parameter == null || parameter.equalsIgnoreCase("null"))
			parameter = "-";
		    else
			parameter = parameter.trim();

		    // Fields are joined in column order: session id, pid, machine, process, module, sql
		    // id, waits, event, object, parameter.
		    String Info_String = sessionId + fieldSep + sessionPid
			    + fieldSep + machine + fieldSep + processId + fieldSep
			    + moduleName + fieldSep + sqlId + fieldSep + waits
			    + fieldSep + eventName + fieldSep + objectName
			    + fieldSep + parameter;

		    ArrayList addLine = null;
		    // A later row for an instance adds one to its parsed count, so "3" becomes "4", and
		    // appends to the list already in ddHash.
		    if (measureHash.containsKey(db)) {
			addLine = new ArrayList();
			String cnt = (String) measureHash.get(db);
			int count = Integer.parseInt(cnt.trim()) + 1;
			measureHash.put(db, Integer.toString(count));
			addLine = (ArrayList) ddHash.get(db);
			addLine.add(Info_String);
			ddHash.put(db, addLine);
		    } else {
			// The first row for an instance puts a fresh list, replacing any list left from an
			// earlier run.
			addLine = new ArrayList();
			measureHash.put(db, "1");
			addLine.add(Info_String);
			ddHash.put(db, addLine);
		    }
		}

		closeRS(rs);
		closeST(statement);
		// isDBAvailable is true only when at least one row was read.
		if (isDBAvailable && measureHash != null
			&& measureHash.size() > 0) {
		    Iterator it = measureHash.keySet().iterator();
		    String Info_deatils = "";
		    String count = "0";
		    while (it.hasNext()) {
			ArrayList list = new ArrayList();
			Info_deatils = (String) it.next();
			count = (String) measureHash.get(Info_deatils);
			// The count string is parsed into the Double that forms the measure value.
			list.add(new Double(count));
			if (debug) {
			    System.out
				    .println("[OraRacActSesTest]:====>Info:=="
					    + Info_deatils);
			    System.out
				    .println("[OraRacActSesTest]:====>count:=="
					    + count);
			    System.out
				    .println("[OraRacActSesTest]:====>infoList:=="
					    + list);
			}
			addNewMeasure(Info_deatils, list);

		    }

		} else {
		    // No active sessions: report zero for every instance
		    statementInst = connection.createStatement();
		    // This branch runs only when no session row came back; otherwise an instance with no
		    // matching rows gets no measure.
		    rsInst = statementInst.executeQuery(sqlInst);
		    while (rsInst.next()) {
			String Info_deatils = rsInst.getString(1).trim();
			ArrayList list = new ArrayList();
			list.add(new Double(0));
			addNewMeasure(Info_deatils, list);
		    }

		}

		// In the first branch these are still null, and the close helpers skip null.
		closeRS(rsInst);
		closeST(statementInst);
		closeConn(connection);

	    } else {
		System.out.println("Connection is null ");
	    }
	} catch (Exception e) {
	    // Measures are added only after the whole row loop, so an exception while reading rows
	    // adds none; it is printed and not rethrown.
	    e.printStackTrace();
	} finally {
	    // The result set, statement and connection are closed again here, whether or not the
	    // helpers above already ran.
	    try {
		if (rs != null) {
		    rs.close();
		}
		if (statement != null) {
		    statement.close();
		}
		if (connection != null) {
		    connection.close();
		}

	    } catch (SQLException e) {

		System.out.println("Could not connect to the database(2): "
			+ e.getMessage());
	    }
	}

    }

    public void freeTest() {
	// Replaces the table rather than clearing it, so a holder of the old reference keeps the old
	// contents.
	ddHash = new Hashtable();
    }

    void closeRS(ResultSet resultset) {
	// Closes the result set when present and swallows any exception so the remaining cleanup still
	// runs.
	try {
	    if (resultset != null) {
		resultset.close();
	    }
	    resultset = null;
	} catch (Exception exception) {
	    resultset = null;
	}
    }

    void closeST(Statement statement) {
	try {
	    if (statement != null) {
		statement.close();
	    }
	    statement = null;
	} catch (Exception e) {
	    statement = null;
	}
    }

    void closeConn(Connection connection) {
	try {
	    if (connection != null) {
		connection.close();
	    }
	    connection = null;
	} catch (Exception exception) {
	    connection = null;
	}
    }

    public static void main(String[] args) {
	// Runs one computation with an empty parameter table.
	OraRacActSesTest i = new OraRacActSesTest(args);
	Hashtable h = new Hashtable();
	i.computeMeasures(h);

    }

}
