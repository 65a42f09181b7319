/*
 * Reads four SNMP columns for network devices and reports, for each row, the two MAC addresses in
 * hex form plus the port value, named by the description value. Each column goes through
 * getMeasure into a table keyed by row index, and the description table drives the loop.
 * convertMACAddress reformats the MAC values before they are added. A single catch surrounds the
 * loop, so a failure in any row stops the rest of that pass.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VrtxNetworkDevice_cf
extends EgSnmpGenericTest {
	boolean isFirst = true;

	public VrtxNetworkDevice_cf(String args[]) {
		super(args);
		this.setMeasureCount(4);
		this.setConfigInfoTestFlag(true);
		snmpPortNo = this.getValueForParam("snmpPort");
		snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable) {
		String key;
		String primMacAdd;
		try {
			Hashtable<String, String> deviceDescrTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.90.1.30.1");
			Hashtable portNumTable = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.90.1.6.1");
			Hashtable macAddress1Table = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.90.1.15.1");
			Hashtable macAddress2Table = this.getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.90.1.16.1");
			// Logs only on the first empty poll of this instance, then returns without adding
			// measures.
			if (deviceDescrTable == null || deviceDescrTable.size() == 0) {
				if (this.isFirst) {
					this.logToErrorFile("Error :", "VrtxNetworkDevice_cf error occured in getMeasure for targetHost:", this.targetHost);
					this.isFirst = false;
				}
				return;
			}
			Enumeration<String> keys = deviceDescrTable.keys();
			while (keys.hasMoreElements()) {
				key = keys.nextElement();
				String instanceName = deviceDescrTable.get(key);
				String portNo = (String)portNumTable.get(key);
				primMacAdd = (String)macAddress1Table.get(key);
				String secMacAdd = (String)macAddress2Table.get(key);
				// A row missing from either MAC table gives null here, which makes the tokenizer
				// throw. The "-" placeholder from getMeasure makes Integer.decode throw. In both
				// cases the outer catch ends the pass.
				primMacAdd = this.convertMACAddress(primMacAdd);
				secMacAdd = this.convertMACAddress(secMacAdd);
				System.out.println(new StringBuffer().append("[VrtxNICMacAdrssTest_cf]==>").append(primMacAdd).toString());
				System.out.println(new StringBuffer().append("[VrtxNICMacAdrssTest_cf]==>").append(secMacAdd).toString());
				System.out.println(new StringBuffer().append("[VrtxNICMacAdrssTest_cf]==>").append(portNo).toString());
				ArrayList arrayList = new ArrayList();
				arrayList.add(primMacAdd);
				arrayList.add(secMacAdd);
				arrayList.add(portNo);
				System.out.println(new StringBuffer().append("PortNumber ").append(instanceName).append("Measurelist ").append(arrayList).toString());
				this.addNewMeasure(instanceName, arrayList);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Hashtable getMeasure(String oid) {
		boolean status = false;
		status = this.runSnmpCmdForOid(oid);
		String key = "";
		String value = "";
		Hashtable<String, String> snmpTable = new Hashtable<String, String>();
		if (status) {
			int i = 0;
			while (i < lhs.length) {
				// Skips entries that start with a dot and stores empty values as "-".
				if (!lhs[i].startsWith(".")) {
					key = lhs[i];
					String data = rhs[i];
					if (data.length() == 0 || data == null) {
						data = "-";
					}
					snmpTable.put(key, data);
				}
				++i;
			}
		}
		return snmpTable;
	}

	public static void main(String args[]) {
		Hashtable<String, String> configHashtable = new Hashtable<String, String>();
		VrtxNetworkDevice_cf vrtxNICMacAddrssTest_cf = new VrtxNetworkDevice_cf(args);
		vrtxNICMacAddrssTest_cf.computeMeasures(configHashtable);
	}

	// Turns whitespace-separated numeric octets into colon-separated hex
	private String convertMACAddress(String oldMACAddrss) {
		// Integer.decode accepts decimal tokens, hex tokens with 0x or #, and octal tokens with a
		// leading zero. The hex output is not zero-padded, so "0x00 0x1A 10" becomes "0:1a:a". An
		// input with no tokens returns null.
		int intMACAddrss;
		StringTokenizer stringTokenizer;
		String newMACAddrss = null;
		int i = 0;
		stringTokenizer = new StringTokenizer(oldMACAddrss);
		while (stringTokenizer.hasMoreTokens()) {
			String nextTokens = stringTokenizer.nextToken();
			intMACAddrss = Integer.decode(nextTokens);
			if (i == 0) {
				newMACAddrss = new StringBuffer().append("").append(Integer.toHexString(intMACAddrss)).toString();
				i = 1;
			} else {
				newMACAddrss = new StringBuffer().append(newMACAddrss).append(":").append(Integer.toHexString(intMACAddrss)).toString();
			}
		}
		return newMACAddrss;
	}
}
