/*
 * Reads nine IP settings from a table on the controller over SNMP and reports them as one text
 * row. Each getMeasure call returns the text of one column. computeMeasures turns three coded
 * columns into labels before adding all nine values in a fixed order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RZDSysIpInfoTest_cf extends EgSnmpGenericTest

{

	public RZDSysIpInfoTest_cf(String[] a)

	{

		super(a);

		setConfigInfoTestFlag(false);

		snmpPortNo = getValueForParam("snmpPort");

		snmpVersion = getValueForParam("snmpversion");

		community = getValueForParam("snmpCommunity");

		// Must equal the nine values added to mList.
		setMeasureCount(9);

		isNewDynamicInfoTest = true;

	}

	public static void main(String args[])

	{

		String arguments[] = { "-host", "192.168.8.206", "-port", "NULL", "-snmpPort", "161", "-snmpVersion", "v1", "-snmpCommunity", "public" };

		RZDSysIpInfoTest_cf obj = new RZDSysIpInfoTest_cf(arguments);

		Hashtable params = new Hashtable();

		obj.computeMeasures(params);

	}

	public void computeMeasures(Hashtable params)

	{

		try

		{

			// These OIDs name table columns, not single instances, so each getMeasure call keeps
			// only the value of the last row the device returns.
			String PriDns_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.6");

			String addrType_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.2");

			String confMode_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.5");

			String defIpAddr_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.8");

			String Gateway_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.10");

			String ipAddr_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.12");

			String ipMask_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.13");

			String LocApName_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.21");

			String prlDiscovery_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.8.1.20");

			

			// Example: "3" is reported as "dualStack"; a code outside 1 to 3, or "-", is passed
			// through as it is.
			if(addrType_value.equalsIgnoreCase("1")) {

				addrType_value = "ipV4";

			}

			else if(addrType_value.equalsIgnoreCase("2")) {

				addrType_value = "ipV6";

			}

			else if(addrType_value.equalsIgnoreCase("3")) {

				addrType_value = "dualStack";

			}

			

			// Codes 1 and 2 become "Static" and "dhcp"; other replies are kept.
			if(confMode_value.equalsIgnoreCase("1")) {

				confMode_value = "Static";

			}

			else if(confMode_value.equalsIgnoreCase("2")) {

				confMode_value = "dhcp";

			}

			

			// Codes 1 and 2 become "Auto-configuration" and "Static"; other replies are kept.
			if(prlDiscovery_value.equalsIgnoreCase("1")) {

				prlDiscovery_value = "Auto-configuration";

			}

			else if(prlDiscovery_value.equalsIgnoreCase("2")) {

				prlDiscovery_value = "Static";

			}

			

			ArrayList mList = new ArrayList();

			mList.add(PriDns_value);

			mList.add(addrType_value);

			mList.add(confMode_value);

			mList.add(defIpAddr_value);

			mList.add(Gateway_value);

			mList.add(ipAddr_value);

			mList.add(ipMask_value);

			mList.add(LocApName_value);

			mList.add(prlDiscovery_value);

			

			addNewMeasure(mList);

		}

		catch (Exception e)

		{

			logToErrorFile("Error :", "RuckusZDSysIpInfo_cf error occured in computeMeasure", e.toString());

			e.printStackTrace();

		}

	}

	

	/**
	 * Returns the last row's text, or "-" for a failed request, an empty reply or blank text.
	 */
	public String getMeasure(String oid)

	{

		boolean flag = runSnmpCmdForOid(oid);

		String sec_cpu = "";

		try

		{

			if (flag) {

				for (int i = 0; i < lhs.length; i++) {

					sec_cpu = rhs[i];

				}

			}

			if (sec_cpu.trim().length() == 0) {

				sec_cpu = "-";

			}

		}

		catch (Exception e)

		{

			logToErrorFile("Error :", "RuckusZDSysIpInfo_cf error occured in getMeasure", e.toString());

			e.printStackTrace();

		}

		return sec_cpu;

	}

}
