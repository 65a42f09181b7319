/*
 * Polls three P4 provider counters and reports, per descriptor, the change since the previous
 * poll. computeMeasures and displayMeasures both call storeMeasures, then getMeasures with the
 * three keys, then procHash, and compare the result with prevHash, which carries values from one
 * call to the next. displayMeasures only prints the differences instead of adding them. The first
 * call with an empty prevHash records a baseline only, so differences appear from the second poll
 * on.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class P4UsageTest extends SapWasGenericTest
{
	private static final String EXPORTED_REMOTE_OBJECTS = "\"/Services/P4 Provider/ExportedRemoteObjectsCount\"";
	private static final String REQUESTS_COUNT = "\"/Services/P4 Provider/RequestsCount\"";
	private static final String FAILED_REQUESTS = "\"/Services/P4 Provider/FailedRequestsCount\"";
	/**
	 * Counter paths passed to getMeasures; filled once in the constructor.
	 */
	ArrayList keysList;
	/**
	 * Last raw values per descriptor, mapping each key to an ArrayList. Each compared descriptor's
	 * entry is replaced after its difference is computed, so the next poll diffs against these
	 * values.
	 */
	private Hashtable prevHash=new Hashtable();

	public P4UsageTest(String args[])
	{
		super(args);
		setMeasureCount( 3);
		isDynamicInfoTest = true;
		if(keysList == null)
		{
			keysList = new ArrayList();
			keysList.add(EXPORTED_REMOTE_OBJECTS);
			keysList.add(REQUESTS_COUNT);
			keysList.add(FAILED_REQUESTS);
		}
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			Hashtable hash=new Hashtable();
			String keys=null;
			ArrayList measures=null;
			ArrayList diffMeasures=null;
			
			storeMeasures();
			
			hash = getMeasures(keysList, 2);
			procHash(hash);	
			// On the baseline poll, the current values become prevHash and no measure is added.
			if(prevHash == null || prevHash.size() == 0)
			{
				prevHash=hash;
				printOut("Set prevHash for first time. Returning.");
				return;
			}
			
			Enumeration en=hash.keys();
			ArrayList tempMeasureList = new ArrayList();
			tempMeasureList.add(new Integer(0));
			
			while (en.hasMoreElements())
			{
				keys=(String)en.nextElement();
				measures=(ArrayList)hash.get(keys);
				ArrayList alList = (ArrayList)prevHash.get(keys);
				// A descriptor absent from the baseline is stored without a measure and gets its
				// first difference on the next poll.
				if(alList == null)
				{
					prevHash.put(keys,measures);
					printOut("Initialized first measure for descriptor "+keys+" measures : "+measures);
					continue;
				}
				diffMeasures=returnDiffMeasures(alList,measures, tempMeasureList);
				addNewMeasure(keys,diffMeasures);
				printOut("Added new measure for descriptor "+keys+" measures : "+diffMeasures);
				prevHash.put(keys,measures);
			}
		}
		catch(Exception ex)
		{
			logToErrorFile("ERROR", entity, "Error in computeMeasures() : "+ex.toString());
			ex.printStackTrace();
		}	
	}
	public void displayMeasures()
	{
		try
		{
			Hashtable hash=new Hashtable();
			String keys=null;
			ArrayList measures=null;
			ArrayList diffMeasures=null;
			
			storeMeasures();
			
			hash = getMeasures(keysList, 2);
			procHash(hash);	
			if(prevHash == null || prevHash.size() == 0)
			{
				prevHash=hash;
				printOut("Set prevHash for first time. Returning.");
				return;
			}
			
			Enumeration en=hash.keys();
			ArrayList tempMeasureList = new ArrayList();
			tempMeasureList.add(new Integer(0));
			
			while (en.hasMoreElements())
			{
				keys=(String)en.nextElement();
				measures=(ArrayList)hash.get(keys);
				ArrayList alList = (ArrayList)prevHash.get(keys);
				if(alList == null)
				{
					prevHash.put(keys,measures);
					printOut("Initialized first measure for descriptor "+keys+" measures : "+measures);
					continue;
				}
				diffMeasures=returnDiffMeasures(alList,measures, tempMeasureList);
				printOut("Added new measure for descriptor "+keys+" measures : "+diffMeasures);
				prevHash.put(keys,measures);
			}
		}
		catch(Exception ex)
		{
			logToErrorFile("ERROR", entity, "Error in computeMeasures() : "+ex.toString());
			printOut("Error in computeMeasures() : "+ex.toString());
			ex.printStackTrace();
		}	
	}
	public static void main(String[] args)
	{
		P4UsageTest u=new P4UsageTest(args);
		u.decryptPassword();
		Hashtable hash=new Hashtable();
		int i=0;
		
		String debugValue = "false";
		Boolean value = Boolean.valueOf(u.getValueForParam("debug"));
		u.printOut("debug value is "+value);
		// With debug true, three displayMeasures runs separated by forceRepoll print a baseline
		// and then two rounds of differences. Otherwise, one computeMeasures on this new instance
		// only sets the baseline and adds nothing.
		if(value.booleanValue())
		{    
			u.displayMeasures();
			u.forceRepoll();
			i++;
			u.displayMeasures();
			u.forceRepoll();
			i++;                
			u.displayMeasures();
			u.printOut("Key : "+(u.keysList));
		}
		else
		{
			u.computeMeasures(hash);
		}

	}
}
