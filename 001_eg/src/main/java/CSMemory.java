/*
 * Polls memory usage and records it in megabytes as the only declared measure. The constructor
 * takes host, port, user and passwd from the command line unless a value is null or reads NULL or
 * none in any case. computeMeasures passes the reply to parseOutput, which selects memoryUsed,
 * converts it and adds it.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CSMemory extends ContentServerBase{
	
	public CSMemory(String[] args)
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
		String mem = executeQuery("/contentServer/memoryUsage");
		
		parseOutput(mem);
	}

	
	private void parseOutput(String output)
	{
		String mem = select(output, "memoryUsed", 2);
		
		System.out.println("Memory Used: " + mem);
		
		// The division is done in long arithmetic before the Double is built, so the remainder is
		// dropped. For example, 5,000,000 bytes gives 4.0, and anything under 1,048,576 bytes
		// gives 0.0.
		long motherOfAllMeasures = Long.parseLong(mem) ;
		List measures = new ArrayList();
		//memory is in bytes so converting to megabytes 
		measures.add(new Double(motherOfAllMeasures / (1024 * 1024)));
		
		addNewMeasure(measures);
	}
	
	public static void main(String[] args)
	{
		CSMemory csm = new CSMemory(args);
		
		//driver to run the test locally
	    Hashtable databaseHash = new Hashtable();

	    csm.computeMeasures(databaseHash);

		
	}

}
