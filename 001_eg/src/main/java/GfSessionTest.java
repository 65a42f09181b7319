/*
 * Reads session monitoring entries each time computeMeasures runs and emits seven values per
 * entry. These are the current active session count plus six changes since the last call:
 * activated, expired, passivated, persisted, rejected and total sessions. serverVersionFlag picks
 * between two attribute sets: measureList1 with the X-WebModuleVirtualServerMonitor pattern, or
 * measureList2 with the session-mon pattern. lastMeasure keeps six raw counters per entry name
 * between calls, so each difference needs one earlier call for that name before it becomes a real
 * number.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
* the class is check the session information for GlassFish 
*/
public class GfSessionTest extends GlassFishBase {

	/**
	 * Used when serverVersionFlag is false; index 0 names the entry, and indexes 1 to 7 feed the
	 * active count and the six counters in that order.
	 */
	String []  measureList2 = {"Name","activesessionscurrent:current",
          "activatedsessionstotal:count","expiredsessionstotal:count",
					"passivatedsessionstotal:count","persistedsessionstotal:count",
					"rejectedsessionstotal:count","sessionstotal:count"};

	/**
	 * Used when serverVersionFlag is true. It has no activated, passivated or persisted attribute,
	 * so below the activated counter is copied from the active count and the other two keep their
	 * defaults.
	 */
	String [] measureList1 = { "Name","ActiveSessionsCurrent_Count",
          "ExpiredSessionsTotal_Count","RejectedSessionsTotal_Count",
			 		  "SessionsTotal_Count"};

	/**
	 * Maps an entry name to six Doubles: activated, expired, passivated, persisted, rejected and
	 * session totals, in the order written at the end of the loop.
	 */
	Hashtable lastMeasure = new Hashtable();


  public GfSessionTest(String args[]){
    super(args);
		needAgentlessDD = true;
    isNewDynamicInfoTest = true;

		setMeasureCount(7);
  } 

	public void computeMeasures(Hashtable ht){

		Hashtable resultsHash = null;

		// get the monitoring data 
		if ( serverVersionFlag){
			resultsHash = getResults("amx:j2eeType=X-WebModuleVirtualServerMonitor,*",
			 	Arrays.asList(measureList1));
		}else{ 
			resultsHash = getResults("amx:type=session-mon,*", 
					Arrays.asList(measureList2));
		}

		if (resultsHash == null || resultsHash.size() <= 0 )
			return ;


		// The try wraps the whole loop, so one entry that throws ends processing for every entry
		// after it in this call.
		try{
			Iterator iter = resultsHash.keySet().iterator();
			String key ;
			Hashtable oneResult = null;
			while (iter.hasNext()){
				// These are reset for every entry; -5 survives only where an attribute is never
				// read, such as passivated and persisted under serverVersionFlag.
				double currentActiveCount = -5;
				double currentActivatedCount = -5;
				double currentExpiredCount = -5;
				double currentPassivatedCount = -5;
				double currentPersistedCount = -5;
				double currentRejectedCount = -5;
				double currentSessionCount = -5;

				key = (String)iter.next();
				oneResult = (Hashtable)resultsHash.get(key);

				if ( oneResult == null  )
					continue;

				String currentName = "";
				if ( serverVersionFlag){
					// A missing Name yields null here, and the Hashtable lookup below then throws
					// NullPointerException, ending the loop through the catch.
					currentName = (String)oneResult.get(measureList1[0]);
				}else{ 
					currentName = (String)oneResult.get(measureList2[0]);
				}

				double lastActivatedCount = -1;
				double lastExpiredCount = -1;
				double lastPassivatedCount = -1;
				double lastPersistedCount = -1;
				double lastRejectedCount = -1;
				double lastSessionCount = -1;

				// get last measure for this session monitor 
				ArrayList lastArray = (ArrayList)lastMeasure.get(currentName);

				// Without six stored values every last counter stays -1, which turns each
				// difference below into its no-history marker.
				if (lastArray != null && lastArray.size() >= 6) {
					lastActivatedCount = ((Double)lastArray.get(0)).doubleValue();
					lastExpiredCount = ((Double)lastArray.get(1)).doubleValue();
					lastPassivatedCount = ((Double)lastArray.get(2)).doubleValue();
					lastPersistedCount = ((Double)lastArray.get(3)).doubleValue();
					lastRejectedCount = ((Double)lastArray.get(4)).doubleValue();
					lastSessionCount = ((Double)lastArray.get(5)).doubleValue();
				}

				if ( serverVersionFlag){
					if (oneResult.containsKey(measureList1[1])){
						Object onObj = oneResult.get(measureList1[1]);
						if (onObj != null)
							currentActiveCount = 
								convertToDouble(onObj.toString());
						if (currentActiveCount < 0){
							currentActiveCount =0 ;
						}
					}
					// This attribute set has no activated counter, so the active count is used for
					// it, and activatedSessionCount then reports the change in active sessions
					// between calls.
					currentActivatedCount =  currentActiveCount;

					// get ExpiredSessionsTotal_Count
					if (oneResult.containsKey(measureList1[2])){
						Object onObj = oneResult.get(measureList1[2]);
						if (onObj != null)
							currentExpiredCount = 
								convertToDouble(onObj.toString());
						if (currentExpiredCount < 0){
							currentExpiredCount = 0;
						}
					}

					// get RejectedSessionsTotal_Count
					if (oneResult.containsKey(measureList1[3])){
						Object onObj = oneResult.get(measureList1[3]);
						if (onObj != null)
							currentRejectedCount = 
								convertToDouble(onObj.toString());
						if (currentRejectedCount < 0){
							currentRejectedCount = 0;
						}
					}

					// get SessionsTotal_Count
					if (oneResult.containsKey(measureList1[4])){
						Object onObj = oneResult.get(measureList1[4]);
						if (onObj != null)
							currentSessionCount= 
								convertToDouble(onObj.toString());
						if (currentSessionCount < 0){
							currentSessionCount = 0;
						}
					}

				}else {
					// get activesessionscurrent 
					if (oneResult.containsKey(measureList2[1])){
						Object onObj = oneResult.get(measureList2[1]);
						if (onObj != null)
							currentActiveCount = 
								convertToDouble(onObj.toString());
						if (currentActiveCount < 0){
							currentActiveCount =0 ;
						}
					}

					// get activatedsessionstotal:count
					if (oneResult.containsKey(measureList2[2])){
						Object onObj = oneResult.get(measureList2[2]);
						if (onObj != null)
							currentActivatedCount =
								convertToDouble(onObj.toString());
						if (currentActivatedCount < 0){
							currentActivatedCount = 0 ;
						}
					}

					// get expiredsessionstotal:count
					if (oneResult.containsKey(measureList2[3])){
						Object onObj = oneResult.get(measureList2[3]);
						if (onObj != null)
							currentExpiredCount = 
								convertToDouble(onObj.toString());
						if (currentExpiredCount < 0){
							currentExpiredCount = 0;
						}
					}

					// get passivatedsessionstotal:count
					if (oneResult.containsKey(measureList2[4])){
						Object onObj = oneResult.get(measureList2[4]);
						if (onObj != null)
							currentPassivatedCount = 
								convertToDouble(onObj.toString());
						if (currentPassivatedCount < 0){
							currentPassivatedCount = 0;
						}
					}
	
					// get persistedsessionstotal:count
					if (oneResult.containsKey(measureList2[5])){
						Object onObj = oneResult.get(measureList2[5]);
						if (onObj != null)
							currentPersistedCount = 
								convertToDouble(onObj.toString());
						if (currentPersistedCount < 0){
							currentPersistedCount = 0;
						}
					}

					// get rejectedsessionstotal:count
					if (oneResult.containsKey(measureList2[6])){
						Object onObj = oneResult.get(measureList2[6]);
						if (onObj != null)
							currentRejectedCount = 
								convertToDouble(onObj.toString());
						if (currentRejectedCount< 0){
							currentRejectedCount = 0;
						}
					}

					// get sessionstotal:count
					if (oneResult.containsKey(measureList2[7])){
						Object onObj = oneResult.get(measureList2[7]);
						if (onObj != null)
							currentSessionCount= 
								convertToDouble(onObj.toString());
						if (currentSessionCount < 0){
							currentSessionCount = 0;
						}
					}
				}


				// calculate ActivatedSessions measure
				double activatedSessionCount = -5; 
				// Example: a stored activated count of 40 and a current count of 46 give 6; on the
				// first call for a name the value is -1.
				if (timeSinceLastTest < 0 || lastActivatedCount < 0 ){
					activatedSessionCount = -1;
				}else{
				  activatedSessionCount = 
						 currentActivatedCount - lastActivatedCount;
				}

				// compute ExpiredSessions measure 
				double expiredSessionCount = -5; 
				if (timeSinceLastTest < 0 || lastExpiredCount < 0 ){
					expiredSessionCount = -1;
				}else{
				  expiredSessionCount = 
						 currentExpiredCount - lastExpiredCount;
				}

				// compute PassivatedSessions measure
				double passivatedSessionCount = -5; 
				// The no-history marker here is -5 rather than -1. Under serverVersionFlag the
				// stored passivated value is always -5 because it is never read, so this value
				// stays -5 on every call.
				if (timeSinceLastTest < 0 || lastPassivatedCount < 0 ){
					passivatedSessionCount = -5;
				}else{
				  passivatedSessionCount = 
						 currentPassivatedCount - lastPassivatedCount;
				}

				// compute PersistedSessions measure
				double persistedSessionCount = -5; 
				// This uses the same -5 marker as passivated, and under serverVersionFlag it is -5
				// on every call for the same reason.
				if (timeSinceLastTest < 0 || lastPersistedCount < 0 ){
					persistedSessionCount = -5;
				}else{
				  persistedSessionCount = 
						 currentPersistedCount - lastPersistedCount;
				}

				// compute RejectedSessions measure
				double rejectedSessionCount = -5; 
				if (timeSinceLastTest < 0 || lastRejectedCount < 0 ){
					rejectedSessionCount = -1;
				}else{
				  rejectedSessionCount = 
						 currentRejectedCount - lastRejectedCount;
				}

				double sessionCount = -5; 
				if (timeSinceLastTest < 0 || lastSessionCount < 0 ){
					sessionCount = -1;
				}else{
				  sessionCount = 
						 currentSessionCount - lastSessionCount;
				}

				// The order must match the seven measures set in the constructor: active,
				// activated, expired, passivated, persisted, rejected, total.
				ArrayList mArray = new ArrayList();
				// add currentActiveCount measure 
				mArray.add(new Double(currentActiveCount));

				// add activatedSessionsTotal measure
				mArray.add(new Double(activatedSessionCount));

				// add expiredSessionsTotal measure
				mArray.add(new Double(expiredSessionCount));

				// add passivatedSessionsTotal measure
				mArray.add(new Double(passivatedSessionCount));

				// add persistedSessionsTotal measure
				mArray.add(new Double(persistedSessionCount));

				// add rejectedSessionsTotal measure
				mArray.add(new Double(rejectedSessionCount));
				
				// add sessionTotal measure 
				mArray.add(new Double(sessionCount));

				// add measure 
				addNewMeasure(currentName,mArray);

				// update last measure
				mArray = new ArrayList(); 
				// Raw counters, not the differences, are stored so the next call can subtract from
				// them; the order must match the reads at the top of the loop.
				mArray.add(new Double(currentActivatedCount));
				mArray.add(new Double(currentExpiredCount));
				mArray.add(new Double(currentPassivatedCount));
				mArray.add(new Double(currentPersistedCount));
				mArray.add(new Double(currentRejectedCount));
				mArray.add(new Double(currentSessionCount));
				lastMeasure.put(currentName, mArray);

			}
		}catch(Exception e){
			System.err.println("Exception occur in GfSessionTest : " +
					e.getMessage());
		}

	}


}
