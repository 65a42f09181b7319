/*
 * Turns two SNMP walks of cumulative counters into per-poll deltas. computeMeasures walks the
 * table under oid and, only if that walk fails, the table under oid2. It matches each returned
 * entry by its exact key in lhs and parses the paired text in rhs through getValue. For each of
 * the eleven counters the instance keeps the previous raw reading in a prev field, so one poll's
 * delta depends on the reading stored by the poll before it. Whichever table answers, the eleven
 * results go to addNewMeasure in one fixed order, with -5.0 marking any value the poll could not
 * derive.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NsHttpTest extends EgSnmpGenericTest {

  /**
   * Each prev field holds the last valid raw reading of one counter and is shared by both tables;
   * -1 means no baseline, so the next valid reading only primes it and that poll reports -5.0 for
   * the counter.
   */
  double prevTotalReqs = -1;		//1.3.6.1.4.1.5951.1.2.1.18
  double prevTotal10Reqs = -1;		//1.3.6.1.4.1.5951.1.2.1.18
  double prevIncompleteHdrs = -1;	//1.3.6.1.4.1.5951.1.2.1.18
  double prevIncompleteReqs = -1;	//1.3.6.1.4.1.5951.1.2.1.18
  double prevIncompleteResps = -1;	//1.3.6.1.4.1.5951.1.2.1.18
  double prevPipelinedReqs = -1;	//1.3.6.1.4.1.5951.1.2.1.18
  double prevServerBusy = -1;		//1.3.6.1.4.1.5951.1.2.1.18
  double prevGets = -1;			//1.3.6.1.4.1.5951.1.2.1.18
  double prevPosts = -1;		//1.3.6.1.4.1.5951.1.2.1.18
  double prevResponses = -1;		//1.3.6.1.4.1.5951.1.2.1.18
  double prevTotal10Resps = -1;		//1.3.6.1.4.1.5951.1.2.1.18

  /**
   * Must equal the eleven values each successful branch of computeMeasures adds; it is passed to
   * setMeasureCount in the constructor.
   */
  private static int numMeasures = 11;
  /**
   * Primary table, walked first on every poll; its entries are matched against keys such as 1.0
   * and 14.0.
   */
  private static String oid = ".1.3.6.1.4.1.5951.1.2.1.18";
  /**
   * Fallback table, walked only when the walk of oid fails; the same eleven counters are found
   * there under different keys, such as 67.0 for the one stored in totalReqs.
   */
  private static String oid2 = ".1.3.6.1.4.1.5951.4.1.1.48";

    public NsHttpTest(String [] inputs) {
	super(inputs);
	// Declares the eleven-value measure layout before any poll runs.
	setMeasureCount(numMeasures);
    isDynamicInfoTest = true;
    }
  
   //Parse the value at the given index
  private double getValue(int idx) {
    if (lhs == null || lhs.length < idx)
        return -5.0;
    double val;
    try {
      val = Double.parseDouble(rhs[idx]);
    } catch (Exception e) {
      val = -5.0;
    }
    return val;
  }

  
  @Override
  public void computeMeasures(Hashtable params) {

    // Every result starts as -5.0 and keeps that value when its key is absent from the walk, when
    // there is no baseline yet, or when the reading is invalid.
    double totalReqs = -5.0;   
    double total10Reqs = -5.0;  
    double incompleteHdrs = -5.0;
    double incompleteReqs = -5.0;
    double incompleteResps = -5.0;
    double pipelinedReqs = -5.0; 
    double serverBusy = -5.0; 
    double gets = -5.0;
    double posts = -5.0; 
    double responses = -5.0; 
    double total10Resps = -5.0;
  
    ArrayList<Double> newMeasure = new ArrayList<Double>();
    // The loops below rely on runSnmpCmdForOid leaving the walked entries in lhs and rhs at
    // matching indices when it reports success.
    if (runSnmpCmdForOid(oid)) {
        for (int i = 0; i < lhs.length; ++i) {
            // Keys are compared as whole strings, so 1.0 does not also match 10.0 or 11.0.
            if (lhs[i].equals("1.0")) {
              double val = getValue(i);
	      if (val >= 0) {
                 // Delta from the previous poll: with prevTotalReqs at 1000 and val at 1250 the
                 // measure is 250 and the baseline becomes 1250.
                 if (prevTotalReqs >= 0) { 
		    totalReqs = val - prevTotalReqs;
		    // A drop, such as val 100 after a baseline of 1250, reports -5.0 instead of a negative
		    // count, yet the baseline is still moved to 100 so the next poll diffs from it.
		    if (totalReqs < 0) {
		      totalReqs = -5.0;
		    }
                 }
                  prevTotalReqs = val;
	      } else {
                  // An unreadable value discards the baseline, so the next valid reading is only
                  // stored and produces no delta against an older value.
                  prevTotalReqs = -1;
              }
	    } else if (lhs[i].equals("3.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevTotal10Reqs >= 0) { 
		      total10Reqs = val - prevTotal10Reqs;
		      if (total10Reqs < 0) {
		       total10Reqs = -5.0;
		      }
		   }
                   prevTotal10Reqs = val;
                }
                else {
                   prevTotal10Reqs = -1;
                }
             } else if (lhs[i].equals("10.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevIncompleteHdrs >= 0) { 
		      incompleteHdrs = val - prevIncompleteHdrs;
		      if (incompleteHdrs < 0) {
		       incompleteHdrs = -5.0;
		      }
		   }
                   prevIncompleteHdrs = val;
                }
                else {
                   prevIncompleteHdrs = -1;
                }
             } else if (lhs[i].equals("11.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevIncompleteReqs >= 0) { 
		      incompleteReqs = val - prevIncompleteReqs;
		      if (incompleteReqs < 0) {
		       incompleteReqs = -5.0;
		      }
		   }
                   prevIncompleteReqs = val;
                }
                else {
                   prevIncompleteReqs = -1;
                }
             } else if (lhs[i].equals("12.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevIncompleteResps >= 0) { 
		      incompleteResps = val - prevIncompleteResps;
		      if (incompleteResps < 0) {
		       incompleteResps = -5.0;
		      }
		   }
                   prevIncompleteResps = val;
                }
                else {
                   prevIncompleteResps = -1;
                }
             } else if (lhs[i].equals("13.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevPipelinedReqs >= 0) { 
		      pipelinedReqs = val - prevPipelinedReqs;
		      if (pipelinedReqs < 0) {
		       pipelinedReqs = -5.0;
		      }
		   }
                   prevPipelinedReqs = val;
                }
                else {
                   prevPipelinedReqs = -1;
                }
             } else if (lhs[i].equals("14.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevServerBusy >= 0) { 
		      serverBusy = val - prevServerBusy;
		      if (serverBusy < 0) {
		       serverBusy = -5.0;
		      }
		   }
                   prevServerBusy = val;
                }
                else {
                   prevServerBusy = -1;
                }
             } else if (lhs[i].equals("2.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevGets >= 0) { 
		      gets = val - prevGets;
		      if (gets < 0) {
		       gets = -5.0;
		      }
		   }
                   prevGets = val;
                }
                else {
                   prevGets = -1;
                }
             } else if (lhs[i].equals("4.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevPosts >= 0) { 
		      posts = val - prevPosts;
		      if (posts < 0) {
		       posts = -5.0;
		      }
		   }
                   prevPosts = val;
                }
                else {
                   prevPosts = -1;
                }
             } else if (lhs[i].equals("5.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevResponses >= 0) { 
		      responses = val - prevResponses;
		      if (responses < 0) {
		       responses = -5.0;
		      }
		   }
                   prevResponses = val;
                }
                else {
                   prevResponses = -1;
                }
             } else if (lhs[i].equals("6.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevTotal10Resps >= 0) { 
		      total10Resps = val - prevTotal10Resps;
		      if (total10Resps < 0) {
		       total10Resps = -5.0;
		      }
		   }
                   prevTotal10Resps = val;
                }
                else {
                   prevTotal10Resps = -1;
                }
             }
        }

        // These eleven adds fix each measure's position and must stay in the same order as in the
        // fallback branch.
        newMeasure.add(new Double(totalReqs));
        newMeasure.add(new Double(total10Reqs));
        newMeasure.add(new Double(incompleteHdrs));
        newMeasure.add(new Double(incompleteReqs));
        newMeasure.add(new Double(incompleteResps));
        newMeasure.add(new Double(pipelinedReqs));
        newMeasure.add(new Double(serverBusy));
        newMeasure.add(new Double(gets));
        newMeasure.add(new Double(posts));
        newMeasure.add(new Double(responses));
        newMeasure.add(new Double(total10Resps));

        // A measure is recorded only when a walk succeeded; if both walks fail, nothing is added
        // and every prev field keeps its value.
        addNewMeasure(newMeasure);

   } else if (runSnmpCmdForOid(oid2)) {
        for (int i = 0; i < lhs.length; ++i) {
            // Same delta logic as above, with keys from the fallback table: 67.0 feeds totalReqs,
            // 52.0 feeds total10Reqs, 60.0 feeds incompleteHdrs, and so on down to 54.0 for
            // total10Resps.
            if (lhs[i].equals("67.0")) {
              double val = getValue(i);
	      if (val >= 0) {
                 if (prevTotalReqs >= 0) { 
		    totalReqs = val - prevTotalReqs;
		    if (totalReqs < 0) {
		      totalReqs = -5.0;
		    }
                 }
                  prevTotalReqs = val;
	      } else {
                  prevTotalReqs = -1;
              }
	    } else if (lhs[i].equals("52.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevTotal10Reqs >= 0) { 
		      total10Reqs = val - prevTotal10Reqs;
		      if (total10Reqs < 0) {
		       total10Reqs = -5.0;
		      }
		   }
                   prevTotal10Reqs = val;
                }
                else {
                   prevTotal10Reqs = -1;
                }
             } else if (lhs[i].equals("60.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevIncompleteHdrs >= 0) { 
		      incompleteHdrs = val - prevIncompleteHdrs;
		      if (incompleteHdrs < 0) {
		       incompleteHdrs = -5.0;
		      }
		   }
                   prevIncompleteHdrs = val;
                }
                else {
                   prevIncompleteHdrs = -1;
                }
             } else if (lhs[i].equals("57.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevIncompleteReqs >= 0) { 
		      incompleteReqs = val - prevIncompleteReqs;
		      if (incompleteReqs < 0) {
		       incompleteReqs = -5.0;
		      }
		   }
                   prevIncompleteReqs = val;
                }
                else {
                   prevIncompleteReqs = -1;
                }
             } else if (lhs[i].equals("58.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevIncompleteResps >= 0) { 
		      incompleteResps = val - prevIncompleteResps;
		      if (incompleteResps < 0) {
		       incompleteResps = -5.0;
		      }
		   }
                   prevIncompleteResps = val;
                }
                else {
                   prevIncompleteResps = -1;
                }
             } else if (lhs[i].equals("59.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevPipelinedReqs >= 0) { 
		      pipelinedReqs = val - prevPipelinedReqs;
		      if (pipelinedReqs < 0) {
		       pipelinedReqs = -5.0;
		      }
		   }
                   prevPipelinedReqs = val;
                }
                else {
                   prevPipelinedReqs = -1;
                }
             } else if (lhs[i].equals("61.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevServerBusy >= 0) { 
		      serverBusy = val - prevServerBusy;
		      if (serverBusy < 0) {
		       serverBusy = -5.0;
		      }
		   }
                   prevServerBusy = val;
                }
                else {
                   prevServerBusy = -1;
                }
             } else if (lhs[i].equals("45.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevGets >= 0) { 
		      gets = val - prevGets;
		      if (gets < 0) {
		       gets = -5.0;
		      }
		   }
                   prevGets = val;
                }
                else {
                   prevGets = -1;
                }
             } else if (lhs[i].equals("46.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevPosts >= 0) { 
		      posts = val - prevPosts;
		      if (posts < 0) {
		       posts = -5.0;
		      }
		   }
                   prevPosts = val;
                }
                else {
                   prevPosts = -1;
                }
             } else if (lhs[i].equals("53.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevResponses >= 0) { 
		      responses = val - prevResponses;
		      if (responses < 0) {
		       responses = -5.0;
		      }
		   }
                   prevResponses = val;
                }
                else {
                   prevResponses = -1;
                }
             } else if (lhs[i].equals("54.0")) {
			double val = getValue(i);
	        if (val >= 0) {
                   if (prevTotal10Resps >= 0) { 
		      total10Resps = val - prevTotal10Resps;
		      if (total10Resps < 0) {
		       total10Resps = -5.0;
		      }
		   }
                   prevTotal10Resps = val;
                }
                else {
                   prevTotal10Resps = -1;
                }
             }
        }

        // Same order as the primary branch, so each position means the same counter whichever
        // table answered.
        newMeasure.add(new Double(totalReqs));
        newMeasure.add(new Double(total10Reqs));
        newMeasure.add(new Double(incompleteHdrs));
        newMeasure.add(new Double(incompleteReqs));
        newMeasure.add(new Double(incompleteResps));
        newMeasure.add(new Double(pipelinedReqs));
        newMeasure.add(new Double(serverBusy));
        newMeasure.add(new Double(gets));
        newMeasure.add(new Double(posts));
        newMeasure.add(new Double(responses));
        newMeasure.add(new Double(total10Resps));

        addNewMeasure(newMeasure);

	}

    
}
}
