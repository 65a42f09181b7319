/*
 * Polls a volume-name column and four numeric SNMP columns from a storage target and reports four
 * throughput values per volume, in MB per second, computed against the previous poll. getMeasure
 * builds index-keyed tables, and computeMeasures joins them on the index into a four-value list
 * per volume name held in currentHash. getDiff turns each current/previous pair into a byte delta,
 * scales it to MB and divides it by timeSinceLastTest. The first poll that sees a volume reports
 * -5 for all four values, since previousHash has nothing to subtract.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NimbleVolPerfTest extends EgSnmpGenericTest {
    /**
     * Bytes in one MB (1024 × 1024), used by getDiff to scale byte deltas.
     */
    private double byteToMB = 1048576;
    /**
     * Suppresses repeated logging of the empty-name case after the first time.
     */
    boolean isFirst = true;
    /**
     * Latest list per volume name; it is not cleared between calls, so names from earlier polls
     * remain.
     */
    private Hashtable currentHash = new Hashtable();
    /**
     * Copy of currentHash taken at the end of the previous call; empty before the first successful
     * poll.
     */
    private Hashtable previousHash = new Hashtable();

    public NimbleVolPerfTest(String[] args) {
        super(args);
        // Matches the four values added per volume in both branches below.
        setMeasureCount(4);

        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

        this.isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable measureParams) {
        try {
            Hashtable result_VolName = getMeasure(".1.3.6.1.4.1.37447.1.2.1.3"); //Volume Name
            Hashtable result_AWS = getMeasure(".1.3.6.1.4.1.37447.1.2.1.15"); //Volume raw bytes read
            Hashtable result_AWS1 = getMeasure(".1.3.6.1.4.1.37447.1.2.1.36");
            Hashtable result_DWH = getMeasure(".1.3.6.1.4.1.37447.1.2.1.17");
            Hashtable result_DWH1 = getMeasure(".1.3.6.1.4.1.37447.1.2.1.38");

            // Volume names supply the keys for every measure, so without them nothing is computed
            // and the history tables stay as they were.
            if ((result_VolName == null) || (result_VolName.size() == 0)) {
                if (isFirst) {
                    logToErrorFile("Info:", "NimbleVolPerfTest There is no value in the hash for the targetHost :", this.targetHost);
                    isFirst = false;
                }
                return;
            }

            double dailyWriteReads = -5;
            double dailyWriteWrite = -5;

            double dailyReadReads = -5;
            double dailyReadWrite = -5;


            Enumeration volumeNameEnum = result_VolName.keys();

            while (volumeNameEnum.hasMoreElements()) {
                String serviceIndex = (String) volumeNameEnum.nextElement();
                String VolName = (String) result_VolName.get(serviceIndex);

                String NumberOfAWS = (String) result_AWS.get(serviceIndex);
                String NumberOfAWS1 = (String) result_AWS1.get(serviceIndex);

                // A column with no row for this index yields null, which getDoubleValue maps to
                // -5.
                String NumberOfDWS = (String) result_DWH.get(serviceIndex);
                String NumberOfDWS1 = (String) result_DWH1.get(serviceIndex);

                double awsw = getDoubleValue(NumberOfAWS);
                double dwsw = getDoubleValue(NumberOfDWS);

                dailyWriteReads = getDoubleValue(NumberOfDWS);
                dailyWriteWrite = getDoubleValue(NumberOfDWS1);



                // Each difference is computed only when both inputs parsed to non-negative
                // numbers; otherwise it stays at the -5 marker.
                if ((awsw >= 0) && (dwsw  >= 0)) {
                    dailyReadReads = awsw - dwsw;
                } else {
                    dailyReadReads = -5;
                }

                double aswsw = getDoubleValue(NumberOfAWS1);
                double dwsww = getDoubleValue(NumberOfDWS1);

                if ((aswsw >= 0) && (dwsww >= 0)) {
                    dailyReadWrite = aswsw - dwsww;
                } else {
                    dailyReadWrite = -5;
                }

                // Positions: 0 the result_DWH value, 1 the result_DWH1 value, 2 result_AWS minus
                // result_DWH, 3 result_AWS1 minus result_DWH1; the second loop reads them back by
                // these indexes.
                ArrayList measureList = new ArrayList();

                measureList.add(new Double(dailyWriteReads));
                measureList.add(new Double(dailyWriteWrite));

                measureList.add(new Double(dailyReadReads));
                measureList.add(new Double(dailyReadWrite));

                System.out.println(this.entity+ " Vol Name:"+VolName+" MeasureList == >"+measureList);

                // A repeated volume name overwrites the earlier list from this same poll.
                currentHash.put(VolName, measureList);
            }

            if ((this.currentHash != null) && (this.currentHash.size() > 0)) {
                Enumeration currentEnum = this.currentHash.keys();

                while (currentEnum.hasMoreElements()) {
                    String key = (String) currentEnum.nextElement();

                    ArrayList currentList = (ArrayList) this.currentHash.get(key);

                    if ((this.previousHash != null) && (this.previousHash.size() > 0)
                            && (this.previousHash.get(key) != null)) {
                        ArrayList measureList = (ArrayList) this.previousHash.get(key);

                        double currentVal3 = ((Double) currentList.get(0)).doubleValue();
                        double currentVal4 = ((Double) currentList.get(1)).doubleValue();

                        double currentVal7 = ((Double) currentList.get(2)).doubleValue();
                        double currentVal8 = ((Double) currentList.get(3)).doubleValue();

                        double previousVal3 = ((Double) measureList.get(0)).doubleValue();
                        double previousVal4 = ((Double) measureList.get(1)).doubleValue();

                        double previousVal7 = ((Double) measureList.get(2)).doubleValue();
                        double previousVal8 = ((Double) measureList.get(3)).doubleValue();

                        // Output keeps the stored order, each position diffed against the same
                        // position from the previous poll.
                        double currentDiff1 = getDiff(currentVal3, previousVal3);
                        double currentDiff2 = getDiff(currentVal4, previousVal4);

                        double currentDiff3 = getDiff(currentVal7, previousVal7);
                        double currentDiff4 = getDiff(currentVal8, previousVal8);

                        ArrayList newList = new  ArrayList();

                        newList.add(new Double(currentDiff1));
                        newList.add(new Double(currentDiff2));

                        newList.add(new Double(currentDiff3));
                        newList.add(new Double(currentDiff4));

                        addNewMeasure(key, newList);
                    } else {
                        /*
                         * No previous values exist for this
                         * volume yet, so there is nothing to
                         * subtract from the current values;
                         * all measures are set to -5.
                         */
                        ArrayList newList = new ArrayList();

                        newList.add(new Double(-5));
                        newList.add(new Double(-5));

                        newList.add(new Double(-5));
                        newList.add(new Double(-5));

                        addNewMeasure(key, newList);
                    }
                }

                // The copy is taken only after all volumes are reported, so every getDiff in this
                // call compares with the prior poll rather than with values written earlier in
                // this call.
                this.previousHash = (Hashtable) this.currentHash.clone();
            }
        } catch (Exception ex) {
            // A failure anywhere in the poll is logged against the target host, and previousHash
            // is not refreshed for that call.
            logToErrorFile("Error :", "NimbleVolPerfTest error occured in getMeasure for the targetHost:", this.targetHost);
            ex.printStackTrace();
        }
    }

    /**
     * -5 for null, blank or non-numeric text, so missing rows and bad values are treated alike.
     */
    private double getDoubleValue(String val) {
        double retValue = -5;

        try {
            if ((val != null) && (val.trim().length() > 0)) {
                retValue = Double.parseDouble(val);
            }
        } catch (Exception ex) {
            retValue = -5;
        }

        return retValue;
    }

    /**
     * Copies the walked lhs/rhs pairs into a table keyed by lhs, dropping keys that begin with a
     * dot; a failed walk yields an empty table rather than null.
     */
    private Hashtable getMeasure(String serviceTable) {
        /* Running SNMP Command for service */
        boolean result = runSnmpCmdForOid(serviceTable);
        String measureKey = "";
        String measureValue = "";

        Hashtable result_services = new Hashtable();

        try {
            if (result && result) {
                /* Reading All the Keys Values */
                for (int i = 0; i < this.lhs.length; i++) {
                    if (!this.lhs[i].startsWith(".")) {
                        result_services.put(this.lhs[i], this.rhs[i]);
                    }
                }
            }
        } catch (Exception ex) {
            logToErrorFile("Error :", "NimbleVolPerfTest error occured in getMeasure for the targetHost:", this.targetHost);
            ex.printStackTrace();
        }

        return result_services;
    }


    /**
     * Converts a byte delta to MB, then to MB per second. Example: current 157286400, previous
     * 52428800 give 104857600 bytes = 100 MB, and with timeSinceLastTest 50 the result is 2. Both
     * samples must exceed 0, else -5; a zero delta stays 0 and a negative delta becomes -5.
     */
    private double getDiff(double currentVal,double previousVal)
    {
        double diffVal = -5;

        if (currentVal > 0 && previousVal > 0)
        {
            diffVal = (currentVal - previousVal);
            if (diffVal > 0) {
                diffVal = diffVal / this.byteToMB;
            }
            if ((this.timeSinceLastTest > 0) && (diffVal >= 0)) {
                diffVal = diffVal / this.timeSinceLastTest;
            }

            if (diffVal < 0) {
                diffVal = -5;
            }
        }
        return diffVal;
    }

    /**
     * Runs a single poll; with no history, every volume reports -5.
     */
    public static void main(String[] args) {
        new NimbleVolPerfTest(args).computeMeasures(new Hashtable());
    }//end of the main method
}
