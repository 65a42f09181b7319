/*
 * Records nine logical-log measures in a fixed order: total size, total used, total free percent,
 * current log size, current log used, current free percent, then rates for llgrecs, llgpagewrites
 * and llgwrites. getLogicalLogStats opens a connection and runs three queries on one statement. It
 * returns seven raw values, and any value it could not read is left as -1. computeMeasures derives
 * the two percentages and the three rates. The three cumulative counters are kept in prev_values
 * between calls.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxLogicalLogTest extends GenericTest{
    //1 for each of the 9 measures
    private static final int i_measureCount = 9; 
    /**
     * Previous llgrecs, llgpagewrites and llgwrites readings; all three at -1 means there is no
     * baseline yet.
     */
    private double[] prev_values = new double[3];
    public String instance;
    public String user;
    public String pwd = "";

    private boolean isFirstTime = true;
    public String dblocale;
    public String clientlocale = "none";

    public IfxLogicalLogTest(String[] params){
	super(params);
	setMeasureCount(i_measureCount);
	instance = getValueForParam("instance");
	user = getValueForParam("user");
	pwd = getValueForParam("password");
	// Seeding -1 makes the first computeMeasures call record -1 for the three rates.
	for(int i = 0; i < 3; i++){
	    prev_values[i] = -1;
	}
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

	// Slots hold 0 total size, 1 total used, 2 current size, 3 current used, and 4 to 6 the three
	// counters.
	double logicalLogStats[] = getLogicalLogStats();
	// create return arraylist in order and give to addNewMeasure
	ArrayList values = new ArrayList(i_measureCount);
	// add logical log size,logical log used, 
	values.add(new Double(logicalLogStats[0]));
	values.add(new Double(logicalLogStats[1]));

	// compute free space on logical logs
	double logical_logs_free_space_pct = -1;
	// Free percent is (size - used) * 100 / size, so size 5000 and used 1250 give 75. Requiring
	// size > 0 avoids division by zero and a size left at -1, while used == -1 means it was not
	// read.
	if(logicalLogStats[0] > 0 && logicalLogStats[1] != -1){
	    logical_logs_free_space_pct = (logicalLogStats[0] - logicalLogStats[1]) * 100 /logicalLogStats[0];
	}
	// A negative result, where used exceeds size, is recorded as -1.
	if(logical_logs_free_space_pct < 0){
	    logical_logs_free_space_pct = -1;
	}
	values.add(new Double(logical_logs_free_space_pct));

	// add current logical log size, current logical log used
	values.add(new Double(logicalLogStats[2]));
	values.add(new Double(logicalLogStats[3]));

	// compute free space on current logical log
	double current_logical_log_free_space_pct = -1;
	if(logicalLogStats[2] > 0 && logicalLogStats[3] != -1){
	    current_logical_log_free_space_pct = (logicalLogStats[2] - logicalLogStats[3]) * 100 /logicalLogStats[2];
	}
	if(current_logical_log_free_space_pct < 0){
	    current_logical_log_free_space_pct = -1;
	}
	values.add(new Double(current_logical_log_free_space_pct));

	// add llgrecs,llgpagewrites,llgwrites
	if(prev_values[0] == -1 && prev_values[1] == -1 && prev_values[2] == -1){
	    for(int i = 0; i < 3; i++){
		// add -1s
		values.add(new Double(-1.0));
	    }
	}else{
	    // compute deltas
	    double llgrecs = -1, llgpagewrites = -1, llgwrites = -1;

	    // For example, llgrecs going from 4000 to 4900 with timeSinceLastTest 30 gives 30;
	    // negative rates become -1.
	    if(timeSinceLastTest > 0){
		llgrecs = (logicalLogStats[4] - prev_values[0]) / timeSinceLastTest;
		llgpagewrites = (logicalLogStats[5] - prev_values[1]) / timeSinceLastTest;
		llgwrites = (logicalLogStats[6] - prev_values[2]) / timeSinceLastTest;
		if( llgrecs < 0){
		    llgrecs = -1;
		}
		if( llgpagewrites < 0){
		    llgpagewrites = -1;
		}
		if( llgwrites < 0){
		    llgwrites = -1;
		}

	    }

	    values.add(new Double(llgrecs));
	    values.add(new Double(llgpagewrites));
	    values.add(new Double(llgwrites));

	}

	// The baseline is overwritten every run, even with -1 when the read failed.
	prev_values[0] = logicalLogStats[4];
	prev_values[1] = logicalLogStats[5];
	prev_values[2] = logicalLogStats[6];
	
	addNewMeasure(values);

    }
    
    private double[] getLogicalLogStats(){

	String sysprofileQuery = "select * from sysprofile";
	String syslogsQuery1 = "select sum(size),sum(used) from syslogs";
	String syslogsQuery2 = "select size,used from syslogs where is_current=1";

	double returnArray[] = {-1,-1,-1,-1,-1,-1,-1};
	// Each value stays -1 unless its query returns it.
	double log_size = -1, log_used = -1, current_log_size = -1, current_log_used = -1,llgrecs = -1, llgpagewrites = -1, llgwrites = -1;

	InformixDbHelper db_helper = new InformixDbHelper(targetHost,portNo,instance,user,pwd,dblocale,clientlocale);
	// The connection is not null-checked; a null leads createStatement to throw
	// NullPointerException, which the catch below handles, leaving st null.
	Connection conn = db_helper.getConnection();

	Statement st = null; 
	ResultSet rs1 = null;
	ResultSet rs2 = null;
	ResultSet rs3 = null;

	try{
	    st = conn.createStatement();
	}catch(Exception e){
	    e.printStackTrace();
	}
	// With no statement, all three queries are skipped and every returned value is -1.
	if(st != null){
	    // Each query has its own try, so one failing query does not stop the others; each result
	    // set is closed before the shared statement runs the next query.
	    try{

		// get all values from sysprofile
		rs1 = st.executeQuery(sysprofileQuery);
		while(rs1.next()){
		    String stat = rs1.getString(1).trim();
		    if( stat.equals("llgrecs")){
			llgrecs = rs1.getDouble(2);

		    }else if(stat.equals("llgpagewrites")){
			llgpagewrites = rs1.getDouble(2);

		    }else if(stat.equals("llgwrites")){
			llgwrites = rs1.getDouble(2);

		    }
		}
	    }catch(Exception e){
		e.printStackTrace();

	    }finally{

		db_helper.closeRs(rs1);
	    }

	    try{

 		// get total size and usage of all logical logs
		rs2 = st.executeQuery(syslogsQuery1);
		// The sum query yields one row; if it has no row, both totals stay -1.
		if( rs2.next()){
		    log_size = rs2.getDouble(1);
		    log_used = rs2.getDouble(2);
		}
	    }catch(Exception e){
		e.printStackTrace();

	    }finally{

		db_helper.closeRs(rs2);
	    }


	    try{

		// get size and usage of the current logical log
		rs3 = st.executeQuery(syslogsQuery2);
		// Only the first row with is_current=1 is read; if no row matches, the current-log values
		// stay -1.
		if( rs3.next()){
		    current_log_size = rs3.getDouble(1);
		    current_log_used = rs3.getDouble(2);
		}
	    }catch(Exception e){
		e.printStackTrace();

	    }finally{

		db_helper.closeRs(rs3);
	    }
	    db_helper.closeStmt(st);
	}
	db_helper.closeConn(conn);
	returnArray[0] = log_size;
	returnArray[1] = log_used;
	returnArray[2] = current_log_size;
	returnArray[3] = current_log_used;
	returnArray[4] = llgrecs;
	returnArray[5] = llgpagewrites;
	returnArray[6] = llgwrites;

	return returnArray;

    }
}
