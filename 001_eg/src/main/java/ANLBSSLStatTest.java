/*
 * Opens an SSH shell with JSch and sends the enable command, the enable password and "show
 * statistics ssl". It writes the raw output to a log file under the install directory, then reads
 * that file back as lines and parses each site's block of connection and session statistics into
 * seven values. The call chain is computeMeasures, then executeCLICommands (getChannel,
 * getSession, connect, sendCommands, readChannelOutput), then readDataFromLog. The session and
 * channel fields are reused across calls while still connected. preHash holds the previous call's
 * values, so six of the seven reported values are differences between consecutive runs.
 */
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* Collects per-site SSL connection and session statistics over an SSH CLI session.
*
*/
public class ANLBSSLStatTest extends GenericTest
{
	String userName = "";
	String password = "";
	String portNumber = "";
	int port;
	String enPassword = "";
	Session session;
	ChannelShell channel;
	
	/**
	 * Used only when getDiff is called with isByte true; every call in this file passes false.
	 */
	protected static final double BYTES_TO_MB = 1024 * 1024;
	private static String outputFilePath = null;
	File tmpFile = null;
	ArrayList preList = new ArrayList();
	/**
	 * Per-site lists from the last run that parsed any site, keyed by site name without quotes;
	 * they are the baseline for the differences.
	 */
	private Hashtable preHash = new Hashtable();

	
	/**
	 * The port is parsed here with Integer.parseInt, so a missing or non-numeric ssh_port throws
	 * from the constructor. Seven measures match the seven values built per site.
	 */
	public ANLBSSLStatTest(String[] args)
	{
		super(args);
		userName = getValueForParam("ssh_userName");
		password = getValueForParam("ssh_password");
		enPassword = getValueForParam("ssh_enable_Password");
		portNumber = getValueForParam("ssh_port");
		port = Integer.parseInt(portNumber);
		isNewDynamicInfoTest = true; 
		setMeasureCount(7);
		
	}
	

	public void computeMeasures(Hashtable params)
	{
		
		// The same path is rebuilt in readDataFromLog, so the file written by readChannelOutput is
		// the one read back.
		outputFilePath = com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/" + reportingName + "_ANLBSSLStatTestLog";
		tmpFile = new File(outputFilePath);

		Hashtable domainHash = new Hashtable();
		ArrayList attrList = null;
		
		try
		{
			// With no target host the method returns before any SSH work, so nothing is reported
			// for this run.
			if(targetHost == null || targetHost.equals(""))
			{
				return;				
			}
			// An empty or "None" enable password becomes empty, so sendCommands sends a blank line
			// after "en".
			if(enPassword == null || enPassword.equals("") || enPassword.equals("None"))
			{
				enPassword = "";
			}			
			ArrayList cliCommands = new ArrayList(); 
			cliCommands.add("en");
			cliCommands.add("show statistics ssl");
			executeCLICommands(cliCommands);
			// The file is only complete once readChannelOutput sees the channel close, so the read
			// has to follow executeCLICommands.
			ArrayList dataList = readDataFromLog();
			String myLine = "";
			String key = "";
				
			if (dataList != null && dataList.size() > 0)
			{
				for (int i = 0; i < dataList.size(); i++)
				{
					myLine = (String) dataList.get(i);
					
					if (myLine != null && myLine.trim().length() > 0)
					{
						myLine = myLine.trim();
						
						if(myLine.trim().startsWith("SSL Connection Statistics for"))
						{
							key = "" ;
							// -5 marks a value that was not found or could not be parsed, and it
							// is reported as such.
							double openSSLConns = -5;
							double acceptedSSLConn = -5;
							double requestedSSLConn = -5;
							double sslSesResumed = -5;
							double sslSesResumable = -5;
							double sslSesMiss = -5;
							double sslConnRRate = -5;
							
							String parseLine = myLine;
							StringTokenizer st = new StringTokenizer(parseLine);
							// Only a header of exactly five whitespace tokens is parsed, so a
							// quoted site name that contains spaces leaves the key empty and the
							// block is dropped at the put below.
							if (st.countTokens() == 5)
							{
								//SSL Connection Statistics for "<site>"
								String s1 = st.nextToken();//SSL
								String s2 = st.nextToken();//Connection
								String s3 = st.nextToken();//Statistics
								String s4 = st.nextToken();//for
								String s5 = st.nextToken();//"<site>"

								String ss = s1+" "+s2+" "+s3+" "+s4;
								
								if(ss!= null && ss.trim().equals("SSL Connection Statistics for"))
								{
									key = s5;
								}
								
								String s = "-5";
								// lineAt returns null past the end of the list, so lookahead near
								// the end of the output cannot go out of range.
								String line_1 = lineAt(dataList, i + 1);
								String line_2 = lineAt(dataList, i + 2);
								String line_3 = lineAt(dataList, i + 3);
								String line_4 = lineAt(dataList, i + 4);
								String line_5 = lineAt(dataList, i + 5);
								
								String line_6 = s;
								String line_7 = s;
								String line_8 = s;
								
								// Lines i+1 to i+4 hold the connection values. The session header
								// is expected at i+5, or at i+6 when one extra line sits between
								// the blocks, and the three session values follow the header. If
								// neither position holds the header, the check below fails and all
								// seven values stay -5.
								if(line_5 != null && line_5.trim().length() > 0 && line_5.trim().startsWith("SSL Session Statistics for"))
								{
									System.out.println("SSl index1");
									line_6 = lineAt(dataList, i + 6);
									line_7 = lineAt(dataList, i + 7);
									line_8 = lineAt(dataList, i + 8);
								}
								else
								{
									System.out.println("SSl index2");
									line_5 = lineAt(dataList, i + 6);
									if(line_5 != null && line_5.length() > 0 && line_5.trim().startsWith("SSL Session Statistics for"))
									{
										line_6 = lineAt(dataList, i + 7);
										line_7 = lineAt(dataList, i + 8);
										line_8 = lineAt(dataList, i + 9);
									}
									
								}
								if(line_5 != null && line_5.trim().length() > 0 && line_5.trim().startsWith("SSL Session Statistics for"))
								{
									String tempstr = "";
									st = new StringTokenizer(line_5);
									// The loop runs at most once, because the five tokens are
									// consumed on the first pass; tempstr ends up with the site
									// token of the session header.
									while (st.countTokens() == 5)
									{
										String str1 = st.nextToken();// SSL
										String str2 = st.nextToken();// Session
										String str3 = st.nextToken();// Statistics
										String str4 = st.nextToken();// for
										String str5 = st.nextToken();// "<site>"
										tempstr = str5;
									}
									// The values are parsed only when the session header names the
									// same site as the connection header; both tokens still carry
									// their quotes here.
									if(tempstr != null && tempstr.trim().length()> 0 && tempstr.trim().equals(key))
									{
										if(line_1 != null && line_1.trim().length() > 0)
										{
											// With mode 2 and count 2, splitData returns two parts
											// only for a line with exactly one colon. For example,
											// "Open SSL connections: 12" gives "Open SSL
											// connections" and " 12", which parses to 12.0.
											attrList = splitData(line_1, ":", 2, 2);
											if (attrList != null && attrList.size() == 2)
											{
												String currLhs  = (String)attrList.get(0);
												String currRhs  = (String)attrList.get(1);

												if(currLhs != null && currLhs.trim().equals("Open SSL connections"))
												{
													openSSLConns = changeMyType(currRhs, 1);
												}
											}
										}
										
										if(line_2 != null && line_2.trim().length() > 0)
										{
											attrList = splitData(line_2, ":", 2, 2);
											// The size > 0 check is equivalent to size == 2,
											// because splitData with count 2 returns either zero
											// or two elements.
											if (attrList != null && attrList.size() > 0)
											{
												String currLhs  = (String)attrList.get(0);
												String currRhs  = (String)attrList.get(1);
												
												if(currLhs != null && currLhs.trim().equals("Accepted SSL connections"))
												{
													acceptedSSLConn = changeMyType(currRhs, 1);
												}
											}
										}
										if(line_3 != null && line_3.trim().length() > 0)
										{
											attrList = splitData(line_3, ":", 2, 2);
											if (attrList != null && attrList.size() > 0)
											{
												String currLhs  = (String)attrList.get(0);
												String currRhs  = (String)attrList.get(1);
												
												if(currLhs != null && currLhs.trim().equals("Requested SSL connections"))
												{
													requestedSSLConn = changeMyType(currRhs, 1);
												}
												
											}
										}
										if(line_4 != null && line_4.trim().length() > 0)
										{
											attrList = splitData(line_4, ":", 2, 2);
											if (attrList != null && attrList.size() > 0)
											{
												String currLhs  = (String)attrList.get(0);
												String currRhs  = (String)attrList.get(1);
												
												// For example, "5 minutes requested rate: 3
												// connections/sec" has the right side " 3
												// connections/sec"; its two tokens yield 3.0 from
												// the first.
												if(currLhs != null && currLhs.trim().equals("5 minutes requested rate") && currRhs != null && currRhs.trim().endsWith("connections/sec"))
												{
													StringTokenizer st1 = new StringTokenizer(currRhs);
													if(st1.countTokens() == 2)
													{
														String a = st1.nextToken();
														String b = st1.nextToken();
														
														sslConnRRate = changeMyType(a, 1);
													}
												}											
											}
										}
										if(line_6 != null && line_6.trim().length() > 0)
										{
											attrList = splitData(line_6, ":", 2, 2);
											if (attrList != null && attrList.size() > 0)
											{
												String currLhs  = (String)attrList.get(0);
												String currRhs  = (String)attrList.get(1);
												
												if(currLhs != null && currLhs.trim().equals("Resumed SSL sessions"))
												{
													sslSesResumed = changeMyType(currRhs, 1);
												}		
											}
										}
										if(line_7 != null && line_7.trim().length() > 0)
										{
											attrList = splitData(line_7, ":", 2, 2);
											if (attrList != null && attrList.size() > 0)
											{
												String currLhs  = (String)attrList.get(0);
												String currRhs  = (String)attrList.get(1);
												
												if(currLhs != null && currLhs.trim().equals("Resumable SSL sessions"))
												{
													sslSesResumable = changeMyType(currRhs, 1);
												}											
											}
										}
										if(line_8 != null && line_8.trim().length() > 0)
										{
											attrList = splitData(line_8, ":", 2, 2);
											if (attrList != null && attrList.size() > 0)
											{
												String currLhs  = (String)attrList.get(0);
												String currRhs  = (String)attrList.get(1);
												
												if(currLhs != null && currLhs.trim().equals("Session Misses"))
												{
													sslSesMiss = changeMyType(currRhs, 1);
												}											
											}
										}															
									}
								}
							}
							
							// The order is open, accepted, requested, rate, resumed, resumable,
							// misses; the indexes 0 to 6 used in the reporting loop depend on it.
							ArrayList tempList = new ArrayList();
							
							tempList.add(new Double(openSSLConns));
							tempList.add(new Double(acceptedSSLConn));
							tempList.add(new Double(requestedSSLConn));
							tempList.add(new Double(sslConnRRate));
							tempList.add(new Double(sslSesResumed));
							tempList.add(new Double(sslSesResumable));
							tempList.add(new Double(sslSesMiss));
							
							// Surrounding quotes are stripped, so "\"site1\"" becomes "site1". A
							// later block for the same site overwrites an earlier one in
							// domainHash.
							if(key !=null& key.trim().length()>0 && key.trim().startsWith("\"") && key.trim().endsWith("\""))
							{
								key = key.substring(1);
								key = key.substring(0,key.length()-1);
							}
							if(key != null && key.trim().length() > 0)
							{
								domainHash.put(key, tempList);
							}									
						}
					}
				}
			}
			else
			{
				System.out.println(entity + ",ArrayList size is Empty or less than zero " + cliCommands + ",for host-" + targetHost);
				logToErrorFile("Error",",ArrayList size is Empty or less than zero " + cliCommands + "", ",for hsot-" + targetHost);
			}
			
			if (domainHash != null && !domainHash.isEmpty()
					&& domainHash.size() > 0)
			{
				Enumeration e = domainHash.keys();
				while (e != null && e.hasMoreElements())
				{
					key = (String) e.nextElement();
					ArrayList tempList = (ArrayList) domainHash.get(key);

					// The rate is reported as read, not differenced, so it is a real value even on
					// the first run.
					double sslConnRRate = (Double)tempList.get(3);

					// On the first run, or after runs that parsed nothing, preHash is empty and
					// every value but the rate is reported as -5.
					if(preHash != null && !preHash.isEmpty()&& preHash.size() > 0)
					{
						double openSSLConns = (Double)tempList.get(0);
						double acceptedSSLConn =(Double)tempList.get(1) ;
						double requestedSSLConn =(Double)tempList.get(2) ;

						double sslSesResumed = (Double)tempList.get(4);
						double sslSesResumable = (Double)tempList.get(5);
						double sslSesMiss = (Double)tempList.get(6);
						
						double openSSLConns_pre = -5;
						double acceptedSSLConn_pre = -5;
						double requestedSSLConn_pre = -5;
						double sslSesResumed_pre = -5;
						double sslSesResumable_pre = -5;
						double sslSesMiss_pre = -5;
						
						// A site missing from the previous run keeps its baseline values at -5,
						// and getDiff then returns -5 for them.
						if (preHash.containsKey(key))
						{
								ArrayList prevList = (ArrayList) preHash.get(key);
								
								openSSLConns_pre = (Double) prevList.get(0);
								acceptedSSLConn_pre = (Double) prevList.get(1);
								requestedSSLConn_pre = (Double) prevList.get(2);
								sslSesResumed_pre = (Double) prevList.get(4);	
								sslSesResumable_pre = (Double) prevList.get(5);
								sslSesMiss_pre = (Double) prevList.get(6);
						}
						
						// For example, 150 accepted now against 120 before gives 30; a counter
						// that fell from 100 to 40 gives -5.
						double diffopenSSLConns = getDiff(openSSLConns, openSSLConns_pre, false);
						double diffacceptedSSLConn = getDiff(acceptedSSLConn, acceptedSSLConn_pre, false);
						double diffrequestedSSLConn = getDiff(requestedSSLConn, requestedSSLConn_pre, false);
						double diffsslSesResumed = getDiff(sslSesResumed, sslSesResumed_pre, false);
						double diffsslSesResumable = getDiff(sslSesResumable, sslSesResumable_pre, false);
						double diffsslSesMiss = getDiff(sslSesMiss, sslSesMiss_pre, false);
												
						ArrayList measureList = new ArrayList();
						
						measureList.add(new Double(diffopenSSLConns));
						measureList.add(new Double(diffacceptedSSLConn));
						measureList.add(new Double(diffrequestedSSLConn));
						
						measureList.add(new Double(sslConnRRate));
						
						measureList.add(new Double(diffsslSesResumed));
						measureList.add(new Double(diffsslSesResumable));
						measureList.add(new Double(diffsslSesMiss));
						
						System.out.println(entity+",key1==="+">"+key+","+"measureList1===>"+measureList);
						addNewMeasure(key, measureList);
					}
					else
					{
						ArrayList measureList = new ArrayList();
						
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						
						measureList.add(new Double(sslConnRRate));
						
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						
						System.out.println(entity+",key2==="+">"+key+","+"measureList2===>"+measureList);
						addNewMeasure(key, measureList);
					}
				}
				// The shallow copy becomes the next baseline, which is unaffected because its
				// lists are not changed afterwards. It is replaced only when this run parsed at
				// least one site, so an empty run keeps the older baseline.
				preHash = (Hashtable) domainHash.clone();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",An Exception occur in compute measures:"+e.toString()+",for host-" + targetHost);			
		}		
	}	

	/**
	 * Returns -5 when the previous value is negative (missing) or the current value is below it;
	 * otherwise it returns current minus previous, for example 10 and 4 give 6.
	 */
	private double getDiff(double current, double previous,	boolean isByte) 
	{
		double diff = -5;

		if (previous >= 0 && current >= previous)
		{
			diff = current - previous;
			if (isByte)
				diff = diff / BYTES_TO_MB;
		}

		return diff;
	}

	private String lineAt(ArrayList list, int index)
	{
		return index < list.size() ? (String) list.get(index) : null;
	}

	// mode==1;changeMyType String to Double type
	private double changeMyType(String currRhs, int mode)
	{
		// Only mode 1 parses; any other mode returns -5. Blank or non-numeric text also gives -5,
		// and Double.parseDouble ignores the surrounding whitespace left by splitData.
		double value = -5;
		if (mode == 1)
		{
			try
			{
				if (currRhs != null && currRhs.trim().length() > 0)
				{
					value = Double.parseDouble(currRhs);
				}
				else
				{
					value = -5;					
				}
			}
			catch (Exception e)
			{
				value = -5;
				e.printStackTrace();
				System.out.println(entity+",An Exception occur in changeMyType:"+e.toString()+",for host-" + targetHost);				
			}
		}
		return value;
	}

	// mode1==>spaces,mode2==>with any delimiter
	private ArrayList splitData(String input, String delimiter, int mode,
			int count) 
	{
		// Returns an empty list when the token count differs from count. Mode 1 splits on
		// whitespace and ignores the delimiter; any mode other than 1 or 2 also returns an empty
		// list.
		ArrayList list = new ArrayList();
		try 
		{
			if (mode == 1) 
			{
				StringTokenizer st = new StringTokenizer(input);
				if (st.countTokens() == count) 
				{
					while (st.hasMoreTokens()) 
					{
						list.add(st.nextToken());
					}
				}
			} else if (mode == 2) 
			{
				StringTokenizer st = new StringTokenizer(input, delimiter);
				if (st.countTokens() == count) 
				{
					while (st.hasMoreTokens()) 
					{
						list.add(st.nextToken());
					}
				}
			}	

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			System.out.println(entity+",An Exception occur in splitdata:"+e.toString()+",for host-" + targetHost);
			
		}
		return list;
	} 


	private void executeCLICommands(ArrayList cliCommands)
	{
		try 
		{
			// If connecting fails this can be null; the resulting exceptions are caught inside
			// sendCommands and readChannelOutput.
			ChannelShell channel = getChannel();

			// Sending commands
			System.out.println("Sending commands...");
			sendCommands(channel, cliCommands);

			// read the channel output
			readChannelOutput(channel);

			System.out.println("Finished sending commands!");

		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",An Exception ocurred during executeCLICommands:"+e.toString()+",for host-" + targetHost);			
		}
	}


	private void readChannelOutput(ChannelShell channel)
	{
		
		// Output is decoded with the platform default charset in chunks of up to 5024 bytes, and
		// any earlier capture file is replaced.
		byte[] buffer = new byte[5024];
		BufferedWriter w = null;
		try
		{
			if(tmpFile.exists())
			{
				tmpFile.delete();
			}
			w = new BufferedWriter(new FileWriter(tmpFile));
			InputStream in = channel.getInputStream();

			String line = "";
			// drain all available output before checking whether the channel has closed
			while (true)
			{
				// Available bytes are written before the closed check, so output still buffered
				// when the channel closes reaches the file. When nothing is available and the
				// channel is open, the loop sleeps 100 ms.
				if (in.available() > 0)
				{
					int i = in.read(buffer, 0, 5024);
					if (i >= 0)
					{
						w.write(new String(buffer, 0, i));
						continue;
					}
				}
				if (channel.isClosed())
				{
					w.close();
					return;
				}
				try
				{
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					System.out.println(entity+",Error while reading channel output threadMethod "+ e.toString()+ ",for host-" + targetHost);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",Error while reading channel output: " + e.toString()+ ",for host-" + targetHost);			
		}
	}



	/**
	 * Returns an empty list when the file is missing or unreadable; computeMeasures treats that as
	 * no data and logs it.
	 */
	public ArrayList readDataFromLog()
	{
		ArrayList dataList = new ArrayList();
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(com.eg.EgInstallInfo.getInstallDir()+ "/agent/logs/" + reportingName+ "_ANLBSSLStatTestLog")));
			String currLine = null;
			while ((currLine = br.readLine()) != null)
			{
				dataList.add(currLine);
			}
			br.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",Exception occur in readDataFromLog:" + e.toString() + ",for host-" + targetHost);			
		}
		return dataList;
	}


	
	private void sendCommands(ChannelShell channel, ArrayList cliCommands)
	{
		try
		{
			PrintStream commander = new PrintStream(channel.getOutputStream());
			for (int i = 0; i < cliCommands.size(); i++)
			{
				String myCommand = (String) cliCommands.get(i);
				
				// "en" is followed by the enable password on the next line. Each command gets "\n"
				// plus the line separator from println, so an extra blank line follows it.
				if (myCommand.trim().equals("en"))
				{
					commander.print(myCommand+ "\n");
					commander.println(enPassword+ "\n");	
				}
				else
				{
					commander.println(myCommand + "\n");
				}
			}
			// "exit" is sent after all commands, and flush pushes everything to the channel before
			// reading starts.
			commander.println("exit");
			commander.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",Error while sending commands: "+ e.toString()+ ",for host-" + targetHost);			
		}
	}

	
	private ChannelShell getChannel()
	{
		try 
		{
			// A channel from an earlier call is reused while it is connected; once it has closed,
			// a new shell channel is opened on the session.
			if (channel == null || !channel.isConnected())
			{
				try 
				{
					channel = (ChannelShell) getSession().openChannel("shell");
					// No pseudo-terminal is requested for the shell.
					channel.setPty(false);
					channel.connect();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					System.out.println(entity+",Error while opening channel: "+ e.toString() + ",for host-" + targetHost);					
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			System.out.println(entity+",Exception occur in channel creation,"+ e.toString() + ",for host-" + targetHost);			
		}
		return channel;
	}

	
	private Session getSession()
	{
		try
		{
			// The session is reused across calls while it is connected, and a new one is made only
			// when it is absent or disconnected.
			if (session == null || !session.isConnected())
			{
				session = connect(targetHost, userName, password);
			}			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",Exception occur in session creation:" + e.toString()+ ",for host-" + targetHost);			
		}
		return session;
	}

	
	private Session connect(String hostname, String username, String password)
	{
		JSch jsch = new JSch();
		try 
		{
			// The new session is also stored in the field. If connect fails, that unconnected
			// session is returned, and the next getSession call sees it as disconnected and
			// retries.
			session = jsch.getSession(username, hostname, port);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.setPassword(password);
			System.out.println("Connecting SSH to " + hostname+ " - Please wait for few seconds... ");
			session.connect();
			System.out.println("Connected!");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println(entity+",An Error occurred while connecting to " + hostname + ": " + e);			
		}
		return session;
	}
	

	
	public static void main(String[] args)
	{
    	
		// Runs a single cycle, which has no baseline, so only the rate can be a real value.
		ANLBSSLStatTest bean = new ANLBSSLStatTest(args);
		try
		{
			Hashtable ht = new Hashtable();
			bean.computeMeasures(ht);
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Exception occur in the main method of SSL statistics:"+ e.toString());
		}
		
    }
    
	
}
