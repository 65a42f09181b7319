// Stand-in for com.ibm.broker.config.proxy.ConfigManagerProxyPropertyNotInitializedException of the
// broker administration API: a property of an administered object was never received from the broker.
package com.ibm.broker.config.proxy;

public class ConfigManagerProxyPropertyNotInitializedException extends ConfigManagerProxyException {

	public ConfigManagerProxyPropertyNotInitializedException(String message) {
		super(message);
	}
}
