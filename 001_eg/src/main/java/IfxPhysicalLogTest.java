/*
 * Reads four cumulative physical-log and checkpoint counters (plgpagewrites, plgwrites, numckpts,
 * ckptwts) from sysprofile and records their per-interval rates. Each call opens a new connection
 * and scans sysprofile by counter name. It then takes deltas against prev_values from the previous
 * call. The first call records four -1 values and only stores the readings.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxPhysicalLogTest extends GenericTest{

    private static final int i_measureCount = 4; //1 for each of the four measures
    /**
     * Previous readings in the order plgpagewrites, plgwrites, numckpts, ckptwts.
     */
    private double[] prev_values = new double[i_measureCount];
    public String instance;
    public String user;
    public String pwd = "";
    /**
     * Cleared only once addNewMeasure has run, so an earlier exception keeps the next run in
     * first-run mode.
     */
    private boolean isFirstTime = true;
    public String dblocale;
    public String clientlocale = "none";

    public IfxPhysicalLogTest(String[] params){
	super(params);
	setMeasureCount(i_measureCount);

	instance = getValueForParam("instance");
	user = getValueForParam("user");
	pwd = getValueForParam("password");
	dblocale = getValueForParam("dblocale");
	clientlocale = getValueForParam("clientlocale");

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
	// A counter without a sysprofile row stays -1.
	double plgpagewrites = -1, plgwrites = -1, numckpts = -1, ckptwts = -1;
	InformixDbHelper db_helper = new InformixDbHelper(targetHost,portNo,instance,user,pwd,dblocale,clientlocale);
	Connection conn = db_helper.getConnection();

	// Returns with nothing recorded for this run.
	if(conn == null){
	    System.out.println("Informix database connection is null");
	    return;
	}
	try{
	    st = conn.createStatement();
	    rs = st.executeQuery(query);
	    while(rs.next()){
		String stat = rs.getString(1).trim();
		if( stat.equals("plgpagewrites")){
		    plgpagewrites = rs.getDouble(2);

		}else if(stat.equals("plgwrites")){
		    plgwrites = rs.getDouble(2);

		}else if(stat.equals("numckpts")){
		    numckpts = rs.getDouble(2);

		}else if(stat.equals("ckptwts")){
		    ckptwts = rs.getDouble(2);

		}

	    }

	    // compute deltas and add to value array 
	    ArrayList values = new ArrayList(i_measureCount);
	    if(isFirstTime){

		// log all measures as -1s
		for(int i = 0; i < i_measureCount; i++){
		    values.add(new Double(-1.0));
		}

	    }else{
		// calculate deltas
		double phy_pgs_wtd_per_sec = -1, phy_writes_per_sec = -1, ckpt_freq_per_sec = -1, avg_cpu_wts_for_ckpts = -1;
		// For example, plgwrites going from 200 to 500 with timeSinceLastTest 30 gives 10; a
		// non-positive interval leaves all four at -1.
		if(timeSinceLastTest > 0){
		    phy_pgs_wtd_per_sec = (plgpagewrites - prev_values[0]) / timeSinceLastTest;  
		    phy_writes_per_sec = (plgwrites - prev_values[1]) / timeSinceLastTest;  
		    ckpt_freq_per_sec = (numckpts - prev_values[2]) / timeSinceLastTest;
		    avg_cpu_wts_for_ckpts = (ckptwts - prev_values[3]) / timeSinceLastTest;

		}
		// A negative rate, as after a counter drop, is recorded as -1.
		if(phy_pgs_wtd_per_sec < 0){
		    phy_pgs_wtd_per_sec = -1;
		}
		if(phy_writes_per_sec < 0){
		    phy_writes_per_sec = -1;
		}
		if(ckpt_freq_per_sec < 0){
		    ckpt_freq_per_sec = -1;
		}
		if(avg_cpu_wts_for_ckpts < 0){
		    avg_cpu_wts_for_ckpts = -1;
		}
		// add measures in order
		values.add(new Double(phy_pgs_wtd_per_sec));
		values.add(new Double(phy_writes_per_sec));
		values.add(new Double(ckpt_freq_per_sec));
		values.add(new Double(avg_cpu_wts_for_ckpts));
	    }

	    // Stored on every successful pass, including the first one, so the next run has a
	    // baseline.
	    prev_values[0] = plgpagewrites;  
	    prev_values[1] = plgwrites;  
	    prev_values[2] = numckpts;
	    prev_values[3] = ckptwts;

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
