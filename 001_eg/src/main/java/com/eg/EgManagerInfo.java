package com.eg;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One manager of eg_managers.ini as the agent or a manager sees it: its address, the URL (and the
 * optional NAT URL) of its servlets, how to reach it (ssl, proxy, encryption), whether it is
 * running, and the agents assigned to it and reporting to it.
 */
public class EgManagerInfo {

	/**
	 * The proxy settings of this agent, set by the agent at start; used to check which URL of a
	 * manager the agent can reach.
	 */
	public static boolean isAgentProxySet = false;
	/**
	 * Static, so shared by every manager entry; they must be set before setValidUrlForAgent runs.
	 */
	public static String agentProxyHost = null;
	public static String agentProxyPort = null;
	public static String agentProxyUserName = null;
	public static String agentProxyPassword = null;

	/** Time allowed to connect to a URL while checking it, in milliseconds. */
	private static final int CHECK_TIMEOUT = 10000;

	private boolean isPrimary = false;
	private String managerIP = null;
	/**
	 * Never null after the constructor.
	 */
	private HashSet agentsAssigned = null;
	private Vector agentsReporting = new Vector();
	private boolean isAuthenticationRequired = false;
	private boolean isProxySet = false;
	private boolean isSSL = false;
	private boolean isEncryptionRequired = false;
	private String url = null;
	/**
	 * "none" stands for no NAT URL; the constructor turns null or empty into it.
	 */
	private String natUrl = "none";
	private String proxyHost = null;
	private String proxyPort = null;
	private String proxyUserName = null;
	private String proxyPassword = null;
	private boolean isRunning = true;

	/** The URL in use: the configured URL, or the NAT URL when only that one answers. */
	private String validUrl = null;
	private boolean bothIpsFailed = false;

	public EgManagerInfo(boolean isPrimary, String managerIP, HashSet agentsAssigned,
			boolean isAuthenticationRequired, boolean isProxySet, boolean isSSL,
			boolean isEncryptionRequired, String url, String proxyHost, String proxyPort,
			String proxyUserName, String proxyPassword, boolean isRunning, String natUrl) {
		this.isPrimary = isPrimary;
		this.managerIP = managerIP;
		this.agentsAssigned = (agentsAssigned != null) ? agentsAssigned : new HashSet();
		this.isAuthenticationRequired = isAuthenticationRequired;
		this.isProxySet = isProxySet;
		this.isSSL = isSSL;
		this.isEncryptionRequired = isEncryptionRequired;
		this.url = url;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUserName = proxyUserName;
		this.proxyPassword = proxyPassword;
		this.isRunning = isRunning;
		this.natUrl = (natUrl == null || natUrl.length() == 0) ? "none" : natUrl;
		// Until a check runs, the configured URL is the one in use.
		this.validUrl = url;
	}

	public boolean isPrimaryManager() {
		return isPrimary;
	}

	public String getManagerIP() {
		return managerIP;
	}

	/** Port of the configured URL. */
	public String getManagerPort() {
		return portOf(url);
	}

	/** Host of the URL in use. */
	public String getCurrentManagerIP() {
		String host = hostOf(validUrl);
		// Falls back to managerIP when the URL in use is null or does not parse.
		return (host != null) ? host : managerIP;
	}

	/** Port of the URL in use. */
	public String getCurrentManagerPort() {
		return portOf(validUrl);
	}

	/** The URL in use, ending with the servlet path to which a servlet name is appended. */
	public String getURL() {
		return validUrl;
	}

	public String getNatURL() {
		return natUrl;
	}

	public HashSet getAA() {
		// The live set: changes the caller makes change this manager's assignments.
		return agentsAssigned;
	}

	public void addToAgentsAssigned(String agent) {
		agentsAssigned.add(agent);
	}

	public void deleteFromAgentsAssigned(String agent) {
		agentsAssigned.remove(agent);
	}

	public void addToAgentsReporting(String agent) {
		if (!agentsReporting.contains(agent)) {
			agentsReporting.add(agent);
		}
	}

	/**
	 * Removes the agent from the agents reporting to this manager.
	 * @return true if the agent was reporting to this manager
	 */
	public boolean removeFromAgentsReportingList(String agent) {
		return agentsReporting.remove(agent);
	}

	public Vector getAgentsReporting() {
		// The live vector, as with getAA.
		return agentsReporting;
	}

	/**
	 * True if one of the addresses in the agent ID is assigned to this manager.
	 */
	public boolean isThisAgentAssignedToMe(String agentID) {
		return isThisAgentAssignedToMe(agentID, false, null);
	}

	/**
	 * True if one of the addresses in the agent ID is assigned to this manager; with
	 * autoIpNameCheck, an assigned nick name also matches when nickIpMap maps it to one of the
	 * agent's addresses.
	 */
	public boolean isThisAgentAssignedToMe(String agentID, boolean autoIpNameCheck, Hashtable nickIpMap) {
		if (agentID == null) {
			return false;
		}
		Vector ids = tokenizeAgentID(agentID);
		// The whole ID is tried first, then each address in it. Any single assigned address is
		// enough.
		if (agentsAssigned.contains(agentID)) {
			return true;
		}
		for (int i = 0; i < ids.size(); i++) {
			if (agentsAssigned.contains(ids.get(i))) {
				return true;
			}
		}
		if (autoIpNameCheck && nickIpMap != null) {
			Iterator it = agentsAssigned.iterator();
			while (it.hasNext()) {
				// The map turns an assigned name into an address, which must be one of the agent's
				// own.
				Object ip = nickIpMap.get(it.next());
				if (ip != null && ids.contains(ip)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isManagerRunning() {
		return isRunning;
	}

	public void resetManagerState(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public boolean isAuthenticationRequired() {
		return isAuthenticationRequired;
	}

	public void setAuthenticationRequired(boolean isAuthenticationRequired) {
		this.isAuthenticationRequired = isAuthenticationRequired;
	}

	public boolean isProxySet() {
		return isProxySet;
	}

	public void setProxy(boolean isProxySet) {
		this.isProxySet = isProxySet;
	}

	public boolean isSSL() {
		return isSSL;
	}

	public boolean isEncryptionRequired() {
		return isEncryptionRequired;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	/** True when neither the URL nor the NAT URL answered at the last check. */
	public boolean checkIfBothIpsFailed() {
		return bothIpsFailed;
	}

	/** Takes over the URL found earlier, without checking again. */
	public void setValidUrl(String validUrl, boolean bothIpsFailed) {
		// Null falls back to the configured URL.
		this.validUrl = (validUrl != null) ? validUrl : url;
		this.bothIpsFailed = bothIpsFailed;
	}

	/** Picks the URL the agent can reach, going through the agent's proxy if it has one. */
	public void setValidUrlForAgent() {
		chooseUrl(isAgentProxySet, agentProxyHost, agentProxyPort, agentProxyUserName, agentProxyPassword);
	}

	/** Picks the URL this manager can reach, going through the proxy set for the manager. */
	public void setValidUrlForManager() {
		chooseUrl(isProxySet, proxyHost, proxyPort, proxyUserName, proxyPassword);
	}

	/**
	 * The configured URL is used when it answers, else the NAT URL when there is one and it
	 * answers; when neither answers the configured URL stays and bothIpsFailed is set.
	 */
	private void chooseUrl(boolean useProxy, String pHost, String pPort, String pUser, String pPassword) {
		// "none" in any case means there is no NAT URL.
		boolean hasNat = natUrl != null && natUrl.length() > 0 && !natUrl.equalsIgnoreCase("none");
		// The configured URL is tried first, so it wins when both answer. Each try can take
		// CHECK_TIMEOUT or more.
		if (isReachable(url, useProxy, pHost, pPort, pUser, pPassword)) {
			validUrl = url;
			bothIpsFailed = false;
		} else if (hasNat && isReachable(natUrl, useProxy, pHost, pPort, pUser, pPassword)) {
			validUrl = natUrl;
			bothIpsFailed = false;
		} else {
			validUrl = url;
			bothIpsFailed = true;
		}
	}

	/**
	 * Direct: a TCP connection to the URL's host and port. Through a proxy: an HTTP request to
	 * the URL; any answer of the server counts, but not a gateway error (502, 504) of the proxy.
	 */
	private static boolean isReachable(String theUrl, boolean useProxy, String pHost, String pPort,
			String pUser, String pPassword) {
		if (theUrl == null || theUrl.length() == 0) {
			return false;
		}
		try {
			URL u = new URL(theUrl);
			// Without a proxy host the check goes direct, even when useProxy is set.
			if (!useProxy || pHost == null || pHost.length() == 0) {
				// -1 means the URL names no port; the scheme default is used, 80 for http and 443
				// for https.
				int port = u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
				Socket s = new Socket();
				try {
					// Only connecting is tested; nothing is sent.
					s.connect(new InetSocketAddress(u.getHost(), port), CHECK_TIMEOUT);
				} finally {
					s.close();
				}
				return true;
			}
			// A proxy port that does not parse stays 0.
			int port = 0;
			try {
				port = Integer.parseInt(pPort.trim());
			} catch (Exception e) {
			}
			HttpURLConnection conn = (HttpURLConnection) u.openConnection(
					new Proxy(Proxy.Type.HTTP, new InetSocketAddress(pHost, port)));
			conn.setConnectTimeout(CHECK_TIMEOUT);
			conn.setReadTimeout(CHECK_TIMEOUT);
			if (pUser != null && pUser.length() > 0) {
				// Basic credentials are the Base64 of UTF-8 "user:password"; a null password is
				// sent as empty.
				String cred = pUser + ":" + (pPassword != null ? pPassword : "");
				conn.setRequestProperty("Proxy-Authorization", "Basic "
						+ java.util.Base64.getEncoder().encodeToString(cred.getBytes("UTF-8")));
			}
			try {
				int code = conn.getResponseCode();
				// Any other status, 404 or 500 included, means the manager itself answered.
				if (code == HttpURLConnection.HTTP_BAD_GATEWAY || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
					return false;
				}
			} catch (javax.net.ssl.SSLException e) {
				// the tunnel to the manager was opened; only its certificate was not taken
			} finally {
				conn.disconnect();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static String hostOf(String theUrl) {
		try {
			String host = new URL(theUrl).getHost();
			// getHost keeps the brackets of an IPv6 literal; callers get the bare address.
			if (host.startsWith("[") && host.endsWith("]")) {
				host = host.substring(1, host.length() - 1);
			}
			return host;
		} catch (Exception e) {
			return null;
		}
	}

	private static String portOf(String theUrl) {
		try {
			URL u = new URL(theUrl);
			return String.valueOf(u.getPort() != -1 ? u.getPort() : u.getDefaultPort());
		} catch (Exception e) {
			return null;
		}
	}

	/** Splits an agent ID into its addresses, as EgManagersIniForManager.tokenizeAgentID does. */
	private static Vector tokenizeAgentID(String id) {
		Vector temp = new Vector();
		// Only the text after ipV6Identifier is split.
		if (id.indexOf(EgInstallInfo.ipV6Identifier) >= 0) {
			id = id.substring(id.indexOf(EgInstallInfo.ipV6Identifier) + EgInstallInfo.ipV6Identifier.length());
		}
		StringTokenizer st;
		// ipV6Sep is used only when it appears after the first character, otherwise ipSep.
		if (id.indexOf(EgInstallInfo.ipV6Sep) > 0) {
			st = new StringTokenizer(id, EgInstallInfo.ipV6Sep);
		} else {
			st = new StringTokenizer(id, EgInstallInfo.ipSep);
		}
		while (st.hasMoreTokens()) {
			temp.add(st.nextToken());
		}
		return temp;
	}

	public String toString() {
		return managerIP + " (" + validUrl + ")";
	}
}
