import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Drilldowns for the SAS port health measure.
 */

public class VNXeSASTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    Hashtable ddHashtable = null;

    String className = this.getClass().getName();

    public VNXeSASTest_DD(String xmlfile) {
        super(xmlfile);
        System.out.println(className + " constructor");
    }

    /**
     * Adds the stored detail lines of the SAS port named by ptext2 and
     * uploads them.
     */
    public void healthStatus_dd(String plabel, String pdomain, String pticks,
            String pvalue, String pflags, String ptext1, String ptext2,
            String ptext3, String ptext4, String ptext5, EgTest egobject) {

        try {

            // Get the drilldown Hashtable from the test object
            ddHashtable = ((VNXeSASTest) egobject).vnxESASDDHT;

            String measure_Label1 = "";

            // if the ptext2 starts with +
            if (ptext2.startsWith("+")) {
                measure_Label1 = ptext2.substring(1, ptext2.length());
            }

            // get the detail lines for the label
            ArrayList temp = (ArrayList) ddHashtable.get(measure_Label1);

            // Returns before the upload, so nothing is uploaded for a port with no stored lines.
            if (temp == null || temp.size() < 1) {
                return;
            }

            // get the values out of the Arraylist
            for (int i = 0; i < temp.size(); i++) {
                addLine((String) temp.get(i));
            }

        } catch (Exception e) {
            System.out.println("Exception in " + className
                    + ".healthStatus_dd():" + e.toString());
            e.printStackTrace();
        }

        try {
            uploadStatus = uploadResults(plabel, pdomain, pvalue, pflags,
                    ptext1, ptext2, ptext3, ptext4, ptext5);

            if (uploadStatus) {
            }
        } catch (Exception ex) {
            logToErrorFile("Error",
                    ("Exception while uploading " + className));
            ex.printStackTrace();
        }
    }

}
