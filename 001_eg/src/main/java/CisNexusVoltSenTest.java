/*
 * Reports one measure per voltage sensor, taken from slot 0 of the list that CisNexusSensorBase
 * caches per reportingName, where each sensor description maps to its value and status.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class CisNexusVoltSenTest extends CisNexusSensorBase
{
	public CisNexusVoltSenTest(String args[])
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
			System.out.println(" [CisNexusVoltSenTest]reporting name:"+reportingName+" targetHost:::"+targetHost+"Current Time::"+new Date().toString()+" totalList::"+totalList);
			if(totalList == null || totalList.size() == 0)
			{
				return;
			}

			// Slot 0 holds sensors of both voltage type codes, since setMeasures puts them into
			// one table.
			Hashtable voltageHash = (Hashtable) totalList.get(0);

			if(voltageHash != null && voltageHash.size() > 0)
			{
				Enumeration en = voltageHash.keys();

				while(en.hasMoreElements())
				{
					String key = (String) en.nextElement();
					addNewMeasure(key,(ArrayList)voltageHash.get(key));
				}
 		 }
 	  }
 	  catch(Exception e)
 	  {
		  e.printStackTrace();
 	  }
  }

}
