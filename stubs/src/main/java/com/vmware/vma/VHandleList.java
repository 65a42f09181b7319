// Stand-in for com.vmware.vma.VHandleList of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the version handles getUpdates asks about.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class VHandleList {

	private String[] vHandle;

	public String[] getVHandle() {
		return vHandle;
	}

	public void setVHandle(String[] vHandle) {
		this.vHandle = vHandle;
	}
}
