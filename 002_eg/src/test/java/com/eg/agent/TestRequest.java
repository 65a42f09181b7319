/*
 * Every request method not overridden here reaches a proxy that throws
 * UnsupportedOperationException named after that method. A read of any other getter by the tracer
 * or the servlet therefore fails the test at once.
 */
package com.eg.agent;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * An HTTP GET request as a servlet container hands it to a servlet: the getters the tracer reads
 * and the request attributes.
 */
public class TestRequest extends HttpServletRequestWrapper {

	private final String uri;
	/**
	 * Attributes are kept only in this map, never passed to the throwing delegate.
	 */
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public TestRequest(String uri) {
		super((HttpServletRequest) Proxy.newProxyInstance(TestRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					throw new UnsupportedOperationException(method.getName());
				}));
		this.uri = uri;
	}

	@Override
	public String getRequestURI() {
		return uri;
	}

	@Override
	public String getRemoteAddr() {
		return "127.0.0.1";
	}

	@Override
	public String getQueryString() {
		// No query string and no session id, as for a plain first GET.
		return null;
	}

	@Override
	public String getRequestedSessionId() {
		return null;
	}

	@Override
	public String getContextPath() {
		// The context path stays /shop whatever URI is given.
		return "/shop";
	}

	@Override
	public String getMethod() {
		return "GET";
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public String getHeader(String name) {
		return null;
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		return Collections.emptyEnumeration();
	}
}
