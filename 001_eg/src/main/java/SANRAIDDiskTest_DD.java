import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Parses the data-dictionary object for the SANRAIDDiskTest test.
 */
public class SANRAIDDiskTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	Hashtable genericSMISDiskDDHashtable=null;
	/**
	 * Data-dictionary handler for SANRAIDDiskTest.
	 */
	public SANRAIDDiskTest_DD(String testName) {
	super(testName);
  }//SANRAIDDiskTest_DD(String testName)
			/**
			 * Fills the dictionary with the lines the test stored under this descriptor, then
			 * uploads them. Upload runs even when filling failed.
			 */
			public void healthState_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
			{
				try{
					/** get health status dictionary objects*/
				genericSMISDiskDDHashtable = ((SANRAIDDiskTest)test).genericSMISDiskDDHashtable;
        String keyIndex="";
        // A descriptor with a leading "+" is used without it as the lookup key. Any other
        // descriptor leaves keyIndex empty.
        if(info.startsWith("+"))
					keyIndex=info.substring(1,info.length());
					ArrayList innerArrayList = (ArrayList)genericSMISDiskDDHashtable.get(keyIndex);
					// No stored lines means nothing is uploaded; the method returns before the
					// upload.
					if(innerArrayList==null || innerArrayList.size()<1)
						return ;
					// fill data to dictionary objects
					for(int i=0; i<innerArrayList.size();i++)
					{
							addLine((String)innerArrayList.get(i));
					}
				}catch(Exception e)
				{
					System.out.println("Exception in "+this.getClass().getName()+" healthState_dd(): "+e.toString());
					e.printStackTrace();
				}
				try {

      // Upload the dictionary objects
				uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
        // Both outcomes return, so the upload result has no effect on the caller.
        if(uploadStatus)
         return;
        else
          return;

			}//end try
			catch(Exception e)
			{
				logToErrorFile("Error","Exception while uploading "+this.getClass().getName());
				return ;
			}//end catch

			}//end healthState_dd()

}//end class SANRAIDDiskTest_DD
