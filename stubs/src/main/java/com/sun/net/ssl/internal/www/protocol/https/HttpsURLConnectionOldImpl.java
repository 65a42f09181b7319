/*
 * Stands in for com.sun.net.ssl.internal.www.protocol.https.HttpsURLConnectionOldImpl of JDK 8
 * (removed in JDK 9): a com.sun.net.ssl.HttpsURLConnection that hands every call on to the JDK's
 * javax.net.ssl.HttpsURLConnection for the same URL.
 */
package com.sun.net.ssl.internal.www.protocol.https;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Unlike JDK 8's class, this stub has no getters for the cipher suite, the server certificate
 * chain, the hostname verifier or the SSL socket factory.
 */
class HttpsURLConnectionOldImpl extends com.sun.net.ssl.HttpsURLConnection
{
	private final javax.net.ssl.HttpsURLConnection delegate;

	HttpsURLConnectionOldImpl(URL u, javax.net.ssl.HttpsURLConnection delegate)
	{
		super(u);
		this.delegate = delegate;
	}

	public void setSSLSocketFactory(SSLSocketFactory sf)
	{
		delegate.setSSLSocketFactory(sf);
	}

	public void setHostnameVerifier(com.sun.net.ssl.HostnameVerifier v)
	{
		// Unlike JDK 8, which threw IllegalArgumentException for a null verifier, this stub
		// accepts null without error and wraps it in a VerifierAdapter.
		delegate.setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(v));
	}

	public void connect() throws IOException
	{
		delegate.connect();
		connected = true;
	}

	public void disconnect()
	{
		delegate.disconnect();
	}

	public boolean usingProxy()
	{
		return delegate.usingProxy();
	}

	public InputStream getInputStream() throws IOException
	{
		return delegate.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return delegate.getOutputStream();
	}

	public InputStream getErrorStream()
	{
		return delegate.getErrorStream();
	}

	public int getResponseCode() throws IOException
	{
		return delegate.getResponseCode();
	}

	public String getResponseMessage() throws IOException
	{
		return delegate.getResponseMessage();
	}

	public void setRequestMethod(String method) throws ProtocolException
	{
		delegate.setRequestMethod(method);
	}

	public String getRequestMethod()
	{
		return delegate.getRequestMethod();
	}

	public void setInstanceFollowRedirects(boolean followRedirects)
	{
		delegate.setInstanceFollowRedirects(followRedirects);
	}

	public boolean getInstanceFollowRedirects()
	{
		return delegate.getInstanceFollowRedirects();
	}

	public void setFixedLengthStreamingMode(int contentLength)
	{
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	public void setFixedLengthStreamingMode(long contentLength)
	{
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	public void setChunkedStreamingMode(int chunklen)
	{
		delegate.setChunkedStreamingMode(chunklen);
	}

	public String getHeaderField(String name)
	{
		return delegate.getHeaderField(name);
	}

	public String getHeaderField(int n)
	{
		return delegate.getHeaderField(n);
	}

	public String getHeaderFieldKey(int n)
	{
		return delegate.getHeaderFieldKey(n);
	}

	public Map<String, List<String>> getHeaderFields()
	{
		return delegate.getHeaderFields();
	}

	public int getHeaderFieldInt(String name, int def)
	{
		return delegate.getHeaderFieldInt(name, def);
	}

	public long getHeaderFieldLong(String name, long def)
	{
		return delegate.getHeaderFieldLong(name, def);
	}

	public long getHeaderFieldDate(String name, long def)
	{
		return delegate.getHeaderFieldDate(name, def);
	}

	public int getContentLength()
	{
		return delegate.getContentLength();
	}

	public long getContentLengthLong()
	{
		return delegate.getContentLengthLong();
	}

	public String getContentType()
	{
		return delegate.getContentType();
	}

	public String getContentEncoding()
	{
		return delegate.getContentEncoding();
	}

	public long getExpiration()
	{
		return delegate.getExpiration();
	}

	public long getDate()
	{
		return delegate.getDate();
	}

	public long getLastModified()
	{
		return delegate.getLastModified();
	}

	public Object getContent() throws IOException
	{
		return delegate.getContent();
	}

	public Object getContent(Class[] classes) throws IOException
	{
		return delegate.getContent(classes);
	}

	public Permission getPermission() throws IOException
	{
		return delegate.getPermission();
	}

	public void setConnectTimeout(int timeout)
	{
		delegate.setConnectTimeout(timeout);
	}

	public int getConnectTimeout()
	{
		return delegate.getConnectTimeout();
	}

	public void setReadTimeout(int timeout)
	{
		delegate.setReadTimeout(timeout);
	}

	public int getReadTimeout()
	{
		return delegate.getReadTimeout();
	}

	public void setDoInput(boolean doinput)
	{
		delegate.setDoInput(doinput);
	}

	public boolean getDoInput()
	{
		return delegate.getDoInput();
	}

	public void setDoOutput(boolean dooutput)
	{
		delegate.setDoOutput(dooutput);
	}

	public boolean getDoOutput()
	{
		return delegate.getDoOutput();
	}

	public void setAllowUserInteraction(boolean allowuserinteraction)
	{
		delegate.setAllowUserInteraction(allowuserinteraction);
	}

	public boolean getAllowUserInteraction()
	{
		return delegate.getAllowUserInteraction();
	}

	public void setUseCaches(boolean usecaches)
	{
		delegate.setUseCaches(usecaches);
	}

	public boolean getUseCaches()
	{
		return delegate.getUseCaches();
	}

	public void setIfModifiedSince(long ifmodifiedsince)
	{
		delegate.setIfModifiedSince(ifmodifiedsince);
	}

	public long getIfModifiedSince()
	{
		return delegate.getIfModifiedSince();
	}

	public void setRequestProperty(String key, String value)
	{
		delegate.setRequestProperty(key, value);
	}

	public void addRequestProperty(String key, String value)
	{
		delegate.addRequestProperty(key, value);
	}

	public String getRequestProperty(String key)
	{
		return delegate.getRequestProperty(key);
	}

	public Map<String, List<String>> getRequestProperties()
	{
		return delegate.getRequestProperties();
	}

	public String toString()
	{
		return delegate.toString();
	}
}
