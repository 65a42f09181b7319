import java.util.ArrayList;
import java.util.Hashtable;

public final class WDispConnTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private WDispConnTest obj = null;
	public WDispConnTest_DD(String testName)
	{
		super(testName);
	}

	/**
	 * DD : longest-running connections of the given protocol
	 */
	public void  Max_time_Con_dd(String agent, String customer, String app, String tier, String server, String instance, String reportSummary, String timeSeries, String cpuTime, EgTest obj1)
	{
		try
		{
			obj = (WDispConnTest)obj1;
			Hashtable ddHash = obj.ddHash;

			String tempInstance = "";
			// Instance names are expected as "+PROTOCOL"; without the "+", the lookup key stays
			// empty and no lines are added.
			if(instance.startsWith("+"))
				tempInstance = instance.substring(1,instance.length());

			ArrayList list = (ArrayList)ddHash.get(tempInstance);

            if (list == null || list.size() < 1)
				return;

            for (int i = 0; i < list.size(); i++)
			{
               addLine((String) list.get(i));
			}
		}
		catch (Exception ex1)
		{
			logToErrorFile("Error", "WDispConnTest_DD " + ex1.toString());
			ex1.printStackTrace();
		}
		// With no detail lines for the instance the method returned above, as the other WDisp DD
		// classes do; the upload still runs when adding the lines failed.
		try
		{
			uploadStatus = uploadResults(agent, customer, tier, server, instance, reportSummary, timeSeries, cpuTime, app);
			System.out.println("Upload status :: "+uploadStatus);
			if (uploadStatus)
				return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
