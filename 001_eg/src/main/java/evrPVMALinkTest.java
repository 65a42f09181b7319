/*
 * Reports two SNMP status measures per entry. getMeasure runs one walk per OID and keys its
 * results by index; the table from the first OID supplies the instance names. The other two tables
 * give the status values for the same index, recoded from fixed raw codes to fixed numbers before
 * the measures are added.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class evrPVMALinkTest extends EgSnmpGenericTest {
	
	public evrPVMALinkTest(String[] connectTarget) {
		super(connectTarget);
		setMeasureCount(2);
		snmpPortNo = getValueForParam("snmpPort") ;
		snmpVersion = getValueForParam("snmpVersion") ;
		community  = getValueForParam("snmpCommunity") ;
	}

	public void computeMeasures(Hashtable parameters) {
		// Values of this table become instance names; the other two tables are joined to it by the
		// same key.
		Hashtable measureLh1 =  getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1003.1");
		Hashtable measureRh1 =  getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1003.100"); 
		Hashtable measureRh2 =  getMeasure(".1.3.6.1.4.1.3390.1000.20.1.1.1003.104"); 
		
		Enumeration enumModes = measureLh1.keys();
		
		// Hashtable enumeration order is unspecified, so instances are added in no fixed order.
		while (enumModes.hasMoreElements()) {
			ArrayList measureList = new java.util.ArrayList();
			String key = ((String) enumModes.nextElement());
			String info = (String) measureLh1.get(key);
			String lh1 =(String)  measureRh1.get(key) ;
			String lh2 = (String)	measureRh2.get(key) ;
			// An index missing from either status table is skipped entirely.
			if (lh1 == null || lh2 == null)
				continue;
			
			// Codes 1, 2, 3, 4 and 6 become 91, 81, 13, 14 and 0; any other value passes through
			// and is parsed as a number.
			if(lh1.trim().equalsIgnoreCase("1")) {
				lh1="91";
			}else if(lh1.trim().equalsIgnoreCase("2")) {
				lh1="81";
			}else if(lh1.trim().equalsIgnoreCase("3")) {
				lh1="13";
			}else if(lh1.trim().equalsIgnoreCase("4")) {
				lh1="14";
			}else if(lh1.trim().equalsIgnoreCase("6")) {
				lh1="0";
			}
			
			// This column has its own code set: 1, 3 and 5 become 91, 81 and 0.
			if(lh2.trim().equalsIgnoreCase("1")) {
				lh2="91";
			}else if(lh2.trim().equalsIgnoreCase("3")) {
				lh2="81";
			}else if(lh2.trim().equalsIgnoreCase("5")) {
				lh2="0";
			}
			measureList.add(new Double(lh1));
			measureList.add(new Double(lh2));
		
			System.out.println("[evrPVMALinkTest]info====>"+info+ " measureList====>"+measureList);
			addNewMeasure(info, measureList);
		}		
		
		
	}
	
	/**
	 * Reads the inherited lhs and rhs arrays as parallel key and value columns, so rhs must be at
	 * least as long as lhs; keys containing a dot anywhere are dropped, and an unmatched walk
	 * returns an empty table.
	 */
	public Hashtable getMeasure( String oidName ) {
		boolean matched  = runSnmpCmdForOid( oidName )  ;
		Hashtable measureLhRh = new Hashtable() ;
		String info = "" ;
		String mType = "";
		if(matched ) {
			for ( int i = 0 ; i< lhs.length ; i++ ) {
				if (lhs[i].indexOf(".")>-1){
				}else{
                	measureLhRh.put(lhs[i], rhs[i]);
				}
			}
		}
		return	measureLhRh;
	
	}
}
