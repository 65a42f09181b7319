/*
 * Stands in for weblogic.management.runtime.JDBCConnectionPoolRuntimeMBean of the WebLogic Server client library (weblogic.jar), which no
 * package registry serves. Only the members that this project's callers use are declared; the
 * objects are served at run time by weblogic.management.internal.RemoteMBeanHome, which reads them
 * from a server's MBeans over standard JMX.
 */

package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;
public interface JDBCConnectionPoolRuntimeMBean extends WebLogicMBean {
	int getActiveConnectionsCurrentCount();
	int getActiveConnectionsHighCount();
	int getConnectionDelayTime();
	int getConnectionsTotalCount();
	int getFailuresToReconnectCount();
	int getLeakedConnectionCount();
	int getMaxCapacity();
	boolean getPoolState();
	int getWaitSecondsHighCount();
	int getWaitingForConnectionCurrentCount();
	int getWaitingForConnectionHighCount();
}
