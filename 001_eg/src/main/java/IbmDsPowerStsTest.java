/*
 * Reads the helper's enclosure report and emits one status measure per power supply. A line
 * starting with POWER SUPPLY supplies the status and opens a record. The next LOCATION line names
 * the record and emits its measure, then closes it, so further LOCATION lines are ignored until
 * another power supply line appears.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsPowerStsTest extends GenericTest
{

	IbmDiskStorageHelper diskHelper = null;
	public IbmDsPowerStsTest(String args[])
	{
		super(args);
		isNewDynamicInfoTest = true;
		diskHelper 			= new IbmDiskStorageHelper(args);
		// One value per supply: the status code.
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params)
	{

		diskHelper.setData();
		ArrayList data = diskHelper.getEnclosureData();

		if ((data == null) || (data.size() < 1))
		{
			logToErrorFile("Error","[IbmDsPowerStsTest].computeMeasures",  "Output not available");
			return;
		}

		boolean foundPowerSupply = false;									// this flag is set when a power supply status is found
		String supplyName		 = "";
		String status			 = "";

		// Holds the last parsed code, carried from the POWER SUPPLY line to the LOCATION line that
		// emits it.
		double td_status		 = -5.0;
		ArrayList threshList	 = null;

		try
		{
			for (int i=0; i < data.size(); i++)
			{
				String token = (String)data.get(i);
				token = (token.toUpperCase()).trim();
				if (token.length() == 0) continue;

				// Tokenizing on ':' keeps only the text between the first and second colon as the
				// status.
				if (token.startsWith("POWER SUPPLY"))
				{

					foundPowerSupply		= true;
					// A fresh list per supply. foundPowerSupply is true only after this line runs,
					// so the LOCATION branch always has a list to fill.
					threshList				= new ArrayList();

					StringTokenizer st2	= new StringTokenizer(token, ":");
					if (st2.countTokens() >= 2)
					{
						String s = st2.nextToken();
						status  = st2.nextToken().trim();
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
				else if ((foundPowerSupply) && (token.startsWith("LOCATION")))
				{
					// Clearing the flag pairs each status with exactly one LOCATION line.
					foundPowerSupply = false;
					StringTokenizer st2	= new StringTokenizer(token, ":");

					if (st2.countTokens() >= 2)
					{
						String s = st2.nextToken();
						supplyName = st2.nextToken().trim();
					}

					threshList.add(new Double(td_status));
					if (diskHelper.debug)
						System.out.println("[IbmDsPowerStsTest].computeMeasures "+supplyName+" ==> "+threshList);
					// The measure is keyed by the location text, e.g. 'LOCATION: TRAY 1' reports
					// under 'TRAY 1'.
					addNewMeasure(supplyName, threshList);
				}
			} // end data reads
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception ends the pass, and records already added stay reported.
			logToErrorFile("Error","[IbmDsPowerStsTest].computeMeasures",  e.toString());
		}
	}
	public static void main(String args[])
	{
		IbmDsPowerStsTest test = new IbmDsPowerStsTest(args);
		Hashtable info = new Hashtable();
		test.computeMeasures(info);
	}
}
