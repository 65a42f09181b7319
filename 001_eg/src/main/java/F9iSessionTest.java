import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports six session measures, including sessions idle past a configured limit.
 */
public class F9iSessionTest extends EgOraForms9iPerfCollector {
	private ArrayList al_params;
	// how many minutes the session should be idle to be taken as possible
	// connection pool
	long i_idle_check_time=10; 
	public F9iSessionTest( String[] args ) {
		super(args);
		// This must match the six values added in getSessionTestMeasures.
		this.setMeasureCount(6);
		this.al_params = new ArrayList(5);
		// this is a point to improve -- hardcoded param list
		al_params.add(getValueForParam("ORAHOMEDIR"));
		al_params.add(getValueForParam("FORMSWORKDIR"));
		al_params.add(getValueForParam("FORMSRUNTIME"));
		al_params.add(getValueForParam("TRCCLEANUPTIME"));
		// also here we place additional parameters
		try {
			// If SessionIdleTime is missing or not a number, the default of 10 minutes is kept.
			i_idle_check_time=Integer.parseInt(getValueForParam("SessionIdleTime"));		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void computeMeasures( Hashtable params ) {
		Hashtable h_sessions;

		// call super.collect to fill internal structures
		// all the params are expected to be expanded
		// the last one measurePeriod
		al_params.add(new Long(measurePeriod));
		collect(al_params);
		
		// retreive session related information from super
		h_sessions = getSessionMetrics((String)al_params.get(0));
		// No measure is added when there is no session table.
		if (h_sessions==null) return;
		
		//try to retreive session information
		addNewMeasure(getSessionTestMeasures(h_sessions));
	}
	
	
	// here we take the above retreived values and make some more 
	// statistics out of these result
	/*
	 * in: h_sessions containing an array (vector) of the session related 
	 * information (as long)
	 * out: calculated measures
	 */
	public ArrayList getSessionTestMeasures(Hashtable h_sessions) {
		long l;
		long l_sessions_cnt=0;
		long l_sessions_zombie_cnt=0;
		long l_sessions_time_acc=0;
		
		double d_sessions_acc_cnt=0;
		double d_sessions_del_cnt=0;
		double d_sessions_time_av=0;
		ArrayList al_tmp;
		
		l_sessions_cnt=h_sessions.size();

		// sum up the session durations and count the sessions idle longer
		// than the configured number of minutes
		for (Enumeration e_tmp = h_sessions.keys(); e_tmp.hasMoreElements();) {
			al_tmp=(ArrayList)h_sessions.get((String) e_tmp.nextElement());
			// Index 3 holds the session duration and index 4 the idle time, both in milliseconds
			// and as Long.
			l=(Long) al_tmp.get(3);
			l_sessions_time_acc=l_sessions_time_acc+l;
			l=(Long) al_tmp.get(4);
			// Example: a limit of 10 minutes means more than 600000 ms idle counts as a zombie.
			if (l > (i_idle_check_time*1000*60)) l_sessions_zombie_cnt++;
		}
		
		// add the session that were added and removed within this period
		d_sessions_acc_cnt=getAddedSessionsCount((String)al_params.get(0));
		d_sessions_del_cnt=getRemovedSessionsCount((String)al_params.get(0));

		d_sessions_time_av=0;

		if (l_sessions_cnt>0) {
			// average session time, converted from milliseconds to minutes
			d_sessions_time_av=((double)l_sessions_time_acc/l_sessions_cnt)/60000.0;
		}
		
		ArrayList al_measures = new ArrayList(6);
		al_measures.add(new Double(l_sessions_cnt));
		// The second measure is the active count, which is the total minus the zombies, added
		// after the total has already been stored.
		l_sessions_cnt=l_sessions_cnt-l_sessions_zombie_cnt;
		al_measures.add(new Double(l_sessions_cnt));
		al_measures.add(new Double(l_sessions_zombie_cnt));
		al_measures.add(new Double(d_sessions_acc_cnt));
		al_measures.add(new Double(d_sessions_del_cnt));
		al_measures.add(new Double(d_sessions_time_av));
		
		return al_measures;
	}

	
	public static void main(String[] args) {
	}

}
