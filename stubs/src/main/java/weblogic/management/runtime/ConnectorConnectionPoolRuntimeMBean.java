/*
 * Stands in for weblogic.management.runtime.ConnectorConnectionPoolRuntimeMBean of the WebLogic Server client library (weblogic.jar), which no
 * package registry serves. Only the members that this project's callers use are declared; the
 * objects are served at run time by weblogic.management.internal.RemoteMBeanHome, which reads them
 * from a server's MBeans over standard JMX.
 */

package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;
public interface ConnectorConnectionPoolRuntimeMBean extends WebLogicMBean {
	int getActiveConnectionsCurrentCount();
	int getActiveConnectionsHighCount();
	int getConnectionsCreatedTotalCount();
	int getConnectionsDestroyedTotalCount();
	int getConnectionsMatchedTotalCount();
	int getConnectionsRejectedTotalCount();
	int getFreeConnectionsCurrentCount();
	int getFreeConnectionsHighCount();
	int getMaxCapacity();
	String getPoolName();
	int getRecycledTotal();
}
