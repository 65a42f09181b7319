/*
 * Collects runtime measures from a WebLogic server and prints them as comma-separated rows, one
 * per line, for whatever reads standard output. main needs at least twelve arguments. It lets init
 * copy flag/value pairs into the instance fields, calls the single getter named by the -method
 * value, and prints each string of the list that getter returns. Every getter parses the port and
 * decodes the password with decrypt. It then reads attributes either through a JNDI context and
 * the typed MBeanHome interface, or through a JMX connector to the runtime MBean server, and
 * closes the context or connector through the null-safe close helpers. Each row starts with a
 * fixed tag and a colon; a port that is not a number yields null, and other failures yield null or
 * a possibly partial list depending on the getter.
 */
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
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.ServletRuntimeMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;
import weblogic.management.configuration.SecurityConfigurationMBean;
import weblogic.management.runtime.ConnectorConnectionPoolRuntimeMBean;
import weblogic.management.runtime.ConnectorServiceRuntimeMBean;
import weblogic.management.runtime.JDBCConnectionPoolRuntimeMBean;
import weblogic.management.security.RealmMBean;
import weblogic.management.security.authentication.UserLockoutManagerMBean;
import weblogic.management.runtime.ClusterRuntimeMBean;
import weblogic.management.runtime.JMSServerRuntimeMBean;
import weblogic.management.runtime.EJBTransactionRuntimeMBean;
import weblogic.management.runtime.JTARuntimeMBean;
import weblogic.management.runtime.EJBCacheRuntimeMBean;
import weblogic.management.runtime.EJBLockingRuntimeMBean;
import weblogic.management.runtime.EJBPoolRuntimeMBean;
import javax.naming.NamingException;
import weblogic.jndi.Environment;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;

public class WLLocalHelper {

    private static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";

    private static final int j = 124;

    /**
     * Connection settings that init fills from the command line and main passes to the chosen
     * getter. A field keeps the default shown here when its flag is missing or is the final
     * argument, so protocol falls back to t3 and version to 9.
     */
    String host = "";
    String port = "";
    String user = "";
    String password = "";
    String server = "";
    String protocol = "t3";
    /**
     * Kept as text here; getThreadStats, getWeblogicTestStats and getWLWorkManagerStats later cut
     * it at the first dot and parse the major number to pick a path.
     */
    String version = "9";
    /**
     * Name of the getter main dispatches to. It is compared without regard to letter case, except
     * the JMS destinations entry, which is matched by prefix and carries a destination type after
     * a hyphen.
     */
    String method = "";
    /**
     * When true, getters print diagnostics and stack traces. A few messages, and the stack trace
     * of a non-numeric port, are printed whatever this flag holds.
     */
    boolean debug = false;

    /**
     * Walks the arguments once, treating each recognised flag as a key whose value is the next
     * argument. Unknown tokens are skipped, and a flag with nothing after it is ignored, so
     * "-host" as the final argument leaves host empty.
     */
    public void init(String[] args) {
        try {
            for (int i = 0; i < args.length; i++) {
                // The bounds check runs before the value is read. The pre-increment in the body
                // moves i onto the value, so the loop's own increment lands on the next flag
                // instead of re-reading the value as a key.
                if (args[i].equals("-host") && ((i + 1) < args.length)) {
                    // Values are trimmed, so " myhost " becomes "myhost" before it is placed in a
                    // URL or a JNDI lookup name.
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
                    // Boolean parsing is lenient: "true" in any letter case turns debug on, and
                    // every other value, including "yes" or "1", leaves it false without an error.
                    debug = new Boolean(args[++i]).booleanValue();
                }
            }
        } catch (Exception e) {
            // A failure here, such as a null element making equals throw, stops the loop. Fields
            // set before the failing argument keep their values, and main still goes on to
            // dispatch.
            System.out.println("Error in WLLocalHelper Arguments ");
        }
    }

    /**
     * Close the JMX Connection Connector
     * @param connector JMXConnector
     */
    private void closeConnector(JMXConnector connector) {
        // Null-safe, and close errors are only printed. Callers can therefore invoke it on the
        // success path and from catch blocks, including before any connector has been opened.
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
        // Same pattern for JNDI contexts: a null context is ignored and a failing close is
        // reported, not thrown. This lets the getters close the context right after the MBeanHome
        // lookup and again in their catch blocks.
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

        // Produces one row per work manager plus one thread-pool row for version 9 and later, or
        // one row per execute queue below 9. The version text picks the path, and both paths
        // compute utilization from total, idle and standby thread counts.
        int activeExecutiveThreads = 0;
        // A blank server name becomes "localhome", which forms the JNDI name
        // "weblogic.management.home.localhome" in the path for versions below 9.
        if (serveName == null || serveName.equals("")) {
            serveName = "localhome";
        }
        ArrayList list = new ArrayList();
        // The version text is cut at the first dot and parsed. "8.1" gives 8 and the MBeanHome
        // path, "10.3.6" gives 10 and the JMX path, and "none" or any non-numeric text keeps the
        // default 9.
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
        // The port must be numeric: "7001" parses, while "7001a" or an empty string prints a stack
        // trace and returns null before any connection is tried.
        int portNumber = 80;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException ne) {
            ne.printStackTrace();
            return null;
        }

        // decrypt returns the text unchanged when it holds no colon, so a plain password works
        // here as well as an encoded one.
        password = decrypt(password);
        JMXConnector jmxConnector = null;
        if (versionNumOnly >= 9) {

            /**
             * Version 9.0 and later: use JMX
             */
            ObjectName onRuntimeService;
            try {
                // The runtime service MBean is the entry point of the runtime MBean server; its
                // ServerRuntime attribute leads to the ObjectName of the server being measured.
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
                environment.put(Context.SECURITY_PRINCIPAL, this.user);
                environment.put(Context.SECURITY_CREDENTIALS, password);
                // JMXConnectorFactory looks up the client provider for the URL's protocol under
                // this package prefix, so the connection is served by the WebLogic remote classes.
                environment.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
                        "weblogic.management.remote");
                jmxConnector = JMXConnectorFactory.connect(serviceURL, environment);

                MBeanServerConnection server = jmxConnector.getMBeanServerConnection();

                // ServerRuntime yields the server's runtime ObjectName, and its
                // WorkManagerRuntimes attribute lists one ObjectName per work manager on that
                // server.
                ObjectName o = (ObjectName) server.getAttribute(onRuntimeService, "ServerRuntime");
                ObjectName[] oW = (ObjectName[]) server.getAttribute(o, "WorkManagerRuntimes");

                Object ob = new Object();
                // threadPoolLength and percentageUtilization are not updated inside the
                // work-manager loop, so every work-manager row carries -5 and -5.0 in its second
                // and third fields.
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


                // A null work-manager array ends the call with null rather than an empty list,
                // before any thread-pool figure is read.
                if (oW == null) {
                    if (debug) {
                        System.out.println("getThreadStats: ThreadRT is null... No Measures");
                    }
                    return null;
                }
                // Each work manager adds a row of name, -5, -5.0, pending requests and completed
                // requests, for example "default,-5,-5.0,0,42" after the tag.
                for (int i = 0; i < oW.length; i++) {

                    Object attribute = server.getAttribute(oW[i], "Name");

                    pendingRequestCurrentCount =
                            ((Integer) server.getAttribute(oW[i], "PendingRequests")).intValue();
                    // CompletedRequests arrives as a Long and intValue keeps only its low 32 bits,
                    // so a count above 2147483647 shows up wrapped and possibly negative.
                    servicedRequestTotalCount =
                            ((Long) server.getAttribute(oW[i], "CompletedRequests")).intValue();

                    list.add("eGurkhaWLTHREAD:" + attribute + "," + threadPoolLength + "," +
                             percentageUtilization + "," + pendingRequestCurrentCount + "," +
                             servicedRequestTotalCount);
                }

                // The server's thread pool runtime supplies the pool-wide counters for the final
                // row, which is labelled "ThreadPool" in its name field.
                ObjectName ob1 = (ObjectName) server.getAttribute(o, "ThreadPoolRuntime");
                String attrib = "ThreadPool";

                ExecuteThread[] executeThreads = (ExecuteThread[]) server.getAttribute(ob1, "ExecuteThreads");
                activeExecutiveThreads = executeThreads.length;


                executeThreadCurrentIdleCount =
                        ((Integer) server.getAttribute(ob1, "ExecuteThreadIdleCount")).
                        intValue();
                pendingRequestCurrentCount =
                        ((Integer) server.getAttribute(ob1, "PendingUserRequestCount")).
                        intValue();
                servicedRequestTotalCount =
                        ((Long) server.getAttribute(ob1, "CompletedRequestCount")).intValue();
                // ExecuteThreadTotalCount replaces the -5 placeholder. From here on
                // threadPoolLength holds the real pool size used by the utilization formula.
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

                // Busy threads are the total minus idle and standby. With 20 total, 5 idle and 3
                // standby, 12 are busy and utilization is 12 / 20 * 100 = 60.0. The
                // positive-difference test also keeps the division away from a zero total while
                // the counts are non-negative.
                if (threadPoolLength - (executeThreadCurrentIdleCount + standByThreadCount) > 0) {
                    percentageUtilization =
                            (((double) (threadPoolLength -
                                        (executeThreadCurrentIdleCount + standByThreadCount))) /
                             (threadPoolLength)) * 100;
                } else
                if (((threadPoolLength) - (executeThreadCurrentIdleCount + standByThreadCount)) == 0) {
                    // A difference of exactly zero reports 0; a negative difference leaves
                    // percentageUtilization at its -5 start value.
                    percentageUtilization = 0;
                }
                // The connector is closed before the last row is built because every attribute has
                // already been copied into locals.
                closeConnector(jmxConnector);
                // The pool row's second field is the idle count, whereas the work-manager rows put
                // threadPoolLength there, so the meaning of that column depends on the row's name
                // field.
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
        // Each path of the block above returns, so only versions below 9 reach this block. It uses
        // the typed MBeanHome interface over a JNDI context instead of JMX.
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
                // Only the lookup needs the context, so it is closed at once; home is still used
                // for every query after the close.
                closeContext(ctx);
                // All MBeans of the home are scanned, and only those whose object name type is
                // ExecuteQueueRuntime are measured.
                Set mbeans = home.getAllMBeans();
                Object ob = new Object();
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
                    if (oname.getType().equals("ExecuteQueueRuntime")) {
                        WebLogicObjectName queName =
                                new WebLogicObjectName(oname.getCanonicalName());
                        home.getMBean(queName);
                        Object attrib = bean.getAttribute("Name");
                        // The typed ExecuteQueueRuntimeMBean gives direct getters for the queue
                        // counters read below.
                        ExecuteQueueRuntimeMBean mBean = (ExecuteQueueRuntimeMBean )home.getMBean(oname);
                        try {
                            threadPoolLength = mBean.getExecuteThreadTotalCount();
                            executeThreadCurrentIdleCount =
                                    mBean.getExecuteThreadCurrentIdleCount();
                            pendingRequestCurrentCount =
                                    mBean.getPendingRequestCurrentCount();
                            servicedRequestTotalCount =
                                    mBean.getServicedRequestTotalCount();
                            // The number of stuck threads serves as the hogging count, which
                            // appears only in the debug listing in this path.
                            ExecuteThread[] runtimes = mBean.getStuckExecuteThreads();
                            hoggingThreadCount = runtimes.length;
                            // Standby is fixed at 0 in this path, so the formula below reduces to
                            // (total - idle) / total * 100; 15 total with 6 idle gives 60.0.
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

                            // percentageUtilization is declared outside the loop. When a queue's
                            // difference is negative, the row keeps the previous queue's value, or
                            // 0 for the first queue.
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

                            // One row per queue with name, idle count, utilization, pending and
                            // serviced requests. The long counters print here without being
                            // narrowed.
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
                // The list may be empty when the home holds no execute queues.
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

        // Builds one summary row: the total of pending requests across work managers (version 9
        // and later) or execute queues (below 9), a pipe-joined list of name#completed pairs, and
        // two -5 fields.
        int waitingThreadCount = 0;

        ArrayList list = new ArrayList();
        // Same version rule as getThreadStats: the text before the first dot is parsed, and "none"
        // or unparsable text keeps 9.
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

        // Version 9 and later read work manager runtimes through JMX, and every exit from this
        // block returns.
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
                // connect authenticates with the principal and decoded password placed in the
                // environment; a refusal or a network error throws into the catch below, which
                // returns null.
                jmxConnector = JMXConnectorFactory.connect(serviceURL, environment);

                MBeanServerConnection server = jmxConnector.getMBeanServerConnection();

                ObjectName o = (ObjectName) server.getAttribute(onRuntimeService, "ServerRuntime");
                ObjectName[] oW = (ObjectName[]) server.getAttribute(o, "WorkManagerRuntimes");

                // Fixed at -5 and not recomputed, so the third field of the summary row is always
                // -5.
                long percentageUtilization = -5;

                long pendingRequestCurrentCount = 0;
                Object ob = new Object();
                Object ob1 = new Object();
                String attribut = "";
                // A null work-manager array makes oW.length throw, and the catch below returns
                // null.
                for (int i = 0; i < oW.length; i++) {
                    Integer pendingRequests = (Integer) server.getAttribute(oW[i], "PendingRequests");
                    long pendingRequestCurrentCountInt = -1;
                    // A missing PendingRequests value makes toString throw. continue then skips
                    // that work manager entirely, so it adds neither to the total nor to the name
                    // list.
                    try {
                        pendingRequestCurrentCountInt =
                                Long.parseLong(pendingRequests.toString());
                    } catch (Exception ef) {
                        continue;
                    }
                    // Pending counts are summed as longs: work managers with 3 and 9 pending give
                    // 12.
                    pendingRequestCurrentCount += pendingRequestCurrentCountInt;

                    Long servicedRequests =
                            (Long) server.getAttribute(oW[i], "CompletedRequests");
                    // Each work manager appends "|name#completed". Managers A with 5 and B with 7
                    // completed build "|A#5|B#7", always with a leading pipe.
                    attribut =
                            attribut + "|" + server.getAttribute(oW[i], "Name") + "#" +
                            servicedRequests.toString();
                }
                // attribut starts as "" and is only appended to, so this turns a server with no
                // counted work managers into the literal "none".
                if (attribut == null || attribut.length() == 0) {
                    attribut = "none";
                }

                closeConnector(jmxConnector);
                // The finished row reads like 12,|A#5|B#7,-5,-5 after the tag; the closing -5 is
                // appended as an int, so it prints without a decimal.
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
        // Only versions below 9 reach this point, because each path of the JMX block above
        // returns.
        if (versionNumOnly >= 9 && list != null && list.size() != 0) {
            return null;
        }

        // Below version 9, the same summary row is built from execute queues found through
        // MBeanHome.
        Context ctx = null;
        try {
            String url = protocol + "://" + host + ":" + portNumber;
            ctx = getInitialContext(url, user, password);
            MBeanHome home =
                    (MBeanHome) ctx.lookup("weblogic.management.home." +
                    serveName);
            closeContext(ctx);
            // Every MBean of the home is scanned, and only names of type ExecuteQueueRuntime are
            // processed.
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
                    if (mbean == null) {
                        if (debug) {
                            System.out.println("WeblogicTestStats : " +
                                    "Exception thrown while processing MBeans");
                        }
                    }
                    // Attributes are read by name through the generic getAttribute, so values
                    // arrive as Object and are turned into numbers through their text form.
                    ob = mbean.getAttribute("PendingRequestCurrentCount");
                    long pendingRequestCurrentCountInt = -1;
                    try {
                        // A pending value whose text is not a long skips the queue before its
                        // name#count pair is appended, which keeps the total and the list
                        // consistent.
                        pendingRequestCurrentCountInt = Long.parseLong(ob.
                                toString());
                    } catch (Exception ef) {
                        continue;
                    }
                    pendingRequestCurrentCount +=
                            pendingRequestCurrentCountInt;
                    ob1 = mbean.getAttribute("ServicedRequestTotalCount");
                    // Same "|name#count" accumulation as the JMX path, with
                    // ServicedRequestTotalCount as the count.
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

        // Reads heap, nursery, garbage-collection and processor-load figures through MBeanHome
        // only, with no version switch. getWLJVMRockitTestUsingJMX yields the same row layout
        // through JMX.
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
        // The three catches separate an unknown server name, an unreachable server and any other
        // failure. NameNotFoundException and CommunicationException both extend NamingException,
        // so Java requires them to come before the general Exception catch.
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
            // Only MBeans of type JRockitRuntime are returned. A server running another JVM gives
            // an empty set and an empty list, not null.
            Set mbeans = home.getMBeansByType("JRockitRuntime");
            if (mbeans.size() == 0) {
                if (debug) {
                    System.out.println("WLJrockitTestStats  " + serveName +
                                       " has no JRockitRuntime");
                }
            }
            for (Iterator it = mbeans.iterator(); it.hasNext(); ) {
                JRockitRuntimeMBean jmbean = (JRockitRuntimeMBean) it.next();
                // One row per runtime: total heap, used heap, free heap, total nursery size,
                // garbage-collection count, garbage-collection time and processor load, in that
                // order.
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

	public ArrayList getWLJVMRockitTestUsingJMX(String wlsPort,
			String wlsPort2, String userName, String password,
			String SERVER_NAME, String PROTOCOL) {

		// JMX counterpart of getWLJrockitTestStats. The first parameter serves as the host in the
		// service URL, and the second is parsed as the port.
		ArrayList retObject = new ArrayList();
		int wls_port = 0;
		JMXConnector conn = null;
		try {
			wls_port = Integer.parseInt(wlsPort2);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}

		password = decrypt(password);
		ObjectName service = null;

		if (SERVER_NAME == null || SERVER_NAME.equals("")) {
			SERVER_NAME = "localhome";
		}

		try {

			// The server name is placed into the ObjectName text unescaped, so a name containing a
			// comma or an equals sign can make construction throw and the method return null.
			service = new ObjectName("com.bea:Name=" + SERVER_NAME
					+ ",Type=ServerRuntime");
		} catch (MalformedObjectNameException e) {
			if (debug) {

				System.out
						.println("MalformedObjectNameException in getWLJVMRockitTestUsingJMX(): "
								+ e.toString());
				e.printStackTrace();

			}

			closeConnector(conn);

			return null;
		} catch (Exception ee) {

			if (debug) {

				System.out
						.println(" Exception: getWLJVMRockitTestUsingJMX()"
								+ ee.toString());
				ee.printStackTrace();

			}
			closeConnector(conn);
			return null;
		}

		try {
			closeConnector(conn);

			JMXServiceURL url = new JMXServiceURL(PROTOCOL, wlsPort, wls_port,
					"/jndi/weblogic.management.mbeanservers.runtime");

			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, userName);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
					"weblogic.management.remote");
			// An authentication or network failure here throws into the catch below, which returns
			// the still-empty list rather than null.
			conn = JMXConnectorFactory.connect(url, h);

			MBeanServerConnection mbsc = conn.getMBeanServerConnection();

			if (debug) {
				System.out
						.println("getWLJVMRockitTestUsingJMX. This is after establishing the connection "
								+ mbsc);

			}

			String serverName = (String) mbsc.getAttribute(service, "Name");

			// JVMRuntime names the server's JVM runtime MBean, and its Type attribute tells which
			// kind of JVM runtime it is.
			ObjectName miscRuntime = (ObjectName) mbsc.getAttribute(service,
					"JVMRuntime");

			String jvmVendor = (String) mbsc.getAttribute(miscRuntime, "Type");

			// Only a JRockitRuntime type produces a row; any other JVM leaves the list empty.
			if (jvmVendor.equalsIgnoreCase("JRockitRuntime")) {

				// Prefixing "" turns each attribute into text, so a null value becomes the string
				// "null" rather than throwing.
				String javaVMTotalHeapSize = "" + mbsc.getAttribute(miscRuntime,
						"TotalHeap");

				String javaVMUsedHeapSize = "" + mbsc.getAttribute(miscRuntime,
						"UsedHeap");

				String javaVMFreeHeapSize = "" + mbsc.getAttribute(miscRuntime,
						"FreeHeap");

				String javaVMTotalNurserySize = "" + mbsc.getAttribute(miscRuntime,
						"TotalNurserySize");

				String javaVMTotalGarbageCollectionCount = "" + mbsc.getAttribute(
						miscRuntime, "TotalGarbageCollectionCount");

				String javaVMTotalGarbageCollectionTime = "" + mbsc.getAttribute(
						miscRuntime, "TotalGarbageCollectionTime");

				String javaVMJvmProcessorLoad = "" + mbsc.getAttribute(
						miscRuntime, "JvmProcessorLoad");

				 retObject.add("WLJrockitTest:" + javaVMTotalHeapSize + "," +
				 javaVMUsedHeapSize + "," + javaVMFreeHeapSize + "," +
				 javaVMTotalNurserySize + "," +
				 javaVMTotalGarbageCollectionCount + "," +
				 javaVMTotalGarbageCollectionTime + "," +
				 javaVMJvmProcessorLoad);

			}
			closeConnector(conn);

		} catch (Exception e) {
			if (debug) {
				System.out.println("Vantor exception  :" + e.toString());
				e.printStackTrace();
			}
			closeConnector(conn);

		}
		return retObject;
	}

	public ArrayList getWLServletTest(String wlsPort, String wlsPort2,
			String userName, String password, String SERVER_NAME, String PROTOCOL) {

		// Lists per-servlet timing through MBeanHome. As in main's call, the first parameter is
		// the host and the second the port.
		Object serv = null;
		ArrayList retObject = new ArrayList();
		Context ctx = null;
		int wls_port = 0;

		if ((SERVER_NAME == null) || (SERVER_NAME.equals(""))) {
			SERVER_NAME = "localhome";
		}

		try {
			wls_port = Integer.parseInt(wlsPort2);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}

		String PROVIDER_URL = new String(PROTOCOL + "://" + wlsPort + ":"
				+ wls_port);

		MBeanHome home = null;
		try {

			password = decrypt(password);
			// Get the Weblogic Initial Context
			ctx = getInitialContext(PROVIDER_URL, userName, password);

			// Get the MBeanHome
			home = (MBeanHome) ctx.lookup("weblogic.management.home."
					+ SERVER_NAME);

			// Close the Context
			closeContext(ctx);

		} catch (NameNotFoundException nnfe) {
			if (debug) {

				System.out
						.println("getWLServletTest : Please check the URL. Server name <b>"
								+ SERVER_NAME + "</b> is not found");
				nnfe.printStackTrace();
			}

			// Every failure before the home is obtained closes the context, which may still be
			// null, and returns null.
			closeContext(ctx);
			return null;

		} catch (CommunicationException ce)

		{
			if (debug) {
				System.out.println("getWLServletTest : There is no server running at t3://"
						+ wlsPort + ":" + wls_port);
				ce.printStackTrace();
			}
			closeContext(ctx);
			return null;

		} catch (Exception exp) {
			if (debug) {
				System.out
						.println("getWLServletTest : Exception thrown while creating the Weblogic Context");

				exp.printStackTrace();
			}

			closeContext(ctx);
			return null;

		}

		try {
			// Get the Collection of ServletRuntimeMBean objects
			Set sts = home.getMBeansByType("ServletRuntime");

			if (sts.size() == 0) {
				if (debug) {
					System.out.println("WLServletTest  " + SERVER_NAME
							+ " has no Servlets");
				}

			}

			// Step down the Collection, processing each Servlet
			for (Iterator it = sts.iterator(); it.hasNext();) {
				// Each ServletRuntime MBean is one servlet of a deployed web application, with its
				// name and context path read separately.
				ServletRuntimeMBean srm = (ServletRuntimeMBean) it.next();
				String beanName = srm.getServletName();

				// Names that begin or end with an asterisk, and servlets of the console web
				// application, produce no row.
				if (beanName.startsWith("*") || beanName.endsWith("*")) {
					continue;
				} else if (beanName.startsWith("weblogic.management.console.webapp")) {
					continue;
				} else {

					// Join the context path and servlet name with a single slash
					String wURI = srm.getContextPath();
					// Joins path and name with exactly one slash: "/shop" and "Cart" give
					// "/shop/Cart", while "/shop/" and "Cart", or "/shop" and "/Cart", are joined
					// as they are.
					if (beanName != null && wURI != null
							&& wURI.endsWith("/") == false
							&& beanName.startsWith("/") == false)
						wURI = wURI + "/";

					// After the joined URI come the highest, lowest and total execution time, the
					// invocation count and the reload count.
					retObject.add("WLServletTest:" + wURI + beanName + ","
							+ srm.getExecutionTimeHigh()
							 + "," + srm.getExecutionTimeLow() + ","
							 + srm.getExecutionTimeTotal() + ","
							 + srm.getInvocationTotalCount() + ","
							 + srm.getReloadTotalCount());
				}

			}

			return retObject;
		} catch (Exception exp) {
			if (debug) {
				exp.printStackTrace();

				System.out
						.println("WLServletTest: Exception thrown while processing MBeans<br>"
								+ exp);

			}
			closeContext(ctx);
			return null;
		}
	}

	public ArrayList getWLServletTestUsingJMX(String host, String portNo,
			String userName, String password, String SERVER_NAME,
			String PROTOCOL) {

		// JMX counterpart of getWLServletTest. It walks applications, their components and the
		// servlets of each web-app component, producing the same row layout.
		ArrayList retObject = new ArrayList();
		int wls_port = 0;
		JMXConnector conn = null;
		try {
			wls_port = Integer.parseInt(portNo);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}
		password = decrypt(password);
		ObjectName service = null;

		if (SERVER_NAME == null || SERVER_NAME.equals("")) {
			SERVER_NAME = "localhome";
		}

		try {

			service = new ObjectName("com.bea:Name=" + SERVER_NAME
					+ ",Type=ServerRuntime");
		} catch (MalformedObjectNameException e) {
			if (debug) {

				System.out
						.println("MalformedObjectNameException in getWLServletTestUsingJMX(): "
								+ e.toString());
				e.printStackTrace();

			}

			closeConnector(conn);

			return null;
		} catch (Exception ee) {

			if (debug) {

				System.out
						.println(" Exception: getWLServletTestUsingJMX()"
								+ ee.toString());
				ee.printStackTrace();

			}
			closeConnector(conn);
			return null;
		}

		try {
			closeConnector(conn);

			// The host parameter and the parsed port form the service URL; a connection failure
			// throws into the outer catch and returns the empty list.
			JMXServiceURL url = new JMXServiceURL(PROTOCOL, host, wls_port,
					"/jndi/weblogic.management.mbeanservers.runtime");

			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, userName);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
					"weblogic.management.remote");
			conn = JMXConnectorFactory.connect(url, h);

			MBeanServerConnection mbsc = conn.getMBeanServerConnection();

			ObjectName[] components = null;
			ObjectName[] servlets = null;
			// The walk runs ServerRuntime, then ApplicationRuntimes, then ComponentRuntimes, then
			// the Servlets of each WebAppComponentRuntime component.
			ObjectName[] applications = (ObjectName[]) mbsc
					.getAttribute(service, "ApplicationRuntimes");
			for (ObjectName application : applications) {
				components = (ObjectName[]) mbsc
						.getAttribute(application, "ComponentRuntimes");

				int length = components.length;

				for (int inComp = 0; inComp < length; inComp++) {

					String componentName = (String) mbsc.getAttribute(
							components[inComp], "Name");

					// Only components whose Name begins with the server name are examined; the
					// others are skipped before their Type is read.
					if (!componentName.startsWith(SERVER_NAME))
						continue;

					String componentType = (String) mbsc.getAttribute(
							components[inComp], "Type");

					// The Type attribute picks out web-app components; components of other types
					// are skipped.
					if (componentType.toString().equals(
							"WebAppComponentRuntime")) {

						servlets = (ObjectName[]) mbsc
								.getAttribute(components[inComp],
										"Servlets");

						int abc = servlets.length;

						for (int inServlet = 0; inServlet < abc; inServlet++) {
							String aName = (String) mbsc.getAttribute(
									servlets[inServlet], "Name");

							String aPath = (String) mbsc.getAttribute(
									servlets[inServlet], "ContextPath");

							Object ExecutionTimeAverage = mbsc
									.getAttribute(servlets[inServlet],
											"InvocationTotalCount");

							Object highTime = mbsc.getAttribute(
									servlets[inServlet],
									"ExecutionTimeHigh");
							Object lowTime = mbsc.getAttribute(
									servlets[inServlet],
									"ExecutionTimeLow");
							Object ExecutionTimeTotal = mbsc.getAttribute(
									servlets[inServlet],
									"ExecutionTimeTotal");

							Object InvocationTotalCount = mbsc
									.getAttribute(servlets[inServlet],
											"InvocationTotalCount");

							Object ReloadTotalCount = mbsc.getAttribute(
									servlets[inServlet],
									"ReloadTotalCount");

							if (debug) {
								System.out.println(" Servlet Name: "
										+ aName + "->" + aPath + "<br>");
							}
							// Same exclusions as getWLServletTest: names starting or ending with
							// an asterisk, and console servlets, produce no row, although their
							// attributes have already been read.
							if (aName.startsWith("*") || aName.endsWith("*")) {
								continue;
							} else if (aName.startsWith("weblogic.management.console.webapp")) {
								continue;
							} else {
								if (debug) {

									System.out
											.println("ServletName            : "
													+ aName);
									System.out
											.println("ExecutionTimeAverage : "
													+ ExecutionTimeAverage);
									System.out
											.println("ExecutionTimeHigh    : "
													+ highTime);
									System.out
											.println("ExecutionTimeLow   : "
													+ lowTime);
									System.out
											.println("ExecutionTimeTotal     : "
													+ ExecutionTimeTotal);
									System.out
											.println("InvocationTotalCount   : "
													+ InvocationTotalCount);
									System.out
											.println("ReloadTotalCount       : "
													+ ReloadTotalCount);

								}
								// Join the context path and servlet name with a single slash
								String wURI = aPath;
								// Same single-slash join as the MBeanHome variant, so URIs from
								// both variants match.
								if (aName != null
										&& wURI != null
										&& wURI.endsWith("/") == false
										&& aName.startsWith("/") == false)
									wURI = wURI + "/";

								// The timing values are appended as returned objects, so each
								// prints through its own toString and a null prints as "null".
								retObject.add("WLServletTest:" + wURI
										+ aName + "," + highTime + ","
										+ lowTime + ","
										+ ExecutionTimeTotal + ","
										+ InvocationTotalCount + ","
										+ ReloadTotalCount

								);

							}

						} // Servlet Loop
					}
				} // components loop

			}

			closeConnector(conn);

		} catch (Exception e) {
			if (debug) {
				System.out.println("Vantor exception  :" + e.toString());
				e.printStackTrace();
			}
			// A failure part way through keeps the rows already added; the list is returned,
			// possibly partial or empty.
			closeConnector(conn);

		}
		return retObject;
	}

	public ArrayList getWLWebAppsTest(String wlsPort, String wlsPort2,
			String userName, String password, String SERVER_NAME, String PROTOCOL) {

		// Reports session counters for each web application through MBeanHome; host and port
		// arrive as the first two parameters.
		Object serv = null;
		ArrayList retObject = new ArrayList();

		Context ctx = null;
		int wls_port = 0;
		if ((SERVER_NAME == null) || (SERVER_NAME.equals(""))) {
			SERVER_NAME = "localhome";
		}

		try {
			wls_port = Integer.parseInt(wlsPort2);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}

		String PROVIDER_URL = new String(PROTOCOL + "://" + wlsPort + ":"
				+ wls_port);

		MBeanHome home = null;
		try {

			password = decrypt(password);
			// Get the Weblogic Initial Context
			ctx = getInitialContext(PROVIDER_URL, userName, password);

			// Get the MBeanHome
			home = (MBeanHome) ctx.lookup("weblogic.management.home."
					+ SERVER_NAME);

			// Close the Context
			closeContext(ctx);

		} catch (NameNotFoundException nnfe) {
			if (debug) {

				System.out
						.println("getWLServletTest : Please check the URL. Server name <b>"
								+ SERVER_NAME + "</b> is not found");
				nnfe.printStackTrace();
			}

			// Each lookup failure closes the context and returns null before any web application
			// is read.
			closeContext(ctx);
			return null;

		} catch (CommunicationException ce)

		{
			if (debug) {
				System.out.println("getWLWebAppsTest : There is no server running at t3://"
						+ wlsPort + ":" + wls_port);
				ce.printStackTrace();
			}
			closeContext(ctx);
			return null;

		} catch (Exception exp) {
			if (debug) {
				System.out
						.println("getWLServletTest : Exception thrown while creating the Weblogic Context");

				exp.printStackTrace();
			}

			closeContext(ctx);
			return null;

		}

		try {

			// Parse the server's version string; fails if the vendor field is missing
			ServerRuntimeMBean spr = (ServerRuntimeMBean) home
					.getMBeansByType("ServerRuntime").iterator().next();
			String imp = spr.getWeblogicVersion();

			// Each step drops text up to the next space: placeholder text "W X Y Z" becomes "X Y
			// Z", then "Y Z", and the last call takes "Y". With fewer than three spaces, indexOf
			// returns -1, substring(0, -1) throws, and the method returns null.
			String subVendor = imp.substring(imp.indexOf(" ") + 1,
					imp.length());
			subVendor = subVendor.substring(subVendor.indexOf(" ") + 1,
					subVendor.length());
			subVendor.substring(0, subVendor.indexOf(" "));

			// Get the Collection of WebAppComponentRuntimeMBean objects
			Set sts = home.getMBeansByType("WebAppComponentRuntime");
			if (sts.size() == 0) {
				if (debug) {
					System.out.println("getWLWebAppsTest  " + SERVER_NAME
							+ " has no EJBs deployed");
				}

			}

			// Step down the Collection, processing each web application
			for (Iterator it = sts.iterator(); it.hasNext();) {
				// Each WebAppComponentRuntime MBean is one deployed web application on the server.
				WebAppComponentRuntimeMBean srm = (WebAppComponentRuntimeMBean) it
						.next();
				// A leading underscore is removed below, so "_shop" is reported as "shop"; only
				// the first underscore is stripped.
				String beanName = srm.getName();

				// strip off leading _ in WebAppComponent name
				if (beanName != null && beanName.startsWith("_"))
					beanName = beanName.substring(1);

				// This tag is followed by a space before the name, unlike the other tags in the
				// class. The fields are name, open sessions now, highest open sessions, total
				// sessions opened and the invalidation interval in seconds.
				retObject.add("WLWebAppsTest: "

				+ beanName + "," + srm.getOpenSessionsCurrentCount()
						+ "," + srm.getOpenSessionsHighCount() + ","
						+ srm.getSessionsOpenedTotalCount() + ","
						+ srm.getSessionInvalidationIntervalSecs());

			}

			return retObject;
		} catch (Exception exp) {
			if (debug) {
				exp.printStackTrace();

				System.out
						.println("getWLWebAppsTest : Exception thrown while processing MBeans<br>"
								+ exp);

			}
			closeContext(ctx);
			return null;
		}

	}

	public ArrayList getWLWebAppsTestUsingJMX(String wlsPort, String wlsPort2,
			String userName, String password, String SERVER_NAME, String PROTOCOL) {

		// JMX counterpart of getWLWebAppsTest. It walks applications and their components and
		// keeps only WebAppComponentRuntime components.
		ArrayList retObject = new ArrayList();
		int wls_port = 0;
		JMXConnector conn = null;
		try {
			wls_port = Integer.parseInt(wlsPort2);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}

		password = decrypt(password);
		ObjectName service = null;

		if (SERVER_NAME == null || SERVER_NAME.equals("")) {
			SERVER_NAME = "localhome";
		}

		try {

			service = new ObjectName("com.bea:Name=" + SERVER_NAME
					+ ",Type=ServerRuntime");
		} catch (MalformedObjectNameException e) {
			if (debug) {

				System.out
						.println("MalformedObjectNameException in getWLWebAppsTestUsingJMX(): "
								+ e.toString());
				e.printStackTrace();

			}

			closeConnector(conn);

			return null;
		} catch (Exception ee) {

			if (debug) {

				System.out
						.println(" Exception: getWLWebAppsTestUsingJMX()"
								+ ee.toString());
				ee.printStackTrace();

			}
			closeConnector(conn);
			return null;
		}

		try {
			closeConnector(conn);

			JMXServiceURL url = new JMXServiceURL(PROTOCOL, wlsPort, wls_port,
					"/jndi/weblogic.management.mbeanservers.runtime");

			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, userName);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
					"weblogic.management.remote");
			// connect uses the decoded password. A refused login throws into the outer catch,
			// which closes the connector and returns the empty list.
			conn = JMXConnectorFactory.connect(url, h);

			MBeanServerConnection mbsc = conn.getMBeanServerConnection();

			ObjectName[] components = null;
			ObjectName[] applications = (ObjectName[]) mbsc
					.getAttribute(service, "ApplicationRuntimes");
			for (ObjectName application : applications) {
				components = (ObjectName[]) mbsc
						.getAttribute(application, "ComponentRuntimes");

				int length = components.length;

				for (int inComp = 0; inComp < length; inComp++) {

					String componentType = (String) mbsc.getAttribute(
							components[inComp], "Type");

					if (componentType.toString().equals(
							"WebAppComponentRuntime")) {

						String beanName = (String) mbsc.getAttribute(
								components[inComp], "Name");

						// strip off leading _ in WebAppComponent name
						if (beanName != null && beanName.startsWith("_"))
							beanName = beanName.substring(1);

						// The four counters are cast to Integer. A value of another type throws
						// ClassCastException, which the outer catch absorbs, returning the rows
						// built before it.
						Integer openSessionsCurrentCount = (Integer) mbsc
								.getAttribute(components[inComp],
										"OpenSessionsCurrentCount");
						Integer openSessionsHighCount = (Integer) mbsc
								.getAttribute(components[inComp],
										"OpenSessionsHighCount");
						Integer SessionsOpenedTotalCount = (Integer) mbsc
								.getAttribute(components[inComp],
										"SessionsOpenedTotalCount");
						Integer SessionInvalidationIntervalSecs = (Integer) mbsc
								.getAttribute(components[inComp],
										"SessionInvalidationIntervalSecs");

						// The trailing empty strings add nothing, so the row matches the MBeanHome
						// variant field for field, including the space after the tag.
						retObject.add("WLWebAppsTest: " + beanName + ","
								+ openSessionsCurrentCount + ","
								+ openSessionsHighCount + ","
								+ SessionsOpenedTotalCount + ","
								+ SessionInvalidationIntervalSecs + ""
								+ "");

					}
				}

			}

			closeConnector(conn);

		} catch (Exception e) {
			if (debug) {
				System.out.println("Vantor exception  :" + e.toString());
				e.printStackTrace();
			}
			closeConnector(conn);

		}
		return retObject;
	}

	public ArrayList getWLJDBCTest(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		// Reports each JDBC connection pool through MBeanHome; a failure during lookup or while
		// reading returns null.
		MBeanHome mbeanhome = null;
		ArrayList tb = new ArrayList();
		Context ctx = null;
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		} catch (NumberFormatException exp) {

			exp.printStackTrace();
			return null;
		}

		try {
			String plainpwd = decrypt(szPassword);

			ctx = getInitialContext(szProtocol + "://" + szHostName + ":" + nWeblogic_Port, szUserName, plainpwd);

			mbeanhome = (MBeanHome) ctx.lookup("weblogic.management.home." + szServerName);
			closeContext(ctx);
		} catch (NameNotFoundException namexp) {
			if (debug) {
				System.out.println("getWLServletTest : Please check the URL. Server name <b>" + szServerName + "</b> is not found");
				namexp.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (CommunicationException ce) {
			if (debug) {
				System.out.println("getWLJDBCTest : There is no server running at t3://" + szHostName + ":" + nWeblogic_Port);
				ce.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (Exception exp) {
			if (debug) {
				System.out.println("getWLServletTest : Exception thrown while creating the Weblogic Context");
				exp.printStackTrace();
			}

			closeContext(ctx);
			return null;
		}

		try {
			// One JDBCConnectionPoolRuntime MBean per pool; an empty set only prints under debug
			// and gives an empty list.
			Set set = mbeanhome.getMBeansByType("JDBCConnectionPoolRuntime");
			if (set.size() == 0)
				if (debug) {
					System.out.println("WLJDBCTest " + szServerName + " has no JDBC pools");
				}
			for (Iterator iter = set.iterator(); iter.hasNext();) {

				JDBCConnectionPoolRuntimeMBean jdbcpool = (JDBCConnectionPoolRuntimeMBean) iter.next();
				// Field order after the name: waiting for connection now, max capacity, active
				// now, pool state, failures to reconnect, connections total, connection delay,
				// leaked connections, active high, waiting high and wait seconds high.
				tb.add("WLJDBCTest:" + jdbcpool.getName() + "," + jdbcpool.getWaitingForConnectionCurrentCount() + "," + jdbcpool.getMaxCapacity() + ","
						+ jdbcpool.getActiveConnectionsCurrentCount() + "," + jdbcpool.getPoolState() + "," + jdbcpool.getFailuresToReconnectCount() + ","
						+ jdbcpool.getConnectionsTotalCount() + "," + jdbcpool.getConnectionDelayTime() + "," + jdbcpool.getLeakedConnectionCount() + ","
						+ jdbcpool.getActiveConnectionsHighCount() + "," + jdbcpool.getWaitingForConnectionHighCount() + "," + jdbcpool.getWaitSecondsHighCount());
			}

			return tb;
		} catch (Exception exp) {
			if (debug) {
				exp.printStackTrace();
				System.out.println("WLJDBCTest : Exception thrown while processing MBeans<br>" + exp);
			}

			closeContext(ctx);
			return null;
		}
	}


	public ArrayList getWLConnectorTest(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		// Reports each connection pool of each connector service runtime through MBeanHome; lookup
		// or read failures return null.
		MBeanHome mbeanhome = null;
		ArrayList tb = new ArrayList();
		Context ctx = null;
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		} catch (NumberFormatException exp) {
			exp.printStackTrace();
			return null;
		}
		try {
			String plainpwd = decrypt(szPassword);
			ctx = getInitialContext(szProtocol + "://" + szHostName + ":" + nWeblogic_Port, szUserName, plainpwd);
			mbeanhome = (MBeanHome) ctx.lookup("weblogic.management.home." + szServerName);
			closeContext(ctx);
		} catch (NameNotFoundException namexp) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLConnectorTest : Please check the URL. Server name <b>" + szServerName + "</b> is not found");
				namexp.printStackTrace();
			}
			closeContext(ctx);
			return null;
		} catch (CommunicationException ce) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLConnectorTest : There is no server running at t3://" + szHostName + ":" + nWeblogic_Port);
				ce.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (Exception exp) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLConnectorTest : Exception thrown while creating the Weblogic Context");
				exp.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}

		try {
			Set set = mbeanhome.getMBeansByType("ConnectorServiceRuntime");
			if (set.size() == 0)
				if (debug) {
					System.out.println("WLConnectorTest  " + szServerName + " has no WLConnectors");
				}
			Iterator iter = set.iterator();

			while (iter.hasNext()) {
				ConnectorServiceRuntimeMBean connectormbean = (ConnectorServiceRuntimeMBean) iter.next();
				// A connector service can hold several pools, so rows are produced per pool, not
				// per service, and a service without pools adds no row.
				ConnectorConnectionPoolRuntimeMBean connectorpool[] = connectormbean.getConnectionPools();
				for (int j = 0; j < connectorpool.length; j++) {
					ConnectorConnectionPoolRuntimeMBean cpool = connectorpool[j];

					// Field order after the pool name matches getWLConnectorTestUsingJMX: active
					// now, active high, created, destroyed, matched, rejected, free now, free
					// high, recycled and max capacity.
					tb.add("WLConnectorTest:" + cpool.getPoolName() + "," + cpool.getActiveConnectionsCurrentCount() + "," + cpool.getActiveConnectionsHighCount() + ","
							+ cpool.getConnectionsCreatedTotalCount() + "," + cpool.getConnectionsDestroyedTotalCount() + "," + cpool.getConnectionsMatchedTotalCount() + ","
							+ cpool.getConnectionsRejectedTotalCount() + "," + cpool.getFreeConnectionsCurrentCount() + "," + cpool.getFreeConnectionsHighCount() + ","
							+ cpool.getRecycledTotal() + "," + cpool.getMaxCapacity());
				}
			}

			return tb;
		} catch (Exception exp) {
			if (debug) {
				exp.printStackTrace();
				System.out.println("WLLocalHelper:getWLConnectorTest : Exception thrown while processing MBeans" + exp);
			}
			closeContext(ctx);
			return null;
		}
	}

	public ArrayList getWLConnectorTestUsingJMX(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		// JMX counterpart of getWLConnectorTest that reads the same counters by attribute name.
		ArrayList tb = new ArrayList();
		JMXConnector serverConnection = null;
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		} catch (NumberFormatException exp) {
			exp.printStackTrace();
			return null;
		}
		
		String plainpwd = decrypt(szPassword);

		
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		ObjectName service = null;
		try {
			service = new ObjectName((new StringBuilder("com.bea:Name=")).append(szServerName).append(",Type=ServerRuntime").toString());
		} catch (MalformedObjectNameException malformedobjectnameexception) {
			if (debug) {
				System.out.println((new StringBuilder("MalformedObjectNameException in getWLConnectorTestUsingJMX(): ")).append(malformedobjectnameexception.toString()).toString());
				malformedobjectnameexception.printStackTrace();
			}
			closeConnector(serverConnection);
			return null;
		} catch (Exception exe) {
			if (debug) {
				System.out.println((new StringBuilder(" Exception: getWLConnectorTestUsingJMX()")).append(exe.toString()).toString());
				exe.printStackTrace();
			}
			closeConnector(serverConnection);
			return null;
		}
		try {
			closeConnector(serverConnection);
			JMXServiceURL serviceURL = new JMXServiceURL(szProtocol, szHostName, nWeblogic_Port, (new StringBuilder("/jndi/")).append("weblogic.management.mbeanservers.runtime").toString());
			Hashtable env = new Hashtable();
			// These literal keys are the values of Context.SECURITY_PRINCIPAL,
			// Context.SECURITY_CREDENTIALS and JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, so
			// the environment matches the other JMX getters.
			env.put("java.naming.security.principal", szUserName);
			env.put("java.naming.security.credentials", plainpwd);
			env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
			serverConnection = JMXConnectorFactory.connect(serviceURL, env);
			MBeanServerConnection mbsc = serverConnection.getMBeanServerConnection();
			// ConnectorServiceRuntime is a single ObjectName whose ConnectionPools attribute lists
			// the pools. Each pool's ConnectorConnectionPoolRuntime attribute is then read as a
			// further array.
			ObjectName sr = (ObjectName) mbsc.getAttribute(service, "ConnectorServiceRuntime");
			ObjectName cpools[] = (ObjectName[]) mbsc.getAttribute(sr, "ConnectionPools");
			int cpoolslength = cpools.length;
			if (debug) {
				System.out.println((new StringBuilder(" ConnectionPools  length :")).append(cpoolslength).toString());
			}
			for (int i = 0; i < cpoolslength; i++) {
				ObjectName ccrtlist[] = (ObjectName[]) mbsc.getAttribute(cpools[i], "ConnectorConnectionPoolRuntime");
				int cpoolRuntimeListlength = ccrtlist.length;
				for (int j = 0; j < cpoolRuntimeListlength; j++) {
					// Appending to a StringBuilder turns each attribute into text, with a null
					// value appearing as "null".
					String cpoolName = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "Name")).toString();
					String ActiveConnectionsCurrentCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ActiveConnectionsCurrentCount")).toString();
					String ActiveConnectionsHighCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ActiveConnectionsHighCount")).toString();
					String ConnectionsCreatedTotalCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ConnectionsCreatedTotalCount")).toString();
					String ConnectionsDestroyedTotalCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ConnectionsDestroyedTotalCount")).toString();
					String ConnectionsMatchedTotalCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ConnectionsMatchedTotalCount")).toString();
					String ConnectionsRejectedTotalCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ConnectionsRejectedTotalCount")).toString();
					String FreeConnectionsCurrentCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "FreeConnectionsCurrentCount")).toString();
					String FreeConnectionsHighCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "FreeConnectionsHighCount")).toString();
					// TransactionSupport goes to the debug listing but is not part of the row.
					String TransactionSupport = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "TransactionSupport")).toString();
					String RecycledTotal = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "RecycledTotal")).toString();
					String MaxCapacity = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "MaxCapacity")).toString();
					if (debug) {
						System.out.println((new StringBuilder(" Measures for ")).append(cpoolName).append("").toString());
						System.out.println((new StringBuilder(" Active connections current count     : ")).append(ActiveConnectionsCurrentCount).toString());
						System.out.println((new StringBuilder(" Active connections high count        : ")).append(ActiveConnectionsHighCount).toString());
						System.out.println((new StringBuilder(" Connections created total count      : ")).append(ConnectionsCreatedTotalCount).toString());
						System.out.println((new StringBuilder(" Connections destroyed total count    : ")).append(ConnectionsDestroyedTotalCount).toString());
						System.out.println((new StringBuilder(" Connections matched total count      : ")).append(ConnectionsMatchedTotalCount).toString());
						System.out.println((new StringBuilder(" Connections rejected total count     : ")).append(ConnectionsRejectedTotalCount).toString());
						System.out.println((new StringBuilder(" Free connections current             : ")).append(FreeConnectionsCurrentCount).toString());
						System.out.println((new StringBuilder(" Free connections high count          : ")).append(FreeConnectionsHighCount).toString());
						System.out.println((new StringBuilder(" Supports transaction                 : ")).append(TransactionSupport).toString());
						System.out.println((new StringBuilder(" Recycled connections total count     : ")).append(RecycledTotal).toString());
					}
					tb.add((new StringBuilder("WLConnectorTest:")).append(cpoolName).append(",").append(ActiveConnectionsCurrentCount).append(",").append(ActiveConnectionsHighCount).append(",").append(ConnectionsCreatedTotalCount).append(",").append(ConnectionsDestroyedTotalCount).append(",").append(ConnectionsMatchedTotalCount).append(",").append(ConnectionsRejectedTotalCount).append(",").append(FreeConnectionsCurrentCount).append(",").append(FreeConnectionsHighCount).append(",").append(RecycledTotal).append(",").append(MaxCapacity).toString());
				}

			}

			closeConnector(serverConnection);
		} catch (Exception exp) {
			if (debug) {
				System.out.println((new StringBuilder("Sentrix exception  :")).append(exp.toString()).toString());
				exp.printStackTrace();
			}
			closeConnector(serverConnection);
		}
		return tb;
	}

	public ArrayList getWLSecurityTest(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		// Reports user-lockout counters of the default security realm through MBeanHome.
		MBeanHome mbeanhome = null;
		Context ctx = null;
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		ArrayList tb = new ArrayList();
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		}catch (NumberFormatException numberformatexception) {
			numberformatexception.printStackTrace();
			return null;
		}

		try {
			String plainpwd = decrypt(szPassword);
			ctx = getInitialContext(szProtocol + "://" + szHostName + ":" + nWeblogic_Port, szUserName, plainpwd);
			mbeanhome = (MBeanHome) ctx.lookup("weblogic.management.home." + szServerName);
			closeContext(ctx);
		} catch (NameNotFoundException namexp) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLSecurityTest : Please check the URL. Server name <b>" + szServerName + "</b> is not found");
				namexp.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (CommunicationException ce) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLSecurityTest : There is no server running at t3://" + szHostName + ":" + nWeblogic_Port);
				ce.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (Exception exp) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLSecurityTest : Exception thrown while creating the Weblogic Context");
				exp.printStackTrace();
			}

			closeContext(ctx);
			return null;
		}

		try {
			// Only the first SecurityConfigurationConfig MBean is used; an empty set leaves the
			// list empty.
			Set set = mbeanhome.getMBeansByType("SecurityConfigurationConfig");
			if (set.size() == 0)
				if (debug) {
					System.out.println("SecurityTest  " + szServerName + " has no SecurityConfigurations");
				}
			if (set != null && !set.isEmpty()) {
				Object obj = set.iterator().next();
				// An element of another class is reported under debug and no row is added.
				if (!(obj instanceof SecurityConfigurationMBean)) {
					if (debug) {
						System.out.println("Some problem.....occured ay WLLocalHelper:getWLSecurityTest");
					}
				} else {
					SecurityConfigurationMBean serverConfigurationMBean = (SecurityConfigurationMBean) obj;
					// The lockout counters come from the default realm's user lockout manager,
					// reached through the security configuration.
					RealmMBean realmMBean = serverConfigurationMBean.findDefaultRealm();

					UserLockoutManagerMBean complexMaxMBeanResult = realmMBean.getUserLockoutManager();
					// Fields: invalid login attempts total, invalid login users high, locked users
					// now, login attempts while locked, unlocked users total and user lockouts
					// total.
					tb.add("WLServerSecurity:" + complexMaxMBeanResult.getInvalidLoginAttemptsTotalCount() + "," + complexMaxMBeanResult.getInvalidLoginUsersHighCount() + ","
							+ complexMaxMBeanResult.getLockedUsersCurrentCount() + "," + complexMaxMBeanResult.getLoginAttemptsWhileLockedTotalCount() + ","
							+ complexMaxMBeanResult.getUnlockedUsersTotalCount() + "," + complexMaxMBeanResult.getUserLockoutTotalCount());
				}
			}
			return tb;
		} catch (Exception exp) {
			if (debug) {
				exp.printStackTrace();
				System.out.println("WLLocalHelper:WLServerSecurity : Exception thrown while processing MBeans<br>" + exp);
			}

			closeContext(ctx);
			return null;
		}
	}

	public ArrayList getWLSecurityTestUsingJMX(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		// JMX counterpart of getWLSecurityTest that reads the same six counters from the server's
		// ServerSecurityRuntime MBean.
		ArrayList tb = new ArrayList();
		JMXConnector serverConnection = null;
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		} catch (NumberFormatException exp) {
			exp.printStackTrace();
			return null;
		}
		
		String plainpwd = decrypt(szPassword);

		
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		ObjectName service = null;
		try {
			service = new ObjectName((new StringBuilder("com.bea:Name=")).append(szServerName).append(",Type=ServerRuntime").toString());
		} catch (MalformedObjectNameException malformedobjectnameexception) {
			if (debug) {
				System.out.println((new StringBuilder("MalformedObjectNameException in getWLSecurityTestUsingJMX(): ")).append(malformedobjectnameexception.toString()).toString());
				malformedobjectnameexception.printStackTrace();
			}
			closeConnector(serverConnection);
			return null;
		} catch (Exception exe) {
			if (debug) {
				System.out.println((new StringBuilder(" Exception: getWLSecurityTestUsingJMX()")).append(exe.toString()).toString());
				exe.printStackTrace();
			}
			closeConnector(serverConnection);
			return null;
		}
		try {
			closeConnector(serverConnection);
			JMXServiceURL serviceURL = new JMXServiceURL(szProtocol, szHostName, nWeblogic_Port, (new StringBuilder("/jndi/")).append("weblogic.management.mbeanservers.runtime").toString());
			Hashtable env = new Hashtable();
			env.put("java.naming.security.principal", szUserName);
			env.put("java.naming.security.credentials", plainpwd);
			env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
			serverConnection = JMXConnectorFactory.connect(serviceURL, env);
			MBeanServerConnection mbsc = serverConnection.getMBeanServerConnection();
			ObjectName securityRuntime = (ObjectName) mbsc.getAttribute(service, "ServerSecurityRuntime");
			// Each counter is cast to Long; a value of another type throws, and the catch below
			// returns an empty list.
			Long invalidLoginAttemptsTotalCount = (Long) mbsc.getAttribute(securityRuntime, "InvalidLoginAttemptsTotalCount");
			Long InvalidLoginUsersHighCount = (Long) mbsc.getAttribute(securityRuntime, "InvalidLoginUsersHighCount");
			Long LockedUsersCurrentCount = (Long) mbsc.getAttribute(securityRuntime, "LockedUsersCurrentCount");
			Long LoginAttemptsWhileLockedTotalCount = (Long) mbsc.getAttribute(securityRuntime, "LoginAttemptsWhileLockedTotalCount");
			Long UnlockedUsersTotalCount = (Long) mbsc.getAttribute(securityRuntime, "UnlockedUsersTotalCount");
			Long UserLockoutTotalCount = (Long) mbsc.getAttribute(securityRuntime, "UserLockoutTotalCount");
			// The fields keep the order of getWLSecurityTest, so rows from both variants line up.
			tb.add((new StringBuilder("WLServerSecurity:")).append(invalidLoginAttemptsTotalCount).append(",").append(InvalidLoginUsersHighCount).append(",").append(LockedUsersCurrentCount).append(",").append(LoginAttemptsWhileLockedTotalCount).append(",").append(UnlockedUsersTotalCount).append(",").append(UserLockoutTotalCount).toString());
			closeConnector(serverConnection);
		} catch (Exception exp) {
			if (debug) {
				System.out.println((new StringBuilder("Sentrix exception  :")).append(exp.toString()).toString());
				exp.printStackTrace();
			}
			closeConnector(serverConnection);
		}
		return tb;
	}

	public ArrayList getWLServerTest(String host, String port, String userid, String passphrase,
										String wlserver, String protocol) {
		// Reports the state and socket counts of the server through MBeanHome.
		if (wlserver == null || wlserver.equals(""))
			wlserver = "localhome";
		ArrayList row = new ArrayList();
		Context ctx = null;
		MBeanHome home = null;
		int intport;
		try {
			intport = Integer.parseInt(port);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		try {
			String password = decrypt(passphrase);
			String URL = protocol+"://" + host + ":" + intport;
			ctx = getInitialContext(URL , userid, password);
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + wlserver);
			closeContext(ctx);
		}
		catch (NameNotFoundException e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLClusterTest : Please check the URL. Server name <b>"+wlserver+"</b> is not found");
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}
		catch (CommunicationException e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLServerTest : There is no server running at t3://"+host+":"+intport);
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}
		catch (Exception e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLClusterTest : Exception thrown while creating the Weblogic Context");
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}

		Set coll = null;
		try {
			// Each ServerRuntime MBean in the home gives one row of state, open sockets now and
			// sockets opened total. The rows carry no server name.
			coll = home.getMBeansByType("ServerRuntime");
			// An empty set only prints a debug line and returns an empty list.
			if (coll.size() == 0) {
				if (debug)
					System.out.println("WLLocalHelper:WLServer : Exception thrown while processing MBeans");
			}
			for (Iterator it = coll.iterator(); it.hasNext();) {
				ServerRuntimeMBean bean = (ServerRuntimeMBean)it.next();

				row.add("WLServerTest:"+bean.getState()+","+bean.getOpenSocketsCurrentCount()+","+bean.getSocketsOpenedTotalCount());
			}
			return row;
		}
		catch (Exception e) {
			if (debug) {
				e.printStackTrace();
				System.out.println("WLLocalHelper:WLClusterTest: Exception thrown while processing MBeans<br>"+e);
			}
			closeContext(ctx);
			return null;
		}
	}

	public ArrayList getWLServerTestUsingJMX(String host, String port, String userid, String passphrase,
										String wlserver, String protocol) {
		// JMX counterpart of getWLServerTest. It reads the named server's ServerRuntime MBean
		// directly, so it yields at most one row.
		ArrayList row = new ArrayList();
		JMXServiceURL serviceURL = null;
		JMXConnector jmxC = null;
		int intport;
		try {
			intport = Integer.parseInt(port);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		String password = decrypt(passphrase);
		String name=null,state=null;
		Integer openSocketsCurrentCount =null ;
		Long socketsOpenedTotalCount=null;
		if(wlserver == null || wlserver.equals("") ){
			wlserver = "localhome" ;
		}
		ObjectName objServerRunTimeName = null;
		try {
			objServerRunTimeName = new ObjectName("com.bea:Name="+wlserver+",Type=ServerRuntime");
		}
		catch (MalformedObjectNameException mfoe) {
			  if (debug) {
				System.out.println("MalformedObjectNameException in getWLServerTestUsingJMX(): " + mfoe.toString());
				mfoe.printStackTrace();
			  }
			  closeConnector(jmxC);
			  return null;
		}
		catch (Exception e) {
			if (debug) {
			  System.out.println(" Exception: getWLServerTestUsingJMX()" + e.toString());
			  e.printStackTrace();
			}
			closeConnector(jmxC);
			return null;
		}
		try
		{
			closeConnector(jmxC);
			serviceURL =  new JMXServiceURL(protocol,host,intport , "/jndi/"+ "weblogic.management.mbeanservers.runtime");
			Hashtable h = new Hashtable();
			h.put( Context.SECURITY_PRINCIPAL, userid );
			h.put( Context.SECURITY_CREDENTIALS, password);
			h.put( JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
			jmxC = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection srvRT = jmxC.getMBeanServerConnection();
			// Name goes only to the debug line; State, OpenSocketsCurrentCount and
			// SocketsOpenedTotalCount form the row.
			name = (String) srvRT.getAttribute(objServerRunTimeName,"Name");
			state = (String) srvRT.getAttribute(objServerRunTimeName,"State");
			// OpenSocketsCurrentCount is cast to Integer and SocketsOpenedTotalCount to Long; a
			// different type throws, and the empty list is returned.
			openSocketsCurrentCount = (Integer)srvRT.getAttribute(objServerRunTimeName,"OpenSocketsCurrentCount");
			socketsOpenedTotalCount = (Long)srvRT.getAttribute(objServerRunTimeName,"SocketsOpenedTotalCount");
			row.add("WLServerTest:"+state+","+openSocketsCurrentCount+","+socketsOpenedTotalCount);
			if (debug) {
			    System.out.println(" Server name: "+name+".   Server state: "+state);
			}
			closeConnector(jmxC);
		}catch (Exception all)
		{
		    if (debug) {
			System.out.println("Probeworks exception  :" + all.toString());
			all.printStackTrace();
		    }
		    closeConnector(jmxC);
		}
		return row;
	}



	public ArrayList getWLClusterTest(String host, String port, String userid, String passphrase,
										String wlserver, String protocol) {
		if (wlserver == null || wlserver.equals(""))
			wlserver = "localhome";
		// Reports cluster counters for the server named in wlserver through MBeanHome.
		ArrayList row = new ArrayList();
		Context ctx = null;
		MBeanHome home = null;

		int intport;
		try {
			intport = Integer.parseInt(port);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		try {
			String password = decrypt(passphrase);
			String URL = protocol+"://" + host + ":" + intport;
			ctx = getInitialContext(URL , userid, password);
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + wlserver);
			closeContext(ctx);
		}
		catch (NameNotFoundException e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLClusterTest : Please check the URL. Server name <b>"+wlserver+"</b> is not found");
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}
		catch (CommunicationException e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLClusterTest : There is no server running at t3://"+host+":"+intport);
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}
		catch (Exception e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLClusterTest : Exception thrown while creating the Weblogic Context");
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}

		Set coll = null;
		try {
			coll = home.getMBeansByType("ServerRuntime");
			for (Iterator it = coll.iterator(); it.hasNext();) {
				ServerRuntimeMBean bean = (ServerRuntimeMBean)it.next();
				// Only the ServerRuntime whose name equals wlserver is used, so with the default
				// "localhome" no row appears unless a server has that exact name.
				if (bean.getName().equals(wlserver)) {
					// A null cluster runtime is reported under debug and leaves the list empty.
					if (bean.getClusterRuntime() == null)
					{
						if (debug)
							System.out.println("WLLocalHelper:WLClusterTest : Server not part of any clusters");
					}
					else
					{
						ClusterRuntimeMBean clusterBean = bean.getClusterRuntime();
						// Fields: alive servers, fragments sent, fragments received, foreign
						// fragments dropped, multicast messages lost, resend requests and primary
						// count.
						row.add("WLClusterTest:"+clusterBean.getAliveServerCount()+","+clusterBean.getFragmentsSentCount()+","+clusterBean.getFragmentsReceivedCount()+","+clusterBean.getForeignFragmentsDroppedCount()+","+clusterBean.getMulticastMessagesLostCount()+","+clusterBean.getResendRequestsCount()+","+clusterBean.getPrimaryCount());
					}
				}
			}
			return row;
		}
		catch (Exception e) {
			if (debug) {
				e.printStackTrace();
				System.out.println("WLLocalHelper:WLClusterTest: Exception thrown while processing MBeans<br>"+e);
			}
			closeContext(ctx);
			return null;
		}
	}


	public ArrayList getWLClusterTestUsingJMX(String host, String port, String userid, String passphrase,
										String wlserver, String protocol ) {
		// JMX counterpart of getWLClusterTest that follows the named server's ClusterRuntime
		// attribute.
		ArrayList row = new ArrayList();
		JMXServiceURL serviceURL = null;
		JMXConnector jmxC = null;
		int intport;
		try {
			intport = Integer.parseInt(port);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		String password = decrypt(passphrase);
		if(wlserver == null || wlserver.equals("") ){
			wlserver = "localhome" ;
		}
		ObjectName objServerRunTimeName = null;
		try {
			objServerRunTimeName = new ObjectName("com.bea:Name="+wlserver+",Type=ServerRuntime");
		}
		catch (MalformedObjectNameException mfoe) {
			if (debug) {
				System.out.println("MalformedObjectNameException in getWLClusterTestUsingJMX(): " + mfoe.toString());
				mfoe.printStackTrace();
			}
			closeConnector(jmxC);
			return null;
		}
		catch (Exception e) {
			if (debug) {
				System.out.println(" Exception: getWLClusterTestUsingJMX()" + e.toString());
				e.printStackTrace();
			}
			closeConnector(jmxC);
			return null;
		}
		try
		{
			closeConnector(jmxC);
			serviceURL =  new JMXServiceURL(protocol,host,intport , "/jndi/"+ "weblogic.management.mbeanservers.runtime");
			Hashtable h = new Hashtable();
			h.put( Context.SECURITY_PRINCIPAL, userid );
			h.put( Context.SECURITY_CREDENTIALS, password);
			h.put( JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
			jmxC = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection srvRT = jmxC.getMBeanServerConnection();
			if (debug) {
				System.out.println( " This is after establishing the connection "+srvRT);
			}
			// The inner try handles failures while reading cluster counters, and the outer one
			// handles failures while connecting; both close the connector and leave the list as it
			// stands.
			try{
				ObjectName objClusterRTName = (ObjectName)srvRT.getAttribute(objServerRunTimeName,"ClusterRuntime" );
				// A null ClusterRuntime means no row is written and the empty list is returned.
				if(objClusterRTName == null ){
					if (debug) {
						System.out.println( "WLClusterTestUsingJMX.jsp : Server not part of any clusters");
					}
				}else{
					// clusterName goes only to the debug listing; the row uses the seven counters
					// in the order of getWLClusterTest.
					String clusterName = (String)srvRT.getAttribute( objClusterRTName, "Name" );
					String aliveServerCount = ""+srvRT.getAttribute( objClusterRTName, "AliveServerCount" );
					String fragmentsSentCount =""+srvRT.getAttribute(objClusterRTName,  "FragmentsSentCount" );
					String fragmentsReceivedCount = ""+srvRT.getAttribute( objClusterRTName, "FragmentsReceivedCount" );
					String foreignFragmentDroppedCount =""+srvRT.getAttribute(objClusterRTName, "ForeignFragmentsDroppedCount" );
					String multicastMessagesLostCount = ""+srvRT.getAttribute( objClusterRTName, "MulticastMessagesLostCount" );
					String resendRequestCount = ""+srvRT.getAttribute( objClusterRTName, "ResendRequestsCount" );
					String primaryCount = ""+srvRT.getAttribute( objClusterRTName, "PrimaryCount" );
					if(debug){
					  System.out.println(" Cluster Name is           : "+ clusterName);
					  System.out.println(" Server Name is            : "+ wlserver );
					  System.out.println(" Alive Server Count        : " +aliveServerCount);
					  System.out.println(" Fragments Sent            : " +fragmentsSentCount);
					  System.out.println(" fragments Received        : " +fragmentsReceivedCount);
					  System.out.println(" Foreign Fragments Dropped : " +foreignFragmentDroppedCount);
					  System.out.println(" Multicast Messages Lost   : " +multicastMessagesLostCount);
					  System.out.println(" Resend Requests           : " +resendRequestCount);
					  System.out.println(" Primary Count             : " +primaryCount);
					}
					row.add("WLClusterTest:"+aliveServerCount+","+fragmentsSentCount+","+fragmentsReceivedCount+","+foreignFragmentDroppedCount+","+multicastMessagesLostCount+","+resendRequestCount+","+primaryCount);
				}
				closeConnector(jmxC);
			}catch(Exception e) {
			    if (debug) {
				System.out.println(" ************* Could't able to get the measures from ServerRunTime ****************** \n\n\n" + e.toString());
				e.printStackTrace();
			    }
			    closeConnector(jmxC);
			}
		}
		catch (Exception all) {
		    if (debug) {
			System.out.println("Probeworks exception  :" + all.toString());
			all.printStackTrace();
		    }
		    closeConnector(jmxC);
		}
		return row;
	}

	public ArrayList getWLJMSTest(String host, String port, String userid, String passphrase,
										String wlserver, String protocol) {
		if (wlserver == null || wlserver.equals(""))
			wlserver = "localhome";
		// Reports the byte, message, destination and session-pool counters of each JMS server
		// through MBeanHome.
		ArrayList row = new ArrayList();
		Context ctx = null;
		MBeanHome home = null;
		int intport;
		try {
			intport = Integer.parseInt(port);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
		try {
			String password = decrypt(passphrase);
			String URL = protocol+"://" + host + ":" + intport;
			ctx = getInitialContext(URL , userid, password);
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + wlserver);
			closeContext(ctx);
		}
		catch (NameNotFoundException e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLJMSTest : Please check the URL. Server name <b>"+wlserver+"</b> is not found");
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}
		catch (CommunicationException e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLJMSTest : There is no server running at t3://"+host+":"+intport);
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}
		catch (Exception e) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLClusterTest : Exception thrown while creating the Weblogic Context");
				e.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}

		Set coll = null;

		try {
			// One JMSServerRuntime MBean per JMS server; none gives an empty list.
			coll = home.getMBeansByType("JMSServerRuntime");

			if (coll.size() == 0) {
				if (debug)
					System.out.println("WLLocalHelper:WLJMSTest : "+wlserver+" has no JMS server configured");
			}

			for (Iterator it = coll.iterator(); it.hasNext();) {
				JMSServerRuntimeMBean bean = (JMSServerRuntimeMBean)it.next();
				// Field order after the name: bytes received, current, pending and high; messages
				// received, current, pending and high; destinations current and high; session
				// pools current and high.
				row.add("WLJMSTest:"+bean.getName()+","+bean.getBytesReceivedCount()+","+bean.getBytesCurrentCount()+","+bean.getBytesPendingCount()+","+bean.getBytesHighCount()+","+bean.getMessagesReceivedCount()+","+bean.getMessagesCurrentCount()+","+bean.getMessagesPendingCount()+","+bean.getMessagesHighCount()+","+bean.getDestinationsCurrentCount()+","+bean.getDestinationsHighCount()+","+bean.getSessionPoolsCurrentCount()+","+bean.getSessionPoolsHighCount());
			}
			return row;
		}
		catch (Exception e) {
			if (debug) {
				e.printStackTrace();
				System.out.println("WLLocalHelper:WLJMSTest : Exception thrown while processing MBeans<br>"+e);
			}
			closeContext(ctx);
			return null;
		}
	}

/*Jms Properties**/

	public ArrayList getWLJMSTestUsingJMX(String host,String port1,String username,String password,String servername,String protocol){
	// JMX counterpart of getWLJMSTest. It reaches the JMS servers through the server's JMSRuntime
	// MBean.
	ArrayList vecWLJmstest = new ArrayList();
	int port =0;
	String pswd=null;
	JMXConnector  connector = null;
		try {
			port = Integer.parseInt(port1);
		} catch (NumberFormatException e1){
			e1.printStackTrace();
			return null;
		}

		pswd = decrypt(password);

		if (servername == null || servername.equals("")){
			servername = "localhome";
		}
		//We have to create a Query for the ServerRuntime MBean of the server
		//This is how the Query overall looks like(Name=Server_Name,Type=ServerRuntime)
		ObjectName app_srv = null;
		try {
			app_srv = new ObjectName("com.bea:Name="+servername+",Type=ServerRuntime");
		} catch (MalformedObjectNameException e1) {
			if(debug)System.out.println("MalformedObjectNameException in getWLJMSTestUsingJMX(): "+e1.toString());
			if(debug) e1.printStackTrace();
			closeConnector(connector);
			return null;
		} catch (Exception e2){
			if(debug)System.out.println(" Exception: getWLJMSTestUsingJMX()"+e2.toString());
			if(debug) e2.printStackTrace();
			closeConnector(connector);
			return null;
		}
		try {
			closeConnector(connector);
			JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port,new StringBuilder().append("/jndi/").append("weblogic.management.mbeanservers.runtime").toString());
			Hashtable env = new Hashtable();
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			env.put("java.naming.security.principal",username);
			env.put("java.naming.security.credentials",pswd);
			connector = JMXConnectorFactory.connect(serviceURL,env);
			MBeanServerConnection  mbeanserver = connector.getMBeanServerConnection();
			if(debug)System.out.println("getWLJMSTestUsingJMX. This is after establishing the connection "+mbeanserver);

			try {
				//ServerRunTime mbean needs to be given as parameter in ObjectName
				ObjectName o_jmsRuntime = (ObjectName) mbeanserver.getAttribute(app_srv, "JMSRuntime");
				// JMSServers lists one ObjectName per JMS server of this server's JMS runtime.
				ObjectName[] jmsServers = (ObjectName[]) mbeanserver.getAttribute(o_jmsRuntime, "JMSServers");
				if(debug) System.out.println("getWLJMSTestUsingJMX \u2014\u2014\u2013Total Targeted JmsServers = "+ jmsServers.length);
				for (int i=0;i<jmsServers.length;i++){
					String JMSServerName = (String)mbeanserver.getAttribute(jmsServers[i], "Name");
					// Each counter becomes text through "", so a null value prints as "null"
					// rather than failing.
					String BytesReceivedCount="" +mbeanserver.getAttribute(jmsServers[i], "BytesReceivedCount");
					String BytesCurrentCount="" +mbeanserver.getAttribute(jmsServers[i], "BytesCurrentCount");
					String BytesPendingCount="" +mbeanserver.getAttribute(jmsServers[i], "BytesPendingCount");
					String BytesHighCount="" +mbeanserver.getAttribute(jmsServers[i], "BytesHighCount");
					String MessagesReceivedCount="" +mbeanserver.getAttribute(jmsServers[i], "MessagesReceivedCount");
					String MessagesCurrentCount="" +mbeanserver.getAttribute(jmsServers[i], "MessagesCurrentCount");
					String MessagesPendingCount="" +mbeanserver.getAttribute(jmsServers[i], "MessagesPendingCount");
					String MessagesHighCount="" +mbeanserver.getAttribute(jmsServers[i], "MessagesHighCount");
					String DestinationsCurrentCount="" +mbeanserver.getAttribute(jmsServers[i], "DestinationsCurrentCount");
					String DestinationsHighCount="" +mbeanserver.getAttribute(jmsServers[i], "DestinationsHighCount");
					String SessionPoolsCurrentCount="" +mbeanserver.getAttribute(jmsServers[i], "SessionPoolsCurrentCount");
					String SessionPoolsHighCount="" +mbeanserver.getAttribute(jmsServers[i], "SessionPoolsHighCount");
					if(debug)System.out.println(" --> JMSServer Name: "+JMSServerName);
					if(debug)System.out.println(" --> BytesReceivedCount: "+BytesReceivedCount);
					if(debug)System.out.println(" --> BytesCurrentCount: "+BytesCurrentCount);
					if(debug)System.out.println(" --> BytesPendingCount: "+BytesPendingCount);
					if(debug)System.out.println(" --> BytesHighCount: "+BytesHighCount);
					if(debug)System.out.println(" --> MessagesReceivedCount: "+MessagesReceivedCount);
					if(debug)System.out.println(" --> MessagesCurrentCount: "+MessagesCurrentCount);
					if(debug)System.out.println(" --> MessagesPendingCount: "+MessagesPendingCount);
					if(debug)System.out.println(" --> MessagesHighCount: "+MessagesHighCount);
					if(debug)System.out.println(" --> DestinationsCurrentCount: "+DestinationsCurrentCount);
					if(debug)System.out.println(" --> DestinationsHighCount: "+DestinationsHighCount);
					if(debug)System.out.println(" --> SessionPoolsCurrentCount Name: "+SessionPoolsCurrentCount);
					if(debug)System.out.println(" --> SessionPoolsHighCount: "+SessionPoolsHighCount);
					// The row keeps the field order of getWLJMSTest, so rows from both variants
					// line up.
					vecWLJmstest.add("WLJMSTest:" + JMSServerName + "," + BytesReceivedCount + "," + 	BytesCurrentCount + "," + BytesPendingCount +"," + BytesHighCount+ "," + MessagesReceivedCount + "," + MessagesCurrentCount + ","+ MessagesPendingCount + "," + MessagesHighCount + "," + DestinationsCurrentCount + "," + DestinationsHighCount + "," + SessionPoolsCurrentCount + "," + SessionPoolsHighCount );
				}
				closeConnector(connector);
			}
			catch (Exception e3) {
				if (debug) System.out.println("************* Could't able to get the measures from ServerRunTime ****************** \n\n\n"+e3.toString());
				if(debug) e3.printStackTrace();
				// A failure while reading keeps the rows already added; the connector is closed
				// and the list returned.
				closeConnector(connector);
			}
		}
		catch (Exception e4) {
			if(debug)System.out.println("Agent exception  :"+e4.toString());
			closeConnector(connector);
		}
		return vecWLJmstest;
	}


	public ArrayList getWLJTATest(String host,String port1,String username,String password,String servername,String protocol){
		// Reports the transaction totals of the JTA runtime through MBeanHome.
		ArrayList vecWLJtatest =new ArrayList();
		int port =0;
		Context ctx = null;

		if (servername == null || servername.equals(""))
		{
			servername = "localhome";
		}

		try {
			port = Integer.parseInt(port1);
		} catch (NumberFormatException e){
			e.printStackTrace();
			return null;
		}

		MBeanHome home = null;
		try {
			String pswd = decrypt(password);
			ctx = getInitialContext(protocol + "://" + host + ":" + port, username,pswd);
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + servername);
			closeContext(ctx);
		} catch (NameNotFoundException e2) {
			if(debug)System.out.println("WLLocalHelper:getWLJTATest : Please check the URL. Server name <b>" + servername + "</b> is not found");
			if(debug) e2.printStackTrace();
			closeContext(ctx);
			return null;
		} catch (CommunicationException e3) {
			if(debug)System.out.println("WLLocalHelper:getWLJTATest : There is no server running at t3://" + host + ":" + port);
			if(debug) e3.printStackTrace();
			closeContext(ctx);
			return null;
		} catch(Exception e5){
			if(debug)System.out.println("WLLocalHelper:getWLJTATest : Exception thrown while creating the Weblogic Context");
			if(debug) e5.printStackTrace();
			closeContext(ctx);
			return null;
		}

		Set totalTargetedJTAs;
		try {
			// Each JTARuntime MBean gives one row; an empty set only prints under debug.
			totalTargetedJTAs = home.getMBeansByType("JTARuntime");
			if(totalTargetedJTAs.size() == 0){
				if(debug)System.out.println("WLJTATest  "+ servername + " has no WLJTA");
			}else{
				java.util.Iterator it = totalTargetedJTAs.iterator();
				while (it.hasNext()) {
					JTARuntimeMBean jtaRuntime = (JTARuntimeMBean) it.next();
					// Fields: active transactions; abandoned; rolled back for application,
					// resource, system and timeout reasons; committed; heuristic; rolled back
					// overall; and the grand total.
					vecWLJtatest.add("WLJTATest:"+
						jtaRuntime.getActiveTransactionsTotalCount() + "," +
						jtaRuntime.getTransactionAbandonedTotalCount() + "," +
						jtaRuntime.getTransactionRolledBackAppTotalCount() + ","+
						jtaRuntime.getTransactionRolledBackResourceTotalCount() +"," +
						jtaRuntime.getTransactionRolledBackSystemTotalCount() + "," +
						jtaRuntime.getTransactionRolledBackTimeoutTotalCount() + "," +
						jtaRuntime.getTransactionCommittedTotalCount() + "," +
						jtaRuntime.getTransactionHeuristicsTotalCount() + "," +
						jtaRuntime.getTransactionRolledBackTotalCount() + "," +
						jtaRuntime.getTransactionTotalCount());
				}
			}
		} catch (Exception e4) {
			if(debug)e4.printStackTrace();
			if(debug)System.out.println("WLLocalHelper:WLJTATest : Exception thrown while processing MBeans<br>" + e4);
			closeContext(ctx);
			return null;
		}

		return vecWLJtatest;
	}

public ArrayList getWLJTATestUsingJMX(String host,String port1,String username,String password,String servername,String protocol){
		// JMX counterpart of getWLJTATest. It reads the named server's JTARuntime MBean, so it
		// yields at most one row.
		ArrayList vecWLJtatest =new ArrayList();
		int port =0;
		String pswd=null;
		JMXConnector  connector = null;

	try {
			port = Integer.parseInt(port1);
		} catch (NumberFormatException e1){
			e1.printStackTrace();
			return null;
		}

		pswd = decrypt(password);

		if (servername == null || servername.equals("")){
			servername = "localhome";
		}
		//We have to create a Query for the ServerRuntime MBean of the server
		//This is how the Query overall looks like(Name=Server_Name,Type=ServerRuntime)
		ObjectName app_srv = null;
		try {
			app_srv = new ObjectName("com.bea:Name="+servername+",Type=ServerRuntime");
		} catch (MalformedObjectNameException e1) {
			if(debug)System.out.println("MalformedObjectNameException in getWLJTATestUsingJMX(): "+e1.toString());
			if(debug) e1.printStackTrace();
			closeConnector(connector);
			return null;
		} catch (Exception e2){
			if(debug)System.out.println(" Exception: getWLJTATestUsingJMX()"+e2.toString());
			if(debug) e2.printStackTrace();
			closeConnector(connector);
			return null;
		}

		try {
			closeConnector(connector);
				JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port,new StringBuilder().append("/jndi/").append("weblogic.management.mbeanservers.runtime").toString());
				Hashtable env = new Hashtable();
				env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
				env.put("java.naming.security.principal",username);
				env.put("java.naming.security.credentials",pswd);
				connector = JMXConnectorFactory.connect(serviceURL,env);
				MBeanServerConnection  mbeanserver = connector.getMBeanServerConnection();

				String ServerRuntimeName =(String) mbeanserver.getAttribute(app_srv, "Name");
				ObjectName jtaRuntime = (ObjectName)mbeanserver.getAttribute(app_srv,"JTARuntime");
				// ActiveTransactionsTotalCount is cast to Integer and the others to Long; a
				// different type throws, and the empty list is returned.
				Integer activeTransactionsTotalCount =(Integer)mbeanserver.getAttribute(jtaRuntime,"ActiveTransactionsTotalCount");
				Long SecondsActiveTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"SecondsActiveTotalCount");
				Long transactionAbandonedTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionAbandonedTotalCount");
				Long transactionRolledBackAppTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionRolledBackAppTotalCount");
				Long transactionRolledBackResourceTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionRolledBackResourceTotalCount");
				Long transactionRolledBackSystemTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionRolledBackSystemTotalCount");
				Long transactionRolledBackTimeoutTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionRolledBackTimeoutTotalCount");
				Long transactionCommittedTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionCommittedTotalCount");
				Long transactionHeuristicsTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionHeuristicsTotalCount");
				Long transactionRolledBackTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionRolledBackTotalCount");
				Long transactionTotalCount =(Long)mbeanserver.getAttribute(jtaRuntime,"TransactionTotalCount");

				// Same ten fields, in the same order, as getWLJTATest.
				vecWLJtatest.add("WLJTATest:" + activeTransactionsTotalCount + "," + transactionAbandonedTotalCount + "," + transactionRolledBackAppTotalCount + ","+ transactionRolledBackResourceTotalCount +"," + transactionRolledBackSystemTotalCount + "," + transactionRolledBackTimeoutTotalCount + "," + transactionCommittedTotalCount + "," + transactionHeuristicsTotalCount + "," + transactionRolledBackTotalCount + "," + transactionTotalCount);
				closeConnector(connector);
		}
		catch (Exception e4) {
			if(debug)System.out.println("Agent exception  :"+e4.toString());
			if(debug) e4.printStackTrace();
			closeConnector(connector);
		}
		return vecWLJtatest;
	}


	public ArrayList getWLEJBTransTest(String host,String port1,String username,String password,String servername,String protocol){
		// Reports committed, rolled-back and timed-out transaction counts per EJB through
		// MBeanHome.
		ArrayList vecWLEjbtransactiontest =new ArrayList();
		int port =0;
		String version = null;
		Context ctx = null;

		if (servername == null || servername.equals(""))
		{
			servername = "localhome";
		}

		try {
			port = Integer.parseInt(port1);
		} catch (NumberFormatException e){
			e.printStackTrace();
			return null;
		}

		MBeanHome home = null;
		try {
			String pswd = decrypt(password);
			ctx = getInitialContext(protocol + "://" + host + ":" + port, username,pswd);
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + servername);
			closeContext(ctx);
		} catch (NameNotFoundException e2) {
			if(debug)System.out.println("WLLocalHelper:getWLEJBTransTest : Please check the URL. Server name <b>" + servername + "</b> is not found");
			if(debug) e2.printStackTrace();
			closeContext(ctx);
			return null;
		} catch (CommunicationException e3) {
			if(debug)System.out.println("WLLocalHelper:getWLEJBTransTest : There is no server running at t3://" + host + ":" + port);
			if(debug) e3.printStackTrace();
			closeContext(ctx);
			return null;
		} catch(Exception e5){
			// This catch prints its message and stack trace even when debug is off.
			System.out.println("WLLocalHelper:getWLClusterTest : Exception thrown while creating the Weblogic Context");
			e5.printStackTrace();
			closeContext(ctx);
			return null;
		}

		Set totalTargetedEJBTransactions;
		try {
			//get the version of the Weblogic Server
			java.util.Set srvrs = home.getMBeansByType( "ServerRuntime" );
			java.util.Iterator it = srvrs.iterator();
			// The first ServerRuntime is taken to read the version; an empty set throws, and the
			// method returns null.
			ServerRuntimeMBean srvr = (ServerRuntimeMBean)it.next();
			version = srvr.getWeblogicVersion();
			// Three cuts on spaces, as in getWLWebAppsTest. A version string with fewer than three
			// spaces throws at the last cut, and the method returns null before any EJB row.
			version = version.substring(version.indexOf(" ")+1);
			version = version.substring(version.indexOf(" ")+1);
			version = version.substring(0,version.indexOf(" "));

			// One EJBTransactionRuntime MBean per EJB; none prints under debug and gives an empty
			// list.
			totalTargetedEJBTransactions = home.getMBeansByType("EJBTransactionRuntime");
			if(totalTargetedEJBTransactions.size() == 0){
				if(debug)System.out.println("WLLocalHelper:WLEJBTransactionTest  "+ servername + " has no EJBs deployed");
			}else{
				java.util.Iterator iterWLEjbtransactionTest = totalTargetedEJBTransactions.iterator();
				while (iterWLEjbtransactionTest.hasNext()) {
					EJBTransactionRuntimeMBean ejbt_runtime = (EJBTransactionRuntimeMBean) iterWLEjbtransactionTest.next();
					vecWLEjbtransactiontest.add("WLEJBTransactionTest:"+
						ejbt_runtime.getName() + "," +
						ejbt_runtime.getTransactionsCommittedTotalCount() + "," + ejbt_runtime.getTransactionsRolledBackTotalCount() + "," + ejbt_runtime.getTransactionsTimedOutTotalCount());
				}
			}
		} catch (Exception e4) {
			if(debug)e4.printStackTrace();
			if(debug)System.out.println("WLLocalHelper:WLEJBTransactionTest : Exception thrown while processing MBeans<br>" + e4);
			closeContext(ctx);
			return null;
		}

		return vecWLEjbtransactiontest;
	}

	public ArrayList getWLEJBTransactionTestUsingJMX(String host,String port1,String username,String password,String servername,String protocol){
		// JMX counterpart of getWLEJBTransTest. It walks applications, their EJB components and
		// each EJB runtime's TransactionRuntime.
		ArrayList vecWLEjbtransactiontest =new ArrayList();
		int port =0;
		String pswd=null;
		JMXConnector  connector = null;

		try {
			port = Integer.parseInt(port1);
		} catch (NumberFormatException e1){
			e1.printStackTrace();
			return null;
		}

		pswd = decrypt(password);

		if (servername == null || servername.equals("")){
			servername = "localhome";
		}
		//We have to create a Query for the ServerRuntime MBean of the server
		//This is how the Query overall looks like(Name=Server_Name,Type=ServerRuntime)
		ObjectName app_srv = null;
		try {
			app_srv = new ObjectName("com.bea:Name="+servername+",Type=ServerRuntime");
		} catch (MalformedObjectNameException e1) {
			if(debug)System.out.println("MalformedObjectNameException in getWLEJBTransactionTestUsingJMX(): "+e1.toString());
			if(debug) e1.printStackTrace();
			closeConnector(connector);
			return null;
		} catch (Exception e2){
			if(debug)System.out.println(" Exception: getWLEJBTransactionTestUsingJMX()"+e2.toString());
			if(debug) e2.printStackTrace();
			closeConnector(connector);
			return null;
		}

		try {
			closeConnector(connector);
			JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port,new StringBuilder().append("/jndi/").append("weblogic.management.mbeanservers.runtime").toString());
			Hashtable env = new Hashtable();
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			env.put("java.naming.security.principal",username);
			env.put("java.naming.security.credentials",pswd);
			connector = JMXConnectorFactory.connect(serviceURL,env);
			MBeanServerConnection  mbeanserver = connector.getMBeanServerConnection();

			ObjectName[] applicationRuntimes = (ObjectName[])mbeanserver.getAttribute(app_srv, "ApplicationRuntimes");
			int applicationRuntimesLength = applicationRuntimes.length;

			for(int i = 0; i < applicationRuntimesLength; i++)
			{
				if (debug) System.out.println(" Application name: " + (String)mbeanserver.getAttribute(applicationRuntimes[i], "Name"));
				ObjectName[] componentRuntimes = (ObjectName[])mbeanserver.getAttribute(applicationRuntimes[i], "ComponentRuntimes");
				int componentRuntimesLength = componentRuntimes.length;
				for(int j = 0; j < componentRuntimesLength; j++){
					String componentRuntimeType =(String) mbeanserver.getAttribute(componentRuntimes[j], "Type");
					if (debug){
					System.out.println("   Component name: "+(String)mbeanserver.getAttribute(componentRuntimes[j], "Name"));
					System.out.println(" Type   : "+componentRuntimeType.toString());
					}
					// Only components typed EJBComponentRuntime are opened for EJBRuntimes; other
					// types are passed over.
					if(componentRuntimeType.toString().equals("EJBComponentRuntime")){
						ObjectName[] ejbRuntimes =(ObjectName[])mbeanserver.getAttribute(componentRuntimes[j],"EJBRuntimes");
						int ejbRuntimesLength = ejbRuntimes.length;
						for(int p = 0; p < ejbRuntimesLength; p++){
							String ejbRuntimeNames = (String) mbeanserver.getAttribute(ejbRuntimes[p], "Name");
							// Each EJB runtime points to its own transaction runtime MBean, from
							// which the three counters are read as text.
							ObjectName ejbRuntimeTransactions = (ObjectName)mbeanserver.getAttribute(ejbRuntimes[p],"TransactionRuntime");
							String transactionsCommittedTotalCount ="" +mbeanserver.getAttribute(ejbRuntimeTransactions,"TransactionsCommittedTotalCount");
							String transactionsRolledBackTotalCount ="" +mbeanserver.getAttribute(ejbRuntimeTransactions,"TransactionsRolledBackTotalCount");
							String transactionsTimedOutTotalCount ="" +mbeanserver.getAttribute(ejbRuntimeTransactions,"TransactionsTimedOutTotalCount");
							// After the EJB name come the committed, rolled-back and timed-out
							// totals, matching the MBeanHome variant.
							vecWLEjbtransactiontest.add("WLEJBTransactionTest:"+ ejbRuntimeNames + "," + transactionsCommittedTotalCount + "," + transactionsRolledBackTotalCount + "," + transactionsTimedOutTotalCount);
						}
					}
				}
			}
			closeConnector(connector);
		}
		catch (Exception e4) {
			if(debug)System.out.println("Agent exception  :"+e4.toString());
			if(debug) e4.printStackTrace();
			closeConnector(connector);
		}
		return vecWLEjbtransactiontest;
	}

    public ArrayList getWLEJBPoolTest(String WL_SERVER_URL, String WL_SERVER_PORT, String  WL_SERVER_USER,
                                                  String WL_USER_PASSWORD, String pmmWebLogicName, String protocol
    ) {
        // Reports bean-pool counters per EJB through MBeanHome in a four-field row.
        int PORT_NUMBER = 0;
        MBeanHome home=null;
        Context weblogicContext=null;
        if (pmmWebLogicName == null || pmmWebLogicName.equals("")) {
            // if pmmWebLogicName is blank then fetch the local home information
            pmmWebLogicName = "localhome";
        }
        String WebLogicURL = "";
        String WebLogicUser = "";
        String WebLogicPassword = "";
        ArrayList returnVector = new ArrayList();
        try {
            PORT_NUMBER = Integer.parseInt(WL_SERVER_PORT);
        } catch (NumberFormatException nfex) {
            nfex.printStackTrace();
            return null;
        }
        // findout the connection details

        WebLogicURL = WL_SERVER_URL;
        WebLogicUser = WL_SERVER_USER;
        try {
            WebLogicPassword = decrypt(WL_USER_PASSWORD);
            weblogicContext = getInitialContext(protocol + "://" + WebLogicURL+":"+PORT_NUMBER, WebLogicUser,
                                                    WebLogicPassword);
            // lookup Home
            home = (MBeanHome)
                    weblogicContext.lookup("weblogic.management.home." + pmmWebLogicName);
            // The context is needed only for the lookup, so it is closed before home is queried.
            closeContext(weblogicContext);
        } catch (NameNotFoundException n1) {
            {
                if(debug)
		{
                System.out.println( "WLLocalHelper:getWLEJBPoolTest : Please check the URL. Server name <b>"
                                    + pmmWebLogicName + "</b> is not found");
                n1.printStackTrace();
		}
            }
            closeContext(weblogicContext);
            return null;
        } catch (CommunicationException ce) {
            if (debug) {
                System.out.println(
                    "WLLocalHelper:getWLEJBPoolTest : There is no server running at t3://" + WebLogicURL + ":" + PORT_NUMBER);
                ce.printStackTrace();
            }
            closeContext(weblogicContext);
            return null;
        } catch (Exception e) {
            if (debug) { // setup the log message and the error
                System.out.println("WLLocalHelper:getWLClusterTest : Exception thrown while creating the Weblogic Context");
                e.printStackTrace();
            }
            closeContext(weblogicContext);
            return null;
        }

        try {
            String qry = ("ServerRuntime");
            Set serverRuntimeAllSet = home.getMBeansByType(qry);
            Iterator allIt = serverRuntimeAllSet.iterator();
            // The version is read and cut at spaces as in getWLEJBTransTest; a missing
            // ServerRuntime or too few spaces ends in null.
            ServerRuntimeMBean sr = (ServerRuntimeMBean) allIt.next();
            String serverVersion = sr.getWeblogicVersion();
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(0, serverVersion.indexOf(" "));
            qry = ("EJBPoolRuntime");
            // EJBPoolRuntime MBeans give one row each; none prints under debug and gives an empty
            // list.
            Set allEJBPools = home.getMBeansByType(qry);

            if (allEJBPools.size() == 0) 
	    {
	    	if(debug)
                System.out.println("WLLocalHelper:WLEJBPoolTest  " + pmmWebLogicName + " has no EJBs deployed");
            }
	    else
	    {
            Iterator allLongIt = allEJBPools.iterator();
            while (allLongIt.hasNext()) {
                EJBPoolRuntimeMBean ea = (EJBPoolRuntimeMBean) allLongIt.next();
                // Fields: beans in use, idle beans, timeout total and waiter total.
                returnVector.add( "WLEJBPoolTest:" + ea.getName() 
                                 + "," + ea.getBeansInUseCount()
                                 + "," + ea.getIdleBeansCount()
                                 + "," + ea.getTimeoutTotalCount()
                                 + "," + ea.getWaiterTotalCount()
                                 );
            } //end while
	}

        } catch (Exception ex) { // in case of general exceptions
            if(debug)
	    {
	    	ex.printStackTrace();

                System.out.println("WLLocalHelper:WLEJBPoolTest.jsp : "
                        + "Exception thrown while processing MBeans<br>" + ex);
	    }
            closeContext(weblogicContext);
            return null;
        }
        return returnVector;
    }

    public ArrayList getWLEJBPoolTestUsingJMX(String WL_SERVER_URL, String WL_SERVER_PORT, 
				      String WL_SERVER_USER, String WL_USER_PASSWORD, 
				      String pmmWebLogicName,String protocol ) 
    {
	
        // JMX counterpart of getWLEJBPoolTest. Only stateless EJBs are read, through each one's
        // PoolRuntime.
        ArrayList returnVector = new ArrayList();
        JMXConnector jmxController = null;
        MBeanServerConnection connection = null;
	int PORT_NUMBER = 0;
	String WebLogicUser="";
	String WebLogicPassword="";
        try
        {
            PORT_NUMBER = Integer.parseInt(WL_SERVER_PORT);
        }
        catch (NumberFormatException nfex)
        {
            nfex.printStackTrace();
            return null;
        }
        WebLogicUser = WL_SERVER_USER;
        WebLogicPassword = decrypt(WL_USER_PASSWORD);
	if (pmmWebLogicName == null || pmmWebLogicName.equals("")) {
             // if pmmWebLogicName is blank then fetch the local home information
             pmmWebLogicName = "localhome";
        }

        ObjectName SERVER_RUNTIME_SEARCH;
	
        try
        {
            SERVER_RUNTIME_SEARCH = new ObjectName("com.bea:" + "Name=" +
                 pmmWebLogicName + "," + "Type=ServerRuntime");
        }
        catch (javax.management.MalformedObjectNameException e) { 
            if(debug)
	    {
	    	System.out.println("MalformedObjectNameException in getWLEJBPoolTestUsingJMX(): "+e.toString());
            e.printStackTrace();
	    }
            closeConnector(jmxController);
            return null;
        }
        catch (Exception e) 
        {
            if(debug)
	    {
	    	System.out.println(" Exception: getWLEJBPoolTestUsingJMX()"+e.toString());
            	e.printStackTrace();
	    }
            closeConnector(jmxController);
            return null;
        } 	

        try
        {
    		closeConnector(jmxController);
            JMXServiceURL rmiURL;
            rmiURL = new JMXServiceURL(protocol, WL_SERVER_URL, PORT_NUMBER, "/jndi/" +
                                            "weblogic.management.mbeanservers.runtime");

            // connection environment
            Hashtable jndiEnv = new Hashtable();
            jndiEnv.put(Context.SECURITY_PRINCIPAL, WebLogicUser);
            jndiEnv.put(Context.SECURITY_CREDENTIALS, WebLogicPassword);
            jndiEnv.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");

            jmxController = JMXConnectorFactory.connect(rmiURL, jndiEnv);

	        connection = jmxController.getMBeanServerConnection();
		
            ObjectName[] mbs = null;

            mbs = (ObjectName[]) connection.getAttribute(SERVER_RUNTIME_SEARCH, "ApplicationRuntimes");
            int arLen = mbs.length;
            for (int j = 0; j < arLen; j++) {
                if ( debug ){
                    System.out.println(" Application name: " +

                    			(String) connection.getAttribute(mbs[j], "Name"));
		}

                ObjectName[] cmrts = (ObjectName[]) connection.getAttribute(mbs[j], "ComponentRuntimes");

                int cmLen = cmrts.length;

                for (int i = 0; i < cmLen; i++) {
		    String type = (String) connection.getAttribute(cmrts[i],"Type");

                    if(debug)
		    {
                        System.out.println("   Component name: " +
                                		(String) connection.getAttribute(cmrts[i], "Name"));

                    	System.out.println(" Type   : " + type.toString());
		    }
		    if(type.toString().equals("EJBComponentRuntime"))
		    {
			
     		   	    ObjectName[] ejbrt = (ObjectName[]) connection.getAttribute(cmrts[i], "EJBRuntimes");
        		    int ejbLen = ejbrt.length;

	                for (int k = 0; k < ejbLen; k++) {

		  	    String beanName = (String) connection.getAttribute(ejbrt[k],"Name");
			    String ejbtype = (String)connection.getAttribute(ejbrt[k], "Type");
                	    // The Type test limits rows to StatelessEJBRuntime entries; other EJB
                	    // kinds produce no row.
                	    if ("StatelessEJBRuntime".equals(ejbtype)) 
			    {
                            	ObjectName ejbPool = (ObjectName) connection.getAttribute(ejbrt[k],"PoolRuntime");

	              	    	// Values are joined with "", so a null attribute prints as "null".
	              	    	String beansInUseCount = connection.getAttribute(ejbPool,"BeansInUseCount") +"";
              	    	    	String idleBeansCount = connection.getAttribute(ejbPool,"IdleBeansCount") + "";
                    	    	String timeoutTotalCount = connection.getAttribute(ejbPool,"TimeoutTotalCount")+ "";
                    	    	String waiterTotalCount = connection.getAttribute(ejbPool,"WaiterTotalCount")+ "";

			    	returnVector.add("WLEJBPoolTest:" + beanName 
				        		   + "," + beansInUseCount
				        		   + "," + idleBeansCount
				        		   + "," + timeoutTotalCount
				        		   + "," + waiterTotalCount
				        		   );

                            }
			}
	            }

                }
            }

	    closeConnector(jmxController);

        }
        catch (Exception ex) 
        {
    	    if(debug)

	    {
            	System.out.println("Probekit exception  :"+ex.toString());
            	ex.printStackTrace();
	    }
	    // A failure keeps the rows already added and returns the list.
	    closeConnector(jmxController);

        }
       return returnVector;
    }





    public ArrayList getWLEJBCacheTest(String WL_SERVER_URL, String WL_SERVER_PORT, String  WL_SERVER_USER,
                                                  String WL_USER_PASSWORD, String pmmWebLogicName, String protocol
    ) {
        // Reports cache activity per EJB through MBeanHome.
        int PORT_NUMBER = 0;
        MBeanHome home=null;
        Context weblogicContext=null;
        if (pmmWebLogicName == null || pmmWebLogicName.equals("")) {
            // if pmmWebLogicName is blank then fetch the local home information
            pmmWebLogicName = "localhome";
        }
        String WebLogicURL = "";
        String WebLogicUser = "";
        String WebLogicPassword = "";
        ArrayList returnVector = new ArrayList();
        try {
            PORT_NUMBER = Integer.parseInt(WL_SERVER_PORT);
        } catch (NumberFormatException nfex) {
            nfex.printStackTrace();
            return null;
        }
        // findout the connection details

        WebLogicURL = WL_SERVER_URL;
        WebLogicUser = WL_SERVER_USER;
        try {
            WebLogicPassword = decrypt(WL_USER_PASSWORD);
            weblogicContext = getInitialContext(protocol + "://" + WebLogicURL+":"+PORT_NUMBER, WebLogicUser,
                                                    WebLogicPassword);
            // lookup Home
            home = (MBeanHome)
                    weblogicContext.lookup("weblogic.management.home." + pmmWebLogicName);
            closeContext(weblogicContext);
        } catch (NameNotFoundException n1) {
            {
                if(debug)
		{
                System.out.println( "WLLocalHelper:getWLEJBCacheTest : Please check the URL. Server name <b>"
                                    + pmmWebLogicName + "</b> is not found");
                n1.printStackTrace();
		}
            }
            closeContext(weblogicContext);
            return null;
        } catch (CommunicationException ce) {
            if (debug) {
                System.out.println(
                    "WLLocalHelper:getWLEJBCacheTest : There is no server running at t3://" + WebLogicURL + ":" + PORT_NUMBER);
                ce.printStackTrace();
            }
            closeContext(weblogicContext);
            return null;
        } catch (Exception e) {
            if (debug) { // setup the log message and the error
                System.out.println("WLLocalHelper:getWLClusterTest : Exception thrown while creating the Weblogic Context");
                e.printStackTrace();
            }
            closeContext(weblogicContext);
            return null;
        }

        try {
            String qry = ("ServerRuntime");
            Set serverRuntimeAllSet = home.getMBeansByType(qry);
            Iterator allIt = serverRuntimeAllSet.iterator();
            ServerRuntimeMBean sr = (ServerRuntimeMBean) allIt.next();
            // Same three cuts on spaces as the other EJB getters; too few spaces throws, and the
            // method returns null.
            String serverVersion = sr.getWeblogicVersion();
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(0, serverVersion.indexOf(" "));
            qry = ("EJBCacheRuntime");
            Set allEJBCaches = home.getMBeansByType(qry);

            if (allEJBCaches.size() == 0) {
	    	if(debug)
                System.out.println("WLLocalHelper:WLEJBCacheTest : " + pmmWebLogicName
                       + " has no EJBs deployed");
            }
	    else
	    {
            Iterator allIt1 = allEJBCaches.iterator();
            while (allIt1.hasNext()) {
                EJBCacheRuntimeMBean ea = (EJBCacheRuntimeMBean) allIt1.next();

                // Fields: activations, passivations, beans cached now, cache hits and cache
                // accesses.
                returnVector.add("WLEJBCacheTest:" + ea.getName() 
                        	+ "," + ea.getActivationCount()
                        	+ "," + ea.getPassivationCount()
                        	+ "," + ea.getCachedBeansCurrentCount()
                        	+ "," + ea.getCacheHitCount()
                        	+ "," + ea.getCacheAccessCount()
                        	);


            } //end while
	    }

        } catch (Exception ex) { // in case of general exceptions
     	    if(debug)
	    {
            	ex.printStackTrace();
            	System.out.println("WLLocalHelper:WLEJBCacheTest: "
                        	+ "Exception thrown while processing MBeans<br>" + ex);
	    }
            closeContext(weblogicContext);
            return null;
        }
        return returnVector;
    }

    public ArrayList getWLEJBCacheTestUsingJMX(String WL_SERVER_URL, String WL_SERVER_PORT, 
				      String WL_SERVER_USER, String WL_USER_PASSWORD, 
				      String pmmWebLogicName , String protocol ) 
    {

        // JMX counterpart of getWLEJBCacheTest. Only stateful EJBs are read, through each one's
        // CacheRuntime.
        ArrayList returnVector = new ArrayList();
        JMXConnector jmxController = null;
        MBeanServerConnection connection = null;
	int PORT_NUMBER = 0;
	String WebLogicUser="";
	String WebLogicPassword="";
        try
        {
            PORT_NUMBER = Integer.parseInt(WL_SERVER_PORT);
        }
        catch (NumberFormatException nfex)
        {
            nfex.printStackTrace();
            return null;
        }
        WebLogicUser = WL_SERVER_USER;
        WebLogicPassword = decrypt(WL_USER_PASSWORD);

	// Printed on every call, whatever debug holds, so this line appears on standard output before
	// main prints the rows.
	System.out.println("Inside using JMX after decrypt");
	if (pmmWebLogicName == null || pmmWebLogicName.equals("")) {
             // if pmmWebLogicName is blank then fetch the local home information
             pmmWebLogicName = "localhome";
        }

        ObjectName SERVER_RUNTIME_SEARCH;
	
        try
        {
            SERVER_RUNTIME_SEARCH = new ObjectName("com.bea:" + "Name=" +
                 pmmWebLogicName + "," + "Type=ServerRuntime");
        }
        catch (javax.management.MalformedObjectNameException e) { 
	    if(debug)    
	    {
	    	System.out.println("MalformedObjectNameException in getWLEJBCacheTestUsingJMX(): "+e.toString());
            	e.printStackTrace();
	    }
            closeConnector(jmxController);
            return null;
        }
        catch (Exception e) 
        {
	    if(debug)    
	    {
	    	System.out.println(" Exception: getWLEJBCacheTestUsingJMX()"+e.toString());
            	e.printStackTrace();
	    }
            closeConnector(jmxController);
            return null;
        } 	

        try
        {
    	    closeConnector(jmxController);
            JMXServiceURL rmiURL;
            rmiURL = new JMXServiceURL(protocol, WL_SERVER_URL, PORT_NUMBER, "/jndi/" +
                                            "weblogic.management.mbeanservers.runtime");

            // connection environment
            Hashtable jndiEnv = new Hashtable();
            jndiEnv.put(Context.SECURITY_PRINCIPAL, WebLogicUser);
            jndiEnv.put(Context.SECURITY_CREDENTIALS, WebLogicPassword);
            jndiEnv.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");

            jmxController = JMXConnectorFactory.connect(rmiURL, jndiEnv);

	        connection = jmxController.getMBeanServerConnection();
		
            ObjectName[] mbs = null;

            mbs = (ObjectName[]) connection.getAttribute(SERVER_RUNTIME_SEARCH, "ApplicationRuntimes");
            int arLen = mbs.length;
            for (int j = 0; j < arLen; j++) {
                if(debug)
		{
                    System.out.println(" Application name: " +
                    			(String) connection.getAttribute(mbs[j], "Name"));
		}

                ObjectName[] cmrts = (ObjectName[]) connection.getAttribute(mbs[j], "ComponentRuntimes");

                int cmLen = cmrts.length;

                for (int i = 0; i < cmLen; i++) {
		    String type = (String) connection.getAttribute(cmrts[i],"Type");

                    if (debug) {
                        System.out.println("   Component name: " +
                                		(String) connection.getAttribute(cmrts[i], "Name"));

                    	System.out.println(" Type   : " + type.toString());
		    }
		    if(type.toString().equals("EJBComponentRuntime"))
		    {
			
     		   	    ObjectName[] ejbrt = (ObjectName[]) connection.getAttribute(cmrts[i], "EJBRuntimes");
        		    int ejbLen = ejbrt.length;

	                for (int k = 0; k < ejbLen; k++) {

		  	    String beanName = (String) connection.getAttribute(ejbrt[k],"Name");
			    String ejbtype = (String)connection.getAttribute(ejbrt[k], "Type");
                	    // Only StatefulEJBRuntime entries have their cache read; stateless beans
                	    // produce no row here.
                	    if ("StatefulEJBRuntime".equals(ejbtype)) 
			    {
                            	ObjectName ejbCache = (ObjectName) connection.getAttribute(ejbrt[k],"CacheRuntime");
                            	

	              	    	String activationCount = connection.getAttribute(ejbCache,"ActivationCount") +"";
              	    	    	String passivationCount = connection.getAttribute(ejbCache,"PassivationCount") + "";
                    	    	String cachedBeansCurrentCount = connection.getAttribute(ejbCache,"CachedBeansCurrentCount")+ "";
                    	    	String cacheHitCount = connection.getAttribute(ejbCache,"CacheHitCount")+ "";
                    	    	String cacheAccessCount = connection.getAttribute(ejbCache,"CacheAccessCount")+ "";

			    	returnVector.add("WLEJBCacheTest:" + beanName 
				        		   + "," + activationCount
				        		   + "," + passivationCount
				        		   + "," + cachedBeansCurrentCount
				        		   + "," + cacheHitCount
				        		   + "," + cacheAccessCount
				        		   );


                            }
			}
	            }

                }
            }

	    closeConnector(jmxController);

        }
        catch (Exception ex) 
        {
    	    if(debug)
	    {
            	System.out.println("Probekit exception  :"+ex.toString());
            	ex.printStackTrace();
	    }
	    closeConnector(jmxController);

        }
       return returnVector;
    }




    public ArrayList getWLEJBLockTest(String WL_SERVER_URL, String WL_SERVER_PORT, String  WL_SERVER_USER,
                                                  String WL_USER_PASSWORD, String pmmWebLogicName, String protocol
    ) {
        // Reports locking counters per EJB through MBeanHome.
        int PORT_NUMBER = 0;
        MBeanHome home=null;
        Context weblogicContext=null;
        if (pmmWebLogicName == null || pmmWebLogicName.equals("")) {
            // if pmmWebLogicName is blank then fetch the local home information
            pmmWebLogicName = "localhome";
        }
        String WebLogicURL = "";
        String WebLogicUser = "";
        String WebLogicPassword = "";
        ArrayList returnVector = new ArrayList();
        try {
            PORT_NUMBER = Integer.parseInt(WL_SERVER_PORT);
        } catch (NumberFormatException nfex) {
            nfex.printStackTrace();
            return null;
        }
        // findout the connection details

        WebLogicURL = WL_SERVER_URL;
        WebLogicUser = WL_SERVER_USER;
        try {
            WebLogicPassword = decrypt(WL_USER_PASSWORD);
            weblogicContext = getInitialContext(protocol + "://" + WebLogicURL+":"+PORT_NUMBER, WebLogicUser,
                                                    WebLogicPassword);
            // lookup Home
            home = (MBeanHome)
                    weblogicContext.lookup("weblogic.management.home." + pmmWebLogicName);
            closeContext(weblogicContext);
        }
        catch (NameNotFoundException n1) 
        {
            if(debug)
	      {
	    	System.out.println( "WLLocalHelper:getWLEJBLockTest : Please check the URL. Server name <b>"
                              + pmmWebLogicName + "</b> is not found");
            	n1.printStackTrace();
	      }
            
            closeContext(weblogicContext);
            return null;
        }
        catch (CommunicationException ce) 
        {
            if(debug)
	    {
            	System.out.println(
                "WLLocalHelper:getWLEJBLockTest : There is no server running at t3://" + WebLogicURL + ":" +
					PORT_NUMBER);
                ce.printStackTrace();
	    }
            closeContext(weblogicContext);
            return null;
        } 
	catch (Exception e) {
            if (debug)
	    { // setup the log message and the error
                System.out.println("WLLocalHelper:getWLClusterTest : Exception thrown while creating the Weblogic Context");
                e.printStackTrace();
            }
            closeContext(weblogicContext);
            return null;
        }

        try {
            String qry = ("ServerRuntime");
            Set serverRuntimeAllSet = home.getMBeansByType(qry);
            Iterator allIt = serverRuntimeAllSet.iterator();
            ServerRuntimeMBean sr = (ServerRuntimeMBean) allIt.next();
            // Same three cuts on spaces as the other EJB getters; too few spaces throws, and the
            // method returns null.
            String serverVersion = sr.getWeblogicVersion();
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(0, serverVersion.indexOf(" "));
            qry = ("EJBLockingRuntime");
            Set allEJBLocks = home.getMBeansByType(qry);

            if (allEJBLocks.size() == 0) 
	    {
	    	if(debug)
                System.out.println("WLLocalHelper:WLEJBLockTest.jsp  " + pmmWebLogicName
                               + " has no EJBs deployed");
            }
	    else
	    {
            Iterator allLongIt = allEJBLocks.iterator();
            while (allLongIt.hasNext()) {
                EJBLockingRuntimeMBean ea = (EJBLockingRuntimeMBean) allLongIt.next();

                // Fields: lock entries now, lock manager accesses, timeouts and waiters.
                returnVector.add("WLEJBLockTest:" + ea.getName() 
                           	+ "," + ea.getLockEntriesCurrentCount()
                           	+ "," + ea.getLockManagerAccessCount()
                           	+ "," + ea.getTimeoutTotalCount()
                           	+ "," + ea.getWaiterTotalCount()
                           	);

            } //end while
            }


        } catch (Exception ex) { // in case of general exceptions
	   if(debug)
           {
	   	ex.printStackTrace();
           	System.out.println("WLLocalHelper:WLEJBLockTest : "
                           	+ "Exception thrown while processing MBeans<br>" + ex);
	   }
            closeContext(weblogicContext);
            return null;
        }
        return returnVector;
    }

	public ArrayList getWLEJBLockTestUsingJMX(String serverIP, String serverPort, String userName, String password,
			String serverName, String protocol) {
		
		// JMX counterpart of getWLEJBLockTest. Only stateful EJBs are read, through each one's
		// LockingRuntime.
		ArrayList vector = new ArrayList();
		JMXConnector connector = null;
		MBeanServerConnection mbserver = null;
		
		int port = 0;
		try {
			port = Integer.parseInt(serverPort);
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			return null;
		}
		password = decrypt(password);

		if (null == serverName || serverName.equals("")) {
			serverName = "localhome";
		}

		ObjectName on = null;
		try {
			on = new ObjectName("com.bea:Name=" + serverName + ",Type=ServerRuntime");
		} catch (javax.management.MalformedObjectNameException me) {

			if (debug) {
				System.out.println("MalformedObjectNameException in getWLEJBLockTestUsingJMX(): " + me.toString());
				me.printStackTrace();
			}
			closeConnector(connector);
			return null;

		} catch (Exception ex) {
			if (debug) {
				System.out.println(" Exception: getWLEJBLockTestUsingJMX()" + ex.toString());
				ex.printStackTrace();
			}
			closeConnector(connector);
			return null;
		}

		try {
			closeConnector(connector);
			// Now the real monitoring
			int k = 0;

			JMXServiceURL serviceURL = new JMXServiceURL(protocol, serverIP, port, "/jndi/"
					+ "weblogic.management.mbeanservers.runtime");

			Hashtable h = new Hashtable();

			h.put(Context.SECURITY_PRINCIPAL, userName);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");

			connector = JMXConnectorFactory.connect(serviceURL, h);
			mbserver = connector.getMBeanServerConnection();

			ObjectName[] on2;
			on2 = (ObjectName[]) mbserver.getAttribute(on, "ApplicationRuntimes");
			int size = on2.length;
			for (int i = 0; i < size; i++) {
				if (debug)
					System.out.println(" Application name: " + (String) mbserver.getAttribute(on2[i], "Name"));

				ObjectName[] compentRuntArray = (ObjectName[]) mbserver.getAttribute(on2[i], "ComponentRuntimes");
				// k holds the component count of the current application and is reset for each
				// application.
				k = compentRuntArray.length;
				for (int j = 0; j < k; j++) {
					String type = (String) mbserver.getAttribute(compentRuntArray[j], "Type");
					if (debug) {
						System.out.println(" Component name: " + (String) mbserver.getAttribute(compentRuntArray[j], "Name"));
						System.out.println(" Type   : " + type.toString());
					}

					if (type.toString().equals("EJBComponentRuntime")) {
						ObjectName[] ejbRuntArray = (ObjectName[]) mbserver.getAttribute(compentRuntArray[j],
								"EJBRuntimes");
						int l = ejbRuntArray.length;
						for (int m = 0; m < l; m++) {
							String name = (String) mbserver.getAttribute(ejbRuntArray[m], "Name");
							String ejbtype = (String) mbserver.getAttribute(ejbRuntArray[m], "Type");
							if ("StatefulEJBRuntime".equals(ejbtype)) {
								ObjectName lRime = (ObjectName) mbserver.getAttribute(ejbRuntArray[m],
										"LockingRuntime");

								String entriesCurrentCount_val = "" + mbserver.getAttribute(lRime,
										"LockEntriesCurrentCount");
								String lockManagerAccessCount_val = "" + mbserver.getAttribute(lRime,
										"LockManagerAccessCount");
								String timeoutTotalCount_val = "" + mbserver.getAttribute(lRime, "TimeoutTotalCount");
								String waiterTotalCount_val = "" + mbserver.getAttribute(lRime, "WaiterTotalCount");

								// Same field order as getWLEJBLockTest, so rows from both variants
								// line up.
								String row = "WLEJBLockTest:" + name + ","
										+ entriesCurrentCount_val + "," + lockManagerAccessCount_val
										+ "," + timeoutTotalCount_val + ","
										+ waiterTotalCount_val;
								vector.add(row);
							}
						}
					}
				}
			}
			closeConnector(connector);
		} catch (Exception ex) {
			if (debug) {
				System.out.println("Egurkha exception  :" + ex.toString());
				ex.printStackTrace();
			}
			closeConnector(connector);
		}
		return vector;

	}

	public ArrayList getWLEJBPoolsTest(String serverIP, String serverPort, String userName, String password,
			String serverName, String protocol) {
		
		// Extended pool report through MBeanHome. Besides the four counters of getWLEJBPoolTest it
		// adds access, miss and destroyed totals, under its own tag.
		Context context = null;
		MBeanHome home = null;
		if (null == serverName || serverName.equals("")) {
			serverName = "localhome";
		}
		ArrayList vector = new ArrayList();
		int port = 0;
		try {
			port = Integer.parseInt(serverPort);
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			return null;
		}
		
		try {
			password = decrypt(password);
			context = getInitialContext(protocol + "://" + serverIP + ":" + port, userName, password);
			home = (MBeanHome) context.lookup("weblogic.management.home." + serverName);
			closeContext(context);
		} catch (NameNotFoundException ne) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLEJBPoolsTest : Please check the URL. Server name <b>"
						+ serverName + "</b> is not found");
				ne.printStackTrace();
			}
			closeContext(context);
			return null;
		} catch (CommunicationException ce) {
			if (debug) {
				ce.printStackTrace();
			}
			closeContext(context);
			return null;
		} catch (Exception e) {
			if (debug) {
				System.out
						.println("WLLocalHelper:getWLEJBPoolsTest : Exception thrown while creating the Weblogic Context");
				e.printStackTrace();
			}
			closeContext(context);
			return null;
		}
		try {
			Iterator it2 = home.getMBeansByType("ServerRuntime").iterator();
			ServerRuntimeMBean srvRuntimeMBean = (ServerRuntimeMBean) (it2.next());
			String wlVersion = srvRuntimeMBean.getWeblogicVersion();
			// The version cuts work as in getWLEJBTransTest: fewer than three spaces makes the
			// last substring throw and the method return null.
			String wlVendor = wlVersion.substring(wlVersion.indexOf(" ") + 1);
			String wlProductVer = wlVendor.substring(wlVendor.indexOf(" ") + 1);
			wlProductVer = wlProductVer.substring(0, wlProductVer.indexOf(" "));
			Set runtimesSet = home.getMBeansByType("EJBPoolRuntime");
			if (runtimesSet.size() == 0) {
				// No EJBs Deployed.
				if (debug) {
					System.out.println("WLLocalHelper:WLEJBPoolsTest  " + serverName + " has no EJBs deployed");
				}
			} else {
				for (Iterator iter = runtimesSet.iterator(); iter.hasNext();) {
					EJBPoolRuntimeMBean prb = (EJBPoolRuntimeMBean) iter.next();
					// Fields: beans in use, idle, timeouts, waiters, accesses, misses and
					// destroyed beans.
					String row = "WLEJBPoolsTest:" + prb.getName() + ","
							+ prb.getBeansInUseCount() + "," + prb.getIdleBeansCount() + ","
							+ prb.getTimeoutTotalCount() + "," + prb.getWaiterTotalCount() + ","
							+ prb.getAccessTotalCount() + "," + prb.getMissTotalCount() + ","
							+ prb.getDestroyedTotalCount();
					vector.add(row);
				}

			}
		} catch (Exception ex) {
			if (debug) {
				ex.printStackTrace();
				System.out.println("WLLocalHelper:WLEJBPoolsTest: Exception thrown while processing MBeans<br>" + ex);
			}
			closeContext(context);
			return null;
		}
		return vector;

	}

	public ArrayList getWLEJBPoolsTestUsingJMX(String serverIP, String serverPort, String userName, String password,
			String serverName, String protocol) {
		
		// JMX counterpart of getWLEJBPoolsTest. It reads the same seven counters from the
		// PoolRuntime of each stateless EJB.
		ArrayList vector = new ArrayList();
		JMXConnector connector = null;
		MBeanServerConnection mbserver = null;
		// This test collects the pool statistics of the stateless EJBs.
		int port = 0;
		try {
			port = Integer.parseInt(serverPort);
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			return null;
		}
		password = decrypt(password);
		if (null == serverName || serverName.equals("")) {
			serverName = "localhome";
		}

		ObjectName on = null;

		try {
			on = new ObjectName("com.bea:Name=" + serverName + ",Type=ServerRuntime");
		} catch (javax.management.MalformedObjectNameException me) {

			if (debug) {
				System.out.println("MalformedObjectNameException in getWLEJBPoolsTestUsingJMX(): " + me.toString());
				me.printStackTrace();
			}
			closeConnector(connector);
			return null;

		} catch (Exception ex) {
			if (debug) {
				System.out.println(" Exception: getWLEJBPoolsTestUsingJMX()" + ex.toString());
				ex.printStackTrace();
			}
			closeConnector(connector);
			return null;
		}

		try {
			closeConnector(connector);
			
			// Now the real monitoring
			int k = 0;

			JMXServiceURL serviceURL = new JMXServiceURL(protocol, serverIP, port, "/jndi/"
					+ "weblogic.management.mbeanservers.runtime");

			Hashtable h = new Hashtable();

			h.put(Context.SECURITY_PRINCIPAL, userName);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");

			connector = JMXConnectorFactory.connect(serviceURL, h);
			mbserver = connector.getMBeanServerConnection();

			ObjectName[] on2;
			on2 = (ObjectName[]) mbserver.getAttribute(on, "ApplicationRuntimes");
			int size = on2.length;
			for (int i = 0; i < size; i++) {
				if (debug)
					System.out.println(" Application name: " + (String) mbserver.getAttribute(on2[i], "Name"));

				ObjectName[] compentRuntArray = (ObjectName[]) mbserver.getAttribute(on2[i], "ComponentRuntimes");
				k = compentRuntArray.length;
				for (int j = 0; j < k; j++) {
					String type = (String) mbserver.getAttribute(compentRuntArray[j], "Type");
					if (debug) {
						System.out.println("   Component name: " + (String) mbserver.getAttribute(compentRuntArray[j], "Name"));
						System.out.println(" Type   : " + type.toString());
					}

					if (type.toString().equals("EJBComponentRuntime")) {
						ObjectName[] ejbRuntArray = (ObjectName[]) mbserver.getAttribute(compentRuntArray[j],
								"EJBRuntimes");
						
						int l = ejbRuntArray.length;

						for (int m = 0; m < l; m++) {
							String name = (String) mbserver.getAttribute(ejbRuntArray[m], "Name");
							
							String ejbtype = (String) mbserver.getAttribute(ejbRuntArray[m], "Type");
							if ("StatelessEJBRuntime".equals(ejbtype)) {
								ObjectName pRtime = (ObjectName) mbserver.getAttribute(ejbRuntArray[m],
										"PoolRuntime");
								String beansInUseCount_val = "" + mbserver.getAttribute(pRtime,
										"BeansInUseCount");
								String idleBeansCount_val = "" + mbserver.getAttribute(pRtime,
										"IdleBeansCount");
								String timeoutTotalCount_val = "" + mbserver
										.getAttribute(pRtime, "TimeoutTotalCount");
								String waiterTotalCount_val = "" + mbserver.getAttribute(pRtime,
										"WaiterTotalCount");
								String accessTotalCount_val = "" + mbserver.getAttribute(pRtime,
										"AccessTotalCount");
								String missTotalCount_val = "" + mbserver.getAttribute(pRtime,
										"MissTotalCount");
								String destroyedTotalCount_val = "" + mbserver.getAttribute(pRtime,
										"DestroyedTotalCount");
								// Same field order as getWLEJBPoolsTest.
								String row = "WLEJBPoolsTest:"
										+ name + "," + beansInUseCount_val + "," + idleBeansCount_val
										+ "," + timeoutTotalCount_val + "," + waiterTotalCount_val
										+ "," + accessTotalCount_val + "," + missTotalCount_val
										+ "," + destroyedTotalCount_val;
								vector.add(row);
							}
						}
					}
				}
			}
			closeConnector(connector);
		} catch (Exception ex) {
			if (debug) {
				System.out.println("Egurkha exception  :" + ex.toString());
				ex.printStackTrace();
			}
			closeConnector(connector);
		}
		return vector;

	} // end getWLEJBPoolsTestUsingJMX

	public ArrayList getWLJMSDestinationsStats(String serverIP, String serverPort, String userName, String password,
			String serverName, String destinationType, String protocol) {
		
		// Reports each JMS destination whose DestinationType matches the requested type, across
		// every JMS server found through the runtime service MBean.
		int k = 0;
		ArrayList vector = new ArrayList();
		if (null == serverName || serverName.equals("")) {
			serverName = "localhome";
		}
		int port = 0;
		try {
			port = Integer.parseInt(serverPort);
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			return null;
		}

		ObjectName on = null;
		password = decrypt(password);
		JMXConnector connector = null;
		MBeanServerConnection mbserver = null;

		
		try {
			on = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
		} catch (javax.management.MalformedObjectNameException me) {

			if (debug) {
				System.out.println("MalformedObjectNameException in getJMSDestinationsStats(): " + me.toString());
				me.printStackTrace();
			}
			closeConnector(connector);
			return null;

		} catch (Exception ex) {
			if (debug) {
				System.out.println(" Exception: getJMSDestinationsStats " + ex.toString());
				ex.printStackTrace();
			}
		    closeConnector(connector);
			return null;
		}

		try {
			JMXServiceURL serviceURL = new JMXServiceURL(protocol, serverIP, port, "/jndi/"
					+ "weblogic.management.mbeanservers.runtime");

			Hashtable h = new Hashtable();

			h.put(Context.SECURITY_PRINCIPAL, user);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");

			connector = JMXConnectorFactory.connect(serviceURL, h);
			mbserver = connector.getMBeanServerConnection();

			// This path follows the runtime service's ServerRuntime attribute instead of building
			// a ServerRuntime name from serverName, so serverName does not shape the query.
			ObjectName serverRuntime = (ObjectName) mbserver.getAttribute(on, "ServerRuntime");
			ObjectName jmsRuntime = (ObjectName) mbserver.getAttribute(serverRuntime, "JMSRuntime");
			ObjectName[] jmsserver = (ObjectName[]) mbserver.getAttribute(jmsRuntime, "JMSServers");

			for (int n = 0; n < jmsserver.length; n++) {
				ObjectName[] destinations = (ObjectName[]) mbserver.getAttribute(jmsserver[n], "Destinations");
				for (int m = 0; m < destinations.length; m++) {
					String type1 = (String) mbserver.getAttribute(destinations[m], "DestinationType");
					// The match ignores letter case, so a requested "queue" selects destinations
					// typed "Queue". main supplies the text after the first hyphen of the method
					// name.
					if (type1.equalsIgnoreCase(destinationType)) {
					   
					    String name1 = (String) mbserver.getAttribute(destinations[m], "Name");
					    // The seven counters are cast to Long; a different type throws, and the
					    // catch below returns null, discarding every row.
					    Long messagesCurrentCount = (java.lang.Long) mbserver.getAttribute(destinations[m],
								"MessagesCurrentCount");
						Long messagesDeletedCurrentCount = (java.lang.Long) mbserver.getAttribute(destinations[m],
								"MessagesDeletedCurrentCount");
						Long messagesPendingCount = (java.lang.Long) mbserver.getAttribute(destinations[m], "MessagesPendingCount");
						Long messagesMovedCurrentCount = (java.lang.Long) mbserver.getAttribute(destinations[m], "MessagesMovedCurrentCount");
						Long bytesCurrentCount = (java.lang.Long) mbserver.getAttribute(destinations[m], "BytesCurrentCount");
						Long bytesPendingCount = (java.lang.Long) mbserver.getAttribute(destinations[m], "BytesPendingCount");
					 	Long consumersCurrentCount = (java.lang.Long) mbserver.getAttribute(destinations[m], "ConsumersCurrentCount");
						
						//add data set to vector
						String rowData = null;
						String testReturnName="eGurkhaNEWPERF:";
						// The row reuses the summary tag of getWeblogicTestStats. It holds name,
						// messages now, deleted, pending and moved, bytes now and pending, and
						// consumers.
						rowData = testReturnName+ name1 + "," + messagesCurrentCount + ","+ messagesDeletedCurrentCount + "," + messagesPendingCount + ","+
						          messagesMovedCurrentCount +"," + bytesCurrentCount +"," + bytesPendingCount+","+consumersCurrentCount;
						if (debug) System.out.println("\n"+rowData);
						
					   vector.add(rowData);
					}
				}		
			}
			
			closeConnector(connector);
		} catch (Exception ex) {
			if (debug) {
				System.out.println("eGurkha Exception: getJMSDestinationsStats "
						+ "Could not collecting the measures may be the initial context. User name and password provided in test configuration may not be correct.");
				ex.printStackTrace();
			}
			// Unlike most JMX getters here, a failure returns null instead of the partial list.
			closeConnector(connector);
			return null;
		}
	
		
	return vector;
	}
	
	
	public ArrayList getWLWorkManagerStats(String serverIP, String serverPort, String userName, String password,
			String serverName, String server89, String protocol) {
	
		// Reports completed, pending and stuck counts for every work manager of every application.
		// Only version 9 and later are read; lower versions get an empty list.
		int k = 0;
		if (null == serverName || serverName.equals("")) {
			serverName = "localhome";
		}
		
		ArrayList vector = new ArrayList();
		int major = 9;
		// The version text is cut at the first dot and parsed. "none" or unparsable text keeps 9,
		// so the JMX path runs unless the major number parses below 9.
		if ( !server89.equalsIgnoreCase("none")  ) {
				int pos = server89.indexOf(".");
				if (pos >= 0) {
					server89 = server89.substring(0, pos);
				}
				try {
				 major = Integer.parseInt(server89);
				} catch (Exception nfe) {
					major = 9;
				}

		}
		
		int port = 0;
		try {
			port = Integer.parseInt(serverPort);
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			return null;
		}

		ObjectName on = null;
		password = decrypt(password);

		JMXConnector connector = null;
		MBeanServerConnection mbserver = null;
				
				
		if (major >= 9) {
			
			try {
				on = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
			} catch (javax.management.MalformedObjectNameException me) {
	
				if (debug) {
					System.out.println("MalformedObjectNameException in getWorkManagerStats(): " + me.toString());
					me.printStackTrace();
				}
				closeConnector(connector);
				return null;
	
			} catch (Exception ex) {
				if (debug) {
					System.out.println(" Exception: getWorkManagerStats " + ex.toString());
					ex.printStackTrace();
				}
			    closeConnector(connector);
				return null;
			}
		
			if (debug) {
				System.out.println("The Server Version is >=9:" + major + " Using JMX");
			}
	
			try {
				JMXServiceURL serviceURL = new JMXServiceURL(protocol, serverIP, port, "/jndi/"
						+ "weblogic.management.mbeanservers.runtime");
	
				Hashtable h = new Hashtable();
	
				h.put(Context.SECURITY_PRINCIPAL, user);
				h.put(Context.SECURITY_CREDENTIALS, password);
				h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
	
				connector = JMXConnectorFactory.connect(serviceURL, h);
				mbserver = connector.getMBeanServerConnection();
	
				ObjectName serverRuntime = (ObjectName) mbserver.getAttribute(on, "ServerRuntime");
				ObjectName[] allApplications = (ObjectName[]) mbserver.getAttribute(serverRuntime, "ApplicationRuntimes");
	
				String applicationName = "";
				String workManagerName = "";
	
	
				// Collect the work managers of every application (server version >= 9)
	
				for(int n = 0; n < allApplications.length; n++){
					// Each application runtime lists its own work managers, and one row is written
					// per work manager.
					ObjectName[] allWmRuntimes = (ObjectName[])mbserver.getAttribute(allApplications[n], "WorkManagerRuntimes");
					 
					for(int wm = 0; wm < allWmRuntimes.length; wm++){
						                     
						applicationName = (String)mbserver.getAttribute(allWmRuntimes[wm], "ApplicationName");
						Long completedRequests = (Long)mbserver.getAttribute(allWmRuntimes[wm], "CompletedRequests");
						workManagerName = (String)mbserver.getAttribute(allWmRuntimes[wm], "Name");
						Integer pendingRequests = (Integer)mbserver.getAttribute(allWmRuntimes[wm], "PendingRequests");
						Integer stuckThreadCount = (Integer)mbserver.getAttribute(allWmRuntimes[wm], "StuckThreadCount");
						
	
						// Fields: application name, work manager name, completed requests, pending
						// requests and stuck threads.
						String rowData=  "eGurkhaWorkManager:" + applicationName + "," + workManagerName + "," +completedRequests + "," + pendingRequests+ "," + stuckThreadCount ;
						
						vector.add(rowData);
					}
				}   
				
				closeConnector(connector);
			} catch (Exception ex) {
				if (debug) {
					System.out.println("eGurkha Exception: Could not collecting the measures may be the initial context. User name and password provided in test configuration may not be correct.");
					ex.printStackTrace();
				}
				// A failure returns null, dropping rows of applications already walked.
				closeConnector(connector);
				return null;
			}
		} 
	return vector;
	}

	public ArrayList getThreadPoolsStats(String host, String port, String user, String password, String server, String version, String protocol) {
		// Reads one summary row of the server's thread pool through the JMX runtime MBean server.
		int retValue=0;
		if (server == null || server.equals("")) server = "localhome";
		ArrayList measures = new ArrayList();
		int ver = 9;
		if(!(version.equalsIgnoreCase("none")))
		{

			//parsing the version till digit
			int index=version.indexOf(".");
			if(index>=0){
				version=version.substring(0,index);
			}
			try{
				ver=Integer.parseInt(version);
			}catch(Exception e){
				ver = 9;
			}
		}
		
		// Convert String port to Int port
		int pt;
		try { pt = Integer.parseInt(port); }
  	    catch (NumberFormatException e) { 
  	    	  e.printStackTrace();
  	    	  return null;
  	    }	

		/* get unencrypted password */
		String pwdFromEgurkha = decrypt(password);
		
		JMXConnector connector = null;
		

		ObjectName runtimeServiceObjectName = null;
		
         
		try {
			runtimeServiceObjectName = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
		} catch (MalformedObjectNameException malformedObjectNameException) {
			if (debug) {		
				System.out.println("MalformedObjectNameException in getThreadPoolsStats(): " + malformedObjectNameException.toString());
				malformedObjectNameException.printStackTrace();
			}		
	    	closeConnector(connector);
			return null;
		} catch (Exception exception8) {
			if(debug){				
			System.out.println(" Exception: getThreadPoolsStats "+exception8.toString());
			exception8.printStackTrace();	
			}			 
			closeConnector(connector);
			return null;
		}
        

		if(debug){			
		System.out.println("The Server Version is >=9:"+ver+" Using JMX 1234");
		}
		
		
		try {
			JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, pt, "/jndi/" + "weblogic.management.mbeanservers.runtime");
			Hashtable<String, String> h = new Hashtable<String, String>();
			h.put(Context.SECURITY_PRINCIPAL, user);
			h.put(Context.SECURITY_CREDENTIALS, pwdFromEgurkha);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			connector = JMXConnectorFactory.connect(serviceURL, h);
         
			MBeanServerConnection connection = connector.getMBeanServerConnection();

			// Runtime service, then ServerRuntime, then ThreadPoolRuntime: the same chain
			// getThreadStats follows for its final row.
			ObjectName serverRuntimeObjectName = (ObjectName)connection.getAttribute(runtimeServiceObjectName, "ServerRuntime");
			ObjectName threadPoolRuntimeObjectName = (ObjectName)connection.getAttribute(serverRuntimeObjectName, "ThreadPoolRuntime");
			int actCount=0;
			
			
			int threadIdle = 0, executeThread = 0, hoggingThreadCount = 0, standByThreadCount = 0,queueLength = 0;
			double throughPut = 0;
	         
	         
			 // Each counter is cast to Integer and Throughput to Double; a mismatched type throws,
			 // and the method returns null.
			 threadIdle =  ((Integer)connection.getAttribute(threadPoolRuntimeObjectName,
		              "ExecuteThreadIdleCount")).intValue();
			 executeThread = ((Integer)connection.getAttribute(threadPoolRuntimeObjectName,
		              "ExecuteThreadTotalCount")).intValue();
			 hoggingThreadCount = ((Integer)connection.getAttribute(threadPoolRuntimeObjectName,
		              "HoggingThreadCount")).
		              intValue();
			 standByThreadCount = ((Integer)connection.getAttribute(threadPoolRuntimeObjectName,
		              "StandbyThreadCount")).intValue();
			 queueLength = ((Integer)connection.getAttribute(threadPoolRuntimeObjectName,
		              "QueueLength")).intValue();
			 throughPut = ((Double)connection.getAttribute(threadPoolRuntimeObjectName,
		              "Throughput")).doubleValue();
	         ExecuteThread[] executeThreads = (ExecuteThread[])connection.getAttribute(threadPoolRuntimeObjectName, "ExecuteThreads");
	         // A thread counts as active when its name begins with "[ACTIVE]": names "[ACTIVE] a",
	         // "[STANDBY] b" and "[ACTIVE] c" give actCount 2.
	         for (int t = 0; t < executeThreads.length; t++) {
	           String internalNameLowerCase = executeThreads[t].getName();
	           if (internalNameLowerCase.startsWith("[ACTIVE]")) {
	             actCount++;
	           }
	         }
	         
	         if(debug){	        	 
	         System.out.println("threadIdle:" + threadIdle);
	         System.out.println("executeThread:" + executeThread);
	         System.out.println("hoggingThreadCount:" + hoggingThreadCount);
	         System.out.println("standByThreadCount:" + standByThreadCount);
	         System.out.println("queueLength:" + queueLength);
	         System.out.println("throughPut:" + throughPut);
	         System.out.println("actCount:" + actCount);
	         }
			 closeConnector(connector);
	         // Fields: active threads, total, idle, hogging, standby, queue length and throughput;
	         // the row ends in two spaces after the throughput.
	         measures.add("eGurkhaThreadPool:"+actCount+","+executeThread+","+threadIdle+","+hoggingThreadCount+","+standByThreadCount+","+queueLength+","+throughPut+"  ");
		} catch (Exception e) {
			if (debug) {			
				System.out.println("eGurkha Exception: Could not collecting the measures may be the initial context. User name and password provided in test configuration may not be correct.");
				e.printStackTrace();
			}
			
        	// Any failure after the ObjectName step closes the connector and returns null.
        	closeConnector(connector);
			return null;
		}
		return measures;
	}
	

	/**
	 * Builds a WebLogic JNDI context from provider URL and credentials. NamingException subclasses
	 * propagate, so callers can tell a missing server name from an unreachable server.
	 */
	private Context getInitialContext(String url, String username, String password) throws NamingException {
		Environment env = new Environment();
		env.setProviderUrl(url);
		env.setSecurityPrincipal(username);
		env.setSecurityCredentials(password);		
		return env.getInitialContext();
	}


	/**************************************************************************
	 * Method      : decrypt
	 * Description : Decrypts the passed encrypted password into the plain
	 *               password.
	 * Input       : Encoded String
	 * Output      : Decoded String
	 **************************************************************************/

	public String decrypt(String input) {
		
		// Text shorter than two characters comes back unchanged. A null input passes both checks
		// and reaches myTokenizer, which returns null, so null maps to null.
		if((input != null) && (input.length()<2)) return input;

		// Text without a colon is taken as a plain password and returned as is; only
		// colon-separated numbers are decoded.
		if((input != null) && (input.indexOf(":")==-1) ) return input;

		// Each colon-separated token yields one output byte, so three tokens give three bytes.
		ArrayList stringArray = myTokenizer(input, ":");
		if ((stringArray == null) || (stringArray.size() ==0)) return null;
		int size = stringArray.size();
		int count = size;
		// decrypted holds one byte per token and is filled from the last index backwards, while k
		// counts down from size-1.
		byte[] decrypted = new byte[size];
		String message = null;
		int j = 0,k=size-1;
		for (int i = 0; i < count; i++)
		{
			message = (String) stringArray.get(i);
			try {
				// A token that is not an integer, including the empty one in "12::34" or after a
				// trailing colon, makes the whole input come back unchanged.
				j = Integer.parseInt(message);
			} catch (Exception e) {
				return input;
			}

			// Token i is written to index size-1-i with k equal to size-1-i. With three tokens,
			// token 0 fills byte 2 using k = 2, and token 2 fills byte 0 using k = 0; the cast
			// keeps only the low 8 bits of the sum.
			decrypted[--size] = (byte) (124-j+k*3);
			k--;
		}
		
		// The bytes are turned into text with the platform's default charset.
		String decryptedString = new String(decrypted);
		decrypted=null;
		
		return decryptedString;

	}
	
	
	/* Splits the string at every occurrence of the separator.
	 * 1. returns null for a null or zero-length string
	 * 2. empty components are kept as zero-length strings
	 * The next component starts one character after each separator found.
	 */
	private ArrayList myTokenizer(String tempString, String separator)
	{
		if(tempString==null || tempString.length()==0) return null;
		
		ArrayList list = new ArrayList();
		
		String tempComp = null;
		
		int start,now;
		
		start = 0;
		
		now=tempString.indexOf(separator);
		
		// With ":" as separator, "a::b" gives "a", "" and "b"; ":a" gives "" and "a"; and "a:"
		// gives "a" and "".
		while(now>=0)
		{
			tempComp=tempString.substring(start,now);
			
			list.add(tempComp);
			
			start=now+1; 
			
			now=tempString.indexOf(separator,start);	

		}
		
		tempComp=tempString.substring(start);
		
		list.add(tempComp);  // add the last component
		
		return list;
		
	}
	
	
	
	    public ArrayList getWLJoltConnPoolTest(String host, String port, String user, String password, String server, String protocol) {
	       
	        // Reports the capacity and live connections of each Jolt connection pool through
	        // MBeanHome.
	        int count = 0;
	        ArrayList al = new ArrayList();
	        String pwdFromEgurkha = null;
	        Context ic = null;
	        // -------------------------------------
	        // Check and Set default to server name.
	        // -------------------------------------
	        if (server == null || server.equals("")) {
	            server = "localhome";
	        }

			// Convert String port to Int port
  	    	int pt;
  	    	try { pt = Integer.parseInt(port); }
  	    	catch (NumberFormatException e) { 
  	    	  e.printStackTrace();
  	    	  return null;
  	    	}


	// get unencrypted password
	pwdFromEgurkha = decrypt(password);


	// ======================================================================
	// Set environment and create WebLogic Initial Context
	// ======================================================================

	         MBeanHome mbh=null;
		try {
				ic=getInitialContext(protocol+"://"+host+":"+pt,user,pwdFromEgurkha);

				mbh = (MBeanHome) ic.lookup("weblogic.management." +
                                            "home." + server);

							closeContext(ic);
							
	    } catch (NameNotFoundException nnfe) {
		    		if (debug) { 
							System.out.println("getWLJoltConnPoolTest : Please check the URL. Server name <b>"+server+"</b> is not found");
							nnfe.printStackTrace();
		    		}
		    		closeContext(ic);
		    		return null;
	    }catch(CommunicationException ce){
	    			if (debug) {
							System.out.println("getWLJoltConnPoolTest : There is no server running at t3://"+host+":"+pt);
							ce.printStackTrace();
					}
					closeContext(ic);
					return null;
	    } catch (Exception e) {
	    			if (debug) {	    			
	    				System.out.println("getWLJoltConnPoolTest : Exception thrown while creating the Weblogic Context");
	    				e.printStackTrace();
	    			}
	    			closeContext(ic);
					return null;
	    }
	

        try {
              // One JoltConnectionPoolRuntime MBean per pool; none prints under debug and gives an
              // empty list.
              Set jemb = mbh.getMBeansByType("JoltConnectionPoolRuntime");

              if (jemb.size() == 0) {
		         if (debug) System.out.println("WLJOLTCONNECTIONPOOL "+server+" has no JOLTCONNECTION pools");
              }

	          Iterator itr = jemb.iterator();
	          while (itr.hasNext()) {
	                // active restarts at zero for each pool and is a double, so it prints with a
	                // decimal part.
	                double active = 0;

	             JoltConnectionPoolRuntimeMBean jcprmb =
                                                    (JoltConnectionPoolRuntimeMBean)itr.next();
		     JoltConnectionRuntimeMBean[] jcpconn = jcprmb.getConnections();
		     for(int i = 0; i < jcpconn.length; i++){
			  // A connection counts as active only when isAlive is true.
			  if(jcpconn[i].isAlive()){
				   active++;
	        	  }  
	
		      }

		
		      // capacity is the pool's MaxCapacity as a double, so 10 capacity with 3 alive
		      // connections prints "10.0,3.0,7.0" in the last three fields.
		      double capacity = jcprmb.getMaxCapacity();

	              // Fields: pool name, pool state, capacity, active connections and free capacity,
	              // computed as capacity minus active.
	              StringBuffer sb=new StringBuffer();
                      sb.append("WLJoltConnPoolTest:");
                      sb.append(jcprmb.getPoolName());
                      sb.append(",");
                      sb.append(jcprmb.getPoolState());
                      sb.append(",");
                      sb.append(capacity);
                      sb.append(",");
                      sb.append(active);
					  sb.append(","); 
		              sb.append(capacity - active);

	              al.add(sb.toString());

	          }

	        } catch (Exception e) {

					if (debug) {
						e.printStackTrace();
						System.out.println("WLJOLTCONNECTIONPOOL : Exception thrown while processing MBeans<br>"+e);
					}
			    
			    closeContext(ic);

			    return null;
	        }


	              return al;
	    }


	/**
	 * Entry point: validates the argument count, fills the fields through init, runs one getter
	 * and prints its rows.
	 */
	public static void main(String[] args) {

		// At least twelve arguments are required, the length of six flag/value pairs; which flags
		// they are is not checked.
		if (args == null || args.length < 12) {

			System.out.println("Invalid Input");
		} else if (args[0] == null || args[0].trim().length() == 0) {

			// The first argument must be non-blank, so a leading empty string is rejected as
			// invalid input.
			System.out.println("Invalid Input");
		} else {
			WLLocalHelper wls = new WLLocalHelper();

			// init fills the fields; a missing -method leaves it empty, and the "Error in
			// Arguments" branch below runs.
			wls.init(args);
			
			// result starts as an empty list, so an unknown method name falls through every test
			// and nothing is printed.
			ArrayList result = new ArrayList();
			
			// Dispatch uses equalsIgnoreCase, except the JMS destinations entry, which uses a
			// case-sensitive startsWith and passes the text after the first hyphen as the
			// destination type. "getWLJMSDestinationsStats-Queue" asks for "Queue"; with no
			// hyphen, indexOf gives -1 and the whole method string is passed.
			if (wls.method == null || wls.method.trim().length() == 0)
				System.out.println("Error in Arguments");
			else if (wls.method.equalsIgnoreCase("getThreadStats"))
				result = wls.getThreadStats(wls.host, wls.port, wls.user, wls.password, wls.server, wls.version, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWeblogicTestStats"))
				result = wls.getWeblogicTestStats(wls.host, wls.port, wls.user, wls.password, wls.server, wls.version, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLJrockitTestStats"))
				result = wls.getWLJrockitTestStats(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLJVMRockitTestUsingJMX"))
				result = wls.getWLJVMRockitTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLServletTest"))
				result = wls.getWLServletTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLServletTestUsingJMX"))
				result = wls.getWLServletTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLWebAppsTest"))
				result = wls.getWLWebAppsTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLWebAppsTestUsingJMX"))
				result = wls.getWLWebAppsTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLConnectorTest"))
				result = wls.getWLConnectorTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLConnectorTestUsingJMX"))
				result = wls.getWLConnectorTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLJDBCTest"))
				result = wls.getWLJDBCTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLSecurityTest"))
				result = wls.getWLSecurityTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLSecurityTestUsingJMX"))
				result = wls.getWLSecurityTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLServerTest"))
				result = wls.getWLServerTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLServerTestUsingJMX"))
				result = wls.getWLServerTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLClusterTest"))
				result = wls.getWLClusterTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLClusterTestUsingJMX"))
				result = wls.getWLClusterTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLJMSTest"))
				result = wls.getWLJMSTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLJMSTestUsingJMX"))
				result = wls.getWLJMSTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLJTATest"))
				result = wls.getWLJTATest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLJTATestUsingJMX"))
				result = wls.getWLJTATestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBTransTest"))
				result = wls.getWLEJBTransTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBTransactionTestUsingJMX"))
				result = wls.getWLEJBTransactionTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBPoolTest"))
				result = wls.getWLEJBPoolTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBPoolTestUsingJMX"))
				result = wls.getWLEJBPoolTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBCacheTest"))
				result = wls.getWLEJBCacheTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBCacheTestUsingJMX"))
				result = wls.getWLEJBCacheTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBLockTest"))
				result = wls.getWLEJBLockTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBLockTestUsingJMX"))
				result = wls.getWLEJBLockTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBPoolsTest"))
				result = wls.getWLEJBPoolsTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLEJBPoolsTestUsingJMX"))
				result = wls.getWLEJBPoolsTestUsingJMX(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
			else if (wls.method.startsWith("getWLJMSDestinationsStats"))
				result = wls.getWLJMSDestinationsStats(wls.host, wls.port, wls.user, wls.password, wls.server, wls.method.substring( wls.method.indexOf("-")+1, wls.method.length()), wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLWorkManagerStats"))
				result = wls.getWLWorkManagerStats(wls.host, wls.port, wls.user, wls.password, wls.server, wls.version, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getThreadPoolsStats"))
				result = wls.getThreadPoolsStats(wls.host, wls.port, wls.user, wls.password, wls.server, wls.version, wls.protocol);
			else if (wls.method.equalsIgnoreCase("getWLJoltConnPoolTest"))
				result = wls.getWLJoltConnPoolTest(wls.host, wls.port, wls.user, wls.password, wls.server, wls.protocol);
	

			
			// A null result from a failed getter and an empty list both print nothing, so either
			// case produces no rows on standard output.
			if(result != null && result.size() > 0) {
				int resSize = result.size();
				for(int i = 0; i < resSize; i++) {

					
					// Each row goes on its own line; the getters add only Strings, so the cast
					// holds.
					System.out.println(((String)result.get(i)));

				}
			}
			
		}

	}
}
