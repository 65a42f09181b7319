/*
 * Reads buffer pool status from _BuffStatus and reports, for each result row, one measure set. It
 * holds the total, used and modified buffers, their percentages, checkpoint counts and the
 * page-writer queue. It keeps no previous readings, so every call reports absolute values. The
 * statement, result set and connection are closed in finally on every path.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class ProBufferStatusTest extends ProgressBase {	
	private static final String dbDriver = "com.ddtek.jdbc.openedge.OpenEdgeDriver";
	private String dbName = "";
	private String user = "";
	private String psswd = "";

	private String targetHost = "";
	private String port = "";

	public ProBufferStatusTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
	} //end of the constructor

	public void computeMeasures(Hashtable params) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// The database computes the used and modified percentages in the query itself, as each
			// count divided by TotBufs times 100.
			String query = "select \"_BfStatus-Id\" Buff_Status_id," +
					"\"_BfStatus-TotBufs\" Total_buffer," +
					"\"_BfStatus-HashSize\" Buffer_hash_size," +
					"\"_BfStatus-UsedBuffs\" Used_buffer," +
					"\"_BfStatus-ModBuffs\" Modified_buffer," +
					"\"_BfStatus-CKPMarked\" Chkpoint_marked_buffer," +
					"\"_BfStatus-CKPQ\" Chkpoint_buffer_queue," +
					"\"_BfStatus-APWQ\" Buffer_in_page_write_queue," +
					"(\"_BfStatus-UsedBuffs\"/\"_BfStatus-TotBufs\")*100 Pct_used_buffers," +
					"(\"_BfStatus-ModBuffs\"/\"_BfStatus-TotBufs\")*100 Pct_modified_buffers from PUB.\"_BuffStatus\"";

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
			double total_buffer = -5;
			double used_buffer = -5;
			double modified_buffer = -5;
			double pct_used_buffer = -5;
			double pct_modified_buffers = -5;
			double chkpoint_marked_buffer = -5;
			double chkpoint_buffer_queue = -5;
			double buffer_in_page_write_queue = -5;

			// Each row is emitted as soon as it is read; a query with no rows adds no measure.
			while (rs.next()) {
				total_buffer = rs.getDouble("Total_buffer");
				used_buffer = rs.getDouble("Used_buffer");
				modified_buffer = rs.getDouble("Modified_buffer");
				pct_used_buffer = rs.getDouble("Pct_used_buffers");
				pct_modified_buffers = rs.getDouble("Pct_modified_buffers");
				chkpoint_marked_buffer = rs.getDouble("Chkpoint_marked_buffer");
				chkpoint_buffer_queue = rs.getDouble("Chkpoint_buffer_queue");
				buffer_in_page_write_queue = rs.getDouble("Buffer_in_page_write_queue");

				ArrayList measureList = new ArrayList();
				// Values are added in a fixed order: total, used and modified counts, then the two
				// percentages, then the checkpoint and queue figures.
				measureList.add(new Double(total_buffer));
				measureList.add(new Double(used_buffer));
				measureList.add(new Double(modified_buffer));
				measureList.add(new Double(pct_used_buffer));
				measureList.add(new Double(pct_modified_buffers));
				measureList.add(new Double(chkpoint_marked_buffer));
				measureList.add(new Double(chkpoint_buffer_queue));
				measureList.add(new Double(buffer_in_page_write_queue));
				System.out.println(measureList +" : "+measureList);
				addNewMeasure(measureList);
			} //end of while loop

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block runs on every exit, including the early return above, so the close
			// helpers are called with whatever was opened, possibly null.
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnnection(conn);
			connMonitoring.remove(entity);
		}
	} //end of computeMeasures



	public static void main(String args[]) throws InterruptedException{
		String[] tmpArgs= {"-host","192.168.9.27", "-port", "9000", "-database_name", "sampledb", "-username","root", "-password", "<password>"};
		ProBufferStatusTest obj = new ProBufferStatusTest(tmpArgs);

		// Polls every five seconds until the process is stopped.
		while(true){
			obj.computeMeasures(new Hashtable());
			Thread.sleep(5000);
		}
	}	
}
