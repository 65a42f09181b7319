import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports four input values for each input line; the line index after the column prefix is the row
 * name.
 */
public class UpsInputDetailTest extends EgSnmpGenericTest {

	private static String oid = ".1.3.6.1.2.1.33.1.3.3.1";
	
	public UpsInputDetailTest(String[] args) {
		super(args);
		setMeasureCount(4);
	}
	
	private double getValue(String str){
		double result = -5.0;
		if (str ==null) return result;
		try{
			result = Double.parseDouble(str);
		}catch(Exception ex){
		}
		return result;
	}	
	
	public void computeMeasures(Hashtable params)
	{
		// Start with the initially declared values of -5.0 as that is what needs
		// to be sent if no values are obtained per obid
		
		// Declare hashtables to store the desired values
		Hashtable inFreq = new Hashtable();
		Hashtable inVolt = new Hashtable();
		Hashtable inCurr = new Hashtable();
		Hashtable inTruePwr = new Hashtable();
		// Obtain the result for the SNMP query of the obid
	
		try{		
			boolean result = runSnmpCmdForOid(oid);
			if (result == false) {
			    return;
			}
		// Iterate through each available LHS and pick up the values for
		// column values 2,3,4 & 5. Populate the hastable with the LHS and
		// RHS values.
	    for(int k=0;k<lhs.length;k++){
    		 if(lhs[k].startsWith("2.")){
    			// substring(2) removes the one-digit column and the dot, so "2.1" is stored under
    			// key "1".
    			inFreq.put(lhs[k].substring(2),rhs[k]);
    		 }else if(lhs[k].startsWith("3.")){
    			inVolt.put(lhs[k].substring(2),rhs[k]);
    		 }else if(lhs[k].startsWith("4.")){
    			inCurr.put(lhs[k].substring(2),rhs[k]);
    		 }else if(lhs[k].startsWith("5.")){
    			 inTruePwr.put(lhs[k].substring(2),rhs[k]);
    		 }
	    }
		// Process further to pick-up values from each of these hastables
	    Enumeration ke = inFreq.keys();
		while(ke.hasMoreElements()){
			ArrayList measureList = new ArrayList();
			String inputDetail = (String)ke.nextElement();
			// Invoke getValue to get the value from the hashtable. If no
			// value is available - send the void value
			try{
				double snmpValue = getValue((String)inFreq.get(inputDetail));
				// Frequency and current are scaled by 0.1 when positive, so 600 becomes 60.0; -5
				// stays -5.
				if (snmpValue > 0){
					snmpValue = 0.1 * snmpValue;
				}
				measureList.add(new Double(snmpValue)); // inputFrequencyValue
			}catch(Exception ex){
				measureList.add(new Double(-5.0)); 
			}
			
			try{
				String snmpVal = (String)inVolt.get(inputDetail);
				if (snmpVal == null){
					snmpVal = "-5";
				}
				// Voltage and true power are reported raw; text that does not parse falls to the
				// catch and becomes -5.
				measureList.add(new Double(snmpVal)); 
			}catch(Exception ex){
				measureList.add(new Double(-5.0)); 
			}
			
			try{
				double snmpValue = getValue((String)inCurr.get(inputDetail));
				if (snmpValue > 0){
					snmpValue = 0.1 * snmpValue;
				}
				measureList.add(new Double(snmpValue)); // inputCurrentValue
			}catch(Exception ex){
				measureList.add(new Double(-5.0)); 
			}
			
			try{
				String snmpVal = (String)inTruePwr.get(inputDetail);
				if (snmpVal == null){
					snmpVal = "-5";
				}
				measureList.add(new Double(snmpVal)); // inputTruePowerValue
			}catch(Exception ex){
				measureList.add(new Double(-5.0)); 
			}
			// Invoke the addNewMeasure() method
			addNewMeasure(inputDetail.trim(),measureList); 
		}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	public static void main(String[] args){
		
		UpsInputDetailTest in = new UpsInputDetailTest(args);
		Hashtable measures = new Hashtable();
		in.computeMeasures(measures);
	}
}
