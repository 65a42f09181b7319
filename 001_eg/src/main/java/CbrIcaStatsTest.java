/*
 * Reads six columns of an SNMP table on each run, joins them by row key, and reports four figures
 * for each name taken from the name column. getMeasure turns each column into a map from key to
 * string. computeMeasures builds a four-value list for each name and compares it with the list
 * that prevhash saved on the previous call. Only bytes in and out are differenced and divided by
 * timeSinceLastTest, while connections and status are reported as current values. On the first run
 * with data every name gets four -5 values.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CbrIcaStatsTest extends EgSnmpGenericTest {
	public Hashtable curhash = new Hashtable();
	/**
	 * Lists from the last run that produced rows, keyed by name. After each such run it is
	 * replaced by a copy of that run's map.
	 */
	public Hashtable prevhash = new Hashtable();
	double octetsToKb = 1d;

	public CbrIcaStatsTest(String args[]) {
		super(args);
		// Four matches the length of every list handed to addNewMeasure.
		setMeasureCount(4);
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) {
		try {
			String ifIndexOid		 = ".1.3.6.1.4.1.3845.30.4.1.1.2.4.1.1";
			String ifNameOid		 = ".1.3.6.1.4.1.3845.30.4.1.1.2.4.1.2";
			String inKOctetsOid		 = ".1.3.6.1.4.1.3845.30.4.1.1.2.4.1.4";
			String outKOctetsOid	 = ".1.3.6.1.4.1.3845.30.4.1.1.2.4.1.6";
			String connectionsOid	 = ".1.3.6.1.4.1.3845.30.4.1.1.2.4.1.5";
			String statusOid         = ".1.3.6.1.4.1.3845.30.4.1.1.2.4.1.7";


			// Only the keys of the index column are used, to drive the row loop.
			Hashtable ifIndexHash	= getMeasure(ifIndexOid);
			Hashtable ifNameHash	= getMeasure(ifNameOid);
			Hashtable inKOctetsHash = getMeasure(inKOctetsOid);
			Hashtable outKOctetsHash = getMeasure(outKOctetsOid);
			Hashtable connectionsHash = getMeasure(connectionsOid);
			Hashtable statusHash	= getMeasure(statusOid);

			Hashtable measureInfoHash = new Hashtable();
			String addr = "";
			String circuitType = "";
			String inKOctets = "";
			String outKOctets = "";
			String status = "";
			String connect = "";
			double inBValue = 0;
			double outBValue = 0;

			for (Enumeration e = ifIndexHash.keys() ; e.hasMoreElements() ;) {
				addr 		 = (String)e.nextElement();
				// A null name makes Hashtable.put throw NullPointerException. That is caught at
				// the end, so no measures are added and prevhash is kept. A repeated name replaces
				// the earlier row.
				circuitType  = (String)ifNameHash.get(addr);
				inKOctets    = (String)inKOctetsHash.get(addr);
				outKOctets   = (String)outKOctetsHash.get(addr);
				connect     = (String)connectionsHash.get(addr);
				status       = (String)statusHash.get(addr);

				inBValue	 = getValue(inKOctets)*octetsToKb; 
				outBValue    = getValue(outKOctets)*octetsToKb;

				ArrayList measureList = new ArrayList();
				measureList.add (new Double(inBValue));
				measureList.add (new Double(outBValue));
				// A null or non-numeric cell is stored as -5 by getValue, so it does not abort the
				// run.
				measureList.add (new Double(getValue(connect)));
				measureList.add (new Double(getValue(status)));
				measureInfoHash.put(circuitType, measureList);
			}

			// If no row was read, nothing is reported and prevhash is kept for the next run.
			if ((measureInfoHash != null) & (measureInfoHash.size() > 0)) { 
				Enumeration cur =  measureInfoHash.keys();
				while (cur.hasMoreElements()) {
					circuitType = (String)cur.nextElement();
					if (prevhash != null && prevhash.size() > 0) {
						ArrayList measureList = new ArrayList();
						ArrayList prevMeasureList = (ArrayList)prevhash.get(circuitType);
						ArrayList curMeasureList = (ArrayList)measureInfoHash.get(circuitType);			 
						// A name not seen on the last run is skipped now but saved below, so it
						// gets figures from the next run on.
						if(prevMeasureList==null) continue;
						double curBytesIn			= ((Double)curMeasureList.get(0)).doubleValue();
						double curBytesOut			= ((Double)curMeasureList.get(1)).doubleValue();
						double curconnectionA		= ((Double)curMeasureList.get(2)).doubleValue();
						double curconnectionS		= ((Double)curMeasureList.get(3)).doubleValue();
						double prevBytesIn			= ((Double)prevMeasureList.get(0)).doubleValue();
						double prevBytesOut			= ((Double)prevMeasureList.get(1)).doubleValue();
						
						// inErrVal and outErrVal hold byte differences. For example, 4000 now and
						// 1000 before with timeSinceLastTest 300 give 10, and a drop below the
						// previous value is reported as -5.
						double inErrVal			= curBytesIn - prevBytesIn;
						double outErrVal		= curBytesOut - prevBytesOut;
					
						double inErrB = -5.00;
						if (inErrVal < 0) {
							inErrB = -5.00;
						} else {
							inErrB = inErrVal/timeSinceLastTest;
						}

						double outErrB = -5.00;
						if(outErrVal < 0) {
							outErrB = -5.00;
						} else {
							outErrB = outErrVal/timeSinceLastTest;
						}
					
						measureList.add (new Double(inErrB));
						measureList.add (new Double(outErrB));
						// Connections and status are current values, not differences, so a -5 from
						// getValue passes straight through.
						measureList.add (new Double(curconnectionA));
						measureList.add (new Double(curconnectionS));
						
						 System.out.println("[CbrIcaStatsTest]if info====>"+circuitType+" measureList===>"+measureList);
						addNewMeasure(circuitType, measureList);
					} else {
						// Used while prevhash is null or empty, as on the first run with data.
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						measureList.add(new Double(-5.00));
						 System.out.println("[CbrIcaStatsTest]else info====>"+circuitType+" MeasureList===>"+measureList);
						addNewMeasure(circuitType, measureList);
					}
				}
				// Stores this run's lists by name for the next call; the earlier figures of names
				// missing from this run are dropped.
				prevhash = (Hashtable)measureInfoHash.clone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty map when the call fails. Entries whose lhs starts with "." are skipped, and
	 * the rest map lhs to the rhs at the same position, which is the key that joins the columns.
	 */
	public Hashtable getMeasure(String oid1) {
		boolean successful =  runSnmpCmdForOid(oid1);
		Hashtable valuesHash = new Hashtable();
		String key = "";
		String value = "";
		if (successful) {
			for (int i = 0; i < lhs.length; i++) {
				key = lhs[i];
				if(!key.startsWith(".")) {
					value = rhs[i];
					valuesHash.put(key,value);
				}
			}
		}
		return valuesHash;
	}

	/**
	 * Null, or text that Double.parseDouble rejects, gives -5. For example, "n/a" gives -5.0 and
	 * "12" gives 12.0.
	 */
	private double getValue(String val) {
		if (val == null) {
			return -5.00;
		}
		double value = -5.00;
		try {
			return Double.parseDouble(val);
		} catch(Exception ex) {
			return -5.00;
		}
	}
}
