/*
 * Stands in for weblogic.management.security.authentication.UserLockoutManagerMBean of the WebLogic Server client library (weblogic.jar), which no
 * package registry serves. Only the members that this project's callers use are declared; the
 * objects are served at run time by weblogic.management.internal.RemoteMBeanHome, which reads them
 * from a server's MBeans over standard JMX.
 */

package weblogic.management.security.authentication;

import weblogic.management.WebLogicMBean;
public interface UserLockoutManagerMBean extends WebLogicMBean {
	long getInvalidLoginAttemptsTotalCount();
	long getInvalidLoginUsersHighCount();
	long getLockedUsersCurrentCount();
	long getLoginAttemptsWhileLockedTotalCount();
	long getUnlockedUsersTotalCount();
	long getUserLockoutTotalCount();
}
