// Stand-in for com.vmware.vma.VirtualMachineState of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the state of a virtual machine (status: poweredOn, poweredOff, suspended).
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class VirtualMachineState {

	private String status;

	public String getStatus() {
		return status;
	}
}
