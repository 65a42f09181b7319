/*
 * Stands in for com.eg.org.slf4j.g, SLF4J's LoggerFactory as the tracing agent (002_eg) names it
 * in its relocated build (org.slf4j moved under com.eg.). Hands on to the real relocated
 * com.eg.org.slf4j.LoggerFactory (module relocated/).
 */
package com.eg.org.slf4j;

public final class g {

	private g() {
	}

	/** LoggerFactory.getLogger(name), as the logger type e. */
	public static e c(String name) {
		return new e(LoggerFactory.getLogger(name));
	}
}
