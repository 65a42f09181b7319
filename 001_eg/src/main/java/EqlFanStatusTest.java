/*
 * Polls the fan name, value and status tables plus the member-name table. It reports a two-value
 * list (value, status) for each fan through addNewMeasure, labelled from the fan name and, when
 * members exist, the member it belongs to. computeMeasures first scans member names and fan names
 * to set the two duplicate flags. It then builds each label and reads the other two tables with
 * the same key, turning missing or blank readings into -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *	Class: EqlFanStatusTest.java
 *	Type: Dynamic
 * 	Input: param1: System Name
 *			param2: 
 *	Returns: Array of each fan metrics
 */



class EqlFanStatusTest extends EgSnmpGenericTest {
	
	/**
	 * Set during each call: true when some fan name repeats, false when all are unique. It starts
	 * true, and a call with no fans leaves it as it was.
	 */
	boolean dflag = true;
	/**
	 * Becomes true when two member keys carry the same member name; no code here sets it back to
	 * false.
	 */
	boolean duplicateMemFlag = false;
	

	
	public EqlFanStatusTest(String args[]) {
		super(args);
		isDynamicInfoTest = true;
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");			
		String debugStr = getValueForParam("debug");
		if (debugStr==null){
			debug=false;		
		}
		if(debugStr!=null && (debugStr.equalsIgnoreCase("true")||(debugStr.equalsIgnoreCase("yes")))){
			debug=true;
		}
		setMeasureCount(2);
	}	// end of constructor


	public void computeMeasures(Hashtable params) {
	
		Hashtable fanVoltState = getMeasure(".1.3.6.1.4.1.12740.2.1.7.1.2");		//eqlFanEntryName
		Hashtable fanValue 	= getMeasure(".1.3.6.1.4.1.12740.2.1.7.1.3");			//eqlFanEntryValue
		Hashtable fanState 	= getMeasure(".1.3.6.1.4.1.12740.2.1.7.1.4");			//eqlFanEntryStatus
		Hashtable member_names 		= getMeasure(".1.3.6.1.4.1.12740.2.1.1.1.9");

		if(debug==true){
			System.out.println("[EqlFanStTest]fanName===>"+fanVoltState);
			System.out.println("[EqlFanStTest]fanValue===>"+fanValue);
			System.out.println("[EqlFanStTest]fanState===>"+fanState);
		}	
		
		String fanStateValue  = "";
		Iterator itel = member_names.keySet().iterator(); 
		
    	ArrayList memory_name_array	= new ArrayList();
		ArrayList member_id_array		= new ArrayList();
		
		while(itel.hasNext()) {	
			String key= (String)itel.next();
			String value=(String)member_names.get(key);
			if(!memory_name_array.contains(key))
				memory_name_array.add(key);
			if(member_id_array.contains(value))
				duplicateMemFlag = true;
			member_id_array.add(value);						
		}
		
		// The scan stops at the first repeated fan name, leaving dflag true.
		Iterator it = fanVoltState.keySet().iterator(); 
		ArrayList member_name_list = new ArrayList();
		while(it.hasNext()) {					
				String key= (String)it.next();	
				String value = (String)fanVoltState.get(key);			
				// Make A list contains unique values
				if(member_name_list.contains(value)){
					dflag = true;
					break;
				}					
				else{
					dflag = false;							
					member_name_list.add(value);							
				}							
		}		
			
		Enumeration enum1 = fanVoltState.keys();
	
		while (enum1.hasMoreElements())   {
			ArrayList measurelist = new ArrayList();
			String oid = (String)enum1.nextElement();
			String oid_modified = oid.substring(0,oid.lastIndexOf("."));
			String name = (String)fanVoltState.get(oid);
			// diskId keeps the dot, so for key 1.5.2 it is .2 while the prefix is 1.5.
			String diskId = oid.substring(oid.lastIndexOf("."),oid.length());
			
			// With members known, the label is member id, colon, fan part. The fan part gets the
			// .2_ style prefix only when both fan names and member names repeat. Key 1.5.2 named
			// Fan1, with member 1.5 named m1 and no repeats, gives m1:Fan1. If no member key
			// matches, the dotted index stays in front.
			if (memory_name_array!=null && !memory_name_array.isEmpty()){
				if(memory_name_array!=null && memory_name_array.size()>0){
					String memid = "";
					if(dflag==true){
						if(duplicateMemFlag){
							memid = diskId+"_"+name;						
						}
						else{
							memid = name;
						}
					}else {
						memid = name;
					}	
					for(int j=0; j<memory_name_array.size();j++){
						String temp = (String)memory_name_array.get(j);
							if(oid_modified.equals(temp)){
								diskId = (String)member_names.get(temp);
								break;
							}
							else if(oid.equals(temp)){
								diskId = (String)member_names.get(temp);
								break;
							}
					}
					name= diskId+":"+memid;
				}
			}
			else if(dflag==true){
				// Without members, repeated fan names get the index without its dot, e.g. Fan1_2.
				String id = oid.substring(oid.lastIndexOf(".")+1,oid.length());		//to get the ID which is unique
				name = name+"_"+id;
			}
			
			String value = (String) fanValue.get(oid);
			String state = (String) fanState.get(oid);

			
			if(value==null || value.trim().length()<=0)
				value="-5";
			if(state==null || state.trim().length()<=0)
				state="-5";
			// Adding the values to List						
			measurelist.add(new Double(value));
			// new Double throws NumberFormatException for non-numeric text, which ends the call.
			measurelist.add(new Double(state));
			if(debug==true){	
				System.out.println("[EqlFanStTest]value===>"+value);
				System.out.println("[EqlFanStTest]state===>"+state);
				System.out.println("[EqlFanStTest]info===>"+name+"     value====>"+measurelist);
			}
			addNewMeasure(name, measurelist);
		}	// end of while
		
	}	//end of computeMeasure()


	/**
	 * Pairs lhs and rhs the same way as the disk test: dot-prefixed keys are skipped, and a failed
	 * query yields an empty table.
	 */
	public Hashtable getMeasure(String oidNo) {
		boolean rst = runSnmpCmdForOid(oidNo);
		String tag = "";
		String value="";
		Hashtable hash_oid_value = new Hashtable();
		if(rst)	{
			for (int i = 0; i < lhs.length; i++) {
				if(!lhs[i].startsWith(".")==true)
				hash_oid_value.put(lhs[i],rhs[i]);
			}
		}
	return hash_oid_value;
	}	//end of getMeasure()

	public static void main(String args[]) {	
		EqlFanStatusTest testObj = new EqlFanStatusTest(args);
		testObj.computeMeasures(new Hashtable());	
	}

}	// end of EqlFanStatusTest()
