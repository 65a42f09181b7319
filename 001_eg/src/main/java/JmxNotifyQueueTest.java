/*
 * Reports the active thread count and the size of a JMX adapter notification queue, each under its
 * descriptor key. The constructor fixes the key list. computeMeasures and displayMeasures both
 * refresh the inherited storage with storeMeasures first and then read values for those keys with
 * getMeasures. computeMeasures adds the results as measures, while displayMeasures only prints
 * them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JmxNotifyQueueTest extends SapWasGenericTest {

    /**
     * The double quotes are part of each key string.
     */
    private static final String ACTIVE_THREADS = "\"/Services/JMX Adapter/NotificationQueue/ActiveThreads\"";
    private static final String QUEUE_SIZE = "\"/Services/JMX Adapter/NotificationQueue/Size\"";

    ArrayList keysList;

    public JmxNotifyQueueTest(String[] params) {
        super(params);
        setMeasureCount(2);
        isDynamicInfoTest = true;
        // keysList has no initializer, so this block builds the list in the order active threads,
        // then queue size.
        if(keysList == null) {
        	keysList = new ArrayList();
	    	keysList.add(ACTIVE_THREADS);
	    	keysList.add(QUEUE_SIZE);
        }
    }

    public void computeMeasures(Hashtable params) {
	
		storeMeasures();
		Hashtable measureStorage = getMeasures(keysList,0);
		Enumeration keys = measureStorage.keys();
    	ArrayList keyMeasure;
    	String keyName;
    	while(keys.hasMoreElements()) {
    		keyName = (String)keys.nextElement();
    		keyMeasure = (ArrayList)measureStorage.get(keyName);
    		// Each value list goes through procList with true before it is added.
    		procList(keyMeasure,true);
    		addNewMeasure(keyName,keyMeasure);
    		printOut("Added new measure for descriptor "+keyName+" measures : "+keyMeasure);
    	}
		
    }// End of computeMeasures()
	
	
	public void displayMeasures() {
		
		storeMeasures();
        Hashtable measureStorage = getMeasures(keysList,0);
    	Enumeration keys = measureStorage.keys();
    	ArrayList keyMeasure;
    	String keyName;
    	while(keys.hasMoreElements())
    	{
    		keyName = (String)keys.nextElement();
    		keyMeasure = (ArrayList)measureStorage.get(keyName);
    		procList(keyMeasure,true);
    		printOut("Got new measure for descriptor "+keyName+" measures : "+keyMeasure);
    	}
		
	}
	
	public static void main(String[] args) {
		JmxNotifyQueueTest jmxFactory = new JmxNotifyQueueTest(args);
		// The password is decrypted before either measure path runs.
		jmxFactory.decryptPassword();

		int debug = 0, repeat = 0;
		String debugStr = "false";
		debugStr = jmxFactory.getValueForParam("debug");
		// Boolean.valueOf returns false for null or for any text but "true" in any case, so
		// computeMeasures is the default path.
		boolean jmxDebug = Boolean.valueOf(debugStr).booleanValue();
		jmxFactory.printOut("debug value is "+jmxDebug);
		if(jmxDebug==true)
		{
			jmxFactory.displayMeasures();
		    jmxFactory.printOut("Keys : "+jmxFactory.keysList);
		}
		else
			jmxFactory.computeMeasures(new Hashtable());
		
			
	}
}// End of class
