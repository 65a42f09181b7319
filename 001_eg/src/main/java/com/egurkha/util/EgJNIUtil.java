package com.egurkha.util;

/**
 * Access to the Windows performance counters (perfmon / PDH), which only a Windows host has.
 * It has no native counter library, so every call answers as on a host without performance
 * counters (no instances, no counter values, no perfmon connection). Callers treat
 * these answers as "perfmon not available" and fall back or report no data.
 */
public class EgJNIUtil
{
	public EgJNIUtil()
	{
	}

	/** The instances of a counter object on this host: none without performance counters. */
	public static String[] discoverInstances(String counterObject)
	{
		// The plain form takes the object name as the English, locale independent one.
		return discoverInstances(counterObject, true);
	}

	/**
	 * @param localeIndependent whether the object name is the English (locale independent) one
	 * @return the instances of the object, an empty array where there are no performance counters
	 */
	public static String[] discoverInstances(String counterObject, boolean localeIndependent)
	{
		// An empty array, never null, so callers can loop over the result without a null check.
		return new String[0];
	}

	/** The instances of a counter object on the given (remote) Windows host, read through PDH. */
	public static String[] discoverPdhInstances(String counterObject, String host)
	{
		return new String[0];
	}

	/**
	 * The name under which the host's perfmon shows an English counter or object name. Without a
	 * localized perfmon, the English name is the name used.
	 */
	public static String getLocalePerfmon(String host, String englishName)
	{
		// With no localized perfmon, the English name is returned unchanged, so names built from
		// it stay as given.
		return englishName;
	}

	/** Whether a perfmon (NetBIOS) connection to the host could be made: never here. */
	public static boolean isHostAvailable(String host)
	{
		// Always false, so callers take their path for a host without perfmon.
		return false;
	}

	/** Takes the user's language for later perfmon names; nothing to take here. */
	public static void setUserLanguage()
	{
	}

	/**
	 * The values of the counters (columns) of the object's instances (rows) on this host.
	 * @return null: there are no counters to read
	 */
	public double[][] getCounterValue(String counterObject, String[] instances, String[] counters)
	{
		// Callers must check for null before indexing rows or columns.
		return null;
	}

	/**
	 * The values of the counters of the object's instances on a remote host, read in the given
	 * way (e.g. "perfmon").
	 * @return null: there are no counters to read
	 */
	public double[][] getCounterValue(String counterObject, String[] instances, String[] counters,
			String host, String type)
	{
		// Null as for the local host, whatever the host or type.
		return null;
	}

	/** Releases the counter query; no query is held here. */
	public void stop()
	{
	}
}
