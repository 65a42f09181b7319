import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports three totals over all the current Forms sessions.
 */
public class F9iProcessTest extends EgOraForms9iPerfCollector {
	private ArrayList al_params;
	// how many minutes the session should be idle to be taken as possible
	// connection pool
	long i_idle_check_time=5; 
	public F9iProcessTest( String[] args ) {
		super(args);
		// This must match the three values returned by getProcessTestMeasures.
		this.setMeasureCount(3);
		this.al_params = new ArrayList(5);
		// this is a point to improve -- hardcoded param list
		al_params.add(getValueForParam("ORAHOMEDIR"));
		al_params.add(getValueForParam("FORMSWORKDIR"));
		al_params.add(getValueForParam("FORMSRUNTIME"));
		al_params.add(getValueForParam("TRCCLEANUPTIME"));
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
		// When there is no session table, no measure is added for this run.
		if (h_sessions==null) return;
		
		//try to retreive diagnosis information
		addNewMeasure(getProcessTestMeasures(h_sessions));
	}
	
	// here we take the above retreived values and make some more 
	// statistics out of these result
	/*
	 * in: h_sessions containing an array (vector) of the session related 
	 * information
	 * out: calculated measures
	 */
	public ArrayList getProcessTestMeasures(Hashtable h_sessions) {

		double d_acc1=0;
		double d_acc2=0;
		long l_sessions_cnt=0;
		ArrayList al_tmp;
		
		l_sessions_cnt=h_sessions.size();
		
		for (Enumeration e_tmp = h_sessions.keys(); e_tmp.hasMoreElements();) {
			al_tmp=(ArrayList)h_sessions.get((String) e_tmp.nextElement());
			// Each session list has to hold Double values at indexes 1 and 2, or the unboxing cast
			// fails.
			d_acc1 += (Double) al_tmp.get(1);
			d_acc2 += (Double) al_tmp.get(2);

		}
	

		ArrayList al_measures = new ArrayList(3);
		al_measures.add(new Double(l_sessions_cnt));
		al_measures.add(new Double(d_acc1));
		al_measures.add(new Double(d_acc2));

		return al_measures;
	}
	
	public static void main(String[] args) {
	}
}
