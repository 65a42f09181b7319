/*
 * Reports disk-cache hits and misses since the previous run and the hit percentage, keeping the
 * last cumulative counters in pre_hit and pre_miss between calls to computeMeasures.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CSDiskCacheHit extends ContentServerBase {
    
    /**
     * -1 means no earlier reading, so the first run reports -1 for both deltas.
     */
    long pre_hit = -1;
    long pre_miss = -1;
    /**
     * constructor to create the test against the content server.
     * @param str Command line arguments.
     */
    public CSDiskCacheHit(String str[]) {
	super(str);
	this.setMeasureCount(3);
	String userName = getValueForParam("user");
	String pwd = getValueForParam("password");

	if (targetHost != null && !targetHost.equalsIgnoreCase("NULL") &&
	    !targetHost.equalsIgnoreCase("none"))
	    host = targetHost;

	if (portNo != null && !portNo.equalsIgnoreCase("NULL") &&
	    !portNo.equalsIgnoreCase("none"))
	    port = Integer.parseInt(portNo);
	
	if (userName != null && !userName.equalsIgnoreCase("NULL") &&
	    !userName.equalsIgnoreCase("none")) 
	    user = userName;
	
	if (pwd != null && !pwd.equalsIgnoreCase("NULL") &&
	    !pwd.equalsIgnoreCase("none")) 
	    passwd = pwd;
    }

    /**
     * Method to compute the measures.
     */
    public void computeMeasures(Hashtable params) {

	String str = executeQuery ("/diskCache/hitMiss");
	parseOutput (str);

    }

    private void parseOutput (String output) {
	
	long hits, misses, v_hit, v_miss;
	
	String tmp = select (output, "hits", 2);
	System.out.println("hits: " + tmp);
	hits = Long.parseLong (tmp);

	v_hit = -1;
	if (pre_hit != -1)
	    v_hit = hits-pre_hit;
	// Saved even on the first run so the next call has a base to subtract.
	pre_hit = hits;
	
	tmp = select (output, "misses", 2);
	System.out.println("misses: " + tmp);
	misses = Long.parseLong (tmp);
	
	v_miss = -1;
	if (pre_miss != -1)
	    v_miss = misses - pre_miss;
	pre_miss = misses;
	
	ArrayList al = new ArrayList ();
	al.add(new Double (v_hit));
	al.add(new Double (v_miss));
	// Integer percentage: 30 hits and 10 misses give 3000 / 40 = 75, and 1 and 2 give 33. On the
	// first run the deltas sum to -2, so -5 is recorded instead.
	if ((v_hit+v_miss) > 0)
	    al.add(new Double ((v_hit*100)/(v_hit+v_miss)));
	else
	    al.add(new Double (-5));
	addNewMeasure(al);
    }

    /**
     * Method to start the test.
     * @param str string array containing command line args to the test.
     */
    public static void main(String str[]) {
	new CSDiskCacheHit(str).computeMeasures(new Hashtable ());
    }
}
