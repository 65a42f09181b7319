/*
 * Checks whether a database answers by timing a connection and one query, then reports seven
 * values as a single measure set. computeMeasures measures the connection time and, only when a
 * connection was obtained, creates a statement, runs the query and counts the returned rows. Each
 * value starts at 0.0 or -5.0 and keeps that value when the step it measures does not complete.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

//This is the derived class of ProgressBase class


public class ProDbAvailableTest extends ProgressBase {

	/**
	 * Held in fields, not locals, so the finally block of each call closes whatever that call
	 * opened.
	 */
	Connection con = null;
	Statement stmt = null;
	ResultSet rs = null;


	public ProDbAvailableTest(String[] args) {
		super(args);

		setMeasureCount(measureCount);

	}

	public void computeMeasures(Hashtable params) {

		double availableValue = -5.0;
		double actSuccess = 0.0;
		double connectionSuccess = 0.0;
		double connectionTime = -5.0;
		double queryTableExists = -5.0;
		double queryTime = -5.0;
		double numRows = -5.0;

		ArrayList aList = new ArrayList();
		String queryToExecute = "select \"_IOFile-FileName\" filename, \"_IOFile-Writes\" iofile_writes,  \"_IOFile-Reads\" iofile_reads,\"_IOFile-BufReads\" iofile_breads,\"_IOFile-BufWrites\" iofile_bwrites,  \"_IOFile-UbufReads\" iofile_ubreads,\"_IOFile-UbufWrites\" iofile_ubwrites  from PUB.\"_ActIOFile\"" ;
		try {
			int count = 0;
			long connStartTime = System.currentTimeMillis();
			try {
				con=getConnection();
				if (con != null) {
					connectionSuccess = 100.0;
				}
			} catch (Exception e) {
				logToErrorFile("ERROR :", entity, " Could not connect to the database server for targetHost="
						+ targetHost + " Exception is :" + e.toString());

				connectionSuccess = 0.0;
				connectionTime = -5.0;
				e.printStackTrace();
			}

			long connEndTime = System.currentTimeMillis();

			// Connection time in seconds, e.g. 250 ms gives 0.25. actSuccess follows
			// connectionSuccess.
			if (connectionSuccess == 100.0) {
				actSuccess = 100;
				connectionTime = (connEndTime - connStartTime) / 1000.0;

			}

			// Timing starts before the statement is created, so statement creation is included in
			// queryTime.
			long queryStartTime = System.currentTimeMillis();
			if (connectionSuccess == 100.0) {
				try {
					stmt=con.createStatement();

				} catch (Exception e) {
					logToErrorFile("Error : ", entity, " Failed to create Statment" + targetHost);
					e.printStackTrace();

					closeStatement(stmt);
					closeConnnection(con);
					return;
				}
				try {
				rs = stmt.executeQuery(queryToExecute);

				while (rs.next()) {
					// Set on any row, so an empty result leaves queryTableExists and queryTime at
					// -5.0 while numRows becomes 0.
					queryTableExists = 100.0;
					count++;
				}

				long queryEndTime = System.currentTimeMillis();

				if (queryTableExists == 100.0) {
					queryTime = (queryEndTime - queryStartTime) / 1000.0;
				}
				// Covers connection plus query: connecting at t and finishing the query at t +
				// 1200 ms gives 1.2. It stays at -5.0 when the query throws.
				availableValue = (queryEndTime - connStartTime) / 1000.0;
				numRows = count;
				} catch (Exception e) {
					logToErrorFile("Error : ", entity, " Failed to execute query for targetHost=" + targetHost
							+ " Exception is :" + e.toString());
					e.printStackTrace();
				}
			}


			// addNewMeasure receives these seven values in this order; keep the order when adding
			// or removing a measure.
			aList.add(new Double(actSuccess));
			aList.add(new Double(availableValue));

			aList.add(new Double(connectionSuccess));
			aList.add(new Double(connectionTime));

			aList.add(new Double(queryTableExists));
			aList.add(new Double(queryTime));
			aList.add(new Double(numRows));

			System.out.println("MongoNetTest reportingName::" + reportingName + "  measureList::" + aList);
			addNewMeasure(aList);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnnection(con);
			connMonitoring.remove(entity);

		}


	}

	/**
	 * Runs a single check and discards any exception.
	 */
	public static void main (String[] args){
		try {
			String[] params = {"-host", "192.168.8.247", "-port", "8910", "-database_name", "oebps", "-username", "dbadmin", "-password", "<password>"};

			ProDbAvailableTest dbAvailableTest = new ProDbAvailableTest(params);
			dbAvailableTest.computeMeasures(new Hashtable());
		}
		catch (Exception e) {

		}
	}



}
