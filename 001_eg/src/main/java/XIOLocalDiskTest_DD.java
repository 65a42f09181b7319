import java.util.ArrayList;
import java.util.Hashtable;

public class XIOLocalDiskTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    Hashtable ddHashtable = null;
    String className = this.getClass().getName();
    
    //---Constructor
    public XIOLocalDiskTest_DD (String inMeasureName) {
        super(inMeasureName);
        System.out.println(className + " constructor");
    }
    
    
    public void enabledState_dd(String param1, String param2, String param3, String absoluteMeasureName, String param5,
            String param6, String measureName, String param8, String param9, String param10, EgTest egTest) {
        try {
            // The table is owned by the XIOLocalDiskTest passed in, so egTest must be that type or
            // the cast throws and is caught below.
            ddHashtable = ((XIOLocalDiskTest) egTest).xioLocalDiskDDHashtable;
            String localDiskName = "";
            // Only a leading "+" is stripped; any other measure name leaves localDiskName empty
            // and the lookup finds nothing.
            if (measureName.startsWith("+"))
                localDiskName = measureName.substring(1, measureName.length());
            ArrayList localDiskDDArrayList = (ArrayList) ddHashtable.get(localDiskName);
            // With no detail lines this returns before uploadResults, so nothing is uploaded for
            // this disk.
            if (localDiskDDArrayList == null || localDiskDDArrayList.size() < 1) 
                return;
            for (int i = 0; i < localDiskDDArrayList.size(); i++) 
                addLine((String) localDiskDDArrayList.get(i));
           
        }
        catch (Exception e) {
            // An exception while adding lines does not stop the upload below; whatever lines were
            // added are still sent.
            System.out.println("Exception in " + absoluteMeasureName + ":" + getClass().getName() + ".enabledState_dd():" + e.toString());
            e.printStackTrace();
        }
        try {
            uploadStatus = uploadResults(param1, param2, absoluteMeasureName, param5, param6, measureName, param8, param9, param10);
            if (uploadStatus){
            }
        }
        catch (Exception e) {
            logToErrorFile("Error", "Exception while uploading " + absoluteMeasureName + ":" + getClass().getName());
        }
    }
    
}
