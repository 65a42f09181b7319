/*
 * Polls one SNMP table per cache metric and reports, for each row found by a periodic discovery
 * walk, eight values: four sizes scaled by 1/1024, two cached-item counts, and entry and block
 * cache-hit percentages. `discIds` fills `idMap` (row key to name) and sets `numIds`.
 * `computeMeasures` then refills one `Hashtable` per metric through `runCommand` and reads each
 * row back by key. The hit percentages come from the change in hit and fault counters since the
 * previous call, kept in the `prev*` tables, so the instance must be reused across polls for them
 * to mean anything.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class EDirDbCacheTest extends EgSnmpGenericTest {
	
	
	

	/**
	 * Discovery walk: each returned `lhs` entry becomes an `idMap` key, and the matching `rhs`
	 * entry becomes the name used in that row's measure label.
	 */
	private static String id =                      ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.1";
	private static String dbSize =                  ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.2";
	private static String dbBlockSize =             ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.3";
	private static String dbEntryCurrentSize =      ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.6";
	private static String dbBlockCurrentSize =      ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.7";
	private static String dbEntryItemsCached =      ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.8";
	private static String dbBlockItemsCached =      ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.9";
	private static String dbEntryCacheHits =        ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.14";
	private static String dbBlockCacheHits =        ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.15";
	private static String dbEntryCacheFaults =      ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.18";
	private static String dbBlockCacheFaults =      ".1.3.6.1.4.1.23.2.98.1.2.1.1.1.19";
		
	/**
	 * Matches the number of values `computeMeasures` adds per row: four sizes, two item counts and
	 * two hit percentages, in that order.
	 */
	private static int numMeasures = 8;
	/**
	 * Starts at -1 so the first `discIds` call wraps it to 0 and runs discovery at once.
	 */
	private int rediscCount = -1;
	private static int maxRediscPeriod = 4;
	
	ArrayList idNames = new ArrayList();
	private Hashtable idMap = new Hashtable();
	
	private Hashtable DbSize;
	private Hashtable DbBlockSize;
	private Hashtable DbEntryCurrentSize;
	private Hashtable DbBlockCurrentSize;
	private Hashtable DbEntryItemsCached;
	private Hashtable DbBlockItemsCached;
	private Hashtable DbEntryCacheHits;
	private Hashtable DbBlockCacheHits;
	private Hashtable DbEntryCacheFaults;
	private Hashtable DbBlockCacheFaults;
	
	/**
	 * Survive across calls and hold the raw hit and fault counters from the last poll, keyed like
	 * `idMap`.
	 */
	private Hashtable prevDbEntryCacheHits = new Hashtable();
	private Hashtable prevDbBlockCacheHits = new Hashtable();
	private Hashtable prevDbEntryCacheFaults = new Hashtable();
	private Hashtable prevDbBlockCacheFaults = new Hashtable();
	
	/**
	 * Cleared only after a full pass, so only the first poll reports -5 for both percentages.
	 */
	private boolean isFirstTime = true;
	private int numIds = 0;
		
	public EDirDbCacheTest(String[] args) {
		super(args);
		setMeasureCount(numMeasures);
	}

	public static void main(String[] args) {
		String[] testArgs = {"-host", "192.168.10.32",  "-port", "NULL", 
			"-snmpCommunity", "public", "-snmpPort", "161"};
		EDirDbCacheTest test = new EDirDbCacheTest(testArgs);
		test.computeMeasures(new Hashtable());
	}
	
	/**
	 * Called at the start of every poll, so a row absent from this poll's walk reads as -5 rather
	 * than as last poll's value.
	 */
	private void initAll() {
		DbSize = new Hashtable();
		DbBlockSize = new Hashtable();
		DbEntryCurrentSize = new Hashtable();
		DbBlockCurrentSize = new Hashtable();
		DbEntryItemsCached = new Hashtable();
		DbBlockItemsCached = new Hashtable();
		DbEntryCacheHits = new Hashtable();
		DbBlockCacheHits = new Hashtable();
		DbEntryCacheFaults = new Hashtable();
		DbBlockCacheFaults = new Hashtable();
	}
	
	private void initPrev() {
		//Leaving DbEntryCacheHits and others intact
	}

	private void discIds() {
		rediscCount++;
		// Cycles 0,1,2,3,0,… so the walk below runs on the first call and then on every fourth
		// call.
		rediscCount = rediscCount >= maxRediscPeriod? 0 : rediscCount;
		if (rediscCount != 0) {
			return;
		}
		// A failed or empty walk resets the counter to -1, so the next call tries again instead of
		// waiting a full period; `idMap` and `numIds` keep their old values.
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
		// The name sets count as unchanged only when sizes match and each list contains every name
		// of the other.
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
		// When discovery is skipped this stays at its last value, so polling goes on with the
		// previously found rows.
		this.numIds = lhs.length;
	}
	
	/**
	 * Returns -5 for any text `Double.parseDouble` rejects, the same sentinel used for missing
	 * rows.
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
		// Zero only while no discovery walk has succeeded yet.
		if (numIds == 0) {
			return;
		}
		
		runCommand(this.dbSize, DbSize);
		runCommand(this.dbBlockSize, DbBlockSize);
		runCommand(this.dbEntryCurrentSize, DbEntryCurrentSize);
		runCommand(this.dbBlockCurrentSize, DbBlockCurrentSize);
		runCommand(this.dbEntryItemsCached, DbEntryItemsCached);
		runCommand(this.dbBlockItemsCached, DbBlockItemsCached);
		runCommand(this.dbEntryCacheHits, DbEntryCacheHits);
		runCommand(this.dbBlockCacheHits, DbBlockCacheHits);
		runCommand(this.dbEntryCacheFaults, DbEntryCacheFaults);
		runCommand(this.dbBlockCacheFaults, DbBlockCacheFaults);
				
		Enumeration enmn = idMap.keys();
		while (enmn.hasMoreElements()) {
			String key = (String)enmn.nextElement();
			String id = (String)idMap.get(key);
			if (key == null || id == null) {
				continue;
			}
			ArrayList measures = new ArrayList();
			// The four size values are divided by 1024 before reporting.
			measures.add(new Double(getValueFromTable(DbSize, key)/1024));
			measures.add(new Double(getValueFromTable(DbBlockSize, key)/1024));
			measures.add(new Double(getValueFromTable(DbEntryCurrentSize, key)/1024));
			measures.add(new Double(getValueFromTable(DbBlockCurrentSize, key)/1024));
			measures.add(new Double(getValueFromTable(DbEntryItemsCached, key)));
			measures.add(new Double(getValueFromTable(DbBlockItemsCached, key)));
			
			double entryhits = getValueFromTable(DbEntryCacheHits, key);
			double blockhits = getValueFromTable(DbBlockCacheHits, key);
			double entryfaults = getValueFromTable(DbEntryCacheFaults, key);
			double blockfaults = getValueFromTable(DbBlockCacheFaults, key);
			
			String lhs = "Database" + id;
			
			// No earlier counters exist yet, so -5 stands in for both percentages.
			if (isFirstTime) {
				measures.add(new Double(-5.0));
				measures.add(new Double(-5.0));
				
			}
			else {
				double prevEntryHits = getValueFromTable(prevDbEntryCacheHits, key);
				double prevBlockHits = getValueFromTable(prevDbBlockCacheHits, key);
				double prevEntryFaults = getValueFromTable(prevDbEntryCacheFaults, key);
				double prevBlockFaults = getValueFromTable(prevDbBlockCacheFaults, key);
				
				double diffEntryHits = entryhits - prevEntryHits;
				double diffBlockHits = blockhits - prevBlockHits;
				double diffEntryFaults = entryfaults - prevEntryFaults;
				double diffBlockFaults = blockfaults - prevBlockFaults;
				
				double entryHitsPercent = 0.0;
				double blockHitsPercent = 0.0;
				
				// No new hits and no new faults since the last poll is reported as a 100 percent
				// hit rate rather than dividing by zero.
				if (diffEntryHits + diffEntryFaults == 0.0) {
					entryHitsPercent = 100;
				}
				else {
					// Example: hits go from 100 to 190 and faults from 10 to 20, giving 90 / (90 +
					// 10) * 100 = 90.
					entryHitsPercent = diffEntryHits / (diffEntryHits + diffEntryFaults);
					entryHitsPercent *= 100;
				}

				if (diffBlockHits + diffBlockFaults == 0.0) {
					blockHitsPercent = 100;
				}
				else {
					blockHitsPercent = diffBlockHits / (diffBlockHits + diffBlockFaults);
					blockHitsPercent *= 100;
				}
				
				measures.add(new Double(entryHitsPercent));
				measures.add(new Double(blockHitsPercent));
			}
			
			// remember the current counters for the next poll's deltas
			prevDbEntryCacheHits.put(key, new Double(entryhits));
			prevDbBlockCacheHits.put(key, new Double(blockhits));
			prevDbEntryCacheFaults.put(key, new Double(entryfaults));
			prevDbBlockCacheFaults.put(key, new Double(blockfaults));
			
			addNewMeasure(lhs, measures);
		}
		// Set after all rows are processed, so every row of the first poll takes the -5 branch.
		isFirstTime = false;
	}
	
	/**
	 * Yields -5 when the table is null or has no entry for the key.
	 */
	public double getValueFromTable(Hashtable table, String key) {
		double ret = -5;
		if (table != null && table.containsKey(key)) {
			ret = ((Double)table.get(key)).doubleValue();
		}
		return ret;
	}
	
	/**
	 * Stores every parsed value under its `lhs` key; `computeMeasures` finds a value only where
	 * that key equals an `idMap` key. A failed or empty walk leaves the table empty, so every row
	 * reads -5 for that metric.
	 */
	public void runCommand(String tmpOid, Hashtable table) {
		if (!(runSnmpCmdForOid(tmpOid))  ||  lhs == null || lhs.length == 0) {
			return;
		}
		for (int i = 0; i < lhs.length; i++) {
			double val = getValue(rhs[i]);
			table.put(lhs[i], new Double(val));
		}
	}
	
	
}
