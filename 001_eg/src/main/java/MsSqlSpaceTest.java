/*
 * Gathers SQL Server database space and log-size figures and reports them as measures, one row per
 * database or per size entry. The constructor reads and normalises the parameters and connects to
 * master once. computeMeasures runs each cycle: it checks the server version once, builds a fresh
 * MsSqlDbStats, and on Windows fills log sizes from perfmon counters through getLogFile or from
 * the stats object. It then adds rows whose shape depends on measureCount and a second, one-time
 * version check. startTime, the one-time flags and the cached egPerfUtil carry over between calls,
 * and stopTest releases egPerfUtil.
 */
import com.eg.EgTesterInfo;
import com.eg.IPV6Helper;
import com.egurkha.util.EgJNIUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A class to handle SQL Server space related information.It connects to the SQL
 * Server data base and computes the different attributes.
 * 
 */
public class MsSqlSpaceTest extends GenericTest {
	private boolean isNTLMv2 = false;

	private String user;

	private String passwd;

	private String dbName;

	private String instance = null;
	
	/**
	 * The constructor overwrites this default and puts "none" back when the parameter is absent.
	 */
	private String domain = "none";

	private String ssl = "false";

	private String excludeDb = "none";

	private long startTime;

	String sysOS = null;

	public String[] instanceName;

	private static final String firstobj = "MSSQL$";

	private static final String restobj = ":Databases";

	/**
	 * Used as-is for a default instance; computeMeasures rewrites it once for a named instance.
	 */
	private String counterObj = "SQLServer:Databases";

	/**
	 * Only one counter is requested, so each result row from getCounterValue is read at column 0.
	 */
	private static String[] counterNames = { "Log File(s) Size (KB)" };

	private boolean isvalidTest = false;

	private EgJNIUtil egPerfUtil = null;

	private boolean isvalidTestVer = false;

	/**
	 * Guards the product-version check in computeMeasures, which is separate from the
	 * isValidCheckDone guard on the server-version check.
	 */
	private boolean validCheckDone = false;

	private boolean usePerfmon = true;

	public String useoption = "";

	private Properties infoProperties;

	private boolean isAboveSql2000 = false;

	/**
	 * Once set, checkVersion is not called again, so isAboveSql2000 keeps its first result for the
	 * life of the object.
	 */
	private boolean isValidCheckDone = false;

	private boolean isMessageLogged = false;

	/**
	 * Creates a new MsSqlSpaceTest object.
	 * 
	 * @param args
	 *            a <code>String[]</code> value
	 */
	public MsSqlSpaceTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");
		excludeDb = getValueForParam("excludedb");
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
		String isPerfValue = getValueForParam("usePerfmon");
		// When the OS name is missing the constructor returns here, so no connection is made and
		// useoption keeps its empty default.
		sysOS = System.getProperty("os.name");
		if (sysOS == null) {
			logToErrorFile("Error", "MsSqlSpaceTest.constructor",
					"Operating System Name not Found");
			return;
		}
		sysOS = sysOS.trim().toUpperCase();
		if (domain == null) {
			domain = "none";
		}
		// The literals "NULL" and "none" (any case) are treated the same as no password and become
		// an empty string.
		if (passwd == null || passwd.equalsIgnoreCase("NULL")
				|| passwd.equalsIgnoreCase("none")) {
			passwd = "";
		}
		String isntlmv2 = getValueForParam("isntlmv2");
		if (isntlmv2 != null
				&& (isntlmv2.trim().equalsIgnoreCase("true")
						|| isntlmv2.trim().equalsIgnoreCase("yes") || isntlmv2
						.trim().equalsIgnoreCase("y"))) {
			isNTLMv2 = true;
		} else {
			isNTLMv2 = false;
		}
		// Only "y" and "yes" are rewritten to "true"; any other value, such as "true" or "false",
		// is passed on unchanged.
		if (ssl != null
				&& (ssl.trim().equalsIgnoreCase("y") || ssl.trim()
						.equalsIgnoreCase("yes"))) {
			ssl = "true";
		}
		if ((isPerfValue != null)
				&& (isPerfValue.trim().equalsIgnoreCase("false") || isPerfValue
						.trim().equalsIgnoreCase("no"))) {
			usePerfmon = false;
		}
		// Baseline for the DBCC update interval measured in computeMeasures.
		startTime = System.currentTimeMillis();
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
		// The returned option string is kept and later passed to checkVersion.
		useoption = ConnectionManager.establishConnection(this.entity,
				targetHost, user, passwd, instance, "master", portNo, ssl,
				isNTLMv2, domain, super.debug);
		infoProperties = ConnectionManager.getProperties(user, passwd, domain,
				isNTLMv2);
	}

	/**
	 * The class calls the MsSqlDbStats class methods for measure calculation.
	 * 
	 * @param params
	 *            a <code>Hashtable</code> value
	 */
	public void computeMeasures(Hashtable params) {
		MsSqlDbStats dbStat = null;
		String version = "";

		if (!isValidCheckDone) {
			isAboveSql2000 = ConnectionManager.checkVersion(this.entity,
					targetHost, useoption, infoProperties, super.debug);
			isValidCheckDone = true;
		}
		// On servers below the supported version, the message is logged only once, but every call
		// still returns here without measures.
		if (!isAboveSql2000) {
			if (!isMessageLogged) {
				isMessageLogged = true;
				logToErrorFile("Info :",
						" MsSqlSpaceTest support from MsSql server 2005 onwards ",
						targetHost);
			}
			isNewDynamicInfoTest = true;
			return;
		}
		if (!isvalidTest) {
			// For example, instance "INST1" gives "MSSQL$INST1:Databases"; "default" and "none"
			// keep "SQLServer:Databases".
			if (!instance.equalsIgnoreCase("default")
					&& !instance.equalsIgnoreCase("none")) {
				counterObj = firstobj + instance + restobj;
			}
			isvalidTest = true;
		}

		try {
			// A new stats object is created on each call and closed at the end of the method.
			dbStat = new MsSqlDbStats(targetHost, portNo, "master", user,
					passwd, domain, instance, ssl, isNTLMv2);
			if (excludeDb != null)
				dbStat.setExcludeDb(excludeDb);
			Hashtable dbLog = new Hashtable();
			EgTesterInfo tInfo = new EgTesterInfo("agent");
			double tInterval = tInfo.getDbccupdateinterval();
			double curr = System.currentTimeMillis();

			// The interval setting is in hours, so 2 becomes 7,200,000 ms. A value of 0 or less
			// never triggers an update.
			if (tInterval > 0) {
				tInterval = tInterval * 60 * 60 * 1000;
			}
			double diff = curr - startTime + 0.0;

			// When the interval has elapsed, the timer restarts so that the next update waits
			// another full interval.
			if (tInterval > 0 && tInterval <= diff) {
				dbStat.dbccUpdate = true;
				startTime = System.currentTimeMillis();
			} else {
				dbStat.dbccUpdate = false;
			}

			// Log sizes are gathered only when the local OS name starts with "WIN"; otherwise no
			// log table is set.
			if (sysOS.trim().startsWith("WIN")) {
				if (dbStat.executeLogSpace()) {
					int len = dbStat.dbNames.length;
					instanceName = new String[len];
					for (int inum = 0; inum < len; inum++) {
						instanceName[inum] = dbStat.dbNames[inum];
					}
					// Perfmon counters are looked up per database name, so the copied name array
					// becomes the list of counter instances.
					if (usePerfmon) {
						dbLog = getLogFile(instanceName);
					} else {
						dbLog = dbStat.getLogFile(instance);
					}

					if (dbLog != null && dbLog.size() > 0) {
						dbStat.setLogTable(dbLog);
					}
				}
			}

			// Runs on the first call only, so isvalidTestVer keeps its first result.
			if (!validCheckDone) {
				HashMap versionTable = new HashMap();
				validCheckDone = true;
				versionTable = dbStat.getVersion(true);
				if (versionTable != null && versionTable.get("productSeries") != null) {
					version = (String) versionTable.get("productSeries");
				}
				// "10.50.1600" matches and disables the extra columns, while "10.50.2500" or
				// "11.0" does not match and enables them.
				if (version.trim().startsWith("9.")
						|| version.trim().startsWith("8.")
						|| version.trim().startsWith("10.0")
						|| version.indexOf("10.50.1") > -1) {
					System.out
							.println("MsSqlSpace test will support from"
									+ " Microsoft sql server 2008 R2(SP1) onwards");
					isvalidTestVer = false;
				} else {
					isvalidTestVer = true;
				}
			}

			if (dbStat.executeDbSpace()) {
				ArrayList dbDetail;
				ArrayList dbSizeDetail;
				Hashtable timeStampTable = new Hashtable();

				// The per-entry size details are fetched only when they will be used below.
				if (measureCount > 6 && isvalidTestVer) {
					timeStampTable = dbStat.getDbSpacedetails();
				}

				int len = dbStat.dbNames.length;

				for (int i = 0; i < len; i++) {
					dbDetail = dbStat.getDbSpaceStats(dbStat.dbNames[i]);
					boolean isAdd = true;
					// With more than six measures, each database row needs four extra values,
					// filled with -5 when no size details exist.
					if (measureCount > 6) {
						if (!isvalidTestVer) {
							dbDetail.add(new Double(-5));
							dbDetail.add(new Double(-5));
							dbDetail.add(new Double(-5));
							dbDetail.add(new Double(-5));
							addNewMeasure(dbStat.dbNames[i] + ":Summary",
									dbDetail);
						} else {
						
							dbSizeDetail = (ArrayList) timeStampTable
									.get(dbStat.dbNames[i]);
							if(dbSizeDetail == null)
							{
								dbDetail.add(new Double(-5));
								dbDetail.add(new Double(-5));
								dbDetail.add(new Double(-5));
								dbDetail.add(new Double(-5));
								addNewMeasure(dbStat.dbNames[i] + ":Summary",
										dbDetail);
							}
							else
								for (int inum = 0; inum < dbSizeDetail.size(); inum++) {
								Hashtable dbSize = (Hashtable) dbSizeDetail
										.get(inum);
								// The loop keeps the last key enumerated: with a one-key table
								// this is that key, and with several it is whichever key the
								// Hashtable yields last.
								Enumeration enum1 = dbSize.keys();
								String timeStr = "";
								while (enum1.hasMoreElements()) {
									timeStr = (String) enum1.nextElement();
								}
								ArrayList sizeinfo = (ArrayList) dbSize
										.get(timeStr);
								if (sizeinfo != null) {
									Double capsize = (Double) sizeinfo.get(0);
									Double freesize = (Double) sizeinfo.get(1);
									// For example, a capacity of 200 and free space of 50 give a
									// used size of 150 and a used percentage of 75.
									double usedsize = capsize - freesize;
									double usedsper = usedsize / capsize * 100;
									ArrayList dbsummary = (ArrayList) dbDetail
											.clone();
									ArrayList entryDetail = new ArrayList();
									// The database's summary row is added once, just before its
									// first size entry, and uses a clone so dbDetail itself is not
									// extended.
									if (isAdd) {
										isAdd = false;
										dbsummary.add(new Double(-5));
										dbsummary.add(new Double(-5));
										dbsummary.add(new Double(-5));
										dbsummary.add(new Double(-5));
										addNewMeasure(dbStat.dbNames[i]
												+ ":Summary", dbsummary);
									}
									// Each entry row has six -5 values, then capacity, used size,
									// used percentage and the third value from sizeinfo, and is
									// keyed by the entry's own key.
									entryDetail.add(new Double(-5));
									entryDetail.add(new Double(-5));
									entryDetail.add(new Double(-5));
									entryDetail.add(new Double(-5));
									entryDetail.add(new Double(-5));
									entryDetail.add(new Double(-5));
									entryDetail.add(sizeinfo.get(0));
									entryDetail.add(new Double(usedsize));
									entryDetail.add(new Double(usedsper));
									entryDetail.add(sizeinfo.get(2));
									addNewMeasure(timeStr, entryDetail);
								}
							}
						}
					} else {
						addNewMeasure(dbStat.dbNames[i], dbDetail);
					}
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :", entity
					+ " computeMeasures targetHost :" + targetHost
					+ " reportingName :" + reportingName + " Port :" + portNo
					+ " Instance : " + instance, e.toString());
			e.printStackTrace();
			dbStat.close();
		}
		dbStat.close();
	}

	/**
	 * Get counter values for monitors.(Eg: log size for sql server monitor)
	 * 
	 * @param recvObj
	 *            a <code>String[]</code> value
	 * @return a <code>Hashtable</code> value
	 */
	public Hashtable getLogFile(String[] recvObj) {
		String instance = null;
		Double temp = new Double(-5.0);

		Hashtable statsList = new Hashtable();
		double[][] logresult = null;
		try {
			// With an agent the counters are read locally. Agentless mode reads them from
			// targetHost through perfmon after resolving the NetBIOS name. If neither applies,
			// logresult stays null.
			if (!meAgentless) {
				if (egPerfUtil == null) {
					egPerfUtil = new EgJNIUtil();
				}
				logresult = egPerfUtil.getCounterValue(counterObj, recvObj,
						counterNames);

			} else if (isPerfmon) {
				checkNbt();
				if (nbtName == null) {
					errorMsg = "Failed to get the NETBios name for  "
							+ reportingName;
					setErrorMessage(errorMsg);
					stopTest();
					return statsList;
				}
				if (egPerfUtil == null) {
					EgJNIUtil.isHostAvailable(nbtName);
					egPerfUtil = new EgJNIUtil();
				}
				logresult = egPerfUtil.getCounterValue(counterObj, recvObj,
						counterNames, targetHost, "perfmon");
			}
			// An empty result stops the test and releases the counter helper, so the next call
			// creates it again.
			if (logresult == null || logresult.length == 0) {
				stopTest();
				return statsList;
			}
			int size = logresult.length;
			// Row index matches the index in recvObj. A negative reading such as -1 is stored as
			// -5.0, while 1024 is stored as 1024.0.
			for (int index = 0; index < size; index++) {
				temp = new Double(-5.0);
				instance = recvObj[index];
				if (!(logresult[index][0] < 0)) {
					temp = new Double(logresult[index][0]);
				}
				statsList.put(instance, temp);
			}
		} catch (Exception e) {
			System.out
					.println("[MsSqlSpaceTest] Exception occured while calling getLogFile "
							+ e);
		}
		return statsList;
	}
	
	/**
	 * Stops and drops the counter helper so getLogFile builds a new one next time, and clears the
	 * cached database names.
	 */
	public void stopTest(){
		if(egPerfUtil != null){
			egPerfUtil.stop();
		}
		egPerfUtil = null;
		instanceName = null;
	}
	

	/**
	 * Test method.
	 * 
	 * @param argv
	 *            a <code>String[]</code> value
	 */
	public static void main(String[] argv) {
		String[] obj1 = argv;
		Hashtable result = new Hashtable();
		// Builds the test from the command-line arguments and runs a single measurement cycle.
		MsSqlSpaceTest dbSpaceObj = new MsSqlSpaceTest(obj1);
		dbSpaceObj.computeMeasures(result);
	}
}
