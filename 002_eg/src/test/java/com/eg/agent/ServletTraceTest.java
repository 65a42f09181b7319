/*
 * Checks that an instrumented servlet opens and closes its own request trace. SampleServlet is
 * defined and transformed by a TransformingClassLoader and called through service with a stub
 * request and response. The trace it saw while running is then read back from a request attribute,
 * and the thread is checked for any trace left open.
 */
package com.eg.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eg.methodtrace.MethodEventProcessor;
import com.eg.methodtrace.RequestIdentifier;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

/**
 * An application servlet loaded through the agent's transformer: its doGet opens a request trace in
 * RootTracer while it runs, and the trace is closed when it returns.
 */
public class ServletTraceTest extends TraceTestSupport {

	@Test
	public void servletRequestIsTracedFromItsDoGet() throws Exception {
		// HttpServlet comes from the parent loader, so the child-defined servlet can be cast to it
		// and called directly.
		TransformingClassLoader loader = new TransformingClassLoader(getClass().getClassLoader(), newTransformer(),
				new String[] { "com.eg.agent.sample." }, new String[] { "com/eg/agent/sample/" });
		HttpServlet servlet = (HttpServlet) loader.loadClass("com.eg.agent.sample.SampleServlet")
				.getDeclaredConstructor().newInstance();
		assertTrue(loader.transformed.contains("com/eg/agent/sample/SampleServlet"));

		TestRequest request = new TestRequest("/shop/cart/view");
		// service dispatches to doGet because TestRequest reports GET as its method.
		servlet.service(request, new TestResponse());

		RequestIdentifier trace = (RequestIdentifier) request.getAttribute("traceDuringRequest");
		assertNotNull("doGet ran inside a request trace opened by RootTracer", trace);
		assertEquals("com/eg/agent/sample/SampleServlet", trace.getRootMethodInfo().getClassName());
		assertEquals("doGet", trace.getRootMethodInfo().getMethodName());
		assertEquals("/shop/cart/view", trace.getRootMethodInfo().getProperties().get("RequestURI"));
		assertNull("the trace is closed when doGet returns", MethodEventProcessor.getThreadInfo());
	}
}
