import java.util.ArrayList;
import java.util.Hashtable;

/*
 * SNMP test reporting the HA state and HA mode of the firewall.
*/
public class PanHAStatusTest extends EgSnmpGenericTest {

    public PanHAStatusTest(String[] args) {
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
     	
       String retVal1 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.1.11.0");
       String retVal2 = getMeasure (".1.3.6.1.4.1.25461.2.1.2.1.13.0");
       retVal1 = retVal1.trim();
       retVal2 = retVal2.trim();
       // The HA state becomes 0 only when it reads "disabled". Any other text, including an empty
       // reply, becomes 100.
       if (retVal1 != null && retVal1.equalsIgnoreCase("disabled"))
	   retVal1 = "0";
       else
	   retVal1 = "100";
       // The mode is mapped only when the state is 100: disabled gives 0, active-passive 1,
       // active-active 2. When the state is 0, the mode is -5.
       if (retVal1.equalsIgnoreCase("100")) {
	   if (retVal2 != null && retVal2.equalsIgnoreCase("disabled"))
	       retVal2 = "0";
	   else if (retVal2 != null && retVal2.equalsIgnoreCase("active-passive"))
	       retVal2 = "1";
	   else if (retVal2 != null && retVal2.equalsIgnoreCase("active-active"))
	       retVal2 = "2";
       }
       else retVal2 = "-5";
       
	ArrayList info = null;
	info = new ArrayList();
	// Mode text other than the three known values is kept as is and must parse as a number here,
	// or the Double constructor throws NumberFormatException.
	info.add (new Double (retVal1));
	info.add (new Double (retVal2));
	System.out.println("[PanHAStatusTest]:Non Info====================>" + info);
	addNewMeasure(info);
     
    }
    

    /**
     * @param mibname
     * the mibname to look for
     * return value of that mibname on the target host if exists, otherwise return "".
     */
    public String getMeasure(String mibname) {
    
	// get the measures using snmp command.
	boolean ret = runSnmpCmdForOid(mibname);
	String val = "";
	// retrieve value
	if (ret == true) {
    
	    // Only the last returned row is kept. If the SNMP call fails, "" is returned.
	    for (int i = 0; i < lhs.length; i++) {
		val = rhs [i];
	    }
        }
	return val;	
    }
    
     public static void main(String[] args) {
    }

     
}
