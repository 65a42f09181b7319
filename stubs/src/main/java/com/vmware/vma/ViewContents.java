// Stand-in for com.vmware.vma.ViewContents of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the contents of one view (its handle, version handle and body).
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class ViewContents {

	private String handle;

	private String vHandle;

	private Object body;

	public String getHandle() {
		return handle;
	}

	public String getVHandle() {
		return vHandle;
	}

	public void setVHandle(String vHandle) {
		this.vHandle = vHandle;
	}

	public Object getBody() {
		return body;
	}
}
