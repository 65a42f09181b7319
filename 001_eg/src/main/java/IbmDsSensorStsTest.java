/*
 * Reads the helper's enclosure report and emits one status measure per temperature sensor. A line
 * starting with TEMPERATURE SENSOR STATUS supplies the status and opens a record. The next
 * LOCATION line names the record and emits its measure. Then the flag is cleared, so LOCATION
 * lines of other components are ignored until the next sensor status line.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsSensorStsTest extends GenericTest
{

	IbmDiskStorageHelper diskHelper = null;
	public IbmDsSensorStsTest(String args[])
	{
		super(args);
		isNewDynamicInfoTest = true;
		diskHelper 			= new IbmDiskStorageHelper(args);
		// One value per sensor: the status code.
		setMeasureCount(1);

	}

	public void computeMeasures(Hashtable params)
	{

		diskHelper.setData();
		ArrayList data = diskHelper.getEnclosureData();

		if ((data == null) || (data.size() < 1))
		{
			logToErrorFile("Error","[IbmDsSensorStsTest].computeMeasures",  "Output not available");
			return;
		}

		boolean foundSensor 	= false;									// this flag is set when a temperature sensor status is found
		String sensorName		= "";
		String status			= "";

		double td_status		= -5.0;
		ArrayList threshList	= null;

		try {
			for (int i=0; i < data.size(); i++)
			{
				String token = (String)data.get(i);
				token = (token.toUpperCase()).trim();
				if (token.length() == 0) continue;

				// The prefix has no colon, so the status is the text after the line's first colon,
				// up to any second one.
				if (token.startsWith("TEMPERATURE SENSOR STATUS"))
				{

					foundSensor			= true;
					// A new list per sensor. The LOCATION branch runs only after this one, so the
					// list is always set there.
					threshList			= new ArrayList();

					StringTokenizer st2	= new StringTokenizer(token, ":");
					if (st2.countTokens() >= 2)
					{
						String s = st2.nextToken();
						status   = st2.nextToken().trim();
					}

					// Codes: OPTIMAL 1, ONLINE 2, DEGRADED 3, FAILED 4, OFFLINE 5, any other or
					// missing text 6.
					if (status.equals("OPTIMAL"))
					{
						td_status = 1.0;
					}
					else if (status.equals("ONLINE"))
					{
						td_status = 2.0;
					}
					else if (status.equals("DEGRADED"))
					{
						td_status = 3.0;
					}
					else if (status.equals("FAILED"))
					{
						td_status = 4.0;
					}
					else if (status.equals("OFFLINE"))
					{
						td_status = 5.0;
					}
					else
					{
						td_status = 6.0;
					}
				}
				else if ((foundSensor) && (token.startsWith("LOCATION")))
				{
					foundSensor = false;
					StringTokenizer st2	= new StringTokenizer(token, ":");

					if (st2.countTokens() >= 2)
					{
						String s = st2.nextToken();
						sensorName = st2.nextToken().trim();
					}

					threshList.add(new Double(td_status));
					if (diskHelper.debug)
						System.out.println("[IbmDsSensorStsTest].computeMeasures "+sensorName+" ==> "+threshList);
					// The measure is keyed by the location text after the first colon.
					addNewMeasure(sensorName, threshList);
					foundSensor = false;
				}
			} // end data reads
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception ends the pass, and sensors already added stay reported.
			logToErrorFile("Error","[IbmDsSensorStsTest].computeMeasures",  e.toString());
		}
	}

	public static void main(String args[])
	{
		IbmDsSensorStsTest test = new IbmDsSensorStsTest(args);
		Hashtable info = new Hashtable();
		test.computeMeasures(info);
	}
}
