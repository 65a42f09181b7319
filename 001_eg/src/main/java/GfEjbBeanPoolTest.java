/*
 * Polls EJB bean-pool statistics from the server's AMX monitoring beans and reports five values
 * per pool: two gauges as read, and three cumulative counters as changes since the previous poll.
 * The constructor sets the base test flags and the measure count. computeMeasures chooses the
 * query pattern and attribute names from serverVersionFlag, fetches one row per pool through
 * getResults, and passes each row to addNewMeasure under its Name value. The counter readings are
 * kept in lastMeasure between calls, so deltas need two polls of the same name and are -1 until
 * then.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * GlassFish EJB Pool Tests
 */
public class GfEjbBeanPoolTest extends GlassFishBase {

    /**
     * Attribute names for the unflagged query: Name, two current gauges, then three counters. The
     * else branch of computeMeasures matches these exact strings as literals, so a rename here
     * must be repeated there.
     */
    String[] measureList2 = {"Name", "numbeansinpool:current", "numthreadswaiting:current", "jmsmaxmessagesload:count","totalbeanscreated:count","totalbeansdestroyed:count" };
    /**
     * Names for the flagged query. computeMeasures reads indices 1 to 5 in this order, so each
     * position decides which local variable its value lands in.
     */
    String[] measureList1 = {"Name", "NumBeansInPool_Current", "NumThreadsWaiting_Current", "JMSMaxMessagesLoad_Count", "TotalBeansCreated_Count", "TotalBeansDestroyed_Count"};
    /**
     * Maps a Name value to three Doubles: the JMS max-messages-load, beans-created and
     * beans-destroyed readings from the last poll. The gauges are not stored because they are
     * reported without differencing.
     */
    Hashtable lastMeasure = new Hashtable();

    /**
     * Constructor
     *
     * @param args test arguments.
     */
    public GfEjbBeanPoolTest(String[] args) {
        super(args);
        needAgentlessDD = true;
        isNewDynamicInfoTest = true;
        // Five measures per row, matching the five entries put into pArray.
        setMeasureCount(5);
    }

    /**
     * compute measures
     *
     * @param params Hashtable
     */
    public void computeMeasures(Hashtable params) {
        double pov = 0;
        double delta = -5;
        double NumBeansInPoolCount = -5;
        double NumThreadsWaitingCount = -5;
        double jmsMaxMessagesLoadCount = -5;
        double numOpenedConnectionsCount = -5;
        double numaConnectionsFreeCount = -5;

        Hashtable tmp;
        String[] measureList;
        if (serverVersionFlag) {
        	measureList = measureList1;
        	// Requesting Name alongside the counters gives each row the identifier used as both
        	// the lastMeasure key and the addNewMeasure key.
        	tmp = getResults("amx:j2eeType=X-BeanPoolMonitor,*", Arrays.asList(measureList));
        } else {
        	measureList = measureList2;
        	tmp = getResults("amx:type=bean-pool-mon,*", Arrays.asList(measureList));
        }
        
        

        // A null or empty result reports nothing and leaves the stored readings as they were.
        if (tmp != null && (tmp.size() > 0)) {
            try {
                Iterator i = tmp.keySet().iterator();
                while (i.hasNext()) {
                    String did = "";
                    // Reset for every row, so a pool whose row lacks an attribute reports -5 for
                    // it rather than the previous pool's value.
                    NumBeansInPoolCount = -5;
                    NumThreadsWaitingCount = -5;
                    jmsMaxMessagesLoadCount = -5;
                    numOpenedConnectionsCount = -5;
                    numaConnectionsFreeCount = -5;
                    // Key is a single bean (as opposed to a bean type)
                    String key = (String) i.next();
                    Hashtable oneMeasure = (Hashtable) tmp.get(key);
                    if (oneMeasure != null) {
                        if(serverVersionFlag){
                            // Name sits at index 0 in both lists, so both branches read the same
                            // key.
                            did = (String) oneMeasure.get(measureList[0]);
                        }else{
                            did = (String) oneMeasure.get(measureList[0]);
                        }
                        // -1 stands for no earlier reading. It persists when the name is new or
                        // when the stored list has fewer than three entries.
                        double numJmsMaxMessagesLoads = -1L;
                        double numTotalBeansCreate = -1L;
                        double numTotalBeansDestroy = -1L;
                        // Hashtable rejects null keys, so a row without a Name value throws here,
                        // and the catch ends the loop for the remaining rows.
                        ArrayList previous = (ArrayList) lastMeasure.get(did);
                        if (previous != null) {
                            if(previous.size() >= 3){
                                numJmsMaxMessagesLoads = ((Double) previous.get(0)).doubleValue();
                                numTotalBeansCreate = ((Double) previous.get(1)).doubleValue();
                                numTotalBeansDestroy = ((Double) previous.get(2)).doubleValue();
                            }
                        }

                        if(serverVersionFlag){
                            if (oneMeasure.containsKey(measureList[1])) {    
                                Object currentObj = oneMeasure.get(measureList[1]);
                                if(currentObj != null){
                                    // A negative converted value becomes 0; only a missing
                                    // attribute leaves the -5 marker.
                                    NumBeansInPoolCount = convertToDouble(currentObj.toString());
                                }
                                if (NumBeansInPoolCount < 0) {
                                 NumBeansInPoolCount = 0;
                                }
                            }
                            
                            if (oneMeasure.containsKey(measureList[2])) {    
                                Object currentObj = oneMeasure.get(measureList[2]);
                                if(currentObj != null){
                                    NumThreadsWaitingCount  = convertToDouble(currentObj.toString());
                                }
                                if (NumThreadsWaitingCount < 0) {
                                 NumThreadsWaitingCount = 0;
                                }
                            }
                            
                            if (oneMeasure.containsKey(measureList[3])) {    
                                Object currentObj = oneMeasure.get(measureList[3]);
                                if(currentObj != null){
                                    jmsMaxMessagesLoadCount  = convertToDouble(currentObj.toString());
                                }
                                if (jmsMaxMessagesLoadCount < 0) {
                                 jmsMaxMessagesLoadCount = 0;
                                }
                            }
                            if (oneMeasure.containsKey(measureList[4])) {    
                                Object currentObj = oneMeasure.get(measureList[4]);
                                if(currentObj != null){
                                    // numOpenedConnectionsCount holds the TotalBeansCreated
                                    // reading, and numaConnectionsFreeCount, below, holds the
                                    // TotalBeansDestroyed reading. The delta arithmetic and the
                                    // stored list both depend on that pairing.
                                    numOpenedConnectionsCount  = convertToDouble(currentObj.toString());
                                }
                                if (numOpenedConnectionsCount < 0) {
                                 numOpenedConnectionsCount = 0;
                                }
                            }
                            
                            if (oneMeasure.containsKey(measureList[5])) {    
                                Object currentObj = oneMeasure.get(measureList[5]);
                                if(currentObj != null){
                                    numaConnectionsFreeCount  = convertToDouble(currentObj.toString());
                                }
                                if (numaConnectionsFreeCount < 0) {
                                 numaConnectionsFreeCount = 0;
                                }
                            }
                        }else{
                            // These literals equal entries 1 to 5 of measureList2, in the same
                            // order the flagged branch reads measureList1.
                            if (oneMeasure.containsKey("numbeansinpool:current")) {
                            Object currentObj = oneMeasure.get("numbeansinpool:current");
                            if(currentObj != null){
                                NumBeansInPoolCount = convertToDouble(currentObj.toString());
                            }
                            if (NumBeansInPoolCount < 0) {
                            NumBeansInPoolCount = 0;
                            }
                            }

                            if (oneMeasure.containsKey("numthreadswaiting:current")) {
                            Object currentObj = oneMeasure.get("numthreadswaiting:current");
                            if(currentObj != null){
                                NumThreadsWaitingCount = convertToDouble(currentObj.toString());
                            }
                            if (NumThreadsWaitingCount < 0) {
                                             NumThreadsWaitingCount = 0;
                                            }
                            }

                            if (oneMeasure.containsKey("jmsmaxmessagesload:count")) {
                            Object currentObj = oneMeasure.get("jmsmaxmessagesload:count");
                            if(currentObj != null){
                                jmsMaxMessagesLoadCount = convertToDouble(currentObj.toString());
                            }
                            if (jmsMaxMessagesLoadCount < 0) {
                             jmsMaxMessagesLoadCount = 0;
                            }
                            }

                            if (oneMeasure.containsKey("totalbeanscreated:count")) {
                            Object currentObj = oneMeasure.get("totalbeanscreated:count");
                            if(currentObj != null){
                                numOpenedConnectionsCount = convertToDouble(currentObj.toString());
                            }
                            if (numOpenedConnectionsCount < 0) {
                             numOpenedConnectionsCount = 0;
                            }
                            }

                            if (oneMeasure.containsKey("totalbeansdestroyed:count")) {
                            Object currentObj = oneMeasure.get("totalbeansdestroyed:count");
                            if(currentObj != null){
                                numaConnectionsFreeCount = convertToDouble(currentObj.toString());
                            }
                            if (numaConnectionsFreeCount < 0) {
                             numaConnectionsFreeCount = 0;
                            }
                            }
                        }
                        double calJmsMaxMessagesLoadsCount = -5;
                        double calTotalBeansCreatedCount = -5;
                        double calTotalBeansDestroyedCount = -5;
                        
                        // Compute abitrary delta
                        if(timeSinceLastTest < 0 || numJmsMaxMessagesLoads < 0){
                            // -1 is reported when timeSinceLastTest is negative or when there is
                            // no prior reading.
                            delta = -1;
                        }else{
                            // Example: a load count of 12 at the last poll and 15 now reports 3. A
                            // counter that went down is reported as a negative difference.
                            delta = jmsMaxMessagesLoadCount - numJmsMaxMessagesLoads;
                        }
                        calJmsMaxMessagesLoadsCount = delta;

                        if(timeSinceLastTest < 0 || numTotalBeansCreate < 0){
                            delta = -1;
                        }else{
                            // Example: 40 beans created at the previous poll and 46 now reports 6
                            // created in the interval.
                            delta = numOpenedConnectionsCount - numTotalBeansCreate;
                        }
                        calTotalBeansCreatedCount = delta;

                        if(timeSinceLastTest < 0 || numTotalBeansDestroy < 0){
                            delta = -1;
                        }else{
                            delta = numaConnectionsFreeCount - numTotalBeansDestroy;
                        }
                        calTotalBeansDestroyedCount = delta;
                        
                        ArrayList pArray = new ArrayList();
                        // The two gauges go out as read (-5 if absent), while the last three
                        // entries are deltas, for five entries in all, as set in the constructor.
                        pArray.add(new Double(NumBeansInPoolCount));
                        pArray.add(new Double(NumThreadsWaitingCount));
                        pArray.add(new Double(calJmsMaxMessagesLoadsCount));
                        pArray.add(new Double(calTotalBeansCreatedCount));
                        pArray.add(new Double(calTotalBeansDestroyedCount));
                        addNewMeasure(did,pArray);
                        
                        ArrayList cArray = new ArrayList();
                        // Stored in the same order the previous-reading block reads them back: JMS
                        // load, created, destroyed. Changing one order without the other would
                        // subtract the wrong counters.
                        cArray.add(new Double(jmsMaxMessagesLoadCount));
                        cArray.add(new Double(numOpenedConnectionsCount));
                        cArray.add(new Double(numaConnectionsFreeCount));
                        // Overwrites the entry for this name. A missing counter is stored as -5,
                        // which the next poll treats as no prior reading.
                        lastMeasure.put(did, cArray);
                    }
                }
            } catch (Exception ex) {
                // Any exception stops the remaining rows for this call; measures already added for
                // earlier rows stay.
                System.err.println("Exception occur in GfEjbBeanPoolTest : " + ex.getMessage());
            }
        }
    }
}
