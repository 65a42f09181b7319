/*
 * Reports disk-cache size, memory used and disk-cache proportion from one consumption-by-file
 * query. It also fills totalfilelist with a line per file for detailed diagnosis; computeMeasures
 * clears that list before each query.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class CSDiskCacheUsage extends ContentServerBase {

    public Vector totalfilelist = new Vector ();
    /**
     * constructor to create the test against the content server.
     * @param str Command line arguments.
     */
    public CSDiskCacheUsage(String str[]) {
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

	totalfilelist.clear();
	String str = executeQuery ("/diskCache/consumptionByFile");
	parseOutput (str);
    }

    private void parseOutput (String output) {
	long diskCacheSize, memoryUsed;
	double diskCacheProportion;

	String[] files = parse (output, "file");
	// The first file element holds the cache size and the last holds the totals; only elements
	// between them are single files.
	String total = files[0];
	String lastline = files[files.length - 1];

	diskCacheSize = Long.parseLong (select (total, "diskCacheSize", 2));
	memoryUsed = Long.parseLong (select (lastline, "memoryUsed", 2));
	diskCacheProportion = Double.parseDouble (select (lastline, "diskCacheProportion", 2));
	
	ArrayList al = new ArrayList ();
	// Values are divided by 1048576 with long division, so 5,000,000 gives 4.
	al.add(new Double (diskCacheSize / (1024 * 1024)));
	al.add(new Double (memoryUsed / (1024 * 1024)));
	al.add(new Double (diskCacheProportion));
	addNewMeasure(al);

	// A reply with one or two file elements adds no lines.
	for (int i = 1; i < files.length-1; i++) {
	    String tmp = files[i];
	    String name = select (tmp, "name", 1);
	    long low = Long.parseLong(select (tmp, "memoryUsed", 2));
	    double high = Double.parseDouble(select (tmp, "diskCacheProportion", 2));
	    // Each line is name, memory used divided by 1024, and proportion, joined by
	    // EgTest_DD.fieldSep; e.g. 2048 becomes 2.
	    totalfilelist.add(name + EgTest_DD.fieldSep + (low / 1024)+EgTest_DD.fieldSep+high);
	}
    }

    /**
     * Method to start the test.
     * @param str string array containing command line args to the test.
     */
    public static void main(String str[]) {
	new CSDiskCacheUsage(str).computeMeasures(new Hashtable ());
    }
}
