import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/* This test is used to collect Fan metrics for ILOM hosts */
class ILOMFanTest extends ILOMHwBaseTest
{
   // number of measures generated in this test: 3
   public ILOMFanTest(String[] arg_list)
   {
   	super(arg_list);
   	setMeasureCount(3);
   	isNewDynamicInfoTest = true;
   }
   
	/**
	 * Reports one measure list per fan key from slot 0; an empty collection adds nothing and
	 * errors are printed and swallowed.
	 */
	public void computeMeasures(Hashtable tmpHash)
	{
		try{
			collectMetrics();			
			ArrayList collectionHash = (ArrayList)totalHash.get(reportingName);
			if(collectionHash==null  || collectionHash.size() ==0)
				return;
			// fan metrics are held at index 0 of the collected list
			Hashtable fanHash = (Hashtable)collectionHash.get(0);
			if(fanHash != null && fanHash.size() > 0) {
				Enumeration keys = fanHash.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					addNewMeasure(key, (ArrayList)fanHash.get(key));
				}	
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}
}
