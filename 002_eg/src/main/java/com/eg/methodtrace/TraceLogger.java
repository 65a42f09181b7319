package com.eg.methodtrace;

/**
 * Trace-level notes of the agent start and of the instrumentation, written to the debug log
 * (BTMDebug).
 */
public class TraceLogger {

	/**
	 * Check before building costly trace messages.
	 */
	public static boolean isTraceEnabled() {
		return BtmLog.debugLogger.isTraceEnabled();
	}

	public static void trace(String msg) {
		BtmLog.debugLogger.trace(msg);
	}

	/**
	 * Written at error level with its stack trace, but to BTMDebug.
	 */
	public static void traceError(String msg, Throwable t) {
		BtmLog.debugLogger.error(msg, t);
	}
}
