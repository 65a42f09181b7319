/*
 * Lists the RADIUS authentication policies for this reportingName after collectMetrics. It
 * publishes an action and rule row per policy, keyed by the policy name, with blanks shown as "-".
 * An absent or empty table returns silently. Exceptions set configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuthRadiusPolicy_cf extends CtxNsConfigTestBase
{
	public CtxNsAuthRadiusPolicy_cf(String[] args)
    {
		super(args);
		setMeasureCount(measureCount);
        setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params)
    {
		try
        {
			collectMetrics();

			Hashtable policiesHash = null;
			if (authRadiusPoliciesHash!=null && authRadiusPoliciesHash.containsKey(reportingName))
			{
				policiesHash = (Hashtable)authRadiusPoliciesHash.get(reportingName);
			}
			// The method returns with no message and no configError, so nothing is published.
			if (policiesHash == null || policiesHash.size() == 0)
			{
				return;
			}
			
			String name = null;
			String action = null;			
			String rule = null;
			Enumeration policyKeys = policiesHash.keys();		
			while (policyKeys.hasMoreElements())
			{
				name = (String)policyKeys.nextElement();		
				
				ArrayList valueList = (ArrayList)policiesHash.get(name);
				// A policy with fewer than two values is skipped, and extra values are ignored.
				if (valueList!=null && valueList.size()>=2)		
				{
					action		= (String)valueList.get(0);
					rule		= (String)valueList.get(1);
						
					if (action == null || action.length() <= 0) action = "-";	
					if (rule == null || rule.length() <= 0) rule = "-";		
					
					ArrayList measurement = new ArrayList();
					
					measurement.add(action);				//Action
					measurement.add(rule);					//Rule					
					
					addNewMeasure(name, measurement);
				}
			}
		}
		catch (Exception ex)
		{
			// The exception is not printed. Only configError records it.
			configError = true; // return with out publish
		}		
	}

	public static void main(String[] args)
 	{
		new CtxNsAuthRadiusPolicy_cf(args).computeMeasures(new Hashtable());
	}
}
