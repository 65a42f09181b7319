/*
 * Command-line entry point that fetches one group of WebLogic configuration data and prints it.
 * The constructor turns flag and value pairs into host, port, user, password, protocol, method and
 * debug fields. main compares method, ignoring case, against a fixed set of names and calls the
 * WLAPIFactory_cf method of that name with host, port, user, password and protocol. Each string in
 * the returned list is printed on its own line, so the result goes to standard output.
 * testInvoker, a separate reflective lookup of a WLAPIFactory_cf method by name, is not called
 * from main.
 */
import java.lang.reflect.Method;
import java.util.ArrayList;

public class WLMeasuresFactory_cf {
  // Constants
  private static final String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";
  private static final int FLAG = 124;
  
  // Environment parameters
  String host = "";
  /**
   * These are filled by the constructor from flags; a missing flag leaves its default, so with no
   * -method flag the method stays empty and main prints nothing.
   */
  String port = "";
  String user = "";
  String password = "";
  String server = "";
  String version = "9";
  String protocol = "t3";
  String method = "";
  boolean debug = false;

  /**
   * Parses the command line options.
   * @param args -host, -port, -user, -password, -protocol, -method and -debug,
   * each followed by its value.
   */
  public WLMeasuresFactory_cf(String[] args) {
    try {
      for(int i=0; i<args.length; i++) {
        // A flag is taken only when a value follows it, and ++i skips that value. A trailing flag
        // with no value and unknown tokens are ignored, and a repeated flag keeps its last value.
        // For example, -host ' wl1 ' -port gives host wl1 and leaves port empty.
        if (args[i].equals("-host") && (i + 1) < args.length) {
          host = new String(args[++i]);
          if (host != null) host = host.trim();
        } else if (args[i].equals("-port") && (i + 1) < args.length) {
          port = new String(args[++i]);
          if (port != null) port = port.trim();
        } else if (args[i].equals("-user") && (i + 1) < args.length) {
        	user = new String(args[++i]);
            if (user != null) user = user.trim();
        } else if (args[i].equals("-password") && (i + 1) < args.length) {
        	password = new String(args[++i]);
            if (password != null) password = password.trim();
        } else if (args[i].equals("-protocol") && (i + 1) < args.length) {
            protocol = new String(args[++i]);
            if (protocol != null) protocol = protocol.trim();
        } else if (args[i].equals("-method") && (i + 1) < args.length) {
        	method = new String(args[++i]);
        	if (method != null) method = method.trim();
        } else if (args[i].equals("-debug") && (i + 1) < args.length) {
        	// Only true in any case turns debug on; any other value sets it false.
        	debug = new Boolean(args[++i]).booleanValue();
        }
      }
    }
    catch (Exception e) {
    	// An exception ends parsing; the fields parsed before it keep their values.
    	System.out.println("Error in WLLocalConfigHelper Arguments ");
    	
    }
  }

  /**
   * Looks up, by reflection, the WLAPIFactory_cf method named in argus[9].
   * @param argus String[]
   */
  public void testInvoker(String[] argus) {
    for (int i = 0; i < argus.length; i++) {
    }

    try {
      // The four parameter types come from the runtime classes of argus[1], [3], [5] and [7], the
      // value slots in the same flag and value layout the constructor reads. A null in those slots
      // or an array shorter than ten throws, and the Throwable catch prints the trace.
      Class[] argsClass = new Class[4];
      argsClass[0] = argus[1].getClass();
      argsClass[1] = argus[3].getClass();           
      argsClass[2] = argus[5].getClass();
      argsClass[3] = argus[7].getClass();

      // Class.forName uses the simple name, so WLAPIFactory_cf must be found in the default
      // package.
      Class cls = Class.forName("WLAPIFactory_cf");
       
      
      // getDeclaredMethod finds only a method declared in WLAPIFactory_cf itself whose name equals
      // argus[9] exactly and whose four parameters match those types; any other case throws
      // NoSuchMethodException, which is printed.
      Method meth = cls.getDeclaredMethod(argus[9], argsClass);
      
           
      // argList holds the same four values in the order of argsClass.
      Object[] argList = new Object[4];
      argList[0] = argus[1];
      argList[1] = argus[3];
      argList[2] = argus[5];
      argList[3] = argus[7];

    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }


  public static void main(String[] args)
  {
	WLMeasuresFactory_cf report = new WLMeasuresFactory_cf(args); 
	 
    WLAPIFactory_cf api = new WLAPIFactory_cf();
    
    // result starts as an empty list, so a method that matches no name below prints nothing.
    ArrayList result = new ArrayList(); 
    
    report.method.trim();
    
    // Names are compared ignoring case, so getwlcluster_cf selects getWLCluster_cf; every branch
    // passes the same five parsed values in the same order.
    if (report.method.equalsIgnoreCase("getWLAppDeployments_cf"))  
    {
       result = api.getWLAppDeployments_cf(report.host, report.port,
                                        report.user, report.password, report.protocol);
    }
     else if (report.method.equalsIgnoreCase("getWLDeploymentConfig_cf"))
     {
       result = api.getWLDeploymentConfig_cf(report.host, report.port,
                                          report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLCluster_cf"))
     {
        result = api.getWLCluster_cf(report.host, report.port,
                                  report.user, report.password, report.protocol);
   }	
     else if (report.method.equalsIgnoreCase("getWLCustomResource_cf"))
    {
       result = api.getWLCustomResource_cf(report.host, report.port,
                               report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLCom_cf"))
    {
       result = api.getWLCom_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLHTTPProxyDetails_cf"))
    {
       result = api.getWLHTTPProxyDetails_cf(report.host, report.port,
                                         report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLIIOPDetails_cf"))
    {
       result = api.getWLIIOPDetails_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLJDBCStoreDetails_cf"))
    {
       result = api.getWLJDBCStoreDetails_cf(report.host, report.port,
                              report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLJDBCSystemResources_cf"))
    {
       result = api.getWLJDBCSystemResources_cf(report.host, report.port,
                                      report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLJTADetails_cf"))
    {
       result = api.getWLJTADetails_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLJTAMigratableDetails_cf"))
    {
       result = api.getWLJTAMigratableDetails_cf(report.host, report.port,
                              report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLLibraryDetails_cf"))
    {
       result = api.getWLLibraryDetails_cf(report.host, report.port,
                              report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLMachineDetails_cf"))
    {
       result = api.getWLMachineDetails_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLMailSession_cf"))
    {
       result = api.getWLMailSession_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
      else if (report.method.equalsIgnoreCase("getWLMaxThreadsConstraints_cf"))
    {
       // This name matches the method string that WLMaxThreadsConstraints_cf sends on both its jar
       // and JSP routes.
       result = api.getWLMaxThreadsConstraints_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
      else if (report.method.equalsIgnoreCase("getWLMsgingBridgeDetails_cf"))
    {
       result = api.getWLMsgingBridgeDetails_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLSAFAgentDetails_cf"))
    {
       result = api.getWLSAFAgentDetails_cf(report.host, report.port,
                                   report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLSecurityConfiguration_cf"))
    {
       result = api.getWLSecurityConfiguration_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLServerRuntimes_cf"))
    {
       result = api.getWLServerRuntimes_cf(report.host, report.port,
                                            report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLServerStartDetails_cf"))
    {
       result = api.getWLServerStartDetails_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLSNMPAgentDetails_cf"))
    {
       result = api.getWLSNMPAgentDetails_cf(report.host, report.port,
                                   report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLSSLDetails_cf"))
    {
       result = api.getWLSSLDetails_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLWebAppContainer_cf"))
    {
       result = api.getWLWebAppContainer_cf(report.host, report.port,
                                   report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLWebServer_cf"))
    {
       result = api.getWLWebServer_cf(report.host, report.port,
                              report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLWebService_cf"))
    {
       result = api.getWLWebService_cf(report.host, report.port,
                                  report.user, report.password, report.protocol);
   }
      else if (report.method.equalsIgnoreCase("getWLDFServerDiagnostic_cf"))
    {
       result = api.getWLDFServerDiagnostic_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLWorkManager_cf"))
    {
       result = api.getWLWorkManager_cf(report.host, report.port,
                                   report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLXMLRegistry_cf"))
    {
       result = api.getWLXMLRegistry_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLFileStore_cf"))
    {
       result = api.getWLFileStore_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLJMSServer_cf"))
    {
       result = api.getWLJMSServer_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
      else if (report.method.equalsIgnoreCase("getWLJMSQueues_cf"))
    {
       result = api.getWLJMSQueues_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
     else if (report.method.equalsIgnoreCase("getWLJMSTopics_cf"))
    {
       // main dispatches only through this chain, not by reflection, so a new WLAPIFactory_cf
       // method is reachable only after a matching branch is added here.
       result = api.getWLJMSTopics_cf(report.host, report.port,
                                    report.user, report.password, report.protocol);
   }
          
    // Each element is cast to String, so a list holding any other type throws ClassCastException
    // at that element, after the earlier lines are already printed.
    for (int i=0;i<result.size();i++)
    {
    	System.out.println((String) result.get(i));
    }
  }
}
