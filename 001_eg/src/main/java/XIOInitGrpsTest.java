/*
 * Turns JSON statistics fetched for each initiator group into twelve measures per group, one
 * collection cycle at a time. debugComputeMeasures gets group names and hrefs from the inherited
 * getInitiatorGroups, and getInitGroupsData reads ten numbers per group from the JSON behind each
 * href. The raw lists are kept in prevHash so the next cycle can take differences of the four
 * cumulative counters. The first six measures are copied from the current sample, and the last six
 * are rates and per-operation sizes that need two samples, so they read -5.0 until a group has a
 * previous sample. computeMeasures is the entry point that sends measures, while main runs dry
 * cycles that only print.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Relies on the base class for fetching, JSON field lookup, logging, rounding, the interval
 * timeSinceLastTest and addNewMeasure; each list handed to addNewMeasure holds the twelve values
 * that the constant below declares.
 */
public class XIOInitGrpsTest extends XtremIOBase {

    /**
     * Maps group name to the ten-value raw list from the last cycle that returned any data; it is
     * replaced wholesale each such cycle, so a group missing from one cycle is dropped and starts
     * over.
     */
    private Hashtable prevHash = new Hashtable();

    //constants
    private static final int XTREM_IO_INITIATOR_GROUPS_MEASURE_COUNT = 12;


    public XIOInitGrpsTest(String[] args) {
        super(args);

        try {

            // Any failure here is only logged below; the object is still constructed and usable.
            setMeasureCount(XTREM_IO_INITIATOR_GROUPS_MEASURE_COUNT);


        } catch (Exception ex) {
            printOut("Error in constructor  " + ex.toString());
            putErrorMessageToLogfile("Error in constructor  " + ex.toString());
        }

    }


    /**
     * Builds one list per group in a fixed order: bw, rd-bw, wr-bw, iops, rd-iops and wr-iops
     * copied as read, then reads/s, writes/s, read KB/s, write KB/s, KB per read and KB per write;
     * -5.0 marks any value that could not be read or computed.
     */
    public void debugComputeMeasures(Hashtable data, boolean dryRun) {

        long startTimeCurrentCycle = 0;
        long endTimeCurrentCycle = 0;
        startTimeCurrentCycle = System.currentTimeMillis();

        try {

            // Each entry pairs a group name with the href used to fetch its statistics.
            Hashtable initGroupsHashtable = getInitiatorGroups();
            Hashtable measureHashtable = new Hashtable();
            Hashtable initGroupsDataHashtable = new Hashtable();

            double readBandWidth = 0.0;
            double writeBandWidth = 0.0;
            double bandWidth = 0.0;
            double readIOPS = -5.0;
            double writeIOPS = 0.0;
            double totalIOPS = 0.0;
            double readsPerSecond = -5.0;
            double prevReadsTotal = 0.0;
            double currReadsTotal = 0.0;
            double writesPerSecond = -5.0;
            double prevWritesTotal = 0.0;
            double currWritesTotal = 0.0;
            double readSizeKbPerRead = -5.0;
            double prevReadSizeTotal = 0.0;
            double currReadSizeTotal = 0.0;
            double writeSizeKbPerWrite = -5.0;
            double prevWriteSizeTotal = 0.0;
            double currWriteSizeTotal = 0.0;
            double readSizeKbPerSecond = -5.0;
            double writeSizeKbPerSecond = -5.0;


            printOut("initGroupsHashtable  :" + initGroupsHashtable, false);

            Enumeration hashKeys = initGroupsHashtable.keys();
            ArrayList prevValues = new ArrayList();
            ArrayList currValues = new ArrayList();

            String hashKey = "";
            String href = "";
            ArrayList values = new ArrayList();

            while (hashKeys != null && hashKeys.hasMoreElements()) {

                hashKey = (String) hashKeys.nextElement();
                href = (String) initGroupsHashtable.get(hashKey);

                // With API version above 1.0 the last path segment is dropped and the group is
                // addressed by query, so a href ending in ".../initiator-groups/3" for group IG1
                // becomes ".../initiator-groups?name=IG1&cluster-name=" followed by
                // monitoredCluster.
                if (href.lastIndexOf("/") > -1 && xioAPIVersion > 1.0) {
                    String tmp = href;
                    tmp = tmp.substring(0, tmp.lastIndexOf("/"));
                    printOut("Temp href :" + tmp);
                    href = tmp + "?name=" + hashKey + "&cluster-name=" + monitoredCluster;
                }

                printOut("Initiator group Name  :" + hashKey + " href  :" + href);


                values = getInitGroupsData(href);

                // Groups whose fetch produced nothing are left out of this cycle entirely, so they
                // get no measures and later drop out of prevHash.
                if (values != null && !values.isEmpty() && values.size() > 0) {

                    initGroupsDataHashtable.put(hashKey, values);

                }


            }


            printOut("initGroupsDataHashtable" + initGroupsDataHashtable, true);

            // When no group returned data, prevHash is left untouched, so the next good cycle
            // still differences against the last good sample.
            if (initGroupsDataHashtable == null || initGroupsDataHashtable.isEmpty() || initGroupsDataHashtable.size() == 0) {
                printOut("Could not collect the data  ");
                putWarningMessageToLogfile("Could not collect the data  ");

            } else {

                // First cycle with data: there is nothing to subtract from, so the current sample
                // is only stored and the rate fields are filled with -5.0.
                if (prevHash == null || prevHash.isEmpty() || prevHash.size() == 0) {
                    prevHash = initGroupsDataHashtable;

                    Enumeration hashKeys1 = initGroupsDataHashtable.keys();
                    ArrayList currValues1 = new ArrayList();
                    while (hashKeys1 != null && hashKeys1.hasMoreElements()) {
                        ArrayList finalValues = new ArrayList();

                        hashKey = (String) hashKeys1.nextElement();
                        currValues1 = (ArrayList) initGroupsDataHashtable.get(hashKey);

                        //just copy 6 First readings data initiator group since there is no previous data to compare it...
                        for (int x = 0; x < 6; x++) {
                            // The catch covers a list shorter than six entries, for example one
                            // cut short by an exception while parsing, and puts -5.0 in that slot.
                            try {
                                finalValues.add((Double) currValues1.get(x));
                            } catch (Exception e) {
                                finalValues.add(new Double(-5.0));
                            }
                        }

                        //Doing Nothing for per second fields
                        for (int x = 6; x < XTREM_IO_INITIATOR_GROUPS_MEASURE_COUNT; x++) {
                            // Indices 6 to 11 are the derived fields, which need a previous
                            // sample.
                            finalValues.add(new Double(-5.0));
                        }


                        measureHashtable.put(hashKey, finalValues);

                    }


                    // This warning is logged on every first cycle that returned data, not only on
                    // errors.
                    printOut("prevHashtable is null ");
                    putWarningMessageToLogfile("prevHashtable is null ");

                } else {

                    ArrayList finalValues = new ArrayList();
                    Enumeration hashKeys1 = initGroupsDataHashtable.keys();
                    ArrayList prevValues1 = new ArrayList();
                    ArrayList currValues1 = new ArrayList();


                    while (hashKeys1 != null && hashKeys1.hasMoreElements()) {

                        finalValues = new ArrayList();
                        hashKey = (String) hashKeys1.nextElement();

                        // Lists are aligned by group name, not by position, so the Hashtable's
                        // unordered enumeration does not matter.
                        prevValues1 = (ArrayList) prevHash.get(hashKey);
                        currValues1 = (ArrayList) initGroupsDataHashtable.get(hashKey);

                        // A group seen now but absent from the previous sample gets -5.0 for all
                        // twelve fields, including the six it could have copied.
                        if (prevValues1 == null || prevValues1.isEmpty() || prevValues1.size() == 0) {
                            putErrorMessageToLogfile("  key :[" + hashKey + "] missing this measure cycle so assinging default values ");
                            for (int x = 0; x < XTREM_IO_INITIATOR_GROUPS_MEASURE_COUNT; x++) {
                                finalValues.add(new Double(-5.0));
                            }
                            measureHashtable.put(hashKey, finalValues);
                        } else {

                            for (int x = 0; x < 6; x++) {
                                try {
                                    finalValues.add((Double) currValues1.get(x));
                                } catch (Exception e) {
                                    finalValues.add(new Double(-5.0));
                                }
                            }

                            try {
                                // Indices 6 to 9 hold the cumulative read count, write count, read
                                // size and write size; a missing or non-Double entry becomes -5.0,
                                // which blocks the delta below.
                                prevReadsTotal = (Double) prevValues1.get(6);

                            } catch (Exception e) {
                                prevReadsTotal = -5.0;

                            }


                            try {
                                currReadsTotal = (Double) currValues1.get(6);

                            } catch (Exception e) {
                                currReadsTotal = -5.0;

                            }

                            double deltaReads = -5.0;

                            // Both samples must be zero or more, so a missing or failed reading (-5.0)
                            // in either cycle leaves the delta at -5.0 instead of producing a
                            // bogus difference. The delta is current minus previous.
                            if (prevReadsTotal >= 0 && currReadsTotal >= 0) {
                                // Example: previous total 1000 and current 1600 give a delta of
                                // 600; a counter that dropped gives a negative delta, which the
                                // rate code treats as unusable.
                                deltaReads = currReadsTotal - prevReadsTotal;
                            }

                            try {
                                prevWritesTotal = (Double) prevValues1.get(7);

                            } catch (Exception e) {
                                prevWritesTotal = -5.0;
                            }

                            try {
                                currWritesTotal = (Double) currValues1.get(7);
                            } catch (Exception e) {
                                currWritesTotal = -5.0;

                            }

                            double deltaWrites = -5.0;

                            if (prevWritesTotal >= 0 && currWritesTotal >= 0) {
                                // Same rule as for reads: both totals must be zero or more,
                                // otherwise the delta keeps -5.0.
                                deltaWrites = currWritesTotal - prevWritesTotal;
                            }

                            try {

                                prevReadSizeTotal = (Double) prevValues1.get(8);

                            } catch (Exception e) {
                                prevReadSizeTotal = -5.0;
                            }


                            try {
                                currReadSizeTotal = (Double) currValues1.get(8);
                            } catch (Exception e) {
                                currReadSizeTotal = -5.0;
                            }

                            double deltaReadSize = -5.0;

                            if (prevReadSizeTotal >= 0 && currReadSizeTotal >= 0) {
                                // Size totals are differenced the same way; the per-second and
                                // per-operation figures below divide these deltas by 1024.
                                deltaReadSize = currReadSizeTotal - prevReadSizeTotal;
                            }

                            try {
                                prevWriteSizeTotal = (Double) prevValues1.get(9);
                            } catch (Exception e) {
                                prevWriteSizeTotal = -5.0;
                            }
                            try {
                                currWriteSizeTotal = (Double) currValues1.get(9);
                            } catch (Exception e) {
                                currWriteSizeTotal = -5.0;
                            }

                            double deltaWriteSize = -5.0;
                            if (prevWriteSizeTotal >= 0 && currWriteSizeTotal >= 0) {
                                // Write size follows the same pattern, using index 9 of both
                                // lists.
                                deltaWriteSize = currWriteSizeTotal - prevWriteSizeTotal;
                            }

                            //default values
                            readsPerSecond = -5.0;
                            // These fields are declared outside the loop, so resetting them, along
                            // with readsPerSecond above and the two per-operation fields further
                            // down, keeps one group's result from carrying into the next group.
                            writesPerSecond = -5.0;
                            readSizeKbPerSecond = -5.0;
                            writeSizeKbPerSecond = -5.0;

                            // Rates need a positive interval; with timeSinceLastTest at zero or
                            // below, all four per-second values stay at -5.0. A counter that went
                            // down (negative delta) also keeps the default.
                            if (timeSinceLastTest > 0) {

                                // Reads per second =  delta reads / time since last test
                                if (deltaReads >= 0) {
                                    // A zero delta is allowed here and gives 0.0; with delta 600
                                    // and timeSinceLastTest 60 the result is 10.0.
                                    readsPerSecond = deltaReads / timeSinceLastTest;

                                }

                                // Writes per second =  delta writes / time since last test
                                if (deltaWrites >= 0) {
                                    writesPerSecond = deltaWrites / timeSinceLastTest;
                                }

                                //read size KB per second= (detlaReadsSize/1024) / timeSinceLastTest

                                if (deltaReadSize >= 0) {
                                    //convert bytes to kb  and divide it by  time

                                    double tmp = deltaReadSize;
                                    tmp = tmp / 1024;
                                    // Example: a delta of 6,144,000 gives 6000 after dividing by
                                    // 1024, and over an interval of 60 that is 100.0, rounded to
                                    // two places.
                                    readSizeKbPerSecond = tmp / timeSinceLastTest;

                                    //two decimal places
                                    readSizeKbPerSecond = roundDouble(readSizeKbPerSecond, 2);
                                }

                                //write size KB per second= (detlaWriteSize/1024) / timeSinceLastTest

                                if (deltaWriteSize >= 0) {
                                    //convert bytes to kb  and divide it by  time

                                    double tmp = deltaWriteSize;
                                    tmp = tmp / 1024;
                                    writeSizeKbPerSecond = tmp / timeSinceLastTest;
                                    //two decimal places
                                    writeSizeKbPerSecond = roundDouble(writeSizeKbPerSecond, 2);
                                }
                            }


                            // Unlike the per-second fields, this needs strictly positive deltas,
                            // which also avoids dividing by zero reads; an idle group keeps -5.0
                            // rather than 0.0.
                            readSizeKbPerRead = -5.0;  //default value

                            // Read size KB per read= (detlaReadSize/1024) / deltaReads
                            if (deltaReads > 0) {

                                if (deltaReadSize > 0) {
                                    double tmp = deltaReadSize;
                                    tmp = tmp / 1024;
                                    // Example: 6000 KB over 600 reads gives 10.0 per read, rounded
                                    // to four places.
                                    double kbPerRead = tmp / deltaReads;
                                    //four decimal places
                                    readSizeKbPerRead = roundDouble(kbPerRead, 4);
                                }

                            }

                            writeSizeKbPerWrite = -5.0;  //default value
                            // Write size KB per write= (detlaWriteSize/1024) / deltaWrites
                            if (deltaWrites > 0) {

                                // Same strict rule for writes: both the write count delta and the
                                // write size delta must be above zero.
                                if (deltaWriteSize > 0) {
                                    double tmp = deltaWriteSize;
                                    tmp = tmp / 1024;
                                    double kbPerWrite = tmp / deltaWrites;
                                    //four decimal places
                                    writeSizeKbPerWrite = roundDouble(kbPerWrite, 4);
                                }
                            }


                            // Appended after the six copied values, so the order here fixes
                            // positions 6 to 11 of the measure list.
                            finalValues.add(new Double(readsPerSecond));
                            finalValues.add(new Double(writesPerSecond));
                            finalValues.add(new Double(readSizeKbPerSecond));
                            finalValues.add(new Double(writeSizeKbPerSecond));
                            finalValues.add(new Double(readSizeKbPerRead));
                            finalValues.add(new Double(writeSizeKbPerWrite));
                            measureHashtable.put(hashKey, finalValues);
                        }
                    }

                    // The current sample becomes the baseline only after every group has been
                    // compared against the old one.
                    prevHash = initGroupsDataHashtable;


                }

            }

            // Only logged; the loop below simply does nothing on an empty table.
            if (measureHashtable == null || measureHashtable.isEmpty() || measureHashtable.size() == 0) {
                putWarningMessageToLogfile("measureHashtable value null ,So could not send measure data for this measure cycle  ");
            }


            Enumeration measureHashKeys = measureHashtable.keys();
            ArrayList measureValues = new ArrayList();

            while (measureHashKeys != null && measureHashKeys.hasMoreElements()) {

                hashKey = (String) measureHashKeys.nextElement();
                measureValues = (ArrayList) measureHashtable.get(hashKey);


                if (debug) {
                    printOut("Key   :" + hashKey);
                    printOut("Value :" + measureValues);
                }

                // A dry run computes, prints and updates prevHash exactly like a real run; only
                // the hand-off to addNewMeasure is skipped.
                if (!dryRun) {
                    addNewMeasure(hashKey, measureValues);
                }

            }

            // The elapsed time covers every fetch and the computation for all groups in this
            // cycle.
            endTimeCurrentCycle = System.currentTimeMillis();

            printOut("Total time(millis) took to this computeMeasure call :" + (endTimeCurrentCycle - startTimeCurrentCycle));


        } catch (Exception ex) {
            // An exception that escapes the loops abandons the rest of the cycle, so no measures
            // are sent and prevHash may keep its old baseline.
            printOut("Error in debugComputeMeasure  " + ex.toString());
            putErrorMessageToLogfile("Error in debugComputeMeasure  " + ex.toString());

        }

    }


    /**
     * Same work as a dry run, but each group's twelve values are passed to addNewMeasure.
     */
    public void computeMeasures(Hashtable data) {
        debugComputeMeasures(data, false);
    }

    public static void main(String args[]) {


        XIOInitGrpsTest xioInitGrpsTest = new XIOInitGrpsTest(args);

        int count = 0;
        // The pre-increment runs the body with count 1 to 4, so there are four cycles: the first
        // only seeds prevHash and the next three print rates.
        while (++count < 5) {
            Hashtable dat = new Hashtable();
            xioInitGrpsTest.debugComputeMeasures(dat, true);

            try {
                // The two-second pause between cycles gives the cumulative counters time to move
                // between samples.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns the ten raw values in the order they are added below, or an empty list when the
     * fetch returns nothing; callers treat an empty list as no data for the group.
     */
    private ArrayList getInitGroupsData(String href) {

        ArrayList values = new ArrayList();

        try {

            JSONParser parser = new JSONParser();
            JSONObject rootObj = null;

            String data1 = getJSONDataFromURL(href);
            // A null or empty response skips parsing and returns the empty list.
            if (data1 != null && data1.length() > 0) {
                try {

                    Object obj = parser.parse(data1);
                    rootObj = (JSONObject) obj;


                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // If parsing failed, rootObj is still null here, so this line throws and the outer
                // catch logs it and returns the list as it stands.
                JSONObject targetObject1 = (JSONObject) rootObj.get("content");
                // The first six fields are point-in-time values that debugComputeMeasures copies
                // unchanged to measure positions 0 to 5.
                double bandwidth = getValueFromJSONObject(targetObject1, "bw");

                printOut("Bandwidth :" + bandwidth);
                values.add(new Double(bandwidth));

                double readBandwidth = getValueFromJSONObject(targetObject1, "rd-bw");

                printOut("Read bandwidth :" + readBandwidth);
                values.add(new Double(readBandwidth));

                double writeBandwidth = getValueFromJSONObject(targetObject1, "wr-bw");
                printOut("Write bandwidth :" + writeBandwidth);
                values.add(new Double(writeBandwidth));

                double IOPS = getValueFromJSONObject(targetObject1, "iops");

                printOut("IOPS :" + IOPS);
                values.add(new Double(IOPS));

                double readIOPS = getValueFromJSONObject(targetObject1, "rd-iops");

                printOut("Read IOPS :" + readIOPS);
                values.add(new Double(readIOPS));

                double writeIOPS = getValueFromJSONObject(targetObject1, "wr-iops");
                printOut("Write IOPS :" + writeIOPS);
                values.add(new Double(writeIOPS));

                // The last four fields are cumulative counters; debugComputeMeasures subtracts the
                // previous cycle's value at indices 6 to 9 to get per-interval figures.
                double currentReads = getValueFromJSONObject(targetObject1, "acc-num-of-rd");
                printOut("Current reads :" + currentReads);
                values.add(new Double(currentReads));


                double currentWrites = getValueFromJSONObject(targetObject1, "acc-num-of-wr");
                printOut("Current writes :" + currentWrites);
                values.add(new Double(currentWrites));


                double currentReadSize = getValueFromJSONObject(targetObject1, "acc-size-of-rd");
                printOut("Current read size :" + currentReadSize);
                values.add(new Double(currentReadSize));

                double currentWriteSize = getValueFromJSONObject(targetObject1, "acc-size-of-wr");
                printOut("Current write size :" + currentWriteSize);
                values.add(new Double(currentWriteSize));

            }
        } catch (Exception ex) {
            // A failure partway through leaves a shorter list; the caller fills each missing
            // position with -5.0.
            printOut("Error in getInitGroupsData  " + ex.toString());
            putErrorMessageToLogfile("Error in getInitGroupsData  " + ex.toString());

        }
        return values;
    }

}
