/*
 * Converts the policy table found in crPoliciesHash for the current reportingName into one
 * three-string row per nickname. collectMetrics() runs first. Each list gives select, action
 * checkpoint and server account index strings, with "-" replacing null or empty ones. A missing or
 * empty table prints a console notice and returns without setting configError, while an exception
 * prints the error and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMCRPolicies_cf extends CtxNsConfigTestBase {
	
	
	/**
	 * CTOR that calls the base class CTOR to do initialization
	 */
	public CtxNsTMCRPolicies_cf(String[] commandArgs) {
		super(commandArgs);
	
		setMeasureCount(measureCount);	
		setConfigInfoTestFlag(true);	
	}

	public void computeMeasures(Hashtable params) {

		try{

			collectMetrics();

			Hashtable crPolicies = null;

			if((crPoliciesHash != null) && crPoliciesHash.containsKey(reportingName) )
				crPolicies = (Hashtable) crPoliciesHash.get(reportingName);

			if ((crPolicies == null) || (crPolicies.size() == 0)){
				// This notice goes only to standard output; nothing is written to an error file.
				System.out.println("["+entity+"] crPolicyHash is null or crPolicyHash Size is zero, So return!");
				return;
			}

			for( Enumeration e = crPolicies.keys(); e.hasMoreElements(); ){

				String nickName = (String) e.nextElement();

				ArrayList crPolicyList = (ArrayList) crPolicies.get(nickName);

				// Fewer than three items skips that nickname, and extra items are ignored.
				if ((crPolicyList == null ) || (crPolicyList.size() < 3))
					continue;

				//Select -
				//Action Checkpoint -
				//Server Account Index -

				String sSelect = (String) crPolicyList.get(0);
				String sActionCheckPoint = (String) crPolicyList.get(1);
				// The server account index is cast to String, so a numeric object here would throw
				// ClassCastException and end the loop for all later nicknames.
				String sServerAccountIndex =  (String) crPolicyList.get(2);

				sSelect = ((sSelect != null) && (sSelect.length() > 0)) ? sSelect : "-";
				sActionCheckPoint = ((sActionCheckPoint != null) && (sActionCheckPoint.length() > 0)) ? sActionCheckPoint : "-";
				sServerAccountIndex = ((sServerAccountIndex != null) && (sServerAccountIndex.length() > 0)) ? sServerAccountIndex : "-";

				ArrayList measureEntry = new ArrayList();

				measureEntry.add(sSelect);
				measureEntry.add(sActionCheckPoint);
				measureEntry.add(sServerAccountIndex);

				addNewMeasure(nickName, measureEntry);
			}

		}catch (Exception e) {
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+ e);
			configError = true;
		}

	}
	public static void main(String[] args) {
		CtxNsTMCRPolicies_cf ctxNsCfObj = new CtxNsTMCRPolicies_cf(args);
		
		Hashtable newMeasures = new Hashtable();
		ctxNsCfObj.computeMeasures(newMeasures);
	}
}
