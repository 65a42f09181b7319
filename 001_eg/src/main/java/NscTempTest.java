/*
 * Reports one numeric value per table row. getMeasure turns each of three column walks into an
 * index-to-value table: the first supplies the row keys, the second the value and the third the
 * display name. The value text is reported without any mapping. The constructor reads the SNMP
 * port, version and community from test parameters.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NscTempTest extends EgSnmpGenericTest
{

	public NscTempTest(String args[])
	{
		super(args);
		setMeasureCount(1);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isDynamicInfoTest = true;
		needAgentlessDD = true;
	}

	public void computeMeasures(Hashtable table)
	{
		Hashtable subTable = getMeasure(".1.3.6.1.4.1.3224.21.4.1.1");
		Hashtable subTable2 = getMeasure(".1.3.6.1.4.1.3224.21.4.1.3");
		Hashtable subTable3 = getMeasure(".1.3.6.1.4.1.3224.21.4.1.4");
		String monitorStatusKey = "";
		String monitorStatusValue = "";
		String infoName = "";
		ArrayList measureList;
		for(Enumeration keys = subTable.keys(); keys.hasMoreElements();)
		{
			monitorStatusKey = (String)keys.nextElement();
			monitorStatusValue = (String)subTable2.get(monitorStatusKey);
			infoName = (String)subTable3.get(monitorStatusKey);
			// A row missing from the status table is skipped.
			if(monitorStatusValue == null)
				continue;
			measureList = new ArrayList();
			// The raw status text goes straight to the Double constructor; a status that is not
			// numeric throws.
			measureList.add(new Double(monitorStatusValue));
			System.out.println("[NscTempTest]infoName:" + infoName + " " + "measureList:" + measureList);
			addNewMeasure(infoName, measureList);
		}

	}

	/**
	 * Keys that start with a dot are dropped, and a failed walk returns an empty table, leaving
	 * nothing to report.
	 */
	public Hashtable getMeasure(String alertIndex)
	{
		boolean sucess = true;
		sucess = runSnmpCmdForOid(alertIndex);
		Hashtable alertTable = new Hashtable();
		String mibAttributeName = "";
		String alertId = "";
		if(sucess)
		{
			for(int ii = 0; ii < lhs.length; ii++)
			{
				mibAttributeName = lhs[ii];
				if(mibAttributeName.startsWith("."))
					continue;
				alertId = rhs[ii];
				alertTable.put(mibAttributeName, alertId);
			}

		}
		return alertTable;
	}
}
