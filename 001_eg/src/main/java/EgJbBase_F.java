/*
 * Gathers JBoss servlet and EJB container statistics, either by querying MBeans over the JMX
 * connection inherited from EgJMXBase_F or by posting a request to a helper servlet over HTTP or
 * HTTPS. The constructor settles the timeout, the collection mode and the detected major version,
 * and that version then picks which MBean names and attributes the collectors read. Each JMX
 * collector calls connect(), walks the MBeans matching a pattern, builds one Properties per MBean
 * under a composite key, and disconnects in a finally block, so every collector call opens and
 * closes its own connection. Failures on a single MBean or attribute are mostly absorbed as
 * skipped entries or "0" values rather than ending the whole collection.
 */
import com.eg.IPV6Helper;
import com.egurkha.util.EgCheckConnUtil;
import com.egurkha.util.EgUtilities;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.j2ee.statistics.CountStatistic;
import javax.management.j2ee.statistics.RangeStatistic;
import javax.management.j2ee.statistics.Statistic;
import javax.management.j2ee.statistics.Stats;
import javax.management.j2ee.statistics.TimeStatistic;
import javax.net.ssl.SSLSocketFactory;

/**
 * <code>EgJbBase_F</code> is inherited from <code>EgJMXBase_F</code> class. It
 * is used for measurement of Agentless JBoss Application Server servlet and EJB
 * container statistics. It detects the JBoss version and collects the data
 * over JMX or over an http/https connection to the JBoss servlet.
 */
public abstract class EgJbBase_F extends EgJMXBase_F {

  /**
   * Bytes in a megabyte, 1024 * 1024 = 1048576, held as a double so that dividing a byte count by
   * it gives fractional megabytes.
   */
  double BtoMB = (double) 1024 * 1024;
  protected Double D_minusOne = new Double(-1);
  protected String s_servletName = "EgJBossGetData";

  boolean isSsl = false;
  String ssl = null;
  /**
   * Set once the SSL context has been built, so later HTTPS connections reuse trustAllFactory
   * instead of registering the provider and rebuilding the context again.
   */
  private boolean ssl_enabled = false;
  private SSLSocketFactory trustAllFactory = null;

  /**
   * Off by default, so logErrorStackToErrorLog writes nothing unless this is set to true.
   */
  protected boolean b_printStack = false;

  // VIA JMX
  protected boolean viaJmx;
  
  // version
  protected int version;

  /**
   * Initializes the timeout, measurement mode and JBoss version.
   * 
   */
  public EgJbBase_F(String[] args) {
    // getValueForParam, timeout, isAuto, targetHost, portNo, beanServerConnection and connect()
    // used in this class are not declared here and come from EgJMXBase_F, which is built from args
    // first.
    super(args);
    // timeout set
    if (timeout == 0) {
      timeout = 2L * EgConfigInfo.msecPerMin;
      String param = getValueForParam("autoDiscovery");
      if (param != null && param.equalsIgnoreCase("true")) {
        isAuto = true;
      }
    }

    // VIA JMX
    String mm = getValueForParam("measurement_mode");
    // A measurement_mode of "no" or "false", in any case, selects JMX collection; any other value,
    // or none, leaves viaJmx false, which makes getHTTPConnection build a servlet URL.
    if (mm != null)
      if ((mm.equalsIgnoreCase("no") || mm.equalsIgnoreCase("false")))
        viaJmx = true;
    
    // The version is probed over JMX whatever the mode. The jboss.system Server MBean is tried
    // first; below 6, including -1 when nothing matched, the jboss.as management root is tried too
    // and the larger result kept, e.g. -1 from the first probe and 7 from the second gives 7.
    version = getJBossVersion("jboss.system:type=Server,*", "Version");
    if(version < 6) {
      int asVersion = getJBossVersion("jboss.as:management-root=server", "releaseVersion");
      if (asVersion > version)
        version = asVersion;
    }
	
  }
  
  /**
   * Log the error stack to error log, without determining if the agent is crashing due to the exception. Used inside
   * catch blocks of non critical code to see what goes wrong. Only prints when b_printStack is true
   * 
   */
  public synchronized void logErrorStackToErrorLog(String s_msg, Exception e) {
    PrintStream outPrintStream = null;
    String s_date = new EgDateInfo().egetDate();
    // The file is opened in append mode with autoflush, so each call adds a block of start line,
    // stack trace and end line to the agent error file; any failure while writing is ignored.
    if (b_printStack == true) {
      try {
        outPrintStream = new PrintStream(new FileOutputStream(EgConfigInfo.egAgentErrorFile, true), true);
        outPrintStream.println(s_date + " ERROR STACK " + s_msg + ": Starts here");
        e.printStackTrace(outPrintStream);
        outPrintStream.println(s_date + " ERROR STACK " + s_msg + ": Ends here");
        outPrintStream.close();
        outPrintStream = null;
      } catch (Exception e_exc) {
      }
    }
  }

  /**
   * Opens the http/https connection to the JBoss servlet. Returns null in JMX mode or on error.
   * 
   */
  private HttpURLConnection getHTTPConnection() {
    // There is no servlet to reach in JMX mode, so callers such as encrypt get null and return
    // null themselves.
    if (viaJmx)
    {
    	return null;
    }	
    HttpURLConnection uc = null;
    ssl = getValueForParam("ssl");
    
    String urlArg = getValueForParam("url");

    String url = "";
    if (ssl != null && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))) isSsl = true;
    if (urlArg !=null && urlArg.length() > 0 && !urlArg.equalsIgnoreCase("none"))
      url = urlArg;
    else {
      if (isSsl) url = "https://" + targetHost;
       else url = "http://" + targetHost;
      
      // A portNo of null or the text "null" leaves the port off, so the scheme's default port
      // applies.
      if (portNo != null && !portNo.equalsIgnoreCase("null")) url = url + ":" + portNo ;
    }

    url = url + "/egjboss/" + s_servletName;
    
    url = IPV6Helper.getIPv6FormatURL(url);
    
    System.out.println("URI = " + url);

    try {
      // Set all the required properties, if ssl is enabled
      if (isSsl && !ssl_enabled) {
        // ssl_enabled makes this block run at most once per instance. The provider registration
        // and the handler property apply to the whole JVM, while the socket factory kept in
        // trustAllFactory is set only on the connections opened below.
        Security.addProvider(new Provider());
        System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        
        // the default socket factory
        SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        MyX509TrustManager xtm = new MyX509TrustManager();
        KeyManager[] km = null;
        TrustManager[] tm = { xtm };

        // now you can access an https URL without having the certificate in the truststore
        SSLContext ctx = SSLContext.getInstance("SSL");
        ctx.init(km, tm, new SecureRandom());
        trustAllFactory = ctx.getSocketFactory();
        ssl_enabled = true;
      }

      // creating connection object
      URL u = new URL(url);
      // Both the com.sun.net.ssl and the javax.net.ssl connection types are handled because the
      // protocol handler in effect decides which one openConnection returns; the javax type needs
      // the verifier wrapped in VerifierAdapter. Plain http connections match neither branch and
      // are returned as opened.
      uc = (HttpURLConnection) u.openConnection();
      // the factory and the HostnameVerifier are set on this https connection only
      if (trustAllFactory != null && uc instanceof HttpsURLConnection) {
        ((HttpsURLConnection) uc).setSSLSocketFactory(trustAllFactory);
        ((HttpsURLConnection) uc).setHostnameVerifier(new MyHostnameVerifier());
      } else if (trustAllFactory != null && uc instanceof javax.net.ssl.HttpsURLConnection) {
        ((javax.net.ssl.HttpsURLConnection) uc).setSSLSocketFactory(trustAllFactory);
        ((javax.net.ssl.HttpsURLConnection) uc).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
      }
    } catch (Exception e) {
      // A failure in SSL setup or URL creation is logged only when b_printStack is set, and is
      // reported as null just like JMX mode.
      logErrorStackToErrorLog("EgJbBase", e);
      return null;
    }
    return uc;
  }

  /**
   * Posts the given data to the JBoss servlet and returns the Properties it answers with
   * 
   */
  public Properties encrypt(String data) {
    ArrayList responseData = null;
    int responseCode = 0;

    PrintWriter out = null;

    try {
      // Sends two lines, ID=eg_jb and WHOAMI=<data>, as the POST body, then waits for the reply
      // through checkForTimeout with the configured timeout. The result is the first reply object
      // only when the wait succeeded, the code is 200 and that object is a Properties; every other
      // outcome gives null.
      HttpURLConnection uc = getHTTPConnection();
      if (uc == null) return null;

      uc.setRequestMethod("POST");
      uc.setUseCaches(false);
      uc.setDefaultUseCaches(false);
      uc.setDoInput(true);
      uc.setDoOutput(true);

      uc.connect();

      out = new PrintWriter(uc.getOutputStream());
      System.out.println("Got connected !!!!!");
      out.println("ID=" + "eg_jb");
      out.println("WHOAMI=" + data);
      out.flush();
      // Closing the writer completes the request body before the response is awaited.
      out.close();

      EgCheckConnUtil checkURL = new EgCheckConnUtil(uc, true);

      responseData = null;
      responseCode = 0;
      // Code and data are copied only when the wait succeeded; otherwise they stay 0 and null and
      // the method returns null below.
      boolean b_connected = EgUtilities.createInstance().checkForTimeout(checkURL, timeout);
      if (b_connected) {
        responseCode = checkURL.code;
        responseData = checkURL.data;
      }
      checkURL = null;

      System.out.println("Response Code = " + responseCode);

      // Disconnecting before the checks releases the connection on every path that does not throw.
      uc.disconnect();

      if (!b_connected) return null;

      if (responseCode != 200) return null;

      if (responseData == null || responseData.size() == 0) return null;

      if (!(responseData.get(0) instanceof Properties)) return null;

      return (Properties) responseData.get(0);
    } catch (Exception e) {
      logErrorStackToErrorLog("EgJbBase", e);
      try {
        // On the normal path the writer was already closed; this covers failures raised after it
        // was opened.
        if (out != null) out.close();
      } catch (Exception e1) {
      }
      return null;
    }
  }

  /**
   * It collects-WebContainer Statistics(Servlet)
   */

  public Properties getJbServletDetails(String objectNamePattern, String[] attrName) {
    // Result maps one key per servlet MBean to a Properties holding InvocationTotalCount,
    // ExecutionTimeTotal and ExecutionTimeHigh as text.
    Properties props = new Properties();

    try {
      if (connect()) // open socket and get Connection object
      {
        ObjectName pattern = new ObjectName(objectNamePattern); // Create an ObjectName pattern
        Iterator i = beanServerConnection.queryMBeans(pattern, null).iterator(); // Query MBean server for all
        // matching MBeans
        while (i.hasNext()) {
          // Each MBean has its own try, so one that fails, e.g. an attribute read as null and then
          // dereferenced by toString, is skipped without stopping the rest.
          try {
            String totalInvocationCount = "0";
            String executionTimeHigh = "0";
            String executionTimeTotal = "0";
            Integer invocatationCount = 0;
            Long executionTime = 0l;
            Long highExecutionTime = 0l;

            Properties prop = new Properties();
            // Iterate over ObjectInstances
            ObjectInstance obj = (ObjectInstance) i.next();
            ObjectName objname = obj.getObjectName();
            String className = obj.getClassName(); // save classname for checking
            String key = "";

            // From version 5 on, figures come straight from the Tomcat model MBean attributes
            // requestCount, processingTime and maxTime; older versions use the J2EE management
            // Servlet MBean, whose Stats object is read and then reset by updateServletStats.
            if (version >= 5) {
              if (className.equals("org.apache.tomcat.util.modeler.BaseModelMBean")) {
                invocatationCount = (Integer) getAttribute(objname, "requestCount");
                totalInvocationCount = invocatationCount.toString();
                executionTime = (Long) getAttribute(objname, "processingTime");
                executionTimeTotal = executionTime.toString();
                highExecutionTime = (Long) getAttribute(objname, "maxTime");
                executionTimeHigh = highExecutionTime.toString();

                ObjectName tempName = obj.getObjectName();
                String domain = tempName.getKeyProperty("J2EEServer");
                String pathName = tempName.getKeyProperty("WebModule");
                String servName = tempName.getKeyProperty("name");
                // Example: J2EEServer "s", WebModule "/app" and name "Ctl" give "s_/app_Ctl"; a
                // missing key property shows up as "null" inside the key.
                key = domain + "_" + pathName + "_" + servName;
                prop.setProperty("InvocationTotalCount",                totalInvocationCount);
                prop.setProperty("ExecutionTimeTotal",                executionTimeTotal);
                prop.setProperty("ExecutionTimeHigh",                executionTimeHigh);
                props.put(key, prop);
              }
            } else {
              if (className.equals("org.jboss.management.j2ee.Servlet")) {
                ObjectName tempName = obj.getObjectName();
                String domain = tempName.getKeyProperty("J2EEServer");
                String pathName = tempName.getKeyProperty("WebModule");
                String servName = tempName.getKeyProperty("name");
                key = domain + "_" + pathName + "_" + servName;
                // These "0" defaults remain when the MBean is not a statistics provider or its
                // Stats hold no TimeStatistic.
                prop.setProperty("InvocationTotalCount", totalInvocationCount);
                prop.setProperty("ExecutionTimeTotal", executionTimeTotal);
                prop.setProperty("ExecutionTimeHigh", executionTimeHigh);
                // Get Statistics
                if ((Boolean) getAttribute(tempName, "StatisticsProvider", true)) {
                  Stats stats = (Stats) getAttribute(tempName, "Stats", true);
                  updateServletStats(prop, stats);
                }
                props.put(key, prop);
              }
            }

          } catch (Exception e) {
          }

        }
      }
    } catch (Exception e) {
      System.out.println("Exception occur in getJbServletDetails...");
      e.printStackTrace();
    } finally {
      // Runs whether or not connect succeeded.
      disconnect(); // closing socket and connection object and set it null
    }

    return props;
  }

  // Updates the servlet stats in servletProps
  private void updateServletStats(Properties servletProps, Stats stats) {
    // Each TimeStatistic found overwrites the same three properties, so with several the last in
    // getStatisticNames order wins; other statistic types are ignored.
    String[] statsNames = stats.getStatisticNames();
    for (int j = 0; j < statsNames.length; j++) {
      Statistic statsObject = stats.getStatistic(statsNames[j]);
      String statsName = statsObject.getName();

      if (statsObject instanceof TimeStatistic) {
        TimeStatistic tstats = (TimeStatistic) statsObject;
        servletProps.setProperty("InvocationTotalCount", String.valueOf(tstats.getCount()));
        servletProps.setProperty("ExecutionTimeHigh", String.valueOf(tstats.getMaxTime()));
        servletProps.setProperty("ExecutionTimeTotal", String.valueOf(tstats.getTotalTime()));

        // reset the stats using reflection
        try {
          // reset is found by name through reflection because the Statistic interfaces declare no
          // such method; once it succeeds, the next call reports counts gathered since this one. A
          // failure prints a trace and keeps the values already stored.
          Class sSt = tstats.getClass();
          Method rstMethod = sSt.getMethod("reset", null);
          rstMethod.invoke(tstats, (Object[]) null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Collect EJB Container statistics from Jboss
   */

  public Properties getEjbTestDetails(String objectNamePattern) {
    Properties props = new Properties();

    try {

      if (connect()) // open socket and get Connection object
      {
        // For version 5 and later the two fixed patterns below are queried instead of
        // objectNamePattern.
        if (version >= 5) {
          ObjectName pattern = new ObjectName("*:service=EJB,*"); // Create an ObjectName pattern
          Set list = beanServerConnection.queryMBeans(pattern, null);
          // Positions matter: index 5 (PooledCount) and index 6 (PassiveCount) may be read under
          // other attribute names, chosen per MBean below.
          String[] attrNames = { "CreateCount", "RemoveCount", "MessageCount", "MethodReadyCount", "ReadyCount", "PooledCount", "PassiveCount" };

          for (Iterator j2 = list.iterator(); j2.hasNext();) {
            ObjectInstance obj2 = (ObjectInstance) j2.next();
            ObjectName objName2 = obj2.getObjectName();
            boolean bln_ejbModule = false;
            Properties prop = new Properties();
            try {
              // Only MBeans whose EjbModule attribute reads as non-null count as EJB containers;
              // getAttribute returns null on any failure, so unreadable ones are skipped as well.
              Object ejbMod = getAttribute(objName2, "EjbModule");
              if (ejbMod != null) bln_ejbModule = true;
            } catch (Exception e) {
            }

            // check if ejb module then only attributes should be collected
            if (bln_ejbModule) {
              String domain = objName2.getKeyProperty("service");
              String pathName = objName2.getKeyProperty("jndiName");
              // The query fixes the service value, so these keys read "EJB_<jndiName>" and the
              // EJB3 ones below "EJB3_<name>".
              String servName = domain + "_" + pathName;
              MBeanAttributeInfo[] mi2 = beanServerConnection.getMBeanInfo(objName2).getAttributes(); // getting
              // Attribute
              // Information
              // for each
              // MBean
              // Instance
              boolean isAvailCountAvailable = false;
              boolean isPassivCountAvailable = false;

              // check which of 'AvailableCount' and 'PassivatedCount' the MBean exposes
              for (int j = 0; j < mi2.length; j++) {
                String attrName = mi2[j].getName();
                if (attrName.equals("AvailableCount")) isAvailCountAvailable = true;
                else if (attrName.equals("PassivatedCount")) isPassivCountAvailable = true;
              }

              for (int j = 0; j < attrNames.length; j++) {
                String key = attrNames[j];
                String mappedKey = key;
                // When the MBean exposes AvailableCount, PooledCount is read from it and a string
                // "-1" there is stored as "-5"; when it exposes PassivatedCount, PassiveCount is
                // read from that. Values are still stored under the original names, and a null or
                // failed read stores "0".
                if (isAvailCountAvailable && j == 5) mappedKey = "AvailableCount";
                else if (isPassivCountAvailable && j == 6) mappedKey = "PassivatedCount";
                try {
                  // mapped key used while performing the getAttribute - work around for the case where one A/v
                  // or P/s attribute is available while other is not.
                  Object tempVal = getAttribute(objName2, mappedKey);

                  if (tempVal != null) {
                    if (isAvailCountAvailable && j == 5 && tempVal.equals("-1"))
                      tempVal = "-5";
                    prop.setProperty(key, tempVal.toString());
                  } else
                    prop.setProperty(key, new String("0"));
                } catch (Exception e) {
                  prop.setProperty(key, new String("0"));
                }
              }
              props.put(servName, prop);
            }
          }

          // For ejb version3
          ObjectName pattern2 = new ObjectName("*:service=EJB3,*"); // Create an ObjectName pattern
          Set l2 = beanServerConnection.queryMBeans(pattern2, null);
          for (Iterator j3 = l2.iterator(); j3.hasNext();) {
            ObjectInstance obj3 = (ObjectInstance) j3.next();
            ObjectName objName3 = obj3.getObjectName();
            boolean bln_ejbModule = false;
            Properties prop = new Properties();
            try {
              String jName = objName3.getKeyProperty("name");
              // EJB3 MBeans qualify by a non-empty name key property instead of an EjbModule
              // attribute; the same attribute mapping then applies.
              if (jName != null && jName.length() > 0) bln_ejbModule = true;
            } catch (Exception e) {
            }
            if (bln_ejbModule) {
              String domain = objName3.getKeyProperty("service");
              String pathName = objName3.getKeyProperty("name");
              String servName = domain + "_" + pathName;
              if (objName3 != null) {
                MBeanAttributeInfo[] mi2 = beanServerConnection.getMBeanInfo(objName3).getAttributes(); // getting
                // Attribute
                // Information
                // for each
                // MBean
                // Instance
                boolean isAvailCountAvailable = false;
                boolean isPassivCountAvailable = false;

                // check which of 'AvailableCount' and 'PassivatedCount' the MBean exposes
                for (int j = 0; j < mi2.length; j++) {
                  String attrName = mi2[j].getName();
                  if (attrName.equals("AvailableCount")) isAvailCountAvailable = true;
                  else if (attrName.equals("PassivatedCount")) isPassivCountAvailable = true;
                }

                for (int j = 0; j < attrNames.length; j++) {
                  String key = attrNames[j];
                  String mappedKey = key;
                  if (isAvailCountAvailable && j == 5) mappedKey = "AvailableCount";
                  else if (isPassivCountAvailable && j == 6) mappedKey = "PassivatedCount";
                  try {
                    // mapped key used while performing the getAttribute - work around for the case where one A/v
                    // or P/s attribute is available while other is not.
                    Object tempVal = getAttribute(objName3, mappedKey);

                    if (tempVal != null) {
                      if (isAvailCountAvailable && j == 5 && tempVal.equals("-1"))
                        tempVal = "-5";
                      prop.setProperty(key, tempVal.toString());
                    } else
                      prop.setProperty(key, new String("0"));
                  } catch (Exception e) {
                    prop.setProperty(key, new String("0"));
                  }
                }
                props.put(servName, prop);
              }
            }
          }

        } else {
          // less than version 5
          ObjectName pattern = new ObjectName(objectNamePattern); // Create an ObjectName pattern
          // Before version 5 only EJBModule MBeans are used; their Ejbs attribute is read with the
          // retrying getAttribute, which turns a String[] result into ObjectNames.
          Iterator i = beanServerConnection.queryMBeans(pattern, null).iterator(); // Query MBean server for all
          // Iterate over ObjectInstances
          while (i.hasNext()) {
            Properties prop = new Properties();
            ObjectInstance obj = (ObjectInstance) i.next();
            String className = obj.getClassName();
            String key = "";
            if (className.equals("org.jboss.management.j2ee.EJBModule")) {
              ObjectName[] ejbsList = (ObjectName[]) getAttribute(obj.getObjectName(), "Ejbs", true);
              for (int j = 0; j < ejbsList.length; j++) {
                ObjectName txobjname = ejbsList[j];
                String domain = txobjname.getKeyProperty("J2EEServer");
                String j2eeType = txobjname.getKeyProperty("j2eeType");
                String name = txobjname.getKeyProperty("name");
                String ejbModuleName = txobjname.getKeyProperty("EJBModule");
                // Example: server "s", module "m.jar", type "StatelessSessionBean" and name "B"
                // give "s_m.jar_StatelessSessionBean_B".
                key = domain + "_" + ejbModuleName + "_" + j2eeType + "_" + name;

                // Get Statistics
                Stats stats = (Stats) getAttribute(txobjname, "Stats", true);
                // A fresh Properties per EJB keeps one bean's values out of the next bean's entry.
                prop = new Properties();
                updateEJBStats(prop, stats);
                props.put(key, prop);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Any exception here ends the whole collection; entries already added are still returned.
      System.err.println("Exception occur in getEjbTestDetails..." + e.getMessage());
      e.printStackTrace();
    } finally {
      disconnect();
    }
    return props;
  }

  // Updates the ejb stats in prop
  private void updateEJBStats(Properties prop, Stats stats) throws Exception {
    // reset the default values for ejb stats
    prop.setProperty("CreateCount", "0");
    prop.setProperty("RemoveCount", "0");
    prop.setProperty("MessageCount", "0");
    prop.setProperty("MethodReadyCount", "0");
    prop.setProperty("ReadyCount", "0");
    prop.setProperty("PooledCount", "0");
    prop.setProperty("PassiveCount", "0");

    // Only CountStatistic values named CreateCount, RemoveCount or MessageCount, and current
    // RangeStatistic values for the four pool names, replace the "0" defaults; other statistics
    // leave the map unchanged.
    String[] statsNames = stats.getStatisticNames();
    for (int j = 0; j < statsNames.length; j++) {
      Statistic statsObject = stats.getStatistic(statsNames[j]);
      String statsName = statsObject.getName();
      if (statsObject instanceof TimeStatistic) {
        TimeStatistic tstats = (TimeStatistic) statsObject;
      } else if (statsObject instanceof CountStatistic) {
        CountStatistic cstats = (CountStatistic) statsObject;
        if (statsName.equals("CreateCount") || statsName.equals("RemoveCount") || statsName.equals("MessageCount")) {
          prop.setProperty(statsName, String.valueOf(cstats.getCount()));
        }
      } else if (statsObject instanceof RangeStatistic) {
        RangeStatistic rstats = (RangeStatistic) statsObject;
        if (statsName.equals("MethodReadyCount") || statsName.equals("ReadyCount") || statsName.equals("PooledCount") || statsName.equals("PassiveCount")) {
          prop.setProperty(statsObject.getName(), String.valueOf(rstats.getCurrent()));
        }
      }
    }
  }

  /**
   * Returns null both when no connection is open and when the read fails for any reason, so
   * callers see a failed read and a null value alike.
   */
  private Object getAttribute(ObjectName objName, String attrName) throws InstanceNotFoundException, MBeanException, ReflectionException,
      AttributeNotFoundException, IOException {
    try {
      Object val;
      if(beanServerConnection == null)
        return null;
      else
        val = beanServerConnection.getAttribute(objName, attrName);
      return val;
    } catch (Exception e) {
      return null;
    }
  }

  private Object getAttribute(ObjectName objName, String attrName, boolean retrieveArrayObjects) throws InstanceNotFoundException, MBeanException,
      ReflectionException, AttributeNotFoundException, MalformedObjectNameException, IOException {
    // Unlike the two-argument form, only AttributeNotFoundException is caught and retried; other
    // failures reach the caller.
    try {
      Object val;
      if(beanServerConnection == null)
        return null;
      else  
        val = beanServerConnection.getAttribute(objName, attrName);
      return val;
    } catch (AttributeNotFoundException exp) {
      // handle the case if first letter is capital
      char[] str = attrName.toCharArray();
      // Adding 32 turns an ASCII capital into its lower-case letter, e.g. "Ejbs" becomes "ejbs"; a
      // failure of this second read propagates.
      str[0] = (char) (((byte) str[0]) + 32);
      String modAttrName = String.valueOf(str); // create String of char array.
      Object retVal = beanServerConnection.getAttribute(objName, modAttrName);
      // A String[] of names becomes an ObjectName[] so callers can cast it like an
      // ObjectName-valued attribute; if any string is not a valid name the original String[] is
      // returned.
      if (retVal instanceof java.lang.String[]) {
        String[] retStrings = (String[]) retVal;
        try {
          // Convert String array to ObjectName array Object
          ObjectName[] retONames = new ObjectName[retStrings.length];
          for (int i = 0; i < retStrings.length; i++)
            retONames[i] = new ObjectName(retStrings[i]);
          retVal = (Object) retONames;
        } catch (Exception e) {
          return retVal;
        }
      }
      return retVal;
    }
  }
  
  public int getJBossVersion(String objectNamePattern, String attrName)
  {
    ObjectName objName = null;
    // Stays -1 when connect fails or no MBean matches; becomes 4 when the read or parse fails or
    // the major number is below 5; otherwise it is the major number. With several matches the last
    // one read decides.
    int i_version = -1;
    try {
      if (connect()) {
        objName = new ObjectName(objectNamePattern);
        Set set = beanServerConnection.queryMBeans(objName, null);
        for (Iterator j = set.iterator(); j.hasNext();) {
          objName = ((ObjectInstance) j.next()).getObjectName();
          try {
            String version = "";
            if(beanServerConnection != null)
              version = (String) beanServerConnection.getAttribute(objName, attrName);
            
            // major version is taken from the leading digits
            if (version != null && version.length() > 0 ) {
              // Example: "6.1.0.Final" gives 6 and "4.2.3" gives 4; text starting with a non-digit
              // leaves an empty prefix, parseInt throws and the catch sets 4.
              int end = 0;
              while (end < version.length() && Character.isDigit(version.charAt(end))) end++;
              int i = Integer.parseInt(version.substring(0, end));
              if (i >= 5) {
                i_version = i;
              } else {
                i_version = 4;
              }
            }
           
          } catch (Exception e) {
            i_version = 4;
          }
        }
      }

    } catch (Exception e) {
      i_version = 4;
      // The finally block still disconnects before this value is returned.
      return i_version;
    } finally {
      disconnect();
    }
    return i_version;
  }

  /**
   * Each MBean matching the pattern is keyed by its full ObjectName string and gets, as text,
   * every attribute whose name is in inputList and whose value is non-null; attributes that fail
   * to read are skipped, and an MBean with none still gets an empty entry.
   */
  public Properties getEjbTestDetails(String objectNamePattern, List inputList) {
    Properties props = new Properties();

    // disconnect is reached only when connect succeeded, since the try sits inside this check.
    if (connect()) // open socket and get Connection object
    {
      try {
        ObjectName pattern = new ObjectName(objectNamePattern); // Create an ObjectName pattern
        Iterator i = beanServerConnection.queryMBeans(pattern, null).iterator(); // Query MBean server for all
        // Iterate over ObjectInstances
        while (i.hasNext()) {
          ObjectInstance obj = (ObjectInstance) i.next();
          ObjectName objname = obj.getObjectName();
          String nKey = objname.toString();
          Properties prop = new Properties();
          MBeanAttributeInfo[] mi = beanServerConnection.getMBeanInfo(objname).getAttributes(); // getting Attribute
          // Information
          // for each
          // MBean Instance
          for (int j = 0; j < mi.length; j++) {
            String attrName = mi[j].getName();

            Object tempVal = null;
            try {
              tempVal = beanServerConnection.getAttribute(objname, attrName);
            } catch (Exception ex) {
              continue;
            }
            if (inputList.contains(attrName) && tempVal != null)
            {
              prop.setProperty(attrName, tempVal.toString());
            }
          }
          props.put(nKey, prop);
        }
        
      } catch (Exception e) {
        System.err.println("Exception occur in getEjbTestDetails method of EgJbBase_F class: " + e.toString());
        e.printStackTrace();
      } finally {
        disconnect();// closing socket and connection object and set it null
      }
    }
    return props;
  }

  public double convertToDouble(String value) {

    // Unparsable text, null included, yields -5, the same marker the EJB collection stores for an
    // AvailableCount of "-1"; e.g. "12.5" gives 12.5 and "n/a" gives -5.
    double returnValue = -5;
    try{
      returnValue = Double.parseDouble(value);
    }catch(Exception ex){
      System.out.println("Exception occur in parseDouble" + value); 
      ex.printStackTrace();
      returnValue = -5;
    }
    return returnValue;
  }
}
