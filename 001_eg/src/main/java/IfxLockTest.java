/*
 * Reads four cumulative lock counters (lockreqs, lockwts, lktouts, deadlks) from sysprofile on
 * each run and records them as rates per unit of timeSinceLastTest. Each call opens a new
 * connection and scans every sysprofile row by counter name. It then subtracts the readings kept
 * in prev_values from the previous call. The first call has no baseline, so it records four -1
 * values and only stores the readings.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxLockTest extends GenericTest{

    private static final int i_measureCount = 4; //1 for each of the four measures
    /**
     * Readings from the previous run, in the order lockreqs, lockwts, lktouts, deadlks; each delta
     * is taken against these.
     */
    private double[] prev_values = new double[i_measureCount];
    public String instance;
    public String user;
    public String pwd = "";
    public String dblocale;
    public String clientlocale = "none";

    /**
     * Cleared only after addNewMeasure runs, so a run that throws before then leaves the next run
     * recording -1s again.
     */
    private boolean isFirstTime = true;

    public IfxLockTest(String[] params){
	super(params);
	setMeasureCount(i_measureCount);

	instance = getValueForParam("instance");
	user = getValueForParam("user");
	pwd = getValueForParam("password");
	dblocale = getValueForParam("dblocale");
	clientlocale = getValueForParam("clientlocale");
	
	// Missing locale params become "none" before they are handed to the helper.
	if(dblocale == null){
	    dblocale = "none";
	} 
	if(clientlocale == null){
	    clientlocale = "none";
	}

    }

    public void computeMeasures(Hashtable params){

	String query = "select * from sysprofile";
	Statement st = null; 
	ResultSet rs = null;
	InformixDbHelper db_helper = new InformixDbHelper(targetHost,portNo,instance,user,pwd,dblocale,clientlocale);
	Connection conn = db_helper.getConnection();
	// A counter with no matching sysprofile row keeps -1, and that -1 then takes part in the
	// delta.
	double lockreqs = -1, lockwts = -1, lktouts = -1, deadlks = -1;

	// Returns before addNewMeasure, so nothing is recorded for this run.
	if(conn == null){
	    System.out.println("Informix database connection is null");
	    return;
	}
	try{
	    st = conn.createStatement();
	    rs = st.executeQuery(query);
	    while(rs.next()){
		// Column 1 holds the counter name, trimmed before comparison, and column 2 holds its
		// value.
		String stat = rs.getString(1).trim();
		if( stat.equals("lockreqs")){
		    lockreqs = rs.getDouble(2);

		}else if(stat.equals("lockwts")){
		    lockwts = rs.getDouble(2);

		}else if(stat.equals("lktouts")){
		    lktouts = rs.getDouble(2);

		}else if(stat.equals("deadlks")){
		    deadlks = rs.getDouble(2);

		}

	    }

	    // compute deltas  
	    ArrayList values = new ArrayList(i_measureCount);
	    if(isFirstTime){

		// log all measures as -1s
		for(int i = 0; i < i_measureCount; i++){
		    values.add(new Double(-1.0));
		}

	    }else{
		// calculate deltas
		double avg_locks_reqd = -1, avg_wait_on_lock = -1, avg_lock_timeout = -1, avg_dead_locks = -1;
		// Rate is growth over the interval: lockreqs going from 1000 to 1600 with
		// timeSinceLastTest 60 gives 10. A negative result, such as after a counter drop, is
		// replaced by -1, and a non-positive interval leaves all four at -1.
		if(timeSinceLastTest > 0){
		    avg_locks_reqd = (lockreqs - prev_values[0]) / timeSinceLastTest;  
		    avg_wait_on_lock = (lockwts - prev_values[1]) / timeSinceLastTest;  
		    avg_lock_timeout = (lktouts - prev_values[2]) / timeSinceLastTest;  
		    avg_dead_locks = (deadlks - prev_values[3]) / timeSinceLastTest;

		    if(avg_locks_reqd < 0){
			avg_locks_reqd = -1;
		    }
		    if(avg_wait_on_lock < 0){
			avg_wait_on_lock = -1;
		    }
		    if(avg_lock_timeout < 0){
			avg_lock_timeout = -1;
		    }
		    if(avg_dead_locks < 0){
			avg_dead_locks = -1;
		    }

		}

		// add measures in order

		values.add(new Double(avg_locks_reqd));
		values.add(new Double(avg_wait_on_lock));
		values.add(new Double(avg_lock_timeout));
		values.add(new Double(avg_dead_locks));

	    }

	    // The baseline is saved on the first run too, which gives the second run something to
	    // subtract.
	    prev_values[0] = lockreqs;  
	    prev_values[1] = lockwts;  
	    prev_values[2] = lktouts;
	    prev_values[3] = deadlks;

	    addNewMeasure(values);

	    if(isFirstTime){
		isFirstTime = false;
	    }

	}catch(Exception e){
	    e.printStackTrace();
	}finally{
	    db_helper.closeRs(rs);
	    db_helper.closeStmt(st);
	}

	db_helper.closeConn(conn);
    }

}
