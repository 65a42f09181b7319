/*
 * Reports one state measure per fan by joining two SNMP tables on their row index: descrOid gives
 * each fan's description and stateOid its numeric state. computeMeasures adds one measure per row
 * found in both tables, named by the description, and adds nothing if either query fails or
 * returns no rows.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CiscoFanTest extends EgSnmpGenericTest {

    private static String descrOid = ".1.3.6.1.4.1.9.9.13.1.4.1.2";
    private static String stateOid = ".1.3.6.1.4.1.9.9.13.1.4.1.3";
	private static int numMeasures       = 1;

    public CiscoFanTest (String[] argv) {
        super (argv);
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
    }
	
	/**
	 * Returns -5 for a null, empty or non-numeric string, otherwise the parsed number.
	 */
	private double getDouble(String str){
		if(str == null || str.length() == 0){
			return -5;
		}
		double state = -5;
		try{
			state = Double.parseDouble(str);
		}catch(Exception e){
		
		}
		return state;	
	}

    public void computeMeasures(Hashtable params) {

        Hashtable descrHash = new Hashtable();
        Hashtable stateHash = new Hashtable();

        boolean res = runSnmpCmdForOid(descrOid);
        if (!res) {
           return;
        }
		if (lhs == null || lhs.length == 0) {
			return;
		}

		for (int i = 0; i < lhs.length; i++) {
		   descrHash.put (lhs[i], rhs[i]);
		}
         //getting fan status
        res = runSnmpCmdForOid(stateOid);
        if (!res) {
           return;
        }
		if (lhs == null || lhs.length == 0) {
			return;
		}

		for (int i = 0; i < lhs.length; i++) {
		   stateHash.put (lhs[i], rhs[i]);
		}

		Enumeration enumeration = descrHash.keys();
		String key = null;
		while(enumeration.hasMoreElements()) {
			key = (String) enumeration.nextElement();
			String obj = (String) descrHash.get(key);
			String state = (String)stateHash.get(key);
			// Rows found in only one table are skipped.
			if(obj == null || state == null){
				continue;
			}
			double result = getDouble(state);
			// A state of 5 is reported as -5, the same value as an unreadable state.
			if(result == 5){
				result = -5;
			}
			ArrayList alist = new ArrayList();
			alist.add(new Double(result));
			addNewMeasure(obj,alist );
		}
        return;
    }
}
