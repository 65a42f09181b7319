/*
 * Stands in for com.sybase.jdbcx.SybMessageHandler of Sybase jConnect (not served by any
 * registry). Set on a SybConnection (stand-in, over jTDS), it receives each server message of a
 * statement as an SQLException (an SQLWarning for informational messages). What it returns takes
 * the message's place: null drops it, an SQLWarning is kept as a warning of the statement, any
 * other SQLException is thrown by the call that ran the statement.
 */
package com.sybase.jdbcx;

import java.sql.SQLException;

public interface SybMessageHandler
{
	public SQLException messageHandler(SQLException sqe);
}
