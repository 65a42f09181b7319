package com.eg.jtm.log;

import com.eg.methodtrace.BtmLog;

/**
 * Writes instrumentation failures to the agent's main log (BTMLog).
 */
public class ErrorLogger {

	/**
	 * Error level in BTMLog, not in the debug log.
	 */
	public static void error(String msg) {
		BtmLog.logger.error(msg);
	}
}
