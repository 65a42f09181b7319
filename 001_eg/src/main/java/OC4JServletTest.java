/*
 * Reports five servlet measures for each instance key returned by getResults, mixing interval
 * deltas with current readings. Each call compares RequestProcessed and ServiceTime against the
 * snapshot in lastMeasure, which also holds the wall-clock time of the previous call. From these
 * it derives the requests handled in the interval, the service time delta divided by 1000, and a
 * rate in requests per second. The constructor also sets isAuto when the autoDiscovery parameter
 * is "true" in any letter case.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JServletTest extends OC4JBase_F
{

	String[] list = {"stats"};

	String objetString = "oc4j:j2eeType=Servlet,*";

    /**
     * Per instance key: the previous RequestProcessed, that call's System.currentTimeMillis value
     * as a Long, and the previous ServiceTime.
     */
    Hashtable lastMeasure = new Hashtable();
    ArrayList prevList = new ArrayList();	
	
	public OC4JServletTest(String [] arg)
	{
		super(arg);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		// Any other value, or no value, leaves isAuto unchanged.
		String isAutoDiscovery = getValueForParam("autoDiscovery");
		if( isAutoDiscovery != null && isAutoDiscovery.equalsIgnoreCase("true"))
			isAuto = true;
		// Five matches the values added to datas for each instance.
		setMeasureCount(5);
		
	}// OC4JServletTest(...)
	
	public void computeMeasures(Hashtable table)
	{
		try
		{
			Hashtable hashResult = getResults(objetString, Arrays.asList(list));
			
			if(hashResult != null && hashResult.size() > 0)
			{	
				Iterator itInstances = hashResult.keySet().iterator();

				while(itInstances.hasNext())
				{
					String modulePrefix = (String)itInstances.next();
					
					// get stats  table
					Hashtable instanceState = (Hashtable)hashResult.get(modulePrefix);
					if(instanceState != null && instanceState.size() > 0)
					{
						//declaration
						double currentActiveRequest = -5;							
						// Defaults mark missing data: the request count delta stays -1, the
						// service time delta stays -1, and the min/max midpoint and rate stay -5
						// when their inputs are absent.
						double currentServicetime   = -5;						
						double currentServicetimeSeconds   = -1;						
						double currentMinimumtime   = -5;						
						double currentMaximumtime   = -5;						
						double currentRequestProcessed   = -5;						
						double averageActiveRequestTime   = -5;						
						double currentRequestRate = -5;
						// Read once per instance before the stats are examined, and stored so the
						// next call can divide by elapsed seconds.
						long   currentTime = System.currentTimeMillis();
						
						// Previous value
						long previousTime = 0;
						double previousRequestProcessed   = -1;						
						double previousServicetime   = -1;						
						
						// get old last measure
						if( lastMeasure != null && lastMeasure.size() > 0 ){
							prevList = (ArrayList)lastMeasure.get(modulePrefix);
							// The snapshot is used only with exactly three entries, matching the
							// adds at the end of the loop.
							if(prevList != null && prevList.size() > 0 && prevList.size() == 3){
								previousRequestProcessed = convertToDouble(prevList.get(0).toString() );
								previousTime = Long.parseLong(prevList.get(1).toString() );									
								previousServicetime = convertToDouble(prevList.get(2).toString() );
							}
						}
						// get ActiveRequest
						Object oido = instanceState.get("ActiveRequest");
						if(oido != null) currentActiveRequest = convertToDouble(oido.toString());
						// get current Request (servicetime)
						oido = instanceState.get("ServiceTime");
						if(oido != null) {
							currentServicetime = convertToDouble(oido.toString());
							// There is no service time delta on the first call, since
							// previousServicetime is -1; a stored -5 from a missing reading blocks
							// it too, leaving -1.
							if (previousServicetime >= 0) {
								currentServicetimeSeconds = (currentServicetime - previousServicetime) / 1000;
							}
						}
						// get MinimumTime
						oido = instanceState.get("MinimumTime");
						if(oido != null) currentMinimumtime = convertToDouble(oido.toString());
						// get MaximumTime
						oido = instanceState.get("MaximumTime");
						if(oido != null) currentMaximumtime = convertToDouble(oido.toString());
						// get RequestProcessed
						oido = instanceState.get("RequestProcessed");
						if(oido != null) currentRequestProcessed = convertToDouble(oido.toString());
						
						// Midpoint of the maximum and minimum time divided by 1000, e.g. 200 and
						// 40 give 120, then 0.12; a missing bound leaves -5.
						if (currentMaximumtime >= 0 && currentMinimumtime >= 0) {
							averageActiveRequestTime = ((currentMaximumtime + currentMinimumtime) / 2) / 1000;
						}
						
						// compute the period
						double requestProcessedPeriod = -1;
						// elapsed seconds since the previous measure
						long periodTime = (currentTime - previousTime) / 1000;
						// periodTime counts whole seconds through integer division. Example: 120
						// to 180 requests over 30000 ms give 60 / 30 = 2.0 per second. With less
						// than one second elapsed the rate stays -5, and on the first call
						// previous is -1, so the delta stays -1.
						if ((currentRequestProcessed > 0) && (previousRequestProcessed >= 0)){
							requestProcessedPeriod = currentRequestProcessed - previousRequestProcessed;
							// set the nb of Request per second
							if (periodTime > 0) {
								currentRequestRate = requestProcessedPeriod / periodTime;
							}
						}
						
						// Add the new measure
						ArrayList datas = new ArrayList();
						datas.add( new Double( requestProcessedPeriod) );
						datas.add( new Double( currentActiveRequest) );
						datas.add( new Double( currentServicetimeSeconds) );
						datas.add( new Double( averageActiveRequestTime) );
						datas.add( new Double( currentRequestRate ) );
						
						addNewMeasure(modulePrefix, datas);
						// put the current value in a Table
						prevList = new ArrayList();
						// Snapshot order must match the indices read above: 0 requests, 1
						// timestamp, 2 service time.
						prevList.add( new Double(currentRequestProcessed));
						prevList.add( new Long(currentTime));
						prevList.add( new Double(currentServicetime));
						lastMeasure.put(modulePrefix, prevList);						
					}				
				}
			}	
		}
		catch (Exception ex)
		{
			// An exception ends processing of the remaining instances for this call.
			System.err.println("Exception occur OC4JServletTest !!! "+ex.toString());
		}
	} // computeMeasures(...)	
}// class OC4JServletTest
