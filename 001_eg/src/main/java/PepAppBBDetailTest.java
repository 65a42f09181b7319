/*
 * Collects eleven bulletin-board capacity measures by running one helper script twice: once with
 * the "bbp" argument to read the configured limits, and once with "bbs" to read the current
 * counts. The constructor builds both command lines from the psAdmin_home and domain parameters
 * and the host OS. computeMeasures runs both commands, picks labelled "NAME: value" lines out of
 * each output, and works out how much of each limit is still free as a percentage. It then reports
 * all eleven values in one addNewMeasure call, and main repeats this once a second.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

class PepAppBBDetailTest extends GenericTest{

	private String psAdmin_home = "";
	private String domain = "";
	private String bbstatsCmd = "";
	private String bbparmsCmd = "";
	/**
	 * Full command lines, built once in the constructor and reused on every poll; the script gets
	 * psAdmin_home, domain and the bbs or bbp argument as space-separated arguments, in that
	 * order.
	 */
	private String exebbstats = "";
	private String exebbparms = "";
	private String debugFlag = "";
	private String sys_OS = "";
	/**
	 * Child-process environment, filled only on non-Windows hosts; on Windows both slots stay null
	 * and computeMeasures never passes it.
	 */
	private String envp[]= null;
	
	private boolean debug=false;

	public PepAppBBDetailTest(String[] args) {
		super(args);
		// Eleven matches the number of values computeMeasures adds to its list, in a fixed
		// positional order.
		setMeasureCount(11);
		isDynamicInfoTest=true;
        
		//fetch the psAdmin_home,domain from test params
		psAdmin_home = getValueForParam("psAdmin_home");
		domain = getValueForParam("domain");
		
		debugFlag = getValueForParam("debug");
		envp = new String[2];
		// treat a missing, "null" or "none" psAdmin_home as empty
		if (psAdmin_home == null || psAdmin_home.equalsIgnoreCase("NULL")
				|| psAdmin_home.equalsIgnoreCase("none")) {
			psAdmin_home = "";
		}
		// treat a missing, "null" or "none" domain as empty
		if (domain == null || domain.equalsIgnoreCase("NULL")
				|| domain.equalsIgnoreCase("none")) {
			domain = "";
		}
		
		
// debug becomes true only for "true" or "yes" with case ignored; any other value, or no parameter
// at all, leaves it false.
if (debugFlag == null) {
			
			debug = false;
			
		} else if(debugFlag!=null){	
			if(debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))
				debug = true; 
			else
				debug = false; 
		}
		else {
			debug = false;
		} 
		
		
		bbstatsCmd = "bbs";
		bbparmsCmd = "bbp";
		
		// Upper-cased so the "WIN" prefix test works for any case of os.name; computeMeasures
		// repeats the same test so it picks the exec call that matches the command built here.
		sys_OS=System.getProperty("os.name").toUpperCase();

		if (sys_OS.trim().startsWith("WIN")) {

			String tempPath = psAdmin_home.replace('/', '\\');

			// Windows runs the .bat under the install directory's lib folder; other systems run
			// the .sh under bin with PATH pointing at that bin directory.
			exebbstats = EgInstallInfo.getInstallDir()+ "\\lib\\" + "peoplesoft.bat "
					+ psAdmin_home + " " + domain + " " + bbstatsCmd;
			exebbparms = EgInstallInfo.getInstallDir()+ "\\lib\\" + "peoplesoft.bat "
					+ psAdmin_home + " " + domain + " " + bbparmsCmd;
			
		} else {
			
			String tempPath = psAdmin_home.replace('\\', '/');

			envp[0]="PATH="+EgInstallInfo.getInstallDir()+"/bin";
			envp[1]="LD_LIBRARY_PATH=/usr/lib";
			
			
			
			exebbstats = EgInstallInfo.getInstallDir()+ "/bin/" + "peoplesoft.sh "
					+ psAdmin_home + " " + domain+ " " + bbstatsCmd ;
			
			exebbparms = EgInstallInfo.getInstallDir()+ "/bin/" + "peoplesoft.sh "
					+ psAdmin_home + " " + domain + " " + bbparmsCmd;
		}

	}

	
	public void computeMeasures(Hashtable params) {
		String maxServers = "";
		String maxServices = "";
		String maxInterfaces = "";
		String curServers = "";
		String curServices = "";
		String curQueues = "";
		String curInterfaces = "";
		String curServerGroups = "";

		ArrayList measures = new ArrayList();
		ArrayList execOutpuList=new ArrayList();
		ArrayList line=new ArrayList();
		
		try {

			EgUtilities util = EgUtilities.createInstance();
			
				
			// Both commands run before either result is checked, so a failed bbp run still costs a
			// bbs run.
			if (sys_OS.trim().startsWith("WIN")) {
				execOutpuList = util.getExecOutputLines(exebbparms);
				line = util.getExecOutputLines(exebbstats);
			}else{			
				execOutpuList = util.getExecOutputLinesForUnix(exebbparms,envp);
				line = util.getExecOutputLinesForUnix(exebbstats,envp);
			}
			
			// A null or empty bbp result is logged and ends the poll with no measures added.
			if(execOutpuList ==null || execOutpuList.size() == 0){
				System.out.println("[PepAppBBDetailTest] Error in executing the command ..."+execOutpuList);
				logToErrorFile("Error:", "PepAppBBDetailTest.computeMeasures",
				"BBParms measures not available for the component:"+reportingName);	
				return;
			}
			
			
			if (execOutpuList != null && execOutpuList.size() != 0) {
				// Element 0 of the exec result is taken as the list of output lines.
				ArrayList bbparmslist = (ArrayList) execOutpuList.get(0);
				if (bbparmslist != null && bbparmslist.size() != 0) {
					for (int i = 0; i < bbparmslist.size(); i++) {
						String output = ((String) bbparmslist.get(i)).trim();
						if (output != null && output.trim().length() != 0) {
							// Matching here is case-sensitive, unlike the bbs scan. The value is
							// everything after the first colon, trimmed, so "MAXSERVERS: 40" gives
							// "40". A line with no colon keeps its whole text, which later fails
							// number parsing, and a later matching line overwrites an earlier one.
							if (output.startsWith("MAXSERVERS")) {
								maxServers = output.substring(output
										.indexOf(":") + 1).trim();
							} else if (output.startsWith("MAXSERVICES")) {
								maxServices = output.substring(output
										.indexOf(":") + 1).trim();
							} else if (output.startsWith("MAXINTERFACES")) {
								maxInterfaces = output.substring(output
										.indexOf(":") + 1).trim();
							}
						}

					}

				} else {
					// An empty line list ends the poll quietly, with nothing logged.
					return;
				}
			}
			
			// Missing bbs output is logged and ends the poll, even though the limits were already
			// read.
			if (line != null && line.size() != 0) { //do nothing
			}else{
				logToErrorFile("Error:", "PepAppBBDetailTest.computeMeasures",
					"Tuxedo BBStats measures not available for component:"+reportingName);	
				
			System.out.println("[PepAppBBDetailTest] Error in executing the command ..."+line);
			return;
			}
			
			ArrayList bbstats = (ArrayList) line.get(0);
			if (bbstats == null || bbstats.size() == 0) {
				logToErrorFile("Error:", "PepAppBBDetailTest.computeMeasures",
						"PepAppBBDetailTest output is null:" + targetHost+ " reportingName:" + reportingName);
				return;
			}
			
			String tmpStr="";
			// Returns -1 when the exact header line is absent; the scan then starts from the first
			// line and finds the header by its trimmed, upper-case text.
			int startIndex = bbstats.indexOf("> Current Bulletin Board Status:");
			boolean matchFound=false;
			
			try {
				// Lines are trimmed and upper-cased before matching, so the labels match in any
				// case. Values are taken only after the status header has been seen, so lines with
				// the same labels above it are ignored.
				for (int i = Math.max(startIndex, 0); i<bbstats.size(); i++) {
					tmpStr=((String) bbstats.get(i)).trim().toUpperCase();
					
					if(tmpStr!=null && tmpStr.trim().length()!=0){
						if(tmpStr!=null && tmpStr.startsWith("> CURRENT BULLETIN BOARD STATUS:")){
							matchFound=true;
							continue;
						}
						else if(tmpStr!=null && matchFound==true && tmpStr.startsWith("CURRENT NUMBER OF SERVERS:")){
							curServers=tmpStr.substring(tmpStr.indexOf(":") + 1).trim();
							continue;
						}
						else if(tmpStr!=null && matchFound==true && tmpStr.startsWith("CURRENT NUMBER OF SERVICES:")){	
							curServices=tmpStr.substring(tmpStr.indexOf(":") + 1).trim();
							continue;						
						}
						else if(tmpStr!=null && matchFound==true && tmpStr.startsWith("CURRENT NUMBER OF INTERFACES:")){
							curInterfaces=tmpStr.substring(tmpStr.indexOf(":") + 1).trim();
							continue;
						}
						else if(tmpStr!=null && matchFound==true && tmpStr.startsWith("CURRENT NUMBER OF REQUEST QUEUES:")){	
							curQueues=tmpStr.substring(tmpStr.indexOf(":") + 1).trim();
							continue;						
						}
						else if(tmpStr!=null && matchFound==true && tmpStr.startsWith("CURRENT NUMBER OF SERVER GROUPS:")){
							curServerGroups=tmpStr.substring(tmpStr.indexOf(":") + 1).trim();
							continue;
						}
						else{							
							continue;
						}
					}					
				}
			} catch (Exception e) {
				e.printStackTrace();
				logToErrorFile("Error:", "PepAppBBDetailTest.computeMeasures",
				"PepAppBBDetailTest BBStats measures not available");
			}
			
			
			
			
				double ddMaxServers = Double.valueOf(maxServers).doubleValue();
				double ddMaxServices = Double.valueOf(maxServices).doubleValue();
				double ddMaxInterfaces = Double.valueOf(maxInterfaces).doubleValue();
				double ddCurServers = Double.valueOf(curServers).doubleValue();
				double ddCurServices = Double.valueOf(curServices).doubleValue();
				double ddCurInterfaces = Double.valueOf(curInterfaces).doubleValue();				
				
				double ddAvailableServers = 0.0;
				double ddAvailableServices = 0.0;
				double ddAvailableInterfaces = 0.0;				
				
				// The free share of each limit, in percent: a limit of 40 servers with 10 current
				// gives (40-10)/40*100 = 75. A limit of 0 gives NaN or infinity from double
				// division rather than an exception.
				ddAvailableServers = ((ddMaxServers-ddCurServers)/ddMaxServers)*100;
				ddAvailableServices = ((ddMaxServices-ddCurServices)/ddMaxServices)*100;
				ddAvailableInterfaces = ((ddMaxInterfaces-ddCurInterfaces)/ddMaxInterfaces)*100;
				
				
				// Positional order, eleven values: for servers, services and interfaces in turn,
				// the limit, the current count and the free percent, followed by the queue and
				// server-group counts, which get no percentage.
				measures.add(new Double(maxServers));
				measures.add(new Double(curServers));
				measures.add(new Double(ddAvailableServers));
				measures.add(new Double(maxServices));
				measures.add(new Double(curServices));
				measures.add(new Double(ddAvailableServices));
				measures.add(new Double(maxInterfaces));
				measures.add(new Double(curInterfaces));
				measures.add(new Double(ddAvailableInterfaces));
				measures.add(new Double(curQueues));
				measures.add(new Double(curServerGroups));
				
				if(debug)System.out.println("[PepAppBBDetailTest]measureList:============================>"+measures);
				
				addNewMeasure(measures);
			
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error:", "PepAppBBDetailTest.computeMeasures","error occured:"+targetHost+
			" reportingName:"+reportingName+" errormsg:"+e.toString());
		}
	}
	
	public static void main(String[] args) {
		PepAppBBDetailTest pepAppBBDetailTest = new PepAppBBDetailTest(args);
		try {
			// Standalone polling loop; computeMeasures logs its own exceptions, so a failed poll
			// does not stop the loop.
			while (true) {
				pepAppBBDetailTest.computeMeasures(new Hashtable());;
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	}
