// Stand-in for com.ibm.broker.config.proxy.ConfigManagerProxyException of the broker administration
// API (ConfigManagerProxy / IntegrationAPI jar, served by no registry): base of its checked exceptions.
package com.ibm.broker.config.proxy;

public class ConfigManagerProxyException extends Exception {

	public ConfigManagerProxyException(String message) {
		super(message);
	}

	public ConfigManagerProxyException(String message, Throwable cause) {
		super(message, cause);
	}
}
