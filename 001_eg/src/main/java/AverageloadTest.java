/*
 * Reads the 1-, 5- and 15-minute load averages from the local uptime command and reports them as
 * one row of three values. Nothing is reported on Windows, when the sensor is agentless, or when
 * no output line yields exactly three comma-separated fields.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AverageloadTest extends GenericTest {

    EgUtilities egu = null;
    boolean isWindows = false;

    public AverageloadTest(String[] args) {
        super(args);
        setMeasureCount(3);
        egu = EgUtilities.createInstance();
        isNewDynamicInfoTest = true;
        String os = System.getProperty("os.name");
        String temp = os.toLowerCase();
        //If the OS is windows then set the isWindows variable to true.
        if ((temp.indexOf("win")) >= 0)
            isWindows = true;
    }

    public void computeMeasures(Hashtable params) {
        //If sensor is running on Windows return.
        if (isWindows)
            return;
        //Only run the local command when the sensor is not agentless.
        if (! meAgentless ) {
            ArrayList processInfo = null;
            //Execute uptime unix command.
            ArrayList allLines = egu.getExecOutputLines("/usr/bin/uptime");
            if (allLines == null || allLines.size() == 0)
                return;
            // The command output comes back as a list whose first element is itself the list of
            // output lines.
            processInfo = (ArrayList) allLines.get(0);
            if (processInfo == null || processInfo.size() == 0)
                return;
            ArrayList values = new ArrayList();
            double loadOne, loadFive, loadFifteen;
            loadOne = loadFive = loadFifteen = 0.0;

            for (int i = 0, size = processInfo.size(); i < size; i++) {
                String line = (String) processInfo.get(i);
                if (line == null || line.length() == 0)
                    continue;
                // Parsing starts after the last colon, so the colons in the clock time earlier in
                // the line do not matter: "... load average: 0.52, 0.48, 0.40" leaves "0.52, 0.48,
                // 0.40".
                String dataString = line.substring(line.lastIndexOf(":") + 1, line.length());
                if (dataString != null)
                    dataString = dataString.trim();
                StringTokenizer st = new StringTokenizer(dataString, ",");
                if (st.countTokens() != 3)
                    continue;
                // A field that does not parse is reported as 0.0 instead of dropping the row.
                try {
                    loadOne = Double.parseDouble(st.nextToken().trim());
                } catch (Exception ignore) {
                    loadOne = 0.0;
                }
                try {
                    loadFive = Double.parseDouble(st.nextToken().trim());
                } catch (Exception ignore) {
                    loadFive = 0.0;
                }
                try {
                    loadFifteen = Double.parseDouble(st.nextToken().trim());
                } catch (Exception ignore) {
                    loadFifteen = 0.0;
                }
                values.add(new Double(loadOne));
                values.add(new Double(loadFive));
                values.add(new Double(loadFifteen));
                addNewMeasure(values);
                // Only the first line with three fields is used.
                break;
            }
        }
    }
}
