/*
 * Adds the stored detail lines for one program to the diagnosis output and then uploads them. The
 * test object is cast to MsSqlSessionStTest, and its ddhash is looked up by the info value, with a
 * leading "+" removed. Every non-empty line found is added, and the upload runs whether or not any
 * lines were found.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * DD for MsSqlSessionStTest
 * which extends EgTest_DD
 */
public class MsSqlSessionStTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	private MsSqlSessionStTest obj = null;
	
    /**
     * Constructor.
     * @param testName String denoting name of Dynamic Discovery.
     */
	public MsSqlSessionStTest_DD(String testName) {
		super(testName);
	}

    /**
     * Adds the detailed diagnosis lines collected by the test
     * and uploads them.
     */
	public void No_of_Process_dd(String methodName, String measureName,
			String targetHost, String reportingName, String portNo,
			String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
                      
           	try {
            	// If the test is of another type, the cast throws; the error is logged below and
            	// the upload is still attempted.
            	obj = (MsSqlSessionStTest)test;
                                                        
            	Hashtable ddhash = obj.ddhash;
            	int hash_size = 0;

            	if ( ddhash != null )
					hash_size = ddhash.size();
				
                if ( ddhash != null && hash_size > 0 ) {
            
            		String instname = new String(info);
            
                	// For example, "+AppA" is looked up as "AppA", which matches the program-name
                	// keys stored by the test.
                	if ( info.startsWith("+") ) 
                		instname = info.substring(1, info.length());
             
           			ArrayList list = (ArrayList) ddhash.get(instname);
                    
                    int while_size =0;
                    
                    if ( list != null )
                  		while_size = list.size();
                       
            		for ( int i = 0; i<while_size; i++ ) {
    
            			// Lines come straight from the test, already joined with its field
            			// separator, and are passed on unchanged.
            			String str = (String)list.get(i);
                    	  
                    	if ( str != null && str.length() > 0 )
                    		addLine(str);
                   	}   
 				}            
			} catch (Exception e) {
            	logToErrorFile("Error", "MsSqlSessionStTest_DD " + e.toString());
            	e.printStackTrace();
        	}

		// code to upload results
		try {
			// This runs even when the lookup failed or added no lines; its failures are logged and
			// not rethrown.
			uploadStatus = uploadResults(methodName, measureName,
					reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if (uploadStatus == true) {
				// Upload OK
			} else {
				// Upload is not OK
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	}

}
