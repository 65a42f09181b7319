/*
 * Measures the CPU, blocked and waited time of one thread between two samples. The constructor
 * records the current thread's id and sets -5 to mean not sampled. sample(true) and sample(false)
 * read start and end values through the ThreadMXBean. Each getter returns end minus start once
 * both values are at least 0. Static switches choose what is sampled, and on a JVM without support
 * the getters return -100 after a sample.
 */
package com.eg.methodtrace;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.TimeUnit;

public class ThreadStats {
	/**
	 * Both switches start off and are set from strings by the setters.
	 */
	private static boolean cpuTimeEnabled;
	private static boolean contentionEnabled;
	
	private long blockedAtStart ;
	private long blockedAtEnd  ;
	private long waitedAtStart ;
	private long waitedAtEnd ;
	
	private long cpuAtStart;
	private long cpuAtEnd;
	private long cpuElapsed;
	
	private long blockedElapsed;
	private long waitedElapsed;;
	private long threadId ;
	private static boolean cpuTimeUnsupported ;
	private static boolean contentionUnsupported ;
	static{
		cpuTimeEnabled = false;
		contentionEnabled = false;
		cpuTimeUnsupported = false;
		contentionUnsupported = false;
		// Thread CPU time and thread blocked/waited time cannot be sampled where the JVM
		// does not support them, so the ThreadMXBean is asked for support first
		ThreadMXBean t = ThreadMXBeanProvider.getThreadMXBean();
		// Support is checked once, at class load, and each unsupported feature is recorded in
		// SharedStore as a key with the value "true".
		if (!t.isThreadCpuTimeSupported()) {
			cpuTimeUnsupported = true;
			SharedStore.getStore().put("cpuTimeNotSupported", "true") ;
		}            
		if (!t.isThreadContentionMonitoringSupported()) {
			contentionUnsupported = true;
			SharedStore.getStore().put("blockedWaitedTimeNotSupported", "true") ;
		}
	}
	public ThreadStats(){
		blockedAtStart = -5;
		blockedAtEnd = -5;
		waitedAtStart = -5;
		waitedAtEnd = -5;	
		cpuAtStart= -5;
		cpuAtEnd = -5;
		cpuElapsed= -5;	
		blockedElapsed = -5;;
		waitedElapsed = -5;
		threadId = -1 ;
		try{
			// Samples always read the thread that constructed this object, whichever thread calls
			// sample.
			threadId = Thread.currentThread().getId();
		}catch(Exception e){
		}

	}

	public static boolean isContentionEnabled() {
		return contentionEnabled;
	}
	public static void setContentionEnabled(String enabled) {
		// A null or empty string leaves the switch unchanged. Only "true", in any letter case,
		// enables it, and any other text disables it.
		if (enabled != null && enabled.length()>0){
			if (enabled.equalsIgnoreCase("true"))
				contentionEnabled = true;
			else 
				contentionEnabled = false;
		}
	}
	public static boolean isCpuTimeEnabled() {
		return cpuTimeEnabled;
	}
	public static void setCpuTimeEnabled(String enabled) {
		try{
			if (enabled != null && enabled.length()>0){
				if (enabled.equalsIgnoreCase("true"))
					cpuTimeEnabled = true;
				else 
					cpuTimeEnabled = false;
			}
		}catch(ThreadStatsGuardException e){
		}
	}

	public long getCpuTime(){
		// Conversion ThreadCPUTime is Nanoseconds.Hence Converting milliseconds
		if (cpuAtEnd > -1 && cpuAtStart > -1){
			// For example, a start of 2,000,000 ns and an end of 7,000,000 ns give 5 ms.
			cpuElapsed = TimeUnit.NANOSECONDS.toMillis(cpuAtEnd - cpuAtStart) ;
		}
		return cpuElapsed;
	}
	public long getBlockedTime(){
		// ThreadInfo blocked times are already in milliseconds, so no conversion is done. If
		// either sample is missing, the previous value is returned, which is -5 at first.
		if (blockedAtEnd > -1 && blockedAtStart > -1){
			blockedElapsed = (blockedAtEnd - blockedAtStart);
		}
		return blockedElapsed;
	}
	public long getWaitedTime(){
		try{
			if (waitedAtEnd > -1 && waitedAtStart > -1){
				waitedElapsed = (waitedAtEnd - waitedAtStart);
			}
			return waitedElapsed;
		}catch(ThreadStatsGuardException e){
			return 0;
		}
	}

	public void sample(boolean start){
		try{
		
			ThreadMXBean t = ThreadMXBeanProvider.getThreadMXBean();
			sampleCpuTime(start,t);
			sampleContention(start,t);
		}catch(ThreadStatsGuardException e){
		}
	}


	
	private final void sampleCpuTime(boolean start,ThreadMXBean t){	
		if (cpuTimeUnsupported){
			cpuElapsed = -100 ;   // Not supported
			return ;
		}
		if (cpuTimeEnabled){
			try{
				boolean cpuTimeCurrentStatus = t.isThreadCpuTimeEnabled();
				if (!cpuTimeCurrentStatus)				
				{
					// Turns the JVM-wide CPU time switch on if it is off, and leaves it on.
					t.setThreadCpuTimeEnabled(true);
				}
				if (start)
					cpuAtStart = t.getThreadCpuTime(threadId);
				else
					cpuAtEnd = t.getThreadCpuTime(threadId);
			}catch(Exception e){
				BtmLog.logger.warn("Exception occured while tracking Thread CPU Time ," + e.getMessage()) ;
				BtmLog.logger.error("",e);
			}
		}
	}

	private final void sampleContention(boolean start,ThreadMXBean t){
		if (contentionUnsupported){
			blockedElapsed = -100 ;
			waitedElapsed = -100 ; // NOT Supported
			return ;
		}
		if (contentionEnabled){     //This Check is to avoid calling getThreadInfo unless this feature is enabled
			try{
				boolean contentionCurrentStatus = t.isThreadContentionMonitoringEnabled();
				if (!contentionCurrentStatus)
				{
					t.setThreadContentionMonitoringEnabled(true);
				}
				// getThreadInfo returns null for a thread that is no longer alive, and then no
				// values are recorded.
				ThreadInfo tInfo = t.getThreadInfo(threadId);
				if (tInfo != null ){
					if (start){						
						blockedAtStart = tInfo.getBlockedTime();
						waitedAtStart = tInfo.getWaitedTime();						
					}else{
						blockedAtEnd = tInfo.getBlockedTime();
						waitedAtEnd = tInfo.getWaitedTime();						
					}		
				}
			}catch(Exception e){
				BtmLog.logger.warn("Exception occured while tracking ThreadContentionMonitoring ," + e.getMessage()) ;
				BtmLog.logger.error("",e);
			}
		}
	}		
}
