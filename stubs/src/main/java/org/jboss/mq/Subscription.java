// Stand-in for org.jboss.mq.Subscription of the JBossMQ client (JBoss 4), which no registry serves:
// the serializable subscription that the "listSubscribers"/"listReceivers" operations of a JBossMQ
// destination MBean return over JMX. The fields read by the agent only.
package org.jboss.mq;

import java.io.Serializable;

public class Subscription implements Serializable {

	private static final long serialVersionUID = 1L;

	public int subscriptionId;

	public ConnectionToken connectionToken;
}
