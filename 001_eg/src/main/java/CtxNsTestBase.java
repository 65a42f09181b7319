import com.citrix.netscaler.nitro.resource.config.aaa.aaasession;
import com.citrix.netscaler.nitro.resource.config.basic.service;
import com.citrix.netscaler.nitro.resource.config.basic.servicegroup;
import com.citrix.netscaler.nitro.resource.config.basic.servicegroup_servicegroupmember_binding;
import com.citrix.netscaler.nitro.resource.config.gslb.gslbsite;
import com.citrix.netscaler.nitro.resource.config.lb.lbvserver;
import com.citrix.netscaler.nitro.resource.config.lb.lbvserver_service_binding;
import com.citrix.netscaler.nitro.resource.config.ssl.sslcertkey;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnicaconnection;
import com.citrix.netscaler.nitro.resource.config.vpn.vpnvserver;
import com.citrix.netscaler.nitro.resource.stat.aaa.aaa_stats;
import com.citrix.netscaler.nitro.resource.stat.authentication.authenticationpolicylabel_stats;
import com.citrix.netscaler.nitro.resource.stat.authentication.authenticationvserver_stats;
import com.citrix.netscaler.nitro.resource.stat.basic.service_stats;
import com.citrix.netscaler.nitro.resource.stat.basic.servicegroup_stats;
import com.citrix.netscaler.nitro.resource.stat.basic.servicegroupmember_stats;
import com.citrix.netscaler.nitro.resource.stat.cache.cache_stats;
import com.citrix.netscaler.nitro.resource.stat.cmp.cmp_stats;
import com.citrix.netscaler.nitro.resource.stat.dns.dns_stats;
import com.citrix.netscaler.nitro.resource.stat.gslb.gslbdomain_stats;
import com.citrix.netscaler.nitro.resource.stat.gslb.gslbservice_stats;
import com.citrix.netscaler.nitro.resource.stat.gslb.gslbsite_stats;
import com.citrix.netscaler.nitro.resource.stat.gslb.gslbvserver_stats;
import com.citrix.netscaler.nitro.resource.stat.ha.hanode_stats;
import com.citrix.netscaler.nitro.resource.stat.network.Interface_stats;
import com.citrix.netscaler.nitro.resource.stat.network.rnat_stats;
import com.citrix.netscaler.nitro.resource.stat.network.rnatip_stats;
import com.citrix.netscaler.nitro.resource.stat.network.vlan_stats;
import com.citrix.netscaler.nitro.resource.stat.protocol.protocolhttp_stats;
import com.citrix.netscaler.nitro.resource.stat.protocol.protocolicmp_stats;
import com.citrix.netscaler.nitro.resource.stat.protocol.protocolip_stats;
import com.citrix.netscaler.nitro.resource.stat.protocol.protocoludp_stats;
import com.citrix.netscaler.nitro.resource.stat.ssl.ssl_stats;
import com.citrix.netscaler.nitro.resource.stat.system.system_stats;
import com.citrix.netscaler.nitro.resource.stat.system.systemcpu_stats;
import com.citrix.netscaler.nitro.resource.stat.system.systemmemory_stats;
import com.citrix.netscaler.nitro.resource.stat.vpn.vpn_stats;
import com.citrix.netscaler.nitro.resource.stat.vpn.vpnvserver_stats;
import com.citrix.netscaler.nitro.service.nitro_service;
import com.eg.IniFile;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/*
 * Collects the performance statistics of a NetScaler device through the NITRO API and keeps
 * the results per reporting name in shared tables, which the CtxNs*Test classes read.
 */
public class CtxNsTestBase extends GenericTest{

    private String netscalerUsername = "";
    private String netscalerPassword = "";
    private String protocol = "http";

    /**
     * Maps reportingName to the time of its last collection in ms, shared by every instance with
     * that name.
     */
    private static Hashtable lastTimeHash = new Hashtable();
    /**
     * Maps reportingName to a fresh String copy. All instances with that name use it as their
     * setup lock; it is a separate object from reportingName itself.
     */
    private static Hashtable syncStringHash = new Hashtable();
    /**
     * Maps reportingName to "CitrixNetScaler_n", the object collectMetrics locks while collecting.
     */
    private static Hashtable vmHash = new Hashtable();
    /**
     * Guards the three tables above. Because of new String, this lock object is separate from the
     * interned literal.
     */
    private static String globalSynch = new String("gk");
    /**
     * Replaced in the constructor by the shared object from vmHash.
     */
    private String nsSynch = new String("CitrixNetScaler");
    public String lockstr = new String("NS");
    /**
     * Numbers the per-name collection locks; it is only changed under globalSynch.
     */
    private static int nsCount = 0;
    /**
     * This instance's copy of the lastTimeHash value; getLastExectionTime refreshes it before each
     * use.
     */
    private long lastTime = 0;

    private boolean isDataCollected = false;

    /**
     * In seconds and shared by all instances, so each construction overwrites it with the value
     * from eg_tests.ini.
     */
    public static long NITRO_API_TIMEOUT = 120;
    private boolean isSsl = false;
    /**
     * True once installSSL has completed. A failure leaves it false, so the next SSL instance
     * tries again.
     */
    private static boolean isSslDone = false;
    private static String sslSynch = new String("sslSynch");

    // Each table maps a reportingName to the data of that NetScaler
    protected static Hashtable systemHash = new Hashtable();
    protected static Hashtable systemCpuHash = new Hashtable();
    protected static Hashtable systemMemoryHash = new Hashtable();
    protected static Hashtable systemFeatureMemoryHash = new Hashtable();
    protected static Hashtable aaaHash = new Hashtable();
    protected static Hashtable aaaSessionHash = new Hashtable();
    protected static Hashtable appFlowHash = new Hashtable();
    protected static Hashtable authPolicyLabelHash = new Hashtable();
    protected static Hashtable authVServerHash = new Hashtable();
    protected static Hashtable bridgeHash = new Hashtable();
    protected static Hashtable cacheHash = new Hashtable();
    protected static Hashtable compressionHash = new Hashtable();
    protected static Hashtable dnsHash = new Hashtable();
    protected static Hashtable gslbDomainHash = new Hashtable();
    protected static Hashtable gslbServiceHash = new Hashtable();
    protected static Hashtable gslbSiteHash = new Hashtable();
    protected static Hashtable gslbVServerHash = new Hashtable();
    protected static Hashtable haHash = new Hashtable();
    protected static Hashtable httpHash = new Hashtable();
    protected static Hashtable icmpHash = new Hashtable();
    protected static Hashtable interfaceHash = new Hashtable();
    protected static Hashtable ipHash = new Hashtable();
    protected static Hashtable lbHash = new Hashtable();
    protected static Hashtable rnatHash = new Hashtable();
    protected static Hashtable rnatIpHash = new Hashtable();
    protected static Hashtable serviceHash = new Hashtable();
    protected static Hashtable serviceGroupHash = new Hashtable();
    protected static Hashtable serviceGroupMemberHash = new Hashtable();
    protected static Hashtable sslHash = new Hashtable();
    protected static Hashtable sslCertificatesHash = new Hashtable();
    protected static Hashtable udpHash = new Hashtable();
    protected static Hashtable vlanHash = new Hashtable();
    protected static Hashtable vpnHash = new Hashtable();
    protected static Hashtable vpnICAConnectionHash = new Hashtable();
    protected static Hashtable vpnVServerHash = new Hashtable();
    protected static Hashtable vpnVServerConfigHash = new Hashtable();

    /**
     * Reads the NetScaler credentials and the ssl flag from the test parameters, and the NITRO
     * timeout from eg_tests.ini.
     */
    public CtxNsTestBase(String[] args){
        super(args);

        // Instances that share a reportingName share one lock object and one collection.
        synchronized(globalSynch) {
            // The first instance for a name creates its setup lock and its collection name. It
            // stores lastTime, which is still 0, so the first collectMetrics for that name
            // collects at once.
            if((String)syncStringHash.get(reportingName) == null) {
                String reportingCopy = new String(reportingName);
                syncStringHash.put(reportingName, reportingCopy);
                String nsName = new String("CitrixNetScaler_"+nsCount);
                nsCount++;
                vmHash.put(reportingName, nsName);
                setLastExecutionTime();
            }
            lockstr = (String)syncStringHash.get(reportingName);
        }

        // Serialises parameter reading and SSL setup among instances of the same reportingName.
        synchronized(lockstr) {
            String usernameValue = getValueForParam("NetScaler_username");
            // A blank parameter keeps the "" default.
            if(usernameValue != null && usernameValue.trim().length() > 0) {
                netscalerUsername = usernameValue.trim();
            }

            String passwordValue = getValueForParam("NetScaler_password");
            if(passwordValue != null && passwordValue.trim().length() > 0) {
                netscalerPassword = passwordValue.trim();
            }

            String sslParam = getValueForParam("ssl");
            String sslValue = sslParam == null ? "" : sslParam.trim();
            // Only Yes or True, in any case, switch to https; anything else, a missing value
            // included, stays http.
            if(sslValue.equalsIgnoreCase("Yes") || sslValue.equalsIgnoreCase("True")) {
                isSsl = true;
            }

            if(isSsl) {
                protocol = "https";
                if(!isSslDone) {
                    installSSL();
                }
            }
        }

        // This stores this instance's lastTime, still 0, for the whole reportingName. After a new
        // instance is built, the next collectMetrics of that name collects regardless of the
        // period.
        setLastExecutionTime();

        // Every instance of a name gets the same String object here, so their collectMetrics calls
        // exclude each other.
        nsSynch = (String)vmHash.get(reportingName);

        // NITRO API timeout in seconds
        String value = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini",false).getValue("AGENT_SETTINGS","Netscaler_API_Timeout");
        // A null or blank value keeps the current timeout.
        if (value != null && value.trim().length() > 0) {
            try{
                NITRO_API_TIMEOUT = Long.parseLong(value.trim());
            }catch(Exception e){
                // A value that is not a number falls back to 120 seconds.
                NITRO_API_TIMEOUT = 120;
                logToErrorFile("ERROR", "CtxNsTestBase",EgInstallInfo.getStackTraceAsString(e));
            }
        }
    }

    /*
     * Collects the statistics once per measure period for all tests of a reportingName.
     */
    protected void collectMetrics(){
        synchronized(nsSynch){
            // The time is refreshed from the shared table, since another instance of this name may
            // have collected since this one last ran.
            getLastExectionTime();
            // The 0.9 factor lets a slightly early run still collect: with a 300000 ms period,
            // 270000 ms after the last collection is enough.
            if((System.currentTimeMillis() - lastTime) >= (0.9 * measurePeriod)){
                isDataCollected = true;
                // The time counts from the start of a collection, not its end.
                lastTime = System.currentTimeMillis();
                setLastExecutionTime();
            }else{
                // An instance that skips leaves the tables as the last collection of its name
                // filled them.
                isDataCollected = false;
            }

            if(isDataCollected){
                setMetrics();
                setLastExecutionTime();
            }
        }
    }

    /*
     * Logs in to the NetScaler and fills every table of this reportingName.
     */
    private void setMetrics(){
        nitro_service nsSession = null;
        try {
            // checkForTimeout waits at most NITRO_API_TIMEOUT seconds for this login.
            CtxNsConnectionThread thread = new CtxNsConnectionThread(targetHost,protocol,netscalerUsername,netscalerPassword);

            // No session (timeout or failed login): the tables are emptied, so no stale data is
            // reported.
            if (! checkForTimeout(thread) || ! thread.done) {
                clearMetrics();
                return;
            }
            nsSession = thread.ns_session;

            // Each set* method catches its own errors and replaces only its own table. A failing
            // query keeps that table's previous data and does not stop the others.
            setSystemStats(nsSession);
            setSystemCpuStats(nsSession);
            setSystemMemoryStats(nsSession);
            setServiceGroups(nsSession);
            setSslCertificates(nsSession);
            setGslbDomains(nsSession);
            setAuthPolicyLabels(nsSession);
            setAaaStats(nsSession);
            setHttpStats(nsSession);
            setIpStats(nsSession);
            setIcmpStats(nsSession);
            setUdpStats(nsSession);
            setDnsStats(nsSession);
            setSslStats(nsSession);
            setVpnStats(nsSession);
            setHaStats(nsSession);
            setRnatStats(nsSession);
            setRnatIpStats(nsSession);
            setVlanStats(nsSession);
            setCompressionStats(nsSession);
            setCacheStats(nsSession);
            setInterfaceStats(nsSession);
            setLbStats(nsSession);
            setServiceStats(nsSession);
            setAuthVServerStats(nsSession);
            setVpnVServerStats(nsSession);
            setVpnIcaConnections(nsSession);
            setAaaSessions(nsSession);
            setServiceGroupMembers(nsSession);
            setGslbSites(nsSession);
            setGslbServices(nsSession);
            setGslbVServers(nsSession);

            // If logout itself throws, the catch tries to log out once more and then logs the
            // error.
            nsSession.logout();
        }
        catch (Exception e) {
            try {
                if(nsSession != null) {
                    nsSession.logout();
                }
            } catch (Exception ex) {}

            logToErrorFile("ERROR", "CtxNsTestBase",EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /**
     * Every table gets an empty value of the type its set* method stores: ArrayList for the
     * list-shaped ones, Hashtable for the keyed ones. The two must stay in step, since readers
     * cast these values.
     */
    private void clearMetrics() {
        systemHash.put(reportingName, new Hashtable());
        systemCpuHash.put(reportingName, new Hashtable());
        systemMemoryHash.put(reportingName, new ArrayList());
        serviceGroupHash.put(reportingName, new Hashtable());
        sslCertificatesHash.put(reportingName, new Hashtable());
        gslbDomainHash.put(reportingName, new Hashtable());
        authPolicyLabelHash.put(reportingName, new Hashtable());
        aaaHash.put(reportingName, new ArrayList());
        httpHash.put(reportingName, new ArrayList());
        ipHash.put(reportingName, new ArrayList());
        icmpHash.put(reportingName, new ArrayList());
        udpHash.put(reportingName, new ArrayList());
        dnsHash.put(reportingName, new ArrayList());
        sslHash.put(reportingName, new ArrayList());
        vpnHash.put(reportingName, new ArrayList());
        haHash.put(reportingName, new ArrayList());
        rnatHash.put(reportingName, new ArrayList());
        rnatIpHash.put(reportingName, new Hashtable());
        vlanHash.put(reportingName, new Hashtable());
        compressionHash.put(reportingName, new ArrayList());
        cacheHash.put(reportingName, new ArrayList());
        interfaceHash.put(reportingName, new Hashtable());
        lbHash.put(reportingName, new Hashtable());
        serviceHash.put(reportingName, new Hashtable());
        authVServerHash.put(reportingName, new Hashtable());
        vpnVServerHash.put(reportingName, new Hashtable());
        vpnVServerConfigHash.put(reportingName, new Hashtable());
        vpnICAConnectionHash.put(reportingName, new ArrayList());
        aaaSessionHash.put(reportingName, new ArrayList());
        serviceGroupMemberHash.put(reportingName, new Hashtable());
        gslbSiteHash.put(reportingName, new Hashtable());
        gslbServiceHash.put(reportingName, new Hashtable());
        gslbVServerHash.put(reportingName, new Hashtable());
    }

    /*
     * System statistics, keyed by the names the health, disk, cpu and uptime tests read.
     */
    private void setSystemStats(nitro_service ns) {
        try {
            system_stats s = system_stats.get(ns);
            Hashtable h = new Hashtable();
            // No answer stores an empty table instead of keeping the old one.
            if (s == null) {
                systemHash.put(reportingName, h);
                return;
            }
            // Missing numbers become -5 and missing strings "-", so readers always find every key.
            putDouble(h, "cpuUsagePct", s.get_cpuusagepcnt());
            putDouble(h, "mgmtCpuUsagePct", s.get_mgmtcpuusagepcnt());
            putDouble(h, "packetCpuUsagePct", s.get_pktcpuusagepcnt());
            putDouble(h, "numCpus", s.get_numcpus());
            putDouble(h, "disk0Size", s.get_disk0size());
            putDouble(h, "disk0Used", s.get_disk0used());
            putDouble(h, "disk0PerUsage", s.get_disk0perusage());
            putDouble(h, "disk0Avail", s.get_disk0avail());
            putDouble(h, "disk1Size", s.get_disk1size());
            putDouble(h, "disk1Used", s.get_disk1used());
            putDouble(h, "disk1PerUsage", s.get_disk1perusage());
            putDouble(h, "disk1Avail", s.get_disk1avail());
            putDouble(h, "voltagevcc0", s.get_voltagevcc0());
            putDouble(h, "voltagevcc1", s.get_voltagevcc1());
            putDouble(h, "voltagevtt", s.get_voltagevtt());
            putDouble(h, "voltagev33main", s.get_voltagev33main());
            putDouble(h, "voltagev33stby", s.get_voltagev33stby());
            putDouble(h, "voltagev5p", s.get_voltagev5p());
            putDouble(h, "voltagev5n", s.get_voltagev5n());
            putDouble(h, "voltagev5sb", s.get_voltagev5sb());
            putDouble(h, "voltagev12p", s.get_voltagev12p());
            putDouble(h, "voltagev12n", s.get_voltagev12n());
            putDouble(h, "voltagevbat", s.get_voltagevbat());
            putDouble(h, "cpuFan0Speed", s.get_cpufan0speed());
            putDouble(h, "cpuFan1Speed", s.get_cpufan1speed());
            putDouble(h, "cpu0Temp", s.get_cpu0temp());
            putDouble(h, "cpu1Temp", s.get_cpu1temp());
            putDouble(h, "internalTemp", s.get_internaltemp());
            putDouble(h, "sysFanSpeed", s.get_systemfanspeed());
            putDouble(h, "fan0Speed", s.get_fan0speed());
            putDouble(h, "fanSpeed", s.get_fanspeed());
            putDouble(h, "fan2Speed", s.get_fan2speed());
            putDouble(h, "fan3Speed", s.get_fan3speed());
            putDouble(h, "fan4Speed", s.get_fan4speed());
            putDouble(h, "fan5Speed", s.get_fan5speed());
            putDouble(h, "auxVolt0", s.get_auxvolt0());
            putDouble(h, "auxVolt1", s.get_auxvolt1());
            putDouble(h, "auxVolt2", s.get_auxvolt2());
            putDouble(h, "auxVolt3", s.get_auxvolt3());
            putDouble(h, "auxVolt4", s.get_auxvolt4());
            putDouble(h, "auxVolt5", s.get_auxvolt5());
            putDouble(h, "auxVolt6", s.get_auxvolt6());
            putDouble(h, "auxVolt7", s.get_auxvolt7());
            putDouble(h, "auxTemp0", s.get_auxtemp0());
            putDouble(h, "auxTemp1", s.get_auxtemp1());
            putDouble(h, "auxTemp2", s.get_auxtemp2());
            putDouble(h, "auxTemp3", s.get_auxtemp3());
            putString(h, "powersupply1Failure", s.get_powersupply1status());
            putString(h, "powersupply2Failure", s.get_powersupply2status());
            putString(h, "powersupply3Failure", s.get_powersupply3status());
            putString(h, "powersupply4Failure", s.get_powersupply4status());
            putString(h, "startTime", s.get_starttime());
            systemHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Usage of each CPU: CPU name -> [usage %].
     */
    private void setSystemCpuStats(nitro_service ns) {
        try {
            systemcpu_stats[] cpus = systemcpu_stats.get(ns);
            Hashtable h = new Hashtable();
            if (cpus != null) {
                for (int i = 0; i < cpus.length; i++) {
                    // Hashtable.put throws on a null key, so entries without an id are skipped.
                    if (cpus[i] == null || cpus[i].get_id() == null) {
                        continue;
                    }
                    ArrayList a = new ArrayList();
                    a.add(toDouble(cpus[i].get_percpuuse()));
                    // The key is "CPU_" plus the id, so id 0 gives "CPU_0"; the value is a
                    // one-element list.
                    h.put("CPU_" + cpus[i].get_id(), a);
                }
            }
            systemCpuHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Memory statistics in the order of the system memory counters.
     */
    private void setSystemMemoryStats(nitro_service ns) {
        try {
            systemmemory_stats m = systemmemory_stats.get(ns);
            ArrayList a = new ArrayList();
            if (m != null) {
                a.add(toDouble(m.get_memtotallocpcnt()));
                a.add(toDouble(m.get_memtotallocmb()));
                a.add(toDouble(m.get_memtotavail()));
                a.add(toDouble(m.get_memusagepcnt()));
                a.add(toDouble(m.get_memtotinuse()));
                a.add(toDouble(m.get_memtotfree()));
                a.add(toDouble(m.get_shmemallocpcnt()));
                a.add(toDouble(m.get_shmemallocinmb()));
                a.add(toDouble(m.get_shmemtotinuse()));
                a.add(toDouble(m.get_shmemerrallocfailed()));
            }
            systemMemoryHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Service groups: name -> [admin state, service type, effective state].
     */
    private void setServiceGroups(nitro_service ns) {
        try {
            servicegroup[] groups = servicegroup.get(ns);
            Hashtable h = new Hashtable();
            if (groups != null) {
                for (int i = 0; i < groups.length; i++) {
                    if (groups[i] == null || groups[i].get_servicegroupname() == null) {
                        continue;
                    }
                    ArrayList a = new ArrayList();
                    a.add(groups[i].get_state());
                    a.add(groups[i].get_servicetype());
                    a.add(groups[i].get_servicegroupeffectivestate());
                    h.put(groups[i].get_servicegroupname(), a);
                }
            }
            serviceGroupHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * SSL certificates: certificate-key pair -> [days to expiry, status, expiry monitor, certificate
     * file, issuer, subject, expiry time in seconds since 1970].
     */
    private void setSslCertificates(nitro_service ns) {
        try {
            sslcertkey[] certs = sslcertkey.get(ns);
            Hashtable h = new Hashtable();
            if (certs != null) {
                for (int i = 0; i < certs.length; i++) {
                    if (certs[i] == null || certs[i].get_certkey() == null) {
                        continue;
                    }
                    ArrayList a = new ArrayList();
                    a.add(certs[i].get_daystoexpiration());
                    a.add(certs[i].get_status());
                    a.add(certs[i].get_expirymonitor());
                    a.add(certs[i].get_cert());
                    a.add(certs[i].get_issuer());
                    a.add(certs[i].get_subject());
                    // Expiry as seconds since 1970, or null when the date is absent or unreadable.
                    a.add(toSeconds(certs[i].get_clientcertnotafter()));
                    h.put(certs[i].get_certkey(), a);
                }
            }
            sslCertificatesHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * GSLB domains: domain name -> DNS queries received so far.
     */
    private void setGslbDomains(nitro_service ns) {
        try {
            gslbdomain_stats[] domains = gslbdomain_stats.get(ns);
            Hashtable h = new Hashtable();
            if (domains != null) {
                for (int i = 0; i < domains.length; i++) {
                    // Here the count is the Hashtable value itself, and Hashtable rejects null
                    // values, so a missing count is skipped as well.
                    if (domains[i] != null && domains[i].get_name() != null && domains[i].get_dnstotalqueries() != null) {
                        h.put(domains[i].get_name(), domains[i].get_dnstotalqueries());
                    }
                }
            }
            gslbDomainHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Authentication policy labels: label name -> times the label was invoked so far.
     */
    private void setAuthPolicyLabels(nitro_service ns) {
        try {
            authenticationpolicylabel_stats[] labels = authenticationpolicylabel_stats.get(ns);
            Hashtable h = new Hashtable();
            if (labels != null) {
                for (int i = 0; i < labels.length; i++) {
                    if (labels[i] != null && labels[i].get_labelname() != null && labels[i].get_pipolicylabelhits() != null) {
                        h.put(labels[i].get_labelname(), labels[i].get_pipolicylabelhits());
                    }
                }
            }
            authPolicyLabelHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * AAA counters: [authentications succeeded, failed, HTTP-only succeeded, failed, non-HTTP
     * succeeded, failed, sessions, sessions timed out].
     */
    private void setAaaStats(nitro_service ns) {
        try {
            aaa_stats s = aaa_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_aaaauthsuccess());
                a.add(s.get_aaaauthfail());
                a.add(s.get_aaaauthonlyhttpsuccess());
                a.add(s.get_aaaauthonlyhttpfail());
                a.add(s.get_aaaauthnonhttpsuccess());
                a.add(s.get_aaaauthnonhttpfail());
                a.add(s.get_aaatotsessions());
                a.add(s.get_aaatotsessiontimeout());
            }
            aaaHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * HTTP counters. The test's own names for these positions are not HTTP names; the order
     * follows what it derives from them: requests, then GETs, POSTs and others as shares of
     * requests, request counters and byte totals (positions 8 and 9 shown in MB), responses, then
     * response counters of which 13 to 16 are shown as shares of responses, response byte totals
     * (17 and 18 in MB), four error counters and three rates.
     */
    private void setHttpStats(nitro_service ns) {
        try {
            protocolhttp_stats s = protocolhttp_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_httptotrequests());
                a.add(s.get_httptotgets());
                a.add(s.get_httptotposts());
                a.add(s.get_httptotothers());
                a.add(s.get_httptot11requests());
                a.add(s.get_httptot10requests());
                a.add(s.get_httptotchunkedrequests());
                a.add(s.get_httperrincompleterequests());
                a.add(s.get_httptotrxrequestbytes());
                a.add(s.get_httptottxrequestbytes());
                a.add(s.get_httptotresponses());
                a.add(s.get_httptot11responses());
                a.add(s.get_httptot10responses());
                a.add(s.get_httptotchunkedresponses());
                a.add(s.get_httperrincompleteheaders());
                a.add(s.get_httperrincompleteresponses());
                a.add(s.get_httperrserverbusy());
                a.add(s.get_httptotrxresponsebytes());
                a.add(s.get_httptottxresponsebytes());
                a.add(s.get_httperrlargecontent());
                a.add(s.get_httperrlargectlen());
                a.add(s.get_httperrlargechunk());
                a.add(s.get_httperrnoreusemultipart());
                a.add(s.get_httprequestsrate());
                a.add(s.get_httpresponsesrate());
                a.add(s.get_httprxrequestbytesrate());
            }
            httpHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * IP counters in the order of the IP test; a position the appliance keeps no counter for is
     * null, which the test reports as -5.
     */
    private void setIpStats(nitro_service ns) {
        try {
            protocolip_stats s = protocolip_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_iptotrxpkts());
                a.add(s.get_iptotrxbytes());
                a.add(s.get_iptottxpkts());
                a.add(s.get_iptottxbytes());
                a.add(null); // packets dropped on receipt: no NITRO counter
                a.add(null); // packets dropped on sending: no NITRO counter
                a.add(null); // packets generated waiting for resolution: no NITRO counter
                a.add(null); // packets dropped as repeated requests: no NITRO counter
                a.add(s.get_iptotreassemblyattempt());
                a.add(s.get_iptotunsuccreassembly());
                a.add(s.get_iptotfragments());
                a.add(null); // cache hit percent: no NITRO counter
                a.add(s.get_iptotroutedpkts());
                a.add(null); // mapped IP to IP: no NITRO counter
                a.add(null); // mapped NAT: no NITRO counter
                a.add(s.get_iptotrxmbits());
                a.add(s.get_iptottxmbits());
                a.add(null); // IPv4 packets dropped by ACL: no NITRO counter
                a.add(null); // receive rate in bits: NITRO gives it in Mbits only
                a.add(s.get_iprxmbitsrate());
                a.add(s.get_iprxpktsrate());
                a.add(null); // send rate in bits: NITRO gives it in Mbits only
                a.add(s.get_iptxmbitsrate());
                a.add(s.get_iptxpktsrate());
                // Positions 24 to 34, making 35 in all. The test reads by position, so none may be
                // left out.
                for (int i = 24; i < 35; i++) {
                    a.add(null); // management CPU traffic counters: none in stat/protocolip
                }
            }
            ipHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * ICMP counters. The test's own names for these positions are not ICMP names; the order
     * follows what it derives from them: a rate, byte totals (positions 1 and 2 shown in MB),
     * seven counters shown as differences, then values shown as they are.
     */
    private void setIcmpStats(nitro_service ns) {
        try {
            protocolicmp_stats s = protocolicmp_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_icmprxpktsrate());
                a.add(s.get_icmptotrxbytes());
                a.add(s.get_icmptottxbytes());
                a.add(s.get_icmptotrxpkts());
                a.add(s.get_icmptottxpkts());
                a.add(s.get_icmptotrxecho());
                a.add(s.get_icmptottxechoreply());
                a.add(s.get_icmptotpktsdropped());
                a.add(s.get_icmptotneedfragrx());
                a.add(s.get_icmptotportunreachable());
                a.add(s.get_icmptxpktsrate());
                a.add(s.get_icmprxbytesrate());
                a.add(s.get_icmptxbytesrate());
                a.add(s.get_icmprxechorate());
                a.add(s.get_icmptxechoreplyrate());
                // Positions 15 to 24, making 25 in all.
                for (int i = 15; i < 25; i++) {
                    a.add(null); // no further counter in stat/protocolicmp
                }
            }
            icmpHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * UDP counters: [packets sent, bytes sent, packets received, bytes received, packets to no
     * port, packets to no application, IP packets sent, IP bytes sent].
     */
    private void setUdpStats(nitro_service ns) {
        try {
            protocoludp_stats s = protocoludp_stats.get(ns);
            // A second query fills positions 6 and 7. If either query throws, the UDP table keeps
            // its old data.
            protocolip_stats ip = protocolip_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_udptottxpkts());
                a.add(s.get_udptottxbytes());
                a.add(s.get_udptotrxpkts());
                a.add(s.get_udptotrxbytes());
                a.add(s.get_udptotunknownsvcpkts());
                a.add(null); // packets to no application: no NITRO counter
                // If the IP stats are missing, only these two positions are null.
                a.add(ip == null ? null : ip.get_iptottxpkts());
                a.add(ip == null ? null : ip.get_iptottxbytes());
            }
            udpHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * DNS counters in the order of the DNS test; a position the appliance keeps no counter for
     * is null, which the test reports as -5.
     */
    private void setDnsStats(nitro_service ns) {
        try {
            dns_stats s = dns_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_dnstotqueries());
                a.add(s.get_dnstotauthans());
                a.add(null); // existent domain: no NITRO counter
                a.add(null); // referrals: no NITRO counter
                a.add(s.get_dnserrnodomain());
                a.add(s.get_dnstotothererrors());
                a.add(null); // TCP queries: no NITRO counter
                a.add(null); // UDP queries: no NITRO counter
                a.add(null); // recursive queries: no NITRO counter
                a.add(null); // non-recursive queries: no NITRO counter
                a.add(null); // negative responses: no NITRO counter
                a.add(s.get_dnstotarecqueries());
                a.add(s.get_dnstotnsrecqueries());
                a.add(s.get_dnstotanyqueries());
                a.add(null); // BIND version queries: no NITRO counter
                a.add(s.get_dnstotptrrecqueries());
                a.add(s.get_dnstotanswers());
                a.add(s.get_dnstotserverquery());
                a.add(s.get_dnstotserverresponse());
                a.add(null); // outgoing requests: no NITRO counter
                a.add(null); // incoming requests: no NITRO counter
            }
            dnsHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * SSL counters. The test's positions carry no names; the order follows what it derives from
     * them: four values shown as they are (cards, cards up, engine status, current sessions),
     * twenty transaction, session and key-exchange counters shown as differences, two values
     * shown as they are, and the bytes decrypted and encrypted (shown in MB).
     */
    private void setSslStats(nitro_service ns) {
        try {
            ssl_stats s = ssl_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_sslcards());
                a.add(s.get_sslnumcardsup());
                a.add(s.get_sslenginestatus());
                a.add(s.get_sslcursessions());
                a.add(s.get_ssltottransactions());
                a.add(s.get_ssltotsslv2transactions());
                a.add(s.get_ssltotsslv3transactions());
                a.add(s.get_ssltottlsv1transactions());
                a.add(s.get_ssltottlsv11transactions());
                a.add(s.get_ssltottlsv12transactions());
                a.add(s.get_ssltotsessions());
                a.add(s.get_ssltotsslv2sessions());
                a.add(s.get_ssltotsslv3sessions());
                a.add(s.get_ssltottlsv1sessions());
                a.add(s.get_ssltotnewsessions());
                a.add(s.get_ssltotsessionmiss());
                a.add(s.get_ssltotsessionhits());
                a.add(s.get_ssltotrenegsessions());
                a.add(s.get_ssltotsslv3renegsessions());
                a.add(s.get_ssltottlsv1renegsessions());
                a.add(s.get_ssltotrsaauthorizations());
                a.add(s.get_ssltotdhauthorizations());
                a.add(s.get_ssltotdssauthorizations());
                a.add(s.get_ssltotnullauthorizations());
                a.add(s.get_sslcryptoutilizationstat());
                a.add(s.get_ssltransactionsrate());
                a.add(s.get_ssltotdec());
                a.add(s.get_ssltotenc());
            }
            sslHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * SSL VPN counters; the test's 32 positions carry no names and are all shown as differences,
     * so they take the counters of stat/vpn in this order.
     */
    private void setVpnStats(nitro_service ns) {
        try {
            vpn_stats s = vpn_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_dnsreqhit());
                a.add(s.get_winsrequesthit());
                a.add(s.get_cfghtmlserved());
                a.add(s.get_cpsconnsuccess());
                a.add(s.get_cpsconnfailure());
                a.add(s.get_csrconnsuccess());
                a.add(s.get_csrconnfailure());
                a.add(s.get_iipdisabledmipused());
                a.add(s.get_iipfailedmipused());
                a.add(s.get_iipdisabledmipdisabled());
                a.add(s.get_iipfailedmipdisabled());
                a.add(s.get_staconnsuccess());
                a.add(s.get_staconnfailure());
                a.add(s.get_stamonsent());
                a.add(s.get_stamonrcvd());
                a.add(s.get_stamonsucc());
                a.add(s.get_stamonfail());
                a.add(s.get_starequestsent());
                a.add(s.get_staresponserecvd());
                a.add(s.get_socksmethreqrcvd());
                a.add(s.get_socksmethreqsent());
                a.add(s.get_socksmethresprcvd());
                a.add(s.get_socksmethrespsent());
                a.add(s.get_socksconnreqrcvd());
                a.add(s.get_socksconnreqsent());
                a.add(s.get_socksconnresprcvd());
                a.add(s.get_socksconnrespsent());
                a.add(s.get_socksservererror());
                a.add(s.get_socksclienterror());
                a.add(s.get_icalicensefailure());
                a.add(s.get_totalcsconnsucc());
                a.add(s.get_totalfsrequest());
            }
            vpnHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * High availability: [master state, node state, HA status (YES/NO), packets sent, packets
     * received, propagation timeouts, current master state as a number].
     */
    private void setHaStats(nitro_service ns) {
        try {
            hanode_stats s = hanode_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_hacurmasterstate());
                a.add(s.get_hacurstate());
                a.add(s.get_hacurstatus());
                a.add(s.get_hatotpkttx());
                a.add(s.get_hatotpktrx());
                a.add(s.get_haerrproptimeout());
                a.add(null); // current master state as a number: no NITRO counter
            }
            haHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Reverse NAT: [current sessions, SYNs sent, packets received, bytes received, packets
     * sent, bytes sent].
     */
    private void setRnatStats(nitro_service ns) {
        try {
            rnat_stats s = rnat_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_rnatcursessions());
                a.add(s.get_rnattottxsyn());
                a.add(s.get_rnattotrxpkts());
                a.add(s.get_rnattotrxbytes());
                a.add(s.get_rnattottxpkts());
                a.add(s.get_rnattottxbytes());
            }
            rnatHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Reverse NAT per IP: address -> the same six values as setRnatStats.
     */
    private void setRnatIpStats(nitro_service ns) {
        try {
            rnatip_stats[] ips = rnatip_stats.get(ns);
            Hashtable h = new Hashtable();
            if (ips != null) {
                for (int i = 0; i < ips.length; i++) {
                    if (ips[i] == null || ips[i].get_rnatip() == null) {
                        continue;
                    }
                    ArrayList a = new ArrayList();
                    a.add(ips[i].get_rnatcursessions());
                    a.add(ips[i].get_rnattottxsyn());
                    a.add(ips[i].get_rnattotrxpkts());
                    a.add(ips[i].get_rnattotrxbytes());
                    a.add(ips[i].get_rnattottxpkts());
                    a.add(ips[i].get_rnattottxbytes());
                    h.put(ips[i].get_rnatip(), a);
                }
            }
            rnatIpHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * VLANs: VLAN id -> [multicast packets sent, received, multicast bytes sent, received,
     * packets sent, received]; NITRO keeps no multicast counters per VLAN, so those are null.
     */
    private void setVlanStats(nitro_service ns) {
        try {
            vlan_stats[] vlans = vlan_stats.get(ns);
            Hashtable h = new Hashtable();
            if (vlans != null) {
                for (int i = 0; i < vlans.length; i++) {
                    if (vlans[i] == null || vlans[i].get_id() == null) {
                        continue;
                    }
                    ArrayList a = new ArrayList();
                    a.add(null);
                    a.add(null);
                    a.add(null);
                    a.add(null);
                    a.add(vlans[i].get_vlantottxpkts());
                    a.add(vlans[i].get_vlantotrxpkts());
                    h.put(vlans[i].get_id(), a);
                }
            }
            vlanHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Compression counters in the order of the compression test: totals, three ratios, TCP
     * compression totals, ratios and flush counts, TCP decompression totals, two ratios (null:
     * NITRO keeps no compression ratio on the decompression side) and its error counters.
     */
    private void setCompressionStats(nitro_service ns) {
        try {
            cmp_stats s = cmp_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_comptotalrequests());
                a.add(s.get_comptotalrxbytes());
                a.add(s.get_comptotaltxbytes());
                a.add(s.get_comptotalrxpackets());
                a.add(s.get_comptotaltxpackets());
                a.add(s.get_delcmpratio());
                a.add(s.get_decomptcpratio());
                a.add(null); // cache hit ratio: no NITRO counter
                a.add(s.get_comptcptotalrxbytes());
                a.add(s.get_comptcptotaltxbytes());
                a.add(s.get_comptcptotalrxpackets());
                a.add(s.get_comptcptotaltxpackets());
                a.add(s.get_comptcpratio());
                a.add(null); // decompression ratio of the compression side: no NITRO counter
                a.add(s.get_comptcptotalquantum());
                a.add(s.get_comptcptotalpush());
                a.add(s.get_comptcptotaleoi());
                a.add(s.get_comptcptotaltimer());
                a.add(s.get_decomptcprxbytes());
                a.add(s.get_decomptcptxbytes());
                a.add(s.get_decomptcprxpackets());
                a.add(s.get_decomptcptxpackets());
                a.add(null); // compression ratio of the decompression side: no NITRO counter
                a.add(s.get_decomptcpratio());
                a.add(s.get_decomptcperrdata());
                a.add(s.get_decomptcperrlessdata());
                a.add(s.get_decomptcperrmoredata());
                a.add(s.get_decomptcperrmemory());
                a.add(s.get_decomptcperrunknown());
            }
            compressionHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Integrated cache counters in the order of the cache test (42 positions).
     */
    private void setCacheStats(nitro_service ns) {
        try {
            cache_stats s = cache_stats.get(ns);
            ArrayList a = new ArrayList();
            if (s != null) {
                a.add(s.get_cachetothits());
                a.add(s.get_cachetotmisses());
                a.add(s.get_cachetotrequests());
                a.add(s.get_cachepercenthit());
                a.add(s.get_cachetotnon304hits());
                a.add(s.get_cachetot304hits());
                a.add(s.get_cachepercent304hits());
                a.add(s.get_cachetotrespbytes());
                a.add(s.get_cachebytesservd());
                a.add(s.get_cachepercentbytehit());
                a.add(s.get_cachecompressedbytesserved());
                a.add(s.get_cachetotstoreablemisses());
                a.add(s.get_cachetotnonstoreablemisses());
                a.add(s.get_cachetotrevalidationmiss());
                a.add(s.get_cachetotsuccessfulrevalidation());
                a.add(s.get_cachetotfulltoconditionalrequest());
                a.add(s.get_cachepercentstoreablemiss());
                a.add(s.get_cachepercentsuccessfulrevalidation());
                a.add(s.get_cachetotexpireatlastbyte());
                a.add(s.get_cachetotflashcachemisses());
                a.add(s.get_cachetotflashcachehits());
                a.add(s.get_cachetotparameterizedinvalidationrequests());
                a.add(s.get_cachetotnonparameterizedinvalidationrequests());
                a.add(s.get_cachetotinvalidationrequests());
                a.add(s.get_cachetotparameterizedrequests());
                a.add(s.get_cachetotparameterizednon304hits());
                a.add(s.get_cachetotparameterized304hits());
                a.add(s.get_cachetotparameterizedhits());
                a.add(s.get_cachepercentparameterized304hits());
                a.add(s.get_cachetotpetrequests());
                a.add(s.get_cachetotpethits());
                a.add(s.get_cachepercentpethits());
                // memory in use; NITRO gives it in KB
                a.add(s.get_cacheutilizedmemorykb() == null ? null : new Long(s.get_cacheutilizedmemorykb().longValue() * 1024));
                a.add(null); // flash cache memory: no NITRO counter
                a.add(null); // FastCGI memory: no NITRO counter
                a.add(null); // memory with caching disabled: no NITRO counter
                a.add(s.get_cacheerrmemalloc());
                a.add(null); // average bytes buffered: no NITRO counter
                a.add(s.get_cachenumcached());
                a.add(s.get_cachenummarker());
                a.add(s.get_cachecurhits());
                a.add(s.get_cachecurmisses());
            }
            cacheHash.put(reportingName, a);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Interfaces: interface id -> [interface state, link state, link up time, link down time
     * ("d.hh:mm:ss"), bytes and packets received and sent, errors received and sent, 7 null,
     * bytes received and sent in KB, MB and GB, null, dropped packets received, null, null]; a
     * position NITRO keeps no counter for is null.
     */
    private void setInterfaceStats(nitro_service ns) {
        try {
            Interface_stats[] ifaces = Interface_stats.get(ns);
            Hashtable h = new Hashtable();
            if (ifaces != null) {
                for (int i = 0; i < ifaces.length; i++) {
                    if (ifaces[i] == null || ifaces[i].get_id() == null) {
                        continue;
                    }
                    ArrayList a = new ArrayList();
                    a.add(ifaces[i].get_curintfstate());
                    a.add(ifaces[i].get_curlinkstate());
                    // Seconds as "d.hh:mm:ss": 93784 seconds become "1.02:03:04".
                    a.add(toTimes(ifaces[i].get_curlinkuptime()));
                    a.add(toTimes(ifaces[i].get_curlinkdowntime()));
                    a.add(ifaces[i].get_totrxbytes());
                    a.add(ifaces[i].get_tottxbytes());
                    a.add(ifaces[i].get_totrxpkts());
                    a.add(ifaces[i].get_tottxpkts());
                    a.add(ifaces[i].get_errpktrx());
                    a.add(ifaces[i].get_errpkttx());
                    // Positions 10 to 16.
                    for (int k = 10; k < 17; k++) {
                        a.add(null); // frame, collision, carrier, fifo and overrun errors: no NITRO counter
                    }
                    // bytes received and sent in KB, MB and GB
                    a.add(inUnits(ifaces[i].get_totrxbytes(), 1024L));
                    a.add(inUnits(ifaces[i].get_tottxbytes(), 1024L));
                    a.add(inUnits(ifaces[i].get_totrxbytes(), 1024L * 1024));
                    a.add(inUnits(ifaces[i].get_tottxbytes(), 1024L * 1024));
                    a.add(inUnits(ifaces[i].get_totrxbytes(), 1024L * 1024 * 1024));
                    a.add(inUnits(ifaces[i].get_tottxbytes(), 1024L * 1024 * 1024));
                    a.add(null); // errors: no NITRO counter
                    a.add(ifaces[i].get_errdroppedrxpkts());
                    a.add(null); // overruns: no NITRO counter
                    a.add(null); // frame errors: no NITRO counter
                    h.put(ifaces[i].get_id(), a);
                }
            }
            interfaceHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Load balancing per service (the servers the vservers balance across): service name ->
     * [state, average TTFB, client idle timeout, throughput rate, 5 null, throughput, 3 null,
     * requests, responses, request bytes, response bytes, surge count, active transactions, null,
     * server TTLB transactions, vserver hits to the service, name, weight, IP address, vservers
     * (vserver -> [vserver state, weight, average TTFB, null]), GSLB option]. The null positions
     * (packets per service, client TTLB transactions) have no NITRO counter for a service.
     */
    private void setLbStats(nitro_service ns) {
        try {
            service_stats[] stats = service_stats.get(ns);
            Hashtable h = new Hashtable();
            if (stats != null) {
                // Lookups by name are built once, so each service is joined with its configuration
                // without another query.
                Hashtable configs = new Hashtable();
                service[] services = service.get(ns);
                // A null array from either query leaves its lookup empty, and the fields taken
                // from it become null.
                for (int i = 0; services != null && i < services.length; i++) {
                    if (services[i] != null && services[i].get_name() != null) {
                        configs.put(services[i].get_name(), services[i]);
                    }
                }
                Hashtable vservers = new Hashtable();
                lbvserver[] lbs = lbvserver.get(ns);
                for (int i = 0; lbs != null && i < lbs.length; i++) {
                    if (lbs[i] != null && lbs[i].get_name() != null) {
                        vservers.put(lbs[i].get_name(), lbs[i]);
                    }
                }
                lbvserver_service_binding[] bindings = lbvserver_service_binding.get(ns);
                for (int i = 0; i < stats.length; i++) {
                    service_stats s = stats[i];
                    if (s == null || s.get_name() == null) {
                        continue;
                    }
                    // c is null for a service without configuration, which leaves the client
                    // timeout and the GSLB option null.
                    service c = (service) configs.get(s.get_name());
                    Integer weight = null;
                    Hashtable vsHash = new Hashtable();
                    for (int j = 0; bindings != null && j < bindings.length; j++) {
                        // get_name() of a binding is the vserver name and get_servicename() the
                        // service name. Bindings of other services are skipped.
                        if (bindings[j] == null || bindings[j].get_name() == null || !s.get_name().equals(bindings[j].get_servicename())) {
                            continue;
                        }
                        // A service bound to several vservers gets one vsHash entry per vserver;
                        // the top-level weight comes from the first binding.
                        if (weight == null) {
                            weight = bindings[j].get_weight();
                        }
                        lbvserver vs = (lbvserver) vservers.get(bindings[j].get_name());
                        ArrayList vsVal = new ArrayList();
                        vsVal.add(vs == null ? null : vs.get_curstate());
                        vsVal.add(bindings[j].get_weight());
                        // The service's own TTFB is repeated for every vserver, as text.
                        vsVal.add(s.get_avgsvrttfb() == null ? null : String.valueOf(s.get_avgsvrttfb()));
                        vsVal.add(null); // a second TTFB per vserver: no NITRO counter
                        vsHash.put(bindings[j].get_name(), vsVal);
                    }
                    ArrayList a = new ArrayList();
                    a.add(s.get_state());
                    a.add(s.get_avgsvrttfb());
                    a.add(c == null ? null : c.get_clttimeout());
                    a.add(s.get_throughputrate());
                    a.add(null); // packets received: no NITRO counter per service
                    a.add(null); // bytes of packets received: no NITRO counter per service
                    a.add(s.get_throughput());
                    a.add(null); // packets sent: no NITRO counter per service
                    a.add(null); // bytes of packets sent: no NITRO counter per service
                    a.add(s.get_totalrequests());
                    a.add(s.get_totalresponses());
                    a.add(s.get_totalrequestbytes());
                    a.add(s.get_totalresponsebytes());
                    a.add(s.get_surgecount());
                    a.add(s.get_activetransactions());
                    a.add(null); // client TTLB transactions: no NITRO counter per service
                    a.add(s.get_totsvrttlbtransactions());
                    a.add(s.get_vsvrservicehits());
                    a.add(s.get_name());
                    a.add(weight);
                    a.add(s.get_primaryipaddress());
                    a.add(vsHash);
                    a.add(c == null ? null : c.get_gslb());
                    h.put(s.get_name(), a);
                }
            }
            lbHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Services: service name -> [state, average TTFB, client connections, server connections,
     * surge count, established server connections, reuse pool, maximum clients, load, active
     * transactions, request bytes, response bytes, requests, responses, vserver hits, server TTLB
     * transactions, effective server TTLB transactions, throughput, IP address, port, service
     * type]. The test's own names for these positions are not service counters; the order
     * follows what it derives from them: a state, nine values shown as they are, two byte totals
     * (shown in MB), six counters shown as differences, and three detail values.
     */
    private void setServiceStats(nitro_service ns) {
        try {
            // This repeats the service_stats query of setLbStats, so the two tables can come from
            // slightly different moments.
            service_stats[] stats = service_stats.get(ns);
            Hashtable h = new Hashtable();
            if (stats != null) {
                for (int i = 0; i < stats.length; i++) {
                    service_stats s = stats[i];
                    if (s == null || s.get_name() == null) {
                        continue;
                    }
                    ArrayList a = new ArrayList();
                    a.add(s.get_state());
                    a.add(s.get_avgsvrttfb());
                    a.add(s.get_curclntconnections());
                    a.add(s.get_cursrvrconnections());
                    a.add(s.get_surgecount());
                    a.add(s.get_svrestablishedconn());
                    a.add(s.get_curreusepool());
                    a.add(s.get_maxclients());
                    a.add(s.get_curload());
                    a.add(s.get_activetransactions());
                    a.add(s.get_totalrequestbytes());
                    a.add(s.get_totalresponsebytes());
                    a.add(s.get_totalrequests());
                    a.add(s.get_totalresponses());
                    a.add(s.get_vsvrservicehits());
                    a.add(s.get_totsvrttlbtransactions());
                    a.add(s.get_toteffectivesvrttlbtransactions());
                    a.add(s.get_throughput());
                    a.add(s.get_primaryipaddress());
                    a.add(s.get_primaryport());
                    a.add(s.get_servicetype());
                    h.put(s.get_name(), a);
                }
            }
            serviceHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Authentication vservers: name -> [state, request bytes, response bytes, requests,
     * responses, IP address, port, type].
     */
    private void setAuthVServerStats(nitro_service ns) {
        try {
            authenticationvserver_stats[] stats = authenticationvserver_stats.get(ns);
            Hashtable h = new Hashtable();
            for (int i = 0; stats != null && i < stats.length; i++) {
                authenticationvserver_stats s = stats[i];
                if (s == null || s.get_name() == null) {
                    continue;
                }
                ArrayList a = new ArrayList();
                a.add(s.get_state());
                a.add(s.get_totalrequestbytes());
                a.add(s.get_totalresponsebytes());
                a.add(s.get_totalrequests());
                a.add(s.get_totalresponses());
                a.add(s.get_primaryipaddress());
                a.add(s.get_primaryport());
                a.add(s.get_type());
                h.put(s.get_name(), a);
            }
            authVServerHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * VPN vservers: name -> [state, request bytes, response bytes, requests, responses, IP
     * address, port, type], and name -> [minimum (null: NITRO has no such setting), maximum AAA
     * users] from their configuration.
     */
    private void setVpnVServerStats(nitro_service ns) {
        try {
            vpnvserver_stats[] stats = vpnvserver_stats.get(ns);
            Hashtable h = new Hashtable();
            for (int i = 0; stats != null && i < stats.length; i++) {
                vpnvserver_stats s = stats[i];
                if (s == null || s.get_name() == null) {
                    continue;
                }
                ArrayList a = new ArrayList();
                a.add(s.get_state());
                a.add(s.get_totalrequestbytes());
                a.add(s.get_totalresponsebytes());
                a.add(s.get_totalrequests());
                a.add(s.get_totalresponses());
                a.add(s.get_primaryipaddress());
                a.add(s.get_primaryport());
                a.add(s.get_type());
                h.put(s.get_name(), a);
            }
            Hashtable conf = new Hashtable();
            vpnvserver[] configs = vpnvserver.get(ns);
            for (int i = 0; configs != null && i < configs.length; i++) {
                if (configs[i] == null || configs[i].get_name() == null) {
                    continue;
                }
                ArrayList a = new ArrayList();
                a.add(null);
                a.add(configs[i].get_maxaaausers());
                conf.put(configs[i].get_name(), a);
            }
            // Both tables are stored only after both queries succeed; an error in either keeps
            // both old tables.
            vpnVServerHash.put(reportingName, h);
            vpnVServerConfigHash.put(reportingName, conf);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * ICA connections through the gateway: a list of [user, domain, client IP, client port,
     * server IP, server port].
     */
    private void setVpnIcaConnections(nitro_service ns) {
        try {
            vpnicaconnection[] conns = vpnicaconnection.get(ns);
            ArrayList list = new ArrayList();
            for (int i = 0; conns != null && i < conns.length; i++) {
                if (conns[i] == null) {
                    continue;
                }
                ArrayList a = new ArrayList();
                a.add(conns[i].get_username());
                a.add(conns[i].get_domain());
                a.add(conns[i].get_srcip());
                a.add(conns[i].get_srcport());
                a.add(conns[i].get_destip());
                a.add(conns[i].get_destport());
                // Each connection is one list entry; duplicates are kept.
                list.add(a);
            }
            vpnICAConnectionHash.put(reportingName, list);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * AAA sessions: a list of [user, group, client IP, client port, vserver IP, vserver port,
     * private IP, private port, intranet IP ("-" when none), packet engine, destination IP,
     * destination port].
     */
    private void setAaaSessions(nitro_service ns) {
        try {
            aaasession[] sessions = aaasession.get(ns);
            ArrayList list = new ArrayList();
            for (int i = 0; sessions != null && i < sessions.length; i++) {
                if (sessions[i] == null) {
                    continue;
                }
                ArrayList a = new ArrayList();
                a.add(sessions[i].get_username());
                a.add(sessions[i].get_groupname());
                a.add(sessions[i].get_publicip());
                a.add(sessions[i].get_publicport());
                a.add(sessions[i].get_ipaddress());
                a.add(sessions[i].get_port());
                a.add(sessions[i].get_privateip());
                a.add(sessions[i].get_privateport());
                // A missing intranet IP becomes "-", while the other missing fields stay null.
                a.add(sessions[i].get_intranetip() == null ? "-" : sessions[i].get_intranetip());
                a.add(sessions[i].get_peid() == null ? null : String.valueOf(sessions[i].get_peid()));
                a.add(sessions[i].get_destip());
                a.add(sessions[i].get_destport());
                list.add(a);
            }
            aaaSessionHash.put(reportingName, list);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * Service group members: "group?ip?port" -> [state, request and response bytes per second,
     * null, null (packets per second: no NITRO counter), requests, responses, requests per second,
     * request bytes, response bytes, null, null (packets: no NITRO counter), the group's autoscale
     * mode, null (autoscale action: no NITRO counter), weight, server state, null (runtime state
     * as a number: no NITRO counter), server connections, surge count, null (initial connections:
     * no NITRO counter)].
     */
    private void setServiceGroupMembers(nitro_service ns) {
        try {
            Hashtable h = new Hashtable();
            servicegroup[] groups = servicegroup.get(ns);
            servicegroup_servicegroupmember_binding[] members = servicegroup_servicegroupmember_binding.get(ns);
            for (int i = 0; groups != null && i < groups.length; i++) {
                if (groups[i] == null || groups[i].get_servicegroupname() == null) {
                    continue;
                }
                String group = groups[i].get_servicegroupname();
                // One stats query per group, on top of the two list queries above.
                servicegroup_stats gs = servicegroup_stats.get(ns, group);
                servicegroupmember_stats[] stats = gs == null ? null : gs.get_servicegroupmember();
                // The bindings of all groups are scanned for each group; those of other groups, or
                // without an IP, are skipped.
                for (int j = 0; members != null && j < members.length; j++) {
                    servicegroup_servicegroupmember_binding m = members[j];
                    if (m == null || !group.equals(m.get_servicegroupname()) || m.get_ip() == null) {
                        continue;
                    }
                    servicegroupmember_stats s = null;
                    // A member's stats are matched by IP and port, and with several matches the
                    // last one wins. With no match, every stats position is null but the binding
                    // fields are still filled.
                    for (int k = 0; stats != null && k < stats.length; k++) {
                        if (stats[k] != null && m.get_ip().equals(stats[k].get_primaryipaddress())
                                && m.get_port() != null && m.get_port().equals(stats[k].get_primaryport())) {
                            s = stats[k];
                        }
                    }
                    ArrayList a = new ArrayList();
                    a.add(s == null ? null : s.get_state());
                    a.add(s == null ? null : s.get_requestbytesrate());
                    a.add(s == null ? null : s.get_responsebytesrate());
                    a.add(null);
                    a.add(null);
                    a.add(s == null ? null : s.get_totalrequests());
                    a.add(s == null ? null : s.get_totalresponses());
                    a.add(s == null ? null : s.get_requestsrate());
                    a.add(s == null ? null : s.get_totalrequestbytes());
                    a.add(s == null ? null : s.get_totalresponsebytes());
                    a.add(null);
                    a.add(null);
                    a.add(groups[i].get_autoscale());
                    a.add(null);
                    a.add(m.get_weight());
                    a.add(m.get_svrstate());
                    a.add(null);
                    a.add(s == null ? null : s.get_cursrvrconnections());
                    a.add(s == null ? null : s.get_surgecount());
                    a.add(null);
                    h.put(group + "?" + m.get_ip() + "?" + m.get_port(), a);
                }
            }
            serviceGroupMemberHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * GSLB sites: site name -> [null, null (current and state change times: no NITRO counter),
     * request bytes, response bytes, null, null (packets: no NITRO counter), metric exchange
     * state, network metric exchange state, null (site state: no NITRO counter), metric exchange,
     * network metric exchange and session exchange settings, site type, null, null (domain and
     * active/standby mode: no NITRO counter)].
     */
    private void setGslbSites(nitro_service ns) {
        try {
            Hashtable h = new Hashtable();
            gslbsite_stats[] stats = gslbsite_stats.get(ns);
            gslbsite[] configs = gslbsite.get(ns);
            for (int i = 0; stats != null && i < stats.length; i++) {
                gslbsite_stats s = stats[i];
                if (s == null || s.get_sitename() == null) {
                    continue;
                }
                gslbsite c = null;
                // The configuration is matched by site name, and the last match wins. With no
                // match, the three exchange settings are null.
                for (int j = 0; configs != null && j < configs.length; j++) {
                    if (configs[j] != null && s.get_sitename().equals(configs[j].get_sitename())) {
                        c = configs[j];
                    }
                }
                ArrayList a = new ArrayList();
                a.add(null);
                a.add(null);
                a.add(s.get_sitetotalrequestbytes());
                a.add(s.get_sitetotalresponsebytes());
                a.add(null);
                a.add(null);
                a.add(s.get_sitemetricmepstatus());
                a.add(s.get_nwmetricmepstatus());
                a.add(null);
                a.add(c == null ? null : c.get_metricexchange());
                a.add(c == null ? null : c.get_nwmetricexchange());
                a.add(c == null ? null : c.get_sessionexchange());
                a.add(s.get_sitetype());
                a.add(null);
                a.add(null);
                h.put(s.get_sitename(), a);
            }
            gslbSiteHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * GSLB services: service name -> [state, null, null (current and state change times), null,
     * null (throughput: no NITRO counter), null (TTFB: none for a GSLB service), request bytes,
     * response bytes, null, null (packets), null (recovery time), null, null, null (domain,
     * bound domains and weight: not in stat/gslbservice)].
     */
    private void setGslbServices(nitro_service ns) {
        try {
            Hashtable h = new Hashtable();
            gslbservice_stats[] stats = gslbservice_stats.get(ns);
            for (int i = 0; stats != null && i < stats.length; i++) {
                gslbservice_stats s = stats[i];
                if (s == null || s.get_servicename() == null) {
                    continue;
                }
                ArrayList a = new ArrayList();
                a.add(s.get_state());
                a.add(null);
                a.add(null);
                a.add(null);
                a.add(null);
                a.add(null);
                a.add(s.get_totalrequestbytes());
                a.add(s.get_totalresponsebytes());
                a.add(null);
                a.add(null);
                a.add(null);
                a.add(null);
                a.add(null);
                a.add(null);
                h.put(s.get_servicename(), a);
            }
            gslbServiceHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    /*
     * GSLB vservers: name -> [state, hits, requests, request bytes, null, null (actual and local
     * hits: no NITRO counter), hits, requests, request bytes (these three are the ones shown as
     * differences), null, active services, null, null (bound and total services), "" (no detail line)].
     */
    private void setGslbVServers(nitro_service ns) {
        try {
            Hashtable h = new Hashtable();
            gslbvserver_stats[] stats = gslbvserver_stats.get(ns);
            for (int i = 0; stats != null && i < stats.length; i++) {
                gslbvserver_stats s = stats[i];
                if (s == null || s.get_name() == null) {
                    continue;
                }
                ArrayList a = new ArrayList();
                a.add(s.get_state());
                a.add(s.get_tothits());
                a.add(s.get_totalrequests());
                a.add(s.get_totalrequestbytes());
                a.add(null);
                a.add(null);
                a.add(s.get_tothits());
                a.add(s.get_totalrequests());
                a.add(s.get_totalrequestbytes());
                a.add(null);
                a.add(s.get_actsvcs());
                a.add(null);
                a.add(null);
                a.add(""); // detail line: none in stat/gslbvserver; the detail handler skips a blank one
                h.put(s.get_name(), a);
            }
            gslbVServerHash.put(reportingName, h);
        } catch (Exception e) {
            logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

    // Seconds as "d.hh:mm:ss" (days only when there are any), the form the interface test reads.
    private String toTimes(Long seconds) {
        if (seconds == null) {
            return null;
        }
        long s = seconds.longValue();
        long days = s / 86400;
        String t = pad(s % 86400 / 3600) + ":" + pad(s % 3600 / 60) + ":" + pad(s % 60);
        // Under a day the days part is dropped: 3725 seconds give "01:02:05".
        return days > 0 ? days + "." + t : t;
    }

    private Long inUnits(Long bytes, long unit) {
        return bytes == null ? null : new Long(bytes.longValue() / unit);
    }

    private String pad(long n) {
        // Pads to two digits. The hours, minutes and seconds passed here are always below 60.
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    // Certificate dates come as e.g. "Mar 11 09:12:44 2027 GMT"; null when absent or unreadable.
    private Long toSeconds(String date) {
        if (date == null) {
            return null;
        }
        try {
            // Runs of whitespace are collapsed so that a space-padded day such as "Mar  1" still
            // parses. Locale.ENGLISH lets the month names parse under any default locale.
            Date d = new SimpleDateFormat("MMM d HH:mm:ss yyyy zzz", Locale.ENGLISH).parse(date.trim().replaceAll("\\s+", " "));
            // Milliseconds to seconds, truncated.
            return new Long(d.getTime() / 1000);
        } catch (Exception e) {
            return null;
        }
    }

    // A missing counter is reported as -5, the value the tests treat as unavailable.
    private Double toDouble(Number n) {
        return new Double(n == null ? -5 : n.doubleValue());
    }

    private void putDouble(Hashtable h, String key, Number n) {
        h.put(key, toDouble(n));
    }

    private void putString(Hashtable h, String key, String s) {
        // A missing string becomes "-", since Hashtable rejects null values.
        h.put(key, s == null ? "-" : s);
    }

    /**
     * Returns the value rounded to the given number of places, or -5 when
     * the rounded value is empty or can't be parsed.
     */
    protected double getParseDoubleValue(double value, int places) {
        String roundedValue = round(value, places);
        if (roundedValue==null||roundedValue.trim().length()==0)
            return -5;
        double doubleValue=-5;
        try
        {
            doubleValue = Double.parseDouble(roundedValue.trim());
        }
        catch(Exception e)
        {
            doubleValue = -5;
        }
        return doubleValue;
    }

    private void setLastExecutionTime() {
        // Publishes this instance's lastTime for every instance with the same reportingName.
        lastTimeHash.put(reportingName, new Long(lastTime));
    }

    private void getLastExectionTime() {
        Long l = (Long) lastTimeHash.get(reportingName);
        // With no entry for the name, lastTime keeps its current value.
        if (l != null) {
            lastTime = l.longValue();
        }
    }

    private void installSSL()
    {
        synchronized(sslSynch)
        {
            try
            {
                // These settings apply to the whole JVM, not only to NITRO connections.
                Security.addProvider(new Provider());
                String urlHandler = "com.sun.net.ssl.internal.www.protocol";
                // This replaces any existing java.protocol.handler.pkgs value instead of adding to
                // it.
                System.setProperty("java.protocol.handler.pkgs", urlHandler);

                KeyManager[] akeymanager = null;
                TrustManager atrustmanager[] = {new MyX509TrustManager()};
                SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(akeymanager, atrustmanager, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                // Set only after every step has completed; an exception leaves it false.
                isSslDone = true;
            } catch (Exception e)
            {
                logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
                e.printStackTrace();
            }
        }
    }

    private boolean checkForTimeout(CtxNsConnectionThread connectThd) {
        // Sum in ms of the time actually measured around each wait.
        long hits = 0;
        long hitWait = 200;
        // The default of 120 seconds gives 120000 ms.
        long limit = NITRO_API_TIMEOUT * 1000;

        while (true) {
            long checkTime = System.currentTimeMillis();
            suspendForPeriod(hitWait);
            // A thread that ended without done returns false, the same as a timeout, so the caller
            // clears the tables.
            if (connectThd.done || !connectThd.isAlive())
                return connectThd.done;
            long dur = System.currentTimeMillis() - checkTime;
            hits += dur;
            // A negative duration means the clock went back; that is treated as a timeout too.
            if (hits >= limit || dur < 0) {
                System.out.println("[CtxNsTestBase] NITRO connection timed out after " + hits + " ms");
                // Interrupt does not wait for the thread to end; this method returns at once.
                connectThd.interrupt();
                return false;
            }
            // The last wait is cut to what remains: with 150 ms left, the next wait is 150 instead
            // of 200.
            hitWait = (limit - hits < hitWait) ? (limit - hits) : hitWait;
        }
    }

    private void suspendForPeriod(long wakeUp)
    {
        long stop = System.currentTimeMillis() + wakeUp;
        long rem = wakeUp;
        while (rem > 0)
        {
            // Each sleep lasts at least EgAgentCommon.minimumSleep, so the wait can run past
            // wakeUp by less than that minimum.
            if (rem < EgAgentCommon.minimumSleep) rem = EgAgentCommon.minimumSleep;
            try
            {
                Thread.sleep(rem);
            }
            catch (Exception e){System.out.println(e); }
            // The remainder is recomputed from the end time, so an interrupted sleep resumes for
            // the time left.
            rem = stop -  System.currentTimeMillis();
        }
    }
}
