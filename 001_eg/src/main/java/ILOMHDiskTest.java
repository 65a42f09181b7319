import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/* This test is used to collect Disk metrics for ILOM hosts */
class ILOMHDiskTest extends ILOMHwBaseTest
{
   // number of measures generated in this test: 3
   public ILOMHDiskTest(String[] arg_list)
   {
   	super(arg_list);
   	setMeasureCount(3);
   	isNewDynamicInfoTest = true;
   }
   
	/**
	 * Reports one measure list per disk key; an empty collection returns early and exceptions are
	 * printed and swallowed.
	 */
	public void computeMeasures(Hashtable tmpHash)
	{
		try{
			collectMetrics();			
			ArrayList collectionHash = (ArrayList)totalHash.get(reportingName);
			if(collectionHash==null  || collectionHash.size() ==0)
				return;
			// disk metrics are held at index 4 of the collected list
			Hashtable diskHash = (Hashtable)collectionHash.get(4);
			if(diskHash != null && diskHash.size() > 0) {
				Enumeration keys = diskHash.keys();
				while(keys.hasMoreElements()) {
					String key = (String)keys.nextElement();
					addNewMeasure(key, (ArrayList)diskHash.get(key));
				}	
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}
}
