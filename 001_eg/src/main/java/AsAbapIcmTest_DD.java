/*
 * Adds one DD line for each inactive service collected by an AsAbapIcmTest, then uploads the
 * results for the given measure. The test object passed in as t is cast to AsAbapIcmTest, and its
 * inactive-service list is read through getInactiveServiceDDList. Collecting lines and uploading
 * sit in separate try blocks, so an exception while collecting is logged and the upload is still
 * attempted.
 */
import java.util.ArrayList;

/**
* DD manager for the AsAbapIcmTest test
*/

public class AsAbapIcmTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;	
	private AsAbapIcmTest obj = null;	
	
	public AsAbapIcmTest_DD( String testName)
	{
		super( testName);
		System.out.println("AsAbapIcmTest initialized");
	
	}
		
		/**
		*----------------------------------------------------------------------------
		*				Method Prepare DD for the test cases
		*----------------------------------------------------------------------------
		*/	
	public void InactiveServices_dd(
			String methodName
			, String measureName
			, String targetHost
			, String reportingName
			, String portNo
			, String siteName
			, String info
			, String msmtHost
			, String msmtTime
			, String state
			, EgTest t
			)
	{
		try { 
			String ddline=null;
			// The cast needs t to be an AsAbapIcmTest; a ClassCastException lands in the first
			// catch, and the upload below still runs.
			obj = (AsAbapIcmTest)t;
			
			ArrayList inActiveServicesList=obj.getInactiveServiceDDList();
			
			// A null or empty list returns at once, so nothing is uploaded in that case.
			if ( inActiveServicesList == null || inActiveServicesList.isEmpty() || inActiveServicesList.size()==0 ) return;
			
			if ( inActiveServicesList !=null && inActiveServicesList.size() > 0 ) {
				String serviceDDline=null;
				for ( int i=0 ; i < inActiveServicesList.size() ; i++ ) {
					serviceDDline=(String)inActiveServicesList.get(i);
					// Null or zero-length entries are skipped rather than added as blank DD lines.
					if ( serviceDDline!=null && serviceDDline.length() > 0 ) {
							System.out.println("DEBUG : Adding DD line "+serviceDDline); 
							addLine(serviceDDline); 
					} //end of if 
				} //end of for
			} //end of if
			 
			
		}catch ( Exception e ) {
			logToErrorFile("Error", "AsAbapIcmTest_DD :  " + e.toString() );
			e.printStackTrace();
		}
		
		try
		{	
			// targetHost is not passed on, and the result is kept in the uploadStatus field; both
			// the true and false outcomes end the method.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
			
			System.out.println("AsAbapIcmTest_DD.InactiveServices_dd ->\tuploadStatus : " +uploadStatus);
			if( uploadStatus ){
			 	return;
			}
			
		}catch(Exception e)	{
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");		
		}
	} // end of method InactiveServices_dd
   	
}
