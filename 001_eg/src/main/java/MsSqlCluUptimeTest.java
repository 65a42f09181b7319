/*
 * Tracks the uptime of a SQL Server instance that can move between cluster nodes, and keeps a
 * running total across runs in a file for each target. The constructor reads and normalizes the
 * parameters and fixes the connection options once. Each computeMeasures call queries the current
 * host name, start time and uptime. It loads the previous run's "start;total;last uptime" records
 * into prevHashUptime through readDoubleFromFile, derives five measures, then stores the new
 * record in curUptime and rewrites the file with writeDoubleToFile. ddList gets the host and start
 * time on each successful run, and ddList1 gets a row when the instance came back on another host
 * after a gap.
 */
import com.eg.IPV6Helper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class MsSqlCluUptimeTest extends GenericTest {
	private String user = "";
	private String passwd = "";
	private String instance = "";
	private String domain = "";
	private String ssl = "false";
	int defValue = -1;
	private Connection connection = null;
	private boolean isNTLMv2 = false;
	private String useoption = "";
	private boolean isvalidTest = false;
	private boolean validCheckDone = false;
	private double prevUptime = 0;
	/**
	 * Records read from the state file, keyed by machine name, each
	 * "startTime;totalUptimeSecs;lastUptimeSecs"; rebuilt on every computeMeasures call.
	 */
	private Hashtable prevHashUptime = new Hashtable();
	/**
	 * Records for the next state file in the same format; the whole file is rewritten from this
	 * table.
	 */
	private Hashtable curUptime = new Hashtable();
	private Properties infoProperties;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private File f = null;
	private boolean isReportMgrTime = true;
	private String installdir = "";
    private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
    	/**
    	 * Detail-field separator shared by all instances, filled once from the agent's tester info
    	 * by the double-checked block in the constructor.
    	 */
    	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	private String reportMgrTime = new String("");
	/**
	 * One entry per successful run: machine name and start time joined by fieldSep.
	 */
	public ArrayList ddList = new ArrayList();
	/**
	 * Filled only when a restart lands on another machine after a positive gap: old machine, old
	 * start, time of last save, new machine, new start.
	 */
	public ArrayList ddList1 = new ArrayList();
	public MsSqlCluUptimeTest(String[] args) {
	    super(args);
	    setMeasureCount(measureCount);
		// get values from pards file to variables
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		instance = getValueForParam("instance");	
		domain = getValueForParam("domain");
		ssl = getValueForParam("ssl");
		portNo = getValueForParam("port");
		isNewDynamicInfoTest = true;
		
		// A missing parameter, or "NULL" or "none" in any case, becomes an empty value.
		if (user == null || user.equalsIgnoreCase("NULL") 
				|| user.equalsIgnoreCase("none"))
			user = "";
		if (passwd == null || passwd.equalsIgnoreCase("NULL") 
				|| passwd.equalsIgnoreCase("none"))
			passwd = "";
		if (instance == null || instance.equalsIgnoreCase("NULL") 
				|| instance.equalsIgnoreCase("none"))
			instance = "";
		if (domain == null || domain.equalsIgnoreCase("NULL") 
				|| domain.equalsIgnoreCase("none"))
			domain = "";
		String isntlmv2 = getValueForParam("isntlmv2");
		// Only "true" or "yes", trimmed and in any case, turn NTLMv2 on; anything else, including
		// a missing value, leaves it off.
		if (isntlmv2 != null && ((isntlmv2.trim()).equalsIgnoreCase("true")
				|| isntlmv2.trim().equalsIgnoreCase("yes")))
			this.isNTLMv2 = true;
		else
			this.isNTLMv2 = false;
		  fixedTestPeriod = true;
		  // Host, port, instance and reporting name are part of the path, so each monitored target
		  // keeps its own record; the file's modification time later marks when the previous
		  // record was saved.
		  installdir = EgInstallInfo.getInstallDir() + "/agent/logs/mssqlclusteruptime_"
					+ targetHost + "_" + portNo + "_" + instance + "_" + reportingName + ".log";
			f = new File(installdir);	 
	     reportMgrTime = getValueForParam("reportmanagertime");
	     // Manager time is used unless the parameter is "no" or "false"; a missing value keeps it
	     // on.
	     if(reportMgrTime!=null && (reportMgrTime.equalsIgnoreCase("no")||reportMgrTime.equalsIgnoreCase("false")))
	        isReportMgrTime = false;
	     else
	     	isReportMgrTime = true;  	
		targetHost = IPV6Helper.getValidIPAddress(targetHost);
//		 establish connection at constructor level
		 useoption = ConnectionManager.establishConnection(entity, targetHost, user, passwd,
				instance, "master", portNo, ssl, isNTLMv2, domain, debug);
		 infoProperties = ConnectionManager.getProperties(user, passwd, domain,
					this.isNTLMv2);
		 
		 // Double-checked on the shared lock object, so only the first instance loads the
		 // separator and later ones skip the lock once it is non-empty.
		 if(fieldSep.length()==0){
				synchronized(sync0){
					if(fieldSep.length()==0){
						EgTesterInfo  testerInfo =  new EgTesterInfo("agent");
						fieldSep = testerInfo.getDDSeparator1();
					}					
				}				
			}
		 // defValue is -5 for passive tests and -1 otherwise.
		 if (isPassive)
				defValue = -5;
		 needAgentlessDD = true;
	}

	/**
	 * Reports five measures in this order: availability, whether the host changed, total uptime in
	 * minutes, uptime gained (or current uptime after a restart), and a flag that is 1 when a
	 * stored record has zero total and zero last uptime.
	 */
	public void computeMeasures(Hashtable params) {
		ResultSet rs = null;
		Statement stmt = null;
		String computerName = "";
		String startTime = "";
		String startTime1 = "";
		String tmzOffset = "";
		double cur_ts_in_secs = -5;
		double cs_secs = -5;
		double total_upTime = 0;
		double curTime = 0;
		String prevSt = "";
		String curSt = "";
		double prev_total = -5;
		// Read before the file is rewritten, so it holds when the previous run saved its record.
		long fileModifiedtime = f.lastModified();		
		String machinePrevSt = "";
		String machineCurSt = "";
		int isNewMachine = 1;
		double machinePrevUpDownSecs = -5;
		double isClusterAff = 0;
		String spid = "";
		// Both tables are recreated, so only this run's file contents and query results are used.
		curUptime = new Hashtable();
		prevHashUptime = new Hashtable();
		ArrayList measures = new ArrayList();
		ddList = new ArrayList();
		ddList1 = new ArrayList();
		
		try {
			connection= ConnectionManager.getConnection(entity, targetHost,
					useoption, infoProperties, debug);	
			if(connection==null){
				logToErrorFile("ERROR:",	entity," connection is null"+" for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance);
				String key = "";
				// With no connection, the record is reset to zero total and zero last uptime under
				// the last key the previous file's enumeration yields, or an empty key if there
				// was none. On the next successful run the total then restarts from the current
				// uptime and the last measure becomes 1.
				readDoubleFromFile();
				for (Enumeration e = prevHashUptime.keys(); e.hasMoreElements();) {
				key = (String) e.nextElement();				
				}
				String curTets = key+";"+0+";"+0;
				curUptime.put(key,curTets);
				ArrayList interimMeasures= new ArrayList();
				// Availability is 0 and the other four measures get -5.
				interimMeasures.add(new Double(0));
		        interimMeasures.add(new Double(-5));
		        interimMeasures.add(new Double(-5));
		        interimMeasures.add(new Double(-5));
		        interimMeasures.add(new Double(-5));
		        addNewMeasure(interimMeasures);
				writeDoubleToFile();
				return;				
			}
			try {
				stmt = connection.createStatement();			
			} catch (Exception e) {
				logToErrorFile("ERROR:", entity + " Failed to Create Statement"+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, e.toString());	
				closeStmt(stmt);	
				closeConn(connection);	
				e.printStackTrace();	
				return;
			}

			// One row: physical host name, instance start time, seconds since start, and the
			// server's current time with its offset.
			String query = "SELECT SERVERPROPERTY('ComputerNamePhysicalNetBIOS') [Machine Name],sqlserver_start_time, DateDiff(SS, sqlserver_start_time, GetDate()) Uptime_secs,"
					+ "SYSDATETIMEOFFSET() FROM sys.dm_os_sys_info";
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				computerName = rs.getString(1).trim();
				startTime = rs.getString(2).trim();
				cs_secs = rs.getDouble(3);
				String tz = rs.getString(4);	
				// The offset starts at the first "+" or, failing that, at the last "-", and its
				// colon is removed, so "...+05:30" becomes "+0530" to fit the Z pattern below.
				int index = tz.indexOf("+");
				if(index==-1)
					index= tz.lastIndexOf("-");			
				tmzOffset = tz.substring(index);
				tmzOffset = this.findAndReplaceString(tmzOffset,":", "");
				curSt = startTime;
				curTime = cs_secs;
				// This provisional record is overwritten under the same machine name once the
				// measures are computed.
				String curTets = startTime+";"+cs_secs+";"+cs_secs;
				curUptime.put(computerName,curTets);
			}
			closeRs(rs);
			rs =null;
			if (stmt != null) {
				// When a running service reports a process id, it is handed to MsSqlDbStats for
				// this reporting name.
				rs = stmt.executeQuery("select top 1 process_id from sys.dm_server_services where status_desc='Running'");				
				while (rs.next()) {
					spid = rs.getString(1);
				}
			}
			if(spid!=null && spid.trim().length()>0)
			MsSqlDbStats.setSqlServerProcessID(reportingName, spid);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S Z");
			if (isReportMgrTime) {
				// The start time is parsed in the server's own offset and reformatted by dateInfo
				// for the detail; otherwise the server's text is kept.
				Date date = sdf.parse(startTime+" "+tmzOffset);
				long millis = date.getTime();			
				Date date1 = new Date(millis);			
				startTime = dateInfo.egetDate(millis);	
			}
			String dd = computerName + fieldSep + startTime;
			ddList.add(dd);
			closeRs(rs);
			closeStmt(stmt);	
			closeConn(connection);
			
			readDoubleFromFile();
			
			// No earlier record means this is the first run for this target.
			if (prevHashUptime.size()==0) {
				// The uptime so far starts the running total stored below.
				total_upTime = cs_secs;
				ArrayList interimMeasures= new ArrayList();
				// Available, host treated as unchanged, total equal to the current uptime in
				// minutes, and the last two set to -5.
				interimMeasures.add(new Double(1));
		        interimMeasures.add(new Double(0));
		        interimMeasures.add(new Double(cs_secs/60));
		        interimMeasures.add(new Double(-5));
		        interimMeasures.add(new Double(-5));
		        addNewMeasure(interimMeasures);
			} else {
				String key = "";
				// Every stored record is read, but the values of the last key enumerated remain;
				// isClusterAff becomes 1 if any record has both total and last uptime at zero.
				for (Enumeration en = prevHashUptime.keys(); en.hasMoreElements();) {
				key = (String) en.nextElement();	
				String value =(String) prevHashUptime.get(key);
				if(value!=null){
					StringTokenizer tok = new StringTokenizer(value, ";");
					prevSt = tok.nextToken();
					prev_total = Double.parseDouble(tok.nextToken()); // previous
					cur_ts_in_secs = Double.parseDouble(tok.nextToken()); // final
					if(prev_total==0 && cur_ts_in_secs==0)
						isClusterAff=1;
				}
				}
				// A current uptime smaller than the stored one means the instance restarted since
				// the last run.
				if (cs_secs < cur_ts_in_secs) {// down
					if(key.equalsIgnoreCase(computerName))
						isNewMachine=0;
					else
						isNewMachine=1;
					// On the same machine the total restarts at the current uptime. On another
					// machine the current uptime is added to the stored total, e.g. a stored total
					// of 7200 and a current 600 give 7800 s, reported as 130.0 minutes.
					if(isNewMachine!=0)
						total_upTime = prev_total+ cs_secs;
					else
						total_upTime = cs_secs;
						double used = total_upTime / 60;
						String metricUsed = round(used, 2);
					measures.add(new Double(1));
					measures.add(new Double(isNewMachine));
					measures.add(new Double(metricUsed));
					double csMins = cs_secs / 60;
					// After a restart the fourth measure is the full current uptime in seconds,
					// because the stored uptime no longer applies.
					measures.add(new Double(cs_secs));
					measures.add(new Double(isClusterAff));
					addNewMeasure(measures);
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat   sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
					String timezone = null;
					long downTime =0l;
					long cur_ts_in_MilliSec = 0;
					String nowStr = "";
					String prevStr = "";
					long cur_ts_in_millis =System.currentTimeMillis();
					long nowtimeinms =0;
					// nowtimeinms is when the previous record was saved and cur_ts_in_MilliSec is
					// when the instance started; in manager mode both are placed on dateInfo's UTC
					// clock by subtracting the elapsed time from it.
					if (isReportMgrTime){
							nowtimeinms = dateInfo.egetUTCDate() - (cur_ts_in_millis-fileModifiedtime);
						    nowStr = dateInfo.egetDate(nowtimeinms);	
						    cur_ts_in_MilliSec = dateInfo.egetUTCDate() - ((long)cs_secs*1000l); 
						    dateInfo.egetDate(cur_ts_in_MilliSec);
						    Date date1 = sdf.parse(prevSt+" "+tmzOffset);			    
							long millis = date1.getTime();			
						    prevStr = dateInfo.egetDate(millis);
						
					}else{
						// Without manager time, both start times are parsed from the server's text
						// and reformatted as day/month/year.
						Date curDate = sdf1.parse(startTime);
						Date prevDate = sdf1.parse(prevSt);
						nowtimeinms = fileModifiedtime;
					    nowStr = sdf2.format(new Date(nowtimeinms));						
						cur_ts_in_MilliSec = cur_ts_in_millis-((long) cs_secs*1000l);
						sdf2.format(new Date(cur_ts_in_MilliSec));
						startTime = sdf2.format(curDate);
						prevStr = sdf2.format(prevDate);
						
					}

					if(isNewMachine!=0){
					// The gap between the last save and the new start; a detail row is added only
					// when the host changed and this gap is positive.
					downTime = cur_ts_in_MilliSec -nowtimeinms ;
					if(downTime>0){
					double seconds = downTime / 1000.0;
					double Min = seconds / 60;

					String periodic = "No";
					if(checkMaintenance())
						periodic = "Yes";
					String data = key+fieldSep+prevStr+fieldSep+nowStr+fieldSep+computerName+fieldSep+startTime;
					ddList1.add(data);
					}
					}
				} else {
					// Normal case: the uptime gained since the last run is added to the total,
					// e.g. stored total 7200, stored last 3600 and current 3900 give a diff of 300
					// and a total of 7500 s, i.e. 125.0 minutes.
					double diff = cs_secs - cur_ts_in_secs;
					total_upTime = prev_total + diff;	
					if(key.equalsIgnoreCase(computerName))
						isNewMachine=0;
					else
						isNewMachine=1;
					double used = total_upTime / 60;
					String metricUsed = round(used, 2);
					
					measures.add(new Double(1));
					measures.add(new Double(isNewMachine));
					measures.add(new Double(metricUsed));
					measures.add(new Double(diff));
					measures.add(new Double(isClusterAff));
					addNewMeasure(measures);
				}

			}
			// The record keeps the server's raw start time rather than the reformatted one, so
			// later runs can parse it with the same patterns.
			String curTets = curSt+";"+total_upTime+";"+cs_secs;
			curUptime.put(computerName,curTets);
			writeDoubleToFile();	
		}  catch (Exception e) {
			System.out.println("Exception in MsSqlCluUptimeTest:" +  e.toString());
			logToErrorFile("Error :", entity + " computeMeasures"+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" Instance : "+instance, e.toString());
			e.printStackTrace();
			return;
		} finally {
			// Runs on every exit path, including the early returns above.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(connection);			
		}
	}
	/**
	 * The close helpers log and swallow any failure, so cleanup never stops the caller.
	 */
	private void closeRs(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void closeStmt(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
				stmt = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	private void closeConn(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A missing file leaves prevHashUptime empty, which computeMeasures treats as a first run;
	 * each line is split at "=" into the machine name and its record.
	 */
	private void readDoubleFromFile() {
		String rawUptimeStr = null;
		try {
		if (!f.exists()) return;
			dis = new DataInputStream(new FileInputStream(f));
			rawUptimeStr = null;
			String line = null;
			while((line = dis.readLine())!= null){
			StringTokenizer tok = new StringTokenizer(line, "=");
			String machineName = tok.nextToken();
			rawUptimeStr = tok.nextToken();
			String st = new String(rawUptimeStr);
			prevHashUptime.put(machineName, st);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception ignore) {
			}
			dis = null;
			rawUptimeStr = null;
		}
	}
	/**
	 * Truncates the file and writes one "machine=record" line per curUptime entry, so only the
	 * current run's records remain.
	 */
	private void writeDoubleToFile() {
		try {
			dos = new DataOutputStream(new FileOutputStream(f));
			String key = "";
			for (Enumeration e = curUptime.keys(); e.hasMoreElements();) {
				key = (String) e.nextElement();
				String value = (String) curUptime.get(key);				
				String data = key + "=" + value;
				dos.writeBytes(data);
				dos.writeBytes("\n");
				dos.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (Exception ignore) {
			}
			dos = null;
		}
	}
	/**
	 * Clears both detail lists.
	 */
	public void freeTest() {	
		ddList1 = new ArrayList();
		ddList = new ArrayList();
	}
    /**
     * Replaces every occurrence from left to right, e.g. removing ":" from "+05:30" gives "+0530".
     */
    private String findAndReplaceString(String source, String find,String replace) {
        StringBuffer sb = new StringBuffer();
        while (source.indexOf(find) > -1) {
            sb.append(source.substring(0, source.indexOf(find)));
            sb.append(replace);
            source = source.substring(source.indexOf(find) + find.length(),
                    source.length());
        }
        if (source.length() > 0) {
            sb.append(source);
        }
        return sb.toString();
    }
	/**
	 * Runs one collection with the given arguments and an empty parameter table.
	 */
	public static void main(String[] args) {
		MsSqlCluUptimeTest st = new MsSqlCluUptimeTest(args);
		st.computeMeasures(new Hashtable());	
	}
}
