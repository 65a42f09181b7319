/*
 * Collects Oracle workload counters from v$sysstat on each run and reports them as rates against
 * the raw values saved from the previous run. The constructor reads the credentials and picks a
 * processor count from the local OS, or from the remote OS when agentless. computeMeasures does
 * one-time version and Data Guard checks, connects, runs fourteen single-value queries through
 * executeQry, and publishes fifteen measures. It then stores the raw values in prevList as the
 * baseline for the next call. executeQry reads the shared conn field, so it is only called after
 * computeMeasures has set it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraTimeWorkloadTest extends GenericTest
{
	/**
	 * Taken from the "info" parameter and also passed to setSid; the literal values "NULL" and
	 * "none" become empty.
	 */
	private String oraSid = "";
	private String username = "";
	private String password = "";
	private Connection conn = null;
	/**
	 * Set to -5.0 by the constructor when isPassive is true.
	 */
	private double defValue =-1.0;
	/**
	 * True until the first pass that reaches the queries, because that pass has no baseline and
	 * can only report -5.0 values.
	 */
	private boolean isFirstTime = true;
	/**
	 * Divisor for CPU time; -1.0 means unknown, and then the CPU usage measure stays at -5.0.
	 */
	double numberOfProcessor = -1.0;
	/**
	 * Raw counters from the last pass, indexed in query order: 0 CPU seconds through 13 commits
	 * plus rollbacks.
	 */
	ArrayList prevList = new ArrayList();
	private boolean isOracle12c=false;
    private boolean isCDB=false;
	private boolean agentLessSupport=false;
    /**
     * Throttles the "unsupported agentless" info message in computeMeasures.
     */
    private int msgLogCounter =0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled= false;
    /**
     * Stays true until the version lookup returns more than two entries, so the lookup is retried
     * on every call until it succeeds.
     */
    private boolean isInitCheckNeeded=true;

	public OraTimeWorkloadTest(String [] args)
	{
		super(args);
		// Fifteen measures: CPU usage percent, raw CPU time difference, and thirteen per-interval
		// rates.
		setMeasureCount(15);
		username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
	
		// Treats null, "NULL" or "none" (any case) as no value.
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		setSid(oraSid);

		// Processor count depends on the host OS (or the remote OS when agentless)
		String os = System.getProperty("os.name").toLowerCase();
		// Agent-based: processor count comes from the local os.name property.
		if(!this.meAgentless)
		{
			if(os == null || os == "")
			{
				errorMsg = "OraTimeWorkloadTest is configured as Agentbased and unable to find Os name" + " targetHost:" +
									targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid;
				logToErrorFile("ERROR",entity,errorMsg);
				numberOfProcessor = -1.0;
			}
			else
			{
				String osnm = os.toLowerCase();
				// Windows uses the agent-wide count, Linux and HP-UX query install info, SunOS and
				// AIX are fixed at 1.0, anything else is -1.0.
				if (osnm.indexOf("win") >=0)
					numberOfProcessor =EgMainAgent.numProcessors;
				else if (osnm.indexOf("linux") >=0)
					numberOfProcessor =com.eg.EgInstallInfo.getNumProcessors();
				else if (osnm.indexOf("sunos") >=0)
					numberOfProcessor =1.0;
				else if (osnm.indexOf("hp-ux") >=0)
					numberOfProcessor =EgInstallInfo.numProcessors();
				else if (osnm.indexOf("aix") >=0)
					numberOfProcessor =1.0;
				else
					numberOfProcessor = -1.0;
			}
		}
		else if(this.meAgentless && os.trim().startsWith("win"))
		{
			agentLessSupport=true;
			// Perfmon mode needs the name resolved by checkNbt; without it the count stays -1.0.
			if(this.isPerfmon)
			{
				checkNbt();
				if(this.nbtName == null || this.nbtName.length() ==0)
				{
					errorMsg = "OraTimeWorkloadTest is configured as Agentless and nbtName is null" + " for targetHost:" +
										targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid;
					logToErrorFile("ERROR",entity,errorMsg);
					numberOfProcessor = -1.0;
				}
				else
					numberOfProcessor = EgMainAgent.numProcessors(nbtName);
			}
			else if(this.isSSH || this.isRexec )
			{
				// If either remote credential is "none", the constructor returns here, skipping
				// the isNewDynamicInfoTest and defValue settings below.
				if(aluser.equalsIgnoreCase("NONE") || alpassword.equalsIgnoreCase("none"))
				{
					errorMsg = "OraTimeWorkloadTest is configured in Agentless and os/aluser can't "+ 
												" be NONE for targetHost:" + targetHost + " reportingName :" +
														reportingName + " Port :" + portNo + " SID :" + oraSid;
					logToErrorFile("ERROR",entity,errorMsg);
					return;
				}
				// The remote OS type in alos picks the count with the same rules as the
				// agent-based branch.
				if (alos.equalsIgnoreCase("linux"))
					numberOfProcessor =com.eg.EgInstallInfo.getNumProcessors();
				else if(alos.equalsIgnoreCase("solaris"))
					numberOfProcessor =1.0;
				else if(alos.equalsIgnoreCase("hpux"))
					numberOfProcessor =EgInstallInfo.numProcessors();
				else if(alos.equalsIgnoreCase("aix"))
					numberOfProcessor =1.0;
				else
					numberOfProcessor =-1.0;
			}
		}
		System.out.println("OraTimeWorkloadTest numberOfProcessor:::"+numberOfProcessor);
		this.isNewDynamicInfoTest = true;
		if(isPassive)
			defValue = -5.0 ;
	}


	public void computeMeasures(Hashtable params)
	{
		// Agentless from a non-Windows host: log and skip. Trace: counter 0 logs, resets to 0 and
		// becomes 1; values 1, 2 and 3 skip logging; at 4 it logs again, so one message goes out
		// every fourth call.
		if(!agentLessSupport && meAgentless)
		{
			if(msgLogCounter >3 || msgLogCounter==0)
			{
				logToErrorFile("Info","[OraTimeWorkloadTest]","this test support agentless monitoring from windows to other os"+ " targetHost:" + 
										targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				msgLogCounter=0;
			}
			msgLogCounter++;
			return;
		}
		if(isInitCheckNeeded)
		{
			// Data Guard availability is checked once, together with the version lookup below.
			isDataguardEnabled= ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,this.debug,this.reportingName);
			ArrayList oraVersionDetail=new ArrayList();
			oraVersionDetail=ConnectionManager.getOracleVersionDetail(this.reportingName+":"+oraSid);
			if(oraVersionDetail !=null && oraVersionDetail.size()>2)
			{
				// The list holds an Integer major version at index 0, "true" at index 1 for a CDB,
				// and "true" at index 2 for a PDB; index 2 is read only for version 12 or later.
				int version =((Integer)oraVersionDetail.get(0)).intValue();
				String isCdbVal = (String)oraVersionDetail.get(1);
				if(isCdbVal.equalsIgnoreCase("true"))
					isCDB=true;

				if(version >= 12)
				{
					isOracle12c=true;
					String isPdbVal = (String)oraVersionDetail.get(2);
					if(isPdbVal.equalsIgnoreCase("true")) 
						isMultitenantDb=true;						
				}
				isInitCheckNeeded=false;
			}
			else
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for" +" targetHost:" + 
									targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
		}
		// With Data Guard, a missing or empty status returns at once; index 2 holds the role and
		// index 3 the open status.
		if(isDataguardEnabled)
		{
			Hashtable ht =ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,username,password,this.debug,this.reportingName);
			if(!(ht ==null || ht.size() ==0))
			{
				ArrayList list = (ArrayList)ht.get(this.reportingName+":"+oraSid);
				if(list !=null && list.size()>0)
				{
					String dbmode = (String)list.get(2);
					String openstatus = (String)list.get(3);
					// The empty branch means collection goes ahead: either a PRIMARY role, or any
					// database not merely MOUNTED. A non-primary that is MOUNTED returns.
					if( dbmode.equalsIgnoreCase("PRIMARY") || !openstatus.equalsIgnoreCase("MOUNTED") )
					{}
					else
						return;
				}
				else
					return;
			}
			else
				return;
		}

		Statement stmt = null;
		String sql="";
		ArrayList list = new ArrayList();
		// Each query yields one value; CPU is divided by 100 to give the seconds named in the
		// alias.
		String szCpuTime =
			"select value/100 cpu_time_secs from v$sysstat where name='CPU used by this session'";
		String szRedoSize =
			"select value redo_size_bytes from v$sysstat where name='redo size'";
		String szLogicalRead =
			"select value logical_reads_count from v$sysstat where name='session logical reads'";
		String szBlockChanges =
			"select value block_changes_count from v$sysstat where name='db block changes'";
		String szPhysicalReads =
			"select value physical_reads_count from v$sysstat where name='physical reads'";
		String szPhysicalWrites =
			"select value physical_writes_count from v$sysstat where name='physical writes'";
		String szUserCalls =
			"select value user_calls_count from v$sysstat where name='user calls'";
		String szParseCount =
			"select value parse_count from v$sysstat where name='parse count (total)'";
		String szHardParses =
			"select value hard_parse_count from v$sysstat where name ='parse count (hard)'";
		// Divided by 1024 for the MB named in the alias.
		String szWorkareaMemory = "select value/1024 WA_memory_MB from v$sysstat where name='workarea memory allocated'";
		String szLogons = "select value as count_in_number from v$sysstat where lower(name) ='logons cumulative'";
		String szExecuteCount = "select value execute_count from v$sysstat where name='execute count'";
		String szRollbackCount = "select value transaction_rollbacks_count from v$sysstat where name='transaction rollbacks'";
		// A single sum of user commits and transaction rollbacks.
		String szCommitRollback = "select sum(value) from v$sysstat where NAME in ('user commits','transaction rollbacks')";

		try
		{
			try
			{
				// A pluggable database (multitenant but not the CDB) is reached through a service
				// connection; every other case uses the SID connection.
				if((isMultitenantDb && !isCDB))
					conn=ConnectionManager.getOraServiceConn(this.entity,targetHost,portNo,oraSid,username,password,this.debug);
				else
				{
					System.out.println("OraTimeWorkloadTest before getting connection"+" targetHost:"+targetHost+ " CurrentTime:"+(new Date()));
					conn=ConnectionManager.getConnection(this.entity,targetHost,portNo,oraSid,username,password,this.debug);
				}
			}catch(Exception e2)
			{
				e2.printStackTrace();
				logToErrorFile("[OraTimeWorkloadTest] compute Measure()","failed to connect database" + "targetHost:" + 
										targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e2.toString());
				return;
			}
			if(conn ==null)
			{
				logToErrorFile("Error  :",entity,"Connection is null" + " targetHost:" + 
						targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				return;
			}
			// One statement is shared by all fourteen queries; if it fails, the connection is
			// closed before returning.
			try{
				stmt = conn.createStatement();
			}catch (Exception e3)
			{
				logToErrorFile("Error :","OraTimeWorkloadTest Failed to Create Statement" + " targetHost:" + 
						targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e3.toString());
				e3.printStackTrace();
				closeConn(conn);
				return;
			}
			
			// Each call returns -5.0 on error or no rows; the order here must match the prevList
			// indexes below.
			double thisCpuTime = executeQry(stmt,szCpuTime);
			double thisRedoSize = executeQry(stmt,szRedoSize);
			double thisLogicalRead = executeQry(stmt,szLogicalRead);
			double thisBlockChanges = executeQry(stmt,szBlockChanges);
			double thisPhysicalReads = executeQry(stmt,szPhysicalReads);
			double thisPhysicalWrites = executeQry(stmt,szPhysicalWrites);
			double thisUserCalls = executeQry(stmt,szUserCalls);
			double thisParseCount = executeQry(stmt,szParseCount);
			double thisHardParses = executeQry(stmt,szHardParses);
			double thisWorkareaMemory = executeQry(stmt,szWorkareaMemory);
			double thisLogons = executeQry(stmt,szLogons);
			double thisExecuteCount = executeQry(stmt,szExecuteCount);
			double thisTrxRollbackCount = executeQry(stmt,szRollbackCount);
			double thisCommitRollbackCount = executeQry(stmt,szCommitRollback);

			// First pass: all fifteen measures are -5.0, while the raw values still become the
			// baseline below.
			if(isFirstTime)
			{
				isFirstTime = false;
				list = new ArrayList();
                for(int i=0;i<this.measureCount;i++)
                {
                    list.add(new Double(-5.0));
                }
			}
			else
			{
				// Fallback when no baseline exists: all measures are -5.0.
				if(prevList != null && prevList .size() > 0)
				{
					double prevCpuTime =((Double)prevList.get(0)).doubleValue();
					double prevRedoSize = ((Double)prevList.get(1)).doubleValue();
					double prevLogicalRead = ((Double)prevList.get(2)).doubleValue();
					double prevBlockChanges = ((Double)prevList.get(3)).doubleValue();
					double prevPhysicalReads = ((Double)prevList.get(4)).doubleValue();
					double prevPhysicalWrites = ((Double)prevList.get(5)).doubleValue();
					double prevUserCalls = ((Double)prevList.get(6)).doubleValue();
					double prevParseCount = ((Double)prevList.get(7)).doubleValue();
					double prevHardParses = ((Double)prevList.get(8)).doubleValue();
					double prevWorkareaMemory = ((Double)prevList.get(9)).doubleValue();
					double prevLogons = ((Double)prevList.get(10)).doubleValue();
					double prevexecuteCount = ((Double)prevList.get(11)).doubleValue();
					double prevTrxRkbackCount = ((Double)prevList.get(12)).doubleValue();
					double prevcommitrbackCount = ((Double)prevList.get(13)).doubleValue();
					// getDiff returns -5.0 whenever either sample is negative, so a failed query
					// spoils only its own measure.
					double diffCpuTime = getDiff(thisCpuTime,prevCpuTime);
					double diffRedoSize = getDiff(thisRedoSize,prevRedoSize);
					double diffLogicalReads = getDiff(thisLogicalRead, prevLogicalRead);
					double diffBlockChanges = getDiff(thisBlockChanges,prevBlockChanges);
					double diffPhysicalReads = getDiff(thisPhysicalReads, prevPhysicalReads);
					double diffPhysicalWrites = getDiff(thisPhysicalWrites, prevPhysicalWrites);
					double diffUserCalls = getDiff(thisUserCalls, prevUserCalls);
					double diffParseCount = getDiff(thisParseCount, prevParseCount);
					double diffHardParses = getDiff(thisHardParses, prevHardParses);
					double diffWorkareaMemory=getDiff(thisWorkareaMemory,prevWorkareaMemory);
					double diffLogons=getDiff(thisLogons,prevLogons);
					double diffExecCount=getDiff(thisExecuteCount,prevexecuteCount);
					double diffTrxRkbackCount=getDiff(thisTrxRollbackCount,prevTrxRkbackCount);
					double diffcommitrbackCount=getDiff(thisCommitRollbackCount,prevcommitrbackCount);


					double cpuUsage = -5.0;
					// CPU seconds per processor. Example: 30 CPU seconds on 4 processors is 7.5;
					// over a timeSinceLastTest of 60 that gives s1 = 7.5/60*100 = 12.5.
					if(numberOfProcessor > 0)
					cpuUsage =diffCpuTime/(numberOfProcessor);
					// Converted only when positive, so the -5.0 marker is not scaled; 2097152
					// bytes becomes 2.0.
					if(diffRedoSize > 0)
					diffRedoSize = diffRedoSize/(1024*1024); //Bytes to Megabytes

					double s1 =0.0,s2=0.0,s3=0.0,s4=0.0,s5=0.0,s6=0.0,s7=0.0,s8=0.0,s9=0.0,s10=0.0,s11=0.0,s12=0.0,s13=0.0,s14=0.0;

					// When timeSinceLastTest is zero or negative, every rate stays 0.0.
					if(this.timeSinceLastTest > 0.0)
					{
						 s1=(cpuUsage/this.timeSinceLastTest)*100;
						 s2=diffRedoSize/this.timeSinceLastTest;
						 s3=diffLogicalReads/this.timeSinceLastTest;
						 s4=diffBlockChanges/this.timeSinceLastTest;
						 s5=diffPhysicalReads/this.timeSinceLastTest;
						 s6=diffPhysicalWrites/this.timeSinceLastTest;
						 s7=diffUserCalls/this.timeSinceLastTest;
					 	 s8=diffParseCount/this.timeSinceLastTest;
						 s9=diffHardParses/this.timeSinceLastTest;
						 s10=diffWorkareaMemory/this.timeSinceLastTest;
						 s11=diffLogons/this.timeSinceLastTest;
						 s12=diffExecCount/this.timeSinceLastTest;
						 s13=diffTrxRkbackCount/this.timeSinceLastTest;
						 s14=diffcommitrbackCount/this.timeSinceLastTest;
					}

					// Negative results, from a -5.0 diff or a counter that went down, are reported
					// as -5.0.
					if (s1 < 0)
						s1 = -5.0;
					if(diffCpuTime < 0)
						diffCpuTime = -5.0;
					if(s2 < 0)
						s2 = -5.0;
					if(s3 < 0)
						s3 = -5.0;
					if(s4 < 0)
						s4 = -5.0;
					if(s5 < 0)
						s5 = -5.0;
					if(s6 < 0)
						s6 = -5.0;
					if(s7 < 0)
						s7 = -5.0;
					if(s8 < 0)
						s8 = -5.0;
					if(s9 < 0)
						s9 = -5.0;
					if(s10 < 0)
						s10 = -5.0;
					if(s11 < 0)
						s11 = -5.0;
					if(s12 < 0)
						s12 = -5.0;
					if(s13 < 0)
						s13 = -5.0;
					if(s14 < 0)
						s14 = -5.0;

					// Order: s1 CPU percent, raw CPU time difference, then s2 to s14; fifteen
					// entries to match setMeasureCount.
					list = new ArrayList();
					list.add(new Double(s1));
					list.add(new Double(diffCpuTime));
					list.add(new Double(s2));
					list.add(new Double(s3));
					list.add(new Double(s4));
					list.add(new Double(s5));
					list.add(new Double(s6));
					list.add(new Double(s7));
					list.add(new Double(s8));
					list.add(new Double(s9));
					list.add(new Double(s10));
					list.add(new Double(s11));
					list.add(new Double(s12));
					list.add(new Double(s13));
					list.add(new Double(s14));
				}
				else
				{
					list = new ArrayList();
                    for(int i=0;i<this.measureCount;i++)
                    {
                        list.add(new Double(-5.0));
                    }
				}
			}
			// Measures are published before the baseline is replaced; -5.0 values from failed
			// queries are stored too, so the next diff of that counter is -5.0 as well.
			addNewMeasure(list);
			prevList = new ArrayList();
			prevList.add(new Double(thisCpuTime));
			prevList.add(new Double(thisRedoSize));
			prevList.add(new Double(thisLogicalRead));
			prevList.add(new Double(thisBlockChanges));
			prevList.add(new Double(thisPhysicalReads));
			prevList.add(new Double(thisPhysicalWrites));
			prevList.add(new Double(thisUserCalls));
			prevList.add(new Double(thisParseCount));
			prevList.add(new Double(thisHardParses));
			prevList.add(new Double(thisWorkareaMemory));
			prevList.add(new Double(thisLogons));
			prevList.add(new Double(thisExecuteCount));
			prevList.add(new Double(thisTrxRollbackCount));
			prevList.add(new Double(thisCommitRollbackCount));

			closeStmt(stmt);
			closeConn(conn);

		}catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("[OraTimeWorkloadTest] compute Measure()","Exception ",e.toString());
			return;
		}finally
		{
			// Also covers the early returns and exceptions that occur after the connection was
			// opened.
			closeStmt(stmt);
			closeConn(conn);
		}
	}

	/**
	 * Runs one query on the given statement, or on a new one made from the conn field when stmt is
	 * null. Returns the first column of the last row, or -5.0 when there are no rows or any
	 * exception, which is only printed.
	 */
	private double executeQry(Statement stmt,String sz)
	{
		ResultSet rs = null;
		double retDoubleValue=-1 * 5.0;

		try
		{
			if(conn == null)
			{
				System.out.println("OraTimeWorkloadTest Connection is null targetHost:"+targetHost+" CurrentTime:"+(new Date())); 
				logToErrorFile("Error  :",entity," executeQry() Connection is null" + " targetHost:" + 
						targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				return retDoubleValue;
			}
			if(stmt ==null)
			{
				try{
					stmt = conn.createStatement();
				}catch (Exception e3)
				{
					logToErrorFile("Error :","OraTimeWorkloadTest executeQry() Failed to Create Statement" + "" +
									" targetHost:" +targetHost + "  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e3.toString());
					e3.printStackTrace();
					closeConn(conn);
					return retDoubleValue;
				}
			}
			rs = stmt.executeQuery(sz);
			// With several rows the last one wins; with none, -5.0 is returned.
			while(rs.next())
				retDoubleValue = rs.getDouble(1);

			closeRs(rs);
			rs = null;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closeRs(rs);
			rs=null;
		}
		return retDoubleValue;
	}

	/**
	 * Example: 150 and 100 give 50; -5.0 and 100 give -5.0. A counter that fell still gives a
	 * negative result, which the caller turns into -5.0.
	 */
	private double getDiff(double thisValue, double prevValue)
	{
		double retValue = -5.0;
		if(thisValue < 0|| prevValue <0)// If something is wrong with the query
			;
		else
			retValue = thisValue - prevValue;
		return retValue;
	}

	/**
	 * Close errors are ignored.
	 */
	private void closeRs(ResultSet rs)
	{
		if(rs != null)
		{
			try
			{
				rs.close();
				rs = null;
			}catch (Exception e1)
	  	{}
		}
	}

	/**
	 * Close errors are printed, not thrown.
	 */
	private void closeStmt(Statement stmt)
	{
		if( stmt != null)
      {
          try
          {
              stmt.close();
              stmt = null;
          }
          catch (Exception e1)
          {
              e1.printStackTrace();
          }
    	catch(Throwable th)
    		{
    			th.printStackTrace();
    		}
      }
	}

	/**
	 * Close errors are printed, not thrown.
	 */
	private void closeConn(Connection  conn)
   	{
       	if(conn != null)
	   	{
		    try
		    {
			    conn.close();
			    conn = null;
		    }
		    catch (Exception e1)
		    {
			    e1.printStackTrace();
		    }
	    	catch(Throwable th)
	    	{
	    		th.printStackTrace();
	    	}
	   	}
   	}

  /**
   * Runs one collection pass with command-line parameters.
   */
  public static void main(String[] args)
  {
	Hashtable ht = new Hashtable();
	OraTimeWorkloadTest test = new OraTimeWorkloadTest(args);
	test.computeMeasures(ht);
  }
}
