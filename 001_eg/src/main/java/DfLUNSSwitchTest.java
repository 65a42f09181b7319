/*
 * Queries a disk subsystem over SNMP for four columns of one table and reports one measure per
 * row, named by serial number and port id and holding the on/off value and the control status as
 * numbers. computeMeasures runs the port id query itself and copies its lhs/rhs rows into a table.
 * It then fetches the other three columns through getStringFromSnmp, which turns each query into a
 * table of row key to trimmed value. Rows are joined on the shared lhs key, so each row found in
 * the port id column drives one measure.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the EG interface for the snmp test for getting Disksubsystem LUNS Switch Status
 */
public class DfLUNSSwitchTest extends EgSnmpGenericTest {

    private static String dfSwitchSerialNumber = ".1.3.6.1.4.1.116.5.11.1.2.5.1.1.1";
    private static String dfSwitchPortID= ".1.3.6.1.4.1.116.5.11.1.2.5.1.1.2";
	private static String dfSwitchOnOffOid = ".1.3.6.1.4.1.116.5.11.1.2.5.1.1.3";
    private static String dfSwitchControlStatusOid =".1.3.6.1.4.1.116.5.11.1.2.5.1.1.4";
    

    /**
     * EG test for getting DF LUNS details
     * @param argArray String array of arguments
     */
    public DfLUNSSwitchTest(String[] argArray) {
        //The super constructor takes care of parsing the command line arguments
        super(argArray);

        //The next step is to specify the number of measures this test is expected to compute
        setMeasureCount(2);
    }
    public void computeMeasures(Hashtable params) {
		Hashtable portId = new Hashtable();
        Hashtable onOffValue = new Hashtable();
        Hashtable controlStatus = new Hashtable();
        Hashtable serial = new Hashtable();
         
        try {
            if(!runSnmpCmdForOid(dfSwitchPortID)) {
                return;
            }
            // No rows from the port id query means no measures are reported at all.
            if(lhs == null || lhs.length == 0) {
                return;
            }
               
			for(int i=0; i<lhs.length; i++) {
                   portId.put(lhs[i], rhs[i]);
		        }
               // The port id rows are copied out of lhs/rhs above before these further queries
               // run.
               serial = getStringFromSnmp(dfSwitchSerialNumber);
                
               onOffValue = getStringFromSnmp(dfSwitchOnOffOid);
               
               controlStatus = getStringFromSnmp(dfSwitchControlStatusOid);
				
               Enumeration id = null;
               id = portId.keys();
               
               
               while(id.hasMoreElements()) {
                   String key = (String)id.nextElement();
                   String portIdAtKey = (String)portId.get(key);
                   // A key missing from another column yields null: the name then shows "null",
                   // and new Double(null) below throws, which ends the loop in the catch block.
                   String serialAtKey = (String)serial.get(key);
                   String onOffAtKey = (String)onOffValue.get(key);
                   String controlStatusAtKey = (String)controlStatus.get(key);
                   // For serial "42" and port id "7" the measure name is "42:7".
                   String measname = new StringBuffer().append(serialAtKey).append(":").append(portIdAtKey).toString();
								
				   ArrayList data = new ArrayList();
				   // A value that does not parse as a number throws NumberFormatException, so the
				   // catch stops every remaining row, not only this one.
				   data.add(new Double(onOffAtKey));  
                   data.add(new Double(controlStatusAtKey));
                                                          
				   addNewMeasure(measname, data);
                }

			
             } catch (Exception ex) {
                logToErrorFile("Error","DfLUNSSwitchTest.computeMeasures",ex.toString());               
             }
	}

    /**
     * Returns an empty table when the query fails or yields no rows, and null when an exception
     * occurs, which makes the caller's later get throw and be logged.
     */
    private Hashtable getStringFromSnmp(String OIDValue) {
        
        Hashtable tabRetVal = new Hashtable();
        try {
            if(!runSnmpCmdForOid(OIDValue)) {
                 return tabRetVal;
             }
             
            if(lhs == null || lhs.length == 0 ) {
                return tabRetVal;
            }
                        
            for( int i=0; i<lhs.length; i++) {
                String dummy = rhs[i].trim();
                tabRetVal.put(lhs[i], dummy);
             }
             
        } catch(Exception ex) {
              logToErrorFile("Error","DfLUNSSwitchTest.getStringFromSnmp", ex.toString());
              return null;
        }
        return tabRetVal;
    }
	public static void main(String[] argArray) {
        Hashtable inputHash = new Hashtable();
        DfLUNSSwitchTest gcTest = new DfLUNSSwitchTest(argArray);
        gcTest.computeMeasures(inputHash);
    }


}
