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
import weblogic.management.runtime.ClusterRuntimeMBean;
import weblogic.management.runtime.JMSServerRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * Collects WebLogic runtime figures for a monitoring probe and returns each result as a list of
 * "Prefix:value,value,..." strings. Null means the input could not be used or the lookup failed;
 * an empty list means nothing matched or, in the JMX variants, the connection or reads failed.
 */
public class WLLocalHelper {

	/**
	 * When true, failures and intermediate values are printed to standard output. The stack trace
	 * for a bad port is printed whether this is set or not.
	 */
	boolean debug = false;


	/**
	 * Reads every ServerRuntime MBean reachable through the MBeanHome and adds one row per bean.
	 * The wlserver value only picks which home to look up.
	 */
	public ArrayList getWLServerTest(String host, String port, String userid, String passphrase,
										String wlserver, String protocol) {
		// An empty or null server name falls back to "localhome", so the lookup name becomes
		// "weblogic.management.home.localhome".
		if (wlserver == null || wlserver.equals(""))
			wlserver = "localhome";
		ArrayList row = new ArrayList();
		Context ctx = null;
		MBeanHome home = null;
		int intport;
		try {
			// A non-numeric port returns null before any connection is tried.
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
			// The home is bound under a fixed prefix followed by the server name. A name that is
			// not bound raises NameNotFoundException, handled below.
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + wlserver);
			// The context is closed right after the lookup; the home obtained from it is still
			// used in the next block.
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
			coll = home.getMBeansByType("ServerRuntime");
			// An empty set only produces a debug message; the loop then adds nothing and an empty
			// list is returned.
			if (coll.size() == 0) {
				if (debug)
					System.out.println("WLLocalHelper:WLServer : Exception thrown while processing MBeans");
			}
			for (Iterator it = coll.iterator(); it.hasNext();) {
				ServerRuntimeMBean bean = (ServerRuntimeMBean)it.next();

				// Row format is state, current open sockets, total sockets opened, for example
				// "WLServerTest:RUNNING,4,120".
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

	/**
	 * Same row as getWLServerTest, read over a JMX connection from the runtime MBean server for
	 * the one named server. A failure after the port and name checks still returns the list,
	 * empty, rather than null.
	 */
	public ArrayList getWLServerTestUsingJMX(String host, String port, String userid, String passphrase,
										String wlserver, String protocol) {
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
			// The server name is pasted into the object name unescaped. A name containing
			// characters such as ',', '=' or ':' makes it malformed, and the method returns null.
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
			// Connects through JNDI to the runtime MBean server. The protocol is passed as given,
			// so it must be one the WebLogic remote provider package accepts.
			serviceURL =  new JMXServiceURL(protocol,host,intport , "/jndi/"+ "weblogic.management.mbeanservers.runtime");
			Hashtable h = new Hashtable();
			h.put( Context.SECURITY_PRINCIPAL, userid );
			h.put( Context.SECURITY_CREDENTIALS, password);
			h.put( JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,"weblogic.management.remote");
			jmxC = JMXConnectorFactory.connect(serviceURL, h);
			MBeanServerConnection srvRT = jmxC.getMBeanServerConnection();
			name = (String) srvRT.getAttribute(objServerRunTimeName,"Name");
			state = (String) srvRT.getAttribute(objServerRunTimeName,"State");
			openSocketsCurrentCount = (Integer)srvRT.getAttribute(objServerRunTimeName,"OpenSocketsCurrentCount");
			// Each cast must match the attribute's real type (Integer and Long here). A mismatch
			// throws and leaves the row empty.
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



	/**
	 * Walks all ServerRuntime beans but keeps only the one whose name equals wlserver exactly. If
	 * none matches, or the match belongs to no cluster, an empty list is returned.
	 */
	public ArrayList getWLClusterTest(String host, String port, String userid, String passphrase,
										String wlserver, String protocol) {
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
				// Exact, case-sensitive comparison. With the "localhome" default this matches only
				// a server actually named that.
				if (bean.getName().equals(wlserver)) {
					if (bean.getClusterRuntime() == null)
					{
						if (debug)
							System.out.println("WLLocalHelper:WLClusterTest : Server not part of any clusters");
					}
					else
					{
						ClusterRuntimeMBean clusterBean = bean.getClusterRuntime();
						// Seven cluster figures in fixed order: alive servers, fragments sent,
						// fragments received, foreign fragments dropped, multicast messages lost,
						// resend requests, primary count. Consumers parse by position, so the
						// order must stay in step with getWLClusterTestUsingJMX.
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


	/**
	 * JMX form of getWLClusterTest. ClusterRuntime is read from the named server's runtime bean,
	 * so no search over all servers is needed.
	 */
	public ArrayList getWLClusterTestUsingJMX(String host, String port, String userid, String passphrase,
										String wlserver, String protocol ) {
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
			try{
				// The attribute holds the ObjectName of the cluster runtime bean, or null when the
				// server is not clustered.
				ObjectName objClusterRTName = (ObjectName)srvRT.getAttribute(objServerRunTimeName,"ClusterRuntime" );
				if(objClusterRTName == null ){
					if (debug) {
						System.out.println( "WLClusterTestUsingJMX.jsp : Server not part of any clusters");
					}
				}else{
					String clusterName = (String)srvRT.getAttribute( objClusterRTName, "Name" );
					// The empty-string prefix turns each attribute into text; a null attribute
					// becomes the word "null" in the row.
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
					// Same seven-field order as the MBeanHome version, so both variants produce
					// rows that parse the same way.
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

	/**
	 * Adds one row per JMSServerRuntime bean found through the home. The server name only selects
	 * the home, so every JMS server it exposes is listed.
	 */
	public ArrayList getWLJMSTest(String host, String port, String userid, String passphrase,
										String wlserver, String protocol) {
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
			coll = home.getMBeansByType("JMSServerRuntime");

			// No JMS servers only logs in debug mode; the result is then an empty list, not null.
			if (coll.size() == 0) {
				if (debug)
					System.out.println("WLLocalHelper:WLJMSTest : "+wlserver+" has no JMS server configured");
			}

			for (Iterator it = coll.iterator(); it.hasNext();) {
				JMSServerRuntimeMBean bean = (JMSServerRuntimeMBean)it.next();
				// Thirteen fields: name, bytes received/current/pending/high, messages
				// received/current/pending/high, destinations current/high, session pools
				// current/high.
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
}
