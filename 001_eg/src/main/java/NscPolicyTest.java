/*
 * Collects six figures per discovered policy monitor. discIds rebuilds the monitor-to-policy map
 * and the name table on the first call and every fourth call after that, and again on the call
 * after a failed walk. computeMeasures then walks three total counters and three rate columns into
 * per-call maps keyed by monitor index. Totals become increases over the previous call's values,
 * which persist in the prev tables and are cleared when the set of policy ids changes or a total
 * walk fails. Rates are taken as read, data figures are scaled to megabytes, and each row is
 * reported under the policy's discovered name or its id.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NscPolicyTest extends EgSnmpGenericTest {

	/**
	 * Bytes per megabyte; data rates and data deltas above zero are divided by it, so 2097152
	 * becomes 2.0.
	 */
	private static final double MB = 1024 * 1024;
	
	private static String plyMonId = ".1.3.6.1.4.1.3224.10.2.1.1";
	private static String pktsRate = ".1.3.6.1.4.1.3224.10.2.1.4";
	private static String pktsTotal = ".1.3.6.1.4.1.3224.10.2.1.5";
	private static String dataRate = ".1.3.6.1.4.1.3224.10.2.1.7";
	private static String dataTotal = ".1.3.6.1.4.1.3224.10.2.1.8";
	private static String sessRate = ".1.3.6.1.4.1.3224.10.2.1.10";
	private static String sessTotal = ".1.3.6.1.4.1.3224.10.2.1.11";
	private static String plyName = ".1.3.6.1.4.1.3224.10.1.1.24";
	private static int numMeasures = 6;	
	private int rediscCount = -1; //-1 forces discovery on the first collection
	/**
	 * Discovery runs only when the counter reaches zero: starting from -1, calls 1, 5, 9 and so on
	 * discover, and a failed walk sets it back to -1 so the next call tries again.
	 */
	private static int maxRediscPeriod = 4;
	
	/**
	 * Policy ids seen at the last discovery, compared with each new walk to decide whether the
	 * delta baselines still apply.
	 */
	ArrayList idNames = new ArrayList();
	/**
	 * Maps each monitor index (lhs of the monitor walk) to its policy id (rhs); its keys drive the
	 * reporting loop and match the keys of the six per-call maps.
	 */
	private Hashtable plyMonIdMap = new Hashtable();
	/**
	 * Last parsed totals per monitor index, kept across calls so each collection can report the
	 * increase since the previous one.
	 */
	private Hashtable prevPktsTotal = new Hashtable();
	private Hashtable prevDataTotal = new Hashtable();
	private Hashtable prevSessTotal = new Hashtable();
	private Hashtable pktsRateMap;
	private Hashtable dataRateMap;
	private Hashtable sessRateMap;	
	private Hashtable pktsTotalMap;
	private Hashtable dataTotalMap;
	private Hashtable sessTotalMap;
	/**
	 * Policy id to display name, keyed by the part of the name table index before its first dot.
	 */
	private Hashtable plyNames = new Hashtable();
	private int numPlyMonId=0;
	
	public NscPolicyTest(String[] args) {
		super(args);
		setMeasureCount(numMeasures);
	}

	private void initAll() {
		pktsTotalMap = new Hashtable();
		dataTotalMap = new Hashtable();
		sessTotalMap = new Hashtable();
		pktsRateMap = new Hashtable();
		dataRateMap = new Hashtable();
		sessRateMap = new Hashtable();	
	}
	
	private void initPrev() {
		prevPktsTotal = new Hashtable();
		prevDataTotal = new Hashtable();
		prevSessTotal = new Hashtable();
	}
	
	/**
	 * Releases the per-call maps once reporting is done; initAll must run again before the next
	 * fill.
	 */
	private void emptyAll() {
		pktsTotalMap = null;
		dataTotalMap = null;
		sessTotalMap = null;
		pktsRateMap= null;
		dataRateMap = null;
		sessRateMap = null ;
	}
	
	private void discIds() {
		rediscCount ++;
		if (rediscCount >= maxRediscPeriod) {
			rediscCount = 0;
		} //rediscover every maxRediscPeriod ticks
		if (rediscCount != 0) return;
		if (runSnmpCmdForOid(plyMonId) && lhs != null && lhs.length > 0) {
			plyMonIdMap = new Hashtable();
			boolean isRediscRequired = false;
			ArrayList tmpIdList = new ArrayList();
			for(int i =0; i < lhs.length; i++) {
				plyMonIdMap.put(lhs[i],rhs[i]);
				tmpIdList.add(rhs[i]);
			}//for
			// Equal size plus containment both ways means the same set of ids; any difference
			// resets the baselines so deltas do not compare totals from different policy sets.
			if (tmpIdList.size() == idNames.size()) {
                int i;
                for( i = 0; i < tmpIdList.size(); i++) {
					String nm = (String)tmpIdList.get(i);
					if (!idNames.contains(nm) ) {
						isRediscRequired = true;
						break;
					}
				}//for
				if (!isRediscRequired) {
					for(  i = 0; i < idNames.size(); i++) {
						if ( !tmpIdList.contains((String) idNames.get(i)) ) {
							isRediscRequired = true;
							break;
						}
					}//for
				}
			} else {
				isRediscRequired = true;
			}
			if (isRediscRequired) {
				initPrev();
			}
			idNames = tmpIdList;
			numPlyMonId = lhs.length;
			// If the name walk fails, the monitor data is kept but rediscCount goes back to -1, so
			// discovery repeats on the next call.
			if (runSnmpCmdForOid(plyName) && lhs != null && lhs.length > 0) {
				plyNames = new Hashtable();
				for(int i =0; i < lhs.length; i++) {
					if (!rhs[i].equalsIgnoreCase("N/A")) {
						// Only the part before the first dot is kept as the key, e.g. index 5.0
						// becomes 5; rows without a dot or named N/A in any case are left out.
						int j = lhs[i].indexOf('.');
						if (j >=0) {
							lhs[i] = lhs[i].substring(0,j);
							plyNames.put(lhs[i], rhs[i]);
						} 		
					}
				}//for					
			} else {
				rediscCount = - 1;
			}
		} else { //discovery failed, retry on next collection
			rediscCount  = -1;
		}
	}// disc
	
	/**
	 * Returns -5 for text that does not parse as a double, null included.
	 */
	private double getValue(String valStr) {
		double val = -5;
		try {
			val = Double.parseDouble(valStr);
		} catch (Exception e) {
		}
		return val;
	}
	
	public void computeMeasures(Hashtable values) {
		initAll();
		discIds();
		// No discovery has succeeded yet, so no walk is made and no measure is added.
		if (numPlyMonId == 0) return;
		if (runSnmpCmdForOid(pktsTotal)) {
			if (lhs != null && lhs.length > 0 ) {
                int i;
                for( i = 0; i < lhs.length; i++) {
					double valCur = getValue(rhs[i]);
					double valPrev = -5;
					if (prevPktsTotal.containsKey(lhs[i]) ) {
						valPrev = ((Double)prevPktsTotal.get(lhs[i])).doubleValue();
					}
					double valDif = -5;
					// Worked case: previous 1000 and current 1500 give 500; a current 900 gives
					// -400, replaced by -5; a missing previous or an unparsable current also
					// leaves -5.
					if (valCur >= 0 && valPrev >= 0) {
						valDif = valCur - valPrev;
						if (!(valDif >= 0)) {
							valDif = -5;
						}
					} 
					// The baseline moves to any valid current value even when the delta was
					// rejected, so the sample after a counter drop gets a proper delta again.
					if (valCur >= 0) {
						prevPktsTotal.put(lhs[i], new Double(valCur));
					}
					pktsTotalMap.put(lhs[i],new Double(valDif));
				}
			}
		} else {
			// A failed walk clears the baselines so the next successful walk reports -5 instead of
			// a delta across the gap.
			prevPktsTotal = new Hashtable();  //init as no values
		}
		if (runSnmpCmdForOid(dataTotal)) {
			if (lhs != null && lhs.length > 0 ) {
                int i;
                for( i = 0; i < lhs.length; i++) {
					double valCur = getValue(rhs[i]);
					double valPrev = -5;
					if (prevDataTotal.containsKey(lhs[i]) ) {
						valPrev = ((Double)prevDataTotal.get(lhs[i])).doubleValue();
					}
					double valDif = -5;
					if (valCur >= 0 && valPrev >= 0) {
						valDif = valCur - valPrev;
						if (!(valDif >= 0)) {
							valDif = -5;
						}
					} 
					if (valCur >= 0) {
						prevDataTotal.put(lhs[i], new Double(valCur));
					}
					dataTotalMap.put(lhs[i],new Double(valDif));
				}
			}
		} else {
			prevDataTotal = new Hashtable();  //init as no values
		}
		if (runSnmpCmdForOid(sessTotal)) {
			if (lhs != null && lhs.length > 0 ) {
                int i;
                for( i = 0; i < lhs.length; i++) {
					double valCur = getValue(rhs[i]);
					double valPrev = -5;
					if (prevSessTotal.containsKey(lhs[i]) ) {
						valPrev = ((Double)prevSessTotal.get(lhs[i])).doubleValue();
					}
					double valDif = -5;
					if (valCur >= 0 && valPrev >= 0) {
						valDif = valCur - valPrev;
						if (!(valDif >= 0)) {
							valDif = -5;
						}
					} 
					if (valCur >= 0) {
						prevSessTotal.put(lhs[i], new Double(valCur));
					}
					sessTotalMap.put(lhs[i],new Double(valDif));
				}
			}
		} else {
			prevSessTotal = new Hashtable();  //init as no values
		}
		if (runSnmpCmdForOid(pktsRate)) {
			if (lhs != null && lhs.length > 0 ) {
                int i;
                for( i = 0; i < lhs.length; i++) {
					double pRate = getValue(rhs[i]);
					// Written as !(x >= 0) so a NaN parse result becomes -5 along with negatives.
					if (!(pRate >= 0)) { 
						pRate = -5;
					}
					pktsRateMap.put(lhs[i],new Double(pRate));
				}
			}
		}
		if (runSnmpCmdForOid(dataRate)) {
			if (lhs != null && lhs.length > 0 ) {
                int i;
                for( i = 0; i < lhs.length; i++) {
					double dRate = getValue(rhs[i]);
					if (!(dRate >= 0)) {
						dRate = -5;
					}
					dataRateMap.put(lhs[i],new Double(dRate));
				}
			}
		}
		if (runSnmpCmdForOid(sessRate)) {
			if (lhs != null && lhs.length > 0 ) {
                int i;
                for( i = 0; i < lhs.length; i++) {
					double sRate = getValue(rhs[i]);
					if (!(sRate >= 0)) {
						sRate = -5;
					}
					sessRateMap.put(lhs[i],new Double(sRate));
				}
			}
		}	
		// Each discovered monitor index yields one row in the order packet rate, packet delta,
		// data rate, data delta, session rate, session delta, matching the six measures set in the
		// constructor; Hashtable key order is unspecified.
		Enumeration e = plyMonIdMap.keys();
		while(e.hasMoreElements()) {
			// This local hides the OID field of the same name inside the loop.
			String plyMonId = (String)e.nextElement();
			String plyId = (String)plyMonIdMap.get(plyMonId);
			double pRateVal = -5;
			double pTotalVal = -5;
			double dRateVal = -5;
			double dTotalVal = -5;
			double sRateVal = -5;
			double sTotalVal = -5;
			if (pktsRateMap != null && pktsRateMap.containsKey(plyMonId)) {
				pRateVal = ((Double)pktsRateMap.get(plyMonId)).doubleValue();
			} 
			if (pktsTotalMap != null && pktsTotalMap.containsKey(plyMonId)) {
				pTotalVal = ((Double)pktsTotalMap.get(plyMonId)).doubleValue();
			}
			if (dataRateMap != null && dataRateMap.containsKey(plyMonId)) {
				dRateVal = ((Double)dataRateMap.get(plyMonId)).doubleValue();
				// Only positive data values are scaled, so -5 and 0 are reported as they are.
				if (dRateVal > 0) {
					dRateVal = dRateVal / MB;			
				}
			}
			if (dataTotalMap != null && dataTotalMap.containsKey(plyMonId)) {
				dTotalVal = ((Double)dataTotalMap.get(plyMonId)).doubleValue();
				if (dTotalVal > 0) {
					dTotalVal = dTotalVal / MB;
				}
			}
			if (sessRateMap != null && sessRateMap.containsKey(plyMonId)) {
				sRateVal = ((Double)sessRateMap.get(plyMonId)).doubleValue() ;
			}
			if (sessTotalMap != null && sessTotalMap.containsKey(plyMonId)) {
				sTotalVal = ((Double)sessTotalMap.get(plyMonId)).doubleValue();
			}
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(pRateVal)); 
			measureList.add(new Double(pTotalVal));
			measureList.add(new Double(dRateVal));
			measureList.add(new Double(dTotalVal));
			measureList.add(new Double(sRateVal));
			measureList.add(new Double(sTotalVal));
			System.out.println("policy=" +plyId + " " + measureList);
			// Falls back to the raw policy id when no name was discovered for it.
			String plyMonName = (String)plyNames.get(plyId);
			if (plyMonName ==null) {
				plyMonName = plyId;
			}
			addNewMeasure(plyMonName,measureList);			
		}
		emptyAll();
	}
}
