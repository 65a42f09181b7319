/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.StandinSystem;

public class JCoRepository
{
	private final String name;
	private final StandinSystem sys;

	JCoRepository(String name, StandinSystem sys)
	{
		this.name = name;
		this.sys = sys;
	}

	public String getName()
	{
		return name;
	}

	/** A new function object, or null when the SAP system has no function module of that name. */
	public JCoFunction getFunction(String functionName) throws JCoException
	{
		if (!sys.hasFunction(functionName))
			return null;
		return new JCoFunction(functionName, sys);
	}
}
