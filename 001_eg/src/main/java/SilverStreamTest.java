/*
 * Collects ten server metrics from a SilverStream server by launching a separate JVM that runs
 * EgSilverStream with the SilverStream admin libraries on its classpath, then parsing the single
 * comma-separated line it prints. The constructor validates the flag layout, checks for the
 * libraries under the root path and prebuilds the java executable and classpath for the host OS.
 * executeTest then appends every original argument to that command, runs it, and files each metric
 * under its index field. Request and transmit rates come from the difference between this run's
 * counters and the last successful run's, so the prev fields carry state between calls and are
 * reset to -1 after any failure.
 */
import java.io.BufferedReader;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class SilverStreamTest extends EgTest {
    
    /*
     * The order in which the IDs are defined here will determine
     * the order in which they are output in the results.
     */
    int serverUsageMetricIndex    = 0;
    int usedThreadPctIndex        = 1;
    int idleThreadPctIndex        = 2;
    int requestRateIndex          = 3;
    int meanResponseTimeIndex     = 4;
    int maxResponseTimeIndex      = 5;
    int dataXmitRateIndex         = 6;
    int memoryUtilIndex           = 7;
    int totalSessCountIndex       = 8;
    int idleSessCountIndex        = 9;
       
    /* Data to be obtained from SilverStream */
    int serverUsageMetric;
    double usedThreadPct;
    double idleThreadPct;
    double requestRate;      // Hit count difference .. Done in this program
    long meanResponseTime; 
    long maxResponseTime;
    double dataXmitRate;   // Bytes difference/timeSinceLastTest
    double memoryUtil;
    int totalSessCount;
    int idleSessCount;
    
	   
    private boolean isAuthenticated = false;
    
    private String user =""; 
    private String pass = "";
     
    /**
     * -1 marks that no earlier successful sample exists, which makes executeTest report -1 for the
     * matching rate on the next run instead of a difference.
     */
    private long prevEmittedBytes = -1;
    private long emittedBytes;
    private long hitCount;
    private long prevHitCount = -1;
    
    private boolean wrongArgs = false;
    private boolean apiFound = true;

    private String jvmProps = "";
    private String javaPath;
    private String param;
    
    private String[] argumentsForTest;
   
    private String cPath;
    private String silverRootPath = "";
    private String osType;
   
    /**
     * Flags must sit at even positions with their values after them: -host at 0, -port at 2,
     * -rootPath at 4, -isAuthenticated at 6, -user at 8, -password at 10, -adminPort at 12. Each
     * flag is checked only if the array reaches that position. Any mismatch prints the usage text,
     * sets wrongArgs and stops before the command is built.
     */
    public SilverStreamTest(String[] args) {
        super(args);
        // Matches the ten index fields numbered 0 to 9.
        numOutputFields = 10;
        if (args.length < 2 || !args[0].equalsIgnoreCase("-host")) {
            System.err.println("Usage: SilverStreamTest -host <targetHost> "
                    + "-port <Port> -rootPath <RootPath> -isAuthenticated <Y/N> -user <user> -password <password> -adminPort <adminPort>");
            wrongArgs = true;
            return;
        }
        if (args.length > 2) {
            if (!args[2].equalsIgnoreCase("-port")) {
                System.err.println("Usage: SilverStreamTest -host <targetHost> "
                        + "-port <Port> -rootPath <RootPath> -isAuthenticated <Y/N> -user <user> -password <password> -adminPort <adminPort>");
                wrongArgs = true;
                return;
            }
        }
        if (args.length > 4) {
            if (!args[4].equalsIgnoreCase("-rootPath")) {
                System.err.println("Usage: SilverStreamTest -host <targetHost> "
                        + "-port <Port> -rootPath <RootPath> -isAuthenticated <Y/N> -user <user> -password <password> -adminPort <adminPort>");
                wrongArgs = true;
                return;
            }
        }
        if (args.length > 6) {
            if (!args[6].equalsIgnoreCase("-isAuthenticated")) {
                System.err.println("Usage: SilverStreamTest -host <targetHost> "
                        + "-port <Port> -rootPath <RootPath> -isAuthenticated <Y/N> -user <user> -password <password> -adminPort <adminPort>");
                wrongArgs = true;
                return;
            }
        }
        if (args.length > 8) {
            if (!args[8].equalsIgnoreCase("-user")) {
                System.err.println("Usage: SilverStreamTest -host <targetHost> "
                        + "-port <Port> -rootPath <RootPath> -isAuthenticated <Y/N> -user <user> -password <password> -adminPort <adminPort>");
                wrongArgs = true;
                return;

            }
        }
        if (args.length > 10) {
            if (!args[10].equalsIgnoreCase("-password")) {
                System.err.println("Usage: SilverStreamTest -host <targetHost> "
                        + "-port <Port> -rootPath <RootPath> -isAuthenticated <Y/N> -user <user> -password <password> -adminPort <adminPort>");
                wrongArgs = true;
                return;
            }
        }
        if (args.length > 12) {
            if (!args[12].equalsIgnoreCase("-adminPort")) {
                System.err.println("Usage: SilverStreamTest -host <targetHost> "
                        + "-port <Port> -rootPath <RootPath> -isAuthenticated <Y/N> -user <user> -password <password> -adminPort <adminPort>");
                wrongArgs = true;
                return;
            }
        }
             
         // The root path is read from args[5], and later the isAuthenticated value from args[7],
         // without a length check, so callers are expected to pass at least the first four flag
         // pairs. If either SilverStream library file is missing, apiFound is cleared and the rest
         // of setup, including targetHost and the command, is skipped.
         silverRootPath = args[5];
         File jarFile = new File(silverRootPath+"/lib/SilverAdmin.jar");
         if(!jarFile.exists()){
             apiFound = false;
             return;
         }
         jarFile = new File(silverRootPath+"/lib/SilverRuntime.zip");
         if(!jarFile.exists()){
             apiFound = false;
             return;
         }
         targetHost = new String(args[1]);
         portNo = args[3]; 
         //Get OS version
         EgAgentTimer timer = new EgAgentTimer(null,null,null);
         osType = timer.getOSName();
         
         //Java home directory
         javaPath = System.getProperty("java.home"); 
         String jvmOsName = System.getProperty("os.name").toLowerCase();
         String jvmVersion = System.getProperty("java.version");
         String gcString = null;
         // These are plain string comparisons, so a longer string with the same prefix is greater:
         // "1.5.0" counts as above "1.5". For "1.6.0_45", jdk15 and jdk16 are true but jdk17 is
         // false, which selects the error-file options without the minidump switch.
         boolean jdk15 = (jvmVersion.compareTo("1.5")>0); 
         boolean jdk16 = (jvmVersion.compareTo("1.6")>0); 
         boolean jdk17 = (jvmVersion.compareTo("1.7")>0); 
         String javaString = "java";
         
         if (jdk17) {
            gcString = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
         
            if (jvmOsName.indexOf("win")>=0){
                gcString = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
            }
         } else if(jdk16) {
            gcString = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
            
            if (jvmOsName.indexOf("win")>=0){
                gcString = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
            }
         }
         
         // With an older JVM gcString stays null and the bare java command is used.
         if (gcString!=null){
            javaString = javaString + " " + gcString;
         }

         String egClassPath = EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar";
         
         // The Unix branch joins the classpath with ':' and forward slashes. AIX never gets
         // -client; other Unix systems get it from 1.5 on.
         if(osType.equalsIgnoreCase("Linux") ||  osType.equalsIgnoreCase("Solaris") || osType.equalsIgnoreCase("AIX") || osType.equalsIgnoreCase("HPUX")){
        	 // Check the java version and then add '-client' option
            if(osType.equalsIgnoreCase("AIX")){ // no -client option on AIX
               javaPath = javaPath+"/bin/"+javaString;
            }else if(jdk15){
               javaPath = javaPath+"/bin/"+javaString+" -client";
            }else{               
               javaPath = javaPath+"/bin/"+javaString ;
            }
            param = " -cp "+ egClassPath + ":"+silverRootPath+"/lib/SilverAdmin.jar:"+silverRootPath+"/lib/SilverRuntime.zip" + ":";
         } else if(osType.startsWith("Windows")) {
            // On Windows, -client is added only when the agent install also has a jre/bin/client
            // directory. The classpath uses ';' and is quoted as one argument, so paths with
            // spaces stay intact.
            boolean jvmClient = jdk15;
            File f = new File(EgInstallInfo.getInstallDir()+"/jre/bin/client");

            if(!f.exists()){
            	jvmClient = false;
            }
        	if(jvmClient && jdk15){
                javaPath = javaPath+"\\bin\\"+javaString+" -client";
            } else{
                javaPath = javaPath+"\\bin\\"+javaString;
            }
            param = " -cp "+ "\""+egClassPath + ";"+silverRootPath+"\\lib\\SilverAdmin.jar;"+silverRootPath+"\\lib\\SilverRuntime.zip;" + "\"";            
        }
         
         // The whole original array is kept because executeTest passes every element through to
         // EgSilverStream unchanged.
         argumentsForTest=args;
         // Only Y or N, in either case, is accepted. This check runs after the command is built,
         // so wrongArgs can be set with javaPath and param already filled.
         if(!(args[7]).equalsIgnoreCase("Y") && !(args[7]).equalsIgnoreCase("N")){
             System.err.println("Usage: SilverStreamTest -host <targetHost> "
                       + "-port <Port> -rootPath <RootPath> -isAuthenticated <Y/N> -user <user> -password <password> -adminPort <adminPort>");
             wrongArgs = true;
             return;
            }
            
              
    }
    
  
    
    /**
     * Builds jvmProps as a list of -Dkey="value" options from the current JVM's system properties
     * whose keys contain one of the listed names, such as java.home or sun.boot.class.path. Keys
     * containing "separator" and empty values are skipped. jvmProps is placed only into the
     * Windows command in executeTest, so this must run before it to have any effect, and each call
     * appends to what is already there.
     */
    public void getEnvParameters(){
                
        Properties p =  System.getProperties();
        Enumeration e = p.propertyNames();
        String key;
        String property;
        while(e.hasMoreElements()){
            key = (String) e.nextElement();
            property = (String) p.get(key);
            if (key.indexOf("separator")>-1)continue;
            if(property.equals("")){
                continue;
            }
             
           // A trailing backslash is dropped because it would escape the closing quote on the
           // command line: java.home=C:\jre\ becomes -Djava.home="C:\jre".
           if (property.endsWith("\\"))property = property.substring(0,property.length()-1);
          
	        if (key.indexOf("sun.boot.library.path")>-1||key.indexOf(") java.runtime.version")>-1||key.indexOf("java.home")>-1||key.indexOf("java.version")>-1||key.indexOf("java.ext.dirs")>-1||key.indexOf("sun.boot.class.path")>-1){
	            if (jvmProps.equals("")){
	                jvmProps = "-D"+key+"="+"\""+property+"\"";
	            }else{	                
	                jvmProps = jvmProps  + " -D"+key+"="+"\""+property+"\"";
	            }
	        }
                
        } 
    }
    
    
      
    
    /**
     * Returns true only when a line of ten values is read and filed. Every failure path sets
     * errorMsg, publishes through updateAllResultSets and resets both prev counters.
     */
    public boolean executeTest() {

        if(!apiFound){
            errorMsg = "SilverStream API not found. ";
            updateAllResultSets();
            prevHitCount = -1;
            prevEmittedBytes = -1;
            return false; 
        }

        initTest();
        String prefix = siteName + siteAndInfoSeparator+infoFieldSeparator;

        String javaCmd = null;
        
        // osType is upper-cased in place, which is why the Windows test compares against WINDOWS
        // while the Unix checks ignore case.
        osType = osType.toUpperCase();
        if(osType.equalsIgnoreCase("Linux") ||  osType.equalsIgnoreCase("Solaris") || osType.equalsIgnoreCase("HPUX") || osType.equalsIgnoreCase("AIX")){
            javaCmd = javaPath+param+" EgSilverStream ";
        } else  if(osType.startsWith("WINDOWS")){
            javaCmd = "cmd.exe /c " + javaPath + param + " " + jvmProps + " EgSilverStream " ;
        }
        
        // Command text used in error messages, with the password masked
        String displayCmd = javaCmd;
        // The real command carries every argument, including the password. displayCmd replaces
        // only the token right after -password with ****, so "-user admin -password secret" shows
        // as "-user admin -password ****".
        for(int i=0;i<argumentsForTest.length;i++){
        	javaCmd = javaCmd + argumentsForTest[i] + " ";
        	displayCmd = displayCmd + (i > 0 && argumentsForTest[i-1].equalsIgnoreCase("-password") ? "****" : argumentsForTest[i]) + " ";
        } 
        // Once the try below is entered, its finally block releases the readers and the process
        // field set by executeProgram. The early exits before it release what they can themselves.
        BufferedReader inp[]= executeProgram(javaCmd);  
        
        // the contents of inp[1] should be read...
        if (inp==null || inp.length==0) {
        	errorMsg = "Failed to run "+displayCmd;
         
            updateAllResultSets();
            prevHitCount = -1;
            prevEmittedBytes = -1;
            return false;
         }
         if(inp.length<2) {
        	  closeReader(inp[1]);
            if (process != null) destroy(process);
               errorMsg = "Failed to run "+displayCmd;
            
                updateAllResultSets();
                prevHitCount = -1;
                prevEmittedBytes = -1;
                return false;
         }
          
          if (inp[1]==null) {
        	  closeReader(inp[2]);
            if (process != null) destroy(process);
               errorMsg = "Failed to run "+displayCmd;
               
               updateAllResultSets();
               prevHitCount = -1;
               prevEmittedBytes = -1;
               return false;
         }
                    
        String outputString1="";
        try {
            outputString1=inp[1].readLine();
           if( outputString1==null){
               errorMsg ="Failed to Execute SilverStreamTest. No line Returned by EgSilverstream";
               updateAllResultSets();
               prevHitCount = -1;
               prevEmittedBytes = -1;
               
               return false;
           }
           // EgSilverStream signals its own failures by printing a line containing ErrorMsg
           // instead of values.
           if( outputString1.indexOf("ErrorMsg")!=-1){
               errorMsg ="Failed to Execute SilverStreamTest";
               updateAllResultSets();
               prevHitCount = -1;
               prevEmittedBytes = -1;
               
               return false;
           }
            
            
           // Each token is key=value and only the text after the first '=' is kept; a token
           // without '=' is kept whole, since indexOf returns -1. Values are taken by position, so
           // the order EgSilverStream prints must match the assignments below. With fewer than ten
           // tokens or a non-numeric value, the parsing throws and the catch reports the run as
           // failed.
           StringTokenizer st = new StringTokenizer(outputString1,",");
           int length = st.countTokens();
           String[]  key = new String[length];
           String[] value = new String[length];
           int i=0;
           while(st.hasMoreTokens()) {
                String Token = st.nextToken();
                value[i] = Token.substring(Token.indexOf("=")+1);
                i++;
            }      
                      
           serverUsageMetric = Integer.parseInt(value[0]);
           usedThreadPct = Double.parseDouble(value[1]);
           idleThreadPct = Double.parseDouble(value[2]);
           hitCount = Long.parseLong(value[3]);
           meanResponseTime = Long.parseLong(value[4]);
           maxResponseTime = Long.parseLong(value[5]);
           emittedBytes = Long.parseLong(value[6]);
           memoryUtil = Double.parseDouble(value[7]);
           totalSessCount = Integer.parseInt(value[8]);
           idleSessCount = Integer.parseInt(value[9]);
            
                       
            // A rate needs a previous sample and a real interval: a timeSinceLastTest of 0 or -1,
            // or a negative previous count, yields -1. For example, 1600 hits after 1000 over 30
            // seconds gives 20 requests per second. A drop in the counter gives a negative value
            // that is also reported as -1.
            if(timeSinceLastTest == 0.0 || timeSinceLastTest == -1.0 || prevHitCount < 0 ) {
                requestRate = -1.0;
            } else {
                requestRate = ((hitCount - prevHitCount)/timeSinceLastTest);
                requestRate = requestRate<0.0 ? -1.0 : requestRate;
            }
            
           
            if(timeSinceLastTest == 0.0 || timeSinceLastTest == -1.0 || prevEmittedBytes < 0 ){
                dataXmitRate = -1.0;
            } else {
                // Dividing by 1024 reports kilobytes per second: 3,072,000 more bytes over 30
                // seconds gives 100.
                dataXmitRate = ((emittedBytes - prevEmittedBytes) / (1024*timeSinceLastTest));
                dataXmitRate = dataXmitRate < 0 ? -1.0 : dataXmitRate;
            }
            
            
            addValueToResultSet(prefix,serverUsageMetricIndex,  serverUsageMetric  );
            addValueToResultSet(prefix,usedThreadPctIndex,      usedThreadPct      );
            addValueToResultSet(prefix,idleThreadPctIndex,      idleThreadPct      );
            addValueToResultSet(prefix,requestRateIndex,        requestRate        );
            addValueToResultSet(prefix,meanResponseTimeIndex,   meanResponseTime   );
            addValueToResultSet(prefix,maxResponseTimeIndex,    maxResponseTime    );
            addValueToResultSet(prefix,dataXmitRateIndex,       dataXmitRate       );
            addValueToResultSet(prefix,memoryUtilIndex,         memoryUtil         );
            addValueToResultSet(prefix,totalSessCountIndex,     totalSessCount     );
            addValueToResultSet(prefix,idleSessCountIndex,      idleSessCount      );
           
            
            // Counters are saved only after a fully parsed run, so the next rate spans back to the
            // last good sample.
            prevHitCount = hitCount;
            prevEmittedBytes = emittedBytes;
            updateAllResultSets();
                  
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            updateAllResultSets();
            errorMsg = new String("SilverStreamTest could not be executed");
            prevHitCount = -1;
            prevEmittedBytes = -1;
            return false;
        } finally {
            // Runs on every return inside the try, including the no-line and ErrorMsg exits,
            // closing each reader and destroying the child process.
            for (int j = 0; j < inp.length; j++) {
                closeReader(inp[j]);
            }
            if (process != null) destroy(process);
        }
        
        
        
    } 

    
    /**
     * Standalone driver that takes twenty samples thirty seconds apart. timeSinceLastTest is set
     * to 30 only after the first run, and the prev counters start at -1, so the first sample
     * reports -1 for both rates.
     */
    public static void main(String[] args){
        
        SilverStreamTest silverStreamTest = new SilverStreamTest(args);
        
        if(silverStreamTest.wrongArgs){
            return;
        } else{
            if(!silverStreamTest.apiFound){
               return;
            }
        }
        
        for(int i=0;i<20;i++){
            silverStreamTest.executeTest();
            System.out.println("**************************************************");
            // An interrupted sleep is ignored and the loop moves on to the next sample.
            try{
                Thread.sleep(30000);
            }catch(Exception e){
                
            }
            
            silverStreamTest.timeSinceLastTest = 30;
        }
   }
}
