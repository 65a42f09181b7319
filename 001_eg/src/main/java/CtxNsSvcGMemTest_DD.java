/*
 * Writes the detail line for one service-group member from the data the last CtxNsSvcGMemTest run
 * left in its ddHash, then uploads it. Server_state_dd strips a leading "+" from the instance name
 * to find the member's eight values. It turns nulls into placeholders and joins the fields with
 * fieldSep. The three connection fields are appended only when the test's is621Mgr flag is false.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSvcGMemTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    /**
     * Holds the test instance from the latest call, cast from the EgTest argument each time.
     */
    private CtxNsSvcGMemTest obj = null;

    public CtxNsSvcGMemTest_DD(String args)
    {
        super(args);
    }

    public void Server_state_dd(String reportTs, String rawTs, String component, String type, String parameter,
                    String reporting_name, String instance_name, String instanceType, String instanceId, String app, EgTest egTest )
    {
        try
        {
            obj = (CtxNsSvcGMemTest)egTest;
            Hashtable ddHash  = obj.ddHash; 
            // With no detail data, the method returns before uploadResults, so nothing is
            // uploaded.
            if ( ddHash == null || ddHash.size() == 0 )
                return;

            String serverName = instance_name;
            // Instance names may carry a leading '+'; for example, "+web:srv1" is looked up as
            // "web:srv1".
            if (serverName.startsWith("+"))
            {
                serverName = serverName.substring(1,instance_name.length());
            }

            ArrayList ddValueList = (ArrayList)ddHash.get(serverName);
            // An unknown member adds no line, but the upload below still runs.
            if ( ddValueList != null && ddValueList.size() >= 8 ) 
            {
            String  autoscalestate        = (String)  ddValueList.get(0);
            String  autoscaleaction       = (String)  ddValueList.get(1);
            Integer weight                = (Integer) ddValueList.get(2);
            String  state                 = (String)  ddValueList.get(3);
            Integer svrState              = (Integer) ddValueList.get(4);
            Long    activeServiceConnCount  = (Long)  ddValueList.get(5);
            Long    surgeCount            = (Long)    ddValueList.get(6);
            Long    initialConnectionCount  = (Long)    ddValueList.get(7);

            autoscalestate = (autoscalestate == null)?"-":autoscalestate;
            autoscaleaction = (autoscaleaction == null)?"-":autoscaleaction;
            String weightStr = "-";
            if ( weight != null )
                weightStr = weight.intValue() + "";
            state = (state == null)?"-":state;
            // Unlike the other fields, a missing runtime state becomes an empty string rather than
            // "-".
            String svrStateStr = "";
            if ( svrState != null )
                svrStateStr = svrState.intValue() + "";

						String activeServiceConnCountStr = "-";
						if ( activeServiceConnCount  != null )
            	activeServiceConnCountStr = activeServiceConnCount.longValue() + "";

						String surgeCountStr = "-";
            if ( surgeCount  != null )
            	surgeCountStr = surgeCount.longValue() + "";
 
						String initialConnectionCountStr = "-";
            if ( initialConnectionCount  != null )
            	initialConnectionCountStr = initialConnectionCount.longValue() + "";
 
            // The line always has five fields, and eight when is621Mgr is false, that is, when the
            // manager is newer than 6.2.1.
            String line = autoscalestate + fieldSep +
                              autoscaleaction + fieldSep +
                              weightStr + fieldSep +
                              state + fieldSep +
                              svrStateStr;
            if( !obj.is621Mgr )
            line += fieldSep + activeServiceConnCountStr +
                              fieldSep + surgeCountStr + 
                              fieldSep + initialConnectionCountStr;

            addLine(line);
            }
        }
        catch ( Exception e )
        {
            logToErrorFile( "Error"," CtxNsSvcGMemTest_DD " + e.toString() );
            e.printStackTrace();
        }
        // The upload runs even when building the line failed, since the first block only logs its
        // exception.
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
