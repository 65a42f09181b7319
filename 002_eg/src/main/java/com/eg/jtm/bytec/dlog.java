package com.eg.jtm.bytec;

import com.eg.methodtrace.BtmLog;

/**
 * Debug log of the bytecode adapters (BTMDebug).
 */
public class dlog {

	/**
	 * Same target and level as DebugLogger.log.
	 */
	public static void log(String msg) {
		BtmLog.debugLogger.debug(msg);
	}
}
