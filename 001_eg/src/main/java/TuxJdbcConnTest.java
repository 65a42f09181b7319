/*
 * Reports JDBC connection-pool usage from Tuxedo by running the printjdbcconnpool subcommand
 * through the install's helper script and parsing its table. The constructor resolves the tuxdir,
 * appdir, tuxconfig and debug parameters and builds the command line once. Each computeMeasures
 * call runs the command, skips the header, and reports four values per pool under a
 * server:connection key. main repeats the collection every second.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

class TuxJdbcConnTest extends GenericTest{

  private String tuxDir = ""; 
  private String appDir = ""; 
  private String tuxConfig = ""; 	
  private String cmd = ""; 
  private String exeCmc = ""; 
  private String debugFlag = "";
  private String sys_OS = ""; 
  private String []envp = null;
  private boolean debug = false;

  public TuxJdbcConnTest(String[] paramList){
    super(paramList);
    // Four values per pool row: in use, maximum, free and utilization percent.
    setMeasureCount(4);
    isDynamicInfoTest = true;
    tuxDir = getValueForParam("tuxdir");  
    appDir = getValueForParam("appdir");
    tuxConfig = getValueForParam("tuxconfig");
    debugFlag = getValueForParam("debug"); 
	envp = new String[2];
    if(tuxDir == null || tuxDir.equalsIgnoreCase("NULL") || tuxDir.equalsIgnoreCase("none")) tuxDir = "";
    if(appDir == null || appDir.equalsIgnoreCase("NULL") || appDir.equalsIgnoreCase("none")) appDir = "";
    if(tuxConfig == null || tuxConfig.equalsIgnoreCase("NULL") || tuxConfig.equalsIgnoreCase("none")) tuxConfig = ""; 
    if(debugFlag == null ) debug = false;
    else if ((debugFlag != null) && (debugFlag.equalsIgnoreCase("true") ||debugFlag.equalsIgnoreCase("yes"))) debug = true;
    else debug = false;
    cmd = "printjdbcconnpool";
    sys_OS = System.getProperty("os.name").toUpperCase();
    if(sys_OS.trim().startsWith("WIN")){
      tuxDir = tuxDir.replace('/','\\');
      appDir = appDir.replace('/','\\');
      tuxConfig = tuxConfig.replace('/','\\');
      exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\tux.bat "+tuxDir+" "+appDir+" "+tuxConfig+" "+cmd;
    }else{
      tuxDir = tuxDir.replace('\\','/');
      appDir = appDir.replace('\\','/');
      tuxConfig = tuxConfig.replace('\\','/');
      envp[0] = "PATH="+EgInstallInfo.getInstallDir()+"/bin";
      envp[1] = "LD_LIBRARY_PATH=/usr/lib";
      exeCmc = EgInstallInfo.getInstallDir()+"/bin/tux.sh "+tuxDir+" "+appDir+" "+tuxConfig+" "+cmd;
    }
  }

  public void computeMeasures(Hashtable params){

	ArrayList resultList = new ArrayList();
	EgUtilities egUtilities = EgUtilities.createInstance();
	int beginIndex = 0;
	ArrayList outputList = null;
	if(sys_OS.trim().startsWith("WIN")){
	  outputList = egUtilities.getExecOutputLines(exeCmc);
	}else{
	  outputList = egUtilities.getExecOutputLinesForUnix(exeCmc,envp);
	}
	if(outputList == null || outputList.size() == 0){
	  logToErrorFile("Error:","TuxedoJdbcConnTest.computeMeasures","Tuxedo Jdbc connection details measures not available");
      System.out.println("[TuxedoJdbcConnTest] Error in executing the command ..."+exeCmc);
      return;
	}
    resultList =  (ArrayList)outputList.get(0);
    if(resultList == null || resultList.size() == 0) return;
    // beginIndex ends one past the first line that starts with dashes, so parsing begins right
    // after the separator. With no separator it equals the size and no row is read.
    for(int i=0;i<resultList.size();i++){
      String info = (String)resultList.get(i);
      beginIndex++;
      if(info.startsWith("---------")) break;
    }
	// One handler covers the whole loop, so the first row that fails to parse stops reporting for
	// every later row in this run.
	try{
	  for(int i=beginIndex;i<resultList.size();i++){
	    String info = (String)resultList.get(i);     
	    // Columns are taken by position: connection name, server name, an ignored third field,
	    // then the maximum, in-use and free counts. A row with fewer than six tokens, a blank one
	    // included, throws NoSuchElementException.
	    StringTokenizer sTokenizer = new StringTokenizer(info," ");
	    int countTokens = sTokenizer.countTokens();
	    ArrayList measureList = new ArrayList();
	    String conName = sTokenizer.nextToken();
	    String serverName = sTokenizer.nextToken();
	    sTokenizer.nextToken();
	    String max = sTokenizer.nextToken();
	    String inUse = sTokenizer.nextToken();
	    String free = sTokenizer.nextToken();
	    String serverNameServiceName = serverName+":"+conName;                     
	    double  max1 = Double.valueOf(max).doubleValue();
	    double  free1 = Double.valueOf(free).doubleValue();
	    double  maxFree1 = max1 - free1;
	    // Utilization is the non-free share of the maximum: max 10 and free 4 give (10 - 4) / 10 *
	    // 100 = 60. A maximum of 0 yields NaN or Infinity rather than an exception.
	    double  utilize = maxFree1/max1;
	    double  utilizeper = utilize*100;
	    measureList.add(new Double(inUse));
	    measureList.add(new Double(max));
	    measureList.add(new Double(free));
	    measureList.add(new Double(utilizeper));
	    if(debug) System.out.println("[TuxedoJdbcConnTest] Info ======>"+serverNameServiceName+"MeasureList=====>"+measureList);
	      addNewMeasure(serverNameServiceName,measureList);
	  }
	}catch(Exception ex){
	  logToErrorFile("Error:","TuxedoJdbcConnTest.computeMeasures",ex.toString());
	}
  }
  
  public static void main(String []args){
    TuxJdbcConnTest tuxedoJdbcConnTest = new TuxJdbcConnTest(args);
	try{
	  while(true){
        tuxedoJdbcConnTest.computeMeasures(new Hashtable());
        Thread.sleep(1000);
	  }
	}catch(Exception ex){
	  ex.printStackTrace();
	}
  }
}
