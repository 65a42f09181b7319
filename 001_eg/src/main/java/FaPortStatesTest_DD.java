/*
 * Turns the port lists held by a FaPortStatesTest into detail lines and uploads them, with one
 * public method per list: five current lists (testing, faulty, offline, online, unknown) and five
 * new ones. Every method follows the same path: it casts the source test, takes a substring of
 * info, calls clear(), reads its list field and returns if that list is null or shorter than two.
 * Otherwise it adds one addLine per name/state pair and calls uploadResults with the measurement
 * arguments. The only state kept between calls is uploadStatus; the lines themselves pass through
 * the inherited clear and addLine.
 */
import java.util.ArrayList;

public class FaPortStatesTest_DD extends EgTest_DD {
    /**
     * Set from uploadResults on each call that reaches the upload; it keeps its last value when a
     * method returns early or the upload throws.
     */
    boolean uploadStatus = false;
    /**
     * The name is handed unchanged to EgTest_DD; nothing else is set up here.
     */
    public FaPortStatesTest_DD(String name) {
        super(name);
    }

    /**
     * Emits one line per port in the source test's testingPort_infoDD list. SrcTest must be a
     * FaPortStatesTest, or the cast throws ClassCastException; a null SrcTest passes the cast and
     * then fails with NullPointerException when the list field is read.
     */
    public void Current_testing_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        // The list fields are read straight from this instance, so they hold data only if the
        // source test filled them before the call.
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        // info must be at least one character long, or substring throws. Empty info throws
        // here even when the port list is null, because this line runs before that check.
        String testNo = info.substring(1,info.length());
        // clear() runs before the null and size checks, so it takes effect even on calls that then
        // return without uploading.
        clear();
        String port_info = null;
        ArrayList TestingPort_infoDD = tmpSrcTest.testingPort_infoDD;
        // A null list ends the call with no lines added and no upload.
        if(TestingPort_infoDD == null){
            return;
        }
        int list_size = TestingPort_infoDD.size();
        // Zero or one entry cannot form a name/state pair, so an empty list produces no upload at
        // all.
        if(list_size < 2)
            return;

        // the list holds port name and operational state in pairs
        for(int i=0;i<list_size;i=i+2){
            // The list size must be even: for an odd size of three or more, get(i + 1) on the last
            // name throws IndexOutOfBoundsException outside the try, so it escapes the method.
            // Example: ["1/0", "OnLine", "1/1", "Faulty"] runs with i = 0 and i = 2 and adds "1/0"
            // + fieldSep + "OnLine" and "1/1" + fieldSep + "Faulty".
            String slotport = (String)TestingPort_infoDD.get(i);
            String status = (String)TestingPort_infoDD.get(i + 1);
            // Each line is exactly name, fieldSep, state; neither part is trimmed or changed here.
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            // Called only after every pair has passed through addLine, and with info whole rather
            // than its substring.
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            // Both outcomes return here; a false result is kept only in uploadStatus.
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            // Any exception from the upload is logged and not rethrown, so the caller gets no
            // exception and only the error log records it.
            logToErrorFile("Error","Exception while uploading");
        }

        // Reached only when uploadResults threw, since both paths inside the try return first.
        return;
    } // End of Current_testing_dd()

    /**
     * Same steps and preconditions as Current_testing_dd, reading faultyPort_infoDD; an even-sized
     * list of name/state pairs yields one line per pair.
     */
    public void Current_faulty_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        // info must not be empty, as in Current_testing_dd.
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList FaultyPort_infoDD = tmpSrcTest.faultyPort_infoDD;
        if(FaultyPort_infoDD == null){
            return;
        }
        int list_size = FaultyPort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)FaultyPort_infoDD.get(i);
            String status = (String)FaultyPort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of Current_faulty_dd()

    /**
     * Same steps and preconditions as Current_testing_dd, reading offlinePort_infoDD; info must
     * not be empty and the list size must be even.
     */
    public void Current_offline_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList OfflinePort_infoDD = tmpSrcTest.offlinePort_infoDD;
        if(OfflinePort_infoDD == null){
            return;
        }
        int list_size = OfflinePort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)OfflinePort_infoDD.get(i);
            String status = (String)OfflinePort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of Current_offline_dd()

    /**
     * Same steps and preconditions as Current_testing_dd, reading onlinePort_infoDD; a null list
     * or one with fewer than two entries means no upload.
     */
    public void Current_online_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList OnlinePort_infoDD = tmpSrcTest.onlinePort_infoDD;
        if(OnlinePort_infoDD == null){
            return;
        }
        int list_size = OnlinePort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)OnlinePort_infoDD.get(i);
            String status = (String)OnlinePort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of Current_online_dd()

    /**
     * Same steps and preconditions as Current_testing_dd, reading unknownPort_infoDD; exceptions
     * from the upload are logged, not thrown.
     */
    public void Current_unknown_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList UnknownPort_infoDD = tmpSrcTest.unknownPort_infoDD;
        if(UnknownPort_infoDD == null){
            return;
        }
        int list_size = UnknownPort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)UnknownPort_infoDD.get(i);
            String status = (String)UnknownPort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of Current_unknown_dd()

    /**
     * The five New_ methods repeat the Current_ steps, each reading the matching new list of the
     * source test; this one reads newTestingPort_infoDD.
     */
    public void New_testing_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList NewTestingPort_infoDD = tmpSrcTest.newTestingPort_infoDD;
        if(NewTestingPort_infoDD == null){
            return;
        }
        int list_size = NewTestingPort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)NewTestingPort_infoDD.get(i);
            String status = (String)NewTestingPort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of New_testing_dd()

    /**
     * Same steps as Current_testing_dd over newFaultyPort_infoDD; the list must hold name/state
     * pairs in that order.
     */
    public void New_faulty_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList NewFaultyPort_infoDD = tmpSrcTest.newFaultyPort_infoDD;
        if(NewFaultyPort_infoDD == null){
            return;
        }
        int list_size = NewFaultyPort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)NewFaultyPort_infoDD.get(i);
            String status = (String)NewFaultyPort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of New_faulty_dd()

    /**
     * Same steps as Current_testing_dd over newOfflinePort_infoDD; clear() runs even when the list
     * turns out null.
     */
    public void New_offline_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList NewOfflinePort_infoDD = tmpSrcTest.newOfflinePort_infoDD;
        if(NewOfflinePort_infoDD == null){
            return;
        }
        int list_size = NewOfflinePort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)NewOfflinePort_infoDD.get(i);
            String status = (String)NewOfflinePort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of New_offline_dd()

    /**
     * Same steps as Current_testing_dd over newOnlinePort_infoDD; uploadStatus keeps the result of
     * this upload.
     */
    public void New_online_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList NewOnlinePort_infoDD = tmpSrcTest.newOnlinePort_infoDD;
        if(NewOnlinePort_infoDD == null){
            return;
        }
        int list_size = NewOnlinePort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)NewOnlinePort_infoDD.get(i);
            String status = (String)NewOnlinePort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of New_online_dd()

    /**
     * Same steps as Current_testing_dd over newUnknownPort_infoDD; fewer than two entries means no
     * upload.
     */
    public void New_unknown_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest SrcTest)
    {
        FaPortStatesTest tmpSrcTest = (FaPortStatesTest)SrcTest;
        String testNo = info.substring(1,info.length());
        clear();
        String port_info = null;
        ArrayList NewUnknownPort_infoDD = tmpSrcTest.newUnknownPort_infoDD;
        if(NewUnknownPort_infoDD == null){
            return;
        }
        int list_size = NewUnknownPort_infoDD.size();
        if(list_size < 2)
            return;

        for(int i=0;i<list_size;i=i+2){
            String slotport = (String)NewUnknownPort_infoDD.get(i);
            String status = (String)NewUnknownPort_infoDD.get(i + 1);
            port_info = slotport+fieldSep+status;
            addLine(port_info);
        } // for loop
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus == false)
                return;
            return;
        }catch(Exception ex){
            logToErrorFile("Error","Exception while uploading");
        }

        return;
    } // End of New_unknown_dd()


    /**
     * Empty entry point; running this class directly does nothing.
     */
    public static void main(String args[])
    {
    }
}
