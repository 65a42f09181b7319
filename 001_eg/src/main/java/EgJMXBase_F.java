/*
 * Sets up a JMX connection to the target host and exposes it to subclasses as
 * beanServerConnection. Construction turns test parameters into a service URL, optional
 * credentials and a connect timeout. connect() attempts JMXConnectorFactory within that timeout
 * through connectWithTimeout and falls back to an SSL RMI registry lookup when that throws
 * IOException. Callers use connect() before querying beanServerConnection and disconnect() when
 * done.
 */
import com.eg.EgTesterInfo;
import com.eg.IPV6Helper;

import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;
import javax.rmi.ssl.SslRMIClientSocketFactory;

public abstract class EgJMXBase_F extends FGenericTest {

  private JMXConnector jmxConnector = null;
  private RMIConnector rmiConnector = null;
  protected MBeanServerConnection beanServerConnection = null;
  private String provider = null;
  private String jmxURL = null;
  private String jmxPort;
  private String jndiName;
  private String jmxUserName;
  private String jmxPassword;
  protected String tempHost;
  /**
   * Upper bound for the wait in connectWithTimeout; set in the constructor to timeout/5, never
   * below 30000 ms.
   */
  private int jmxconnect_timeout = 30000; // milli seconds

  private EgTesterInfo testerInfo = new EgTesterInfo("agent");
  private final ThreadFactory daemonThreadFactory = new DaemonThreadFactory();

  public EgJMXBase_F(String args[])
  {
    super(args);
    jmxPort = getValueForParam("Jmx_Remote_Port");
    jndiName = getValueForParam("Jndi_Name");
    // When the parameter is absent or reads "None"/"Null" in any case, the usual agent name jmxrmi
    // is used.
    if (jndiName == null || "None".equalsIgnoreCase(jndiName) || "Null".equalsIgnoreCase(jndiName)) {
      jndiName = "jmxrmi";
    }
    jmxUserName = getValueForParam("Jmx_user");
    // "none" stands for no credential; credentials are put into the environment only if neither
    // value is "none", case ignored.
    if (jmxUserName == null) {
      jmxUserName = "none";
    }
    jmxPassword = getValueForParam("Jmx_password");
    if (jmxPassword == null) {
      jmxPassword = "none";
    }
    tempHost = IPV6Helper.getValidIPAddress(targetHost);

    String server_type_name = getValueForParam("server_type_name");
    // With a server type, its prefix is followed by host:port only; with none, the Default prefix
    // gets host:port/jndiName, e.g. host:9999/jmxrmi.
    if ((server_type_name != null) && (server_type_name.length() > 0)) {
      provider = testerInfo.getJmxProvider(server_type_name);
      jmxURL = testerInfo.getJmxServiceUrlPrefix(server_type_name);
      jmxURL = jmxURL + tempHost + ":" + jmxPort;
    } else {
      String jmxServerType = "Default";
      provider = testerInfo.getJmxProvider(jmxServerType);
      jmxURL = testerInfo.getJmxServiceUrlPrefix(jmxServerType);
      jmxURL = jmxURL + tempHost + ":" + jmxPort + "/" + jndiName;
    }
    // timeout is cast, then divided: 300000 yields 60000 ms, and 100000 yields 20000, which
    // becomes 30000 below.
    jmxconnect_timeout = (int)timeout/5;

    if (jmxconnect_timeout < 30000) {
      jmxconnect_timeout = 30000;
    }
  }

  protected boolean connect()
  {
    try {
      final JMXServiceURL url = new JMXServiceURL(jmxURL);
      HashMap env = new HashMap();
      env.put("jmx.remote.protocol.provider.pkgs", provider);
      boolean useRmiConnector = false;
      if (! (jmxUserName.equalsIgnoreCase("none") || jmxPassword
              .equalsIgnoreCase("none"))) {
        String[] credentials = new String[] { jmxUserName, jmxPassword };
        env.put("jmx.remote.credentials", credentials);
      }
      try {
        // An IOException here, the timeout included, selects the RMI path; any other exception is
        // handled by the outer catch.
        jmxConnector = connectWithTimeout(url,jmxconnect_timeout, TimeUnit.MILLISECONDS, env);
      }
      catch (IOException e) {
        useRmiConnector = true;
      }
    
      if (useRmiConnector) {
        // fall back to an SSL-secured RMI registry lookup
        Registry localhost = null;
        // The fallback reaches the registry on targetHost:jmxPort with SSL sockets, looks up the
        // RMIServer stub under jndiName and connects with the same environment.
        RMIClientSocketFactory factory = new SslRMIClientSocketFactory();
        localhost = LocateRegistry.getRegistry(targetHost, Integer.parseInt(jmxPort), factory);
        RMIServer rmiServer = (RMIServer) localhost.lookup(jndiName);
        rmiConnector = new RMIConnector(rmiServer, env);
        rmiConnector.connect(env);
        beanServerConnection = rmiConnector.getMBeanServerConnection();
       }
      else {
        beanServerConnection = jmxConnector.getMBeanServerConnection();
      }

      if (beanServerConnection != null) {
        return true;
      }
      else {
        System.out.println(entity.toUpperCase() + " : Connection to JMX Agent is not established for Host : " + reportingName);
      }
      disconnect();
      return false;
    }
    catch (Exception ex) {
      System.out.println(entity.toUpperCase() + " : Connection to JMX Agent is not established for Host : " + reportingName);
      disconnect();
      return false;
    }
  }

  /**
   * Failures while closing are ignored, so connect() can call this on every error path.
   */
  protected void disconnect() {
    try {
      if (jmxConnector != null) {
        jmxConnector.close();
      }
      if (rmiConnector != null) {
        rmiConnector.close();
      }
    }
    catch (Exception ex) {
    }
  }

  /**
   * Moves the blocking connect to a worker thread, so the caller waits no longer than timeout
   * before getting a connector or the worker's exception.
   */
  private JMXConnector connectWithTimeout(final JMXServiceURL url, long timeout,
                                          TimeUnit unit,final Map environment) throws IOException
  {
    // One slot: whichever of worker or caller fills it first settles who must handle a late
    // connector.
    final BlockingQueue<Object> mailbox = new ArrayBlockingQueue<Object>(1);
    ExecutorService executor =
      Executors.newSingleThreadExecutor(daemonThreadFactory);
    executor.submit(new Runnable() {
      public void run() {
        try {
          JMXConnector connector = JMXConnectorFactory.connect(url, environment);
          // If the slot is already taken, the caller has timed out and will never read this
          // connector, so it is closed.
          if (!mailbox.offer(connector))
            connector.close();
        } catch (Throwable t) {
          mailbox.offer(t);
        }
      }
    });
    Object result = null;
    try {
      result = mailbox.poll(timeout, unit);
      if (result == null) {
        // After a timeout the "" marker claims the slot and makes the worker's offer fail; if the
        // slot is full instead, the worker has just delivered, and that result is used.
        if (!mailbox.offer(""))
          result = mailbox.take();
      }
    } catch (InterruptedException e) {
      // interrupted while waiting: handled like a timeout
    } finally {
      executor.shutdown();
      try {
        executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
      }catch (InterruptedException ie) {
      }
    }
    // Null here covers both timeout and interruption.
    if (result == null) {
      System.out.println("JMX Connection timed out: " + url);
      throw new IOException("JMX Connection timed out: " + url);
    }
    if (result instanceof JMXConnector)
      return (JMXConnector) result;
    // The stored Throwable is rethrown: IOException and unchecked types go out unchanged, and
    // other checked exceptions become an IOException with their toString text.
    try {
      throw (Throwable) result;
    } catch (IOException e) {
      throw e;
    } catch (RuntimeException e) {
      throw e;
    } catch (Error e) {
      throw e;
    } catch (Throwable e) {
      throw new IOException(e.toString());
    }
  }
}
