/*
 * Reads one SNMP value on each run, translates a role code from 0 to 5 into a fixed reported
 * number, and reports that number as the only measure. getMeasure fetches the raw string, and
 * computeMeasures rewrites it through the if chain and then parses the result. No state is kept
 * between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CbrHaStateTest extends EgSnmpGenericTest
{
	public CbrHaStateTest(String args[])
	{
		super(args);
		setMeasureCount(1);
		this.isDynamicInfoTest= true;
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
	}

	public void computeMeasures(Hashtable params)
	{

		String haRole = ".1.3.6.1.4.1.3845.30.4.1.1.1.20.0";
		String haRoleVal = "";
		haRoleVal = getMeasure(haRole);

		// map the HA role index onto the reported state value
		if(haRoleVal.trim().equalsIgnoreCase("0")) {
			// Codes are compared after trimming, so " 2 " becomes "13". Any other text, such as
			// "7", passes through unchanged and is parsed as it stands.
			haRoleVal = "91";
		} else if(haRoleVal.trim().equalsIgnoreCase("1")) {
			haRoleVal = "81";
		} else if(haRoleVal.trim().equalsIgnoreCase("2")) {
			haRoleVal = "13";
		} else if(haRoleVal.trim().equalsIgnoreCase("3")) {
			haRoleVal = "14";
		} else if(haRoleVal.trim().equalsIgnoreCase("4")) {
			haRoleVal = "1";
		} else if(haRoleVal.trim().equalsIgnoreCase("5")) {
			haRoleVal = "0";
		}

		ArrayList measureList = new ArrayList();
		// An empty value from a failed call, or non-numeric text outside the mapped codes, makes
		// new Double throw, and then no measure is added.
		measureList.add(new Double(haRoleVal));
		System.out.println("[CbrHaStateTest]:MeasureList========>"+measureList);
		addNewMeasure(measureList);

	}


	/**
	 * Returns the rhs at the last position whose lhs does not start with ".", or "" when the call
	 * fails or every entry is skipped.
	 */
	public String getMeasure(String mib)
	{
		boolean success = runSnmpCmdForOid(mib);
		String key = "";
		String val = "";
		String value = "";
		if (success)
		{
			for (int i = 0; i < lhs.length; i++)
			{
				key = lhs[i];
				if(!key.startsWith("."))
				{
					val = rhs[i];
					value = val;
				}
			}
		}
		return value;
	}

	
	/**
	 * Runs one computation with a fixed argument set and prints the measure list to standard
	 * output.
	 */
	public static void main (String args[]) {
		String[] eg = {"-host", "192.168.8.57", "-port", "NULL","-snmpPort","161","-snmpversion", "v1","-snmpCommunity", "public"};	 
		new CbrHaStateTest(eg).computeMeasures(new Hashtable());
	}
}
