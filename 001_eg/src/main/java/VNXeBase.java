/*
 * Serves as the shared base for tests that query a VNXe storage array through the uemcli
 * command-line tool: it holds the connection settings, builds the uemcli command prefix, and keeps
 * two static tables, VNXE_1600_CMDS and VNXE_3200_CMDS, that map metric keys to uemcli arguments.
 * The constructor has to run first, because it reads the parameters, sets the timeout, builds
 * cmdPath and fills the tables and the shared fieldSep. timeConvertion reads the array clock into
 * a [from, to] window one test period long, and getUpdateVnxTime slides that window forward. The
 * other helpers parse "key = value" and "sp | value" output lines, map status text to codes, round
 * values and rank rows into top-10 fieldSep lines, with -5 as the fallback value.
 */
import com.egurkha.util.EgSorter;
import com.egurkha.util.EgUtilities;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Subclasses get the CLI command prefix, the per-model command tables and the parsing helpers from
 * here; the protected fields are set once in the constructor and read afterwards.
 */
public class VNXeBase extends GenericTest
{
	/**
	 * Created in the constructor and used by timeConvertion to run uemcli and collect its output
	 * and error lines.
	 */
	EgUtilities egu = null;
	
	/**
	 * Fallback value returned by the parsing helpers when a line does not have the expected shape
	 * or its value does not parse as a number.
	 */
	protected static final double DEFAULT_MINUS_FIVE = -5.0;
	/**
	 * 1024^3 = 1073741824; KB_TO_GB below is 1024^2 = 1048576, because a value that is already in
	 * KB needs one fewer factor of 1024.
	 */
	protected static final double BYTES_TO_GB = 1024.0*1024.0*1024.0;
	protected static final double KB_TO_GB = 1024.0*1024.0;
	protected static final double KB_TO_MB = 1024.0;
	protected static final double MICROSEC_TO_MILLISEC = 1000.0;
	/**
	 * 3600 seconds in an hour; unlike the constants above this one is an instance field, not
	 * static.
	 */
	protected final long SECONDS_TO_HOURS = 1 * 60 * 60;

	protected static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	/**
	 * Shared by every instance and used only to stamp the time on printOut lines, for example
	 * "05/03/21 02:15:07 PM".
	 */
	protected static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Static and starts empty; the first constructor to find it empty fills it from EgTesterInfo,
	 * and getDDHT and getHistDDValues use it to join and split name, type and value.
	 */
	protected static String fieldSep = new String("");
	/**
	 * Lock object that guards the one-time setup of fieldSep.
	 */
	protected static String sync0 = new String("x");

	protected String 	spaIP 		= "";
	protected String 	username 	= "";
	protected String 	password 	= "";
	protected String 	cliPath	= "";
	protected String 	sysOS = "";
	protected String	strTimeout = "";
	/**
	 * Timeout in seconds for a uemcli run. It defaults to 300 and the constructor overrides it
	 * with the "timeout" parameter when that parses as a long.
	 */
	protected long 	tmp_timeout	= (5 * 60);
	/**
	 * Test frequency in whole minutes. timeConvertion and getUpdateVnxTime recompute it on every
	 * call, so its value reflects the last of those calls.
	 */
	protected int egTestFreq = 0;

	/**
	 * Both tables are static, so all instances share them. The constructor calls put for the same
	 * keys each time it runs, which overwrites the entries and leaves the contents unchanged after
	 * the first construction.
	 */
	protected static final Hashtable VNXE_1600_CMDS = new Hashtable();
	protected static final Hashtable VNXE_3200_CMDS = new Hashtable();

	protected String vnxeVersion = null;

	/**
	 * Full uemcli prefix with the device, user and password; cmdPathDebug below is the same string
	 * except that it carries EgCrypt.encrypt(password), and only that variant is printed.
	 */
	protected String cmdPath = null;
	protected String cmdPathDebug = null;

	protected ArrayList vnxESysTimeList = new ArrayList();

	// True when the key before "=", after any "N:" record prefix, is exactly "id"
	protected static boolean isIdLine(String line)
	{
		// A null line throws here; a line with no "=" has no key and is rejected.
		int eq = line.indexOf("=");
		if(eq < 0)
		{
			return false;
		}
		String key = line.substring(0, eq);
		// lastIndexOf returns -1 when there is no ":", so the whole key is kept. For example, "1:
		// id = 42" gives the key "  id " and then "id", so the result is true, while "ID = 42" and
		// "idx = 1" give false because the comparison is case-sensitive and exact.
		key = key.substring(key.lastIndexOf(":") + 1).trim();
		return key.equals("id");
	}
		
	/**
	 * Reads the test parameters, derives the timeout and OS-specific uemcli prefix, sets the
	 * shared field separator once and loads both command tables. The order matters: cliPath,
	 * spaIP, username and password must be read before cmdPath is built.
	 */
	public VNXeBase(String[] cmdargs) 
	{
		super(cmdargs);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		fixedTestPeriod = true;
		
		egu = EgUtilities.createInstance(true);

		spaIP = targetHost;
		username = getValueForParam("username");
		password = getValueForParam("password");
		cliPath = getValueForParam("unisphere_cli_path");
		strTimeout = getValueForParam("timeout");
		vnxeVersion = getValueForParam("vnxe_Version");

		// A missing or blank timeout falls back to 1 * 60 * 5 = 300 seconds, the same value the
		// field starts with.
		if(strTimeout == null  || strTimeout.trim().length() == 0)
		{
			tmp_timeout = 1 * 60;
			tmp_timeout *= 5;
		}
		else
		{
			try
			{
				// For example, "120" gives a 120-second timeout. A non-numeric value such as "2m"
				// is logged and falls back to 300.
				tmp_timeout = Long.parseLong(strTimeout);
			}
			catch(Exception ex)
			{
				putErrorMessageToLogfile("constructor===>timeout");
				tmp_timeout = 1 * 60;
				tmp_timeout *= 5;
				ex.printStackTrace();
			}
		}

		// A null targetHost becomes "", so the command prefix still builds, although the -d
		// argument is then empty.
		if(spaIP == null)
		spaIP = "";

		// If os.name is missing, the constructor returns here. On that path cmdPath and
		// cmdPathDebug stay null, fieldSep is not set up, and the command tables are not filled by
		// this construction.
		sysOS = System.getProperty("os.name");
		if(sysOS == null)
		{
			putErrorMessageToLogfile("Operating System Name not Found");
			return;
		}
		sysOS = sysOS.trim().toUpperCase();
		// Only OS names that start with "WIN" after upper-casing, such as "Windows 10", take this
		// branch; every other OS takes the "/" branch below.
		if(sysOS.trim().startsWith("WIN"))
		{
			char cpath = '/';
			char base = '\\';
			cliPath.replace(cpath, base);

			if(!cliPath.endsWith("\\"))
			cliPath = cliPath + "\\";

			// The executable path is wrapped in double quotes so that a Windows install directory
			// with spaces stays one argument.
			cmdPath = "\"" + cliPath + "uemcli" + "\"" + " -d " + spaIP + " -u " + username + " -p " + password;
			cmdPathDebug = "\"" + cliPath + "uemcli" + "\"" + " -d " + spaIP + " -u " + username + " -p " + EgCrypt.encrypt(password);

			printOut("Command line path for Windows OS : " + cmdPathDebug);
		}
		else
		{
			// On non-Windows systems the path is used unquoted and a trailing "/" is added when
			// missing, for example "/opt/cli" becomes "/opt/cli/uemcli".
			char cpath = '\\';
			char base = '/';
			cliPath.replace(cpath, base);
			if(!cliPath.endsWith("/"))
			cliPath = cliPath + "/";

			cmdPath = cliPath + "uemcli" + " -d " + spaIP + " -u " + username + " -p " + password;
			cmdPathDebug = cliPath + "uemcli" + " -d " + spaIP + " -u " + username + " -p " + EgCrypt.encrypt(password);

			printOut("Command line path for Linux OS : " + cmdPathDebug);
		}

		// Double-checked setup: the unsynchronized test skips the lock once fieldSep is set, and
		// the second test inside the lock stops two constructors running at the same time from
		// both querying EgTesterInfo.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
				{
					EgTesterInfo eti = new EgTesterInfo("agent");
					fieldSep = eti.getDDSeparator1();
				}
			}
		}

	// The keys name what a test measures; each value is the uemcli object path plus its action and
	// options, to be used after the command prefix. Entries with "/metrics/value/rt" ask for one
	// real-time sample with "-interval 5 -count 1", while "/metrics/value/hist" entries read
	// stored history.
	VNXE_1600_CMDS.put("battery", "/env/bat show -detail");
	VNXE_1600_CMDS.put("cacheCleanPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.cleanPages show -interval 5 -count 1");
	VNXE_1600_CMDS.put("cacheDirtyPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.dirtyPages show -interval 5 -count 1");
	VNXE_1600_CMDS.put("cacheFlushedBlocksRate", "/metrics/value/rt -path sp.*.blockCache.global.summary.flushedBlocksRate show -interval 5 -count 1");
	VNXE_1600_CMDS.put("cacheFlushesRate", "/metrics/value/rt -path sp.*.blockCache.global.summary.flushesRate show -interval 5 -count 1");
	VNXE_1600_CMDS.put("cacheFreePages", "/metrics/value/rt -path sp.*.blockCache.global.summary.freePages show -interval 5 -count 1");
	VNXE_1600_CMDS.put("cacheMaxPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.maxPages show -interval 5 -count 1");
	VNXE_1600_CMDS.put("cacheReadHits", "/metrics/value/hist -path sp.*.blockCache.global.summary.readHitsRate show ");
	VNXE_1600_CMDS.put("cacheReadMisses", "/metrics/value/hist -path sp.*.blockCache.global.summary.readMissesRate show ");
	VNXE_1600_CMDS.put("cacheWriteHits", "/metrics/value/hist -path sp.*.blockCache.global.summary.writeHitsRate show ");
	VNXE_1600_CMDS.put("cacheWriteMisses", "/metrics/value/hist -path sp.*.blockCache.global.summary.writeMissesRate show ");
	VNXE_1600_CMDS.put("cacheDirtyBytes", "/metrics/value/hist -path sp.*.blockCache.global.summary.dirtyBytes show ");
	VNXE_1600_CMDS.put("cpuUtilization", "/metrics/value/hist -path sp.*.cpu.summary.utilization show ");
	VNXE_1600_CMDS.put("cpuUptime", "/metrics/value/rt -path sp.*.cpu.uptime show -interval 5 -count 1");
	VNXE_1600_CMDS.put("spTemperature", "/metrics/value/rt -path sp.*.platform.storageProcessorTemperature show -interval 5 -count 1");
	VNXE_1600_CMDS.put("diskShow", "/env/disk show -detail");
	VNXE_1600_CMDS.put("diskWriteBytes", "/metrics/value/hist -path sp.*.physical.disk.*.writeBytesRate show ");
	VNXE_1600_CMDS.put("diskReadBytes", "/metrics/value/hist -path sp.*.physical.disk.*.readBytesRate show ");
	VNXE_1600_CMDS.put("diskWrites", "/metrics/value/hist -path sp.*.physical.disk.*.writesRate show ");
	VNXE_1600_CMDS.put("diskReads", "/metrics/value/hist -path sp.*.physical.disk.*.readsRate show ");
	VNXE_1600_CMDS.put("diskTotalCalls", "/metrics/value/hist -path sp.*.physical.disk.*.totalCallsRate show ");
	VNXE_1600_CMDS.put("diskResponseTime", "/metrics/value/hist -path sp.*.physical.disk.*.responseTime show ");
	VNXE_1600_CMDS.put("diskServiceTime", "/metrics/value/hist -path sp.*.physical.disk.*.serviceTime show ");
	VNXE_1600_CMDS.put("dpe", "/env/dpe show -detail");
	VNXE_1600_CMDS.put("eventCritical", "/event/log show ");
	VNXE_1600_CMDS.put("eventError", "/event/log show ");
	VNXE_1600_CMDS.put("eventWarning", "/event/log show ");
	VNXE_1600_CMDS.put("ethernet", "/net/port/eth show -detail");
	VNXE_1600_CMDS.put("ethernetByteIn", "/metrics/value/hist -path sp.*.net.device.*.bytesInRate show ");
	VNXE_1600_CMDS.put("ethernetByteOut", "/metrics/value/hist -path sp.*.net.device.*.bytesOutRate show ");
	VNXE_1600_CMDS.put("ethernetPacketIn", "/metrics/value/hist -path sp.*.net.device.*.pktsInRate show ");
	VNXE_1600_CMDS.put("ethernetPacketOut", "/metrics/value/hist -path sp.*.net.device.*.pktsOutRate show ");
	VNXE_1600_CMDS.put("fan", "/env/fan show -detail");
	VNXE_1600_CMDS.put("fc", "/net/port/fc show -detail");
	VNXE_1600_CMDS.put("fcFEReadBytes", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.readBytesRate show ");
	VNXE_1600_CMDS.put("fcFEWriteBytes", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.writeBytesRate show ");
	VNXE_1600_CMDS.put("fcFEReads", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.readsRate show ");
	VNXE_1600_CMDS.put("fcFEWrites", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.writesRate show ");
	VNXE_1600_CMDS.put("host", "/remote/host show -detail");
	VNXE_1600_CMDS.put("initiator", "/remote/initiator show -detail");
	VNXE_1600_CMDS.put("ioModule", "/env/iomodule show -detail");
	VNXE_1600_CMDS.put("iscsi", "/net/iscsi/node show -detail");
	VNXE_1600_CMDS.put("iscsiFEReads", "/metrics/value/hist -path sp.*.iscsi.fePort.*.readsRate show ");
	VNXE_1600_CMDS.put("iscsiFEWrites", "/metrics/value/hist -path sp.*.iscsi.fePort.*.writesRate show ");
	VNXE_1600_CMDS.put("iscsiFEReadBytes", "/metrics/value/hist -path sp.*.iscsi.fePort.*.readBytesRate show ");
	VNXE_1600_CMDS.put("iscsiFEWriteBytes", "/metrics/value/hist -path sp.*.iscsi.fePort.*.writeBytesRate show ");
	VNXE_1600_CMDS.put("lun", "/stor/prov/luns/lun show -detail");
	VNXE_1600_CMDS.put("lunResponseTime", "/metrics/value/hist -path sp.*.storage.lun.*.responseTime show ");
	VNXE_1600_CMDS.put("lunQueueLength", "/metrics/value/hist -path sp.*.storage.lun.*.queueLength show ");
	VNXE_1600_CMDS.put("lunReads", "/metrics/value/hist -path sp.*.storage.lun.*.readsRate show ");
	VNXE_1600_CMDS.put("lunWrites", "/metrics/value/hist -path sp.*.storage.lun.*.writesRate show ");
	VNXE_1600_CMDS.put("lunReadBytes", "/metrics/value/hist -path sp.*.storage.lun.*.readBytesRate show ");
	VNXE_1600_CMDS.put("lunWriteBytes", "/metrics/value/hist -path sp.*.storage.lun.*.writeBytesRate show ");
	VNXE_1600_CMDS.put("lunTotalCalls", "/metrics/value/hist -path sp.*.storage.lun.*.totalCallsRate show ");
	VNXE_1600_CMDS.put("memory", "/env/mm show -detail");
	VNXE_1600_CMDS.put("powerSupply", "/env/ps show -detail");
	VNXE_1600_CMDS.put("SAS", "/net/port/sas show -detail");
	VNXE_1600_CMDS.put("SP", "/env/sp show -detail");
	VNXE_1600_CMDS.put("SSD", "/env/ssd show -detail");
	VNXE_1600_CMDS.put("storagePool", "/stor/config/pool show -detail");
	VNXE_1600_CMDS.put("storageDG", "/stor/config/dg show -detail");
	VNXE_1600_CMDS.put("VM", "/virt/vmw/vm show -detail");
	VNXE_1600_CMDS.put("systemTime", "/sys/time show -detail");
	VNXE_1600_CMDS.put("cifsReadBytes", "/metrics/value/hist -path sp.*.cifs.global.basic.readBytesRate show ");
	VNXE_1600_CMDS.put("cifsReads", "/metrics/value/hist -path sp.*.cifs.global.basic.readsRate show ");
	VNXE_1600_CMDS.put("cifsTotalCalls", "/metrics/value/hist -path sp.*.cifs.global.basic.totalCallsRate show ");
	VNXE_1600_CMDS.put("cifsWriteBytes", "/metrics/value/hist -path sp.*.cifs.global.basic.writeBytesRate show ");
	VNXE_1600_CMDS.put("cifsWrites", "/metrics/value/hist -path sp.*.cifs.global.basic.writesRate show ");

	VNXE_1600_CMDS.put("nfsReadBytes", "/metrics/value/hist -path sp.*.nfs.basic.readBytesRate show ");
	VNXE_1600_CMDS.put("nfsReads", "/metrics/value/hist -path sp.*.nfs.basic.readsRate show ");
	VNXE_1600_CMDS.put("nfsWriteBytes", "/metrics/value/hist -path sp.*.nfs.basic.writeBytesRate show ");
	VNXE_1600_CMDS.put("nfsWrites", "/metrics/value/hist -path sp.*.nfs.basic.writesRate show ");
	VNXE_1600_CMDS.put("nfsTotalCalls", "/metrics/value/hist -path sp.*.nfs.totalCallsRate show ");


	/******************************* 3200 ***********************************/
	VNXE_3200_CMDS.put("battery", "/env/bat show -detail"); 
	// The 3200 table uses the same keys as the 1600 table, but many metric paths differ: for
	// example, readHitsRate, writesRate and bytesInRate in the 1600 table become readHits, writes
	// and bytesIn here.
	VNXE_3200_CMDS.put("cacheCleanPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.cleanPages show -interval 5 -count 1"); 
	VNXE_3200_CMDS.put("cacheDirtyPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.dirtyPages show -interval 5 -count 1");
	VNXE_3200_CMDS.put("cacheFlushedBlocksRate", "/metrics/value/rt -path sp.*.blockCache.global.summary.flushedBlocks show -interval 5 -count 1");
	VNXE_3200_CMDS.put("cacheFlushesRate", "/metrics/value/rt -path sp.*.blockCache.global.summary.flushes show -interval 5 -count 1");
	VNXE_3200_CMDS.put("cacheFreePages", "/metrics/value/rt -path sp.*.blockCache.global.summary.freePages show -interval 5 -count 1");
	VNXE_3200_CMDS.put("cacheMaxPages", "/metrics/value/rt -path sp.*.blockCache.global.summary.maxPages show -interval 5 -count 1");
	VNXE_3200_CMDS.put("cacheReadHits", "/metrics/value/hist -path sp.*.blockCache.global.summary.readHits show ");
	VNXE_3200_CMDS.put("cacheReadMisses", "/metrics/value/hist -path sp.*.blockCache.global.summary.readMisses show ");
	VNXE_3200_CMDS.put("cacheWriteHits", "/metrics/value/hist -path sp.*.blockCache.global.summary.writeHits show ");
	VNXE_3200_CMDS.put("cacheWriteMisses", "/metrics/value/hist -path sp.*.blockCache.global.summary.writeMisses show ");
	VNXE_3200_CMDS.put("cacheDirtyBytes", "/metrics/value/hist -path sp.*.blockCache.global.summary.dirtyBytes show ");
	VNXE_3200_CMDS.put("cpuUtilization", "/metrics/value/hist -path sp.*.cpu.summary.utilization show "); 
	VNXE_3200_CMDS.put("cpuUptime", "/metrics/value/rt -path sp.*.cpu.uptime show -interval 5 -count 1"); 
	VNXE_3200_CMDS.put("diskShow", "/env/disk show -detail");
	VNXE_3200_CMDS.put("diskWriteBytes", "/metrics/value/hist -path sp.*.physical.disk.*.writeBytes show ");
	VNXE_3200_CMDS.put("diskReadBytes", "/metrics/value/hist -path sp.*.physical.disk.*.readBytes show ");
	VNXE_3200_CMDS.put("diskWrites", "/metrics/value/hist -path sp.*.physical.disk.*.writes show ");
	VNXE_3200_CMDS.put("diskReads", "/metrics/value/hist -path sp.*.physical.disk.*.reads show ");
	VNXE_3200_CMDS.put("diskTotalCalls", "/metrics/value/hist -path sp.*.physical.disk.*.totalCalls show ");
	VNXE_3200_CMDS.put("diskResponseTime", "/metrics/value/hist -path sp.*.physical.disk.*.responseTime show ");
	VNXE_3200_CMDS.put("diskServiceTime", "/metrics/value/hist -path sp.*.physical.disk.*.serviceTime show"); 
	VNXE_3200_CMDS.put("dpe", "/env/dpe show -detail"); 
	// All three event keys map to the same "/event/log show" command, so telling critical, error
	// and warning entries apart has to happen on the output, not in the command.
	VNXE_3200_CMDS.put("eventCritical", "/event/log show");  
	VNXE_3200_CMDS.put("eventError", "/event/log show");  
	VNXE_3200_CMDS.put("eventWarning", "/event/log show");  
	VNXE_3200_CMDS.put("ethernet", "/net/port/eth show -detail");
	VNXE_3200_CMDS.put("ethernetByteIn", "/metrics/value/hist -path sp.*.net.device.*.bytesIn show ");
	VNXE_3200_CMDS.put("ethernetByteOut", "/metrics/value/hist -path sp.*.net.device.*.bytesOut show ");
	VNXE_3200_CMDS.put("ethernetPacketIn", "/metrics/value/hist -path sp.*.net.device.*.pktsIn show ");
	VNXE_3200_CMDS.put("ethernetPacketOut", "/metrics/value/hist -path sp.*.net.device.*.pktsOut show ");
	VNXE_3200_CMDS.put("fan", "/env/fan show -detail"); 
	VNXE_3200_CMDS.put("fc", "/net/port/fc show -detail"); 
	VNXE_3200_CMDS.put("fcFEReadBytes", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.readBytes show ");
	VNXE_3200_CMDS.put("fcFEWriteBytes", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.writeBytes show ");
	VNXE_3200_CMDS.put("fcFEReads", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.reads show ");
	VNXE_3200_CMDS.put("fcFEWrites", "/metrics/value/hist -path sp.*.fibreChannel.fePort.*.writes show ");
	VNXE_3200_CMDS.put("host", "/remote/host show -detail");
	VNXE_3200_CMDS.put("initiator", "/remote/initiator show -detail");
	VNXE_3200_CMDS.put("ioModule", "/env/iomodule show -detail");
	VNXE_3200_CMDS.put("iscsi", "/net/iscsi/node show -detail");
	VNXE_3200_CMDS.put("iscsiFEReads", "/metrics/value/hist -path sp.*.iscsi.fePort.*.reads show ");
	VNXE_3200_CMDS.put("iscsiFEWrites", "/metrics/value/hist -path sp.*.iscsi.fePort.*.writes show ");
	VNXE_3200_CMDS.put("iscsiFEReadBytes", "/metrics/value/hist -path sp.*.iscsi.fePort.*.readBytes show ");
	VNXE_3200_CMDS.put("iscsiFEWriteBytes", "/metrics/value/hist -path sp.*.iscsi.fePort.*.writeBytes show ");
	VNXE_3200_CMDS.put("lun", "/stor/prov/luns/lun show -detail"); 
	VNXE_3200_CMDS.put("lunResponseTime", "/metrics/value/hist -path sp.*.storage.lun.*.responseTime show ");
	VNXE_3200_CMDS.put("lunQueueLength", "/metrics/value/hist -path sp.*.storage.lun.*.queueLength show ");
	VNXE_3200_CMDS.put("lunReads", "/metrics/value/hist -path sp.*.storage.lun.*.reads show ");
	VNXE_3200_CMDS.put("lunWrites", "/metrics/value/hist -path sp.*.storage.lun.*.writes show ");
	VNXE_3200_CMDS.put("lunReadBytes", "/metrics/value/hist -path sp.*.storage.lun.*.readBytes show ");
	VNXE_3200_CMDS.put("lunWriteBytes", "/metrics/value/hist -path sp.*.storage.lun.*.writeBytes show ");
	VNXE_3200_CMDS.put("lunTotalCalls", "/metrics/value/hist -path sp.*.storage.lun.*.totalCalls show ");
	VNXE_3200_CMDS.put("memory", "/env/mm show -detail");
	VNXE_3200_CMDS.put("powerSupply", "/env/ps show -detail");
	VNXE_3200_CMDS.put("SAS", "/net/port/sas show -detail");
	VNXE_3200_CMDS.put("SP", "/env/sp show -detail");
	VNXE_3200_CMDS.put("SSD", "/env/ssd show -detail");
	VNXE_3200_CMDS.put("storagePool", "/stor/config/pool show -detail");
	VNXE_3200_CMDS.put("storageDG", "/stor/config/dg show -detail");
	VNXE_3200_CMDS.put("VM", "/virt/vmw/vm show -detail");
	VNXE_3200_CMDS.put("systemTime", "/sys/time show -detail");	
	
	VNXE_3200_CMDS.put("cifsReadBytes", "/metrics/value/hist -path sp.*.cifs.global.basic.readBytes show ");
	VNXE_3200_CMDS.put("cifsReads", "/metrics/value/hist -path sp.*.cifs.global.basic.reads show ");
	VNXE_3200_CMDS.put("cifsTotalCalls", "/metrics/value/hist -path sp.*.cifs.global.basic.totalCalls show ");
	VNXE_3200_CMDS.put("cifsWriteBytes", "/metrics/value/hist -path sp.*.cifs.global.basic.writeBytes show ");
	VNXE_3200_CMDS.put("cifsWrites", "/metrics/value/hist -path sp.*.cifs.global.basic.writes show ");

	VNXE_3200_CMDS.put("nfsReadBytes", "/metrics/value/hist -path sp.*.nfs.basic.readBytes show ");
	VNXE_3200_CMDS.put("nfsReads", "/metrics/value/hist -path sp.*.nfs.basic.reads show ");
	VNXE_3200_CMDS.put("nfsWriteBytes", "/metrics/value/hist -path sp.*.nfs.basic.writeBytes show ");
	VNXE_3200_CMDS.put("nfsWrites", "/metrics/value/hist -path sp.*.nfs.basic.writes show ");
	VNXE_3200_CMDS.put("nfsTotalCalls", "/metrics/value/hist -path sp.*.nfs.totalCalls show ");
	// Unlike the 1600 entry, this real-time path has no "-interval 5 -count 1" options.
	VNXE_3200_CMDS.put("spTemperature", "/metrics/value/rt -path sp.*.platform.storageProcessorTemperature show ");
	
	}

	/**
	 * Returns the second field of a two-field line as a double, for example "Size = 12.5" with "="
	 * gives 12.5. StringTokenizer treats every character of seperator as a delimiter and skips
	 * empty fields, so "a==3" still yields two tokens. A null line throws, because unlike
	 * getTokens there is no null check.
	 */
	protected double getTokensDouble(String line, String seperator)
	{
		StringTokenizer stk = new StringTokenizer(line, seperator);
		StringTokenizer stk1 = null;  
		String token = null;
		double tmp_token = DEFAULT_MINUS_FIVE; // -5

		// Any count other than two, such as "Name = a = b" or a line without the separator,
		// returns -5 without parsing.
		if(stk.countTokens() != 2)
			return tmp_token;
		try
		{
			token = stk.nextToken();
			token = stk.nextToken();
		}
		catch(Exception ex)
		{
			ex.printStackTrace(); 
			return tmp_token;
		}
		// A second field of only spaces, as in "Size = ", is turned into -5.0.
		if(token == null  || token.trim().length() == 0)
		{
			token = "-5.0";
		}

		try
		{
			// parseDouble accepts surrounding spaces, so " 12.5" parses; text such as "N/A" falls
			// back to -5.
			tmp_token = Double.parseDouble(token);
		}
		catch(Exception ex)
		{
			ex.printStackTrace(); 
			tmp_token = DEFAULT_MINUS_FIVE;
		}

		return tmp_token;
	}
	/**
	 * String version of getTokensDouble: returns the trimmed second field of a two-field line, or
	 * "-5" when the line is null, blank, has another field count, or its second field is only
	 * spaces. For example, "Time = 2021-... " style lines yield everything after "=" trimmed, as
	 * long as the value has no "=" of its own.
	 */
	protected String getTokens(String line, String seperator)
	{
		String token = "-5";

		// Checked before tokenizing, so a null line gives "-5" instead of throwing.
		if(line == null || line.trim().length() == 0)
			return token;
		
		StringTokenizer stk = new StringTokenizer(line, seperator);
		StringTokenizer stk1 = null;  
		token = "-5";

		// A value that contains the separator itself splits into more than two tokens and is
		// reported as "-5".
		if(stk.countTokens() != 2)
			return token;
		try
		{
			token = stk.nextToken();
			token = stk.nextToken();
			token = token.trim();
		}
		catch(Exception ex)
		{
			ex.printStackTrace(); 
			token = "-5";
		}
		// This guards against a second field of only whitespace, for example "Time = " gives "-5".
		if(token == null  || token.trim().length() == 0)
		token = "-5";

		return token;
	}

	/**
	 * Maps a power status to a code: "Powered on" 0, "Powered off" 1, "Suspended" 2
	 * (case-insensitive), anything else -1. A null status throws NullPointerException, unlike
	 * checkState, which returns -1 for null or blank.
	 */
	protected double checkStatus(String status)
	{
		double tmp_status = 0.0;

		if(status.equalsIgnoreCase("Powered on"))
		{
			tmp_status = 0.0;
		}
		else if(status.equalsIgnoreCase("Powered off"))
		{
			tmp_status = 1.0;
		}
		else if(status.equalsIgnoreCase("Suspended"))
		{
			tmp_status = 2.0;
		}
		else
		{
			tmp_status = -1.0;
		}
		return tmp_status;
	}

	/**
	 * Maps health text, matched case-insensitively and in full, to 0 through 7 in the order listed
	 * below, for example "Degraded/Warning (10)" gives 3.0. Null or blank input gives -1, and any
	 * other text, including a known label with extra spaces, gives -6.
	 */
	protected double checkState(String state)
	{
		double tmp_state = DEFAULT_MINUS_FIVE; // -5

		if(state == null || state.trim().length() == 0)
		return -1.0;

		if(state.equalsIgnoreCase("OK (5)"))
		{
			tmp_state = 0.0;
		}
		else if(state.equalsIgnoreCase("OK BUT (7)"))
		{
			tmp_state = 1.0;
		}
		else if(state.equalsIgnoreCase("Unknown (0)"))
		{
			tmp_state = 2.0;
		}
		else if(state.equalsIgnoreCase("Degraded/Warning (10)"))
		{
			tmp_state = 3.0;
		}
		else if(state.equalsIgnoreCase("Minor failure (15)"))
		{
			tmp_state = 4.0;
		}
		else if(state.equalsIgnoreCase("Major failure (20)"))
		{
			tmp_state = 5.0;
		}
		else if(state.equalsIgnoreCase("Critical failure (25)"))
		{
			tmp_state = 6.0;
		}
		else if(state.equalsIgnoreCase("Non-recoverable error (30)"))
		{
			tmp_state = 7.0;
		}
		else
		{
			// -6 keeps unrecognized text apart from blank input (-1) and from the -5 parse
			// fallback used elsewhere.
			tmp_state = -6.0;
		}

		return tmp_state;
	}

	/**
	 * Rounds to at most two decimals and removes exponent notation by formatting with "#.##" and
	 * parsing the result again. For example, 3.14159 gives 3.14, 1.2345E-5 gives 0.0 and 2.0 gives
	 * 2.0. NaN and infinities make the BigDecimal constructor throw, so they come back as 0.0.
	 */
	protected double removeExpAndRound(double tmp_value)
	{
		String stmp_value = "0.0";
		double tmp_double_value = 0.0;    // 0.0

		try
		{
			BigDecimal bd = new BigDecimal(tmp_value);
			tmp_double_value = bd.doubleValue();
			// US symbols keep "." as the decimal mark regardless of the default locale, so
			// parseDouble below can read the formatted text. DecimalFormat rounds half-even by
			// default, so 0.125 becomes "0.12".
			DecimalFormat dcf = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
			stmp_value = dcf.format(tmp_double_value).toString();
			try
			{
				tmp_double_value = Double.parseDouble(stmp_value);
			}
			catch(Exception ex)
			{
				stmp_value = "0.0";
				ex.printStackTrace();
				tmp_double_value = Double.parseDouble(stmp_value);
			}
		}
		catch(Exception ex)
		{
		   // stmp_value is still "0.0" when the failure happened before formatting, so this path
		   // returns 0.0.
		   tmp_double_value = Double.parseDouble(stmp_value);
		   ex.printStackTrace();
		}
		return tmp_double_value;
	}
	/**
	  * Reads the VNXe system time and returns it as [from, to], where "from" is
	  * the system time minus the test frequency in minutes and "to" is the system time.
	**/
	protected ArrayList timeConvertion()
	{
		// Returns [from, to] as "yyyy-MM-dd HH:mm:ss" strings, or an empty list when the command
		// fails, reports a known connection error, or its time text does not parse. Callers have
		// to check the size before reading the two elements.
		ArrayList tmpList = new ArrayList();
		try
		{
		String vnxeTime = null;
		String tempLine = null;
		String line = null;
		String command = null;	

				// Builds the same prefix as cmdPath in the constructor and appends the systemTime
				// arguments. The password is only encrypted in the printed copy.
				if(sysOS.trim().startsWith("WIN"))
				{
					command = "\"" + cliPath + "uemcli" + "\"" + " -d " + spaIP + " -u " + username + " -p " + password + " /sys/time show -detail";
					if(debug)
					printOut("\"" + cliPath + "uemcli" + "\"" + " -d " + spaIP + " -u " + username + " -p " + EgCrypt.encrypt(password) + " /sys/time show -detail");
				}
				else
				{
					command = cliPath + "uemcli" + " -d " + spaIP + " -u " + username + " -p " + password + " /sys/time show -detail";
					if(debug)
					printOut(cliPath + "uemcli" + " -d " + spaIP + " -u " + username + " -p " + EgCrypt.encrypt(password) + " /sys/time show -detail");
				}

				// Element 0 holds the output lines, element 1 the error lines
				ArrayList timeArray = egu.getExecOutputLines(command, tmp_timeout, command, "UTF-16");
				// Fewer than two result lists means there is no separate output and error part to
				// inspect, so no window is produced.
				if(timeArray == null || timeArray.isEmpty() || timeArray.size() < 2)
					return tmpList;

				ArrayList outputArrayList = (ArrayList) timeArray.get(0);
				ArrayList errorArrayList = (ArrayList) timeArray.get(1);

				// Error lines are only logged on this path and parsing of the output continues,
				// whereas empty output ends the call with an empty list.
				if( errorArrayList != null && !errorArrayList.isEmpty() && errorArrayList.size() > 0) 
				{
					printOut("[Error] OutputArrayList error line " + errorArrayList + " OutputArrayList lines " + outputArrayList, debug);
					putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorArrayList + " OutputArrayList lines " + outputArrayList);
					printOut("Error in execute commands", debug);
					putErrorMessageToLogfile("Error in execute commands");
					
				}
				else if(outputArrayList == null || outputArrayList.isEmpty() || outputArrayList.size() == 0)
				{
					printOut("[Error] OutputArrayList error line " + errorArrayList + " OutputArrayList lines " + outputArrayList, debug);
					putErrorMessageToLogfile("[Error] OutputArrayList error line " + errorArrayList + " OutputArrayList lines " + outputArrayList);
					printOut("Error in execute commands output null", debug);
					putErrorMessageToLogfile("Error in execute commands output null");
					
					return tmpList;
				}

				if( outputArrayList != null && !outputArrayList.isEmpty() && outputArrayList.size() > 0) 
				{
					int outLine = outputArrayList.size();
					String vmVersion = null;
					String remoteSystem  = null;
					for(int i = 0; i < outLine; i++)
					{
						line = (String)outputArrayList.get(i);

						if(line == null || line.trim().length() == 0)
							continue;

						line = line.trim();
						tempLine = line.toLowerCase();
						printOut("OutputLine-------> :" + line, debug);
						printOut("OutputTmpLine-------> :" + tempLine, debug);

						// Every line that contains "time" anywhere, in any case, overwrites
						// vnxeTime, so the last such line wins. A matching line that is not
						// exactly "key = value" sets "-5", which later fails to parse and yields
						// an empty list.
						if(tempLine.indexOf("time") > - 1)
						{
							vnxeTime = getTokens(line, "=");
							vnxeTime = vnxeTime.trim();
						}

						// These four messages are the CLI's own error texts; any one of them ends
						// parsing at once with an empty list, even if a time was already read.
						if(tempLine.startsWith("the system was unable to connect to the storage server"))
						{
							printOut(line);
							putErrorMessageToLogfile(line);
							return tmpList; 
						}
						
						if(tempLine.startsWith("you do not have access to perform the requested operation"))
						{
							printOut("Error in Connection either user/pass incorrect : " + line);
							putErrorMessageToLogfile("Error in Connection either user/pass incorrect : " + line);
							return tmpList; 
						}

						if(tempLine.startsWith("internal error on server side"))
						{
							printOut("Error Internal error on server side : " + line);
							putErrorMessageToLogfile("Error Internal error on server side : " + line);
							return tmpList; 
						}

						if(tempLine.startsWith("remote server is not available"))
						{
							printOut("Error Remote server is not available : " + line);
							putErrorMessageToLogfile("Error Remote server is not available : " + line);
							return tmpList; 
						}
						
					}
				}

				// timeSinceLastTest is divided by 60 and measurePeriod by 60000 to get minutes,
				// with integer truncation: 90 gives 1 and 300000 gives 5. A value under one minute
				// gives 0, so from and to are equal.
				Calendar cal = Calendar.getInstance();

				// Test frequency in minutes
				if(timeSinceLastTest > 0)
				egTestFreq = (int)(timeSinceLastTest / (60));
				else
				egTestFreq = (int)(measurePeriod / (1000 * 60));

				printOut("egTestFreq " + egTestFreq);
				printOut("measurePeriod " + measurePeriod);

				// The array time has to match this pattern exactly. If no line contained "time",
				// vnxeTime is null, parse throws, and the inner catch leaves the list empty.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				Date date = null;
				String tmpTime = null;
				try
				{
					// For example, a reading of 10:05:00 with egTestFreq 5 moves back to 10:00:00,
					// so the list becomes [10:00:00, 10:05:00] with the date kept; Calendar.add
					// carries across midnight and month ends.
					date = sdf.parse(vnxeTime);
					cal.setTime(date);
					// Go back by the test frequency
					cal.add(Calendar.MINUTE, -egTestFreq);
					printOut("VNXe time " + vnxeTime, debug);
					printOut("Date " + date, debug);
					printOut("cal time " + sdf.format(cal.getTime()));
					tmpTime = sdf.format(cal.getTime());
					printOut("From measurePeriod - VNXe time " + tmpTime, debug);
					printOut("To Current VNXe time " + vnxeTime, debug);
					// From is reformatted through sdf, while to is the array text as read, after
					// the trim in the parsing loop.
					tmpList.add(tmpTime);  // From time
					tmpList.add(vnxeTime); // To time (current VNXe time)
				}
				catch(Exception ex)
				{
					printOut("Error in Base class date conversion Invalid date " + date);
					printOut("Execption : " + ex);
					putErrorMessageToLogfile("Error in Base class date conversion Invalid date " + vnxeTime);
					ex.printStackTrace();
				}
		}
		catch(Exception ex)
		{
			String mesg = "Error in Base class timeConvertion" + ex;
			printOut(mesg);
			putErrorMessageToLogfile(mesg);
			ex.printStackTrace();
		}
		return tmpList;
	}

	/**
	  * Moves a [from, to] time window forward: the old "to" time becomes the new
	  * "from" time and the new "to" time is that plus the test frequency in minutes.
	**/
	protected ArrayList getUpdateVnxTime(ArrayList tmpTimeList)
	{
		// Takes a window from timeConvertion or from an earlier call and returns the next one of
		// the same length at the current frequency. For example, [09:55:00, 10:00:00] with
		// egTestFreq 5 becomes [10:00:00, 10:05:00].
		ArrayList tmpList = new ArrayList();

		String sfromTime = null;
		String sToTime = null;

		// Input that is not exactly two elements is returned unchanged (the same list object), so
		// a failed timeConvertion result passes through as empty.
		if(tmpTimeList == null || tmpTimeList.isEmpty() || tmpTimeList.size() != 2)
			return tmpTimeList;

		sfromTime = (String) tmpTimeList.get(0);  // Old From Time
		sToTime = (String) tmpTimeList.get(1);    // old To Time

		Calendar cal = Calendar.getInstance();

		// Test frequency in minutes
		if(timeSinceLastTest > 0)
		egTestFreq = (int)(timeSinceLastTest / (60));
		else
		egTestFreq = (int)(measurePeriod / (1000 * 60));

		printOut("egTestFreq " + egTestFreq);
		printOut("measurePeriod " + measurePeriod);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date = null;
		String tmpTime = null;
		String newTmpTime = null;
		try
		{
			// Only the old to-time is used; the old from-time is read but does not affect the
			// result, so the new window always starts where the old one ended.
			date = sdf.parse(sToTime);
			cal.setTime(date);
			// Go forward by the test frequency
			cal.add(Calendar.MINUTE, egTestFreq);
			printOut("VNXe time " + cal ,debug);
			printOut("from Date " + date ,debug);
			printOut("To time " + sdf.format(cal.getTime()));
			tmpTime = sdf.format(cal.getTime());
			// The new from-time is the old to-time after a parse-and-format round trip, so it has
			// the same pattern as the new to-time.
			newTmpTime = sdf.format(date);
			printOut("From measurePeriod - VNXe time " + newTmpTime, debug);
			printOut("To Current VNXe time " + tmpTime, debug);
			tmpList.add(newTmpTime);  // From time
			tmpList.add(tmpTime); // To time
		}
		catch(Exception ex)
		{
			printOut("Error in Base class date conversion Invalid date " + date);
			printOut("Execption : " + ex);
			putErrorMessageToLogfile("Error in Base class date conversion Invalid date " + date);
			ex.printStackTrace();
		}
	return tmpList;
	}

	/** 
	  * For each key keeps the top 10 entries, sorted by value in descending order,
	  * as "name" + fieldSep + "type" + fieldSep + "value" lines.
	**/
	protected Hashtable getDDHT(Hashtable ht)
	{
		// Each value in ht must be a list of rows, and each row a list whose elements 0, 1 and 2
		// are the name, type and value strings. Keys whose list is null or empty do not appear in
		// the result.
		Hashtable tmpHt = new Hashtable();
		
		Enumeration key = ht.keys();
		while(key != null && key.hasMoreElements())
		{
			String keyName = (String)key.nextElement();
			ArrayList valueList = (ArrayList)ht.get(keyName);

			if(valueList != null && valueList.size() > 0)
			{
				// EgSorter is given column 3 and asked to sort as "Double" in "desc" order; the
				// result replaces valueList, so only the ranked order is used below.
				EgSorter sort = new EgSorter(valueList,3);
				valueList = (ArrayList)sort.sort(3,"Double","desc");           

			for(int i = 0; i < valueList.size(); i++)
			{
				// Caps each key at ten lines: index 10 is the eleventh row, so rows 0 to 9 are
				// kept.
				if(i == 10)
				break;	

				ArrayList lineList = (ArrayList)valueList.get(i) ;
				String objName = (String)lineList.get(0);
				String objType = (String)lineList.get(1);
				String value = (String)lineList.get(2);

				// For example, name "disk_0", type "SPA" and value "42.5" become "disk_0" +
				// fieldSep + "SPA" + fieldSep + "42.5", which getHistDDValues later splits on
				// fieldSep.
				String line =   objName + fieldSep + objType + fieldSep +value;

				// The first row for a key creates its list and later rows append to it, so each
				// key ends with at most ten lines in ranked order.
				if(tmpHt.containsKey(keyName))
				{
					ArrayList tmpValueList = (ArrayList)tmpHt.get(keyName);
					tmpValueList.add(line);
					tmpHt.put(keyName, tmpValueList);
				}
				else
				{
					ArrayList  tmpValueList = new ArrayList();
					tmpValueList.add(line);
					tmpHt.put(keyName, tmpValueList);
				}
			}				
			}
		}
		return tmpHt;
	}

	/**
	 * Looks up ht[KEY1][KEY2], a list of fieldSep-joined lines such as getDDHT makes, and returns
	 * [name, type, Double value]. The returned values come from the last line that split into
	 * exactly three fields; if none did, they stay "-", "-" and -5. When KEY2 is absent, an empty
	 * list is returned. A missing KEY1 makes tmpHT1 null and the containsKey call throws.
	 */
	protected ArrayList getHistDDValues(Hashtable ht, String KEY1, String KEY2)
	{
		ArrayList lineList = new ArrayList();
		Hashtable tmpHT1 = (Hashtable)ht.get(KEY1);
		if(tmpHT1.containsKey(KEY2))
		{
			ArrayList tmpHtList1 = (ArrayList)tmpHT1.get(KEY2);
			ArrayList tmpList = new ArrayList();
			String objName = "-";
			String objType = "-";
			String objValue = "-";
			double dobjValue = 0.0;

				// Every line is parsed in turn and overwrites the same variables, so only the
				// final values reach the result.
				for(int h =0; h < tmpHtList1.size(); h++)
				{
					String tmpLine = (String)tmpHtList1.get(h);
					StringTokenizer stk = new StringTokenizer(tmpLine, fieldSep);

					// A line with another field count keeps the previous line's name, type and
					// value, and its parse below is repeated on that old value.
					if(stk.countTokens() == 3)
					{
						objName = stk.nextToken();
						objType = stk.nextToken();
						objValue = stk.nextToken();
						objValue = objValue.trim();
					}
					try
					{
						dobjValue = Double.parseDouble(objValue);
					}
					catch(Exception err)
					{
						dobjValue = DEFAULT_MINUS_FIVE; // -5
						err.printStackTrace();
					}
				}

				lineList.add(new String(objName));
				lineList.add(new String(objType));
				lineList.add(new Double(dobjValue));
		}
	return lineList;
	}

	/**
	 * Parses "sp | key | value" text into [SP/key, SP name, Double value]. For example, "spa |
	 * readHits | 40*" gives ["SPA/readHits", "SPA", 40.0]. Any text before the SP name is dropped.
	 * A line with neither "spa" nor "spb" in any case leaves tmptmpLine null and the check below
	 * throws.
	 */
	protected ArrayList getSPLineKeyValues(String tmpLine)
	{
			String objName = "-";
			String objValue = "-";
			double dobjValue = 0.0;
			String tmptmpLine = null;
			ArrayList tmpList = new ArrayList();
		 
			// The SP name is found whatever its case, e.g. "SPA | 10" as well as "spa | 10"
			if(tmpLine.toLowerCase().indexOf("spa") > - 1)
			tmptmpLine = tmpLine.substring(tmpLine.toLowerCase().indexOf("spa"));
			// Runs after the "spa" test, so a line that contains both names is cut at "spb"
			// instead.
			if(tmpLine.toLowerCase().indexOf("spb") > - 1)
			tmptmpLine = tmpLine.substring(tmpLine.toLowerCase().indexOf("spb"));
			// The first part is true whenever tmptmpLine was set, since it starts with the SP
			// name; the "|" test is what rejects lines without columns.
			if((tmptmpLine.toLowerCase().indexOf("spa") > - 1 || tmptmpLine.toLowerCase().indexOf("spb") > - 1) && tmptmpLine.indexOf("|") > -1)
			{
				// Line format: sp | key | value, the value may end with '*'
				StringTokenizer stf = new StringTokenizer(tmptmpLine, "|");
				String value = null;
				String obj = null;
				// StringTokenizer drops empty fields, so "spa || 5" counts two tokens and returns
				// an empty list, while "spa |  | 5" counts three.
				if(stf.countTokens() != 3)
				return tmpList;
				
				objName = stf.nextToken();
				objName = objName.trim();
				objName = objName.toUpperCase();  // spa to SPA

				obj = stf.nextToken();
				obj = obj.trim();

				objValue = stf.nextToken();
				objValue = objValue.trim();

				// Built before the checks below, so a key of only spaces gives "SPA/" and the
				// value stays at its initial 0.0, not -5.
				value = objName + "/" + obj;
				if(obj != null && obj.trim().length() > 0)
				{
					if(objValue != null && objValue.trim().length() > 0)
					{
						objValue = objValue.trim();					
						// A value containing "*" has its last character removed before parsing, so
						// "40*" parses as 40.0. If the "*" is not last, the parse fails and the
						// value is -5.
						if(objValue.indexOf("*") > -1)
						{
							try
							{
								dobjValue = Double.parseDouble(objValue.substring(0,(objValue.length() - 1 )));
							}
							catch(Exception ex)
							{
								dobjValue = DEFAULT_MINUS_FIVE; // -5
								ex.printStackTrace();
							}
						}
						else
						{
							try
							{
								dobjValue = Double.parseDouble(objValue);
							}
							catch(Exception ex)
							{
								dobjValue = DEFAULT_MINUS_FIVE; // -5
								ex.printStackTrace();
							}
						}
					}
					else
					{
						dobjValue = DEFAULT_MINUS_FIVE; // -5
					}
				}

				// The value is returned as a Double object so the list can hold it beside the two
				// strings.
				tmpList.add(new String(value));  // SPA/key
				tmpList.add(new String(objName)); // SPA/SPB
				tmpList.add(new Double(dobjValue));      // value
			}
			return tmpList;
	}

	/**
	 * Two-column version of getSPLineKeyValues: "spb | 3.5*" gives ["SPB", 3.5], and "SPA | 12"
	 * gives ["SPA", 12.0]. The same rules apply: if both names appear, "spb" wins, a field count
	 * other than two gives an empty list, and a line with neither name throws.
	 */
	protected ArrayList getSPLineValues(String tmpLine)
	{
			String objName = "-";
			double dobjValue = 0.0;
			String tmptmpLine = null;
			ArrayList tmpList = new ArrayList();
		 
			// The SP name is found whatever its case, e.g. "SPA | 10" as well as "spa | 10"
			if(tmpLine.toLowerCase().indexOf("spa") > - 1)
			tmptmpLine = tmpLine.substring(tmpLine.toLowerCase().indexOf("spa"));
			if(tmpLine.toLowerCase().indexOf("spb") > - 1)
			tmptmpLine = tmpLine.substring(tmpLine.toLowerCase().indexOf("spb"));
			if((tmptmpLine.toLowerCase().indexOf("spa") > - 1 || tmptmpLine.toLowerCase().indexOf("spb") > - 1) && tmptmpLine.indexOf("|") > -1)
			{
				// Line format: sp | value, the value may end with '*'
				StringTokenizer stf = new StringTokenizer(tmptmpLine, "|");
				String value = null;
				String obj = null;
				// For example, "spa | x | 1" has three tokens and is not accepted here;
				// getSPLineKeyValues handles that shape.
				if(stf.countTokens() != 2)
				return tmpList;
				
				objName = stf.nextToken();
				objName = objName.trim();
				objName = objName.toUpperCase();  // spa to SPA

				value = stf.nextToken();
				value = value.trim();

				if(value != null && value.trim().length() > 0)
				{
					value = value.trim();	
					// As in getSPLineKeyValues, only the last character is removed, so "12.5*"
					// becomes 12.5, while "1*2" fails to parse and gives -5.
					if(value.indexOf("*") > -1)
					{
						try
						{
							dobjValue = Double.parseDouble(value.substring(0,(value.length() - 1 )));
						}
						catch(Exception ex)
						{
							dobjValue = DEFAULT_MINUS_FIVE; // -5
							ex.printStackTrace();
						}
					}
					else
					{
						try
						{
							dobjValue = Double.parseDouble(value);
						}
						catch(Exception ex)
						{
							dobjValue = DEFAULT_MINUS_FIVE; // -5
							ex.printStackTrace();
						}
					}
				}
				else
				{
					// Cannot be reached with trimmed non-empty text, but a whitespace-only second
					// field such as "spa |   " ends here with -5.
					dobjValue = DEFAULT_MINUS_FIVE; // -5
				}

				tmpList.add(new String(objName));  // SPA/SPB
				tmpList.add(new Double(dobjValue));      // value
			}
			return tmpList;
	}

	/**
	 * Always prints; use the two-argument form with debug to print only in debug runs.
	 */
	public void printOut(String str)
	{
		printOut(str, true);
	}

	public void printOut(String str, boolean Condition)
	{
		// Each line is tagged with entity, reportingName and a mySDF timestamp, for example " >> [
		// host ] : [ test ] : [ 05/03/21 02:15:07 PM ] : >> text".
		if(Condition)
		System.out.println( " >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + str);
	}

	/**
	 * The three log helpers differ only in the level label passed to the inherited logToErrorFile;
	 * each uses "reportingName : entity" as its source.
	 */
	public void putErrorMessageToLogfile(String logMessage)
	{
		logToErrorFile("ERROR :", reportingName + " : " + entity ,logMessage);
	}

	public void putInfoMessageToLogfile(String logMessage)
	{
		 logToErrorFile("INFO :", reportingName + " : " + entity, logMessage);
	}

	public void putWarningMessageToLogfile(String logMessage)
	{
		 logToErrorFile("WARNING :", reportingName + " : " + entity, logMessage);
	}

}
