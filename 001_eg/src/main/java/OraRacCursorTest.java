/*
 * Collects two per-instance measures for an Oracle cluster. Over one connection and statement it
 * runs three queries against gv$ views: each instance's open-cursor limit, its user session count
 * and its current open-cursor count, all keyed by 'DB0' plus the instance id. The union of keys
 * from the three result sets drives a final loop that reports, per instance, the open-cursor count
 * and that count as a percentage of limit times users. Any figure the queries did not return is
 * reported as -5.0. Connection settings come from command-line parameters read once in the
 * constructor.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

public class OraRacCursorTest extends GenericTest  {

    /**
     * Connection settings. The constructor turns null, "NULL", "none" or empty into "", and
     * service stays true only when a usable service name was given.
     */
    private String oraSid 		= 	"";
    private String userName 	= 	"";
    private String userPasswd 	= 	"";
    private boolean service	= true;
    private String serviceName 	= 	"";

    public OraRacCursorTest(String[] cmdLineArgs) {
        super(cmdLineArgs);
        // Two measures per instance, matching the two values placed in measureArr in
        // computeMeasures.
        setMeasureCount(2);
        isDynamicInfoTest = true;
        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        // The "user" parameter is consulted only when "username" is absent.
        if(userName == null )
        {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        serviceName  =  getValueForParam("servicename");

        String dbgStr = getValueForParam("debug");

        // debug is forced false when the parameter is absent and set true for "true" or "yes" in
        // any case; any other value leaves the inherited setting.
        if(dbgStr==null)
            debug=false;

        if(dbgStr  != null && (dbgStr.equalsIgnoreCase("true") ||
                dbgStr.equalsIgnoreCase("yes") ))
            debug = true;

        if(userName  == null || 
                userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length() == 0 )
        {
            userName="";
        }
        if(oraSid  == null  ||
                oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0 )
        {
            oraSid="";
        }
        if(userPasswd  == null || 
                userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0 )
        {
            userPasswd="";
        }
        if(serviceName  == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
            service	= false;

    }

    public void computeMeasures(Hashtable params) {

        Connection conObj = null;
        Statement st = null;
        ResultSet rs = null;

        // -5.0 marks a figure the queries did not return; these are reset for each instance in the
        // loop below.
        double openCurLmt = -5.0;
        double userCnt = -5.0;
        double sessionPercentage = 0.0;
        double totalOpenCurCnt = 0.0;
        String instId = "";

        HashSet<String> instIdsSet = new HashSet<String> ();
        Hashtable<String,Double> openCurLmtHash = new Hashtable<String,Double> ();
        Hashtable<String,Double> userCntHash = new Hashtable<String,Double> ();
        Hashtable<String,Double> totalOpenCurCntHash = new Hashtable<String,Double> ();

        String OPENCUR_QRY = "SELECT 'DB0'||a.inst_id,a.value,to_number(b.value) " +
        "FROM gv$sysstat a, gv$parameter b " +
        "WHERE a.name='opened cursors current' and b.name='open_cursors' " +
        "and a.inst_id=b.inst_id";

        // The join on inst_id returns a row only for instances that have both active and inactive
        // user sessions; other instances get no user count.
        String INST_USER_QRY = "SELECT 'DB0'||x.inst_id,x.user_active + y.user_inactive \"TOTAL SESSION\" " +
        "FROM " +
        "	(SELECT inst_id,COUNT(*) AS USER_ACTIVE from gv$session where status='ACTIVE' AND USERNAME IS NOT NULL group by inst_id ) X, " +
        "	(SELECT inst_id,COUNT (*) AS USER_INACTIVE from gv$session where status='INACTIVE' AND USERNAME IS NOT NULL group by inst_id ) Y where " +
        "	x.inst_id=y.inst_id";

        String TOT_OPENCUR_QRY = "select 'DB0'||inst_id, count(*) from gv$open_cursor group by inst_id";

        try {
                System.out.println("OraRacCursorTest before getting connection targetHost:"+targetHost+" CurrentTime:"+(new Date()));
            conObj = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,
                    oraSid, service, serviceName, userName, userPasswd, debug);
            // A null connection ends the run with no measures reported.
            if(conObj == null )
            {
				System.out.println("Connection is null for OraRacCursorTest targetHost:"+targetHost+" CurrentTime:"+(new Date()));
                return;
            }
				System.out.println("OraRacCursorTest connection is established targetHost:"+targetHost+" CurrentTime:"+(new Date()));

            st = conObj.createStatement();
				System.out.println("OraRacCursorTest Statement is created targetHost:"+targetHost+" CurrentTime:"+(new Date()));

				System.out.println("OraRacCursorTest before executing query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
            rs = st.executeQuery(OPENCUR_QRY);
				System.out.println("OraRacCursorTest after executing query targetHost:"+targetHost+" CurrentTime:"+(new Date()));

            // Column 3 is the open_cursors parameter converted with to_number; a repeated instance
            // key overwrites the earlier value.
            while(rs.next()){
                instId = rs.getString(1);
                rs.getDouble(2);
                openCurLmt = rs.getDouble(3);
                instIdsSet.add(instId);
                openCurLmtHash.put(instId, new Double(openCurLmt));
            }

            closeRS(rs);
            rs = null;

            rs = st.executeQuery(INST_USER_QRY);

            while(rs.next()){
                instId = rs.getString(1);
                userCnt = rs.getDouble(2);
                instIdsSet.add(instId);
                userCntHash.put(instId, new Double(userCnt));
            }

            closeRS(rs);
            rs = null;

            rs = st.executeQuery(TOT_OPENCUR_QRY);

            while(rs.next()){
                instId = rs.getString(1);
                totalOpenCurCnt = rs.getDouble(2);
                instIdsSet.add(instId);
                totalOpenCurCntHash.put(instId, new Double(totalOpenCurCnt));
            }

            closeRS(rs);
            closeST(st);
            closeConn(conObj);

            // Keys come from all three queries, so an instance found by only one still gets both
            // measures, with defaults for the missing figures.
            for(String key : instIdsSet){
                Double openCurLmtTmp = openCurLmtHash.get(key);
                Double userCntTmp = userCntHash.get(key);
                Double totalOpenCurCntTmp = totalOpenCurCntHash.get(key);
                openCurLmt = -5.0;
                userCnt    = -5.0;
                totalOpenCurCnt = -5.0;
                sessionPercentage = 0.0;

                if(openCurLmtTmp!=null)
                    openCurLmt   = openCurLmtTmp.doubleValue();

                if(userCntTmp!=null)
                    userCnt = userCntTmp.doubleValue();

                if(totalOpenCurCntTmp!=null)
                    totalOpenCurCnt = totalOpenCurCntTmp.doubleValue();

                // Example: 300 open cursors, limit 300 and 10 users gives 300*100/(300*10) = 10.0.
                // A missing count or limit gives -5.0, while a missing or zero user count with
                // both present leaves 0.0.
                if(totalOpenCurCnt<0.0 || openCurLmt<0.0)
                    sessionPercentage = -5.0;
                else if(userCnt>0.0)
                    sessionPercentage = totalOpenCurCnt*100.0/(openCurLmt*userCnt);

                ArrayList<Double> measureArr = new ArrayList<Double>();
                measureArr.add(new Double(totalOpenCurCnt));
                measureArr.add(new Double(sessionPercentage));
                // Nothing is added for any instance if a query throws, because this loop runs only
                // after all three queries succeed.
                addNewMeasure(key, measureArr);
            }

        } catch (Exception sqe) {
            sqe.printStackTrace();
        }finally{
            // Closes again whatever the normal path already closed; under JDBC, closing an already
            // closed object has no effect.
            try{
                if (rs != null)
                    rs.close();
                if (st != null)
                    st.close();
                if (conObj != null)
                    conObj.close();
            }catch(SQLException svx1){
                System.out.println("Could not connect to the database(2) in OraRacCursorTest: "+svx1.getMessage());
            }
        }
    }

    /**
     * Closes quietly and ignores errors. The null assignment changes only the local parameter, so
     * callers must reset their own variable.
     */
    void closeRS(ResultSet rs){
		try{
			if(rs != null)
				rs.close();
			rs = null;
		}catch(Exception ex){
        	rs = null;
        }
    }

    /**
     * Closes the statement quietly; as with closeRS, nulling the parameter does not affect the
     * caller's reference.
     */
    void closeST(Statement st){
		try{
			if(st != null)
				st.close();
			st = null;
		}catch(Exception ex){
        	st = null;
        }
    }

    /**
     * Closes the connection quietly, swallowing any exception.
     */
    void closeConn(Connection conObj){
		try{
			if(conObj != null)
				conObj.close();
			conObj = null;
		}catch(Exception ex){
        	conObj = null;
        }
    }

    /**
     * Runs one measurement with an empty parameter table, taking all settings from the
     * command-line arguments.
     */
    public static void main(String arguments[]) {
        Hashtable<String,String> testCapacities = new Hashtable<String,String>();
        OraRacCursorTest testObj = new OraRacCursorTest(arguments);
        testObj.computeMeasures(testCapacities);
    }
}
