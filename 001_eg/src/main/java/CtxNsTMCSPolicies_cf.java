import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Config test that reports five text columns per policy, taken from the list stored under this
 * reporting name.
 */
public class CtxNsTMCSPolicies_cf extends CtxNsConfigTestBase{

	public CtxNsTMCSPolicies_cf(String[] argv){
		
		super(argv);
		super.setMeasureCount(measureCount);
		super.setConfigInfoTestFlag(true);
	
	}
	
	public void computeMeasures(Hashtable table){
		
		try{
			
			//collect Metric 
			collectMetrics();
			
			//get info that this measure is intersted on 
			Hashtable currentPolicyHash = null;
			// A missing outer table or a missing reportingName entry leaves currentPolicyHash
			// null, which leads to the early return below.
			if(csPoliciesHash != null) {
				if(csPoliciesHash.containsKey(reportingName)) {
					currentPolicyHash = (Hashtable) csPoliciesHash.get(reportingName);
				}
			}
			
			// check currentPolicyHash object 
			if(currentPolicyHash == null || currentPolicyHash.size() == 0) {
				System.out.println("[" +  entity + "] csPolicyHash is null or csPolicyHash Size is zero, So return!");
				return;
			}
			
		
			//enumeration the data we retrieve from datastructure class.
			Enumeration keys = currentPolicyHash.keys();
			while(keys.hasMoreElements()){
				
				String policy= (String)keys.nextElement();
				
				ArrayList arrayList = (ArrayList)currentPolicyHash.get(policy);
				// Lists with fewer than five elements are skipped entirely. Elements past the
				// fifth are ignored.
				if(arrayList != null && arrayList.size()>=5){
					
					// Each cast expects a String. Any other type throws, and the catch below then
					// ends the whole loop.
					String f1 = (String)arrayList.get(0);
					String f2 = (String)arrayList.get(1);
					String f3 = (String)arrayList.get(2);
					String f4 = (String)arrayList.get(3);
					String f5 = (String)arrayList.get(4);
					
					//f1/f2/f3/f4/f5 value should be string, otherwise, there should be something error here
					String cf0 = "-";
					if(f1 != null && f1.length() > 0 ){
						cf0 = f1;
					}
				
					String cf1 = "-";
					if(f2 != null && f2.length() > 0 ){
						cf1 = f2;
					}
					
					String cf2 = "-";
					if(f3 != null && f3.length() > 0 ){
						cf2 = f3;
					}
					
					String cf3 = "-";
					if(f4 != null && f4.length() > 0 ){
						cf3 = f4;
					}
					
					String cf4 = "-";
					if(f5 != null && f5.length() > 0 ){
						cf4 = f5;
					}
					
					// Column order follows the source indices 0 to 4, and null or empty entries
					// appear as "-".
					ArrayList newArrayList = new ArrayList();
					newArrayList.add(cf0);
					newArrayList.add(cf1);
					newArrayList.add(cf2);
					newArrayList.add(cf3);
					newArrayList.add(cf4);
					
					// now add newa measure to current config_table
					addNewMeasure(policy, newArrayList);
				}
			}
			
			
		} catch(Exception e) {
			// Measures already added for earlier policies remain. Later policies are not added,
			// and configError is set.
			System.out.println("[" +  entity + "] Exception occur at computeMeasures() method runnning time " + e);
			configError = true;
		}
	}
	
	/*
     * Main method used to run the entity adaptor standalone.
     * Used for testing.
     */
	public static void main(String [] args)
    {
		Hashtable table = new Hashtable();
		new CtxNsTMCSPolicies_cf(args).computeMeasures(table);
    }
}
