import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/* This test is used to collect Battery metrics for ILOM hosts */
class ILOMBatteryTest extends ILOMHwBaseTest
{
   // number of measures generated in this test: 1
   public ILOMBatteryTest(String[] arg_list)
   {
   	super(arg_list);
   	setMeasureCount(1);
   	isNewDynamicInfoTest = true;
   }
   
	/**
	 * Reports one measure list per battery key; a missing or empty collection adds nothing, and
	 * any failure is printed and swallowed.
	 */
	public void computeMeasures(Hashtable tmpHash)
	{
		try{
			collectMetrics();			
			ArrayList collectionHash = (ArrayList)totalHash.get(reportingName);
			if(collectionHash==null  || collectionHash.size() ==0)
				return;
			// battery metrics are held at index 2 of the collected list
			Hashtable batteryHash = (Hashtable)collectionHash.get(2);
			if(batteryHash != null && batteryHash.size() > 0) {
				Enumeration keys = batteryHash.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					addNewMeasure(key, (ArrayList)batteryHash.get(key));
				}	
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}
	
	

}
