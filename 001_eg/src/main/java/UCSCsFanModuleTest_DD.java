import java.util.ArrayList;
import java.util.Hashtable;

/** Data dictionary for UCSCsFanModuleTest.
 */

public class UCSCsFanModuleTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	public UCSCsFanModuleTest_DD(String entity)
	{
		super(entity);
	}
	  /*
    * Data Dictionary OperState_dd for UCSCsFanModuleTest
    * @param methodName The measure key.
    * @param measureName The detailed-diagnosis measure names.
    * @param targetHost The target host.
	 * @param reportingName The reporting name.
	 * @param portNo The port number.
	 * @param siteName The site name.
	 * @param info Name of the object; a leading '+' marks the fan module key.
	 * @param msmtHost The measurement host.
	 * @param msmtTime The measurement time.
	 * @param state The state.
	 * @param test Test for which the data dictionary should be created.
    */

	public void OperState_dd(String methodName,
			String measureName,
			String targetHost,
			String reportingName,
			String portNo,
			String siteName,
			String info,
			String msmtHost,
			String msmtTime,
			String state,
			EgTest test)
	{

		try
		{
			String key = "";
			if (info.startsWith("+"))
			{
				key = info.substring(1);
			}
			// Reads the dictionary built by the fan module test's last run, so the test passed in
			// must be a UCSCsFanModuleTest.
			Hashtable chassisFanModuleDDHash = ((UCSCsFanModuleTest)test).chassisFanModuleDDHash;
			if (chassisFanModuleDDHash == null || chassisFanModuleDDHash.size() == 0)
			{
				return;
			}
			if ( !((chassisFanModuleDDHash).containsKey(key)))
			{
				return;
			}
			ArrayList idList = (ArrayList)chassisFanModuleDDHash.get(key);
			//Check for array size
			if (idList == null || idList.size() < 6)
			{
				return;
			}
			String id = (String)idList.get(0);
			String model = (String)idList.get(1);
			String revision = (String)idList.get(2);
			String serial = (String)idList.get(3);
			String tray = (String)idList.get(4);
			String vendor = (String)idList.get(5);

			// Joined in the same order the fan module test stored them, including tray.
			addLine(id+fieldSep + model+fieldSep + revision+fieldSep +
					serial+fieldSep + tray+fieldSep + vendor);

		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", "UCSCsFanModuleTest_DD", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

		// The upload is attempted even after a failed dictionary step. An early return above skips
		// it.
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,  info, msmtHost, msmtTime, state);
			if (uploadStatus)
			{
			}

		}catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
