// Stand-in for com.ireasoning.protocol.snmp.NameValue of the iReasoning SNMP API, not served by any
// registry: a name and a value as MibUtil.translate gives them.
package com.ireasoning.protocol.snmp;

public class NameValue {

	private String name;
	private String value;

	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
