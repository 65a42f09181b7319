/*
 * Collects SAP CCMS monitoring data through JCo function calls and caches it in static tables
 * keyed by server, so several objects that watch the same server share one collection per period.
 * setData opens a context, logs on to the XMI interface, lists the monitors of one fixed monitor
 * set, and walks each monitor's tree. For each tree node it fetches a performance value or a
 * status message and stores strings of the form "instance#..." under the monitor's name. getData,
 * getValue and getStatus later copy those tables under the shared syncString2 lock and keep only
 * the entries whose instance prefix matches this object's instanceName. main calls setData in an
 * endless loop with a three-second pause.
 */
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class EgSapGenericJco3Test extends AsAbapJco3Base
{
	private boolean isBapiLoggedIn = false;
	/**
	 * Holds, per thisServer, the time in milliseconds of the last collection as a Long. setData
	 * compares against it to decide whether to collect again or reuse the cached tables.
	 */
	private static Hashtable ht_lastTime = new Hashtable();

	/**
	 * Per thisServer, a Hashtable from monitor name to an ArrayList of
	 * "instance#objectName|shortName|value" strings, filled by populateMonValuesFromTree.
	 */
	protected static Hashtable ht_ht_monValues = new Hashtable();
	/**
	 * Per thisServer, a Hashtable from monitor name to an ArrayList of "instance#message" strings,
	 * built from the status message nodes.
	 */
	protected static Hashtable ht_ht_StatusValues = new Hashtable();
	/**
	 * Written when a logon fails, and otherwise only when sapVersion is non-empty.
	 */
	protected static Hashtable ht_sapVersion = new Hashtable();
	/**
	 * Per thisServer, whether the last logon succeeded. At the end of setData it decides
	 * isDynamicInfoTest, even for callers that skipped collecting.
	 */
	protected static Hashtable ht_testStatus = new Hashtable();
	protected static Hashtable errCodeTbl;
	/**
	 * Maps each targetHost to its own lock object, so collections for one host run one at a time
	 * while other hosts proceed in parallel.
	 */
	private static Hashtable syncHash = new Hashtable();
	/**
	 * new String makes syncString and syncString2 two distinct monitors. With plain literals both
	 * would be the same interned "SAP" object and would block each other. This one guards only the
	 * creation of syncHash entries.
	 */
	private static final String syncString = new String("SAP");
	/**
	 * Guards every read and write of the shared per-server tables below, in this class's methods.
	 */
	private static final String syncString2 = new String("SAP");
	private static final ArrayList perfAttrList = new ArrayList();

	static
	{
		// Monitors whose performance attributes are collected
		perfAttrList.add("Background Processing");
		perfAttrList.add("Buffers");
		perfAttrList.add("Communications");
		perfAttrList.add("Database");
		perfAttrList.add("Enqueue");
		perfAttrList.add("Entire System");
		perfAttrList.add("Spool System");
		perfAttrList.add("System Configuration");

	}
	private String sapVersion = "";

	/**
	 * Used both to list the monitors in getMonitors and as MS_NAME when a monitor tree is
	 * requested, so the two calls refer to the same set.
	 */
	private final static String MON_SET_NAME = "SAP CCMS Monitor Templates";

	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	private Properties connProps;

	//Status Messages Types Values
	// 100 - Performance Attribute
	// 110 - Text Attribute
	// 111 - Text Attribute
	// 101 - Message Log Attribute
	// 102 - Status Messages Types

	public EgSapGenericJco3Test(String args[])
	{
		super(args);
		fixedTestPeriod = true;
		printOut("INFO : SAP connection identifying string, thisServer = " +
							 thisServer);
		printOut("INFO : Log name of ExampleMonitor user in SAP, eGSapXMIUser = " +
							 eGSapXMIUser);
		// getData, getValue and cloneHashtable compare instanceName, ignoring case, with the text
		// before '#' in each stored entry.
		instanceName = getInstanceName();
	}

	/**
	 * Returns false when the destination or the BAPI_XMI_LOGON function cannot be obtained, or
	 * when execution throws; the exception is logged. setData calls this after the context begins
	 * and before any monitor call, and returns early on false.
	 */
	boolean logonToXMI()
	{

		if (getDestination(destName) == null)
		{
			return false;
		}

		JCoFunction bapi_xmi_logon = getFunction("BAPI_XMI_LOGON");

		if (bapi_xmi_logon == null)
		{
			return false;
		}

		boolean success = false;

		try
		{
			bapi_xmi_logon.getImportParameterList().setValue("EXTCOMPANY", "ExampleCorp");
			bapi_xmi_logon.getImportParameterList().setValue("EXTPRODUCT", "ExampleMonitor");
			bapi_xmi_logon.getImportParameterList().setValue("INTERFACE", "XAL");
			bapi_xmi_logon.getImportParameterList().setValue("VERSION", "1.0");
			executeFunction(bapi_xmi_logon, true);

			printOut("INFO : Logged onto XAL interface");
			success = true;
		}

		catch (Exception e)
		{
			printOut("Exception while trying to logon to XMI interface : " +
					 e.toString());
			logToErrorFile("ERROR", entity,
						   "Exception while trying to logon to XMI interface : " +
						   e.toString());
			printOut(com.eg.EgInstallInfo.getStackTraceAsString(e));

		}

		return success;
	}

	protected void setData()
	{

		// Start time for the total duration printed at the end. It includes any wait for the host
		// lock.
		long tmt = System.currentTimeMillis();

		long lasttime = tmt;
		// Double-checked lookup. Hashtable.get is itself synchronized, and the second check under
		// syncString stops two threads from installing different lock objects for the same host.
		String mySyncString = (String) syncHash.get(targetHost);

		if (mySyncString == null)
		{
			synchronized (EgSapGenericJco3Test.syncString)
			{
				mySyncString = (String) syncHash.get(targetHost);
				if (mySyncString == null)
				{
					// new String gives a lock object held only by this table, so it cannot
					// coincide with other code that synchronizes on an interned string with the
					// same text.
					syncHash.put(targetHost, new String(targetHost));
					mySyncString = (String) syncHash.get(targetHost);
				}
			}
		}

		// The host lock is held for the whole collection. A second caller for the same host waits,
		// then usually finds ht_lastTime fresh and skips collecting.
		synchronized (mySyncString)
		{

			isDynamicInfoTest = false;
			long now = System.currentTimeMillis();
			Long longTime = null;

			try
			{
				longTime = (Long) ht_lastTime.get(thisServer);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// longTime is null the first time

			long lastHashTime = 0;

			// On the first call there is no entry, so lastHashTime stays 0 and diff equals the
			// current epoch time, which forces a collection.
			if (longTime != null)
			{
				lastHashTime = longTime.longValue();
			}

			long diff = now - lastHashTime;
			// true means the cached tables are recent enough to reuse; false means collect now.
			boolean sapdatastatus = true;

			// Example: measurePeriod 60000 needs at least 54000 ms. A diff of 55000 collects, and
			// a diff of 30000 reuses the cache. The timestamp is stamped before collecting starts.
			if (diff >= 0.9 * measurePeriod)
			{
				sapdatastatus = false;
				final long myNow = now;
				synchronized (EgSapGenericJco3Test.syncString2)
				{

					try
					{
						ht_lastTime.put(thisServer, new Long(myNow));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						printOut("ERROR : ht_lasttime put exception " + e.toString());
						return;
					}
				}
			}

			printOut("sapdatastatus:" + sapdatastatus);

			if (!sapdatastatus)
			{

				long tmtYc = System.currentTimeMillis();
				// Start empty. If logon fails, these replace this server's cached tables, so
				// readers find no data instead of the previous period's values.
				Hashtable lht_ht_monValues = new Hashtable();
				Hashtable lht_ht_StatusValues = new Hashtable();
				try
				{

					final long myStartTime = System.currentTimeMillis();
					this.isBapiLoggedIn = false;
					// A fresh session id is set before the context thread starts with code 1. Both
					// the failure path and the success path end it with code 2 and then call
					// endSession.
					setSessID();
					runThread(new ContextManager(this, sessID, destName, 1), "Begin Context");

					if (!logonToXMI())
					{
						synchronized (EgSapGenericJco3Test.syncString2)
						{
							try
							{
								ht_ht_monValues.put(thisServer, lht_ht_monValues);
								ht_ht_StatusValues.put(thisServer, lht_ht_StatusValues);
								ht_sapVersion.put(thisServer, new String(sapVersion));
								// The time is refreshed even after a failed logon, so the next
								// attempt again waits about one period.
								ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
							}
							catch (Exception e)
							{
								printOut("Exception while setting data values (after logon error) : " + e.toString());
								logToErrorFile("ERROR", entity,
										   "Exception while setting data values (after logon error) : " +
										   e.toString());

							}
						}
						// With false stored, the check at the end of setData leaves
						// isDynamicInfoTest false.
						ht_testStatus.put(thisServer, new Boolean(false));
						runThread(new ContextManager(this, sessID, destName, 2), "End Context");
						endSession();
						return;
					}

					ht_testStatus.put(thisServer, new Boolean(true));

					if (isDebugOn)
					{
						printOut("Tracing - - after export param list " + (System.currentTimeMillis() - tmtYc) +
							 " ms.");
						printOut("Repository creation and BAPI_XMI_LOGON took " + (System.currentTimeMillis() - myStartTime) +
							 "ms.");
					}

					// getMonitors returns null on any failure. Then no monitor is read, but logoff
					// and the end of the context still run.
					JCoTable monitors = getMonitors();
					printOut("Tracing - - after getMonitors CCMS Monitor set " + (System.currentTimeMillis() - tmtYc) +
							 " ms.");

					if (monitors != null)
					{
						int count = monitors.getNumRows();

						for (int i = 0; i < count; i++)
						{
							// The value is read from the table's current row, which getMonitors
							// set to 0. The row pointer moves once per pass, whether or not the
							// MONI_NAME is empty.
							final String monName = monitors.getString("MONI_NAME");

							if (monName != null && monName.length() > 0)
							{
								if (isDebugOn)
								{
									printOut("Trying to get data from monitor " + " tree root : " +
									monName);
								}
								// Each call replaces this monitor's lists in the shared per-server
								// tables and keeps the entries of other monitors.
								populateMonValuesFromTree(monName);
							}
							monitors.nextRow();
						}
					}

					// Logoff comes before the context ends, while the session is still open.
					final boolean loggedOff = logoffFromXMI();
					printOut("Logging off from XMI status : " + loggedOff);

					runThread(new ContextManager(this, sessID, destName, 2), "End Context");
					endSession();
					if (isDebugOn)
					{
						printOut("Tracing - - after CCMS Monitor set " + (System.currentTimeMillis() - tmtYc));
					}

					if (isDebugOn)
					{
						printOut("Tracing - - after release " + (System.currentTimeMillis() - tmtYc));
						printOut("Tracing printing mon values for instance ..." + thisServer + " " + instanceName);
					}

					// Print the collected monitor and status values

					lht_ht_monValues = (Hashtable) ht_ht_monValues.get(thisServer);
					// Only prints, per monitor, the lists that populateMonValuesFromTree stored
					// for this server.
					if (lht_ht_monValues != null)
					{
						final Enumeration keys = lht_ht_monValues.keys();

						while (keys.hasMoreElements())
						{
							final String monitor_nameShrt = (String) keys.nextElement();
							printOut("Monitor Values. key ( " + monitor_nameShrt + " ) Value = " +
								 (ArrayList) lht_ht_monValues.get(monitor_nameShrt));
						}
					}
					lht_ht_StatusValues = (Hashtable) ht_ht_StatusValues.get(thisServer);
					if (lht_ht_StatusValues != null)
					{
						final Enumeration keys = lht_ht_StatusValues.keys();

						while (keys.hasMoreElements())
						{
							final String monitor_nameShrt = (String) keys.nextElement();
							printOut("Status Values. key ( " + monitor_nameShrt + " ) Value =  " +
								 (ArrayList) lht_ht_StatusValues.get(monitor_nameShrt));
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Stamped again after collecting, so the next period is counted from the end of
				// this collection, not from its start.
				synchronized (EgSapGenericJco3Test.syncString2)
				{
					try
					{
						ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return;
					}
				}
			}

			// Runs whether or not this call collected, so a caller that skipped collection takes
			// the logon status recorded by the last collector for thisServer.
			final Boolean testRun = (Boolean) ht_testStatus.get(thisServer);
			if (testRun != null && testRun.booleanValue())
			{
				isDynamicInfoTest = true;
			}
		}

		lasttime = System.currentTimeMillis();
		if (isDebugOn)
		{
			printOut("setData took " + (lasttime - tmt) + "ms.");
		}
		return;
	}

	// Returns a table of monitor names that belong to the monitor set
	// SAP CCMS Monitor Templates

	private JCoTable getMonitors()
	{
		// Every failure returns null. On success it returns the MONITOR_NAMES table with its row
		// pointer set to 0, which the loop in setData needs because it reads the current row and
		// then advances.
		final long tmt = System.currentTimeMillis();

		JCoFunction bapi_system_mon_getlist = null;

		try
		{
			bapi_system_mon_getlist = getFunction("BAPI_SYSTEM_MON_GETLIST");
		}
		catch (Exception e)
		{
			printOut("BAPI_SYSTEM_MON_GETLIST not found in SAP.");
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MON_GETLIST not found in SAP " + e.toString());
			e.printStackTrace();
			return null;
		}

		// Every monitoring BAPI in this class is called with eGSapXMIUser as the external user.
		bapi_system_mon_getlist.getImportParameterList().setValue("EXTERNAL_USER_NAME", this.eGSapXMIUser);
		JCoStructure moniSet = bapi_system_mon_getlist.getImportParameterList().getStructure("MONI_SET_NAME");

		if (moniSet == null)
		{
			printOut("ERROR : MONI_SET_NAME structure null");
			return null;
		}
		else
		{
			moniSet.setValue("NAME", EgSapGenericJco3Test.MON_SET_NAME);
		}
		try
		{
			executeFunction(bapi_system_mon_getlist, true);
			JCoTable table = bapi_system_mon_getlist.getTableParameterList().getTable("MONITOR_NAMES");
			if (table == null)
			{
				printOut("Could not obtain monitor_names table");
				return null;
			}
			else
			{
				table.setRow(0);
			}

			if (isDebugOn)
			{
				printOut("getMonitorsForSet [MON_GETLIST] for set 'SAP CCMS Monitor Templates' took " +
						 (System.currentTimeMillis() - tmt) + "ms.");
			}
			return table;
		}
		catch (Exception e)
		{
			printOut("Error getting monitors : " + e.toString());
			logToErrorFile("ERROR", entity, "Error getting monitors : " + e.toString());
			e.printStackTrace();
			return null;
		}
	}

	//This method populates the monitor values and status values for this server

	private void populateMonValuesFromTree(final String monitor_name)
	{
		// If any call in the try block fails, count stays 0 and empty lists are still stored for
		// this monitor, replacing its previous values.
		final long tmt = System.currentTimeMillis();

		JCoFunction bapi_system_mon_gettree = null;
		try
		{
			bapi_system_mon_gettree = getFunction("BAPI_SYSTEM_MON_GETTREE");
		}
		catch (Exception e)
		{
			printOut("Error while executing BAPI_SYSTEM_MON_GETTREE : " + e.toString());
			logToErrorFile("ERROR", entity, "Error while executing BAPI_SYSTEM_MON_GETTREE : " + e.toString());
			e.printStackTrace();
			return;
		}

		if (bapi_system_mon_gettree == null)
		{
			printOut("Error : Could not create function BAPI_SYSTEM_MON_GETTREE");
			return;
		}

		ArrayList values = new ArrayList();
		ArrayList valuesList = new ArrayList();

		int count = 0;
		JCoTable table = null;

		// Set from perfAttrList once the tree call succeeds. For other monitors, class 100 nodes
		// are skipped.
		boolean performanceAttribute = false;

		try
		{
			bapi_system_mon_gettree.getImportParameterList().setValue("EXTERNAL_USER_NAME", this.eGSapXMIUser);
			JCoStructure monitor = bapi_system_mon_gettree.getImportParameterList().getStructure("MONITOR_NAME");
			monitor.setValue("MONI_NAME", monitor_name);
			monitor.setValue("MS_NAME", EgSapGenericJco3Test.MON_SET_NAME);
			executeFunction(bapi_system_mon_gettree, true);

			table = bapi_system_mon_gettree.getTableParameterList().getTable("TREE_NODES");
			printOut("Time taken to get monitor tree [MON_GETTREE] for monitor " + monitor_name + " is " + (System.currentTimeMillis() - tmt) + "ms.");
			performanceAttribute = perfAttrList.contains(monitor_name);
			// If TREE_NODES came back null, this throws inside the try, so count stays 0 and the
			// loop below does not run.
			count = table.getNumRows();
		}
		catch (Exception e)
		{
			printOut("Exception while trying to get monitor tree: " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
			e.printStackTrace();
		}

		for (int i = 0; i < count; i++)
		{
			// Values are read from the table's current row. Every path through the loop body, the
			// skips included, calls nextRow once, so the row pointer stays in step with i.
			final String msegname = table.getString("MSEGNAME");

			if (msegname == null)
			{
				table.nextRow();
				continue;
			}
			final String id = msegname.trim();
			// The instance part is taken from index 9 on, so trimmed names shorter than 10
			// characters have none and are skipped. Example: "SEGMENT01host_01" gives "host_01".
			if (id == null || id.length() < 10)
			{
				table.nextRow();
				continue;
			}
			final String monitorInstance = id.substring(9);
			final String mt_class = table.getString("MTCLASS");

			final String mbean_name = table.getString("OBJECTNAME");
			final String ty = table.getString("MTNAMESHRT");

			// Class 100 marks a performance node and 102 a status message node. Nodes of any other
			// class, 101, 110 and 111 included, are not recorded.
			boolean bPerformanceAttribute = isPerformanceAttribute(mt_class);
			boolean bStatusMessageAttribute = isStatusMessageAttribute(mt_class);

			if (bPerformanceAttribute)
			{
				if (performanceAttribute)
				{
					String value = getPerfValueForTID(table.getString("MTSYSID"),
						table.getString("MTMCNAME"),
						table.getString("MTNUMRANGE"),
						table.getString("MTUID"),
						table.getString("MTCLASS"),
						table.getString("MTINDEX"),
						table.getString("EXTINDEX"), ty, monitor_name);

					// The prefix before '#' is removed by getData, which returns
					// "objectName|shortName|value" only to the matching instance.
					values.add(monitorInstance + "#" + mbean_name + "|" + table.getString("MTNAMESHRT") + "|" + value);
				}
			}
			else if (bStatusMessageAttribute)
			{
				String messageValue = getStatusMessageValue(table.getString("MTSYSID"),
					table.getString("MTMCNAME"),
					table.getString("MTNUMRANGE"),
					table.getString("MTUID"),
					table.getString("MTCLASS"),
					table.getString("MTINDEX"),
					table.getString("EXTINDEX"), ty, monitor_name);
				// Stored as "instance#text", where the text comes from getStatusMessageValue and
				// may be "".
				valuesList.add(monitorInstance + "#" + messageValue);
			}

			table.nextRow();
		}

		Hashtable lht_ht_monValues = null;
		Hashtable lht_ht_StatusValues = null;

		try
		{
			// The existing per-server table is reused, so monitors handled earlier in the same run
			// keep their entries. A new table is made only when none exists.
			lht_ht_monValues = (Hashtable) ht_ht_monValues.get(thisServer);
			lht_ht_StatusValues = (Hashtable) ht_ht_StatusValues.get(thisServer);
		}
		catch (Exception e)
		{
			printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
			lht_ht_monValues = null;
			lht_ht_StatusValues = null;
		}
		if (lht_ht_monValues == null)
		{
			lht_ht_monValues = new Hashtable();
		}

		if (lht_ht_StatusValues == null)
		{
			lht_ht_StatusValues = new Hashtable();
		}

		lht_ht_monValues.put(monitor_name, values);
		lht_ht_StatusValues.put(monitor_name, valuesList);

		synchronized (EgSapGenericJco3Test.syncString2)
		{

			try
			{
				ht_ht_monValues.put(thisServer, lht_ht_monValues);
				ht_ht_StatusValues.put(thisServer, lht_ht_StatusValues);
				printOut("Updated monitor values and status values for server " + thisServer);
				// An empty version leaves any earlier value in ht_sapVersion in place.
				if (sapVersion != null && sapVersion.length() > 0)
				{
					ht_sapVersion.put(thisServer, sapVersion);
				}
			}
			catch (Exception e)
			{
				printOut("Exception while storing measures for " + thisServer + " : " + e.toString());
				logToErrorFile("ERROR", "Exception while storing measures for " + thisServer,
						   e.toString());

			}
		}    //synchronized
	}


	//Method is for getting a list of data for a monitor

	protected ArrayList getData(final String monitorName)
	{
		// Returns null when no table, no data for this server, or no entry for monitorName exists.
		// Otherwise the list is cloned under the lock, and the filtering below works on that
		// snapshot outside the lock. If the try block throws, tempNames stays empty and an empty
		// list is returned.
		ArrayList names = new ArrayList();
		ArrayList tempNames = new ArrayList();

		synchronized (EgSapGenericJco3Test.syncString2)
		{
			try
			{
				if (ht_ht_monValues == null)
				{
					return null;
				}

				Hashtable lht_ht_monValues = (Hashtable) ht_ht_monValues.get(thisServer);
				if (lht_ht_monValues == null || lht_ht_monValues.size() == 0)
				{
					//if it doesn't have any data, report it and return null
					printOut("No data for " + entity);
					return null;
				}

				ArrayList temp_monValues = (ArrayList) lht_ht_monValues.get(monitorName);
				if (temp_monValues == null)
				{
					return null;
				}
				tempNames = (ArrayList) temp_monValues.clone();

			}
			catch (Exception e)
			{
				printOut("Exception in getData : " + e.toString());
			}

		}

		String name1;
		int indx = -1;
		String inst1;
		int size = tempNames.size();

		for (int i = 0; i < size; i++)
		{

			name1 = (String) tempNames.get(i);

			// Entries without '#' are kept whole. Example: with instanceName "host_01",
			// "HOST_01#obj|CPU|12.5" becomes "obj|CPU|12.5", and "host_02#obj|CPU|3" is dropped.
			indx = name1.indexOf("#");
			if (indx < 0)
			{
				names.add(name1);
				continue;
			}
			else
			{
				inst1 = name1.substring(0, indx);
			}

			if (instanceName.equalsIgnoreCase(inst1))
			{
				names.add(name1.substring(indx + 1));
			}

		}
		if (isDebugOn)
		{
			printOut(entity + " Instance is " + instanceName + " Got data for monitor " + monitorName + " : " + names);
		}
		return names;
	}


	//Returns a copy of the hashtable holding only the values of this instance

	public Hashtable cloneHashtable(Hashtable hshtable)
	{
		// For each key, keeps the entries in the same way getData does and strips the "instance#"
		// prefix into new lists, leaving the input table unchanged. It takes no lock itself;
		// getStatus calls it while holding syncString2. The values must be ArrayLists of Strings.
		Hashtable returnVal = new Hashtable();
		Enumeration keys = hshtable.keys();

		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			ArrayList tempNames = (ArrayList) hshtable.get(key);
			ArrayList names = new ArrayList();
			String name1;
			int indx = -1;
			String inst1;
			int size = tempNames.size();

			for (int i = 0; i < size; i++)
			{

				name1 = (String) tempNames.get(i);

				indx = name1.indexOf("#");
				if (indx < 0)
				{
					names.add(name1);
					continue;
				}
				else
				{
					inst1 = name1.substring(0, indx);
				}

				if (instanceName.equalsIgnoreCase(inst1))
				{
					names.add(name1.substring(indx + 1));
				}
			}
			returnVal.put(key, names);
		}
		return returnVal;
	}

	//Method is for getting the status table

	protected Hashtable getStatus()
	{

		synchronized (EgSapGenericJco3Test.syncString2)
		{
			// Returns null only when the static table is null. Otherwise the result is a new
			// Hashtable, so callers can change it without affecting the cache.
			if (ht_ht_StatusValues == null)
			{
				return null;
			}

			// This check looks at the entry for this server, so an empty table is returned when
			// this server has no values yet.
			if (ht_ht_StatusValues.get(thisServer) == null)
			{
				return new Hashtable();
			}
			return cloneHashtable((Hashtable) ht_ht_StatusValues.get(thisServer));
		}

	}

	public ArrayList getValue(final String monitorName)
	{
		// Works like getData, but over the status message table. It returns null when this server
		// or this monitor has no status entries.
		ArrayList names = new ArrayList();
		ArrayList tempNames = new ArrayList();

		synchronized (EgSapGenericJco3Test.syncString2)
		{
			try
			{
				if (ht_ht_StatusValues == null)
				{
					return null;
				}

				Hashtable lht_ht_StatusValues = (Hashtable) ht_ht_StatusValues.get(thisServer);
				if (lht_ht_StatusValues == null || lht_ht_StatusValues.size() == 0)
				{
					printOut("No value");
					return null;
				}

				ArrayList temp_monValues = null;

				try
				{
					temp_monValues = (ArrayList) lht_ht_StatusValues.get(monitorName);
					if (temp_monValues == null)
					{
						return null;
					}
					tempNames = (ArrayList) temp_monValues.clone();
				}
				catch (Exception e)
				{
					printOut("Exception in getValue(): " + e.toString());
				}
			}
			catch (Exception e)
			{
				printOut("Exception in getValue() : " + e.toString());
			}
		}
		String name1;
		int indx = -1;
		String inst1;
		int size = tempNames.size();
		for (int i = 0; i < size; i++)
		{
			name1 = (String) tempNames.get(i);
			indx = name1.indexOf("#");
			if (indx < 0)
			{
				names.add(name1);
				continue;
			}
			else
			{
				inst1 = name1.substring(0, indx);
			}
			if (instanceName.equalsIgnoreCase(inst1))
			{
				names.add(name1.substring(indx + 1));
			}
		}
		return names;
	}

	protected String getSapVersion()
	{
		// Returns null when no version has been recorded for thisServer.
		synchronized (EgSapGenericJco3Test.syncString2)
		{
			printOut("htsapversion: '" + ht_sapVersion + "'");
			if (ht_sapVersion == null)
			{
				return null;
			}
			else
			{
				return (String) ht_sapVersion.get(thisServer);
			}
		}
	}

	// This method formats the values depending on the number of decimals specified

	private String formatValue(String actualVal, String format)
	{
		// Reads actualVal as a digit string with implied decimals and inserts a point. "12345"
		// with "2" gives "123.45". "5" with "3" is padded to "005", insertIndex is 0, and the
		// result is "0.005". A format of "0" or less returns the value unchanged, and a null
		// argument returns null.
		String VALUE = actualVal;
		String finalValue = null;

		if (actualVal != null && format != null)
		{
			// Integer.parseInt throws NumberFormatException when format is not a number. In
			// getPerfValueForTID that lands in its catch, which leaves the raw value in place.
			int decimals = Integer.parseInt(format);
			if (decimals > 0)
			{
				int ActualLength = VALUE.length();
				if (decimals > ActualLength)
				{
					for (int i = 0; i < decimals - ActualLength; i++)
					{
						VALUE = "0" + VALUE;
					}
				}

				int insertIndex = VALUE.length() - decimals;
				if (insertIndex == 0)
				{
					finalValue = "0." + VALUE;
				}
				else
				{
					finalValue = VALUE.substring(0, insertIndex) + "." + VALUE.substring(insertIndex);
				}
			}
			else
			{
				return finalValue = VALUE;
			}
			return finalValue;
		}
		else
		{
			return null;
		}
	}


	private String getPerfValueForTID(final String mtSysID,
									  final String mtMCName,
									  final String mtNumRange,
									  final String mtUID,
									  final String mtClass,
									  final String mtIndex,
									  final String extIndex,
									  final String mtNameShrt,
									  final String monitor_name)
	{
		// Returns "" when the function is missing or execution fails. Otherwise it returns the raw
		// ALRELEVVAL, reformatted with the element's DECIMALS when getPerfPropsForTID succeeds.
		// Each performance node costs two function calls.
		final long tmt = System.currentTimeMillis();

		String finalValue = "";

		final JCoFunction bapi_system_mte_getperfcurval = getFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");

		if (bapi_system_mte_getperfcurval == null)
		{
			printOut("BAPI_SYSTEM_MTE_GETPERFCURVAL not found in SAP.");
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFCURVAL not found in SAP");
			return "";
		}

		bapi_system_mte_getperfcurval.getImportParameterList().setValue("EXTERNAL_USER_NAME", this.eGSapXMIUser);

		// The seven TID fields copied from the tree node identify the element whose current value
		// is read.
		final JCoStructure tidPerf = bapi_system_mte_getperfcurval.getImportParameterList().getStructure("TID");

		tidPerf.setValue("MTSYSID", mtSysID);
		tidPerf.setValue("MTMCNAME", mtMCName);
		tidPerf.setValue("MTNUMRANGE", mtNumRange);
		tidPerf.setValue("MTUID", mtUID);
		tidPerf.setValue("MTCLASS", mtClass);
		tidPerf.setValue("MTINDEX", mtIndex);
		tidPerf.setValue("EXTINDEX", extIndex);

		try
		{
			executeFunction(bapi_system_mte_getperfcurval, true);
		}
		catch (Exception e)
		{
			printOut("Exception while executing getPerfValueForTID : " + e.toString());
			return "";
		}

		try
		{
			JCoStructure perf = bapi_system_mte_getperfcurval.getExportParameterList().getStructure("CURRENT_VALUE");
			final String value = perf.getString("ALRELEVVAL");
			finalValue = value;
			String[] values = getPerfPropsForTID(mtSysID, mtMCName, mtNumRange, mtUID, mtClass, mtIndex, extIndex,
				mtNameShrt);
			if (values != null)
			{
				// Index 9 of the properties array holds DECIMALS.
				finalValue = formatValue(value, values[9]);
			}
		}
		catch (Exception e)
		{
			printOut("BAPI_SYSTEM_MTE_GETPERFCURVAL : " + e.toString());
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFCURVAL : " + e.toString());
			e.printStackTrace();
		}
		if (isDebugOn)
		{
			printOut("getPerfValueForTID for monitor name " + monitor_name + " and mtNameshrt " + mtNameShrt +
					 "  returning " + finalValue + " and took " +
					 (System.currentTimeMillis() - tmt) + "ms.");
		}
		return finalValue;
	}

	//This method returns the properties of a Performance Attribute

	private String[] getPerfPropsForTID(final String mtSysID,
										final String mtMCName,
										final String mtNumRange,
										final String mtUID,
										final String mtClass,
										final String mtIndex,
										final String extIndex,
										final String mtNameShrt)

	{

		// Slots: 0 value type, 1 threshold direction, 2 to 5 the four thresholds, 6 and 7 message
		// class and id, 8 unit, 9 decimals. Returns null when the function is missing, execution
		// fails, or reading the properties throws.
		String values[] = new String[10];

		JCoFunction bapi_system_mte_getperfprop = getFunction("BAPI_SYSTEM_MTE_GETPERFPROP");

		if (bapi_system_mte_getperfprop == null)
		{
			printOut("BAPI_SYSTEM_MTE_GETPERFPROP not found in SAP.");
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFPROP not found in SAP");
			return null;
		}

		bapi_system_mte_getperfprop.getImportParameterList().setValue("EXTERNAL_USER_NAME", this.eGSapXMIUser);

		JCoStructure tidPerf = bapi_system_mte_getperfprop.getImportParameterList().
							   getStructure("TID");

		tidPerf.setValue("MTSYSID", mtSysID);
		tidPerf.setValue("MTMCNAME", mtMCName);
		tidPerf.setValue("MTNUMRANGE", mtNumRange);
		tidPerf.setValue("MTUID", mtUID);
		tidPerf.setValue("MTCLASS", mtClass);
		tidPerf.setValue("MTINDEX", mtIndex);
		tidPerf.setValue("EXTINDEX", extIndex);

		try
		{

			executeFunction(bapi_system_mte_getperfprop, true);

		}
		catch (Exception e)
		{
			printOut("Exception while executing getPerfPropsForTID " + e.toString());
			return null;
		}

		try
		{
			JCoStructure pro = bapi_system_mte_getperfprop.getExportParameterList().getStructure("PROPERTIES");

			values[0] = pro.getString("RELVALTYPE");

			values[1] = pro.getString("THRESHDIR");
			values[2] = pro.getString("TRESHG2Y");
			values[3] = pro.getString("TRESHY2R");
			values[4] = pro.getString("TRESHY2G");
			values[5] = pro.getString("TRESHR2Y");

			values[6] = pro.getString("MSGCLASS");
			values[7] = pro.getString("MSGID");

			values[8] = pro.getString("VALUNIT");

			values[9] = pro.getString("DECIMALS");

			return values;

		}
		catch (Exception e)
		{
			printOut("BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
			e.printStackTrace();
		}
		return null;
	}

	//This method gets the Status Message values

	private String getStatusMessageValue(final String mtSysID,
										 final String mtMCName,
										 final String mtNumRange,
										 final String mtUID,
										 final String mtClass,
										 final String mtIndex,
										 final String extIndex,
										 final String mtNameShrt,
										 final String monitor_name)
	{
		// Returns "" on any lookup or execution failure. Otherwise the result is the MSG text when
		// non-empty, with "Ok" appended when SMSGVALUE is "1" or "0". Example: MSG "" and value
		// "1" give "Ok", MSG "Running" and "0" give "RunningOk", and value "2" gives just the MSG
		// text.
		final long tmt = System.currentTimeMillis();
		final JCoFunction bapi_system_mte_getsmvalue = getFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
		String finalValue = "";

		if (bapi_system_mte_getsmvalue == null)
		{
			return "";
		}

		bapi_system_mte_getsmvalue.getImportParameterList().setValue("EXTERNAL_USER_NAME", this.eGSapXMIUser);

		final JCoStructure tid = bapi_system_mte_getsmvalue.getImportParameterList().
								 getStructure("TID");

		if (tid == null)
		{
			return "";
		}

		tid.setValue("MTSYSID", mtSysID);
		tid.setValue("MTMCNAME", mtMCName);
		tid.setValue("MTNUMRANGE", mtNumRange);
		tid.setValue("MTUID", mtUID);
		tid.setValue("MTCLASS", mtClass);
		tid.setValue("MTINDEX", mtIndex);
		tid.setValue("EXTINDEX", extIndex);

		try
		{

			executeFunction(bapi_system_mte_getsmvalue, true);

		}
		catch (Exception e)
		{
			printOut("Exception while executing executeFunction : " + e.toString());
			return "";
		}

		String messageText = null;
		String vSMsgValue = null;

		try
		{
			JCoStructure tidR = bapi_system_mte_getsmvalue.getExportParameterList().getStructure("VALUE");

			if (tidR == null)
			{
				return "";
			}

			vSMsgValue = tidR.getString("SMSGVALUE");
			messageText = tidR.getString("MSG");
		}
		catch (Exception e)
		{
			printOut("BAPI_SYSTEM_MTE_GETSMVALUE : " + e.toString());
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETSMVALUE : " + e.toString());
			e.printStackTrace();
			return "";
		}

		if (messageText != null && messageText.length() != 0)
		{
			finalValue = messageText;
		}
		if (vSMsgValue != null)
		{
			if (vSMsgValue.equals("1") || vSMsgValue.equals("0"))
			{
				finalValue = finalValue + "Ok";
			}
		}

		if (isDebugOn)
		{
			printOut("getStatusMessageValue [MTE_GETSMVALUE] for monitor name " + monitor_name +
					 " and mtNameShrt " + mtNameShrt + " returning " + finalValue + " and took " +
					 (System.currentTimeMillis() - tmt) + "ms.");
		}
		return finalValue;
	}

	/**
	 * Each predicate returns false for a null or empty MTCLASS and otherwise compares it with
	 * fixed class codes. populateMonValuesFromTree calls only isPerformanceAttribute and
	 * isStatusMessageAttribute.
	 */
	private boolean isPerformanceAttribute(String mtClass)
	{
		if (mtClass == null || mtClass.length() == 0)
		{
			return false;
		}
		return mtClass.equals("100");
	}

	private boolean isMessageLogAttribute(String mtClass)
	{
		if (mtClass == null || mtClass.length() == 0)
		{
			return false;
		}
		return mtClass.equals("101");
	}

	private boolean isStatusMessageAttribute(String mtClass)
	{
		if (mtClass == null || mtClass.length() == 0)
		{
			return false;
		}
		return mtClass.equals("102");
	}

	private boolean isTextAttribute(String mtClass)
	{
		if (mtClass == null || mtClass.length() == 0)
		{
			return false;
		}
		// Text attributes have two codes, 110 and 111.
		return mtClass.equals("110") || mtClass.equals("111");
	}

	public static void main(String[] args)
	{

		// The argument after the first "-password" is replaced by EgCrypt.decrypt of it before the
		// constructor reads args.
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equalsIgnoreCase("-password"))
			{
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}

		EgSapGenericJco3Test obj = new EgSapGenericJco3Test(args);

		// The loop never ends. Between collections, setData reuses the cached data until about 90
		// percent of measurePeriod has passed, and an InterruptedException is ignored so the loop
		// keeps going.
		while (true)
		{
			obj.setData();
			obj.printOut("Waiting 3 seconds");
			try
			{
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
			}
		}

	}
}
