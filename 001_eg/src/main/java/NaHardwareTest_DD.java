/**
 * Each method uploads a detail line only when the matching message on the NaHardwareTest it is
 * given is not empty.
 */
public class NaHardwareTest_DD extends EgTest_DD
{
	boolean uploadStatus=false;

	public NaHardwareTest_DD (String dnaId)
    {
    	super(dnaId);
    }

	  public void Failed_fan_count_dd(String str, String str2, String str3, String str4, String str5, String logDir, String uploader, String heartbeat, String sshParams, String snmpParams, EgTest self)
	  {
	      // The cast fails unless self is a NaHardwareTest.
	      NaHardwareTest theSelf = (NaHardwareTest) self;
	      if ( (theSelf.failedFanMsg != null) &&  (theSelf.failedFanMsg.length() != 0) )
		{
		  addLine(theSelf.failedFanMsg);
		  try{
			  // str3 is not passed to the upload. The flag keeps only the result of the most
			  // recent upload.
			  uploadStatus = uploadResults (str, str2, str4, str5, logDir,uploader,heartbeat, sshParams,snmpParams);
			} catch (Exception e){
				e.printStackTrace();
				logToErrorFile("Error", "Exception while uploading");
			}
		}
	  }

	    public void Failed_powersupply_count_dd(String str, String str2, String str3, String str4, String str5, String logDir, String uploader, String heartbeat, String sshParams, String snmpParams, EgTest self)
	    {
	      NaHardwareTest theSelf = (NaHardwareTest) self;
	      if ( (theSelf.failedPowerMsg != null) && (theSelf.failedPowerMsg.length() != 0) )
		{
		  addLine(theSelf.failedPowerMsg);
		  try{
			  uploadStatus = uploadResults (str, str2, str4, str5, logDir,uploader,heartbeat, sshParams,snmpParams);
			} catch (Exception e){
				e.printStackTrace();
				logToErrorFile("Error", "Exception while uploading");
			}
		}
	    }

	    public void Nvram_battery_status_dd(String str, String str2, String str3, String str4, String str5, String logDir, String uploader, String heartbeat, String sshParams, String snmpParams, EgTest self)
	    {
	      NaHardwareTest theSelf = (NaHardwareTest) self;
	      if ( (theSelf.batteryMsg != null) && (theSelf.batteryMsg.length() != 0) )
		{
	    	addLine(theSelf.batteryMsg);
	    	try{
	    		uploadStatus = uploadResults (str, str2, str4, str5, logDir,uploader,heartbeat, sshParams,snmpParams);
	    	} catch (Exception e){
	    		e.printStackTrace();
	    		logToErrorFile("Error", "Exception while uploading");
	    	}
		}
	    }
}
