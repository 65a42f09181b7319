/*
 * Turns the per-state lists that FaPortLinkStateTest fills into detail lines and uploads them.
 * Each of the four public methods casts its test argument to FaPortLinkStateTest and reads one
 * list (offline, faulty, testing or unknown). It then clears the line buffer, adds one line per
 * index/label pair and calls uploadResults with the metadata it was given. These methods must run
 * after computeMeasures and before freeTest, because freeTest swaps in empty lists and an empty
 * list uploads nothing.
 */
import java.util.ArrayList;

public class FaPortLinkStateTest_DD extends EgTest_DD {

    /**
     * Holds the result of the most recent upload by any of the four methods; a failed upload
     * leaves the earlier value in place.
     */
    boolean uploadStatus = false;

    public FaPortLinkStateTest_DD(String testName) {
        super(testName);
    }

    public static void main(String[] args) {}

    public void Offline_state_dd(
            String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state,
            EgTest testName) {

        // The last argument must be a FaPortLinkStateTest, or this cast throws ClassCastException
        // before anything is uploaded.
        FaPortLinkStateTest myTest = (FaPortLinkStateTest) testName;
        // The substring result is discarded, so info reaches uploadResults unchanged; this
        // also throws if info is null or empty.
        info.substring(1,info.length());

        // Clearing first keeps lines from an earlier call out of this upload.
        clear();

        ArrayList temp_list = myTest.offlinePort_infoDD;
        if(temp_list == null) return;

        int size =  temp_list.size();
        // The list holds pairs, so size / 2 is the port count: six entries print 3.
        System.out.println("Offline Ports Size : "+size / 2);

        // With no pairs, the method returns before uploadResults, so a state with no ports sends
        // nothing.
        if(size < 2) return;

        // Steps of two walk the index/label pairs. Each pair is added together, so the size is
        // even and i+1 stays in range. For index "5" the line is "5", then fieldSep, then
        // "Offline".
        for(int i=0; i < size; i = i + 2){

            String str0=(String)temp_list.get(i);
            String str1 = (String)temp_list.get(i+1);
            addLine(str0 +fieldSep+ str1);
        }

        // Only the upload is guarded. A failure there is written to the error file and the method
        // returns normally, without changing uploadStatus.
        try {
            uploadStatus = uploadResults(methodName
                    ,measureName
                    ,reportingName
                    ,portNo
                    ,siteName
                    ,info
                    ,msmtHost
                    ,msmtTime
                    ,state);

            if(uploadStatus){
            }
        } catch (Exception e) {
            logToErrorFile("Error","Exception while uploading");
        }

    }

    /**
     * Follows the same steps as Offline_state_dd but reads faultyPort_infoDD, so every line
     * carries the label "Faulty".
     */
    public void Faulty_state_dd(
            String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state,
            EgTest testy) {

        FaPortLinkStateTest myTest = (FaPortLinkStateTest)testy;
        info.substring(1,info.length());

        clear();

        // A list replaced by freeTest is empty, which leads to the early return below.
        ArrayList temp_list = myTest.faultyPort_infoDD;
        if(temp_list == null) return;

        int size =  temp_list.size();
        System.out.println("Faulty Ports Size : "+size / 2);

        if(size < 2) return;

        for(int i=0; i < size; i = i + 2){

            String str0=(String)temp_list.get(i);
            String str1 = (String)temp_list.get(i+1);
            addLine(str0 +fieldSep+ str1);
        }

        try {
            uploadStatus = uploadResults(methodName
                    ,measureName
                    ,reportingName
                    ,portNo
                    ,siteName
                    ,info
                    ,msmtHost
                    ,msmtTime
                    ,state);

            if(uploadStatus){

            }

        } catch (Exception e) {
            logToErrorFile("Error","Exception while uploading");
        }

    }

    /**
     * Follows the same steps as Offline_state_dd but reads testingPort_infoDD, so every line
     * carries the label "Testing".
     */
    public void Testing_state_dd(
            String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state,
            EgTest testname) {

        FaPortLinkStateTest myTest = (FaPortLinkStateTest)testname;
        info.substring(1,info.length());

        clear();

        ArrayList temp_list = myTest.testingPort_infoDD;
        if(temp_list == null) return;

        int size =  temp_list.size();
        System.out.println("Testing Ports Size : "+size / 2);

        if(size < 2) return;

        for(int i=0; i < size; i = i + 2){

            String str0=(String)temp_list.get(i);
            String str1 = (String)temp_list.get(i+1);
            addLine(str0 +fieldSep+ str1);
        }

        try {
            uploadStatus = uploadResults(methodName
                    ,measureName
                    ,reportingName
                    ,portNo
                    ,siteName
                    ,info
                    ,msmtHost
                    ,msmtTime
                    ,state);

            if(uploadStatus){

            }

        } catch (Exception e) {
            logToErrorFile("Error","Exception while uploading");
        }

    }

    /**
     * Follows the same steps as Offline_state_dd but reads unknownPort_infoDD, whose ports had a
     * status reply of 0.
     */
    public void Unknown_state_dd(
            String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state,
            EgTest testyy) {

        FaPortLinkStateTest myTest = (FaPortLinkStateTest)testyy;

        info.substring(1,info.length());

        clear();

        ArrayList temp_list = myTest.unknownPort_infoDD;
        if(temp_list == null) return;

        int size =  temp_list.size();
        System.out.println("Unknown Ports Size : "+size / 2);

        // With fewer than one pair, the upload is skipped and uploadStatus keeps its previous
        // value.
        if(size < 2) return;

        for(int i=0; i < size; i = i + 2){

            String str0=(String)temp_list.get(i);
            String str1 = (String)temp_list.get(i+1);
            addLine(str0 +fieldSep+ str1);
        }

        try {
            uploadStatus = uploadResults(methodName
                    ,measureName
                    ,reportingName
                    ,portNo
                    ,siteName
                    ,info
                    ,msmtHost
                    ,msmtTime
                    ,state);

            if(uploadStatus){

            }

        } catch (Exception e) {
            logToErrorFile("Error","Exception while uploading");
        }

    }

}
