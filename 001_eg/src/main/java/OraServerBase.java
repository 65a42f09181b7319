/*
 * Reads the Oracle initialization parameters named in datameasure from V$PARAMETER into a
 * Properties map. Results are cached per reportingName:port:sid key in static tables shared by
 * every instance in the JVM. computeValues takes a per-key lock, re-queries only when at least 90%
 * of measurePeriod has passed since the last collection for that key, and otherwise reuses the
 * cached map. collectMeasures decides its query form through a version lookup done by getVersion,
 * which is repeated until it succeeds. After the constructor has set the connection values,
 * callers invoke computeValues and then read the datacoll field.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class OraServerBase extends GenericTest
{
    /**
     * Quoted, comma-separated parameter names pasted as-is into the SQL IN clause. A new entry
     * must keep both its quotes and its leading comma, or the query becomes invalid SQL.
     */
    String datameasure = "'processes'"+
",'sessions'"+
",'timed_statistics'"+
",'resource_limit'"+
",'license_max_sessions'"+
",'license_sessions_warning'"+
",'cpu_count'"+
",'shared_pool_size'"+
",'sga_max_size'"+
",'shared_pool_reserved_size'"+
",'large_pool_size'"+
",'java_pool_size'"+
",'spfile'"+
",'trace_enabled'"+
",'nls_language'"+
",'nls_territory'"+
",'nls_sort'"+
",'nls_date_language'"+
",'nls_date_format'"+
",'nls_currency'"+
",'nls_numeric_characters'"+
",'nls_iso_currency'"+
",'nls_calendar'"+
",'nls_time_format'"+
",'nls_timestamp_format'"+
",'nls_time_tz_format'"+
",'nls_timestamp_tz_format'"+
",'nls_dual_currency'"+
",'nls_comp'"+
",'nls_length_semantics'"+
",'nls_nchar_conv_excp'"+
",'disk_asynch_io'"+
",'tape_asynch_io'"+
",'dbwr_io_slaves'"+
",'active_instance_count'"+
",'control_files'"+
",'db_block_buffers'"+
",'db_block_size'"+
",'db_writer_processes'"+
",'compatible'"+
",'remote_archive_enable'"+
",'log_archive_start'"+
",'log_archive_dest'"+
",'standby_archive_dest'"+
",'log_archive_trace'"+
",'fal_server'"+
",'fal_client'"+
",'log_archive_format'"+
",'log_buffer'"+
",'log_checkpoint_interval'"+
",'log_checkpoint_timeout'"+
",'log_parallelism'"+
",'db_files'"+
",'db_file_multiblock_read_count'"+
",'read_only_open_delayed'"+
",'cluster_database'"+
",'parallel_server'"+
",'parallel_server_instances'"+
",'cluster_database_instances'"+
",'standby_file_management'"+
",'log_checkpoints_to_alert'"+
",'dml_locks'"+
",'row_locking'"+
",'serializable'"+
",'replication_dependency_tracking'"+
",'instance_number'"+
",'transactions'"+
",'transactions_per_rollback_segment'"+
",'max_rollback_segments'"+
",'rollback_segments'"+
",'transaction_auditing'"+
",'undo_management'"+
",'undo_tablespace'"+
",'undo_suppress_errors'"+
",'undo_retention'"+
",'O7_DICTIONARY_ACCESSIBILITY'"+
",'remote_login_passwordfile'"+
",'license_max_users'"+
",'audit_sys_operations'"+
",'db_domain'"+
",'global_names'"+
",'distributed_lock_timeout'"+
",'instance_name'"+
",'service_names'"+
",'shared_servers'"+
",'mts_servers'"+
",'max_shared_servers'"+
",'mts_max_servers'"+
",'max_dispatchers'"+
",'mts_max_dispatchers'"+
",'shared_server_sessions'"+
",'mts_sessions'"+
",'local_listener'"+
",'remote_listener'"+
",'mts_service'"+
",'mts_listener_address'"+
",'mts_multiple_listeners'"+
",'utl_file_dir'"+
",'job_queue_processes'"+
",'parallel_min_percent'"+
",'create_bitmap_area_size'"+
",'bitmap_merge_area_size'"+
",'cursor_sharing'"+
",'parallel_min_servers'"+
",'parallel_max_servers'"+
",'parallel_instance_group'"+
",'parallel_execution_message_size'"+
",'hash_join_enabled'"+
",'hash_area_size'"+
",'shadow_core_dump'"+
",'background_core_dump'"+
",'background_dump_dest'"+
",'user_dump_dest'"+
",'max_dump_file_size'"+
",'core_dump_dest'"+
",'oracle_trace_enable'"+
",'oracle_trace_facility_path'"+
",'oracle_trace_collection_path'"+
",'oracle_trace_facility_name'"+
",'oracle_trace_collection_name'"+
",'oracle_trace_collection_size'"+
",'object_cache_optimal_size'"+
",'session_max_open_files'"+
",'open_links'"+
",'open_links_per_instance'"+
",'optimizer_features_enable'"+
",'audit_trail'"+
",'sort_area_size'"+
",'sort_area_retained_size'"+
",'db_name'"+
",'open_cursors'"+
",'ifile'"+
",'sql_trace'"+
",'os_authent_prefix'"+
",'optimizer_mode'"+
",'sql_version'"+
",'statistics_level'"+
",'olap_page_pool_size'"+
",'db_cache_size'"+
",'audit_file_dest'"+
",'max_enabled_roles'"+
",'os_roles'"+
",'rdbms_server_dn'"+
",'remote_os_authent'"+
",'remote_os_roles'"+
",'sql92_security'"+
",'cluster_interconnects'"+
",'gc_files_to_locks'"+
",'instance_groups'"+
",'lock_name_space'"+
",'max_commit_propagation_delay'"+
",'thread'"+
",'dg_broker_config_file1'"+
",'dg_broker_config_file2'"+
",'dg_broker_start'"+
",'file_mapping'"+
",'filesystemio_options'"+
",'fileio_network_adapters'"+
",'log_archive_dest_1'"+
",'log_archive_dest_10'"+
",'log_archive_dest_2'"+
",'log_archive_dest_3'"+
",'log_archive_dest_4'"+
",'log_archive_dest_5'"+
",'log_archive_dest_6'"+
",'log_archive_dest_7'"+
",'log_archive_dest_8'"+
",'log_archive_dest_9'"+
",'log_archive_dest_state_1'"+
",'log_archive_dest_state_10'"+
",'log_archive_dest_state_2'"+
",'log_archive_dest_state_3'"+
",'log_archive_dest_state_4'"+
",'log_archive_dest_state_5'"+
",'log_archive_dest_state_6'"+
",'log_archive_dest_state_7'"+
",'log_archive_dest_state_8'"+
",'log_archive_dest_state_9'"+
",'log_archive_duplex_dest'"+
",'log_archive_max_processes'"+
",'log_archive_min_succeed_dest'"+
",'db_16k_cache_size'"+
",'db_2k_cache_size'"+
",'db_32k_cache_size'"+
",'db_4k_cache_size'"+
",'db_8k_cache_size'"+
",'db_cache_advice'"+
",'db_keep_cache_size'"+
",'db_recycle_cache_size'"+
",'global_context_pool_size'"+
",'streams_pool_size'"+
",'use_indirect_data_buffers'"+
",'optimizer_dynamic_sampling'"+
",'optimizer_index_caching'"+
",'optimizer_index_cost_adj'"+
",'star_transformation_enabled'"+
",'parallel_adaptive_multi_user'"+
",'parallel_automatic_tuning'"+
",'parallel_threads_per_cpu'"+
",'plsql_code_type'"+
",'plsql_compiler_flags'"+
",'plsql_debug'"+
",'plsql_native_library_dir'"+
",'plsql_native_library_subdir_count'"+
",'plsql_optimize_level'"+
",'plsql_v2_compatibility'"+
",'plsql_warnings'"+
",'backup_tape_io_slaves'"+
",'aq_tm_processes'"+
",'pga_aggregate_target'"+
",'resource_manager_plan'"+
",'workarea_size_policy'"+
",'circuits'"+
",'dispatchers'"+
",'archive_lag_target'"+
",'db_file_name_convert'"+
",'drs_start'"+
",'log_file_name_convert'"+
",'tracefile_identifier'"+
",'asm_diskgroups'"+
",'asm_diskstring'"+
",'asm_power_limit'"+
",'asm_preferred_read_failure_groups'"+
",'log_archive_dest_11'"+
",'log_archive_dest_12'"+
",'log_archive_dest_13'"+
",'log_archive_dest_14'"+
",'log_archive_dest_15'"+
",'log_archive_dest_16'"+
",'log_archive_dest_17'"+
",'log_archive_dest_18'"+
",'log_archive_dest_19'"+
",'log_archive_dest_20'"+
",'log_archive_dest_21'"+
",'log_archive_dest_22'"+
",'log_archive_dest_23'"+
",'log_archive_dest_24'"+
",'log_archive_dest_25'"+
",'log_archive_dest_26'"+
",'log_archive_dest_27'"+
",'log_archive_dest_28'"+
",'log_archive_dest_29'"+
",'log_archive_dest_30'"+
",'log_archive_dest_31'"+
",'log_archive_dest_state_11'"+
",'log_archive_dest_state_12'"+
",'log_archive_dest_state_13'"+
",'log_archive_dest_state_14'"+
",'log_archive_dest_state_15'"+
",'log_archive_dest_state_16'"+
",'log_archive_dest_state_17'"+
",'log_archive_dest_state_18'"+
",'log_archive_dest_state_19'"+
",'log_archive_dest_state_20'"+
",'log_archive_dest_state_21'"+
",'log_archive_dest_state_22'"+
",'log_archive_dest_state_23'"+
",'log_archive_dest_state_24'"+
",'log_archive_dest_state_25'"+
",'log_archive_dest_state_26'"+
",'log_archive_dest_state_27'"+
",'log_archive_dest_state_28'"+
",'log_archive_dest_state_29'"+
",'log_archive_dest_state_30'"+
",'log_archive_dest_state_31'";
    String strDriver = "oracle.jdbc.driver.OracleDriver";
    String strDbHost = "";
    String strDbPort = "";
    String strOraSid = "";
    String strUserName = "";
    String strPassword = "";
    // Query to collect Parameters
    String strQuery = "";
    /**
     * Result map for this instance's key. collectMeasures replaces it, and computeValues then
     * reassigns it from the shared cache.
     */
    Properties datacoll;
    /**
     * Cache and lock key, for example "db1:1521:ORCL". It stays "" if constructor validation stops
     * before it is built.
     */
    private String index = "";
    /**
     * Last successfully collected Properties per key, shared by all instances that have the same
     * key.
     */
    static Hashtable datacollHash= new Hashtable();
    /**
     * Per key, the currentTimeMillis value at which the last collection was started.
     */
    private static Hashtable htLastTime = new Hashtable();
    /**
     * Created with new String so it is a distinct object. It serves as the global lock, held only
     * while a per-key lock Vector is being created.
     */
    private static String syncFlag=new String("sree!");
    /**
     * Per-key Vector objects used only as monitors, so collections for different keys can run in
     * parallel.
     */
    private static Hashtable syncH=new Hashtable();
    /**
     * Below 10 selects the plain query, and 10 or above selects the form that marks deprecated
     * parameters.
     */
    double version = 10;
    /**
     * Set true only after a successful version query, so a failed lookup is tried again at the
     * next collection.
     */
    boolean versionCheck = false;

    /**
     * Validates host, port, sid, user and password in that order. The first null or empty value
     * throws; the exception is caught here and its stack trace printed, so the later fields keep
     * "" and index is never set.
     */
    public OraServerBase(String[] params){

        super(params);
        try{
      
          strDbHost = this.targetHost;
          if(strDbHost == null){
            throw new Exception("Db Host cannot be null");
          }else if(strDbHost.length() == 0){
            throw new Exception("Db Host cannot be empty");
          }

          strDbPort = this.portNo;
          if(strDbPort == null){
            throw new Exception("Db Port cannot be null");
          }else if(strDbPort.length() == 0){
            throw new Exception("Db Port cannot be empty");
          }

          // Parameter keys are looked up in upper case here ("INFO", "USER", "PASSWORD").
          strOraSid = getValueForParam("INFO");
          if(strOraSid == null){
            throw new Exception("Oracle sid cannot be null");
          }else if(strOraSid.length() == 0){
            throw new Exception("Oracle sid cannot be empty");
          }

          strUserName = getValueForParam("USER");
          if(strUserName == null){
            throw new Exception("User name cannot be null");
          }else if(strUserName.length() == 0){
            throw new Exception("User name cannot be empty");
          }

          strPassword = getValueForParam("PASSWORD");
          if(strPassword == null){
            throw new Exception("Password connot be null");
          }else if(strPassword.length() == 0){
            throw new Exception("Password cannot be empty");
          }

          index = reportingName + ":" + strDbPort + ":" + strOraSid;

        } catch(Exception e){
           e.printStackTrace();
        }

    }

    /**
     * Reads the instance version from v$instance. Returns 9 for versions beginning with "9" or "8"
     * and 10 for every other version. Returns 0 when no connection is available, with configError
     * set and versionCheck left false.
     */
    private double getVersion(){
        String mDbURL;
        mDbURL  = "jdbc:oracle:thin:@" + strDbHost + ":" + strDbPort + ":" + strOraSid ;
        Connection con     = null;
        Statement  stmt    = null;
        ResultSet  rs      = null;
        String ver = null;
        String query = "select version from v$instance";
        double version = 10;
        try {
            con     = ConnectionManager.getConnection(entity,strDbHost,strDbPort,strOraSid,strUserName,strPassword,debug);
	    if(con == null){
	        configError = true;
		return 0;
	    }
            stmt    = con.createStatement();
            rs      = stmt.executeQuery(query);      
            // Default used when no row comes back, which leads to version 10. When several rows
            // arrive, the last one wins.
            ver = "10.0";
            while(rs.next()) {
              ver =  rs.getString(1);
            }
            // The | is evaluated inside the null check, so a null ver never reaches startsWith.
            // For example, "9.2.0.8.0" and "8.1.7" give 9, while "11.2.0.4.0" and "19.0.0" give
            // 10.
            if(ver != null && ver.trim().startsWith("9") | ver.startsWith("8")){
              version = 9;
            } else {
              version = 10;
            }
            versionCheck = true;
        } catch(Exception e){
           e.printStackTrace();
           closeRS(rs);
           closeST(stmt);
           closeCon(con);
           version = 10;
           versionCheck = false;
           return version;
        } finally {
           closeRS(rs);
           closeST(stmt);
           closeCon(con);
        }
        return version;
    }

    /**
     * Helpers for closing resources. Each swallows close failures so that the remaining resources
     * still get closed.
     */
    private void closeRS(ResultSet rs){
       try{
          if(rs != null){ rs.close();}
       }catch (Exception e) {
           // close failures are ignored
       }
    }

    private void closeST(Statement st){
       try{
          if(st != null){st.close();}
       }catch (Exception e) {
           // close failures are ignored
       }
    } 
    private void closeCon(Connection con){
       try{
          if(con != null){con.close();}
       }catch (Exception e) {
           // close failures are ignored
       }
    }

    /**
     * Builds a fresh Properties map from one query and publishes it to datacollHash only if the
     * whole query and cleanup succeed. Otherwise it returns false, sets configError on connection
     * or query errors, and leaves the previously cached map in place.
     */
    private boolean collectMeasures() {
        String mDbURL;
        mDbURL  = "jdbc:oracle:thin:@" + strDbHost + ":" + strDbPort + ":" + strOraSid ;
 
        datacoll = new Properties();

        Connection con     = null;
        Statement  stmt    = null;
        ResultSet  rs      = null;
        String query = null;
        String val=null;
        
        // Get the version to see the strQuery to be used
        if(!versionCheck)
          version = getVersion();
        // A version of 0 from a failed connection also takes this branch.
        if (version < 10)
             query  = "SELECT NAME,VALUE FROM V$PARAMETER WHERE NAME IN (" + datameasure + ")";
        else
             query  = "SELECT NAME ,VALUE||DECODE(ISDEPRECATED,'TRUE' ,'(IS DEPRECATED)') AS VALUE"+""+
                    " FROM V$PARAMETER"+""+
                    " WHERE NAME IN ("+ datameasure + ")";
                    
        strQuery = query;
   
        int sno = 1;
        try {
          con     = ConnectionManager.getConnection(entity,strDbHost,strDbPort,strOraSid,strUserName,strPassword,debug);
	  if(con == null){
	     configError = true;
	     return false;
          }
          stmt    = con.createStatement();
          rs      = stmt.executeQuery(strQuery);
          ArrayList v  = new ArrayList();
          String key=null;
          String value=null;
          while(rs.next()) {
            key   = rs.getString(1);
            value = rs.getString(2);
            // Properties is a Hashtable and rejects null values, so an unset parameter is stored
            // as "-".
            if(value==null)
		value = "-";
            System.out.println("Name is "+key+" Value is "+value);
            sno++;
            // A name returned more than once overwrites its earlier value.
            datacoll.put(key,value);
          }

        } catch(Exception e){
            configError = true;
            e.printStackTrace();
            return false;
        } finally {
        
            // If closing fails, the method returns false from here, and the results just collected
            // are not stored in datacollHash.
            try{
                if(rs   != null) rs.close();rs = null;
                if(stmt != null) stmt.close();stmt = null;
                if(con  != null) con.close();con = null;

            } catch(Exception e){
              e.printStackTrace();
              return false;
            }
        }
        // Publishes the new map for every instance that shares this key.
        datacollHash.put(index, datacoll);
        return true;
    }

    /**
     * Returns the status of the collection made by this call, or true if the throttle skipped
     * collection. In both cases datacoll afterwards holds the latest cached map for the key, or an
     * empty map if none exists yet.
     */
    public boolean computeValues(){
      Vector v=(Vector)syncH.get(index);
      if(v==null) {
        // Double-checked creation under the global lock ensures that only one Vector is ever
        // registered per key, so all callers synchronize on the same object.
        synchronized (syncFlag) {
          v=(Vector)syncH.get(index);
          if(v==null)
		{
		   v=new Vector();
		   syncH.put(index,v);
	       }

        }
      }
      if(v==null)
		return false;
    boolean flag = true;
	// Serializes the timing check and the collection per key, so concurrent callers with the same
	// key do not query the database twice.
	synchronized (v) 
	{    
        long actTime = System.currentTimeMillis();
        Long cTime = null;
        try {
          cTime = (Long)htLastTime.get(index);
        }
        catch (Exception e) { e.printStackTrace();}
        long lastTime = 0;
        if(cTime != null) lastTime = cTime.longValue();
        // For example, with measurePeriod 300000 a new collection runs once 270000 or more has
        // elapsed. The first call finds lastTime 0 and always collects.
        if(actTime - lastTime >= 0.9*measurePeriod) 
        {
          // The timestamp is recorded before collecting, so a failed collection is not retried
          // until the next window opens.
          htLastTime.put(index,new Long(actTime));
          flag = collectMeasures();
        }
      }
      // Read from the shared cache even when this call skipped collection, so every instance sees
      // the latest published values.
      datacoll = (Properties)datacollHash.get(index);
      if (datacoll == null )
          datacoll = new Properties();
      return flag;
    }

    /**
     * Returns "-" for null, empty, "null" or "none" (case-insensitive). Otherwise it appends tail
     * after a space; for example, ("512", "MB") gives "512 MB", and a null tail returns param
     * unchanged.
     */
    public String checkNull(String param,String tail) {
    if(param == null || "".equals(param) || "null".equalsIgnoreCase(param) || "none".equalsIgnoreCase(param)) 
		return "-";
    if(tail != null)
    	param =  param + " " + tail;
    return param;
    }
    /**
     * Runs one collection directly, without the throttle or per-key locking that computeValues
     * applies.
     */
    public static void main(String[] args) throws Exception
    {
	        Hashtable snmpData  = new Hashtable();
            OraServerBase ora   = new OraServerBase(args);
            ora.collectMeasures();
    } 
}
