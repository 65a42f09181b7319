/*
 * Collects Data Guard status messages from an Oracle database, counts them by severity for each
 * archive destination, and keeps the Error messages for detailed diagnosis. The constructor reads
 * the connection parameters and loads a field separator shared by all instances. On each call,
 * computeMeasures first looks up the database version and container flags until that lookup
 * succeeds. If Data Guard is enabled, it queries the last five minutes of v$dataguard_status.
 * Counts go out through addNewMeasure, while Error lines are stored in ddHash for
 * OraDgErrorTest_DD to read; freeTest replaces that table.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraDgErrorTest extends GenericTest {

	private String oraSid = "";
	private String username = "";
	private String password = "";
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Shared by all instances and filled once, from the agent's settings, by the first constructor
	 * that finds it empty; it joins the fields of each stored Error line.
	 */
	private static String fieldSep = new String("");
	/**
	 * Static lock object for the one-time load of fieldSep.
	 */
	private static String sync0 = new String("x");
	/**
	 * Maps destination name to the Error lines of the latest run; rebuilt by each run that reaches
	 * the query.
	 */
	public Hashtable ddHash = new Hashtable();
	private boolean isDataguardEnabled = false;
	private boolean isMultitenantDb = false;
	/**
	 * Throttles the "not Data Guard enabled" log message; see the trace at the end of
	 * computeMeasures.
	 */
	private int msgLogCounter = 0;
	/**
	 * Stays true until the version lookup succeeds, so both the Data Guard check and the version
	 * lookup are repeated on each call until then.
	 */
	private boolean isInitCheckNeeded = true;
	public OraDgErrorTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		// "user" is accepted as an alternative to "username".
		username = getValueForParam("username");
		if (username == null) {
			username = getValueForParam("user");
		}

		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		// A missing value, or a literal "NULL" or "none" in any case, becomes an empty string.
		if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
			username = "";
		}

		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
			password = "";
		}

		if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}

		setSid(oraSid);
		isNewDynamicInfoTest= true;
		// The length is checked again inside the lock, so only one constructor loads the separator
		// even when several start at once.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egi = new EgTesterInfo("agent");

					fieldSep = egi.getDDSeparator1();
				}
			}
		}
	}

	/**
	 * Each early return below ends the cycle without adding any measure.
	 */
	public void computeMeasures(Hashtable params) {
		if (isInitCheckNeeded) {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
			ArrayList db_detail=new ArrayList();
			db_detail = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// At least three entries are needed: index 0 is the version, index 1 is the CDB flag,
			// and index 2 is the multitenant flag.
			if(db_detail == null || db_detail.size()<=2){
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return ;
			} else {
				int oracleVersion = (Integer)db_detail.get(0);
				String CDB = (String)db_detail.get(1);
				if (CDB.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				// For example, version 19 sets isOracle12c and reads the multitenant flag, while
				// version 11 leaves index 2 unread.
				if(oracleVersion>=12) {
					isOracle12c=true;
					String multitenantDb=(String)db_detail.get(2);
					if(multitenantDb.equalsIgnoreCase("true")){
						isMultitenantDb=true;
					}
				}
				isInitCheckNeeded = false;
			}
		}

		if(isDataguardEnabled)
		{
			Hashtable errorBlockRecoveryStats = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo,
				oraSid, username, password, debug,reportingName);
				
				if (errorBlockRecoveryStats == null || errorBlockRecoveryStats.size() == 0) {
					return;
				}

				// The status list is keyed by "reportingName:oraSid"; index 2 holds the database
				// role and index 3 holds the open mode.
				ArrayList error1 = (ArrayList)errorBlockRecoveryStats.get(reportingName+":"+oraSid);
				if(error1 == null || error1.size()<=0) return;
				String db_role=(String)error1.get(2);
				String db_mode=(String)error1.get(3);
				// a mounted standby database is skipped
				if(!db_role.equalsIgnoreCase("PRIMARY")&&db_mode.equalsIgnoreCase("MOUNTED")) return;
				
			ddHash = new Hashtable();
			// 5/1440 of a day is five minutes, so only messages from the last five minutes are
			// counted; the join supplies each message's destination name.
			String dg  = "select b.dest_name,a.facility,a.severity,a.dest_id,a.message_num,a.error_code,to_char(a.timestamp,'dd-mm-yyyy hh24:mi:ss') msg_timestamp,a.message from v$dataguard_status a, v$archive_dest b where  a.dest_id=b.dest_id and a.timestamp >= sysdate - (5/1440)";
				Connection conn = null;
				Statement stmt = null;
				ResultSet rs  = null;
				try{
					// A multitenant database that is not a CDB is reached through a service
					// connection; every other case uses the plain connection.
					if(isMultitenantDb && !isCDB){
						conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
					}else{
						conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
					}
					if(conn == null){
						logToErrorFile("Error  :",entity,"Connection is null "+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						return;
					}
					try{
						stmt = conn.createStatement();
					}catch(Exception e){
						logToErrorFile("Error :","OraDgErrorTest Failed to Create Statement "+"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
						e.printStackTrace();
						closeConn(conn);
						return;
					}
					rs = stmt.executeQuery(dg);
					Hashtable msg = new Hashtable();

					// Slot order is 0 Informational, 1 Warning, 2 Fatal and 3 Error; each new
					// destination list starts as a copy of this all-zero template.
					ArrayList statsList = new ArrayList();
		
					statsList.add(new Double(0));    //Informational
					statsList.add(new Double(0));    //Warning    
					statsList.add(new Double(0));    //Fatal      
					statsList.add(new Double(0));    //Error           
			   	
					while(rs.next())
					{
						String db_name = rs.getString(1);
						String facility = rs.getString(2);
						String severity = rs.getString(3);
						int dest_id = rs.getInt(4);
						int message_num = rs.getInt(5);
						int error_code = rs.getInt(6);
						String message = rs.getString(8);
						ArrayList msg_detail = new ArrayList();
						// Rows whose severity is null, empty or any other name are not counted.
						if(severity!=null && severity.length()>0)
						{
							// Each branch either raises its slot in the destination's existing
							// four-element list or starts a copy of the template with that slot
							// set to 1. For example, rows Warning, Warning, Error for one
							// destination give [0, 2, 0, 1].
							if(severity.equalsIgnoreCase("Informational"))
							{
								double avg = 0.0;
								if(msg!= null && msg.size()>0)
								{
									ArrayList msg_list = (ArrayList)msg.get(db_name);
									if(msg_list != null && msg_list.size() ==4)
									{
										avg = ((Double)msg_list.get(0)).doubleValue();
										avg +=1;
										msg_list.set(0, new Double(avg));
										msg.put(db_name, msg_list);
									}
									else
									{
										ArrayList msg_list1 = new ArrayList();
										msg_list1.addAll(statsList);
										msg_list1.set(0 , new Double(1));
										msg.put(db_name,msg_list1);
									}
								}
								else
								{
									ArrayList msg_list1 = new ArrayList();
									msg_list1.addAll(statsList);
									msg_list1.set(0 , new Double(1));
									msg.put(db_name,msg_list1);
								}
								
							}
							else if(severity.equalsIgnoreCase("Warning"))
							{
								double avg = 0.0;
								if(msg!= null && msg.size()>0)
								{
									ArrayList msg_list = (ArrayList)msg.get(db_name);
									if(msg_list != null && msg_list.size() ==4)
									{
										avg = ((Double)msg_list.get(1)).doubleValue();
										avg +=1;
										msg_list.set(1, new Double(avg));
										msg.put(db_name, msg_list);
									}
									else
									{
										ArrayList msg_list1 = new ArrayList();
										msg_list1.addAll(statsList);
										msg_list1.set(1 , new Double(1));
										msg.put(db_name,msg_list1);
										
									}	
								}
								else
								{
									ArrayList msg_list1 = new ArrayList();
									msg_list1.addAll(statsList);
									msg_list1.set(1 , new Double(1));
									msg.put(db_name,msg_list1);
									
								}
							} 
							else if(severity.equalsIgnoreCase("Fatal"))
							{
								double avg = 0.0;
								if(msg!= null && msg.size()>0)
								{
									ArrayList msg_list = (ArrayList)msg.get(db_name);
									if(msg_list != null && msg_list.size() ==4)
									{
										avg = ((Double)msg_list.get(2)).doubleValue();
										avg +=1;
										msg_list.set(2, new Double(avg));
										msg.put(db_name, msg_list);
									}
									else
									{
										ArrayList msg_list1 = new ArrayList();
										msg_list1.addAll(statsList);
										msg_list1.set(2 , new Double(1));
										msg.put(db_name,msg_list1);
										
									}
								}
								else
								{
									ArrayList msg_list1 = new ArrayList();
									msg_list1.addAll(statsList);
									msg_list1.set(2 , new Double(1));
									msg.put(db_name,msg_list1);
								}
							}
							else if(severity.equalsIgnoreCase("Error"))
							{
								double avg = 0.0;
								if(msg!= null && msg.size()>0)
								{
									ArrayList msg_list = (ArrayList)msg.get(db_name);
									if(msg_list != null && msg_list.size() ==4)
									{
										avg = ((Double)msg_list.get(3)).doubleValue();
										avg +=1;
										msg_list.set(3, new Double(avg));
										msg.put(db_name, msg_list);
									}
									else
									{
										ArrayList msg_list1 = new ArrayList();
										msg_list1.addAll(statsList);
										msg_list1.set(3 , new Double(1));
										msg.put(db_name,msg_list1);
									}
								}
								else
								{
									ArrayList msg_list1 = new ArrayList();
									msg_list1.addAll(statsList);
									msg_list1.set(3 , new Double(1));
									msg.put(db_name,msg_list1);
									
								}
								String clob_msg = "";
								// Each line joins dest_id, facility, message_num, error_code and
								// message with fieldSep; the timestamp column is not included.
								String key = dest_id+fieldSep+facility+fieldSep+message_num+fieldSep+error_code+fieldSep+message;
								
								// error details are kept per destination for the detailed diagnosis
								if(ddHash.containsKey(db_name))
								{
									 ArrayList x = (ArrayList)ddHash.get(db_name);
									 x.add(key);
									 ddHash.put(db_name,x);
								}
								else
								{
									// msg_detail is a fresh empty list for every row, so it
									// becomes the destination's list only on that destination's
									// first Error row.
									msg_detail.add(key);
									ddHash.put(db_name,msg_detail);
								}
							   
							}
						}
					}
					// Each destination gets one measure, keyed by its name, with the counts in
					// template order.
					if(msg != null && msg.size()>0)
					{
						Enumeration e1 = msg.keys();
						while(e1.hasMoreElements())
						{
							String key1 = (String)e1.nextElement();
							ArrayList msg_list1 = new ArrayList();
							msg_list1 = (ArrayList)msg.get(key1);
							ArrayList sec_list = new ArrayList();
					
							double info_count = ((Double)msg_list1.get(0)).doubleValue();
							double warning_count2 = ((Double)msg_list1.get(1)).doubleValue();
							double fatal_count = ((Double)msg_list1.get(2)).doubleValue();
							double error_count = ((Double)msg_list1.get(3)).doubleValue();
							
							sec_list.add(new Double(info_count));
							sec_list.add(new Double(warning_count2));
							sec_list.add(new Double(fatal_count));
							sec_list.add(new Double(error_count));
					
							addNewMeasure(key1,sec_list);
						}
					  }
					else
					{
						// When no row falls within the window, a single unkeyed measure of four
						// zeros is added.
						addNewMeasure(statsList);
					}
					closeRs(rs);
					closeStmt(stmt);
					closeConn(conn);
					
				}catch(Exception e){
					System.out.println("Exception Occured in ["+getClass().getName()+"].computeMeasures():"+e.toString());
					e.printStackTrace();
					// A value of -5 in all four slots reports that the query cycle failed.
					ArrayList statsList = new ArrayList();
					statsList.add(new Double(-5));
					statsList.add(new Double(-5));
					statsList.add(new Double(-5));
					statsList.add(new Double(-5));
					addNewMeasure(statsList);
					logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading "+"targetHost:"+ targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
					
				}finally
				{
					// The result set, statement and connection are closed here on every path;
					// errors while closing are only printed.
					try{
						if(rs!=null)rs.close(); rs=null;
						if(stmt!=null)stmt.close(); stmt=null;
						if(conn!=null)conn.close(); conn=null;
					}catch(Exception e){
						System.out.println("Exception Occured in ["+getClass().getName()+"].computeMeasures() - finally block :"+e.toString());
					}
				}
		}else{
			// The first call logs and leaves the counter at 1. Calls 2 to 4 stay silent and raise
			// it to 4, and call 5 logs again, so the message appears once every four calls.
			if(msgLogCounter >3 || msgLogCounter==0){
		logToErrorFile("INFO","OraDgErrorTest will run only for  Data guard enabled Oracle database  ","targetHost:"+ targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			msgLogCounter = 0;
			}
			msgLogCounter = msgLogCounter+1;
		}
	}


	
	/**
	 * Each close helper ignores null and catches close errors so that cleanup never throws.
	 */
	private void closeRs(ResultSet rs){
		if(rs!=null)
		{
			try{
				rs.close();
				rs = null;
			}catch(Exception e){
			}
		}
	}
	
	private void closeStmt(Statement stmt){
		if(stmt!=null)
		{
			try{
				stmt.close();
				stmt = null;
			}catch(Exception e){
                            e.printStackTrace();
			}
                        catch(Throwable e){
                             e.printStackTrace();
                        }
			
		}
	}
	
	private void closeConn(Connection conn){
		if(conn!=null)
		{
			try{
				conn.close();
				conn = null;
			}catch(Exception e){
                           e.printStackTrace(); 
			}
                         catch(Throwable e){
                             e.printStackTrace();
                        }
		}
	}

	/**
	 * Drops the stored Error lines.
	 */
	public void freeTest()
	{
		ddHash = new Hashtable();
	}
	/**
	 * Builds the test from command-line arguments and runs one measurement cycle.
	 */
	public static void main(String[] s) {
		OraDgErrorTest rwt = new OraDgErrorTest(s);
		Hashtable dynamicInfo = new Hashtable();
		rwt.computeMeasures(dynamicInfo);
	}
}
