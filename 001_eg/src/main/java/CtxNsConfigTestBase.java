import com.citrix.netscaler.nitro.service.nitro_service;
import com.eg.IniFile;
import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Collects the configuration of a NetScaler device through the NITRO API and keeps
 * the results per reporting name in shared tables.
 */
public class CtxNsConfigTestBase extends GenericTest{

    private String netscalerUsername = "";
    private String netscalerPassword = "";
    private String protocol = "http";

    private static Hashtable lastTimeHash = new Hashtable(); 
    private static Hashtable syncStringHash = new Hashtable();
    private static Hashtable vmHash = new Hashtable();
    private static String globalSynch = new String("gk");
    private String nsSynch = new String("CitrixNetScaler");
    public String lockstr = new String("NS");
    private static int nsCount = 0;
    private long lastTime = 0;

    private boolean isDataCollected = false;

    public static long NITRO_API_TIMEOUT = 120;
    private boolean isSsl = false;
    private static boolean isSslDone = false;
    private static String sslSynch = new String("sslSynch");
    
    protected static Hashtable systemInfoHash = new Hashtable();
    protected static Hashtable licensesHash = new Hashtable();
    protected static Hashtable modesHash = new Hashtable();
    protected static Hashtable basicFeaturesHash = new Hashtable();
    protected static Hashtable advancedFeaturesHash = new Hashtable();
    protected static Hashtable globalSysSettingsHash = new Hashtable();
    protected static Hashtable nsVLANSettingsHash = new Hashtable();
    protected static Hashtable httpParamSettingsHash = new Hashtable();
    protected static Hashtable tcpParamSettingsHash = new Hashtable();
    protected static Hashtable diameterParamSettingsHash = new Hashtable();
    protected static Hashtable encryParamSettingsHash = new Hashtable();
    protected static Hashtable timeZoneSettingsHash = new Hashtable();
    protected static Hashtable timeoutValuesSettingHash = new Hashtable();
    protected static Hashtable rssKeyTypeSettingsHash = new Hashtable();
    protected static Hashtable cuxipSettingsHash = new Hashtable();
    protected static Hashtable highAvailabilityHash = new Hashtable();
    protected static Hashtable ntpServersHash = new Hashtable();
    protected static Hashtable tcpProfilesHash = new Hashtable();
    protected static Hashtable httpProfilesHash = new Hashtable();
    protected static Hashtable databaseProfilesHash = new Hashtable();
    protected static Hashtable sslProfilesHash = new Hashtable();
    protected static Hashtable dtlsProfilesHash = new Hashtable();
    protected static Hashtable dnsProfilesHash = new Hashtable();
    protected static Hashtable adminPartitionsHash = new Hashtable();
    protected static Hashtable systemUsersHash = new Hashtable();
    protected static Hashtable systemGroupsHash = new Hashtable();
    protected static Hashtable commandPoliciesHash = new Hashtable();
    protected static Hashtable authLocalPoliciesHash = new Hashtable();
    protected static Hashtable authRadiusPoliciesHash = new Hashtable();
    protected static Hashtable authRadiusServersHash = new Hashtable();
    protected static Hashtable authLdapPoliciesHash = new Hashtable();
    protected static Hashtable authLdapServersHash = new Hashtable();
    protected static Hashtable authTacacsPoliciesHash = new Hashtable();
    protected static Hashtable authTacacsServersHash = new Hashtable();
    protected static Hashtable authVServersHash = new Hashtable();
    protected static Hashtable snmpCommunityHash = new Hashtable();
    protected static Hashtable snmpTrapsHash = new Hashtable();
    protected static Hashtable snmpManagersHash = new Hashtable();
    protected static Hashtable snmpAlarmsHash = new Hashtable();
    protected static Hashtable snmpViewsHash = new Hashtable();
    protected static Hashtable snmpGroupsHash = new Hashtable();
    protected static Hashtable snmpUsersHash = new Hashtable();
    protected static Hashtable appFlowCollectorsHash = new Hashtable();
    protected static Hashtable appFlowPoliciesHash = new Hashtable();
    protected static Hashtable appFlowActionsHash = new Hashtable();
    protected static Hashtable appFlowPolicyLabelsHash = new Hashtable();
    protected static Hashtable networkIpsHash = new Hashtable();
    protected static Hashtable networkInterfacesHash = new Hashtable();
    protected static Hashtable networkVlansHash = new Hashtable();
    protected static Hashtable networkTrafficDomainHash = new Hashtable();
    protected static Hashtable networkSimpleAclHash = new Hashtable();
    protected static Hashtable networkPbrHash = new Hashtable();
    protected static Hashtable networkPbr6Hash = new Hashtable();
    protected static Hashtable networkRpcNodeHash = new Hashtable();
    protected static Hashtable networkChannelsHash = new Hashtable();
    protected static Hashtable networkVxlansHash = new Hashtable();
    protected static Hashtable networkRoutesHash = new Hashtable();
    protected static Hashtable auditSysLogParamHash = new Hashtable();
    protected static Hashtable auditSysLogPoliciesHash = new Hashtable();
    protected static Hashtable auditSysLogActionsHash = new Hashtable();
    protected static Hashtable lbVirtualServersHash = new Hashtable();
    protected static Hashtable lbServicesHash = new Hashtable();
    protected static Hashtable lbServiceGroupsHash = new Hashtable();
    protected static Hashtable lbMonitorsHash = new Hashtable();
    protected static Hashtable lbServersHash = new Hashtable();
    protected static Hashtable lbPersistencyGroupsHash = new Hashtable();
    protected static Hashtable csVirtualServersHash = new Hashtable();
    protected static Hashtable csPolicyLabelsHash = new Hashtable();
    protected static Hashtable csPoliciesHash = new Hashtable();
    protected static Hashtable csActionsHash = new Hashtable();
    protected static Hashtable crVServersHash = new Hashtable();
    protected static Hashtable crPoliciesHash = new Hashtable();
    protected static Hashtable dnsNameServersHash = new Hashtable();
    protected static Hashtable dnsAddrRecordsHash = new Hashtable();
    protected static Hashtable dnsCanonicalRecordsHash = new Hashtable();
    protected static Hashtable dnsMXRecordsHash = new Hashtable();
    protected static Hashtable dnsNSRecordsHash = new Hashtable();
    protected static Hashtable dnsSOARecordsHash = new Hashtable();
    protected static Hashtable dnsAAAARecordsHash = new Hashtable();
    protected static Hashtable gslbParameterHash = new Hashtable();
    protected static Hashtable gslbVirtualServersHash = new Hashtable();
    protected static Hashtable gslbServicesHash = new Hashtable();
    protected static Hashtable gslbSitesHash = new Hashtable();
    protected static Hashtable sslCertificatesHash = new Hashtable();
    protected static Hashtable sslServicesHash = new Hashtable();
    protected static Hashtable sslServiceGroupsHash = new Hashtable();
    protected static Hashtable virtualServersHash = new Hashtable();
    protected static Hashtable vpnParameterHash = new Hashtable();
    protected static Hashtable staServerBindingHash = new Hashtable();
    protected static Hashtable intranetAppsHash = new Hashtable();
    protected static Hashtable bookMarksHash = new Hashtable();
    protected static Hashtable sessPoliciesHash = new Hashtable();
    protected static Hashtable sessActionsHash = new Hashtable();
    protected static Hashtable responderPoliciesHash = new Hashtable();
    protected static Hashtable responderActionsHash = new Hashtable();
    protected static Hashtable rewritePoliciesHash = new Hashtable();
    protected static Hashtable rewriteActionsHash = new Hashtable();

    public CtxNsConfigTestBase(String[] args){
        super(args);

        // Instances that share a reportingName must share one lock object, so the first instance
        // stores its own String copy and later instances fetch that same copy under the global
        // lock. A distinct String object keeps this lock apart from any interned literal with the
        // same text.
        synchronized(globalSynch) {

            if((String)syncStringHash.get(reportingName) == null) {
                String reportingCopy = new String(reportingName);
                syncStringHash.put(reportingName, reportingCopy);
                // Each new reportingName gets a unique collection lock name, e.g.
                // "CitrixNetScaler_0", then "CitrixNetScaler_1". The counter is changed only
                // inside the globalSynch block, so two names never get the same number.
                String nsName = new String("CitrixNetScaler_"+nsCount);
                nsCount++;
                vmHash.put(reportingName, nsName);
                setLastExecutionTime();
            }
            // Every instance, new or repeated, leaves this block holding the shared per-name
            // object rather than its own "NS" default.
            lockstr = (String)syncStringHash.get(reportingName);
        }

        // Settings are read under the per-name lock, so instances for the same reportingName do
        // this setup one at a time.
        synchronized(lockstr) {
            String usernameValue = getValueForParam("NetScaler_username");
            // A missing or blank username keeps the empty default. Surrounding whitespace is
            // stripped before use.
            if(usernameValue != null && usernameValue.trim().length() > 0) {
                netscalerUsername = usernameValue.trim();
            }

            String passwordValue = getValueForParam("NetScaler_password");
            if(passwordValue != null && passwordValue.trim().length() > 0) {
                netscalerPassword = passwordValue.trim();
            }

            String sslParam = getValueForParam("ssl");
            if(sslParam != null && sslParam.trim().length() > 0) {
            }
            // A null parameter is treated as an empty string, which turns SSL off.
            String sslValue = sslParam == null ? "" : sslParam.trim();
            // Only "Yes" or "True", in any letter case, enables SSL. Any other value keeps plain
            // http.
            if(sslValue.equalsIgnoreCase("Yes") || sslValue.equalsIgnoreCase("True")) {
                isSsl = true;
            }

            if(isSsl) {
                protocol = "https";
                // isSslDone is static, so this check covers every instance in the process, not
                // just this one.
                if(!isSslDone) {
                    installSSL();
                }
            }
        }

        setLastExecutionTime();

        // The per-name lock string from vmHash replaces the "CitrixNetScaler" default. Because of
        // this, collectMetrics calls for the same reportingName never run setMetrics at the same
        // time.
        nsSynch = (String)vmHash.get(reportingName);
        
        // Code to initialize NITRO API Timeout
        String value = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini",false).getValue("AGENT_SETTINGS","Netscaler_API_Timeout");
        // A missing or blank setting leaves the timeout at its current value of 120 or the last
        // value parsed.
        if (value != null && value.trim().length() > 0) {
            try{
                // NITRO_API_TIMEOUT is static, so the value read by the most recent constructor
                // applies to all instances.
                NITRO_API_TIMEOUT = Long.parseLong(value.trim()); 
            }catch(Exception e){
                // A non-numeric setting such as "abc" falls back to 120, and the parse error is
                // logged.
                NITRO_API_TIMEOUT = 120;
                logToErrorFile("ERROR", "CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
            }
        }
    }

    /*
     * This will collect all metric information
     */
    protected void collectMetrics(){
        synchronized(nsSynch){
            getLastExectionTime();
            // Data is collected only when at least 90% of the measure period has passed since
            // lastTime. For example, a measurePeriod of 300000 gives a threshold of 270000 ms. The
            // 10% margin lets a run that fires slightly early still collect.
            if((System.currentTimeMillis() - lastTime) >= (0.9 * measurePeriod)){
                isDataCollected = true;
                // lastTime is advanced before the fetch starts, not after it finishes.
                lastTime = System.currentTimeMillis();
                setLastExecutionTime();
            }else{
                isDataCollected = false;
            }

            // When the period has not elapsed, the tables keep their previous contents and no
            // device call is made.
            if(isDataCollected){
                setMetrics();
                setLastExecutionTime();
            }
        }
    }

    /*
     * This method will get all metric data for a given NetScaler
     */
    private void setMetrics(){
    	// The session stays null until the connection thread has finished, so the early-return
    	// paths have no session to log out.
    	nitro_service nsSession = null;

        try {

            // create NetScaler session
            CtxNsConnectionThread thread = new CtxNsConnectionThread(targetHost,protocol,netscalerUsername,netscalerPassword);

            // The connection is opened on a separate thread and bounded by a timeout. On timeout,
            // every table for this reportingName is emptied, so readers see no data rather than
            // the previous run's results.
            if (! checkForTimeout(thread))
            {
                clearMetrics();
                if(nsSession != null) {
                    nsSession.logout();
                }
                return;
            }

            // The thread can return without finishing the login. That case is handled the same way
            // as a timeout.
            if (! thread.done) {
                clearMetrics();
                if(nsSession != null) {
                    nsSession.logout();
                }
                return;
            }
            // The session is taken from the thread only after it is known to be done.
            nsSession = thread.ns_session;

            // The setters run in this order on one session. If any of them throws, the remaining
            // ones are skipped, and their tables keep whatever they held before this run.
            setSystemInfo(nsSession);
            setLicensesConfig(nsSession);
            setConfigureModes(nsSession);
            setConfigureBasicFeatures(nsSession);
            setConfigureAdvancedFeatures(nsSession);
            setConfigureGlobalSysSettings(nsSession);
            setConfigureNSVLANSettings(nsSession);
            setConfigureHttpParamSettings(nsSession);
            setConfigureTcpParamSettings(nsSession);
            setConfigureDiameterParamSettings(nsSession);
            setConfigureEncryParamSettings(nsSession);
            setTimeZoneSettings(nsSession);
            setTimeoutValuesSetting(nsSession);
            setRssKeyTypeSetting(nsSession);
            setCUXIPSettings(nsSession);
            setHighAvailability(nsSession);
            setNTPServers(nsSession);
            setTcpProfiles(nsSession);
            setHttpProfiles(nsSession);
            setDatabaseProfiles(nsSession);
            setSSLProfiles(nsSession);
            setDTLSProfiles(nsSession);
            setDNSProfiles(nsSession);
            setAdminPartitions(nsSession);
            setSystemUsers(nsSession);
            setSystemGroups(nsSession);
            setCommandPolicies(nsSession);
            setAuthLocalPolicy(nsSession);
            setAuthRadiusPolicy(nsSession);
            setAuthRadiusServers(nsSession);
            setAuthLdapPolicy(nsSession);
            setAuthLdapServers(nsSession);
            setAuthTacacsPolicy(nsSession);
            setAuthTacacsServers(nsSession);
            setAuthVirtualServer(nsSession);
            setSnmpCommunity(nsSession);
            setSnmpTraps(nsSession);
            setSnmpManagers(nsSession);
            setSnmpAlarms(nsSession);
            setSnmpViews(nsSession);
            setSnmpGroups(nsSession);
            setSnmpUsers(nsSession);
            setAppFlowCollectors(nsSession);
            setAppFlowPolicies(nsSession);
            setAppFlowActions(nsSession);
            setAppFlowPolicyLabels(nsSession);
            setNetworkIps(nsSession);
            setNetworkInterfaces(nsSession);
            setNetworkVLANs(nsSession);
            setNetworkTrafficDomain(nsSession);
            setNetworkSimpleAcl(nsSession);
            setNetworkPbr(nsSession);
            setNetworkPbr6(nsSession);
            setNetworkRpcNodes(nsSession);
            setNetworkChannels(nsSession);
            setNetworkVxlans(nsSession);
            setNetworkRoutes(nsSession);
            setAuditingSyslogParams(nsSession);
            setAuditingSyslogPolicies(nsSession);
            setAuditingSyslogActions(nsSession);
            setLBVirtualServers(nsSession);
            setLBServices(nsSession);
            setLBServiceGroups(nsSession);
            setLBMonitors(nsSession);
            setLBServers(nsSession);
            setLBPersistencyGroups(nsSession);
            setCSVirtualServers(nsSession);
            setCSPolicyLabels(nsSession);
            setCSPolicies(nsSession);
            setCSActions(nsSession);
            setCRVirtualServers(nsSession);
            setCRPolicies(nsSession);
            setDNSNameServers(nsSession);
            setDNSAddrRecords(nsSession);
            setDNSCanonicalRecords(nsSession);
            setDNSMXRecords(nsSession);
            setDNSNSRecords(nsSession);
            setDNSSOARecords(nsSession);
            setDNSAAAARecords(nsSession);
            setGSLBParameters(nsSession);
            setGSLBVServers(nsSession);
            setGSLBServices(nsSession);
            setGSLBSites(nsSession);
            setSSLCertificates(nsSession);
            setSSLServices(nsSession);
            setSSLServiceGroups(nsSession);
            setVirtualServers(nsSession);
            setVPNParameter(nsSession);
            setSTAServerBinding(nsSession);
            setIntranetApp(nsSession);
            setBookmark(nsSession);
            setSessPolicies(nsSession);
            setSessActions(nsSession);
            setResponderPolicies(nsSession);
            setResponderActions(nsSession);
            setRewritePolicies(nsSession);
            setRewriteActions(nsSession);
            
            // Logout is reached only when every setter succeeded. On failure, logout happens in
            // the catch block instead.
            nsSession.logout();
        }
        catch (Exception e) {
            // Any error from logout is ignored, so the error that is logged is always the original
            // exception.
            try {
                if(nsSession != null) {
                    nsSession.logout();
                }
            } catch (Exception ex) {}

            logToErrorFile("ERROR", "CtxNsConfigTestBase",EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }
    
    /**
     * Each entry is replaced with an empty container rather than removed. A lookup by
     * reportingName therefore returns an empty result instead of null. The container type differs
     * per table, ArrayList for some and Hashtable for others, and each entry here keeps the type
     * that table uses.
     */
    private void clearMetrics() {
        systemInfoHash.put(reportingName, new ArrayList());
        licensesHash.put(reportingName, new ArrayList());
        modesHash.put(reportingName, new ArrayList());
        basicFeaturesHash.put(reportingName, new ArrayList());
        advancedFeaturesHash.put(reportingName, new ArrayList());
        globalSysSettingsHash.put(reportingName, new ArrayList());
        nsVLANSettingsHash.put(reportingName, new ArrayList());
        httpParamSettingsHash.put(reportingName, new ArrayList());
        tcpParamSettingsHash.put(reportingName, new ArrayList());
        diameterParamSettingsHash.put(reportingName, new ArrayList());
        encryParamSettingsHash.put(reportingName, new ArrayList());
        timeZoneSettingsHash.put(reportingName, new ArrayList());
        timeoutValuesSettingHash.put(reportingName, new ArrayList());
        rssKeyTypeSettingsHash.put(reportingName, new ArrayList());
        cuxipSettingsHash.put(reportingName, new ArrayList());
        highAvailabilityHash.put(reportingName, new Hashtable());
        ntpServersHash.put(reportingName, new Hashtable());
        tcpProfilesHash.put(reportingName, new Hashtable());
        httpProfilesHash.put(reportingName, new Hashtable());
        databaseProfilesHash.put(reportingName, new Hashtable());
        sslProfilesHash.put(reportingName, new Hashtable());
        dtlsProfilesHash.put(reportingName, new Hashtable());
        dnsProfilesHash.put(reportingName, new Hashtable());
        adminPartitionsHash.put(reportingName, new Hashtable());
        systemUsersHash.put(reportingName, new Hashtable());
        systemGroupsHash.put(reportingName, new Hashtable());
        commandPoliciesHash.put(reportingName, new Hashtable());
        authLocalPoliciesHash.put(reportingName, new Hashtable());
        authRadiusPoliciesHash.put(reportingName, new Hashtable());
        authRadiusServersHash.put(reportingName, new Hashtable());
        authLdapPoliciesHash.put(reportingName, new Hashtable());
        authLdapServersHash.put(reportingName, new Hashtable());
        authTacacsPoliciesHash.put(reportingName, new Hashtable());
        authTacacsServersHash.put(reportingName, new Hashtable());
        authVServersHash.put(reportingName, new Hashtable());
        snmpCommunityHash.put(reportingName, new Hashtable());
        snmpTrapsHash.put(reportingName, new Hashtable());
        snmpManagersHash.put(reportingName, new Hashtable());
        snmpAlarmsHash.put(reportingName, new Hashtable());
        snmpViewsHash.put(reportingName, new Hashtable());
        snmpGroupsHash.put(reportingName, new Hashtable());
        snmpUsersHash.put(reportingName, new Hashtable());
        appFlowCollectorsHash.put(reportingName, new Hashtable());
        appFlowPoliciesHash.put(reportingName, new Hashtable());
        appFlowActionsHash.put(reportingName, new Hashtable());
        appFlowPolicyLabelsHash.put(reportingName, new Hashtable());
        networkIpsHash.put(reportingName, new Hashtable());
        networkInterfacesHash.put(reportingName, new Hashtable());
        networkVlansHash.put(reportingName, new Hashtable());
        networkTrafficDomainHash.put(reportingName, new Hashtable());
        networkSimpleAclHash.put(reportingName, new Hashtable());
        networkPbrHash.put(reportingName, new Hashtable());
        networkPbr6Hash.put(reportingName, new Hashtable());
        networkRpcNodeHash.put(reportingName, new Hashtable());
        networkChannelsHash.put(reportingName, new Hashtable());
        networkVxlansHash.put(reportingName, new Hashtable());
        networkRoutesHash.put(reportingName, new Hashtable());
        auditSysLogParamHash.put(reportingName, new ArrayList());
        auditSysLogPoliciesHash.put(reportingName, new Hashtable());
        auditSysLogActionsHash.put(reportingName, new Hashtable());
        lbVirtualServersHash.put(reportingName, new Hashtable());
        lbServicesHash.put(reportingName, new Hashtable());
        lbServiceGroupsHash.put(reportingName, new Hashtable());
        lbMonitorsHash.put(reportingName, new Hashtable());
        lbServersHash.put(reportingName, new Hashtable());
        lbPersistencyGroupsHash.put(reportingName, new Hashtable());
        csVirtualServersHash.put(reportingName, new Hashtable());
        csPolicyLabelsHash.put(reportingName, new Hashtable());
        csPoliciesHash.put(reportingName, new Hashtable());
        csActionsHash.put(reportingName, new Hashtable());
        crVServersHash.put(reportingName, new Hashtable());
        crPoliciesHash.put(reportingName, new Hashtable());
        dnsNameServersHash.put(reportingName, new Hashtable());
        dnsAddrRecordsHash.put(reportingName, new Hashtable());
        dnsCanonicalRecordsHash.put(reportingName, new Hashtable());
        dnsMXRecordsHash.put(reportingName, new Hashtable());
        dnsNSRecordsHash.put(reportingName, new Hashtable());
        dnsSOARecordsHash.put(reportingName, new Hashtable());
        dnsAAAARecordsHash.put(reportingName, new Hashtable());
        gslbParameterHash.put(reportingName, new ArrayList());
        gslbVirtualServersHash.put(reportingName, new Hashtable());
        gslbServicesHash.put(reportingName, new Hashtable());
        gslbSitesHash.put(reportingName, new Hashtable());
        sslCertificatesHash.put(reportingName, new Hashtable());
        sslServicesHash.put(reportingName, new Hashtable());
        sslServiceGroupsHash.put(reportingName, new Hashtable());
        virtualServersHash.put(reportingName, new Hashtable());
        vpnParameterHash.put(reportingName, new ArrayList());
        staServerBindingHash.put(reportingName, new Hashtable());
        intranetAppsHash.put(reportingName, new Hashtable());
        bookMarksHash.put(reportingName, new Hashtable());
        sessPoliciesHash.put(reportingName, new Hashtable());
        sessActionsHash.put(reportingName, new Hashtable());
        responderPoliciesHash.put(reportingName, new Hashtable());
        responderActionsHash.put(reportingName, new Hashtable());
        rewritePoliciesHash.put(reportingName, new Hashtable());
        rewriteActionsHash.put(reportingName, new Hashtable());
    }
}
