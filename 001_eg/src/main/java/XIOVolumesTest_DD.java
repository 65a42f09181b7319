import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads the per-volume used-space line that XIOVolumesTest collects.
 */
public class XIOVolumesTest_DD extends EgTest_DD {

	boolean uploadStatus = false;
	
	// Taken from the XIOVolumesTest instance on each call
	Hashtable volumeSizeDDHT = null;
	
	public XIOVolumesTest_DD(String text){
		super(text);
		
		System.out.println(getClass().getName()+" constructor");		
	}

	
	/** 
	 * Adds the data deposit lines stored by the XIOVolumesTest for the volume
	 * named by the key ("+" followed by the volume name) and uploads them.
	 * @param test         : the outer Test instance
	 */
	public void noOfLUNMappings_dd(String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state,
			EgTest test) {
		
		try
		{
			// format of key is "+"volumeName;
			volumeSizeDDHT = ((XIOVolumesTest)test).volumeSizeDDHT ;
			
			String realKey = "";
			
			 if(info.startsWith("+")){
				// A key without the leading "+" is looked up as "", which normally matches no
				// volume.
				realKey = info.substring(1, info.length());
			}
			 
			 ArrayList valuesArrayList = (ArrayList)volumeSizeDDHT.get(realKey);
			 
			 // Returning here also skips the upload. The upload only happens when a stored line
			 // exists or an exception occurred.
			 if(valuesArrayList == null || valuesArrayList.size() < 1)
				 return;
		 	for(int i=0;i<valuesArrayList.size();i++)
		 		addLine((String)valuesArrayList.get(i));
		 	
		}catch(Exception e)
		{
			System.out.println("Exception in "+getClass().getName()+" noOfLUNMappings_dd(): "+e.toString());
			e.printStackTrace();
			
		}

		
		
		try {
			uploadStatus = uploadResults( methodName,
					measureName, 
					reportingName,
					portNo,
					siteName,
					info,
					msmtHost,msmtTime,state);
			
			if( uploadStatus ) {
				return;
			}
			
			

		} catch (Exception e) {
			logToErrorFile("Error",
					"Exception while uploading " +
					getClass().getName() );
		}
	}

	
	
}
