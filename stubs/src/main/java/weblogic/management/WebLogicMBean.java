/*
 * Stands in for weblogic.management.WebLogicMBean of the WebLogic Server client library
 * (weblogic.jar), which no package registry serves. Only the members that this project's callers
 * use are declared; the objects are served at run time by
 * weblogic.management.internal.RemoteMBeanHome, which reads them from a server's MBeans over
 * standard JMX.
 */

package weblogic.management;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

public interface WebLogicMBean {
	String getName();

	WebLogicObjectName getObjectName();

	Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException;
}
