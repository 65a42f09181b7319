/*
 * Stands in for com.sun.net.ssl.internal.ssl.Provider of JDK 8 (removed in JDK 9), which was the
 * "SunJSSE" provider. JDK 17 installs SunJSSE itself, so Security.addProvider of this one finds
 * the name taken and changes nothing; the JDK's provider does the work.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider
{
	public Provider()
	{
		// Lists no algorithms, unlike JDK 8's SunJSSE.
		super("SunJSSE", "1.8", "Sun JSSE provider (stand-in; the JDK's SunJSSE is used)");
	}
}
