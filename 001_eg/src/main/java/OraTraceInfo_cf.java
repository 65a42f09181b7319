/*
 * Reports eight Oracle trace settings as one row of configuration measures. computeValues from
 * OraServerBase fills datacoll; each named setting is then read in a fixed order, passed through
 * checkNull and added to the row. If computeValues fails, configError is set and nothing is
 * reported. An empty datacoll also reports nothing.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraTraceInfo_cf extends OraServerBase
{
	
	public OraTraceInfo_cf(String [] args)
	{
		super(args);
		setMeasureCount(8);
		setConfigInfoTestFlag(false);
		setSid(getValueForParam("info"));
	}
	
	public void computeMeasures(Hashtable ht)
	{
		String oraVersion=null;
		// A failed collection marks a configuration error instead of reporting values.
		if(!computeValues()) { this.configError = true; return; }

			if(!datacoll.isEmpty())
			{
				ArrayList l = new ArrayList();
				// The entry order sets the measure order and must stay eight long to match
				// setMeasureCount.
				l.add(checkNull((String)datacoll.get("oracle_trace_collection_name"),null));
				l.add(checkNull((String)datacoll.get("oracle_trace_collection_path"),null));
				l.add(checkNull((String)datacoll.get("oracle_trace_collection_size"),"Bytes"));
				l.add(checkNull((String)datacoll.get("oracle_trace_enable"),null));
				l.add(checkNull((String)datacoll.get("oracle_trace_facility_name"),null));
				l.add(checkNull((String)datacoll.get("oracle_trace_facility_path"),null));
				l.add(checkNull((String)datacoll.get("trace_enabled"),null));
				l.add(checkNull((String)datacoll.get("tracefile_identifier"),null));

				addNewMeasure(l);
			}
		
	}
	
	public static void main(String[] args) throws Exception {

		Hashtable ht = new Hashtable();
		// Runs one pass with command-line parameters.
		OraTraceInfo_cf t = new OraTraceInfo_cf(args);
		t.computeMeasures(ht);
	}
}
