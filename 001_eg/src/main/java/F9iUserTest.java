import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports nine measures per user, one measure for each key of the user table.
 */
public class F9iUserTest extends EgOraForms9iPerfCollector {
	private ArrayList al_params;

	public F9iUserTest( String[] args ) {
		super(args);
		// This must match the nine entries that getUserTestMeasures builds for each user.
		this.setMeasureCount(9);
		this.al_params = new ArrayList(5);
		// this is a point to improve -- hardcoded param list
		al_params.add(getValueForParam("ORAHOMEDIR"));
		al_params.add(getValueForParam("FORMSWORKDIR"));
		al_params.add(getValueForParam("FORMSRUNTIME"));
		al_params.add(getValueForParam("TRCCLEANUPTIME"));
	}
	public void computeMeasures( Hashtable params ) {
		Hashtable h_tmp;
		
		// call super.collect to fill internal structures
		// all the params are expected to be expanded
		// the last one measurePeriod
		al_params.add(new Long(measurePeriod));
		collect(al_params);
		
		// retreive user related information from super
		h_tmp = getUserMetrics((String)al_params.get(0));
		// No measures are added when there is no user data.
		if (h_tmp==null || h_tmp.size()==0) return;
		
		//try to retreive statistical information
		h_tmp=getUserTestMeasures(h_tmp);
		for (Enumeration e_tmp = h_tmp.keys(); e_tmp.hasMoreElements();) {
			String s_tmp=(String) e_tmp.nextElement();
			addNewMeasure(s_tmp,(ArrayList)h_tmp.get(s_tmp));	
		}
	}
	
	
	// here we take the above retreived values and make some more 
	// statistics out of these result
	/*
	 * in: h_params containing the per-user related information
	 * out: calculated measures per user
	 */
	public Hashtable getUserTestMeasures(Hashtable h_params) {
		long l_before;
		long l_req_time_hs;
		long l_wait_time_hs;
		long l_req_in_cnt;
		long l_req_out_cnt;
		long l_sess_cnt;
		long l_sess_time_ms;
		
		double d_req_ps_cnt;
		double d_req_ps_cnt_depends=0;
		double d_act_req_time_s;
		double d_req_time_s;
		double d_req_in_time_s;
		double d_passthru_1;
		double d_passthru_2;
		
		// it containes all the input params for avg measure		
		ArrayList al_params;
		Hashtable h_measures = new Hashtable();
		
		ArrayList al_measures;
				
		// Each user list has to hold Long values at indexes 0 to 6 and Double values at 7 and 8.
		for (Enumeration e_tmp = h_params.keys(); e_tmp.hasMoreElements();) {
			String s_tmp=(String) e_tmp.nextElement();
			al_params=(ArrayList)h_params.get(s_tmp);
			
			l_before	=((Long)al_params.get(0)).longValue();
			l_req_time_hs	=((Long)al_params.get(1)).longValue();
			l_wait_time_hs	=((Long)al_params.get(2)).longValue();
			l_req_in_cnt	=((Long)al_params.get(3)).longValue();
			l_req_out_cnt	=((Long)al_params.get(4)).longValue();
			l_sess_cnt	=((Long)al_params.get(5)).longValue();
			l_sess_time_ms	=((Long)al_params.get(6)).longValue();
			d_passthru_1	=((Double)al_params.get(7)).doubleValue();
			d_passthru_2	=((Double)al_params.get(8)).doubleValue();
		     
			// cast to double, otherwise the integer division truncates to zero
			d_req_ps_cnt		=((double)l_req_in_cnt/measurePeriod);
			d_req_ps_cnt_depends	=((double)l_req_out_cnt/measurePeriod);

			// per second rather than per millisecond
			d_req_ps_cnt=d_req_ps_cnt*1000;
			d_req_ps_cnt_depends=d_req_ps_cnt_depends*1000;

			d_act_req_time_s=0;
			d_req_time_s=0;
			d_req_in_time_s=0;
				
			// Averages stay at 0 when the count is zero, so there is no division by zero.
			if (l_req_in_cnt>0) {
				d_act_req_time_s=((double)l_before/l_req_in_cnt)/1000;
				d_req_time_s=((double)l_req_time_hs/l_req_in_cnt)/1000;
			}
			if (l_req_out_cnt>0) {
				d_req_in_time_s=((double)l_wait_time_hs/l_req_out_cnt)/1000;
			}

			al_measures = new ArrayList(9);
			al_measures.add(0,new Double(d_req_ps_cnt));
			al_measures.add(1,new Double(d_req_ps_cnt_depends));
			al_measures.add(2,new Double(d_act_req_time_s));
			al_measures.add(3,new Double(d_req_time_s));
			al_measures.add(4,new Double(d_req_in_time_s));

			double d_sess_cnt=l_sess_cnt;
			// average session time in minutes
			double d_sess_time_min=0;
			if (l_sess_cnt>0) {
				// Example: 1200000 ms over 2 sessions gives 10 minutes.
				d_sess_time_min=l_sess_time_ms/(60000.0*l_sess_cnt);
			}

			al_measures.add(5,new Double(d_sess_cnt));
			al_measures.add(6,new Double(d_sess_time_min));
			
			// these values are reported unchanged
			al_measures.add(7,new Double(d_passthru_1));
			al_measures.add(8,new Double(d_passthru_2));
			// Keyed by the same user name as the input, which becomes the measure's instance name.
			h_measures.put(s_tmp,al_measures);
		 }
		return h_measures;
	}

}
