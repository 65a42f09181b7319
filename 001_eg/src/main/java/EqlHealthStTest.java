/*
 * Reports each member's temperature status, or one group-wide status when the member-name table is
 * empty. computeMeasures queries member names first to choose between the two cases. getMeasure
 * turns a query into one number, and getMeasure1 turns it into a key-to-value table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *	Class: EqlHealthStTest
 *	Type: Dynamic
 * 	Input: param1: System Name
 *			param2: 
 *	Returns: Temperature status of each member
	 1. eqlMemberTempStatus		.1.3.6.1.4.1.12740.2.1.5.1.1

 */



class EqlHealthStTest extends EgSnmpGenericTest {
	
	public EqlHealthStTest(String args[]) {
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
		setMeasureCount(1);
	}	// End of EqlHealthStTest
	
	public void computeMeasures(Hashtable params) {
			ArrayList memberTempStatus = new ArrayList();

			/* To see If the device Supports for multiple Member or not */
			Hashtable memberName = getMeasure1(".1.3.6.1.4.1.12740.2.1.1.1.9");		//eqlMemberName

			// An empty member table, including one from a failed query, leads to a single
			// unlabelled value.
			if((memberName==null)||(memberName.size()==0)){
				double memberTemp = getMeasure(".1.3.6.1.4.1.12740.2.1.5.1.1");		//eqlMemberTempStatus
				memberTempStatus.add(new Double(memberTemp));
				addNewMeasure(memberTempStatus); 

			} else{

				// Temperatures are looked up with the member-name key, so both tables must share
				// row keys; a member without a reading gets -5. new Double throws
				// NumberFormatException for non-numeric text.
				Hashtable memberTemp = getMeasure1(".1.3.6.1.4.1.12740.2.1.5.1.1");		//eqlMemberTempStatus
				Enumeration enum1 = memberName.keys();

				while (enum1.hasMoreElements())   {
					ArrayList measurelist = new ArrayList();
					String oid = (String)enum1.nextElement();
					String name = (String)memberName.get(oid);
					String value = (String) memberTemp.get(oid);
					
												
					if(value==null || value.trim().length()<=0) 
						value="-5";										
					measurelist.add(new Double(value));							
					// Each member's one-value list is labelled with its name.
					addNewMeasure(name, measurelist);					
					
				}						
		}
	}	// end of computeMeasures()
	
	/**
	 * Keeps the last parsed value; gives -5 when the query fails, returns no rows, or the last
	 * value is not numeric.
	 */
	public double getMeasure(String oidNo) {
		
			boolean rst = runSnmpCmdForOid(oidNo);
			String tag = "";
			double dd = -5;
			if(rst) {
				for (int i=0; i<lhs.length; i++) {
					tag = rhs[i];
					try{
						dd = Double.parseDouble(tag);
												
					}
					catch(Exception e) {
						dd = -5;
					}
				}
			}
		return dd;
	}	// end getMeasure()

	/**
	 * Skips dot-prefixed keys; a failed query gives an empty table, never null, which the empty
	 * check in computeMeasures relies on.
	 */
	public Hashtable getMeasure1(String oidNo) {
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

	}


	public static void main(String args[]) {
		EqlHealthStTest testObj = new EqlHealthStTest(args);
		testObj.computeMeasures(new Hashtable());
	}

}	// end of class
