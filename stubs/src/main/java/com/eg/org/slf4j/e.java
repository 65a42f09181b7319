/*
 * Stands in for com.eg.org.slf4j.e, the logger type of SLF4J as the tracing agent (002_eg) names
 * it in its relocated build (org.slf4j moved under com.eg.). The served SLF4J, relocated by the
 * module relocated/, has no class of that name nor these method names, so this class hands each
 * call on to the real relocated com.eg.org.slf4j.Logger it wraps, at the level the callers' messages
 * show.
 */
package com.eg.org.slf4j;

public class e {

	private final Logger delegate;

	public e(Logger delegate) {
		this.delegate = delegate;
	}

	public Logger getLogger() {
		return delegate;
	}

	// names of slf4j's own Logger
	public boolean isInfoEnabled() { return delegate.isInfoEnabled(); }
	public boolean isDebugEnabled() { return delegate.isDebugEnabled(); }
	public boolean isTraceEnabled() { return delegate.isTraceEnabled(); }
	public void trace(String msg) { delegate.trace(msg); }
	public void trace(String msg, Throwable t) { delegate.trace(msg, t); }
	public void debug(String msg) { delegate.debug(msg); }
	public void debug(String msg, Throwable t) { delegate.debug(msg, t); }
	public void info(String msg) { delegate.info(msg); }
	public void info(String msg, Throwable t) { delegate.info(msg, t); }
	public void warn(String msg) { delegate.warn(msg); }
	public void warn(String msg, Throwable t) { delegate.warn(msg, t); }
	public void error(String msg) { delegate.error(msg); }
	public void error(String msg, Throwable t) { delegate.error(msg, t); }

	// long names of the relocated build
	public void log(String msg) { delegate.info(msg); }
	public void logInfo(String msg) { delegate.info(msg); }
	public void logDebug(String msg) { delegate.debug(msg); }
	public void logWarningMessage(String msg) { delegate.warn(msg); }
	public void logErrorMessage(String msg) { delegate.error(msg); }
	public void logWarning(String msg) { delegate.warn(msg); }
	public void logWarning(String msg, Throwable t) { delegate.warn(msg, t); }
	public void logError(String msg) { delegate.error(msg); }
	public void logError(String msg, Throwable t) { delegate.error(msg, t); }
	public void logException(String msg, Throwable t) { delegate.error(msg, t); }
	public void logThrowable(String msg, Throwable t) { delegate.error(msg, t); }
	public void exception(String msg, Throwable t) { delegate.error(msg, t); }
	public void errorWithException(String msg, Throwable t) { delegate.error(msg, t); }
	public void debugException(String msg, Throwable t) { delegate.debug(msg, t); }
	public void errorDetail(String msg, String detail) { delegate.error("{} {}", msg, detail); }
}
