// Stand-in for com.vmware.vma.UpdateList of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the reply of getUpdates: one Update per version handle asked about.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class UpdateList {

	private Update[] update;

	public Update[] getUpdate() {
		return update;
	}
}
