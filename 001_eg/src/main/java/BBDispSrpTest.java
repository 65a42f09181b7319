import java.util.ArrayList;
import java.util.Hashtable;

public class BBDispSrpTest extends EgSnmpGenericTest {

    private final static String dispHealthTableOID = ".1.3.6.1.4.1.3530.5.50.2";

    /**
     * -5 means "no metrics". The fields keep the raw counters between runs so that deltas can be
     * taken.
     */
    private double dispSRPConnectedState = -5;               //BBDispSRPConnectedState
    private double dispSRPReconnectSuccess = -5;  //BBDispReconnectSuccess
    private double dispSRPReconnectsFail = -5;          //BBDispReconnectsFail
    private double dispSRPTotalSecNotConnected = -5; //BBDispSRPTotalSecNotConnected

    public BBDispSrpTest(String[] args) {
        super(args);
        setMeasureCount(4);
    }

    public void computeMeasures(Hashtable params) {
        ArrayList measureSRP = new ArrayList();
        double BBDispReconnectSuccess = -5;
        double BBDispReconnectsFail = -5;
        double BBDispSRPTotalSecNotConnected = -5;
        boolean bRet = runSnmpCmdForOid(dispHealthTableOID);

        if (bRet) {
            if (lhs == null || lhs.length == 0) {
                /* clear values upon failure */
                dispSRPReconnectSuccess = -5;
                dispSRPReconnectsFail = -5;
                dispSRPTotalSecNotConnected = -5;
                // An empty walk reports the connected state as 0, and the next delta is invalid
                // because the counters were reset.
                dispSRPConnectedState = 0;
                measureSRP.add(new Double(dispSRPConnectedState));
                measureSRP.add(new Double(BBDispReconnectSuccess));
                measureSRP.add(new Double(BBDispReconnectsFail));
                measureSRP.add(new Double(BBDispSRPTotalSecNotConnected));
                addNewMeasure(measureSRP);
                return;
            }
            boolean successFound = false;
            boolean failureFound = false;
            boolean notConnectedFound = false;
            for (int index = 0; index < lhs.length; index++) {
                // Walk rows are matched by column prefix: 10 is the state, and 12, 13 and 14 are
                // cumulative counters.
                if (lhs[index].startsWith("10.")) {
                    dispSRPConnectedState = parseRHSValue(index);
                } else if (lhs[index].startsWith("12.")) {
                    double tmpVal = parseRHSValue(index);
                    // Reports the change since the last run, not a per-second rate. The first run,
                    // or a run after a reset, gives -5.
                    BBDispReconnectSuccess = getDiffRate(dispSRPReconnectSuccess, tmpVal);
                    dispSRPReconnectSuccess = tmpVal;
                    successFound = true;
                } else if (lhs[index].startsWith("13.")) {
                    double tmpVal = parseRHSValue(index);
                    BBDispReconnectsFail = getDiffRate(dispSRPReconnectsFail, tmpVal);
                    dispSRPReconnectsFail = tmpVal;
                    failureFound = true;
                } else if (lhs[index].startsWith("14.")) {
                    double tmpVal = parseRHSValue(index);
                    BBDispSRPTotalSecNotConnected = getDiffRate(dispSRPTotalSecNotConnected, tmpVal);
                    dispSRPTotalSecNotConnected = tmpVal;
                    notConnectedFound = true;
                }
            }
            // A column that is missing resets its baseline, so the run after it also reports -5.
            if (!successFound)
                dispSRPReconnectSuccess = -5;
            if (!failureFound)
                dispSRPReconnectsFail = -5;
            if (!notConnectedFound)
                dispSRPTotalSecNotConnected = -5;
            measureSRP.add(new Double(dispSRPConnectedState));
            measureSRP.add(new Double(BBDispReconnectSuccess));
            measureSRP.add(new Double(BBDispReconnectsFail));
            measureSRP.add(new Double(BBDispSRPTotalSecNotConnected));
            addNewMeasure(measureSRP);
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

        double parsedValue = -5;
        try {
            parsedValue = Double.parseDouble(rhs[index]);
        }
        catch (Exception e) {}
        return parsedValue;
    }

    /**
     * Gets rate difference between previous and current values. Checks for out-of-range
     * values. Returns -5 (no metrics) when new arrived data out of range.
     *
     * @param oldData double Snapshot of old data value in double, as is without
     *                       computing per second value.
     * @param newData double New arrived data value in double, as is without
     *                       computing per second value.
     */
    private double getDiffRate(double oldData, double newData) {

        /* Returns no metrics for out-of-valid ranges. */

        double diffRate = -5;
        // A negative input on either side means no valid sample, for example the initial -5.
        if (oldData >= 0 && newData >= 0) {
            diffRate = newData - oldData;
            // A counter that went down, such as after a device restart, is reported as no metrics.
            if (diffRate < 0)
                diffRate = -5;  /* Out-of-range */
        }
        return diffRate;
    }
}
