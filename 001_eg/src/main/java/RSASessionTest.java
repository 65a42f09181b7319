/*
 * Reads one SNMP value at a fixed OID and reports it as the single measure of this test;
 * getMeasure runs the SNMP query and returns the answer text, which computeMeasures cleans and
 * converts.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class RSASessionTest extends EgSnmpGenericTest {
    boolean isFirst = true;

    public RSASessionTest(String[] param){
        super(param);
        setMeasureCount(measureCount);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    	isNewDynamicInfoTest = true;
    }
    
    public void computeMeasures(Hashtable params){
        try{
			String rsaSessionValue = getMeasure(".1.3.6.1.4.1.2197.20.9.0");
			if (rsaSessionValue != null && rsaSessionValue.length() > 0) {
				// For a reply such as "Gauge: 12", the text after ":" plus one space is kept,
				// giving "12".
				if (rsaSessionValue.indexOf("Gauge:") != -1) {
					rsaSessionValue = rsaSessionValue.substring(rsaSessionValue
							.indexOf(":") + 2);
				}
			}
			ArrayList measureList = new ArrayList();
            // An unparsable value throws here, so the catch below runs and no measure is added;
            // the default "-5" parses to -5.0.
            measureList.add(new Double(rsaSessionValue));
            System.out.println("[RSASessionTest]  measureList: "+measureList);
			addNewMeasure(measureList);
        }catch(Exception e){
			e.printStackTrace();
        }
    }
    
    public String getMeasure(String oid) {
		boolean isSuccess = runSnmpCmdForOid(oid);
		String result = "-5";
		String key = "";
		if (isSuccess) {
			// Only the last right-hand value is kept; if the command fails, the result stays "-5".
			for (int i = 0; i < lhs.length; i++) {
				key = lhs[i];
				result = rhs[i];
			}
		}
		return result;
	}
   
}
