/*
 * Turns the virtual-server configuration for one reporting name into rows of thirteen display
 * strings. computeMeasures first calls collectMetrics and then looks up the inner table stored
 * under reportingName in csVirtualServersHash. It walks that table's keys and passes each server
 * name, with its converted row, to addNewMeasure. Empty or null text and null or negative numbers
 * all become "-", so every emitted row has exactly 13 entries.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMCSVServers_cf extends CtxNsConfigTestBase{

	/**
	 * Passes the arguments to the base class, then registers the inherited measureCount and sets
	 * the config-info flag; main builds an instance this way and calls computeMeasures once.
	 */
	public CtxNsTMCSVServers_cf(String[] argv){
		
		super(argv);
		super.setMeasureCount(measureCount);
		super.setConfigInfoTestFlag(true);
	
	}
	
	public void computeMeasures(Hashtable table){
		
		// Any exception here is logged and sets configError, including a ClassCastException from
		// an entry of the wrong type, and the remaining servers are not processed.
		try{
			
			//collect Metric 
			collectMetrics();
			
			//get info that this measure is intersted on 
			Hashtable currentHash = null;
			// A null outer table and a missing reportingName both leave currentHash null, so the
			// check below ends the run without adding any row.
			if(csVirtualServersHash != null) {
				if(csVirtualServersHash.containsKey(reportingName)) {
					currentHash = (Hashtable) csVirtualServersHash.get(reportingName);
				}
			}
			
			// check currentHash object 
			if(currentHash == null || currentHash.size() == 0) {
				System.out.println("[" +  entity + "] csVirtualServerHash is null or csVirtualServerHash Size is zero, So return!");
				return;
			}
			
			//enumeration the data we retrieve from datastructure class.
			Enumeration keys = currentHash.keys();
			// Hashtable keys are not enumerated in insertion order, so rows are added in no fixed
			// order.
			while(keys.hasMoreElements()){
				
				String server = (String)keys.nextElement();
				ArrayList arrayList = (ArrayList)currentHash.get(server);
		
				// Lists with fewer than 13 entries are skipped without a message, and entries past
				// index 12 are ignored.
				if(arrayList != null && arrayList.size()>=13){
					String f1 = (String)arrayList.get(0);
					String f2 = (String)arrayList.get(1);
					String f3 = (String)arrayList.get(2);
					String f4 = (String)arrayList.get(3);
					String f5 = (String)arrayList.get(4);
					// Index 5 must hold an Integer and indexes 8 to 10 must hold Longs; any other
					// type throws a cast error into the outer catch.
					Integer f6 = (Integer)arrayList.get(5);
					String f7 = (String)arrayList.get(6);
					String f8 = (String)arrayList.get(7);
					Long f9 = (Long)arrayList.get(8);
					Long f10 = (Long)arrayList.get(9);
					Long f11 = (Long)arrayList.get(10);
					String f12 = (String)arrayList.get(11);
					String f13 = (String)arrayList.get(12);
					
					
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
					
					String cf5 = "-";
					// Null is mapped to -5 so that it fails the same non-negative test as a real
					// negative value: 8080 gives "8080", 0 gives "0", and both null and -1 give
					// "-".
					int port = f6 != null ? f6.intValue() : -5;
					if (port >= 0) {
						cf5 = new StringBuffer().append(port).append("").toString();
					}
					
					String cf6 = "-";
					if(f7 != null && f7.length() > 0 ){
						cf6 = f7;
					}
					
					String cf7 = "-";
					if(f8 != null && f8.length() > 0 ){
						cf7 = f8;
					}
						
					// The three Long counters follow the same rule through getLongAsString.
					String cf8 = getLongAsString(f9);
					String cf9 = getLongAsString(f10);
					String cf10 = getLongAsString(f11);
					
					String cf11 = "-";
					if(f12 != null && f12.length() > 0 ){
						cf11 = f12;
					}
					
					String cf12 = "-";
					if(f13 != null && f13.length() > 0 ){
						cf12 = f13;
					}
						
					
					// Output positions follow input indexes 0 to 12 one to one.
					ArrayList newArrayList = new ArrayList();
					newArrayList.add(cf0);
					newArrayList.add(cf1);
					newArrayList.add(cf2);
					newArrayList.add(cf3);
					newArrayList.add(cf4);
					newArrayList.add(cf5);
					newArrayList.add(cf6);
					newArrayList.add(cf7);
					newArrayList.add(cf8);
					newArrayList.add(cf9);
					newArrayList.add(cf10);
					newArrayList.add(cf11);
					newArrayList.add(cf12);
					
					// now add newa measure to current config_table
					addNewMeasure(server, newArrayList);
				}
			}
			
			
		} catch(Exception e) {
			System.out.println("[" +  entity + "] Exception occur at computeMeasures() method runnning time " + e);
			configError = true;
		}
	}
	
	/**
	 * Returns the decimal text of a Long that is zero or more and "-" for null or negative values,
	 * so 42L gives "42" and -3L gives "-"; if anything throws, the inner catch keeps the "-"
	 * default.
	 */
	private String getLongAsString(Long l) {
		String str = "-";
		try {
			long ll= l  != null ? l.longValue() : -5L;
			if (ll>= 0) {
				str = new StringBuffer().append(ll).append("").toString();
			}
		} catch (Exception e) {
			System.out.println("[" +  entity + "] Exception occur will running getLongAsString() method. \n" + e);
		}
		
		
		return str;
		
	}
	
	/*
     * Main method used to run the entity adaptor standalone.
     * Used for testing.
     */
	public static void main(String [] args)
    {
		Hashtable table = new Hashtable();
		new CtxNsTMCSVServers_cf(args).computeMeasures(table);
    }
}
