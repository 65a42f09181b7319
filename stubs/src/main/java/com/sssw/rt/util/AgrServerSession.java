// Stand-in for the SilverStream application server client runtime (com.sssw.*), which no registry
// serves and whose server cannot run here. A connection to a server opened by AgRuntime.connect (called
// members only).
package com.sssw.rt.util;

import java.io.IOException;
import java.net.Socket;

public class AgrServerSession {

	private final String host;
	private final int port;
	private final Socket socket;

	AgrServerSession(String host, int port, Socket socket) {
		this.host = host;
		this.port = port;
		this.socket = socket;
	}

	public String getServerName() {
		return host + ":" + port;
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
