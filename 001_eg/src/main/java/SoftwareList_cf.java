/*
 * Reports installed software as configuration info. It runs the swlist command through a shell
 * pipeline and turns each usable output line into one measure named after the package. The first
 * token of each line becomes the value, and the remaining tokens form the name. A failed, empty or
 * throwing command sets configError.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SoftwareList_cf extends GenericTest {
    EgUtilities egu = null;

    public SoftwareList_cf(String[] passedParams) {
        super(passedParams);
        setMeasureCount(3);
        setConfigInfoTestFlag(true);
        egu = EgUtilities.createInstance();
    }

    public void computeMeasures(Hashtable params) {

        // Agentless runs report nothing from this test.
        if (meAgentless) return;
        try {
            ArrayList mvals = null;
            String FIELD_VALUE_TO_BE_SHOWN_IN_MEASURE_COUNT1 = "-";
            // Drops lines containing '#', turns each run of tabs into a single colon, and keeps
            // the second colon-separated field.
            String command = "/usr/sbin/swlist | grep -v '#' | tr -s '\t' ':' | cut -d ':' -f2";
            ArrayList lines = egu.getCommandOutputLines(command);
            if (lines == null || lines.size() == 0) {
                configError = true;
                return;
            }
            int numLines = lines.size();

            for (int i = 0; i < numLines; i++) {
                mvals = new ArrayList();
                String name = (String) lines.get(i);
                if (name.startsWith("WARNING:") || name.startsWith(" ")) continue;//skip the blank spaces and warning line
                name = name.trim();
                String value = "";
                // Lines with no space after trimming are skipped. Example: '1.0 Foo Bar' gives
                // value '1.0' and name 'FooBar', since the tokens are joined with no separator.
                if (name.indexOf(" ") >= 0) {
                    StringTokenizer tokens = new StringTokenizer(name);
                    value = tokens.nextToken();
                    name = tokens.nextToken();
                    // join the remaining tokens into the name
                    while (tokens.hasMoreTokens()) {
                        name = new StringBuffer().append(name).append(tokens.nextToken()).toString();
                    }
                    // The first value is always the fixed '-' text.
                    mvals.add(FIELD_VALUE_TO_BE_SHOWN_IN_MEASURE_COUNT1);
                    mvals.add(value);
                    this.addNewMeasure(name, mvals);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            configError = true;
            return;
        }
    }

// some testing method.
    public static void main(String[] passedParams) throws Exception {

        // Runs one cycle with the command-line arguments and an empty parameter table.
        SoftwareList_cf o = new SoftwareList_cf(passedParams);
        o.computeMeasures(new Hashtable());
    }
}
