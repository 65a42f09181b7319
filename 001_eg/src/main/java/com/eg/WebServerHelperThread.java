/*
 * Probes one host and port by opening a TCP connection, sending a bare HTTP/1.0 request for the
 * root path and reading the whole reply, then sets public flags naming the web server it
 * recognises. The thread starts itself from the constructor, so a caller only constructs it and
 * then polls the volatile done field. The flags and serverHeader are plain fields, but they are
 * written before done is set, so a reader that sees done true also sees their final values.
 * cleanup closes the writer, the reader and the socket on each exit path of run.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

class WebServerHelperThread extends Thread {
    private String hostIp;
    private int portNo;
    private int timeOut;
    /**
     * Public so a caller can reach the socket; null until run begins, and closed by cleanup when
     * run ends.
     */
    public Socket sd;
    /**
     * True once connect succeeds; reset to false if any later step outside the line loop throws,
     * including the first readLine.
     */
    public volatile boolean status;
    /**
     * Written last on each path through run; pollers read this before trusting status or the
     * server flags.
     */
    public volatile boolean done;
    public boolean isIIS = false;
    public boolean isApache = false;
    public boolean isNfuse = false;
    public boolean isWebLogic = false;
    public boolean isJRun = false;
    public boolean isXen = false;
    public boolean isSunOne = false;
    public boolean isXD = false;
    public boolean isGF = false;
    public boolean isWebSphere = false;
    public boolean isNginx = false;
    /**
     * Holds the last line that starts with the exact, case-sensitive prefix Server:, kept whole
     * with its prefix; it stays null if no such line arrives.
     */
    public String serverHeader = null;
    private PrintWriter pw;
    private BufferedReader br;

    public WebServerHelperThread(String hostIp, int portNo, int timeOut) {
        this.hostIp = hostIp;
        this.portNo = portNo;
        this.timeOut = timeOut;
        // Fields are assigned before start() so the new thread reads them; a caller must not call
        // start again, since Thread allows only one start.
        start();
    }

    @Override
    public void run() {
        try {
            // A refused or unreachable connection sets status false and done true; both fields are
            // volatile, so a poller sees them promptly.
            sd = new Socket();
            sd.connect(new InetSocketAddress(hostIp, portNo), timeOut);
            // The read timeout makes each readLine throw after timeOut ms of silence instead of
            // blocking forever; a timeOut of 0 means no limit for both connect and reads.
            sd.setSoTimeout(timeOut);
        } catch(Exception le){
            status = false;
            done = true;
            cleanup();
            return;
        }
        status = true;
        try{
            pw =new PrintWriter(sd.getOutputStream(), false);
            // HTTP/1.0 without keep-alive asks the server to close after replying, which is what
            // lets the loop below reach end of stream.
            pw.print("GET / HTTP/1.0\r\n\r\n");
            pw.flush();
            br = new BufferedReader(new InputStreamReader(sd.getInputStream()));
            String contentLocationLine = null;
            if (br != null) {
                // This first read is outside the inner try, so a timeout here falls to the outer
                // catch and reports status false.
                String nextLine = br.readLine();
                while (nextLine != null) {
                    try {
                        // Checked on every line, headers and body alike, before the header
                        // branches.
                        if ((nextLine.indexOf("<address>Xapi Server</address>") >= 0) || (nextLine.indexOf("XenServer") >= 0)) {
                            isXen = true;
                        }
                        // Only one branch applies per line, so a Server: or Content-Location line
                        // is never tested for the Citrix path.
                        if (nextLine.startsWith("Server:")) {
                            serverHeader = nextLine;
                        } else if (nextLine.startsWith("Content-Location")) {
                            contentLocationLine = nextLine;
                        } else if (nextLine.indexOf("/Citrix/DesktopWeb") >= 0) {
                            isXD = true;
                        }
                        nextLine = br.readLine();
                    } catch(Exception e) {
                        break;
                    }
                }
            }
            if (serverHeader != null) {
                // First match wins in this chain: a header naming both Microsoft and Apache sets
                // only isIIS.
                if ((serverHeader.indexOf("Microsoft") >= 0) || (serverHeader.indexOf("IIS") >= 0)) {
                    isIIS = true;
                } else if (serverHeader.indexOf("Apache/") >= 0) {
                    isApache = true;
                } else if (serverHeader.indexOf("WebLogic") >= 0) {
                    isWebLogic = true;
                } else if (serverHeader.indexOf("Citrix") >= 0) {
                    isNfuse = true;
                } else if (serverHeader.indexOf("JRun") >= 0) {
                    isJRun = true;
                } else if (serverHeader.indexOf("Sun-ONE") >= 0) {
                    isSunOne = true;
                } else if (serverHeader.indexOf("GlassFish Server") >= 0) {
                    isGF = true;
                } else if (serverHeader.indexOf("WebSphere Application Server") >= 0) {
                    isWebSphere = true;
                } else if (serverHeader.indexOf("nginx") >= 0) {
                    isNginx = true;
                }
                // An IIS server is also flagged as nfuse when its Content-Location line names one
                // of these pages; with no Server header this check never runs.
                if ((!isNfuse) && (isIIS) && (contentLocationLine != null)) {
                    if ((contentLocationLine.indexOf("WebInterface.htm") >= 0) || (contentLocationLine.indexOf("nfuse.htm") >= 0)) {
                        isNfuse = true;
                    }
                }
            }
            // done is set before cleanup, so a poller may act on the result while the socket is
            // still closing.
            done = true;
            cleanup();
        } catch(Exception e) {
            status = false;
            done = true;
            cleanup();            
        } 
    }

    /**
     * Each close has its own try, so a failure closing one resource does not leave the others
     * open; exceptions are dropped.
     */
    public void cleanup() {
        try {
            if (pw != null) {
                pw.close();
            }
        } catch(Exception e) {} 
        try {
            if (br != null) {
                br.close();
            }
        } catch(Exception e) {}
        try {
            if (sd != null) {
                sd.close();
            }
        } catch(Exception e) {} 
    }
}
