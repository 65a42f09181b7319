import java.util.Hashtable;

/**
 * SapWasEnqRepTest_DD.java 
 *
 */
public class SapWasEnqRepTest_DD extends EgTest_DD {
    
    // result of the last upload
    boolean uploadStatus = false;
    
    public SapWasEnqRepTest_DD (String testName) {
        super(testName);
    }
    
    public void doCommonDD (String measureName, String customerName, String instanceName, 
            String measureDesc,
            String reportingName, String timeStamp, String batchReportingName, 
            String guid, 
            String entityName , String entityType, String measureClass, 
            EgTest obj) {
        
        try {
            SapWasEnqRepTest test = (SapWasEnqRepTest)obj;
            
            String ddValue = null;
            Hashtable tbl = null;
            
            // the instance key is passed in this argument
            String instance = guid;
            // check whether instance name starts with "+" and if it has
            if(instance.startsWith("+")) {
                instance = instance.substring(1);
            }
          
            // get the table that contains the DD values from the main table
            tbl = (Hashtable)test.ddTbl.get(instance);
            
            System.out.println("SapWasEnqRepTest_DD : DD table for instance " + instance + " is " + tbl);
            
            // just check if we got the table or not and then proceed
            if(tbl == null) {
                return;
            }
            
            // now we'll have a table containing measure - ddValue pairs
            ddValue = (String)tbl.get(measureName);
            
            System.out.println("DEBUG : SapWasEnqRepTest_DD >> " + measureName + " :  DD = " + ddValue);
            
            // add the DD value
            addLine(ddValue);
        } catch (Exception e) {
            System.out.println("Error SapWasEnqRepTest_DD " + measureName + " : " + e.toString());
            logToErrorFile("Error", "SapWasEnqRepTest_DD " + measureName + " : " + e.toString());
            e.printStackTrace();
        }
        
        // upload results
        try {
            // the upload status is ignored
            uploadStatus = uploadResults(customerName, instanceName, reportingName, timeStamp, batchReportingName, guid, entityName, entityType, measureClass);
            
            System.out.println("Upload status :: " + measureName + " : " + uploadStatus);
            
            if(uploadStatus) {
                return;
            }
            return;
        } catch (Exception e) {
            
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
            
            System.out.println("Error : Exception while uploading : " + measureName);
            return;
        }
    }
    

    // the methods that will be called for the individual measures
    public void isEnabled_dd (String methodName, String measureName, String targetHost, 
            String reportingName, String portNo, String siteName, 
            String info, 
            String msmtHost , String msmtTime, String state, 
            EgTest obj) {
        
        SapWasEnqRepTest test = (SapWasEnqRepTest)obj;
        doCommonDD(test.enabled, methodName, measureName, targetHost,
            reportingName, portNo, siteName, info,  msmtHost,
            msmtTime,  state,  obj);
    }
    
    public void isActive_dd (String methodName, String measureName, String targetHost, 
        String reportingName, String portNo, String siteName, 
        String info, 
        String msmtHost , String msmtTime, String state, 
        EgTest obj) {

        SapWasEnqRepTest test = (SapWasEnqRepTest)obj;
        doCommonDD(test.active, methodName, measureName, targetHost,
        reportingName, portNo, siteName, info,  msmtHost,
        msmtTime,  state,  obj);
    }
    
    public void isConfigured_dd (String methodName, String measureName, String targetHost, 
        String reportingName, String portNo, String siteName, 
        String info, 
        String msmtHost , String msmtTime, String state, 
        EgTest obj) {

        SapWasEnqRepTest test = (SapWasEnqRepTest)obj;
        doCommonDD(test.configured, methodName, measureName, targetHost,
        reportingName, portNo, siteName, info,  msmtHost,
        msmtTime,  state,  obj);
    }
    
    
} // end of the class
