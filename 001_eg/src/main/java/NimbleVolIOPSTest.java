/*
 * Polls five SNMP table columns from a storage target, joins them row by row on the index key, and
 * reports per-volume rates computed against the values kept from the previous call. getMeasure
 * turns each walked column into an index-to-value table. computeMeasures builds a six-value list
 * per volume name in currentHash, and on the next call diffs each list against previousHash
 * through getDiff. Because a rate needs two samples, the first call that sees a volume reports -5
 * for all six measures. previousHash is refreshed only after every volume has been reported.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NimbleVolIOPSTest extends EgSnmpGenericTest {
    /**
     * Limits the missing-volume-names error to one log entry per instance; nothing sets it back to
     * true.
     */
    boolean isFirst = true;
    /**
     * Volume name to six-value list from the latest poll; it is not cleared between calls, so a
     * name seen once stays here.
     */
    private Hashtable currentHash = new Hashtable();
    /**
     * Snapshot of currentHash taken at the end of the previous call; it stays empty until the
     * first call that finds volume names.
     */
    private Hashtable previousHash = new Hashtable();

    /**
     * Reads the SNMP port, version and community from the test parameters into inherited fields
     * before any polling happens.
     */
    public NimbleVolIOPSTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);

        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");

        this.isNewDynamicInfoTest = true;
    }

    /**
     * Any exception inside is only printed, so a failure mid-loop leaves currentHash partly
     * updated and previousHash unchanged for that call.
     */
    public void computeMeasures(Hashtable measureParams) {
        try {
            Hashtable result_VolName = getMeasure(".1.3.6.1.4.1.37447.1.2.1.3"); 
            Hashtable result_NumReads = getMeasure(".1.3.6.1.4.1.37447.1.2.1.13");//readOps, totalReadOps [0]
            Hashtable result_NumWrites = getMeasure(".1.3.6.1.4.1.37447.1.2.1.34");// writeOps, totalWriteOps [1]
            Hashtable result_AvgReadLatency = getMeasure(".1.3.6.1.4.1.37447.1.2.1.16"); //avgReadLatency [2]

            Hashtable result_AvgWriteLatency = getMeasure(".1.3.6.1.4.1.37447.1.2.1.37"); // avgWriteLatency [3]

            // Volume names are the keys for every measure, so without them the call returns before
            // touching either table; empty data columns are tolerated.
            if ((result_VolName == null) || (result_VolName.size() == 0)) {
                if (isFirst) {
                    logToErrorFile("Error :", "NimbleVolIOPSTest error occured in getMeasure for targetHost:", this.targetHost);
                    isFirst = false;
                }
                return;
            }

            double readOperations = -5;
            double writeOperations = -5;

            double totalReadOperations = -5;
            double totalWriteOperations = -5;

            double AvgRead = -5;
            double AvgWrite = -5;


            Enumeration volumeNameEnum = result_VolName.keys();

            while (volumeNameEnum.hasMoreElements()) {
                String serviceIndex = (String) volumeNameEnum.nextElement();
                String VolName = (String) result_VolName.get(serviceIndex);

                // A column with no row for this index yields null here, which getDoubleValue turns
                // into -5.
                String NumberOfReads = (String) result_NumReads.get(serviceIndex);
                String NumberOfWrites = (String) result_NumWrites.get(serviceIndex);

                String NumberOfTotalReads = (String) result_AvgReadLatency.get(serviceIndex);
                String NumberOfTotalWrites = (String) result_AvgWriteLatency.get(serviceIndex);

                double readoperations = getDoubleValue(NumberOfReads);
                double totalread_operations = getDoubleValue(NumberOfTotalReads);
                writeOperations = getDoubleValue(NumberOfWrites);
                totalReadOperations = getDoubleValue(NumberOfTotalReads);
                totalWriteOperations = getDoubleValue(NumberOfTotalWrites);

                // The subtraction runs only when both inputs parsed to non-negative numbers;
                // otherwise the -5 marker carries through, and getDiff later turns a -5 sample
                // into a -5 rate.
                if ((readoperations >= 0) && (totalread_operations >= 0)) {
                    AvgRead = readoperations - totalread_operations;
                } else {
                    AvgRead = -5;
                }
                if ((writeOperations >= 0) && (totalWriteOperations >= 0)) {
                    AvgWrite = writeOperations - totalWriteOperations;
                } else {
                    AvgWrite = -5;
                }

                // Positions: 0 result_NumReads, 1 result_NumWrites, 2 result_AvgReadLatency, 3
                // result_AvgWriteLatency, 4 and 5 the two differences; the second loop reads these
                // positions by index, so the order must not change.
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(readoperations));
                measureList.add(new Double(writeOperations));
                measureList.add(new Double(totalReadOperations));
                measureList.add(new Double(totalWriteOperations));
                measureList.add(new Double(AvgRead));
                measureList.add(new Double(AvgWrite));

                System.out.println("[NimbleVolIOPSTest]  measureList===>"+measureList);

                // put replaces the list under an existing name, so two indexes with the same
                // volume name keep only the one enumerated last.
                currentHash.put(VolName, measureList);
            }

            if ((this.currentHash != null) && (this.currentHash.size() > 0)) {
                Enumeration currentEnum = this.currentHash.keys();

                while (currentEnum.hasMoreElements()) {
                    String key = (String) currentEnum.nextElement();

                    ArrayList currentList = (ArrayList) this.currentHash.get(key);

                    // A name absent from previousHash, which includes every name on the very first
                    // call, goes to the -5 branch.
                    if ((this.previousHash != null) && (this.previousHash.size() > 0)
                            && (this.previousHash.get(key) != null)) {
                        ArrayList measureList = (ArrayList) this.previousHash.get(key);

                        double currentVal1 = ((Double) currentList.get(0)).doubleValue();
                        double currentVal2 = ((Double) currentList.get(1)).doubleValue();
                        double currentVal3 = ((Double) currentList.get(2)).doubleValue();
                        double currentVal4 = ((Double) currentList.get(3)).doubleValue();

                        double currentVal7 = ((Double) currentList.get(4)).doubleValue();
                        double currentVal8 = ((Double) currentList.get(5)).doubleValue();


                        double previousVal1 = ((Double) measureList.get(0)).doubleValue();
                        double previousVal2 = ((Double) measureList.get(1)).doubleValue();
                        double previousVal3 = ((Double) measureList.get(2)).doubleValue();
                        double previousVal4 = ((Double) measureList.get(3)).doubleValue();

                        double previousVal7 = ((Double) measureList.get(4)).doubleValue();
                        double previousVal8 = ((Double) measureList.get(5)).doubleValue();


                        // Output order differs from the stored order: the two differences come
                        // first, then the two latency columns, then reads and writes.
                        double readOPSAvg = getDiff(currentVal7, previousVal7, true /* Calculate per sec */);
                        double writeOPSAvg = getDiff(currentVal8, previousVal8, true /* Calculate per sec */);


                        double currentDiff1 = getDiff(currentVal3, previousVal3, true /* Calculate per sec */);
                        double currentDiff2 = getDiff(currentVal4, previousVal4, true /* Calculate per sec */);


                        double currentDiff3 = getDiff(currentVal1, previousVal1, true /* Calculate per sec */);
                        double currentDiff4 = getDiff(currentVal2, previousVal2, true /* Calculate per sec */);


                        ArrayList newList = new  ArrayList();

                        newList.add(new Double(readOPSAvg));
                        newList.add(new Double(writeOPSAvg));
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
                        newList.add(new Double(-5));
                        newList.add(new Double(-5));


                        addNewMeasure(key, newList);
                    }
                }

                // The clone is shallow, but each poll stores new list objects, so later puts into
                // currentHash do not alter the saved lists.
                this.previousHash = (Hashtable) this.currentHash.clone();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns -5 for null, blank or unparsable text, so a missing value and a non-number look the
     * same downstream.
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
     * Walks one OID with runSnmpCmdForOid and, on success, copies the parallel lhs/rhs arrays into
     * a table keyed by lhs, skipping keys that start with a dot. A false result gives an empty
     * table, never null, so callers use get on it without a check; an exception mid-copy returns
     * whatever was copied so far.
     */
    private Hashtable getMeasure(String serviceTable) {
        /* Running SNMP Command for service */
        boolean result = runSnmpCmdForOid(serviceTable);
        System.out.println(this.entity + " OID:" + serviceTable + " Result :"
                + result);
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
            logToErrorFile("Error :", "NimbleVolIOPSTest error occured in getMeasure", ex.toString());
            ex.printStackTrace();
        }

        return result_services;
    }


    /**
     * Returns the per-second change between two samples, or -5. Both samples must be above zero,
     * so a counter at exactly 0 also gives -5, and a drop between samples gives -5 too. Example:
     * current 1500, previous 1200, timeSinceLastTest 60 and diff true give 300 / 60 = 5. When
     * timeSinceLastTest is not positive, the raw difference is returned.
     */
    private double getDiff(double currentVal,double previousVal, boolean diff)
    {
        double diffVal = -5;

        if (currentVal > 0 && previousVal > 0)
        {
            diffVal = (currentVal - previousVal);
            if ((this.timeSinceLastTest > 0) && (diffVal >= 0) && diff) {
                diffVal = diffVal / this.timeSinceLastTest;
            }

            if (diffVal < 0) {
                diffVal = -5;
            }
        }
        return diffVal;
    }

        /**
         * Runs a single poll; with empty history, every volume found reports -5.
         */
        public static void main(String[] args) {
        new NimbleVolIOPSTest(args).computeMeasures(new Hashtable());
    }//end of the main method
}
