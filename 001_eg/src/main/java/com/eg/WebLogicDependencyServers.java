package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Finds the database servers a WebLogic server on this host depends on: the open (ESTABLISHED)
 * TCP connections of the host, as netstat lists them, to the port of an Oracle (1521) or MS SQL
 * (1433) server. Only the agent on the WebLogic host can see these connections; from the manager
 * ("Manager") nothing is found. Each server is given in the discovery form
 * "type:host:port=type,ip,host,port,no".
 */
public class WebLogicDependencyServers {
	private String hostIp = null;
	private ArrayList webLogicPorts = null;
	private String mode = null;

	private static final String[][] DEPENDENCY_PORTS = { { "1521", "Oracle_server" }, { "1433", "MS_sql_server" } };

	public WebLogicDependencyServers(String hostIp, ArrayList webLogicPorts, String mode) {
		this.hostIp = hostIp;
		this.webLogicPorts = webLogicPorts;
		this.mode = mode;
	}

	public ArrayList discoverDependencyServers() {
		ArrayList result = new ArrayList();
		// Returns an empty list without running netstat unless mode is "Agent" (any case) and at
		// least one WebLogic port is given. The port values themselves are not compared with any
		// connection.
		if (mode == null || !mode.equalsIgnoreCase("Agent") || webLogicPorts == null || webLogicPorts.size() == 0) {
			return result;
		}
		BufferedReader br = null;
		Process p = null;
		try {
			// Stderr is merged into the one stream read below. Error lines carry no ESTABLISHED
			// and are skipped.
			p = new ProcessBuilder(new String[] { "netstat", "-an" }).redirectErrorStream(true).start();
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.toUpperCase().indexOf("ESTABLISHED") < 0) {
					continue;
				}
				StringTokenizer st = new StringTokenizer(line);
				ArrayList tokens = new ArrayList();
				while (st.hasMoreTokens()) {
					tokens.add(st.nextToken());
				}
				// Proto [Recv-Q Send-Q] Local Foreign State: the foreign address stands just
				// before the state
				int stateIdx = -1;
				// The last ESTABLISHED token wins. At least two tokens must come before it, so the
				// token before it is not the protocol.
				for (int i = 0; i < tokens.size(); i++) {
					if (((String) tokens.get(i)).equalsIgnoreCase("ESTABLISHED")) {
						stateIdx = i;
					}
				}
				if (stateIdx < 2) {
					continue;
				}
				String foreign = (String) tokens.get(stateIdx - 1);
				int sep = Math.max(foreign.lastIndexOf(':'), foreign.lastIndexOf('.'));
				if (foreign.lastIndexOf(':') >= 0) {
					sep = foreign.lastIndexOf(':');
				}
				if (sep <= 0) {
					continue;
				}
				String ip = foreign.substring(0, sep);
				String port = foreign.substring(sep + 1);
				if (ip.startsWith("[") && ip.endsWith("]")) {
					ip = ip.substring(1, ip.length() - 1);
				}
				for (int d = 0; d < DEPENDENCY_PORTS.length; d++) {
					if (DEPENDENCY_PORTS[d][0].equals(port)) {
						String type = DEPENDENCY_PORTS[d][1];
						String entry = type + ":" + ip + ":" + port + "=" + type + "," + ip + "," + ip + "," + port + ",no";
						if (!result.contains(entry)) {
							result.add(entry);
						}
					}
				}
			}
			// Waits only after the output has been read to its end; the process is destroyed in
			// finally either way.
			p.waitFor();
		} catch (Exception e) {
			System.out.println("WebLogicDependencyServers: netstat on " + hostIp + " failed: " + e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
			}
			if (p != null) {
				p.destroy();
			}
		}
		return result;
	}
}
