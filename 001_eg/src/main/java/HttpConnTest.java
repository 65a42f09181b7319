import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The HTTP test is <i>dynamic info only</i>.
 */
public class HttpConnTest extends SapWasGenericTest {

    private static final String ALL_REQUESTS = "Http Provider/AllRequestsCount";
    private static final String INKEEPALIVE = "Http Provider/ConnectionsInKeepAlive";
    private static final String CLOSED_BY_CLIENT = "Http Provider/ConnectionsClosedByClient";
    /**
     * These two keys are written with quotes and a full path, unlike the first three; they are
     * passed to getMeasures as they stand.
     */
    private static final String CLOSED_BY_SERVER_CONNCLOSE = "\"/Services/Http Provider/Total connections/Closed by server: Connection-close\"";
    private static final String CLOSED_BY_SERVER_TIMEOUT = "\"/Services/Http Provider/Total connections/Closed by server: Timeout\"";

    private ArrayList keysList;

    private Hashtable prevHash = new Hashtable();

    /**
     * Constructs an <code>HttpConnTest</code> instance.
     */
    public HttpConnTest(String[] args) {
        super(args);

        setMeasureCount(4);

        // Set it to be a dynamic test:

        isDynamicInfoTest = true;

        // Now, for dynamic tests keyslist ALWAYS needs to be set. Also, if you override displayMeasures
        // and / or computeMeasures, you need to check for whether the Dispatcher is none !!

        if (keysList == null) {

            keysList = new ArrayList();
            keysList.add(ALL_REQUESTS);
            keysList.add(INKEEPALIVE);
            keysList.add(CLOSED_BY_CLIENT);
            keysList.add(CLOSED_BY_SERVER_CONNCLOSE);
            keysList.add(CLOSED_BY_SERVER_TIMEOUT);
        }
    }

    public void computeMeasures(Hashtable hashtable) {

        // Dynamic tests must return at once when there is no dispatcher.
        if (isDispatcherNone()) return;

        Hashtable inputData = new Hashtable();

        try {

            // Get measures...

            storeMeasures();

            // Obtain a hashtable with measures for all the keys in keysList.
            Hashtable measureHash = getMeasures(keysList, 1);

            // Process the hash
            procHash(measureHash);

            // If prevHash is null, this was the first time the measures were gathered.
            if ((prevHash == null) || (prevHash.size() == 0)) {

                // The prev hash holds the measures the first time. We return.
                prevHash = measureHash;
                return;
            }

            Enumeration currHashEnum = null;

            // Obtain an enumeration over the hashtable...

            currHashEnum = measureHash.keys();

            // Dummy arraylist passed as the 3rd argument of returnDiffMeasures()

            ArrayList inMeasures = new ArrayList();
            // Placeholder third argument for returnDiffMeasures.
            inMeasures.add(new Integer(1));

            while (currHashEnum.hasMoreElements()) {

                ArrayList currMeasures = new ArrayList();
                String currKey = (String) currHashEnum.nextElement();

                // Let's get the measures for this key in the prevHash ..
                ArrayList prevMeasures = (ArrayList) prevHash.get(currKey);
                ArrayList currHashMeasures = (ArrayList) measureHash.get(currKey);

                currMeasures = currHashMeasures;

                measureHash.put(currKey, currMeasures);

                // This is the first time we obtained measures for this key...
                if (prevMeasures == null) {

                    // Run on every row before it is added so each added list has four values,
                    // matching setMeasureCount(4).
                    currMeasures = new ArrayList(currMeasures);
                    combineClosedByServerMeasure(currMeasures);

                    // Add the new measure now..
                    addNewMeasure(currKey, currMeasures);

                    continue;
                }

                // Now, get the difference..
                ArrayList newMeasures = returnDiffMeasures(prevMeasures, currMeasures, inMeasures);

                // Combine the measures for ClosedByServerMeasures..
                // Note that the additional measure will be removed, and the CbyS ConClose
                // measure will be updated with the sum of the 2, if neither is null.
                combineClosedByServerMeasure(newMeasures);

                // Ok, now create a new measure...

                addNewMeasure(currKey, newMeasures);

                printOut("Added new measure for descriptor " + currKey + " measures : " + newMeasures);
            }
            // Update the prev hash
            prevHash = measureHash;

        } catch (Exception Ex) {
            logToErrorFile("ERROR", entity, "Error in computeMeasures() : " + Ex.toString());
            Ex.printStackTrace();
        }
    }

    /**
     * Same flow as computeMeasures, but it prints results instead of adding measures, for debug
     * runs.
     */
    public void displayMeasures() {

        if (isDispatcherNone()) {

            printOut("Dispatcher is none.");

            return;
        }

        Hashtable inputData = new Hashtable();

        try {

            // Get measures...

            storeMeasures();

            // Obtain a hashtable with measures for all the keys in keysList.
            Hashtable measureHash = getMeasures(keysList, 1);

            // Process the hash
            procHash(measureHash);

            // If prevHash is null, this was the first time the measures were gathered.
            if ((prevHash == null) || (prevHash.size() == 0)) {

                // The prev hash holds the measures the first time. We return.
                prevHash = measureHash;

                printOut("Set prevHash for first time. Returning.");

                return;
            }

            Enumeration currHashEnum = null;

            // Obtain an enumeration over the hashtable...

            currHashEnum = measureHash.keys();

            // Dummy arraylist passed as the 3rd argument of returnDiffMeasures()

            ArrayList inMeasures = new ArrayList();
            inMeasures.add(new Integer(1));

            while (currHashEnum.hasMoreElements()) {

                ArrayList currMeasures = new ArrayList();
                String currKey = (String) currHashEnum.nextElement();

                // Let's get the measures for this key in the prevHash ..
                ArrayList prevMeasures = (ArrayList) prevHash.get(currKey);
                ArrayList currHashMeasures = (ArrayList) measureHash.get(currKey);

                currMeasures = currHashMeasures;

                measureHash.put(currKey, currMeasures);

                // This is the first time we obtained measures for this key...
                if (prevMeasures == null) {

                    currMeasures = new ArrayList(currMeasures);
                    combineClosedByServerMeasure(currMeasures);

                    printOut("Adding first measure for descriptor " + currKey + " : " + currMeasures);

                    continue;
                }

                // Now, get the difference..
                ArrayList newMeasures = returnDiffMeasures(prevMeasures, currMeasures, inMeasures);

                // Combine the measures for ClosedByServerMeasures..
                // Note that the additional measure will be removed, and the CbyS ConClose
                // measure will be updated with the sum of the 2, if neither is null.
                combineClosedByServerMeasure(newMeasures);

                printOut("Adding measure for descriptor " + currKey + " : " + newMeasures);
            }

            // Update the prev hash
            prevHash = measureHash;

        } catch (Exception Ex) {
            logToErrorFile("ERROR", entity, "Error in computeMeasures() : " + Ex.toString());
            Ex.printStackTrace();
        }
    }

    // The purpose of this method is to combine the 2 ClosedByServerMeasures - "Connection close" and "Timeout" into 1
    // This method should be overridden if a different logic is to be used.
    // Note : The length of measures array will be reduced by 1 after this.
    protected void combineClosedByServerMeasure(ArrayList measures) {

        try {

            // Indexes 3 and 4 are the two closed-by-server counters, in keysList order. NA is kept
            // only if both are NA or null; e.g. 3 and 5 give 8, and NA and 5 give 5.
            Double firstMeasure = (Double) measures.get(3);
            Double secondMeasure = (Double) measures.get(4);

            Double resultMeasure = NADbl;

            if ((firstMeasure == null) || firstMeasure.equals(NADbl)) {
                resultMeasure = secondMeasure;
            } else if ((secondMeasure != null) && !secondMeasure.equals(NADbl)) {
                double result = firstMeasure.doubleValue() + secondMeasure.doubleValue();
                resultMeasure = new Double(result);
            }

            measures.set(3, resultMeasure);
            // Removes the second counter so the list shrinks from five values to four. An
            // exception earlier leaves the list unchanged.
            measures.remove(4);

        } catch (Exception Ex) {
            printOut("Exception while combining the 2 ClosedByServer measures and removing the 2nd measure : " + Ex.toString());
        }
    }

    public static void main(String args[]) {

        // Instantiate an HttpConnTest object

        HttpConnTest conn = new HttpConnTest(args);

        int known = 0;
        String runTime = "false";

        conn.decryptPassword();
        boolean bDebug = Boolean.valueOf(conn.getValueForParam("debug")).booleanValue();
        conn.printOut("debug value is " + bDebug);

        // Debug runs poll three times with forced repolls, so the second and third runs exercise
        // the difference path.
        if (bDebug) {
            //for typical testing, setRunTime("false")

            if (runTime.equalsIgnoreCase("false")) conn.displayMeasures();

            // For ST test, we want it to be unknown run time test, because only then
            // the thread will execute complete program flow.

            if (runTime.equalsIgnoreCase("false")) conn.forceRepoll();

            // For testing how class functions at runtime, we need to run it 3 times..

            conn.displayMeasures();

            if (runTime.equalsIgnoreCase("false")) conn.forceRepoll();

            // Call it for 3rd time..

            conn.displayMeasures();

            conn.printOut("Keys : " + conn.keysList);

            return;
        } else {
            conn.computeMeasures(new Hashtable());
        }
    }
}
