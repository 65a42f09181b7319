/*
 * For each entry of oValue, reports the number of stored trap-output lines as one measure named by
 * the matching callName entry. It first reloads the stored output from its file, and reports 0
 * where nothing is stored.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DiskHMonitorTest extends EgLogSnmpTrapd {

    public DiskHMonitorTest(String[] fromClient) {
        super(fromClient);
        setMeasureCount(1);
    }

    public void computeMeasures(Hashtable params) {

        ArrayList[] temp_output = new ArrayList[oValue.length];

        double output = 0.0;

        // loads the logged trap output; there may be none yet
        storeOutputFromFile();

        for (int i = 0; i < oValue.length; i++) {

            temp_output[i] = new ArrayList();

            if ((al_StoreOutput == null) || (al_StoreOutput[i] == null)) {
                output = 0.0;
            } else {

                // For example, three stored lines for entry i give 3.0.
                output = (double) al_StoreOutput[i].size();
            }
            temp_output[i].add(new Double(output));
            addNewMeasure(callName[i], temp_output[i]);
        }
    }
}
