/*
 * Polls stateful session bean statistics from the server's AMX monitoring beans and reports four
 * values per bean. Three are changes since the last poll, in the create, method-ready and remove
 * counts, and the fourth is the passive count as read. computeMeasures selects the query pattern
 * and attribute names from serverVersionFlag, fetches rows through getResults, and reports each
 * one under its Name value with addNewMeasure. Readings for the three differenced values persist
 * in lastMeasure across calls, so the first poll of a name reports -1 for them.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * GlassFish EJB Stateful Session Bean Tests
 */
public class GfEjbSFSBeanTest extends GlassFishBase {

	/**
	 * Names for the unflagged query. The else branch below matches these same strings as literals,
	 * so edits must be made in both places.
	 */
	String[] measureList2 = {"Name", "createcount:count", "methodreadycount:current", "passivecount:current","removecount:count" };
	/**
	 * Names for the flagged query, read by index 1 to 4: create, method ready, passive, remove.
	 */
	String[] measureList1 = {"Name", "CreateCount_Count", "MethodReadyCount_Current", "PassiveCount_Current", "RemoveCount_Count"};

	/**
	 * Maps a Name value to the create, method-ready and remove readings of the previous poll. The
	 * passive count is not kept because it is reported undifferenced.
	 */
	Hashtable lastMeasure = new Hashtable();

	/**
	 * Constructor
	 * @param args test arguments.
	 */
	public GfEjbSFSBeanTest(String[] args) {
		super(args);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
        // Four measures, matching the four entries in pArray.
        setMeasureCount(4);
	}


	/**
	 * compute measures
	 * @param params Hashtable
	 */
	public void computeMeasures(Hashtable params) {
		double pov = 0;
		double delta = -5;
		double createCount = -5;
        double methodReadyCount = -5;
        double pavvissveCount = -5;
        double removeCount = -5;

		Hashtable tmp;
		String[] measureList;
		if (serverVersionFlag) {
			measureList = measureList1;
			tmp = getResults("amx:j2eeType=X-StatefulSessionBeanMonitor,*", Arrays.asList(measureList));
		} else {
			measureList = measureList2;
			tmp = getResults("amx:type=stateful-session-bean-mon,*", Arrays.asList(measureList));
		}

		if (tmp != null && (tmp.size() > 0)) {
			try {
				Iterator i = tmp.keySet().iterator();
				while (i.hasNext()) {
					String did = "";
					// Reset for each row, so a missing attribute shows as -5 instead of the
					// previous bean's value.
					createCount = -5;
					methodReadyCount = -5;
					pavvissveCount = -5;
					removeCount = -5;
					// Key is a single bean (as opposed to a bean type)
					String key = (String) i.next();
					Hashtable oneMeasure = (Hashtable) tmp.get(key);
					if(oneMeasure != null){
						if(serverVersionFlag){
							did = (String) oneMeasure.get(measureList[0]);
						}else{
							did = (String) oneMeasure.get(measureList[0]);
						}
						// -1 means no prior reading, either because the name is new or because the
						// stored list has fewer than three entries.
						double numCreateCount = -1L;
						double numMethodReadyCount = -1L;
						double numRemoveCount = -1L;
						// Hashtable rejects null keys, so a row without a Name value throws here,
						// and the catch skips the rows that follow.
						ArrayList previous = (ArrayList)lastMeasure.get(did);
						if (previous != null) {
							if(previous.size() >= 3){
                                numCreateCount = ((Double) previous.get(0)).doubleValue();
                                numMethodReadyCount = ((Double) previous.get(1)).doubleValue();
                                numRemoveCount = ((Double) previous.get(2)).doubleValue();
                            }
						}

						if(serverVersionFlag){
							if (oneMeasure.containsKey(measureList[1])) {    
								Object currentObj = oneMeasure.get(measureList[1]);
								if(currentObj != null){
									createCount = convertToDouble(currentObj.toString());
								}
								// Negative converted values are clamped to 0; only an absent
								// attribute keeps -5.
								if (createCount < 0) {
									createCount = 0;
								}
							}
							
							if (oneMeasure.containsKey(measureList[2])) {    
								Object currentObj = oneMeasure.get(measureList[2]);
								if(currentObj != null){
									methodReadyCount = convertToDouble(currentObj.toString());
								}
								if (methodReadyCount < 0) {
									methodReadyCount = 0;
								}
							}
							
							if (oneMeasure.containsKey(measureList[3])) {    
								Object currentObj = oneMeasure.get(measureList[3]);
								if(currentObj != null){
									pavvissveCount = convertToDouble(currentObj.toString());
								}
								if (pavvissveCount < 0) {
									pavvissveCount = 0;
								}
							}
							
							if (oneMeasure.containsKey(measureList[4])) {
								Object currentObj = oneMeasure.get(measureList[4]);
								if(currentObj != null){
									removeCount = convertToDouble(currentObj.toString());
								}
								if (removeCount < 0) {
									removeCount = 0;
								}
							}
						}else{
							if (oneMeasure.containsKey("createcount:count")) {    
								Object currentObj = oneMeasure.get("createcount:count");
								if(currentObj != null){
									createCount = convertToDouble(currentObj.toString());
								}
								if (createCount < 0) {
									createCount = 0;
								}
							}
							
							if (oneMeasure.containsKey("methodreadycount:current")) {    
								Object currentObj = oneMeasure.get("methodreadycount:current");
								if(currentObj != null){
									methodReadyCount = convertToDouble(currentObj.toString());
								}
								if (methodReadyCount < 0) {
									methodReadyCount = 0;
								}
							}
							
							if (oneMeasure.containsKey("passivecount:current")) {    
								Object currentObj = oneMeasure.get("passivecount:current");
								if(currentObj != null){
									pavvissveCount = convertToDouble(currentObj.toString());
								}
								if (pavvissveCount < 0) {
									pavvissveCount = 0;
								}
							}
							
							if (oneMeasure.containsKey("removecount:count")) {
								Object currentObj = oneMeasure.get("removecount:count");
								if(currentObj != null){
									removeCount = convertToDouble(currentObj.toString());
								}
								if (removeCount < 0) {
									removeCount = 0;
								}
							}
						}
						double calCreateCount = -5;
                        double calMethodReadyCount = -5;
                        double calRemoveCount = -5;
                        double cPavvissveCount = -5;
                        
                        // Compute abitrary delta
                        if(timeSinceLastTest < 0 || numCreateCount < 0){
                            delta = -1;
                        }else{
                            delta = createCount - numCreateCount;
                        }
                        calCreateCount = delta;

                        if(timeSinceLastTest < 0 || numMethodReadyCount < 0){
                            delta = -1;
                        }else{
                            // The method-ready reading is also reported as a difference: 7 at the
                            // last poll and 4 now gives -3.
                            delta = methodReadyCount - numMethodReadyCount;
                        }
                        calMethodReadyCount = delta;

                        if(timeSinceLastTest < 0 || numRemoveCount < 0){
                            delta = -1;
                        }else{
                            delta = removeCount - numRemoveCount;
                        }
                        calRemoveCount = delta;
                        
                        // The passive count skips differencing and goes out as read: 0 or more
                        // when present, -5 when absent.
                        cPavvissveCount = pavvissveCount;

						ArrayList pArray = new ArrayList();
						pArray.add(new Double(calCreateCount));
                        pArray.add(new Double(calMethodReadyCount));
                        pArray.add(new Double(cPavvissveCount)); // current value
                        pArray.add(new Double(calRemoveCount));

						addNewMeasure(did,pArray);
						
						ArrayList cArray = new ArrayList();
                        cArray.add(new Double(createCount));
                        cArray.add(new Double(methodReadyCount));
                        cArray.add(new Double(removeCount));
                        // The stored order (create, method ready, remove) must match the reads
                        // from previous, because the next poll subtracts these values.
                        lastMeasure.put(did, cArray);
					}
				}
			} catch (Exception ex) {
				// Any exception ends the loop for this call; measures already added for earlier
				// rows remain.
				System.err.println("Exception occur in GfEjbStatefulSessionBeanTest : " + ex.getMessage());
			}
		}
	}
}
