/*
 * Polls z-association sort statistics and records four measures per call: sort count, average
 * duration, merge count and average merge duration. The constructor declares the four measures. It
 * overrides host, port, user and passwd from command-line values that are not null, NULL or none.
 * firsttime goes to executeQuery as true on the first poll and is cleared after parseOutput
 * returns. parseOutput selects each of the four fields from the whole reply and adds them in that
 * order.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CSZASort extends ContentServerBase {

	private boolean firsttime = true;

	public CSZASort(String[] args)
	{
		super(args);
		setMeasureCount(4);

		String testuser = getValueForParam("user");
		String testpassword = getValueForParam("password");

		//overwrite some params if given in supp command line args
		if (targetHost != null && !targetHost.equalsIgnoreCase("NULL") && !targetHost.equalsIgnoreCase("none"))
		{
			host = targetHost;
		}
		if (portNo != null && !portNo.equalsIgnoreCase("NULL") && !portNo.equalsIgnoreCase("none")){
			port = Integer.parseInt(portNo);
		}
		if (testuser != null && !testuser.equalsIgnoreCase("NULL") && !testuser.equalsIgnoreCase("none")){
			user = testuser;
		}
		if (testpassword != null && !testpassword.equalsIgnoreCase("NULL") && !testpassword.equalsIgnoreCase("none")){
			passwd = testpassword;
		}
	}

	public void computeMeasures(Hashtable params)
	{
		String docHandleStats = executeQuery("/zAssociations/sort", firsttime);
		
		parseOutput(docHandleStats);
		firsttime = false;
		
	}


	private void parseOutput(String output)
	{
		// The empty-reply row holds four -5.0 values, one per declared measure.
		if (output.length() == 0)
		{
			List measures = new ArrayList();

			//count averageDuration
			Double count = new Double(-5.0);
			Double averageDuration = new Double(-5.0);

			measures.add(count);
			measures.add(averageDuration);
			measures.add(new Double(-5.0));
			measures.add(new Double(-5.0));

			addNewMeasure(measures);

			return;
		}

		String count = select(output, "count", 2);
		System.out.println ("count: " +count);

		int countINT = Integer.parseInt(count);

		String averageDuration = select(output, "averageDuration", 2);
		System.out.println ("averageDuration: " +averageDuration);

		double averageDurationDUB = Double.parseDouble(averageDuration);
		
		String mergeCount = select(output, "mergeCount", 2);
		System.out.println ("mergeCount: " +mergeCount);

		// All four fields must parse. One bad value, such as a non-numeric averageMergeDuration,
		// throws before addNewMeasure and drops the whole row for that poll.
		int mergeCountINT = Integer.parseInt(mergeCount);

		String averageMergeDuration = select(output, "averageMergeDuration", 2);
		System.out.println ("averageMergeDuration: " +averageMergeDuration);

		double averageMergeDurationDUB = Double.parseDouble(averageMergeDuration);

		List measures = new ArrayList();

		//count averageDuration
		Double countD = new Double(countINT);
		Double averageDurationD = new Double(averageDurationDUB);

		//mergeCount averageMergeDuration
		Double mergeCountD = new Double(mergeCountINT);
		Double averageMergeDurationD = new Double(averageMergeDurationDUB);

		// The sort pair goes first and the merge pair second. Reordering these adds would shift
		// which value lands in each measure position.
		measures.add(countD);
		measures.add(averageDurationD);
		
		measures.add(mergeCountD);
		measures.add(averageMergeDurationD);

		addNewMeasure(measures);
	}


	public static void main(String[] args)
	{
		CSZASort cszs = new CSZASort(args);

		//driver to run the test locally
		Hashtable databaseHash = new Hashtable();

		cszs.computeMeasures(databaseHash);


	}

}
