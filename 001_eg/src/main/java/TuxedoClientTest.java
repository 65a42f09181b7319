/*
 * Reports per-client state from Tuxedo by running the printclient subcommand through the install's
 * helper script and parsing its table rows. The constructor resolves the tuxdir, appdir, tuxconfig
 * and debug parameters and builds the command line. Each computeMeasures call runs it, skips to
 * the dashed separator, and turns each six-column row into five values keyed by client name and
 * id. main repeats this every second until an exception escapes.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

class TuxedoClientTest extends GenericTest{

  private String tuxDir = ""; 
  private String appDir = ""; 
  private String tuxConfig = ""; 	
  private String cmd = ""; 
  private String exeCmc = ""; 
  private String debugFlag = ""; 
  private String sys_OS = ""; 
  private String []envp = null;
  private boolean debug = false;

  public TuxedoClientTest(String[] paramList){
    super(paramList);
    // Five values per client: a status code, connect minutes and the three slash-separated counts.
    setMeasureCount(5);
    this.isDynamicInfoTest = true;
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
    cmd = "printclient";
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
    int beginIndex = 0;
    ArrayList outPutLines = new ArrayList();
	Hashtable infoTable = new Hashtable();
	EgUtilities egUtilities = EgUtilities.createInstance();
    ArrayList outputList = null;
	if(sys_OS.trim().startsWith("WIN")){
	  outputList = egUtilities.getExecOutputLines(exeCmc);
	}else{
	  outputList = egUtilities.getExecOutputLinesForUnix(exeCmc,envp);
	}
	  if(outputList == null || outputList.size() == 0){
	    System.out.println("TuxBBDetailsTest Error in executing the command ..."+exeCmc);
		return;
	  }
      outPutLines = (ArrayList)outputList.get(0);
      if(outPutLines == null || outPutLines.size() == 0) return;
      // The loop stops one past the first dashed line, so the table body starts at beginIndex.
      for(int i=0;i<outPutLines.size();i++){
        String line = (String)outPutLines.get(i);
        beginIndex++;
        if(line.startsWith("---------")) break;
      }
      String clientName = "",clientId = "",LWP = "",processorUsage = "",numberPolled = "",restartParam = "";
      for(int j=beginIndex;j<outPutLines.size();j++){
        ArrayList measureList = new ArrayList();
	    String resultLine =(String)outPutLines.get(j);
        // Blank lines and a lone ">" prompt are skipped.
        if(resultLine == null || resultLine.trim().length() == 0 || resultLine.trim().equals(">") || resultLine == null || resultLine.trim().length() <= 0) continue;
        StringTokenizer sTokenizer = new StringTokenizer(resultLine," ");
        int countTokens = sTokenizer.countTokens();
		String columns = "", connTime = "", CPU = "";
        // Only rows that split into exactly six space-separated tokens are measured. The first
        // token is dropped, and the rest are name, id, connect time, status and the
        // slash-separated column.
        if(countTokens == 6){
		  sTokenizer.nextToken();
		  clientName = sTokenizer.nextToken();
		  clientId = sTokenizer.nextToken();
		  connTime = sTokenizer.nextToken();
		  restartParam = sTokenizer.nextToken();
		  columns = sTokenizer.nextToken();
          // Status words map to numbers ignoring case: idle gives 0, idlet 1, busy 90 and busyt
          // 100, and any other word gives 4.
          if(restartParam != null && restartParam.equalsIgnoreCase("idle")){
	        restartParam = "0";
          }else if(restartParam != null && restartParam.equalsIgnoreCase("idlet")){
	        restartParam = "1";
          }else if(restartParam != null && restartParam.equalsIgnoreCase("busy")){
	        restartParam = "90";
          }else if(restartParam != null && restartParam.equalsIgnoreCase("busyt")){
	        restartParam = "100";
          }else{
	        restartParam = "4";
          }
		  measureList.add(new Double(restartParam));
          // The instance key is name:id, so two rows with the same pair both report under one key.
          String serverNameServiceName = clientName+":"+clientId;
		  // Connect time with three colon-separated parts becomes total minutes from hours and
		  // minutes, e.g. "2:15:30" gives 135; otherwise -5 (not available) is added so the
		  // following values keep their measure positions.
		  StringTokenizer innertokenizer = new StringTokenizer(connTime,":");
		  int tokes = innertokenizer.countTokens();
		  if(tokes == 3){
		     String hour = innertokenizer.nextToken();
             String mint = innertokenizer.nextToken();
			 int num = Integer.parseInt(hour)*60;
			 int num1 = Integer.parseInt(mint)+num;
             measureList.add(new Double(num1));				 
          }else measureList.add(new Double(-5));
          // The last column must hold at least three slash-separated numbers, e.g. "3/0/1" gives
          // 3, 0 and 1. Nothing in this method catches parse errors, so a short column or a
          // non-numeric part throws out of computeMeasures.
          StringTokenizer innertokenizer1 = new StringTokenizer(columns,"/");
		  String m1 = innertokenizer1.nextToken();
		  String m2 = innertokenizer1.nextToken();
		  String m3 = innertokenizer1.nextToken();		  
		  measureList.add(new Double(m1));	
          measureList.add(new Double(m2));
          measureList.add(new Double(m3));          
        if(debug) System.out.println("[TuxedoClientTest]info=======>"+serverNameServiceName+"measureList=======>"+measureList);
		 addNewMeasure(serverNameServiceName,measureList);
	  }       
    }
  }

  public static void main(String []args){
    TuxedoClientTest tuxedoClientTest = new TuxedoClientTest(args);
	try{
	  while(true){
        tuxedoClientTest.computeMeasures(new Hashtable());
        Thread.sleep(1000);
	  }
	}catch(Exception ex){
	  ex.printStackTrace();
	}
  }
}
