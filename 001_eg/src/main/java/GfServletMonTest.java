/*
 * Polls the servlet monitoring entries that match the servlet-mon pattern on each computeMeasures
 * call. Each entry yields three values: the current active servlet count, the change in total
 * loaded servlets since the previous call, and the change in processing time divided by 1000.
 * lastMeasure carries each entry's previous total and processing-time counters between calls,
 * keyed by the entry's Name attribute, so both differences become real numbers only from the
 * second call for a given name.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
* the class is check the servlet monitoring information for GlassFish 
*/
public class GfServletMonTest extends GlassFishBase {

	/**
	 * Index 0 is the key of the entry name, and indexes 1 to 3 are the three raw counters, so the
	 * order here fixes which attribute feeds which value.
	 */
	String []  meaureList = {"Name","activeservletsloadedcount:current",
           "totalservletsloadedcount:count","servletprocessingtimes:count"};

	/**
	 * Maps an entry name to a two-element list of Doubles, total loaded count then processing-time
	 * count, as stored at the end of the previous call.
	 */
	Hashtable lastMeasure = new Hashtable();


  public GfServletMonTest(String args[]){
    super(args);
		needAgentlessDD = true;
    isNewDynamicInfoTest = true;

		// Three values per entry, matching the three-element list built further down.
		setMeasureCount(3);
  } 

	public void computeMeasures(Hashtable ht){

		Hashtable resultsHash = null;

		// get the monitoring data 
		resultsHash = getResults("amx:type=servlet-mon,*", 
				Arrays.asList(meaureList));

		if (resultsHash == null || resultsHash.size() <= 0 )
			return ;

		double currentActiveCount = -5;
		double currentTotalCount = -5;
		double currentProcTimeCount = -5;

		Iterator iter = resultsHash.keySet().iterator();
		String key ;
		Hashtable oneResult = null;
		while (iter.hasNext()){
			key = (String)iter.next();
			oneResult = (Hashtable)resultsHash.get(key);

			// The try sits inside the loop, so an exception in one entry only skips that entry.
			// For example, a missing Name gives null, which then throws on toString.
			try{
				if ( oneResult == null || oneResult.size() <=0 )
					continue;

				String currentName = oneResult.get(meaureList[0]).toString();


				// get last measure for this servlet monitor 
				double lastTotalCount = -1;
				double lastProcTimeCount = -1;
				ArrayList lastArray = (ArrayList)lastMeasure.get(currentName);

				if (lastArray != null && lastArray.size() >= 2) {
					lastTotalCount = ((Double)lastArray.get(0)).doubleValue();
					lastProcTimeCount = ((Double)lastArray.get(1)).doubleValue();
				}

				// get activeservletsloadedcount:current
				if (oneResult.containsKey(meaureList[1])){
					Object onObj = oneResult.get(meaureList[1]);
					if (onObj != null)
						currentActiveCount = 
							convertToDouble(onObj.toString());
					// A negative reading is clamped to 0 rather than reported.
					if (currentActiveCount < 0){
						currentActiveCount =0 ;
					}

				}

				// get totalservletsloadedcount:count
				if (oneResult.containsKey(meaureList[2])){
					Object onObj = oneResult.get(meaureList[2]);
					if (onObj != null)
						currentTotalCount = 
							convertToDouble(onObj.toString());
					if (currentTotalCount < 0){
						currentTotalCount = 0;
					}
				}

				// get servletprocessingtimes:count
				if (oneResult.containsKey(meaureList[3])){
					Object onObj = oneResult.get(meaureList[3]);
					if (onObj != null)
						currentProcTimeCount = 
							convertToDouble(onObj.toString());
					if (currentProcTimeCount < 0){
						currentProcTimeCount = 0;
					}
				}


				// compute loaded servlet count since last test 
				double invocationCount = -5; 
				// Example: a stored total of 120 and a current total of 125 give 5; with no stored
				// history the value is -1.
				if (timeSinceLastTest < 0 || lastTotalCount < 0 ){
					invocationCount = -1;
				}else{
					invocationCount = 
						 currentTotalCount - lastTotalCount;
				}

				// compute processing time since last test, scaled down by 1000
				double currentAvgTime = -5; 
				if (timeSinceLastTest < 0 || lastProcTimeCount < 0 ){
					currentAvgTime = -1;
				}else{
				  currentAvgTime = currentProcTimeCount - lastProcTimeCount;
				}
        // Example: 4500 minus 2000 gives 2500, reported as 2.5; the -1 marker is left undivided.
        if (currentAvgTime >= 0){
          currentAvgTime = currentAvgTime/1000.0;
        }

				ArrayList mArray = new ArrayList();
				mArray.add(new Double(currentActiveCount));
				mArray.add(new Double(invocationCount));
				mArray.add(new Double(currentAvgTime));

				// add to measure 
				addNewMeasure(currentName,mArray);

				// update last measure
				mArray = new ArrayList(); 
				mArray.add(new Double(currentTotalCount));
				mArray.add(new Double(currentProcTimeCount));
				lastMeasure.put(currentName, mArray);

			}catch(Exception e){
				System.err.println("Exception occur in GfServletTest : " +
						e.getMessage());
			}
			
		}

	}


}
