package com.eg.agent.sample;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.eg.methodtrace.MethodEventProcessor;

/**
 * A plain servlet of an application; its doGet notes the request trace that the tracer keeps for
 * the current thread.
 */
public class SampleServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// Read while doGet runs, because the trace is gone once it returns; the test picks it up
		// from the request attribute.
		req.setAttribute("traceDuringRequest", MethodEventProcessor.getThreadInfo());
	}
}
