import java.util.ArrayList;
import java.util.Hashtable;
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
import weblogic.management.runtime.EJBTransactionRuntimeMBean;
import weblogic.management.runtime.JTARuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * Collects WebLogic runtime counters and returns each reading as one comma-separated line in an
 * ArrayList, prefixed by a test tag such as "WLJMSTest:". Each method returns null when the port
 * is not a number or the server can't be located, and an empty or partial list when reading stops
 * part way.
 */
public class WLLocalHelper {
	/**
	 * When false, all diagnostics are suppressed except the stack traces for a bad port and the
	 * context-creation failure in getWLEJBTransTest, which always print.
	 */
	boolean debug = false;

/*Jms Properties**/

	public ArrayList getWLJMSTestUsingJMX(String host,String port1,String username,String password,String servername,String protocol){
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

		// Decryption runs before the port and name are checked further on, so a failing decrypt
		// surfaces as an exception from this method rather than a null result.
		pswd = decrypt(password);

		// An empty or null server name falls back to "localhome".
		if (servername == null || servername.equals("")){
			servername = "localhome";
		}
		//We have to create a Query for the ServerRuntime MBean of the server
		//This is how the Query overall looks like(Name=Server_Name,Type=ServerRuntime)
		ObjectName app_srv = null;
		try {
			// The server name is inserted into the ObjectName pattern as is, so a name containing
			// ',' '=' ':' or quotes makes it malformed and the method returns null.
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
			// The connector is always null at this point, so this close is a no-op before the new
			// connection is opened.
			closeConnector(connector);
			// Connects to the runtime MBean server registered under JNDI, e.g. protocol "t3", host
			// "h", port 7001 gives a URL with path /jndi/weblogic.management.mbeanservers.runtime.
			JMXServiceURL serviceURL = new JMXServiceURL(protocol, host, port,new StringBuilder().append("/jndi/").append("weblogic.management.mbeanservers.runtime").toString());
			Hashtable env = new Hashtable();
			// Tells the JMX factory to load the WebLogic client provider for the given protocol;
			// without it a t3 or iiop protocol has no connector.
			env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			env.put("java.naming.security.principal",username);
			env.put("java.naming.security.credentials",pswd);
			connector = JMXConnectorFactory.connect(serviceURL,env);
			MBeanServerConnection  mbeanserver = connector.getMBeanServerConnection();
			if(debug)System.out.println("getWLJMSTestUsingJMX. This is after establishing the connection "+mbeanserver);

			try {
				//ServerRunTime mbean needs to be given as parameter in ObjectName
				ObjectName o_jmsRuntime = (ObjectName) mbeanserver.getAttribute(app_srv, "JMSRuntime");
				ObjectName[] jmsServers = (ObjectName[]) mbeanserver.getAttribute(o_jmsRuntime, "JMSServers");
				if(debug) System.out.println("getWLJMSTestUsingJMX \u2014\u2014\u2013Total Targeted JmsServers = "+ jmsServers.length);
				for (int i=0;i<jmsServers.length;i++){
					String JMSServerName = (String)mbeanserver.getAttribute(jmsServers[i], "Name");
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
					// Field order is fixed and read positionally by the consumer: name, four byte
					// counters, four message counters, two destination counters, two session pool
					// counters. A missing attribute prints as "null".
					vecWLJmstest.add("WLJMSTest:" + JMSServerName + "," + BytesReceivedCount + "," + 	BytesCurrentCount + "," + BytesPendingCount +"," + BytesHighCount+ "," + MessagesReceivedCount + "," + MessagesCurrentCount + ","+ MessagesPendingCount + "," + MessagesHighCount + "," + DestinationsCurrentCount + "," + DestinationsHighCount + "," + SessionPoolsCurrentCount + "," + SessionPoolsHighCount );
				}
				closeConnector(connector);
			}
			catch (Exception e3) {
				if (debug) System.out.println("************* Could't able to get the measures from ServerRunTime ****************** \n\n\n"+e3.toString());
				if(debug) e3.printStackTrace();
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
			// The JNDI name is "weblogic.management.home." plus the server name, e.g.
			// "weblogic.management.home.localhome" when none was given.
			home = (MBeanHome) ctx.lookup("weblogic.management.home." + servername);
			// The context is closed as soon as the MBeanHome is looked up, so the later
			// getMBeansByType calls run after the close; the catch further down closes it again on
			// failure.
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
			totalTargetedJTAs = home.getMBeansByType("JTARuntime");
			// No JTA runtime yields an empty list, not null.
			if(totalTargetedJTAs.size() == 0){
				if(debug)System.out.println("WLJTATest  "+ servername + " has no WLJTA");
			}else{
				java.util.Iterator it = totalTargetedJTAs.iterator();
				while (it.hasNext()) {
					JTARuntimeMBean jtaRuntime = (JTARuntimeMBean) it.next();
					// Ten fields in this order; the JMX variant below writes the same order so
					// both produce comparable lines.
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
			// The connector is still null here, so nothing is closed before connecting.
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
				// The casts assume Integer for the active count and Long for the rest; a different
				// type throws ClassCastException and yields an empty list.
				Integer activeTransactionsTotalCount =(Integer)mbeanserver.getAttribute(jtaRuntime,"ActiveTransactionsTotalCount");
				// Read but not included in the output line.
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

				// Exactly one line is produced, for the one server named; any failure before this
				// leaves the list empty.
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
			// The context is closed right after the lookup, before the home is queried below.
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
			// This branch prints whether or not debug is set.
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
			// Only the first ServerRuntime MBean is read; an empty set makes next() throw, and
			// this method then returns null.
			ServerRuntimeMBean srvr = (ServerRuntimeMBean)it.next();
			version = srvr.getWeblogicVersion();
			version = version.substring(version.indexOf(" ")+1);
			version = version.substring(version.indexOf(" ")+1);
			version = version.substring(0,version.indexOf(" "));

			totalTargetedEJBTransactions = home.getMBeansByType("EJBTransactionRuntime");
			// No EJB transaction runtimes yields an empty list, not null.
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
			// The connector is still null here, so nothing is closed before connecting.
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
					// Only EJB components have transaction runtimes; other component types are
					// skipped.
					if(componentRuntimeType.toString().equals("EJBComponentRuntime")){
						ObjectName[] ejbRuntimes =(ObjectName[])mbeanserver.getAttribute(componentRuntimes[j],"EJBRuntimes");
						int ejbRuntimesLength = ejbRuntimes.length;
						for(int p = 0; p < ejbRuntimesLength; p++){
							String ejbRuntimeNames = (String) mbeanserver.getAttribute(ejbRuntimes[p], "Name");
							ObjectName ejbRuntimeTransactions = (ObjectName)mbeanserver.getAttribute(ejbRuntimes[p],"TransactionRuntime");
							String transactionsCommittedTotalCount ="" +mbeanserver.getAttribute(ejbRuntimeTransactions,"TransactionsCommittedTotalCount");
							String transactionsRolledBackTotalCount ="" +mbeanserver.getAttribute(ejbRuntimeTransactions,"TransactionsRolledBackTotalCount");
							String transactionsTimedOutTotalCount ="" +mbeanserver.getAttribute(ejbRuntimeTransactions,"TransactionsTimedOutTotalCount");
							// One line per EJB: name, committed, rolled back, timed out, matching
							// getWLEJBTransTest's format.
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

}
