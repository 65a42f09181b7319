/*
 * Produces detailed-diagnosis lines for the NIC events that NSIntrTest files by keyword. Each
 * handler casts the EgTest argument to NSIntrTest, reads one of its nine event lists in place,
 * adds each entry as a trimmed line, and then uploads with the other call values. Copy and upload
 * are guarded separately, so a copy failure is logged and the upload still happens. The lists hold
 * every event since NSIntrTest last ran freeTest, so the lines shown are whatever the list holds
 * at the moment the handler runs. uploadStatus is shared by all handlers and overwritten by each.
 */
import java.util.ArrayList;

/**
 * Detailed-diagnosis handlers for NSIntrTest. Each public method writes the text of one event list
 * from the NSIntrTest instance as lines, trimming each one, and then uploads them. targetHost is
 * never read.
 */
public class NSIntrTest_DD extends EgTest_DD
{

    /**
     * Outcome of the most recent upload from any handler; false until one returns.
     */
    boolean uploadStatus=false;

    /**
     * Only passes the test name to EgTest_DD.
     */
    public NSIntrTest_DD(String testName)
    {
        super(testName);
    }

    /**
     * Lists the text that NSIntrTest stored after each NICSTOP keyword; the trim drops the leading
     * space that its substring leaves, so " eth0 down" becomes "eth0 down".
     */
    public void ni_stop_event_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.nicStopEvent;
            // The size check holds for any list, so only a null field skips the loop; an empty
            // list gives an upload with no lines.
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    // A null or non-String entry throws and ends the copy at that entry; lines
                    // already added remain and are still uploaded.
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            // The stack trace is logged, and control moves on to the upload regardless.
            logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {

            // targetHost is dropped. The result is stored in uploadStatus, but nothing acts on it.
            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            // Only a fixed message is logged, so the cause of an upload failure is not recorded.
            logToErrorFile("Error","Exception while uploading NSIntrTest_DD Test");
        }
    }

    /**
     * Lists the text stored after each NICSTART keyword, taken from nicStartEvent, by the same
     * steps as ni_stop_event_dd.
     */
    public void ni_start_event_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.nicStartEvent;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                // The size is read once, so the loop covers the entries present when it starts.
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {

            // Sends the same nine call values as every other handler; only the added lines differ
            // between them.
            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error",	"Exception while uploading NSIntrTest_DD Test");
        }
    }

    /**
     * Lists the entries of nicHungStateEvent, which NSIntrTest fills from lines containing
     * NICHANG.
     */
    public void ni_hung_state_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.nicHungStateEvent;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    // A hang entry that was only whitespace after NICHANG becomes an empty line
                    // rather than being skipped.
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {

            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error",	"Exception while uploading NSIntrTest_DD Test");
        }
    }

    /**
     * Lists nicResetEvent, filled from lines containing NICRESET; NSIntrTest files a line there
     * only if none of NICSTOP, NICSTART or NICHANG matched it first.
     */
    public void ni_restet_event_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.nicResetEvent;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    // Each added line is one NICRESET occurrence, so the number of lines equals
                    // the reset count NSIntrTest reported, provided the list has not changed
                    // since.
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {

            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error",	"Exception while uploading NSIntrTest_DD Test");
        }
    }

    /**
     * Lists interfaceFromChannel, which NSIntrTest fills from lines containing NICMIGRATE.
     */
    public void intr_chnl_evnt_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.interfaceFromChannel;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    // The text after NICMIGRATE is written as is apart from trimming; this class
                    // does not parse it further.
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {

            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error",	"Exception while uploading NSIntrTest_DD Test");
        }
    }

    /**
     * Lists interfaceThroughput, filled from lines containing NICLOW_THROUGHPUT; it is a different
     * list from nicThroughput, which nic_throput_dd reads.
     */
    public void intr_throput_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.interfaceThroughput;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    // Low-throughput entries are written one per line in filing order; nothing
                    // here filters or deduplicates them, so repeated log lines give repeated
                    // detail lines.
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {
            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error",	"Exception while uploading NSIntrTest_DD Test");
        }
    }

    /**
     * Lists nicThroughput, which NSIntrTest fills from lines containing NICNORMAL_THROUPUT.
     */
    public void nic_throput_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.nicThroughput;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    // If NSIntrTest.freeTest has replaced the list before this runs, the new list
                    // is empty and only the upload goes out.
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error", EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {

            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error",	"Exception while uploading NSIntrTest_DD Test");
        }
    }

    /**
     * Lists interfacePoweredON, filled from lines containing NICPOWERON.
     */
    public void intr_power_on_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.interfacePoweredON;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    // Entries are added in the order NSIntrTest filed them, which is the order of
                    // the log lines it read.
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {

            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error",	"Exception while uploading NSIntrTest_DD Test");
        }
    }

    /**
     * Lists interfacePoweredOFF, filled from lines containing NICPOWEROFF; NICPOWERON is tested
     * before it in NSIntrTest, so a line holding both lands in interfacePoweredON instead.
     */
    public void intr_power_off_dd(String methodName,	//0*
                                     String measureName,	//1
                                     String targetHost,	//2*
                                     String reportingName,	//3*
                                     String portNo,	//4*
                                     String siteName,	//5*
                                     String info,	//6*
                                     String msmtHost,	//7*
                                     String msmtTime,	//8*
                                     String state,	//9*
                                     EgTest egTest)	//10*
    {
        try
        {
            //extract the instance of varient class
            NSIntrTest nsIntrTestObj=(NSIntrTest)egTest;
            ArrayList peerNodeInfo = nsIntrTestObj.interfacePoweredOFF;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();

                for(int i=0;i<size;i++)
                {
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
        }
        try
        {

            // Every argument except targetHost and egTest passes through unchanged and in arrival
            // order.
            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                    info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            // This message is the same in all nine handlers, so it does not tell which event list
            // was being uploaded.
            logToErrorFile("Error",	"Exception while uploading NSIntrTest_DD Test");
        }
    }
}
