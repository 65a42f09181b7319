// Stand-in for com.vmware.vma.VmaServiceLocator of the VMware VirtualCenter web service client (VMA,
// JAX-RPC style), which no registry serves: the service object handed to VmaBindingStub; the
// endpoint itself is given to the stub by the caller (no member is called).
package com.vmware.vma;

public class VmaServiceLocator implements VmaService {
}
