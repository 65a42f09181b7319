/**
 * Supplies detail handlers for three NaHardwareTest measures. Each handler casts the passed test
 * to NaHardwareTest, and when the matching message field is non-empty it adds that text as a line
 * and uploads it with the other call arguments. A null or empty message uploads nothing. The cast
 * sits outside the try block, so a test of another type throws ClassCastException to the caller.
 */
public class NaHardwareTest_DD extends EgTest_DD
{
	boolean uploadStatus=false;

	public NaHardwareTest_DD (String testName)
    {
    	super(testName);
    }

	  /**
	   * Fan detail: uses failedFanMsg, which NaHardwareTest copies from the 3.0 entry of its first
	   * reply.
	   */
	  public void Failed_fan_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest self)
	  {
	      NaHardwareTest theSelf = (NaHardwareTest) self;
	      if ( (theSelf.failedFanMsg != null) &&  (theSelf.failedFanMsg.length() != 0) )
		{
		  addLine(theSelf.failedFanMsg);
		  try{
			  // targetHost is not passed to the upload. The flag keeps only the result of the most
			  // recent upload.
			  uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName,info,msmtHost, msmtTime,state);
			} catch (Exception e){
				e.printStackTrace();
				// An upload exception leaves uploadStatus at its previous value.
				logToErrorFile("Error", "Exception while uploading");
			}
		}
	  }

	    /**
	     * Power detail: uses failedPowerMsg, taken from the 5.0 entry of the first reply.
	     */
	    public void Failed_powersupply_count_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest self)
	    {
	      NaHardwareTest theSelf = (NaHardwareTest) self;
	      if ( (theSelf.failedPowerMsg != null) && (theSelf.failedPowerMsg.length() != 0) )
		{
		  addLine(theSelf.failedPowerMsg);
		  try{
			  uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName,info,msmtHost, msmtTime,state);
			} catch (Exception e){
				e.printStackTrace();
				logToErrorFile("Error", "Exception while uploading");
			}
		}
	    }

	    /**
	     * Battery detail: uses batteryMsg, which is set only for battery codes 2, 3, 5 and 6.
	     */
	    public void Nvram_battery_status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest self)
	    {
	      NaHardwareTest theSelf = (NaHardwareTest) self;
	      if ( (theSelf.batteryMsg != null) && (theSelf.batteryMsg.length() != 0) )
		{
	    	addLine(theSelf.batteryMsg);
	    	try{
	    		uploadStatus = uploadResults (methodName, measureName, reportingName, portNo, siteName,info,msmtHost, msmtTime,state);
	    	} catch (Exception e){
	    		e.printStackTrace();
	    		logToErrorFile("Error", "Exception while uploading");
	    	}
		}
	    }
}
