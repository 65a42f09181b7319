// Stand-in for com.ibm.broker.config.proxy.MQBrokerConnectionParameters of the broker administration
// API: the broker's queue manager, reached as an MQ client on host:port over the broker's
// administration channel SYSTEM.BKR.CONFIG.
package com.ibm.broker.config.proxy;

import java.util.Hashtable;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.CMQC;

public class MQBrokerConnectionParameters implements BrokerConnectionParameters {

	private final String host;
	private final int port;
	private final String queueManager;
	private String channel = "SYSTEM.BKR.CONFIG";

	public MQBrokerConnectionParameters(String host, int port, String queueManager) {
		this.host = host;
		this.port = port;
		this.queueManager = queueManager;
	}

	public String getIPAddress() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getQueueManager() {
		return queueManager;
	}

	public void setSvrconnChannel(String channel) {
		this.channel = channel;
	}

	/** Connects to the broker's queue manager as an MQ client (MQCONN over TCP to host:port). */
	MQQueueManager connect() throws ConfigManagerProxyLoggedException {
		Hashtable props = new Hashtable();
		props.put(CMQC.HOST_NAME_PROPERTY, host == null ? "localhost" : host);
		props.put(CMQC.PORT_PROPERTY, Integer.valueOf(port));
		props.put(CMQC.CHANNEL_PROPERTY, channel);
		props.put(CMQC.TRANSPORT_PROPERTY, CMQC.TRANSPORT_MQSERIES_CLIENT);
		try {
			return new MQQueueManager(queueManager == null ? "" : queueManager, props);
		}
		catch (MQException e) {
			throw new ConfigManagerProxyLoggedException("Cannot connect to queue manager '" + queueManager + "' on "
				+ host + ":" + port + " (channel " + channel + "): MQ completion code " + e.getCompCode()
				+ ", reason " + e.getReason(), e);
		}
	}

	public String toString() {
		return queueManager + "@" + host + ":" + port;
	}
}
