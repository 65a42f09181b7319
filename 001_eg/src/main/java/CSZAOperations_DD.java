import java.util.Vector;

/**
 * Detail report that writes each type line from CSZAOperations and uploads it.
 */
public class CSZAOperations_DD  extends EgTest_DD {

	 private boolean uploadStatus = false;

	 public CSZAOperations_DD(String appName){
		 super	(appName);


	 } 

   
	public void Completed_count_dd(String operationType, String timestamp, String unused,
			String hostName,String version,String platform,String contentType ,String machineID ,String property ,String screenResolution  , EgTest test) {
		
		 // The test passed in must be a CSZAOperations, or this cast throws ClassCastException.
		 Vector typeslist = ((CSZAOperations) test).typeslist;
		
		 System.out.println("*** DetailsDD: " + typeslist);
		 
		 // No detail lines means nothing to upload, so the upload is skipped.
		 if (typeslist == null || typeslist.size() == 0)
			 return;
		
		int typesize = typeslist.size();
		for (int i = 0; i< typesize;i++)
		{
			String elem = (String) typeslist.elementAt(i);
			addLine(elem);
		}
		
		try {
			// An upload failure is printed, and uploadStatus then keeps its earlier value.
			this.uploadStatus = this.uploadResults(operationType, timestamp, hostName, version, platform, contentType, machineID, property, screenResolution);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	 
	 
}
