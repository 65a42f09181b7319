// Stand-in for com.vmware.vma.Host of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: an ESX host view: the handles of its virtual machines.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class Host {

	private String[] vm;

	public String[] getVm() {
		return vm;
	}
}
