/*
 * Reads logical and OS buffer reads and writes from _actbuffer and labels the rows by position as
 * the summary, primary and alternate pools. For each pool it reports the change since the previous
 * call divided by timeSinceLastTest, and passes the hit ratio through at its current value. Each
 * call's rows go into hs and then replace prevHash, so a pool is first reported on the second call
 * in which it is seen.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProBuffActivityTest extends ProgressBase {	
	
	Hashtable prevHash = new Hashtable();

	public ProBuffActivityTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
	} //end of the constructor

	public void computeMeasures(Hashtable params) {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String query = "select \"_Buffer-LogicRds\" buffer_logicRds ," +
					"\"_Buffer-LogicWrts\" buffer_logicWrts, " +
					"\"_Buffer-OSRds\" buffer_OSRds, " +
					"\"_Buffer-OSWrts\"buffer_OSWrts from PUB.\"_actbuffer\"";

			conn = getConnection();
			System.out.println(connMonitoring);
			// Creating statement object
			try {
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
			double buffer_logicRds = -5;
			double buffer_logicWrts = -5;
			double buffer_OSRds = -5;
			double buffer_OSWrts = -5;
			double buffer_hit_ratio = 5;
			String poolName = null;
			int i = 1;
			Hashtable hs = new Hashtable();
			while (rs.next()) {
				
				buffer_logicRds = rs.getDouble("buffer_logicRds");
				buffer_logicWrts = rs.getDouble("buffer_logicWrts");
				buffer_OSRds = rs.getDouble("buffer_OSRds");
				buffer_OSWrts = rs.getDouble("buffer_OSWrts");
				// Example: 900 logical reads, 100 logical writes and 50 OS reads give
				// 100*(1000-50)/1000 = 95. When both logical counts are 0, the double division
				// yields NaN.
				buffer_hit_ratio = 100*(buffer_logicRds+buffer_logicWrts-buffer_OSRds)/(buffer_logicRds+buffer_logicWrts);
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(buffer_logicRds));  //buffer_logicRds
				measureList.add(new Double(buffer_logicWrts)); //buffer_logicWrts
				measureList.add(new Double(buffer_OSRds));  //buffer_OSRds
				measureList.add(new Double(buffer_OSWrts)); //buffer_OSWrts
				measureList.add(new Double(buffer_hit_ratio)); //buffer_hit_ratio
				// rows are summary, primary pool and alternate pool in that order
				if(i == 1){
					poolName = "Summary";
				}
				if(i == 2){
					poolName = "Primary buffer pool";
				}
				if(i == 3){
					poolName = "Alternate buffer pool";
				}
				// Rows past the third keep the last name, so a fourth row would overwrite the
				// alternate pool's entry.
				hs.put(poolName, measureList);
				i++;
			} //end of while loop
			
			if(hs != null && hs.size()>0){
				for(Enumeration e=hs.keys(); e.hasMoreElements();){
					String bufferPoolName = (String)e.nextElement();
					ArrayList currentList = (ArrayList)hs.get(bufferPoolName);
					ArrayList prevList = (ArrayList)prevHash.get(bufferPoolName);
					// There is no snapshot for this pool from the previous call, so there is
					// nothing to subtract yet.
					if(prevList == null) continue;
					ArrayList measureList = new ArrayList();
					measureList = getDiffMeasureList(currentList,prevList);
					System.out.println("name::"+bufferPoolName+" measuresList::"+measureList);
					addNewMeasure(bufferPoolName,measureList);
				}				
			}
			// This is replaced only after the diffs are emitted, so the next call compares against
			// this call's readings.
			prevHash = (Hashtable)hs.clone();
				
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
	 * Walks both lists by index, which must match the five values built in computeMeasures;
	 * prevList needs at least as many entries as currList.
	 */
	private ArrayList getDiffMeasureList(ArrayList currList,ArrayList prevList){
		double currentMeasure = -5;
		double prevMeasure = -5;
		double diffMeasure = -5;
		ArrayList measureList = new ArrayList();
		for(int i=0;i<currList.size();i++){
			currentMeasure = ((Double)currList.get(i)).doubleValue();
			prevMeasure = ((Double)prevList.get(i)).doubleValue();
			if (currentMeasure >= 0 && prevMeasure >= 0) {//both are non-negative then calculate rate between these
				diffMeasure = currentMeasure - prevMeasure;
			}
			// the hit ratio (index 4) is not turned into a rate
			if(i == 4){
				measureList.add(new Double(currentMeasure));
			}else{
				// Example: logical reads of 10000 on the last call and 13000 now, with
				// timeSinceLastTest at 300, give 3000/300 = 10.
				if(timeSinceLastTest>0){
					diffMeasure = diffMeasure/timeSinceLastTest;
				}
				measureList.add(new Double(diffMeasure));
			}
		}
		return measureList;
	} //end of getDiffMeasureList


	public static void main(String args[]) throws InterruptedException{
		String[] tmpArgs= {"-host","192.168.9.27", "-port", "9000", "-database_name", "sampledb", "-username","root", "-password", "<password>"};
		ProBuffActivityTest obj = new ProBuffActivityTest(tmpArgs);

		// Polls every five seconds until the process is stopped.
		while(true){
			obj.computeMeasures(new Hashtable());
			Thread.sleep(5000);
		}
	}
}
