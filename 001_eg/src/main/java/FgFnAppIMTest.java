/*
 * Reports four counters of an SNMP-monitored application as per-call differences rather than raw
 * totals. Whether the version OID answers selects which of two OID sets the counters are read
 * from. Each call reads the four current values with getMeasure, subtracts the values kept in
 * prevList from the previous call, and then stores the current values as the next baseline. The
 * first call has no baseline and reports -5 for all four.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FgFnAppIMTest extends EgSnmpGenericTest{

	/**
	 * prevList carries the raw counter values between calls, so the instance must be kept across
	 * measurement cycles for any difference to be computed.
	 */
	public ArrayList currList = new ArrayList();
	public ArrayList prevList = new ArrayList();
	
	private static String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
	
	/**
	 * Records whether the version OID query succeeded on the last computeMeasures call.
	 */
	boolean b_result = false;
	
	public FgFnAppIMTest(String[] args) {
		super(args);
		setMeasureCount(4);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params) {
		try{
			// -5 marks "no value" throughout, both for reads and for the differences.
			double fnAppRequestsNum = -5;
			double fnAppAppResNum = -5;
			double fnAppTotalBytesINum = -5;
			double fnAppTotalBytesONum = -5;
			
			//getting version 
			b_result = runSnmpCmdForOid(versionoid);
			System.err.println("[FgFnAppIMTest:] b_result::"+b_result);
			
			// A successful version query selects the first OID set; otherwise the second set is
			// read.
			if(b_result){
				fnAppRequestsNum = getMeasure(".1.3.6.1.4.1.12356.17.110.1.1.2");
				fnAppAppResNum= getMeasure(".1.3.6.1.4.1.12356.17.110.1.1.3");
				fnAppTotalBytesINum= getMeasure(".1.3.6.1.4.1.12356.17.110.1.1.4");
				fnAppTotalBytesONum= getMeasure(".1.3.6.1.4.1.12356.17.110.1.1.5");
				
			}else{
				fnAppRequestsNum = getMeasure(".1.3.6.1.4.1.12356.101.10.110.1.1.1");
				fnAppAppResNum= getMeasure(".1.3.6.1.4.1.12356.101.10.110.1.1.2");
				fnAppTotalBytesINum= getMeasure(".1.3.6.1.4.1.12356.101.10.110.1.1.3");
				fnAppTotalBytesONum= getMeasure(".1.3.6.1.4.1.12356.101.10.110.1.1.4");
			}
			currList = new ArrayList();
			currList.add(new Double(fnAppRequestsNum));
			currList.add(new Double(fnAppAppResNum));
			currList.add(new Double(fnAppTotalBytesINum));
			currList.add(new Double(fnAppTotalBytesONum));
			
			if(currList!= null && currList.size() > 0){
				if(prevList!= null && prevList.size() > 0){
				
					double currentReqsNum= ((Double)currList.get(0)).doubleValue();
					double prevReqsNum= ((Double)prevList.get(0)).doubleValue();
					
					double currentAppResNum = ((Double)currList.get(1)).doubleValue();
					double prevAppResNum = ((Double)prevList.get(1)).doubleValue();
					
					double currentTotalBytesINum= ((Double)currList.get(2)).doubleValue();
					double prevTotalBytesINum= ((Double)prevList.get(2)).doubleValue();
					
					double currentResNum = ((Double)currList.get(3)).doubleValue();
					double prevResNum = ((Double)prevList.get(3)).doubleValue();
					
					double fnAppRequestsRate = -5;
					double fnAppAppResRate= -5;
					double fnAppTotalBytesIRate= -5;
					double fnAppTotalBytesORate= -5;
					// A difference is taken only when both readings are non-negative; prev 100 and
					// current 130 give 30, while a -5 on either side keeps -5.
					if(currentReqsNum >= 0 && prevReqsNum >= 0) 
						fnAppRequestsRate = currentReqsNum - prevReqsNum;
					
					if(currentAppResNum >= 0 && prevAppResNum >= 0)
						fnAppAppResRate= currentAppResNum - prevAppResNum;
					
					if(currentTotalBytesINum >= 0 && prevTotalBytesINum >= 0)
						fnAppTotalBytesIRate= currentTotalBytesINum - prevTotalBytesINum;
					
					if(currentResNum >= 0 && prevResNum >= 0 )
						fnAppTotalBytesORate= currentResNum - prevResNum;
					
					// A drop between calls, such as current 90 after 100, gives -10 and is
					// reported as -5 instead of a negative rate.
					if(fnAppRequestsRate <0)
						fnAppRequestsRate = -5;
					if(fnAppAppResRate <0)
						fnAppAppResRate = -5;
					if(fnAppTotalBytesIRate <0)
						fnAppTotalBytesIRate = -5;
					if(fnAppTotalBytesORate <0)
						fnAppTotalBytesORate = -5;
					
					ArrayList list = new ArrayList();
					list.add(new Double(fnAppRequestsRate));
					list.add(new Double(fnAppAppResRate));
					list.add(new Double(fnAppTotalBytesIRate));
					list.add(new Double(fnAppTotalBytesORate));
					
					System.out.println("[FgFnAppIMTest]  value===>"+list);
					
					addNewMeasure(list);	
				}else{
				  // No previous values yet, so no differences can be computed
					ArrayList list = new ArrayList();
					// The first call only sets the baseline below.
					list.add(new Double(-5));
					list.add(new Double(-5));
					list.add(new Double(-5));
					list.add(new Double(-5));
					
					System.out.println("[FgFnAppIMTest]  value===>"+list);
					addNewMeasure(list);
				}
				// Stores this call's raw values, not the differences, so the next call subtracts
				// from actual counter readings.
				prevList = (ArrayList)currList.clone();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	 /**
	* Queries the given OID and returns the last value parsed as a number.
	* @param oid (String) - OID for which the output has to be retrieved.
	* @return (double) - the parsed value, or -5 if none could be parsed
	*/
	public double getMeasure(String oid) {
		// The local result leaves the b_result field unchanged. With several rows, only the last
		// row's value counts, so rows "12" then "x" give -5; a failed query also gives -5.
		boolean b_result = runSnmpCmdForOid(oid);
		String initialStr = "";
		double initialSrdedi = -5;
		if(b_result) {
			for (int j = 0; j < lhs.length ; j++) {
				String test_string = rhs[j];
				
				try{
					initialSrdedi = Double.parseDouble(test_string);
				}
				catch (Exception e) {
					initialSrdedi = -5;
				}
			}	
		}
		return initialSrdedi;
	}
}
