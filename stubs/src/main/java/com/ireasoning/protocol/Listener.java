// Stand-in for com.ireasoning.protocol.Listener of the iReasoning SNMP API, not served by any
// registry: receives each message a session gets (SnmpTrapdSession hands it every trap).
package com.ireasoning.protocol;

public interface Listener {

	void handleMsg(Object rcvrSession, Msg msg);
}
