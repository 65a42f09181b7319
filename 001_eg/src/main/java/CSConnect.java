/*
 * Measures one round trip to the content server: the constructor takes host, port, user and
 * password from the parameters, and computeMeasures times a single memory-usage query and records
 * availability and response time.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CSConnect extends ContentServerBase {
    
    /**
     * constructor to create the test against the content server.
     * @param str Command line arguments.
     */
    public CSConnect(String str[]) {
	super(str);
	this.setMeasureCount(2);

	String userName = getValueForParam("user");
	String pwd = getValueForParam("password");

	// A parameter is used only when present and not the literal NULL or none in any case;
	// otherwise the inherited value stays. A port that is not a number makes parseInt throw.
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
	System.out.println("CSConnect: at the beginning of computeMeasures. ");

	long curTime;
	long now;

	curTime = System.currentTimeMillis();
	System.out.println("CSConnect: " + "at 2 ");

	System.out.println("CSConnect: " + "curTime: " + curTime);
	String str = executeQuery ("/contentServer/memoryUsage");
	System.out.println("CSConnect: " + "at 3 ");

	now = System.currentTimeMillis();
	System.out.println("CSConnect: " + "at 4 ");

	System.out.println("CSConnect: " + "now: " + now);
	long elapsed = now - curTime;
	System.out.println("CSConnect: " + "at 5 ");

	double result2 = -1;
	int result1 = 0;
	// Success means the reply contains memoryUsed after its first character; availability is then
	// 100 and the time is in seconds, e.g. 250 ms gives 0.25. Otherwise 0 and -1 are recorded.
	if (str.indexOf ("memoryUsed") > 0) {
	    result1 = 100;
	    result2 = ((double) elapsed) * 1.0 / 1000.0;
	}

	System.out.println("CSConnect: " + "at 6 ");

	ArrayList al = new ArrayList ();
	al.add(new Double(result1));
	al.add(new Double(result2));
	addNewMeasure(al);
    }


    /**
     * Method to start the test.
     * @param str string array containing command line args to the test.
     */
    public static void main(String str[]) {
	new CSConnect(str).computeMeasures(new Hashtable ());
    }
}
