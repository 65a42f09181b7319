package com.eg;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

/**
 * Reads the readable attributes of an MBean and writes them as text: a line "MBean: name"
 * followed by one "attribute = value" line per value. Values that hold other values are
 * written one line per element, the element's key or index in brackets after the name, e.g.
 * "DetailDiagnosis[Not_running_agents][0] = 10.1.1.1".
 */
public class JmxMBeanData {
	private MBeanServerConnection connection = null;
	private String entity = null;

	public JmxMBeanData(MBeanServerConnection connection, String entity) {
		this.connection = connection;
		this.entity = entity;
	}

	/**
	 * Gives only the "MBean:" line when the MBean's info cannot be read. An attribute whose read
	 * throws is skipped before anything is appended, so no line holds a partial value.
	 */
	public String toString(ObjectName name) {
		StringBuffer sb = new StringBuffer();
		sb.append("MBean: ").append(name).append("\n");
		MBeanAttributeInfo[] attrs = null;
		try {
			MBeanInfo info = connection.getMBeanInfo(name);
			attrs = info.getAttributes();
		} catch (Exception e) {
			if (EgDebugInfo.getAgentdebug()) {
				System.out.println("JmxMBeanData (" + entity + "): cannot read MBean " + name + ": " + e);
			}
			return sb.toString();
		}
		for (int i = 0; i < attrs.length; i++) {
			if (!attrs[i].isReadable()) {
				continue;
			}
			Object value;
			try {
				value = connection.getAttribute(name, attrs[i].getName());
			} catch (Exception e) {
				// an attribute the MBean cannot give now is left out
				continue;
			}
			append(sb, attrs[i].getName(), value);
		}
		return sb.toString();
	}

	/**
	 * Recursive. Each nesting level adds a bracketed key or index to the prefix, and only leaf
	 * values write lines. An empty composite, table, map, collection or array writes no line at
	 * all, unlike null, which writes "= null".
	 */
	private void append(StringBuffer sb, String prefix, Object value) {
		if (value == null) {
			sb.append(prefix).append(" = null\n");
		} else if (value instanceof CompositeData) {
			CompositeData cd = (CompositeData) value;
			Iterator it = cd.getCompositeType().keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				append(sb, prefix + "[" + key + "]", cd.get(key));
			}
		} else if (value instanceof TabularData) {
			// Rows are numbered in the order values() gives them, not by the table's index.
			Iterator it = ((TabularData) value).values().iterator();
			int i = 0;
			while (it.hasNext()) {
				append(sb, prefix + "[" + (i++) + "]", it.next());
			}
		} else if (value instanceof Map) {
			Iterator it = ((Map) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				append(sb, prefix + "[" + e.getKey() + "]", e.getValue());
			}
		} else if (value instanceof Collection) {
			Iterator it = ((Collection) value).iterator();
			int i = 0;
			while (it.hasNext()) {
				append(sb, prefix + "[" + (i++) + "]", it.next());
			}
		} else if (value.getClass().isArray()) {
			// Reflection also covers primitive arrays: long[]{3, 4} under "X" gives "X[0] = 3" and
			// "X[1] = 4".
			int len = Array.getLength(value);
			for (int i = 0; i < len; i++) {
				append(sb, prefix + "[" + i + "]", Array.get(value, i));
			}
		} else {
			// a line break inside a value would start a new attribute line
			sb.append(prefix).append(" = ").append(String.valueOf(value).replace('\n', ' ').replace('\r', ' ')).append("\n");
		}
	}
}
