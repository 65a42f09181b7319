import java.util.Hashtable;

/**
 * Detailed-diagnosis writer for CtxNsSvcGroupTest: the only detail sent is the service type of the
 * group.
 */
public class CtxNsSvcGroupTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private CtxNsSvcGroupTest obj = null;

    public CtxNsSvcGroupTest_DD(String args)
    {
        super(args);
    }

    /**
     * Returns before uploading when the test has no service types, unlike the upload after a
     * failed lookup.
     */
    public void Server_state_dd(String reportTs, String rawTs, String component, String type, String parameter,
                    String reporting_name, String instance_name, String instanceType, String instanceId, String app, EgTest egTest )
    {
        try
        {
            obj = (CtxNsSvcGroupTest)egTest;
            Hashtable ddHash  = obj.ddHash; 
            if ( ddHash == null || ddHash.size() == 0 )
                return;

            String serverName = instance_name;
            if (serverName.startsWith("+"))
            {
                serverName = serverName.substring(1,instance_name.length());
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
          uploadStatus = uploadResults(reportTs, rawTs, type, parameter, reporting_name, instance_name, instanceType, instanceId, app );   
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
