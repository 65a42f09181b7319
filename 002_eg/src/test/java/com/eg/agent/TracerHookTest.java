package com.eg.agent;

import static org.junit.Assert.assertEquals;

import com.eg.agent.trace.RootTracer;
import com.eg.methodtrace.PropsManager;
import com.eg.methodtrace.RequestIdentifier;
import com.eg.org.objectweb.asm.Opcodes;

import org.junit.Test;

/**
 * Tracer hooks as instrumented application code calls them.
 */
public class TracerHookTest extends TraceTestSupport {

	@Test
	public void measuredMethodRunsOutsideARequest() {
		// an instrumented method called on a thread with no request trace, e.g. at start-up
		RootTracer.measureMethodBegin("alice", "1", "USER");
	}

	@Test
	public void producerWithoutDestinationIsRecorded() {
		// Switched on again because another test may have left tracing off.
		PropsManager.enable();
		RequestIdentifier request = beginRequest("/shop/order/send");
		try {
			Object producer = new Object();
			// session.createProducer(null) gives a producer that names its destination per send
			RootTracer.jmsCreateProducerMethodEnd(producer, new Object(), null, "javax/jms/Session",
					"createProducer", "(Ljavax/jms/Destination;)Ljavax/jms/MessageProducer;", true, Opcodes.RETURN);
			// "-" is what the tracer records for the missing destination.
			assertEquals("-", request.getObjectStrings(producer)[0]);
		} finally {
			endRequest();
		}
	}
}
