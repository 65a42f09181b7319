package com.eg.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eg.agent.measure.IcMeasureRegistry;
import com.eg.methodtrace.RequestIdentifier;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

/**
 * Measures read from the IC_ properties: how they are registered, and the value that the agent's
 * instrumentation hands to the tracer from the measured method's argument.
 */
public class MeasureAdviceTest extends TraceTestSupport {

	private static final String ACCOUNT = "com/eg/agent/MeasuredAccount";

	@Test
	public void measureOnInstanceMethodTracesTheArgument() throws Exception {
		Properties props = new Properties();
		props.setProperty("IC_IDS", "user");
		// The fields are split on "~|~": the display name, two numeric fields, the class's
		// internal name, the method, the parameter types written with slashes, and a final 1.
		props.setProperty("IC_user", "User~|~1~|~1~|~" + ACCOUNT + "~|~setUser~|~(java/lang/String)~|~1");
		IcMeasureRegistry.loadMeasures(props);
		// Only MeasuredAccount is loaded and transformed by the child loader. IcMeasureRegistry
		// and the tracer come from the parent, so the measures loaded above are the ones the
		// transformed class reaches.
		TransformingClassLoader loader = new TransformingClassLoader(getClass().getClassLoader(), newTransformer(),
				new String[] { "com.eg.agent.MeasuredAccount" }, new String[] { ACCOUNT });
		Constructor<?> constructor = loader.loadClass(ACCOUNT.replace('/', '.')).getDeclaredConstructor();
		// The class is package-private and, because it is defined by another loader, lies in a
		// different runtime package, so reflective access fails without this.
		constructor.setAccessible(true);
		Object account = constructor.newInstance();
		assertTrue(loader.transformed.contains(ACCOUNT));

		// The argument is recorded on the request trace, so setUser must run inside one. The trace
		// is ended in finally so that a later test on this thread does not inherit it.
		RequestIdentifier request = beginRequest("/shop/account");
		try {
			Method setUser = account.getClass().getMethod("setUser", String.class);
			// setUser is public, but its class is not accessible from here, so Method.invoke needs
			// this as well.
			setUser.setAccessible(true);
			setUser.invoke(account, "alice");
			assertEquals("alice", request.getIcMeasureData().get("Username"));
		} finally {
			endRequest();
		}
	}

	@Test
	public void measureMissingItsMethodFieldLeavesLaterMeasuresRegistered() {
		Properties props = new Properties();
		// "short" stops after the class name, so it has no method fields; loading must still go on
		// to "order".
		props.setProperty("IC_IDS", "short~|~order");
		props.setProperty("IC_short", "Short~|~2~|~1~|~com/eg/shop/Cart");
		props.setProperty("IC_order", "Order~|~2~|~1~|~com/eg/shop/Order~|~setId~|~(int)~|~1");
		IcMeasureRegistry.loadMeasures(props);
		// The key is the internal class name, the method and the descriptor of the parameter list:
		// "(int)" gives ".I".
		assertTrue("the measure after the short one is registered",
				IcMeasureRegistry.getMeasuresScopeOne().containsKey("com/eg/shop/Order.setId.I"));
	}
}

/**
 * A servlet of an application whose setUser argument is measured as the user name; top level, so
 * its class file has no nest attributes at any release.
 */
class MeasuredAccount extends HttpServlet {
	public void setUser(String user) {
	}
}
