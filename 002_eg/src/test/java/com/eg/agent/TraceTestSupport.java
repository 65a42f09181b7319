package com.eg.agent;

import com.eg.agent.trace.RootTracer;
import com.eg.methodtrace.MethodEventProcessor;
import com.eg.methodtrace.MethodInfo;
import com.eg.methodtrace.PropsManager;
import com.eg.methodtrace.RequestIdentifier;
import com.eg.org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.List;

/**
 * What the tests share: tracing switched on as BtmStarter leaves it, the agent's transformer, and a
 * request entry of a web application that opens a trace on the current thread.
 */
abstract class TraceTestSupport {

	static final String ENTRY_CLASS = "com/eg/shop/CartServlet";

	static ExcludingClassTransformer newTransformer() {
		// Tracing is switched on each time a transformer is built, since this state is static and
		// another test may have left it off.
		PropsManager.enable();
		// filtering off: no exclude.props is consulted
		return new ExcludingClassTransformer(false);
	}

	/** The tracer's servlet entry, as an instrumented servlet calls it. */
	static RequestIdentifier beginRequest(String uri) {
		// The caller is a plain Object and ENTRY_CLASS is only a name. A false return means no
		// trace was opened, so the test stops here instead of going on with a null request.
		boolean started = RootTracer.topComponentMethodBegin(new Object(), new TestRequest(uri), new TestResponse(),
				ENTRY_CLASS, "doGet", "(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V",
				"HTTPSERVLET");
		if (!started) {
			throw new IllegalStateException("the tracer did not open a request trace");
		}
		// The trace belongs to this thread, so endRequest must be called on the same thread.
		return MethodEventProcessor.getThreadInfo();
	}

	static void endRequest() {
		// Names the same entry method and descriptor as beginRequest, ending it with a normal void
		// return.
		RootTracer.topComponentMethodEnd(new Object(), null, new TestResponse(), ENTRY_CLASS, "doGet",
				"(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V", true, Opcodes.RETURN);
	}

	/** The calls recorded under the request's root, of the given type. */
	static List<MethodInfo> callsOfType(RequestIdentifier request, String type) {
		List<MethodInfo> found = new ArrayList<MethodInfo>();
		for (MethodInfo info : request.getMethodInfos().values()) {
			if (type.equals(info.getType())) {
				found.add(info);
			}
		}
		return found;
	}
}
