// Stand-in for com.vmware.vma.PerfSample of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: one sample of a PerfSource: its statistics.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class PerfSample {

	private PerfStat[] stat;

	public PerfStat[] getStat() {
		return stat;
	}
}
