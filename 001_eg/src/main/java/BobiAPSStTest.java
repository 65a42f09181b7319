/*
 * Turns the status attributes of every aps server MBean that matches the configured node name into
 * four measures per server. It also builds a detail line for each server whose health state is
 * below 2. debugComputeMeasures fetches everything in one getAttrs call and walks the returned
 * server-id keys. It reports measures through addNewMeasure unless running in debug mode, and
 * stores detail lines in aPServerHealthStHT, which BobiAPSStTest_DD reads afterwards. The field
 * separator is shared by all instances and is fetched by the first constructor that finds it
 * empty.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class BobiAPSStTest extends BobiBase
{
	
	
	/**
	 * Must match the four values added to results for each server in debugComputeMeasures; the
	 * last five names in attrArrayList feed only the detail line.
	 */
	private static final int ADAPTIVE_PROCESSING_SERVER_STATUS_MEASURE_COUNT = 4;
	  private static final String SERVER_TYPE = "aps";
	/**
	 * Maps a server id to a one-element list holding that server's detail line. Only servers with
	 * health below 2 get an entry, and an entry is overwritten only by the same id until freeTest
	 * swaps in a new table.
	 */
	public Hashtable aPServerHealthStHT = new Hashtable();
	
	  private static final String HEALTH_STATE = "Health State";
	  private static final String SERVER_RUNNING_STATE = "Server Running State";
	  private static final String SERVER_ENABLED_STATE = "Server Enabled State";
	  private static final String BUSY_SERVER_THREADS = "Busy Server Threads";
	  private static final String PID = "PID";
	  private static final String JVM_DEBUG_INFO = "JVM Debug Info";
	  private static final String JVM_TRACE_FLAGS = "JVM Trace Flags";
	  private static final String JVM_VERSION_INFO = "JVM Version Info";
	  private static final String SERVICES = "Services";

	  

	/**
	 * getAttrs returns values keyed by these names, so the constants above double as the lookup
	 * keys in debugComputeMeasures.
	 */
	private static final ArrayList attrArrayList = new ArrayList();
	static
	{
		attrArrayList.add(HEALTH_STATE);
   		attrArrayList.add(SERVER_RUNNING_STATE);
   		attrArrayList.add(SERVER_ENABLED_STATE);
   		attrArrayList.add(BUSY_SERVER_THREADS);
  		attrArrayList.add(PID);
  		attrArrayList.add(JVM_DEBUG_INFO);
  		attrArrayList.add(JVM_TRACE_FLAGS);
  		attrArrayList.add(JVM_VERSION_INFO);
  		attrArrayList.add(SERVICES);
	}
	/**
	 * Static, so it is shared by all instances; it stays empty until a constructor fetches it from
	 * EgTesterInfo.
	 */
	private static String fieldSep = new String("");
   private static String sync0 = new String("x");

   
	public BobiAPSStTest(String[] args)
	{
		
		super(args);
		   setMeasureCount(ADAPTIVE_PROCESSING_SERVER_STATUS_MEASURE_COUNT);
		   // The check is repeated inside the lock on sync0 so that two constructors racing here
		   // do not both fetch the separator.
		   if (fieldSep.length() == 0)
			      synchronized (sync0)
		        {
			        if (fieldSep.length() == 0)
			            fieldSep = new EgTesterInfo("agent").getDDSeparator1();
		        }
		
	}

	public void debugComputeMeasures(Hashtable params, boolean flag)
	{
		  String str5 = null;
		  // With Node_Name N1 this is Servers:name=N1*,type=aps; with no node name, BobiBase
		  // leaves nodeName empty and the pattern becomes name=*.
		  String str2 = "Servers:name=" + nodeName + "*,type=" + "aps";
		  printOut("Node name :" + nodeName);
		  printOut("Query Filter :" + str2);
		  Hashtable attrReturnValue = getAttrs(str2, attrArrayList);

// getAttrs returns null when no host connects or the query fails, and an empty table when no MBean
// matched.
if ((attrReturnValue == null) || (attrReturnValue.size() == 0) || (attrReturnValue.isEmpty()))
{
	logToErrorFile("WARNING", reportingName + ":" + entity,"Attributes data hashtable value is null");
    	return;
}
  double d1= -5.0;
  double d2= -5.0;
  double d3= -5.0;
  double d4= -5.0;
  Hashtable attrValueHashtable = null;
  Enumeration attrNames = attrReturnValue.keys();

while (attrNames.hasMoreElements())
{
	String serverName = (String) attrNames.nextElement();
	attrValueHashtable = (Hashtable) attrReturnValue.get(serverName);
	// Reset for each server so that a server with health 2 or more never reuses the previous
	// server's detail line.
	str5= null;
	d1= -5.0;
	d2= -5.0;
	d3= -5.0;
	d4= -5.0;
	ArrayList results = new ArrayList();
	printOut("Info :" + serverName);

    
    double healthState = getHashtableData(attrValueHashtable, HEALTH_STATE);
    // The raw running-state code is remapped by getServerRunningState, e.g. raw 7 becomes 1;
    // unknown or missing codes become -5.
    double serverRunningState = getServerRunningState(getHashtableData(attrValueHashtable, SERVER_RUNNING_STATE));
    double serverEnabledState = getHashtableData(attrValueHashtable, SERVER_ENABLED_STATE);
    double busyServerThreads = getHashtableData(attrValueHashtable, BUSY_SERVER_THREADS);

      
    // The order is fixed as health, running, enabled, busy threads; a missing or negative value
    // appears as -5.
    results.add(new Double(healthState));
    results.add(new Double(serverRunningState	));
    results.add(new Double(serverEnabledState));
    results.add(new Double(busyServerThreads));
    
    // A missing health state reads as -5, so it also produces a detail line.
    if(healthState < 2.0D) 
    { 
    	
    	double pid = getHashtableData(attrValueHashtable, PID);
        String jvmDebugInfo = getHashtableDataForDD(attrValueHashtable, JVM_DEBUG_INFO);
        String jvmTraceFlags = getHashtableDataForDD(attrValueHashtable, JVM_TRACE_FLAGS);
        String jvmVersionInfo = getHashtableDataForDD(attrValueHashtable, JVM_VERSION_INFO);
        String services = getHashtableDataForDD(attrValueHashtable,SERVICES );

        // Example: PID 1234 is written as 1234.0, followed by the four string fields, all joined
        // by fieldSep, with blank fields shown as -. A missing PID (-5) is written as -.
        str5 = (pid < 0.0D ? "-" : new StringBuffer().append(pid).toString()) + fieldSep + jvmDebugInfo + fieldSep + jvmTraceFlags + fieldSep + jvmVersionInfo + fieldSep + services;
		}
		 if ((str5 != null) && (str5.trim().length() > 0))
		{
		   ArrayList dd = new ArrayList();
		   dd.add(str5);
		   aPServerHealthStHT.put(serverName, dd);
		   printOut("Info  :" + serverName + "  ,DD ArrayList  :" + dd);
	}
		// main passes true, which only prints the measures without passing them to addNewMeasure.
		if (!flag)
		{
			addNewMeasure(serverName, results);
		}
		
		printOut("Info  :" + serverName + "  ,Measure ArrayList  :" + results);	
}
	
}
public void freeTest()
{
	   // Swaps in a fresh table; a BobiAPSStTest_DD copies the reference again at each
	   // healthState_dd call.
	   aPServerHealthStHT = new Hashtable();
}
public void computeMeasures(Hashtable params)
{
	debugComputeMeasures(params, false);
}


/**
 * Debug entry point that runs one pass with an empty parameter table and flag true.
 */
public static void main(String[] paramArrayOfString)
{
  Hashtable localHashtable = new Hashtable();
  BobiAPSStTest localBobiAPSStTest = new BobiAPSStTest(paramArrayOfString);
  localBobiAPSStTest.debugComputeMeasures(localHashtable, true);
}

}
