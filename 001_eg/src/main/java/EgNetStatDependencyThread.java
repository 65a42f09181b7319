/*
 * Runs as a background thread that samples the host's TCP connections with the platform's netstat
 * (joined with lsof or rmsock output on some Unix systems), keeps the local/remote endpoint pairs
 * that recur across several samples, and posts them with dependency-component entries to a manager
 * servlet. run() drives everything: on each pass it re-reads timing and on/off switches from ini
 * files and chooses between a settings-triggered round and a periodic rediscovery round. A round
 * calls runNetstatCommand repeatedly and tallies the pairs in a temp ini file, so the sample count
 * survives a restart. Each per-OS parser returns a flat list in which even positions hold local
 * endpoints and odd positions the remote endpoint each one talks to. finalTopoResults,
 * backUpDependencyData and the upload status fields are shared state that run and its helpers fill
 * and that is reset after each upload round.
 */
import com.eg.AgentDiscoveryHelper;
import com.eg.EgLangInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.egurkha.util.IniFile2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs until run() returns, and shares a static parent and a static lock with any other instance
 * of this class.
 */
public class EgNetStatDependencyThread extends Thread
{
	/**
	 * Static, so every instance shares the parent most recently passed to a constructor; run() and
	 * the upload read manager, proxy and address settings from it.
	 */
	private static EgMainAgent parent=null; 
	/**
	 * Manager address this agent reports to, taken from the parent; the upload compares it with
	 * the primary address to choose the URL form.
	 */
	String thisMgrIp, thisMgrPort; 
	/**
	 * Starts equal to this manager and is overwritten from the PRIMARY section when
	 * ClusterSupported is true, which sends the upload to the primary manager.
	 */
	String primaryMgrIp, primaryMgrPort ; 
	/**
	 * Set only in the cluster case; the non-local URL form uses it, while the local form uses
	 * EgInstallInfo.urlPrefix.
	 */
	String primaryMgrUrlPrefix; 
	/**
	 * Static lock object shared by all instances; guards the writes to startWork in
	 * sleepForSomeTime.
	 */
	private static Boolean syncFlag = new Boolean(true);
	/**
	 * Cleared when sleepForSomeTime starts and set again when it ends; if it reads true after a
	 * wake-up, the sleep ends early.
	 */
	private boolean startWork; 
	/**
	 * Number of netstat samples taken in the current round, mirrored to Tmp_Value/CountNetStatCmd
	 * in the temp ini so that a restarted agent resumes the round instead of starting over.
	 */
	private int countNetStatCmd=0; 
	EgUtilities egutil = EgUtilities.createInstance() ; 
	String osName ; 
	/**
	 * Host addresses from the parent; element 0 replaces any 127.x loopback address in reported
	 * endpoints.
	 */
	String[] ipAddresses; 
	/**
	 * Last HTTP status from the upload; set to 200 without uploading when nothing was found, which
	 * ends the retry loop at once.
	 */
	int responseCode ; 
	/**
	 * True for the first round and for every settings-triggered round; such rounds sample every 2
	 * minutes with a 5/5 threshold instead of the configured values. Cleared once a round's
	 * results are uploaded or given up on.
	 */
	boolean veryFirstTime = false ; 
	/**
	 * Set when upload retries ran out within the rediscover period and cleared on a successful
	 * upload; while true, run() skips the short sleep between period checks.
	 */
	boolean isRediscoverPeriodReached = false ; 
	/**
	 * True only when the last upload got HTTP 200; gates copying the sent dependency names into
	 * DEPENDENCY_PREVIOUS.
	 */
	boolean isSuccessfullySent = false ; 
	/**
	 * Failed upload attempts in this round: below 2, a retry waits 5 minutes; from 2 on, it waits
	 * 30 minutes. A value of 2 or more lets the round finish.
	 */
	int contactManagerCount=0 ; 
	/**
	 * Payload for the manager: the local###remote strings that passed the threshold, followed by
	 * one Hashtable from addDependencyDataToResult; cleared after each round.
	 */
	ArrayList finalTopoResults = new ArrayList() ; 
	/**
	 * Dependency component names sent in the current round, each mapped to DONE; written to
	 * DEPENDENCY_PREVIOUS only after a successful upload, so they are not sent again.
	 */
	Hashtable backUpDependencyData = new Hashtable() ; 
	/**
	 * Shared settings reader. run() and the helpers replace it and set it to null after use, which
	 * is why run() reloads it at the top of each pass.
	 */
	IniFile2 agentTestsIni = new IniFile2(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini") ;
	/**
	 * Copies the parent's manager address and port into both the this-manager and the primary
	 * fields; the primary pair may be replaced later from cluster settings.
	 */
	public EgNetStatDependencyThread(EgMainAgent parent)
	{
		this.parent = parent ;
		osName = System.getProperty("os.name"); 
		primaryMgrIp=parent.mgrIp;		// Initialise the primary mgr ip & port
                primaryMgrPort = parent.port ; 
		thisMgrIp=parent.mgrIp;		// Initialise this mgr ip & port
                thisMgrPort = parent.port ; 
	}
	/**
	 * An optional start delay comes first, then an endless loop that decides on each pass whether
	 * to sample now, sleep, or stop. Any exception escaping the loop is printed and ends the
	 * thread.
	 */
	public void run()
	{
		try{	
				// Makes the first round use the quick first-run sampling settings.
				veryFirstTime = true ; 	
				// Read the first time delay . 
				String startDelay = agentTestsIni.getValue("AGENT_SETTINGS","AgentDiscDelay"); 
				// The thread waits before starting only when AgentDiscDelay is set. The wait is
				// that value plus 5 minutes, so 10 gives 15 minutes; a non-numeric value counts as
				// 5, giving 10 minutes.
				if (startDelay != null  && startDelay.length() != 0 )
				{
					long delay=5;
					try
					{
						delay = new Long(startDelay).longValue();
					}
					catch(Exception ex)
	                                {
		                                delay = 5 ; 
	                                }
					finally
	                                {
		                                sleepForSomeTime ((delay + 5) * 60 *1000 );
	                                }
				}

				/*
				* Reset the topology rediscover flag file to "false"
				*/

				String agentDiscEnabledTopoDiscEnabledFlagFilePath = EgInstallInfo.getInstallDir() +sep+"agent"+sep+"logs" +sep+"TopologyRediscover.discover"; 
				String flagTmp = "false" ;
				// The flag file holds the text false or true. Its last line is read into flagValue
				// on every pass, and a settings-triggered round writes true into it when it
				// finishes.
				File etradef = new File(agentDiscEnabledTopoDiscEnabledFlagFilePath);
	                       
	                        try 
	                        {
	                               BufferedWriter bufWriteRead = new BufferedWriter(new FileWriter(etradef));
	                               bufWriteRead.write(flagTmp); 
	                               bufWriteRead.close();
	                        } 
	                        catch (IOException e) 
	                        {
	                                e.printStackTrace();
	                        }

				// runCount is 1 at the start of every rediscover period, and on such a pass
				// firsttime is reset. Passes still inside the period and triggered rounds
				// increment it; periodic rounds set it back to 1.
				int runCount=1 ; 
				
				while(true)
				{
					// Reloaded on each pass because the helpers leave the field null, and so that
					// edited settings take effect without a restart.
					agentTestsIni = new IniFile2(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini") ;
					if ( runCount == 1) 
						firsttime = System.currentTimeMillis();
					boolean start = false ; 
					boolean doDiscover = false ;
					// The discovery helper ini holds the console switches and the UpdatedTime
					// stamp that triggers an immediate round.
					IniFile agentDiscoveryIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_DiscoveryHelper.ini") ;
					String agentDiscEnabled = agentDiscoveryIni.getValue("DISCOVERY_SETTINGS","AgentDiscoveryEnabled");
					String topoDiscEnabled = agentDiscoveryIni.getValue("DISCOVERY_SETTINGS", "TopologyDiscoveryEnabled");
					// When topology discovery is disabled, reset the flag file to "false"
					if( topoDiscEnabled !=null && topoDiscEnabled.equalsIgnoreCase("false") && etradef !=null && etradef.exists() )
					{
						try
						{
							etradef.delete();
							String flgt = "false" ; 
							File etradef1 = new File(agentDiscEnabledTopoDiscEnabledFlagFilePath);
							BufferedWriter bw1 = new BufferedWriter(new FileWriter(etradef1));
		                               
							bw1.write(flgt); 
							bw1.close();
						}catch(IOException e)
						{
							e.printStackTrace(); 
						}
					}

					// Takes the last line of the flag file; a missing file counts as false.
					String flagValue = ""; 
					if (etradef!=null && etradef.exists() )
					{
						try
						{
							BufferedReader bufReadRead = new BufferedReader(new FileReader(etradef));
                                		        String text ="";
		                                    	while (( text = bufReadRead.readLine())!=null)
		                                    	{
								flagValue = text ; 
							}
							bufReadRead.close();
                        			}catch(IOException e)
	                                	{
        	                                	e.printStackTrace();
	                        	        }
					}
					else
					{
						flagValue = "false" ;
					}

					// Measured from firsttime, so it restarts with each new rediscover period.
					long elapsedTime = System.currentTimeMillis() - firsttime ;
					String topoTime = agentTestsIni.getValue("AGENT_SETTINGS","TopoReDiscoverPeriod"); 
					// Without a rediscover period the thread logs the problem and returns, which
					// ends discovery for good.
					if( topoTime == null || topoTime.length() == 0 )
					{
						parent.logToErrorFile("ERROR","EgNetStatDependencyThread","Something went wrong in"+EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");
						parent.logToErrorFile("ERROR","EgNetStatDependencyThread","Stopping T O P O L O G Y   D I S C O V E R Y"); 

						return ;

					}
					try{
						// TopoReDiscoverPeriod is in minutes, so 360 becomes 21600000 ms; a
						// non-numeric value falls back to that same 21600000 ms.
						rediscoverTime = Integer.parseInt(topoTime)*60*1000 ; 
					}catch(Exception ex)
					{
						rediscoverTime = 21600000 ; 
					}

					boolean discoveryRunValueChangedNow = false ; 
			
					// UpdatedTime is compared with the stamp seen on the previous pass to detect a
					// settings change.
					String updatedTriggerTime = agentDiscoveryIni.getValue("DISCOVERY_SETTINGS","UpdatedTime"); 

					// Changes made in the console take effect immediately. 
					if( !updateTime.equals(updatedTriggerTime) && agentDiscEnabled.equalsIgnoreCase("true") && topoDiscEnabled.equalsIgnoreCase("true"))
					{
						discoveryRunValueChangedNow=true ; 
						flagValue = "false" ;
					}

					// Stored even when discovery is disabled, so a change seen while disabled does
					// not trigger a round later. Because updateTime starts at 0, the first pass
					// counts any other stamp as a change.
					updateTime = updatedTriggerTime ;

					// A triggered round takes priority over the period check. flagValue is false
					// here whenever a change was seen, because the branch above forces it.
					if ( discoveryRunValueChangedNow == true  && agentDiscEnabled.equalsIgnoreCase("true") && topoDiscEnabled.equalsIgnoreCase("true") && flagValue.equalsIgnoreCase("false"))
					{	
						doDiscover = true ; 
					}
					else if ( elapsedTime < rediscoverTime ) // Not yet time to rediscover, so sleep for the short sleep period and return to top of while loop.
					{
					
						// Sleeps AgentDiscoveryShortSleepPeriod minutes (5 by default or on a bad
						// value) and then rechecks; after a round whose uploads ran out, this
						// sleep is skipped.
						if( ! isRediscoverPeriodReached )
						{
							String shortSleepTime = agentTestsIni.getValue("AGENT_SETTINGS","AgentDiscoveryShortSleepPeriod");
							long sleepTime = 5*60*1000 ; 
							if ( shortSleepTime != null && shortSleepTime.length() > 0 )
							{
								try
								{
									sleepTime = Integer.parseInt(shortSleepTime) * 60 * 1000L ;
								}catch(Exception ex){} 
							}
							agentTestsIni = null ;
							sleepForSomeTime(sleepTime);

						}
						runCount++ ; 
					}
					else if ( elapsedTime >= rediscoverTime )
					{
						// The rediscover period has elapsed, so a periodic round starts.
						start = true ; 
					}
				
					if ( doDiscover || start )	
					{
						agentTestsIni = new IniFile2(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini") ;

						// Defaults in minutes for the sampling interval, the minimum sightings,
						// the number of samples and the rediscover period. This local
						// rediscoverTime hides the field of the same name, which stays in
						// milliseconds.
						long frequency = 60 ; 
						long sendfrequencytpmgr = 5 ; 
						long sendfrequencytpmgrmax = 5 ; 
						long rediscoverTime =360 ; 
					
						boolean agentDisc = false ; 
						boolean topoDisc = false ; 
						responseCode = 0 ; 
						ipAddresses = parent.ipAddresses; 
				
						try
						{
							// A triggered round takes the switch from the discovery helper ini, a
							// periodic round from AgentDiscover in the tests ini. Boolean parsing
							// enables it only for "true" in any letter case.
							String agentDiscFlag = "" ; 
							if ( doDiscover == true )
								agentDiscFlag = agentDiscEnabled ; 
							else if ( start == true ) 
								agentDiscFlag = agentTestsIni.getValue("AGENT_SETTINGS","AgentDiscover"); 
	
							if ( agentDiscFlag != null && agentDiscFlag.length() > 0 )
								agentDisc = new Boolean(agentDiscFlag).booleanValue() ;
						}catch(Exception ex)
						{
							agentDisc = false ; 
						}	
				
						try
						{
							// Same choice of source for the topology switch; TopoDiscoveryEnabled
							// is the key for periodic rounds.
							String topoDiscEnabledFlag = "" ; 
							if ( doDiscover == true )
								topoDiscEnabledFlag = topoDiscEnabled ; 
							else if( start == true )
								topoDiscEnabledFlag =agentTestsIni.getValue("AGENT_SETTINGS","TopoDiscoveryEnabled"); 
							if ( topoDiscEnabledFlag != null && topoDiscEnabledFlag.length() > 0 )
								topoDisc = new Boolean(topoDiscEnabledFlag).booleanValue() ;
						}catch(Exception ex)
						{
							topoDisc = false ; 
						}	


						String clusterSupported = agentTestsIni.getValue("MANAGER_SETTINGS","ClusterSupported");
						// In a cluster, the upload goes to the PRIMARY manager named in the tests
						// ini rather than to the parent's manager.
						if( clusterSupported !=null  && clusterSupported.equals("true") )
						{
							primaryMgrIp = agentTestsIni.getValue("PRIMARY","Ip");
			                                primaryMgrPort = agentTestsIni.getValue("PRIMARY","Port");
			                                primaryMgrUrlPrefix= agentTestsIni.getValue("PRIMARY","urlPrefix");
						}
				
						// Both switches must be on; otherwise the pass skips sampling and only
						// updates runCount.
						if ((agentDisc == true) && (topoDisc == true))
						{
							System.out.println("~~~~~~~~~~~~~~~~~~~~~~Netstat Discovery is started at "+new Date()+" ~~~~~~~~~~~~~~~~~~~~~") ; 
			
							// Temp ini in agent/logs that stores the sightings per connection, the
							// sample counter and the names of dependency components already sent;
							// it persists between rounds and across restarts.
							IniFile2 embEgIni = new IniFile2(EgInstallInfo.getInstallDir()+"/agent/logs/eg_topoTemp.ini" , true); 
				
							if (doDiscover)
								veryFirstTime = true ; // A run triggered by a settings change uses the first-run frequencies
							
							if ( veryFirstTime )
							{
								// First-run values: one sample every 2 minutes, 5 samples in all,
								// and a pair must appear in all 5 to be kept.
								frequency = 2 ; 
								sendfrequencytpmgr = 5 ;
								sendfrequencytpmgrmax = 5 ; 
							}
							else
							{
	
								String topodiscoveryfrequency = agentTestsIni.getValue("AGENT_SETTINGS","TopoDiscoveryFrequency"); 
								if ( topodiscoveryfrequency != null && topodiscoveryfrequency.length() > 0 )
								{
									try
									{
										frequency = new Long(topodiscoveryfrequency).longValue() ;
									}catch(Exception ex)
									{
										frequency = 60 ; 
									}
								}
				
								// TopoDiscoverySendFreqeuncy has the form min/max: 3/8 takes 8
								// samples and keeps pairs seen in at least 3. Reversed values are
								// swapped, so 8/3 behaves like 3/8; a value without a slash, or
								// with non-numbers, gives 5/5.
								String sendfrequencytomgr = agentTestsIni.getValue("AGENT_SETTINGS","TopoDiscoverySendFreqeuncy"); 
								if( sendfrequencytomgr != null && sendfrequencytomgr.length() > 0 )
								{
									try
									{
										String minsend = sendfrequencytomgr.substring(0,sendfrequencytomgr.indexOf("/")); 
										String maxsend = sendfrequencytomgr.substring(sendfrequencytomgr.indexOf("/")+1);
										sendfrequencytpmgr = new Long(minsend).longValue(); 
										sendfrequencytpmgrmax = new Long(maxsend).longValue(); 
										if ( sendfrequencytpmgr != sendfrequencytpmgrmax ) // User selected not equal values
										{
											if (sendfrequencytpmgr>sendfrequencytpmgrmax)
											{
												long tmp = sendfrequencytpmgr ; 
												sendfrequencytpmgr = sendfrequencytpmgrmax ; 
												sendfrequencytpmgrmax =tmp ; 
											}
										}
									}catch(Exception ex)
									{
										sendfrequencytpmgr = 5 ;
										sendfrequencytpmgrmax = 5 ; 
									}
								}

							}

							// Read in minutes for the upload retry window; the millisecond field
							// used by the period check was set earlier in the pass.
							String reDisc = agentTestsIni.getValue("AGENT_SETTINGS","TopoReDiscoverPeriod"); 
							agentTestsIni = null ; 
							if ( reDisc != null && reDisc.length() > 0 )
							{
								try
								{
									rediscoverTime = new Long(reDisc).longValue() ; 
								}catch(Exception ex)
								{
									rediscoverTime = 360 ; 
								}
							}
							
							// Resumes a sampling round interrupted by a restart; a stored count at
							// or above the current maximum starts a fresh round.
							String netstatCnt = embEgIni.getValue("Tmp_Value","CountNetStatCmd");
							if ( netstatCnt == null || netstatCnt.length() == 0 )
								countNetStatCmd = 0 ; 
							else
								countNetStatCmd = new Integer(netstatCnt).intValue() ; 
							if ( countNetStatCmd >= sendfrequencytpmgrmax )
								countNetStatCmd = 0 ;

							// Each pass takes one sample, adds one to the Topo_Disc counter of
							// each reported pair, stores the sample count, saves, and sleeps
							// frequency minutes. For example, 8 samples at 60 minutes take about 8
							// hours.
							while ((countNetStatCmd < sendfrequencytpmgrmax ) && (topoDisc==true) && (agentDisc==true))
							{
								
								ArrayList netstatdata = runNetstatCommand();

								// Pairs are read two entries at a time; a pair reported twice in
								// one sample counts twice.
								if (netstatdata!=null && netstatdata.size()>0)
								{
									for (int ns=0; ns < netstatdata.size(); ns+=2)
									{
										String local = (String)netstatdata.get(ns);
										String remote = (String)netstatdata.get(ns+1);
										String subject = "Topo_Disc"; 
										// The key is local###remote; a missing or non-numeric
										// stored count starts from 0.
										String value = embEgIni.getValue(subject,local+"###"+remote);
										int tmp = 0;
										try{
												if (value!=null && value.length() > 0){
													tmp = Integer.parseInt(value);
												}
												else
													tmp = 0;
				
										}catch(Exception ex)
										{
											tmp = 0 ;
										}
										embEgIni.setValue(subject,local+"###"+remote,Integer.toString(tmp+1));
									}// for ns = 0   
								}// if netstatdata !=null or > 0 
										
					
								countNetStatCmd++;
								embEgIni.setValue("Tmp_Value","CountNetStatCmd",Integer.toString(countNetStatCmd));
				
								embEgIni.saveFile();
								sleepForSomeTime(frequency*60*1000);
								
							} //while 
							// Each line reads key=count. A pair whose count reaches the minimum,
							// such as 3 of 8 samples, is kept, and its addresses are resolved into
							// the IP/host table sent with the upload.
							String ret[] = embEgIni.getLinesUnderSubject("Topo_Disc");
							if ( ret != null && ret.length > 0 ){
								for(int l =0 ; l < ret.length ; l++)
								{
									StringTokenizer stToken = new StringTokenizer(ret[l],"=");
									String conn = stToken.nextToken();
									String cnt = stToken.nextToken(); 
									try{
										if (Integer.parseInt(cnt)>=sendfrequencytpmgr){
											finalTopoResults.add(conn);
											prepareIpHostMap(conn);
										}
									}catch(Exception ex){}
								}// for 
								System.out.println("Established Connections:"+finalTopoResults);
								long timet =0 ; 
								long tmp1 = 5*60*1000 ;
								long tmp2 = 30*60*1000 ;
								// Appends the dependency table after the pairs, so the list can be
								// non-empty even when no pair qualified.
								addDependencyDataToResult();
								// Empty only when no pair qualified and there are no new
								// dependency entries; the round then finishes without contacting
								// the manager.
								if ( finalTopoResults.size() == 0 ) 
								{
									// means , no connections found with those PID's.
									responseCode = 200 ; 
									contactManagerCount = 2 ; // we should not contact manager. 
								}
								// Two failed uploads are each retried after 5 minutes. Later
								// failures are retried after 30 minutes each, as long as the total
								// added wait timet is below the rediscover period. With 360
								// minutes, timet goes 10, 40, ... 340, 370, and the next failure
								// abandons the round.
								while(true)
								{
									if( responseCode != 200 )
									{
										uploadTopoDiscoveryData();
									
										if ( responseCode != 200 )
										{
											if ( contactManagerCount < 2 )
											{
												sleepForSomeTime (tmp1);
												timet += tmp1 ; 
												contactManagerCount++; 
												continue;
											}
											else if ( timet < rediscoverTime*60*1000 )
											{
												 timet += tmp2 ; 
												 sleepForSomeTime(tmp2);
												 contactManagerCount++; 
												 continue;
											}
											else
												isRediscoverPeriodReached = true ;
										}
										else{
											isRediscoverPeriodReached = false ; 
										}
									}
				
									// Reached after a success, or when attempts are exhausted or
									// skipped. Clears the sightings so the next round counts from
									// zero, and records the sent dependency names only on success.
									if ((isSuccessfullySent==true) || ( contactManagerCount>=2))
									{
										embEgIni.deleteSubject("Topo_Disc");
										if (isSuccessfullySent==true && (backUpDependencyData!=null && backUpDependencyData.size() > 0 ))
										{
											Set ks = backUpDependencyData.keySet() ; 
											for (Iterator i = ks.iterator() ; i.hasNext() ; )
											{
											String key = (String)i.next();
									                embEgIni.setValue("DEPENDENCY_PREVIOUS", key, (String)backUpDependencyData.get(key)) ; 
									         	}
										}
										embEgIni.saveFile();
										backUpDependencyData.clear();
										finalTopoResults.clear();
										contactManagerCount = 0 ; 
										if( veryFirstTime ) 
											veryFirstTime =false; 
										break;
									}
									break;
								}
							}// if ret !=null or > 0 
							// The counter is reset even if no pair was recorded, so the next round
							// starts a full set of samples.
							countNetStatCmd = 0 ;
							embEgIni.setValue("Tmp_Value","CountNetStatCmd",Integer.toString(countNetStatCmd));
							embEgIni.saveFile();
							System.out.println("~~~~~~~~~~~~~~~~~~~~~ Netstat Discovery Completed at  "+new Date()+" ~~~~~~~~~~~~~~~~~~~~~") ; 

							// If discovery is done set the flag to true ,so that next time only IF the discover ini is updated , we should again run the discovery
							if (doDiscover == true && etradef !=null && etradef.exists() )
							{
								// After a triggered round, the flag file is rewritten as true.
								try
								{
									etradef.delete();
									String flgt = "true" ;
									File etradef1 = new File(agentDiscEnabledTopoDiscEnabledFlagFilePath);
									BufferedWriter bw1 = new BufferedWriter(new FileWriter(etradef1));
									bw1.write(flgt);
									bw1.close();
								}catch(IOException e)
								{
									e.printStackTrace();
								}
							}
		
						}// if agentDisc && topoDisc 	
		
					} // if doDiscover || start	

					// A triggered round leaves the current period running; a periodic round sets
					// runCount to 1, so the next pass restarts the period clock.
					if ( doDiscover == true )
						runCount++ ;
					if ( start == true )
						runCount =1 ;
				}// while true
                }catch(Exception e)
                {
                        System.out.println("Exception Occured in EgNetStatDependencyThread.run():"+e.toString());
                        e.printStackTrace();
                }

	}
	/**
	 * Start time, in ms, of the current rediscover period; set on passes where runCount is 1.
	 */
	public long firsttime ; 	
	/**
	 * Rediscover period in ms, used by the period check in run(); the sampling block has its own
	 * minutes-based local of the same name.
	 */
	public long rediscoverTime ;  
	/**
	 * Chooses the parser by os.name: exactly Windows 2000 gets its own parser, and other Windows
	 * names get the -abno parser. An unlisted OS gets an empty list, so nothing is counted.
	 */
	private ArrayList runNetstatCommand()
	{
		ArrayList netstatdata = null ;

		if ( osName.startsWith("Windows") && (! osName.equalsIgnoreCase("Windows 2000") ))
			netstatdata = runWindowsNetstat();
		else if ( osName.equalsIgnoreCase("Windows 2000"))
			netstatdata = runWindows2000Netstat();
		else if (osName.equalsIgnoreCase("Linux"))
			netstatdata = runLinuxNetstat();
		else if (osName.equalsIgnoreCase("SunOS"))
			netstatdata = runSolarisNetstat(); 
		else if (osName.equalsIgnoreCase("AIX"))
			netstatdata = runAixNetstat(); 
		else if(osName.equalsIgnoreCase("HP-UX"))
			netstatdata = runHpUxNetstat(); 
		else
			netstatdata = new ArrayList(); 

		return netstatdata ; 
	}// runNetstatCommand() 
	
	/**
	 * Collects the DEPENDENCY_COMPONENTS entries of the discover ini in agent/config that are not
	 * yet listed under DEPENDENCY_PREVIOUS in the temp ini, and appends them to finalTopoResults
	 * in a Hashtable under AGENT_DEPENDENCY_COMPONENTS. The chosen names also go into
	 * backUpDependencyData, so run() can mark them as sent after a successful upload.
	 */
	private void addDependencyDataToResult()
	{
		try
                {
                        IniFile disIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_discover.ini", false);
                        IniFile embEgIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/logs/eg_topoTemp.ini", false);
                        Hashtable res = new Hashtable ();
			String variables[] =null ; 
                                {
						variables = disIni.getLinesUnderSubject("DEPENDENCY_COMPONENTS") ;
						if ( variables != null )
						{
							// Names already sent successfully in earlier rounds; their entries are
							// skipped.
							Vector vec = embEgIni.getVariables("DEPENDENCY_PREVIOUS",true) ;
							ArrayList transformedDependencyData = new ArrayList() ; 
							for(int d =0 ; d < variables.length;d++)
							{	String data = variables[d];
								StringTokenizer stToken = new StringTokenizer(data,"=");
								// Only name=value lines are used, and the whole line is sent
								// unchanged.
								if (stToken.countTokens() != 2)
									continue ; 
								String nme = stToken.nextToken();
							        stToken.nextToken(); 

								if (vec != null && vec.contains(nme))
									continue ; 
								transformedDependencyData.add(data);
								backUpDependencyData.put(nme, "DONE") ;
								}// d
							if (transformedDependencyData.size()>0)
								res.put("AGENT_DEPENDENCY_COMPONENTS", transformedDependencyData); 
						}
					

                        }
			int size =finalTopoResults.size() ;
                        // The table is added when it has entries or when pairs exist, so with
                        // pairs present even an empty table goes last in the list.
                        if (res.size()>0 || (size>0)){
                                finalTopoResults.add(res);
                        }

                }catch(Exception ex)
                {
                        System.out.println("Exception in addDependencyDataToResult...... ");
                        ex.printStackTrace();
                }

	}
	
	/**
	 * Posts finalTopoResults and then the IP/host table as two serialized objects in one request
	 * body, so the receiver must read them in that order. The outcome is left in responseCode and
	 * isSuccessfullySent for run()'s retry loop.
	 */
	private void uploadTopoDiscoveryData()
	{
		URL url=null;
		HttpURLConnection con = null ;
		try
		{
			// When the primary is this manager, the URL joins EgInstallInfo.urlPrefix directly
			// with //; otherwise it uses the cluster urlPrefix followed by ://.
			if (primaryMgrIp.equalsIgnoreCase(thisMgrIp))
				url = new URL(EgInstallInfo.urlPrefix+"//"+thisMgrIp+":"+thisMgrPort+"/final/servlet/com.eg.TopologyDiscoveryServlet");
			else
				url = new URL(primaryMgrUrlPrefix+"://"+primaryMgrIp+":"+primaryMgrPort+"/final/servlet/com.eg.TopologyDiscoveryServlet");
		}
                catch(MalformedURLException e)
                {
                        // A malformed URL leaves url null; opening the connection below then
                        // throws, and the final catch reports the manager as not contacted.
                        e.printStackTrace();
			System.out.println("Exception Occured in EgNetStatDependencyThread.uploadTopoDiscoveryData() in creating URL:"+e);
                }

		try{

			// Uses the parent's HTTP proxy when one is set; a missing or non-numeric proxy port
			// becomes 0.
			if (parent.isProxySet)
                        {
                                int iproxyPort = 0;
                                try
                                {
                                        if(parent.proxyPort != null)
						iproxyPort = Integer.parseInt(parent.proxyPort.trim());
                                }
                                catch ( Exception e){}
	
		                        InetSocketAddress addr = new InetSocketAddress(parent.proxyHost,iproxyPort);
		                        Proxy httpProxy = new Proxy(Proxy.Type.HTTP,addr);
	                                con = (HttpURLConnection)url.openConnection(httpProxy);
				
                        }
                        else
                        {
                                con = (HttpURLConnection)url.openConnection();
                        }
	
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type","application/octet-stream");
		        String buf = ""+0 ;
			con.setRequestProperty("Content-length",buf);

			ObjectOutputStream dos = new ObjectOutputStream(con.getOutputStream());
			dos.writeObject(finalTopoResults);
			/*
			* Now send the IP and Host Name table 
			*/
			Hashtable ipHostNameTable = AgentDiscoveryHelper.getIpHostTable(); 
			dos.writeObject(ipHostNameTable);
			dos.flush();
			dos.close();
			con.connect();
			new com.eg.ConnectionThread(con,false);
			// Only status 200 counts as sent; any other code keeps run() retrying.
			responseCode = con.getResponseCode();
			isSuccessfullySent = (responseCode == 200) ;
		
		}catch(Exception e)
		{
			// On failure, responseCode keeps the value it had before this call, which is 0 on the
			// first attempt of a round.
			System.out.println("Manager could not be contacted..."); 
			isSuccessfullySent = false ;
		}
	
	} // uploadTopoDiscoveryData()
	
	/**
	 * Sleeps until the given number of ms has passed, in chunks kept between
	 * EgAgentCommon.minimumSleep and maxSleep. The remainder is recomputed from the target time
	 * after each chunk, so interrupts do not shorten the total; because no chunk is shorter than
	 * minimumSleep, the last one can overshoot the target.
	 */
	private void sleepForSomeTime(long rediscoverTime)
        {
                long when = System.currentTimeMillis() + rediscoverTime ;
                synchronized(syncFlag)
                {
                        startWork = false;
                }
                while(rediscoverTime > 0)
                {
                        if (rediscoverTime < EgAgentCommon.minimumSleep)
                                rediscoverTime = EgAgentCommon.minimumSleep;
                        else if (rediscoverTime > EgAgentCommon.maxSleep)
                                rediscoverTime = EgAgentCommon.maxSleep;

                        try
                        {
                                Thread.sleep (rediscoverTime);
                        }catch(InterruptedException ex)
                        {/*ignore*/ }

                        // The sleep ends early only when startWork reads true after a chunk.
                        if (startWork)
                                return;

                        // Zero or negative once the target time is reached, which ends the loop.
                        rediscoverTime = when - System.currentTimeMillis();
                }
                synchronized(syncFlag)
                {
                        startWork = true;
                }
        }//sleepForSomeTime();

	/**
	 * Platform path separator, used only to build the flag file path in run().
	 */
	String sep = System.getProperty("file.separator");
 
	/**
	 * Looks up a process name in EXCLUDE_PROCESS of the tests ini, re-read on every call; only a
	 * value of Y, in any case, excludes it. A null or empty name is never excluded, and read
	 * errors are printed and count as not excluded.
	 */
	private boolean excludeProcess(String pName)
	{
		boolean exclude = false ; 
		if (pName  == null || pName.length()==0)
			return exclude ; 
		try
                {
			// Replaces the shared agentTestsIni field and sets it to null afterwards.
			agentTestsIni = new IniFile2(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");

                        String value = agentTestsIni.getValue("EXCLUDE_PROCESS",pName);
			agentTestsIni = null ; 
                        if (value!=null && value.length()>0)
                        {
                                if (value.equalsIgnoreCase("Y"))
                                        exclude =  true ;
                        }
		}catch(Exception e)
                {
                        System.out.println("Exception Occured in EgNetStatDependencyThread.excludeProcess():"+e.toString());
                        e.printStackTrace();
                }
                return exclude ;

	}

	/**
	 * Same lookup for an IP address in EXCLUDE_IPS; it runs once or twice per netstat line, and
	 * each call re-reads the file.
	 */
	private boolean excludeIp(String ip)
        {
                boolean exclude = false ;
                try
                {
			agentTestsIni = new IniFile2(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini");
                        String value = agentTestsIni.getValue("EXCLUDE_IPS",ip);
			agentTestsIni = null ; 
                        if (value!=null && value.length()>0)
                        {
                                if (value.equalsIgnoreCase("Y"))
                                        exclude =  true ;
                        }
                }catch(Exception e)
		{
			System.out.println("Exception Occured in EgNetStatDependencyThread.Exclude_IP():"+e.toString());
			e.printStackTrace(); 
		}
                return exclude ;
        }

	private ArrayList runSolarisNetstat()
	{
		ArrayList netstat = new ArrayList () ; 
		String netstatCommand = "netstat -anP tcp -f inet | grep \"ESTABLISHED\"" ; 
		String lsofCommand =  "sudo "+ EgInstallInfo.getInstallDir()+"/bin/sol_lsof.sh" ; 

		ArrayList netstatData = egutil.getCommandOutputLines(netstatCommand); 
		ArrayList lsofData = egutil.getCommandOutputLines(lsofCommand); 

		// If plain sudo produced nothing, the script is retried through sudo at /usr/bin or
		// /usr/local/bin; with neither present, nothing can be matched and the result is empty.
		if ( lsofData == null || lsofData.size() <= 0 )
                {
                        if(new File("/usr/bin/sudo").exists())
                        {
                                lsofCommand =  "/usr/bin/sudo "+ EgInstallInfo.getInstallDir()+"/bin/sol_lsof.sh" ;
                                lsofData = egutil.getCommandOutputLines(lsofCommand);
                        }
                        else if(new File("/usr/local/bin/sudo").exists())
                        {
                                lsofCommand =  "/usr/local/bin/sudo "+ EgInstallInfo.getInstallDir()+"/bin/sol_lsof.sh" ;
                                lsofData = egutil.getCommandOutputLines(lsofCommand);
                        }
                        else
                        {
                                System.out.println(" sudo not found in /usr/bin (or) /usr/local/bin ");
                                lsofData = new ArrayList() ;
                        }
                }


		Hashtable listeningconn = new Hashtable() ;
		Hashtable establishedconn = new Hashtable() ;
	

		for(int i=0 ; i < lsofData.size() ; i++)
		{
			String line = (String)lsofData.get(i) ;
			int index = line.indexOf("LISTEN");
			int index1 = line.indexOf("ESTABLISHED");
			// index > 0 needs LISTEN after the first character; a line with both states is treated
			// as listening.
			if ( index > 0 )
			{
				// Listening socket: <command>:<host> = <address>:<port> = ...
				StringTokenizer stToken = new StringTokenizer(line,"=");
				if ( stToken.countTokens() != 3 ) continue; 
				String local = stToken.nextToken(); 
				String remote = stToken.nextToken(); 
				// host is everything after the first colon of the first field, the same key the
				// established map stores, so the two maps can be joined.
				String host =local.substring(local.indexOf(":")+1);  
				// Ports are kept only when numeric, as strings, without duplicates per host.
				String port = remote.substring(remote.lastIndexOf(":")+1);
				boolean isPortNumber = false ; 
				try{
					Integer.parseInt(port); 
					isPortNumber = true; 
				}
				catch(Exception ex){}
				if (isPortNumber)
				{
					if ( listeningconn.containsKey(host))
					{
						ArrayList arr = (ArrayList)listeningconn.get(host); 
						if (! arr.contains(port))
						{
							arr.add(port);
							listeningconn.put(host,arr);
						}
					}
					else
					{
						ArrayList arr = new ArrayList() ; 
						arr.add(port);
						listeningconn.put(host,arr); 
					}
				}
			}
			else if ( index1 > 0 )
			{
				// Established socket: <command>:<host> = <local>-><remote> = ...
				StringTokenizer stToken = new StringTokenizer(line,"=");
                                if ( stToken.countTokens() != 3 )continue; // skip lines not in the expected format
				String local = stToken.nextToken() ; 
				String remote = stToken.nextToken();
				String local1 = local.substring(local.indexOf(":")+1); // remove the command name.  
				// Keyed by the remote endpoint, so netstat's remote host:port can find its owners.
				String remote1 = remote.substring(remote.lastIndexOf(">")+1); // remove the -Greater than Symbol. 
				if ( establishedconn.containsKey(remote1))
		                {
                		        ArrayList arr = (ArrayList)establishedconn.get(remote1);
		                        if (! arr.contains(local1))
                		        {
		                                arr.add(local1);
                		                establishedconn.put(remote1,arr);
		                        }
		                }
                		else
		                {
                		        ArrayList arr = new ArrayList() ;
		                        arr.add(local1);
                		        establishedconn.put(remote1,arr);
		                }

			}
		
		}
	
		for(int n =0 ; n < netstatData.size(); n++)
		{
			String line = (String)netstatData.get(n) ; 
			StringTokenizer stToken = new StringTokenizer(line); 
			if ( stToken.countTokens() != 7 ) continue; // This is for handling of ipv6 , to avoid the StringArrayOutOfBounds Exception 
			String local = stToken.nextToken() ;
			String remote = stToken.nextToken(); 
			// Skip ipv6 entries
			int der = local.indexOf("::");
			int rer = remote.indexOf("::");
			if ( der > -1 || rer > -1 ) continue ; 
			String lhosttmp = local.substring(0,local.lastIndexOf(".")) ; 
			String rhosttmp = remote.substring(0,remote.lastIndexOf(".")) ;

			if ( excludeIp(lhosttmp) || excludeIp(rhosttmp))
				continue ; 
			String rport=remote.substring(remote.lastIndexOf(".")+1);
			// Rebuilt as host:port to match the lsof remote form used as the map key.
			String conn = rhosttmp+":"+rport; 
			String lhost = lhosttmp; 
			String rhost = rhosttmp; 
			// Loopback addresses are reported as the agent's first address.
			if ( lhost.startsWith("127.")) lhost = ipAddresses[0];
			if ( rhost.startsWith("127.")) rhost = ipAddresses[0];
			if (establishedconn.containsKey(conn))
			{
				ArrayList hArr = (ArrayList)establishedconn.get(conn);
				for(int h =0  ; h <hArr.size() ; h++)
				{
				
					String hString = (String)hArr.get(h) ; 
					
					if ( listeningconn.containsKey(hString))
					{
						ArrayList lArr = (ArrayList)listeningconn.get(hString); 
						for (int a =0 ; a < lArr.size() ; a++)
						{
							String lstn = (String)lArr.get(a); 
						 netstat.add(lhost+":"+lstn);
							netstat.add(rhost+":"+rport);
						}// for a 

					}//if ( listeningconn.containsKey(hString))
				}//for (int h =0 ; h < hArr.size() ; h++)
			}//if establishedconn.containsKey(conn)
					
		}// for n 

		return netstat ; 

	}//runSolarisNetstat()


	/**
	 * Matches plain netstat -an output with rmsock output that names the process holding each TCP
	 * socket, both reshaped by awk into lines of the form ladd:... state:... fadd:.... Listening
	 * sockets give process-to-port lists. Each established socket is reported with its own local
	 * port when that port is listening, or otherwise once per listening port of the same process.
	 */
	private ArrayList runAixNetstat()
        {
		String aixNetstatCommand;
		String netstatCommand;
		netstatCommand="netstat -an | grep \"tcp\" | awk '{print \"echo ladd:\"$4\" state:\"$6\" fadd:\"$5\"\"}' | ksh";
		aixNetstatCommand="netstat -Aan | grep \"tcp\" | awk '{print \"echo ladd:\"$5\" state:\"$7\" fadd:\"$6\"; rmsock \"$1\" tcpcb\"}' | ksh";

		// rmsock output containing this text makes the method rerun through sudo with
		// aix_netstat.sh, using the same absolute sudo fallbacks as the other Unix parsers.
		String errorStr = "error in opening" ; 
                ArrayList netstatData = egutil.getCommandOutputLines(netstatCommand);
		ArrayList aixNetStatData = egutil.getCommandOutputLines(aixNetstatCommand);
		boolean sudorun= false ; 
		for ( int i =0 ; i < aixNetStatData.size() ; i++ )
		{
			String line = (String)aixNetStatData.get(i) ; 
			if ( line != null && line.indexOf(errorStr) > -1)
			{
				sudorun = true; 
				break; 
			}
		}

		if ( sudorun )
		{
			aixNetstatCommand = "sudo " + EgInstallInfo.getInstallDir()+"/bin/aix_netstat.sh";
			aixNetStatData = egutil.getCommandOutputLines(aixNetstatCommand); 
			if ( aixNetStatData == null || aixNetStatData.size() <= 0 )
			{
				if( new File("/usr/bin/sudo").exists()) 
                        	{
                                	aixNetstatCommand =   "/usr/bin/sudo "+ EgInstallInfo.getInstallDir()+"/bin/aix_netstat.sh";
	                                aixNetStatData = egutil.getCommandOutputLines(aixNetstatCommand);
        	                }
                	        else if(new File("/usr/local/bin/sudo").exists())
	                        {
        	                        aixNetstatCommand =   "/usr/local/bin/sudo "+ EgInstallInfo.getInstallDir()+"/bin/aix_netstat.sh";
                	                aixNetStatData = egutil.getCommandOutputLines(aixNetstatCommand);
                        	}
	                        else
        	                {
                	                System.out.println(" sudo not found in /usr/bin/sudo (or) /usr/local/bin ");
                        	        aixNetStatData = new ArrayList() ;
	                        }
			}
		}

		ArrayList aixnetstatdata = new ArrayList(); 
		 Hashtable pidportess= new Hashtable(); 
		ArrayList udplports = new ArrayList () ; 
		String heldter = "held by proccess" ; 
		try
		{
		// The rmsock output alternates an address line with the line naming the holding process,
		// so entries are read two at a time.
		for(int r =0 ; r < aixNetStatData.size() ; r+=2 )
		{
			String data = (String)aixNetStatData.get(r) ; 
			String procName = (String)aixNetStatData.get(r+1) ; 
			if ((data.indexOf("LISTEN")!=-1) || (data.indexOf("ESTABLISHED")!=-1))
			{

			boolean listening = false ; 
			boolean established = false; 
			if ( data.indexOf("LISTEN")> 0 ) listening= true; 
			else if (data.indexOf("ESTABLISHED")> 0 ) established = true ; 
			// A line equal to a plain netstat line is used directly. Listening sockets record
			// their port under the process name that follows "held by proccess", or under "-" when
			// none is given.
			if ( netstatData.contains(data))
			{
				if ( listening)
				{
					String processName ="-"; 
					int prInd = procName.indexOf(heldter);
					if ( prInd> 0 )
					{
						processName = procName.substring(prInd+heldter.length()).trim(); 
					}
					StringTokenizer stToken = new StringTokenizer(data);
					if (stToken.countTokens()!=3) continue;
					String add = stToken.nextToken() ; 
					// add has the form ladd:address.port, so the port follows the last dot.
					String pt=add.substring(add.lastIndexOf(".")+1);
					udplports.add(pt);
					if( pidportess.containsKey(processName))
					{
						ArrayList listin = (ArrayList)pidportess.get(processName); 
						listin.add(pt);
						pidportess.put(processName,listin); 
					}
					else
					{
						ArrayList listin = new ArrayList () ;
						listin.add(pt);
						pidportess.put(processName,listin);
					}
				}
				else if (established)
				{
					aixnetstatdata.add(data+"###"+procName);
				}	
			}// if 
			else // Line differs from the netstat output, match it by its tokens
			{
				// Otherwise the method looks for a plain netstat line that holds all three fields
				// and uses it in its place; the port still comes from the rmsock line's first
				// field.
				StringTokenizer stToken0 = new StringTokenizer(data);
				if (stToken0.countTokens()!=3) continue;
				String t1 = stToken0.nextToken() ; 
				String t2 = stToken0.nextToken() ; 
				String t3 = stToken0.nextToken() ; 
				for(int i =0 ; i < netstatData.size() ;i++)
				{
					String d = (String)netstatData.get(i) ; 
					if ( d.indexOf(t1)>= 0 && d.indexOf(t2) > 0 && d.indexOf(t3)>0)
					{
					if ( listening)
			                {
                        			String processName ="-";
			                        int prInd = procName.indexOf(heldter);
                        			if ( prInd> 0 )
			                        {
                        	        	        processName = procName.substring(prInd+heldter.length()).trim();
	                                	}
        	                        StringTokenizer stToken = new StringTokenizer(d);
                	                if (stToken.countTokens()!=3) continue;
					stToken.nextToken() ;
                        	        String add = t1;
	                                String pt=add.substring(add.lastIndexOf(".")+1);
                	                udplports.add(pt);
        	        	        if( pidportess.containsKey(processName))
                	        	{
                                	        ArrayList listin = (ArrayList)pidportess.get(processName);
	                                        listin.add(pt);
        	                                pidportess.put(processName,listin);
                	                }
                        	        else
	                                {
        	                                ArrayList listin = new ArrayList () ;
                	                        listin.add(pt);
                        	                pidportess.put(processName,listin);
	                                }
        	                }// if listening
                	        else if (established)
                        	{
                                	aixnetstatdata.add(d+"###"+procName);
	                        }

					}
				}// for i 	
				
			}
			}// if LISTEN or ESTABLISH 		

		} // for r
		}catch (Exception ex){
			System.out.println("Exception Occured while parsing netstat output....");
			ex.printStackTrace();
		}

		  ArrayList out = new ArrayList () ; 
		for(int w =0 ; w < aixnetstatdata.size() ;w++ )
		{
			String nstatDr = (String)aixnetstatdata.get(w) ; 
			// StringTokenizer treats each # as a delimiter, which splits the entry back into the
			// address line and the process line.
			StringTokenizer str = new StringTokenizer(nstatDr,"###");
			if ( str.countTokens()!=2) continue ; 
			String data = str.nextToken(); 
			String procName = str.nextToken(); 
			// ladd lies between "ladd:" and "state", and fadd is everything after "fadd:":
			// ladd:10.0.0.5.40000 state:ESTABLISHED fadd:10.0.0.9.1521 gives 10.0.0.5.40000 and
			// 10.0.0.9.1521.
			String ladd = data.substring(data.indexOf("ladd:")+5,data.indexOf("state")).trim();
		        String fadd = data.substring(data.indexOf("fadd:")+5);
			String process = "-" ;
			int procInd = procName .indexOf("held by proccess") ; 
			if ( procInd > 0 )
			{
				// 16 is the length of the text "held by proccess".
				process = procName.substring(procName.indexOf("held by proccess")+16).trim(); 
			}
			
			int er1 = ladd.indexOf("::");
                        int er2 = fadd.indexOf("::");
			int mart = ladd.lastIndexOf(".") ; 
			int mart2 = fadd.lastIndexOf(".");
                        if ( er1 > 0 || er2 > 0 ) continue ;

			if (( mart > 0 ) && ( mart2 > 0 ))
			{
			
				String lstAdd = ladd.substring(0,mart);
				String lPort = ladd.substring(mart+1);
				String fgadd =  fadd.substring(0,mart2);
				String fPort = fadd.substring(mart2+1);
				if ( ipAddresses != null && ipAddresses.length > 0 )
				{
					if ( lstAdd.startsWith("127."))
						lstAdd = ipAddresses[0];
					if ( fgadd.startsWith("127."))
						fgadd = ipAddresses[0] ;
				}
				
				// A listening local port means this process accepts the connection, so the pair
				// keeps its own ports; a socket whose two ends are equal is dropped.
				if( udplports.contains(lPort)) 
				{
					
					if( ! lstAdd.equals(fgadd) || ! lPort.equals(fPort) )
					{
						out.add(lstAdd+":"+lPort);
						out.add(fgadd+":"+fPort); 
					}
				}// if udplports 
				else
				{
					ArrayList list = (ArrayList)pidportess.get(process);
					if ( list != null )
					{
						for(int x =0 ; x < list.size() ; x++)
						{
							String port =(String) list.get(x); 
							if( ! lstAdd.equals(fgadd) || ! port.equals(fPort) )
							{
								out.add(lstAdd+":"+port); 
								out.add(fgadd+":"+fPort);
							}
							
						}
					}
				}
			
			}// if mart
			
		}//for w 	

		return out ;

	}//runAIXNetstat() 


	/**
	 * Same approach as the Solaris parser, using hpux_lsof.sh. Netstat lines must start with tcp
	 * and have six fields, and the local and remote addresses in fields four and five are written
	 * as host.port.
	 */
	private ArrayList runHpUxNetstat()
	{
		ArrayList netstat = new ArrayList () ; 
		String netstatCommand = "netstat -an | grep \"ESTABLISHED\"";
		String lsofCommand = "sudo "+EgInstallInfo.getInstallDir()+ "/bin/hpux_lsof.sh"; 
		
		ArrayList netStatData = egutil.getCommandOutputLines(netstatCommand);
		
		ArrayList lsofData = egutil.getCommandOutputLines(lsofCommand);

		if(lsofData == null || lsofData.size()<=0)
                {
                        if(new File("/usr/bin/sudo").exists()) 
                        {
                                lsofCommand =   "/usr/bin/sudo "+EgInstallInfo.getInstallDir()+ "/bin/hpux_lsof.sh";
                                lsofData = egutil.getCommandOutputLines(lsofCommand);
                        }
                        else if(new File("/usr/local/bin/sudo").exists())
                        {
                                lsofCommand =   "/usr/local/bin/sudo "+EgInstallInfo.getInstallDir()+ "/bin/hpux_lsof.sh";
                                lsofData = egutil.getCommandOutputLines(lsofCommand);
                        }
                        else
                        {
                                System.out.println(" sudo not found in /usr/bin (or) /usr/local/bin ");
                                lsofData = new ArrayList() ;
                        }
                }


                Hashtable listeningconn = new Hashtable() ;
                Hashtable establishedconn = new Hashtable() ;


                for(int i=0 ; i < lsofData.size() ; i++)
                {
                        String line = (String)lsofData.get(i) ;
                        int index = line.indexOf("LISTEN");
                        int index1 = line.indexOf("ESTABLISHED");
				
                        if ( index > 0 )
                        {
                                // Listening socket: <command>:<host> = <address>:<port> = ...
                                StringTokenizer stToken = new StringTokenizer(line,"=");
                                if ( stToken.countTokens() != 3 ) continue;
                                String local = stToken.nextToken();
                                String remote = stToken.nextToken();
                                String host =local.substring(local.indexOf(":")+1);
                                String port = remote.substring(remote.lastIndexOf(":")+1);
                                boolean isPortNumber = false ;
                                try{
                                        Integer.parseInt(port);
                                        isPortNumber = true;
                                }
                                catch(Exception ex){}
                                if (isPortNumber)
                                {
                                        if ( listeningconn.containsKey(host))
                                        {
                                                ArrayList arr = (ArrayList)listeningconn.get(host);
                                                if (! arr.contains(port))
                                                {
                                                        arr.add(port);
                                                        listeningconn.put(host,arr);
                                                }
                                        }
                                        else
                                        {
                                                ArrayList arr = new ArrayList() ;
                                                arr.add(port);
                                                listeningconn.put(host,arr);
                                        }
                                }
                        }
                        else if ( index1 > 0 )
                        {
                                // Established socket: <command>:<host> = <local>-><remote> = ...
                                StringTokenizer stToken = new StringTokenizer(line,"=");
                                if ( stToken.countTokens() != 3 )continue; // skip lines not in the expected format
                                String local = stToken.nextToken() ;
                                String remote = stToken.nextToken();
	                        String local1 = local.substring(local.indexOf(":")+1); // remove the command name.
                                String remote1 = remote.substring(remote.lastIndexOf(">")+1); // remove the -Greater than Symbol.
                                if ( establishedconn.containsKey(remote1))
                                {
                                        ArrayList arr = (ArrayList)establishedconn.get(remote1);
                                        if (! arr.contains(local1))
                                        {
                                                arr.add(local1);
                                                establishedconn.put(remote1,arr);
                                        }
                                }
                                else
                                {
                                        ArrayList arr = new ArrayList() ;
                                        arr.add(local1);
                                        establishedconn.put(remote1,arr);
                                }

                        }

                }

		for(int n =0 ; n < netStatData.size(); n++)
		{	
                	String line = (String)netStatData.get(n) ;
			if( line != null )
			{
                	if ( ! line.startsWith ("tcp")) continue ; 
                        StringTokenizer stToken = new StringTokenizer(line);
                        if ( stToken.countTokens() != 6 ) continue; 
			stToken.nextToken() ; 
			stToken.nextToken() ; 
			stToken.nextToken() ; 
                       	String local = stToken.nextToken() ;
                       	String remote = stToken.nextToken(); 
			
			int der = local.indexOf("::");
			int rer = remote.indexOf("::");
			if ( der > -1 || rer > -1 ) continue ;
			String lhosttmp = local.substring(0,local.lastIndexOf(".")) ;
                        String rhosttmp = remote.substring(0,remote.lastIndexOf(".")) ;

                        if ( excludeIp(lhosttmp) || excludeIp(rhosttmp))
                                continue ;
                        String rport=remote.substring(remote.lastIndexOf(".")+1);
                        String conn = rhosttmp+":"+rport;
                        String lhost = lhosttmp;
                        String rhost = rhosttmp;
                        if ( lhost.startsWith("127.")) lhost = ipAddresses[0];
                        if ( rhost.startsWith("127.")) rhost = ipAddresses[0];
                        if (establishedconn.containsKey(conn))
                        {
                                ArrayList hArr = (ArrayList)establishedconn.get(conn);
                                for(int h =0  ; h <hArr.size() ; h++)
                                {

                                        String hString = (String)hArr.get(h) ;

                                        if ( listeningconn.containsKey(hString))
                                        {
                                                ArrayList lArr = (ArrayList)listeningconn.get(hString);
                                                for (int a =0 ; a < lArr.size() ; a++)
                                                {
                                                        String lstn = (String)lArr.get(a);
                               			        netstat.add(lhost+":"+lstn);
                                                	netstat.add(rhost+":"+rport);
                                                }// for a

                                        }//if ( listeningconn.containsKey(hString))
                                }//for (int h =0 ; h < hArr.size() ; h++)
                        }//if establishedconn.containsKey(conn)

			} //line != null
                }// for n

		return netstat ; 

	} //runHpUXNetstat() 
 
	private ArrayList runLinuxNetstat()
	{
		// netstat -tnpa lines have seven fields: protocol, receive and send queues, local address,
		// foreign address, state, and PID/program, which serves as the process key.
		String commandNetstatTnpa ="netstat -tnpa | grep \"tcp\""; 
		ArrayList data = new ArrayList();
		ArrayList netStatData = egutil.getCommandOutputLines(commandNetstatTnpa);
		if ( netStatData != null )
		{
			ArrayList listeningArray = new ArrayList (); 
			Hashtable pidport= new Hashtable(); 
			/*
			* first parse for Listening 
			*/	
			for(int u =0 ; u < netStatData.size() ; u++ )
			{
				String netstatd = (String)netStatData.get(u) ; 
				StringTokenizer q = new StringTokenizer(netstatd) ; 
				if ( q.countTokens() != 7 ) continue ; 
				q.nextToken() ;
				q.nextToken() ;
				q.nextToken() ;
				String la = q.nextToken() ;
				String ra =  q.nextToken() ;
				String state = q.nextToken(); 
				String ProcessPidName = q.nextToken(); 

				// Listening lines record the port after the last colon, so an IPv6 form such as
				// :::8080 also yields 8080.
				if (state.equalsIgnoreCase("LISTEN"))
				{
					if (la.lastIndexOf(":") > 0 )
					{
					String port = la.substring(la.lastIndexOf(":")+1);
					listeningArray.add(port); 
					if ( pidport.containsKey(ProcessPidName))
					{
						ArrayList listin = (ArrayList)pidport.get(ProcessPidName); 
						listin.add(port);
						pidport.put(ProcessPidName,listin); 
					}
					else
					{
						ArrayList listin = new ArrayList () ;
						listin.add(port);
						pidport.put(ProcessPidName,listin);
					}
	
				}
				}
				else if(state.equalsIgnoreCase("ESTABLISHED"))
				{
					// IPv4-mapped addresses lose their ::ffff: prefix, so hosts compare as plain
					// IPv4.
					if ( la.startsWith("::ffff:"))
                                        {
                                                la = la.substring(7);
                                        }
					String lhost = la.substring(0,la.lastIndexOf(":"));
                                        if ( ra.startsWith("::ffff:"))
                                        {
                                             ra = ra.substring(7);
                                        }
					String rhost = ra.substring(0,ra.lastIndexOf(":"));
					// Only the remote host is checked against EXCLUDE_IPS here.
					if ( excludeIp(rhost)) continue ; 
					if(  pidport.containsKey(ProcessPidName))
					{
						ArrayList listin = (ArrayList)pidport.get(ProcessPidName);
						for(int y =0 ; y < listin.size() ;y++)
						{
							String port = (String)listin.get(y);
							data.add(lhost+":"+port);
                                                        data.add(ra); 
						}
					}// if
				}// Established State  	
 
			}

		}
		return data ; 

	}//runLinuxNetstat() 

	private ArrayList runWindows2000Netstat()
	{
		String command = "netstat -anp tcp" ;
		ArrayList data = new ArrayList () ;
		// Element 0 of the returned list is itself the list of output lines.
		ArrayList d = egutil.getExecOutputLines(command);
		if ( d != null )
		{
			ArrayList dd = (ArrayList)d.get(0); 
			for(int s =0 ; s < dd.size() ; s++ )
			{
				String t = (String)dd.get(s) ;
				StringTokenizer q = new StringTokenizer(t) ;
				if ( q.countTokens() != 4 ) continue ;
				q.nextToken() ;
				String la = q.nextToken() ;
				String ra =  q.nextToken() ;
				String state = q.nextToken() ;
				if ( state.equalsIgnoreCase("ESTABLISHED"))
				{
					if ( ra != null && ra.startsWith("::ffff:"))
					{
						ra = ra.substring(ra.indexOf("::ffff:")+7);
					}
					if ( ra !=null && ra.startsWith("127.0.0.1"))
						continue ; 
					// The host is the text before the first colon of host:port.
					String rhost = ra.substring(0,ra.indexOf(":"));
					if ( excludeIp(rhost)) continue ; // Skip connections to excluded remote hosts
					if ( la!=null && la.startsWith("::ffff:"))
                                        {
                                                la = la.substring(la.indexOf("::ffff:")+7);
                                        }

					data.add(la);
					data.add(ra);

				}
			}// for s 

		}// d != null 
		return data ; 

	} // runWindows2000Netstat()  
	private void prepareIpHostMap(String data )
	{
		StringTokenizer strToken = new StringTokenizer(data,"###"); 
		if ( strToken.countTokens()!= 2 ) return ; 
		String local = strToken.nextToken(); 
		String remote = strToken.nextToken(); 
		if ( local != null && local.indexOf(":") > 0 )
		{
			local=local.substring(0,local.indexOf(":"));
			AgentDiscoveryHelper.putIpHostTable(local,AgentDiscoveryHelper.getHostName(local)); 	
		}
		if ( remote != null && remote.indexOf(":") > 0 )
                {
                        remote=remote.substring(0,remote.indexOf(":"));
                        AgentDiscoveryHelper.putIpHostTable(remote,AgentDiscoveryHelper.getHostName(remote));
                }
	}//prepareIpHostMap()

	/**
	 * Parses netstat -abno, where each connection line is followed by a line naming the owning
	 * executable in brackets. Connections are reported as local host:port:process with the remote
	 * host:port: directly when the local port is a listening port, otherwise against the listening
	 * ports of the same PID and process. Entries built from PROCESS_MAPPING and the agent discover
	 * ini in agent/logs are added as well.
	 */
	private ArrayList runWindowsNetstat()
	{
	/*
	* First parse for listening ports then parse the established ports. 
	*/
			ArrayList listeningtmp = new ArrayList () ; // Sample data :: TCP 0.0.0.0:7 0.0.0.0:0 LISTENING 1234
			ArrayList procidStmp = new ArrayList() ; // Proc ID
			ArrayList listening = new ArrayList () ; // Listening
			ArrayList established = new ArrayList () ; // established 
			ArrayList data = new ArrayList () ; 
			// Filled from PROCESS_MAPPING, mapping an executable name to a section of the agent
			// discover ini whose keys list host and port for that process.
			Hashtable infoTable = new Hashtable () ; 
			// Get the process mapping from eg_agentTests.ini. 
			String subject = "PROCESS_MAPPING" ; 
			agentTestsIni = new IniFile2(EgInstallInfo.getInstallDir()+"/agent/config/eg_agentTests.ini") ;
			String variables[] =  agentTestsIni.getVariables(subject); 
			if ( variables != null )
			{
				for (int y =0 ; y < variables.length; y++)
				{
					String key = variables[y] ; 
					String value = agentTestsIni.getValue(subject,key); 
					infoTable.put(key, value) ; 
				}
			}
			agentTestsIni = null ; 

			try
			{
			String NetstatCommand = "netstat -abno -p TCP"; // Command 
			ArrayList outArray = (ArrayList)egutil.getExecOutputLines(NetstatCommand).get(0);
			if ( outArray != null && outArray.size() > 0 )
			{
				// Search texts come from EgLangInfo for each command and key, so matching follows
				// the texts it supplies rather than fixed English words.
				String cannotObtain = EgLangInfo.getAgentCommandSearch(NetstatCommand,"Can not obtain ownership information");
				String TIMEWAIT = EgLangInfo.getAgentCommandSearch(NetstatCommand,"TIME_WAIT");
				for (int r = 0 ; r < outArray.size() ;r++)
				{
					String line = (String)outArray.get(r); 
					line=line.trim(); 	
					if ( line.startsWith("TCP"))
					{
						// TIME_WAIT lines are dropped; index > 0 requires the text to come after
						// the start of the line.
						if ( line.indexOf(TIMEWAIT)> 0 ) 
							continue; 
						// A connection line without its own process line gets the "cannot obtain" text
						if ( (listeningtmp.size() > procidStmp.size()) )
	                                                procidStmp.add(cannotObtain);
	                                        // procidStmp stays one-to-one with listeningtmp, so
	                                        // index t in both lists refers to the same connection.
	                                        listeningtmp.add(line);
					}
					else if ( line.startsWith("[") || line.startsWith(cannotObtain))
					{
						procidStmp.add(line);
					}

				}// for r 
				// Pads the last connection when the output ended without its owner line.
				if( listeningtmp.size() > procidStmp.size() )
                                                procidStmp.add(cannotObtain);
			}
				/*
				* Now process established and listening separately 
				*/
				String listeningText = 	EgLangInfo.getAgentCommandSearch(NetstatCommand,"LISTENING"); 
				String establishedText = EgLangInfo.getAgentCommandSearch(NetstatCommand,"ESTABLISHED");
				for (int t=0 ; t < listeningtmp.size(); t++)
				{
					String listenTemp = (String)listeningtmp.get(t) ; 
					if ( listenTemp.indexOf(listeningText)> 0) // Listening data start 
					{
						String procidtm = (String)procidStmp.get(t) ; 
						if ( listenTemp.indexOf("0.0.0.0") != listenTemp.lastIndexOf("0.0.0.0")) 
						{	
							listening.add(listenTemp+procidtm);
						}
		
					}	
					else if (listenTemp.indexOf(establishedText)>0)//  Established data start 
					{
						String procidt = (String)procidStmp.get(t) ;
						int uh =procidt.indexOf("["); 
						// Established lines are dropped when the bracketed executable is in
						// EXCLUDE_PROCESS; owner text without brackets is wrapped in them.
						if ( uh  == -1  || (!excludeProcess(procidt.substring(uh+1,procidt.indexOf("]")))))
						{
							if ( uh == -1 ) 
								procidt = "["+procidt+"]"; 
							established.add(listenTemp+procidt);
						}
					} // Else if established 
				}// for t 	

				listeningtmp.clear();
				procidStmp.clear();
				HashMap listenprocessMap = new HashMap () ; // listening port -> process info
					
				/*
				* First process listening here 	
				*/
				for (int m =0 ; m < listening.size(); m++)
					{
						String listenT = (String)listening.get(m) ;
						if ( listenT == null || listenT.length()<=0 ) 
							continue ;
						String d1 ="";
						String d4 ="";

						StringTokenizer t = new StringTokenizer(listenT);
						// Five fields: protocol, local address, foreign address, state, and the
						// PID joined with the owner, which is stored per listening port.
						if ( t.countTokens() != 5 ) continue ; 
						t.nextToken() ;
						d1 = t.nextToken();
						t.nextToken();
						t.nextToken();
						d4 = t.nextToken();
						String host = d1 ; 
                                                String port = d1 ;
                                                int indx = d1.indexOf("::ffff:");
                                                if ( indx != -1 )
                                                {
                                                        host = d1.substring(d1.indexOf("::ffff:")+7);
                                                        port = d1.substring(d1.indexOf("::ffff:")+7);
                                                }
                                                int index = host.indexOf(":");
                                                if (index > 0 )
                                                {
                                                        port = port.substring(port.indexOf(":") +1);
							listenprocessMap.put(port,d4);
						}
					}

				HashMap establishedprocessMap = new HashMap () ; // established local port -> process info
				IniFile agentDiscoveryIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/logs/eg_agentdiscover.ini"); 	
				for (int m =0 ; m < established.size(); m++)
				{
					String establishedT = (String)established.get(m) ;
					if ( establishedT == null || establishedT.length()<=0 )
                                                continue ;
					StringTokenizer t1 = new StringTokenizer(establishedT);
					if ( t1.countTokens() != 5 ) continue;
					t1.nextToken(); 
					String a1 = t1.nextToken();
					String a2 = t1.nextToken();
					t1.nextToken();
					String a4 = t1.nextToken();
					String lochost = a1 ; 
					if ( a1 != null && a1.startsWith("::ffff:"))
					{
						a1 = a1.substring(a1.indexOf("::ffff:")+7);
						lochost = a1 ;
					}
					// lochost is the local address before the first colon. The map keeps, per
					// local port, the PID and owner from the last line seen with that port.
					if ( a1 != null && a1.length() > 0 && a1.indexOf(":") > 0 )
					{
						lochost = a1.substring( 0, a1.indexOf(":"));
						establishedprocessMap.put(a1.substring(a1.indexOf(":")+1), a4);
					}
					String remote = a2 ;
					if ( remote != null && remote.startsWith("::ffff:"))
					{
						remote = remote.substring(remote.indexOf("::ffff:")+7);
					}
					int uio = a4.indexOf("[");
					int fgh = a4.indexOf("]");
					// uio > 0 holds because the PID comes before the bracket, as in 1234[app.exe].
					if ( uio > 0 && fgh > 0 )
					{
						String procName = a4.substring(uio+1,fgh);
						if ( infoTable.containsKey(procName) )
						{
							String procSubject = (String)infoTable.get(procName); 
							String variavles1[] = agentDiscoveryIni.getVariables(procSubject); 
							if ( variavles1 != null && variavles1.length > 0 )
							{
								for(int k=0; k < variavles1.length ; k++)
								{
									String key = variavles1[k]; 
									if ( key != null && key.startsWith(procSubject+":"+lochost+":"))
									{
										String C=key.substring(key.lastIndexOf(":")+1);
										String local= lochost+":"+C; 
										data.add(local+":"+procName); 
										data.add(remote);
									}// if
								}// for k 
							}
						}
					}
				}// for m

				Set establishedPorts = establishedprocessMap.keySet();
				Set listenPorts = listenprocessMap.keySet();
				for (Iterator it = establishedPorts.iterator(); it.hasNext(); )
				{
					String port = (String)it.next();
					if ( (String)listenprocessMap.get(port) != null )
					{
						// The local port of the connection is also a listening port
						for (int n =0 ; n < established.size(); n++)
						{
							String establishedT = (String)established.get(n) ;
							if ( establishedT == null || establishedT.length()<=0 )
								continue ;
							StringTokenizer t2 = new StringTokenizer(establishedT);
							if ( t2.countTokens() != 5 ) continue;
							t2.nextToken();
							String loc = t2.nextToken();
							String rem = t2.nextToken();
							t2.nextToken();
							String procInfo = t2.nextToken();
							// Matches the whole port after the ":" of the local address.
							if ( ! loc.endsWith(":"+port) ) continue ;
							if ( loc != null && loc.startsWith("::ffff:"))
								loc = loc.substring(loc.indexOf("::ffff:")+7);
							String lochost = loc.substring(0,loc.indexOf(":"));
							if ( excludeIp(lochost) ) continue ;
							if ( rem != null && rem.startsWith("::ffff:"))
								rem = rem.substring(rem.indexOf("::ffff:")+7);
							String remhost = rem.substring(0,rem.indexOf(":"));
							// Connections whose two ends are identical are skipped.
							if ( excludeIp(remhost) || rem.equals(loc) ) continue ;
							if ( remhost.equals(lochost) )
							{
								// Local connection: report the process listening on the remote port unless it is System
								String listaa = (String)listenprocessMap.get(rem.substring(rem.indexOf(":")+1));
								if ( listaa != null && listaa.length() > 0 )
								{
									// procName1 is the listener on the remote port, so the pair
									// names the process that serves this local connection.
									String procName1 = listaa.substring(listaa.indexOf("[")+1, listaa.indexOf("]"));
									if ( ! procName1.equals("System") )
									{
										String local = lochost+":"+port;
										data.add(local+":"+procName1);
										data.add(rem);
									}
								}
							}
							else
							{
								String local = lochost+":"+port;
								String procName = procInfo.substring(procInfo.indexOf("[")+1, procInfo.indexOf("]"));
								data.add(local+":"+procName);
								data.add(rem);
							}
						}// for n
						// Ports handled as listening ports skip the same-process mapping below.
						continue;
					}
					String estProcess = (String)establishedprocessMap.get(port);
					for (Iterator lit = listenPorts.iterator(); lit.hasNext(); )
					{
						String listenPort = (String)lit.next();
						if ( ((String)listenprocessMap.get(listenPort)).equalsIgnoreCase(estProcess) )
						{
							// Map the connection to the listening port of the same process
							for (int n =0 ; n < established.size(); n++)
							{
								String establishedT = (String)established.get(n) ;
								if ( establishedT == null || establishedT.length()<=0 )
									continue ;
								StringTokenizer t2 = new StringTokenizer(establishedT);
								if ( t2.countTokens() != 5 ) continue;
								t2.nextToken();
								String loc = t2.nextToken();
								String rem = t2.nextToken();
								t2.nextToken();
								String procInfo = t2.nextToken();
								if ( ! loc.endsWith(":"+port) ) continue ;
								if ( loc != null && loc.startsWith("::ffff:"))
									loc = loc.substring(loc.indexOf("::ffff:")+7);
								String lochost = loc.substring(0,loc.indexOf(":"));
								if ( excludeIp(lochost) ) continue ;
								if ( rem != null && rem.startsWith("::ffff:"))
									rem = rem.substring(rem.indexOf("::ffff:")+7);
								String remhost = rem.substring(0,rem.indexOf(":"));
								if ( excludeIp(remhost) || rem.equals(loc) ) continue ;
								// Local connections whose remote port is served by System are left
								// out.
								if ( lochost.equals(remhost) )
								{
									String listaa = (String)listenprocessMap.get(rem.substring(rem.indexOf(":")+1));
									if ( listaa != null && listaa.length() > 0
											&& listaa.substring(listaa.indexOf("[")+1, listaa.indexOf("]")).equals("System") )
										continue ;
								}
								String local = lochost+":"+listenPort;
								String procName = procInfo.substring(procInfo.indexOf("[")+1, procInfo.indexOf("]"));
								data.add(local+":"+procName);
								data.add(rem);
							}// for n
						}
					}
				}

			}catch(Exception ex) 
			{
				System.out.println("Exception Occured in runWindowsNetstat()......");
				ex.printStackTrace(); 
			}
		
	return data ; 	

	}//runWindowsNetstat()
	
	/**
	 * UpdatedTime stamp seen on the previous pass; its initial 0 makes the first pass treat any
	 * other stamp as a change.
	 */
	String updateTime = "0";
}
