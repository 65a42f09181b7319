/*
 * Turns one snapshot of 35 numeric counters into differences from the previous snapshot. Each
 * computeMeasures call runs collectMetrics and takes this test's list from ipHash by
 * reportingName. It converts every entry to a double, subtracts the value saved on the previous
 * call in prevValueList, and hands a 37-entry list to addNewMeasure. prevValueList and isFirstTime
 * are the only state kept between calls. A missing or short snapshot clears that baseline, so the
 * deltas only cover one interval when calls follow each other with complete data.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIpTest extends CtxNsTestBase 
{
  /**
   * Raw values of the 35 slots from the last complete snapshot, in snapshot order, used as the
   * baseline for the next call's deltas. It is empty until the first complete snapshot and again
   * after any missing or short one.
   */
  private ArrayList prevValueList = new ArrayList();
  /**
   * 2^20; divides the received-packet and received-byte deltas.
   */
  private static double bytesToMB = 1048576.0;
  /**
   * True until the first call with a complete snapshot; it selects the -5.0 rate pair for that one
   * call.
   */
  private boolean isFirstTime = true;

  public CtxNsIpTest(String[] args)
  {
    // Argument handling is left to CtxNsTestBase; this constructor only adds the measure count and
    // the flag below.
    super(args);
    setMeasureCount(measureCount);
    this.isNewDynamicInfoTest = true;
  }

  /**
   * Produces at most one measure list per call, from the difference between this snapshot and the
   * one before it.
   */
  public void computeMeasures(Hashtable props)
  {
	try {
		// Runs before ipHash is read, so the lookup below sees whatever collectMetrics left there.
		collectMetrics();

	    // ipHash may be null or may lack this reportingName; either way ipList stays null.
	    ArrayList ipList = null;
	    if ((ipHash!=null) && (ipHash.containsKey(reportingName)))
	      ipList = (ArrayList)ipHash.get(reportingName);
	    
	    // Fewer than 35 entries counts as no data, and entries past index 34 are ignored. Dropping
	    // the baseline means the next complete snapshot yields -1 deltas instead of a difference
	    // across the gap, and nothing is reported for this call.
	    if ((ipList==null) || (ipList.size() < 35)) {
	      prevValueList = new ArrayList();
	      return;
	    }

	    Long pktsRecvd, bytesRecvd, pktsSent, bytesSent, pktsDroppedRecvd, pktsDroppedSent,
	      pktsGeneratedWaitingRes, pktsDroppedRepeatedReqs, reassemblyRequired, cacheHitPercent,
	      reassemblyFailed, fragmentsRxd, pktsRerouted, mappedip2ip, mappednat, rxBitsSec,
	      txBitsSec, droppedByAflIpv4Pkts;
	    Long rxRateBitsSec, rxRateMbitsSec, rxRatePktsSec;
	    Long txRateBitsSec, txRateMbitsSec, txRatePktsSec;
	    Long daRecvdMgmtComCpu, daRecvdMgmtComCpuAveMinute, daRecvdMgmtComCpuAveHour,
	      daRecvdMgmtComAflCpu, daRecvdMgmtComAflCpuAveMinute, daRecvdMgmtComAflCpuAveHour,
	      daRecvdMgmtAflCpu, daRecvdMgmtAflCpuAveMinute, daRecvdMgmtAflCpuAveHour,
	      daMgmtNetCpu, daMgmtNetCpuAveMinute;

	    // Slot positions are fixed. The same index order is used when the baseline is read back
	    // and saved below, so adding or moving a counter means changing all three places together.
	    // Each element must be a Long or null. Any other type throws ClassCastException, which the
	    // outer catch logs, and no measure is added for that call.
	    pktsRecvd = (Long)ipList.get(0);
	    bytesRecvd = (Long)ipList.get(1);
	    pktsSent = (Long)ipList.get(2);
	    bytesSent = (Long)ipList.get(3);

	    pktsDroppedRecvd = (Long)ipList.get(4);
	    pktsDroppedSent = (Long)ipList.get(5);
	    pktsGeneratedWaitingRes = (Long)ipList.get(6);
	    pktsDroppedRepeatedReqs = (Long)ipList.get(7);
	    reassemblyRequired = (Long)ipList.get(8);
	    reassemblyFailed = (Long)ipList.get(9);
	    fragmentsRxd = (Long)ipList.get(10);
	    cacheHitPercent = (Long)ipList.get(11);
	    pktsRerouted = (Long)ipList.get(12);
	    mappedip2ip = (Long)ipList.get(13);
	    mappednat = (Long)ipList.get(14);
	    rxBitsSec = (Long)ipList.get(15);
	    txBitsSec = (Long)ipList.get(16);
	    droppedByAflIpv4Pkts = (Long)ipList.get(17);
	    rxRateBitsSec = (Long)ipList.get(18);
	    rxRateMbitsSec = (Long)ipList.get(19);
	    rxRatePktsSec = (Long)ipList.get(20);
	    txRateBitsSec = (Long)ipList.get(21);
	    txRateMbitsSec = (Long)ipList.get(22);
	    txRatePktsSec = (Long)ipList.get(23);

	    // Slots 24 to 34 are named as three groups of current, minute-average and hour-average
	    // values, plus a final pair with no hour value.
	    daRecvdMgmtComCpu = (Long)ipList.get(24);
	    daRecvdMgmtComCpuAveMinute = (Long)ipList.get(25);
	    daRecvdMgmtComCpuAveHour = (Long)ipList.get(26);

	    daRecvdMgmtComAflCpu = (Long)ipList.get(27);
	    daRecvdMgmtComAflCpuAveMinute = (Long)ipList.get(28);
	    daRecvdMgmtComAflCpuAveHour = (Long)ipList.get(29);

	    daRecvdMgmtAflCpu = (Long)ipList.get(30);
	    daRecvdMgmtAflCpuAveMinute = (Long)ipList.get(31);
	    daRecvdMgmtAflCpuAveHour = (Long)ipList.get(32);

	    daMgmtNetCpu = (Long)ipList.get(33);
	    daMgmtNetCpuAveMinute = (Long)ipList.get(34);

	    double dblPktsRecvd, dblBytesRecvd, dblPktsSent, dblBytesSent,
	      dblPktsDroppedRecvd, dblPktsDroppedSent,
	      dblPktsGeneratedWaitingRes, dblPktsDroppedRepeatedReqs,
	      dblReassemblyRequired, dblCacheHitPercent,
	      dblReassemblyFailed, dblFragmentsRxd,
	      dblPktsRerouted, dblMappedip2ip, dblMappednat, dblRxBitsSec, dblTxBitsSec,
	      dblDroppedByAflIpv4Pkts;
	    double dblRxRateBitsSec, dblRxRateMbitsSec, dblRxRatePktsSec,
	      dblTxRateBitsSec, dblTxRateMbitsSec, dblTxRatePktsSec;

	    double ddaRecvdMgmtComCpu, ddaRecvdMgmtComCpuAveMinute, ddaRecvdMgmtComCpuAveHour,
	      ddaRecvdMgmtComAflCpu, ddaRecvdMgmtComAflCpuAveMinute, ddaRecvdMgmtComAflCpuAveHour,
	      ddaRecvdMgmtAflCpu, ddaRecvdMgmtAflCpuAveMinute, ddaRecvdMgmtAflCpuAveHour,
	      ddaMgmtNetCpu, ddaMgmtNetCpuAveMinute;
	    
	    // A null slot does not stop the run; it is carried as -5.0 from here on, including into
	    // the saved baseline. Every later step can then treat all 35 slots the same way.
	    dblPktsRecvd = (pktsRecvd != null) ? pktsRecvd.doubleValue() : -5.0D;
	    dblBytesRecvd = (bytesRecvd != null) ? bytesRecvd.doubleValue() : -5.0D;
	    dblPktsSent = (pktsSent != null) ? pktsSent.doubleValue() : -5.0D;
	    dblBytesSent = (bytesSent != null) ? bytesSent.doubleValue() : -5.0D;
	    dblPktsDroppedRecvd = (pktsDroppedRecvd != null) ? pktsDroppedRecvd.doubleValue() : -5.0D;
	    dblPktsDroppedSent = (pktsDroppedSent != null) ? pktsDroppedSent.doubleValue() : -5.0D;
	    dblPktsGeneratedWaitingRes = (pktsGeneratedWaitingRes != null) ? pktsGeneratedWaitingRes.doubleValue() : -5.0D;
	    dblPktsDroppedRepeatedReqs = (pktsDroppedRepeatedReqs != null) ? pktsDroppedRepeatedReqs.doubleValue() : -5.0D;
	    dblReassemblyRequired = (reassemblyRequired != null) ? reassemblyRequired.doubleValue() : -5.0D;
	    dblReassemblyFailed = (reassemblyFailed != null) ? reassemblyFailed.doubleValue() : -5.0D;
	    dblFragmentsRxd = (fragmentsRxd != null) ? fragmentsRxd.doubleValue() : -5.0D;
	    dblCacheHitPercent = (cacheHitPercent != null) ? cacheHitPercent.doubleValue() : -5.0D;
	    dblPktsRerouted = (pktsRerouted != null) ? pktsRerouted.doubleValue() : -5.0D;
	    dblMappedip2ip = (mappedip2ip != null) ? mappedip2ip.doubleValue() : -5.0D;
	    dblMappednat = (mappednat != null) ? mappednat.doubleValue() : -5.0D;
	    dblRxBitsSec = (rxBitsSec != null) ? rxBitsSec.doubleValue() : -5.0D;
	    dblTxBitsSec = (txBitsSec != null) ? txBitsSec.doubleValue() : -5.0D;
	    dblDroppedByAflIpv4Pkts = (droppedByAflIpv4Pkts != null) ? droppedByAflIpv4Pkts.doubleValue() : -5.0D;

	    dblRxRateBitsSec = (rxRateBitsSec != null) ? rxRateBitsSec.doubleValue() : -5.0D;
	    dblRxRateMbitsSec = (rxRateMbitsSec != null) ? rxRateMbitsSec.doubleValue() : -5.0D;
	    dblRxRatePktsSec = (rxRatePktsSec != null) ? rxRatePktsSec.doubleValue() : -5.0D;

	    dblTxRateBitsSec = (txRateBitsSec != null) ? txRateBitsSec.doubleValue() : -5.0D;
	    dblTxRateMbitsSec = (txRateMbitsSec != null) ? txRateMbitsSec.doubleValue() : -5.0D;
	    dblTxRatePktsSec = (txRatePktsSec != null) ? txRatePktsSec.doubleValue() : -5.0D;

	    ddaRecvdMgmtComCpu = (daRecvdMgmtComCpu != null) ? daRecvdMgmtComCpu.doubleValue() : -5.0D;
	    ddaRecvdMgmtComCpuAveMinute = (daRecvdMgmtComCpuAveMinute != null) ? daRecvdMgmtComCpuAveMinute.doubleValue() : -5.0D;
	    ddaRecvdMgmtComCpuAveHour = (daRecvdMgmtComCpuAveHour != null) ? daRecvdMgmtComCpuAveHour.doubleValue() : -5.0D;

	    ddaRecvdMgmtComAflCpu = (daRecvdMgmtComAflCpu != null) ? daRecvdMgmtComAflCpu.doubleValue() : -5.0D;
	    ddaRecvdMgmtComAflCpuAveMinute = (daRecvdMgmtComAflCpuAveMinute != null) ? daRecvdMgmtComAflCpuAveMinute.doubleValue() : -5.0D;
	    ddaRecvdMgmtComAflCpuAveHour = (daRecvdMgmtComAflCpuAveHour != null) ? daRecvdMgmtComAflCpuAveHour.doubleValue() : -5.0D;

	    ddaRecvdMgmtAflCpu = (daRecvdMgmtAflCpu != null) ? daRecvdMgmtAflCpu.doubleValue() : -5.0D;
	    ddaRecvdMgmtAflCpuAveMinute = (daRecvdMgmtAflCpuAveMinute != null) ? daRecvdMgmtAflCpuAveMinute.doubleValue() : -5.0D;
	    ddaRecvdMgmtAflCpuAveHour = (daRecvdMgmtAflCpuAveHour != null) ? daRecvdMgmtAflCpuAveHour.doubleValue() : -5.0D;

	    ddaMgmtNetCpu = (daMgmtNetCpu != null) ? daMgmtNetCpu.doubleValue() : -5.0D;
	    ddaMgmtNetCpuAveMinute = (daMgmtNetCpuAveMinute != null) ? daMgmtNetCpuAveMinute.doubleValue() : -5.0D;

	    // -1.0 marks "no previous value". It stays in place when prevValueList holds fewer than 35
	    // values, that is, on the first call and on the call after an early return.
	    double oldPktsRecvd = -1.0D;
	    double oldBytesRecvd = -1.0D;
	    double oldPktsSent = -1.0D;
	    double oldBytesSent = -1.0D;
	    double oldPktsDroppedRecvd = -1.0D;
	    double oldPktsDroppedSent = -1.0D;
	    double oldPktsGeneratedWaitingRes = -1.0D;
	    double oldPktsDroppedRepeatedReqs = -1.0D;
	    double oldReassemblyRequired = -1.0D;
	    double oldCacheHitPercent = -1.0D;
	    double oldReassemblyFailed = -1.0D;
	    double oldFragmentsRxd = -1.0D;
	    double oldPktsRerouted = -1.0D;
	    double oldMappedip2ip = -1.0D;
	    double oldMappednat = -1.0D;
	    double oldRxBitsSec = -1.0D;
	    double oldTxBitsSec = -1.0D;
	    double oldDroppedByAflIpv4Pkts = -1.0D;

	    double oldRxRateBitsSec = -1.0D;
	    double oldRxRateMbitsSec = -1.0D;
	    double oldRxRatePktsSec = -1.0D;
	    double oldTxRateBitsSec = -1.0D;
	    double oldTxRateMbitsSec = -1.0D;
	    double oldTxRatePktsSec = -1.0D;

	    double oldDaRecvdMgmtComCpu = -1.0D;
	    double oldDaRecvdMgmtComCpuAveMinute = -1.0D;
	    double oldDaRecvdMgmtComCpuAveHour = -1.0D;
	    double oldDaRecvdMgmtComAflCpu = -1.0D;
	    double oldDaRecvdMgmtComAflCpuAveMinute = -1.0D;
	    double oldDaRecvdMgmtComAflCpuAveHour = -1.0D;
	    double oldDaRecvdMgmtAflCpu = -1.0D;
	    double oldDaRecvdMgmtAflCpuAveMinute = -1.0D;
	    double oldDaRecvdMgmtAflCpuAveHour = -1.0D;
	    double oldDaMgmtNetCpu = -1.0D;
	    double oldDaMgmtNetCpuAveMinute = -1.0D;

	    // The list is only ever built by this method with exactly 35 Doubles or reset to empty, so
	    // the size check separates a full baseline from none.
	    if ((this.prevValueList != null) && (this.prevValueList.size() >= 35)) {
	      // c walks the slots in save order, so these reads must stay in exactly this sequence.
	      int c = 0;

	      oldPktsRecvd = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldBytesRecvd = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldPktsSent = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldBytesSent = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldPktsDroppedRecvd = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldPktsDroppedSent = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldPktsGeneratedWaitingRes = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldPktsDroppedRepeatedReqs = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldReassemblyRequired = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldReassemblyFailed = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldFragmentsRxd = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldCacheHitPercent = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldPktsRerouted = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldMappedip2ip = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldMappednat = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldRxBitsSec = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldTxBitsSec = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDroppedByAflIpv4Pkts = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldRxRateBitsSec = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldRxRateMbitsSec = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldRxRatePktsSec = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldTxRateBitsSec = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldTxRateMbitsSec = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldTxRatePktsSec = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtComCpu = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtComCpuAveMinute = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtComCpuAveHour = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtComAflCpu = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtComAflCpuAveMinute = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtComAflCpuAveHour = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtAflCpu = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtAflCpuAveMinute = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaRecvdMgmtAflCpuAveHour = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaMgmtNetCpu = ((Double)this.prevValueList.get(c++)).doubleValue();
	      oldDaMgmtNetCpuAveMinute = ((Double)this.prevValueList.get(c++)).doubleValue();
	    }

	    // Differences against the previous run; -1 when there is no usable previous value
	    boolean validTime = !(timeSinceLastTest < 0.0D);
	    // A negative old or current value is enough to suppress the delta. So a counter that is
	    // null now or was null last time (-5) yields -1. Counter resets show up as negative
	    // deltas, not -1.
	    double diffPktsRecvd = (validTime && !(oldPktsRecvd < 0.0D) && !(dblPktsRecvd < 0.0D)) ? dblPktsRecvd - oldPktsRecvd : -1.0D;
	    // Every delta follows the same rule. Example: old 1000, current 1500 and a non-negative
	    // timeSinceLastTest give 500. Old 1500 and current 200 give -1300. A NaN timeSinceLastTest
	    // still counts as valid, because the test is written as not-less-than-zero.
	    double diffBytesRecvd = (validTime && !(oldBytesRecvd < 0.0D) && !(dblBytesRecvd < 0.0D)) ? dblBytesRecvd - oldBytesRecvd : -1.0D;
	    double diffPktsSent = (validTime && !(oldPktsSent < 0.0D) && !(dblPktsSent < 0.0D)) ? dblPktsSent - oldPktsSent : -1.0D;
	    double diffBytesSent = (validTime && !(oldBytesSent < 0.0D) && !(dblBytesSent < 0.0D)) ? dblBytesSent - oldBytesSent : -1.0D;
	    double diffPktsDroppedRecvd = (validTime && !(oldPktsDroppedRecvd < 0.0D) && !(dblPktsDroppedRecvd < 0.0D)) ? dblPktsDroppedRecvd - oldPktsDroppedRecvd : -1.0D;
	    double diffPktsDroppedSent = (validTime && !(oldPktsDroppedSent < 0.0D) && !(dblPktsDroppedSent < 0.0D)) ? dblPktsDroppedSent - oldPktsDroppedSent : -1.0D;
	    double diffPktsGeneratedWaitingRes = (validTime && !(oldPktsGeneratedWaitingRes < 0.0D) && !(dblPktsGeneratedWaitingRes < 0.0D)) ? dblPktsGeneratedWaitingRes - oldPktsGeneratedWaitingRes : -1.0D;
	    double diffPktsDroppedRepeatedReqs = (validTime && !(oldPktsDroppedRepeatedReqs < 0.0D) && !(dblPktsDroppedRepeatedReqs < 0.0D)) ? dblPktsDroppedRepeatedReqs - oldPktsDroppedRepeatedReqs : -1.0D;
	    double diffReassemblyRequired = (validTime && !(oldReassemblyRequired < 0.0D) && !(dblReassemblyRequired < 0.0D)) ? dblReassemblyRequired - oldReassemblyRequired : -1.0D;
	    double diffReassemblyFailed = (validTime && !(oldReassemblyFailed < 0.0D) && !(dblReassemblyFailed < 0.0D)) ? dblReassemblyFailed - oldReassemblyFailed : -1.0D;
	    double diffFragmentsRxd = (validTime && !(oldFragmentsRxd < 0.0D) && !(dblFragmentsRxd < 0.0D)) ? dblFragmentsRxd - oldFragmentsRxd : -1.0D;
	    double diffCacheHitPercent = (validTime && !(oldCacheHitPercent < 0.0D) && !(dblCacheHitPercent < 0.0D)) ? dblCacheHitPercent - oldCacheHitPercent : -1.0D;
	    double diffPktsRerouted = (validTime && !(oldPktsRerouted < 0.0D) && !(dblPktsRerouted < 0.0D)) ? dblPktsRerouted - oldPktsRerouted : -1.0D;
	    double diffMappedip2ip = (validTime && !(oldMappedip2ip < 0.0D) && !(dblMappedip2ip < 0.0D)) ? dblMappedip2ip - oldMappedip2ip : -1.0D;
	    double diffMappednat = (validTime && !(oldMappednat < 0.0D) && !(dblMappednat < 0.0D)) ? dblMappednat - oldMappednat : -1.0D;
	    double diffRxBitsSec = (validTime && !(oldRxBitsSec < 0.0D) && !(dblRxBitsSec < 0.0D)) ? dblRxBitsSec - oldRxBitsSec : -1.0D;
	    double diffTxBitsSec = (validTime && !(oldTxBitsSec < 0.0D) && !(dblTxBitsSec < 0.0D)) ? dblTxBitsSec - oldTxBitsSec : -1.0D;
	    double diffDroppedByAflIpv4Pkts = (validTime && !(oldDroppedByAflIpv4Pkts < 0.0D) && !(dblDroppedByAflIpv4Pkts < 0.0D)) ? dblDroppedByAflIpv4Pkts - oldDroppedByAflIpv4Pkts : -1.0D;

	    // The rate slots are differenced as well. A steady rate therefore reports 0 and a falling
	    // one reports a negative value, not the rate itself.
	    double diffRxRateBitsSec = (validTime && !(oldRxRateBitsSec < 0.0D) && !(dblRxRateBitsSec < 0.0D)) ? dblRxRateBitsSec - oldRxRateBitsSec : -1.0D;
	    double diffRxRateMbitsSec = (validTime && !(oldRxRateMbitsSec < 0.0D) && !(dblRxRateMbitsSec < 0.0D)) ? dblRxRateMbitsSec - oldRxRateMbitsSec : -1.0D;
	    double diffRxRatePktsSec = (validTime && !(oldRxRatePktsSec < 0.0D) && !(dblRxRatePktsSec < 0.0D)) ? dblRxRatePktsSec - oldRxRatePktsSec : -1.0D;

	    double diffTxRateBitsSec = (validTime && !(oldTxRateBitsSec < 0.0D) && !(dblTxRateBitsSec < 0.0D)) ? dblTxRateBitsSec - oldTxRateBitsSec : -1.0D;
	    double diffTxRateMbitsSec = (validTime && !(oldTxRateMbitsSec < 0.0D) && !(dblTxRateMbitsSec < 0.0D)) ? dblTxRateMbitsSec - oldTxRateMbitsSec : -1.0D;
	    double diffTxRatePktsSec = (validTime && !(oldTxRatePktsSec < 0.0D) && !(dblTxRatePktsSec < 0.0D)) ? dblTxRatePktsSec - oldTxRatePktsSec : -1.0D;

	    // The CPU and average slots get the same treatment: the result is the change in the
	    // reported figure between calls.
	    double diffDaRecvdMgmtComCpu = (validTime && !(oldDaRecvdMgmtComCpu < 0.0D) && !(ddaRecvdMgmtComCpu < 0.0D)) ? ddaRecvdMgmtComCpu - oldDaRecvdMgmtComCpu : -1.0D;
	    double diffDaRecvdMgmtComCpuAveMinute = (validTime && !(oldDaRecvdMgmtComCpuAveMinute < 0.0D) && !(ddaRecvdMgmtComCpuAveMinute < 0.0D)) ? ddaRecvdMgmtComCpuAveMinute - oldDaRecvdMgmtComCpuAveMinute : -1.0D;
	    double diffDaRecvdMgmtComCpuAveHour = (validTime && !(oldDaRecvdMgmtComCpuAveHour < 0.0D) && !(ddaRecvdMgmtComCpuAveHour < 0.0D)) ? ddaRecvdMgmtComCpuAveHour - oldDaRecvdMgmtComCpuAveHour : -1.0D;

	    double diffDaRecvdMgmtComAflCpu = (validTime && !(oldDaRecvdMgmtComAflCpu < 0.0D) && !(ddaRecvdMgmtComAflCpu < 0.0D)) ? ddaRecvdMgmtComAflCpu - oldDaRecvdMgmtComAflCpu : -1.0D;
	    double diffDaRecvdMgmtComAflCpuAveMinute = (validTime && !(oldDaRecvdMgmtComAflCpuAveMinute < 0.0D) && !(ddaRecvdMgmtComAflCpuAveMinute < 0.0D)) ? ddaRecvdMgmtComAflCpuAveMinute - oldDaRecvdMgmtComAflCpuAveMinute : -1.0D;
	    double diffDaRecvdMgmtComAflCpuAveHour = (validTime && !(oldDaRecvdMgmtComAflCpuAveHour < 0.0D) && !(ddaRecvdMgmtComAflCpuAveHour < 0.0D)) ? ddaRecvdMgmtComAflCpuAveHour - oldDaRecvdMgmtComAflCpuAveHour : -1.0D;

	    double diffDaRecvdMgmtAflCpu = (validTime && !(oldDaRecvdMgmtAflCpu < 0.0D) && !(ddaRecvdMgmtAflCpu < 0.0D)) ? ddaRecvdMgmtAflCpu - oldDaRecvdMgmtAflCpu : -1.0D;
	    double diffDaRecvdMgmtAflCpuAveMinute = (validTime && !(oldDaRecvdMgmtAflCpuAveMinute < 0.0D) && !(ddaRecvdMgmtAflCpuAveMinute < 0.0D)) ? ddaRecvdMgmtAflCpuAveMinute - oldDaRecvdMgmtAflCpuAveMinute : -1.0D;
	    double diffDaRecvdMgmtAflCpuAveHour = (validTime && !(oldDaRecvdMgmtAflCpuAveHour < 0.0D) && !(ddaRecvdMgmtAflCpuAveHour < 0.0D)) ? ddaRecvdMgmtAflCpuAveHour - oldDaRecvdMgmtAflCpuAveHour : -1.0D;

	    double diffDaMgmtNetCpu = (validTime && !(oldDaMgmtNetCpu < 0.0D) && !(ddaMgmtNetCpu < 0.0D)) ? ddaMgmtNetCpu - oldDaMgmtNetCpu : -1.0D;
	    double diffDaMgmtNetCpuAveMinute = (validTime && !(oldDaMgmtNetCpuAveMinute < 0.0D) && !(ddaMgmtNetCpuAveMinute < 0.0D)) ? ddaMgmtNetCpuAveMinute - oldDaMgmtNetCpuAveMinute : -1.0D;

	    // Only the two received deltas are scaled. A delta of 3145728 becomes 3.0. Zero and the -1
	    // marker are left as they are, and the sent deltas are never scaled.
	    if (diffPktsRecvd > 0.0D)
	      diffPktsRecvd /= bytesToMB;
	    if (diffBytesRecvd > 0.0D)
	      diffBytesRecvd /= bytesToMB;

	    // Both rates report 0.0 whenever either of the two deltas tested below is not positive,
	    // except on the first call.
	    double dblInverseRate = 0.0D;
	    double dblRate = 0.0D;
	    // On the first call that gets past the size check, both rates are -5.0. With no baseline,
	    // every delta is -1, so the block below cannot overwrite them. The flag is never set
	    // again, so a restart after an early return reports 0.0, not -5.0.
	    if (this.isFirstTime) {
	      dblInverseRate = -5.0D;
	      dblRate = -5.0D;
	      this.isFirstTime = false;
	    }

	    // Both deltas must be strictly positive. This also keeps out the -1 marker and a division
	    // by zero.
	    if ((diffReassemblyFailed > 0.0D) && (diffFragmentsRxd > 0.0D)) {
	      // Example: 50 fragments and 200 failed reassemblies in the interval give a raw 50 / 200
	      // * 100 = 25.0 before getParseDoubleValue, and an inverse of 75.
	      dblRate = getParseDoubleValue(diffFragmentsRxd / diffReassemblyFailed * 100.0D, 2);
	      // The ratio has no upper bound, since 300 fragments for 100 failures gives 300. It is
	      // capped at 100, which makes the inverse 0.
	      if (dblRate >= 100.0D)
	        dblRate = 100.0D;
	      // The inverse is computed from the already capped rate.
	      dblInverseRate = getParseDoubleValue(100.0D - dblRate, 2);
	      if (dblInverseRate >= 100.0D)
	        dblInverseRate = 100.0D;
	    }

	    // The baseline is replaced, not changed in place, and only after every read above has
	    // succeeded. An exception earlier in the method leaves the old baseline for the next call.
	    this.prevValueList = new ArrayList();

	    // Raw current values are saved, not deltas, and -5.0 nulls are included. The order must
	    // match the c++ reads above.
	    this.prevValueList.add(new Double(dblPktsRecvd));
	    this.prevValueList.add(new Double(dblBytesRecvd));
	    this.prevValueList.add(new Double(dblPktsSent));
	    this.prevValueList.add(new Double(dblBytesSent));
	    this.prevValueList.add(new Double(dblPktsDroppedRecvd));
	    this.prevValueList.add(new Double(dblPktsDroppedSent));
	    this.prevValueList.add(new Double(dblPktsGeneratedWaitingRes));
	    this.prevValueList.add(new Double(dblPktsDroppedRepeatedReqs));
	    this.prevValueList.add(new Double(dblReassemblyRequired));
	    this.prevValueList.add(new Double(dblReassemblyFailed));
	    this.prevValueList.add(new Double(dblFragmentsRxd));
	    this.prevValueList.add(new Double(dblCacheHitPercent));
	    this.prevValueList.add(new Double(dblPktsRerouted));
	    this.prevValueList.add(new Double(dblMappedip2ip));
	    this.prevValueList.add(new Double(dblMappednat));
	    this.prevValueList.add(new Double(dblRxBitsSec));
	    this.prevValueList.add(new Double(dblTxBitsSec));
	    this.prevValueList.add(new Double(dblDroppedByAflIpv4Pkts));
	    this.prevValueList.add(new Double(dblRxRateBitsSec));
	    this.prevValueList.add(new Double(dblRxRateMbitsSec));
	    this.prevValueList.add(new Double(dblRxRatePktsSec));
	    this.prevValueList.add(new Double(dblTxRateBitsSec));
	    this.prevValueList.add(new Double(dblTxRateMbitsSec));
	    this.prevValueList.add(new Double(dblTxRatePktsSec));

	    this.prevValueList.add(new Double(ddaRecvdMgmtComCpu));
	    this.prevValueList.add(new Double(ddaRecvdMgmtComCpuAveMinute));
	    this.prevValueList.add(new Double(ddaRecvdMgmtComCpuAveHour));

	    this.prevValueList.add(new Double(ddaRecvdMgmtComAflCpu));
	    this.prevValueList.add(new Double(ddaRecvdMgmtComAflCpuAveMinute));
	    this.prevValueList.add(new Double(ddaRecvdMgmtComAflCpuAveHour));

	    this.prevValueList.add(new Double(ddaRecvdMgmtAflCpu));
	    this.prevValueList.add(new Double(ddaRecvdMgmtAflCpuAveMinute));
	    this.prevValueList.add(new Double(ddaRecvdMgmtAflCpuAveHour));

	    this.prevValueList.add(new Double(ddaMgmtNetCpu));
	    this.prevValueList.add(new Double(ddaMgmtNetCpuAveMinute));

	    // The output has 37 entries, two more than the snapshot, because the rate pair sits after
	    // the fragments delta. From diffCacheHitPercent on, each measure index is the slot index
	    // plus two; for example, slot 11 becomes measure 13. Inserting anything here moves every
	    // later measure.
	    ArrayList measure = new ArrayList();
	    measure.add(new Double(diffPktsRecvd));
	    measure.add(new Double(diffBytesRecvd));
	    measure.add(new Double(diffPktsSent));
	    measure.add(new Double(diffBytesSent));

	    measure.add(new Double(diffPktsDroppedRecvd));
	    measure.add(new Double(diffPktsDroppedSent));
	    measure.add(new Double(diffPktsGeneratedWaitingRes));
	    measure.add(new Double(diffPktsDroppedRepeatedReqs));

	    measure.add(new Double(diffReassemblyRequired));
	    measure.add(new Double(diffReassemblyFailed));
	    measure.add(new Double(diffFragmentsRxd));
	    // The inverse rate comes before the rate itself.
	    measure.add(new Double(dblInverseRate));
	    measure.add(new Double(dblRate));
	    measure.add(new Double(diffCacheHitPercent));

	    measure.add(new Double(diffPktsRerouted));

	    measure.add(new Double(diffMappedip2ip));
	    measure.add(new Double(diffMappednat));
	    measure.add(new Double(diffRxBitsSec));
	    measure.add(new Double(diffTxBitsSec));
	    measure.add(new Double(diffDroppedByAflIpv4Pkts));

	    measure.add(new Double(diffRxRateBitsSec));
	    measure.add(new Double(diffRxRateMbitsSec));
	    measure.add(new Double(diffRxRatePktsSec));

	    measure.add(new Double(diffTxRateBitsSec));
	    measure.add(new Double(diffTxRateMbitsSec));
	    measure.add(new Double(diffTxRatePktsSec));

	    measure.add(new Double(diffDaRecvdMgmtComCpu));
	    measure.add(new Double(diffDaRecvdMgmtComCpuAveMinute));
	    measure.add(new Double(diffDaRecvdMgmtComCpuAveHour));

	    measure.add(new Double(diffDaRecvdMgmtComAflCpu));
	    measure.add(new Double(diffDaRecvdMgmtComAflCpuAveMinute));
	    measure.add(new Double(diffDaRecvdMgmtComAflCpuAveHour));

	    measure.add(new Double(diffDaRecvdMgmtAflCpu));
	    measure.add(new Double(diffDaRecvdMgmtAflCpuAveMinute));
	    measure.add(new Double(diffDaRecvdMgmtAflCpuAveHour));

	    measure.add(new Double(diffDaMgmtNetCpu));
	    measure.add(new Double(diffDaMgmtNetCpuAveMinute));

	    // Only reached with a complete snapshot, so an early return or an exception leaves this
	    // interval without a measure.
	    addNewMeasure(measure);
	} catch (Exception exception) {
		// Any failure here, including one from collectMetrics or a cast, is printed, logged with
		// its stack trace through logToErrorFile, and printed again as a stack trace. The caller
		// sees a normal return.
		System.out.println("[CtxNsIpTest] Exception occured while calling the computeMeasures method "
				+ exception);
		logToErrorFile("ERROR", "CtxNsIpTest", EgInstallInfo.getStackTraceAsString(exception));
		exception.printStackTrace();
	}
  }
}
