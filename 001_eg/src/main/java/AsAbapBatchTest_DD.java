import java.util.ArrayList;

public class AsAbapBatchTest_DD extends EgTest_DD
{
    
    boolean uploadStatus = false;

   /* Constructor
    */  
    public AsAbapBatchTest_DD(String log){
    	super(log);
    	System.out.println("AsAbapBatchTest_ex_DD  initialized");
    }

    public void NumberOfErrSessions_dd(
                    String mcKey,           // Monitor Class Unique Identifier
                    String mcName,          // Monitor Class system UD name
                    String sid,             // Monitor SID
                    String ddKey,           // Dynamic Info Unique Identifier
                    String ddName,          // Dynamic Info system UD name
                    String ddDescription,   // Dynamic Info User UD name
                    String ddType,          // Dynamic Info type
                    String ddSeparator1,    // field separator value 1
                    String ddSeparator2,    // field separator value 2
                    String ddSeparator3,    // field separator value 3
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
                    mcKey,                  // Monitor Class Unique Identifier
                    mcName,                 // Monitor Class system UD name
                    ddKey,                  // Dynamic Info Unique Identifier
                    ddName,                 // Dynamic Info system UD name
                    ddDescription,          // Dynamic Info User UD name
                    ddType,                 // Dynamic Info type
                    ddSeparator1,           // field separator value 1
                    ddSeparator2,           // field separator value 2
                    ddSeparator3);          // field separator value 3
            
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
