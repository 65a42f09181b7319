/*
 * Polls one SNMP table per protocol-interface counter and reports, for each row found by a
 * periodic discovery walk, thirteen per-poll deltas. The last two deltas are scaled by 1/1024.
 * `discIds` fills `idMap` and sets `numIds`. Each poll, `runCommand` turns the raw counters into
 * differences against the `prev*` baselines and advances those baselines. `computeMeasures` then
 * reads the differences back per row. Baselines are cleared whenever the discovered name set
 * changes, and because the deltas need at least two polls, `main` calls `computeMeasures`
 * repeatedly on one instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class EDirProtocolTest extends EgSnmpGenericTest {
	
	
	

	/**
	 * Discovery walk: each returned `lhs` entry is an `idMap` key, and its `rhs` entry is used
	 * directly as the measure name.
	 */
	private static String id =                      ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.3";
	private static String protoIfUnauthBinds =              ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.4";
	private static String protoIfBindSecurityErrors =      ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.7";
	private static String protoIfReadOps =             ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.9";
	private static String protoIfAddEntryOps =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.11";
	private static String protoIfRemoveEntryOps =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.12";
	private static String protoIfModifyEntryOps =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.13";
	private static String protoIfSearchOps =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.16";
	private static String protoIfChainings =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.21";
	private static String protoIfErrors =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.23";
	private static String protoIfReplicationUpdatesIn =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.24";
	private static String protoIfReplicationUpdatesOut =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.25";
	private static String protoIfInBytes =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.26";
	private static String protoIfOutBytes =                ".1.3.6.1.4.1.23.2.98.1.2.3.1.1.27";
	
	
	
	/**
	 * Eleven counter deltas plus the inbound and outbound byte deltas, in the order
	 * `computeMeasures` adds them.
	 */
	private static int numMeasures = 13;
	private int rediscCount = -1;
	private static int maxRediscPeriod = 4;
	
	ArrayList idNames = new ArrayList();
	private Hashtable idMap = new Hashtable();
	
	private Hashtable ProtoIfUnauthBinds;
	private Hashtable ProtoIfBindSecurityErrors;
	private Hashtable ProtoIfReadOps;
	private Hashtable ProtoIfAddEntryOps;
	private Hashtable ProtoIfRemoveEntryOps;
	private Hashtable ProtoIfModifyEntryOps;
	private Hashtable ProtoIfSearchOps;
	private Hashtable ProtoIfChainings;
	private Hashtable ProtoIfErrors;
	private Hashtable ProtoIfReplicationUpdatesIn;
	private Hashtable ProtoIfReplicationUpdatesOut;
	private Hashtable ProtoIfInBytes;
	private Hashtable ProtoIfOutBytes;
	
	
	/**
	 * Last valid raw counter per row key, kept across polls; `runCommand` reads and updates these
	 * in place.
	 */
	private Hashtable prevProtoIfUnauthBinds = new Hashtable();
	private Hashtable prevProtoIfBindSecurityErrors = new Hashtable();
	private Hashtable prevProtoIfReadOps = new Hashtable();
	private Hashtable prevProtoIfAddEntryOps = new Hashtable();
	private Hashtable prevProtoIfRemoveEntryOps = new Hashtable();
	private Hashtable prevProtoIfModifyEntryOps = new Hashtable();
	private Hashtable prevProtoIfSearchOps = new Hashtable();
	private Hashtable prevProtoIfChainings = new Hashtable();
	private Hashtable prevProtoIfErrors = new Hashtable();
	private Hashtable prevProtoIfReplicationUpdatesIn = new Hashtable();
	private Hashtable prevProtoIfReplicationUpdatesOut = new Hashtable();
	private Hashtable prevProtoIfInBytes = new Hashtable();
	private Hashtable prevProtoIfOutBytes = new Hashtable();
	
	private int numIds = 0;
		
	public EDirProtocolTest(String[] args) {
		super(args);
		setMeasureCount(numMeasures);
	}

	public static void main(String[] args) {
		String[] testArgs = {"-host", "192.168.10.34",  "-port", "NULL", 
			"-snmpCommunity", "public", "-snmpPort", "161"};
		EDirProtocolTest test = new EDirProtocolTest(testArgs);
		for (int i = 0; i < 10; i++) {
			test.computeMeasures(new Hashtable());
		}
	}
	
	private void initAll() {
		ProtoIfUnauthBinds = new Hashtable();
		ProtoIfBindSecurityErrors = new Hashtable();
		ProtoIfReadOps = new Hashtable();
		ProtoIfAddEntryOps = new Hashtable();
		ProtoIfRemoveEntryOps = new Hashtable();
		ProtoIfModifyEntryOps = new Hashtable();
		ProtoIfSearchOps = new Hashtable();
		ProtoIfChainings = new Hashtable();
		ProtoIfErrors = new Hashtable();
		ProtoIfReplicationUpdatesIn = new Hashtable();
		ProtoIfReplicationUpdatesOut = new Hashtable();
		ProtoIfInBytes = new Hashtable();
		ProtoIfOutBytes = new Hashtable();
	}
	
	/**
	 * Clearing every baseline makes each row's next delta -5, because `runCommand` then finds no
	 * previous value.
	 */
	private void initPrev() {
		prevProtoIfUnauthBinds = new Hashtable();
		prevProtoIfBindSecurityErrors = new Hashtable();
		prevProtoIfReadOps = new Hashtable();
		prevProtoIfAddEntryOps = new Hashtable();
		prevProtoIfRemoveEntryOps = new Hashtable();
		prevProtoIfModifyEntryOps = new Hashtable();
		prevProtoIfSearchOps = new Hashtable();
		prevProtoIfChainings = new Hashtable();
		prevProtoIfErrors = new Hashtable();
		prevProtoIfReplicationUpdatesIn = new Hashtable();
		prevProtoIfReplicationUpdatesOut = new Hashtable();
		prevProtoIfInBytes = new Hashtable();
		prevProtoIfOutBytes = new Hashtable();
	}

	private void discIds() {
		rediscCount++;
		// Wraps 0,1,2,3,0,… so discovery runs on the first call and every fourth call after it; a
		// failed walk below resets the counter to -1 to retry on the next call.
		rediscCount = rediscCount >= maxRediscPeriod? 0 : rediscCount;
		if (rediscCount != 0) {
			return;
		}
		if (!(runSnmpCmdForOid(id))  ||  lhs == null || lhs.length == 0) {
			rediscCount = -1;
			return;
		}
		idMap = new Hashtable();
		boolean changed = false;
		ArrayList tmpIdNames = new ArrayList();
		for (int i = 0; i < lhs.length; i++) {
			idMap.put(lhs[i], rhs[i]);
			tmpIdNames.add(rhs[i]);
		}
		// The set is unchanged only if sizes match and each list contains every name of the other;
		// any difference clears the baselines via `initPrev`.
		if (tmpIdNames.size() == idNames.size()) {
			for (int i = 0; i < tmpIdNames.size(); i++) {
				String name = (String)tmpIdNames.get(i);
				if (!idNames.contains(name)) {
					changed = true;
					break;
				}
			}
			if (!changed) {
				for (int i = 0; i < idNames.size(); i++) {
					if (!tmpIdNames.contains((String)idNames.get(i))) {
						changed = true;
						break;
					}
				}
			}
		}
		else {
			changed = true;
		}
		
		if (changed) {
			initPrev();
		}
		idNames = tmpIdNames;
		// Skipped discoveries leave this and `idMap` as they were, so polling continues with the
		// last known rows.
		this.numIds = lhs.length;
	}
	
	/**
	 * Unparseable values become -5, which `runCommand` treats as invalid.
	 */
	private double getValue(String val) {
		double ret = -5;
		try {
			ret = Double.parseDouble(val);
		} catch (Exception e) {
			//do nothing
		}
		return ret;
	}
			
	@Override
	public void computeMeasures(Hashtable params) {
		
		initAll();
		discIds();
		// No discovery walk has succeeded yet, so there are no rows to report.
		if (numIds == 0) {
			return;
		}
		
		// Each call both fills this poll's table with deltas and advances that metric's baseline,
		// so calling one twice in a poll would report a near-zero delta.
		runCommand(this.protoIfUnauthBinds, ProtoIfUnauthBinds, prevProtoIfUnauthBinds);
		runCommand(this.protoIfBindSecurityErrors, ProtoIfBindSecurityErrors, prevProtoIfBindSecurityErrors);
		runCommand(this.protoIfReadOps, ProtoIfReadOps, prevProtoIfReadOps);
		runCommand(this.protoIfAddEntryOps, ProtoIfAddEntryOps, prevProtoIfAddEntryOps);
		runCommand(this.protoIfRemoveEntryOps, ProtoIfRemoveEntryOps, prevProtoIfRemoveEntryOps);
		runCommand(this.protoIfModifyEntryOps, ProtoIfModifyEntryOps, prevProtoIfModifyEntryOps);
		runCommand(this.protoIfSearchOps, ProtoIfSearchOps, prevProtoIfSearchOps);
		runCommand(this.protoIfChainings, ProtoIfChainings, prevProtoIfChainings);
		runCommand(this.protoIfErrors, ProtoIfErrors, prevProtoIfErrors);
		runCommand(this.protoIfReplicationUpdatesIn, ProtoIfReplicationUpdatesIn, prevProtoIfReplicationUpdatesIn);
		runCommand(this.protoIfReplicationUpdatesOut, ProtoIfReplicationUpdatesOut, prevProtoIfReplicationUpdatesOut);
		runCommand(this.protoIfInBytes, ProtoIfInBytes, prevProtoIfInBytes);
		runCommand(this.protoIfOutBytes, ProtoIfOutBytes, prevProtoIfOutBytes);
		
		Enumeration enmn = idMap.keys();
		while (enmn.hasMoreElements()) {
			String key = (String)enmn.nextElement();
			String id = (String)idMap.get(key);
			ArrayList measures = new ArrayList();
			measures.add(new Double(getValueFromTable(ProtoIfUnauthBinds, key)));
			measures.add(new Double(getValueFromTable(ProtoIfBindSecurityErrors, key)));
			measures.add(new Double(getValueFromTable(ProtoIfReadOps, key)));
			measures.add(new Double(getValueFromTable(ProtoIfAddEntryOps, key)));
			measures.add(new Double(getValueFromTable(ProtoIfRemoveEntryOps, key)));
			measures.add(new Double(getValueFromTable(ProtoIfModifyEntryOps, key)));
			measures.add(new Double(getValueFromTable(ProtoIfSearchOps, key)));
			measures.add(new Double(getValueFromTable(ProtoIfChainings, key)));
			measures.add(new Double(getValueFromTable(ProtoIfErrors, key)));
			measures.add(new Double(getValueFromTable(ProtoIfReplicationUpdatesIn, key)));
			measures.add(new Double(getValueFromTable(ProtoIfReplicationUpdatesOut, key)));
			double val = getValueFromTable(ProtoIfInBytes, key);
			double val2 = getValueFromTable(ProtoIfOutBytes, key);
			// Negative values are -5 sentinels and pass through unscaled; a delta of 2048 becomes
			// 2.0.
			val = val<0? val : val/1024;
			val2 = val2<0? val2 : val2/1024;
			measures.add(new Double(val));
			measures.add(new Double(val2));
			// The row name itself is the measure name, with no prefix added.
			addNewMeasure(id, measures);
			
		}
	}
	
	/**
	 * -5 when the table is null or lacks the key, for example a row missing from one metric's
	 * walk.
	 */
	public double getValueFromTable(Hashtable table, String key) {
		double ret = -5;
		if (table != null && table.containsKey(key)) {
			ret = ((Double)table.get(key)).doubleValue();
		}
		return ret;
	}
	
	public void runCommand(String tmpOid, Hashtable table, Hashtable prevTable) {
		if (!(runSnmpCmdForOid(tmpOid))  ||  lhs == null || lhs.length == 0) {
			return;
		}
		for (int i = 0; i < lhs.length; i++) {
			double val = getValue(rhs[i]);
			// -1 marks a row with no baseline yet, which forces the -5 result below.
			double prevVal = -1;
			if (prevTable.containsKey(lhs[i])) {
				prevVal = ((Double)prevTable.get(lhs[i])).doubleValue();
			}
			double diffVal = -5;
			// Example: previous 120, now 150 gives 30. Previous 150, now 100 gives -50, which is
			// replaced by -5. So a counter that goes down reports -5 for that poll.
			if (val >= 0 && prevVal >= 0) {
				diffVal = val - prevVal;
				diffVal = diffVal >= 0? diffVal : -5;
			}
			// Only valid readings replace the baseline, so an unparseable reading keeps the
			// earlier one for the next poll.
			if (val >= 0) {
				prevTable.put(lhs[i], new Double(val));
			}
			// Stores the delta, not the raw value; -5 on a row's first poll, after a baseline
			// reset, or on a drop.
			table.put(lhs[i], new Double(diffVal));
		}
	}
	
	
}
