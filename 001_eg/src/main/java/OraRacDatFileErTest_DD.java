/*
 * Uploads the per-file diagnosis lines gathered by OraRacDatFileErTest. It reads that object's
 * ddMeasures, queues each line with addLine, then calls uploadResults once. It does nothing when
 * the list is null or empty.
 */
import java.util.ArrayList;

public class OraRacDatFileErTest_DD extends EgTest_DD {
	
	boolean uploadStatus = false;
	public OraRacDatFileErTest_DD(String n) { super(n); }
	
	public void Error_files_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest agentlessObj)
 	{
		// agentlessObj must be an OraRacDatFileErTest. Any other type throws ClassCastException
		// here, outside the try block.
		ArrayList instVal = ((OraRacDatFileErTest)agentlessObj).ddMeasures;
																
		if(instVal == null || instVal.size() == 0) return;

 		for(int i=0; i<instVal.size(); i++)  			
			addLine((String)instVal.get(i));	 
 		
		try  {		 				 		
			// targetHost is not passed on, and a false result or an exception is only logged, never
			// retried.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state); 			
			if(uploadStatus)  return;
		}
 		catch(Exception e)  {
 			logToErrorFile("Error: OraRacDatFileErTest_DD", "Exception while uploading" + e.toString());
			e.printStackTrace();			
 		}

	}	
}
