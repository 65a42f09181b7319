import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Configuration Tests -  fetches session policy information from sessPoliciesHash;
 * creates a new measure and updates all parameters
 */
public class CtxNsGWSessPolicies_cf extends CtxNsConfigTestBase{


	public CtxNsGWSessPolicies_cf(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable dummyVals){
	    try{
	        ArrayList params = null;

	        // 0.Collect all satndard parameters
                collectMetrics();

                //1. Get SessPolicies Info for this resource
                Hashtable sessPolicyHash = null;
	        // Without an entry for reportingName the test prints a note and adds no measures.
	        if(sessPoliciesHash != null && sessPoliciesHash.containsKey(reportingName))
	        	sessPolicyHash = (Hashtable) sessPoliciesHash.get(reportingName);

	        //2. Iterate hashtable to create measure for each member
	        if(sessPolicyHash == null || sessPolicyHash.size()==0){
	        	System.out.println("["+entity+"] sessPolicyHash is null or sessPolicyHash Size is zero, So return!");
	        	return;
	        }

		Enumeration keys = sessPolicyHash.keys();
	        while(keys.hasMoreElements()){
	         	String subEntityName = (String)keys.nextElement();
	        	params = (ArrayList) sessPolicyHash.get(subEntityName);
	        	// Only the first three values are read. Shorter lists are skipped silently, and
	        	// extra values are ignored.
	        	if(params != null && params.size()>= 3){
						//3.1 Fetch parameters
						int i=0;
						String rule = (String)params.get(i++);
						String action = (String)params.get(i++);
						// Here hits arrives as a String, not a Long; a Long at this position
						// throws ClassCastException and ends the loop.
						String hits = (String)params.get(i++);
	
						//3.2 Update null/empty values with -
						if(rule ==null || rule.length()<=0) rule ="-";
						if(action ==null || action.length()<=0) action ="-";
						if(hits ==null || hits.length()<=0) hits ="-";
	
						//4. Update parameters with measure
						ArrayList measureInfo = new ArrayList();
						measureInfo.add(rule);
						measureInfo.add(action);
						measureInfo.add(hits);
						addNewMeasure(subEntityName,measureInfo);
	        	}
	        }
	    }catch(Exception e){
	        System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+e);
	        // A failure on one policy stops the rest and flags the whole run as a configuration
	        // error.
	        configError = true;
	    }
	}


	public static void main(String[] args){
	    CtxNsGWSessPolicies_cf ct = new  CtxNsGWSessPolicies_cf(args);
	    ct.computeMeasures(new Hashtable());
	}
}
