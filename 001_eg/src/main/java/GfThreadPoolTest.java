/*
 * Reads thread pool monitoring entries on each computeMeasures call and emits seven values per
 * pool. These are the core, current, busy and maximum thread counts, the tasks since the previous
 * call, and the busy and current threads as percentages of the maximum. serverVersionFlag selects
 * measureList1 with the X-ThreadPoolMonitor pattern or measureList2 with the thread-pool-mon
 * pattern. lastMeasure holds one raw task counter per pool name between calls, so the task value
 * is -1 until a name has been seen once before.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
* the class is check the Thread pool information for GlassFish 
*/
public class GfThreadPoolTest extends GlassFishBase {

	/**
	 * Used when serverVersionFlag is false; each of indexes 1 to 5 maps straight to one of the raw
	 * counts.
	 */
	String []  measureList2 = {"Name","corethreads:count",
          "currentthreadcount:count","currentthreadsbusy:count",
					"maxthreads:count","totalexecutedtasks:count"};

	/**
	 * Used when serverVersionFlag is true. It has no core or maximum attribute, so both are
	 * derived below from the current and available counts.
	 */
	String [] measureList1 = { "Name","CurrentNumberOfThreads_Current",
          "NumberOfBusyThreads_Count","NumberOfAvailableThreads_Count",
			 		  "TotalWorkItemsAdded_Count"};

	/**
	 * Maps a pool name to a one-element list holding the executed-task counter read on the
	 * previous call.
	 */
	Hashtable lastMeasure = new Hashtable();


  public GfThreadPoolTest(String args[]){
    super(args);
		needAgentlessDD = true;
    isNewDynamicInfoTest = true;

		setMeasureCount(7);
  } 

	public void computeMeasures(Hashtable ht){

		Hashtable resultsHash = null;

		// get the monitoring data 
		if ( serverVersionFlag){
			resultsHash = getResults("amx:j2eeType=X-ThreadPoolMonitor,*",
			 	Arrays.asList(measureList1));
		}else{ 
			resultsHash = getResults("amx:type=thread-pool-mon,*", 
					Arrays.asList(measureList2));
		}

		if (resultsHash == null || resultsHash.size() <= 0 )
			return ;


		// An exception in any entry ends the loop, so later pools get no measures in that call.
		try{
			Iterator iter = resultsHash.keySet().iterator();
			String key ;
			Hashtable oneResult = null;
			while (iter.hasNext()){
				double currentCoreCount = -5;
				double currentThreadCount = -5;
				double currentBusyThreadCount = -5;
				double currentMaxCount = -5;
				double currentExecutedTasksCount = -5;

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


				// get last measure for thie thread pool 
				double lastExecutedTasksCount = -1;
				ArrayList lastArray = (ArrayList)lastMeasure.get(currentName);

				if (lastArray != null && lastArray.size() >= 1) {
					lastExecutedTasksCount = ((Double)lastArray.get(0)).doubleValue();
				}

				if ( serverVersionFlag){
					// This starts at 0, so a missing available count makes the maximum equal the
					// current thread count.
					double availableCount = 0;
					// get CurrentNumberOfThreads_Current 
					if (oneResult.containsKey(measureList1[1])){
						Object onObj = oneResult.get(measureList1[1]);
						if (onObj != null)
							currentThreadCount = 
								convertToDouble(onObj.toString());
						if (currentThreadCount < 0){
							currentThreadCount =0 ;
						}
					}
					// This attribute set has no core count, so the current thread count is
					// reported as the core count.
					currentCoreCount = currentThreadCount;

					// get NumberOfBusyThreads_Count
					if (oneResult.containsKey(measureList1[2])){
						Object onObj = oneResult.get(measureList1[2]);
						if (onObj != null)
							currentBusyThreadCount = 
								convertToDouble(onObj.toString());
						if (currentBusyThreadCount < 0){
							currentBusyThreadCount= 0;
						}
					}

					// get NumberOfAvailableThreads_Count 
					if (oneResult.containsKey(measureList1[3])){
						Object onObj = oneResult.get(measureList1[3]);
						if (onObj != null)
							availableCount = 
								convertToDouble(onObj.toString());
						if (availableCount < 0){
							availableCount = 0;
						}
					}
					// Example: 10 current and 40 available threads give a maximum of 50.
					currentMaxCount = currentThreadCount + availableCount;

					// get TotalWorkItemsAdded_Count
					if (oneResult.containsKey(measureList1[4])){
						Object onObj = oneResult.get(measureList1[4]);
						if (onObj != null)
							currentExecutedTasksCount = 
								convertToDouble(onObj.toString());
						if (currentExecutedTasksCount < 0){
							currentExecutedTasksCount = 0;
						}
					}

				}else {
					// get corethreads:count
					if (oneResult.containsKey(measureList2[1])){
						Object onObj = oneResult.get(measureList2[1]);
						if (onObj != null)
							currentCoreCount = 
								convertToDouble(onObj.toString());
						if (currentCoreCount < 0){
							currentCoreCount =0 ;
						}
					}

					// get currentthreadcount:count
					if (oneResult.containsKey(measureList2[2])){
						Object onObj = oneResult.get(measureList2[2]);
						if (onObj != null)
							currentThreadCount =
								convertToDouble(onObj.toString());
						if (currentThreadCount < 0){
							currentThreadCount = 0 ;
						}
					}

					// get currentthreadsbusy:count
					if (oneResult.containsKey(measureList2[3])){
						Object onObj = oneResult.get(measureList2[3]);
						if (onObj != null)
							currentBusyThreadCount = 
								convertToDouble(onObj.toString());
						if (currentBusyThreadCount < 0){
							currentBusyThreadCount = 0;
						}
					}

					// get maxthreads:count
					if (oneResult.containsKey(measureList2[4])){
						Object onObj = oneResult.get(measureList2[4]);
						if (onObj != null)
							currentMaxCount = 
								convertToDouble(onObj.toString());
						if (currentMaxCount < 0){
							currentMaxCount = 0;
						}
					}

					// get totalexecutedtasks:count
					if (oneResult.containsKey(measureList2[5])){
						Object onObj = oneResult.get(measureList2[5]);
						if (onObj != null)
							currentExecutedTasksCount = 
								convertToDouble(onObj.toString());
						if (currentExecutedTasksCount < 0){
							currentExecutedTasksCount = 0;
						}
					}
				}

				// calcuate busy percent measure 
				double percentBusyCount = 0; 
				// A maximum of 0, or the -5 left when no maximum was read, skips the division and
				// leaves 0. Example: 5 busy threads of 50 give 10.0.
				if (currentBusyThreadCount >= 0 && currentMaxCount > 0){
					percentBusyCount = 
						(currentBusyThreadCount/currentMaxCount) *100.0 ;
				}

				// calcuate currentThread percent measure 
				double percentThreadCount = 0; 
				// Example: 10 current threads of a maximum of 50 give 20.0.
				if (currentThreadCount >= 0 && currentMaxCount > 0){
					percentThreadCount = 
						(currentThreadCount /currentMaxCount ) *100.0 ;
				}

				// compute task count only if last and new measures exist 
				double currentTaskCount = -5; 
				// Example: a stored count of 300 executed tasks and a current count of 345 give
				// 45.
				if (timeSinceLastTest < 0 || lastExecutedTasksCount < 0 ){
					currentTaskCount = -1;
				}else{
				  currentTaskCount = 
						 currentExecutedTasksCount - lastExecutedTasksCount;
				}

				// The order must match the seven measures set in the constructor, with the two
				// percentages last.
				ArrayList mArray = new ArrayList();

				// add core count measure 
				mArray.add(new Double(currentCoreCount));

				// add current thread count 
				mArray.add(new Double(currentThreadCount));

				// add busy thread count
				mArray.add(new Double(currentBusyThreadCount));

				// add max thread count measure
				mArray.add(new Double(currentMaxCount));

				// add executed task count measure 
				mArray.add(new Double(currentTaskCount));
				
				// add percent busy thread count measure 
				mArray.add(new Double(percentBusyCount));

				// add percent thread count measure 
				mArray.add(new Double(percentThreadCount));

				// add measure 
				addNewMeasure(currentName,mArray);

				// update last measure
				mArray = new ArrayList(); 
				mArray.add(new Double(currentExecutedTasksCount));
				lastMeasure.put(currentName, mArray);

			}
		}catch(Exception e){
			System.err.println("Exception occur in GfEjbBeanPoolTest : " +
					e.getMessage());
		}

	}


}
