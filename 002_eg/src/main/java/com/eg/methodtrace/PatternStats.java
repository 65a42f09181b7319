package com.eg.methodtrace;

import java.util.ArrayList;

/**
 * Per-pattern statistics: running totals and counts per slot, plus bounded lists of web and thread
 * requests sorted by descending execution time. Lists stay null until the first request of their
 * kind arrives.
 */
public class PatternStats 
{
	String pattern;
	boolean hasData; 
	/**
	 * Indexed by slot: 0 requests, 1 slow, 2 error, 3 stalled, 4 slow sql, 5 to 8 the
	 * generated-GUID (FIRST_*) requests, slow, error and stalled, 9 CPU, 10 blocked, 11 waited
	 * time.
	 */
	double[] totals;
	double[] counts;
	
	private ArrayList<MethodInfo> webSlowUrls;
	private ArrayList<MethodInfo> webErrorUrls;
    private ArrayList<MethodInfo> webAllUrls;
    private ArrayList<MethodInfo> threadAllUrls;
    private ArrayList<MethodInfo> threadSlowUrls;
    private ArrayList<MethodInfo> threadErrorUrls;
    private ArrayList<MethodInfo> webStalledUrls;
    private ArrayList<MethodInfo> threadStalledUrls;
	
	static final double ZERO = 0;


	
	PatternStats(String pattern)
	{
		webSlowUrls = null;
		webErrorUrls = null;
		webAllUrls = null;
		threadAllUrls = null;
		threadSlowUrls = null;
        threadErrorUrls = null;
        webStalledUrls = null;
		threadStalledUrls = null;
		
		this.pattern = pattern;
		hasData = false; 
		// Arrays are sized once here; a total count below 12 would make the fixed slots used below
		// throw on first use.
		int size = PropsManager.getTotalCount();
		totals = new double[size];
		counts = new double[size];
	}
	
    public ArrayList<MethodInfo> getWebAllUrls() {
    	return webAllUrls;	
    }

    
    public ArrayList<MethodInfo> getThreadAllUrls() {
    	return threadAllUrls;	
    }
    public ArrayList<MethodInfo> getWebSlowUrls() {
    	return webSlowUrls;	
    }
    
    public ArrayList<MethodInfo> getWebErrorUrls() {
    	return webErrorUrls;
    }
    public ArrayList<MethodInfo> getThreadSlowUrls() {
    	return threadSlowUrls;	
    }
    
    public ArrayList<MethodInfo> getThreadErrorUrls() {
    	return threadErrorUrls;
    }
    
    
    
    public ArrayList<MethodInfo> getWebStalledUrls() {
    	return webStalledUrls;
    }
    
    public ArrayList<MethodInfo> getThreadStalledUrls() {
    	return threadStalledUrls;
    }
    
    /**
     * Setting to null drops the list; the next stalled web request starts a new one.
     */
    public void clearWebStalledUrls() {
    	try {
    		webStalledUrls = null;
		} catch (PatternStatsException e) {
		}
    }
    
    public void clearThreadStalledUrls() {
    	try {
    		threadStalledUrls = null;
		} catch (PatternStatsException e) {
		}
    }
 
    public void clearWebAllUrls() {
    	try {
    		webAllUrls = null;
		} catch (PatternStatsException e) {
		}
    }
    
    public void clearThreadAllUrls() {
    	try {
    		threadAllUrls = null;
		} catch (PatternStatsException e) {
		}
    }
    
    public void clearWebSlowUrls() {
    	try {
    		webSlowUrls = null;
		} catch (PatternStatsException e) {
		}
    }

    public void clearWebErrorUrls() {
    	try {
    		webErrorUrls = null;
		} catch (PatternStatsException e) {
		}
    }

    public void clearThreadSlowUrls() {
    	try {
    		threadSlowUrls = null;
		} catch (PatternStatsException e) {
		}
    }

    public void clearThreadErrorUrls() {
    	try {
    		threadErrorUrls = null;
		} catch (PatternStatsException e) {
		}
    }
    
	
	/**
	 * Negative times are skipped entirely, so neither the total nor the count moves.
	 */
	private final void addIfNonNegative(int loc, double time, double count) {
		if (time >= 0) {
			synchronized(this) {
				totals[loc] += time;
				counts[loc] += count;
			}
		}
	}
	
	// Same as addIfNonNegative, but without the check on the time
	private final void addUnchecked(int loc, double time, double count) {
			synchronized(this) {
				totals[loc] += time;
				counts[loc] += count;
			}
	}
	
	
	private final void accumulateSlowSql(MethodInfo minfo) {
		// remove the sql times from the properties
		ArrayList<Double> arLst = (ArrayList) minfo.getProperties().remove("SlowSQLTime");
		
		// do we have a sql time list? can be null
		if (arLst != null) {
			double count = 0;
			double totalTime = 0;
			for (int i = 0 ; i < arLst.size() ;  i++) {
				double time = (double) arLst.get(i);

				if (time >= PropsManager.getSqlCutoff()) {
					count++;
					totalTime += time;
				}
			}
			
			
			// Runs even when no time passed the cutoff, adding zero to both total and count.
			addIfNonNegative(4, totalTime, count); // slow sql
		}
	}
	
	/**
	 * Inserts before the first entry strictly faster than newReq, so equal times keep arrival
	 * order. With times 9, 5, 5 and a new 5 it goes to index 3. The list then holds at most size
	 * entries; the fastest one is evicted and its tree cleared. A size below 1 drops the new entry
	 * at once.
	 */
	final void insertSorted(ArrayList<MethodInfo> reqUrls, MethodInfo newReq, String which, int size)
	{
		double newValue = newReq.getExecutionTime();
		double cVal;
		
		int pos = 0;   
		while (pos < reqUrls.size()) {
			cVal = reqUrls.get(pos).getExecutionTime();
			if (cVal < newValue) {
				break;
			}
			pos++;   // keep looking	
		}			
		reqUrls.add(pos, newReq);
		
		// Now trim. Also save memory ASAP
		if (reqUrls.size() > size) {
			newReq = reqUrls.remove(reqUrls.size() - 1);
			if (newReq != null) {
				newReq.clearURLTree();
			}
		}
	}
	
	/**
	 * An unknown threadOrWeb value is logged but stored nowhere, and its tree is not cleared.
	 */
	private final void addToAllUrls(MethodInfo newReq, String threadOrWeb) {
				
		BtmLog.logger.log("Added the following Healthy URL to All urls list for pattern " + pattern);
		BtmLog.logger.log(newReq.printTree());
		
		
		if (threadOrWeb.equals("Web")) {
			if (webAllUrls == null) {
				webAllUrls = new ArrayList<MethodInfo>();
			}
			insertSorted(webAllUrls, newReq, "ALL_URLS", PropsManager.getMaxHealthyUrls());

		} else if (threadOrWeb.equals("Thread")) {
			if (threadAllUrls == null) {
				threadAllUrls = new ArrayList<MethodInfo>();
			}
			insertSorted(threadAllUrls, newReq, "ALL_URLS", PropsManager.getMaxHealthyUrls());
		}
	}

	/**
	 * Precedence is error, then stalled, then slow; a request lands in one list only. Counters
	 * move only for web requests; thread requests go into their lists alone. Returns true when the
	 * request was classified, even if threadOrWeb matched neither kind.
	 */
	private final boolean classifyUrl(MethodInfo newReq, boolean guidGenerated, String threadOrWeb) 
	{
		double sumExecutionTime = newReq.getExecutionTime();
		
		// A negative time excludes the request from every list and counter.
		if ((newReq.isSlowURL() || newReq.isErrorURL() || newReq.isStalled()) && (sumExecutionTime >= 0)) 
		{
		
		 	if (newReq.isErrorURL()) 
		 	{
				int size = PropsManager.getMaxErrorUrls();
				if (threadOrWeb.equals("Web")) {
					
					BtmLog.logger.log("Added the following ERROR URL to error urls list for pattern " + pattern);
					BtmLog.logger.log(newReq.printTree());

					
					
					if (webErrorUrls == null) {
				 		webErrorUrls = new ArrayList<MethodInfo>();
				 	}
					
					// Increment error count for this pattern
					addIfNonNegative(2, sumExecutionTime, 1);
					
					// a request with a generated GUID is also counted under FIRST_ERROR
					if (guidGenerated) {
						addIfNonNegative(7, sumExecutionTime, 1);
					}
					// Find the position to insert newReq into 
					insertSorted(webErrorUrls, newReq, "ERROR_URLS", size);

					
				} else if (threadOrWeb.equals("Thread")) {
					
					
					BtmLog.logger.log("Added the following ERROR URL to error urls list for pattern " + pattern);
					BtmLog.logger.log(newReq.printTree());

					if (threadErrorUrls == null) {
						threadErrorUrls = new ArrayList<MethodInfo>();
					}
					
					insertSorted(threadErrorUrls, newReq, "ERROR_URLS", size);

				 }
				
		 	} else if (newReq.isStalled()) {
				int size = PropsManager.getMaxStalledUrls();

				if (threadOrWeb.equals("Web")) {
					
					BtmLog.logger.log("Added the following STALLED URL to stalled urls list for pattern " + pattern);
					BtmLog.logger.log(newReq.printTree());

					if (webStalledUrls == null) {
						webStalledUrls = new ArrayList<MethodInfo>();
					}

					
					// Increment stalled count for this pattern
					addIfNonNegative(3, sumExecutionTime, 1);
					
					// a request with a generated GUID is also counted under FIRST_STALLED
					if (guidGenerated) {
						addIfNonNegative(8, sumExecutionTime, 1);
					}

					insertSorted(webStalledUrls, newReq, "STALLED_URLS", size);

					
				} else if (threadOrWeb.equals("Thread")) {
					
					BtmLog.logger.log("Added the following STALLED URL to stalled urls list for pattern " + pattern);
					BtmLog.logger.log(newReq.printTree());

					if (threadStalledUrls == null) {
						threadStalledUrls = new ArrayList<MethodInfo>();
					}
					
					insertSorted(threadStalledUrls, newReq, "STALLED_URLS", size);
								
				 }
				
		 	} else if (newReq.isSlowURL()) {

		 		int size = PropsManager.getMaxSlowUrls();

		 		if (threadOrWeb.equals("Web")) {
					
		 			BtmLog.logger.log("Added the following SLOW URL to slow urls list for pattern " + pattern);
					BtmLog.logger.log(newReq.printTree());

					if (webSlowUrls == null) {
						webSlowUrls = new ArrayList<MethodInfo>();
					}

					// Increment slow count for this pattern
					addIfNonNegative(1, sumExecutionTime, 1);
					
					// a request with a generated GUID is also counted under FIRST_SLOW
					if (guidGenerated) {
						addIfNonNegative(6, sumExecutionTime, 1);
					}

					insertSorted(webSlowUrls, newReq, "SLOW_URLS", size);

					
				} else if (threadOrWeb.equals("Thread")) {
					
					BtmLog.logger.log("Added the following SLOW URL to slow urls list for pattern " + pattern);
					BtmLog.logger.log(newReq.printTree());

					if (threadSlowUrls == null) {
						threadSlowUrls = new ArrayList<MethodInfo>();
					}
					
					insertSorted(threadSlowUrls, newReq, "SLOW_URLS", size);
					
				}
		 	}
		 	
		 return true;
		} // end if there is URL trouble
	
		return false;
	}

	
	

	
	// Records the request and, if healthy tracing is on, adds it to the all urls list
	public void recordHealthy(MethodInfo minfo, boolean guidGenerated, String threadOrWeb, long cpuTime, long blockedTime , long waitedTime) {
		
		if (minfo.getExecutionTime() >= 0) {
			hasData = true; 
		}

		// Callers pass the request's kind, "Web" or "Thread"; only web requests are counted.
		if ((threadOrWeb != null) && threadOrWeb.equals("Web")) {
			addIfNonNegative(0, minfo.getExecutionTime(), 1); // request count

			addTimings(cpuTime, blockedTime, waitedTime);

			if (guidGenerated) {
				addIfNonNegative(5, minfo.getExecutionTime() , 1);  // FIRST_ALL request count and time
				
			}

		}

		if (minfo.isSQLPresent()) {
			accumulateSlowSql(minfo);
		}
		
		// Check if we are tracing healthy URLS.
		if (PropsManager.isHealthyTracing()) {
			addToAllUrls(minfo, threadOrWeb);  
		} else {
			// Without healthy tracing the tree is dropped to free memory straight away.
			minfo.clearURLTree();
		}
		
		
	}
	
	// Records the request and classifies it; slow sql is only counted for web
	public void recordAndClassify(MethodInfo minfo, boolean guidGenerated, String threadOrWeb, long cpuTime, long blockedTime , long waitedTime)
	{
		// get the sum total execution time
		
		double time = minfo.getExecutionTime(); 
		
		if (time >= 0) {
			hasData = true;
		} 
		

		// resp count and resp time ONLY for web
		
		if ((threadOrWeb != null) && threadOrWeb.equals("Web")) {
			addIfNonNegative(0, time, 1); // request count

			addTimings(cpuTime, blockedTime, waitedTime);

			if (guidGenerated) {
				addIfNonNegative(5, minfo.getExecutionTime() , 1);  // FIRST_ALL request count and time
				
			}
			
			// Slow sql is read only inside the web branch, so thread requests keep their
			// SlowSQLTime entry.
			if (minfo.isSQLPresent()) {
				accumulateSlowSql(minfo);
			}
			
		}


		// now classify
		classifyUrl(minfo, guidGenerated, threadOrWeb);

	}
		
		
	// Records the request and classifies it; slow sql is counted for web and thread
	public void recordAndClassifyAll(MethodInfo minfo, boolean guidGenerated, String threadOrWeb, long cpuTime, long blockedTime , long waitedTime)
	{
		// get the sum total execution time
		
		double time = minfo.getExecutionTime(); 
		
		if (time >= 0) {
			hasData = true;
		} 
		

		if ((threadOrWeb != null) && threadOrWeb.equals("Web")) {
			addIfNonNegative(0, time, 1); // request count
	
			addTimings(cpuTime, blockedTime, waitedTime);
	
			if (guidGenerated) {
				addIfNonNegative(5, minfo.getExecutionTime() , 1);  // FIRST_ALL request count and time
				
			}
		}
		
		if (minfo.isSQLPresent()) {
			accumulateSlowSql(minfo);
		}

		// now classify
		classifyUrl(minfo, guidGenerated, threadOrWeb);
	}
		
	

	
	// Adds CPU, blocked and waited times, each only if non-negative
	private final void addTimings(long cpuTime, long blockedTime , long waitedTime) {
		
		if (cpuTime >= 0 ) {
			addUnchecked(9 , cpuTime, 1);
		}
		if (blockedTime >= 0) {
			addUnchecked(10 , blockedTime, 1);
		}
		
		if (waitedTime >= 0 ) {
			addUnchecked(11 , waitedTime, 1);
		}
	}
	

	
}
