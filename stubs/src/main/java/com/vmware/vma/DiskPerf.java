// Stand-in for com.vmware.vma.DiskPerf of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: bytes read and written by one disk in a sample interval.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class DiskPerf {

	private Long bytesRd;

	private Long bytesWr;

	public Long getBytesRd() {
		return bytesRd;
	}

	public Long getBytesWr() {
		return bytesWr;
	}
}
