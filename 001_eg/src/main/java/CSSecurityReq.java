/*
 * Polls security-request event statistics and records their count and average duration as one
 * two-measure row per call. The constructor overrides host, port, user and passwd from
 * command-line values that are not null, NULL or none. firsttime goes to executeQuery as true on
 * the first poll and turns false once parseOutput returns. parseOutput selects count and
 * averageDuration from the whole reply, and an empty reply gives a row of two -5.0 values.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CSSecurityReq extends ContentServerBase {

	private boolean firsttime = true;
	
	public CSSecurityReq(String[] args)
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
		String docHandleStats = executeQuery("/events/securityRequests", firsttime);
		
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
		
		// A non-numeric count or duration throws NumberFormatException before addNewMeasure, so
		// that poll adds no row and firsttime stays true for the next query.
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
		CSSecurityReq cssr = new CSSecurityReq(args);
		
		//driver to run the test locally
	    Hashtable databaseHash = new Hashtable();

	    cssr.computeMeasures(databaseHash);

		
	}

}
