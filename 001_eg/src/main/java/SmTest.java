/**
 * Probes an authentication server in two stages and prints the results as name=value lines. First,
 * connect creates a helper for each of four ports and polls them until all finish or the timeout
 * passes, copying their results into the four b_*status fields that getMetrics has just reset.
 * Then getMetrics runs a mock agent session: init, a protection check, login, authorization,
 * logout and unInit, timing the login, the authorization and the whole session. Every outcome
 * appends to al_records in a fixed nine-value layout, and failure text goes into ht_dd. The
 * argument constructor parses its inputs and then calls getMetrics itself.
 */
public class SmTest {

	/**
	 * Host used by both the port probes and the agent; replaced by the second command-line
	 * argument in the argument constructor.
	 */
	private String	s_targetHost	= "127.0.0.1";
	/**
	 * Raw port text from the command line; i_authPort holds the parsed value, or a fixed default
	 * when parsing fails, and the other three port pairs follow the same pattern.
	 */
	private String	s_authPort		= null;
	private int	i_authPort;
	private String	s_azPort		= null;
	private int	i_azPort;
	private String	s_accPort		= null;
	private int	i_accPort;
	private String	s_adminPort 	= null;
	private int	i_adminPort;
	
	/**
	 * Overall wait for the port probes in milliseconds; the argument constructor sets it to the
	 * seconds argument times 1000 and keeps 15000 if that text does not parse.
	 */
	private int		i_timeOut		= 15000;
	private String 	s_timeOut		= "";
	
	/**
	 * Helpers for the four port probes, created in connect and set to null once polling ends.
	 */
	private SmHelperThread smauth;
	private SmHelperThread smaz;
	private SmHelperThread smacc;
	private SmHelperThread smadmin;
	
	/**
	 * Per-port results copied from the helpers by connect; a helper that has not finished by the
	 * deadline leaves its flag false, which is reported as 0.
	 */
	private boolean b_authstatus = false;
	private boolean b_azstatus = false;
	private boolean b_accstatus = false;
	private boolean b_adminstatus = false;
	
	/**
	 * Agent name and shared secret, the resource and action to check, and the user to log in; all
	 * are taken from the command line.
	 */
	private String s_agentName = "";
	private String s_sharedSecreat = "";
	private String s_checkResource = " ";
	private String s_checkOperation = " ";
	private String s_userName = " ";
	private String s_passwd = " ";
	
	/**
	 * Failure reasons stored under loginfailreason and azfailreason, printed at the end as
	 * AuthReason and AzReason.
	 */
	private java.util.Hashtable ht_dd = new java.util.Hashtable();

	/**
	 * Every branch below appends exactly nine values: four port statuses, login status and time,
	 * authorization status and time, and total time. The size check before printing therefore
	 * passes unless an exception cuts the run short.
	 */
	public void getMetrics() {

		try {

			// Reset before connect so that a port whose helper never finishes reads as down
			// instead of keeping an earlier result.
			b_authstatus = false;
			b_azstatus = false;
			b_accstatus = false;
			b_adminstatus = false;
			
			// Blocks until all four helpers report done or i_timeOut elapses.
			connect(s_targetHost,i_authPort,i_azPort,i_accPort,i_adminPort);

			java.util.ArrayList al_records = new java.util.ArrayList();

			//The format in which the data is collected
			//AuthPort Status , AzPort Status, AccPort Status, AdminPort Status, Login Successful, Login Time, Az Successful, Az Time, Total Time 
			
			//AuthPort Status Success - 100% and Failure - 0%
			//AzPort Status Success - 100% and Failure - 0%
			//AccPort Status Success - 100% and Failure - 0%
			//AdminPort Status Success - 100% and Failure - 0%

			if (b_authstatus)
				al_records.add (new Double(100));
			else
				al_records.add (new Double(0));

			if (b_azstatus)
				al_records.add (new Double(100));
			else
				al_records.add (new Double(0));
			
			if (b_accstatus)
				al_records.add (new Double(100));
			else
				al_records.add (new Double(0));
			
			if (b_adminstatus)
				al_records.add (new Double(100));
			else
				al_records.add (new Double(0));
			
			//For getting the Status of Mock Login Test
			int loginStatus_SUCCESS = 0;
			//For getting the Status of Mock Authorization Test
			int authStatus_SUCCESS = 0;

			long startTime;
			
			// Total time starts here, before the agent is created, and ends after unInit, so it
			// covers init, the protection check, login, authorization and logout.
			startTime = System.currentTimeMillis();
			netegrity.siteminder.javaagent.AgentAPI agentapi = new netegrity.siteminder.javaagent.AgentAPI();
			netegrity.siteminder.javaagent.ServerDef serverdef = new netegrity.siteminder.javaagent.ServerDef();
			serverdef.serverIpAddress   = s_targetHost;
			serverdef.connectionMin     = 1;
			serverdef.connectionMax     = 1;
			serverdef.connectionStep    = 1;
			// The agent's own timeout is fixed at 20 and does not follow the timeOut argument.
			serverdef.timeout           = 20;  
			 
			serverdef.authorizationPort = i_azPort;
			serverdef.authenticationPort= i_authPort;
			serverdef.accountingPort    = i_accPort;  
			 
			netegrity.siteminder.javaagent.InitDef initdef = new netegrity.siteminder.javaagent.InitDef(s_agentName, s_sharedSecreat, false, serverdef);
			int rc = agentapi.init(initdef); 
			 
			// Any non-zero init result takes the final else, which appends five values so the
			// record still reaches nine.
			if (rc == 0){ 
				//Agent initialized successfully. 
				//Now call isProtected()...

				netegrity.siteminder.javaagent.ResourceContextDef resourcecontextdef = new netegrity.siteminder.javaagent.ResourceContextDef("", s_targetHost, s_checkResource, s_checkOperation);
				netegrity.siteminder.javaagent.RealmDef realmdef = new netegrity.siteminder.javaagent.RealmDef();
				int isp_status = agentapi.isProtected(s_targetHost, resourcecontextdef, realmdef);
				if (isp_status == 1){
					//Resource Context is protected
					//Now call login()...

					netegrity.siteminder.javaagent.UserCredentials usercredentials= new netegrity.siteminder.javaagent.UserCredentials(s_userName, s_passwd);
					netegrity.siteminder.javaagent.SessionDef sessiondef = new netegrity.siteminder.javaagent.SessionDef();
					netegrity.siteminder.javaagent.AttributeList attributelist = new netegrity.siteminder.javaagent.AttributeList();
					// Only the login call itself is timed, and the result is in seconds: 250 ms
					// between the two readings gives 0.25.
					long l_startTime = System.currentTimeMillis();
					int loggedinOK = agentapi.login(s_targetHost, resourcecontextdef, realmdef, usercredentials, sessiondef, attributelist);
					long l_endTime = System.currentTimeMillis();
					
					if (loggedinOK == 1){
						//Login successful. 
						//Now call authorize()...
						
						//Login Status Success - 100% and Failure - 0%
						loginStatus_SUCCESS = 100;
						//Login Session Time
						double loginSessionTime = ((double)(l_endTime-l_startTime)/1000);
						
						al_records.add (new Double(loginStatus_SUCCESS));
						al_records.add (new Double(loginSessionTime));

						long l_st_startTime = System.currentTimeMillis();
						// Authorization reuses the session and attribute list that login filled;
						// only this call is timed, with the same millisecond-to-second conversion.
						int isAuthorized = agentapi.authorize(s_targetHost, "probeAgenttransID", resourcecontextdef, realmdef, sessiondef, attributelist);
						long l_st_endTime = System.currentTimeMillis();

						if (isAuthorized == 1){
							//The user is authorized to access the resource
							//Success - 100% and Failure - 0%
							authStatus_SUCCESS = 100;

							double authSessionTime = ((double)(l_st_endTime-l_st_startTime)/1000);

							al_records.add (new Double(authStatus_SUCCESS));
							al_records.add (new Double(authSessionTime));
						}
						else if (isAuthorized == 2){
							//The user is not authorized to access the resource
							ht_dd.put("azfailreason", "The user is not authorized to access the resource");
							al_records.add (new Double(authStatus_SUCCESS));
							// A -1 in a time slot marks a time that was not measured.
							al_records.add (new Double(-1));
						}
						else{
							if (isAuthorized == -3){
								//AgentAPI Object is not connect
								ht_dd.put("azfailreason", "AgentAPI Object is not connect");
								al_records.add (new Double(authStatus_SUCCESS));
								al_records.add (new Double(-1));
							}
							else if (isAuthorized == -2){
								//Server did not respond in the specified time
								ht_dd.put("azfailreason", "Server did not respond in the specified time");
								al_records.add (new Double(authStatus_SUCCESS));
								al_records.add (new Double(-1));
							}
							else{
								//Some thing went wrong in authorization check
								ht_dd.put("azfailreason", "Some thing went wrong in authorization check");
								al_records.add (new Double(authStatus_SUCCESS));
								al_records.add (new Double(-1));
							}
						}
						// Logout runs after every authorization outcome, but only on the path
						// where login succeeded.
						agentapi.logout(s_targetHost, sessiondef);
					}

					else if (loggedinOK == 2){
						//Authentication is not successful.
						ht_dd.put("loginfailreason", "Authentication is not successful");
						// Authorization is never attempted after a failed login, so both status
						// slots hold 0, both time slots hold -1, and azfailreason records the
						// login failure.
						loginStatus_SUCCESS = 0;
						al_records.add (new Double(loginStatus_SUCCESS));
						al_records.add (new Double(-1));
						al_records.add (new Double(authStatus_SUCCESS));
						al_records.add (new Double(-1));
						ht_dd.put("azfailreason", "Failure in Authentication");
					}
					
					else if (loggedinOK == 3){
						//Authentication Challange.
						ht_dd.put("loginfailreason", "Authentication Challange");
						loginStatus_SUCCESS = 0;
						al_records.add (new Double(loginStatus_SUCCESS));
						al_records.add (new Double(-1));
						al_records.add (new Double(authStatus_SUCCESS));
						al_records.add (new Double(-1));
						ht_dd.put("azfailreason", "Failure in Authentication");
					}
					else{
						//Other error: determined by examining the error status
						if (loggedinOK == -3){
							//AgentAPI Object is not connect
							ht_dd.put("loginfailreason", "AgentAPI Object is not connect");
							loginStatus_SUCCESS = 0;
							al_records.add (new Double(loginStatus_SUCCESS));
							al_records.add (new Double(-1));
							al_records.add (new Double(authStatus_SUCCESS));
							al_records.add (new Double(-1));
						}
						else if (loggedinOK == -2){
							//Server did not respond in the specified time
							ht_dd.put("loginfailreason", "Server did not respond in the specified time");
							loginStatus_SUCCESS = 0;
							al_records.add (new Double(loginStatus_SUCCESS));
							al_records.add (new Double(-1));
							al_records.add (new Double(authStatus_SUCCESS));
							al_records.add (new Double(-1));
						}
						else{
							//Some thing went wrong in authentication check
							ht_dd.put("loginfailreason", "Some thing went wrong in authentication check");
							loginStatus_SUCCESS = 0;
							al_records.add (new Double(loginStatus_SUCCESS));
							al_records.add (new Double(-1));
							al_records.add (new Double(authStatus_SUCCESS));
							al_records.add (new Double(-1));
						}
						ht_dd.put("azfailreason", "Failure in Authentication");
					}
				}
				else if (isp_status == 2){
					// The Configured resource is not protected
					ht_dd.put("loginfailreason", "The Configured resource is not protected");
					// Neither login nor authorization is attempted here, so both reasons get the
					// same text.
					ht_dd.put("azfailreason", "The Configured resource is not protected");
					loginStatus_SUCCESS = 0;
					al_records.add (new Double(loginStatus_SUCCESS));
					al_records.add (new Double(-1));
					al_records.add (new Double(authStatus_SUCCESS));
					al_records.add (new Double(-1));
				}
				else{
					//isProtected error: determined by examining isp_status.
					if (isp_status == -3){
						//AgentAPI Object is not connect
						ht_dd.put("loginfailreason", "AgentAPI Object is not connect");
						ht_dd.put("azfailreason", "AgentAPI Object is not connect");
						loginStatus_SUCCESS = 0;
						al_records.add (new Double(loginStatus_SUCCESS));
						al_records.add (new Double(-1));
						al_records.add (new Double(authStatus_SUCCESS));
						al_records.add (new Double(-1));
					}
					else if (isp_status == -2){
						//Server did not respond in the specified time
						ht_dd.put("loginfailreason", "Server did not respond in the specified time");
						ht_dd.put("azfailreason", "Server did not respond in the specified time");
						loginStatus_SUCCESS = 0;
						al_records.add (new Double(loginStatus_SUCCESS));
						al_records.add (new Double(-1));
						al_records.add (new Double(authStatus_SUCCESS));
						al_records.add (new Double(-1));
					}
					else{
						//Some thing went wrong
						ht_dd.put("loginfailreason", "Some thing went wrong");
						ht_dd.put("azfailreason", "Some thing went wrong");
						loginStatus_SUCCESS = 0;
						al_records.add (new Double(loginStatus_SUCCESS));
						al_records.add (new Double(-1));
						al_records.add (new Double(authStatus_SUCCESS));
						al_records.add (new Double(-1));
					}
				}
			//Now call unInit()

			int unInit = agentapi.unInit();
			long unInitendTime = System.currentTimeMillis();
			if (unInit == 0){
				//agent was successfully destroyed.
				double totalIntTime = ((double)(unInitendTime-startTime)/1000);
				al_records.add (new Double(totalIntTime));
			}
			else if (unInit == -3){
				//AgentAPI Object is not connect
				al_records.add (new Double(-1));
			}
			else{
				//Unable to destroy Agent due to General Error. Unkown
				al_records.add (new Double(-1));
			}
			}
			else{
				//Agent API Object initialization failure.
				ht_dd.put("loginfailreason", "Failure in initializing Agent API Object");
				ht_dd.put("azfailreason", "Failure in initializing Agent API Object");
				al_records.add (new Double(loginStatus_SUCCESS));
				al_records.add (new Double(-1));
				al_records.add (new Double(authStatus_SUCCESS));
				al_records.add (new Double(-1));
				al_records.add (new Double(-1));
			}
			
			// Output is printed only when the list holds exactly nine values; the first line is a
			// fixed marker and every later line is name=value.
			if (al_records.size() == 9)
			{	
				System.out.println ("SmTest=SmTest");
				
				double authstatus;
				try{
					// Each read falls back to -1 if the entry cannot be read as a Double.
					authstatus = ((Double)al_records.get(0)).doubleValue();
				}catch(Exception e){
					authstatus = (double)-1;
				}
				System.out.println ("AuthStatus="+authstatus);
				
				double azstatus;
				try{
					azstatus = ((Double)al_records.get(1)).doubleValue();
				}catch(Exception e){
					azstatus = (double)-1;
				}
				System.out.println ("AzStatus="+azstatus);
				
				double accstatus;
				try{
					accstatus = ((Double)al_records.get(2)).doubleValue();
				}catch(Exception e){
					accstatus = (double)-1;
				}
				System.out.println ("AcctStatus="+accstatus);
				
				double adminstatus;
				try{
					adminstatus = ((Double)al_records.get(3)).doubleValue();
				}catch(Exception e){
					adminstatus = (double)-1;
				}
				System.out.println ("AdminStatus="+adminstatus);
				
				double loginstatus;
				try{
					loginstatus = ((Double)al_records.get(4)).doubleValue();
				}catch(Exception e){
					loginstatus = (double)-1;
				}
				System.out.println ("LoginStatus="+loginstatus);
				
				double logintime;
				try{
					logintime = ((Double)al_records.get(5)).doubleValue();
				}catch(Exception e){
					logintime = (double)-1;
				}
				
				System.out.println ("SessLoginTime="+logintime);
				
				double azSuccess;
				try{
					azSuccess = ((Double)al_records.get(6)).doubleValue();
				}catch(Exception e){
					azSuccess = (double)-1;
				}
				System.out.println ("UserAzStatus="+azSuccess);
				
				double aztime;
				try{
					aztime = ((Double)al_records.get(7)).doubleValue();
				}catch(Exception e){
					aztime = (double)-1;
				}
				System.out.println ("AzCheckTime="+aztime);
				
				double totaltime;
				try{
					totaltime = ((Double)al_records.get(8)).doubleValue();
				}catch(Exception e){
					totaltime = (double)-1;
				}
				System.out.println ("TotalTime="+totaltime);
				
				String loginfailreason = null;
				
				loginfailreason = (String)ht_dd.get("loginfailreason");
				// A missing reason, as on a fully successful run, prints as NOREASON.
				if (loginfailreason == null)
					loginfailreason = "NOREASON";
				
				System.out.println ("AuthReason="+loginfailreason);
				
				String azfailreason = null;
				azfailreason = (String)ht_dd.get("azfailreason");
				if (azfailreason == null)
					azfailreason = "NOREASON";
					
				System.out.println ("AzReason="+azfailreason);
				
			}
			else
			{
				System.out.println("ERROR: ArrayList Size is not 9");
			}
		}catch (Exception e){
			// Any exception in the probe or the agent calls ends the run with a single ERROR line
			// and no metric lines.
			String msg = e.toString();
			msg = "ERROR: " + msg;
			System.out.println(msg);
		}
	}
	
	/**
	 * Creates one helper per port, then polls every 3 ms, copying each helper's b_status into the
	 * matching field once its b_done is set. It returns as soon as all four are done. Otherwise,
	 * after i_timeOut ms of requested sleep, it interrupts all helpers and drops the references.
	 */
	private void connect(String host, int authport, int azport, int accport, int adminport)
	{

		
		smauth = new SmHelperThread(host, authport, i_timeOut);
		smaz = new SmHelperThread(host, azport, i_timeOut);
		smacc = new SmHelperThread(host, accport, i_timeOut);
		smadmin = new SmHelperThread(host, adminport, i_timeOut);
		
		// Poll interval in milliseconds; sleptFor adds up the requested sleeps instead of reading
		// the clock.
		long sleepTime = 3;
		long sleptFor = 0;
		long remainingTime = sleepTime;
		
		do
		{
			suspendForPeriod(remainingTime);
			
			
			if (smauth.b_done){
				b_authstatus = smauth.b_status;
			}
			
			if (smaz.b_done){
				b_azstatus = smaz.b_status;
			}
			
			
			if (smacc.b_done){
				b_accstatus = smacc.b_status;
			}
			
			
			if (smadmin.b_done){
				b_adminstatus = smadmin.b_status;
			}
			
			
			// All four must be done to return early, so a single slow port keeps polling until the
			// deadline.
			if (smauth.b_done && smaz.b_done && smacc.b_done && smadmin.b_done){
				return;
			}
			
			sleptFor = sleptFor + remainingTime;
			
			//Time Out
			if (sleptFor >= i_timeOut){
				smauth.interrupt();
				smaz.interrupt();
				smacc.interrupt();
				smadmin.interrupt();
				
				//garbage collect
				Thread ct = Thread.currentThread();
				ct.yield();
				ct = null;
				smauth = null;
				smaz = null;
				smacc = null;
				smadmin = null;
				return;
			}
			
			// The last sleep is shortened so sleptFor lands on the deadline. For a timeout of
			// 10000, sleptFor is 9999 after 3333 polls, so the next sleep is 1 ms and the check
			// above fires at 10000.
			if ((i_timeOut - sleptFor) < remainingTime){	
				remainingTime = i_timeOut - sleptFor;
			}
			
		}while (remainingTime > 0);
		
		// Releases the helpers the same way as the timeout branch.
		smauth.interrupt();
		smaz.interrupt();
		smacc.interrupt();
		smadmin.interrupt();
		
		//garbage collect
		Thread ct = Thread.currentThread();
		ct.yield();
		ct = null;
		smauth = null;
		smaz = null;
		smacc = null;
		smadmin = null;
	}
	
	
	/**
	 * Sleeps until an exit time fixed on entry. If a sleep returns early, for example through an
	 * interruption that is printed as an ERROR line, it sleeps again for only what is left. A
	 * period of zero or less returns without sleeping.
	 */
	private void suspendForPeriod (long sleepPeriod)
	{      
		long exitTime = System.currentTimeMillis() + sleepPeriod;
		
		while (sleepPeriod > 0)
		{
			try
			{
				
				Thread.currentThread().sleep(sleepPeriod);
			}
			catch (Exception e)
			{
				String msg = "ERROR: "+e.toString();
				System.out.println(msg);
			}

			sleepPeriod = exitTime - System.currentTimeMillis();

			continue;
		}
		return;
	}
	
	/**
	 * Leaves the defaults in place and runs nothing; if getMetrics is then called, the int port
	 * fields are still 0.
	 */
	public SmTest()
	{
	}
	
	/**
	 * Expects at least twelve arguments, in the order of main's usage line. It parses the timeout
	 * and ports with fallbacks and then runs getMetrics, so building the object performs the whole
	 * probe.
	 */
	public SmTest(String args[])
	{
		s_timeOut 		= args[0];
		s_targetHost 	= args[1];
		s_authPort 		= args[2];
		s_azPort 		= args[3];
		s_accPort		= args[4];
		s_adminPort		= args[5];
		s_agentName		= args[6];
		s_sharedSecreat	= args[7];
		s_checkResource	= args[8];
		s_checkOperation = args[9];
		s_userName 		= args[10];
		s_passwd 		= args[11];
		
		try{
			// The timeout argument is in seconds, so "20" gives 20000 ms.
			i_timeOut = (Integer.parseInt(s_timeOut))*1000;
		}catch(Exception e){
			i_timeOut = 15000;
		}
		
		// A port that does not parse falls back to a fixed default for that port.
		try{
			i_authPort = (Integer.parseInt(s_authPort));
		}catch(Exception e){
			i_authPort = 44442;
		}
		
		try{
			i_azPort = (Integer.parseInt(s_azPort));
		}catch(Exception e){
			i_azPort = 44443;
		}
		
		try{
			i_accPort = (Integer.parseInt(s_accPort));
		}catch(Exception e){
			i_accPort = 44441;
		}
		
		try{
			i_adminPort = (Integer.parseInt(s_adminPort));
		}catch(Exception e){
			i_adminPort = 44444;
		}
		
		getMetrics();
	}
	
	public static void main(String args[])
	{
		// Any count other than twelve prints the usage line and exits with status 0.
		if (args.length != 12){
			System.out.println("Usage: java SmTest timeOut HostIp AuthenticationPort AuthorizationPort AccountingPort AdminPort AgentName SharedSecreat Resource Action UserName Password");
			System.exit(0);
		}
		
		new SmTest(args);
	}
}
