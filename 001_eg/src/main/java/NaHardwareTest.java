/*
 * Reads hardware status over SNMP and reports one row of four measures: fan state, a power-supply
 * value, a battery value and a battery health flag. The three public message fields are cleared at
 * the start of each run and then filled from the same replies. NaHardwareTest_DD reads these
 * fields to add detail lines, so they hold only the latest run's text.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NaHardwareTest extends EgSnmpGenericTest {
    public String failedFanMsg = "";
    public String failedPowerMsg = "";
    public String batteryMsg = "";
    //===========================================================================
    // Constructor
    //===========================================================================

    public NaHardwareTest(String[] in_params) {

        super(in_params);
        // This is the overall number of measures per resultRow.
        // This is the total of the scalarMeasures and tableMeasures.
        // This value is used for framework housekeeping and allocation.

        setMeasureCount(4);
    }

    /**
     * Returns without a row when the first query fails. A missing or unparsable entry leaves its
     * measure at -1, because the empty catch blocks keep the preset value.
     */
    public void computeMeasures(Hashtable params) {
        try {
            failedFanMsg = "";
            failedPowerMsg = "";
            batteryMsg = "";

            if (!runSnmpCmdForOid(".1.3.6.1.4.1.789.1.2.4"))
                return;


            // measures that have not been set give out a value of -1
            int int_val = -1;
            int int_valFan = -1;
            int int_valPower = -1;
            int int_valBatt = -1;

            for (int idx = 0; idx < lhs.length; idx++) {

                // Fan status maps 1 to 0 and 2 to 1; any other number leaves measure 0 at -1.
                if (lhs[idx].equals("1.0")) {
                    try {
                        int_valFan = Integer.parseInt(rhs[idx]);
                    } catch (Exception ex) {
                    }

                    if (int_valFan == 1) {
                        int_val = 0;
                    } else if (int_valFan == 2) {
                        int_val = 1;
                    }
                } else if (lhs[idx].equals("2.0")) {
                    try {
                        int_valPower = Integer.parseInt(rhs[idx]);
                    } catch (Exception ex) {
                    }
                } else if (lhs[idx].equals("3.0")) {
                    // Message texts are copied exactly as returned, with no parsing.
                    failedFanMsg = rhs[idx];
                } else if (lhs[idx].equals("4.0")) {
                    try {
                        int_valBatt = Integer.parseInt(rhs[idx]);
                    } catch (Exception ex) {
                    }
                } else if (lhs[idx].equals("5.0")) {
                    failedPowerMsg = rhs[idx];
                }
            }

            ArrayList<Double> vecALMeasure = new ArrayList<Double>(4);

            // Measure 2 is the raw 4.0 value. The battery health flag computed from the second
            // query becomes measure 3 and does not replace it.
            vecALMeasure.add(new Double(int_val));
            vecALMeasure.add(new Double(int_valPower));
            vecALMeasure.add(new Double(int_valBatt));


            // When the second query fails the row is still added, with -1 as measure 3.
            if (!runSnmpCmdForOid(".1.3.6.1.4.1.789.1.2.5")) {

                vecALMeasure.add(new Double(-1));
            } else {
                int_val = -1; //  other measures have not been set

                for (int idx2 = 0; idx2 < lhs.length; idx2++) {

                    if (lhs[idx2].equals("1.0")) {
                        int_valBatt = -1;
                        try {
                            int_valBatt = Integer.parseInt(rhs[idx2]);
                        } catch (Exception ex) {
                        }

                        // Battery codes 1 and 4 give 1, code 7 gives -1, and any other
                        // non-negative code gives 0; codes 2, 3, 5 and 6 also set batteryMsg. A
                        // parse failure leaves the code at -1, so measure 3 is -1.
                        if ((int_valBatt == 1) || (int_valBatt == 4)) {
                            int_val = 1;
                        } else if (int_valBatt == 7) {
                            int_val = -1;
                        } else if (int_valBatt >= 0) {
                            int_val = 0;

                            if (int_valBatt == 2) {
                                batteryMsg = "Partially Discharged";
                            } else if (int_valBatt == 3) {
                                batteryMsg = "Fully Discharged";
                            } else if (int_valBatt == 5) {
                                batteryMsg = "Near End of Life";
                            } else if (int_valBatt == 6) {
                                batteryMsg = "At End of Life";
                            }
                        }


                    }
                }

                vecALMeasure.add(new Double(int_val));
            }

            addNewMeasure(vecALMeasure);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
