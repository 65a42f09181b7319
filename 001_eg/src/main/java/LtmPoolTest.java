/*
 * Reports one row per pool from SNMP table walks, naming each row by the value found in the first
 * table under each key. The remaining tables are looked up with the same key. With more than one
 * measure, it reports availability and enabled state. Otherwise it reports availability alone.
 * Status-detail text is saved in dd under the row name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* This Class Shows Pool Informations Like ActiveMemberCount,AvailableUnavailableStatus 
*/

class LtmPoolTest extends EgSnmpGenericTest{

	/**
	 * Maps a row name to its status-detail text. Entries persist across polls, and a repeated name
	 * overwrites the old one.
	 */
	public Hashtable dd = new Hashtable();

	public LtmPoolTest(String args[])
	{
		super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion= getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		// Passes the inherited measureCount back, so the count decides which branch
		// computeMeasures takes.
		setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable params){

		Hashtable activeMbrs = getMeasure(".1.3.6.1.4.1.3375.2.2.5.5.2.1.1");
		Hashtable MemberAvailableStatusOid = getMeasure(".1.3.6.1.4.1.3375.2.2.5.5.2.1.3");
		Hashtable statusEnabledOid = getMeasure(".1.3.6.1.4.1.3375.2.2.5.5.2.1.2");
		// The pool's status detail text is the drilldown view (LtmPoolTest_DD) of its row.
		Hashtable statusReasons = getMeasure(".1.3.6.1.4.1.3375.2.2.5.5.2.1.5");

		Enumeration keys = activeMbrs.keys();
		while(keys.hasMoreElements()){
			ArrayList measureValue = new ArrayList();
			String key = (String) keys.nextElement();
			String value = (String) activeMbrs.get(key);
			String status = (String) MemberAvailableStatusOid.get(key);
			String poolAdminStat = (String) statusEnabledOid.get(key);
			if(statusReasons.get(key) != null) dd.put(value, statusReasons.get(key));

			// Missing values become -5 so that new Double can parse them.
			if(status == null || status.length()==0){
				status = "-5";
			}
			if(poolAdminStat == null || poolAdminStat.length()==0){
				poolAdminStat = "-5";
			}

			if(measureCount > 1){
				// For these enabled-state codes the availability slot is -5 and only the enabled
				// state is real.
				if(poolAdminStat.equalsIgnoreCase("0")
					|| poolAdminStat.equalsIgnoreCase("2")
					|| poolAdminStat.equalsIgnoreCase("3")
					|| poolAdminStat.equalsIgnoreCase("4")
					|| poolAdminStat.equalsIgnoreCase("5")){

					measureValue.add(new Double(-5));
					measureValue.add(new Double(poolAdminStat));
                    addNewMeasure(value,measureValue);
					continue;
					
				}
			measureValue.add(new Double(status));
			measureValue.add(new Double(poolAdminStat));
					addNewMeasure(value,measureValue);

		
			}
			else {

			measureValue.add(new Double(status));
			addNewMeasure(value,measureValue);

			}

			}


	}

	public Hashtable getMeasure(String oid){

		boolean isSuccess = runSnmpCmdForOid(oid);

		Hashtable result = new Hashtable();
		String line = "";
		String output = "";

		if(isSuccess){

			for(int i=0; i<lhs.length;i++){

				// Unlike the other getMeasure methods here, keys starting with a dot are kept.
				result.put(lhs[i],rhs[i]);
			}
		}

		return result;

	}

	public static void main(String[] args) {
	LtmPoolTest mapperTest = new LtmPoolTest(args);
	mapperTest.computeMeasures(new Hashtable());
   }


}
