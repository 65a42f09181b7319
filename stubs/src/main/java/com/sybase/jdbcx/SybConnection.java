/*
 * Stands in for com.sybase.jdbcx.SybConnection of Sybase jConnect (not served by any registry).
 * The connection that com.sybase.jdbc2.jdbc.SybDriver (stand-in) returns for a
 * "jdbc:sybase:Tds:host:port" URL: a java.sql.Connection over the served jTDS driver, which speaks
 * the TDS protocol of Sybase ASE, plus the jConnect message handler.
 */
package com.sybase.jdbcx;

import java.sql.Connection;

public interface SybConnection extends Connection
{
	/**
	 * Installs the handler that receives every message the server sends on this connection's
	 * statements (print output, dbcc output, warnings and errors), in place of any earlier one.
	 */
	public void setSybMessageHandler(SybMessageHandler handler);
}
