/*
 * Parses a discovery request, probes each listed port with a WebLogicHelperThread, and returns
 * lines for ports whose reply carries the product marker, plus lines from
 * WebLogicDependencyServers. doesConnectionExist copies the helper's isWebLogic into a field that
 * startTest reads right after the call, so each finished probe replaces the previous port's
 * answer. The result list starts with a format header. The optional agent flags choose between
 * passive probing, requested port probing and an agent-side dependency lookup.
 */
package com.eg;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class WebLogicDiscovery {
	String hostName;
	String serverType;
	String hostIp;
	int portNos[];
	String[] output;
	WebLogicHelperThread sh;
	private boolean isWebLogic;

	int timeOut;

	public static void main(String arg[]) {
		WebLogicDiscovery pt = new WebLogicDiscovery();
		String sList[] = pt
				.startTest("-timeout 2000 -server WebLogic_server -hostIp 192.168.10.177 -hostName 192.168.10.177 -port 7001:7002");
		for (int i = 0; i < sList.length; i++)
			System.out.println(sList[i]);

	}

	public String[] startTest(String req) {
		String fromAgentDiscovery = "false";
		String isPortBased = "false";
		String isNonPortBased = "false";
		String isDependencyBased = "false";
		boolean isPassive = true;
		String hostName;
		StringTokenizer st = new StringTokenizer(req, " ");
		// n is counted before any token is consumed. It decides below whether the four optional
		// flag pairs follow the ports, which makes a full request 18 tokens.
		int n = st.countTokens();
		if (st.nextToken().equals("-timeout")) {
			// Timeout testing
			this.timeOut = Integer.parseInt(st.nextToken());
			if (st.nextToken().equals("-server")) {
				this.serverType = new String(st.nextToken());
			} else {
				System.out.println("please pass the proper argument 2 ");
				return null;
			}
			if (new String(st.nextToken()).equals("-hostIp")) {
				this.hostIp = new String(st.nextToken());
			} else {
				System.out.println("please pass the proper argument 3");
				return null;
			}
			if (new String(st.nextToken()).equals("-hostName")) {
				hostName = new String(st.nextToken());
			} else {
				System.out.println("please pass the proper argument 4");
				return null;
			}

			if (new String(st.nextToken()).equals("-port")) {
				String ports = st.nextToken();
				if (ports.equalsIgnoreCase("NULL")) {
					output = new String[1];
					String s1 = "Format:name=serverType,hostIp,hostName,portNo";
					output[0] = s1;
					return output;
				}
				if (ports.indexOf(":") != -1) {
					StringTokenizer str = new StringTokenizer(ports, ":");
					int n1 = str.countTokens();
					portNos = new int[n1];
					for (int i = 0; i < n1; i++)
						portNos[i] = Integer.parseInt(str.nextToken().trim());
				} else {
					portNos = new int[1];
					portNos[0] = Integer.parseInt(ports.trim());
				}
				// With 11 or 12 tokens the extras are ignored; above 12, all four pairs must
				// appear in this order or null is returned.
				if (st.hasMoreTokens() && n > 12) {
					if (!(new String(st.nextToken()))
							.equals("-fromAgentDiscovery")) {
						System.out.println("please pass the proper argument 6");
						return null;
					}
					fromAgentDiscovery = new String(st.nextToken());

					if (!(new String(st.nextToken())).equals("-isPortBased")) {
						System.out.println("please pass the proper argument 7");
						return null;
					}
					isPortBased = new String(st.nextToken());

					if (!(new String(st.nextToken()))
							.equals("-isNonPortBased")) {
						System.out.println("please pass the proper argument 8");
						return null;
					}
					isNonPortBased = new String(st.nextToken());

					if (!(new String(st.nextToken()))
							.equals("-isDependencyBased")) {
						System.out.println("please pass the proper argument 9");
						return null;
					}
					isDependencyBased = new String(st.nextToken());

				}
				// Passive mode holds unless fromAgentDiscovery is exactly true, so a short request
				// without agent flags is always passive.
				if (fromAgentDiscovery != null
						&& fromAgentDiscovery.equals("true")) {
					isPassive = false;
				}

				ArrayList discoveryArrayList = new ArrayList();

				// Adding the Format String to list first element
				String formatString = new String(
						"Format:name=serverType,hostIp,hostName,portNo,isPassive");
				discoveryArrayList.add(formatString);

				// All Dep Servers
				ArrayList depServersList = new ArrayList();

				// Agent mode with isPortBased false skips probing, which leaves depServersList
				// empty, so neither dependency lookup below runs.
				if ((isPortBased != null && isPortBased.equals("true"))
						|| isPassive) {

					for (int i = 0; i < this.portNos.length; i++) {
						// Does Check Here
						if (doesConnectionExist(this.hostIp, this.portNos[i])) {
							// isWebLogic was set by the probe just made. An open port whose reply
							// lacks the marker adds nothing and is not passed to the dependency
							// lookup.
							if (isWebLogic) {
								String WebLogicServer = "WebLogic_server"
										+ ":" + hostName + ":"
										+ this.portNos[i] + "="
										+ "WebLogic_server" + ","
										+ this.hostIp + "," + hostName
										+ "," + this.portNos[i] + "," + "no";
								discoveryArrayList.add(WebLogicServer);
								depServersList.add(new Integer(this.portNos[i]));
							}
						}
					}

					// Finding the Dep Servers
					if (depServersList.size() > 0 && isPassive) {
						WebLogicDependencyServers wds = new WebLogicDependencyServers(
								this.hostIp, depServersList, "Manager");
						ArrayList depServersList1 = wds
								.discoverDependencyServers();
						// Add only unique values
						for (int i = 0; i < depServersList1.size(); i++) {
							String s = (String) depServersList1.get(i);
							if (discoveryArrayList.contains(s)) {
								// NA
							} else {
								discoveryArrayList.add(s);
							}
						}
					}
				}

				if (fromAgentDiscovery != null
						&& fromAgentDiscovery.equals("true")) {

					// Agent mode runs the same merge with the Agent argument, and only when
					// isDependencyBased is true and at least one port matched.
					if (isDependencyBased != null
							&& isDependencyBased.equals("true")
							&& depServersList.size() > 0) {
						WebLogicDependencyServers wds = new WebLogicDependencyServers(
								this.hostIp, depServersList, "Agent");
						ArrayList depServersList1 = wds
								.discoverDependencyServers();
						for (int i = 0; i < depServersList1.size(); i++) {
							String s = (String) depServersList1.get(i);
							if (discoveryArrayList.contains(s)) {
								// NA
							} else {
								discoveryArrayList.add(s);
							}
						}
					}
				}

				// Copy the ARrayList
				output = new String[discoveryArrayList.size()];
				for (int i = 0; i < discoveryArrayList.size(); i++) {
					output[i] = (String) discoveryArrayList.get(i);
				}

			} else {
				System.out.println("please pass the proper argument 5");
				return null;
			}
		} else {
			System.out.println("please pass the proper argument 1");
			return null;
		}

		return output;

	}

	/**
	 * Same polling as the other probes, but the sleep keeps doubling with no cap. With timeOut
	 * 2000 the total runs 5, 15, 35, 75, 155, 315, 635, 1275; the next 1280 ms sleep is trimmed to
	 * 725, the total reaches 2000 and the probe returns false.
	 */
	private boolean doesConnectionExist(String hostIp, int portNo) {
		sh = new WebLogicHelperThread(hostIp, portNo, this.timeOut);

		long totalTime = 0, sleepTime = 5;
		while (true) {

			suspendForPeriod(sleepTime);
			if (sh.done) {
				// The flag is copied only on a finished probe. After a timeout it keeps its old
				// value, which startTest does not read because false is returned.
				this.isWebLogic = sh.isWebLogic;
				return sh.status;
			}
			totalTime += sleepTime;
			if (totalTime >= this.timeOut) {
				sh.interrupt();
				Thread.currentThread().yield();
				sh = null;
				return false;
			}
			sleepTime = 2 * sleepTime;
			if ((this.timeOut - totalTime) < sleepTime)
				sleepTime = this.timeOut - totalTime;
			if (sleepTime <= 0) {
				sh.interrupt();
				Thread.currentThread().yield();
				sh = null;
				return false;
			}

		}

	}

	private void suspendForPeriod(long sleepTime) {
		try {
			Thread.sleep(sleepTime);
		} catch (Exception e) {
		}
	}
}
