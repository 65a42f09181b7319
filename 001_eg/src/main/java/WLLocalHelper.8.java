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
import javax.naming.NamingException;

import weblogic.jndi.Environment;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.ExecuteThread;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;

public class WLLocalHelper {
	
	String host = "", port = "", user = "", password = "", server = "";
	String protocol = "t3";
	String version = "9";
	String method = "";	
	boolean debug = false;
	
	
	public ArrayList getThreadPoolsStats(String host, String port, String user, String password, String server, String version, String protocol) {
		int retValue=0;
		// In this method server defaults to "localhome" but is not used afterwards.
		if (server == null || server.equals("")) server = "localhome";
		ArrayList measures = new ArrayList();
		int ver = 9;
		// Only the part before the first "." is parsed, so "10.3" gives 10. The value "none" keeps
		// the default of 9, and so does any text that is not a number.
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
		// A non-numeric port ends the call with null before any connection is tried, and the trace
		// is printed even when debug is off.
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
			// The object name is a fixed literal and is built before connecting. The connector is
			// still null here, so the close calls in these handlers are no-ops.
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
			// The path "/jndi/weblogic.management.mbeanservers.runtime" selects the runtime MBean
			// server. The protocol comes from the caller, for example "t3".
			JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, pt, "/jndi/" + "weblogic.management.mbeanservers.runtime");
			Hashtable<String, String> h = new Hashtable<String, String>();
			h.put(Context.SECURITY_PRINCIPAL, user);
			h.put(Context.SECURITY_CREDENTIALS, pwdFromEgurkha);
			// This provider package lets JMXConnectorFactory find the WebLogic client for
			// protocols such as t3.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			connector = JMXConnectorFactory.connect(serviceURL, h);
         
			MBeanServerConnection connection = connector.getMBeanServerConnection();

			ObjectName serverRuntimeObjectName = (ObjectName)connection.getAttribute(runtimeServiceObjectName, "ServerRuntime");
			// ServerRuntime is reached through the RuntimeService MBean and ThreadPoolRuntime is
			// read from it, so each lookup depends on the one before. A missing attribute or a
			// failed cast goes to the catch below and returns null.
			ObjectName threadPoolRuntimeObjectName = (ObjectName)connection.getAttribute(serverRuntimeObjectName, "ThreadPoolRuntime");
			int actCount=0;
			
			
			int threadIdle = 0, executeThread = 0, hoggingThreadCount = 0, standByThreadCount = 0,queueLength = 0;
			double throughPut = 0;
	         
	         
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
	         // A thread counts as active only when its name begins with the literal "[ACTIVE]",
	         // which makes actCount rest on the server's thread naming.
	         ExecuteThread[] executeThreads = (ExecuteThread[])(ExecuteThread[])connection.getAttribute(threadPoolRuntimeObjectName, "ExecuteThreads");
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
			 // The connector is closed before the result is added, so the success path never
			 // leaves the connection open.
			 closeConnector(connector);
	         // Output format: "eGurkhaThreadPool:" followed by active, total, idle, hogging,
	         // standby, queue length and throughput, comma separated, with two trailing spaces.
	         // Callers split on these positions, so the field order must stay fixed.
	         measures.add("eGurkhaThreadPool:"+actCount+","+executeThread+","+threadIdle+","+hoggingThreadCount+","+standByThreadCount+","+queueLength+","+throughPut+"  ");
		} catch (Exception e) {
			if (debug) {			
				System.out.println("eGurkha Exception: Could not collecting the measures may be the initial context. User name and password provided in test configuration may not be correct.");
				e.printStackTrace();
			}
			
        	closeConnector(connector);
			return null;
		}
		return measures;
	}
	

	/**
	 * This builds a WebLogic JNDI context for the given provider URL and credentials. The caller
	 * must close it.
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
		
		// Null input falls through to myTokenizer, which returns null, so decrypt(null) yields
		// null. Inputs shorter than two characters, or with no ":" at all, are taken as already
		// plain and returned unchanged.
		if((input != null) && (input.length()<2)) return input;

		if((input != null) && (input.indexOf(":")==-1) ) return input;

		ArrayList stringArray = myTokenizer(input, ":");
		if ((stringArray == null) || (stringArray.size() ==0)) return null;
		int size = stringArray.size();
		int count = size;
		byte[] decrypted = new byte[size];
		String message = null;
		int j = 0,k=size-1;
		for (int i = 0; i < count; i++)
		{
			message = (String) stringArray.get(i);
			try {
				j = Integer.parseInt(message);
			} catch (Exception e) {
				// Any token that is not an integer makes the whole input count as plain text, so
				// it is returned as given rather than partly decoded.
				return input;
			}

			// Each token j and its position k map to one byte as 124 - j + 3k, with k counting
			// down from size-1, and the byte is stored from the end of the array backwards. For
			// example, with tokens "130:120", the first token gives 124-130+3 = -3 in the last
			// slot and the second gives 124-120+0 = 4 in the first slot. The tokens must be in
			// this order and unpadded for the result to come out right.
			decrypted[--size] = (byte) (124-j+k*3);
			k--;
		}
		
		// The bytes become a String through the platform default charset, so any byte outside
		// ASCII depends on the JVM's encoding.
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
		
		while(now>=0)
		{
			tempComp=tempString.substring(start,now);
			
			list.add(tempComp);
			
			// The start index moves past the separator by one character only, so this is correct
			// only for one-character separators such as ":".
			start=now+1; 
			
			now=tempString.indexOf(separator,start);	

		}
		
		tempComp=tempString.substring(start);
		
		list.add(tempComp);  // add the last component
		
		return list;
		
	}
	
	
	
	    public ArrayList getWLJoltConnPoolTest(String host, String port, String user, String password, String server, String protocol) {
	       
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

							// The context is closed as soon as the MBeanHome has been found, so
							// mbh is used below after its context is already closed.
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
							// The message always shows "t3" even when a different protocol was
							// passed in.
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
              Set jemb = mbh.getMBeansByType("JoltConnectionPoolRuntime");

              // An empty set is not an error. It gives an empty list, not null.
              if (jemb.size() == 0) {
		         if (debug) System.out.println("WLJOLTCONNECTIONPOOL "+server+" has no JOLTCONNECTION pools");
              }

	          Iterator itr = jemb.iterator();
	          while (itr.hasNext()) {
	                double active = 0;

	             JoltConnectionPoolRuntimeMBean jcprmb =
                                                    (JoltConnectionPoolRuntimeMBean)itr.next();
		     JoltConnectionRuntimeMBean[] jcpconn = (JoltConnectionRuntimeMBean[])jcprmb.getConnections();
		     for(int i = 0; i < jcpconn.length; i++){
			  if(jcpconn[i].isAlive()){
				   active++;
	        	  }  
	
		      }

		
		      // Maximum capacity minus the number of live connections gives the idle figure. For
		      // example, capacity 10 with 3 alive gives "10.0,3.0,7.0", since all three values are
		      // doubles.
		      double capacity = jcprmb.getMaxCapacity();

	              StringBuffer sb=new StringBuffer();
                      // Each pool produces one line in the form
                      // "WLJoltConnPoolTest:name,state,capacity,active,free".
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


	public static void main(String[] args) {

		// At least 12 arguments are required, and args[0] must not be blank before init is called.
		if (args == null || args.length < 12) {

			System.out.println("Invalid Input");
		} else if (args[0] == null || args[0].trim().length() == 0) {

			System.out.println("Invalid Input");
		} else {
			WLLocalHelper wls = new WLLocalHelper();

			wls.init(args);
			
			ArrayList result = new ArrayList();
			
			// Method names are matched without regard to case, except the JMS destinations entry,
			// which is a case-sensitive prefix. Its argument is the text after the first "-", or
			// the whole method string if there is no "-".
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
	

			
			// A null or empty result prints nothing, so failures give no output on standard out.
			if(result != null && result.size() > 0) {
				int resSize = result.size();
				for(int i = 0; i < resSize; i++) {

					
					System.out.println(((String)result.get(i)));

				}
			}
			
		}

	}
	
}
