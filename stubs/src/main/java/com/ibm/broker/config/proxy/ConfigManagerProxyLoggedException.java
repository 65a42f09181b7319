// Stand-in for com.ibm.broker.config.proxy.ConfigManagerProxyLoggedException of the broker
// administration API: the broker (or its queue manager) could not be reached or refused a request.
package com.ibm.broker.config.proxy;

public class ConfigManagerProxyLoggedException extends ConfigManagerProxyException {

	public ConfigManagerProxyLoggedException(String message) {
		super(message);
	}

	public ConfigManagerProxyLoggedException(String message, Throwable cause) {
		super(message, cause);
	}
}
