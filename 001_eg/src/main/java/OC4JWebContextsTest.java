/*
 * Reports six web module measures for each instance key returned by getResults: three current
 * readings and three average times per operation over the interval since the previous call. Each
 * call reads nine counters from the stats table and subtracts the seven-value snapshot kept in
 * lastMeasure for the same key. Each time delta is divided by 1000 and then by its matching count
 * delta. The row goes to addNewMeasure before the snapshot is replaced, so the averages cover a
 * single interval only from the second call for a key.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JWebContextsTest extends OC4JBase
{

	/**
	 * Attribute list sent to getResults together with objetString.
	 */
	String[] list = {"stats"};
	String objetString = "oc4j:j2eeType=WebModule,*";
	/**
	 * Per instance key, the previous raw values of seven counters, in the order they are added at
	 * the end of the loop.
	 */
	Hashtable lastMeasure = new Hashtable();
	/**
	 * Scratch reference, reassigned before each read and when building each new snapshot.
	 */
	ArrayList prevList = new ArrayList();		
	
	public OC4JWebContextsTest(String [] arg)
	{
		super(arg);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		// Six matches the values added to datas for each instance.
		setMeasureCount(6);
	}// OC4JWebContextsTest
	
	public void computeMeasures(Hashtable table)
	{
		try
		{
			// Result maps each matching instance key to its Hashtable of counters; null or empty
			// ends the call with no measures and no snapshot change.
			Hashtable hashResult = getResults(objetString, Arrays.asList(list));
			if(hashResult != null && hashResult.size() > 0)
			{	
				Iterator itInstances = hashResult.keySet().iterator();
				
				while(itInstances.hasNext())
				{
					String modulePrefix = (String)itInstances.next();
					
					// get stats  table
					Hashtable instanceState = (Hashtable)hashResult.get(modulePrefix);
					// Instances without stats are skipped and keep their snapshot, so their next
					// delta covers several intervals.
					if(instanceState != null && instanceState.size() > 0)
					{
						//declaration
						double currentSessionActivationActive = -5;
						// A current value of -5 marks a counter absent from the table, and a
						// previous value of -1 marks an absent snapshot.
						double currentSessionActivationTime   = -5;
						double currentInvokedSessions   = -5;                                         					
						double currentMaximumTime   = -5;                                         					
						double currentResolveServletTime   = -5;                                         		                    
						double currentInvokedServletInstances   = -5;
						double currentProcessRequestActive   = -5;                                                          
						double currentProcessRequestTime   = -5;                                                            
						double currentInvokedServletsRequests   = -5;                                                     
						// Previous value
						double previousSessionActivationTime = -1;	
						double previousInvokedSessions = -1;									
						double previousResolveServletTime = -1;                   
						double previousInvokedServletInstances = -1;                    
						double previousProcessRequestActive = -1;                         
						double previousProcessRequestTime = -1;                         
						double previousInvokedServletsRequests = -1;                 
						
						// get old last measure
						if( lastMeasure != null && lastMeasure.size() > 0 ){
							prevList = (ArrayList)lastMeasure.get(modulePrefix);
							// The snapshot is read only with exactly seven entries, matching the
							// adds at the end of the loop; otherwise the previous values stay -1.
							if(prevList != null && prevList.size() > 0 && prevList.size() == 7){
								previousSessionActivationTime = convertToDouble(prevList.get(0).toString() );	
								previousInvokedSessions = convertToDouble(prevList.get(1).toString() );
								previousResolveServletTime = convertToDouble(prevList.get(2).toString() );		
								previousInvokedServletInstances = convertToDouble(prevList.get(3).toString() );		
								previousProcessRequestActive = convertToDouble(prevList.get(4).toString() );		
								previousProcessRequestTime = convertToDouble(prevList.get(5).toString() );		
								previousInvokedServletsRequests = convertToDouble(prevList.get(6).toString() );		
							}
						}
												
						// Each counter is looked up by name; an absent name leaves its -5 default.
						Object oido = instanceState.get("SessionActivationActive");
						if(oido != null) currentSessionActivationActive = convertToDouble(oido.toString());

						oido = instanceState.get("SessionActivationTime");
						if(oido != null) currentSessionActivationTime = convertToDouble(oido.toString());

						oido = instanceState.get("InvokedSessions");
						if(oido != null) currentInvokedSessions = convertToDouble(oido.toString());                         

						oido = instanceState.get("MaximumTime");
						if(oido != null) currentMaximumTime = convertToDouble(oido.toString());                         

						oido = instanceState.get("ResolveServletTime");
						if(oido != null) currentResolveServletTime = convertToDouble(oido.toString());                         

						oido = instanceState.get("InvokedServletInstances");
						if(oido != null) currentInvokedServletInstances = convertToDouble(oido.toString());                         

						oido = instanceState.get("ProcessRequestActive");
						if(oido != null) currentProcessRequestActive = convertToDouble(oido.toString());                         

						oido = instanceState.get("ProcessRequestTime");
						if(oido != null) currentProcessRequestTime = convertToDouble(oido.toString());                         

						oido = instanceState.get("InvokedServletsRequests");
						if(oido != null) currentInvokedServletsRequests = convertToDouble(oido.toString());
						
						// compute the period
						double SessionActivationTimePeriod = currentSessionActivationTime;	
						// Here a previous value of 0 is accepted (>= 0), so a stored 0 yields the
						// full current total as the delta; a -1 or a stored -5 falls back to the
						// raw current value.
						if ((currentSessionActivationTime > 0) && (previousSessionActivationTime >= 0)){
							 SessionActivationTimePeriod = currentSessionActivationTime - previousSessionActivationTime;
						}
						// The time value is divided by 1000 whether or not a delta was taken, so
						// the averages below need no further scaling.
						SessionActivationTimePeriod = SessionActivationTimePeriod / 1000; // set in seconde
						
						double InvokedSessionsPeriod = currentInvokedSessions;	
						if ((currentInvokedSessions > 0) && (previousInvokedSessions >= 0)){
							 InvokedSessionsPeriod = currentInvokedSessions - previousInvokedSessions;
						}
						
						// Example: SessionActivationTime 8000 to 14000 gives 6.0 after scaling,
						// and InvokedSessions 100 to 112 gives 12, so the average is 0.5; with no
						// new sessions it stays 0.
						double averageSessionActivationTime = 0;
						if (InvokedSessionsPeriod > 0){
							averageSessionActivationTime = SessionActivationTimePeriod / InvokedSessionsPeriod;
						} 
						
						double ResolveServletTimePeriod = currentResolveServletTime;	
						if ((currentResolveServletTime > 0) && (previousResolveServletTime >= 0)){
							 ResolveServletTimePeriod = currentResolveServletTime - previousResolveServletTime;
						}
						ResolveServletTimePeriod = ResolveServletTimePeriod / 1000; // set in seconde
						
						double InvokedServletInstancesPeriod = currentInvokedServletInstances;	
						if ((currentInvokedServletInstances > 0) && (previousInvokedServletInstances >= 0)){
							 InvokedServletInstancesPeriod = currentInvokedServletInstances - previousInvokedServletInstances;
						}
						
						// Same pattern for servlet resolution: the scaled ResolveServletTime delta
						// over the InvokedServletInstances delta.
						double averageResolveServlet = 0;
						if (InvokedServletInstancesPeriod > 0){
							 averageResolveServlet = ResolveServletTimePeriod / InvokedServletInstancesPeriod;
						} 
						
						double ProcessRequestTimePeriod = currentProcessRequestTime;	
						if ((currentProcessRequestTime > 0) && (previousProcessRequestTime >= 0)){
							 ProcessRequestTimePeriod = currentProcessRequestTime - previousProcessRequestTime;
						}
						ProcessRequestTimePeriod = ProcessRequestTimePeriod / 1000; // set in seconde
						
						double InvokedServletsRequestsPeriod = currentInvokedServletsRequests;	
						if ((currentInvokedServletsRequests > 0) && (previousInvokedServletsRequests >= 0)){
							 InvokedServletsRequestsPeriod = currentInvokedServletsRequests - previousInvokedServletsRequests;
						}
						
						// Example: ProcessRequestTime 50000 to 53000 and InvokedServletsRequests
						// 400 to 430 give 3.0 / 30 = 0.1; no new requests leaves 0.
						double averageProcessRequest = 0;
						if (InvokedServletsRequestsPeriod > 0){
							averageProcessRequest = ProcessRequestTimePeriod / InvokedServletsRequestsPeriod;
						}
						
						// Add the new measure
						ArrayList datas = new ArrayList();
						// SessionActivationActive, MaximumTime and ProcessRequestActive are
						// reported as current readings without deltas; the three averages sit in
						// the second, fourth and sixth places.
						datas.add( new Double( currentSessionActivationActive) );
						datas.add( new Double( averageSessionActivationTime) );						
						datas.add( new Double( currentMaximumTime) );						
						datas.add( new Double( averageResolveServlet) );						
						datas.add( new Double( currentProcessRequestActive) );						
						datas.add( new Double( averageProcessRequest) );						
						
						addNewMeasure(modulePrefix, datas);
						// put the current value in a Table
						prevList = new ArrayList();
				
						// Snapshot order must match indices 0 to 6 read at the top of the loop;
						// MaximumTime and SessionActivationActive are not stored.
						prevList.add( new Double(currentSessionActivationTime));
						prevList.add( new Double(currentInvokedSessions));
						prevList.add( new Double(currentResolveServletTime));
						prevList.add( new Double(currentInvokedServletInstances));
						prevList.add( new Double(currentProcessRequestActive));
						prevList.add( new Double(currentProcessRequestTime));
						prevList.add( new Double(currentInvokedServletsRequests));
				
						// The snapshot is replaced only after addNewMeasure returns; if that call
						// throws, the old snapshot stays.
						lastMeasure.put(modulePrefix, prevList);
					}				
				}
			}	
		}
		catch (Exception ex)
		{
			// An exception ends processing of the remaining instances for this call; snapshots
			// already written stay.
			System.err.println("Exception occur OC4JWebContextsTest !!! "+ex.toString());
		}
	} // computeMeasures(...)

}// class OC4JWebContextsTest
