/*
 * Tracks which eG manager this agent reports to, and fails over to another manager from the
 * managers ini list when the current one stops answering. A single instance, obtained through
 * getInstance, holds the chosen manager, a failure counter and change flags, all guarded by the
 * shared syncString monitor. getManagerToUpload(EgMainAgent) must run first, because it stores the
 * parent agent that updateEgMainAgent and reinitConfigUpdateTimes write into. Liveness comes from
 * isThisManagerAvailable, which sends a GET to the manager's alert servlet on a ConnectionThread
 * bounded by checkForTimeout, and from recent upload times recorded in EgMgrUpload.
 */
import com.eg.EgManagerInfo;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

class AgentClusterHelper {
	
	/**
	 * The manager currently in use. It stays null until getManagerToUpload or a successful check
	 * sets it, and every write to it happens under syncString.
	 */
	private EgManagerInfo managerToReport = null;

	/**
	 * A ten-minute window that isThisManagerAvailable compares against the last upload success and
	 * attempt times.
	 */
	private long successTimeOut = (10L * EgConfigInfo.msecPerMin);

	// The time when we encountered failures
	public long timeWhenManagerChangeOccured = 0;
	// Has the manager changed?
	public boolean managerChangeOccured = false;
	/**
	 * Counts consecutive failed checks in checkAvailabilityOfThisAgentsManager. It is reset to 0
	 * on a committed success or once switchManager settles on a manager, and
	 * needToCheckThisAgentsManager compares it to 3.
	 */
	public int numberOfTimesTried = 0;
	/**
	 * Set true when the ini file yields a manager for this agent's IP, and false when it yields
	 * none.
	 */
	public boolean foundAManagerToUpload = false;
	private static AgentClusterHelper thisInstance = null;
	private EgMainAgent parent = null;
	// Max Time for getting the response code.
	private long getResponseCodeTimeout = 0L;

	/**
	 * The lock for all mutable state here. It is a distinct String object rather than the interned
	 * literal, so only code that references this field synchronizes on it.
	 */
	public static String syncString = new String("sara");

	/**
	 * Creates the singleton lazily under syncString, so concurrent first calls build only one
	 * instance.
	 */
	public static AgentClusterHelper getInstance() {
		synchronized (syncString) {
			if (thisInstance == null)
				thisInstance = new AgentClusterHelper();
			return thisInstance;
		}
	}

	private AgentClusterHelper() {
		// Loads the agent configuration
		new EgConfigInfo("agent");
		// Copied once at construction. checkForTimeout reads this copy, not the live config value.
		getResponseCodeTimeout = EgConfigInfo.getResponseCodeTimeout;
	}
	public EgMainAgent getParent(){
		synchronized(syncString){
	return this.parent;
	}
	}
/**
 * Records the agent as parent, then asks the ini reader for the manager assigned to the agent's
 * IP. On a hit, that manager becomes managerToReport and its settings are pushed to the agent. On
 * a miss, or when there is no ini instance, null is returned and managerToReport keeps its old
 * value.
 */
public EgManagerInfo getManagerToUpload(EgMainAgent theAgent)
	{
		String currIP = "";
		
		synchronized (syncString) {
			parent = theAgent;
			// The IP is copied under the lock, so the ini lookups below run without holding
			// syncString.
			currIP = new String(EgMainAgent.ipStr);
		}
		
		// Get the managerInfo object which gives the manager to report
		EgManagersIniForAgent mgrObj = EgManagersIniForAgent.getInstance();
		if (mgrObj == null)
			return null;
		EgManagerInfo mgr = mgrObj.getManagerToReport(currIP);
		if (mgr == null) {
			
			synchronized(syncString)
			{
				foundAManagerToUpload = false;
			}
			return null;
		}

			synchronized (syncString) {
			foundAManagerToUpload = true;
			managerToReport = mgr;
			// Update various member variables of EgMainAgent about the current
			// manager
			updateEgMainAgent();
		}
 		return mgr;
	}

	/**
	 * Keeps the current manager if it still answers. Otherwise it takes the first available other
	 * manager from the ini list, and failing that falls back to the ini-assigned manager check.
	 * Does nothing when no manager has been chosen yet.
	 */
	protected void switchManager() {
		EgManagerInfo selectedMgr = null;
		EgManagerInfo thisAgentManager = null;
		ArrayList mgrInfo = null;
		String currIP = "";
		boolean flag = false;
		
		synchronized (syncString) {
			thisAgentManager = managerToReport;
			currIP = new String(EgMainAgent.ipStr);
		}
		if (thisAgentManager != null) {
			if (isThisManagerAvailable(thisAgentManager)) {
				selectedMgr = thisAgentManager;
			}
			if (selectedMgr == null) {
				// If we have not gotten any manager yet get the managers info
				// from file
				EgManagersIniForAgent mgrObj = EgManagersIniForAgent
						.getInstance();
				mgrInfo = mgrObj.getOtherManagersToReport(currIP);
				System.out.println("MANAGERS " + mgrInfo);
				// Go thru the managers info and select the first manager that is
				// available
				selectedMgr = selectManager(mgrInfo);
				System.out.println("GOT NEW MANAGER TO CONNECT TO!");
			}
			// This is to make sure that the primary manager or atleast any one
			// manager
			// from the managers.ini starts working. Even if failover does not
			// complete.
			if (selectedMgr == null) {
				// With callFlag false, this returns the assigned manager if it answers; otherwise
				// it returns the current managerToReport, which is thisAgentManager itself. In
				// that case the counter it just incremented is reset below and no change is
				// flagged.
				EgManagerInfo mgri = checkAvailabilityOfThisAgentsManager(false);
				System.out.println("New manager to report is :" + mgri);
				if (mgri != null)
					selectedMgr = mgri;
				else
					return;
			}
			// If a manager has been found, update variables that indicate a
			// change in manager
			synchronized (syncString) {
				numberOfTimesTried = 0;
				// This is an identity comparison, so a different EgManagerInfo object for the same
				// address still counts as a change.
				if (thisAgentManager != selectedMgr) {
					managerToReport = selectedMgr;
					managerChangeOccured = true;
				} else {
					managerChangeOccured = false;
				}
				flag = managerChangeOccured;
				timeWhenManagerChangeOccured = System.currentTimeMillis();
				// Update various member variables of EgMainAgent about the
				// current manager
				updateEgMainAgent();
			}
			// Update times are reset outside syncString, and only when the manager really changed.
			if (flag == true) {
				reinitConfigUpdateTimes();
			}
			System.out.println("Manager ip in main agent after update :"
					+ EgMainAgent.mgrIp + "; ManagerChangeOccurred is "
					+ managerChangeOccured);

		}

	}

	/** Check with the Manager.ini file */
	public EgManagerInfo checkAvailabilityOfThisAgentsManager() {
		// Same as the one-argument form with callFlag true, so a successful check also commits the
		// manager.
		return checkAvailabilityOfThisAgentsManager(true);
	}

	/**
	 * Checks the availability of THIS agent's manager and returns the
	 * current manager to report if that manager is not available.
	 */
	public EgManagerInfo checkAvailabilityOfThisAgentsManager(boolean callFlag) {
		// With callFlag true, a successful check commits the assigned manager and clears the
		// failure state; with false it only reports. On failure, the counter is incremented, the
		// time is stamped, and the current managerToReport (possibly null) is returned.
		EgManagerInfo selectedMgr = null;
		EgManagerInfo thisAgentManager = null;
		String ip = "";
		synchronized (syncString) {
			ip = EgMainAgent.ipStr;
		}
		EgManagersIniForAgent mgrObj = EgManagersIniForAgent.getInstance();

		// Get the manager that reports this agent from manager ini file
		thisAgentManager = mgrObj.getManagerToReport(ip);
		if (thisAgentManager != null) {
			if (isThisManagerAvailable(thisAgentManager)) {
				selectedMgr = thisAgentManager;
				if (callFlag) {
					synchronized (syncString) {
						managerChangeOccured = false;
						numberOfTimesTried = 0;
						managerToReport = selectedMgr;
						updateEgMainAgent();
						timeWhenManagerChangeOccured = System
								.currentTimeMillis();
					}
					// Reinit tbe update times!
					reinitConfigUpdateTimes();
					return selectedMgr;
				} else {
					return selectedMgr;
				}
			}

		}

		synchronized (syncString) {
			numberOfTimesTried++;
			timeWhenManagerChangeOccured = System.currentTimeMillis();
			return managerToReport;
		}
	}

	protected EgManagerInfo selectManager(ArrayList mgrToReport) {
		// Walks the list once. Null entries and entries with the current manager's IP are skipped,
		// and a primary manager is held aside (the last one seen, if there are several). The first
		// other manager that answers is returned, and only if none answers is the primary probed.
		// Example: [P primary, A with current IP, B] probes B, then probes P only if B is down.
		EgManagerInfo specialManager = null;
		String currMgrIP = "";
		synchronized (syncString) {
			if (managerToReport != null)
				currMgrIP = managerToReport.getManagerIP();
		}
		if ((mgrToReport == null) || (mgrToReport.size() == 0))
			return null;
		for (int i = 0; i < mgrToReport.size(); i++) {
			EgManagerInfo thisMgr = (EgManagerInfo) mgrToReport.get(i);
			if (thisMgr == null) {
				continue;
			}
			if (thisMgr.isPrimaryManager()) {
				specialManager = thisMgr;
				continue;
			}
			// Try not to select the current manager
			try {
				// If getManagerIP returns null, this throws and the catch skips the entry.
				if (thisMgr.getManagerIP().equals(currMgrIP))
					continue;
				if (thisMgr == null)
					continue;
			} catch (Exception e) {
				continue;
			}
			if (isThisManagerAvailable(thisMgr)) {
				return thisMgr;
			}

		}
		// Select the special manager because we are not able to connect to any
		// other specific reporting manager in manager.ini
		if ((specialManager != null) && (isThisManagerAvailable(specialManager))) {
			return specialManager;
		} else
			return null;
	}

	/** QUERIES THE EG MANAGER TO SEE IF IT IS ALIVE */
	protected boolean isThisManagerAvailable(EgManagerInfo thisMgr) {
		// Returns true only if the GET finishes within the timeout with HTTP 200, the first body
		// line lacks CONNECTIONFAILED, and uploads are not currently failing. Any exception yields
		// false.
		boolean flag = false;
		HttpURLConnection connection;
		URL url;
		try {
			boolean cFlag = false;
			ArrayList data = null;
			int code = 0;
			if (thisMgr == null)
				return false;
			System.out
					.println("Checking if Manager is available for manager - "
							+ thisMgr);
			if (thisMgr.isSSL()) {
				// For SSL managers, the JSSE default socket factory is installed again before
				// every probe.
				enableSSL(false);
			}
			try {

				url = new URL(thisMgr.getURL() + "com.eg.EgManagerAlertServlet");
			} catch (MalformedURLException e) {
				return false;
			}
			connection = null;
			if (thisMgr.isProxySet()) {
				int pport = 0;
				try {
					if (thisMgr.getProxyPort() != null) {
						// A missing or non-numeric proxy port leaves the port at 0.
						pport = Integer.parseInt(thisMgr.getProxyPort().trim());
					}
				} catch (Exception ex) {
				}

				InetSocketAddress address = new InetSocketAddress(thisMgr
						.getProxyHost(), pport);
				connection = (HttpURLConnection) url.openConnection(new Proxy(
						Proxy.Type.HTTP, address));
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "text/html");
			connection.connect();
			// ConnectionThread reads the response code and body; its code and data are used only
			// if it finishes in time.
			ConnectionThread t = new ConnectionThread(connection, false);

			cFlag = checkForTimeout(t);
			System.out.println("Cflag is " + cFlag);
			if (cFlag == true) {
				code = t.code;
				data = t.data;
			}

			System.out.println("Code is " + code);
			System.out.println("Data is " + data);

			connection.disconnect();

			String firstLine = null;
			if (data != null && data.size() != 0)
				firstLine = (String) data.get(0);
			if ((cFlag == true)
					&& (code == HttpURLConnection.HTTP_OK)
					&& (((firstLine != null) && (firstLine
							.indexOf("CONNECTIONFAILED") < 0)))) {
				System.out.println("Manager is available!!!");
				long timeNow = System.currentTimeMillis();
				// The manager is treated as down when no upload has succeeded in the last ten
				// minutes but one was attempted within them. For example, a last success 15
				// minutes ago and a last attempt 2 minutes ago gives false even though the servlet
				// answered.
				if (((timeNow - EgMgrUpload.lastSuccessfulUploadTime) > successTimeOut)
						&& (timeNow - EgMgrUpload.lastUploadAttemptTime < successTimeOut)) {
					System.out
							.println("Manager is available but ... last successful upload "
									+ new Date(
											EgMgrUpload.lastSuccessfulUploadTime)
									+ " last upload attempt "
									+ new Date(EgMgrUpload.lastUploadAttemptTime)
									+ " current time is "
									+ new Date());
					System.out
							.println("Hence, indicating that manager is not available ..."
									+ url);
					return false;
				}
				return true;
			} else {
				System.out.println("Manager is unavailable!!!");
				return false;
			}
		} catch (Exception t1) {
			System.out.println("Manager is unavailable!!! " + t1.toString());
			t1.printStackTrace();
		}
		return flag;
	}

	/*
	 * SSL Related code.
	 */
	public void enableSSL(boolean verifyHostname) {
		// Registers the Sun JSSE provider and the com.sun.net.ssl URL handler package on every
		// call.
		System.out.println("Inside enableSSL() Method..." );

		Security.addProvider(new Provider());
		System.setProperty("java.protocol.handler.pkgs",
				  			"com.sun.net.ssl.internal.www.protocol");                                               								
		SSLSocketFactory sslfactory = (SSLSocketFactory) SSLSocketFactory
				.getDefault();

		if (!verifyHostname) {
			// Install a socket factory backed by the platform's default trust managers
			SSLContext sslContext = null;
			try {
				// An SSL context built with null key and trust managers (the platform defaults)
				// becomes the default socket factory for com.sun.net.ssl HttpsURLConnection. If
				// this fails, the error is printed and the previous factory stays in place.
				sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, (TrustManager[]) null, new SecureRandom());
				HttpsURLConnection
						.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/** Encodes the Basic login info */
	public String encode(String username, String password) {
		// Builds an HTTP Basic header value. For example, user "a" and password "b" give "a:b" and
		// then "Basic YTpi". The bytes use the platform default charset.
		String auth = username + ":" + password;
		String encodedAuth = new BASE64Encoder()
				.encode(auth.getBytes());
		return "Basic " + encodedAuth;
	}

	protected boolean needToCheckThisAgentsManager() {
		// True while fewer than three consecutive checks have failed.
		if (this.numberOfTimesTried < 3)
			return true;
		else
			return false;
	}

	protected void setTimesTried(int ntimes) {
		synchronized (syncString) {
			numberOfTimesTried = ntimes;
		}
	}

	// WARNING METHOD IS CALLED FROM WITHIN A SYNC'd BLOCK
	private void updateEgMainAgent() {
		// syncString is reentrant, so nested entry from callers that already hold it is allowed.
		// Requires parent and managerToReport to be set. Copies the manager's address, port, URL
		// and encryption setting into the parent, copies the parent's proxy and proxy-auth
		// settings onto the manager, then publishes the SSL flag as "true" or "false" to the
		// sslValue property and to EgInstallInfo.
		synchronized (syncString) {
			parent.managerIp = managerToReport.getCurrentManagerIP();
			parent.mgrIp = managerToReport.getCurrentManagerIP();
			parent.port = managerToReport.getCurrentManagerPort();
			parent.managerPort = managerToReport.getCurrentManagerPort();
			parent.urlString = managerToReport.getURL();
			parent.isEncryptionRequired = managerToReport
					.isEncryptionRequired();
			managerToReport.setProxy(parent.isProxySet);
			managerToReport.setProxyHost(parent.proxyHost);
			managerToReport.setProxyPort(parent.proxyPort);
			managerToReport.setAuthenticationRequired(parent.isAuthenticationRequired);
			managerToReport.setProxyUserName(parent.proxyUsername);
			managerToReport.setProxyPassword(parent.proxyPassword);
			parent.sslFlag = managerToReport.isSSL() == true ? "true"
					: "false";
			System.setProperty("sslValue", parent.sslFlag);
			EgInstallInfo.setSSLFlag(parent.sslFlag);
			EgInstallInfo.setUrlPrefix();
		if (parent.sslFlag.equalsIgnoreCase("true")) {
			parent.enableSSL();
		}
	}
	}

	public EgManagerInfo getNewManagerToReport() {
		synchronized (syncString) {
			// This and getManagerToUpload() both return the same current manager under the lock.
			return this.managerToReport;
		}
	}

	public EgManagerInfo getManagerToUpload() {
		synchronized (syncString) {
			return this.managerToReport;
		}
	}

	private boolean checkForTimeout(ConnectionThread tobj) {
		long stime;
		long elapsedTime = 0;
		long intTime = 250;
		// Polls the thread every 250 ms until it is done or the elapsed time reaches
		// getResponseCodeTimeout, shortening the last wait to fit. For example, with a 600 ms
		// timeout it waits 250, 250 and then 100 ms; at 600 ms it interrupts and stops the thread
		// and returns false. A negative delta, from the clock moving back, also ends the wait.
		long rc = this.getResponseCodeTimeout;
		do {
			stime = System.currentTimeMillis();
			suspendForPeriod(intTime);
			if (tobj.done) {
				return true;
			}
			long delta = System.currentTimeMillis() - stime;
			elapsedTime += delta;
			if (elapsedTime >= this.getResponseCodeTimeout
					|| delta < 0) {
				tobj.interrupt();
				Thread.yield();
				tobj.stop();
				return false;
			}

			if ((rc - elapsedTime) < intTime)
				intTime = rc - elapsedTime;

		} while (intTime > 0);
		tobj.interrupt();
		Thread.yield();
		tobj.stop();
		return false;
	}

	private void suspendForPeriod(long period) {
		long endTime = System.currentTimeMillis() + period;
		while (period > 0) {
			// Waits shorter than EgAgentCommon.minimumSleep are raised to it, so a call can sleep
			// longer than asked. The remaining time is then recomputed from endTime, and the loop
			// ends once it is no longer positive or the sleep is interrupted.
			if (period < EgAgentCommon.minimumSleep) {
				period = EgAgentCommon.minimumSleep;
			}
			try {
				Thread.sleep(period);
			} catch (InterruptedException iex) {
				// If anyone interrupts the sleep, just return!!
				break;
			}
			// adjust the wait time in case of interruptions
			period = endTime - System.currentTimeMillis();
		}
	}

	private void reinitConfigUpdateTimes() {
		// Reinitialize all the config file update times!!!
		synchronized (this.parent) {
			// Zeroes the stored config, test-file, manager-config and download-test update times
			// on the parent and its thresholder, and the test-info thread's last interrupt time,
			// each under the monitor shown. Requires parent to be set.
			if (this.parent.configFile != null) {
				for (int i = 0; i < this.parent.configFile.length; i++) {
					this.parent.configUpdateTime[i] = 0;
				}
			}
			this.parent.downloadTestFileTime = 0;
		}
		if (this.parent.thresholder != null) {
			synchronized (this.parent.thresholder) {
				if (this.parent.thresholder.configFile != null) {
					for (int i = 0; i < this.parent.thresholder.configFile.length; i++) {
						this.parent.thresholder.configUpdateTime[i] = 0;
					}
				}
			}
		}
		synchronized (EgMainAgent.synch) {
			this.parent.downloadMgrConfigFileTime = 0;
		}
		synchronized (EgMainAgent.downloadSync) {
			if (this.parent.downloadTest != null)
				this.parent.downloadTestUpdateTime = 0;
		}
		if (this.parent.testInfoThread != null) {
			synchronized (TestInfoThread.syncFlag) {
				this.parent.testInfoThread.lastInterruptTime = 0;
			}
		}

	}

}
