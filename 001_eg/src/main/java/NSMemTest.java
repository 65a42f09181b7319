/*
 * Turns new log lines into three memory-error counts. The constructor reads the log path, the
 * search string and the search index. computeMeasures calls the inherited collectValues, which
 * refreshes the matching lines at most once per measurePeriod. It then files each returned line by
 * its tag into one of three detail lists and reports the list sizes. The lists are instance state
 * that NSMemTest_DD reads to upload the detail lines, and freeTest empties them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NSMemTest extends NSLogBase {
	String logFilePath = "";
	String searchString = "";
	String searchStringIdx = "";
	int searchIdx = 0;

	public NSMemTest(String[] args) {

		super(args);

		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		fixedTestPeriod = true;

		logFilePath = getValueForParam("log_file_path");
		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();
		try {
			// A missing or non-numeric index leaves searchIdx at 0, which makes the base class
			// search each line from its start.
			int idx = Integer.parseInt(searchStringIdx);
			searchIdx = idx;
		} catch (Exception ex) {
		}//end catch

		// An unusable path is only logged; the object is still built and collectValues later gets
		// the same path.
		if (logFilePath == null || logFilePath.trim().length() == 0 || logFilePath.equalsIgnoreCase("NULL") || 
				logFilePath.equalsIgnoreCase("none")) {
			logToErrorFile("Error", entity,"NetScalar : " + "logFilePath is not valid ..");
		}

	}

	/**
	 * The detail lists grow across computeMeasures calls until freeTest replaces them with new
	 * empty lists.
	 */
	ArrayList dd_badMemory = new ArrayList();

	ArrayList dd_duplicateMemory = new ArrayList();

	ArrayList dd_wrongPool = new ArrayList();

	public void computeMeasures(Hashtable ht) {
		ArrayList al = new ArrayList();
		try {
			// Get new entries from Event log
			boolean success = collectValues(logFilePath,searchString,searchIdx);
			// On failure no measure row is added for this run.
			if(!success){
				System.out.println(""+reportingName+"[NSMemTest] Unable to collect data");
				return;
			}//end if
			
			ArrayList newUpdatedLines = getNewUpdatedLines(reportingName);

			if(newUpdatedLines != null && newUpdatedLines.size() > 0){

				for (int i = 0; i < newUpdatedLines.size(); i++) {

					String line = (String) newUpdatedLines.get(i);
					//<MSG_STRING>: FREEEXTMEM: Location 30 Ifcb 0xeb0517b0.0xb17383d0 Size 0x000642 Pool 31
					// <MSG_STRING>: FREEBADMEM: Freeing memory exceeding heap size, should not happen.
					// <MSG_STRING: FREEDUPMEM: Freeing free memory, should not happen ERR1064.
					if (line.indexOf("FREEBADMEM") > -1) {

						String str = line.substring(line
								.indexOf("FREEBADMEM")
								+ "FREEBADMEM".length());
						
						dd_badMemory.add(str);
					} else if (line.indexOf("FREEDUPMEM") > -1) {
						String str = line.substring(line
								.indexOf("FREEDUPMEM")
								+ "FREEDUPMEM".length());
						
						dd_duplicateMemory.add(str);
					} else if (line.indexOf("FREEEXTMEM") > -1) {
						String str = line.substring(line
								.indexOf("FREEEXTMEM")
								+ "FREEEXTMEM".length());
						dd_wrongPool.add(str);
					}//end else
				}//end for
				
			}//end if newUpdatedLines
			

		} catch (Exception ex) {
			String errString = com.eg.EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("Error", entity, errString);
		}//end catch

		// Values go in a fixed order: bad, duplicate, wrong pool. Each is the list size, or 0 when
		// empty, and this also runs after a caught exception with whatever was collected.
		if (dd_badMemory != null && dd_badMemory.size() > 0) {
			al.add(new Double(dd_badMemory.size()));
		} else {
			al.add(new Double(0));
		}

		if (dd_duplicateMemory != null && dd_duplicateMemory.size() > 0) {
			al.add(new Double(dd_duplicateMemory.size()));
		} else {
			al.add(new Double(0));
		}

		if (dd_wrongPool != null && dd_wrongPool.size() > 0) {
			al.add(new Double(dd_wrongPool.size()));
		} else {
			al.add(new Double(0));
		}
		
		addNewMeasure(al);
	}//end computeMeasure

	public static void main(String[] in) {
		NSMemTest collect = new NSMemTest(in);
		Hashtable dummy = new Hashtable();
		collect.computeMeasures(dummy);
	}
	
	/**
	* free test
	*/
	@Override
	public void freeTest(){
		dd_badMemory = new ArrayList();

		dd_duplicateMemory = new ArrayList();

		dd_wrongPool = new ArrayList();
	}
	
}//end class
