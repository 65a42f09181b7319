// Stand-in for com.ireasoning.protocol.snmp.SnmpVarBind of the iReasoning SNMP API, not served by any
// registry: one variable binding (name and value) of a received PDU.
package com.ireasoning.protocol.snmp;

import org.snmp4j.smi.OID;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind {

	private SnmpOID name;
	private SnmpDataType value;

	SnmpVarBind(VariableBinding vb) {
		name = new SnmpOID(vb.getOid());
		if (vb.getVariable().getSyntax() == SMIConstants.SYNTAX_OBJECT_IDENTIFIER) {
			value = new SnmpOID((OID) vb.getVariable());
		} else {
			value = new SnmpValue(vb.getVariable());
		}
	}

	public SnmpOID getName() {
		return name;
	}

	public SnmpDataType getValue() {
		return value;
	}
}
