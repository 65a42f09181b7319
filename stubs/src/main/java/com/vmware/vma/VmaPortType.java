// Stand-in for com.vmware.vma.VmaPortType of the VMware VirtualCenter web service client (VMA, JAX-RPC
// style), which no registry serves: the operations of the service port (called members only),
// implemented by VmaBindingStub as SOAP calls.
package com.vmware.vma;

import java.rmi.RemoteException;

public interface VmaPortType {

	void login(String userName, String password) throws RemoteException;

	void logout() throws RemoteException;

	String resolvePath(String path) throws RemoteException;

	ViewContents getContents(String handle) throws RemoteException;

	UpdateList getUpdates(VHandleList vhandles, boolean wait) throws RemoteException;
}
