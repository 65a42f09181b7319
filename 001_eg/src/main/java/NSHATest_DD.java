/*
 * Turns the event lists that an NSHATest run has gathered into detailed-diagnosis output. A
 * handler casts the EgTest it is given to NSHATest, passes every entry of its own list, trimmed,
 * to addLine, and then calls uploadResults with the remaining call values. Copy and upload sit in
 * separate try blocks, so a failed copy is logged and the upload is still attempted. The lists are
 * read in place from the NSHATest fields when the handler runs, so it sees whatever that instance
 * holds then. The only state of its own is uploadStatus, which each call overwrites.
 */
import java.util.ArrayList;

/**
 * Detailed-diagnosis handlers for NSHATest. Each public method copies one event list from the
 * NSHATest instance into this test's output and then uploads it. Each method takes the same eleven
 * arguments, and targetHost is never read.
 */
public class NSHATest_DD extends EgTest_DD
{

    /**
     * Overwritten by every handler call, so it only ever holds the outcome of the most recent
     * upload, and it is false until the first upload returns.
     */
    boolean uploadStatus=false;

    /**
     * Only hands the test name to EgTest_DD; this class sets up no state of its own beyond
     * uploadStatus.
     */
    public NSHATest_DD(String testName)
    {
        super(testName);
    }

    /**
     * Copies NSHATest.dd_NSSysStopped in list order, one trimmed line per entry, and then uploads:
     * entries "  node2 down " and "node3 up" give the lines "node2 down" and "node3 up".
     */
    public void ns_system_stopped_dd(String methodName,	//0*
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
            NSHATest nsHaTestObj	= (NSHATest)egTest;
            ArrayList peerNodeInfo 	= nsHaTestObj.dd_NSSysStopped;
            // size() is never negative, so this test passes for any list and only a null field
            // skips the copy; an empty list simply adds no lines.
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                // The size is read once before the loop, so the loop covers the entries present at
                // that moment.
                int size=peerNodeInfo.size();
                for(int i=0;i<size;i++)
                {
                    // Each entry is cast to String; a non-String or null entry throws, which stops
                    // the copy at that entry while the lines already added stay in the output.
                    addLine(((String)peerNodeInfo.get(i)).trim());
                }
            }
        }
        catch(Exception e)
        {
            // Logs the full stack trace and falls through, so the upload below runs with whatever
            // lines were added before the failure.
            logToErrorFile("Error",EgInstallInfo.getStackTraceAsString(e));
        }
        // Kept apart from the copy so that a copy failure cannot prevent the upload.
        try
        {
            // targetHost is not passed on. The result is stored in uploadStatus, but nothing acts on
            // it.
            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                        info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            // Only a fixed message is logged here, without the exception's stack trace, unlike the
            // copy failure above.
            logToErrorFile("Error","Exception while uploading NSHATest_DD Test");
        }
    }

    /**
     * Same steps as ns_system_stopped_dd, but the lines come from NSHATest.dd_haFailed.
     */
    public void ha_propagation_failed_dd(String methodName,               //0*
                                     String measureName,    //1
                                     String targetHost,            //2*
                                     String reportingName,             //3*
                                     String portNo,             //4*
                                     String siteName,            //5*
                                     String info,               //6*
                                     String msmtHost,                 //7*
                                     String msmtTime,               //8*
                                     String state,              //9*
                                     EgTest egTest)              //10*
    {
        try
        {
            //extract the instance of varient class
            NSHATest nsHaTestObj        = (NSHATest)egTest;
            ArrayList peerNodeInfo      = nsHaTestObj.dd_haFailed;
            // As in the other handlers, only null skips the copy; an empty dd_haFailed still
            // reaches the upload with no lines.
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
            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                        info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            // Upload failures are logged with the same message in every handler, so the log alone
            // does not tell which handler failed.
            logToErrorFile("Error","Exception while uploading NSHATest_DD Test");
        }
    }

    /**
     * Same steps as the other handlers, reading NSHATest.dd_haSuccess.
     */
    public void ha_propagation_success_dd(String methodName,               //0*
                                     String measureName,    //1
                                     String targetHost,            //2*
                                     String reportingName,             //3*
                                     String portNo,             //4*
                                     String siteName,            //5*
                                     String info,               //6*
                                     String msmtHost,                 //7*
                                     String msmtTime,               //8*
                                     String state,              //9*
                                     EgTest egTest)              //10*
    {
        try
        {
            //extract the instance of varient class
            NSHATest nsHaTestObj        = (NSHATest)egTest;
            // The list is used in place rather than copied, so whatever NSHATest has put in it
            // before the size is read appears in the output.
            ArrayList peerNodeInfo      = nsHaTestObj.dd_haSuccess;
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
            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                        info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error","Exception while uploading NSHATest_DD Test");
        }
    }

    /**
     * Reads NSHATest.dd_haStateChanged; otherwise identical to the handlers above.
     */
    public void ha_state_change_dd(String methodName,               //0*
                                     String measureName,    //1
                                     String targetHost,            //2*
                                     String reportingName,             //3*
                                     String portNo,             //4*
                                     String siteName,            //5*
                                     String info,               //6*
                                     String msmtHost,                 //7*
                                     String msmtTime,               //8*
                                     String state,              //9*
                                     EgTest egTest)              //10*
    {
        try
        {
            //extract the instance of varient class
            NSHATest nsHaTestObj        = (NSHATest)egTest;
            ArrayList peerNodeInfo      = nsHaTestObj.dd_haStateChanged;
            if (peerNodeInfo!=null && peerNodeInfo.size()>=0)
            {
                int size=peerNodeInfo.size();
                for(int i=0;i<size;i++)
                {
                    // Trimming removes leading and trailing whitespace only; the inner spacing of
                    // the entry is kept as is.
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
            logToErrorFile("Error","Exception while uploading NSHATest_DD Test");
        }
    }


    /**
     * Reads NSHATest.dd_clusterStateChanged; otherwise identical to the handlers above.
     */
    public void cluster_state_change_dd(String methodName,               //0*
                                     String measureName,    //1
                                     String targetHost,            //2*
                                     String reportingName,             //3*
                                     String portNo,             //4*
                                     String siteName,            //5*
                                     String info,               //6*
                                     String msmtHost,                 //7*
                                     String msmtTime,               //8*
                                     String state,              //9*
                                     EgTest egTest)              //10*
    {
        try
        {
            //extract the instance of varient class
            NSHATest nsHaTestObj        = (NSHATest)egTest;
            ArrayList peerNodeInfo      = nsHaTestObj.dd_clusterStateChanged;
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
            // methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime
            // and state pass through unchanged, in the order they arrive.
            uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,
                                        info, msmtHost, msmtTime, state);
            if(uploadStatus);
        }
        catch(Exception e)
        {
            logToErrorFile("Error","Exception while uploading NSHATest_DD Test");
        }
    }
}
