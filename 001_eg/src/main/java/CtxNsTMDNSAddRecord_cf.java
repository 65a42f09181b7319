/*
 * Converts the address-record configuration stored under reportingName in dnsAddrRecordsHash into
 * three-entry rows of display strings. computeMeasures calls collectMetrics, picks the inner
 * table, and converts each view name's list. It then hands the name and the converted row to
 * addNewMeasure. Empty or null text and null or negative numbers become "-".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMDNSAddRecord_cf extends CtxNsConfigTestBase{

	public CtxNsTMDNSAddRecord_cf(String[] argv){
		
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
			// below returns without adding rows.
			if(dnsAddrRecordsHash != null) {
				if(dnsAddrRecordsHash.containsKey(reportingName)) {
					currentHash = (Hashtable) dnsAddrRecordsHash.get(reportingName);
				}
			}
			
			// check currentHash object 
			if(currentHash == null || currentHash.size() == 0) {
				System.out.println("[" +  entity + "] addrRecordsHash is null or addrRecordsHash Size is zero, So return!");
				return;
			}
			
			//enumeration the data we retrieve from datastructure class.
			Enumeration keys = currentHash.keys();
			while(keys.hasMoreElements()){
				
				String viewname= (String)keys.nextElement();
				ArrayList arrayList = (ArrayList)currentHash.get(viewname);
		
				// Lists shorter than three entries are skipped, and extra entries are ignored.
				// Index 1 must be a Long, or the cast throws into the outer catch.
				if(arrayList != null && arrayList.size()>=3){
					String f1 = (String)arrayList.get(0);
					Long f2ll = (Long)arrayList.get(1);
					String f3 = (String)arrayList.get(2);
					
					
					String cf0 = "-";
					if(f1 != null && f1.length() > 0 ){
						cf0 = f1;
					}
				
					String cf1 = "-";
					// Null is mapped to -5 so that it fails the non-negative test: 300 gives
					// "300", and null or -2 gives "-".
					long port = f2ll != null ? f2ll.longValue() : -5L;
					if (port >= 0) {
						cf1 = new StringBuffer().append(port).append("").toString();
					}
					
					String cf2 = "-";
					if(f3 != null && f3.length() > 0 ){
						cf2 = f3;
					}
					
					// Output order matches input indexes 0 to 2.
					ArrayList newArrayList = new ArrayList();
					newArrayList.add(cf0);
					newArrayList.add(cf1);
					newArrayList.add(cf2);
					
					// now add newa measure to current config_table
					addNewMeasure(viewname, newArrayList);
				}
			}
			
			
		} catch(Exception e) {
			// An exception here ends the loop, so any remaining view names are not converted.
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
		new CtxNsTMDNSAddRecord_cf(args).computeMeasures(table);
    }
}
