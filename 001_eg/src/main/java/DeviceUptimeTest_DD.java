/**
 * Uploads the reboot detail line that DeviceUptimeTest produced, if there is one.
 */
public class DeviceUptimeTest_DD extends EgTest_DD 
{
   	boolean uploadStatus = false;
   	private DeviceUptimeTest obj=null;

	public DeviceUptimeTest_DD(String cn)
	{
		super ( cn );
	}

	public void Rebooted_dd( String mrname, 
                                         String mrtype, 
                                         String mrip,
				    		 String mripmask, 
                                         String resources,
				    	         String dispTime, 
                                         String measure, 
                                         String timestamp,
				    		 String sno, 
                                         String interval,
					 EgTest zze 
				    	   )
	{
		try 
		{
			obj = (DeviceUptimeTest)zze;
			String dD = obj.ddLine;
			// When there is no reboot line, nothing is added, yet the upload below still runs.
			if(dD != null && dD.length() > 0)	
				this.addLine(dD);
    		}
		catch (Exception e) 
		{
	    		this.logToErrorFile("Error", " DeviceUptimeTest_DD " + e.toString());
	    		e.printStackTrace();
		}

		// A separate try block so that a failure while reading the line does not stop the upload.
		try 
		{
			uploadStatus = uploadResults( mrname, mrtype, mripmask, resources, dispTime, measure,
						timestamp, sno, interval);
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
