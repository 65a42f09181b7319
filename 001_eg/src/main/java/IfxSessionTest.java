/*
 * Counts all sessions in syssessions and waiting sessions in sysseswts, and records both counts as
 * two measures, with -1 for a count that was not read. Each call also re-reads the ddrowcount
 * param into the public ifxSesDDRowCount, falling back to 100.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxSessionTest extends GenericTest{

    private static final int i_measureCount = 2;
    public String instance;
    public String user;
    public String pwd = "";
    public String dblocale;
    public String clientlocale = "none";
    private String ddRowCountStr = "";
    /**
     * Row limit parsed from ddrowcount on each computeMeasures call; the default is 100.
     */
    public int ifxSesDDRowCount = 100;

    public IfxSessionTest(String[] params){
	super(params);
	setMeasureCount(i_measureCount);

	instance = getValueForParam("instance");
	user = getValueForParam("user");
	pwd = getValueForParam("password");
	dblocale = getValueForParam("dblocale");
	clientlocale = getValueForParam("clientlocale");
        ddRowCountStr = getValueForParam("ddrowcount");

	if(dblocale == null){
	    dblocale = "none";
	} 
	if(clientlocale == null){
	    clientlocale = "none";
	}

    }

    public void computeMeasures(Hashtable params){
        String sessionCountQuery = "select count(sid) from syssessions";
        String sesWaitCountQuery = "select count(sid) from sysseswts";
	Statement st = null; 
	ResultSet rs = null, rs1 = null;
	double sessionCount = -1, sesWaitCount = -1;
	// getting the connection object
	InformixDbHelper db_helper = new InformixDbHelper(targetHost,portNo,instance,user,pwd,dblocale,clientlocale);
	Connection conn = db_helper.getConnection();
        // Returns before the row-count parse and before any measures are recorded.
        if(conn == null){
            System.out.println("Informix database connection is null");
            return;
        }
        // An empty, missing or non-numeric value, such as "abc" throwing NumberFormatException,
        // sets 100.
        if((ddRowCountStr != null) && (ddRowCountStr.length() > 0)){
            try{
               ifxSesDDRowCount = Integer.parseInt(ddRowCountStr);
            }catch(Exception e){
               ifxSesDDRowCount = 100;
            }
        }else{
            ifxSesDDRowCount = 100;
        }

	try{
	    st = conn.createStatement();
	    // The statement is reused for both queries, and re-executing a JDBC Statement closes its
	    // open result set, so the first count is read before the second query runs.
	    rs = st.executeQuery(sessionCountQuery);
	    if( rs.next()){
		sessionCount = rs.getDouble(1);
	    }
	    // If the first query throws, this query is skipped and sesWaitCount stays -1.
	    rs1 = st.executeQuery(sesWaitCountQuery);
	    if( rs1.next()){
		sesWaitCount = rs1.getDouble(1);
	    }
	}catch(Exception e){

	    e.printStackTrace();

	}finally{

	    db_helper.closeRs(rs);
	    db_helper.closeRs(rs1);
	    db_helper.closeStmt(st);
	}
	db_helper.closeConn(conn);
	// Recorded even when the queries failed, so -1 values reach addNewMeasure.
	ArrayList values = new ArrayList(i_measureCount);
	values.add(new Double(sessionCount));
	values.add(new Double(sesWaitCount));
        addNewMeasure(values);
    }
}
