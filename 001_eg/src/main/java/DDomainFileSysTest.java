/*
 * Reads six columns of an SNMP table, one OID per column, and reports four numbers per row under
 * that row's info text. getMeasure runs the SNMP command for one OID and turns the inherited
 * lhs/rhs arrays into a key-to-value map. computeMeasures joins those maps by key, cuts any
 * trailing "Hex" text from the byte columns, and turns missing values into -5. An empty first map
 * ends the run, and that error is logged only the first time.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The SNMP Test for the DataDomain File System
 */
class DDomainFileSysTest extends EgSnmpGenericTest {

    /**
     * Set false after the first empty fetch and never reset, so that error is logged once per
     * instance, even after later successful runs.
     */
    boolean isFirst = true;

    /**
     * The only constructor.
     * @param args the test parameters
     */
    public DDomainFileSysTest(String[] args) {
        super(args);
        // Fixed number of measures expected for this test.
        setMeasureCount(4);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;
    }

    /**
     * compute measure
     * <pre>
     * mib : .1.3.6.1.4.1.19746.1.3.2.1.1.1 (cddrSFileSystemsTable)
     * ex output: 
     * STRING: /ddvar(var)
     * STRING: 2956 MB (94% used)
     * STRING: 3038939056 Bytes
     * STRING: 2733045248 Bytes
     * STRING: 305893808 Bytes
     * INTEGER: 1
     * </pre> 
     * @param params this information is not used
     */
    public void computeMeasures(Hashtable params) {
        String key = "";
        String value = "";

        try {
            // Each column comes from its own SNMP call. Only this first map decides whether any
            // rows are reported; the other maps may be empty and then just yield nulls.
            Hashtable fileSysID_ht = getMeasure(".1.3.6.1.4.1.19746.1.3.2.1.1.2"); //file sys id
            Hashtable info_ht = getMeasure(".1.3.6.1.4.1.19746.1.3.2.1.1.3"); //info
            Hashtable bytesTotal_ht = getMeasure(".1.3.6.1.4.1.19746.1.3.2.1.1.4"); //total bytes
            Hashtable bytesUsed_ht = getMeasure(".1.3.6.1.4.1.19746.1.3.2.1.1.5"); //used bytes
            Hashtable bytesFree_ht = getMeasure(".1.3.6.1.4.1.19746.1.3.2.1.1.6"); //free bytes
            Hashtable status_ht = getMeasure(".1.3.6.1.4.1.19746.1.3.2.1.1.7"); //status
            if (fileSysID_ht == null || fileSysID_ht.size() == 0) {
                if (isFirst == true) {
                    logToErrorFile("Error :", "DDomainFileSysTest error occured in getMeasure for targetHost:", targetHost);
                    isFirst = false;
                }
                return;
            }
            String bytesTotal, bytesUsed, bytesFree, stat;
            // Hashtable keys come back in no fixed order, so rows are reported in no fixed order.
            // A key missing from another column gives null there, which later becomes -5.
            Enumeration enumn = fileSysID_ht.keys();
            while (enumn.hasMoreElements()) {
                key = (String) enumn.nextElement();
                String info = (String) info_ht.get(key);
                value = (String) bytesTotal_ht.get(key);
                // strip the trailing hex representation
                if (value != null && value.length() > 0 && value.indexOf("Hex") >= 0) {
                    int endIndex = value.indexOf("Hex");
                    value = value.substring(0, endIndex).trim();
                }
                bytesTotal = value;
                value = (String) bytesUsed_ht.get(key);
                if (value != null && value.length() > 0 && value.indexOf("Hex") >= 0) {
                    int endIndex = value.indexOf("Hex");
                    value = value.substring(0, endIndex).trim();
                }
                bytesUsed = value;
                value = (String) bytesFree_ht.get(key);
                if (value != null && value.length() > 0 && value.indexOf("Hex") >= 0) {
                    int endIndex = value.indexOf("Hex");
                    value = value.substring(0, endIndex).trim();
                }
                bytesFree = value;
                value = (String) status_ht.get(key);
                stat = value;
                // -5 marks an absent or blank value. It is applied after stripping, so a value
                // that was only "Hex" text becomes "" and then -5.
                if(bytesTotal == null || bytesTotal.trim().length() == 0){
                	bytesTotal = "-5";
                }
                
                if(bytesUsed == null || bytesUsed.trim().length() == 0){
                	bytesUsed = "-5";
                }
                if(bytesFree == null || bytesFree.trim().length() == 0){
                	bytesFree = "-5";
                }
                if(stat == null || stat.trim().length() == 0){
                	stat = "-5";
                }	
                // The four entries match setMeasureCount(4). new Double throws on text that is not
                // a number, and the catch below then ends the loop, so rows not yet reached are
                // dropped for this run.
                ArrayList values = new ArrayList();
                values.add(new Double(bytesTotal));
                values.add(new Double(bytesUsed));
                values.add(new Double(bytesFree));
                values.add(new Double(stat));
                System.out.println("DDomainFileSysTest compute measure" + values + "info:" + info);
                addNewMeasure(info, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lhs and rhs are read as parallel arrays, index for index, after the command runs. Rows whose
     * lhs starts with "." are skipped. A false result or an exception leaves the map empty or
     * partly filled, but it is never null.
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
            this.logToErrorFile("Error :", "DDomainFileSysTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return ht;
    }
    

    /**
     * Returns the parsed number, or -5 when parsing throws, as it does for null or non-numeric
     * text.
     */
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
