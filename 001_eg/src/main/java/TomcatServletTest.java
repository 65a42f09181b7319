/*
 * Collects per-servlet request, timing and error statistics, either from JMX beans matching a
 * Servlet object name or from lines of status text fetched over a URL connection. Both paths hand
 * each servlet's raw cumulative readings to doOperations. doOperations turns the counters into
 * deltas since the previous call for the same servlet name and reports five values per servlet.
 * The previous readings live in lastMeasure as a comma-joined string keyed by name, so a servlet's
 * first call yields -1 for its delta measures, and later calls on the same object compare against
 * the stored readings.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class TomcatServletTest extends EgTomcatBase {

	/**
	 * Maps each servlet name to "requests,processingTime,errors" from its last raw readings;
	 * doOperations writes this at its end and reads it at its start.
	 */
	Hashtable lastMeasure = new Hashtable();
  /**
   * Scratch copies of the previous readings for the servlet currently in doOperations; each call
   * overwrites them from lastMeasure, so they carry no meaning between calls.
   */
  double 	Req_count_last = -5,
          Avg_processing_time_last = -5,
          Error_count_last = -5,
          processingTime = -5;
        public TomcatServletTest (String [] args) {
            super(args);
            // Five values per servlet: request delta, average processing time, max time, min time
            // and error delta, in the order doOperations adds them.
            int measureCount = 5;
	    setMeasureCount (measureCount);
        }
	public static void main (String [] args) {
            Hashtable measures = new Hashtable ();
            TomcatServletTest component = new TomcatServletTest (args);
            component.computeMeasures (measures);
        }

        public void computeMeasures (Hashtable params) {
            // viaJmx selects between querying JMX beans and parsing the status text.
            if (viaJmx) {
                Hashtable result = null;
                Enumeration stats = null;
                String Objname = "Catalina:j2eeType=Servlet,*";
                // getResults yields, per bean name, a Hashtable of attribute name to value; a null
                // or empty result adds no measures.
                result = getResults(Objname);
                // values are kept across servlets when an attribute is missing
                double	requestCount = -5,
                        processingTime = -5,
                        maxTime = -5,
                        minTime = -5,
                        errorCount = -5;
                if (result != null && result.size() > 0) {
                    Set statSet = result.keySet();
                    stats = Collections.enumeration(statSet);
                    while (stats.hasMoreElements()) {
                        String name = (String) stats.nextElement();
                        Hashtable hash = (Hashtable) result.get(name);
                        // A bean with no attributes is skipped and never reaches doOperations, so
                        // its lastMeasure entry is not touched.
                        if (hash == null || hash.size() == 0) continue;
                        Object value = null;
                        if (hash.containsKey("requestCount")) {
                                value = hash.get("requestCount");
                                if (value != null) {
                                    requestCount = parsingOfDouble(value.toString());
                                }
                        }
                        if (hash.containsKey("processingTime")) {
                                value = hash.get("processingTime");
                                if (value != null) {
                                    processingTime = parsingOfDouble(value.toString());
                                }
                        }
                        if (hash.containsKey("maxTime")) {
                                value = hash.get("maxTime");
                                if (value != null) {
                                    maxTime = parsingOfDouble(value.toString());
                                }
                        }
                        if (hash.containsKey("minTime")) {
                                value = hash.get("minTime");
                                if (value != null) {
                                    minTime = parsingOfDouble(value.toString());
                                }
                        }
                        if (hash.containsKey("errorCount")) {
                                value = hash.get("errorCount");
                                if (value != null) {
                                    errorCount = parsingOfDouble(value.toString());
                                }
                        }
                        // Readings are still cumulative here; doOperations subtracts the stored
                        // previous values.
                        doOperations(name, requestCount, processingTime, maxTime, minTime, errorCount);
                    }
                }
            }
            else {
                double	requestCount = -5,
                        processingTime = -5,
                        maxTime = -5,
                        minTime = -5,
                        errorCount = -5;
                ArrayList dataForServerStatistics;
                String line = null;
                String name = null;
                Object value = null;
                try {
                    // Any exception while fetching or parsing ends the scan, so servlets on later
                    // lines get no measures in this run; the exception is only printed.
                    dataForServerStatistics = getDataFromUrlConnection();
                    if (dataForServerStatistics != null && dataForServerStatistics.size() > 0) {
                        for (int i=0;i<dataForServerStatistics.size();i++) {
                            line = (String)dataForServerStatistics.get(i);
                            // Expected form: "J2EEType:
                            // name,requests,processingTime,maxTime,minTime,errors". Splitting on
                            // ":" must give exactly two parts, so a line with a second colon is
                            // skipped.
                            if (line.startsWith("J2EEType:")) {
                                StringTokenizer st = new StringTokenizer(line,":");
                                if (st.countTokens() == 2) {
                                    st.nextToken();
                                    String stats = st.nextToken().trim();
                                    st = new StringTokenizer(stats,",");
                                    // Exactly six comma-separated fields are needed; lines with
                                    // more or fewer are ignored.
                                    if (st.countTokens() == 6) {
                                        name = st.nextToken();
                                        // Each number is rounded to four decimals by round and
                                        // parsed back, so a malformed number throws
                                        // NumberFormatException and stops the scan.
                                        requestCount = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        processingTime = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        maxTime = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        minTime = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        // A minimum above the maximum is treated as unknown (-5).
                                        minTime = (minTime <= maxTime)? minTime: -5;
                                        // Times are divided by 1000 in doOperations.
                                        errorCount = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        doOperations(name, requestCount, processingTime, maxTime, minTime, errorCount);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e) {
                System.out.println(e);
                }
            }	
        }

	public void doOperations(String name, double requestCount, double processingTime, double maxTime, double minTime, double errorCount) {
            {
                // A name seen for the first time gets "-5.0,-5.0,-5.0" stored, which makes every
                // delta below -1 on this call.
                String lastState = (String) lastMeasure.get(name);
                if (lastState == null || lastState.length() <= 0) {
                    Req_count_last = -5;
                    Avg_processing_time_last = -5;
                    Error_count_last = -5;
                    lastState = "" + Req_count_last + "," + Avg_processing_time_last + "," + Error_count_last;
                    lastMeasure.put(name,lastState);
                }
                StringTokenizer st = new StringTokenizer(lastState,",");
                // States written by this method always hold three parts, so this check passes for
                // them.
                if (st.countTokens() == 3) {
                    Req_count_last = parsingOfDouble(st.nextToken());
                    Avg_processing_time_last = parsingOfDouble(st.nextToken());
                    Error_count_last = parsingOfDouble(st.nextToken());
                }
                //********************************** Request_count
                double Req_count = (requestCount >= 0)?requestCount:-1;
                // Request delta: with a previous count of 100 and a current count of 110 this
                // gives 10. A counter that went down, as after a restart, gives a negative delta,
                // which becomes -1 on the next line.
                Req_count = ((Req_count >= 0) && (Req_count_last >= 0))?Req_count - Req_count_last:-1;
                Req_count = (Req_count >= 0)?Req_count:-1;
                Req_count = parsingOfDouble(round(Req_count,4));
                //********************************** Avg_processing_time
                double Avg_prc_time = (processingTime >= 0)?processingTime:-1;
                Avg_prc_time = ((Avg_prc_time >= 0) && (Avg_processing_time_last >= 0))?Avg_prc_time - Avg_processing_time_last:-1;
                Avg_prc_time = (Avg_prc_time >= 0)?Avg_prc_time:-1;
                // Divides the processing-time delta by the request delta; without a positive
                // request delta and a valid time delta the result is -1.
                Avg_prc_time = ((Req_count > 0) && (Avg_prc_time >= 0))?Avg_prc_time / Req_count:-1; 
                // Example: a previous time of 5000 and a current time of 7000 with 10 new requests
                // give a 2000 delta, then 2000 / 10 = 200 on the line above, then 0.2 here.
                Avg_prc_time = (Avg_prc_time >= 0)?Avg_prc_time / 1000:Avg_prc_time;
                Avg_prc_time = parsingOfDouble(round(Avg_prc_time,4));
                //********************************** Max_process_time
                double Max_prc_time = maxTime;
                // Max and min are reported as read, not as deltas. A positive 1500 becomes 1.5,
                // while 0 and negative markers pass through unchanged.
                Max_prc_time = (Max_prc_time > 0)?Max_prc_time / 1000:Max_prc_time;
                //********************************** Min_process_time
                double Min_prc_time = minTime;
                // Repeats the min-above-max check, so the JMX path, which does not check this
                // earlier, also reports -5 for that case.
                Min_prc_time = (Min_prc_time <= maxTime)?Min_prc_time:-5;
                Min_prc_time = (Min_prc_time > 0)?Min_prc_time / 1000:Min_prc_time;
                //********************************** Error_count
                double Error_count = (errorCount >= 0)?errorCount:-1;
                // The error delta follows the same rules as the request delta.
                Error_count = ((Error_count >= 0) && (Error_count_last >= 0))?Error_count - Error_count_last:-1;
                Error_count = (Error_count >= 0)?Error_count:-1;
                Error_count = parsingOfDouble(round(Error_count,4));

                ArrayList values = new ArrayList();
                values.add(new Double(Req_count));
                values.add(new Double(Avg_prc_time));
                values.add(new Double(Max_prc_time));
                values.add(new Double(Min_prc_time));
                values.add(new Double(Error_count));
                addNewMeasure(name, values);

                // Stores the current raw readings, with negative markers saved as -1, so the next
                // call for this name computes deltas against them. A -1 stored here makes that
                // next delta -1.
                Req_count_last = (requestCount >= 0)?requestCount:-1;
                Avg_processing_time_last = (processingTime >= 0)?processingTime:-1;
                Error_count_last = (errorCount >= 0)?errorCount:-1;
                lastState = "" + Req_count_last + "," + Avg_processing_time_last + "," + Error_count_last;
                lastMeasure.put(name,lastState);
        }
	}

}
