/*
 * Discovers the hosts of one or more Xen pools on a background thread and sorts each host into a
 * server group or a desktop group, based on the guest operating systems of its resident VMs. Pool
 * access details are read from the static xenDiscoveryInfoHash, which must be filled before an
 * instance is created, because the constructor starts the thread at once. For each pool, run logs
 * in (over HTTPS after installSSL when the pool's flag is set) and, when the host is a pool
 * member, reconnects to the master through getConnection. It then hands the connection to
 * setXenServersInfo. Results build up in the static allServersHash under two fixed keys and are
 * read through getAllServersDetails.
 */
package com.eg;

import com.sun.net.ssl.HostnameVerifier;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;
import com.xensource.xenapi.APIVersion;
import com.xensource.xenapi.Connection;
import com.xensource.xenapi.Host;
import com.xensource.xenapi.Session;
import com.xensource.xenapi.Types;
import com.xensource.xenapi.VM;
import com.xensource.xenapi.VMGuestMetrics;

import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

/**
 * This class helps to discover Xen servers
 */
public class XenServerDiscovery extends Thread {
    //static to keep it between instances
    //contains [String pool1 : [ArrayList ["ip","port","userID","password","sslFlag (true / false)"] ]] keys
    public static Hashtable xenDiscoveryInfoHash = new Hashtable();
    /**
     * Shared by all instances; holds two entries, "Xen_virtual_server" and "Xen_desktop_server",
     * each mapping a pool's configured host IP to a table of host name to host address.
     */
    public static Hashtable allServersHash = new Hashtable();
    /**
     * Addresses already classified by this instance; it lives for the whole run, so a host
     * reported by two pools is recorded only under the first one.
     */
    private ArrayList checkIpAddressList = new ArrayList();
    private String connectionString = "";
    private String hostIp = "";
    private String webPort = "";
    private String xenUser = "";
    private String xenPassword = "";
    private boolean isSSL = false;
    /**
     * A new String object is created per instance, so installSSL only serializes callers that
     * share this instance.
     */
    private String sync = new String("ssl_sync");
    /**
     * Guards run against re-entry; it is set inside the pool loop and cleared after the loop
     * finishes normally.
     */
    public static boolean isThreadStarted = false;

	/**
	 * Creates a new instance of XenServerDiscovery
	 */
	public XenServerDiscovery() {
        checkIpAddressList = new ArrayList();
        // Cleared before start so the new thread's run is not turned away by a flag left set by an
        // earlier instance.
        isThreadStarted = false;
        start();
    }

	/**
	 * runs the current program
	 */
	public void run() {
        try {
            // A run that finds the flag already set does nothing at all.
            if (isThreadStarted) {
                return;
            }

            // Enumerates the pool keys; each value must be an ArrayList of ip, port, user,
            // password and a Boolean SSL flag, in that order.
            Enumeration enuPools = xenDiscoveryInfoHash.keys();

            while (enuPools.hasMoreElements()) {
                isThreadStarted = true;

                String key = (String) enuPools.nextElement();
                ArrayList xenDiscoveryInfoArray = (ArrayList) xenDiscoveryInfoHash.get(key);

                // Entries with fewer than five elements are skipped rather than failing on a
                // missing index.
                if (xenDiscoveryInfoArray == null || xenDiscoveryInfoArray.size() < 5) {
                    continue;
                }

                this.hostIp = (String) xenDiscoveryInfoArray.get(0);
                this.webPort = (String) xenDiscoveryInfoArray.get(1);
                this.xenUser = (String) xenDiscoveryInfoArray.get(2);
                this.xenPassword = (String) xenDiscoveryInfoArray.get(3);
                // Element 4 must be a Boolean; any other type throws ClassCastException, which the
                // outer catch handles, ending discovery for the remaining pools.
                this.isSSL = ((Boolean) xenDiscoveryInfoArray.get(4)).booleanValue();
                Connection conn = null;

                try {
                    //Create a connection to the server.
                    connectionString = "http://" + hostIp + ":" + webPort + "";
                    if (isSSL) {
                        // installSSL runs before the Connection is built so the HTTPS defaults it
                        // sets are already in place when the URL is opened.
                        installSSL();
                        connectionString = "https://" + hostIp + ":" + webPort + "";
                    }

                    conn = new Connection(new URL(connectionString));

                    //Login.
                    Session.loginWithPassword(conn, xenUser, xenPassword, APIVersion.latest().toString());

                } catch (Exception e) {
                    try {
                        // Each failure type is recognized by comparing class names, with every
                        // Class loaded once on first use and cached in the static fields declared
                        // at the end of the class.
                        if ((hostIsSlaveClass == null
                                ? (hostIsSlaveClass = classForName("com.xensource.xenapi.Types$HostIsSlave"))
                                : hostIsSlaveClass).getName().equals(e.getClass().getName())) {
                            // A pool member refuses the login and names its master; discovery
                            // continues against that master with the same port, credentials and
                            // SSL flag.
                            String masterHost = ((Types.HostIsSlave) e).masterIPAddress.trim();
                            // getConnection overwrites connectionString, so later log lines show
                            // the master's URL rather than the member's.
                            conn = getConnection(masterHost);
                        } else if ((sessionAuthenticationFailedClass == null
                                ? (sessionAuthenticationFailedClass = classForName("com.xensource.xenapi.Types$SessionAuthenticationFailed"))
                                : sessionAuthenticationFailedClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Invalid credentials  " + e);
                        } else if ((sessionInvalidClass == null
                                ? (sessionInvalidClass = classForName("com.xensource.xenapi.Types$SessionInvalid"))
                                : sessionInvalidClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Invalid session " + e);
                        } else if ((hostDisabledClass == null
                                ? (hostDisabledClass = classForName("com.xensource.xenapi.Types$HostDisabled"))
                                : hostDisabledClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Hostname is disabled " + e);
                        } else if ((hostNameInvalidClass == null
                                ? (hostNameInvalidClass = classForName("com.xensource.xenapi.Types$HostNameInvalid"))
                                : hostNameInvalidClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Hostname is invalid " + e);
                        } else if ((hostDisabledUntilRebootClass == null
                                ? (hostDisabledUntilRebootClass = classForName("com.xensource.xenapi.Types$HostDisabledUntilReboot"))
                                : hostDisabledUntilRebootClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Host is disabled until restart " + e);
                        } else if ((hostNotEnoughFreeMemoryClass == null
                                ? (hostNotEnoughFreeMemoryClass = classForName("com.xensource.xenapi.Types$HostNotEnoughFreeMemory"))
                                : hostNotEnoughFreeMemoryClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Host is not enough memory " + e);
                        } else if ((hostNotLiveClass == null
                                ? (hostNotLiveClass = classForName("com.xensource.xenapi.Types$HostNotLive"))
                                : hostNotLiveClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Host is not live " + e);
                        } else if ((hostOfflineClass == null
                                ? (hostOfflineClass = classForName("com.xensource.xenapi.Types$HostOffline"))
                                : hostOfflineClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Host is Offline " + e);
                        } else if ((hostInEmergencyModeClass == null
                                ? (hostInEmergencyModeClass = classForName("com.xensource.xenapi.Types$HostInEmergencyMode"))
                                : hostInEmergencyModeClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Host is in emergency mode " + e);
                        } else if ((hostHasNoManagementIpClass == null
                                ? (hostHasNoManagementIpClass = classForName("com.xensource.xenapi.Types$HostHasNoManagementIp"))
                                : hostHasNoManagementIpClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] Host has no management ip " + e);
                        } else if ((hostUnknownToMasterClass == null
                                ? (hostUnknownToMasterClass = classForName("com.xensource.xenapi.Types$HostUnknownToMaster"))
                                : hostUnknownToMasterClass).getName().equals(e.getClass().getName())) {
                            System.out.println("[XenServerDiscovery] The master says the host is not known to it " + e);
                        } else {
                            // Any exception not matched above ends up here with its full stack
                            // trace.
                            System.err.println("[XenServerDiscovery] failed for URL " + connectionString + " with user " + xenUser + " Reason: " + e);
                            e.printStackTrace();
                        }
                    } catch (Exception e2) {
                        System.err.println("[XenServerDiscovery] XenConnection failed for URL " + connectionString + " with user " + xenUser + " Reason: " + e2);
                        e2.printStackTrace();
                        System.out.println("[XenServerDiscovery] connection failed " + e2);
                    }
                } //end of main Login block

                // Host records are read and the session is closed only when a Connection object
                // exists for this pool.
                if (conn != null) {
                    this.setXenServersInfo(conn);

                    try {
                        //logout from the server
                        Session.logout(conn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } //end of logged in block
            } //end of while loop which contains details of xen servers

            // Reached only when every pool has been processed without an exception escaping to the
            // outer catch.
            isThreadStarted = false;
        } catch (Exception ex) {
            System.out.println("[XenServerDiscovery] Exception occured while discover the all XenServers: " + ex);
            ex.printStackTrace();
        }
    } //end of run method

	/**
	 * Returns the connection for the server
	 * @param hostIp String
	 * @return Connection
	 */
	public Connection getConnection(String hostIp) {
        Connection conn = null;

        try {
            // Reuses webPort and isSSL from the pool entry currently being processed in run, so it
            // must only be called from inside that loop.
            this.connectionString = "http://" + hostIp + ":" + webPort + "";
            if (isSSL) {
                connectionString = "https://" + hostIp + ":" + webPort + "";
            }
	    	// No installSSL call here; for an SSL pool the defaults were already installed in run
	    	// before the first login attempt.
	    	conn = new Connection(new URL(connectionString));
	    	 //Login.
            Session.loginWithPassword(conn, xenUser, xenPassword, APIVersion.latest().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("[XenServerDiscovery] connection failed in Xen Pool Master Server : " + ex);
        }

        // Stays null when the URL cannot be built.
        return conn;
    }

	/**
	 * sets the xen server instance
	 * @param conn Connection
	 */
	@SuppressWarnings("unchecked")
	private void setXenServersInfo(Connection conn) {
        Map xenHostsRecords = null;
        Hashtable virtualServers = new Hashtable();
        Hashtable desktopServers = new Hashtable();

        try {
            // getAllRecords returns a map of host reference to record; only the record values are
            // used below.
            xenHostsRecords = Host.getAllRecords(conn);
            if (xenHostsRecords != null && xenHostsRecords.size() > 0) {
                String hostName, hostAddress;
                Hashtable xenServerDetsHash = new Hashtable();
                Hashtable xenDesktopDetsHash = new Hashtable();
                Iterator iter = xenHostsRecords.values().iterator();
                while (iter.hasNext()) {
                    Host.Record host = (Host.Record) iter.next();
                    if (host == null) {
                        continue;
                    }

                    hostName = host.hostname;
                    if (hostName == null || hostName.length() == 0) {
                        continue;
                    }

                    hostAddress = host.address;
                    // Hosts without a name or address are skipped, as is an address already seen,
                    // which keeps each host out of both groups a second time.
                    if (hostAddress == null || hostAddress.length() == 0 || checkIpAddressList.contains(hostAddress)) {
                        continue;
                    }

                    // The address is recorded before the VMs are examined, so the host is marked
                    // as seen even if a later call throws.
                    checkIpAddressList.add(hostAddress);
                    Set hostVmSet = host.residentVMs;
                    // A host with no resident VMs has nothing to weigh, so it is filed as a server
                    // straight away.
                    if (hostVmSet == null || hostVmSet.size() == 0) {
                        xenServerDetsHash.put(hostName, hostAddress);
                        continue;
                    }
                    int xenServerCount = 0;
                    int xenDesktopCount = 0;
                    Iterator hostVmIter = hostVmSet.iterator();
                    while (hostVmIter.hasNext()) {
                        VM vm = (VM) hostVmIter.next();
                        if (vm == null) {
                            continue;
                        }

                        // A VM without guest metrics (for example, one whose guest tools report
                        // nothing) adds to neither count.
                        VMGuestMetrics guestMetricsObj = vm.getGuestMetrics(conn);
                        if (guestMetricsObj == null) {
                            continue;
                        }

                        Map guestOsMap = null;
                        try {
                            guestOsMap = guestMetricsObj.getOsVersion(conn);
                        } catch (Exception e) {
                            //the OS version may not be available for this guest; it is then not counted
                        }
                        // VMs whose OS version cannot be read or is empty are left out of both
                        // counts.
                        if (guestOsMap == null || guestOsMap.size() == 0) {
                            continue;
                        }

                        String os = (String) guestOsMap.get("name");
                        if (os == null || os.length() == 0) {
                            continue;
                        }

                        // Lowercasing makes the match below case-insensitive against the lowercase
                        // keywords.
                        os = os.toLowerCase();
                        // A VM counts as a server when its OS name contains one of the keywords
                        // past position zero; "microsoft windows server 2012" matches "server" at
                        // a positive index and counts as a server, while "windows 10 pro" counts
                        // as a desktop. A keyword at the very start, as in a name that is exactly
                        // "linux", returns index 0 and so counts as a desktop.
                        if (!((os.indexOf("2008") > 0) || (os.indexOf("2012") > 0) || (os.indexOf("2016") > 0) || (os.indexOf("linux") > 0) || (os.indexOf("server") > 0))) {
                            xenDesktopCount++;
                            continue;
                        }

                        xenServerCount++;
                    }

                    // Ties go to the server group; for example, 2 server and 2 desktop VMs, or 0
                    // and 0 when no VM could be classified, both file the host as a server.
                    if ((xenServerCount >= xenDesktopCount)) {
                        xenServerDetsHash.put(hostName, hostAddress);
                    } else {
                        xenDesktopDetsHash.put(hostName, hostAddress);
                    }
                } //end of loop
                if (xenServerDetsHash.size() > 0) {
                    // Results are keyed by the pool's configured host IP, not by the master found
                    // through a redirect.
                    virtualServers.put(hostIp, xenServerDetsHash);
                }
                if (xenDesktopDetsHash.size() > 0) {
                    desktopServers.put(hostIp, xenDesktopDetsHash);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even after an exception above, adding whatever this pool produced, possibly
        // nothing, to the shared table.
        Hashtable virtualXenServerHash = (Hashtable) allServersHash.get("Xen_virtual_server");
        if (virtualXenServerHash == null) {
            virtualXenServerHash = new Hashtable();
        }
        // putAll replaces any earlier result for the same pool key, so rediscovering a pool
        // overwrites its previous table rather than merging it.
        virtualXenServerHash.putAll(virtualServers);

        Hashtable desktopXenServerHash = (Hashtable) allServersHash.get("Xen_desktop_server");
        if (desktopXenServerHash == null) {
            desktopXenServerHash = new Hashtable();
        }
        desktopXenServerHash.putAll(desktopServers);

        // Both keys are written back every time, so after the first pool they exist even when
        // empty.
        allServersHash.put("Xen_virtual_server", virtualXenServerHash);
        allServersHash.put("Xen_desktop_server", desktopXenServerHash);
        System.out.println("[XenServerDiscovery] allServersHash: " + allServersHash);
    }

	/**
	 * gets all the servers details
	 * @return Hashtable
	 */
	public Hashtable getAllServersDetails() {
        // Hashtable.clone copies only the outer table; the inner per-group tables are still the
        // shared objects.
        return (Hashtable) allServersHash.clone();
    }

	/**
	 * installation for the SSL certificate
	 */
	public void installSSL() {
        // Locks the per-instance sync object while the process-wide SSL defaults are set.
        synchronized (sync) {
            try {
                // Security.addProvider returns -1 without adding a second copy when a provider of
                // that name is already installed, so repeated calls for several SSL pools are
                // harmless.
                Security.addProvider(new Provider());
                // Points URL handling at the com.sun.net.ssl protocol handlers, so the HTTPS URL
                // built in run is served by the classes configured below.
                System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

                SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                TrustManager OAS_tm[] = null;

                MyX509TrustManager itm = new MyX509TrustManager();

                OAS_tm = new TrustManager[1];
                OAS_tm[0] = itm;
                KeyManager originalKms[] = null;

                // A null key manager array means no client certificate is offered; trust decisions
                // go to MyX509TrustManager alone.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(originalKms, OAS_tm, new SecureRandom());
                // Both defaults are static, so they apply to every later HttpsURLConnection in the
                // JVM, not just to connections opened for Xen pools.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

                HostnameVerifier hv = new MyHostnameVerifier();
                HttpsURLConnection.setDefaultHostnameVerifier(hv);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

	/**
	 * main entry point
	 * @param args String[]
	 */
	public static void main(String args[]) {
        // Each pool entry follows the layout run expects: host, port, user, password and a Boolean
        // SSL flag, in that order.
        ArrayList pool1 = new ArrayList();
        pool1.add("192.168.10.35"); //hostIP
        pool1.add("80"); //XenPort
        pool1.add("sampleuser"); //Xen Username
        pool1.add("<password>"); //Xen Password
        pool1.add(new Boolean(false)); //SSL YES/NO


        ArrayList pool2 = new ArrayList();
        pool2.add("192.168.10.165"); //hostIP
        pool2.add("80"); //XenPort
        pool2.add("sampleuser"); //Xen Username
        pool2.add("<password>"); //Xen Password
        pool2.add(new Boolean(false)); //SSL YES/NO

        // The map keys serve only to tell pools apart; results are filed by the host IP in element
        // 0.
        xenDiscoveryInfoHash.put("XenServer1", pool1);
        xenDiscoveryInfoHash.put("XenServer2", pool2);

        // The instance is not kept; the constructor has already started the discovery thread,
        // which keeps the JVM alive until run returns.
        new XenServerDiscovery();
    }


    /**
     * Classes for the XenAPI failure types matched in run, loaded lazily and shared by all
     * instances.
     */
    private static Class hostIsSlaveClass;
    private static Class sessionAuthenticationFailedClass;
    private static Class sessionInvalidClass;
    private static Class hostDisabledClass;
    private static Class hostNameInvalidClass;
    private static Class hostDisabledUntilRebootClass;
    private static Class hostNotEnoughFreeMemoryClass;
    private static Class hostNotLiveClass;
    private static Class hostOfflineClass;
    private static Class hostInEmergencyModeClass;
    private static Class hostHasNoManagementIpClass;
    private static Class hostUnknownToMasterClass;
    
    /**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError
     * @param className String
     * @return Class
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error, so callers can use the
            // result inline inside the conditional expressions in run.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
