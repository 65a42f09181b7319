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
    * @param entity_name Monitored entity.
    * @param metric Metric name.
    * @param groupId Group id (not uploaded).
	 * @param errCode Error code logged.
	 * @param errMessage Error message reported.
	 * @param lastValue Old value previously recorded for this test.
	 * @param objName Name of the object; a leading '+' marks the fan module key.
	 * @param currentValue Current value for the object.
	 * @param previousValue Previous value for the object.
	 * @param changeValue The change in value for the object.
	 * @param test Test for which the data dictionary should be created.
    */

	public void OperState_dd(String entity_name,
			String metric,
			String groupId,
			String errCode,
			String errMessage,
			String lastValue,
			String objName,
			String currentValue,
			String previousValue,
			String changeValue,
			EgTest test)
	{

		try
		{
			String key = "";
			if (objName.startsWith("+"))
			{
				key = objName.substring(1);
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
			uploadStatus = uploadResults(entity_name, metric, errCode, errMessage, lastValue,  objName, currentValue, previousValue, changeValue);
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
