/*
 * Reports per-second rates for a session cache read through getMetrics under the configured home
 * directory: requests, hits, and misses, where misses are new plus stale misses. Because the
 * counters are cumulative, each rate is the change since the last run divided by
 * timeSinceLastTest. The last raw values are kept keyed by home directory and counter name. A run
 * with no metrics and no recorded error drops those stored values, while a run with no metrics and
 * an error reports an error measure instead.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraSessCacheTest extends EgO9iASHttpServerTest{

	//The hashtable to persist the last values of the session cache metrics. 
	private Hashtable ht_modPlSql_previous_metrics = new Hashtable();

	// The array of session cache metrics
	private String[] s_a_sessionCacheMetrics = {"newMisses.count", "staleMisses.count", "hits.count", "requests.count"};

	// Value of the homeDir parameter.	
	private String s_oraHomeDir;

	public OraSessCacheTest (String[] s_a_param){

		super (s_a_param);	
		// Three measures, sent in the order requests, hits, misses per second.
		setMeasureCount(3);			
		s_oraHomeDir = getValueForParam ("homeDir");
		System.out.println ("s_oraHomeDir = " + s_oraHomeDir);
	}

	public void computeMeasures(Hashtable params){

		ArrayList al_metrics = getMetrics (s_oraHomeDir, "SessionCache", s_a_sessionCacheMetrics,  measurePeriod);
		if (al_metrics == null && ((String)ht_errors.get(s_oraHomeDir)).equals ("false")){
			//No metrics and no error reported: discard the stored previous values.
			Enumeration en_previous = ht_modPlSql_previous_metrics.keys ();
			while (en_previous.hasMoreElements ()){
				ht_modPlSql_previous_metrics.remove (en_previous.nextElement ());
			}
			return;
		}

		if (al_metrics != null){
			addNewMeasure (getFinalMetrics (al_metrics));
		}
		else {
			//There was some error in getting metrics
			addNewMeasure (null, true);
		}		
	}


	private ArrayList getFinalMetrics (ArrayList al_metrics){

		ArrayList al_finalMetrics = new ArrayList ();

		//1. Find requests per second and cache hits per second
		//requests.count
		if (!ht_modPlSql_previous_metrics.containsKey (s_oraHomeDir + ":" + "requests.count"))
		{
			// The first sample of a counter only stores a baseline and reports -1.
			al_finalMetrics.add (new Double (-1));
			ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "requests.count", new Double (((Double)al_metrics.get (3)).doubleValue ()));
		}
		else {
			// Indices 0 to 3 line up with s_a_sessionCacheMetrics, so 3 is requests and 2 is hits.
			double requests = ((Double)al_metrics.get (3)).doubleValue ();

			double previousRequests = ((Double)ht_modPlSql_previous_metrics.get 
					(s_oraHomeDir + ":" + "requests.count")).doubleValue ();

			double delta = -1;

			if (timeSinceLastTest > 0)
			{
				// Example: 1000 requests last run, 1300 now and timeSinceLastTest of 60 give 300 /
				// 60 = 5.0 per second.
				delta = (requests - previousRequests) / (timeSinceLastTest);
			}

			// A negative rate, from a counter that went backwards, or a zero interval reports -1.
			// The current value still becomes the baseline, so the next run rates from here.
			if (delta >= 0){
				al_finalMetrics.add (new Double (delta));		
				ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "requests.count",  new Double (((Double)al_metrics.get (3)).doubleValue ()));
			}
			else {
				al_finalMetrics.add (new Double (-1));
				ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "requests.count",  new Double (((Double)al_metrics.get (3)).doubleValue ()));
			}
		}

		//hits.count
		if (!ht_modPlSql_previous_metrics.containsKey (s_oraHomeDir + ":" + "hits.count"))
		{
			al_finalMetrics.add (new Double (-1));
			ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "hits.count", new Double (((Double)al_metrics.get (2)).doubleValue ()));
		}
		else {
			double hits = ((Double)al_metrics.get (2)).doubleValue ();

			double previousHits = ((Double)ht_modPlSql_previous_metrics.get 
					(s_oraHomeDir + ":" + "hits.count")).doubleValue ();

			double delta = -1;

			if (timeSinceLastTest > 0)
			{
				delta = (hits - previousHits) / (timeSinceLastTest);
			}

			if (delta >= 0){
				al_finalMetrics.add (new Double (delta));		
				ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "hits.count",  new Double (((Double)al_metrics.get (2)).doubleValue ()));
			}
			else {
				al_finalMetrics.add (new Double (-1));	
				ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "hits.count",  new Double (((Double)al_metrics.get (2)).doubleValue ()));	
			}
		}

		//iAS Session Cache misses per second
		double misses = ((Double)al_metrics.get (0)).doubleValue () + 
				((Double)al_metrics.get (1)).doubleValue ();

		// Misses are stored under their own key as the sum, so a drop in either counter can make
		// the rate negative and report -1.
		if (!ht_modPlSql_previous_metrics.containsKey (s_oraHomeDir + ":" + "d_missesCount"))
		{
			al_finalMetrics.add (new Double (-1));
			ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "d_missesCount", new Double (misses));
		}
		else {
			double delta_missesCount = misses;

			double delta_previousMisses = ((Double)ht_modPlSql_previous_metrics.get 
					(s_oraHomeDir + ":" + "d_missesCount")).doubleValue ();

			double delta = -1;

			if (timeSinceLastTest > 0)
			{
				delta = (delta_missesCount - delta_previousMisses) / (timeSinceLastTest);
			}

			if (delta >= 0){
				al_finalMetrics.add (new Double (delta));		
				ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "d_missesCount",  new Double (misses));
			}
			else {
				al_finalMetrics.add (new Double (-1));
				ht_modPlSql_previous_metrics.put (s_oraHomeDir + ":" + "d_missesCount",  new Double (misses));
			}		
		}

		return al_finalMetrics;
	}
}
