/*
 * Collects JMS store metrics for Oracle application server components through getMetrics and
 * reports one averaged measure list per component group. Each poll turns every component's raw
 * values into an 11-element list: store size in MB followed by ten per-poll differences, which
 * depend on values remembered in ht_jms_previous_metrics. ht_compStatus records the components
 * seen during the poll so that remembered values of vanished components can be dropped, and it is
 * emptied at the end of each poll. Lists whose keys share the text after the first colon are
 * averaged together before addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraJmsStoreTest extends EgO9iAS {
    private static final double MB = 1048576.0;
    private String[] jmsMeasures = { "storeSize.value", "messageCount.value", "messageDequeued.count", "messageDiscarded.count",
            "messageEnqueued.count", "messageExpired.count", "messagePagedIn.count", "messagePagedOut.count", "messageRecovered.count",
            "messageRolledBack.count", "pendingMessageCount.value" };
    /**
     * Maps "component:metric" to the value from the previous poll, or to -5.0 when no usable
     * baseline exists.
     */
    private Hashtable ht_jms_previous_metrics = new Hashtable();
    /**
     * Holds the component keys seen in the current poll; getJmsFinalMetrics fills it and
     * computeMeasures clears it at the end.
     */
    private Hashtable ht_compStatus = new Hashtable();
    private static final String colon = ":";
    private String requestPort;
    private String opmnUrl;
    private String s_oraHomeDir;

    public OraJmsStoreTest(String[] args) {
        super(args);
        setMeasureCount(11);
        s_oraHomeDir = getValueForParam("homeDir");
        this.requestPort = getValueForParam("request_port");

        if (requestPort == null || requestPort.equalsIgnoreCase("NULL") || requestPort.equalsIgnoreCase("none")) {
            opmnUrl = "";
        }
        else {
            opmnUrl = "opmn://" + targetHost + ":" + requestPort;
        }
    }

    public static void main(String[] args) {
        new OraJmsStoreTest(args).computeMeasures(new Hashtable());
    }

    public void computeMeasures(Hashtable params) {
        Hashtable ht_temp_metrics = null;
        Enumeration temp_enum = null;
        String temp_key = null;

        ht_temp_metrics = getMetrics(s_oraHomeDir, "JMS", jmsMeasures, measurePeriod, opmnUrl);

        // When no metrics come back, both tables are emptied, so on the next poll every difference
        // starts again with a -5.0 first reading.
        if (ht_temp_metrics == null) {
            for (temp_enum = ht_compStatus.keys(); temp_enum.hasMoreElements();) {
                ht_compStatus.remove(temp_enum.nextElement());
            }

            for (temp_enum = ht_jms_previous_metrics.keys(); temp_enum.hasMoreElements();) {
                ht_jms_previous_metrics.remove(temp_enum.nextElement());
            }

            return;
        }

        temp_enum = ht_temp_metrics.keys();
        Hashtable ht_temp_processed_metrics = new Hashtable();

        String temp_component = null;

        while (temp_enum.hasMoreElements()) {
            temp_key = (String) temp_enum.nextElement();
            ht_temp_processed_metrics.put(temp_key, getJmsFinalMetrics((Hashtable) ht_temp_metrics.get(temp_key), temp_key));
        }

        ht_temp_metrics = null;
        temp_enum = null;

        // Removes remembered values whose component (the text before the last colon) was not seen
        // this poll; ht_compStatus holds only this poll's components at this point.
        for (temp_enum = ht_jms_previous_metrics.keys(); temp_enum.hasMoreElements();) {
            temp_key = (String) temp_enum.nextElement();
            temp_component = temp_key.substring(0, temp_key.lastIndexOf(colon));
            if (!ht_compStatus.containsKey(temp_component)) {
                ht_jms_previous_metrics.remove(temp_key);
            }
        }

        // Takes any remaining key, uses the text after its first colon as the group name, then
        // pulls out every other key with the same suffix, ignoring case. For example, "p1:jms" and
        // "p2:jms" are averaged into one measure named "jms". A key without a colon uses the whole
        // key as the group name.
        while (!ht_temp_processed_metrics.isEmpty()) {
            temp_enum = ht_temp_processed_metrics.keys();
            temp_key = (String) temp_enum.nextElement();

            temp_component = temp_key.substring(temp_key.indexOf(colon) + 1);
            ArrayList al_temp_metrics = new ArrayList();

            al_temp_metrics.add(ht_temp_processed_metrics.remove(temp_key));

            while (temp_enum.hasMoreElements()) {
                temp_key = (String) temp_enum.nextElement();
                if (temp_component.equalsIgnoreCase(temp_key.substring(temp_key.indexOf(colon) + 1))) {
                    al_temp_metrics.add(ht_temp_processed_metrics.remove(temp_key));
                }
            }

            addNewMeasure(temp_component, processMetrics(al_temp_metrics));

            al_temp_metrics = null;
            temp_enum = null;
        }

        temp_component = null;
        temp_enum = null;

        // Emptying the seen set here lets the next poll's cleanup detect components that stop
        // reporting.
        for (temp_enum = ht_compStatus.keys(); temp_enum.hasMoreElements();) {
            ht_compStatus.remove(temp_enum.nextElement());
        }
    }

    /**
     * Returns -5.0 the first time a key is seen and stores the current value as the baseline.
     * Later calls return current minus previous, with a missing current value counted as 0. A
     * negative baseline gives 0, and a negative difference returns -5.0 and stores -5.0. Example:
     * 100 then 130 returns 30; then 20 returns -5.0; then 40 returns 0 and stores 40.
     */
    private Double returnMetricValues(Hashtable ht_temp, String metricName) {
        Double tempDouble = new Double(-5.0);
        Double metricTemp = (Double) ht_temp.get(metricName);
        if (!ht_jms_previous_metrics.containsKey(metricName)) {
            if (metricTemp != null) {
                ht_jms_previous_metrics.put(metricName, metricTemp);
            }
            else {
                ht_jms_previous_metrics.put(metricName, new Double(-5.0));
            }
        }
        else {
            double metricValue = 0.0;
            if (metricTemp != null) {
                metricValue = metricTemp.doubleValue();
            }
            Double previousMetricTemp = (Double) this.ht_jms_previous_metrics.get(metricName);
            double previousMetricValue = 0.0;
            if (previousMetricTemp != null) {
                previousMetricValue = previousMetricTemp.doubleValue();
            }

            double returnable = 0.0;

            if (previousMetricValue >= 0.0) {
                returnable = metricValue - previousMetricValue;
            }
            else {
                returnable = 0.0;
            }

            if (returnable >= 0.0) {
                tempDouble = new Double(returnable);
                if (metricTemp != null) {
                    this.ht_jms_previous_metrics.put(metricName, metricTemp);
                }
                else {
                    this.ht_jms_previous_metrics.put(metricName, new Double(-5.0));
                }
            }
            else {
                this.ht_jms_previous_metrics.put(metricName, new Double(-5.0));
            }
        }
        return tempDouble;
    }

    /**
     * Marks the component as seen, then builds the list. Store size is converted from bytes to MB
     * when positive, and stays -5.0 when missing. Differences for the other ten metric names
     * follow, each keyed componentName:metric in both the input table and the baseline table.
     */
    private ArrayList getJmsFinalMetrics(Hashtable ht_temp, String componentName) {
        this.ht_compStatus.put(componentName, new String("y"));
        ArrayList al_finalMetrics = new ArrayList();
        double storeSize = -5.0;
        Double storeSizeTemp = (Double) ht_temp.get(jmsMeasures[0]);
        if (storeSizeTemp != null) {
            storeSize = storeSizeTemp.doubleValue();
        }

        if (storeSize > 0.0) {
            storeSize /= 1048576.0;
        }
        al_finalMetrics.add(new Double(storeSize));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[1]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[2]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[3]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[4]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[5]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[6]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[7]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[8]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[9]));
        al_finalMetrics.add(returnMetricValues(ht_temp, componentName + ":" + jmsMeasures[10]));
        return al_finalMetrics;
    }

    /**
     * Averages element by element across the lists for the fixed eleven positions; the caller
     * always passes at least one list. Sentinel values are averaged like any other value, so 30
     * and -5.0 give 12.5.
     */
    private ArrayList processMetrics(ArrayList al_metric) {
        int dataSourcesCount = al_metric.size();
        ArrayList[] al_array1 = new ArrayList[dataSourcesCount];
        for (int i = 0; i < dataSourcesCount; i++) {
            al_array1[i] = ((ArrayList) (al_metric.get(i)));
        }

        int measureCount = al_array1[0].size();
        ArrayList al_returnable = new ArrayList(measureCount);

        for (int i = 0; i < 11; i++) {
            double sum = 0.0;

            for (int j = 0; j < dataSourcesCount; j++) {
                sum += ((Double) al_array1[j].get(i)).doubleValue();
            }

            double result = 0.0;

            if (dataSourcesCount > 0) {
                result = sum / dataSourcesCount;
            }

            al_returnable.add(new Double(result));
        }

        return al_returnable;
    }
}
