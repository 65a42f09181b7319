/*
 * Builds one 29-value configuration record for an Oracle instance. The constructor fixes the
 * measure count and takes the SID from the "info" parameter. computeMeasures then calls
 * computeValues, reads 25 named parameter values from datacoll, and appends the resolved host
 * name, host, port and SID. It adds the whole list as a single measure, and main runs one such
 * computation from command-line arguments.
 */
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraServerInfo_cf extends OraServerBase
{
	public OraServerInfo_cf(String[] params)
	{
		super(params);
		// 29 must match the record built in computeMeasures: 25 parameter values followed by host
		// name, host, port and SID.
		setMeasureCount(29);
		setConfigInfoTestFlag(false);
		setSid(getValueForParam("info"));
	}


	public void computeMeasures(Hashtable params)
	{
		String errMsg = null;
		// A false result marks the test as misconfigured and adds nothing.
		if (!computeValues()) {
			configError = true; return; // check test definition
		}
		
		// With no collected values no record is added at all, rather than a row of checkNull
		// results.
		if(!datacoll.isEmpty())
		{
		ArrayList record = new ArrayList();
		// Position in this list is the only link between a value and its measure, so inserting,
		// removing or reordering an add shifts every later value.
		record.add(checkNull((String)datacoll.get("aq_tm_processes"),null));
		record.add(checkNull((String)datacoll.get("cursor_sharing"),null));
		record.add(checkNull((String)datacoll.get("cpu_count"),null));
		record.add(checkNull((String)datacoll.get("compatible"),null));
		record.add(checkNull((String)datacoll.get("db_domain"),null));
		record.add(checkNull((String)datacoll.get("db_files"),null));
		record.add(checkNull((String)datacoll.get("global_names"),null));
		record.add(checkNull((String)datacoll.get("instance_name"),null));
		record.add(checkNull((String)datacoll.get("open_cursors"),null));
		record.add(checkNull((String)datacoll.get("pga_aggregate_target"),null));
		record.add(checkNull((String)datacoll.get("processes"),null));
		record.add(checkNull((String)datacoll.get("read_only_open_delayed"),null));
		record.add(checkNull((String)datacoll.get("resource_limit"),null));
		record.add(checkNull((String)datacoll.get("resource_manager_plan"),null));
		record.add(checkNull((String)datacoll.get("row_locking"),null));
		record.add(checkNull((String)datacoll.get("serializable"),null));
		record.add(checkNull((String)datacoll.get("session_max_open_files"),null));
		record.add(checkNull((String)datacoll.get("sessions"),null));
		record.add(checkNull((String)datacoll.get("spfile"),null));
		record.add(checkNull((String)datacoll.get("sql_trace"),null));
		record.add(checkNull((String)datacoll.get("sql_version"),null));
		record.add(checkNull((String)datacoll.get("statistics_level"),null));
		record.add(checkNull((String)datacoll.get("timed_statistics"),null));
		record.add(checkNull((String)datacoll.get("transactions"),null));
		record.add(checkNull((String)datacoll.get("workarea_size_policy"),null));
		
		record.add(getHostName(strDbHost));
		record.add(strDbHost);
		record.add(strDbPort);
		record.add(strOraSid);

		addNewMeasure(record); 
		}
	}

	/**
	 * Resolves host with InetAddress.getByName and returns the name reported for that address,
	 * which for an IP literal means a reverse lookup; an empty name or any exception, such as an
	 * unknown host, yields "-".
	 */
	public String getHostName(String host)	
	{
		String hostName ="";
		try
		{
		InetAddress addr = InetAddress.getByName(host);
		hostName = addr.getHostName();
		if(hostName == null || hostName.length() == 0)
		{
			hostName = "-";
		}
		}
		
		catch(Exception e)
		{
			hostName="-";
		}
		return hostName;
	}
	public static void main(String[] args) throws Exception
	{
		Hashtable measureHash = new Hashtable();
		OraServerInfo_cf test = new OraServerInfo_cf(args);
		test.computeMeasures(measureHash);
	}    
}
