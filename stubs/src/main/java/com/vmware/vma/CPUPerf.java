// Stand-in for com.vmware.vma.CPUPerf of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: CPU time of one CPU in a sample interval, in milliseconds.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class CPUPerf {

	private Long used;

	private Long system;

	private Long wait;

	public Long getUsed() {
		return used;
	}

	public Long getSystem() {
		return system;
	}

	public Long getWait() {
		return wait;
	}
}
