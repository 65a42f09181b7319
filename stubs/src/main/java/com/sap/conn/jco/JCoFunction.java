/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco;

import com.sap.conn.jco.rt.StandinException;
import com.sap.conn.jco.rt.StandinRecord;
import com.sap.conn.jco.rt.StandinSystem;

public class JCoFunction
{
	private final String name;
	private final StandinRecord imports, exports, tables;

	JCoFunction(String name, StandinSystem sys)
	{
		this.name = name.toUpperCase();
		StandinRecord[] p = sys.newParameters(this.name);
		imports = p[0];
		exports = p[1];
		tables = p[2];
	}

	public String getName()
	{
		return name;
	}

	public JCoParameterList getImportParameterList()
	{
		return new JCoParameterList(imports);
	}

	public JCoParameterList getExportParameterList()
	{
		return new JCoParameterList(exports);
	}

	public JCoParameterList getTableParameterList()
	{
		return new JCoParameterList(tables);
	}

	/** Calls the function module in the SAP system of the destination. */
	public void execute(JCoDestination destination) throws JCoException
	{
		try {
			StandinSystem sys = destination.logon();
			sys.execute(name, imports, exports, tables);
		} catch (StandinException e) {
			throw JCoException.of(e);
		}
	}

	public String toString()
	{
		return name;
	}
}
