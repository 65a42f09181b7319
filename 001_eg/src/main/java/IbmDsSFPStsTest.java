/*
 * Reads the helper's enclosure report and emits one status measure per SFP. An 'SFP STATUS:' line
 * supplies the status and opens a record. The next 'ATTACHED TO:' line names the record and emits
 * its measure. Then the flag is cleared, so another status line is needed before the next emit.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IbmDsSFPStsTest extends GenericTest
{

	IbmDiskStorageHelper diskHelper = null;
	public IbmDsSFPStsTest(String args[]){
		super(args);
		isNewDynamicInfoTest = true;
		diskHelper 			= new IbmDiskStorageHelper(args);
		// One value per SFP: the status code.
		setMeasureCount(1);
	}

	public void computeMeasures(Hashtable params) {

		diskHelper.setData();
		ArrayList data = diskHelper.getEnclosureData();

		if ((data == null) || (data.size() < 1))
		{
			logToErrorFile("Error","[IbmDsSFPStsTest].computeMeasures",  "Output not available");
			return;
		}

		boolean foundSFPSensor 	= false;									// this flag is set when an SFP status is found
		String sfpName			= "";
		String status			= "";

		double td_status		= -5.0;
		ArrayList threshList	= null;

		try {
			for (int i=0; i < data.size(); i++)
			{
				String token = (String)data.get(i);
				token = (token.toUpperCase()).trim();
				if (token.length() == 0) continue;

				// The status is the text between the first and second colon of this line.
				if (token.startsWith("SFP STATUS:"))
				{

					foundSFPSensor		= true;
					// A new list per SFP, so the ATTACHED TO branch, which runs only after this
					// one, always finds it set.
					threshList			= new ArrayList();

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
				else if ((foundSFPSensor) && (token.startsWith("ATTACHED TO:")))
				{
					foundSFPSensor = false;
					StringTokenizer st2	= new StringTokenizer(token, ":");

					if (st2.countTokens() >= 2)
					{
						String s = st2.nextToken();
						// The attached-to text becomes the measure key, e.g. 'ATTACHED TO: PORT 2'
						// reports under 'PORT 2'.
						sfpName = st2.nextToken().trim();
					}

					threshList.add(new Double(td_status));
					if (diskHelper.debug)
						System.out.println("[IbmDsSFPStsTest].computeMeasures "+sfpName+" ==> "+threshList);
					addNewMeasure(sfpName, threshList);

					foundSFPSensor = false;
				}
			} // end data reads
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception ends the pass, and SFPs already added stay reported.
			logToErrorFile("Error","[IbmDsSFPStsTest].computeMeasures",  e.toString());
		}
	}

	public static void main(String args[])
	{
		IbmDsSFPStsTest test = new IbmDsSFPStsTest(args);
		Hashtable info = new Hashtable();
		test.computeMeasures(info);
	}
}
