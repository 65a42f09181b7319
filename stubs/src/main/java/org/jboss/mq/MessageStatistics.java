// Stand-in for org.jboss.mq.MessageStatistics of the JBossMQ client (JBoss 4), which no registry
// serves: the serializable value a JBossMQ destination MBean returns for its "MessageStatistics"
// attribute over JMX. Holds the values the server fills in; the members read by the agent only.
package org.jboss.mq;

import java.io.Serializable;

public class MessageStatistics implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private int depth;
	private long timeLastUpdate;

	public int getCount() {
		return count;
	}

	public int getDepth() {
		return depth;
	}

	public long getTimeLastUpdate() {
		return timeLastUpdate;
	}
}
