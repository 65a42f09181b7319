import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HanaSvcThreadsTest extends GenericTest
{
	private static final int SERVICE_THREAD_MEASURE_COUNT = 2;
	
	private String userName			= "";
	private String password			= "";
	
	private String hostNameToFilter	= "";
	private boolean checkHostName	= true;

	//	initialize data variables
	public HanaSvcThreadsTest(String mearsureArguments[])
	{
		super(mearsureArguments);
		
		// Every measure list passed to addNewMeasure must hold exactly this many values.
		setMeasureCount(SERVICE_THREAD_MEASURE_COUNT);
		
		// if this is to be run in AgentLess mode
		needAgentlessDD = true;

		userName = getValueForParam("user");
		password = getValueForParam("password");
		
		String tmpAlencrypt		= getValueForParam("debug");
		String tmpIsSSH			= getValueForParam("isSSH");
		String tmpIsRexec		= getValueForParam("isRexec");
		String tmpAlos			= getValueForParam("alos");
		String tmpSshPort		= getValueForParam("sshPort");
		String tmpAgentLess		= getValueForParam("meAgentless");
		String tmpIsPerfmon		= getValueForParam("isPerfmon");
		
		// The literal text "NULL" or "none" (any case) counts as no credential and is replaced by
		// an empty string.
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
		{
			userName = "";
			
		}// end of if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))

		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
		{
			password = "";
			
		}// end of if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))

		//	check if debugger is true
		if (tmpAlencrypt != null  && (tmpAlencrypt.trim().equalsIgnoreCase("true") ||
									  tmpAlencrypt.trim().equalsIgnoreCase("yes")))
		{
			debug = true;
		}
		
		//	check if SSH is enabled
		if (tmpIsSSH != null && (tmpIsSSH.trim().equalsIgnoreCase("true") ||
								 tmpIsSSH.trim().equalsIgnoreCase("yes")))
		{
			isSSH = true;
		}

		//	check if rexec is enabled
		if (tmpIsRexec != null && (tmpIsRexec.trim().equalsIgnoreCase("true") ||
									tmpIsRexec.trim().equalsIgnoreCase("yes")))
		{
			isRexec = true;
		}
		
		//	get the operating system
		if (tmpAlos != null)
		{
			alos = tmpAlos.trim();
		}
		
		//	get the SSH port
		if (tmpSshPort != null)
		{
			// A non-numeric port falls back to 7077, the same as when the parameter is absent.
			try
			{
				sshPort = Integer.parseInt(tmpSshPort);
			}
			catch (Exception e)
			{
				sshPort = 7077;
			}
		}
		else
		{
			sshPort = 7077;
		}

		//	check if it is an agentless check
		if (tmpAgentLess != null && (tmpAgentLess.trim().equalsIgnoreCase("true") ||
										tmpAgentLess.trim().equalsIgnoreCase("yes")))
		{
			meAgentless = true;
		}

		//	check if it is a perfmon test
		if (tmpIsPerfmon != null && (tmpIsPerfmon.trim().equalsIgnoreCase("true") ||
										tmpIsPerfmon.trim().equalsIgnoreCase("yes")))
		{
			isPerfmon = true;
		}
		
	}//	end of constructor()

	/**
	 *	executes the query against the target server and computes the measures
	 */
	public void computeMeasures(Hashtable params)
	{
		String type = "";
		
		//	check if the host name still
		//	needs to be found
		if (checkHostName)
		{
			//	if it is an agent based test,
			//	then we need to get the local host name
			if (!meAgentless)
			{
				try
				{					
					// In agent mode the test runs on the monitored host itself, so the local host
					// name is the filter.
					hostNameToFilter = java.net.InetAddress.getLocalHost().getHostName();
					if(hostNameToFilter == null || hostNameToFilter.length() <= 0)
					{
						return;
					}
					else
					{
						hostNameToFilter = hostNameToFilter.toLowerCase().trim();
						System.out.println(entity  + "hostNameToFilter::" + hostNameToFilter);
					}
					
				}//	end of try block
				catch (Exception exc)
				{
					logToErrorFile("Error :",entity,"Failed to find the Hostname for targetHost:" + targetHost);
					exc.printStackTrace();
					// The flag stays true on failure so the host name lookup is retried on the
					// next cycle, and no query runs until it succeeds.
					checkHostName = true;
					return;
					
				}//	end of catch block

			}//	end of if (!meAgentless)
			else
			{
				//	if agentless test
				//	what protocol have we to use: SSH or Rexec
				if(isSSH || isRexec)
				{
					//	check to see if the operating system/aluser is configured
					if (alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE"))
					{
						errorMsg = entity + " is configured in Agentless and os/aluser can't  be NONE for " + targetHost;
						logToErrorFile("ERROR :",entity,errorMsg);
						System.out.println("[" + entity + "]  Error    " + errorMsg);
					}

					//	create the execution protocol
					if (isSSH)
					{
						type = "ssh";
					}
					else if (isRexec)
					{
						type = "rexec";
					}

					//	convert to upper case
					alos = alos.toUpperCase();

					//	don't support NT
					if (!alos.startsWith("WIN"))
					{
						hostNameToFilter = getHostName(type, targetHost, sshPort, aluser, alpassword);	
					}

					// An empty or null name stops the cycle here, since the query filters on
					// lower(host) and an empty filter would match no rows.
					if (hostNameToFilter == null || hostNameToFilter.length() == 0)
					{
						logToErrorFile("Error :",entity,"Failed to find the Hostname for targetHost:" + targetHost);
						checkHostName = true;
						return;
					}

				}//	end of if(isSSH || isRexec)
				
				System.out.println(entity  + "hostNameToFilter::" + hostNameToFilter);

			}//	end of else

			// The lookup is marked done before the lower-casing below, so later cycles reuse
			// hostNameToFilter without another local or remote lookup.
			checkHostName = false;

			//	convert host name to lower case
			if (hostNameToFilter != null && hostNameToFilter.length() > 0)
			{
				hostNameToFilter = hostNameToFilter.toLowerCase().trim();
				
			}//	end of if (hostNameToFilter != null && hostNameToFilter.length() > 0)

		}//	end of checkHostName
		
		Connection con					= null;
		ResultSet rs					= null;
		PreparedStatement st			= null;
	
		String query					= "";
		String threadId					= "";
		String threadType				= "";
		String service_name				= "";
		String post_name				= "";
		String thread_type				= "";
		String thread_method			= "";
		String thread_detail			= "";
		double duration_millisec		= 0;
		String caller					= "";
		String calling					= "";
		String hana_user_name			= "";
		String connection_id            = "";
		String port						= "";
		
		double	max_dur				= 0;
		String info					= "";
		double	sum_dur				= 0;
		String node					= "";
		
		Hashtable upThisCycle			= new Hashtable();
	
		StringBuffer sb = new StringBuffer();
		sb.append("select  host, port, service_name, connection_id, thread_id, thread_type, thread_method, thread_detail,");
		sb.append("duration duration_millisec, caller,calling,user_name, application_user_name ");
		// connection_id > 0 limits the rows to threads that belong to a client connection, and the
		// host filter keeps only threads of this host.
		sb.append("from  m_service_threads where connection_id > 0 and lower(host)=?");
		query = sb.toString();
		
		try
		{
			con = ConnectionManager.getConnection(entity,targetHost,portNo,userName,password,debug);
			
			if(con == null)
			{
				logToErrorFile("ERROR :",entity,"Connection is null for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
				return;
			}
			else
			{
				try
				{
					st = con.prepareStatement(query);
				}
				catch(Exception e)
				{
					logToErrorFile("ERROR:",entity+" Failed to Create Statement targetHost :"+(targetHost)+" reportingName :"+(reportingName)+" Port :"+portNo,e.toString());
					closeSt(st);
					closeConn(con);
					e.printStackTrace();
					return;
				}
		
				// The filter value must already be lower case to compare against lower(host); it
				// is lower-cased wherever it is set above.
				st.setString(1, hostNameToFilter);
				rs = st.executeQuery();
		
		
				//00  host, port, service_name, connection_id, thread_id, thread_type, thread_method, thread_detail,
				//08  duration duration_millisec, caller,calling,user_name, application_user_name ");

				while(rs.next()) 
				{
					// get the data for this row
					// dimensions
					//01  host, port, service_name, connection_id, thread_id, thread_type, thread_method, thread_detail

					node = getStringValue(rs.getString(1));
					// Missing or "none" dimension values become "-" so the grouping key never
					// contains the text "null".
					port = getStringValue(rs.getString(2));
					service_name = getStringValue(rs.getString(3));
									
					connection_id = rs.getString(4); 
					threadId = rs.getString(5); 
					threadType = rs.getString(6); 
					thread_method = rs.getString(7);
					thread_detail = rs.getString(8);
					// A null, empty, "none" or non-numeric duration becomes 0 rather than failing
					// the row.
					duration_millisec = getDoubleValue(rs.getString(9));
					caller = rs.getString(10);
					calling = rs.getString(11); 
					hana_user_name = rs.getString(12);
					post_name = rs.getString(13);
					
					// limit the list to data for this cycle
					info = node + ":" + port + ":" + service_name;

					if(upThisCycle.containsKey(info))
					{
						ArrayList al = (ArrayList) upThisCycle.get(info);
						ArrayList al_singleVal = new ArrayList ();
						al_singleVal.add(new Double(duration_millisec));
						al.add(al_singleVal);
						upThisCycle.put(info, al);
					}
					else
					{
						ArrayList al = new ArrayList ();
						ArrayList al_singleVal = new ArrayList ();
						al_singleVal.add(new Double(duration_millisec));
						al.add(al_singleVal);
						upThisCycle.put(info, al);
					}
				
				}//	end of while loop
				
				// Finished looping through ResultSet
				// iterate through the hash to get the data
				
				System.out.println("Hash values are  " + upThisCycle);
				// upThisCycle is created just above and is never null here, so this block always
				// runs once the result set has been read.
				if (upThisCycle != null)
				{
					Enumeration e = upThisCycle.keys();
					
					//	used to hold the max values inside a loop
					
					ArrayList alForMax = new ArrayList();
					
					while(e.hasMoreElements())
					{
						// get the data for this data point
						String str = (String) e.nextElement();
						
						// get the list of data points for this particular
						// data point
						ArrayList a = (ArrayList) upThisCycle.get(str);
										
						double current_sum = 0;
						double currentMax = 0;
						double tempvar = 0;
						double current_count = 0;
	
						int m_size = a.size();
	
						// Durations at or below zero never raise currentMax above its starting 0,
						// so a group with only zero or unparseable durations reports a maximum of
						// 0.
						for (int x=0; x < m_size; x++)
						{
							// read the duration and track the maximum
							ArrayList m = (ArrayList) a.get(x);
							tempvar = ((Double) m.get(0)).doubleValue();
							if (currentMax < tempvar)
							{
								currentMax = tempvar;
							}
						}
						
						// Each row contributes one entry to its group, so the list size equals the
						// number of service threads seen for that host:port:service key this
						// cycle.
						current_count = m_size;
						// sum_dur is incremented by the thread count here, not by a duration, so
						// the "All Threads" first value is the total number of rows across every
						// group.
						sum_dur += current_count;
						
						alForMax.add(new Double(currentMax));
										
						ArrayList almeasures = new ArrayList();
						// The measure order is count first, then max duration, matching
						// SERVICE_THREAD_MEASURE_COUNT of 2.
						almeasures.add(new Double(current_count));
						
						almeasures.add(new Double(currentMax));
																	
						System.out.println("Info  " + str + "  Measure " + almeasures );
						
						addNewMeasure(str, almeasures);
		
					}//	end of while loop
		
					//	find the over all max
					for (int n=0; n < alForMax.size(); n++)
					{
						double tempMax = 0;
						
						tempMax = ((Double) alForMax.get(n)).doubleValue();
						if (max_dur < tempMax)
						{
							max_dur = tempMax;
						}
						
					}//	end of for (int n=0; n < alForMax.size(); n++)
						
					ArrayList al1= new ArrayList();
					al1.add(new Double(sum_dur));
					al1.add(new Double(max_dur));
												
					// The aggregate is reported even when no rows came back, giving a count of 0
					// and a max of 0.
					addNewMeasure("All Threads ", al1 );
					System.out.println("All Info    Measure " + al1 );
		
				}//	end of if (upThisCycle != null)
								
			}//	end of else
		}
		catch(SQLException ex) 	
		{
			logToErrorFile("ERROR :",entity+" SQL Error in computeMeasures targetHost :"+(targetHost)+" reportingName :"+(reportingName)+" Port :"+portNo,ex.toString());
			System.out.println("ERROR : Exception occured in " +entity+"targetHost :"+(targetHost)+" reportingName :"+(reportingName)+" Port :"+portNo+" Exception:"+ex.toString());
			ex.printStackTrace();
			return;
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR :",entity+" computeMeasures targetHost :"+(targetHost)+" reportingName :"+(reportingName)+" Port :"+portNo,e.toString());
			System.out.println("ERROR : Exception occured in " +entity+"targetHost :"+(targetHost)+" reportingName :"+(reportingName)+" Port :"+portNo+" Exception:"+e.toString());
			e.printStackTrace();
			return;
		}
		finally
		{
			// Each close helper swallows its own exceptions, so a failure closing one resource
			// does not stop the next from closing.
			try
			{
				closeRs(rs);
				closeSt(st);
				closeConn(con);
							
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}//	end of finally
	
	}//	end of computeMeasures()

	/**
	 * Returns the input unchanged if it has content, otherwise "-"; "none" in any case counts as
	 * empty.
	 */
	private String getStringValue(String in)
	{
		String ret = "";

		if (in != null && in.length() != 0 && !in.equalsIgnoreCase("none") )
		{
			ret = in;
		}
		else
		{
			ret = "-".toString();
		}
	
		return ret;
		
	}//	end of method
	
	/**
	 * Parses a trimmed number, returning 0 for null, empty, "none" or unparseable input.
	 */
	private double getDoubleValue(String in)
	{
		double ret = 0;
		
		if (in != null && in.length() != 0 && !in.equalsIgnoreCase("none")  )
		{
			try
			{
				ret = Double.parseDouble(in.trim());
			}
			catch(Exception e)
			{
				ret = 0;
			}
		}
	
		return ret;
		
	}//	end of getDoubleValue()

	private void closeRs(ResultSet rs)
	{
		try
		{
			if(rs != null)
			{
				rs.close();
			}
			
			// This clears only the local parameter; the caller's reference is unchanged.
			rs = null;
		}
		catch(Exception e)
		{
			//do nothing
		}
	
	}//	end of method
	
	private void closeSt(Statement st)
	{
		try
		{
			if(st != null)
			{
				st.close();
				
			}
			
			st = null;
			
		}
		catch(Exception e)
		{
			//do nothing
		}
		
	}//	end of method

	private void closeConn(Connection con)
	{
		try
		{
			if(con != null)
			{
				con.close();
			}
			con = null;
		}
		catch(Exception e)
		{
			//do nothing
		}
		
	}//	end of method
	
	/**
	 * Runs "hostname" on the remote node over SSH or rexec and returns the single output line.
	 * Returns null if the command fails or gives no output, and "" if it gives more than one line.
	 */
	private String getHostName(String type,String nodeName,int port,String user,String pass)
	{
		String execType     = type;				// Execution Type - SSH | Rexec									  			 
		String alias		= nodeName;			// Alias Node Name			
		int alias_port		= port;				// Alias Port Number		 
		String user_name    = user;				//	Alias Server User Name											 		 
		String user_pass    = pass;				// Alias Server Password
		boolean ssh         = false;
		boolean rexec       = false;

		if(execType.equalsIgnoreCase("ssh"))
		{
  			ssh = true;
		}
		else if(execType.equalsIgnoreCase("rexec"))
		{
			rexec = true;
		}
	
		String value = "";
		String cmd = "hostname";
		  
		ArrayList cmdList = null;
		try
		{
		    if(ssh)
		    {
		    	if(EgMainAgent.bUseJavaSshForRemoteAgent)
		    	{
		    		EgJavaSSH javaSSh = new EgJavaSSH(alias, alias_port, user_name,  user_pass, alencrypt,alkeyfile, EgMainAgent.TIME_OUT_JavaSsh);
		    		ArrayList resultCmd = javaSSh.executeCommand(cmd);
		    		
					// The Java SSH result is taken only when it holds exactly two entries; the
					// first is used as the output lines.
					if(resultCmd != null && resultCmd.size()==2)
					{
						cmdList = (ArrayList)resultCmd.get(0);
					}
		        }
		    	else
		    		cmdList = EgSSHUtil.getExecResults(alias, alias_port, user_name,  user_pass, cmd);
			 }
		     else if(rexec)
		     {
				cmdList = EgRexecUtil.getExecResults(alias, alias_port, user_name,  user_pass, cmd);
		     }
				
		     int sz=0;
		     if(cmdList != null)
		     {
				 sz = cmdList.size();
		     }
				
		     if(sz <= 0)
			 {
				 System.out.println("Problem while executing the command " + cmd + " for " + alias); 
				 logToErrorFile("ERROR  :",entity,"Problem while executing the command " + cmd + " for " + alias);
		         cmdList = null;
				
			 }//	end of if(sz <= 0)
			
		}//	end of try block
		catch(Exception e)
		{
		  e.printStackTrace();
		  System.out.println("Problem while executing the command " + cmd + " for " + alias); 
  		  logToErrorFile("ERROR  :",entity,"Problem while executing the command " + cmd + " for " + alias);
	      cmdList = null;
		  
		}//	end of catch block

		ArrayList cmdOutput = cmdList;
		
		System.out.println(entity + " getHostName() outdata:" + cmdOutput + " for " + alias ); 

		if(cmdOutput == null)
		 	return null;
		
		// Output of more than one line is not used, so value stays empty.
		if(cmdOutput.size() == 1)
		{
			value = (String) cmdOutput.get(0);			
		}//	end of if(cmdOutput.size() == 1)
		
		return value;
	
	}//	end of method

	public static void main(String arg[])
	{
		HanaSvcThreadsTest x = new HanaSvcThreadsTest(arg);
		Hashtable threshold_hash = new Hashtable();
		x.computeMeasures(threshold_hash);
		
	}//	end of main()
			
}//	end of class
