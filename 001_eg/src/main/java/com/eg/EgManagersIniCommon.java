package com.eg;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * It maintains a list of all the managers that a given agent or 
 * manager will send data or relay events to. i.e. eg_managers.ini
 */

public abstract class EgManagersIniCommon
{
    /**
     * constat used for system specific separation 
     */
    final static protected String fileSeparator = System.getProperty("file.separator"); 

	/**
	 * filename of eg_managers.ini
	 */
    protected static String egManagersFile = null;
    
    /**
     * Static, so every instance shares these flags. Once a constructor sets one to true, later
     * constructions never reset it.
     */
    protected static boolean isAgent = false;
    protected static boolean isManager = false;

	/**
	 * list of Managers in the <CODE>eg_managers.ini</CODE> file
	 */
    protected Hashtable otherManagers = new Hashtable();


	/**
	 * this manager, ie, the manager on which the current process in 
	 * running ( belongs ) to.
	 */
    protected EgManagerInfo thisManager = null;

	/**
	 * path of the error log file
	 */
    private String errorLog = null;

   /**
    *  Constructor.  Sets some global stuff as well, based
    *  on realizing whether who we are : the agent or manager.
    */
    protected EgManagersIniCommon(String type)
    {
        // A type other than "agent" or "manager" leaves egManagersFile and errorLog unchanged.
        // errorLog then stays null, and logToErrorFile fails to open its writer.
        if (type.equalsIgnoreCase("agent"))
        {
	          // Static, so the last instance constructed decides the file path for every instance.
	          egManagersFile = new StringBuffer()
		                            .append(EgConfigInfo.egAgentConfigDir)
		                            .append("eg_managers.ini")
		                            .toString();
			                       
	          errorLog = EgConfigInfo.egAgentErrorFile;
	          isAgent = true;
        }
        else if (type.equalsIgnoreCase("manager"))
        {
        	egManagersFile = new StringBuffer()
        	                      .append(EgConfigInfo.egMgrConfigDir)
        	                      .append("eg_managers.ini")
        	                      .toString();
        		                       
        	errorLog = EgConfigInfo.egMgrErrorFile;
        	isManager = true;
        }
    } // Constructor
    
    public abstract void reloadManagersIni ();
    
    /** 
     * Hook for waiting while the file is being written by another
     * process; does nothing here.
     */
    protected void waitIfFileIsBeingReloaded()
    {
    }
    
    protected void logToErrorFile(String mess1, String mess2)
    {
        PrintWriter log;
        try
        {
            // Opened in append mode and closed after each message, so every entry reaches the file
            // at once.
            log = new PrintWriter(new FileWriter(errorLog, true));
        }
        catch (IOException e) 
        {
            System.err.println("Cannot open log file ");
            return;
        }
        EgDateInfo edi = new EgDateInfo();
        String retVal = edi.egetDate();
        // Entry format: "<date> <mess1> : <mess2>".
        log.println(new StringBuffer()
        				 .append(retVal).append(" ").append(mess1)
        				 .append(" : ").append(mess2)
        				 .toString());
        log.close();
   	} // logToErrorFile    
    
} // EgManagersIniCommon
