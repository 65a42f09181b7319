/*
 * Reports three measures for each ICA application entry of the current reporting name and keeps
 * each entry's list in ddHash for detailed diagnosis.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsIcaAppTest extends CtxNsIsTestBase{
	public Hashtable ddHash = new Hashtable();
	
	public CtxNsIsIcaAppTest(String[] inputParams) {
		super(inputParams);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	* Releases the detailed diagnosis data
	*/
	public void freeTest() {				
		// ddHash is cleared in place rather than replaced, so any holder of the same table sees it
		// empty.
		ddHash.clear();
	}

	public void computeMeasures(Hashtable params) {
		try {
			ddHash.clear();

			// Collect Relevant metrics
			collectMetrics();
			Hashtable icaAppTable = null;
			if (icaAppHash != null && icaAppHash.containsKey(reportingName)) {
					icaAppTable = (Hashtable) icaAppHash.get(reportingName);
			}

			// With no data, ddHash stays empty after the clear above and no measures are added.
			if(icaAppTable == null || icaAppTable.size() == 0) {
				return;
			}

			Enumeration icaAppTableEnum = icaAppTable.keys();

			while(icaAppTableEnum.hasMoreElements()) {
				String tempIcaAppEntry = (String) icaAppTableEnum.nextElement();

				ArrayList icaAppHashInfo = (ArrayList) icaAppTable.get(tempIcaAppEntry);

				// Inserting Entries for the DD
				ddHash.put(tempIcaAppEntry, icaAppHashInfo);

				ArrayList al = new ArrayList();
				// Expects a Double at 1 and 3 and an Integer at 2; a null entry or another type
				// throws, which ends the loop for the remaining entries while those already added
				// stay.
				al.add((Double) icaAppHashInfo.get(1));									//instance start time
				al.add(new Double(((Integer) icaAppHashInfo.get(2)).intValue()));		//number of instances
				al.add((Double) icaAppHashInfo.get(3));									//bytes received

				addNewMeasure(tempIcaAppEntry, al);
			}

		} catch (Exception e) {
			System.out.println("[CtxNsIsIcaAppTest] Exception occured while calling the computeMeasures method " + e);
			logToErrorFile("ERROR", "CtxNsIsIcaAppTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}		
	}

}
