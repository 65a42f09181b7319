// Stand-in for com.ibm.broker.config.proxy.ActivityLogProxy of the broker administration API: the
// activity log entries of a message flow, numbered from 1 as the broker numbers them.
package com.ibm.broker.config.proxy;

import java.util.Vector;

public class ActivityLogProxy extends AdministeredObject {

	/**
	 * Nothing here adds entries, so the log is always empty, unlike the broker API's, which holds
	 * the broker's entries.
	 */
	private final Vector entries = new Vector();

	public int getSize() throws ConfigManagerProxyPropertyNotInitializedException {
		return entries.size();
	}

	/** The entry at position index (1 = oldest); null when there is none. */
	public ActivityLogEntry getLogEntry(int index) throws ConfigManagerProxyPropertyNotInitializedException {
		if (index < 1 || index > entries.size())
			return null;
		return (ActivityLogEntry) entries.get(index - 1);
	}
}
