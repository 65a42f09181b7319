import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the detailed diagnosis for one spinlock from the lines that the test object stored during
 * its last computeMeasures run.
 */
public class SybSpinContnTest_DD extends EgTest_DD {

  
// ******* Instance Variables *********
	boolean uploadStatus = false;
	private SybSpinContnTest obj = null;

	// ****** Constructors *******

	public SybSpinContnTest_DD(String a) {
	  super(a);
	}

	
	/*
	 Adds the detailed diagnosis lines collected by the test for the given spinlock
	 and uploads the results.
	 */

	public void Contention_dd(String methodName, String measureName, String targetHost,String reportingName,String portNo,
			 	String siteName, String info, String msmtHost, 
			 	String msmtTime, String state, EgTest test) { 

		// --- process each line of the list ---
		try
		{
			// The test passed in must be a SybSpinContnTest. Any other type throws here, is caught
			// below, and no lines are added.
			obj = (SybSpinContnTest) test;
			Hashtable ddHash = obj.ddSpinLckContHash;
			int i_size = 0;
			
			if( ddHash != null )
				i_size = ddHash.size();
			
			
			
			if(ddHash != null && i_size > 0 )
			{ 
				// The sort column carries the spinlock name, possibly prefixed with "+", and that
				// prefix is removed to match the keys in ddSpinLckContHash.
				String sKey = new String(info); 
				if (info.startsWith("+")) {
					sKey = info.substring(1,info.length());
			    }

				ArrayList arrList = (ArrayList)ddHash.get(sKey);
				int arrsize = 0;
				String stList = "";
				
				if(arrList != null) {
					arrsize = arrList.size();
				}
				for( int j=0; j<arrsize; j++) {
					stList =(String)arrList.get(j);
					addLine(stList);
				}
			}
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}
		
		// --- load the list into the resultset ---

		try
		{ 
			// The upload runs even when no lines were added, for example on the first run or when
			// the spinlock had no baseline.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch(Exception e)
		{			   
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
		
	}// end of Contention_dd method.

}// end of SybSpinContnTest_DD class.
