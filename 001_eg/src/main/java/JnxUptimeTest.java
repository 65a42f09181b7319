/*
 * Reports the uptime of each indexed component as a separate measure. One SNMP walk maps instance
 * suffixes to description strings and a second maps the same suffixes to raw uptimes.
 * computeMeasures joins the two by suffix, converts each uptime to minutes and rounds it to four
 * places.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class JnxUptimeTest extends EgSnmpGenericTest {

    public JnxUptimeTest(String[] data) {
        super(data);

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        setMeasureCount(1);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable table) {

        Hashtable infoTable = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.5");
        Hashtable upTimeTable = getMeasure(".1.3.6.1.4.1.2636.3.1.13.1.13");
        String info = "";
        String instance = "";
        double upMinutes = 0.0;
        String mirLifeTime = "";
        ArrayList measureList = null;

        // Only instances present in the description table are reported; an uptime with no matching
        // description is ignored.
        Enumeration instances = infoTable.keys();

        while (instances.hasMoreElements()) {
            instance = (String) instances.nextElement();
            info = (String) infoTable.get(instance);

            mirLifeTime = (String) upTimeTable.get(instance);
            // A missing or unparseable uptime gives -5.0, which the conversion below turns into
            // about -0.00083 minutes before rounding.
            upMinutes = getValue(mirLifeTime);
            // The raw value is in hundredths of a second, so 12000 becomes 2.0 minutes.
            upMinutes = (upMinutes / 100) / 60;
            String roundedMinutes = round(upMinutes, 4);

            measureList = new ArrayList();
            measureList.add(new Double(roundedMinutes));

            System.out.println("[JnxUptimeTest]====info:" + info + "\t" + "Measure:" + measureList);

            addNewMeasure(info, measureList);
        }
    }

    /**
     * Returns a table from each row suffix to its raw text; a failed query gives an empty table.
     */
    public Hashtable getMeasure(String oid) {

        boolean status = runSnmpCmdForOid(oid);
        String rhsval = "";
        double measure = 0.0;
        Hashtable tab = new Hashtable();

        if (status) {
            for (int i = 0; i < lhs.length; i++) {
                tab.put(lhs[i], rhs[i]);
            }
        }

        return tab;

    }

    private double getValue(String temp) {

        if (temp == null) {
            return -5.0;
        }

        double measure = -5.0;
        try {
            measure = Double.parseDouble(temp);
        } catch (Exception e) {
            measure = -5.0;
        }

        return measure;
    }
}
