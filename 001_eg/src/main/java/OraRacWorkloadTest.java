/*
 * Collects the costliest SQL statements across the instances of an Oracle RAC cluster and reports
 * them as four measures, each with per-statement detail lines. computeMeasures opens a cluster
 * connection and one Statement, reads the database clock, then calls four helpers in a fixed
 * order: disk reads, buffer gets, CPU time and elapsed time. Each helper joins gV$SQLAREA with
 * gv$session, keeps the top ddCount rows by a per-execution ratio and returns those rows as
 * separator-joined strings in a public list. Each helper also appends exactly one number to the
 * shared measureList, so a normal run hands four values, in helper order, to addNewMeasure. The
 * conn and measureList fields are the state the helpers share with computeMeasures, and both are
 * valid only during a call.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

//java test for WorkLoad test for RAC targethost

public class OraRacWorkloadTest extends GenericTest {

    /* oracle */
    private String oraSid = "";
    /**
     * Credentials and SID stay empty strings, never null, after the constructor, because the words
     * NULL and none are also mapped to empty.
     */
    private String username = "";
    private String password = "";
    /**
     * Upper bound on rows each helper keeps, inserted into every query as "rownum <= ddCount"; 5
     * unless the ddCount parameter parses as an integer.
     */
    private int ddCount = 5;

    // cache the connection
    private Connection conn = null;

    /**
     * Holds only the last detail line built by any helper; each line is also added to that
     * helper's returned list, which is what callers read.
     */
    private String ddLine = "";
    /**
     * Static lock object used only to guard the one-time filling of the static fieldSep.
     */
    private static String fieldSepLock = new String("x");
    /**
     * Static, so one separator is shared by every instance in the JVM; every detail line joins its
     * columns with it.
     */
    private static String fieldSep = "";
    /**
     * Passed to the cluster connection call with serviceName; false when servicename is null,
     * NULL, none or empty.
     */
    private boolean service = true;
	private String serviceName = "";

    /**
     * Each of these four lists holds the detail lines from the latest run of its helper and is
     * replaced, not appended to, on each run.
     */
    public ArrayList disk_reads = new ArrayList();
    public ArrayList buffer_gets = new ArrayList();
    public ArrayList cpu_time = new ArrayList();
    public ArrayList elapsed_time = new ArrayList();
    
    /**
     * Gets one value per helper per run, so a normal run leaves four entries, in the order disk
     * reads, buffer gets, CPU, elapsed.
     */
    private ArrayList measureList = new ArrayList();
    /**
     * Stays true until the first run that gets past the connection and statement steps, since
     * earlier returns skip the flag change.
     */
    private boolean isFirstTime = true;
    /**
     * Database time captured by the previous run; the helpers read this field to keep only
     * statements active after that time.
     */
    private  String last_exec_time = "";

    /**
     * Reads test parameters, normalizes them and marks the test as reporting detail rows before
     * any measurement runs.
     */
    public OraRacWorkloadTest(String[] args) {
        super(args);
        // set the measure count
        setMeasureCount(4);

        // Oracle Related Configuration
        username = getValueForParam("username");
        password = getValueForParam("password");
        // Parsed below; a value of NULL is not excluded, so it fails to parse and leaves ddCount
        // at 5 with a printed stack trace.
        String ddCountStr = getValueForParam("ddCount");
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
        
        // A case-insensitive NULL or none means an unset value; for example "None" becomes "".
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }

        // Only a parse failure resets the count; an accepted value such as "0" or "-3" goes into
        // the query as written.
        if (ddCountStr != null && !ddCountStr.equalsIgnoreCase("none")) {
            try {
                ddCount = Integer.parseInt(ddCountStr);
            } catch (NumberFormatException nfe) {
                ddCount = 5;
                nfe.printStackTrace();
            }
        }
        
        // An unset or empty service name switches the connection to the SID path through the
        // service flag.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0) 
        {
        	service = false;
        }

        isDynamicInfoTest = true;
        // Double-checked so the separator lookup runs once per JVM; if the lookup returns an empty
        // string, the check succeeds again on the next construction and the lookup repeats.
        if (fieldSep.length() == 0) {
            synchronized (fieldSepLock) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo ti = new EgTesterInfo("agent");
                    fieldSep = ti.getDDSeparator1();
                }
            }
        }
        
        needAgentlessDD=true;
        
    }

    /**
     * Runs one measurement cycle; the params argument is not read. Returns early, without calling
     * addNewMeasure, if the connection cannot be obtained or the Statement cannot be created, so
     * such a cycle reports nothing.
     */
    public void computeMeasures(Hashtable params) {
    	
    	Statement stmt=null;
    	ResultSet rs = null;
    	String last_load_time = "";
        // Shadows the field of the same name; the helpers still see the field's older value until
        // it is overwritten after they finish.
        String last_exec_time = "";
    	// Formats the server's SYSDATE as text matching the 'yyyy-mm-dd hh24:mi:ss' mask the
    	// helper queries use in to_date.
    	String sysdate_str = "SELECT TO_CHAR (SYSDATE, 'YYYY-MM-DD HH24:MI:SS') FROM DUAL";
    	// Fresh list per run, so values from a previous run that were already passed to
    	// addNewMeasure are not altered.
    	measureList = new ArrayList();
        try {
        try {
        	System.out.println("OraRacWorkloadTest before getting connection"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
        	// Stores the connection in the field because the helpers check conn rather than taking
        	// it as a parameter.
        	conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,username,password,debug);
        }catch(Exception ex){
        	ex.printStackTrace();
			return;
		}
        	
        if (conn == null) {
        	System.out.println("OraRacWorkloadTest Connection is null"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
        	return;
		}
        System.out.println("OraRacWorkloadTest connection is established"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
        
        try {
        	 stmt = conn.createStatement();
        }catch (Exception exStmt) {
                exStmt.printStackTrace();
                return;
        }
        System.out.println("OraRacWorkloadTest statement is created"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
		try {
			System.out.println("OraRacWorkloadTest before executing query dbtime"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
			// If this query fails, the local time stays empty and that empty string becomes the
			// window start for the next run's queries.
			rs = stmt.executeQuery(sysdate_str);
			System.out.println("OraRacWorkloadTest after execting query dbtime"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
			while(rs.next()){
				last_exec_time = rs.getString(1);
			}
			closeRs(rs);
		}catch(Exception ex){
			System.out.println("Exception Occured in OraRacWorkloadTest.computeMeasures():"+ex.toString());
			ex.printStackTrace();
		}
        // All four helpers share one Statement; executing a new query on a Statement closes its
        // previous ResultSet, and each helper also closes its own in a finally block.
        disk_reads = getDiskReads(stmt);
        buffer_gets = getBufferGets(stmt);
        cpu_time = getCpuTime(stmt);
        elapsed_time = getElapsedTime(stmt);
        
        // Stored only after all four helpers ran, so this run's time bounds the next run's
        // queries, not this one's.
        this.last_exec_time = last_exec_time;

        // The first call clears the values the helpers added to measureList and reports four
        // -5.0 entries. Later calls pass only what the helpers added.
        if (isFirstTime) {
            isFirstTime = false;
            measureList.clear();
            measureList.add(new Double(-5.0));
            measureList.add(new Double(-5.0));
            measureList.add(new Double(-5.0));
            measureList.add(new Double(-5.0));
            addNewMeasure(measureList);
         }else{
        	 addNewMeasure(measureList);
    	}
        // Closed here and again in the finally block; JDBC treats close on an already closed
        // object as doing nothing.
        closeStmt(stmt);
        closeConn(conn);
        } catch(Exception ex) {
        	ex.printStackTrace();
    		return;
    	} finally {
            // Always cleanup existing Connection, ResultSet objects
            closeRs(rs);
            // The finally block also covers the early returns, so a Statement or connection opened
            // before a failure is still closed.
            closeStmt(stmt);
            closeConn(conn);
        }
    }
    /**
     * Returns up to ddCount detail lines for the statements with the most disk reads per
     * execution, and appends that top ratio to measureList.
     */
    private ArrayList getDiskReads(Statement stmt) {
        ResultSet rs = null;
        String sid = "";
        String username = "";
        String machine = "";
        String program = "";
        // These locals shadow the public list fields of the same names only inside this method;
        // the lists are assigned from the return value.
        double disk_reads = 0;
        double executions = 0;
        double cpu_time = 0;
        double elapsed_time = 0;
        String sql_id = "";
        String sql_text = "";
        double disk_reads_execution = 0;
        String inst_id="";
        
        boolean isSetValue = true;
        String classValue = "";
        
       	
         // The inner select orders by the ratio and the outer rownum filter then keeps the top
         // ddCount, so the first row read has the largest ratio. The join is per session, so one
         // statement run by two sessions on one instance yields two rows. The instance column is
         // 'DB0' followed by inst_id, for example DB02 for instance 2.
         String query =
                "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.DISK_READS,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text" +
                ",(a.DISK_READS/a.EXECUTIONS) diskreadperexec,'DB0'||(a.inst_id) from gV$SQLAREA a,gv$session b " +
                "where a.sql_id=b.sql_id and a.inst_id=b.inst_id and Executions > 0 and DISK_READS > 0 and a.LAST_ACTIVE_TIME > to_date('" + last_exec_time + "','yyyy-mm-dd hh24:mi:ss')" +
                "order by diskreadperexec desc)where rownum <= " + ddCount + "";
          
        ArrayList fmrs = new ArrayList();
        
        try {

            // A missing connection still appends -5, so measureList keeps one entry per helper.
            if (conn == null) {
            	System.out.println("OraRacWorkloadTest connection is null");
                measureList.add(new Double(-5));
                return fmrs;
            } else {
                // computeMeasures returns before calling helpers when createStatement fails, so
                // this branch is reached only if a null Statement is passed in.
                if (stmt == null) {
                   stmt = conn.createStatement();
                }
                 System.out.println("OraRacWorkloadTest before executing diskreads query"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
                 rs = stmt.executeQuery(query);
                 System.out.println("OraRacWorkloadTest after executing diskreads query"+" targetHost:"+targetHost+" CurrentTime:"+new Date());


                // Ensures only the first, largest row supplies the measure value.
                boolean firstR = true;
               

                while (rs.next()) {
                    sid = rs.getString(1);
                    username = rs.getString(2);
                    machine = rs.getString(3);
                   program = rs.getString(4);
                    disk_reads = rs.getDouble(5);
                    executions = rs.getDouble(6);
                    cpu_time = rs.getDouble(7);
                    elapsed_time = rs.getDouble(8);
                    sql_id = rs.getString(9);
                    sql_text = rs.getString(10);
                    disk_reads_execution =  rs.getDouble(11);
                    inst_id =rs.getString(12);
                    
                  

                   	 
                    // Null, blank or the text null become "-" for user, sid, program and sql_id;
                    // machine and sql_text are not checked, so a null there appears as the word
                    // null in the line.
                    if(username == null || username.trim().equalsIgnoreCase("null") || username.trim().length() == 0){
                        	username = "-";
                        }
                   	if(sid == null || sid.trim().equalsIgnoreCase("null") || sid.trim().length() == 0){
                        	sid = "-";
                        }
                   	if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0){
                        	program = "-";
                        }
                   	if(sql_id == null || sql_id.trim().equalsIgnoreCase("null") || sql_id.trim().length() == 0){
                        	sql_id = "-";
                        }

                   	// Converts the database's microsecond times to seconds, for example 3,500,000
                   	// becomes 3.5; zero or negative values are left unscaled.
                   	if(cpu_time > 0)
                    {
                   		cpu_time=cpu_time/1000000;
                     }
                    if(elapsed_time > 0)
                    {
                   		elapsed_time=elapsed_time/1000000;
                   	} 
                    
                    // The disk-read ratio is not scaled, because it counts reads, not time.
                    String diskreadexecstr=round(disk_reads_execution,4);
                    String cputimestr=round(cpu_time,4);
                    String elapsedtimestr=round(elapsed_time,4);
                    
                    // The measure is the raw ratio, not the rounded text; for example 12,000 reads
                    // over 40 executions gives 300.0.
                    if (firstR) {
                        firstR = false;
                        measureList.add(new Double(disk_reads_execution));
                     }

                    
                    // Column order for this helper is instance, sid, user, machine, program, disk
                    // reads, executions, reads per execution, CPU seconds, elapsed seconds,
                    // sql_id, text; disk reads and executions are doubles, so 120 appears as
                    // 120.0.
                    ddLine = inst_id + fieldSep + sid + fieldSep + username + fieldSep + machine + fieldSep + program + fieldSep
                            + disk_reads + fieldSep + executions + fieldSep + diskreadexecstr+ fieldSep + cputimestr + fieldSep + elapsedtimestr + fieldSep + sql_id + fieldSep + sql_text ;
                    fmrs.add(ddLine);
                }
                // No rows means the loop never ran, so the initial 0 is appended as the measure.
                if (firstR) {
                    measureList.add(new Double(disk_reads_execution));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A query or read failure appends -5 and returns whatever lines were built before the
            // failure.
            measureList.add(new Double(-5));
            return fmrs;
        }finally {

            // Always cleanup the ResultSet
            closeRs(rs);
        }
        return fmrs;
    }
    
    /**
     * Same flow as the disk-read helper, ranking by buffer gets per execution and appending the
     * top ratio, or 0 or -5, to measureList.
     */
    private ArrayList getBufferGets(Statement stmt) {
        ResultSet rs = null;
        String sid = "";
        String username = "";
        String machine = "";
        String program = "";
        double buffer_gets = 0;
        double executions = 0;
        double cpu_time = 0;
        double elapsed_time = 0;
        String sql_id = "";
        String sql_text = "";
        double buffer_gets_execution = 0;
        String inst_id="";
        
        boolean isSetValue = true;
        String classValue = "";
        
       	
         // The ratio getsperexec is BUFFER_GETS divided by EXECUTIONS; for example 50,000 gets
         // over 100 executions ranks at 500.
         String query =
                "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.BUFFER_GETS,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text" +
                " ,(a.BUFFER_GETS/a.EXECUTIONS) getsperexec,'DB0'||(a.inst_id) from gV$SQLAREA a,gv$session b" +
                " where a.sql_id=b.sql_id and a.inst_id=b.inst_id and  Executions > 0 and BUFFER_GETS > 0 and a.LAST_ACTIVE_TIME > to_date('" + last_exec_time + "','yyyy-mm-dd hh24:mi:ss')" +
                "order by getsperexec desc)where rownum <= " + ddCount + "";
          
        ArrayList fmrs = new ArrayList();
        
        try {

            if (conn == null) {
            	System.out.println("OraRacWorkloadTest connection is null");
                measureList.add(new Double(-5));
                return fmrs;
            } else {
                if (stmt == null) {
                    stmt = conn.createStatement();
                }
                 System.out.println("OraRacWorkloadTest before executing buffergets query"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
                 rs = stmt.executeQuery(query);
                 System.out.println("OraRacWorkloadTest after executing buffergets query"+" targetHost:"+targetHost+" CurrentTime:"+new Date());


                boolean firstR = true;
               

                while (rs.next()) {
                    sid = rs.getString(1);
                    username = rs.getString(2);
                    machine = rs.getString(3);
                   program = rs.getString(4);
                    buffer_gets = rs.getDouble(5);
                    executions = rs.getDouble(6);
                    cpu_time = rs.getDouble(7);
                    elapsed_time = rs.getDouble(8);
                    sql_id = rs.getString(9);
                    sql_text = rs.getString(10);
                    buffer_gets_execution =  rs.getDouble(11);
                    inst_id =rs.getString(12);
                    
                   	 
                    if(username == null || username.trim().equalsIgnoreCase("null") || username.trim().length() == 0){
                       	username = "-";
                       }
                   	if(sid == null || sid.trim().equalsIgnoreCase("null") || sid.trim().length() == 0){
                       	sid = "-";
                       }
                   	if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0){
                       	program = "-";
                       }
                   	if(sql_id == null || sql_id.trim().equalsIgnoreCase("null") || sql_id.trim().length() == 0){
                       	sql_id = "-";
                       }

                   	if(cpu_time > 0)
                    {
                   		cpu_time=cpu_time/1000000;
                    }
                    if(elapsed_time > 0)
                    {
                   		elapsed_time=elapsed_time/1000000;
                   	}
                    
                    String getexecstr=round(buffer_gets_execution,4);
                    String cputimestr=round(cpu_time,4);
                    String elapsedtimestr=round(elapsed_time,4);
					
                    if (firstR) {
                        firstR = false;
                        measureList.add(new Double(buffer_gets_execution));
                     }

                    
                    ddLine = inst_id + fieldSep + sid + fieldSep + username + fieldSep + machine + fieldSep + program + fieldSep
                            + buffer_gets + fieldSep + executions + fieldSep + getexecstr + fieldSep + cputimestr + fieldSep + elapsedtimestr + fieldSep + sql_id + fieldSep + sql_text ;
                    fmrs.add(ddLine);
                }
                if (firstR) {
                    measureList.add(new Double(buffer_gets_execution));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
            return fmrs;
        }finally {

            // Always cleanup the ResultSet
            closeRs(rs);
        }
        return fmrs;
    }
    
    /**
     * Ranks by CPU time per execution; unlike the other helpers, its detail line puts the times
     * before the execution count.
     */
    private ArrayList getCpuTime(Statement stmt) {
        ResultSet rs = null;
        String sid = "";
        String username = "";
        String machine = "";
        String program = "";
        double executions = 0;
        double cpu_time = 0;
        double elapsed_time = 0;
        String sql_id = "";
        String sql_text = "";
        double cpu_time_sec = 0;
        double cpu_time_execution_new = 0;
        double cpu_time_execution = 0;
        String inst_id = "";
 
        boolean isSetValue = true;
        String classValue = "";
        
       	
         // Columns here start one position earlier than in the disk-read and buffer-get queries
         // because there is no count column, so the ratio is column 10 and the instance is column
         // 11.
         String query =
                "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text" +
                " ,(a.CPU_TIME/a.EXECUTIONS) cpuperexec,'DB0'||(a.inst_id) from gV$SQLAREA a,gv$session b where a.sql_id=b.sql_id and a.inst_id=b.inst_id and " +
                " Executions > 0 and CPU_TIME > 0 and a.LAST_ACTIVE_TIME > to_date('" + last_exec_time + "','yyyy-mm-dd hh24:mi:ss')" +
                "order by cpuperexec desc)where rownum <= " + ddCount + "";
          
        ArrayList fmrs = new ArrayList();
        
        try {

            if (conn == null) {
            	System.out.println("OraRacWorkloadTest connection is null");
                measureList.add(new Double(-5));
                return fmrs;
            } else {
                if (stmt == null) {
                   stmt = conn.createStatement();
                }
                 System.out.println("OraRacWorkloadTest before executing cpu time query"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
                 rs = stmt.executeQuery(query);
                 System.out.println("OraRacWorkloadTest after executing cpu time query"+" targetHost:"+targetHost+" CurrentTime:"+new Date());


                boolean firstR = true;
              

                while (rs.next()) {
                    sid = rs.getString(1);
                    username = rs.getString(2);
                    machine = rs.getString(3);
                   program = rs.getString(4);
                    executions = rs.getDouble(5);
                    cpu_time = rs.getDouble(6);
                    elapsed_time = rs.getDouble(7);
                    sql_id = rs.getString(8);
                    sql_text = rs.getString(9);
                    cpu_time_execution_new =  rs.getDouble(10);
                    inst_id = rs.getString(11);
                    
                   	 
                    if(username == null || username.trim().equalsIgnoreCase("null") || username.trim().length() == 0){
                       	username = "-";
                       }
                   	if(sid == null || sid.trim().equalsIgnoreCase("null") || sid.trim().length() == 0){
                       	sid = "-";
                       }
                   	if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0){
                       	program = "-";
                       }
                   	if(sql_id == null || sql_id.trim().equalsIgnoreCase("null") || sql_id.trim().length() == 0){
                       	sql_id = "-";
                       }

                   	// Both values are scaled without a positive check; for example CPU_TIME
                   	// 2,500,000 over 4 executions gives cpuperexec 625,000, so the measure is
                   	// 0.625 seconds.
                   	cpu_time_execution=cpu_time_execution_new/1000000;
                   	cpu_time_sec=cpu_time/1000000;
                   	if(elapsed_time > 0)
                    {
                   		elapsed_time=elapsed_time/1000000;
                   	}
                    
                    
                    String cpuexecstr=round(cpu_time_execution,4);
                    String cputimestr=round(cpu_time_sec,4);
                    String elapsedtimestr=round(elapsed_time,4);
                    
                    if (firstR) {
                        firstR = false;
                        measureList.add(new Double(cpu_time_execution));
                     }

                    
                    // Column order: instance, sid, user, machine, program, CPU seconds, elapsed
                    // seconds, executions, CPU seconds per execution, sql_id, text.
                    ddLine = inst_id + fieldSep + sid + fieldSep + username + fieldSep + machine + fieldSep + program + fieldSep
                    		+ cputimestr + fieldSep + elapsedtimestr + fieldSep + executions + fieldSep + cpuexecstr + fieldSep + sql_id + fieldSep + sql_text  ;
                    fmrs.add(ddLine);
                }
                if (firstR) {
                    measureList.add(new Double(cpu_time_execution));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
            return fmrs;
        }finally {

            // Always cleanup the ResultSet
            closeRs(rs);
        }
        return fmrs;
    }
    
    /**
     * Ranks by elapsed time per execution; its detail line starts the times with elapsed seconds,
     * then CPU seconds.
     */
    private ArrayList getElapsedTime(Statement stmt) {
        ResultSet rs = null;
        String sid = "";
        String username = "";
        String machine = "";
        String program = "";
        double executions = 0;
        double cpu_time = 0;
        double elapsed_time = 0;
        String sql_id = "";
        String sql_text = "";
        double cpu_time_sec = 0;
        double cpu_time_execution_new = 0;
        double cpu_time_execution = 0;
        String inst_id = "";
 
        boolean isSetValue = true;
        String classValue = "";
        
       	
         // Column 10 of this query is elapperexec, ELAPSED_TIME divided by EXECUTIONS, even though
         // it is read into a variable named for CPU.
         String query =
                "select * from (select b.sid,b.USERNAME,b.machine,b.program,a.EXECUTIONS,a.CPU_TIME,a.ELAPSED_TIME,a.sql_id,a.sql_text" +
                 ", (a.ELAPSED_TIME/a.EXECUTIONS) elapperexec,'DB0'||(a.inst_id) from gV$SQLAREA a,gv$session b" +
                 " where a.sql_id=b.sql_id and a.inst_id=b.inst_id and " +
                " Executions > 0 and ELAPSED_TIME > 0 and a.LAST_ACTIVE_TIME > to_date('" + last_exec_time + "','yyyy-mm-dd hh24:mi:ss')" +
                "order by elapperexec desc)where rownum <= " + ddCount + "";
          
        ArrayList fmrs = new ArrayList();
        
        try {

            if (conn == null) {
            	System.out.println("OraRacWorkloadTest connection is null");
                measureList.add(new Double(-5));
                return fmrs;
            } else {
                if (stmt == null) {
                    stmt = conn.createStatement();
                }
                 System.out.println("OraRacWorkloadTest before executing elapsed time query"+" targetHost:"+targetHost+" CurrentTime:"+new Date());
                 rs = stmt.executeQuery(query);
                 System.out.println("OraRacWorkloadTest after executing elapsed time query"+" targetHost:"+targetHost+" CurrentTime:"+new Date());


                boolean firstR = true;
              

                while (rs.next()) {
                    sid = rs.getString(1);
                    username = rs.getString(2);
                    machine = rs.getString(3);
                   program = rs.getString(4);
                    executions = rs.getDouble(5);
                    cpu_time = rs.getDouble(6);
                    elapsed_time = rs.getDouble(7);
                    sql_id = rs.getString(8);
                    sql_text = rs.getString(9);
                    cpu_time_execution_new =  rs.getDouble(10);
                    inst_id = rs.getString(11);
                    
                   	 
                    if(username == null || username.trim().equalsIgnoreCase("null") || username.trim().length() == 0){
                       	username = "-";
                       }
                   	if(sid == null || sid.trim().equalsIgnoreCase("null") || sid.trim().length() == 0){
                       	sid = "-";
                       }
                   	if(program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0){
                       	program = "-";
                       }
                   	if(sql_id == null || sql_id.trim().equalsIgnoreCase("null") || sql_id.trim().length() == 0){
                       	sql_id = "-";
                       }

                   	// The measure and the per-execution text are therefore elapsed seconds per
                   	// execution, for example 9,000,000 over 3 executions gives 3.0.
                   	cpu_time_execution=cpu_time_execution_new/1000000;
                   	if(cpu_time > 0)
                    {
                   		cpu_time=cpu_time/1000000;
                    }
                    // Always scaled, since the query already requires ELAPSED_TIME above zero.
                    elapsed_time=elapsed_time/1000000;    
                    
                    String cpuexecstr=round(cpu_time_execution,4);
                    String cputimestr=round(cpu_time,4);
                    String elapsedtimestr=round(elapsed_time,4);
                    
                    if (firstR) {
                        firstR = false;
                        measureList.add(new Double(cpu_time_execution));
                     }

                    
                    // Column order: instance, sid, user, machine, program, elapsed seconds, CPU
                    // seconds, executions, elapsed seconds per execution, sql_id, text.
                    ddLine = inst_id + fieldSep + sid + fieldSep + username + fieldSep + machine + fieldSep + program + fieldSep
                    		+ elapsedtimestr + fieldSep + cputimestr + fieldSep + executions + fieldSep + cpuexecstr + fieldSep + sql_id + fieldSep + sql_text ;
                    fmrs.add(ddLine);
                }
                if (firstR) {
                    measureList.add(new Double(cpu_time_execution));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            measureList.add(new Double(-5));
            return fmrs;
        }finally {

            // Always cleanup the ResultSet
            closeRs(rs);
        }
        return fmrs;
    }
    
    /**
     * Replaces all five lists with empty ones; isFirstTime and the stored database time are kept,
     * so the next run is not treated as a first run.
     */
    public void freeTest() {
        disk_reads = new ArrayList();
        buffer_gets = new ArrayList();
        cpu_time = new ArrayList();
        elapsed_time = new ArrayList();
        measureList = new ArrayList();
    }

     /**
      * Errors on close are ignored; setting rs to null changes only this parameter, not the
      * caller's variable, which is why callers can close the same object again.
      */
     private void closeRs(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike closeRs, failures here are printed, including any Throwable beyond Exception.
     */
    private void closeStmt(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Closes whatever connection is passed; computeMeasures passes the shared field, so the
     * connection does not outlive a run.
     */
    private void closeConn(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Runs one measurement cycle from the command line, with the arguments supplying the test
     * parameters and an empty table as params.
     */
    public static void main(String[] args) {
        OraRacWorkloadTest instance = new OraRacWorkloadTest(args);
        Hashtable ht = new Hashtable();
        instance.computeMeasures(ht);
    }
}
