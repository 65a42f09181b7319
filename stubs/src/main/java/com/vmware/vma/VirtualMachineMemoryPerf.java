// Stand-in for com.vmware.vma.VirtualMachineMemoryPerf of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the memory of a virtual machine in a sample interval.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class VirtualMachineMemoryPerf {

	private Integer size;

	public Integer getSize() {
		return size;
	}
}
