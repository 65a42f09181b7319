// Stand-in for com.ireasoning.protocol.snmp.SnmpDataType of the iReasoning SNMP API, not served by
// any registry: the common base of its SNMP values and PDUs. This replacement hands on to SNMP4J.
package com.ireasoning.protocol.snmp;

import com.ireasoning.protocol.Msg;

public abstract class SnmpDataType implements Msg {

	/** The BER tag as a signed byte, e.g. -92 for an SNMPv1 trap PDU, -89 for an SNMPv2 trap. */
	public abstract int getType();
}
