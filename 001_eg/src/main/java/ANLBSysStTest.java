/*
 * Reads three values by SNMP, two CPU utilisation figures and one memory utilisation figure,
 * through the inherited runSnmpCmdForOid. It reports them together as one unkeyed measure row. A
 * value that fails, is empty, does not parse or is negative is reported as -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This is a class for monitoring CPU and memory of ACOS
 * This class extends EgSnmpGenericTest to access SNMP commands
 */

public class ANLBSysStTest extends EgSnmpGenericTest {

	/** Total number of measures */
	private static final int ANLBSYSSTATTEST_MEASURECOUNT = 3;

    /** Constructor that calls setMeasureCount public method */
    public ANLBSysStTest(String[] args) {
    	// The SNMP port, version and community are copied from the test parameters into inherited
    	// fields that the SNMP command uses.
    	super(args);

        // Measures count will be 3
        setMeasureCount(ANLBSysStTest.ANLBSYSSTATTEST_MEASURECOUNT);
        
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		
		isNewDynamicInfoTest = true;

    }

    // Test at command line
    public static void main(String[] args) {
        // The following args will be used when running this test at command line
        final String[] defArgs = {
        		"-host", "192.168.9.90",
        		"-port", "NULL",
        		"-snmpPort", "161",
        		"-snmpVersion", "v1",
        		"-snmpCommunity", "public" };
        // Runs one measurement cycle with fixed command-line defaults and an empty input table.
        ANLBSysStTest imgTest = new ANLBSysStTest(defArgs);
        imgTest.computeMeasures(new Hashtable());
    }

	public void computeMeasures(Hashtable inputData) {
		try {
			double ACOSCPUUtilLast10Sec = getMeasure(".1.3.6.1.4.1.7564.30.1.0");
			double ACOSCPUUtilLast01Min = getMeasure(".1.3.6.1.4.1.7564.30.2.0");
			double ACOSMemoryUtil = getMeasure(".1.3.6.1.4.1.7564.30.3.0");
			
			// getMeasure already returns -5 on failure; this also turns any other negative reading
			// into -5.
			if (ACOSCPUUtilLast10Sec < 0) {
				ACOSCPUUtilLast10Sec = -5.0;
			}
			if (ACOSCPUUtilLast01Min < 0) {
				ACOSCPUUtilLast01Min = -5.0;
			}
			if (ACOSMemoryUtil < 0) {
				ACOSMemoryUtil = -5.0;
			}
			
			ArrayList measureList = new ArrayList();

			
			measureList.add(new Double(ACOSCPUUtilLast10Sec));
			measureList.add(new Double(ACOSCPUUtilLast01Min));
			measureList.add(new Double(ACOSMemoryUtil));
			// No key is passed, so the three values form a single row in the order added.
			addNewMeasure(measureList);
			
			
		} catch (Exception e) {
			logToErrorFile("Error:", entity + ",Error occur in computeMeasures", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns -5 if the SNMP command fails. Otherwise it parses the value of every returned pair
	 * and keeps the last one, so a reply with several rows yields only its final value.
	 */
	public double getMeasure(String measureStr) {
        double tempVal = -5;
        boolean isSuccess = runSnmpCmdForOid(measureStr);
        String message = null;
        String[] tempRhs = null;
        if (isSuccess) {
			for (int count = 0; count < lhs.length; count++) {
				String key = lhs[count];
				String tempStr = "-5";
				// An empty or missing value becomes "-5" and parses to -5.
				if (rhs[count] != null && rhs[count].trim().length() > 0) {
					tempStr = rhs[count].trim();
				}
				try
				{
					tempVal = Double.parseDouble(tempStr);
				}
				catch(Exception e)
				{
					tempVal = -5;	
					logToErrorFile("Error:", entity + ",Error occur in getMeasure", e.toString());
					e.printStackTrace();
				}
			}
        }
        return tempVal;
	}

}
