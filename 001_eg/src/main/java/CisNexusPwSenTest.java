/*
 * Reports one measure per power sensor from the poll cached by CisNexusSensorBase for this
 * reportingName. It reads slot 1 of the list, which maps each sensor description to its value and
 * status.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class CisNexusPwSenTest extends CisNexusSensorBase
{
	public CisNexusPwSenTest(String args[])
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
			System.out.println(" [CisNexusPwSenTest]reporting name:"+reportingName+" targetHost:::"+targetHost+"Current Time::"+new Date().toString()+" totalList::"+totalList);
			if(totalList == null || totalList.size() == 0)
			{
			   return;
			}

			// Slot 1 is filled by setMeasures, whose list order is voltage, power, temperature,
			// fan.
			Hashtable pwSenHash = (Hashtable) totalList.get(1);
			if(pwSenHash != null && pwSenHash.size() > 0)
			{
				Enumeration en = pwSenHash.keys();

				while(en.hasMoreElements())
				{
					String key = (String) en.nextElement();
					addNewMeasure(key,(ArrayList)pwSenHash.get(key));
				}
			}

    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
  }

}
