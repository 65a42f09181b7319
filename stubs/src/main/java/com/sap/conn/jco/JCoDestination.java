/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import java.util.Properties;

import com.sap.conn.jco.rt.StandinException;
import com.sap.conn.jco.rt.StandinSystem;

public class JCoDestination
{
	private final String name;
	private final Properties props;

	JCoDestination(String name, Properties props)
	{
		this.name = name;
		this.props = props;
	}

	public String getDestinationName()
	{
		return name;
	}

	Properties getProperties()
	{
		return props;
	}

	/** Opens a connection as the destination's user (gateway reached, logon data checked). */
	StandinSystem logon()
	{
		StandinSystem sys = StandinSystem.forConnection(props);
		sys.logon(props);
		return sys;
	}

	public JCoRepository getRepository() throws JCoException
	{
		try {
			return new JCoRepository(name, logon());
		} catch (StandinException e) {
			throw JCoException.of(e);
		}
	}

	public void ping() throws JCoException
	{
		try {
			logon();
		} catch (StandinException e) {
			throw JCoException.of(e);
		}
	}

	public String toString()
	{
		return name;
	}
}
