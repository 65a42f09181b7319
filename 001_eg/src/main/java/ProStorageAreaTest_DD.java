/*
 * Supplies the detail lines for a storage area measure. It takes the area name from info, looks up
 * that area's lines in the ddHash of the ProStorageAreaTest passed as ptr, adds each line with
 * addLine and then calls uploadResults. Lines appear only after that test's computeMeasures has
 * filled ddHash.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ProStorageAreaTest_DD extends EgTest_DD {

        boolean uploadStatus = false;
		private ProStorageAreaTest obj = null;
		
        public ProStorageAreaTest_DD( String testName ){
        
        super( testName );
        
        }
        /**
         * Only an info string starting with + yields an area name, e.g. "+Data" gives the key
         * "Data"; any other info finds no area lines. Upload is still attempted after a lookup
         * failure, since the exception is caught first.
         */
        public void Total_area_size_dd(String methodName,
                String measureName,
                String targetHost,
                String reportingName,
                String portNo,
                String siteName,
                String info,
                String msmtHost, String msmtTime, String state, EgTest ptr){
                        
        	try{
                // ptr must be a ProStorageAreaTest; otherwise the cast throws, the error is logged
                // below, and no lines are added.
                obj = (ProStorageAreaTest)ptr;
                
                Hashtable table = obj.ddHash;
                String tempKey = "";
                if(info.startsWith("+"))
                        tempKey = info.substring(1,info.length());
                
                if(table != null && table.size()>0){
                ArrayList ddList = (ArrayList)table.get(tempKey);
                if(ddList != null && ddList.size() > 0 ){
                	for(int a=0;a<ddList.size();a++){
                		String ddStr = (String)ddList.get(a);
                		addLine(ddStr);
                	}
                }
                
                }
        	} catch (Exception ex) {
                logToErrorFile("Error"," MongoDbUptimTest_ex_dd "+ ex.toString());
                ex.printStackTrace();
        	}
                
                // Runs even when no lines were added; a failure here is only logged.
                try{
                uploadStatus = uploadResults( methodName, measureName,
                                        reportingName,portNo, siteName, info,
                                        msmtHost, msmtTime, state);
                if(uploadStatus);
                
                }catch(Exception e){
                        e.printStackTrace();
                        logToErrorFile("Error","Exception while uploading");
                }
        }
        
}
