/*
 * Polls per-method EJB statistics from the server's AMX monitoring beans and turns the raw
 * cumulative counters into per-interval values. The constructor sets the base test flags and fixes
 * five measures per row. computeMeasures picks a query pattern and attribute list from
 * serverVersionFlag, fetches one row per bean method through getResults, and reports each row with
 * addNewMeasure, keyed by its Name attribute. Raw counters from each poll are kept in lastMeasure
 * so that the next call can subtract them. The first poll of a given name therefore reports -1 for
 * every delta.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * GlassFish BeanMethod Tests
 */
public class GfEjbBeanMethodTest extends GlassFishBase_F {

    /**
     * Attribute names used when serverVersionFlag is false. The else branch of computeMeasures
     * matches these exact strings as literals, so renaming one here requires the same change
     * there.
     */
    String[] measureList2 = {"Name", "totalnumsuccess:count", "totalnumerrors:count","executiontime:count", "methodstatistic:count" };
    /**
     * Attribute names used when serverVersionFlag is true. The flagged branch reads them by index,
     * so positions 1 to 4 map to success, errors, execution time and method statistic, in that
     * order.
     */
    String[] measureList1 = {"Name", "TotalNumSuccess_Count",  "TotalNumErrors_Count", "ExecutionTime_Count", "MethodStatistic_Count"};

    /**
     * Maps a Name value to an ArrayList of four Doubles holding the raw success, error,
     * execution-time and method-statistic counters seen on the previous poll. It lives as long as
     * this test object, so deltas span consecutive computeMeasures calls.
     */
    Hashtable lastMeasure = new Hashtable();

    /**
     * Constructor
     *
     * @param args test arguments.
     */
    public GfEjbBeanMethodTest(String[] args) {
        super(args);
        needAgentlessDD = true;
        isNewDynamicInfoTest = true;

        // Only the text true, in any letter case, turns on isAuto; a missing or different
        // parameter leaves the inherited value.
        String autoDis = getValueForParam("autoDiscovery");

        if (autoDis != null && autoDis.equalsIgnoreCase("true")) {
            isAuto = true;
        }
        // Five values per row, matching the five entries added to pArray in computeMeasures.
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
        double totalNumSuccessCount = -5;
        double totalNumErrorsCount = -5;
        double executionTimeCount = -5;
        double methodStatisticCount = -5;
        Hashtable tmp;
        String[] measureList;
        if (serverVersionFlag) {
        	measureList = measureList1;
        	// Both branches request the full list, Name included, so each returned row carries the
        	// identifier used as the lastMeasure key.
        	tmp = getResults("amx:j2eeType=X-BeanMethodMonitor,*", Arrays.asList(measureList));
        } else {
        	measureList = measureList2;
        	tmp = getResults("amx:type=bean-method-mon,*", Arrays.asList(measureList));
        }
        

        // A null or empty result adds no measures and leaves lastMeasure untouched.
        if (tmp != null && (tmp.size() > 0)) {
            try {
                Iterator i = tmp.keySet().iterator();
                while (i.hasNext()) {
                    String did = "";
                    // Reset for every row, so an attribute missing from this row shows as -5
                    // rather than the previous row's value.
                    totalNumSuccessCount = -5;
                    totalNumErrorsCount = -5;
                    executionTimeCount = -5;
                    methodStatisticCount = -5;
                    // Key is a single bean (as opposed to a bean type)
                    String key = (String) i.next();
                    // Each value is itself a Hashtable from attribute name to reported value.
                    Hashtable oneMeasure = (Hashtable) tmp.get(key);
                    if (oneMeasure != null) {
                        if(serverVersionFlag){
                            // Name is index 0 in both lists, so both branches read the same
                            // column.
                            did = (String) oneMeasure.get(measureList[0]);
                        }else{
                            did = (String) oneMeasure.get(measureList[0]);
                        }
                        
                        // -1 means there is no earlier reading. It stays when the name is new or
                        // when the stored list is shorter than four, and each matching delta below
                        // then becomes -1.
                        double numTotalSuccess = -1L;
                        double numTotalErrors = -1L;
                        double numExecutionTime = -1L;
                        double numMethodStatistic = -1L;
                        // Hashtable rejects null keys, so a row without a Name value throws here,
                        // and the catch at the end stops processing all remaining rows.
                        ArrayList previous = (ArrayList) lastMeasure.get(did);
                        if (previous != null) {
                            if(previous.size() >= 4){
                                numTotalSuccess = ((Double) previous.get(0)).doubleValue();
                                numTotalErrors = ((Double) previous.get(1)).doubleValue();
                                numExecutionTime = ((Double) previous.get(2)).doubleValue();
                                numMethodStatistic = ((Double) previous.get(3)).doubleValue();
                            }
                        }

                        if(serverVersionFlag){
                            if (oneMeasure.containsKey(measureList[1])) {    
                                Object currentObj = oneMeasure.get(measureList[1]);
                                if(currentObj != null){
                                    // A value that converts to a negative number is clamped to 0.
                                    // A present attribute therefore yields at least 0, while an
                                    // absent one stays -5.
                                    totalNumSuccessCount = convertToDouble(currentObj.toString());
                                }
                                if (totalNumSuccessCount < 0) {
                                 totalNumSuccessCount = 0;
                                }
                            }
                            
                            if (oneMeasure.containsKey(measureList[2])) {    
                                Object currentObj = oneMeasure.get(measureList[2]);
                                if(currentObj != null){
                                    totalNumErrorsCount = convertToDouble(currentObj.toString());
                                }
                                if (totalNumErrorsCount < 0) {
                                 totalNumErrorsCount = 0;
                                }
                            }
                            
                            if (oneMeasure.containsKey(measureList[3])) {    
                                Object currentObj = oneMeasure.get(measureList[3]);
                                if(currentObj != null){
                                    executionTimeCount = convertToDouble(currentObj.toString());
                                }
                                if (executionTimeCount < 0) {
                                 executionTimeCount = 0;
                                }
                            }
                            if (oneMeasure.containsKey(measureList[4])) {    
                                Object currentObj = oneMeasure.get(measureList[4]);
                                if(currentObj != null){
                                    methodStatisticCount = convertToDouble(currentObj.toString());
                                }
                                if (methodStatisticCount < 0) {
                                 methodStatisticCount = 0;
                                }
                            }
                        }else{
                            // These literals equal the entries of measureList2, so this branch
                            // reads the same attributes the query requested.
                            if (oneMeasure.containsKey("totalnumsuccess:count")) {
                                Object currentObj = oneMeasure.get("totalnumsuccess:count");
                                if(currentObj != null){
                                    totalNumSuccessCount = convertToDouble(currentObj.toString());
                                }
                                if (totalNumSuccessCount < 0) {
                                 totalNumSuccessCount = 0;
                                }
                            }

                            if (oneMeasure.containsKey("totalnumerrors:count")) {
                                Object currentObj = oneMeasure.get("totalnumerrors:count");
                                if(currentObj != null){
                                    totalNumErrorsCount = convertToDouble(currentObj.toString());
                                }
                                if (totalNumErrorsCount < 0) {
                                 totalNumErrorsCount = 0;
                                }
                            }

                            if (oneMeasure.containsKey("executiontime:count")) {
                                Object currentObj = oneMeasure.get("executiontime:count");
                                if(currentObj != null){
                                    executionTimeCount = convertToDouble(currentObj.toString());
                                }
                                if (executionTimeCount < 0) {
                                 executionTimeCount = 0;
                                }
                            }

                            if (oneMeasure.containsKey("methodstatistic:count")) {
                                Object currentObj = oneMeasure.get("methodstatistic:count");
                                if(currentObj != null){
                                    methodStatisticCount = convertToDouble(currentObj.toString());
                                }
                                if (methodStatisticCount < 0) {
                                 methodStatisticCount = 0;
                                }
                            }
                        }
                        double calTotalNumSuccessCount = -5;
                        double calTotalNumErrorsCount = -5;
                        double calTotalNumExecutionTimeCount = -5;
                        double calTotalNumMethodStatisticCount = -5;
                        
                        // Compute abitrary delta
                        if(timeSinceLastTest < 0 || numTotalSuccess < 0){
                            // A negative timeSinceLastTest or a missing previous reading both
                            // force -1 instead of a difference.
                            delta = -1;
                        }else{
                            // Example: 100 successes at the last poll and 130 now gives 30. A
                            // counter that fell, such as 80 then 50, gives -30, and that value is
                            // reported as is.
                            delta = totalNumSuccessCount - numTotalSuccess;
                        }
                        calTotalNumSuccessCount = delta;

                        if(timeSinceLastTest < 0 || numTotalErrors < 0){
                            delta = -1;
                        }else{
                            delta = totalNumErrorsCount - numTotalErrors;
                        }
                        calTotalNumErrorsCount = delta;

                        if(timeSinceLastTest < 0 || numExecutionTime < 0){
                            delta = -1;
                        }else{
                            delta = executionTimeCount - numExecutionTime;
                        }
                        calTotalNumExecutionTimeCount = delta;

                        if(timeSinceLastTest < 0 || numMethodStatistic < 0){
                            delta = -1;
                        }else{
                            delta = methodStatisticCount - numMethodStatistic;
                        }
                        calTotalNumMethodStatisticCount = delta;

                        //change from milisecond to second
                        if (calTotalNumExecutionTimeCount > 0) {
                            // Example: a counter that rose from 5000 to 8500 gives 3500, which
                            // becomes 3.5. Zero and negative deltas are left unchanged, so -1
                            // still marks missing data.
                            calTotalNumExecutionTimeCount = calTotalNumExecutionTimeCount / 1000;
                        }
                        double errorRate = 0;
                        if (calTotalNumSuccessCount > 0 && calTotalNumErrorsCount >=0) {
                            // Percentage of failed calls in this interval: 10 new errors and 30
                            // new successes give 10 / 40 * 100 = 25. It stays 0 when there were no
                            // new successes, or when the error delta is negative, including -1.
                            errorRate = (calTotalNumErrorsCount / (calTotalNumErrorsCount + calTotalNumSuccessCount)) * 100;
                        } 
                        
                        ArrayList pArray = new ArrayList();
                        // Reported order: success delta, error delta, error rate, execution time,
                        // method statistic delta. That makes five entries, matching
                        // setMeasureCount(5).
                        pArray.add(new Double(calTotalNumSuccessCount));
                        pArray.add(new Double(calTotalNumErrorsCount));
                        pArray.add(new Double(errorRate));
                        pArray.add(new Double(calTotalNumExecutionTimeCount));
                        pArray.add(new Double(calTotalNumMethodStatisticCount));
                        addNewMeasure(did,pArray);
                        
                        ArrayList cArray = new ArrayList();
                        // Raw values, not deltas, are stored so that the next poll can subtract
                        // them. An absent attribute is stored as -5, which makes the next delta
                        // for it -1.
                        cArray.add(new Double(totalNumSuccessCount));
                        cArray.add(new Double(totalNumErrorsCount));
                        cArray.add(new Double(executionTimeCount));
                        cArray.add(new Double(methodStatisticCount));
                        // Replaces any earlier entry for the same name. Names that stop appearing
                        // keep their last entry.
                        lastMeasure.put(did, cArray);
                    }
                }
            } catch (Exception ex) {
                // Any exception, such as a row value that is not a Hashtable, ends the loop.
                // Measures already added for earlier rows remain, and later rows wait for the next
                // call.
                System.err.println("Exception occur in GfEjbBeanMethodTest : " + ex.getMessage());
            }
        }
    }
}
