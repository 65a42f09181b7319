// Stand-in for com.vmware.vma.PerfStat of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: one statistic of a sample: its type, device key and data (CPUPerf, DiskPerf...).
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class PerfStat {

	private PerfStatType type;

	private String key;

	private Object data;

	public PerfStatType getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public Object getData() {
		return data;
	}
}
