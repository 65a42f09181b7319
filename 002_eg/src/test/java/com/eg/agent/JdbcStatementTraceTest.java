package com.eg.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eg.methodtrace.MethodInfo;
import com.eg.methodtrace.PropsManager;
import com.eg.methodtrace.RequestIdentifier;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

/**
 * The HSQLDB JDBC driver loaded through the agent's transformer: a statement run inside a request
 * is recorded by RootTracer as an SQL call with its text and the database URL.
 */
public class JdbcStatementTraceTest extends TraceTestSupport {

	@After
	public void closeRequest() {
		// The SQL cutoff is static, so it is reset to its default of 10 for other tests.
		endRequest();
		PropsManager.setSqlCutoff(10);
	}

	@Test
	public void statementIsRecordedAsSqlCall() throws Exception {
		// Every class under org/hsqldb/jdbc/ is transformed.
		TransformingClassLoader loader = new TransformingClassLoader(getClass().getClassLoader(), newTransformer(),
				new String[] { "org.hsqldb." }, new String[] { "org/hsqldb/jdbc/" });
		// The driver is created directly, not through DriverManager, so the loader's transformed
		// classes are used.
		Driver driver = (Driver) loader.loadClass("org.hsqldb.jdbc.JDBCDriver").getDeclaredConstructor().newInstance();

		// keep every statement in the call tree, however fast (the default cutoff is 10 ms)
		PropsManager.setSqlCutoff(0);
		RequestIdentifier request = beginRequest("/shop/orders");
		// An in-memory database, so nothing is written to disk.
		Connection connection = driver.connect("jdbc:hsqldb:mem:tracetest", new Properties());
		try {
			Statement statement = connection.createStatement();
			// JDBCStatement has been loaded, and so transformed, by the time createStatement()
			// returns.
			assertTrue(loader.transformed.contains("org/hsqldb/jdbc/JDBCStatement"));
			ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_USERS");
			assertTrue(rs.next());
			statement.close();
		} finally {
			connection.close();
		}

		// Read after the connection is closed; the call stays recorded under the request.
		List<MethodInfo> sql = callsOfType(request, "SQL");
		assertFalse("the statement reached RootTracer as an SQL call", sql.isEmpty());
		MethodInfo call = sql.get(0);
		assertEquals("org/hsqldb/jdbc/JDBCStatement", call.getClassName());
		assertEquals("executeQuery", call.getMethodName());
		assertEquals("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_USERS", call.getProperties().get("sqlStmt"));
		assertEquals("jdbc:hsqldb:mem:tracetest", call.getProperties().get("jdbcUrl"));
	}
}
