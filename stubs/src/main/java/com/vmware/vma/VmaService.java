// Stand-in for com.vmware.vma.VmaService of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the service that VmaBindingStub belongs to (no member is called).
package com.vmware.vma;

public interface VmaService {
}
