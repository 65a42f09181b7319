/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import java.util.Properties;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

public class JCoDestinationManager
{
	/** The destination of that name, with the properties the registered DestinationDataProvider gives. */
	public static JCoDestination getDestination(String name) throws JCoException
	{
		Properties props = null;
		if (Environment.getDestinationDataProvider() != null)
			props = Environment.getDestinationDataProvider().getDestinationProperties(name);
		if (props == null)
			throw new JCoException(106, "JCO_ERROR_RESOURCE", "Destination " + name + " does not exist");
		// Only ashost logon passes here; JCo also accepts jco.client.mshost logon.
		if (props.getProperty(DestinationDataProvider.JCO_ASHOST) == null)
			throw new JCoException(JCoException.JCO_ERROR_DESTINATION_DATA_INVALID, "JCO_ERROR_DESTINATION_DATA_INVALID",
					"Destination " + name + " has no application server host (jco.client.ashost)");
		return new JCoDestination(name, props);
	}
}
