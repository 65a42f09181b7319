import com.eg.IniFile;

import java.util.StringTokenizer;

/**
 * A control session, started when the manager's reply asks for control. It keeps the agent in
 * control mode (EgMainAgent.controlMode) while the manager's control file (eg_controls.ini,
 * fetched again from the manager every ControlFrequency seconds) lists one of this agent's names
 * as controlled ("true" in CURRENT_CONTROLS), for IdlePeriod minutes at most, and then ends
 * control mode.
 */
public class RemoteControlThread extends Thread
{
	protected EgMainAgent parent;

	protected String mgrUrl;

	private static long defaultFrequency = 60L * 1000L;

	private static long defaultIdlePeriod = 30L * EgConfigInfo.msecPerMin;

	public RemoteControlThread(EgMainAgent parent, String mgrUrl)
	{
		this.parent = parent;
		this.mgrUrl = mgrUrl;
		setDaemon(true);
		// Started from the constructor, as a daemon, so the session cannot keep the JVM alive.
		start();
	}

	public void run()
	{
		try
		{
			// The end time is fixed once, from the IdlePeriod of the first control file read, so
			// later IdlePeriod changes do not move it. ControlFrequency is read again every round.
			long endTime = -1;
			while (true)
			{
				String remoteFile = parent.configInfo.getControlFile(parent.remote);
				String localFile = parent.configInfo.getControlFile(parent.local);
				// A control file that cannot be fetched ends the session.
				if (!parent.getHttpFileFromMgr(remoteFile, localFile, false))
					break;
				IniFile controls = new IniFile(localFile);
				long frequency = getPeriod(controls.getValue("CONTROL_DEFAULTS", "ControlFrequency"), 1000L, defaultFrequency);
				long idle = getPeriod(controls.getValue("CONTROL_DEFAULTS", "IdlePeriod"), EgConfigInfo.msecPerMin, defaultIdlePeriod);
				if (endTime < 0)
					endTime = System.currentTimeMillis() + idle;
				if (!isControlled(controls) || System.currentTimeMillis() >= endTime)
					break;
				Thread.sleep(frequency);
			}
		}
		catch (Exception e)
		{
			parent.logToErrorFile("WARN", "RemoteControlThread", "Control session ended: " + e.toString());
		}
		// Reached after a normal end of the loop and after any caught exception, including an
		// interrupted sleep, so control mode is switched off either way.
		synchronized (EgMainAgent.controlSync)
		{
			EgMainAgent.controlMode = false;
		}
	}

	/**
	 * True when CURRENT_CONTROLS holds "true" for one of the names in the agent's id string
	 * (its addresses and nick or host name).
	 */
	private boolean isControlled(IniFile controls)
	{
		String ids = EgMainAgent.ipStr;
		if (ids == null)
			return false;
		// The IPv6 marker at the front of the id string is not a name, so it is cut off before
		// splitting.
		if (EgMainAgent.ipV6Identifier != null && ids.startsWith(EgMainAgent.ipV6Identifier))
			ids = ids.substring(EgMainAgent.ipV6Identifier.length());
		String sep = EgMainAgent.ip_sep != null ? EgMainAgent.ip_sep : ":";
		StringTokenizer st = new StringTokenizer(ids, sep);
		while (st.hasMoreTokens())
		{
			String value = controls.getValue("CURRENT_CONTROLS", st.nextToken().trim());
			if (value != null && value.trim().equalsIgnoreCase("true"))
				return true;
		}
		return false;
	}

	private static long getPeriod(String value, long unit, long defaultPeriod)
	{
		try
		{
			// "5" with unit 1000 gives 5000 ms. A missing, unreadable, zero or negative value
			// gives the default.
			long period = Long.parseLong(value.trim()) * unit;
			if (period > 0)
				return period;
		}
		catch (Exception e)
		{
		}
		return defaultPeriod;
	}
}
