/*
 * Stands in for com.sun.net.ssl.TrustManager of JDK 8 (removed in JDK 9): the marker interface of
 * the old JSSE API. SSLContext hands its X509TrustManager instances on to javax.net.ssl.
 */
package com.sun.net.ssl;

public interface TrustManager
{
}
