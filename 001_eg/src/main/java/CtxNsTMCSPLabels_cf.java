import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Config test that reports one column per label. The column is the first element of the list
 * stored under this reporting name.
 */
public class CtxNsTMCSPLabels_cf extends CtxNsConfigTestBase{

	public CtxNsTMCSPLabels_cf(String[] argv){
		
		super(argv);
		super.setMeasureCount(measureCount);
		super.setConfigInfoTestFlag(true);
	
	}
	
	public void computeMeasures(Hashtable table){
		
		try{
			
			//collect Metric 
			collectMetrics();
			
			//get info that this measure is intersted on 
			Hashtable currentLabelHash = null;
			// A missing outer table and a missing entry for reportingName both leave
			// currentLabelHash null, which triggers the early return below.
			if(csPolicyLabelsHash != null) {
				if(csPolicyLabelsHash.containsKey(reportingName)) {
					currentLabelHash = (Hashtable) csPolicyLabelsHash.get(reportingName);
				}
			}
			
			// check currentLabelHash object 
			if(currentLabelHash == null || currentLabelHash.size() == 0) {
				System.out.println("[" +  entity + "] csPolicyLabelHash is null or csPolicyLabelHash Size is zero, So return!");
				return;
			}
			
			//enumeration the data we retrieve from datastructure class.
			Enumeration keys = currentLabelHash.keys();
			while(keys.hasMoreElements()){
				
				String lable= (String)keys.nextElement();
				ArrayList arrayList = (ArrayList)currentLabelHash.get(lable);
		
				// A null or empty list is skipped, so that label adds no measure.
				if(arrayList != null && arrayList.size()>=1){
					String f1 = (String)arrayList.get(0);
					
					String cf0 = "-";
					// A null or empty first element is reported as "-".
					if(f1 != null && f1.length() > 0 ){
						cf0 = f1;
					}
					
					ArrayList newArrayList = new ArrayList();
					newArrayList.add(cf0);
					
					// now add newa measure to current config_table
					addNewMeasure(lable, newArrayList);
				}
			}
			
			
		} catch(Exception e) {
			// Any exception, such as a ClassCastException from a non-String key or element, stops
			// the remaining labels and sets configError.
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
		new CtxNsTMCSPLabels_cf(args).computeMeasures(table);
    }
}
