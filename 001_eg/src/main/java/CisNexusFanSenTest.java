/*
 * Reports one measure per fan sensor from the sensor poll that CisNexusSensorBase shares per
 * reportingName. It reads slot 3 of the cached list, which maps each fan description to its value
 * and status pair.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class CisNexusFanSenTest extends CisNexusSensorBase
{
	public CisNexusFanSenTest(String args[])
	{
		super (args);
		
		setMeasureCount(2);
		isNewDynamicInfoTest = true;
	}


	public void computeMeasures(Hashtable params) {
		try
		{			
			collectMetrics();
			ArrayList totalList = (ArrayList) totalHash.get(reportingName);
			System.out.println(" [CisNexusFanSenTest]reporting name:"+reportingName+" targetHost:::"+targetHost+"Current Time::"+new Date().toString()+" totalList::"+totalList);
			// A null or empty list means no poll has yet stored data for this reportingName, so
			// nothing is reported.
			if(totalList == null || totalList.size() == 0)
				return;
			Hashtable fanHash = (Hashtable) totalList.get(3);
			if(fanHash != null && fanHash.size() > 0)
			{
				Enumeration en = fanHash.keys();
				while(en.hasMoreElements())
				{
					String key = (String) en.nextElement();					
					addNewMeasure(key,(ArrayList)fanHash.get(key));
				}								
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
    }
}
