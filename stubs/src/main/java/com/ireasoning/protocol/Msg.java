// Stand-in for com.ireasoning.protocol.Msg of the iReasoning SNMP API, not served by any registry:
// a message handed to a Listener (here the traps and informs SnmpTrapdSession receives).
package com.ireasoning.protocol;

public interface Msg {
}
