/*
 * Walks an Alcatel module table over SNMP and reports one four-value row per module. The walk
 * fills lhs with column-prefixed index strings and rhs with values. Each of the four columns is
 * collected into its own table, keyed by the index with the column prefix removed, and the tables
 * are then joined on that key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Purpose         :  Used to collect Detail Information of Alcatel Switch
 */
public class AlcatelModuleTest extends EgSnmpGenericTest{

	
	public AlcatelModuleTest(String[] params){
		super(params);
		setMeasureCount(4);
		isNewDynamicInfoTest = true;
	}
	
	static private String oid = ".1.3.6.1.4.1.6486.800.1.2.1.16.1.1.2.1.1";
	
	/**
	 * Parses rhs at the given index; a parse failure or a negative value yields -5.
	 */
	private double getValue(int index){
		
		double retVal = -5;
		if(lhs == null || lhs.length == 0)
			return retVal;
		
		try{
		retVal = Double.parseDouble(rhs[index]);
		}catch(Exception e){}
		
		if(retVal < 0 ){
			retVal = -5;
		}
		
		return retVal;
	}
	
	public void computeMeasures(Hashtable params){
		
		
		Hashtable moduleTypeHash = new Hashtable();
		Hashtable moduleStatusHash = new Hashtable();
		Hashtable moduleMaxPortsHash = new Hashtable();
		Hashtable modulePortsActiveHash = new Hashtable();	
				
		//normal testing code
		if(!runSnmpCmdForOid(oid)){
			return;
		}
		if(lhs == null || rhs == null )
			return;
			
		for(int i=0; i < lhs.length; i++){
				
			if(lhs[i].startsWith("3.")){
				// The key drops the column number and its dot, so "3.1001" gives "1001". The
				// two-digit columns below cut three characters, so the same module lines up across
				// all four tables.
				String key = lhs[i].substring(2);
				double data = getValue(i);
				moduleTypeHash.put(key, new Double(data));
			} 
			else if(lhs[i].startsWith("7.")){
				String key = lhs[i].substring(2);
				double data = getValue(i);
				moduleStatusHash.put(key, new Double(data));
			} 
			else if(lhs[i].startsWith("11.")){
				String key = lhs[i].substring(3);
				double data = getValue(i);
				moduleMaxPortsHash.put(key, new Double(data));
			}
			else if(lhs[i].startsWith("15.")){
				String key = lhs[i].substring(3);
				double data = getValue(i);
				modulePortsActiveHash.put(key, new Double(data));
			}
		}
			
		// Only keys from the type column drive output, so a module present only in another column
		// produces no row. Columns missing for a key fall back to -5.
		Enumeration keys = moduleTypeHash.keys();
		
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			Double module_type = (Double)moduleTypeHash.get(key);
			if(module_type == null)
				module_type = new Double(-5);
			Double module_status = (Double)moduleStatusHash.get(key);
			if(module_status == null)
				module_status = new Double(-5);
			Double module_max_ports= (Double)moduleMaxPortsHash.get(key);
			if(module_max_ports == null)
				module_max_ports = new Double(-5);
			Double module_ports_active = (Double)modulePortsActiveHash.get(key);
			if(module_ports_active == null)
				module_ports_active = new Double(-5);
				
			ArrayList vector = new ArrayList();
			vector.add(module_type);
			vector.add(module_status);
			vector.add(module_max_ports);
			vector.add(module_ports_active);
				
			addNewMeasure(key,vector);
		}
	}//end of collect data
	
	
}//end of AlcatelModuleTest
