import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import weblogic.management.MBeanHome;
import weblogic.management.runtime.EJBPoolRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public class WLLocalHelper {
	String user = "";
	boolean debug = false;

	/**
	 * Reads locking statistics of every stateful session EJB over the runtime MBean server and
	 * returns one row per bean. Returns null when the port is not a number or the ObjectName
	 * cannot be built; any failure after connecting is swallowed and the rows gathered so far are
	 * returned, possibly an empty list.
	 */
	public ArrayList getWLEJBLockTestUsingJMX(String serverIP, String serverPort, String userName, String password,
			String serverName, String protocol) {
		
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
		// The password arrives encoded and must be decoded before it is put into the JMX
		// environment as the credential.
		password = decrypt(password);

		// A null or empty server name falls back to "localhome", so the ObjectName below is always
		// built from a non-empty name.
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
			// The connector is still null at this point, so closing it only keeps the exit paths
			// alike.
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
			// Closes the still-null connector before connecting; the real close happens after the
			// walk or in the catch below.
			closeConnector(connector);
			// Now the real monitoring
			int k = 0;

			JMXServiceURL serviceURL = new JMXServiceURL(protocol, serverIP, port, "/jndi/"
					+ "weblogic.management.mbeanservers.runtime");

			Hashtable h = new Hashtable();

			h.put(Context.SECURITY_PRINCIPAL, userName);
			h.put(Context.SECURITY_CREDENTIALS, password);
			// Without this provider package the factory cannot find a client for the WebLogic
			// protocols and connect fails.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");

			connector = JMXConnectorFactory.connect(serviceURL, h);
			mbserver = connector.getMBeanServerConnection();

			ObjectName[] on2;
			// Walks server runtime, then applications, then components, then EJB runtimes; only
			// components of type EJBComponentRuntime carry EJBRuntimes.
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

								// Concatenating with "" turns a null attribute into the text
								// "null" instead of throwing, so a row is still written.
								String entriesCurrentCount_val = "" + mbserver.getAttribute(lRime,
										"LockEntriesCurrentCount");
								String lockManagerAccessCount_val = "" + mbserver.getAttribute(lRime,
										"LockManagerAccessCount");
								String timeoutTotalCount_val = "" + mbserver.getAttribute(lRime, "TimeoutTotalCount");
								String waiterTotalCount_val = "" + mbserver.getAttribute(lRime, "WaiterTotalCount");

								// Row layout is "WLEJBLockTest:" name, entries current, lock
								// manager access, timeout total, waiter total, comma separated;
								// the reader of these rows depends on this order. A bean name
								// containing a comma shifts every later field.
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

	/**
	 * Older-style variant that reaches pool statistics through a JNDI MBeanHome rather than JMX.
	 * Unlike the JMX variants, any failure here returns null instead of a partial list.
	 */
	public ArrayList getWLEJBPoolsTest(String serverIP, String serverPort, String userName, String password,
			String serverName, String protocol) {
		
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
			// The context is closed once the home is looked up; the MBeanHome calls below still
			// run after that.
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
			// Takes the first ServerRuntime only; an empty set makes next() throw, which the catch
			// turns into null.
			ServerRuntimeMBean srvRuntimeMBean = (ServerRuntimeMBean) (it2.next());
			String wlVersion = srvRuntimeMBean.getWeblogicVersion();
			// The version string is cut at spaces: the text after the second space up to the
			// third, e.g. "WebLogic Server 8.1 SP4 ..." gives "8.1". The result is not used
			// further, but a string with fewer than three spaces makes substring throw and the
			// whole call return null.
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
					// Same column order as the JMX pool variant: name, in use, idle, timeouts,
					// waiters, accesses, misses, destroyed.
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

	/**
	 * JMX counterpart of getWLEJBPoolsTest; it follows the same walk as the locking test but
	 * matches StatelessEJBRuntime and reads its PoolRuntime. Failures after connecting give a
	 * partial list rather than null.
	 */
	public ArrayList getWLEJBPoolsTestUsingJMX(String serverIP, String serverPort, String userName, String password,
			String serverName, String protocol) {
		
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
								// Row prefix and column order must match getWLEJBPoolsTest so both
								// sources feed the same parser.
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

	/**
	 * Lists statistics for JMS destinations whose DestinationType matches destinationType,
	 * ignoring case. It starts at the RuntimeService MBean, so serverName is not used in the
	 * lookup. Any failure after connecting returns null.
	 */
	public ArrayList getWLJMSDestinationsStats(String serverIP, String serverPort, String userName, String password,
			String serverName, String destinationType, String protocol) {
		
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

			// The field user is sent as principal here, not the userName parameter.
			h.put(Context.SECURITY_PRINCIPAL, user);
			h.put(Context.SECURITY_CREDENTIALS, password);
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");

			connector = JMXConnectorFactory.connect(serviceURL, h);
			mbserver = connector.getMBeanServerConnection();

			ObjectName serverRuntime = (ObjectName) mbserver.getAttribute(on, "ServerRuntime");
			ObjectName jmsRuntime = (ObjectName) mbserver.getAttribute(serverRuntime, "JMSRuntime");
			ObjectName[] jmsserver = (ObjectName[]) mbserver.getAttribute(jmsRuntime, "JMSServers");

			for (int n = 0; n < jmsserver.length; n++) {
				ObjectName[] destinations = (ObjectName[]) mbserver.getAttribute(jmsserver[n], "Destinations");
				for (int m = 0; m < destinations.length; m++) {
					// A destination with no DestinationType makes equalsIgnoreCase throw and the
					// whole call returns null.
					String type1 = (String) mbserver.getAttribute(destinations[m], "DestinationType");
					if (type1.equalsIgnoreCase(destinationType)) {
					   
					    String name1 = (String) mbserver.getAttribute(destinations[m], "Name");
					    // These casts expect Long values; another numeric type raises
					    // ClassCastException, and the whole call returns null.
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
						// Values are joined with their toString forms, so a missing count appears
						// as "null" in its column.
						rowData = testReturnName+ name1 + "," + messagesCurrentCount + ","+ messagesDeletedCurrentCount + "," + messagesPendingCount + ","+
						          messagesMovedCurrentCount +"," + bytesCurrentCount +"," + bytesPendingCount+","+consumersCurrentCount;
						System.out.println("\n"+rowData);
						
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
			closeConnector(connector);
			return null;
		}
	
		
	return vector;
	}
	
	
	/**
	 * Collects work manager counters for every application. server89 is a version such as "10.3"
	 * or "none"; only the part before the first dot is parsed, so "10.3" gives 10, and "none" or
	 * unparsable text falls back to 9. When the major version is below 9 nothing is queried and an
	 * empty list is returned.
	 */
	public ArrayList getWLWorkManagerStats(String serverIP, String serverPort, String userName, String password,
			String serverName, String server89, String protocol) {
	
		int k = 0;
		if (null == serverName || serverName.equals("")) {
			serverName = "localhome";
		}
		
		ArrayList vector = new ArrayList();
		int major = 9;
		// A null server89 throws here, before any connection is tried.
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
	
				// As in the JMS method, the principal comes from the field user, not from
				// userName.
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
					ObjectName[] allWmRuntimes = (ObjectName[])mbserver.getAttribute(allApplications[n], "WorkManagerRuntimes");
					 
					for(int wm = 0; wm < allWmRuntimes.length; wm++){
						                     
						applicationName = (String)mbserver.getAttribute(allWmRuntimes[wm], "ApplicationName");
						// CompletedRequests is read as Long while the two thread counters are read
						// as Integer; a different runtime type fails the cast and the method
						// returns null.
						Long completedRequests = (Long)mbserver.getAttribute(allWmRuntimes[wm], "CompletedRequests");
						workManagerName = (String)mbserver.getAttribute(allWmRuntimes[wm], "Name");
						Integer pendingRequests = (Integer)mbserver.getAttribute(allWmRuntimes[wm], "PendingRequests");
						Integer stuckThreadCount = (Integer)mbserver.getAttribute(allWmRuntimes[wm], "StuckThreadCount");
						
	
						// Row layout is "eGurkhaWorkManager:" application, work manager,
						// completed, pending, stuck, in that order.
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
				closeConnector(connector);
				return null;
			}
		} 
	return vector;
	}
}
