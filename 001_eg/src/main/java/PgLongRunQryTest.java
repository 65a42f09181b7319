/*
 * Counts, per database, the active PostgreSQL queries that have run for at least a configured
 * number of seconds, and keeps one text row for each such query. The constructor reads connection
 * and filter parameters and builds the JDBC URL and properties. The first computeMeasures call
 * asks PgHelper for the server version and builds a pg_stat_activity query suited to it. Each call
 * then lists the databases, drops excluded ones, runs that query in each, and reports per-database
 * counts plus a Summary total through addNewMeasure. The rows build up in the public ddHash, which
 * PgLongRunQryTest_DD reads and freeTest resets.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class PgLongRunQryTest extends GenericTest 
{
    private String pgsqlURL = "", pgsqlUser = "", pgsqlPW = "", pgsqlDbName = "", elapsedTime = "", ssl = "false", debugFlag = "",  query = "",pgsqlDriver = "" ;
    StringBuffer strBuff = null;
    private Properties props = null;
    /**
     * Maps a database name to an ArrayList of separator-joined rows. A database's list is replaced
     * on its first matching row in a run, so a database with no matching rows in a run keeps its
     * earlier list until freeTest runs.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * The separator is static and shared by every instance. sync0 is the lock used while it is
     * loaded, and an empty fieldSep means it has not been loaded yet.
     */
    private static String fieldSep = new String(""), sync0 = new String("x");
    private int elapsed;
    private boolean debug = false;
    private PgHelper help = null;
    /**
     * Stays 8.0 if the reported version text cannot be parsed, which selects the oldest query
     * form, the one that uses procpid.
     */
    private double psgrsVersion = 8.0;
    /**
     * isFirstTime makes the version lookup and query build happen once per instance.
     * isPostgresAbove95 also picks the column layout when rows are read.
     */
    private boolean isFirstTime = true, isPostgresAbove95=false;
    private String excludeDB="";
	
    public PgLongRunQryTest(String args[]) 
    {
        super(args);
 		
        help = new PgHelper(args);
        setMeasureCount(1);
        isDynamicInfoTest = true;
 		
        props = new Properties();
        pgsqlUser = getValueForParam("username");
        pgsqlPW = getValueForParam("password");
        pgsqlDbName = getValueForParam("dbName");
        debugFlag = getValueForParam("debug");
        ssl = getValueForParam("ssl");
        elapsedTime = getValueForParam("elapsed_time");
        excludeDB = getValueForParam("exclude_db");
        // With no elapsed_time parameter, elapsed stays 0, so the filter ">= 0" keeps every
        // matching row.
        if(elapsedTime != null)
        {
            // The threshold is read and held in seconds, to match EXTRACT(EPOCH ...) in the
            // query. A value that is not numeric throws from the constructor.
            elapsed=Integer.parseInt(elapsedTime.trim());
        }
       
        // "NULL" and "none", in any case, are treated the same as an absent value and become an
        // empty string.
        if(pgsqlUser ==null || pgsqlUser.equalsIgnoreCase("NULL") || pgsqlUser.equalsIgnoreCase("none"))
        {
            pgsqlUser= "";    
        }
        if(pgsqlDbName ==null || pgsqlDbName.equalsIgnoreCase("NULL") || pgsqlDbName.equalsIgnoreCase("none"))
        {
            pgsqlDbName= "";
        }
        if(pgsqlPW ==null || pgsqlPW.equalsIgnoreCase("NULL") || pgsqlPW.equalsIgnoreCase("none"))
        {
            pgsqlPW= "";
        }
        // Only "true" or "yes", in any case, turn on debug printing; any other value leaves it
        // off.
        if (debugFlag == null) {
            debug = false;
        } else if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
            debug = true;
        } else {
            debug = false;
        }
        pgsqlDriver = "org.postgresql.Driver";
        pgsqlURL = (new StringBuffer()).append("jdbc:postgresql://").append(targetHost).append(":").append(portNo).append("/").append(pgsqlDbName).toString();
        props.setProperty("user", pgsqlUser);
        props.setProperty("password", pgsqlPW);
        // The ssl property is set only when ssl is "true", so any other value connects without it.
        if(ssl != null && ssl.equalsIgnoreCase("true"))
        {                       
            props.setProperty("ssl", ssl);
        }
        // excludeDB is normalized to "none", and computeMeasures treats "none" as "exclude
        // nothing".
        if (excludeDB ==null || excludeDB.equalsIgnoreCase("NULL") || excludeDB.equalsIgnoreCase("none")) 
        {
            excludeDB =  "none";
        }
	 
        // the separator is shared by all instances and loaded only once
        if (fieldSep.length() == 0)
        {
            synchronized (sync0) 
            {
                if (fieldSep.length() == 0) 
                {
                    // Double-checked under sync0 so that concurrent constructors load the
                    // separator only once.
                    EgTesterInfo tInfo = new EgTesterInfo("agent");
                    fieldSep = tInfo.getDDSeparator1();
                }
            }
        }		    
    }
 
    /**
     * Builds the query on first use, runs it in each database that is not excluded, fills ddHash
     * with rows and reports the count measures. The params argument is not read.
     */
    public void computeMeasures(Hashtable params) 
    {
        if(isFirstTime) 
        {
            String version = null;
            // If the version cannot be read, the method returns with isFirstTime still true, so
            // the next call tries again and no measures are reported this time.
            version = help.getDBVersion(pgsqlDriver, props, pgsqlURL);
            if (version == null) 
            {
                logToErrorFile("INFO", (new StringBuffer()).append(entity).append(" failed to find version detail for URL:").append(pgsqlURL).toString(), targetHost);
                return;
            }
            try {
                psgrsVersion = Double.parseDouble(version);
            } catch (Exception e) {             
            }       
            // The query form is chosen by version. For example, 9.6 or 10 uses wait_event_type and
            // wait_event; 9.2 to 9.5 uses pid and the waiting flag; below 9.2 uses procpid, and
            // there is no state = 'active' filter.
            boolean is_9_2 = false;
            if (psgrsVersion >= 9.2) 
            {
                is_9_2 = true;
                if(psgrsVersion>9.5)
                    isPostgresAbove95=true;
            }
            if (is_9_2) 
            {
                if(isPostgresAbove95)
                {
                    strBuff = new StringBuffer("select datid database_id, datname database_name, pid process_id, ");
                    strBuff.append("usesysid user_id, usename username, query,wait_event_type,");
                    strBuff.append("wait_event, query_start last_query_starts_time, ");
                    strBuff.append("backend_start login_time, client_addr, client_port,"
                            + "(SELECT CAST(EXTRACT(EPOCH FROM (current_timestamp-query_start))*1000000 AS bigint)) as elapsed_time ");
                    strBuff.append((new StringBuffer()).append(" from pg_stat_activity where state = 'active' and (SELECT EXTRACT(EPOCH FROM (current_timestamp-query_start))) >= ").append(elapsed).toString());
                } 
                else
                {
                    strBuff = new StringBuffer("select datid database_id, datname database_name, pid process_id, ");
                    strBuff.append("usesysid user_id, usename username, query, (CASE WHEN waiting = 'f' THEN 'False' WHEN waiting = 't' THEN 'True' ELSE ");
                    strBuff.append("'Unknown' END) AS waiting, query_start last_query_starts_time, ");
                    strBuff.append("backend_start login_time, client_addr, client_port,"
                            + "(SELECT CAST(EXTRACT(EPOCH FROM (current_timestamp-query_start))*1000000 AS bigint)) as elapsed_time ");
                    strBuff.append((new StringBuffer()).append(" from pg_stat_activity where state = 'active' and (SELECT EXTRACT(EPOCH FROM (current_timestamp-query_start))) >= ").append(elapsed).toString());
                }
            } else 
            {
                strBuff = new StringBuffer("select datid database_id, datname database_name, procpid process_id, ");
                strBuff.append("usesysid user_id, usename username, query, (CASE WHEN waiting = 'f' THEN 'False' WHEN waiting = 't' THEN 'True' ELSE ");
                strBuff.append("'Unknown' END) AS waiting, query_start last_query_starts_time, ");
                strBuff.append("backend_start login_time, client_addr, client_port,"
                        + "(SELECT CAST(EXTRACT(EPOCH FROM (current_timestamp-query_start))*1000000 AS bigint)) as elapsed_time ");
                strBuff.append((new StringBuffer()).append(" from pg_stat_activity where (SELECT EXTRACT(EPOCH FROM (current_timestamp-query_start))) >= ").append(elapsed).toString());
            }
            query = strBuff.toString();
            isFirstTime = false;
        }		
                
        Connection con = null;
        Statement st = null;
        ResultSet rs = null; 
        // The database list comes from the configured URL. If it is null or empty, the method
        // returns before any measure is added, Summary included.
        ArrayList<String> dbNames = help.getDBName(pgsqlDriver, props, pgsqlURL); 
        Hashtable<String,Integer> hashData=new Hashtable<String,Integer>();
        if(dbNames==null || dbNames.size()<=0)
            return;
        ArrayList<Double> mlist = null;
        double sumCnt=0;
	 
        // Each comma-separated name is removed from the list using exact, case-sensitive String
        // equality, including any surrounding spaces.
        if(excludeDB!=null  && !excludeDB.equalsIgnoreCase("none"))
        {
            StringTokenizer dbtoken = new StringTokenizer(excludeDB,",");
            while(dbtoken.hasMoreTokens())
            {   
                String dbname = dbtoken.nextToken();
                dbNames.remove(dbname);  
            }
        }	

        // The query text is printed on every run, whatever the debug setting.
        System.out.println((new StringBuffer()).append(entity).append("query::").append(query).toString());
        for(int i=0;i<dbNames.size();i++) 
        {	            
            String db = dbNames.get(i);
            // Each database gets its own URL; pgsqlURL stays the configured one for getDBName.
            String dbURL = (new StringBuffer()).append("jdbc:postgresql://").append(targetHost).append(":").append(portNo).append("/").append(db).toString();
            try 
            {
                Class.forName(pgsqlDriver);
                try 
                {
                    con = null;
                    // A failed connection is swallowed here; con stays null and is logged just
                    // below, and the loop goes on to the next database.
                    con = java.sql.DriverManager.getConnection(dbURL, props);
                } 
                catch (Exception ex1) 
                {
                } 			  
		
                if (con == null) 
                {
                    logToErrorFile("INFO", (new StringBuffer()).append(entity).append(" Connection is null for Database:").append(db).toString(), (new StringBuffer()).append("targetHost :").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).toString());
                } 
                else 
                {
                    try 
                    {
                        // If a statement cannot be created, the whole run stops: databases not yet
                        // visited are skipped, and no measures are added, not even Summary.
                        st = con.createStatement();
                    }
                    catch (Exception ex2)
                    {
                        // without a statement the run is abandoned, no measures are reported
                        closeST(st);
                        closeConn(con);
                        return;
                    }
                    // This runs the query field built above; the local variable named query is
                    // declared only on the next line.
                    rs = st.executeQuery(query);	
                    // From here on, the local query holds each row's query text, and the query
                    // field is left unchanged.
                    String databaseId = "", databaseName = "", processId = "", userId = "", username = "",query = "", waiting = "", queryStart = "",  clientPort = "",hasWait = "",  backendStart = "", clientAddr = "" , elapsed_t = "", WaitEventType ="", WaitEvent="";
                    String d="",f="",e="",g="",h="",k="",l="",m="",n="",o="",p="",q="";

                    // The column layout follows the branch chosen when the query was built. Above
                    // 9.5 there are 13 columns, with wait_event_type and wait_event at 7 and 8;
                    // otherwise there are 12, with the waiting text at 7.
                    if(isPostgresAbove95)
                    {
                        while (rs.next()) 
                        {
                            databaseId = rs.getString(1);
                            databaseName = rs.getString(2);
                            processId = rs.getString(3);
                            userId = rs.getString(4);
                            username = rs.getString(5);
                            query = rs.getString(6);
                            WaitEventType = rs.getString(7);
                            WaitEvent = rs.getString(8);
                            queryStart = rs.getString(9);
                            backendStart = rs.getString(10);
                            clientAddr = rs.getString(11);
                            clientPort = rs.getString(12);
                            elapsed_t = rs.getString(13);			

                            // Rows whose username matches the configured user (trimmed, ignoring
                            // case) are skipped, so the monitor's own sessions are not counted.
                            if(pgsqlUser.trim().equalsIgnoreCase(username.trim()))
                                continue;
                            if(WaitEvent!=null && WaitEventType.length()!=0)
                            {
                                hasWait="True";
                            } else {
                                hasWait="False";
                            }
                            // Each value becomes "-" when it is null, the text "null", empty or
                            // "NaN", so no row field is ever blank.
                            d = (databaseId == null || databaseId.equalsIgnoreCase("null") ? "-" : ((databaseId.equalsIgnoreCase("") || databaseId.equalsIgnoreCase("NaN") || databaseId.length() == 0) ? "-" : databaseId));
                            e = (databaseName == null || databaseName.equalsIgnoreCase("null") ? "-" : ((databaseName.equalsIgnoreCase("") || databaseName.equalsIgnoreCase("NaN") || databaseName.length() == 0) ? "-" : databaseName));
                            f = (processId == null || processId.equalsIgnoreCase("null") ? "-" : ((processId.equalsIgnoreCase("") || processId.equalsIgnoreCase("NaN") || processId.length() == 0) ? "-" : processId));
                            g = (userId == null || userId.equalsIgnoreCase("null") ? "-" : ((userId.equalsIgnoreCase("") || userId.equalsIgnoreCase("NaN") || userId.length() == 0) ? "-" : userId));
                            h = (query == null || query.equalsIgnoreCase("null") ? "-" : ((query.equalsIgnoreCase("") || query.equalsIgnoreCase("NaN") || query.length() == 0) ? "-" : query));
                            k = (WaitEvent == null || WaitEvent.equalsIgnoreCase("null") ? "-" : ((WaitEvent.equalsIgnoreCase("") || WaitEvent.equalsIgnoreCase("NaN") || WaitEventType.length() == 0) ? "-" : WaitEvent));
                            l = (WaitEventType == null || WaitEventType.equalsIgnoreCase("null") ? "-" : ((WaitEventType.equalsIgnoreCase("") || WaitEventType.equalsIgnoreCase("NaN") || WaitEventType.length() == 0) ? "-" : WaitEventType));
                            m = (queryStart == null || queryStart.equalsIgnoreCase("null") ? "-" : ((queryStart.equalsIgnoreCase("") || queryStart.equalsIgnoreCase("NaN") || queryStart.length() == 0) ? "-" : queryStart));
                            n = (backendStart == null || backendStart.equalsIgnoreCase("null") ? "-" : ((backendStart.equalsIgnoreCase("") || backendStart.equalsIgnoreCase("NaN") || backendStart.length() == 0) ? "-" : backendStart));
                            o = (clientAddr == null || clientAddr.equalsIgnoreCase("null") ? "-" : ((clientAddr.equalsIgnoreCase("") || clientAddr.equalsIgnoreCase("NaN") || clientAddr.length() == 0) ? "-" : clientAddr));
                            p = (clientPort == null || clientPort.equalsIgnoreCase("null") ? "-" : ((clientPort.equalsIgnoreCase("") || clientPort.equalsIgnoreCase("NaN") || clientPort.length() == 0) ? "-" : clientPort));
                            q = (elapsed_t == null || elapsed_t.equalsIgnoreCase("null") ? "-" : ((elapsed_t.equalsIgnoreCase("") || elapsed_t.equalsIgnoreCase("NaN") || elapsed_t.length() == 0) ? "-" : elapsed_t));
                            int queryElapsedTime=0;
			    
                            // Microseconds are turned into whole seconds by integer division. For
                            // example, "12500000" gives 12, and "-" leaves 0.
                            if(q!=null && !q.equalsIgnoreCase("null") && !q.equalsIgnoreCase("-"))
                                queryElapsedTime=(int)(Long.parseLong(q)/1000000);
                            elapsed_t=Integer.toString(queryElapsedTime);
                            // Field order: database id, username, process id, user id, query, wait
                            // flag, elapsed seconds, query start, backend start, client address,
                            // client port, wait event, wait event type.
                            String outBuf = (new StringBuffer()).append(d).append(fieldSep).append(username).append(fieldSep).append(f).append(fieldSep).append(g).append(fieldSep).append(h).append(fieldSep).append(hasWait).append(fieldSep).append(elapsed_t).append(fieldSep).append(m).append(fieldSep).append(n).append(fieldSep).append(o).append(fieldSep).append(p).append(fieldSep).append(k).append(fieldSep).append(l).toString();		
                            ArrayList list = new ArrayList();
                            // hashData is new on every call, so the first row for a database in
                            // this run starts a new list and replaces any list left in ddHash by
                            // an earlier run. Later rows are appended and counted.
                            if (!(ddHash.containsKey(db) && hashData.containsKey(db))) 
                            {
                                hashData.put(db, new Integer(1));
                                list.add(outBuf);
                                ddHash.put(db, list);
                            } else {
                                int dbval = (hashData.get(db)).intValue() + 1;
                                hashData.put(db, new Integer(dbval));
                                list = (ArrayList)ddHash.get(db);
                                list.add(outBuf);
                                ddHash.put(db, list);
                            }
                        }
                    }else
                    {
                        while (rs.next()) 
                        {
                            databaseId = rs.getString(1);
                            databaseName = rs.getString(2);
                            processId = rs.getString(3);
                            userId = rs.getString(4);
                            username = rs.getString(5);
                            query = rs.getString(6);
                            waiting = rs.getString(7);
                            queryStart = rs.getString(8);
                            backendStart = rs.getString(9);
                            clientAddr = rs.getString(10);
                            clientPort = rs.getString(11);
                            elapsed_t = rs.getString(12);	
				
                            if(pgsqlUser.trim().equalsIgnoreCase(username.trim()))                                        
                                continue;
                            d = (databaseId == null || databaseId.equalsIgnoreCase("null") ? "-" : ((databaseId.equalsIgnoreCase("") || databaseId.equalsIgnoreCase("NaN") || databaseId.length() == 0) ? "-" : databaseId));
                            e = (databaseName == null || databaseName.equalsIgnoreCase("null") ? "-" : ((databaseName.equalsIgnoreCase("") || databaseName.equalsIgnoreCase("NaN") || databaseName.length() == 0) ? "-" : databaseName));
                            f = (processId == null || processId.equalsIgnoreCase("null") ? "-" : ((processId.equalsIgnoreCase("") || processId.equalsIgnoreCase("NaN") || processId.length() == 0) ? "-" : processId));
                            g = (userId == null || userId.equalsIgnoreCase("null") ? "-" : ((userId.equalsIgnoreCase("") || userId.equalsIgnoreCase("NaN") || userId.length() == 0) ? "-" : userId));
                            h = (query == null || query.equalsIgnoreCase("null") ? "-" : ((query.equalsIgnoreCase("") || query.equalsIgnoreCase("NaN") || query.length() == 0) ? "-" : query));
                            // On these versions, column 7 already holds "True", "False" or
                            // "Unknown" from the CASE expression.
                            k = (waiting == null || waiting.equalsIgnoreCase("null") ? "-" : ((waiting.equalsIgnoreCase("") || waiting.equalsIgnoreCase("NaN") || waiting.length() == 0) ? "-" : waiting));
                            l = (queryStart == null || queryStart.equalsIgnoreCase("null") ? "-" : ((queryStart.equalsIgnoreCase("") || queryStart.equalsIgnoreCase("NaN") || queryStart.length() == 0) ? "-" : queryStart));
                            m = (backendStart == null || backendStart.equalsIgnoreCase("null") ? "-" : ((backendStart.equalsIgnoreCase("") || backendStart.equalsIgnoreCase("NaN") || backendStart.length() == 0) ? "-" : backendStart));
                            n = (clientAddr == null || clientAddr.equalsIgnoreCase("null") ? "-" : ((clientAddr.equalsIgnoreCase("") || clientAddr.equalsIgnoreCase("NaN") || clientAddr.length() == 0) ? "-" : clientAddr));
                            o = (clientPort == null || clientPort.equalsIgnoreCase("null") ? "-" : ((clientPort.equalsIgnoreCase("") || clientPort.equalsIgnoreCase("NaN") || clientPort.length() == 0) ? "-" : clientPort));
                            p = (elapsed_t == null || elapsed_t.equalsIgnoreCase("null") ? "-" : ((elapsed_t.equalsIgnoreCase("") || elapsed_t.equalsIgnoreCase("NaN") || elapsed_t.length() == 0) ? "-" : elapsed_t));
			    		int queryElapsedTime=0;
			    
			    		if(p!=null && !p.equalsIgnoreCase("null") && !p.equalsIgnoreCase("-"))
			      			queryElapsedTime=(int)(Long.parseLong(p)/1000000);
			      		elapsed_t=Integer.toString(queryElapsedTime);
                            // The same 13-field layout is used as in the newer branch: column 7 is
                            // the wait flag, and the two wait-event fields are filled with "-".
                            // This keeps one row format for the reader.
                            String outBuf = (new StringBuffer()).append(d).append(fieldSep).append(username).append(fieldSep).append(f).append(fieldSep).append(g).append(fieldSep).append(h).append(fieldSep).append(k).append(fieldSep).append(elapsed_t).append(fieldSep).append(l).append(fieldSep).append(m).append(fieldSep).append(n).append(fieldSep).append(o).append(fieldSep).append("-").append(fieldSep).append("-").toString();		
                            ArrayList list = new ArrayList();
                            if (!(ddHash.containsKey(db) && hashData.containsKey(db))) 
                            {
                                hashData.put(db, new Integer(1));
                                list.add(outBuf);
                                ddHash.put(db, list);
                            } else {
                                int dbval = (hashData.get(db)).intValue() + 1;
                                hashData.put(db, new Integer(dbval));
                                list = (ArrayList)ddHash.get(db);
                                list.add(outBuf);
                                ddHash.put(db, list);
                            }
                        }
                    }
                    // Closed here on success and again in finally. Closing a JDBC object that is
                    // already closed has no effect.
                    closeRS(rs);
                    closeST(st);
                    closeConn(con);
                }
            } 
            catch (Exception e) 
            {			
                // An error in one database is logged, and the loop moves on to the next one.
                logToErrorFile("[PgLongRunQryTest] compute Measure()", "Exception while uploading ", e.toString());
                e.printStackTrace();
            } 
            finally
            {
                try 
                {
                    closeRS(rs);
                    closeST(st);
                    closeConn(con);
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                }							    
            }
        }
	 
        // Only databases with at least one counted row get a measure. For example, a=2 and b=3
        // rows give measures a=2, b=3 and Summary=5.
        if (hashData!=null && hashData.size() > 0) 
        {	
            Set EntrySet = hashData.keySet();
            for (Iterator it = EntrySet.iterator(); it.hasNext();) 
            {
                String info = (String) it.next();
                Integer obj = hashData.get(info);
                double dbdata = obj.intValue();
                sumCnt = sumCnt+obj.intValue();
                mlist = new ArrayList();
                mlist.add(new Double(dbdata));
                if (debug) 
                {
                    System.out.println((new StringBuffer()).append("[PgLongRunQryTest]====> info====>").append(info).append("=====>measureList====>").append(mlist).toString());
                }
                addNewMeasure(info, mlist);
            }	
        }
        // Summary is always added once the loop finishes, with 0 when no database had a matching
        // row.
        ArrayList<Double> list=new  ArrayList<Double>();
        list.add(sumCnt);
        addNewMeasure("Summary",list);
    }

    /**
     * Closes quietly: null is allowed, and any error from close is ignored. closeST and closeConn
     * follow the same pattern.
     */
    void closeRS(ResultSet rs) 
    {
        try {
            if (rs != null) 
            {
                rs.close();
            }
            rs = null;
        } catch (Exception ex) 
        {
            rs = null;
        }
    }

    void closeST(Statement st) 
    {
        try {
            if (st != null) 
            {
                st.close();
            }
            st = null;
        } catch (Exception ex) 
        {
            st = null;
        }
    }

    void closeConn(Connection con) 
    {
        try {
            if (con != null) 
            {
                con.close();
            }
            con = null;
        } catch (Exception ex) 
        {
            con = null;
        }
    }

    /**
     * Drops every stored row, so the detail reader sees nothing until the next computeMeasures
     * call.
     */
    public void freeTest() 
    {
        ddHash = new Hashtable();
    }
    /**
     * Runs a single collection from the command line with an empty parameter table.
     */
    public static void main(String args[])
    {
        Hashtable hashData = new Hashtable();
        PgLongRunQryTest startUp = new PgLongRunQryTest(args);
        startUp.computeMeasures(hashData);
    }
}
