/*
 * Adds the stored detail lines for one measure row of RZDUserInfoTest, found by user key in that
 * test's ddHash, and then uploads the result through the base class.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RZDUserInfoTest_DD extends EgTest_DD{

    boolean uploadStatus = false;
    private RZDUserInfoTest obj = null;
    
    public RZDUserInfoTest_DD(String testName){
        super(testName);
    }
    
		    public void Radio_type_dd(String methodName,
					    			String measureName,
								    String targetHost,   
								    String reportingName, 
								    String portNo,
								    String siteName,
								    String info,
								    String msmtHost,
								    String msmtTime,
								    String state,
									EgTest obj){
        try{
        	// obj must be an RZDUserInfoTest; any other type throws here, is caught and logged,
        	// and the upload still runs.
        	this.obj=(RZDUserInfoTest)obj;
            Hashtable ddHash = this.obj.ddHash;
            String ins = "";
   		 // E.g. info "+alice" gives the key "alice"; without a leading plus the key stays empty,
   		 // so normally no line matches.
   		 if(info.startsWith("+"))
   		    ins=info.substring(1, info.length());
   	 		
            if (ddHash!=null && ddHash.size()>0)
            {
                
               
                ArrayList colHash = (ArrayList) ddHash.get(ins);
                if(colHash!=null && colHash.size()>0){
                    for(int i=0;i<colHash.size();i++){
                        addLine((String) colHash.get(i));
                    }
                }
            }
            
        }
        catch(Exception e){
            logToErrorFile("Error"," ruckusUserinfo_ex_DD "+e.toString());
            e.printStackTrace();
        }
        // Kept in its own try so the upload runs even when the lookup above failed.
        try{
        	uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus){
            }else{
            }
        }
        catch(Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }

}
