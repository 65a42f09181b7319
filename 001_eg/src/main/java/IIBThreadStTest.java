import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds four measures per thread key from the THREAD_STATS data: average elapsed time, average
 * CPU time, input message rate and message data rate, in that order.
 */
public class IIBThreadStTest extends IIBStatisticsAccountingBase {

	private static final int THREAD_STAT_MEASURE_COUNT  = 4;
	
	public IIBThreadStTest(String[] arg_list)
	{
		super(arg_list);
		setMeasureCount(THREAD_STAT_MEASURE_COUNT);
		needAgentlessDD = true;
	}

	/**
	 * The tmpHash argument is not read; all input comes from getData after setData.
	 */
	public void computeMeasures(Hashtable tmpHash) 
	{
		setData();
		Hashtable dataHash = new Hashtable();
		
		// get THREAD_STATS data Hashtable and populate it as dataHash
		dataHash = getData("THREAD_STATS");

		// With no thread statistics nothing is added, so no measures are reported for this run.
		if(dataHash == null || dataHash.size() == 0 || dataHash.isEmpty())
			return;

		//get INTERVAL_VALUE data Hashtable for more details
		Hashtable intervalHash = getData("INTERVAL_VALUE");

		Enumeration dataKeys = dataHash.keys();

		double totalElapsedTime = 0;
		double totalCPUTime = 0;
		double totalInputMessages = 0;
		double totalSizeOfInputMessages = 0;
		while(dataKeys.hasMoreElements())
		{
			String key = (String)dataKeys.nextElement();
			printOut("IIB Thread Number  :"+key);
			String interval_key=null;			
			double measPeriod =1;
			if (key != null && key.trim().length() > 0){
				// For a key with a "/", the part before the first "/" is matched against interval
				// keys cut the same way; the last matching interval key wins. Without interval
				// data the time since the last test is used, as for keys without "/".
				if (key.indexOf("/") > -1 && intervalHash != null){
					Enumeration interval_keys = intervalHash.keys();
					while(interval_keys.hasMoreElements()) {
						String interval_keyTemp = (String)interval_keys.nextElement();
						String interval_keyCopy = interval_keyTemp;
						if (interval_keyCopy.indexOf("/")>-1)
						{
							interval_keyCopy =  interval_keyCopy.substring(0,interval_keyCopy.indexOf("/"));
						}
						else
						{
							// An interval key without "/" only resets measPeriod here; the value
							// read from the matched interval entry below replaces it.
							measPeriod = timeSinceLastTest;
						}
						
						String key_temp = key.substring(0,key.indexOf("/"));
						if(key_temp.equals(interval_keyCopy)) {
						    interval_key =  interval_keyTemp;
						}
					}
					printOut("intervalDataKey  :"+interval_key);					

					// If no interval key matched, the time since the last test is used as the
					// collection interval.
					ArrayList tempArrayLista = interval_key == null ? null : (ArrayList)intervalHash.get(interval_key);
					measPeriod  = tempArrayLista != null ? (Double)tempArrayLista.get(0) : timeSinceLastTest;
					printOut("Execution group name :"+interval_key+"  statistic collection time "+measPeriod );
				}
				else
				{
					// Keys without "/" use the time since the last test as the collection
					// interval.
					measPeriod = timeSinceLastTest;
					printOut("Execution group name not found for this  "+interval_key+"  statistic collection time is assigned time since last measure period value ");					

				}
			}
			
			ArrayList tempArrayList = (ArrayList)dataHash.get(key);
			printOut("IIB tempArrayList  :"+tempArrayList);
			// Each thread entry must hold four Doubles in the order elapsed time, CPU time, input
			// message count and total input size.
			totalElapsedTime = (Double)tempArrayList.get(0);
			totalCPUTime = (Double)tempArrayList.get(1);
			totalInputMessages = (Double)tempArrayList.get(2);
			totalSizeOfInputMessages = (Double)tempArrayList.get(3);
			ArrayList measureArrayList = new ArrayList();

			if(totalInputMessages > 0)
			{
				printOut("DEEP DEBUGS :Node name :"+key+" totalInputMessages  "+totalInputMessages);
				//Convert the Times ElapsedTime, CPUTime from microseconds into seconds
				totalElapsedTime  = totalElapsedTime / 1000000.0;
				totalCPUTime  = totalCPUTime / 1000000.0;

				double avgElapsedTime = totalElapsedTime / totalInputMessages;
				double avgCPUTime = totalCPUTime / totalInputMessages;
				measureArrayList.add(new Double(avgElapsedTime));
				measureArrayList.add(new Double(avgCPUTime));
				if(debug){
					printOut("DEEP DEBUGS :Node name :"+key+" Average ElapsedTime("+avgElapsedTime+")is derived from totalElapsedTime("+totalElapsedTime+") / totalInputMessages("+totalInputMessages+")");
					printOut("DEEP DEBUGS :Node name :"+key+" Average CPUTime("+avgCPUTime+")is derived from totalCPUTime("+totalCPUTime+") / totalInputMessages("+totalInputMessages+")");
				}
			}
			else{
				// With no input messages both averages are reported as 0, which avoids dividing by
				// zero.
				measureArrayList.add(new Double(0));
				measureArrayList.add(new Double(0));
			}

			//measPeriod is the statistics collection interval.
			//Checked for the zero value; if zero, the rates cannot be calculated and default values are used.
			if (measPeriod > 0) {
				// Rates are per interval unit; 600 messages over a 120 interval give 5.0.
				double inputMessageRate = totalInputMessages / measPeriod;
				double messageDataRate = totalSizeOfInputMessages / measPeriod;
				if(debug){
					printOut("DEEP DEBUGS :Node name :"+key+" Input MessageRate("+ inputMessageRate+")is derived from totalInputMessages("+totalInputMessages+") / Statistics interval("+measPeriod+")");
					printOut("DEEP DEBUGS :Node name :"+key+" Message DataRate("+messageDataRate+")is derived from totalSizeOfInputMessages("+totalSizeOfInputMessages+") / Statistics interval("+measPeriod+")");
				}
				measureArrayList.add(new Double(inputMessageRate));
				measureArrayList.add(new Double(messageDataRate));
			}
			else
			{
				printOut("DEEP DEBUGS :Thread name :"+key+" measPeriod  is zero ,So assinging default values  ");
				measureArrayList.add(new Double(0));
				measureArrayList.add(new Double(0));
			}

			printOut("Key   :"+key+"    Measure ArrayList  :"+measureArrayList);
			addNewMeasure(key,measureArrayList);
		}	 
	}


	/**
	 * Standalone runner that repeats the computation every 120000 ms (two minutes) forever.
	 */
	public  static void main(String args[]) {
		IIBThreadStTest obj = new IIBThreadStTest(args);
		while(true)
		{
			Hashtable t = new Hashtable();
			obj.computeMeasures(t);   
			try {
				Thread.sleep(120000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
