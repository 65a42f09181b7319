/*
 * Collects descriptive text per user row instead of numbers, as a configuration-style test.
 * computeMeasures fetches nine SNMP columns through getMeasure, which maps row index to text and
 * replaces blank values with "-". Rows are driven by the indexes of the first column fetched, and
 * each is keyed by that column's value joined with a second column's value, or by a generated
 * User_n name. A numeric radio code is turned into a name, and seven text values per row go to
 * addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class RZDUserInfoTest_cf extends EgSnmpGenericTest {

	// Constructor
	public RZDUserInfoTest_cf(String[] argVals) {
		super(argVals);
		setConfigInfoTestFlag(true);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpversion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(8);
		// Registers the same kind of row measures as RZDUserInfoTest, using the same SNMP
		// parameter names.
		isNewDynamicInfoTest = true;
	}

	/**
	 * Runs one computeMeasures call with fixed arguments.
	 */
	public static void main(String args[]) {
		String[] test = { "-host", "192.168.8.206", "-port", "NULL",
				"-snmpPort", "161", "-snmpVersion", "v1", "-snmpCommunity",
				"public" };
		Hashtable dummy = new Hashtable();
		new RZDUserInfoTest_cf(test).computeMeasures(dummy);
	}

	public void computeMeasures(Hashtable dummyTable) {
		try {
			Hashtable userIdTable = null;
			Hashtable allhyperlinkTable = null;
			Hashtable userLabelTable = null;
			Hashtable userNameTable = null;
			
			Hashtable userGroupTable = null;
			Hashtable locationTable = null;
			Hashtable SSIDTable = null;
			Hashtable radioTypeTable = null;
			Hashtable txPktTable=null;
			
			
			userIdTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.5");
			allhyperlinkTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.1");
			userLabelTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.2");
			userNameTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.3");
			
			userGroupTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.4");			
			radioTypeTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.6");
			txPktTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.7");
			SSIDTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.8");
			locationTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.80");
			
			
			// Rows are driven by this column's indexes; a missing index in another column gives
			// null; a missing radio type is reported as "-".
			Enumeration eUindx = userIdTable.keys();
			String userLabel = null;
			int cnt = 1;
			while (eUindx.hasMoreElements()) {
				String eUIndex = (String) eUindx.nextElement();
				// Variable to hold the temporary values from the hashtable
				String userId = (String) userIdTable.get(eUIndex);
				String dlink = (String) allhyperlinkTable.get(eUIndex);
				String ulabel = (String) userLabelTable.get(eUIndex);
				String uname = (String) userNameTable.get(eUIndex);
				String userGrp = (String) userGroupTable.get(eUIndex);
				String radioType = (String) radioTypeTable.get(eUIndex);
				String txp = (String) txPktTable.get(eUIndex);
				String pSSID = (String) SSIDTable.get(eUIndex);
				String location = (String) locationTable.get(eUIndex);
				
				userLabel = null;
				// userId is never null here because it comes from this table's own keys; a blank
				// value arrives as "-" from getMeasure, which the check below also treats as
				// missing.
				String userKey = userId.trim();
				if (userKey.trim().length() != 0 && !userKey.equalsIgnoreCase("-")) {
					// E.g. userId "42" and dlink "7" give "42-7"; a userId of "-" gives
					// "User_1-7", and cnt then rises to 2.
					userLabel = userKey + "-" + dlink;
				} else {
					userLabel = "User_" + cnt + "-" + dlink;
					cnt++;
				}
				
				// Codes 0 to 4 map to fixed names; any other code is kept with a prefix, e.g. "9"
				// becomes "Radio9".
				if(radioType == null){
					radioType="-";
				}else if(radioType.equalsIgnoreCase("0")){
					radioType="Radio11a";
				}else if (radioType.equalsIgnoreCase("1")){
					radioType="Radio11b";
				}else if (radioType.equalsIgnoreCase("2")){
					radioType="Radio11g";
				}else if (radioType.equalsIgnoreCase("3")){
					radioType="Radio11ng";
				}else if (radioType.equalsIgnoreCase("4")){
					radioType="Radio11na";
				}else{
					radioType="Radio"+radioType;	
				}
				
				// Add the element to measure arraylist
				List curValArray = new ArrayList();
				curValArray.add(ulabel);
				curValArray.add(uname);
				curValArray.add(userGrp);
				curValArray.add(radioType);
				curValArray.add(txp);
				curValArray.add(pSSID);
				curValArray.add(location);
				
				addNewMeasure(userLabel, curValArray);
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "RZDUserInfoTest_cf error occured in computeMeasure", e.toString());
			e.printStackTrace();
		}
	}

	//To get the snmp node and values; empty values are reported as "-"
	public Hashtable getMeasure(String nbrPrvEntry) {
		boolean result = false;
		result = runSnmpCmdForOid(nbrPrvEntry);
		String umTVals = "";
		String umOids = "";
		Hashtable entryInf = new Hashtable();
		try {
			if (result) {
				for (int j = 0; j < lhs.length; j++) {

					if (lhs[j].startsWith(".")) {
						continue;
					}
					umOids = lhs[j];
					umTVals = rhs[j];
					
					// Whitespace-only text such as "  " is also stored as "-", since trim runs
					// before the length check.
					if (umTVals.trim().length() == 0 || umTVals == null) {
						umTVals = "-";
					}
					entryInf.put(umOids, umTVals);
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "RZDUserInfoTest_cf error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
		return entryInf;
	}

}
