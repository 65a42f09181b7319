import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports four output values for each output line, using the same indexing as UpsInputDetailTest.
 */
public class UpsOutputDetailTest extends EgSnmpGenericTest {

	private static String oid = ".1.3.6.1.2.1.33.1.4.4.1";
	
	public UpsOutputDetailTest(String[] args) {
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
		double tmpVal =0.0;
		// Declare hashtables to store the desired values
		Hashtable  outFreq = new Hashtable();
		Hashtable  outVolt = new Hashtable();
		Hashtable  outCurr = new Hashtable();
		Hashtable  outWatt = new Hashtable();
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
    			 outFreq.put(lhs[k].substring(2),rhs[k]);
    		 }else if(lhs[k].startsWith("3.")){
    			 outVolt.put(lhs[k].substring(2),rhs[k]);
    		 }else if(lhs[k].startsWith("4.")){
    			 outCurr.put(lhs[k].substring(2),rhs[k]);
    		 }else if(lhs[k].startsWith("5.")){
    			 outWatt.put(lhs[k].substring(2),rhs[k]);
    		}
	    }
		    // Process further to pick-up values from each of these hastables
		    Enumeration ke = outFreq.keys();
			while(ke.hasMoreElements()){
				ArrayList measureList = new ArrayList();
				String inputDetail = (String)ke.nextElement();
				// Invoke getValue to get the value from the hashtable. If no
				// value is available - send the void value
				try{
					// Frequency, current and power are reported raw, and any text that does not
					// parse becomes -5.
					String snmpVal = (String)outFreq.get(inputDetail);
					if (snmpVal == null){
						snmpVal = "-5";
					}
					measureList.add(new Double(snmpVal)); 
				}catch(Exception ex){
					measureList.add(new Double(-5.0)); 
				}
				try{
					tmpVal = getValue((String)outVolt.get(inputDetail));
					// Only voltage is scaled by 0.1, and only when positive, so 2300 becomes 230.0
					// and -5 stays -5.
					if (tmpVal > 0){
						tmpVal = 0.1 * tmpVal;
					}
					measureList.add(new Double(tmpVal));
				}catch(Exception ex){
					measureList.add(new Double(-5.0)); 
				}
				try{
					String snmpVal = (String)outCurr.get(inputDetail);
					if (snmpVal == null){
						snmpVal = "-5";
					}
					measureList.add(new Double(snmpVal)); 
				}catch(Exception ex){
					measureList.add(new Double(-5.0)); 
				}
				try{
					String snmpVal = (String)outWatt.get(inputDetail);
					if (snmpVal == null){
						snmpVal = "-5";
					}
					measureList.add(new Double(snmpVal)); 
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
		
		UpsOutputDetailTest out = new UpsOutputDetailTest(args);
		Hashtable measures = new Hashtable();
		out.computeMeasures(measures);
	}
}
