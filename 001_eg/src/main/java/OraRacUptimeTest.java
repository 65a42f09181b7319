/*
 * Tracks how long each Oracle cluster instance has been up between runs and records downtime
 * details when an instance has restarted. computeMeasures reads each instance's startup time and
 * the database's current time from gv$instance, computes uptime in milliseconds, and compares it
 * with the value saved in a per-target log file on the previous run; a smaller uptime means a
 * restart. Saved values pass through curUptime, writeDoubleToFile and readDoubleFromFile as one
 * "instance=milliseconds" line per instance. Restart records collect in ddHash per instance, where
 * OraRacUptimeTest_DD reads them, until freeTest clears them. The first run after construction
 * only reports a baseline.
 */
import com.eg.EgDateInfo;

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
import java.util.StringTokenizer;

public class OraRacUptimeTest extends GenericTest
{
    private String username="";  
    private String password="";
    private String oraSid = "";
    /**
     * Three measures: restart flag, uptime gained in seconds, and total uptime in minutes.
     */
    private static final int i_measureCount=3;
    private boolean service = true;
    private String serviceName = "";
    
    /**
     * The streams are fields shared by the read and write helpers; each helper sets its stream
     * back to null when done.
     */
    private DataOutputStream dos = null;
    private DataInputStream dis = null;
    private File f = null;
    private boolean isReportMgrTime = true;
    /**
     * Public so OraRacUptimeTest_DD can read it; maps instance label to a list of downtime record
     * strings.
     */
    public Hashtable ddHash= new Hashtable();
    /**
     * Despite its name this holds the full path of the log file that stores uptimes between runs.
     */
    private String installdir="";
    private static EgDateInfo dateInfo = new EgDateInfo();
    private static String fieldSep = new String("");
	private static String sync0=new String("x");
	private String reportMgrTime = new String("");
    /**
     * Instance label to the previous run's uptime text, rebuilt on each computeMeasures call.
     */
    private Hashtable htprevuptimevalue = new Hashtable();
    /**
     * Stays true until a full pass over the query results finishes without an exception.
     */
    private boolean isFirst = true;
    private Hashtable curUptime = new Hashtable();  
    
    public OraRacUptimeTest(String[] args){
        super(args);
        setMeasureCount(i_measureCount);
        username=getValueForParam("username");
		if(username == null){
			username=getValueForParam("user");
		}
        password=getValueForParam("password");
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
        if(username == null||username.equalsIgnoreCase("NULL")||username.equalsIgnoreCase("none")){ 
            username="";
        }
        if(password == null||password.equalsIgnoreCase("NULL")||password.equalsIgnoreCase("none")){ 
            password="";
        }
		if(oraSid == null||oraSid.equalsIgnoreCase("NULL")||oraSid.equalsIgnoreCase("none")){ 
            oraSid="";
        }
        if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || (serviceName.length() == 0))
        {
            service = false;
        }
        reportMgrTime = getValueForParam("reportmanagertime");
        // Only "no" or "false" turns this mode off; an absent parameter leaves it on.
        if(reportMgrTime != null && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false")))
        {   
            isReportMgrTime=false;
        }
        else
        {   
            isReportMgrTime=true;
        }
        // The file name includes host, port and SID, so tests against different targets keep
        // separate saved uptimes.
        installdir=EgInstallInfo.getInstallDir()+"/agent/logs/"+"oraracuptime_"+targetHost+"_"+portNo+"_"+oraSid+".log";
        f = new File(installdir);
        fixedTestPeriod = true;
        isDynamicInfoTest = true;
        // fieldSep is static, so the check is repeated inside the lock on sync0 to keep
        // EgTesterInfo from being built by more than one thread.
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
         needAgentlessDD = true;
    }
    /**
     * Reports the uptime of each cluster instance and records downtime
     * details when an instance restart is detected.
     */
    public void computeMeasures(Hashtable ht)
    {
           
           Connection connection=null;
           Statement statement=null;
           ResultSet resultSet=null;
           String instancenameRS = "";
		   double siowaitVal = -5.0;	
  		   // Stays -5.0 on the first run, where it is reported unchanged as the second measure.
  		   double uptimeRS=-5.0;
		   double uptimemin = 0.0;
		   double uptimeMillis=0.0;
           long  l_llastmodifiedtime = 0;
		   String txtlastmodifiedtime="";
		   String txtcurtime = "";
		   long l_nitertime = 0;
           htprevuptimevalue = new Hashtable();
           // Reset each call so the file written below lists only instances returned this time.
           curUptime = new Hashtable();
           String curtime  = new String("");
           ArrayList measureList = new ArrayList();
           boolean mtype = false;
           
           
          try
          {
                // Time of the previous run's last write, or 0 when the file does not exist; it
                // stands for when instances were last seen up.
                l_llastmodifiedtime = f.lastModified();
                String maxqueryList="";
                String instanceName = "";
				// Startup and current time both come from the database, formatted to match the
				// SimpleDateFormat pattern below, so uptime does not depend on the agent's clock.
				String str1="select 'DB0'||inst_id,to_char(startup_time,'dd-mm-yyyy hh24:mi:ss')"+  
							" startup_time,"+
							" (SELECT TO_CHAR (SYSDATE, 'DD-MM-YYYY HH24:MI:SS')"+
							" FROM DUAL )from gv$instance";
	
	
							System.out.println("OraRacUptimeTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
							connection = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,username, password,debug);
							if(connection == null)
							{
								System.out.println("OraRacUptimeTest connection is null targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
							}
							else
							{
								System.out.println("OraRacUptimeTest connection is established targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
								statement = connection.createStatement();
								System.out.println("OraRacUptimeTest statement is created targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
								System.out.println("OraRacUptimeTest before executing query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
								resultSet = statement.executeQuery(str1);
								System.out.println("OraRacUptimeTest after executing query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
								while(resultSet.next())
								{
									 double uptimeval = 0.0;
									 String instance = resultSet.getString(1);
									 String uptime = resultSet.getString(2); 
									 curtime = resultSet.getString(3);
									 
									 uptime = uptime.trim();
									 SimpleDateFormat dtf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
									 Date d1 = dtf.parse(uptime);
									 long l_ndbtime = d1.getTime();
									 uptime = "";
									 d1 = null;
									 d1 = dtf.parse(curtime.trim());
									 l_nitertime = d1.getTime();
									 // A start at 10:00:00 read at 10:05:00 gives 300000, and
									 // uptimemin 5.0.
									 uptimeMillis = l_nitertime - l_ndbtime;
									 uptimemin = uptimeMillis/(1000.0*60.0);
									 uptimeval = uptimeMillis;
									 
									 
									 
									 uptime = Double.toString(uptimeMillis);
									 // Stored as Double.toString text such as "300000.0", which
									 // Double.parseDouble reads back on the next run.
									 curUptime.put(instance,new String(uptime));
									 
									 // First run: nothing to compare against, so the restart flag
									 // is 0 and the current uptime becomes the baseline.
									 if(isFirst)
									 {
										writeDoubleToFile();
										measureList = new ArrayList();
										measureList.add(new Double(0.0));
										measureList.add(new Double(uptimeRS));
										measureList.add(new Double(uptimemin));
										addNewMeasure(instance, measureList);
									 }
									 else
									 {
										// htprevuptimevalue keeps entries across rows of this
										// call, so values read on the first row survive after the
										// write below has shortened the file.
										readDoubleFromFile();
										String ltime = null;
										ltime = (String)htprevuptimevalue.get(instance);
										// An instance missing from the saved file, such as a new
										// one, gets no measure this run.
										if(ltime == null)
										{
											System.out.println("Previous uptime is null in OraRacUptimeTest");
										}
										else
										{
												double prevuptime = Double.parseDouble(ltime);

												// A smaller uptime means the instance started again
												// since the last run: previous 3600000 with now
												// 120000 reports flag 1.0, 120 seconds and 2.0
												// minutes.
												if(uptimeval < prevuptime)
												{
														measureList = new ArrayList();
														measureList.add(new Double(1.0));
														measureList.add(new Double(uptimeval/1000));
														measureList.add(new Double(uptimemin));
														addNewMeasure(instance, measureList);
														
														double downsecs = uptimeval/1000;
														String down_time=null;
														String up_time=null;
														
														long downtimemlisec = 0;
														long uptimemlisec = 0;

														long lastdowntime = 0;
														long lastuptime = 0;
														
														if(isReportMgrTime)
														{
															// Down time is the file's last write, moved back
															// from dateInfo's current time by how long ago it
															// happened in database time; up time is that current
															// time minus the uptime.
															downtimemlisec = dateInfo.egetUTCDate() - (l_nitertime - l_llastmodifiedtime);
															down_time = dateInfo.egetDate(downtimemlisec);
															// The cast applies to downsecs before the multiply,
															// so fractional seconds are dropped: 120.7 seconds
															// becomes 120000 ms.
															uptimemlisec = dateInfo.egetUTCDate() - (long)downsecs*1000;
															up_time = dateInfo.egetDate(uptimemlisec);
														}
														else
														{
															// Otherwise down time is the file's modification
															// time and up time is the database time minus the
															// uptime, both in the query's date pattern.
															downtimemlisec = l_llastmodifiedtime;
															SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
															down_time = df.format(new java.sql.Date(downtimemlisec));
															uptimemlisec  =l_nitertime - (long)downsecs*1000;
															up_time = df.format(new java.sql.Date(uptimemlisec));
														}
														
														
														double downmin = 0.0;
														String maintenance = "No";

														// The gap between the last save and the restart:
														// saved 300000 ms before the current time with
														// 120000 ms of uptime gives 180000 ms, or 3.0
														// minutes; gaps of zero or less are not recorded.
														long downint = uptimemlisec - downtimemlisec;
														if(downint > 0)
														{

															downmin = downint/1000.0/60.0;
															// The inherited round returns text with four decimal
															// places, which is parsed back to a double.
															downmin = Double.parseDouble(round(downmin,4));
															if(checkMaintenance())
															{
																maintenance = "Yes";
															}
															// Record layout is down time, up time, downtime
															// minutes and maintenance flag, joined by fieldSep.
															String ddrec = down_time + fieldSep + up_time+fieldSep+downmin+fieldSep+maintenance;
															// Records are appended per instance and accumulate
															// until freeTest replaces the table.
															ArrayList l_da = (ArrayList)ddHash.get(instance);

															if(l_da == null)
															{
																l_da= new ArrayList();
																l_da.add(ddrec);
																ddHash.put(instance, l_da);
															}
															else
															{
																l_da.add(ddrec);
																ddHash.put(instance, l_da);
															}
														}
												}
												else
												{
													measureList = new ArrayList();
													// Uptime gained since the last run, in seconds:
													// 3600000 before and 3900000 now reports 300.
													uptimeval = uptimeval - prevuptime;
													uptimeRS = uptimeval/1000;
													measureList.add(new Double(0.0));
													measureList.add(new Double(uptimeRS));
													measureList.add(new Double(uptimemin));
													addNewMeasure(instance, measureList);
												}
										}
									 }
									 // The file is rewritten after every row with the instances
									 // processed so far in this call.
									 writeDoubleToFile();
								}
								// Reached only after every row succeeded; an exception on the
								// first run keeps baseline mode for the next call.
								isFirst = false;
								resultSet.close();
								statement.close();
								connection.close();
							}
          
          }
          catch(Exception exp) {
              System.out.println("Exception Occured in OraRacUptimeTest.computeMeasures():"+exp.toString());
              exp.printStackTrace();
          }
          finally {
             try 
			 {
                 if(resultSet!=null)  resultSet.close();
                 if(statement!=null) statement.close();
                 if(connection!=null) connection.close();
                     
             } 
			 catch(Exception exp) {
                 exp.printStackTrace();
             }
          }
      
   
    }
	
	/**
	 * Loads "instance=value" lines from the log file into htprevuptimevalue; a missing file leaves
	 * the map unchanged.
	 */
	private void readDoubleFromFile()
	{

		try
		{
				if(!f.exists())
				{
					return;
				}
				dis = new DataInputStream(new FileInputStream(f));
				StringTokenizer st = null;
				String line = null;
				while ((line = dis.readLine()) != null)
				{
					st = new StringTokenizer(line,"=");
					// A line without "=" makes nextToken throw; the catch stops reading, and lines
					// already read stay in the map.
					String instance = st.nextToken();
					String instance_td = st.nextToken();
					htprevuptimevalue.put(instance,new String(instance_td));
				}

		}
		catch(Exception e)
		{
			 e.printStackTrace();
		}
		finally
		{
			  // When the file never opened dis is null, and the empty catch absorbs the
			  // NullPointerException from close.
			  try{dis.close();}catch(Exception e){}
			  dis = null;
		}
	}

   /**
    * FileOutputStream truncates the file, so it ends up holding only the current contents of
    * curUptime, one line per instance.
    */
   private void writeDoubleToFile()
    {
		try
		{
			dos = new DataOutputStream(new FileOutputStream(f));
			String instance = null;
			String td=null;
			String instrec = null;
			for (Enumeration e = curUptime.keys(); e.hasMoreElements() ;) 
			{
					instance = (String)e.nextElement();
					td = (String)curUptime.get(instance);
					instrec = instance+"="+td;
					// writeBytes writes only the low eight bits of each character.
					dos.writeBytes(instrec);
					dos.writeBytes("\n");
					dos.flush();
			} 
		}
		catch(Exception e)
		{ 
		  e.printStackTrace();
		}
		finally
		{
		  try{dos.close();}catch(Exception e){}
		  dos = null;
		}
    }
	public void freeTest()
	{
		// Drops all collected downtime records by replacing the table.
		ddHash = new Hashtable();
	}
   
    public static void main(String args[])
    {
        OraRacUptimeTest obj = new OraRacUptimeTest(args);
        Hashtable ht = new Hashtable();
        obj.computeMeasures(ht);
    }
}
