import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Polls four SNMP subtrees and derives per-poll deltas from cumulative counters. Previous values
 * persist between calls on the same instance.
 */
public class SysStatsTest extends EgSnmpGenericTest
{
  private static final String OID_sessions =".1.3.6.1.4.1.6213.2.4.1.1";
  private static final String OID_requests =".1.3.6.1.4.1.6213.2.4.1.2";
  private static final String OID_bytes    =".1.3.6.1.4.1.6213.2.4.1.3";
  private static final String OID_perf     =".1.3.6.1.4.1.6213.2.4.1.4";
  /**
   * Must equal the number of values added to measureList at the end of computeMeasures (10).
   */
  private static int numMeasures=10;

  /* Number of sessions since server startup */
  private double prevSessTotal =-5.0;
  /* Number of requests since server startup */
  private double prevReqTotal  =-5.0;
  /* Number of bytes in since server startup */
  private double prevBytesIn   =-5.0;
  /* Number of bytes out since server startup */
  private double prevBytesOut  =-5.0;
  /* Number of connections accepted since server startup */
  private double prevConnsAccepted =-5.0;
  /* Number of connections refused since server startup */
  private double prevConnsRefused  =-5.0;
  /* Number of requests processed since server startup */
  private double prevReqProcessed =-5.0;
  /* Number of bytes saved since server startup */
  private double prevBytesSaved   =-5.0;

  private static final double MB=1048576.0; // 1024*1024.0

  public SysStatsTest(String[] args)
  {
    super(args);
    isSnmpV2=true;
    setMeasureCount(numMeasures);
  }
  /**
   * Returns -5.0 when rhs[i] is not numeric, so a bad value later looks like "no previous sample".
   */
  private double getValue(int i){
    double retVal = -5.0;
    try{
        retVal = Double.parseDouble(rhs[i]);
    }catch(Exception e){
    }
    return(retVal);
  }
  public void computeMeasures(Hashtable params)
  {
  /* Total number of sessions since server startup */
  double sessionsTotal=-5.0;
  /* Number of sessions since last poll */
  double sessionsRate=-5.0;
  /* Total number of requests since server startup */
  double requestsTotal =-5.0;
  /* Number of requests since last poll, unknown request types not included */
  double requestsRate=-5.0;
  /* Number of bytes read since last check up */
  double bytesInRate=-5.0;
  /* Number of bytes write since last check up */
  double bytesOutRate=-5.0;
  /* Accepted connections*/
  double  connsAcceptedRate=-5.0;
  /* Refused connections */
  double  connsRefusedRate=-5.0;
  /* Processed requests */
  double  reqsProcessedRate=-5.0;
  /* Bytes saved */
  double  bytesSavedRate=-5.0;
  // Each flag records whether its counter appeared in this poll. Without it, a rate would survive
  // a poll where the OID was absent.
  int sess_flag=0;
  int reqs_flag=0;
  int bin_flag=0;
  int bout_flag=0;
  int conn_accp_flag=0;
  int conn_refs_flag=0;
  int req_proc_flag=0;
  int bytes_saved_flag=0;
  
  ///// 1. getting Sessions //

  if(runSnmpCmdForOid(OID_sessions) == true){
     for(int j=0; j < lhs.length ; j++){
	/* Total number of sessions since server startup */
	if(lhs[j].equals("1.0")){
	   sessionsTotal = getValue(j);
	   if(sessionsTotal < 0)
	     sessionsTotal = -5.0;
	}
	/* Number of sessions since last poll */
	else if(lhs[j].equals("2.0")){
	   double tmp = getValue(j);
	   sess_flag=1;
	   if(prevSessTotal >= 0){
	     // Delta since the previous poll; for example, 1500 - 1200 gives 300. A counter reset or
	     // wrap gives a negative value, which is reported as -5.0.
	     sessionsRate=tmp - prevSessTotal;
	     if(sessionsRate < 0)
	       sessionsRate = -5.0;
	   }
	   // Stored even when invalid (-5.0), so the next poll skips the rate rather than computing
	   // against garbage.
	   prevSessTotal = tmp;
	}
     }
  }

  ///// 2. getting Requests //

  if(runSnmpCmdForOid(OID_requests) == true){
     for(int j=0; j < lhs.length ; j++){
	/* Total number of requests since server startup */
	if(lhs[j].equals("1.0")){
	   requestsTotal = getValue(j);
	   if(requestsTotal < 0)
	     requestsTotal = -5.0;
	}
	/* Number of requests since last poll, unknown request types not included */
	else if(lhs[j].equals("2.0")){
	   double tmp = getValue(j);
	   reqs_flag=1;
	   if(prevReqTotal >= 0){
	     requestsRate=tmp - prevReqTotal;
	     if(requestsRate <0)
	       requestsRate = -5.0;
	   }
	   prevReqTotal = tmp;
	}
     }
  }

  ///// 3. getting Bytes //

  if(runSnmpCmdForOid(OID_bytes) == true){
     for(int j=0; j < lhs.length ; j++){
	///  Number of bytes read since last check up
	if(lhs[j].equals("1.0")){
	   double tmp = getValue(j);
	   bin_flag=1;
	   if(prevBytesIn >= 0){
	     bytesInRate=tmp - prevBytesIn;
	     if(bytesInRate < 0)
	       bytesInRate = -5.0;
	   }
	   prevBytesIn = tmp;
	}
	///  Number of bytes write since last check up
	else if(lhs[j].equals("2.0")){
	   double tmp = getValue(j);
	   bout_flag=1;
	   if(prevBytesOut >= 0){
	     bytesOutRate=tmp - prevBytesOut;
	     if(bytesOutRate < 0)
	       bytesOutRate = -5.0;
	   }
	   prevBytesOut = tmp;
	}
     }
  }

  ///// 4. getting perf data //

  if(runSnmpCmdForOid(OID_perf) == true){
     // Index 1.0 of this subtree is not read; only 2.0 through 5.0 are used.
     for(int j=0; j < lhs.length ; j++){
	///  Accepted connections
	if(lhs[j].equals("2.0")){
	   double tmp = getValue(j);
	   conn_accp_flag=1;
	   if(prevConnsAccepted >= 0){
	     connsAcceptedRate=tmp - prevConnsAccepted;
	     if(connsAcceptedRate < 0)
	       connsAcceptedRate = -5.0;
	   }
	   prevConnsAccepted = tmp;
	}
	///  Refused connections
	else if(lhs[j].equals("3.0")){
	   double tmp = getValue(j);
	   conn_refs_flag=1;
	   if(prevConnsRefused >= 0){
	     connsRefusedRate=tmp - prevConnsRefused;
	     if(connsRefusedRate < 0)
	       connsRefusedRate = -5.0;
	   }
	   prevConnsRefused = tmp;
	}
	///  Processed requests
	else if(lhs[j].equals("4.0")){
	   double tmp = getValue(j);
	   req_proc_flag=1;
	   if(prevReqProcessed >= 0){
	     reqsProcessedRate=tmp - prevReqProcessed;
	     if(reqsProcessedRate < 0)
	       reqsProcessedRate = -5.0;
	   }
	   prevReqProcessed = tmp;
	}
	///  Bytes saved
	else if(lhs[j].equals("5.0")){
	   double tmp = getValue(j);
	   bytes_saved_flag=1;
	   if(prevBytesSaved >= 0){
	     bytesSavedRate =tmp - prevBytesSaved;
	     if(bytesSavedRate < 0)
	       bytesSavedRate = -5.0;
	   }
	   prevBytesSaved=tmp;
	}
     }
  }
  if(sess_flag == 0)
    sessionsRate=-5.0;
  if(reqs_flag == 0)
    requestsRate=-5.0;
  if(bin_flag == 0)
    bytesInRate=-5.0;
  if(bout_flag == 0)
    bytesOutRate=-5.0;
  if(conn_accp_flag == 0)
    connsAcceptedRate=-5.0;
  if(conn_refs_flag == 0)
    connsRefusedRate=-5.0;
  if(req_proc_flag == 0)
    reqsProcessedRate=-5.0;
  if(bytes_saved_flag == 0)
    bytesSavedRate=-5.0;

  /* covert to MB */ 
   if(bytesInRate > 0)
     bytesInRate = bytesInRate/MB;
   if(bytesOutRate > 0)
     bytesOutRate = bytesOutRate/MB;
   if(bytesSavedRate > 0)
     bytesSavedRate = bytesSavedRate/MB;

   ArrayList measureList = new ArrayList();
   // This order defines the measure positions; it differs from the order in which the values were
   // collected.
   measureList.add(new Double(sessionsTotal ));
   measureList.add(new Double(sessionsRate));
   measureList.add(new Double(requestsTotal));
   measureList.add(new Double(requestsRate));
   measureList.add(new Double(reqsProcessedRate));
   measureList.add(new Double(connsAcceptedRate));
   measureList.add(new Double(connsRefusedRate));
   measureList.add(new Double(bytesInRate));
   measureList.add(new Double(bytesOutRate));
   measureList.add(new Double(bytesSavedRate));
   addNewMeasure(measureList);
  }
      
  public static void main(String s[])
  {
    SysStatsTest sysstatsTest=new SysStatsTest(s);
    sysstatsTest.computeMeasures(new Hashtable());
  }
}
