/*
 * Reports three SNMP measures per disk entry. The first OID's table supplies instance names, and
 * three further tables, joined by the same index key, give one raw numeric value and two status
 * codes. The status codes are recoded to fixed numbers before all three values are added as
 * measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class evrPVMDiskTest extends EgSnmpGenericTest {

	public evrPVMDiskTest(String[] connectTarget) {
		super(connectTarget);
		setMeasureCount(3);
		snmpPortNo = getValueForParam("snmpPort") ;
		snmpVersion = getValueForParam("snmpVersion") ;
		community  = getValueForParam("snmpCommunity") ;
	}

	public void computeMeasures(Hashtable parameters) {
		// Values of this table become instance names; the other three tables are looked up by its
		// keys.
		Hashtable toplh1 =  getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1000.1000.1.1.1.2");
		Hashtable toprh1 =  getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1000.1000.1.1.1.12"); 
		Hashtable toprh2 =  getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1000.1000.1.1.1.100"); 
		Hashtable toprh3 =  getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1000.1000.1.1.1.104"); 
		
		Enumeration enumModes = toplh1.keys();
		
		// Hashtable enumeration order is unspecified, so disks are added in no fixed order.
		while (enumModes.hasMoreElements()) {
			ArrayList measureList = new java.util.ArrayList();
			String key = ((String) enumModes.nextElement());
			String info = (String) toplh1.get(key);
			String lh1 =(String)  toprh1.get(key) ;
			String lh2 = (String)	toprh2.get(key) ;
			String lh3		= (String)	toprh3.get(key) ;
			// An index missing from any of the three value tables is skipped.
			if (lh1 == null || lh2 == null || lh3 == null)
				continue;
			
			
			// Codes 1, 2, 3, 4 and 6 become 91, 81, 13, 14 and 0; other values pass through
			// unchanged.
			if(lh2.trim().equalsIgnoreCase("1")) {
				lh2="91";
			}else if(lh2.trim().equalsIgnoreCase("2")) {
				lh2="81";
			}else if(lh2.trim().equalsIgnoreCase("3")) {
				lh2="13";
			}else if(lh2.trim().equalsIgnoreCase("4")) {
				lh2="14";
			}else if(lh2.trim().equalsIgnoreCase("6")) {
				lh2="0";
			}
			
			// Codes 1, 3 and 5 become 91, 81 and 0; other values pass through unchanged.
			if(lh3.trim().equalsIgnoreCase("1")) {
				lh3="91";
			}else if(lh3.trim().equalsIgnoreCase("3")) {
				lh3="81";
			}else if(lh3.trim().equalsIgnoreCase("5")) {
				lh3="0";
			}
			
			// lh1 is added as reported, without recoding; a non-numeric value makes new Double
			// throw.
			measureList.add(new Double(lh1));
			measureList.add(new Double(lh2));
			measureList.add(new Double(lh3));
			
			System.out.println("[evrPVMDiskTest]info====>"+info+"  measure:: "+measureList);
			
			addNewMeasure(info, measureList);
		}		
			
	}
	
	public Hashtable getMeasure( String oidName ) {
		boolean matched  = runSnmpCmdForOid( oidName )  ;
		Hashtable measureLhRh = new Hashtable() ;
		String info = "" ;
		String mType = "";
		if(matched ) {
			for ( int i = 0 ; i< lhs.length ; i++ ) {
				// Unlike the link test, only keys starting with a dot are dropped here; keys with
				// a dot elsewhere are kept.
				if(lhs[i].startsWith(".")){
				}else{
                	measureLhRh.put(lhs[i], rhs[i]);
				}
			}
		}
		return	measureLhRh;
	
	}
}
