/*
 * Polls z-association search statistics and records a count and an average duration as one
 * two-measure row per call. The constructor overrides host, port, user and passwd with
 * command-line values that are not null, NULL or none. firsttime is passed to executeQuery as true
 * on the first poll and set false after parseOutput returns. parseOutput selects count and
 * averageDuration from the whole reply.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CSZASearch extends ContentServerBase {


	private boolean firsttime = true;

	public CSZASearch(String[] args)
	{
		super(args);
		setMeasureCount(2);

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
		String docHandleStats = executeQuery("/zAssociations/search", firsttime);
		
		parseOutput(docHandleStats);
		firsttime = false;
	}


	private void parseOutput(String output)
	{
		// An empty reply skips parsing and stores -5.0 in both measures.
		if (output.length() == 0)
		{
			List measures = new ArrayList();

			//count averageDuration
			Double count = new Double(-5.0);
			Double averageDuration = new Double(-5.0);
			
			measures.add(count);
			measures.add(averageDuration);

			addNewMeasure(measures);

			return;
		}

		String count = select(output, "count", 2);
		System.out.println ("count: " +count);

		// The count must be a whole number in int range. A value such as 3.0 throws
		// NumberFormatException, no row is added, and firsttime stays true.
		int countINT = Integer.parseInt(count);

		String averageDuration = select(output, "averageDuration", 2);
		System.out.println ("averageDuration: " +averageDuration);

		double averageDurationDUB = Double.parseDouble(averageDuration);

		List measures = new ArrayList();

		//count averageDuration
		Double countD = new Double(countINT);
		Double averageDurationD = new Double(averageDurationDUB);

		measures.add(countD);
		measures.add(averageDurationD);

		addNewMeasure(measures);
	}


	public static void main(String[] args)
	{
		CSZASearch cszs = new CSZASearch(args);

		//driver to run the test locally
		Hashtable databaseHash = new Hashtable();

		cszs.computeMeasures(databaseHash);


	}

}
