package com.eg.agent;

import com.eg.methodtrace.BtmLog;
import com.eg.methodtrace.PropsManager;

import java.lang.instrument.Instrumentation;
import java.util.ArrayList;

/**
 * Instruments the classes of lazy.retransform.packages late: the transformer passes them through
 * while their entries stand in the lazy list; after PropsManager.lazyTimePeriod seconds this
 * thread empties that list and retransforms the matching classes already loaded.
 */
public class LazyRetransformThread extends Thread {

	private final Instrumentation inst;
	private final boolean retransformSupported;
	private final ArrayList lazyList;

	public LazyRetransformThread(Instrumentation inst, boolean retransformSupported, ArrayList lazyList) {
		this.inst = inst;
		this.retransformSupported = retransformSupported;
		this.lazyList = lazyList;
		setName("BTM_LazyRetransform");
		// Daemon, so the long sleep never keeps the JVM from exiting.
		setDaemon(true);
	}

	public void run() {
		try {
			// Seconds to milliseconds; the 1000L makes the product a long.
			Thread.sleep(PropsManager.lazyTimePeriod * 1000L);
		} catch (InterruptedException e) {
			// An interrupt cancels the lazy retransform and leaves the lazy list as it is.
			return;
		}
		// Without retransform support the entries stay in the list, so those classes stay
		// uninstrumented.
		if (!retransformSupported)
			return;
		// The list is copied before clearing: once cleared, the transformer no longer passes these
		// classes through, and the copy is still needed for matching.
		ArrayList entries = new ArrayList(lazyList);
		lazyList.clear();
		Class[] loaded = inst.getAllLoadedClasses();
		for (int i = 0; i < loaded.length; i++) {
			// Loaded classes use '.', while entries use the '/' form.
			String name = loaded[i].getName().replace('.', '/');
			// Classes the JVM cannot modify, such as arrays and primitives, are skipped.
			if (matches(name, entries) && inst.isModifiableClass(loaded[i])) {
				try {
					// One class per call, so a failure skips only that class.
					inst.retransformClasses(new Class[] { loaded[i] });
					BtmLog.logger.info("Lazy retransform of the class :" + loaded[i].getName());
				} catch (Throwable t) {
					BtmLog.logger.error("Failure occured while lazily retransforming class :" + loaded[i].getName()
							+ " ," + t.getMessage());
				}
			}
		}
	}

	// same entry forms as the transformer's lazy check
	private static boolean matches(String className, ArrayList entries) {
		// "/util/" matches any class containing it after the first character; "/Foo" matches names
		// ending in it, such as "com/eg/Foo"; "com/eg/" is a prefix; anything else must equal the
		// name.
		for (int i = 0; i < entries.size(); i++) {
			String entry = (String) entries.get(i);
			if (entry.startsWith("/")) {
				if (entry.endsWith("/") ? className.indexOf(entry) > 0 : className.endsWith(entry))
					return true;
			} else if (entry.endsWith("/")) {
				if (className.startsWith(entry))
					return true;
			} else if (className.equals(entry)) {
				return true;
			}
		}
		return false;
	}
}
