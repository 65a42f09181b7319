/*
 * Merges one request's learning results into the shared LearningConfig tables on the learning
 * executor's thread. run holds the lock of learnedCounts while it updates both tables, and keeps
 * each table within its configured maximum size.
 */
package com.eg.jtm.learning;

import com.eg.methodtrace.BtmLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Adds what one request learned (counts of slow calls by learning key, keys of pruned fast calls)
 * to the agent-wide learned tables, within the limits of LearningConfig.
 */
public class LearningTask implements Runnable {

	private final HashMap counts;
	private final HashMap keys;

	public LearningTask(HashMap counts, HashMap keys) {
		this.counts = counts;
		this.keys = keys;
	}

	public void run() {
		try {
			synchronized (LearningConfig.learnedCounts) {
				if (counts != null) {
					Iterator it = counts.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						String key = String.valueOf(entry.getKey());
						// A value that is not a Number counts as one sighting.
						long add = (entry.getValue() instanceof Number) ? ((Number) entry.getValue()).longValue() : 1;
						Long old = LearningConfig.learnedCounts.get(key);
						// A known key always accumulates, even when the table is full; a new key
						// is added only while size is below the limit. For example, with 1000
						// entries and a limit of 1000, a new key is dropped.
						if (old != null)
							LearningConfig.learnedCounts.put(key, Long.valueOf(old.longValue() + add));
						else if (LearningConfig.learnedCounts.size() < LearningConfig.getMaxLearnedCounts())
							LearningConfig.learnedCounts.put(key, Long.valueOf(add));
					}
				}
				if (keys != null) {
					Iterator it = keys.keySet().iterator();
					while (it.hasNext()) {
						String key = String.valueOf(it.next());
						// Only the key's presence matters: new keys get a fixed marker value, and
						// keys already present are left as they are.
						if (!LearningConfig.learnedKeys.containsKey(key)
								&& LearningConfig.learnedKeys.size() < LearningConfig.getMaxLearnedKeys())
							LearningConfig.learnedKeys.put(key, " @ ");
					}
				}
			}
		} catch (Exception e) {
			// The exception is logged and swallowed, so the single learning thread stays alive for
			// later tasks.
			BtmLog.logger.error("[LearningTask] Exception while recording learned calls", e);
		}
	}
}
