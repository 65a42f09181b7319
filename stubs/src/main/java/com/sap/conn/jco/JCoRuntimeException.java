/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.StandinException;

public class JCoRuntimeException extends RuntimeException
{
	private final int group;
	private final String key;

	JCoRuntimeException(StandinException e)
	{
		super(e.getMessage());
		group = e.getGroup();
		key = e.getKey();
	}

	public int getGroup()
	{
		return group;
	}

	public String getKey()
	{
		return key;
	}

	public String toString()
	{
		return getClass().getName() + ": (" + group + ") " + key + ": " + getMessage();
	}
}
