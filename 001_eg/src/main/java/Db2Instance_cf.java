/*
 * Collects one row of DB2 instance details (name, partitioning, pointer size, release and fix
 * levels, member count) over JDBC and publishes them as a single ten-value measure. The
 * constructor takes connection settings from the target host, the port and the user, password and
 * database parameters, and builds the index string. computeMeasures looks up the server version
 * once per object and skips collection below 10.5. It then queries SYSIBMADM.ENV_INST_INFO,
 * normalises each column through checkNull and hands the list to addNewMeasure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2Instance_cf extends GenericTest {
	
	String db2DbHost = "";
	String db2DbPort = "";
	String db2UserName = "";
	String db2Password = "";
	String db2DbName = "";
	String index = "";
	
	/**
	 * Cached server version; it stays 10.0 until the first computeMeasures call replaces it with
	 * the looked-up value.
	 */
	private double db2Version = 10.0;
	/**
	 * Cleared after the first lookup, so the version is queried only once per object.
	 */
	private boolean checkDB2Version = true;
	
	public Db2Instance_cf(String[] args) {
		super(args);
		// Ten matches the number of values added to channelData in computeMeasures.
		setMeasureCount(10);
		setConfigInfoTestFlag(false);
		// Each check throws on the first null or empty setting, but the catch only prints the
		// trace, so the object is still built and the fields after the failed one keep their
		// empty-string defaults.
		try {
			db2DbHost = targetHost;
			if (db2DbHost == null) {
				throw new Exception("Db Host cannot be null");
			}
			if (db2DbHost.length() == 0) {
				throw new Exception("Db Host cannot be empty");
			}

			db2DbPort = portNo;
			if (db2DbPort == null) {
				throw new Exception("Db Port cannot be null");
			}
			if (db2DbPort.length() == 0) {
				throw new Exception("Db Port cannot be empty");
			}

			db2UserName = getValueForParam("user");
			if (db2UserName == null) {
				throw new Exception("User name cannot be null");
			}
			if (db2UserName.length() == 0) {
				throw new Exception("User name cannot be empty");
			}

			db2Password = getValueForParam("password");
			if (db2Password == null) {
				throw new Exception("Password connot be null");
			}
			if (db2Password.length() == 0) {
				throw new Exception("Password cannot be empty");
			}

			db2DbName = getValueForParam("database");
			if (db2DbName == null) {
				throw new Exception("Database connot be null");
			}
			if (db2DbName.length() == 0) {
				throw new Exception("Database cannot be empty");
			}

			// The index has the form reportingName:port:database.
			index = new StringBuffer().append(reportingName).append(":")
					.append(db2DbPort).append(":").append(db2DbName).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void computeMeasures(Hashtable params) {
		if(checkDB2Version){
			db2Version = IBMDb2ConfigBase.getDb2Version(db2DbHost, db2DbPort, db2UserName, db2Password, db2DbName, index);
			checkDB2Version = false;
		}
		
		// A looked-up version of 10.1, for example, logs an INFO line and collects nothing, on
		// this call and on every later one, since the version is not looked up again.
		if(db2Version < 10.5){
			logToErrorFile("INFO", new StringBuffer().append(entity)
					.append(" run from DB2 version 10.5 onwards").toString(), reportingName);
			return;
		}
		
		ArrayList channelData = new ArrayList();
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		DB2JdbcHelper db2Jdbchelper = null;

		String queryStr = "select inst_name, is_inst_partitionable, num_dbpartitions, inst_ptr_size, "
	               + "release_num, service_level, bld_level, ptf, fixpack_num, num_members "
	               + "from SYSIBMADM.ENV_INST_INFO";
		
		try {
			db2Jdbchelper = new DB2JdbcHelper(db2DbHost, db2DbPort, db2UserName, db2Password, db2DbName);
			connection = db2Jdbchelper.getConnection();
			// A null connection marks a configuration error and returns; the finally block still
			// runs its close calls.
			if (connection == null) {
				logToErrorFile("ERROR",
						new StringBuffer().append(entity)
								.append(" Connection is null for targetHost :")
								.append(db2DbHost).append(" reportingName")
								.toString(), reportingName);
				configError = true;
				return;
			}
			statement = connection.createStatement();
			resultSet = statement.executeQuery(queryStr);
			
			String db2InstanceName = null;
			String isInstPartitionable = null;
			String numDbPartitions = null;
			String instPtrSize = null;
			String releaseNum = null;
			String serviceLevel = null;
			String bldLevel = null;
			String ptf = null;
			String fixpackNum = null;
			String numMembers = null;
			
			// If the view returns several rows, each overwrites the previous values, so only the
			// last row is reported; with no rows all ten values stay null and become "-".
			while (resultSet.next()) {
				db2InstanceName = resultSet.getString(1);
				
				int isPartitionable = resultSet.getInt(2);
				// The column is numeric: 0 becomes NO and any other value becomes YES.
				if(isPartitionable == 0){
					isInstPartitionable = "NO";
				}else{
					isInstPartitionable = "YES";
				}
				numDbPartitions = resultSet.getString(3);
				instPtrSize = resultSet.getString(4);
				releaseNum = resultSet.getString(5);
				serviceLevel = resultSet.getString(6);
				bldLevel = resultSet.getString(7);
				ptf = resultSet.getString(8);
				fixpackNum = resultSet.getString(9);
				numMembers = resultSet.getString(10);
			}
			
			db2InstanceName = checkNull(db2InstanceName, null);
			isInstPartitionable = checkNull(isInstPartitionable, null);
			numDbPartitions = checkNull(numDbPartitions, null);
			instPtrSize = checkNull(instPtrSize, null);
			releaseNum = checkNull(releaseNum, null);
			serviceLevel = checkNull(serviceLevel, null);
			bldLevel = checkNull(bldLevel, null);
			ptf = checkNull(ptf, null);
			fixpackNum = checkNull(fixpackNum, null);
			numMembers = checkNull(numMembers, null);
			
			// This order must follow the query's column order, which defines the ten measures.
			channelData.add(db2InstanceName);
			channelData.add(isInstPartitionable);
			channelData.add(numDbPartitions);
			channelData.add(instPtrSize);
			channelData.add(releaseNum);
			channelData.add(serviceLevel);
			channelData.add(bldLevel);
			channelData.add(ptf);
			channelData.add(fixpackNum);
			channelData.add(numMembers);

			this.addNewMeasure(channelData);
		} catch (Exception e) {
			this.configError = true;
			e.printStackTrace();
			db2Jdbchelper.closeStatement(statement);
			db2Jdbchelper.closeResultSet(resultSet);
			db2Jdbchelper.closeConnection(connection);
		} finally {
			db2Jdbchelper.closeStatement(statement);
			db2Jdbchelper.closeResultSet(resultSet);
			db2Jdbchelper.closeConnection(connection);
		}
	}
	
	/**
	 * Maps null, empty, "null" or "none" (any case) to "-". Otherwise it appends value2 after a
	 * space when value2 is non-null, so "12" with "MB" gives "12 MB". Every call here passes null,
	 * so values pass through unchanged.
	 */
	private String checkNull(String value, String value2){
		if(value==null || "".equals(value) || "null".equalsIgnoreCase(value) || "none".equalsIgnoreCase(value))
			return "-";
		else if(value2!=null){
			value += " " + value2;
		}
		return value;
	}
	
	public static void main(String[] args) throws Exception {
		Hashtable newThresholds = new Hashtable();
		// Runs a single collection with an empty parameter table.
		Db2Instance_cf test = new Db2Instance_cf(args);
		test.computeMeasures(newThresholds);
	}

}
