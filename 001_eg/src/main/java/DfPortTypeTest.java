/*
 * Reads five columns of a disk subsystem port table over SNMP and reports one measure per port,
 * named kind:display name:port id and holding the control status as its single value.
 * getStringFromSnmp fetches each column into a table keyed by the SNMP row key. The keys of the
 * port id table drive the loop, and the other columns are looked up by the same key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the EG interface for the snmp test for getting Disksubsystem LUNS FC  Status
 */
public class DfPortTypeTest extends EgSnmpGenericTest {

    private static String dfPortIdOid = ".1.3.6.1.4.1.116.5.11.1.2.6.1.1.2";
    private static String dfPortKindOid = ".1.3.6.1.4.1.116.5.11.1.2.6.1.1.3";
    private static String dfPortControlStatusOid = ".1.3.6.1.4.1.116.5.11.1.2.6.1.1.7";
    private static String dfPortDisplayNameOid = ".1.3.6.1.4.1.116.5.11.1.2.6.1.1.8";
    private static String dfPortWWNOid = ".1.3.6.1.4.1.116.5.11.1.2.6.1.1.9";

    public DfPortTypeTest(String[] argArray) {
        //The super constructor takes care of parsing the command line arguments
        super(argArray);

        //The next step is to specify the number of measures this test is expected to compute
        setMeasureCount(1);
    }

    public void computeMeasures(Hashtable params) {
		Hashtable portId = new Hashtable();
        Hashtable portKind = new Hashtable();
        Hashtable controlStatus = new Hashtable();
        Hashtable displayName = new Hashtable();
        Hashtable portWWN = new Hashtable();
         
        try {
            // If the port id query fails or returns nothing, the table is empty and no measures
            // are sent; if the helper returns null, keys() throws and the error is logged.
            portId = getStringFromSnmp(dfPortIdOid);
            portKind = getStringFromSnmp(dfPortKindOid);
            controlStatus = getStringFromSnmp(dfPortControlStatusOid);
            displayName = getStringFromSnmp(dfPortDisplayNameOid);
            portWWN = getStringFromSnmp(dfPortWWNOid);
				
            Enumeration id = null;
            id = portId.keys();
               
            while(id.hasMoreElements()) {
                String key = (String)id.nextElement();
                String portIdAtKey = (String)portId.get(key);
                String portKindAtKey = (String)portKind.get(key);
                String controlStatusAtKey = (String)controlStatus.get(key);
                String displayNameAtKey = (String)displayName.get(key);
                String portWWNAtKey = (String)portWWN.get(key);
                // Kind "4", display name "A1" and port id "0" give "4:A1:0"; a missing column
                // shows as "null".
                String measname = new StringBuffer().append(portKindAtKey).append(":").append(displayNameAtKey).append(":").append(portIdAtKey).toString();
								
				ArrayList data = new ArrayList();
				// A missing or non-numeric status throws, and the catch then skips every port not
				// yet reported.
				data.add(new Double(controlStatusAtKey));  
                
				addNewMeasure(measname, data);
            }
             } catch (Exception ex) {
                logToErrorFile("Error","DfPortTypeTest.computeMeasures", ex.toString());               
             }
	}

    /**
     * Builds a table of row key to trimmed value from the query's lhs and rhs arrays; it is empty
     * on failure or when there are no rows, and null on exception.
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
              logToErrorFile("Error","DfPortTypeTest.getStringFromSnmp" , ex.toString());
              return null;
        }
        return tabRetVal;
    }
	public static void main(String[] argArray) {
        Hashtable inputHash = new Hashtable();
        DfPortTypeTest gcTest = new DfPortTypeTest(argArray);
        gcTest.computeMeasures(inputHash);
    }


}
