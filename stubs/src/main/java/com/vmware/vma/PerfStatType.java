// Stand-in for com.vmware.vma.PerfStatType of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the type of a performance statistic, an enumeration whose
// values are compared by identity (as JAX-RPC enumeration classes are). fromString maps the text of
// a SOAP reply to its value.
package com.vmware.vma;

import java.util.HashMap;
import java.util.Map;

public class PerfStatType {

	private static final Map<String, PerfStatType> VALUES = new HashMap<String, PerfStatType>();

	public static final PerfStatType cpu = new PerfStatType("cpu");
	public static final PerfStatType vmmemory = new PerfStatType("vmmemory");
	public static final PerfStatType vnet = new PerfStatType("vnet");
	public static final PerfStatType disk = new PerfStatType("disk");

	private final String value;

	protected PerfStatType(String value) {
		this.value = value;
		VALUES.put(value, this);
	}

	public String getValue() {
		return value;
	}

	public static PerfStatType fromString(String value) {
		PerfStatType type = VALUES.get(value);
		if (type == null)
			throw new IllegalArgumentException("Unknown PerfStatType: " + value);
		return type;
	}

	public String toString() {
		return value;
	}
}
