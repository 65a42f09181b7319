// Stand-in for com.ireasoning.protocol.snmp.MibUtil of the iReasoning SNMP API, not served by any
// registry. The library names OIDs only from the MIB files loaded through it; its callers here load
// none, so no OID has a name and both lookups answer null, as the library does for an OID outside
// the loaded MIBs (the callers then print the numeric OID and the raw value).
package com.ireasoning.protocol.snmp;

public class MibUtil {

	/** The MIB name of oid, or null when no loaded MIB defines it. */
	public static String translateOID(String oid, boolean showIndex) {
		return null;
	}

	/** The MIB name of oid with value written per its MIB type, or null when no loaded MIB defines it. */
	public static NameValue translate(SnmpOID oid, String value, boolean showIndex) {
		return null;
	}
}
