/*
 * Runs one probe in its own thread. The constructor starts it at once, and run connects using
 * timeOut as both the connect and the read limit, then reads the first greeting line and records
 * whether it names an ESMTP Lotus Domino server. status and done are volatile so the polling
 * thread sees them, and isDominoMailServer is written before done is set, so a reader that first
 * sees done true also sees that flag.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DominoMailServerHelperThread extends Thread {
	private String hostIp;
	private int portNo;
	public Socket sd;
	private BufferedReader reader;
	public int timeOut;
	public volatile boolean status;
	public volatile boolean done;
	public boolean isDominoMailServer = false;
	public DominoMailServerHelperThread(String hostIp,int portNo,int timeOut) {
		this.hostIp = hostIp;
		this.portNo = portNo;
		this.timeOut = timeOut;
		start();
	}

	public void run() {
		try 
		{
			sd = new Socket();
			sd.connect(new InetSocketAddress(hostIp, portNo), timeOut);
			// The read timeout bounds the wait for the greeting line.
			sd.setSoTimeout(timeOut);
		}
		catch (Exception e)
		{
			status = false ;
			done = true;
			cleanup();
			return;
		}
	
		// status means only that the TCP connection succeeded; a later read failure resets it to
		// false.
		status = true;
		try 
		{
			reader  = new BufferedReader(new InputStreamReader(sd.getInputStream()));
			String str = null;
			if (reader != null)
			{
				str = reader.readLine();
			}
				
			// the SMTP greeting identifies a Lotus Domino mail server
			if(str != null && str.indexOf("ESMTP") >= 0 && str.indexOf("Lotus Domino") >= 0)
			{
				isDominoMailServer = true;
			}
			done = true;	
			cleanup();
			
		} catch (Exception e) {
			status = false;
			done = true;
			cleanup();
		}

	}
	/**
	 * Each close has its own try, so a failure closing the reader still lets the socket close.
	 */
	public void cleanup() {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (Exception e) {
		}
		try {
			if (sd != null) {
				sd.close();
			}
		} catch (Exception e) {
		}
	}
	
}
