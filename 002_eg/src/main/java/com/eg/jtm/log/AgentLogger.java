package com.eg.jtm.log;

import com.eg.methodtrace.BtmLog;

/**
 * The agent's main log (BTMLog): the logger itself, and a one-line helper for the bytecode
 * adapters.
 */
public class AgentLogger {

	/**
	 * The same instance as BtmLog.logger, so BTMLog's settings apply here.
	 */
	public static final com.eg.org.slf4j.e logger = BtmLog.logger;

	public static void log(String msg) {
		logger.info(msg);
	}
}
