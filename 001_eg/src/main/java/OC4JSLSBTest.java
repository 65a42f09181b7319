/*
 * Computes five per-interval measures for each stateless session bean instance returned by
 * getResults for objetString. For every instance key it reads five counters from the stats table
 * and subtracts the four-value snapshot stored in lastMeasure on the previous call. From the
 * deltas it derives the average creation and removal time per operation, divided by 1000. The row
 * goes to addNewMeasure before the snapshot is replaced, so values become true deltas only from
 * the second call for a key.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JSLSBTest extends OC4JBase
{

	String[] list = {"stats"};

	String objetString = "oc4j:j2eeType=StatelessSessionBean,*";

	/**
	 * Per instance key: the previous raw CreateCount, EJBCreationTime, RemoveCount and
	 * EJBRemoveTime, kept across calls.
	 */
	Hashtable lastMeasure = new Hashtable();
	ArrayList prevList = new ArrayList();		
	
	public OC4JSLSBTest(String [] arg)
	{
		super( arg);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		// Five matches the values added to datas for each instance.
		setMeasureCount(5);
	}// OC4JSLSBTest(...)
	
	public void computeMeasures(Hashtable table)
	{
		try
		{
			Hashtable hashResult = getResults(objetString,Arrays.asList(list));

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
						double currentCreateCount = -5;
						// A current value of -5 marks a missing counter and a previous value of -1
						// a missing snapshot; both fail the positive checks below.
						double currentEJBCreationTime = -5;
						double currentMethodReadyCount = -5;
						double currentRemoveCount = -5;
						double currentEJBRemoveTime = -5;
						// Previous value
						double previousCreateCount = -1;
						double previousEJBCreationTime = -1;
						double previousRemoveCount = -1;
						double previousEJBRemoveTime = -1;
						
						
						// get old last measure
						if( lastMeasure != null && lastMeasure.size() > 0 ){
							prevList = (ArrayList)lastMeasure.get(modulePrefix);
							// Only a four-entry snapshot is read, matching the adds at the end of
							// the loop; otherwise the previous values stay -1.
							if(prevList != null && prevList.size() > 0 && prevList.size() == 4){
								previousCreateCount = convertToDouble(prevList.get(0).toString() );	
								previousEJBCreationTime = convertToDouble(prevList.get(1).toString() );	
								previousRemoveCount = convertToDouble(prevList.get(2).toString() );	
								previousEJBRemoveTime = convertToDouble(prevList.get(3).toString() );
							}
						}
						Object oido = instanceState.get("CreateCount"); 
							if(oido != null) currentCreateCount = convertToDouble(oido.toString());				
						oido = instanceState.get("EJBCreationTime");
							if(oido != null) currentEJBCreationTime = convertToDouble(oido.toString());				
						oido = instanceState.get("MethodReadyCount");
							if(oido != null) currentMethodReadyCount = convertToDouble(oido.toString());				
						oido = instanceState.get("RemoveCount");
							if(oido != null) currentRemoveCount = convertToDouble(oido.toString());				
						oido = instanceState.get("EJBRemoveTime");
							if(oido != null) currentEJBRemoveTime = convertToDouble(oido.toString());				
						
						double createCountPeriod = currentCreateCount;
						// Without a positive previous value the full current total is reported;
						// e.g. previous 20 and current 26 give 6.
						if ((currentCreateCount > 0) && (previousCreateCount > 0)){
							createCountPeriod = currentCreateCount - previousCreateCount;
						}
						
						double ejbCreationTimePeriod = currentEJBCreationTime;
						if ((currentEJBCreationTime > 0) && (previousEJBCreationTime > 0)) {
							ejbCreationTimePeriod = currentEJBCreationTime - previousEJBCreationTime;
						}
						
						// Example: EJBCreationTime 900 to 1800 over 6 creations gives 900 / 6 =
						// 150, reported as 0.15; no creations in the interval gives 0.
						double averageEJBCreationTimePeriod = 0;
						if (createCountPeriod > 0) {
							averageEJBCreationTimePeriod = ejbCreationTimePeriod / createCountPeriod;
							if (averageEJBCreationTimePeriod > 0) {
								averageEJBCreationTimePeriod = averageEJBCreationTimePeriod / 1000;
							}
						}
						
						double removeCountPeriod = currentRemoveCount;
						if ((currentRemoveCount > 0) && (previousRemoveCount > 0)) {
							removeCountPeriod = currentRemoveCount - previousRemoveCount;
						}
						
						double ejbRemoveTimePeriod = currentEJBRemoveTime;
						if ((currentEJBRemoveTime > 0) && (previousEJBRemoveTime > 0)) {
							ejbRemoveTimePeriod = currentEJBRemoveTime - previousEJBRemoveTime;
						}
						
						// Same rule for removals: zero removals in the interval yields 0 rather
						// than a division by zero.
						double averageEJBRemoveTimePeriod = 0;
						if (removeCountPeriod > 0) {
							averageEJBRemoveTimePeriod = ejbRemoveTimePeriod / removeCountPeriod;
							if (averageEJBRemoveTimePeriod > 0) {
								averageEJBRemoveTimePeriod = averageEJBRemoveTimePeriod / 1000;
							}
						}
						
						// Add the new measure
						ArrayList datas = new ArrayList();
						datas.add( new Double( createCountPeriod ) );
						datas.add( new Double( averageEJBCreationTimePeriod ) );
						// MethodReadyCount is reported as the current reading, not as a delta, and
						// is not stored in the snapshot.
						datas.add( new Double( currentMethodReadyCount ) );
						datas.add( new Double( removeCountPeriod ) );
						datas.add( new Double( averageEJBRemoveTimePeriod ) );
						addNewMeasure(modulePrefix, datas);
						
						// put the current value in a Table
						prevList = new ArrayList();
				
						// Snapshot order must match the indices read above: 0 create count, 1
						// creation time, 2 remove count, 3 remove time.
						prevList.add( new Double(currentCreateCount));
						prevList.add( new Double(currentEJBCreationTime));
						prevList.add( new Double(currentRemoveCount));
						prevList.add( new Double(currentEJBRemoveTime));
				
						lastMeasure.put(modulePrefix, prevList);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// An exception ends processing of the remaining instances for this call; snapshots
			// already written stay.
			System.err.println("Exception occur OC4JSLSBTest !!! "+ex.toString());
		}
	} // computeMeasures(...)	

}// class OC4JSLSBTest
