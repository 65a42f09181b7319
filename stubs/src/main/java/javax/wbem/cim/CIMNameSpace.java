// Stand-in for javax.wbem.cim.CIMNameSpace of the WBEM Services client API: the CIM server's address
// and namespace, given as one URL "scheme://host:port/namespace" (e.g. http://10.0.0.1:5988/root/tpd).
package javax.wbem.cim;

public class CIMNameSpace {

	private String scheme = "http";
	private String host = "localhost";
	private int port = 5988;
	private String nameSpace = "";

	public CIMNameSpace() {
	}

	public CIMNameSpace(String url) {
		String s = url == null ? "" : url.trim();
		int i = s.indexOf("://");
		if (i < 0) {
			host = s;
			return;
		}
		scheme = s.substring(0, i).toLowerCase();
		port = "https".equals(scheme) ? 5989 : 5988;
		s = s.substring(i + 3);
		int slash = s.indexOf('/');
		String hostPort = slash < 0 ? s : s.substring(0, slash);
		// the one "/" after host:port separates it from the namespace
		nameSpace = slash < 0 ? "" : s.substring(slash + 1);
		int colon = hostPort.lastIndexOf(':');
		if (hostPort.startsWith("[")) {
			int end = hostPort.indexOf(']');
			host = hostPort.substring(1, end);
			colon = hostPort.indexOf(':', end);
		}
		else
			host = colon < 0 ? hostPort : hostPort.substring(0, colon);
		if (colon >= 0) {
			try {
				port = Integer.parseInt(hostPort.substring(colon + 1));
			}
			catch (NumberFormatException e) {
				// keeps the scheme's default port
			}
		}
	}

	public CIMNameSpace(String url, String nameSpace) {
		this(url);
		this.nameSpace = nameSpace;
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String toString() {
		return scheme + "://" + host + ":" + port + "/" + nameSpace;
	}
}
