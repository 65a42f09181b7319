/*
 * Turns new log lines into three monitor-event counts. The constructor reads the log path, the
 * search string and the search index. computeMeasures calls the inherited collectValues, which
 * refreshes the matching lines at most once per measurePeriod. It then files each line by its tag
 * into a detail list and reports the three list sizes. The lists keep growing across runs until
 * freeTest swaps in empty ones.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NSMonTest extends NSLogBase {
	String logFilePath = "";
	String searchString = "";
	String searchStringIdx = "";
	int searchIdx = 0;


	public NSMonTest(String[] args) {
		super(args);

		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		fixedTestPeriod = true;

		logFilePath = getValueForParam("log_file_path");			
		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();
		try{
			// A bad or missing index leaves searchIdx at 0, so the base class searches from each
			// line's start.
			int idx = Integer.parseInt(searchStringIdx);
			searchIdx = idx;
		}catch(Exception ex){

		}
		// An invalid path is logged but does not stop construction; the same path is still passed
		// to collectValues.
		if (logFilePath == null || logFilePath.trim().length() == 0 ||
				logFilePath.equalsIgnoreCase("NULL") || logFilePath.equalsIgnoreCase("none")) {
			logToErrorFile("Error", entity,"NetScalar : " + "logFilePath is not valid ..");		
				}//end if

	}

	ArrayList dd_hitThreshold = new ArrayList();

	ArrayList dd_serviceDown = new ArrayList();

	ArrayList dd_serviceUp = new ArrayList();

	public void computeMeasures(Hashtable ht) {
	ArrayList al = new ArrayList();
	try {
		// Get new entries from Event log
		boolean success = collectValues(logFilePath,searchString,searchIdx);

		// When collection fails the method returns before adding any measure.
		if(!success){
			System.out.println(""+reportingName+"[NSMonTest] Unable to collect data");
			return;
		}//end if
		
		ArrayList newUpdatedLines = getNewUpdatedLines(reportingName);

		if(newUpdatedLines != null && newUpdatedLines.size() > 0){
			
			
			for (int i = 0; i < newUpdatedLines.size(); i++) {
					
				String line = (String) newUpdatedLines.get(i);
						
				// MONITORTH is tested first, then MONITORDOWN, then MONITORUP, so each line counts
				// once; for "x MONITORUP y" the kept text is " y".
				if (line.indexOf("MONITORTH") > -1) {

					String str = line.substring(line.indexOf("MONITORTH") + "MONITORTH".length());
					dd_hitThreshold.add(str);
				}//end if
				else if (line.indexOf("MONITORDOWN") > -1) {
					String str = line.substring(line
							.indexOf("MONITORDOWN")
							+ "MONITORDOWN".length());
					
					dd_serviceDown.add(str);
				}//end else if
				else if (line.indexOf("MONITORUP") > -1) {
					String str = line.substring(line
							.indexOf("MONITORUP")
							+ "MONITORUP".length());
					dd_serviceUp.add(str);
				}//end else if
				
			}//end for loop

			
		}//end if newUpdatedLines
    	
		

	}//end try
	catch (Exception ex) {
		String errString = com.eg.EgInstallInfo.getStackTraceAsString(ex);
		logToErrorFile("Error", entity, errString);
	}//end catch


	// Measures are added in the order threshold, down, up, and an empty list gives 0.
	if (dd_hitThreshold != null && dd_hitThreshold.size() > 0) {
		al.add(new Double(dd_hitThreshold.size()));
	} else {
		al.add(new Double(0));
	}//end else

	if (dd_serviceDown != null && dd_serviceDown.size() > 0) {
		al.add(new Double(dd_serviceDown.size()));
	} else {
		al.add(new Double(0));
	}//end else if

	if (dd_serviceUp != null && dd_serviceUp.size() > 0) {
		al.add(new Double(dd_serviceUp.size()));
	} else {
		al.add(new Double(0));
	}//end else if

	addNewMeasure(al);
}//end method computeMeasure

public static void main(String[] in) {
NSMonTest collect = new NSMonTest(in);
Hashtable dummy = new Hashtable();
collect.computeMeasures(dummy);
}

/**
* free test
*/
@Override
public void freeTest(){
	dd_hitThreshold = new ArrayList();

	dd_serviceDown = new ArrayList();

	dd_serviceUp = new ArrayList();
}

}//end class NSMonTest
