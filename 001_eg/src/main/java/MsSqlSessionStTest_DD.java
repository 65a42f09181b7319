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
     * @param ddname String denoting name of Dynamic Discovery.
     */
	public MsSqlSessionStTest_DD(String ddname) {
		super(ddname);
	}

    /**
     * Adds the detailed diagnosis lines collected by the test
     * and uploads them.
     */
	public void No_of_Process_dd(String dd_name, String dd_format,
			String dd_unit, String dd_parent, String dd_type,
			String dd_title, String dd_filter, String dd_childof, String dd_dep_on, String dd_dbname, EgTest test) {
                      
           	try {
            	// The test must be a MsSqlSessionStTest. Any other type throws here and is caught
            	// and logged.
            	obj = (MsSqlSessionStTest)test;
                                                        
            	Hashtable ddhash = obj.ddhash;
            	int hash_size = 0;

            	// When the test has no data, or no entry for this program, no lines are added, but
            	// the upload below still runs.
            	if ( ddhash != null )
					hash_size = ddhash.size();
				
                if ( ddhash != null && hash_size > 0 ) {
            
            		String instname = new String(dd_filter);
            
                	// A leading "+" on the filter is stripped to get the program name used as the
                	// ddhash key.
                	if ( dd_filter.startsWith("+") ) 
                		instname = dd_filter.substring(1, dd_filter.length());
             
           			ArrayList list = (ArrayList) ddhash.get(instname);
                    
                    int while_size =0;
                    
                    if ( list != null )
                  		while_size = list.size();
                       
            		for ( int i = 0; i<while_size; i++ ) {
    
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
			// The upload runs even if adding lines failed, and its result is kept only in
			// uploadStatus.
			uploadStatus = uploadResults(dd_name, dd_format,
					dd_parent, dd_type, dd_title, dd_filter, dd_childof, dd_dep_on, dd_dbname);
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
