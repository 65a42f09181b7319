/*
 * Reports file count and size per content-server database and for the summary, and keeps per-file
 * lists for detailed diagnosis. computeMeasures clears the lists, runs one disk-usage query and
 * passes the reply to parseOutput. parseOutput sends each <type> section to parseDatabase and
 * reads the <summary> section itself. ht_DD maps each database name to its own file list, and
 * Summary to the list of files across all databases; CSDatabaseSpace_DD looks it up by the
 * descriptor minus its first character.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class CSDatabaseSpace extends ContentServerBase {
    public Hashtable ht_DD = new Hashtable(); //hashtable for datadump
    public Vector totalfilelist = new Vector();
    /**
     * constructor to create the test against the content server.
     * @param str Command line arguments.
     */
    public CSDatabaseSpace(String str[]) {
	super(str);
	this.setMeasureCount(2);
	this.isDynamicInfoTest=true;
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
	
	// Clearing first keeps files from a previous run out of this run's lists.
	totalfilelist.clear();
	ht_DD.clear();
	
	String str = executeQuery ("/database/diskUsage");
	parseOutput (str);
    }

    private void parseDatabase (String output) {
	String[] files = parse (output, "file");
	// The first file element gives the database name and the last gives its totals; those between
	// are single files, so the loop below skips both ends.
	String firstfile = files[0];
	String lastfile = files[files.length - 1];

	String name = select (firstfile, "name", 2);
	int fileCount = Integer.parseInt (select (lastfile, "fileCount", 2));
	long totalSize = Long.parseLong (select (lastfile, "totalSize", 2));

	ArrayList al = new ArrayList ();
	al.add(new Double (fileCount));
	// Long division happens before the conversion, so 3,500,000 gives 3, not 3.34.
	al.add(new Double (totalSize / (1024 * 1024)));
	addNewMeasure(name, al);

	Vector totallist = new Vector ();
	totallist.clear();
	for (int i = 1; i < files.length-1; i ++) {
	    String tmp = files[i];
	    String filename = select (tmp, "name", 1);
	    long size = Long.parseLong (select (tmp, "size", 2));
	    totallist.add(filename + EgTest_DD.fieldSep + (size / 1024));
	    totalfilelist.add(filename + EgTest_DD.fieldSep + (size / 1024));
	}
	ht_DD.put (name, totallist);
    }

    private void parseOutput (String output) {
	String[] databases = parse (output, "database");
	for (int i = 0; i < databases.length; i++) {
	    if (databases[i].startsWith ("<type>")) {
		parseDatabase(databases[i]);
	    }
	    else if (databases[i].startsWith ("<summary>")) {
		String summary = select (databases[i], "summary", 1);
		int fileCount = Integer.parseInt (select (summary, "fileCount", 1));
		
		long totalSize_low = Long.parseLong (select (select (summary,
								     "fileCount",
								     2),
							     "totalSize",
							     1));
		ArrayList al = new ArrayList ();
		al.add(new Double (fileCount));
		al.add(new Double (totalSize_low / (1024 * 1024)));
		addNewMeasure("Summary", al);
	    }
	}
	// Stored even when no summary section appeared, holding whatever files the databases added.
	ht_DD.put ("Summary", totalfilelist);
    } 
    
    /**
     * Method to start the test.
     * @param str string array containing command line args to the test.
     */
    public static void main(String str[]) {
	new CSDatabaseSpace(str).computeMeasures(new Hashtable ());
    }
}
