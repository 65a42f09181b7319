// Stand-in for com.vmware.vma.PerfCollection of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the statistics a collector gathered: one PerfSource per measured entity.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class PerfCollection {

	private PerfSource[] source;

	public PerfSource[] getSource() {
		return source;
	}
}
