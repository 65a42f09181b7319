import java.util.ArrayList;
import java.util.Hashtable;

public class CSIndexCacheMem extends ContentServerBase {
    
    /**
     * constructor to create the test against the content server.
     * @param str Command line arguments.
     */
    public CSIndexCacheMem(String str[]) {
	super(str);
	this.setMeasureCount(2);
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

	String str = executeQuery ("/indexCache/memoryUsage");
	parseOutput (str);
    }

    private void parseOutput (String output) {
	
	long memlimit, memused;
	String tmp = select (output, "indexCacheMemoryLimit", 2);
	System.out.println("Memory Limit: " + tmp);
	memlimit = Long.parseLong (tmp);
	
	tmp = select (output, "memoryUsed", 2);
	System.out.println("Memory Used: " + tmp);
	memused = Long.parseLong (tmp);

	ArrayList al = new ArrayList ();
	// Both values are converted from bytes to whole megabytes by long division, so anything under
	// 1 MB is reported as 0.
	al.add(new Double (memlimit / (1024 * 1024)));
	al.add(new Double (memused / (1024 * 1024)));
	addNewMeasure(al);
    }

    /**
     * Method to start the test.
     * @param str string array containing command line args to the test.
     */
    public static void main(String str[]) {
	new CSIndexCacheMem(str).computeMeasures(new Hashtable ());
    }
}
