package com.eg.methodtrace;

/**
 * The tracer's two loggers: the agent's main log (BTMLog) and the debug log (BTMDebug).
 */
public class Loggers {

	/**
	 * These alias the BtmLog fields, read once when this class initializes.
	 */
	public static final com.eg.org.slf4j.e agentLogger = BtmLog.logger;
	public static final com.eg.org.slf4j.e debugLogger = BtmLog.debugLogger;
}
