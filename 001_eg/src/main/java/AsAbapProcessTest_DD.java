/*
 * Detail display for the process measures: it casts the test to AsAbapProcessTest, strips the
 * leading "+" from info to get the process description, and adds that process's ddHash line, then
 * uploads the results. An info without "+" leaves the key empty. A lookup failure is logged and
 * the upload still runs; an upload failure is only logged.
 */
import java.util.Hashtable;

/**
 * Detail Display Class for Process Table
 * 
 */

public class AsAbapProcessTest_DD extends EgTest_DD{

   private AsAbapProcessTest obj = null;
   boolean uploadStatus = false;
   
    public AsAbapProcessTest_DD (String testName) {
        
        super(testName);
    }    
    public void Display_Status_dd (String methodName , String measureName, String targetHost,String reportingName, String portNo ,
                                    String siteName , String info , String msmtHost , String msmtTime , String state, EgTest egTest)
    { 
      try {
        
        obj =(AsAbapProcessTest)egTest;
         
         String key = "";

         // For example "+Dispatcher" becomes "Dispatcher", the description key under which
         // AsAbapProcessTest stored the detail line.
         if (info.startsWith("+"))
            key = info.substring(1, info.length());

        Hashtable ddHash = obj.ddHash;
        // An empty table means every process was GREEN or freeTest ran, so no line is added and no
        // upload happens.
        if (ddHash.size()==0)
        {
            return;
        }
        if (ddHash.size()!=0) {
               addLine((String)ddHash.get(key));
        }
        } catch (Exception e) {
              logToErrorFile("Error","AsabapProcessTest_DD "+e.toString());
        }
        try {
            uploadStatus = uploadResults (methodName ,  measureName,  reportingName,  portNo ,
                                    siteName ,  info ,  msmtHost ,  msmtTime ,  state);
            
           System.out.println("Upload status :: "+uploadStatus);
        if (uploadStatus == true) {
            return;
        }
        return;
    } catch (Exception e) {
      logToErrorFile("Error","Exception while uploading");
      return;
    }
  }

}
