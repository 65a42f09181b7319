import java.util.ArrayList;

public class OraDatFileErTest_DD extends EgTest_DD {
    boolean uploadStatus = false;

    public OraDatFileErTest_DD(String s) {
        super(s);
    }

    public void Error_files_count_dd(String egTestName, String ciName, String ignored, String apName, String configId, String dependsOn, String nami, String ngroup, String topazActivity, String operation, EgTest et) {
        // The cast assumes et is an OraDatFileErTest; a null or empty ddMeasures list returns
        // before anything is added or uploaded.
        ArrayList dd1 = ((OraDatFileErTest)et).ddMeasures;
        if(dd1 == null || dd1.size() == 0){
            return;
        }
        for (int i = 0; i < dd1.size(); i++) {
            addLine((String)dd1.get(i));
        }
        // Any exception from the upload is logged and swallowed, so callers never see it and
        // uploadStatus keeps its previous value.
        try{
            // the third argument is not passed on to the upload
            uploadStatus = uploadResults(egTestName, ciName, apName, configId, dependsOn, nami, ngroup, topazActivity, operation);
            if (!uploadStatus){
            }
        } catch(Exception e){
            logToErrorFile("Error: OraDatFileErTest_DD","Exception while uploading"+e.toString());
            e.printStackTrace();
        }

    }

}
