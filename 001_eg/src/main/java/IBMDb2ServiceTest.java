/*
 * Checks that a DB2 database accepts a connection and answers a query, and reports two measures
 * per run. The first is 100 when connecting and querying succeed and 0 otherwise. The second is
 * the elapsed time in seconds, or -5 on failure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/*
 * File that monitors service availability for db2
 */


public class  IBMDb2ServiceTest extends GenericTest {
        private static final int MEASURES_COUNT = 2;
        private String user, password;
        private String dbName;
        private String query;
        /**
         * Text of the last run's exception, and empty after a run without one.
         */
        private String errorMsg = "";

        public IBMDb2ServiceTest(String args[]) {
                super(args);
                setMeasureCount(MEASURES_COUNT);
                user = getValueForParam("user");
                password = getValueForParam("password");
                this.dbName = getValueForParam("database");
                query = getValueForParam("query");
                // A null, blank or "none" (any case) parameter falls back to a query listing base
                // tables from SYSCAT.TABLES.
                if(query == null || query.trim().length() == 0 || query.equalsIgnoreCase("none")) {
                        query = "SELECT TABSCHEMA, TABNAME, TYPE, COLCOUNT, KEYCOLUMNS, KEYINDEXID, KEYUNIQUE FROM SYSCAT.TABLES WHERE TYPE = 'T'";
                }
        }

        /*
         * @see GenericTest#computeMeasures( Hashtable)
         */
        public void computeMeasures(Hashtable params) {
                Connection conObj = null;
                Statement stmt = null;
                ResultSet rs = null;
                double pctError = 0;
                double responseTime = -5;
                // Cleared at the start of each run so an earlier failure's message does not carry
                // over.
                errorMsg = "";
                long startTime, endTime;
                DB2JdbcHelper db2JdbcHelper = null;
                try {
                        // Timing starts before the connection is made, so the response time covers
                        // connecting and executing but not reading rows; for example, 1250 ms
                        // after a start at 1000 ms gives 0.25.
                        startTime =  System.currentTimeMillis();
                        db2JdbcHelper = new DB2JdbcHelper(targetHost, portNo, user, password, dbName);
                        conObj = db2JdbcHelper.getConnection();
                        if (conObj == null) {
                                System.out.println("Error in getting database connection");
                                // A missing connection is handled by the catch block, so this
                                // run still reports the service as not available.
                                throw new Exception("Error in getting database connection");
                        }
                        stmt = conObj.createStatement();
                        rs = stmt.executeQuery(query);
                        endTime = System.currentTimeMillis();
                        responseTime = (double)(endTime - startTime)/(double)1000;
                        // Reached only when no exception was thrown, so a failed run keeps 0 here
                        // and -5 as its response time.
                        pctError= 100 ;
                } catch (Exception ex) {
                        errorMsg = ex.toString();
                        logToErrorFile("ERROR", entity, "Error executing SQL query. "+ errorMsg);
                        ex.printStackTrace();
                }finally {
                        db2JdbcHelper.closeResultSet(rs);
                        db2JdbcHelper.closeStatement(stmt);
                        db2JdbcHelper.closeConnection(conObj);
                }
                // Measure order: success value first, response time second.
                ArrayList measures = new ArrayList(MEASURES_COUNT);
                measures.add(new Double(pctError));
                measures.add(new Double(responseTime));
                addNewMeasure(measures);
        }

}
