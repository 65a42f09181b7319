import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports five server-wide response measures.
 */
public class F9iResponseTest extends EgOraForms9iPerfCollector {
	private ArrayList al_params;
	
	public F9iResponseTest( String[] args ) {
		super(args);
		this.setMeasureCount(5);
		this.al_params = new ArrayList(5);
		// this is a point to improve -- hardcoded param list
		al_params.add(getValueForParam("ORAHOMEDIR"));
		al_params.add(getValueForParam("FORMSWORKDIR"));
		al_params.add(getValueForParam("FORMSRUNTIME"));
		al_params.add(getValueForParam("TRCCLEANUPTIME"));
	}
	
	public void computeMeasures( Hashtable params ) {
		ArrayList al_res;
		
		// call super.collect to fill internal structures
		// all the params are expected to be expanded
		// the last one measurePeriod
		al_params.add(new Long(measurePeriod));
		collect(al_params);
		
		// retreive server related information from super
		al_res=getServerMetrics((String)al_params.get(0));
		// An empty result gives no measure, which also stops the index reads below from going out
		// of range.
		if (al_res==null || al_res.size()==0) return;
		
		//try to retreive response information
		addNewMeasure(getResponseTestMeasures(al_res));
	}
	
	
	// here we take the above retreived values and make some more 
	// statistics out of these result
	/*
	 * in: al_params containing the server related information (as long)
	 * out: calculated measures
	 */
	public ArrayList getResponseTestMeasures(ArrayList al_params){
		long l_conns_cnt;
		long l_resp_time_hs;
		long l_error_time_hs;
		long l_errors_cnt;
		long l_completed_cnt;

		double d_resp_per_sec;
		double d_error_per_sec;
		double d_act_resp_time_s;
		double d_resp_time_s;
		double d_failed_resp_time_s;
		
		l_conns_cnt		=((Long)al_params.get(9)).longValue();
		l_resp_time_hs	=((Long)al_params.get(10)).longValue();
		l_error_time_hs	=((Long)al_params.get(11)).longValue();
		l_completed_cnt	=((Long)al_params.get(12)).longValue();
		l_errors_cnt	=((Long)al_params.get(13)).longValue();
		
		// measurePeriod is in milliseconds here, so multiplying by 1000 gives a rate per second:
		// 30 completed in 60000 ms gives 0.5.
		d_resp_per_sec =((double)l_completed_cnt/measurePeriod)*1000;
		d_error_per_sec=((double)l_errors_cnt/measurePeriod)*1000; 
		
		d_act_resp_time_s	=0;
		d_resp_time_s	=0;
		// Averages are left at 0 when nothing completed, which avoids dividing by zero.
		if (l_completed_cnt>0) {
			d_act_resp_time_s	=((double)l_conns_cnt/l_completed_cnt)/1000;
			d_resp_time_s = ((double)l_resp_time_hs/(double)l_completed_cnt)/1000;
		}
		
		d_failed_resp_time_s=0;
		if (l_errors_cnt>0)
			d_failed_resp_time_s=((double)l_error_time_hs/l_errors_cnt)/1000;
		
		ArrayList al_measures = new ArrayList(5);
		al_measures.add(new Double(d_resp_per_sec));
		al_measures.add(new Double(d_error_per_sec));
		al_measures.add(new Double(d_act_resp_time_s));
		al_measures.add(new Double(d_resp_time_s));
		al_measures.add(new Double(d_failed_resp_time_s));
		
		return al_measures;
	}


	public static void main(String[] args) {
	}

}
