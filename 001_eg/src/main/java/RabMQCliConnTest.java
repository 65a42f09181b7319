/*
 * Polls the RabbitMQ management "connections" endpoint, groups each client connection by node,
 * vhost and client address, and turns the growth of its counters between two polls into per-group
 * and overall rates. The constructor reads the detail flag and the drill-down limit.
 * debugComputeMeasures fetches the JSON, falling back to cluster nodes read from a file, and hands
 * it to getClientConnectionData for grouping. It then compares the result with prevMeasureHash,
 * the grouping kept from the previous poll, so real rates appear only from the second poll on.
 * Sorted drill-down rows are left in rabbitMQClientHashDD, where RabMQCliConnTest_DD looks them up
 * by group key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 *      Client Connection Test for RabbitMQ
 */

public class RabMQCliConnTest extends RabbitMQBase {

    /**
     * Four values per measure row: the reductions, receive and send rates plus the connection
     * count, matching the lists built in debugComputeMeasures.
     */
    private static final int MEASURE_COUNT = 4;

    /**
     * Grouping from the last completed poll (group key, then peer port, then value list); while it
     * is empty the next poll takes the first-run path.
     */
    private Hashtable	prevMeasureHash = new Hashtable();
    /**
     * Sorted drill-down rows per group key plus a "Summary" key; public so RabMQCliConnTest_DD can
     * read it.
     */
    public Hashtable	rabbitMQClientHashDD = new Hashtable();
    /**
     * Constructor
    */
    public RabMQCliConnTest( String[] args ) {
	super( args );
        setMeasureCount(MEASURE_COUNT);

    // Enable/Disable the creation of measures per connection group
       detailedEnable = getValueForParam("individual_connections");
       printOut("detailedEnable " + detailedEnable);
	 // Only "yes" or "true", in any case, turns on per-group measures; any other text leaves only
	 // the Summary row.
	 if ((detailedEnable.equalsIgnoreCase("yes"))||(detailedEnable.equalsIgnoreCase("true"))) {
	  isDetailedEnable = true; 
	 } else {
	  isDetailedEnable =false;
	 }
    printOut("Individual_connections Flag : " + isDetailedEnable );      


    // Look up num_DD_Messages
    // If not set or not a number, use 10

	ddLimits = getValueForParam("num_DD_Messages");
	printOut("num_DD_Messages from user input :"+ddLimits);
	// Blank, "none" and "null" fall back to 10, as does text that is not an integer: "25" gives
	// 25, while "2.5" fails to parse and gives 10.
	if((ddLimits!=null) && (ddLimits.trim().length()!=0) && (!ddLimits.equalsIgnoreCase("none")) && (!ddLimits.equalsIgnoreCase("null"))) {
	  try {
		ddLimit =Integer.parseInt(ddLimits);
	  }catch(Exception e) {
		ddLimit = 10;
	  }	
	} else {
	  ddLimit = 10;
	}
    printOut("num_DD_Messages converted value: "+ddLimit);      

	}
    /**
     * Cleanup Method
     */
    public void freeTest()
    {
        // Assigns a new table rather than clearing, so a holder of the old reference keeps its
        // rows.
        rabbitMQClientHashDD = new Hashtable();
    }

    /**
     * Call rabbitMQ REST API to get Application Client Connection statistics
     * for Rabbitmq
     */
    public void computeMeasures( Hashtable params ) {

        // Default method. Passing false will disable DryRun functionality
        debugComputeMeasures(params, false);

    }

    /**
     * Call rabbitMQ REST API to get Application Client Connection statistics
     * for Rabbitmq. Passing true to 'dryRun' keeps the per-connection-group
     * and summary measures from being added.
     * Will be useful in development & debugging
     *
     * @param	params	not used
     * @param	dryRun		Prevent the method from adding the computed measures
     */

    public void debugComputeMeasures( Hashtable params, boolean dryRun ) {
        String methodName = "[debugComputeMeasures] : ";
        String locResponseString = getJSONDataFromURL("connections", rabbitMQHost, rabbitMQPort);
	printOut(methodName+"responseString "+locResponseString);
	if((locResponseString == null) || (locResponseString.trim().length() == 0)) {
          // Only in cluster mode is a failed or empty answer from the configured address retried
          // against other nodes.
          if(isCluster) {
             readClusterNodesFromFile();
             printOut(methodName+"Connection not established using "+rabbitMQHost+":"+rabbitMQPort);
             printOut("RabbitMQ list of node read from log files "+rabMQNodeList);
             for(int i=0;i<rabMQNodeList.size();i++) {
               	String nodesInfo = (String)rabMQNodeList.get(i);
               	// Each entry is split on its last "@" and last "#": "rabbit@nodeA#15672" yields
               	// host "nodeA" and port "15672".
               	String locRabbitMQHost = nodesInfo.substring(nodesInfo.lastIndexOf("@")+1,nodesInfo.lastIndexOf("#"));
               	String locRabbitMQPort = nodesInfo.substring(nodesInfo.lastIndexOf("#")+1,nodesInfo.length());
               	printOut(methodName+"Trying connection for cluster using "+locRabbitMQHost+":"+locRabbitMQPort);
                        // The probe uses the "connections" endpoint, so a found node's answer is
                        // the connection data the block below runs on.
                        locResponseString = getJSONDataFromURL("connections",locRabbitMQHost,locRabbitMQPort);
               		if(locResponseString != null) {
                            // Any non-null answer ends the search, and the node's host and port
                            // replace the configured ones for later polls.
                            rabbitMQHost = locRabbitMQHost ;
                            rabbitMQPort = locRabbitMQPort ;
			    break;
               		} else {
                            printOut(methodName+"Connection not established using "+locRabbitMQHost+":"+locRabbitMQPort);
			}
          }
        }
    }
        if ( locResponseString != null && locResponseString.trim().length() != 0 ) {

		// Group key, then peer port, then a 13-value list per connection.
		Hashtable getMeasureDataHash = getClientConnectionData(locResponseString);

		printOut(methodName+" Measure hashtable before adding measures "+getMeasureDataHash);
		printOut(methodName+" PrevHashtable measures "+prevMeasureHash);
    	    try {        

	            // Validate the measureHashTable
        	    if( getMeasureDataHash != null && !getMeasureDataHash.isEmpty() 
                	    && getMeasureDataHash.size() != 0 ) {

                        // Default initialization
	                double REDUCTIONS_rate 		= 0.0;
          	        double RECV_OCT_rate 		= 0.0;
                        double SEND_OCT_rate 		= 0.0;

	                double reductions			= 0.0;
          	        double recv_oct				= 0.0;
                        double send_oct				= 0.0;


	                double prevReductions 		= 0.0;
          	        double prevRecv_oct 		= 0.0;
                        double prevSend_oct 		= 0.0;

			String state      			= null;
			String name       			= null;
			String client_properties      		= null;
			String user       			= null;
			String protocol       			= null;
			String connectedAt       		= null;
			String auth_mechanism       	= null;
			String timeout       			= null;
			String frame_max       		= null;
			String channel_max       		= null;
        	    // count restarts for each group, while queueCount runs over all groups for the
        	    // Summary averages.
        	    int count = 0;
		    int queueCount = 0;
	                double totalReductions		= 0.0;
          	        double totalRecvOct		= 0.0;
                        double totalSendOct		= 0.0;
                    Hashtable ddRabMQHash=null;


		    ddRabMQHash = new Hashtable();

                        // Loop through each entry in the hashtable 
        	            Enumeration qMeasureCatKeys = getMeasureDataHash.keys();

            	            while ( qMeasureCatKeys != null && qMeasureCatKeys.hasMoreElements() ) {

				String catKey = ( String ) qMeasureCatKeys.nextElement();
                    	        Hashtable measTmp = ( Hashtable ) getMeasureDataHash.get( catKey );

				count = 0;

                		    double REDUCTIONS = 0.0;
          		        double RECV_OCT = 0.0;
                		    double SEND_OCT = 0.0;

			Enumeration qMeasureKeys = measTmp.keys();
			while ( qMeasureKeys != null && qMeasureKeys.hasMoreElements() ) {

			   String measKey = ( String ) qMeasureKeys.nextElement();
                    		ArrayList measList = ( ArrayList ) measTmp.get( measKey );

				double reductionsDiff = 0.0;
				double recvOctDiff = 0.0;
				double sendOctDiff = 0.0;

				// Indices follow the order getClientConnectionData adds them: three counters as
				// Double, then ten descriptive values.
				reductions = (Double)measList.get(0);
				recv_oct = (Double)measList.get(1);
				send_oct = (Double)measList.get(2);
				state = (String)measList.get(3);
				name = (String)measList.get(4);
				client_properties = (String)measList.get(5);
				user = (String)measList.get(6);
				protocol = (String)measList.get(7);
				connectedAt = (String)measList.get(8);
				auth_mechanism = (String)measList.get(9);
				timeout = (String)measList.get(10);
				frame_max = (String)measList.get(11);
				channel_max = (String)measList.get(12);
			
				// A non-empty previous grouping means a baseline exists to take differences
				// against.
				if((prevMeasureHash!=null) && (prevMeasureHash.size()>0)) {

				        if(prevMeasureHash.containsKey(catKey)) {
        				    Hashtable prevMeasiureListHT = (Hashtable)prevMeasureHash.get(catKey);
					    if(prevMeasiureListHT.containsKey(measKey)) {
                    			    	ArrayList prevMeaList = (ArrayList) prevMeasiureListHT.get( measKey );
				    		prevReductions =(Double) prevMeaList.get(0);
						prevRecv_oct =(Double) prevMeaList.get(1);
						prevSend_oct =(Double) prevMeaList.get(2);

						// A counter lower than last time gives 0 instead of a negative delta:
						// recv_oct 5000 after 8000 counts as 0.
						if(reductions >= prevReductions) {
						    reductionsDiff =  reductions - prevReductions;
						} else {
						    reductionsDiff =  0.0 ;
						}	

						if(recv_oct >= prevRecv_oct) {
						    recvOctDiff =  recv_oct - prevRecv_oct;
						} else {
						    recvOctDiff =  0.0 ;
						}

						if(send_oct >= prevSend_oct) {
						    sendOctDiff =  send_oct - prevSend_oct;
						} else {
						    sendOctDiff =  0.0 ;
						}

					    } else {
					        // A connection absent from the previous poll gets no rate, no
					        // drill-down row and no count this time; it is compared on the next
					        // poll.
					        continue;
					    }
				        } else {
				            continue;
					}
				} else {
				    // First run: no previous values to compute rates from
				    ArrayList tmpMeaList = new ArrayList();			
				    // First run: three -5.0 placeholders, the current grouping becomes the
				    // baseline, and the method returns before any drill-down or Summary work; this
				    // call is not guarded by dryRun.
				    tmpMeaList.add(new Double(-5.0));
				    tmpMeaList.add(new Double(-5.0));
				    tmpMeaList.add(new Double(-5.0)); 	
                        	    addNewMeasure( tmpMeaList );
				    prevMeasureHash = getMeasureDataHash;
				    return;
				}

			    REDUCTIONS += reductionsDiff;
			    RECV_OCT += recvOctDiff;
			    SEND_OCT += sendOctDiff;

			    totalReductions += reductionsDiff;
			    totalRecvOct += recvOctDiff;
			    totalSendOct += sendOctDiff;

			    // Drill-down row for this connection
			    ArrayList conDDRow = new ArrayList();
			    conDDRow.add(state);
			    conDDRow.add(name);
			    conDDRow.add("" + reductionsDiff);
			    conDDRow.add("" + recvOctDiff);
			    conDDRow.add("" + sendOctDiff);
			    conDDRow.add(client_properties);
			    conDDRow.add(user);
			    conDDRow.add(protocol);
			    conDDRow.add(connectedAt);
			    conDDRow.add(auth_mechanism);
			    conDDRow.add(timeout);
			    conDDRow.add(frame_max);
			    conDDRow.add(channel_max);

			        // Each row goes both into its own group's list and into the shared "Summary"
			        // list.
			        if ( ddRabMQHash.containsKey( catKey )) {
			     	    ArrayList tmpConDDList = ( ArrayList )ddRabMQHash.get(catKey);
				    tmpConDDList.add(conDDRow);
					        
			        } else {
				    ArrayList conDDList = new ArrayList();
				    conDDList.add(conDDRow);
				    ddRabMQHash.put(catKey,conDDList);	
				}
			     	if (ddRabMQHash.containsKey("Summary")) {
			     		ArrayList tmpConDDListSum = (ArrayList)ddRabMQHash.get("Summary");
				    	tmpConDDListSum.add(conDDRow);
				} else {
				    ArrayList conDDList = new ArrayList();
				    conDDList.add(conDDRow);
				    ddRabMQHash.put("Summary",conDDList);
				}	

                    	    count = count + 1;		 

			    queueCount = queueCount + 1;

			}

				    // Average per connection per unit of timeSinceLastTest: receive deltas 600 and
				    // 1200 over two connections with timeSinceLastTest 60 give 1800/(60*2) = 15.
				    // When timeSinceLastTest is 0 the sums stay undivided.
				    if ( (count > 0) && (timeSinceLastTest > 0)) {
	                            REDUCTIONS = REDUCTIONS/(timeSinceLastTest*count);
				    RECV_OCT = RECV_OCT/(timeSinceLastTest*count);
				    SEND_OCT = SEND_OCT/(timeSinceLastTest*count);
				    }


				    REDUCTIONS_rate = removeExpAndRound(REDUCTIONS);
				    RECV_OCT_rate = removeExpAndRound(RECV_OCT);
				    SEND_OCT_rate = removeExpAndRound(SEND_OCT);

				    // Per-group measure rows are produced only with individual_connections on; the
				    // fourth value is the group's matched connection count.
				    if(isDetailedEnable) {
				        REDUCTIONS_rate = removeExpAndRound(REDUCTIONS_rate);
				        RECV_OCT_rate = removeExpAndRound(RECV_OCT_rate);
				        SEND_OCT_rate = removeExpAndRound(SEND_OCT_rate);

				        ArrayList measureList = new ArrayList();
                        		measureList.add( new Double(REDUCTIONS_rate) );
                        		measureList.add( new Double(RECV_OCT_rate) );
                        		measureList.add( new Double(SEND_OCT_rate) );
                        		measureList.add( new Double(count) );

				        printOut("Info " + catKey + " measureList " + measureList ); 
					if(dryRun == false) { 
                        	            	addNewMeasure( catKey,measureList );
					}
				    }
			
			    } 	    
	
			    printOut("Before sort "+ddRabMQHash);

			    if((ddRabMQHash!=null) && (ddRabMQHash.size()>0)) {
				// The row table and ddLimit (from num_DD_Messages) go to getAppClinSortedDDHT,
				// whose result replaces the published drill-down table.
				rabbitMQClientHashDD = getAppClinSortedDDHT(ddRabMQHash, ddLimit);	
				printOut("Sorted list "+rabbitMQClientHashDD);
			    }

				    // Same averaging as per group, but over every matched connection in all
				    // groups.
				    if ( (queueCount > 0) && (timeSinceLastTest > 0)) {
	                            totalReductions = totalReductions/(timeSinceLastTest*queueCount);
				    totalRecvOct = totalRecvOct/(timeSinceLastTest*queueCount);
				    totalSendOct = totalSendOct/(timeSinceLastTest*queueCount);
	
				    }



				    REDUCTIONS_rate = removeExpAndRound(totalReductions);
				    RECV_OCT_rate = removeExpAndRound(totalRecvOct);
				    SEND_OCT_rate = removeExpAndRound(totalSendOct);	

                        	    ArrayList tmpMeaList = new ArrayList();			

				    tmpMeaList.add(new Double(REDUCTIONS_rate));
				    tmpMeaList.add(new Double(RECV_OCT_rate));
				    tmpMeaList.add(new Double(SEND_OCT_rate)); 	
					tmpMeaList.add(new Double(queueCount)); 	
				    printOut("Info Summary measureList " + tmpMeaList ); 
					if(dryRun == false) {
                        	    addNewMeasure( "Summary", tmpMeaList );  	
	                        } 

                	// Saved only when a pass completes; if an exception stops the pass earlier,
                	// the older baseline stays, so the next deltas span two intervals.
                	prevMeasureHash = getMeasureDataHash;
            	    } else {
			    // Reached when no connection could be grouped, e.g. an empty array or names
			    // without ":": one -5.0 per measureCount value, a warning, and the baseline left
			    // unchanged.
			    ArrayList measList = new ArrayList();
			    for (int  measCount =0; measCount < measureCount ; measCount++) {
				measList.add(new Double(-5.0));
			    } 	
                    	    addNewMeasure( measList );
                            logMessage  = methodName + "getMeasureDataHash is empty, passing default measures ";
		    	    printOut( logMessage, debug);
                            putWarningMessageToLogfile( logMessage );
                            logMessage  = "";
		    }
           } catch(Exception e){
            // Any exception in the measuring is logged and swallowed, so the caller sees a normal
            // return.
            logMessage = methodName + "[Error in computeMeasures]";
		      printOutStackTrace( logMessage, e );
		      logMessage = "";
                e.printStackTrace();
    }

		} else {

		 // Reached when neither the configured address nor any cluster node gave a non-empty
		 // answer.
		 logMessage  = methodName + "Response for method is null or empty ,Could not proceed further ,So test returning";
		 printOut( logMessage, debug);
		 putWarningMessageToLogfile( logMessage );
		 logMessage  = "";
		}
    }

    /**
     * Parses the RabbitMQ connections response into a hashtable keyed by
     * node, vhost and client host, holding the connection values per peer port
     */
    public Hashtable getClientConnectionData( String jsonResponse ) {

	double reductions = 0.0;
        double recv_oct = 0.0;
        double send_oct = 0.0;
	Object state = null;
	Object name = null;
	Object user = null;
	Object protocol = null;
	// connected_at is read but not stored; its slot stays null
	Object connectedAt = null;
	Object auth_mechanism = null;
	Object timeout = null;
        Object frame_max = null;
	Object channel_max = null;
	Object node = null;
	Object vhost = null;
        Hashtable measureHash = new Hashtable();

        JSONObject props = null;

        String valCON = null;
  	String methodName = "[getClientConnectionData] : ";

        // Check whether jsonResponse is empty or null
        if ( jsonResponse == null || jsonResponse.trim().length() == 0 ) return null;

            try {

		JSONArray array;
		array = ( JSONArray ) new JSONParser().parse( jsonResponse );

		for (int i = 0; i < array.size(); i++ ) {

		    JSONObject temArr = ( JSONObject ) array.get( i );

                          props = getJSONObject ( temArr, "client_properties" ) ;
                          if ( props != null ) {
                            // The client's "platform" property, or "-" without client_properties,
                            // is stored at index 5 in place of the whole properties object.
                            valCON    	= getValueFromJSONObject( props, "platform" );
                          } else {
                            valCON    	= "-";
                          }


			name = getValueFromJSONObject( temArr, "name" );
			vhost = getValueFromJSONObject( temArr, "vhost" );
			state = getValueFromJSONObject( temArr, "state" );
			user = getValueFromJSONObject( temArr, "user" );
			protocol = getValueFromJSONObject( temArr, "protocol" );
			getValueFromJSONObject( temArr, "connected_at" );
			auth_mechanism = getValueFromJSONObject( temArr, "auth_mechanism" );
			timeout = getValueFromJSONObject( temArr, "timeout" );
			frame_max = getValueFromJSONObject( temArr, "frame_max" );
			channel_max = getValueFromJSONObject( temArr, "channel_max" );
			vhost = getValueFromJSONObject( temArr, "vhost" );
			node = getValueFromJSONObject( temArr, "node" );
                        // Counters are converted via stringToDouble so they can be subtracted
                        // between polls.
                        reductions = stringToDouble(getValueFromJSONObject( temArr, "reductions" ));
                        recv_oct = stringToDouble(getValueFromJSONObject( temArr, "recv_oct" ));
                        send_oct = stringToDouble(getValueFromJSONObject( temArr, "send_oct" ));

		    	if(name.toString().indexOf(":") >= 0) {
		    		String server = name.toString().substring(0,name.toString().indexOf(":"));
		    		String peerAddPort = name.toString().substring(name.toString().indexOf(":")+1,name.toString().length());
	                    
				ArrayList measureList = new ArrayList();

	                    	measureList.add(new Double(reductions));
		            	measureList.add(new Double(recv_oct));
	            	    	measureList.add(new Double(send_oct));
				measureList.add(state);
				measureList.add(name);
				measureList.add(valCON);
				measureList.add(user);
				measureList.add(protocol);
				measureList.add(connectedAt);
				measureList.add(auth_mechanism);
				measureList.add(timeout);
				measureList.add(frame_max);
				measureList.add(channel_max);
				// Connections from one client address on the same node and vhost share a group; a
				// repeated peer string within a group overwrites the earlier entry.
				String keyHashStr = node+fielSepar+vhost+fielSepar+server;
                    		if(measureHash.containsKey(keyHashStr)) {
				    Hashtable portValHash = (Hashtable)measureHash.get(keyHashStr);
				    portValHash.put(peerAddPort,measureList);
				} else {
			    	    Hashtable portValHash = new Hashtable();
			    	    portValHash.put(peerAddPort,measureList);
			    	    measureHash.put(keyHashStr,portValHash);
				}
			    }				            
            		}
            } catch ( Exception e ) {
                // A parse failure, a non-object element or a missing name ends the loop, and the
                // groups built so far are still returned.
                logMessage  =  methodName + "Exception happened while  parsing the outputs :" ;
                printOutStackTrace(logMessage, e);
                logMessage  =  "" ;
                e.printStackTrace ();
            }
        	printOut(methodName + "  Output Hashtable :"+ measureHash);
        return measureHash;
    }

    public static void main( String args[] ) {


        // Pass the config as argument to run a dry run of the test
        // from the command line

        RabMQCliConnTest rabMQCliConnTest = new RabMQCliConnTest( args );

        // Two dry-run passes one second apart: the first only stores the baseline, the second
        // computes against it; exceptions are ignored.
        for(int i=0;i<2;i++) {

    		try {
                rabMQCliConnTest.debugComputeMeasures(
                        ( new Hashtable() ), true );

                   	Thread.sleep(1000);

    		} catch(Exception ex){}
        }
    }
}
