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
import weblogic.management.runtime.EJBCacheRuntimeMBean;
import weblogic.management.runtime.EJBLockingRuntimeMBean;
import weblogic.management.runtime.EJBPoolRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * Collects EJB pool, cache and locking counters from a WebLogic server, either through the
 * MBeanHome JNDI lookup or through a remote JMX runtime MBean server, and returns them as
 * comma-separated lines.
 */
public class WLLocalHelper {

    boolean debug = false;
    /**
     * Returns one line per EJBPoolRuntime MBean in the form
     * "WLEJBPoolTest:name,inUse,idle,timeouts,waiters"; returns null when the port is not numeric
     * or when lookup or MBean processing throws, and an empty list when no pools exist.
     */
    public ArrayList getWLEJBPoolTest(String WL_SERVER_URL, String WL_SERVER_PORT, String  WL_SERVER_USER,
                                                  String WL_USER_PASSWORD, String pmmWebLogicName, String protocol
    ) {
        int PORT_NUMBER = 0;
        MBeanHome home=null;
        Context weblogicContext=null;
        // A null or empty server name selects the home bound as
        // "weblogic.management.home.localhome".
        if (pmmWebLogicName == null || pmmWebLogicName.equals("")) {
            // if pmmWebLogicName is blank then fetch the local home information
            pmmWebLogicName = "localhome";
        }
        String WebLogicURL = "";
        String WebLogicUser = "";
        String WebLogicPassword = "";
        ArrayList returnVector = new ArrayList();
        try {
            // A non-numeric port is the only failure that prints a stack trace regardless of the
            // debug flag.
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
            // The context is closed right after the lookup; the MBeanHome obtained from it is
            // still used below, so any change here must keep the home usable without the open
            // context.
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
            // Assumes at least one ServerRuntime MBean; an empty set makes next() throw, which the
            // catch below turns into a null result.
            ServerRuntimeMBean sr = (ServerRuntimeMBean) allIt.next();
            String serverVersion = sr.getWeblogicVersion();
            // Drops everything up to and including the first two spaces and keeps the text up to
            // the next space, so "A B 9.2 C" yields "9.2"; fewer spaces make substring throw and
            // the method return null. The result is not used afterwards, but the parse can still
            // fail the call.
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(0, serverVersion.indexOf(" "));
            qry = ("EJBPoolRuntime");
            Set allEJBPools = home.getMBeansByType(qry);

            // No pools is not an error: the caller gets an empty list rather than null.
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
            // The context was already closed after the lookup, so this is a second close on the
            // same object.
            closeContext(weblogicContext);
            return null;
        }
        return returnVector;
    }

    /**
     * JMX variant of the pool test: walks ApplicationRuntimes, then ComponentRuntimes of type
     * EJBComponentRuntime, then EJBRuntimes, and reports only StatelessEJBRuntime pools in the
     * same line format.
     */
    public ArrayList getWLEJBPoolTestUsingJMX(String WL_SERVER_URL, String WL_SERVER_PORT, 
				      String WL_SERVER_USER, String WL_USER_PASSWORD, 
				      String pmmWebLogicName,String protocol ) 
    {
	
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
        // Decryption runs outside any try, so an exception from decrypt propagates to the caller
        // instead of yielding null.
        WebLogicPassword = decrypt(WL_USER_PASSWORD);
	if (pmmWebLogicName == null || pmmWebLogicName.equals("")) {
             // if pmmWebLogicName is blank then fetch the local home information
             pmmWebLogicName = "localhome";
        }

        ObjectName SERVER_RUNTIME_SEARCH;
	
        try
        {
            // The server name is concatenated into the ObjectName unquoted; a name containing ',',
            // '=' or ':' makes this throw MalformedObjectNameException and the method return null.
            SERVER_RUNTIME_SEARCH = new ObjectName("com.bea:" + "Name=" +
                 pmmWebLogicName + "," + "Type=ServerRuntime");
        }
        catch (javax.management.MalformedObjectNameException e) { 
            if(debug)
	    {
	    	System.out.println("MalformedObjectNameException in getWLEJBPoolTestUsingJMX(): "+e.toString());
            e.printStackTrace();
	    }
            // jmxController is still null here, so closeConnector is reached with null on this
            // path.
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
    		// Again called with a null connector, before any connection exists.
    		closeConnector(jmxController);
            JMXServiceURL rmiURL;
            // The protocol argument becomes the JMX service URL scheme; the path names the runtime
            // MBean server under JNDI.
            rmiURL = new JMXServiceURL(protocol, WL_SERVER_URL, PORT_NUMBER, "/jndi/" +
                                            "weblogic.management.mbeanservers.runtime");

            // connection environment
            Hashtable jndiEnv = new Hashtable();
            jndiEnv.put(Context.SECURITY_PRINCIPAL, WebLogicUser);
            jndiEnv.put(Context.SECURITY_CREDENTIALS, WebLogicPassword);
            // Tells JMXConnectorFactory to load the connector provider from the
            // weblogic.management.remote package; without it the given protocol may have no
            // provider.
            jndiEnv.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");

            jmxController = JMXConnectorFactory.connect(rmiURL, jndiEnv);

	        connection = jmxController.getMBeanServerConnection();
		
            ObjectName[] mbs = null;

            // Throws if the server name does not match a ServerRuntime MBean; that exception lands
            // in the catch below.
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
		    // Only EJB components expose EJBRuntimes; other component types are skipped.
		    if(type.toString().equals("EJBComponentRuntime"))
		    {
			
     		   	    ObjectName[] ejbrt = (ObjectName[]) connection.getAttribute(cmrts[i], "EJBRuntimes");
        		    int ejbLen = ejbrt.length;

	                for (int k = 0; k < ejbLen; k++) {

		  	    String beanName = (String)(String) connection.getAttribute(ejbrt[k],"Name");
			    String ejbtype = (String)connection.getAttribute(ejbrt[k], "Type");
                	    // Only stateless beans are queried for PoolRuntime, so pools of other bean
                	    // types are not reported by this variant.
                	    if ("StatelessEJBRuntime".equals(ejbtype)) 
			    {
                            	ObjectName ejbPool = (ObjectName) connection.getAttribute(ejbrt[k],"PoolRuntime");

	              	    	// Appending "" turns each attribute into text, so a null attribute
	              	    	// appears as "null" in the output line.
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
    	    // Unlike the other paths, a failure here returns the list collected so far, possibly
    	    // partial or empty, rather than null.
    	    if(debug)

	    {
            	System.out.println("Probekit exception  :"+ex.toString());
            	ex.printStackTrace();
	    }
	    closeConnector(jmxController);

        }
       return returnVector;
    }





    /**
     * Same flow as the pool test over EJBCacheRuntime MBeans; each line is
     * "WLEJBCacheTest:name,activations,passivations,cachedCurrent,hits,accesses". Returns null on
     * a bad port or any lookup or processing failure.
     */
    public ArrayList getWLEJBCacheTest(String WL_SERVER_URL, String WL_SERVER_PORT, String  WL_SERVER_USER,
                                                  String WL_USER_PASSWORD, String pmmWebLogicName, String protocol
    ) {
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
            // As in the pool test, the context is closed while the looked-up home stays in use
            // below.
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
            // Throws on an empty ServerRuntime set; the catch turns that into a null result.
            ServerRuntimeMBean sr = (ServerRuntimeMBean) allIt.next();
            String serverVersion = sr.getWeblogicVersion();
            // Same three-step version parse; the value is unused, but a version string with fewer
            // than three spaces fails the whole call.
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(0, serverVersion.indexOf(" "));
            qry = ("EJBCacheRuntime");
            Set allEJBCaches = home.getMBeansByType(qry);

            // An empty cache set gives an empty list, not null.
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

    /**
     * JMX variant of the cache test; only StatefulEJBRuntime beans are read through their
     * CacheRuntime attribute. Exceptions after connecting return whatever lines were gathered.
     */
    public ArrayList getWLEJBCacheTestUsingJMX(String WL_SERVER_URL, String WL_SERVER_PORT, 
				      String WL_SERVER_USER, String WL_USER_PASSWORD, 
				      String pmmWebLogicName , String protocol ) 
    {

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
        // Unguarded: a decrypt failure propagates to the caller.
        WebLogicPassword = decrypt(WL_USER_PASSWORD);

	// This line prints on every call, independent of the debug flag.
	System.out.println("Inside using JMX after decrypt");
	if (pmmWebLogicName == null || pmmWebLogicName.equals("")) {
             // if pmmWebLogicName is blank then fetch the local home information
             pmmWebLogicName = "localhome";
        }

        ObjectName SERVER_RUNTIME_SEARCH;
	
        try
        {
            // Unquoted server name; special characters make the ObjectName invalid and the method
            // return null.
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

		  	    String beanName = (String)(String) connection.getAttribute(ejbrt[k],"Name");
			    String ejbtype = (String)connection.getAttribute(ejbrt[k], "Type");
                	    // Stateless beans and other bean types are skipped here, so their caches
                	    // are never reported.
                	    if ("StatefulEJBRuntime".equals(ejbtype)) 
			    {
                            	ObjectName ejbCache = (ObjectName) connection.getAttribute(ejbrt[k],"CacheRuntime");
                            	

	              	    	// Null attributes become the text "null" through string concatenation.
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
    	    // A partial list is returned on failure, matching the JMX pool variant.
    	    if(debug)
	    {
            	System.out.println("Probekit exception  :"+ex.toString());
            	ex.printStackTrace();
	    }
	    closeConnector(jmxController);

        }
       return returnVector;
    }




    /**
     * Same flow over EJBLockingRuntime MBeans; each line is
     * "WLEJBLockTest:name,lockEntriesCurrent,lockManagerAccesses,timeouts,waiters". There is no
     * JMX variant of this test in this class.
     */
    public ArrayList getWLEJBLockTest(String WL_SERVER_URL, String WL_SERVER_PORT, String  WL_SERVER_USER,
                                                  String WL_USER_PASSWORD, String pmmWebLogicName, String protocol
    ) {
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
            // Context is closed before the home is used.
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
                // The message names getWLClusterTest, so log text alone does not identify which
                // test failed; the same wording appears in the other two lookup methods.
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
            // An empty ServerRuntime set throws here and yields null.
            ServerRuntimeMBean sr = (ServerRuntimeMBean) allIt.next();
            String serverVersion = sr.getWeblogicVersion();
            // The version parse can fail the call even though its value is never read.
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(serverVersion.indexOf(" ") + 1);
            serverVersion = serverVersion.substring(0, serverVersion.indexOf(" "));
            qry = ("EJBLockingRuntime");
            Set allEJBLocks = home.getMBeansByType(qry);

            // No locking MBeans gives an empty list rather than null.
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


}
