import java.util.ArrayList;
import java.util.Hashtable;

public class CSDiskCacheThrpt extends ContentServerBase {
    
    /**
     * constructor to create the test against the content server.
     * @param str Command line arguments.
     */
    public CSDiskCacheThrpt(String str[]) {
	super(str);
	this.setMeasureCount(2);
	String userName = getValueForParam("user");
	String pwd = getValueForParam("password");

	if (targetHost != null && !targetHost.equalsIgnoreCase("NULL") &&
	    !targetHost.equalsIgnoreCase("none")){ 
	    host = targetHost;
	}
	if (portNo != null && !portNo.equalsIgnoreCase("NULL") &&
	    !portNo.equalsIgnoreCase("none"))
	    port = Integer.parseInt(portNo);
	
	if (userName != null && !userName.equalsIgnoreCase("NULL") &&
	    !userName.equalsIgnoreCase("none")) 
	    user = userName;
	
	if (pwd != null && !pwd.equalsIgnoreCase("NULL") &&
	    !pwd.equalsIgnoreCase("none")) 
	    passwd = pwd;
	return;
    }
    
    /**
     * Method to compute the measures.
     */
    public void computeMeasures(Hashtable params) {
	
	String str = executeQuery ("/diskCache/throughput");
	parseOutput (str);
    }

    private void parseOutput (String output) {
	int pageSize_low, pagesEvicted_low;

	// Both values are reported as read, without deltas; Integer.parseInt throws on a value that
	// does not fit in an int.
	String tmp = select (output, "pageSize", 2);
	System.out.println("pageSize: " + tmp);
	pageSize_low = Integer.parseInt (tmp);
	
	tmp = select (output, "pagesEvicted", 2);
	System.out.println("pagesEvicted: " + tmp);
	pagesEvicted_low = Integer.parseInt (tmp);

	ArrayList al = new ArrayList ();
	al.add(new Double (pageSize_low));
	al.add(new Double (pagesEvicted_low));
	addNewMeasure(al);
    }

    /**
     * Method to start the test.
     * @param str string array containing command line args to the test.
     */
    public static void main(String str[]) {
	new CSDiskCacheThrpt(str).computeMeasures(new Hashtable ());
    }
}
