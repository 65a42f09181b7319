import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * SNMP test reporting two values for each virtual system of the firewall.
 * 
 */

class PanVirtualSysTest extends EgSnmpGenericTest {

	/**
	 * Only the first empty result for this instance is logged, which keeps repeated runs from
	 * filling the error file.
	 */
	boolean isFirst = true;

	/**
	 * Constructor which calls the super class's constructor
	 * 
	 * @param args
	 *            parameters given
	 */
	public PanVirtualSysTest(String[] args) {
		super(args);
		snmpPortNo = getValueForParam ("snmpPort");
        snmpVersion = getValueForParam ("snmpVersion");
        community = getValueForParam ("snmpCommunity");
		// Set the measurecount
		setMeasureCount(measureCount);
	}

	/**
	 * Implementation for computeMeasures()
	 * 
	 * @param input
	 *            input not used here
	 */
	public void computeMeasures(Hashtable input) { // input not used here
	
	Hashtable vsysGrp=null;
	Hashtable vsysId=null;
	Hashtable vsysTrx=null;
	
	vsysGrp = getMeasure(".1.3.6.1.4.1.25461.2.1.2.3.9.1.2");
	vsysId = getMeasure(".1.3.6.1.4.1.25461.2.1.2.3.9.1.4");
	vsysTrx = getMeasure(".1.3.6.1.4.1.25461.2.1.2.3.9.1.3");
	
	
	// Execution continues after the log. getMeasure always returns a table, never null, so an
	// empty result makes the loop below report nothing.
	if(vsysGrp==null||vsysGrp.size()==0) {
	        if(isFirst)
	        logToErrorFile("Error :", "PanVirtualSysTest error occured in Compute Measures for ", targetHost);
        
	        isFirst = false;
	}
	
	// Rows of the three tables are joined by their shared key, and the group value names each info
	// row.
	Enumeration en = vsysGrp.keys();
	
	while(en.hasMoreElements()){
		
		String name = (String)en.nextElement();
		String vsysNo = (String)vsysGrp.get(name);
		
		String vid= (String)vsysId.get(name);
		String vTx= (String)vsysTrx.get(name);
		
		// If a row is missing from the id or transaction table, or its value is blank, it is
		// reported as -5.
		if(vid==null || vid.trim().length()==0 ) vid="-5";
		if(vTx==null || vTx.trim().length()==0) vTx="-5";
		
		ArrayList measures = new ArrayList();
		// A non-numeric value makes the Double constructor throw NumberFormatException, which ends
		// the loop.
		measures.add(new Double(vid));
		measures.add(new Double(vTx));
		
		System.out.println("[PanVirtualSysTest]info====      >" +vsysNo+ "  measure::      " + measures);
		addNewMeasure(vsysNo, measures);
		
	}
	
	
	}

	/**
     * @param mibname
     * the mibname to look for
     * return Hashtable of the values found for that mibname on the target host.
     */
    public Hashtable getMeasure(String mibname) {
    
	// get the measures using snmp command.
	boolean ret = runSnmpCmdForOid(mibname);
	Hashtable vsysNum = new Hashtable();
		
	// retrieve value
	try{
	if (ret == true) {
	    for (int i = 0; i < lhs.length; i++) {
		// Keys that start with a dot are skipped. Only the remaining left-hand sides become row
		// keys.
		if(!lhs[i].startsWith("."))
		vsysNum.put(lhs[i],rhs[i]);
       	}
    } }catch(Exception ex){ 
    	logToErrorFile("Error :", "PanVirtualSysTest error occured in getMeasure", ex.toString());
    	ex.printStackTrace();
    }
	return vsysNum;
         
    }
    
	/**
	 * Main method. Runs the test once with fixed parameters.
	 * 
	 * @param args
	 *            not used.
	 */
	public static void main(String args[]) {

		String[] str = { "-host", "192.168.8.247", "-port", "NULL", "-snmpPort",
							"161", "-snmpversion", "v1", "-snmpCommunity", "public" };
		PanVirtualSysTest tst = new PanVirtualSysTest(str);
		tst.computeMeasures(new Hashtable());
}


}
