/*
 * Collects one row of cluster-wide measures per run from two API calls, capacity first and then
 * statistics, and hands the row to the base class as a single list. The capacity call supplies
 * session and IOPS figures read straight from the response, plus four efficiency ratios derived
 * from block counts. The statistics call supplies utilization and six per-second rates, each the
 * difference between this run's cumulative counters and the previous run's. Those counters live in
 * fields between runs, so the first run reports placeholders instead of rates. Every list position
 * is fixed, so a failed call must not shift later values.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SolFireCWLTest
        extends SolidFireBase {

    /**
     * Shared scratch fields that each of the two calls overwrites in turn, so after a run they
     * hold the statistics call's values.
     */
    private String methodName = null;
    private String requestString = null;
    private String responseString = null;

    /**
     * Cumulative byte and operation counters from the last run that reached the delta step; each
     * later rate is the current counter minus these values, divided by the seconds since the last
     * test.
     */
    double prevReadBytes = 0.0;
    double prevReadOps = 0.0;
    double prevWriteBytes = 0.0;
    double prevWriteOps = 0.0;

    /**
     * Stays true until the end of the first run; while it is set, the six rate values are reported
     * as -5 because no earlier counters exist.
     */
    private boolean isFirstTime = true;

    /**
     * Matches the list built per run: 4 session and IOPS values, 4 efficiency ratios, 1
     * utilization value and 6 rates, giving 15.
     */
    private static final int SOLIDFIRE_CLUSTER_WORKLOAD_MEASURE_COUNT = 15;

    public SolFireCWLTest(String args[]) {
        super(args);
        setMeasureCount(SOLIDFIRE_CLUSTER_WORKLOAD_MEASURE_COUNT);
    }

    /**
     * Normal collection path, where the finished list is passed to the base class.
     */
    public void computeMeasures(Hashtable params) {
        debugComputeMeasures(params, false);
    }


    /**
     * Runs both calls in order and builds the measure list by position; in debug mode the results
     * are only printed. The params table is not read here.
     */
    public void debugComputeMeasures(Hashtable params, boolean debug) {


        // Holds the values in the order the measure count expects: positions 0-7 come from the
        // capacity call and 8-14 from the statistics call.
        ArrayList measureArrayList = new ArrayList();

        // Variables that need to be calculated

        double activeSessions = 0;
        double peakActiveSessions = 0;
        double averageIOPS = 0;
        double peakIOPS = 0;


        double thinProvisioning = 0;
        double deDuplication = 0;
        double compression = 0;
        double overallEfficiency = 0;

        double clusterUtilization = 0;
        double readData = 0;
        double writeData = 0;
        double totalData = 0;
        double readIOPS = 0;
        double writeIOPS = 0;
        double totalIOPS = 0;


        // Debug runs force a 60 second interval, so the rate divisions below use 60 as their
        // divisor.
        if (debug) {
            this.timeSinceLastTest = 60;
        }
        methodName = "GetClusterCapacity";
        requestString = generateRequestString(methodName);
        printOut("Method name :" + methodName
                + ",   request String  :" + requestString);
        responseString = executeAPIRequest(requestString);
        // A null, empty or blank response skips every capacity measure and only logs a warning,
        // leaving the list empty until the statistics branch pads it.
        if (responseString != null && responseString.trim().length() != 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseString);
            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing responseString : " + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }
            // A parse failure leaves jsonObject null, and this guard then skips extraction rather
            // than reading from it.
            if (jsonObject != null) {
            checkForError(methodName, jsonObject);

            try {
                // Any missing key throws JSONException, which abandons the remaining capacity
                // measures, while values already added stay in the list.
                JSONObject jsonResultObject = (JSONObject) jsonObject.get("result");
                printOut("API Result  for " + methodName + "  : " + jsonResultObject);

                JSONObject clusterCapacityObj = (JSONObject) jsonResultObject.get("clusterCapacity");
                printOut("clusterCapacityObj  " + clusterCapacityObj);

                // Active session
                activeSessions = getValueFromJSONObject(clusterCapacityObj, "activeSessions");
                // The first four positions are copied as reported, without rounding.
                measureArrayList.add(new Double(activeSessions));

                // Peak Active session
                peakActiveSessions = getValueFromJSONObject(clusterCapacityObj, "peakActiveSessions");
                measureArrayList.add(new Double(peakActiveSessions));

                // Average IOPS
                averageIOPS = getValueFromJSONObject(clusterCapacityObj, "averageIOPS");
                measureArrayList.add(new Double(averageIOPS));

                // Peak IOPS
                peakIOPS = getValueFromJSONObject(clusterCapacityObj, "peakIOPS");
                measureArrayList.add(new Double(peakIOPS));


                // These four block figures are only printed and used for the ratios below; they
                // are not measures themselves.
                double zeroBlocks = getValueFromJSONObject(clusterCapacityObj, "zeroBlocks");
                printOut("Zero Blocks  :" + zeroBlocks);
                double nonZeroBlocks = getValueFromJSONObject(clusterCapacityObj, "nonZeroBlocks");
                printOut("Non Zero Blocks  :" + nonZeroBlocks);

                double uniqueBlocks = getValueFromJSONObject(clusterCapacityObj, "uniqueBlocks");
                printOut("Unique Blocks  :" + uniqueBlocks);

                double uniqueBlocksUsedSpace = getValueFromJSONObject(clusterCapacityObj, "uniqueBlocksUsedSpace");
                printOut("Unique Blocks used space  :" + uniqueBlocksUsedSpace);




                // For thin Provisioning
               
                //(nonZeroBlocks + zeroBlocks)/ nonZeroBlocks 


                if (nonZeroBlocks > 0) {
                    // Example: 3000 zero blocks and 1000 non-zero blocks give 4000 / 1000 = 4.0;
                    // with no non-zero blocks the ratio stays 0.
                    thinProvisioning = ((nonZeroBlocks + zeroBlocks) / nonZeroBlocks);
                    // Round to two decimals
                    thinProvisioning = roundDouble(thinProvisioning, 2);

                }

                // For dedup 
                //nonZeroBlocks / uniqueBlocks
                if (uniqueBlocks > 0) {
                    // Example: 1000 non-zero blocks over 250 unique blocks give 4.0; a zero unique
                    // count leaves the value at 0.
                    deDuplication = (nonZeroBlocks / uniqueBlocks);
                    deDuplication = roundDouble(deDuplication, 2);

                }

                // For Compression 
               
                // The size of a block is 4K

                if (uniqueBlocksUsedSpace > 0) {
                    // Example: 250 unique blocks are 250 * 4096 = 1,024,000 bytes, and over
                    // 512,000 bytes of used space that gives 2.0.
                    compression = (uniqueBlocks * 4096) / uniqueBlocksUsedSpace;
                    compression = roundDouble(compression, 2);

                }

                // For Overall efficiency
                overallEfficiency = thinProvisioning * deDuplication * compression;
                // As the product of the three ratios, this becomes 0 whenever a guard left any
                // ratio at 0; with the examples above it is 4.0 * 4.0 * 2.0 = 32.0.
                overallEfficiency = roundDouble(overallEfficiency, 2);

                // The ratios are added only after all four are computed, so a JSON failure above
                // adds none of them.
                measureArrayList.add(new Double(thinProvisioning));
                measureArrayList.add(new Double(deDuplication));
                measureArrayList.add(new Double(compression));
                measureArrayList.add(new Double(overallEfficiency));


            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing responseString for GetClusterCapacity : " + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }
            }
        } else {
            logMessage = "Response for the method " + methodName + " is null or empty";
            printOut(logMessage);
            putWarningMessageToLogfile(logMessage);
            logMessage = "";
        }// end of response string != null

        // This call runs however the capacity call ended, and it reuses the same three fields for
        // its request and response.
        methodName = "GetClusterStats";
        requestString = generateRequestString(methodName);
        printOut("Method name :" + methodName
                + ",   request String  :" + requestString);
        responseString = executeAPIRequest(requestString);

        if (responseString != null && responseString.trim().length() != 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(responseString);
            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing responseString : " + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }
            if (jsonObject != null) {
            checkForError(methodName, jsonObject);
            try {
                JSONObject jsonResultObject = (JSONObject) jsonObject.get("result");
                printOut("API Result  for " + methodName + "  : " + jsonResultObject);

                JSONObject clusterStatsObj = (JSONObject) jsonResultObject.get("clusterStats");
                printOut("clusterStatsObj  " + clusterStatsObj);

                // Cluster utilization
                clusterUtilization = getValueFromJSONObject(clusterStatsObj, "clusterUtilization");
                // Rounded with the one-argument overload, not to two places like the other values.
                clusterUtilization = roundDouble(clusterUtilization);
                // A failed capacity call leaves its eight places as -5, so these values keep their positions
                while (measureArrayList.size() < 8) measureArrayList.add(new Double(-5.0));
                measureArrayList.add(new Double(clusterUtilization));

                // Calculate IO 
                double readBytes = getValueFromJSONObject(clusterStatsObj, "readBytes");
                printOut("readBytes (in cumulative) :" + readBytes);

                double readOps = getValueFromJSONObject(clusterStatsObj, "readOps");
                printOut("readOps (in cumulative) :" + readOps);

                double writeBytes = getValueFromJSONObject(clusterStatsObj, "writeBytes");
                printOut("writeBytes (in cumulative) :" + writeBytes);

                double writeOps = getValueFromJSONObject(clusterStatsObj, "writeOps");
                printOut("writeOps  (in cumulative) :" + writeOps);


                // we need two numbers to calculate delta. So do not send the value in 
                // the first collection

                double noValue1 = -5.0;
                double noValue2 = -5.0;
                double noValue3 = -5.0;
                double noValue4 = -5.0;
                double noValue5 = -5.0;
                double noValue6 = -5.0;

                // First run: the counters are stored and all six rates are reported as -5; later
                // runs compute the rates from the stored counters.
                if (isFirstTime == true) {
                    prevReadBytes = readBytes;
                    prevWriteBytes = writeBytes;
                    prevReadOps = readOps;
                    prevWriteOps = writeOps;

                    readData = noValue1;
                    writeData = noValue2;
                    totalData = noValue3;
                    readIOPS = noValue4;
                    writeIOPS = noValue5;
                    totalIOPS = noValue6;

                } else {

                    // A counter that went down, for example after a reset, gives a negative delta,
                    // and the guards below then leave that rate at 0.
                    double readBytesDelta = readBytes - prevReadBytes;
                    double writeBytesDelta = writeBytes - prevWriteBytes;
                    double readOpsDelta = readOps - prevReadOps;
                    double writeOpsDelta = writeOps - prevWriteOps;

                    // When the interval is not positive, all four rates stay 0 instead of being
                    // divided by zero.
                    if (timeSinceLastTest > 0) {

                        // Example: a delta of 62,914,560 bytes is 60 MB, and over 60 seconds that
                        // gives 1.0 MB per second.
                        if (readBytesDelta > 0) {
                            // convert readBytesDelta to MB before division
                            // 1024 * 1024 bytes = 1 MB
                            readData = (readBytesDelta / (1024 * 1024)) / timeSinceLastTest;
                            readData = roundDouble(readData, 2);

                        }
                        if (writeBytesDelta > 0) {
                            writeData = (writeBytesDelta / (1024 * 1024)) / timeSinceLastTest;
                            writeData = roundDouble(writeData, 2);


                        }
                        if (readOpsDelta > 0) {
                            // Example: 6000 read operations over 60 seconds give 100.0 operations
                            // per second.
                            readIOPS = readOpsDelta / timeSinceLastTest;
                            readIOPS = roundDouble(readIOPS, 2);
                        }
                        if (writeOpsDelta > 0) {
                            writeIOPS = writeOpsDelta / timeSinceLastTest;
                            writeIOPS = roundDouble(writeIOPS, 2);
                        }

                    }
                    // The totals add parts that are already rounded, so 1.0 MB/s read plus 0.5
                    // MB/s write gives 1.5.
                    totalData = readData + writeData;
                    totalIOPS = readIOPS + writeIOPS;

                    // keep the current counters for the next delta
                    prevReadBytes = readBytes;
                    // The counters are stored after the rates are computed, so the next run
                    // measures only the interval since this one.
                    prevWriteBytes = writeBytes;
                    prevReadOps = readOps;
                    prevWriteOps = writeOps;
                }

                // Positions 9-14 hold read, write and total MB per second, then read, write and
                // total operations per second.
                measureArrayList.add(new Double(readData));
                measureArrayList.add(new Double(writeData));
                measureArrayList.add(new Double(totalData));
                measureArrayList.add(new Double(readIOPS));
                measureArrayList.add(new Double(writeIOPS));
                measureArrayList.add(new Double(totalIOPS));

            } catch (JSONException e) {
                logMessage = ">> JSONException while parsing GetClusterStats responseString  : " + e.toString();
                printOut(logMessage);
                putErrorMessageToLogfile(logMessage);
                logMessage = "";
                e.printStackTrace();
            }
            }

        } else {
            logMessage = "Response for the method " + methodName + " is null or empty";
            printOut(logMessage);
            putWarningMessageToLogfile(logMessage);
            logMessage = "";
        }// end of response string != null


        // These lines print the local variables, which stay 0 where a call failed, while the list
        // may hold -5 in those places.
        printOut("Measure arrayList :" + measureArrayList);
        printOut("Number of active sessions :" + activeSessions);
        printOut("Peak active sessions  :" + peakActiveSessions);
        printOut("Average IOPS  :" + averageIOPS);
        printOut("Peak IOPS  :" + peakIOPS);

        printOut("Thin Provisioning   :" + thinProvisioning);
        printOut("De-Duplication   :" + deDuplication);
        printOut("Compression   :" + compression);
        printOut("Overall Efficiency   :" + overallEfficiency);

        printOut("clusterUtilization  :" + clusterUtilization);

        printOut("readData    :" + readData);
        printOut("writeData   :" + writeData);
        printOut("totalData   :" + totalData);
        printOut("readIOPS    :" + readIOPS);
        printOut("writeIOPS   :" + writeIOPS);
        printOut("totalIOPS   :" + totalIOPS);

        // Cleared after the first run whatever the calls returned, so every later run takes the
        // delta branch.
        if (isFirstTime == true) {
            isFirstTime = false;
        }

        // Outside debug mode, add the measures to output

        if (debug == false) {
            // Only the normal path reports the list; debug runs just print it.
            addNewMeasure(measureArrayList);
        }
    }

    /**
     * Standalone run: builds the test from the command-line arguments and does one debug
     * collection, which takes the first-run branch, so the six rates print as -5.
     */
    public static void main(String args[]) {
        SolFireCWLTest test = new SolFireCWLTest(args);
        test.debugComputeMeasures(new Hashtable(), true);
    }

} // End of Class
