import java.util.ArrayList;
import java.util.Hashtable;

/*
 * SNMP test reporting two global gateway values of the firewall.
*/
public class PanGblGateWayTest extends EgSnmpGenericTest {

    public PanGblGateWayTest (String[] args) {

	super(args);
        snmpPortNo = getValueForParam ("snmpPort");
        snmpVersion = getValueForParam ("snmpVersion");
        community = getValueForParam ("snmpCommunity");
	// Set the measurecount - no of measures sent by this test
	setMeasureCount(measureCount);

	isNewDynamicInfoTest = true; 
	
    }
    
    

    //Implementation of interface method - ordering is important
    public void computeMeasures(Hashtable input) { // hashtable not used here
     	
        
        // The first OID has no trailing instance and may return several rows. getMeasure keeps
        // only the last of them.
        double retVal1 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.5.1.3");
        double retVal2 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.5.1.1.0");
	ArrayList info = null;
	info = new ArrayList();
	info.add (new Double (retVal1));
	info.add (new Double (retVal2));
	System.out.println("[PanGblGateWayTest]:Non Info====================>" + info);
	addNewMeasure(info);

    }
    
    /**
     * @param mibname
     * the mibname to look for
     * return value of that mibname on the target host if exists, otherwise return -5.
     */
    public double getMeasure(String mibname) {
    
	// get the measures using snmp command.
	boolean ret = runSnmpCmdForOid(mibname);
	String val = "";
	// -5 is returned when the SNMP call fails or returns no rows.
	double value = -5.0;
	// retrieve value
	if (ret == true) {
    
	    // Each row overwrites value, so the result comes from the last row only. If that row does
	    // not parse, the result is -5 even when earlier rows parsed.
	    for (int i = 0; i < lhs.length; i++) {
		val = rhs [i];
                try {
		    value = Double.parseDouble (val);
                }
		catch (Exception e) {
		    value = -5.0;
		    e.printStackTrace();
                }
	    }
        }
	return value;
         
    }

    
    public static void main(String[] args) {
    }

}
