/*
 * Gives one shared scheduled executor with five core threads, created on first use. Its threads
 * are daemons named "B.T.M Scheduler", and rejected tasks are retried after a pause.
 */
package com.eg.methodtrace;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

// Scheduler Thread Pool
public class SchedulerPool extends ScheduledThreadPoolExecutor {

    private static SchedulerPool INSTANCE = null;

    private SchedulerPool(int numThreads) {
        super(numThreads);
    }

    /**
     * The first caller builds and configures the pool inside the class lock. Later callers get the
     * same instance.
     */
    public static SchedulerPool getInstance() {
        if (INSTANCE == null) {
            synchronized (SchedulerPool.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SchedulerPool(5);
                    INSTANCE.setThreadFactory(new java.util.concurrent.ThreadFactory() {
                        public Thread newThread(Runnable r) {
                            try {
                                Thread thread = new Thread(r);
                                thread.setName("B.T.M Scheduler");
                                // Daemon threads let the JVM exit while tasks are still scheduled.
                                thread.setDaemon(true);
                                return thread;
                            } catch (ThreadFactoryException ignored) {
                                return null;
                            }
                        }
                    });
                    // Sleeps 2000 ms on the thread that submitted the task, then submits it again.
                    // A second rejection goes through execute again and re-enters this handler.
                    INSTANCE.setRejectedExecutionHandler(new java.util.concurrent.RejectedExecutionHandler() {
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            executor.execute(r);
                        }
                    });
                }
            }
        }
        return INSTANCE;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        try {
            super.beforeExecute(t, r);
        } catch (ThreadFactoryException ignored) {
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        try {
            super.afterExecute(r, t);
        } catch (ThreadFactoryException ignored) {
        }
    }
}
