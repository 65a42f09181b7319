/*
 * Reads before-image log counters from the database's _ActBILog table and reports, for each result
 * row, per-second rates of total writes, BI writes, busy-buffer waits and force waits, plus the
 * percentage of writes that were BI writes. Previous readings are kept in the prev_ fields between
 * calls, so the first call reports -5 diffs. The statement, result set and connection are closed
 * in finally on every path.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class ProBILogActTest extends ProgressBase {

	double prev_total_writes = -5;
	double prev_AI_writes = -5;
	double prev_busy_buffwait = -5;
	double prev_force_wait = -5;
	double prev_no_buff_available = -5;
	double prev_partial_write = -5;
	double prev_chkpoint_marked_buffer = -5;
	double prev_uptime_in_sec = -5;

	public ProBILogActTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
	} //end of the constructor

	public void computeMeasures(Hashtable params) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// The BI write column is aliased AI_writes, so the AI_ variables and fields below
			// carry before-image values.
			String query = "select \"_BiLog-Id\" log_id," +
					"\"_BiLog-TotalWrts\" total_writes," +
					"\"_BiLog-BIWWrites\" AI_writes," +
					"\"_BiLog-BBuffWaits\" busy_buffwait," +
					"\"_BiLog-ForceWaits\" force_wait," +
					"\"_BiLog-EBuffWaits\" partial_write," +
					"\"_BiLog-Trans\" trans_committed," +
					"\"_BiLog-UpTime\" uptime_in_sec from PUB.\"_ActBILog\"";

			conn = getConnection();
			if(conn != null){
				System.out.println("Dataabse connected successfully");
			}
			// Creating statement object
			try {
				// If getConnection returned null, this call throws, so that case is logged and
				// returns here; the outer finally still runs.
				stmt = conn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error : ",entity, " Failed to create Statment"+targetHost);
				e.printStackTrace();
				closeStatement(stmt);
				closeConnnection(conn);
				return;
			}
			// Executing SQL query
			rs = stmt.executeQuery(query);
			double total_writes = -5;
			double AI_writes = -5;
			double busy_buffwait = -5;
			double force_wait = -5;
			double no_buff_available = -5;
			double partial_write = -5;
			double chkpoint_marked_buffer = -5;
			double uptime_in_sec = -5;
			while (rs.next()) {
				total_writes = rs.getDouble("total_writes");
				AI_writes = rs.getDouble("AI_writes");
				busy_buffwait = rs.getDouble("busy_buffwait");
				force_wait = rs.getDouble("force_wait");

				// Each diff is current minus previous, or -5 when either value is negative; for
				// example, 800 writes now and 500 before give 300.
				double total_writes_rate = getDiffMeasure(total_writes,prev_total_writes);
				double AI_writes_rate = getDiffMeasure(AI_writes,prev_AI_writes);
				double busy_buffwait_rate = getDiffMeasure(busy_buffwait,prev_busy_buffwait);
				double force_wait_rate = getDiffMeasure(force_wait,prev_force_wait);
				double AI_writes_percentage = 0;
				// If BI writes rose by 150 out of 300 total, the share is 50; a total of -5 or
				// zero leaves it at 0. It is computed before the time division, which scales both
				// terms alike.
				if(total_writes_rate > 0){
					AI_writes_percentage = (AI_writes_rate/total_writes_rate)*100;
				}

				// Total writes, BI writes, busy-buffer waits and force waits are divided by the time
				// since the last test.
				if(timeSinceLastTest>0){
					total_writes_rate = total_writes_rate/timeSinceLastTest;
					AI_writes_rate = AI_writes_rate/timeSinceLastTest;
					busy_buffwait_rate = busy_buffwait_rate/timeSinceLastTest;
					force_wait_rate = force_wait_rate/timeSinceLastTest;
				}

				ArrayList measureList = new ArrayList();
				measureList.add(new Double(total_writes_rate));  //Total_writes/sec
				measureList.add(new Double(AI_writes_rate)); //BI Writes/sec
				measureList.add(new Double(AI_writes_percentage)); //BI % Writes
				measureList.add(new Double(busy_buffwait_rate)); //Busy Buffer Waits/sec
				measureList.add(new Double(force_wait_rate)); //Force waits/sec
				System.out.println(" ProBILogActTest measureList :"+measureList);
				addNewMeasure(measureList);
			} //end of while loop

			//set the previous values
			prev_total_writes = total_writes;
			prev_AI_writes = AI_writes;
			prev_busy_buffwait = busy_buffwait;
			prev_force_wait = force_wait;
			prev_no_buff_available = no_buff_available;
			prev_partial_write = partial_write;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnnection(conn);
			connMonitoring.remove(entity);
		}
	} //end of computeMeasures




	/**
	 * Returns current minus previous when both are non-negative and -5 otherwise.
	 */
	private double getDiffMeasure(double currentMeasure,double prevMeasure){
		double diffMeasure = -5;

		if (currentMeasure >= 0 && prevMeasure >= 0) {//both are non-negative then calculate rate between these
			diffMeasure = currentMeasure - prevMeasure;
		}

		return diffMeasure;
	} //end of getDiffMeasure


	public static void main(String args[]) throws InterruptedException{
		String[] tmpArgs= {"-host","192.168.9.27", "-port", "8004", "-database_name", "sampledb", "-username","root", "-password", "<password>"};
		ProBILogActTest obj = new ProBILogActTest(tmpArgs);

		// Polls every five seconds until the process is stopped.
		while(true){
			obj.computeMeasures(new Hashtable());
			Thread.sleep(5000);
		}
	}
}
