/*
 * Polls an index-cache thread count and records it as the only measure. The constructor lets the
 * base class read the arguments. It then replaces host, port, user and passwd with the targetHost,
 * portNo, user and password values, except where a value is null or reads NULL or none in any
 * letter case. computeMeasures passes the query reply to parseOutput, which selects the count and
 * hands a one-element list to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CSIndexCacheThre extends ContentServerBase{
	
	public CSIndexCacheThre(String[] args)
	{
		super(args);
		setMeasureCount(1);
		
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
		String threadcount = executeQuery("/indexCache/threadCount");
		parseOutput(threadcount);
	}

	
	private void parseOutput(String output)
	{
		String count = select(output, "count", 2);
		
		System.out.println("count: " + count);
		// A null or non-numeric count throws NumberFormatException here, so no measure is added
		// for that poll.
		long countLong = Long.parseLong(count);
		
		List measures = new ArrayList();
		measures.add(new Double(countLong));
		
		addNewMeasure(measures);
	}
	
	public static void main(String[] args)
	{
		CSIndexCacheThre csIndexCache = new CSIndexCacheThre(args);
		
		//driver to run the test locally
	    Hashtable databaseHash = new Hashtable();

	    csIndexCache.computeMeasures(databaseHash);

		
	}
	
}
