/*
 * Builds one measure set per SNMP descriptor entry. The constructor reads port, version, community
 * and two OID parameters. computeMeasures queries the descriptor OID to get entry names, then
 * queries each comma-separated measure OID. For every descriptor entry it adds eight values under
 * the descriptor's value as the measure name. getMeasure turns one query's lhs and rhs arrays into
 * a table keyed by lhs.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class SnmpInfoTest extends EgSnmpGenericTest{

	private String descriptor_oid;
	private String measure_oid;

	public SnmpInfoTest(String[] args){
		super(args);		
		this.snmpPortNo		= getValueForParam ("snmpPort");
        this.snmpVersion	= getValueForParam ("snmpVersion");
        this.community		= getValueForParam ("snmpCommunity");
		this.descriptor_oid	= getValueForParam("descriptor_oid");
		this.measure_oid = getValueForParam("measure_oid");
		this.setMeasureCount(8);
		isNewDynamicInfoTest=true;
	}

	public void computeMeasures(Hashtable params) {
		/*One measure set is added per descriptor entry, holding up to 8 values
		taken from the measure oids for that entry (-5 where none is available).
		 */
		System.out.println("[SnmpInfoTest]" + "starting.....()");
		// Each OID in the comma-separated list becomes one column, in list order, and only the
		// first eight are read.
		StringTokenizer measureTokenizer =	new StringTokenizer(measure_oid,",");
		Hashtable descriptorTable = getMeasure(descriptor_oid);
		Hashtable measureTable = null;
		ArrayList 	name_list=new ArrayList();
		ArrayList measureTable_list=new ArrayList();
		while(measureTokenizer.hasMoreElements()){
			String measure_oid=(String)measureTokenizer.nextElement();
			measureTable_list.add(getMeasure(measure_oid));
		}
		// Keys are copied into a list so the loop below can index them; their order follows the
		// Hashtable's iteration order.
		for(String s:(Set<String>)descriptorTable.keySet())
			name_list.add(s);
		if(measureTable_list.size() > 0 ){
		if (descriptorTable.size() > 0 ){
			for (int i =0 ;i<descriptorTable.size() ;i++){
				String description_oid=(String)name_list.get(i);
				String measureName=(String)descriptorTable.get(description_oid);
				ArrayList measureList = new ArrayList();
				for(int j=0; j<8;j++){
					if (measureTable_list.size() > j){
						measureTable = (Hashtable)measureTable_list.get(j);
						// An entry missing from a measure table, or a value that does not parse,
						// gives -5.
						measureList.add(new Double(this.getDoubleValue((String)measureTable.get(description_oid))));
					}
					else{
						measureList.add(new Double("-5"));
					}
				}
				System.out.println("[SnmpInfoTest]:measureList...." + measureList +	 " des_names...." +measureName);
				this.addNewMeasure(measureName, measureList);
			}
		}
		}
	}

    public Hashtable getMeasure(String oid) {
	    boolean snmpRes = runSnmpCmdForOid(oid);
		Hashtable measure_table = new Hashtable();
		String tempLhs = "";
		String tempRhs = "";

		if(snmpRes) {
			for (int i=0; i < lhs.length; i++){

				if (lhs[i].startsWith(".")){
				/*entries whose name starts with '.' are skipped*/
				}
				else{
					// Entries are keyed by lhs name, so a repeated name keeps the last rhs.
					measure_table.put(lhs[i],rhs[i]);
				}
			}
		}
		// A failed query returns an empty table; for the descriptor OID this means computeMeasures
		// adds nothing.
		return measure_table;
	}
	
    /**
     * Returns the value as double text, so "12" becomes "12.0", or "-5" for null or unparsable
     * input.
     */
    private String getDoubleValue(String measure) {
        if (measure == null) {
            return "-5";
        } else {
            double i;
            try {
                i = Double.parseDouble(measure);
                return Double.toString(i);
            } catch (Exception e) {
                return "-5";
            }
		}
	}
}
