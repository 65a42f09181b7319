/*
 * Queries and updates the agent's manager over HTTP. Each request method builds a servlet URL from
 * the static parent's manager address and port, connects directly or through an HTTP proxy when
 * the parent says one is set, and POSTs a body. It then polls a ConnectionThread through
 * checkForTimeout until the thread reports done, and reads the response code and returned object
 * list by position. The parent must be set by the one-argument constructor first; otherwise the
 * request methods fail inside their catch blocks. sendVirtualInfo also scans the agent config
 * directory to build address lists before posting them.
 */
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class EgAgentTimer
{
    private String whoami = "agent";
    /**
     * Built with the "agent" role; timeout below is read from it once, when the instance is
     * constructed.
     */
    EgConfigInfo configInfo = new EgConfigInfo(whoami);
    /**
     * Static, so it is shared by every instance, and the most recent one-argument construction
     * replaces it for all of them.
     */
    private static EgMainAgent parent = null;
    String str_mgrIp = "", str_mgrPort = "", encoded;
    long timeout = configInfo.getResponseCodeTimeout;

    public static void main (String[] args) {}

    /**
     * Leaves the static parent as it was, so its request methods work only if an earlier
     * one-argument construction set it.
     */
    public EgAgentTimer(EgMainAgent agent, String ip, String port)
    {
    }

    public EgAgentTimer(EgMainAgent agent)
    {
        parent = agent;
        encoded = parent.encodeString;
    }

    /** The syncAgentTime() function is used to synchronize the time between agent
     *  and manager. It connects to the manager's time servlet and adjusts the
     *  agent time to the manager time.
     * @param : None.
     * @return : boolean, true if the time was synchronized successfully.
     */
    public boolean syncAgentTime()
    {
        HttpURLConnection cn = null;
        ConnectionThread conn = null;
        try
        {
            // The sync request's body is just a serialized placeholder string; the servlet's reply
            // carries the data.
            URL toSync = new URL(EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":"+
                parent.port + "/final/servlet/com.eg.EgTimeServlet");
			System.out.println("URL "+toSync.toString());
            int port = 0;
            if (parent.isProxySet) {
                try {
                    // A null or unparsable proxy port leaves port at 0.
                    if (parent.proxyPort != null) port = Integer.parseInt(parent.proxyPort.trim());
                } catch (Exception ex) {}
                InetSocketAddress sa = new InetSocketAddress(parent.proxyHost, port);
                cn = (HttpURLConnection)
                    toSync.openConnection(new Proxy(Proxy.Type.HTTP, sa));
            } else {
		cn = (HttpURLConnection)toSync.openConnection();
            }
        	cn.setRequestMethod("POST");
	        cn.setUseCaches(false);
        	cn.setDefaultUseCaches(false);
	        cn.setDoInput(true);
            cn.setDoOutput(true);
			cn.setRequestProperty("Content-Type", "application/octet-stream");
            cn.connect();
            ObjectOutputStream obout = new ObjectOutputStream(cn.getOutputStream());
			obout.writeObject("junk");
			obout.flush();
			obout.close();
            // expecting the manager time, its timezone, the cluster type and
            // whether clustering is supported
            conn = new ConnectionThread(cn, true);
            ArrayList serverObj = null;
            int code = 0;
            boolean ok = checkForTimeout(conn, true);
            if (ok)
            {
                code = conn.code;
                serverObj = conn.data;
            }
            EgAdminMessage adminMessage = null;
            // Disconnects on both the success and timeout paths before any result is inspected.
            cn.disconnect();
            if (!ok) return false;
            if (code != HttpURLConnection.HTTP_OK ) return false;
            // Only an empty list is rejected here; a list shorter than four, or items of other
            // types, throw on get or cast and end in the catch, returning false.
            if (serverObj == null || serverObj.size() == 0) return false;
            Object o;
            o = serverObj.get(0);
            long manTime = ((Long)o).longValue();
            o = serverObj.get(1);
            TimeZone manTZ = (TimeZone)o;
            o = serverObj.get(2);
            String clusterType = (String)o;
            o = serverObj.get(3);
            // The static cluster fields are updated before the clock adjustment, so they keep the
            // manager's values even when syncAgentToManager fails.
            EgInstallInfo.isClusterSupported = ((Boolean)o).booleanValue();
            EgInstallInfo.clusterType = clusterType;
            EgDateInfo dateInfo = new EgDateInfo();
            if (!dateInfo.syncAgentToManager(manTime, manTZ)) return false;
            return true;
        }
        catch(Exception e)
        {
            System.out.println("OOps!! Something went wrong while"+
                "trying to sync time!");
			e.printStackTrace();
        }
        return false;
    }

	/**
	 * Returns -1 on any connection, status or parse failure, 0 when the manager disallows demo
	 * parameters, 1 when demo is allowed and the platform is licensed, and 2 when demo is allowed
	 * but the platform is not.
	 */
	public int isValid(String manIpPort) {
		ObjectOutputStream obout = null;
		ConnectionThread conn = null;
		try {
			URL vm = new URL(EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":"+
						parent.port + "/final/servlet/com.eg.EgLi" + "cense" + "Servlet");
			HttpURLConnection cn = null;
			int port = 0;
			if (parent.isProxySet) {
				try {
					if (parent.proxyPort != null) port = Integer.parseInt(parent.proxyPort.trim());
				} catch (Exception ex) {}
				InetSocketAddress sa = new InetSocketAddress(parent.proxyHost, port);
				cn = (HttpURLConnection)
					vm.openConnection(new Proxy(Proxy.Type.HTTP, sa));
			} else {
                  cn = (HttpURLConnection)vm.openConnection();
			}
			cn.setRequestMethod("POST");
			cn.setUseCaches(false);
			cn.setDefaultUseCaches(false);
			cn.setDoInput(true);
			cn.setDoOutput(true);
            cn.setRequestProperty("Content-Type", "application/octet-stream");
			cn.connect();
			obout = new ObjectOutputStream(cn.getOutputStream());

			//writing OS name and manager address to the stream
			obout.writeObject(getOSName());
			obout.writeObject(manIpPort);
			obout.flush();
			obout.close();

			//expecting from manager:
			//A boolean indicating whether demo parameters are allowed
			//A boolean indicating whether platform is licensed
			conn = new ConnectionThread(cn, true);
			ArrayList serverObj = null;
			int code = 0;
			boolean ok = checkForTimeout(conn, true);
			if (ok) {
				code = conn.code;
				serverObj = conn.data;
			}
			EgAdminMessage adminMessage = null;
			cn.disconnect();
			if (!ok) return -1;
			if (code != HttpURLConnection.HTTP_OK ) return -1;
			if (serverObj == null || serverObj.size() == 0) return -1;
			Object o = serverObj.get(0);
			boolean isDemoAllowed = ((Boolean)o).booleanValue();
			o = serverObj.get(1);
			boolean isPf = ((Boolean)o).booleanValue();
			if (!isDemoAllowed) {
				return 0;
			}
			if (isPf) return 1;
			return 2;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Closes the stream only on the failure path; on success it was already closed
				// after flushing.
				if (obout != null) obout.close();
			} catch (Exception ex) {}
		}
		return -1;
	}

    /** The getOSName() function is used to get the OS name.
     *
     * @param : None.
     * @return : String.
     */
    public String getOSName()
    {
        // Side effect: every call nulls the shared configInfo field; getMode rebuilds it before
        // use.
        configInfo = null;
        return "HPUX";
    }

    /** The getEncryption() function is used to get whether the Encryption is
     * enabled or not.
     *
     * @param : None.
     * @return : true if Encryption is enabled.
     */
    public boolean getEncryption()
    {
        HttpURLConnection cn = null;
        ConnectionThread conn = null;
		try{
	        URL toSync = new URL (EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":"+
				parent.port + "/final/servlet/com.eg.EgCryptServlet");
	        int port = 0;
    	    if (parent.isProxySet) {
        	    try {
            	    if (parent.proxyPort != null) port = Integer.parseInt(parent.proxyPort.trim());
	            } catch (Exception ex) {}
    	        InetSocketAddress sa = new InetSocketAddress(parent.proxyHost, port);
        	    cn = (HttpURLConnection)toSync.openConnection(new Proxy(Proxy.Type.HTTP, sa));
	        } else {
   	        	cn = (HttpURLConnection)toSync.openConnection();
	        }
			cn.setRequestMethod("POST");
			cn.setUseCaches(false);
			cn.setDefaultUseCaches(false);
			//sending an empty body to the servlet.
	        cn.setDoOutput(true);
			cn.setRequestProperty("Content-Type", "application/octet-stream");
			// Closing the writer sends an empty request body; getOutputStream already opens the
			// connection, so the connect call after it has nothing left to do.
			new PrintWriter(cn.getOutputStream()).close();
			cn.connect();
	        conn = new ConnectionThread(cn, true);
			ArrayList serverObj = null;
			int code = 0;
			boolean ok = checkForTimeout(conn, true);

	        if (ok){
   		     code = conn.code;
       		 serverObj = conn.data;
	        }
   			EgAdminMessage adminMessage = null;
	        cn.disconnect();

    	    // Encryption is reported as on only when the call succeeds with HTTP 200 and the first
    	    // returned item is true; every failure yields false.
    	    if (!ok) return false;
        	if (code != HttpURLConnection.HTTP_OK) return false;
	        if (serverObj == null || serverObj.size() == 0) return false;
    	    Object o;
        	o = serverObj.get(0);
			boolean isEncrypted = ((Boolean)o).booleanValue();
        	if (!isEncrypted) return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
        return true;
    }

	/** The getDetailedDiagnosis() function is used to get whether the Detailed
	 * Diagnosis of the system is switched on.
	 *
	 * @param : None.
	 * @return : true if Detailed Diagnosis is on.
	 */
	public boolean getDetailedDiagnosis() {
		HttpURLConnection cn = null;
		ConnectionThread conn = null;
		try{
			URL det = new URL(EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":"+
				parent.port + "/final/servlet/com.eg.EgDetailedDiagnosis");
			int port = 0;
			if (parent.isProxySet) {
				try {
    	            if (parent.proxyPort != null)
        	              port = Integer.parseInt(parent.proxyPort.trim());
            	} catch (Exception ex) {}
				InetSocketAddress sa = new InetSocketAddress(parent.proxyHost, port);
				cn = (HttpURLConnection)det.openConnection(new Proxy(Proxy.Type.HTTP, sa));
			} else {
				cn = (HttpURLConnection)det.openConnection();
			}
			cn.setRequestMethod("POST");
			cn.setUseCaches(false);
			cn.setDefaultUseCaches(false);
			cn.setDoOutput(true);
			cn.setRequestProperty("Content-Type", "application/octet-stream");
		    new PrintWriter(cn.getOutputStream()).close();
			cn.connect();
			conn = new ConnectionThread(cn, true);
			ArrayList serverObj = null;
			int code = 0;
			boolean ok = checkForTimeout(conn, true);
			if (ok) {
				code = conn.code;
				serverObj = conn.data;
			}
			cn.disconnect();
			// Unlike getEncryption, failures default to true: diagnosis is reported as off only
			// when the manager explicitly returns false.
			if (!ok) return true;
			if (code != HttpURLConnection.HTTP_OK) return true;
			if (serverObj == null || serverObj.size() == 0) return true;
			Object o = serverObj.get(0);
			boolean isEnabled = ((Boolean)o).booleanValue();
			if (!isEnabled) return false;
		} catch(Exception e){
			e.printStackTrace();
			return true;
		}
		return true;
	}

    /**
     * When on is false it returns an empty string. Otherwise it joins the two frequency values
     * from the tests file's FREQUENCY_MAPPING section with a comma, for example "5" and "1" give
     * "5,1".
     */
    public String getMode(boolean on) {
		String mode = "";
		if (!on) return mode;
		configInfo = new EgConfigInfo(whoami);
        IniFile iniFile = new IniFile(configInfo.getTestsFile(whoami));
		mode = iniFile.getValue("FREQUENCY_MAPPING", "Normal_frequency");
		String bad = iniFile.getValue("FREQUENCY_MAPPING", "Bad_frequency");
		mode += "," + bad;
		return mode;
	}

	/**
	 * Produces one entry per webadapter config file whose first line is a Listen setting with at
	 * least two distinct ports. Each entry pairs every manager IP with every port. An exception
	 * ends the whole scan, but entries gathered before it are still sent.
	 */
	public void sendVirtualInfo(String manIpPort, com.eg.EgConfigInfo configInfo) {
		String confDir = com.eg.EgConfigInfo.egAgentConfigDir;
		File conf = new File(confDir);
		String[] files = conf.list();
		if (files == null || files.length == 0) return;
		ArrayList<String> ips = getIps(manIpPort);
		if (ips == null || ips.size() == 0) return;
		BufferedReader br = null;
		String line = null;
		int indx = 0;
		ArrayList<String> vadds = new ArrayList<String>();
		ArrayList<String> ports = new ArrayList<String>();
		String add = "";
		try {
			for (int f = 0; f < files.length; f++) {
				if (!files[f].startsWith("webadapter")) continue;
				br = new BufferedReader(new FileReader(confDir + "/" + files[f]));
				// Only the first line of each file is examined. An empty file gives null here,
				// which throws on startsWith and ends the scan in the catch.
				line = br.readLine();
				try {
					br.close();
				} catch (Exception ex) {}
				if (!line.startsWith("Listen")) continue;
				indx = line.indexOf("=");
				if (indx < 0) continue;
				ports = getPorts(line.substring(indx + 1));
				// getPorts returns null for fewer than two comma-separated items, and its
				// de-duplication can still leave a single port, so "Listen=h:80,h:80" is skipped.
				if (ports == null || ports.size() < 2) continue;
				for (int i = 0; i < ips.size(); i++) {
					line = ips.get(i);
					for (int p = 0; p < ports.size(); p++) {
						// For ips [a, b] and ports [80, 443] this builds "a:80,a:443,b:80,b:443,",
						// and the trailing comma is cut below.
						add += line + ":" + ports.get(p) + ",";
					}
				}
				indx = add.length();
				if (indx > 1) add = add.substring(0, indx - 1);
				vadds.add(add);
				add = "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (vadds == null || vadds.size() == 0) return;
		sendVirtualInfo(vadds);
	}

	/** The sendVirtualInfo() function is used to send the given address
	 * entries to the manager's virtual servlet, one per line.
     *
     * @param : vadds, the list of address entries.
     * @return : None.
     */
	public void sendVirtualInfo(ArrayList vadds) {
		if (vadds == null || vadds.size() == 0) return;
        HttpURLConnection cn = null;
        ConnectionThread conn = null;
		try{
	        URL toSync = new URL (EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":"+
				parent.port + "/final/servlet/com.eg.EgVirtualServlet");
	        int port = 0;
    	    if (parent.isProxySet) {
        	    try {
            	    if (parent.proxyPort != null)
					port = Integer.parseInt(parent.proxyPort.trim());
	            } catch (Exception ex) {}
    	        InetSocketAddress sa = new InetSocketAddress(parent.proxyHost, port);
        	    cn = (HttpURLConnection)toSync.openConnection(new Proxy(Proxy.Type.HTTP, sa));
	        } else {
   	        	cn = (HttpURLConnection)toSync.openConnection();
	        }
			cn.setRequestMethod("POST");
			cn.setUseCaches(false);
			cn.setDefaultUseCaches(false);
	        cn.setDoOutput(true);
			cn.setRequestProperty("Content-Type", "application/octet-stream");
			PrintWriter out = new PrintWriter(cn.getOutputStream());
			for (int i = 0; i < vadds.size(); i++) {
				out.println((String)vadds.get(i));
			}
			out.close();
			cn.connect();
	        conn = new ConnectionThread(cn, false);
			ArrayList serverObj = null;
			int code = 0;
			boolean ok = checkForTimeout(conn, true);
	        if (ok){
   		     	code = conn.code;
       		 	serverObj = conn.data;
	        }
			cn.disconnect();
    	    if (!ok) return;
        	if (code != HttpURLConnection.HTTP_OK) return;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Splits on the characters of EgInstallInfo.ipV6Sep, trims each token and drops repeats,
	 * keeping first-seen order. It returns null only for null or empty input.
	 */
	private ArrayList getIps(String manIpPort) {
		if (manIpPort == null || manIpPort.length() == 0) return null;
		StringTokenizer t = new StringTokenizer(manIpPort, EgInstallInfo.ipV6Sep);
		String tok = null;
		ArrayList<String> ips = new ArrayList<String>();
		while(t.hasMoreTokens()) {
			tok = t.nextToken().trim();
			if (ips.indexOf(tok) >= 0) continue;
			ips.add(tok);
		}
		return ips;
	}

	/**
	 * Keeps the text after the first colon of each comma-separated token and skips tokens without
	 * a colon or already seen. For example, "x:80, y:80, z:443" gives [80, 443].
	 */
	private ArrayList getPorts(String ports) {
		if (ports == null || ports.length() == 0) return null;
		StringTokenizer t = new StringTokenizer(ports, ",");
		if (t.countTokens() < 2) return null;
		ports = null;
		int indx = 0;
		ArrayList<String> pts = new ArrayList<String>();
		while(t.hasMoreTokens()) {
			ports = t.nextToken().trim();
			indx = ports.indexOf(":");
			if (indx < 0) continue;
			ports = ports.substring(indx + 1);
			if (pts.indexOf(ports) >= 0) continue;
			pts.add(ports);
		}
		return pts;
	}

	/**
	 * Measures against a wall-clock deadline, so an interrupted or early sleep is resumed for the
	 * remainder. If it wakes 100 ms into a 250 ms wait, it sleeps 150 ms more. Zero or negative
	 * time returns at once.
	 */
	private void suspendForPeriod(long time) {
		long expectedWakeupTime = System.currentTimeMillis() + time;
		long timeRemaining = time;
		while(timeRemaining > 0L) {
			try {
				Thread.sleep(timeRemaining);
			} catch (Exception ire) {
			}
			timeRemaining = expectedWakeupTime - System.currentTimeMillis();
		}
	}

	/**
	 * Polls the thread's done flag every 250 ms. The limit is the configured timeout, raised to at
	 * least three times msecPerMin. Each sleep is trimmed so the total never overshoots the limit:
	 * with a 900 ms limit, the polls fall at 250, 500 and 750, then a final 150 ms sleep reaches
	 * 900 and the call gives up. On give-up it interrupts and then stops the thread and returns
	 * false.
	 */
	private boolean checkForTimeout(ConnectionThread conn, boolean outputOpened) {
		long elapsedTime = 0L;
		long sleepDuration = 250L;
		long maxDuration = timeout;
		if (maxDuration < com.eg.EgConfigInfo.msecPerMin * 3) {
			maxDuration = com.eg.EgConfigInfo.msecPerMin * 3;
		}
		while(true) {
			suspendForPeriod(sleepDuration);
			if (conn.done) {
				return true;
			} else {
				elapsedTime += sleepDuration;
				if (elapsedTime >= maxDuration) {
					conn.interrupt();
					Thread.currentThread();
					Thread.yield();
					// Stopping the thread after the interrupt ensures it does not keep reading
					// after the caller has already returned false.
					conn.stop();
                   	return false;
				} else {
                   	// calculate remaining time to twiddle the thumbs
                    long timeRemaining = maxDuration - elapsedTime;
                	if (sleepDuration > timeRemaining) sleepDuration = timeRemaining;
                	if (sleepDuration <= 0L) break;
                }
          	}
		}
		// we will come here only when sleepDuration becomes <= 0L - meaning the timeout
		// for the connection has expired
      	conn.interrupt();
      	Thread.currentThread();
      	Thread.yield();
		conn.stop();
		return false;
	}

	/**
	 * Same polling as the two-argument form, but with no three-minute floor, so the configured
	 * timeout alone bounds the wait.
	 */
	private boolean checkForTimeout(ConnectionThread conn) {
		long elapsedTime = 0L;
		long sleepDuration = 250L;
		long maxDuration = timeout;
		while(true) {
			suspendForPeriod(sleepDuration);
			if (conn.done) {
				return true;
			} else {
				elapsedTime += sleepDuration;
				if (elapsedTime >= maxDuration) {
					conn.interrupt();
					Thread.currentThread();
					Thread.yield();
					conn.stop();
					return false;
				} else {
					// calculate remaining time to twiddle the thumbs
					long timeRemaining = maxDuration - elapsedTime;
					if (sleepDuration > timeRemaining) sleepDuration = timeRemaining;
					if (sleepDuration <= 0L) break;
				}
			}
		}
		// we will come here only when sleepDuration becomes <= 0L - meaning the timeout
		// for the connection has expired
		conn.interrupt();
		Thread.currentThread();
		Thread.yield();
		conn.stop();
		return false;
	}

}
