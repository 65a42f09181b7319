import java.util.ArrayList;
import java.util.Hashtable;

/*
 * SNMP test reporting the session counters of the firewall.
*/
public class PanSessionTest extends EgSnmpGenericTest {

    public PanSessionTest(String[] args) {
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
     	
       // Each OID is queried separately, so the seven values come from separate requests.
       double retVal1 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.3.3");
       double retVal2 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.3.4");
       double retVal3 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.3.5");
       double retVal4 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.3.6");
       double retVal5 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.3.7");
       double retVal6 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.3.1");
       double retVal7 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.3.8");
	   
	// The values are added in OID-suffix order 3, 5, 4, 6, 7, 1, 8, not in the order they were
	// fetched. Measures are positional, so keep this order.
	ArrayList info = null;
	info = new ArrayList();
	info.add (new Double (retVal1));
	info.add (new Double (retVal3));
	info.add (new Double (retVal2));
	info.add (new Double (retVal4));
	info.add (new Double (retVal5));
	info.add (new Double (retVal6));
	info.add (new Double (retVal7));
	System.out.println("[PanSessionTest]:Non Info====================>" + info);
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
	// -5 stands for a failed SNMP call, no rows, or a last row that does not parse. Only the last
	// row's value is returned.
	double value = -5.0;
	// retrieve value
	if (ret == true) {
    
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
