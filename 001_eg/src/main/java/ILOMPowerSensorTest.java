/*
 * Reports power sensor rows, the data type 5 entries, for its reportingName from the tables
 * ILOMHwBaseTest shares. computeMeasures lets collectMetrics refresh them when due, then adds one
 * measure per sensor name from position 8 of the list.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class ILOMPowerSensorTest extends ILOMHwBaseTest {

	/**
	 *Constructor for the ILOMPowerSensorTest object
	 */
	public ILOMPowerSensorTest(String[] Parameters) {
		
		super(Parameters);
		// Five values per row: sensor value, lower and upper critical threshold, reading and base
		// units.
		this.setMeasureCount(5);
		this.isNewDynamicInfoTest = true;
		
	}//endconstructor

	
	public void computeMeasures(Hashtable params) {
		try{
			collectMetrics();
			ArrayList powerList = (ArrayList)totalHash.get(reportingName);
			if(powerList == null || powerList.size() == 0)
				return;
			Hashtable powerSupplyHash = (Hashtable)powerList.get(8);
			if(powerSupplyHash != null && powerSupplyHash.size() > 0){
				String keyVal = null;
				Enumeration etnums = powerSupplyHash.keys();
				while(etnums.hasMoreElements()){
					keyVal = (String)etnums.nextElement();
					this.addNewMeasure(keyVal,(ArrayList)powerSupplyHash.get(keyVal));
				}//endwhile
			}//endif
		}catch (Exception E){
				E.printStackTrace();
		}//endtry catch
	
	}//endmet
		 
		 
}//endclass
