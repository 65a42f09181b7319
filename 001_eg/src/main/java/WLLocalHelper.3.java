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
import weblogic.management.configuration.SecurityConfigurationMBean;
import weblogic.management.runtime.ConnectorConnectionPoolRuntimeMBean;
import weblogic.management.runtime.ConnectorServiceRuntimeMBean;
import weblogic.management.runtime.JDBCConnectionPoolRuntimeMBean;
import weblogic.management.security.RealmMBean;
import weblogic.management.security.authentication.UserLockoutManagerMBean;

/**
 * Queries a WebLogic server's management MBeans and returns each result as one text line: a test
 * tag, a colon, then comma-separated values. Callers read the values by position, so the field
 * order in each line must not change.
 */
public class WLLocalHelper {
	boolean debug = false;



	/**
	 * Collects one line per JDBC connection pool runtime MBean. Returns null if the port is not an
	 * integer, if the context or lookup fails, or if reading any pool fails. Returns an empty list
	 * when the server has no pools.
	 */
	public ArrayList getWLJDBCTest(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		MBeanHome mbeanhome = null;
		ArrayList tb = new ArrayList();
		Context ctx = null;
		// A null or empty server name becomes "localhome", so the lookup name is
		// "weblogic.management.home.localhome".
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		int nWeblogic_Port = 0;

		try {
			// For example, "7001" becomes 7001. Text like "abc" returns null before any connection
			// is attempted.
			nWeblogic_Port = Integer.parseInt(szPort);
		} catch (NumberFormatException exp) {

			exp.printStackTrace();
			return null;
		}

		try {
			String plainpwd = decrypt(szPassword);

			ctx = getInitialContext(szProtocol + "://" + szHostName + ":" + nWeblogic_Port, szUserName, plainpwd);

			mbeanhome = (MBeanHome) ctx.lookup("weblogic.management.home." + szServerName);
			// The context is closed right after the lookup, while mbeanhome is still used below.
			closeContext(ctx);
		} catch (NameNotFoundException namexp) {
			if (debug) {
				System.out.println("getWLServletTest : Please check the URL. Server name <b>" + szServerName + "</b> is not found");
				namexp.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (CommunicationException ce) {
			if (debug) {
				System.out.println("getWLJDBCTest : There is no server running at t3://" + szHostName + ":" + nWeblogic_Port);
				ce.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (Exception exp) {
			if (debug) {
				System.out.println("getWLServletTest : Exception thrown while creating the Weblogic Context");
				exp.printStackTrace();
			}

			closeContext(ctx);
			return null;
		}

		try {
			Set set = mbeanhome.getMBeansByType("JDBCConnectionPoolRuntime");
			// The nested if only logs an empty set in debug mode. The loop then adds nothing, and
			// an empty list is returned.
			if (set.size() == 0)
				if (debug) {
					System.out.println("WLJDBCTest " + szServerName + " has no JDBC pools");
				}
			for (Iterator iter = set.iterator(); iter.hasNext();) {

				JDBCConnectionPoolRuntimeMBean jdbcpool = (JDBCConnectionPoolRuntimeMBean) iter.next();
				// Field order: name, waiting current count, max capacity, active current count,
				// pool state, reconnect failures, total connections, connection delay, leaked
				// count, active high count, waiting high count, wait seconds high count.
				tb.add("WLJDBCTest:" + jdbcpool.getName() + "," + jdbcpool.getWaitingForConnectionCurrentCount() + "," + jdbcpool.getMaxCapacity() + ","
						+ jdbcpool.getActiveConnectionsCurrentCount() + "," + jdbcpool.getPoolState() + "," + jdbcpool.getFailuresToReconnectCount() + ","
						+ jdbcpool.getConnectionsTotalCount() + "," + jdbcpool.getConnectionDelayTime() + "," + jdbcpool.getLeakedConnectionCount() + ","
						+ jdbcpool.getActiveConnectionsHighCount() + "," + jdbcpool.getWaitingForConnectionHighCount() + "," + jdbcpool.getWaitSecondsHighCount());
			}

			return tb;
		} catch (Exception exp) {
			if (debug) {
				exp.printStackTrace();
				System.out.println("WLJDBCTest : Exception thrown while processing MBeans<br>" + exp);
			}

			closeContext(ctx);
			return null;
		}
	}


	/**
	 * Collects one line per connector connection pool, across every ConnectorServiceRuntime MBean.
	 * Its null and empty results follow the same rules as getWLJDBCTest.
	 */
	public ArrayList getWLConnectorTest(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		MBeanHome mbeanhome = null;
		ArrayList tb = new ArrayList();
		Context ctx = null;
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		} catch (NumberFormatException exp) {
			exp.printStackTrace();
			return null;
		}
		try {
			String plainpwd = decrypt(szPassword);
			ctx = getInitialContext(szProtocol + "://" + szHostName + ":" + nWeblogic_Port, szUserName, plainpwd);
			mbeanhome = (MBeanHome) ctx.lookup("weblogic.management.home." + szServerName);
			closeContext(ctx);
		} catch (NameNotFoundException namexp) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLConnectorTest : Please check the URL. Server name <b>" + szServerName + "</b> is not found");
				namexp.printStackTrace();
			}
			closeContext(ctx);
			return null;
		} catch (CommunicationException ce) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLConnectorTest : There is no server running at t3://" + szHostName + ":" + nWeblogic_Port);
				ce.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (Exception exp) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLConnectorTest : Exception thrown while creating the Weblogic Context");
				exp.printStackTrace();
			}
			closeContext(ctx);
			return null;
		}

		try {
			Set set = mbeanhome.getMBeansByType("ConnectorServiceRuntime");
			if (set.size() == 0)
				if (debug) {
					System.out.println("WLConnectorTest  " + szServerName + " has no WLConnectors");
				}
			Iterator iter = set.iterator();

			while (iter.hasNext()) {
				ConnectorServiceRuntimeMBean connectormbean = (ConnectorServiceRuntimeMBean) iter.next();
				// Pools from all connector services are flattened into one list in iteration
				// order.
				ConnectorConnectionPoolRuntimeMBean connectorpool[] = connectormbean.getConnectionPools();
				for (int j = 0; j < connectorpool.length; j++) {
					ConnectorConnectionPoolRuntimeMBean cpool = (ConnectorConnectionPoolRuntimeMBean) connectorpool[j];

					// Field order: pool name, active current count, active high count, created,
					// destroyed, matched, rejected, free current count, free high count, recycled
					// total, max capacity.
					tb.add("WLConnectorTest:" + cpool.getPoolName() + "," + cpool.getActiveConnectionsCurrentCount() + "," + cpool.getActiveConnectionsHighCount() + ","
							+ cpool.getConnectionsCreatedTotalCount() + "," + cpool.getConnectionsDestroyedTotalCount() + "," + cpool.getConnectionsMatchedTotalCount() + ","
							+ cpool.getConnectionsRejectedTotalCount() + "," + cpool.getFreeConnectionsCurrentCount() + "," + cpool.getFreeConnectionsHighCount() + ","
							+ cpool.getRecycledTotal() + "," + cpool.getMaxCapacity());
				}
			}

			return tb;
		} catch (Exception exp) {
			if (debug) {
				exp.printStackTrace();
				System.out.println("WLLocalHelper:getWLConnectorTest : Exception thrown while processing MBeans" + exp);
			}
			closeContext(ctx);
			return null;
		}
	}

	/**
	 * JMX variant of getWLConnectorTest. It returns null only when the port is not a number or the
	 * server ObjectName is malformed. A connection or attribute failure still returns the list,
	 * which holds any lines added before the failure and may be empty.
	 */
	public ArrayList getWLConnectorTestUsingJMX(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		ArrayList tb = new ArrayList();
		JMXConnector serverConnection = null;
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		} catch (NumberFormatException exp) {
			exp.printStackTrace();
			return null;
		}
		
		String plainpwd = decrypt(szPassword);

		
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		ObjectName service = null;
		try {
			// Builds a name such as "com.bea:Name=AdminServer,Type=ServerRuntime". A server name
			// containing characters that break ObjectName syntax, such as a comma or an equals
			// sign, lands in the catch below and returns null.
			service = new ObjectName((new StringBuilder("com.bea:Name=")).append(szServerName).append(",Type=ServerRuntime").toString());
		} catch (MalformedObjectNameException malformedobjectnameexception) {
			if (debug) {
				System.out.println((new StringBuilder("MalformedObjectNameException in getWLConnectorTestUsingJMX(): ")).append(malformedobjectnameexception.toString()).toString());
				malformedobjectnameexception.printStackTrace();
			}
			// No connector has been opened at this point, so serverConnection is still null here.
			closeConnector(serverConnection);
			return null;
		} catch (Exception exe) {
			if (debug) {
				System.out.println((new StringBuilder(" Exception: getWLConnectorTestUsingJMX()")).append(exe.toString()).toString());
				exe.printStackTrace();
			}
			closeConnector(serverConnection);
			return null;
		}
		try {
			closeConnector(serverConnection);
			JMXServiceURL serviceURL = new JMXServiceURL(szProtocol, szHostName, nWeblogic_Port, (new StringBuilder("/jndi/")).append("weblogic.management.mbeanservers.runtime").toString());
			Hashtable env = new Hashtable();
			env.put("java.naming.security.principal", szUserName);
			env.put("java.naming.security.credentials", plainpwd);
			// Lets JMXConnectorFactory find WebLogic's connector for protocols such as t3, which
			// the JDK does not provide.
			env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
			serverConnection = JMXConnectorFactory.connect(serviceURL, env);
			MBeanServerConnection mbsc = serverConnection.getMBeanServerConnection();
			// Walks from the ServerRuntime to its ConnectorServiceRuntime, then to that service's
			// pools. Each pool can hold several runtime MBeans, and every one of them becomes its
			// own output line.
			ObjectName sr = (ObjectName) mbsc.getAttribute(service, "ConnectorServiceRuntime");
			ObjectName cpools[] = (ObjectName[]) mbsc.getAttribute(sr, "ConnectionPools");
			int cpoolslength = cpools.length;
			if (debug) {
				System.out.println((new StringBuilder(" ConnectionPools  length :")).append(cpoolslength).toString());
			}
			for (int i = 0; i < cpoolslength; i++) {
				ObjectName ccrtlist[] = (ObjectName[]) mbsc.getAttribute(cpools[i], "ConnectorConnectionPoolRuntime");
				int cpoolRuntimeListlength = ccrtlist.length;
				for (int j = 0; j < cpoolRuntimeListlength; j++) {
					// Appending to a StringBuilder turns a null attribute value into the text
					// "null" instead of throwing.
					String cpoolName = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "Name")).toString();
					String ActiveConnectionsCurrentCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ActiveConnectionsCurrentCount")).toString();
					String ActiveConnectionsHighCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ActiveConnectionsHighCount")).toString();
					String ConnectionsCreatedTotalCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ConnectionsCreatedTotalCount")).toString();
					String ConnectionsDestroyedTotalCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ConnectionsDestroyedTotalCount")).toString();
					String ConnectionsMatchedTotalCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ConnectionsMatchedTotalCount")).toString();
					String ConnectionsRejectedTotalCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "ConnectionsRejectedTotalCount")).toString();
					String FreeConnectionsCurrentCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "FreeConnectionsCurrentCount")).toString();
					String FreeConnectionsHighCount = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "FreeConnectionsHighCount")).toString();
					// TransactionSupport is only printed in debug mode and is never added to the
					// output line.
					String TransactionSupport = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "TransactionSupport")).toString();
					String RecycledTotal = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "RecycledTotal")).toString();
					String MaxCapacity = (new StringBuilder("")).append(mbsc.getAttribute(ccrtlist[j], "MaxCapacity")).toString();
					if (debug) {
						System.out.println((new StringBuilder(" Measures for ")).append(cpoolName).append("").toString());
						System.out.println((new StringBuilder(" Active connections current count     : ")).append(ActiveConnectionsCurrentCount).toString());
						System.out.println((new StringBuilder(" Active connections high count        : ")).append(ActiveConnectionsHighCount).toString());
						System.out.println((new StringBuilder(" Connections created total count      : ")).append(ConnectionsCreatedTotalCount).toString());
						System.out.println((new StringBuilder(" Connections destroyed total count    : ")).append(ConnectionsDestroyedTotalCount).toString());
						System.out.println((new StringBuilder(" Connections matched total count      : ")).append(ConnectionsMatchedTotalCount).toString());
						System.out.println((new StringBuilder(" Connections rejected total count     : ")).append(ConnectionsRejectedTotalCount).toString());
						System.out.println((new StringBuilder(" Free connections current             : ")).append(FreeConnectionsCurrentCount).toString());
						System.out.println((new StringBuilder(" Free connections high count          : ")).append(FreeConnectionsHighCount).toString());
						System.out.println((new StringBuilder(" Supports transaction                 : ")).append(TransactionSupport).toString());
						System.out.println((new StringBuilder(" Recycled connections total count     : ")).append(RecycledTotal).toString());
					}
					// Uses the same field order as getWLConnectorTest, so consumers can parse
					// lines from either method the same way. MaxCapacity comes last.
					tb.add((new StringBuilder("WLConnectorTest:")).append(cpoolName).append(",").append(ActiveConnectionsCurrentCount).append(",").append(ActiveConnectionsHighCount).append(",").append(ConnectionsCreatedTotalCount).append(",").append(ConnectionsDestroyedTotalCount).append(",").append(ConnectionsMatchedTotalCount).append(",").append(ConnectionsRejectedTotalCount).append(",").append(FreeConnectionsCurrentCount).append(",").append(FreeConnectionsHighCount).append(",").append(RecycledTotal).append(",").append(MaxCapacity).toString());
				}

			}

			closeConnector(serverConnection);
		} catch (Exception exp) {
			if (debug) {
				System.out.println((new StringBuilder("Sentrix exception  :")).append(exp.toString()).toString());
				exp.printStackTrace();
			}
			closeConnector(serverConnection);
		}
		return tb;
	}

	/**
	 * Reads lockout statistics from the default realm of the server's security configuration and
	 * returns at most one line.
	 */
	public ArrayList getWLSecurityTest(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		MBeanHome mbeanhome = null;
		Context ctx = null;
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		ArrayList tb = new ArrayList();
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		}catch (NumberFormatException numberformatexception) {
			numberformatexception.printStackTrace();
			return null;
		}

		try {
			String plainpwd = decrypt(szPassword);
			ctx = getInitialContext(szProtocol + "://" + szHostName + ":" + nWeblogic_Port, szUserName, plainpwd);
			mbeanhome = (MBeanHome) ctx.lookup("weblogic.management.home." + szServerName);
			closeContext(ctx);
		} catch (NameNotFoundException namexp) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLSecurityTest : Please check the URL. Server name <b>" + szServerName + "</b> is not found");
				namexp.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (CommunicationException ce) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLSecurityTest : There is no server running at t3://" + szHostName + ":" + nWeblogic_Port);
				ce.printStackTrace();
			}

			closeContext(ctx);
			return null;
		} catch (Exception exp) {
			if (debug) {
				System.out.println("WLLocalHelper:getWLSecurityTest : Exception thrown while creating the Weblogic Context");
				exp.printStackTrace();
			}

			closeContext(ctx);
			return null;
		}

		try {
			Set set = mbeanhome.getMBeansByType("SecurityConfigurationConfig");
			if (set.size() == 0)
				if (debug) {
					System.out.println("SecurityTest  " + szServerName + " has no SecurityConfigurations");
				}
			// Only the first security configuration in the set is read; any others are ignored.
			if (set != null && !set.isEmpty()) {
				Object obj = set.iterator().next();
				// If the object is not a SecurityConfigurationMBean, nothing is added and an empty
				// list is returned.
				if (!(obj instanceof SecurityConfigurationMBean)) {
					if (debug) {
						System.out.println("Some problem.....occured ay WLLocalHelper:getWLSecurityTest");
					}
				} else {
					SecurityConfigurationMBean serverConfigurationMBean = (SecurityConfigurationMBean) obj;
					RealmMBean realmMBean = serverConfigurationMBean.findDefaultRealm();

					UserLockoutManagerMBean complexMaxMBeanResult = realmMBean.getUserLockoutManager();
					// Field order: invalid login attempts, invalid login users high count, locked
					// users current count, login attempts while locked, unlocked users, user
					// lockouts.
					tb.add("WLServerSecurity:" + complexMaxMBeanResult.getInvalidLoginAttemptsTotalCount() + "," + complexMaxMBeanResult.getInvalidLoginUsersHighCount() + ","
							+ complexMaxMBeanResult.getLockedUsersCurrentCount() + "," + complexMaxMBeanResult.getLoginAttemptsWhileLockedTotalCount() + ","
							+ complexMaxMBeanResult.getUnlockedUsersTotalCount() + "," + complexMaxMBeanResult.getUserLockoutTotalCount());
				}
			}
			return tb;
		} catch (Exception exp) {
			if (debug) {
				exp.printStackTrace();
				System.out.println("WLLocalHelper:WLServerSecurity : Exception thrown while processing MBeans<br>" + exp);
			}

			closeContext(ctx);
			return null;
		}
	}

	/**
	 * JMX variant of getWLSecurityTest that reads the ServerSecurityRuntime. Its null and
	 * partial-result rules match getWLConnectorTestUsingJMX.
	 */
	public ArrayList getWLSecurityTestUsingJMX(String szHostName, String szPort, String szUserName, String szPassword, String szServerName, String szProtocol) {
		ArrayList tb = new ArrayList();
		JMXConnector serverConnection = null;
		int nWeblogic_Port = 0;

		try {
			nWeblogic_Port = Integer.parseInt(szPort);
		} catch (NumberFormatException exp) {
			exp.printStackTrace();
			return null;
		}
		
		String plainpwd = decrypt(szPassword);

		
		if (szServerName == null || szServerName.equals("")) {
			szServerName = "localhome";
		}
		ObjectName service = null;
		try {
			service = new ObjectName((new StringBuilder("com.bea:Name=")).append(szServerName).append(",Type=ServerRuntime").toString());
		} catch (MalformedObjectNameException malformedobjectnameexception) {
			if (debug) {
				System.out.println((new StringBuilder("MalformedObjectNameException in getWLSecurityTestUsingJMX(): ")).append(malformedobjectnameexception.toString()).toString());
				malformedobjectnameexception.printStackTrace();
			}
			closeConnector(serverConnection);
			return null;
		} catch (Exception exe) {
			if (debug) {
				System.out.println((new StringBuilder(" Exception: getWLSecurityTestUsingJMX()")).append(exe.toString()).toString());
				exe.printStackTrace();
			}
			closeConnector(serverConnection);
			return null;
		}
		try {
			closeConnector(serverConnection);
			JMXServiceURL serviceURL = new JMXServiceURL(szProtocol, szHostName, nWeblogic_Port, (new StringBuilder("/jndi/")).append("weblogic.management.mbeanservers.runtime").toString());
			Hashtable env = new Hashtable();
			env.put("java.naming.security.principal", szUserName);
			env.put("java.naming.security.credentials", plainpwd);
			env.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
			serverConnection = JMXConnectorFactory.connect(serviceURL, env);
			MBeanServerConnection mbsc = serverConnection.getMBeanServerConnection();
			ObjectName securityRuntime = (ObjectName) mbsc.getAttribute(service, "ServerSecurityRuntime");
			// Each attribute is cast to Long. A value of another type throws here, and the catch
			// below leaves the list empty.
			Long invalidLoginAttemptsTotalCount = (Long) mbsc.getAttribute(securityRuntime, "InvalidLoginAttemptsTotalCount");
			Long InvalidLoginUsersHighCount = (Long) mbsc.getAttribute(securityRuntime, "InvalidLoginUsersHighCount");
			Long LockedUsersCurrentCount = (Long) mbsc.getAttribute(securityRuntime, "LockedUsersCurrentCount");
			Long LoginAttemptsWhileLockedTotalCount = (Long) mbsc.getAttribute(securityRuntime, "LoginAttemptsWhileLockedTotalCount");
			Long UnlockedUsersTotalCount = (Long) mbsc.getAttribute(securityRuntime, "UnlockedUsersTotalCount");
			Long UserLockoutTotalCount = (Long) mbsc.getAttribute(securityRuntime, "UserLockoutTotalCount");
			// Uses the same field order as getWLSecurityTest. A null counter appears as the text
			// "null".
			tb.add((new StringBuilder("WLServerSecurity:")).append(invalidLoginAttemptsTotalCount).append(",").append(InvalidLoginUsersHighCount).append(",").append(LockedUsersCurrentCount).append(",").append(LoginAttemptsWhileLockedTotalCount).append(",").append(UnlockedUsersTotalCount).append(",").append(UserLockoutTotalCount).toString());
			closeConnector(serverConnection);
		} catch (Exception exp) {
			if (debug) {
				System.out.println((new StringBuilder("Sentrix exception  :")).append(exp.toString()).toString());
				exp.printStackTrace();
			}
			closeConnector(serverConnection);
		}
		return tb;
	}

}
