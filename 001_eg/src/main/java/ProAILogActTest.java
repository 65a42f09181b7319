/*
 * Reads after-image log counters from the database's _ActAILog table and reports, for each result
 * row, the change since the previous call as per-second rates, plus the share of writes that were
 * AI writes. The previous counters live in the prev_ fields between calls, so the first call has
 * nothing to subtract and reports -5 diffs. The statement, result set and connection are closed in
 * finally on every path.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class ProAILogActTest extends ProgressBase {

	/**
	 * The value -5 means there is no earlier reading; getDiffMeasure treats any negative value as
	 * unknown.
	 */
	double prev_total_writes = -5;
	double prev_AI_writes = -5;
	double prev_busy_buffwait = -5;
	double prev_force_wait = -5;
	double prev_no_buff_available = -5;
	double prev_partial_write = -5;
	double prev_chkpoint_marked_buffer = -5;
	double prev_uptime_in_sec = -5;

	public ProAILogActTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
	} //end of the constructor

	public void computeMeasures(Hashtable params) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String query = "select \"_AiLog-Id\" log_id," +
						"\"_AiLog-TotWrites\" total_writes," +
						"\"_AiLog-AIWWrites\" AI_writes," +
						"\"_AiLog-BBuffWaits\" busy_buffwait," +
						"\"_AiLog-ForceWaits\" force_wait," +
						"\"_AiLog-NoBufAvail\" no_buff_available," +
						"\"_AiLog-PartialWrt\" partial_write," +
						"\"_AiLog-Trans\" trans_committed," +
						"\"_AiLog-UpTime\" uptime_in_sec from PUB.\"_ActAILog\""  ;

			conn = getConnection();

			if(conn != null){
				System.out.println("Dataabse connected successfully");
			}
			// Creating statement object
			try {
				// If getConnection returned null, this call throws, so that case also lands in the
				// catch below, which logs and returns; the outer finally still runs.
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
				no_buff_available = rs.getDouble("no_buff_available");

				// Example: total writes of 1500 now and 1000 on the last call give 500; with AI
				// writes of 600 and 400, the percentage below is 200/500*100 = 40.
				double total_writes_rate = getDiffMeasure(total_writes,prev_total_writes);
				double AI_writes_rate = getDiffMeasure(AI_writes,prev_AI_writes);
				double busy_buffwait_rate = getDiffMeasure(busy_buffwait,prev_busy_buffwait);
				double force_wait_rate = getDiffMeasure(force_wait,prev_force_wait);
				double no_buff_available_rate = getDiffMeasure(no_buff_available,prev_no_buff_available);
				double AI_writes_percentage = 0;
				// The percentage uses the raw diffs before the time division, and dividing both by
				// the same time would give the same ratio. A total of -5 or zero leaves it at 0.
				if(total_writes_rate > 0){
					AI_writes_percentage = (AI_writes_rate/total_writes_rate)*100;
				}

				// Total writes, AI writes, busy-buffer waits, force waits and empty-buffer
				// waits become per-second rates.
				if(timeSinceLastTest>0){
					total_writes_rate = total_writes_rate/timeSinceLastTest;
					AI_writes_rate = AI_writes_rate/timeSinceLastTest;
					busy_buffwait_rate = busy_buffwait_rate/timeSinceLastTest;
					force_wait_rate = force_wait_rate/timeSinceLastTest;
					no_buff_available_rate = no_buff_available_rate/timeSinceLastTest;
				}


				ArrayList measureList = new ArrayList();
				measureList.add(new Double(total_writes_rate));  //Total_writes/sec
				measureList.add(new Double(AI_writes_rate)); //AI Writes/sec
				measureList.add(new Double(AI_writes_percentage)); //AI % Writes
				measureList.add(new Double(busy_buffwait_rate)); //Busy Buffer Waits/sec
				measureList.add(new Double(force_wait_rate)); //Force waits/sec
				measureList.add(new Double(no_buff_available_rate)); //Empty buffer waits/sec
				System.out.println("measureList :"+measureList);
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
	 * Returns current minus previous when both are non-negative and -5 otherwise; for example,
	 * (1500, -5) gives -5 on the first call.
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
		ProAILogActTest obj = new ProAILogActTest(tmpArgs);

		// Runs the test every five seconds until the process is stopped.
		while(true){
			obj.computeMeasures(new Hashtable());
			Thread.sleep(5000);
		}
	}
}
