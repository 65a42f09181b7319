import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports the memory measures for reportingName, taken from the shared systemMemoryHash.
 */
public class CtxNsMemoryTest extends CtxNsTestBase{

	public CtxNsMemoryTest(String[] args) {
		super(args);
		
		// Measure Count
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Collects the metrics and reports the memory measures of this reporting name.<br>
	 */
	public void computeMeasures(Hashtable params){
		try{
			// Collect Metrics
			collectMetrics();
			
			// Get Memory Info from Shared Hash
			ArrayList memoryList = null;
			if (systemMemoryHash != null && systemMemoryHash.containsKey(reportingName)) 
				memoryList = (ArrayList) systemMemoryHash.get(reportingName);
			
			// Check Metrics Data Count 
			if((memoryList == null) || (memoryList.size() < 8))
				return;
			
			// Get and Upload Measures
			int memoryListSize = memoryList.size();
			if(memoryListSize == measureCount)
				addNewMeasure(memoryList);
			else if(memoryListSize > measureCount){
				// Copy only the first 'measureCount' measures
				ArrayList tempList = new ArrayList();
				for(int ijk = 0; ijk < measureCount; ijk++){
					// Every element must be a Double, otherwise the cast throws and nothing is
					// added.
					tempList.add((Double)memoryList.get(ijk));
				}
				addNewMeasure(tempList);
			}
		}
		catch (Exception e) {
			System.out.println("[CtxNsMemoryTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR","CtxNsMemoryTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
	
}
