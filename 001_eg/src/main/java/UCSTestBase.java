/*
 * Polls a UCS XML endpoint over HTTP or HTTPS and caches the returned managed-object attributes
 * for each reporting name, so that subclasses can turn them into numeric metrics. The constructor
 * reads the test parameters, registers the reporting name in the shared static maps and builds the
 * /nuova URL. collectMetrics allows about one poll per measure period. Each poll runs setMetrics,
 * which logs in with aaaLogin, sends one configResolveClass request per object class through
 * getXmlResponseFromUCS, parses each reply with getAttributes into a list of attribute tables,
 * stores each list in a static hashtable keyed by reportingName, and then logs out with the same
 * cookie. The protected get...State helpers map the text states found in those attribute tables to
 * fixed numeric codes, and getValueAsHashtable indexes a list by its dn attribute.
 */
import com.eg.IniFile;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each object holds its own connection settings, but the collected data, the last-poll times and
 * the lock strings are static. Every instance constructed with the same reportingName therefore
 * reads and writes one shared set of results.
 */
public class UCSTestBase extends GenericTest
{
   
	/**
	 * Stays empty until the constructor builds it from the ssl flag, targetHost and ucsPort. Every
	 * request in this class is posted to this URL.
	 */
	private String ucsUrl = "";
    private String ucsUser = "";
    private String ucsPwd = "";
    /**
     * Stays at 80 unless the webPort parameter holds "default" or a number, so an SSL target with
     * no webPort is still addressed on port 80.
     */
    private long ucsPort = 80;
    /**
     * Kept in milliseconds and read by checkForTimeout. The default is 60 seconds, and the
     * UCSAPITimeout ini setting, given in seconds, is multiplied by 1000 to replace it.
     */
    private long xmlQueryTimeout = 60000;
    /**
     * Set only when the ssl parameter is "Yes" or "True". It chooses the https scheme and the 443
     * fallback port.
     */
    private boolean isSsl = false;
    
    /**
     * Static so the JVM-wide SSL defaults are installed once. It becomes true only after
     * installSSL completes without an exception.
     */
    private static boolean isSslDone =false;
    /**
     * Lock object for installSSL. It is created with new String so it is a separate object and not
     * the shared interned literal.
     */
    private static String sslSynch = new String("sslSynch");

    /**
     * Per-instance copy of the poll time for this reportingName. It is loaded from lastTimeHash
     * before each check and written back after each change.
     */
    private long lastTime = 0;
   	
    /**
     * Result of the last throttle check in collectMetrics. It is true only when that call went on
     * to poll.
     */
    boolean isDataCollected = false;
    
    /**
     * Replaced in the constructor by the String stored in vmHash for this reportingName. Instances
     * with the same name then lock the same object in collectMetrics.
     */
    private String vm = new String("CiscoUCS");
    /**
     * Numbers each newly registered reporting name. The first name gets suffix _0, the second _1,
     * and so on. It is only changed inside the globalSynch block.
     */
    private static int ucsCount = 0;
    /**
     * Maps a reportingName to a Long holding the millisecond time of its last poll. It is shared
     * so that one instance's poll throttles the others.
     */
    private static Hashtable lastTimeHash = new Hashtable();
    /**
     * In the shown code it is only used to test whether a reportingName has already been
     * registered.
     */
    private static Hashtable syncStringHash = new Hashtable();
    /**
     * Maps a reportingName to its lock String. Registration stores one String per name and never
     * replaces it, so later lookups return that same object.
     */
    private static Hashtable vmHash = new Hashtable();
    /**
     * Guards registration in the constructor, so that two instances created at once for a new name
     * cannot both register it and bump ucsCount twice.
     */
    private static String globalSynch = new String("gk");
    

	//Data collection hash tables
    protected static Hashtable equipmentChassisHash = new Hashtable();
    /**
     * Each data table here and below maps a reportingName to an ArrayList of Hashtables, one
     * Hashtable per returned XML element, holding attribute name to attribute value. Some tables
     * are filled from one shared query split by the dn prefix, for example the chassis and fabric
     * interconnect fan tables.
     */
    protected static Hashtable equipmentChassisStatsHash = new Hashtable();
    protected static Hashtable equipmentChassisFanHash = new Hashtable();
    protected static Hashtable equipmentChassisFanStatsHash = new Hashtable();
    protected static Hashtable equipmentChassisFanModuleHash = new Hashtable();
    protected static Hashtable equipmentChassisFanModuleStatsHash = new Hashtable();
    //chassis io module
    protected static Hashtable equipmentChassisIOModuleHash = new Hashtable();
    protected static Hashtable equipmentChassisIOModuleStatsHash = new Hashtable();
    protected static Hashtable equipmentChassisIOMBPHash = new Hashtable();
    protected static Hashtable equipmentChassisIOMFPHash = new Hashtable();
    protected static Hashtable equipmentChassisPSUsHash = new Hashtable();  // Power Supply Units
    protected static Hashtable equipmentChassisPSUsStatsHash = new Hashtable();
    //Fabric Interconnect
    protected static Hashtable equipmentFIFanHash = new Hashtable();
    /**
     * The FI fan, fan module and PSU tables are filled from the same replies as their chassis
     * counterparts; they receive the entries whose dn starts with "sys/switch".
     */
    protected static Hashtable equipmentFIFanStatsHash = new Hashtable();
    protected static Hashtable equipmentFIFanModuleHash = new Hashtable();
    protected static Hashtable equipmentFIFanModuleStatsHash = new Hashtable();
    protected static Hashtable equipmentFIPSUsHash = new Hashtable();
    protected static Hashtable equipmentFIPSUsStatsHash = new Hashtable();
    protected static Hashtable equipmentFINetworkElementHash = new Hashtable();
    protected static Hashtable equipmentFIswEnvStatsHash = new Hashtable();
    protected static Hashtable equipmentFIswSystemStatsHash = new Hashtable();
    //interface summary
    protected static Hashtable equipmentFIFcPIoHash = new Hashtable();
    /**
     * Each of these tables is filled by its own configResolveClass query, with no dn filtering.
     */
    protected static Hashtable equipmentFIFcStatsHash = new Hashtable();
    protected static Hashtable equipmentFIFcErrStatsHash = new Hashtable();
    protected static Hashtable equipmentFIEthPIoHash = new Hashtable();
    protected static Hashtable equipmentFIEthTxStatsHash = new Hashtable();
    protected static Hashtable equipmentFIEthRxStatsHash = new Hashtable();
    //Chassis Servers
    protected static Hashtable equipmentChassisServersHash = new Hashtable();
    /**
     * Server board power, board temperature and memory unit statistics come from
     * computeMbPowerStats, computeMbTempStats and memoryUnitEnvStats respectively.
     */
    protected static Hashtable equipmentChassisServersMBPwrHash = new Hashtable();
    protected static Hashtable equipmentChassisServersMBTempHash = new Hashtable();
    protected static Hashtable equipmentChassisServersMemArrayHash = new Hashtable();
    //CPU
    protected static Hashtable equipmentChassisServersCPUsHash = new Hashtable();
    /**
     * Holds the adaptor entries whose dn starts with "sys/chassis". The entries for
     * "sys/rack-unit" go to the rack tables below.
     */
    protected static Hashtable equipmentChassisServersAdaptorHostEthIfHash = new Hashtable();
    protected static Hashtable equipmentChassisServersAdaptorVnicStatsHash = new Hashtable();
    // rack servers
    protected static Hashtable equipmentRackServersAdaptorHostEthIfHash = new Hashtable();
    /**
     * Filled from the same adaptorVnicStats reply as the chassis table, taking only entries whose
     * dn starts with "sys/rack-unit".
     */
    protected static Hashtable equipmentRackServersAdaptorVnicStatsHash = new Hashtable();
    //VLans
    protected static Hashtable lanFabricEthLanPcHash = new Hashtable();
    /**
     * Filled from fabricEthLanPcEp, the member-level companion of the fabricEthLanPc table above.
     */
    protected static Hashtable lanFabricEthLanPcEpHash = new Hashtable();
    //Faults
    protected static Hashtable faultsSummaryHash = new Hashtable();
    //Memory array errors
    protected static Hashtable serversMemArrayErrorsStatsHash = new Hashtable();
    
    /**
     * Everything used below from the parent, such as reportingName, targetHost, getValueForParam
     * and logToErrorFile, is available only after super(params) has run, so the call must stay
     * first.
     */
    public UCSTestBase(String params[])
    {
        super(params);
                
        // add entries for vm and last time in the hashtable
        synchronized(globalSynch)
        {
            // Only the first instance for a reportingName registers it. Later instances reuse the
            // lock string and poll time already stored.
            if(((String) syncStringHash.get(reportingName)) == null)
            {
                String key = new String(reportingName);
                syncStringHash.put(reportingName, key);
                
                // For example, the third distinct reporting name seen in this JVM gets the suffix
                // _2. The suffix only needs to make the string a separate object.
                String vmValue = new String("CiscoUCS_" + ucsCount);
                ucsCount++;
                vmHash.put(reportingName,vmValue);
                // A stored time of 0 makes the first collectMetrics call see a gap much larger
                // than any measure period, so it polls at once.
                lastTimeHash.put(reportingName, new Long(0));                
            }
        }

        // A missing, empty or whitespace-only user or password leaves the empty-string default, so
        // the login payload never contains the text "null".
        String userName = getValueForParam("ucs_User");

        if(userName != null && userName.trim().length() > 0)
        	ucsUser = userName;
        
        String password = getValueForParam("ucs_Password");

        if(password != null && password.trim().length() > 0)
        	ucsPwd = password;
        
        String isSslString = getValueForParam("ssl");
        
        if(isSslString != null && isSslString.length() > 0)
        {
        }
        
        // The comparison ignores case, but values such as "on", "1" or "enabled" leave isSsl false
        // and the URL on http.
        if(isSslString != null && (isSslString.equalsIgnoreCase("Yes") || isSslString.equalsIgnoreCase("True")))
        {
        	isSsl = true;
        	
        	// The flag is tested before installSSL takes its lock. installSSL sets it only when
        	// installation succeeds, so a failed attempt is tried again by the next SSL instance.
        	if(!isSslDone)
        		installSSL();
        }
        
        String portName = getValueForParam("webPort");
        // When webPort is absent, empty or "none", ucsPort keeps its initial 80 whatever the SSL
        // setting.
        if(portName != null && portName.length() > 0 && !portName.equalsIgnoreCase("none"))
        {
        	// For example, "default" gives 443 with ssl=Yes and 80 otherwise.
        	if(portName.equalsIgnoreCase("default"))
        	{
        		if(isSsl)
        			ucsPort = 443;
        		else
        			ucsPort = 80;
        	}
        	else
        	{        		int serverPort = 0;
    			try
    			{
    				// For example, "8443" is used as is. A non-numeric value such as "abc" falls
    				// back to 443 or 80 and is logged.
    				serverPort = Integer.parseInt(portName);
    			}
    			catch(Exception ee)
    			{
    				if(isSsl)
    					serverPort = 443;
    				else
    					serverPort = 80;
    				
    			    ee.printStackTrace();    				
                    logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(ee));    				
    			}
    			
    			ucsPort = serverPort;
        	}
       }
        
       if(isSsl)
    	   ucsUrl = "https://" + targetHost + ":" + ucsPort + "/nuova";
       else
    	   ucsUrl = "http://" + targetHost + ":" + ucsPort + "/nuova";
    
       // lastTime is still 0 for a new object, so this writes 0 for the reporting name.
       // Constructing any instance therefore makes the next collectMetrics for that name poll at
       // once.
       setLastExecutionTime();
       
        // After this line, vm refers to the String stored for the reportingName, so instances with
        // the same name all synchronize on one object.
        vm = (String) vmHash.get(reportingName);
       
       // The ini value is read as seconds. For example, UCSAPITimeout=30 gives a timeout of 30000
       // ms. A missing or blank value keeps the 60000 default.
       final IniFile egIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini", false);
       String strVal = egIni.getValue("AGENT_SETTINGS", "UCSAPITimeout");
       if(strVal != null && strVal.trim().length() > 0)
       {
    	   try
    	   {
    		   // If parsing fails, for example on "30s", the exception comes from parseLong before
    		   // the multiply, so xmlQueryTimeout keeps its previous value.
    		   xmlQueryTimeout = Long.parseLong(strVal);
    		   xmlQueryTimeout = xmlQueryTimeout * 1000;
    	   }
    	   catch(Exception e)
    	   {
    		   logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(e));    		   
    	   }
       }

       // this setting triggers the DD generation on agentless test 
       needAgentlessDD = true;

      
    }
    
    /**
     * Called for each test run. It either refreshes the shared tables for this reportingName or
     * leaves them as the last poll stored them; either way the subclass reads the same tables.
     */
    protected void collectMetrics()
    {
      	// Locking on the String shared by every instance with this reportingName makes the
      	// read-check-write of the poll time and the poll itself run one at a time per name.
      	synchronized(vm)
        { 
      	    //read last time for execution
            getLastExectionTime();
                
            //set the boolean for data collection
		    long currentTime = System.currentTimeMillis();
		    //take 90% of the lastime
		   
		    if(((currentTime - lastTime) >= (0.9 * measurePeriod)))
		    {
		        // A poll happens when at least 90% of measurePeriod has passed. For example, with
		        // measurePeriod 300000 and a stored time of 1000000, a call at 1270000 polls,
		        // while a second instance calling at 1010000 skips and reuses the cached tables.
		        isDataCollected = true;
		        lastTime = currentTime;
		        // The start time is stored before polling, so a poll that fails or takes long
		        // still counts as this period's poll for the other instances.
		        setLastExecutionTime();
		    }
		    else
		    {
		        isDataCollected = false;
		    }
		
		    //now set the metrics
		    if(isDataCollected == true)
		    {
		        // Runs while the lock is held, so other instances with this name wait here until
		        // every query of this poll has finished or timed out.
		        setMetrics();
		        //read the last execution time and set that as LET
		        lastTime = System.currentTimeMillis();
		        // The time is restamped after the poll, so the next 90% window is measured from
		        // when the data was collected and not from when collection began.
		        setLastExecutionTime();
		    }  
        
        }
    }
    
    /**
     * The order is login, then each query in turn using the same cookie, then logout. An exception
     * from a query method stops the rest: logout is skipped, tables already updated keep the new
     * lists and the rest keep the previous poll's lists.
     */
    private void setMetrics()
    {
    	try
		{
    		String cookieStr = getCookie();
    		
    		// A null or empty cookie, which getCookie returns on any login failure, or one shorter
    		// than 47 characters, counts as a failed login. All tables are emptied and no queries
    		// are sent.
    		if(cookieStr == null || cookieStr.length() < 47)
    		{
    			clearMetrics();
    			return;
    		}
			
			// Each call below sends its own request and replaces only its own tables, so the order
			// does not matter to the results. Any new query must run before logoutCookie while the
			// cookie is still valid.
			setEquipmentChassisInfo(cookieStr);
			
			setEquipmentChassisStatsInfo(cookieStr);
			
			// This call fills two tables, the chassis and the fabric interconnect fan lists, from
			// one equipmentFan reply. The fan stats, fan module and PSU calls below work the same
			// way.
			setEquipmentFanInfo(cookieStr);
			
			setEquipmentFanStatsInfo(cookieStr);
			
			setEquipmentFanModulesInfo(cookieStr);
			
			setEquipmentFanModulesStatsInfo(cookieStr);
			
			setEquipmentIOModuleInfo(cookieStr);
			
			setEquipmentIOModuleStatsInfo(cookieStr);
			
			setEquipmentIOModuleBPInfo(cookieStr);
			
			setEquipmentIOMoudleFPInfo(cookieStr);
			
			setEquipmentPSUsInfo(cookieStr);
			
			setEquipmentChassisPSUsStatsInfo(cookieStr);
			
			// FI power supply statistics come from a different class, equipmentPsuInputStats, from
			// the chassis PSU statistics above.
			setEquipmentFIPSUsStatsInfo(cookieStr);
			
			setEquipmentFINetworkElementInfo(cookieStr);
			
			setEquipmentFIswEnvStatsInfo(cookieStr);
			
			setEquipmentFIswSystemInfoHash(cookieStr);
			
			setEquipmentFIFcPIoInfo(cookieStr);
			
			setEquipmentFIFcStatsInfo(cookieStr);
			
			setEquipmentFIFcErrStatsInfo(cookieStr);
			
			setEquipmentFIEthPIoInfo(cookieStr);
			
			setEquipmentFIEthTxStatsInfo(cookieStr);
			
			setEquipmentFIEthRxStatsInfo(cookieStr);
			
			setEquipmentChassisServerInfo(cookieStr);
			
			setEquipmentChassisServerMBPwrInfo(cookieStr);
			
			setEquipmentChassisServerMBTempInfo(cookieStr);

			setEquipmentChassisServersMemArrayInfo(cookieStr);
			
			setEquipmentChassisServersCPUsInfo(cookieStr);
			
			// These two adaptor calls also fill the rack server tables, splitting one reply by
			// "sys/chassis" and "sys/rack-unit" dn prefixes.
			setEquipmentChassisServersAdaptorHostEthIfInfo(cookieStr);
			
			setEquipmentChassisServersAdaptorVnicStatsInfo(cookieStr);

			setLanFabricEthLanPcInfo(cookieStr);
			
			setLanFabricEthLanPcEpInfo(cookieStr);
			
			setEquipmentFaultsInfo(cookieStr);
			
			setEquipmentChassisServersMemoryArrayEventInfo(cookieStr);
			
			// Ends the session opened by getCookie. It is reached only when every query method
			// returned without an exception.
			logoutCookie(cookieStr);
		}
    	catch(Exception e)
    	{
    		System.out.println("[UCSTestBase] Exception occured while calling the setMetris method " + e);
            logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(e));    		
    		e.printStackTrace();
    	}

        return;
    }
    
    /**
     * Writes an empty list for every data table declared above, only under this instance's
     * reportingName. Entries for other reporting names are left alone. A new data table must also
     * be added here, or it would keep old data after a failed login.
     */
    private void clearMetrics()
    {
    	// puts the empty array list if the metrics could not be accquired 
    	// else there will be huge no of data items from previous iterations
    	equipmentChassisHash.put(reportingName, new ArrayList()); 
    	equipmentChassisStatsHash.put(reportingName, new ArrayList());
    	equipmentChassisFanHash.put(reportingName, new ArrayList());
    	equipmentChassisFanStatsHash.put(reportingName, new ArrayList());
    	equipmentChassisIOModuleHash.put(reportingName, new ArrayList());
    	equipmentChassisIOModuleStatsHash.put(reportingName, new ArrayList());
    	equipmentChassisFanModuleHash.put(reportingName, new ArrayList());
    	equipmentChassisFanModuleStatsHash.put(reportingName, new ArrayList());
    	equipmentChassisIOMBPHash.put(reportingName, new ArrayList());
    	equipmentChassisIOMFPHash.put(reportingName, new ArrayList());
    	equipmentChassisPSUsHash.put(reportingName, new ArrayList());
    	equipmentChassisPSUsStatsHash.put(reportingName, new ArrayList());
    	equipmentFIFanHash.put(reportingName, new ArrayList());
    	equipmentFIFanStatsHash.put(reportingName, new ArrayList());
    	equipmentFIFanModuleHash.put(reportingName, new ArrayList());
    	equipmentFIFanModuleStatsHash.put(reportingName, new ArrayList());
    	equipmentFIPSUsHash.put(reportingName, new ArrayList());
    	equipmentFIPSUsStatsHash.put(reportingName, new ArrayList());
    	equipmentFINetworkElementHash.put(reportingName, new ArrayList());
    	equipmentFIswEnvStatsHash.put(reportingName, new ArrayList());
    	equipmentFIswSystemStatsHash.put(reportingName, new ArrayList());
    	equipmentFIFcPIoHash.put(reportingName, new ArrayList());
    	equipmentFIFcStatsHash.put(reportingName, new ArrayList());
    	equipmentFIFcErrStatsHash.put(reportingName, new ArrayList());
    	equipmentFIEthPIoHash.put(reportingName, new ArrayList());
    	equipmentFIEthTxStatsHash.put(reportingName, new ArrayList());
    	equipmentFIEthRxStatsHash.put(reportingName, new ArrayList());
    	equipmentChassisServersHash.put(reportingName, new ArrayList());
    	equipmentChassisServersMBPwrHash.put(reportingName, new ArrayList());
    	equipmentChassisServersMBTempHash.put(reportingName, new ArrayList());
    	equipmentChassisServersMemArrayHash.put(reportingName, new ArrayList());
    	equipmentChassisServersCPUsHash.put(reportingName, new ArrayList());
    	equipmentChassisServersAdaptorHostEthIfHash.put(reportingName, new ArrayList());
    	equipmentChassisServersAdaptorVnicStatsHash.put(reportingName, new ArrayList());
    	equipmentRackServersAdaptorHostEthIfHash.put(reportingName, new ArrayList());
    	equipmentRackServersAdaptorVnicStatsHash.put(reportingName, new ArrayList());
    	lanFabricEthLanPcHash.put(reportingName, new ArrayList());
    	lanFabricEthLanPcEpHash.put(reportingName, new ArrayList());
    	faultsSummaryHash.put(reportingName, new ArrayList());
    	serversMemArrayErrorsStatsHash.put(reportingName, new ArrayList());
    	
    }
    
    /**
     * Publishes this instance's lastTime under its reportingName, so instances sharing the name
     * see when the last poll ran.
     */
    private void setLastExecutionTime()
    {
        lastTimeHash.put(reportingName, new Long(lastTime));
    }
    
    /**
     * If no entry exists, the instance keeps its current lastTime. The constructor always stores
     * an entry, so after construction an entry is present.
     */
    private void getLastExectionTime()
    {
        Long lastExecutionTime = (Long) lastTimeHash.get(reportingName);
        
        if(lastExecutionTime != null)
            lastTime = lastExecutionTime.longValue();
    }
    
    /**
     * Returns the outCookie attribute of the first aaaLogin element in the login reply. Any
     * failure gives the empty string: no reply, a reply that does not parse, no aaaLogin element,
     * or no outCookie attribute.
     */
    private String getCookie()
    {
    	// The user and password are escaped because they sit inside double-quoted attributes.
    	// ucsUser and ucsPwd start as empty strings and are never set to null, so the escape never
    	// sees null here.
    	String payload = "<aaaLogin inName=\"" + escapeXmlAttribute(ucsUser) + "\" inPassword=\"" + escapeXmlAttribute(ucsPwd) + "\" />";
    	
    	String xmlResponse = "";    	
    	String aaaLoginData = getXmlResponseFromUCS(ucsUrl, payload);
     
    	if(aaaLoginData == null || aaaLoginData.length() == 0)
    	{
    		return xmlResponse;
    	}
    	
    	// A reply holding several aaaLogin elements only has its first one read. A reply that is
    	// not XML logs an exception inside getAttributes and gives an empty list.
    	ArrayList aaaLoginResponse = getAttributes(aaaLoginData, "aaaLogin");
    	
    	if(aaaLoginResponse == null || aaaLoginResponse.size() == 0)
    	{
    		return xmlResponse;
    	}
               
    	Hashtable aaaLoginHash = (Hashtable) aaaLoginResponse.get(0);
    	
    	if(aaaLoginHash == null || aaaLoginHash.size() == 0)
    	{
    		return xmlResponse;
    	}
    	
    	// For example, a reply whose aaaLogin element carries error attributes but no outCookie
    	// leaves the result empty, which setMetrics treats as a failed login.
    	if(aaaLoginHash.containsKey("outCookie"))
    	{
    		xmlResponse = (String) aaaLoginHash.get("outCookie");
    	}
    	
  	    return xmlResponse;
    }
    
    // escapes the characters that are not allowed inside a double quoted XML attribute
    private String escapeXmlAttribute(String value)
    {
    	// A null value is returned unchanged.
    	if(value == null)
    		return value;
    	
    	// The ampersand must be replaced first. Otherwise the ampersands added by the later
    	// replacements would be escaped again, for example a"b would end as a&amp;quot;b instead
    	// of a&quot;b.
    	return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }
    
    private void logoutCookie(String cookieStr)
    {
      	// The reply is not parsed, so a rejected logout goes unnoticed apart from any error that
      	// getXmlResponseFromUCS logs.
      	String payload = "<aaaLogout inCookie=\"" + cookieStr + "\" />";    	
    	getXmlResponseFromUCS(ucsUrl, payload);
    	
    	return;    	
    }
    
    /**
     * Shows the plain query pattern that most setters below repeat: build a non-hierarchical
     * configResolveClass request for one class, post it, and store whatever getValidOuput returns.
     * Because getValidOuput never returns null, the table always gets a list, which is empty when
     * the request or the parse fails.
     */
    private void setEquipmentChassisInfo(String cookieStr)
    {
    	// The cookie is placed inside a single-quoted attribute. inHierarchical='false' asks only
    	// for objects of the named class and not their children.
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentChassis'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisResponse = getValidOuput(xmlResponse, "equipmentChassis");

    	equipmentChassisHash.put(reportingName, chassisResponse);
    	
        return;
    }
    
    private void setEquipmentChassisStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentChassisStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);    	
    	ArrayList chassisStatsResponse = getValidOuput(xmlResponse, "equipmentChassisStats");
    	
    	equipmentChassisStatsHash.put(reportingName, chassisStatsResponse);

        return;
    }
    
    /**
     * Splits one equipmentFan reply into chassis fans and fabric interconnect fans by the prefix
     * of each element's dn attribute.
     */
    private void setEquipmentFanInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentFan'/>";
     
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	// Both tables are emptied on failure, so neither one keeps fans from an earlier poll.
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		equipmentChassisFanHash.put(reportingName, new ArrayList());
    		equipmentFIFanHash.put(reportingName, new ArrayList());
    		return;
    	}

    	ArrayList fanResponse = getAttributes(xmlResponse, "equipmentFan");
    	
    	if(fanResponse == null || fanResponse.size() <= 0)
    	{
    		equipmentChassisFanHash.put(reportingName, new ArrayList());
    		equipmentFIFanHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList chassisFanResponse = new ArrayList();
    	
    	ArrayList fiFanResponse = new ArrayList();
    	
    	Hashtable hashTable = null;
    	
    	int size = fanResponse.size();

    	for(int j = 0; j < size; j++)
    	{
    		hashTable = (Hashtable) fanResponse.get(j);
    		
    		if(hashTable == null || hashTable.size() == 0)
    			continue;

    		// Elements without a usable dn cannot be classified, so they are dropped from both
    		// lists.
    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		// For example, a dn of "sys/chassis-1/fan-module-1-1/fan-1" goes to the chassis list
    		// and "sys/switch-A/fan-module-1-1/fan-1" to the FI list. A dn with any other prefix
    		// is left out of both lists.
    		if(dnValue.startsWith("sys/chassis"))
    		{
    			chassisFanResponse.add(hashTable);
    		}
    		else if(dnValue.startsWith("sys/switch"))
    		{
    			fiFanResponse.add(hashTable);
    		}
    	}
    	
    	// Both tables are replaced together, so chassis and FI fan data always come from the same
    	// reply.
    	equipmentChassisFanHash.put(reportingName, chassisFanResponse);
    	equipmentFIFanHash.put(reportingName, fiFanResponse);
    	
        return; 
    }
    
    /**
     * Splits the same way as setEquipmentFanInfo but over equipmentFanStats elements, filling the
     * chassis and FI fan stats tables.
     */
    private void setEquipmentFanStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentFanStats'/>";
    	    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		equipmentChassisFanStatsHash.put(reportingName, new ArrayList());
    		equipmentFIFanStatsHash.put(reportingName, new ArrayList());
    		return;
    	}

    	ArrayList fanStatsResponse = getAttributes(xmlResponse, "equipmentFanStats");
    	
    	if(fanStatsResponse == null || fanStatsResponse.size() <= 0)
    	{
    		equipmentChassisFanStatsHash.put(reportingName, new ArrayList());
    		equipmentFIFanStatsHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList chassisFanStatsResponse = new ArrayList();
    	
    	ArrayList fiFanStatsResponse = new ArrayList();
    	
    	Hashtable hashTable = null;
    	
    	int size = fanStatsResponse.size();
    	
    	for(int j = 0; j < size; j++)
    	{
    		hashTable = (Hashtable) fanStatsResponse.get(j);
    		
    		if(hashTable == null || hashTable.size() == 0)
    			continue;

    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		if(dnValue.startsWith("sys/chassis"))
    		{
    			chassisFanStatsResponse.add(hashTable);
    		}
    		else if(dnValue.startsWith("sys/switch"))
    		{
    			fiFanStatsResponse.add(hashTable);
    		}
    	}
    	
    	equipmentChassisFanStatsHash.put(reportingName, chassisFanStatsResponse);
    	equipmentFIFanStatsHash.put(reportingName, fiFanStatsResponse);
    	
        return;
    }
    
    /**
     * Splits equipmentFanModule elements by dn prefix like setEquipmentFanInfo, but parses through
     * getValidOuput, which returns an empty list on failure and never null.
     */
    private void setEquipmentFanModulesInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentFanModule'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	// getValidOuput would return an empty list for this case anyway. The early return skips
    	// the debug printing done below.
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		equipmentChassisFanModuleHash.put(reportingName, new ArrayList());
    		equipmentFIFanModuleHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList fanModuleResponse = getValidOuput(xmlResponse, "equipmentFanModule");
    	
    	if(fanModuleResponse == null || fanModuleResponse.size() <= 0)
    	{
    		equipmentChassisFanModuleHash.put(reportingName, new ArrayList());
    		equipmentFIFanModuleHash.put(reportingName, new ArrayList());
    		// Prints the whole static maps to standard output, including entries stored under
    		// other reporting names.
    		System.out.println("equipmentChassisFanModuleHash---->" + equipmentChassisFanModuleHash);
    		System.out.println("equipmentFIFanModuleHash--------->" + equipmentFIFanModuleHash);
    		return;
    	}
    	
    	ArrayList chassisFanModuleResponse = new ArrayList();
    	
    	ArrayList fiFanModuleResponse = new ArrayList();
    	
    	Hashtable hashTable = null;
    	
    	int size = fanModuleResponse.size();	
		
    	for(int j = 0; j < size; j++)
		{
			hashTable = (Hashtable) fanModuleResponse.get(j);
			
			if(hashTable == null || hashTable.size() == 0)
    			continue;

    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		if(dnValue.startsWith("sys/chassis"))
    		{
    			chassisFanModuleResponse.add(hashTable);
    		}
    		else if(dnValue.startsWith("sys/switch"))
    		{
    			fiFanModuleResponse.add(hashTable);
    		}
		}
    	
    	equipmentChassisFanModuleHash.put(reportingName, chassisFanModuleResponse);
    	equipmentFIFanModuleHash.put(reportingName, fiFanModuleResponse);
    	
    	System.out.println("equipmentChassisFanModuleHash---->" + equipmentChassisFanModuleHash);
    	System.out.println("equipmentFIFanModuleHash--------->" + equipmentFIFanModuleHash);
        return;
    }
    
    
    /**
     * Same split as setEquipmentFanModulesInfo for equipmentFanModuleStats, filling the chassis
     * and FI fan module stats tables.
     */
    private void setEquipmentFanModulesStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentFanModuleStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	if(xmlResponse == null || xmlResponse.length() == 0)	
    	{
    		equipmentChassisFanModuleStatsHash.put(reportingName, new ArrayList());
    		equipmentFIFanModuleStatsHash.put(reportingName, new ArrayList());
    		return;
    	}

    	ArrayList fanModulesStatsResponse = getValidOuput(xmlResponse, "equipmentFanModuleStats");
    	
    	if(fanModulesStatsResponse == null || fanModulesStatsResponse.size() <= 0)
    	{
    		equipmentChassisFanModuleStatsHash.put(reportingName, new ArrayList());
    		equipmentFIFanModuleStatsHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList chassisFanModuleStatsResponse = new ArrayList();
    	
    	ArrayList fiFanModuleStatsResponse = new ArrayList();
		
		Hashtable hashTable = null;
		
		int size = fanModulesStatsResponse.size();

		for(int j = 0; j < size; j++)
		{
			hashTable = (Hashtable) fanModulesStatsResponse.get(j);
			
			if(hashTable == null || hashTable.size() == 0)
    			continue;

    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		if(dnValue.startsWith("sys/chassis"))
    		{
    			chassisFanModuleStatsResponse.add(hashTable);
    		}
    		else if(dnValue.startsWith("sys/switch"))
    		{
    			fiFanModuleStatsResponse.add(hashTable);
    		}
		}
		
		equipmentChassisFanModuleStatsHash.put(reportingName, chassisFanModuleStatsResponse);
		equipmentFIFanModuleStatsHash.put(reportingName, fiFanModuleStatsResponse);
		
        return; 
    }
    
    /**
     * Splits equipmentPsu elements into chassis and fabric interconnect power supply lists by dn
     * prefix, the same way as the fan methods.
     */
    private void setEquipmentPSUsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentPsu'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		equipmentChassisPSUsHash.put(reportingName, new ArrayList());
    		equipmentFIPSUsHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList psusResponse = getAttributes(xmlResponse, "equipmentPsu");
    	
    	if(psusResponse == null || psusResponse.size() <= 0)
    	{
    		equipmentChassisPSUsHash.put(reportingName, new ArrayList());
    		equipmentFIPSUsHash.put(reportingName, new ArrayList());
    		return;
    	}
    
    	ArrayList chassisPSUsResponse = new ArrayList();
    	
    	ArrayList fiPSUsResponse = new ArrayList();
		
		Hashtable hashTable = null;
		
		int size = psusResponse.size();
		
		for(int j = 0; j < size; j++)
		{
			hashTable = (Hashtable) psusResponse.get(j);
			
			if(hashTable == null || hashTable.size() == 0)
    			continue;

    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		if(dnValue.startsWith("sys/chassis"))
    		{
    			chassisPSUsResponse.add(hashTable);
    		}
    		else if(dnValue.startsWith("sys/switch"))
    		{
    			fiPSUsResponse.add(hashTable);
    		}
		}
		
		equipmentChassisPSUsHash.put(reportingName, chassisPSUsResponse);
		equipmentFIPSUsHash.put(reportingName, fiPSUsResponse);
        
        return;    
    }
    
    
    /**
     * Keeps only the equipmentPsuStats entries under "sys/chassis". Entries under other prefixes
     * are dropped, because the FI PSU stats table is filled from equipmentPsuInputStats instead.
     */
    private void setEquipmentChassisPSUsStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentPsuStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		equipmentChassisPSUsStatsHash.put(reportingName, new ArrayList());
    		return;
    	}

    	ArrayList chassisPSUStatsResponse = getAttributes(xmlResponse, "equipmentPsuStats");
    	
    	if(chassisPSUStatsResponse == null || chassisPSUStatsResponse.size() <= 0)
    	{
    		equipmentChassisPSUsStatsHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList chassisPSUStatsResp = new ArrayList();
    	
    	Hashtable hashTable = null;
    	
    	int size = chassisPSUStatsResponse.size();
    	
    	for(int j = 0; j < size; j++)
		{
			hashTable = (Hashtable) chassisPSUStatsResponse.get(j);
			
			if(hashTable == null || hashTable.size() == 0)
    			continue;

    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		if(dnValue.startsWith("sys/chassis"))
    		{
    			chassisPSUStatsResp.add(hashTable);
    		}
		}
    	
    	equipmentChassisPSUsStatsHash.put(reportingName, chassisPSUStatsResp);
    	
        return; 
    }
    
    /**
     * The counterpart of the chassis PSU stats filter. It keeps only equipmentPsuInputStats
     * entries whose dn starts with "sys/switch".
     */
    private void setEquipmentFIPSUsStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentPsuInputStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		equipmentFIPSUsStatsHash.put(reportingName, new ArrayList());
    		return;
    	}

    	ArrayList fiPSUsStatsResponse = getAttributes(xmlResponse, "equipmentPsuInputStats");
    	
    	if(fiPSUsStatsResponse == null || fiPSUsStatsResponse.size() <= 0)
    	{
    		equipmentFIPSUsStatsHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList fiPSUsStatsResp = new ArrayList();
    	
    	Hashtable hashTable = null;
    	
    	int size = fiPSUsStatsResponse.size();
    	
    	for(int j = 0; j < size; j++)
		{
			hashTable = (Hashtable) fiPSUsStatsResponse.get(j);
			
			if(hashTable == null || hashTable.size() == 0)
    			continue;

    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		if(dnValue.startsWith("sys/switch"))
    		{
    			fiPSUsStatsResp.add(hashTable);
    		}
		}
    	
    	equipmentFIPSUsStatsHash.put(reportingName, fiPSUsStatsResp);
    	
        return; 
    }
    
    
    /**
     * Same plain pattern as setEquipmentChassisInfo for the equipmentIOCard class.
     */
    private void setEquipmentIOModuleInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentIOCard'/>";

    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisIOModuleResponse = getValidOuput(xmlResponse, "equipmentIOCard");
    	
    	equipmentChassisIOModuleHash.put(reportingName, chassisIOModuleResponse);
        
        return; 	
    }
    
    
    /**
     * Same plain pattern for equipmentIOCardStats.
     */
    private void setEquipmentIOModuleStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='equipmentIOCardStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisIOModuleStatsResponse = getValidOuput(xmlResponse, "equipmentIOCardStats");
    	
    	equipmentChassisIOModuleStatsHash.put(reportingName, chassisIOModuleStatsResponse);
    	
        return; 	
    }
    
    
    /**
     * The etherServerIntFIo ports fill the IOMBP table. The etherSwitchIntFIo ports fill the IOMFP
     * table in the next method.
     */
    private void setEquipmentIOModuleBPInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='etherServerIntFIo'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisIOModuleBPResponse = getValidOuput(xmlResponse, "etherServerIntFIo");
    	
    	equipmentChassisIOMBPHash.put(reportingName, chassisIOModuleBPResponse);
    	
        return; 	
    }

    
    private void setEquipmentIOMoudleFPInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='etherSwitchIntFIo'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisIOModuleFPResponse = getValidOuput(xmlResponse, "etherSwitchIntFIo");
    	
    	equipmentChassisIOMFPHash.put(reportingName, chassisIOModuleFPResponse);
    	
        return; 	
    }
    
    /**
     * Stores every computeBlade element without dn filtering, using the same plain pattern.
     */
    private void setEquipmentChassisServerInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='computeBlade'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisServersResponse = getValidOuput(xmlResponse, "computeBlade");
    	
    	equipmentChassisServersHash.put(reportingName, chassisServersResponse);
    	
        return;
    }
    
    
    /**
     * Same plain pattern for computeMbPowerStats; the board temperature, memory unit and processor
     * methods below follow it for their own classes.
     */
    private void setEquipmentChassisServerMBPwrInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='computeMbPowerStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisServersMBPwrResponse = getValidOuput(xmlResponse, "computeMbPowerStats");
    	
    	equipmentChassisServersMBPwrHash.put(reportingName, chassisServersMBPwrResponse);
    	
        return;
    }
    
    
    private void setEquipmentChassisServerMBTempInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='computeMbTempStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisServersMBTempResponse = getValidOuput(xmlResponse, "computeMbTempStats");

    	equipmentChassisServersMBTempHash.put(reportingName, chassisServersMBTempResponse);
        
        return;
    }
    

    private void setEquipmentChassisServersMemArrayInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='memoryUnitEnvStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisServersMemArrayResponse = getValidOuput(xmlResponse, "memoryUnitEnvStats");

    	equipmentChassisServersMemArrayHash.put(reportingName, chassisServersMemArrayResponse);
        
        return;
    }
    

    private void setEquipmentChassisServersCPUsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='processorEnvStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList chassisServersCPUsResponse = getValidOuput(xmlResponse, "processorEnvStats");
    	
    	equipmentChassisServersCPUsHash.put(reportingName, chassisServersCPUsResponse);
        
        return;
    }

    /**
     * Splits adaptorHostEthIf elements between chassis and rack server tables by dn prefix, using
     * "sys/rack-unit" where the fan methods use "sys/switch".
     */
    private void setEquipmentChassisServersAdaptorHostEthIfInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='adaptorHostEthIf'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		equipmentChassisServersAdaptorHostEthIfHash.put(reportingName, new ArrayList());
    		equipmentRackServersAdaptorHostEthIfHash.put(reportingName, new ArrayList());
    		return;
    	}

    	ArrayList chassisAdaptorHostEthResponse = getAttributes(xmlResponse, "adaptorHostEthIf");
    	
    	if(chassisAdaptorHostEthResponse == null || chassisAdaptorHostEthResponse.size() <= 0)
    	{
    		equipmentChassisServersAdaptorHostEthIfHash.put(reportingName, new ArrayList());
    		equipmentRackServersAdaptorHostEthIfHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList chassisAdaptorHostEthResp = new ArrayList();
    	
    	ArrayList rackAdaptorHostEthResp = new ArrayList();
		
		Hashtable hashTable = null;

		int size = chassisAdaptorHostEthResponse.size();
		
		for(int j = 0; j < size; j++)
		{
			hashTable = (Hashtable) chassisAdaptorHostEthResponse.get(j);
			
			if(hashTable == null || hashTable.size() == 0)
    			continue;

    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		// For example, "sys/chassis-1/blade-2/adaptor-1/host-eth-1" goes to the chassis list
    		// and "sys/rack-unit-1/adaptor-1/host-eth-1" to the rack list.
    		if(dnValue.startsWith("sys/chassis"))
    		{
    			chassisAdaptorHostEthResp.add(hashTable);
    		}
			else if(dnValue.startsWith("sys/rack-unit"))
    		{
    			rackAdaptorHostEthResp.add(hashTable);
    		}
		}
		
		equipmentChassisServersAdaptorHostEthIfHash.put(reportingName, chassisAdaptorHostEthResp);
		equipmentRackServersAdaptorHostEthIfHash.put(reportingName, rackAdaptorHostEthResp);
        
        return;
    }

    /**
     * Same chassis and rack split as the host Ethernet interface method, applied to
     * adaptorVnicStats elements.
     */
    private void setEquipmentChassisServersAdaptorVnicStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='adaptorVnicStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		equipmentChassisServersAdaptorVnicStatsHash.put(reportingName, new ArrayList());
    		equipmentRackServersAdaptorVnicStatsHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList chassisAdaptorVnicStatsResponse = getAttributes(xmlResponse, "adaptorVnicStats");
    	
    	if(chassisAdaptorVnicStatsResponse == null || chassisAdaptorVnicStatsResponse.size() <= 0)
    	{
    		equipmentChassisServersAdaptorVnicStatsHash.put(reportingName, new ArrayList());
    		equipmentRackServersAdaptorVnicStatsHash.put(reportingName, new ArrayList());
    		return;
    	}
    	
    	ArrayList chassisAdaptorVnicStatsResp = new ArrayList();
    	
    	ArrayList rackAdaptorVnicStatsResp = new ArrayList();
		
		Hashtable hashTable = null;
		
		int size = chassisAdaptorVnicStatsResponse.size();

		for(int j = 0; j < size; j++)
		{
			hashTable = (Hashtable) chassisAdaptorVnicStatsResponse.get(j);
			
			if(hashTable == null || hashTable.size() == 0)
    			continue;

    		if(hashTable.containsKey("dn") == false)
    			continue;
    		
    		String dnValue = (String) hashTable.get("dn");
    		
    		if(dnValue == null || dnValue.length() <= 0)
    			continue;
    		
    		if(dnValue.startsWith("sys/chassis"))
    		{
    			chassisAdaptorVnicStatsResp.add(hashTable);
    		}
			else if(dnValue.startsWith("sys/rack-unit"))
    		{
    			rackAdaptorVnicStatsResp.add(hashTable);
    		}
		}
		
		equipmentChassisServersAdaptorVnicStatsHash.put(reportingName, chassisAdaptorVnicStatsResp);
		equipmentRackServersAdaptorVnicStatsHash.put(reportingName, rackAdaptorVnicStatsResp);
		
        return;
    }

    
    /**
     * The following fabric interconnect methods, networkElement through etherRxStats, all use the
     * plain pattern of setEquipmentChassisInfo, each with its own class and table.
     */
    private void setEquipmentFINetworkElementInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='networkElement'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList networkElementResponse = getValidOuput(xmlResponse, "networkElement");
    	
    	equipmentFINetworkElementHash.put(reportingName, networkElementResponse);
        
        return;
    }
    
    private void setEquipmentFIswEnvStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='swEnvStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList swEnvStatsResponse = getValidOuput(xmlResponse, "swEnvStats");
    	
    	equipmentFIswEnvStatsHash.put(reportingName, swEnvStatsResponse);
        
        return;
    }
    
    private void setEquipmentFIswSystemInfoHash(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='swSystemStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList swSystemStatsResponse = getValidOuput(xmlResponse, "swSystemStats");
    	
    	equipmentFIswSystemStatsHash.put(reportingName, swSystemStatsResponse);
        
        return;
    }
        
    
    private void setEquipmentFIFcPIoInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='fcPIo'/>";
    	 	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList fcPIoResponse = getValidOuput(xmlResponse, "fcPIo");
    	
    	equipmentFIFcPIoHash.put(reportingName, fcPIoResponse);
        
        return;
    }
    
    
    private void setEquipmentFIFcStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='fcStats'/>";
    	 	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList fcStatsResponse = getValidOuput(xmlResponse, "fcStats");
    	
    	equipmentFIFcStatsHash.put(reportingName, fcStatsResponse);
        
        return;
    }
    
    
    private void setEquipmentFIFcErrStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='fcErrStats'/>";
    	 	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList fcErrStatsResponse = getValidOuput(xmlResponse, "fcErrStats");
    	
    	equipmentFIFcErrStatsHash.put(reportingName,fcErrStatsResponse);
        
        return;
    }
    
    
    private void setEquipmentFIEthPIoInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='etherPIo'/>";
    	 	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList ethPIoResponse = getValidOuput(xmlResponse, "etherPIo");
    	
    	equipmentFIEthPIoHash.put(reportingName, ethPIoResponse);
        
        return;
    }
    
    
    private void setEquipmentFIEthTxStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='etherTxStats'/>";
    	 	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList ethTxStatsResponse = getValidOuput(xmlResponse, "etherTxStats");
    	
    	equipmentFIEthTxStatsHash.put(reportingName, ethTxStatsResponse);
        
        return;
    }
    
    
    private void setEquipmentFIEthRxStatsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='etherRxStats'/>";
   	 	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList ethRxStatsResponse = getValidOuput(xmlResponse, "etherRxStats");
    	
    	equipmentFIEthRxStatsHash.put(reportingName, ethRxStatsResponse);
        
        return;
    }
    

    /**
     * The two LAN methods store fabricEthLanPc and fabricEthLanPcEp elements unfiltered.
     */
    private void setLanFabricEthLanPcInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='fabricEthLanPc'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList lanFabricEthLanPcResponse = getValidOuput(xmlResponse, "fabricEthLanPc");
    	
    	lanFabricEthLanPcHash.put(reportingName, lanFabricEthLanPcResponse);
        
        return;
    }

    
    private void setLanFabricEthLanPcEpInfo(String cookieStr)
    {    	
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='fabricEthLanPcEp'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList lanFabricEthLanPcEpResponse = getValidOuput(xmlResponse, "fabricEthLanPcEp");
    	
    	lanFabricEthLanPcEpHash.put(reportingName, lanFabricEthLanPcEpResponse);
    	
        return;
    }
    
    
    /**
     * Stores every faultInst element the reply returns, with no filtering by severity or dn.
     */
    private void setEquipmentFaultsInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='faultInst'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList faultInstances = getValidOuput(xmlResponse, "faultInst");
    	
    	faultsSummaryHash.put(reportingName, faultInstances);
        
    	return;
    }
    
    
    /**
     * Same plain pattern for memoryErrorStats, filling the memory array error stats table.
     */
    private void setEquipmentChassisServersMemoryArrayEventInfo(String cookieStr)
    {
    	String payload = "<configResolveClass cookie='" + cookieStr + "' inHierarchical='false' classId='memoryErrorStats'/>";
    	
    	String xmlResponse = getXmlResponseFromUCS(ucsUrl, payload);
    	
    	ArrayList memoryArrayResponse = getValidOuput(xmlResponse, "memoryErrorStats");
    	
    	serversMemArrayErrorsStatsHash.put(reportingName, memoryArrayResponse);
        
    	return;
    }
    
    /**
     * Returns the parsed list itself when it has entries, and a new empty list for null or empty
     * XML or when no element named ucsReturnedHash is found. The result is never null.
     */
    private ArrayList getValidOuput(String xmlResponse, String ucsReturnedHash)
    {
    	ArrayList finalOutput = new ArrayList();
    	
    	if(xmlResponse == null || xmlResponse.length() == 0)
    	{
    		return finalOutput;
    	}
    	
    	ArrayList stringValue = getAttributes(xmlResponse, ucsReturnedHash);
    	
    	if(stringValue == null || stringValue.size() <= 0)
    	{
    		return finalOutput;
    	}
    	
    	finalOutput = stringValue;
    	
    	return finalOutput;
    }
    
    /**
     * Parses the XML text into a DOM and returns one Hashtable per element named nodeName, holding
     * each attribute name with its value, in document order. Any parse or configuration error is
     * logged and gives an empty list.
     */
    private ArrayList getAttributes(String xmlString, String nodeName)
    {
    	ByteArrayInputStream bais = null;
    	ArrayList attributeList = new ArrayList();
    	
    	DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		 
		NodeList nl = null;
		
		try
		{
			// If the parser rejects one of the features set below, setFeature throws
			// ParserConfigurationException, which is caught, so every call returns an empty list.
			factory = DocumentBuilderFactory.newInstance();
			// external entities in the response are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			
		    // The text is encoded as UTF-8 before parsing, so non-ASCII attribute values parse
		    // correctly as long as the reply carries no declaration naming another encoding.
		    byte bytes[] = xmlString.getBytes("UTF-8");
			
			bais = new ByteArrayInputStream(bytes);
				
			Document doc = builder.parse(bais);
			
			if(doc == null)
				return attributeList;
			
			doc.getDocumentElement().normalize();
			
			String rootElement = doc.getDocumentElement().getNodeName();
			
			// getElementsByTagName matches at any depth and is case-sensitive. For example,
			// <configResolveClass><outConfigs><equipmentChassis .../><equipmentChassis
			// .../></outConfigs></configResolveClass> gives two tables, while an element spelled
			// EquipmentChassis gives none.
			nl = doc.getElementsByTagName(nodeName);
			
			if(nl == null)
				return attributeList;
			
			for(int i = 0 ; i < nl.getLength(); i++)
		    {		    
				Node node = nl.item(i);
				
				if(node == null)
					continue;
				
	            if(node.getNodeType() == Node.ELEMENT_NODE)
	            {
					// A new table is made for each element, so the list entries never share state.
					// An element with no attributes still adds an empty table, which the dn
					// filters elsewhere skip.
					Hashtable hashTable = new Hashtable();
	            	
	            	Element fstElmnt = (Element) node;

	            	if(fstElmnt == null)
	            		continue;
	            	
	            	NamedNodeMap attributes = fstElmnt.getAttributes();
	            	
	            	if(attributes == null)
	            		continue;
	            	
	            	int l = attributes.getLength();
	            	
	            	for(int t = 0; t < l; t++)
	            	{
	            		Node n = attributes.item(t);
	            		
	            		if(n == null)
	            			continue;
	            		
	            		// Attribute nodes always return their value as a String, so Hashtable.put
	            		// gets no null value here.
	            		hashTable.put(n.getNodeName(), n.getNodeValue());
	            	}
	             
	            	attributeList.add(hashTable);
	            }
	        }
			
			// On success the stream is closed here. The catch block closes it on failure.
			bais.close();
		}
		catch(Exception e)
		{
	        logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(e));
	        e.printStackTrace();
	        
	        try
	        {
	        	if(bais != null)
	        		bais.close();
			}
	        catch(Exception ee)
	        {
	        	logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(ee));    	
	        }
		}
		
    	return attributeList;
    }  
    
    /**
     * Posts the payload to the URL and returns the first entry of the reply data collected by
     * ConnectionThread. It returns null on a timeout, when no data is collected, or on any
     * exception, and "" if openConnection returns null; callers treat null and "" alike.
     */
    private String getXmlResponseFromUCS(String url, String payload)
    {
    	URL ucsBaseUrl = null;
    	HttpURLConnection connection = null;
    	OutputStream os = null;
    	
    	try
    	{
    		ucsBaseUrl = new URL(url);
    		
    		// The cast works for both schemes because HTTPS connections also extend
    		// HttpURLConnection.
    		connection = (HttpURLConnection) ucsBaseUrl.openConnection();
    		
    		if(connection == null)
    			return "";
    		
    		connection.setDoOutput(true);
    		connection.setDoInput(true); 
    		connection.setUseCaches(false);
    		connection.setDefaultUseCaches(false);
    		
    		connection.setRequestProperty("Content-Type", "text/xml");
    				
    		connection.setRequestProperty("Content-length", "" + 0);
    		connection.setRequestMethod("POST");
    		
    		// Calling getOutputStream opens the connection, so the later connect call is ignored
    		// by HttpURLConnection.
    		os  = connection.getOutputStream();
    		os.write(payload.getBytes("UTF-8"));
    		// The body is written and flushed before the reader starts, so the request is complete
    		// when ConnectionThread waits for the reply.
    		os.flush();
    		
    		connection.connect();
    		
    		// The reply is read through ConnectionThread. This method only reads its done flag and
    		// its code and data fields, and does so after checkForTimeout returns.
    		ConnectionThread connectionThread = new ConnectionThread(connection, false);    		 

			ArrayList xmlList = null;
			int responseCode = 0;
    		
			// The response code and data are read only when the reader finished within
			// xmlQueryTimeout. On a timeout xmlList stays null and the method returns null.
			if(checkForTimeout(connectionThread))
    		{
				responseCode = connectionThread.code;
    			xmlList = connectionThread.data;
        	}

    		// The connection is released on the normal path here and on the exception path in the
    		// catch block.
    		connection.disconnect();
    		
    		if(xmlList == null || xmlList.size() == 0)
    			return null;
    		
    		// The first entry of the collected data is taken as the whole XML body. Any other
    		// entries are ignored.
    		return (String) xmlList.get(0);
    	}
    	catch(Exception e)
    	{
    		System.out.println("[UCSTestBase] Exception occured while getting the response from UCS " + e);
            logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(e));    		
    		e.printStackTrace();
    		
    		if(connection != null)
    			connection.disconnect();
    	}
    	
    	return null;
    }

    

    //This methods checks if the response from UCS is received before the timeout
    //if response from UCS is not received before the timeout period, then generate timeout.
    private boolean checkForTimeout(ConnectionThread connectionThread)
    {
        // The wait starts in 250 ms steps. Each step is raised to EgAgentCommon.minimumSleep when
        // that is larger.
        long sleepIncrement = 250;
        long elapsedTime = 0;
        long timeoutValue = xmlQueryTimeout;
        
        while (true)
        {
            if (sleepIncrement < EgAgentCommon.minimumSleep) sleepIncrement = EgAgentCommon.minimumSleep;
            suspendForPeriod(sleepIncrement);
            // done is checked only after a sleep, so even an immediate reply costs at least one
            // step.
            if(true == connectionThread.done) return true;

            elapsedTime += sleepIncrement;
            // For example, with the 60000 ms default and 250 ms steps, the 240th unanswered step
            // brings elapsed to 60000 and the reader thread is stopped.
            if(elapsedTime >= timeoutValue)
            {
                // okay, time's up ... kill the thread that is waiting for the HTTP response.
                connectionThread.interrupt();
                Thread.currentThread().yield();
                connectionThread.stop();
                return false;        
            }

            // The last step is shortened so the total wait does not pass the timeout. For example,
            // with timeout 1000 ms and minimumSleep 300, the steps are 300, 300 and 300, then 100
            // is raised back to 300, so the wait times out at 1200 ms.
            long nextSleep = sleepIncrement;
            if((timeoutValue - elapsedTime) < nextSleep) nextSleep = timeoutValue - elapsedTime;
            sleepIncrement = nextSleep;
            if(sleepIncrement <= 0)
            {
                connectionThread.interrupt();
                Thread.currentThread().yield();
                connectionThread.stop();
                return false;
            }
        }
    }
    
  
    /**
     * Sleeps until a fixed wall-clock end time. If the sleep is interrupted, it logs the exception
     * and sleeps again for the time left. For example, an interrupt 100 ms into a 250 ms wait is
     * followed by a further sleep of about 150 ms.
     */
    private void suspendForPeriod(long interval)
    {
        long endTime;
        endTime = System.currentTimeMillis() + interval;
        while (true)
        {
            try
            {
                Thread.sleep(interval);
            }
            catch (Exception e)
            {
                System.out.println(e);
                logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(e));    
            }
            interval = endTime - System.currentTimeMillis();
            if(interval <= 0)
                break;
        }
    }
    
    private void installSSL()
    {
    	synchronized(sslSynch)
    	{
	    	try
	    	{
	    		Security.addProvider(new Provider());
	        	System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
	        		        	
	        	SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	    		 
	    		MyX509TrustManager x509TrustManager = new MyX509TrustManager();
	    		
	    		KeyManager[] keyManagers = null;
	    		TrustManager[] trustManagers = { x509TrustManager };
	             
	    		// The context is built with no key managers, MyX509TrustManager as the only trust
	    		// manager, and a fresh SecureRandom. Its socket factory becomes the default for
	    		// new connections.
	    		SSLContext sslContext = SSLContext.getInstance( "SSL" );
	    		sslContext.init( keyManagers, trustManagers, new SecureRandom() );
	    		 
	    		HttpsURLConnection.setDefaultSSLSocketFactory( sslContext.getSocketFactory() );
	    		
	    		HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
	        	
	        	// Set only after every step above succeeds. An exception leaves it false, so a
	        	// later SSL instance tries the installation again.
	        	isSslDone = true;
		    }
	    	catch(Exception e)
	    	{
	            logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(e));    	    		
	    	    e.printStackTrace();
	    	}
    	}
    	
    	return;
    }
    
    //equipment chassis adminstate check
    protected double getEquipmentChassisAdminState(String adminState)
    {
    	// Like the other state helpers, it trims the text and compares it ignoring case. For
    	// example, " Decommission " gives 3. Null, blank and unrecognized text all give the
    	// default, which here is 1, the same code as "acknowledged".
    	double adminValue = 1;
    	
    	if(adminState == null)
			return adminValue;
		
		adminState = adminState.trim();
		
		if(adminState.length() == 0)
			return adminValue;
		
		if(adminState.equalsIgnoreCase("acknowledged"))
		{
			adminValue = 1;
		}
		else if(adminState.equalsIgnoreCase("re-acknowledged"))
		{
			adminValue = 2;
		}
		else if(adminState.equalsIgnoreCase("decommission"))
		{
			adminValue = 3;
		}
		else if(adminState.equalsIgnoreCase("remove"))
		{
			adminValue = 4;
		}
		
		return adminValue;
	}
    
    //config state
    protected double getEquipmentChassisConfigState(String configState)
    {
    	// The default of 0 is also the code for "un-initialized", so null and unrecognized text
    	// look like that state. For example, "OK" gives 3.
    	double configValue = 0;
    	
    	if(configState == null)
			return configValue;
		
    	configState = configState.trim();
		
		if(configState.length() == 0)
			return configValue;
		
		if(configState.equalsIgnoreCase("un-initialized"))
		{
			configValue = 0;
		}
		else if(configState.equalsIgnoreCase("un-acknowledged"))
		{
			configValue = 1;
		}
		else if(configState.equalsIgnoreCase("unsupported-connectivity"))
		{
			configValue = 2;
		}
		else if(configState.equalsIgnoreCase("ok"))
		{
			configValue = 3;
		}
		else if(configState.equalsIgnoreCase("removing"))
		{
			configValue = 4;
		}
		
		return configValue;
	}
       
    protected double getLicenseState(String licenseState)
    {
    	// Only three states are recognized. For example, "license-insufficient" gives 2, and
    	// anything unknown gives 0.
    	double licenseValue = 0;
    	
    	if(licenseState == null)
			return licenseValue;
		
		licenseState = licenseState.trim();
		
		if(licenseState.length() == 0)
			return licenseValue;
  
		if(licenseState.equalsIgnoreCase("unknown"))
		{
			licenseValue = 0;
		}
		else if(licenseState.equalsIgnoreCase("license-ok"))
		{
			licenseValue = 1;
		}
		else if(licenseState.equalsIgnoreCase("license-insufficient"))
		{
			licenseValue = 2;
		}
		
		return licenseValue;
	}
    
  	protected double getEquipmentOperabilityState(String operState)
    {
    	// The codes fall into bands: 0 to 13, 51 and 52, 81 to 84, 101 to 107, and -5 for
    	// "not-supported". For example, "thermal-problem" gives 8 and "auto-upgrade" gives 107.
    	// Unrecognized text gives 0, the same as "unknown".
    	double operValue = 0;
    	
    	if(operState == null)
			return operValue;
		
		operState = operState.trim();
		
		if(operState.length() == 0)
			return operValue;
  
		if(operState.equalsIgnoreCase("unknown"))
		{
			operValue = 0;
		}
		else if(operState.equalsIgnoreCase("operable"))
		{
			operValue = 1;
		}
		else if(operState.equalsIgnoreCase("inoperable"))
		{
			operValue = 2;
		}
		else if(operState.equalsIgnoreCase("degraded"))
		{
			operValue = 3;
		}
		else if(operState.equalsIgnoreCase("powered-off"))
		{
			operValue = 4;
		}
		else if(operState.equalsIgnoreCase("power-problem"))
		{
			operValue = 5;
		}
		else if(operState.equalsIgnoreCase("removed"))
		{
			operValue = 6;
		}
		else if(operState.equalsIgnoreCase("voltage-problem"))
		{
			operValue = 7;
		}
		else if(operState.equalsIgnoreCase("thermal-problem"))
		{
			operValue = 8;
		}
		else if(operState.equalsIgnoreCase("performance-problem"))
		{
			operValue = 9;
		}
		else if(operState.equalsIgnoreCase("accessibility-problem"))
		{
			operValue = 10;
		}
		else if(operState.equalsIgnoreCase("identity-unestablishable"))
		{
			operValue = 11;
		}
		else if(operState.equalsIgnoreCase("bios-post-timeout"))
		{
			operValue = 12;
		}
		else if(operState.equalsIgnoreCase("disabled"))
		{
			operValue = 13;
		}
		else if(operState.equalsIgnoreCase("fabric-conn-problem"))
		{
			operValue = 51;
		}
		else if(operState.equalsIgnoreCase("fabric-unsupported-conn"))
		{
			operValue = 52;
		}
		else if(operState.equalsIgnoreCase("config"))
		{
			operValue = 81;
		}
		else if(operState.equalsIgnoreCase("equipment-problem"))
		{
			operValue = 82;
		}
		else if(operState.equalsIgnoreCase("decommissioning"))
		{
			operValue = 83;
		}
		else if(operState.equalsIgnoreCase("chassis-limit-exceeded"))
		{
			operValue = 84;
		}
		else if(operState.equalsIgnoreCase("not-supported"))
		{
			operValue = -5;
		}
		else if(operState.equalsIgnoreCase("discovery"))
		{
			operValue = 101;
		}
		else if(operState.equalsIgnoreCase("discovery-failed"))
		{
			operValue = 102;
		}
		else if(operState.equalsIgnoreCase("identify"))
		{
			operValue = 103;
		}
		else if(operState.equalsIgnoreCase("post-failure"))
		{
			operValue = 104;
		}
		else if(operState.equalsIgnoreCase("upgrade-problem"))
		{
			operValue = 105;
		}
		else if(operState.equalsIgnoreCase("peer-comm-problem"))
		{
			operValue = 106;
		}
		else if(operState.equalsIgnoreCase("auto-upgrade"))
		{
			operValue = 107;
		}
		
		return operValue;
	}
    
  	protected double getEquipmentChassisPowerOperState(String powerOperState)
    {
    	// Maps power states to 0 through 8. For example, "redundancy-degraded" gives 8, and
    	// unrecognized text gives 0.
    	double powerOperValue = 0;
    	
    	if(powerOperState == null)
			return powerOperValue;
		
  		powerOperState = powerOperState.trim();
		
		if(powerOperState.length() == 0)
			return powerOperValue;
  
		if(powerOperState.equalsIgnoreCase("unknown"))
		{
			powerOperValue = 0;
		}
		else if(powerOperState.equalsIgnoreCase("ok"))
		{
			powerOperValue = 1;
		}
		else if(powerOperState.equalsIgnoreCase("failed"))
		{
			powerOperValue = 2;
		}
		else if(powerOperState.equalsIgnoreCase("input-failed"))
		{
			powerOperValue = 3;
		}
		else if(powerOperState.equalsIgnoreCase("input-degraded"))
		{
			powerOperValue = 4;
		}
		else if(powerOperState.equalsIgnoreCase("output-failed"))
		{
			powerOperValue = 5;
		}
		else if(powerOperState.equalsIgnoreCase("output-degraded"))
		{
			powerOperValue = 6;
		}
		else if(powerOperState.equalsIgnoreCase("redundancy-failed"))
		{
			powerOperValue = 7;
		}
		else if(powerOperState.equalsIgnoreCase("redundancy-degraded"))
		{
			powerOperValue = 8;
		}
		
		return powerOperValue;
  	}
  	
  	protected double getEquipmentPresenceState(String presenceState)
    {
    	// For example, "equipped" gives 10, "mismatch-identity-unestablishable" gives 21 and
    	// "not-supported" gives -5. Null, blank and unrecognized text give 0.
    	double presenceStateValue = 0;
    	
    	if(presenceState == null)
			return presenceStateValue;
		
  		presenceState = presenceState.trim();
		
		if(presenceState.length() == 0)
			return presenceStateValue;
  
		if(presenceState.equalsIgnoreCase("unknown"))
		{
			presenceStateValue = 0;
		}
		else if(presenceState.equalsIgnoreCase("empty"))
		{
			presenceStateValue = 1;
		}
		else if(presenceState.equalsIgnoreCase("equipped"))
		{
			presenceStateValue = 10;
		}
		else if(presenceState.equalsIgnoreCase("missing"))
		{
			presenceStateValue = 11;
		}
		else if(presenceState.equalsIgnoreCase("mismatch"))
		{
			presenceStateValue = 12;
		}
		else if(presenceState.equalsIgnoreCase("equipped-not-primary"))
		{
			presenceStateValue = 13;
		}
		else if(presenceState.equalsIgnoreCase("equipped-identity-unestablishable"))
		{
			presenceStateValue = 20;
		}
		else if(presenceState.equalsIgnoreCase("mismatch-identity-unestablishable"))
		{
			presenceStateValue = 21;
		}
		else if(presenceState.equalsIgnoreCase("inaccessible"))
		{
			presenceStateValue = 30;
		}
		else if(presenceState.equalsIgnoreCase("unauthorized"))
		{
			presenceStateValue = 40;
		}
		else if(presenceState.equalsIgnoreCase("not-supported"))
		{
			presenceStateValue = -5;
		}
		
		return presenceStateValue;
  	}
  	
  	protected double getEquipmentSensorThresholdStatus(String thresholdStatus)
    {
    	// The "unknown" check is a separate if, and the else-if chain below maps the other states.
    	// For example, "lower-critical" gives 6, and any other text keeps 0.
    	double thresholdStatusValue = 0;
    	
    	if(thresholdStatus == null)
			return thresholdStatusValue;
		
  		thresholdStatus = thresholdStatus.trim();
		
		if(thresholdStatus.length() == 0)
			return thresholdStatusValue;
  
		if(thresholdStatus.equalsIgnoreCase("unknown"))
			thresholdStatusValue = 0;
		
		if(thresholdStatus.equalsIgnoreCase("ok"))
		{
			thresholdStatusValue = 1;
		}
		else if(thresholdStatus.equalsIgnoreCase("upper-non-recoverable"))
		{
			thresholdStatusValue = 2;
		}
		else if(thresholdStatus.equalsIgnoreCase("upper-critical"))
		{
			thresholdStatusValue = 3;
		}
		else if(thresholdStatus.equalsIgnoreCase("upper-non-critical"))
		{
			thresholdStatusValue = 4;
		}
		else if(thresholdStatus.equalsIgnoreCase("lower-non-critical"))
		{
			thresholdStatusValue = 5;
		}
		else if(thresholdStatus.equalsIgnoreCase("lower-critical"))
		{
			thresholdStatusValue = 6;
		}
		else if(thresholdStatus.equalsIgnoreCase("lower-non-recoverable"))
		{
			thresholdStatusValue = 7;
		}
		else if(thresholdStatus.equalsIgnoreCase("not-supported"))
		{
			thresholdStatusValue = -5;
		}
		
		return thresholdStatusValue;
  	}
  	
  	protected double getEtherSatelliteConnDiscoveryState(String conDiscoveryState)
    {
    	// Maps connection discovery states to 0 through 4. For example, "mis-connect" gives 2, and
    	// unrecognized text gives 0, the same as "absent".
    	double conDiscoveryStateValue = 0;
    	
    	if(conDiscoveryState == null)
			return conDiscoveryStateValue;
		
  		conDiscoveryState = conDiscoveryState.trim();
		
		if(conDiscoveryState.length() == 0)
			return conDiscoveryStateValue;
  
		if(conDiscoveryState.equalsIgnoreCase("absent"))
		{
			conDiscoveryStateValue = 0;
		}
		else if(conDiscoveryState.equalsIgnoreCase("present"))
		{
			conDiscoveryStateValue = 1;
		}
		else if(conDiscoveryState.equalsIgnoreCase("mis-connect"))
		{
			conDiscoveryStateValue = 2;
		}
		else if(conDiscoveryState.equalsIgnoreCase("missing"))
		{
			conDiscoveryStateValue = 3;
		}
		else if(conDiscoveryState.equalsIgnoreCase("new"))
		{
			conDiscoveryStateValue = 4;
		}
		
		return conDiscoveryStateValue;
  	}

  	public double getNetworkPortOperState(String networkPortOperState)
    {
    	// Unlike most helpers here, this one is public. For example, "link-down" gives 3.0 and
    	// "sfp-not-present" gives 10.0. Unrecognized text keeps 0.0, the same as "indeterminate".
    	double networkPortOperStateValue = 0;
    	
    	if(networkPortOperState == null)
			return networkPortOperStateValue;
		
  		networkPortOperState = networkPortOperState.trim();
		
		if(networkPortOperState.length() == 0)
			return networkPortOperStateValue;
  
  		if(networkPortOperState.equalsIgnoreCase("indeterminate"))
        {
			networkPortOperStateValue = 0.0;
        }
  		
		if(networkPortOperState.equalsIgnoreCase("up"))
		{
			networkPortOperStateValue = 1.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("admin-down"))
		{
			networkPortOperStateValue = 2.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("link-down"))
		{
			networkPortOperStateValue = 3.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("failed"))
		{
			networkPortOperStateValue = 4.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("no-license"))
		{
			networkPortOperStateValue = 5.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("link-up"))
		{
			networkPortOperStateValue = 6.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("hardware-failure"))
		{
			networkPortOperStateValue = 7.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("software-failure"))
		{
			networkPortOperStateValue = 8.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("error-disabled"))
		{
			networkPortOperStateValue = 9.0;
		}
		else if(networkPortOperState.equalsIgnoreCase("sfp-not-present"))
		{
			networkPortOperStateValue = 10.0;
		}
		
		return networkPortOperStateValue;
  	}
  	  	
  	protected double getComputeAdminState(String adminState)
    {
    	// The default is 1, the code for "in-service", so null, blank or unrecognized text reads
    	// as in service. Only "out-of-service" gives 2.
    	double adminValue = 1;
    	
    	if(adminState == null)
			return adminValue;
		
  		adminState = adminState.trim();
		
		if(adminState.length() == 0)
			return adminValue;
  
		if(adminState.equalsIgnoreCase("in-service"))
		{
			adminValue = 1;
		}
		else if(adminState.equalsIgnoreCase("out-of-service"))
		{
			adminValue = 2;
		}
		
		return adminValue;
  	}
  	
  	protected double getEquipmentPowerState(String powerState)
    {
    	// For example, "power-save" gives 8 and "not-supported" gives -5. Null, blank and
    	// unrecognized text give 0, the same as "unknown".
    	double powerStateValue = 0;
    	
    	if(powerState == null)
			return powerStateValue;
		
  		powerState = powerState.trim();
		
		if(powerState.length() == 0)
			return powerStateValue;
  
		if(powerState.equalsIgnoreCase("unknown"))
		{
			powerStateValue = 0;
		}
		else if(powerState.equalsIgnoreCase("on"))
		{
			powerStateValue = 1;
		}
		else if(powerState.equalsIgnoreCase("test"))
		{
			powerStateValue = 2;
		}
		else if(powerState.equalsIgnoreCase("off"))
		{
			powerStateValue = 3;
		}
		else if(powerState.equalsIgnoreCase("online"))
		{
			powerStateValue = 4;
		}
		else if(powerState.equalsIgnoreCase("offline"))
		{
			powerStateValue = 5;
		}
		else if(powerState.equalsIgnoreCase("offduty"))
		{
			powerStateValue = 6;
		}
		else if(powerState.equalsIgnoreCase("degraded"))
		{
			powerStateValue = 7;
		}
		else if(powerState.equalsIgnoreCase("power-save"))
		{
			powerStateValue = 8;
		}
		else if(powerState.equalsIgnoreCase("error"))
		{
			powerStateValue = 9;
		}
		else if(powerState.equalsIgnoreCase("not-supported"))
		{
			powerStateValue = -5;
		}	
		
		return powerStateValue;
  	}
    
    protected double getComputeAssociateState(String associateState)
    {
    	// Maps association states to 0 through 4. For example, "associated" gives 2, and
    	// unrecognized text gives 0, the same as "none".
    	double associateStateValue = 0;
    	
    	if(associateState == null)
			return associateStateValue;
		
  		associateState = associateState.trim();
		
		if(associateState.length() == 0)
			return associateStateValue;
  
		if(associateState.equalsIgnoreCase("none"))
		{
			associateStateValue = 0;
		}
		else if(associateState.equalsIgnoreCase("establishing"))
		{
			associateStateValue = 1;
		}
		else if(associateState.equalsIgnoreCase("associated"))
		{
			associateStateValue = 2;
		}
		else if(associateState.equalsIgnoreCase("removing"))
		{
			associateStateValue = 3;
		}
		else if(associateState.equalsIgnoreCase("failed"))
		{
			associateStateValue = 4;
		}
		
		return associateStateValue;
  	}
    
    protected double getComputeDiscoveryState(String discoveryState)
    {
    	// From "failed" onward the codes double: 8, 16, 32, 64 and 128. After that they count up
    	// from 129 to 134. For example, "retry" gives 32 and "diagnostics-complete" gives 134.
    	double discoveryStateValue = 0;
    	
    	if(discoveryState == null)
			return discoveryStateValue;
		
  		discoveryState = discoveryState.trim();
		
		if(discoveryState.length() == 0)
			return discoveryStateValue;
  
		if(discoveryState.equalsIgnoreCase("undiscovered"))
		{
			discoveryStateValue = 0;
		}
		else if(discoveryState.equalsIgnoreCase("in-progress"))
		{
			discoveryStateValue = 1;
		}
		else if(discoveryState.equalsIgnoreCase("malformed-fru-info"))
		{
			discoveryStateValue = 2;
		}
		else if(discoveryState.equalsIgnoreCase("fru-not-ready"))
		{
			discoveryStateValue = 3;
		}
		else if(discoveryState.equalsIgnoreCase("insufficiently-equipped"))
		{
			discoveryStateValue = 4;
		}
		else if(discoveryState.equalsIgnoreCase("failed"))
		{
			discoveryStateValue = 8;
		}
		else if(discoveryState.equalsIgnoreCase("complete"))
		{
			discoveryStateValue = 16;
		}
		else if(discoveryState.equalsIgnoreCase("retry"))
		{
			discoveryStateValue = 32;
		}
		else if(discoveryState.equalsIgnoreCase("throttled"))
		{
			discoveryStateValue = 64;
		}
		else if(discoveryState.equalsIgnoreCase("illegal-fru"))
		{
			discoveryStateValue = 128;
		}
		else if(discoveryState.equalsIgnoreCase("fru-identity-indeterminate"))
		{
			discoveryStateValue = 129;
		}
		else if(discoveryState.equalsIgnoreCase("fru-state-indeterminate"))
		{
			discoveryStateValue = 130;
		}
		else if(discoveryState.equalsIgnoreCase("diagnostics-in-progress"))
		{
			discoveryStateValue = 131;
		}
		else if(discoveryState.equalsIgnoreCase("efidiagnostics-in-progress"))
		{
			discoveryStateValue = 132;
		}
		else if(discoveryState.equalsIgnoreCase("diagnostics-failed"))
		{
			discoveryStateValue = 133;
		}
		else if(discoveryState.equalsIgnoreCase("diagnostics-complete"))
		{
			discoveryStateValue = 134;
		}
		
		return discoveryStateValue;
  	}
    
    protected double getComputeOperState(String operState)
    {
    	// For example, "ok" gives 10, "maintenance-failed" gives 36 and "cmos-reset" gives 202.
    	// Text matching no entry gives 0, the same as "indeterminate".
    	double operValue = 0;
    	
    	if(operState == null)
			return operValue;
		
  		operState = operState.trim();
		
		if(operState.length() == 0)
			return operValue;
  
		if(operState.equalsIgnoreCase("indeterminate"))
		{
			operValue = 0;
		}
		else if(operState.equalsIgnoreCase("unassociated"))
		{
			operValue = 1;
		}
		else if(operState.equalsIgnoreCase("ok"))
		{
			operValue = 10;
		}
		else if(operState.equalsIgnoreCase("discovery"))
		{
			operValue = 11;
		}
		else if(operState.equalsIgnoreCase("config"))
		{
			operValue = 12;
		}
		else if(operState.equalsIgnoreCase("unconfig"))
		{
			operValue = 13;
		}
		else if(operState.equalsIgnoreCase("power-off"))
		{
			operValue = 14;
		}
		else if(operState.equalsIgnoreCase("restart"))
		{
			operValue = 15;
		}
		else if(operState.equalsIgnoreCase("maintenance"))
		{
			operValue = 20;
		}
		else if(operState.equalsIgnoreCase("test"))
		{
			operValue = 21;
		}
		else if(operState.equalsIgnoreCase("compute-mismatch"))
		{
			operValue = 29;
		}
		else if(operState.equalsIgnoreCase("compute-failed"))
		{
			operValue = 30;
		}
		else if(operState.equalsIgnoreCase("degraded"))
		{
			operValue = 31;
		}
		else if(operState.equalsIgnoreCase("discovery-failed"))
		{
			operValue = 32;
		}
		else if(operState.equalsIgnoreCase("config-failure"))
		{
			operValue = 33;
		}
		else if(operState.equalsIgnoreCase("unconfig-failed"))
		{
			operValue = 34;
		}
		else if(operState.equalsIgnoreCase("test-failed"))
		{
			operValue = 35;
		}
		else if(operState.equalsIgnoreCase("maintenance-failed"))
		{
			operValue = 36;
		}
		else if(operState.equalsIgnoreCase("removed"))
		{
			operValue = 40;
		}
		else if(operState.equalsIgnoreCase("disabled"))
		{
			operValue = 41;
		}
		else if(operState.equalsIgnoreCase("inaccessible"))
		{
			operValue = 50;
		}
		else if(operState.equalsIgnoreCase("thermal-problem"))
		{
			operValue = 60;
		}
		else if(operState.equalsIgnoreCase("power-problem"))
		{
			operValue = 61;
		}
		else if(operState.equalsIgnoreCase("voltage-problem"))
		{
			operValue = 62;
		}
		else if(operState.equalsIgnoreCase("inoperable"))
		{
			operValue = 63;
		}
		else if(operState.equalsIgnoreCase("decomissioning"))
		{
			operValue = 101;
		}
		else if(operState.equalsIgnoreCase("bios-restore"))
		{
			operValue = 201;
		}
		else if(operState.equalsIgnoreCase("cmos-reset"))
		{
			operValue = 202;
		}
		else if(operState.equalsIgnoreCase("diagnostics"))
		{
			operValue = 203;
		}
		else if(operState.equalsIgnoreCase("diagnostics-failed"))
		{
			operValue = 204;
		}
		
		return operValue;
  	}
    
    protected double getComputeSlotState(String slotState)
    {
    	// Uses the same codes as getEquipmentPresenceState but has no "not-supported" entry, so
    	// that text gives 0 here and -5 there.
    	double slotStateValue = 0;
    	
    	if(slotState == null)
			return slotStateValue;
		
  		slotState = slotState.trim();
		
		if(slotState.length() == 0)
			return slotStateValue;
  
		if(slotState.equalsIgnoreCase("unknown"))
		{
			slotStateValue = 0;
		}
		else if(slotState.equalsIgnoreCase("empty"))
		{
			slotStateValue = 1;
		}
		else if(slotState.equalsIgnoreCase("equipped"))
		{
			slotStateValue = 10;
		}
		else if(slotState.equalsIgnoreCase("missing"))
		{
			slotStateValue = 11;
		}
		else if(slotState.equalsIgnoreCase("mismatch"))
		{
			slotStateValue = 12;
		}
		else if(slotState.equalsIgnoreCase("equipped-not-primary"))
		{
			slotStateValue = 13;
		}
		else if(slotState.equalsIgnoreCase("equipped-identity-unestablishable"))
		{
			slotStateValue = 20;
		}
		else if(slotState.equalsIgnoreCase("mismatch-identity-unestablishable"))
		{
			slotStateValue = 21;
		}
		else if(slotState.equalsIgnoreCase("inaccessible"))
		{
			slotStateValue = 30;
		}
		else if(slotState.equalsIgnoreCase("unauthorized"))
		{
			slotStateValue = 40;
		}
		
		return slotStateValue;
  	}
    
    protected double getComputeAvailState(String availState)
    {
    	// Only "available" gives 1. Every other value, including null and blank, gives 0.
    	double availValue = 0;
    	
    	if(availState == null)
			return availValue;
		
  		availState = availState.trim();
		
		if(availState.length() == 0)
			return availValue;
  
		if(availState.equalsIgnoreCase("unavailable"))
		{
			availValue = 0;
		}
		else if(availState.equalsIgnoreCase("available"))
		{
			availValue = 1;
		}
		
		return availValue;
  	}
    
    protected double getComputeCheckPointState(String checkPointState)
    {
    	// For example, "deep-checkpoint" gives 3. Unrecognized text gives 0, the same as
    	// "unknown".
    	double checkPointStateValue = 0;
    	
    	if(checkPointState == null)
			return checkPointStateValue;
		
    	checkPointState = checkPointState.trim();
		
		if(checkPointState.length() == 0)
			return checkPointStateValue;
  
		if(checkPointState.equalsIgnoreCase("unknown"))
		{
			checkPointStateValue = 0;
		}
		else if(checkPointState.equalsIgnoreCase("removing"))
		{
			checkPointStateValue = 1;
		}
		else if(checkPointState.equalsIgnoreCase("shallow-checkpoint"))
		{
			checkPointStateValue = 2;
		}
		else if(checkPointState.equalsIgnoreCase("deep-checkpoint"))
		{
			checkPointStateValue = 3;
		}
		else if(checkPointState.equalsIgnoreCase("discovered"))
		{
			checkPointStateValue = 4;
		}
		
		return checkPointStateValue;
  	}
    
    protected double getFIOperabilityState(String operabilityState)
    {
    	// Knows only three states, so "degraded" gives 0 here, while getEquipmentOperabilityState
    	// gives 3 for it.
    	double operabilityStateValue = 0;
    	
    	if(operabilityState == null)
			return operabilityStateValue;
		
  		operabilityState = operabilityState.trim();
		
		if(operabilityState.length() == 0)
			return operabilityStateValue;
  
		if(operabilityState.equalsIgnoreCase("unknown"))
		{
			operabilityStateValue = 0;
		}
		else if(operabilityState.equalsIgnoreCase("operable"))
		{
			operabilityStateValue = 1;
		}
		else if(operabilityState.equalsIgnoreCase("inoperable"))
		{
			operabilityStateValue = 2;
		}
		
		return operabilityStateValue;
  	}
    
    // this is to map the adminitrator state of fiber channel port.
    // an empty or missing state is treated as disabled
    protected double getFCAdminState(String state)
    {
    	// Text that is neither "enabled" nor "disabled", such as "testing", also keeps the default
    	// of 2.
    	double stateValue = 2;
    	
    	if(state == null)
			return stateValue;
		
  		state = state.trim();
		
		if(state.length() == 0)
			return stateValue;
  
		if(state.equalsIgnoreCase("enabled"))
		{
			stateValue = 1;
		}
		else if(state.equalsIgnoreCase("disabled"))
		{
			stateValue = 2;
		}
		
		return stateValue;
  	}
    
    protected double getFCPortSpeed(String portSpeed)
    {
    	// Returns an ordinal, not a speed. For example, "4gbps" gives 3 and "8gbps" gives 4. Any
    	// unrecognized speed, such as "16gbps", gives 0, the same as "indeterminate".
    	double portSpeedValue = 0;
    	
    	if(portSpeed == null)
			return portSpeedValue;
		
    	portSpeed = portSpeed.trim();
		
		if(portSpeed.length() == 0)
			return portSpeedValue;
  
		if(portSpeed.equalsIgnoreCase("indeterminate"))
		{
			portSpeedValue = 0;
		}
		else if(portSpeed.equalsIgnoreCase("1gbps"))
		{
			portSpeedValue = 1;
		}
		else if(portSpeed.equalsIgnoreCase("2gbps"))
		{
			portSpeedValue = 2;
		}
		else if(portSpeed.equalsIgnoreCase("4gbps"))
		{
			portSpeedValue = 3;
		}
		else if(portSpeed.equalsIgnoreCase("8gbps"))
		{
			portSpeedValue = 4;
		}
		
		return portSpeedValue;
  	}
    
    // an empty or missing speed maps to the 10gbps value;
    // an unknown text is taken as a number if possible
    protected double getEthPortSpeed(String portSpeed)
    {
    	// The named speeds return early with codes 0 to 4. For example, "20gbps" gives 3.0.
    	double portSpeedValue = 2;
    	
    	if(portSpeed == null)
			return portSpeedValue;
		
    	portSpeed = portSpeed.trim();
		
		if(portSpeed.length() == 0)
			return portSpeedValue;
  
		if(portSpeed.equalsIgnoreCase("indeterminate"))
		{
			portSpeedValue = 0.0;
			return portSpeedValue;
		}
		
		if(portSpeed.equalsIgnoreCase("1gbps"))
		{
			portSpeedValue = 1.0;
			return portSpeedValue;
		}
		
		if(portSpeed.equalsIgnoreCase("10gbps"))
		{
			portSpeedValue = 2.0;
			return portSpeedValue;
		}
		
		if(portSpeed.equalsIgnoreCase("20gbps"))
		{
			portSpeedValue = 3.0;
			return portSpeedValue;
		}
		
		if(portSpeed.equalsIgnoreCase("40gbps"))
		{
			portSpeedValue = 4.0;
			return portSpeedValue;
		}
		
		try
		{
			// Other text is parsed as a number and then parsed again from the String that round
			// returns. For example, "25" gives 25.0, and "fast" is logged and gives -5.
			portSpeedValue = Double.parseDouble(portSpeed);
			portSpeedValue = Double.parseDouble(round(portSpeedValue, 4));
		}
		catch(Exception e)
		{
			portSpeedValue = -5;
            logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(e));    	    				
		}
		
		return portSpeedValue;
  	}
    
    protected double getAdapterAdminState(String ethPortAdminState)
    {
    	// "enabled" and the null or blank default both give 0, so they cannot be told apart. For
    	// example, "reset-connectivity" gives 3.
    	double adminStateValue = 0;
    	
    	if(ethPortAdminState == null)
			return adminStateValue;
		
    	ethPortAdminState = ethPortAdminState.trim();
		
		if(ethPortAdminState.length() == 0)
			return adminStateValue;
  
		if(ethPortAdminState.equalsIgnoreCase("enabled"))
		{
			adminStateValue = 0;
		}
		else if(ethPortAdminState.equalsIgnoreCase("reset-connectivity-active"))
		{
			adminStateValue = 1;
		}
		else if(ethPortAdminState.equalsIgnoreCase("reset-connectivity-passive"))
		{
			adminStateValue = 2;
		}
		else if(ethPortAdminState.equalsIgnoreCase("reset-connectivity"))
		{
			adminStateValue = 3;
		}
		
		return adminStateValue;
  	}
    
    protected double getvLanStatus(String lanStatus)
    {
    	// Only "missing-primary" gives 1. Every other value, including unrecognized text, gives 0,
    	// the same as "ok".
    	double lanStatusValue = 0;
    	
    	if(lanStatus == null)
			return lanStatusValue;
		
    	lanStatus = lanStatus.trim();
		
		if(lanStatus.length() == 0)
			return lanStatusValue;
  
		if(lanStatus.equalsIgnoreCase("ok"))
		{
			lanStatusValue = 0;
		}
		else if(lanStatus.equalsIgnoreCase("missing-primary"))
		{
			lanStatusValue = 1;
		}
		
		return lanStatusValue;
  	}
    
    protected double getFabricOperState(String fabricOperState)
    {
    	// For example, "error-misconfigured" gives 3. Unrecognized text gives 0, the same as
    	// "unknown".
    	double fabricOperStateValue = 0;
    	
    	if(fabricOperState == null)
			return fabricOperStateValue;
		
    	fabricOperState = fabricOperState.trim();
		
		if(fabricOperState.length() == 0)
			return fabricOperStateValue;
  
		if(fabricOperState.equalsIgnoreCase("unknown"))
		{
			fabricOperStateValue = 0;
		}
		else if(fabricOperState.equalsIgnoreCase("up"))
		{
			fabricOperStateValue = 1;
		}
		else if(fabricOperState.equalsIgnoreCase("down"))
		{
			fabricOperStateValue = 2;
		}
		else if(fabricOperState.equalsIgnoreCase("error-misconfigured"))
		{
			fabricOperStateValue = 3;
		}
		
		return fabricOperStateValue;
  	}
    
    // "not-applicable" values are mapped to -3, unparsable values to -5
    protected double getDoubleValue(String strValue)
    {
    	double value = -5;
    	
    	if(strValue == null)
			return value;
		
    	// The text is trimmed first, so " 12.5 " gives 12.5 after the rounding pass. The
    	// "not-applicable" check ignores case.
    	strValue = strValue.trim();
		
		if(strValue.length() == 0)
			return value;
  
		if(strValue.equalsIgnoreCase("not-applicable"))
			return -3;
		
		try
		{
			value = Double.parseDouble(strValue);
			value = Double.parseDouble(round(value, 4));
		}
		catch(Exception e)
		{
			value = -5;
            logToErrorFile("ERROR", "UCSTestBase", EgInstallInfo.getStackTraceAsString(e));    	    			
		}
		 
		return value;
  	}
        
    
    /**
     * Indexes a list from getAttributes by its dn attribute, so callers can look up one object
     * directly. Entries with no dn or an empty dn are dropped. When two entries share a dn, the
     * later one wins.
     */
    protected Hashtable getValueAsHashtable(ArrayList arrayList)
	{
    	Hashtable finalHashTable = new Hashtable();
    	
		if(arrayList == null || arrayList.size() == 0)
			return finalHashTable;
		
		int size = arrayList.size();
		
		Hashtable hashTable = null;
		
		for(int i = 0; i < size; i++)
		{
			hashTable = (Hashtable) arrayList.get(i);
			
			if(hashTable == null || hashTable.size() == 0)
				continue;
			
			if(hashTable.containsKey("dn") == false)
				continue;
			
			String dnValue = (String) hashTable.get("dn");
			
			if(dnValue == null || dnValue.length() <= 0)
				continue;
			
			finalHashTable.put(dnValue, hashTable);
		}
		
		return finalHashTable;
	}

    /**
     * Only runs the constructor: parameter parsing, registration of the reporting name, any SSL
     * installation and the ini read. No metrics are collected.
     */
    public static void main(String[] args)
    {
        UCSTestBase ucsTestBase = new UCSTestBase(args);
    }
}
