/*
 * Turns the per-thread detail strings held by a JvmThreadTest agent into drilldown rows, with one
 * handler per thread category: live, blocked, waiting, timed waiting, low, medium and high CPU
 * time, and deadlocked. Every handler takes the same path. It casts the agent and fetches that
 * category's list, splits each '~'-delimited string and rejoins the pieces with the inherited
 * fieldSep. It then queues the row with addLine and finally calls uploadResults once for the whole
 * batch. The rows reflect only what the agent's getter returns at the moment the handler runs.
 */
import java.util.ArrayList;
import java.util.StringTokenizer;

/*This class will perform the Data Drilldown functionality for JVM Threading Class.This will provide the respective measures for various metrics.
 */

public class JvmThreadTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call made by any handler here; the
	 * early-return and exception paths leave it at its previous value.
	 */
	private boolean uploadStatus = false;

	/**
	 * Only passes the test name on to EgTest_DD; no other state is prepared here.
	 */
	public JvmThreadTest_DD(String testName)
	{
		super(testName);
	}

	//For Live Threads
	public void Live_threads_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest agent)
	{
		// The cast requires agent to be a JvmThreadTest; any other EgTest subtype throws
		// ClassCastException here, before any row is queued.
		ArrayList runningThreads = ((JvmThreadTest)agent).getRunningThreads();
		// A null or empty list returns without calling uploadResults, so nothing is sent for this
		// measure in that case.
		if ((runningThreads == null) || (runningThreads.size() == 0))
		{
			return;
		}
		int count = runningThreads.size();
		String singleThreadInfo = "";
		for (int i = 0; i < count; i++)
		{
			String eachLine = "";
			singleThreadInfo = (String)runningThreads.get(i);
			// StringTokenizer drops empty tokens, so "a~~b" and "a~b" give the same row, and a
			// leading or trailing '~' adds no empty field.
			StringTokenizer tokenizer = new StringTokenizer(singleThreadInfo, "~");

			// The first token is written with no separator before it, and every later token is
			// preceded by fieldSep; for "main~RUNNABLE~12" the row becomes main, fieldSep,
			// RUNNABLE, fieldSep, 12.
			if (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + tokenizer.nextToken();
			}
			while (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + fieldSep;
				eachLine = eachLine + tokenizer.nextToken();
			}

			// An empty string, or one made only of '~' characters, yields no tokens and is skipped
			// instead of being added as a blank row.
			if (eachLine.length() > 0)
			{
				addLine(eachLine);
			}
		}
		try
		{
			// Sends every row queued by addLine in one call; targetHost is accepted by the handler
			// but not passed on.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception exc)
		{
			// Upload failures are only printed, and the handler returns normally.
			exc.printStackTrace();
		}
	}

	//For Blocked Threads
	public void Blocked_threads_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest agent)
	{
		// Same row building as the live-thread handler, fed by the agent's blocked-thread list.
		ArrayList blockedThreads = ((JvmThreadTest)agent).getBlockedThreads();

		if ((blockedThreads == null) || (blockedThreads.size() == 0))
		{
			return;
		}
		int count = blockedThreads.size();
		String singleThreadInfo = "";
		for (int i = 0; i < count; i++)
		{
			String eachLine = "";
			singleThreadInfo = (String)blockedThreads.get(i);
			StringTokenizer tokenizer = new StringTokenizer(singleThreadInfo, "~");

			if (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + tokenizer.nextToken();
			}
			while (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + fieldSep;
				eachLine = eachLine + tokenizer.nextToken();
			}

			if (eachLine.length() > 0)
			{
				addLine(eachLine);
			}
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	// For Waiting Threads
	public void Waiting_threads_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest agent)
	{
		// Same splitting and rejoining on '~' as above, this time over the agent's waiting-thread
		// list.
		ArrayList waitingThreads = ((JvmThreadTest)agent).getWaitingThreads();

		if ((waitingThreads == null) || (waitingThreads.size() == 0))
		{
			return;
		}
		int count = waitingThreads.size();
		String singleThreadInfo = "";
		for (int i = 0; i < count; i++)
		{
			String eachLine = "";
			singleThreadInfo = (String)waitingThreads.get(i);
			StringTokenizer tokenizer = new StringTokenizer(singleThreadInfo, "~");

			if (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + tokenizer.nextToken();
			}
			while (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + fieldSep;
				eachLine = eachLine + tokenizer.nextToken();
			}

			if (eachLine.length() > 0)
			{
				addLine(eachLine);
			}
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	//For Timed Waiting Threads
	public void Timed_waiting_threads_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest agent)
	{
		// Timed-waiting entries go through the same '~' split; an empty or null list again skips
		// the upload entirely.
		ArrayList timedWaitingThreads = ((JvmThreadTest)agent).getTimedWaitingThreads();
		if ((timedWaitingThreads == null) || (timedWaitingThreads.size() == 0))
		{
			return;
		}
		int count = timedWaitingThreads.size();
		String singleThreadInfo = "";
		for (int i = 0; i < count; i++)
		{
			String eachLine = "";
			singleThreadInfo = (String)timedWaitingThreads.get(i);
			StringTokenizer tokenizer = new StringTokenizer(singleThreadInfo, "~");

			if (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + tokenizer.nextToken();
			}
			while (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + fieldSep;
				eachLine = eachLine + tokenizer.nextToken();
			}

			if (eachLine.length() > 0)
			{
				addLine(eachLine);
			}
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	//For Low Cpu Time Threads
	public void Low_cpu_threads_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest agent)
	{
		// The low, medium and high CPU time handlers differ only in which agent getter supplies
		// the list; which band a thread falls into is decided by the agent, not here.
		ArrayList lowCpuTimeThreads = ((JvmThreadTest)agent).getLowCpuTimeThreads();
		if ((lowCpuTimeThreads == null) || (lowCpuTimeThreads.size() == 0))
		{
			return;
		}
		int count = lowCpuTimeThreads.size();
		String singleThreadInfo = "";
		for (int i = 0; i < count; i++)
		{
			String eachLine = "";
			singleThreadInfo = (String)lowCpuTimeThreads.get(i);
			StringTokenizer tokenizer = new StringTokenizer(singleThreadInfo, "~");

			if (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + tokenizer.nextToken();
			}
			while (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + fieldSep;
				eachLine = eachLine + tokenizer.nextToken();
			}

			if (eachLine.length() > 0)
			{
				addLine(eachLine);
			}
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	//for Medium Cpu Time Threads
	public void Medium_cpu_threads_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest agent)
	{
		// Medium CPU time band, built and uploaded exactly like the low band.
		ArrayList mediumCpuTimeThreads = ((JvmThreadTest)agent).getMediumCpuTimeThreads();
		if ((mediumCpuTimeThreads == null) || (mediumCpuTimeThreads.size() == 0))
		{
			return;
		}
		int count = mediumCpuTimeThreads.size();
		String singleThreadInfo = "";
		for (int i = 0; i < count; i++)
		{
			String eachLine = "";
			singleThreadInfo = (String)mediumCpuTimeThreads.get(i);
			StringTokenizer tokenizer = new StringTokenizer(singleThreadInfo, "~");

			if (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + tokenizer.nextToken();
			}
			while (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + fieldSep;
				eachLine = eachLine + tokenizer.nextToken();
			}

			if (eachLine.length() > 0)
			{
				addLine(eachLine);
			}
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	//For High Cpu Time Threads
	public void High_cpu_threads_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest agent)
	{
		// High CPU time band, built and uploaded exactly like the low band.
		ArrayList highCpuTimeThreads = ((JvmThreadTest)agent).getHighCpuTimeThreads();
		if ((highCpuTimeThreads == null) || (highCpuTimeThreads.size() == 0))
		{
			return;
		}
		int count = highCpuTimeThreads.size();
		String singleThreadInfo = "";
		for (int i = 0; i < count; i++)
		{
			String eachLine = "";
			singleThreadInfo = (String)highCpuTimeThreads.get(i);
			StringTokenizer tokenizer = new StringTokenizer(singleThreadInfo, "~");

			if (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + tokenizer.nextToken();
			}
			while (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + fieldSep;
				eachLine = eachLine + tokenizer.nextToken();
			}

			if (eachLine.length() > 0)
			{
				addLine(eachLine);
			}
		}
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	//For Deadlock Threads
	public void Deadlock_threads_dd(
		String methodName,
		String measureName,
		String targetHost,
		String reportingName,
		String portNo,
		String siteName,
		String info,
		String msmtHost,
		String msmtTime,
		String state,
		EgTest agent)
	{
		// Deadlocked-thread entries; when the agent reports none, no upload is made for this
		// measure.
		ArrayList deadLockedThreads = ((JvmThreadTest)agent).getDeadLockedThreads();
		if ((deadLockedThreads == null) || (deadLockedThreads.size() == 0))
		{
			return;
		}
		int count = deadLockedThreads.size();
		String singleThreadInfo = "";
		for (int i = 0; i < count; i++)
		{
			String eachLine = "";
			singleThreadInfo = (String)deadLockedThreads.get(i);
			StringTokenizer tokenizer = new StringTokenizer(singleThreadInfo, "~");

			if (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + tokenizer.nextToken();
			}
			while (tokenizer.hasMoreTokens())
			{
				eachLine = eachLine + fieldSep;
				eachLine = eachLine + tokenizer.nextToken();
			}

			if (eachLine.length() > 0)
			{
				addLine(eachLine);
			}
		}
		try
		{
			// As in the other handlers, one uploadResults call covers all rows queued in the loop
			// above.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
}
