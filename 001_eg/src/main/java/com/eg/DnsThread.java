/*
 * Probes a DNS server on its own thread, started from the constructor: it runs the dig tool from a
 * jar under the install directory against hostIp and portNo, sets status when the first output
 * list has a line containing "status", and sets done last so a poller reads a final status.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

public class DnsThread extends Thread {
	String hostIp;
	int portNo;
	public boolean done = false;
	public boolean status = false;
	EgUtilities egutil = EgUtilities.createInstance();

	public DnsThread(String hostIp, int portNo) {
	this.hostIp = hostIp;
	this.portNo = portNo;
	start();
	}

	public void run() {
	if (!isAddressLiteral(hostIp)) {
	status = false;
	done = true;
	return;
	}
	String java_home = System.getProperty("java.home");
	String cmd = new String(java_home + "/bin/java -cp " + EgInstallInfo.getInstallDir() +
					"/lib/dnsjava.jar dig @" + hostIp + " -x " + hostIp + " -p " + 
						portNo + " +time=1 +retry=1");

	try {
	ArrayList results = egutil.getExecOutputLines(cmd);
	if (results == null || results.size() < 2) {
	status = false;
	done = true;
	return;
	}
	ArrayList returnData = (ArrayList) results.get(0);
	ArrayList toDiscoveryData = null;

	boolean flag = false;
	for (int cnt = 0; cnt < returnData.size(); cnt++) {
	if ((((String)returnData.get(cnt)).indexOf("status")) >= 0) {
        flag = true;
        break;
        }
	}
	status = flag;
	} catch (Exception ex) {
	status = false;
	}
	done = true;
	return;
	}

	private static boolean isAddressLiteral(String address) {
	if (address == null || address.length() == 0) {
	return false;
	}
	for (int i = 0; i < address.length(); i++) {
	char c = address.charAt(i);
	if (!(Character.digit(c, 16) >= 0 && c < 128) && c != '.' && c != ':') {
	return false;
	}
	}
	return true;
	}

}
