/*
 * Reads one scalar SNMP value on each run and reports it unchanged as the single measure, keeping
 * no state between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CbrConnsTest extends EgSnmpGenericTest
{
	public CbrConnsTest(String args[])
	{
		super(args);
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
		setMeasureCount(1);
		isNewDynamicInfoTest= true;
	}

	public void computeMeasures(Hashtable params)
	{
		String ctxConnsOid = ".1.3.6.1.4.1.3845.30.4.1.1.1.31.0";;
		String ctxConnsValStr = "";
		ctxConnsValStr = getMeasure(ctxConnsOid);

		ArrayList measureList = new ArrayList();
		// If the SNMP call fails or the value is not numeric, new Double throws
		// NumberFormatException here and no measure is added for the run.
		measureList.add(new Double(ctxConnsValStr));
		System.out.println("[ctxConnTest]:Non Info====================>"+measureList);
		addNewMeasure(measureList);
	}

	/**
	 * Returns the rhs at the last position after a successful call, or an empty string when the
	 * call fails or returns no entries.
	 */
	public String getMeasure(String mib)
	{
		boolean success =  runSnmpCmdForOid(mib);
		String key = "";
		String val = "";
		String value = "";
		if (success)
		{
			for (int i = 0; i < lhs.length; i++)
			{
				key = lhs[i];
				val = rhs[i];
				value = val;
			}
		}
		return value;
	}
}
