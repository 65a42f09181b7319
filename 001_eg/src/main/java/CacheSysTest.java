/*
 * Polls Cache instance data over SNMP and reports six measures per instance. These are users,
 * routine size, database size, licences used, peak licences and an error-message-changed flag.
 * Each OID query refills the inherited lhs/rhs arrays, so each result is copied into its own table
 * keyed by the lhs entries before the next query. The name table decides which rows are reported.
 * A changed error message is stored in ddHash under the reported instance name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CacheSysTest extends EgSnmpGenericTest {
	
	private static String nameOid =".1.3.6.1.4.1.16563.1.1.1.1.2";
	private static String nousersOid =".1.3.6.1.4.1.16563.1.1.1.1.6";
	private static String sizeOfRoutineOid =".1.3.6.1.4.1.16563.1.1.1.1.7";
	private static String sizeOfDbOid =".1.3.6.1.4.1.16563.1.1.1.1.8";
	private static String licensesUseOid =".1.3.6.1.4.1.16563.1.1.1.1.10";
	private static String licenseUsePeakOid =".1.3.6.1.4.1.16563.1.1.1.1.11";
	private static String errormsgOid =".1.3.6.1.4.1.16563.1.1.1.1.9";
	
	/**
	 * Error messages from the previous poll, keyed like the SNMP rows, used to detect a change.
	 */
	private Hashtable prevErrorMsg = new Hashtable(); 

	/**
	 * Defaults to "all" when instanceName is not configured.
	 */
	private String instance = "none";
	/**
	 * Reported instance name to its new error message. It is only filled when the message changed
	 * since the last poll.
	 */
	public Hashtable ddHash = new Hashtable();
	
	public CacheSysTest(String[] args) {
		super(args);

		// init data structures & configure graphing variables
		setMeasureCount(6); // we have 6 measures

		instance = getValueForParam("instanceName");

		if (instance == null || instance.equals("")) {
			instance = "all";
		}
	}

	public void freeTest() {
		ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable params)
	{

		// Cleared every poll so drill-down data never carries over from an earlier cycle.
		ddHash = new Hashtable();
		Hashtable htTable = new Hashtable();
		Hashtable nous = new Hashtable();
		Hashtable rouSize = new Hashtable();
		Hashtable dbSize = new Hashtable();
		Hashtable lisenses = new Hashtable();
		Hashtable peakLisenses = new Hashtable();
		Hashtable errorMsgTable = new Hashtable();

		if (runSnmpCmdForOid(nameOid) == false || lhs == null
				|| lhs.length == 0)
			return;

		// Copies the name rows now, because the next SNMP query overwrites lhs and rhs.
		for (int i = 0; i < lhs.length; i++) {
			
			String key = lhs[i];
			String value = rhs[i];
			htTable.put(key, value);
		}

		nous = getFromSnmp(nousersOid);
		rouSize = getFromSnmp(sizeOfRoutineOid);
		dbSize = getFromSnmp(sizeOfDbOid);
		lisenses = getFromSnmp(licensesUseOid);
		peakLisenses = getFromSnmp(licenseUsePeakOid);
		errorMsgTable = getErrorFromSnmp(errormsgOid);
		
		Enumeration e1 = htTable.keys();
		while (e1.hasMoreElements()) {
			String key = (String) e1.nextElement();
			String instanceName = instance;
			// "all" or "none" reports each SNMP row under its own name; any other setting reports
			// only the row whose SNMP name matches it, under the configured name.
			if (instance.equalsIgnoreCase("all")
					|| instance.equalsIgnoreCase("none")) {
				instanceName = (String) htTable.get(key);
			} else if (!instance.equalsIgnoreCase((String) htTable.get(key))) {
				continue;
			}

			if (instanceName == null)
				continue;

			double numUser = getDouble(nous, key);
			double routineSize = getDouble(rouSize, key);
			double databaseSize = getDouble(dbSize, key);
			double lUsed = getDouble(lisenses, key);
			double lPeak = getDouble(peakLisenses, key);
			String lErrMsg = getString(errorMsgTable,key);
			
			// On the first poll there is no previous message, so the change flag is 0.
			String prevErrMsg = (String)prevErrorMsg.get(key);
			
			boolean changed = false;
			if(prevErrMsg != null && lErrMsg != null && !prevErrMsg.equals(lErrMsg))
			{
				changed = true;
				ddHash.put(instanceName,lErrMsg);
			}
		
			ArrayList mList = new ArrayList();
			mList.add(new Double(numUser));
			mList.add(new Double(routineSize));
			mList.add(new Double(databaseSize));
			mList.add(new Double(lUsed));
			mList.add(new Double(lPeak));
			// The order of values here must match the six measures configured in the constructor.
			mList.add(new Double(changed == true ? 1 : 0));
			addNewMeasure(instanceName, mList);
						
		}
		
		// The whole table is replaced, so rows missing in this poll have no previous message next
		// time.
		prevErrorMsg = errorMsgTable;
	}
	
	/**
	 * -5.0 is returned when the table is empty, the key is absent, or the value is not a Double.
	 */
	private double getDouble(Hashtable ht,String key){
		if(ht == null || ht.size() == 0) return -5.0;
		try{
			Double val = (Double) ht.get(key);
			if(val == null) return -5.0;
			return val.doubleValue();
		}
		catch(Exception ex){
			return -5.0;
		}
	}
	private String  getString(Hashtable ht,String key){
		if(ht == null || ht.size() == 0) return null;
		try{
			String val = (String) ht.get(key);
			if(val != null) return val;
			return null;
		}
		catch(Exception ex){
			return null;
		}
	}
	private Hashtable getFromSnmp(String str){
		Hashtable valTable = new Hashtable();
		if(runSnmpCmdForOid(str) == false || lhs == null
				|| lhs.length == 0)
			return valTable;

		for (int i = 0; i < lhs.length; i++) {
			try{
				double val = Double.parseDouble(rhs[i]);
				valTable.put(lhs[i], new Double(val));
			}
			catch(Exception ex){
				// An unparseable value is stored as -5.0, so the row still yields a measure.
				valTable.put(lhs[i], new Double(-5.0));
				System.out.println(ex);
			}
		}
		return valTable;
	}
	
	/**
	 * Error messages are kept as raw strings, with no numeric parsing.
	 */
	private Hashtable getErrorFromSnmp(String str){
		Hashtable valTable = new Hashtable();
		if(runSnmpCmdForOid(str) == false || lhs == null
				|| lhs.length == 0)
			return valTable;
		
		for (int i = 0; i < lhs.length; i++) {
			try{
				String val = rhs[i];
				System.out.println("Error Message : "+val);
				valTable.put(lhs[i], val);
			}
			catch(Exception ex){
			}
		}
		return valTable;
	}
	public static void main(String args[]) {
		new CacheSysTest(args).computeMeasures(new Hashtable());

	}
}
