// Stand-in for com.vmware.vma.Item of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: one entry of a Container: the handle (key), name and type of a view.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class Item {

	private String key;

	private String name;

	private String type;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
