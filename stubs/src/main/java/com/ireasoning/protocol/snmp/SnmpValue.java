// Part of the stand-in for the iReasoning SNMP API (com.ireasoning.protocol.snmp), not served by any
// registry: an SNMP value of a received variable binding, held as its SNMP4J variable.
package com.ireasoning.protocol.snmp;

import org.snmp4j.smi.Variable;

class SnmpValue extends SnmpDataType {

	private Variable variable;

	SnmpValue(Variable variable) {
		this.variable = variable;
	}

	public int getType() {
		return (byte) variable.getSyntax();
	}

	public String toString() {
		return variable.toString();
	}
}
