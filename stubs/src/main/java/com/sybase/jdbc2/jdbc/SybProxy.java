/*
 * Part of the stand-in for Sybase jConnect (com.sybase.jdbc2.jdbc / com.sybase.jdbcx, not served
 * by any registry): wraps a connection of the served jTDS driver as a com.sybase.jdbcx.SybConnection
 * and its statements as SybStatement / SybPreparedStatement (prepareCall gives one that is also a
 * CallableStatement). Every call is handed on to the jTDS object. While a SybMessageHandler is set
 * on the connection, each execute* and getMoreResults call hands the messages the server sent
 * (jTDS keeps informational messages as the statement's SQLWarnings; an error comes as the
 * SQLException it throws) to the handler, and what the handler returns takes their place: null is
 * dropped, an SQLWarning is kept as a warning of the statement, another SQLException is thrown.
 */
package com.sybase.jdbc2.jdbc;

import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybMessageHandler;
import com.sybase.jdbcx.SybPreparedStatement;
import com.sybase.jdbcx.SybStatement;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

class SybProxy
{
	static SybConnection connection(Connection con)
	{
		return (SybConnection) Proxy.newProxyInstance(SybProxy.class.getClassLoader(),
			new Class[] { SybConnection.class }, new ConnectionHandler(con));
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable
	{
		try
		{
			return method.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	private static class ConnectionHandler implements InvocationHandler
	{
		private final Connection con;

		private volatile SybMessageHandler handler;

		ConnectionHandler(Connection con)
		{
			this.con = con;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			String name = method.getName();
			if (name.equals("setSybMessageHandler"))
			{
				handler = (SybMessageHandler) args[0];
				return null;
			}
			if (method.getDeclaringClass() == Object.class)
			{
				if (name.equals("equals"))
					return Boolean.valueOf(proxy == args[0]);
				if (name.equals("hashCode"))
					return Integer.valueOf(System.identityHashCode(proxy));
				if (name.equals("toString"))
					return "SybConnection[" + con + "]";
			}
			Object result = call(con, method, args);
			if (result instanceof CallableStatement)
				return statement((Statement) result, proxy, new Class[] { SybPreparedStatement.class, CallableStatement.class });
			if (result instanceof java.sql.PreparedStatement)
				return statement((Statement) result, proxy, new Class[] { SybPreparedStatement.class });
			if (result instanceof Statement)
				return statement((Statement) result, proxy, new Class[] { SybStatement.class });
			return result;
		}

		private Object statement(Statement stmt, Object connProxy, Class[] types)
		{
			return Proxy.newProxyInstance(SybProxy.class.getClassLoader(), types,
				new StatementHandler(stmt, connProxy, this));
		}
	}

	private static class StatementHandler implements InvocationHandler
	{
		private final Statement stmt;

		private final Object connProxy;

		private final ConnectionHandler conn;

		/**
		 * The messages the handler kept (returned as SQLWarning), in arrival order.
		 */
		private SQLWarning kept = null;

		StatementHandler(Statement stmt, Object connProxy, ConnectionHandler conn)
		{
			this.stmt = stmt;
			this.connProxy = connProxy;
			this.conn = conn;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
		{
			String name = method.getName();
			if (method.getDeclaringClass() == Object.class)
			{
				if (name.equals("equals"))
					return Boolean.valueOf(proxy == args[0]);
				if (name.equals("hashCode"))
					return Integer.valueOf(System.identityHashCode(proxy));
				if (name.equals("toString"))
					return "SybStatement[" + stmt + "]";
			}
			if (name.equals("getConnection"))
				return connProxy;
			SybMessageHandler handler = conn.handler;
			if (handler != null)
			{
				if (name.equals("getWarnings"))
				{
					deliver(handler);
					return kept;
				}
				if (name.equals("clearWarnings"))
				{
					kept = null;
					stmt.clearWarnings();
					return null;
				}
			}
			boolean runs = name.startsWith("execute") || name.equals("getMoreResults");
			if (handler == null || !runs)
				return call(stmt, method, args);
			Object result;
			try
			{
				result = call(stmt, method, args);
			}
			catch (SQLException e)
			{
				deliver(handler);
				// Only this exception reaches the handler; exceptions chained behind it are not
				// handed over one by one, as jConnect would.
				SQLException back = handler.messageHandler(e);
				if (back != null && !(back instanceof SQLWarning))
					throw back;
				if (back != null)
					keep((SQLWarning) back);
				// the error was taken back by the handler: the call returns as one that did nothing
				Class type = method.getReturnType();
				if (type == Integer.TYPE)
					return Integer.valueOf(0);
				if (type == Long.TYPE)
					return Long.valueOf(0);
				if (type == Boolean.TYPE)
					return Boolean.FALSE;
				if (type == int[].class)
					return new int[0];
				if (type == long[].class)
					return new long[0];
				return null;
			}
			// The handler sees the messages only once the call has returned, not as each arrives
			// as in jConnect, so what it throws cannot stop the statement.
			deliver(handler);
			return result;
		}

		/**
		 * Hands the warnings jTDS collected since the last call to the handler, one by one.
		 */
		private void deliver(SybMessageHandler handler) throws SQLException
		{
			SQLWarning w = stmt.getWarnings();
			if (w == null)
				return;
			stmt.clearWarnings();
			SQLException thrown = null;
			while (w != null)
			{
				SQLWarning next = w.getNextWarning();
				SQLWarning single = new SQLWarning(w.getMessage(), w.getSQLState(), w.getErrorCode(), w.getCause());
				SQLException back = handler.messageHandler(single);
				if (back instanceof SQLWarning)
					keep((SQLWarning) back);
				else if (back != null && thrown == null)
					thrown = back;
				w = next;
			}
			if (thrown != null)
				throw thrown;
		}

		private void keep(SQLWarning w)
		{
			if (kept == null)
				kept = w;
			else
				kept.setNextWarning(w);
		}
	}
}
