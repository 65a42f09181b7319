package com.eg.methodtrace;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

/**
 * This is a singleton class which provides instance of ThreadMXbean
 *
 */
public class ThreadMXBeanProvider {
	
	//The lazily created ThreadMXBean instance
	private static ThreadMXBean  threadMXBean;
	
	private ThreadMXBeanProvider(){
		//don't do anything
	}
	
	/**
	 * Returns the ThreadMXBean instance, creating it on first use
	 * @return ThreadMXBean instance
	 */
	public static ThreadMXBean getThreadMXBean(){
		// Double-checked locking on the class; the field is not volatile.
		if(threadMXBean == null){
			synchronized (ThreadMXBeanProvider.class) {
				if (threadMXBean == null) {
					try {
						threadMXBean = ManagementFactory.getThreadMXBean();
					} catch (Exception e) {
						// The field stays null on failure, so the next call tries again and
						// callers can receive null.
						BtmLog.logger.log("Exceprion while initializing the ThreadMx Bean ");
					}
				}
			}
		}
		return threadMXBean;
	}

}
