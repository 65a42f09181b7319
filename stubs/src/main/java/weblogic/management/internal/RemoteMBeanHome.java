/*
 * Part of the stand-in for the WebLogic Server client library (weblogic.jar), which no package
 * registry serves: the MBeanHome that weblogic.jndi.Environment hands out. It answers from the
 * MBeans of a server reached over a standard JMX connection. Each MBean is given to the caller as
 * a proxy of the interface its "Type" key names (Type=ServerRuntime gives
 * weblogic.management.runtime.ServerRuntimeMBean, and so on); a getter getX()/isX() reads the
 * attribute X of the MBean, MBean references become proxies in turn, numbers are widened or
 * narrowed to the getter's type.
 */

package weblogic.management.internal;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import weblogic.management.MBeanHome;
import weblogic.management.WebLogicMBean;
import weblogic.management.WebLogicObjectName;

public class RemoteMBeanHome implements MBeanHome {

	private static final String[] PACKAGES = {"weblogic.management.runtime.", "weblogic.management.configuration.",
			"weblogic.management.security.", "weblogic.management.security.authentication."};

	private final MBeanServerConnection conn;
	private final String server;

	/**
	 * @param server the server whose MBeans this home serves (MBeans whose "Location" key names
	 *               another server are left out), or null for every MBean of the connection
	 */
	public RemoteMBeanHome(MBeanServerConnection conn, String server) {
		this.conn = conn;
		this.server = server;
	}

	public Set getMBeansByType(String type) {
		try {
			return wrap(conn.queryNames(new ObjectName("*:Type=" + type + ",*"), null));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new UndeclaredThrowableException(e);
		}
	}

	public Set getAllMBeans() {
		try {
			return wrap(conn.queryNames(null, null));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new UndeclaredThrowableException(e);
		}
	}

	public WebLogicMBean getMBean(WebLogicObjectName name) throws InstanceNotFoundException {
		try {
			if (!conn.isRegistered(name)) throw new InstanceNotFoundException(name.toString());
		} catch (java.io.IOException e) {
			throw new UndeclaredThrowableException(e);
		}
		return (WebLogicMBean) proxy(name);
	}

	private Set wrap(Set names) {
		Set result = new HashSet();
		for (Iterator it = names.iterator(); it.hasNext();) {
			ObjectName on = (ObjectName) it.next();
			String location = on.getKeyProperty("Location");
			if (server != null && location != null && !location.equals(server)) continue;
			result.add(proxy(on));
		}
		return result;
	}

	/** The interface that the "Type" key of the name stands for, else WebLogicMBean. */
	static Class typeInterface(ObjectName on) {
		String type = on.getKeyProperty("Type");
		if (type != null) {
			for (int i = 0; i < PACKAGES.length; i++) {
				try {
					Class c = Class.forName(PACKAGES[i] + type + "MBean");
					if (c.isInterface() && WebLogicMBean.class.isAssignableFrom(c)) return c;
				} catch (ClassNotFoundException e) {
					// not in this package
				}
			}
		}
		return WebLogicMBean.class;
	}

	Object proxy(ObjectName name) {
		return proxy(name, typeInterface(name));
	}

	Object proxy(final ObjectName name, Class iface) {
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] args) throws Throwable {
				String n = m.getName();
				int argc = args == null ? 0 : args.length;
				if (n.equals("toString") && argc == 0) return name.toString();
				if (n.equals("hashCode") && argc == 0) return Integer.valueOf(name.hashCode());
				if (n.equals("equals") && argc == 1) return Boolean.valueOf(args[0] instanceof Proxy && p.toString().equals(String.valueOf(args[0])));
				if (n.equals("getObjectName") && argc == 0) return new WebLogicObjectName(name.getCanonicalName());
				if (n.equals("getAttribute") && argc == 1) return conn.getAttribute(name, (String) args[0]);
				if (n.equals("getName") && argc == 0) {
					String key = name.getKeyProperty("Name");
					try {
						Object v = conn.getAttribute(name, "Name");
						return v == null ? key : v.toString();
					} catch (javax.management.AttributeNotFoundException e) {
						return key;
					}
				}
				String attr = null;
				if (argc == 0 && n.startsWith("get") && n.length() > 3) attr = n.substring(3);
				else if (argc == 0 && n.startsWith("is") && n.length() > 2) attr = n.substring(2);
				else if (argc == 0 && n.startsWith("find") && n.length() > 4) attr = n.substring(4);
				if (attr == null) throw new UnsupportedOperationException(n);
				return convert(conn.getAttribute(name, attr), m.getReturnType());
			}
		};
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, h);
	}

	Object convert(Object v, Class t) {
		if (t.isPrimitive()) {
			if (t == boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(String.valueOf(v));
			Number num = v instanceof Number ? (Number) v : Double.valueOf(String.valueOf(v));
			if (t == int.class) return Integer.valueOf(num.intValue());
			if (t == long.class) return Long.valueOf(num.longValue());
			if (t == double.class) return Double.valueOf(num.doubleValue());
			if (t == float.class) return Float.valueOf(num.floatValue());
			if (t == short.class) return Short.valueOf(num.shortValue());
			if (t == byte.class) return Byte.valueOf(num.byteValue());
			return v;
		}
		if (v == null) return null;
		if (t == String.class) return v.toString();
		if (v instanceof ObjectName && t.isInterface() && !t.isInstance(v)) return proxy((ObjectName) v, t);
		if (v instanceof ObjectName[] && t.isArray() && t.getComponentType().isInterface()) {
			ObjectName[] names = (ObjectName[]) v;
			Object arr = Array.newInstance(t.getComponentType(), names.length);
			for (int i = 0; i < names.length; i++) Array.set(arr, i, proxy(names[i], t.getComponentType()));
			return arr;
		}
		return v;
	}
}
