/*
 * Reports one state number per row of an SNMP table, labelled by the row's name. getMeasure runs
 * the SNMP command for one OID and maps each lhs that does not start with "." to its rhs.
 * computeMeasures fetches a name column and a state column and pairs them by that key. An empty
 * name map ends the run, and that error is logged only the first time.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The SNMP Test for the DataDomain Power
 */
class DDomainPowerTest extends EgSnmpGenericTest {

    /**
     * Cleared after the first empty fetch and never set back, so that error is logged once per
     * instance.
     */
    boolean isFirst = true;

    /**
     * The only constructor.
     * @param args the test parameters
     */
    public DDomainPowerTest(String[] args) {
        super(args);
        // Fixed number of measures expected for this test.
        setMeasureCount(1);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    /**
     * compute measure
     * <pre>
     * mib : .1.3.6.1.4.1.19746.1.1.1.1.1.1.1 (.1.3.6.1.4.1.19746.1 ddrbase)
     * ex output: 
     *  cddrPwrSupplyState.1 = INTEGER: 2
     * cddrPwrSupplyState.2 = INTEGER: 2
     * cddrPwrSupplyState.3 = INTEGER: -1
     * cddrPwrSupplyState.4 = INTEGER: 2
     * cddrPwrSupplyState.5 = INTEGER: -1
     * cddrPwrSupplyState.6 = INTEGER: -1
     * </pre> 
     * @param params this information is not used
     */
    public void computeMeasures(Hashtable params) {
        String key = "";
        String value = "";

        try {
            Hashtable name_ht = getMeasure(".1.3.6.1.4.1.19746.1.1.1.1.1.1.3"); //name
            Hashtable state_ht = getMeasure(".1.3.6.1.4.1.19746.1.1.1.1.1.1.4"); //state
            if (name_ht == null || name_ht.size() == 0) {
                if (isFirst == true) {
                    logToErrorFile("Error :", "DDomainPowerTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }

                return;
            }
            // Rows follow the name map's keys, in no fixed order. A key absent from the state map,
            // or a blank state, becomes "-5", so null or "" is reported as -5.0.
            double state = -5;
            Enumeration enumn = name_ht.keys();
            while (enumn.hasMoreElements()) {
                key = (String) enumn.nextElement();
                String info = (String) name_ht.get(key);
                value = (String) state_ht.get(key);
                if (value == null || value.trim().length() == 0) {
                    value = "-5";
                }
                // parseDouble throws on non-numeric text. The catch below then ends the loop, and
                // the remaining rows are skipped for this run.
                state = Double.parseDouble(value);
                ArrayList values = new ArrayList();
                values.add(new Double(state));
                addNewMeasure(info, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lhs and rhs are read as parallel arrays, index for index. A false command result returns an
     * empty map, never null.
     */
    public Hashtable getMeasure(String lhsFilter) {
        String _lhs;
        String _rhs;
        String output = "";
        boolean result = runSnmpCmdForOid(lhsFilter);
        Hashtable ht = new Hashtable();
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
            this.logToErrorFile("Error :", "DDomainPowerTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return ht;
    }
}
