import java.util.ArrayList;
import java.util.Hashtable;

/** Data dictionary for UCSChassisTest.
 */

public class UCSChassisTest_DD extends EgTest_DD
{
	/**
	 * Result of the latest upload. It is stored here but nothing acts on it.
	 */
	boolean uploadStatus = false;
	public UCSChassisTest_DD(String entity)
	{
		super(entity);
	}
	  /*
     * Data Dictionary AdminState for UCSChassisTest
     * @param methodName The measure key.
     * @param measureName The detailed-diagnosis measure names.
     * @param targetHost The target host.
	 * @param reportingName The reporting name.
	 * @param portNo The port number.
	 * @param siteName The site name.
	 * @param info Name of the object; a leading '+' marks the chassis key.
	 * @param msmtHost The measurement host.
	 * @param msmtTime The measurement time.
	 * @param state The state.
	 * @param test Test for which the data dictionary should be created.
     */

	public void AdminState_dd(String methodName,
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
			// The object name reaches this method with a leading '+'. A name without one leaves
			// the key empty, and the lookup below then finds no match and adds no line.
			if (info.startsWith("+"))
			{
				key = info.substring(1);
			}
			// Reads the dictionary built in the test's last computeMeasures run, so this cast
			// expects the test to be a UCSChassisTest.
			Hashtable chassisDDHash = ((UCSChassisTest)test).chassisDDHash;
			if (chassisDDHash == null || chassisDDHash.size() == 0)
			{
				return;
			}
			if ( !((chassisDDHash).containsKey(key)))
			{
				return;
			}
			ArrayList idList = (ArrayList)chassisDDHash.get(key);
			//Check for array size
			if (idList == null || idList.size() < 5)
			{
				return;
			}
			String id = (String)idList.get(0);
			String model = (String)idList.get(1);
			String revision = (String)idList.get(2);
			String serial = (String)idList.get(3);
			String vendor = (String)idList.get(4);

			// Fields are joined with fieldSep in the same order UCSChassisTest stored them.
			addLine(id+fieldSep + model+fieldSep + revision+fieldSep +
					serial+fieldSep + vendor);

		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", "UCSChassisTest_DD", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

		// Runs even if building the dictionary line failed or returned early. An early return
		// skips it, though, because return leaves the method.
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
