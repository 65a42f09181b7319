/*
 * Reports one status value per table row. getMeasure turns each of three column walks into an
 * index-to-value table: the first supplies the row keys, the second the status and the third the
 * display name. Status text 1 is reported as 100, 0 as 0 and 2 as 2, and other text passes through
 * unchanged. The constructor reads the SNMP port, version and community from test parameters.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NscPowerTest extends EgSnmpGenericTest
{
	public NscPowerTest(String args[])
	{
		super(args);
		setMeasureCount(1);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		needAgentlessDD = true;
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable table)
	{
		Hashtable subTable = getMeasure(".1.3.6.1.4.1.3224.21.1.1.1");
		Hashtable subTable2 = getMeasure(".1.3.6.1.4.1.3224.21.1.1.2");
		Hashtable subTable3 = getMeasure(".1.3.6.1.4.1.3224.21.1.1.3");
		String monitorStatusKey = "";
		String monitorStatusValue = "";
		String infoName = "";
		ArrayList measureList;
		// addNewMeasure runs at the end of each body with that row's name and list; rows with no
		// status are skipped.
		for(Enumeration keys = subTable.keys(); keys.hasMoreElements();)
		{
			monitorStatusKey = (String)keys.nextElement();
			infoName = (String)subTable3.get(monitorStatusKey);
			monitorStatusValue = (String)subTable2.get(monitorStatusKey);
			if(monitorStatusValue == null)
				continue;
			if(monitorStatusValue.trim().equalsIgnoreCase("0"))
				monitorStatusValue = "0";
			else
			if(monitorStatusValue.trim().equalsIgnoreCase("1"))
				monitorStatusValue = "100";
			else
			if(monitorStatusValue.trim().equalsIgnoreCase("2"))
				monitorStatusValue = "2";
			measureList = new ArrayList();
			measureList.add(new Double(monitorStatusValue));
			System.out.println("[NscPowerTest]info:" + infoName + " " + "MeasureList:" + measureList);
			addNewMeasure(infoName, measureList);
		}

	}

	/**
	 * Walks one column and maps each returned key to its value; keys starting with a dot are
	 * skipped, and a failed walk yields an empty table, so computeMeasures then adds nothing.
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
