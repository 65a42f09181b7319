/*
 * Polls seven TCP counters over SNMP, one OID per call, reading each result from the first element
 * of rhs. Six of them are cumulative counters, turned into rates by dividing the change since the
 * previous poll, kept in d_prev, by timeSinceLastTest. The current established count is reported
 * as read. The first poll after construction reports -1 for every rate, because it only primes
 * d_prev.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TcpSnmpTest extends EgSnmpGenericTest {
   // last raw value for rate-ed measures: active opens, passive opens, failed attempts, in segs, out segs, retrans segs
   double[] d_prev = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
   /**
    * Set in the constructor and cleared on the first computeMeasures, so rates are computed from
    * the second poll on.
    */
   boolean b_firstTime = false;

   public TcpSnmpTest(String[] args) {
      super(args);
      // Six rates plus the current established count, matching the seven values added to refArr.
      setMeasureCount(7);
      b_firstTime = true;
   }

   public void computeMeasures(Hashtable params) {
      // -1 is the value reported for anything not computed, such as every rate on the first poll
      // or when timeSinceLastTest is not positive.
      double d_actOpen = -1, d_pasOpen = -1, d_attFai = -1, d_curEst = -1,
              d_inSeg = -1, d_OutSeg = -1, d_retran = -1,
              d_actOpenRt = -1, d_pasOpenRt = -1, d_attFaiRt = -1,
              d_inSegRt = -1, d_OutSegRt = -1, d_retranRt = -1;

      try {
         // OID .1.3.6.1.2.1.6.5 is active opens
         if (runSnmpCmdForOid(".1.3.6.1.2.1.6.5") == false) return;
         d_actOpen = Double.parseDouble(rhs[0]);

         // OID .1.3.6.1.2.1.6.6 is passive opens
         if (runSnmpCmdForOid(".1.3.6.1.2.1.6.6") == false) return;
         d_pasOpen = Double.parseDouble(rhs[0]);

         // OID .1.3.6.1.2.1.6.7 is failed attempts
         if (runSnmpCmdForOid(".1.3.6.1.2.1.6.7") == false) return;
         d_attFai = Double.parseDouble(rhs[0]);

         // OID .1.3.6.1.2.1.6.9 is current established
         if (runSnmpCmdForOid(".1.3.6.1.2.1.6.9") == false) return;
         d_curEst = Double.parseDouble(rhs[0]);


         // OID .1.3.6.1.2.1.6.10 is inSeg
         if (runSnmpCmdForOid(".1.3.6.1.2.1.6.10") == false) return;
         d_inSeg = Double.parseDouble(rhs[0]);

         // OID .1.3.6.1.2.1.6.11 is out Seg
         if (runSnmpCmdForOid(".1.3.6.1.2.1.6.11") == false) return;
         d_OutSeg = Double.parseDouble(rhs[0]);


         // OID .1.3.6.1.2.1.6.12 is retran segs;
         if (runSnmpCmdForOid(".1.3.6.1.2.1.6.12") == false) return;
         d_retran = Double.parseDouble(rhs[0]);


      } catch (Exception e) {
         // After a parse failure the remaining counters stay -1, and the code still goes on to
         // store and report them.
         e.printStackTrace();
      }

      if (b_firstTime) {
         b_firstTime = false;   // do nothing for first time since we have no old data
      } else {
         if (timeSinceLastTest > 0.0) {
            // Example: previous active opens 1000, now 1600, timeSinceLastTest 60, giving a rate
            // of 10.
            d_actOpenRt = (d_actOpen - d_prev[0]) / timeSinceLastTest;
            d_pasOpenRt = (d_pasOpen - d_prev[1]) / timeSinceLastTest;
            d_attFaiRt = (d_attFai - d_prev[2]) / timeSinceLastTest;
            d_inSegRt = (d_inSeg - d_prev[3]) / timeSinceLastTest;
            d_OutSegRt = (d_OutSeg - d_prev[4]) / timeSinceLastTest;
            d_retranRt = (d_retran - d_prev[5]) / timeSinceLastTest;
            // A negative rate, from a counter that fell or a counter left at -1, is reported as
            // -1.
            if (d_actOpenRt < 0) d_actOpenRt = -1;
            if (d_pasOpenRt < 0) d_pasOpenRt = -1;
            if (d_attFaiRt < 0) d_attFaiRt = -1;
            if (d_inSegRt < 0) d_inSegRt = -1;
            if (d_OutSegRt < 0) d_OutSegRt = -1;
            if (d_retranRt < 0) d_retranRt = -1;
         }
      }
      // A counter that was not read (-1) is stored as 0, so the next rate is taken from zero.
      if (d_actOpen < 0) d_prev[0] = 0;
      else d_prev[0] = d_actOpen;
      if (d_pasOpen < 0) d_prev[1] = 0;
      else d_prev[1] = d_pasOpen;
      if (d_attFai < 0) d_prev[2] = 0;
      else d_prev[2] = d_attFai;
      if (d_inSeg < 0)d_prev[3] = 0;
      else d_prev[3] = d_inSeg;
      if (d_OutSeg < 0) d_prev[4] = 0;
      else d_prev[4] = d_OutSeg;
      if (d_retran < 0) d_prev[5] = 0;
      else d_prev[5] = d_retran;
      // The order here fixes which measure each value becomes.
      ArrayList refArr = new ArrayList(7);
      refArr.add(new Double(d_actOpenRt));
      refArr.add(new Double(d_pasOpenRt));
      refArr.add(new Double(d_attFaiRt));
      refArr.add(new Double(d_curEst));

      refArr.add(new Double(d_inSegRt));
      refArr.add(new Double(d_OutSegRt));
      refArr.add(new Double(d_retranRt));

      addNewMeasure(refArr);
   }
}
