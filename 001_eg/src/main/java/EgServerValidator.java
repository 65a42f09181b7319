/*
 * Checks whether a monitored server can be reached and records test outcomes in the agent's
 * eg_status.ini. The constructor parses "-key:value" arguments, takes a snapshot of the status
 * file's time and size, loads the status and tests INI files, and reads the error_logging switch.
 * isIPReachable pings the host with a bundled nfping, fping or fping6 tool, while the port checks
 * open a socket through PortDiscovery with a 250 ms timeout. logMsgToStatusFile moves a test entry
 * between the WORKING_TESTS and ERROR_TESTS sections. It writes any given key at most once per
 * interval, tracked in the static log_entries map that all instances share.
 */
import com.eg.IPV6Helper;
import com.eg.IniFile;
import com.eg.PortDiscovery;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class EgServerValidator {
    public String host = "";
    public String port = "";
    public String sid  = "";
    public String  sqlHost	= "";
    public String sqlport	= "";
    public String admin_host	= ""; // weblogic - for admin server
    public String admin_port 	= ""; // weblogic  - for admin server
    public String vCenterIp = "";
    public String app_port = "";
    public String connector_port = "";

    /**
     * None of these flags is assigned in this class. isUsingVC sends the ping to vCenterIp,
     * isWebLogic switches to the admin host and port, and isWebSphere switches to app_port.
     */
    public boolean isUsingVC = false;
    public boolean isWebLogic = false;
    public boolean isWebSphere = false;
    /**
     * Time and size of eg_status.ini at the last load; these are static, so every instance shares
     * them and each constructor overwrites them.
     */
    public static long lastModifiedTime = 0;
    private static long lastSize         = 0;

    private static File statusFile ;
    private static String statusFileName = com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_status.ini";
    private static String testFileName = com.eg.EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
    /**
     * Minimum gap before the same key is written again: ten times EgConfigInfo.msecPerMin.
     */
    private static long statusIniUpdateFrequency = 10L * EgConfigInfo.msecPerMin;
    public IniFile egStatusIni = null;
    public IniFile testINI     = null;
    public String syncFlag     = "StatusUpdate";
    public String agentOS      = System.getProperty("os.name") ;
    public final  String NEW_LINE  = System.getProperty("line.separator");
    public String ipStacktrace = "";

    public boolean isLogEnabled = false;
    public boolean isIPReachable = false;
    public boolean isPortOk = false;
    boolean isUpdateStatusFile = false;

    public PortDiscovery pd = null;
    public com.eg.EgDateInfo dateInfo   = null;
    /**
     * Maps each status key to a Long holding the time it was last written; being static, the
     * throttle applies across all instances.
     */
    public static Hashtable log_entries = new Hashtable();

    public EgServerValidator(String args[]) {
        // Each argument has the form "-key:value"; for example "-port:8080" gives key "-port" and
        // value "8080". An argument without a colon leaves an empty key and is ignored, and
        // "-port:" yields an empty value.
        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; i++) {
            String str  = args[i];
	    String key  = "";
	    String value = "";
	    int ind = str.indexOf(":");
	    if (ind > 0) {
	        key	= str.substring(0, ind);
		if (ind + 1 <= str.length())
		    value   = str.substring(ind + 1);
            }
	    // Only the key is trimmed, and it is matched without regard to case. -Database_Server and
	    // -SQL_Port_number also set host and port, and a later argument overrides an earlier one.
	    key = key.trim();

		if (key!= null && key.equalsIgnoreCase("-host"))
                    host = value;
		else if (key!= null && key.equalsIgnoreCase("-port"))
                    port = value;
		else if (key!= null && key.equalsIgnoreCase("-Database_Server"))
                    host = value;
		else if (key!= null && key.equalsIgnoreCase("-SQL_Port_number"))
                    port = value;
		else if (key!= null && key.equalsIgnoreCase("-info"))
                    sid = value;
                }
	    }

            statusFile = new File(statusFileName);
            lastModifiedTime = statusFile.lastModified();
            lastSize         = statusFile.length();

            egStatusIni = new IniFile(statusFileName, true);
            testINI     = new IniFile(testFileName);

           
            pd          = new PortDiscovery();
            dateInfo    = new com.eg.EgDateInfo() ;
            // Status-file logging is on only when AGENT_SETTINGS/error_logging is "true" in any
            // case; otherwise logMsgToStatusFile returns at once.
            String logInfo = testINI.getValue("AGENT_SETTINGS", "error_logging") ;
            if(logInfo!= null && logInfo.equalsIgnoreCase("true")) isLogEnabled = true;
    }

    /**
     * Returns true only when eg_status.ini differs in time or size from the snapshot and was
     * reloaded into egStatusIni. For example, an unchanged time with the size grown from 1200 to
     * 1350 triggers a reload.
     */
    public boolean checkForUpdate(){
        	
	long newTSMod     = statusFile.lastModified();
	long newSize      = statusFile.length();
	boolean isModfied = false;
	if (newTSMod  == lastModifiedTime && lastSize == newSize)
	    return isModfied;
	else {
        // The file is read a second time, and it is reloaded only if this second reading still
        // differs from the snapshot.
        newTSMod = statusFile.lastModified();
        newSize  = statusFile.length();

            if (newTSMod == lastModifiedTime && lastSize == newSize)
		return isModfied;
	    else {
            	// remember the current values and reload the file
               	lastModifiedTime    = statusFile.lastModified();
            	lastSize            = statusFile.length();
                egStatusIni = new IniFile(statusFileName);
		isModfied = true;
            }
         }
        return isModfied;
    } 
    
    public boolean isIPReachable(){
        EgUtilities egUtilities = EgUtilities.createInstance();
        String cmdToRun =  "";
        agentOS = agentOS.toLowerCase();

        
        // These assignments overwrite host for good, so later port checks use the same address;
        // when both flags are set, the WebLogic admin host wins.
        if(isUsingVC == true)
            host = vCenterIp;      
            
       // as we need configured admin host in case of weblogic
       if(isWebLogic == true)
        	host = admin_host;
        
        // Windows always uses nfping, and IPv6 addresses on the Unix-like systems use fping6; on
        // any other OS, cmdToRun stays empty.
        if((agentOS != null) && (agentOS.indexOf("windows") > -1 ))
            cmdToRun = "cmd.exe /c  " + com.eg.EgInstallInfo.getInstallDir() + "/bin/nfping "+ host;
        else if((agentOS != null) && ((agentOS.indexOf("linux") > -1 )  || (agentOS.indexOf("sunos") > -1 ) || (agentOS.indexOf("hpux")>-1 ) ||
                        (agentOS.indexOf("aix")> -1) || (agentOS.indexOf("osf1") > -1)))
        {		//checking if host is a valid ipV6 address
	if(IPV6Helper.validateIPV6(host))
	    	 cmdToRun = com.eg.EgInstallInfo.getInstallDir() +"/bin/fping6 "+ host;
	else
	    	cmdToRun = com.eg.EgInstallInfo.getInstallDir() +"/bin/fping "+ host;
        }
        // Entry 0 is read as the standard-output lines and entry 1 as the error lines.
        ArrayList list     = egUtilities.getExecOutputLines(cmdToRun);
        if(list == null || list.isEmpty() )
           return isIPReachable;           
        else{
            ArrayList stdOut     = (ArrayList)list.get(0) ;
            if(stdOut==null || stdOut.isEmpty())
                return isIPReachable;
            else{   
                    int len          = stdOut.size();                                                                 
                    for(int i=0; i< len; i++ ) {                
                            String message = (String)stdOut.get(i);
                            message    = message.toLowerCase();   
                            if((message != null)  && (message.length() > 0) && (((message.indexOf("alive")) > 0 ) || (message.startsWith("reply")))) {
                            		isIPReachable = true;
                            		break; 
                                }                          
                        }  
                                                             
            // On failure, the first error line is stored in ipStacktrace.
            if(!isIPReachable) {  
                    if(list.size()>=2){                
                        ArrayList errOut     = (ArrayList)list.get(1) ;  
                        if((errOut != null) && (!errOut.isEmpty()))
                                ipStacktrace = (String)errOut.get(0);
                    }                   
              }
                return isIPReachable;
             }
        }
    }
    
    /**
     * WebLogic replaces both host and port with the admin values, and WebSphere then replaces the
     * port with app_port. A null port, or "NULL" in any case, skips the probe and returns the
     * earlier isPortOk. A non-numeric port, including the default "", makes Integer.parseInt throw
     * NumberFormatException.
     */
    public boolean isPortReachable(){
		pd.setTimeOut(250);
			
		if(isWebLogic == true)
			 {
				host = admin_host;
	        	port =admin_port;
			 }
		
		
		if(isWebSphere == true)
			port = app_port;
		
		
		if((port!=null) && (!port.equalsIgnoreCase("NULL"))){
		    int pn    = Integer.parseInt(port);
		    isPortOk = pd.doesSocketExist(host, pn);				
		}
	
		return isPortOk;
	}
        
    /**
     * Probes connector_port on host under the same rules as isPortReachable and shares the
     * isPortOk field with it, so a skipped probe returns whatever the last check left there.
     */
    public boolean isConnectorPortReachable(){  

        pd.setTimeOut(250);
		
        if((connector_port!=null)&& (!connector_port.equalsIgnoreCase("NULL"))){
            int pn   = Integer.parseInt(connector_port);
            isPortOk = pd.doesSocketExist(host, pn);				
        }
        return isPortOk;
    }

    /**
     * Same probe for a port the caller passes as a string, such as "1433"; unless it is null or
     * "NULL", the string must parse as an int.
     */
    public boolean isSpecificPortReachable(String client_provided_portnumber){
        pd.setTimeOut(250);
		
        if((client_provided_portnumber != null)&& (!client_provided_portnumber.equalsIgnoreCase("NULL"))){
            int pn   = Integer.parseInt(client_provided_portnumber);
            isPortOk = pd.doesSocketExist(host, pn);				
        }
        return isPortOk;
    }
    
    /*
	 * this function is use to check whether status file updation is 
	 * required or not based on newtimeValue and oldTimeValue. 
	 */
	
	public boolean checkFileUpdationFlag(String key) {
    
            // A key never written before is always due. Otherwise it becomes due once the gap
            // reaches the frequency: a key written 4 minutes ago gives false, one written 10
            // minutes ago gives true. The answer is also stored in isUpdateStatusFile.
            long currentTimeValue = System.currentTimeMillis();
            isUpdateStatusFile = true; // flag to update status file

            if(log_entries != null && log_entries.containsKey(key)) {
                long oldTimeValue = ((Long) log_entries.get(key)).longValue();
                // check for status file updation
                isUpdateStatusFile = ((currentTimeValue - oldTimeValue) >= statusIniUpdateFrequency);
            }        
            
            return isUpdateStatusFile; 
   }        

  
    
    /**
     * Ignores any subject other than WORKING_TESTS or ERROR_TESTS, and the key must contain a ':'
     * after its last '#'. When the key is due, each branch first deletes matching entries from the
     * other section and saves, then sets the key, saves again and records the write time.
     */
    public synchronized void logMsgToStatusFile(String subject, String key ,String value){
        //Extract and check if the error log flag is enabled for current Agent.
        if(!isLogEnabled)return;

        System.out.println("logMsgToStatusFile subject " +subject + " key "+ key + " value " + value);
        Vector utVectorList     = new Vector();
        Vector argListWorking = egStatusIni.getVariables("WORKING_TESTS", true);
        Vector argListError   = egStatusIni.getVariables("ERROR_TESTS", true);
        Vector delList     = null;
        // get Parameter Config
        String Parameters  = key.substring(key.lastIndexOf("#")+1,key.indexOf(":"));
                        
        if(subject != null && subject.equals("WORKING_TESTS")){
                if(checkFileUpdationFlag(key)){
                delList = new Vector();
                // An error entry is removed when its own segment between the last '#' and the
                // first ':' equals Parameters, so a working result clears every error with that
                // segment.
                if(argListError != null && argListError.size() > 0) {
                    for(int sub=0;sub<argListError.size(); sub++){
                        String str  = (String)argListError.get(sub);
                        String parm = str.substring(str.lastIndexOf("#")+1, str.indexOf(":"));                           
                        if(parm.equals(Parameters))                            
                            delList.add(str);                            

                    }
                    DeleteFromError(delList); 
                }               
        
                egStatusIni.setValue(subject, key, value);
           
                egStatusIni.saveFile(true);
                              
                // Records the write time, so the next write of this key waits a full interval.
                log_entries.put(key, new Long(System.currentTimeMillis()));
            }
                      
         }else if (subject != null && subject.equals("ERROR_TESTS")) {
                if(checkFileUpdationFlag(key)){
                System.out.println("Block for error sets "); 	
                delList = new Vector();                        
                if(argListWorking != null && argListWorking.size() > 0) {
                        for(int sub=0;sub<argListWorking.size(); sub++) {
                            String str  = (String)argListWorking.get(sub);
                            // A working entry is removed when the key starts with that entry's
                            // text before its first ':'; for example, entry "srv#test#cfg1:ok" is
                            // cleared by key "srv#test#cfg1:err".
                            if(key.startsWith(str.substring(0,str.indexOf(":"))))    
                                delList.add(str); 
                            
                        }
                        DeleteFromSucess(delList);                         
        	}

                egStatusIni.setValue(subject, key, value);
                
                egStatusIni.saveFile(true);
                log_entries.put(key, new Long(System.currentTimeMillis()));
            } 
        
        }
       
    
    }
    
    /**
     * Removes each listed key from WORKING_TESTS and saves once after the loop; a null or empty
     * list saves nothing.
     */
    public void DeleteFromSucess(Vector values) {
     
       if((values != null) && (values.size() > 0 )) {
          for(int i=0 ; i < values.size();i++) {
            String key = (String)values.get(i);
            egStatusIni.deleteValue("WORKING_TESTS", key);
          }
        egStatusIni.saveFile(true); 
                
       } 
    }
    
    /**
     * Works like DeleteFromSucess, but on the ERROR_TESTS section.
     */
    public void DeleteFromError(Vector values) {
       if((values != null) && (values.size() > 0 )) {
          for(int i=0 ; i < values.size();i++) {
            String key = (String)values.get(i);
            egStatusIni.deleteValue("ERROR_TESTS", key);
          }
        egStatusIni.saveFile(true); 
       }
    }
    
  	
    /**
     * Prints the stack trace into a string; if that fails, it falls back to the throwable's
     * toString().
     */
    public String getStackTraceAsString(Throwable t){	    
        try{
            StringWriter sw   = new StringWriter();
            PrintWriter  pw   = new PrintWriter(sw);         
            t.printStackTrace(pw);		    
            String temp       = sw.toString();
            pw.close();
            return temp;	   
        }
        catch(Exception ex){
            return t.toString();		
        }            
    }

    /**
     * Gets the UTC time from EgDateInfo and formats it with the same object.
     */
    public String getCurrentTime(){
        long mTime = dateInfo.egetUTCDate(true);
        return  dateInfo.egetDate(mTime);
    }
	
}
