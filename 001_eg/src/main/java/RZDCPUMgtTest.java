/*
 * Reads one CPU value over SNMP and reports it as this test's single measure, or -5 when the query
 * fails or the value does not parse. computeMeasures wraps the number from getMeasure in a
 * one-element list for addNewMeasure, with no row key and no state kept between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This test reads data from one OID - 1.3.6.1.4.1.25053.1.2.1.1.1.5.58.0
 */

public class RZDCPUMgtTest extends EgSnmpGenericTest {

	/**
	 * One value, matching the one-element list built in computeMeasures.
	 */
	private static final int RUCKUS_CPU_MEASURE_COUNT = 1;

	public RZDCPUMgtTest(String[] args) {
		super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpversion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(RUCKUS_CPU_MEASURE_COUNT);
		isNewDynamicInfoTest = true;
	}

	public static void main(String[] argv) {

		String cmdArgs[] = { "-host", "192.168.11.71", "-port", "NULL", "-snmpPort",
				"161", "-snmpversion", "v1", "-snmpCommunity", "public" };
		RZDCPUMgtTest dsnmp = new RZDCPUMgtTest(cmdArgs);
		Hashtable measureHash = new Hashtable();
		dsnmp.computeMeasures(measureHash);
	}

	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable params) {
		try
		{
			double CPUUsage				= getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.58.0");

			/* put the data into metric list */
			
			ArrayList metricList = new ArrayList();
			
			metricList.add(new Double(CPUUsage));			
			
			// Reported without a row key, as a single row.
			addNewMeasure(metricList);
			
		} catch (Exception ie) {
			logToErrorFile("Error :", entity	+ "error occured in computeMeasure", ie.toString());
			ie.printStackTrace();
		}
	}

	/**
	 * Parses the value of every returned row in turn, so with several rows the last one wins. A
	 * parse failure sets -5 and is logged, and a failed query leaves the result at -5.
	 */
	public double getMeasure(String query) {

		String value = "";
		double measureDbl = -5;
		boolean isSuccess = runSnmpCmdForOid(query);
		if (isSuccess) {
			for (int i = 0; i < lhs.length; i++) {
				value = rhs[i];
				try {
					measureDbl = Double.parseDouble(value);
				} catch (Exception e) {
					measureDbl = -5;
					logToErrorFile("Error :", entity
							+ "RuckuscpuDetails error occured in getMeasure",
							e.toString());
					e.printStackTrace();
				}
			}
		}
		return measureDbl;
	}
}
