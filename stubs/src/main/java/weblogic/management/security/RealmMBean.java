/*
 * Stands in for weblogic.management.security.RealmMBean of the WebLogic Server client library (weblogic.jar), which no
 * package registry serves. Only the members that this project's callers use are declared; the
 * objects are served at run time by weblogic.management.internal.RemoteMBeanHome, which reads them
 * from a server's MBeans over standard JMX.
 */

package weblogic.management.security;

import weblogic.management.WebLogicMBean;
public interface RealmMBean extends WebLogicMBean {
	weblogic.management.security.authentication.UserLockoutManagerMBean getUserLockoutManager();
}
