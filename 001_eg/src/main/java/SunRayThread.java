/*
 * Polls one server for terminal statistics on its own thread: the constructor starts run(), which
 * connects, sends a status request and reads key=value lines until the stream ends. Values are
 * gathered into local strings, and each "end" line stores the six values gathered so far in
 * allData under the latest realIP value. Other threads read the public allData, status and
 * lastRunTime fields. status turns true when the stream ends normally or when the connection
 * cannot be made, and stays false if reading throws. cleanup() closes the writer, reader and
 * socket on every exit path of run().
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

class SunRayThread extends Thread {

	private String hostIp;
	private int portNo;
	private long timeout;
	public Socket sd;
	private PrintWriter pw;
	private BufferedReader br;
	/**
	 * Stays null until the socket connects, so a failed connection leaves it null while status is
	 * true.
	 */
	public Hashtable allData = null;
	public boolean status = false;
	/**
	 * Refreshed on every line read, so a caller can tell how long the reply has been silent.
	 */
	public long lastRunTime = System.currentTimeMillis();

	public SunRayThread(String hostIp, String portNumber, long timeout) {
		this.hostIp = hostIp;
		this.portNo = Integer.parseInt(portNumber);
		this.timeout = timeout;
		// The thread starts before the constructor returns, so every field above must be assigned
		// before this call.
		start();
	}

	public void run() {
		try {
			sd = new Socket(this.hostIp, this.portNo);
			// A read that waits longer than this many milliseconds throws, which ends the loop
			// through the catch with status still false; zero means wait without limit.
			sd.setSoTimeout((int) timeout);
		} catch (Exception e) {
			status = true;
			cleanup();
			return;
		}

		allData = new Hashtable();

		try {
			pw = new PrintWriter(sd.getOutputStream(), false);
			String msgName = "status";
			pw.print(msgName + "\r\n");
			pw.flush();
			String line = null;
			br = new BufferedReader(new InputStreamReader(sd.getInputStream()));
			String username = "";
			String terminalPackets = "";
			String terminalConnectTime = "";
			String terminalIdleTime = "";
			String terminalBytes = "";
			String terminalLatency = "";
			String terminalLostPackets = "";
			String[] sa = new String[2];
			String output = "";
			while ((line = br.readLine()) != null) {
				lastRunTime = System.currentTimeMillis();
				if (line.startsWith("realIP")) {
					sa = split(line, "=");
					// The locals are not reset after an end line, so a record that lacks a key
					// carries the previous record's value.
					username = sa[1];
				} else if (line.startsWith("terminalPackets")) {
					sa = split(line, "=");
					terminalPackets = sa[1];
				} else if (line.startsWith("terminalLostPackets")) {
					sa = split(line, "=");
					terminalLostPackets = sa[1];
				} else if (line.startsWith("terminalConnectTime")) {
					sa = split(line, "=");
					terminalConnectTime = sa[1];
				} else if (line.startsWith("terminalIdleTime")) {
					sa = split(line, "=");
					terminalIdleTime = sa[1];
				} else if (line.startsWith("terminalBytes")) {
					sa = split(line, "=");
					terminalBytes = sa[1];
				} else if (line.startsWith("terminalLatency")) {
					sa = split(line, "=");
					terminalLatency = sa[1];
				} else if (line.startsWith("end")) {
					ArrayList ring1 = new ArrayList();
					// Prepare the results for Upload Data
					ring1.add(terminalPackets);
					ring1.add(terminalLostPackets);
					ring1.add(terminalBytes);
					ring1.add(terminalConnectTime);
					ring1.add(terminalIdleTime);
					ring1.add(terminalLatency);
					// A repeated realIP value replaces the earlier record.
					allData.put(username, ring1);
				}

			}
			status = true;
			this.cleanup();
		} catch (Exception e) {
			e.printStackTrace();
			this.cleanup();
		}
	}

	public void cleanup() {

		try {
			if (pw != null) {
				pw.close();
			}
		} catch (Exception e) {
		}

		try {
			if (br != null) {
				br.close();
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

	/**
	 * Splits at the first delimiter only: "terminalBytes=1024" gives ["terminalBytes","1024"], and
	 * "a=b=c" gives ["a","b=c"].
	 */
	public String[] split(String line, String del) {
		String[] sa = new String[2];
		int loc = line.indexOf(del);
		if (loc < 0) { // delimiter not found return null
			return null;
		}
		String firstname = line.substring(0, loc);
		String lastname = line.substring(loc + del.length());
		sa[0] = firstname;
		sa[1] = lastname;
		return sa;
	}
}
