/*
 * Keeps only the status, which starts at 200; any other response method reaches a proxy that
 * throws UnsupportedOperationException naming that method.
 */
package com.eg.agent;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that records its status; nothing is written.
 */
public class TestResponse extends HttpServletResponseWrapper {

	private int status = HttpServletResponse.SC_OK;

	public TestResponse() {
		super((HttpServletResponse) Proxy.newProxyInstance(TestResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					throw new UnsupportedOperationException(method.getName());
				}));
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int sc) {
		// The new status replaces the old one, with no range check.
		status = sc;
	}
}
