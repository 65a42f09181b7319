/*
 * Polls SNMP table columns on each call and turns them into per-user rows of 13 numbers.
 * computeMeasures fetches each column through getMeasure as a map from row index to text. It walks
 * the indexes of the first column, parses the values with getValue, and keys each row by the
 * reported user name or a generated User_n name, also storing a device label and zone line in
 * ddHash. Rows gather in curHash; a row whose key also appeared in the previous processed call
 * (preHash) is reported with per-second rates between the two calls, and any other row with
 * thirteen values of -5. The first call after construction therefore reports -5 throughout, after
 * which curHash becomes preHash for the next call.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class RZDUserInfoTest extends EgSnmpGenericTest {
	
	/**
	 * Rows of the call in progress: user key to a List of 13 Doubles, in the order they are added
	 * in computeMeasures; replaced by an empty table once a call with rows finishes.
	 */
	Hashtable curHash = new Hashtable();
	/**
	 * Rows of the last call that produced any rows; only looked up by the same user key, so a
	 * renamed or newly numbered user starts over with -5 values.
	 */
	Hashtable preHash = new Hashtable();
	/**
	 * 1,048,576; dividing a delta by it turns bytes into megabytes, e.g. 2,097,152 becomes 2.0.
	 */
	protected static final double BYTES_TO_MB = (1024.0*1024.0);
	/**
	 * User key to a list holding one line of device label, separator and zone name; public because
	 * RZDUserInfoTest_DD reads it through the test object.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Starts empty so the constructor can tell the separator has not been loaded yet; being
	 * static, one load serves every instance.
	 */
	private static String fieldSep = new String("");
	/**
	 * Used only as the monitor for the one-time separator load.
	 */
	private static String lock = new String("x");
	/**
	 * Must match the 13 Doubles built per row, the 13 read back by index, and the -5 fill loop.
	 */
	private 	static final int RUCKUS_UserInfo_MEASURE_COUNT = 13;
	
	/**
	 * Reads the SNMP port, version and community from the test parameters and registers 13
	 * measures before loading the shared separator.
	 */
	public RZDUserInfoTest(String argv[]) {
		super(argv);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpversion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(RUCKUS_UserInfo_MEASURE_COUNT);
		isNewDynamicInfoTest = true;
		// The separator is shared by all instances, so it is looked up only once
		if (fieldSep.length()==0)
		{
			synchronized(lock)
			{
				// Checked again under the lock so that a second thread, which waited while another
				// loaded the value, does not load it again.
				if (fieldSep.length()==0)
				{
				EgTesterInfo obj = new EgTesterInfo("agent");
				fieldSep = obj.getDDSeparator1();
				
				}
			}
		}
	}
	
	/**
	 * Runs one computeMeasures call with fixed arguments; as a first call it can only report -5
	 * rows.
	 */
	public static void main(String argv[]) {
		String[] data = { "-host", "192.168.8.247","-port","NULL","-snmpport","161","-snmpVersion","v1","-snmpCommunity", "Public"};
		Hashtable dummy = new Hashtable();
		RZDUserInfoTest rpt = new RZDUserInfoTest(data);
		rpt.computeMeasures(dummy);
	}
	
	
	public void computeMeasures(Hashtable params) {
		try {
			
			Hashtable cdpCache01Table = null;
			Hashtable userNameTable = null;
			Hashtable userIPTable = null;
			Hashtable userMacTable =null;
			Hashtable radioTable=null;
			Hashtable SSIDTable=null;
			Hashtable txPktTable=null;
			Hashtable rxPktTable=null;
			Hashtable txByteTable=null;
			Hashtable rxByteTable=null;
			Hashtable txRateTable=null;
			Hashtable RxRateTable=null;
			Hashtable usergroupTable=null;
			Hashtable avgRSSITable=null;
			Hashtable ddLocationTable=null;
			Hashtable deviceLabelTable=null;
			
			
			
			// This column's indexes decide which rows exist; any other column lacking an index
			// yields null for that row, which getValue turns into -5.
			cdpCache01Table = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.1");
			userNameTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.5");
			userIPTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.6");
			userMacTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.12");
			radioTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.10");
			SSIDTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.13");
			txPktTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.11");
			rxPktTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.23");
			txByteTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.22");
			rxByteTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.24");
			txRateTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.16");
			RxRateTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.14");
			usergroupTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.20");
			avgRSSITable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.21");	
			ddLocationTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.81");
			deviceLabelTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.2");
			Hashtable zonenameTable = getMeasure(".1.3.6.1.4.1.25053.1.2.2.1.1.3.1.1.4");
			// Numbers generated names from 1 on each call, in the enumeration order of the first
			// column's table.
			int cnt=1;
			String userName=null;	
			String zDlines=null;
			Enumeration eIndx = cdpCache01Table.keys();
			while (eIndx.hasMoreElements()) {
				String eIndex = (String) eIndx.nextElement();
				
					// Variable to hold for the current walk
					String userId = (String) cdpCache01Table.get(eIndex);
					String Username = (String) userNameTable.get(eIndex);
					String UserIP = (String) userIPTable.get(eIndex);
					String UserMAc = (String) userMacTable.get(eIndex);
					String RadioName = (String) radioTable.get(eIndex);
					String SSID = (String) SSIDTable.get(eIndex);
					String TxPkt = (String) txPktTable.get(eIndex);
					String RxPkt = (String) rxPktTable.get(eIndex);
					String TxByte = (String) txByteTable.get(eIndex);
					String RxByte = (String) rxByteTable.get(eIndex);
					String TxRate = (String) txRateTable.get(eIndex);
					String RxRate = (String) RxRateTable.get(eIndex);
					String userGroup = (String) usergroupTable.get(eIndex);
					String AvgRSSI = (String) avgRSSITable.get(eIndex);
					String ddLocation = (String) ddLocationTable.get(eIndex);
					String deviceLabel = (String) deviceLabelTable.get(eIndex);
					String zoneName = (String) zonenameTable.get(eIndex);
				
					// Set doubles
					double userIPd = -5;
					double userMacd = -5;
					double radiod = -5;
					double ssidd = -5;
					double txPktd = -5;
					double rxPktd = -5;
					double txByted = -5;
					double rxByted = -5;
					double txRated = -5;
					double rxRated = -5;
					double userGroupd = -5;
					double avgRSSId = -5;
					double ddLocationd = -5;
					
					// Get double values
					
					userIPd = getValue(UserIP);
					userMacd = getValue(UserMAc);
					radiod = getValue(RadioName);
					ssidd = getValue(SSID);
					txPktd = getValue(TxPkt);
					rxPktd = getValue(RxPkt);
					txByted = getValue(TxByte);
					rxByted = getValue(RxByte);
					txRated = getValue(TxRate);
					rxRated = getValue(RxRate);
					userGroupd = getValue(userGroup);
					avgRSSId = getValue(AvgRSSI);
					ddLocationd = getValue(ddLocation);
					// Makes the location value non-negative, e.g. a missing value of -5 is stored
					// as 5.
					ddLocationd = Math.abs(ddLocationd);
					
					// Add the elements to measure arraylist
					List curVal = new ArrayList();
					// Positions 0 to 12 are fixed; the rate step below reads them back by index,
					// so the order here must match it.
					curVal.add(new Double(userIPd));
					curVal.add(new Double(userMacd));
					curVal.add(new Double(radiod));
					curVal.add(new Double(ssidd));
					curVal.add(new Double(txPktd));
					curVal.add(new Double(rxPktd));
					curVal.add(new Double(txByted));
					curVal.add(new Double(rxByted));
					curVal.add(new Double(txRated));
					curVal.add(new Double(rxRated));
					curVal.add(new Double(userGroupd));
					curVal.add(new Double(avgRSSId));
					curVal.add(new Double(ddLocationd));
					userName = "";
					// A null name is handled like a blank one, so the row still gets a generated
					// key.
					if (Username == null || Username.trim().length() == 0) {
						// E.g. with cnt 1 and userId "7" the key becomes "User_1-7"; cnt rises
						// only for generated names.
						userName = "User_" + cnt + "-" + userId;
						cnt++;
					}else{
						userName = Username;
					}
					// After trimming, two rows that share a name collapse into one key, and the
					// later row replaces the earlier in curHash and ddHash.
					userName = userName.trim();
					zDlines =null;
					// Plain concatenation, so a missing label or zone appears as the text null in
					// the line.
					zDlines = deviceLabel + fieldSep + zoneName;
					if(userName.trim().length() != 0 && zDlines != null)	
					{
						List ddlineArray = new ArrayList();						
						ddlineArray.add(zDlines);
						ddHash.put(userName,ddlineArray );
					}
					curHash.put(userName, curVal);
			}
			// Runs only when the walk gave at least one row; otherwise preHash keeps the rows of
			// the last call that had some.
			if (curHash != null && !curHash.isEmpty() && curHash.size() > 0) {
				Enumeration curKeys = curHash.keys();
				while (curKeys.hasMoreElements()) {
					String eIndex = (String) curKeys.nextElement();
					List curValArray = (List) curHash.get(eIndex);
					// Rates need the same key in both calls; any other row gets the -5 fill in the
					// else branch.
					if (preHash != null && !preHash.isEmpty() && preHash.size() > 0 && preHash.get(eIndex) != null) {
						// Variable to get the current walk values
						double curUserIP = ((Double) curValArray.get(0))
								.doubleValue();
						double curUserMac = ((Double) curValArray.get(1))
								.doubleValue();
						double curRadio = ((Double) curValArray.get(2))
								.doubleValue();
						double curSSID = ((Double) curValArray.get(3))
								.doubleValue();
						double curTxPkt = ((Double) curValArray.get(4))
								.doubleValue();
						double curRxPkt = ((Double) curValArray.get(5))
								.doubleValue();
						double curTxByte = ((Double) curValArray.get(6))
								.doubleValue();
						double curRxByte = ((Double) curValArray.get(7))
								.doubleValue();
						double curTxRate = ((Double) curValArray.get(8))
								.doubleValue();
						double curRxRate = ((Double) curValArray.get(9))
								.doubleValue();
						double curUserGroup = ((Double) curValArray.get(10))
								.doubleValue();
						double curpAvgRSSI = ((Double) curValArray.get(11))
								.doubleValue();
						double curDdLocation = ((Double) curValArray.get(12))
								.doubleValue();
						
						// Variable to hold the previous walk values
						List preValArray = (List) preHash.get(eIndex);
						double preUserMac = ((Double) preValArray.get(1))
								.doubleValue();
						double preRadio = ((Double) preValArray.get(2))
								.doubleValue();
						double preSSID = ((Double) preValArray.get(3))
								.doubleValue();
						double preTxPkt = ((Double) preValArray.get(4))
								.doubleValue();
						double preRxPkt = ((Double) preValArray.get(5))
								.doubleValue();
						double preTxByte = ((Double) preValArray.get(6))
								.doubleValue();
						double preRxByte = ((Double) preValArray.get(7))
								.doubleValue();
						double preTxRate = ((Double) preValArray.get(8))
								.doubleValue();
						double preRxRate = ((Double) preValArray.get(9))
								.doubleValue();
						double preUserGroup = ((Double) preValArray.get(10))
								.doubleValue();
						
						// Rates per second; a negative difference is reported as -5
						double userMacPerSec = curUserMac - preUserMac;
						if (userMacPerSec < 0.)
							userMacPerSec = -5;
						else
							userMacPerSec = userMacPerSec / timeSinceLastTest;
						
						double radioPerSec = curRadio - preRadio;
						if (radioPerSec < 0.)
							radioPerSec = -5;
						else
							radioPerSec = radioPerSec / timeSinceLastTest;
						
						double ssidMBPerSec = curSSID - preSSID;
						if (ssidMBPerSec < 0.)
							ssidMBPerSec = -5;
						else {
							// Scaled to megabytes before the time division, e.g. a delta of
							// 3,145,728 over 60 gives 3.0 / 60 = 0.05; positions 4 and 10 follow
							// the same steps.
							ssidMBPerSec = ssidMBPerSec / BYTES_TO_MB;
							ssidMBPerSec = ssidMBPerSec / timeSinceLastTest;
						}
						
						double txPktMBPerSec = curTxPkt - preTxPkt;
						if (txPktMBPerSec < 0.)
							txPktMBPerSec = -5;
						else {
							txPktMBPerSec = txPktMBPerSec / BYTES_TO_MB;
							txPktMBPerSec = txPktMBPerSec / timeSinceLastTest;
						}
						
						double rxPktPerSec = curRxPkt - preRxPkt;
						if (rxPktPerSec < 0.)
							rxPktPerSec = -5;
						else
							rxPktPerSec = rxPktPerSec / timeSinceLastTest;
						
						double txBytePerSec = curTxByte - preTxByte;
						if (txBytePerSec < 0.)
							txBytePerSec = -5;
						else
							txBytePerSec = txBytePerSec / timeSinceLastTest;
						
						double rxBytePerSec = curRxByte - preRxByte;
						if (rxBytePerSec < 0.)
							rxBytePerSec = -5;
						else
							rxBytePerSec = rxBytePerSec / timeSinceLastTest;
						
						double txRatePerSec = curTxRate - preTxRate;
						if (txRatePerSec < 0.)
							txRatePerSec = -5;
						else
							txRatePerSec = txRatePerSec / timeSinceLastTest;
						
						double rxRatePerSec = curRxRate - preRxRate;
						if (rxRatePerSec < 0.)
							rxRatePerSec = -5;
						else
							rxRatePerSec = rxRatePerSec / timeSinceLastTest;
						
						double userGroupMBPerSec = curUserGroup - preUserGroup;
						if (userGroupMBPerSec < 0.)
							userGroupMBPerSec = -5;
						else {
							userGroupMBPerSec = userGroupMBPerSec / BYTES_TO_MB;
							userGroupMBPerSec = userGroupMBPerSec / timeSinceLastTest;
						}
						
							
						// Add the elements to curVal arraylist
						curValArray = new ArrayList();
						curValArray.add(new Double(curUserIP)); 
						curValArray.add(new Double(userMacPerSec));
						curValArray.add(new Double(radioPerSec));
						curValArray.add(new Double(ssidMBPerSec));
						curValArray.add(new Double(txPktMBPerSec));
						curValArray.add(new Double(rxPktPerSec));
						curValArray.add(new Double(txBytePerSec));
						curValArray.add(new Double(rxBytePerSec));
						curValArray.add(new Double(txRatePerSec));
						curValArray.add(new Double(rxRatePerSec));
						curValArray.add(new Double(userGroupMBPerSec));
						curValArray.add(new Double(curpAvgRSSI));
						curValArray.add(new Double(curDdLocation));
						addNewMeasure(eIndex, curValArray);
						
					} else{
						// Add the elements to measure arraylist
						curValArray = new ArrayList();
						// A row with no previous match still reports all 13 measures, each as -5.
						for (int j = 0; j < RUCKUS_UserInfo_MEASURE_COUNT; j++) {
							curValArray.add(new Double(-5));
						}
						addNewMeasure(eIndex, curValArray);
					}
				}
				// Must come after the loop, which reads both tables; the next call then compares
				// against these rows.
				preHash = curHash; 
				//previous hashtable is the current hashtable
				curHash = new Hashtable();
			}
		} catch (Exception e) {
			// Any exception ends this call after logging; rows already passed to addNewMeasure
			// stay reported.
			logToErrorFile("Error :", entity + "error occured in computeMeasures", e.toString());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * E.g. "12.5" gives 12.5, while null, "" or "abc" give -5, the last also logging the parse
	 * error.
	 */
	private double getValue(String curVal) {
		double dVal = -5;
		try {
			if (curVal != null && curVal.trim().length() > 0) {
				
				dVal = (Double.valueOf(curVal)).doubleValue();
			}
		} catch (Exception e) {
			logToErrorFile("Error :", entity + "error occured in getValue", e.toString());
			
			e.printStackTrace();
		}
		return dVal;
	}
	
	//To get the snmp node and values
	public Hashtable getMeasure(String nbrPrvEntry) {
		// runSnmpCmdForOid fills the arrays lhs and rhs used below; when it returns false the
		// method returns an empty table.
		boolean result = false;
		result = runSnmpCmdForOid(nbrPrvEntry);
		String umTVals = "";
		String umOids = "";
		Hashtable entryInf = new Hashtable();
		try {
			
			if (result) {
				
				for (int j = 0; j < lhs.length; j++) {
					
					
					// Entries whose left side begins with a dot are skipped; the others become row
					// keys, and a repeated key keeps the last value.
					if (lhs[j].startsWith(".")) {
						
						continue;
					}
					umOids = lhs[j];
					umTVals = rhs[j];
						
					entryInf.put(umOids, umTVals);
					
					
					
				}
			}
		} catch (Exception e) {
			logToErrorFile("Error :", entity + "error occured in getMeasure", e.toString());
			e.printStackTrace();
		}
		return entryInf;
	}
	
	
	
}
