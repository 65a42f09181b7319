/*
 * Computes, for each cluster instance, the average time to send a current block over the global
 * cache. computeMeasures reads two counters from gv$sysstat and groups them by instance label. It
 * then divides send time by blocks served and reports one value per instance. The constructor
 * reads the connection parameters, turns "NULL", "none" or empty values into empty strings, and
 * turns service mode off when no service name is given. main builds the test from command-line
 * arguments and runs one pass.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

	public class OraCurReqTest extends GenericTest
	{
		
		public String username	= "";
		public String password	= "";
		public String oraSid	= "";
		
		private boolean service						= true;
		private String serviceName					= "";
		
		public OraCurReqTest(String[] args) 
		{
			super(args);
			// Each instance gets exactly one value, so the measure count is one.
			setMeasureCount(1);
			username= getValueForParam("username");
			
			if(username == null)
			{
				// Falls back to the "user" parameter only when "username" is absent.
				username = getValueForParam("user");
			}
			password = getValueForParam("password");
			oraSid	= getValueForParam("orasid");
			serviceName	= getValueForParam("servicename");
			isDynamicInfoTest			= true;

			if((username == null) || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") || username.length()==0)
			{
				username= "";
			}

			if((password == null) || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none") || password.length()==0)
			{
				password = "";
			}

			if((oraSid == null) || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0)
			{
				oraSid = "";
			}

			// service stays true only for a usable name; serviceName itself is passed on as read,
			// even when the flag is off.
			if((serviceName == null) || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0)
			{
				service = false;
			}

			// check for debug flag
			String debugFlag	= getValueForParam("debug");
			// A missing parameter forces debug off, while a value other than true or yes leaves
			// the inherited setting unchanged.
			if (debugFlag == null)
			{
				debug = false;
			}
			if(debugFlag != null)
			{
				if(debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))
					debug = true;
			}



		}       // end of constructor
		
		///////////////////////////////////////////////////////////////////////////////////////////////////
		public void computeMeasures(Hashtable params)
		{
			Connection conn		= null;
			Statement stmt		= null;
			ResultSet rset		= null;
			// Each instance is labelled 'DB0' followed by inst_id, so inst_id 2 gives "DB02"; this
			// label keys both tables and names each reported measure.
			String queryStmt	= "select 'DB0'||inst_id as Instance,name, value from gv$sysstat where name in ('gc current block send time' , 'gc current blocks served') order by 1";

			if(debug)
			{
				System.out.println("OraCurReqTest===>         queryStmt    \t"+queryStmt);
			}
			try
			{
				// call this function to get the connection
				conn = ConnectionManager.getOraClstrConn(this.entity,targetHost,portNo, oraSid,service,serviceName,username, password, debug);
				if (conn == null) 
				{
					System.out.println("Connection is null ");
					return;
				}

				//get a statement from the connection
				stmt = conn.createStatement();
				rset = stmt.executeQuery(queryStmt);

				Hashtable blkSrvdCnt_ht	= new Hashtable();
				Hashtable blkSendTime_ht= new Hashtable();

				String name			= "";
				String value 		= "";
				String instance		= "";

				while (rset.next()) 
				{
					instance	= rset.getString("Instance");
					name 		= rset.getString("NAME");
					value		= rset.getString("VALUE");

					// Rows with a null instance label are dropped, and a repeated label overwrites
					// the earlier value.
					if("gc current blocks served".equals(name))
					{
						if(instance!=null)
						{
							blkSrvdCnt_ht.put(instance, value);
						}
					}
					else if("gc current block send time".equals(name))
					{
						if(instance!=null)
						{
							blkSendTime_ht.put(instance, value);
						}
					}
				}

				// Closing here releases the connection before the arithmetic; finally closes the
				// same objects again.
				closeRset(rset);
				closeStmt(stmt);
				closeConn(conn);

				if(debug)
				{
					System.out.println("OraCurReqTest===>         blkSrvdCnt_ht    \t"+blkSrvdCnt_ht);
					System.out.println("OraCurReqTest===>         blkSendTime_ht    \t"+blkSendTime_ht);
				}
				// Only send-time keys are walked, so an instance that has only a blocks-served row
				// yields no measure.
				Enumeration instEnumer	= blkSendTime_ht.keys();
				while(instEnumer.hasMoreElements()) 
				{
					String instNum		= (String) instEnumer.nextElement();

					String blkSendTime_St	= null;
					if(blkSendTime_ht.containsKey(instNum))
					{
						blkSendTime_St		= (String) blkSendTime_ht.get(instNum);
					}

					double blkSendTime_db	= 0.0;

					try
					{
						blkSendTime_db	= Double.parseDouble(blkSendTime_St);
					}
					catch (NumberFormatException nfe)
					{
						// A non-numeric value is printed and leaves the value at 0.0.
						nfe.printStackTrace();
					}

					String blksrvdCnt_St	= null;
					if(blkSrvdCnt_ht.containsKey(instNum))
					{
						blksrvdCnt_St		= (String) blkSrvdCnt_ht.get(instNum);
					}
					double blksrvdCnt_db	= 0;
					try
					{
						blksrvdCnt_db	= Double.parseDouble(blksrvdCnt_St);
					}
					catch (NumberFormatException nfe)
					{
						nfe.printStackTrace();
					}
					// -5.0 is reported when blocks served is zero or could not be parsed; for
					// example, send time 1200 with 400 blocks served gives 3.0.
					double gc_curr_Rep	= -5.0;
					if(blksrvdCnt_db>0)
					{
						gc_curr_Rep	= blkSendTime_db/blksrvdCnt_db;
					}
					ArrayList measList	= new ArrayList();
					measList.add(new Double(gc_curr_Rep));
					if(debug)
					{
						System.out.println("OraCurReqTest===>         measureList    \t"+measList);
					}
					// Adds one measure per instance, keyed by its label such as "DB01".
					addNewMeasure(instNum, measList);
				}
			} 
			catch (SQLException e) 
			{
				System.out.println("Could not connect to the database: " + e.getMessage());
				return;
			} 
			catch (Exception e) 
			{
				logToErrorFile("[OraCurReqTest] compute Measure()", "Exception while uploading ", e.toString());
				return;
			}
			finally
			{
				try
				{
					closeRset(rset);
					closeStmt(stmt);
					closeConn(conn);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
			   	}
			}            // end of finally
		}
		
		///////////////////////////////////////////////////////////////////////////////////////
		void closeRset(ResultSet rs) 
		{
			try
			{
				if (rs != null)  
				{
					rs.close();
				}
				rs = null;
			} 
			catch (Exception e)
			{
				rs = null;
			}
		} // end of closeRset

		///////////////////////////////////////////////////////////////////////////////////////
		void closeStmt(Statement stmt) 
		{
			try 
			{
				if (stmt != null)
				{
					stmt.close();
				}
				stmt = null;
			} 
			catch (Exception e) 
			{
				stmt = null;
			}
		} // end of closeStmt

		///////////////////////////////////////////////////////////////////////////////////////
		void closeConn(Connection conn) 
		{
			try 
			{
				if (conn != null)   
				{
					conn.close();
				}
				conn = null;
			} 
			catch (Exception e)
			{
				conn = null;
			}
		} // end of closeConn
		
		
		/**
		 * Runs a single pass with an empty parameter table.
		 */
		public static void main(String args[])
		{
			OraCurReqTest opat	= new OraCurReqTest(args);
			opat.computeMeasures(new Hashtable());
		}
		
	}      // end of Class
