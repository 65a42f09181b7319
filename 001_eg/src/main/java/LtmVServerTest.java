/*
 * Reports one row per virtual server read over SNMP. Four column walks give each row's name, two
 * numeric values and a status text, all matched by the walk key. The name becomes the measure's
 * info, and missing numeric values default to -5. The status text is kept in ddHash under the
 * name, where LtmVServerTest_DD reads it later.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class LtmVServerTest extends EgSnmpGenericTest {
	/**
	 * Maps each virtual server name to its status text; computeMeasures adds entries and never
	 * clears them, so names from earlier runs stay until overwritten.
	 */
	public Hashtable ddHash = new Hashtable();
	public LtmVServerTest(String[] fargs) {
		super(fargs);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		setMeasureCount(measureCount);

	}

	public void computeMeasures(Hashtable h) {
		 Hashtable lHash = this.getMeasure(".1.3.6.1.4.1.3375.2.2.10.13.2.1.1");
		 Hashtable rHash = this.getMeasure(".1.3.6.1.4.1.3375.2.2.10.13.2.1.3"); 
		 Hashtable rHash_1 = this.getMeasure(".1.3.6.1.4.1.3375.2.2.10.13.2.1.2"); 
		 // The server's status detail text is the drilldown view (LtmVServerTest_DD) of its row.
		 Hashtable reasonHash = this.getMeasure(".1.3.6.1.4.1.3375.2.2.10.13.2.1.5");

		
		Enumeration e= lHash.keys(); 

		while (e.hasMoreElements()) {
			ArrayList a = new ArrayList();
			String measureName=null;
			String key = (String)e.nextElement();
			String theName=(String)lHash.get(key);
			String firstMeasure = (String)rHash.get(key);
			String secondMesaure = (String)rHash_1.get(key);
			if(reasonHash.get(key) != null) ddHash.put(theName, reasonHash.get(key));
			
			// Empty or missing values become "-5" so that new Double always gets parseable text.
			if(firstMeasure== null || firstMeasure.length() == 0)
				firstMeasure="-5";
			
			if(secondMesaure == null || secondMesaure.length() == 0)
				secondMesaure="-5";
			
			// With more than one measure, two values are reported per row; with one measure, only
			// the first value is reported.
			if(measureCount > 1){
				// When the second value is 0, 2, 3, 4 or 5, the first is reported as -5: values
				// "7" and "3" give [-5.0, 3.0], while "7" and "1" give [7.0, 1.0].
				if(secondMesaure.equalsIgnoreCase("0")||secondMesaure.equalsIgnoreCase("2")||secondMesaure.equalsIgnoreCase("3")||secondMesaure.equalsIgnoreCase("4")||secondMesaure.equalsIgnoreCase("5")){
					a.add(new Double(-5));
					a.add(new Double(secondMesaure));
					addNewMeasure(theName,a);
					continue;
				}			
				a.add(new Double(firstMeasure));  
				a.add(new Double(secondMesaure));						
				addNewMeasure(theName, a);
			}
			else{
				a.add(new Double(firstMeasure));  
				addNewMeasure(theName, a);
			}
			 
 
		}
 	}

	 /**
	  * Returns an empty table if the walk fails; otherwise it maps lhs[i] to rhs[i], and a
	  * repeated lhs keeps the last rhs.
	  */
	 public Hashtable getMeasure(String oid) {
		boolean checkVbList=runSnmpCmdForOid(oid); 
		 Hashtable returnHash =new Hashtable();
		String l="";
		String r="";
		 if(checkVbList == true) {
		for (int i=0; i<lhs.length;i++)
		{
		returnHash.put(lhs[i],rhs[i]); 
		}
		}
		return returnHash;
	}

	 public static void main(String[] args) {
		new LtmVServerTest(args).computeMeasures(new Hashtable());
	}
}
