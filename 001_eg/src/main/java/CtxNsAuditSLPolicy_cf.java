/*
 * Lists the audit syslog policies stored for this reportingName after collectMetrics. It publishes
 * one two-column row per policy, action then rule, keyed by the policy name. Blank values become
 * "-". If the table is missing or empty, a note is printed and the method returns. Exceptions are
 * printed and set configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuditSLPolicy_cf extends CtxNsConfigTestBase
{
	public CtxNsAuditSLPolicy_cf(String[] args)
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
			if (auditSysLogPoliciesHash!=null && auditSysLogPoliciesHash.containsKey(reportingName))
			{
				policiesHash = (Hashtable)auditSysLogPoliciesHash.get(reportingName);
			}
			// The method returns here without setting configError, so having no policies is not an
			// error.
			if (policiesHash == null || policiesHash.size() == 0)
			{
				System.out.println("[" + entity + "] policiesHash is null or policiesHash Size is zero, So return!");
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
				// A policy whose list holds fewer than two values is skipped, and any extra values
				// are ignored.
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
			System.out.println("[" + entity + "] Exception occur at computeMeasures() method runnning time " + ex);
			configError = true; // return with out publish
		}		
	}

	public static void main(String[] args)
 	{
		// Runs a single collection with an empty params table.
		new CtxNsAuditSLPolicy_cf(args).computeMeasures(new Hashtable());
	}
}
