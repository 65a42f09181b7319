/*
 * Stands in for SAP Java Connector 3 (com.sap.conn.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.conn.jco.ext;

public interface SessionReferenceProvider
{
	JCoSessionReference getCurrentSessionReference(String scopeType);

	boolean isSessionAlive(String sessionId);

	void jcoServerSessionContinued(String sessionID) throws SessionException;

	void jcoServerSessionFinished(String sessionID);

	void jcoServerSessionPassivated(String sessionID) throws SessionException;

	JCoSessionReference jcoServerSessionStarted() throws SessionException;
}
