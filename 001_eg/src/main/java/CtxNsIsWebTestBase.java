/*
 * Polls an InSight server through the NITRO client library and caches the web-traffic statistics
 * it returns in static tables keyed by the test's reporting name, where other code reads them. The
 * constructor registers a per-name lock object and label, reads credentials and the ssl flag,
 * installs process-wide SSL defaults once, and reads the API timeout from the agent ini file. Each
 * collectMetrics call runs a collection only when about one measurement period has passed since
 * the last one, using a start time shared by all instances with the same reporting name. A
 * collection logs in on a watchdog-guarded connection thread and then runs the setters in a fixed
 * order, because later setters read the working tables filled by earlier ones. Managed devices
 * feed servers; servers feed clients, URLs and applications; devices feed the six device-keyed
 * setters.
 */
import com.citrix.insight.nitro.resource.config.af.app_unit;
import com.citrix.insight.nitro.resource.config.af.client;
import com.citrix.insight.nitro.resource.config.af.device;
import com.citrix.insight.nitro.resource.config.af.http_content_type;
import com.citrix.insight.nitro.resource.config.af.http_media_type;
import com.citrix.insight.nitro.resource.config.af.http_req_method;
import com.citrix.insight.nitro.resource.config.af.http_resp_status;
import com.citrix.insight.nitro.resource.config.af.operating_system;
import com.citrix.insight.nitro.resource.config.af.server;
import com.citrix.insight.nitro.resource.config.af.uri;
import com.citrix.insight.nitro.resource.config.af.user_agent;
import com.citrix.insight.nitro.resource.config.mps.managed_device;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;
import com.eg.IniFile;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

/**
 * This class has methods to collect the NetScaler Web InSight data from InSignt server
 */
public class CtxNsIsWebTestBase extends GenericTest {

    /**
     * <p>Creates the test and reads its parameters.</p>
     *
     * @param args  an array of parameter values
     */
    public CtxNsIsWebTestBase(String[] args) {
        // The super call must run first because reportingName, read just below, is used as the key
        // for every shared table.
        super(args);

        this.needAgentlessDD = true;
        this.fixedTestPeriod = true;

        // globalSynch is one static object for all instances, so the check-and-insert on
        // syncStringHash and vmHash and the nsCount increment happen once per reportingName, even
        // when several tests are built at the same time.
        synchronized(globalSynch) {
            Object oObject = null;
            // A null result means no earlier instance has registered this reportingName.
            oObject = syncStringHash.get(reportingName);

            if( oObject == null ) {
                // This is the first time an object is being accessed
                String sNewSyncObject = new String(reportingName);
                // new String gives each reportingName its own distinct object, so locking on it
                // never collides with an interned literal used elsewhere.
                syncStringHash.put(reportingName,sNewSyncObject);
                // The label takes the current counter value: the first name registered gets suffix
                // 0, the second gets 1, and so on. Later it becomes nsSynch, the lock for
                // collectMetrics.
                String sVm = new String("CitrixNetScalerWebInSight_" + nsCount);
                nsCount++;
                vmHash.put(reportingName,sVm);
                // cache the initial last time value
                setLastExecutionTime();
            }
            // Every instance with the same reportingName gets the same String object here, so the
            // parameter reading below runs one instance at a time per name.
            lockstr = (String) syncStringHash.get(reportingName);
        }

        synchronized( lockstr ) {
            // A missing or blank parameter leaves the default empty string in place.
            String temp = getValueForParam("Insight_username");
            if( temp != null && temp.trim().length() > 0 )
                insightUsername = temp.trim();

            temp = getValueForParam("Insight_password");
            if( temp != null && temp.trim().length() > 0 )
                insightPassword = temp.trim();

            temp = getValueForParam("ssl");
            if( temp != null && temp.trim().length() > 0 )
                ;

            // A missing ssl parameter becomes the empty string and so selects plain http. Only
            // "Yes" or "True", in any letter case, turn SSL on: "yes" gives true, while "1" gives
            // false.
            String param = ( temp == null ) ? "" : temp.trim();	
            if( param.equalsIgnoreCase("Yes") || param.equalsIgnoreCase("True") ) {
                isSsl = true;
            }
            else {
                isSsl = false;
            }

            // protocol is passed to the connection thread in setMetrics, so it must be set before
            // the first collection.
            if( isSsl == true ) {
                // First set the protocol
                protocol = "https";

                // Setup the SSL only once during the life cycle of the EG.
                if( isSslDone == false ) {
                    // isSslDone is static and is set only when installSSL succeeds, so the
                    // defaults are installed once per JVM. After a failure a later constructor
                    // tries again.
                    installSSL();
                }
            }
        }// Sync

        // A newly built instance still has lastTime 0, so this writes 0 for its reportingName. The
        // next collectMetrics for that name then sees a very large elapsed time and collects at
        // once.
        setLastExecutionTime();

        // The label object from vmHash is shared by every instance with this reportingName, so
        // their collectMetrics calls exclude each other while instances with other names run in
        // parallel.
        nsSynch = (String) vmHash.get(reportingName);

        // The timeout is read from the AGENT_SETTINGS section of eg_tests.ini under the agent
        // install directory. Its value is in seconds and is converted to milliseconds in
        // checkForTimeout.
        IniFile file = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini", false);
        String value = file.getValue("AGENT_SETTINGS", "Netscaler_Insight_Timeout");

        if( value != null && value.trim().length() > 0 ) {
            try
            {
                // NITRO_API_TIMEOUT is static, so the value read by the most recent constructor
                // applies to every instance.
                NITRO_API_TIMEOUT = Long.parseLong(value.trim());
            }

            catch(Exception e)
            {
                // A non-numeric value such as "abc" falls back to 240 seconds and logs the parse
                // error. A blank or missing value leaves the current setting untouched.
                NITRO_API_TIMEOUT = 240;
                logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(e));
            }
        }
    }

    /**
     * <p>This method is called every measurement cycle.</p>
     *
     */ 
    protected void collectMetrics() {
        // The per-name lock makes the check of the shared time, its update and the whole
        // collection a single step for all instances with this reportingName.
        synchronized(nsSynch) {
            // Check for the last collected time
            getLastExectionTime();

            // Collect metrics only if the metric period has elapsed.
            long timeElapsed = System.currentTimeMillis() - lastTime;
            isDataCollected = false;

            // The 0.95 factor lets a cycle that fires slightly early still collect. With
            // measurePeriod in milliseconds, 300000 gives a 285000 ms threshold: a call 290 s
            // after the last start collects, while one at 280 s does not.
            if (timeElapsed >= (0.95 * measurePeriod)) {
                isDataCollected = true;
                // The start of this collection, not its end, becomes the reference, so slow API
                // calls do not push the next window back.
                lastTime = System.currentTimeMillis();

                // Set last execution time
                setLastExecutionTime();
            }

            // When the window has not passed, nothing is fetched and the static tables keep the
            // previous cycle's rows.
            if( isDataCollected == true ) {
                System.out.println("[CtxNsIsWebTestBase] Data collection starting at " + new Date() + " for " + reportingName);

                // Discover metrics once every exectionInterval.
                setMetrics();

                System.out.println("[CtxNsIsWebTestBase] Data collection ended at " + new Date() + " for " + reportingName);
                // Set last execution time
                setLastExecutionTime();
            }
        } // Synch
    }

    /**
     * <p>This method set the metrics by performing NetScaler InSight REST API calls</p>
     *
     */ 
    private void setMetrics() {
        // The session is declared outside the try so that the catch block can still log it out.
        nitro_service ns_session = null;

        try {
            // Login runs on a separate thread so that a hung InSight server can be abandoned after
            // NITRO_API_TIMEOUT seconds instead of blocking this test.
            CtxNsIsWebConnectionThread ct = new CtxNsIsWebConnectionThread(targetHost, protocol, insightUsername, insightPassword);

            // checkForTimeout blocks this thread, polling ct.done, until login finishes or the
            // timeout is reached.
            boolean isRead = checkForTimeout(ct);

            if( isRead == false ) {
                // After a timed-out login, every per-name table is emptied so that readers do not
                // report stale rows as current.
                clearMetrics();

                if( ns_session != null )
                    ns_session.logout();

                return;
            }
            if( ct.done != true ) {
                // When ct.done is not true, the tables are emptied in the same way as on a
                // timeout.
                clearMetrics();

                if( ns_session != null )
                    ns_session.logout();

                return;
            }

            // Session fetch completed
            ns_session = ct.ns_session;

            // The order matters: setManagedDevices fills allManagedDevicesHash, which setServers
            // reads; setServers fills allServersHash, which setClients, setURLs and
            // setApplications read; setDevices fills allDevicesHash, which the last six read. Each
            // setter catches its own exceptions, so a failure in one does not stop the rest.
            setNetScalerVersion(ns_session);
            setManagedDevices(ns_session);
            setServers(ns_session);
            setClients(ns_session);
            setURLs(ns_session);
            setApplications(ns_session);
            setDevices(ns_session);
            setHttpRequestMethod(ns_session);
            setHttpResponseStatus(ns_session);
            setOperatingSystems(ns_session);
            setUserAgents(ns_session);
            setMediaType(ns_session);
            setContentType(ns_session);

            // On the normal path the session is closed after all thirteen setters have run.
            ns_session.logout();
        }

        catch( Exception ex ) {
            // Close the NSIS session even in case of any un-handled exception.
            try {
                // Exceptions from logout are swallowed here so that the exception that ended the
                // collection is the one that gets logged.
                if( ns_session != null )
                    ns_session.logout();
            }
            catch( Exception ie ) {
            }

            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method clear the metrics</p>
     *
     */ 
    private void clearMetrics() {
        // Each output table gets a fresh empty Hashtable for this reportingName.
        // netScalerVersionHash is not touched, so the last version flag survives a failed login.
        serversHash.put(reportingName,new Hashtable());
        clientsHash.put(reportingName,new Hashtable());
        urlsHash.put(reportingName,new Hashtable());
        applicationsHash.put(reportingName,new Hashtable());
        devicesHash.put(reportingName,new Hashtable());
        httpRequestsHash.put(reportingName,new Hashtable());
        httpResponsesHash.put(reportingName,new Hashtable());
        operatingSystemsHash.put(reportingName,new Hashtable());
        userAgentsHash.put(reportingName,new Hashtable());
        mediaTypeHash.put(reportingName,new Hashtable());
        contentTypeHash.put(reportingName,new Hashtable());
    }

    /**
     * Stores lastTime as a boxed Long under reportingName, so other instances with the same name
     * read it in getLastExectionTime.
     */
    private void setLastExecutionTime() {
        // Store the last time based on reportingName key
        lastTimeHash.put(reportingName,new Long(lastTime));
    }

    private void getLastExectionTime() {
        // Fetch the last time based on reportingName key
        Long lastTimeObject = null;
        // When no entry exists yet, lastTime keeps its current value.
        lastTimeObject = (Long) lastTimeHash.get(reportingName);

        if( lastTimeObject != null ) {
            lastTime = lastTimeObject.longValue();
        }
    }

    /**
     * <p>This method sets NetScaler appliance version.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setNetScalerVersion(nitro_service ns_session) {

        try {

            ArrayList Version_9Hit = new ArrayList();
            ArrayList NewerVersionHit = new ArrayList();
            int count=1;

            // The managed-device list is fetched here and fetched again in setManagedDevices, once
            // per call.
            managed_device[] managed_devices = managed_device.get(ns_session);

            if( managed_devices != null && managed_devices.length != 0 ) {
                for( managed_device md : managed_devices ) {
                    String version = md.get_version();
                    // A device with a null version throws here. The catch below then leaves this
                    // name's version flag as it was.
                    version = version.toLowerCase();

                    // After lowercasing, versions that contain "ns10." or "ns9." count as older
                    // and all others count as newer. For example "NS10.5..." becomes "ns10.5..."
                    // and counts as older, while "ns11.0..." counts as newer.
                    if(( version.indexOf("ns10.") > -1 ) || ( version.indexOf("ns9.") > -1 ) )
                        Version_9Hit.add(version);
                    else
                        NewerVersionHit.add(version);
                }
            }
            else {
                // With no managed devices the method returns early and the previous flag for this
                // name stays in place.
                return;
            }

            boolean newVerPresent = false;
            // The flag is true if at least one device is newer. It is false only when every device
            // matched "ns10." or "ns9.".
            if( NewerVersionHit.size() > 0 ) {
                newVerPresent = true;
            }
            else {
                newVerPresent = false;
            }

            netScalerVersionHash.put(reportingName, new Boolean(newVerPresent));

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setNetScalerVersion method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance managed devices metrics.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setManagedDevices(nitro_service ns_session) {
        try {

            // Managed Devices Nitro APIs

            allManagedDevicesHash = new Hashtable();

            managed_device[] managed_devices = managed_device.get(ns_session);

            if( managed_devices == null || managed_devices.length == 0 ) {
                return;
            }
            else {
                for (managed_device md : managed_devices) {

                    if( md != null ) {
                        String key = md.get_ip_address();
                        if( key != null && key.trim().length() != 0 ) {
                            String status = md.get_instance_state();

                            // Only devices whose trimmed instance state equals "Up", in any case,
                            // are kept. Devices in any other state get no per-device server
                            // queries.
                            if( status != null && status.trim().equalsIgnoreCase("Up") ) {

                                String name = md.get_hostname();

                                // A missing hostname becomes "-", so the later server, client and
                                // URL rows always carry a device name.
                                if( name == null || name.trim().length() == 0 )
                                    name = "-";

                                // The row holds device IP, hostname and state, in that order.
                                // setServers reads positions 0 and 1. The key is the IP, so two
                                // entries with the same IP leave only the last one.
                                ArrayList oneTo = new ArrayList();
                                oneTo.add(key);
                                oneTo.add(name);
                                oneTo.add(status);
                                allManagedDevicesHash.put(key,oneTo);
                            }
                        }
                    }
                }
            }			

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setManagedDevices method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance Web InSift server metrics.<br>
     * Server IP address, Total Requests, Server Response Time, Network Latency(Server Side), Total Bytes, Device IP Address,
     * Device Name and cache metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setServers(nitro_service ns_session) {
        try {

            // allServersHash is reset before the empty check, so the client, URL and application
            // setters never query servers left over from an earlier cycle.
            allServersHash = new Hashtable();

            if( allManagedDevicesHash != null && allManagedDevicesHash.size() != 0 ) {
            }
            else {
                // With no managed device up, an empty servers table is published for this name.
                // allServersHash also stays empty, so the three per-server setters publish empty
                // tables as well.
                Hashtable htEmpty = new Hashtable();
                serversHash.put(reportingName,htEmpty);
                return;
            }

            // collecting servers metrics for the corresponding managed devices one by one.
            Hashtable insightServersHash = new Hashtable();
            Enumeration keys = allManagedDevicesHash.keys();
            while( keys.hasMoreElements() ) {
                String managedDevicekey = (String) keys.nextElement();
                ArrayList managedDeviceData = (ArrayList) allManagedDevicesHash.get(managedDevicekey);

                // Rows shorter than two entries are skipped, because positions 0 and 1 are read
                // next.
                if( managedDeviceData == null || managedDeviceData.size() < 2 )
                    continue;

                String ipAddress = (String) managedDeviceData.get(0);
                String name = (String) managedDeviceData.get(1);

                // The filter limits the server query to one managed device, in the form
                // device_ip_address: followed by that device's IP.
                String filter_json = "device_ip_address:" + ipAddress;

                // Set Options
                options option = new options();
                // duration is the static "last_5_min" window. set_cr_enabled(1) is set on the
                // server, client and URL queries but not on the application or device-keyed ones.
                option.set_duration(duration);
                option.set_cr_enabled(1);
                option.set_filter(filter_json);

                // Get all the server ids.
                server[] servers = server.get_with_options(ns_session, option);

                if( servers != null && servers.length != 0 ) {
                    for( server svr : servers )
                    {
                        if( svr != null )
                        {
                            // Rows are keyed by server IP alone. If one server appears under two
                            // managed devices, the device enumerated last overwrites the row in
                            // both tables, and the server is attributed to that device.
                            String serverKey = svr.get_ip_address();

                            if( serverKey != null && serverKey.trim().length() != 0 ) {
                                Double total_requests = svr.get_total_requests();
                                Double server_response_time = svr.get_server_response_time();
                                Double network_latency_server_side = svr.get_network_latency_server_side();
                                Double total_bytes = svr.get_total_bytes();
                                Double cache_hits = svr.get_cache_hits();
                                Double cache_miss = svr.get_cache_miss();
                                Double cache_bypass = svr.get_cache_bypass();
                                Double total_bytes_cache_hits = svr.get_total_bytes_cache_hits();
                                Double total_bytes_cache_miss = svr.get_total_bytes_cache_miss();
                                Double total_bytes_cache_bypass = svr.get_total_bytes_cache_bypass();

                                // The row positions are fixed, and readers depend on them: 0
                                // server IP, 1 requests, 2 server response time, 3 server-side
                                // latency, 4 bytes, 5 device IP, 6 device name, 7 to 12 the cache
                                // hit, miss and bypass counts, then their byte totals.
                                ArrayList serverData = new ArrayList();
                                serverData.add(serverKey);
                                serverData.add(total_requests);
                                serverData.add(server_response_time);
                                serverData.add(network_latency_server_side);
                                serverData.add(total_bytes);
                                serverData.add(ipAddress); //device Ip address
                                serverData.add(name); //device hostname
                                serverData.add(cache_hits);
                                serverData.add(cache_miss);
                                serverData.add(cache_bypass);
                                serverData.add(total_bytes_cache_hits);
                                serverData.add(total_bytes_cache_miss);
                                serverData.add(total_bytes_cache_bypass);
                                insightServersHash.put(serverKey,serverData);

                                // In order to collect client metrics per servers.
                                ArrayList serverNitroData = new ArrayList();
                                // This short row holds server IP, device IP and device name. The
                                // per-server setters need all three and skip rows shorter than
                                // three.
                                serverNitroData.add(serverKey);
                                serverNitroData.add(ipAddress);
                                serverNitroData.add(name);
                                allServersHash.put(serverKey, serverNitroData);
                            }
                        }
                    }// servers for loop
                } // servers null check

            }// managedDevice Key enumeration

            // The table is published only after every device has been processed. If an exception
            // hits midway, serversHash keeps the previous cycle's table, while allServersHash
            // holds the servers gathered so far.
            serversHash.put(reportingName,insightServersHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setServers method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance Web InSift client metrics.<br>
     * Client IP address, Total Requests, Render Time, Network Latency(Client Side), Total Bytes, Server IP Address
     * and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setClients(nitro_service ns_session) {
        try {

            // Clients are queried per server, so an empty allServersHash publishes an empty
            // clients table for this name.
            if( allServersHash != null && allServersHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                clientsHash.put(reportingName,htEmpty);
                return;
            }

            // collecting clients metrics for the corresponding servers one by one.
            Hashtable insightClientsHash = new Hashtable();
            Enumeration keys = allServersHash.keys();
            while( keys.hasMoreElements() ) {
                String managedServerkey = (String) keys.nextElement();
                ArrayList serverData = (ArrayList) allServersHash.get(managedServerkey);

                if( serverData == null || serverData.size() < 3 )
                    continue;

                String serverKey = (String) serverData.get(0);
                String deviceKey = (String) serverData.get(1);
                String deviceName = (String) serverData.get(2);

                // Clients are filtered by server IP only. The URL and application queries also add
                // the device IP.
                String filter_json = "server_ip_address:" + serverKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                option.set_cr_enabled(1);
                option.set_filter(filter_json);

                // Get all the client ids.
                client[] clients = client.get_with_options(ns_session, option);

                if( clients != null && clients.length != 0 ) {
                    for( client cl : clients )
                    {
                        if( cl != null ) {
                            // Rows are keyed by client IP alone, so a client seen under several
                            // servers keeps only the figures from the server enumerated last.
                            String clientKey = cl.get_ip_address();

                            if( clientKey != null && clientKey.trim().length() != 0 ) {
                                Double total_requests = cl.get_total_requests();
                                Double render_time = cl.get_render_time();
                                Double network_latency_client_side = cl.get_network_latency_client_side();
                                Double total_bytes = cl.get_total_bytes();
                                Double cache_hits = cl.get_cache_hits();
                                Double cache_miss = cl.get_cache_miss();
                                Double cache_bypass = cl.get_cache_bypass();
                                Double total_bytes_cache_hits = cl.get_total_bytes_cache_hits();
                                Double total_bytes_cache_miss = cl.get_total_bytes_cache_miss();
                                Double total_bytes_cache_bypass = cl.get_total_bytes_cache_bypass();

                                ArrayList clientData = new ArrayList();
                                // Row positions: 0 client IP, 1 requests, 2 render time, 3
                                // client-side latency, 4 bytes, 5 server IP, 6 device IP, 7 device
                                // name, 8 to 13 the cache counts and their byte totals.
                                clientData.add(clientKey);
                                clientData.add(total_requests);
                                clientData.add(render_time);
                                clientData.add(network_latency_client_side);
                                clientData.add(total_bytes);
                                clientData.add(serverKey); 
                                clientData.add(deviceKey); 
                                clientData.add(deviceName);
                                clientData.add(cache_hits);
                                clientData.add(cache_miss);
                                clientData.add(cache_bypass);
                                clientData.add(total_bytes_cache_hits);
                                clientData.add(total_bytes_cache_miss);
                                clientData.add(total_bytes_cache_bypass);
                                insightClientsHash.put(clientKey,clientData);
                            }
                        }
                    }// clients for loop
                }// clients null check
            }// serverKey enumeration

            // The new table replaces the previous one for this name in one put, so a reader gets
            // either the old rows or the new ones.
            clientsHash.put(reportingName,insightClientsHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setClients method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance Web InSift URL(WebPage) metrics.<br>
     * URL, Total Requests, Load Time, Render Time, Total Bytes, Server IP Address
     * and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setURLs(nitro_service ns_session) {
        try {

            // URLs are queried per server, so with no servers this name gets an empty URL table.
            if( allServersHash != null && allServersHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                urlsHash.put(reportingName,htEmpty);
                return;
            }

            // collecting URLs metrics for the corresponding servers one by one.
            Hashtable insightURLsHash = new Hashtable();
            Enumeration keys = allServersHash.keys();
            while( keys.hasMoreElements() ) {
                String managedServerkey = (String) keys.nextElement();
                ArrayList serverData = (ArrayList) allServersHash.get(managedServerkey);

                if( serverData == null || serverData.size() < 3 )
                    continue;

                String serverKey = (String) serverData.get(0);
                String deviceKey = (String) serverData.get(1);
                String deviceName = (String) serverData.get(2);

                // Two conditions are joined with a comma: server_ip_address: followed by the
                // server IP, then device_ip_address: followed by the device IP.
                String filter_json = "server_ip_address:" + serverKey + "," + "device_ip_address:" + deviceKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                option.set_cr_enabled(1);
                option.set_filter(filter_json);

                // Get all the URLs.
                uri[] uris = uri.get_with_options(ns_session, option);

                if( uris != null && uris.length != 0 ) {
                    for( uri ur : uris )
                    {
                        if( ur != null ) {
                            // Rows are keyed by the URL text. The same URL served by two servers
                            // keeps only the row from the server enumerated last.
                            String url = ur.get_url();

                            if( url != null && url.trim().length() != 0 ) {
                                Double total_requests = ur.get_total_requests();
                                Double load_time = ur.get_load_time();
                                Double render_time = ur.get_render_time();
                                Double total_bytes = ur.get_total_bytes();
                                Double cache_hits = ur.get_cache_hits();
                                Double cache_miss = ur.get_cache_miss();
                                Double cache_bypass = ur.get_cache_bypass();
                                Double total_bytes_cache_hits = ur.get_total_bytes_cache_hits();
                                Double total_bytes_cache_miss = ur.get_total_bytes_cache_miss();
                                Double total_bytes_cache_bypass = ur.get_total_bytes_cache_bypass();

                                ArrayList uriData = new ArrayList();
                                // Row positions: 0 URL, 1 requests, 2 load time, 3 render time, 4
                                // bytes, 5 server IP, 6 device IP, 7 device name, 8 to 13 the
                                // cache counts and their byte totals.
                                uriData.add(url); // URL
                                uriData.add(total_requests);
                                uriData.add(load_time);
                                uriData.add(render_time);
                                uriData.add(total_bytes);
                                uriData.add(serverKey); //server Ip address 
                                uriData.add(deviceKey); //device Ip address
                                uriData.add(deviceName);
                                uriData.add(cache_hits);
                                uriData.add(cache_miss);
                                uriData.add(cache_bypass);
                                uriData.add(total_bytes_cache_hits);
                                uriData.add(total_bytes_cache_miss);
                                uriData.add(total_bytes_cache_bypass);
                                insightURLsHash.put(url,uriData);
                            }
                        }
                    }// uris for loop
                }// uris null check
            }// serverKey enumeration

            urlsHash.put(reportingName,insightURLsHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setURLs method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance URL(Web Application) metrics.<br>
     * Application Name, Total Requests, Bytes Transferred, Application Response Time, Server Response Time,
     * Network Latency(Client Side), Network Latency(Server Side), Server IP Address and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setApplications(nitro_service ns_session) {
        try {

            // Applications are queried per server, so with no servers this name gets an empty
            // applications table.
            if( allServersHash != null && allServersHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                applicationsHash.put(reportingName,htEmpty);
                return;
            }

            // collecting Applications metrics for the corresponding servers one by one.
            Hashtable insightApplicationsHash = new Hashtable();
            Enumeration keys = allServersHash.keys();
            while( keys.hasMoreElements() ) {
                String managedServerkey = (String) keys.nextElement();
                ArrayList serverData = (ArrayList) allServersHash.get(managedServerkey);

                if( serverData == null || serverData.size() < 3 )
                    continue;

                String serverKey = (String) serverData.get(0);
                String deviceKey = (String) serverData.get(1);
                String deviceName = (String) serverData.get(2);

                String filter_json = "server_ip_address:" + serverKey + "," + "device_ip_address:" + deviceKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                // Unlike the server, client and URL queries, this one does not call
                // set_cr_enabled.
                option.set_filter(filter_json);

                // Get all the applications.
                app_unit[] app_units = app_unit.get_with_options(ns_session, option);

                if( app_units != null && app_units.length != 0 ) {
                    for( app_unit au : app_units )
                    {
                        if( au != null ) {
                            String name = au.get_name();

                            if( name != null && name.trim().length() != 0 ) {
                                Double total_requests = au.get_total_requests();
                                Double application_response_time = au.get_application_response_time();
                                Double server_response_time = au.get_server_response_time();
                                Double network_latency_client_side = au.get_network_latency_client_side();
                                Double network_latency_server_side = au.get_network_latency_server_side();
                                Double total_bytes = au.get_total_bytes();

                                ArrayList appData = new ArrayList();
                                // Bytes sit at position 2, ahead of the timings, which is not the
                                // order the getters are called in. The positions are: 0 name, 1
                                // requests, 2 bytes, 3 application response time, 4 server
                                // response time, 5 client-side latency, 6 server-side latency, 7
                                // server IP, 8 device IP, 9 device name.
                                appData.add(name); // Application name
                                appData.add(total_requests);
                                appData.add(total_bytes);
                                appData.add(application_response_time);
                                appData.add(server_response_time);
                                appData.add(network_latency_client_side);
                                appData.add(network_latency_server_side);
                                appData.add(serverKey); //server Ip address
                                appData.add(deviceKey); //device ip address 
                                appData.add(deviceName);
                                // Rows are keyed by application name, so an application found
                                // under several servers keeps only the last server's figures.
                                insightApplicationsHash.put(name,appData);
                            }
                        }
                    }// app_units for loop
                }// app_units null check
            }// serverKey enumeration

            applicationsHash.put(reportingName,insightApplicationsHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setApplications method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance device metrics.<br>
     * Client Device Name, Client Device IP Address, Total Requests, Total Bytes  metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setDevices(nitro_service ns_session) {
        try {

            // Device Insight Nitro APIs

            allDevicesHash = new Hashtable();

            // Set Options
            options option = new options();
            // No filter is set, so the query returns every device the server reports for the
            // duration window.
            option.set_duration(duration);

            device[] devices = device.get_with_options(ns_session, option);

            if( devices == null || devices.length == 0 ) {
                // With no devices, an empty devices table is published for this name.
                // allDevicesHash stays empty, so all six device-keyed setters publish empty tables
                // too.
                Hashtable htEmpty = new Hashtable();
                devicesHash.put(reportingName,htEmpty);
                return;
            }

            Hashtable insightDevicesHash = new Hashtable();

            for (device devc : devices) {

                if( devc != null ) {
                    String name = devc.get_name();

                    if( name != null && name.trim().length() != 0 ) {
                        String ip = devc.get_ip_address();
                        Double total_requests = devc.get_total_requests();
                        Double total_bytes = devc.get_total_bytes();

                        // The short row holds name at position 0 and IP at position 1, the reverse
                        // of the server short rows. The device-keyed setters read it in that
                        // order, keyed by device name.
                        ArrayList oneTo = new ArrayList();
                        oneTo.add(name);

                        oneTo.add(ip);
                        allDevicesHash.put(name,oneTo);

                        ArrayList insightDeviceData = new ArrayList();
                        // Row positions: 0 name, 1 IP, 2 requests, 3 bytes.
                        insightDeviceData.add(name);
                        insightDeviceData.add(ip);
                        insightDeviceData.add(total_requests);
                        insightDeviceData.add(total_bytes);

                        insightDevicesHash.put(name,insightDeviceData);
                    }
                }
            }

            // Published only when the loop completes. An exception keeps the previous cycle's
            // devices table.
            devicesHash.put(reportingName,insightDevicesHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setDevices method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance Devices Web InSift request metrics.<br>
     * Type of Request, Total Requests, Total Bytes, Device Name and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setHttpRequestMethod(nitro_service ns_session) {
        try {

            // Request methods are queried per device, so an empty allDevicesHash publishes an
            // empty table for this name.
            if( allDevicesHash != null && allDevicesHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                httpRequestsHash.put(reportingName,htEmpty);
                return;
            }

            // collecting Http Request Method metrics for the corresponding Devices one by one.
            Hashtable insightHttpRequestsHash = new Hashtable();
            Enumeration keys = allDevicesHash.keys();
            while( keys.hasMoreElements() ) {
                String deviceNameKey = (String) keys.nextElement();
                ArrayList deviceData = (ArrayList) allDevicesHash.get(deviceNameKey);

                // Rows shorter than two entries are skipped, because name and IP are read at
                // positions 0 and 1.
                if( deviceData == null || deviceData.size() < 2 )
                    continue;

                String deviceName = (String) deviceData.get(0);
                String deviceKey = (String) deviceData.get(1);

                // Every device-keyed query is filtered by the device's IP alone.
                String filter_json = "device_ip_address:" + deviceKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                option.set_filter(filter_json);

                // Get all the request methods.
                http_req_method[] http_req_methods = http_req_method.get_with_options(ns_session, option);

                if( http_req_methods != null &&  http_req_methods.length != 0 ) {
                    for( http_req_method rm : http_req_methods )
                    {
                        if( rm != null ) {
                            String rmName = rm.get_name();

                            if( rmName != null && rmName.trim().length() != 0 ) {
                                Double total_requests = rm.get_total_requests();
                                Double total_bytes = rm.get_total_bytes();

                                // The key joins device name and method, so the same method on two
                                // devices stays separate. Device "edge1" with method "GET" gives
                                // "edge1:GET".
                                String requestHashKey = deviceName + ":" + rmName;

                                ArrayList requestData = new ArrayList();
                                // Row positions: 0 method, 1 requests, 2 bytes, 3 device IP, 4
                                // device name.
                                requestData.add(rmName);
                                requestData.add(total_requests);
                                requestData.add(total_bytes);
                                requestData.add(deviceKey); //device Ip address
                                requestData.add(deviceName); 

                                insightHttpRequestsHash.put(requestHashKey,requestData);
                            }
                        }
                    }// http_req_methods for loop
                }// http_req_methods null check
            }// deviceKey enumeration

            // The new table replaces the previous one for this name in one put.
            httpRequestsHash.put(reportingName,insightHttpRequestsHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setHttpRequestMethod method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance Devices responses metrics.<br>
     * Http Responses, Total Requests, Total Bytes, Max Transaction Time, Status Reason, Device Name and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setHttpResponseStatus(nitro_service ns_session) {
        try {

            // Response statuses are queried per device, so with no devices this name gets an empty
            // table.
            if( allDevicesHash != null && allDevicesHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                httpResponsesHash.put(reportingName,htEmpty);
                return;
            }

            // collecting Http Response Status metrics for the corresponding Devices one by one.
            Hashtable insightHttpResponsesHash = new Hashtable();
            Enumeration keys = allDevicesHash.keys();
            while( keys.hasMoreElements() ) {
                String deviceNameKey = (String) keys.nextElement();
                ArrayList deviceData = (ArrayList) allDevicesHash.get(deviceNameKey);

                if( deviceData == null || deviceData.size() < 2 )
                    continue;

                String deviceName = (String) deviceData.get(0);
                String deviceKey = (String) deviceData.get(1);

                String filter_json = "device_ip_address:" + deviceKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                option.set_filter(filter_json);

                // Get all the response statuses.
                http_resp_status[] http_resp_statuss = http_resp_status.get_with_options(ns_session, option);

                if( http_resp_statuss != null && http_resp_statuss.length != 0 ) {
                    for( http_resp_status stat : http_resp_statuss )
                    {
                        if( stat != null ) {
                            String statName = stat.get_name();

                            if( statName != null && statName.trim().length() != 0 ) {
                                Double total_requests = stat.get_total_requests();
                                Double total_bytes = stat.get_total_bytes();
                                Double max_transaction_time = stat.get_max_transaction_time();
                                String statReason = stat.get_status_reason();

                                // The key depends on the reason. A status "404" with reason "Not
                                // Found" on device "edge1" is keyed "edge1:Not Found". A status
                                // with a blank reason is keyed by its name alone, such as "404",
                                // so the same status from a later device replaces it.
                                String httpResponseHashKey = statName;
                                if( statReason != null && statReason.trim().length() > 0 )
                                    httpResponseHashKey = deviceName + ":" + statReason;

                                ArrayList httpResponseData = new ArrayList();
                                // Row positions: 0 status name, 1 requests, 2 bytes, 3 max
                                // transaction time, 4 reason (may be null or blank), 5 device IP,
                                // 6 device name.
                                httpResponseData.add(statName);
                                httpResponseData.add(total_requests);
                                httpResponseData.add(total_bytes);
                                httpResponseData.add(max_transaction_time);
                                httpResponseData.add(statReason);
                                httpResponseData.add(deviceKey); //device Ip address
                                httpResponseData.add(deviceName); 

                                insightHttpResponsesHash.put(httpResponseHashKey,httpResponseData);
                            }
                        }
                    }// http_resp_statuss for loop
                }// http_resp_statuss null check
            }// deviceNameKey enumeration

            // The new table replaces the previous one for this name in one put.
            httpResponsesHash.put(reportingName,insightHttpResponsesHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setHttpResponseStatus method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance Devices OS metrics.<br>
     * Operating System, Total Requests, Total Bytes, Render Time, Device Name and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setOperatingSystems(nitro_service ns_session) {
        try {

            // Operating systems are queried per device, so an empty allDevicesHash publishes an
            // empty table.
            if( allDevicesHash != null && allDevicesHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                operatingSystemsHash.put(reportingName,htEmpty);
                return;
            }

            // collecting OS metrics for the corresponding Devices one by one.
            Hashtable insightOperatingSystemsHash = new Hashtable();
            Enumeration keys = allDevicesHash.keys();
            while( keys.hasMoreElements() ) {
                String deviceNameKey = (String) keys.nextElement();
                ArrayList deviceData = (ArrayList) allDevicesHash.get(deviceNameKey);

                if( deviceData == null || deviceData.size() < 2 )
                    continue;

                String deviceName = (String) deviceData.get(0);
                String deviceKey = (String) deviceData.get(1);

                String filter_json = "device_ip_address:" + deviceKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                option.set_filter(filter_json);

                // Get all the operating systems.
                operating_system[] operating_systems = operating_system.get_with_options(ns_session, option);

                if( operating_systems != null && operating_systems.length != 0 ) {
                    for( operating_system os : operating_systems )
                    {
                        if( os != null ) {

                            String osName = os.get_name();
                            if( osName != null && osName.trim().length() != 0 ) {
                                Double total_requests = os.get_total_requests();
                                Double total_bytes = os.get_total_bytes();
                                Double render_time = os.get_render_time();

                                // The key has the form deviceName:osName, so the same operating
                                // system seen through two devices gives two rows.
                                String osNameHashKey = deviceName + ":" + osName;

                                ArrayList osData = new ArrayList();
                                // Row positions: 0 OS name, 1 requests, 2 bytes, 3 render time, 4
                                // device IP, 5 device name.
                                osData.add(osName);
                                osData.add(total_requests);
                                osData.add(total_bytes);
                                osData.add(render_time);
                                osData.add(deviceKey); //device Ip address
                                osData.add(deviceName); 

                                insightOperatingSystemsHash.put(osNameHashKey,osData);
                            }
                        }
                    }// operating_systems for loop
                }// operating_systems null check
            }// deviceNameKey enumeration

            // The new table replaces the previous one for this name in one put.
            operatingSystemsHash.put(reportingName,insightOperatingSystemsHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setOperatingSystems method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance Devices user agent metrics.<br>
     * User Agent, Total Requests, Total Bytes, Render Time, Device Name and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setUserAgents(nitro_service ns_session) {
        try {

            // User agents are queried per device, so with no devices this name gets an empty
            // table.
            if( allDevicesHash != null && allDevicesHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                userAgentsHash.put(reportingName,htEmpty);
                return;
            }

            // collecting User Agent metrics for the corresponding Devices one by one.
            Hashtable insightUserAgentsHash = new Hashtable();
            Enumeration keys = allDevicesHash.keys();
            while( keys.hasMoreElements() ) {
                String deviceNameKey = (String) keys.nextElement();
                ArrayList deviceData = (ArrayList) allDevicesHash.get(deviceNameKey);

                if( deviceData == null || deviceData.size() < 2 )
                    continue;

                String deviceName = (String) deviceData.get(0);
                String deviceKey = (String) deviceData.get(1);

                String filter_json = "device_ip_address:" + deviceKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                option.set_filter(filter_json);

                // Get all the user agents.
                user_agent[] user_agents = user_agent.get_with_options(ns_session, option);

                if( user_agents != null && user_agents.length != 0 ) {
                    for( user_agent ua : user_agents )
                    {
                        if( ua != null ) {
                            String uaName = ua.get_name();

                            if( uaName != null && uaName.trim().length() != 0 ) {
                                Double total_requests = ua.get_total_requests();
                                Double total_bytes = ua.get_total_bytes();
                                Double render_time = ua.get_render_time();

                                // The key has the form deviceName:agent string, so identical
                                // agents on different devices are kept apart.
                                String uaNameHashKey = deviceName + ":" + uaName;

                                ArrayList uaData = new ArrayList();
                                // Row positions: 0 agent, 1 requests, 2 bytes, 3 render time, 4
                                // device IP, 5 device name.
                                uaData.add(uaName);
                                uaData.add(total_requests);
                                uaData.add(total_bytes);
                                uaData.add(render_time);
                                uaData.add(deviceKey); //device Ip address
                                uaData.add(deviceName); 

                                insightUserAgentsHash.put(uaNameHashKey,uaData);
                            }
                        }
                    }// user_agents for loop
                }// user_agents null check
            }// deviceNameKey enumeration

            // The new table replaces the previous one for this name in one put.
            userAgentsHash.put(reportingName,insightUserAgentsHash);

        } catch(Exception ex) {
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setUserAgents method " + ex);
            logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

    /**
     * <p>This method sets NetScaler appliance Devices media type metrics.<br>
     * Media Type, Total Requests, Total Bytes, Device Name and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setMediaType(nitro_service ns_session) {
        try {

            // Media types are queried per device, so an empty allDevicesHash publishes an empty
            // table.
            if( allDevicesHash != null && allDevicesHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                mediaTypeHash.put(reportingName,htEmpty);
                return;
            }

            // collecting Media Type metrics for the corresponding Devices one by one.
            Hashtable insightMediaTypeHash = new Hashtable();
            Enumeration keys = allDevicesHash.keys();
            while( keys.hasMoreElements() ) {
                String deviceNameKey = (String) keys.nextElement();
                ArrayList deviceData = (ArrayList) allDevicesHash.get(deviceNameKey);

                if( deviceData == null || deviceData.size() < 2 )
                    continue;

                String deviceName = (String) deviceData.get(0);
                String deviceKey = (String) deviceData.get(1);

                String filter_json = "device_ip_address:" + deviceKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                option.set_filter(filter_json);

                // Get all the media types.
                http_media_type[] http_media_types = http_media_type.get_with_options(ns_session, option);

                if( http_media_types != null && http_media_types.length != 0 ) {
                    for( http_media_type mt : http_media_types )
                    {
                        if( mt != null ) {
                            String mtName = mt.get_name();
                            if( mtName != null && mtName.trim().length() != 0 ) {
                                // Here the request count is an Integer, while most other tables
                                // hold Double, so readers of mediaTypeHash find an Integer at
                                // position 1.
                                Integer total_requests = mt.get_total_requests();
                                Double total_bytes = mt.get_total_bytes();

                                // The key has the form deviceName:media type. Row positions: 0
                                // type, 1 requests, 2 bytes, 3 device IP, 4 device name.
                                String mediaTypeHashKey = deviceName + ":" + mtName;

                                ArrayList mtData = new ArrayList();
                                mtData.add(mtName);
                                mtData.add(total_requests);
                                mtData.add(total_bytes);
                                mtData.add(deviceKey); //device Ip address
                                mtData.add(deviceName); 

                                insightMediaTypeHash.put(mediaTypeHashKey,mtData);
                            }
                        }
                    }// http_media_types for loop
                }// http_media_types null check
            }// deviceNameKey enumeration

            // The new table replaces the previous one for this name in one put.
            mediaTypeHash.put(reportingName,insightMediaTypeHash);

        } catch(Exception ex) {
            // This setter only prints the exception to standard output and writes nothing to the
            // error file. The previous cycle's table stays in place.
            System.out.println("[CtxNsIsWebTestBase] Exception occured while calling the setMediaType method " + ex);
        }
    }

    /**
     * <p>This method sets NetScaler appliance Devices content type metrics.<br>
     * Content Type, Total Requests, Total Bytes, Device Name and Device IP Address metrics are collected.</p>
     *
     * @param ns_session  NITRO API session object
     */
    private void setContentType(nitro_service ns_session) {
        try {

            // Content types are queried per device, so with no devices this name gets an empty
            // table.
            if( allDevicesHash != null && allDevicesHash.size() != 0 ) {
            }
            else {
                Hashtable htEmpty = new Hashtable();
                contentTypeHash.put(reportingName,htEmpty);
                return;
            }

            // collecting Content Type metrics for the corresponding Devices one by one.
            Hashtable insightContentTypeHash = new Hashtable();
            Enumeration keys = allDevicesHash.keys();
            while( keys.hasMoreElements() ) {
                String deviceNameKey = (String) keys.nextElement();
                ArrayList deviceData = (ArrayList) allDevicesHash.get(deviceNameKey);

                if( deviceData == null || deviceData.size() < 2 )
                    continue;

                String deviceName = (String) deviceData.get(0);
                String deviceKey = (String) deviceData.get(1);

                String filter_json = "device_ip_address:" + deviceKey;

                // Set Options
                options option = new options();
                option.set_duration(duration);
                option.set_filter(filter_json);

                // Get all the content types.
                http_content_type[] http_content_types = http_content_type.get_with_options(ns_session, option);

                if( http_content_types != null && http_content_types.length != 0 ) {
                    for( http_content_type ct : http_content_types )
                    {
                        if( ct != null ) {
                            String ctName = ct.get_name();

                            if( ctName != null && ctName.trim().length() != 0 ) {
                                // As with media types, the request count is an Integer, so readers
                                // of contentTypeHash find an Integer at position 1.
                                Integer total_requests = ct.get_total_requests();
                                Double total_bytes = ct.get_total_bytes();

                                // The key has the form deviceName:content type. Row positions: 0
                                // type, 1 requests, 2 bytes, 3 device IP, 4 device name.
                                String contentTypeHashKey = deviceName + ":" + ctName;

                                ArrayList ctData = new ArrayList();
                                ctData.add(ctName);
                                ctData.add(total_requests);
                                ctData.add(total_bytes);
                                ctData.add(deviceKey); //device Ip address
                                ctData.add(deviceName); 

                                insightContentTypeHash.put(contentTypeHashKey,ctData);
                            }
                        }
                    }// http_content_types for loop
                }// http_content_types null check
            }// deviceNameKey enumeration

            // The new table replaces the previous one for this name in one put.
            contentTypeHash.put(reportingName,insightContentTypeHash);

        } catch(Exception ex) {
            // The message names reportingName, but like the media-type setter nothing is written
            // to the error file.
            System.out.println("[CtxNsIsWebTestBase] " + reportingName + "  Exception occured while calling the setContentType method " + ex);
        }
    }

    /**
     * Rounds value through the base class's round, which returns text, then parses that text back
     * into a double. When round returns null or blank text, or text that Double.parseDouble
     * rejects, the result is -5.
     */
    protected double getParseDoubleValue(double value, int precision) {
        double intValue = -5;
        String doubleString = round(value,precision);

        if( doubleString != null && doubleString.trim().length() != 0 ) {
            try {
                intValue = Double.parseDouble(doubleString.trim());
            } catch(Exception ex) {
                intValue = -5;
            }
        }
        return intValue;
    }

    /**
     * <p>This method sets up the default SSL socket factory and hostname verifier for NetScaler InSight API connections</p>
     *
     */
    private void installSSL() {
        // sslSynch is one static object, so concurrent constructors run the SSL setup one after
        // another.
        synchronized(sslSynch) {
            try {
                // This registers the legacy JSSE provider from com.sun.net.ssl.internal.ssl for
                // the whole JVM.
                Security.addProvider(new Provider());
                // The property is process-wide. It points https URL handling at the
                // com.sun.net.ssl handler package, so the defaults set below apply to those
                // connections.
                System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
                SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                @SuppressWarnings("unused")
                SSLContext ctx = null;
                // Peer certificates are checked by MyX509TrustManager instead of the JVM's default
                // trust store.
                MyX509TrustManager TM = new MyX509TrustManager();
                // With a null key-manager array, no client certificate is offered during the
                // handshake.
                KeyManager[] km = null;
                TrustManager[] tm = { TM };
                // The context is created for protocol "SSL" and initialized with a fresh
                // SecureRandom.
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(km, tm, new SecureRandom());
                // These defaults apply to every later com.sun.net.ssl HttpsURLConnection in the
                // JVM, not only this test's, and host names are matched by MyHostnameVerifier.
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                // The flag is set only after every step has succeeded, so an exception leaves it
                // false and a later constructor retries.
                isSslDone = true;
            } catch (Exception e) {
                // A failure is logged and swallowed. The test keeps protocol "https" without the
                // custom defaults.
                logToErrorFile("ERROR", "CtxNsIsWebTestBase", EgInstallInfo.getStackTraceAsString(e));
                e.printStackTrace();
            }
        }
    }

    /*
	 * This method monitors the NetScaler InSight API connection thread,
	 * if the timeout occurs, it terminates the InSight thread and returns false.
     */

    private boolean checkForTimeout(CtxNsIsWebConnectionThread ct) {
        // ct.done is checked every 200 ms, so a finished login is noticed within about one poll.
        long minumumPollPeriod = 200;
        long blockTime = 0;
        // The timeout is converted from seconds to milliseconds, so 240 becomes 240000.
        timeout = NITRO_API_TIMEOUT * 1000;

        do {
            // Each poll's actual duration is measured around the sleep, so oversleeping counts
            // toward the timeout.
            long startTime = System.currentTimeMillis();
            suspendForPeriod(minumumPollPeriod);
            // Returning here is the only way the method yields true.
            if (ct.done) {
                return true;
            }
            long endTime = System.currentTimeMillis();
            long result = endTime - startTime;
            // blockTime adds up the measured wait across polls and is compared with timeout below.
            blockTime += result;

            // A negative duration means the system clock went backwards, and that case is treated
            // as a timeout.
            if ((blockTime >= timeout) || (result < 0)) {
                System.out.println("[CtxNsIsWebTestBase] InSight API ConnectionThread timeout happeneded inside if loop ... " + blockTime);
                // The thread is first interrupted, then given a yield and 50 ms to react, and
                // finally ended with Thread.stop if it is still running.
                ct.interrupt();
                Thread.yield();
                try {
                    Thread.currentThread().sleep(50);
                } catch (Exception e) {
                }
                ct.stop();
                return false;
            }

            // The last poll is shortened so the total wait does not run past the timeout. With
            // timeout 240000 and blockTime 239900, only 100 ms remain, so the next poll lasts 100
            // ms.
            if (timeout-blockTime < minumumPollPeriod) {
                minumumPollPeriod = timeout-blockTime;
            }

            if (minumumPollPeriod <= 0) {
                ct.interrupt();
                Thread.yield();
                try {
                    Thread.currentThread().sleep(50);
                } catch (Exception e) {
                }
                ct.stop();
                System.out.println("[CtxNsIsWebTestBase] Insight API ConnectionThread timeout happeneded ... " + blockTime);
                return false;
            }
        } while (true);
    }

    /*
     *  This method sleeps the current thread for the given period, waiting at least EgAgentCommon.minimumSleep each time
     */

    private void suspendForPeriod(long sleepPeriod) {
        // The deadline is fixed at the start, so each iteration sleeps only the time still
        // remaining.
        long endSleepTime = System.currentTimeMillis() + sleepPeriod;

        while (sleepPeriod > 0) {
            // Any remainder below EgAgentCommon.minimumSleep is raised to that minimum, so the
            // call can overshoot the requested period by up to that amount.
            if (sleepPeriod < EgAgentCommon.minimumSleep) {
                sleepPeriod = EgAgentCommon.minimumSleep;
            }

            try {
                // An interrupted sleep is printed and the loop continues, so an interrupt does not
                // cut the wait short.
                Thread.sleep(sleepPeriod);
            } catch (Exception ie) {
                System.out.println(ie);
            }

            sleepPeriod = endSleepTime - System.currentTimeMillis();
        }
    }

    /**
     * Only prints a greeting. It is not used by the collection path.
     */
    public static void main(String[] args) {

        System.out.println("Hello World!");
    }

    /**
     * Credentials stay empty unless the constructor reads non-blank Insight_username and
     * Insight_password parameters.
     */
    private String insightUsername = "";
    private String insightPassword = "";
    /**
     * Switched to "https" by the constructor when the ssl parameter is Yes or True.
     */
    private String protocol = "http";

    /**
     * Maps reportingName to a Long holding the start time, in milliseconds, of the last
     * collection. It is shared so that every instance with the same name follows one schedule.
     */
    private static Hashtable lastTimeHash = new Hashtable();

    /**
     * Maps reportingName to the String object that lockstr locks on during parameter reading.
     */
    private static Hashtable syncStringHash = new Hashtable();
    /**
     * Maps reportingName to a label object, which becomes nsSynch, the lock for collectMetrics.
     */
    private static Hashtable vmHash = new Hashtable();
    /**
     * Guards the first-time entries in syncStringHash and vmHash and the nsCount increment.
     */
    private static String globalSynch = new String("web_insight");
    /**
     * This placeholder is replaced in the constructor by the shared per-name object from vmHash.
     */
    private String nsSynch = new String("CitrixNetScalerWebInSight");
    public String lockstr = new String("NS_WEB_INSIGHT");
    /**
     * Used only under globalSynch, so each new reportingName gets a distinct suffix.
     */
    private static int nsCount = 0;

    /**
     * Wall-clock milliseconds when the last collection started. It is 0 for a new instance until
     * getLastExectionTime loads the shared value.
     */
    private long lastTime = 0;
    private boolean isDataCollected = false;

    /**
     * Login timeout in seconds. It is static, so the value read by the most recent constructor
     * applies to every instance.
     */
    private static long NITRO_API_TIMEOUT = 240; // secs
    /**
     * Duration window passed to every NITRO query in this class.
     */
    private static String duration = "last_5_min";

    private boolean isSsl = false;
    /**
     * Static flag that is set only when installSSL succeeds.
     */
    private static boolean isSslDone = false;
    private static String sslSynch = new String("webSslSynch");

    /**
     * Each protected table maps reportingName to a Hashtable of row key to ArrayList row. A cycle
     * replaces the inner table in one put rather than editing it, so a reader keeps a consistent
     * old table.
     */
    protected static Hashtable serversHash = new Hashtable();
    protected static Hashtable clientsHash = new Hashtable();
    protected static Hashtable urlsHash = new Hashtable();
    protected static Hashtable applicationsHash = new Hashtable();
    protected static Hashtable devicesHash = new Hashtable();

    /**
     * The device-keyed tables mostly use keys of the form deviceName:item, so the same item under
     * different devices stays separate.
     */
    protected static Hashtable httpRequestsHash = new Hashtable();
    protected static Hashtable httpResponsesHash = new Hashtable();
    protected static Hashtable operatingSystemsHash = new Hashtable();
    protected static Hashtable userAgentsHash = new Hashtable();
    protected static Hashtable mediaTypeHash = new Hashtable();
    protected static Hashtable contentTypeHash = new Hashtable();

    /**
     * Working tables are rebuilt within one collection and passed from one setter to the next.
     * They are not published to readers.
     */
    private Hashtable allManagedDevicesHash = new Hashtable();
    private Hashtable allServersHash = new Hashtable();
    private Hashtable allDevicesHash = new Hashtable();
    /**
     * Maps reportingName to a Boolean that is true when at least one managed device's version
     * falls outside the older "ns9." and "ns10." match.
     */
    public static Hashtable netScalerVersionHash = new Hashtable();

}
