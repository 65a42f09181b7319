/*
 * Reports access count and average duration for files of the Manuals database, and keeps per-file
 * lines in totalfilelist. firsttime is passed to executeQuery as true on the first call and
 * cleared after parsing.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class CSFileAccess extends ContentServerBase {
	
	public Vector totalfilelist = new Vector ();
    private boolean firsttime = true;
	/**
	 * constructor to create the test against the content server.
	 * @param str Command line arguments.
	 */
	public CSFileAccess(String str[]) {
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

		totalfilelist.clear();
		String str = executeQuery ("/database/Manuals/fileAccess", firsttime);
		parseOutput (str);
        // Cleared only after parseOutput returns, so a run that throws still passes true next
        // time.
        firsttime=false;
	}

	private void parseOutput (String output) {
		int count;
		double averageDuration;

		// An empty reply records -5 for both measures and leaves the file list empty.
		if (output.length() == 0) {
			ArrayList al = new ArrayList ();
			al.add(new Double (-5));
			al.add(new Double (-5));
			addNewMeasure(al);
		} else {
			String[] files = parse (output, "file");
			// The last element holds the totals, and elements from index 1 up to the one before it
			// are per-file lines; element 0 is not read.
			String lastline = files[files.length - 1];

			count = Integer.parseInt (select (lastline, "count", 2));
			averageDuration = Double.parseDouble (select (lastline, "averageDuration", 2));
			ArrayList al = new ArrayList ();
			al.add(new Double (count));
			al.add(new Double (averageDuration));
			addNewMeasure(al);

			for (int i = 1; i < files.length-1; i++) {
				String tmp = files[i];
				String name = select (tmp, "name", 1);
				count = Integer.parseInt (select (tmp, "count", 2));
				averageDuration = Double.parseDouble (select (tmp, "averageDuration", 2));
				// Each line is name, count and average duration joined by EgTest_DD.fieldSep.
				totalfilelist.add(name + EgTest_DD.fieldSep + count + EgTest_DD.fieldSep + averageDuration);
			}
		}
	}

	/**
	 * Method to start the test.
	 * @param str string array containing command line arguments.
	 */
	public static void main(String str[]) {
		Hashtable info = new Hashtable ();
		new CSFileAccess(str).computeMeasures(info);
	}
}
