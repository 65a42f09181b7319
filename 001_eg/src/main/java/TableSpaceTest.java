/*
 * Reports the used-space values for each tablespace from pipe-separated rows. computeMeasures
 * calls setData first. getOutput then keeps the "Database" rows that have exactly three fields and
 * whose first field contains PSAP or SYSTEM. computeMeasures groups neighbouring rows that share a
 * name and emits one measure per group, holding the third-field values of that group. getDValue
 * maps null or unparsable numbers to -5.0. main decrypts the -password argument in place and then
 * runs once.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TableSpaceTest extends EgSapGenericTest {

    String sapVer = null;

    public TableSpaceTest(String[] args) {
        super(args);
        //here tablespace is measure
        setMeasureCount(2);
        isDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable hashtable) {
        //test-specific initialization
        ArrayList testSpecificData = new ArrayList();
        setData();
        ArrayList arrList = getOutput("Database");
        // Declare these outside the check as well
        String currTable = "temp";
        Double usedSpace;
        if (arrList != null) {
            int arListSize = arrList.size();
            for (int i = 0; i < arListSize; i++) {
                String currRow = (String) arrList.get(i);
                if (currRow == null) {
                    continue;
                }
                StringTokenizer tokens = new StringTokenizer(currRow, "|");
                int tokenNo = tokens.countTokens();
                if (tokenNo != 3) {
                    continue;
                }

                String tablespaceName = tokens.nextToken();
                if (tablespaceName == null) {
                    continue;
                }
                // Taking the first row's name means that row joins the open group instead of
                // flushing an empty "temp" group.
                if (i == 0) {
                    //If first row set it that value
                    currTable = tablespaceName;
                }
                // The middle field is skipped; only the third field is read as used space.
                tokens.nextToken();
                usedSpace = new Double(getDValue(tokens.nextToken()));
                // Grouping depends on rows with the same name being next to each other. A name
                // that reappears later starts a second measure under that same name.
                if (!tablespaceName.equalsIgnoreCase(currTable)) {
                    // Save the current One
                    addNewMeasure(currTable, testSpecificData);
                    //reset for the new table
                    testSpecificData = new ArrayList();
                    testSpecificData.add(usedSpace);
                    currTable = tablespaceName;
                } else {
                    // same table
                    testSpecificData.add(usedSpace);
                }
                // The last row flushes the open group, since no later name change will. Trace:
                // A|x|1, A|x|2, B|x|3. At i=2 the change emits A with [1,2] and starts [3], then
                // this branch emits B with [3].
                if ((i + 1) == arListSize) {
                    //Last one
                    addNewMeasure(tablespaceName, testSpecificData);
                }
            }
        }
    }

    /**
     * Returns null only when getData returns null. Otherwise it returns a list, possibly empty.
     * The match is a case-insensitive substring test, so any first field containing PSAP or SYSTEM
     * passes.
     */
    private ArrayList getOutput(String testName) {
        ArrayList returnValues = getData(testName);
        ArrayList retVal = new ArrayList();
        if (returnValues != null) {
            int size = returnValues.size();
            for (int i = 0; i < size; i++) {
                String val = (String) returnValues.get(i);
                if (val != null) {
                    StringTokenizer strToken = new StringTokenizer(val, "|");
                    if (strToken.countTokens() == 3) {
                        String s = strToken.nextToken();
                        if (s != null && (s.toUpperCase().indexOf("PSAP") >= 0 ||
                                s.toUpperCase().indexOf("SYSTEM") >= 0))
                        {
                            retVal.add(val);
                        }
                    }
                }
            }
            return retVal;
        } else {
            System.out.println("ArrayList is null");
            return null;
        }
    }

    /**
     * Reads refTestName's data and keeps the three-field rows whose first field equals testName,
     * ignoring case. Other rows are printed and dropped.
     */
    private ArrayList getOutput(String testName, String refTestName) {
        ArrayList returnValues = getData(refTestName);
        ArrayList retVal = new ArrayList();
        if (returnValues != null) {
            int size = returnValues.size();
            for (int i = 0; i < size; i++) {
                String val = (String) returnValues.get(i);
                if (val != null) {
                    StringTokenizer strToken = new StringTokenizer(val, "|");
                    if (strToken.countTokens() == 3) {
                        String s = strToken.nextToken();
                        if (s != null) {
                            if (!(s.equalsIgnoreCase(testName))) {
                                System.out.println("test name does not match" + s + "\ts:" + testName);
                                continue;
                            } else {
                                //s matches testName
                                retVal.add(val);
                            }
                        }
                    }
                }
            }
            return retVal;
        } else {
            System.out.println("ArrayList is null");
            return null;
        }
    }

    private double getDValue(String numStr) {
        // -5.0 is returned for a null string and also for one that Double.parseDouble rejects.
        double num = -5.0;
        try {
            if (numStr != null) {
                num = Double.parseDouble(numStr);
            }
        } catch (Exception ex) {
            num = -5.0;
        }
        return num;
    }

    public static void main(String[] args) {
        // decrypt the password passed in the command line
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-password")) {
                // The value is replaced in args before the constructor reads the arguments. This
                // expects the encrypted value to come right after the -password flag.
                String password = EgCrypt.decrypt(args[i + 1]);
                args[i + 1] = password;
                break;
            }
        }

        TableSpaceTest tableSpaceTestObj = new TableSpaceTest(args);
        tableSpaceTestObj.computeMeasures(new Hashtable());
    }
}
