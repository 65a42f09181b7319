package com.eg.jtm.log;

import com.eg.methodtrace.BtmLog;

/**
 * Writes the adapters' notes to the debug log (BTMDebug).
 */
public class DebugLogger {

	/**
	 * Debug level, so the message is dropped unless BTMDebug has debug enabled.
	 */
	public static void log(String msg) {
		BtmLog.debugLogger.debug(msg);
	}
}
