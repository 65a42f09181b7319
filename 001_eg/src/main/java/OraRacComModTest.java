/*
 * For each cluster instance, counts the active sessions in the 'log file sync' wait that have a
 * positive value for one statistic, and keeps each such session's details for later upload. The
 * constructor reads and normalises the connection parameters and loads the shared field separator
 * once. computeMeasures first lists every instance from gv$instance with a count of zero. It then
 * walks the session query, raising that instance's count in measureHash and appending a detail
 * line to its list in ddHash. It ends by adding one measure per instance key; OraRacComModTest_DD
 * later reads ddHash by the same key, and freeTest empties it.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *This is the main class which process the OraRACComMod Monitor
 */
public class OraRacComModTest extends GenericTest
{
 private String oraSid = "";
 private String userName = "";
 private String userPasswd = "";
 private boolean service = true;
 private String serviceName = "";
 private static String fieldSep = new String("");
 private static String sync0 = new String("x");
 /**
  * Maps an instance key such as DB01 to its list of session detail lines. computeMeasures only
  * adds to it, so lines build up until freeTest runs.
  */
 public Hashtable ddHash = new Hashtable();
 ArrayList measureList=null;
 /**
  * Scratch list for the current row. Each row gets a new list, which is kept only when its
  * instance has no ddHash entry yet.
  */
 ArrayList ddList=null;
 /**
  * Maps an instance key to its session count, stored as a decimal string; rebuilt at the start of
  * each pass.
  */
 Hashtable measureHash=null;
 
    public OraRacComModTest(String args[])

        {
         	
    	    super(args);
            // One measure per instance, added through the keyed addNewMeasure call.
            setMeasureCount(1);
            isDynamicInfoTest=true;
            oraSid = getValueForParam("orasid");

            userName = getValueForParam("username");
            // Falls back to the "user" parameter when "username" is absent; orasid likewise falls
            // back to "sid" below.
            if(userName==null)
        	   userName = getValueForParam("user");
            userPasswd = getValueForParam("password");

            serviceName = getValueForParam("servicename");
            String sDebug = getValueForParam("debug");

            
            // A null debug parameter turns debugging off and "true" or "yes" turns it on; any
            // other value leaves debug unchanged.
            if(sDebug==null)
                debug = false;
            if(sDebug!=null && (sDebug.equalsIgnoreCase("true") || sDebug.equalsIgnoreCase("yes")))
                debug = true;
            
            
            

            if (oraSid == null)
                oraSid = getValueForParam("sid");
            // A null or empty value, or "NULL" or "none" in any case, becomes an empty string;
            // oraSid and the password are handled the same way.
            if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length()==0) {
                userName = "";
            }

            if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0) {
                oraSid = "";
            }

            if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")|| userPasswd.length()==0) {
                userPasswd = "";
            }

            // With no usable service name, the service flag passed to the connection call is
            // false.
            if (serviceName==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none")|| serviceName.length()==0) {
                service = false;
            }


            // Double-checked load of the static separator. The second test under the lock stops
            // threads queued on sync0 from loading it again.
            if(fieldSep.length() == 0 )
            {
                synchronized(sync0)
                {
                    if(fieldSep.length() == 0)
                    {
                        EgTesterInfo tInfo=new EgTesterInfo("agent");
                        fieldSep = tInfo.getDDSeparator1();
                    }
                }
            }
            needAgentlessDD=true;

        }

        public void computeMeasures(Hashtable params)
        {
        	// Joins gv$sesstat to gv$session on instance and session id. It keeps ACTIVE sessions
        	// in the 'log file sync' wait whose value for statistic# 4 is above zero.
        	StringBuffer buf1 = new StringBuffer("select 'DB0'||se.inst_id db,");
			buf1.append("se.machine,se.sid,se.process sap_pid,substr(se.program,1,22) program,se.module, se.action step,");
			buf1.append("se.sql_id,st.value from gv$sesstat  st,gv$session  se where st.inst_id = se.inst_id and st.sid = se.sid");
			buf1.append(" and st.statistic# = 4 and se.status = 'ACTIVE' and se.event = 'log file sync' and st.value > 0");
			buf1.append("order by se.inst_id, se.sid");	

            // Lists every instance so that an instance with no matching sessions still reports a
            // count.
            String sqlInstance="select 'DB0'||inst_id from gv$instance";
            
            String sqlQuery=buf1.toString();
            String info="";
            String machine="";
            String program="";
            String sap_pid="";
            String module="";
            String step="";
            String sqlHash="";
            String completeInstanceInfo="";
            String value="";
            double count=0;
            
            java.sql.Connection Con = null;
            java.sql.Statement Stmt = null;
            java.sql.Statement StmtInstance=null;
            java.sql.ResultSet Rs = null;
            java.sql.ResultSet RsInstance=null;
    		String sid;
            
            if(debug)
            System.out.println("OraRacComModTest.............."+sqlQuery);
            try
            {
            	// A fresh map on each pass, so instances that are no longer listed stop being
            	// reported; ddHash is not reset here.
            	measureHash=new Hashtable();
            	Con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service,
                                                                serviceName, userName, userPasswd, debug);
                // A null connection ends the pass with no measures, and the finally block still
                // runs.
                if(Con == null)
                {
                    System.out.println("Connection is null ");
                    return;
                }
                //first register every instance with a count of zero
                StmtInstance = Con.createStatement();
                RsInstance = StmtInstance.executeQuery(sqlInstance);
                while(RsInstance.next())
                {
                	info = RsInstance.getString(1).trim();
                    // The key is trimmed so it matches the trimmed key taken from the session
                    // query.
                    measureHash.put(info,"0");
                }
                closeRS(RsInstance);
                closeST(StmtInstance);
                
                
                // now get the result set of the query
                Stmt = Con.createStatement();
                Rs = Stmt.executeQuery(sqlQuery);
                while (Rs.next())
                {
                	ddList=new ArrayList();
                	
                    info = Rs.getString(1).trim();
                    sid = Rs.getString(3);
                    machine = Rs.getString(2);
                    program = Rs.getString(5);
                    sap_pid = Rs.getString(4);
                    module = Rs.getString(6);
                    step = Rs.getString(7);
                    sqlHash= Rs.getString(8);
                    value = Rs.getString(9);
                    // Each column that is SQL NULL, or the text "null" in any case, becomes "-"
                    // and is then trimmed.
                    if(sid==null || sid.equalsIgnoreCase("null") )
                    {
                        sid="-";
                    }
                    if(sid!=null)
                        sid = sid.trim();
                    if(machine==null || machine.equalsIgnoreCase("null"))
                    {
                        machine="-";
                    }
                    if(machine!=null)
                        machine = machine.trim();

                    if(sap_pid==null || sap_pid.equalsIgnoreCase("null") )
                    {
                        sap_pid="-";
                    }
                    if(sap_pid!=null)
                        sap_pid = sap_pid.trim();

                   if(module==null || module.equalsIgnoreCase("null"))
                    {
                        module="-";
                    }
                    if(module!=null)
                        module= module.trim();

                    if(step==null || step.equalsIgnoreCase("null"))
                    {
                        step="-";
                    }
                    if(step!=null)
                        step= step.trim();

                    if(sqlHash==null || sqlHash.equalsIgnoreCase("null"))
                    {
                        sqlHash="-";
                    }
                    if(sqlHash!=null)
                        sqlHash= sqlHash.trim();
                    
                    if(program==null || program.equalsIgnoreCase("null"))
                    {
                    	program="-";
                    }
                    if(program!=null)
                    	program= program.trim();

                    if(value==null || value.equalsIgnoreCase("null"))
                    {
                    	value="-";
                    }
                    if(value!=null)
                    	value= value.trim();
                    
                    // The field order differs from the select list: sid, process, program,
                    // machine, module, action, sql_id, value. program holds at most 22 characters,
                    // cut by substr in the query.
                    completeInstanceInfo=sid + fieldSep + sap_pid + fieldSep+ program+fieldSep + machine + fieldSep + module + fieldSep + step + fieldSep + sqlHash+fieldSep+value;
                    
                      	// Example: when DB01 is at "1", countStr parses to 1, count becomes 2.0
                      	// and "2" is stored. The line is appended to DB01's existing ddHash list,
                      	// or starts this row's list when DB01 has none yet.
                      	if (measureHash.containsKey(info))
                      	{
                      		String countStr=((String)measureHash.get(info)).trim();
                       		count=Integer.parseInt(countStr)+1;
                      		measureHash.put(info,Long.toString((int)count));
                      		if(ddHash.containsKey(info))
                      	    {
                           	    ddList = (ArrayList)ddHash.get(info);
                           	    ddList.add(completeInstanceInfo);
                           	    ddHash.put(info,ddList);
                      	    }
                           	else 
                           	{
                               	ddList.add(completeInstanceInfo);
                               	ddHash.put(info,ddList    );
                               	
                           	}
                    	}
                       	else
                      	{
                      		// Reached only for an instance key that gv$instance did not list. The
                      		// count starts at 1, and this row's list replaces any list ddHash
                      		// already held for that key.
                      		count=1;
                      		measureHash.put(info,Long.toString((int)count));
                      		ddList.add(completeInstanceInfo);
                           	ddHash.put(info,ddList);
                      	}
                      	
                	
				}
				// Resources are closed here once the rows are read. The finally block closes them
				// again, which JDBC treats as a no-op.
				closeRS(Rs);
                closeST(Stmt);
                closeConn(Con);
                //completed process of getting result set.
                
                //add one measure per instance from measureHash
            
               if(measureHash!=null && measureHash.size()>0)
               {
            	   // Hashtable key order is unspecified, so measures are added in no fixed
            	   // instance order.
            	   Iterator itr=measureHash.keySet().iterator();
            	   String counter="";
            	   while(itr.hasNext())
            	   {
            		   ArrayList infoList=new ArrayList();
            		   info=(String)itr.next();
            		   counter=(String)measureHash.get(info);
            		   // The stored count string is parsed, so "2" becomes 2.0; each instance gets
            		   // a one-element list.
            		   infoList.add(new Double(counter) );
            		   if(debug)
            		   {
            			   System.out.println("[OraRacComModTest]==>info====="+info
            					   		 					);
            		   System.out.println("[OraRacComModTest]==>count====="+counter);
            		   System.out.println("[OraRacComModTest]==>infoList====="+infoList);
            		   }
            		   
            		   // The instance key is the value the DD class later uses to find that
            		   // instance's lines in ddHash.
            		   addNewMeasure(info,infoList);
            	   }
               		
           		
               }
              
            }
            catch (Exception e)
            {
                // An exception before the measure loop means no measure is added; an exception
                // inside the loop skips the remaining keys.
                e.printStackTrace();
            }
            finally
            {
            	try
                {
            		closeRS(RsInstance);
                    closeST(StmtInstance);
                    
            		closeRS(Rs);
                    closeST(Stmt);
                    closeConn(Con);
                    // These direct closes repeat the helper calls above; only a SQLException from
                    // them reaches the catch below.
                    if (Rs != null)
                        Rs.close();
                    if(RsInstance!=null)
                    	RsInstance.close();
                    if (StmtInstance != null)
                        StmtInstance.close();
                    if (Con != null)
                        Con.close();
                }
                catch(SQLException sql)
                {
                    System.out.println("Could not connect to the database(2): " + sql.getMessage());
                }
            }

        }

        /**
         * Clearing ddHash drops the session lines of earlier passes; computeMeasures rebuilds
         * measureHash on its own.
         */
        public void freeTest()
        {
        	ddHash = new Hashtable();
        }
        /**
         * These close helpers swallow every Exception. Setting the parameter to null does not
         * affect the caller's variable.
         */
        void closeRS(ResultSet rs) {
			  try {
			   if (rs != null)
			    rs.close();
			   rs=null;
			  } catch (Exception e) {
			  	rs=null;
			  }
			 }
		void closeST(Statement st) {   	
		   try {
		    if (st != null)
		     st.close();	
		     st=null;
		   } catch (Exception e) {
			st=null;
		   }
		} 
		void closeConn(Connection conn) {
			try {
			  if(conn != null)
			   conn.close();
			  conn=null;
			} catch (Exception e) {
			  conn=null;
			}
        }
    
        /**
         * Runs one pass with the command-line parameters; computeMeasures does not read the
         * Hashtable passed in.
         */
        public static void main(String args[])
        {
            Hashtable measures = new Hashtable();
            OraRacComModTest test = new OraRacComModTest(args);
            test.computeMeasures(measures);
            
            

        }

    }
