/*
 * Holds process-wide settings as public static fields: status labels in long and one-letter forms,
 * install-relative directory and file paths, separators, and periods in milliseconds. An instance
 * is built for either the agent or the manager role. Its one-argument getters join the agent or
 * manager config directory with a file name, and the no-argument getters pass the stored role to
 * them. Instances also append timestamped lines to the role's error log, which is handed off for
 * rotation near one megabyte, and compare a dotted version string with the built-in version.
 * Static helpers classify status strings and map one-letter agent states to full manager labels.
 */
package com.eg;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class EgConfigInfo
{
    public static long minSleep = 50;
    public static String dbType="sql";

    // Priority Labels 
    public static String LOW_PRIORITY         = "LOW";
    /**
     * The long medium label is the text INTERMEDIATE, while INTERMEDIATE_PRIORITY holds MEDIUM.
     * isMedium accepts both, and convertAgentToMgrState maps the letter M to this field's value.
     */
    public static String MEDIUM_PRIORITY      = "INTERMEDIATE";
    public static String INTERMEDIATE_PRIORITY = "MEDIUM";
    public static String HIGH_PRIORITY        = "HIGH";
    public static String BAD_STATE            = "BAD";
    public static String GOOD_STATE           = "GOOD";
    public static String UNKNOWN_STATE        = "UNKNOWN";
    public static String NONE_STATE           = "NONE";
    public static String NORMAL_STATE         = "NORMAL";

    /**
     * One-letter forms of the long labels above. The is... helpers accept either form, and
     * convertAgentToMgrState turns each letter into its long label.
     */
    public static String AG_LOW_PRIORITY      = "L";
    public static String AG_HIGH_PRIORITY     = "H";
    public static String AG_MEDIUM_PRIORITY   = "M";
    public static String AG_BAD_STATE         = "B";
    public static String AG_GOOD_STATE        = "G";
    public static String AG_UNKNOWN_STATE     = "U";
    public static String AG_NONE_STATE        = "N";
    
    public static String alarmCompConcatenator = "/";
    
    /**
     * Built with new String, so this is a distinct object rather than the interned literal. Code
     * that locks on it cannot collide with other code that locks on the same literal.
     */
    public static final String somethingToSyncOn = new String("");
    public static boolean isManagerStarting = true;
    
    /**
     * Static, so every instance and thread sees the same table. Hashtable methods are
     * synchronized, and it takes neither null keys nor null values.
     */
    public static Hashtable isConfigStoredForThisMgr = new Hashtable();
    public static Hashtable isIniDownloadRequired = new Hashtable();
    
    // Directory names for different components
    public static String optEgurkha    = EgInstallInfo.getInstallDir();
    /**
     * Static fields initialise in textual order, so every path built from optEgurkha must stay
     * below its declaration. Moved above it, they would see null and produce paths that start with
     * the text null.
     */
    public static String varEgurkha    = optEgurkha;
    public static String homeDir       = optEgurkha;
    public static String egTomcatWorkDir = optEgurkha + "/manager/tomcat/work/";
    public static String egTomcatAdminDir = optEgurkha + "/manager/tomcat/webapps/final/admin/";
    public static String egHelpDir = optEgurkha + "/manager/tomcat/webapps/final/eghelp";
    public static String egTomcatMonitorDir = optEgurkha + "/manager/tomcat/webapps/final/monitor/";
    public static String egTomcatReporterDir = optEgurkha + "/manager/tomcat/webapps/final/reporter/";
    public static String egTomcatConfigDir = optEgurkha + "/manager/tomcat/webapps/final/config/";
    public static String egMgrTestsDir = optEgurkha + "/manager/config/tests/";
    public static String egMgrConfigDir = optEgurkha + "/manager/config/";
    public static String egMgrConfigBackupDir = optEgurkha + "/manager/config/backup/";
    public static String egAgentConfigDir = optEgurkha + "/agent/config/";
    
    // Filenames for different config files 
    public static String egDbConfigFile = "eg_db.ini";
    public static String egDbSizeFile = "eg_dbsize.ini";
    public static String egDbaseConfigFile = "eg_dbase.ini";
    public static String egThresholdConfigFile = new String("eg_thresholds.ini");
    public static String egSpecsConfigFile = "eg_specs.ini";
    public static String egAgentConfigFile = new String("eg_agents.ini");
    public static String egManagerConfigFile = "eg_managers.ini";
    public static String egMappingConfigFile = "eg_mapping.ini";
    public static String egInfoGroupFile = new String("eg_infogroup.ini");
    public static String egMailAlertIni = new String ("eg_mailalert.ini");
    public static String egAgentAutoUpgradeConfigFile = new String("eg_autoupgrade.ini");
    public static String egVmIni=new String("eg_vm.ini");
    public static String egExcaliburConfigFile = new String("eg_excalibur.ini");

    public static String egDiscoveryHelperFile = "eg_DiscoveryHelper.ini";
    public static String egWebServiceConfigFile = "eg_webservices.ini";
    public static String egDisableConfigFile = new String("eg_disable.ini");
    public static String egDiscoveryConfigFile = new String("eg_discover.ini");
    public static String egTopologyConfigFile = "eg_topology.ini";
    public static String egServicesConfigFile = "eg_services.ini";
    public static String egTestConfigFile = "eg_tests.ini";
    public static String egManagementConfigFile = "eg_management.ini"; 
    public static String egTablesConfigFile = "eg_tables.ini";
    public static String egAggregateConfigFile = "eg_aggregate.ini";
    public static String egCompositeConfigFile = "eg_composite.ini";
    public static String egSetupFile = "eg_setup.ini";
    public static String egExtFile  = new String("eg_external.ini");
    public static String egVirtualFile = "eg_virtual.ini";
    public static String egTestInfoFile  = new String("eg_testinfo.ini");
    public static String egReportConfigFile = "eg_report.ini";
        
    // Files to store debug information    
    public static String egDebugFile = optEgurkha + "/tmp/eg_debug";

    // Directories where various temporary information is stored on the 
    // agent and the manager
    public static String egAgentDataDir = varEgurkha + "/agent/data/";
    public static String egManagerDataDir = varEgurkha + "/manager/data/";
    public static String egAgentErrorFile = varEgurkha + "/agent/logs/error_log";
    public static String egMgrErrorFile = varEgurkha + "/manager/logs/error_log";
    public static String egMgrThresholdDir = varEgurkha + "/manager/";
    public static String egAgentThresholdDir = varEgurkha + "/agent/threshold/";
    public static String egNwDiscFile = optEgurkha + "/manager/config/eg_net.ini";

    /**
     * Only a file name. getThresholdTrackingFile prefixes it with egAgentThresholdDir for the
     * agent or egMgrThresholdDir for the manager.
     */
    public static String egThresholdTrackingFile    = ".threshold";

    public static String egTrendTrackingFile = optEgurkha + "/manager/.trend";

    public static String egDiscTrackingFile = new String (optEgurkha + 
                                    "/manager/config/.discovery");
    
    public static String egDiscTrackingFile2 = new String (optEgurkha + 
                                    "/manager/config/.discover_write");
    
    public static String egHelpTrackingFile = new String (optEgurkha + 
            "/manager/config/eg_help.xml");

    public static String egMailTrackingFile = new String (optEgurkha + 
                                        "/manager/.mailMgr");
    public static String egConfigMailTrackingFile = new String (optEgurkha + 
                                        "/manager/.configMailMgr");

    public static String egThreshMgrFile = new String (optEgurkha + 
                                        "/manager/.threshMgr");
    public static String egTrendMgrFile = new String (optEgurkha + 
                                        "/manager/.trendMgr");
    /**
     * Derived from egAgentDataDir, so it must stay below that field, giving the agent data
     * directory plus web_adapter_LOCK.
     */
    public static String webAdapterLockFile = egAgentDataDir + "web_adapter_LOCK";


    public static String egWorkFile = new String(optEgurkha + 
                                           "/manager/.work");
    public static String  tmpDir = optEgurkha + "/tmp/";
    
    /**
     * Chosen by the constructor: the agent error_log path for the role agent, otherwise the
     * manager one. logToErrorFile writes here.
     */
    public String egErrorLog = null;

   /**
   *    Either "agent" or "manager"; selects whether the getters without
   *    an argument return the agent or the manager config file.
   *    The no-argument constructor sets it to "manager".
   *
   *    Usage:   String file = (new EgConfigInfo("manager")).getAggregateFile();
   *    or 	   EgConfigInfo config = new EgConfigInfo();
   *    	   String file = config.getAgentsFile("agent");
   */
  			   
	public String whoami;

  	/**
  	 * Prints the built-in version; with the current value 620 the output is 6.2.0.
  	 */
  	public static void main(String[]args){
  		EgConfigInfo config1=new EgConfigInfo();
  		System.out.println(config1.getVersion());
 	}
   
    /**
     * Defaults to the manager role, so the no-argument getters return manager config paths and
     * logging goes to the manager error log.
     */
    public EgConfigInfo ()
    {
	egErrorLog = egMgrErrorFile;
	whoami = "manager";
    }

    /**
     * The role is stored exactly as given. Only the exact text agent selects the agent error log,
     * and a null who throws NullPointerException at the equals call.
     */
    public EgConfigInfo (String who)
    {
	if (who.equals("agent"))
	    egErrorLog = egAgentErrorFile;
	else
	    egErrorLog = egMgrErrorFile;
	    
	whoami = who;
    }

    /**
     * Unlike the other getters, this one matches agent in any letter case.
     * egMaintenancePeriodsFile is declared far below, which is fine because method bodies run only
     * after class initialisation.
     */
    public String getMaintenancePeriodsFile(String which) {
	if (which.equalsIgnoreCase("agent")) 
	  return egAgentConfigDir + egMaintenancePeriodsFile;
    	else
  	  return egMgrConfigDir + egMaintenancePeriodsFile;
    }
    
    public String getSetupFile() {
    	return egMgrConfigDir + egSetupFile;
    }
    
	public String getSetupFile(String which) {
		return egMgrConfigDir + egSetupFile;
	}
    // version number; each digit becomes one dotted part
    private int dragon=620;
    /**
     * Puts a dot after each decimal digit of the stored number and then drops the last dot. For
     * 620: temp is 620, dist grows to 6.2.0. and is cut to 6.2.0.
     */
    public String getVersion(){
    	String temp=dragon+"";
    	String dist="";
    	for (int iter=0;iter<temp.length();iter++){
    		dist=dist+temp.charAt(iter)+".";
    	}
    	return dist.substring(0,dist.length()-1);
    }
    /**
     * Removes the dots, right-pads with zeros to the digit count of the stored number, and accepts
     * if the stored number is at most the result. 6.2 gives 62, padded to 620, which is accepted.
     * 6.1.9 gives 619, which is rejected. 7 gives 700, which is accepted. An empty string pads to
     * 000 and is rejected. Non-numeric text fails parseInt and returns false, and a null version
     * throws at indexOf.
     */
    public boolean approveVersion(String version){
   	String temp="";
   	int i=0;
   	while((i=version.indexOf("."))>=0){
   		temp=temp+version.substring(0, i);
   		version=version.substring(i+1);
   	}
   	temp=temp+version;
   	int diff=(dragon+"").length()-temp.length();
   	if(diff>0){
   		for (int iter=0;iter<diff;iter++){
   			temp=temp+"0";
   		}
   	}
   	int intVersion=0;
   	try{
   	intVersion=Integer.parseInt(temp);
   	}
   	catch(Exception e){
   		return false;
   	}
   	if(dragon<=intVersion) return true;
   	else return false;
    }
    
  public String[] getTestsForTarget(String path){
	return null;
  }

    public String getExtFile() {
	return egMgrConfigDir + egExtFile;
    }
    public String getVirtualFile() {
    	return egMgrConfigDir + egVirtualFile;
    }
    public String getConfigTestsFile(){
	return egConfigFilePath;
    }

    /**
     * Each no-argument getter below passes the role stored at construction to its one-argument
     * form, so the same object always resolves to the same side.
     */
    public String getSpecsFile() {
	return getSpecsFile(whoami);
    }

    /**
     * Only the exact, case-sensitive text agent picks the agent config directory. Any other value,
     * such as Agent or manager, picks the manager one, and a null throws NullPointerException. For
     * agent the result is optEgurkha + /agent/config/eg_specs.ini.
     */
    public String getSpecsFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egSpecsConfigFile;
	else
	    return egMgrConfigDir + egSpecsConfigFile;
    }

    public String getAggregateFile() {
	return getAggregateFile(whoami);
    }

    public String getAggregateFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egAggregateConfigFile;
	else
	    return egMgrConfigDir + egAggregateConfigFile;
    }

    public String getExternalFile() {
	return getExternalFile(whoami);
    }

    public String getExternalFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egExtFile;
	else
	    return egMgrConfigDir + egExtFile;
    }

    public String getDisableFile() {
	return getDisableFile(whoami);
    }

    /**
     * Static, unlike its neighbours, so callers without an instance can resolve the disable file
     * by passing the role.
     */
    public static String getDisableFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egDisableConfigFile;
	else
	    return egMgrConfigDir + egDisableConfigFile;
    }

    public String getTestInfoFile() {
	return getTestInfoFile(whoami);
    }
    public String getTestInfoFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egTestInfoFile;
	else
	    return egMgrConfigDir + egTestInfoFile;
    }

    public String getServicesFile() {
	return getServicesFile(whoami);
    }

    public String getServicesFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egServicesConfigFile;
	else
	    return egMgrConfigDir + egServicesConfigFile;
    }

    /**
     * One fixed path under the manager directory, whatever the role.
     */
    public String getTrendTrackingFile() {
	return egTrendTrackingFile;
    }

    public String getThresholdTrackingFile() {
	return getThresholdTrackingFile(whoami);
    }

    /**
     * The two sides use different directories: agent/threshold/ for the agent, and the manager
     * directory itself for the manager, giving /manager/.threshold.
     */
    public String getThresholdTrackingFile(String which) {
	if (which.equals("agent"))
	    return egAgentThresholdDir + egThresholdTrackingFile;
	else
	    return egMgrThresholdDir + egThresholdTrackingFile;
    }

    public String getAgentsFile() {
	return getAgentsFile(whoami);
    }

    public String getAgentsFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egAgentConfigFile;
	else
	    return egMgrConfigDir + egAgentConfigFile;
    }

    public String getDbFile() {
	return getDbFile(whoami);
    }

    public String getCompositeFile() {
	return getCompositeFile(whoami);
    }

    public String getDbFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egDbConfigFile;
	else
	    return egMgrConfigDir + egDbConfigFile;
    }

    public String getCompositeFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egCompositeConfigFile;
	else
	    return egMgrConfigDir + egCompositeConfigFile;
    }

    public String getDiscoveryFile() {
	return getDiscoveryFile(whoami);
    }

    public String getDiscoveryFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egDiscoveryConfigFile;
	else
	    return egMgrConfigDir + egDiscoveryConfigFile;
    }

    public String getThresholdsFile() {
	return getThresholdsFile(whoami);
    }

    public String getThresholdsFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egThresholdConfigFile;
	else
	    return egMgrConfigDir + egThresholdConfigFile;
    }

    public String getTestsFile() {
	return getTestsFile(whoami);
    }

    public String getTestsFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egTestConfigFile;
	else
	    return egMgrConfigDir + egTestConfigFile;
    }
    
    public String getAutoUpgradeFile(){
    	return getAutoUpgradeFile(whoami);
    }
    /**
     * With no else branch, any value other than agent falls through to the manager path, the same
     * as the if/else getters.
     */
    public String getAutoUpgradeFile(String which){
    	if(which.equals("agent"))
    		return egAgentConfigDir+egAgentAutoUpgradeConfigFile;
    	return egMgrConfigDir+egAgentAutoUpgradeConfigFile;
    }
    public String getManagementFile() {
	return getManagementFile(whoami);
    }

    public String getManagementFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egManagementConfigFile;
	else
	    return egMgrConfigDir + egManagementConfigFile;
    }
    
    /**
     * Has no no-argument form, so callers must always name the side.
     */
    public String getManagerIniFile(String which) {
    	if (which.equals("agent"))
    	    return egAgentConfigDir + egManagerConfigFile;
    	else
    	    return egMgrConfigDir + egManagerConfigFile;
        }


    public String getTopologyFile() {
	return getTopologyFile(whoami);
    }

    public String getTopologyFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egTopologyConfigFile;
	else
	    return egMgrConfigDir + egTopologyConfigFile;
    }


    public String getWebServiceFile() {
	return getWebServiceFile(whoami);
    }

    public String getWebServiceFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egWebServiceConfigFile;
	else
	    return egMgrConfigDir + egWebServiceConfigFile;
    }
    
    public String getDiscoveryHelperFile() {
    	return getDiscoveryHelperFile(whoami);
    }

    public String getDiscoveryHelperFile(String which) {
    	if (which.equals("agent"))
    	    return egAgentConfigDir + egDiscoveryHelperFile;
    	else
    	    return egMgrConfigDir + egDiscoveryHelperFile;
        }
    
    public String getExcaliburFile(String which) {
    	if (which.equals("agent"))
    	    return egAgentConfigDir + egExcaliburConfigFile;
    	else
    	    return egMgrConfigDir + egExcaliburConfigFile;
        }

    public String getTablesConfigFile() {
	return getTablesConfigFile(whoami);
    }

    public String getTablesConfigFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egTablesConfigFile;
	else
	    return egMgrConfigDir + egTablesConfigFile;
    }

    /**
     * Always resolves under the manager config directory.
     */
    public String getReportConfigFile() {
	    return egMgrConfigDir + egReportConfigFile;
    }

    public String getHostName ()
    {
	return EgInstallInfo.getHostName();
    }


    /**
     * Appends a fixed suffix, so eg_db.ini becomes eg_db.ini_LOCK. A null name yields null_LOCK
     * through string concatenation.
     */
    public String toLockFile (String dbFileName)
    {
	return dbFileName + "_LOCK";
    }

    /**
     * Uses ERROR as the code.
     */
    public void logToErrorFile (String message, String programLabel)
    {
	logToErrorFile ("ERROR", message, programLabel);
    }

    /**
     * Synchronized on this instance only, so calls through one object do not interleave their
     * rotation and writes. Separate instances can still write the same log at once. Each call
     * opens, writes one line and closes the file.
     */
    public synchronized void logToErrorFile (String errCode, String message, String programLabel)
    {
	
	 File f_tmp;
		
		f_tmp = new File(egErrorLog);

		// rotate the log once it reaches about 1 MB
		if (f_tmp != null) {
			// At 1,000,000 bytes or more, the log path and that path plus .1 are passed to
			// EgInstallInfo.fileRename before writing. Any exception from it is ignored, and the
			// write goes ahead either way.
			if (f_tmp.length() >= 1000000) {
				try {
					EgInstallInfo.fileRename(egErrorLog, egErrorLog + ".1");
				} catch (Exception e) {}
			}
		}
	
	PrintWriter out = null;
	// Taken before the file is opened, so the timestamp marks the call, not the moment of writing.
	String timeCode = getDateAndTime(new Date());
	
	try {
	    // The true flag opens the file in append mode, so earlier entries are kept. If it cannot
	    // be opened, only a notice goes to standard error and the message is lost.
	    out = new PrintWriter (new FileWriter (egErrorLog, true));	    
        } catch (Exception e) {
	    System.err.println ("Cannot open log file " + egErrorLog);
	    return;
	}
	
	// Each entry is one space-separated line: timestamp, code, message, then program label.
	out.println (new String (timeCode + " " + errCode + " " + message + 
				 " " + programLabel));
	
	// Closing flushes the PrintWriter; without it the line could stay buffered and never reach the
	// file.
	out.close();
    }


    private String getDateAndTime (Date date) {

        // Day/month/year with a 24-hour clock to the second, in the JVM's default time zone. A new
        // formatter is built on every call, since SimpleDateFormat is not thread-safe to share.
        return(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(date));
    }
	
    public String getRouteFile(String which) {
	if (which.equals("agent"))
	    return egAgentConfigDir + egRouteConfigFile;
	else
	    return egMgrConfigDir + egRouteConfigFile;
    }
    /**
     * Resolves the same file as getControlsFile, egControlsConfigFile.
     */
    public String getControlFile(String which) {
    if (which.equals("agent"))
        return egAgentConfigDir + egControlsConfigFile;
    else
        return egMgrConfigDir + egControlsConfigFile;
	}
    public String getControlsFile(String which) {
    if (which.equals("agent"))
        return egAgentConfigDir + egControlsConfigFile;
    else
        return egMgrConfigDir + egControlsConfigFile;
	}
    

    // useful static functions!
    public static boolean isBadOrUnknown(String status) {
    	// True for any label isBad or isUnknown accepts, and false for null because both return
    	// false on null.
    	if (isBad(status)) return true;
    	return isUnknown(status);
    }
    public static boolean isUnknown(String status) {
        // Null counts as not unknown rather than throwing. The same null rule holds in every is...
        // helper below.
        if (status == null) return false;
        return (status.equals(EgConfigInfo.UNKNOWN_STATE) || 
                status.equals(EgConfigInfo.AG_UNKNOWN_STATE));

    }


    public static boolean isBad(String status) {
        if (status == null) return false;
        // Accepts the long labels LOW, INTERMEDIATE, HIGH and BAD and the letters L, M, B and H.
        // All comparisons are exact and case-sensitive.
        return (status.equals(EgConfigInfo.LOW_PRIORITY) ||
                status.equals(EgConfigInfo.MEDIUM_PRIORITY) ||
                status.equals(EgConfigInfo.HIGH_PRIORITY) ||
                status.equals(EgConfigInfo.BAD_STATE) ||
                status.equals(EgConfigInfo.AG_LOW_PRIORITY) ||
                status.equals(EgConfigInfo.AG_MEDIUM_PRIORITY) ||
                status.equals(EgConfigInfo.AG_BAD_STATE) ||
                status.equals(EgConfigInfo.AG_HIGH_PRIORITY));

    }

    public static boolean isGood(String status) {
        if (status == null) return false;
        // NONE and N count as good here, next to GOOD and G.
        return (status.equals(EgConfigInfo.GOOD_STATE) ||
                status.equals(EgConfigInfo.NONE_STATE) ||
                status.equals(EgConfigInfo.AG_GOOD_STATE) ||
                status.equals(EgConfigInfo.AG_NONE_STATE));

    }

    public static boolean isHigh(String status) {
        if (status == null) return false;
        return (status.equals(EgConfigInfo.HIGH_PRIORITY) ||
                status.equals(EgConfigInfo.AG_HIGH_PRIORITY));

    }

    public static boolean isNormal(String status) {
        if (status == null) return false;
        // Compares with a literal whose text equals NORMAL_STATE, so changing that field alone
        // does not change this test.
        return status.equals("NORMAL");
    }

    public static boolean isLow(String status) {
        if (status == null) return false;
        return (status.equals(EgConfigInfo.LOW_PRIORITY) ||
                status.equals(EgConfigInfo.AG_LOW_PRIORITY));

    }

    public static boolean isMedium(String status) {
        if (status == null) return false;
        // Accepts INTERMEDIATE, MEDIUM and M, so both medium label texts pass.
        return (status.equals(EgConfigInfo.MEDIUM_PRIORITY) ||
                status.equals(EgConfigInfo.AG_MEDIUM_PRIORITY) ||
                status.equals(EgConfigInfo.INTERMEDIATE_PRIORITY));

    }
    public static boolean isOnlyBad(String status) {
        if (status == null) return false;
        // Narrower than isBad: only BAD and B pass, not the priority labels.
        return (status.equals(EgConfigInfo.BAD_STATE) ||
                status.equals(EgConfigInfo.AG_BAD_STATE));
    }
               
    /**
     * Maps each agent letter to its manager label: G to GOOD, U to UNKNOWN, L to LOW, M to
     * INTERMEDIATE, H to HIGH and N to NONE. Both B and BAD in any case become HIGH. Any other
     * text, including long labels already converted, passes through unchanged, and null returns
     * null.
     */
    public static String convertAgentToMgrState(String agentState) {
        if (agentState == null) return null;
        if (agentState.equals(EgConfigInfo.AG_GOOD_STATE))
            return EgConfigInfo.GOOD_STATE;
        else if (agentState.equals(EgConfigInfo.AG_UNKNOWN_STATE))
            return EgConfigInfo.UNKNOWN_STATE;
        else if (agentState.equals(EgConfigInfo.AG_LOW_PRIORITY))
            return EgConfigInfo.LOW_PRIORITY;
        else if (agentState.equals(EgConfigInfo.AG_MEDIUM_PRIORITY))
            return EgConfigInfo.MEDIUM_PRIORITY;
        else if (agentState.equals(EgConfigInfo.AG_HIGH_PRIORITY))
            return EgConfigInfo.HIGH_PRIORITY;
        else if (agentState.equals(EgConfigInfo.AG_BAD_STATE) ||
                agentState.equalsIgnoreCase("BAD"))
            return EgConfigInfo.HIGH_PRIORITY;
        else if (agentState.equals(EgConfigInfo.AG_NONE_STATE))
            return EgConfigInfo.NONE_STATE;
        else
            return agentState;
    }

    public String getMailTrackingFile() {
        return egMailTrackingFile;
    }
    
    public String getConfigMailTrackingFile() {
        return egConfigMailTrackingFile;
    }

    
    public String getThreshMgrFile() {
        return egThreshMgrFile;
    }


    public String getTrendMgrFile() {
        return egTrendMgrFile;
    }



    public static String egMgrUrl = "/final/servlet/";
    public static String egRouteConfigFile = "eg_route.ini";
    public static String egFinalImagesDir = optEgurkha + "/manager/tomcat/webapps/final/images/component_icons/";
    public static String egMgrConfigBackDir = optEgurkha + "/manager/configbkp/";
    public static String egMaintenancePeriodsFile = "eg_maintenance.ini";

    /**
     * Used as the default info value on the line below, so the two stay equal unless one is
     * reassigned.
     */
    public static String infoFieldSeparator = "+";
    public static String defaultPort = "NULL";
    public static String defaultInfo = infoFieldSeparator;
    public static String defaultSite = "NULL";
    public static String defaultDirection = "N";

    // Time units in milliseconds
    public static long msecPerDay  = 86400000L;
    /**
     * Derived as 60 minutes of 60,000 ms each; msecPerDay is 24 of these, 86,400,000.
     */
    public static long msecPerHour = 3600000L;
    public static long msecPerMin  = 60000L;

    public String licenseFile = optEgurkha + "/bin/license";
    public static String problemDescSeparator = ",";
    public static String siteAndInfoSeparator = "|";

    public  static long alarmTableCheckPeriod = 3*msecPerMin;
    public  static long ccmTableCheckPeriod = 3*msecPerMin;
    /**
     * The long operand makes the product long arithmetic: 365 times 86,400,000 is 31,536,000,000
     * ms, beyond the int range.
     */
    public static long metaTestCleanUpPeriod = 365*msecPerDay;
    public static long agentUpdatePeriod = 60*msecPerMin;
    public static long retryPeriod = 5*msecPerMin;
    public static long thresholdUpdatePeriod = 1*msecPerHour;
    /**
     * One hour split in three: 3,600,000 / 3 = 1,200,000 ms, which is 20 minutes.
     */
    public static long thresholdRetryPeriod = msecPerHour/3;
    public static long managerUpdatePeriod = 1*msecPerMin;
    public static long snmpTrapUpdatePeriod = 5*msecPerMin;
    public static long getResponseCodeTimeout = 1*msecPerMin;
    public static long testInfoUpdatePeriod = 1*msecPerDay;

    // Startup periods
    public static long initialSleepPeriod      = 2*msecPerMin;// Initial sleep period before first poll
    public static long maxSleepPeriod          = 1*msecPerDay;// Maximum sleep period at startup

    public static boolean stopDiscovery = false;

    public static String egWinTomcatWorkDir = optEgurkha + "/manager/jakarta-tomcat-3.2.1/work/";
    public static String egWinTomcatAdminDir = optEgurkha + "/manager/jakarta-tomcat-3.2.1/webapps/final/admin/";
    public static String egWinTomcatMonitorDir = optEgurkha + "/manager/jakarta-tomcat-3.2.1/webapps/final/monitor/";
    public static String egConfigFilePath = optEgurkha + "/manager/config/eg_configtests.ini";
    public static String egControlsConfigFile = "eg_controls.ini";
    
    public int maxNumWebSites = 10;
    public int maxCategories = 15;
    public int maxAliasSites = 6;

    // Active agent constants
    public static boolean agentGenerateFlag = false;
    public static String SNMPTRAPLOGPATH = optEgurkha + "/agent/snmptrapd/log/snmptrapd.log";
	
}
