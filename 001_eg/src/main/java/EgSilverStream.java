/*
 * Command-line probe that logs in to a SilverStream server, reads its engine statistics and
 * session list, and prints one comma-separated line of "Name=value" pairs. It prints an
 * "ErrorMsg=" line instead on bad arguments, a failed connection or an exception. The connection
 * is made on an EgSsHelperThread, which checkForTimeout waits on for up to two minutes.
 */
import com.sssw.rt.util.AgRuntime;
import com.sssw.rt.util.AgrServerSession;
import com.sssw.rts.adminapi.AgiAdmServer;
import com.sssw.rts.adminapi.AgiAdmSession;
import com.sssw.rts.adminapi.AgiAdmStatistics;
import com.sssw.rts.adminclient.AgAdmin;

import java.util.Enumeration;

public class EgSilverStream {
  private boolean isAuthenticated	= false;
  private String user 				= "";
  private String pass 				= "";
  private boolean wrongArgs 		= false;
  private String targetHost;
  private String portNo;
  private long msecPerMin			= 60000;
  private long codeTimeout			= msecPerMin * 2;
  EgDateInfo dateInfo 				= new EgDateInfo();

  public static void main(String[] args) {
    EgSilverStream soTest = new EgSilverStream(args);
    soTest.takeMeasures();
    System.exit(0);
  }

  public EgSilverStream(String args[]) {
    // Expects at least 14 arguments as flag/value pairs in a fixed order: -host, -port, -rootPath,
    // -isAuthenticated, -user, -password and -adminPort at even positions. Since 14 are required,
    // every later length test passes, and only the flag names are checked.
    if (args.length < 14 || !args[0].equalsIgnoreCase("-host")) {
        wrongArgs = true;
        return;
    }

    if( args.length > 2 && !args[2].equalsIgnoreCase("-port") ) {
        wrongArgs = true;
        return;
    } else if( args.length > 4 && !args[4].equalsIgnoreCase("-rootPath") ) {
        wrongArgs = true;
        return;
    } else if( args.length > 6 && !args[6].equalsIgnoreCase("-isAuthenticated") ) {
        wrongArgs = true;
        return;
    } else if( args.length > 8 && !args[8].equalsIgnoreCase("-user") ) {
        wrongArgs = true;
        return;
    } else if( args.length > 10  && !args[10].equalsIgnoreCase("-password") ) {
        wrongArgs = true;
        return;
    } else if (args.length > 12  && !args[12].equalsIgnoreCase("-adminPort")) {
        wrongArgs = true;
        return;
    }

		// portNo takes the value after -adminPort; the -port and -rootPath values are not read.
		targetHost 	= new String(args[1]);
		portNo 		= args[13];

  		// -isAuthenticated must be Y or N, in any case; any other value marks the arguments as
  		// wrong.
  		if(args[7].equalsIgnoreCase("Y"))			
			isAuthenticated = true;
		else if(args[7].equalsIgnoreCase("N"))
			isAuthenticated = false;
		else {
	  	wrongArgs = true;
	  	return;		
		}

  		user = args[9];
  		pass = args[11];
  }

  private void takeMeasures() {
	if (wrongArgs){
		System.out.println("ErrorMsg=WrongArgs");
		return;
    }

	AgiAdmSession s					= null;
	AgiAdmServer server				= null;
	AgiAdmStatistics statistics		= null;
  	Enumeration enumeration			= null;
  	AgrServerSession agrsession		= null;

  	try {
  		AgRuntime.init(new EgLoginHandler(user, pass));
	  	EgSsHelperThread thread = new EgSsHelperThread(targetHost, portNo);
        // A timeout and a null session both end with the same connection-failure message.
        if(!checkForTimeout(thread)) {
	  		System.out.println("ErrorMsg=Failed to connect to SilverStream Server");
	  		thread 		= null;
	  		return;
		} else {
			agrsession = thread.session;
			if(agrsession == null){
	  			System.out.println("ErrorMsg=Failed to connect to SilverStream Server");
				thread 		= null;
	  			return;
			}
    	 }

		server 		 				= null;
		server 						= AgAdmin.getServer(agrsession);
		statistics 					= server.getStatistics();
  		Enumeration sessionlist 	= server.getSessions();

   		// Get data from ServerStatistics for Silverstream Engine
   		long min 			= statistics.getServerLoad();
   		// Worked example: a total of 20, with 4 free and 4 idle reported, gives 5 free, 3 idle and
   		// 15 used. Both percentages use long division before widening to double, so the used share
   		// is 1500/20 = 75.0 and the idle share is 300/15 = 20.0.
   		long freethreads 	= statistics.getFreeThreadCount() + 1;
   		long idlethreads 	= statistics.getIdleThreadCount() - 1;
   		long totalthreads 	= statistics.getTotalThreadCount();
   		long usedthreads 	= totalthreads - freethreads;
   		double tgpu 		= (usedthreads * 100) / totalthreads;
   		double tgpi 		= 0.0;

   		// With no used threads, the division by zero is caught and the idle share is reported as
   		// 0.0.
   		try {
   			tgpi = (idlethreads * 100) / usedthreads;
   		} catch(ArithmeticException aex) {
   			tgpi = 0.0;
   		}

   		long hc 			= statistics.getHitCount();
   		long eb 			= statistics.getEmittedBytes();
   		long mresptime 		= statistics.getMeanRequestTime();
   		long maxresptime 	= statistics.getMaxRequestTime();

	    long fm 			= statistics.getFreeMemory();
		long tm 			= statistics.getTotalMemory();
		// This is long division too: tm 1000 and fm 250 give 75.0. A total memory or thread count
		// of zero throws and ends in FailedToGetMeasure.
		double mu 			= ((tm - fm) * 100) / tm;

   		long fs 			= 0;
		// ts starts at -1, so three sessions give 2; fs counts the sessions whose state is not
		// "Busy".
		long ts 			= -1;
		while(sessionlist.hasMoreElements()) {
			ts = ts+1;
    		s = (AgiAdmSession)sessionlist.nextElement();
    		String sstate = s.getState();

    		if(!sstate.equalsIgnoreCase("Busy")) {
     			fs = fs+1;
     		}  
   		}

   		// print adds no line break, so all the metrics stay on a single line.
   		System.out.print("ServerUsageMetric="+min);
		System.out.print(",UsedThreadPct="+tgpu);
		System.out.print(",IdleThreadPct="+tgpi);
		System.out.print(",HitCount="+hc);
		System.out.print(",MeanResponseTime="+mresptime);
		System.out.print(",MaxResponseTime="+maxresptime);
		System.out.print(",EmittedBytes="+eb);
		System.out.print(",MemoryUtil="+mu);
		System.out.print(",TotalSessCount="+ts);
		System.out.print(",IdleSessCount="+fs);
	} catch(Exception ex) {
	    System.out.println("ErrorMsg=FailedToGetMeasure");
	    return;
	} finally {
		server = null;
		statistics = null;
		enumeration = null;
		// The session is closed on every exit path once it has been obtained.
		if(agrsession != null) agrsession.close();
	}
  }

  /**
   * Polls the helper's done flag with sleeps that double but are capped by the time left: 100,
   * 200, 400 … 51200 ms, then 17700 ms to reach the 120000 ms limit. At the limit, the helper is
   * interrupted and stopped, and the method returns false.
   */
  private boolean checkForTimeout(EgSsHelperThread thread) {
	long tMillis 	= codeTimeout;
	long totSleep 	= 0;
	long nextSleep 	= 100;
	long curSleep 	= nextSleep;

	while(true) {
	  	threadSleep(curSleep);

	  	if (thread.done) {
	    	return true;
		} else {
	    		totSleep += curSleep;
	    		if (totSleep >= tMillis) {
	      			thread.interrupt();
	      			Thread.currentThread().yield();
	      			thread.stop();
	      			return false;
	    		} else {
	      			nextSleep = curSleep * 2;
	      			if (tMillis - totSleep < nextSleep)
	      				nextSleep = tMillis - totSleep;
	      			curSleep = nextSleep;

	      			if (curSleep <= 0) {
				    thread.interrupt();
				    Thread.currentThread().yield();
				    thread.stop();
				    return false;
	      			}
	    		}
	  		}
		}
    }

  /**
   * Sleeps until a fixed deadline; after an interrupt, it sleeps again for whatever time is left.
   */
  private void threadSleep(long millis){
    long tMillis = System.currentTimeMillis() + millis;

    while(millis > 0) {
      	try{
			Thread.sleep(millis);
			millis = tMillis - System.currentTimeMillis();
			if (millis <= 0) {
	     		return;
	    	}
		} catch(InterruptedException iex) {
	  		if (tMillis - System.currentTimeMillis() < 0) {
	    		return;
	  		}
	  		millis = tMillis - System.currentTimeMillis();
		}
	}
}
}
