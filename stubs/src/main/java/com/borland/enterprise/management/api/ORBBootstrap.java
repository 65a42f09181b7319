// Stand-in for the Borland Enterprise Server management API (com.borland.enterprise.management.*),
// which no registry serves and whose server (VisiBroker ORB domain) cannot run here. Bootstraps the client
// ORB of a management domain: it first reaches the domain's management port (on the given host, or
// this host when none is given) and fails with org.omg.CORBA.COMM_FAILURE, the CORBA system exception
// callers catch, when no server answers. The VisiBroker domain protocol itself is not available to
// this stand-in, so an answering port ends in org.omg.CORBA.NO_IMPLEMENT; it never invents data.
package com.borland.enterprise.management.api;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;

public class ORBBootstrap {

	private static final int CONNECT_TIMEOUT = 30000;

	public static ORB getORB(String host, String agentAddress, String mgmtPort, String user, char[] password,
			String realm) {
		String target = (host == null || host.length() == 0) ? "localhost" : host;
		int port;
		try {
			port = Integer.parseInt(mgmtPort.trim());
		} catch (NumberFormatException e) {
			throw new COMM_FAILURE("Bad management port: " + mgmtPort, 0, CompletionStatus.COMPLETED_NO);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(target, port), CONNECT_TIMEOUT);
		} catch (IOException e) {
			throw new COMM_FAILURE("No management domain answers at " + target + ":" + port + ": " + e.getMessage(), 0,
					CompletionStatus.COMPLETED_NO);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		throw new NO_IMPLEMENT("The VisiBroker management domain protocol is not available to talk to " + target + ":"
				+ port);
	}
}
