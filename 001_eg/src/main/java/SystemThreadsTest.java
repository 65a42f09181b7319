/*
 * Collects seven thread-pool readings, one per "STP/..." key, and either reports them as measures
 * or only prints them. The constructor sets the measure count and builds the key list.
 * debugComputeMeasures runs storeMeasures, fetches those keys with getMeasures, passes the result
 * to procHash, then walks each descriptor in it. computeMeasures passes debug as true so every
 * descriptor is added, while main makes one print-only pass after decryptPassword.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SystemThreadsTest extends SapWasGenericTest
{
	/**
	 * Keys for the seven readings; all seven go into keysList in the order declared.
	 */
	private static final String ACTIVE_THREADS = "STP/ActiveThreadsCount";
	private static final String CURRENT_THREAD_POOL_SIZE = "STP/CurrentThreadPoolSize";
	private static final String THREAD_POOL_USAGE = "STP/ThreadPoolPercentageUsage";
	private static final String WAITING_TASKS = "STP/WaitingTasksCount";
	private static final String WAITING_TASKS_QUEUE_SIZE = "STP/WaitingTasksQueueSize";
	private static final String WAITING_TASKS_QUEUE_OVERFLOW = "STP/WaitingTasksQueueOverflow";
	private static final String MAX_THREAD_POOL_SIZE = "STP/MaxThreadPoolSize";

	ArrayList keysList;

	/**
	 * SystemThreadsTest class constructor
	 * 
	 * @param String []
	 */
	public SystemThreadsTest(String[] args)
	{
		super(args);
		// Seven matches the seven keys added to keysList below.
		super.setMeasureCount(7);
		isDynamicInfoTest=true;
		if(keysList == null)
		{
			keysList = new ArrayList();
			keysList.add(ACTIVE_THREADS);
			keysList.add(CURRENT_THREAD_POOL_SIZE);
			keysList.add(THREAD_POOL_USAGE);
			keysList.add(WAITING_TASKS);
			keysList.add(WAITING_TASKS_QUEUE_SIZE);
			keysList.add(WAITING_TASKS_QUEUE_OVERFLOW);
			keysList.add(MAX_THREAD_POOL_SIZE);
		}
	}

	/**
	 * SystemThreadsTest class 'computeMeasures' method, it retrieves the thread pool values
	 * 
	 * @param Hashtable
	 */
	public void computeMeasures(Hashtable h)
	{
		debugComputeMeasures(h,true);
	}

	public void debugComputeMeasures(Hashtable h, boolean debug)
	{
		Hashtable compositeMeasures = new Hashtable();
		double oneVal = 0.0;
		String descriptor = "";
		ArrayList measures = null;
		ArrayList singleMeasure = null;

		try
		{
			storeMeasures();

			// The result maps String descriptors to ArrayList values, as the casts in the loop
			// require; a value of any other type ends the pass through the catch below.
			Hashtable measuresHash = getMeasures( keysList,0);

			procHash(measuresHash);

			// Hashtable returns its keys in no fixed order, so descriptors are printed and added
			// in no set sequence.
			Enumeration ee = measuresHash.keys();

			String listName = "";
			while(ee.hasMoreElements())
			{
				singleMeasure = new ArrayList();
				descriptor = (String) ee.nextElement();
				measures = (ArrayList) measuresHash.get(descriptor);

				/* measures are only reported when debug is set; otherwise they are just printed */
				if(debug)
				{
					addNewMeasure(descriptor, measures);
				}

				printOut("Added new measure for descriptor "+descriptor+" measures : " +measures);
			}
		}
		catch(Exception e)
		{
			// Any failure ends the whole pass; descriptors already added before it stay added.
			logToErrorFile("ERROR", entity,"Error in computeMeasures() : "+e.toString());
			e.printStackTrace();
		}

	}


	public static void main(String[] args)
	{
		SystemThreadsTest system_behavior = new SystemThreadsTest(args);
		system_behavior.decryptPassword();
		Hashtable storeObj = new Hashtable();
		// debug is false here, so this run only prints each descriptor and its values.
		system_behavior.debugComputeMeasures(storeObj,false);
	}
}
