// Stand-in for org.jboss.mq.SpyTextMessage of the JBossMQ client (JBoss 4), which no registry
// serves: the serializable text message that the "listMessages" operations of a JBossMQ queue MBean
// return over JMX. Holds the header values and text the server fills in; the members read by the
// agent only.
package org.jboss.mq;

import java.io.Serializable;

public class SpyTextMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jmsType;
	private String jmsMessageID;
	private int jmsPriority;
	private long jmsTimestamp;
	private String content;

	public String getJMSType() {
		return jmsType;
	}

	public String getJMSMessageID() {
		return jmsMessageID;
	}

	public int getJMSPriority() {
		return jmsPriority;
	}

	public long getJMSTimestamp() {
		return jmsTimestamp;
	}

	public String getText() {
		return content;
	}
}
