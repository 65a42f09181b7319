/*
 * Collects Tuxedo bulletin-board capacity and usage figures by running the bbparms and bbstats
 * subcommands through the install's helper script and parsing their text output. The constructor
 * reads the tuxdir, appdir, tuxconfig and debug parameters once and builds both command lines.
 * Each computeMeasures call runs both commands, takes the configured maximums from bbparms and the
 * current counts from bbstats, and derives utilization percentages. It then reports one set of ten
 * values through addNewMeasure, and main calls it once a second.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;

class TuxBBDetailsTest extends GenericTest{
  private String tuxDir = ""; 
  private String appDir = ""; 
  private String tuxConfig = ""; 
  private String  bbstatsCmd = "";
  private String  bbparmsCmd = "";
  private String exebbstats = ""; 	
  private String exebbparms = ""; 	
  private String debugFlag = "";   
  private String sys_OS= ""; 
  /**
   * Environment handed to the Unix command runner; it is filled only on non-Windows hosts, so on
   * Windows it stays two nulls and is never passed.
   */
  private String []envp = null;
  private boolean debug = false;

  public TuxBBDetailsTest(String[] paramList){
    super(paramList);
    // Ten matches the number of values added in computeMeasures, in the order listed there.
    setMeasureCount(10);
    isDynamicInfoTest = true;
    tuxDir = getValueForParam("tuxdir");  
    appDir = getValueForParam("appdir");
    tuxConfig = getValueForParam("tuxconfig");
    debugFlag = getValueForParam("debug"); 
	envp = new String[2];
    // A missing parameter, or the word NULL or none in any case, becomes an empty string so the
    // command lines below can still be built.
    if(tuxDir == null || tuxDir.equalsIgnoreCase("NULL") || tuxDir.equalsIgnoreCase("none")) tuxDir = "";
    if(appDir == null || appDir.equalsIgnoreCase("NULL") || appDir.equalsIgnoreCase("none")) appDir = "";
    if(tuxConfig == null || tuxConfig.equalsIgnoreCase("NULL") || tuxConfig.equalsIgnoreCase("none")) tuxConfig = ""; 
    // Debug output is on only for true or yes, ignoring case; any other value, or none, leaves it
    // off.
    if(debugFlag == null ) debug = false;
    else if ((debugFlag != null) && (debugFlag.equalsIgnoreCase("true") ||debugFlag.equalsIgnoreCase("yes"))) debug = true;
    else debug = false;
    bbstatsCmd = "bbstats";
    bbparmsCmd = "bbparms";
    sys_OS = System.getProperty("os.name").toUpperCase();
    // Separators are turned to the host's style before being joined into the script command, whose
    // arguments are the Tuxedo directory, application directory, config file and subcommand, in
    // that order.
    if(sys_OS.trim().startsWith("WIN")){
      tuxDir = tuxDir.replace('/','\\');
      appDir = appDir.replace('/','\\');
      tuxConfig = tuxConfig.replace('/','\\');
      exebbstats = EgInstallInfo.getInstallDir()+"\\lib\\tux.bat "+tuxDir+" "+appDir+" "+tuxConfig+" "+bbstatsCmd;
      exebbparms = EgInstallInfo.getInstallDir()+"\\lib\\tux.bat "+tuxDir+" "+appDir+" "+tuxConfig+" "+bbparmsCmd;
    }else{
      tuxDir = tuxDir.replace('\\','/');
      appDir = appDir.replace('\\','/');
      tuxConfig = tuxConfig.replace('\\','/');
      // The Unix runner gets an explicit environment that puts the install's bin directory on PATH
      // and /usr/lib on LD_LIBRARY_PATH.
      envp[0] = "PATH="+EgInstallInfo.getInstallDir()+"/bin";
      envp[1] = "LD_LIBRARY_PATH=/usr/lib";
      exebbstats = EgInstallInfo.getInstallDir()+"/bin/tux.sh "+tuxDir+" "+appDir+" "+tuxConfig+" "+bbstatsCmd;
      exebbparms = EgInstallInfo.getInstallDir()+"/bin/tux.sh "+tuxDir+" "+appDir+" "+tuxConfig+" "+bbparmsCmd;
    }
  }

  public void computeMeasures(Hashtable params){
		String maxservers = "";
		String maxservices = "";
		String maxinterfaces = "";
		String curservers = "";
		String curservices = "";
		String CurrentRequestQueuesCount = "";
		String curInterfaces = "";
		String  line = "";
		ArrayList measureList = new ArrayList();
		ArrayList info = new ArrayList();
		ArrayList outPutLines = new ArrayList();
		EgUtilities egUtilities = EgUtilities.createInstance();
    ArrayList outputList1 = null;
	  ArrayList outputList2 = null;
	  // Both commands run before either result is checked, so a failed bbparms still costs a
	  // bbstats run.
	  if(sys_OS.trim().startsWith("WIN")){
      outputList1 = egUtilities.getExecOutputLines(exebbparms);
	    outputList2 =	egUtilities.getExecOutputLines(exebbstats);
	  }else{
      outputList1 = egUtilities.getExecOutputLinesForUnix(exebbparms,envp);
      outputList2 = egUtilities.getExecOutputLinesForUnix(exebbstats,envp);
    } 
	  if(outputList1 == null || outputList1.size() == 0){
			System.out.println("[TuxBBDetailsTest] Error in executing the command ..."+outputList1);
			logToErrorFile("Error:","TuxedoBBTest.computeMeasures", "BBParms measures not available");
      return;
	  }
	  // Element 0 of the runner's result is read as the list of output lines.
	  ArrayList resultList1 = (ArrayList)outputList1.get(0);
	  if(resultList1 == null || resultList1.size() == 0) return;
	  for(int i=0;i<resultList1.size();i++){
	  line = ((String)resultList1.get(i)).trim();
	  if(line == null || line.trim().length() == 0) continue;
	  // Matching is case-sensitive on the trimmed line, and the value is what follows the first
	  // colon, e.g. "MAXSERVERS: 50" gives "50"; a line with no colon yields the whole line, and a
	  // later duplicate overwrites an earlier one.
	  if (line.startsWith("MAXSERVERS")){
		maxservers = (line.substring(line.indexOf(":")+1)).trim();
	  }else if (line.startsWith("MAXSERVICES")){
		maxservices = (line.substring(line.indexOf(":")+1)).trim();
	  }else if (line.startsWith("MAXINTERFACES")){
		maxinterfaces = (line.substring(line.indexOf(":")+1)).trim();
	  }
	  }
	  if(outputList2 == null || outputList2.size() == 0){
		logToErrorFile("Error:","TuxedoBBDetailsTest.computeMeasures","Tuxedo BBStats measures not available");
		System.out.println("[TuxBBDetailsTest] Error in executing the command ..."+outputList2);
		return;
	  }
	  ArrayList resultList2 = (ArrayList)outputList2.get(0);
	  if(resultList2 == null || resultList2.size()==0) return;
	  // The header is found by exact, case-sensitive equality and scanning starts there. Without
	  // it headIndex is -1, the first get throws, the catch below logs, and the counts stay empty.
	  int headIndex = resultList2.indexOf("> Current Bulletin Board Status:");
	  boolean isCurrentStatusLine = false;
	  try{
		for(int j=headIndex;j<resultList2.size();j++){
		  // Lines are upper-cased here, so the labels below match in any case the command prints.
		  // Only lines after the status header are taken, through the isCurrentStatusLine flag.
		  line = ((String)resultList2.get(j)).trim().toUpperCase();
		  if(line == null || line.trim().length() == 0) continue;
		  if(line != null && line.startsWith("> CURRENT BULLETIN BOARD STATUS:")){
			isCurrentStatusLine = true;
			continue;
		  }else if(line != null && isCurrentStatusLine && line.startsWith("CURRENT NUMBER OF SERVERS:")){
			curservers = (line.substring(line.indexOf(":")+1)).trim();
			continue;
		  }else if(line != null && isCurrentStatusLine && line.startsWith("CURRENT NUMBER OF SERVICES:")){
			curservices = (line.substring(line.indexOf(":")+1)).trim();
			continue;
		  }else if(line != null && isCurrentStatusLine && line.startsWith("CURRENT NUMBER OF INTERFACES:")){
			curInterfaces = (line.substring(line.indexOf(":")+1)).trim();
			continue;               
		  }else if(line != null && isCurrentStatusLine && line.startsWith("CURRENT NUMBER OF REQUEST QUEUES:")){
			CurrentRequestQueuesCount = (line.substring(line.indexOf(":")+1)).trim();
		  }
		}
	  }catch(Exception ex ){
		logToErrorFile("Error:","TuxedoBBDetailsTest.computeMeasures", "Tuxedo BBStats measures not available");
	  }
	  // Any field not found stays "", and Double.valueOf("") throws NumberFormatException, which is
	  // logged and ends this call without adding a measure.
	  try{
	  double max_servers = Double.valueOf(maxservers).doubleValue();
	  double max_services = Double.valueOf(maxservices).doubleValue();
	  double max_interfaces = Double.valueOf(maxinterfaces).doubleValue();
	  double current_servers = Double.valueOf(curservers).doubleValue();
	  double current_services = Double.valueOf(curservices).doubleValue();
	  double current_interfaces = Double.valueOf(curInterfaces).doubleValue();
      
	  double max_current_servers = max_servers - current_servers;
	  // This is the used share of the maximum: with 50 max and 10 current, 10 / 50 * 100 = 20.
	  // A maximum of 0 gives Infinity or NaN rather than an exception.
	  double per_servers_util = (current_servers/max_servers)*100;      
      
	  double max_current_services = max_services - current_services;
	  double per_services_util = (current_services/max_services)*100;    
      
	  double max_current_interfaces = max_interfaces - current_interfaces;
	  double per_interfaces_util = (current_interfaces/max_interfaces)*100;
	  // Values go out in a fixed order: three maximums, then four current counts, then the three
	  // percentages.
	  measureList.add(new Double(maxservers));
	  measureList.add(new Double(maxservices));
	  measureList.add(new Double(maxinterfaces));
	  measureList.add(new Double(curservers));
	  measureList.add(new Double(curservices));
	  measureList.add(new Double(curInterfaces));
	  // The request-queue count is parsed only here, so an empty value also lands in the
	  // NumberFormatException handler and no measure is added.
	  measureList.add(new Double(CurrentRequestQueuesCount));
	  measureList.add(new Double(per_servers_util));
	  measureList.add(new Double(per_services_util));
	  measureList.add(new Double(per_interfaces_util));
	  if(debug) System.out.println("[TuxBBDetailsTest]measureList:============================>"+measureList);
	  addNewMeasure(measureList);
	  }catch(NumberFormatException nfe){
		logToErrorFile("Error:","TuxedoBBDetailsTest.computeMeasures", "Tuxedo BBStats measures not available");
		return;
	  }
  }

  public static void main(String []args){
  TuxBBDetailsTest tuxedoBBDetailsTest = new TuxBBDetailsTest(args);
  try{
	// Runs until an exception escapes, doing one collection per second with an empty parameter
	// table.
	while( true ){
	    tuxedoBBDetailsTest.computeMeasures(new Hashtable());
		    Thread.sleep(1000);
	}
    }catch(Exception ex){
      ex.printStackTrace();
    } 
  }
}
