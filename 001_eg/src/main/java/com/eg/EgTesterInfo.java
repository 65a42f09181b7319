/*
 * Supplies agent and manager settings read from an INI test configuration file, parsing each raw
 * value into a typed result with a fallback default. All state is static, so every instance shares
 * one parsed IniFile, its path, a snapshot of the file's size and modification time, and derived
 * tables such as the global thresholds, encrypted descriptors and the all-immediate flag. The
 * constructor must run first; it loads the file once, and the first component name decides which
 * configuration directory is used. Most getters call checkForUpdate, which reloads the file and
 * rebuilds the derived state when its size or time has changed. They then read one key while
 * holding the syncString lock.
 */
package com.eg;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgTesterInfo 
{
    /**
     * Parsed test configuration. checkForUpdate replaces it with a new IniFile on every reload,
     * and the getters read it under syncString.
     */
    private static IniFile testsFilePtr = null;
    /**
     * Parsed eg_format.ini, loaded only when the first component name is manager. It stays null
     * otherwise and is assigned nowhere else, so DefaultDDEnabledTypes and DefaultDDEnabledTests
     * return empty lists on the agent side.
     */
    private static IniFile formatFilePtr = null;
    /**
     * Component name given to the first constructor. It is used as the STOP_EG key and passed to
     * EgConfigInfo and EgThresholdInfo.
     */
    private static String entity = null;
    /**
     * Full path of the tests file. A non-null value also serves as the double-checked flag showing
     * that the one-time load in the constructor has happened.
     */
    private static String testsFileName = null;
    private static String formatFileName = null;
    private static File testsFile = null;
    /**
     * Modification time and size recorded at the last load. checkForUpdate reloads when either one
     * differs from the file on disk.
     */
    private static long lastModifiedTime, lastSize;
    /**
     * Tests flagged true or yes in GLOBAL_THRESHOLDS, rebuilt on each load; null when that section
     * has no keys.
     */
    private static ArrayList globalThresholdList = null;

    /**
     * Maps descriptor names from DEFAULT_ENCRYPTED_DESCRIPTORS to Boolean true. It is updated in
     * place, so a caller holding the table from getEncryptedDescriptors sees later reloads.
     */
    private static Hashtable encryptedDesc = new Hashtable();
    /**
     * Lazy caches of the DESCRIPTOR_DETAILS and ALLOW_NEGATIVE_VALUES sections. Each reload clears
     * them, and their getters refill them on the next call.
     */
    private static Hashtable descriptorValues = new Hashtable();
    private static Hashtable allowNegativeValues = new Hashtable();

    /**
     * Result of the AllImmediateThresholds setting, recomputed on every load.
     */
    private static boolean allImmediate = false;
    /**
     * Lock object guarding access to the shared IniFile pointers and caches. new String creates a
     * separate object from the interned literal, so other code locking the literal "sentinel" does
     * not share this monitor.
     */
    private static String syncString = new String("sentinel");

    /**
     * Runs a manager-side load and reads the disabled trend tests, discarding the result. The list
     * allocated first is replaced by the returned one.
     */
    public static void main(String[] args)
    {
	EgTesterInfo info = new EgTesterInfo("manager");
	ArrayList disabledTests = new ArrayList();
	disabledTests = info.getDisabledTrendTests();
    }

    /** Constructor: Loads the test config info for the given entity
     *
     * @param componentName "agent" or "manager"
     */
    public EgTesterInfo(String componentName) 
    {
        ///////////////// Fill testsFile pointer.. to read from
	if (testsFileName == null) 
        {
	    // Double-checked initialization: the unlocked test avoids locking once the file is loaded,
	    // and the second test inside the lock stops a thread that was waiting from loading again.
	    // Because testsFileName is static, only the first instance's component name picks the
	    // directory. Later instances reuse that file whatever name they pass.
	    synchronized (syncString)
	    {
		if (testsFileName == null) 
		{
                    // Clears the lazy caches before the first load so they are built from this
                    // file.
                    descriptorValues.clear();
                    allowNegativeValues.clear();
                    
		    this.entity = componentName;
	    
		    EgConfigInfo mConfig = new EgConfigInfo(entity);

		    // Only an exact, case-sensitive agent selects the agent directory. Any other name,
		    // including Agent, uses the manager directory.
		    if (componentName.equals("agent"))
			testsFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egTestConfigFile);
		    else
			testsFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egTestConfigFile);

		    testsFile = new File(testsFileName);
		    // The snapshot is taken before the file is parsed. A change made during parsing then
		    // differs from it and is picked up by the next checkForUpdate.
		    lastModifiedTime = lastModified();
		    lastSize = lastSize();
	    
		    // Unlike the directory choice above, the format file is loaded for manager in any
		    // letter case.
		    if (componentName.equalsIgnoreCase("manager")) 
		    {
			formatFileName = new String (EgConfigInfo.egMgrConfigDir + "eg_format.ini");
			formatFilePtr = new IniFile(formatFileName);
		    }
	    
		    testsFilePtr = new IniFile(testsFileName);
	    
		    // Both helpers read testsFilePtr, so they must run after it is assigned.
		    updateGlobalThresholds();
                    updateEncryptedDescriptors();

		    String value = testsFilePtr.getValue("AGENT_SETTINGS", "AllImmediateThresholds");
		    // Any non-empty value other than false or no, in any case, turns the flag on. For
		    // example 1 or on gives true, while a missing key gives false.
		    if (value != null && value.length() != 0 && (!value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("no"))) 
		    {
			allImmediate = true;
		    } 
		    else 
		    {
			allImmediate = false;
		    }
		}
	    }
	}
    }

    /**
     * Returns ClockSyncTimeForEsxUptime multiplied by 60 when it is zero or more, so 5 gives
     * 300.0. A negative value such as -1 passes through unchanged, and a missing or unparseable
     * value gives 300.
     */
    public double getEgTimesyncforEsxUptime() 
    {
	double egTimesyncforEsxUptime = 300;
	String Timeforesxuptime = null;	
	String theConstant = null;

	checkForUpdate();
	synchronized(syncString)
	{
	    theConstant = testsFilePtr.getValue("AGENT_SETTINGS", "ClockSyncTimeForEsxUptime");
	}

	if (theConstant != null && theConstant.length() != 0)
	{
	    try
	    {
		Timeforesxuptime = theConstant;

		if (Double.parseDouble(Timeforesxuptime) < 0)
                {
                    egTimesyncforEsxUptime = Double.parseDouble(Timeforesxuptime); 
                }
		else
                {
                    egTimesyncforEsxUptime = Double.parseDouble(Timeforesxuptime)*60; 
                }
	    }
	    catch (Exception e)
	    {
		egTimesyncforEsxUptime = 300;
	    }
	}
	else
	{
	    egTimesyncforEsxUptime = 300;
	}

	return egTimesyncforEsxUptime;
    }

    /**
     * Returns TimeoutforVMusedPool multiplied by 1000, so 600 gives 600000. A missing or
     * unparseable value gives 900000.
     */
    public long getTimeoutforVMusedPool()
    {
	String theConstant = null;	
	long vmusedpooltimeout = 900*1000;
	checkForUpdate();
	synchronized(syncString)
	{
	    theConstant = testsFilePtr.getValue("AGENT_SETTINGS", "TimeoutforVMusedPool");
	}
	if (theConstant != null && theConstant.length() != 0)
	{
	    try
	    {
		vmusedpooltimeout = Long.parseLong(theConstant)*1000;
	    }
	    catch (Exception e)
	    {
		vmusedpooltimeout =  900*1000; 
	    }
	}
	else
	{
	    vmusedpooltimeout =  900*1000; 
	}
	return vmusedpooltimeout;
    }

    /**
     * Section names of the tests file, read after a reload check.
     */
    public String[] getAllSections() 
    {
	checkForUpdate();
	synchronized(syncString)
	{
	    return testsFilePtr.getSubjects();
	}
    }
    
    /**
     * Key names inside one section, in the order IniFile.getVariables supplies them.
     */
    public String[] getAllVars(String sectName) 
    {
	checkForUpdate();
	synchronized(syncString)
	{
	    return testsFilePtr.getVariables(sectName);
	}
    }

    public String getValueFor(String component, String descriptor) 
    {
	return getValueFor(component, descriptor, true);
    }

    /**
     * Passing false skips the file check. A caller that has just checked can then read many keys
     * without testing the file's time and size each time, which is how getTestInputs and the lazy
     * caches use it.
     */
    public String getValueFor(String component, String descriptor, boolean mustCheckUpdate) 
    {
        if (mustCheckUpdate)
            checkForUpdate();

        synchronized(syncString)
        {
            return testsFilePtr.getValue(component, descriptor);
        }
    }

    public Vector getAllValuesFor(String section, String[] vars) 
    {
	return getAllValuesFor(section, vars, true);
    }

    /**
     * Returns the values of the whole section from IniFile.getAllValues, passing the
     * mustCheckUpdate flag through as its second argument.
     */
    public Vector getAllValuesFor(String section, String[] vars, boolean mustCheckUpdate) 
    {
        if (mustCheckUpdate)
            checkForUpdate();

        synchronized(syncString)
        {
            return testsFilePtr.getAllValues(section, mustCheckUpdate);
        }
    }

    /**
     * Splits the STOP_EG entry for the loaded component name on commas, so a,b gives [a, b]. It
     * returns null rather than an empty list when the entry is missing or empty.
     */
    public ArrayList getJavaProcesses()
    {
	checkForUpdate();
	ArrayList jprocList = null;
	String str = null;
	synchronized(syncString)
	{
	    str = testsFilePtr.getValue("STOP_EG", entity);
	}

	if(str != null && str.length() > 0)
	{
	    jprocList = new ArrayList();
	    StringTokenizer st = new StringTokenizer(str,",");
	    while (st.hasMoreTokens())
	    {
	    	jprocList.add(st.nextToken());
	    }
	}

	return jprocList;
    }

    /**
     * MaintenanceUpdateInterval as a double. A missing or unparseable value gives 6.0.
     */
    public double getMaintenanceUpdate()
    {
	checkForUpdate();
	String theConstant = null;	
	synchronized(syncString)
	{
	    theConstant = testsFilePtr.getValue("AGENT_SETTINGS", "MaintenanceUpdateInterval");
	}

	double maintenanceTime = 6.0;

	if (theConstant != null && theConstant.length() != 0)
	{
	    try
	    {
		maintenanceTime = Double.parseDouble(theConstant);
	    }
	    catch (Exception e) 
	    {
	    	maintenanceTime = 6.0;
	    }
	}
	else
	{
	    maintenanceTime = 6.0;
	}
	return maintenanceTime;
    }

    /**
     * Reads without a reload check. A configured CFTestDelay is returned as written, with no
     * scaling; only the default is built as 15*60*1000 = 900000.
     */
    public long getCFTestDelayTime()
    {
	String theConstant = null;
	long testDelayTime = 15*60*1000;

	synchronized(syncString)
	{
	    theConstant = testsFilePtr.getValue("AGENT_SETTINGS", "CFTestDelay");
	}

	if (theConstant != null && theConstant.length() > 0) 
	{
	    try
	    {
		testDelayTime = Long.parseLong(theConstant);
	    }
	    catch (Exception e) 
	    {
		testDelayTime = 15*60*1000;
	    }
	}

	return testDelayTime;
    }

    /**
     * Maps each key of the test's section to its value. getAllVars and the explicit call both
     * check for a reload, and the per-key reads pass false so the loop does not test the file
     * again for each key.
     */
    public Hashtable getTestInputs(String test) // gets all the arguments for a given test
    {
	Hashtable argList = new Hashtable();
	String[] allArgs = getAllVars(test);

	checkForUpdate();
	for (int i = 0; i < allArgs.length; i++) 
	{
	    argList.put(allArgs[i], getValueFor(test, allArgs[i], false));
	}

	return argList;
    }

    /**
     * Both snapshot helpers call IniFile static methods on the path. They therefore describe the
     * file on disk, not the copy already loaded.
     */
    public long lastModified() 
    {
	return IniFile.getLastModified(testsFileName);
    }

    public long lastSize() 
    {
	return IniFile.getLastSize(testsFileName);
    }

    /**
     * Returns true only when this call reloaded the file. The first comparison runs without the
     * lock, so the unchanged case takes no lock. The second comparison, inside the lock, lets only
     * one of several threads that saw a change do the reload; the others return false. A reload
     * clears the lazy caches, stores the new snapshot, parses the file again, and then rebuilds
     * the global thresholds, encrypted descriptors and all-immediate flag, since each rebuild
     * reads the new testsFilePtr.
     */
    public boolean checkForUpdate() 
    {
	long temp = lastModified();
	long tempSize = lastSize();

	if (temp != lastModifiedTime || tempSize != lastSize) 
	{
	    synchronized(syncString)
	    {
		temp = lastModified();
		tempSize = lastSize();

		if(temp == lastModifiedTime && tempSize == lastSize)
        	{
            	    return false;
        	}

	    	descriptorValues.clear();
                allowNegativeValues.clear();
                
		lastModifiedTime = temp;
		lastSize = tempSize;
	
		testsFilePtr = new IniFile(testsFileName);
		updateGlobalThresholds();
                updateEncryptedDescriptors();
  
        	String value = null;
		value = testsFilePtr.getValue("AGENT_SETTINGS", "AllImmediateThresholds");
        	if (value != null && value.length() != 0 && (!value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("no"))) 
		{
		    allImmediate = true;
        	} 
		else 
		{
        	    allImmediate = false;
		}

		return(true);
	    } 
        } 
        else 
        {
	    return(false);
        }    
    }

    /**
     * Missing, empty, true or yes gives true. Any other value, such as no or false, gives false.
     */
    public boolean isResetHardwareForEsx() 
    {
	String theConstant = null;	
	checkForUpdate();

	synchronized(syncString)
	{
	    theConstant = testsFilePtr.getValue("AGENT_SETTINGS", "ToResetHardwareForESX");
	}

	if (theConstant == null || theConstant.length() == 0 || theConstant.equalsIgnoreCase("true") || theConstant.equalsIgnoreCase("yes"))
	    return true;
	else
	    return false;
    }

    /**
     * Missing, empty, true or yes gives true, and false or no gives false. Any other text also
     * leaves the initial false.
     */
    public boolean isReportVmWithoutUserName()
    {
	String theConstant = null;	
	boolean useVmwareSso = false;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    theConstant = testsFilePtr.getValue("AGENT_SETTINGS", "report_vmserver_without_username");
	}
	if (theConstant == null || theConstant.length() == 0 || theConstant.equalsIgnoreCase("true") || theConstant.equalsIgnoreCase("yes"))
	    useVmwareSso = true;
	else if ((theConstant != null && theConstant.length() != 0) && (theConstant.equalsIgnoreCase("false") || theConstant.equalsIgnoreCase("no")))
	    useVmwareSso = false;
	    
	return useVmwareSso;
    }
    /**
     * Only a non-empty value other than false or no enables it. A missing key gives false, and any
     * other text such as 1 gives true.
     */
    public boolean isProxyForAllAgentCommunication() 
    {
	String theConstant = null;	
	checkForUpdate();

	synchronized(syncString)
	{
	    theConstant = testsFilePtr.getValue("AGENT_SETTINGS", "ProxyForAllAgentCommunication");
	}

	if (theConstant == null || theConstant.length() == 0 || theConstant.equalsIgnoreCase("false") || theConstant.equalsIgnoreCase("no"))
	    return false;
	else
	    return true;
    }
 
    /**
     * A missing or empty key counts as enabled. Any value other than yes or true disables it.
     */
    public boolean isInsideViewEnabled() // enabling and Disabling the InsideView by using the Agent Level Settings keys
    {
	String theConstant = null;	
	checkForUpdate();

	synchronized(syncString)
	{
	    theConstant = testsFilePtr.getValue("AGENT_SETTINGS", "InsideviewEnabled"); // InsideviewEnabled is a key name
	}

	if (theConstant == null || theConstant.length() == 0 || theConstant.equalsIgnoreCase("yes") || theConstant.equalsIgnoreCase("true"))
	    return true;  // this would be the default setting for InsideView
	else
	    return false;
    }

    // Read the process pattern for a process of the given component and deploy type
    public String getProcessPattern(String thisProc, String compName, String deployType)
    {
	checkForUpdate();
	String str = null;
	
	synchronized(syncString)
	{
	    // The key joins the three arguments with colons, for example p1:compA:typeB. The raw value
	    // is returned as stored.
	    str = testsFilePtr.getValue("OS_PROCESSPATTERN", thisProc + ":" + compName + ":" + deployType); 
	}

	return str;
    }

    /**
     * Gathers the values of every OS_PROCESSPATTERN key ending in :compName:deployType, dropping
     * duplicates and keeping first-seen order. It joins them with the delimiter listed for
     * deployType under TEST_INFO_DELIMITER in eg_specs.ini, or | when none is set. For keys a:c:t
     * and b:c:t with values x and y, a call with c and t returns x|y. It returns null when
     * getVariables gives null, and an empty string when no key matches.
     */
    public String getProcessPattern(String compName, String deployType)
    {
	checkForUpdate();
	ArrayList pList = new ArrayList();
	EgConfigInfo myConfig = new EgConfigInfo(entity);
	String procList = "";
	String[] proc = null;
	
	synchronized(syncString)
	{
	    proc = testsFilePtr.getVariables("OS_PROCESSPATTERN"); 
	}


	if (proc == null)   // there are no processes monitored for this particular pattern
	{   
	    return null;
	}

	String pStr = ":" + compName + ":" + deployType;

	for (int i = 0; i < proc.length; i++)
	{
	    if (proc[i].endsWith(pStr))
	    {
		String retPStr = null;
		
		synchronized(syncString)
		{
		    retPStr = testsFilePtr.getValue("OS_PROCESSPATTERN", proc[i]); 
		}
		
		if (!pList.contains(retPStr))
		    pList.add(retPStr);
	    }
	}

	// eg_specs.ini is read from the manager directory on every call, with no lock and no caching.
	IniFile egSpecs = new IniFile(EgConfigInfo.egMgrConfigDir + "eg_specs.ini");
	String delimiter = egSpecs.getValue("TEST_INFO_DELIMITER", deployType);
	if(delimiter == null || delimiter.length()==0)
	{
	    delimiter = "|";
	}

	for (int i = 0; i < pList.size(); i++)
	{
	    String temp = (String) pList.get(i);

	    if (i == 0)
		procList = temp;
	    else
		procList = procList + delimiter + temp;
	}

	return(procList);
    }

    /**
     * Keys of TEST_DEFINITIONS, read after a reload check.
     */
    public String[] getAllTests()
    {
	checkForUpdate();
	synchronized(syncString)
	{
	    return testsFilePtr.getVariables("TEST_DEFINITIONS");
	}
    }
    
    /**
     * Keys of TEST_MAPPING, read after a reload check.
     */
    public String[] getAllSmartTests()
    {
	checkForUpdate();
	synchronized(syncString)
	{
	    return testsFilePtr.getVariables("TEST_MAPPING");	    
	}
    }

    /**
     * The TEST_DEFINITIONS value for the test, returned as stored.
     */
    public String getTesterForTest(String test) 
    {
	checkForUpdate();
	synchronized(syncString)
	{
	    return testsFilePtr.getValue("TEST_DEFINITIONS", test);
	}
    }

    /**
     * Only true or yes, in any case, gives true. Missing, empty and all other values give false.
     */
    public boolean getIntersectingThresholds()
    {
	checkForUpdate();
	String temp;
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "IntersectingThresholds");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    if (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes"))
		return true;
	    else 
        	return false;
	}
	return(false);
    }

    /**
     * PreciseWindow follows the same rule: only yes or true, ignoring case, gives true.
     */
    public boolean getPreciseWindow()
    {
	checkForUpdate();
	String s1;
	
	synchronized(syncString)
	{
	    s1 = testsFilePtr.getValue("AGENT_SETTINGS", "PreciseWindow");
	}
    
	if (s1 != null && s1.length() != 0)
	{
	    if (s1.equalsIgnoreCase("yes") || s1.equalsIgnoreCase("true"))
		return true;
	    else 
	    	return false;
	}
    
	return false;
    }

    /**
     * Returns the TEST_MAPPING value for the test, or null for both missing and empty values.
     */
    public String getSmartTest(String test)
    {
	checkForUpdate();
	String temp;

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("TEST_MAPPING", test);
	}

	if (temp != null && temp.length() != 0)
	{
	    return temp;
	}

	return null;
    }

    /**
     * Only true or yes in any case enables InsideViewDebugs; everything else gives false.
     */
    public boolean getInsideViewDebugs()
    {
	checkForUpdate();
	String temp;

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "InsideViewDebugs");
	}

	if (temp != null && temp.length() != 0)
	{
	    if (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes"))
		return true;
	    else 
        	return false;
	}
	return false;
    }

    /**
     * Only true or yes enables VCClusterReservation; a missing key gives false.
     */
    public boolean getVCClusterReservations()
    {
	checkForUpdate();
	String temp;

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "VCClusterReservation");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    if (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes"))
		return true;
    	    else 
        	return false;
	}
	return false;
    }


    /**
     * Only true or yes enables NetworkCorrelation; a missing key gives false.
     */
    public boolean getNetworkCorrelation()
    {
	checkForUpdate();
	String temp;
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "NetworkCorrelation");
	}
    
	if (temp != null && temp.length() != 0)
	{
	    if (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes"))
		return true;
	    else    
        	return false;
	}
    
	return false;
    }


    /**
     * Only true or yes enables SpaceInDescriptor; a missing key gives false.
     */
    public boolean getSpaceInDescriptor()
    {
	String s;

	checkForUpdate();

	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "SpaceInDescriptor");
	}

	if (s != null && s.length() != 0)
	{
	    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))
		return true;
	    else 
    		return false;
	}
	return false;
    }

    /**
     * Only true or yes enables RunNbtTest; a missing key gives false.
     */
    public boolean getRunNbtTest()
    {
	String s;

	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "RunNbtTest");
	}
    
	if (s != null && s.length() != 0)
	{
	    if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"))
		return true;
	    else 
    		return false;
	}
    
	return false;
    }

        /**
	  * Get Data Upload Period from Agent Settings Component
	  * @return Data Upload Period from Agent Settings Component
	  */
	public long getDataUploadPeriod() {
		
		// The value is parsed as a long with no scaling. A missing or unparseable value keeps
		// 2000.
		String s;
		long uploadPeriod = 2000;
		checkForUpdate();
		
		synchronized(syncString)
	{
	        s = testsFilePtr.getValue("AGENT_SETTINGS", "DataUploadPeriod");
	}
		if(s!=null && s.length()!=0){
			try{
				uploadPeriod = Long.parseLong(s);
			}catch(Exception e){
				uploadPeriod = 2000;
			}
		}
		
		return uploadPeriod;
	}
	
        /**
	  * Get Maximum Line count from Agent Settings Component
	  * @return Maximum Line count from Agent Settings Component
	  */
	public long getMaxLineCount() {
		
		// The value is parsed as a long with no scaling. A missing or unparseable value keeps
		// 3000.
		String s;
		long maxLineCount = 3000;
		checkForUpdate();
		synchronized(syncString)
	{
	        s = testsFilePtr.getValue("AGENT_SETTINGS", "MaxLineCount");
	}
		
		if(s!=null && s.length()!=0){
			try{
				maxLineCount = Long.parseLong(s);
			}catch(Exception e){
				maxLineCount = 3000;
			}
		}
		
		return maxLineCount;
	}

    /**
     * MaxConnsForVmConnPool as a long. A missing or unparseable value gives 20.
     */
    public long getMaxConnsForVmConnPool()
    {
	String s;
	long maxConnsVmConnPool = 20;

	checkForUpdate();
	
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "MaxConnsForVmConnPool");
	}
	
	if (s != null && s.length() != 0)
	{
	    try
	    {
		maxConnsVmConnPool = Long.parseLong(s);
	    }
	    catch (Exception e)
	    {
		maxConnsVmConnPool = 20;
	    }
	}
	else
	{
	    maxConnsVmConnPool = 20;
	}

	return(maxConnsVmConnPool);
    }


    /**
     * MaxDDLength as a long. A missing or unparseable value gives 200000.
     */
    public long getMaxDDLength()
    {
	String s;
	long maxDebugLength = 200000;

	checkForUpdate();
	
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "MaxDDLength");
	}
	
	if (s != null && s.length() != 0)
	{
	    try
	    {
		maxDebugLength = Long.parseLong(s);
	    }
	    catch (Exception e)
	    {
		maxDebugLength = 200000;
	    }
	}
	else
	{
	    maxDebugLength = 200000;
	}

        return(maxDebugLength);
    }
    
    /**
     * Splits KnownFileTypes with myTokenizer, which keeps empty items, so a,,b gives [a, , b]. It
     * returns null, not an empty array, when the key is missing or empty.
     */
    public String[] getKnownTypes()
    {
        String s;
        String knownFileTypes[] = null;
        checkForUpdate();
        
        synchronized(syncString)
        {
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "KnownFileTypes");
	}
    
        if(s!= null && s.length()!=0)
        {
            ArrayList temp = myTokenizer(s,',');
            knownFileTypes = new String[temp.size()];
            for(int i=0;i<knownFileTypes.length;i++)
            {
                knownFileTypes[i]=((String)temp.get(i)).trim();
            }
            return(knownFileTypes);
        }
        else
        {
            return(null);
        }
    }

    /**
     * True when both frequencies are present and at least one is not the text 0. Normal 0 with bad
     * 5 gives true, 0 with 0 gives false, and a missing value on either side gives false. The
     * comparison is on text, so 00 counts as non-zero.
     */
    public boolean isFrequencySet()
    {
	String normal;
	String abnormal;

	checkForUpdate();
	synchronized(syncString)
	{
	    normal = testsFilePtr.getValue("FREQUENCY_MAPPING", "Normal_frequency");
	    abnormal = testsFilePtr.getValue("FREQUENCY_MAPPING", "Bad_frequency");
	}
	
	if (normal == null || normal.equals("") || abnormal == null || abnormal.equals(""))
	    return false;

	if (normal.equals("0"))
	{
	    if(abnormal.equals("0"))
	    {
		return false;
	    }
	    else
		return true;
	}
        else
	    return true;
    }

    /**
     * MaxTestThreads as an int. A missing or unparseable value gives 1.
     */
    public int getTestThreads()
    {
    	int testthreads = 1;

	String temp = null;
	
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxTestThreads");
	}
	if (temp != null && temp.length() != 0)
	{
	    try
	    {
		testthreads = Integer.parseInt(temp);
	    }
	    catch (Exception e)
	    {
		testthreads = 1;
	    }
	}
	else
	{
	    testthreads = 1;
	}

	return testthreads;
    }
    
    /**
     * Timeout as an int. A missing or unparseable value gives 10.
     */
    public int getTimeout()
    {
    	int timeout = 10;

	String temp = null;
	
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "Timeout");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    try
	    {
		timeout = Integer.parseInt(temp);
	    }
	    catch (Exception e)
	    {
		timeout = 10;
	    }
	}
	else
	{
	    timeout = 10;
	}

	return timeout;
    }
    
    
    /**
     * MaxRemoteTestThreads as an int. A missing or unparseable value gives 1.
     */
    public int getRemoteTestThreads()
    {
    	int testthreads = 1;

	String temp = null;
	
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxRemoteTestThreads");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    try
	    {
		testthreads = Integer.parseInt(temp);
	    }
	    catch (Exception e)
	    {
		testthreads = 1;
	    }
	}
	else
	{
	    testthreads = 1;
	}

	return testthreads;
    }

    /**
     * WinpcapRestart as a double. A missing or unparseable value gives 0.0.
     */
    public double getWinpcapRestart()
    {
	double winpcapRestart = 0;
	String temp = null;
	        
	checkForUpdate();
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "WinpcapRestart");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    try
	    {
		winpcapRestart = Double.parseDouble(temp);
	    }
	    catch (Exception e)
	    {
		winpcapRestart = 0;
	    }
	}
	else
	{
	    winpcapRestart = 0;
	}
	return(winpcapRestart);
    }

    /**
     * NbtReDisc as an int. A missing or unparseable value gives 3.
     */
    public int getNBTReDisc()
    {
	int nbtReDisc = 3;
	String temp = null;
	
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "NbtReDisc");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    try
	    {
		nbtReDisc = Integer.parseInt(temp);
	    }
	    catch (Exception e)
	    {
		nbtReDisc = 3;
	    }
	}
	else
	{
	    nbtReDisc = 3;
	}
	return(nbtReDisc);
    }

    /**
     * RemoteTestTimeout as an int. A missing or unparseable value gives 10.
     */
    public int getRemoteTimeout()
    {
    	int testthreads = 10;

	String temp = null;
	
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "RemoteTestTimeout");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    try
	    {
		testthreads = Integer.parseInt(temp);
	    }
	    catch (Exception e)
	    {
		testthreads = 10;
	    }
	}
	else
	{
	    testthreads = 10;
	}

	return testthreads;
    }


    /**
     * MaxWaitTimeForNetworkTestDD as an int. A missing or unparseable value gives 2.
     */
    public int getNetworkDDWaitTime()
    {
    	int maxWaitTime = 2;

	String temp = null;
	
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxWaitTimeForNetworkTestDD");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    try
	    {
		maxWaitTime = Integer.parseInt(temp);
	    }
	    catch (Exception e)
	    {
		maxWaitTime = 2;
	    }
	}
	else
	{
	    maxWaitTime = 2;
	}
	return maxWaitTime;
    }

    /**
     * MaxHopsForNetworkTestDD as an int. A missing or unparseable value gives 30.
     */
    public int getNetworkDDHops()
    {
    	int maxHops = 30;
	String temp = null;
    
	checkForUpdate();
    	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxHopsForNetworkTestDD");
	}

	if (temp != null && temp.length() != 0)
	{
	    try
	    {
		maxHops = Integer.parseInt(temp);
	    }
	    catch (Exception e)
	    {
		maxHops = 30;
	    }
	}
	else
	{
	    maxHops = 30;
	}
	return maxHops;
    }
    
    /**
     * Any non-empty DD_separator1 is returned untrimmed, so even a space counts as set; otherwise
     * the result is ;.
     */
    public String getDDSeparator1()
    {
    	String separator1 = ";";
	String temp = null;
	
	checkForUpdate();
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "DD_separator1");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    return temp;
	}
	else
	{
	    return separator1;
	}
    }
    
    /**
     * Any non-empty DD_separator2 is returned untrimmed; otherwise the result is |.
     */
    public String getDDSeparator2()
    {
    	String separator2 = "|";
	String temp = null;
	
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "DD_separator2");
	}
	
	if (temp != null && temp.length() != 0)
	{
	    return temp;
	}
	else
	{
	    return separator2;
	}
    }
    
    /**
     * Opens a separate IniFile from EgConfigInfo.getTestsFile for the loaded component instead of
     * using testsFilePtr, so it takes no lock and does no reload check. The comma list under
     * THRESHOLD_TESTS TestName is split with myTokenizer, which keeps empty items and duplicates.
     */
    public ArrayList getThresholdTests()
    {
	String s = null;
	ArrayList thresholdList = new ArrayList();
	EgConfigInfo myConfig = new EgConfigInfo(entity);
	IniFile testIni = new IniFile(myConfig.getTestsFile(entity));
	s = testIni.getValue("THRESHOLD_TESTS", "TestName");

	if (s != null && s.length() != 0)
	{
	    ArrayList temp = myTokenizer(s,',');
	    int size = temp.size();

	    if (size > 0)
    	    {
        	for (int i = 0; i < size; i++) 
		{
		    String theMember = (String) temp.get(i);
		    thresholdList.add(theMember);
        	}
    	    }
	}

	return thresholdList;
    }

    /**
     * A test counts as disabled only when its TREND_TESTS value is no, in any case; other values,
     * including empty, leave it enabled. Values are matched to keys by position, so this relies on
     * getAllValues returning them in getVariables order.
     */
    public ArrayList getDisabledTrendTests()
    {
	checkForUpdate();
	 
	ArrayList offTests = new ArrayList();
	String[] tests = null;
	synchronized(syncString)
	{
	    tests = testsFilePtr.getVariables("TREND_TESTS");
	}	
	if(tests == null)
	    return offTests;

	String s = new String();
	
	Vector enabledFlags = null;
	
	synchronized(syncString)
	{
	    enabledFlags = testsFilePtr.getAllValues("TREND_TESTS");
	}	
	
	for(int i=0;i<tests.length;i++)
	{
	    s = (String) enabledFlags.get(i);
	    if(s != null && s.equalsIgnoreCase("no"))
	    {
		if(!offTests.contains(tests[i]))
		    offTests.add(tests[i]);
	    }
	}
		    
	return offTests;
    }

    /**
     * Lists CAPACITY_TESTS keys whose value is yes, ignoring case, without a reload check first.
     * Values pair with keys by position, as in getDisabledTrendTests.
     */
    public ArrayList getEnabledCapacityTests()
    {
	ArrayList enabledtests = new ArrayList();
	String[] tests = null;

	synchronized(syncString)
	{
	    tests = testsFilePtr.getVariables("CAPACITY_TESTS");
	}
	
	if(tests == null)
	    return enabledtests;

	String s = new String();
	
	Vector enabledFlags = null;
	
	synchronized(syncString)
	{
	    enabledFlags = testsFilePtr.getAllValues("CAPACITY_TESTS");
	}
		
	for(int i = 0; i < tests.length; i++)
	{
	    s = (String) enabledFlags.get(i);
	    if(s != null && s.equalsIgnoreCase("Yes"))
	    {
		if(!enabledtests.contains(tests[i]))
                {
		    enabledtests.add(tests[i]);
                }        
	    }
	}
		    
	return enabledtests;
    }

    /**
     * Reads without a reload check. It returns null for a missing or empty entry.
     */
    public String getCustomPercentileName(String id) 
    {
	String percentile = null;

	synchronized(syncString)
	{
	    percentile = testsFilePtr.getValue("CAPACITY_PLANNING_PERCENTILE", id);
	}
    
	if (percentile != null && percentile.length() > 0 ) 
	{
	    return percentile;
	}
    
	return(null); // null can be treated for the default
    }

    /**
     * DBCCUpdateUsage is trimmed and parsed as a double. It returns -1.0 when the key is missing
     * or the value does not parse, printing the stack trace in the latter case.
     */
    public double getDbccupdateinterval()
    {
	String s;
	double dbccupdateperiod = -1.0;

	checkForUpdate();

	synchronized(syncString) 
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "DBCCUpdateUsage");
	}
	
	if (s != null && s.length() != 0)
	{
	    try
	    {
        	dbccupdateperiod = Double.parseDouble(s.trim());
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}

	return(dbccupdateperiod);
    }
    
    /**
     * CtxProcsRefresh is trimmed and multiplied by 1000, so 45 gives 45000. A missing or bad value
     * keeps 30000.
     */
    public long getCtxProcsRefreshRate()
    {
	String s;
	long ctxProcsRefreshRate = 30000;

	checkForUpdate();

	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "CtxProcsRefresh");
	}
	
	if (s != null && s.length() != 0)
	{
	    try
	    {
        	ctxProcsRefreshRate = Long.parseLong(s.trim())*1000;
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}

	return(ctxProcsRefreshRate);
    }

    /**
     * ProcessInfoRefresh is trimmed and multiplied by 1000, so 20 gives 20000. A missing or bad
     * value keeps 30000.
     */
    public long getProcessInfoRefreshRate()
    {
	String s;
	long processInfoRefreshRate = 30000;

	checkForUpdate();

	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "ProcessInfoRefresh");
	}
	if (s != null && s.length() != 0)
	{
	    try
	    {
        	processInfoRefreshRate = Long.parseLong(s.trim())*1000;
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}

	return processInfoRefreshRate;
    }

    /**
     * MaxSleep as a double. A missing or unparseable value gives -1.0.
     */
    public double getMaxSleep()
    {
	String s;
	double maxSleep = -1.0;

	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "MaxSleep");
	}

	if (s != null && s.length() != 0)
	{
	    try
	    {
        	maxSleep = Double.parseDouble(s.trim());
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}
	else
	{
	    maxSleep = -1.0;
	}

	return(maxSleep);
    }

    /**
     * A failed parse leaves maxBurst at -1, and the negative check then turns it into 50, as it
     * does any configured negative number. So abc and -3 both give 50, while 0 stays 0. A missing
     * key also gives 50.
     */
    public long getMaxBurst()
    {
	String s;
	long maxBurst = -1;

	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "AgentMaxBurst");
	}

	if (s != null && s.length() != 0)
	{
	    try
	    {
        	maxBurst = Long.parseLong(s.trim());
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }

	    if (maxBurst < 0)
		maxBurst = 50;
	}
	else
	{
	    maxBurst = 50;
	}

	return(maxBurst);
    }

    /**
     * MgrUploadSetting as a long with no scaling. A missing or bad value keeps 4.
     */
    public long getMgrUploadSetting()
    {
	String s;
	long mgrUploadSetting = 4;

	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "MgrUploadSetting");
	}
	
	if (s != null && s.length() != 0)
	{
	    try
	    {
        	mgrUploadSetting = Long.parseLong(s.trim());
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}

	return(mgrUploadSetting);
    }

    /**
     * NetstatCacheTime as a long with no scaling. A missing or bad value keeps 10.
     */
    public long getNetstatCacheTime()
    {
	String s;
	long netstatCacheTime = 10;

	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "NetstatCacheTime");
	}
	
	if (s != null && s.length() != 0)
	{
	    try
	    {
        	netstatCacheTime = Long.parseLong(s.trim());
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }
	}

	return(netstatCacheTime);
    }

    /**
     * HostAvailableCachePeriod is multiplied by 1000, so 60 gives 60000. A missing or bad value
     * keeps 30000.
     */
    public long getHostAvailableCachePeriod()
    {
	long hostAvailCachePeriod = 30000;
	String thought = null;
	
	checkForUpdate();
	synchronized(syncString) 
	{
	    thought = testsFilePtr.getValue("AGENT_SETTINGS", "HostAvailableCachePeriod");
	}
	
	if (thought != null && thought.length() != 0) 
	{
	    try 
	    {
		hostAvailCachePeriod = Long.parseLong(thought.trim())*1000;
	    } 
	    catch (Exception e) 
	    {
		e.printStackTrace();
	    }
	}

	return(hostAvailCachePeriod);
    }
    
    /**
     * A trimmed yes, true or y, in any case, gives true. Every other value gives false, including
     * a missing key.
     */
    public boolean FindCtxXpUser()
    {
	String s;

	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "FindCtxXpUser");
	}
	
	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
    	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}
	
	return(false);
    }

    /**
     * Same rule as FindCtxXpUser, for the FindTermUser key: trimmed yes, true or y enables it, and
     * a missing key gives false.
     */
    public boolean FindTermUser()
    {
	String s;
    	checkForUpdate(); 
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "FindTermUser");
	}
	
	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}

	return(false);
    }

    /**
     * A missing or empty key gives true. When set, only a trimmed yes, true or y gives true.
     */
    public boolean useRandom()
    {
	String s;
	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "UseRandom");
	}
	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}

	return(true);
    }

    /**
     * Only a trimmed yes, true or y enables DivideNumProcessors; a missing key gives false.
     */
    public boolean divideNumProcessors()
    {
	String s;
	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "DivideNumProcessors");
	}

	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}
	
	return(false);
    }

    /**
     * A missing or empty CapCpu100 gives true. When set, only a trimmed yes, true or y keeps it
     * true.
     */
    public boolean capCpu100()
    {
	String s;
	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "CapCpu100");
	}

	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}

	return(true);
    }

    /**
     * A missing or empty DDb4Measure gives true. When set, only a trimmed yes, true or y keeps it
     * true.
     */
    public boolean isDDb4Measure()
    {
	String s;
	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "DDb4Measure");
	}

	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}

	return(true);
    }

    /**
     * MeasureTimeOutForDD is multiplied by EgConfigInfo.msecPerMin. The default, also used when
     * parsing fails, is 10 times that constant.
     */
    public long getMeasureTimeOutForDD()
    {
	String s;
	long mt = EgConfigInfo.msecPerMin*10;
	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "MeasureTimeOutForDD");
	}

	if (s != null && s.length() != 0)
	{
	    try
	    {
		mt = Long.parseLong(s)*EgConfigInfo.msecPerMin;
	    }
	    catch (Exception e)
	    {
		mt = EgConfigInfo.msecPerMin*10;
	    }
	}

	return(mt);
    }
    
    /**
     * A trimmed yes, true or y enables it. isRemoteDDEnabled reads the same RemoteDetailed key but
     * does not accept y.
     */
    public boolean getRemoteDetailed()
    {
	String s;
	checkForUpdate();
	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "RemoteDetailed");
	}

	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}

	return(false);
    }

    /**
     * Starts from the comma list in NoThresholdTests. Only when that list is non-empty, it adds
     * each THRESHOLD_TESTS key other than TestName whose value is no or false, skipping
     * duplicates. With an empty NoThresholdTests the section is not consulted and the result is
     * empty. Values pair with keys by position.
     */
    public ArrayList getNoThresholdTests()
    {
	ArrayList thresholdNotTestList = new ArrayList();
	String s = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "NoThresholdTests");
	}

	if (s != null && s.length() != 0)
	{
	    thresholdNotTestList = myTokenizer(s.trim(),',');

	    String thisTest = null;

	    String[] tests = null;

	    synchronized(syncString)
	    {
		tests = testsFilePtr.getVariables("THRESHOLD_TESTS");
	    }    

	    Vector flags = null;

	    synchronized(syncString)
	    {
		flags = testsFilePtr.getAllValues("THRESHOLD_TESTS");
	    }
	
	    String thisFlag = null;
	    if(tests!= null)
	    {
		for(int i=0;i<tests.length;i++)
		{
		    thisTest = tests[i];
		    if(!thisTest.equals("TestName"))
		    {
			thisFlag = (String)flags.get(i);
			if(thisFlag.equalsIgnoreCase("no") || thisFlag.equalsIgnoreCase("false"))
			{
			    if(!thresholdNotTestList.contains(thisTest))
			    {
				thresholdNotTestList.add(thisTest);
			    }
			}
		    }
		}
	    }
	}

	return(thresholdNotTestList);
    }
    
    /**
     * Copies the ORA_ALERTS keys into a list, which is empty when the section has none.
     */
    public ArrayList getOraAlertTypes()
    {
	String[] tests = null;
	ArrayList alertTypes = new ArrayList();

	checkForUpdate();

	synchronized(syncString)
	{
	    tests = testsFilePtr.getVariables("ORA_ALERTS");
	}

	if(tests == null || tests.length == 0)
	    return alertTypes;

	for(int i=0;i<tests.length;i++)
	{
	    alertTypes.add(tests[i]);
	}

	return alertTypes;
    }

    /**
     * Only a trimmed yes, true or y enables MultiUploadForExtRem; a missing key gives false.
     */
    public boolean getMultiUploadForExtRem()
    {
	String s;
	checkForUpdate();

	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "MultiUploadForExtRem");
	}

	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}

	return(false);
    }

    /**
     * Only a trimmed yes, true or y enables MultiUploadForInternal; a missing key gives false.
     */
    public boolean getMultiUploadForInternal()
    {
	String s;
	checkForUpdate();

	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "MultiUploadForInternal");
	}

	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		return true;
	    }
	    else
	    {
		return false;
	    }
	}

	return(false);
    }

    /**
     * Besides returning the setting, each call sets EgCrypt's mode, so reading it also applies the
     * current configuration. A missing value, or anything other than yes, true or y, switches the
     * mode to 0.
     */
    public boolean getEncryptUsingAES()
    {
	String s;
	checkForUpdate();

	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "EncryptUsingAES");
	}

	// crypt mode 1 selects AES, 0 the default mode
	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		EgCrypt.setCryptMode(1);

		return true;
	    }
	    else
	    {
		EgCrypt.setCryptMode(0);
		return false;
	    }
	}

	EgCrypt.setCryptMode(0);

	return(false);
    }

    /**
     * Returns an empty list when WinpcapTests is missing. Otherwise it returns myTokenizer's
     * split, which keeps empty items.
     */
    public ArrayList getWinpcapTests()
    {
	String thisLine = null;
	ArrayList winpcapTestList = new ArrayList();

	checkForUpdate();

	synchronized(syncString)
	{
	    thisLine = testsFilePtr.getValue("AGENT_SETTINGS", "WinpcapTests");
	}

	if (thisLine == null || thisLine.length() == 0)
	{
	    return winpcapTestList;
	}

	ArrayList temp = myTokenizer(thisLine.trim(),',');

	return temp;
    }


    /**
     * Looks up the test's own size, falls back to the Default entry, and returns 128 when the
     * result does not parse. Integer.parseInt throws NumberFormatException on null as well, so a
     * missing Default also gives 128.
     */
    public int getConfigTestFieldSize(String testName)
    {
	checkForUpdate();
	
	String size = null;
	synchronized(syncString)
	{
	    size = testsFilePtr.getValue("CONFIG_TEST_FIELD_SIZE", testName);    
	}
	
	if(size == null || size.trim().length() == 0) // if this particular test is not present in the table
	{
	    synchronized(syncString)
	    {
		size = testsFilePtr.getValue("CONFIG_TEST_FIELD_SIZE", "Default"); // then default
	    }
	}
	
	try{
	    return Integer.parseInt(size);
	}catch(NumberFormatException nfe)
	{
	    return 128;
	}
    }

    /**
     * The flag replaceHostName is set when no host name is passed, and a set flag skips
     * substitution. So the <host-name> placeholder is replaced only when a host name is given. It
     * returns null when the section has no keys or no values.
     */
    public String[] getDesktopAgentTests(String hostName)
    {
	// each entry is returned as key=value, with <host-name> replaced by hostName when it is given

	checkForUpdate();
	int i;
	Vector tests = null;
	String[] desktopKeys = null;
	boolean replaceHostName= false;
	
	if((hostName == null) || (hostName.length() == 0))
	    replaceHostName = true;    
	
	synchronized(syncString)
	{
	    desktopKeys = testsFilePtr.getVariables("DESKTOP_TESTS");
	    tests = testsFilePtr.getAllValues("DESKTOP_TESTS");
	}
	
	if((desktopKeys == null) || (tests == null) || (desktopKeys.length == 0))
	    return null;

	String[] desktopEntries = new String[desktopKeys.length];
	
	for(i=0;i<desktopKeys.length;i++)
	{
	    String value = (String)tests.get(i);
	    StringBuffer token = new StringBuffer(512);
	    synchronized(token)
	    {
		token.append(desktopKeys[i]);
		token.append("=");
		token.append(value);
		
		// Each match is replaced and the search resumes one character past the match's start. For
		// key k, value ping <host-name> and host h, the entry becomes k=ping h.
		if(!replaceHostName)
		{
		    String toFind = "<host-name>";
		    int loc=-1;
		    int lastLoc=0;
		    String testEntry = token.toString();
		    while((loc = testEntry.indexOf(toFind,lastLoc))>=0)	
		    {
			int end = loc + toFind.length();
			token = token.replace(loc,end,hostName);
			
			lastLoc = loc+1;
			testEntry = token.toString();
		    }
		}
	    }
	    
	    desktopEntries[i] = token.toString();
	}
	
	return desktopEntries;
    }

    /**
     * For example, key k1:x,300 gives k1. Keys without a colon are skipped, duplicates are kept,
     * and null is returned rather than an empty list when the section has no keys.
     */
    public ArrayList getDesktopAgentTestNames()
    {
	// the test name is the part of the key before the first ':'

	checkForUpdate();
	int i;
	String[] desktopKeys = null;
	
	synchronized(syncString)
	{
	    desktopKeys = testsFilePtr.getVariables("DESKTOP_TESTS");
	}
	
	if(desktopKeys == null || desktopKeys.length == 0)
	    return null;

	ArrayList desktopEntries = new ArrayList();
	
	for(i=0;i<desktopKeys.length;i++)
	{
	    String value = desktopKeys[i].trim();
	    int index = value.indexOf(":");
	    if(index >= 0)
	    {
		desktopEntries.add(value.substring(0,index));
	    }
	}
	
	return desktopEntries;
    }
    
    /**
     * For key ping:host,600 the entry is ping mapped to 600. A key with a colon but no comma is
     * skipped, an unparseable number gives 300, and a repeated test name keeps the last key's
     * frequency.
     */
    public Hashtable getDesktopTestFrequencies()
    {
	// the test name is the part of the key before the first ':', the frequency follows the last ','

	checkForUpdate();
	String[] desktopKeys = null;
	
	synchronized(syncString)
	{
	    desktopKeys = testsFilePtr.getVariables("DESKTOP_TESTS");
	}
	
	if((desktopKeys == null) || (desktopKeys.length == 0))
	    return null;

	Hashtable desktopEntries = new Hashtable();
	
	String testName="";
	String value="";
	long frequency=0;
	for(int i=0;i<desktopKeys.length;i++)
	{
	    String thisKey = desktopKeys[i].trim();
	    int loc = thisKey.indexOf(":");
	    if(loc >=0)
	    {
		testName = thisKey.substring(0,loc);
		loc = thisKey.lastIndexOf(",");
		if(loc>=0)
		{
		    try
		    {
			frequency = Integer.parseInt(thisKey.substring(loc+1).trim());
		    }
		    catch(Exception e)
		    {
			frequency = 300;
		    }
		    desktopEntries.put(testName,new Long(frequency));
		}
	    }
	}

	return desktopEntries;
    }

    /**
     * Largest desktop test frequency, or 300 when there are none; frequencies of 300 and 600 give
     * 600.
     */
    public long findHighestDesktopTestFrequency()
    {
	Hashtable desktopTests = getDesktopTestFrequencies();
	if((desktopTests == null) || (desktopTests.size()==0))
	    return 300;
	
	int mCount = desktopTests.size();
	long mFrequency = 0;
	long thisFrequency = 0;
	
	Enumeration keys = desktopTests.keys();
	while(keys.hasMoreElements())
	{
	    thisFrequency = ((Long)desktopTests.get(keys.nextElement())).longValue();
	    if(thisFrequency > mFrequency)
		mFrequency = thisFrequency;
	}
	
	return mFrequency;
    }
    
    /**
     * Multiplies the offset by the highest frequency, so offset 2 with a highest frequency of 600
     * gives 1200.
     */
    public long findDesktopAgentRunningDuration(int offset)
    {
	long maxFrequency = findHighestDesktopTestFrequency();
	return offset * maxFrequency;
    }

    /**
     * Builds a JDBC connection from the component's Ext_DB entry. It returns null when the name or
     * entry is missing, when the entry does not split into exactly four $-separated fields, or
     * when loading the driver or connecting fails. On every call, before any check, it sets the
     * jsse.enableCBCProtection system property to false for the whole JVM.
     */
    public Connection getConnectionForComponent(String componentName)
    {
	Connection conn = null;
	String tmp;
	String driver;
	String db;
	String host;
	String decryptedPassword;
	
	System.setProperty("jsse.enableCBCProtection", "false");

	if (componentName == null || componentName.length() <= 0)
	{
	    return conn;
	}

	checkForUpdate();

	synchronized(syncString)
	{
	    tmp = testsFilePtr.getValue("Ext_DB", componentName);
	}

	if (tmp == null || tmp.length() == 0)
	    return conn;

	// driver$url$user$encryptedPassword
	StringTokenizer st = new StringTokenizer(tmp, "$");
	// StringTokenizer skips empty fields, so an entry with an empty field yields fewer than four
	// tokens and is rejected here.
	if (st.countTokens() != 4)
	    return conn;

	driver = st.nextToken();
	db = st.nextToken();
	host = st.nextToken();
	// The fourth field is passed through EgCrypt.decrypt before it is used as the password.
	decryptedPassword = EgCrypt.decrypt(st.nextToken());

	if (driver.equals(""))
	    return conn;

	try
	{
	    Class.forName(driver);

	    String domainName = "";
		String userName = "";
		// A user written as DOM\name or DOM/name is split at the first separator, with backslash
		// searched first, into domain DOM and user name. Such a user connects with user, password
		// and domain properties. A user with neither separator uses the plain user-and-password
		// overload.
		int index = host.indexOf("\\"); // Search for "\\" first
		if (index < 0)
			index = host.indexOf("/"); // will be searching for /, if \\ is not found!
		if (index < 0) // no domain part in the user name
		{
	    		conn = DriverManager.getConnection(db, host, decryptedPassword);
        }
        else
        {
			domainName = host.substring(0, index); // get domain name from the user string
			userName = host.substring(index + 1); // the user string is domain\\loginname or domain/loginname
			Properties props = new Properties();
			props.put("user", userName);
			props.put("password", decryptedPassword);
			props.put("domain",domainName);
			conn = DriverManager.getConnection(db, props);
       }
	} catch (Exception e)
	{
		// On failure, any connection already opened is closed and close errors are ignored, so the
		// caller sees only null.
		try
		{
			if (conn != null)
			{
				conn.close();
			}
			
		} catch (Exception e2)
		{
		}
		
		conn = null;
	}
	
	return conn;
    }

    /**
     * Splits ComponentTypes on commas and upper-cases each item without trimming, so web,db gives
     * [WEB, DB]. It returns null when the key is missing or empty.
     */
    public Vector getComponentTypes()
    {
    	String tmp = "";
    
    	Vector types = null;

        checkForUpdate();

	synchronized(syncString)
	{
	    tmp = testsFilePtr.getValue("COMPONENT_TYPE", "ComponentTypes");
	}

	if (tmp == null || tmp.length() <= 0)
	{
	    return types;
	}
	else
	{
	    types = new Vector();
	    StringTokenizer st = new StringTokenizer(tmp, ",");
	    while (st.hasMoreTokens())
	    {
	    	types.add(st.nextToken().toUpperCase());
	    }
	}

	return types;
    }

    /**
     * Only a trimmed yes, true or y enables VMWareDetailed; a missing key gives false.
     */
    public boolean getVMWareDetailed()
    {
	String s;
	boolean detail = false;
	checkForUpdate();

	synchronized(syncString)
	{
	    s = testsFilePtr.getValue("AGENT_SETTINGS", "VMWareDetailed");
	}
	
	if (s != null && s.length() != 0)
	{
	    String tmp = s.trim();
	    
	    if (tmp.equalsIgnoreCase("yes") || tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("y") )
	    {
		detail = true;
	    }
	}

	return detail;
    }

    /**
     * Maps each NOTHRESHOLD_DESCRIPTORS key to its comma-split, trimmed descriptors, so t1 = a, b
     * gives t1 mapped to [a, b]. An empty table is returned if the section has no keys or the
     * value count differs from the key count, because the loop below pairs them by position.
     */
    public Hashtable getNoThresholdDescriptors()
    {
	Hashtable descTable = new Hashtable();
	checkForUpdate();

	String[] testName = null;
	
	synchronized(syncString)
	{
	    testName = testsFilePtr.getVariables("NOTHRESHOLD_DESCRIPTORS");
	}

	if (testName == null || testName.length == 0)
	    return descTable;
	

	Vector descriptor;

	synchronized(syncString)
	{
	    descriptor = testsFilePtr.getAllValues("NOTHRESHOLD_DESCRIPTORS");
	}

	if(descriptor == null || descriptor.size() != testName.length)
	    return descTable;

	for(int i=0;i<testName.length;i++)
	{
	    String temp = (String) descriptor.get(i);
	    StringTokenizer st = new StringTokenizer(temp, ",");
	    ArrayList desc = new ArrayList();
	    while (st.hasMoreTokens())
	    {
		desc.add(st.nextToken().trim());
	    }
	    
	    descTable.put(testName[i], desc);
	}

	return descTable;
    }

    /**
     * Returns an empty list, never null, when the test has no entry; otherwise the comma-split,
     * trimmed descriptors.
     */
    public ArrayList getNoThresholdDescriptors(String testName)
    {
	String temp;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("NOTHRESHOLD_DESCRIPTORS", testName);
	}

	if(temp == null || temp.length() == 0)
	    return new ArrayList();

	StringTokenizer st = new StringTokenizer(temp,",");
	ArrayList desc = new ArrayList();
	while(st.hasMoreTokens())
	{
	    desc.add(st.nextToken().trim());
	}

	return desc;
    }

    /**
     * A missing or empty key means true. When set, only a trimmed yes or true gives true, so an
     * explicit no or any other text disables it.
     */
    public boolean isUseShellForRemoteWindows()
    {
	checkForUpdate();
	String temp;
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "UseShellForVmgWindowsTests");
	}

	if(temp == null || temp.length() == 0) // if the parameter is not set, use shell
	    return true;

	temp = temp.trim();

	if(temp.equalsIgnoreCase("Yes") || temp.equalsIgnoreCase("True"))
	    return true;
	else
	    return false;
    }

    public boolean isRemoteDDEnabled()
    {
	// this parameter enables detailed diagnosis for the remote tests

	checkForUpdate();
	String temp;

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "RemoteDetailed");
	}

	if(temp == null || temp.trim().length() == 0) // disabled if the parameter is not set
	    return false;

	temp = temp.trim();

	// Unlike getRemoteDetailed, which reads the same key, y is not accepted here.
	if(temp.equalsIgnoreCase("Yes") || temp.equalsIgnoreCase("True"))
	    return true;
	else
	    return false;
    }

    /**
     * Returns the flag computed at the last load, after a reload check so an edited file is
     * reflected.
     */
    public boolean allImmediateThresholds() 
    {
	checkForUpdate();
	return allImmediate;
    }

    /**
     * Returns null, not an empty list, when IMMEDIATE_THRESHOLDS has no keys. Otherwise it returns
     * the keys whose value is true or yes, in first-seen order without duplicates.
     */
    public ArrayList getImmediateThresholds() 
    {
	String[] tests = null;
	ArrayList thresholdList = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    tests = testsFilePtr.getVariables("IMMEDIATE_THRESHOLDS");
	}

	if (tests == null || tests.length == 0)
	    return thresholdList;
	
	Vector flags = null;

	synchronized(syncString)
	{
	    flags = testsFilePtr.getAllValues("IMMEDIATE_THRESHOLDS");
	}

	String thisFlag = null;

	thresholdList = new ArrayList();
	for(int i=0;i<tests.length;i++)
	{
	    thisFlag = (String)flags.get(i);

	    if(thisFlag != null && thisFlag.length() != 0 && (thisFlag.equalsIgnoreCase("true") || thisFlag.equalsIgnoreCase("yes"))) 
            {
		if(!thresholdList.contains(tests[i]))
		{
		    thresholdList.add(tests[i]);
		}
	    }
	}
	return thresholdList;
    }

    /**
     * updateGlobalThresholds rebuilds this list on reload. Callers receive the static list itself
     * and may get null.
     */
    public ArrayList getGlobalThresholds() 
    {
	checkForUpdate();
	return globalThresholdList;
    }
    
    /**
     * Returns the shared static table itself, after a reload check.
     */
    public Hashtable getEncryptedDescriptors() {
        checkForUpdate();
        return encryptedDesc;
    }

     /**
      * Returns the same shared table without a reload check.
      */
     public Hashtable getEncryptedDescriptors(boolean checkForUpdate) {
        return encryptedDesc;
    }
    
    /**
     * Checks membership in the current table without a reload check.
     */
    public boolean isEncryptedDescriptor(String str) {
        return encryptedDesc.containsKey(str);
    }

    /**
     * Called only from the constructor and checkForUpdate, while syncString is already held; the
     * nested synchronized blocks re-enter the same monitor, which Java allows. The new list is
     * built locally and assigned to the static field at the end.
     */
    private void updateGlobalThresholds()
    {
	String[] tests = null;

	synchronized(syncString)
	{
	    tests = testsFilePtr.getVariables("GLOBAL_THRESHOLDS");
	}

	if (tests == null || tests.length == 0)
        {
            globalThresholdList = null;
	    return;
        }

	Vector flags = null;

	synchronized(syncString)
	{
	    flags = testsFilePtr.getAllValues("GLOBAL_THRESHOLDS");
	}	

	String thisFlag = null;
	ArrayList thresholdList = new ArrayList();

	for(int i=0;i<tests.length;i++)
	{
	    thisFlag = (String)flags.get(i);

	    if(thisFlag != null && thisFlag.length() != 0 && (thisFlag.equalsIgnoreCase("true")  || thisFlag.equalsIgnoreCase("yes"))) 
	    {
		if(!thresholdList.contains(tests[i]))
		{
		    thresholdList.add(tests[i]);
		}
	    }
	}
	
	globalThresholdList = thresholdList;
	return;
    }
    
    /**
     * Brings encryptedDesc in line with DEFAULT_ENCRYPTED_DESCRIPTORS without replacing the table
     * object. With a current table {A, B} and configured keys B and C, the clone starts as {A, B}.
     * B is found and dropped from the clone, C is added to the table, and A remains in the clone,
     * leaving {B, C}. A missing or empty section clears the table.
     */
    private void updateEncryptedDescriptors() {
        ArrayList thresholdList = new ArrayList();
        String[] desc = null;
        
        synchronized(syncString)
        {
            desc = testsFilePtr.getVariables("DEFAULT_ENCRYPTED_DESCRIPTORS");
        }
                
        if (desc == null || desc.length == 0)
        {
            encryptedDesc.clear();
            return;
        }
        
        // keys left in temp after the loop are no longer configured and get removed
        Hashtable temp = (Hashtable) encryptedDesc.clone();

        for(int i=0;i<desc.length;i++) {
            if(temp.containsKey(desc[i])) {
                temp.remove(desc[i]);
            } else {
                encryptedDesc.put(desc[i],new Boolean(true));
            }
        }

        Enumeration enumt = temp.keys();

        while(enumt.hasMoreElements()) {
            String delKey = (String) enumt.nextElement();
            encryptedDesc.remove(delKey);
        }    
    }
    
    /**
     * Splits on a single character and trims each piece, keeping the empty pieces that
     * StringTokenizer would drop. For example, a, b,,c gives [a, b, , c], and a trailing delimiter
     * adds a final empty string. Null or empty input gives an empty list.
     */
    private ArrayList myTokenizer(String str, char delim)
    {
	ArrayList result = new ArrayList();
	if(str == null || str.length() == 0) return result;

	int loc = -1;
	int lastLoc = 0;
	
	loc = str.indexOf(delim);
	while(loc>=0)
	{
	    result.add(str.substring(lastLoc,loc).trim());
	    lastLoc = loc+1;
	    loc = str.indexOf(delim,lastLoc);
	}
	result.add(str.substring(lastLoc).trim());

	return result;
    }
    
    /**
     * A value that fails Integer.parseInt also falls back to 10.
     */
    public int getMaxVmgThreads()
    {
	// by default it is 10.
        
        int threads = 10;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxVmgThreads");
	}

	if (temp == null || temp.length() == 0)
	{
            return (threads);
	}

	try
	{
            threads = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            threads = 10;
	}

	return(threads);
    }
    
 
    /**
     * A value that fails Integer.parseInt also falls back to 8.
     */
    public int getMaxDockerThreads()
    {
	// by default it is 8.

        int threads = 8;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxDockerThreads");
	}

	if (temp == null || temp.length() == 0)
	{
            return (threads);
	}

	try
	{
            threads = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            threads = 8;
	}

	return(threads);
    }
    /**
     * CachePeriod_VmGuestsInfo is parsed as an int and widened to long with no scaling. A missing
     * or bad value gives 10.
     */
    public long getCachePeriod_VmGuestsInfo()
    {
	int cachePeriod = 10;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "CachePeriod_VmGuestsInfo");
	}

	if (temp == null || temp.length() == 0)
	{
            return (cachePeriod);
	}

	try
	{
            cachePeriod = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            cachePeriod = 10;
	}

	return(cachePeriod);
    }

    /**
     * CachePeriod_VCVmGuestsInfo is parsed as an int and widened to long with no scaling. A
     * missing or bad value gives 10.
     */
    public long getCachePeriod_VCVmGuestsInfo()
    {
	int cachePeriod = 10;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "CachePeriod_VCVmGuestsInfo");
	}

	if (temp == null || temp.length() == 0)
	{
            return (cachePeriod);
	}

	try
	{
            cachePeriod = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            cachePeriod = 10;
	}

	return(cachePeriod);
    }

    /**
     * CachePeriod_LoggedOnUsers is parsed as an int and widened to long. A missing or bad value
     * gives 5.
     */
    public long getCachePeriod_LoggedOnUsers()
    {
	int cachePeriod = 5;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "CachePeriod_LoggedOnUsers");
	}

	if (temp == null || temp.length() == 0)
	{
            return (cachePeriod);
	}

	try
	{
            cachePeriod = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            cachePeriod = 5;
	}

	return(cachePeriod);
    }

    /**
     * CachePeriod_OsInfo is parsed as an int and widened to long. A missing or bad value gives 10.
     */
    public long getCachePeriod_OsInfo()
    {
	int cachePeriod = 10;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "CachePeriod_OsInfo");
	}

	if (temp == null || temp.length() == 0)
	{
            return (cachePeriod);
	}

	try
	{
            cachePeriod = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            cachePeriod = 10;
	}

	return(cachePeriod);
    }

    /**
     * An unparseable VmgCommandTimeOut also gives 240.
     */
    public int getVmgCommandTimeOut()
    {
	// by default it is 240.
        int timeout = 240;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "VmgCommandTimeOut");
	}

	if (temp == null || temp.length() == 0)
	{
            return (timeout);
	}

	try
	{
            timeout = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            timeout = 240;
	}

	return(timeout);
    }

    /**
     * An unparseable LparCommandTimeOut also gives 240.
     */
    public int getLparCommandTimeOut()
    {
	// by default it is 240.
        int timeout = 240;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "LparCommandTimeOut");
	}

	if (temp == null || temp.length() == 0)
	{
            return (timeout);
	}

	try
	{
            timeout = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            timeout = 240;
	}

	return(timeout);
    }

    /**
     * An unparseable MaxRdpClientThreads also gives 10.
     */
    public int getMaxRdpClientThreads()
    {
	// by default it is 10.
        int threads = 10;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxRdpClientThreads");
	}

	if (temp == null || temp.length() == 0)
	{
            return (threads);
	}

	try
	{
            threads = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            threads = 10;
	}

	return(threads);
    }

    /**
     * An unparseable MaxIcaClientThreads also gives 10.
     */
    public int getMaxIcaClientThreads()
    {
	// by default it is 10.
        int threads = 10;
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxIcaClientThreads");
	}

	if (temp == null || temp.length() == 0)
	{
            return (threads);
	}

	try
	{
            threads = Integer.parseInt(temp);
	}
	catch (Exception e)
	{
            threads = 10;
	}

	return(threads);
    }
    
    /**
     * A set VmGuestsScript is returned untrimmed.
     */
    public String getVmGuestsScript()
    {
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "VmGuestsScript");
	}

	if (temp == null || temp.length() == 0)
	{
            return ("getinfo.sh"); // defaulting to this
	}

	return(temp);
    }

    /**
     * MaxTimer as a long. A missing or unparseable value gives -1.
     */
    public long getMaxTimer()
    {
	String temp = null;
	checkForUpdate();
        
        long threads = -1;
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxTimer");
	}

	if (temp == null || temp.length() == 0)
	{
            return (threads);
	}

	try
	{
            threads = Long.parseLong(temp);
	}
	catch (Exception e)
	{
            threads = -1;
	}

	return(threads);
    }

    /**
     * A set value is trimmed before it is returned.
     */
    public String getCScriptOptionalParams()
    {
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "CScriptOptionalParams");
	}

	if (temp == null || temp.length() == 0)
	{
            return (""); // defaulting to an empty string
	}

	return(temp.trim());
    }

    /**
     * Only a trimmed true or yes enables VmDebugEnabled; a missing key gives false.
     */
    public boolean isVmDebugEnabled()
    {
	String temp = null;
	boolean enabled = false;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "VmDebugEnabled");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	}
	

	return enabled;
    }

    /**
     * A missing key keeps true, and a trimmed true or yes also gives true. Any other non-empty
     * value, such as no, turns it off.
     */
    public boolean hasToUseJavaSshForVm()
    {
	String temp = null;
        // JavaSsh is the default for the VM connection
	boolean enabled = true;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "JavaSshForVm");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	    else
	    {
		enabled = false;
	    }
	}
	

	return enabled;
    }

    /**
     * A missing key keeps true. Any non-empty value other than a trimmed true or yes turns it off.
     */
    public boolean hasToEncryptVmAgentData()
    {
	String temp = null;
	boolean enabled = true; // enabled by default
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "EncryptVmAgentData");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	    else
	    {
		enabled = false;
	    }
	}

	return enabled;
    }

    /**
     * Only a trimmed true or yes enables VmwareExecForInternalAgent; a missing key gives false.
     */
    public boolean isVmwareExecForInternalAgent()
    {
	String temp = null;
	boolean enabled = false;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "VmwareExecForInternalAgent");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	    
	}
	

	return enabled;
    }
    
    /**
     * Only a trimmed true or yes enables ReportClusterPerformance; a missing key gives false.
     */
    public boolean isReportClusterPerformance()
    {
	String temp = null;
	boolean enabled = false;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "ReportClusterPerformance");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	    
	}
	

	return enabled;
    }

    /**
     * Only a trimmed true or yes enables VmwareExecForRemoteAgent; a missing key gives false.
     */
    public boolean isVmwareExecForRemoteAgent()
    {
	String temp = null;
	boolean enabled = false;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "VmwareExecForRemoteAgent");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	    
	}
	

	return enabled;
    }

    /**
     * Only a trimmed true or yes enables JavaSshForRemoteAgent; a missing key gives false.
     */
    public boolean hasToUseJavaSshForRemoteAgent()
    {
	String temp = null;
	boolean enabled = false;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "JavaSshForRemoteAgent");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	    
	}
	

	return enabled;
    }

    /**
     * Only a trimmed true or yes turns on lower-case VM names.
     */
    public boolean hasToReportVmNameInLowerCase() 
    {
	String temp = null;
	boolean enabled = false;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "VmNameInLowercase");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	    
	}

	return enabled;  // This defaults to false
    }

    /**
     * TimeOutForJavaSsh as a long with no scaling. A missing or bad value gives 60.
     */
    public long getTimeOutForJavaSsh()
    {
	String temp = null;
	long time = 60;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "TimeOutForJavaSsh");
	}

	if (temp == null || temp.length() == 0)
	{
            return (time);
	}

	try
	{
            time = Long.parseLong(temp);
	}
	catch (Exception e)
	{
            time = 60;
	}

	return (time);
    }

    /**
     * The value is multiplied by 1000, so 30 gives 30000. A missing or bad value gives 60000.
     */
    public long getTimeOutForLparSsh()
    {
        // from the config file, we read in seconds
	String temp = null;
	long time = 60*1000;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "TimeOutForLparSsh");
	}

	if (temp == null || temp.length() == 0)
	{
            return (time);
	}

	try
	{
            time = Long.parseLong(temp)*1000;
	}
	catch (Exception e)
	{
            time = 60*1000;
	}

	return (time);
    }

    /**
     * Parses JavaSshPortForVm as a comma list of ports, so 22,2222 gives [22, 2222]. Each entry
     * that fails to parse becomes 22, so 22,x gives [22, 22]. A missing key gives the
     * single-element array [22].
     */
    public int[] getJavaSshPortForVm()
    {
        int[] port = new int[1];
        port[0] = 22;
	String temp = null;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "JavaSshPortForVm");
	}
        
	if (temp == null || temp.length() == 0)
	{
            return (port);
	}

        StringTokenizer st = new StringTokenizer(temp,",");
        if (st != null)
        {
            int tokens = st.countTokens();

            port = new int[tokens];

            for (int i = 0; i < tokens; i++)
            {
                try
                {
                    port[i] = Integer.parseInt(st.nextToken());
                }
                catch (Exception e)
                {
                    port[i] = 22;
                }
            }
        }

	return (port);
    }

    /**
     * TimeOutForVmAPI as a long with no scaling. A missing or bad value gives 60.
     */
    public long getTimeOutForVmAPI()
    {
	String temp = null;
	long time = 60;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "TimeOutForVmAPI");
	}

	if (temp == null || temp.length() == 0)
	{
            return (time);
	}

	try
	{
            time = Long.parseLong(temp);
	}
	catch (Exception e)
	{
            time = 60;
	}

	return (time);
    }

    /**
     * TimeOutForVmConnPool as a long with no scaling. A missing or bad value gives 900.
     */
    public long getTimeOutForVmConnPool()
    {
	String temp = null;
	long time = 900;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "TimeOutForVmConnPool");
	}

	if (temp == null || temp.length() == 0)
	{
            return (time);
	}

	try
	{
            time = Long.parseLong(temp);
	}
	catch (Exception e)
	{
            time = 900;
	}

	return (time);
    }

    /**
     * TimeOutForEsxHealthCheck as a long with no scaling. A missing or bad value gives 1800.
     */
    public long getTimeOutForEsxHealthCheck()
    {
	String temp = null;
	long time = 1800;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "TimeOutForEsxHealthCheck");
	}

	if (temp == null || temp.length() == 0)
	{
            return (time);
	}

	try
	{
            time = Long.parseLong(temp);
	}
	catch (Exception e)
	{
            time = 1800;
	}

	return (time);
    }

    /**
     * Only a trimmed true or yes enables UseDnsNameForVmGetInfo.
     */
    public boolean hasToUseDnsNameForVmGetInfo() 
    {
	String temp = null;
	boolean enabled = false;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "UseDnsNameForVmGetInfo");
	}

	if (temp != null && temp.length() != 0)
	{
	    String tmp = temp.trim();
	    
	    if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes"))
	    {
		enabled = true;
	    }
	}

	return enabled;  // This defaults to false
    }

    /**
     * A set DatastoreRefreshXmx is trimmed and returned as text.
     */
    public String getDsRefreshXmxValue()
    {
	String memory = "256M"; // this is the default
	String temp = null;
	checkForUpdate();

	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "DatastoreRefreshXmx");
	}

	if (temp != null && temp.length() != 0)
	{
            memory = temp.trim();		 
	}


	return (memory);
    }

    /**
     * Lists the Default_DDEnabled keys in the format file whose value is yes, ignoring case. An
     * agent-side instance, which never loads the format file, gets an empty list, and the format
     * file is not checked for changes.
     */
    public ArrayList DefaultDDEnabledTypes()
	 {
	     if(formatFilePtr == null)
		 return new ArrayList();
	     
	     String[] formats = null;
	     
	     synchronized(syncString)
	     {
		 formats = formatFilePtr.getVariables("Default_DDEnabled");
	     }
	     
	     String temp = null;
	     ArrayList dd=new ArrayList();
	     if(formats != null)
	     {
		 for(int i=0;i<formats.length;i++)
		 {
		     synchronized(syncString)
		     {
			 temp = formatFilePtr.getValue("Default_DDEnabled",formats[i]);
		     }
		     if(temp !=null && temp.trim().length() > 0 && temp.equalsIgnoreCase("yes"))
			 dd.add(formats[i]);		
		     
		 }
	     }
	     
	     return dd;    
	} 

         /**
          * Same as DefaultDDEnabledTypes, but for the Default_DDEnabled_Test section.
          */
         public ArrayList DefaultDDEnabledTests()
	 {
	     if(formatFilePtr == null)
		 return new ArrayList();

	     String[] dds = null;

	     synchronized(syncString)
	     {
		 dds = formatFilePtr.getVariables("Default_DDEnabled_Test");
	     }

	     String temp = null;
	     ArrayList dd=new ArrayList();
	     if(dds != null)
	     {
		 for(int i=0;i<dds.length;i++)
		 {
		     synchronized(syncString)
		     {
			 temp = formatFilePtr.getValue("Default_DDEnabled_Test",dds[i]);
		     }
		     if(temp !=null && temp.trim().length() > 0 && temp.equalsIgnoreCase("yes"))
			 dd.add(dds[i]);		
		     
		 }
	     }

	     return dd; 
 

    }

    /**
     * WorkingVmIpCachePeriod is multiplied by 1000, so 600 gives 600000. A missing or bad value
     * gives 1800000.
     */
    public long getWorkingVmIpCachePeriod()
    {
	String temp = null;
	long time = 1800*1000;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "WorkingVmIpCachePeriod");
	}

	if (temp == null || temp.length() == 0)
	{
            return (time);
	}

	try
	{
            time = Long.parseLong(temp)*1000;
	}
	catch (Exception e)
	{
            time = 1800*1000;
	}

	return (time);
    }

    /**
     * TesterSuspendPeriod as a long with no scaling. A missing or bad value gives 500.
     */
    public long getTesterSuspendPeriod()
    {
	String temp = null;
	long time = 500;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "TesterSuspendPeriod");
	}

	if (temp == null || temp.length() == 0)
	{
            return (time);
	}

	try
	{
            time = Long.parseLong(temp);
	}
	catch (Exception e)
	{
            time = 500;
	}

	return (time);
    }

    /**
     * WmiInsideViewPort as a long. A missing or unparseable value gives 60001.
     */
    public long getWmiInsideViewPort()
    {
	String temp = null;
	long port = 60001;  // Default port configurable..
	checkForUpdate();
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "WmiInsideViewPort");
	}

	if (temp == null || temp.length() == 0)
	{
            return (port);
	}

	try
	{
            port = Long.parseLong(temp);
	}
	catch (Exception e)
	{
            port = 60001;
	}

	return (port);
    }

    /**
     * MaxParalleleGRemote as a long. A missing or unparseable value gives 10.
     */
    public long getMaxParalleleGRemote()
    {
	String temp = null;
	long num = 10;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "MaxParalleleGRemote");
	}

	if (temp == null || temp.length() == 0)
	{
            return (num);
	}

	try
	{
            num = Long.parseLong(temp);
	}
	catch (Exception e)
	{
            num = 10;
	}

	return (num);
    }

    /**
     * Returns the cached DESCRIPTOR_DETAILS table, filling it from the file on first use after
     * each reload, since checkForUpdate empties it. Refilling happens only when the table is
     * empty, so an empty section is read again on every call. The per-key reads pass false because
     * the check has just run.
     */
    public Hashtable getDescriptorDetailsInTest() {
        checkForUpdate();

        if (descriptorValues != null && descriptorValues.size() > 0) {
            return descriptorValues;
        } else {
            synchronized(syncString)
            {
                String[] desc = testsFilePtr.getVariables("DESCRIPTOR_DETAILS");

                if((desc != null)) {
                    for (int i=0; i<desc.length; i++) {
                        if (!descriptorValues.contains(desc[i])) {
                            descriptorValues.put(desc[i],this.getValueFor("DESCRIPTOR_DETAILS",desc[i], false));
                        }
                    }
                }
            }
        }
        
        return descriptorValues;
    }
    
    /**
     * Reads a single key. It returns an empty string for a null desc and the raw IniFile value
     * otherwise.
     */
    public String getDescriptorDetailsInTest(String desc) {
        String value = "";
        checkForUpdate();

        if(desc != null) {
            synchronized(syncString)
            {
                value = testsFilePtr.getValue("DESCRIPTOR_DETAILS", desc);
            }
        }
        
        return value;
    }
    
    /**
     * Uses the same lazy fill as getDescriptorDetailsInTest, for ALLOW_NEGATIVE_VALUES. An empty
     * section is read again on every call.
     */
    public Hashtable getAllowNegativeValues()
    {
	checkForUpdate();
        
        if ((allowNegativeValues != null) && (allowNegativeValues.size() > 0))
        {
            return allowNegativeValues;
        }
	else
        {
            synchronized(syncString)
            {
                String allDescriptors[] = testsFilePtr.getVariables("ALLOW_NEGATIVE_VALUES");
            
                if((allDescriptors != null))
                {
                    for (int i = 0; i < allDescriptors.length; i++)
                    {
                        if (!allowNegativeValues.contains(allDescriptors[i]))
                        {
                            allowNegativeValues.put(allDescriptors[i], this.getValueFor("ALLOW_NEGATIVE_VALUES",allDescriptors[i], false));
                        }
                    }
                }
            }
        }
        
	return allowNegativeValues; 
    }

        /**
         * First replaces desc with the spelling of a matching measurement for this test from
         * EgThresholdInfo, ignoring case; if several match, the last one wins. For test T, desc
         * cpu and a measurement named CPU, the key looked up is T:CPU. The value True, in any
         * case, gives true; any other value gives false.
         */
        public boolean getAllowNegativeValues(String test, String desc)
        {
		EgThresholdInfo info = new EgThresholdInfo(entity);
		String[] measures = info.getMeasurementsForTest(test);
        
                if(measures != null)
                {
                        for(int i=0; i<measures.length; i++)
                        {
                                String temp = measures[i];
        
                                if(temp.equalsIgnoreCase(desc))
                                        desc = temp;
                        }
                }
                String str = "";
		boolean flag = false;
		String key = test+":"+desc;

		if((test != null) && (desc != null)){
		    str = getValueFor("ALLOW_NEGATIVE_VALUES", key);
                }

		if (str.equalsIgnoreCase("True"))
		        flag = true;
		else if (str.equalsIgnoreCase("False") || str.length() == 0 || str.equalsIgnoreCase(""))
		        flag = false;

                return flag;
        }
  
   /**
    * Same lookup and result as getAllowNegativeValues(test, desc).
    */
   public boolean isNegativeValuesAllowed(String test, String desc)
        {
		EgThresholdInfo info = new EgThresholdInfo(entity);
		String[] measures = info.getMeasurementsForTest(test);
        
                if(measures != null)
                {
                        for(int i=0; i<measures.length; i++)
                        {
                                String temp = measures[i];
        
                                if(temp.equalsIgnoreCase(desc))
                                        desc = temp;
                        }
                }
                String str = "";
		boolean flag = false;
		String key = test+":"+desc;

		if((test != null) && (desc != null)){
		    str = getValueFor("ALLOW_NEGATIVE_VALUES", key);
                }

		if (str.equalsIgnoreCase("True"))
		        flag = true;
		else if (str.equalsIgnoreCase("False") || str.length() == 0 || str.equalsIgnoreCase(""))
		        flag = false;

                return flag;
        }


    /**
     * Reads without a reload check. For Normal_frequency 5 and Bad_frequency 1 it returns 5:1, and
     * it returns an empty string when either is missing or empty.
     */
    public String getFrequencyMapping()  // this will give the return as N:B where N correponds to 
    			                 // Normal_frequency, B Corresponds to Bad_frequency 
    {
	 String normal = "";
	 String abnormal = "";
	 String value = "";

            synchronized(syncString)
            {
                normal = testsFilePtr.getValue("FREQUENCY_MAPPING", "Normal_frequency");
                abnormal = testsFilePtr.getValue("FREQUENCY_MAPPING", "Bad_frequency");
            }

	 	if(normal!=null && !normal.equals("") && abnormal!=null && !abnormal.equals(""))
	    	    value = normal+":"+abnormal;
	 return value;
    }

    /**
     * Only yes or true, ignoring case, enables AgentRestart; a missing key gives false.
     */
    public boolean isAgentRestart()
    {
        String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "AgentRestart");
        }
        
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * AgentMemory as an int. A missing or unparseable value gives 10.
     */
    public int getAgentRestartMemoryPct()
    {
        int agentMemory = 10;
        String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "AgentMemory");
        }
        
        if ((str == null) || (str.length() == 0))
        {
            return(agentMemory);
        }

        try
        {
            agentMemory = Integer.parseInt(str);
        }
        catch (Exception e)
        {
            agentMemory = 10;
        }
        
        return(agentMemory);
    }

    /**
     * AgentHandlecount as an int. A missing or unparseable value gives -1.
     */
    public int getAgentHandleCount()
    {
        int handleCount = -1;
        checkForUpdate();
        
        String str = "";
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "AgentHandlecount");
        }
        
        if ((str == null) || (str.length() == 0))
        {
            return(handleCount);
        }

        try
        {
            handleCount = Integer.parseInt(str);
        }
        catch (Exception e)
        {
            handleCount = -1;
        }

        return(handleCount);
    }


    /**
     * The value is read from EXCLUDE_APPLICATIONS, not AGENT_SETTINGS, and a parse failure also
     * falls back to 20.
     */
    public int getVmgGetCpuCachePeriod()
    {
        // defaults to 20
        checkForUpdate();
        int cp=20;
        String str = "";
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("EXCLUDE_APPLICATIONS", "GetCpuCachePeriod");
        }
        
        if ((str == null) || (str.length() == 0))
        {
            return(cp);
        }

        try
        {
            cp = Integer.parseInt(str);
        }
        catch (Exception e)
        {
            cp = 20;
        }

        return(cp);
    }

    /**
     * Only yes or true enables AgentHeartbeat; a missing key gives false.
     */
    public boolean isAgentHeartbeatEnabled() {
        String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "AgentHeartbeat");
        }
        
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Only yes or true enables DDOptimization; a missing key gives false.
     */
    public boolean isDDOptimizationEnabled()
    {
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "DDOptimization");
        }
        
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * A set EgJavaSSHKeyFile is trimmed. A missing key gives the text none.
     */
    public String getEgJavaSSHKeyFile()
    {
        String keyName = "none";  // the filename. for e.g., eg.key 
        String str = null;
        checkForUpdate();

        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "EgJavaSSHKeyFile");
        }

        if ((str != null) && (str.length() != 0))
            return str.trim();
        else
            return keyName;
    }

    /**
     * FailedVMBrokenTimeOut is multiplied by 1000, so 15 gives 15000. A missing or bad value gives
     * 20000.
     */
    public long getFailedVMBrokenTimeOut()
    {
	long timeout = 20*1000;
	checkForUpdate();
	String str = "";
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "FailedVMBrokenTimeOut");
        }
        
        if ((str == null) || (str.length() == 0))
        {
           return(timeout);
        }

        try
        {
			timeout = Long.parseLong(str);
			timeout = timeout * 1000;
        }
        catch (Exception e)
        {
            timeout = 20*1000;
        }

        return(timeout);
    }

    /**
     * For example, 300 gives 300000. An unparseable value also falls back to 600000.
     */
    public long getFailedVmCachePeriod()
    {
	long timeout = 600*1000;// default value of 10 mins.
	checkForUpdate();
	String str = "";
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "FailedVmCachePeriod");
        }
        
        if ((str == null) || (str.length() == 0))
        {
           return(timeout);
        }

        try
        {
			timeout = Long.parseLong(str);
			timeout = timeout * 1000; // change to milliseconds.
        }
        catch (Exception e)
        {
            timeout = 600*1000;
        }

        return(timeout);
    }

    /**
     * For example, 45 gives 45000. An unparseable value also falls back to 30000.
     */
    public long getWaitTimeForVmConnPool()
    {
        // default value is 30 seconds.
	long timeout = 30*1000;
	checkForUpdate();
	String str = "";
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "WaitTimeForVmConnPool");
        }
        
        if ((str == null) || (str.length() == 0))
        {
           return(timeout);
        }

        try
        {
			timeout = Long.parseLong(str);
			timeout = timeout * 1000;
        }
        catch (Exception e)
        {
            timeout = 30*1000;
        }

        return(timeout);
    }

    /**
     * Only a trimmed yes or true enables AllowHashInDescriptor; a missing key gives false.
     */
    public boolean getAllowHashInDescriptor()
    {
        String str = "none";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "AllowHashInDescriptor");
        }
        
        if ((str != null) && (str.length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("Yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }
        return false;

    }

    /**
     * Only true or yes enables TopoDiscoveryEnabled; a missing key gives false.
     */
    public boolean isTopoDiscoveryEnabled()
    {
	String str = "";
        checkForUpdate();

	synchronized(syncString)
	{
	    str = testsFilePtr.getValue("AGENT_SETTINGS", "TopoDiscoveryEnabled");
	}

	if ((str != null) && (str.length() != 0))
	{
	    if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("yes"))
		return true;
	    else
		return false;
	}
	return false;
    }
    
    /**
     * Only yes or true enables CombinedVmExec; a missing key gives false.
     */
    public boolean isVmCombinedExecEnabled()
    {
	// this method is to determine whether combined exec was enabled or not 
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "CombinedVmExec");
        }
        
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * For example, 300 gives 300000. A bad value falls back to 4*60*1000 = 240000.
     */
    public long getVmCombinedCachePeriod()
    {
        long cachePeriod = 240*1000; // default is 4 mins =4*60*1000 in milliseconds.
	checkForUpdate();
        String str = "";
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "CombinedVmCachePeriod");
        }
        
        if ((str == null) || (str.length() == 0))
        {
	    return cachePeriod;
        }

        try
        {
            cachePeriod = Long.parseLong(str);// change to milliseconds
            cachePeriod = cachePeriod *1000;
        }
        catch (Exception e)
        {
            cachePeriod = 4*60*1000;
        }

        return cachePeriod;
    }
    
    /**
     * A missing key gives true. When set, only yes or true keeps it true.
     */
    public boolean isCaseSensitiveConfigCompare() {
        String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "CaseSensitiveConfigCompare");
        }
       
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return true;   // Enabled by default
    }
    
    /**
     * Read from the LICENSE section. A missing key gives true, and when set only yes or true keeps
     * it true.
     */
    public boolean isManagerConfigEnabled() {
        String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("LICENSE", "ConfigManagement");
        }
       
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return true;   // Enabled by default
    }
    
    /**
     * An unparseable EventCount also falls back to 250.
     */
    public int getEventCount() {
        int eventCount = 250;  // default is 250 events.
        String str = "";
        checkForUpdate();

        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "EventCount");
        }

        if ((str == null) || (str.length() == 0))
        {
            return eventCount;
        }

        try
        {
            eventCount = Integer.parseInt(str);
        }
        catch (Exception e)
        {
            eventCount = 250;
        }
        return eventCount;
    }

    /**
     * A missing TestCacheEnabled gives true. When set, only yes or true keeps it true.
     */
    public boolean isCacheResultEnabled() {
        String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "TestCacheEnabled");
        }
       
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return true;   // Enabled by default
    }
    
    
     /**
      * Only a trimmed yes or true enables RefreshEsxDatastore.
      */
     public boolean isToRefreshEsxDatastore()
    {
        boolean refreshEsxDatastore = false;
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "RefreshEsxDatastore");
        }
        
        if ((str != null) && (str.length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
               return true;
            
        }
        
        return refreshEsxDatastore;
    }
    
    /**
     * Splits VMHarddiskName on commas without trimming the items. It returns an empty list when
     * the key is missing.
     */
    public ArrayList getVMHarddiskName()
    {
        ArrayList harddisk = new ArrayList();
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "VMHarddiskName");
        }
        
        if ((str != null) && (str.length() != 0))
        {
            StringTokenizer st = new StringTokenizer(str.trim(),",");
            if (st != null)
            {
                int tokens = st.countTokens();

                for (int i = 0; i < tokens; i++)
                {
                    String item = st.nextToken();
                    if (item != null)
                        harddisk.add(item);
                }
            }
            
            return harddisk;
        }        
        
        return harddisk;
    }
    /**
     * eGRemoteTimeout as a long with no scaling. A missing or bad value gives 60.
     */
    public long getEgRemoteTimeout()
    {
	long timeout = 60;
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "eGRemoteTimeout");
        }
        
        if ((str == null) || (str.length() == 0))
        {
           return timeout;
        }

        try
        {
            timeout = Long.parseLong(str);
        }
        catch (Exception e)
        {
            timeout = 60;
        }
        return timeout;
    }

    /**
     * Keeps the text before the last dot and parses it, so 5.6.1 gives 5.6 and 5.6 gives 5.0. With
     * no dot after the first character, or when parsing fails, the default 5.6 is returned; a
     * missing key also gives 5.6.
     */
    public double getManagerVersion()
    {
	double version = 5.6D;
        String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("MANAGER_SETTINGS", "ManagerVersion");
        }
        
        if ((str != null))
        {
            str = str.trim();
            int loc = str.lastIndexOf(".");
        
            if(loc>0)
            {
                str = str.substring(0,loc);

                try
                {
                    version = Double.parseDouble(str);
                }
                catch (Exception e)
                {
                    version = 5.6D;
                }
            }
        }
        
        return version;
    }

     /**
      * Only yes or true enables UseIPforWinAgentless; a missing key gives false.
      */
     public boolean isUseIPEnabled()
    {
	String str = "";
        checkForUpdate();

        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "UseIPforWinAgentless");
        }

        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }
        return false;
    }

     /**
      * A missing XenMoreInfo gives true. When set, only a trimmed yes or true keeps it true.
      */
     public boolean isMoreInfoForXen()
    {
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "XenMoreInfo");
        }
       
        if ((str != null) && (str.trim().length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return true;   // Enabled by default
    }

    /**
     * For example, 60 gives 3600000. A missing or unparseable value gives 43200000.
     */
    public long getPublishedAppsRediscoverPeriod()
    {
        // configured in minutes, returned in millisec
	String temp = null;
	long time = 43200000; // 12 hrs rediscovery period
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("AGENT_SETTINGS", "PublishedAppsRediscoverPeriod");
	}

	if (temp == null || temp.length() == 0)
	{
            return (time);
	}

	try
	{
            time = Long.parseLong(temp)*60*1000;
	}
	catch (Exception e)
	{
            time = 43200000;
	}

	return (time);
    }

    /**
     * Tries DesktopOSProcesses, then DestopOSProcesses, then VmgApplicationTest, and uses the
     * first non-empty one; the three reads share one hold of the lock. Items are trimmed and
     * lower-cased, and empty ones are dropped, so  Foo.exe, ,bar gives [foo.exe, bar].
     */
    public ArrayList getExcludedApps()
    {
        // Excluded Apps
        ArrayList a = new ArrayList();
	String temp = null;
	checkForUpdate();
	
	synchronized(syncString)
	{
	    temp = testsFilePtr.getValue("EXCLUDE_APPLICATIONS", "DesktopOSProcesses");
            if (temp == null || temp.length() == 0)
	        temp = testsFilePtr.getValue("EXCLUDE_APPLICATIONS", "DestopOSProcesses");
            if (temp == null || temp.length() == 0)
                temp = testsFilePtr.getValue("EXCLUDE_APPLICATIONS", "VmgApplicationTest");
	}

	if (temp == null || temp.length() == 0)
            return a;
    
            try{

	    StringTokenizer st = new StringTokenizer(temp,",");
	    int count = st.countTokens();

	    if (count > 0)
	    {
		for(int i=0;i<count;i++)
		{
		    String toAdd = st.nextToken();
		    
		    if(toAdd != null)
		    {
			toAdd = toAdd.trim();
			toAdd = toAdd.toLowerCase();

			if(toAdd.length()>0)
			    a.add(toAdd);
		    }
		}
	    }
            }
            catch(Exception e)
            {
            }
	    return a;
    }

    /**
     * The key read is UsedSignedPSScripts. Only a trimmed yes or true enables it.
     */
    public boolean isPSSignedScriptEnabled()
    {
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "UsedSignedPSScripts");
        }
       
        if ((str != null) && (str.trim().length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return false;   // disabled by default
    }

    /**
     * Reads without a reload check first. Only a trimmed yes or true enables it.
     */
    public boolean isEsxnetworkReport()
    {
	String str = "";
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "esxnetwork_reportDelta");
        }
       
        if ((str != null) && (str.trim().length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return false;   // disabled by default
    }
    
    
    /**
     * AgentHeartbeatFrequency is multiplied by 60, so 2 gives 120. A missing or unparseable value
     * gives 300.
     */
    public int getAgentHeartbeatFrequency() {
        int defaultValue = 5;
        String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "AgentHeartbeatFrequency");
        }
        
        if ((str != null) && (str.length() != 0))
        {
            int freq = 5;
            try
            {
                freq = Integer.parseInt(str);
            }
            catch (Exception e)
            {
                freq = 5;
            }
            
            return 60*freq;
        }
        
        return 60*defaultValue;
    }
    
    /**
     * Reads without the lock or a reload check. A non-empty agentType looks up its own entry first
     * and then the Default entry. A missing or unparseable result, or an empty agentType, gives
     * 200000.
     */
    public long getMaxDDUploadLength(String agentType)
    {
        String sizeTemp = null; 
        long maxLength = 200000;
        
        if(agentType != null && agentType.length() > 0)
        {
            sizeTemp = testsFilePtr.getValue("MAX_DD_UPLOAD_LENGTH",agentType);
            
            try
            {
                if(sizeTemp != null && sizeTemp.length() > 0)
                    maxLength = Long.parseLong(sizeTemp);
                else if(sizeTemp == null || sizeTemp.length() ==0)
                {
                    sizeTemp = testsFilePtr.getValue("MAX_DD_UPLOAD_LENGTH","Default");
                    
                    maxLength = Long.parseLong(sizeTemp);
                }
            }
            catch(Exception e)
            {
                maxLength = 200000;
            }
        }
        
        return maxLength;
    }
    
    /**
     * The key read is ReportNewInfoForXD. Only a trimmed yes or true enables it.
     */
    public boolean isReportNewInfoForXD7()
    {
        String str = "";
        checkForUpdate();

        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "ReportNewInfoForXD");
        }

        if ((str != null) && (str.trim().length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }

        return false;   // disabled by default
    }
    
    /**
     * Only a trimmed yes or true enables EnableBrowserMonitoring.
     */
    public boolean isEnableBrowserMonitoring()
    {
        String str = "";
        checkForUpdate();

        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "EnableBrowserMonitoring");
        }

        if ((str != null) && (str.trim().length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }

        return false;   // disabled by default
    }
    
    /**
     * A missing or blank ReportByMsecs gives true. When set, only a trimmed yes or true keeps it
     * true.
     */
    public boolean isReportByMsecs()
    {
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "ReportByMsecs");
        }
       
        if ((str != null) && (str.trim().length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return true;   // Enabled by default
    }
    /**
     * Only yes or true enables ShowFullName; a missing key gives false.
     */
    public boolean isShowFullName()
    {
        String str = "";
        checkForUpdate();

        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "ShowFullName");
        }

        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * EgAgentPerfThreadTime is multiplied by 1000, so 60 gives 60000. A missing or unparseable
     * value scales the built-in 900 to 900000.
     */
    public long getEgAgentPerfThreadRecheckTime()
    {
		long retTime = 900; // 15 mins

		String retStr;
		checkForUpdate();

		synchronized (syncString)
		{
		    retStr = testsFilePtr.getValue("AGENT_SETTINGS", "EgAgentPerfThreadTime");
		}

		if (retStr != null && retStr.length() != 0)
		{
		    try
		    {
			retTime = Long.parseLong(retStr) * 1000;
		    }
		    catch (Exception ne)
		    {
			retTime *= 1000;
		    }
		}
		else
		{
		    retTime *= 1000;
		}

		return retTime;
    }

    /**
     * Only yes or true enables ComputeForAllTest; every other value gives false.
     */
    public boolean isComputeForAllTest()
    {
        String retStr = "";
        checkForUpdate();

        synchronized(syncString)
        {
            retStr = testsFilePtr.getValue("AGENT_SETTINGS", "ComputeForAllTest");
        }

        if ((retStr != null) && (retStr.length() != 0))
        {
            if (retStr.equalsIgnoreCase("yes") || retStr.equalsIgnoreCase("true"))
                return true;
        }

        return false; // disabled by default
    }

    /**
     * Only no or false, ignoring case, disables AgentRestartIPChanged; missing or other values
     * give true.
     */
    public boolean hasIPChangedToRestartAgent()
    {
        String retStr = "";
        checkForUpdate();
        synchronized(syncString)
        {
            retStr = testsFilePtr.getValue("AGENT_SETTINGS", "AgentRestartIPChanged");
        }

        if ((retStr != null) && (retStr.length() != 0))
        {
            if (retStr.equalsIgnoreCase("no") || retStr.equalsIgnoreCase("false"))
                    return false;
        }

        return true; // enabled by default
    }

    /**
     * GetCpuExecMemory as a long. A missing or unparseable value gives -1.
     */
    public long getGetCpuExecMemory()
    {
        String retStr = "";
        long getCpuMem = -1;
        
        checkForUpdate();
        synchronized(syncString)
        {
            retStr = testsFilePtr.getValue("AGENT_SETTINGS", "GetCpuExecMemory");
        }
        if ((retStr != null) && (retStr.length() != 0))
        {
            try
            {
                getCpuMem = Long.parseLong(retStr);
            }
            catch (Exception e)
            {
                getCpuMem = -1;
            }

            return getCpuMem;
        }

        return getCpuMem;
    }

    /**
     * TimeOutForUptime as a long. A missing or unparseable value gives -1.
     */
    public long getTimeOutForUptime()
    {
        String retStr = "";
        long timeOutUptime = -1;
        
        checkForUpdate();
        synchronized(syncString)
        {
            retStr = testsFilePtr.getValue("AGENT_SETTINGS", "TimeOutForUptime");
        }
        if ((retStr != null) && (retStr.length() != 0))
        {
            try
            {
                timeOutUptime = Long.parseLong(retStr);
            }
            catch (Exception e)
            {
                timeOutUptime = -1;
            }

            return timeOutUptime;
        }

        return timeOutUptime;
    }

    /**
     * Reads with no lock or reload check. A non-empty JMX_SERVICE_URL entry for the product is
     * used; otherwise the built-in RMI prefix is returned.
     */
    public String getJmxServiceUrlPrefix(String prodName)
    {
        String serviceUrlPrefix = "service:jmx:rmi:///jndi/rmi://";
	String value = testsFilePtr.getValue("JMX_SERVICE_URL", prodName);

        if ((value != null) && (value.length() > 0))
	    return value;  // If this key is present..return that value itself 
     
        // set default
        return serviceUrlPrefix; 
    }

    /**
     * Reads with no lock or reload check. An empty value counts as missing.
     */
    public String getJmxProvider(String prodName)
    {
        // the JMX provider package for a product
	String value = testsFilePtr.getValue("JMX_PROVIDER", prodName);

        if ((value != null) && (value.length() > 0))
	    return value;  // If this key is present..return that value itself 
     
        // set default
        return "com.sun.jmx.remote.protocol"; 
    }

    /**
     * Reads with no lock or reload check. An empty value counts as missing.
     */
    public String getContextName(String vmName)
    {
        // the context name configured for the Vm whose name is passed as param vmName
	String contextName = testsFilePtr.getValue("JVM_METRIC_MODE", vmName);

        if ((contextName != null) && (contextName.length() > 0))
	     return contextName;  // If this key is present..return that value itself 
            
        return "eGJVMMonitor"; // default context name
    }

    /**
     * For deployType std and count 2 the key is std:2. The raw value is returned without a lock or
     * reload check.
     */
    public String getCorrectWildFlyURI(String deployType, int count)
    {
        // the URI is looked up by the deployType:count pair
        String str = deployType;
        str = str + ":" + count;
        return testsFilePtr.getValue("WILDFLY_RESTURLS", str);
    }
    
    /**
     * TimeToResetHardwareForESX is trimmed and multiplied by 60000, so 45 gives 2700000. A missing
     * or bad value keeps 1800000.
     */
    public long getvSphreRefreshRate()
    {
	long refreshTime = 1800000; // 30mins * 60secs * 1000msecs
        long temp = -1;
	String str = "";
        
	checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "TimeToResetHardwareForESX");
        }
        if ((str != null) && (str.length() != 0))
        {
            try
            {
		temp = Long.parseLong(str.trim());
		refreshTime = temp * 60 * 1000;
            }
            catch (Exception e)
            {
		e.printStackTrace();
            }
        }
        
        return refreshTime;
    }

    /**
     * A missing key, an empty value or the literal text null counts as yes. After that, yes, true,
     * y or t in any case gives true. The whole decision runs under the lock.
     */
    public boolean externalAgentRunsAllAggTests() 
    {

	// EXTERNAL AGENT SHOULD RUN ALL AGGREGATE -> RETURN TRUE;
	// DEFAULT VALUE = TRUE

        checkForUpdate();
        
        synchronized(syncString)
        {
	    String str = testsFilePtr.getValue("AGENTS_FOR_AGGREGATE_COMPONENTS", "ExternalAgentRunsAllAggTests");
	    if (str == null || (str = str.trim()).length() == 0 || str.equalsIgnoreCase("null"))
		str = "yes";

	    return (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true") || str.equalsIgnoreCase("y") || str.equalsIgnoreCase("t"));
        }
    }

    /**
     * Only a trimmed yes or true enables EvaluateICANetworkLatency.
     */
    public boolean isEvaluateICANetworkLatency()
    {
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "EvaluateICANetworkLatency");
        }
       
        if ((str != null) && (str.trim().length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return false;   // disabled by default
    }
    
     /**
      * For example, 90 gives 5400000. A bad value gives 3600000.
      */
     public long getvSphereFailureRestartTime()
     {
         // configured in minutes, returned in milliseconds
         long temp = -1;
         long time = 60*60*1000; // 1hr by default
         String str = "";
         checkForUpdate();

         synchronized(syncString)
         {
             str = testsFilePtr.getValue("AGENT_SETTINGS", "RestartTimeForvSphereFailure");
         }
         if ((str != null) && (str.length() != 0))
         {
             try
             {
                 temp = Long.parseLong(str);
                 time = temp * 60 * 1000;
             }
             catch (Exception e)
             {
                 time = 60 *60*1000; // 1 hr
             }
         }

         return time;
     }

     /**
      * Only a trimmed yes or true enables RestartAgentForvSphereFailure.
      */
     public boolean getvSphereFailureRestartRequired()
     {
        String retStr = "";
        checkForUpdate();
        synchronized(syncString)
        {
            retStr = testsFilePtr.getValue("AGENT_SETTINGS", "RestartAgentForvSphereFailure");
        }
        if ((retStr != null) && (retStr.trim().length() != 0))
        {
            retStr = retStr.trim();
            if (retStr.equalsIgnoreCase("yes") || retStr.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return false;   // disabled by default. Set it to true to restart on vsphere failure

     }


    /**
     * Only a trimmed yes or true enables VmConnPoolUseUsedPool.
     */
    public boolean getVmConnPoolUseUsedPool()
    {
        // indicates if the used pool is to be used or not
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "VmConnPoolUseUsedPool");
        }
       
        if ((str != null) && (str.trim().length() != 0))
        {
            str = str.trim();
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }        
        
        return false;   // disabled by default
    }

    /**
     * A missing or empty key gives false. When set, only yes or true enables
     * RemoteAgentPortEnabled.
     */
    public boolean isRemoteAgentPortEnabled()
    {
	String str = "";
	boolean bRet = true;
	checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "RemoteAgentPortEnabled");
        }
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                bRet = true;
            else
                bRet = false;
        }
	else
		bRet = false;

	return bRet;
    }
    
    /**
     * RemoteAgentPort as an int. A missing or unparseable value gives 60010.
     */
    public int getRemoteAgentPort()
    {
	String str = "";
	int port = 60010;
	checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "RemoteAgentPort");
        }
	if ((str != null) && (str.length() != 0))
        {
            try
            {
                port = Integer.parseInt(str);
            }
            catch (Exception e)
            {
                port = 60010;
            }
        }

	return port;
    } 

    /**
     * Only yes or true enables ShowUsernameInLowercase; a missing key gives false.
     */
    public boolean isShowUsernameInLowercase()
    {
	String str = "";
        checkForUpdate();
        
        synchronized(syncString)
        {
            str = testsFilePtr.getValue("AGENT_SETTINGS", "ShowUsernameInLowercase");
        }
        if ((str != null) && (str.length() != 0))
        {
            if (str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("true"))
                return true;
            else
                return false;
        }
        return false;
    }
}
