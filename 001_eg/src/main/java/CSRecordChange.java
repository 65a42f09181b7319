/*
 * Polls record-change statistics for each operation and records a count and an average duration
 * per operation under that operation's name. firsttime is passed to executeQuery as true on the
 * first poll only. It is cleared after parseOutput returns, so a parse that throws leaves it true
 * for the next poll. parseOutput splits the reply on summary and selects operation, count and
 * averageDuration from each piece. An empty reply yields one unnamed row of two -5.0 values
 * instead.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CSRecordChange extends ContentServerBase {

	private boolean firsttime = true;
	
	public CSRecordChange(String[] args)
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
		String docHandleStats = executeQuery("/database/Manuals/recordChanges", firsttime);
		
		parseOutput(docHandleStats);
		firsttime = false;
	}

	
	private void parseOutput(String output)
	{
		if (output.length() == 0)
		{
			List measures = new ArrayList();
			// operation count averageDuration
			Double count = new Double(-5.0);
			Double averageDuration = new Double(-5.0);
			
			measures.add(count);
			measures.add(averageDuration);
			
			addNewMeasure(measures);
			
			return;
		}
		
		
		// With fewer than three pieces the loop body never runs and nothing is added. For example,
		// four pieces give rows from pieces 1 and 2 only.
		String[] startDocToken = parse(output,"summary");
		
		//one measure per summary element, skipping the pieces before the first and after the last
		for (int i =1;i< startDocToken.length -1;i++)
		{
			String buffer  = startDocToken[i];
			
			String operation = select(buffer, "operation", 1);
			System.out.println ("operation: " +operation);
			
			
			String count = select(buffer, "count", 2);
			System.out.println ("count: " +count);
			
			// A count that is not a whole int throws NumberFormatException and ends the poll. Rows
			// already added for earlier summaries remain, and firsttime stays true.
			int countINT = Integer.parseInt(count);
			
			String averageDuration = select(buffer, "averageDuration", 2);
			System.out.println ("averageDuration: " +averageDuration);
			
			double averageDurationDUB = Double.parseDouble(averageDuration);
			
			List measures = new ArrayList();
			// operation count averageDuration
			Double countD = new Double(countINT);
			Double averageDurationD = new Double(averageDurationDUB);
			
			measures.add(countD);
			measures.add(averageDurationD);
			
			addNewMeasure(operation , measures);

		}
	}
	
	public static void main(String[] args)
	{
		CSRecordChange csrc = new CSRecordChange(args);
		
		//driver to run the test locally
	    Hashtable databaseHash = new Hashtable();

	    csrc.computeMeasures(databaseHash);

		
	}

}
