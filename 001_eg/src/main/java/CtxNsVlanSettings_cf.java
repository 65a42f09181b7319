/*
 * Reports one configuration row for the target's VLAN settings: id, comma-joined member names and
 * description, each shown as "-" when missing. The settings list comes from nsVLANSettingsHash
 * after collectMetrics. Missing data or any exception sets configError instead of producing a row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Test to collect NetScaler vlan settings
 */
public class CtxNsVlanSettings_cf extends CtxNsConfigTestBase {

	/**
	 * constructor
	 * @param testData contains the test parameters
	 */
	public CtxNsVlanSettings_cf(String[] testData) {
		super(testData);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(false);
	}

	/**
	 * Collects the data, the test generates the measure
	 * @param params
	 */
	public void computeMeasures(Hashtable params) {
		try {
			collectMetrics();
			ArrayList nsVLANSettings = null;
			if (nsVLANSettingsHash != null
					&& nsVLANSettingsHash.containsKey(reportingName))
				nsVLANSettings = (ArrayList) nsVLANSettingsHash
						.get(reportingName);
			
			// Three entries are needed: a Long id, a String array of members and a String
			// description.
			if(nsVLANSettings == null ||  nsVLANSettings.size() < 3){
				configError = true;
				return;
			}
				
			Long lId = (Long)nsVLANSettings.get(0);
			String[] sMembers = (String[])nsVLANSettings.get(1);
			String sDesc = (String)nsVLANSettings.get(2);
			
			String sId = "-";
			// A null id becomes -5, so only non-negative ids are printed.
			long id = (lId != null ? lId.longValue() : -5);
			if (id >= 0)
				sId = id + "";
			
			String sMems = "-";
			// Null and empty members are skipped; e.g. {"1", "", "1/2"} gives "1,1/2", and an
			// array of only empty names leaves "-".
			if(sMembers != null && sMembers.length > 0){
				boolean isFirst = true;
				for(String member: sMembers){
					if(member != null && member.length() > 0){
						if(isFirst){
							sMems = member;
							isFirst = false;
						}else{
							sMems = sMems + "," + member;
						}
					}
				}
			}
				
			String description = (sDesc != null && sDesc.length() > 0) ? sDesc : "-";
				
			ArrayList<String> row = new ArrayList<String>();
			row.add(sId);
			row.add(sMems);
			row.add(description);
				
			addNewMeasure(row);	
		} catch (Exception e) {
			configError = true;
		}
	}

	/**
	 * to know the data getting collected, test the code
	 */
	public static void main(String args[]) {
		// Runs one collection cycle with the command-line arguments as test data.
		CtxNsVlanSettings_cf csEC = new CtxNsVlanSettings_cf(args);
		csEC.computeMeasures(new Hashtable());
	}
}
