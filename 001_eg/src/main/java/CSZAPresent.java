/*
 * Polls z-association present statistics and records a count and an average duration as one
 * two-measure row per call. Command-line values override host, port, user and passwd unless they
 * are null or read NULL or none. firsttime is sent to executeQuery as true on the first poll and
 * cleared after parseOutput returns, so a poll whose parsing throws repeats with true. An empty
 * reply gives a row of two -5.0 values.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CSZAPresent extends ContentServerBase {

	private boolean firsttime = true;
	
	public CSZAPresent(String[] args)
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
		String docHandleStats = executeQuery("/zAssociations/present", firsttime);
		
		parseOutput(docHandleStats);
		firsttime = false;
	}

	
	private void parseOutput(String output)
	{
		if (output.length() == 0)
		{
			List measures = new ArrayList();
			// count averageDuration
			Double count = new Double(-5.0);
			Double averageDuration = new Double(-5.0);
			
			measures.add(count);
			measures.add(averageDuration);
			
			addNewMeasure(measures);
		
			return;
		}
		
		String count = select(output, "count", 2);
		System.out.println ("count: " +count);
		
		// Integer.parseInt rejects a count such as 12.5 with NumberFormatException, so the count
		// must be a whole number within int range or no row is added.
		int countINT = Integer.parseInt(count);
		
		String averageDuration = select(output, "averageDuration", 2);
		System.out.println ("averageDuration: " +averageDuration);
		
		double averageDurationDUB = Double.parseDouble(averageDuration);
		
		List measures = new ArrayList();
		// count averageDuration
		Double countD = new Double(countINT);
		Double averageDurationD = new Double(averageDurationDUB);

		measures.add(countD);
		measures.add(averageDurationD);

		addNewMeasure(measures);
		
	}

	
	public static void main(String[] args)
	{
		CSZAPresent cszpr = new CSZAPresent(args);
		
		//driver to run the test locally
	    Hashtable databaseHash = new Hashtable();

	    cszpr.computeMeasures(databaseHash);

		
	}

}
