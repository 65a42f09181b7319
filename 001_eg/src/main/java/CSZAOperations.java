/*
 * Polls z-association operation statistics and keeps one detail line per operation type for
 * CSZAOperations_DD. It also records the total completed count and a count-weighted average
 * duration. computeMeasures clears typeslist before each query. typeslist therefore stays empty
 * when the reply is empty, lacks summary, or fails to parse on the first type. firsttime goes to
 * executeQuery as true on the first poll only. CSZAOperations_DD must read typeslist after
 * computeMeasures to see the current lines.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CSZAOperations extends ContentServerBase {

	/**
	 * Read by CSZAOperations_DD. Holds the lines from the latest poll only.
	 */
	public Vector typeslist = new Vector();
	private boolean firsttime = true;
	
	public CSZAOperations(String[] args)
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
		typeslist.clear();
		String docHandleStats = executeQuery("/zAssociations/operations", firsttime);
		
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
		else if (output.indexOf("summary") > 0)
		{
			String[] startDocToken = parse(output,"summary");
			int count1 = 0;
			double duration1 = 0;
			for (int i =1;i< startDocToken.length -1;i++)
			{
				String str  = startDocToken[i];
				
				String type = select(str, "type", 1);
				
				String completedCount = select(str, "completedCount", 2);
				
				int completedCountINT = Integer.parseInt(completedCount);
				
				String averageDuration = select(str, "averageDuration", 2);
				
				double averageDurationDUB = Double.parseDouble(averageDuration);
				
				//detail line: type, completed count and average duration
				String values = type + EgTest_DD.fieldSep + completedCount		 + EgTest_DD.fieldSep + averageDuration;
				
				// Durations are weighted by completed count. For example, type A with 10 at 2.0
				// and type B with 30 at 4.0 give count1 40 and duration1 140, so the average is
				// 3.5.
				count1 = count1 + completedCountINT;
				duration1 = duration1 + (averageDurationDUB * completedCountINT);

				typeslist.add(values);
				System.out.println ("type: " +values);
				
			}
			//weighted average duration over all types
			double averageDurationD = 0;
			// A count1 of 0 keeps the average at 0 instead of the NaN that 0.0 divided by 0 would
			// give.
			if (count1 > 0)
				averageDurationD = duration1/count1;

			List measures = new ArrayList();
			Double countD = new Double(count1);
			Double averageDurationDD = new Double(averageDurationD);

			measures.add(countD);
			measures.add(averageDurationDD);

			addNewMeasure(measures);

		}
		else
		{
				// A non-empty reply without summary records 0 in both measures, not the -5.0 used
				// for an empty reply.
				List measures = new ArrayList();
				Double countD = new Double(0);
				Double averageDurationDD = new Double(0);

				measures.add(countD);
				measures.add(averageDurationDD);

				addNewMeasure(measures);
			
		}
		
	}

	
	public static void main(String[] args)
	{
		
		CSZAOperations csza = new CSZAOperations(args);
		
		//driver to run the test locally
	    Hashtable databaseHash = new Hashtable();

	    csza.computeMeasures(databaseHash);

		
	}

}
