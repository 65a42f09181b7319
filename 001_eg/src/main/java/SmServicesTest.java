/*
 * Runs a separate Java program, SmTest, in a child JVM with agent settings taken from the test
 * parameters, and turns what it prints into nine numeric measures. The constructor reads the
 * parameters and fills in defaults for the host, timeout and ports. computeMeasures builds the
 * argument vector with constructCommand, runs it through egutil.getExecOutputLines, parses the
 * key=value lines that follow an SmTest=SmTest marker, and reports the values in a fixed order
 * with addNewMeasure. It also keeps two reason strings in fields that getauthData and getazData
 * read back afterwards.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SmServicesTest extends GenericTest
{
	private EgUtilities 	egutil = EgUtilities.createInstance();
	private String 			s_targetHost = "127.0.0.1";
	private String 			s_authPort = null;
	private String 			s_azPort = null;
	private String 			s_accPort = null;
	private String 			s_adminPort = null;
	private String			s_timeOut = "";
	private String			s_agentName = "";
	private String			s_sharedSecreat = "";
	private String			s_checkResource = " ";
	private String			s_checkOperation = " ";
	private String			s_userName = " ";
	private String			s_passwd = " ";
	private String			s_jarPath = " ";
	/**
	 * Reason texts from the last run. Null means the run gave no reason, printed NOREASON, or
	 * ended without usable output.
	 */
	private String			s_authddData = null;
	private String			s_azddData = null;
	
	public SmServicesTest(String[] args)
	{
		super(args);

		// Nine matches the number of values built in computeMeasures and in sendMinusOne.
		setMeasureCount(9);
		s_timeOut = getValueForParam("timeOut");
		s_authPort = getValueForParam("AuthenticationPort");
		s_azPort = getValueForParam("AuthorizationPort");
		s_accPort = getValueForParam("AccountingPort");
		s_adminPort = getValueForParam("AdminPort");
		s_agentName = getValueForParam("AgentName");
		s_sharedSecreat = getValueForParam("SharedSecreat");
		s_checkResource = getValueForParam("Resource");
		s_checkOperation = getValueForParam("Action");
		s_userName = getValueForParam("username");
		s_passwd = getValueForParam("password");
		s_jarPath = getValueForParam("jarFilePath");

		// targetHost is inherited from GenericTest. When it is null or empty, the loopback address
		// is used.
		if(targetHost != null && targetHost.length() != 0)
			s_targetHost = targetHost;
		else
			s_targetHost = "127.0.0.1";

		// Defaults stay strings because they are passed unchanged as command arguments. For
		// example, a missing AuthenticationPort becomes "44442".
		if(	s_timeOut == null || s_timeOut.length() == 0)
			s_timeOut = "15";

		if(	s_authPort == null || s_authPort.length() == 0)
			s_authPort = "44442";

		if(	s_azPort == null || s_azPort.length() == 0)
			s_azPort = "44443";

		if(	s_accPort == null || s_accPort.length() == 0)
			s_accPort = "44441";

		if(	s_adminPort == null || s_adminPort.length() == 0)
			s_adminPort = "44444";
	}

	public void computeMeasures(Hashtable parameters)
	{
		try
		{
			String[] cmd = constructCommand();

			// This prints the literal null when no command could be built.
			System.out.println(cmd == null ? null : maskSecrets(cmd));

			// Null means a required parameter is empty, the jar is missing or building the command
			// failed. The reasons are cleared so the getters return no stale text, and no measure
			// is added.
			if(cmd == null)
			{
				//Updating the global variable
				s_authddData = null;
				s_azddData = null;

				return;
			}

			// A usable result is a list of two lists: stdout lines first, then stderr lines. Any
			// other shape falls to the branch that adds no measure.
			ArrayList	al_output_error = egutil.getExecOutputLines(cmd);

			if(al_output_error != null && al_output_error.size() == 2)
			{
				ArrayList al_output = (ArrayList)al_output_error.get(0);
				ArrayList al_errors = (ArrayList)al_output_error.get(1);

				//Check for errors from the output
				if(al_errors.size() == 0)
				{
					Hashtable ht_temp = new Hashtable();
					for(int i =0; i < al_output.size(); i++)
					{
						String line = (String)al_output.get(i);
						// Look for the "SmTest=SmTest" marker; the results follow it
						int equalPos = line.indexOf("=");

						if(equalPos != -1)
						{
							String cmdLine = line.substring(0, equalPos);
							String strLine = line.substring(equalPos+1, line.length());
							if(cmdLine.equalsIgnoreCase(strLine) && cmdLine.equalsIgnoreCase("SmTest"))
							{
								// Every line after the marker is scanned. If the marker appears
								// again, the outer loop rescans the later lines, and later values
								// overwrite earlier ones in ht_temp.
								for(int j = i+1; j < al_output.size(); j++)
								{
									// Trimming lets indented lines pass the prefix test.
									String tmpLine = ((String)al_output.get(j)).trim();

									// indexOf == 0 requires the key at the very start, so a
									// UserAzStatus= line never matches AzStatus=. A value that
									// will not parse, such as "AuthStatus=abc", is stored as -1.
									if(tmpLine.indexOf("AuthStatus=") == 0)
									{
										try
										{
											// The Double string constructor parses decimal text,
											// so "AuthStatus=12.5" stores 12.5.
											ht_temp.put("AuthStatus", new Double(tmpLine.substring("AuthStatus=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("AuthStatus", new Double(-1));
										}
									}

									if(tmpLine.indexOf("AzStatus=") == 0)
									{
										try
										{
											ht_temp.put("AzStatus", new Double(tmpLine.substring("AzStatus=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("AzStatus", new Double(-1));
										}
									}

									if(tmpLine.indexOf("AcctStatus=") == 0)
									{
										try
										{
											ht_temp.put("AcctStatus", new Double(tmpLine.substring("AcctStatus=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("AcctStatus", new Double(-1));
										}
									}

									if(tmpLine.indexOf("AdminStatus=") == 0)
									{
										try
										{
											ht_temp.put("AdminStatus", new Double(tmpLine.substring("AdminStatus=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("AdminStatus", new Double(-1));
										}
									}

									if(tmpLine.indexOf("SessLoginTime=") == 0)
									{
										try
										{
											ht_temp.put("SessLoginTime", new Double(tmpLine.substring("SessLoginTime=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("SessLoginTime", new Double(-1));
										}
									}

									if(tmpLine.indexOf("AzCheckTime=") == 0)
									{
										try
										{
											ht_temp.put("AzCheckTime", new Double(tmpLine.substring("AzCheckTime=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("AzCheckTime", new Double(-1));
										}
									}

									if(tmpLine.indexOf("TotalTime=") == 0)
									{
										try
										{
											ht_temp.put("TotalTime", new Double(tmpLine.substring("TotalTime=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("TotalTime", new Double(-1));
										}
									}

									if(tmpLine.indexOf("LoginStatus=") == 0)
									{
										try
										{
											ht_temp.put("LoginStatus", new Double(tmpLine.substring("LoginStatus=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("LoginStatus", new Double(-1));
										}
									}

									if(tmpLine.indexOf("UserAzStatus=") == 0)
									{
										try
										{
											ht_temp.put("UserAzStatus", new Double(tmpLine.substring("UserAzStatus=".length())));
										}
										catch (Exception e)
										{
											ht_temp.put("UserAzStatus", new Double(-1));
										}
									}

									// Following are added to send DD.
									if(tmpLine.indexOf("AuthReason=") == 0)
									{
										// If no AuthReason line appears, s_authddData keeps the
										// value from the previous run.
										String tmpstr = tmpLine.substring("AuthReason=".length());
										if (tmpstr.equals("NOREASON"))
										{
											s_authddData = null;
										}
										else
										{
											s_authddData = tmpstr;
										}
									}

									if(tmpLine.indexOf("AzReason=") == 0)
									{
										String tmpstr = tmpLine.substring("AzReason=".length());
										if (tmpstr.equals("NOREASON"))
										{
											s_azddData = null;
										}
										else
										{
											s_azddData = tmpstr;
										}
									}
								}//end for
							}//end if
						}//end if

					}//end for

					//Create measures and add it to measure
					ArrayList measures = new ArrayList();

					// The output order is fixed and differs from the parse order: AuthStatus,
					// AzStatus, AcctStatus, AdminStatus, LoginStatus, SessLoginTime, UserAzStatus,
					// AzCheckTime, TotalTime. A key that never appeared gives -1.
					Double val = (Double)ht_temp.remove("AuthStatus");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);

					val = (Double)ht_temp.remove("AzStatus");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);

					val = (Double)ht_temp.remove("AcctStatus");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);

					val = (Double)ht_temp.remove("AdminStatus");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);

					val = (Double)ht_temp.remove("LoginStatus");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);

					val = (Double)ht_temp.remove("SessLoginTime");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);

					val = (Double)ht_temp.remove("UserAzStatus");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);

					val = (Double)ht_temp.remove("AzCheckTime");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);
					
					val = (Double)ht_temp.remove("TotalTime");
					if(val == null)
						measures.add(new Double(-1));
					else
						measures.add(val);
					
					// The list always holds nine values here, whatever the output contained.
					addNewMeasure(measures);
				}
				else
				{
					//There are Errors, Dont add measurement. Log the errors and create a -1 measure  
					s_authddData = null;
					s_azddData = null;
					System.out.println("Output error ArrayList object is not empty....");
					System.err.println("SmServicesTest : al_errors is " + al_errors);
					// Any stderr line discards the whole run in favour of nine -1 values.
					sendMinusOne();
				}
			}
			else
			{
				//No usable output, Dont add measurement.
				s_authddData = null;
				s_azddData = null;
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception anywhere in the run or parsing still reports nine -1 values.
			sendMinusOne();
		}
	}

	// Hides the shared secret and password before the command is logged
	private String maskSecrets(String[] cmd)
	{
		String shown = "";
		for (int i = 0; i < cmd.length; i++)
			shown = shown + (cmd[i].equals(s_sharedSecreat) || cmd[i].equals(s_passwd) ? "****" : cmd[i]) + " ";
		return shown;
	}

	/**
	 * Each check below returns null before any file or process work, so computeMeasures adds
	 * nothing while a setting is empty.
	 */
	private String[] constructCommand()
	{
		String command = "";
		String windowsPortion = null;
		ArrayList cmndToExecute = new ArrayList();

		try
		{
			//Check Input parameters so that agent jar (smjavaagentapi.jar) can work properly. 
			if(s_agentName == null || s_agentName.length() == 0)
			{
				return null;
			}
			if(s_sharedSecreat == null || s_sharedSecreat.length() == 0)
			{
				return null;
			}
			if(s_checkResource == null || s_checkResource.length() == 0)
			{
				return null;
			}
			if(s_checkOperation == null || s_checkOperation.length() == 0)
			{
				return null;
			}
			if(s_userName == null || s_userName.length() == 0)
			{
				return null;
			}
			if(s_passwd == null || s_passwd.length() == 0)
			{
				return null;
			}
			if(s_jarPath == null || s_jarPath.length() == 0)
			{
				return null;
			}
			
			//Before constructing the command check whether the JAR file for the agent exists
			File f = new File(s_jarPath+"/"+"smjavaagentapi.jar");

			if(f.exists() == false)
			{
				System.out.println("Jar File for Agent test does not exist.....");
				return null;
			}

			// The OS name from EgAgentTimer picks the branch below. The os.name property only
			// chooses between /dev/null and NUL.
			String OSName = new EgAgentTimer(null, null, null).getOSName();
			String javaHome = System.getProperty("java.home");
			String osName = System.getProperty("os.name");

			// for JVM arguemnts:
			String javaFullVer = System.getProperty("java.version");
			// These are plain string comparisons. "1.7.0_80" is greater than "1.7", so it sets
			// newFlag17 and gets -XX:-CreateMinidumpOnCrash. "1.6.0" counts as newer than "1.6".
			boolean newFlag = ((javaFullVer.compareTo("1.5")) > 0);
			boolean newFlag16 = ((javaFullVer.compareTo("1.6")) > 0);
			boolean newFlag17 = ((javaFullVer.compareTo("1.7")) > 0);
			String ErrorFile = null;
			if(newFlag17){
				ErrorFile = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
				if(osName.toLowerCase().indexOf("win") >= 0){
					ErrorFile = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash" ;
				}				
			}else if (newFlag16){
				ErrorFile = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
				if(osName.toLowerCase().indexOf("win") >= 0){
					ErrorFile = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
				}
			}// java process arguments ends here

			String javaPath = "java";

			if(ErrorFile != null){
				javaPath = javaPath + " "+ErrorFile;
			}

			System.out.println("java path: " + " " + javaHome);

			if(OSName.equalsIgnoreCase("Linux") || OSName.equalsIgnoreCase("Solaris") || OSName.equalsIgnoreCase("AIX") || OSName.equalsIgnoreCase("HPUX"))
			{
				// java_home is java.home cut before its first "jre", ignoring case, else the
				// install directory plus "/". For example, "/opt/app/jre" gives "/opt/app/", so
				// the class path gets "/opt/app/lib/eg_agent.jar".
				String java_home =  egutil.indexOfIgnoreCase(javaHome,"jre") < 0 ? EgInstallInfo.getInstallDir()+"/" : javaHome.substring(0,egutil.indexOfIgnoreCase(javaHome,"jre"));

				// AIX never gets -client, whatever the Java version.
				if(OSName.equalsIgnoreCase("AIX"))
				{
					javaPath = javaHome + "/bin/" + javaPath;
				}
				else if(newFlag)
				{
					javaPath = javaHome + "/bin/" + javaPath + " " +"-client";
				}
				else
				{
					javaPath = javaHome + "/bin/" + javaPath;
				}

				// The class path uses ':' here and ';' in the Windows branch.
				windowsPortion = s_jarPath+"/"+"smjavaagentapi.jar:"+java_home+"lib"+"/"+"eg_agent.jar";

				command = javaPath;
			}
			else if(OSName.startsWith("Windows"))
			{
				String java_home =  egutil.indexOfIgnoreCase(javaHome,"jre") < 0 ? EgInstallInfo.getInstallDir()+"/" : javaHome.substring(0,egutil.indexOfIgnoreCase(javaHome,"jre"));

				boolean flag = true;
				String strClient = EgInstallInfo.getInstallDir()+"/jre/bin/client";
				File clientdir = new File(strClient);

				// -client is added only when the install directory has jre/bin/client.
				if(!clientdir.exists())
				{
					flag = false;
				}

				if(newFlag && flag)
				{
					javaPath = javaHome + "/bin/" + javaPath + " " +"-client";
				}
				else
				{
					javaPath = javaHome +"/bin/"+ javaPath;
				}

				windowsPortion = s_jarPath+"/"+"smjavaagentapi.jar"+";"+java_home+"lib"+"/"+"eg_agent.jar";
				command = javaPath;
			}

			// run with no shell: java.home, the class path and each value are whole arguments
			StringTokenizer st = new StringTokenizer(command.substring(javaHome.length()));
			cmndToExecute.add(javaHome + st.nextToken());
			while (st.hasMoreTokens())
				cmndToExecute.add(st.nextToken());
			// SmTest receives, in this order: timeout, host, auth, authorization, accounting and
			// admin ports, agent name, secret, resource, action, user, password.
			cmndToExecute.addAll(Arrays.asList(new String[] { "-cp", windowsPortion, "SmTest", s_timeOut, s_targetHost, s_authPort,
					s_azPort, s_accPort, s_adminPort, s_agentName, s_sharedSecreat, s_checkResource, s_checkOperation, s_userName,
					s_passwd }));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return (String[]) cmndToExecute.toArray(new String[0]);
	}

	/**
	 * Sends nine -1 values, the same count as setMeasureCount. The reason fields are left for the
	 * caller to clear.
	 */
	private void sendMinusOne()
	{
		ArrayList	al = new ArrayList();

		for(int i = 0; i < 9; i++)
			al.add(new Double(-1));

		addNewMeasure(al);
	}

	/**
	 * Returns the AuthReason text from the most recent run, or null.
	 */
	public String getauthData()
	{
		return s_authddData;
	}

	/**
	 * Returns the AzReason text from the most recent run, or null.
	 */
	public String getazData()
	{
		return s_azddData;
	}

}
