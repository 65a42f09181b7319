import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * This class is used to collect various CPU details related to engine
 * data. The engine statistics table monEngine is queried on every run;
 * for every engine number that was also present in the previous run,
 * the CPU percentages are calculated from the differences between the
 * two runs and added as measures for that engine.
 */
public class SybEngineTest extends GenericTest {
	
	private String user = null;
	private String passwd = null;
	private String s_debug = "false";
	private boolean isDebug = false;
	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	/*THIS integer is used to store the number of measure values for this test.*/
	private static final int i_measureCount=4;
	
	private Hashtable prevHash = new Hashtable();
	private String curTimeSecs = "";
	private String prevTimeSecs = "";
	private String query = "";
	
	private boolean isFirstTime = true;
	private String defaultCharSet = "iso_1";
	
public SybEngineTest(String args[]){
		
		super(args);
		setMeasureCount(i_measureCount);
		isDynamicInfoTest=true;
		user = getValueForParam("user");
		passwd = getValueForParam("password");
		s_debug = getValueForParam("isdebug");
		try{
			isDebug = (new Boolean(s_debug)).booleanValue();
		}catch(Exception nfe){
			nfe.printStackTrace();
			isDebug = false;
		}//end of catch
		
		StringBuffer queryBuffer = new StringBuffer();
		
		queryBuffer.append(" select EngineNumber engine_no, CPUTime cpu_time, ");
		queryBuffer.append(" SystemCPUTime sys_cpu_time, UserCPUTime user_cpu_time, ");
		queryBuffer.append(" IdleCPUTime idle_cpu_time, getdate()  as cur_date from monEngine ");
		query = queryBuffer.toString();
		
}//end of constructor

	public void computeMeasures(Hashtable params){
			
			// The connection is opened with the server's own character set, so nothing is queried
			// until that name is found. An empty or null name skips this run and the lookup is
			// tried again on the next one.
			if(isFirstTime){
				String _charSetName = SybDbStats.getCharSetName(targetHost,portNo,user,passwd);
				if((_charSetName != null) &&(_charSetName.length() >0)){
					defaultCharSet = _charSetName;
					isFirstTime = false;
				}else{
					isFirstTime = true;
						return;
				}
			}
			
			SybConnection con = getConnection(targetHost,portNo,user,passwd);
			SybStatement stmt = null;
			ResultSet rs = null;
			if(con == null){
				//do not perform any further steps
				return;
			}//end if check for connection variable null
			
			try{
				stmt = (SybStatement)con.createStatement();
			}catch(Exception e){
				e.printStackTrace();
				if(con != null){
					closeConn(con);
				}//end of if
				return;
			}//end of catch
			
			
			Hashtable cur_engineHsh = new Hashtable();
			ArrayList eng_details_arr = new ArrayList();
			String engine_no ="";
			double curCPU = 0.0;
			double curSysCPU = 0.0;
			double curUserCPU = 0.0;
			double curIdleCPU = 0.0;
			
				// A failure anywhere in this block leaves prevHash and prevTimeSecs untouched, so
				// the next run compares against the last good sample.
				try{
					rs = stmt.executeQuery(query);
					
					while(rs.next()){
						engine_no = rs.getString(1);
						curCPU = rs.getDouble(2);
						curSysCPU = rs.getDouble(3);
						curUserCPU = rs.getDouble(4);
						curIdleCPU = rs.getDouble(5);
						// Every row carries the same getdate() value, so the last row read gives
						// the sample time for all engines.
						curTimeSecs = rs.getString(6);
						
						eng_details_arr = new ArrayList();
						eng_details_arr.add(new Double(curCPU));//cpu time
						eng_details_arr.add(new Double(curSysCPU));//sys cpu time
						eng_details_arr.add(new Double(curUserCPU));//user cpu time
						eng_details_arr.add(new Double(curIdleCPU));//idle cpu time
						
							// A repeated engine number overwrites the earlier row, keeping one
							// sample per engine.
							cur_engineHsh.put(engine_no,eng_details_arr);
					}//end while loop
					
					// On the first run prevHash is empty, so no measures are added and this run
					// only seeds the baseline.
					if((prevHash != null) && (prevHash.size() > 0)){
						Enumeration cur_keys = cur_engineHsh.keys();
							while(cur_keys.hasMoreElements()){
								String cur_engNbr = (String)cur_keys.nextElement();
								ArrayList cur_engList = (ArrayList)cur_engineHsh.get(cur_engNbr);
								ArrayList prev_engList = (ArrayList)prevHash.get(cur_engNbr);
									if(prev_engList == null) continue;
								
								double cur_cpu = ((Double)cur_engList.get(0)).doubleValue();
								double prev_cpu = ((Double)prev_engList.get(0)).doubleValue();
								
								double cur_sysCPU = ((Double)cur_engList.get(1)).doubleValue();
								double prev_sysCPU = ((Double)prev_engList.get(1)).doubleValue();
								
								double cur_userCPU = ((Double)cur_engList.get(2)).doubleValue();
								double prev_userCPU = ((Double)prev_engList.get(2)).doubleValue();
								
								double cur_idleCPU = ((Double)cur_engList.get(3)).doubleValue();
								double prev_idleCPU = ((Double)prev_engList.get(3)).doubleValue();
								
								// -5.0 marks a value that could not be worked out: no time passed
								// between runs, or a counter went backwards.
								double sysCPU_pcnt = -5.0;
								double userCPU_pcnt = -5.0;
								double idleCPU_pcnt = -5.0;
								double diffSysCPU = 0.0;
								double diffUserCPU  = 0.0;
								double diff_total = 0.0;
								double busyCPU_pcnt = -5.0;
								
								
								double curSecs = getFreqSecs(curTimeSecs);
								double prevSecs = getFreqSecs(prevTimeSecs);
									
								double granuSecs = 0.0;
										// If the clock went backwards, granuSecs stays 0 and all
										// four values stay at -5.0.
										if(curSecs >= prevSecs){
											granuSecs = (curSecs - prevSecs);
										}//end of if
										
									if(granuSecs > 0){
										
										if( cur_sysCPU >= prev_sysCPU ){
									
											diffSysCPU = (cur_sysCPU - prev_sysCPU);
											// Example: a system counter that grew from 40 to 52
											// over 60 seconds gives (12 / 60) * 100 = 20.
											sysCPU_pcnt = (diffSysCPU/granuSecs) * 100;
											
										}//end of if
										else{
											sysCPU_pcnt = -5.0;
										}//end of if
										
										if(cur_userCPU >= prev_userCPU){
											diffUserCPU = (cur_userCPU - prev_userCPU);
											userCPU_pcnt =(diffUserCPU/granuSecs) * 100;	
											
										}else{
											userCPU_pcnt = -5.0;
										}
										
										
										if(cur_idleCPU >= prev_idleCPU){
											diff_total = cur_idleCPU - prev_idleCPU;
											idleCPU_pcnt = (diff_total/granuSecs) * 100;
											
										}else{
											idleCPU_pcnt = -5.0;
										}
										
										
										// Busy is system plus user. A counter that went backwards
										// adds 0 here rather than a negative difference. Example:
										// 12 + 18 over 60 seconds gives 50.
										diff_total = (diffSysCPU + diffUserCPU);										
										busyCPU_pcnt = (diff_total  /granuSecs ) * 100;
										
										
									}//end of if
								
								
									
									eng_details_arr = new ArrayList();
									
									/*To get the percentage*/
									eng_details_arr.add(new Double(busyCPU_pcnt));//busy cpu percentage
									eng_details_arr.add(new Double(sysCPU_pcnt));//sys cpu percentage
									eng_details_arr.add(new Double(userCPU_pcnt));//user cpu percentage
									eng_details_arr.add(new Double(idleCPU_pcnt));//idle cpu percentage
									
									// The measure key is "Engine" followed by the engine number,
									// for example "Engine0".
									String param_key = "Engine"+cur_engNbr;
										if(isDebug)
										System.out.println("["+this.getClass().getName()+"]-Final MeasureList : "+param_key+"-->"+ eng_details_arr);
									addNewMeasure(param_key,eng_details_arr);
									
								}//end of while loop
								}//end of if
								
								// The clone becomes the baseline for the next run. cur_engineHsh
								// is rebuilt every run, so this list of engines fully replaces the
								// previous one.
								prevHash = (Hashtable)cur_engineHsh.clone();
								prevTimeSecs = curTimeSecs;
				}catch(Exception e){
					
					logToErrorFile("Error :"," SybEngineTest execute query ",e.toString());
					e.printStackTrace();
				}finally{
					
					if(rs != null){
						closeRs(rs);
					}
					if(stmt != null){
						closeStmt(stmt);
					}
					if(con != null){
						closeConn(con);
					}
				}
 }//end of method computemeasures
	
/**
 * Turns a getdate() string such as "2008-01-01 03:07:48.5" into whole epoch seconds. The
 * milliseconds are dropped by integer division before the cast. If the text cannot be parsed,
 * parse returns null and getTime throws, which ends the run in the caller's catch.
 */
private double getFreqSecs(String time){
	

	String szFromDate = time;	               
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	ParsePosition pos = new ParsePosition(0);
	Date parsedDate = fmt.parse(szFromDate,pos);
	double timeSecs = (double)(parsedDate.getTime() / 1000) ;
			return timeSecs;
}//end of method



/*Method returns a SybConnection variable, or null if the connection failed*/
private SybConnection getConnection(String targetHost,String portNo, String user,String passwd){

	SybConnection con = null;
	String url = "";
	Properties pr = null;

	try{
		Class.forName(driver);
		url =  "jdbc:sybase:Tds:" + targetHost+":"+ portNo;
		pr =  new java.util.Properties();
		pr.put("user",user);
		pr.put("password",passwd);
		/*character set information*/
		pr.put("charset",defaultCharSet);
		pr.put("IS_CLOSED_TEST","INTERNAL");
		pr.put("REPEAT_READ","false");
		con = (SybConnection)DriverManager.getConnection(url,pr);
		con.setAutoCommit(false);
	}catch(Exception e){
		logToErrorFile("Error :","Exception while Connection ",e.toString());
		e.printStackTrace();
		con = null;
	}//end of catch

	return con;
}//end of method.

private void closeRs(ResultSet rs){

	if(rs != null){
		try{
			rs.close();
			rs = null;
		}catch(Exception e){

		}
	}
}

private void closeStmt(SybStatement stmt){
	if(stmt != null){
		try{
			stmt.close();
			stmt = null;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable e){
			e.printStackTrace();
		}//end of catch
	}//end of if
}

private void closeConn(SybConnection conn){
	if(conn != null){
		try{
			conn.close();
			conn = null;
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable e){
			e.printStackTrace();
		}//end of catch
	}//end of if
}


	public static void main(String args[]){
		
		Hashtable memList = new Hashtable();
		SybEngineTest st = new SybEngineTest(args);
		st.computeMeasures(memList);
	}//end of main.
}//end of class SybEngineTest
