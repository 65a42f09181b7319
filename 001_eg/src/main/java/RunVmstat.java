/*
 * Runs the vmstat command through an EgUtilities instance and returns its output lines, keeping
 * every setting, the command and the cached output in static fields shared by all instances. The
 * constructors set the period and repeat count on the command line, optionally with -S, and
 * shorten the cache life when the period is under five seconds. runCmd() reuses the last non-empty
 * output until it expires, while runCmd(boolean) runs the command on every call.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

class RunVmstat  {
	  private static int repeat = 2;
	  private static int period = 5;
	  private static String vmstatCmd = "vmstat ";
	  private static String realCmd = "vmstat ";
	  private static EgUtilities egutil = null;
	  private static long lastRunTime = 0;
	  /**
	   * Cache life in milliseconds; a constructor with a period under 5 lowers it to period*1000
	   * (period 2 gives 2000), and nothing raises it again.
	   */
	  private static long cacheTime = 10000;
	  private  static ArrayList output = new ArrayList();
	  private static boolean sflag = false;
	  
	  public RunVmstat(int repeat, int period) {
	    if (egutil == null) {
	      // The vmstatCmd string object is the one monitor guarding all the static state in this
	      // class.
	      synchronized (vmstatCmd) {
		if (egutil == null) 
		  egutil = EgUtilities.createInstance();
	      }
	    }
	    synchronized (vmstatCmd) {
	      // With period 5 and repeat 2 this gives "vmstat  5 2", with two spaces because vmstatCmd
	      // already ends in one.
	      realCmd = new StringBuffer().append(vmstatCmd).append(" ").append(period).append(" ").append(repeat).toString();
	    }
	    // These are static fields written through this, so the latest constructor's values apply
	    // to every instance and to both runCmd methods.
	    this.period = period;
	    this.repeat = repeat;
	    if (period<5) {
	    synchronized (vmstatCmd) {
	      cacheTime = period* 1000;
	    } 
	    }
	  }

	    public RunVmstat(int repeat, int period,boolean sflag) {
		    if (egutil == null) {
		      synchronized (vmstatCmd) {
			if (egutil == null) 
			  egutil = EgUtilities.createInstance();
		      }
		    }
		    synchronized (vmstatCmd) {
		    	this.sflag = sflag;
		      realCmd = new StringBuffer().append(vmstatCmd).append(" -S ").append(period).append(" ").append(repeat).toString();
		    }
		    this.period = period;
		    this.repeat = repeat;
		    if (period<5) {
		    synchronized (vmstatCmd) {
		      cacheTime = period* 1000;
		    } 
		    }
		  }
	  
	  public RunVmstat() {
	    if (egutil == null) {
	      synchronized (vmstatCmd) {
		if (egutil == null) 
		  egutil = EgUtilities.createInstance();
	      }
	    }
	    synchronized (vmstatCmd) {
	      realCmd = new StringBuffer().append(vmstatCmd).append(" ").append(period).append(" ").append(repeat).toString();
	    }
	    if (period<5) {
	    synchronized (vmstatCmd) {
	      cacheTime = period* 1000;
	    } 
	    }
	  }

	  public static ArrayList runCmd() {
	    synchronized (vmstatCmd) {
	      // When no constructor has run yet, the command is built here from the default period 5
	      // and repeat 2.
	      if (egutil == null) {
		egutil = EgUtilities.createInstance();
		if(!sflag)
		realCmd = new StringBuffer().append(vmstatCmd).append(" ").append(period).append(" ").append(repeat).toString();
		else
		realCmd = new StringBuffer().append(vmstatCmd).append(" -S ").append(period).append(" ").append(repeat).toString();
	      }
	      // reuse the cached output until it is older than cacheTime
	      long now = System.currentTimeMillis();
	      // lastRunTime moves forward only when the run returned lines, so an empty or null result
	      // is retried on the next call instead of being served from the cache.
	      if (now - lastRunTime > cacheTime) {
		output = egutil.getExecOutputLines(realCmd);
		if (output != null && output.size() > 0)
		lastRunTime = now;
	      }
	      return output;
	    }

	  }

	    public static ArrayList runCmd(boolean sflag) {
		    synchronized (vmstatCmd) {
		      if (egutil == null) {
			egutil = EgUtilities.createInstance();
		      }
		    }
		    // This local realCmd shadows the static one; the method ignores the cache timestamp
		    // but still replaces the shared output list.
		    String realCmd = "";
		    if(!sflag)
			realCmd = new StringBuffer().append(vmstatCmd).append(" ").append(period).append(" ").append(repeat).toString();
			else
			realCmd = new StringBuffer().append(vmstatCmd).append(" -S ").append(period).append(" ").append(repeat).toString();
		    output = egutil.getExecOutputLines(realCmd);
		    return output;

		  }
}
