/*
 * Adds the drill-down lines gathered by BobiWACSvrTest to the results for two of its measures,
 * health state and connectors failed at startup, and uploads them. Each handler reads the matching
 * public table of the test object passed in, looks up the server named in info, adds every stored
 * line with addLine, and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BobiWACSvrTest_DD extends EgTest_DD
{
    /**
     * Holds the result of the last uploadResults call.
     */
    boolean         uploadStatus  = false;
    /**
     * Replaced by the test's own table at the start of each healthState_dd call.
     */
    Hashtable wacServerHealthStHT = new Hashtable();
    Hashtable wacServerConnectorsHT = new Hashtable();

    // constructor
    public BobiWACSvrTest_DD(String testName)
    {
        super(testName);

    } // end of constructor


     //for measure 1 : Health State
    public void healthState_dd(String methodName, String measureName,
                    String targetHost, String reportingName,
                    String portNo, String siteName,
                    String info, String msmtHost,
                    String msmtTime, String state,
                    EgTest egTest)

    {
        try
        {
            // egTest must be a BobiWACSvrTest; any other type throws ClassCastException, which the
            // catch below prints before the upload is still attempted.
            wacServerHealthStHT =((BobiWACSvrTest)egTest).wacServerHealthStHT;
            ArrayList stateStringArrayList;
            String serverName="";
            // info is expected as "+" followed by the server name, so "+srv1" gives "srv1";
            // without the "+", the lookup uses an empty name.
            if(info.startsWith("+")){
                serverName=info.substring(1,info.length());
            }
            stateStringArrayList = (ArrayList)wacServerHealthStHT.get(serverName);
            // With no stored lines for the server, the method returns here and uploadResults is
            // not called.
            if(stateStringArrayList == null || stateStringArrayList.size() < 1){
                return;
            }
            for (int i = 0; i < stateStringArrayList.size(); i++)
            {
            // Lines are added in the order the test stored them.
            addLine((String)stateStringArrayList.get(i));
            }

        }
        catch(Exception exe)
        {
        System.out.println("Exception in "+this.getClass().getName()+" :"+exe.toString());
        exe.printStackTrace();
        }
        try
        {
            // Also reached after an exception in the block above.
            uploadStatus = uploadResults(methodName, measureName, reportingName,portNo,siteName, info, msmtHost,msmtTime, state);
            if (uploadStatus) {
                return;
            }else{
                return;
            }
        }
        catch(Exception exe)
        {
            logToErrorFile("Error","Exception while uploading "+this.getClass().getName());
            return;
        }
    }

 //for measure 5 : WACS Connectors Failed at Startup
    public void isConnectorNotFailed_dd(String methodName, String measureName,
                    String targetHost, String reportingName,
                    String portNo, String siteName,
                    String info, String msmtHost,
                    String msmtTime, String state,
                    EgTest egTest)
    {
        try
        {
        // Same lookup as healthState_dd, but on the table filled when the failed-connector value
        // is 0.
        wacServerConnectorsHT =((BobiWACSvrTest)egTest).wacServerConnectorsHT;
        ArrayList stateStringArrayList;
        String serverName="";
        if(info.startsWith("+")){
            serverName=info.substring(1,info.length());
        }
        stateStringArrayList = (ArrayList)wacServerConnectorsHT.get(serverName);
        // Returns without uploading when the server has no stored lines.
        if(stateStringArrayList == null || stateStringArrayList.size() < 1){
            return;
        }
        for (int i = 0; i < stateStringArrayList.size(); i++)
        {
            addLine((String)stateStringArrayList.get(i));
        }

        }catch(Exception exe){
            System.out.println("Exception in "+this.getClass().getName()+" :"+exe.toString());
            exe.printStackTrace();
        }
        try
        {
            uploadStatus = uploadResults(methodName, measureName, reportingName,portNo,siteName, info, msmtHost,msmtTime, state);
            if (uploadStatus) {
                return;
            }else{
                return;
            }
        }
        catch(Exception exe)
        {
            logToErrorFile("Error","Exception while uploading "+this.getClass().getName());
            return;
        }
    }
}
