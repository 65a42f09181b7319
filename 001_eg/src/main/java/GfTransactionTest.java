/*
 * Reads transaction service monitoring entries on each computeMeasures call and emits four values.
 * These are the active transaction count, the rolled-back and committed transactions since the
 * previous call, and the state as 1 or 0. serverVersionFlag chooses measureList1 with the
 * X-TransactionServiceMonitor pattern or measureList2 with the transaction-service-mon pattern;
 * both lists give the same five attributes in the same order. lastMeasure keeps the raw
 * rolled-back and committed counters per entry name so the next call can take differences.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
* the class is check the transaction service information for GlassFish 
*/
public class GfTransactionTest extends GlassFishBase {

	/**
	 * Index 0 is the name, 1 to 3 are the numeric counters and 4 is the state text; this list is
	 * read when serverVersionFlag is false.
	 */
	String [] measureList2 = { "Name","activecount:count",
         "rolledbackcount:count","committedcount:count","state:current"};

	String [] measureList1 = { "Name","ActiveCount_Count",
         "RolledbackCount_Count","CommittedCount_Count","State_Current"};


	/**
	 * Maps an entry name to two Doubles: the rolled-back then the committed counter from the
	 * previous call.
	 */
	Hashtable lastMeasure = new Hashtable();


  public GfTransactionTest(String args[]){
    super(args);
		needAgentlessDD = true;
    isNewDynamicInfoTest = true;

		// Four values per entry: active, rolled back, committed, state.
		setMeasureCount(4);
  } 

	public void computeMeasures(Hashtable ht){

		Hashtable resultsHash = null;

		// get the monitoring data 
		if( serverVersionFlag){
			resultsHash = getResults("amx:j2eeType=X-TransactionServiceMonitor,*",
			 	Arrays.asList(measureList1));
		}else{ 
			resultsHash = getResults("amx:type=transaction-service-mon,*", 
					Arrays.asList(measureList2));
		}

		if (resultsHash == null || resultsHash.size() <= 0 )
			return ;


		// Numbers here go through Double.parseDouble, so non-numeric text throws
		// NumberFormatException. The catch then ends the loop for the remaining entries.
		try{
			Iterator iter = resultsHash.keySet().iterator();
			String key ;
			Hashtable oneResult = null;
			while (iter.hasNext()){
				double currentActiveCount = -5;
				double currentRolledbackCount = -5;
				double currentCommittedCount = -5;
				String currentState = "";

				key = (String)iter.next();
				oneResult = (Hashtable)resultsHash.get(key);

				if ( oneResult == null  )
					continue;

				String currentName = "";
				if ( serverVersionFlag){
					currentName = (String)oneResult.get(measureList1[0]);
				}else{ 
					currentName = (String)oneResult.get(measureList2[0]);
				}


				double lastRolledbackCount = -1;
				double lastCommittedCount = -1;

				// get last measure for this transaction service 
				ArrayList lastArray = (ArrayList)lastMeasure.get(currentName);

				// Fewer than two stored values keep both last counters at -1, so both differences
				// come out as -1.
				if (lastArray != null && lastArray.size() >= 2) {
					lastRolledbackCount = ((Double)lastArray.get(0)).doubleValue();
					lastCommittedCount = ((Double)lastArray.get(1)).doubleValue();
				}

				if( serverVersionFlag){
					// get active count 
					if (oneResult.containsKey(measureList1[1])){
						Object onObj = oneResult.get(measureList1[1]);
						if (onObj != null)
							currentActiveCount = 
								Double.parseDouble(onObj.toString());
						if (currentActiveCount < 0){
							currentActiveCount =0 ;
						}
					}

					// get rolledback count
					if (oneResult.containsKey(measureList1[2])){
						Object onObj = oneResult.get(measureList1[2]);
						if (onObj != null)
							currentRolledbackCount = 
								Double.parseDouble(onObj.toString());
						if (currentRolledbackCount < 0){
							currentRolledbackCount = 0 ;
						}
					}

					// get committed count
					if (oneResult.containsKey(measureList1[3])){
						Object onObj = oneResult.get(measureList1[3]);
						if (onObj != null)
							currentCommittedCount = 
								Double.parseDouble(onObj.toString());
						if (currentCommittedCount < 0){
							currentCommittedCount = 0;
						}
					}

					// get current state  
					if (oneResult.containsKey(measureList1[4])){
						Object onObj = oneResult.get(measureList1[4]);
						if (onObj != null)
							currentState = 
								onObj.toString();
					}

				}else{ 

					// get active count 
					if (oneResult.containsKey(measureList2[1])){
						Object onObj = oneResult.get(measureList2[1]);
						if (onObj != null)
							currentActiveCount = 
								Double.parseDouble(onObj.toString());
						if (currentActiveCount < 0){
							currentActiveCount =0 ;
						}
					}

					// get rolledback count
					if (oneResult.containsKey(measureList2[2])){
						Object onObj = oneResult.get(measureList2[2]);
						if (onObj != null)
							currentRolledbackCount = 
								Double.parseDouble(onObj.toString());
						if (currentRolledbackCount < 0){
							currentRolledbackCount = 0 ;
						}
					}

					// get committed count
					if (oneResult.containsKey(measureList2[3])){
						Object onObj = oneResult.get(measureList2[3]);
						if (onObj != null)
							currentCommittedCount = 
								Double.parseDouble(onObj.toString());
						if (currentCommittedCount < 0){
							currentCommittedCount = 0;
						}
					}

					// get current state  
					if (oneResult.containsKey(measureList2[4])){
						Object onObj = oneResult.get(measureList2[4]);
						if (onObj != null)
							currentState = 
								onObj.toString();
					}
				}

				// calculate rolledbackCount measure
				double rolledbackCount = -5; 
				// Example: a stored count of 3 rolled back and a current count of 5 give 2.
				if (timeSinceLastTest < 0 || lastRolledbackCount < 0 ){
					rolledbackCount = -1;
				}else{
				  rolledbackCount = 
						 currentRolledbackCount - lastRolledbackCount;
				}

				// calucate the committedCount measure 
				double committedCount = -5; 
				if (timeSinceLastTest < 0 || lastCommittedCount < 0 ){
					committedCount = -1;
				}else{
				  committedCount = 
						 currentCommittedCount - lastCommittedCount;
				}

				// covert the state to double measure 
				double stateD = 0;
				// Only the text True, in any letter case, gives 1; an empty or missing state gives
				// 0.
				if ( currentState.equalsIgnoreCase("True")){
					stateD = 1;
				}
				
				ArrayList mArray = new ArrayList();
				// add current active count measure 
				mArray.add(new Double(currentActiveCount));

				// add rolledback count measure
				mArray.add(new Double(rolledbackCount));

				// add committed count measure
				mArray.add(new Double(committedCount));

				// add state  measure
				mArray.add(new Double(stateD));

				// add  measure 
				addNewMeasure(mArray);

				// update last measure
				mArray = new ArrayList(); 
				// The stored order must match the reads at the top of the loop: rolled back at
				// index 0, committed at index 1.
				mArray.add(new Double(currentRolledbackCount));
				mArray.add(new Double(currentCommittedCount));
				lastMeasure.put(currentName, mArray);

			}
		}catch(Exception e){
			System.err.println("Exception occur in GfTransactionTest : " +
					e.getMessage());
		}

	}


}
