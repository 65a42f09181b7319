/*
 * Collects the DB2 database manager configuration parameters listed in db2Parameters from
 * SYSIBMADM.DBMCFG into a Properties object. The result is cached in static tables shared by every
 * instance with the same reporting name, port and database. computeValues serializes callers per
 * index through a Vector used as a lock and runs collectMeasures only when about one measurePeriod
 * has passed. It then points datacoll at the cached Properties for that index. getDb2Version
 * separately reads the server version and caches it per caller-supplied key, and checkNull formats
 * values for display.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class IBMDb2ConfigBase
    extends GenericTest
{

	/**
	 * Quoted, comma-separated names placed verbatim inside the SQL IN clause; a name that the view
	 * lacks simply yields no row.
	 */
	String db2Parameters = "'authentication','aslheapsz','agent_stack_sz','audit_buf_sz','alt_diagpath','alternate_auth_enc','comm_exit_list','cf_num_conns','clnt_pw_plugin','clnt_krb_plugin','conn_elapse','comm_bandwidth','cpuspeed','catalog_noauth','cluster_mgr','cf_transport_method','cf_diagpath','cf_num_workers','cf_diaglevel','cf_mem_sz','dft_mon_sort','discover_inst','diaglevel','dft_mon_timestamp','dir_cache','diagpath','discover','diagsize','dftdbpath','dft_mon_lock','dft_mon_bufpool','dft_mon_table','dft_monswitches','dft_mon_uow','dft_mon_stmt','federated_async','fcm_num_channels','fcm_parallelism','fcm_num_buffers','fenced_pool','federated','fed_noauth','group_plugin','indexrec','intra_parallel','instance_memory','java_heap_sz','jdk_path','keepfenced','local_gssplugin','max_connretries','max_querydegree','max_coordagents','mon_heap_sz','max_time_diff','max_connections','num_poolagents','num_initfenced','numdb','notifylevel','num_initagents','query_heap_sz','rstrt_light_mem','rqrioblk','resync_interval','svcename','sheapthres','srvcon_gssplugin_list','spm_log_file_sz','ssl_clnt_stash','ssl_clnt_keydb','ssl_versions','ssl_cipherspecs','srvcon_pw_plugin','ssl_svr_label','ssl_svr_stash','ssl_svr_keydb','srv_plugin_mode','spm_max_resync','start_stop_time','spm_log_path','sysadm_group','sysmaint_group','sysctrl_group','sysmon_group','ssl_svcename','spm_name','srvcon_auth','tm_database','trust_clntauth','tp_mon_name','trust_allclnts','util_impact_lim','wlm_disp_concur','wlm_disp_cpu_shares','wlm_disp_min_util','wlm_dispatcher'";
	String db2DbHost = "";
	String db2DbPort = "";
	String db2UserName = "";
	String db2Password = "";
	String db2DbName = "";
	String strQuery = "";
	Properties datacoll;
	/**
	 * Key into the static caches, built as reportingName:port:database; it stays empty if
	 * constructor validation fails.
	 */
	protected String index = "";

	/**
	 * Static, so instances with the same index share one collected Properties; this table and
	 * htLastTime outlive each instance.
	 */
	static Hashtable datacollHash = new Hashtable();
	private static Hashtable htLastTime = new Hashtable();

	private static String syncFlag = new String("db2sync");
	/**
	 * Maps each index to the Vector used as its lock object.
	 */
	private static Hashtable syncH = new Hashtable();

	private static Hashtable versionHash = new Hashtable();

	public IBMDb2ConfigBase( String params[] )
	{
		super (params);

		// Each check throws on the first null or empty value. The catch only prints the stack, so
		// fields after the failing one keep their empty defaults and index is not built.
		try
		{
			db2DbHost = targetHost;
			if( db2DbHost == null )
				throw new Exception("Db Host cannot be null");
			else if( db2DbHost.length() == 0 )
				throw new Exception("Db Host cannot be empty");

			db2DbPort = portNo;
			if( db2DbPort == null )
				throw new Exception("Db Port cannot be null");
			else if( db2DbPort.length() == 0 )
				throw new Exception("Db Port cannot be empty");

			db2UserName = getValueForParam("user");
			if( db2UserName == null )
				throw new Exception("User name cannot be null");
			else if( db2UserName.length() == 0 )
				throw new Exception("User name cannot be empty");

			db2Password = getValueForParam("password");
			if( db2Password == null )
				throw new Exception("Password connot be null");
			else if( db2Password.length() == 0 )
				throw new Exception("Password cannot be empty");

			db2DbName = getValueForParam("database");
			if( db2DbName == null )
				throw new Exception("Database connot be null");
			else if( db2DbName.length() == 0 )
				throw new Exception("Database cannot be empty");

			index = reportingName + ":" + db2DbPort + ":" + db2DbName;

		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	private boolean collectMeasures()
	{
		datacoll = new Properties();
		strQuery = new StringBuffer("select name,value,value_flags, deferred_value FROM SYSIBMADM.DBMCFG " +
					"WHERE NAME IN (").append(db2Parameters ).append(")").toString();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		DB2JdbcHelper jdbc = null; 
		try
		{
			jdbc = new DB2JdbcHelper(db2DbHost, db2DbPort, db2UserName, db2Password, db2DbName);
			conn = jdbc.getConnection(); 
			if(conn == null)
			{
				logToErrorFile("ERROR", (new StringBuffer()).append(entity).append(" Connection is null for targetHost :").append(db2DbHost).append(" reportingName").toString(), reportingName);
				configError = true;
				return false;
			}
			try
			{
				stmt = conn.createStatement();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				jdbc.closeConnection(conn);
				return false;
			}
			String parName = null;
			String parValue = null;
			String value_flag = null;
			String deferred_Value = null;
			for (rs = stmt.executeQuery(strQuery); rs.next();)
			{
				parName = rs.getString(1);
				parValue = rs.getString(2);
				value_flag = rs.getString(3);
				deferred_Value = rs.getString(4);
				// AUTOMATIC parameters report the deferred value with a suffix, so a deferred
				// value of 1024 becomes '1024 (AUTOMATIC)'. A null flag throws and ends in the
				// outer catch with configError set.
				if(value_flag.equalsIgnoreCase("AUTOMATIC"))
					parValue = (new StringBuffer().append(deferred_Value)).append(" (AUTOMATIC)").toString();

				datacoll.put(parName, parValue);

			}
		}
		catch (Exception e)
		{
			configError = true;
			e.printStackTrace();
			jdbc.closeStatement(stmt);
			jdbc.closeResultSet(rs);
			jdbc.closeConnection(conn);
			return false;
		}
		finally
		{
			jdbc.closeStatement(stmt);
			jdbc.closeResultSet(rs);
			jdbc.closeConnection(conn);
		}
		// Reached only when all rows were read, so a failed run leaves the previously cached
		// Properties in place.
		datacollHash.put(index, datacoll);

		return true;
	}

	public boolean computeValues()
	{
		boolean value = true;

		long presentTime = 0;

		Vector mon = null;
		mon = (Vector)syncH.get(index);
		// Checked again under the static syncFlag lock so that two threads with the same index
		// cannot each store a separate Vector and end up locking different objects.
		if(mon==null) {
			synchronized(syncFlag) {
				mon = (Vector)syncH.get(index);
				if(mon==null){
					mon = new Vector();
					syncH.put(index, mon);
				}
			}
		}

		if(mon == null)
		{
			return false;	
		}
		synchronized(mon)
		{
			presentTime = System.currentTimeMillis();

			Long longTime = null;
			try
			{
				longTime = (Long) htLastTime.get(index);
			}
			catch(Exception grr)
			{
				grr.printStackTrace();
			}
			long lastTime = 0;
			if(longTime != null)
				lastTime = longTime.longValue();

			long timeSinceLast = presentTime - lastTime;
			// Collects only when at least 90% of measurePeriod has passed for this index. With a
			// measurePeriod of 300000, a call 280000 ms after the last one qualifies and a call at
			// 260000 does not. On the first call lastTime is 0, so the call qualifies.
			if(timeSinceLast >= measurePeriod * 0.90)
			{
				// The time is recorded before collecting, so a failed collection is not retried by
				// another caller until the period passes again.
				lastTime = presentTime;
				htLastTime.put(index, new Long(lastTime));
				value = collectMeasures();
			}
		}
		// Read outside the lock. When this call skipped collection, value stays true and the data
		// is whatever the last call with the same index stored.
		datacoll = (Properties)datacollHash.get(index);
		if(datacoll == null)
			datacoll = new Properties();

		return value;
	}

	public String checkNull(String value, String unit)
	{
		// An empty string, 'null' and 'none' (case-insensitive) show as '-'; otherwise the unit is
		// appended, so '512' with 'MB' gives '512 MB'.
		if(value == null || "".equals(value) || "null".equalsIgnoreCase(value) || "none".equalsIgnoreCase(value))
			value = "-";
		else if(unit != null)
			value = (new StringBuffer(String.valueOf(value))).append(" ").append(unit).toString();
		return value;
	}

	public static double getDb2Version(String host, String port, String user, String password, String dbName, String indexValue)
	{
		// Cached per indexValue in a static table, so each key reaches the database only until one
		// read succeeds.
		if(versionHash != null && versionHash.size() > 0)
		{
			if(versionHash.containsKey(indexValue))
			{
				double d = ((Double)versionHash.get(indexValue)).doubleValue();
				return d;
			}
		}

		// 10 is the fallback when there is no connection or an error occurs. Fallbacks return
		// before the put below and are not cached, so the next call tries again.
		double value = 10D;
		Connection conn = null;
		DB2JdbcHelper jdbc = null; 
		try
		{
			int majorValue = 0;
			int minorValue = 0;
			String str2 = "";
			jdbc = new DB2JdbcHelper(host, port, user, password, dbName);
			conn = jdbc.getConnection(); 
			if(conn == null)
			{
				System.out.println((new StringBuffer("ERROR: Connection is null for targetHost :")).append(host).append(" Database :").append(dbName).toString());
				return value;
			}
			majorValue = conn.getMetaData().getDatabaseMajorVersion();
			minorValue = conn.getMetaData().getDatabaseMinorVersion();
			// Major 11 and minor 5 become the text '11.5' and the number 11.5.
			str2 = (new StringBuffer(String.valueOf(majorValue))).append(".").append(minorValue).toString();
			value = Double.parseDouble(str2);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			jdbc.closeConnection(conn);
			return value;
		}
		finally
		{
			jdbc.closeConnection(conn);
		}
		versionHash.put(indexValue, new Double(value));
		return value;
	}

	public static void main(String args[])
	throws Exception
	{
		new Hashtable();
		IBMDb2ConfigBase info = new IBMDb2ConfigBase(args);
		// Calls collectMeasures directly, bypassing the period check and locking in computeValues.
		info.collectMeasures();
	}

}
