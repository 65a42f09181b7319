/*
 * Serves detail rows for seven connection-count measures of OraRacConnTest. Each Total_*_count_dd
 * handler casts the passed EgTest to OraRacConnTest and picks one of its hashtables: active,
 * inactive, killed, cached, sniped, blocked or background. It looks up the row list for a key
 * taken from info, adds each non-null row with addLine, then calls uploadResults with the
 * remaining arguments. All handlers share the fields obj, key1 and uploadStatus, so a key stored
 * by one handler carries over to the next call. The lookup and the upload sit in separate try
 * blocks, so a failed lookup is logged and the upload is still attempted.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacConnTest_DD extends EgTest_DD {
    
    /**
     * Overwritten by every handler with the return value of uploadResults; an exception during
     * upload leaves the previous value in place.
     */
    boolean uploadStatus = false;
    /**
     * Set by each handler to the test it was given, replacing whatever an earlier handler stored.
     */
    private OraRacConnTest obj = null;
    /**
     * Lookup key into the test's hashtables, shared by all seven handlers. It starts empty and
     * changes only when info begins with "+", so a call whose info lacks the "+" reuses the key
     * stored by the previous call, whichever handler made it.
     */
    String key1 = "";
    
    public OraRacConnTest_DD(String testName) {
        super(testName);
    }
    
    /**
     * This handler reads activeDDHash. targetHost is never read, and test must be
     * an OraRacConnTest or the cast fails.
     */
    public void Total_active_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
        // Any exception in this block is logged and swallowed so the upload below still runs. That
        // includes a ClassCastException from the cast and a NullPointerException when info is null
        // and the table is non-empty.
        try{
            
            Hashtable ht = null;
            obj = (OraRacConnTest)test;
            
            ht = obj.activeDDHash;
            int size = 0;
            if(ht != null)
                size = ht.size();
            ArrayList<String> dataList = null;
            String data = null;
            // A null or empty table skips all row output; info is then never examined and key1
            // keeps its old value.
            if(ht != null && size > 0){
               
                if(info.startsWith("+"))
                {
                    // Drops only the leading marker, so info "+node1" gives key1 "node1".
                    key1 = info.substring(1);
                }
            
                // Each value is an ArrayList of row strings; a key with no entry yields null and
                // therefore zero rows.
                dataList = (ArrayList)ht.get(key1);
                
                int lenData = 0;
                if(dataList != null)
                    lenData = dataList.size();
                
                // Rows are passed to addLine in list order, and null entries are skipped rather
                // than written.
                for(int i=0;i<lenData;i++)
                {
                    data = dataList.get(i);
                    if(data != null)
                        addLine(data);
                    data = null;
                }
            }
            
        }
        catch(Exception e){
            logToErrorFile("Error","OraRacConnTest_DD "+e.toString());
            e.printStackTrace();
        }
        
        // Runs whether rows were found, absent or failed to load; info is passed on with its "+"
        // still attached.
        try{
            
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            
            if(uploadStatus)
            {
            }
        }
        catch(Exception e)
        {
            // The upload error is printed and logged but never rethrown, so the handler always
            // returns normally.
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }
    
    /**
     * Same two-step flow as Total_active_count_dd but reads inactiveDDHash; a key1 set here is
     * also seen by later handlers of any kind.
     */
    public void Total_inactive_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
        try{
            Hashtable ht = null;
            obj = (OraRacConnTest)test;
            
            ht = obj.inactiveDDHash;
            int size = 0;
            if(ht != null)
                size = ht.size();
            ArrayList<String> dataList = null;
            String data = null;
            if(ht != null && size > 0){
              
                if(info.startsWith("+"))
                {
                    key1 = info.substring(1);
                }
            
                dataList = (ArrayList)ht.get(key1);
                
                int lenData = 0;
                if(dataList != null)
                    lenData = dataList.size();
                
                for(int i=0;i<lenData;i++)
                {
                    data = dataList.get(i);
                    if(data != null)
                        addLine(data);
                    data = null;
                }
            }
            
        }
        catch(Exception e){
            logToErrorFile("Error","OraRacConnTest_DD "+e.toString());
            e.printStackTrace();
        }
        
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            
            if(uploadStatus)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }
    
    /**
     * Same two-step flow as Total_active_count_dd but reads killedDDHash; a missing "+" in info
     * reuses the key left by the previous call.
     */
    public void Total_killed_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
        try{
            Hashtable ht = null;
            obj = (OraRacConnTest)test;
            
            ht = obj.killedDDHash;
            int size = 0;
            if(ht != null)
                size = ht.size();
            ArrayList<String> dataList = null;
            String data = null;
            if(ht != null && size > 0){
             
                if(info.startsWith("+"))
                {
                    key1 = info.substring(1);
                }
            
                dataList = (ArrayList)ht.get(key1);
                
                int lenData = 0;
                if(dataList != null)
                    lenData = dataList.size();
                
                for(int i=0;i<lenData;i++)
                {
                    data = dataList.get(i);
                    if(data != null)
                        addLine(data);
                    data = null;
                }
            }
            
        }
        catch(Exception e){
            logToErrorFile("Error","OraRacConnTest_DD "+e.toString());
            e.printStackTrace();
        }
        
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            
            if(uploadStatus)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }
    
    /**
     * Same two-step flow as Total_active_count_dd but reads cachedDDHash; the upload step runs
     * even if the cast or lookup throws.
     */
    public void Total_cached_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
        try{
            Hashtable ht = null;
            obj = (OraRacConnTest)test;
            
            ht = obj.cachedDDHash;
            int size = 0;
            if(ht != null)
                size = ht.size();
            ArrayList<String> dataList = null;
            String data = null;
            if(ht != null && size > 0){
                
                if(info.startsWith("+"))
                {
                    key1 = info.substring(1);
                }
            
                dataList = (ArrayList)ht.get(key1);
                
                int lenData = 0;
                if(dataList != null)
                    lenData = dataList.size();
                
                for(int i=0;i<lenData;i++)
                {
                    data = dataList.get(i);
                    if(data != null)
                        addLine(data);
                    data = null;
                }
            }
            
        }
        catch(Exception e){
            logToErrorFile("Error","OraRacConnTest_DD "+e.toString());
            e.printStackTrace();
        }
        
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            
            if(uploadStatus)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }
    
    /**
     * Same two-step flow as Total_active_count_dd but reads snipedDDHash; an absent key produces
     * no rows but still uploads.
     */
    public void Total_sniped_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
        try{
            Hashtable ht = null;
            obj = (OraRacConnTest)test;
            
            ht = obj.snipedDDHash;
            int size = 0;
            if(ht != null)
                size = ht.size();
            ArrayList<String> dataList = null;
            String data = null;
            if(ht != null && size > 0){
                
                if(info.startsWith("+"))
                {
                    key1 = info.substring(1);
                }
            
                dataList = (ArrayList)ht.get(key1);
                
                int lenData = 0;
                if(dataList != null)
                    lenData = dataList.size();
                
                for(int i=0;i<lenData;i++)
                {
                    data = dataList.get(i);
                    if(data != null)
                        addLine(data);
                    data = null;
                }
            }
            
        }
        catch(Exception e){
            logToErrorFile("Error","OraRacConnTest_DD "+e.toString());
            e.printStackTrace();
        }
        
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            
            if(uploadStatus)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }
    
    /**
     * Same two-step flow as Total_active_count_dd but reads blockedDDHash; key1 is shared with
     * every other handler.
     */
    public void Total_blocked_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
        try{
            Hashtable ht = null;
            obj = (OraRacConnTest)test;
            
            ht = obj.blockedDDHash;
            int size = 0;
            if(ht != null)
                size = ht.size();
            ArrayList<String> dataList = null;
            String data = null;
            if(ht != null && size > 0){
               
                if(info.startsWith("+"))
                {
                    key1 = info.substring(1);
                }
            
                dataList = (ArrayList)ht.get(key1);
                
                int lenData = 0;
                if(dataList != null)
                    lenData = dataList.size();
                
                for(int i=0;i<lenData;i++)
                {
                    data = dataList.get(i);
                    if(data != null)
                        addLine(data);
                    data = null;
                }
            }
            
        }
        catch(Exception e){
            logToErrorFile("Error","OraRacConnTest_DD "+e.toString());
            e.printStackTrace();
        }
        
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            
            if(uploadStatus)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }
    
    /**
     * Same two-step flow as Total_active_count_dd but reads backgroundDDHash; an empty or null
     * table skips the info check entirely.
     */
    public void Total_background_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
        try{
            Hashtable ht = null;
            obj = (OraRacConnTest)test;
            
            ht = obj.backgroundDDHash;
            int size = 0;
            if(ht != null)
                size = ht.size();
            ArrayList<String> dataList = null;
            String data = null;
            if(ht != null && size > 0){
               
                if(info.startsWith("+"))
                {
                    key1 = info.substring(1);
                }
            
                dataList = (ArrayList)ht.get(key1);
                
                int lenData = 0;
                if(dataList != null)
                    lenData = dataList.size();
                
                for(int i=0;i<lenData;i++)
                {
                    data = dataList.get(i);
                    if(data != null)
                        addLine(data);
                    data = null;
                }
            }
            
        }
        catch(Exception e){
            logToErrorFile("Error","OraRacConnTest_DD "+e.toString());
            e.printStackTrace();
        }
        
        try{
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            
            if(uploadStatus)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }
}
