/**
 * Adds the reboot line prepared by a DeviceUptimeTest to detailed diagnosis and uploads it.
 * Rebooted_dd casts zze to DeviceUptimeTest and adds its ddLine only when that line is non-empty.
 * It then calls uploadResults in a separate try, so a failed cast or addLine is logged but the
 * upload still runs. The test's ddLine stays set until its freeTest clears it.
 */
public class DeviceUptimeTest_DD extends EgTest_DD 
{
   	boolean uploadStatus = false;
   	private DeviceUptimeTest obj=null;

	public DeviceUptimeTest_DD(String testName)
	{
		super ( testName );
	}

	public void Rebooted_dd( String methodName, 
                                         String measureName, 
                                         String targetHost,
				    		 String reportingName, 
                                         String portNo,
				    	         String siteName, 
                                         String info, 
                                         String msmtHost,
				    		 String msmtTime, 
                                         String state,
					 EgTest zze 
				    	   )
	{
		try 
		{
			obj = (DeviceUptimeTest)zze;
			String dD = obj.ddLine;
			if(dD != null && dD.length() > 0)	
				this.addLine(dD);
    		}
		catch (Exception e) 
		{
	    		this.logToErrorFile("Error", " DeviceUptimeTest_DD " + e.toString());
	    		e.printStackTrace();
		}

		try 
		{
			uploadStatus = uploadResults( methodName, measureName, reportingName, portNo, siteName, info,
						msmtHost, msmtTime, state);
			if(uploadStatus == true)
			{
			}	      
		}
		catch(Exception e)
		{
	    		e.printStackTrace();
	    		this.logToErrorFile("Error", "Exception while uploading");
                }
    	}
}
