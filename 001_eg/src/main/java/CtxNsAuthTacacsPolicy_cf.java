/*
 * Turns the policy table kept under reportingName in authTacacsPoliciesHash into one two-column
 * row per policy key. The columns are the policy and server texts at indexes 0 and 1, each
 * replaced by "-" when null or empty. Lists shorter than 2 are skipped, and any exception ends the
 * pass and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAuthTacacsPolicy_cf extends CtxNsConfigTestBase{

	public CtxNsAuthTacacsPolicy_cf(String argv[]){
		super(argv);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();	// Get server current statistics
			Hashtable tempHash = null;
			if(authTacacsPoliciesHash != null && authTacacsPoliciesHash.containsKey(reportingName)){
				tempHash = (Hashtable)authTacacsPoliciesHash.get(reportingName);
			}
			// null check
			if(tempHash == null || tempHash.size() == 0){
				return;
			}
			Enumeration policyList = tempHash.keys();
			while(policyList.hasMoreElements()){
				String policyName = (String)policyList.nextElement();
				ArrayList aList = (ArrayList) tempHash.get(policyName);
				// null check
				if(aList != null && aList.size() >= 2){
					String policy = (String) aList.get(0);
					String server = (String) aList.get(1);
					
					if(policy==null||policy.length()<=0){
						policy="-";
					}

					if(server==null||server.length()<=0){
						server="-";
					}

					ArrayList valuesList = new ArrayList();
					valuesList.add(policy); //1
					valuesList.add(server); //2					
					// The row is keyed by the table key policyName, which can differ from the
					// policy text in column 1.
					addNewMeasure(policyName, valuesList);
				}
			}			
		} catch(Exception e){
			configError = true;
		}
	}

	public static void main(String s[]){
		Hashtable settingsHash = new Hashtable();
		new CtxNsAuthTacacsPolicy_cf(s).computeMeasures(settingsHash);
	}
}
