/*
 * Polls one SNMP table through runSnmpCmdForOid and groups the returned lhs/rhs rows by column
 * prefix into per-column tables, each keyed by the row index that follows the prefix. For every
 * index that has a name row, it stores the four counter values in currentTable. When previousTable
 * already holds that index, it reports current minus previous under the owner name. At the end
 * previousTable becomes a clone of currentTable, so the deltas always span two consecutive
 * successful calls and the first call only sets the baseline.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This test class collects per-owner CSS statistics via SNMP (owner names
 * come from the lhs "1." rows) and computes interval deltas of four counters
 * (lhs "15.", "16.", "17." and "22.") per owner, using a hashtable of the
 * previous poll keyed by the owner index.
 */
class CssOwnerTest extends EgSnmpGenericTest {

    /**
     * Table root that runSnmpCmdForOid walks at the start of every computeMeasures call.
     */
    private static String oid = ".1.3.6.1.4.1.9.9.368.1.25.2.1";

    /**
     * Maps a row index to an ArrayList of four Doubles in column order 15, 16, 17, 22 from the
     * last successful poll; it survives between calls and is read by index, not by owner name.
     */
    private Hashtable previousTable = new Hashtable();
    private Hashtable currentTable = new Hashtable();

    /**
     * Four matches the four deltas added to each MeasureList.
     */
    private static int measureCount = 4;

    /**
     * Class constructor
     * @param args command-line parameters
     */

    public CssOwnerTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
    }

    /**
     * Parses rhs[index] as a double; any failure, such as null or non-numeric text, prints the
     * stack trace and yields -1.0, which is then stored like a real reading.
     */
    private double getValue(int index) {
        double value = -1.0;
        try {
            value = Double.parseDouble(rhs[index]);
        } catch(Exception e) { e.printStackTrace(); }
        return value;
    }

    /**
     * Only the current snapshot is dropped; previousTable is kept, so the next poll still produces
     * deltas.
     */
    public void freeTest() {
        currentTable  = new Hashtable();
    }

    public void computeMeasures(Hashtable params)
    {
        // A failed SNMP run returns before either table changes, so the baseline from the last
        // good poll stays in place.
        if (!runSnmpCmdForOid(oid))
          return;

        currentTable  = new Hashtable();

        // An empty result leaves currentTable empty but previousTable untouched.
        if (lhs == null || lhs.length == 0)
            return;

        double zeroVal = 0.0;
        double oidVal15 = zeroVal;
        double oidVal16 = zeroVal;
        double oidVal17 = zeroVal;
        double oidVal22 = zeroVal;

        String owner_name = null;

        Hashtable ownerNameDD        = new Hashtable();
        Hashtable ownerAclHits_15    = new Hashtable();
        Hashtable ownerRedirects_16  = new Hashtable();
        Hashtable ownerDrops_17      = new Hashtable();
        Hashtable ownerIfDrops_22    = new Hashtable();

        for (int i = 0; i < lhs.length; i++) {
            // Column "15." does not match "1." because its second character is '5', so this test
            // cannot catch counter rows.
            if (lhs[i].startsWith("1.")) {
                owner_name = rhs[i].trim();
                // Quotes are assumed to wrap the whole value: "\"web\"" becomes web, and a value
                // without quotes is kept as is.
                if (owner_name.indexOf("\"") > -1)
                    owner_name = owner_name.substring(1, owner_name.length() - 1);
                // substring(2) removes "1." so the key is the row index, for example "1.7" gives
                // "7", the same key that "15.7" gives through substring(3) below.
                ownerNameDD.put(lhs[i].substring(2), owner_name);
            }
            else if (lhs[i].startsWith("15.")) {
                oidVal15 = getValue(i);
                ownerAclHits_15.put(lhs[i].substring(3),
                                     new Double(oidVal15));
            }
            else if (lhs[i].startsWith("16.")) {
                oidVal16 = getValue(i);
                ownerRedirects_16.put(lhs[i].substring(3),
                                     new Double(oidVal16));
            }
            else if (lhs[i].startsWith("17.")) {
                oidVal17 = getValue(i);
                ownerDrops_17.put(lhs[i].substring(3),
                                     new Double(oidVal17));
            }
            else if (lhs[i].startsWith("22.")) {
                oidVal22 = getValue(i);
                ownerIfDrops_22.put(lhs[i].substring(3),
                                     new Double(oidVal22));
            }
        }

        ArrayList prevValueList = null;
        ArrayList currentValueList = new ArrayList();

        currentTable  = new Hashtable();

        // Only indices with a name row are visited, so counter rows whose index has no name are
        // collected but never reported or stored.
        Enumeration ownerAclHitsKeys = ownerNameDD.keys();
        while (ownerAclHitsKeys.hasMoreElements()) {

            String key = (String)ownerAclHitsKeys.nextElement();
            String ownerKey = (String)ownerNameDD.get(key);

            prevValueList = (ArrayList)previousTable.get(key);

            // First sighting of this index: record the baseline and report nothing for it this
            // call.
            if (prevValueList == null)
            {
                currentValueList = new ArrayList();

                // Each get is null when that column had no row for this index, so every index
                // needs a row in all four columns.
                currentValueList.add(ownerAclHits_15.get(key));
                currentValueList.add(ownerRedirects_16.get(key));
                currentValueList.add(ownerDrops_17.get(key));
                currentValueList.add(ownerIfDrops_22.get(key));

                currentTable.put(key, currentValueList);

            }

            else
            {
                ArrayList MeasureList = new ArrayList();

                currentValueList = new ArrayList();

                double ownerAclHits = zeroVal;
                double ownerRedirects = zeroVal;
                double ownerDrops = zeroVal;
                double ownerIfDrops = zeroVal;

                double ownerAclHits_prev = zeroVal;
                double ownerRedirects_prev = zeroVal;
                double ownerDrops_prev = zeroVal;
                double ownerIfDrops_prev = zeroVal;

                currentValueList.add(ownerAclHits_15.get(key));
                currentValueList.add(ownerRedirects_16.get(key));
                currentValueList.add(ownerDrops_17.get(key));
                currentValueList.add(ownerIfDrops_22.get(key));

                // Current values are saved before the deltas are taken, so the next poll compares
                // against this one.
                currentTable.put(key, currentValueList);

                ownerAclHits = ((Double)(ownerAclHits_15.get(key))).
                                   doubleValue();
                ownerRedirects = ((Double)(ownerRedirects_16.get(key))).
                                   doubleValue();
                ownerDrops = ((Double)(ownerDrops_17.get(key))).
                                   doubleValue();
                ownerIfDrops = ((Double)(ownerIfDrops_22.get(key))).
                                   doubleValue();

                // Indices 0 to 3 follow the insertion order at 138-141: 15, 16, 17, then 22.
                ownerAclHits_prev = ((Double)prevValueList.get(0)).
                                   doubleValue();
                ownerRedirects_prev = ((Double)prevValueList.get(1)).
                                   doubleValue();
                ownerDrops_prev = ((Double)prevValueList.get(2)).
                                   doubleValue();
                ownerIfDrops_prev = ((Double)prevValueList.get(3)).
                                   doubleValue();

                // Example: a previous value of 1000 and a current value of 1250 give 250; a
                // counter that went down gives a negative delta.
                double delta_ownerAclHits = ownerAclHits - ownerAclHits_prev;
                double delta_ownerRedirects = ownerRedirects -
                                                ownerRedirects_prev;
                double delta_ownerDrops = ownerDrops - ownerDrops_prev;
                double delta_ownerIfDrops = ownerIfDrops - ownerIfDrops_prev;

                MeasureList.add(new Double(delta_ownerAclHits));
                MeasureList.add(new Double(delta_ownerRedirects));
                MeasureList.add(new Double(delta_ownerDrops));
                MeasureList.add(new Double(delta_ownerIfDrops));

                System.out.println("[" + this.getClass().getName() +
                                   "]==>" + "INFO ==>" + ownerKey +
                                   "---MeasureList==>" + MeasureList);

                addNewMeasure(ownerKey, MeasureList);
            }
        }

        // The clone is shallow, but currentTable is rebuilt with new lists on every call, so the
        // stored lists are not changed later.
        previousTable = (Hashtable)currentTable.clone();
    }


    public static void main(String[] args) {
        // One call on an empty previousTable only records the baseline, so this run reports no
        // measures.
        new CssOwnerTest(args).computeMeasures(new Hashtable());
    }
}
