/*
 * Walks an Alcatel port table over SNMP and reports connector status, rate and state per port.
 * Three columns from the walk are split into tables keyed by port index. They are then joined on
 * the keys of the connector-status table, and gaps are filled with -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Purpose         :  Used to collect Port Information of Alcatel Switch
 */

public class AlcatelPortTest extends EgSnmpGenericTest{

	
	public AlcatelPortTest(String[] params){
		super(params);
		setMeasureCount(3);
		isNewDynamicInfoTest = true;
	}
	static private String oid = ".1.3.6.1.4.1.6486.800.1.2.1.16.1.1.3.1.1";	
			
	/**
	 * Same parsing rule as the other Alcatel tests: a bad, missing or negative value becomes -5.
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
				
		Hashtable connectorStatusHash = new Hashtable();
		Hashtable portRateHash = new Hashtable();
		Hashtable portStateHash = new Hashtable();

		//normal testing code
		if(!runSnmpCmdForOid(oid)){
			return;
		}
		if(lhs == null || rhs == null )
			return;
			
		for(int i=0; i < lhs.length; i++){
					
				
			if(lhs[i].startsWith("3.")){
				// All three prefixes are one digit plus a dot, so substring(2) leaves the port
				// index; for example, "9.2001" gives "2001".
				String key = lhs[i].substring(2);
				double data = getValue(i);
				connectorStatusHash.put(key, new Double(data));
				} 
					else if(lhs[i].startsWith("5.")){
						String key = lhs[i].substring(2);
						double data = getValue(i);
						portRateHash.put(key, new Double(data));
					} 
						else if(lhs[i].startsWith("9.")){
							String key = lhs[i].substring(2);
							double data = getValue(i);
							portStateHash.put(key, new Double(data));
					}
		}//end of for loop
			
		Enumeration keys = connectorStatusHash.keys();
		while(keys.hasMoreElements()){
		
			String key = (String)keys.nextElement();
			
			Double connectorStatus = (Double)connectorStatusHash.get(key);
			
			if(connectorStatus == null)
				connectorStatus = new Double(-5);
			double dd = connectorStatus;
			
			// Connector status is remapped: 1 becomes 0 and 2 becomes 100. Any other value,
			// including the -5 default, passes through unchanged.
			if(dd == 1)
				dd = 0;
			else if(dd == 2)
				dd = 100;
			
			Double portRate = (Double)portRateHash.get(key);
			if(portRate == null)
				portRate = new Double(-5);
			Double portState = (Double)portStateHash.get(key);
			if(portState == null)
				portState = new Double(-5);
				
			ArrayList vector = new ArrayList();
			vector.add(new Double(dd));
			vector.add(portRate);
			vector.add(portState);
			
			
			addNewMeasure(key,vector);
		}
		
	}
	
	

	
}
