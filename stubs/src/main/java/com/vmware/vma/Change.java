// Stand-in for com.vmware.vma.Change of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: one change of a view: the field it targets, the operation (edit, insert, remove) and
// the new value.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class Change {

	private String target;

	private String op;

	private Object val;

	public String getTarget() {
		return target;
	}

	public String getOp() {
		return op;
	}

	public Object getVal() {
		return val;
	}
}
