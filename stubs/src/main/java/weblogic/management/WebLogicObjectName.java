/*
 * Stands in for weblogic.management.WebLogicObjectName of the WebLogic Server client library
 * (weblogic.jar), which no package registry serves: a JMX ObjectName whose "Type" key names the
 * kind of WebLogic MBean (e.g. "mydomain:Name=myserver,Type=ServerRuntime").
 */

package weblogic.management;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class WebLogicObjectName extends ObjectName {

	public WebLogicObjectName(String name) throws MalformedObjectNameException {
		super(name);
	}

	/** The value of the "Type" key, or null when the name has none. */
	public String getType() {
		return getKeyProperty("Type");
	}
}
