/*
 * Reports how much each of the five numbers kept under reportingName in bridgeHash changed since
 * the previous call. prevValueList carries the last list between calls, so results depend on call
 * order. The first call, or the first after missing data, reports -1 for all five. Errors are
 * printed and logged to the error file with a stack trace, and an error before the save leaves
 * prevValueList as it was.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsBridgeTest extends CtxNsTestBase{

	/**
	 * Holds the list from the last good read, and is reset to an empty list when current data is
	 * missing.
	 */
	private ArrayList prevValueList = new ArrayList();

	public CtxNsBridgeTest(String argv[]){
		super(argv);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();	// Get server current statistics
			
			ArrayList currValueList = null;

			if(bridgeHash != null && bridgeHash.containsKey(reportingName)){
				currValueList = (ArrayList) bridgeHash.get(reportingName);
			}

			// Resetting here makes the next good call report -1 rather than a difference across
			// the gap.
			if(currValueList == null || currValueList.size() < 5){
				prevValueList = new ArrayList();
				return;
			}

			double e1 = (Double) currValueList.get(0);
			double e1loop = (Double) currValueList.get(1);
			double RTT = (Double) currValueList.get(2);
			double e2 = (Double) currValueList.get(3);
			double e2loop = (Double) currValueList.get(4);		

			double e1Prev = -1;
			double e1loopPrev = -1;
			double RTTPrev = -1;
			double e2Prev = -1;
			double e2loopPrev = -1;

			// Previous values are used only when the saved list has exactly five items. A current
			// list of six would be saved as is and make every next difference -1.
			if(prevValueList != null && prevValueList.size() == 5){
				e1Prev = (Double) prevValueList.get(0);
				e1loopPrev = (Double) prevValueList.get(1);
				RTTPrev = (Double) prevValueList.get(2);
				e2Prev = (Double) prevValueList.get(3);
				e2loopPrev = (Double) prevValueList.get(4);
			}

			// These -5 start values are always replaced below. Example: e1Prev 100 and e1 130 give
			// 30, and a drop from 130 to 20 gives -110, reported as is.
			double e1Diff = -5;
			double e1loopPDiff = -5;
			double RTTDiff = -5;
			double e2Diff = -5;
			double e2loopDiff = -5;

			// difference to the previous values, -1 when there is no valid previous sample
			e1Diff = (!(timeSinceLastTest < 0) && !(e1Prev < 0)) ? e1 - e1Prev : -1;
			e1loopPDiff = (!(timeSinceLastTest < 0) && !(e1loopPrev < 0)) ? e1loop - e1loopPrev : -1;
			RTTDiff = (!(timeSinceLastTest < 0) && !(RTTPrev < 0)) ? RTT - RTTPrev : -1;
			e2Diff = (!(timeSinceLastTest < 0) && !(e2Prev < 0)) ? e2 - e2Prev : -1;
			e2loopDiff = (!(timeSinceLastTest < 0) && !(e2loopPrev < 0)) ? e2loop - e2loopPrev : -1;

			// Stores a reference to the same list, not a copy.
			prevValueList = currValueList; // saving the current values into the containers
			
			ArrayList valuesList = new ArrayList();			
			valuesList.add(new Double(e1Diff));//1			
			valuesList.add(new Double(e1loopPDiff));//2			
			valuesList.add(new Double(RTTDiff));//3
			valuesList.add(new Double(e2Diff));//4
			valuesList.add(new Double(e2loopDiff));//5			
			addNewMeasure(valuesList);			

		} catch (Exception e){

			System.out.println("[CtxNsBridgeTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR", "CtxNsBridgeTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}
	}
}
