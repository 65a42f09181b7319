// Stand-in for com.ireasoning.protocol.snmp.SnmpTrapdSession of the iReasoning SNMP API, not served
// by any registry: a trap receiver on a UDP port. It hands on to SNMP4J, which listens on the port
// and decodes the SNMPv1/v2c/v3 messages; each trap or inform is given to the listeners as an
// SnmpV1Trap or SnmpV2Notification (informs are acknowledged).
package com.ireasoning.protocol.snmp;

import java.io.IOException;
import java.util.ArrayList;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcher;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.StateReference;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthHMAC128SHA224;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC256SHA384;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.Priv3DES;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TransportIpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import com.ireasoning.protocol.Listener;

public class SnmpTrapdSession implements CommandResponder {

	private DefaultUdpTransportMapping transport;
	private Snmp snmp;
	private USM usm;
	private MPv3 mpv3;
	private ArrayList listeners = new ArrayList();

	/** Binds the UDP port on all addresses; fails when the port is taken. */
	public SnmpTrapdSession(int port) throws IOException {
		transport = new DefaultUdpTransportMapping(new UdpAddress("0.0.0.0/" + port));
		SecurityProtocols protocols = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.maxCompatibility);
		protocols.addAuthenticationProtocol(new AuthMD5());
		protocols.addPrivacyProtocol(new PrivDES());
		protocols.addPrivacyProtocol(new Priv3DES());
		usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
		mpv3 = new MPv3(usm);
		MessageDispatcher dispatcher = new MessageDispatcherImpl();
		dispatcher.addMessageProcessingModel(new MPv1());
		dispatcher.addMessageProcessingModel(new MPv2c());
		dispatcher.addMessageProcessingModel(mpv3);
		snmp = new Snmp(dispatcher, transport);
		snmp.addCommandResponder(this);
	}

	/**
	 * Adds an SNMPv3 user whose traps are accepted. A null or empty password leaves out
	 * authentication (auth) or privacy (priv). The protocols are md5, sha, sha224, sha256, sha384,
	 * sha512 and des, 3des, aes (aes128), aes192, aes256. engineID is the authoritative engine the
	 * user belongs to; null adds the user for any engine.
	 */
	public void addV3Params(String user, String authProtocol, String authPassword, String privProtocol,
			String privPassword, byte[] engineID) {
		OID auth = null;
		OID priv = null;
		if (authPassword != null && authPassword.length() > 0) {
			auth = authProtocolID(authProtocol);
			if (privPassword != null && privPassword.length() > 0) {
				priv = privProtocolID(privProtocol);
			}
		}
		UsmUser u = new UsmUser(new OctetString(user), auth, auth == null ? null : new OctetString(authPassword),
				priv, priv == null ? null : new OctetString(privPassword));
		if (engineID != null) {
			usm.addUser(new OctetString(user), new OctetString(engineID), u);
		} else {
			usm.addUser(new OctetString(user), u);
		}
	}

	static OID authProtocolID(String name) {
		String n = name == null ? "md5" : name.trim().toLowerCase();
		if (n.equals("sha") || n.equals("sha1")) return AuthSHA.ID;
		if (n.equals("sha224")) return AuthHMAC128SHA224.ID;
		if (n.equals("sha256")) return AuthHMAC192SHA256.ID;
		if (n.equals("sha384")) return AuthHMAC256SHA384.ID;
		if (n.equals("sha512")) return AuthHMAC384SHA512.ID;
		return AuthMD5.ID;
	}

	static OID privProtocolID(String name) {
		String n = name == null ? "des" : name.trim().toLowerCase();
		if (n.equals("3des")) return Priv3DES.ID;
		if (n.equals("aes") || n.equals("aes128")) return PrivAES128.ID;
		if (n.equals("aes192")) return PrivAES192.ID;
		if (n.equals("aes256")) return PrivAES256.ID;
		return PrivDES.ID;
	}

	/** Sets this receiver's own engine ID (authoritative for the informs it receives). */
	public void setEngineID(byte[] engineID) {
		if (engineID == null) return;
		usm.setLocalEngine(new OctetString(engineID), 0, 0);
		mpv3.setLocalEngineID(engineID);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Listens on the port and blocks until the thread is interrupted; each trap received meanwhile
	 * goes to the listeners.
	 */
	public void waitForTrap() throws IOException {
		transport.listen();
		synchronized (this) {
			try {
				while (true) {
					wait();
				}
			} catch (InterruptedException e) {
				snmp.close();
			}
		}
	}

	public void processPdu(CommandResponderEvent event) {
		PDU pdu = event.getPDU();
		if (pdu == null) return;
		SnmpDataType msg;
		if (pdu.getType() == PDU.V1TRAP) {
			msg = new SnmpV1Trap((PDUv1) pdu);
		} else if (pdu.getType() == PDU.TRAP || pdu.getType() == PDU.INFORM) {
			Address peer = event.getPeerAddress();
			String ip = peer instanceof TransportIpAddress
					? ((TransportIpAddress) peer).getInetAddress().getHostAddress() : String.valueOf(peer);
			msg = new SnmpV2Notification(pdu, event.getMessageProcessingModel(), ip);
			if (pdu.getType() == PDU.INFORM) {
				acknowledge(event, pdu);
			}
		} else {
			return;
		}
		event.setProcessed(true);
		for (int i = 0; i < listeners.size(); i++) {
			((Listener) listeners.get(i)).handleMsg(this, msg);
		}
	}

	private void acknowledge(CommandResponderEvent event, PDU pdu) {
		PDU response = (PDU) pdu.clone();
		response.setType(PDU.RESPONSE);
		response.setErrorStatus(PDU.noError);
		response.setErrorIndex(0);
		StateReference ref = event.getStateReference();
		ref.setTransportMapping(event.getTransportMapping());
		try {
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(),
					event.getSecurityModel(), event.getSecurityName(), event.getSecurityLevel(), response,
					event.getMaxSizeResponsePDU(), ref, new StatusInformation());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
