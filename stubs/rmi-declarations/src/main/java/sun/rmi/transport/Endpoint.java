/*
 * COMPILE-ONLY declaration of the JDK's own sun.rmi.transport.Endpoint (module java.rmi on
 * JDK 9+, rt.jar on Java 8), for javac only: 002_eg compiles with --release 8, whose class list
 * lacks this internal class. Scope provided in 002_eg: it is not in eg_btm.jar, and at run time
 * the JVM's own class answers. Only what RootTracer.rmiPointCutMethodBegin calls.
 */
package sun.rmi.transport;

public interface Endpoint {
}
