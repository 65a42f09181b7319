/*
 * Uploads the drill-down lines for one lock-mode measure, reading them from the ddHash of the
 * PgLockTest instance it is passed. The mode key is info minus its first character; a missing
 * table or key ends the call with no upload.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class PgLockTest_DD extends EgTest_DD {
    boolean uploadStatus=false;
    private PgLockTest lock = null;
    
    public PgLockTest_DD(String t) {
        super(t);
    }
    
    public void Number_of_lock_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,String msmtHost, String msmtTime, String state, EgTest ss) {
       
        try {
            
            lock = (PgLockTest) ss;
            String ObjName =info.substring(1,info.length());
            Hashtable dataHash =lock.ddHash;
            if(dataHash == null)
            {
                return;
            }
            // The key must match a blocking mode exactly as PgLockTest stored it.
            ArrayList listofStatus= (ArrayList)dataHash.get(ObjName);
			if(listofStatus == null){
				return;
			}
           for(int i=0;i<listofStatus.size();i++){
                String values = (String)listofStatus.get(i);
                System.out.println("[PgLockTest].Number_of_lock_dd() addLine value ==> "+values);
                if(values!=null){
					// Every non-null line is queued before uploadResults is called once for the
					// whole list.
					addLine(values);
				}
            }
            
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName,info,msmtHost, msmtTime,state);
           
            if(uploadStatus) {
				return;
			}
            
        } catch (Exception e) {
           
            // Failures, including a test that is not a PgLockTest, are logged and not rethrown.
            logToErrorFile("[PgLockTest].Number_of_lock_dd()","Exception while uploading " +e.toString());
            return;
        }
    }
  
  
}
