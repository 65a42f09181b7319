/*
 * Collects eight system details over SNMP, each the text of one reply, and reports them unchanged
 * as one row. computeMeasures calls getMeasure once per OID and adds the results in call order.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RZDSysInfoTest_cf extends EgSnmpGenericTest

{

	public RZDSysInfoTest_cf(String[] a)

	{

		super(a);

		setConfigInfoTestFlag(false);

		snmpPortNo = getValueForParam("snmpPort");

		snmpVersion = getValueForParam("snmpversion");

		community = getValueForParam("snmpCommunity");

		// Must equal the eight values added to mList.
		setMeasureCount(8);

		isNewDynamicInfoTest = true;

	}

	public static void main(String args[])

	{

		String arguments[] = { "-host", "192.168.8.206", "-port", "NULL", "-snmpPort", "161", "-snmpVersion", "v1", "-snmpCommunity", "public" };

		RZDSysInfoTest_cf obj = new RZDSysInfoTest_cf(arguments);

		Hashtable params = new Hashtable();

		obj.computeMeasures(params);

	}

	public void computeMeasures(Hashtable params)

	{

		try

		{

			String model_value = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.1.0");

			String sysUptime_value = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.15.0");

			String fm_Ver_value = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.18.0");

			String dataPlaneMode_value = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.1.9.0");

			String byPass_value = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.72.0");

			String powerCon_value = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.73.0");

			String tunnel_value = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.52.0");

			String allowEth_value = getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.51.0");



			// No value is mapped to a label here, so coded settings are reported as the raw digits
			// the device returns.
			ArrayList mList = new ArrayList();

			mList.add(model_value);

			mList.add(sysUptime_value);

			mList.add(fm_Ver_value);

			mList.add(dataPlaneMode_value);

			mList.add(byPass_value);

			mList.add(powerCon_value);

			mList.add(tunnel_value);

			mList.add(allowEth_value);



			addNewMeasure(mList);

		}

		catch (Exception e)

		{

			logToErrorFile("Error :", "RZDSysInfoTest_cf error occured in computeMeasure", e.toString());

			e.printStackTrace();

		}

	}

	

	/**
	 * Returns the text of the last row in the reply, or "-" when the request fails, returns
	 * nothing, or the text is blank. An exception is logged, and the method returns whatever value
	 * was assigned before it.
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

			logToErrorFile("Error :", "RZDSysInfoTest_cf error occured in getMeasure", e.toString());

			e.printStackTrace();

		}

		return sec_cpu;

	}

}
