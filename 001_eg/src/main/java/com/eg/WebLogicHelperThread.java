/*
 * A probe thread, started by its own constructor, that connects to one host and port, sends a bare
 * HTTP/1.0 GET and scans the reply lines for the product marker. status ends true only when the
 * connect and the read both finish without an exception.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

class WebLogicHelperThread extends Thread {
	private String hostIp;
	private int portNo;
	public Socket sd;
	private int timeOut;
	private PrintWriter pw;
	private BufferedReader br;

	public volatile boolean status;
	public volatile boolean done;
	public boolean isWebLogic = false;

	public WebLogicHelperThread(String hostIp, int portNo, int timeOut) {
		this.hostIp = hostIp;
		this.portNo = portNo;
		this.timeOut = timeOut;

		start();

	}

	@Override
	public void run() {
		try {
			sd = new Socket();
			// timeOut bounds the connect and, through setSoTimeout, each read, so a silent server
			// makes readLine throw and status turn false.
			sd.connect(new InetSocketAddress(hostIp, portNo), this.timeOut);
			// For Read Timeout
			sd.setSoTimeout(this.timeOut);
		} catch (Exception e) {
			status = false;
			done = true;
			cleanup();
			return;
		}

		this.status = true;

		try {
			pw = new PrintWriter(sd.getOutputStream(), false);
			pw.print("GET / HTTP/1.0\r\n\r\n");
			pw.flush();

			br = new BufferedReader(new InputStreamReader(sd.getInputStream()));

			if (br != null) {
				String s = br.readLine();
				String serverLine = null;
				// Scanning stops at end of stream or at the first line that starts with Server: or
				// holds the marker after its first character. Only that line is then tested to set
				// isWebLogic.
				do {

					if (s == null)
						break; // end of while
					// Check server header details here
					if (s.startsWith("Server:")
							|| (s.indexOf("WebLogic") > 0)) {
						serverLine = s;
						break;
					}

					// Read the input again
					s = br.readLine();
				} while (true);
				if (serverLine != null) {
					if (serverLine.indexOf("WebLogic") >= 0) {
						this.isWebLogic = true;
					}
				}
			}
			// done is volatile and written after status and isWebLogic, so a poller that sees it
			// true also sees both results.
			done = true;
			cleanup();

		} catch (Exception e) {
			status = false;
			done = true;
			cleanup();
		}
		return;
	}

	public void cleanup() {
		try {
			if (pw != null)
				pw.close();
		} catch (Exception e) {
		}
		try {
			if (br != null)
				br.close();
		} catch (Exception e) {
		}
		try {
			if (sd != null)
				sd.close();
		} catch (Exception e) {
		}
	}
}
