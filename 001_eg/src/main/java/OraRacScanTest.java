/*
 * Polls a multi-instance database for each instance's cumulative short-table and long-table scan
 * counters. It turns them into per-call deltas and a long-scan percentage, and records four values
 * per instance. The constructor parses the command line and builds the detail query once through
 * getDDQuery, which picks one of two query pairs from the server's major version. Each executeTest
 * call opens a fresh connection, reads the counters, refreshes ddHash with at most ten full-scan
 * statements, counts full-scan plans per instance, and compares the counters with ht_prev from the
 * previous call, so an instance's first call yields -1 deltas.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacScanTest extends EgTest
{
   
		private String oraSid;
        private String userName;
        private String userPasswd;
        /**
         * Stays true unless serviceName ends up null, empty, "NULL" or "none" in any case; it is
         * passed with serviceName to every connection call.
         */
        private boolean service =true;
        private String serviceName="";
        /**
         * Maps an instance alias such as "DB01" to a list of detail rows, each the joined fields
         * of one full-scan statement; replaced at the start of each executeTest and read through
         * this public field by OraRacScanTest_DD.
         */
        public Hashtable ddHash = new Hashtable();
        /**
         * Separator placed between detail-row fields; static, so it is fetched once for all
         * objects of this class, and an empty value means it is not loaded yet.
         */
        private static String fieldSep = new String("");
        /**
         * Lock object for the one-time load of fieldSep; built with new String so it is a separate
         * object rather than a shared interned literal.
         */
        private static String sync0 = new String("x");
        private boolean foundVersion = false;
        private boolean isSql9  = false;
        private boolean isSql10 = false;
        /**
         * Counts full-scan plan rows per instance; getDDQuery sets it together with dd_query, and
         * it stays empty if the version lookup never succeeds.
         */
        private String measureQuery ="";
        /**
         * Returns two rows per instance, keyed by 'DB0' joined to the instance number (instance 1
         * gives "DB01"), each carrying one of the two cumulative scan counters in column 3.
         */
        private static String queryStmt = "SELECT 'DB0'||inst_id,NAME,VALUE FROM gV$SYSSTAT WHERE  NAME IN ('table scans (long tables)', 'table scans (short tables)')";
        /**
         * Top statements by executions that used a full table access; an empty value means it must
         * be rebuilt, which executeTest retries once per call.
         */
        private String dd_query = "";
        /**
         * Output field positions, matching numOutputFields=4: long-scan percentage, long delta,
         * short delta and full-scan plan count.
         */
        private  static int pctIndex	= 0;
        private  static int longIndex = 1;
         private static int shortIndex = 2;
         private static int fullIndex = 3;
        /**
         * Prefix for result row ids, built from siteName and the two separators; each instance's
         * row id is this prefix plus its alias.
         */
        private String index;
		/**
		 * Public copies of the values last computed; with several instances they hold whichever
		 * instance was enumerated last in that call.
		 */
		public double pctOut;
		public double longOut;
		public double shortOut=-1;
		/**
		 * Written to every field when a call fails: -1 normally, -5 when isPassive.
		 */
		private  double defValue = -1;
		/**
		 * Maps an instance alias to its [long, short] cumulative counters from the previous
		 * executeTest, the reverse of sqlTable's [short, long] order; kept across calls and only
		 * ever added to or overwritten.
		 */
		private Hashtable ht_prev = new Hashtable();
		
		/**
		 * Runs the test once a second forever; any exception that escapes executeTest or the sleep
		 * ends the loop and is printed.
		 */
		public static void main( String[] args ) {
	  
			OraRacScanTest oraRacScanTestObj = new OraRacScanTest(args);
			
			try
			{
				for(;;)
				{
					oraRacScanTestObj.executeTest();
					Thread.sleep( 1000 );
				}
			}

		catch ( Exception e ) { System.out.println(e.toString());}
   }


		/**
		 * Expects -host and its value as the first two arguments, then optional -port (default
		 * 1521), -orasid, -user or -username, -password and -servicename in any order; unknown
		 * flags are skipped, and a flag with no value after it prints usage and returns from the
		 * constructor at once.
		 */
		public OraRacScanTest(String[] args) {
				super(args);
				numOutputFields=4;

		        // Exits the JVM with -1 when the first argument is not -host or no host value
		        // follows it.
		        if( (args.length < 2 ) || !args[0].equalsIgnoreCase("-host"))
		        {
		            System.err.println("Usage: OraRacScanTest -host <hostName> -port <portNo> -info <sidName> -user <userName> -password <passwd>");
		            System.exit(-1);
		        }
		        targetHost = new String(args[1]);
		        portNo = new String("1521"); //default port
		        	      
		       
		        if ( args.length > 2) 
		        {
		            for(int i=2; i<args.length; i++) 
		            {
		                if (args[i].equalsIgnoreCase("-port"))
		                {
		                    i++;
		                    if(i >= args.length) {
		                        System.err.println("Usage: OraRacScanTest -host <hostName> -port <portNo> -info <sidName> -user <userName> -password <passwd>");
		                        return;
		                    }
		                    portNo = new String(args[i]);
		                }

		                else if (args[i].equalsIgnoreCase("-orasid"))
		                {
		                    i++;
		                    if(i >= args.length) {
		                        System.err.println("Usage: OraRacScanTest -host <hostName> -port <portNo> -info <sidName> -user <userName> -password <passwd>");
		                        return;
		                    }
		                    oraSid = new String(args[i]);
		                }

		                else if (args[i].equalsIgnoreCase("-user") || args[i].equalsIgnoreCase("-username"))
		                {
		                    i++;
		                    if(i >= args.length) {
		                        System.err.println("Usage: OraRacScanTest -host <hostName> -port <portNo> -info <sidName> -user <userName> -password <passwd>");
		                        return;
		                    }
		                    userName = new String(args[i]);
		                }

		                else if (args[i].equalsIgnoreCase("-password"))
		                {
		                    i++;
		                    if(i >= args.length) {
		                        System.err.println("Usage: OraRacScanTest -host <hostName> -port <portNo> -info <sidName> -user <userName> -password <passwd>");
		                        return;
		                    }
		                    userPasswd = new String(args[i]);
		                }

		                else if (args[i].equalsIgnoreCase("-servicename"))
		                {
		                    i++;
		                    if(i >= args.length) {
		                        System.err.println("Usage: OraRacScanTest -host <hostName> -port <portNo> -info <sidName> -user <userName> -password <passwd>");
		                        return;
		                    }
		                    serviceName = new String(args[i]);
		                }
		                
		            }
		            
		        }
		        if( (serviceName==null) || serviceName.equalsIgnoreCase("NULL") ||
		            serviceName.equalsIgnoreCase("none")||(serviceName.length()==0) )
		        {
		            service=false;
		        }
		        index = new String(siteName + siteAndInfoSeparator + infoFieldSeparator);
		       
		        // Passive mode makes failures report -5 instead of -1.
		        if( isPassive )
		        {
		            defValue	= -5;
		        }
     
		        // the DD field separator is loaded once and shared by all instances
		        if (fieldSep.length()==0)
		        {
		            // Double-checked: the outer test avoids locking once the separator is loaded,
		            // and the inner one stops a thread that waited on the lock from loading it a
		            // second time.
		            synchronized(sync0)
		            {
		                if (fieldSep.length() == 0)
		                {
		                    EgTesterInfo info = new EgTesterInfo("agent");
		                    fieldSep = info.getDDSeparator1();
		                }
		            }
		        }
              
		     // Call this method to get the appropriate DD query in AgentLess Mode
		        dd_query = getDDQuery();
		        needAgentlessDD = true;
		   
		    }




		 /**
		  * Returns true after recording one result row per instance; false when the connection,
		  * the statement or the detail query cannot be had; and false with default values after
		  * any other exception. The steps share one statement and must run in order: counters,
		  * then detail rows, then the plan count, which is queried only when detail rows exist.
		  */
		 public boolean executeTest()
		    {
		        Connection conn  = null;
		        Statement  stmt = null;
		        ResultSet  rset = null, ddrset=null, rsetMeasure=null;
		        // A new table on each call, so ddHash never carries rows from an earlier call; if
		        // an exception occurs midway it holds only the rows read so far.
		        ddHash = new Hashtable();

		        initTest();

		        // Reset so that a call which fails before the per-instance loop leaves -1 in the
		        // public outputs.
		        longOut=-1; shortOut=-1; pctOut=-1;

		        Hashtable ht_this = new Hashtable();

		        try { 
		            conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,
		            		oraSid, service,serviceName, userName, userPasswd, debug);

		            // A null connection returns false without writing any result values; the
		            // finally block still runs.
		            if (conn == null)
		            {
		                logToErrorFile("Error  :", entity, "Connection is null for targetHost:"+targetHost + " reportingName :" + reportingName +
								" Port :" + portNo + " SID :" + oraSid + " serviceName:" +serviceName);
		                System.out.println("Connection is null ");
		                return false;

		            }
		            try
		            {
		                stmt = conn.createStatement();
		            }
		            catch(Exception e)
		            {
		               
		                logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:"+targetHost +
										" reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid
									 + " serviceName:" +serviceName, e.toString() );
		                e.printStackTrace();
		                closeConn(conn);
		                return false;
		            }
		            rset = stmt.executeQuery(queryStmt);  
		            double      table_scans_short;
		            double      table_scans_long; 
		            String      inst_ID;
		            String      Statistic_name;
		            Hashtable sqlTable=new Hashtable();
		            // The list for an instance holds the short value at index 0 and the long value
		            // at index 1 once both rows are seen, whichever order the rows arrive in.
		            // Index 0 is therefore read as short and index 1 as long further down.
		            while(rset.next())
		            {
		            	table_scans_short=0;
		            	table_scans_long=0;
		            	inst_ID = rset.getString(1);
		            	
		            	Statistic_name=rset.getString(2);
		            	
		            	
		             	if (Statistic_name.equalsIgnoreCase("table scans (short tables)"))
		                {
			             	table_scans_short=rset.getDouble(3);		           
		                }
		             	else if (Statistic_name.equalsIgnoreCase("table scans (long tables)"))
		                {
		             		table_scans_long=rset.getDouble(3);		                   
		                }
		                // Worked example: a long row of 40 arriving first gives [40], and a later
		                // short row of 900 is inserted in front, giving [900, 40]; short first
		                // then long gives the same [900, 40].
		                if(!sqlTable.containsKey(inst_ID))
		                {
		                	ArrayList sqlDet_tripet= new ArrayList();
		                	
				           	sqlDet_tripet.add(new Double(Statistic_name.equalsIgnoreCase("table scans (long tables)") ? table_scans_long : table_scans_short));
				           	sqlTable.put(inst_ID,sqlDet_tripet);
		                }
		                else
		                {
		                	ArrayList sqlDet_tripet= new ArrayList();
		                	sqlDet_tripet = (ArrayList) sqlTable.get(inst_ID);
		                	if (Statistic_name.equalsIgnoreCase("table scans (short tables)"))
		                		sqlDet_tripet.add(0, new Double(table_scans_short));
		                	else
		                		sqlDet_tripet.add(new Double(table_scans_long));
		                	sqlTable.put(inst_ID,sqlDet_tripet);                	
		                }
		                                   
		            }  

		            closeRset(rset);

		            // dd_query is empty when the constructor's lookup failed; it is retried once
		            // here, and if it is still empty the call returns false without writing
		            // values.
		            if(dd_query==null || dd_query.length()==0)
		            {
		            	dd_query = getDDQuery();
		            	if(dd_query==null || dd_query.length()==0)
		            	{
		            	
		            		closeStmt(stmt);
		            		closeConn(conn);
		            		return false;
		            	}
		            }
		            // Columns read below: 1 alias, 2 sql_id, 3 address, 4 hash_value, 5 text, 6
		            // executions, 8 object name, 9 owner; column 7, the access mode, is not read.
		            // The rownum limit caps this at ten rows across all instances together.
		            ddrset=stmt.executeQuery(dd_query);
		            Hashtable sqlMeasureCount=new 	Hashtable();
		            while(ddrset.next())
		            {   
		          	  
		          	  String inst_id=ddrset.getString(1);
		          	  String sql_id=ddrset.getString(2);
		          	  String address=ddrset.getString(3);
		          	  String hash_value=ddrset.getString(4);
		          	  
		          	  String object_name=ddrset.getString(8);
		          	  String object_owner=ddrset.getString(9);
		          	  String exec_count=ddrset.getString(6);
		          	  String sql_fulltext=ddrset.getString(5);
		          	  // join the statement text into a single line
		          	  StringBuffer strBuffer=new StringBuffer();
		          	  // Lines are trimmed and joined with nothing between them, so "SELECT a"
		          	  // followed by a line "  FROM t" becomes "SELECT aFROM t".
		          	  StringTokenizer strtok=new StringTokenizer(sql_fulltext,"\n");
		          	  while(strtok.hasMoreTokens()) {
		          	  	strBuffer.append(strtok.nextToken().trim());
		          	  	}
		          	  sql_fulltext=new String(strBuffer.toString());
		          	String shortDD="";
		          		
		            // Each row becomes sql_id, address, hash_value, text, object name, owner and
		            // executions joined by fieldSep, appended to the instance's list; lists are
		            // always created holding one row, so the size check never skips a row.
		            if (this.ddHash.containsKey(inst_id))
		            {
		            	ArrayList dd_items=(ArrayList) this.ddHash.get(inst_id);
		            	if(dd_items!=null && dd_items.size()>0)
		            	{
		            		String concatStr = new String(sql_id + fieldSep + address + fieldSep
		            				+ hash_value + fieldSep + sql_fulltext + fieldSep
		            				+ object_name + fieldSep + object_owner + fieldSep
		            				+ exec_count);
		            	
		            		dd_items.add(new String(concatStr));
		            	this.ddHash.put(inst_id, dd_items);
		            	}
		            }
		            else
		            {
		            	ArrayList dd_items=new ArrayList();
		            	String concatStr = new String(sql_id + fieldSep + address + fieldSep
		            			+ hash_value + fieldSep + sql_fulltext + fieldSep
		            			+ object_name + fieldSep + object_owner + fieldSep
		            			+ exec_count);
		            	dd_items.add(new String(concatStr));
		            	this.ddHash.put(inst_id, dd_items);
		        	
		            }
		            }
		      
		            closeRset(ddrset);
		            double cnt=-5;
		            // The plan count query runs only when detail rows were found; otherwise
		            // sqlMeasureCount stays empty and every instance reports -1 in the fourth
		            // field.
		            if(this.ddHash!=null && this.ddHash.size()!=0)
		            {
		                // Grouped by instid, so there is one row per instance with at least one
		                // full-scan plan, for example "DB01" with count "7".
		                rsetMeasure = stmt.executeQuery(measureQuery);
		                String inst_id_temp="",fullMeasureCount ="";
		                while(rsetMeasure.next())
		                {
		                	inst_id_temp=rsetMeasure.getString(1);
		                	fullMeasureCount=rsetMeasure.getString(2);
		                
		                try{
		                cnt=Double.parseDouble(fullMeasureCount);
		                }catch(Exception e){}
		             	sqlMeasureCount.put(inst_id_temp, new Double(cnt));
		                   if(debug) System.out.println("[OraRacScanTest ] inst_id::"+inst_id_temp+ " fullMeasureCount=========> " + cnt);
		                }
		                closeRset(rsetMeasure);
		                
		                
		            }
		            else 
		            {
		            	cnt=0;
		            }
		            
		            
		            
		            // Statement and connection close here, before the per-instance math, because
		            // the rest works only on the in-memory tables; the finally block closes them
		            // again, which JDBC treats as a no-op on closed objects.
		            try
		            {
		            	closeStmt(stmt);
		            	closeConn(conn);
		            } 
		            catch(Exception e)
		              {
		            	e.printStackTrace();
		            	closeRset(ddrset);
		            	closeStmt(stmt);
		            	closeConn(conn);
		            }
		            
		           
		            
		            double totTableScans = 0;
		            double totTableScansShort = 0;
		            // Hashtable enumeration order is unspecified, so instances are processed, and
		            // the public outputs last set, in no fixed order.
		            Enumeration forEachInstance = sqlTable.keys();
		             while(forEachInstance.hasMoreElements())
		              {
		            	 String instAlias =(String)forEachInstance.nextElement();
		            	 ArrayList pairVal = (ArrayList) sqlTable.get(instAlias);
		            	 // An instance that returned only one of the two counters has a
		            	 // one-element list, so reading index 1 throws and the whole call falls to
		            	 // the catch block.
		            	 table_scans_short = ((Double) pairVal.get(0)).doubleValue();
		            	 table_scans_long = ((Double) pairVal.get(1)).doubleValue();
		                
		            	 double fullTableMeasureInst = -1;
		            	 if(sqlMeasureCount!=null && sqlMeasureCount.size()>0 && sqlMeasureCount.containsKey(instAlias))
		            	 {
		            		fullTableMeasureInst = ((Double) sqlMeasureCount.get(instAlias)).doubleValue();
		            		}
		            	 
		            		 double delta_long = -1;
		            		 double prev_delta_long = -1,prev_delta_short = -1;
		                 	// Without a previous sample both prev values stay -1, so both deltas,
		                 	// the total and the percentage come out -1.
		                 	if(ht_prev!=null && ht_prev.containsKey(instAlias))
		                 	{
		                                pairVal = new ArrayList();
		                                pairVal = (ArrayList) ht_prev.get(instAlias);
		                                prev_delta_long = ((Double) pairVal.get(0)).doubleValue();
		                                prev_delta_short = ((Double) pairVal.get(1)).doubleValue();
		                 	}
		                    // a counter that went backwards gives no delta
		                    if(prev_delta_long >= 0 && table_scans_long >= prev_delta_long)
		                     {
		                         delta_long = table_scans_long - prev_delta_long;
		                     }
		                     double delta_short = -1;
		                     if(prev_delta_short >= 0 && table_scans_short >= prev_delta_short)
		                     {
		                         delta_short = table_scans_short - prev_delta_short;
		                     }
		                     double delta_total = -1;
		                     if (delta_long < 0)
		                     {
		                     	delta_long = -1;
		                     } 
		                     if (delta_short < 0)
		                     {
		                     	delta_short = -1;
		                     } 
		                     // Worked example: previous long 100 and short 900, now 130 and 970,
		                     // gives deltas 30 and 70, a total of 100 and pct_long 30; if either
		                     // delta is -1 the total stays -1 and so does the percentage.
		                     if((delta_long>=0) && (delta_short>=0))
		                     {
		                         delta_total = delta_long + delta_short;
		                     }
		                     double pct_long;
		                     // A zero total, meaning no scans since the last call, reports 0
		                     // rather than dividing by zero.
		                     if(delta_total==0)
		                     {
		                         pct_long = 0;
		                     }
		                     else if(delta_total<0)
		                     {
		                         pct_long = -1;
		                     }
		                     else
		                     {
		                         pct_long = (delta_long* 100)/delta_total; 
		                     }
		                     pctOut=pct_long;
		                     longOut = delta_long;
		                     shortOut = delta_short ;
		                     // Row id is the index prefix followed by the alias, for example the
		                     // prefix plus "DB01".
		                     String id = new String(index + instAlias);
		                     addValueToResultSet( id, pctIndex,  pct_long );
		                     addValueToResultSet( id, longIndex,  delta_long );
		                     addValueToResultSet( id, shortIndex,  delta_short );
		                     addValueToResultSet( id, fullIndex,  fullTableMeasureInst );
		                     updateAllResultSets();
		            	 String key = index;
		                 // Stores [long, short] for this instance so the next call can diff
		                 // against it; this happens even when the deltas were -1, so after a
		                 // counter reset the next call diffs against the new, lower value.
		                 pairVal = new ArrayList();
		                 pairVal.add(new Double(table_scans_long));
		                 pairVal.add(new Double(table_scans_short));
		                 if(instAlias!=null && pairVal!=null)ht_prev.put(instAlias, pairVal);
		            	 
		              }///while forEachInstance
		            
		                // These objects are already closed or null here, so closing them again
		                // changes nothing.
		                closeRset(rset);
		                closeRset(ddrset);
		                closeRset(rsetMeasure);
		                closeStmt(stmt);
		                closeConn(conn);
		            
		            return true;
		        } 	
		        catch (Exception e) {
		            
		            // Any SQL, parsing or indexing failure lands here: resources are closed and
		            // defValue is written for each of the four fields, without a per-instance row
		            // id.
		            e.printStackTrace();
		            closeRset(ddrset);
		            closeRset(rset);
		            closeStmt(stmt);
		            closeConn(conn);
		             	
		            // set default values
		            addValueToResultSet( index, pctIndex,  defValue );
		            addValueToResultSet( index, longIndex,  defValue );
		            addValueToResultSet( index, shortIndex,  defValue );
		            addValueToResultSet( info, fullIndex,  defValue );
		            updateAllResultSets();
		            errorMsg = new String(
		                    "Exception while executing  OraRacScanTest for target: "
		                  + targetHost );
		            return false;
		        }
		        finally
		        {
		        	// Runs on every return path, including the early false returns, so each
		        	// resource is closed at least once.
		        	closeRset(rset);
		        	closeRset(ddrset);
		        	closeRset(rsetMeasure);
		        	closeStmt(stmt);
		        	closeConn(conn);
		        }

		    }

		    

		    /**
		     * Opens its own connection, reads the server version and sets measureQuery and
		     * dd_query as a pair; returns the detail query, or an empty string when connecting,
		     * reading or parsing the version fails or no version row comes back.
		     */
		    private String getDDQuery()
		    {
		        Connection conn  = null;
		        Statement  stmt = null;
		        ResultSet  rset  = null;
		        // Local that shadows the field of the same name; callers store the returned value
		        // themselves.
		        String dd_query = "";

		        try
		        {
		            conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service,
		            serviceName, userName, userPasswd, debug);

		            if (conn == null)
		            {
		                logToErrorFile("Error  :", entity, " getDDQuery() Connection is null for targetHost:"
		                								+ targetHost + " reportingName :" + reportingName +
														" Port :" + portNo + " SID :" + oraSid + " serviceName:" +serviceName);
		                System.out.println("Connection is null ");
		                return "";
		            }
		            try
		            {
		                stmt = conn.createStatement();
		            }
		            catch(Exception e)
		            {
		                logToErrorFile("Error :", entity + " getDDQuery() Failed to Create Statement targetHost:"
		                					+ targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :"
		                					+ oraSid + " serviceName:" +serviceName, e.toString() );
		                e.printStackTrace();
		                closeConn(conn);
		                return "";
		            }

		            // Gives one row for the connected instance; version text such as "10.2.0.1.0"
		            // yields the major version "10".
		            rset = stmt.executeQuery("select version from v$instance");
		            if (rset != null)
		            {
		              	if(rset.next())
		              	{
		                     String version = rset.getString("version");
		                     // A version with no dot makes substring throw, which ends in the
		                     // catch and an empty result.
		                     String majorVersion=version.substring(0, version.indexOf("."));
		                     if (majorVersion!=null)
		                     {
		                    	 // The parsed number is not used further; parsing only makes a
		                    	 // non-numeric major part throw and return an empty result.
		                    	 double majorVersionNo=Double.parseDouble(majorVersion);
		                    	 foundVersion=true;
		                    	 // Major version 9 joins on address and hash_value and has no
		                    	 // sql_id, so '-' fills that column; any other version joins on
		                    	 // sql_id and reads sql_fulltext. Both pairs keep the same column
		                    	 // order, so executeTest reads them the same way.
		                    	 if (majorVersion.startsWith("9"))
		                    	 {
		                             //  query for Diagnosis details	
		                             measureQuery="select instid,count(*) from "
		                             +"(select 'DB0'||sq.inst_id instid,"
		                             +"'-' as sql_id,"
		                             +"sq.address,"
		                             +"sq.hash_value,"
		                             +"sq.sql_text,"
		                             +"sq.executions,"
		                             +"sp.operation||' '||sp.options as access_mode,"
		                             +"sp.object_name,"
		                             +"sp.object_owner "
		                             +"from gv$sql sq, gv$sql_plan sp "
		                             +"where sq.child_number = 0 "
		                             +"and sp.child_number = 0 and sp.operation = 'TABLE ACCESS' and sp.options = 'FULL' " 
		                             +"and sq.address = sp.address "
		                             +"and sq.hash_value = sp.hash_value "
		                             +"and sq.inst_id=sp.inst_id "
		                             +"order by sq.executions desc) group by instid";
		                             
		                             //  query for DD details	
		                             dd_query="select * from "
       			                     +"(select 'DB0'||sq.inst_id,"
       			                     +"'-' as sql_id,"
       			                     +"sq.address,"
       			                     +"sq.hash_value,"
		                             +"sq.sql_text,"
		                             +"sq.executions,"
		                             +"sp.operation||' '||sp.options as access_mode,"
		                             +"sp.object_name,"
		                             +"sp.object_owner "
		                             +"from gv$sql sq, gv$sql_plan sp "
		                             +"where sq.child_number = 0 "
		                             +"and sp.child_number = 0 and sp.operation = 'TABLE ACCESS' and sp.options = 'FULL' " 
		                             +"and sq.address = sp.address "
		                             +"and sq.hash_value = sp.hash_value "
		                             +"and sq.inst_id=sp.inst_id "
		                             +"order by sq.executions desc) where rownum < 11";
		                             
		                    		}
		                    	 else 
		                    	 {
		                    	 	      //  query for Diagnosis details
		                             measureQuery="select instid,count(*) from "
		                             +"(select 'DB0'||sq.inst_id instid,"
		                             +"sq.sql_id,"
		                             +"sq.address,"
		                             +"sq.hash_value,"
		                             +"sq.sql_fulltext,"
		                             +"sq.executions,"
		                             +"sp.operation||' '||sp.options access_mode,"
		                             +"sp.object_name,"
		                             +"sp.object_owner from gv$sql sq, gv$sql_plan sp "
		                             +"where sq.child_number = 0  "
		                             +"and sp.child_number = 0 "
		                             +"and sp.operation = 'TABLE ACCESS' "
		                             +"and sp.options = 'FULL' "
		                             +"and sq.sql_id = sp.sql_id "
		                             +"and sq.inst_id=sp.inst_id "
		                             +"order by sq.executions desc) group by instid";
		    	                      
		                    	 	   //  query for DD details 
		                            dd_query ="select * from (select 'DB0'||sq.inst_id,"
      			                     +"sq.sql_id,"
      			                     +"sq.address,"
      			                     +"sq.hash_value,"
		                             +"sq.sql_fulltext,"
		                             +"sq.executions,"
		                             +"sp.operation||' '||sp.options access_mode,"
		                             +"sp.object_name,"
		                             +"sp.object_owner from gv$sql sq, gv$sql_plan sp "
		                             +"where sq.child_number = 0  "
		                             +"and sp.child_number = 0 "
		                             +"and sp.operation = 'TABLE ACCESS' "
		                             +"and sp.options = 'FULL' "
		                             +"and sq.sql_id = sp.sql_id "
		                             +"and sq.inst_id=sp.inst_id "
		                             +"order by sq.executions desc) where rownum < 11";
		                   		 }
		                     }
		                 }
		            }
		            // Also reached when no version row comes back, returning the still-empty
		            // local.
		            closeRset(rset);
		            closeStmt(stmt);
		            closeConn(conn);
		            return dd_query;

		        }
		        catch(Exception e)
		        {
		            System.out.println("OraRacScanTest - Failed to find version for "
		                                           + reportingName);
		            e.printStackTrace();
		            // Each resource is closed in its own try so that one failed close does not
		            // stop the others.
		            try
		            {
		                if(rset!=null)
		                {
		                    rset.close();
		                    rset = null;
		                }
		            } catch(Exception ex) {}

		            try
		            {
		                if(stmt!=null)
		                {
		                    stmt.close();
		                    stmt = null;
		                }
		            } catch(Exception ex) {}

		            try
		            {
		                if(conn!=null)
		                {
		                    conn.close();
		                    conn = null;
		                }
		            } catch(Exception ex) {}


		        }
		        return "";

		    }


		  	/**
		  	 * Closes the result set if it is not null and swallows any exception, so cleanup can
		  	 * run in any order and more than once.
		  	 */
		  	void closeRset(ResultSet rset)
		    {
		        try
		        {
		            if(rset!=null)
		            {
		                rset.close();
		            }
		            rset = null;
		        } catch(Exception ex) { rset =null; }
		    }
		   

		    /**
		     * Same quiet close for a statement; a null argument is skipped.
		     */
		    void closeStmt(Statement stmt)
		    {
		        try
		        {
		            if(stmt!=null)
		            {
		                stmt.close();
		            }
		            stmt = null;
		        } catch(Exception ex) { stmt =null; }
		    }

		   

		    /**
		     * Same quiet close for a connection; a null argument is skipped.
		     */
		    void closeConn(Connection conn)
		    {
		        try
		        {
		            if(conn!=null)
		            {
		                conn.close();

		            }
		            conn = null;
		        } catch(Exception ex) { conn =null; }
		    }

		}
