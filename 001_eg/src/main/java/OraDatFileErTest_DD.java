/*
 * Copies the detailed-diagnosis lines that the paired test collected into this object, then
 * uploads them with the given measure details and logs any exception the upload throws.
 */
import java.util.ArrayList;

public class OraDatFileErTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    public OraDatFileErTest_DD(String s) {
        super(s);
    }

    public void Error_files_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest et) {
        // The cast requires et to be an OraDatFileErTest; if that test collected no lines, nothing
        // is added or uploaded.
        ArrayList dd1 = ((OraDatFileErTest)et).ddMeasures;
        if(dd1 == null || dd1.size() == 0){
            return;
        }
        for (int i = 0; i < dd1.size(); i++) {
            addLine((String)dd1.get(i));
        }
        // uploadStatus keeps the result of the last upload that completed; an exception leaves its
        // earlier value in place.
        try{
            // the third argument is not passed on to the upload
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
            if (!uploadStatus){
            }
        } catch(Exception e){
            logToErrorFile("Error: OraDatFileErTest_DD","Exception while uploading"+e.toString());
            e.printStackTrace();
        }

    }

}
