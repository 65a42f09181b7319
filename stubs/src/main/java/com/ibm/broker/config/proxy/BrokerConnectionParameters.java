// Stand-in for com.ibm.broker.config.proxy.BrokerConnectionParameters of the broker administration
// API: how BrokerProxy.getInstance reaches a broker.
package com.ibm.broker.config.proxy;

public interface BrokerConnectionParameters {
}
