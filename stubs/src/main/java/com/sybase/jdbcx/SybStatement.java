/*
 * Stands in for com.sybase.jdbcx.SybStatement of Sybase jConnect (not served by any registry).
 * The statements of a SybConnection (stand-in, over jTDS) are of this type; while a
 * SybMessageHandler is set on the connection, the server messages of each execution go to it.
 */
package com.sybase.jdbcx;

import java.sql.Statement;

public interface SybStatement extends Statement
{
}
