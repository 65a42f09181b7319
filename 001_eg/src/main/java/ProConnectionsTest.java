/*
 * Counts open database connections per user from the _Connect table. For each user it reports the
 * total number of sessions and the number opened in the last five minutes, and it keeps
 * per-connection details for ProConnectionsTest_DD to read. computeMeasures runs the query and
 * groups the rows by user name into two tables built fresh on each call: connections holds the two
 * counts, and ddHash holds one separator-joined detail string per connection. The static field
 * separator is loaded once, under a lock, by the first instance constructed. timeStampTosecond
 * uses the shared date format to turn each connection time into epoch seconds for the age test.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProConnectionsTest extends ProgressBase{

	double prev_idx_create = 5.0;
	double prev_idx_delete = -5.0;
	double prev_idx_find = -5.0;
	double prev_idx_free = -5.0;
	double prev_idx_split = -5.0;

	double prev_uptime = -5.0;

	/**
	 * Replaced at the start of each query run, so it holds only the connections seen in the latest
	 * run. It maps each user name to a list of detail strings.
	 */
	Hashtable ddHash = new Hashtable();
	/**
	 * Shared by all instances and filled lazily in the constructor, with sync0 as the lock.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	SimpleDateFormat sf = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");

	public ProConnectionsTest(String[] args) {
		super(args);

		setMeasureCount(measureCount);
		// Double-checked: the outer test skips locking once the separator is set, and the inner
		// test stops a thread that waited on the lock from loading it again.
		if (fieldSep.length() == 0) {
			synchronized(sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo info = new EgTesterInfo("agent");
					fieldSep = info.getDDSeparator1();
				}
			}
		}
	}

	public void computeMeasures(Hashtable params) {

		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			String query = "select \"_Connect-Id\" connection_id,\"_Connect-IPAddress\" conn_ip_address,\"_Connect-Name\" user_name, " +
					"\"_Connect-Pid\" conn_pid ,\"_Connect-ClientType\" conns_client_type, \"_Connect-Type\" conn_type," +
					"\"_Connect-Time\" conn_time  from PUB.\"_Connect\" where \"_Connect-IPAddress\" IS NOT NULL ";

			con = getConnection();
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
			Hashtable connections = new Hashtable();
			ddHash = new Hashtable();
			ArrayList valList = null;
			String connection_id = "";
			String conn_ip_address = "";
			String user_name = "" ;
			String conn_pid = "";
			String conns_client_type = "";
			String conn_type = "";
			String conn_time = "";
			long conn_time_in_seconds ;
			long session_time_in_seconds;
			ArrayList id_arr = null;

			while (rs.next()) {

				connection_id = rs.getString("connection_id");
				conn_ip_address = rs.getString("conn_ip_address");
				user_name = rs.getString("user_name");
				conn_pid = rs.getString("conn_pid");
				conns_client_type =  rs.getString("conns_client_type");
				conn_type =  rs.getString("conn_type");
				conn_time =  rs.getString("conn_time");

				// A time that fails to parse becomes 0, which makes the age below far larger than
				// 300 seconds, so that connection counts toward the total only.
				conn_time_in_seconds = timeStampTosecond(conn_time);
				session_time_in_seconds = (System.currentTimeMillis())/1000; 

				double val = 0.0;
				double val5 = 0.0;
				// One detail line per connection: pid, IP address, client type, connection type
				// and connection time, joined with fieldSep.
				String pidType_str = conn_pid + fieldSep + conn_ip_address + fieldSep + conns_client_type + fieldSep + conn_type + fieldSep + conn_time;

				// val counts all sessions of the user, val5 those opened within the last five minutes
				if (connections.containsKey(user_name)) {
					valList = (ArrayList)connections.get(user_name);
					val = ((Double)valList.get(0)).doubleValue();
					id_arr = (ArrayList)ddHash.get(user_name);
					val +=1.0;
					// Age test in seconds: a connection opened 200 seconds ago gives 200 <= 300
					// and is counted as recent, while one opened 400 seconds ago is not.
					if ( (session_time_in_seconds - conn_time_in_seconds ) <= 5*60) {
						val5 = ((Double)valList.get(1)).doubleValue();
						val5 = val5 + 1.0;
						valList.set(1, new Double(val5));
					}

					id_arr.add(pidType_str);

					valList.set(0, new Double(val));

				}

				else {

					valList = new ArrayList();
					id_arr = new ArrayList();
					id_arr.add(pidType_str);
					val +=1.0;
					if ((session_time_in_seconds - conn_time_in_seconds) <= 5*60) {
						val5 = val5 + 1.0;
					}

					// Index 0 is the total and index 1 the recent count, and addNewMeasure
					// receives them in this order.
					valList.add(0, new Double(val));
					valList.add(1, new Double(val5));
				}

				connections.put(user_name, valList);
				ddHash.put(user_name, id_arr);
				id_arr = null;
				valList = null;

			}

			if (connections != null && connections.size() > 0) {

				Enumeration keys = connections.keys();
				String key ;
				while(keys.hasMoreElements()){
					key = (String)keys.nextElement();
					// One measure set per user name, keyed by that name.
					addNewMeasure(key, (ArrayList)connections.get(key));
				}

			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnnection(con);
			connMonitoring.remove(entity);

		}
	}

	private long timeStampTosecond(String time) {

		long sec = 0 ;
		try {
			// Parses with sf (weekday, month, day, 24-hour time, four-digit year) and truncates
			// the milliseconds to whole seconds.
			sec = (sf.parse(time)).getTime()/1000;
		}
		catch (Exception e) {
			System.out.println(reportingName + "    Error  in timeStampToMillsecond()  :" + e.getMessage().toString());
			logToErrorFile("Error  ", reportingName, "Error  in timeStampToMillsecond()  :" + e.getMessage().toString());
		}
		return sec;
	}


	public static void main(String[] args) throws InterruptedException {
		String[] params = {"-host", "192.168.8.247", "-port", "8910", "-database_name", "oebps", "-username", "dbadmin", "-password", "<password>"};

		ProConnectionsTest test = new ProConnectionsTest(params);
		// Polls every 50 seconds until the process is stopped.
		for (;;) {
			test.computeMeasures(new Hashtable());
			Thread.sleep(50000);
		}
	}
}
