package com.eg.jtm.learning;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The single daemon thread that runs the learning tasks, off the traced request's thread.
 */
public class LearningExecutor {

	/**
	 * One thread runs the tasks one at a time in submission order. As a daemon it does not delay
	 * exit, and tasks still queued at exit never run.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BTM_Learning");
			t.setDaemon(true);
			return t;
		}
	});

	public static ExecutorService getExecutor() {
		return executor;
	}
}
