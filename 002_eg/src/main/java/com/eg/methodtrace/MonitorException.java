package com.eg.methodtrace;

/**
 * Unchecked exception that the monitoring code catches and ignores.
 */
public class MonitorException extends RuntimeException {
	
}
