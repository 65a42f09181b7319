/*
 * Collects seven controller settings over SNMP as text and reports them as one configuration row.
 * Each getMeasure call issues one request and returns the reply text. computeMeasures maps one
 * alarm code to a word before adding all values in a fixed order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RZDSysDetailTest_cf extends EgSnmpGenericTest

{

	public RZDSysDetailTest_cf(String[] a)

	{

		super(a);

		setConfigInfoTestFlag(false);

		snmpPortNo = getValueForParam("snmpPort");

		snmpVersion = getValueForParam("snmpversion");

		community = getValueForParam("snmpCommunity");

		// Equals the seven values added to mList.
		setMeasureCount(7);

		isNewDynamicInfoTest = true;

	}

	public static void main(String args[])

	{

		String arguments[] = { "-host", "192.168.8.206", "-port", "NULL", "-snmpPort", "161", "-snmpVersion", "v1", "-snmpCommunity", "public" };

		RZDSysDetailTest_cf obj = new RZDSysDetailTest_cf(arguments);

		Hashtable params = new Hashtable();

		obj.computeMeasures(params);

	}

	public void computeMeasures(Hashtable params)

	{

		try

		{

		String autoDev_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.2.0");

			String autoVolt_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.3.0");

			String redundency_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.12.0");

			String sysMEm_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.13.0");

			String devRollAlarm_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.67.0");

			String extzdAlarm_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.122.0");

			String AutoExtzd_value =  getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.123.0");

			

			// Only the codes "0" and "1" are rewritten; any other reply, including "-", is
			// reported unchanged.
			if(extzdAlarm_value.equalsIgnoreCase("0")) {

			extzdAlarm_value = "Off";

			}

			

			else if(extzdAlarm_value.equalsIgnoreCase("1")) {

			extzdAlarm_value = "No";

			}

			

		// Values go in the order they were requested; adding a reading means adding it at its
		// position here and raising setMeasureCount to match.
		ArrayList mList = new ArrayList();

			mList.add(autoDev_value);

			mList.add(autoVolt_value);

			mList.add(redundency_value);

			mList.add(sysMEm_value);

			mList.add(devRollAlarm_value);

			mList.add(extzdAlarm_value);

			mList.add(AutoExtzd_value);



			addNewMeasure(mList);

		}

		catch (Exception e)

		{

			logToErrorFile("Error :", "RZDSysDetailsTest_cf error occured in computeMeasure", e.toString());

			e.printStackTrace();

		}

	}

	

	/**
	 * Keeps the value of the last returned row. A failed request, no rows or blank text yields
	 * "-", e.g. a reply of "  " becomes "-".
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

			logToErrorFile("Error :", "RZDSysdetails_cf error occured in getMeasure", e.toString());

			e.printStackTrace();

		}

		return sec_cpu;

	}

}
