/*
 * Parses new lines from a configured log file into per-user records of logins, logouts, ICA
 * application launches and ends, and denied HTTP resources, then uploads per-user counts as
 * measures. The constructor reads the log path, search string, search index and the
 * domain-stripping setting. computeMeasures has the base class collect the lines, sorts each line
 * into user-keyed Hashtables by the event keywords it contains, and prunes logged-out sessions and
 * ended connections through compareSession. It then calls uploadMeasures, which turns the map
 * sizes into one list of doubles per user. The login maps, totalUserLoginHash and appNameHash
 * persist across calls; the logout, terminate and denied maps are rebuilt on every call, and
 * freeTest clears them together with the launch map.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class NSUsersTest extends NSLogBase
{
	String logFilePath = "";
	String searchString = "";
	String searchStringIdx = "";

    /**
     * Index passed to collectValues along with the search string; it is 0 when search_string_index
     * is missing or is not an integer.
     */
    int searchIdx = 0;
	boolean ignoreDomain = true;	

	/**
	 * Maps a user name to an ArrayList of the session ids seen in login lines. It is never reset,
	 * so sessions carry over between calls until uploadMeasures removes the ones that logged out.
	 * List entries may repeat and may be empty strings.
	 */
	Hashtable totalUserLoginHash = new Hashtable();
	/**
	 * Maps a user name to connection id and then to [application name, launch string]. It is kept
	 * across calls so an ICA end line can find the name of an application launched in an earlier
	 * batch; an entry leaves when its connection ends.
	 */
	Hashtable appNameHash = new Hashtable();

	/**
	 * Open login sessions per user, split by client type; each maps user name to session id and
	 * then to a joined login string. ICA, Agent and other SSLVPN client types go to the first
	 * three maps. AAATM lines, and SSLVPN lines with no client-type marker, go to AAALoginHash.
	 * All four persist across calls and are pruned against logoutHash.
	 */
	public Hashtable ICALoginHash = new Hashtable();
	public Hashtable AgentLoginHash = new Hashtable();
	public Hashtable nonICALoginHash = new Hashtable();
	public Hashtable AAALoginHash = new Hashtable();

	/**
	 * Maps a user name to connection id and then to [application name, launch string]. freeTest
	 * clears it, but the start of computeMeasures does not.
	 */
	public Hashtable ICAAppLaunchesHash = new Hashtable();
	/**
	 * Per-call maps, reset at the top of computeMeasures. Terminates and logouts map user to id
	 * and then to a joined string; denied accesses map user to a list of strings.
	 */
	public Hashtable ICAAppTerminatesHash = new Hashtable();
	public Hashtable logoutHash = new Hashtable();
	public Hashtable resourceAccessDeniedHash = new Hashtable();

	/**
	 * Reads the test parameters and the domain setting. It must run before computeMeasures,
	 * because logFilePath, searchIdx and ignoreDomain are set only here.
	 */
	public NSUsersTest(String[] args)
	{
		super(args);
        setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
        needAgentlessDD = true;
        fixedTestPeriod = true;

		logFilePath = getValueForParam("log_File_Path");
		searchString = getValueForParam("search_string").trim();
		searchStringIdx = getValueForParam("search_string_index").trim();

        try
        {
            // A non-numeric or missing index, for example "abc", falls back to 0 in the catch.
            searchIdx = Integer.parseInt(searchStringIdx);
        }
        catch(Exception e)
        {
            searchIdx = 0;
        }
		// With no log file path, the constructor logs an error and returns early, which leaves
		// ignoreDomain at its default of true.
		if(logFilePath!=null) logFilePath = logFilePath.trim();
		else
		{
			logToErrorFile("Error:",entity,"please enter the log file path");
			return;
		}

		IniFile ini = new IniFile((EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini"));
		String domainStr = ini.getValue("NetScaler","ignoreDomainName").trim();
		// Only "no" or "false", in any letter case, turn domain stripping off; any other value
		// keeps it on.
		if((domainStr!=null)&&(domainStr.equalsIgnoreCase("no")||domainStr.equalsIgnoreCase("false"))) ignoreDomain = false;
	}

	/**
	 * Runs one collection pass: it checks the file, gathers new lines, parses each one, prunes
	 * closed sessions and uploads. The hashTable argument is not read.
	 */
	public void computeMeasures(Hashtable hashTable)
	{
        // Only the per-batch maps are renewed. The login maps, totalUserLoginHash, appNameHash and
        // ICAAppLaunchesHash keep their contents, so sessions opened earlier can be matched with
        // later logouts.
        ICAAppTerminatesHash = new Hashtable();
        resourceAccessDeniedHash = new Hashtable();
        logoutHash = new Hashtable();

		try
		{
			// A true result from checkFileAccess is handled as the file being unavailable, and
			// nothing is collected or uploaded.
			if (checkFileAccess(logFilePath))
			{
				String errorMsg = "\"" + logFilePath + "\" not found (or) not accessible";
				logToErrorFile(entity, "Error", errorMsg);
				return;
			}

            // When collectValues returns false, the method returns before uploadMeasures, so no
            // measures are sent for this call.
            boolean isCollected = collectValues(logFilePath,searchString,searchIdx);
            if ( isCollected == false )
            {
                System.out.println("[NSUsersTest]data already collected/Unable to collect");
                return;
            }

			String tempLine="";
			ArrayList values = getNewUpdatedLines(reportingName);
			if ((values != null) && (values.size() != 0))
			{
				for (int m = 0; m < values.size(); m++)
				{
					tempLine = (String) values.get(m);					
					if (tempLine == null || ((tempLine != null) && (tempLine.trim().length() == 0))) continue;
					// Each line is parsed in its own try, so a malformed line, such as one where a
					// substring end comes out as -1, is printed and skipped without stopping the
					// batch. The event blocks below are independent ifs, so one line can feed more
					// than one map.
					try
					{

					//AAA LOGIN/SSLVPN LOGIN
					int sslVPNLoginStrIndex = tempLine.indexOf("SSLVPN");
					int aaaLoginStrIndex = tempLine.indexOf("AAATM");

					// A login line contains SSLVPN or AAATM plus LOGIN. LOGOUT lines do not
					// contain LOGIN, so they reach only the logout block further down.
					if(((sslVPNLoginStrIndex>=0)||(aaaLoginStrIndex>=0))&&((tempLine.indexOf("LOGIN")>=0)))
					{
						// The log file id is the text before the first space. A leading space
						// yields an empty id, which is replaced by "-". A line with no space gives
						// substring(0,-1), which throws and skips the line.
						int logFileIdIndex = tempLine.indexOf(" ");
						String logFileId = tempLine.substring(0,logFileIdIndex).trim();
						if((logFileId==null)||(logFileId.length()==0)) logFileId="-";

						// Each field is read as the text between its own marker and the next
						// field's marker, so the markers must appear in this order. A missing
						// marker leaves empty every field that it bounds.
						int sessionIdStrIndex = tempLine.indexOf("- SessionId");
						int usernameStrIndex = tempLine.indexOf("- User");
						int clientIpStrIndex = tempLine.indexOf("- Client_ip");
						int natIpStrIndex = tempLine.indexOf("- Nat_ip");
						int serverIpStrIndex = tempLine.indexOf("- Vserver");
						int browserTypeStrIndex = tempLine.indexOf("- Browser_type");
						int clientTypeStrIndex = tempLine.indexOf("- SSLVPN_client_type");
						int groupStrIndex = tempLine.indexOf("- Group");

						String sessionId = "";
						String username = "";
						String clientIp = "";
						String serverName = "";				
						String serverPort = "";
						String browserType = "";

						// The start offsets equal the marker lengths, except for the session id,
						// where 12 skips the 11-character marker plus one more character; trim
						// removes any spaces that remain.
						if((sessionIdStrIndex>-1)&&(usernameStrIndex>-1))
							sessionId = tempLine.substring(sessionIdStrIndex+12, usernameStrIndex).trim();

						if((usernameStrIndex>-1)&&(clientIpStrIndex>-1))
						{
							username = tempLine.substring(usernameStrIndex + 6, clientIpStrIndex).trim();
						}

						if((clientIpStrIndex>-1)&&(natIpStrIndex>-1))
							clientIp = tempLine.substring(clientIpStrIndex+11, natIpStrIndex).trim();

						if((serverIpStrIndex>-1)&&(browserTypeStrIndex>-1))
							serverName = tempLine.substring(serverIpStrIndex+9, browserTypeStrIndex).trim();

						if((browserTypeStrIndex>-1)&&(clientTypeStrIndex>-1))
							browserType = tempLine.substring(browserTypeStrIndex+14, clientTypeStrIndex).trim();

						// the virtual server is logged as ip:port
						if((serverIpStrIndex>-1)&&(browserTypeStrIndex>-1))
						{
							// The vserver text is split at its first ':', so "vs1:443" gives the
							// name "vs1" and the port "443". Without a ':', substring(0,-1) throws
							// and the line is skipped, including its totalUserLoginHash entry.
							String vserver = tempLine.substring(serverIpStrIndex + 9, browserTypeStrIndex).trim();
							serverPort = vserver.substring(vserver.indexOf(":") + 1);
							serverName = vserver.substring(0, vserver.indexOf(":"));
						}

						if(ignoreDomain&&(username.indexOf("\\")>0)) username = username.substring(username.indexOf("\\")+1);
						// Double quotes are removed from the browser type before it goes into the
						// joined string.
						String browserTypeRemComma = replace(browserType,"\"","");
						// Only a line with a session id is stored in a client-type map; the
						// session list below is updated even when the id is empty.
						if(sessionId.length()>0)
						{
							// SSLVPN lines that carry a client-type marker are split by that type.
							// All other login lines, including AAATM ones, go to AAALoginHash.
							if((tempLine.indexOf("SSLVPN")>=0)&&(clientTypeStrIndex>-1))
							{
								String vCType = "";
								// Without a group marker, vCType stays empty and the login falls
								// through to nonICALoginHash.
								if(groupStrIndex>-1)
									vCType = tempLine.substring(clientTypeStrIndex+20, groupStrIndex).trim();

								// Fields are joined with "~!~", and unused positions are left
								// empty. Within this class, only the session keys and the map
								// sizes are read back, never the joined text.
								String loginInfo = logFileId + "~!~" + "" + "~!~" + clientIp + "~!~" + vCType + "~!~"
										+ serverName + "~!~" + serverPort + "~!~" + browserTypeRemComma
										+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
										+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
										+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
										+ "~!~" + "";

								Hashtable clientTypeHash = null;
								// Matching ignores case, so "ica" and "ICA" both count as ICA. A
								// repeated session id for the same user overwrites the earlier
								// entry rather than adding a new one.
								if(vCType.equalsIgnoreCase("ICA"))
								{
									clientTypeHash = (Hashtable)ICALoginHash.get(username);
									// A missing or empty inner map is replaced by a new one
									// registered under the user; every per-user map in this method
									// follows the same pattern.
									if((clientTypeHash!=null)&&(clientTypeHash.size()>0))
										clientTypeHash.put(sessionId,loginInfo);
									else
									{
										clientTypeHash = new Hashtable();
										clientTypeHash.put(sessionId,loginInfo);
										ICALoginHash.put(username,clientTypeHash);
									}
								}		    
								else if(vCType.equalsIgnoreCase("Agent"))
								{
									clientTypeHash = (Hashtable)AgentLoginHash.get(username);
									if((clientTypeHash!=null)&&(clientTypeHash.size()>0))
										clientTypeHash.put(sessionId,loginInfo);
									else
									{
										clientTypeHash = new Hashtable();
										clientTypeHash.put(sessionId,loginInfo);
										AgentLoginHash.put(username,clientTypeHash);
									}
								}
								else
								{
									clientTypeHash =(Hashtable)nonICALoginHash.get(username);
									if((clientTypeHash!=null)&&(clientTypeHash.size()>0))
										clientTypeHash.put(sessionId,loginInfo);
									else
									{
										clientTypeHash = new Hashtable();
										clientTypeHash.put(sessionId,loginInfo);
										nonICALoginHash.put(username,clientTypeHash);
									}
								}
							}
							else
							{
								Hashtable clientTypeHash = null;
								String loginInfo = logFileId + "~!~" + "" + "~!~" + clientIp + "~!~" + "" + "~!~"
										+ serverName + "~!~" + serverPort + "~!~" + browserTypeRemComma
										+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
										+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
										+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
										+ "~!~" + "";

								clientTypeHash = (Hashtable)AAALoginHash.get(username);
								if((clientTypeHash!=null)&&(clientTypeHash.size()>0))
									clientTypeHash.put(sessionId,loginInfo);
								else
								{
									clientTypeHash = new Hashtable();
									clientTypeHash.put(sessionId,loginInfo);
									AAALoginHash.put(username,clientTypeHash);
								}
							}
						}
						// Every login line adds its session id to the user's list, so the list can
						// hold duplicates; uploadMeasures later removes the ids that have logged
						// out.
						ArrayList sessionList = (ArrayList)totalUserLoginHash.get(username);
						if((sessionList!=null)&&(sessionList.size()>0))
							sessionList.add(sessionId);
						else
						{
							sessionList = new ArrayList();
							sessionList.add(sessionId);
							totalUserLoginHash.put(username, sessionList);
						}
					}

					//Logout
					if(((sslVPNLoginStrIndex>=0)||(aaaLoginStrIndex>=0))&&((tempLine.indexOf("LOGOUT")>=0)))
					{
						int sessionIdStrIndex = tempLine.indexOf("- SessionId");
						int usernameStrIndex = tempLine.indexOf("- User");
						int clientIpStrIndex = tempLine.indexOf("- Client_ip");
						int natIpStrIndex = tempLine.indexOf("- Nat_ip");
						int serverIpStrIndex = tempLine.indexOf("- Vserver");
						int startTimeStrIndex = tempLine.indexOf("- Start_time");
						int endTimeStrIndex = tempLine.indexOf("- End_time");
						int durationStrIndex = tempLine.indexOf("- Duration");
						int httpResourcesStrIndex = tempLine.indexOf("- Http_resources_accessed");
						int totalBytesSentStrIndex = tempLine.indexOf("- Total_bytes_send");
						int totalBytesRecvStrIndex = tempLine.indexOf("- Total_bytes_recv");
						int totalCompressedBytesSentStrIndex = tempLine.indexOf("- Total_compressedbytes_send");
						int logoutMethodStrIndex = tempLine.indexOf("- LogoutMethod");
						int groupIndex = tempLine.indexOf("- Group");

						String sessionId = "";
						String username = "";
						String clientIp = "";
						String serverIp = "";
						String serverPort = "";
						String startTime = "";
						String endTime = "";
						String duration = "";
						String totalBytesSent = "";
						String totalBytesRecv = "";
						String logoutMethod = "";

						if((sessionIdStrIndex>-1)&&(usernameStrIndex>-1))
							sessionId = tempLine.substring(sessionIdStrIndex+12, usernameStrIndex).trim();
						if((usernameStrIndex>-1)&&(clientIpStrIndex>-1))
						{
							username = tempLine.substring(usernameStrIndex + 6, clientIpStrIndex).trim();
						}

						if((clientIpStrIndex>-1)&&(natIpStrIndex>-1))
							clientIp = tempLine.substring(clientIpStrIndex+11, natIpStrIndex).trim();

						// Here the vserver runs up to the start-time marker, since logout lines
						// carry no browser type.
						if((serverIpStrIndex>-1)&&(startTimeStrIndex>-1))
						{
							String vserver = tempLine.substring(serverIpStrIndex + 9, startTimeStrIndex).trim();
							serverPort = vserver.substring(vserver.indexOf(":") + 1);
							serverIp = vserver.substring(0, vserver.indexOf(":"));
						}

						if((startTimeStrIndex>-1)&&(endTimeStrIndex>-1))
							startTime = tempLine.substring(startTimeStrIndex+12, endTimeStrIndex).trim();

						if((endTimeStrIndex>-1)&&(durationStrIndex>-1))
							endTime = tempLine.substring(endTimeStrIndex+10, durationStrIndex).trim();

						if((durationStrIndex>-1)&&(httpResourcesStrIndex>-1))
							duration = tempLine.substring(durationStrIndex+10, httpResourcesStrIndex).trim();

						if((totalBytesSentStrIndex>-1)&&(totalBytesRecvStrIndex>-1))
							totalBytesSent = tempLine.substring(totalBytesSentStrIndex+18, totalBytesRecvStrIndex).trim();

						if((totalBytesRecvStrIndex>-1)&&(totalCompressedBytesSentStrIndex>-1))
							totalBytesRecv = tempLine.substring(totalBytesRecvStrIndex+18, totalCompressedBytesSentStrIndex).trim();

                        if((logoutMethodStrIndex>-1)&&(groupIndex>-1))
                        {
							logoutMethod = tempLine.substring(logoutMethodStrIndex+14, groupIndex).trim();
                            logoutMethod = replace(logoutMethod,"\"","");
                        }
						if(ignoreDomain&&(username.indexOf("\\")>0)) username = username.substring(username.indexOf("\\")+1);

						String tempLogType = "";
						// The test is > 0, so a line that starts with SSLVPN is labelled AAATM.
						if(tempLine.indexOf("SSLVPN") > 0)
							tempLogType = "SSLVPN";
						else
							tempLogType = "AAATM";

						String tempSD = "";
						String tempD = "";
						// Only the text before the first space of each time is kept, and quotes
						// are then removed. A time with no space, including the empty value left
						// by a missing marker, makes substring throw, and the logout is not
						// recorded.
						tempSD = startTime.substring(0,startTime.indexOf(" "));
						tempD = endTime.substring(0,endTime.indexOf(" "));
						startTime = tempSD;
						endTime = tempD;
						startTime = replace(startTime,"\"","");
						endTime = replace(endTime,"\"","");
					
						if ((duration != null) && (duration.length() > 0))
						{
							// A duration with exactly three ":"-separated parts is rewritten. Its
							// parts are read as hours, minutes and seconds and the total is
							// stored in seconds. Any other shape, or a non-numeric part, is kept
							// as logged.
							StringTokenizer timeStrTkn = new StringTokenizer(duration, ":");
							int tokenCount = timeStrTkn.countTokens();
							if (tokenCount == 3)
							{
								try
								{
									int hours = Integer.parseInt(timeStrTkn.nextToken());
									int minutes = Integer.parseInt(timeStrTkn.nextToken());
									int seconds = Integer.parseInt(timeStrTkn.nextToken());
									int total_secs = (hours * 3600) + (minutes * 60) + seconds;
									duration = "" + total_secs;
								}
								catch (NumberFormatException e)
								{}
							}
						}					
						
						// The joined logout string puts the start time first and the log type
						// second, with the end time, duration, byte counts and logout method in
						// later positions. compareSession and uploadMeasures use only its session
						// key and the per-user count.
						String logoutInfo = startTime + "~!~" + tempLogType + "~!~" + clientIp + "~!~" + "" + "~!~"
								+ serverIp + "~!~" + serverPort
								+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
								+ "~!~" + endTime + "~!~" + duration
								+ "~!~" + "" + "~!~" + "" + "~!~" + ""
								+ "~!~" + totalBytesSent + "~!~" + totalBytesRecv + "~!~" + logoutMethod;

						Hashtable clientTypeHash = null;
						// A second logout for the same session id replaces the first, so logouts
						// are counted per distinct session.
						clientTypeHash = (Hashtable)logoutHash.get(username);
						if((clientTypeHash!=null)&&(clientTypeHash.size()>0))
							clientTypeHash.put(sessionId,logoutInfo);
						else
						{
							clientTypeHash = new Hashtable();
							clientTypeHash.put(sessionId,logoutInfo);
							logoutHash.put(username,clientTypeHash);
						}
					}	
					// ICA application launch: the user field has the form "user:domain", and the
					// entry is keyed by connection id.
					if(((tempLine.indexOf("SSLVPN")>=0)&&(tempLine.indexOf("ICASTART")>=0)))
					{
						int srcStrIndex = tempLine.indexOf("Source");
						int destStrIndex = tempLine.indexOf("- Destination");
						int userDomainStrIndex = tempLine.indexOf("- username:domainname");
						int applicationNameStrIndex = tempLine.indexOf("- applicationName");
						int startTimeStrIndex = tempLine.indexOf("- startTime");
						int connectionIdStrIndex = tempLine.indexOf("- connectionId");

						String startTime = "";
						String source = "";
						String destination = "";
						String userName = "";
						String applicationName = "";						
						String connectionId = "";
						
						// Source has no "- " before it, so the offset 6 is just the length of the
						// word.
						if((srcStrIndex>-1)&&(destStrIndex>-1))
							source = tempLine.substring(srcStrIndex+6, destStrIndex).trim();

						if((destStrIndex>-1)&&(userDomainStrIndex>-1))
							destination = tempLine.substring(destStrIndex+13, userDomainStrIndex).trim();

						if((userDomainStrIndex>-1)&&(applicationNameStrIndex>-1))
							userName = tempLine.substring(userDomainStrIndex+21, applicationNameStrIndex).trim();
						
						if((applicationNameStrIndex>-1)&&(startTimeStrIndex>-1))
							applicationName = tempLine.substring(applicationNameStrIndex+17, startTimeStrIndex).trim();
						
						if ((startTimeStrIndex > -1) && (connectionIdStrIndex > -1))
							startTime = tempLine.substring(startTimeStrIndex + 11, connectionIdStrIndex).trim();
						
						// The connection id runs to the end of the line.
						if(connectionIdStrIndex>-1)
							connectionId = tempLine.substring(connectionIdStrIndex+14).trim();
						
						// user is logged as username:domainname
						String tempUN = "";
						if(ignoreDomain)
						{
							int idx = userName.indexOf(":");
							tempUN = userName.substring(0,idx);
						}
						else
						{
							int idx = userName.indexOf(":");
							String tempName = userName.substring(0,idx);
							String tempDN = userName.substring(idx+1);
							tempUN = tempDN + "\\"+tempName;
						}

						// As with logouts, a start time without a space throws here and the launch
						// is dropped.
						String tempSD = startTime.substring(0,startTime.indexOf(" "));
						tempSD=replace(tempSD,"\"","");						
						startTime = tempSD;
						
						String launchInfo = startTime
								+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
								+ "~!~" + tempUN + "~!~" + source + "~!~" + destination + "~!~" + applicationName
								+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "";
					
						// Launches with no connection id are not stored, because the id is the
						// only key that matches them to their end record.
						if(connectionId.length()>0)
						{
							// The same list object goes into both maps: ICAAppLaunchesHash feeds
							// the launch counts, and appNameHash supplies the application name
							// when the connection ends.
							ArrayList appInfo = new ArrayList();
							appInfo.add(applicationName);
							appInfo.add(launchInfo);

							Hashtable applicationLaunchesTerminatesHash = (Hashtable)ICAAppLaunchesHash.get(tempUN);
						
							if((applicationLaunchesTerminatesHash!=null)&&(applicationLaunchesTerminatesHash.size()>0))
								applicationLaunchesTerminatesHash.put(connectionId,appInfo);
							else
							{
								applicationLaunchesTerminatesHash = new Hashtable();
								applicationLaunchesTerminatesHash.put(connectionId,appInfo);
								ICAAppLaunchesHash.put(tempUN, applicationLaunchesTerminatesHash);
							}
							Hashtable applicationLaunchesTerminatesHash1 = (Hashtable)appNameHash.get(tempUN);
						
							if((applicationLaunchesTerminatesHash1!=null)&&(applicationLaunchesTerminatesHash1.size()>0))
								applicationLaunchesTerminatesHash1.put(connectionId,appInfo);
							else
							{
								applicationLaunchesTerminatesHash1 = new Hashtable();
								applicationLaunchesTerminatesHash1.put(connectionId,appInfo);
								appNameHash.put(tempUN, applicationLaunchesTerminatesHash1);
							}
						}
					}				
					// ICA connection end: it is parsed like a launch, plus end time, duration and
					// byte counts, and is stored in ICAAppTerminatesHash.
					if(((tempLine.indexOf("SSLVPN")>=0)&&(tempLine.indexOf("ICAEND_CONNSTAT")>=0)))
					{
						int connSrcStrIndex = tempLine.indexOf("Source");
						int connDestStrIndex = tempLine.indexOf("- Destination");
						int connDomainStrIndex = tempLine.indexOf("- username:domainname");
						int connStartTimeStrIndex = tempLine.indexOf("- startTime");
						int connEndTimeStrIndex = tempLine.indexOf("- endTime");
						int connDurationStrIndex = tempLine.indexOf("- Duration");
						int connTotalBytesSentStrIndex = tempLine.indexOf("- Total_bytes_send");
						int connTotalBytesRecvStrIndex = tempLine.indexOf("- Total_bytes_recv");
						int connTotalCompressedBytesSentStrIndex = tempLine.indexOf("- Total_compressedbytes_send");
						int connConnectionIdStrIndex = tempLine.indexOf("- connectionId");
						
						String connStartTime = "";
						String connSource = "";
						String connDestination = "";
						String connDomain="";
						String connEndTime = "";
						String connDuration = "";
						String connApplicationName = "";						
						String connConnectionId = "";

						String connTotalBytesSent = "";
						String connTotalBytesRecv = "";

						if((connSrcStrIndex>-1)&&(connDestStrIndex>-1))
							connSource = tempLine.substring(connSrcStrIndex+6, connDestStrIndex).trim();

						if((connDestStrIndex>-1)&&(connDomainStrIndex>-1))
							connDestination = tempLine.substring(connDestStrIndex+13, connDomainStrIndex).trim();

						if((connDomainStrIndex>-1)&&(connStartTimeStrIndex>-1))
							connDomain = tempLine.substring(connDomainStrIndex+21, connStartTimeStrIndex).trim();

						if((connStartTimeStrIndex>-1)&&(connEndTimeStrIndex>-1))
							connStartTime = tempLine.substring(connStartTimeStrIndex+11, connEndTimeStrIndex).trim();

						if((connEndTimeStrIndex>-1)&&(connDurationStrIndex>-1))
							connEndTime = tempLine.substring(connEndTimeStrIndex+9, connDurationStrIndex).trim();

						if((connDurationStrIndex>-1)&&(connTotalBytesSentStrIndex>-1))
							connDuration = tempLine.substring(connDurationStrIndex+10, connTotalBytesSentStrIndex).trim();

						if((connTotalBytesSentStrIndex>-1)&&(connTotalBytesRecvStrIndex>-1))
							connTotalBytesSent = tempLine.substring(connTotalBytesSentStrIndex+18, connTotalBytesRecvStrIndex).trim();

						if((connTotalBytesRecvStrIndex>-1)&&(connTotalCompressedBytesSentStrIndex>-1))
							connTotalBytesRecv = tempLine.substring(connTotalBytesRecvStrIndex+18, connTotalCompressedBytesSentStrIndex).trim();

						if ((connConnectionIdStrIndex > -1))
							connConnectionId = tempLine.substring(connConnectionIdStrIndex + 14).trim();

						// Uses the same conversion as for logouts: "00:10:05" becomes "605", and
						// any other shape stays as logged.
						if ((connDuration != null) && (connDuration.length() > 0))
						{
							StringTokenizer timeStrTkn = new StringTokenizer(connDuration, ":");
							int tokenCount = timeStrTkn.countTokens();
							if (tokenCount == 3)
							{
								try
								{
									int hours = Integer.parseInt(timeStrTkn.nextToken());
									int minutes = Integer.parseInt(timeStrTkn.nextToken());
									int seconds = Integer.parseInt(timeStrTkn.nextToken());
									int total_secs = (hours * 3600) + (minutes * 60) + seconds;
									connDuration = "" + total_secs;
								}
								catch (NumberFormatException e)
								{}
							}
						}

						// The user key is built the same way as for launches, so the appNameHash
						// lookup below can match.
						String connUserName = "";
						if(ignoreDomain)
						{
							int idx = connDomain.indexOf(":");
							connUserName = connDomain.substring(0,idx);
						}
						else
						{
							int idx = connDomain.indexOf(":");
							String tempUN = connDomain.substring(0,idx);
							String tempDN1 = connDomain.substring(idx+1);
							connUserName = tempDN1 + "\\"+tempUN;
						}

						// application name is taken from the matching launch
						Hashtable applicationLaunchesHash = (Hashtable)appNameHash.get(connUserName);
						// The name stays empty when this object has seen no launch with this
						// connection id for the user.
						if(applicationLaunchesHash!=null)
						{
							ArrayList appInfo = (ArrayList)applicationLaunchesHash.get(connConnectionId);
							if(appInfo!=null)
								connApplicationName = (String)appInfo.get(0);
						}

						// Same time trimming as for launches; an end time without a space throws,
						// and the record is dropped.
						String tempSD1 = connStartTime.substring(0,connStartTime.indexOf(" "));
						connStartTime = tempSD1;
						connEndTime = connEndTime.substring(0,connEndTime.indexOf(" "));

						connStartTime = replace(connStartTime,"\"","");
						connEndTime = replace(connEndTime,"\"","");

						String terminateInfo = connStartTime
								+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
								+ "~!~" + connUserName + "~!~" + connSource + "~!~" + connDestination + "~!~" + connApplicationName
								+ "~!~" + connEndTime + "~!~" + connDuration
								+ "~!~" + "" + "~!~" + "" + "~!~" + ""
								+ "~!~" + connTotalBytesSent + "~!~" + connTotalBytesRecv + "~!~" + "";

						// Terminates are keyed by connection id, and a repeated id replaces the
						// earlier record.
						if(connConnectionId.length()>0)
						{
							Hashtable applicationTerminatesHash = (Hashtable)ICAAppTerminatesHash.get(connUserName);
						
							if((applicationTerminatesHash!=null)&&(applicationTerminatesHash.size()>0))
								applicationTerminatesHash.put(connConnectionId,terminateInfo);
							else
							{
								applicationTerminatesHash = new Hashtable();
								applicationTerminatesHash.put(connConnectionId,terminateInfo);
								ICAAppTerminatesHash.put(connUserName, applicationTerminatesHash);
							}
						}
					}
					//ResourceAccess Denied
					if(tempLine.indexOf("HTTP_RESOURCEACCCESS_DENIED")>=0)
					{
						int logFileIdIndex = tempLine.indexOf(" ");
						String logFileId = tempLine.substring(0,logFileIdIndex).trim();				
						if((logFileId==null)||(logFileId.length()==0)) logFileId="-";
					
						int userNameStrIndex = tempLine.indexOf("- User");
						int bytesSentStrIndex = tempLine.indexOf("- Total_bytes_send");
						int remoteHostStrIndex = tempLine.indexOf("- Remote_host");
						int httpRequestStrIndex = tempLine.indexOf("- Denied_url");
						int deniedPolicyStrIndex = tempLine.indexOf("- Denied_by_policy");
						int groupNameStrIndex = tempLine.indexOf("- Group");
					
						String userName = "";
						String bytesSent = "";
						String remoteHost = "";
						String httpRequest = "";
						String deniedPolicy = "";
						
						// In these lines the user name runs up to the byte-count marker, which is
						// the next field.
						if((userNameStrIndex>-1)&&(bytesSentStrIndex>-1))
							userName = tempLine.substring(userNameStrIndex + 6, bytesSentStrIndex).trim();					
					
						if((bytesSentStrIndex>-1)&&(remoteHostStrIndex>-1))
							bytesSent = tempLine.substring(bytesSentStrIndex+18, remoteHostStrIndex).trim();					
					
						if((remoteHostStrIndex>-1)&&(httpRequestStrIndex>-1))
							remoteHost = tempLine.substring(remoteHostStrIndex+13, httpRequestStrIndex).trim();
					
						if((httpRequestStrIndex>-1)&&(deniedPolicyStrIndex>-1))
							httpRequest = tempLine.substring(httpRequestStrIndex+12, deniedPolicyStrIndex).trim();
					
						if((deniedPolicyStrIndex>-1)&&(groupNameStrIndex>-1))
						{
							deniedPolicy = tempLine.substring(deniedPolicyStrIndex+18, groupNameStrIndex).trim();				
							deniedPolicy = replace(deniedPolicy,"\"","");
						}
					
						if(ignoreDomain&&(userName.indexOf("\\")>0))
							userName = userName.substring(userName.indexOf("\\")+1);
					
						String deniedInfo = logFileId
								+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
								+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
								+ "~!~" + "" + "~!~" + "" + "~!~" + "" + "~!~" + ""
								+ "~!~" + remoteHost + "~!~" + httpRequest + "~!~" + deniedPolicy + "~!~" + bytesSent
								+ "~!~" + "" + "~!~" + "";
					
						ArrayList values1 = (ArrayList)resourceAccessDeniedHash.get(userName);
					
						if(values1!=null&&values1.size()>0)					
							values1.add(deniedInfo);						
						else
						{
							values1 = new ArrayList();
							values1.add(deniedInfo);
							resourceAccessDeniedHash.put(userName,values1);													
						}
					}
					}
					catch (Exception lineEx)
					{
						lineEx.printStackTrace();
					}
				}				
				// Sessions that logged out in this batch are removed from each login map, and
				// connections that ended are removed from appNameHash. This runs only when new
				// lines arrived.
				ICALoginHash = compareSession(ICALoginHash,logoutHash);
				nonICALoginHash = compareSession(nonICALoginHash,logoutHash);
				AgentLoginHash = compareSession(AgentLoginHash,logoutHash);
				AAALoginHash = compareSession(AAALoginHash,logoutHash);
				appNameHash = compareSession(appNameHash,ICAAppTerminatesHash);
			}
			else
			{
                System.out.println("[NSUsersTest] No new lines in the NetScaler log file");
			}
			// The upload runs whether or not new lines were found, so sessions that persist from
			// earlier calls are reported on every call.
			uploadMeasures();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Removes from each user's sessions the ones that also appear for that user in hashObj
	private Hashtable compareSession(Hashtable hash,Hashtable hashObj)
	{
		// For hash {u1:{s1,s2}} and hashObj {u1:{s2}}, the result is {u1:{s1}}. The inner maps are
		// the same objects as in hash and are changed in place; only the outer table is new. A
		// user left with no sessions keeps an empty map.
		Hashtable clearHash = new Hashtable();
		Hashtable logoutHash= null;
		Hashtable data = new Hashtable();
		String logoutKey = "";
		String key = "";
		Enumeration e = hash.keys();
		while(e.hasMoreElements())
		{
			key = (String)e.nextElement();
			// Values are cast to Hashtable and keys to String, so both tables must be shaped as
			// user to map. Only inner keys are compared, so the inner value types may differ, as
			// with appNameHash against ICAAppTerminatesHash.
			data = (Hashtable)hash.get(key);
			if(hashObj.containsKey(key))
			{
				logoutHash= (Hashtable)hashObj.get(key);
				Enumeration ele = data.keys();
				while(ele.hasMoreElements())
				{
					logoutKey = (String)ele.nextElement();
					if(logoutHash.containsKey(logoutKey))
							data.remove(logoutKey);
				}
			}
			// Every user is copied to the result, whether or not any session was removed.
			clearHash.put(key,data);
		}
		return clearHash;
	}

	/**
	 * Clears the per-batch maps and the launch map; the login maps, totalUserLoginHash and
	 * appNameHash are left as they are.
	 */
	public void freeTest()
	{
        ICAAppLaunchesHash = new Hashtable();
        ICAAppTerminatesHash = new Hashtable();
        resourceAccessDeniedHash = new Hashtable();
        logoutHash = new Hashtable();
	}

    /**
     * Builds one list per user and passes it to addNewMeasure. The positions are: total logins,
     * ICA, non-ICA and AAA logins, launches, terminates, a zero, logouts, and Agent logins as a
     * ninth value when measureCount is 9. Four passes fill perfHT, and a later pass overwrites an
     * earlier entry for the same user.
     */
    private void uploadMeasures()
    {
       	Hashtable perfHT = new Hashtable();
		
		String client;
		String clientOld;
		ArrayList values;
		
	    // Pass one: a user who logged out with no tracked login gets zeros, except for the logout
	    // count in the eighth slot.
	    Enumeration e1 = logoutHash.keys();
		
		while(e1.hasMoreElements())
		{
			clientOld = (String)e1.nextElement();
			if(!(totalUserLoginHash.containsKey(clientOld)))
			{
				int val = 0;
				int logout = 0;
				
				if(logoutHash.containsKey(clientOld))
				{
					Hashtable logoutMapObj= (Hashtable)logoutHash.get(clientOld);
					if((logoutMapObj!=null)&&(logoutMapObj.size()>0))
					{
						logout = logoutMapObj.size();
					}
				}
				values = new ArrayList();
				values.add(new Double((double)val));
				values.add(new Double((double)val));
				values.add(new Double((double)val));
				values.add(new Double((double)val));
				values.add(new Double((double)val));
				values.add(new Double((double)val));
				values.add(new Double((double)val));
				values.add(new Double((double)logout));
				if(measureCount == 9) 
					values.add(new Double((double)val));

				perfHT.put(clientOld,values);
			}
		}
            
		// Pass two: users with launches but no tracked login. For example, 2 launches, 1 terminate
		// and no logout give [1,0,0,0,2,1,0,0]; any logout sets the first value to 0.
		Enumeration e = ICAAppLaunchesHash.keys();
		while(e.hasMoreElements())
		{
			client = (String)e.nextElement();
			if(!(totalUserLoginHash.containsKey(client)))
			{
				// counted as one login unless the user has logged out
				int totalLogin = 1;
				int logout = 0;
				int terminates = 0;
				int launch = 0;
				int val= 0;
				
				Hashtable launchesHash = (Hashtable)ICAAppLaunchesHash.get(client);
				if((launchesHash!=null)&&(launchesHash.size()>0))
				{
					launch = launchesHash.size();
				}
				Hashtable terminatesHash = (Hashtable)ICAAppTerminatesHash.get(client);	
				if((terminatesHash!=null)&&(terminatesHash.size()>0))
				{	
					terminates = terminatesHash.size();
				}
				if(logoutHash.containsKey(client))
				{
					Hashtable logoutMapObj= (Hashtable)logoutHash.get(client);
					if((logoutMapObj!=null)&&(logoutMapObj.size()>0))
					{
						logout = logoutMapObj.size();
						totalLogin = 0;
					}
				}
				values = new ArrayList();
				values.add(new Double((double)totalLogin));
				values.add(new Double((double)val));
				values.add(new Double((double)val));
				values.add(new Double((double)val));
				values.add(new Double((double)launch));
				values.add(new Double((double)terminates));
				values.add(new Double((double)val));
				values.add(new Double((double)logout));
				if(measureCount == 9) 
					values.add(new Double((double)val));

				perfHT.put(client,values);
			}
		}
		// Pass three: users with terminates but neither a tracked login nor an entry in
		// ICAAppLaunchesHash, so their launch count is 0.
		Enumeration e2 = ICAAppTerminatesHash.keys();
		while(e2.hasMoreElements())
		{
			client = (String)e2.nextElement();
			if(!(totalUserLoginHash.containsKey(client)))
			{
				if(!(ICAAppLaunchesHash.containsKey(client)))
				{
					// counted as one login unless the user has logged out
					int totalLogin = 1;
					int logout = 0;
					int terminates = 0;
					int val=0;
					
					Hashtable terminatesHash = (Hashtable)ICAAppTerminatesHash.get(client);
					if((terminatesHash!=null)&&(terminatesHash.size()>0))
					{	
						terminates = terminatesHash.size();
					}
					if(logoutHash.containsKey(client))
					{
						Hashtable logoutMapObj= (Hashtable)logoutHash.get(client);
						if((logoutMapObj!=null)&&(logoutMapObj.size()>0))
						{
							logout = logoutMapObj.size();
							totalLogin = 0;
						}
					}
					values = new ArrayList();
					values.add(new Double((double)totalLogin));
					values.add(new Double((double)val));
					values.add(new Double((double)val));
					values.add(new Double((double)val));
					values.add(new Double((double)val));
					values.add(new Double((double)terminates));
					values.add(new Double((double)val));
					values.add(new Double((double)logout));
					if(measureCount == 9) 
						values.add(new Double((double)val));

					perfHT.put(client,values);
				}
			}
		}
		int logout = 0;
		int terminates = 0;
		int launch = 0;
		
		// Pass four: every tracked user, replacing any entry an earlier pass made for them.
		Enumeration e12 = totalUserLoginHash.keys();		
		while(e12.hasMoreElements())
		{
			logout = 0;
			terminates = 0;
			launch = 0;
			
			int ICALoginCount = 0;
			int AgentLoginCount = 0;
			int nonICALoginCount = 0;
			int AAALoginCount = 0;
			client = (String)e12.nextElement();
			
			ArrayList temp = (ArrayList)totalUserLoginHash.get(client);
			// Logged-out session ids are dropped from the persistent list, iterating backward so
			// that remove(i) does not shift items not yet visited. A list that is already empty at
			// the start of this call removes the user. A fully logged-out user is therefore still
			// reported once and dropped on the next call.
			if((temp!=null)&&(temp.size()>0))                
			{
				if(logoutHash.containsKey(client))
				{
					Hashtable logoutMapObj= (Hashtable)logoutHash.get(client);
					if((logoutMapObj!=null)&&(logoutMapObj.size()>0))
					{
						logout = logoutMapObj.size();
						// drop the sessions that have logged out
						for(int i=temp.size()-1;i>=0;i--)
						{
							String value = (String)temp.get(i);
							if(logoutMapObj.containsKey(value))
								temp.remove(i);
						}
					}
				}
			}
			else
				totalUserLoginHash.remove(client);
		
			// Counts come from the login maps already pruned by compareSession, so they count
			// sessions still open; for example, 2 open ICA sessions and 1 open AAA session give a
			// total of 3.
			Hashtable countHash = (Hashtable)ICALoginHash.get(client);
			if((countHash!=null)&&(countHash.size()>0))
			{
				ICALoginCount = countHash.size();
			}
			
			countHash = (Hashtable)AgentLoginHash.get(client);
			if((countHash!=null)&&(countHash.size()>0))
			{
				AgentLoginCount = countHash.size();
			}

			countHash = (Hashtable)nonICALoginHash.get(client);
			if((countHash!=null)&&(countHash.size()>0))                 
			{
				nonICALoginCount = countHash.size();
			}

			countHash = (Hashtable)AAALoginHash.get(client);
			if((countHash!=null)&&(countHash.size()>0))	
			{
				AAALoginCount = countHash.size();
			}

			countHash = (Hashtable)ICAAppLaunchesHash.get(client);
			if((countHash!=null)&&(countHash.size()>0))
			{
				launch = countHash.size();
			}

			countHash = (Hashtable)ICAAppTerminatesHash.get(client);
			if((countHash!=null)&&(countHash.size()>0))
			{
				terminates = countHash.size();
			}
			int TotalLogin = ICALoginCount+nonICALoginCount+AAALoginCount+AgentLoginCount;
			int resAccessDeniedCount = 0;
			values = new ArrayList();
			values.add(new Double((double)TotalLogin));
			values.add(new Double((double)ICALoginCount));
			values.add(new Double((double)nonICALoginCount));
			values.add(new Double((double)AAALoginCount));
			values.add(new Double((double)launch));
			values.add(new Double((double)terminates));
			values.add(new Double((double)resAccessDeniedCount)); //ResourceAccessDenied count
			values.add(new Double((double)logout));
			if(measureCount == 9) 
				values.add(new Double((double)AgentLoginCount));
				
			perfHT.put(client,values);
		}
		//now upload all measures
		
		Enumeration mhash = perfHT.keys();
		String temp = "";
		
		while (mhash.hasMoreElements())
		{
			temp = (String)mhash.nextElement();
			addNewMeasure(temp,(ArrayList)perfHT.get(temp));
		}
    }

	/**
	 * Replaces every occurrence of replace in actual; for example, replace("\"a\"b", "\"", "")
	 * gives "ab". The search text must not be empty, because indexOf("") is 0 and the loop would
	 * never advance.
	 */
	private String replace(String actual,String replace,String replaceWith)
	{
		StringBuffer sb = new StringBuffer();
		
		int replacelen = replace.length();
		while(actual.indexOf(replace)>-1)
		{
			sb.append(actual.substring(0,actual.indexOf(replace))+replaceWith);
			int idx = actual.indexOf(replace);
			actual = actual.substring(idx+replacelen,actual.length());
		}
		if(actual.length()>0) sb.append(actual);
		return sb.toString();
	}
	/**
	 * Runs the test once from the command line with the given arguments; computeMeasures does not
	 * read the empty Hashtable.
	 */
	public static void main(String[] args)
	{
		Hashtable hashTable = new Hashtable();
		NSUsersTest testObject = new NSUsersTest(args);
		testObject.computeMeasures(hashTable);
	}	
}
