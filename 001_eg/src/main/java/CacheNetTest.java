import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/** 
 * An implementation of GenericTest which executes a sql
 * statement against a Cache Server and calculates the time
 * taken to open a connection and execute the given statement.
 */

public class CacheNetTest extends GenericTest {

    /** Number of measures in this test */
    private static final int i_measureCount=2;

    /** Cache Parameters */
    private String db, user, pwd, query=""; 

    /**
     * Constructor.
	 * @param args Array of String's containing command line args.
     */
    public CacheNetTest(String[] args) {
        super( args );
        setMeasureCount(i_measureCount);

        //Get connection parameters
        db = getValueForParam("db");
        user = getValueForParam("user");
        pwd = getValueForParam("password");
        //Get query to execute
        query = getValueForParam("query");
    }

    /**
     * Connects to the Cache Database and executes the sql statement
     * specified as a command line argument.  The measures are the
     * availability and the time from just before connecting until
     * just after the statement execution, in seconds.
     *
     */
    public void computeMeasures(Hashtable params) {
        // With no query configured, no measures are added for this cycle.
        if(query == null || query.trim().equals(""))
            return;

        Connection conn = null;
        Statement st = null;
        ResultSet rs = null;

        //Get connection with Cache server
        CacheDbHelper cdh = new CacheDbHelper(
                targetHost, portNo, db, user, pwd);

        //time for first lines test
        double measureValue = 0, executeTime = -1;
        try{
            // The timer starts before the connection is opened, so the response time includes
            // connecting as well as running the query.
            long startTime = System.currentTimeMillis();

            conn = cdh.getConnection();
            if(conn != null){   //connection succeeded
			    st = conn.createStatement();
                rs = st.executeQuery(query);

                //Compute measure
                long endTime = System.currentTimeMillis();
                // Availability is 100 only when a connection was obtained and the query ran
                // without throwing; otherwise it stays 0 and the time stays -1.
                measureValue = 100;
                // Milliseconds are divided by 1000.0 to give seconds, e.g. 1500 ms becomes 1.5.
                executeTime = (endTime-startTime)/1000.0;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            cdh.closeRs(rs);
            cdh.closeStmt(st);
            cdh.closeConn(conn);
        }

        //Create collection to add measures
        ArrayList dicMeasures = new ArrayList(i_measureCount);

        //Add measures to collection
        dicMeasures.add(new Double(measureValue));
        dicMeasures.add(new Double(executeTime));
        addNewMeasure(dicMeasures);	    
    }
}
