/*
 * Stands in for com.sybase.jdbcx.SybPreparedStatement of Sybase jConnect (not served by any
 * registry). prepareStatement and prepareCall of a SybConnection (stand-in, over jTDS) return it.
 */
package com.sybase.jdbcx;

import java.sql.PreparedStatement;

public interface SybPreparedStatement extends SybStatement, PreparedStatement
{
}
