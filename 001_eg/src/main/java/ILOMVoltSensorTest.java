/*
 * Reports voltage rows, data type 4 entries with readings scaled down by 1000, from position 7 of
 * the shared list, after collectMetrics refreshes the tables if due.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class ILOMVoltSensorTest extends ILOMHwBaseTest {
	
	/**
	 * Constructor for the <code>ILOMVoltSensorTest</code> object
	 */
	public ILOMVoltSensorTest(String[] Parameters) {
		
		super(Parameters);
		// Five values per row, the last two being the scaled reading and the base units.
		setMeasureCount(5);
		this.isNewDynamicInfoTest = true;
		
	}//endconstructor

	
	public void computeMeasures(Hashtable params) {
		
		try{
			collectMetrics();
			ArrayList voltSensorList = (ArrayList)totalHash.get(reportingName);
			if(voltSensorList == null || voltSensorList.size() == 0)
				return;
			// One measure per sensor description in the table.
			Hashtable voltSensorhash = (Hashtable)voltSensorList.get(7);
			if(voltSensorhash != null && voltSensorhash.size() > 0 ){
					String keyStr = null;
					Enumeration state = voltSensorhash.keys();
					while(state.hasMoreElements())
					{
						keyStr = (String)state.nextElement();
						this.addNewMeasure(keyStr,(ArrayList)voltSensorhash.get(keyStr));
					}//endwhile
			}//endif
		}catch (Exception e){
			e.printStackTrace();
		}//endtry catch
	 }//endmet
	 
	 
}//endclass
