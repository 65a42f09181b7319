/*
 * Converts the AAAA-record configuration stored under reportingName in dnsAAAARecordsHash into
 * four-entry rows of display strings. computeMeasures calls collectMetrics, looks up the inner
 * table, and for each view-name key turns its list into text. It then passes that text to
 * addNewMeasure. Empty or null text and null or negative numbers become "-".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMDNSAAAARecord_cf extends CtxNsConfigTestBase{

	public CtxNsTMDNSAAAARecord_cf(String[] argv){
		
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
			// A null outer table or a missing reportingName leaves currentHash null, and the check
			// below then returns before any row is added.
			if(dnsAAAARecordsHash != null) {
				if(dnsAAAARecordsHash.containsKey(reportingName)) {
					currentHash = (Hashtable) dnsAAAARecordsHash.get(reportingName);
				}
			}
			
			// check currentHash object 
			if(currentHash == null || currentHash.size() == 0) {
				System.out.println("[" +  entity + "] aaaaRecordsHash is null or aaaaRecordsHash Size is zero, So return!");
				return;
			}
			
			//enumeration the data we retrieve from datastructure class.
			Enumeration keys = currentHash.keys();
			while(keys.hasMoreElements()){
				
				String viewname= (String)keys.nextElement();
				ArrayList arrayList = (ArrayList)currentHash.get(viewname);
		
				// Lists shorter than four entries are skipped. Index 1 must be a Long and the
				// others Strings; otherwise the cast throws into the outer catch and stops the
				// loop.
				if(arrayList != null && arrayList.size()>=4){
					String f1 = (String)arrayList.get(0);
					Long f2ll = (Long)arrayList.get(1);
					String f3 = (String)arrayList.get(2);
					String f4 = (String)arrayList.get(3);
					
					
					String cf0 = "-";
					if(f1 != null && f1.length() > 0 ){
						cf0 = f1;
					}
				
					String cf1 = "-";
					// Null becomes -5 so it takes the same "-" path as a negative value: 3600
					// gives "3600", and null or -1 gives "-".
					long port = f2ll != null ? f2ll.longValue() : -5L;
					if (port >= 0) {
						cf1 = new StringBuffer().append(port).append("").toString();
					}
					
					String cf2 = "-";
					if(f3 != null && f3.length() > 0 ){
						cf2 = f3;
					}
					
					String cf3 = "-";
					if(f4 != null && f4.length() > 0 ){
						cf3 = f4;
					}
					
					// Output order matches input indexes 0 to 3.
					ArrayList newArrayList = new ArrayList();
					newArrayList.add(cf0);
					newArrayList.add(cf1);
					newArrayList.add(cf2);
					newArrayList.add(cf3);
					
					// now add newa measure to current config_table
					addNewMeasure(viewname, newArrayList);
				}
			}
			
			
		} catch(Exception e) {
			System.out.println("[" +  entity + "] Exception occur at computeMeasures() method runnning time " + e);
			// After this flag is set, keys not yet reached in the enumeration are never processed.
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
		new CtxNsTMDNSAAAARecord_cf(args).computeMeasures(table);
    }
}
