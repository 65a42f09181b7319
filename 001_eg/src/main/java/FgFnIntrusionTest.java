/*
 * Reports how much six device counters grew since the previous run. Each run first queries
 * versionoid. When that query succeeds the counters come from one OID set, otherwise from another,
 * each read through getMeasure, which gives -5 on failure. The readings go into currList and are
 * compared with prevList, the copy kept from the last completed run. The first run only reports
 * six -5 values and stores the baseline; later runs report one difference per counter, with -5
 * wherever a reading was unavailable or the counter went down.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This monitor calculates various stats of a fortinet appliance
 *
 */
public class FgFnIntrusionTest extends EgSnmpGenericTest {

    public ArrayList currList = new ArrayList();
    public ArrayList prevList = new ArrayList();

    boolean flag = true;
    private static String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
    /**
     * Holds the outcome of the version probe; getMeasure uses its own local variable of the same
     * name, so the later queries do not overwrite this field.
     */
    boolean b_result = false;

    public FgFnIntrusionTest(String[] params) {
        super(params);
        setMeasureCount(6);
        super.snmpPortNo = getValueForParam("snmpPort");
        super.snmpVersion = getValueForParam("snmpVersion");
        super.community = getValueForParam("snmpCommunity");
        super.isNewDynamicInfoTest = true;
    }

    /**
     * Reports the changes of the intrusion counters since the previous run
     */
    public void computeMeasures(Hashtable params) {
        try {
            double attackTotal = -5;
            double dosAttackTotal = -5;
            double infoTotal = -5;
            double appTotal = -5;
            double attackGe10F = -5;
            double attackBl10F = -5;
            // Only the success of the probe is used, to choose the OID set; the values it returns
            // are not read.
            b_result = runSnmpCmdForOid(versionoid);
            System.err.println("[FgFnIntrusionTest:] b_result::" + b_result);
            if (b_result == true) {
                attackTotal = getMeasure(".1.3.6.1.4.1.12356.16.4.1.2");
                dosAttackTotal = getMeasure(".1.3.6.1.4.1.12356.16.4.1.3");
                infoTotal = getMeasure(".1.3.6.1.4.1.12356.16.4.1.4");
                appTotal = getMeasure(".1.3.6.1.4.1.12356.16.4.1.5");
                attackGe10F = getMeasure(".1.3.6.1.4.1.12356.16.4.1.6");
                attackBl10F = getMeasure(".1.3.6.1.4.1.12356.16.4.1.9");
            } else {
                attackTotal = getMeasure(".1.3.6.1.4.1.12356.101.9.2.1.1.1");
                dosAttackTotal = getMeasure(".1.3.6.1.4.1.12356.101.9.2.1.1.2");
                infoTotal = getMeasure(".1.3.6.1.4.1.12356.101.9.2.1.1.3");
                appTotal = getMeasure(".1.3.6.1.4.1.12356.101.9.2.1.1.4");
                attackGe10F = getMeasure(".1.3.6.1.4.1.12356.101.9.2.1.1.5");
                attackBl10F = getMeasure(".1.3.6.1.4.1.12356.101.9.2.1.1.8");
            }

            currList = new ArrayList();
            currList.add(new Double(attackTotal));
            currList.add(new Double(dosAttackTotal));
            currList.add(new Double(infoTotal));
            currList.add(new Double(appTotal));
            currList.add(new Double(attackGe10F));
            currList.add(new Double(attackBl10F));

            if (currList == null || currList.size() <= 0) {
                return;
            }
            // With no baseline yet nothing can be subtracted, so -5 is reported for all six
            // counters and this run's readings become the baseline.
            if (prevList == null || prevList.size() <= 0) {
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                measureList.add(new Double(-5));
                System.out.println("[FgFnIntrusionTest]  value===>" + measureList);
                addNewMeasure(measureList);
                prevList = (ArrayList) currList.clone();
                return;
            }

            double attackTotal_C = -5;
            double dosAttackTotal_C = -5;
            double infoTotal_C = -5;
            double appTotal_C = -5;
            double attackGe10F_C = -5;
            double attackBl10F_C = -5;

            attackTotal = ((Double) currList.get(0)).doubleValue();
            dosAttackTotal = ((Double) currList.get(1)).doubleValue();
            infoTotal = ((Double) currList.get(2)).doubleValue();
            appTotal = ((Double) currList.get(3)).doubleValue();
            attackGe10F = ((Double) currList.get(4)).doubleValue();
            attackBl10F = ((Double) currList.get(5)).doubleValue();

            double attackTotal_P = ((Double) prevList.get(0)).doubleValue();
            double dosAttackTotal_P = ((Double) prevList.get(1)).doubleValue();
            double infoTotal_P = ((Double) prevList.get(2)).doubleValue();
            double appTotal_P = ((Double) prevList.get(3)).doubleValue();
            double attackGe10F_P = ((Double) prevList.get(4)).doubleValue();
            double attackBl10F_P = ((Double) prevList.get(5)).doubleValue();

            // A difference is taken only when both readings are non-negative; for example, 120 now
            // and 100 before give 20, while -5 now leaves attackTotal_C at -5.
            if (attackTotal >= 0 && attackTotal_P >= 0) {
                attackTotal_C = attackTotal - attackTotal_P;
            }
            if (dosAttackTotal >= 0 && dosAttackTotal_P >= 0) {
                dosAttackTotal_C = dosAttackTotal - dosAttackTotal_P;
            }
            if (infoTotal >= 0 && infoTotal_P >= 0) {
                infoTotal_C = infoTotal - infoTotal_P;
            }
            if (appTotal >= 0 && appTotal_P >= 0) {
                appTotal_C = appTotal - appTotal_P;
            }
            if (attackGe10F >= 0 && attackGe10F_P >= 0) {
                attackGe10F_C = attackGe10F - attackGe10F_P;
            }
            if (attackBl10F >= 0 && attackBl10F_P >= 0) {
                attackBl10F_C = attackBl10F - attackBl10F_P;

            }

            // A drop, such as 90 now after 100 before giving -10, is reported as -5 instead of as
            // a negative change.
            if (attackTotal_C < 0) {
                attackTotal_C = -5;
            }
            if (dosAttackTotal_C < 0) {
                dosAttackTotal_C = -5;
            }
            if (infoTotal_C < 0) {
                infoTotal_C = -5;
            }

            if (appTotal_C < 0) {
                appTotal_C = -5;
            }
            if (attackGe10F_C < 0) {
                attackGe10F_C = -5;
            }
            if (attackBl10F_C < 0) {
                attackBl10F_C = -5;
            }
            ArrayList measureList = new ArrayList();
            measureList.add(new Double(attackTotal_C));
            measureList.add(new Double(dosAttackTotal_C));
            measureList.add(new Double(infoTotal_C));
            measureList.add(new Double(appTotal_C));
            measureList.add(new Double(attackGe10F_C));
            measureList.add(new Double(attackBl10F_C));

            System.out.println("[FgFnIntrusionTest]  measureList===>" + measureList);
            addNewMeasure(measureList);
            // The baseline moves forward only when the run gets this far.
            prevList = (ArrayList) currList.clone();
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failed run reports nothing more and
            // prevList keeps the older baseline.
            e.printStackTrace();
        }
    }

    public double getMeasure(String oid) {
        boolean b_result = runSnmpCmdForOid(oid);
        String opStatusStr = "";
        // -5L widens to -5.0, which is returned when the query fails.
        double opStatusVal = -5L;

        if (b_result == true) {
            // rhs[i] pairs with lhs[i], and each entry overwrites the result, so the last entry
            // decides; a non-numeric last entry gives -5 even if earlier entries parsed.
            for (int i = 0; i < lhs.length; i++) {
                opStatusStr = rhs[i];

                try {
                    opStatusVal = Double.parseDouble(opStatusStr);
                } catch (Exception exp) {
                    opStatusVal = -5;

                }
            }
        }
        return opStatusVal;
    }
}
