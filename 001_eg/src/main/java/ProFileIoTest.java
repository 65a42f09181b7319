/*
 * Reports per-file I/O rates from the _ActIOFile table by differencing cumulative counters between
 * runs. computeMeasures reads every row into currentHash, keyed by file name. Each entry holds
 * reads, writes, unbuffered reads, buffered reads, buffered writes, unbuffered writes and the
 * unbuffered-read percentage, in that order. After the connection is closed, each file also
 * present in prevHash has its counters turned into rates by getDiffMeasureList, and currentHash
 * then replaces prevHash for the next call, so the first call reports nothing.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProFileIoTest extends ProgressBase{

	/**
	 * Maps file name to the seven-value list from the previous run. It is replaced only when a run
	 * returns at least one row, so an empty or failed run keeps the older baseline.
	 */
	Hashtable    prevHash  = new Hashtable();


	public ProFileIoTest(String[] args) {
		super(args);

		setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable params) {

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		Hashtable    currentHash  = new Hashtable();


		try {
			String query = "select \"_IOFile-FileName\" filename, \"_IOFile-Writes\" iofile_writes,  \"_IOFile-Reads\" iofile_reads,"+
					"\"_IOFile-BufReads\" iofile_breads,\"_IOFile-BufWrites\" iofile_bwrites,  "+ 
					"\"_IOFile-UbufReads\" iofile_ubreads,\"_IOFile-UbufWrites\" iofile_ubwrites "+
					" from PUB.\"_ActIOFile\"" ;
			con = getConnection();
			System.out.println(connMonitoring);
			try {
				stmt = con.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error : ", entity, " Failed to create Statment" + targetHost);
				e.printStackTrace();

				closeStatement(stmt);
				closeConnnection(con);
				return;
			}
			rs = stmt.executeQuery(query);


			String fileName = "";
			double  DEFAULT_VALUE = 5 ;
			double  INVALID_VALUE = -5 ;
			double iofile_writes  = INVALID_VALUE;
			double  iofile_reads  = INVALID_VALUE;
			double   iofile_breads = INVALID_VALUE;
			double iofile_bwrites  = INVALID_VALUE;
			double iofile_ubreads  = INVALID_VALUE;
			double iofile_ubwrites   = INVALID_VALUE;
			double iofile_unbuf_reads_percent = 0 ;


			while (rs.next()) {

				fileName = rs.getString ("filename");
				iofile_writes = rs.getDouble ("iofile_writes");
				iofile_reads = rs.getDouble ("iofile_reads");
				iofile_breads = rs.getDouble ("iofile_breads");
				iofile_bwrites = rs.getDouble ("iofile_bwrites");
				iofile_ubreads = rs.getDouble ("iofile_ubreads");
				iofile_ubwrites = rs.getDouble ("iofile_ubwrites");

				iofile_unbuf_reads_percent = 0 ;
				// Guards the division, e.g. 40 unbuffered reads out of 200 reads gives 20.0.
				if (iofile_reads > 0 ){
					// Reset for each row, so a file with zero reads reports zero.
					iofile_unbuf_reads_percent = ( iofile_ubreads / iofile_reads) * 100 ;
				}

				ArrayList mList = new ArrayList();

				mList.add(new Double(iofile_reads));
				mList.add(new Double(iofile_writes));
				mList.add(new Double(iofile_ubreads));
				mList.add(new Double(iofile_breads));
				mList.add(new Double(iofile_bwrites));
				mList.add(new Double(iofile_ubwrites));
				mList.add(new Double(iofile_unbuf_reads_percent));
				// A file name repeated in the result keeps only its last row.
				currentHash.put(fileName, mList);

			}


		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnnection(con);
			connMonitoring.remove(entity);

		}


		// rates are reported only for files already seen in the previous run
		if (currentHash != null && currentHash.size() > 0) {
			// Runs after the finally block, so rows read before an exception are still compared
			// and reported.
			Enumeration keys = currentHash.keys();
			while (keys.hasMoreElements()) {

				String key = (String) keys.nextElement();

				ArrayList currentList = (ArrayList) currentHash.get(key);
				ArrayList prevList = (ArrayList) prevHash.get(key);
				if (prevList == null) {
					continue;
				}
				ArrayList measureList = getDiffMeasureList(currentList, prevList); 
				// The percentage is a ratio, not a counter, so its current value replaces the
				// computed difference in the last slot.
				measureList.set(measureList.size() - 1, currentList.get(currentList.size() - 1));


				System.out.println(key +   " : " +    measureList);
				addNewMeasure(key, measureList);
			}
			// Shallow copy; each run builds new lists, so the stored lists are not changed
			// afterwards.
			prevHash = (Hashtable) currentHash.clone();
		}
	}

	/**
	 * Turns two counter lists built the same way into rates, e.g. reads going from 1000 to 1600
	 * with timeSinceLastTest at 60 gives 10.0. prevList must have at least as many entries as
	 * currentList.
	 */
	private ArrayList getDiffMeasureList(ArrayList currentList, ArrayList prevList) {

		double DEFAULT_VALUE = -5 ;
		double val = DEFAULT_VALUE;
		ArrayList diffList = new ArrayList();

		for (int i = 0; i < currentList.size(); i++) {

			double newVal = ((Double)currentList.get(i)).doubleValue();
			double prevVal = ((Double)prevList.get(i)).doubleValue();

			if (newVal >= 0 && prevVal >= 0) {
				val = newVal - prevVal;
			}
			if (timeSinceLastTest > 0) {
				val /= timeSinceLastTest;
			}
			diffList.add(new Double(val));


		}
		return diffList;
	}

	public static void main(String[] args) throws InterruptedException {
		String[] params = {"-host", "192.168.8.247", "-port", "8003", "-database_name", "sampledb", "-username", "root", "-password", "<password>"};

		ProFileIoTest test = new ProFileIoTest(params);
		for (;;) {
			test.computeMeasures(new Hashtable());
			// Polls every 5 seconds until the process is stopped.
			Thread.sleep(5000);
		}
	}
}
