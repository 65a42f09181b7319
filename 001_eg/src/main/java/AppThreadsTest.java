/*
 * Reports seven thread-pool values named by the "ATP/" keys. storeMeasures gathers data first.
 * getMeasures then returns a table mapping each key to its measure list, and each list is logged
 * and, when recording, added as a new measure under that key. main calls decryptPassword before
 * running the same path without recording, so nothing is added there.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AppThreadsTest extends SapWasGenericTest {

	double defValue = -5;

	private static final String ACTIVE_THREADS 			= "ATP/ActiveThreadsCount";
	private static final String CURRENT_THREAD_POOL_SIZE 	= "ATP/CurrentThreadPoolSize";
    private static final String THREAD_POOL_USAGE 			= "ATP/ThreadPoolPercentageUsage";
    private static final String WAITING_TASKS 				= "ATP/WaitingTasksCount";
    private static final String WAITING_TASKS_QUEUE_SIZE 	= "ATP/WaitingTasksQueueSize";
    private static final String WAITING_TASKS_QUEUE_OVERFLOW = "ATP/WaitingTasksQueueOverflow";
    private static final String MAX_THREAD_POOL_SIZE 		= "ATP/MaxThreadPoolSize";

    ArrayList keysList;


	public AppThreadsTest(String argv[]) {
		super(argv);

		setMeasureCount(7);
		isDynamicInfoTest = true;

		if(isPassive)
			defValue = -5;

		// The key list is filled once per instance and is passed to getMeasures on every run, so
		// its seven entries should match the measure count set above.
		if(keysList == null){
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

	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params,true);
	}

	public void debugComputeMeasures(Hashtable params,boolean bool){

	/** STORE MEASURES */
	storeMeasures();
	Hashtable dataTable = getMeasures(keysList,2);
	// Hashtable enumeration has no fixed order, so descriptors are processed and added in an
	// arbitrary sequence.
	Enumeration keyEnum = dataTable.keys();

	while(keyEnum.hasMoreElements()){

		String currKey = (String)keyEnum.nextElement();
		printOut("---------------------------------------------------");
		ArrayList measures = (ArrayList)dataTable.get(currKey);
		procList(measures,false);

		// computeMeasures passes true, while main passes false so values are only printed.
		if(bool)
			addNewMeasure(currKey,measures);

		printOut("Added measures for decriptor : "+currKey+ " measure: "+measures);

	}

	}

	public static void main(String args[]){

		AppThreadsTest obj = new AppThreadsTest(args);
		obj.decryptPassword();
		obj.debugComputeMeasures(new Hashtable(),false);
		obj.printOut("Keys : "+obj.keysList);
	}

}
