/*
 * Supplies detailed diagnosis for one disk measure by reading the type/state pair that
 * HpEvaDiskTest stored under the measure's display name and uploading it as one line.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HpEvaDiskTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
    
	private HpEvaDiskTest disc = null;

	public HpEvaDiskTest_DD(String testName)
	{
		super(testName);
	}
	public void Read_requests_dd(String methodName, String measureName, String targetHost, String reportingName,
		String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egMeasure)
	{

	  try
		{      
		    HpEvaDiskTest diskTest = (HpEvaDiskTest)egMeasure;
            // The first character of info is dropped to get the ddDisk key. A name with no entry
            // makes the list null, so the lookup fails into the catch block and nothing is
            // uploaded.
            String dispName=info.substring(1,info.length());
			Hashtable diskDatafromTest=diskTest.ddDisk;
           if(diskDatafromTest!=null)
		   {

			ArrayList DDDiskAttributes =(ArrayList)diskDatafromTest.get(dispName);
              
			 String diskType=(String)DDDiskAttributes.get(0); 
			 String diskName=(String)DDDiskAttributes.get(1); 
			
			 if(diskType!=null && diskName!=null)
			 {
		    	// Written as state then type, since index 1 holds the state and index 0 the type.
		    	String	data=diskName+fieldSep+diskType;
            addLine(data);
			 }

		   }
		    uploadStatus =  uploadResults( methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			
			if(uploadStatus)
				return ;
		 }
		 catch(Exception e)
		 {
		logToErrorFile("Error", "HpEvaDiskTest_DD.Server_load_dd-->" +e.toString());
		 }
	}
}
