/*
 * Probes one host and port on a thread that starts itself from the constructor. It opens a TCP
 * connection with connect and read timeouts, sends a bare HTTP/1.0 GET for /, and scans the
 * response lines for a Server header. Results are published through public fields: status,
 * serverHeader, isTomcat, and done. Every path writes done after the other fields, so a poller
 * that sees done can then read the rest.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

class TomcatDiscoveryThread extends Thread {

    private String hostIp;
    private int portNo;
    public Socket sd;
    private int timeOut;
    private PrintWriter pw;
    private BufferedReader br;

    public volatile boolean status;
    public volatile boolean done;
    public boolean isTomcat=false;
    public String serverHeader=null;

    /**
     * start() is called here, so the probe begins as soon as the object is built.
     */
    public TomcatDiscoveryThread(String hostIP, int portNo, int timeOut) {
        this.hostIp = hostIP;
        this.portNo = portNo;
        this.timeOut = timeOut;
        start();
    }

    public void run() {
        try {
            sd = new Socket();
            sd.connect(new InetSocketAddress(hostIp, portNo), timeOut);
            sd.setSoTimeout(timeOut);
        } catch (Exception e) {
            status = false;
            done=true;
			cleanup();
            return;
        }
        // Set as soon as the connection succeeds. The catch below resets it to false if the
        // request or the read fails.
        status = true;
		try {
			pw = new PrintWriter(sd.getOutputStream(), false);
			// HTTP/1.0 without keep-alive lets the server close the connection after replying,
			// which ends the readLine loop with null.
			pw.print("GET / HTTP/1.0\r\n\r\n");
			pw.flush();
			br = new BufferedReader( new InputStreamReader(sd.getInputStream()));
		    String line;
            String contentLocation=null; 
			if (br != null) {
					line = br.readLine();
                    while (line != null) {
						// A read timeout or I/O error in the loop only stops the reading. Headers
						// already seen are kept and still tested below. Body lines are scanned
						// too, and a later "Server:" line replaces an earlier one.
						try{
							if(line.startsWith("Server:")) serverHeader=line;
							else if(line.startsWith("Content-Location")) contentLocation=line;
							line = br.readLine();
						}catch(Exception e){
							break;
						}
					}
				}
				// Matches if the header contains either of two substring pairs, or either of two
				// single substrings.
				if(serverHeader!=null && ((serverHeader.indexOf("Apache")>=0 && serverHeader.indexOf("Coyote")>=0) ||(serverHeader.indexOf("Apache")>=0 && serverHeader.indexOf("HTTP")>=0) 
					||serverHeader.indexOf("atalina") >=0 || serverHeader.indexOf("Tomcat")>=0))
				isTomcat = true;
            done = true;
            cleanup();
		} catch (Exception e) {
			status = false;
			done = true;
			cleanup();
		}
	}
         
	/**
	 * Each close has its own try, so one failure does not stop the others from closing.
	 */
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
