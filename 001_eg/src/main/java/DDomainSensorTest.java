/*
 * Reports, for each row of an SNMP sensor table, a condition number and a temperature, labelled by
 * the row's name. getMeasure maps each lhs that does not start with "." to its rhs for one OID.
 * computeMeasures fetches four column maps, walks the name map's keys and looks up the other
 * columns under the same key. Missing, blank or negative readings become -5, and an empty first
 * map ends the run with a one-time log entry.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The SNMP Test for the DataDomain Sensor
 */
class DDomainSensorTest extends EgSnmpGenericTest {

    /**
     * Set false after the first empty fetch and never reset, so that error is logged once per
     * instance.
     */
    boolean isFirst = true;

    /**
     * The only constructor.
     * @param args the test parameters
     */
    public DDomainSensorTest(String[] args) {
        super(args);
        // Fixed number of measures expected for this test.
        setMeasureCount(2);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    /**
     * compute measure
     * <pre>
     * mib : .1.3.6.1.4.1.19746.1.1.2 (ddrsensor)
     * ex output: 
     * cddrSensorState.1 = -1
     * cddrSensorState.2 = -1
     * cddrSensorState.3 = INTEGER: 35
     * cddrSensorState.4 = INTEGER: 27
     * cddrSensorState.5 = INTEGER: 29
     * cddrSensorState.6 = INTEGER: -1
     * cddrSensorState.7 = INTEGER: -1
     * cddrSensorState.8 = INTEGER: -1
     * cddrSensorState.9 = INTEGER: -1
     * </pre> 
     * @param params this information is not used
     */
    public void computeMeasures(Hashtable params) {
        String key = "";
        String value = "";

        try {
            Hashtable sensor_ht = getMeasure(".1.3.6.1.4.1.19746.1.1.2.1.1.1.4"); //sensor
            Hashtable name_ht = getMeasure(".1.3.6.1.4.1.19746.1.1.2.1.1.1.4"); //name
            Hashtable temperature_ht = getMeasure(".1.3.6.1.4.1.19746.1.1.2.1.1.1.5"); //temperature
            Hashtable condition_ht = getMeasure(".1.3.6.1.4.1.19746.1.1.2.1.1.1.6"); //condition
            // The emptiness check uses sensor_ht, while the rows below come from name_ht's keys,
            // in no fixed order.
            if (sensor_ht == null || sensor_ht.size() == 0) {
                if (isFirst == true) {
                    logToErrorFile("Error :", "DDomainSensorTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            }
            double temperature = -5;
            String condition = "-5";
            Enumeration enumn = name_ht.keys();
            while (enumn.hasMoreElements()) {
                key = (String) enumn.nextElement();
                String info = (String) name_ht.get(key);
                value = (String) temperature_ht.get(key);
                // getDoubleValue gives -5 for null or non-numeric text. Any negative reading is
                // also forced to -5, so -1 becomes -5 while 35 stays 35.
                double t = getDoubleValue(value);
                if (t < 0) {
                    t = -5;
                }
                temperature = t;
                value = (String) condition_ht.get(key);
                if (value == null || value.trim().length() == 0) {
                    value = "-5";
                }
                condition = value;
                // A condition of "1" is reported as 100. Any other text passes through as is, so
                // "2" gives 2.0 and a missing value gives -5.0. new Double throws on non-numeric
                // text, and the catch then ends the loop for the remaining rows.
                if (condition.equalsIgnoreCase("1")) {
                    condition = "100";
                }

                // Condition comes first, then temperature, giving the two values set by
                // setMeasureCount(2).
                ArrayList values = new ArrayList();
                values.add(new Double(condition));
                values.add(new Double(temperature));

                addNewMeasure(info, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A false command result or an exception leaves the map empty or partly filled, but it is
     * never null.
     */
    public Hashtable getMeasure(String lhsFilter) {
        String _lhs;
        String _rhs;
        boolean result = runSnmpCmdForOid(lhsFilter);
        Hashtable ht = new Hashtable();
        String value = "";
        try {
            if (result == false) {
            } else {
                for (int j = 0; j < lhs.length; j++) {
                    _lhs = lhs[j];
                    _rhs = rhs[j];
                    if (_lhs.startsWith(".") == true) {
                        continue;
                    } else {
                        ht.put(_lhs, _rhs);
                    }

                }
            }
        } catch (Exception e) {
            this.logToErrorFile("Error :", "DDomainSensorTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return ht;
    }

    
    private double getDoubleValue(String val) {
        double q = -5;
        try {
            q = Double.parseDouble(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return q;
    }
}
