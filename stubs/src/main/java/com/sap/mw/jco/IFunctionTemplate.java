/*
 * Stands in for SAP Java Connector 2 (com.sap.mw.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.mw.jco;

public interface IFunctionTemplate
{
	String getName();

	JCO.Function getFunction();
}
