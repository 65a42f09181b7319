/*
 * Collects per-initiator statistics from a JSON endpoint on each cycle and turns them into a
 * 16-value measure row for each initiator. debugComputeMeasures lists initiators through
 * getInitiators, fetches each one's fields through getInitiatorsData, and keys the resulting
 * 14-value lists by initiator name. The first ten fetched values pass through as gauges. The four
 * cumulative counters at indices 10–13 are differenced against the list kept in prevHash from the
 * previous cycle, giving six derived values. prevHash is replaced by the current sample after
 * every cycle that collected any data, so the first such cycle reports -5, the value used
 * throughout for anything unread or uncomputable, in all six derived slots.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The only state kept between calls is prevHash, so one instance has to be reused from cycle to
 * cycle for any rate or ratio to be produced.
 */
public class XIOInitiatorTest extends XtremIOBase {
    /**
     * Maps initiator name to the 14-value list fetched on the previous cycle and is the baseline
     * for counter deltas. It starts empty and is reassigned, not merged, after each cycle that
     * collects data.
     */
    private Hashtable prevHash = new Hashtable();
    /**
     * Ten gauges plus six derived values give 16 slots per row. This is also the length of the all
     * -5 row given to an initiator that has no previous sample.
     */
    private     static final int XTREM_IO_INITIATORS_MEASURE_COUNT = 16;

    /**
     * Creates a new instance of XIOInitiatorTest
     */
    public XIOInitiatorTest(final String[] args) {
        super(args);
        try {
            // A failure here is only printed and logged; the object is still constructed and
            // usable.
            setMeasureCount(XTREM_IO_INITIATORS_MEASURE_COUNT);
        } catch (Exception e) {
            printOut("Error in constructor " + e.toString());
            putErrorMessageToLogfile("Error in constructor " + e.toString());
        }
    }

    /*
        1. Reads the data from EMC XtremIO and dump the same in logfile .
        2. Compute measures
        3. If isDryRun is false then send the calculated measure to Eg agent .
    */
    public void debugComputeMeasures(final Hashtable context, final boolean isDryRun) {

        // Any exception during a cycle is printed and logged, and the rest of the cycle is
        // skipped, including the send loop at the end.
        try {
            final long startTime = System.currentTimeMillis();
            String key = null;
            Hashtable initiatorsHashtable = null;
            Hashtable measureHashtable = new Hashtable();
            Hashtable initiatorsDataHashtable = new Hashtable();

                        double initiatorData0 = 0;
                        double initiatorData1 = 0;
                        double initiatorData2 = 0;
                        double initiatorData3 = -5;
                        double initiatorData4 = 0;
                        double initiatorData5 = 0;
                        double initiatorData6 = 0;
                        double initiatorData7 = -5;
                        double initiatorData8 = 0;
                        double initiatorData9 = 0;
                        double initiatorData10 = 0;
                        double initiatorData11 = -5;
                        double initiatorData12 = 0;
                        double initiatorData13 = 0;
                        double initiatorData14 = 0;
                        double initiatorData15 = -5;
                        double initiatorData16 = -5;
                        double initiatorData17 = -5;
                        

            // The returned map is read as initiator name to href string; each href is fetched
            // separately below.
            initiatorsHashtable = getInitiators();
            printOut("initiatorsHashtable" + initiatorsHashtable, false);
            Enumeration<String> mapEnum = initiatorsHashtable.keys();
            Enumeration enum1 = null;
            ArrayList valuesAL = new ArrayList();
            while ((mapEnum != null) && (mapEnum.hasMoreElements())) {
                key = mapEnum.nextElement();
                String hrefString = (String)initiatorsHashtable.get(key);
                // With an API version above 1, the last path segment of the href is cut off and
                // replaced by a query on name and cluster. For example, ".../initiators/7" for
                // initiator "i1" on cluster "c1" becomes ".../initiators?name=i1&cluster-name=c1".
                if (hrefString.lastIndexOf("/") > -1 && xioAPIVersion > 1) {
                    String tempStr = hrefString;
                    tempStr = tempStr.substring(0, tempStr.lastIndexOf("/"));
                    printOut("Temp href :" + tempStr);
                    hrefString = tempStr + "?name=" + key + "&cluster-name=" + monitoredCluster;
                }
                
                printOut("Initiator Name  :" + key + " href  :" + hrefString);
                // Only non-empty lists are kept, so an initiator whose fetch returned nothing is
                // absent from this cycle's sample, gets no row, and drops out of the next
                // baseline.
                valuesAL = getInitiatorsData(hrefString);
                if (valuesAL != null && !valuesAL.isEmpty() && valuesAL.size() > 0) {     
                    initiatorsDataHashtable.put(key, valuesAL);
                }
            }
            printOut("Intiators DataHashtable" + initiatorsDataHashtable, true);

            if (initiatorsDataHashtable != null && !initiatorsDataHashtable.isEmpty() && initiatorsDataHashtable.size() > 0){
                // A non-empty prevHash means an earlier sample exists, so deltas can be taken;
                // otherwise the first-cycle branch below runs.
                if(prevHash != null && !prevHash.isEmpty() && prevHash.size() !=0) {
                    valuesAL = new ArrayList();
                    enum1 = initiatorsDataHashtable.keys();

                    while ((enum1 != null) && (enum1.hasMoreElements())) {
                        valuesAL = new ArrayList();
                        key = (String)enum1.nextElement();
                        ArrayList prevArray = (ArrayList)prevHash.get(key);
                        
                        // An initiator seen now but not in the previous sample gets 16 × -5, its
                        // gauges included, and no deltas are attempted for it.
                        if(prevArray == null || prevArray.isEmpty() || prevArray.size() ==0) {
                            putErrorMessageToLogfile("  key :[" + key + "] missing this measure cycle so assinging default values ");
                            
                            for (int i = 0; i < XTREM_IO_INITIATORS_MEASURE_COUNT ; i++) {
                                valuesAL.add(new Double(-5));
                            }
                            
                            measureHashtable.put(key,valuesAL);
                            continue;
                        }
                            
                        ArrayList currentArray = (ArrayList)initiatorsDataHashtable.get(key);

                        // Indices 0–9 are copied unchanged: connection state, three bandwidths,
                        // three IOPS and three latencies. A short list or a non-Double entry
                        // throws, and that slot becomes -5.
                        for (int i = 0; i < 10;i++)  {//gauge metrics start
                            try  {  
                                valuesAL.add((Double)(currentArray.get(i)));
                            } catch (Exception e) {
                                valuesAL.add(new Double(-5));
                            }  
                        }
                        
                        double prevAccReadsDouble = -5;
                        double currentAccReadsDouble = -5;
                        double readsDiff = -5;

                        // Index 10 is the cumulative read count. If it cannot be read from either
                        // sample, the value stays -5 and blocks the delta below.
                        try {
                            prevAccReadsDouble = ((Double)prevArray.get(10)).doubleValue();
                        }catch (Exception e) {}

                        try {
                            currentAccReadsDouble =  ((Double)currentArray.get(10)).doubleValue();
                        }catch (Exception e) {}

                        // A delta is taken only when both samples are zero or more, so a -5
                        // counter never produces a rate.
                        if(prevAccReadsDouble >= 0 && currentAccReadsDouble >= 0 ) {
                            readsDiff = currentAccReadsDouble -prevAccReadsDouble;
                        }
                        
                        double prevAccWritesDouble = -5;
                        double currentAccWritesDouble = -5;
                        double writeDiff = -5;

                        // Index 11 is the cumulative write count, handled the same way as reads.
                        try {
                            prevAccWritesDouble =  ((Double)prevArray.get(11)).doubleValue();
                        }catch (Exception e) {}
                            
                        try {
                            currentAccWritesDouble =  ((Double)currentArray.get(11)).doubleValue();
                        }catch (Exception e) {}

                        if(prevAccWritesDouble >= 0 && currentAccWritesDouble >= 0 )   {
                            writeDiff = currentAccWritesDouble-prevAccWritesDouble;
                        }//Get Writes difference end
                            
                            
                        double prevAccReadSizeKBDouble = -5;
                        double currentAccReadSizeKBDouble = -5;
                        double readSizeDiff = -5;

                        // Index 12 is the cumulative read size; its delta feeds both the read
                        // bandwidth rate and the read size per operation.
                        try {
                            prevAccReadSizeKBDouble = ((Double)prevArray.get(12)).doubleValue();
                        } catch (Exception e) {}
                            
                        try {
                            currentAccReadSizeKBDouble = ((Double)currentArray.get(12)).doubleValue();
                        } catch (Exception e) {}

                        if(prevAccReadSizeKBDouble >= 0 && currentAccReadSizeKBDouble >= 0 ) {
                            readSizeDiff = currentAccReadSizeKBDouble-prevAccReadSizeKBDouble;
                        }//Get current read size difference end
                            
                        double prevAccWriteSizeKBDouble = -5;
                        double currentAccWriteSizeKBDouble = -5;
                        double writeSizeDiff = -5;

                        // Index 13 is the cumulative write size, used the same way for the
                        // write-side values.
                        try {
                            prevAccWriteSizeKBDouble = ((Double)prevArray.get(13)).doubleValue();
                        } catch (Exception e) {}

                        try {
                            currentAccWriteSizeKBDouble = ((Double)currentArray.get(13)).doubleValue();
                        }catch (Exception e) {}

                        if(prevAccWriteSizeKBDouble >= 0 && currentAccWriteSizeKBDouble >= 0 ) {
                            writeSizeDiff = currentAccWriteSizeKBDouble-prevAccWriteSizeKBDouble;
                        }//Get current write size difference end
                            
                        double readsRate = -5;
                        double writesRate = -5;
                        double readBandWidthchecksizeRate = -5;
                        double writeBandWidthchecksizeRate = -5;
                        double readLatencyByReadRate = -5;
                        double writeLatencyByWriteRate = -5;

                        // timeSinceLastTest comes from the base class. When it is zero or
                        // negative, all four rates stay -5 and no division by zero occurs.
                        if(timeSinceLastTest > 0) {
                            // Only deltas of zero or more count; a counter that went down, e.g.
                            // after a reset, gives -5 rather than a negative rate.
                            if(readsDiff >= 0 ) {
                                readsRate = readsDiff/timeSinceLastTest;
                            }

                            if(writeDiff >= 0)   {
                               writesRate = writeDiff /timeSinceLastTest;
                            }

                            if(readSizeDiff >= 0) {
                                // The size delta is divided by 1024 and then by the elapsed time,
                                // then rounded to 2 places. For example, a delta of 204800 over an
                                // elapsed time of 100 gives 200 / 100 = 2.0.
                                readBandWidthchecksizeRate = roundDouble((readSizeDiff/1024)/timeSinceLastTest,2);
                            }

                            if(writeSizeDiff >= 0) {
                               writeBandWidthchecksizeRate = roundDouble((writeSizeDiff/1024)/timeSinceLastTest,2);
                            }
                        }

                        // Size per read is (size delta / 1024) / read delta, rounded to 4 places.
                        // For example, 2048 over 4 reads gives 2 / 4 = 0.5. Both deltas must be
                        // strictly positive, so an idle interval yields -5 rather than a division
                        // by zero.
                        if(readsDiff > 0 ) {
                            if(readSizeDiff > 0) {
                                readLatencyByReadRate = roundDouble((readSizeDiff/1024)  / readsDiff, 4);
                            }
                        }

                        // The write-side ratio follows the same rule as the read side: both the
                        // write count delta and the write size delta must be above zero.
                        if(writeDiff > 0 ) {
                            if(writeSizeDiff > 0) {
                               writeLatencyByWriteRate = roundDouble((writeSizeDiff/1024)/writeDiff,4);
                            }
                        }
                        
                        // The order of these six appends fixes slots 10–15 of the row: reads rate,
                        // writes rate, read size rate, write size rate, read size per read and
                        // write size per write.
                        valuesAL.add(new Double(readsRate));
                        valuesAL.add(new Double(writesRate));
                        valuesAL.add(new Double(readBandWidthchecksizeRate));
                        valuesAL.add(new Double(writeBandWidthchecksizeRate));
                        valuesAL.add(new Double(readLatencyByReadRate));
                        valuesAL.add(new Double(writeLatencyByWriteRate));

                        measureHashtable.put(key,valuesAL);
                    }
                    // The current sample becomes the baseline, replacing the old one whole. An
                    // initiator missing this cycle therefore has no baseline next time and gets
                    // the all -5 row once.
                    prevHash = initiatorsDataHashtable;
                } else {
                    // On the first cycle the sample is stored as the baseline first; gauges are
                    // then reported, and the six derived slots are filled with -5.
                    prevHash = initiatorsDataHashtable;
                    enum1 = initiatorsDataHashtable.keys();
                    ArrayList currentArray;
                    valuesAL = new ArrayList();

                    while ((enum1 != null) && (enum1.hasMoreElements())) {
                        valuesAL = new ArrayList();
                        key = (String)enum1.nextElement();
                        currentArray = (ArrayList)initiatorsDataHashtable.get(key);

                        for (int i = 0; i < 10;i++) {
                            try {
                                valuesAL.add((Double)(currentArray.get(i)));
                            } catch (Exception e)  {
                                valuesAL.add(new Double(-5));
                            }   
                        }
                    
                        // Slots 10 up to 15 are padded with -5 so the row still has 16 values.
                        for (int i = 10; i < XTREM_IO_INITIATORS_MEASURE_COUNT;i++) {
                            valuesAL.add(new Double(-5));
                        }

                        measureHashtable.put(key,valuesAL);
                    }
                    printOut("prevHashtable is null ");
                    putWarningMessageToLogfile("prevHashtable is null ");
                }
            } else {
                printOut("Could not collect the data  ");
                putWarningMessageToLogfile("Could not collect the data  ");
            }
            
            // This is only a warning; with an empty measureHashtable, the send loop below simply
            // does nothing.
            if (measureHashtable == null || measureHashtable.isEmpty() || measureHashtable.size() == 0)
                putWarningMessageToLogfile("measureHashtable value null ,So could not send measure data for this measure cycle  ");
            
           
            enum1 = measureHashtable.keys();
            while ((enum1 != null) && (enum1.hasMoreElements())) {
                key = (String)enum1.nextElement();
                ArrayList temArray = (ArrayList)measureHashtable.get(key);
                printOut("Key   :" + key);
                printOut("Value :" + temArray);
                // In a dry run, rows are only printed and addNewMeasure is not called.
                if(!isDryRun) {
                    addNewMeasure(key,temArray);
                }
            }
     
            final long endTime = System.currentTimeMillis();
            final long totalTime = (endTime - startTime);
            printOut("Total time(millis) took to this computeMeasure call :"+ totalTime);
        } catch (Exception e) {
           printOut("Error in debugComputeMeasure  " + e.toString());
           putErrorMessageToLogfile("Error in debugComputeMeasure  " + e.toString());
        }
    }

    /*  Sends the xtrem IO measures to the agent. */

    public void computeMeasures(final Hashtable context) {
       // This is the non-dry-run entry point; context is passed through, but debugComputeMeasures
       // does not read it.
       debugComputeMeasures(context,false);
    }


    public static void main(final String[] args) {
        
        // The loop runs four dry-run cycles (i = 1 to 4) two seconds apart, so every cycle after
        // the first goes through the delta path using prevHash.
        final XIOInitiatorTest test = new XIOInitiatorTest(args);

        int i = 0;
        
        while((++i) < 5) {
            test.debugComputeMeasures(new Hashtable(),true);

            try {
                Thread.sleep(2 * 1000);
            } catch(final InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * Builds a 14-value list in a fixed order: index 0 is the connection state code, 1–3 are
     * total, read and write bandwidth, 4–6 are total, read and write IOPS, and 7–9 are read, write
     * and average latency divided by 1000. Indices 10–13 are the cumulative read count, write
     * count, read size and write size. The list is returned empty for a null or empty response; if
     * an exception occurs partway, it keeps whatever values were added before it.
     */
    private ArrayList getInitiatorsData(final String url) {
        ArrayList initiatorsAL = new ArrayList();
        
        try {
            final String initiatorsStr = getJSONDataFromURL(url);
            JSONObject jsonObject = null;
            if (initiatorsStr != null && initiatorsStr.length() > 0) {
                final JSONParser parser = new JSONParser();

                try {
                    jsonObject = (JSONObject)parser.parse(initiatorsStr);
                } catch(final ParseException e) {
                    e.printStackTrace();
                }
                // All fields are read from the "content" object of the response.
                final JSONObject content = (JSONObject)jsonObject.get("content");
    
                double initiatorsConnectionStatusDouble = -5;
                String initiatorsConnectionStatusStr = (String)content.get("initiator-conn-state");
                // The state text is turned into a numeric code by initiatorsConnectionStatus.
                initiatorsConnectionStatusDouble = initiatorsConnectionStatus(initiatorsConnectionStatusStr);
                printOut("Initiator connection state  :" + initiatorsConnectionStatusDouble);
                initiatorsAL.add(new Double(initiatorsConnectionStatusDouble));

                double currentBandwidthForInitiatorsDouble = -5;
                currentBandwidthForInitiatorsDouble = getValueFromJSONObject(content,"bw");
                printOut("Bandwidth :" + currentBandwidthForInitiatorsDouble);
                initiatorsAL.add(new Double(currentBandwidthForInitiatorsDouble));

                double currentReadBandwidthForInitiatorsDouble = -5;
                currentReadBandwidthForInitiatorsDouble = getValueFromJSONObject(content,"rd-bw");
                printOut("Read bandwidth :" + currentReadBandwidthForInitiatorsDouble);
                initiatorsAL.add(new Double(currentReadBandwidthForInitiatorsDouble));

                double currentWriteBandwidthForInitiatorsDouble = -5;
                currentWriteBandwidthForInitiatorsDouble = getValueFromJSONObject(content,"wr-bw");
                printOut("Write bandwidth :" + currentWriteBandwidthForInitiatorsDouble);
                initiatorsAL.add(new Double(currentWriteBandwidthForInitiatorsDouble));

                double currentIOPSForInitiatorsDouble = -5;
                currentIOPSForInitiatorsDouble = getValueFromJSONObject(content,"iops");
                printOut("IOPS :" + currentIOPSForInitiatorsDouble);
                initiatorsAL.add(new Double(currentIOPSForInitiatorsDouble));

                double currentReadIOPSForInitiatorsDouble = -5;
                currentReadIOPSForInitiatorsDouble = getValueFromJSONObject(content,"rd-iops");
                printOut("Read IOPS :" + currentReadIOPSForInitiatorsDouble);
                initiatorsAL.add(new Double(currentReadIOPSForInitiatorsDouble));

                double currentWriteIOPSForInitiatorsDouble = -5;
                currentWriteIOPSForInitiatorsDouble = getValueFromJSONObject(content,"wr-iops");
                printOut("Write IOPS :" + currentWriteIOPSForInitiatorsDouble);
                initiatorsAL.add(new Double(currentWriteIOPSForInitiatorsDouble));

                double currentReadLatencyForInitiatorsDouble = -5;
                // Latency fields are divided by 1000.0, so a raw 2500 becomes 2.5.
                currentReadLatencyForInitiatorsDouble = getValueFromJSONObject(content,"rd-latency")/1000.0;
                printOut("Read latency :" + currentReadLatencyForInitiatorsDouble);
                initiatorsAL.add(new Double(currentReadLatencyForInitiatorsDouble));

                double currentWriteLatencyForInitiatorsDouble = -5;
                currentWriteLatencyForInitiatorsDouble = getValueFromJSONObject(content,"wr-latency")/1000.0;
                printOut("Write latency :" + currentWriteLatencyForInitiatorsDouble);
                initiatorsAL.add(new Double(currentWriteLatencyForInitiatorsDouble));

                double currentAverageLatencyForInitiatorsDouble = -5;
                currentAverageLatencyForInitiatorsDouble = getValueFromJSONObject(content,"avg-latency")/1000.0;
                printOut("Average latency :" + currentAverageLatencyForInitiatorsDouble);
                initiatorsAL.add(new Double(currentAverageLatencyForInitiatorsDouble));

                double currentReadsForInitiatorsDouble = -5;
                // Indices 10–13 are cumulative counters. debugComputeMeasures uses only their
                // differences between cycles and never reports their raw values.
                currentReadsForInitiatorsDouble = getValueFromJSONObject(content,"acc-num-of-rd");
                printOut("Current reads :" + currentReadsForInitiatorsDouble);
                initiatorsAL.add(new Double(currentReadsForInitiatorsDouble));

                double currentWritesForInitiatorsDouble = -5;
                currentWritesForInitiatorsDouble = getValueFromJSONObject(content,"acc-num-of-wr");
                printOut("Current writes :" + currentWritesForInitiatorsDouble);
                initiatorsAL.add(new Double(currentWritesForInitiatorsDouble));

                double currentReadSizeForInitiatorsDouble = -5;
                currentReadSizeForInitiatorsDouble = getValueFromJSONObject(content,"acc-size-of-rd");
                printOut("Current read size :" + currentReadSizeForInitiatorsDouble);
                initiatorsAL.add(new Double(currentReadSizeForInitiatorsDouble));
            
                double currentWriteSizeForInitiatorsDouble = -5;
                currentWriteSizeForInitiatorsDouble = getValueFromJSONObject(content,"acc-size-of-wr");
                printOut("Current write size :" + currentWriteSizeForInitiatorsDouble);
                initiatorsAL.add(new Double(currentWriteSizeForInitiatorsDouble));
            }   
        } catch (Exception e) {
            printOut("Error in getInitiatorsData  " + e.toString());
            putErrorMessageToLogfile("Error in getInitiatorsData  " + e.toString());
        }
        return initiatorsAL;
    }

    /**
     * Maps the connection state text, ignoring case: "connected" gives 0, "disconnected" gives 1,
     * any other non-blank text gives 2, and null or blank text gives -5.
     */
    private  double  initiatorsConnectionStatus( String status) {
        double schedulerStatusDouble = -5;
        try {
            if (status == null || status.trim().length() == 0) {
                schedulerStatusDouble = -5;
            }
            
            else if (status.equalsIgnoreCase("connected")) {
                schedulerStatusDouble = 0;
            }
            
            else if(status.equalsIgnoreCase("disconnected")) {
                schedulerStatusDouble = 1;
            } else {
                schedulerStatusDouble = 2;
            }
        }  catch (Exception e) {
            printOut("Error in initiatorsConnectionStatus  " + e.toString());
            putErrorMessageToLogfile("Error in initiatorsConnectionStatus  " + e.toString());
        }
        return schedulerStatusDouble;
    }
}
