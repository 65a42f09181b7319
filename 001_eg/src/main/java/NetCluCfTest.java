/*
 * Reports three cluster failover values read over SNMP, plus a detailed-diagnosis list when the
 * second value is zero or more. computeMeasures queries six OIDs through getMeasure and parses
 * three of them with stringtoDouble. It formats a fourth as a date through the shared static
 * EgDateInfo object and keeps two more as text. Any value that can't be parsed becomes -5.0.
 */
import java.util.ArrayList;
import java.util.Hashtable;

import com.eg.EgDateInfo;

/**
 * Measurement Name: NetCluCfTest
 * 
 * Measurement Description: retrieve the Arrays of Measurements and dynamic info
 * for NAS cluster failover test. 
 */
class NetCluCfTest extends EgSnmpGenericTest {

	/**
	 * Detailed-diagnosis values from the latest call: interconnect status, failover type and
	 * formatted date; replaced on each call and left empty when the second measure is negative.
	 */
	ArrayList ddList = new ArrayList();
	private static EgDateInfo dateInfoObj = new EgDateInfo();

	public NetCluCfTest(String[] argsHt) {
		super(argsHt);
		setMeasureCount(3);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	/**
	 * Collects three failover measures. The detailed diagnosis values are
	 * added only when the second measure is more than or equal to 0.0.
	 * 
	 * @param args
	 *            HashTable
	 * 
	 */

	public void computeMeasures(Hashtable args) {
		String measureCtrlNodeStatus = null;
		String measureActNodeStatus = null;
		String measureCfType = null;
		String measureCfInterconnectStatus = null;
		String measurehaInterconnectlinkRdma = null;
		String dtTm = "";
		ArrayList iList = new ArrayList();
		ddList = new ArrayList();
		try {
			/**
			 * Query each failover OID
			 * 
			 */
			measureCtrlNodeStatus = getMeasure(".1.3.6.1.4.1.789.1.2.3.2.0");
			measureActNodeStatus = getMeasure(".1.3.6.1.4.1.789.1.2.3.4.0");
			measurehaInterconnectlinkRdma = getMeasure(".1.3.6.1.4.1.789.1.2.3.8.0");

			measureCfInterconnectStatus = getMeasure(".1.3.6.1.4.1.789.1.2.3.6.0");
			measureCfType = getMeasure(".1.3.6.1.4.1.789.1.2.3.7.0");
			String dtTmStr = getMeasure(".1.3.6.1.4.1.789.1.2.3.5.0");

			double moactNodeStatus = stringtoDouble(measureCtrlNodeStatus);
			double mocactNodeStatus = stringtoDouble(measureActNodeStatus);
			double mohainterconnectlinkStatus = stringtoDouble(measurehaInterconnectlinkRdma);

			// An empty reply leaves the date empty; a non-numeric one throws, and the catch below
			// ends the call without adding measures.
			if (dtTmStr != null && dtTmStr.length() > 0) {
				long longDateTime = Long.parseLong(dtTmStr);
				dtTm = dateInfoObj.egetDate(longDateTime);
			}

			// A failed parse yields -5.0, which is negative, so a missing reply skips the
			// diagnosis list.
			if (mocactNodeStatus >= 0.0) {
				ddList.add(measureCfInterconnectStatus);
				ddList.add(measureCfType);
				ddList.add(dtTm);
			}
			// Measure order follows the first, second and third OID queries above.
			iList.add(new Double(moactNodeStatus));
			iList.add(new Double(mocactNodeStatus));
			iList.add(new Double(mohainterconnectlinkStatus));
			System.out.println("NetCluCfTest:" + iList +" ddList:" + ddList);
			addNewMeasure(iList);
		} catch (Exception e) {
			logToErrorFile("Error :","NetCluCfTest "
					+ "error occured in computeMeasures ", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Runs one SNMP query and returns the value of the last pair in rhs, or an empty string when
	 * the query fails or throws.
	 */
	public String getMeasure(String oid) {
		String oidNameStr = "";
		String resStr = "";
		try {
			boolean result = runSnmpCmdForOid(oid);
			if (result) {
				for (int i = 0; i < lhs.length; i++) {
					oidNameStr = lhs[i];
					resStr = rhs[i];
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :", "NetCluCfTest "
					+ "error occured in getMeasures", e.toString());
			e.printStackTrace();
		}
		return resStr;

	}

	private double stringtoDouble(String val) {
		// -5.0 is returned for null, empty or non-numeric text, including the empty reply from a
		// failed getMeasure.
		double tval = -5.0;
		try {
			tval = Double.parseDouble(val);
		} catch (Exception e) {
			tval = -5.0;
		}
		return tval;
	}

}
