/*
 * Reports temperature rows, data type 3 entries with readings scaled down by 1000, from position 6
 * of the shared list, after collectMetrics refreshes the tables if due.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class ILOMTempSensorTest extends ILOMHwBaseTest {
	/**
	 * Constructor for the <code>ILOMTempSensorTest</code> object
	 */
	public ILOMTempSensorTest(String[] Parameters) {
		
		super(Parameters);
		// Five values per row, the last two being the scaled reading and the base units.
		setMeasureCount(5);
		this.isNewDynamicInfoTest = true;
		
	} //endconstructor

	public void computeMeasures(Hashtable params) {

		try{
			collectMetrics();
			ArrayList tempSensorList = (ArrayList)totalHash.get(reportingName);
			if(tempSensorList == null || tempSensorList.size() == 0)
				return;
			// One measure per sensor description in the table.
			Hashtable tempSensorhash = (Hashtable)tempSensorList.get(6);
			if(tempSensorhash != null && tempSensorhash.size() > 0 )
			{
					String keyStr = null;
					Enumeration state = tempSensorhash.keys();
					while(state.hasMoreElements())
					{
						keyStr = (String)state.nextElement();
						this.addNewMeasure(keyStr,(ArrayList)tempSensorhash.get(keyStr));
					}//endwhile
			}//endif
		}catch (Exception e){
					e.printStackTrace();
		}//endtry catch
	
	 }//endmet
	 
}//endclass
