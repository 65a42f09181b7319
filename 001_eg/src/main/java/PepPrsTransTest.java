/*
 * Runs a PeopleSoft Process Scheduler script with the printtrans command and counts the listed
 * transactions by status. The constructor reads the parameters, builds the platform command line
 * once and loads a shared data separator. Each computeMeasures call runs the command, parses the
 * first list of output lines into gtrid/Machine records, and fills measureHash with a count per
 * status and ddHash with one detail row per record. Every known status is reported, with 0 when it
 * was not seen. PepPrsTransTest_DD later reads ddHash, and freeTest replaces both tables with
 * empty ones.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is a test to perform PeopleSoft Process Scheduler related measurements.
 *
 */
class PepPrsTransTest extends GenericTest{

	/**
	 * The test parameter holding the PeopleSoft admin home directory passed to the command.
	 */
	private String psAdmin_home = "";

	/**
	 * The test parameter which is same as the domain to be passed to the command.
	 */
	private String domain = "";

	/**
	 * The holding CLI command in this test to execute.
	 */
	private String cmd = "";

	/**
	 * The full OS command line, with script and parameters, to execute.
	 */
	private String exeCmc = "";

	/**
	 * The test level debug flag.
	 */
	private String debugFlag = "";

	/**
	 * The host system info, i.e., os.name
	 */
	private String sys_OS = "";

	/**
	 * Environment variables passed to the command on non-Windows platforms.
	 */
	private String[] envp = null;

	/**
	 * Test level debug flag.
	 */
	private boolean debug = false;

	/**
	 * Known statuses, set in the constructor; each one gets a measure even when printtrans lists
	 * none with that status.
	 */
	private String [] statusStr = null;

	/**
	 * Replaced with a new list by computeMeasures and freeTest; the per-status lists built while
	 * parsing are locals that shadow this field.
	 */
	public  ArrayList ddList  = null;
	/**
	 * Maps a status to the list of detail rows gtrId, machine, status and group count, joined by
	 * fieldSep; PepPrsTransTest_DD reads it directly.
	 */
	public Hashtable ddHash = null;
	/**
	 * Maps a status to a one-element list holding its transaction count as a Double.
	 */
	public Hashtable measureHash= null;

	/**
	 * The variable to hold data point separator.
	 */
	private static String fieldSep = new String("");

	/**
	 * The object used for synchronization.
	 */
	private static String sync0 = new String("x");

	/**
	 * The class constructor.
	 * @param args The command line arguments.
	 */
	public PepPrsTransTest(String[] args){

	    super(args);

	    //Set measure count
	    setMeasureCount(1);

	    //Set dynamic information test attribute
	    isDynamicInfoTest = true;

	    //Initialize the class variables
	    psAdmin_home = getValueForParam ("psAdmin_home");
	    domain = getValueForParam ("domain");
	    debugFlag = getValueForParam ("debug");
	    // Two slots, for PATH and LD_LIBRARY_PATH, filled only on non-Windows hosts.
	    envp = new String [2];
	    statusStr = new String[]{"TMGACTIVE","TMGABORTED","TMGTOBEABORTED","TMGCOMMITED","TMGCOMMITCALLED","TMGDECIDED"};

	    // The values "NULL" and "none", in any case, count as unset and become empty strings
	    // before they are put on the command line.
	    if ((psAdmin_home == null) || psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none")){
	    	psAdmin_home = "";
	    }

	    if ((domain == null) || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")){
	    	domain = "";
	    }

	    // Debug output is on only for "true" or "yes", in any case.
	    if (debugFlag == null) {
	        debug = false;
	    } else {
		    if ((debugFlag != null) &&
							(debugFlag.equalsIgnoreCase("true") ||
								debugFlag.equalsIgnoreCase("yes"))) {
			    debug = true;
			} else {
			    debug = false;
			}
	    }

	    // Define command
	    cmd = "printtrans";

	    // Get the os.name
	    sys_OS = System.getProperty("os.name").toUpperCase();

	    // Define the OS command based on the platform
	    if (sys_OS.trim().startsWith("WIN")) {
			// Path separators are normalised for the platform before the path goes into the
			// command line.
			psAdmin_home = psAdmin_home.replace('/', '\\');
			exeCmc = EgInstallInfo.getInstallDir()+ "\\eGurkha\\lib\\"+"PeopleProcessScheduler.bat " + psAdmin_home +
				" "	+	domain +" "	+ cmd;
			} else {
			psAdmin_home = psAdmin_home.replace('\\', '/');
			// The Unix script runs with only this environment: the agent's bin directory on PATH
			// and /usr/lib for shared libraries.
			envp[0] = "PATH="+EgInstallInfo.getInstallDir()+ "/bin";
			envp[1] = "LD_LIBRARY_PATH=/usr/lib";
			exeCmc = EgInstallInfo.getInstallDir()+ "/bin/"+"PeopleProcessScheduler.sh " + psAdmin_home + " "	+
				domain + " " + cmd;
			}//if-else

		// Double-checked lazy load: the separator is static, so it is read once per JVM and shared
		// by every instance; sync0 makes sure concurrent constructors load it only once.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}//if

			}//synchronized
		}//if

	}

	/**
	 * Runs the printtrans command, counts the transactions per status and adds
	 * one measure per status, reporting 0 for statuses that were not seen.
	 */
	public void computeMeasures(Hashtable params) {

		// The command's result is a list whose first element is itself the list of output lines.
		ArrayList oslist = new ArrayList();
		ddList = new ArrayList() ;
		//Get the EgUtilities instance
		EgUtilities egUtil = EgUtilities.createInstance();

	    if (sys_OS.trim().startsWith("WIN")) {
			oslist = egUtil.getExecOutputLines(exeCmc);;
	    }else{
	    	oslist = egUtil.getExecOutputLinesForUnix(exeCmc, envp);
	    }


	    // Nothing is reported when the command returns no result at all.
	    if(oslist != null && oslist.size()> 0 ){

	    	ArrayList   oslist2 = ((ArrayList)oslist.get(0));

	    	// An empty output list reports 0 for every known status and leaves ddHash and
	    	// measureHash as they were.
	    	if(oslist2 == null || oslist2.size() == 0){
	    			ArrayList tempList = new ArrayList();
	    			tempList.add(new Double(0));
	    			for(int i= 0;i < statusStr.length ; i++){
		    			String key = statusStr[i];
		    			if(debug){
		    				System.out.println("[PepPrsTransTest] key=====" + key + "=======measureList========>"+tempList);
		    			}
		    			addNewMeasure(key,tempList);
	    			}

	    	}

	    	else{



		    	// Fresh tables for each run, so counts and rows from an earlier run do not pile
		    	// up.
		    	ddHash = new Hashtable();
		    	measureHash = new Hashtable();
		    	String gtrId = "";
		    	String machine = "";
		    	String statusValue = "";
		    	String groupCount = "";
		    	String groupValue = "";

		    	try{

		    		    String line = "";

		    		    for(int i=0;i<oslist2.size();i++){
		    			    line = ((String)oslist2.get(i)).trim();
		    			    if(line == null || line.trim().length()==0)
		    					  continue;
		    			    if(line.indexOf("gtrid")>-1){
		    			    	// Keeps the text after the last '=', e.g. "gtrid x=a=b" gives
		    			    	// gtrId1 "a=b" and gtrId "b".
		    			    	String gtrId1 = line.substring(line.indexOf("=")+1).trim();
		    				    gtrId = gtrId1.substring(gtrId1.lastIndexOf("=")+1).trim();
		    			    }else if(line.indexOf("Machine")>-1){
		    				    // The line after a Machine line holds the group count, which is
		    				    // the text after its first colon.
		    				    String line1 = ((String)oslist2.get(i+1)).trim();
		    				    String line2 = line1.substring(line1.indexOf("Group count")+1).trim();
		    				    groupValue = line2.substring(line2.indexOf(":")+1).trim();
	                            // Example: for "Machine: x: m1, Transaction status: TMGACTIVE",
	                            // line3 is "x: m1, ...", line4 is "m1, Transaction status:
	                            // TMGACTIVE", machine is "m1" and statusValue is "TMGACTIVE".
	                            String line3  = line.substring(line.indexOf(":")+1).trim();
	                            String line4 = line3.substring(line3.indexOf(":")+1).trim();
	                            if(line4.indexOf(",")>= 0){
		    					    machine = line4.substring(0,line4.indexOf(","));
	                            }
	                            String line5 = line.substring(line.indexOf("Transaction status"));
		    					statusValue = line5.substring(line5.indexOf(":")+1).trim();
		    				    // The row pairs the latest gtrid seen with this record's machine,
		    				    // status and group count.
		    				    String ddvalue = gtrId + fieldSep + machine + fieldSep + statusValue + fieldSep + groupValue;

		    				    if(!ddHash.containsKey(statusValue)){
		    				    	ArrayList ddList = new ArrayList();
		    				    	ddList.add(ddvalue);
		    				    	ddHash.put(statusValue,ddList);
		    				    }else{
		    				    	ArrayList ddList = (ArrayList) ddHash.get(statusValue);
		    				    	ddList.add(ddvalue);
		    				    	ddHash.put(statusValue,ddList);
		    				    }

		    				    if(!measureHash.containsKey(statusValue)){
		    				    	ArrayList measureList  = new ArrayList();
		    				    	double d = 1;
		    				    	Double measureValue = new Double(d);
		    				    	measureList.add(measureValue);
		    				    	measureHash.put(statusValue,measureList);
		    				    }else{
		    				    	ArrayList measureList = (ArrayList)measureHash.get(statusValue);
		    				    	// The count is kept as a single Double, replaced by its value
		    				    	// plus one; a first record of a status starts it at 1.
		    				    	if(measureList != null && measureList.size()== 1){
		    				    		double dd = ((Double)measureList.get(0)).doubleValue();
		    				    		dd = dd + 1;
		    				    		measureList.clear();
		    				    		Double measureValue = new Double(dd);
		    				    		measureList.add(measureValue);
		    				    		measureHash.put(statusValue,measureList);

		    				    	}

		    				    }
		    				    // Skips the group count line, which was already read through i+1.
		    				    i++;
		    			  }

		    		    }





		    	}catch(Exception e){
		    	    e.printStackTrace();
		    	    // Any parse error stops the loop, but the counts gathered so far are still
		    	    // reported below.
		    	    logToErrorFile("Error:","PepPrsTransTest.computeMeasures","error occured:" + targetHost
																			+ " reportingName:" + reportingName
																			+ " errormsg:" + e.toString());
				}
	    	}

	    	if(measureHash !=  null && measureHash.size()>0){

		    	// Reports every status found, including statuses not in statusStr.
		    	Enumeration enums = measureHash.keys();

		    	while(enums.hasMoreElements()){
		    		String key = (String)enums.nextElement();
		    		ArrayList ddvalue = (ArrayList)measureHash.get(key);
		    		if(key != null && ddvalue != null && ddvalue.size()> 0	){
		    			addNewMeasure(key,ddvalue);
		    		}
		    	}


		    	// Each known status missing from the output is reported as 0.
		    	for(int i= 0;i < statusStr.length ; i++){
	    			String key = statusStr[i];
	    			if(measureHash !=  null && !measureHash.containsKey(key)){
	    				ArrayList tempList = new ArrayList();
	    		    	tempList.add(new Double(0));
	    		    	if(debug){
	    		    		System.out.println("[PepPrsTransTest] key=========" + key + "=======tempList========>"+tempList);
	    		    	}

	    		    	addNewMeasure(key,tempList);
	    			}

	    		}

	    	}




	    }
	}

	/**
	 * Empties the shared tables, so the detailed diagnosis sees no rows until the next
	 * computeMeasures.
	 */
	public void freeTest(){

		ddList = new ArrayList();
		measureHash = new Hashtable();
		ddHash = new Hashtable();



    }

	/**
	 * Runs the test standalone, measuring once a second until an exception ends the loop.
	 */
	public static void main(String[] args) {

	    PepPrsTransTest pepPrsT = new PepPrsTransTest(args);

	    try {

			while (true) {
			    pepPrsT.computeMeasures(new Hashtable());
			    Thread.sleep(1000);
			}

	    } catch (Exception ex) {

		    ex.printStackTrace();
		    return;

	    }
	}
}
