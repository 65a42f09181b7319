/*
 * Reports one measure per temperature sensor from the poll cached by CisNexusSensorBase for this
 * reportingName. It reads slot 2 of the list, which maps each description to its value and status
 * pair.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class CisNexusTempSenTest extends CisNexusSensorBase
{
	public CisNexusTempSenTest(String args[])
	{
		super (args);

		setMeasureCount(2);
		isNewDynamicInfoTest = true;
	}


  public void computeMeasures(Hashtable params) {
 		try
 		{
			// collectMetrics refreshes totalHash only when enough of the measure period has
			// passed; otherwise the last stored poll is reused.
			collectMetrics();
			ArrayList totalList = (ArrayList) totalHash.get(reportingName);
			System.out.println(" [CisNexusTempSenTest]reporting name:"+reportingName+" targetHost:::"+targetHost+"Current Time::"+new Date().toString()+" totalList::"+totalList);
			if(totalList == null || totalList.size() == 0)
				return;

			Hashtable tempHash = (Hashtable) totalList.get(2);

			if(tempHash != null && tempHash.size() > 0)
			{
				Enumeration en = tempHash.keys();

				while(en.hasMoreElements())
				{
					String key = (String) en.nextElement();
					addNewMeasure(key,(ArrayList)tempHash.get(key));
				}
 		 }
 	  }
 	  catch(Exception e)
 	  {
		  e.printStackTrace();
 	  }
  }


}
