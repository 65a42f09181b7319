import java.util.ArrayList;
import java.util.Hashtable;

public class BBLicenseTest extends EgSnmpGenericTest {

    private final static String DispHealthTableOID = ".1.3.6.1.4.1.3530.5.50.1";

    public BBLicenseTest(String[] args) {
        super(args);

        /* Sets number of measures in measure table. */

        int countMeasureCount = this.measureCount;
        setMeasureCount(countMeasureCount);
    }

    public void computeMeasures(Hashtable params) {

        /***Instantiate the measure table***/

        ArrayList measurementValues = new ArrayList();

        /*** Default values when metrics cannot run ***/

        double totalLicenseLimit = -5;
        double totalLicenseUsed = -5;
        double totalLimitExpire = -5;
        double licenseRemainingPct = -5;
        boolean totalLicenseLimitFound = false;
        boolean totalLicenseUsedFound = false;
        boolean totalLimitExpireFound = false;

        /*** Queries the DispatchersHealthTable ***/

        boolean bRet = runSnmpCmdForOid(DispHealthTableOID);   // Take one snmp cmd can provide all values
        if (bRet) {
            // Unlike the later path, this adds only three values even when measureCount is above
            // 3.
            if (lhs == null) {
                measurementValues.add(new Double(totalLicenseLimit));
                measurementValues.add(new Double(totalLicenseUsed));
                measurementValues.add(new Double(totalLimitExpire));
                addNewMeasure(measurementValues);
                return;
            }

            /*** Parses returned data ***/

            for (int index = 0; index < lhs.length; index++) {
                if (lhs[index].startsWith("36.")) {
                    totalLicenseLimit = parseRHSValue(index);
                    totalLicenseLimitFound = true;
                } else if (lhs[index].startsWith("37.")) {
                    totalLicenseUsed = parseRHSValue(index);
                    totalLicenseUsedFound = true;
                } else if (lhs[index].startsWith("38.")) {
                    totalLimitExpire = parseRHSValue(index);
                    totalLimitExpireFound = true;
                }
            }
            // These values are already -5 when not found; the checks restate the default.
            if (!totalLicenseLimitFound)
                totalLicenseLimit = -5;
            if (!totalLicenseUsedFound)
                totalLicenseUsed = -5;
            if (!totalLimitExpireFound)
                totalLimitExpire = -5;
            // Combines the three raw values: used 10 plus expire 5 minus limit 20 gives -5,
            // reported as no metrics. A positive result is reported as is, and used is then
            // reported as 0.
            licenseRemainingPct = (totalLicenseUsed + totalLimitExpire - totalLicenseLimit);

            /***
             A non-positive result is reported as no metrics; otherwise the
             totalLicenseUsed value is reported as 0.
             ***/

            if (licenseRemainingPct <= 0) {
                licenseRemainingPct = -5;
            }
            else {
                totalLicenseUsed = 0;
            }

            /***Adds values of measures to measure table ***/

            measurementValues.add(new Double(totalLicenseLimit));
            measurementValues.add(new Double(totalLicenseUsed));
            measurementValues.add(new Double(totalLimitExpire));
            // A fourth value is sent only when the measure table was configured for more than
            // three measures.
            if (measureCount > 3)
                measurementValues.add(new Double(licenseRemainingPct));
            addNewMeasure(measurementValues);
        }
    }

    /**
     * Parses double value from rhs.
     *
     * @param index int Item number from snmp walk output, as in .12.index
     */
    private double parseRHSValue(int index) {

        /* If index item is not found, returns no metrics. */

        if (lhs == null || lhs.length == 0)
            return -5;

        // A value that cannot be parsed, or an index past the end of rhs, yields -5 instead of
        // throwing.
        double parsedValue = -5;
        try {
            parsedValue = Double.parseDouble(rhs[index]);
        }
        catch (Exception e) {}
        return parsedValue;
    }
}
