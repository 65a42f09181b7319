/*
 * Connects over JMX to a WebLogic MBean server and walks attributes from a root service MBean,
 * leaving the ObjectName results in serverRT and serverRT1 for the caller. setArgs must run first,
 * because every connect variant builds its URL and credentials from the fields it fills. Each
 * variant closes the connector left by an earlier call, connects anew, keeps the new connector in
 * the shared field and returns the connection; on any failure it closes the connector instead.
 * getServer separately pulls the first value out of an object name string.
 */
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/*
WLConfigBase: basic class for getting MBeanServerConnection
*/
public class WLConfigBase
{

	/**
	 * Set only by setArgs. sPort is parsed at connect time, so a null or non-numeric port becomes
	 * a NumberFormatException inside the connect try, and the method returns null.
	 */
	String sPort = null;
	String host = null;
	String wlUser = null; 
	String wlPassword = null;
	String protocol = "";
	/**
	 * These hold the results of the attribute walks. A failed call leaves unchanged whichever of
	 * the two fields it had not yet reached.
	 */
	ObjectName serverRT = null;
	ObjectName[] serverRT1 = null;

	/**
	 * Shared by all variants and replaced on each connect, so a connection returned earlier stops
	 * working once another variant runs.
	 */
	protected JMXConnector connector = null;

	public void setArgs(String host, String sPort, String wlUser, String wlPassword, String protocol)
	{
		this.sPort		= sPort;
		this.host		= host;
		this.wlUser		= wlUser;
		this.wlPassword	= wlPassword;
		this.protocol	= protocol;

	}

	/**
	 * Close errors are only printed, never thrown, so this can be used on every failure path.
	 */
	protected void closeConnector(){
		if(connector != null){
			try{
				connector.close();
			}catch(Exception ee){
				System.out.println("[WLConfigBase] connector closed Exception");
			}
			// Cleared even when close threw, so a repeat call does nothing.
			connector = null;
		}
	}

	/* Reads an ObjectName[] attribute of the domain runtime service into serverRT1. */
	public MBeanServerConnection getMBeanServerConnection(String serviceStr, boolean bTrue)	{
		MBeanServerConnection mbs = null;
		ObjectName objectName = null;

		// The name is a fixed literal, so the catches run only if ObjectName rejects it;
		// objectName then stays null and the connect below still runs.
		try{
			objectName = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
		}catch (MalformedObjectNameException e){
			closeConnector();
			e.printStackTrace();
		}catch(Exception e){
			closeConnector();
			e.printStackTrace();
		}

		try {
			closeConnector();
			int port = Integer.parseInt(sPort);
			JMXServiceURL u = new JMXServiceURL(protocol, host, port, new StringBuffer().append("/jndi/").append("weblogic.management.mbeanservers.domainruntime").toString());
			Hashtable ht = new Hashtable();
			ht.put(Context.SECURITY_PRINCIPAL, wlUser);
			ht.put(Context.SECURITY_CREDENTIALS, wlPassword);
			// Tells JMXConnectorFactory which package to search for the client provider of the
			// given protocol.
			ht.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			connector = JMXConnectorFactory.connect(u, ht);
			mbs = connector.getMBeanServerConnection();

			// Any value that is not an ObjectName array throws ClassCastException, which the catch
			// turns into a closed connector.
			this.serverRT1 = (ObjectName[])mbs.getAttribute(objectName, serviceStr);
		} catch (Exception e){
			closeConnector();
		}

		return mbs;
	}

	/* Follows attr1 of the domain runtime service, then reads its ObjectName[] attribute attr2 into serverRT1. */
	public MBeanServerConnection getMBeanServerConnection(String attr1, String attr2)	{
		MBeanServerConnection mbs = null;
		ObjectName objectName = null;

		try{
			objectName = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
		}catch (MalformedObjectNameException e){
			closeConnector();
			e.printStackTrace();
		}catch(Exception e){
			closeConnector();
			e.printStackTrace();
		}

		try {
			closeConnector();
			int port = Integer.parseInt(sPort);
			JMXServiceURL u = new JMXServiceURL(protocol, host, port, new StringBuffer().append("/jndi/").append("weblogic.management.mbeanservers.domainruntime").toString());
			Hashtable ht = new Hashtable();
			ht.put(Context.SECURITY_PRINCIPAL, wlUser);
			ht.put(Context.SECURITY_CREDENTIALS, wlPassword);
			ht.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			connector = JMXConnectorFactory.connect(u, ht);
			mbs = connector.getMBeanServerConnection();

			// Two hops: attr1 must hold one ObjectName, and that MBean's attr2 must be an
			// ObjectName array.
			this.serverRT = (ObjectName)mbs.getAttribute(objectName, attr1);
			this.serverRT1 = (ObjectName[])mbs.getAttribute(this.serverRT, attr2);
		} catch (Exception e){
			closeConnector();
		}

		return mbs;
	}

	/* Follows attr1 then attr2 of the runtime service; the result is left in serverRT. */
	public MBeanServerConnection getMBeanServerConnection(String attr1, String attr2, String attr3)	{
		MBeanServerConnection mbs = null;
		ObjectName objectName = null;

		try{
			// Only this variant uses RuntimeService, and its URL path below likewise names the
			// runtime server rather than domainruntime.
			objectName = new ObjectName("com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
		}catch (MalformedObjectNameException e){
			closeConnector();
			e.printStackTrace();
		}catch(Exception e){
			closeConnector();
			e.printStackTrace();
		}
		try {
			closeConnector();
			int port = Integer.parseInt(sPort);
			JMXServiceURL u = new JMXServiceURL(protocol, host, port, new StringBuffer().append("/jndi/").append("weblogic.management.mbeanservers.runtime").toString());
			Hashtable ht = new Hashtable();
			ht.put(Context.SECURITY_PRINCIPAL, wlUser);
			ht.put(Context.SECURITY_CREDENTIALS, wlPassword);
			ht.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			connector = JMXConnectorFactory.connect(u, ht);
			mbs = connector.getMBeanServerConnection();

			// serverRT works as a cursor: it holds attr1 of the service MBean, then is overwritten
			// with attr2 of that MBean. If the second read fails, the first hop's value stays.
			this.serverRT = (ObjectName)mbs.getAttribute(objectName, attr1);
			this.serverRT = (ObjectName)mbs.getAttribute( serverRT, attr2);
		} catch (Exception e){
			closeConnector();
		}

		return mbs;
	}


	/* Follows attr1 then attr2 of the domain runtime service; the connector is kept in the field. */
	public MBeanServerConnection getMBeanServerConnection(String attr1, String attr2, boolean bSrvNameCheck)	{
		MBeanServerConnection mbs = null;
		ObjectName objectName = null;

		try{
			objectName = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
		}catch (MalformedObjectNameException e){
			closeConnector();
			e.printStackTrace();
		}catch(Exception e){
			closeConnector();
			e.printStackTrace();
		}

		try {
			closeConnector();
			int port = Integer.parseInt(sPort);
			JMXServiceURL u = new JMXServiceURL(protocol, host, port, new StringBuffer().append("/jndi/").append("weblogic.management.mbeanservers.domainruntime").toString());
			Hashtable ht = new Hashtable();
			ht.put(Context.SECURITY_PRINCIPAL, wlUser);
			ht.put(Context.SECURITY_CREDENTIALS, wlPassword);
			ht.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			// The connector is stored so closeConnector can reach it, as in the other variants.
			connector = JMXConnectorFactory.connect(u, ht);
			mbs = connector.getMBeanServerConnection();

			this.serverRT = (ObjectName)mbs.getAttribute(objectName, attr1);
			this.serverRT = (ObjectName)mbs.getAttribute( serverRT, attr2);
		} catch (Exception e){
			closeConnector();
		}

		return mbs;
	}

	/* Returns the value of the first key=value pair of an object name string. */
	public String getServer(String str){
		// Null is returned as null, and input with no tokens is returned unchanged. For
		// com.bea:Name=myserver,Type=X the first pair is com.bea:Name=myserver and the result is
		// myserver; any text before the first '=' is dropped.
		if(str != null){
			StringTokenizer stk = new StringTokenizer(str, ",");
			if(stk.hasMoreTokens()){
				str = stk.nextToken(); // e.g. Name=myserver
				stk = new StringTokenizer(str, "=");
				if(stk.hasMoreTokens()){
					stk.nextToken();
					// A first pair without '=' makes this call throw NoSuchElementException, which
					// is not caught here. With several '=' only the text up to the next one is
					// kept, so a=b=c gives b.
					str = stk.nextToken();
				}
			}
		}
		return str;
	}

	/* Follows attr1 then attr2 of the domain runtime service, then reads its ObjectName[] attribute attr3 into serverRT1. */
	public MBeanServerConnection getMBeanServerConnectionForDomain(String attr1, String attr2, String attr3){
		MBeanServerConnection mbs = null;
		ObjectName objectName = null;

		try{
			objectName = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
		}catch (MalformedObjectNameException e){
			closeConnector();
			e.printStackTrace();
		}catch(Exception e){
			closeConnector();
			e.printStackTrace();
		}

		try {
			closeConnector();
			int port = Integer.parseInt(sPort);
			JMXServiceURL u = new JMXServiceURL(protocol, host, port, new StringBuffer().append("/jndi/").append("weblogic.management.mbeanservers.domainruntime").toString());
			Hashtable ht = new Hashtable();
			ht.put(Context.SECURITY_PRINCIPAL, wlUser);
			ht.put(Context.SECURITY_CREDENTIALS, wlPassword);
			ht.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
			connector = JMXConnectorFactory.connect(u, ht);
			mbs = connector.getMBeanServerConnection();

			// Three hops: attr1 and attr2 narrow serverRT as above, then attr3 of that MBean must
			// be an ObjectName array.
			this.serverRT = (ObjectName)mbs.getAttribute(objectName, attr1);
			this.serverRT = (ObjectName)mbs.getAttribute( serverRT, attr2);
			this.serverRT1 = (ObjectName[])mbs.getAttribute(this.serverRT, attr3);
		} catch (Exception e){
			closeConnector();
		}

		return mbs;
	}

}
