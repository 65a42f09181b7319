// Stand-in for the SilverStream application server client runtime (com.sssw.*), which no registry
// serves and whose server cannot run here. Entry point of the runtime: init() registers the login callback;
// connect("host:port") opens a TCP connection to the server and fails with the IOException
// (java.net.ConnectException when refused) that callers catch when no server answers. A session on
// an answering port is handed back, but the server's admin protocol is not spoken by this stand-in
// (see com.sssw.rts.adminclient.AgAdmin).
package com.sssw.rt.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AgRuntime {

	private static final int CONNECT_TIMEOUT = 30000;

	private static AgiUserLogin loginHandler;

	public static void init(AgiUserLogin login) {
		loginHandler = login;
	}

	static AgiUserLogin getLoginHandler() {
		return loginHandler;
	}

	public static AgrServerSession connect(String server) throws IOException {
		int colon = server.lastIndexOf(':');
		if (colon < 0)
			throw new IOException("Server address must be host:port: " + server);
		String host = server.substring(0, colon);
		int port;
		try {
			port = Integer.parseInt(server.substring(colon + 1).trim());
		} catch (NumberFormatException e) {
			throw new IOException("Bad port in server address: " + server);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return new AgrServerSession(host, port, socket);
	}
}
