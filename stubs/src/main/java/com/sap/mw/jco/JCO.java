/*
 * Stands in for SAP Java Connector 2 (com.sap.mw.jco), which no registry serves: called members
 * only. There is no SAP host or RFC protocol here; the calls reach the plain stand-in SAP system of
 * com.sap.conn.jco.rt.StandinSystem, which answers function modules from a data file.
 */
package com.sap.mw.jco;

import java.util.Hashtable;
import java.util.Properties;

import com.sap.conn.jco.rt.StandinException;
import com.sap.conn.jco.rt.StandinRecord;
import com.sap.conn.jco.rt.StandinSystem;

/**
 * Unlike JCo 2, nothing here reaches an SAP host: a Client logs on to StandinSystem, which reads
 * its data file, and a Function's parameter lists hold only what that file names (export
 * structures, tables, importTables) rather than repository metadata from the system, while a
 * StandinException caught on the way surfaces as JCO.Exception or JCO.AbapException through
 * Exception.of.
 */
public class JCO
{
	public static final int TYPE_CHAR = 0;

	private static final PoolManager poolManager = new PoolManager();

	public static class Exception extends RuntimeException
	{
		public static final int JCO_ERROR_COMMUNICATION = StandinException.COMMUNICATION;
		public static final int JCO_ERROR_LOGON_FAILURE = StandinException.LOGON_FAILURE;
		public static final int JCO_ERROR_SYSTEM_FAILURE = StandinException.SYSTEM_FAILURE;
		public static final int JCO_ERROR_ABAP_EXCEPTION = StandinException.ABAP_EXCEPTION;
		public static final int JCO_ERROR_RESOURCE = 106;

		private final int group;
		private final String key;

		public Exception(int group, String key, String message)
		{
			super(message);
			this.group = group;
			this.key = key;
		}

		static Exception of(StandinException e)
		{
			if (e.getGroup() == StandinException.ABAP_EXCEPTION)
				return new AbapException(e.getKey(), e.getMessage());
			return new Exception(e.getGroup(), e.getKey(), e.getMessage());
		}

		public int getGroup()
		{
			return group;
		}

		public String getKey()
		{
			return key;
		}

		public String toString()
		{
			return getClass().getName() + ": (" + group + ") " + key + ": " + getMessage();
		}
	}

	public static class AbapException extends Exception
	{
		public AbapException(String key, String message)
		{
			super(JCO_ERROR_ABAP_EXCEPTION, key, message);
		}
	}

	public static class MetaData
	{
		private final String name;

		MetaData(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}

	public static class Record
	{
		final StandinRecord rec;

		Record(StandinRecord rec)
		{
			this.rec = rec;
		}

		public MetaData getMetaData()
		{
			return new MetaData(rec.getName());
		}

		public String getString(String name)
		{
			try {
				return rec.getString(name);
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		public int getInt(String name)
		{
			try {
				return rec.getInt(name);
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		public long getLong(String name)
		{
			try {
				return rec.getLong(name);
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		public double getDouble(String name)
		{
			try {
				return rec.getDouble(name);
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		public Object getValue(String name)
		{
			try {
				Object v = rec.get(name);
				if (v instanceof StandinRecord)
					return ((StandinRecord) v).isTable() ? new Table((StandinRecord) v) : new Structure((StandinRecord) v);
				return v;
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		/** JCo 2 order: the value first, then the field name. */
		public void setValue(Object value, String name)
		{
			// Any field name is accepted and added to the current row, whereas JCo 2 throws for a
			// name the record does not declare.
			rec.set(name, value);
		}

		public Structure getStructure(String name)
		{
			try {
				return new Structure(rec.getRecord(name, false));
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		public Table getTable(String name)
		{
			try {
				return new Table(rec.getRecord(name, true));
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		public String toString()
		{
			return rec.toString();
		}
	}

	public static class Structure extends Record
	{
		Structure(StandinRecord rec)
		{
			super(rec);
		}
	}

	public static class ParameterList extends Record
	{
		ParameterList(StandinRecord rec)
		{
			super(rec);
		}

		/** Declares a field (name, JCo type, length); it starts blank. */
		public void addInfo(String name, int type, int length)
		{
			// The type and length are ignored: the field is only a blank string, with none of the
			// typed metadata that JCo 2 records for it.
			rec.set(name, "");
		}
	}

	public static class Table extends Record
	{
		Table(StandinRecord rec)
		{
			super(rec);
		}

		public int getNumRows()
		{
			return rec.getNumRows();
		}

		public int getRow()
		{
			return rec.getRow();
		}

		public void setRow(int row)
		{
			rec.setRow(row);
		}

		public boolean nextRow()
		{
			return rec.nextRow();
		}

		public boolean firstRow()
		{
			return rec.firstRow();
		}

		public void appendRow()
		{
			rec.appendRow();
		}

		public boolean isEmpty()
		{
			return rec.isEmpty();
		}

		public void clear()
		{
			rec.clear();
		}
	}

	public static class Function
	{
		private final String name;
		private final StandinRecord imports, exports, tables;

		Function(String name, StandinSystem sys)
		{
			this.name = name.toUpperCase();
			StandinRecord[] p = sys.newParameters(this.name);
			imports = p[0];
			exports = p[1];
			tables = p[2];
		}

		public String getName()
		{
			return name;
		}

		public ParameterList getImportParameterList()
		{
			return new ParameterList(imports);
		}

		public ParameterList getExportParameterList()
		{
			return new ParameterList(exports);
		}

		public ParameterList getTableParameterList()
		{
			return new ParameterList(tables);
		}

		public String toString()
		{
			return name;
		}
	}

	/** A connection (logged on) to the SAP system of a pool. */
	public static class Client
	{
		private final Pool pool;
		private final StandinSystem sys;
		private boolean alive = true;

		Client(Pool pool)
		{
			this.pool = pool;
			try {
				sys = StandinSystem.forConnection(pool.props);
				sys.logon(pool.props);
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		public boolean isAlive()
		{
			return alive;
		}

		public boolean isValid()
		{
			return alive;
		}

		public void disconnect()
		{
			alive = false;
		}

		public void execute(Function function)
		{
			if (!alive)
				throw new Exception(JCO.Exception.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Connection is closed");
			try {
				sys.execute(function.getName(), function.imports, function.exports, function.tables);
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		/** Calls a function module by name with the given import values; the exports go to output. */
		public void execute(String name, ParameterList input, ParameterList output)
		{
			if (!alive)
				throw new Exception(JCO.Exception.JCO_ERROR_COMMUNICATION, "JCO_ERROR_COMMUNICATION", "Connection is closed");
			try {
				StandinRecord tables = sys.newParameters(name)[2];
				sys.execute(name, input == null ? new StandinRecord("IMPORTING", false) : input.rec,
						output == null ? new StandinRecord("EXPORTING", false) : output.rec, tables);
			} catch (StandinException e) {
				throw Exception.of(e);
			}
		}

		StandinSystem system()
		{
			return sys;
		}
	}

	public static class Pool
	{
		private final String name;
		final Properties props;
		private int maxConnections;
		private int maxPoolSize;
		/**
		 * connectionTimeout, timeoutCheckPeriod and maxPoolSize are only stored and returned;
		 * unlike a JCo 2 pool, nothing here closes idle connections or limits how many stay open.
		 */
		private long connectionTimeout = 600000;
		private long maxWaitTime = 30000;
		private long timeoutCheckPeriod = 60000;
		private int numUsed = 0;
		private int maxUsed = 0;
		private int numWaiting = 0;

		Pool(String name, int maxConnections, Properties props)
		{
			this.name = name;
			this.maxConnections = maxConnections;
			this.maxPoolSize = maxConnections;
			this.props = (Properties) props.clone();
		}

		public String getName()
		{
			return name;
		}

		synchronized Client take()
		{
			long deadline = System.currentTimeMillis() + maxWaitTime;
			while (numUsed >= maxConnections) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					throw new Exception(JCO.Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE",
							"Connection pool " + name + " is exhausted. The current pool size limit is " + maxConnections + " connections.");
				numWaiting++;
				try {
					wait(left);
				} catch (InterruptedException e) {
					throw new Exception(JCO.Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Interrupted while waiting for a connection of pool " + name);
				} finally {
					numWaiting--;
				}
			}
			// Each take logs on anew and give discards the Client, so no connection is reused,
			// whereas JCo 2 keeps released connections open in the pool.
			Client c = new Client(this);
			numUsed++;
			maxUsed = Math.max(maxUsed, numUsed);
			return c;
		}

		synchronized void give(Client c)
		{
			if (numUsed > 0)
				numUsed--;
			notifyAll();
		}

		public synchronized int getNumUsed()
		{
			return numUsed;
		}

		public synchronized int getNumWaitingThreads()
		{
			return numWaiting;
		}

		public synchronized int getMaxUsed()
		{
			return maxUsed;
		}

		public long getConnectionTimeout()
		{
			return connectionTimeout;
		}

		public void setConnectionTimeout(long millis)
		{
			connectionTimeout = millis;
		}

		public int getMaxConnections()
		{
			return maxConnections;
		}

		public synchronized void setMaxConnections(int max)
		{
			maxConnections = max;
			notifyAll();
		}

		public long getMaxWaitTime()
		{
			return maxWaitTime;
		}

		public void setMaxWaitTime(long millis)
		{
			maxWaitTime = millis;
		}

		public long getTimeoutCheckPeriod()
		{
			return timeoutCheckPeriod;
		}

		public void setTimeoutCheckPeriod(long millis)
		{
			timeoutCheckPeriod = millis;
		}

		public int getMaxPoolSize()
		{
			return maxPoolSize;
		}

		public void setMaxPoolSize(int size)
		{
			maxPoolSize = size;
		}
	}

	public static class PoolManager
	{
		private final Hashtable<String, Pool> pools = new Hashtable<String, Pool>();

		public Pool getPool(String name)
		{
			return pools.get(name);
		}

		public String[] getPoolNames()
		{
			return pools.keySet().toArray(new String[0]);
		}
	}

	static class Repository implements IRepository
	{
		private final String name;
		private final String poolName;

		Repository(String name, String poolName)
		{
			this.name = name;
			this.poolName = poolName;
		}

		public String getName()
		{
			return name;
		}

		public IFunctionTemplate getFunctionTemplate(final String functionName)
		{
			// metadata is read over a connection of the pool
			Client c = getClient(poolName);
			try {
				final StandinSystem sys = c.system();
				if (!sys.hasFunction(functionName))
					return null;
				return new IFunctionTemplate() {
					public String getName()
					{
						return functionName.toUpperCase();
					}

					public Function getFunction()
					{
						return new Function(functionName, sys);
					}
				};
			} finally {
				releaseClient(c);
			}
		}

		public String toString()
		{
			return name;
		}
	}

	public static PoolManager getClientPoolManager()
	{
		return poolManager;
	}

	/** Adds a pool of at most maxConnections connections with the jco.client.* logon properties. */
	public static void addClientPool(String name, int maxConnections, Properties props)
	{
		synchronized (poolManager.pools) {
			if (poolManager.pools.containsKey(name))
				throw new Exception(JCO.Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Pool " + name + " already exists");
			poolManager.pools.put(name, new Pool(name, maxConnections, props));
		}
	}

	public static void removeClientPool(String name)
	{
		poolManager.pools.remove(name);
	}

	/** A connection of the pool, logged on to its SAP system. */
	public static Client getClient(String poolName)
	{
		Pool pool = poolManager.getPool(poolName);
		if (pool == null)
			throw new Exception(JCO.Exception.JCO_ERROR_RESOURCE, "JCO_ERROR_RESOURCE", "Pool " + poolName + " does not exist");
		return pool.take();
	}

	public static void releaseClient(Client client)
	{
		if (client == null)
			return;
		client.pool.give(client);
	}

	public static IRepository createRepository(String name, String poolName)
	{
		return new Repository(name, poolName);
	}

	public static ParameterList createParameterList()
	{
		return new ParameterList(new StandinRecord("PARAMETERS", false));
	}
}
