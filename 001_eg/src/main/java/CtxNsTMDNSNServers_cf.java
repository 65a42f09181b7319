/*
 * Converts the name-server configuration stored under reportingName in dnsNameServersHash into
 * five-entry rows of display strings. computeMeasures calls collectMetrics, fetches the inner
 * table, and converts each view name's list of four Strings and one Boolean. It then hands the
 * result to addNewMeasure. Empty or null text and a null Boolean become "-".
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMDNSNServers_cf extends CtxNsConfigTestBase{

	public CtxNsTMDNSNServers_cf(String[] argv){
		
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
			if(dnsNameServersHash != null) {
				if(dnsNameServersHash.containsKey(reportingName)) {
					currentHash = (Hashtable) dnsNameServersHash.get(reportingName);
				}
			}
			
			// check currentHash object 
			if(currentHash == null || currentHash.size() == 0) {
				System.out.println("[" +  entity + "] nameServersHash is null or nameServersHash Size is zero, So return!");
				return;
			}
			
			//enumeration the data we retrieve from datastructure class.
			Enumeration keys = currentHash.keys();
			while(keys.hasMoreElements()){
				
				String viewname= (String)keys.nextElement();
				ArrayList arrayList = (ArrayList)currentHash.get(viewname);
		
				// Lists shorter than five entries are skipped, and extra entries are ignored.
				// Index 3 must be a Boolean and the others Strings; a wrong type throws into the
				// outer catch and ends the loop.
				if(arrayList != null && arrayList.size()>=5){
					String f1 = (String)arrayList.get(0);
					String f2 = (String)arrayList.get(1);
					String f3 = (String)arrayList.get(2);
				    Boolean f4b = (Boolean)arrayList.get(3);
				    String f5 = (String)arrayList.get(4);
					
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
                    // Boolean.toString gives "true" or "false", so only a null value becomes "-".
                    if(f4b != null ){
                        cf3 = f4b.toString();
                    }
                    
                    String cf4 = "-";
                    if(f5 != null && f5.length() > 0 ){
                        cf4 = f5;
                    }
					
					// Output order matches input indexes 0 to 4.
					ArrayList newArrayList = new ArrayList();
					newArrayList.add(cf0);
					newArrayList.add(cf1);
					newArrayList.add(cf2);
                    newArrayList.add(cf3);
                    newArrayList.add(cf4);
					
					// now add newa measure to current config_table
					addNewMeasure(viewname, newArrayList);
				}
			}
			
			
		} catch(Exception e) {
			// An exception stops the enumeration, so view names not yet reached get no row, and
			// configError is set.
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
		new CtxNsTMDNSNServers_cf(args).computeMeasures(table);
    }
}
