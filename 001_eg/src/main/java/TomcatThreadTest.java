/*
 * Reports thread-pool figures (current threads, busy threads, max threads, max spare threads and
 * min spare threads) for each pool. The figures come either from JMX beans matching a ThreadPool
 * object name or from "Threadpool:" lines of status text fetched over a URL connection.
 * computeMeasures picks the source from viaJmx. In both branches each pool becomes one measure,
 * keyed by its name, with the five values in the same order. Unlike the servlet test, values are
 * reported as read, and no state is kept between calls. In the JMX path, -5 marks a figure that
 * was missing.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class TomcatThreadTest extends EgTomcatBase {

        public TomcatThreadTest (String [] args) {
		super(args);
                // Five values per pool, in the order both branches add them.
                int measureCount = 5;
		setMeasureCount (measureCount);
	}

	public static void main (String [] args) {
		Hashtable measures = new Hashtable ();
                TomcatThreadTest component = new TomcatThreadTest (args);
		component.computeMeasures (measures);
	}

	public void computeMeasures (Hashtable params) {
            if (viaJmx) { // Test Thread Pool using JMX
                // starts code for Thread Pool test
                String Objname = "Catalina:type=ThreadPool,*";
                // Each entry maps a bean name to a Hashtable of attribute values; nothing is
                // reported when the result is null or empty.
                Hashtable result = getResults(Objname);
                if (result != null && result.size() > 0) {
                    Hashtable hash = null;
                    Set statSet = result.keySet();
                    Enumeration stats = Collections.enumeration(statSet);
                    while (stats.hasMoreElements()) {
                        String name = (String) stats.nextElement();
                        hash = (Hashtable) result.get(name);
                        // Pools with no attributes are skipped entirely rather than reported with
                        // -5 values.
                        if (hash == null || hash.size() == 0) continue;

                        // Declared inside the loop, so a pool missing an attribute reports -5 for
                        // it instead of the previous pool's value.
                        double	currentThreadCount = -5,
                                currentThreadsBusy = -5,
                                maxThreads = -5,
                                maxSpareThreads = -5,
                                minSpareThreads = -5;
                        Object value = null;
                        if (hash.containsKey("currentThreadCount")) {
                                value = hash.get("currentThreadCount");
                                if (value != null) {
                                    currentThreadCount = parsingOfDouble(value.toString());
                                }
                        }
                        if (hash.containsKey("currentThreadsBusy")) {
                                value = hash.get("currentThreadsBusy");
                                if (value != null) {
                                    currentThreadsBusy = parsingOfDouble(value.toString());
                                }
                        }
                        if (hash.containsKey("maxThreads")) {
                                value = hash.get("maxThreads");
                                if (value != null) {
                                    maxThreads = parsingOfDouble(value.toString());
                                }
                        }
                        if (hash.containsKey("maxSpareThreads")) {
                                value = hash.get("maxSpareThreads");
                                if (value != null) {
                                    maxSpareThreads = parsingOfDouble(value.toString());
                                }
                        }
                        if (hash.containsKey("minSpareThreads")) {
                                value = hash.get("minSpareThreads");
                                if (value != null) {
                                    minSpareThreads = parsingOfDouble(value.toString());
                                }
                        }

                        ArrayList values = new ArrayList();
                        values.add(new Double(currentThreadCount));
                        values.add(new Double(currentThreadsBusy));
                        values.add(new Double(maxThreads));
                        values.add(new Double(maxSpareThreads));
                        values.add(new Double(minSpareThreads));
                        // The bean name from getResults is the measure key.
                        addNewMeasure(name,values);
                    }
                }
                // Code for Thread Pool test ends here
            }
            else { // Test Thread Pool over Connection
                String name = "";
                // Declared outside the loop, but every one is reassigned for each accepted line,
                // so no value carries from one pool to the next.
                double	currentThreadCount = -5,
                        currentThreadsBusy = -5,
                        maxThreads = -5,
                        maxSpareThreads = -5,
                        minSpareThreads = -5;
                ArrayList dataForServerStatistics;
                String line = null;
                try {
                    // An exception anywhere in fetching or parsing stops the loop, so pools on
                    // later lines are not reported; the exception is only printed.
                    dataForServerStatistics = getDataFromUrlConnection();
                    if (dataForServerStatistics != null && dataForServerStatistics.size() > 0) {
                        for (int i=0;i<dataForServerStatistics.size();i++) {
                            line = (String)dataForServerStatistics.get(i);
                            // Expected form: "Threadpool:
                            // name,current,busy,max,maxSpare,minSpare". The line must split into
                            // exactly two parts on ":" and six on ",".
                            if (line.startsWith("Threadpool:")) {
                                StringTokenizer st = new StringTokenizer(line,":");
                                if (st.countTokens() == 2) {
                                    st.nextToken();
                                    String stats = (st.nextToken()).trim();
                                    st = new StringTokenizer(stats,",");
                                    if (st.countTokens() == 6) {
                                        // A new list for each line, so the values of different
                                        // pools never share one list.
                                        ArrayList values = new ArrayList();
                                        name = st.nextToken();
                                        // Each number is rounded to four decimals and parsed back;
                                        // a non-numeric field throws and ends the scan.
                                        currentThreadCount = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        currentThreadsBusy = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        maxThreads = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        maxSpareThreads = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        minSpareThreads = Double.parseDouble(round(Double.parseDouble(st.nextToken()), 4));
                                        values.add(new Double(currentThreadCount));
                                        values.add(new Double(currentThreadsBusy));
                                        values.add(new Double(maxThreads));
                                        values.add(new Double(maxSpareThreads));
                                        values.add(new Double(minSpareThreads));
                                        addNewMeasure(name,values);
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
}
