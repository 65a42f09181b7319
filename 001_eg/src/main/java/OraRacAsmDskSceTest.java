/*
 * Collects space measures for each Oracle ASM disk group over JDBC and reports five values per
 * group through addNewMeasure. On the first run with ASM enabled, it connects to the configured
 * database instance as sysdba and reads the ASM instance name from v$asm_client. Later runs
 * connect straight to that ASM instance, or to the database itself when ASM use is switched off,
 * and sum total and free MB per disk group. Each run's values are kept in prevHash so the next run
 * can turn growth in used MB into a rate over timeSinceLastTest. The value -5 marks any measure
 * that cannot be computed.
 */
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class OraRacAsmDskSceTest extends GenericTest{

	private String sys_OS		= "";
	private String oracle_home 	= "";
	private String oraSid		= "";
	/**
	 * ASM instance name read from v$asm_client; it stays empty until a lookup returns a non-empty
	 * name.
	 */
	public String oraAsmSid		= "";
	private String exeCmc		= "";
	private String debugFlag	= "";
	private String[] envp = null;

	private String userName		= "";
	private String userPasswd	= "";
	private boolean service		= true;
	private String serviceName	= "";
	/**
	 * Set to true once the ASM name has been found, so the v$asm_client lookup runs only until it
	 * first succeeds.
	 */
	private boolean flag = false;
	public Hashtable curHash = new Hashtable();
	/**
	 * Maps each disk group name to the previous run's list of used MB, free MB, free % and used %;
	 * it stays empty until a run returns at least one group.
	 */
	public Hashtable prevHash = new Hashtable();

	EgUtilities egutil = null;
	private boolean useAsmInstance = true;
	/**
	 * Set to false only when the lookup finds no ASM name, and never set back, so every later call
	 * takes the early-return branch in computeMeasures.
	 */
	private boolean isAsmInstanceAvailable = true;
	private int msgLogCounter =0;
	public OraRacAsmDskSceTest (String[] args){    
		super(args);
		// Five matches the five values reported per disk group: used MB, free MB, free %, used %
		// and the used-MB growth rate.
		setMeasureCount(5);

		oracle_home = getValueForParam("oracle_home");
		oraSid = getValueForParam("orasid");

		envp = new String[2];
		egutil  = EgUtilities.createInstance();
		userName = getValueForParam("username");
		// Falls back to a "user" parameter when "username" is absent.
		if (userName == null)
			userName = getValueForParam("user");
		userPasswd    = getValueForParam("password");
		serviceName    = getValueForParam("servicename");
		String useAsm = getValueForParam("use_Asm_Instance");

		// A missing value, or the text "NULL" or "none" in any case, counts as empty.
		if ( (userName == null) || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
			userName    = "";
		if ( (userPasswd == null) || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))
			userPasswd    = "";
		if ((oraSid == null) || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
		// Without a usable service name, connections go by SID instead.
		if ((serviceName == null) || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
			service = false;
		// Only "false" or "no" (trimmed, any case) turns ASM use off; a missing or any other value
		// keeps it on.
		if ((useAsm != null) && (useAsm.trim().equalsIgnoreCase("false") || useAsm.trim().equalsIgnoreCase("no")))
			useAsmInstance = false;
		else
			useAsmInstance = true;
	}

	/**
	 * Runs one measurement cycle: optional ASM name lookup, one query over the chosen instance,
	 * then measures built against the previous cycle. The argument is not read.
	 */
	public void computeMeasures(Hashtable dummyHash) { 

		// ASM instance was found missing: only log it now and then
		if(!flag && useAsmInstance && !isAsmInstanceAvailable)
		{
			// Logs on the first such call and then on every fourth. Trace: the counter goes 0
			// (log), 1, 2, 3 (silent), then 4 > 3 logs and resets it.
			if(msgLogCounter > 3 || msgLogCounter == 0)
			{
				logToErrorFile("Info :", entity, new StringBuffer().append("  Oracle instance is not configured with ASM instance targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).append(" serviceName:").append(serviceName).toString());
				msgLogCounter = 0;
			}
			msgLogCounter++;
			return;
		}

		Hashtable hash = new Hashtable();
		EgUtilities.createInstance();
		sys_OS = System.getProperty("os.name").toUpperCase();
		System.out.println("[OraRacAsmDskSceTest] entring Query concept=======>");

	    Connection con	= null;
		Statement stmt 	= null;
		ResultSet rs 	= null;
		String qryString		= "";
		String temp_diskGroup = "";
		String totalMB = "";
		String freeMB = "";

		double d_totalMB = 0.0;
		double d_freeMB = 0.0;
		double freepct = 0.0;
		double usedpct = 0.0;
		double diff = 0.0;
		double finalpct = 0.0;
		double usedMB = 0.0;
		String finalpctstr = "0.0";

		double prevUsedMB = 0.0;
		double prevFreeMB = 0.0;
		double prevFreepct = 0.0;
		double prevUsedpct = 0.0;
		double prevdelta = 0.0;
		double delta = 0.0;

	    try 
	    {  
			// first run: look up the ASM instance name through the database instance
			if(!flag && useAsmInstance)
			{
				// The endsWith check keeps " as sysdba" from being appended again on later runs;
				// userName is a field, so the suffix also goes into the ASM connection below.
				if(!userName.endsWith("as sysdba"))
					userName = new StringBuffer().append(userName).append(" as sysdba").toString();

				con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid,service, serviceName, userName, userPasswd, debug);

				if (con == null) 
				{
					logToErrorFile("Error :", entity,  new StringBuffer().append(" Connection is null targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).append(" serviceName:").append(serviceName).toString() );
					return;
				}

				try 
				{
			  		stmt = con.createStatement();
				} catch (Exception e) 
				{
			  		logToErrorFile("Error :", new StringBuffer().append(entity).append(" Failed to Create Statement targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).append(" serviceName:").append(serviceName).toString(), e.toString());
			  		e.printStackTrace();
			  		closeConn(con);
			  		return;
				}

				try
				{
					String asmIdQuery = "select instance_name from v$asm_client";
					System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest] asmIdQuery=======>").append(asmIdQuery).toString());
					rs = stmt.executeQuery(asmIdQuery);

					// When several rows come back, the name from the last row is the one kept.
					while(rs.next())
					{
						oraAsmSid = rs.getString(1);
						System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest] oraAsmSid=======>").append(oraAsmSid).toString());
					}

					if(oraAsmSid != null && oraAsmSid.length() > 0)
					{
						flag = true;

						closeRs(rs);
						closeSt(stmt);
						closeConn(con);	
					}
					else
					{
						isAsmInstanceAvailable = false;
						logToErrorFile("Info :", entity, new StringBuffer().append(" Oracle instance is not configured with ASM instance targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).append(" serviceName:").append(serviceName).toString());
						return;
					}
				}//try
				catch(Exception e)
				{
					// An error here is only printed; flag stays false, so the next run retries the
					// lookup, and this run goes on with whatever oraAsmSid holds.
					e.printStackTrace();
				}
				finally
				{
					closeRs(rs);
					closeSt(stmt);
					closeConn(con);	
				}
			}//if(!flag && useAsmInstance)

			System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest] Before getting Connection targetHost:").append(targetHost).append(" CurrentTime:").append(new Date()).toString());

			if(useAsmInstance)
			{
				// The ASM instance is reached by SID, so the service flag is cleared; because it
				// is a field, later runs keep connecting by SID.
				service = false;
				con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraAsmSid, service, serviceName, userName, userPasswd, debug);
			}
			else
			{
				con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);
			}
	
			if (con == null) 
			{
				logToErrorFile("Error :", entity,  new StringBuffer().append(" Connection is null targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).append(" serviceName:").append(serviceName).toString() );
				return;
			}
	
	  		System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest] Connection is established targetHost:").append(targetHost).append(" CurrentTime:").append(new Date()).toString());

			// One row per disk group name, with disk sizes summed across all disks joined by
			// group_number.
			qryString   = "select b.name, sum(a.total_mb) total_mb, sum(a.free_mb) free_mb  from v$asm_disk a, v$asm_diskgroup b where a.group_number=b.group_number group by b.name";
	  		System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest]qryString========>").append(qryString).toString());
	
			try 
			{
		  		stmt = con.createStatement();
			} catch (Exception e) 
			{
		  		logToErrorFile("Error :", new StringBuffer().append(entity).append(" Failed to Create Statement targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).append(" serviceName:").append(serviceName).toString(), e.toString());
		  		e.printStackTrace();
		  		closeConn(con);
		  		return;
			}
	
	  		System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest] Statement is created targetHost:").append(targetHost).append(" CurrentTime:").append(new Date()).toString());
	  		System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest] Before executing connection targetHost:").append(targetHost).append(" CurrentTime:").append(new Date()).toString());
	
			rs = stmt.executeQuery(qryString);
	
	  		System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest] After executing connection targetHost:").append(targetHost).append(" CurrentTime:").append(new Date()).toString());
	
			while (rs.next())
			{
		  		ArrayList valueList = new ArrayList();
		  		temp_diskGroup = rs.getString(1).trim();
	
		  		totalMB = rs.getString(2);
		  		freeMB = rs.getString(3);
	
	    		System.out.println(new StringBuffer().append("infoName-------->").append(temp_diskGroup).toString());
	    		System.out.println(new StringBuffer().append("totalMB-------->").append(totalMB).toString());
	    		System.out.println(new StringBuffer().append("freeMB-------->").append(freeMB).toString());

				try
				{
			  		d_totalMB = Double.parseDouble(totalMB);
	
				}catch(Exception e){
		    		// A value that fails to parse, including a SQL NULL that arrives as a null
		    		// string, becomes -5, which fails the check below.
		    		d_totalMB = -5;
				}
	
				try{
			  		d_freeMB = Double.parseDouble(freeMB);
				}catch(Exception e){
		    		d_freeMB = -5;
				}
	
				// Total must be strictly positive and free must not be negative, so a group with
				// 0 MB free reports full usage. Example: total 1000, free 250 gives used 750, free 25.0
				// %, used 75.0 %.
				if((d_totalMB > 0) && (d_freeMB >= 0) )
				{
		    		usedMB 		= d_totalMB - d_freeMB;
		    		freepct 	= (d_freeMB/ d_totalMB)*100.0;
		    		usedpct 	= (usedMB/ d_totalMB)*100.0;
				}
				else
				{
		    		usedMB = -5;
		    		freepct = -5;
		    		usedpct = -5;
				}
	
				// List order is fixed: index 0 used MB, 1 free MB, 2 free %, 3 used %. The
				// comparison loop below reads these positions.
				valueList.add(new Double(usedMB));
				valueList.add(new Double(freeMB));
				valueList.add(new Double(freepct));
				valueList.add(new Double(usedpct));
	
				hash.put(temp_diskGroup,valueList);
			}//while(rs.next())
	
		if(hash != null && hash.size()>0){
		  Enumeration enum1 = hash.keys();
	
		  while(enum1.hasMoreElements())
		  {
			  	String key = (String)enum1.nextElement();
	
					ArrayList valueList = (ArrayList)hash.get(key);
	
					// On the first cycle there is no previous data, so every group is reported
					// with all five values set to -5.
					if(prevHash != null && prevHash.size()>0){
					  	ArrayList measureList = new ArrayList();
					  	ArrayList preValuesList = (ArrayList)prevHash.get(key);
	
					  	// A group missing from the previous cycle gets no measure this cycle; it
					  	// enters the baseline when prevHash is replaced.
					  	if(preValuesList == null) continue;
	
					  	usedMB = ((Double)valueList.get(0)).doubleValue();
					  	d_freeMB = ((Double)valueList.get(1)).doubleValue();
					  	freepct = ((Double)valueList.get(2)).doubleValue();
					  	usedpct = ((Double)valueList.get(3)).doubleValue();
	
					  	prevUsedMB = ((Double)preValuesList.get(0)).doubleValue();
	
					  	finalpct = -5;
					  	finalpctstr = "-5";
					  	// Growth counts only when the previous used MB is known and used MB did
					  	// not shrink. Example: previous 700, now 750 gives 50; with
					  	// timeSinceLastTest 10 the rate is 5.0. Any shrink leaves the rate at -5.
					  	if(prevUsedMB >=0 && usedMB>= prevUsedMB)
					  	{
							finalpct = usedMB - prevUsedMB;
					  	}

					  	double rate = -5;
					  	if(finalpct >=0)
					  		rate = finalpct/timeSinceLastTest;
					  	if(rate >=0)
					  		finalpctstr = round(rate,4);
	
					  	// Any negative value is clamped to the -5 marker, and the rate is also
					  	// forced to -5 when used MB is unknown.
					  	if(usedMB<0)usedMB = -5;
					  	if(d_freeMB<0)d_freeMB = -5;
					  	if(freepct<0)freepct = -5;
					  	if(usedpct<0)usedpct = -5;
					  	if(usedMB<0)finalpctstr = "-5";
								measureList.add(new Double(usedMB));
								measureList.add(new Double(d_freeMB));
								measureList.add(new Double(freepct));
								measureList.add(new Double(usedpct));
								measureList.add(new Double(finalpctstr));
						System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest]key if====>").append(key).append(" MeasureList ").append(measureList).append(" targetHost:").append(targetHost).append(" currentTime:").append(new Date()).toString());
						addNewMeasure(key,measureList);
	
	
					}else
					{
						ArrayList valueList1 = new ArrayList();
					  	valueList1.add(new Double(-5));
					  	valueList1.add(new Double(-5));
					  	valueList1.add(new Double(-5));
					  	valueList1.add(new Double(-5));
					  	valueList1.add(new Double(-5));
						System.out.println(new StringBuffer().append("[OraRacAsmDskSceTest]key1=========>").append(key).append("valueList===========>").append(valueList1).toString());
					  	addNewMeasure(key,valueList1);
					}//else
	 	    }//while(enum1.hasMoreElements())
	
			// Replaced only when this cycle returned groups, so an empty result keeps the older
			// baseline for the next comparison.
			prevHash = (Hashtable)hash.clone();
	
       	}//if(hash !=null && hash.size()>0)
	
			// The finally block closes these again. JDBC close on an already closed object has no
			// effect, and the helpers swallow any exception.
			closeRs(rs);
			closeSt(stmt);
			closeConn(con);
	    }
		catch (SQLException se)
		{
	      // Any SQLException from this block, including one from the query itself, is logged under
	      // this connection-failure text.
	      logToErrorFile("Error :", new StringBuffer().append(entity).append(" Could not connect to the database: targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).append(" serviceName:").append(serviceName).toString(), se.toString());
    	  System.out.println(new StringBuffer().append("SQL Error  ").append(se).toString());
		  se.printStackTrace();
		  
	    } catch (Exception e)
		{
		  logToErrorFile("Error :",  new StringBuffer().append(entity).append(" computeMeasure() Exception while uploading targetHost:").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).append(" serviceName:").append(serviceName).toString(), e.toString());
		  System.out.println(new StringBuffer().append("Error ").append(e).toString());
		  e.printStackTrace();
		} finally {
			try{
		  		closeRs(rs);
		  		closeSt(stmt);
		  		closeConn(con);
			}catch(Exception e){
		  		e.printStackTrace();
			}

		}
    }//public void computeMeasures(Hashtable dummyHash)

    /**
     * Runs "net start" and searches every output line for a service name containing
     * "OracleASMService+". It takes the trimmed text after the first '+' and returns an empty
     * string when nothing matches.
     */
    private String windowsGetSid()
    {
		String asmSid = "";
		String command = "cmd.exe /c net start";
		if(debug)
	  		System.out.println(new StringBuffer().append("windowsGetSid Command=======>").append(command).toString());

		ArrayList strList = new ArrayList();
		strList = egutil.getExecOutputLines(command);

		for(int i=0; i<strList.size(); i++)
		{
	  		ArrayList strList1 = (ArrayList)strList.get(i);
	
	  		for(int j=0; j<strList1.size(); j++)
	  		{
				String strVal = (String)strList1.get(j);
				int temp = strVal.indexOf("OracleASMService+");
				if(temp != -1)
		  		{
		    		asmSid = strVal.substring(strVal.indexOf("+")+1);
		    		asmSid = asmSid.trim();
		    		if(debug)
		    	 		System.out.println(new StringBuffer().append("windowsGetSid asmSid====>").append(asmSid).toString());
		    
		    		// This break leaves only the inner loop; the outer loop goes on, so a match in
		    		// a later group of lines replaces the name.
		    		if(asmSid.length() >0)break;
		  		}
	  		}//for
		}//for

		return asmSid;
    }
    /**
     * Lists processes through ps piped into grep and returns the trimmed text after the first '+'
     * on the first matching line, or an empty string when no line matches.
     */
    private String linuxGetSid()
    {
		String asmSid = "";
		String command = "ps -aef | grep asm_pmon_+";
		if(debug)
	  		System.out.println(new StringBuffer().append("linuxGetSid Command=======>").append(command).toString());

		ArrayList strList = new ArrayList();
		strList = egutil.getCommandOutputLines(command,true);

		for(int i=0; i<strList.size(); i++)
		{
	  		String strVal = (String)strList.get(i);
	  		int temp = strVal.indexOf("asm_pmon_+");
	  		if(temp != -1)
	  		{
	    		// The cut is made at the first '+' anywhere in the line, not at the one inside
	    		// "asm_pmon_+".
	    		asmSid = strVal.substring(strVal.indexOf("+")+1);
	    		asmSid = asmSid.trim();
	    		if(debug)
	     			System.out.println(new StringBuffer().append("linuxGetSid asmSid====>").append(asmSid).toString());
	
	    		if(asmSid.length() >0)break;
	  		}
		}//for

		return asmSid;
    }

    /**
     * The close helpers accept null and ignore close errors. Setting the parameter to null does
     * not clear the caller's variable.
     */
    private void closeRs(ResultSet rs)
    {
		try{
	  		if(rs != null)
	    		rs.close();

	  		rs = null;
		}catch(Exception e){}
    }
    private void closeSt(Statement stmt)
    {
		try{
	  		if(stmt != null)
	    		stmt.close();

	  		stmt = null;
		}catch(Exception e){}
    }
    private void closeConn(Connection con)
    {
		try{
	  		if(con != null)
	    		con.close();

	  		con = null;
		}catch(Exception e){}
    }
    /**
     * Runs measurement cycles without end, pausing one second after each; an exception is printed
     * and the loop carries on.
     */
    public static void main(String[] args) {
		OraRacAsmDskSceTest test = new OraRacAsmDskSceTest(args);
		while (true) {

		  	try {

				test.computeMeasures(new Hashtable());
				Thread.sleep(1000);

		  	} catch (Exception e) {
		  		e.printStackTrace();
		  	}
		}
	}
}
