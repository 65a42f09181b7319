import com.citrix.netscaler.nitro.resource.config.basic.servicegroup;
import com.citrix.netscaler.nitro.resource.config.ssl.sslcertkey;
import com.citrix.netscaler.nitro.resource.stat.authentication.authenticationpolicylabel_stats;
import com.citrix.netscaler.nitro.resource.stat.gslb.gslbdomain_stats;
import com.citrix.netscaler.nitro.resource.stat.system.system_stats;
import com.citrix.netscaler.nitro.resource.stat.system.systemcpu_stats;
import com.citrix.netscaler.nitro.resource.stat.system.systemmemory_stats;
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

    public CtxNsTestBase(String[] args){
        super(args);

        // Instances that share a reportingName share one lock object and one collection.
        synchronized(globalSynch) {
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

        synchronized(lockstr) {
            String usernameValue = getValueForParam("NetScaler_username");
            if(usernameValue != null && usernameValue.trim().length() > 0) {
                netscalerUsername = usernameValue.trim();
            }

            String passwordValue = getValueForParam("NetScaler_password");
            if(passwordValue != null && passwordValue.trim().length() > 0) {
                netscalerPassword = passwordValue.trim();
            }

            String sslParam = getValueForParam("ssl");
            String sslValue = sslParam == null ? "" : sslParam.trim();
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

        setLastExecutionTime();

        nsSynch = (String)vmHash.get(reportingName);

        // NITRO API timeout in seconds
        String value = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini",false).getValue("AGENT_SETTINGS","Netscaler_API_Timeout");
        if (value != null && value.trim().length() > 0) {
            try{
                NITRO_API_TIMEOUT = Long.parseLong(value.trim());
            }catch(Exception e){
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
            getLastExectionTime();
            if((System.currentTimeMillis() - lastTime) >= (0.9 * measurePeriod)){
                isDataCollected = true;
                lastTime = System.currentTimeMillis();
                setLastExecutionTime();
            }else{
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
            CtxNsConnectionThread thread = new CtxNsConnectionThread(targetHost,protocol,netscalerUsername,netscalerPassword);

            // No session (timeout or failed login): the tables are emptied, so no stale data is
            // reported.
            if (! checkForTimeout(thread) || ! thread.done) {
                clearMetrics();
                return;
            }
            nsSession = thread.ns_session;

            setSystemStats(nsSession);
            setSystemCpuStats(nsSession);
            setSystemMemoryStats(nsSession);
            setServiceGroups(nsSession);
            setSslCertificates(nsSession);
            setGslbDomains(nsSession);
            setAuthPolicyLabels(nsSession);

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

    private void clearMetrics() {
        systemHash.put(reportingName, new Hashtable());
        systemCpuHash.put(reportingName, new Hashtable());
        systemMemoryHash.put(reportingName, new ArrayList());
        serviceGroupHash.put(reportingName, new Hashtable());
        sslCertificatesHash.put(reportingName, new Hashtable());
        gslbDomainHash.put(reportingName, new Hashtable());
        authPolicyLabelHash.put(reportingName, new Hashtable());
    }

    /*
     * System statistics, keyed by the names the health, disk, cpu and uptime tests read.
     */
    private void setSystemStats(nitro_service ns) {
        try {
            system_stats s = system_stats.get(ns);
            Hashtable h = new Hashtable();
            if (s == null) {
                systemHash.put(reportingName, h);
                return;
            }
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
                    if (cpus[i] == null || cpus[i].get_id() == null) {
                        continue;
                    }
                    ArrayList a = new ArrayList();
                    a.add(toDouble(cpus[i].get_percpuuse()));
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

    // Certificate dates come as e.g. "Mar 11 09:12:44 2027 GMT"; null when absent or unreadable.
    private Long toSeconds(String date) {
        if (date == null) {
            return null;
        }
        try {
            Date d = new SimpleDateFormat("MMM d HH:mm:ss yyyy zzz", Locale.ENGLISH).parse(date.trim().replaceAll("\\s+", " "));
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
        lastTimeHash.put(reportingName, new Long(lastTime));
    }

    private void getLastExectionTime() {
        Long l = (Long) lastTimeHash.get(reportingName);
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
                Security.addProvider(new Provider());
                String urlHandler = "com.sun.net.ssl.internal.www.protocol";
                System.setProperty("java.protocol.handler.pkgs", urlHandler);

                KeyManager[] akeymanager = null;
                TrustManager atrustmanager[] = {new MyX509TrustManager()};
                SSLContext sslcontext = SSLContext.getInstance("SSL");
                sslcontext.init(akeymanager, atrustmanager, new java.security.SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                isSslDone = true;
            } catch (Exception e)
            {
                logToErrorFile("ERROR", "CtxNsTestBase", EgInstallInfo.getStackTraceAsString(e));
                e.printStackTrace();
            }
        }
    }

    private boolean checkForTimeout(CtxNsConnectionThread connectThd) {
        long hits = 0;
        long hitWait = 200;
        long limit = NITRO_API_TIMEOUT * 1000;

        while (true) {
            long checkTime = System.currentTimeMillis();
            suspendForPeriod(hitWait);
            if (connectThd.done || !connectThd.isAlive())
                return connectThd.done;
            long dur = System.currentTimeMillis() - checkTime;
            hits += dur;
            if (hits >= limit || dur < 0) {
                System.out.println("[CtxNsTestBase] NITRO connection timed out after " + hits + " ms");
                connectThd.interrupt();
                return false;
            }
            hitWait = (limit - hits < hitWait) ? (limit - hits) : hitWait;
        }
    }

    private void suspendForPeriod(long wakeUp)
    {
        long stop = System.currentTimeMillis() + wakeUp;
        long rem = wakeUp;
        while (rem > 0)
        {
            if (rem < EgAgentCommon.minimumSleep) rem = EgAgentCommon.minimumSleep;
            try
            {
                Thread.sleep(rem);
            }
            catch (Exception e){System.out.println(e); }
            rem = stop -  System.currentTimeMillis();
        }
    }
}
