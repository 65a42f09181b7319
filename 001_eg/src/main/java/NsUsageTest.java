/*
 * Polls a fixed set of single SNMP values on each run and turns them into one row of fourteen
 * measures. Each value is fetched with runSnmpCmdForOid and read back through getValue. Cumulative
 * counters are reported as the change since the previous run, using the prev* fields, while gauges
 * are reported as read, and two percentages are derived from pairs of counter deltas. The prev*
 * fields carry state between calls, so the deltas only mean something when computeMeasures runs
 * once per poll. Unavailable values are reported as -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NsUsageTest extends EgSnmpGenericTest
{
	// picking measures for citrix loadbalancer
	private static String totalClientConns=".1.3.6.1.4.1.5951.1.2.1.1";
	private static String totalServerConns=".1.3.6.1.4.1.5951.1.2.1.3";
	private static String curClientConns=".1.3.6.1.4.1.5951.1.2.1.2";
	private static String curServerConns=".1.3.6.1.4.1.5951.1.2.1.4";
	private static String clientConnsRefused=".1.3.6.1.4.1.5951.1.2.1.5";
	private static String cpuUsage=".1.3.6.1.4.1.5951.1.2.1.14";
	private static String cookiePktSeqRejects=".1.3.6.1.4.1.5951.1.2.1.12";
	private static String cookieSignatureRejects=".1.3.6.1.4.1.5951.1.2.1.13";
	private static String unackSyns=".1.3.6.1.4.1.5951.1.2.1.15";
	private static String curServers=".1.3.6.1.4.1.5951.1.2.1.10";
	private static String reuseHit=".1.3.6.1.4.1.5951.1.2.1.6";
	private static String reuseMiss=".1.3.6.1.4.1.5951.1.2.1.7"; 

	// previous raw counter values; -1 when unknown
  double prevTotalClients=-1;
	double prevTotalServers=-1;
	double prevCookiePktSeqs=-1;
	double prevCookieSignatures=-1;
	double prevUnackSyns=-1;
	double prevConnsRefused=-1;
	double prevHits=-1;
	double prevMisses=-1;
  
  /**
   * Must equal the number of values computeMeasures appends per run: each of the fourteen blocks
   * below adds exactly one entry, in a fixed order, on every path.
   */
  private static int numMeasures=14;
  
  public NsUsageTest(String[] testInfo)
  {
    super(testInfo);
    setMeasureCount(numMeasures);   
    this.isDynamicInfoTest=true;
  }
  
  /**
   * Returns the first entry of rhs as a number, or -5 when lhs is null or empty or when rhs cannot
   * be read or parsed. The exception is swallowed so a bad reply counts as missing rather than
   * ending the run, and callers treat any negative result as unavailable.
   */
  private double getValue()
	{
		if(this.lhs==null || this.lhs.length==0)
			return -5;
		
		double val=-5;
		
		try{
			val=Double.parseDouble(this.rhs[0]);
		}catch(Exception ex){}
		
		return val;
	}
  
  public void computeMeasures(Hashtable params)
  {    
	  // Entries are positional, so the order of the blocks below defines which measure is which;
	  // reordering them shifts every later measure.
	  ArrayList currMeasure=new ArrayList();
    
    
    double val=-5;
    double clientConnsPerSec=-5;
    double serverConnsPerSec=-5;
    double conFullPct=-5;
    // Set once any SNMP call succeeds and used at the end to decide whether a row is recorded.
    boolean executed=false;
    
    if(runSnmpCmdForOid(this.totalClientConns))
    {
    	val=getValue();
    	executed=true;
    	// A missing or negative reading resets the history to -1, so the next good reading starts
    	// a fresh baseline instead of differencing against a stale one.
    	if(val<0){
    		prevTotalClients=-1;
    		currMeasure.add(new Double(-5));
    	}else{
    		if(prevTotalClients>=0)
    		{
    			// The reported value is the raw change since the previous run, not divided by
    			// elapsed time; for example a previous 1000 and a current 1250 give 250. A drop
    			// below the previous value, such as a counter reset, gives -5, but the current
    			// value still becomes the new baseline, so the following run reports normally.
    			double diff=val-prevTotalClients;
    			if(diff<0)
    				diff=-5;
    			else
    				clientConnsPerSec=diff;
    			
    			currMeasure.add(new Double(diff));	
    		}else
    			currMeasure.add(new Double(-5));
    		// Stored after the delta is taken; the first good reading after startup or a reset
    		// only sets this baseline and reports -5.
    		prevTotalClients=val;
    	}    		
    }else{
    	currMeasure.add(new Double(-5));
    	prevTotalClients=-1;
    }
    
    if(runSnmpCmdForOid(this.totalServerConns))
    {
    	executed=true;
    	val=getValue();
    	if(val<0){
    		prevTotalServers=-1;
    		currMeasure.add(new Double(-5));
    	}else{
    		if(prevTotalServers>=0)
    		{
    			double diff=val-prevTotalServers;
    			if(diff<0)
    				diff=-5;
    			else
    				serverConnsPerSec=diff;
    			
    			currMeasure.add(new Double(diff));
    		}else
    			currMeasure.add(new Double(-5));
    		prevTotalServers=val;
    	}
    }else{
    	currMeasure.add(new Double(-5));
    	prevTotalServers=-1;
    }
    
    // Server deltas of zero report a fully used pool as 100; a positive server delta is divided by
    // the client delta only when that delta is known and positive, otherwise -5 is reported.
    if(serverConnsPerSec==0)
    	conFullPct=100;
    else if(serverConnsPerSec>0 && clientConnsPerSec>0)
    	conFullPct=100*serverConnsPerSec/clientConnsPerSec;
    else
    	conFullPct=-5;
    
    // For example a server delta of 40 and a client delta of 200 give 20. If the server delta is
    // 0, the result is 100 even when the client delta is unknown.
    currMeasure.add(new Double(conFullPct));
    
    // Current counts are gauges, reported as read with no history; a failed parse still yields -5
    // through getValue.
    if(runSnmpCmdForOid(this.curClientConns))
    {
    	executed=true;
    	val=getValue();
    	currMeasure.add(new Double(val));
    }else
    	currMeasure.add(new Double(-5));  
    
    if(runSnmpCmdForOid(this.curServerConns))
    {
    	executed=true;
    	val=getValue();
    	currMeasure.add(new Double(val));
    }else
    	currMeasure.add(new Double(-5));
    
    // The refused, cookie and SYN counters follow the same delta and reset rules as the connection
    // totals but feed no derived measure.
    if(runSnmpCmdForOid(this.clientConnsRefused))
    {
    	executed=true;
    	val=getValue();
    	if(val<0){
    		prevConnsRefused=-1;
    		currMeasure.add(new Double(-5));
    	}else{
    		if(prevConnsRefused>=0)
    		{
    			double diff=val-prevConnsRefused;
    			if(diff<0)
    				diff=-5;
    			currMeasure.add(new Double(diff));
    		}else
    			currMeasure.add(new Double(-5));
    		prevConnsRefused=val;    		
    	}
    	
    }else{
    	currMeasure.add(new Double(-5));
    	prevConnsRefused=-1;
    }
    
    if(runSnmpCmdForOid(this.cookiePktSeqRejects))
    {
    	executed=true;
    	val=getValue();
    	if(val<0)
    	{
    		prevCookiePktSeqs=-1;
    		currMeasure.add(new Double(-5));
    	}else{
    		if(prevCookiePktSeqs>=0)
    		{
    			double diff=val-prevCookiePktSeqs;
    			if(diff<0)
    				diff=-5;
    			currMeasure.add(new Double(diff));
    		}else
    			currMeasure.add(new Double(-5));
    		prevCookiePktSeqs=val;
    	}
    }else{
    	currMeasure.add(new Double(-5));
    	prevCookiePktSeqs=-1;
    	
    }
    
    if(runSnmpCmdForOid(this.cookieSignatureRejects))
    {
    	executed=true;
    	val=getValue();
    	if(val<0){
    		prevCookieSignatures=-1;
    		currMeasure.add(new Double(-5));
    	}else{
    		if(prevCookieSignatures>=0)
    		{
    			double diff=val-prevCookieSignatures;
    			if(diff<0)
    				diff=-5;
    			currMeasure.add(new Double(diff));
    		}else
    			currMeasure.add(new Double(-5));
    		prevCookieSignatures=val;
    	}
    }else{
    	currMeasure.add(new Double(-5));
    	prevCookieSignatures=-1;
    }
    
    if(runSnmpCmdForOid(this.unackSyns))
    {
    	executed=true;
    	val=getValue();
    	if(val<0)
    	{
    		prevUnackSyns=-1;
    		currMeasure.add(new Double(-5));
    	}else{
    		if(prevUnackSyns>=0)
    		{
    			double diff=val-prevUnackSyns;
    			if(diff<0)
    				diff=-5;
    			currMeasure.add(new Double(diff));
    		}else
    			currMeasure.add(new Double(-5));
    		prevUnackSyns=val;
    	}
    }else{
    	currMeasure.add(new Double(-5));
    	prevUnackSyns=-1;
    }
    
    if(runSnmpCmdForOid(this.curServers))
    {
    	executed=true;
    	val=getValue();
    	currMeasure.add(new Double(val));
    }else
    	currMeasure.add(new Double(-5));
    
    // Hit and miss deltas start at -5 and are only overwritten by a non-negative delta, so the
    // reuse percentage below is computed only when both counters produced a usable delta this run.
    double sumReused=0;
    double clientConnsReused=-5;
    double clientConnsMissed=-5;
    double conReusePct=-5;
    if(runSnmpCmdForOid(this.reuseHit))
    {
    	executed=true;
    	val=getValue();
    	if(val<0){
    		prevHits=-1;
    		currMeasure.add(new Double(-5));
    	}else{
    		if(prevHits>=0)
    		{
    			double diff=val-prevHits;
    			if(diff<0)
    				diff=-5;
    			else	
    				clientConnsReused=diff;    			
    			currMeasure.add(new Double(diff));
    		}else
    			currMeasure.add(new Double(-5));
    		prevHits=val;
    	}
    	
    }else{
    	 currMeasure.add(new Double(-5));
    	 prevHits=-1;
    }
    
    if(runSnmpCmdForOid(this.reuseMiss))
    {
    	executed=true;
    	val=getValue();
    	
    	if(val<0){
    		prevMisses=-1;
    		currMeasure.add(new Double(-5));
    	}else{
    		if(prevMisses>=0)
    		{
    			double diff=val-prevMisses;
    			if(diff<0)
    				diff=-5;
    			else
    				clientConnsMissed=diff;
    			
    			currMeasure.add(new Double(diff));
    		}else
    			currMeasure.add(new Double(-5));
    		prevMisses=val;
    	}
    	
    }else{
    	 currMeasure.add(new Double(-5));
    	 prevMisses=-1;
    }
    sumReused=clientConnsReused+clientConnsMissed;
    // With 30 hits and 10 misses the percentage is 100*30/40 = 75. When both deltas are 0 there
    // were no lookups, and 100 is reported rather than dividing by zero.
    if(clientConnsMissed>=0 && clientConnsReused>=0)
    {
    	if(sumReused<=0)
    		conReusePct=100;
    	else
    		conReusePct=100*clientConnsReused/sumReused;
    }else
    	conReusePct=-5;
    currMeasure.add(new Double(conReusePct));
    
    // CPU usage is a gauge read as is and is the last entry of the row.
    if(runSnmpCmdForOid(this.cpuUsage))
    {
    	executed=true;
    	val=getValue();
    	currMeasure.add(new Double(val));
    }
    else
    	currMeasure.add(new Double(-5));
    
    // When every call failed, no row is recorded, and every counter history has already been reset
    // to -1 by its own block.
    if(executed)
    	addNewMeasure(currMeasure);
  }
}
