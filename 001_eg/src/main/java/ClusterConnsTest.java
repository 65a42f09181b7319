/*
 * Reads five connection-related values for the dispatcher through the inherited measure helpers
 * and reports them as one row under the descriptor "Dispatcher". computeMeasures and
 * displayMeasures share one path: return early when isDispatcherNone is true, call storeMeasures,
 * look up the values for keysList with getMeasures, and pass them through procList.
 * computeMeasures then adds the row, while displayMeasures only prints it. main picks between the
 * two from the "debug" parameter.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class  ClusterConnsTest extends SapWasGenericTest
{
	private static final String CURRENT_POOL_SIZE = "CM/CurrentPoolSize" ;
	private static final String HTTP_CONNECTIONS  = "\"/Kernel/Connections Manipulator/HTTPConnectionsCount\"";
	private static final String P4_CONNECTIONS    = "\"/Kernel/Connections Manipulator/P4ConnectionsCount\"";
	private static final String IIOP_CONNECTIONS  = "\"/Kernel/Connections Manipulator/IIOPConnectionsCount\"";
	private static final String UNRECOG_CONNECTIONS  = "UnrecognizedConnectionsCount";
	/**
	 * Keys handed to getMeasures, filled once in the constructor with the five names above.
	 */
	ArrayList keysList;

	public ClusterConnsTest(String [] args)
	{
		super(args);
		setMeasureCount(5);
		isDynamicInfoTest = true;
		if (keysList == null) 
		{
		  keysList = new ArrayList();
		  keysList.add(CURRENT_POOL_SIZE);
		  keysList.add(HTTP_CONNECTIONS);
		  keysList.add(P4_CONNECTIONS);
		  keysList.add(IIOP_CONNECTIONS);
		  keysList.add(UNRECOG_CONNECTIONS);
		}
	}

	public void computeMeasures(Hashtable params)
	{
		if (isDispatcherNone())
			return;
		storeMeasures();
		String dispatcherName = "Dispatcher";
		// get returns null when the result holds no "Dispatcher" entry, and then nothing is added.
		ArrayList currentValues = (ArrayList)getMeasures(keysList, 1).get(dispatcherName);
		if (currentValues != null) 
		{
		  procList(currentValues, true);
		  addNewMeasure(dispatcherName, currentValues);
		  printOut("Added measures for decriptor : " + dispatcherName + " measure: " + currentValues); 
		}
	}
	public void displayMeasures()
	{
		if (isDispatcherNone())
		{
			printOut("Dispatcher is none. returning.");
			return;
		}
		storeMeasures();
		String dispatcherName = "Dispatcher";
		ArrayList currentValues = (ArrayList)getMeasures(keysList, 1).get(dispatcherName);
		if (currentValues != null) 
		{
		  // Same lookup and processing as computeMeasures, but the row is only printed and never
		  // passed to addNewMeasure.
		  procList(currentValues, true);
		  printOut("Will add the following new measures:");
		  printOut("Descriptor : " + dispatcherName);
		  printOut("Measures: " + currentValues);
		}
	}

  public static void main(String[] args)
	{
	  ClusterConnsTest ccTest = new ClusterConnsTest(args);
		ccTest.decryptPassword();
		String debug = "false";
		debug = ccTest.getValueForParam("debug");
		// new Boolean(String) is true only for "true" in any letter case, so a missing (null) or
		// other debug value runs computeMeasures instead.
		boolean isDebug = new Boolean(debug).booleanValue();
		ccTest.printOut("debug value is " + isDebug);
	  if (isDebug) 
		{
		  ccTest.displayMeasures();
		  ccTest.printOut("Keys: " + ccTest.keysList);
		}
	  else 
		{
		  ccTest.computeMeasures(new Hashtable());
		}	
	}
}
