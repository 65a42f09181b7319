/*
 * Turns cumulative stateful session bean statistics from getResults into per-interval measures,
 * one row of nine values for each instance key. computeMeasures fetches the stats table of every
 * bean matching objetString and reads nine counters. It subtracts the snapshot stored for the same
 * key on the previous call. Count deltas are reported as they are, and time deltas become an
 * average time per operation divided by 1000. The row goes to addNewMeasure, then eight raw
 * counters replace the snapshot in lastMeasure, so true deltas need repeated calls on the same
 * object.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

public class OC4JSFSBTest extends OC4JBase
{
	String[] list = {"stats"};
	
	/**
	 * Pattern handed to getResults; each matching bean comes back under its own key in the result,
	 * and the loop below handles each key separately.
	 */
	String objetString = "oc4j:j2eeType=StatefulSessionBean,*";
	
	/**
	 * Snapshot per instance key of the eight raw counters from the previous call, in the order
	 * written at the end of the loop; it lives as long as the object, so deltas span calls.
	 */
	Hashtable lastMeasure = new Hashtable();
	/**
	 * Scratch reference reused for every instance, both to read the stored snapshot and to build
	 * the new one; it is reassigned before each read.
	 */
	ArrayList prevList = new ArrayList();
	
	public OC4JSFSBTest(String [] arg)
	{
		super( arg);
		needAgentlessDD = true;
		isNewDynamicInfoTest = true;
		// Nine matches the number of values added to datas for each instance.
		setMeasureCount(9);
	}// OC4JSFSBTest(...)
	
	public void computeMeasures(Hashtable table)
	{
		try
		{
			// Result maps each matching instance key to a Hashtable of counter names and values;
			// null or empty ends the call with no measures and no snapshot change.
			Hashtable hashResult = getResults(objetString, Arrays.asList(list));
			if(hashResult != null && hashResult.size() > 0)
			{	
				Iterator itInstances = hashResult.keySet().iterator();
				while(itInstances.hasNext())
				{
					String modulePrefix = (String)itInstances.next();

					// get stats  table
					Hashtable instanceState = (Hashtable)hashResult.get(modulePrefix);
					// An instance without a stats table is skipped and keeps its old snapshot, so
					// its next delta covers more than one interval.
					if(instanceState != null && instanceState.size() > 0)
					{
						// declaration
						double currentCreateCount = -5;
						// A current value of -5 marks a counter absent from the stats table and a
						// previous value of -1 marks a missing snapshot; both fail every > 0 test
						// below.
						double currentEJBCreationTime = -5;
						double currentEJBActivationCount = -5;
						double currentEJBActivationTime = -5;
						double currentMethodReadyCount = -5;
						double currentPassiveCount = -5;
						double currentEJBPassivationTime = -5;
						double currentRemoveCount = -5;
						double currentEJBRemoveTime = -5;
						// Previous value
						double previousCreateCount = -1;
						double previousEJBCreationTime = -1;
						double previousEJBActivationCount = -1;
						double previousEJBActivationTime = -1;
						double previousPassiveCount = -1;
						double previousEJBPassivationTime = -1;
						double previousRemoveCount = -1;
						double previousEJBRemoveTime = -1;
												
						// get old last measure
						if( lastMeasure != null && lastMeasure.size() > 0)
						{
							prevList = (ArrayList)lastMeasure.get(modulePrefix);
							
							// The snapshot is read only when it has exactly eight entries,
							// matching the eight adds at the end of the loop; otherwise the
							// previous values stay -1 and every measure reports the raw current
							// value.
							if(prevList != null && prevList.size() > 0 && prevList.size() == 8)
							{
								previousCreateCount = convertToDouble(prevList.get(0).toString() );	
								previousEJBCreationTime = convertToDouble(prevList.get(1).toString() );	
								previousEJBActivationCount = convertToDouble(prevList.get(2).toString() );	
								previousEJBActivationTime = convertToDouble(prevList.get(3).toString() );	
								previousPassiveCount = convertToDouble(prevList.get(4).toString() );	
								previousEJBPassivationTime = convertToDouble(prevList.get(5).toString() );	
								previousRemoveCount = convertToDouble(prevList.get(6).toString() );	
								previousEJBRemoveTime = convertToDouble(prevList.get(7).toString() );	
							}
						}
						
						// Each counter is looked up by name; an absent name leaves its -5 default.
						Object oido = instanceState.get("CreateCount");
						if(oido != null) currentCreateCount = convertToDouble(oido.toString());	
							
						oido = instanceState.get("EJBCreationTime");
						if(oido != null) currentEJBCreationTime = convertToDouble(oido.toString());	
								
						oido = instanceState.get("EJBActivationCount");
						if(oido != null) currentEJBActivationCount = convertToDouble(oido.toString());	
								
						oido = instanceState.get("EJBActivationTime");
						if(oido != null) currentEJBActivationTime = convertToDouble(oido.toString());	
								
						oido = instanceState.get("MethodReadyCount");
						if(oido != null) currentMethodReadyCount = convertToDouble(oido.toString());	
								
						oido = instanceState.get("PassiveCount");
						if(oido != null) currentPassiveCount = convertToDouble(oido.toString());	
								
						oido = instanceState.get("EJBPassivationTime");
						if(oido != null) currentEJBPassivationTime = convertToDouble(oido.toString());	
								
						oido = instanceState.get("RemoveCount");
						if(oido != null) currentRemoveCount = convertToDouble(oido.toString());	
								
						oido = instanceState.get("EJBRemoveTime");
						if(oido != null) currentEJBRemoveTime = convertToDouble(oido.toString());	
								
									
								
						// If the value is > 0, get the delta
						double createCountPeriod = currentCreateCount;
						// A delta is taken only when both readings are positive, e.g. previous 10
						// and current 15 give 5; on the first call previous is -1, so the full
						// current total is reported, and a missing counter passes -5 through.
						if ((currentCreateCount > 0.0) && (previousCreateCount > 0.0))
						 	createCountPeriod = currentCreateCount - previousCreateCount;

						double EJBCreationTimePeriod = currentEJBCreationTime;
						if ((currentEJBCreationTime > 0.0) && (previousEJBCreationTime > 0.0)){
							EJBCreationTimePeriod = currentEJBCreationTime - previousEJBCreationTime;
						}

						// Average time per creation over the interval, divided by 1000; with no
						// creations it stays 0. Example: EJBCreationTime 2000 to 4500 and
						// CreateCount 10 to 15 give 2500 / 5 = 500, reported as 0.5. A zero or
						// negative ratio skips the division.
						double averageEJBCreationTimePeriod = 0.0;
						if (createCountPeriod > 0.0){
							averageEJBCreationTimePeriod = EJBCreationTimePeriod / createCountPeriod;
							if (averageEJBCreationTimePeriod > 0){
								averageEJBCreationTimePeriod = averageEJBCreationTimePeriod / 1000;
							}							
						}
						
						// Activation, passivation and removal follow the same pattern: count
						// delta, time delta, then time per count divided by 1000.
						double EJBActivationCountPeriod = currentEJBActivationCount;
						if ((currentEJBActivationCount > 0.0) && (previousEJBActivationCount > 0.0)){
							EJBActivationCountPeriod = currentEJBActivationCount - previousEJBActivationCount;
						}
						
						double EJBActivationTimePeriod = currentEJBActivationTime;
						if ((currentEJBActivationTime > 0.0) && (previousEJBActivationTime > 0.0)){
							EJBActivationTimePeriod = currentEJBActivationTime - previousEJBActivationTime;
						}

						double averageEJBActivationTimePeriod = 0.0;
						if (EJBActivationCountPeriod > 0.0){
							averageEJBActivationTimePeriod = EJBActivationTimePeriod / EJBActivationCountPeriod;
							if (averageEJBActivationTimePeriod > 0){
								averageEJBActivationTimePeriod = averageEJBActivationTimePeriod / 1000;
							}
						}

						// PassiveCount is the count that divides the passivation time delta.
						double PassiveCountPeriod = currentPassiveCount;
						if ((currentPassiveCount > 0.0) && (previousPassiveCount > 0.0)){
							PassiveCountPeriod = currentPassiveCount - previousPassiveCount;
						}

						double EJBPassivationTimePeriod = currentEJBPassivationTime;
						if ((currentEJBPassivationTime > 0.0) && (previousEJBPassivationTime > 0.0)){
							EJBPassivationTimePeriod = currentEJBPassivationTime - previousEJBPassivationTime;
						}

						double averageEJBPassivationTimePeriod = 0.0;
						if (PassiveCountPeriod > 0.0){
							averageEJBPassivationTimePeriod = EJBPassivationTimePeriod / PassiveCountPeriod;
							if (averageEJBPassivationTimePeriod > 0){
								averageEJBPassivationTimePeriod = averageEJBPassivationTimePeriod / 1000;
							}
						}

						double RemoveCountPeriod = currentRemoveCount;
						if ((currentRemoveCount > 0.0) && (previousRemoveCount > 0.0)){
							RemoveCountPeriod = currentRemoveCount - previousRemoveCount;
						}

						double EJBRemoveTimePeriod = currentEJBRemoveTime;
						if ((currentEJBRemoveTime > 0.0) && (previousEJBRemoveTime > 0.0)){
							EJBRemoveTimePeriod = currentEJBRemoveTime - previousEJBRemoveTime;
						}

						double averageEJBRemoveTimePeriod = 0.0;
						if (RemoveCountPeriod > 0.0){
							averageEJBRemoveTimePeriod = EJBRemoveTimePeriod / RemoveCountPeriod;
							if (averageEJBRemoveTimePeriod > 0){
								averageEJBRemoveTimePeriod = averageEJBRemoveTimePeriod / 1000;
							}
						}
						
						// Nine values go to addNewMeasure in this order. MethodReadyCount is the
						// only one reported as a plain current reading, and it is not kept in the
						// snapshot.
						ArrayList datas = new ArrayList();
						datas.add( new Double( createCountPeriod ) );
						datas.add( new Double( averageEJBCreationTimePeriod ) );
						datas.add( new Double( EJBActivationCountPeriod ) );
						datas.add( new Double( averageEJBActivationTimePeriod ) );
						datas.add( new Double( currentMethodReadyCount ) );
						datas.add( new Double( PassiveCountPeriod ) );
						datas.add( new Double( averageEJBPassivationTimePeriod ) );
						datas.add( new Double( RemoveCountPeriod ) );
						datas.add( new Double( averageEJBRemoveTimePeriod ) );
						// The snapshot is replaced only after addNewMeasure returns; if that call
						// throws, the old snapshot stays and the next delta spans both intervals.
						addNewMeasure(modulePrefix, datas);
						
						// put the current value in a Table
						prevList = new ArrayList();
						// Raw current values, including -5 for missing counters, are stored at the
						// indices read at the top of the loop; a stored -5 or 0 fails the > 0 test
						// next time, so that counter reports its raw total again.
						prevList.add( new Double(currentCreateCount));
						prevList.add( new Double(currentEJBCreationTime));
						prevList.add( new Double(currentEJBActivationCount));
						prevList.add( new Double(currentEJBActivationTime));
						prevList.add( new Double(currentPassiveCount));
						prevList.add( new Double(currentEJBPassivationTime));
						prevList.add( new Double(currentRemoveCount));
						prevList.add( new Double(currentEJBRemoveTime));
						lastMeasure.put(modulePrefix, prevList);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception, such as a failed cast, ends the whole pass; instances already
			// processed keep their new snapshots and the remaining keys are skipped until the next
			// call.
			System.err.println("Exception occur in OC4JSFSBTest ..... "+ex.toString());
		}
	} // computeMeasures(...)
	
} // class OC4JSFSBTest
