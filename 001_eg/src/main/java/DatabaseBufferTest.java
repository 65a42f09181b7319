/*
 * Reports three database buffer measures from text rows in the "Database" category. Each row holds
 * three '|'-separated fields: a section name, a key and a numeric value. computeMeasures refreshes
 * the data with setData, and getOutput collects the rows of the "Buffers" section into a
 * key-to-Double table. computeMeasures then reads three fixed keys through getValue and submits
 * them as one measure in a fixed order. Any value that is missing or cannot be parsed becomes -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DatabaseBufferTest extends EgSapGenericTest {

    public DatabaseBufferTest(String[] args) {
        super(args);
        setMeasureCount(3);
        isDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {
        ArrayList measureList;
        Double buffer, library, redo;
        Hashtable table;

        setData();

        // getOutput returns null when the category has no data and an empty table when no row
        // matches; in both cases no measure is submitted.
        table = getOutput("Buffers", "Database");

        if (table == null || table.size() == 0)
            return;

        buffer = getValue("Buffer cache", table);
        // Only an exact 0 is replaced by 100, so a missing value keeps its -5.
        if (buffer.doubleValue() == 0.0)
            buffer = new Double(100.0);

        library = getValue("Library cache", table);
        if (library.doubleValue() == 0.0)
            library = new Double(100.0);
        
        // The redo log value does not get the zero-to-100 substitution that the two cache values
        // get.
        redo = getValue("Redo log buffer", table);

        measureList = new ArrayList();
        measureList.add(buffer);
        measureList.add(library);
        measureList.add(redo);
        addNewMeasure(measureList);
    }

    private Double getValue(String key, Hashtable table) {
        Double value;

        value = (Double)table.get(key);
        if (value == null)
            return new Double(-5);
        else
            return value;
    }

    private Hashtable getOutput(String name, String cat) {
        int i;
        String str, key, valstr, temp;
        StringTokenizer st;
        ArrayList list;
        boolean exists;
        Double value;
        Hashtable retVal;

        list = getData(cat);
        retVal = new Hashtable();

        if (list != null) {
            for (i = 0; i < list.size(); i++) {
                str = (String)list.get(i);
                if (str != null) {
                    st = new StringTokenizer(str, "|");
                    // StringTokenizer drops empty fields, so "Buffers||5" counts as two tokens and
                    // that row is skipped.
                    if (st.countTokens() != 3)
                        continue;

                    temp = st.nextToken();
                    // The section name is compared ignoring case.
                    if (temp == null || !temp.equalsIgnoreCase(name))
                        continue;

                    key = st.nextToken();
                    valstr = st.nextToken();
                    if (key == null)
                        continue;

                    exists = false;
                    if (retVal.containsKey(key))
                        exists = true;

                    // Only the first row seen for a key is kept; later duplicates are ignored.
                    if (!exists) {
                        try {
                            value = new Double(Double.parseDouble(valstr));
                        } catch (NumberFormatException nfe) {
                            value = new Double(-5);
                        }

                        retVal.put(key, value);
                    }
                }
            }
        } else {
            System.out.println("ArrayList is null");
            return null;
        }

        return retVal;
    }
}
