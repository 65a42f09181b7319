/*
 * Reads two memory values over SNMP, derives two more from them, and reports all four as one
 * record. computeMeasures calls getMeasure for each value; getMeasure returns the parsed last rhs
 * entry, or -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RZDMemoryTest extends EgSnmpGenericTest {
    
	
	private final static int RUCKUS_MemoryTest_MEASURE_COUNT = 4;
	
    public RZDMemoryTest(String[] args) {
        super(args);
		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpversion");
		community = getValueForParam("snmpCommunity");
        setMeasureCount(RUCKUS_MemoryTest_MEASURE_COUNT);
		isNewDynamicInfoTest = true;
    }

    public static void main(String[] args) {
	String args1[] = {"-host", "192.168.11.71", "-port", "NULL",
			"-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
		RZDMemoryTest obj = new RZDMemoryTest(args1);
	 	Hashtable measures = new Hashtable();
		obj.computeMeasures(measures);
    }

    public void computeMeasures(Hashtable params) {
        try {
////////// Get the memory values from the agent //////////
		double cpu1c=-5;
		double cpu_hisc=-5;
		cpu1c=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.60");
		cpu_hisc=getMeasure(".1.3.6.1.4.1.25053.1.2.1.1.1.5.59");
		double cpu_5c=-5;
		double cpu_1c=-5;
		// A first value of zero or less, including the -5 failure marker, leaves both derived
		// values at -5. Example: cpu1c 2048 and cpu_hisc 25 give cpu_5c 512 and cpu_1c 1536.
		if(cpu1c>0){
		 // the second value is a percentage of the first
		 cpu_5c=cpu_hisc*cpu1c/100;
		 cpu_1c=cpu1c-cpu_5c;
		}
		// The order is the first value, its share from the percentage, the remainder, then the
		// percentage itself. The four entries match RUCKUS_MemoryTest_MEASURE_COUNT.
		ArrayList record=  new ArrayList();
		record.add(new Double(cpu1c));
		record.add(new Double(cpu_5c));
		record.add(new Double(cpu_1c));
		record.add(new Double(cpu_hisc));
		addNewMeasure(record);

        } catch (Exception ex) {
            logToErrorFile("Error :", entity + "error occured in computeMeasures", ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Parses every rhs entry in turn, so the last one decides the result; a failed request or an
     * unparseable last entry gives -5.
     */
    public double getMeasure(String oidStr) {
        boolean success = runSnmpCmdForOid(oidStr);
        double value=-5;
		String tmp="";
        if (success) {
			
		  	for (int i = 0; i < lhs.length; i++) {
				
				tmp=rhs[i];
				try {
				value=Double.parseDouble(tmp);
				} catch (Exception ex) {
					value=-5;
            logToErrorFile("Error :", entity + "error occured in getMeasure", ex.toString());
            ex.printStackTrace();
				}
				}
			}	
        return value;
    }
}
