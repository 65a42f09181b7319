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
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.ServletRuntimeMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;

/**
 * Reads WebLogic runtime metrics and returns each sample as a "Prefix:field,field,..." string.
 * There are two access paths: a JNDI lookup of MBeanHome, or a JMX connection to the runtime MBean
 * server. A null return means the call could not start; an empty list means it started but found
 * nothing.
 */
public class WLLocalHelper {

	boolean debug = false;

	/**
	 * Returns null if the port is not a number or the ObjectName cannot be built. Any later
	 * failure returns whatever was collected before it, which is an empty list here. The host goes
	 * in wlsPort and the numeric port in wlsPort2.
	 */
	public ArrayList getWLJVMRockitTestUsingJMX(String wlsPort,
			String wlsPort2, String userName, String password,
			String SERVER_NAME, String PROTOCOL) {

		ArrayList retObject = new ArrayList();
		int wls_port = 0;
		JMXConnector conn = null;
		try {
			// A bad port prints its stack trace even when debug is off, then the method returns
			// null.
			wls_port = Integer.parseInt(wlsPort2);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			return null;
		}

		password = decrypt(password);
		ObjectName service = null;

		// A null or empty server name falls back to "localhome" so the ObjectName and lookup still
		// get a name.
		if (SERVER_NAME == null || SERVER_NAME.equals("")) {
			SERVER_NAME = "localhome";
		}

		try {

			// SERVER_NAME is inserted as is, so a comma, colon or '=' in it gives
			// MalformedObjectNameException and a null result.
			service = new ObjectName("com.bea:Name=" + SERVER_NAME
					+ ",Type=ServerRuntime");
		} catch (MalformedObjectNameException e) {
			if (debug) {

				System.out
						.println("MalformedObjectNameException in getWLJVMRockitTestUsingJMX(): "
								+ e.toString());
				e.printStackTrace();

			}

			// No connection exists yet, so conn is still null at this point.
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
			// conn is still null here, so this runs before any connector is opened.
			closeConnector(conn);

			// The URL path points at the runtime MBean server that WebLogic binds in JNDI. For
			// example, PROTOCOL "t3", host "h" and port 7001 address that server on h:7001.
			JMXServiceURL url = new JMXServiceURL(PROTOCOL, wlsPort, wls_port,
					"/jndi/weblogic.management.mbeanservers.runtime");

			Hashtable h = new Hashtable();
			h.put(Context.SECURITY_PRINCIPAL, userName);
			h.put(Context.SECURITY_CREDENTIALS, password);
			// Without this package entry JMXConnectorFactory cannot find a client for WebLogic
			// protocols such as t3 and connect fails.
			h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
					"weblogic.management.remote");
			conn = JMXConnectorFactory.connect(url, h);

			MBeanServerConnection mbsc = conn.getMBeanServerConnection();

			if (debug) {
				System.out
						.println("getWLJVMRockitTestUsingJMX. This is after establishing the connection "
								+ mbsc);

			}

			String serverName = (String) mbsc.getAttribute(service, "Name");

			ObjectName miscRuntime = (ObjectName) mbsc.getAttribute(service,
					"JVMRuntime");

			// The JVMRuntime bean's Type says which JVM runs the server. Only "JRockitRuntime"
			// exposes the heap and GC attributes read below. Any other type leaves the list empty.
			String jvmVendor = (String) mbsc.getAttribute(miscRuntime, "Type");

			if (jvmVendor.equalsIgnoreCase("JRockitRuntime")) {

				// Concatenating with "" turns a null attribute into the text "null" rather than
				// throwing.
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

				 // Seven fields in this fixed order: total heap, used heap, free heap, nursery, GC
				 // count, GC time, processor load. Reordering them changes what each position
				 // means.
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
			// Closing happens on both the success and failure paths, so no connector is left open.
			closeConnector(conn);

		}
		return retObject;
	}

	/**
	 * MBeanHome variant of the servlet metrics. It returns null on any lookup or processing
	 * failure, never a partial list.
	 */
	public ArrayList getWLServletTest(String wlsPort, String wlsPort2,
			String userName, String password, String SERVER_NAME, String PROTOCOL) {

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

			// ctx may still be null here if creating the initial context itself threw.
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

		// home was obtained before the context was closed and is still used after that.
		try {
			// Get the Collection of ServletRuntimeMBean objects
			Set sts = home.getMBeansByType("ServletRuntime");

			// Having no servlets is only logged. The caller gets an empty list, not null.
			if (sts.size() == 0) {
				if (debug) {
					System.out.println("WLServletTest  " + SERVER_NAME
							+ " has no Servlets");
				}

			}

			// Step down the Collection, processing each Servlet
			for (Iterator it = sts.iterator(); it.hasNext();) {
				ServletRuntimeMBean srm = (ServletRuntimeMBean) it.next();
				String beanName = srm.getServletName();

				// Names beginning or ending with '*' and the console web app's servlets are left
				// out of the result.
				if (beanName.startsWith("*") || beanName.endsWith("*")) {
					continue;
				} else if (beanName.startsWith("weblogic.management.console.webapp")) {
					continue;
				} else {

					// Join the context path and servlet name with a single slash
					String wURI = srm.getContextPath();
					// Only one slash is put between path and name. "/app" + "Foo" gives
					// "/app/Foo", while "/app/" + "Foo" and "/app" + "/Foo" are joined unchanged.
					if (beanName != null && wURI != null
							&& wURI.endsWith("/") == false
							&& beanName.startsWith("/") == false)
						wURI = wURI + "/";

					// Five numbers follow the URI: execution time high, low and total, invocation
					// count, and reload count. The JMX variant keeps the same order.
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

	/**
	 * JMX variant of the servlet metrics. It walks applications, then components, then servlets,
	 * and keeps only components whose Name starts with SERVER_NAME. A failure partway returns the
	 * entries gathered so far.
	 */
	public ArrayList getWLServletTestUsingJMX(String host, String portNo,
			String userName, String password, String SERVER_NAME,
			String PROTOCOL) {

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
			// Empty application, component or servlet arrays just add no entries.
			ObjectName[] applications = (ObjectName[]) (ObjectName[]) mbsc
					.getAttribute(service, "ApplicationRuntimes");
			for (ObjectName application : applications) {
				components = (ObjectName[]) (ObjectName[]) mbsc
						.getAttribute(application, "ComponentRuntimes");

				int length = components.length;

				for (int inComp = 0; inComp < length; inComp++) {

					String componentName = (String) mbsc.getAttribute(
							components[inComp], "Name");

					// This is a prefix match, so a server name that prefixes another component's
					// name also matches that component.
					if (!componentName.startsWith(SERVER_NAME))
						continue;

					String componentType = (String) mbsc.getAttribute(
							components[inComp], "Type");

					if (componentType.toString().equals(
							"WebAppComponentRuntime")) {

						servlets = (ObjectName[]) (ObjectName[]) mbsc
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
							// All attributes have already been read at this point, so skipped
							// servlets still cost remote calls.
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
								if (aName != null
										&& wURI != null
										&& wURI.endsWith("/") == false
										&& aName.startsWith("/") == false)
									wURI = wURI + "/";

								// The field order matches getWLServletTest, so both variants
								// produce comparable lines.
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
			closeConnector(conn);

		}
		return retObject;
	}

	/**
	 * MBeanHome variant of the web-app session metrics. It returns null on any failure.
	 */
	public ArrayList getWLWebAppsTest(String wlsPort, String wlsPort2,
			String userName, String password, String SERVER_NAME, String PROTOCOL) {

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

			// The first two steps drop everything up to the first and second spaces. For example,
			// "A B C D" becomes "B C D" and then "C D", and the last step takes "C". With fewer
			// spaces, indexOf returns -1 and substring(0, -1) throws. The catch below turns that
			// into a null result.
			String subVendor = imp.substring(imp.indexOf(" ") + 1,
					imp.length());
			subVendor = subVendor.substring(subVendor.indexOf(" ") + 1,
					subVendor.length());
			subVendor.substring(0, subVendor.indexOf(" "));

			// Get the Collection of WebAppComponentRuntimeMBean objects
			Set sts = home.getMBeansByType("WebAppComponentRuntime");
			// An empty set only gets logged, and the result is an empty list.
			if (sts.size() == 0) {
				if (debug) {
					System.out.println("getWLWebAppsTest  " + SERVER_NAME
							+ " has no EJBs deployed");
				}

			}

			// Step down the Collection, processing each web application
			for (Iterator it = sts.iterator(); it.hasNext();) {
				WebAppComponentRuntimeMBean srm = (WebAppComponentRuntimeMBean) it
						.next();
				// Names with a leading underscore lose it below, so "_app" is reported as "app".
				String beanName = srm.getName();

				// strip off leading _ in WebAppComponent name
				if (beanName != null && beanName.startsWith("_"))
					beanName = beanName.substring(1);

				// This prefix is followed by a space, unlike the other result prefixes.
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

	/**
	 * JMX variant of the web-app session metrics. Unlike the servlet JMX method, it does not
	 * filter components by SERVER_NAME. A failure partway returns the entries added so far.
	 */
	public ArrayList getWLWebAppsTestUsingJMX(String wlsPort, String wlsPort2,
			String userName, String password, String SERVER_NAME, String PROTOCOL) {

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
			conn = JMXConnectorFactory.connect(url, h);

			MBeanServerConnection mbsc = conn.getMBeanServerConnection();

			ObjectName[] components = null;
			ObjectName[] applications = (ObjectName[]) (ObjectName[]) mbsc
					.getAttribute(service, "ApplicationRuntimes");
			for (ObjectName application : applications) {
				components = (ObjectName[]) (ObjectName[]) mbsc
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

						// Each attribute is cast to Integer. A value of another type throws
						// ClassCastException, which ends the walk and keeps only the entries added
						// before it.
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

						// The field order matches getWLWebAppsTest: current open sessions, high
						// count, total opened, and invalidation interval in seconds. The trailing
						// empty strings add nothing.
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
}
