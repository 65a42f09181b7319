/*
 * Collects per-channel statistics from the RabbitMQ management "channels" endpoint and turns them
 * into per-interval rates. getChannelConnectionData parses the JSON reply into groups keyed by
 * node, vhost and channel-name prefix. debugComputeMeasures subtracts the previous poll's values
 * held in prevMeasureHash, averages the increases over the elapsed time and the channel count, and
 * reports a row per group (when individual_channels is on) plus a "Summary" row. The same pass
 * builds per-channel rows that are sorted, trimmed and kept in rabbitMQChannelsHashDD for
 * RabMQChannelTest_DD to upload. Calls must run in sequence, because the first poll only stores a
 * baseline.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RabMQChannelTest extends RabbitMQBase {
	/**
	 * Eight values per reported row: the seven channel figures plus the count of channels they
	 * were averaged over.
	 */
	private static final int MEASURE_COUNT = 8;
	/**
	 * Parsed reply of the last successful poll, in the same shape as getChannelConnectionData's
	 * result; deltas are taken against it, and it is replaced only after a full pass, so a failed
	 * or empty poll keeps the older baseline.
	 */
	private Hashtable prevMeasureHash;
	/**
	 * Per-group lists of per-channel interval rows after sorting and trimming to ddLimit; read by
	 * RabMQChannelTest_DD.count_dd and reset by freeTest.
	 */
	public Hashtable rabbitMQChannelsHashDD ;
	
 	public RabMQChannelTest(String[] args) {
		  super(args);
			  this.prevMeasureHash = new Hashtable();
			  this.rabbitMQChannelsHashDD =  new Hashtable();
			  this.setMeasureCount(RabMQChannelTest.MEASURE_COUNT);
			  // Only "yes" or "true", in any letter case, turns on per-group rows; any other value
			  // leaves just the Summary row.
			  detailedEnable = getValueForParam("individual_channels") ;
			  if(detailedEnable.equalsIgnoreCase("yes") || detailedEnable.equalsIgnoreCase("true")) 
				  isDetailedEnable = true;
			  else 
				  isDetailedEnable = false;
			  
			  printOut("Individual_channels Flag "+isDetailedEnable);
			  
			  ddLimits = getValueForParam("num_DD_Messages");
			  printOut("num_DD_Messages from user input :"+ddLimits);
			  // Blank, "none", "null" or a non-integer value such as "ten" all fall back to 10
			  // rows; a numeric value such as "25" is used as given.
			  if(ddLimits ==  null || ddLimits.trim().length() == 0 || ddLimits.equalsIgnoreCase("none") || ddLimits.equalsIgnoreCase("null")) {
				  this.ddLimit = 10;
			  }else {
				  try {
					  this.ddLimit = Integer.parseInt(ddLimits);
				  }catch(Exception ee) {
					  this.ddLimit = 10;
				  }
			  }
			  
				printOut("num_DD_Messages converted value: "+ddLimit);   
	}
	/**
	 * Drops the last pass's per-channel rows so they are not uploaded again; the baseline in
	 * prevMeasureHash is kept.
	 */
	public void freeTest() {
		this.rabbitMQChannelsHashDD= new Hashtable();
	}
	
	@Override
    public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params, false);
	}

    /**
     * isRunOnce suppresses recording of group and Summary rows, which lets main exercise the
     * parsing and delta path without reporting; params is not read.
     */
    public void debugComputeMeasures(Hashtable params,boolean isRunOnce) {
    	String funName = "[debugComputeMeasures] : ";
		
		String responseString = getJSONDataFromURL("channels", rabbitMQHost, rabbitMQPort);
		printOut(funName+"responseString "+responseString);
		// An empty reply triggers the cluster fallback, which probes the "channels" endpoint of
		// each node, so the first pass after switching hosts processes that node's channel list.
		if(responseString == null || responseString.trim().length() == 0) {
			//Check if host is part of cluster
			if(isCluster) {
				readClusterNodesFromFile();
				printOut(funName+"Connection not established using "+rabbitMQHost+":"+rabbitMQPort);
				printOut("RabbitMQ list of node read from log files "+rabMQNodeList);
				for(int i=0; i< rabMQNodeList.size(); i++) {
					String nodeStr = (String)rabMQNodeList.get(i); 
					// Each node entry is read as text ending in "@host#port": the host is the text
					// between the last "@" and the last "#", and the port is everything after the
					// last "#".
					String _rabbitMQHost = nodeStr.substring(nodeStr.lastIndexOf("@")+1,nodeStr.lastIndexOf("#"));
					String _rabbitMQPort = nodeStr.substring(nodeStr.lastIndexOf("#")+1,nodeStr.length());
					printOut(funName+"Trying connection for cluster using "+_rabbitMQHost+":"+_rabbitMQPort);
					responseString = getJSONDataFromURL("channels", _rabbitMQHost, _rabbitMQPort);
					if(responseString != null) {
						// The responding node replaces the configured host and port in the shared
						// fields, so later polls go straight to it.
						rabbitMQHost = _rabbitMQHost;
						rabbitMQPort = _rabbitMQPort;
						break; //Connection established
					}
					printOut(funName+"Connection not established using "+_rabbitMQHost+":"+_rabbitMQPort);
				}
			}
		}
		
		if(responseString != null && responseString.trim().length() != 0) {
			Hashtable getMeasureDataHash = getChannelConnectionData(responseString);
		
			printOut(funName + " Measure hashtable before adding measures "+ getMeasureDataHash);
			printOut(funName + " PrevHashtable measures "+ prevMeasureHash);
			try {
				if ((getMeasureDataHash != null) && (!getMeasureDataHash.isEmpty()) && (getMeasureDataHash.size() != 0)) {
					
					double prefetch = 0,
					globalPrefetch=0, 
					unacked =0,
					unconfirmed=0, 
					uncommitted=0, 
					acksUncommitted =0, 
					reductions = 0 ;
					
					double totalPrefetch = 0,
							totalGlobalPrefetch = 0, 
							totalUnacked = 0,
							totalUnconfirmed = 0, 
							totalUncommitted = 0, 
							totalAcksUncommitted = 0, 
							totalReductions = 0 ;
					
					// Per-group rows for uploading; every row is also appended under "Summary", so
					// each channel's row appears in two lists.
					Hashtable ddHT =  new Hashtable();
					// Counts only channels that also had a previous sample; new channels add
					// nothing to the sums or to this divisor.
					int channelNum = 0;
					for (Enumeration e1 = getMeasureDataHash.keys(); e1 != null && e1.hasMoreElements();) {
						String info = (String) e1.nextElement();
						
						// Previous values of a channel
						double prevPrefetch = 0,
								prevGlobalPrefetch=0, 
								prevUnacked =0,
								prevUnconfirmed=0, 
								prevUncommitted=0, 
								prevAcksUncommitted =0, 
								prevReductions = 0 ;
						
						Hashtable HT = (Hashtable) getMeasureDataHash.get(info);
						int vhostCount = 0;
						// Populating the per-vhost sums to 0
						 prefetch = 0;
						 globalPrefetch = 0;
						 unacked = 0;
						 unconfirmed = 0;
						 uncommitted = 0;
						 acksUncommitted = 0;
						 reductions = 0;

						String channel_name = null;
						for (Enumeration e2 = HT.keys(); e2 != null && e2.hasMoreElements();) {
							channel_name = (String) e2.nextElement();
							ArrayList channel_list = (ArrayList) HT.get(channel_name);
							double currPrefetch = ((Double) channel_list.get(0)).doubleValue();
							double currGlobalPrefetch = ((Double) channel_list.get(1)).doubleValue();
							double currUnacked = ((Double) channel_list.get(2)).doubleValue();
							double currUnconfirmed = ((Double) channel_list.get(3)).doubleValue();
							double currUncommitted = ((Double) channel_list.get(4)).doubleValue();
							double currAcksUncommitted = ((Double) channel_list.get(5)).doubleValue();
							double currReductions = ((Double) channel_list.get(6)).doubleValue();
							String channel_status = (String)channel_list.get(7);
							String    channel_name_full = (String)channel_list.get(8);
							
							// A baseline exists, so values are compared; groups or channels absent
							// from the last poll are skipped without a row.
							if ((prevMeasureHash != null) && (prevMeasureHash.size() > 0) ) {
								// means historical measures and we have previous values
								if(prevMeasureHash.containsKey(info)) {
									Hashtable prevChannelHT = (Hashtable) prevMeasureHash.get(info);
									
									if(prevChannelHT.containsKey(channel_name)) {

										ArrayList prevChannelList = (ArrayList) prevChannelHT.get(channel_name);
										prevPrefetch = ((Double) prevChannelList.get(0)).doubleValue();
										prevGlobalPrefetch = ((Double) prevChannelList.get(1)).doubleValue();
										prevUnacked = ((Double) prevChannelList.get(2)).doubleValue();
										prevUnconfirmed = ((Double) prevChannelList.get(3)).doubleValue();
										prevUncommitted = ((Double) prevChannelList.get(4)).doubleValue();
										prevAcksUncommitted = ((Double) prevChannelList.get(5)).doubleValue();
										prevReductions = ((Double) prevChannelList.get(6)).doubleValue();
										
										double intervalPrefetch = 0, intervalGlobalPrefetch = 0, intervalUnacked = 0,
											intervalUnconfirmed = 0, intervalUncommitted = 0,intervalAcksUncommitted = 0,
											intervalReductions = 0;
										// A drop, such as a counter reset when a channel is
										// reopened under the same name, yields 0 instead of a
										// negative interval: prev 900 and curr 300 give 0, not
										// -600.
										if(currPrefetch >= prevPrefetch)
											intervalPrefetch = currPrefetch - prevPrefetch;
										if(currGlobalPrefetch >= prevGlobalPrefetch)
											intervalGlobalPrefetch = currGlobalPrefetch - prevGlobalPrefetch;
										if(currUnacked >= prevUnacked)
											intervalUnacked = currUnacked - prevUnacked;
										if(currUnconfirmed >= prevUnconfirmed)
											intervalUnconfirmed = currUnconfirmed - prevUnconfirmed;
										if(currUncommitted >= prevUncommitted)
											intervalUncommitted = currUncommitted - prevUncommitted;
										if(currAcksUncommitted >= prevAcksUncommitted)
											intervalAcksUncommitted = currAcksUncommitted - prevAcksUncommitted;
										if(currReductions >= prevReductions)
											intervalReductions = currReductions - prevReductions;
										
										prefetch += intervalPrefetch;
										globalPrefetch += intervalGlobalPrefetch;
										unacked += intervalUnacked;
										unconfirmed += intervalUnconfirmed;
										uncommitted += intervalUncommitted;
										acksUncommitted += intervalAcksUncommitted;
										reductions += intervalReductions;
										
										// Adding to vhost and node summary
										totalPrefetch += intervalPrefetch;
										totalGlobalPrefetch += intervalGlobalPrefetch;
										totalUnacked += intervalUnacked;
										totalUnconfirmed += intervalUnconfirmed;
										totalUncommitted += intervalUncommitted;
										totalAcksUncommitted += intervalAcksUncommitted;
										totalReductions += intervalReductions;
										
										/*** Adding to the data dog list ****/
										ArrayList ddList = new ArrayList();
										ddList.add(channel_status);
										ddList.add(channel_name_full);
										ddList.add(intervalReductions+"");
										ddList.add(intervalPrefetch+"");
										ddList.add(intervalGlobalPrefetch+"");
										ddList.add(intervalUnacked+"");
										ddList.add(intervalUnconfirmed+"");
										ddList.add(intervalUncommitted+"");	
										ddList.add(intervalAcksUncommitted+"");
										if(ddHT.containsKey(info)) {
											((ArrayList)ddHT.get(info)).add(ddList);
										}else {
											ArrayList ddListNew = new ArrayList();
											ddListNew.add(ddList);
											ddHT.put(info, ddListNew);
										}
										//Summary DD
										if(ddHT.containsKey("Summary")) {
											((ArrayList)ddHT.get("Summary")).add(ddList);
										}else {
											ArrayList ddListNew = new ArrayList();
											ddListNew.add(ddList);
											ddHT.put("Summary", ddListNew);
										}
										
										channelNum++;
										vhostCount++;
										
									}
								}
								
							}
							else {
								// No baseline yet: record seven -5 defaults, keep this reply as
								// the baseline and leave. This fires on the first channel seen, so
								// nothing else is processed in this pass.
								ArrayList am = new ArrayList();
								am.add(new Double(-5));
								am.add(new Double(-5));
								am.add(new Double(-5));
								am.add(new Double(-5));
								am.add(new Double(-5));
								am.add(new Double(-5));
								am.add(new Double(-5));
								addNewMeasure(am);
								prevMeasureHash = getMeasureDataHash;
								return;
							}
							
						}

						
						/**
						 * Adding Vhost summary measure
						 */
					
						 //Averaging is done to update measure
						 if((vhostCount > 0)  && (timeSinceLastTest > 0)) {
							// Average per channel per unit of timeSinceLastTest: reductions deltas
							// of 600 and 0 over two matched channels, with timeSinceLastTest 60,
							// give 600/(60*2)=5. A group with no matched channels keeps zero sums.
							prefetch = prefetch/(timeSinceLastTest * vhostCount);
							globalPrefetch = globalPrefetch/(timeSinceLastTest * vhostCount);
							unacked = unacked/(timeSinceLastTest * vhostCount);
							unconfirmed = unconfirmed/(timeSinceLastTest * vhostCount);
							uncommitted = uncommitted/(timeSinceLastTest * vhostCount);
							acksUncommitted = acksUncommitted/(timeSinceLastTest * vhostCount);
							reductions = reductions/(timeSinceLastTest * vhostCount);
							
						 }
						 
							// Rounding runs for every group, whether or not the group is reported.
							prefetch = removeExpAndRound(prefetch);
							globalPrefetch = removeExpAndRound(globalPrefetch);
							unacked = removeExpAndRound(unacked);
							unconfirmed = removeExpAndRound(unconfirmed);
							uncommitted = removeExpAndRound(uncommitted);
							acksUncommitted = removeExpAndRound(acksUncommitted);
							reductions = removeExpAndRound(reductions);
						 
						if(isDetailedEnable) {
							
							prefetch = removeExpAndRound(prefetch);
							globalPrefetch = removeExpAndRound(globalPrefetch);
							unacked = removeExpAndRound(unacked);
							unconfirmed = removeExpAndRound(unconfirmed);
							uncommitted = removeExpAndRound(uncommitted);
							acksUncommitted = removeExpAndRound(acksUncommitted);
							reductions = removeExpAndRound(reductions);
							
							ArrayList  measureList = new ArrayList();
							measureList.add(new Double(prefetch));
							measureList.add(new Double(globalPrefetch));
							measureList.add(new Double(unacked));
							measureList.add(new Double(unconfirmed));
							measureList.add(new Double(uncommitted));
							measureList.add(new Double(acksUncommitted));
							measureList.add(new Double(reductions));
							// The last value is the number of matched channels in this group, the
							// same divisor used above.
							measureList.add(new Double(vhostCount));
							
							printOut("Info "+info+ " measureList "+measureList);
							// Rows are keyed by the group key: node, vhost and channel prefix
							// joined with fielSepar.
							if(!isRunOnce) addNewMeasure(info, measureList);
						
						}

					}
					

					
					printOut("Before sort "+ddHT);
					// sorting the data dog items
					if(ddHT != null && ddHT.size() > 0) {
                      // Replaced only when at least one row was built, so a pass with no matched
                      // channels leaves the previous pass's rows in place.
                      this.rabbitMQChannelsHashDD = getChannelSortedDDHT(ddHT, this.ddLimit);
                      printOut("Sorted list "+rabbitMQChannelsHashDD);
					}
				
					/**
					 * Computing summary measures
					 */
					
					if((channelNum > 0)  && (timeSinceLastTest > 0)) {
						// The same averaging runs across all matched channels of every group, so
						// Summary holds the mean per channel rather than the sum.
						totalPrefetch = totalPrefetch/(timeSinceLastTest * channelNum);
						totalGlobalPrefetch = totalGlobalPrefetch/(timeSinceLastTest * channelNum);
						totalUnacked = totalUnacked/(timeSinceLastTest * channelNum);
						totalUnconfirmed = totalUnconfirmed/(timeSinceLastTest * channelNum);
						totalUncommitted = totalUncommitted/(timeSinceLastTest * channelNum);
						totalAcksUncommitted = totalAcksUncommitted/(timeSinceLastTest * channelNum);
						totalReductions = totalReductions/(timeSinceLastTest * channelNum);
					 }
					
					 
					totalPrefetch = removeExpAndRound(totalPrefetch);
					totalGlobalPrefetch= removeExpAndRound(totalGlobalPrefetch);
					totalUnacked = removeExpAndRound(totalUnacked);
					totalUnconfirmed = removeExpAndRound(totalUnconfirmed);
					totalUncommitted = removeExpAndRound(totalUncommitted);
					totalAcksUncommitted = removeExpAndRound(totalAcksUncommitted);
					totalReductions = removeExpAndRound(totalReductions);
					
					
					ArrayList  measureList = new ArrayList();
					measureList.add(new Double(totalPrefetch));
					measureList.add(new Double(totalGlobalPrefetch));
					measureList.add(new Double(totalUnacked));
					measureList.add(new Double(totalUnconfirmed));
					measureList.add(new Double(totalUncommitted));
					measureList.add(new Double(totalAcksUncommitted));
					measureList.add(new Double(totalReductions));
					// Summary is added even when channelNum is 0; all seven figures then stay 0.
					measureList.add(new Double(channelNum));
					
					printOut("Info Summary measureList "+measureList);
					if(!isRunOnce) addNewMeasure("Summary", measureList);
				
					// Storing the whole reply makes this pass's raw counters the baseline for the
					// next pass's deltas.
					prevMeasureHash = getMeasureDataHash;
				} else {
					/*
					 * If measureDataHash is empty adding hash with default
					 * value
					 */
					ArrayList am = new ArrayList();
					// An empty parse (no channels, or none whose name contains ":") records
					// measureCount -5 defaults and keeps the old baseline.
					for (int i = 0; i < measureCount; i++) {
						am.add(new Double(-5));
					}
					addNewMeasure(am);
					logMessage = funName+ "getMeasureDataHash is empty, passing default measures ";
					printOut(logMessage, debug);
					putWarningMessageToLogfile(logMessage);
					logMessage = "";
				}
				
			} catch (Exception e) {
				// Errors are logged and swallowed; prevMeasureHash and rabbitMQChannelsHashDD keep
				// whatever state they had reached.
				logMessage = funName+ "[Error in computeMeasures]";
				printOutStackTrace(logMessage, e);
				logMessage = "";
				e.printStackTrace();
			}
		}else {
			logMessage = funName+ "Response for method is null or empty ,Could not proceed further ,So test returning";
			printOut(logMessage, debug);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
		}
	}   

    
	
	/**
	 * Returns null for an empty reply. On a parse error it returns the groups built before the
	 * failure, which may be an empty table.
	 */
	public Hashtable getChannelConnectionData(String connectionsResponseString) {
		if(connectionsResponseString == null || connectionsResponseString.trim().length() == 0)
			return null;
		Hashtable measureHash = null;
		String funName = "[getChannelConnectionData] : ";
		try {
			measureHash = new Hashtable();
			
			/** EM parameters **/
			String vhost_name = null;
			String channel_state =null;
			String channel_name = null;
			String channel_name_full = null;
			String nodeName  = null;
			double prefetch = 0,
					globalPrefetch=0, 
					unacked =0,
					unconfirmed=0, 
					uncommitted=0, 
					acksUncommitted =0, 
					reductions = 0 ;
			
			
			JSONParser jsonParser = new JSONParser();
			// The top-level reply must be an array of channel objects; any other shape throws and
			// is caught below.
			JSONArray jsonArray = (JSONArray) jsonParser.parse(connectionsResponseString);

			JSONObject QDO = null;
			// Iterate over list of channels.
			for (int i1 = 0; i1 < jsonArray.size(); i1++) {
				/** Assign channel details as per the name **/

				QDO = (JSONObject) jsonArray.get(i1);
				
				channel_name = getValueFromJSONObject(QDO, "name");
				vhost_name = getValueFromJSONObject(QDO, "vhost");
				channel_state = getValueFromJSONObject(QDO, "state");
				nodeName = getValueFromJSONObject(QDO, "node");
				
				// Any idle_since value other than "-" replaces the reported state with "Idle"; a
				// null here would throw and end parsing.
				String valueStr =  getValueFromJSONObject(QDO, "idle_since");
				if(!valueStr.equalsIgnoreCase("-")) {
					channel_state = "Idle";
				}
				
				
				prefetch = stringToDouble(getValueFromJSONObject(QDO, "prefetch_count"));
				globalPrefetch = stringToDouble(getValueFromJSONObject(QDO, "global_prefetch_count"));
				unacked = stringToDouble(getValueFromJSONObject(QDO, "messages_unacknowledged"));
				unconfirmed = stringToDouble(getValueFromJSONObject(QDO, "messages_unconfirmed"));
				uncommitted = stringToDouble(getValueFromJSONObject(QDO, "messages_uncommitted"));
				acksUncommitted = stringToDouble(getValueFromJSONObject(QDO, "acks_uncommitted"));
				reductions = stringToDouble(getValueFromJSONObject(QDO, "reductions"));
				channel_name_full =  channel_name;
			
				// Add channel details to details list
				ArrayList measures = new ArrayList();
				// Indices 0-6 hold the seven counters, 7 the state and 8 the full name;
				// debugComputeMeasures reads them by these positions.
				measures.add(new Double(prefetch));
				measures.add(new Double(globalPrefetch));
				measures.add(new Double(unacked));
				measures.add(new Double(unconfirmed));
				measures.add(new Double(uncommitted));
				measures.add(new Double(acksUncommitted));
				measures.add(new Double(reductions));
				measures.add(channel_state);
				measures.add(channel_name_full);

				
				/** Add measures of the channel to the measureHash **/
				if (channel_name_full.indexOf(":") >= 0) {
					channel_name = channel_name_full.substring(0, channel_name_full.indexOf(":"));
					
					/**Adding hash of (Channel, measures) to the node, vhost-name and channel prefix **/
					String nodeVhostChannelKey = nodeName +fielSepar+vhost_name+fielSepar
							+channel_name;
					if (measureHash.containsKey(nodeVhostChannelKey)) {
						Hashtable HT = (Hashtable) measureHash
								.get(nodeVhostChannelKey);
						// A repeated full name within a group replaces the earlier entry.
						HT.put(channel_name_full, measures);
					} else {
						Hashtable HT = new Hashtable();
						HT.put(channel_name_full, measures);
						measureHash.put(nodeVhostChannelKey, HT);
					}
				}
				
			}
		} catch (Exception e) {
			logMessage = funName+"Exception happened while  parsing the outputs :";
			printOutStackTrace(logMessage, e);
			logMessage = "";
			e.printStackTrace();	
		}
		printOut(funName +"  Output Hashtable :" + measureHash);
		return measureHash;
	}	
	
	
	public static void main(String[] argv) {
		// Runs two passes one second apart. The first stores only the baseline; the second
		// computes deltas, but with isRunOnce true it records no group or Summary rows.
		RabMQChannelTest test = new RabMQChannelTest(argv);
		Hashtable ht = new Hashtable();
		for(int i=0; i< 2;i++) {
			try {
				test.debugComputeMeasures(ht,true);
				Thread.sleep(1000);
			}catch(Exception ee) { }
		}
		
	}

}
