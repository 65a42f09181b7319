/*
 * Reports one set of eight SNMP values, one per OID in the comma-separated measure_oid parameter.
 * computeMeasures queries each OID through getMeasure and parses the result to a double. It then
 * pads with -5 or drops extras so exactly eight values are added.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SnmpNonInfoTest extends EgSnmpGenericTest{

	private String measure_oid;

	public SnmpNonInfoTest(String[] args){
		super(args);		
		this.snmpPortNo		= getValueForParam ("snmpPort");
        this.snmpVersion	= getValueForParam ("snmpVersion");
        this.community		= getValueForParam ("snmpCommunity");
		this.measure_oid 	= getValueForParam("measure_oid");
		this.setMeasureCount(8);
		isNewDynamicInfoTest=true;
	}

	public void computeMeasures(Hashtable params) {
		System.out.println("[SnmpNonInfoTest]:" + "computeMeasures begins....");

		StringTokenizer st =	new StringTokenizer(measure_oid,",");
		ArrayList 	measureList = new ArrayList();

		while(st.hasMoreElements()){
			// An SNMP failure gives "0", and a non-numeric value is recorded as -5
			// here.
			String temp = getMeasure((String)st.nextElement());
			measureList.add(new Double(getDoubleValue(temp)));
		}
		ArrayList measureList1 = new ArrayList();
		// For three OIDs the set is those three values followed by five -5s; OIDs beyond the
		// eighth are dropped.
		for(int i=0; i<8;i++){
			if (measureList.size() > i){
				measureList1.add(measureList.get(i));
			}
			else{
				measureList1.add(new Double("-5"));
			}
		}

		System.out.println("[SnmpNonInfoTest]:" +	"Non Info====================>" + measureList1);
		this.addNewMeasure(measureList1);
	}

    /**
     * Keeps only the last rhs when a query returns several entries; a failed query returns "0".
     */
    public String getMeasure(String oid) {
		boolean snmpRes  = runSnmpCmdForOid(oid);
		String t_lhs_l = "";
		String t_rhs_l = "0";

		if(snmpRes) {
			for (int i=0; i < lhs.length; i++){
				String temp_lhs=lhs[i];
				String temp_rhs=rhs[i];
				t_lhs_l=temp_lhs;
				t_rhs_l=temp_rhs;
			}
		}
		return t_rhs_l;
	}

	/**
	 * Returns -5 for null or unparsable text, and the parsed number otherwise.
	 */
	private double getDoubleValue(String measure) {
		if (measure == null) {
			return -5;
		} else {
			double i = -5;
			try {
				i = Double.parseDouble(measure);
			} catch (Exception e) {
				return -5;
			}
			return i;
		}
	}

}
