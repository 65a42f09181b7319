// Stand-in for com.vmware.vma.Container of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: a folder-like view whose items name other views.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class Container {

	private Item[] item;

	public Item[] getItem() {
		return item;
	}
}
