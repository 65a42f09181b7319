import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/* This test is used to collect Fan Sensor metrics for ILOM hosts */
class ILOMFanSensorTest extends ILOMHwBaseTest
{
   // number of measures generated in this test: 5
   public ILOMFanSensorTest(String[] arg_list)
   {
   	super(arg_list);
   	setMeasureCount(5);
   	isNewDynamicInfoTest = true;
   }
   
	/**
	 * Reports one measure list per fan sensor key; an empty collection returns early and
	 * exceptions are printed and swallowed.
	 */
	public void computeMeasures(Hashtable tmpHash)
	{
		try{
			collectMetrics();			
			ArrayList collectionHash = (ArrayList)totalHash.get(reportingName);
			if(collectionHash==null  || collectionHash.size() ==0)
				return;
			// fan sensor metrics are held at index 5 of the collected list
			Hashtable fanSensorHash = (Hashtable)collectionHash.get(5);
			if(fanSensorHash != null && fanSensorHash.size() > 0) {
				Enumeration keys = fanSensorHash.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					addNewMeasure(key, (ArrayList)fanSensorHash.get(key));
				}	
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}
}
