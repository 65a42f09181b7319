/*
 * COMPILE-ONLY declaration of the JDK's own sun.reflect.Reflection (rt.jar on Java 8), for javac
 * only: the relocated module compiles logback's sources with --release 8, whose class list lacks
 * this internal class. Scope provided there: it is not in eg_btm.jar, and at run time the JVM's
 * own class answers (logback catches its absence). Only what PackagingDataCalculator calls.
 */
package sun.reflect;

public class Reflection {

	public static Class<?> getCallerClass(int depth) {
		throw new UnsupportedOperationException();
	}
}
