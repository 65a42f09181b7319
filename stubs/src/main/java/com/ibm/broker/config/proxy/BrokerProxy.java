// Stand-in for com.ibm.broker.config.proxy.BrokerProxy of the broker administration API. getInstance
// makes the real first step of the proxy: an MQ client connection to the broker's queue manager. The
// broker's own administration conversation over that connection is not part of this stand-in, so
// getInstance then reports that the broker gave no answer, as the proxy does when a broker is silent.
package com.ibm.broker.config.proxy;

import java.util.Enumeration;
import java.util.Properties;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;

public class BrokerProxy extends AdministeredObject {

	private MQQueueManager queueManager;

	private BrokerProxy() {
	}

	public static BrokerProxy getInstance(BrokerConnectionParameters bcp) throws ConfigManagerProxyLoggedException {
		if (!(bcp instanceof MQBrokerConnectionParameters))
			throw new ConfigManagerProxyLoggedException("No broker connection parameters given");
		MQQueueManager qm = ((MQBrokerConnectionParameters) bcp).connect();
		try {
			qm.disconnect();
		}
		catch (MQException e) {
			// the connection is given up in any case
		}
		throw new ConfigManagerProxyLoggedException("Queue manager " + bcp
			+ " was reached but the broker's administration conversation is not available in this client");
	}

	public String getQueueManagerName() throws ConfigManagerProxyPropertyNotInitializedException {
		return property("queueManager");
	}

	public Enumeration getExecutionGroups(Properties filter) throws ConfigManagerProxyPropertyNotInitializedException {
		property("name");
		return children(ExecutionGroupProxy.class, filter);
	}

	public ExecutionGroupProxy getExecutionGroupByName(String name)
		throws ConfigManagerProxyPropertyNotInitializedException {
		property("name");
		return (ExecutionGroupProxy) child(ExecutionGroupProxy.class, name);
	}

	public void disconnect() {
		if (queueManager != null) {
			try {
				queueManager.disconnect();
			}
			catch (MQException e) {
				// already gone
			}
			queueManager = null;
		}
	}
}
