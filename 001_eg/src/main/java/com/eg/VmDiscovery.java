/*
 * Reads a fixed-order option string, then checks whether each listed port accepts a TCP
 * connection, using a HelperThread polled with short sleeps. When a listed port answers, ports
 * 427, 5988 and 5989 are also tried. After the header, the result has one slot per listed port.
 * Slot i+1 holds the host's discovery line, with NULL as the port, only when port i and at least
 * one of the three extra ports answer; otherwise the slot is null.
 */
package com.eg;

import java.util.StringTokenizer;

public class VmDiscovery {

	String hostName;
	String serverType;
	String hostIp;
	int[] portNos;
	String[] output;
	HelperThread ph;
	/**
	 * Used both as the time budget for each socket check and as the value passed to each
	 * HelperThread.
	 */
	int timeOut; // in milli second

	public static void main(String[] args) {
		VmDiscovery ntn = new VmDiscovery();
		String[] outputs = ntn.startTest("-timeout 2000 -server Atg_server -hostIp 203.0.113.12 -hostName 203.0.113.12 -port 80");
		for (int i = 0; i < outputs.length; i++) {
			System.out.println(outputs[i]);
		}

	}

	public String[] startTest(String args) {
		String hostName;
		StringTokenizer tokens = new StringTokenizer(args, " ");
		if (tokens.nextToken().equals("-timeout")) {
			timeOut = Integer.parseInt(tokens.nextToken());
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}
		if (new String(tokens.nextToken()).equals("-server")) {
			serverType = new String(tokens.nextToken());
		} else {
			System.out.println("please pass the proper argument");
			return  null;
		}
		if (new String(tokens.nextToken()).equals("-hostIp")) {
			hostIp = new String(tokens.nextToken());
		} else {
			System.out.println("please pass the proper argument");
			return  null;
		}
		if (new String(tokens.nextToken()).equals("-hostName")) {
			hostName = new String(tokens.nextToken());
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}
		if (new String(tokens.nextToken()).equals("-port")) {
			String tempPortNo = tokens.nextToken();
			if (tempPortNo.equalsIgnoreCase("NULL")) {
				output = new String[1];
				// "-port NULL" returns only the four-field format line and probes nothing.
				output[0] = "Format:name=serverType,hostIp,hostName,portNo";
				return output;
			}
			if (tempPortNo.indexOf(":") != -1) {
				StringTokenizer tempTokens = new StringTokenizer(tempPortNo, ":");
				int tokenCount = tempTokens.countTokens();
				portNos = new int[tokenCount];
				for (int i = 0; i < tokenCount; i++) {
					portNos[i] = Integer.parseInt(tempTokens.nextToken().trim());
				}
			} else {
				portNos = new int[1];
				portNos[0] = Integer.parseInt(tempPortNo.trim());
			}
		} else {
			System.out.println("please pass the proper argument");
			return null;
		}
		// One slot per port plus the header, so "-port 80:443" gives three elements.
		output = new String[portNos.length + 1];
		output[0] = "Format:name=serverType,hostIp,hostName,portNo,isPassive";
		boolean status = false;
		for (int i = 0; i < portNos.length; i++) {
			status = doesSocketExist(hostIp, portNos[i]);
			// The extra ports are tried in order and stop at the first one that answers. They are
			// checked again for every listed port that answers, and each matching slot gets the
			// same string.
			if (status == true) {
				// SLP (427) or CIM (5988/5989) ports indicate a VM host
				if (doesSocketExist(hostIp, 427) || doesSocketExist(hostIp, 5988) || doesSocketExist(hostIp, 5989)) {
					output[i + 1] = new String(serverType + ":" + hostName + ":NULL=" + serverType + "," + hostIp + "," + hostName +
						",NULL" + ",no");
				}
			} else {
				output[i + 1] = null;
			}
		}
		return output;
	}

	/**
	 * Sleeps 5, 10, then 15 ms repeatedly, so the totals run 5, 15, 30, 45 and so on. When the
	 * thread finishes first, its status is returned; once the total reaches timeOut, false is
	 * returned.
	 */
	public boolean doesSocketExist(String hostIP, int port) {
		ph = new HelperThread(hostIP, port, timeOut);
		long totalDuration = 0;
		long duration = 5;
		for (;;) {
			suspendForPeriod(duration);
			if (ph.done) {
				return ph.status;
			}
			totalDuration += duration;
			if (totalDuration >= timeOut) {
				ph.interrupt();
				Thread.currentThread();
				Thread.yield();
				ph = null;
				return false;
			}
			duration *= 2;
			if (duration > 15)
				duration = 15;
			if (duration > timeOut - totalDuration) {
				duration = timeOut - totalDuration;
			}
			if (duration <= 0) {
				ph.interrupt();
				Thread.currentThread();
				Thread.yield();
				ph = null;
				return false;
			}
		}
	}

	/**
	 * Exceptions, including interruption, are swallowed, so the sleep may end early.
	 */
	private void suspendForPeriod(long duration) {
		try {
			Thread.sleep(duration);
		} catch (Exception e) {
		}
	}
}
