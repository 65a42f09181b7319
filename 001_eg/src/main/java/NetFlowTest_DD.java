/*
 * Turns one entry of the NetFlow test's traffic table into a formatted output line and then
 * uploads the collected results. Total_Flow_Data_dd builds a lookup key from info and reads a list
 * from the htDD_NetFlowTest table of the passed NetFlowTest. The list holds a name, an input
 * value, input units and an output value. It parses both values through getDoubleValueForString,
 * rounds them and passes the joined line to addLine before uploadResults runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NetFlowTest_DD extends EgTest_DD {
    /**
     * Holds the result of the last uploadResults call; it stays false if that call throws.
     */
    boolean uploadStatus = false;

    public NetFlowTest_DD(String testName) {
        super(testName);
    }

    public void Total_Flow_Data_dd(String methodName,
                                   String measureName,
                                   String targetHost,
                                   String reportingName,
                                   String portNo,
                                   String siteName,
                                   String info,
                                   String msmtHost,
                                   String msmtTime,
                                   String state,
                                   EgTest test) {

        try {
            String line;
            String key = null;

            // Info needs at least two characters so that the key is not empty; for example "xeth0"
            // gives the key "eth0". A null or shorter info leaves key null, and then no line is
            // added.
            if (info != null && info.length() > 1) {
                key = info.substring(1); // the entity without its first character
            }
            // A test that is not a NetFlowTest throws ClassCastException here. The catch below
            // prints it, and the upload still runs.
            Hashtable traffic = ((NetFlowTest)test).htDD_NetFlowTest;

            if (traffic != null && key != null && traffic.containsKey(key)) {
                ArrayList al = (ArrayList) traffic.get(key);
                // Only lists with at least four elements are used. Element 2 is written unchanged,
                // as the units between the two rounded values.
                if (al != null && al.size() > 3) {
                    String name = (String) al.get(0);
                    String input = (String) al.get(1);
                    String in_units = (String) al.get(2);
                    String output = (String) al.get(3);

                    double in_tmp = getDoubleValueForString(input);
                    double out_tmp = getDoubleValueForString(output);

                    line = name + fieldSep + round(in_tmp, 4) + fieldSep + in_units + fieldSep + round(out_tmp, 4);
                    addLine(line);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in its own try so that the upload happens whether or not a line was added above.
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName,
                                         portNo, siteName, info,
                                         msmtHost, msmtTime, state);
        }
        catch (Exception e) {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }

    /**
     * Returns 0 for null, blank or unparsable text, so a bad value shows as 0 instead of dropping
     * the line; for example " 12.5 " gives 12.5.
     */
    private double getDoubleValueForString(String str) {
        double value = 0;
        if (str == null) {
            return value;
        }

        str = str.trim();
        if (str.length() == 0) {
            return value;
        }
        try {
            value = Double.parseDouble(str);
        }
        catch (Exception e) {
            //can't convert into a double
            value = 0;
        }

        return value;
    }

}
