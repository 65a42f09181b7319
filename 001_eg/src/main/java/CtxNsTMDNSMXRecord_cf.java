/*
 * Converts the MX-record configuration stored under reportingName in dnsMXRecordsHash into
 * four-entry rows of display strings. computeMeasures calls collectMetrics, takes the inner table,
 * and converts each view name's list of String, Long, String, Long. It then passes the result to
 * addNewMeasure. Empty or null text and null or negative numbers become "-".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMDNSMXRecord_cf extends CtxNsConfigTestBase{

	public CtxNsTMDNSMXRecord_cf(String[] argv){
		
		super(argv);
		super.setMeasureCount(measureCount);
		super.setConfigInfoTestFlag(true);
	
	}
	
	public void computeMeasures(Hashtable table){
		
		try{
			
			//collect Metric 
			collectMetrics();
			
			//get info that this measure is intersted on 
			Hashtable currentHash = null;
			// A null outer table or a missing reportingName leaves currentHash null, so the check
			// below returns before any row is added.
			if(dnsMXRecordsHash != null) {
				if(dnsMXRecordsHash.containsKey(reportingName)) {
					currentHash = (Hashtable) dnsMXRecordsHash.get(reportingName);
				}
			}
			
			// check currentHash object 
			if(currentHash == null || currentHash.size() == 0) {
				System.out.println("[" +  entity + "] mxRecordsHash is null or mxRecordsHash Size is zero, So return!");
				return;
			}
			
			//enumeration the data we retrieve from datastructure class.
			Enumeration keys = currentHash.keys();
			while(keys.hasMoreElements()){
				
				String viewname= (String)keys.nextElement();
				ArrayList arrayList = (ArrayList)currentHash.get(viewname);
		
				// Lists shorter than four entries are skipped. Indexes 1 and 3 must be Longs, or
				// the cast throws into the outer catch.
				if(arrayList != null && arrayList.size()>=4){
					String f1 = (String)arrayList.get(0);
					Long f2ll = (Long)arrayList.get(1);
					String f3 = (String)arrayList.get(2);
				    Long f4ll = (Long)arrayList.get(3);
					
					
					String cf0 = "-";
					if(f1 != null && f1.length() > 0 ){
						cf0 = f1;
					}
				
                    // cf1 holds index 2 and cf2 holds index 1; the list below adds cf2 before cf1,
                    // so the output keeps input order.
                    String cf1 = "-";
                    if(f3 != null && f3.length() > 0 ){
                        cf1 = f3;
                    }
                    
					String cf2 = "-";
					// Null is mapped to -5 so it fails the non-negative test: 10 gives "10", and
					// null gives "-".
					long cf2Value = f2ll != null ? f2ll.longValue() : -5L;
					if (cf2Value >= 0) {
						cf2 = new StringBuffer().append(cf2Value).append("").toString();
					}
					
					String cf3 = "-";
					// Index 3 follows the same rule: 0 gives "0", and -1 gives "-".
					long cf3Value = f4ll != null ? f4ll.longValue() : -5L;
					if (cf3Value >= 0) {
						cf3 = new StringBuffer().append(cf3Value).append("").toString();
					}
					
					
					// Output positions are index 0, index 1, index 2 and index 3 of the input, in
					// that order.
					ArrayList newArrayList = new ArrayList();
					newArrayList.add(cf0);
					newArrayList.add(cf2);
					newArrayList.add(cf1);
					newArrayList.add(cf3);
					
					// now add newa measure to current config_table
					addNewMeasure(viewname, newArrayList);
				}
			}
			
			
		} catch(Exception e) {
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
		new CtxNsTMDNSMXRecord_cf(args).computeMeasures(table);
    }
}
