/*
 * Stands in for com.sybase.jdbc2.jdbc.SybDriver, the JDBC driver of Sybase jConnect (not served by
 * any registry). Loading the class registers it with DriverManager. It accepts jConnect's URL
 * "jdbc:sybase:Tds:host:port[/database][?name=value&...]" and hands on to the served jTDS driver
 * (net.sourceforge.jtds.jdbc.Driver, URL "jdbc:jtds:sybase://host:port[/database]"), which speaks
 * the TDS protocol of Sybase ASE. The connection it returns is a com.sybase.jdbcx.SybConnection
 * (see SybProxy). The connection properties (user, password, charset, ...) go to jTDS as they
 * are; names jTDS does not know (IS_CLOSED_TEST, REPEAT_READ) are ignored by it.
 */
package com.sybase.jdbc2.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class SybDriver implements Driver
{
	public static final String URL_PREFIX = "jdbc:sybase:Tds:";

	private final Driver jtds = new net.sourceforge.jtds.jdbc.Driver();

	static
	{
		try
		{
			DriverManager.registerDriver(new SybDriver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public SybDriver()
	{
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
	}

	/**
	 * Turns "jdbc:sybase:Tds:host:port/db?a=b" into "jdbc:jtds:sybase://host:port/db" and puts the
	 * name=value pairs after '?' into props.
	 */
	static String toJtdsUrl(String url, Properties props) throws SQLException
	{
		String rest = url.substring(URL_PREFIX.length());
		int q = rest.indexOf('?');
		if (q >= 0)
		{
			String[] pairs = rest.substring(q + 1).split("&");
			for (int i = 0; i < pairs.length; i++)
			{
				int eq = pairs[i].indexOf('=');
				if (eq > 0)
					props.setProperty(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
			}
			rest = rest.substring(0, q);
		}
		String database = null;
		int slash = rest.indexOf('/');
		if (slash >= 0)
		{
			database = rest.substring(slash + 1);
			rest = rest.substring(0, slash);
		}
		int colon = rest.lastIndexOf(':');
		if (colon <= 0 || colon == rest.length() - 1)
			throw new SQLException("Invalid URL, expected " + URL_PREFIX + "host:port[/database]: " + url, "08001");
		String host = rest.substring(0, colon);
		String port = rest.substring(colon + 1);
		StringBuffer jtdsUrl = new StringBuffer("jdbc:jtds:sybase://").append(host).append(':').append(port);
		if (database != null && database.length() > 0)
			jtdsUrl.append('/').append(database);
		return jtdsUrl.toString();
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		Properties props = new Properties();
		if (info != null)
			props.putAll(info);
		Connection con = jtds.connect(toJtdsUrl(url, props), props);
		if (con == null)
			return null;
		return SybProxy.connection(con);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
	{
		Properties props = new Properties();
		if (info != null)
			props.putAll(info);
		return jtds.getPropertyInfo(toJtdsUrl(url, props), props);
	}

	public int getMajorVersion()
	{
		// Gives jTDS's version numbers, not jConnect's.
		return jtds.getMajorVersion();
	}

	public int getMinorVersion()
	{
		return jtds.getMinorVersion();
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
