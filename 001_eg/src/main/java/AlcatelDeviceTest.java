/*
 * Reads one SNMP table under the Alcatel enterprise subtree and turns it into a single six-value
 * measure row for the switch. computeMeasures runs the walk, which fills the inherited parallel
 * arrays lhs (index strings) and rhs (values). The prefix of each lhs entry picks which measure
 * the matching rhs entry feeds, and getValue parses that entry.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
 * Purpose         :  Used to collect Device Information of Alcatel Switch
 */

public class AlcatelDeviceTest extends EgSnmpGenericTest{

	
	public AlcatelDeviceTest(String[] params){
		super(params);
		setMeasureCount(6);
		isNewDynamicInfoTest = true;
	}
	static private String oid = ".1.3.6.1.4.1.6486.800.1.2.1.16.1.1.1";	

	/**
	 * Parses rhs at the same index as the lhs entry. An unparsable or missing value, or any
	 * negative one, comes back as -5, the same default every measure starts with.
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
				
		double status = -5;
		double mem_total_packets = -5;
		double mem_avail_packets = -5;
		double temp = -5;
		double flash_avail = -5;
		double cpu_util = -5;

		//normal testing code
		if(!runSnmpCmdForOid(oid)){
			System.out.println("Goof!!!");
			return;
		}
		if(lhs == null || rhs == null ){
			System.out.println("Goof!!!");
			return;
		}

		System.out.println("Compare len "+rhs.length + " "+lhs.length);
		for(int i=0; i < lhs.length; i++){
			String data = lhs[i];
			System.out.println("LHS "+data);

			// Each prefix includes the trailing dot, so "2." matches column 2 only and never
			// "22."; without the dot, CPU rows would also land in status.
			if(data.startsWith("2.")){
				status = getValue(i);
			}
			else
				if(data.startsWith("6.")){
					mem_total_packets = getValue(i);
				}	
				else
					if(data.startsWith("10.")){
						mem_avail_packets = getValue(i);
					}	
					else
						if(data.startsWith("14.")){
							temp = getValue(i);
						}	
						else
							if(data.startsWith("18.")){
								flash_avail = getValue(i);
							}
							else
							   if(data.startsWith("22.")){
									cpu_util = getValue(i);
								}		
			
		}
		
		//per entity tests are not applicable for this
		ArrayList vector = new ArrayList();
		// Six values, matching setMeasureCount(6). Temperature goes third, before available
		// memory, which is not the order they are read in.
		vector.add(new Double(status));
		vector.add(new Double(mem_total_packets));
		vector.add(new Double(temp));
		vector.add(new Double(mem_avail_packets));
		vector.add(new Double(flash_avail));
		vector.add(new Double(cpu_util));
		System.out.println("AL is " + vector);
		addNewMeasure(vector);
	}
	
	

	
}
