import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This object generates a drilldown table for the Process locks
 * of Cache Processes. It uses the ddList of the CacheLocksTest.java
 * and reformats it to the proper delimiters and tokens and then uploads the DD
 */

public class CacheLocksTest_DD extends EgTest_DD {


    boolean uploadStatus = false;
    public CacheLocksTest_DD(String testName){
	super(testName);
    }

    /**
     * The method that uploads the drilldown
     * @param methodName        - The measure key
     * @param measureName   - The detailed-diagnosis measure names
     * @param targetHost   - The target host
     * @param reportingName       - The reporting name
     * @param siteName         - The site name
     * @param msmtHost  - The measurement host
     * @param msmtTime - The measurement time
     * @param state          - The state
     * @param et            - The EgTest Object of this test
     */
    public void Lock_entries_dd(String methodName, String measureName, 
				String targetHost, String reportingName, 
				String portNo, String siteName, 
				String info, String msmtHost, 
				String msmtTime, String state, 
				EgTest et) 
    {
	try{
	    
	    // This only works when the EgTest passed in is a CacheLocksTest, since its ddList is read
	    // after computeMeasures has filled it.
	    ArrayList ddLstlist = ((CacheLocksTest)et).ddList;
	    String deli = "";

	    for (int i= 0; i<ddLstlist.size(); i++){
		
		String str = (String)ddLstlist.get(i);			
		if (str==null||str.equals(" ")){
		    continue;
		}
		StringTokenizer tokens = new StringTokenizer(str, " ");
		// Lines with fewer than four space-separated tokens are dropped; the first and fourth
		// tokens are skipped, and the second, third and fifth become the user, lock and root
		// columns.
		if (tokens.countTokens() >= 4) {
		    tokens.nextToken();
		    String user = tokens.nextToken();
		    String locks = tokens.nextToken();
		    if (locks.equals("X:1") ) {
			locks = "Exclusive";
		    }
		    tokens.nextToken();
		    // If a line has exactly four tokens, this fifth read throws, and the catch below
		    // abandons the whole upload.
		    String root = tokens.nextToken();
		    deli = user + fieldSep + locks 
			+ fieldSep + root;
		    addLine(deli);
		}
	    }//end for
	    
	    uploadStatus = uploadResults(methodName, measureName, 
				     reportingName, portNo, siteName, 
				     info, msmtHost, 
				     msmtTime, state);
	    
	    if(uploadStatus){
		System.out.println("uploadStatus true");
	    }
	    if (!uploadStatus) {
		return;
	    }
	}
	catch(Exception e){
	    e.printStackTrace();
	    logToErrorFile("Error","Exception while uploading For CacheProcessTest");
	}
    }
    
    public void addLine(String str){
	// Single quotes are turned into an HTML entity before the line is stored with the result
	// separator.
	str = findAndReplace(str,"\'","&acute;"); 
	str = str + resultSep;
	output.add(str);
    }
    
}
