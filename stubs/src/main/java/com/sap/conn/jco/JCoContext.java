/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import java.util.Hashtable;

import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;

/** Stateful call sequences, bound to the session that the registered SessionReferenceProvider names. */
public class JCoContext
{
	private static final Hashtable<String, Integer> open = new Hashtable<String, Integer>();

	private static String key(JCoDestination destination)
	{
		String session = Thread.currentThread().getName();
		if (Environment.getSessionReferenceProvider() != null) {
			JCoSessionReference ref = Environment.getSessionReferenceProvider().getCurrentSessionReference("");
			if (ref != null)
				session = ref.getID();
		}
		return destination.getDestinationName() + "|" + session;
	}

	public static void begin(JCoDestination destination)
	{
		synchronized (open) {
			String k = key(destination);
			Integer n = open.get(k);
			open.put(k, n == null ? 1 : n + 1);
		}
	}

	public static void end(JCoDestination destination) throws JCoException
	{
		synchronized (open) {
			String k = key(destination);
			Integer n = open.get(k);
			if (n == null)
				return;
			if (n <= 1)
				open.remove(k);
			else
				open.put(k, n - 1);
		}
	}

	public static boolean isStateful(JCoDestination destination)
	{
		return open.containsKey(key(destination));
	}
}
