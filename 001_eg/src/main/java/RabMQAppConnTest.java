/*
 * Fetches the "connections" JSON from a RabbitMQ host and port, groups the connections by node,
 * vhost and platform, and reports per-group averages of reductions, received octets and sent
 * octets, plus a connection count. The constructor reads the detail-row limit. Each
 * debugComputeMeasures call fetches the data, falling back to cluster nodes when the primary host
 * returns nothing, and parses it with getAppConnectionData. It then diffs each connection's
 * counters against the snapshot kept in prevMeasureHash from the previous call. The first call
 * that finds data only stores that snapshot and emits -5 placeholders, so real values appear from
 * the second call on. Per-connection rows are collected, sorted into rabbitMQApplicationHashDD and
 * read later by RabMQAppConnTest_DD.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RabMQAppConnTest extends RabbitMQBase {

	/**
	 * Passed to setMeasureCount; it matches the four values sent per group (reductions, received,
	 * sent, connection count) and sizes the placeholder list when no connections are parsed.
	 */
	private static final int MEASURE_COUNT = 4;
	/**
	 * Raw counters from the last call that produced data, keyed the same way as
	 * getAppConnectionData output; it stays empty until that first call, which is what selects the
	 * placeholder path.
	 */
	private Hashtable prevMeasureHash = new Hashtable();
    /**
     * Detail rows per group key, read by RabMQAppConnTest_DD.count_dd; it is replaced only when
     * new rows exist, and freeTest clears it.
     */
    public  Hashtable  rabbitMQApplicationHashDD  = new Hashtable();


    /**
    * Constructor
    */
	public RabMQAppConnTest( String [] args) {
		super( args);
		setMeasureCount( MEASURE_COUNT);
		
		// The limit falls back to 10 when the value is blank, "none", "null" or not an integer;
		// for example "25" gives 25 and "abc" gives 10.
		ddLimits = getValueForParam("num_DD_Messages");
        printOut("num_DD_Messages from user input :"+ddLimits);
        if( ( ddLimits == null) ||( ddLimits.trim().length() == 0)||
                ddLimits.equalsIgnoreCase("none") ||ddLimits.equalsIgnoreCase("null" ) ){
            ddLimit = 10  ;
        }else{
            try{
                

                ddLimit = Integer.parseInt( ddLimits )  ;

            }catch( Exception e ){
                ddLimit =   10 ;
            }
        }
        
        printOut( "num_DD_Messages converted value: "+ ddLimit );
	}
        
    /**
    * Do post Test cleanup
    */
    public void freeTest() {
	// Only the detail rows are dropped; prevMeasureHash is kept, so deltas keep working across
	// runs.
	rabbitMQApplicationHashDD  =  new Hashtable();
    }

	/**
	* Computes the measures  
	*
	* @param params
	*/
	public void computeMeasures(Hashtable params ) {
		// Normal runs pass isDryRun false, so the per-group measures are reported.
		debugComputeMeasures( params ,false);
	}
	
	/**
	 * isDryRun only suppresses the per-group addNewMeasure call; placeholder measures, the
	 * snapshot and the detail rows are still updated.
	 */
	public void  debugComputeMeasures( Hashtable params , boolean isDryRun) {

			
		String functionName = "[debugComputeMeasures] : ";
		String responseString = getJSONDataFromURL("connections" ,rabbitMQHost ,rabbitMQPort );
		printOut( functionName  +"responseString " +responseString);
		//if responseString is empty, try the cluster nodes read from file
		if( ( responseString == null || responseString.trim().length() == 0) && isCluster ){ 
			readClusterNodesFromFile();
			printOut(  functionName  +"Connection not established using " +rabbitMQHost+":"+rabbitMQPort );

			printOut("RabbitMQ list of node read from log files "+rabMQNodeList);
			String zNode = null ;String ip = null ;String port = null;
			for(int i = 0; i< rabMQNodeList.size(); i++){
				zNode = ( String) rabMQNodeList.get(i);
				ip = zNode.substring( ( zNode.lastIndexOf("@")+1), zNode.lastIndexOf("#"));
				port = zNode.substring( ( zNode.lastIndexOf("#")+1), zNode.length());	
				printOut(functionName   +"Trying connection for cluster using " +ip+":"+port );
				responseString = getJSONDataFromURL("connections" ,ip ,port );
				// The first non-null response wins and replaces the host and port for later calls;
				// an empty string also ends the loop and is rejected by the check below.
				if( responseString != null){
					rabbitMQHost = ip;
					rabbitMQPort = port;
					break;
				}else{
					printOut(functionName   +"Connection not established using " +ip+":"+port );
				}
			}

		}//End of cluster connection
		// Also covers non-cluster setups: the method returns without adding any measure.
		if( responseString==null || responseString.trim().length() == 0  ) {
			logMessage = functionName+"Response for method is null or empty ,Could not proceed further ," +
						"So test returning" ;
			printOut( logMessage,debug );
			putWarningMessageToLogfile( logMessage) ;
			logMessage = "" ;

			return ;
		}

        // A null result comes only from blank input; after a parse error it returns whatever
        // entries were built before the failure.
        Hashtable measuresHT = getAppConnectionData(responseString);
		printOut( functionName + " Measure hashtable before adding measures "	+ measuresHT);
		printOut( functionName + " PrevHashtable measures "	+ prevMeasureHash);
		
        try {

			// If no connection data was obtained, default measures are added.
			
			boolean measuresFromFile = true;
			// No parsed connections leads to the else branch, which sends measureCount
			// placeholders.
			if( measuresHT == null || measuresHT.isEmpty() || measuresHT.size()==0	) {
				measuresFromFile = false;
			}
            
			if ( measuresFromFile ) {
				String dataInfo   = null;
			    double  prevReductions =  0 ;
				double  prevRecv = 0 ; 
				double  prevSend = 0 ;
				double reductions = 0;
				double recvOct = 0;
				double sendOct = 0;
				String state = null;
				String platform = null ;
				String user = null ;
				String protocol = null ;
				String connectedAt = null ;
				String authMech = null ;
				String timeout = null ;
				String frameMax = null ;
				String channelMax = null ;
                
                Hashtable lineData = new Hashtable();

				// The outer loop walks the group keys and the inner loop walks the connection
				// names inside each group.
				for( Enumeration hashtableKeys = measuresHT.keys(); hashtableKeys != null && hashtableKeys.hasMoreElements();) { 
					dataInfo = ( String)hashtableKeys.nextElement();
					printOut( "Info " + dataInfo);	
					Hashtable innerHashtable = ( Hashtable ) measuresHT.get( dataInfo);
					double reductionSum = 0 ;
					double numConnections = 0;
					double recvSum = 0 ; 
					double sendSum = 0 ;
					for( Enumeration hashtableKeys_inner = innerHashtable.keys(); hashtableKeys_inner != null && hashtableKeys_inner.hasMoreElements(); ) {
						String name = ( String)hashtableKeys_inner.nextElement();
						ArrayList metricsList    = ( ArrayList)innerHashtable.get( name);		
						// The indices follow the list order built in getAppConnectionData: 0 to 2
						// are Double counters, 3 is state, 4 is name, and 5 to 12 are the
						// remaining client fields.
						reductions = ((Double)metricsList.get( 0)).doubleValue();
						recvOct = ((Double)metricsList.get( 1)).doubleValue();
						sendOct = ((Double)metricsList.get( 2)).doubleValue();
						state 	= (String)metricsList.get( 3);
						name = (String)metricsList.get( 4);
						platform = (String)metricsList.get( 5);
						user = (String)metricsList.get( 6);
						protocol = (String)metricsList.get( 7);
						connectedAt = (String)metricsList.get( 8);
						authMech = (String)metricsList.get( 9);
						timeout = (String)metricsList.get( 10);
						frameMax = (String)metricsList.get( 11);
						channelMax = (String)metricsList.get( 12);
						
						// With an empty snapshot, the else branch sends three -5 placeholders,
						// stores the snapshot and returns from the whole method, so that call
						// produces no group measures and no detail rows.
						if( prevMeasureHash != null && prevMeasureHash.size()> 0 ) {
							
							
							// A connection whose group or name is missing from the snapshot is
							// skipped: it is not summed, not counted and gets no detail row.
							if( prevMeasureHash.containsKey( dataInfo) ) {
								
							
								Hashtable prevMeasureInnerHashtable = 	( Hashtable ) prevMeasureHash.get( dataInfo);
							
								if(  prevMeasureInnerHashtable.containsKey( name) ) {
									ArrayList pmetricsList    = ( ArrayList)prevMeasureInnerHashtable.get( name);
									prevReductions = ((Double)pmetricsList.get( 0)).doubleValue();
									prevRecv = ((Double)pmetricsList.get( 1)).doubleValue();
									prevSend = ((Double)pmetricsList.get( 2)).doubleValue();
									
									// A counter that went down yields 0 instead of a negative
									// delta; for example previous 1000 and current 1600 give 600,
									// while previous 1000 and current 400 give 0.
									reductions = ( reductions >= prevReductions )?( reductions - prevReductions ): 0;
									recvOct = ( recvOct >= prevRecv )?( recvOct - prevRecv ): 0;
									sendOct = ( sendOct >= prevSend )?( sendOct - prevSend ): 0;
										
									// These are the running sums before the current connection is
									// added.
									printOut("Average values " + reductionSum + " "+ recvSum + " "+sendSum);
									printOut("Diff values " + reductions + " "+ recvOct + " "+sendOct);
																		
									reductionSum = reductionSum + reductions;
									recvSum	 = recvSum  + recvOct;
									sendSum = sendSum + sendOct;
									
									double exp_reductions = removeExpAndRound(reductions);
									double exp_recv = removeExpAndRound(recvOct);
									double exp_send = removeExpAndRound(sendOct);
									
									// Row order is state, name, the three rounded deltas as
									// strings, then platform, user, protocol, connectedAt,
									// authMech, timeout, frameMax and channelMax.
									ArrayList lineL = new ArrayList();
									lineL.add(state);
									lineL.add(name);
									lineL.add(exp_reductions+"");
									lineL.add(exp_recv+"");
									lineL.add(exp_send+"");
									lineL.add(platform);
									lineL.add(user);
									lineL.add(protocol);
									lineL.add(connectedAt);
									lineL.add(authMech);
									lineL.add(timeout);
									lineL.add(frameMax);
									lineL.add(channelMax);
									if(lineData.containsKey(dataInfo)){
												
											ArrayList existData = (ArrayList)(lineData.get(dataInfo));
			
											existData.add(lineL);
									}else{
				
											ArrayList fresh = new ArrayList();
										 
											fresh.add(lineL);
				
											lineData.put(dataInfo,fresh);
									}
									
									
									numConnections++;
									
								}
											
							}
							
						} else {
							//First call: no previous measures yet, so default measures are added.
							 ArrayList measureList = new ArrayList();
							 
							 measureList.add( new Double( -5) );
							 measureList.add( new Double( -5) );
							 measureList.add( new Double( -5) );
							 addNewMeasure( measureList );
							 prevMeasureHash = measuresHT;
							 return;
								
						}
					
					}
					
					// The average is per connection per unit of timeSinceLastTest; for example
					// deltas of 600 and 400 from 2 connections with timeSinceLastTest 100 give
					// 1000 / 200 = 5. When either value is zero the raw sums stay, and these are 0
					// when no connection matched.
					if( numConnections > 0 && timeSinceLastTest > 0 ) {
						reductionSum = reductionSum /( numConnections * timeSinceLastTest ) ;
						recvSum	 = recvSum / ( numConnections * timeSinceLastTest ); 
						sendSum = sendSum / ( numConnections * timeSinceLastTest );
					}
					
					double df = removeExpAndRound(reductionSum);
					double df2 = removeExpAndRound(recvSum);
					double df3 = removeExpAndRound(sendSum);
					reductionSum = df; recvSum = df2; sendSum = df3;

					
					 
					ArrayList measureList = new ArrayList();
					 
					 measureList.add( new Double( reductionSum ) );
					 measureList.add( new Double( recvSum) );
					 measureList.add( new Double( sendSum) );
					 
					 // The count only includes connections that were matched in the previous
					 // snapshot.
					 measureList.add( new Double( numConnections) );
					 printOut("Info "+dataInfo+" measureList "+measureList);
					// The group key is passed as the info of the measures.
					if( !isDryRun ){
						addNewMeasure( dataInfo,measureList  );
					}
				}
                printOut("Before sort "+lineData);
				if( lineData != null && lineData.size() > 0 ) {
					// The rows are sorted and handed over with ddLimit; when there are no rows,
					// the previous contents are kept.
					rabbitMQApplicationHashDD = getAppClinSortedDDHT( lineData,ddLimit);
					printOut( "Sorted list "+rabbitMQApplicationHashDD);
				}
				// The snapshot holds raw counters, not deltas, so the next call diffs against this
				// call's totals.
				prevMeasureHash = measuresHT;
				
			} else {
					
				 ArrayList measureList = new ArrayList();
					for(int i =0; i < measureCount ; ++i )
					 {
							 measureList.add( new Double( -5) );
					 }
				 addNewMeasure( measureList  );
				logMessage  = functionName
						+ "getMeasureDataHash is empty, passing default measures ";
				printOut( logMessage, debug);	
				putWarningMessageToLogfile( logMessage) ;
				logMessage  = "";	
			}
		} catch( Exception e ) {
			logMessage  = functionName
					+ "[Error in computeMeasures]";
			printOutStackTrace( logMessage, e);	
			logMessage  = "";	
			e.printStackTrace();
		}
    }

	/**
	 * Parses the JSON array and keeps only elements that have client_properties. The outer key is
	 * node, vhost and platform joined by fielSepar, and the inner key is the connection name. A
	 * repeated name within a group overwrites the earlier entry.
	 */
	public Hashtable getAppConnectionData( String listOfNode ) {
		if( listOfNode == null || listOfNode.trim().length() == 0)
			return null;
    	JSONParser parser = null;
		JSONObject jsonObject = null;
		JSONObject clProperty = null;
		Object tempObj = null;
    	Hashtable connectionsHashtable = new Hashtable();
		
    	String methodName="[getAppConnectionData] : " ;
    	double reductions = 0; 
    	double recvOct = 0;
    	double sendOct = 0;
    	String state = null;
    	String name = null ;
    	String vhost = null ;
    	String node = null ;
    	String platform = null ;
    	String user = null ;
    	String protocol = null ;
    	String connectedAt = null ;
    	String authMech = null ;
    	String timeout = null ;
    	String frameMax = null ;
    	String channelMax = null ;
    	
    	try{	
    		parser = new JSONParser();
	        JSONArray jsonArray = ( JSONArray) parser.parse( listOfNode) ;
			ArrayList valuesList = null;
			Hashtable tempHashtable = null ;
			for( int count  = 0 ; count < jsonArray.size(); count++) {	
				
				jsonObject = ( JSONObject)jsonArray.get( count);
				clProperty = getJSONObject( jsonObject,"client_properties");
				
				if( clProperty != null) {
					platform = getValueFromJSONObject( clProperty,"platform");
						name  = getValueFromJSONObject( jsonObject,"name");
						tempObj = getValueFromJSONObject( jsonObject,"vhost");
						vhost = ( String)tempObj;
						state 	= getValueFromJSONObject( jsonObject,"state");
						tempObj = getValueFromJSONObject( jsonObject,"user");
						user =  ( String)tempObj;
						tempObj = getValueFromJSONObject( jsonObject,"protocol"); 
						protocol =  ( String)tempObj;
						
						tempObj = getValueFromJSONObject( jsonObject,"connected_at");
						
						tempObj = getValueFromJSONObject( jsonObject,"auth_mechanism");
						authMech = ( String) tempObj ;
						tempObj = getValueFromJSONObject( jsonObject,"timeout");
						timeout = ( String) tempObj ;
						tempObj = getValueFromJSONObject( jsonObject,"frame_max");
						frameMax = ( String) tempObj ;
						tempObj = getValueFromJSONObject( jsonObject,"channel_max");
						channelMax = ( String) tempObj ;
						tempObj = getValueFromJSONObject( jsonObject,"vhost");
						vhost = ( String) tempObj ;
						node = getValueFromJSONObject( jsonObject,"node");
						// Counters arrive as strings and are converted with stringToDouble before
						// being boxed as Double.
						reductions  = stringToDouble(  getValueFromJSONObject( jsonObject,"reductions"));
						recvOct =  stringToDouble( getValueFromJSONObject( jsonObject,"recv_oct"));
						sendOct = stringToDouble( getValueFromJSONObject( jsonObject,"send_oct"));
					
						// debugComputeMeasures reads this list by position, so the order must stay
						// fixed.
						valuesList = new ArrayList();
			            valuesList.add( new Double( reductions));
						valuesList.add( new Double( recvOct));
						valuesList.add( new Double( sendOct));
						valuesList.add( state);
						valuesList.add( name);	
						valuesList.add(platform);
						valuesList.add(user);
						valuesList.add(protocol);
						valuesList.add(connectedAt);
						
						valuesList.add(authMech);
						valuesList.add(timeout);
						valuesList.add(frameMax);
						valuesList.add(channelMax);
						
						// For example node "rabbit@h1", vhost "/" and platform "Erlang/OTP" give
						// "rabbit@h1", fielSepar, "/", fielSepar, "Erlang/OTP" joined into one
						// key.
						String serviceName = node+fielSepar+vhost+fielSepar+platform;
						if( connectionsHashtable.containsKey( serviceName)) {
								tempHashtable = (Hashtable)connectionsHashtable.get( serviceName);
								tempHashtable.put( name,valuesList);
						} else {
							tempHashtable = new Hashtable();
							tempHashtable.put( name,valuesList);
							connectionsHashtable.put( serviceName,tempHashtable);
						}
									
				}
			}  		
    	} catch( Exception e ) {
    		
			logMessage = methodName	+ "Exception happened while  parsing the outputs :";
			printOutStackTrace(logMessage, e);
			logMessage  = "";	
			e.printStackTrace();
			
    	} 
		printOut( methodName	+ "  Output Hashtable :"+ connectionsHashtable);
    	return connectionsHashtable;
    }

    /**
     * Runs two dry-run passes 10 seconds apart, so the second pass has a snapshot to compute
     * deltas from; exceptions are ignored.
     */
    public static void main(String[] args){
				 
				RabMQAppConnTest test  = null;
				 test = new RabMQAppConnTest(args);
		
				for(int i = 0;i< 2; i++ ) {
				
					try {
								
						test.debugComputeMeasures( new Hashtable(),true);
						
					    Thread.sleep(10000);
	
					} catch( Exception e ) {
	
					}
					
				}
}
}
