import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Trends and complements VNXeInitiTest class
 */

public class VNXeInitiTest_DD extends EgTest_DD
{
	boolean uploadStatus	= false;
	Hashtable ddHashtable	= null;  

	String className = getClass().getName();
	
	/**
	 * Default constructor
	 * @param _name
	 */
	public VNXeInitiTest_DD(String _name)
	{
		super(_name);
		System.out.println(className +" constructor");
	}
	
	/**
	 * Complements the data for aggregation
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param testObj
	 */
	public void healthStatus_dd(String methodName,
			String measureName, String targetHost,
			String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest testObj)  {
		try {
			
			 // Reads the table from VNXeInitiTest, so testObj must be that type; any other type
			 // throws ClassCastException, which is caught and skips straight to the upload.
			 ddHashtable = ((VNXeInitiTest)testObj).vnxEInitiDDHT;							
			   
			 String id="";
			 // Only an id starting with "+" is looked up, after removing that sign. Any other id
			 // looks up "" and normally finds nothing.
			 if (info.startsWith("+")) {
				 id = info.substring(1, info.length());				
			 }			
			 ArrayList ddBuffer = (ArrayList) ddHashtable.get(id);				
			
			if(ddBuffer==null||ddBuffer.size()<1){
				// Returns before uploadResults, so an entity without detail rows uploads nothing.
				return;
			}
			
			for (int i = 0; i < ddBuffer.size(); i++) {
				addLine((String) ddBuffer.get(i));
			}
		} catch (Exception e) {
			System.out.println("Exception in "+className+".healthStatus_dd():" + e.toString());
			e.printStackTrace();
		}
		/*** Do not change anything after this statement***/
		try {
					
			// Reached even after an exception above, so lines already added are still uploaded.
			uploadStatus = uploadResults(methodName, measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
				return;
			}
		}catch (Exception e) {
			logToErrorFile("Error","Exception while uploading "+className);			
		}
	}
}
