// Stand-in for com.vmware.vma.Update of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the changes of one view since a version handle, and its new version handle.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class Update {

	private String vHandle;

	private Change[] change;

	public String getVHandle() {
		return vHandle;
	}

	public Change[] getChange() {
		return change;
	}
}
