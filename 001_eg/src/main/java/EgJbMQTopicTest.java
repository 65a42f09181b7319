/*
 * Reads topic statistics from one or more management URLs and turns each topic's JSON result into
 * a nine-value row keyed by deployment kind and topic address. computeMeasures resolves the URL
 * list and server type once, fetches each URL and hands the text to ProcessingJson. ProcessingJson
 * parses an array of result nodes, converts each counter, turns the added and delivered totals
 * into increases since the previous run, and calls addNewMeasure. The lastMeasure table keeps
 * those totals between calls, so increases appear only when the same instance runs computeMeasures
 * repeatedly.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class EgJbMQTopicTest extends EgJbBase {
	/**
	 * Previous raw totals as strings, keyed by "msgAdded" or "delivedMsg" followed by the respID,
	 * so each topic under each deployment kind keeps its own baseline for the life of this object.
	 */
	private Hashtable lastMeasure = new Hashtable();
	/**
	 * Set false after the first lookup even when no URI comes back, so the lookup is not repeated
	 * and a null uri makes every later run skip fetching.
	 */
	boolean	isfirstTime = true;
	String	server_type_name = null;
	String	uri = null;
	ArrayList	uris = new ArrayList();
	String	deploymentType = null;
	
	
	public EgJbMQTopicTest(String[] args) {
		super( args, true );
		
		// Nine matches the nine values ProcessingJson adds to each row.
		setMeasureCount( 9 );
		isNewDynamicInfoTest = true;
	} 
	
	// Implements API
	public void computeMeasures( Hashtable measureParams ) {
		boolean	isWildFly = false;
		
		
		try {
			if( isfirstTime ) {
				Hashtable	ht = getWildFlyURIAndServerType();
				
				uri = (String)ht.get( "URI" );
				server_type_name = (String)ht.get( "ServerType" );
				isfirstTime = false;
				
				if( uri != null ) {
					uris = myTokenizer( uri, "#~#" );
				}
			}
			
			if( server_type_name != null ) {
				if( server_type_name.equals( "WildFly" ) ){
					isWildFly = true;
				}
			}
			
			if( uri != null ) {
				boolean first = true;
				if( uris != null && uris.size() > 0 ) {
					for( int i = 0; i < uris.size(); i++ ) {
						String data = getDataFromUrlConnection( uris.get( i ).toString() );
						// The first URL is labelled "deployment" and every later one
						// "subdeployment"; the label becomes the respID prefix, so one topic
						// address seen under both gets separate rows and separate baselines.
						if( first ) {
							deploymentType = "deployment";
							first = false;
						} else {
							deploymentType = "subdeployment";
						}

						ProcessingJson( data, deploymentType );
					}
				}
			}

		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Expects a JSON array whose elements carry a "result" object; null elements and elements
	 * without a result are skipped, but a failed cast on any element ends the loop through the
	 * single catch around it.
	 */
	public void ProcessingJson( String json, String deploymentType ) {
		double	msgCount = -5;
		double	msgAdded = -5;
		double	durMsgCount = -5;
		double	nonDurMsgCount = -5;
		double	durSubCount = -5;
		double	nonDurSubCount = -5;
		double	subCount = -5;
		double	deliveryCount = -5;
		
		try {
			if( json != null && json.length() > 0 ) {
				JSONArray ja = (JSONArray)JSONValue.parse( json );
				Iterator itr = ja.iterator();

				while( itr.hasNext() ) {
					// each topic starts from the default values
					msgCount = -5;
					msgAdded = -5;
					durMsgCount = -5;
					nonDurMsgCount = -5;
					durSubCount = -5;
					nonDurSubCount = -5;
					subCount = -5;
					deliveryCount = -5;

					Object rawobj = itr.next();
					if( rawobj == null ) {
						continue;
					}
					
					JSONObject firstNode = (JSONObject)rawobj;
					
					if( firstNode == null ) {
						continue;
					}
					
					JSONObject results = (JSONObject)firstNode.get( "result" );
					if( firstNode == null || results == null ) {
						continue;
					}
					
					String		respID;
					
					// Example: "deployment:jms.topic.demo"; a missing topic-address still yields a
					// non-empty id ending in "null".
					respID = deploymentType + ":" + (String)results.get( "topic-address" );

					//deploymentType
					//Dynamic Destinations|subdeployment:queue.demoTest
					if( respID == null || respID.length() == 0 ) {
						continue;
					}
					
					Object msgCountObj = results.get( "message-count" );
					Object msgAddedObj = results.get( "messages-added" );
					
					Object durMsgCountObj = results.get( "durable-message-count" );
					Object nonDurMsgCountObj = results.get( "non-durable-message-count" );
					
					Object durSubCountObj = results.get( "durable-subscription-count" );
					Object nonDurSubCountObj = results.get( "non-durable-subscription-count" );
					Object subCountObj = results.get( "subscription-count" );

					if( msgCountObj != null ) {
						msgCount = convertToDouble( msgCountObj.toString() );
					}
					if( msgAddedObj != null ) {
						msgAdded = convertToDouble( msgAddedObj.toString() );
					}
					if( durMsgCountObj != null ) {
						durMsgCount = convertToDouble( durMsgCountObj.toString() );
					}
					if( nonDurMsgCountObj != null ) {
						nonDurMsgCount = convertToDouble( nonDurMsgCountObj.toString() );
					}
					if( durSubCountObj != null ) {
						durSubCount = convertToDouble( durSubCountObj.toString() );
					}
					if( nonDurSubCountObj != null ) {
						nonDurSubCount = convertToDouble( nonDurSubCountObj.toString() );
					}
					if( subCountObj != null ) {
						subCount = convertToDouble( subCountObj.toString() );
					}
					// Example: 120 added with 20 still held gives 100 delivered; if the count
					// exceeds the added total the value stays -5.
					if( msgAdded >= msgCount ) {
						deliveryCount = msgAdded - msgCount;
					}

					
					double	currTotal = -1;

					// The message counts are levels and are reported as read. From here the added
					// and delivered totals become the difference from the previous run's total;
					// on the first run for a respID the raw total is stored and reported
					// unchanged, except the added messages, which feed the rate and stay -5.
					currTotal = msgAdded;
					
					// Example: stored 500 and current 560 reports 60 and stores 560; a drop to 40
					// leaves msgAdded at the raw 40 and stores 40 as the new baseline.
					if( lastMeasure != null && lastMeasure.containsKey( "msgAdded" + respID ) ) {
						String tempStr = null;

						tempStr = (String) lastMeasure.get( "msgAdded" + respID );
						if( tempStr != null && tempStr.length() > 0 ) {
							double	dTemp = -1;

							dTemp = convertDouble( tempStr );

							if( currTotal >= dTemp ) {
								msgAdded = currTotal - dTemp;
							}

							lastMeasure.put( "msgAdded" + respID, String.valueOf( currTotal ) );
						}
					} else {
						msgAdded = -5;
						lastMeasure.put( "msgAdded" + respID, String.valueOf( currTotal ) );
					}

					currTotal = deliveryCount;
					
					if( lastMeasure != null && lastMeasure.containsKey( "delivedMsg" + respID ) ) {
						String tempStr = null;

						tempStr = (String) lastMeasure.get( "delivedMsg" + respID );
						if( tempStr != null && tempStr.length() > 0 ) {
							double	dTemp = -1;

							dTemp = convertDouble( tempStr );

							if( currTotal >= dTemp ) {
								deliveryCount = currTotal - dTemp;
							}

							lastMeasure.put( "delivedMsg" + respID, String.valueOf( currTotal ) );
						}
					} else {
						lastMeasure.put( "delivedMsg" + respID, String.valueOf( currTotal ) );
					}

					// Stays 0 whenever msgAdded is negative, which includes every first run for a
					// respID; otherwise 60 added over a timeSinceLastTest of 300 gives 0.2.
					double	msgAddedRate = 0;
					
					if( msgAdded >= 0 ) {
						msgAddedRate = msgAdded / timeSinceLastTest;
					}
					// The rate goes second and the raw increase eighth, so both are available from
					// one row.
					ArrayList retList = new ArrayList();

					retList.add( new Double( msgCount ) );
					retList.add( new Double( msgAddedRate ) );
					retList.add( new Double( durMsgCount ) );	
					retList.add( new Double( nonDurMsgCount ) );	
					retList.add( new Double( subCount ) );	
					retList.add( new Double( durSubCount ) );	
					retList.add( new Double( nonDurSubCount ) );	
					retList.add( new Double( msgAdded ) );	
					retList.add( new Double( deliveryCount ) );	

					addNewMeasure( respID, retList );
					
					//ArrayList 
					// #1 = msgCount
					// #2 = msgAdded Rate
					// #3 = durMsgCount
					// #4 = nonDurMsgCount
					// #5 = subscriptionCount
					// #6 = durSubscriptionCount
					// #7 = non-durSubscriptionCount
					// #8 = msgAdded
					// #9 = deliveryCount
				}
			}
			
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns -5 for null or non-numeric text, the same marker used for missing counters, so an
	 * unreadable stored baseline compares as -5.
	 */
	public double convertDouble( String inputStr ) {
		double retValue = -5;
		
		try {
			retValue = Double.parseDouble( inputStr );
		} catch( Exception ex ) {
			retValue = -5;
		}
		
		return retValue;
	}
	
	
	
	
	/**
	 * Runs a single pass with an empty parameter table; every respID is new to a fresh instance,
	 * so this pass only sets baselines and reports -5 for added messages.
	 */
	public static void main( String[] args ) {
		(new EgJbMQTopicTest( args )).computeMeasures( new Hashtable() );
	} // main
	
	
} // EgJbMQTopicTest

/*
{
    "message-count" => 0L,
    "address" => {
        "messaging-activemq" => "default",
        "jms-queue" => "jms.queue.demoPrintQueue"
    },
    "messages-added" => 0L,
    "paging" => false,
    "consumer-count" => 0L,
    "delivering-count" => 0L,
    "scheduled-count" => 0L,
    "durable" => true,
    "durable-message-count" => 0L,
    "non-durable-message-count" => 0L,
    "durable-subscription-count" => 0L,
    "non-durable-subscription-count" => 0L,
    "subscription-count" => 0L
}
*/
