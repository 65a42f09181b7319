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
	 * @param ConnectorName
	 * @param VendorDeviceNameInDH
	 * @param deviceTypeInDH
	 * @param vendorModelInDH
	 * @param hostNameInDH
	 * @param DeviceName
	 * @param entityDimId
	 * @param entityDimRomId
	 * @param aggDimId
	 * @param aggDimRomId
	 * @param testObj
	 */
	public void healthStatus_dd(String ConnectorName,
			String VendorDeviceNameInDH, String deviceTypeInDH,
			String vendorModelInDH, String hostNameInDH, String DeviceName,
			String entityDimId, String entityDimRomId, String aggDimId,
			String aggDimRomId, EgTest testObj)  {
		try {
			
			 // Reads the table from VNXeInitiTest, so testObj must be that type; any other type
			 // throws ClassCastException, which is caught and skips straight to the upload.
			 ddHashtable = ((VNXeInitiTest)testObj).vnxEInitiDDHT;							
			   
			 String id="";
			 // Only an id starting with "+" is looked up, after removing that sign. Any other id
			 // looks up "" and normally finds nothing.
			 if (entityDimId.startsWith("+")) {
				 id = entityDimId.substring(1, entityDimId.length());				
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
			uploadStatus = uploadResults(ConnectorName, VendorDeviceNameInDH,vendorModelInDH,hostNameInDH,DeviceName,entityDimId,entityDimRomId,aggDimId,aggDimRomId);
			if(uploadStatus){
				return;
			}
		}catch (Exception e) {
			logToErrorFile("Error","Exception while uploading "+className);			
		}
	}
}
