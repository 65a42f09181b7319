/*
 * Fetches a transaction statistics object from each configured management URL and records nine
 * transaction counters as one row per URL. computeMeasures reads the URL list and server type on
 * its first call and passes each fetched text to ProcessingJson. ProcessingJson converts every
 * counter, replaces eight of them by the increase against the totals held in prevMeasure, and
 * hands the row to addNewMeasure. The prevMeasure keys are fixed names with no per-URL part, so
 * every URL processed by one instance reads and writes the same baselines.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Reports eight server-wide transaction counters as deltas against the previous run and the
 * in-flight count as is; all of them go through one unkeyed measure row.
 */
public class EgJbTransactionTest extends EgJbBase {
	/**
	 * One fixed key per cumulative counter, each holding the last raw total as a string; the
	 * in-flight count is never stored here.
	 */
	Hashtable	prevMeasure = new Hashtable();

	/**
	 * Set false after the first lookup even when no URI is returned, so a null uri makes every
	 * later run skip fetching.
	 */
	boolean	isfirstTime = true;
	String	server_type_name = null;
	String	uri = null;
	ArrayList	uris = new ArrayList();
	
	
	public EgJbTransactionTest(String[] args) {
		super( args, true );
		
		// Nine matches the nine counters added to retList.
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
				if( uris != null && uris.size() > 0 ) {
					// Each URL's text goes straight to ProcessingJson without a deployment label,
					// since rows here carry no respID.
					for( int i = 0; i < uris.size(); i++ ) {
						String data = getDataFromUrlConnection( uris.get( i ).toString() );
						ProcessingJson( data );
					}
				}
			}
		} catch( Exception ex ) {
			// An exception while fetching ends the loop, so later URLs are skipped this run; parse
			// errors are caught inside ProcessingJson.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Expects a single JSON object rather than an array; a top-level array or unparsable text
	 * fails the cast or lookup, the catch prints it and no row is added.
	 */
	public void ProcessingJson( String json ) {
		double	numOfTrans = -5;
		double	numOfAbortedTrans = -5;
		double	numOfApplRollBack = -5;
		double	numOfCommitTrans = -5;
		double	numOfHeuristic = -5;
		double	numOfInflightTrans = -5;
		double	numOfNestedTrans = -5;
		double	numOfRsrcRollBack = -5;
		double	numOfTimedOutTrans = -5;
		
		try {
			if( json != null && json.length() > 0 ) {
				JSONObject firstNode = (JSONObject)JSONValue.parse( json );

				// A missing key returns null here, so that counter keeps its -5 default.
				Object numOfTransObj = firstNode.get( "number-of-transactions" );
				Object numOfAbortedTransObj = firstNode.get( "number-of-aborted-transactions" );
				Object numOfApplRollBackObj = firstNode.get( "number-of-application-rollbacks" );
				Object numOfCommitTransObj = firstNode.get( "number-of-committed-transactions" );
				Object numOfHeuristicObj = firstNode.get( "number-of-heuristics" );
				Object numOfInflightTransObj = firstNode.get( "number-of-inflight-transactions" );
				Object numOfNestedTransObj = firstNode.get( "number-of-nested-transactions" );
				Object numOfRsrcRollBackObj = firstNode.get( "number-of-resource-rollbacks" );
				Object numOfTimedOutTransObj = firstNode.get( "number-of-timed-out-transactions" );
				
				
				if( numOfTransObj != null ) {
					numOfTrans = convertDouble( numOfTransObj.toString() );
				}
				if( numOfAbortedTransObj != null ) {
					numOfAbortedTrans = convertDouble( numOfAbortedTransObj.toString() );
				}
				if( numOfApplRollBackObj != null ) {
					numOfApplRollBack = convertDouble( numOfApplRollBackObj.toString() );
				}
				if( numOfCommitTransObj != null ) {
					numOfCommitTrans = convertDouble( numOfCommitTransObj.toString() );
				}
				if( numOfHeuristicObj != null ) {
					numOfHeuristic = convertDouble( numOfHeuristicObj.toString() );
				}
				if( numOfInflightTransObj != null ) {
					numOfInflightTrans = convertDouble( numOfInflightTransObj.toString() );
				}		
				if( numOfNestedTransObj != null ) {
					numOfNestedTrans = convertDouble( numOfNestedTransObj.toString() );
				}
				if( numOfRsrcRollBackObj != null ) {
					numOfRsrcRollBack = convertDouble( numOfRsrcRollBackObj.toString() );
				}
				if( numOfTimedOutTransObj != null ) {
					numOfTimedOutTrans = convertDouble( numOfTimedOutTransObj.toString() );
				}

				double	currTotal = -1;
				
				// Each cumulative counter follows the same pattern: the first run stores the raw total and
				// reports it as is, later runs report the increase, and a drop reports the raw
				// value and resets the baseline. Absent counters stay -5 and are stored as a -5
				// baseline.
				currTotal = numOfTrans;
				
				// Example: stored 1000 and current 1012 reports 12 and stores 1012; a counter
				// missing on two runs in a row computes -5 minus -5 and reports 0.
				if( prevMeasure != null && prevMeasure.containsKey( "totalNumTransaction" ) ) {
					String tempStr = null;

					tempStr = (String) prevMeasure.get( "totalNumTransaction" );
					if( tempStr != null && tempStr.length() > 0 ) {
						double	dTemp = -1;

						dTemp = convertDouble( tempStr );

						if( currTotal >= dTemp ) {
							numOfTrans = currTotal - dTemp;
						} 
						
						prevMeasure.put( "totalNumTransaction", String.valueOf( currTotal ) );
					}
				} else {
					prevMeasure.put( "totalNumTransaction", String.valueOf( currTotal ) );
				}

				currTotal = numOfAbortedTrans;
				// Example: stored 3 and current 3 reports 0, so an unchanged counter shows no
				// activity instead of repeating its total.
				if( prevMeasure != null && prevMeasure.containsKey( "totalAbortedTrans" ) ) {
					String tempStr = null;

					tempStr = (String) prevMeasure.get( "totalAbortedTrans" );
					if( tempStr != null && tempStr.length() > 0 ) {
						double	dTemp = -1;

						dTemp = convertDouble( tempStr );

						if( currTotal >= dTemp ) {
							numOfAbortedTrans = currTotal - dTemp;
						} 
						
						prevMeasure.put( "totalAbortedTrans", String.valueOf( currTotal ) );
					}
				} else {
					prevMeasure.put( "totalAbortedTrans", String.valueOf( currTotal ) );
				}

				currTotal = numOfApplRollBack;
				// Example: a fall from 9 to 2 fails the comparison, so 2 is reported as is and
				// stored as the new baseline.
				if( prevMeasure != null && prevMeasure.containsKey( "totalApplTransRollback" ) ) {
					String tempStr = null;

					tempStr = (String) prevMeasure.get( "totalApplTransRollback" );
					if( tempStr != null && tempStr.length() > 0 ) {
						double	dTemp = -1;

						dTemp = convertDouble( tempStr );

						if( currTotal >= dTemp ) {
							numOfApplRollBack = currTotal - dTemp;
						} 
						
						prevMeasure.put( "totalApplTransRollback", String.valueOf( currTotal ) );
					}
				} else {
					prevMeasure.put( "totalApplTransRollback", String.valueOf( currTotal ) );
				}

				currTotal = numOfCommitTrans;
				// Example: stored 980 and current 1005 reports 25 committed transactions for this
				// interval.
				if( prevMeasure != null && prevMeasure.containsKey( "totalCommittedTrans" ) ) {
					String tempStr = null;

					tempStr = (String) prevMeasure.get( "totalCommittedTrans" );
					if( tempStr != null && tempStr.length() > 0 ) {
						double	dTemp = -1;

						dTemp = convertDouble( tempStr );

						if( currTotal >= dTemp ) {
							numOfCommitTrans = currTotal - dTemp;
						} 
						
						prevMeasure.put( "totalCommittedTrans", String.valueOf( currTotal ) );
					}
				} else {
					prevMeasure.put( "totalCommittedTrans", String.valueOf( currTotal ) );
				}

				currTotal = numOfHeuristic;
				// The heuristic counter follows the same rule; a first sighting reports the raw
				// total.
				if( prevMeasure != null && prevMeasure.containsKey( "totalHeuristTrans" ) ) {
					String tempStr = null;

					tempStr = (String) prevMeasure.get( "totalHeuristTrans" );
					if( tempStr != null && tempStr.length() > 0 ) {
						double	dTemp = -1;

						dTemp = convertDouble( tempStr );

						if( currTotal >= dTemp ) {
							numOfHeuristic = currTotal - dTemp;
						} 
						
						prevMeasure.put( "totalHeuristTrans", String.valueOf( currTotal ) );
					}
				} else {
					prevMeasure.put( "totalHeuristTrans", String.valueOf( currTotal ) );
				}

				// In-flight transactions are a current level, so the reported value is the
				// current number in flight, not an increase.

				currTotal = numOfNestedTrans;
				// Example: stored 14 and current 20 reports 6 nested transactions for this
				// interval.
				if( prevMeasure != null && prevMeasure.containsKey( "totalNestedTrans" ) ) {
					String tempStr = null;

					tempStr = (String) prevMeasure.get( "totalNestedTrans" );
					if( tempStr != null && tempStr.length() > 0 ) {
						double	dTemp = -1;

						dTemp = convertDouble( tempStr );

						if( currTotal >= dTemp ) {
							numOfNestedTrans = currTotal - dTemp;
						} 
						
						prevMeasure.put( "totalNestedTrans", String.valueOf( currTotal ) );
					}
				} else {
					prevMeasure.put( "totalNestedTrans", String.valueOf( currTotal ) );
				}

				currTotal = numOfRsrcRollBack;
				// Example: stored 2 and current 5 reports 3 resource rollbacks for this interval.
				if( prevMeasure != null && prevMeasure.containsKey( "totalRsrcTransRlbk" ) ) {
					String tempStr = null;

					tempStr = (String) prevMeasure.get( "totalRsrcTransRlbk" );
					if( tempStr != null && tempStr.length() > 0 ) {
						double	dTemp = -1;

						dTemp = convertDouble( tempStr );

						if( currTotal >= dTemp ) {
							numOfRsrcRollBack = currTotal - dTemp;
						} 
						
						prevMeasure.put( "totalRsrcTransRlbk", String.valueOf( currTotal ) );
					}
				} else {
					prevMeasure.put( "totalRsrcTransRlbk", String.valueOf( currTotal ) );
				}


				currTotal = numOfTimedOutTrans;
				// The last cumulative counter; its baseline is written before the row is built, so
				// a failure after this point still moves the baseline forward.
				if( prevMeasure != null && prevMeasure.containsKey( "totalTransTimedOut" ) ) {
					String tempStr = null;

					tempStr = (String) prevMeasure.get( "totalTransTimedOut" );
					if( tempStr != null && tempStr.length() > 0 ) {
						double	dTemp = -1;

						dTemp = convertDouble( tempStr );

						if( currTotal >= dTemp ) {
							numOfTimedOutTrans = currTotal - dTemp;
						} 
						
						prevMeasure.put( "totalTransTimedOut", String.valueOf( currTotal ) );
					}
				} else {
					prevMeasure.put( "totalTransTimedOut", String.valueOf( currTotal ) );
				}

				// Order must match setMeasureCount(9); the sixth value, in-flight, is the only raw
				// level in the row.
				ArrayList retList = new ArrayList();

				retList.add( new Double( numOfTrans ) );
				retList.add( new Double( numOfAbortedTrans ) );
				retList.add( new Double( numOfApplRollBack ) );
				retList.add( new Double( numOfCommitTrans ) );
				retList.add( new Double( numOfHeuristic ) );
				retList.add( new Double( numOfInflightTrans ) );	
				retList.add( new Double( numOfNestedTrans ) );	
				retList.add( new Double( numOfRsrcRollBack ) );	
				retList.add( new Double( numOfTimedOutTrans ) );	

				
				// Called with the list alone and no respID, so each processed URL adds its own
				// unkeyed row.
				addNewMeasure( retList );

				//ArrayList 
				// #1 = Number Of Transactions
				// #2 = Number of Aborted Transactions
				// #3 = Number of Application Roll Back 
				// #4 = Number of Committed Transactions
				// #5 = Number of Heuristics
				// #6 = Number of Inflight Transactions
				// #7 = Number Of Nested Transactions 
				// #8 = Number Of Resource Roll Backs
				// #9 = Number of Timed out/ Rollbacked Transactions
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns -5 for null or non-numeric text, matching the missing-value marker, so an unreadable
	 * stored baseline compares as -5.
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
	 * Runs a single pass on a fresh instance, so every cumulative counter reports its raw total
	 * and sets its baseline.
	 */
	public static void main( String[] args ) {
		(new EgJbTransactionTest( args )).computeMeasures( new Hashtable() );
	} // main
	
	
} // EgJbTransactionTest

/*
{
    "number-of-aborted-transactions" => 0L,
    "number-of-application-rollbacks" => 0L,
    "number-of-committed-transactions" => 0L,
    "number-of-heuristics" => 0L,
    "number-of-inflight-transactions" => 0L,
    "number-of-nested-transactions" => 0L,
    "number-of-resource-rollbacks" => 0L,
    "number-of-timed-out-transactions" => 0L,
    "number-of-transactions" => 0L
}
*/
