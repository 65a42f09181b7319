// Stand-in for com.ibm.broker.config.proxy.ActivityLogEntry of the broker administration API: one
// entry of a message flow's activity log.
package com.ibm.broker.config.proxy;

import java.util.Date;

public class ActivityLogEntry {

	private final Date timestamp;
	private final String detail;

	public ActivityLogEntry(Date timestamp, String detail) {
		this.timestamp = timestamp;
		this.detail = detail;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getDetail() {
		return detail;
	}
}
