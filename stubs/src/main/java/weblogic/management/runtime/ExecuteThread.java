/*
 * Stands in for weblogic.management.runtime.ExecuteThread of the WebLogic Server client library (weblogic.jar), which no
 * package registry serves. Only the members that this project's callers use are declared; the
 * objects are served at run time by weblogic.management.internal.RemoteMBeanHome, which reads them
 * from a server's MBeans over standard JMX.
 */

package weblogic.management.runtime;

/** One thread of an execute queue as the server hands it out. */
public interface ExecuteThread {
	String getName();
}
