/*
 * Runs a per-instance background loop that polls a Sybase server through the sp_egmonitor stored
 * procedure and publishes the parsed results into shared tables on EgSybaseTest. Each pass reads
 * user, password and period from EgSybaseTest.params and builds a flag string from
 * EgSybaseTest.enabledTests. It then makes sure a connection is open, running temp-table setup and
 * a dbcc traceon on each new one, and executes the procedure. The procedure's results arrive as
 * server messages, which a message handler routes to parseMessage to fill the string fields.
 * storeMeasures then turns those strings into lists and tables in EgSybaseTest.measures and clears
 * them, and storeCollectTime records when this happened.
 */
import com.eg.IniFile;
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybMessageHandler;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class SybCollectorThread extends Thread
{
	private String host = "";
	private String port = "";
	private String user = "";
	private String pwd = "";
	/**
	 * Period in milliseconds; it stays 0 until params for this instance appear, which keeps run
	 * idling.
	 */
	private long measurePeriod = 0;

	/**
	 * Key of the form "host:port" used to look up this instance in every shared EgSybaseTest
	 * table; it stays empty with the no-argument constructor.
	 */
	private String sybInstanceKey = "";

	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	
	// Measures
	private String networkStats= "";
	private String lockStats = "";
	private String dataCacheStats = "";
	private String procedureCacheStats = "";
	private String deviceStats = "";
	private String transactionStats = "";
	private String transactionLogStats = "";
	private String tasksStats = "";	

	private SybConnection conn = null;
	/**
	 * Checked only at the top of each run pass, so after stopThread the loop ends once the current
	 * pass, including any wait, has finished.
	 */
	private boolean stopMe = false;

	public SybCollectorThread()
	{
	}
	public SybCollectorThread(String host,String port)
	{
		this.host = host;
		this.port = port;
		sybInstanceKey = host + ":" + port;
	}
	
	public void run()
	{
		while(!stopMe)
		{
			updateTestParams();
			// A period of 0 means no params have been found yet, so the loop rechecks every 10
			// seconds.
			if(measurePeriod > 0)
			{
				String testFlags = getTestFlags();
				// The procedure takes the period in seconds, e.g. 300000 ms becomes 300; integer
				// division drops any part below one second.
				long sampleInterval = (measurePeriod/1000);
				if(!createConn())
				{
					System.out.println("SybCollectorThread: Sybase connection creation failed,wait: "+measurePeriod);
					waitFor(measurePeriod);
					continue;
				}							
				// After success no sleep follows, so on that path the loop's pace is set entirely
				// by how long the procedure call takes.
				boolean procStatus = collectMeasures(sampleInterval,testFlags);
				if(procStatus)
				{					
					// This must follow collectMeasures, because the message handler fills the stat
					// fields during the procedure call; storeMeasures also resets them for the
					// next pass.
					storeMeasures();
					storeCollectTime();
				}
				else
				{
					System.out.println("Sybase Procedure execution failed, wait"+measurePeriod);
					waitFor(measurePeriod);
				}
			}
			else
			{
				waitFor(10000);
			}
		}
		closeConn();
	}
	public void stopThread()
	{
		stopMe = true;
	}
	private void waitFor(long timeInMillis)
	{
		try
		{
			Thread.currentThread().sleep(timeInMillis);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reuses an open connection, so temp-table setup and the trace command run once per new
	 * connection. Returns true when a connection is already open. A temp-table failure is only
	 * logged, and any exception, for example from isClosed, yields false.
	 */
	private boolean createConn()
	{
		boolean status = true;
		try
		{
			if(conn == null || conn.isClosed())
			{
				conn = null;
				conn = getConnection(host,port,user,pwd);
				if(conn != null && !conn.isClosed())
				{
					if(!createTempTable())																								
					{
						System.out.println("Unable to create temp tables for sybase monitoring.");
					}
					executeTraceOn();
					status = true;
				}
				else
				{
					status = false;
					conn = null;
				}
			}
		}
		catch(Exception e)
		{
			status = false;
		}
		return status;
	}
	private void updateTestParams()
	{
		// Vector layout: index 0 user, 1 password, 2 period as a Long. When there is no entry, the
		// previous values are kept.
		Vector params = (Vector)EgSybaseTest.params.get(sybInstanceKey);
		if(params == null) // No params for this instance
			return;
		user = (String)params.elementAt(0);
		pwd = (String)params.elementAt(1);
		measurePeriod = ((Long)params.elementAt(2)).longValue();	
	}
	private void executeTraceOn()
	{
		SybStatement sybStmt = null;
		try
		{
			if(conn == null) // Connection does not exist
				return;
			sybStmt	= (SybStatement)conn.createStatement();
			// A failure here is logged and does not stop collection.
			sybStmt.execute("dbcc traceon(8399)");
		}
		catch(Exception e)
		{
			System.out.println("dbcc traceon(8399) execution failed");
			e.printStackTrace();
		}
		finally
		{
			if(sybStmt != null)
			{
				try
				{
					sybStmt.close();
					sybStmt = null;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		System.out.println("After completion of dbcc traceon(8399)");
	}
	/**
	 * Drops and then recreates tempdb.dbo.egtempmonitor. Errors from the drop are swallowed, so a
	 * missing table does not block creation. Returns false only if creating the statement or the
	 * table fails.
	 */
	private boolean createTempTable()
	{
		boolean status = true;
		int num = 0;
		SybStatement sybStmt = null;
		try
		{
			if(conn == null) // Connection does not exist
			{
				status = false;
				return status;
			}
			sybStmt	= (SybStatement)conn.createStatement();
			String dropTable = "drop table tempdb.dbo.egtempmonitor";
			try
			{
				num = sybStmt.executeUpdate(dropTable);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}//Ignore table does not exist exception
			String sql = "create table tempdb.dbo.egtempmonitor("+
								"field_name char(79),group_name char(25),value int"+
								")";
			num = sybStmt.executeUpdate(sql);				
		}
		catch(Exception e)
		{
			status = false;
			e.printStackTrace();
		}
		finally
		{
			if(sybStmt != null)
			{
				try
				{
					sybStmt.close();
					sybStmt = null;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return status;		
	}
	private boolean collectMeasures(long sleepTime,String flags)
	{
		boolean status = true;
		int rows = 0;
		SybStatement sybStmt = null;
		try
		{
			if(conn == null) // Connection does not exist
			{
				status = false;
				return status;
			}
			// The handler is installed before the call so that every message raised while
			// sp_egmonitor runs reaches parseMessage; it returns each exception unchanged.
			conn.setSybMessageHandler(new SybMessageHandler()
			{
        		public SQLException messageHandler(SQLException sqle)
				{
					if(sqle != null)
					{
						parseMessage(sqle.getMessage());
					}
					return sqle;
				}
			});
			sybStmt	= (SybStatement)conn.createStatement();
			String iniFilePath = EgConfigInfo.egAgentConfigDir+"eg_sybase.ini";
			IniFile iniFile = new IniFile(iniFilePath);
			String procidentifier = "EG_SYBASE";
			String dbName = iniFile.getValue(procidentifier,"DB_NAME");
			String sql = "";
			// The database comes from DB_NAME in the EG_SYBASE section of eg_sybase.ini, falling
			// back to master. E.g. an empty DB_NAME, interval 300 and flags "1,0,1,0,0,0,0,1" give
			// master.dbo.sp_egmonitor 300,'1,0,1,0,0,0,0,1'.
			if(dbName.length() > 0)
				sql = dbName+".dbo.sp_egmonitor "+sleepTime+",'"+flags+"'";
			else
				sql = "master.dbo.sp_egmonitor "+sleepTime+",'"+flags+"'";
			rows = sybStmt.executeUpdate(sql);
		}
		catch(Exception e)
		{
			status = false;
			e.printStackTrace();
		}
		finally
		{
			if(sybStmt != null)
			{
				try
				{
					sybStmt.close();
					sybStmt = null;
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return status;
	}
	/**
	 * Builds eight comma-separated 0/1 flags in the fixed order Network, Lock, DataCache,
	 * ProcedureCache, Device, Transaction, TransactionLog, Tasks. E.g. only LockTest and TasksTest
	 * enabled gives "0,1,0,0,0,0,0,1". With no entry for this instance it returns an empty string.
	 */
	private String getTestFlags()
	{
		String flags = "";
		Vector selectedTests = (Vector)EgSybaseTest.enabledTests.get(sybInstanceKey);
		if(selectedTests == null)
			return flags;
		
		if(selectedTests.contains("NetworkTest"))
		 	flags = "1";
		else
			flags = "0";
		if(selectedTests.contains("LockTest"))
			flags = flags+",1";
		else
			flags = flags+",0";
		if(selectedTests.contains("DataCacheTest"))
			flags = flags+",1";
		else
			flags = flags+",0";
		if(selectedTests.contains("ProcedureCacheTest"))
			flags = flags+",1";
		else
			flags = flags+",0";
		if(selectedTests.contains("DeviceTest"))
			flags = flags+",1";
		else
			flags = flags+",0";
		if(selectedTests.contains("TransactionTest"))
			flags = flags+",1";
		else
			flags = flags+",0";
		if(selectedTests.contains("TransactionLogTest"))
			flags = flags+",1";
		else
			flags = flags+",0";
		if(selectedTests.contains("TasksTest"))
		 	flags = flags+",1";
		else
 			flags = flags+",0";
		
		return flags;	
	}
	/**
	 * Closes a connection still held when the object is collected.
	 */
	protected void finalize() throws Throwable
	{
		closeConn();
		super.finalize();
	}
	/**
	 * If close throws, conn is left non-null.
	 */
	private void closeConn()
	{
		if(conn != null)
		{
			try
			{
				conn.close();
				conn = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
	/**
	 * Slots 0 to 7 follow the flag order. Data cache and device hold Hashtables and the others
	 * hold ArrayLists. The vector is created on first store and then updated in place, so anyone
	 * holding it sees the new values.
	 */
	private void storeMeasures()
	{
		if(!EgSybaseTest.measures.containsKey(sybInstanceKey))
		{
			Vector measuresVector = new Vector(8);
			measuresVector.add(0,getNetworkStats());
			measuresVector.add(1,getLockStats());
			measuresVector.add(2,getDataCacheStats());
			measuresVector.add(3,getProcedureCacheStats());
			measuresVector.add(4,getDeviceStats());
			measuresVector.add(5,getTransactionStats());
			measuresVector.add(6,getTransactionLogStats());
			measuresVector.add(7,getTasksStats());
			EgSybaseTest.measures.put(sybInstanceKey,measuresVector);
		}
		else
		{
			Vector measuresVector = (Vector)EgSybaseTest.measures.get(sybInstanceKey);
			if(measuresVector == null)
				return;
			measuresVector.set(0,getNetworkStats());
			measuresVector.set(1,getLockStats());
			measuresVector.set(2,getDataCacheStats());
			measuresVector.set(3,getProcedureCacheStats());
			measuresVector.set(4,getDeviceStats());
			measuresVector.set(5,getTransactionStats());
			measuresVector.set(6,getTransactionLogStats());
			measuresVector.set(7,getTasksStats());
		}
		// Re initialize
		networkStats = "";
		lockStats = "";
		dataCacheStats = "";
		procedureCacheStats = "";
		deviceStats = "";
		transactionStats = "";
		transactionLogStats = "";
		tasksStats = "";
	}
	private void storeCollectTime()
	{
		long currTime = System.currentTimeMillis();
		// Store in milliseconds
		EgSybaseTest.lastCollectTime.put(sybInstanceKey,new Long(currTime));
	}
	
	/**
	 * Expects "key=value"; anything else, such as "lock=" (StringTokenizer yields one token) or
	 * "a=b=c", is ignored, as are unknown keys. Keys match case-insensitively. data_cache and
	 * device append each further message with "|", while the other keys keep only the last value.
	 */
	private void parseMessage(String msg)
	{	
		StringTokenizer stnzr = new StringTokenizer(msg,"=");
		if(stnzr == null || stnzr.countTokens() != 2)
			return;
		
		String key = stnzr.nextToken();
		String value = stnzr.nextToken();		
		if(key.equalsIgnoreCase("network"))
		{
			networkStats = new String(value);
		}
		else if(key.equalsIgnoreCase("lock"))
		{
			lockStats = new String(value);
		}
		else if(key.equalsIgnoreCase("data_cache"))
		{
			if(dataCacheStats.length() == 0)
				dataCacheStats = new String(value);
			else
				dataCacheStats = dataCacheStats + "|" + new String(value);
		}
		else if(key.equalsIgnoreCase("procedure_cache"))
		{
			procedureCacheStats = new String(value);
		}
		else if(key.equalsIgnoreCase("device"))
		{
			if(deviceStats.length()==0)
				deviceStats = new String(value);
			else
				deviceStats = deviceStats + "|" + new String(value);
		}
		else if(key.equalsIgnoreCase("transaction"))
		{
			transactionStats = new String(value);
		}
		else if(key.equalsIgnoreCase("transaction_log"))
		{
			transactionLogStats = new String(value);
		}
		else if(key.equalsIgnoreCase("tasks"))
		{
			tasksStats = new String(value);
		}
	}
	/**
	 * Builds a TDS URL jdbc:sybase:Tds:host:port with charset iso_1. It returns null on any
	 * failure, which createConn treats as a failed connection.
	 */
	private SybConnection getConnection(String host,String port,String user,String pwd)
	{
       	SybConnection sibCon = null;
		try
		{
			Class.forName(driver);
			String dbUrl = "jdbc:sybase:Tds:" + host + ":" + port;
			Properties props = new Properties();
        	props.put( "user", user);
        	props.put( "password", pwd);
			props.put( "charset", "iso_1");
			props.put("IS_CLOSED_TEST", "INTERNAL");
			sibCon = (SybConnection)DriverManager.getConnection(dbUrl,props);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return sibCon;
	}
	private ArrayList getNetworkStats()
	{
		return getMeasures(networkStats);
	}
	private ArrayList getLockStats()
	{
		return getMeasures(lockStats);
	}
	private Hashtable getDataCacheStats()
	{
		return getInfoMeasures(dataCacheStats);
	}
	private ArrayList getProcedureCacheStats()
	{
		return getMeasures(procedureCacheStats);
	}
	private Hashtable getDeviceStats()
	{
		return getInfoMeasures(deviceStats);
	}
	private ArrayList getTransactionStats()
	{
		return getMeasures(transactionStats);
	}
	private ArrayList getTransactionLogStats()
	{
		return getMeasures(transactionLogStats);
	}
	private ArrayList getTasksStats()
	{
		return getMeasures(tasksStats);
	}
	
	/**
	 * Splits on commas and parses each token as a double; a blank or unparseable token becomes -1.
	 * E.g. tokens "10", " ", "x" give [10.0, -1.0, -1.0]. An empty or null token list gives an
	 * empty list.
	 */
	private ArrayList getMeasures(String statsStr)
	{
		ArrayList tokenList = null;
		ArrayList measures = null;
		int index = 0;
		tokenList = EgSybaseTest.getTokens(statsStr,",");
		if(tokenList == null)
			return new ArrayList();
		index = tokenList.size();
		if(index == 0)
			return new ArrayList();
		measures = new ArrayList(index);
		double value = -1;		
		String measureString = "";			
		for(int i = 0; i < index; i++)
		{
			measureString = (String)tokenList.get(i);
			value = -1;
			try
			{
				if(measureString.trim().length() > 0)
					value = Double.parseDouble(measureString);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			measures.add(new Double(value));
		}				
		return measures;
	}
	/**
	 * Parses "|"-separated "name:values" entries into a table from name to getMeasures(values).
	 * E.g. "c1:1,2|c2:3" gives {c1=[1.0,2.0], c2=[3.0]}. Entries with a blank name are skipped, a
	 * repeated name overwrites, text after a second ':' is dropped, and empty input gives an empty
	 * table.
	 */
	private Hashtable getInfoMeasures(String statsStr)
	{
		Hashtable devices = null;
		int index = 0;
		StringTokenizer stnzr = new StringTokenizer(statsStr,"|");
		if(stnzr == null)
			return null;
		index = stnzr.countTokens();
		devices = new Hashtable(index);
		String token = "";
		for(int i = 0; i < index; i++)
		{
			String deviceName = "";
			String stats = "";
			token = stnzr.nextToken();
			StringTokenizer innerStnzr = new StringTokenizer(token,":");
			if(innerStnzr == null)
				continue;
			if(innerStnzr.hasMoreTokens())
				deviceName = innerStnzr.nextToken();
			if(innerStnzr.hasMoreTokens())
				stats = innerStnzr.nextToken();
			if(deviceName != null && deviceName.trim().length() > 0)
				devices.put(deviceName,getMeasures(stats));
		}
		return devices;
	}
	/**
	 * Formats seconds as hh:mm:ss with two-digit padding. E.g. 3725 gives hourMod 125, hr 1,
	 * minMod 5 and minutes (125-5)/60=2, so "01:02:05"; 90 gives "00:01:30". In the under-an-hour
	 * branch, hr holds the minute count.
	 */
	private String getSampleInterval(long measurePeriod)
	{
		long hr = 0;
		String sampleInterval = "";
		if(measurePeriod < 60) // In seconds
		{
			sampleInterval = "00:00:"+getFormattedValue(measurePeriod);
			return sampleInterval;
		}
		else if(measurePeriod < 3600) // remaining seconds
		{
			long mod = measurePeriod%60;
			if(mod == 0)
			{
				sampleInterval = "00:"+getFormattedValue(measurePeriod/60)+":00";
			}
			else
			{
				hr = (measurePeriod - mod)/60;
				sampleInterval = "00:"+getFormattedValue(hr)+":"+getFormattedValue(mod);
			}
			return sampleInterval;
		}
		else	// Hour, minute, sec
		{
			long hourMod = measurePeriod%3600;
			if(hourMod == 0)
			{	
				sampleInterval = getFormattedValue(measurePeriod/3600)+":00:00";
			}
			else
			{	
				hr = (measurePeriod - hourMod)/ 3600;
				long minMod = hourMod % 60;
				if(minMod == 0)
				{
					sampleInterval = getFormattedValue(hr)+":"+getFormattedValue(hourMod/60)+":00";
				}
				else
				{
					sampleInterval = getFormattedValue(hr)+":"+getFormattedValue((hourMod - minMod)/60)+":"+ getFormattedValue(minMod);
				}
			}
		}
		return sampleInterval;
	}	
	/**
	 * Pads 0 to 9 with a leading zero, e.g. 7 becomes "07"; larger values are printed in full.
	 */
	private String getFormattedValue(long num)
	{
		if(num < 10)
			return ("0"+num);
		else
			return (String.valueOf(num));
	}
	/**
	 * Calls run directly, so the loop runs on the calling thread with a fixed host and port.
	 */
	public static void main(String[] s)
	{
		SybCollectorThread sybThread = new SybCollectorThread("192.168.10.235","5002");
		sybThread.run();
	}
}
