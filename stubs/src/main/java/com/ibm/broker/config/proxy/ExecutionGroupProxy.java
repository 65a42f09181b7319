// Stand-in for com.ibm.broker.config.proxy.ExecutionGroupProxy of the broker administration API: an
// execution group (integration server) of a broker and its deployed message flows.
package com.ibm.broker.config.proxy;

import java.util.Enumeration;
import java.util.Properties;

public class ExecutionGroupProxy extends AdministeredObject {

	public Enumeration getMessageFlows(Properties filter) throws ConfigManagerProxyPropertyNotInitializedException {
		property("name");
		return children(MessageFlowProxy.class, filter);
	}

	public MessageFlowProxy getMessageFlowByName(String name) throws ConfigManagerProxyPropertyNotInitializedException {
		property("name");
		return (MessageFlowProxy) child(MessageFlowProxy.class, name);
	}
}
