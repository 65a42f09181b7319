import java.util.ArrayList;

/**
 * Uploads the per-state detail lists built by FaPortLinkStateTest, one line per port as index,
 * separator, label.
 */
public class FaPortLinkStateTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public FaPortLinkStateTest_DD(String ignore) {
        super(ignore);
    }

    public static void main(String[] args) {}

    /**
     * The EgTest argument must be a FaPortLinkStateTest, or the cast throws ClassCastException
     * before anything is uploaded.
     */
    public void Offline_state_dd(
            String account,
            String CiId,
            String TmId,
            String mappingID,
            String svrname,
            String agtid,
            String currTime,
            String commt,
            String grpId,
            String extra,
            EgTest testName) {

        FaPortLinkStateTest myTest = (FaPortLinkStateTest) testName;
        // The substring result is discarded, so currTime reaches uploadResults unchanged; this
        // also throws if currTime is null or empty.
        currTime.substring(1,currTime.length());

        // clear runs before the early returns, so a state with no ports still leaves the buffer
        // empty rather than holding the previous state's lines.
        clear();

        ArrayList temp_list = myTest.offlinePort_infoDD;
        if(temp_list == null) return;

        int size =  temp_list.size();
        System.out.println("Offline Ports Size : "+size / 2);

        // Fewer than two entries means no complete pair, so nothing is uploaded at all for this
        // state, not even an empty result.
        if(size < 2) return;

        // Steps by two over index/label pairs; an odd size would make get(i+1) throw outside the
        // try block.
        for(int i=0; i < size; i = i + 2){

            String str0=(String)temp_list.get(i);
            String str1 = (String)temp_list.get(i+1);
            // Example: pair ("12", "Offline") becomes the line 12 followed by fieldSep then
            // Offline.
            addLine(str0 +fieldSep+ str1);
        }

        try {
            // Only the upload is guarded; exceptions are logged and swallowed, and uploadStatus
            // keeps the last result across all four state methods.
            uploadStatus = uploadResults(account
                    ,CiId
                    ,mappingID
                    ,svrname
                    ,agtid
                    ,currTime
                    ,commt
                    ,grpId
                    ,extra);

            if(uploadStatus){
            }
        } catch (Exception e) {
            logToErrorFile("Error","Exception while uploading");
        }

    }

    /**
     * Same flow as Offline_state_dd, reading faultyPort_infoDD.
     */
    public void Faulty_state_dd(
            String account,
            String CiId,
            String TmId,
            String mappingIID,
            String Svrname,
            String agtId,
            String curr_Time,
            String comment,
            String groupId,
            String extra,
            EgTest testy) {

        FaPortLinkStateTest myTest = (FaPortLinkStateTest)testy;
        curr_Time.substring(1,curr_Time.length());

        clear();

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
            uploadStatus = uploadResults(account
                    ,CiId
                    ,mappingIID
                    ,Svrname
                    ,agtId
                    ,curr_Time
                    ,comment
                    ,groupId
                    ,extra);

            if(uploadStatus){

            }

        } catch (Exception e) {
            logToErrorFile("Error","Exception while uploading");
        }

    }

    /**
     * Same flow as Offline_state_dd, reading testingPort_infoDD.
     */
    public void Testing_state_dd(
            String account,
            String CiId,
            String TmId,
            String mappingIId,
            String mSvrName,
            String mAgtId,
            String currentTime,
            String Comment,
            String groupId,
            String extra,
            EgTest testname) {

        FaPortLinkStateTest myTest = (FaPortLinkStateTest)testname;
        currentTime.substring(1,currentTime.length());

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
            uploadStatus = uploadResults(account
                    ,CiId
                    ,mappingIId
                    ,mSvrName
                    ,mAgtId
                    ,currentTime
                    ,Comment
                    ,groupId
                    ,extra);

            if(uploadStatus){

            }

        } catch (Exception e) {
            logToErrorFile("Error","Exception while uploading");
        }

    }

    /**
     * Same flow as Offline_state_dd, reading unknownPort_infoDD.
     */
    public void Unknown_state_dd(
            String account,
            String CiId,
            String TmId,
            String mappingId,
            String mSvrName,
            String agentName,
            String timetoPlot,
            String comt,
            String grpId,
            String extra,
            EgTest testyy) {

        FaPortLinkStateTest myTest = (FaPortLinkStateTest)testyy;

        timetoPlot.substring(1,timetoPlot.length());

        clear();

        ArrayList temp_list = myTest.unknownPort_infoDD;
        if(temp_list == null) return;

        int size =  temp_list.size();
        System.out.println("Unknown Ports Size : "+size / 2);

        if(size < 2) return;

        for(int i=0; i < size; i = i + 2){

            String str0=(String)temp_list.get(i);
            String str1 = (String)temp_list.get(i+1);
            addLine(str0 +fieldSep+ str1);
        }

        try {
            uploadStatus = uploadResults(account
                    ,CiId
                    ,mappingId
                    ,mSvrName
                    ,agentName
                    ,timetoPlot
                    ,comt
                    ,grpId
                    ,extra);

            if(uploadStatus){

            }

        } catch (Exception e) {
            logToErrorFile("Error","Exception while uploading");
        }

    }

}
