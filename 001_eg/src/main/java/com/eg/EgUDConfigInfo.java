/*
 * Holds static file and directory paths for the manager and agent, built by appending fixed names
 * to base directories from EgConfigInfo. Constructing an instance on Windows resets monImagesDir,
 * admImagesDir and monDir to the Windows Tomcat directories. Because these fields are static, that
 * change is seen by every later reader.
 */
package com.eg;

public class EgUDConfigInfo extends EgConfigInfo {

    public static String testsFile =  egMgrConfigDir + "eg_udtests.ini";
    public static String layersFile   =  egMgrConfigDir + "eg_udlayers.ini";
    public static String serversFile   =  egMgrConfigDir + "eg_udservers.ini";
    public static String monImagesDir =  egTomcatMonitorDir + "eg_images/eg_layout/eg_icons/";
    public static String admImagesDir =  egTomcatAdminDir + "eg_images/";
    public static String monDir = egTomcatMonitorDir + "/";
    public static String defaultServerImage = "Default_template.gif";

    public static String testsDir =  egMgrConfigDir + "/tests/";
    private static String mgrDir = optEgurkha + "/manager/";
    public static String confDir = mgrDir +"config";
    public static String backupDir = mgrDir +"config.1";
    public static String dbDir = optEgurkha + "/bin/database/";
    public static String mLayerFile = dbDir + "mlayer.sql";
    public static String udDbDir = optEgurkha + "/bin/database/ud/";
    public static String mgrTestDir = optEgurkha + "/manager/config/tests/";
    public static String agentTestDir = optEgurkha + "/lib/";
    public static String testUpdateMgrFile = mgrTestDir + "eg_newtests.ini";
    public static String testUpdateAgtFile = egAgentConfigDir + "eg_newtests.ini";
    /**
     * Field initialisers run after super(entity) and before the constructor body, so Os_Name is
     * already set when the Windows check reads it.
     */
    String Os_Name = System.getProperty("os.name");
    public static String trigFile = optEgurkha + "/bin/database/trigger/NEWTRIG.sql";
    /**
     * Five times the inherited msecPerMin value.
     */
    public static long downTestSleepPeriod = msecPerMin * 5L ;


    public EgUDConfigInfo(String entity)
    {
        super(entity);
        if(Os_Name.startsWith("Windows")){
        monImagesDir = egWinTomcatMonitorDir + "eg_images/eg_layout/eg_icons/";
        admImagesDir = egWinTomcatAdminDir + "eg_images/";
        monDir = egWinTomcatMonitorDir + "/";
        }

    }


    public String getTablesFile()
    {
        // The config directory is joined directly to the inherited table file name, with no
        // separator added.
        return egMgrConfigDir + egTablesConfigFile;
    }

}
