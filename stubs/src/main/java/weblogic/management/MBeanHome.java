/*
 * Stands in for weblogic.management.MBeanHome of the WebLogic Server client library
 * (weblogic.jar), which no package registry serves. The real home is a remote object that a
 * client looks up over T3 as "weblogic.management.home.<server>"; here weblogic.jndi.Environment
 * hands out weblogic.management.internal.RemoteMBeanHome, which answers the same calls from the
 * server's MBeans over a standard JMX connector.
 */

package weblogic.management;

import java.util.Set;

import javax.management.InstanceNotFoundException;

public interface MBeanHome {
	/** The MBeans whose "Type" key is the given type, as WebLogicMBean objects. */
	Set getMBeansByType(String type);

	/** Every MBean of the home, as WebLogicMBean objects. */
	Set getAllMBeans();

	WebLogicMBean getMBean(WebLogicObjectName name) throws InstanceNotFoundException;
}
