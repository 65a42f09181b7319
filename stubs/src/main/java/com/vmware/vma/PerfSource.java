// Stand-in for com.vmware.vma.PerfSource of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the samples of one measured entity (key: the handle of its view).
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class PerfSource {

	private String key;

	private PerfSample[] sample;

	public String getKey() {
		return key;
	}

	public PerfSample[] getSample() {
		return sample;
	}
}
