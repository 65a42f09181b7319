// Stand-in for com.ibm.broker.config.proxy.MessageFlowProxy of the broker administration API: a
// deployed message flow and its activity log.
package com.ibm.broker.config.proxy;

public class MessageFlowProxy extends AdministeredObject {

	private ActivityLogProxy activityLog;

	/**
	 * Always throws in this stub, since activityLog is never set; the broker API returns the
	 * flow's log.
	 */
	public ActivityLogProxy getActivityLog() throws ConfigManagerProxyPropertyNotInitializedException {
		if (activityLog == null)
			throw new ConfigManagerProxyPropertyNotInitializedException("Activity log of message flow '"
				+ properties.getProperty("name") + "' has not been received from the broker");
		return activityLog;
	}
}
