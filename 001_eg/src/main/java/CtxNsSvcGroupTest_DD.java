/*
 * Adds the service type that the last CtxNsSvcGroupTest run stored for a group as the detail line,
 * then uploads it. The group is found by the info argument with any leading "+" removed. An empty
 * ddHash returns before uploading, while an unknown group still uploads with no line added.
 */
import java.util.Hashtable;

public class CtxNsSvcGroupTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private CtxNsSvcGroupTest obj = null;

    public CtxNsSvcGroupTest_DD(String args)
    {
        super(args);
    }

    public void Server_state_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,
                    String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest )
    {
        try
        {
            // An EgTest argument of any other type throws ClassCastException, which is logged, and
            // the upload below still runs.
            obj = (CtxNsSvcGroupTest)egTest;
            Hashtable ddHash  = obj.ddHash; 
            if ( ddHash == null || ddHash.size() == 0 )
                return;

            String serverName = info;
            if (serverName.startsWith("+"))
            {
                serverName = serverName.substring(1,info.length());
            }

            String serviceType = (String)ddHash.get(serverName);
            if ( serviceType != null )
                addLine(serviceType);
        }
        catch ( Exception e )
        {
            logToErrorFile( "Error"," CtxNsSvcGroupTest_DD " + e.toString() );
            e.printStackTrace();
        }
        try
        {
          uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );   
          if ( uploadStatus == true )
                return;
        }
        catch ( Exception e )
        {
           e.printStackTrace();
           logToErrorFile( "Error","Exception while uploading" );
        }
    }
}
