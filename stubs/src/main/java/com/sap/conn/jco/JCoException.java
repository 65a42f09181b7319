/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.StandinException;

public class JCoException extends Exception
{
	public static final int JCO_ERROR_COMMUNICATION = StandinException.COMMUNICATION;
	public static final int JCO_ERROR_LOGON_FAILURE = StandinException.LOGON_FAILURE;
	public static final int JCO_ERROR_SYSTEM_FAILURE = StandinException.SYSTEM_FAILURE;
	public static final int JCO_ERROR_ABAP_EXCEPTION = StandinException.ABAP_EXCEPTION;
	public static final int JCO_ERROR_DESTINATION_DATA_INVALID = StandinException.DESTINATION_DATA_INVALID;

	private final int group;
	private final String key;

	public JCoException(int group, String key, String message)
	{
		super(message);
		this.group = group;
		this.key = key;
	}

	static JCoException of(StandinException e)
	{
		if (e.getGroup() == StandinException.ABAP_EXCEPTION)
			return new AbapException(e.getKey(), e.getMessage());
		return new JCoException(e.getGroup(), e.getKey(), e.getMessage());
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
