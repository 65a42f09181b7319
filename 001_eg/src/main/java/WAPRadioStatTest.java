import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * WAPRadioStatTest.java is responsible for fetching
 * the Radio statistics of AP.
 */

public class WAPRadioStatTest extends EgSnmpGenericTest {

    //To avoid repeated error message at ErrorLog
    boolean isFirst = true;

    /**
     * The Constructor to Decide :-
     * >Availablity of snmp-object to fetch the values
     * >Measure count
     * >Whether it is configuration Test or Dynamic Info test(Default value is for Dynamic Info Test flag=false)
     * >Snmp-Port number to establish the SNMP connection
     * >SNMP version to establish the SNMP connection
     * >Snmp community text to establish the SNMP connection
     */
    public WAPRadioStatTest(String args[]) {
        super(args);
        // One measure row is produced per radio.
        isNewDynamicInfoTest = true;
        //measure count, to count no. of measures
        setMeasureCount(4);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
    }

    /**
     * This function is responsible to get the measures &amp;
     * add them as new measures per radio.
     * @param hashParams Hashtable containing prerequisite parameters
     */

    public void computeMeasures(Hashtable hashParams) {
        //walk through the various radio information
        Hashtable wapRadioStatDetails1 = null;
        Hashtable wapRadioStatDetails2 = null;
        Hashtable wapRadioStatDetails3 = null;
        Hashtable wapRadioStatDetails4 = null;
        Hashtable wapRadioStatDetails5 = null;

        final String wapOid1 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.3";
        // All five tables are looked up with the same key per radio. A key missing from a table
        // gives null, which getDoubleValue turns into -5.
        wapRadioStatDetails1 = getMeasures(wapOid1);

        final String wapOid2 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.2";
        wapRadioStatDetails2 = getMeasures(wapOid2);

        final String wapOid3 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.11";
        wapRadioStatDetails3 = getMeasures(wapOid3);

        final String wapOid4 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.24";
        wapRadioStatDetails4 = getMeasures(wapOid4);

        final String wapOid5 = ".1.3.6.1.4.1.9.6.1.104.1.6.1.1.36";
        wapRadioStatDetails5 = getMeasures(wapOid5);


        if (wapRadioStatDetails1 == null || wapRadioStatDetails1.size() == 0) {

            // isFirst is never reset, so "No Radio found" is logged only once per instance.
            if (isFirst) {
                logToErrorFile("Info", "WAPRadioStatTest No Radio found for this Accesspoint :", targetHost);
                isFirst = false;
            }
            return;
        } else {
            //parse thru the interface and collect the useful Detail
            Enumeration wapRadioKeys = wapRadioStatDetails1.keys();
            while (wapRadioKeys.hasMoreElements()) {
            	// -5 marks an unavailable value throughout this class. It comes from missing keys,
            	// blank walk values and parse failures.
            	double radioChanUtil = -5;
            	double radioCRC = -5;
            	double radioUcastPrecent = -5;
                String interfaceName = (String) wapRadioKeys.nextElement();
                // get the descriptive information about Radio
                String ifNo = (String) wapRadioStatDetails1.get(interfaceName);
                //get the Channel Utilization for the Radio
                String strRadioChanUtil = (String) wapRadioStatDetails2.get(interfaceName);
                //get the Precentage of Unicast % Traffic for the Radio
                String strRadioUcastPrecent = (String) wapRadioStatDetails5.get(interfaceName);
                //get the CRC value for the Radio
                String strRadioCRC = (String) wapRadioStatDetails4.get(interfaceName);
                //get the noise floor for the Radio
                String strNoiseFloor = (String) wapRadioStatDetails3.get(interfaceName);

                radioChanUtil = getDoubleValue(strRadioChanUtil);
                radioUcastPrecent = getDoubleValue(strRadioUcastPrecent);
                radioCRC = getDoubleValue(strRadioCRC);
                double NoiseFloor = getDoubleValue (strNoiseFloor);
                // An unavailable noise floor (-5) is reported as 0 rather than -5. Real negative
                // readings are reported as they are.
                if (NoiseFloor == -5)
                NoiseFloor = 0;

                // The list order is unicast %, channel utilization, noise floor, CRC. This differs
                // from the fetch order, and the measures are matched by this position.
                List listOfValues = new ArrayList();
                listOfValues.add(new Double(radioUcastPrecent));
                listOfValues.add(new Double(radioChanUtil));
                listOfValues.add(new Double(NoiseFloor));
                listOfValues.add(new Double(radioCRC));
                System.out.println(entity +" MeasureList == >" + listOfValues);
                // Each row is keyed by the value of the first column for that radio.
                addNewMeasure(ifNo, listOfValues);
            }
        }
    }
    /**
     * This function is responsible to get the measures &amp;
     * put it into Hashtable.
     * @param strOID OID
     * @return Hashtable
     */

    private Hashtable getMeasures(String strOID) {
        String keyStr = "";
        String valStr = "";
        Hashtable ethers = new Hashtable();
        boolean flag = runSnmpCmdForOid(strOID);
        try {
            if (flag == true) {
                for (int ii = 0; ii < lhs.length; ii++) {
                    keyStr = lhs[ii];
                    // Blank values are stored as "-5", so that they parse to the same -5 sentinel.
                    if (rhs[ii] == null || rhs[ii].trim().length() <= 0) {
                        valStr = "-5";
                    } else {
                        valStr = rhs[ii].trim();
                    }
                    ethers.put(keyStr, valStr);
                }
            }
        } catch (Exception ex) {
            logToErrorFile("Error", "WAPRadioStatTest error occured in getMeasures for targetHost :", targetHost);
            ex.printStackTrace();
        }
        return ethers;
    }

    /**
     * Returns -5 for null, blank or unparsable input. Otherwise it returns the parsed number, for
     * example "12.5" gives 12.5.
     */
    private double getDoubleValue(String valStr) {
        double val = -5;
        try {
            if (valStr != null && valStr.trim().length() > 0) {
                val = Double.parseDouble(valStr);
            }
        } catch (Exception ex) {
        	val = -5;
            logToErrorFile("Exception", "WAPRadioStatTest Exception occured in Double value conversion for targetHost :", targetHost);
            ex.printStackTrace();
        }
        return val;
    }

    /**
     * To Test execution use <b>java WAPRadioStatTest</b> with valid
     * arguments
     */

    public static void main(String[] args) {
        WAPRadioStatTest obj = new WAPRadioStatTest(args);
        obj.computeMeasures(new Hashtable());
    }
}
