// Stand-in for com.vmware.vma.GuestInfo of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: what the guest tools report of a virtual machine's guest.
// VmaBindingStub fills its fields from the SOAP replies (by element name); the members the agent
// reads only.
package com.vmware.vma;

public class GuestInfo {

	private String hostname;

	private String ipAddress;

	public String getHostname() {
		return hostname;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
