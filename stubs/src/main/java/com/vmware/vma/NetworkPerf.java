// Stand-in for com.vmware.vma.NetworkPerf of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: bytes received and sent by one network device in a sample interval.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class NetworkPerf {

	private Long bytesIn;

	private Long bytesOut;

	public Long getBytesIn() {
		return bytesIn;
	}

	public Long getBytesOut() {
		return bytesOut;
	}
}
