/*
 * Collects per-servlet request statistics from one or more management URLs and records four values
 * per servlet under a respID built from deployment kind, deployment name and servlet name.
 * computeMeasures resolves the URLs and server type on the first call, then passes each fetched
 * JSON text to ProcessingJson. ProcessingJson finds the deployment and servlet in each node's
 * address list and hands the result object to getMetrix. getMetrix picks key names by server type,
 * turns the request count and total processing time into increases against prevMeasure, derives a
 * request rate and calls addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class EgJbServletTest extends EgJbBase {
	/**
	 * Keyed by "totalRequestcount" or "totalProcessingtime" plus respID; values are the last raw
	 * totals as strings, kept across calls for this instance.
	 */
	Hashtable	prevMeasure = new Hashtable();
	
	boolean	isfirstTime = true;
	String	server_type_name = null;
	String	uri = null;
	ArrayList	uris = new ArrayList();
	String		deploymentType = null;
	
	public EgJbServletTest(String[] args) {
		super( args, true );
		
		setMeasureCount( 4 );
		isNewDynamicInfoTest = true;
	} 
	
	// Implements API
	public void computeMeasures( Hashtable measureParams ) {
		boolean	isWildFly = false;
		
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
			// Only the exact string "WildFly" selects the WildFly key names in getMetrix; any
			// other or missing server type uses the other set.
			if( server_type_name.equals( "WildFly" ) ){
				isWildFly = true;
			}
		}
		
		if( uri != null ) {
			boolean first = true;
			if( uris != null && uris.size() > 0 ) {
				for( int i = 0; i < uris.size(); i++ ) {
					String data = getDataFromUrlConnection( uris.get( i ).toString() );
					// Besides the respID prefix, this label decides which address index
					// ProcessingJson reads the servlet from.
					if( first ) {
						deploymentType = "deployment";
						first = false;
					} else {
						deploymentType = "subdeployment";
					}

					ProcessingJson( data, isWildFly, deploymentType );
				}
			}
		}
	}

	
	public void ProcessingJson( String json, boolean isWildFly, String deploymentType ) {
		if( json != null && json.length() > 0 ) {
			JSONArray ja = (JSONArray)JSONValue.parse( json );
			Iterator itr = ja.iterator();

			while( itr.hasNext() ) {
				JSONObject firstNode = (JSONObject)itr.next();

				JSONArray address = (JSONArray)firstNode.get( "address" );
				
				JSONObject firstAddress = (JSONObject)address.get( 0 );
				JSONObject secondAddress = null;
				
				if( firstAddress == null ) {
					continue;
				}

				String		deployName = null;
				String		servletName = null;
		
				// A deployment node keeps the servlet segment at index 2 and a subdeployment node
				// at index 3, one step later because of the extra subdeployment segment; index 0
				// must hold the deployment name.
				if( deploymentType.equalsIgnoreCase( "deployment" ) ) {
					secondAddress = (JSONObject)address.get( 2 );
				} else {
					secondAddress = (JSONObject)address.get( 3 );
				}

				
				if( secondAddress == null ) {
					continue;
				}
				
				JSONObject results = (JSONObject)firstNode.get( "result" );

				deployName = (String)firstAddress.get( "deployment" );
				servletName = (String)secondAddress.get( "servlet" );

				String		respID = null;
				
				// Example: "subdeployment:jbmgmt.war#jndiapp".
				respID = deploymentType + ":" + deployName + "#" + servletName;
				
				if( results != null ) {
					getMetrix( results, respID, isWildFly );
				}
			}
		}
	}

	public void getMetrix( JSONObject results, String respID, boolean isWildFly ) {
		double	requestCount = -5;
		double	processingTime = -5;
		double	loadTime = -5;
		double	reqRate = 0; 

		Object requestCountObj = null;
		Object totalProcessTimeObj = null;
		Object loadTimeObj = null;

		// On WildFly the load time column is filled from max-request-time, the longest single
		// request, rather than a load-time value.
		if( isWildFly ) {
			requestCountObj = results.get( "request-count" );
			totalProcessTimeObj = results.get( "total-request-time" );
			loadTimeObj = results.get( "max-request-time" );
		} else {
			requestCountObj = results.get( "requestCount" );
			loadTimeObj = results.get( "load-time" );
			totalProcessTimeObj = results.get( "processingTime" );
		}

		if( requestCountObj != null ) {
			requestCount = convertDouble( requestCountObj.toString() );
		}

		if( loadTimeObj != null ) {
			loadTime = convertDouble( loadTimeObj.toString() );
		}

		if( totalProcessTimeObj != null ) {
			processingTime = convertDouble( totalProcessTimeObj.toString() );
		}

		
		double	currTotal = -1;
		
		currTotal = requestCount;
		
		// The first run for a respID reports the raw total; later, stored 40 and current 46
		// reports 6, and a current total below the stored one is reported raw and becomes the new
		// baseline.
		if( prevMeasure != null && prevMeasure.containsKey( "totalRequestcount" + respID ) ) {
			String tempStr = null;

			tempStr = (String) prevMeasure.get( "totalRequestcount" + respID );
			if( tempStr != null && tempStr.length() > 0 ) {
				double	dTemp = -1;

				dTemp = convertDouble( tempStr );

				if( currTotal >= dTemp ) {
					requestCount = currTotal - dTemp;
				}

				prevMeasure.put( "totalRequestcount" + respID, String.valueOf( currTotal ) );
			}
		} else {
			prevMeasure.put( "totalRequestcount" + respID, String.valueOf( currTotal ) );
		}

		//reqCount since the last test / time since last test.
		if( requestCount > 0 ) {
			// Example: 6 requests over a timeSinceLastTest of 300 gives 0.02; a zero or -5 count
			// leaves the rate at 0.
			reqRate = requestCount / timeSinceLastTest;
		}

		currTotal = processingTime;
		if( prevMeasure != null && prevMeasure.containsKey( "totalProcessingtime" + respID ) ) {
			String tempStr = null;

			tempStr = (String) prevMeasure.get( "totalProcessingtime" + respID );
			if( tempStr != null && tempStr.length() > 0 ) {
				double	dTemp = -1;

				dTemp = convertDouble( tempStr );

				if( currTotal >= dTemp ) {
					processingTime = currTotal - dTemp;
				} 
				
				prevMeasure.put( "totalProcessingtime" + respID, String.valueOf( currTotal ) );
			}
		} else {
			prevMeasure.put( "totalProcessingtime" + respID, String.valueOf( currTotal ) );
		}

		// Only positive values are divided, so the -5 marker passes through unscaled.
		if( processingTime > 0 ) {
			// scale from milliseconds to seconds
			processingTime = processingTime / 1000;
		}

		if( loadTime > 0 ) {
			// scale from milliseconds to seconds
			loadTime = loadTime / 1000;
		}
		
		// Order must match the four measures set with setMeasureCount(4).
		ArrayList retList = new ArrayList();
		
		retList.add( new Double( requestCount ) ); 
		retList.add( new Double( loadTime ) ); 
		retList.add( new Double( processingTime ) ); 
		retList.add( new Double( reqRate ) ); 

		addNewMeasure( respID, retList );           

		//ArrayList 
		// #1 = Request Count
		// #2 = Load Time 
		// #3 = Processing Time
		// #4 = Request rate
	}
	
	/**
	 * Returns -5 for null or non-numeric text, matching the missing-value marker.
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
	 * Runs a single pass on a fresh instance, so request counts and processing times are raw
	 * totals.
	 */
	public static void main( String[] args ) {
		(new EgJbServletTest( args )).computeMeasures( new Hashtable() );
	} // main
	
	
} // EgJbServletTest

/*
{
    "address" => {
        "subsystem" => "undertow",
        "deployment" => "jbmgmt.war",
        "subdeployment" => "abc.war",
        "servlet" => "jndiapp"
    },
    "result" => {
        "max-request-time" => 137L,
        "min-request-time" => 2L,
        "processing-time" => 137L,
        "request-count" => 6L,
        "total-request-time" => 286L
    }
}
*/
