/*
 * Stands in for com.sun.net.ssl.KeyManager of JDK 8 (removed in JDK 9): the marker interface of
 * the old JSSE API.
 */
package com.sun.net.ssl;

public interface KeyManager
{
}
