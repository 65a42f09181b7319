/*
 * Reports the rows at position 1 of the shared list, the entries found under the upper
 * non-critical threshold OID, after collectMetrics has refreshed them if due.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class ILOMPowerSupplyTest extends ILOMHwBaseTest {

	public ILOMPowerSupplyTest(String[] Parameters) {
        
		super(Parameters);
		// Three values per row: sensor value, lower critical and upper critical threshold.
		this.setMeasureCount(3);
		this.isNewDynamicInfoTest = true;
		
	} //endconstructor
		
		
	public void computeMeasures(Hashtable params) {
		try{
			collectMetrics();
			ArrayList powerSupplyList = (ArrayList)totalHash.get(reportingName);
			if(powerSupplyList == null || powerSupplyList.size() == 0)
				return;
			// Each entry becomes one measure named by its entity description.
			Hashtable powerSupplyHash = (Hashtable)powerSupplyList.get(1);
			Enumeration enumerate = null;
			if(powerSupplyHash != null && powerSupplyHash.size() > 0){
				String keyStr = null;
				enumerate = powerSupplyHash.keys();
				while(enumerate.hasMoreElements()){
					keyStr = (String)enumerate.nextElement();
					this.addNewMeasure(keyStr,(ArrayList)powerSupplyHash.get(keyStr));
				}//endwhile
			}//endif
		}catch (Exception e){
				e.printStackTrace();
		}//endtry Catch
	
	}//endmet
		 
		 
}//endclass
