/*
 * Checks how DataBaseUtils.getDBInfo splits a DB2 URL whose database name is followed by
 * connection properties, with proxies standing in for a driver's connection.
 */
package com.eg.agent;

import static org.junit.Assert.assertEquals;

import com.eg.agent.trace.utils.DataBaseUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The database details the tracer reads from a connection's JDBC URL.
 */
public class JdbcUrlTest {

	/** A connection whose metadata reports the given URL. */
	private static Connection connectionTo(final String url) {
		// This metadata answers getURL with the given URL and every other call with the string
		// "test".
		final DatabaseMetaData meta = (DatabaseMetaData) Proxy.newProxyInstance(JdbcUrlTest.class.getClassLoader(),
				new Class[] { DatabaseMetaData.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getURL") ? url : "test";
					}
				});
		return (Connection) Proxy.newProxyInstance(JdbcUrlTest.class.getClassLoader(),
				new Class[] { Connection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The connection answers only getMetaData; any other call returns null.
						return method.getName().equals("getMetaData") ? meta : null;
					}
				});
	}

	@Test
	public void db2UrlPropertiesStayOutOfDatabaseAndPort() {
		// The expected split keeps ":currentSchema=APP;..." out of the database name and the path
		// out of the port, leaving SAMPLE, dbhost and 50000.
		Hashtable info = DataBaseUtils.getDBInfo(
				connectionTo("jdbc:db2://dbhost:50000/SAMPLE:currentSchema=APP;traceDirectory=/tmp/db2;"));
		assertEquals("SAMPLE", info.get("DATABASENAME"));
		assertEquals("dbhost", info.get("SERVERNAME"));
		assertEquals("50000", info.get("PORTNUMBER"));
	}
}
