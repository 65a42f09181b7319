// Stand-in for com.vmware.vma.VirtualMachine of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: a virtual machine view: its state and guest information.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class VirtualMachine {

	private VirtualMachineState state;

	private GuestInfo[] guestInfo;

	public VirtualMachineState getState() {
		return state;
	}

	public GuestInfo[] getGuestInfo() {
		return guestInfo;
	}
}
