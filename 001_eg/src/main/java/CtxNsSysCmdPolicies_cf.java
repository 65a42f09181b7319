/*
 * Turns the command-policy table for the current reportingName into one two-value measure row per
 * nickname. computeMeasures calls collectMetrics() first, then looks up commandPoliciesHash by
 * reportingName. For each key it passes an action string and a policy string to addNewMeasure
 * along with the key. A missing or empty table returns quietly, while any exception sets
 * configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSysCmdPolicies_cf extends CtxNsConfigTestBase {
	/**
	 * CTOR that calls the base class CTOR to do initialization
	 */
	public CtxNsSysCmdPolicies_cf(String[] commandArgs) {
		super(commandArgs);	
		
		setMeasureCount(measureCount);		
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {
		
		try{
			
			collectMetrics();
			
			Hashtable commandPolicies = null;

			if( (commandPoliciesHash != null && commandPoliciesHash.containsKey(reportingName)) )
				commandPolicies = (Hashtable) commandPoliciesHash.get(reportingName);
				
			// An absent or empty table is not treated as an error, so configError stays as it was
			// and no row is added.
			if( (commandPolicies == null) || (commandPolicies.size() == 0) )
				return;
			
			for( Enumeration e = commandPolicies.keys(); e.hasMoreElements(); ){
				String nickName = (String) e.nextElement();
			
				ArrayList cpList = (ArrayList) commandPolicies.get(nickName);
				
				// Lists with fewer than two items are skipped rather than padded, and items past
				// the second are ignored.
				if( (cpList == null) || (cpList.size() < 2))
					continue;
				
				//Action - This is equivalent to radioResult
				//Policy - This is equivalent to select
				
				String sActionValue = (String) cpList.get(0);
				String sPolicyValue = (String) cpList.get(1);
				
				// Null or empty strings become "-", so every row carries two non-empty strings.
				sActionValue = ((sActionValue != null) && (sActionValue.length() > 0)) ? sActionValue : "-";
				sPolicyValue = ((sPolicyValue != null) && (sPolicyValue.length() > 0)) ? sPolicyValue : "-";
				
				ArrayList measureEntry = new ArrayList();
				measureEntry.add(sActionValue);
				measureEntry.add(sPolicyValue);
				
				addNewMeasure(nickName, measureEntry);
			}
			
		}
		catch(Exception e)
		{	
			configError = true;
		}
	}
	
	public static void main(String[] args) {
		CtxNsSysCmdPolicies_cf ctxNsCfObj = new CtxNsSysCmdPolicies_cf(args);
		
		Hashtable newMeasures = new Hashtable();
		ctxNsCfObj.computeMeasures(newMeasures);
	}

}
