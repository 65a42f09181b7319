import java.util.ArrayList;

public class AsAbapBatchTest_DD extends EgTest_DD
{
    
    boolean uploadStatus = false;

   /* Constructor
    */  
    public AsAbapBatchTest_DD(String testName){
    	super(testName);
    	System.out.println("AsAbapBatchTest_ex_DD  initialized");
    }

    public void NumberOfErrSessions_dd(
                    String methodName,           // Monitor Class Unique Identifier
                    String measureName,          // Monitor Class system UD name
                    String targetHost,             // Monitor SID
                    String reportingName,           // Dynamic Info Unique Identifier
                    String portNo,          // Dynamic Info system UD name
                    String siteName,   // Dynamic Info User UD name
                    String info,          // Dynamic Info type
                    String msmtHost,    // field separator value 1
                    String msmtTime,    // field separator value 2
                    String state,    // field separator value 3
                    EgTest test) 
    {

        try
        {
            String ddLine = null;
            // A non-batch test fails the cast, and the exception is only logged; the upload still
            // runs.
            AsAbapBatchTest test_ex = (AsAbapBatchTest) test;
            ArrayList errSessionsDD = test_ex.errSessionsDD;

		    // The early return skips the upload when there are no error sessions, so the check
		    // below it is always true.
		    if( (errSessionsDD == null) || (errSessionsDD.isEmpty()) || (errSessionsDD.size() < 1))
		        return; 
		                
            if( errSessionsDD != null && errSessionsDD.size() > 0 )
            {
            	String line = null;
            	for ( int i = 0; i < errSessionsDD.size(); i++)
            	{
            	    line = (String) errSessionsDD.get(i);
            	    // Empty or null lines are skipped so that no blank rows are sent.
            	    if( line != null && line.length() > 0  )
            	    {
            	    	System.out.println("DEBUG : Adding DD line " + line);
            	        addLine(line);
            	    }
            	} 
            }
            	
        }
        catch (Exception e)
        {
            logToErrorFile("Error", "AsAbapBatchTest_ex_DD :  " + e.toString() );
            e.printStackTrace();
        }

        // upload results
        try
        {
            uploadStatus = uploadResults(
                    methodName,                  // Monitor Class Unique Identifier
                    measureName,                 // Monitor Class system UD name
                    reportingName,                  // Dynamic Info Unique Identifier
                    portNo,                 // Dynamic Info system UD name
                    siteName,          // Dynamic Info User UD name
                    info,                 // Dynamic Info type
                    msmtHost,           // field separator value 1
                    msmtTime,           // field separator value 2
                    state);          // field separator value 3
            
            System.out.println("AsAbapBatchTest_ex_DD.NumberOfErrSessions_dd ->\tuploadStatus : " + uploadStatus);
            if( uploadStatus )
                return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }

    } // end of NumberOfErrSessions_dd()
    
}
