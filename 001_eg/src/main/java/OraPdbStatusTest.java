/*
 * Reports the status of each pluggable database in an Oracle container database, and records a
 * downtime line whenever a PDB's uptime has dropped since the last run. On its first call,
 * computeMeasures asks ConnectionManager for Data Guard availability and for version, CDB and
 * multitenant flags, then caches them. Each run queries the PDB list, turns status and open mode
 * into numeric codes and open time into uptime seconds, and compares those with the previous run's
 * uptimes read from a per-target state file. It then adds measures per PDB and rewrites the file.
 * Downtime lines go into ddPdbStatHash for OraPdbStatusTest_DD to upload.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import com.eg.EgDateInfo;

public class OraPdbStatusTest extends GenericTest {

    private String username ="";
	private String password="";
	private String oraSid="";
	double prevCount=-5;
	
	private boolean isOracle12c =false;
	private boolean isCDB =false;
	private boolean isDataguardEnabled = false;
	private int msgLogCounter =0 ;
	private boolean isMultitenantDb =false;

	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private File f = null;

	/**
	 * Maps a PDB name to a one-element list holding a downtime line; it is read by
	 * OraPdbStatusTest_DD and emptied by freeTest.
	 */
	public Hashtable ddPdbStatHash=new Hashtable();

	/**
	 * Filled from the state file with the previous run's "<open time>;<seconds>" value per PDB;
	 * curUptime holds the same format from this run and is what gets written back.
	 */
	private  Hashtable prevHashUptime = new Hashtable();
	private Hashtable curUptime = new Hashtable();
	/**
	 * Must match the text returned for open_time, because getDateToSecs parses it with this
	 * pattern.
	 */
	private SimpleDateFormat ssdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");    
	private Date startDate = null; 
     
	private static EgDateInfo dateInfo = new EgDateInfo();
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private String reportMgrTime = new String("");
	private boolean isReportMgrTime = true;

	private String installdir = "";
	private boolean  isInitCheckNeeded = true ;

	public OraPdbStatusTest(String args[]) {

		super(args);

		setMeasureCount(measureCount);
		username = getValueForParam("username");
		if (username == null)
		username = getValueForParam("user");		
		
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest = true;

		// The literals "NULL" and "none", in any case, are treated the same as an absent
		// parameter.
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";

		// Only "no" or "false" switch downtime times to the local clock; any other value, or none,
		// keeps dateInfo's times.
		reportMgrTime = getValueForParam("reportmanagertime");
		if (reportMgrTime != null && (reportMgrTime.equalsIgnoreCase("no") || 
		reportMgrTime.equalsIgnoreCase("false")))
			isReportMgrTime = false ;
		else
			isReportMgrTime = true ;

		setSid(oraSid);
		fixedTestPeriod = true ; // setting fixedTesperiod =true
		// Double-checked under sync0 so the static separator is fetched once and shared by every
		// instance.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					fieldSep = (new EgTesterInfo("agent")).
						getDDSeparator1();
				}
			}
		}

		// The state file is named per host, port and SID, so each monitored database keeps its own
		// previous-uptime record.
		installdir = EgInstallInfo.getInstallDir() +
			"/agent/logs/orapdbstatus_" + targetHost + "_" +
			portNo + "_" + oraSid + ".log";

		f = new File(installdir);

	}

	public void computeMeasures(Hashtable params) {

		if (isInitCheckNeeded) {

			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);

			ArrayList l = new ArrayList();
			l = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			// The list must hold at least three entries: index 0 is the version as an Integer, 1
			// the CDB flag and 2 the multitenant flag. On failure the flag stays set, so the
			// lookup is retried on the next call.
			if(l == null || l.size()<=2)
			{
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}

			int versionNo = (Integer)l.get(0);
			String isCDbAvailable = (String)l.get(1);
			if(isCDbAvailable.equalsIgnoreCase("true"))
				isCDB= true;
			
			String isMultiTenantAvailable="";
			if (versionNo >= 12) {
                isOracle12c = true ;
                isMultiTenantAvailable= (String)l.get(2);
                if(isMultiTenantAvailable.equalsIgnoreCase("true"))
                    isMultitenantDb=true;
			}
			
			isInitCheckNeeded = false ;

		}
	
		if (isDataguardEnabled) {
			Hashtable h = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
			if(h == null || h.size()==0){
				return ;
			}
			ArrayList l1 = (ArrayList) h.get(reportingName+":"+oraSid) ;
			if(l1 == null || l1.size()<=0){
				return ;
			}
			String databaseRole = (String)l1.get(2);
			String databaseMode = (String)l1.get(3);

			// A non-primary database that is only mounted is skipped for this run.
			if(!databaseRole.equalsIgnoreCase("PRIMARY") && databaseMode.equalsIgnoreCase("MOUNTED"))
				return ;
		}

		Connection conn = null; // connection object
		Statement st = null; // statement object
		ResultSet rset = null;

		// PDB names containing '$' are excluded by the LIKE filter.
		String queryStmt = "select pdb_name,status ,open_mode,open_time from dba_pdbs a,v$containers b where a.con_uid=b.con_uid and pdb_name not like '%$%'";
		System.out.println("OraPdbStatusTest===>       queryStmt \t" + queryStmt);
		try {
            if (!isOracle12c) {
 				// The counter is shared by all three checks: it logs on call 1, then counts 1 to 4
 				// silently, and logs again when it exceeds 3, which is every fourth call.
 				if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO :",  "OraPdbStatusTest support from Oracle12C onwards ", "targetHost:"+targetHost+
							"  reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
			if (!isMultitenantDb) {
				if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO","OraPdbStatusTest run only for Oracle12C Multitenant CDB database : ", "targetHost:"+targetHost+
						"  reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
			if (!isCDB) {
				if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO","OraPdbStatusTest doesnot run for PDB : ", "targetHost:"+targetHost+
						"  reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
			conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);

			if (conn == null) {
				logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost+" reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}

			try {
				st = conn.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :", "OraPdbStatusTest Failed to Create Statement targetHost:"+targetHost+" reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
				e.printStackTrace();
				closeConn(conn);
				return;
			}

			rset = st.executeQuery(queryStmt);
			String pdbName = "";
			String curPdbStatus = "";
			String curOpenMode = "";
			String curDateTime = "0.0";
			String prePdbDateTime = null;
			
			Hashtable currPlugDetHash = new Hashtable();

			// Taken before the state file is rewritten, so it approximates when the previous run
			// finished; the downtime start is derived from it.
			long tmpTime = f.lastModified();
			if(rset==null)
				System.out.println("OraPdbStatusTest===>      rset==null     targetHost:"+targetHost+"  reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);			

			while (rset.next()) {
				ArrayList pdbDet = new ArrayList();
				pdbName = rset.getString(1);
				curPdbStatus = rset.getString(2).trim();
				curOpenMode = rset.getString(3).trim();
				curDateTime = rset.getString(4);
				System.out.println("pdbName::" + pdbName+" targetHost:"+targetHost+"  reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);
				System.out.println("status::" + curPdbStatus+" targetHost:"+targetHost+"  reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);
				System.out.println("mode::" + curOpenMode+" targetHost:"+targetHost+"  reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);
				System.out.println("openTime::" + curDateTime+" targetHost:"+targetHost+"  reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid);

				// Example: status NORMAL and mode READ WRITE give [2.0, 1.0], and the open-time
				// string is appended later as index 2.
				if (curPdbStatus.equalsIgnoreCase("NEW"))
					pdbDet.add(new Double(1));
				else if (curPdbStatus.equalsIgnoreCase("NORMAL"))
					pdbDet.add(new Double(2));
				else if (curPdbStatus.equalsIgnoreCase("UNPLUGGED"))
					pdbDet.add(new Double(3));
				else if (curPdbStatus.equalsIgnoreCase("NEEDS UPGRADE"))
					pdbDet.add(new Double(4));
				else if (curPdbStatus.equalsIgnoreCase("CONVERTING"))
					pdbDet.add(new Double(5));
				else if (curPdbStatus.equalsIgnoreCase("UNUSABLE"))
					pdbDet.add(new Double(6));

				// An unknown status adds no status code, so no open mode is added either, and
				// such a row is skipped below.
				if (pdbDet.size() > 0) {
					if (curOpenMode.equalsIgnoreCase("READ WRITE"))
						pdbDet.add(new Double(1));
					else if (curOpenMode.equalsIgnoreCase("READ ONLY"))
						pdbDet.add(new Double(2));
					else if (curOpenMode.equalsIgnoreCase("MOUNTED"))
						pdbDet.add(new Double(3));
					else if (curOpenMode.equalsIgnoreCase("MIGRATE"))
						pdbDet.add(new Double(4));
				}
				if (pdbDet.size() < 2)
					continue;

				String dateRes = "" ;
				double date2Secs = 0;

				// A mounted PDB with no open time gets "0.0" and 0 seconds, so it never reaches
				// the date parser.
				if((curDateTime==null || curDateTime.length()==0)  && 
					curOpenMode.equalsIgnoreCase("MOUNTED")) {
					curDateTime = "0.0";
				} else {
					date2Secs = getDateToSecs(curDateTime);
				}

				// stored as "<open time>;<uptime in seconds>"
				curDateTime = curDateTime +";" + date2Secs ;
				pdbDet.add(curDateTime);
				
				currPlugDetHash.put(pdbName, pdbDet);
				curUptime.put(pdbName, curDateTime);
			}

			closeRset(rset);
			closeStmt(st);
			closeConn(conn);

			// Previous uptimes must be loaded before writeDoubleToFile overwrites the file with
			// this run's values.
			readDoubleFromFile();
			if (prevHashUptime.size() < 0) {
				Enumeration cuplDBNameEnu = currPlugDetHash.keys();

				while (cuplDBNameEnu.hasMoreElements()) {
					pdbName = (String) cuplDBNameEnu.nextElement();

					ArrayList currPlugDetList = (ArrayList) currPlugDetHash.get(pdbName);

					curDateTime = (String) currPlugDetList.get(2);

					double curCount = 0.0;

					StringTokenizer st1 = new  StringTokenizer(curDateTime,";");
					st1.nextToken();
					String date2str = st1.nextToken();
					try {
    					curCount = Double.parseDouble(date2str);
					} catch (Exception e) {

					}

					String dateRes1 =      round((curCount / 60),2);

					currPlugDetList.set(2,new Double(dateRes1));
					currPlugDetList.add(new Double(-5));
					currPlugDetList.add(new Double(0));
					addNewMeasure(pdbName, currPlugDetList);

				}
			} else {

				if (currPlugDetHash != null && currPlugDetHash.size() > 0) {
					Enumeration cuplDBNameEnu = currPlugDetHash.keys();

					// Measures are added only when the state file supplied at least one previous
					// entry.
					if (prevHashUptime != null && prevHashUptime.size() > 0) {

						while (cuplDBNameEnu.hasMoreElements()) {
							pdbName = (String) cuplDBNameEnu.nextElement();

							ArrayList currPlugDetList = (ArrayList) currPlugDetHash.get(pdbName);

							System.out.println("currPlugDetList::"+currPlugDetList+" Size::"+currPlugDetList.size());

							prePdbDateTime = (String) prevHashUptime.get(pdbName);

							double curCount =0.0;
							// This local shadows the field; it stays 0 when the PDB has no
							// previous entry, so such a PDB takes the non-restart branch.
							double prevCount=0.0;
							double BTime = -5;

							curDateTime = (String) currPlugDetList.get(2);

							StringTokenizer st1 = new StringTokenizer(curDateTime,";");
							String date1str = st1.nextToken();
							String date2str = st1.nextToken();
							try {
								curCount = Double.parseDouble(date2str);
							} catch (Exception e) {

							}

							if (prePdbDateTime != null && prePdbDateTime.length() != 0) 
							{
								
								System.out.println("prePdbDateTime::" + prePdbDateTime);

								st1 = new  StringTokenizer(prePdbDateTime,";");
								st1.nextToken();
								date2str = st1.nextToken();
								try {
									prevCount = Double.parseDouble(date2str);
								} catch (Exception e) {

								}
								
								// Example: previous 3600 s and current 3900 s give BTime 300; with
								// no increase or no previous entry it stays -5.
								if (curCount > prevCount) 
								{
									BTime = curCount-prevCount ;
								}
							} 
							System.out.println("currUptimeSecs::" + curCount);
							System.out.println("prevUptimeSecs::" + prevCount);

							// uptime went down since the last run: the PDB was restarted
							if (curCount<prevCount) {

								// Recomputed from the open-time text, so index 2 becomes uptime in
								// minutes, index 3 uptime in seconds, and index 4 the restart flag
								// 1.
								double currUptimeDSecs = getDateToSecs(date1str);

								currPlugDetList.set(2,new Double(currUptimeDSecs/60.0));
								currPlugDetList.add(new Double(currUptimeDSecs));
								currPlugDetList.add(new Double(1));

								addNewMeasure(pdbName, currPlugDetList);
								SimpleDateFormat sdf =new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");				
								long ddStartTime = 0;
								long ddEndTime = 0;
								String downStartDateTime = "" ;
								String downEndDateTime = "";
								long curTime = System.currentTimeMillis();

								if (isReportMgrTime) {

									// Start is dateInfo's UTC time minus the time elapsed since
									// the state file was written. End is that UTC time minus the
									// current uptime, which is when the PDB reopened.
									ddStartTime = dateInfo.egetUTCDate() - (curTime - tmpTime);
									downStartDateTime = dateInfo.egetDate(ddStartTime);

									ddEndTime = dateInfo.egetUTCDate() - 
										((long)curCount)*1000;
									
									downEndDateTime = dateInfo.egetDate(ddEndTime) ;

								} else {

									// Local-clock version: start is the state file's modification
									// time, end is now minus uptime. Example: file written at T
									// and PDB reopened at T+120 s give 120000 ms, which is 2.0
									// minutes.
									ddStartTime = tmpTime;
									downStartDateTime = sdf.format(new Date(ddStartTime));
									ddEndTime = curTime - ((long)curCount)*1000;
									downEndDateTime = sdf.format(new Date(ddEndTime)) ;
								}

								long durationTime = ddEndTime - ddStartTime;

								System.out.println("this is down duration"+ durationTime);
								// A non-positive duration, such as a reopen before the last file
								// write, adds no downtime line.
								if (durationTime > 0) {
									double timeDiff = durationTime/1000.0;
									timeDiff = timeDiff/60.0;

									String maint = "No";

									if (checkMaintenance())
										maint = "Yes";

									// Fields are start, end, minutes rounded to 4 places and the
									// maintenance flag, joined by the agent's separator; a later
									// restart in the same PDB replaces the earlier line.
									String DdLine = downStartDateTime + fieldSep + 
										downEndDateTime + fieldSep +
										round(timeDiff,4) + fieldSep + maint;
									
									System.out.println("PDBNAME::"+ pdbName + "--->DDLine ::" + DdLine);
									ArrayList arr =new ArrayList();
									arr.add(DdLine);
									ddPdbStatHash.put(pdbName,arr);
								}
							} 
							else {
								// Index 2 is replaced by uptime in minutes, then BTime and flag 0
								// fill indexes 3 and 4.
								String dateDiffMin = round((getDateToSecs(date1str)/60),2);
								currPlugDetList.set(2,new Double(dateDiffMin));
							
								currPlugDetList.add(new Double(BTime));
								currPlugDetList.add(new Double(0));
								System.out.println("plugDbName::"+ pdbName + " MeasureList::"+currPlugDetList);
								addNewMeasure(pdbName, currPlugDetList);
							}
						}
					}
				}
			}
			// Reached only when the query succeeded; the early returns above leave the state file
			// as it was.
			writeDoubleToFile();
		} catch (SQLException eAddr) {
			eAddr.printStackTrace();
			logToErrorFile("Error  :",entity+" ComputeMeasures() Could not connect to the database targetHost:"+targetHost+" reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid, eAddr.toString());
			System.out.println("OraPdbStatusTest==>  Could not connect to the database: "+ eAddr.getMessage());
		} catch (Exception eAddr) {
			eAddr.printStackTrace();
			logToErrorFile("ERROR  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :" +reportingName+" Port :"+portNo+" SID :"+oraSid, eAddr.toString());

		}finally{
                try{
                    closeRset(rset);
                    closeStmt(st);
					closeConn(conn);
                }catch(Exception exc ){
                    exc.printStackTrace();
                }
        }

	}

	/**
	 * The close helpers ignore exceptions, so the finally block can call them again on objects
	 * already closed in the try.
	 */
	void closeRset(ResultSet rset) {
		try {    if (rset != null) rset.close();  rset = null;
			} catch 
			(Exception ee) {
				rset = null;
		}
	}
    
	void closeStmt(Statement st) {
		try {  if (st != null) st.close();  st = null;
			} catch 
			(Exception ee) {
				st = null;
			}
	}

	void closeConn(Connection conn) {
		try {  if (conn != null) conn.close();  conn =null;
			} catch 
			(Exception ee) {
				conn = null;
			}
	}


	/**
	 * Returns whole seconds from the parsed time until now, because the millisecond difference is
	 * integer-divided before conversion. Example: 90500 ms gives 90.0. Unparseable text returns 0.
	 */
	private  double getDateToSecs(String uptimeDate) 
	{ 
		double uptime= 0.0;

		try   
		{   
			startDate = ssdf.parse(uptimeDate);   
			long itime = startDate.getTime(); 
			long ctime = System.currentTimeMillis(); 
			uptime = ((ctime - itime)/1000);   

		}   
		catch (ParseException ex)   
		{}

		return uptime;
	}

	/**
	 * Each line "name=<open time>;<seconds>" is split on '=', and the part after it is stored.
	 * Entries are added to the map without clearing it, and a missing file leaves it unchanged.
	 */
	private void readDoubleFromFile() {

		try {
			if (!f.exists())
				return;

			dis = new DataInputStream(new FileInputStream(f));
			
			String temp = null;

            while((temp = dis.readLine()) !=null){
			    StringTokenizer st = new StringTokenizer(temp,"=");

				String pdbName = st.nextToken();
				String pdbConUID = st.nextToken();

				prevHashUptime.put(pdbName,new String(pdbConUID));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dis.close();
   			} catch (Exception e) {
			}
			dis = null;
		}
	}

	/**
	 * Replaces the whole file with one line per PDB in curUptime, using the format
	 * readDoubleFromFile expects.
	 */
	private void writeDoubleToFile() {

		try {
			dos = new DataOutputStream(new FileOutputStream(f));

			Enumeration k = curUptime.keys();

			while (k.hasMoreElements()) {
				String PdbName = (String)k.nextElement();
				String data = (String) curUptime.get(PdbName);

				String temp = PdbName +"="+ data;
				dos.writeBytes(temp);
				dos.writeBytes("\n");
				dos.flush();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}
			dos = null;
		}

		return;
	}
	
	/**
	 * Discards downtime lines collected so far.
	 */
	public void freeTest() {
		ddPdbStatHash = new Hashtable();
	}

	public static void main(String args[]) {
		OraPdbStatusTest t = new OraPdbStatusTest(args);
		t.computeMeasures(new Hashtable());
	}

}
