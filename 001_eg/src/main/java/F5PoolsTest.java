/*
 * Reports per-pool traffic, packet and connection figures from SNMP walks. Pool names are walked
 * first and keyed by row key; each counter walk then yields a map from its row keys to
 * per-interval rates, using raw counter values kept in instance maps between runs. Current
 * connections are taken raw. One list of six values is added per pool, with -5 wherever a walk
 * lacks that pool's key.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class F5PoolsTest extends EgSnmpGenericTest {

	private static final String poolName = ".1.3.6.1.4.1.3375.1.1.7.2.1.1";
	private static final String poolBitsin = ".1.3.6.1.4.1.3375.1.1.7.2.1.5";
	private static final String poolBitsout = ".1.3.6.1.4.1.3375.1.1.7.2.1.6";
	private static final String poolPktsin = ".1.3.6.1.4.1.3375.1.1.7.2.1.9";
	private static final String poolPktsout = ".1.3.6.1.4.1.3375.1.1.7.2.1.10";
	private static final String poolCurrentConn = ".1.3.6.1.4.1.3375.1.1.7.2.1.14";
	private static final String poolTotalConn = ".1.3.6.1.4.1.3375.1.1.7.2.1.15";
	
	
	private final static int MEASURES_COUNT = 6;
	private final static double BYTE_TO_MB = 1048576;

	/**
	 * Last raw counter per row key, one map per counter; getMeasures reads and replaces them each
	 * run, so the first run yields -5 rates.
	 */
	private HashMap inTraffic = new HashMap();
	private HashMap outTraffic = new HashMap();
	private HashMap inPackets = new HashMap();
	private HashMap outPackets = new HashMap();
	private HashMap conns = new HashMap();

	public F5PoolsTest(String[] args) {
		super(args);
		setMeasureCount(MEASURES_COUNT);
	}

	public void computeMeasures(Hashtable params) {
		HashMap poolNames = new HashMap();
		if (!runSnmpCmdForOid(poolName)) {
			logToErrorFile("ERROR", entity, "Snmpwalk failed for " + targetHost);		
			return;
		}

		if (lhs == null)
			return;

		// Rows with an empty key or name are skipped, and with no named pool the run stops before
		// any counter walk.
		for (int i = 0; i < lhs.length; i++) {
			String key = lhs[i];
			if (key == null || key.trim().length() == 0)
				continue;
			String val = rhs[i];
			if (val == null || val.trim().length() == 0)
				continue;
			poolNames.put(key, val);
		}
		if (poolNames.size() == 0)
			return;

		HashMap inTraf = getMeasures(poolBitsin, inTraffic, true);
		HashMap outTraf = getMeasures(poolBitsout, outTraffic, true);
		HashMap inPkt = getMeasures(poolPktsin, inPackets, false);
		HashMap outPkt = getMeasures(poolPktsout, outPackets, false);
		HashMap conn = getMeasures(poolTotalConn, conns, false);
		// current connections

		HashMap conen = new HashMap();
		// A failed walk only logs here, leaving conen empty so every pool gets -5 for current
		// connections.
		if (!runSnmpCmdForOid(poolCurrentConn)) {
			logToErrorFile("ERROR", entity, "Snmpwalk failed for "
					+ targetHost + ", OID=" + poolCurrentConn);
		} else {
			for (int i = 0; i < lhs.length; i++) {
				double d = parseValue(i);
				conen.put(lhs[i], new Double(d));
			}
		}

		Set keys = poolNames.keySet();
		if (keys == null)
			return;
		
		for(Iterator itr = keys.iterator(); itr.hasNext();){
			String oid = (String)itr.next();
			String name = (String)poolNames.get(oid);
			ArrayList list = new ArrayList(MEASURES_COUNT);
			list.add(getValue(inTraf, oid));
			list.add(getValue(outTraf, oid));
			list.add(getValue(inPkt, oid));
			list.add(getValue(outPkt, oid));
			list.add(getValue(conen, oid));
			list.add(getValue(conn, oid));
			addNewMeasure(name, list);
		}
	}
	
	private Double getValue(HashMap hm,String key){
		Double val = (Double)hm.get(key);
		if(val == null)
			val = new Double(-5);
		return val;
	}

	private double parseValue(int i) {
		if (lhs == null || lhs.length == 0)
			return -5d;
		double val = -5d;
		try {
			val = Double.parseDouble(rhs[i]);
		} catch (Exception e) {
		}
		return val;
	}

	/**
	 * Turns a counter walk into rates: the change since the last run, divided by 1048576 when
	 * traffic is set, then by timeSinceLastTest. E.g. old 10485760, new 20971520 and interval 10
	 * give 10, then 1. A missing old value, a drop or a zero interval gives -5; each returned
	 * row's raw value is stored either way.
	 */
	private HashMap getMeasures(String oid, HashMap oldValues, boolean traffic) {
		HashMap retValue = new HashMap();
		if (!runSnmpCmdForOid(oid)) {
			logToErrorFile("ERROR", entity, "Snmpwalk failed for "
					+ targetHost + ", OID=" + oid);
		} else {
			for (int i = 0; i < lhs.length; i++) {
				double newVal = parseValue(i);
				Double last = (Double) oldValues.get(lhs[i]);
				double oldVal = -5;
				if (last != null)
					oldVal = last.doubleValue();
				double m = -5d;
				if (oldVal >= 0 && newVal >= 0) {
					m = newVal - oldVal;
					if (traffic)
						m = m / BYTE_TO_MB;
					if (timeSinceLastTest > 0 && m>=0)
						m = m / timeSinceLastTest;
					else
						m = -5;
				} 
				retValue.put(lhs[i], new Double(m));
				oldValues.put(lhs[i], new Double(newVal));
			}
		}
		return retValue;
	}
}
