/*
 * Counts, for each configured directory, the regular files not modified within a given number of
 * hours, and reports that count as the single measure under the directory's description. It also
 * keeps, per description, the matching file paths and their modification times in two public
 * tables for later detail lines. The constructor reads and normalises the two parameters, and
 * computeMeasures does all the work. The hours value is either one figure for every directory or
 * one figure per directory, in the same order.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DirectoryUpdateTest extends GenericTest {
	String path = "";
	String hoursold = "";
        /**
         * Keyed by description; each value is a list of file paths, parallel by position to the
         * time list under the same key in ddaccTime.
         */
        public Hashtable ddFilePath = new Hashtable();
	public Hashtable ddaccTime = new Hashtable();

	public DirectoryUpdateTest ( String [] params ) {
		super(params);
		setMeasureCount(1); //number of outputs for this test

		path = getValueForParam("Directory_List");	// comma-separated directory paths, each optionally prefixed by "description@"
		hoursold = getValueForParam("Hours_Older");

		if (path == null)
			path = "";
		if (hoursold == null)
			hoursold = "";

		path = path.trim();
	}

	public void computeMeasures(Hashtable params) {
		 
		// A path of two characters or fewer, or an empty hours value, stops the whole run before
		// any directory is measured.
		if (path.length() <= 2 || hoursold.length() < 1) {
			logToErrorFile("Error", "DirectoryUpdate.computeMeasures", "Directory Path not Found");
			return;
		}

		StringTokenizer st= new StringTokenizer(path, ",");
		StringTokenizer hoursst= new StringTokenizer(hoursold, ",");

		String hrsVal = "";
		boolean commaHours = false;

		// A single hours token applies to every directory; commaHours marks that case, so the
		// token count check below is skipped.
		if (hoursst.countTokens() == 1) {
			hrsVal = hoursst.nextToken();
			commaHours = true;
		}

		if (!commaHours) {
			// With several hours tokens they pair with directories by position, e.g. "a@/x,b@/y"
			// with "2,4" gives /x 2 hours and /y 4 hours.
			if (st.countTokens() != hoursst.countTokens()) {
				logToErrorFile("Error", "DirectoryUpdate.computeMeasures", "hrs val must be either one or equal to Num of paths");
				return;
			}
		}

		while (st.hasMoreTokens()) {
			ArrayList al = new ArrayList();
			ArrayList al_FPath = new ArrayList();
			ArrayList al_AccTime = new ArrayList();
			File[] list = null;
			String accessTime = "";
			int numfiles = 0;

			String name = st.nextToken().trim(); 
			int pathLen = name.length();  
			String secondVal = "";
			String firstVal;

			// split into description and directory path
			if (name.indexOf("@") > -1) {
				// "Logs@/var/log" gives firstVal "Logs" as the measure key and secondVal
				// "/var/log" as the path; only the first '@' splits.
				int pos = name.indexOf("@");
				secondVal = name.substring(pos+1, pathLen);
				firstVal = name.substring(0, pos);
			} else {
				secondVal = name;
				firstVal = name;
				logToErrorFile("INFO", "DirectoryUpdate.computeMeasures", 
					"Description for Directory path not given,so Directory path as a Description");
			}

			EgInstallInfo.getInstallDir();
				 
			// Consumed here so that the hours token stays in step with the directory token.
			if (!commaHours) 
				hrsVal = hoursst.nextToken();

			// This parse sits outside the try, so a non-numeric hours value throws out of
			// computeMeasures. Example: 1.5 hours becomes 5400000 ms, and longValue drops any
			// fraction of a millisecond.
			double diskSpaceDouble = Double.parseDouble(hrsVal);
			double hr_milliseconds = diskSpaceDouble*3600000;
			Double dbl_hr_milliseconds = new Double(hr_milliseconds);
                        long milliseconds = dbl_hr_milliseconds.longValue();
			 
			File f = new File(secondVal);
			// A missing directory is skipped; the remaining directories are still measured.
			if (!f.isDirectory()) {
				logToErrorFile("Error", "DirectoryUpdate.computeMeasures", "Directory does not exist");
				continue;
			}
  	 
			try {
				// An empty or unlistable directory reports 0 but leaves any earlier entries for
				// this description in the two tables.
				if ((list = f.listFiles()) == null || list.length == 0) {
					al.add(new Double("0"));
					addNewMeasure(firstVal, al);
					continue;
				}
				for (int i=0; i<list.length;i++) {
					String filePath = list[i].toString().trim();
                                        File fileName = new File(filePath);
                                        // Subdirectories are neither counted nor searched.
                                        if (!fileName.isDirectory()) {
                                                long time = list[i].lastModified();
						long diff = System.currentTimeMillis() - time;				
                                               	// A file must be strictly older than the limit; with
                                               	// a 2-hour limit, one modified exactly 7200000 ms
                                               	// ago is not counted.
                                               	if(diff > milliseconds) {
                                               		Date dt = new Date(time);
                                               		accessTime = dt.toString();
                                                       	numfiles++;
							al_FPath.add(filePath);
                                                        al_AccTime.add(accessTime);
						}
					}
				}
				al.add(new Double(numfiles));
				// These puts replace the lists stored for this description on the previous run.
				ddFilePath.put(firstVal, al_FPath);
				ddaccTime.put(firstVal, al_AccTime);
				addNewMeasure(firstVal, al);
			}
			catch(Exception e) {
				logToErrorFile("Error", "DirectoryUpdate.computeMeasures", e.toString());
				continue;
			}
		}	
	}

	public static final String replace (String source, String pattern, String replace)  {
		StringBuffer sb = new StringBuffer(source);
		int idx = -1;
		int patLen = pattern.length();
		idx = source.length();

		// Searching backwards from the end leaves the offsets of earlier matches in sb unchanged
		// even when the replacement differs in length, e.g. replace("a.b.c", ".", "/") gives
		// "a/b/c".
		while((idx = source.lastIndexOf(pattern, idx-1)) > -1)
			sb.replace(idx, idx+patLen, replace);
		return sb.toString();
	}

	/**
	 * Runs one measurement using the command-line arguments as parameters.
	 */
	public static void main ( String args [] ) {
		Hashtable cIds = new Hashtable();
		DirectoryUpdateTest t1 = new DirectoryUpdateTest(args);
		t1.computeMeasures(cIds);
	}
}
