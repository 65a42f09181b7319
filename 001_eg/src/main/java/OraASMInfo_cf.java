/*
 * Reports four ASM settings of a database instance as text: disk groups, disk string, power limit
 * and preferred read failure groups. The SID comes from the "info" parameter. computeValues fills
 * datacoll, and a false return marks a configuration error instead. checkNull is given null as the
 * second argument for each value.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraASMInfo_cf extends OraServerBase {

	public OraASMInfo_cf(String[] args) {
		super(args);
		setMeasureCount(4);
		setConfigInfoTestFlag(false);
		String sid = getValueForParam("info");
		setSid(sid);
	}

	public void computeMeasures(Hashtable props) {
		Hashtable prevValues = null;
		// When collection fails, configError is set and nothing is reported.
		if (!computeValues()) {
			configError = true;
			return;
		}
		if (!datacoll.isEmpty()) {
			// The list order must match the four measures set in the constructor.
			ArrayList valuesList = new ArrayList();
			valuesList.add(checkNull((String) datacoll.get("asm_diskgroups"), null));
			valuesList.add(checkNull((String) datacoll.get("asm_diskstring"), null));
			valuesList.add(checkNull((String) datacoll.get("asm_power_limit"), null));
			valuesList.add(checkNull((String) datacoll.get("asm_preferred_read_failure_groups"), null));
			addNewMeasure(valuesList);
		}
	}

	/**
	 * Runs a single poll and exits.
	 */
	public static void main(String[] args) throws Exception {
		Hashtable props = new Hashtable();
		OraASMInfo_cf obj = new OraASMInfo_cf(args);
		obj.computeMeasures(props);
	}
}
