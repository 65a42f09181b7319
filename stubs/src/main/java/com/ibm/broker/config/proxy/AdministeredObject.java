// Stand-in for com.ibm.broker.config.proxy.AdministeredObject of the broker administration API: an
// object of the broker's configuration whose properties and children are the ones the broker sent.
// A property that never arrived raises ConfigManagerProxyPropertyNotInitializedException.
package com.ibm.broker.config.proxy;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class AdministeredObject {

	protected final Properties properties = new Properties();
	protected final Vector children = new Vector();

	protected String property(String name) throws ConfigManagerProxyPropertyNotInitializedException {
		String v = properties.getProperty(name);
		if (v == null)
			throw new ConfigManagerProxyPropertyNotInitializedException("Property '" + name
				+ "' has not been received from the broker");
		return v;
	}

	public String getName() throws ConfigManagerProxyPropertyNotInitializedException {
		return property("name");
	}

	public String getUUID() throws ConfigManagerProxyPropertyNotInitializedException {
		return property("uuid");
	}

	public boolean isRunning() throws ConfigManagerProxyPropertyNotInitializedException {
		return "true".equalsIgnoreCase(property("isRunning"));
	}

	/** Children of the given class whose properties match every entry of filter (null = all). */
	protected Enumeration children(Class type, Properties filter) {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			AdministeredObject o = (AdministeredObject) children.get(i);
			if (!type.isInstance(o))
				continue;
			boolean match = true;
			if (filter != null)
				for (Enumeration e = filter.keys(); e.hasMoreElements();) {
					String k = (String) e.nextElement();
					if (!filter.getProperty(k).equals(o.properties.getProperty(k)))
						match = false;
				}
			if (match)
				v.add(o);
		}
		return v.elements();
	}

	protected AdministeredObject child(Class type, String name) {
		for (int i = 0; i < children.size(); i++) {
			AdministeredObject o = (AdministeredObject) children.get(i);
			if (type.isInstance(o) && name != null && name.equals(o.properties.getProperty("name")))
				return o;
		}
		return null;
	}

	public String toString() {
		return getClass().getName() + properties;
	}
}
