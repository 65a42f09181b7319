/*
 * Reports, for each auth policy label of this reportingName, how much its Long counter changed
 * since the previous computeMeasures call. Each call stores the current values in prevValueHash,
 * and the next call subtracts them. So the result depends on calls happening in sequence on the
 * same instance. Each label gets a one-column row holding the delta as a Double.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuthPLTest extends CtxNsTestBase
{   
    /**
     * This field maps a label name to its Double value from the last call. It is replaced whole on
     * every successful call, so a label missing from one run has no previous value in the next.
     */
    private Hashtable prevValueHash = new Hashtable();
	
	public CtxNsAuthPLTest(String[] args)
    {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)
    {
		try
        {
			collectMetrics();

			Hashtable namesHash = null;
			if (authPolicyLabelHash!=null && authPolicyLabelHash.containsKey(reportingName))
			{
				namesHash = (Hashtable)authPolicyLabelHash.get(reportingName);
			}
			// When there is no table or it is empty, the history is cleared. On the next call
			// every label then reports -1.
			if (namesHash!=null && namesHash.size()>0)
			{
			    String name = null;
			    Long value = null;
   				
				Hashtable currentValueHash = new Hashtable();
			    
			    Enumeration keyEnum = namesHash.keys();
			    while (keyEnum.hasMoreElements()) 
			    {
					double current = 0;
					double delta = -5;
					double previous = -1;

					name = (String)keyEnum.nextElement();
					// A null value sets current to -5, which forces a delta of -1.
					value = (Long)namesHash.get(name);
					if (value!=null)
					{
						current = value.doubleValue();
					}	
					else
					{
						current = -5;
					}
					
					if (prevValueHash!=null && prevValueHash.containsKey(name))
					{
						Double previousValue = (Double)prevValueHash.get(name);
						if (previousValue!=null) previous = previousValue.doubleValue();
					}
					
					// Delta is -1 when there is no usable earlier run, no prior value or no current
					// value; a counter reset can still give a negative delta, for example 3 - 10 = -7.
					if (timeSinceLastTest < 0 || previous < 0 || current < 0)
					{
						delta = -1;
					}
					else
					{
						delta = current - previous;
					}
					
				    // A current value of -5 is stored as well, so on the next run that label's
				    // previous is negative and its delta is -1 again.
				    currentValueHash.put(name,new Double(current));										
					   					
					ArrayList measurement = new ArrayList();					
					measurement.add(new Double(delta));
					addNewMeasure(name, measurement);
			    }
				// Only the labels seen in this run are kept for the next delta.
				prevValueHash = currentValueHash;
			}
			else
			{
				prevValueHash = new Hashtable();
			}
		}
		catch (Exception ex)
		{
		    
			// On an exception prevValueHash is not replaced. The next call therefore compares
			// against the last successful run, and rows added before the failure stay.
			System.out.println("[CtxNsAuthPLTest] Exception occured while calling the computeMeasures method " + ex);
            logToErrorFile("ERROR", "CtxNsAuthPLTest", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
		}		
	}
}
