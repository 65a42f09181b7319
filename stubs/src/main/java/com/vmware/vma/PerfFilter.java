// Stand-in for com.vmware.vma.PerfFilter of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: a performance filter of a collector: its sampling interval in seconds.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class PerfFilter {

	private int interval;

	public int getInterval() {
		return interval;
	}
}
