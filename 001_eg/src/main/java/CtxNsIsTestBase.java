/*
 * Collects HDX and ICA statistics from a remote Nitro API and publishes them into static
 * hashtables keyed by reportingName, where subclasses read them. The constructor reads the
 * credentials, the ssl flag and a timeout setting. It also gives each reportingName shared lock
 * objects, so instances with the same name act as one collector. collectMetrics runs setMetrics at
 * most about once per measurePeriod. setMetrics logs in through CtxNsIsConnectionThread, waits for
 * it with checkForTimeout, then runs the set* queries in a fixed order. setNetScalerVersion must
 * run first because its result sets isNS11AndAbove, which scales bandwidth and decides whether
 * setIcaDeviceActive runs.
 */
import com.citrix.insight.nitro.resource.config.af.hdx_desktop;
import com.citrix.insight.nitro.resource.config.af.hdx_desktop_session;
import com.citrix.insight.nitro.resource.config.af.ica_app;
import com.citrix.insight.nitro.resource.config.af.ica_channel;
import com.citrix.insight.nitro.resource.config.af.ica_client_user_agent;
import com.citrix.insight.nitro.resource.config.af.ica_device;
import com.citrix.insight.nitro.resource.config.af.ica_device_active;
import com.citrix.insight.nitro.resource.config.af.ica_session;
import com.citrix.insight.nitro.resource.config.af.ica_user;
import com.citrix.insight.nitro.resource.config.af.ssl_vpn_license;
import com.citrix.insight.nitro.resource.config.mps.managed_device;
import com.citrix.insight.nitro.service.nitro_service;
import com.citrix.insight.nitro.service.options;
import com.eg.IniFile;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

/**
 * Several instances can share one reportingName. All per-name state therefore lives in static
 * hashtables, and the instance fields are reloaded from them before each use.
 */
public class CtxNsIsTestBase extends GenericTest
{
	/**
	 * Stays empty unless the Insight_username parameter holds non-blank text. It is passed
	 * unchanged to the connection thread.
	 */
	private String insightUsername = "";
	private String insightPassword = "";
	/**
	 * Switched to "https" in the constructor when the ssl parameter is Yes or True. It is passed
	 * to the connection thread to choose the scheme.
	 */
	private String protocol = "http";

	/**
	 * Holds the last collection time in milliseconds for each reportingName. Because the time is
	 * shared here, every instance with that name follows one throttle instead of keeping its own.
	 */
	private static java.util.Hashtable lastTimeHash = new java.util.Hashtable();
	/**
	 * Maps reportingName to the first String object created for it. The identity of that object,
	 * not its text, is what lockstr synchronizes on, so all instances with the same name share one
	 * monitor.
	 */
	private static java.util.Hashtable syncStringHash = new java.util.Hashtable();
	/**
	 * Maps reportingName to a distinct "CitrixNetScalerHDXInSight_<n>" string. The constructor
	 * copies it into nsSynch, and collectMetrics locks on it.
	 */
	private static java.util.Hashtable vmHash = new java.util.Hashtable();

	/**
	 * A single JVM-wide monitor. It guards first-time creation of the syncStringHash and vmHash
	 * entries and the nsCount increment, so two constructors for a new name cannot both create
	 * entries.
	 */
	private static String globalSynch = new String("hdx_insight");
	/**
	 * This initial value is replaced in the constructor by the per-name string from vmHash. The
	 * replacement is what makes collectMetrics exclusive per reportingName.
	 */
	private String nsSynch = new String("CitrixNetScalerHDXInSight");
	public String lockstr = new String("NS_HDX_INSIGHT");

	/**
	 * Appended to the lock strings to keep them distinct. For example, the first new name gets
	 * suffix 0 and the second gets suffix 1. It is only changed under globalSynch.
	 */
	private static int nsCount = 0;

	/**
	 * The instance copy of this name's last collection time. It is reloaded from lastTimeHash
	 * before every comparison, because another instance may have collected in the meantime.
	 */
	private long lastTime = 0L;
	private boolean isDataCollected = false;

	// timeout in second
	private static long NITRO_API_TIMEOUT = 240L;
	/**
	 * The time window sent with every query through options.set_duration.
	 */
	private static String duration = "last_5_min";
	/**
	 * The page size requested from each query that sets one. Rows beyond one page are not
	 * requested.
	 */
	private static int pageSize = 25000;

	private boolean isSsl = false;
	/**
	 * Static, so installSSL runs once per JVM once it succeeds. It stays false after a failed
	 * attempt, and the next ssl-enabled constructor tries again.
	 */
	private static boolean isSslDone = false;
	private static String sslSynch = new String("hdxSslSynch");

	// Hash for Metrics
	protected static java.util.Hashtable sslVpnLicenseHash = new java.util.Hashtable();

	/**
	 * For each reportingName, holds a Hashtable from device name to [name, ip, userCount,
	 * appLaunchCount]. Missing counts become -5 and a blank ip becomes "-".
	 */
	protected static java.util.Hashtable icaDeviceHash = new java.util.Hashtable();
	/**
	 * For each reportingName, holds device name to [name, ip, activeSessionCount, activeAppCount,
	 * activeDesktopCount], with the same -5 and "-" substitutions.
	 */
	protected static java.util.Hashtable icaDeviceActiveHash = new java.util.Hashtable();

	/**
	 * For each reportingName, holds desktop username to a list of nine metrics.
	 * hdxDesktopSessionHash holds the same username mapped to a list of per-session metric lists.
	 */
	protected static java.util.Hashtable hdxDesktopHash = new java.util.Hashtable();
	protected static java.util.Hashtable hdxDesktopSessionHash = new java.util.Hashtable();

	/**
	 * For each reportingName, holds app name to [name, launchCount, uniqueUserCount,
	 * launchDuration]. Null or negative numbers become -5.
	 */
	protected static java.util.Hashtable icaAppHash = new java.util.Hashtable();

	/**
	 * For each reportingName, holds ICA user name to a metric list that also carries a
	 * comma-joined list of the apps that user launched. icaSessionHash maps the same user to that
	 * user's session metric lists.
	 */
	protected static java.util.Hashtable icaUserHash = new java.util.Hashtable();
	protected static java.util.Hashtable icaSessionHash = new java.util.Hashtable();

	/**
	 * Maps user name to the connection IDs of that user's sessions. icaSessionIDAndUserMapHash on
	 * the next line is the inverse, connection ID to user name.
	 */
	protected static java.util.Hashtable icaUserAndSessionIDMapHash = new java.util.Hashtable();
	protected static java.util.Hashtable icaSessionIDAndUserMapHash = new java.util.Hashtable();
	
	/**
	 * For each reportingName, holds user agent name to [count, bandwidth, totalBytes]. The name
	 * itself is only the key and is not part of the list.
	 */
	protected static java.util.Hashtable icaUserAgentHash = new java.util.Hashtable();

	/**
	 * For each reportingName, holds channel name to [channelCount, bandwidth, totalBytes], the
	 * same shape as icaUserAgentHash.
	 */
	protected static java.util.Hashtable icaChannelHash = new java.util.Hashtable();
	
	/**
	 * For each reportingName, holds a Boolean that is true when at least one managed device
	 * reports a version without "ns10." or "ns9.". setMetrics copies it into isNS11AndAbove.
	 */
	public static java.util.Hashtable netScalerVersionHash = new java.util.Hashtable();
	
	/**
	 * Defaults to true, so bandwidth is scaled and active-device data is queried until a version
	 * check stores false. If a later version check writes nothing, the value from the previous run
	 * is kept.
	 */
	public boolean isNS11AndAbove = true;
	
	/**
	 * Builds the shared per-name locks, reads the parameters and the timeout setting. The order
	 * matters: lockstr must be resolved before the parameter block that synchronizes on it.
	 */
	public CtxNsIsTestBase(final String[] parameters)
	{
		super(parameters);

		needAgentlessDD = true;
		fixedTestPeriod = true;

		synchronized (globalSynch)
		{
			// Only the first instance created for a reportingName enters this branch. Later
			// instances reuse the strings created here.
			if ((String) syncStringHash.get(reportingName) == null)
			{
				// Creating a new String gives an object that is distinct from the reportingName
				// instance and from any interned literal. Synchronizing on it therefore cannot
				// collide with unrelated locks on equal text.
				String str  = new String(reportingName);
				syncStringHash.put(reportingName, str);
				
				String tmpstr = new String("CitrixNetScalerHDXInSight_" + nsCount );
				nsCount++;
				
				vmHash.put(reportingName, tmpstr);
				// Stores this instance's lastTime, which is still 0, so the first collectMetrics
				// for a new name sees a very large difference and collects at once.
				setLastExecutionTime();
			}

			lockstr = (String) syncStringHash.get(reportingName);
		}

		synchronized (lockstr)
		{
			String username = getValueForParam("Insight_username"); //$NON-NLS-1$
			// A missing or whitespace-only value leaves the default empty string. Other values are
			// trimmed, so " admin " becomes "admin".
			if ((username != null) && (username.trim().length() > 0)) insightUsername = username.trim();

			String password = getValueForParam("Insight_password"); //$NON-NLS-1$
			if ((password != null) && (password.trim().length() > 0)) insightPassword = password.trim();

			String sslInfo = getValueForParam("ssl"); //$NON-NLS-1$
			// A blank value leaves isSsl at false. "yes" or "TRUE" in any case enables it, and any
			// other text such as "no" or "1" disables it.
			if ((sslInfo != null) && (sslInfo.trim().length() > 0))
			{
				if (sslInfo.trim().equalsIgnoreCase("Yes") || sslInfo.trim().equalsIgnoreCase("True"))
				{
					isSsl = true;
				}
				else
				{
					isSsl = false;
				}
			}

			if (isSsl)
			{
				protocol = "https";

				// isSslDone is static, so only the first ssl-enabled constructor in the JVM
				// installs the provider. Later constructors skip the call.
				if (!isSslDone)
				{
					installSSL();
				}
			}

		}

		// Writes this instance's lastTime, still 0, over any time stored for the name. The next
		// collectMetrics for this reportingName therefore collects immediately.
		setLastExecutionTime();

		// Takes the per-name string created above. collectMetrics locks on it, so only one
		// instance per reportingName collects at a time.
		nsSynch = (String) vmHash.get(reportingName);

		// netscaler insight timeout
		String timeOutTime = null;

		IniFile props = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini", false); //$NON-NLS-1$

		// Reads the optional Netscaler_Insight_Timeout value in seconds from the AGENT_SETTINGS
		// section of eg_tests.ini.
		timeOutTime = props.getValue("AGENT_SETTINGS", "Netscaler_Insight_Timeout"); //$NON-NLS-1$

		if ((timeOutTime != null) && (timeOutTime.trim().length() > 0))
		{
			try
			{
				// NITRO_API_TIMEOUT is static, so the value read by the most recent constructor
				// applies to every instance. For example, "120" makes checkForTimeout wait up to
				// 120000 ms.
				NITRO_API_TIMEOUT = Long.parseLong(timeOutTime.trim());
			}
			catch (Exception ne)
			{
				// A non-numeric value such as "2m" falls back to 240 seconds and is logged.
				NITRO_API_TIMEOUT = 240L;
				logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			}
		}
	}

	/**
	 * Collects at most once per throttle window for each reportingName. Another instance that
	 * enters while a collection runs waits on nsSynch, then finds the new time and skips.
	 */
	protected void collectMetrics()
	{
		synchronized (nsSynch)
		{
			// Loads the time stored by whichever instance collected last, so the interval is
			// measured across all instances sharing the name.
			getLastExectionTime();
			long diff = System.currentTimeMillis() - lastTime;

			isDataCollected = false;

			// Allows collection slightly before a full period. For example, if measurePeriod is
			// 300000, any difference of 270000 or more collects, so a run arriving after 280000
			// still proceeds.
			if (diff >= (0.9 * measurePeriod))
			{
				isDataCollected = true;
				// The time is recorded before setMetrics starts. An instance waiting on nsSynch
				// then sees a small difference and does not repeat the collection.
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			}

			if (isDataCollected)
			{
				System.out.println("[CtxNsIsTestBase] Data collection starting at " + new java.util.Date() + " for " + reportingName);
				setMetrics();
				System.out.println("[CtxNsIsTestBase] Data collection ended at " + new java.util.Date() + " for " + reportingName);
				setLastExecutionTime();
			}
		}
	}

	/**
	 * Connects, waits, runs each query and logs out. Each set* method catches its own exceptions,
	 * so one failing query leaves that metric's previous entry in place while the remaining
	 * queries still run.
	 */
	private void setMetrics()
	{
		nitro_service ns_session = null;
		try
		{
			// Built with the target host, scheme and credentials. This method then reads only its
			// done flag and its ns_session field.
			CtxNsIsConnectionThread jt = new CtxNsIsConnectionThread(targetHost, protocol, insightUsername, insightPassword);

			// checkForTimeout returns false after it has interrupted and stopped the thread. Every
			// per-name entry is then replaced with an empty container, so readers do not keep
			// reporting the previous collection.
			if (!checkForTimeout(jt))
			{
				// timeout happened
				clearMetrics();
				if (ns_session != null) ns_session.logout();
				return;
			}

			if (!jt.done)
			{
				clearMetrics();
				if (ns_session != null) ns_session.logout();
				return;
			}

			// The logged-in session is shared by every query below and is logged out only after
			// all of them finish.
			ns_session = jt.ns_session;

			// netscaler version
			setNetScalerVersion(ns_session);
			
			// The entry can be missing if the version query found no devices or failed on the
			// first run. isNS11AndAbove then keeps its current value.
			if(netScalerVersionHash.containsKey(reportingName))
			{
			  isNS11AndAbove = ((Boolean) netScalerVersionHash.get(reportingName)).booleanValue();
			}

			// SSL VPN License Stats
			setSslVpnLicenseStats(ns_session);

			// ICA Devices
			setIcaDevices(ns_session);
			
			// ICA Active Devices
			if(isNS11AndAbove)
			   setIcaDeviceActive(ns_session);
			
			// HDX Desktops & HDX Sessions for given HDX desktop.
			setHDXDesktops(ns_session);

			// ICA Applications
			setICAApplications(ns_session);

			// ICA Users & ICA Sessions for given ICA User.
			setIcaUser(ns_session);

			// User Agents
			setUserAgents(ns_session);

			// ICA Channels
			setICAChannels(ns_session);

			// Reached only when every set* call returned. Each set* call handles its own errors,
			// so this path is taken even when individual queries failed.
			ns_session.logout();
		}
		catch (Exception e)
		{
			// Logout errors are ignored here so that the original exception is the one logged
			// below.
			try
			{
				if (ns_session != null)
				{
					ns_session.logout();
				}
			}
			catch (Exception ce)
			{
			}

			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}

	}

	/**
	 * Replaces every metric entry for this reportingName with an empty container.
	 * netScalerVersionHash is not touched, so the version flag survives a failed connection.
	 */
	private void clearMetrics()
	{
		sslVpnLicenseHash.put(reportingName, new ArrayList());
		icaDeviceHash.put(reportingName, new Hashtable());
		icaDeviceActiveHash.put(reportingName, new Hashtable());
		hdxDesktopHash.put(reportingName, new Hashtable());
		hdxDesktopSessionHash.put(reportingName, new Hashtable());
		icaAppHash.put(reportingName, new Hashtable());
		icaUserAgentHash.put(reportingName, new Hashtable());
		icaChannelHash.put(reportingName, new Hashtable());
		icaUserHash.put(reportingName, new Hashtable());
		icaSessionHash.put(reportingName, new Hashtable());
		icaUserAndSessionIDMapHash.put(reportingName, new Hashtable());
		icaSessionIDAndUserMapHash.put(reportingName, new Hashtable());
	}

	/**
	 * Publishes this instance's lastTime as the shared time for its reportingName.
	 */
	private void setLastExecutionTime()
	{
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	private void getLastExectionTime()
	{
		// With no stored entry, lastTime keeps its current value, which is 0 for a new instance.
		Long l = (Long) lastTimeHash.get(reportingName);
		
		
		if (l != null)
		{
			lastTime = l.longValue();
		}

	}
    /**
     * Checks the versions of the managed NetScaler devices and stores true
     * when any device runs a version other than the 9.x / 10.x series, otherwise false.
     * @param ns_session
     */
	private void setNetScalerVersion(nitro_service ns_session)
	{
		try
		{
			// Devices are split by a substring test on the lowercased version. For example,
			// "NS10.5: Build 55" contains "ns10." and goes into the first list, while "NS11.0:
			// Build 62" goes into the second.
			ArrayList allVersionNS10andb9 = new ArrayList();
			ArrayList allVersionNScurrent = new ArrayList();
			
			
			
			
			
			managed_device[] resources = managed_device.get(ns_session);
			
			// With no devices, nothing is written, so the previous flag for this reportingName
			// stays in effect.
			if(resources == null || resources.length == 0)
				return ;
			
			int len = resources.length;
			
			
			for(int index = 0 ; index < len ;index++)
			{
			  managed_device d = resources[index];
			  
			  // A device with a null version throws here. The catch then logs the error and leaves
			  // the stored flag unchanged.
			  String ver = d.get_version();
			  
			  ver = ver.toLowerCase();
			  
			  if(ver.indexOf("ns10.") > -1 || ver.indexOf("ns9.") > -1)
			  {
				  allVersionNS10andb9.add(ver);
			  }
			  else
			  {
				  allVersionNScurrent.add(ver);
			  }	  
			}
			
			boolean isCurrentNS = false;
			
			
			// Only the size of the second list decides the flag, so one non-9/10 device is enough.
			// For example, versions [ns10.5, ns11.0] give true, and [ns9.3, ns10.1] give false.
			if(allVersionNScurrent.size() > 0)
			{
				isCurrentNS = true;
			}
			netScalerVersionHash.put(reportingName,new Boolean(isCurrentNS));
			
			 
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setNetScalerVersion method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
		
	}


	/**
	 * Fetches a summarized license record and stores [totalLicense, licenseInUse] for this
	 * reportingName. An empty result stores an empty list.
	 */
	private void setSslVpnLicenseStats(nitro_service ns_session)
	{
		try
		{
			options opt = new options();
			opt.set_duration(duration);
			// Requests a summary for the duration window rather than a series of values.
			opt.set_duration_summary(1);

			ssl_vpn_license[] sslDetails = ssl_vpn_license.get_with_options(ns_session, opt);
			if (sslDetails == null || sslDetails.length == 0)
			{
				sslVpnLicenseHash.put(reportingName, new ArrayList());
				return;
			}

			int len = sslDetails.length;

			ssl_vpn_license sslLicense = null;
			Integer totalLicense = null;
			Integer licenseInUse = null;

			// When several records come back, each non-null record overwrites the previous values,
			// so the last non-null record is the one reported.
			for (int i = 0; i < len; i++)
			{
				sslLicense = sslDetails[i];

				if (sslLicense != null)
				{
					totalLicense = sslLicense.get_total_license();
					licenseInUse = sslLicense.get_license_in_use();
				}
			}// end of for loop

			// A value still missing after the loop, including the case where every record was
			// null, is stored as -5.
			if (totalLicense == null) totalLicense = new Integer(-5);
			if (licenseInUse == null) licenseInUse = new Integer(-5);

			ArrayList metrics = new ArrayList();
			metrics.add(totalLicense);
			metrics.add(licenseInUse);

			sslVpnLicenseHash.put(reportingName, metrics);
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setSslVpnLicenseStats method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
	}


	/**
	 * Fetches per-device user and launch counts and publishes them keyed by device name. A later
	 * record with the same name replaces the earlier one.
	 */
	private void setIcaDevices(nitro_service ns_session)
	{
		try
		{
			options opt = new options();
			// Sets the query type to "user_count" and asks for a duration summary.
			opt.set_type("user_count");
			opt.set_duration(duration);
			opt.set_pagesize(pageSize);
			opt.set_duration_summary(1);

			ica_device[] icaDetails = ica_device.get_with_options(ns_session, opt);

			if (icaDetails == null || icaDetails.length == 0)
			{
				icaDeviceHash.put(reportingName, new Hashtable());
				return;
			}

			int len = icaDetails.length;

			ica_device icaDevice = null;

			String name = null;
			String ipAddress = null;
			Integer userCount = null;
			Integer appLaunchCount = null;

			// This local Hashtable shadows the static field of the same name. The class-qualified
			// reference at the end is needed to reach the static field.
			Hashtable icaDeviceHash = new Hashtable();

			for (int i = 0; i < len; i++)
			{
				icaDevice = icaDetails[i];

				if (icaDevice != null)
				{
					name = icaDevice.get_name();

					// Records with a null or blank name are dropped, since the name is the table
					// key.
					if (name == null || name.trim().length() == 0) continue;

					ipAddress = icaDevice.get_ip_address();
					userCount = icaDevice.get_user_count();
					appLaunchCount = icaDevice.get_app_launch_count();

					if (ipAddress == null || ipAddress.trim().length() == 0) ipAddress = "-";
					if (userCount == null) userCount = new Integer(-5);
					if (appLaunchCount == null) appLaunchCount = new Integer(-5);

					ArrayList metrics = new ArrayList();
					metrics.add(name);
					metrics.add(ipAddress);
					metrics.add(userCount);
					metrics.add(appLaunchCount);

					icaDeviceHash.put(name, metrics);
				}

			}// end of for loop
			
			CtxNsIsTestBase.icaDeviceHash.put(reportingName, icaDeviceHash);
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setIcaDevices method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
	}

	/**
	 * Fetches active session, app and desktop counts per device. The query asks for results sorted
	 * by active_session_count in descending order. Unlike the other device query, no page size is
	 * set.
	 */
	private void setIcaDeviceActive(nitro_service ns_session)
	{
		try
		{
			options opt = new options();
			opt.set_asc(false);
			opt.set_order_by("active_session_count");
			opt.set_duration(duration);

			ica_device_active[] icaDeviceStatusDetails = ica_device_active.get_with_options(ns_session, opt);

			if (icaDeviceStatusDetails == null || icaDeviceStatusDetails.length == 0)
			{
				icaDeviceActiveHash.put(reportingName, new Hashtable());
				return;
			}

			int len = icaDeviceStatusDetails.length;

			ica_device_active icaDevice = null;

			String name = null;
			String ipAddress = null;
			Integer activeSessionCount = null;
			Integer activeAppCount = null;
			Integer activeDesktopCount = null;

			Hashtable icaActiveDeviceHash = new Hashtable();

			for (int i = 0; i < len; i++)
			{
				icaDevice = icaDeviceStatusDetails[i];

				if (icaDevice != null)
				{
					name = icaDevice.get_name();

					// Unnamed records are skipped. A null count becomes -5 and a blank ip becomes
					// "-", as in setIcaDevices.
					if (name == null || name.trim().length() == 0) continue;

					ipAddress = icaDevice.get_ip_address();
					activeSessionCount = icaDevice.get_active_session_count();
					activeAppCount = icaDevice.get_active_app_count();
					activeDesktopCount = icaDevice.get_active_desktop_count();

					if (ipAddress == null || ipAddress.trim().length() == 0) ipAddress = "-";

					if (activeSessionCount == null) activeSessionCount = new Integer(-5);
					if (activeAppCount == null) activeAppCount = new Integer(-5);
					if (activeDesktopCount == null) activeDesktopCount = new Integer(-5);

					ArrayList metrics = new ArrayList();
					metrics.add(name);
					metrics.add(ipAddress);
					metrics.add(activeSessionCount);
					metrics.add(activeAppCount);
					metrics.add(activeDesktopCount);

					icaActiveDeviceHash.put(name, metrics);
				}

			}// end of for loop

			icaDeviceActiveHash.put(reportingName, icaActiveDeviceHash);
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setIcaDeviceActive method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
	}

	/**
	 * Fetches per-user desktop metrics, then runs one detail query per user to collect that user's
	 * sessions. The two tables are published together only after every user is processed.
	 */
	private void setHDXDesktops(nitro_service ns_session)
	{
		try
		{
			options opt = new options();
			opt.set_duration(duration);
			opt.set_pagesize(pageSize);

			hdx_desktop[] hdxDetails = hdx_desktop.get_with_options(ns_session, opt);

			if (hdxDetails == null || hdxDetails.length == 0)
			{
				hdxDesktopHash.put(reportingName, new Hashtable());
				hdxDesktopSessionHash.put(reportingName, new Hashtable());
				return;
			}

			int len = hdxDetails.length;

			Hashtable allHDXDesktopMetrics = new Hashtable();
			Hashtable allHDXDesktopSessions = new Hashtable();

			hdx_desktop hdxDesktop = null;

			String username = null;
			Integer desktopCount = null;
			Double bandwidth = null;
			Double iCARTT = null;
			Double clientLatency = null;
			Double serverLatency = null;
			Integer clientSRTT = null;
			Integer serverSRTT = null;
			Double sessionDuration = null;

			for (int i = 0; i < len; i++)
			{
				hdxDesktop = hdxDetails[i];

				if (hdxDesktop != null)
				{
					username = hdxDesktop.get_username();
					// Only a null username is skipped here. An empty username is kept and becomes
					// a key, unlike the blank-name checks in the other queries.
					if (username == null) continue;

					desktopCount = hdxDesktop.get_desktop_count();
					bandwidth = hdxDesktop.get_bandwidth();
					// On 11.x-style devices, positive bandwidth is multiplied by 8. For example,
					// 125.0 becomes 1000.0. Null, zero and negative values are left unchanged.
					if (isNS11AndAbove && bandwidth != null && bandwidth.doubleValue() > 0.0)
					{
						// normal Bandwidth * 8
						bandwidth = new Double(bandwidth.doubleValue() * 8);
					}
					iCARTT = hdxDesktop.get_ica_rtt();
					clientLatency = hdxDesktop.get_client_latency();
					serverLatency = hdxDesktop.get_server_latency();
					clientSRTT = hdxDesktop.get_client_srtt();
					serverSRTT = hdxDesktop.get_server_srtt();
					sessionDuration = hdxDesktop.get_session_duration();

					ArrayList metrics = new ArrayList();
					metrics.add(username);
					metrics.add(desktopCount);
					metrics.add(bandwidth);
					metrics.add(iCARTT);
					metrics.add(clientLatency);
					metrics.add(serverLatency);
					metrics.add(clientSRTT);
					metrics.add(serverSRTT);
					metrics.add(sessionDuration);

					// The desktop entry is stored before its sessions are queried. A user whose
					// session query returns nothing therefore has desktop metrics but no session
					// entry.
					allHDXDesktopMetrics.put(username, metrics);

					// For each HDX desktop get the HDX sessions
					String filter = "hdx_desktop_username:" + username;

					opt = new options();
					opt.set_duration(duration);
					opt.set_pagesize(pageSize);
					opt.set_filter(filter);
					opt.set_detailview(true);

					hdx_desktop_session[] hdxSessionDetails = hdx_desktop_session.get_with_options(ns_session, opt);

					if (hdxSessionDetails == null || hdxSessionDetails.length == 0) continue;
					int sessLen = hdxSessionDetails.length;

					hdx_desktop_session curSession = null;

					ArrayList userSessions = new ArrayList();
					ArrayList hdxSesssion = null;

					String id = null;
					String machine = null;
					Double usrSessionBandwidth = null;
					Double usrSessionClientLatency = null;
					Double usrSessionServerLatency = null;
					Integer usrSessionClientNSDelay = null;
					Integer usrSessionServerNSDelay = null;
					Integer usrSessionClientHostDelay = null;
					Double usrSessionICARTT = null;
					Integer usrSessionClientSRTT = null;
					Integer usrSessionServerSRTT = null;
					Integer clientSideZeroWin = null;
					Integer serverSdeZeroWin = null;
					Integer clientSdeAvgRTO = null;
					Integer serverSdeAvgRTO = null;
					Double usrSessionDuration = null;

					String usrSessionServerIpAddress = null;
					String usrSessionClientIpAddress = null;
					String usrSessionDeviceIpAddress = null;
					Integer usrSessionClientPktRetransmits = null;
					Integer usrSessionServerPktRetransmits = null;

					Integer clientSideCongestionWnd = null;
					Integer serverSideCongestionWnd = null;
					Integer clientSideL7Latency = null;
					Integer serverSideL7Latency = null;
					String usrSessionClientType = null;
					String usrSessionClientVersion = null;
					String usrSessionState = null;
					Integer usrSessionEUEM = null;
					Integer usrSessionHDXMSI = null;
					Integer usrSessionSRReconnectCount = null;
					Integer usrSessionACR = null;
					String usrSessionType = null;
					String usrSessionCountry = null;
					String usrSessionRegion = null;
					String usrSessionCity = null;
					Double usrSessionLatitude = null;
					Double usrSessionLongitude = null;
					Double usrSessionTotalBytes = null;

					for (int j = 0; j < sessLen; j++)
					{
						curSession = hdxSessionDetails[j];
						if (curSession == null) continue;

						// HDX Desktop Session information
						id = curSession.get_id();
						// Sessions without a usable id are dropped.
						if (id == null || id.trim().length() == 0) continue;

						machine = curSession.get_vdi_image_name();
						usrSessionBandwidth = curSession.get_bandwidth();
						
						if (isNS11AndAbove && usrSessionBandwidth != null && usrSessionBandwidth.doubleValue() > 0.0)
						{
							// normal Bandwidth * 8
							usrSessionBandwidth = new Double(usrSessionBandwidth.doubleValue() * 8);
						}
						
						usrSessionClientLatency = curSession.get_client_latency();
						usrSessionServerLatency = curSession.get_server_latency();
						usrSessionClientNSDelay = curSession.get_client_side_ns_delay();
						usrSessionServerNSDelay = curSession.get_server_side_ns_delay();
						usrSessionClientHostDelay = curSession.get_host_delay();
						usrSessionICARTT = curSession.get_ica_rtt();
						usrSessionClientSRTT = curSession.get_client_srtt();
						usrSessionServerSRTT = curSession.get_server_srtt();
						clientSideZeroWin = curSession.get_clientside_0_win();
						serverSdeZeroWin = curSession.get_serverside_0_win();
						clientSdeAvgRTO = curSession.get_clientside_rto();
						serverSdeAvgRTO = curSession.get_serverside_rto();
						usrSessionDuration = curSession.get_session_duration();

						usrSessionServerIpAddress = curSession.get_server_ip_address();
						usrSessionClientIpAddress = curSession.get_client_ip_address();
						usrSessionDeviceIpAddress = curSession.get_ica_device_ip_address();
						usrSessionClientPktRetransmits = curSession.get_clientside_packet_retransmits();
						usrSessionServerPktRetransmits = curSession.get_serverside_packet_retransmits();

						clientSideCongestionWnd = curSession.get_clientside_cb();
						serverSideCongestionWnd = curSession.get_serverside_cb();
						clientSideL7Latency = curSession.get_l7_clientside_latency();
						serverSideL7Latency = curSession.get_l7_serverside_latency();
						usrSessionClientType = curSession.get_client_type();
						usrSessionClientVersion = curSession.get_client_version();
						usrSessionState = curSession.get_state();
						usrSessionEUEM = curSession.get_euem();
						usrSessionHDXMSI = curSession.get_is_msi();
						usrSessionSRReconnectCount = curSession.get_sr_reconnect_count();
						usrSessionACR = curSession.get_acr_count();
						usrSessionType = curSession.get_user_type();
						usrSessionCountry = curSession.get_country();
						usrSessionRegion = curSession.get_region();
						usrSessionCity = curSession.get_city();
						usrSessionLatitude = curSession.get_latitude();
						usrSessionLongitude = curSession.get_longitude();
						usrSessionTotalBytes = curSession.get_total_bytes();

						// The position of each value in this list is what readers rely on, so
						// adding or reordering fields shifts every later index.
						hdxSesssion = new ArrayList();
						hdxSesssion.add(id);
						hdxSesssion.add(machine);
						hdxSesssion.add(usrSessionBandwidth);
						hdxSesssion.add(usrSessionClientLatency);
						hdxSesssion.add(usrSessionServerLatency);
						hdxSesssion.add(usrSessionClientNSDelay);
						hdxSesssion.add(usrSessionServerNSDelay);
						hdxSesssion.add(usrSessionClientHostDelay);
						hdxSesssion.add(usrSessionICARTT);
						hdxSesssion.add(usrSessionClientSRTT);
						hdxSesssion.add(usrSessionServerSRTT);
						hdxSesssion.add(clientSideZeroWin);
						hdxSesssion.add(serverSdeZeroWin);
						hdxSesssion.add(clientSdeAvgRTO);
						hdxSesssion.add(serverSdeAvgRTO);
						hdxSesssion.add(usrSessionDuration);

						hdxSesssion.add(usrSessionServerIpAddress);
						hdxSesssion.add(usrSessionClientIpAddress);
						hdxSesssion.add(usrSessionDeviceIpAddress);
						hdxSesssion.add(usrSessionClientPktRetransmits);

						hdxSesssion.add(usrSessionServerPktRetransmits);
						hdxSesssion.add(clientSideCongestionWnd);
						hdxSesssion.add(serverSideCongestionWnd);
						hdxSesssion.add(clientSideL7Latency);
						hdxSesssion.add(serverSideL7Latency);
						hdxSesssion.add(usrSessionClientType);
						hdxSesssion.add(usrSessionClientVersion);
						hdxSesssion.add(usrSessionState);
						hdxSesssion.add(usrSessionEUEM);
						hdxSesssion.add(usrSessionHDXMSI);
						hdxSesssion.add(usrSessionSRReconnectCount);
						hdxSesssion.add(usrSessionACR);
						hdxSesssion.add(usrSessionType);
						hdxSesssion.add(usrSessionCountry);
						hdxSesssion.add(usrSessionRegion);
						hdxSesssion.add(usrSessionCity);
						hdxSesssion.add(usrSessionLatitude);
						hdxSesssion.add(usrSessionLongitude);
						hdxSesssion.add(usrSessionTotalBytes);

						userSessions.add(hdxSesssion);
					}// end of inner for loop

					// Stored even when every session was skipped. The user then maps to an empty
					// list.
					allHDXDesktopSessions.put(username, userSessions);

				}
			} // end of outer for loop

			// If any query throws partway through the loop, neither table is replaced, and both
			// keep the previous collection.
			hdxDesktopHash.put(reportingName, allHDXDesktopMetrics);
			hdxDesktopSessionHash.put(reportingName, allHDXDesktopSessions);
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setHDXDesktops method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
	}

	/**
	 * Fetches application launch counts, unique user counts and launch durations keyed by app
	 * name.
	 */
	private void setICAApplications(nitro_service ns_session)
	{
		try
		{
			options opt = new options();
			opt.set_duration(duration);
			opt.set_pagesize(pageSize);

			ica_app[] icaAppDetails = ica_app.get_with_options(ns_session, opt);

			if (icaAppDetails == null || icaAppDetails.length == 0)
			{
				icaAppHash.put(reportingName, new Hashtable());
				return;
			}

			int len = icaAppDetails.length;

			ica_app icaApp = null;

			String name = null;

			Double appLaunchCount = null;
			Integer uniqueUserCount = null;
			Double launchDuration = null;

			Hashtable newIcaAppHash = new Hashtable();

			for (int i = 0; i < len; i++)
			{
				icaApp = icaAppDetails[i];

				if (icaApp != null)
				{
					name = icaApp.get_name();

					if (name == null || name.trim().length() == 0) continue;

					appLaunchCount = icaApp.get_app_launch_count();
					uniqueUserCount = icaApp.get_user_count();
					launchDuration = icaApp.get_launch_duration();

					// Negative and null values are treated alike. For example, -1.0 launches and a
					// null duration both become -5.0.
					if (appLaunchCount == null || appLaunchCount.doubleValue() < 0) appLaunchCount = new Double(-5.0);
					if (uniqueUserCount == null || uniqueUserCount.doubleValue() < 0) uniqueUserCount = new Integer(-5);
					if (launchDuration == null || launchDuration.doubleValue() < 0) launchDuration = new Double(-5.0);

					ArrayList metrics = new ArrayList();
					metrics.add(name);
					metrics.add(appLaunchCount);
					metrics.add(uniqueUserCount);
					metrics.add(launchDuration);

					newIcaAppHash.put(name, metrics);
				}

			}// end of for loop

			icaAppHash.put(reportingName, newIcaAppHash);
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setICAApplications method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
	}

	/**
	 * Fetches per-user ICA metrics. For each user it then queries launched apps when there were
	 * launches, and always queries sessions. The four user and session tables are published
	 * together at the end.
	 */
	private void setIcaUser(nitro_service ns_session)
	{
		try
		{
			options opt = new options();
			opt.set_duration(duration);
			opt.set_pagesize(pageSize);
			opt.set_detailview(true);

			ica_user[] icaUserDetails = ica_user.get_with_options(ns_session, opt);

			if (icaUserDetails == null || icaUserDetails.length == 0)
			{
				icaUserHash.put(reportingName, new Hashtable());
				icaSessionHash.put(reportingName, new Hashtable());
				icaUserAndSessionIDMapHash.put(reportingName, new Hashtable());
				icaSessionIDAndUserMapHash.put(reportingName, new Hashtable());
				return;
			}

			int len = icaUserDetails.length;

			ica_user icaUser = null;

			String userName = null;
			Double userAppLaunches = null;
			Double userBandwidth = null;
			Double userICARTT = null;
			Double userClientLatency = null;
			Double userServerLatency = null;
			Integer userClientSRTT = null;
			Integer userServerSRTT = null;
			Double userClientJitter = null;
			Double userServerJitter = null;
			Integer userActiveAppCount = null;
			Integer userActiveDesktopCount = null;
			Double userTotalBytes = null;

			Hashtable allICAUserMetrics = new Hashtable();
			Hashtable allICASessions = new Hashtable();
			
			Hashtable allICAUsers = new Hashtable();
			Hashtable allICASessionIDs = new Hashtable();

			for (int i = 0; i < len; i++)
			{
				icaUser = icaUserDetails[i];

				if (icaUser != null)
				{
					userName = icaUser.get_name();

					if (userName == null || userName.trim().length() == 0) continue;

					// User Information
					userAppLaunches = icaUser.get_app_launch_count();
					userBandwidth = icaUser.get_bandwidth();
					// Uses the same ×8 scaling as the desktop path. For example, 50.0 becomes
					// 400.0 when isNS11AndAbove is true.
					if (isNS11AndAbove && userBandwidth != null && userBandwidth > 0)
					{
						// normal Bandwidth * 8
						userBandwidth = new Double(userBandwidth.doubleValue() * 8);
					}

					userICARTT = icaUser.get_ica_rtt();
					userClientLatency = icaUser.get_client_latency();
					userServerLatency = icaUser.get_server_latency();
					userClientSRTT = icaUser.get_client_srtt();
					userServerSRTT = icaUser.get_server_srtt();
					userClientJitter = icaUser.get_client_jitter();
					userServerJitter = icaUser.get_server_jitter();

					userActiveAppCount = icaUser.get_active_app_count();
					userActiveDesktopCount = icaUser.get_active_desktop_count();
					userTotalBytes = icaUser.get_total_bytes();

					// Query to get the list of applications launched by the user
					String filter = "ica_user_name:" + userName; //$NON-NLS-1$

					String userAppNames = "";
					// The app query runs only when the user has a positive launch count, which
					// saves one request per idle user.
					if (userAppLaunches != null && userAppLaunches > 0)
					{
						opt = new options();
						opt.set_duration(duration);
						opt.set_pagesize(pageSize);
						opt.set_filter(filter);
						opt.set_detailview(true);

						ica_app[] usrAppDetails = ica_app.get_with_options(ns_session, opt);

						if (usrAppDetails != null)
						{
							// parse and get the ica apps launched by the user;
							int usrAppLen = usrAppDetails.length;
							ica_app usrAppEntry = null;
							String appName = null;
							for (int k = 0; k < usrAppLen; k++)
							{
								usrAppEntry = usrAppDetails[k];

								if (usrAppEntry != null)
								{
									appName = usrAppEntry.get_name();

									if (appName != null && appName.trim().length() > 0)
									{
										// Index 0 starts the string and later names are appended
										// after a comma. For example, apps A and B give "A,B".
										if (k == 0)
											userAppNames = appName;
										else
											userAppNames += ("," + appName);
									}
								}
							}// end of for loop
						}
					}

					// A user with no collected app names gets the fixed text "App Not Launched" in
					// place of an empty string.
					if (userAppNames == null || userAppNames.trim().length() == 0) userAppNames = "App Not Launched";

					ArrayList metrics = new ArrayList();

					metrics.add(userName);
					metrics.add(userAppLaunches);
					metrics.add(userBandwidth);
					metrics.add(userICARTT);
					metrics.add(userClientLatency);
					metrics.add(userServerLatency);
					metrics.add(userClientSRTT);
					metrics.add(userServerSRTT);
					metrics.add(userClientJitter);
					metrics.add(userServerJitter);
					metrics.add(userAppNames);

					metrics.add(userActiveAppCount);
					metrics.add(userActiveDesktopCount);
					metrics.add(userTotalBytes);

					// Stored before the session query, so the user keeps these metrics even when
					// the session query returns null.
					allICAUserMetrics.put(userName, metrics);

					// get the user sessions
					ArrayList userSessions = new ArrayList();

					// query to get the list of sessions launched by the user
					opt = new options();
					opt.set_duration(duration);
					opt.set_pagesize(pageSize);
					opt.set_filter(filter);
					opt.set_detailview(true);

					ica_session[] usrSessionDetails = ica_session.get_with_options(ns_session, opt);

					// A null result skips to the next user. That user then has no entries in the
					// session or ID maps.
					if (usrSessionDetails == null) 
					{
						continue;
					}

					int usrSessionLen = usrSessionDetails.length;

					ica_session usrSession = null;

					String connectionID = null;
					Double usrSessionBandwidth = null;
					Double usrSessionClientLatency = null;
					Double usrSessionServerLatency = null;
					Integer usrSessionClientNSDelay = null;
					Integer usrSessionServerNSDelay = null;
					Integer usrSessionClientHostDelay = null;
					Double usrSessionICARTT = null;
					Integer usrSessionClientSRTT = null;
					Integer usrSessionServerSRTT = null;
					Integer clientSideZeroWin = null;
					Integer serverSdeZeroWin = null;
					Integer clientSdeAvgRTO = null;
					Integer serverSdeAvgRTO = null;
					Double usrSessionDuration = null;
					Integer clientSideCongestionWnd = null;
					Integer serverSideCongestionWnd = null;
					Integer clientSideL7Latency = null;
					Integer serverSideL7Latency = null;
					String usrSessionServerIpAddress = null;
					String usrSessionClientIpAddress = null;
					String usrSessionDeviceIpAddress = null;
					String usrSessionClientType = null;
					String usrSessionClientVersion = null;
					String usrSessionState = null;
					Integer usrSessionEUEM = null;
					Integer usrSessionHDXMSI = null;
					Integer usrSessionSRReconnectCount = null;
					Integer usrSessionACR = null;
					String usrSessionType = null;
					String usrSessionCountry = null;
					String usrSessionRegion = null;
					String usrSessionCity = null;
					Double usrSessionLatitude = null;
					Double usrSessionLongitude = null;
					Integer clientSidePktRetransmits = null;
					Integer serverSidePktRetransmits = null;
					Double usrSessionTotalBytes = null;
					for (int j = 0; j < usrSessionLen; j++)
					{
						usrSession = usrSessionDetails[j];
						if (usrSession == null) continue;

						// Get Session Connection ID, if null continue
						connectionID = usrSession.get_id();
						if (connectionID == null || connectionID.trim().length() == 0) continue;
						
						int type = 0;
						Integer tmpType = usrSession.get_session_type();
						
						if(tmpType != null)
		                   type = tmpType.intValue();
						
						// Sessions whose type is 1 are left out of every table. A null type counts
						// as 0 and is kept.
						if(type == 1)
							continue;

						// Get the required attributes
						usrSessionBandwidth = usrSession.get_bandwidth();
						if (isNS11AndAbove && usrSessionBandwidth != null && usrSessionBandwidth > 0.0)
						{
							// normal Bandwidth * 8
							usrSessionBandwidth = new Double(usrSessionBandwidth.doubleValue() * 8);
						}
						usrSessionClientLatency = usrSession.get_client_latency();
						usrSessionServerLatency = usrSession.get_server_latency();
						usrSessionClientNSDelay = usrSession.get_client_side_ns_delay();
						usrSessionServerNSDelay = usrSession.get_server_side_ns_delay();
						usrSessionClientHostDelay = usrSession.get_host_delay();
						// This path reads session_rtt and up_time, where the HDX desktop path
						// reads ica_rtt and session_duration.
						usrSessionICARTT = usrSession.get_session_rtt();
						usrSessionClientSRTT = usrSession.get_client_srtt();
						usrSessionServerSRTT = usrSession.get_server_srtt();
						clientSideZeroWin = usrSession.get_clientside_0_win();
						serverSdeZeroWin = usrSession.get_serverside_0_win();
						clientSdeAvgRTO = usrSession.get_clientside_rto();
						serverSdeAvgRTO = usrSession.get_serverside_rto();
						usrSessionDuration = usrSession.get_up_time();

						clientSidePktRetransmits = usrSession.get_clientside_packet_retransmits();
						serverSidePktRetransmits = usrSession.get_serverside_packet_retransmits();

						clientSideCongestionWnd = usrSession.get_clientside_cb();

						serverSideCongestionWnd = usrSession.get_serverside_cb();
						clientSideL7Latency = usrSession.get_l7_clientside_latency();
						serverSideL7Latency = usrSession.get_l7_serverside_latency();
						usrSessionServerIpAddress = usrSession.get_server_ip_address();
						usrSessionClientIpAddress = usrSession.get_client_ip_address();
						usrSessionDeviceIpAddress = usrSession.get_ica_device_ip_address();
						usrSessionClientType = usrSession.get_client_type();
						usrSessionClientVersion = usrSession.get_client_version();
						usrSessionState = usrSession.get_state();
						usrSessionEUEM = usrSession.get_euem();
						usrSessionHDXMSI = usrSession.get_is_msi();
						usrSessionSRReconnectCount = usrSession.get_sr_reconnect_count();
						usrSessionACR = usrSession.get_acr_count();
						usrSessionType = usrSession.get_user_type();
						usrSessionCountry = usrSession.get_country();
						usrSessionRegion = usrSession.get_region();
						usrSessionCity = usrSession.get_city();
						usrSessionLatitude = usrSession.get_latitude();
						usrSessionLongitude = usrSession.get_longitude();
						usrSessionTotalBytes = usrSession.get_total_bytes();

						ArrayList sessionMetrics = new ArrayList();
						sessionMetrics.add(connectionID);
						sessionMetrics.add(usrSessionBandwidth);
						sessionMetrics.add(usrSessionClientLatency);
						sessionMetrics.add(usrSessionServerLatency);
						sessionMetrics.add(usrSessionClientNSDelay);
						sessionMetrics.add(usrSessionServerNSDelay);
						sessionMetrics.add(usrSessionClientHostDelay);
						sessionMetrics.add(usrSessionICARTT);
						sessionMetrics.add(usrSessionClientSRTT);
						sessionMetrics.add(usrSessionServerSRTT);
						sessionMetrics.add(clientSideZeroWin);
						sessionMetrics.add(serverSdeZeroWin);
						sessionMetrics.add(clientSdeAvgRTO);
						sessionMetrics.add(serverSdeAvgRTO);
						sessionMetrics.add(usrSessionDuration);

						sessionMetrics.add(clientSidePktRetransmits);
						sessionMetrics.add(serverSidePktRetransmits);

						sessionMetrics.add(clientSideCongestionWnd);
						sessionMetrics.add(serverSideCongestionWnd);
						sessionMetrics.add(clientSideL7Latency);
						sessionMetrics.add(serverSideL7Latency);

						sessionMetrics.add(usrSessionServerIpAddress);
						sessionMetrics.add(usrSessionClientIpAddress);
						sessionMetrics.add(usrSessionDeviceIpAddress);
						sessionMetrics.add(usrSessionClientType);
						sessionMetrics.add(usrSessionClientVersion);
						sessionMetrics.add(usrSessionState);
						sessionMetrics.add(usrSessionEUEM);
						sessionMetrics.add(usrSessionHDXMSI);
						sessionMetrics.add(usrSessionSRReconnectCount);
						sessionMetrics.add(usrSessionACR);
						sessionMetrics.add(usrSessionType);
						sessionMetrics.add(usrSessionCountry);
						sessionMetrics.add(usrSessionRegion);
						sessionMetrics.add(usrSessionCity);
						sessionMetrics.add(usrSessionLatitude);
						sessionMetrics.add(usrSessionLongitude);
						sessionMetrics.add(usrSessionTotalBytes);

						userSessions.add(sessionMetrics);

						// Accumulates connection IDs per user. If the same connection ID appears
						// under two users, the inverse map below keeps only the last user.
						ArrayList sessionEntries = (ArrayList) allICASessionIDs.get(userName);
						if (sessionEntries == null)
						{
							sessionEntries = new ArrayList();
						}

						sessionEntries.add(connectionID);
						allICASessionIDs.put(userName, sessionEntries);

						// Mapping with session id and user name
						allICAUsers.put(connectionID, userName);
					}// end of inner for loop

					// Unlike the HDX path, a user whose sessions were all skipped gets no session
					// entry at all.
					if (userSessions != null && userSessions.size() > 0)
					{
						allICASessions.put(userName, userSessions);
					}

				}
			}// end of outer for loop

			icaUserHash.put(reportingName, allICAUserMetrics);
			icaSessionHash.put(reportingName, allICASessions);
			icaUserAndSessionIDMapHash.put(reportingName, allICASessionIDs);
			icaSessionIDAndUserMapHash.put(reportingName, allICAUsers);
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setIcaUser method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
	}

	/**
	 * Fetches user agent counts, bandwidth and total bytes keyed by agent name. Positive bandwidth
	 * is scaled by 8 on 11.x-style devices.
	 */
	private void setUserAgents(nitro_service ns_session)
	{
		try
		{
			options opt = new options();
			opt.set_duration(duration);
			opt.set_pagesize(pageSize);

			ica_client_user_agent[] icaUserAgentDetails = ica_client_user_agent.get_with_options(ns_session, opt);

			if (icaUserAgentDetails == null || icaUserAgentDetails.length == 0)
			{
				icaUserAgentHash.put(reportingName, new Hashtable());
				return;
			}

			int len = icaUserAgentDetails.length;

			ica_client_user_agent icaUserAgent = null;

			String name = null;

			Integer exchangeDeviceCount = null;

			ArrayList metrics = null;

			Hashtable newIcaUserAgentHash = new Hashtable();
			
			Double bandWidth = null;
			Double totalBytes = null;

			for (int i = 0; i < len; i++)
			{
				icaUserAgent = icaUserAgentDetails[i];

				if (icaUserAgent != null)
				{
					name = icaUserAgent.get_name();

					if (name == null || name.trim().length() == 0) continue;

					// The stored list holds only [count, bandwidth, totalBytes]. The agent name
					// exists only as the key.
					exchangeDeviceCount = icaUserAgent.get_user_agent_count();
					bandWidth = icaUserAgent.get_bandwidth();
					 totalBytes=icaUserAgent.get_total_bytes();
					
					if(isNS11AndAbove) {
						
						if(bandWidth!=null && bandWidth>0) bandWidth=(bandWidth*8);
					}
					
				   metrics = new ArrayList();
					metrics.add(exchangeDeviceCount);
					metrics.add(bandWidth);
					metrics.add(totalBytes);
					
					newIcaUserAgentHash.put(name, metrics);
				}

			}// end of for loop

			icaUserAgentHash.put(reportingName, newIcaUserAgentHash);
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setUserAgents method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
	}

	/**
	 * Fetches per-channel counts, bandwidth and total bytes keyed by channel name. The scaling and
	 * null handling match setUserAgents.
	 */
	private void setICAChannels(nitro_service ns_session)
	{
		try
		{
			options opt = new options();
			opt.set_duration(duration);
			opt.set_pagesize(pageSize);

			ica_channel[] icaChannelDetails = ica_channel.get_with_options(ns_session, opt);

			if (icaChannelDetails == null || icaChannelDetails.length == 0)
			{
				icaChannelHash.put(reportingName, new Hashtable());
				return;
			}

			int len = icaChannelDetails.length;

			ica_channel icaChannel = null;
            
			String name = null;

			Integer exchangeDeviceCount = null;
			Double bandWidth=null;
			Double totalBytes=null;
			ArrayList metrics = null;
			
			
			
			Hashtable newIcaChannelHash = new Hashtable();

			for (int i = 0; i < len; i++)
			{
				icaChannel = icaChannelDetails[i];

				if (icaChannel != null)
				{
					name = icaChannel.get_name();

					if (name == null || name.trim().length() == 0) continue;

					exchangeDeviceCount = icaChannel.get_channel_count();
					 bandWidth=icaChannel.get_bandwidth();
					 totalBytes=icaChannel.get_total_bytes();
					 
					 // The ×8 scaling applies only to positive bandwidth. For example, 10.0
					 // becomes 80.0, while null or 0 stay as they are.
					 if(isNS11AndAbove) {
							
							if(bandWidth!=null && bandWidth>0) bandWidth=(bandWidth*8);
						}
					 
					 
					metrics = new ArrayList();
					metrics.add(exchangeDeviceCount);
					metrics.add(bandWidth);
					metrics.add(totalBytes);

					newIcaChannelHash.put(name, metrics);
				}

			}// end of for loop

			icaChannelHash.put(reportingName, newIcaChannelHash);
		}
		catch (Exception ne)
		{
			System.out.println("[CtxNsIsTestBase] Exception occured while calling the setICAChannels method " + ne);
			logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
			ne.printStackTrace();
		}
	}

	/**
	 * Formats value with the inherited round method, then parses the text back to a double. A
	 * blank result or text that cannot be parsed returns -5.0.
	 */
	protected double getParseDoubleValue(double value, int precision)
	{
		double tmp = -5.0;
		String str = round(value, precision);
		if (str == null || str.trim().length() == 0) return tmp;

		try
		{
			tmp = Double.parseDouble(str.trim());
		}
		catch (Exception pe)
		{
			tmp = -5.0;
		}

		return tmp;
	}

	/**
	 * Treats value as seconds elapsed and subtracts it from the current time. For example, 90
	 * gives a time 90000 ms ago in MM/dd/yyyy HH:mm:ss using the default time zone. A negative
	 * value returns "-".
	 */
	protected String getSessionStartTime(double value)
	{
		String time = "-";

		try
		{
			if (value < 0) return time;

			long millis = System.currentTimeMillis() - (long) (value * 1000);

			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			time = sdf.format(new java.util.Date(millis));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return time;
	}

	/**
	 * Registers the JSSE provider and sets the process-wide java.protocol.handler.pkgs property,
	 * so these changes affect every URL connection in the JVM. isSslDone is set only if no
	 * exception occurs.
	 */
	private void installSSL()
	{
		synchronized (sslSynch)
		{
			try
			{
				// Java helper classes are contained in the "com.sun.net.ssl.internal.ssl" java
				// package.
				Provider sslprovider = new com.sun.net.ssl.internal.ssl.Provider();

				java.security.Security.addProvider(sslprovider);
				System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

				final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

				isSslDone = true;
			}
			catch (Exception ne)
			{
				logToErrorFile("ERROR", "CtxNsIsTestBase", EgInstallInfo.getStackTraceAsString(ne));
				ne.printStackTrace();
			}

			return;
		}

	}

	/**
	 * Polls the connection thread's done flag about every 200 ms until it is set or the timeout
	 * passes. On timeout it interrupts the thread, waits 50 ms, stops it and returns false.
	 */
	private boolean checkForTimeout(CtxNsIsConnectionThread temp)
	{
		long totalTime = 0;
		long timeToSleep = 200;
		long oldTime = 0;

		// Writes the inherited timeout field in milliseconds. With the default of 240 seconds, it
		// is 240000.
		timeout = NITRO_API_TIMEOUT * 1000;

		while (true)
		{
			oldTime = System.currentTimeMillis();
			suspendForPeriod(timeToSleep);

			// done is checked after each sleep, so a connection that finishes quickly is still
			// noticed only after the first 200 ms pause.
			if (temp.done)
			{
				return true;
			}

			long elapsed = System.currentTimeMillis() - oldTime;
			totalTime = totalTime + elapsed;

			// A negative elapsed value, caused by the wall clock moving backwards, also ends the
			// wait, so a clock change cannot extend it indefinitely.
			if (totalTime >= timeout || elapsed < 0)
			{
				System.out.println("[CtxNsIsTestBase] InSight API ConnectionThread timeout happeneded inside if loop ... " + totalTime);
				break;
			}

			// Shortens the last sleep to the time remaining. For example, with 240000 ms allowed
			// and 239900 ms used, the next sleep is 100 ms.
			timeToSleep = timeToSleep < (timeout - totalTime) ? timeToSleep : (timeout - totalTime);

			if (timeToSleep <= 0)
			{
				temp.interrupt();
				Thread.currentThread().yield();
				try
				{
					Thread.currentThread().sleep(50);
				}
				catch (Exception e)
				{
				}

				temp.stop();
				System.out.println("[CtxNsIsTestBase] Insight API ConnectionThread timeout happeneded ... " + totalTime);
				return false;
			}

		}

		// The thread gets an interrupt and a 50 ms pause to react before it is forcibly stopped.
		temp.interrupt();
		Thread.currentThread().yield();
		try
		{
			Thread.currentThread().sleep(50);
		}
		catch (Exception e)
		{
		}

		temp.stop();

		return false;
	}

	/**
	 * Sleeps for about the requested time, measured against the wall clock. Each pass recomputes
	 * the remaining time, so an interrupted sleep resumes until the deadline.
	 */
	private void suspendForPeriod(final long time)
	{
		long begin = System.currentTimeMillis();
		long remaining = time;

		while (remaining > 0)
		{
			// here we ensure there's a minimum sleep time
			if (remaining < EgAgentCommon.minimumSleep)
			{
				remaining = EgAgentCommon.minimumSleep;
			}

			try
			{
				Thread.sleep(remaining);
			}
			catch (Exception i)
			{
				System.out.println(i);
			}

			// compute remainder
			remaining = (begin + time) - System.currentTimeMillis();
		}
	}

	/**
	 * Prints a greeting only and performs no collection.
	 */
	public static void main(String[] args)
	{
		System.out.println("Hello World!");
	}

}
