import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import weblogic.management.MBeanHome;
import weblogic.management.WebLogicMBean;
import weblogic.management.WebLogicObjectName;
import weblogic.management.runtime.ExecuteQueueRuntimeMBean;
import weblogic.management.runtime.ExecuteThread;
import weblogic.management.runtime.JRockitRuntimeMBean;

/**
 * Collects WebLogic thread-pool, request-count and JRockit statistics over JMX or the MBeanHome
 * API. Each collector returns an ArrayList of prefixed, comma-separated text lines, or null when
 * no measures could be gathered.
 */
public class WLLocalHelper {

    private static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";

    private static final int j = 124;

    String host = "";
    String port = "";
    String user = "";
    String password = "";
    String server = "";
    String protocol = "t3";
    String version = "9";
    String method = "";
    boolean debug = false;

    /**
     * Reads "-flag value" pairs into the fields. A flag is used only when a value follows it, so a
     * trailing flag with no value is ignored, as is any unknown flag. Later occurrences of a flag
     * overwrite earlier ones.
     */
    public void init(String[] args) {
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-host") && ((i + 1) < args.length)) {
                    host = new String(args[++i]);
                    if (host != null) {
                        host = host.trim();
                    }
                } else if (args[i].equals("-port") && ((i + 1) < args.length)) {
                    port = new String(args[++i]);
                    if (port != null) {
                        port = port.trim();
                    }
                } else if (args[i].equals("-user") && ((i + 1) < args.length)) {
                    user = new String(args[++i]);
                    if (user != null) {
                        user = user.trim();
                    }
                } else if (args[i].equals("-password") && ((i + 1) < args.length)) {
                    password = new String(args[++i]);
                    if (password != null) {
                        password = password.trim();
                    }
                } else if (args[i].equals("-server") && ((i + 1) < args.length)) {
                    server = new String(args[++i]);
                    if (server != null) {
                        server = server.trim();
                    }
                } else if (args[i].equals("-protocol") && ((i + 1) < args.length)) {
                    protocol = new String(args[++i]);
                    if (protocol != null) {
                        protocol = protocol.trim();
                    }
                } else if (args[i].equals("-method") && ((i + 1) < args.length)) {
                    method = new String(args[++i]);
                    if (method != null) {
                        method = method.trim();
                    }
                } else if (args[i].equals("-version") && ((i + 1) < args.length)) {
                    version = new String(args[++i]);
                    if (version != null) {
                        version = version.trim();
                    } else {
                        version = "9.0";
                    }
                } else if (args[i].equals("-debug") && ((i + 1) < args.length)) {
                    // Boolean parsing yields true only for "true", ignoring case; any other text
                    // turns debug off.
                    debug = new Boolean(args[++i]).booleanValue();
                }
            }
        } catch (Exception e) {
            System.out.println("Error in WLLocalHelper Arguments ");
        }
    }

    /**
     * Close the JMX Connection Connector
     * @param connector JMXConnector
     */
    private void closeConnector(JMXConnector connector) {
        if (connector != null) {
            try {
                connector.close();
            } catch (Exception e) {
                System.out.println("Error in Connector close");
            }
            connector = null;
        }
    }

    /**
     * Close the initial context
     * @param ctx Context
     */
    private void closeContext(Context ctx) {
        if (ctx != null) {
            try {
                ctx.close();
            } catch (Exception e) {
                System.out.println("Error in Context close");
            }
            ctx = null;
        }
    }

    /**
     * This method is to get the thread statistics
     */
    public ArrayList getThreadStats(String host, String port,
                                    String user, String password, String serveName, String version, String protocol) {

        // The caller's version string decides the transport. Version 9 and above uses the JMX
        // runtime MBean server, and anything lower uses MBeanHome lookups over JNDI.
        int activeExecutiveThreads = 0;
        // A missing or empty server name falls back to "localhome", which becomes the JNDI name
        // "weblogic.management.home.localhome" in the pre-9 path.
        if (serveName == null || serveName.equals("")) {
            serveName = "localhome";
        }
        ArrayList list = new ArrayList();
        // Only the major number counts. "10.3" becomes 10 and "8.1" becomes 8. "none" (in any
        // case) or unparsable text leaves the default of 9, which selects JMX.
        int versionNumOnly = 9;
        if (!version.equalsIgnoreCase("none")) {
            int dotIndex = version.indexOf(".");
            if (dotIndex >= 0) {
                version = version.substring(0, dotIndex);
            }
            try {
                versionNumOnly = Integer.parseInt(version);
            } catch (Exception ee) {
                versionNumOnly = 9;
            }
        }
        // A non-numeric port ends the call with null before any connection is attempted.
        int portNumber = 80;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return null;
        }

        // The password parameter is replaced by the result of decrypt, and that result is what
        // both transports send as credentials.
        password = decrypt(password);
        JMXConnector jmxConnector = null;
        if (versionNumOnly >= 9) {

            /**
             * Version 9.0 and later: use JMX
             */
            ObjectName onRuntimeService;
            try {
                String rsStr =
                        "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";
                onRuntimeService = new ObjectName(rsStr);
            } catch (MalformedObjectNameException ee) {
                closeConnector(jmxConnector);
                if (debug) {
                    System.out.println("MalformedObjectNameException in getThreadStats(): " + ee.toString());
                    ee.printStackTrace();
                }
                return null;
            } catch (Exception ee) {
                closeConnector(jmxConnector);
                if (debug) {
                    System.out.println(" Exception: getThreadStats " + ee.toString());
                    ee.printStackTrace();
                }
                return null;
            }

            if (debug) {
                System.out.println("The Server Version is >=9:" + versionNumOnly + " Using JMX");
            }
            try {
                JMXServiceURL serviceURL =
                        new JMXServiceURL(protocol, host, portNumber,
                        "/jndi/" + "weblogic.management.mbeanservers.runtime");
                Hashtable environment = new Hashtable();
                // The principal comes from the user field set by init, not from the user
                // parameter. The credential is the decrypted password parameter.
                environment.put(Context.SECURITY_PRINCIPAL, this.user);
                environment.put(Context.SECURITY_CREDENTIALS, password);
                // Points JMXConnectorFactory at WebLogic's provider package, so that protocols
                // such as t3 can be resolved.
                environment.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                        "weblogic.management.remote");
                jmxConnector = JMXConnectorFactory.connect(serviceURL, environment);

                MBeanServerConnection server = jmxConnector.getMBeanServerConnection();

                // Walks RuntimeService to ServerRuntime and then to its WorkManagerRuntimes. Each
                // step is a remote call, and any failure lands in the catch below, which closes
                // the connector and returns null.
                ObjectName o = (ObjectName) server.getAttribute(onRuntimeService, "ServerRuntime");
                ObjectName[] oW = (ObjectName[]) server.getAttribute(o, "WorkManagerRuntimes");

                Object ob = new Object();
                int threadPoolLength = -5;
                int executeThreadCount = 0;
                int executeThreadCurrentIdleCount = 0;
                int standByThreadCount = 0;
                double percentageUtilization = -5;
                int hoggingThreadCount = 0;
                int pendingRequestCurrentCount = 0;
                int servicedRequestTotalCount = 0;
                int freeThreadCount = 0;
                double averageIdleCount = 0;


                // No work-manager array means no measures at all, and null is returned. The
                // connector is not closed on this path.
                if (oW == null) {
                    if (debug) {
                        System.out.println("getThreadStats: ThreadRT is null... No Measures");
                    }
                    return null;
                }
                for (int i = 0; i < oW.length; i++) {

                    Object attribute = server.getAttribute(oW[i], "Name");

                    pendingRequestCurrentCount =
                            ((Integer) server.getAttribute(oW[i], "PendingRequests")).intValue();
                    // CompletedRequests is a Long narrowed with intValue, so only its low 32 bits
                    // are reported.
                    servicedRequestTotalCount =
                            ((Long) server.getAttribute(oW[i], "CompletedRequests")).intValue();

                    // At this point threadPoolLength and percentageUtilization still hold their
                    // initial -5. Each work-manager line therefore carries -5 in those two
                    // positions, followed by the pending and completed counts.
                    list.add("eGurkhaWLTHREAD:" + attribute + "," + threadPoolLength + "," +
                             percentageUtilization + "," + pendingRequestCurrentCount + "," +
                             servicedRequestTotalCount);
                }

                ObjectName ob1 = (ObjectName) server.getAttribute(o, "ThreadPoolRuntime");
                String attrib = "ThreadPool";

                ExecuteThread[] executeThreads = (ExecuteThread[]) server.getAttribute(ob1, "ExecuteThreads");
                // Counts the ExecuteThread entries returned for the pool. The count is only
                // printed in debug output.
                activeExecutiveThreads = executeThreads.length;


                executeThreadCurrentIdleCount =
                        ((Integer) server.getAttribute(ob1, "ExecuteThreadIdleCount")).
                        intValue();
                pendingRequestCurrentCount =
                        ((Integer) server.getAttribute(ob1, "PendingUserRequestCount")).
                        intValue();
                servicedRequestTotalCount =
                        ((Long) server.getAttribute(ob1, "CompletedRequestCount")).intValue();
                threadPoolLength =
                        ((Integer) server.getAttribute(ob1, "ExecuteThreadTotalCount")).
                        intValue();
                hoggingThreadCount =
                        ((Integer) server.getAttribute(ob1, "HoggingThreadCount")).intValue();
                standByThreadCount =
                        ((Integer) server.getAttribute(ob1, "StandbyThreadCount")).intValue();
                if (debug) {
                    System.out.println("activeExecutiveThreads:" + activeExecutiveThreads);
                    System.out.println("getExecuteThreadCurrentIdleCount:" +
                                       executeThreadCurrentIdleCount);
                    System.out.println("getPendingRequestCurrentCount:" +
                                       pendingRequestCurrentCount);
                    System.out.println("getServicedRequestTotalCount:" +
                                       servicedRequestTotalCount);
                    System.out.println("threadPoolLength:" + threadPoolLength);
                    System.out.println("hoggingThreadCount:" + hoggingThreadCount);
                    System.out.println("standByThreadCount:" + standByThreadCount);
                }

                // Busy threads are the total minus idle minus standby, and utilization is busy
                // divided by total, times 100. For example, total 20, idle 12 and standby 3 give 5
                // busy threads and 25.0. When the busy count is negative, neither branch runs and
                // the value stays at -5.
                if (threadPoolLength - (executeThreadCurrentIdleCount + standByThreadCount) > 0) {
                    percentageUtilization =
                            (((double) (threadPoolLength -
                                        (executeThreadCurrentIdleCount + standByThreadCount))) /
                             (threadPoolLength)) * 100;
                } else
                if (((threadPoolLength) - (executeThreadCurrentIdleCount + standByThreadCount)) == 0) {
                    percentageUtilization = 0;
                }
                closeConnector(jmxConnector);
                // The pool-wide line is named "ThreadPool". Unlike the work-manager lines, its
                // second field is the idle count rather than the pool length.
                list.add("eGurkhaWLTHREAD:" + attrib + "," + executeThreadCurrentIdleCount + "," +
                         percentageUtilization + "," + pendingRequestCurrentCount + "," +
                         servicedRequestTotalCount);
                return list;
            }
            catch (Exception ex) {
                closeConnector(jmxConnector);
                if (debug) {
                    System.out.println("eGurkha Exception: Could not collecting the measures" +
                                       " may be the initial context. " +
                                       "User name and password provided in test configuration may not be correct.");
                    ex.printStackTrace();
                }
                return null;
            }
        }
        // The version 9+ branch returns on every path, so this block runs only for versions below
        // 9.
        if (versionNumOnly < 9 || list == null || list.size() == 0) {

            /**
             * WeblogicVersion is < 9
             * Use regular ole MBeans
             */
            if (debug) {
                System.out.println("The Server Version is <9:" + versionNumOnly +
                                   " using MBeans");
            }

            /**
             * Create the initial context
             */
            Context ctx = null;
            try {
                String url = protocol + "://" + host + ":" + portNumber;
                ctx = getInitialContext(url, user, password);
                MBeanHome home =
                        (MBeanHome) ctx.lookup("weblogic.management.home." +
                        serveName);
                // The context is closed right after the lookup. The MBeanHome obtained from it is
                // still used for all the queries that follow.
                closeContext(ctx);
                Set mbeans = home.getAllMBeans();
                Object ob = new Object();
                // These counters are shared across loop passes. percentageUtilization therefore
                // keeps the previous queue's value when the current queue's busy count is
                // negative.
                int threadPoolLength = 0;
                int executeThreadCount = 0;
                long pendingRequestCurrentCount = 0;
                long servicedRequestTotalCount = 0;
                int executeThreadCurrentIdleCount = 0;
                int standByThreadCount = 0;
                double percentageUtilization = 0;
                int hoggingThreadCount = 0;
                int pendingRequestCurrentCountInt = 0;
                int servicedRequestTotalCountInt = 0;
                double averageIdleCount = 0;

                for (Iterator it = mbeans.iterator(); it.hasNext(); ) {
                    /**
                     * Cycle through the MBeans
                     */
                    WebLogicMBean bean = (WebLogicMBean) it.next();
                    WebLogicObjectName oname = bean.getObjectName();
                    // Only execute-queue runtime MBeans are reported. Every other MBean type in
                    // the home is skipped.
                    if (oname.getType().equals("ExecuteQueueRuntime")) {
                        WebLogicObjectName queName =
                                new WebLogicObjectName(oname.getCanonicalName());
                        home.getMBean(queName);
                        Object attrib = bean.getAttribute("Name");
                        ExecuteQueueRuntimeMBean mBean = (ExecuteQueueRuntimeMBean )home.getMBean(oname);
                        // A failure on one queue is caught here, so that queue is left out and the
                        // loop goes on with the next MBean.
                        try {
                            threadPoolLength = mBean.getExecuteThreadTotalCount();
                            executeThreadCurrentIdleCount =
                                    mBean.getExecuteThreadCurrentIdleCount();
                            pendingRequestCurrentCount =
                                    mBean.getPendingRequestCurrentCount();
                            servicedRequestTotalCount =
                                    mBean.getServicedRequestTotalCount();
                            ExecuteThread[] runtimes = mBean.getStuckExecuteThreads();
                            // In this path, hogging threads are the stuck threads and standby is
                            // always 0. Utilization is therefore (total - idle) / total * 100.
                            hoggingThreadCount = runtimes.length;
                            standByThreadCount = 0;
                            executeThreadCount = mBean.getExecuteThreads().length;
                            if (debug) {
                                System.out.println("getExecuteThreadCount:" +
                                                   executeThreadCount);
                                System.out.println(
                                        "getExecuteThreadCurrentIdleCount:" +
                                        executeThreadCurrentIdleCount);
                                System.out.println(
                                        "getPendingRequestCurrentCount:" +
                                        pendingRequestCurrentCount);
                                System.out.println(
                                        "getServicedRequestTotalCount:" +
                                        servicedRequestTotalCount);
                                System.out.println("threadPoolLength:" +
                                        threadPoolLength);
                                System.out.println("hoggingThreadCount:" +
                                        hoggingThreadCount);
                                System.out.println("standByThreadCount:" +
                                        standByThreadCount);
                            }

                            if (threadPoolLength - (executeThreadCurrentIdleCount + standByThreadCount) > 0) {
                                percentageUtilization =
                                        (((double) (threadPoolLength -
                                                    (executeThreadCurrentIdleCount +
                                                     standByThreadCount))) /
                                         (threadPoolLength)) * 100;
                            } else if (((threadPoolLength) -
                                        (executeThreadCurrentIdleCount +
                                         standByThreadCount)) == 0) {
                                percentageUtilization = 0;
                            }

                            // Emits one line per execute queue in the same five-field layout as
                            // the JMX path: queue name, idle count, utilization, pending count and
                            // serviced count.
                            list.add("eGurkhaWLTHREAD:" + attrib + "," +
                                     executeThreadCurrentIdleCount + "," +
                                     percentageUtilization + "," +
                                     pendingRequestCurrentCount + "," +
                                     servicedRequestTotalCount);
                        }
                        catch (Exception ec) {
                            closeContext(ctx);
                            if (debug) {
                                System.out.println("getThreadTest : " +
                                        "Exception thrown while processing MBeans<br>" +
                                        ec);
                                ec.printStackTrace();
                            }
                        }
                    }
                }
                // An empty list is returned when no execute queue exists. Null is returned only
                // when the setup or iteration as a whole fails.
                return list;
            } catch (Throwable t) {
                closeContext(ctx);
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * This method is to get the pending and completed request statistics
     */
    public ArrayList getWeblogicTestStats(String host, String port,
                                          String user, String password, String serveName,
                                          String version, String protocol) {

        // The parsing of version, server name and port follows the same rules as getThreadStats.
        int waitingThreadCount = 0;

        ArrayList list = new ArrayList();
        int versionNumOnly = 9;
        if (!version.equalsIgnoreCase("none")) {
            int dotIndex = version.indexOf(".");
            if (dotIndex >= 0) {
                version = version.substring(0, dotIndex);
            }
            try {
                versionNumOnly = Integer.parseInt(version);
            } catch (Exception ee) {
                versionNumOnly = 9;
            }
        }
        if (serveName == null || serveName.equals("")) {
            serveName = "localhome";
        }
        int portNumber = 80;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return null;
        }
        password = decrypt(password);
        JMXConnector jmxConnector = null;

        if (versionNumOnly >= 9) {

            /**
             * Version 9.0 and later: use JMX
             */
            ObjectName onRuntimeService;
            try {
                String rsStr =
                        "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";
                onRuntimeService = new ObjectName(rsStr);
            } catch (MalformedObjectNameException ee) {
                if (debug) {
                    System.out.println("MalformedObjectNameException in getWeblogicTestStats(): " + ee.toString());
                    ee.printStackTrace();
                }
                closeConnector(jmxConnector);
                return null;
            } catch (Exception ee) {
                if (debug) {
                    System.out.println(" Exception: getWeblogicTestStats " + ee.toString());
                    ee.printStackTrace();
                }
                closeConnector(jmxConnector);
                return null;
            }

            if (debug) {
                System.out.println("The Server Version is >=9:" + versionNumOnly + " Using JMX");
            }
            try {
                JMXServiceURL serviceURL =
                        new JMXServiceURL(protocol, host, portNumber,
                        "/jndi/" + "weblogic.management.mbeanservers.runtime");
                Hashtable environment = new Hashtable();
                environment.put(Context.SECURITY_PRINCIPAL, this.user);
                environment.put(Context.SECURITY_CREDENTIALS, password);
                environment.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                        "weblogic.management.remote");
                jmxConnector = JMXConnectorFactory.connect(serviceURL, environment);

                MBeanServerConnection server = jmxConnector.getMBeanServerConnection();

                ObjectName o = (ObjectName) server.getAttribute(onRuntimeService, "ServerRuntime");
                ObjectName[] oW = (ObjectName[]) server.getAttribute(o, "WorkManagerRuntimes");

                // The utilization and the trailing field are emitted as fixed -5 values. This
                // collector reports only request counts.
                long percentageUtilization = -5;

                long pendingRequestCurrentCount = 0;
                Object ob = new Object();
                Object ob1 = new Object();
                String attribut = "";
                // Pending requests are summed across all work managers, and each work manager's
                // completed count is appended as "|name#count". For example, two managers with 3
                // and 4 pending and 42 and 7 completed give a sum of 7 and "|default#42|wm2#7".
                for (int i = 0; i < oW.length; i++) {
                    Integer pendingRequests = (Integer) server.getAttribute(oW[i], "PendingRequests");
                    long pendingRequestCurrentCountInt = -1;
                    try {
                        pendingRequestCurrentCountInt =
                                Long.parseLong(pendingRequests.toString());
                    } catch (Exception ef) {
                        // A work manager whose pending value cannot be parsed contributes neither
                        // to the sum nor to the name list.
                        continue;
                    }
                    pendingRequestCurrentCount += pendingRequestCurrentCountInt;

                    Long servicedRequests =
                            (Long) server.getAttribute(oW[i], "CompletedRequests");
                    attribut =
                            attribut + "|" + server.getAttribute(oW[i], "Name") + "#" +
                            servicedRequests.toString();
                }
                // When no work manager was recorded, the list field becomes "none", so the line
                // always has four comma-separated fields.
                if (attribut == null || attribut.length() == 0) {
                    attribut = "none";
                }

                closeConnector(jmxConnector);
                // The line layout is the pending total, the name#completed list, the utilization
                // and -5. The names are not escaped, so a comma or "|" in a name would shift the
                // fields.
                list.add("eGurkhaNEWPERF:" + pendingRequestCurrentCount + "," +
                         attribut + "," + percentageUtilization + "," + -5);
                return list;
            }
             catch (Exception ex) {
                if (debug) {
                    System.out.println("eGurkha Exception: getWeblogicTestStats " +
                                       "Could not collecting the measures" +
                                       " may be the initial context. " +
                                       "User name and password provided in test configuration may not be correct.");
                    ex.printStackTrace();
                }
                closeConnector(jmxConnector);
                return null;
            }
        }
        // The version 9+ branch always returns, so the check here never succeeds and the code
        // below runs only for versions below 9.
        if (versionNumOnly >= 9 && list != null && list.size() != 0) {
            return null;
        }

        Context ctx = null;
        try {
            String url = protocol + "://" + host + ":" + portNumber;
            ctx = getInitialContext(url, user, password);
            MBeanHome home =
                    (MBeanHome) ctx.lookup("weblogic.management.home." +
                    serveName);
            closeContext(ctx);
            Set mbeans = home.getAllMBeans();
            long percentageUtilization = -5;
            long pendingRequestCurrentCount = 0;
            Object ob = new Object();
            Object ob1 = new Object();
            String attribut = "";
            for (Iterator it = mbeans.iterator(); it.hasNext(); ) {
                WebLogicMBean bean = (WebLogicMBean) it.next();
                WebLogicObjectName oname = bean.getObjectName();
                if (oname.getType().equals("ExecuteQueueRuntime")) {
                    WebLogicObjectName queName =
                            new WebLogicObjectName(oname.getCanonicalName());
                    WebLogicMBean mbean = home.getMBean(queName);
                    // A null MBean is only logged. The getAttribute call below then throws, and
                    // the outer catch returns null for the whole call.
                    if (mbean == null) {
                        if (debug) {
                            System.out.println("WeblogicTestStats : " +
                                    "Exception thrown while processing MBeans");
                        }
                    }
                    ob = mbean.getAttribute("PendingRequestCurrentCount");
                    long pendingRequestCurrentCountInt = -1;
                    try {
                        pendingRequestCurrentCountInt = Long.parseLong(ob.
                                toString());
                    } catch (Exception ef) {
                        // A queue with a non-numeric pending count is skipped entirely, including
                        // its serviced count.
                        continue;
                    }
                    pendingRequestCurrentCount +=
                            pendingRequestCurrentCountInt;
                    ob1 = mbean.getAttribute("ServicedRequestTotalCount");
                    // Builds the same "|name#count" list as the JMX path, using
                    // ServicedRequestTotalCount in place of CompletedRequests.
                    attribut += "|" + mbean.getAttribute("Name") + "#" +
                            ob1.toString();
                }
            }
            if (attribut == null || attribut.length() == 0) {
                attribut = "none";
            }
            list.add("eGurkhaNEWPERF:" + pendingRequestCurrentCount + "," +
                     attribut + "," + percentageUtilization + "," + -5);
            return list;
        } catch (Exception ec) {
            closeContext(ctx);
            if (debug) {
                System.out.println(
                        "WeblogicTest : Exception thrown while processing " +
                        "MBeans" + ec);
                ec.printStackTrace();
            }
            return null;
        }
    }

    /**
     * This method is to get the Weblogic Jrockit MBean Test statistics.
     * No server version check is done here.
     */
    public ArrayList getWLJrockitTestStats(String host, String port,
                                           String user, String password, String serveName, String protocol) {

        // This collector always uses MBeanHome over JNDI, whatever the server version.
        int versionNumOnly = 9;
        ArrayList list = new ArrayList();
        Context ctx = null;
        if (serveName == null || serveName.equals("")) {
            serveName = "localhome";
        }
        int portNumber = 80;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return null;
        }
        MBeanHome home;
        try {
            password = decrypt(password);
            String url = protocol + "://" + host + ":" + portNumber;
            ctx = getInitialContext(url, user, password);

            home = (MBeanHome) ctx.lookup("weblogic.management.home." + serveName);
            closeContext(ctx);
        } catch (NameNotFoundException ex) {
            if (debug) {
                System.out.println("getWLJrockitTestStats : " +
                                   "Please check the URL." +
                                   " Server name <b>" + serveName + "</b> is not found");
                ex.printStackTrace();
            }
            closeContext(ctx);
            return null;
        } catch (CommunicationException ex) {
            if (debug) {
                // The message always prints t3, even when another protocol was used for the
                // connection.
                System.out.println("getWLJrockitTestStats : " +
                                   "There is no server running at t3://" + host + ":" + portNumber);
                ex.printStackTrace();
            }
            closeContext(ctx);
            return null;
        } catch (Exception ex) {
            if (debug) {
                System.out.println("getWLJrockitTestStats : " +
                                   "Exception thrown while creating the Weblogic Context");
                ex.printStackTrace();
            }
            closeContext(ctx);
            return null;
        }

        try {
            Set mbeans = home.getMBeansByType("JRockitRuntime");
            // Finding no JRockitRuntime MBean is only logged, and an empty list is returned rather
            // than null.
            if (mbeans.size() == 0) {
                if (debug) {
                    System.out.println("WLJrockitTestStats  " + serveName +
                                       " has no JRockitRuntime");
                }
            }
            for (Iterator it = mbeans.iterator(); it.hasNext(); ) {
                JRockitRuntimeMBean jmbean = (JRockitRuntimeMBean) it.next();
                // Each line lists total heap, used heap, free heap, nursery size, GC count, GC
                // time and JVM processor load, in that order.
                list.add("WLJrockitTest:" + jmbean.getTotalHeap() + "," +
                         jmbean.getUsedHeap() + "," + jmbean.getFreeHeap() + "," +
                         jmbean.getTotalNurserySize() + "," +
                         jmbean.getTotalGarbageCollectionCount() + "," +
                         jmbean.getTotalGarbageCollectionTime() + "," +
                         jmbean.getJvmProcessorLoad());
            }
            return list;
        } catch (Exception ec) {
            if (debug) {
                System.out.println("WLJRockitTest : " +
                                   "Exception thrown while processing MBeans<br>" +
                                   ec);
                ec.printStackTrace();
            }
            closeContext(ctx);
            return null;
        }
    }
}
