/*
 * Reports 24 named memory and buffer parameters as one measure row. computeValues fills datacoll,
 * the inherited map read here by parameter name. If computeValues returns false, the run is
 * flagged through configError and nothing is added.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraMemoryInfo_cf extends OraServerBase
{  
	public OraMemoryInfo_cf(String[] params)
	{
		super(params);
		// Must equal the 24 values that computeMeasures adds.
		setMeasureCount(24);
		setConfigInfoTestFlag(false);
		setSid(this.getValueForParam("info"));
	}

	public void computeMeasures(Hashtable hash)
	{
		String proto = null;
		
		// A false result skips collection entirely and marks this run as a configuration error.
		boolean check =computeValues();
		if(!check)
		{
			configError = true;
			return;
		}
		
		// An empty datacoll adds no measure and does not set configError.
		if(!datacoll.isEmpty())
		{
			// Keys run in alphabetical order of parameter name. Each value passes through
			// checkNull with null as its second argument before being added.
			ArrayList al = new ArrayList();
			// values are added in measure order
		
			al.add(checkNull((String) datacoll.get("db_16k_cache_size"),null));
			al.add(checkNull((String) datacoll.get("db_2k_cache_size"),null));
			al.add(checkNull((String) datacoll.get("db_32k_cache_size"),null));
			al.add(checkNull((String) datacoll.get("db_4k_cache_size"),null));
			al.add(checkNull((String) datacoll.get("db_8k_cache_size"),null));
			al.add(checkNull((String) datacoll.get("db_block_buffers"),null));
			al.add(checkNull((String) datacoll.get("db_block_size"),null));
			al.add(checkNull((String) datacoll.get("db_cache_advice"),null));
			al.add(checkNull((String) datacoll.get("db_cache_size"),null));	
			al.add(checkNull((String) datacoll.get("db_file_multiblock_read_count"),null));
			al.add(checkNull((String) datacoll.get("db_keep_cache_size"),null));		
			al.add(checkNull((String) datacoll.get("db_recycle_cache_size"),null));
			al.add(checkNull((String) datacoll.get("db_writer_processes"),null));
			al.add(checkNull((String) datacoll.get("dbwr_io_slaves"),null));
			al.add(checkNull((String) datacoll.get("disk_asynch_io"),null));		
			al.add(checkNull((String) datacoll.get("global_context_pool_size"),null));
			al.add(checkNull((String) datacoll.get("java_pool_size"),null));
			al.add(checkNull((String) datacoll.get("large_pool_size"),null));
			al.add(checkNull((String) datacoll.get("olap_page_pool_size"),null));
			al.add(checkNull((String) datacoll.get("sga_max_size"),null));	
			al.add(checkNull((String) datacoll.get("shared_pool_reserved_size"),null));
			al.add(checkNull((String) datacoll.get("shared_pool_size"),null));
			al.add(checkNull((String) datacoll.get("streams_pool_size"),null));
			al.add(checkNull((String) datacoll.get("use_indirect_data_buffers"),null));
			addNewMeasure(al);
		}
	}

	/**
	 * Runs one collection with the command-line parameters.
	 */
	public static void main(String args[]) throws Exception
	{
		Hashtable hash = new Hashtable();
		OraMemoryInfo_cf obj = new OraMemoryInfo_cf(args);
		obj.computeMeasures(hash);
	}
}
