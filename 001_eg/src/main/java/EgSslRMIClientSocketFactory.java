/*
 * Builds SSL RMI client sockets through the parent factory and gives each one a read timeout in
 * milliseconds, so a blocked read fails rather than waiting forever.
 */
import java.io.IOException;
import java.net.Socket;

import javax.rmi.ssl.SslRMIClientSocketFactory;

public class EgSslRMIClientSocketFactory extends SslRMIClientSocketFactory {

	private int timeout;
	private String host;
	private int port;

	public EgSslRMIClientSocketFactory(String host, int port, int timeout) {
		super();
		this.timeout = timeout;
		this.port = port;
		this.host = host;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {

		Socket socket = null;
		// Connect
		socket = super.createSocket(host, port);
		// A timeout of zero means reads wait without limit.
		socket.setSoTimeout(timeout);
		return socket;
	}
}
