/*
 * Gathers detailed-diagnosis lines for one local disk and uploads them. It reads the table that
 * the given XIOLocalDiskTest exposes, takes the disk name from info, and passes each stored line
 * to addLine. It then calls uploadResults, unless the lookup found no lines.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class XIOLocalDiskTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    Hashtable ddHashtable = null;
    String className = this.getClass().getName();
    
    //---Constructor
    public XIOLocalDiskTest_DD (String testName) {
        super(testName);
        System.out.println(className + " constructor");
    }
    
    
    public void enabledState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
            String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest) {
        try {
            // If egTest is not an XIOLocalDiskTest, the cast throws, the catch below logs it, and
            // the upload still runs.
            ddHashtable = ((XIOLocalDiskTest) egTest).xioLocalDiskDDHashtable;
            String localDiskName = "";
            // Only the part after a leading "+" is used as the key, so "+disk1" looks up "disk1".
            if (info.startsWith("+"))
                localDiskName = info.substring(1, info.length());
            ArrayList localDiskDDArrayList = (ArrayList) ddHashtable.get(localDiskName);
            if (localDiskDDArrayList == null || localDiskDDArrayList.size() < 1) 
                return;
            for (int i = 0; i < localDiskDDArrayList.size(); i++) 
                addLine((String) localDiskDDArrayList.get(i));
           
        }
        catch (Exception e) {
            System.out.println("Exception in " + reportingName + ":" + getClass().getName() + ".enabledState_dd():" + e.toString());
            e.printStackTrace();
        }
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (uploadStatus){
            }
        }
        catch (Exception e) {
            logToErrorFile("Error", "Exception while uploading " + reportingName + ":" + getClass().getName());
        }
    }
    
}
