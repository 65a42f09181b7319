/*
 * Polls six SNMP tables for workgroup bridge downstream rows and reports, for each row name, the
 * transmitted packet count as read plus the change since the previous poll in transmitted bytes,
 * received packets, received bytes and transmitted IP packets. computeMeasures fills currHash
 * through getMeasures and getDoubleValue, compares it with prevHash through getDiff, then replaces
 * prevHash, so the two tables carry state between calls on the same instance. On the first poll,
 * or for a name not seen in the last one, the four change values are all -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports per-poll differences of the workgroup bridge downstream counters read over SNMP.
 */
public class WAPWrkGrpDwStrmTest extends EgSnmpGenericTest{
	
	/**
	 * Maps row name to the five raw values of the current poll, in the order tx packets, tx bytes,
	 * rx packets, rx bytes, IP tx packets; the difference step reads positions 1 to 4 by index, so
	 * that order must hold.
	 */
	private Hashtable currHash = new Hashtable();
	private Hashtable prevHash = new Hashtable();
	/**
	 * Limits the no-rows message to once per instance; it is never set back to true, so later
	 * empty polls log nothing.
	 */
	boolean isFirst = true;
	/**
	 * Constructor for WAPWrkGrpDwStrmTest.
	 * @param args
	 */
	public WAPWrkGrpDwStrmTest(String[] args)	{
		super(args);
		isNewDynamicInfoTest=true;
		// Five matches the five entries passed to addNewMeasure for each row.
		setMeasureCount(5);//setting the no of measure to be equal to no of varbinds
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
	}
	/*
	 * Overriden Method which executes snmpcommand and gets the desired value
	 */
	public void computeMeasures(java.util.Hashtable h){
		try{
			// Each table is keyed by the lhs entry returned for its column, and the loop below
			// looks up every counter table with the name table's keys; a key absent from a counter
			// table gives null, which getDoubleValue turns into -5.
			Hashtable nameHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.3.1");//used as the descriptor
			Hashtable noPpktsTxHash= getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.3.19");//No.of packets Transmitted
			Hashtable bytesTxHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.3.25");//No. of bytes Transmitted
			Hashtable noPpktsRxHash= getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.3.27");//No.of packets Received
			Hashtable bytesRxHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.3.24");//No. of bytes Received
			Hashtable ipPakcketsTxHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.3.26");//No. of IP packets Transmitted
			
			// getMeasures returns an empty table, never null, when the SNMP call fails or yields
			// no rows, so this branch covers both cases.
			if(nameHash==null || nameHash.size()==0){//only when radio info is not available
				if(isFirst){
					logToErrorFile("Info","WAPWrkGrpDwStrmTest No Radio found for this Accesspoint :", targetHost);
					isFirst = false;
				}
				return;
			}
			String nameKey = "";
			String nameValue = "";
			String rxBytesValue = "";
			String txBytesValue = "";
			String rxPktValue ="";
			String txPktValue ="";
			String ipTxPktValue ="";
			currHash.clear();
			Enumeration enumKeys = nameHash.keys();
			for(;enumKeys.hasMoreElements();){
				double rxPkts = 0;
				double txPkts = 0;
				double rxByts = 0;
				double txByts = 0;
				double ipTxPkts = 0;
				nameKey = (String) enumKeys.nextElement();
				nameValue = (String) nameHash.get(nameKey);
				
				txPktValue = (String)noPpktsTxHash.get(nameKey);
				txBytesValue = (String)bytesTxHash.get(nameKey);
				rxPktValue = (String)noPpktsRxHash.get(nameKey);
				rxBytesValue = (String)bytesRxHash.get(nameKey);
				ipTxPktValue = (String)ipPakcketsTxHash.get(nameKey);
				
				txPkts = getDoubleValue(txPktValue);
				txByts = getDoubleValue(txBytesValue);
				rxPkts = getDoubleValue(rxPktValue);
				rxByts = getDoubleValue(rxBytesValue);
				ipTxPkts = getDoubleValue(ipTxPktValue);
				
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(txPkts));
				measureList.add(new Double(txByts)); 
				measureList.add(new Double(rxPkts));
				measureList.add(new Double(rxByts));
				measureList.add(new Double(ipTxPkts));
				System.out.println(entity+" MeasureList == >"+measureList);
				// Keyed by the name value, so two rows with the same name leave only the one
				// enumerated last.
				currHash.put(nameValue,measureList);
			}
			if(currHash!=null && currHash.size()>0) {
				Enumeration enum1 = currHash.keys();
				for(;enum1.hasMoreElements();){
					String key = "";
					ArrayList currList;
					ArrayList preList;
					double txByteDiff = -5;
					double rxPktDiff = -5;
					double rxByteDiff = -5;
					double ipTxPktDiff = -5;
					double MB=1048576d;
					key = (String)enum1.nextElement();
					currList = (ArrayList)currHash.get(key);
					System.out.println(entity+" Current List == >"+currList);
					// differences are only computed once a previous poll exists for this key
					if(prevHash !=null && prevHash.size()>0 && prevHash.containsKey(key)){
						preList = (ArrayList)prevHash.get(key);
						System.out.println(entity+" Previous List == >"+preList);
						// Position 0 is not read here; transmitted packets are reported as the
						// current count rather than as a difference.
						double currByteTx = ((Double)currList.get(1)).doubleValue();
						double currPktRx = ((Double)currList.get(2)).doubleValue();
						double currByteRx = ((Double)currList.get(3)).doubleValue(); 
						double currIpPktTx = ((Double)currList.get(4)).doubleValue(); 
						double preByteTx = ((Double)preList.get(1)).doubleValue(); 
						double prePktRx = ((Double)preList.get(2)).doubleValue();
						double preByteRx = ((Double)preList.get(3)).doubleValue(); 
						double preIpPktTx = ((Double)preList.get(4)).doubleValue();
					
						txByteDiff = getDiff(currByteTx,preByteTx);
						rxPktDiff = getDiff(currPktRx,prePktRx);
						rxByteDiff = getDiff(currByteRx,preByteRx);
						ipTxPktDiff = getDiff(currIpPktTx,preIpPktTx);
						 
						// Byte differences are turned into megabytes by dividing by 1048576; for
						// example, 3145728 now and 1048576 before give 2097152 bytes, reported as
						// 2.0.
						if(txByteDiff>=0){
							txByteDiff = (txByteDiff/MB);
						}
						else txByteDiff = -5;
						// A counter that went down between polls gives a negative difference,
						// which is reported as -5, the same marker used for a missing value.
						if(rxPktDiff<0){
							rxPktDiff = -5;
						}
						if(rxByteDiff>= 0){
							rxByteDiff = (rxByteDiff/MB);
						}
						else rxByteDiff = -5;
						if(ipTxPktDiff<0){
							ipTxPktDiff = -5;
						}
						
						ArrayList measureList = new ArrayList();
						measureList.add(currList.get(0));
						measureList.add(new Double(txByteDiff));
						measureList.add(new Double(rxPktDiff));
						measureList.add(new Double(rxByteDiff));
						measureList.add(new Double(ipTxPktDiff));
						System.out.println(entity+" MeasureList1 == >"+measureList);
						addNewMeasure(key,measureList);
					}
					else{
							// No previous value exists for this name, so the four differences
							// cannot be computed and are reported as -5, while the packet count is
							// still passed on.
							ArrayList measureList = new ArrayList();
							measureList.add(currList.get(0));
							measureList.add(new Double(-5)); 
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							measureList.add(new Double(-5));
							System.out.println(entity+" MeasureList2 == >"+measureList);
							addNewMeasure(key,measureList);
						}
				}
				// Makes a shallow copy of currHash. currHash is cleared at the start of each poll, so
				// names that have disappeared are dropped from both tables.
				prevHash = (Hashtable)currHash.clone();
				System.out.println(entity+" Current Hash == >"+currHash);
				System.out.println(entity+" Previous Hash == >"+prevHash);
			}
		}catch(Exception e){
			logToErrorFile("Exception:","WAPWrkGrpDwStrmTest Exception occured in computeMeasure for targetHost: ",targetHost);
			e.printStackTrace();
		}
	}
	/**
	 * Relies on runSnmpCmdForOid filling the inherited lhs and rhs arrays in parallel; the table
	 * is filled only when that call returns true, and stays empty otherwise.
	 */
	private Hashtable getMeasures(String snmpCmd){
		String snmpRHS = "";
		String snmpLHS = "";
		Hashtable snmpInfoHash = new Hashtable();
		boolean retVal = runSnmpCmdForOid(snmpCmd);
		try{
			if(retVal){
				for(int i = 0;i < lhs.length;i++){
					String key = lhs[i];
					String value;
					// A blank or null value is stored as the string -5, which getDoubleValue later
					// parses to the number -5, so missing values end up as the same marker.
					if(rhs[i]!=null && rhs[i].trim().length()>0)
						value = rhs[i].trim();
					else
						value = "-5";
					snmpInfoHash.put(key,value);
				}//end for
			}
		}catch(Exception e)	{
			logToErrorFile("Error","WAPWrkGrpDwStrmTest error occured in getMeasures for targetHost :", targetHost);
			e.printStackTrace();
		}
		return snmpInfoHash;
	}
	/**
	 * Returns -5 for null, blank or unparsable input, so a bad value becomes the same -5 marker
	 * that getDiff refuses to subtract.
	 */
	private double getDoubleValue(String value){
		double val = -5;
		try{
			if(value!=null && value.trim().length()>0)
				val = Double.parseDouble(value);
		}catch(Exception e){
			val = -5;
			logToErrorFile("Exception","WAPWrkGrpDwStrmTest Exception occured in Double value conversion for targetHost :", targetHost);
			e.printStackTrace();
		}
		return val;
	}
	/**
	 * Returns curr - prev only when curr >= 0 and prev >= 0. Otherwise it returns -5, so a -5
	 * marker never produces a real difference. For example, 150 and 100 give 50, 0 and 0 give 0,
	 * and 0 and 100 give -100, which the caller reports as -5.
	 */
	private double getDiff(double currValue,double previousValue){
		System.out.println(entity+" Current Value == >"+currValue+" Previous Value == >"+previousValue);
		double diff = -5;
		try	{
			if(currValue >= 0 && previousValue>=0)	{
				diff = (currValue-previousValue);
			}
		}	
		catch (Exception e)	{
			diff = -5;
			e.printStackTrace();
		}
		System.out.println(entity+" Diff Value == >"+diff);
		return diff;
	}
	/**
	 * Runs a single poll; since no previous poll exists yet, every row is reported with -5 for its
	 * four differences.
	 */
	public static void main(String args[])	{
			WAPWrkGrpDwStrmTest test = new WAPWrkGrpDwStrmTest(args);
			test.computeMeasures(new Hashtable());
	}
}
