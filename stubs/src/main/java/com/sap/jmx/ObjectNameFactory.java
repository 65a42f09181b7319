/*
 * Stands in for com.sap.jmx.ObjectNameFactory of the SAP NetWeaver Java engine client library
 * (sapj2eeclient), which no registry serves: called members only. Builds and reads the engine's
 * MBean names, e.g. com.sap.default:name=...,j2eeType=SAP_MonitorPerNode,
 * SAP_J2EEClusterNode=<node id>,SAP_J2EECluster=<cluster>.
 */
package com.sap.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameFactory
{
	private static final String DOMAIN = "com.sap.default";

	private static String value(String v)
	{
		if (v == null)
			return "*";
		if (v.startsWith("\"") || v.equals("*"))
			return v;
		for (int i = 0; i < v.length(); i++)
			if (",=:\"*?\n".indexOf(v.charAt(i)) != -1)
				return ObjectName.quote(v);
		return v;
	}

	/** All MBeans (children) of the servers of a cluster. */
	public static ObjectName getPatternForServerChild(String clusterName) throws MalformedObjectNameException
	{
		return new ObjectName("*:SAP_J2EECluster=" + value(clusterName) + ",*");
	}

	/**
	 * The name of a per-node server child MBean of that j2eeType; a null node or cluster gives a
	 * pattern over every node or cluster.
	 */
	public static ObjectName getNameForServerChildPerNode(String j2eeType, String name, String clusterNode,
			String clusterName) throws MalformedObjectNameException
	{
		StringBuffer sb = new StringBuffer(DOMAIN).append(":j2eeType=").append(value(j2eeType));
		sb.append(",name=").append(value(name));
		boolean pattern = false;
		if (clusterNode != null)
			sb.append(",SAP_J2EEClusterNode=").append(value(clusterNode));
		else
			pattern = true;
		if (clusterName != null)
			sb.append(",SAP_J2EECluster=").append(value(clusterName));
		else
			pattern = true;
		if (pattern)
			sb.append(",*");
		return new ObjectName(sb.toString());
	}

	public static String getName(ObjectName objectName)
	{
		return unquote(objectName.getKeyProperty("name"));
	}

	public static String getJ2eeType(ObjectName objectName)
	{
		return unquote(objectName.getKeyProperty("j2eeType"));
	}

	public static String getClusterNode(ObjectName objectName)
	{
		return unquote(objectName.getKeyProperty("SAP_J2EEClusterNode"));
	}

	private static String unquote(String v)
	{
		if (v != null && v.length() >= 2 && v.startsWith("\""))
			return ObjectName.unquote(v);
		return v;
	}
}
