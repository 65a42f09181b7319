/*
 * Gathers JBoss and WildFly monitoring data for the test classes built on EgJMXBase, mostly by
 * querying MBeans over JMX and partly over HTTP. The first constructor finds the server's major
 * version through JMX and stores it in the version field. That field then decides which attribute
 * names are read, how result keys are formed and which queue operations getResults invokes. The
 * JMX readers reach the server through connect() and release it with disconnect() in a finally
 * block, so each call is its own round trip. The HTTP paths build a URL from test parameters and
 * create one SSL socket factory, kept in shared fields. They then wait a limited time on a worker
 * thread that reads the reply; encrypt posts to a servlet, and getDataFromUrlConnection reads the
 * management REST interface, whose JSON getWildFlyURIAndServerType parses.
 */
import com.eg.IPV6Helper;
import com.egurkha.util.EgCheckConnUtil;
import com.egurkha.util.EgUtilities;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.net.ssl.SSLSocketFactory;

import org.jboss.mq.ConnectionToken;
import org.jboss.mq.MessageStatistics;
import org.jboss.mq.SpyTextMessage;
import org.jboss.mq.Subscription;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public abstract class EgJbBase extends EgJMXBase {

    /**
     * Divisor for converting byte counts to megabytes: 1024 * 1024 = 1048576.
     */
    double BtoMB = 1024.0 * 1024.0;
    protected Double D_minusOne = new Double(-1);
    /**
     * getHTTPConnection appends this after "/egjboss/"; it is protected, so a subclass can assign
     * another servlet name before any request is built.
     */
    protected String s_servletName = "EgJBossGetData";
    /**
     * getHTTPConnection stores the raw "ssl" parameter here. isSsl is only ever set to true there
     * and never reset, so once one call sees ssl enabled, later calls on this instance keep using
     * https.
     */
    String ssl = null;
    boolean isSsl = false;	// default is false	
    /**
     * Guards the one-time creation of trustAllFactory. getHTTPConnection and
     * getDataFromUrlConnection share it, so whichever needs SSL first builds the factory and the
     * other reuses it.
     */
    private boolean ssl_enabled = false;
    private SSLSocketFactory trustAllFactory = null;
    /**
     * Gates logErrorStackToErrorLog; while false, stack traces passed to it are dropped.
     */
    protected boolean b_printStack = false;
    /**
     * Set only by the first constructor when measurement_mode is "no" or "false";
     * getHTTPConnection then returns null, which makes encrypt return null.
     */
    protected boolean viaJmx;
    /**
     * Major server version: -1 when no matching MBean was found, 4 for old or unparsable values,
     * otherwise the parsed major number. The second constructor leaves it at the int default 0, so
     * version checks there take the pre-6 branches.
     */
    protected int version;

    /**
     * Filled from the Management_user and Management_password parameters by
     * getDataFromUrlConnection. They are fields rather than locals, and this instance is handed to
     * EgJbBaseClosure when a user is given.
     */
    String jbUser = null;
    String jbPass = null;

    /**
     * Used by getWildFlyURIAndServerType to turn the entity name and major version into a URI.
     */
    com.eg.EgTesterInfo testerInfo = new com.eg.EgTesterInfo("agent");

    public EgJbBase(String[] argv) {
        super(argv);

        // A timeout of 0 means none was set by the parent; the default becomes two minutes
        // (msecPerMin * 2).
        if (timeout == 0) {
        	timeout = EgConfigInfo.msecPerMin * 2;
        }
        // This system property is JVM-wide and is set before the version probe below opens its
        // first JMX connection.
        System.setProperty("jboss.remoting.pooled-buffers", "false");
        String val = getValueForParam("measurement_mode");
        if (val != null && (val.equalsIgnoreCase("no") || val.equalsIgnoreCase("false"))) {
            viaJmx = true;
        }
        // The probe reads the Version attribute of the jboss.system Server MBean first. Any result
        // below 6 triggers a second probe on the jboss.as management root's releaseVersion, and
        // that result replaces the first. So a server reporting "5.1" whose second query matches
        // no MBean ends up with version -1.
        String query = "jboss.system:type=Server,*";
        version = getJBossVersion(query, "Version");
        if (version < 6) {
            query = "jboss.as:management-root=server";
            version = getJBossVersion(query, "releaseVersion");
        }
    }

    /**
     * Skips the measurement_mode check and the version probe, so viaJmx stays false and version
     * stays 0.
     */
    public EgJbBase(String[] argv, boolean newServlet) {
        super(argv);
        if (timeout == 0) {
            timeout = EgConfigInfo.msecPerMin * 2;
        }
        System.setProperty("jboss.remoting.pooled-buffers", "false");
    }

    /**
     * Synchronized so that concurrent callers cannot interleave their start and end markers and
     * stack lines in the shared error file. The file is opened in append mode with autoflush, and
     * any failure while writing is swallowed.
     */
    public synchronized void logErrorStackToErrorLog(String errLoc, Exception ex) {

        PrintStream errorStream = null;
        String dte = dateInfo.egetDate();
        if (b_printStack) {
            try {
                errorStream = new PrintStream(
                        new FileOutputStream(EgConfigInfo.egAgentErrorFile, true), true);
                errorStream.println(dte + " ERROR STACK " + errLoc + ": Starts here");
                ex.printStackTrace(errorStream);
                errorStream.println(dte + " ERROR STACK " + errLoc + ": Ends here");
                errorStream.close();
                errorStream = null;
            } catch (Exception exe) {
            }
        }
    }


    // With ssl, the all-trusting factory and the HostnameVerifier are set on this https connection only
    private void trustOnThisConnection(HttpURLConnection conn) {
        // Which branch runs depends on the connection type the URL handler produced. The
        // com.sun.net.ssl type is checked first. A javax.net.ssl connection gets the same verifier
        // wrapped in VerifierAdapter to fit the javax interface. A plain http connection, or a
        // factory that is still null, is left unchanged.
        if (trustAllFactory != null && conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(trustAllFactory);
            ((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
        } else if (trustAllFactory != null && conn instanceof javax.net.ssl.HttpsURLConnection) {
            ((javax.net.ssl.HttpsURLConnection) conn).setSSLSocketFactory(trustAllFactory);
            ((javax.net.ssl.HttpsURLConnection) conn).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
        }
    }

    /**
     * Returns null when viaJmx is set or when any step throws; encrypt treats both cases as no
     * data.
     */
    private HttpURLConnection getHTTPConnection() {
        URL url = null;

        if (viaJmx) {
            return null;
        }

        ssl = getValueForParam("ssl");
        String sysUrl = getValueForParam("url");

        if ((ssl != null) && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))) {
            isSsl = true;
        }

        String urlString = "";

        if (sysUrl == null || sysUrl.length() <= 0 || sysUrl.equalsIgnoreCase("none")) {
            if (isSsl) {
                urlString = "https://" + targetHost;
            } else {
                urlString = "http://" + targetHost;
            }
            // The literal string "null" in portNo is treated the same as a missing port, so no
            // ":port" is added.
            if (portNo != null && !portNo.equalsIgnoreCase("null")) {
                urlString += ":" + portNo;
            }
        } else {
            urlString = sysUrl;
        }

        urlString += "/egjboss/" + s_servletName;
        
        // This runs after the servlet path is appended, so the helper sees the complete URL.
        urlString = IPV6Helper.getIPv6FormatURL(urlString);
        
        System.out.println("URI = " + urlString);

        try {
            // Runs at most once per instance because ssl_enabled is set at the end. The provider
            // registration and the handler package property are JVM-wide. Both happen before the
            // URL object below is created, which is when its protocol handler is looked up.
            if (isSsl && ssl_enabled == false) {
                java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
                System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

                SSLSocketFactory sslFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                sslFactory = null;

                TrustManager tm = new MyX509TrustManager();
                KeyManager[] kma = null;
                TrustManager[] tma = { tm };

                // The context is built with a null key manager array, so no client certificate is
                // offered; its single trust manager is MyX509TrustManager.
                SSLContext ssl = SSLContext.getInstance("SSL");
                ssl.init(kma, tma, new SecureRandom());

                trustAllFactory = ssl.getSocketFactory();

                ssl_enabled = true;
            }

            url = new URL(urlString);
            // openConnection does not contact the server; encrypt configures the request and then
            // calls connect.
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            trustOnThisConnection(urlConn);

            return urlConn;
        } catch (Exception e) {
            logErrorStackToErrorLog("EgJbBase", e);
            return null;
        }
    }

    /**
     * Posts a two-line body, "ID=eg_jb" and "WHOAMI=" followed by the method argument, to the
     * servlet and returns the first element of the reply when it is a Properties. It returns null
     * when there is no connection, on timeout, on a status other than 200, on an empty reply, when
     * the first element is not a Properties, or on any exception.
     */
    public Properties encrypt(String method) {
        com.eg.ConnectionThread connThread = null;
        Properties jbInfo = null;
        HttpURLConnection con = null;
        PrintWriter out = null;
        boolean connected = false;

        try {
            con = getHTTPConnection();
            if (con == null) {
                return null;
            }

            // A POST with input and output enabled. Caching is switched off so every poll reaches
            // the server; setDefaultUseCaches also changes the default for URLConnections created
            // later.
            con.setRequestMethod("POST");
            con.setUseCaches(false);
            con.setDefaultUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);

            con.connect();

            out = new PrintWriter(con.getOutputStream());
            out.println("ID=eg_jb");
            out.println("WHOAMI=" + method);
            out.flush();
            out.close();

            // EgCheckConnUtil reads the response, and checkForTimeout waits at most timeout
            // milliseconds for it. code and data are copied only when the wait reports completion;
            // otherwise they stay 0 and null.
            EgCheckConnUtil connUtil = new EgCheckConnUtil(con, true);
            int code = 0;
            ArrayList dataList = null;
            EgUtilities utilities = EgUtilities.createInstance();
            connected = utilities.checkForTimeout(connUtil, timeout);
          
            if (connected) {
                code = connUtil.code;
                dataList = connUtil.data;
            }

            // Disconnects before any result check, so the connection is released on every path
            // that does not throw.
            con.disconnect();
            con = null;

            if (!connected) {
                return null;
            }
            
            if (code != 200) {
                return null;
            } else {
                if (dataList == null || dataList.size() == 0) {
                    return null;
                } else {
                    // Only the first element of the reply is used; any further elements are
                    // ignored.
                    if (dataList.get(0) instanceof Properties) {
                        jbInfo = (Properties)(dataList.get(0));
                        return jbInfo;
                    }
                    return null;
                }
            }

        } catch (Exception ex) {
            logErrorStackToErrorLog("EgJbBase", ex);
            // The writer is closed again on the error path in case the failure happened before the
            // normal close; closing a PrintWriter twice has no effect.
            try {
                if (out != null) {
                    out.close();
                }
            } catch(Exception e) {
            }
            return null;
        }
    }

    /**
     * Each MBean matched by typeString becomes one entry whose key is everything after the first
     * "name=" in its getResults key. For example
     * "jboss.jca:service=ManagedConnectionPool,name=DefaultDS" gives "DefaultDS". The value is a
     * Properties holding the requested attributes that were present. Date values are stored as
     * epoch milliseconds, so a Date with getTime 1500 becomes "1500". Errors are printed and
     * whatever was collected so far is returned.
     */
    public Properties getJbConnServerDetails(String typeString, String[] attributes) {
        Properties jbConnServerProp = new Properties();
        try {
            ObjectName objectName = new ObjectName(typeString);

            Hashtable result = getResults(objectName, attributes);

            if (result != null && result.size() > 0) {
                Set keys = result.keySet();
                for (Iterator it = keys.iterator(); it.hasNext(); ) {
                    String objectKey = (String)it.next();
                    Hashtable currentResult = (Hashtable)result.get(objectKey);
                    if (currentResult != null && currentResult.size() > 0) {
                        String key = objectKey.substring(objectKey.indexOf("name=") + 5);
                        Properties connDetails = new Properties();
                        for (int i = 0; i < attributes.length; i++) {
                            Object value = currentResult.get(attributes[i]);
                            if (value != null) {
                                if (value instanceof Date) {
                                    connDetails.setProperty(attributes[i], String.valueOf(((Date)value).getTime()));
                                } else {
                                    connDetails.setProperty(attributes[i], value.toString());
                                }
                            }
                        }
                        jbConnServerProp.put(key, connDetails);
                    }
                }
            }

        } catch (Exception ex) {
            System.out.println("Exception occur in getJbConnPoolDetails...");
            ex.printStackTrace();
        }

        return jbConnServerProp;
    }
    
    //to get JVM Details 
    public Properties getJbJVMDetails(String typeString) {
        // The four attributes are fixed. Values from every matched MBean go into one flat
        // Properties, so when several MBeans match, the one iterated last overwrites the earlier
        // values.
        String[] attributes = new String[] {"MaxMemory", "FreeMemory", "TotalMemory", "ActiveThreadCount"};
        Properties jbJVMProp = new Properties();
        try {
            ObjectName objectName = new ObjectName(typeString);
            Hashtable result = getResults(objectName, attributes);
            if (result != null && result.size() > 0) {
                Set keys=result.keySet();
                for (Iterator it = keys.iterator(); it.hasNext();) {
                    String  objectKey=(String)it.next();
                    Hashtable currentResult = (Hashtable)result.get(objectKey);
                    if (currentResult!=null && currentResult.size()>0) {
                    	String type = objectKey.substring(objectKey.indexOf("type=")+5);
                        for (int i = 0; i < attributes.length; i++) {
                            Object value = currentResult.get(attributes[i]);
                            if (value != null) {
                                jbJVMProp.setProperty(attributes[i], value.toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("Exception occur in getJbJVMDetails...");
            ex.printStackTrace();
        }
        return jbJVMProp;
    }
    
    //To getQueue and Topic details
    public Properties getMQTestDetails(String typeString) {
        Properties jbmqDetails = new Properties();
        String[] attributes = null;
        
        // The attribute set depends on the entity and the version. The first element is always the
        // key attribute (Name or JNDIName): it names the entry and is skipped when values are
        // copied, because that loop starts at index 1. In the pre-6 queue list Name comes first,
        // so JNDIName is copied as an ordinary value.
        if (entity.equals("JbMQTopicTest")) {
            if (version >= 6) {
                attributes = new String[] {"Name", "DurableMessageCount", "NonDurableMessageCount", 
                    "DurableSubscriptionCount", "MessageCount", "NonDurableSubscriptionCount", "SubscriptionCount"};
            } else {
                attributes = new String[] {"JNDIName", "DurableMessageCount", "NonDurableMessageCount", 
                    "NonDurableSubscriptionsCount", "DurableSubscriptionsCount", "AllMessageCount", 
                    "MessageStatistics", "MaxDepth", "AllSubscriptionsCount"};
            }
        } else {
            if (version >= 6) {
                attributes = new String[] {"Name", "ConsumerCount", "DeliveringCount", 
                    "MessageCount", "MessagesAdded", "ScheduledCount", "ID"};
            } else {
                attributes = new String[] {"Name", "JNDIName", "ScheduledMessageCount", 
                    "ReceiversCount", "MessageStatistics", "MaxDepth", "QueueDepth", "SubscribersCount"};
            }
        }

        try {
            ObjectName objectName = new ObjectName(typeString);
            Hashtable result = getResults(objectName, attributes);

            if (result != null && result.size() > 0) {
                Set keys = result.keySet();
                for (Iterator it = keys.iterator(); it.hasNext(); ) {
                    String objectKey = (String)it.next();
                    Hashtable currentResult = (Hashtable)result.get(objectKey);
                    if (currentResult != null && currentResult.size() > 0) {
                        // MBeans without the key attribute are skipped entirely. The cast assumes
                        // that attribute is a String; any other type throws, is caught below, and
                        // ends the scan with the entries collected so far.
                        String key = (String)currentResult.get(attributes[0]);
                        if (key != null) {
                            Properties connDetails = new Properties();
                            for (int i = 1; i < attributes.length; i++) {
                                Object value = currentResult.get(attributes[i]);
                                if (value != null) {
                                    // A MessageStatistics array is flattened into three fixed
                                    // properties instead of its own attribute name. With several
                                    // entries each one overwrites the previous, so only the last
                                    // remains; entries with counts 3 then 7 leave Total_msg_added
                                    // as "7".
                                    if (value instanceof MessageStatistics[]) {
                                        MessageStatistics[] msgStats = (MessageStatistics[])value;
                                        if (msgStats != null) {
                                            for (int j = 0; j < msgStats.length; j++) {
                                                msgStats[j].getTimeLastUpdate();
                                                connDetails.setProperty("Total_msg_added", new String(new Integer(msgStats[j].getCount()).toString()));
                                                connDetails.setProperty("QueueDepth", new String(new Integer(msgStats[j].getDepth()).toString()));
                                                connDetails.setProperty("Last_msg_time", new String(new Long(msgStats[j].getTimeLastUpdate()).toString()));
                                            }
                                        }
                                    } else {
                                        connDetails.setProperty(attributes[i], value.toString());
                                    }
                                }
                            }

                            // These "_DD_Result" strings are added by getResults only for
                            // JbMQQueueTest and are not in the attribute list, so they are copied
                            // here separately; empty strings are not copied.
                            String QueueDepthOutput = (String)currentResult.get("QueueDepth_DD_Result");
                            String ScheduledOutput = (String)currentResult.get("Scheduled_DD_Result");
                            String SubscribersOutput = (String)currentResult.get("Subscribers_DD_Result");
                            String ReceiversOutput = (String)currentResult.get("Receivers_DD_Result");

                            if (QueueDepthOutput != null && QueueDepthOutput.length() > 0) {
                                connDetails.setProperty("QueueDepth_DD_Result", QueueDepthOutput);
                            }

                            if (ScheduledOutput != null && ScheduledOutput.length() > 0) {
                                connDetails.setProperty("Scheduled_DD_Result", ScheduledOutput);
                            }

                            if (SubscribersOutput != null && SubscribersOutput.length() > 0) {
                                connDetails.setProperty("Subscribers_DD_Result", SubscribersOutput);
                            }

                            if (ReceiversOutput != null && ReceiversOutput.length() > 0) {
                                connDetails.setProperty("Receivers_DD_Result", ReceiversOutput);
                            }

                            jbmqDetails.put(key, connDetails);
                        }
                    }
                } 
            }

        } catch (Exception ex) {
            System.out.println("Exception Occured in getMQQueueDetails...");
            ex.printStackTrace();
        }

        return jbmqDetails;
    }

    /**
     * Returns data only when version is at least 7 and connect() succeeds; otherwise the result is
     * an empty Properties. Each matched MBean is keyed by its full ObjectName string and holds
     * every listed attribute that could be read and was non-null. Attributes whose read throws are
     * skipped one by one, so a single unreadable attribute does not drop the MBean.
     */
    public Properties getMQTestDetails(String typeString, List attributes) {
        Properties threadProperties = new Properties();

        try {
            if (version >= 7) {
                if (connect()) {
                    try {
                        ObjectName objectName = new ObjectName(typeString);
                        Set instances = beanServerConnection.queryMBeans(objectName, null);
                        for (Iterator it = instances.iterator(); it.hasNext(); ) {
                            ObjectInstance objectInstance = (ObjectInstance)it.next();
                            ObjectName objectCurrentName = objectInstance.getObjectName();
                            String key = "";
                            String keyProperty = objectCurrentName.toString();
                            key = keyProperty;
                            Properties objectProperty = new Properties();
                            MBeanInfo mbeanInfo = beanServerConnection.getMBeanInfo(objectCurrentName);
                            MBeanAttributeInfo[] attrInfos = mbeanInfo.getAttributes();

                            int i;
                            for(i = 0; i < attrInfos.length; ++i) {
                                String name = attrInfos[i].getName();
                                Object value = null;
                                try {
                                    value = beanServerConnection.getAttribute(objectCurrentName, name);
                                } catch (Exception ex) {
                                    continue;
                                }

                                if (attributes.contains(name) && value != null) {
                                    objectProperty.setProperty(name, value.toString());
                                }
                            }
                            threadProperties.put(key, objectProperty);
                        }
                    } catch (Exception ex) {
                        System.err.println("Exception occur in getThreadPoolDetails method of EgJbBase class: " + ex.toString());
                        ex.printStackTrace();
                    } finally {
                        disconnect();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return threadProperties;
    }

    /**
     * Central JMX reader behind the array-based public methods. For each matching MBean it returns
     * a Hashtable of attribute values, keyed by the "name" key property from version 6 on and by
     * the full ObjectName string before that. An MBean with a null key is left out, and two MBeans
     * with the same key leave only the later one. disconnect runs in the finally block, and on an
     * exception the partly filled table is returned.
     */
    private Hashtable getResults(ObjectName typeString, String[] attributes) {
        Hashtable objectProperties = new Hashtable();
        try {
            if (connect()) {
                Set instances = beanServerConnection.queryMBeans(typeString, null);
                for (Iterator it = instances.iterator(); it.hasNext(); ) {
                    ObjectInstance objectInstance = (ObjectInstance)it.next();
                    ObjectName objectCurrentName = objectInstance.getObjectName();
                    String key = "";
                    String keyProperty = "";
                    if (version >= 6) {
                        keyProperty = objectCurrentName.getKeyProperty("name");
                    } else {
                        keyProperty = objectCurrentName.toString();
                    }
                    key = keyProperty;
                    String ID = "";
                    Hashtable props = new Hashtable();
                    MBeanInfo mbeanInfo = beanServerConnection.getMBeanInfo(objectCurrentName);
                    MBeanAttributeInfo[] attrInfos = mbeanInfo.getAttributes();
                    for(int i = 0; i < attrInfos.length; ++i) {
                        String name = attrInfos[i].getName();
                        Object value = null;
                        try {
                            value = beanServerConnection.getAttribute(objectCurrentName, name);
                        } catch (Exception ex) {
                            continue;
                        }
                        
                        // ID is captured whether or not it was requested, because prepareDD writes
                        // it into every queue message record.
                        if (value != null && name.equals("ID")) {
                                ID = value.toString();
                            }
                            
                        List arr = Arrays.asList(attributes);
                        // Listed attributes are copied directly. For an unlisted CompositeData
                        // value, individual items are copied when "attribute:item" is listed. For
                        // example, listing "HeapMemoryUsage:used" stores that item under exactly
                        // that key.
                        if (arr.contains(name)) {
                            if (value != null) {
                                props.put(name, value);
                            }
                        } else {
                        	if (value instanceof CompositeData) {
                                CompositeType compType = ((CompositeData)value).getCompositeType();
                                Set compKeys = compType.keySet();
                                for (Iterator compIt = compKeys.iterator(); compIt.hasNext(); ) {
                                    String compKey = (String)compIt.next();
                                    if (arr.contains(name + ":" + compKey)) {
                                        Object compVal = ((CompositeData)value).get(compKey);
                                        if (compVal != null) {
                                            props.put(name + ":" + compKey, compVal);
                                        }
                                    }
                                }
                        	}
                        }
                    }
                    
                    // Only the queue test invokes MBean operations. Every invoke has its own
                    // catch, so a missing operation or a reply of an unexpected type, which throws
                    // ClassCastException, only leaves that result null.
                    if(entity.equals("JbMQQueueTest")) {
                        if (version >= 6) {

                            Map[] messages = null;
                            Map[] scheduledMessages = null;

                            // failures of these operations are ignored
                            try {
                            	// From version 6, listMessages takes one String argument, passed
                            	// here as an empty string, and listScheduledMessages takes none;
                            	// both replies are expected to be Map arrays.
                            	messages = (Map[])beanServerConnection.invoke(objectCurrentName, "listMessages", new Object[]{new String("")}, new String[]{"java.lang.String"});
                            } catch (Exception ex) {
                            }
                            
                            try {
                                scheduledMessages = (Map[])beanServerConnection.invoke(objectCurrentName, "listScheduledMessages", new Object[]{}, new String[]{});
                            } catch (Exception ex) {
                            }
                            
                            if (messages != null && messages.length > 0) {
                                String messageDDOutput = prepareDD(messages, ID);                                
                                // prepareDD always ends its output with "lastMsgSentTime=" and a
                                // number, so this test holds whenever messages exist. The text
                                // after the last '=' becomes Last_msg_time; an output ending in
                                // "lastMsgSentTime=12345" stores "12345".
                                if(messageDDOutput.indexOf("lastMsgSentTime=") > -1) {
                                    props.put("Last_msg_time", messageDDOutput.substring(messageDDOutput.lastIndexOf("=") + 1));
                                }
                                props.put("QueueDepth_DD_Result", messageDDOutput.toString());
                            }
                            
                            if (scheduledMessages != null && scheduledMessages.length > 0) {
                                String scheduledDDOutput = prepareDD(scheduledMessages, ID);
                                props.put("Scheduled_DD_Result", scheduledDDOutput.toString());
                            }
                        
                        } else {
                            // Before version 6, four no-argument operations are invoked and each
                            // reply is copied into an ArrayList. Non-empty results are formatted
                            // by getDDResult and stored under "<kind>_DD_Result", for example
                            // "QueueDepth_DD_Result".
                            ArrayList messages = null;
                            ArrayList scheduledMessages = null;
                            ArrayList subscribers = null;
                            ArrayList receivers = null;
                            String key_1 = "QueueDepth";
                            String key_2 = "Subscribers";
                            String key_3 = "Receivers";
                            String key_4 = "Scheduled";

                            try {
                                messages = new ArrayList((List)beanServerConnection.invoke(objectCurrentName, "listMessages", new Object[]{}, new String[]{}));
                            } catch (Exception ex) {
                            }
                            
                            try {
                                scheduledMessages = new ArrayList((List)beanServerConnection.invoke(objectCurrentName, "listScheduledMessages", new Object[]{}, new String[]{}));
                            } catch (Exception ex) {
                            }

                            try {
                                subscribers =  new ArrayList((Collection)beanServerConnection.invoke(objectCurrentName, "listSubscribers", new Object[]{}, new String[]{}));
                            } catch (Exception ex) {
                            }

                            try {
                                receivers =  new ArrayList((List)beanServerConnection.invoke(objectCurrentName, "listReceivers", new Object[]{}, new String[]{}));
                            } catch (Exception ex) {
                            }
                            
                            if (messages != null &&  messages.size() > 0) {
                                props.put(key_1 + "_DD_Result", getDDResult(key_1 + "_DD_Result", messages));
                            }

                            if (scheduledMessages != null && scheduledMessages.size() > 0) {
                                props.put(key_4 + "_DD_Result", getDDResult(key_4 + "_DD_Result", scheduledMessages));
                            }

                            if (subscribers != null && subscribers.size() > 0) {
                                props.put(key_2 + "_DD_Result", getDDResult(key_2 + "_DD_Result", subscribers));
                            }

                            if (receivers != null && receivers.size() > 0) {
                                props.put(key_3 + "_DD_Result", getDDResult(key_3 + "_DD_Result", receivers));
                            }
                        }
                    }
                    
                    // Every entry carries its own key under "name" unless a listed attribute
                    // called "name" was already copied.
                    if (keyProperty != null) {
                        if (!props.containsKey("name")) {
                            props.put("name", keyProperty);
                        }
                    }
                    if(keyProperty != null) {
                        objectProperties.put(keyProperty, props);
                    }
                }
            }
            
        } catch (Exception ex) {
            System.out.println("Exception Occured in getResults Method....");
            ex.printStackTrace();

        } finally {
            disconnect();
        }
        
        return objectProperties;
    }
    
    /**
     * Returns the major version of the MBean attribute attr from the MBeans matching query. When
     * several MBeans match, the last one processed decides. The result is -1 if connect() fails or
     * nothing matches, and 4 for values whose major number is below 5, for a non-String value, or
     * when parsing fails.
     */
    public int getJBossVersion(String query, String attr) {
        int version = -1;
        try {
            if (connect()) {
                ObjectName objectName = new ObjectName(query);
                Set instances = beanServerConnection.queryMBeans(objectName, null);
                for (Iterator it = instances.iterator(); it.hasNext(); ) {

                    ObjectInstance objectInstance = (ObjectInstance) it.next();
                    ObjectName objectCurrentName = objectInstance.getObjectName();
                    try {
                        String value = "";
                        if (beanServerConnection != null) {
                            value = (String)beanServerConnection.getAttribute(objectCurrentName, attr);
                        }
                        if (value != null) {
                            if (value.length() > 0) {
                                // The major number is the text before the first dot, so
                                // "6.1.0.Final" gives 6. Without a dot, or with a dot at index 0,
                                // only the first character is parsed, so "5" gives 5.
                                int dot = value.indexOf('.');
                                int ind = Integer.parseInt(dot > 0 ? value.substring(0, dot) : value.substring(0, 1));
                                if (ind >= 5) {
                                    version = ind;
                                } else {
                                    version = 4;
                                }
                            }
                        }
                    } catch (Exception e) {
                        version = 4;
                    }
                }

            }

        } catch (Exception ex) {
            version = 4;
        } finally {
            disconnect();
        }
        return version;
    }
    
    /**
     * Splits on the literal delimiter, not on a regular expression, and trims each piece while
     * keeping empty ones. "a, b,,c" with "," gives ["a", "b", "", "c"], and a trailing delimiter
     * adds a final "". Null or empty input gives an empty list. The delimiter must be non-empty.
     */
    public static ArrayList myTokenizer(String inputString, String delimeter) {
        if ((inputString == null) || (inputString.length() == 0)) {
            return new ArrayList();
        }
        ArrayList arr = new ArrayList();
        int delimeterLength = delimeter.length();
        int startIndex = 0;
        int endIndex = inputString.indexOf(delimeter);

        while (endIndex >= 0) {
            arr.add(inputString.substring(startIndex, endIndex).trim());
            startIndex = endIndex + delimeterLength;
            endIndex = inputString.indexOf(delimeter, startIndex);
        }

        String lastPart = inputString.substring(startIndex).trim();
        arr.add(lastPart);
        return arr;
    }
    
    /**
     * Produces one of two text formats depending on dataDisplay. Subscribers and receivers become
     * the text after the first ':' of each client ID, appended with no separator between them.
     * Messages become "id#~#priority#~#dd/MM/yyyy HH:mm:ss#~#server#~#text$**$" records. Null or
     * empty input returns "".
     */
    public static String getDDResult(String dataDisplay, ArrayList Resultarr) {
        StringBuffer outPut = new StringBuffer();
        if (Resultarr != null && Resultarr.size() > 0) {
            if (dataDisplay.equals("Subscribers_DD_Result") || dataDisplay.equals("Receivers_DD_Result")) {
                for (int i = 0; i < Resultarr.size(); ++i) {
                    // This branch has no per-element catch, so an element that is not a
                    // Subscription ends the call with an exception, which getResults catches.
                    Subscription subscription = (Subscription)Resultarr.get(i);
                    ConnectionToken connectionToken = subscription.connectionToken;
                    int subscriptionId = subscription.subscriptionId;
                    if (connectionToken != null) {
                        String clientID = connectionToken.getClientID();
                        if (clientID != null && clientID.indexOf(":") > -1) {
                            outPut.append(clientID.substring(clientID.indexOf(":") + 1));
                        }
                    }
                }
            } else {
                String fetchResult;
                for(int i = 0; i < Resultarr.size(); i++) {
                    try {
                        SpyTextMessage msg = (SpyTextMessage)Resultarr.get(i);
                        if (msg != null) {
                            String JMSType = msg.getJMSType();
                            fetchResult = "";
                            if ("java.lang.String".equals(JMSType)) {
                                fetchResult = msg.getText();
                            } else {
                                // Only messages whose JMS type is exactly "java.lang.String" have
                                // their text read; any other type gets a placeholder such as
                                // "Cannot read Xtype".
                                fetchResult = "Cannot read " + JMSType + "type";
                            }
                            String jmsMessageID = msg.getJMSMessageID();
                            // For a message ID such as "ID:5-123", the server part is the text
                            // between ':' and '-' ("5"), and the ID kept is the text after '-'
                            // ("123").
                            String ServerName = jmsMessageID.substring(jmsMessageID.indexOf(":") + 1, jmsMessageID.indexOf("-"));
                            if (jmsMessageID.indexOf("-") > -1) {
                                jmsMessageID = jmsMessageID.substring(jmsMessageID.indexOf("-") + 1);
                            }
                            
                            int priorityVal = msg.getJMSPriority();
                            long timestamp = msg.getJMSTimestamp();
                            Date cdate = new Date(timestamp);
                            String targetDateFormat = "dd/MM/yyyy HH:mm:ss";
                            String outputDateStr = (new SimpleDateFormat(targetDateFormat)).format(cdate);
                            outPut.append(jmsMessageID + "#~#");
                            outPut.append(priorityVal + "#~#");
                            outPut.append(outputDateStr + "#~#");
                            outPut.append(ServerName + "#~#");
                            outPut.append(fetchResult + "$**$");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return outPut.toString();
    }
    
    /**
     * Formats version 6 message maps for getResults. Each map yields
     * "messageID#~#priority#~#date#~#id#~#-$**$", with '-' in the place where getDDResult puts the
     * message text. For example, ID "m1", priority 4, timestamp 0 and id "q1" give
     * "m1#~#4#~##~#q1#~#-$**$". The trailer "lastMsgSentTime=n" is always appended, even for an
     * empty array ("lastMsgSentTime=0").
     */
    private static String prepareDD(Map[] messages, String id) {
        StringBuffer outPut = new StringBuffer();
        long lastMsgTimeStamp = 0;
        int i;
        for(i = 0; i < messages.length; ++i) {
            try {
                Iterator it = messages[i].entrySet().iterator();
                Hashtable props = new Hashtable();
                String cDate = "";
                String jmsMessageID = "";
                long longTimeStamp = 0;
                int priority = 0;
                
                while(it.hasNext()) {
                    Entry entry = (Entry)it.next();
                    Object entryKey = entry.getKey();
                    Object entryObj = entry.getValue();
                    
                    if (entryKey.equals("timestamp")) {
                        longTimeStamp = Long.parseLong(entryObj.toString());
                        // This takes the timestamp of the last map that has one, not the largest.
                        // It is updated before the rest of the map is parsed, so a map that fails
                        // afterwards still changes it while adding no record.
                        lastMsgTimeStamp = longTimeStamp;
                        
                        // A timestamp of 0 or less leaves the date field empty.
                        if(longTimeStamp > 0) {
                            Date xdate = new Date(longTimeStamp);
                            String targetDateFormat = "dd/MM/yyyy HH:mm:ss";
                            cDate = (new SimpleDateFormat(targetDateFormat)).format(xdate);
                        }
                    }
                    
                    if (entryKey.equals("messageID")) {
                        jmsMessageID = entryObj.toString();
                    }
                    
                    if (entryKey.equals("priority")) {
                        priority = Integer.parseInt(entryObj.toString());
                    }
                }
                
                outPut.append(jmsMessageID + "#~#");
                outPut.append(priority + "#~#");
                outPut.append(cDate + "#~#");
                outPut.append(id + "#~#");
                outPut.append("-$**$");
            } catch (Exception ex) {
            }
        }
        
        outPut.append("lastMsgSentTime=" + lastMsgTimeStamp);
        return outPut.toString();
    }

    public double convertToDouble(String valStr) {
        // Returns -5.0 when the text is null or not a number; the failure is printed rather than
        // thrown.
        double d = -5.0D;
        try {
            d = Double.parseDouble(valStr);
        } catch (Exception ex) {
            System.out.println("Exception occur in parseDouble" + valStr);
            ex.printStackTrace();
        }
        return d;
    }

    /**
     * Has no version check: when connect() succeeds, every matched MBean is keyed by its full
     * ObjectName string and holds the listed attributes that were readable and non-null. When
     * connect() fails the result is empty, and disconnect is then not called.
     */
    public Properties getThreadPoolDetails(String typeString, List attributes) {
        Properties threadProperties = new Properties();

        if (connect()) {
            try {
                ObjectName objectName = new ObjectName(typeString);

                Set instances = beanServerConnection.queryMBeans(objectName, null);
                for (Iterator it = instances.iterator(); it.hasNext(); ) {
                    ObjectInstance objectInstance = (ObjectInstance)it.next();
                    ObjectName objectCurrentName = objectInstance.getObjectName();
                    String key = "";
                    String keyProperty = objectCurrentName.toString();
                    key = keyProperty;
                    Properties objectProperty = new Properties();
                    MBeanInfo mbeanInfo = beanServerConnection.getMBeanInfo(objectCurrentName);
                    MBeanAttributeInfo[] attrInfos = mbeanInfo.getAttributes();

                    int i;
                    for(i = 0; i < attrInfos.length; ++i) {
                        String name = attrInfos[i].getName();
                        Object value = null;
                        try {
                            value = beanServerConnection.getAttribute(objectCurrentName, name);
                        } catch (Exception ex) {
                            continue;
                        }

                        if (attributes.contains(name) && value != null) {
                            objectProperty.setProperty(name, value.toString());
                        }
                    }
                    threadProperties.put(key, objectProperty);
                }
            } catch (Exception ex) {
                System.err.println("Exception occur in getThreadPoolDetails method of EgJbBase class: " + ex.toString());
                ex.printStackTrace();
            } finally {
                disconnect();
            }
        }
        
        return threadProperties;
    }

    /**
     * Works the same way as getThreadPoolDetails, but takes the attribute names as an array, which
     * is wrapped with Arrays.asList for the contains checks.
     */
    public Properties getJbServerDetails(String typeString, String[] attributes) {
        List attributeList = Arrays.asList(attributes);
        Properties threadProperties = new Properties();
        if (connect()) {
            try {
                ObjectName objectName = new ObjectName(typeString);

                Set instances = beanServerConnection.queryMBeans(objectName, null);
                for (Iterator it = instances.iterator(); it.hasNext(); ) {
                    ObjectInstance objectInstance = (ObjectInstance)it.next();
                    ObjectName objectCurrentName = objectInstance.getObjectName();
                    String key = "";
                    String keyProperty = objectCurrentName.toString();
                    key = keyProperty;
                    Properties objectProperty = new Properties();
                    MBeanInfo mbeanInfo = beanServerConnection.getMBeanInfo(objectCurrentName);
                    MBeanAttributeInfo[] attrInfos = mbeanInfo.getAttributes();

                    int i;
                    for(i = 0; i < attrInfos.length; ++i) {
                        String name = attrInfos[i].getName();
                        Object value = null;
                        try {
                            value = beanServerConnection.getAttribute(objectCurrentName, name);
                        } catch (Exception ex) {
                            continue;
                        }

                        if (attributeList.contains(name) && value != null) {
                            objectProperty.setProperty(name, value.toString());
                        }
                    }
                    threadProperties.put(key, objectProperty);
                }
            } catch (Exception ex) {
                System.err.println("Exception occur in getThreadPoolDetails method of EgJbBase class: " + ex.toString());
                ex.printStackTrace();
            } finally {
                disconnect();
            }
        }
        
        return threadProperties;
    }

    /**
     * Returns data only when version is at least 7. Each matched MBean is keyed by its full
     * ObjectName string and keeps the listed, readable, non-null attributes; anything else yields
     * an empty result.
     */
    public Properties getMQTopicDetails(String typeString, List attributes) {
        Properties threadProperties = new Properties();

        try {
            if (version >= 7) {
                if (connect()) {
                    try {
                        ObjectName objectName = new ObjectName(typeString);
                        Set instances = beanServerConnection.queryMBeans(objectName, null);
                        for (Iterator it = instances.iterator(); it.hasNext(); ) {
                            ObjectInstance objectInstance = (ObjectInstance)it.next();
                            ObjectName objectCurrentName = objectInstance.getObjectName();
                            String key = "";
                            String keyProperty = objectCurrentName.toString();
                            key = keyProperty;
                            Properties objectProperty = new Properties();
                            MBeanInfo mbeanInfo = beanServerConnection.getMBeanInfo(objectCurrentName);
                            MBeanAttributeInfo[] attrInfos = mbeanInfo.getAttributes();

                            int i;
                            for(i = 0; i < attrInfos.length; ++i) {
                                String name = attrInfos[i].getName();
                                Object value = null;
                                try {
                                    value = beanServerConnection.getAttribute(objectCurrentName, name);
                                } catch (Exception ex) {
                                    continue;
                                }

                                if (attributes.contains(name) && value != null) {
                                    objectProperty.setProperty(name, value.toString());
                                }
                            }
                            threadProperties.put(key, objectProperty);
                        }
                    } catch (Exception ex) {
                        System.err.println("Exception occur in getThreadPoolDetails method of EgJbBase class: " + ex.toString());
                        ex.printStackTrace();
                    } finally {
                        disconnect();
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return threadProperties;
    }
    
    public String getDataFromUrlConnection(String query) {
        jbUser = getValueForParam("Management_user");
        jbPass = getValueForParam("Management_password");

        // These locals hide the ssl and isSsl fields, so this method neither reads nor changes the
        // field state used by getHTTPConnection. Only the socket factory and ssl_enabled are
        // shared.
        String ssl = getValueForParam("ssl");
        String domain_mode = getValueForParam("jboss_domain_mode");
        String hostName = getValueForParam("jboss_host_name");
        String serverInstance = getValueForParam("jboss_server_instance");
        boolean isDomainServer = false;
        boolean isSsl = false;
        
        if (domain_mode != null && (domain_mode.equalsIgnoreCase("true") || domain_mode.equalsIgnoreCase("yes"))) {
            isDomainServer = true;
        }
        
        if (ssl != null && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))) {
            isSsl = true;
        }
        
        String urlStr = "";
        
        if (isSsl) {
            urlStr = "https://" + targetHost;
        } else {
            urlStr = "http://" + targetHost;
        }
        
        if (portNo != null && !portNo.equalsIgnoreCase("null")) {
            urlStr += ":" + portNo;
        }
        
        if (!isDomainServer) {
            urlStr += "/management/" + query;
        } else {
            urlStr += "/management/host/" + hostName + "/server/" + serverInstance +  "/" + query;
        }
        
        URL url = null;
        HttpURLConnection connection = null;
        String json = null;

        try {
            if (isSsl && ssl_enabled == false) {
                java.security.Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());
                System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

                SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                sslFactory = null;

                TrustManager tm = new MyX509TrustManager();
                KeyManager[] kma = null;
                TrustManager[] tma = {tm};

                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(kma, tma, new SecureRandom());

                trustAllFactory = sslContext.getSocketFactory();

                ssl_enabled = true;
            }

            url = new URL(urlStr);
            connection = (HttpURLConnection)url.openConnection();
            trustOnThisConnection(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Only establishing the connection is limited to 500 ms; the wait for the reply is
            // limited by checkForTimeout.
            connection.setConnectTimeout(500);

            if (jbUser != null && jbUser.length() > 0) {
                // Authenticator.setDefault is JVM-wide. It is installed only when a user is
                // configured; otherwise any earlier default stays in place.
                Authenticator.setDefault(new EgJbBaseClosure(this));
            }

            connection.connect();
            
            // The worker thread fills code, data and done; checkForTimeout below polls done.
            com.eg.ConnectionThread jbConnectionThread = new com.eg.ConnectionThread(connection, false);
            int code = 0;
            boolean connected = checkForTimeout(jbConnectionThread);
            ArrayList dataList = null;
            StringBuilder op = new StringBuilder();

            if (connected) {
                code = jbConnectionThread.code;
                // A status other than 200 is only logged; the body that was read is still
                // returned.
                if (code != 200) {
                    System.err.println("Error in Jboss rest url connection ..." + code);
                }

                dataList = jbConnectionThread.data;
                
                // The data elements are concatenated with no separator to form the JSON text. When
                // the wait does not complete, the result is "".
                for (int i = 0; i < dataList.size(); i++) {
                    op.append((String)dataList.get(i));
                }
            }
            
            connection = null;
            json = op.toString();

        } catch (Exception ex) {
            System.err.println("Exception in getDataFromUrlConnection ..." + ex.getMessage());
            logErrorStackToErrorLog("EgJbBase", ex);
            ex.printStackTrace();
            
        } finally {
            connection = null;
        }
        
        return json;
    }
    
    /**
     * Polls the worker every 250 ms, or every EgAgentCommon.minimumSleep if that is larger, for at
     * most two minutes. It returns true as soon as done is seen after a sleep, so the shortest
     * wait is one sleep. At the limit it interrupts and stops the worker and returns false. It
     * also overwrites the timeout field with two minutes.
     */
    private boolean checkForTimeout(com.eg.ConnectionThread jbConnectionThread) {
        long sleepTime = 250;
        long maxCheckTime = EgConfigInfo.msecPerMin * 2;
        timeout = maxCheckTime;
        long totalSleepTime = 0;
        
        while (sleepTime > 0) {
            if (sleepTime < EgAgentCommon.minimumSleep) {
                sleepTime = EgAgentCommon.minimumSleep;
            }
            
            suspendForPeriod(sleepTime);

            if (jbConnectionThread.done) {
            	return true;
            }
           
            totalSleepTime += sleepTime;
            if (totalSleepTime >= maxCheckTime) {
                jbConnectionThread.interrupt();
                Thread this_thread = Thread.currentThread();
                this_thread.yield();
                jbConnectionThread.stop();
                return false;
            }

            sleepTime = sleepTime;
            // The last sleep is shortened so the total lands exactly on the limit. With a
            // two-minute limit and 250 ms steps that means at most 480 polls.
            if ((maxCheckTime - totalSleepTime) < sleepTime) {
                sleepTime = maxCheckTime - totalSleepTime;
            }
        }

        jbConnectionThread.interrupt();
        Thread this_thread = Thread.currentThread();
        this_thread.yield();
        jbConnectionThread.stop();

        return false;
    }


    /**
     * Sleeps until the wall-clock target is reached, going back to sleep for the remainder after
     * an early wake-up. Interruptions are printed and ignored, so they do not shorten the wait.
     */
    private void suspendForPeriod(long sleepTime) {
        long targetTime = System.currentTimeMillis() + sleepTime;
        
        while (sleepTime > 0) {
            try {
                Thread.sleep(sleepTime);
            } catch(Exception e) {
                System.out.println(e);
            }
            
            sleepTime = targetTime - System.currentTimeMillis();
        }
    }
    
    /**
     * Reads the management root with "?operation*" and returns a table holding "URI" and
     * "ServerType", or an empty table when the reply has no version. product-version is preferred
     * over release-version, and the major number is the text before the first dot.
     */
    public Hashtable getWildFlyURIAndServerType() {
        String op = getDataFromUrlConnection("?operation*");

        String productVersion = null;
        String releaseVersion = null;
        String productName = null;
        
        JSONObject jsonObject = null;
        List opt = null;
        
        if (op != null && op.length() > 0) {
            Object parsed = JSONValue.parse(op);
            if (parsed instanceof JSONObject) {
                jsonObject = (JSONObject)parsed;
                productVersion = (String)jsonObject.get("product-version");
                releaseVersion = (String)jsonObject.get("release-version");
                productName = (String)jsonObject.get("product-name");
            }
        }
 
        Hashtable uriHashTable = new Hashtable();
        int majorVersion = -1;
        String version = productVersion;
        StringTokenizer tokens = null;
        
        if (version == null) {
        	version = releaseVersion;
        }
        
        if (version != null && version.length() > 0) {
            tokens = new StringTokenizer(version, ".");
            String major_version = tokens.nextToken(".");
            
            if (major_version != null) {
                try {
                    majorVersion = Integer.parseInt(major_version);
                } catch (Exception ex) {
                }

                // A product-version "7.2.0" with a product name containing "eap" in any case makes
                // majorVersion 10 rather than 7.
                if (productName != null && productName != "") {
                	if (productName.toLowerCase().contains("eap") && majorVersion == 7) {
                		majorVersion = 10;	// JBoss EAP 7
                	}
                }

                // A non-numeric major number leaves majorVersion at -1, so no URI is stored and
                // ServerType becomes JBoss_AS_server. EgJbConnectorTest gets no URI at major
                // version 8.
                if (majorVersion > 0) {
                    if (entity.equalsIgnoreCase("EgJbConnectorTest")) {
                        if (majorVersion != 8) {
                        	uriHashTable.put("URI", testerInfo.getCorrectWildFlyURI(entity, majorVersion));
                        }
                    } else {
                    	uriHashTable.put("URI", testerInfo.getCorrectWildFlyURI(entity, majorVersion));
                    }
                }
                
                // Major 8 or higher, including the EAP value 10, is reported as WildFly; for
                // example "10.1.0.Final" gives WildFly.
                if (majorVersion >= 8) {
                	uriHashTable.put("ServerType", "WildFly");
                } else {
                	uriHashTable.put("ServerType", "JBoss_AS_server");
                }
            }
        }
        
        return uriHashTable;
    }
}
