/*
 * Counts routing events in a NetScaler log for one test run and keeps each event's text for
 * detailed diagnosis. The constructor reads the log path, search string and search index.
 * computeMeasures has the base class collect the log, takes the lines getNewUpdatedLines returns
 * for the reporting name, and sorts each line into one of four lists by keyword. It then reports
 * the four list sizes as measures. NSRoutTest_DD reads the same four lists from this instance to
 * upload their rows, and freeTest replaces them; computeMeasures never clears them, so counts keep
 * growing until freeTest runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import com.eg.EgInstallInfo;

public class NSRoutTest extends NSLogBase{
	// variables for initializing the parameters
	String 		logFilePath = "";
	String searchString = "";
	String searchStringIdx = "";
	/**
	 * Stays 0 when search_string_index is not a whole number, because the parse failure below is
	 * ignored.
	 */
	int searchIdx = 0;

	//variables needed to build the data dispatchlet data
	ArrayList dd_routeAdvertise = new ArrayList();
	ArrayList dd_routeWithdrawn = new ArrayList();
	ArrayList dd_routeRelearnt = new ArrayList();
	ArrayList dd_haStateChange = new ArrayList();


	//The constructor
	public NSRoutTest(String[] params){
		super(params);
		isNewDynamicInfoTest=true;
		needAgentlessDD = true;
		fixedTestPeriod = true;

		logFilePath = getValueForParam("log_file_path");
		//Get the value for searchString which needs to be considered in the log file
		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();

		try {
			searchIdx   = Integer.parseInt(searchStringIdx);
		}catch (Exception e) {}

		//To  Log the fact that the logFilePath is not valid
		if ( logFilePath == null  || logFilePath.trim().length() == 0  || logFilePath.equalsIgnoreCase("NULL") || logFilePath.equalsIgnoreCase("none")){
			// An unusable path is only logged; the test is still built, and collectValues later
			// receives that same path.
			logToErrorFile("Error",entity, "NetScalar : logFilePath is not valid ..");
		}
 	}

	/**
	 * This method computes the measures needed for the test
	 */
	public void computeMeasures(Hashtable params){

		/**
		 * The logic to calculate the measure no's
 		 */
		String routeInfoLine= null;
		ArrayList newLines = new ArrayList();
		
		try{

			/*
			 * collect values for the test from the log file; stop if they
			 * could not be collected.
			 */
			if(!collectValues(logFilePath, searchString,searchIdx)) {
				System.out.println(reportingName +"[NSRoutTest] Unable to collect data");
				return;
			}

			newLines = getNewUpdatedLines(reportingName);
			if (newLines!=null && newLines.size() > 0 ){
				for(int i =0;i<newLines.size();i++){
					String nextLine = (String)newLines.get(i);
					if (nextLine.indexOf("ROUTE_ADVERTISED") > -1 ){
						routeInfoLine = nextLine.substring(nextLine.indexOf("ROUTE_ADVERTISED") + "ROUTE_ADVERTISED".length());
						dd_routeAdvertise.add(routeInfoLine.trim());
					}else if (nextLine.indexOf("ROUTE_WITHDRAWN") > -1 ){
						routeInfoLine = nextLine.substring(nextLine.indexOf("ROUTE_WITHDRAWN") + "ROUTE_WITHDRAWN".length());
						dd_routeWithdrawn.add(routeInfoLine.trim());
					}else if (nextLine.indexOf("ROUTE_RELEARN") > -1 ){
						routeInfoLine = nextLine.substring(nextLine.indexOf("ROUTE_RELEARN") + "ROUTE_RELEARN".length());
						dd_routeRelearnt.add(routeInfoLine.trim());
					}else if (nextLine.indexOf("ROUTE_HASTATE") > -1 ){
						routeInfoLine = nextLine.substring(nextLine.indexOf("ROUTE_HASTATE") + "ROUTE_HASTATE".length());
						dd_haStateChange.add(routeInfoLine.trim());
					}
				}
			}

		}catch(Exception e){
				String stackString =  EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("Error",entity,stackString);
		}

		// Measures are added even after an exception above. They come in the fixed order
		// advertised, withdrawn, relearnt, HA state change, and each is the list size, or 0 when
		// the list is empty.
		ArrayList measures = new ArrayList();
		if (dd_routeAdvertise != null && dd_routeAdvertise.size() > 0){
			measures.add(new Double(dd_routeAdvertise.size()));
		}else{
			measures.add(new Double(0));
		}
		if (dd_routeWithdrawn != null && dd_routeWithdrawn.size() > 0){
			measures.add(new Double(dd_routeWithdrawn.size()));
		}else{
			measures.add(new Double(0));
		}
		if (dd_routeRelearnt != null && dd_routeRelearnt.size() > 0){
			measures.add(new Double(dd_routeRelearnt.size()));
		}else{
			measures.add(new Double(0));
		}
		if (dd_haStateChange != null && dd_haStateChange.size() > 0){
			measures.add(new Double(dd_haStateChange.size()));
		}else{
			measures.add(new Double(0));
		}
		addNewMeasure(measures);
	}


	public static void main(String[] args)
	{
		NSRoutTest nsLogsTest =  new NSRoutTest(args);
		nsLogsTest.computeMeasures(new Hashtable());
	}
	
	/**
	 * Fresh lists replace the old ones, so the next computeMeasures starts counting from zero.
	 */
	public void freeTest() {
		dd_routeAdvertise = new ArrayList();
		dd_routeWithdrawn = new ArrayList();
		dd_routeRelearnt = new ArrayList();
		dd_haStateChange = new ArrayList();
	}


}
