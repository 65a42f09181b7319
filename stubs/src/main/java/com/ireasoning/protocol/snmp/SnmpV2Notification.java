// Stand-in for com.ireasoning.protocol.snmp.SnmpV2Notification of the iReasoning SNMP API, not
// served by any registry: a received SNMPv2c/v3 trap or inform, read from its SNMP4J PDU.
package com.ireasoning.protocol.snmp;

import java.util.ArrayList;

import org.snmp4j.PDU;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;

public class SnmpV2Notification extends SnmpDataType {

	private int type;
	private int version;
	private String ipAddress;
	private long sysUpTime;
	private SnmpOID trapOID;
	private SnmpVarBind[] objects;

	/**
	 * @param pdu the trap or inform PDU; sysUpTime.0 and snmpTrapOID.0 are read from it, the other
	 *            bindings are its objects
	 * @param version the message version (SnmpConstants.version2c or version3)
	 * @param ipAddress the sender's address
	 */
	SnmpV2Notification(PDU pdu, int version, String ipAddress) {
		this.type = (byte) pdu.getType();
		this.version = version;
		this.ipAddress = ipAddress;
		ArrayList others = new ArrayList();
		for (VariableBinding vb : pdu.getVariableBindings()) {
			if (vb.getOid().equals(SnmpConstants.sysUpTime)) {
				sysUpTime = vb.getVariable().toLong();
			} else if (vb.getOid().equals(SnmpConstants.snmpTrapOID) && vb.getVariable() instanceof OID) {
				trapOID = new SnmpOID((OID) vb.getVariable());
			} else {
				others.add(new SnmpVarBind(vb));
			}
		}
		objects = (SnmpVarBind[]) others.toArray(new SnmpVarBind[others.size()]);
	}

	public int getType() {
		return type;
	}

	public int getVersion() {
		return version;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/** sysUpTime.0 of the notification, in hundredths of a second. */
	public long getSysUpTime() {
		return sysUpTime;
	}

	public SnmpOID getSnmpTrapOID() {
		return trapOID;
	}

	/** The bindings after sysUpTime.0 and snmpTrapOID.0. */
	public SnmpVarBind[] getObjects() {
		return objects;
	}
}
