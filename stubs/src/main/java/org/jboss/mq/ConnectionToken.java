// Stand-in for org.jboss.mq.ConnectionToken of the JBossMQ client (JBoss 4), which no registry
// serves: the serializable token naming a client connection, as returned inside the subscriptions
// that a JBossMQ destination MBean lists over JMX. The members read by the agent only.
package org.jboss.mq;

import java.io.Serializable;

public class ConnectionToken implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String clientID;

	public String getClientID() {
		return clientID;
	}
}
