// Stand-in for com.ireasoning.protocol.snmp.SnmpV1Trap of the iReasoning SNMP API, not served by any
// registry: a received SNMPv1 trap, read from its SNMP4J PDUv1.
package com.ireasoning.protocol.snmp;

import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;

public class SnmpV1Trap extends SnmpDataType {

	private PDUv1 pdu;
	private SnmpVarBind[] varBinds;

	SnmpV1Trap(PDUv1 pdu) {
		this.pdu = pdu;
		varBinds = new SnmpVarBind[pdu.size()];
		for (int i = 0; i < varBinds.length; i++) {
			varBinds[i] = new SnmpVarBind(pdu.get(i));
		}
	}

	public int getType() {
		return (byte) PDU.V1TRAP;
	}

	/** The agent-addr field of the trap. */
	public String getIpAddress() {
		return pdu.getAgentAddress().toString();
	}

	/** The time-stamp field (the agent's sysUpTime), in hundredths of a second. */
	public long getTimestamp() {
		return pdu.getTimestamp();
	}

	public SnmpVarBind[] getVarBinds() {
		return varBinds;
	}

	/**
	 * The trap as an SNMPv2 notification (RFC 3584, 3.1): a generic trap g below 6 becomes
	 * snmpTraps.(g+1), an enterprise specific trap becomes enterprise.0.specific; the variable
	 * bindings follow, then snmpTrapEnterprise.0.
	 */
	public SnmpV2Notification toV2Trap() {
		OID trapOID;
		if (pdu.getGenericTrap() != PDUv1.ENTERPRISE_SPECIFIC) {
			trapOID = new OID(SnmpConstants.snmpTraps);
			trapOID.append(pdu.getGenericTrap() + 1);
		} else {
			trapOID = new OID(pdu.getEnterprise());
			trapOID.append(0);
			trapOID.append(pdu.getSpecificTrap());
		}
		PDU v2 = new PDU();
		v2.setType(PDU.TRAP);
		v2.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(pdu.getTimestamp())));
		v2.add(new VariableBinding(SnmpConstants.snmpTrapOID, trapOID));
		for (int i = 0; i < pdu.size(); i++) {
			v2.add(pdu.get(i));
		}
		v2.add(new VariableBinding(SnmpConstants.snmpTrapEnterprise, pdu.getEnterprise()));
		return new SnmpV2Notification(v2, SnmpConstants.version1, getIpAddress());
	}
}
