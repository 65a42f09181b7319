// Stand-in for com.ireasoning.protocol.snmp.SnmpOID of the iReasoning SNMP API, not served by any
// registry: an object identifier, written in numeric form with a leading dot (".1.3.6.1.2.1.1.3.0").
package com.ireasoning.protocol.snmp;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;

public class SnmpOID extends SnmpDataType {

	private OID oid;

	SnmpOID(OID oid) {
		this.oid = oid;
	}

	public int getType() {
		return SMIConstants.SYNTAX_OBJECT_IDENTIFIER;
	}

	public String toString() {
		return "." + oid.toDottedString();
	}
}
